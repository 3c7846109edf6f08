/*
 * A RecyclerView subclass that adds smoothScrollToEnd for the chat list. With no adapter the call
 * does nothing; otherwise it targets the item count, one past the last index (10 items give
 * position 10). The two overrides only call super.
 */
package com.ralsaren.tylive.im;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class ChatRecyclerView extends RecyclerView {
    public ChatRecyclerView(Context context) {
        this(context, null);
    }

    public ChatRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 包装下，使用更方便
     */
    public void smoothScrollToEnd() {
        Adapter adapter = getAdapter();
        if (adapter != null) {
            smoothScrollToPosition(adapter.getItemCount());
        }
    }

    @Override
    public void smoothScrollToPosition(int position) {
        super.smoothScrollToPosition(position);
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
    }
}
