/*
 * Starts a RefreshTask on the shared thread pool each time the pull-to-refresh layout fires. It
 * passes itself so the task can reach the activity and stop the layout's spinner.
 */
package com.dortalix.swififree;

import android.os.AsyncTask;

import com.baoyz.widget.PullRefreshLayout;

class RefreshListener implements PullRefreshLayout.OnRefreshListener {

    final MainActivity activity;
    final PullRefreshLayout layout;


    RefreshListener(MainActivity activity, PullRefreshLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void onRefresh() {
        new RefreshTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
}
