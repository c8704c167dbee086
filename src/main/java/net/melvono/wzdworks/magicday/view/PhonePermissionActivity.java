/*
 * Closes at once with RESULT_OK when READ_PHONE_STATE is already held. Otherwise it shows a screen
 * whose button asks for the permission, and the system's answer sets RESULT_OK or RESULT_CANCELED
 * before the screen finishes.
 */
package net.melvono.wzdworks.magicday.view;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.view.base.BaseActivity;

/**
 * Asks for READ_PHONE_STATE; returns RESULT_OK once it is granted (request 24).
 */
public class PhonePermissionActivity extends BaseActivity {

    private static final int REQUEST_PHONE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            setResult(RESULT_OK);
            finish();
            // Returning here keeps the layout from being set on a screen that is already
            // finishing.
            return;
        }
        setContentView(R.layout.activity_phone_permission);
    }

    public void clickPhonePermissionAllow(View v) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request can deliver an empty array, which counts as denied rather than
        // being read past its end; the request code is not compared, so any answer closes the
        // screen.
        boolean granted = grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        setResult(granted ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
