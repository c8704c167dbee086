/*
 * Builds the withdraw wizard's steps as fragments that lay out plain views in code and write the
 * user's choices into BankingMainActivity's transfer entity through updateTransferEntity. Steps
 * move forward by index through moveFragment: amount 0 to 1, bank 1 to 2, account 2 to 3 and
 * confirm 3 to 4, and confirm can also go back to 1. Only the confirm step calls the server; its
 * result updates the cash balance and broadcasts a withdraw event.
 */
package com.zenrovel.sdk.cashbutton.ui.banking

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.core.AppDataStore
import com.zenrovel.sdk.cashbutton.core.entity.network.response.ResObject
import com.zenrovel.sdk.cashbutton.core.extension.getToLocale
import com.zenrovel.sdk.cashbutton.core.extension.showToast
import com.zenrovel.sdk.cashbutton.core.flow.Flower
import com.zenrovel.sdk.cashbutton.core.network.ApiClient
import com.zenrovel.sdk.cashbutton.core.network.EnvelopeFailure
import com.zenrovel.sdk.cashbutton.core.network.IEnvelopeCallback
import com.zenrovel.sdk.cashbutton.core.network.showToast
import org.json.JSONObject

/** A step of the withdraw wizard; the steps share BankingMainActivity's transfer entity. */
internal abstract class BankingBaseFragment : Fragment() {
    /**
     * requireActivity throws when the fragment is detached, and the cast fails unless the host is
     * BankingMainActivity, so steps work only there and only while attached.
     */
    protected val banking: BankingMainActivity get() = requireActivity() as BankingMainActivity
    protected lateinit var content: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Padding is 32 raw pixels, not scaled by density.
        content = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL; setPadding(32, 32, 32, 32) }
        // content is set before build, so the helpers below can add to it.
        build()
        return content
    }

    abstract fun build()

    open fun onReceiveEvent(actionName: String) {}

    /**
     * Each helper appends to content at once, so the order of calls in build is the order on
     * screen.
     */
    protected fun text(value: CharSequence) = TextView(content.context).apply { text = value }.also { content.addView(it) }

    protected fun input(hint: Int, type: Int) = EditText(content.context).apply { setHint(hint); inputType = type }.also { content.addView(it) }

    protected fun button(label: Int, action: () -> Unit) = Button(content.context).apply {
        setText(label)
        setOnClickListener { action() }
    }.also { content.addView(it) }
}

/** Step 0: how much cash to withdraw (1 cash = 1 won), no more than the balance. */
internal class BankingAmountFragment : BankingBaseFragment() {
    companion object { fun createInstance() = BankingAmountFragment() }

    private lateinit var balance: TextView

    override fun build() {
        balance = text(getString(R.string.zenrovel_string_header_balance, AppDataStore.Cash.balance.getToLocale()))
        val amount = input(R.string.zenrovel_string_banking_amount_hint, InputType.TYPE_CLASS_NUMBER)
        button(R.string.zenrovel_string_banking_next) {
            // Empty, non-numeric or too-large-for-Int input becomes 0 and is rejected; with a
            // balance of 10000, "12000" is rejected and "5000" moves on.
            val cash = amount.text.toString().toIntOrNull() ?: 0
            if (cash <= 0 || cash > AppDataStore.Cash.balance) {
                requireContext().showToast(R.string.zenrovel_string_banking_amount_error)
            } else {
                // Won equals cash, one to one.
                banking.updateTransferEntity(won = cash, cash = cash)
                banking.moveFragment(1)
            }
        }
    }

    override fun onReceiveEvent(actionName: String) {
        // isAdded keeps a late broadcast from touching a fragment that is no longer in its
        // activity.
        if (actionName == Flower.ACTION_NAME_CASH_UPDATE && isAdded) {
            balance.text = getString(R.string.zenrovel_string_header_balance, AppDataStore.Cash.balance.getToLocale())
        }
    }
}

/** Step 1: the bank. */
internal class BankingSelectFragment : BankingBaseFragment() {
    companion object { fun createInstance() = BankingSelectFragment() }

    override fun build() {
        // Each entry must be "code:name" with a colon; limit 2 keeps any later colons inside the
        // name, and an entry without a colon makes the destructuring throw.
        resources.getStringArray(R.array.zenrovel_banking_banks).forEach { entry ->
            val (code, name) = entry.split(':', limit = 2)
            Button(content.context).apply {
                text = name
                setOnClickListener {
                    banking.updateTransferEntity(bankCode = code, bankName = name)
                    banking.moveFragment(2)
                }
            }.also { content.addView(it) }
        }
    }
}

/** Step 2: the account number and holder. */
internal class BankingAccountFragment : BankingBaseFragment() {
    companion object { fun createInstance() = BankingAccountFragment() }

    override fun build() {
        text(banking.transferEntity.bankName)
        val number = input(R.string.zenrovel_string_banking_account_number_hint, InputType.TYPE_CLASS_NUMBER)
        val name = input(R.string.zenrovel_string_banking_account_name_hint, InputType.TYPE_CLASS_TEXT)
        button(R.string.zenrovel_string_banking_next) {
            // isBlank also rejects fields holding only spaces; the text is stored untrimmed.
            if (number.text.isBlank() || name.text.isBlank()) {
                requireContext().showToast(R.string.zenrovel_string_banking_account_error)
            } else {
                banking.updateTransferEntity(accountNumber = number.text.toString(), accountName = name.text.toString())
                banking.moveFragment(3)
            }
        }
    }
}

/** Step 3: check and send the withdrawal to the server. */
internal class BankingConfirmFragment : BankingBaseFragment() {
    companion object { fun createInstance() = BankingConfirmFragment() }

    override fun build() {
        // Read once when the view is built, so the text shows the entity as it was then.
        val entity = banking.transferEntity
        text(getString(R.string.zenrovel_string_banking_confirm, entity.bankName, entity.accountNumber, entity.accountName, entity.won.getToLocale()))
        button(R.string.zenrovel_string_banking_change_bank) { banking.moveFragment(1) }
        button(R.string.zenrovel_string_banking_withdraw) {
            banking.loadingDialog.show()
            // Only the cash amount is sent, not won.
            val body = JSONObject().put("bankCode", entity.bankCode).put("accountNumber", entity.accountNumber)
                .put("accountName", entity.accountName).put("cash", entity.cash)
            ApiClient.post("/banking/withdraw", body, ResObject(), object : IEnvelopeCallback<ResObject> {
                override fun onSuccess(success: ResObject) {
                    // optInt yields 0 when the response has no balance.
                    AppDataStore.Cash.balance = success.body.optInt("balance")
                    // Sent before the isAdded check, so other listeners learn of the withdrawal
                    // even if this step is gone.
                    Flower.send(Flower.ACTION_NAME_WITHDRAW)
                    // Once detached, the fragment touches neither the dialog nor the activity.
                    if (!isAdded) return
                    banking.loadingDialog.dismiss()
                    banking.moveFragment(4)
                }

                override fun onFailure(failure: EnvelopeFailure) {
                    if (!isAdded) return
                    banking.loadingDialog.dismiss()
                    failure.showToast(banking)
                }
            })
        }
    }
}

/** Step 4: done. */
internal class BankingCompleteFragment : BankingBaseFragment() {
    companion object { fun createInstance() = BankingCompleteFragment() }

    override fun build() {
        text(getString(R.string.zenrovel_string_banking_complete, banking.transferEntity.won.getToLocale()))
        button(R.string.zenrovel_string_close) { banking.close() }
    }
}
