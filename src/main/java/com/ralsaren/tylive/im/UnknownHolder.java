/*
 * Holds a chat list row that has no views to bind.
 */
package com.ralsaren.tylive.im;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class UnknownHolder extends RecyclerView.ViewHolder {

    public UnknownHolder(View itemView) {
        super(itemView);
    }
}
