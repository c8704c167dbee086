package net.melvono.wzdworks.magicday.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.melvono.wzdworks.magicday.R;

/**
 * Page 1 of the guide to loading records from another diary app (LoadGuideActivity); the other
 * pages show their own text in the same layout.
 */
public class GuideFirstFragment extends Fragment {

    public static GuideFirstFragment create(int pageNumber) {
        return new GuideFirstFragment();
    }

    protected int getGuideText() {
        return R.string.guide_load_first;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide, container, false);
        ((TextView) view.findViewById(R.id.guideTextView)).setText(getGuideText());
        return view;
    }
}
