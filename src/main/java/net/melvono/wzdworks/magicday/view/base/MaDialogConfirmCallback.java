package net.melvono.wzdworks.magicday.view.base;

/*
 * Dialog Confirm Callback
 */

public interface MaDialogConfirmCallback {

    // When select Confirm listener
    public void onSelectConfirm();
    
    // When back button pressed listener
    public void onBackPressed();
    
}
