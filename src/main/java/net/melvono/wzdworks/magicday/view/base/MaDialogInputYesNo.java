/*
 * Shows a yes/no dialog with a title, a message and a text field, and reports the choice through a
 * MaDialogYesNoCallback. When eventName is "signDrop", Yes first compares the typed text with
 * AccountManager.getUserPassword(). An empty field or a mismatch shows a toast and keeps the
 * dialog open; only a match calls onSelectYes. The static inputMessageEditView and
 * getInputMessage() let callback code read the typed text without holding the dialog. The full
 * constructor and a successful check set that static, and onStop clears it.
 */
package net.melvono.wzdworks.magicday.view.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.TextView;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.manager.AccountManager;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;

/*
 * Dialog Input & Yes or No
 */

public class MaDialogInputYesNo extends Dialog implements View.OnClickListener {

    private MaDialogYesNoCallback mClickListener = null;
    /**
     * Static, so it is shared by every instance. It holds the field of the most recently
     * constructed or confirmed dialog, and is cleared when that dialog stops.
     */
    public static EditText inputMessageEditView = null;
    private EditText mInputMessageEditView = null;
    private String emptyMessage = "";
    private String eventName;
    
    /**
     * These two constructors leave the layout, callback and eventName unset; only the full
     * constructor prepares the dialog for clicks.
     */
    public MaDialogInputYesNo(Context context) {
        super(context);
    }
    
    public MaDialogInputYesNo(Context context, int theme) {
        super(context, theme);
    }
    
    /**
     * emptyMessage is the toast text for an empty field during the password check. eventName
     * selects that check and must be non-null, because onClick calls equals on it.
     */
    public MaDialogInputYesNo(Context context, String title, String message,
            String yesString, String noString , String emptyMessage, String eventName,
            MaDialogYesNoCallback clickListener, int theme) {
        super(context, theme);
        
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_input_yesno);
        
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        TextView messageTextView = (TextView) findViewById(R.id.messageTextView);
        mInputMessageEditView = (EditText) findViewById(R.id.messageEditText);
        // Points the shared static at this new dialog's field, replacing whatever an earlier
        // dialog stored.
        inputMessageEditView = mInputMessageEditView;
        this.emptyMessage = emptyMessage;
        this.eventName = eventName;
        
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
        lpWindow.flags = lpWindow.flags | LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.9f;
        getWindow().setAttributes(lpWindow);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Compared by identity, so stopping an older dialog does not clear a field that a newer
        // dialog has stored since.
        if (inputMessageEditView == mInputMessageEditView) {
            inputMessageEditView = null;
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.noButton: {
                mClickListener.onSelectNo();
                // No always closes after notifying the callback.
                dismiss();
            }
            break;
            
            case R.id.yesButton: {
                // account removal requires the current password
                if (eventName.equals("signDrop")) {
                    // The comparison uses String.equals, so it is exact and case-sensitive, and
                    // the typed text is not trimmed.
                    String confirm = AccountManager.getUserPassword();
                    // An empty field shows emptyMessage and leaves the dialog open for another
                    // try.
                    if(mInputMessageEditView.getText().toString().length() == 0){
                        MaToast.show(OnceConstant.sContext, emptyMessage);
                    } else {
                        // Reads this dialog's own input field.
                        if (confirm.equals(mInputMessageEditView.getText().toString())) {
                            // The callback reads getInputMessage(), so point it at this dialog.
                            inputMessageEditView = mInputMessageEditView;
                            mClickListener.onSelectYes();
                            dismiss();
                        } else {
                            
                            // A mismatch also keeps the dialog open, and the typed text is not
                            // cleared.
                            MaToast.show(
                            OnceConstant.sContext,
                            MaResourceUtil.getStringResource(
                                    OnceConstant.sContext, R.string.signup_password_confirm));
                        }
                    }
                    
                } else {
                    // Any other event name skips the check and confirms at once.
                    mClickListener.onSelectYes();
                    dismiss();
                }
                
                
            }
            break;
            // Clicks on other views do nothing and keep the dialog showing.
            default: {
            }
            break;
        }
    }
    
    /**
     * Reads whichever field the static currently holds. Call it only while a dialog is live:
     * before any full construction, or after onStop has cleared the static, the field is null and
     * the call throws NullPointerException.
     */
    public static String getInputMessage() {
        return inputMessageEditView.getText().toString();
    }
   
}
