/*
 * Shows news items in a two-column staggered grid with pull-to-refresh. onViewCreated connects the
 * RecyclerView to a NewsRecyclerViewAdapter that holds the same mNewsArray instance, so filling
 * that list and notifying the adapter is how new content appears. requestNewsContents calls
 * MalangAPI.getNews on first display and on every swipe; success replaces the list contents, and
 * both success and failure stop the spinner.
 */
package net.melvono.wzdworks.magicday.view.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.api.MalangAPI;
import net.melvono.wzdworks.magicday.api.callback.MalangCallback;
import net.melvono.wzdworks.magicday.api.scheme.News;

public class NewsFragment extends Fragment {
    private final String TAG = NewsFragment.class.getSimpleName();

    private RecyclerView mRecyclerView;
    private StaggeredGridLayoutManager mStgaggeredGridLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * The adapter keeps a reference to this list, so it must be changed in place and never
     * reassigned.
     */
    private ArrayList<News> mNewsArray = new ArrayList<>();
    private NewsRecyclerViewAdapter mNewsRecyclerViewAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news, null, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView)view.findViewById(R.id.rv_news_contents);

        // The grid has two vertical columns, and items of different heights fill them unevenly.
        mStgaggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mStgaggeredGridLayoutManager);

        mNewsRecyclerViewAdapter = new NewsRecyclerViewAdapter(getActivity(), mNewsArray);
        mRecyclerView.setAdapter(mNewsRecyclerViewAdapter);

        mSwipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swype_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestNewsContents();
            }
        });
        // Calling setRefreshing in code does not trigger the refresh listener, so the spinner is
        // turned on by hand and the first request is made directly.
        mSwipeRefreshLayout.setRefreshing(true);
        requestNewsContents();
    }

    private void requestNewsContents() {
        MalangAPI.getNews(new MalangCallback<List<News>>() {
            @Override
            public void onResponse(List<News> newsList) {
                try {
                    // Clearing before addAll replaces the whole list, so repeated refreshes do not
                    // pile up duplicates. Any exception in this block is printed and dropped after
                    // the list may already have been cleared.
                    mNewsArray.clear();
                    mNewsArray.addAll(newsList);
                    mNewsRecyclerViewAdapter.notifyDataSetChanged();
                    mSwipeRefreshLayout.setRefreshing(false);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onException(int statusCode, Exception e) {
                // The status code and exception are ignored; the items already shown stay as they
                // were and only the spinner stops.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

    }
}
