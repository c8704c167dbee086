package net.melvono.wzdworks.magicday.view.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: keeps this activity as mContext and mActivity for the subclasses.
 */
public class BaseActivity extends AppCompatActivity {

    protected Context mContext = null;
    protected Activity mActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
    }
}
