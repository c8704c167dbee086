/*
 * Builds the "more" screen of the main activity: a header with a close action and balance, an
 * account block, a version label, links that start other activities, and notification switches.
 * onViewCreated wires the header, runs viewBaseProfileBind and registers the fragment as click
 * listener for ten views, and onClick then tells them apart by view id. viewBaseProfileBind reads
 * PrefRepository to pick the guest or member block and which notification switches to show, and
 * writes switch changes back to PrefRepository. receiveProfileUpdate repeats that bind, and
 * receiveBalanceUpdate only refreshes the header.
 */
package com.zenrovel.sdk.cashbutton.ui.more

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat

import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.core.AppConstants
import com.zenrovel.sdk.cashbutton.core.common.ChannelTalkHelper
import com.zenrovel.sdk.cashbutton.core.entity.base.UserProviderType
import com.zenrovel.sdk.cashbutton.core.entity.base.WindowStyleType
import com.zenrovel.sdk.cashbutton.core.entity.parcel.WindowStyleParcel
import com.zenrovel.sdk.cashbutton.core.extension.logMessage
import com.zenrovel.sdk.cashbutton.core.extension.toVisible
import com.zenrovel.sdk.cashbutton.core.flow.Flower
import com.zenrovel.sdk.cashbutton.core.platform.LogTracer
import com.zenrovel.sdk.cashbutton.core.repository.local.PrefRepository
import com.zenrovel.sdk.cashbutton.core.service.CashNotifyService
import com.zenrovel.sdk.cashbutton.core.widget.HeaderBaseView
import com.zenrovel.sdk.cashbutton.ui.account.register.AccountRegisterActivity
import com.zenrovel.sdk.cashbutton.ui.contact.ContactListActivity
import com.zenrovel.sdk.cashbutton.ui.faq.FaqActivity
import com.zenrovel.sdk.cashbutton.ui.license.LicenseActivity
import com.zenrovel.sdk.cashbutton.ui.main.MainBaseFragment
import com.zenrovel.sdk.cashbutton.ui.notice.NoticeListActivity
import com.zenrovel.sdk.cashbutton.ui.profile.ProfileActivity
import com.zenrovel.sdk.cashbutton.ui.terms.TermsListActivity

/**
 * The fragment is its own View.OnClickListener, so each clickable row shares the single onClick
 * dispatcher below.
 */
class MoreMainFragment : MainBaseFragment(), View.OnClickListener {

    companion object {
        const val CODE = "00000"
        const val NAME = "MoreMainFragment"

        /**
         * Returns a new fragment with no arguments on each call; no state is passed in through a
         * Bundle.
         */
        fun createInstance(): MoreMainFragment {
            return MoreMainFragment()
        }
    }

    /**
     * Rebinds the account and notification rows. requireView throws IllegalStateException when the
     * fragment has no view, so the call is wrapped and any exception is only logged.
     */
    override fun receiveProfileUpdate() {
        try {
            this.viewBaseProfileBind()
        } catch (ex: Exception) {
            LogTracer.e { ex.logMessage() }
        }
    }
    /**
     * Delegates to the header's refreshBalance. There is no try here, so requireView needs the
     * view to exist when this is called.
     */
    override fun receiveBalanceUpdate() {
        this.requireView().findViewById<HeaderBaseView>(R.id.avt_cp_mmf_header)?.refreshBalance()
    }
    override fun onResume() {
        super.onResume()
    }
    override fun onPause() {
        super.onPause()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates the layout with no parent root; the fragment manager attaches the returned
        // view.
        return inflater.inflate(R.layout.main_more_fragment, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The header's close action is forwarded to the parent activity's actionClose.
        this.requireView().findViewById<HeaderBaseView>(R.id.avt_cp_mmf_header).actionClose {
            this.parentActivity.actionClose()
        }
        // Runs after inflation because every lookup in viewBaseProfileBind goes through
        // requireView.
        this.viewBaseProfileBind()
        this.requireView().findViewById<TextView>(R.id.avt_cp_mmf_tv_version_name).text = "V1.3.13.33"

        // The guest name and the authenticate button share one branch in onClick, so both open
        // account registration.
        this.requireView().findViewById<TextView>(R.id.avt_cp_mmf_tv_account_guest_name).setOnClickListener(this)
        this.requireView().findViewById<AppCompatTextView>(R.id.avt_cp_mmf_tv_account_guest_authenticate).setOnClickListener(this)

        this.requireView().findViewById<AppCompatTextView>(R.id.avt_cp_mmf_tv_notice).setOnClickListener(this)
        this.requireView().findViewById<AppCompatTextView>(R.id.avt_cp_mmf_tv_terms).setOnClickListener(this)
        this.requireView().findViewById<AppCompatTextView>(R.id.avt_cp_mmf_tv_license).setOnClickListener(this)
        this.requireView().findViewById<AppCompatTextView>(R.id.avt_cp_mmf_tv_faq).setOnClickListener(this)
        this.requireView().findViewById<AppCompatTextView>(R.id.avt_cp_mmf_tv_contact_reward).setOnClickListener(this)
        this.requireView().findViewById<AppCompatTextView>(R.id.avt_cp_mmf_tv_suggestion).setOnClickListener(this)
        this.requireView().findViewById<TextView>(R.id.avt_cp_mmf_tv_linked_my_profile).setOnClickListener(this)
        this.requireView().findViewById<AppCompatTextView>(R.id.avt_cp_mmf_tv_contact_cash_button).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, and ids not listed here also fall
        // through, so in both cases nothing happens.
        when (v?.id) {
            R.id.avt_cp_mmf_tv_notice -> {
                NoticeListActivity.start(this.parentActivity)
            }
            R.id.avt_cp_mmf_tv_terms -> {
                TermsListActivity.start(this.parentActivity)
            }
            R.id.avt_cp_mmf_tv_license -> {
                LicenseActivity.start(this.parentActivity)
            }
            R.id.avt_cp_mmf_tv_faq -> {
                FaqActivity.start(this.parentActivity)
            }
            R.id.avt_cp_mmf_tv_contact_reward -> {
                ContactListActivity.start(this.parentActivity)
            }
            R.id.avt_cp_mmf_tv_linked_my_profile -> {
                // The profile screen is opened with a WindowStyleParcel of type NORMAL.
                ProfileActivity.start(this.parentActivity, WindowStyleParcel(WindowStyleType.NORMAL))
            }
            R.id.avt_cp_mmf_tv_account_guest_authenticate, R.id.avt_cp_mmf_tv_account_guest_name -> {
                AccountRegisterActivity.start(this.parentActivity, false)
            }
            R.id.avt_cp_mmf_tv_suggestion -> {
                ChannelTalkHelper.open(this.parentActivity)
            }
            // Opens the contact link from the string resource with any app that handles
            // ACTION_VIEW. If no app accepts it, the ActivityNotFoundException is logged.
            R.id.avt_cp_mmf_tv_contact_cash_button -> {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(this.getString(R.string.zenrovel_link_cash_button_contact))
                try {
                    this.startActivity(intent)
                } catch (ex: ActivityNotFoundException) {
                    LogTracer.e { ex.logMessage() }
                }
            }
        }
    }

    /**
     * view update
     */
    private fun viewBaseProfileBind() {
        // GUEST shows the guest block and hides the member block, and RECOVERY does the reverse
        // and fills in the stored nickname. Any other provider type changes neither block, so they
        // keep their layout or earlier state.
        when (PrefRepository.Account.providerType) {
            UserProviderType.GUEST -> {
                this.requireView().findViewById<LinearLayout>(R.id.avt_cp_mmf_ly_account_guest).toVisible(true)
                this.requireView().findViewById<LinearLayout>(R.id.avt_cp_mmf_ly_account_member).toVisible(false)
            }
            UserProviderType.RECOVERY -> {
                this.requireView().findViewById<LinearLayout>(R.id.avt_cp_mmf_ly_account_guest).toVisible(false)
                this.requireView().findViewById<LinearLayout>(R.id.avt_cp_mmf_ly_account_member).toVisible(true)
                this.requireView().findViewById<TextView>(R.id.avt_cp_mmf_tv_account_member_nickname).text = PrefRepository.Account.nickname
            }
            else -> {

            }
        }

        // The two branches are exclusive. The Haru branch shows two switches backed by
        // NotificationBar.useCash and useCashNotify, and the other branch shows one switch backed
        // by Account.allowNotificationBar.
        if (AppConstants.Setting.AppInfo.isHaruWeatherApp()) {
            this.requireView().findViewById<LinearLayout>(R.id.avt_cp_mmf_ly_haru_notify_service).toVisible(true)
            this.requireView().findViewById<LinearLayout>(R.id.avt_cp_mmf_ly_haru_full_notify_service).toVisible(true)
            this.requireView().findViewById<LinearLayout>(R.id.avt_cp_mmf_ly_notify_service).toVisible(false)

            LogTracer.i { "external: -> ${PrefRepository.NotificationBar.useCash} / ${PrefRepository.NotificationBar.useCashNotify}" }

            // Checked states are set before this pass attaches its listeners.
            this.requireView().findViewById<SwitchCompat>(R.id.avt_cp_mmf_switch_haru_notify_service).isChecked = PrefRepository.NotificationBar.useCash
            this.requireView().findViewById<SwitchCompat>(R.id.avt_cp_mmf_switch_haru_full_notify_service).isChecked = PrefRepository.NotificationBar.useCashNotify

            // Turning the basic switch off stores useCash false and sets the full switch to false.
            // If that changes its state, the full switch's listener runs and stores useCashNotify
            // false too, so the full option is never left on while the basic one is off. Turning
            // it on stores useCash true and also switches full on.
            this.requireView().findViewById<SwitchCompat>(R.id.avt_cp_mmf_switch_haru_notify_service).setOnCheckedChangeListener { _, isChecked ->
                PrefRepository.NotificationBar.useCash = isChecked
                this.requireView().findViewById<SwitchCompat>(R.id.avt_cp_mmf_switch_haru_full_notify_service).isChecked = isChecked
            }

            // Turning full on forces the basic switch on first, which through its listener stores
            // useCash true. Then useCashNotify is stored and Flower.updatedReceivableBalance is
            // called. Turning full off clears only useCashNotify and leaves the basic switch as it
            // is.
            this.requireView().findViewById<SwitchCompat>(R.id.avt_cp_mmf_switch_haru_full_notify_service)
                .setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        this.requireView().findViewById<SwitchCompat>(R.id.avt_cp_mmf_switch_haru_notify_service).isChecked = true
                    }
                    PrefRepository.NotificationBar.useCashNotify = isChecked
                    Flower.updatedReceivableBalance()
                }
        } else {
            this.requireView().findViewById<LinearLayout>(R.id.avt_cp_mmf_ly_notify_service).toVisible(true)
            this.requireView().findViewById<LinearLayout>(R.id.avt_cp_mmf_ly_haru_notify_service).toVisible(false)
            this.requireView().findViewById<LinearLayout>(R.id.avt_cp_mmf_ly_haru_full_notify_service).toVisible(false)
            this.requireView().findViewById<SwitchCompat>(R.id.avt_cp_mmf_switch_notify_service).isChecked =
                PrefRepository.Account.allowNotificationBar
            // This switch does not write a preference itself. It hands the new state and the
            // parent activity to CashNotifyService.requestNotifyService, and the initial checked
            // state comes from Account.allowNotificationBar.
            this.requireView().findViewById<SwitchCompat>(R.id.avt_cp_mmf_switch_notify_service).setOnCheckedChangeListener { _, isSelected ->
                CashNotifyService.requestNotifyService(this.parentActivity, isSelected)
            }
        }
    }
}
