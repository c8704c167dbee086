/*
 * Lets the user set a gender, a birth year and whether they are preparing for pregnancy, and
 * stores each choice through AccountManager preferences. onCreateView wires every button, label
 * and the year row to one shared click listener. Each tap writes the preference first and then
 * calls an update method that reads it back, so the controls reflect stored values rather than the
 * tap itself. The birth year comes from a separate picker activity started for result with request
 * code 4; onActivityResult saves it, redraws the label and passes it to
 * AccountManager.updateBirthYear. onResume redraws all three sections from preferences.
 */
package net.melvono.wzdworks.magicday.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyrelix.android.widget.ScalableLayout;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.manager.AccountManager;
import net.melvono.wzdworks.magicday.manager.GoogleAnalyticsManager;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.view.base.MaYearPicker;

/**
 * Activities that contain this fragment must implement
 * {@link OnFragmentInteractionListener} to handle interaction events.
 * Use the {@link InputAgeFragment#create} factory method to
 * create an instance of this fragment.
 *
 */
public class InputAgeFragment extends Fragment {

    /**
     * Host activity cast in onAttach and cleared in onDetach; only onButtonPressed uses it.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Host activity kept from onAttach; it is the Context for the year picker intent.
     */
    private Context mContext								= null;
    /**
     * Each option is a checkbox-style button paired with its label, and both halves of a pair are
     * handled by the same switch case, so tapping either one selects the option.
     */
    private ImageButton mFemaleButton						= null;
    private TextView mFemaleTextView						= null;
    private ImageButton mMaleButton							= null;
    private TextView mMaleTextView							= null;

    /**
     * The whole row is clickable and opens the year picker; the text view inside only displays the
     * stored year or the placeholder.
     */
    private ScalableLayout mBirthYearLayout					= null;
    private TextView mBirthYearTextView						= null;

    /**
     * Yes and No for pregnancy preparation work like the gender pair: exactly one is drawn as
     * checked.
     */
    private ImageButton mPreparePregnancyYesButton			= null;
    private TextView mPreparePregnancyYesTextView			= null;
    private ImageButton mPreparePregnancyNoButton			= null;
    private TextView mPreparePregnancyNoTextView			= null;

    /**
     * Empty public constructor lets the framework re-create the fragment; use create to build one
     * with arguments.
     */
    public InputAgeFragment() {

    }

    /**
     * Stores the page index under "page" in the arguments bundle; this class never reads it back.
     */
    public static InputAgeFragment create(int page) {
        InputAgeFragment fragment = new InputAgeFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_input_age, container, false);

        mFemaleButton = (ImageButton) view.findViewById(R.id.femaleButton);
        mFemaleTextView = (TextView) view.findViewById(R.id.femaleTextView);
        mMaleButton = (ImageButton) view.findViewById(R.id.maleButton);
        mMaleTextView = (TextView) view.findViewById(R.id.maleTextView);

        // Labels get the same listener as the buttons, so a tap on the word acts like a tap on the
        // checkbox.
        mFemaleButton.setOnClickListener(mClickListener);
        mFemaleTextView.setOnClickListener(mClickListener);

        mMaleButton.setOnClickListener(mClickListener);
        mMaleTextView.setOnClickListener(mClickListener);

        mPreparePregnancyYesButton = (ImageButton) view.findViewById(R.id.preparePregnancyYesButton);
        mPreparePregnancyYesTextView = (TextView) view.findViewById(R.id.preparePregnancyYesTextView);
        mPreparePregnancyNoButton = (ImageButton) view.findViewById(R.id.preparePregnancyNoButton);
        mPreparePregnancyNoTextView = (TextView) view.findViewById(R.id.preparePregnancyNoTextView);

        mPreparePregnancyYesButton.setOnClickListener(mClickListener);
        mPreparePregnancyYesTextView.setOnClickListener(mClickListener);
        mPreparePregnancyNoButton.setOnClickListener(mClickListener);
        mPreparePregnancyNoTextView.setOnClickListener(mClickListener);

        mBirthYearLayout = (ScalableLayout) view.findViewById(R.id.birthYearLayout);
        // The listener goes on the layout rather than the text view so that a tap anywhere in the
        // row opens the picker.
        mBirthYearLayout.setOnClickListener(mClickListener);
        mBirthYearTextView = (TextView) view.findViewById(R.id.birthYearTextView);

        return view;
    }

    /**
     * Forwards the Uri to the host only while attached; after onDetach the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface makes the cast fail, and the rethrown
        // exception names that activity.
        try {
            mListener = (OnFragmentInteractionListener) activity;
            mContext = activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps onButtonPressed from reaching an activity that is no longer
        // attached.
        mListener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled picker leaves the stored year and label as they
        // were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request code 4 is the code the birth-year row passes to startActivityForResult.
                case 4: {
                    // If the extra is missing, falls back to 1996, the same default the picker is
                    // seeded with.
                    int year = data.getIntExtra("birth_year", 1996);
                    // Saved before updateBirthYearInfo runs, because that method reads the
                    // preference, not this local value.
                    AccountManager.setPreferenceUserBirthYear(year);
                    updateBirthYearInfo();

                    // Both callbacks are empty, so the local preference stays set whatever the
                    // remote call reports.
                    AccountManager.updateBirthYear(OnceConstant.sContext, Integer.toString(year),
                            new AccountManager.OnAccountListener() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onFailure(long error) {
                                }
                            });
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawing here picks up values changed while the fragment was not visible and sets the
        // initial checked states after onCreateView.
        updateGenderInfo();
        updateBirthYearInfo();
        updatePreparePregnancy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    /**
     * One listener serves every control; it switches on the view id, and ids without a case fall
     * through without effect.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.femaleButton:
                case R.id.femaleTextView: {
                    // true means female: updateGenderInfo draws the female option checked when the
                    // stored gender is true.
                    AccountManager.setPreferenceUserGender(true);
                    updateGenderInfo();
                    break;
                }
                case R.id.maleButton:
                case R.id.maleTextView: {
                    AccountManager.setPreferenceUserGender(false);
                    updateGenderInfo();
                    break;
                }
                case R.id.birthYearLayout: {
                    Intent pickerIntent = new Intent(mContext, MaYearPicker.class);
                    // A stored 0 is treated as no year: with 0 the picker opens at 1996, with 1988
                    // it opens at 1988.
                    int birthYear = AccountManager.getPreferenceUserBirthYear();
                    if (birthYear == 0) {
                        pickerIntent.putExtra("extra_default_birth_year", 1996);
                    } else {
                        pickerIntent.putExtra("extra_default_birth_year", birthYear);
                    }
                    // Started from the fragment rather than the activity, so the result arrives in
                    // this fragment's onActivityResult.
                    startActivityForResult(pickerIntent, 4);
                    getActivity().overridePendingTransition(R.anim.slide_enter_bottom, R.anim.slide_xdelta_stop);
                    break;
                }
                case R.id.preparePregnancyYesButton:
                case R.id.preparePregnancyYesTextView: {
                    AccountManager.setPreferencePreparePregnancy(true);
                    updatePreparePregnancy();
                    break;
                }
                case R.id.preparePregnancyNoButton:
                case R.id.preparePregnancyNoTextView: {
                    AccountManager.setPreferencePreparePregnancy(false);
                    updatePreparePregnancy();
                    break;
                }
            }
        }
    };

    /**
     * Shows the placeholder string in the placeholder colour in two cases: no stored year, or a
     * stored year of 0. Any other value is shown as a number in the regular colour, for example
     * 1990 becomes the text "1990".
     */
    private void updateBirthYearInfo() {
        if(AccountManager.isContainUserBirthYear()) {
            int birthYearInt = AccountManager.getPreferenceUserBirthYear();
            if(birthYearInt == 0) {
                String none = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_none);
                mBirthYearTextView.setText(none);
                mBirthYearTextView.setTextColor(getResources().getColor(R.color.color_80bab7b4));
            } else {
                mBirthYearTextView.setText(Integer.toString(birthYearInt));
                mBirthYearTextView.setTextColor(getResources().getColor(R.color.color_bab7b4));
            }
        } else {
            String none = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_none);
            mBirthYearTextView.setText(none);
            mBirthYearTextView.setTextColor(getResources().getColor(R.color.color_80bab7b4));
        }
    }

    /**
     * Renders the gender pair from the stored flag: the selected side gets checkbox_on and the
     * highlight colour, the other side checkbox_off and the dimmed colour.
     */
    private void updateGenderInfo() {
        if(AccountManager.getPreferenceUserGender()) {
            mFemaleButton.setBackgroundResource(R.drawable.checkbox_on);
            mFemaleTextView.setTextColor(getResources().getColor(R.color.color_68d5df));

            mMaleButton.setBackgroundResource(R.drawable.checkbox_off);
            mMaleTextView.setTextColor(getResources().getColor(R.color.color_808b8783));
        } else {
            mMaleButton.setBackgroundResource(R.drawable.checkbox_on);
            mMaleTextView.setTextColor(getResources().getColor(R.color.color_68d5df));

            mFemaleButton.setBackgroundResource(R.drawable.checkbox_off);
            mFemaleTextView.setTextColor(getResources().getColor(R.color.color_808b8783));
        }
    }

    /**
     * Same two-way rendering for the pregnancy answer, plus an analytics event with the current
     * answer. Because onResume calls this, an event is sent on every resume as well as on every
     * tap.
     */
    private void updatePreparePregnancy() {
        if (AccountManager.getPreferenceUserPreparePregnancy()) {
            mPreparePregnancyYesButton.setBackgroundResource(R.drawable.checkbox_on);
            mPreparePregnancyYesTextView.setTextColor(getResources().getColor(R.color.color_68d5df));

            mPreparePregnancyNoButton.setBackgroundResource(R.drawable.checkbox_off);
            mPreparePregnancyNoTextView.setTextColor(getResources().getColor(R.color.color_808b8783));

            GoogleAnalyticsManager.trackEvent(getActivity(), "AddData", "PreparePregnant", "Yes", "FirstPage");
        } else {
            mPreparePregnancyNoButton.setBackgroundResource(R.drawable.checkbox_on);
            mPreparePregnancyNoTextView.setTextColor(getResources().getColor(R.color.color_68d5df));

            mPreparePregnancyYesButton.setBackgroundResource(R.drawable.checkbox_off);
            mPreparePregnancyYesTextView.setTextColor(getResources().getColor(R.color.color_808b8783));

            GoogleAnalyticsManager.trackEvent(getActivity(), "AddData", "PreparePregnant", "No", "FirstPage");
        }
    }
}
