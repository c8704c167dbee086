/*
 * EditText that tells an optional MaEditTextCallback when the keyboard is being closed, either by
 * the IME Done action or by releasing Back while the keyboard is up. Both paths let the normal
 * handling continue, so the keyboard still closes as usual. With no callback set, nothing extra
 * happens.
 */
package net.melvono.wzdworks.magicday.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/*
 * EditText
 */

public class MaEditText extends EditText {
    
    MaEditTextCallback mEditTextCallback = null;
    
    public MaEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // edit set keypad done listener
        OnEditorActionListener onEditorActionListener = new OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (null != mEditTextCallback) {
                        mEditTextCallback.onHideKeypad();
                    }
                }

                // Returning false leaves Done to the default editor handling.
                return false;
            }
        };

        setOnEditorActionListener(onEditorActionListener);

    }
    
    public void setEditTextCallback(MaEditTextCallback callback) {
        mEditTextCallback = callback;
    }

    /**
     * Runs before the IME sees the key, so Back is caught even while the keyboard is open. Only
     * ACTION_UP fires the callback, so one press calls it once.
     */
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (null != mEditTextCallback) {
                    mEditTextCallback.onHideKeypad();
                }

            }
        }

        return super.onKeyPreIme(keyCode, event);
    }

}
