/*
 * View holder for a custom-message row. It looks up the picture view and the sender-name view
 * once, so binding can reuse them.
 */
package com.ralsaren.tylive.im;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsaren.tylive.R;

public class CustomMsgHolder extends RecyclerView.ViewHolder {
    ImageView iv_custom;
    TextView  tv_name;

    public CustomMsgHolder(View itemView) {
        super(itemView);
        iv_custom = itemView.findViewById(R.id.iv_custom);
        tv_name = itemView.findViewById(R.id.tv_name);
    }
}
