package net.melvono.wzdworks.magicday.view.base;

/*
 * EditText Keypad hide event
 */

public interface MaEditTextCallback {
    
    // When hide keypad
    public void onHideKeypad();
}
