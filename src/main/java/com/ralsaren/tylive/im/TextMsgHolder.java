/*
 * Holds a chat list row for text messages, looking up the content and name TextViews once so the
 * adapter can fill them directly.
 */
package com.ralsaren.tylive.im;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsaren.tylive.R;

public class TextMsgHolder extends RecyclerView.ViewHolder {

    TextView iv_content;
    TextView tv_name;


    public TextMsgHolder(View itemView) {
        super(itemView);
        iv_content = itemView.findViewById(R.id.iv_content);
        tv_name = itemView.findViewById(R.id.tv_name);
    }
}
