package net.melvono.wzdworks.magicday.view;

import android.os.Bundle;
import android.view.View;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.view.base.BaseActivity;

/**
 * Guide over the welcome screen telling a user of the earlier version that her records were
 * carried over; Confirm closes it.
 */
public class AlreadyUserGuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_already_user_guide);
    }

    public void clickAlreadyUserGuideConfirm(View v) {
        finish();
    }
}
