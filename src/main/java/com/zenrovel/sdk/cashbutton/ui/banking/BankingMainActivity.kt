/*
 * Runs a five-step banking flow inside one activity by swapping fragments for steps 0 through 4
 * into a single content view. Fragments call moveFragment, which saves the previous step in
 * referrerIndex and then sets currentIndex. The currentIndex setter builds and commits the
 * fragment for the new step, picking the slide direction by comparing the two indices. All steps
 * share one BankingTransferEntity, which they fill in piece by piece through updateTransferEntity.
 * Back presses walk the steps backward, and received actions are passed on to the fragment on
 * screen.
 */
package com.zenrovel.sdk.cashbutton.ui.banking

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.core.entity.banking.BankingTransferEntity
import com.zenrovel.sdk.cashbutton.core.entity.base.ActivityTransitionType
import com.zenrovel.sdk.cashbutton.core.extension.start
import com.zenrovel.sdk.cashbutton.core.platform.LogTracer
import com.zenrovel.sdk.cashbutton.ui.base.AppBaseActivity

internal class BankingMainActivity : AppBaseActivity() {

    companion object {
        const val CODE = "00000"
        const val NAME = "BankingMainActivity"

        fun start(activity: Activity, close: Boolean = false) {
            val intent = Intent(activity, BankingMainActivity::class.java)
            // FLAG_ACTIVITY_CLEAR_TOP brings back an instance already in the task and finishes the
            // activities above it, rather than stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            activity.start(intent, ActivityTransitionType.NONE.value, close)
        }
    }

    private var currentFragment: BankingBaseFragment? = null
    /**
     * -1 means no step shown yet. The setter acts only when the value changes, so assigning the
     * current step again commits nothing. Setting 0 from -1 in onCreate shows the first fragment.
     */
    private var currentIndex = -1
        set(value) {
            if (field != value) {
                field = value
                transactionFragment(value)
            }
        }
    val transferEntity = BankingTransferEntity()
    /**
     * Holds the step shown before the latest move. It is publicly readable and is used for back
     * navigation and for choosing the animation.
     */
    var referrerIndex = -1
        private set

    /**
     * Each non-null argument overwrites its field and is logged. A null argument keeps the stored
     * value, so each step passes only what it collects.
     */
    fun updateTransferEntity(
        bankCode: String? = null,
        bankName: String? = null,
        bankIcon: String? = null,
        accountNumber: String? = null,
        accountName: String? = null,
        won: Int? = null,
        cash: Int? = null,
    ) {
        bankCode?.let {
            transferEntity.bankCode = it
            LogTracer.i { "${NAME} -> updateTransferEntity -> { bankCode:${it} }" }
        }
        bankName?.let {
            transferEntity.bankName = it
            LogTracer.i { "${NAME} -> updateTransferEntity -> { bankName:${it} }" }
        }
        bankIcon?.let {
            transferEntity.bankIcon = it
            LogTracer.i { "${NAME} -> updateTransferEntity -> { bankIcon:${it} }" }
        }
        accountNumber?.let {
            transferEntity.accountNumber = it
            LogTracer.i { "${NAME} -> updateTransferEntity -> { accountNumber:${it} }" }
        }
        accountName?.let {
            transferEntity.accountName = it
            LogTracer.i { "${NAME} -> updateTransferEntity -> { accountName:${it} }" }
        }
        won?.let {
            transferEntity.won = it
            LogTracer.i { "${NAME} -> updateTransferEntity -> { won:${it} }" }
        }
        cash?.let {
            transferEntity.cash = it
            LogTracer.i { "${NAME} -> updateTransferEntity -> { cash:${it} }" }
        }
    }

    fun moveFragment(index: Int) {
        // referrerIndex must be set before currentIndex, because the setter immediately runs
        // transactionFragment, which compares the two.
        referrerIndex = currentIndex
        this@BankingMainActivity.currentIndex = index
    }

    fun close() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.banking_main_activity)
        // On recreation, fragments restored by the system are removed first. The new instance
        // starts at -1, so the flow restarts at step 0.
        savedInstanceState?.let {
            clearFragment()
            currentIndex = 0
        } ?: run {
            currentIndex = 0
        }
    }

    override fun onBackPressed() {
        // Going from 1 to 3 and then pressing back returns to 1, skipping step 2. From 2, back
        // goes to 1. At step 0 or the completion step 4, the default back behaviour runs.
        when {
            currentIndex == 3 && referrerIndex == 1 -> {
                moveFragment(1)
            }
            currentIndex > 0 && currentIndex != 4 -> {
                moveFragment(currentIndex - 1)
            }
            else -> {
                super.onBackPressed()
            }
        }
    }

    override fun onReceiveFlower(actionName: String) {
        super.onReceiveFlower(actionName)
        this.currentFragment?.onReceiveEvent(actionName)
    }

    private fun clearFragment() {
        try {
            supportFragmentManager.run {
                beginTransaction().apply {
                    // Committing with state loss allowed avoids an exception if state is already
                    // saved; any other exception is logged and ignored.
                    fragments.forEach { fragment ->
                        LogTracer.i { "${NAME} -> clearFragment -> removed(${fragment})" }
                        remove(fragment)
                    }
                }.commitAllowingStateLoss()
            }
        } catch (e: Exception) {
            LogTracer.i { "${NAME} -> clearFragment -> Exception -> { ${e.message}" }
        }
    }

    private fun transactionFragment(fragmentIndex: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        val fragment = this@BankingMainActivity.makeFragmentByIndex(fragmentIndex)
        fragment?.let {
            // The cast throws if the created fragment is not a BankingBaseFragment.
            this@BankingMainActivity.currentFragment = it as BankingBaseFragment
            // Going from 1 to 3 slides in from the right, and 3 to 1 slides from the left. The
            // first step 0, entered from -1, appears without animation.
            if (currentIndex > referrerIndex) {
                if (currentIndex != 0) {
                    transaction.setCustomAnimations(
                        R.anim.avtcb_tst_slide_from_right,
                        R.anim.avtcb_tst_slide_to_left
                    )
                }
            } else {
                transaction.setCustomAnimations(
                    R.anim.avtcb_tst_slide_from_left,
                    R.anim.avtcb_tst_slide_to_right
                )
            }
            transaction.replace(R.id.avt_cp_bma_ly_content_view, fragment)
        }
        // For an index with no fragment, an empty transaction is committed and currentFragment
        // stays on the previous step.
        transaction.commitAllowingStateLoss()
    }

    private fun makeFragmentByIndex(fragmentIndex: Int): Fragment? {
        // Indices outside 0 to 4 return null.
        return when (fragmentIndex) {
            0 -> BankingAmountFragment.createInstance()
            1 -> BankingSelectFragment.createInstance()
            2 -> BankingAccountFragment.createInstance()
            3 -> BankingConfirmFragment.createInstance()
            4 -> BankingCompleteFragment.createInstance()
            else -> return null
        }
    }

}
