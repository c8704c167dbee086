/*
 * Shows the cover of the article held by the MagazineActivity the fragment is attached to: the
 * intro title, title, subtitle and source text. The item is read from the activity when the
 * fragment attaches, before its view is built, so it is shared with the activity rather than
 * passed through the arguments.
 */
package net.melvono.wzdworks.magicday.view.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.api.scheme.Content;

/**
 * Cover page of an article in MagazineActivity: its titles and source.
 */
public class MagazineStartFragment extends Fragment {

    private Content mMagazineItem = null;

    public static MagazineStartFragment create(int page) {
        MagazineStartFragment fragment = new MagazineStartFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        // The page number goes into the arguments bundle, which Android keeps when it recreates
        // the fragment.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // When attached to any other activity, the item stays null and the layout's own texts are
        // left in place.
        if (activity instanceof MagazineActivity) {
            mMagazineItem = ((MagazineActivity) activity).mMagazineItem;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_magazine_start, container, false);
        if (mMagazineItem != null) {
            ((TextView) view.findViewById(R.id.introTitleTextView)).setText(mMagazineItem.getIntroTitle());
            ((TextView) view.findViewById(R.id.titleTextView)).setText(mMagazineItem.getTitle());
            ((TextView) view.findViewById(R.id.subTitleTextView)).setText(mMagazineItem.getSubTitle());
            ((TextView) view.findViewById(R.id.sourceTextView)).setText(mMagazineItem.getSourceText());
        }
        return view;
    }
}
