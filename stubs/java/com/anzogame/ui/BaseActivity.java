// Stand-in for the maker's support library: the base class of the app's activities.
package com.anzogame.ui;

import android.app.ActionBar;
import android.app.Activity;

public class BaseActivity extends Activity {

    public void hiddenAcitonBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }
}
