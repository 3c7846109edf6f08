/*
 * View holder for a notification row. It looks up the single name text view once, when the holder
 * is built, so binding can reuse it.
 */
package com.ralsaren.tylive.im;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsaren.tylive.R;

public class NotificationMsgHolder extends RecyclerView.ViewHolder {
    TextView tv_name;

    public NotificationMsgHolder(View itemView) {
        super(itemView);
        tv_name = itemView.findViewById(R.id.tv_name);
    }
}
