/*
 * Shows a list of offerwall entries grouped under collapsible section headers, a ticker with the
 * total available reward, and an optional button that opens an external offerwall. On view
 * creation the fragment asks ApiAdvertising for the list and passes the result to the inner
 * OfferwallAdapter; the reward total is requested only from inside that success callback. A
 * separate check may fetch external-offerwall settings and store them in PrefRepository. When the
 * host activity carries a landing advertise ID, the fragment scrolls to that entry, opens its
 * detail screen once the row is in view, then clears the ID so this happens once. Results from the
 * detail screen either reload the list or move the chosen entry to another section locally.
 */
package com.zenrovel.sdk.cashbutton.ui.offerwall

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.os.Build
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.core.entity.base.OfferwallJourneyType
import com.zenrovel.sdk.cashbutton.core.entity.base.OfferwallSectionType
import com.zenrovel.sdk.cashbutton.core.entity.network.response.advertising.ResExternal
import com.zenrovel.sdk.cashbutton.core.entity.network.response.advertising.ResOfferwallAvailableReward
import com.zenrovel.sdk.cashbutton.core.entity.network.response.advertising.ResOfferwallList
import com.zenrovel.sdk.cashbutton.core.entity.network.response.advertising.item.OfferwallItemEntity
import com.zenrovel.sdk.cashbutton.core.entity.parcel.OfferwallActionParcel
import com.zenrovel.sdk.cashbutton.core.entity.parcel.OfferwallParcel
import com.zenrovel.sdk.cashbutton.core.extension.compoundDrawablesWithIntrinsicBounds
import com.zenrovel.sdk.cashbutton.core.extension.showToast
import com.zenrovel.sdk.cashbutton.core.extension.toLocale
import com.zenrovel.sdk.cashbutton.core.extension.toPX
import com.zenrovel.sdk.cashbutton.core.extension.toVisible
import com.zenrovel.sdk.cashbutton.core.network.EnvelopeFailure
import com.zenrovel.sdk.cashbutton.core.network.IEnvelopeCallback
import com.zenrovel.sdk.cashbutton.core.network.showToast
import com.zenrovel.sdk.cashbutton.core.platform.LogTracer
import com.zenrovel.sdk.cashbutton.core.repository.local.PrefRepository
import com.zenrovel.sdk.cashbutton.core.repository.remote.ApiAdvertising
import com.zenrovel.sdk.cashbutton.core.widget.ComplexListView
import com.zenrovel.sdk.cashbutton.core.widget.HeaderBaseView
import com.zenrovel.sdk.cashbutton.core.widget.ticker.TickerView
import com.zenrovel.sdk.cashbutton.ui.main.MainBaseFragment
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import kotlinx.android.extensions.LayoutContainer

class OfferwallMainFragment : MainBaseFragment() {
    companion object {
        const val CODE = "00000"
        const val NAME = "OfferwallMainFragment"
        /**
         * Each call returns a new fragment with no arguments; all starting state, such as the
         * landing ID, is read from parentActivity in onCreate.
         */
        fun createInstance() = OfferwallMainFragment()
    }

    /**
     * Shared by the list view and the landing logic; positions returned by
     * getPositionForAdvertiseID index into this adapter's flat offerwalls list.
     */
    private var offerwallAdapter = OfferwallAdapter()
    /**
     * Pending landing target; null means nothing to open. clearLandingValue resets it together
     * with the activity's copy.
     */
    private var advertiseID: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An empty ID is turned into null, so the later advertiseID?.let checks treat an empty ID
        // the same as no ID.
        advertiseID = if (parentActivity.landingAdvertiseID.isNullOrEmpty()) null else parentActivity.landingAdvertiseID
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with a null root, so the inflater does not apply the layout's root layout
        // params or attach the view; the fragment manager attaches the returned view.
        return inflater.inflate(R.layout.offerwall_main_fragment, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.requireView().findViewById<HeaderBaseView>(R.id.avt_cp_omf_header).actionClose {
            this@OfferwallMainFragment.parentActivity.actionClose()
        }

        // main list view
        this.requireView().findViewById<ComplexListView>(R.id.avt_cp_omf_wrap_list).run {
            // The item count changes when sections are collapsed or entries change section, so the
            // list is not declared fixed-size.
            listHasFixedSize = false
            listAdapter = this@OfferwallMainFragment.offerwallAdapter
            // The inner layout manager logs an IndexOutOfBoundsException thrown during layout
            // instead of letting it propagate.
            listLayoutManager =
                WrapContentLinearLayoutManager(this@OfferwallMainFragment.parentActivity)
            listAddOnScrollListener = object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Once a scroll settles, checks again whether the landing entry is now within
                    // view; this ends the smooth scroll that requestOfferwalls starts when the
                    // target lies below the attached rows.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        this@OfferwallMainFragment.landingDetailForScrollPosition()
                    }
                }
            }
            // Starts in LOADING; the failure path of requestOfferwalls switches the list to ERROR,
            // and the retry action below requests the list again.
            status = ComplexListView.ComplexStatus.LOADING
            actionRetry {
                if (this@OfferwallMainFragment.isAvailable()) {
                    // With isRetry true the landing step still scrolls to a far target but does
                    // not open a near target's detail directly, and no callback is given, so the
                    // reward total is not requested on retry.
                    this@OfferwallMainFragment.requestOfferwalls(isRetry = true)
                }
            }
        }

        // The reward total is chained to a successful list load, so it is never requested while
        // the list request has failed.
        this.requestOfferwalls(isRetry = false) {
            if (this.isAvailable()) {
                this.requestOfferwallsAvailableReward()
            }
        }
        // Runs alongside the list request; the two responses may arrive in either order, since
        // neither waits for the other.
        this.checkExternalOfferwall()
    }

    /**
     * The external settings are requested when the stored useExternal flag is already on, or else
     * when the account's userLevelUp flag is set. Both branches make the same call and differ only
     * in their log line; with neither flag set, no request is made and the button keeps its layout
     * state.
     */
    private fun checkExternalOfferwall() {
        if (PrefRepository.Offerwall.useExternal) {
            LogTracer.i { "$NAME -> checkExternalOfferwall PrefRepository.Offerwall.useExternal -> ${PrefRepository.Offerwall.useExternal}" }
            this.requestExternal()
        } else if (PrefRepository.Account.userLevelUp) {
            LogTracer.i { "$NAME -> checkExternalOfferwall -> PrefRepository.Account.userLevelUp -> ${PrefRepository.Account.userLevelUp}" }
            this.requestExternal()
        }
    }

    /**
     * On success the server value overwrites the stored useExternal flag, so a later check only
     * runs again if userLevelUp is set. dataString replaces outList only when it is non-null, so a
     * null keeps the previous value. Failures are ignored and leave the button unchanged.
     */
    private fun requestExternal() {
        // external offerwall
        ApiAdvertising.getExternal(object : IEnvelopeCallback<ResExternal> {
            override fun onSuccess(success: ResExternal) {
                if (this@OfferwallMainFragment.isAvailable()) {
                    val useExternal = success.useExternal
                    PrefRepository.Offerwall.useExternal = useExternal
                    LogTracer.i { "$NAME -> checkExternalOfferwall -> requestExternal() -> useExternal : $useExternal" }
                    success.dataString?.let {
                        PrefRepository.Offerwall.outList = it
                    }
                    // The button's visibility follows the fresh useExternal value, but
                    // ExternalOfferwallClickListener is attached in both cases.
                    this@OfferwallMainFragment.requireView()
                        .findViewById<Button>(R.id.avt_cp_omf_button_open_external_offerwall)
                        .toVisible(useExternal)
                    this@OfferwallMainFragment.requireView()
                        .findViewById<Button>(R.id.avt_cp_omf_button_open_external_offerwall)
                        .setOnClickListener(ExternalOfferwallClickListener)
                }
            }

            override fun onFailure(failure: EnvelopeFailure) {}
        })
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result is dropped for every request code before the code is checked.
        if (resultCode == Activity.RESULT_CANCELED) {
            return
        }
        // Only request code 11001 with a non-null intent is handled; the result is read from the
        // extras under the key "parcel:offerwall-action-result", and a missing bundle or parcel is
        // ignored.
        if (requestCode == 11001 && data != null) {
            data.extras?.let { bundle ->
                bundle.getParcelable<OfferwallActionParcel>("parcel:offerwall-action-result")
                    ?.let { actionParcel ->
                        if (actionParcel.journeyType == OfferwallJourneyType.NONE) {
                            // Journey type NONE reloads the whole list without the landing step
                            // (isLanding false), then refreshes the reward total. Any other type
                            // skips the network and passes the reported position and new journey
                            // type to the adapter, which updates its held data and rebuilds the
                            // rows.
                            this.requestOfferwalls(isLanding = false) {
                                // available reward
                                if (this.isAvailable()) {
                                    this.requestOfferwallsAvailableReward()
                                }
                            }
                        } else {
                            this.offerwallAdapter.changeSection(
                                actionParcel.currentPosition,
                                actionParcel.journeyType
                            )
                        }
                    }
            }
        }
    }

    //region :: Receiver
    override fun receiveBalanceUpdate() {
        // Only the header balance is redrawn; the list and the reward ticker are not reloaded
        // here.
        this.requireView().findViewById<HeaderBaseView>(R.id.avt_cp_omf_header)?.refreshBalance()
    }

    override fun receiveOnMark() {
        // Reloads with the defaults: isRetry false, isLanding true and no callback. A pending
        // landing ID can therefore still scroll to or open its entry, and the reward total is not
        // refreshed. Only exceptions thrown while starting the request are caught here, not those
        // raised later in the callbacks.
        try {
            this.requestOfferwalls()
        } catch (e: Exception) {
            LogTracer.e { "$NAME -> receiveOnMark -> Exception { ${e.message}" }
        }
    }

    //endregion

    //region :: Offerwall Available Rewards
    private fun requestOfferwallsAvailableReward() {
        // On success the total is formatted with toLocale into the ticker; an exception from the
        // view lookup or the formatting is logged and not rethrown. On failure the failure's toast
        // is shown and the ticker shows "-".
        ApiAdvertising.getOfferwallsAvailableReward(object : IEnvelopeCallback<ResOfferwallAvailableReward> {
            override fun onSuccess(success: ResOfferwallAvailableReward) {
                if (this@OfferwallMainFragment.isAvailable()) {
                    try {
                        this@OfferwallMainFragment.requireView()
                            .findViewById<TickerView>(R.id.avt_cp_omf_tv_total_reward)
                            .text = success.totalAvailableReward.toLocale
                        LogTracer.i { "$NAME -> requestOfferwallsAvailableReward -> { value:${success.totalAvailableReward} }" }
                    } catch (e: Exception) {
                        LogTracer.e { "$NAME -> requestOfferwallsAvailableReward -> Exception { ${e.message} }" }
                    }
                }
            }

            override fun onFailure(failure: EnvelopeFailure) {
                if (this@OfferwallMainFragment.isAvailable()) {
                    failure.showToast(this@OfferwallMainFragment.parentActivity)
                    this@OfferwallMainFragment.requireView()
                        .findViewById<TickerView>(R.id.avt_cp_omf_tv_total_reward).text = "-"
                }
            }
        })
    }

    //endregion

    //region :: Offerwall List
    private fun requestOfferwalls(isRetry: Boolean = false, isLanding: Boolean = true, callback: () -> Unit = {}) {
        // The loading dialog opens before the request and is dismissed at the end of both the
        // success branch and the failure branch, each inside its isAvailable check.
        this.loadingDialog.show()
        ApiAdvertising.getOfferwalls(object : IEnvelopeCallback<ResOfferwallList> {
            override fun onSuccess(success: ResOfferwallList) {
                if (this@OfferwallMainFragment.isAvailable()) {
                    // The callback runs before setData, so a chained reward request starts before
                    // the adapter holds the new list.
                    callback()
                    this@OfferwallMainFragment.offerwallAdapter.setData(success)
                    // The landing step runs only when isLanding is true and an advertise ID is
                    // pending. It is queued with requestListPost, so the position lookup runs
                    // after setData has replaced the adapter's list.
                    if (this@OfferwallMainFragment.isAvailable() && isLanding) {
                        advertiseID?.let { landingAdvertiseID ->
                            this@OfferwallMainFragment.requireView()
                                .findViewById<ComplexListView>(R.id.avt_cp_omf_wrap_list)
                                .requestListPost {
                                    try {
                                        val scrollPosition = this@OfferwallMainFragment.offerwallAdapter
                                            .getPositionForAdvertiseID(landingAdvertiseID)
                                        if (this@OfferwallMainFragment.requireView()
                                                .findViewById<ComplexListView>(R.id.avt_cp_omf_wrap_list).listLayoutManager != null
                                        ) {
                                            val linearLayoutManager =
                                                this@OfferwallMainFragment.requireView()
                                                    .findViewById<ComplexListView>(R.id.avt_cp_omf_wrap_list)
                                                    .listLayoutManager as LinearLayoutManager
                                            // childCount is the number of attached row views, not
                                            // the item count. Example: 6 rows attached and the
                                            // target at position 9 gives 9 >= 6, so the list
                                            // smooth-scrolls and the idle scroll listener finishes
                                            // the job. A target at 3 opens directly unless this is
                                            // a retry. A missing target (-1) also takes the else
                                            // branch, where landingDetailForScrollPosition skips
                                            // it.
                                            if (scrollPosition >= linearLayoutManager.childCount) {
                                                this@OfferwallMainFragment.requireView()
                                                    .findViewById<ComplexListView>(R.id.avt_cp_omf_wrap_list)
                                                    .listSmoothScrollToPosition = scrollPosition
                                            } else if (!isRetry) {
                                                this@OfferwallMainFragment.landingDetailForScrollPosition()
                                            }
                                        } else {
                                            LogTracer.e { "$NAME -> requestOfferwalls -> Landing -> linearLayoutManager is null" }
                                        }
                                    } catch (e: Exception) {
                                        LogTracer.e { "$NAME -> requestOfferwalls -> Landing -> Exception { ${e.message} }" }
                                    }
                                }
                        }
                    }
                    this@OfferwallMainFragment.loadingDialog.dismiss()
                }
            }

            override fun onFailure(failure: EnvelopeFailure) {
                if (this@OfferwallMainFragment.isAvailable()) {
                    // The ERROR state is the list view's failure display; the actionRetry handler
                    // registered in onViewCreated requests the list again from there.
                    this@OfferwallMainFragment.requireView()
                        .findViewById<ComplexListView>(R.id.avt_cp_omf_wrap_list)
                        .status = ComplexListView.ComplexStatus.ERROR
                    this@OfferwallMainFragment.loadingDialog.dismiss()
                }
            }
        })
    }

    /**
     * Both copies are cleared, because onCreate reads the activity's copy: clearing only the field
     * would let a new instance of this fragment land again.
     */
    private fun clearLandingValue() {
        this.advertiseID = null
        this.parentActivity.landingAdvertiseID = null
    }

    /**
     * With an ID pending, queues a check through requestListPostDelayed with zero delay. The check
     * looks up the target and accepts it if its index is at most childCount plus the first
     * completely visible position. Example: first visible 4 and 7 attached rows give a limit of
     * 11, so index 10 opens now and index 12 waits for the next idle scroll. The landing value is
     * cleared before the row view is looked up, so a target with no laid-out view is cleared
     * without opening.
     */
    private fun landingDetailForScrollPosition() {
        advertiseID?.let { landingAdvertiseID ->
            this@OfferwallMainFragment.requireView().findViewById<ComplexListView>(R.id.avt_cp_omf_wrap_list)
                .requestListPostDelayed({
                    if (this@OfferwallMainFragment.isAvailable()) {
                        try {
                            val scrollPosition =
                                this@OfferwallMainFragment.offerwallAdapter.getPositionForAdvertiseID(
                                    landingAdvertiseID
                                )
                            if (scrollPosition > -1) {
                                if (this@OfferwallMainFragment.requireView()
                                        .findViewById<ComplexListView>(R.id.avt_cp_omf_wrap_list).listLayoutManager != null
                                ) {
                                    val linearLayoutManager =
                                        this@OfferwallMainFragment.requireView()
                                            .findViewById<ComplexListView>(R.id.avt_cp_omf_wrap_list).listLayoutManager as LinearLayoutManager
                                    val lastPosition = linearLayoutManager.childCount
                                    // findFirstCompletelyVisibleItemPosition returns
                                    // RecyclerView.NO_POSITION (-1) when no row is fully visible,
                                    // which lowers the limit by one.
                                    if (scrollPosition <= lastPosition + linearLayoutManager.findFirstCompletelyVisibleItemPosition()) {
                                        val advertiseEntity =
                                            this@OfferwallMainFragment.offerwallAdapter.getPositionForAdvertiseEntity(
                                                scrollPosition
                                            )
                                        if (landingAdvertiseID == advertiseEntity.advertiseID) {
                                            this@OfferwallMainFragment.clearLandingValue()
                                            linearLayoutManager.findViewByPosition(scrollPosition)
                                                ?.let { view ->
                                                    this@OfferwallMainFragment.offerwallAdapter.showOfferwallDetail(
                                                        advertiseEntity, view,
                                                        scrollPosition
                                                    )
                                                }
                                        }
                                    }
                                } else {
                                    LogTracer.e { "$NAME -> landingDetailForScrollPosition -> Landing -> linearLayoutManager is null" }
                                }
                            }
                        } catch (e: Exception) {
                            LogTracer.e { "$NAME -> landingDetailForScrollPosition -> Landing -> Exception { ${e.message} }" }
                        }
                    }
                }, 0L)
        }
    }

    //endregion

    //region :: Inner Class
    inner class WrapContentLinearLayoutManager(context: Context) :
        LinearLayoutManager(context) {
        /**
         * A layout pass that throws IndexOutOfBoundsException is logged and abandoned instead of
         * crashing; other exceptions still propagate.
         */
        override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
            try {
                super.onLayoutChildren(recycler, state)
            } catch (e: IndexOutOfBoundsException) {
                LogTracer.e { "$NAME -> RecyclerView ->WrapContentLinearLayoutManager -> notifyItemRangeChanged IndexOutOfBoundsException!!" }
            }
        }
    }

    /**
     * Renders a flat list built by ResOfferwallList.makeOfferwallList, in which a row with a
     * non-empty sectionName is a header and any other row is an entry. The source response is kept
     * in offerwallData, so section changes and collapse toggles rebuild the flat list locally
     * without a new request.
     */
    inner class OfferwallAdapter :
        RecyclerView.Adapter<OfferwallAdapter.OfferwallViewHolder>() {

        /**
         * View type IDs returned by getItemViewType and checked by onCreateViewHolder and
         * onBindViewHolder.
         */
        private var SECTION = 0
        private val CONTENT = 1
        private lateinit var offerwallData: ResOfferwallList
        var offerwalls = arrayListOf<OfferwallItemEntity>()

        init {
            // A default-constructed response lets changeSection and refresh work on an object
            // before the first setData.
            this.offerwallData = ResOfferwallList()
        }

        /**
         * Replaces both the source data and the flat list, then redraws every row.
         */
        fun setData(data: ResOfferwallList) {
            this.offerwallData = data
            this.offerwalls = this.offerwallData.makeOfferwallList()
            this.notifyDataSetChanged()
        }

        /**
         * Rebuilds the flat list from the held data and marks a range changed that starts at
         * currentPosition, with a count equal to the old size. Example: 10 rows before refresh(0)
         * marks rows 0 to 9.
         */
        private fun refresh(currentPosition: Int) {
            val beforeSize = this.offerwalls.size
            this.offerwalls = this.offerwallData.makeOfferwallList()
            this.notifyItemRangeChanged(currentPosition, beforeSize)
        }

        /**
         * changePosition indexes the current flat list, so an out-of-range position throws
         * IndexOutOfBoundsException from the ArrayList; the rebuild then notifies from row 0.
         */
        fun changeSection(changePosition: Int, journeyType: OfferwallJourneyType) {
            this.offerwallData.changeSection(this.offerwalls[changePosition], journeyType)
            this.refresh(0)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OfferwallViewHolder {
            val resourceID = if (viewType == SECTION) {
                R.layout.list_row_offerwall_section
            } else {
                R.layout.list_row_offerwall
            }
            // attachToRoot is false because RecyclerView attaches holder views itself.
            val view = LayoutInflater.from(parent.context).inflate(resourceID, parent, false)
            return OfferwallViewHolder(view)
        }

        override fun getItemViewType(position: Int): Int {
            return if (this.offerwalls[position].sectionName.isEmpty()) CONTENT else SECTION
        }

        override fun getItemCount(): Int = this.offerwalls.size

        override fun onBindViewHolder(viewHolder: OfferwallViewHolder, position: Int) {
            // Binding is skipped once the fragment is no longer available, so the recycled row
            // keeps whatever it last showed.
            if (this@OfferwallMainFragment.isAvailable()) {
                if (this.getItemViewType(position) == SECTION) {
                    viewHolder.bindSection()
                } else {
                    viewHolder.bindContent()
                }
            }
        }

        /**
         * Implements LayoutContainer with the row view as its container; every bind reads its
         * entity from the adapter's list at the current adapterPosition.
         */
        inner class OfferwallViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {
            override val containerView: View? = itemView
            /**
             * Evaluated once, when the holder is constructed, and not again on later binds.
             */
            private val isLastItem = this@OfferwallAdapter.offerwalls.size - 1 == adapterPosition

            /**
             * The arrow is turned 180 degrees when the section's code value is in the stored
             * hiddenSections array and reset to 0 otherwise. The reset matters because header
             * holders are recycled; the header click goes to SectionClickListener with this holder
             * and the entity.
             */
            fun bindSection() {
                val hiddenSections = PrefRepository.Offerwall.hiddenSections
                val sectionEntity = this@OfferwallAdapter.offerwalls[adapterPosition]
                itemView.apply {
                    this.findViewById<TextView>(R.id.avt_cp_lros_tv_title).text =
                        sectionEntity.sectionName
                    this.findViewById<ImageView>(R.id.avt_cp_lros_iv_arrow).rotation =
                        if (hiddenSections.contains(sectionEntity.sectionCode.value)) {
                            180f
                        } else {
                            0f
                        }
                    this.findViewById<LinearLayout>(R.id.ly_section)
                        .setOnClickListener(SectionClickListener(this@OfferwallViewHolder, sectionEntity))
                }
            }

            /**
             * Glide loads the icon with RoundedCorners(24), which is in pixels, and falls back to
             * the coin drawable when the load fails.
             */
            fun bindContent() {
                val offerwallEntity = this@OfferwallAdapter.offerwalls[adapterPosition]
                this@OfferwallMainFragment.glider.load(offerwallEntity.iconUrl)
                    .apply(RequestOptions().transform(RoundedCorners(24)))
                    .error(R.drawable.avtcb_vd_coin_16x16)
                    .into(itemView.findViewById<ImageView>(R.id.avt_cp_lro_iv_image))

                itemView.apply {
                    this.findViewById<AppCompatTextView>(R.id.avt_cp_lro_tv_reward).text =
                        offerwallEntity.reward.toLocale
                    this.findViewById<TextView>(R.id.avt_cp_lro_tv_action_type).text =
                        offerwallEntity.actionName
                    this.findViewById<TextView>(R.id.avt_cp_lro_tv_title).text =
                        offerwallEntity.title
                    this.findViewById<TextView>(R.id.avt_cp_lro_tv_description).text =
                        offerwallEntity.userGuide

                    this.findViewById<RelativeLayout>(R.id.avt_cp_lro_ly_container)
                        .setOnClickListener {
                            // Entries whose journey is COMPLETED_REWARDED or COMPLETED_FAILED only
                            // show a toast; every other state opens the detail, using the holder's
                            // position at click time rather than at bind time.
                            if (!(offerwallEntity.journeyState == OfferwallJourneyType.COMPLETED_REWARDED
                                        || offerwallEntity.journeyState == OfferwallJourneyType.COMPLETED_FAILED)
                            ) {
                                this@OfferwallAdapter.showOfferwallDetail(
                                    offerwallEntity,
                                    this,
                                    this@OfferwallViewHolder.adapterPosition
                                )
                            } else {
                                this@OfferwallMainFragment.parentActivity.showToast(this@OfferwallMainFragment.getString(R.string.zenrovel_string_offerwall_rewarded_completed))
                            }
                        }

                    // Rows in the completed section are dimmed to alpha 0.2, with a fully
                    // desaturated icon, the grey reward color and the grey coin. The else branch
                    // sets each of these back explicitly, because a recycled holder would
                    // otherwise keep the dimmed style.
                    if (offerwallEntity.sectionCode == OfferwallSectionType.SECTION_COMPLETED) {
                        this.findViewById<RelativeLayout>(R.id.avt_cp_lro_ly_container).alpha = 0.2f
                        this.findViewById<ImageView>(R.id.avt_cp_lro_iv_image).colorFilter =
                            ColorMatrixColorFilter(ColorMatrix().apply {
                                setSaturation(0F)
                            })
                        this.findViewById<AppCompatTextView>(R.id.avt_cp_lro_tv_reward)
                            .setTextColor(
                                ActivityCompat.getColor(
                                    this@OfferwallMainFragment.parentActivity,
                                    R.color.avtcb_clr_very_light_pink
                                )
                            )
                        this.findViewById<TextView>(R.id.avt_cp_lro_tv_action_type)
                            .setBackgroundResource(R.drawable.avtcb_shp_rt_ccc_r50)
                        this.findViewById<AppCompatTextView>(R.id.avt_cp_lro_tv_reward)
                            .compoundDrawablesWithIntrinsicBounds(
                                0,
                                0,
                                R.drawable.avtcb_vd_coin_off_16x16,
                                0
                            )
                    } else {
                        this.findViewById<RelativeLayout>(R.id.avt_cp_lro_ly_container).alpha = 1f
                        this.findViewById<ImageView>(R.id.avt_cp_lro_iv_image).colorFilter = null
                        this.findViewById<AppCompatTextView>(R.id.avt_cp_lro_tv_reward)
                            .setTextColor(
                                ActivityCompat.getColor(
                                    this@OfferwallMainFragment.parentActivity,
                                    R.color.avtcb_clr_azure_two
                                )
                            )
                        this.findViewById<TextView>(R.id.avt_cp_lro_tv_action_type)
                            .setBackgroundResource(R.drawable.avtcb_shp_rt_f57c00_r50)
                        this.findViewById<AppCompatTextView>(R.id.avt_cp_lro_tv_reward)
                            .compoundDrawablesWithIntrinsicBounds(
                                0,
                                0,
                                R.drawable.avtcb_vd_coin_blue_16x16,
                                0
                            )
                    }

                    // Extra bottom margin of 56.toPX is set on the row's RecyclerView.LayoutParams
                    // only when isLastItem holds and the stored useExternal flag is on.
                    if (isLastItem && PrefRepository.Offerwall.useExternal) {
                        val layoutParams = itemView.layoutParams as RecyclerView.LayoutParams
                        layoutParams.bottomMargin = 56.toPX.toInt()
                    }
                }
            }
        }

        /**
         * Linear scan that returns the first index whose advertiseID matches, so with duplicate
         * IDs the earliest row wins; returns -1 when nothing matches.
         */
        fun getPositionForAdvertiseID(advertiseID: String): Int {
            for ((scrollPosition, entity) in this.offerwalls.withIndex()) {
                if (entity.advertiseID == advertiseID) {
                    return scrollPosition
                }
            }
            return -1
        }

        /**
         * No bounds check, so callers must pass an index from getPositionForAdvertiseID that is
         * not -1.
         */
        fun getPositionForAdvertiseEntity(scrollPosition: Int): OfferwallItemEntity =
            this.offerwalls[scrollPosition]

        /**
         * Toggles the section code in the stored hidden set: a present code is removed, so the
         * section's entries show, and an absent one is appended, so they hide. Example: hidden [2]
         * toggled with 2 gives [], and toggled with 3 gives [2, 3]. The flat list is then rebuilt
         * and notified from position onward.
         */
        fun syncSectionData(sectionCode: OfferwallSectionType, position: Int) {
            val hiddenSections: Array<Int> = PrefRepository.Offerwall.hiddenSections
            if (hiddenSections.contains(sectionCode.value)) { // detail items to show
                PrefRepository.Offerwall.hiddenSections = hiddenSections
                    .filter { it != sectionCode.value }
                    .toTypedArray()
            } else { // detail items to hide
                PrefRepository.Offerwall.hiddenSections =
                    hiddenSections.plus(sectionCode.value)
            }
            this.refresh(position)
        }

        fun showOfferwallDetail(
            entity: OfferwallItemEntity,
            itemView: View,
            adapterPosition: Int
        ) {
            // On Lollipop and later, the icon, title and reward views are paired with their
            // transition-name strings for a shared-element animation, so itemView must hold those
            // content-row views. Earlier versions get null and start without an animation.
            val options = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                    ActivityOptions.makeSceneTransitionAnimation(
                        this@OfferwallMainFragment.parentActivity,
                        Pair.create(
                            itemView.findViewById<ImageView>(R.id.avt_cp_lro_iv_image),
                            this@OfferwallMainFragment.parentActivity.getString(R.string.zenrovel_transition_name_offerwall_image)
                        ),
                        Pair.create(
                            itemView.findViewById<TextView>(R.id.avt_cp_lro_tv_title),
                            this@OfferwallMainFragment.parentActivity.getString(R.string.zenrovel_transition_name_offerwall_name)
                        ),
                        Pair.create(
                            itemView.findViewById<AppCompatTextView>(R.id.avt_cp_lro_tv_reward),
                            this@OfferwallMainFragment.parentActivity.getString(R.string.zenrovel_transition_name_offerwall_reward)
                        )
                    )
                }
                else -> null
            }

            // The parcel carries the advertise ID, the list position, the title and the reward to
            // the detail activity.
            OfferwallViewActivity.start(
                this@OfferwallMainFragment.parentActivity,
                OfferwallParcel(
                    entity.advertiseID,
                    adapterPosition,
                    entity.title,
                    entity.reward
                ), options?.toBundle()
            )
        }
    }
    //endregion
}
