package com.zenrovel.sdk.cashbutton.core.widget.ticker

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A text view for changing numbers (balances). */
class TickerView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs)
