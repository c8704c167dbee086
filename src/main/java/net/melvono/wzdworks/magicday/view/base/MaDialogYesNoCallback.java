package net.melvono.wzdworks.magicday.view.base;

/*
 * Dialog Yes or No Callback
 */

public interface MaDialogYesNoCallback {

    // When select Yes listener
    public void onSelectYes();

    // When select No listener
    public void onSelectNo();
}
