/*
 * Shows one stored contraceptive record, chosen by the "contraceptive_id" intent extra. It
 * displays the record's date range, pill count, break or placebo length and taken count, with a
 * paged calendar grid of pill cells below. onCreate loads the record into mContraceptiveData, and
 * every view-building method reads from it. Tapping a cell toggles that day's state, hands the
 * full state array to ServerBackupManager.updateContraceptive and shows a progress bar. A message
 * with what 401, delivered through the handler registered with MessageHandlerManager, hides the
 * bar and recounts taken pills. Toggling and deleting are both refused with a toast while
 * ServerBackupManager.mIsUpdatingContraceptive is set.
 */
package net.melvono.wzdworks.magicday.view.setting;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyrelix.android.widget.ScalableLayout;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Calendar;

import me.zhanghai.android.materialprogressbar.IndeterminateHorizontalProgressDrawable;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.data.ContraceptiveData;
import net.melvono.wzdworks.magicday.database.ContraceptiveDatabaseHelper;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.manager.GoogleAnalyticsManager;
import net.melvono.wzdworks.magicday.manager.MessageHandlerManager;
import net.melvono.wzdworks.magicday.manager.ServerBackupManager;
import net.melvono.wzdworks.magicday.utility.MaDeviceUtil;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.utility.MaTimeUtil;
import net.melvono.wzdworks.magicday.view.base.BaseActivity;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNo;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNoCallback;
import net.melvono.wzdworks.magicday.view.base.MaToast;

// Drug check states: 0 not taken, 1 taken, 2 placebo not taken, 3 placebo taken, 4 break period
public class ContraceptiveInfoActivity extends BaseActivity {
	/**
	 * Log tag passed to every MaLog.d call in this class, including those inside the pager
	 * adapter.
	 */
	private final String TAG = "ContraceptiveInfoActivity";
	
	/**
	 * Record loaded once in onCreate after the id checks pass. It stays null on the early-finish
	 * paths, so nothing that reads it may run before that load.
	 */
	private ContraceptiveData mContraceptiveData = null;
	
	/**
	 * Visible only between a pill toggle and the 401 message that handleMessage reacts to; hidden
	 * at the end of onCreate.
	 */
	private ProgressBar mContraceptiveProgress = null;
	/**
	 * -1 is the "no id" sentinel; onCreate finishes the activity when the extra is absent and this
	 * value remains.
	 */
	private long mId = -1;
	
	/**
	 * Static, holding only a WeakReference, so queued messages do not keep a destroyed activity
	 * reachable. Messages that arrive after the activity has been collected are dropped silently.
	 */
	private static class MessageHandler extends Handler {
		private final WeakReference<ContraceptiveInfoActivity> mActivity;

		public MessageHandler(ContraceptiveInfoActivity activity) {
			mActivity = new WeakReference<ContraceptiveInfoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ContraceptiveInfoActivity activity = mActivity.get();
			if (activity != null) {
				activity.handleMessage(msg);
			}
		}
	}
	
	/**
	 * Only what == 401 is acted on; any other message code reaching this activity is ignored.
	 */
	private void handleMessage(Message msg) {
		// Contraceptive update has been processed
		if (msg.what == 401) {
			mContraceptiveProgress.setVisibility(View.GONE);
			updateEatenTextView();
		}
	}
	
	/**
	 * Created with the instance and registered at the end of onCreate. On the early-finish paths
	 * it is never added, yet onDestroy still asks the manager to remove it.
	 */
	private Handler mMessageHandler = new MessageHandler(this);

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the manager from routing further update results to a finished
		// screen.
		MessageHandlerManager.removeHandler(mMessageHandler);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contraceptive_info);
		
		Intent intent = getIntent();
		// Leaving before setContentView's views are wired means none of the listeners or the
		// handler registration below happen.
		if (intent == null) {
			finish();
			return;
		}
		// A missing extra returns the -1 default, which the next check treats as invalid.
		mId = intent.getLongExtra("contraceptive_id", -1);
		if (mId == -1) {
			finish();
			return;
		}
		
		ImageButton backBtn = (ImageButton) findViewById(R.id.backButton);
		backBtn.setOnClickListener(mClickListener);
		
		ImageButton deleteBtn = (ImageButton) findViewById(R.id.deleteButton);
		deleteBtn.setOnClickListener(mClickListener);
		
		// Every field shown below comes from this record; mId identifies which row is loaded.
		mContraceptiveData = ContraceptiveDatabaseHelper.getContraceptiveData(mContext, mId);
		
		TextView termTextView = (TextView) findViewById(R.id.termTextView);
		// Length of the full cycle in days: pills plus break days when the break period is on,
		// else pills plus placebos. For example, 21 pills and a 7-day break give 28, so the range
		// shown runs from the start date to 27 days later.
		int drugTermText = 0;
		if (mContraceptiveData.mOutPeriodOn == 1) {
			drugTermText = mContraceptiveData.mDrugCount + mContraceptiveData.mOutPeriodTerm;
		} else {
			drugTermText = mContraceptiveData.mDrugCount + mContraceptiveData.mPlaceboCount;
		}
		updateDrugTermText(termTextView, mContraceptiveData.mStartDate, drugTermText);
		
		mContraceptiveProgress = (ProgressBar) findViewById(R.id.contraceptiveProgressBar);
		// The indeterminate bar is drawn without a track or intrinsic padding and tinted with
		// SRC_IN, so only the moving bar takes the colour.
		IndeterminateHorizontalProgressDrawable progressDrawable = new IndeterminateHorizontalProgressDrawable(mContext);
		progressDrawable.setShowTrack(false);
		progressDrawable.setUseIntrinsicPadding(false);
		progressDrawable.setColorFilter(getResources().getColor(R.color.color_ff6753), PorterDuff.Mode.SRC_IN);
		mContraceptiveProgress.setIndeterminateDrawable(progressDrawable);
		// Hidden until the first pill toggle makes it visible.
		mContraceptiveProgress.setVisibility(View.GONE);
		
		ViewPager vp = (ViewPager) findViewById(R.id.contraceptivesViewPager);
		ContraceptivesViewPagerAdapter adapter = new ContraceptivesViewPagerAdapter();
		vp.setAdapter(adapter);
		
		TextView drugCountTextView = (TextView) findViewById(R.id.drugCountTextView);
		TextView extraTitleTextView = (TextView) findViewById(R.id.extraTitleTextView);
		TextView extraTextView = (TextView) findViewById(R.id.extraTextView);
		// With a break period the extra row shows its length, using the singular day unit when it
		// is exactly 1 and the plural unit otherwise. Without one, it shows the placebo count with
		// the pill unit.
		if (mContraceptiveData.mOutPeriodOn == 1) {
			String text = mContraceptiveData.mOutPeriodTerm == 1 ? MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.input_day_unit) : MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.input_days_unit);
			extraTitleTextView.setText(MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.setting_break_period));
			extraTextView.setText(mContraceptiveData.mOutPeriodTerm + text);
		} else {
			extraTitleTextView.setText(MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.setting_number_placebo));
			extraTextView.setText(mContraceptiveData.mPlaceboCount + MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.setting_pill_count));
		}
		
		// Initial taken count; handleMessage calls the same method again after each update result.
		updateEatenTextView();
		
		// Break days are not pills, so they are left out of this count, while placebos are
		// included. For example, 21 pills with 7 placebos shows 28, but 21 pills with a 7-day
		// break shows 21.
		int drugCount = mContraceptiveData.mDrugCount;
		if (mContraceptiveData.mOutPeriodOn == 0) {
			drugCount += mContraceptiveData.mPlaceboCount;
		}
		drugCountTextView.setText(drugCount + MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.setting_pill_count));
		
		// Registered last, after the record and views exist, because handleMessage touches
		// mContraceptiveProgress and the taken-count view.
		MessageHandlerManager.addHandler(mMessageHandler);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Uses the same slide-out transition as the on-screen back button.
		overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
	}

	/**
	 * Counts the states that mean taken, 1 for an active pill and 3 for a placebo; states 0, 2 and
	 * 4 are not counted. For example, the array [1, 1, 0, 3, 2, 4] gives 3. It re-parses
	 * mDrugCheck on every call, so it reflects whatever the record holds at that moment.
	 */
	private void updateEatenTextView() {
		TextView eatenCountTextView = (TextView) findViewById(R.id.eatenCountTextView);
		int[] arrDrugCheck = MaResourceUtil.convertFromStringToArray(mContraceptiveData.mDrugCheck);
		int eatCount = 0;
		for (int i = 0; i < arrDrugCheck.length; i++) {
			if (arrDrugCheck[i] == 1) {
				eatCount++;
			} else if (arrDrugCheck[i] == 3) {
				eatCount++;
			}
		}
		eatenCountTextView.setText(eatCount + MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.setting_pill_count));
	}
	
	/**
	 * One listener shared by the back and delete buttons; it dispatches on the clicked view's id.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.backButton:
				finish();
				overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
				break;
			case R.id.deleteButton:
				// Delete is blocked while a contraceptive sync is running, so that a deletion does
				// not overlap an update in flight.
				if (ServerBackupManager.mIsUpdatingContraceptive) {
					MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.setting_sync_ing));
				} else {
					showDeletePopup();
				}
				break;
			}
		}
	};

	/**
	 * Each page is a 5-row by 7-column grid of 35 day cells, with 6 arrow slots per row (30 in
	 * total) and 4 separators between the 5 rows. The arrays are overwritten by each
	 * instantiateItem call, so they always refer to the page being built at that moment, and
	 * updateDrugButton relies on that.
	 */
	private class ContraceptivesViewPagerAdapter extends PagerAdapter {
		private ScalableLayout[] mDrugViewArray = new ScalableLayout[35];
		private TextView[] mDrugTextViewArray = new TextView[35];
		private View[] mArrowViewArray = new View[30];
		private ScalableLayout[] mSeparatorViewArray = new ScalableLayout[4];
		
		public ContraceptivesViewPagerAdapter() {
		}

		/**
		 * Plain pass-through to the base implementation.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		/**
		 * PagerAdapter's ViewGroup overload of destroyItem calls this View overload by default, so
		 * this is where a page's view is actually detached from the pager.
		 */
		@Override
		public void destroyItem(View pager, int position, Object view) {
			((ViewPager) pager).removeView((View) view);
		}

		/**
		 * Number of pages is the leading blank cells plus all cycle days, rounded up to whole
		 * 35-cell pages. For example, 3 blanks plus 28 days gives 31, so 31/35 = 0 with remainder
		 * 31, and 0 + 1 = 1 page. 6 blanks plus 35 days gives 41, so 1 with remainder 6, which
		 * means 2 pages. An exact 35 gives remainder 0, and the decrement keeps it at 1 page; a
		 * total of 0 days yields 0 pages.
		 */
		@Override
		public int getCount() {
			Calendar calendar = MaTimeUtil.getCalendarStartDate(mContraceptiveData.mStartDate);
			// startDayOfWeek is taken as the 1-based grid column of the start date, so subtracting
			// 1 gives the number of empty cells before day one. instantiateItem uses the
			// unadjusted value in the same way.
			int dayOfWeek = MaTimeUtil.startDayOfWeek(mContext, calendar) - 1;
			int outPeriodCount = 0;
			if (mContraceptiveData.mOutPeriodOn == 1) {
				outPeriodCount = mContraceptiveData.mOutPeriodTerm;
			} else {
				outPeriodCount = mContraceptiveData.mPlaceboCount;
			}
			int dayCount = dayOfWeek + mContraceptiveData.mDrugCount + outPeriodCount;
			int viewCount = dayCount / 35;
			int remain = dayCount % 35;
			if (remain == 0) {
				viewCount = viewCount - 1;
			}
			MaLog.d(TAG, "viewCount = ", Integer.toString(viewCount), " remain = ", Integer.toString(remain));
			return viewCount + 1;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.fragment_today_contraceptives, (ViewGroup) container, false);
			((ViewPager) container).addView(view);
			
			TextView firstWeekDayTextView = (TextView) view.findViewById(R.id.firstWeekDayTextView);
			TextView secondWeekDayTextView = (TextView) view.findViewById(R.id.secondWeekDayTextView);
			TextView thirdWeekDayTextView = (TextView) view.findViewById(R.id.thirdWeekDayTextView);
			TextView fourthWeekDayTextView = (TextView) view.findViewById(R.id.fourthWeekDayTextView);
			TextView fifthWeekDayTextView = (TextView) view.findViewById(R.id.fifthWeekDayTextView);
			TextView sixthWeekDayTextView = (TextView) view.findViewById(R.id.sixthWeekDayTextView);
			TextView seventhWeekDayTextView = (TextView) view.findViewById(R.id.seventhWeekDayTextView);
			String mondayString = MaResourceUtil.getStringResource(mContext, R.string.setting_first_day_monday);
			String sundayString = MaResourceUtil.getStringResource(mContext, R.string.setting_first_day_sunday);
			String strWeekChange = MaPreference.getPreferences(mContext, "user_week_start_day", sundayString);
			if (strWeekChange.equals(mondayString)) {
				firstWeekDayTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.calendar_mon));
				secondWeekDayTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.calendar_tue));
				thirdWeekDayTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.calendar_wed));
				fourthWeekDayTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.calendar_thu));
				fifthWeekDayTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.calendar_fri));
				sixthWeekDayTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.calendar_sat));
				seventhWeekDayTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.calendar_sun));
			} else {
				firstWeekDayTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.calendar_sun));
				secondWeekDayTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.calendar_mon));
				thirdWeekDayTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.calendar_tue));
				fourthWeekDayTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.calendar_wed));
				fifthWeekDayTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.calendar_thu));
				sixthWeekDayTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.calendar_fri));
				seventhWeekDayTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.calendar_sat));
			}
						
			mDrugTextViewArray[0] = (TextView) view.findViewById(R.id.drug1TextView);
			mDrugTextViewArray[1] = (TextView) view.findViewById(R.id.drug2TextView);
			mDrugTextViewArray[2] = (TextView) view.findViewById(R.id.drug3TextView);
			mDrugTextViewArray[3] = (TextView) view.findViewById(R.id.drug4TextView);
			mDrugTextViewArray[4] = (TextView) view.findViewById(R.id.drug5TextView);
			mDrugTextViewArray[5] = (TextView) view.findViewById(R.id.drug6TextView);
			mDrugTextViewArray[6] = (TextView) view.findViewById(R.id.drug7TextView);
			mDrugTextViewArray[7] = (TextView) view.findViewById(R.id.drug8TextView);
			mDrugTextViewArray[8] = (TextView) view.findViewById(R.id.drug9TextView);
			mDrugTextViewArray[9] = (TextView) view.findViewById(R.id.drug10TextView);
			mDrugTextViewArray[10] = (TextView) view.findViewById(R.id.drug11TextView);
			mDrugTextViewArray[11] = (TextView) view.findViewById(R.id.drug12TextView);
			mDrugTextViewArray[12] = (TextView) view.findViewById(R.id.drug13TextView);
			mDrugTextViewArray[13] = (TextView) view.findViewById(R.id.drug14TextView);
			mDrugTextViewArray[14] = (TextView) view.findViewById(R.id.drug15TextView);
			mDrugTextViewArray[15] = (TextView) view.findViewById(R.id.drug16TextView);
			mDrugTextViewArray[16] = (TextView) view.findViewById(R.id.drug17TextView);
			mDrugTextViewArray[17] = (TextView) view.findViewById(R.id.drug18TextView);
			mDrugTextViewArray[18] = (TextView) view.findViewById(R.id.drug19TextView);
			mDrugTextViewArray[19] = (TextView) view.findViewById(R.id.drug20TextView);
			mDrugTextViewArray[20] = (TextView) view.findViewById(R.id.drug21TextView);
			mDrugTextViewArray[21] = (TextView) view.findViewById(R.id.drug22TextView);
			mDrugTextViewArray[22] = (TextView) view.findViewById(R.id.drug23TextView);
			mDrugTextViewArray[23] = (TextView) view.findViewById(R.id.drug24TextView);
			mDrugTextViewArray[24] = (TextView) view.findViewById(R.id.drug25TextView);
			mDrugTextViewArray[25] = (TextView) view.findViewById(R.id.drug26TextView);
			mDrugTextViewArray[26] = (TextView) view.findViewById(R.id.drug27TextView);
			mDrugTextViewArray[27] = (TextView) view.findViewById(R.id.drug28TextView);
			mDrugTextViewArray[28] = (TextView) view.findViewById(R.id.drug29TextView);
			mDrugTextViewArray[29] = (TextView) view.findViewById(R.id.drug30TextView);
			mDrugTextViewArray[30] = (TextView) view.findViewById(R.id.drug31TextView);
			mDrugTextViewArray[31] = (TextView) view.findViewById(R.id.drug32TextView);
			mDrugTextViewArray[32] = (TextView) view.findViewById(R.id.drug33TextView);
			mDrugTextViewArray[33] = (TextView) view.findViewById(R.id.drug34TextView);
			mDrugTextViewArray[34] = (TextView) view.findViewById(R.id.drug35TextView);

			mDrugViewArray[0] = (ScalableLayout) view.findViewById(R.id.drug1Layout);
			mDrugViewArray[1] = (ScalableLayout) view.findViewById(R.id.drug2Layout);
			mDrugViewArray[2] = (ScalableLayout) view.findViewById(R.id.drug3Layout);
			mDrugViewArray[3] = (ScalableLayout) view.findViewById(R.id.drug4Layout);
			mDrugViewArray[4] = (ScalableLayout) view.findViewById(R.id.drug5Layout);
			mDrugViewArray[5] = (ScalableLayout) view.findViewById(R.id.drug6Layout);
			mDrugViewArray[6] = (ScalableLayout) view.findViewById(R.id.drug7Layout);
			mDrugViewArray[7] = (ScalableLayout) view.findViewById(R.id.drug8Layout);
			mDrugViewArray[8] = (ScalableLayout) view.findViewById(R.id.drug9Layout);
			mDrugViewArray[9] = (ScalableLayout) view.findViewById(R.id.drug10Layout);
			mDrugViewArray[10] = (ScalableLayout) view.findViewById(R.id.drug11Layout);
			mDrugViewArray[11] = (ScalableLayout) view.findViewById(R.id.drug12Layout);
			mDrugViewArray[12] = (ScalableLayout) view.findViewById(R.id.drug13Layout);
			mDrugViewArray[13] = (ScalableLayout) view.findViewById(R.id.drug14Layout);
			mDrugViewArray[14] = (ScalableLayout) view.findViewById(R.id.drug15Layout);
			mDrugViewArray[15] = (ScalableLayout) view.findViewById(R.id.drug16Layout);
			mDrugViewArray[16] = (ScalableLayout) view.findViewById(R.id.drug17Layout);
			mDrugViewArray[17] = (ScalableLayout) view.findViewById(R.id.drug18Layout);
			mDrugViewArray[18] = (ScalableLayout) view.findViewById(R.id.drug19Layout);
			mDrugViewArray[19] = (ScalableLayout) view.findViewById(R.id.drug20Layout);
			mDrugViewArray[20] = (ScalableLayout) view.findViewById(R.id.drug21Layout);
			mDrugViewArray[21] = (ScalableLayout) view.findViewById(R.id.drug22Layout);
			mDrugViewArray[22] = (ScalableLayout) view.findViewById(R.id.drug23Layout);
			mDrugViewArray[23] = (ScalableLayout) view.findViewById(R.id.drug24Layout);
			mDrugViewArray[24] = (ScalableLayout) view.findViewById(R.id.drug25Layout);
			mDrugViewArray[25] = (ScalableLayout) view.findViewById(R.id.drug26Layout);
			mDrugViewArray[26] = (ScalableLayout) view.findViewById(R.id.drug27Layout);
			mDrugViewArray[27] = (ScalableLayout) view.findViewById(R.id.drug28Layout);
			mDrugViewArray[28] = (ScalableLayout) view.findViewById(R.id.drug29Layout);
			mDrugViewArray[29] = (ScalableLayout) view.findViewById(R.id.drug30Layout);
			mDrugViewArray[30] = (ScalableLayout) view.findViewById(R.id.drug31Layout);
			mDrugViewArray[31] = (ScalableLayout) view.findViewById(R.id.drug32Layout);
			mDrugViewArray[32] = (ScalableLayout) view.findViewById(R.id.drug33Layout);
			mDrugViewArray[33] = (ScalableLayout) view.findViewById(R.id.drug34Layout);
			mDrugViewArray[34] = (ScalableLayout) view.findViewById(R.id.drug35Layout);
			
			mArrowViewArray[0] = view.findViewById(R.id.drug1ArrowView);
			mArrowViewArray[1] = view.findViewById(R.id.drug2ArrowView);
			mArrowViewArray[2] = view.findViewById(R.id.drug3ArrowView);
			mArrowViewArray[3] = view.findViewById(R.id.drug4ArrowView);
			mArrowViewArray[4] = view.findViewById(R.id.drug5ArrowView);
			mArrowViewArray[5] = view.findViewById(R.id.drug6ArrowView);
			mArrowViewArray[6] = view.findViewById(R.id.drug7ArrowView);
			mArrowViewArray[7] = view.findViewById(R.id.drug8ArrowView);
			mArrowViewArray[8] = view.findViewById(R.id.drug9ArrowView);
			mArrowViewArray[9] = view.findViewById(R.id.drug10ArrowView);
			mArrowViewArray[10] = view.findViewById(R.id.drug11ArrowView);
			mArrowViewArray[11] = view.findViewById(R.id.drug12ArrowView);
			mArrowViewArray[12] = view.findViewById(R.id.drug13ArrowView);
			mArrowViewArray[13] = view.findViewById(R.id.drug14ArrowView);
			mArrowViewArray[14] = view.findViewById(R.id.drug15ArrowView);
			mArrowViewArray[15] = view.findViewById(R.id.drug16ArrowView);
			mArrowViewArray[16] = view.findViewById(R.id.drug17ArrowView);
			mArrowViewArray[17] = view.findViewById(R.id.drug18ArrowView);
			mArrowViewArray[18] = view.findViewById(R.id.drug19ArrowView);
			mArrowViewArray[19] = view.findViewById(R.id.drug20ArrowView);
			mArrowViewArray[20] = view.findViewById(R.id.drug21ArrowView);
			mArrowViewArray[21] = view.findViewById(R.id.drug22ArrowView);
			mArrowViewArray[22] = view.findViewById(R.id.drug23ArrowView);
			mArrowViewArray[23] = view.findViewById(R.id.drug24ArrowView);
			mArrowViewArray[24] = view.findViewById(R.id.drug25ArrowView);
			mArrowViewArray[25] = view.findViewById(R.id.drug26ArrowView);
			mArrowViewArray[26] = view.findViewById(R.id.drug27ArrowView);
			mArrowViewArray[27] = view.findViewById(R.id.drug28ArrowView);
			mArrowViewArray[28] = view.findViewById(R.id.drug29ArrowView);
			mArrowViewArray[29] = view.findViewById(R.id.drug30ArrowView);
			
			mSeparatorViewArray[0] = (ScalableLayout) view.findViewById(R.id.separator1Layout);
			mSeparatorViewArray[1] = (ScalableLayout) view.findViewById(R.id.separator2Layout);
			mSeparatorViewArray[2] = (ScalableLayout) view.findViewById(R.id.separator3Layout);
			mSeparatorViewArray[3] = (ScalableLayout) view.findViewById(R.id.separator4Layout);
			
			// Unlike getCount, this keeps the 1-based column. In the cell formula, cell i then
			// maps to day index position*35 + i + 1 - column, which puts index 0 exactly in the
			// start column.
			Calendar cal1 = MaTimeUtil.getCalendarStartDate(mContraceptiveData.mStartDate);
			int dayOfWeek = MaTimeUtil.startDayOfWeek(mContext, cal1);
			MaLog.d(TAG, "dayOfWeek = ", Integer.toString(dayOfWeek));
			int outPeriodCount = 0;
			if (mContraceptiveData.mOutPeriodOn == 1) {
				outPeriodCount = mContraceptiveData.mOutPeriodTerm;
			} else {
				outPeriodCount = mContraceptiveData.mPlaceboCount;
			}
			// Walks the page's cells in order. Negative day indexes are the blank cells before the
			// start, and the loop stops at the first cell past the last cycle day.
			for (int i = 0; i < 35; i++) {
				// For example, with column 3 on page 0, cells 0 and 1 give -2 and -1 (blank), and
				// cell 2 gives day index 0.
				int drugDayText = ((position * 35) + (i + 1)) - dayOfWeek;
				if (drugDayText < 0) {
					mArrowViewArray[i].setVisibility(View.GONE);
				} else {
					// This cell is one past the last day of the cycle. The code hides the arrow
					// slots from this row position to the end, and hides the separators below rows
					// that hold no days. For cell 10 (row 1, column 3), arrows 8 to 29 and
					// separators 1 to 3 are hidden. For cell 14 (row 2, column 0), arrows 12
					// onward are hidden, and sepNum steps back to 1 because that row starts empty.
					if (drugDayText == (mContraceptiveData.mDrugCount + outPeriodCount)) {
						MaLog.d(TAG, "last index = ", Integer.toString((position * 35 + i)));
						int num = i / 7;
						int temp = i % 7;
						int beginIndex = (num * 6) + Math.max(temp - 1, 0);
						for (int j = beginIndex; j < 30; j++) {
							mArrowViewArray[j].setVisibility(View.GONE);
						}
						int sepNum = num;
						if (temp == 0) {
							sepNum = num - 1;
						}
						for (int j = sepNum; j < 4; j++) {
							mSeparatorViewArray[j].setVisibility(View.GONE);
						}
						break;
					}
					
					MaLog.d(TAG, "position = ", Integer.toString(position), " dayOfWeek = ", Integer.toString(dayOfWeek), " drugDayText = ", Integer.toString(drugDayText));
					// The label is the 1-based day number. The click handler parses this text back
					// into the array index, so the label format and the index must stay in step.
					mDrugTextViewArray[i].setText(String.format("%d", drugDayText + 1));
					
					// Precondition: the parsed state array needs at least mDrugCount +
					// outPeriodCount entries, because it is indexed by every day index that
					// reaches this point.
					int[] arrDrugCheck = MaResourceUtil.convertFromStringToArray(mContraceptiveData.mDrugCheck);
					MaLog.d(TAG, "arrDrugCheck = ", Arrays.toString(arrDrugCheck));
					updateDrugButton(i, arrDrugCheck[drugDayText]);
					
					Calendar cal = MaTimeUtil.getCalendarStartDate(mContraceptiveData.mStartDate);
					cal.add(Calendar.DATE, drugDayText);
					
					// The tag carries the cell's label view, which is how the shared click logic
					// recovers the day number and recolours the text.
					mDrugViewArray[i].setTag(mDrugTextViewArray[i]);
					mDrugViewArray[i].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Toggles are refused while a sync is running, so two updates are
							// never started at once from this screen.
							if (ServerBackupManager.mIsUpdatingContraceptive) {
								MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.setting_sync_ing));
								return;
							}
							
							ScalableLayout snb = (ScalableLayout) v;
							TextView drugTextView = (TextView) v.getTag();
							MaLog.d(TAG, "drug index = ", drugTextView.getText().toString());
							// The label "5" maps to index 4, the inverse of the +1 applied when
							// the label was set.
							int index = Integer.parseInt(drugTextView.getText().toString()) - 1;
							
							// Re-parses the record's current states at tap time instead of using
							// the array read when the page was built, so each toggle starts from
							// the latest stored value.
							int[] arrDrugCheck = MaResourceUtil.convertFromStringToArray(mContraceptiveData.mDrugCheck);
							
							// Toggles taken state within each kind: 0 and 1 for active pills, 2
							// and 3 for placebos. The new background and text colour match what
							// updateDrugButton draws for the new state. Break days (4) cannot be
							// toggled; they show a toast and return before any update is sent.
							switch(arrDrugCheck[index]) {
							case 0:
								arrDrugCheck[index] = 1;
								snb.setBackgroundResource(R.drawable.pill_type_finish);
								drugTextView.setTextColor(getResources().getColor(R.color.white));
								break;
							case 1:
								arrDrugCheck[index] = 0;
								snb.setBackgroundResource(R.drawable.pill_type_a);
								drugTextView.setTextColor(getResources().getColor(R.color.color_545454));
								break;
							case 2:
								arrDrugCheck[index] = 3;
								snb.setBackgroundResource(R.drawable.pill_type_finish);
								drugTextView.setTextColor(getResources().getColor(R.color.white));
								break;
							case 3:
								arrDrugCheck[index] = 2;
								snb.setBackgroundResource(R.drawable.pill_type_b);
								drugTextView.setTextColor(getResources().getColor(R.color.color_545454));
								break;
							case 4:
								MaToast.show(mContext, MaResourceUtil.getStringResource(mContext, R.string.today_contraceptive_out_peirod));
								return;
							}
							// Shown before the update is sent; the 401 message handled by
							// handleMessage hides it again.
							mContraceptiveProgress.setVisibility(View.VISIBLE);
							// Sends the whole modified state array together with the record and
							// its pill count, not just the changed day.
							ServerBackupManager.updateContraceptive(mContext, mContraceptiveData, arrDrugCheck, mContraceptiveData.mDrugCount);
							
							// Tracked only when the tap marks a pill as taken (state 1 or 3), not
							// when it clears one.
							if (arrDrugCheck[index] == 1 || arrDrugCheck[index] == 3) {
								GoogleAnalyticsManager.trackEvent(mContext, "AddData", "Pill_BC", "Setting", null);
							}
						}
					});
				}
			}
			
			return view;
		}
		
		/**
		 * Despite the names, position is the cell index in the arrays and index is the day's state
		 * value. Each known state sets a background and text colour; a value outside 0 to 4 leaves
		 * the cell as inflated.
		 */
		private void updateDrugButton(int position, int index) {
			switch(index) {
			case 0:
				mDrugViewArray[position].setBackgroundResource(R.drawable.pill_type_a);
				mDrugTextViewArray[position].setTextColor(getResources().getColor(R.color.color_545454));
				break;
			case 1:
			case 3:
				mDrugViewArray[position].setBackgroundResource(R.drawable.pill_type_finish);
				mDrugTextViewArray[position].setTextColor(getResources().getColor(R.color.white));
				break;
			case 2:
				mDrugViewArray[position].setBackgroundResource(R.drawable.pill_type_b);
				mDrugTextViewArray[position].setTextColor(getResources().getColor(R.color.color_545454));				
				break;
			case 4:
				mDrugViewArray[position].setBackgroundResource(R.drawable.pill_type_empty);
				mDrugTextViewArray[position].setTextColor(getResources().getColor(R.color.color_b3545454));
				break;
			}
		}
		
		/**
		 * The base call routes to the View overload above, which removes the page from the pager.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object returned by instantiateItem is the inflated view itself, so
			// identity comparison is enough.
			return view == object;
		}
	}
	
	/**
	 * Writes "start ~ end", where end is start plus dayCount - 1 days. For example, a 28-day cycle
	 * starting on the 1st of a month ends on the 28th. API 18 and newer use MaTimeUtil with the
	 * MM/dd/yyyy pattern; older versions build the text by hand.
	 */
	private void updateDrugTermText(TextView drugTermTextView, int startDay, int dayCount) {
		String startDrugTerm = null;
		String endDrugTerm = null;
		
		Calendar cal = MaTimeUtil.getCalendarStartDate(startDay);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			String format = "MM/dd/yyyy";
			startDrugTerm = MaTimeUtil.getModifiedDate(cal.getTime(), format);
			startDrugTerm = MaResourceUtil.removeLastDot(startDrugTerm);
			
			// Subtracting 1 counts the start date itself as day one of the range.
			cal.add(Calendar.DATE, dayCount - 1);
			endDrugTerm = MaTimeUtil.getModifiedDate(cal.getTime(), format);
			endDrugTerm = MaResourceUtil.removeLastDot(endDrugTerm);
		} else {
			String language = MaDeviceUtil.getLanguage();
			int startYear = cal.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, which is why both hand-built formats add 1 before
			// printing.
			int startMonth = cal.get(Calendar.MONTH);
			int startDay1 = cal.get(Calendar.DATE);
			
			cal.add(Calendar.DATE, dayCount - 1);
			int endYear = cal.get(Calendar.YEAR);
			int endMonth = cal.get(Calendar.MONTH);
			int endDay = cal.get(Calendar.DATE);
			// The "EN" language puts month.day.year first; every other language puts
			// year.month.day first. Month and day are zero-padded to two digits in both.
			if (language.equals("EN")) {
				startDrugTerm = String.format("%02d.%02d.%d", startMonth + 1, startDay1, startYear);
				endDrugTerm = String.format("%02d.%02d.%d", endMonth + 1, endDay, endYear);
			} else {
				startDrugTerm = String.format("%d.%02d.%02d", startYear, startMonth + 1, startDay1);
				endDrugTerm = String.format("%d.%02d.%02d", endYear, endMonth + 1, endDay);
			}
		}
		// All spaces are removed from both dates before they are joined, so any spacing produced
		// by the formatters does not reach the view.
		drugTermTextView.setText(String.format("%s ~ %s", startDrugTerm.replaceAll(" ", ""), endDrugTerm.replaceAll(" ", "")));		
	}
	
	/**
	 * Asks for confirmation first. Only "yes" deletes the record; "no" closes the dialog and
	 * leaves everything unchanged.
	 */
	private void showDeletePopup() {
		String title = MaResourceUtil.getStringResource(mContext, R.string.setting_delete_pill_taking_data);
		String message = MaResourceUtil.getStringResource(mContext, R.string.setting_delete_pill_taking_confirm);
		String cancelString = MaResourceUtil.getStringResource(mContext, R.string.btn_cancel);
		String confirmString = MaResourceUtil.getStringResource(mContext, R.string.btn_confirm);
		new MaDialogYesNo(mContext, title, message, confirmString, cancelString, new MaDialogYesNoCallback() {
			
			@Override
			public void onSelectYes() {
				// The delete request is sent, and the screen closes right away with the slide-out
				// transition without waiting for a reply message.
				ServerBackupManager.sendDeleteContraceptive(mContext, mContraceptiveData, true);
				finish();
				overridePendingTransition(R.anim.slide_xdelta_stop, R.anim.slide_exit_right);
			}
			
			@Override
			public void onSelectNo() {
			}
		}, R.style.PopupDialog).show();
	}
}
