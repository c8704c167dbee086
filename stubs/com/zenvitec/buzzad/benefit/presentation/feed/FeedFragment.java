// Stand-in for the BuzzAd SDK's ad feed list (not served by any registry). Ads never fill here, so the
// feed shows that it is empty and reports on init that it has nothing to show.
package com.zenvitec.buzzad.benefit.presentation.feed;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class FeedFragment extends Fragment {
    public interface FeedEventListener {
        void onFeedInit(boolean result);
    }

    public interface FeedScrollListener {
        void onScroll(int element, int extra);
    }

    private FeedScrollListener scrollListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView emptyView = new TextView(inflater.getContext());
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText(R.string.bz_feed_empty);
        return emptyView;
    }

    public void init(FeedConfig config, FeedEventListener listener) {
        if (listener != null) {
            listener.onFeedInit(false);
        }
    }

    public void setFeedHeaderAnimationSettings(FeedScrollListener listener, int offset) {
        scrollListener = listener;
    }
}
