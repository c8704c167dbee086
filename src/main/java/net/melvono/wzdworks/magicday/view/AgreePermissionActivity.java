/*
 * Shows a checklist of three consents (phone state permission, accounts permission and terms
 * agreement) and keeps each checkbox image in step with the live permission state or a stored
 * preference flag. updateCheckButton re-reads all three sources. It runs on every resume and after
 * each result, so returning from system settings or the agreement screen refreshes the marks.
 * Tapping a permission row requests it only when it is missing, and a denial sends the user to the
 * app's settings page. Tapping the terms row either clears the flag or opens AgreementActivity,
 * whose return sets it.
 */
package net.melvono.wzdworks.magicday.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.core.app.ActivityCompat;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.view.base.BaseActivity;

public class AgreePermissionActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    String TAG	= getClass().getSimpleName();

    private ImageButton mPhoneCheckButton    = null;
    private ImageButton mAddressCheckButton  = null;
    private ImageButton mTermsCheckButton    = null;

    /**
     * Both request codes get the same handling in onRequestPermissionsResult.
     */
    private int REQUEST_PHONE    = 0;
    private int REQUEST_ADDRESS  = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agree_permission);

        mPhoneCheckButton   = (ImageButton) findViewById(R.id.phoneCheckButton);
        mAddressCheckButton = (ImageButton) findViewById(R.id.addressCheckButton);
        mTermsCheckButton   = (ImageButton) findViewById(R.id.termsCheckButton);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateCheckButton();
    }

    /**
     * Each checkbox is redrawn from its source rather than from earlier screen state, so a
     * permission changed outside the app shows correctly after onResume.
     */
    private void updateCheckButton () {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            setCheckImage(mPhoneCheckButton, true);
        } else {
            setCheckImage(mPhoneCheckButton, false);
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            setCheckImage(mAddressCheckButton, true);
        } else {
            setCheckImage(mAddressCheckButton, false);
        }

        // The terms flag defaults to false when it was never stored, which leaves the box
        // unchecked on first launch.
        boolean isCheck = MaPreference.getPreferences(mContext, "is_done_agree_terms", false);
        setCheckImage(mTermsCheckButton, isCheck);
    }


    public void clickAgreePermissionBack(View v) {
        finish();
        overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
    }

    /**
     * Does nothing when the permission is already held, so this screen offers no way to take it
     * back.
     */
    public void clickPhonePermission(View v) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE);
        }
    }

    public void clickAddressPermission(View v) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, REQUEST_ADDRESS);
        }
    }

    /**
     * Acts as a toggle. An existing agreement is cleared on tap, while a missing one is set only
     * after AgreementActivity returns under request code 25.
     */
    public void clickTermsPermission(View v) {
        boolean isAgree = MaPreference.getPreferences(mContext, "is_done_agree_terms", false);
        if (isAgree) {
            MaPreference.setPreferences(mContext, "is_done_agree_terms", false);
            updateCheckButton();
        } else {
            Intent intent = new Intent(mContext, AgreementActivity.class);
            startActivityForResult(intent, 25);
            overridePendingTransition(R.anim.slide_enter_right, R.anim.slide_xdelta_stop);
        }
    }

    private void setCheckImage (ImageButton button, boolean isCheck) {
        int drawableResourceId = R.drawable.checkbox_off;
        if (isCheck) {
            drawableResourceId = R.drawable.checkbox_on;
        }
        button.setBackgroundResource(drawableResourceId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // AgreementActivity sets RESULT_OK on both its back button and clickMoveBack, so returning
        // from it either way marks the terms as agreed.
        if (resultCode == RESULT_OK) {
            if (requestCode == 25) {
                MaPreference.setPreferences(mContext, "is_done_agree_terms", true);
                updateCheckButton();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PHONE || requestCode == REQUEST_ADDRESS) {
            // An empty grantResults array falls into the else branch just like a denial. On return
            // from the settings screen, onResume redraws the checkmarks.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                updateCheckButton();
            } else {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same exit animation as clickAgreePermissionBack, so both ways out look the
        // same.
        overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
    }
}
