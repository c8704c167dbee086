/*
 * Shows the magazine items held in MagazineManager.mMagazineItems: item 0 fills a header panel
 * above a grid, and the grid cells show items 1 onward. A message handler is registered with
 * MessageHandlerManager when the fragment is constructed and removed in onDestroy. Messages 300
 * and 301 redraw the grid, and 301 also reloads the header and checks for a pending pushed item.
 * onResume either starts a load when the list is empty or opens the pushed item whose id is in
 * OnceConstant.sOpenObjectId. Taps open MagazineActivity or EventPageActivity depending on the
 * item's "subcategory" property.
 */
package net.melvono.wzdworks.magicday.view.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.core.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cyrelix.android.widget.ScalableLinearLayout;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.api.scheme.Content;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.manager.MagazineManager;
import net.melvono.wzdworks.magicday.manager.MessageHandlerManager;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaNetworkUtil;

@Deprecated
public class MagazineFragment extends Fragment {
    private final String TAG = "MagazineFragment";
    
    /**
     * Registered in the constructor, so it can receive messages before the fragment is attached;
     * handleMessage drops anything that arrives while no activity is present.
     */
    final Handler mMessageHandler = new MessageHandler(this);
    
    /**
     * Set in onAttach and cleared in onDetach; message 301 and loadHeaderView do nothing while it
     * is false.
     */
    boolean mIsAttached = false;
    
    private ScalableLinearLayout mDisconnectLayout = null;
    private LinearLayout mHeaderLoadingLayout = null;
    
    private View mMagazineHeaderLayout = null;

    private ImageView mBadgeImageView = null;

    /**
     * The attaching activity, used to build intents and by the adapter constructor, so the adapter
     * can only be created after onAttach, which is why it is built in onCreateView.
     */
    private Context mContext = null;
    
    /**
     * With an empty list the tap does nothing; otherwise a null or "4" subcategory opens
     * MagazineActivity and any other value opens EventPageActivity, both with position 0.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.thumbImageView:
                    if (MagazineManager.mMagazineItems.size() > 0) {
                        String eventCategory = MagazineManager.mMagazineItems.get(0).getProperty("subcategory");
                        if (eventCategory == null || eventCategory.equals("4")) {
                            Intent intent = new Intent(mContext, MagazineActivity.class);
                            intent.putExtra("extra_magazine_position", 0);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(mContext, EventPageActivity.class);
                            intent.putExtra("extra_magazine_position", 0);
                            startActivity(intent);
                        }
                    }
                    break;
            }
        }
    };

    private GridViewWithHeaderAndFooter mGridView = null;
    private MagazineGridAdapter mGridAdapter = null;

    private ImageView mHeaderImageView = null;
    private TextView mHeaderTitle = null;
    private TextView mHeaderSubTitle = null;

    private View mMagazineFragmentView = null;

    /**
     * The handler is static and holds the fragment only weakly, so queued messages do not keep a
     * discarded fragment alive; a message for a collected fragment is ignored.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<MagazineFragment> mActivity;

        public MessageHandler(MagazineFragment activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MagazineFragment activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }
    
    /**
     * Both arguments are ignored and no arguments bundle is set.
     */
    public static MagazineFragment newInstance(String param1, String param2) {
        MagazineFragment fragment = new MagazineFragment();
        return fragment;
    }

    public MagazineFragment() {
        // Paired with removeHandler in onDestroy; the handler stays registered for the fragment's
        // whole lifetime, not just while its view exists.
        MessageHandlerManager.addHandler(mMessageHandler);
    }

    private void handleMessage(Message msg) {
        if (getActivity() == null) {
            return;
        }
        switch (msg.what) {
            // Only redraws the visible cells; the adapter is not notified, so getCount is not
            // re-read here.
            case 300 :
                MaLog.i(TAG, "handleMessage MAGAZINE_GRID_UPDATE_MESSAGE");
                if (mGridView != null) {
                    mGridView.invalidateViews();
                }
                break;
            case 301:
                // The attached check comes first because loadHeaderView and showPushMagazineView
                // both need mContext and a live fragment.
                if (mIsAttached != true) {
                    return;
                }
                if (mDisconnectLayout != null && mDisconnectLayout.getVisibility() == View.VISIBLE) {
                    mDisconnectLayout.setVisibility(View.GONE);
                }

                loadHeaderView();

                if (mGridView != null) {
                    mGridView.invalidateViews();
                }

                showPushMagazineView();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The inflated view is cached and handed back by later onCreateView calls, so it must be
        // taken out of its old parent first; Android refuses to add a view that already has a
        // parent.
        if (mMagazineFragmentView != null) {
            ViewGroup parent = (ViewGroup) mMagazineFragmentView.getParent();
            if (parent != null) {
                parent.removeView(mMagazineFragmentView);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageHandlerManager.removeHandler(mMessageHandler);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        MaLog.i(TAG, "onActivityResult magazine");
        
    }

    @Override
    public void onResume() {
        super.onResume();
        MaLog.i(TAG, "onResume magazine");

        // When items already exist, a pending pushed item is opened right away instead of waiting
        // for a load.
        if (MagazineManager.mMagazineItems.size() == 0) {
            MagazineManager.loadMagazineItem();
        } else {
            showPushMagazineView();
        }

        // Relies on onCreateView having run, because mGridAdapter and mDisconnectLayout are only
        // set there.
        mGridAdapter.notifyDataSetChanged();

        // Check Network is Online
        boolean bisOnline = MaNetworkUtil.isOnline(OnceConstant.sContext);
        // Offline, the disconnect banner is shown and the header is left as it was; online, the
        // banner is hidden and the header is rebuilt from item 0.
        if (bisOnline == true) {
            mDisconnectLayout.setVisibility(View.GONE);
            loadHeaderView();
        } else {
            mDisconnectLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Setup runs only on the first call; later calls reuse the same tree, so the listeners,
        // spacer header and footer are added exactly once.
        if (mMagazineFragmentView == null) {
            View view = inflater.inflate(R.layout.fragment_magazine, container, false);

            mDisconnectLayout = (ScalableLinearLayout) view.findViewById(R.id.disconnectLayout);

            mGridView = (GridViewWithHeaderAndFooter) view.findViewById(R.id.magazineGridView);

            mMagazineHeaderLayout = view.findViewById(R.id.magazineHeaderLayout);

            mHeaderLoadingLayout = (LinearLayout) view.findViewById(R.id.headerLoadingLayout);
            mHeaderImageView = (ImageView) view.findViewById(R.id.thumbImageView);
            mHeaderTitle = (TextView) view.findViewById(R.id.headerTitleTextView);
            mHeaderSubTitle = (TextView) view.findViewById(R.id.headerSubTitleTextView);
            mBadgeImageView = (ImageView) view.findViewById(R.id.categoryBadgeImageView);

            mGridAdapter = new MagazineGridAdapter();

            // Empty spacer that becomes the grid's first header, sized to match the header panel
            // so the first row of cells starts below it.
            final View marginView = new View(getActivity());

            mMagazineHeaderLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first call so the spacer is added only
                    // once; API levels below 16 only have the older method name.
                    if (Build.VERSION.SDK_INT < 16)
                        mMagazineHeaderLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    else
                        mMagazineHeaderLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // The header panel's measured width and height are only known after layout,
                    // which is why this runs in a global layout callback.
                    marginView.setLayoutParams(new FrameLayout.LayoutParams(mMagazineHeaderLayout.getWidth(),
                            mMagazineHeaderLayout.getHeight()));

                    try {
                        mGridView.addHeaderView(marginView, null, false);
                        if (mGridAdapter != null) {
                            mGridView.setAdapter(mGridAdapter);
                        }
                    } catch (Exception e) {
                        // Failures while adding the header view are ignored
                    }
                }
            });

            mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // The header panel is not part of the grid, so it is moved up by the grid's
                    // scroll distance to look as if it scrolls with the cells over the spacer.
                    int scrollY = getScrollY();

                    ViewCompat.setTranslationY(mMagazineHeaderLayout, -scrollY);
                }
            });

            mHeaderImageView.setOnClickListener(mClickListener);

            mMagazineFragmentView = view;

            // The footer is not selectable and carries no data.
            ViewGroup footerView = (ViewGroup)inflater.inflate(R.layout.magazine_list_footer, mGridView, false);
            mGridView.addFooterView(footerView, null, false);
        }

        return mMagazineFragmentView;
    }

    //////////////////////////////////////// Header View

    private int getScrollY() {
        // Estimates the scroll distance from the first visible child, assuming every row is as
        // tall as that child; with no children the result is 0.
        View c = mGridView.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = mGridView.getFirstVisiblePosition();
        int top = c.getTop();
        // A positive top such as top padding is clamped to 0 so the result never goes negative;
        // for example, with position 2, child height 300 and top -50, the result is 50 + 2 * 300 =
        // 650.
        if (top > 0) {
            top = 0;
        }
        return -top + firstVisiblePosition * c.getHeight();
    }

    /////////////////////////////////// Grid View

    public class MagazineGridAdapter extends BaseAdapter {
        public MagazineGridAdapter() {
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        private LayoutInflater mInflater = null;

        List<Content.Event> mEventList = new ArrayList<>();

        /**
         * Every cell is disabled so the grid does not react to taps itself; taps are handled only
         * by each cell's bodyImageView listener.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public int getCount() {
            // One less than the list size because item 0 is left out, so 5 items give 4 cells
            // showing items 1 to 4, and an empty list gives 0.
            return MagazineManager.mMagazineItems.size() > 0 ? MagazineManager.mMagazineItems.size() -1 : MagazineManager.mMagazineItems.size();
        }
        @Override
        public Object getItem(int position) {
            return MagazineManager.mMagazineItems.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;

            if (convertView == null) {
                view = mInflater.inflate(R.layout.item_magazine_body, parent, false);
            } else {
                view = convertView;
            }

            // The first item is shown in the header, so the grid starts at the second one
            final int newPosition = position + 1;
            final View cellView = view;
            // The tag records which item this possibly recycled cell now shows, so the image
            // callback below can tell whether its result still belongs here.
            cellView.setTag(R.id.bodyImageView, newPosition);

            Content contentObj = MagazineManager.mMagazineItems.get(newPosition);
            mEventList = contentObj.getEvents();

            // "0" gives badge_d and "1" to "3" give badge_a to badge_c; "4" or a missing value
            // hides the badge, and any other value leaves it visible with the image it already
            // had.
            final String eventCategory = contentObj.getProperty("subcategory");
            ImageView eventImageView = (ImageView) view.findViewById(R.id.categoryBadgeImageView);
            if (eventCategory != null && eventImageView != null) {
                eventImageView.setVisibility(View.VISIBLE);

                if (eventCategory.equals("0")) {
                    eventImageView.setImageResource(R.drawable.badge_d);
                } else if (eventCategory.equals("1")) {
                    eventImageView.setImageResource(R.drawable.badge_a);
                } else if (eventCategory.equals("2")) {
                    eventImageView.setImageResource(R.drawable.badge_b);
                } else if (eventCategory.equals("3")) {
                    eventImageView.setImageResource(R.drawable.badge_c);
                } else if (eventCategory.equals("4")) {
                    eventImageView.setVisibility(View.GONE);
                }
            } else if (eventImageView != null) {
                eventImageView.setVisibility(View.GONE);
            }

            final ImageView bodyImageView = (ImageView) view.findViewById(R.id.bodyImageView);
            if (bodyImageView != null) {
                // A new listener replaces the old one on every bind, so a recycled cell always
                // opens the item it currently shows, chosen by the same subcategory rule as the
                // header.
                bodyImageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (MagazineManager.mMagazineItems.size() > 0) {
                            if (eventCategory == null || eventCategory.equals("4")) {
                                Intent intent = new Intent(mContext, MagazineActivity.class);
                                intent.putExtra("extra_magazine_position", newPosition);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(mContext, EventPageActivity.class);
                                intent.putExtra("extra_magazine_position", newPosition);
                                startActivity(intent);
                            }
                        }
                    }
                });
            }
            final LinearLayout contentsLoadingView = (LinearLayout) view.findViewById(R.id.contentsLoadingLayout);

            // Title
            final TextView itemTitleTextView = (TextView) view.findViewById(R.id.itemTitleTextView);

            final String imageUrl = contentObj.getProperty("grid_image_link");
            String titleString = contentObj.getTitle();

            if (itemTitleTextView != null) {
                itemTitleTextView.setText(titleString);
            }
            if (contentsLoadingView != null) {
                // The loading view stays up until a bitmap for this same item arrives.
                contentsLoadingView.setVisibility(View.VISIBLE);
            }

            MaLog.i(TAG, "getView() imageUrl = ", imageUrl);

            // The request is tied to the fragment's lifecycle and asks for a 342 by 336 bitmap;
            // the target is not bound to the cell, so a recycled cell can still receive an older
            // request's result.
            Glide.with(MagazineFragment.this).asBitmap().load(imageUrl).into(new SimpleTarget<Bitmap>(342, 336) {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    MaLog.i(TAG, "getView() onResourceReady = ", resource.toString());
                    // If a cell was bound to item 3 and then reused for item 7 before the load
                    // finished, its tag is 7, so the bitmap for item 3 is dropped.
                    if (resource != null && Integer.valueOf(newPosition).equals(cellView.getTag(R.id.bodyImageView))) {
                        if (contentsLoadingView != null) {
                            contentsLoadingView.setVisibility(View.GONE);
                        }
                        if (bodyImageView != null) {
                            bodyImageView.setImageBitmap(resource);
                        }
                    }
                }
            });

            return view;
        }
    }
    
    ////////////////////////////////////////////////// Activity Override
    
    @Override
    public void onAttach(Activity activity) {
        // The stored activity serves as the context for intents and the adapter's inflater.
        super.onAttach(activity);
        
        try {
            mContext = activity;
            mIsAttached = true;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mIsAttached = false;
    }

    private void loadHeaderView() {
        // Loading the header needs mContext and a started Glide request, so nothing runs while
        // detached.
        if (mIsAttached != true) {
            MaLog.e(TAG, "loadHeaderView mIsAttached = ", Boolean.toString(mIsAttached));
            return;
        }

        // The null check on mHeaderImageView means nothing happens before onCreateView has found
        // the header views.
        if (MagazineManager.mMagazineItems.size() > 0 && mHeaderImageView != null) {
            // Header ImageView
            mHeaderLoadingLayout.setVisibility(View.VISIBLE);
            Content contentObj = MagazineManager.mMagazineItems.get(0);

            final String headerUrl = contentObj.getProperty("header_image_link");

            final String eventCategory = contentObj.getProperty("subcategory");

            // Same badge mapping as the grid cells, applied to the header's badge view.
            if (eventCategory != null) {
                mBadgeImageView.setVisibility(View.VISIBLE);

                if (eventCategory.equals("0")) {
                    mBadgeImageView.setImageResource(R.drawable.badge_d);
                } else if (eventCategory.equals("1")) {
                    mBadgeImageView.setImageResource(R.drawable.badge_a);
                } else if (eventCategory.equals("2")) {
                    mBadgeImageView.setImageResource(R.drawable.badge_b);
                } else if (eventCategory.equals("3")) {
                    mBadgeImageView.setImageResource(R.drawable.badge_c);
                } else if (eventCategory.equals("4")) {
                    mBadgeImageView.setVisibility(View.GONE);
                }
            } else {
                mBadgeImageView.setVisibility(View.GONE);
            }

            // A 720 by 400 bitmap is requested and replaces the header image when it arrives;
            // title and subtitle are set at once, without waiting for it.
            Glide.with(this).asBitmap().load(headerUrl).into(new SimpleTarget<Bitmap>(720, 400) {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    if (resource != null) {
                        mHeaderLoadingLayout.setVisibility(View.GONE);
                        mHeaderImageView.setImageBitmap(resource);
                    }
                }
            });

            mHeaderTitle.setText(contentObj.getTitle());
            mHeaderSubTitle.setText(contentObj.getSubTitle());
        }
    }

    private void showPushMagazineView() {
        // Nothing happens when no pushed id is pending or no items are loaded yet, so the id stays
        // set for a later call.
        if (OnceConstant.sOpenObjectId == null ||
                OnceConstant.sOpenObjectId.length() == 0 ||
                MagazineManager.mMagazineItems.size() == 0) {
            return;
        }
        // Linear search comparing each item's "_id" with the pending id; the first match wins.
        for (int index = 0; index < MagazineManager.mMagazineItems.size(); index++) {
            Content magazineObj = MagazineManager.mMagazineItems.get(index);
            String magazineId = magazineObj.getProperty("_id");

            MaLog.d(TAG, "MagicDayConstant.sOpenObjectId = ", OnceConstant.sOpenObjectId, " magazineId = ", magazineId);

            if (OnceConstant.sOpenObjectId.equals(magazineId)) {
                String eventCategory = magazineObj.getProperty("subcategory");
                // The activity is chosen by the same subcategory rule as taps, but the extra is
                // the item's full list index, so item 0 gives 0 and the third item gives 2.
                if (eventCategory == null || eventCategory.equals("4")) {
                    Intent intent = new Intent(mContext, MagazineActivity.class);
                    intent.putExtra("extra_magazine_position", index);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, EventPageActivity.class);
                    intent.putExtra("extra_magazine_position", index);
                    startActivity(intent);
                }

                // The id is cleared after opening, so a later onResume or message 301 does not
                // open the same item again; with no match the id is kept.
                OnceConstant.sOpenObjectId = "";

                return;
            }
        }
    }
}
