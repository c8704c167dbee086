package net.melvono.wzdworks.magicday.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.melvono.wzdworks.magicday.R;

/**
 * Page 2 of the guide to loading records from another diary app (LoadGuideActivity).
 */
public class GuideSecondFragment extends Fragment {

    public static GuideSecondFragment create(int pageNumber) {
        GuideSecondFragment fragment = new GuideSecondFragment();
        Bundle args = new Bundle();
        args.putInt("page", pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide, container, false);
        ((TextView) view.findViewById(R.id.guideTextView)).setText(R.string.guide_load_second);
        return view;
    }
}
