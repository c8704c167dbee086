package com.zenrovel.sdk.cashbutton

/** Side of the screen the cash button and its popups sit on. */
enum class CashButtonPosition { START, END }
