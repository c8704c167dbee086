/*
 * Shows a dialog with a title, an editable text field and confirm and cancel labels, and hands the
 * typed text to a MaDialogInputCallback. The constructor builds the content and may prefill the
 * field. onCreate adds the transparent, dimmed window look when the dialog is first shown. Only
 * the two labels close the dialog, each after notifying the callback; Back triggers no callback.
 */
package net.melvono.wzdworks.magicday.view.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.TextView;

import net.melvono.wzdworks.magicday.R;

/*
 * Dialog Input & Confirm
 */

public class MaDialogInputConfirm extends Dialog implements View.OnClickListener {

    private MaDialogInputCallback mClickListener = null;
    private EditText mInputMessageEditView = null;

    /**
     * message must be non-null; an empty string leaves the field empty so the hint shows. A null
     * or empty confirmString or cancelString keeps the layout's own label text.
     */
    public MaDialogInputConfirm(Context context, String title, final String message,
            final String confirmString, final String cancelString, final int hintResId,
            MaDialogInputCallback clickListener, int theme) {
        super(context, theme);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_input_confirm);

        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        mInputMessageEditView = (EditText) findViewById(R.id.messageEditText);
        // hintResId is passed as a string resource id.
        mInputMessageEditView.setHint(hintResId);
        if (message.length() > 0) {
            mInputMessageEditView.setText(message);
            
            // move the cursor to the end after the dialog is laid out
            Handler mHandler = new Handler();
            // The no-argument Handler binds to the calling thread's Looper, so construction must
            // happen on a thread that has one, normally the UI thread.
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    mInputMessageEditView.setSelection(mInputMessageEditView.length());
                }
            }, 100);
        }
        
        // Plain TextViews act as the buttons; their ids must match the ones onClick switches on.
        TextView confirmButton = (TextView) findViewById(R.id.confirmTextView);
        TextView cancelButton = (TextView) findViewById(R.id.cancelTextView);

        titleTextView.setText(title);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        
        if (null != confirmString && confirmString.length() > 0) {
            confirmButton.setText(confirmString);
        }
        
        if (null != cancelString && cancelString.length() > 0) {
            cancelButton.setText(cancelString);
        }
        
        mClickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set background & dim
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        LayoutParams lpWindow = getWindow().getAttributes();
        // OR-ing keeps the existing flags; dimAmount 0.9 darkens the screen behind the dialog
        // almost to black.
        lpWindow.flags = lpWindow.flags | LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.9f;
        getWindow().setAttributes(lpWindow);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each case notifies the callback before dismissing, so the callback still sees the
            // dialog open.
            case R.id.cancelTextView: {
                mClickListener.onSelectCancel();
                dismiss();
            }
                break;
            case R.id.confirmTextView: {
                // The text is passed exactly as typed and may be empty; nothing here trims or
                // validates it.
                String inputMessage = mInputMessageEditView.getText().toString();
                mClickListener.onSelectConfirm(inputMessage);
                dismiss();
            }
                break;
            // Clicks on other views do nothing and leave the dialog open.
            default:
                break;
        }
    }
}
