package net.melvono.wzdworks.magicday.view;

import net.melvono.wzdworks.magicday.R;

/**
 * Page 2 of the guide to loading records from another diary app (LoadGuideActivity).
 */
public class GuideSecondFragment extends GuideFirstFragment {

    public static GuideSecondFragment create(int pageNumber) {
        return new GuideSecondFragment();
    }

    @Override
    protected int getGuideText() {
        return R.string.guide_load_second;
    }
}
