/*
 * Stand-in for com.baoyz.widget.PullRefreshLayout, which no registry here serves. It hands the
 * pull gesture on to the support library's SwipeRefreshLayout and adds only what the app calls.
 */
package com.baoyz.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class PullRefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Only this constructor exists here, unlike the library class, which also takes a Context
     * alone.
     */
    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }
}
