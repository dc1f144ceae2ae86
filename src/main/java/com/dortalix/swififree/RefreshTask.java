/*
 * Gives visual feedback for a refresh. It tints the activity's info view whitey2, waits 300 ms off
 * the UI thread, then restores whitey. It then reloads the connection info and clears the layout's
 * refreshing state.
 */
package com.dortalix.swififree;

import android.os.AsyncTask;

class RefreshTask extends AsyncTask<Void, Void, Void> {

    final RefreshListener owner;

    RefreshTask(RefreshListener owner) {
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(Void... none) {
        try {
            // An interrupt only cuts the pause short; onPostExecute still runs and restores the
            // view.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        owner.activity.infoRefresherView.setBackgroundColor(owner.activity.getResources().getColor(R.color.whitey2));
    }

    @Override
    protected void onPostExecute(Void none) {
        owner.activity.infoRefresherView.setBackgroundColor(
                owner.activity.getResources().getColor(R.color.whitey));
        owner.activity.refreshConnectionInfo();
        owner.layout.setRefreshing(false);
    }
}
