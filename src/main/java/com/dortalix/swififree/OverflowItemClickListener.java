/*
 * Forwards each overflow popup click to MainActivity.onOptionsItemSelected and returns that
 * method's result, so a menu item handled there also works from the popup.
 */
package com.dortalix.swififree;

import android.view.MenuItem;
import android.widget.PopupMenu;

//custom OnMenuItemClickListener for the overflow popup; its items do what the options menu's do
class OverflowItemClickListener implements PopupMenu.OnMenuItemClickListener {

    final MainActivity activity;

    OverflowItemClickListener(MainActivity mainActivity){
        activity=mainActivity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return activity.onOptionsItemSelected(item);
    }
}
