/*
 * A popup dialog that asks for push consent and passes both answers to the listener given at
 * construction. The night checkbox starts from the constructor flag, and one shared click handler
 * serves the agree and disagree buttons.
 */
package net.melvono.wzdworks.magicday.view.terms;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import net.melvono.wzdworks.magicday.R;

/**
 * Asks for marketing push consent, with a night-push choice that starts as nightPush.
 */
public class AppTermsPushDialog extends Dialog {

    public interface OnDialogClickListener {
        void onClick(AppTermsPushDialog dialog, boolean nightPush, boolean marketingPush);
    }

    private final boolean mNightPush;
    private final OnDialogClickListener mListener;

    public AppTermsPushDialog(Activity activity, boolean nightPush, OnDialogClickListener listener) {
        super(activity, R.style.PopupDialog);
        mNightPush = nightPush;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_app_terms_push);

        final CheckBox nightCheckBox = (CheckBox) findViewById(R.id.pushNightCheckBox);
        nightCheckBox.setChecked(mNightPush);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the listener runs, so the dialog is already gone when the
                // callback acts.
                dismiss();
                // Both buttons report the night checkbox as it stands; marketingPush is true only
                // when the tapped view is the agree button.
                mListener.onClick(AppTermsPushDialog.this, nightCheckBox.isChecked(), v.getId() == R.id.pushAgreeButton);
            }
        };
        findViewById(R.id.pushAgreeButton).setOnClickListener(clickListener);
        findViewById(R.id.pushDisagreeButton).setOnClickListener(clickListener);
    }
}
