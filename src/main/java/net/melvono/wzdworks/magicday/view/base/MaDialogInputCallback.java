package net.melvono.wzdworks.magicday.view.base;

/*
 * Dialog Input Confirm Callback
 */

public interface MaDialogInputCallback {
    
    // When select Cancel Button
    public void onSelectCancel();
    
    // When select Confirn Button
    public void onSelectConfirm(String inputMessage);

}
