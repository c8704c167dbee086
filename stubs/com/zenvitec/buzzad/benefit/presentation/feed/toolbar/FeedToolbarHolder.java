// Stand-in for the BuzzAd SDK's feed toolbar holder (not served by any registry).
package com.zenvitec.buzzad.benefit.presentation.feed.toolbar;

import android.app.Activity;
import android.view.View;

public interface FeedToolbarHolder {
    View getView(Activity activity, String unitId);

    void onTotalRewardUpdated(Integer totalReward);
}
