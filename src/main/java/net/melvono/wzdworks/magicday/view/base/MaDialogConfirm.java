/*
 * Shows a one-button confirmation dialog with a title and a message, and reports the outcome
 * through a MaDialogConfirmCallback. The full constructor inflates the layout and wires the
 * button. onCreate runs when the dialog is first shown and makes the window background
 * transparent. A confirm tap calls onSelectConfirm and Back calls onBackPressed on the callback.
 */
package net.melvono.wzdworks.magicday.view.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import net.melvono.wzdworks.magicday.R;

/*
 * Dialog Confirm
 */

public class MaDialogConfirm extends Dialog implements View.OnClickListener {

    private MaDialogConfirmCallback mClickListener = null;

    /**
     * Only forwards the context; no layout, texts or callback are set up.
     */
    public MaDialogConfirm(Context context) {
        super(context);
    }

    public MaDialogConfirm(Context context, String title, String message,
            MaDialogConfirmCallback clickListener, int theme) {
        super(context, theme);

        // Must come before setContentView, because Android rejects window features requested after
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);

        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        TextView messageTextView = (TextView) findViewById(R.id.messageTextView);
        Button confirmButton = (Button) findViewById(R.id.confirmButton);

        titleTextView.setText(title);
        messageTextView.setText(message);

        confirmButton.setOnClickListener(this);

        mClickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirmButton: {
                mClickListener.onSelectConfirm();
            }
                break;
            default:
                break;
        }

        // Runs after every click, so the dialog closes whether or not the clicked view was the
        // confirm button.
        dismiss();
    }

    @Override
    public void onBackPressed() {
        // The default Back handling runs first, then the callback is told.
        super.onBackPressed();

        mClickListener.onBackPressed();
    }

}
