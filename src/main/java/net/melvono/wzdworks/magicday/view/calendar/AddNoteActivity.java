/*
 * Lets the user view and edit the notes for one calendar day: medication, a hospital flag, symptom
 * levels, weight and a memo. The day comes from OnceConstant's selected year, month and day.
 * onCreate binds the views and calls loadCalendarData, which reads each record type through
 * MagicdayDatabaseHelper and fills the widgets. Edits stay in fields until the save button runs
 * the six save methods in turn; each compares the edited state with the stored record and sends an
 * insert, update or delete through ServerBackupManager. Symptom and memo results come back through
 * onActivityResult, and medication choices and popups arrive as messages.
 */
package net.melvono.wzdworks.magicday.view.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrelix.android.widget.ScalableLayout;
import com.cyrelix.android.widget.ScalableLinearLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.data.CalendarData;
import net.melvono.wzdworks.magicday.data.ContraceptiveData;
import net.melvono.wzdworks.magicday.database.ContraceptiveDatabaseHelper;
import net.melvono.wzdworks.magicday.database.MagicdayDatabaseHelper;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.manager.AccountManager;
import net.melvono.wzdworks.magicday.manager.GoogleAnalyticsManager;
import net.melvono.wzdworks.magicday.manager.MessageHandlerManager;
import net.melvono.wzdworks.magicday.manager.ServerBackupManager;
import net.melvono.wzdworks.magicday.utility.MaDeviceUtil;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.utility.MaTimeUtil;
import net.melvono.wzdworks.magicday.view.base.BaseActivity;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNo;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNoCallback;
import net.melvono.wzdworks.magicday.view.base.MaEditText;
import net.melvono.wzdworks.magicday.view.base.MaEditTextCallback;
import net.melvono.wzdworks.magicday.view.setting.ContraceptiveListActivity;

public class AddNoteActivity extends BaseActivity {

	private final String TAG = "AddNoteActivity";

	private ImageButton mBackButton = null;

	private TextView mMedicationTextView = null;
	private ImageButton mHospitalButton = null;
	private TextView mSymptomNoneTextView = null;
	/**
	 * Display slots for active symptoms, filled in order from index 0 by updateSymptomLayout. Slot
	 * order is not symptom order: onCreate maps slots 0 to 4 to symptomImageView5 down to 1, and
	 * slots 5 to 8 to symptomImageView9 down to 6.
	 */
	private ImageView[] mArrSymptomImageView = new ImageView[9];

	private ScalableLayout mMedicationLayout = null;
	private ScalableLayout mHospitalLayout = null;
	private ScalableLinearLayout mSymptomLayout = null;
	private ScalableLayout mSymptomSecondLayout = null;
	private ScalableLayout mWeightLayout = null;
	private ScalableLinearLayout mMemoLayout = null;

	private MaEditText mWeightEditText = null;
	private TextView mKgTextView = null;
	private TextView mMemoTextView = null;
	/**
	 * Each medication state has two flags. The mIs flag holds what was loaded for the day. The
	 * mChanged flag holds what the user picked in SelectDrugPopup, delivered by messages 203 and
	 * 202. The save methods act only when the two flags differ.
	 */
	private boolean mIsContraceptive = false;
	private boolean mChangedContraceptive = false;
	private boolean mIsPill = false;
	private boolean mChangedPill = false;
	/**
	 * Level per symptom, where 0 means absent. Index order matches the rows of mArrSymptomImage
	 * and the analytics labels in saveSymptom. It is replaced by the array parsed from the stored
	 * comment or returned by SymptomActivity.
	 */
	private int[] mArrSymptom = {0, 0, 0, 0, 0, 0, 0, 0, 0};
	/**
	 * One row per symptom with four images, indexed by level 0 to 3. updateSymptomLayout indexes a
	 * row with the level itself, so any stored level must stay within 0 to 3.
	 */
	private int mArrSymptomImage[][] = {
			{ R.drawable.mensesamount_0, R.drawable.mensesamount_1,
			R.drawable.mensesamount_2, R.drawable.mensesamount_3 }, 
			{ R.drawable.cramps_0, R.drawable.cramps_1, R.drawable.cramps_2,
			R.drawable.cramps_3 }, 
			{ R.drawable.waistpain_0, R.drawable.waistpain_1, R.drawable.waistpain_2,
			R.drawable.waistpain_3 }, 
			{ R.drawable.blackhead_0, R.drawable.blackhead_1, R.drawable.blackhead_2,
			R.drawable.blackhead_3 },
			{ R.drawable.chesttumefy_0, R.drawable.chesttumefy_1, R.drawable.chesttumefy_2,
			R.drawable.chesttumefy_3 }, 
			{ R.drawable.appetite_0,
			R.drawable.appetite_1, R.drawable.appetite_2, R.drawable.appetite_3 }, {
			R.drawable.constipation_0, R.drawable.constipation_1,
			R.drawable.constipation_2, R.drawable.constipation_3 }, 
			{ R.drawable.diarrhea_0, R.drawable.diarrhea_1, R.drawable.diarrhea_2,
			R.drawable.diarrhea_3 }, { R.drawable.headache_0, R.drawable.headache_1,
			R.drawable.headache_2, R.drawable.headache_3}
			};
			/**
			 * Day key computed once in onCreate and used for every record read and write. It is
			 * not recomputed when OnceConstant's selection later changes.
			 */
			private long mDate = 0;
			/**
			 * Hospital checkbox state. It starts from whether a type 5 record exists and is
			 * flipped on each tap. saveHospitalData compares it with the database again at save
			 * time.
			 */
			private boolean mIsHospitalData = false;
			/**
			 * Unit read once in onCreate. saveWeight uses it to pick the record type when
			 * updating, while the create path reads the preference again.
			 */
			private String weightUnit = "kg";

			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.activity_add_note);
				
				mBackButton = (ImageButton) findViewById(R.id.backButton);
				mBackButton.setOnClickListener(mClickListener);
				Button saveButton = (Button) findViewById(R.id.saveButton);
				saveButton.setOnClickListener(mClickListener);

				mMedicationLayout = (ScalableLayout) findViewById(R.id.medicationLayout);
				mMedicationLayout.setOnClickListener(mClickListener);
				mMedicationTextView = (TextView) findViewById(R.id.medicationTextView);

				mHospitalLayout = (ScalableLayout) findViewById(R.id.hospitalLayout);
				mHospitalButton = (ImageButton) findViewById(R.id.hospitalDayButton);
				mHospitalLayout.setOnClickListener(mClickListener);

				mSymptomNoneTextView = (TextView) findViewById(R.id.symptomNoneTextView);

				mArrSymptomImageView[0] = (ImageView) findViewById(R.id.symptomImageView5);
				mArrSymptomImageView[1] = (ImageView) findViewById(R.id.symptomImageView4);
				mArrSymptomImageView[2] = (ImageView) findViewById(R.id.symptomImageView3);
				mArrSymptomImageView[3] = (ImageView) findViewById(R.id.symptomImageView2);
				mArrSymptomImageView[4] = (ImageView) findViewById(R.id.symptomImageView1);
				mArrSymptomImageView[5] = (ImageView) findViewById(R.id.symptomImageView9);
				mArrSymptomImageView[6] = (ImageView) findViewById(R.id.symptomImageView8);
				mArrSymptomImageView[7] = (ImageView) findViewById(R.id.symptomImageView7);
				mArrSymptomImageView[8] = (ImageView) findViewById(R.id.symptomImageView6);

				mSymptomLayout = (ScalableLinearLayout) findViewById(R.id.symptomLayout);
				mSymptomLayout.setOnClickListener(mClickListener);
				mSymptomSecondLayout = (ScalableLayout) findViewById(R.id.symptomSecondLayout);

				mWeightLayout = (ScalableLayout) findViewById(R.id.weightLayout);
				mWeightLayout.setOnClickListener(mClickListener);
				mMemoLayout = (ScalableLinearLayout) findViewById(R.id.memoLayout);
				mMemoLayout.setOnClickListener(mClickListener);

				mWeightEditText = (MaEditText) findViewById(R.id.weightEditText);
				mKgTextView = (TextView) findViewById(R.id.kgTextView);
				// The unit label shows the preferred unit, and updateWeightLayout converts stored
				// weights into that same unit so the label and the number agree.
				weightUnit = AccountManager.getPreferenceMeasureWeight();
				mKgTextView.setText(weightUnit);

				mWeightEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							mWeightEditText.setHint("");
							mKgTextView.setVisibility(View.VISIBLE);

							// The cursor move is posted 100 ms later so it runs after focus
							// handling has placed the cursor; the selection then lands at the end
							// of the text.
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									mWeightEditText.setSelection(mWeightEditText.length());
								}

							}, 100);
						} else {
							// On losing focus with an empty field, the placeholder hint returns
							// and the unit label hides, so the row reads as empty. onHideKeypad
							// reaches this branch by clearing focus.
							String weightText = mWeightEditText.getText().toString();
							if (weightText == null || weightText.length() == 0) {
								String hint = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_none);
								mWeightEditText.setHint(hint);
								mKgTextView.setVisibility(View.GONE);
							}
						}
					}
				});

				mWeightEditText.setOnTouchListener(mTouchListener);
				mWeightEditText.setEditTextCallback(new MaEditTextCallback() {

					@Override
					public void onHideKeypad() {
						// Clearing focus first fires the focus listener above, which restores the
						// placeholder if the field is empty, and then the keyboard is hidden.
						mWeightEditText.clearFocus();
						hideKeyboard();
					}
				});
				mWeightEditText.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						// Allow only one digit after the decimal point
						String text = s.toString();
						int index = text.indexOf(".");
						if (index != -1) {

							// Example: typing "62.57" gives index 2 and length 5, which is more
							// than 4, so the text becomes "62.5" with the cursor at 4. The setText
							// call fires this watcher again, but the new length of 4 stops further
							// truncation.
							if (text.length() > (index + 2) ) {
								mWeightEditText.setText(text.substring(0, index + 2));
								mWeightEditText.setSelection(index + 2);
							}
						}
						// A lone "." is cleared here. Its index is 0 and its length is 1, so the
						// truncation above never triggers for it.
						if (text.equals(".")) {
							mWeightEditText.setText("");
						}

					}
				});

				mMemoTextView = (TextView) findViewById(R.id.memoTextView);

				// Both load and save read records by this key, so the same day must stay selected
				// in OnceConstant while this screen is open.
				mDate = MaTimeUtil.getDateLong(OnceConstant.sSelectedYear, OnceConstant.sSelectedMonth, OnceConstant.sSelectedDay);
				MaLog.d(TAG, "mDate = ", Long.toString(mDate));

				// Registration lets popups and other screens reach handleMessage with medication
				// choices and errors; onDestroy undoes it.
				MessageHandlerManager.addHandler(mMessageHandler);

				loadCalendarData();
			}

			@Override
			protected void onResume() {
				super.onResume();
				
			}

			@Override
			protected void onDestroy() {
				super.onDestroy();
				MessageHandlerManager.removeHandler(mMessageHandler);
				
			}

			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent intent) {
				super.onActivityResult(requestCode, resultCode, intent);
				// Cancelled results are ignored, so the symptom array and memo text keep their
				// previous values.
				if (resultCode == RESULT_OK) {
					switch (requestCode) {
					case 2:
						// The returned array replaces mArrSymptom outright; nothing is stored
						// until saveSymptom runs at save time.
						mArrSymptom = intent.getIntArrayExtra("symptom");
						MaLog.d(TAG, "mArrSymptom = ", Arrays.toString(mArrSymptom));
						updateSymptomLayout();
						break;
					case 14:
						String memo = intent.getStringExtra("memo");
						MaLog.d(TAG, "memo = ", memo);
						// An empty or missing memo shows the placeholder again in the faded
						// colour. saveMemo later maps that placeholder back to an empty string.
						if (memo != null && memo.length() != 0) {
							mMemoTextView.setText(memo);
							mMemoTextView.setTextColor(getResources().getColor(R.color.color_8b8783));
						} else {
							mMemoTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.calendar_none));
							mMemoTextView.setTextColor(getResources().getColor(R.color.color_808b8783));
						}
						break;
					}
				}
			}

			/**
			 * Sets the loaded medication state for the selected day. When isEnableForInsert
			 * refuses a type 1 record, the pill flags turn true. When ContraceptiveDatabaseHelper
			 * reports a finished entry, the contraceptive flags turn true. Both copies of each
			 * flag are set together, so the save methods see no change until a message alters the
			 * mChanged copy. The flags are only ever set true here, never cleared, so a reload
			 * through message 34 keeps earlier true values.
			 */
			private void updateMedicationInfo() {
				long today = MaTimeUtil.getDateLong(OnceConstant.sSelectedYear, OnceConstant.sSelectedMonth, OnceConstant.sSelectedDay);
				if (MagicdayDatabaseHelper.isEnableForInsert(OnceConstant.sContext, 1, today) == false) {
					mIsPill = true;
					mChangedPill = true;
				}
				if (ContraceptiveDatabaseHelper.hasContraceptiveFinished(mContext)) {
					mIsContraceptive = true;
					mChangedContraceptive = true;
				}
				updateMedicationText(mIsContraceptive, mIsPill);
			}

			/**
			 * Builds the medication summary from two flags. It is called with the loaded flags on
			 * load and with the mChanged flags after popup messages. Both set gives
			 * "contraceptive, pill"; neither set gives the placeholder in the faded colour.
			 */
			private void updateMedicationText(boolean isContraceptive, boolean isPill) {
				String contraceptive = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.today_birth_control_pills);
				String pill = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_pills);
				if (isContraceptive && isPill) {
					mMedicationTextView.setText(contraceptive + ", " + pill);
					mMedicationTextView.setTextColor(getResources().getColor(R.color.color_8b8783));
				} else if (isContraceptive && !isPill) {
					mMedicationTextView.setText(contraceptive);
					mMedicationTextView.setTextColor(getResources().getColor(R.color.color_8b8783));
				} else if (!isContraceptive && isPill) {
					mMedicationTextView.setText(pill);
					mMedicationTextView.setTextColor(getResources().getColor(R.color.color_8b8783));
				} else {
					String nothing = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_none);
					mMedicationTextView.setText(nothing);
					mMedicationTextView.setTextColor(getResources().getColor(R.color.color_808b8783));
				}
			}

			private void updateHospitalLayout(boolean isChecked) {
				if (isChecked) {
					mHospitalButton.setBackgroundResource(R.drawable.checkbox_on);
				} else {
					mHospitalButton.setBackgroundResource(R.drawable.checkbox_off);
				}
			}

			/**
			 * Rebuilds the symptom row from mArrSymptom. It hides every slot, then shows one slot
			 * per nonzero level in symptom index order. Example: {2, 0, 1, 0, 0, 0, 0, 0, 0} puts
			 * mensesamount_2 in slot 0 and waistpain_1 in slot 1, so j becomes 2. The placeholder
			 * hides and the second row stays hidden.
			 */
			private void updateSymptomLayout() {
				/* 모든 증상  이미지들을 원래 증상이 있는만큼 만들어준다. */
				for (int i = 0; i < mArrSymptomImageView.length; i++) {
					mArrSymptomImageView[i].setVisibility(View.GONE);
				}
				ImageView SymptomImageView_1 = (ImageView) findViewById(R.id.symptomImageView5);
				ImageView SymptomImageView_2 = (ImageView) findViewById(R.id.symptomImageView4);
				ImageView SymptomImageView_3 = (ImageView) findViewById(R.id.symptomImageView3);
				ImageView SymptomImageView_4 = (ImageView) findViewById(R.id.symptomImageView2);
				ImageView SymptomImageView_5 = (ImageView) findViewById(R.id.symptomImageView1);
				ImageView SymptomImageView_6 = (ImageView) findViewById(R.id.symptomImageView9);
				ImageView SymptomImageView_7 = (ImageView) findViewById(R.id.symptomImageView8);
				ImageView SymptomImageView_8 = (ImageView) findViewById(R.id.symptomImageView7);
				ImageView SymptomImageView_9 = (ImageView) findViewById(R.id.symptomImageView6);

				SymptomImageView_1.setVisibility(View.GONE);
				SymptomImageView_2.setVisibility(View.GONE);
				SymptomImageView_3.setVisibility(View.GONE);
				SymptomImageView_4.setVisibility(View.GONE);
				SymptomImageView_5.setVisibility(View.GONE);
				SymptomImageView_6.setVisibility(View.GONE);
				SymptomImageView_7.setVisibility(View.GONE);
				SymptomImageView_8.setVisibility(View.GONE);
				SymptomImageView_9.setVisibility(View.GONE);

				int j = 0;
				for (int i = 0; i < mArrSymptom.length; i++) {
					ImageView imageview;
					if (mArrSymptom[i] > 0) {
						int imageResource = mArrSymptomImage[i][mArrSymptom[i]];
						imageview = mArrSymptomImageView[j++];
						imageview.setVisibility(View.VISIBLE);
						imageview.setImageResource(imageResource);
					}
				}
				// With no active symptom, the "none" text appears in its place.
				if (j == 0) {
					mSymptomNoneTextView.setVisibility(View.VISIBLE);
					mSymptomNoneTextView.setTextColor(getResources().getColor(R.color.color_808b8783));
				} else {
					mSymptomNoneTextView.setVisibility(View.GONE);
				}
				// The second row shows only when more than five symptoms are active, meaning slots
				// 5 to 8 are in use.
				if (j > 5) {
					mSymptomSecondLayout.setVisibility(View.VISIBLE);
				} else {
					mSymptomSecondLayout.setVisibility(View.GONE);
				}
			}

			/**
			 * Puts a stored weight into the field, converted from checkWeightUnit to the preferred
			 * unit and formatted to one decimal. Example: stored kg "60" with an lb preference
			 * gives 60 × 2.204623 = 132.27738, shown as "132.3". Stored lb "150" with a kg
			 * preference gives 150 × 0.453592 = 68.0388, shown as "68.0". Empty input hides the
			 * unit label. A lone "." or text that is not a decimal leaves the field unchanged.
			 */
			private void updateWeightLayout(String weightData, String checkWeightUnit) {
				String preferenceWeightUnit = AccountManager.getPreferenceMeasureWeight();
				MaLog.i(TAG, "updateWeightLayout weight = ", weightData);
				if (weightData != null && weightData.length() > 0) {
					if (weightData.equals(".")) {
						return;
					}
					// Stored values may use a comma separator, so it becomes a dot before
					// isDecimal and Double.valueOf see it.
					if (weightData.contains(",")) {
						weightData = weightData.replace(",", ".");
					}
					if (MaResourceUtil.isDecimal(weightData)) {
						try {
							if (preferenceWeightUnit.equals("lb")) {
								if (checkWeightUnit.equals("lb")) {
									double weight = Double.valueOf(weightData);
									mWeightEditText.setText(String.format("%.1f", weight));
								} else {
									double weight = Double.valueOf(weightData) * 2.204623;
									mWeightEditText.setText(String.format("%.1f", weight));
								}
							} else {
								if (checkWeightUnit.equals("lb")) {
									double weight = Double.valueOf(weightData) * 0.453592;
									mWeightEditText.setText(String.format("%.1f", weight));
								} else {
									double weight = Double.valueOf(weightData);
									mWeightEditText.setText(String.format("%.1f", weight));
								}
							}
							mKgTextView.setVisibility(View.VISIBLE);
						} catch (NumberFormatException e) {
							e.printStackTrace();
							mKgTextView.setVisibility(View.GONE);
						}
					}
				} else {
					mKgTextView.setVisibility(View.GONE);
				}
			}

			/**
			 * Fills every widget from the database for mDate. The type numbers follow this method:
			 * 5 is the hospital entry, 4 symptoms, 3 weight in kg, 6 weight in lb and 2 the memo.
			 * It runs from onCreate and again on message 34.
			 */
			private void loadCalendarData() {
				updateMedicationInfo();

				CalendarData hospitalData = MagicdayDatabaseHelper.getCalendarData(OnceConstant.sContext, 5, mDate);
				CalendarData symptomData = MagicdayDatabaseHelper.getCalendarData(OnceConstant.sContext, 4, mDate);
				CalendarData NomalWeightData = MagicdayDatabaseHelper.getCalendarData(OnceConstant.sContext, 3, mDate);
				CalendarData ImmWeightData = MagicdayDatabaseHelper.getCalendarData(OnceConstant.sContext, 6, mDate);
				CalendarData memoData = MagicdayDatabaseHelper.getCalendarData(OnceConstant.sContext, 2, mDate);

				mIsHospitalData = hospitalData == null ? false : true;
				updateHospitalLayout(mIsHospitalData);
				if (symptomData != null) {
					String symptom = symptomData.getComment();
					if (symptom != null && symptom.length() != 0) {
						// If no symptom record exists, mArrSymptom keeps its current contents: all
						// zeros on first load, or the previous array on a reload.
						mArrSymptom = MaResourceUtil.convertFromStringToArray(symptom);
					} else {
						MaLog.d(TAG, "loadCalendarData symptom empty.");
					}
				}
				updateSymptomLayout();
				if (NomalWeightData != null) {
					String nomalWeight = NomalWeightData.getComment();
					updateWeightLayout(nomalWeight, "kg");
				}
				// When both weight records exist, the lb record is applied second and its value is
				// the one left in the field.
				if (ImmWeightData != null) {
					String immWeight = ImmWeightData.getComment();
					updateWeightLayout(immWeight, "lb");
				}
				// The memo is reset to the placeholder first, so a reload after a memo deletion
				// does not keep the stale text.
				mMemoTextView.setText(MaResourceUtil.getStringResource(mContext, R.string.calendar_none));
				mMemoTextView.setTextColor(getResources().getColor(R.color.color_808b8783));
				if (memoData != null) {
					if (memoData.getComment() != null) {
						mMemoTextView.setText(memoData.getComment());
						mMemoTextView.setTextColor(getResources().getColor(R.color.color_8b8783));
					}
				}
			}

			/**
			 * Toggles the selected day's check in the stored contraceptive schedule, only when the
			 * popup choice differs from the loaded state. The date is built as a yyyymmdd integer
			 * with the month plus one, since Calendar months are zero-based; month index 0 becomes
			 * "01". The first range whose day walk reaches the selected day is updated, and both
			 * loops stop there.
			 */
			private void saveContraceptiveData() {
				if (mIsContraceptive == mChangedContraceptive) {
					return;
				}
				String yearMonth = String.format("%04d%02d%02d", OnceConstant.sSelectedYear, OnceConstant.sSelectedMonth + 1, OnceConstant.sSelectedDay);
				ArrayList<ContraceptiveData> contraceptiveList = ContraceptiveDatabaseHelper.getContraceptiveRange(mContext, Integer.parseInt(yearMonth));
				MaLog.d(TAG, "setContraceptiveData yearMonth = ", yearMonth);
				boolean isUpdate = false;
				for (int j = 0; j < contraceptiveList.size(); j++) {
					ContraceptiveData data = contraceptiveList.get(j);
					// Entries with a zero start date have no day walk and are skipped.
					if (data.mStartDate != 0) {
						Calendar cSDate = MaTimeUtil.getCalendarStartDate(data.mStartDate);
						int[] drugArr = MaResourceUtil.convertFromStringToArray(data.mDrugCheck);
						// drugArr[i] belongs to the day start + i. The calendar is read before
						// each step and advanced by one day, so position i is compared against the
						// matching date.
						for (int i = 0; i < drugArr.length; i++) {
							int year = cSDate.get(Calendar.YEAR);
							int month = cSDate.get(Calendar.MONTH);
							int day = cSDate.get(Calendar.DAY_OF_MONTH);
							if (year != OnceConstant.sSelectedYear || month != OnceConstant.sSelectedMonth || day != OnceConstant.sSelectedDay) {
								cSDate.add(Calendar.DATE, 1);
								continue;
							} else {
								// Toggle the check state of the selected day
								int changeDrug = 0;
								// Values pair as 0 with 1 and 2 with 3, with the second of each
								// pair counting as taken for analytics. Any other value is written
								// back unchanged.
								switch (drugArr[i]) {
								case 0:
									changeDrug = 1;
									break;
								case 1:
									changeDrug = 0;
									break;
								case 2:
									changeDrug = 3;
									break;
								case 3:
									changeDrug = 2;
									break;
								default:
									changeDrug = drugArr[i];
									break;
								}
								
								drugArr[i] = changeDrug;
								ServerBackupManager.updateContraceptive(mContext, data, drugArr, data.mDrugCount);
								mIsContraceptive = true;
								isUpdate = true;
								if (changeDrug == 1 || changeDrug == 3) {
									GoogleAnalyticsManager.trackEvent(mContext, "AddData", "Pill_BC", "Calendar", null);
								}
								break;
							}
						}
						if (isUpdate)
							break;
					}
				}
			}

			/**
			 * Runs only when the popup choice differs from the loaded pill state. Like the loaded
			 * state, it uses isEnableForInsert: if a type 1 record can be inserted it is inserted
			 * with an empty comment, otherwise the existing one is deleted. The result is the
			 * opposite of what was stored.
			 */
			private void savePillData() {
				if (mIsPill == mChangedPill) {
					return;
				}
				long today = MaTimeUtil.getDateLong(OnceConstant.sSelectedYear, OnceConstant.sSelectedMonth, OnceConstant.sSelectedDay);
				if (MagicdayDatabaseHelper.isEnableForInsert(OnceConstant.sContext, 1, today)) { 
					GoogleAnalyticsManager.trackEvent(mContext, "AddData", "Pill_Normal", null, null);
					ServerBackupManager.sendInsertCalendar(1, today, "", true);
				} else {
					ServerBackupManager.sendDeleteCalendar(1, today, true);
				}
			}

			/**
			 * Compares live database state with the checkbox. It deletes when a record exists but
			 * the box is off, and inserts an empty-comment record when none exists and the box is
			 * on. Matching states send nothing.
			 */
			private void saveHospitalData() {
				CalendarData hospitalData = MagicdayDatabaseHelper.getCalendarData(OnceConstant.sContext, 5, mDate);
				boolean isExist = hospitalData == null ? false : true;
				if (isExist) {
					if (!mIsHospitalData) {
						ServerBackupManager.sendDeleteCalendar(5, mDate, true);
					}
				} else {
					if (mIsHospitalData) {
						ServerBackupManager.sendInsertCalendar(5, mDate, "", true);
						GoogleAnalyticsManager.trackEvent(mContext, "AddData", "Hospital", null, null);
					}
				}
			}

			private void saveSymptom() {
				// The stored form is Arrays.toString, for example "[2, 0, 1, 0, 0, 0, 0, 0, 0]".
				// Change detection compares this exact string with the stored comment.
				String symptom = Arrays.toString(mArrSymptom);
				boolean isEmpty = MaResourceUtil.isAllZero(mArrSymptom);
				CalendarData symptomData = MagicdayDatabaseHelper.getCalendarData(OnceConstant.sContext, 4, mDate);
				MaLog.i(TAG, "saveSymptom symptom = ", symptom);
				if (symptomData == null) {
					if (!isEmpty) {
						ServerBackupManager.sendInsertCalendar(4, mDate, symptom, true);
					}
				} else {
					// All zeros with an existing record deletes it. All zeros with no record sends
					// nothing.
					if (isEmpty) {
						ServerBackupManager.sendDeleteCalendar(4, mDate, true);
					} else {
						if (symptomData.getComment().equals(symptom)) {
							MaLog.d(TAG, "symptom not changed.");
						} else {
							ServerBackupManager.updateCalendar(4, mDate, symptom);
						}
					}
				}
				// These events fire for every active symptom on each save, whether or not anything
				// changed.
				if (mArrSymptom[0] > 0) {
					GoogleAnalyticsManager.trackEvent(mContext, "AddData", "Note", "Symptom", "Flow");
				}
				if (mArrSymptom[1] > 0) {
					GoogleAnalyticsManager.trackEvent(mContext, "AddData", "Note", "Symptom", "Cramp");
				}
				if (mArrSymptom[2] > 0) {
					GoogleAnalyticsManager.trackEvent(mContext, "AddData", "Note", "Symptom", "Backache");
				}
				if (mArrSymptom[3] > 0) {
					GoogleAnalyticsManager.trackEvent(mContext, "AddData", "Note", "Symptom", "Aone");
				}
				if (mArrSymptom[4] > 0) {
					GoogleAnalyticsManager.trackEvent(mContext, "AddData", "Note", "Symptom", "BreastSwelling");
				}
				if (mArrSymptom[5] > 0) {
					GoogleAnalyticsManager.trackEvent(mContext, "AddData", "Note", "Symptom", "Appetite");
				}
				if (mArrSymptom[6] > 0) {
					GoogleAnalyticsManager.trackEvent(mContext, "AddData", "Note", "Symptom", "Constipation");
				}
				if (mArrSymptom[7] > 0) {
					GoogleAnalyticsManager.trackEvent(mContext, "AddData", "Note", "Symptom", "Diarrhea");
				}
				if (mArrSymptom[8] > 0) {
					GoogleAnalyticsManager.trackEvent(mContext, "AddData", "Note", "Symptom", "Headache");
				}
			}

			@Override
			public void onBackPressed() {
				super.onBackPressed();
				hideKeyboard();
				finish();
			}

			/**
			 * Syncs the weight field with the type 3 (kg) and type 6 (lb) records. An empty field
			 * sends a delete for kg if a kg record exists, otherwise for lb. With an existing
			 * record, text is compared as strings, so a stored "60" shown as "60.0" counts as
			 * changed and is updated.
			 */
			private void saveWeight() {
				String weight = mWeightEditText.getText().toString();
				MaLog.d(TAG, "weight = ", weight);
				CalendarData kgData = MagicdayDatabaseHelper.getCalendarData(OnceConstant.sContext, 3, mDate);
				CalendarData lbData = MagicdayDatabaseHelper.getCalendarData(OnceConstant.sContext, 6, mDate);
				Boolean isKgExist = kgData == null ? false : true;
				Boolean isLbExist = lbData == null ? false : true;
				if (weight.length() == 0) {  //삭제
					MaLog.d(TAG, "weight length 0");
					if (isKgExist) {
						ServerBackupManager.sendDeleteCalendar(3, mDate, true);
					} else {
						ServerBackupManager.sendDeleteCalendar(6, mDate, true);
					} 
				} else {	// 업데이트 나 새롭게 추가
					if (weight.equals(".")) {
						return;
					}
					// A record stored under the other unit is deleted and a new one is inserted
					// under weightUnit, so only one unit's record remains for the day.
					if (isKgExist || isLbExist) { // update				
						if (weightUnit.equals("kg")) {
							if (isKgExist) {
								if (weight.equals(kgData.getComment())) {
									MaLog.d(TAG, "weight kg data not changed.");
								} else {
									ServerBackupManager.updateCalendar(3, mDate, weight);
								}
							} else {
								ServerBackupManager.sendDeleteCalendar(6, mDate, true);
								ServerBackupManager.sendInsertCalendar(3, mDate, weight, true);
							}
						} else {
							if (isLbExist) {
								if (weight.equals(lbData.getComment())) {
									MaLog.d(TAG, "weight kg data not changed.");
								} else {
									ServerBackupManager.updateCalendar(6, mDate, weight);
								}
							} else {
								ServerBackupManager.sendDeleteCalendar(3, mDate, true);
								ServerBackupManager.sendInsertCalendar(6, mDate, weight, true);
							}
						}
					} else {	// create
						// The create path reads the unit preference again rather than using
						// weightUnit, and only this path sends the Weight analytics event.
						String prefWeightUnit = AccountManager.getPreferenceMeasureWeight();
						if (prefWeightUnit.equals("kg")) {
							ServerBackupManager.sendInsertCalendar(3, mDate, weight, true);
						} else {
							ServerBackupManager.sendInsertCalendar(6, mDate, weight, true);
						}
						GoogleAnalyticsManager.trackEvent(mContext, "AddData", "Weight", null, null);
					}
				}
			}

			/**
			 * Syncs the memo text with the type 2 record. The placeholder text is mapped to empty,
			 * so a memo that literally equals it is treated as no memo. Empty text deletes an
			 * existing record, and unchanged text sends nothing.
			 */
			private void saveMemo() {
				String inputMemo = mMemoTextView.getText().toString();
				if (inputMemo.equals(MaResourceUtil.getStringResource(mContext, R.string.calendar_none))) {
					inputMemo = "";
				}
				CalendarData memoData = MagicdayDatabaseHelper.getCalendarData(OnceConstant.sContext, 2, mDate);
				if (memoData == null) {	//new
					if (inputMemo.length() > 0) {
						ServerBackupManager.sendInsertCalendar(2, mDate, inputMemo, true);
						GoogleAnalyticsManager.trackEvent(mContext, "AddData", "Memo", null, null);
					}
				} else {	//update
					if (inputMemo.length() > 0) {
						if (!inputMemo.equals(memoData.getComment())) {
							ServerBackupManager.updateCalendar(2, mDate, inputMemo);
						}
					} else {	//delete
						ServerBackupManager.sendDeleteCalendar(2, mDate, true);
					}
				}
			}

			/**
			 * Forwards touches on the weight field to its row layout so the row reacts as well.
			 * Returning false leaves the field's own touch handling in place.
			 */
			private View.OnTouchListener mTouchListener = new View.OnTouchListener() {

				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (v == mWeightEditText) {
						mWeightLayout.onTouchEvent(event);
					}
					return false;
				}
			};

			private View.OnClickListener mClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent;
					switch (v.getId()) {
					case R.id.backButton:
						hideKeyboard();
						finish();
						break;
					// The saves run in a fixed order against the database state at that moment.
					// The 201 broadcast is sent after finish so other registered handlers can
					// refresh once all writes are queued.
					case R.id.saveButton:
						saveContraceptiveData();
						savePillData();
						saveHospitalData();
						saveSymptom();
						saveWeight();
						saveMemo();
						
						hideKeyboard();
						finish();
						MessageHandlerManager.sendBroadcastEmpty(201);
						break;
					case R.id.medicationLayout:
						// The popup starts from the current mChanged flags, and its choices return
						// as messages 203 and 202. It is placed at the row's on-screen y position
						// minus 10.
						SelectDrugPopup sdp = new SelectDrugPopup(v, mChangedContraceptive, mChangedPill);
						int[] xPos = new int[2];
						v.getLocationOnScreen(xPos);
						sdp.showLikeQuickAction1(0, xPos[1] - 10, 4);
						break;
					case R.id.hospitalLayout:
						mIsHospitalData = !mIsHospitalData;
						updateHospitalLayout(mIsHospitalData);
						hideKeyboard();
						break;
					case R.id.symptomLayout:
						// Request code 2 routes the returned array to the symptom branch of
						// onActivityResult.
						intent = new Intent(mContext, SymptomActivity.class);
						intent.putExtra("symptom", mArrSymptom);
						startActivityForResult(intent, 2);
						hideKeyboard();
						break;
					case R.id.memoLayout:
						hideKeyboard();
						intent = new Intent(mContext, MemoActivity.class);
						// The placeholder is passed on as an empty memo so the editor does not
						// open with it as text. Request code 14 matches the memo branch of
						// onActivityResult.
						String inputMemo = mMemoTextView.getText().toString();
						if (inputMemo.equals(MaResourceUtil.getStringResource(mContext,
								R.string.calendar_none))) {
							intent.putExtra("memo", "");
						} else {
							intent.putExtra("memo", inputMemo);
						}
						startActivityForResult(intent, 14);
						overridePendingTransition(R.anim.slide_enter_right, R.anim.slide_xdelta_stop);
						break;
					case R.id.weightLayout:
						mWeightEditText.requestFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(mWeightEditText, InputMethodManager.SHOW_FORCED);
						break;
					}
				}
			};

			/**
			 * Acts only when some view holds focus, since the window token comes from that view.
			 * Clearing focus afterwards fires the weight field's focus listener.
			 */
			private void hideKeyboard() {
				View view = getCurrentFocus();
				if (view != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0); 
					view.clearFocus();
				}
			}

			/**
			 * A static nested handler holds the activity only through a WeakReference, so queued
			 * messages do not keep a destroyed screen alive. Messages arriving after collection
			 * are dropped.
			 */
			private Handler mMessageHandler = new MessageHandler(this);

			private static class MessageHandler extends Handler {
				private final WeakReference<AddNoteActivity> mActivity;

				public MessageHandler(AddNoteActivity activity) {
					mActivity = new WeakReference<AddNoteActivity>(activity);
				}

				@Override
				public void handleMessage(Message msg) {
					AddNoteActivity activity = mActivity.get();
					if (activity != null) {
						activity.handleMessage(msg);
					}
				}
			}

			/**
			 * For 203 and 202, msg.obj must be a Boolean, since it is cast directly. Only the
			 * mChanged flags change here; the save methods compare them with the loaded flags.
			 * Message 34 reloads every field from the database.
			 */
			private void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 203:
					mChangedContraceptive = (Boolean) msg.obj;
					updateMedicationText(mChangedContraceptive, mChangedPill);
					break;
				case 202:
					mChangedPill = (Boolean) msg.obj;
					updateMedicationText(mChangedContraceptive, mChangedPill);
					break;
				case 204:
					showContraceptiveFailPopup();
					break;
				case 206:
					showContraceptiveFailPopup0();
					break;
				case 205:
					showContraceptiveFailPopup1();
					break;
				case 34:
					MaLog.d(TAG, "MessageHandlerManager.AUTH_SIGN_IN_SUCCESS_IN_DRUG");
					loadCalendarData();
					break;
				}
			}

			private void showContraceptiveFailPopup0() {
				String titleString = MaResourceUtil.getStringResource(mContext, R.string.calednar_check_pill_taking);
				String warningString = MaResourceUtil.getStringResource(mContext, R.string.calendar_no_register_out_period);
				String goToSetString = MaResourceUtil.getStringResource(mContext, R.string.setting_pill_taking_check_period);
				String close = MaResourceUtil.getStringResource(mContext, R.string.btn_close);

				MaDialogYesNo mdyn = new MaDialogYesNo(mContext, titleString, warningString, goToSetString, close, new MaDialogYesNoCallback() {

					@Override
					public void onSelectYes() {
						Intent intentContraceptive = new Intent(mContext, ContraceptiveListActivity.class);
						intentContraceptive.putExtra("extra_close_type_is_back", false);
						startActivity(intentContraceptive);
					}

					@Override
					public void onSelectNo() {
					}
				}, R.style.PopupDialog);
				mdyn.show();
			}

			/**
			 * Shows the contraceptive period as a start-to-end range in the message.
			 * getRecentValidData must return a record, because its fields are read directly. The
			 * end day is start + curLine − 1. Example: 21 drug days and 7 placebo days with
			 * mOutPeriodOn not 1 gives curLine 28, so the range ends 27 days after the start.
			 */
			private void showContraceptiveFailPopup() {
				String popupTitleStrint = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calednar_check_pill_taking);
				ContraceptiveData cData = ContraceptiveDatabaseHelper.getRecentValidData(mContext);
				Calendar sCal = MaTimeUtil.getCalendarStartDate(cData.mStartDate);
				Calendar eCal = Calendar.getInstance();
				eCal.setTime(sCal.getTime());
				int curLine;
				if (cData.mOutPeriodOn == 1) {
					curLine = cData.mDrugCount;
				} else {
					curLine = cData.mDrugCount + cData.mPlaceboCount;
				}
				eCal.add(Calendar.DATE, curLine - 1);
				String sDate = null;
				String eDate = null;

				// From SDK 18 the dates are formatted through MaTimeUtil with the "yyyy MMM d"
				// pattern. Older devices get month-day-year digits when the language is "EN" and
				// year-month-day digits otherwise.
				if (Build.VERSION.SDK_INT >= 18) {
					sDate = MaTimeUtil.getModifiedDate(sCal.getTime(), "yyyy MMM d");
					eDate = MaTimeUtil.getModifiedDate(eCal.getTime(), "yyyy MMM d");
				} else {
					if (MaDeviceUtil.getLanguage().equals("EN")) {
						sDate = String.format("%02d-%02d-%04d", sCal.get(Calendar.MONTH) + 1, sCal.get(Calendar.DATE), sCal.get(Calendar.YEAR));
						eDate = String.format("%02d-%02d-%04d", eCal.get(Calendar.MONTH) + 1, eCal.get(Calendar.DATE), eCal.get(Calendar.YEAR));
					} else {
						sDate = String.format("%04d-%02d-%02d", sCal.get(Calendar.YEAR), sCal.get(Calendar.MONTH) + 1, sCal.get(Calendar.DATE));
						eDate = String.format("%04d-%02d-%02d", eCal.get(Calendar.YEAR), eCal.get(Calendar.MONTH) + 1, eCal.get(Calendar.DATE));
					}

				}
				String date = String.format("%s ~ %s", sDate, eDate);
				String infoString = String.format(MaResourceUtil.getStringResource(mContext, R.string.calendar_no_birth_control_pill), date);
				String goToSetContraceptive = MaResourceUtil.getStringResource(mContext, R.string.setting_pill_taking_check_period);
				String btn_close = MaResourceUtil.getStringResource(mContext, R.string.btn_close);

				MaDialogYesNo mdyn = new MaDialogYesNo(mContext, popupTitleStrint, infoString, goToSetContraceptive, btn_close, new MaDialogYesNoCallback() {

					@Override
					public void onSelectYes() {
						Intent intentContraceptive = new Intent(mContext, ContraceptiveListActivity.class);
						intentContraceptive.putExtra("extra_close_type_is_back", false);
						startActivity(intentContraceptive);
					}

					@Override
					public void onSelectNo() {
					}
				}, R.style.PopupDialog);
				mdyn.show();
			}
			
			private void showContraceptiveFailPopup1() {
				String popupTitleStrint = MaResourceUtil.getStringResource(mContext, R.string.calendar_register_pills);
				String infoString = MaResourceUtil.getStringResource(mContext, R.string.calendar_birth_control_pill_on_guide);
				// The two button labels are passed as null; the yes action still opens the
				// contraceptive list.
				MaDialogYesNo mdyn = new MaDialogYesNo(mContext, popupTitleStrint, infoString, null, null, new MaDialogYesNoCallback() {

					@Override
					public void onSelectYes() {
						Intent intentContraceptive = new Intent(mContext, ContraceptiveListActivity.class);
						intentContraceptive.putExtra("extra_close_type_is_back", false);
						startActivity(intentContraceptive);
					}

					@Override
					public void onSelectNo() {
					}
				}, R.style.PopupDialog);
				mdyn.show();
			}
		}
