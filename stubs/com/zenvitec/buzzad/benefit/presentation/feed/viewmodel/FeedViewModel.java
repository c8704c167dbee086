// Stand-in for the BuzzAd SDK's feed view model (not served by any registry): the total reward of the ads
// in the feed, which stays 0 as ads never fill.
package com.zenvitec.buzzad.benefit.presentation.feed.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class FeedViewModel extends ViewModel {
    private final MutableLiveData<Integer> totalReward = new MutableLiveData<>(0);

    public LiveData<Integer> getTotalReward() {
        return totalReward;
    }
}
