/*
 * Shows a three-page guide in a dimmed full-screen window, with a ViewPager above three indicator
 * views and a single next button. Every page change, whether from a swipe or from the button,
 * reaches setButtonChange through the page-change listener. That method records the page in
 * mCurrentView, lights the matching indicator and relabels the button. The click handler reads
 * mCurrentView to choose between advancing one page and closing the activity on the last page, so
 * that field has to stay in step with the pager.
 */
package net.melvono.wzdworks.magicday.view;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;

/**************************************************
 * 앱 가이드 액티비티
 **************************************************/
public class LoadGuideActivity extends AppCompatActivity {
    private final String TAG = "LoadGuideActivity";
    /**
     * Positions run from 0 to PAGER_COUNT - 1. The 3 here must match the three cases handled in
     * GuideAdapter.getItem and in setButtonChange.
     */
    private final int PAGER_COUNT = 3;
    private final int FIRST_VIEW = 0;
    private final int SECOND_VIEW = 1;
    private final int THIRD_VIEW = 2;
    private ViewPager mGuidePager = null;
    private GuideAdapter mGuideAdapter = null;

    /**
     * Indicator views whose background alone is switched between the controller_on and
     * controller_off drawables.
     */
    private View mFirstView = null;
    private View mSecondView = null;
    private View mThirdView = null;
    private Button mNextButton = null;
    /**
     * Holds the last position passed to setButtonChange. The next button uses it to decide whether
     * to finish.
     */
    private int mCurrentView = FIRST_VIEW;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_load_guide);

        // The window fills the screen and gets a fully transparent color 0 background, so the dim
        // effect set below shows through around the guide content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // FLAG_DIM_BEHIND with a dimAmount of 0.9 darkens whatever lies behind this window almost
        // completely.
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.9f;
        getWindow().setAttributes(lp);

        mGuidePager = (ViewPager) findViewById(R.id.guidePager);

        mFirstView = findViewById(R.id.firstButton);
        mSecondView = findViewById(R.id.secondButton);
        mThirdView = findViewById(R.id.thirdButton);
        mNextButton = (Button) findViewById(R.id.nextButton);
        mNextButton.setOnClickListener(mClickListener);

        mGuideAdapter = new GuideAdapter(getSupportFragmentManager());
        mGuidePager.setAdapter(mGuideAdapter);

        // Existing listeners are removed first, so this listener alone drives the indicator state.
        mGuidePager.clearOnPageChangeListeners();
        mGuidePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                MaLog.d(TAG, "onPageSelected() position = ", Integer.toString(position));
                setButtonChange(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                MaLog.d(TAG, "onPageScrolled() position = ", Integer.toString(position), " positionOffset = ", Float.toString(positionOffset));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The listener is not called for the initial page, so the first page's indicator and label
        // are set here by hand.
        setButtonChange(FIRST_VIEW);
    }

    /**
     * Offsets from the pager's current index without clamping. For example, page 0 with +1 gives
     * 1. The click handler only calls it when the current page is not the last one.
     */
    private int getItem(int offset) {
        return mGuidePager.getCurrentItem() + offset;
    }

    /**************************************************
     * 서브 버튼의 선택 변화 함수
     *
     * @param	position : 선택된 버튼
     **************************************************/
    public void setButtonChange(int position) {
        MaLog.d(TAG, "setButtonChange() position = ", Integer.toString(position));
        mCurrentView = position;
        String label;
        // A position outside 0 to 2 matches no case and leaves the views as they were, though
        // mCurrentView still takes the new value.
        switch (position) {
            case FIRST_VIEW:
                mFirstView.setBackgroundResource(R.drawable.controller_on);
                mSecondView.setBackgroundResource(R.drawable.controller_off);
                mThirdView.setBackgroundResource(R.drawable.controller_off);
                label = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.btn_next);
                mNextButton.setText(label);
                break;

            case SECOND_VIEW:
                mFirstView.setBackgroundResource(R.drawable.controller_off);
                mSecondView.setBackgroundResource(R.drawable.controller_on);
                mThirdView.setBackgroundResource(R.drawable.controller_off);
                label = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.btn_next);
                mNextButton.setText(label);
                break;

            case THIRD_VIEW:
                mFirstView.setBackgroundResource(R.drawable.controller_off);
                mSecondView.setBackgroundResource(R.drawable.controller_off);
                mThirdView.setBackgroundResource(R.drawable.controller_on);
                // Only the last page shows the confirm label instead of next, which matches the
                // click handler finishing the activity on this page.
                label = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.btn_confirm);
                mNextButton.setText(label);
                break;
        }
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.nextButton) {
                // For example, on page 1 a click calls setCurrentItem(2, true) with a smooth
                // scroll. onPageSelected then sets mCurrentView to 2, so the following click
                // finishes the activity.
                if (mCurrentView == THIRD_VIEW) {
                    finish();
                } else {
                    mGuidePager.setCurrentItem(getItem(+1), true);
                }
            }
        }
    };

    /**************************************************
     *
     * 가이드 페이저 아답터
     *
     **************************************************/
    private class GuideAdapter extends FragmentStatePagerAdapter {
        public GuideAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a fresh fragment through the page class's create factory and passes
            // in the position. The state adapter asks for one whenever a page has to be
            // (re)created.
            Fragment fragment = null;
            switch (position) {
                case FIRST_VIEW:
                    fragment = GuideFirstFragment.create(position);
                    break;
                case SECOND_VIEW:
                    fragment = GuideSecondFragment.create(position);
                    break;
                case THIRD_VIEW:
                    fragment = GuideThirdFragment.create(position);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return PAGER_COUNT;
        }
    }
}
