// Stand-in for the BuzzAdBenefit SDK (not served by any registry): no ads ever fill; only the members the cash button SDK calls.
package com.zenvitec.buzzad.benefit.presentation.feed;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

/** The ad feed page: with no ads to show it shows an empty-feed line. */
public class FeedFragment extends Fragment {
    public interface FeedScrollListener {
        void onScroll(int element, int extra);
    }

    private FeedScrollListener scrollListener;

    public void setFeedHeaderAnimationSettings(FeedScrollListener listener, int offset) { scrollListener = listener; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView empty = new TextView(inflater.getContext());
        empty.setGravity(Gravity.CENTER);
        empty.setText("No ads right now.");
        return empty;
    }
}
