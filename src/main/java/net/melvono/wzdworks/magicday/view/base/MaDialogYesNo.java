/*
 * Shows a two-choice dialog with a title, a message and yes and no labels, and forwards the choice
 * to a MaDialogYesNoCallback. The full constructor inflates the layout and wires both labels.
 * onCreate runs when the dialog is first shown; it makes the window transparent and dims what lies
 * behind. Each click on a label notifies the callback for that label and then closes the dialog.
 */
package net.melvono.wzdworks.magicday.view.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import net.melvono.wzdworks.magicday.R;

/*
 * Dialog Yes or No
 */

public class MaDialogYesNo extends Dialog implements View.OnClickListener {

    private MaDialogYesNoCallback mClickListener = null;

    /**
     * Sets up no layout or callback; only the full constructor prepares the dialog for use.
     */
    public MaDialogYesNo(Context context) {
        super(context);
    }

    /**
     * A null or empty yesString or noString keeps the label defined in the layout.
     */
    public MaDialogYesNo(Context context, String title, String message, String yesString,
            String noString, MaDialogYesNoCallback clickListener, int theme) {
        super(context, theme);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_yesno);

        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        TextView messageTextView = (TextView) findViewById(R.id.messageTextView);
        TextView yesButton = (TextView) findViewById(R.id.yesButton);
        TextView noButton = (TextView) findViewById(R.id.noButton);

        titleTextView.setText(title);
        messageTextView.setText(message);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);

        if (null != yesString && yesString.length() > 0) {
            yesButton.setText(yesString);
        }

        if (null != noString && noString.length() > 0) {
            noButton.setText(noString);
        }

        mClickListener = clickListener;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set background & dim
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        LayoutParams lpWindow = getWindow().getAttributes();
        // OR-ing keeps the earlier flags; dimAmount 0.9 darkens the screen behind almost to black.
        lpWindow.flags = lpWindow.flags | LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.9f;
        getWindow().setAttributes(lpWindow);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.noButton: {
                mClickListener.onSelectNo();
            }
                break;
            case R.id.yesButton: {
                mClickListener.onSelectYes();
            }
                break;
            default: {
            }
                break;
        }

        // Dismisses after any click, including clicks on views other than the two labels.
        dismiss();
    }

}
