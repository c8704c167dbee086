// Stand-in for the BuzzAd SDK's feed view model factory (not served by any registry).
package com.zenvitec.buzzad.benefit.presentation.feed;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.zenvitec.buzzad.benefit.presentation.feed.viewmodel.FeedViewModel;

public class FeedViewModelFactory implements ViewModelProvider.Factory {
    public FeedViewModelFactory(Activity activity, FeedConfig config) {
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new FeedViewModel();
    }
}
