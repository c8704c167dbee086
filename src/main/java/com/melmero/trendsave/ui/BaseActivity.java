package com.melmero.trendsave.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Base of the library's screens: ctx is the activity, and a screen's Toolbar becomes its action bar.
 */
public class BaseActivity extends AppCompatActivity {
    protected Context ctx;
    protected ActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
    }

    protected void setActionBarToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        mActionBar = getSupportActionBar();
    }

    public int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
