package net.melvono.wzdworks.magicday.view;

import net.melvono.wzdworks.magicday.R;

/**
 * Page 3 of the guide to loading records from another diary app (LoadGuideActivity).
 */
public class GuideThirdFragment extends GuideFirstFragment {

    public static GuideThirdFragment create(int pageNumber) {
        return new GuideThirdFragment();
    }

    @Override
    protected int getGuideText() {
        return R.string.guide_load_third;
    }
}
