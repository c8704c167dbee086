package com.zenrovel.sdk.cashbutton

/** Answer of CashButtonLayout.onBackPressed: true when the SDK did not use the back press. */
interface ICashButtonBackPressedListener {
    fun onBackPressed(isBackPressed: Boolean)
}
