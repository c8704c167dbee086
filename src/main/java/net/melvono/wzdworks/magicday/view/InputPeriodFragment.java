/*
 * Shows the stored menstrual cycle length and period length as two tappable rows, and lets the
 * user change either one through the MaNumberPicker activity. Values live in preferences under
 * "menses_cycle" (default 28) and "menses_term" (default 5). A row click opens the picker with a
 * request code. onActivityResult writes the picked number back and calls setMensesInfo to redraw
 * both rows. The host activity must implement OnFragmentInteractionListener, and onAttach must run
 * before any click, because it sets the context the click handler uses to build intents.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyrelix.android.widget.ScalableLinearLayout;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.view.base.MaNumberPicker;

public class InputPeriodFragment extends Fragment {
    private final String TAG = "InputPeriodFragment";

    /**
     * Create a new instance of InputPeriodFragment, providing "num"
     * as an argument.
     */
    public static InputPeriodFragment create(int num) {
        // The number is stored under the "page" argument key, but nothing in this class reads it
        // back.
        InputPeriodFragment f = new InputPeriodFragment();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("page", num);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.fragment_input_period, container, false);

        // The text views must be found before setMensesInfo runs below, because it writes straight
        // into them.
        mMensesCycleTextView = (TextView)rootView.findViewById(R.id.inputCycleTextView);
        mMensesTermTextView = (TextView)rootView.findViewById(R.id.inputTermTextView);

        mMensesCycleLayout = (ScalableLinearLayout)rootView.findViewById(R.id.line1Layout);
        mMensesTermLayout = (ScalableLinearLayout)rootView.findViewById(R.id.line2Layout);

        mMensesCycleLayout.setOnClickListener(mClickListener);
        mMensesTermLayout.setOnClickListener(mClickListener);

        setMensesInfo();

        return rootView;
    }

    /**
     * Forwards the uri to the host activity; after onDetach clears the listener this does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the cast throws, mContext is left unset and the exception is rethrown with a
            // message naming the activity.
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
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    private OnFragmentInteractionListener mListener;

    private TextView mMensesCycleTextView = null;
    private TextView mMensesTermTextView = null;

    private ScalableLinearLayout mMensesCycleLayout = null;
    private ScalableLinearLayout mMensesTermLayout = null;

    private Context mContext = null;

    /**
     * Both rows are rebuilt from preferences on every call, so it works both for the first draw
     * and after a picker result. The singular unit string is chosen only for a value of exactly 1.
     * For example, a cycle of 28 gives "28" plus the plural unit, and a term of 1 gives "1" plus
     * the singular unit.
     */
    private void setMensesInfo() {
        int mensesCycle = MaPreference.getPreferences(OnceConstant.sContext, "menses_cycle", 28);

        String day = "";
        if (mensesCycle == 1) {
            day = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.input_day_unit);
        } else {
            day = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.input_days_unit);
        }

        String cycleText = String.format("%d%s", mensesCycle, day);
        mMensesCycleTextView.setText(cycleText);

        int mensesTerm = MaPreference.getPreferences(OnceConstant.sContext, "menses_term", 5);
        String termDay = MaResourceUtil.getStringResource(OnceConstant.sContext,
                mensesTerm == 1 ? R.string.input_day_unit : R.string.input_days_unit);
        String termText = String.format("%d%s", mensesTerm, termDay);
        mMensesTermTextView.setText(termText);

        MaLog.d(TAG, "setMensesInfo cycle = ", Integer.toString(mensesCycle), " term = ", Integer.toString(mensesTerm));
    }

    /**
     * Each row opens the same picker with its own range and request code: the cycle uses 1 to 365
     * and code 5, the term uses 1 to 30 and code 6. The starting number is read with the same
     * defaults as setMensesInfo, so the picker opens on the value the row shows.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;

            switch(v.getId()) {
                case R.id.line1Layout:
                    intent = new Intent(mContext, MaNumberPicker.class);
                    intent.putExtra("extra_picker_min_number", 1);
                    intent.putExtra("extra_picker_max_number", 365);
                    intent.putExtra("extra_picker_current_number",
                            MaPreference.getPreferences(OnceConstant.sContext,
                                    "menses_cycle", 28));
                    startActivityForResult(intent, 5);
                    // Called right after starting the picker so the slide-up animation applies to
                    // that transition.
                    getActivity().overridePendingTransition(R.anim.slide_enter_bottom, R.anim.slide_xdelta_stop);
                    break;
                case R.id.line2Layout:
                    intent = new Intent(mContext, MaNumberPicker.class);
                    intent.putExtra("extra_picker_min_number", 1);
                    intent.putExtra("extra_picker_max_number", 30);
                    intent.putExtra("extra_picker_current_number",
                            MaPreference.getPreferences(OnceConstant.sContext,
                                    "menses_term", 5));
                    startActivityForResult(intent, 6);
                    getActivity().overridePendingTransition(R.anim.slide_enter_bottom, R.anim.slide_xdelta_stop);
                    break;
            }

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker leaves preferences untouched. If the result lacks
        // "extra_picker_number", 0 is stored.
        if (resultCode == Activity.RESULT_OK) {
            switch(requestCode) {
                case 5:
                    int value = data.getIntExtra("extra_picker_number", 0);
                    MaPreference.setPreferences(OnceConstant.sContext, "menses_cycle", value);

                    setMensesInfo();
                    break;
                case 6:
                    int period = data.getIntExtra("extra_picker_number", 0);
                    MaPreference.setPreferences(OnceConstant.sContext, "menses_term", period);

                    setMensesInfo();
                    break;
            }
        }
    }

}
