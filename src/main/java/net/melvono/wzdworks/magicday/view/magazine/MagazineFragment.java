/*
 * Shows a magazine list in which the first item of the shared MagazineManager.mMagazineItems list
 * fills a floating header (image, title, subtitle, category badge) and the remaining items fill a
 * grid through the inner adapter, which offsets each grid position by one. The header lies above
 * the grid; a blank spacer of the header's size is added as the grid's first header view, and each
 * scroll moves the real header up by the computed scroll distance. A Handler is registered with
 * MessageHandlerManager in the constructor and removed in onDestroy; it redraws the grid on
 * message 300, and on message 301 it hides the offline layout, reloads the header and opens any
 * pending pushed magazine. onResume starts loading when the list is empty, opens a magazine named
 * by MagicDayConstant.sOpenObjectId, and requests a Tapjoy placement. Taps on the header or on
 * grid images open EventPageActivity or MagazineActivity, passing the item's index in the shared
 * list.
 */
package net.melvono.wzdworks.magicday.view.magazine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cyrelix.android.widget.ScalableLinearLayout;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.List;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.api.MalangAPI;
import net.melvono.wzdworks.magicday.api.scheme.Content;
import net.melvono.wzdworks.magicday.define.MagicDayConstant;
import net.melvono.wzdworks.magicday.manager.MagazineManager;
import net.melvono.wzdworks.magicday.manager.MessageHandlerManager;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaNetworkUtil;

public class MagazineFragment extends Fragment {
	private final String TAG = "MagazineFragment";

	private ScalableLinearLayout mDisconnectLayout = null;
	private RelativeLayout mMagazineLayout = null;
	private LinearLayout mHeaderLoadingLayout = null;
	private View mMagazineHeaderLayout = null;
	private TJPlacement mOfferwallPlacement;
	private int mMinHeaderTranslation;
	private ImageView mBadgeImageView = null;

	/**
	 * Receives messages for the whole life of the fragment object, including times when it has no
	 * activity, so it returns early when getActivity() is null because startActivity and the views
	 * need one.
	 */
	public android.os.Handler mMessageHandler = new android.os.Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(getActivity() == null) {
				return;
			}
			switch (msg.what) {
            // Redraws only the visible cells, which read the shared list again in getView.
            case 300:
                MaLog.i(TAG, "handleMessage MAGAZINE_GRID_UPDATE_MESSAGE");
                if(mGridView != null) {
                    mGridView.invalidateViews();
                }
                break;
			// Runs only while attached, because loadHeaderView and showPushMagazineView start
			// Glide requests and activities.
			case 301:
				// connection restored
				if(mIsAttached) {
					if(mDisconnectLayout != null && mDisconnectLayout.getVisibility() == View.VISIBLE) {
						mDisconnectLayout.setVisibility(View.GONE);
					}
					loadHeaderView();
                    if(mGridView != null) {
                        mGridView.invalidateViews();
                    }
					showPushMagazineView();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 메인 탭 > 매거진 탭 > 스크롤 시 타이틀 와이드 스트링을 클릭하면 각 매거진 페이지
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			// The header image always shows item 0 of the list, so the click opens position 0.
			case R.id.thumbImageView:
				if (MagazineManager.mMagazineItems.size() > 0) {
					final String eventCategory = MagazineManager.mMagazineItems
							.get(0).getProperty("subcategory");

					// A subcategory that is null or "4" opens MagazineActivity, and any other
					// value (for example "2") opens EventPageActivity; showPushMagazineView and
					// the grid cells use the same rule.
					if (eventCategory != null && !eventCategory.equals("4")) {
						Intent intent = new Intent(mContext,
								EventPageActivity.class);
						intent.putExtra("extra_magazine_position", 0);
						startActivity(intent);
					} else {
						Intent intent = new Intent(mContext,
								MagazineActivity.class);
						intent.putExtra("extra_magazine_position", 0);
						startActivity(intent);
					}
				}
				break;
			}
		}
	};

	/**
	 * mOfferwallPlacement holds a placement only between onContentReady and a failure or
	 * dismissal.
	 */
	private TJPlacementListener mPlacementListener = new TJPlacementListener() {

		@Override
		public void onRequestSuccess(TJPlacement placement) {
		}

		@Override
		public void onRequestFailure(TJPlacement placement, TJError error) {
			mOfferwallPlacement = null;
		}

		@Override
		public void onContentReady(TJPlacement placement) {
			// Save this placement instance
			mOfferwallPlacement = placement;
		}

		@Override
		public void onContentShow(TJPlacement placement) {
		}

		@Override
		public void onContentDismiss(TJPlacement placement) {
			// User has left the Offerwall
			// Issue another content request.
			TJPlacement p = new TJPlacement(getActivity(), "Magazine", mPlacementListener);
			p.requestContent();
			// Abandon the current placement
			mOfferwallPlacement = null;
		}

		@Override
		public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
		}

		@Override
		public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
		}
	};


	private Context mContext = null;
	private GridViewWithHeaderAndFooter mGridView = null;
	private MagazineGridAdapter mGridAdapter = null;
	private ImageView mHeaderImageView = null;
	private TextView mHeaderTitle = null;
	private TextView mHeaderSubTitle = null;
	private View mMagazineFragmentView = null;
	boolean mIsAttached = false;

	/**
	 * @return A new instance of fragment MagazineFragment.
	 */
	public static MagazineFragment newInstance(String param1, String param2) {
		// Both parameters are ignored, and no arguments bundle is set.
		MagazineFragment fragment = new MagazineFragment();
		return fragment;
	}

	public MagazineFragment() {
		// Registration happens at construction and is undone only in onDestroy, so the handler
		// keeps receiving messages between onDestroyView and onDestroy.
		MessageHandlerManager.addHandler(mMessageHandler);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detach the cached view so it can be reused on the next onCreateView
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
		MaLog.i(TAG,"onActivityResult magazine");
	}

	@Override
	public void onResume() {
		super.onResume();
		MaLog.i(TAG, "onResume magazine");
		// An empty list triggers a load; otherwise a magazine requested by a push may be opened
		// immediately.
		if (MagazineManager.mMagazineItems.size() == 0) {
			MagazineManager.loadMagazineItem();
		} else {
			showPushMagazineView();
		}
		// mGridAdapter and mDisconnectLayout are created in onCreateView, which runs before
		// onResume.
		mGridAdapter.notifyDataSetChanged();
		// When offline, the header keeps its previous content and the offline layout stays shown
		// until message 301 hides it.
		if (MaNetworkUtil.isOnline(MagicDayConstant.sContext)) {
			mDisconnectLayout.setVisibility(View.GONE);
			loadHeaderView();
		} else {
			mDisconnectLayout.setVisibility(View.VISIBLE);
		}
		// Each resume issues a new request, and its outcome arrives through mPlacementListener.
		TJPlacement p = new TJPlacement(getActivity(), "Magazine", mPlacementListener);
		p.requestContent();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view and its listeners, spacer and footer are built only on the first call; later
		// calls return the cached view, which onDestroyView has already removed from its old
		// parent.
		if (mMagazineFragmentView == null) {
			View view = inflater.inflate(R.layout.fragment_magazine, container, false);
			// Inflate the layout for this fragment
			mDisconnectLayout = (ScalableLinearLayout) view.findViewById(R.id.disconnectLayout);
			mMagazineLayout = (RelativeLayout) view.findViewById(R.id.magazineLayout);
			mGridView = (GridViewWithHeaderAndFooter) view
					.findViewById(R.id.magazineGridView);

			mMagazineHeaderLayout = view.findViewById(R.id.magazineHeaderLayout);
			mHeaderLoadingLayout = (LinearLayout) view
					.findViewById(R.id.headerLoadingLayout);
			mHeaderImageView = (ImageView) view.findViewById(R.id.thumbImageView);
			mHeaderTitle = (TextView) view.findViewById(R.id.headerTitleTextView);
			mHeaderSubTitle = (TextView) view.findViewById(R.id.headerSubTitleTextView);
			mBadgeImageView = (ImageView) view.findViewById(R.id.categoryBadgeImageView);
			mGridAdapter = new MagazineGridAdapter();

			// The spacer reserves the header's height at the top of the grid, so the first row of
			// cells starts below the overlaid header.
			final View marginView = new View(getActivity());
			// The header has no size until it has been laid out, so the spacer is sized on the
			// first global layout; the listener removes itself there so the spacer and adapter are
			// added only once.
			mMagazineHeaderLayout.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// Below API 16 only the older, differently named removal method
							// exists.
							if(Build.VERSION.SDK_INT < 16) {
								mMagazineHeaderLayout.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
							} else {
								mMagazineHeaderLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							}

							marginView.setLayoutParams(new FrameLayout.LayoutParams(mMagazineHeaderLayout.getWidth(), mMagazineHeaderLayout.getHeight()));
							try {
								// The adapter is set only after the spacer header is added, so the
								// grid stays empty until the first layout; any exception from
								// either call is silently ignored.
								mGridView.addHeaderView(marginView, null, false);
								if(mGridAdapter != null) {
									mGridView.setAdapter(mGridAdapter);
								}
							} catch(Exception e) {

							}
						}
					}
			);

			mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView absListView, int scrollState) {

				}

				@Override
				public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Moving the header by the negative scroll distance keeps it aligned with the
					// spacer as the grid scrolls.
					final int scrollY = getScrollY();
					ViewCompat.setTranslationY(mMagazineHeaderLayout, -scrollY);
				}
			});

			mHeaderImageView.setOnClickListener(mClickListener);

			mMagazineFragmentView = view;

			ViewGroup footer = (ViewGroup) inflater.inflate(R.layout.magazine_list_footer, mGridView, false);

			mGridView.addFooterView(footer, null, false);
		}
		return mMagazineFragmentView;
	}

	/**
	 * Estimates the pixels scrolled as the first visible position times the first child's height
	 * plus the part of that child above the top; for example, position 2, height 300 and top -50
	 * give 50 + 600 = 650. When no child exists, the result is 0.
	 */
	private int getScrollY() {
		View c = mGridView.getChildAt(0);
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = mGridView.getFirstVisiblePosition();
		int top = c.getTop();
		// A positive top (the child lies below the grid's top edge) counts as no partial scroll.
		if (top > 0) {
			top = 0;
		}

		return -top + firstVisiblePosition * c.getHeight();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The activity becomes the context used for intents and for the adapter's inflater,
			// and mIsAttached gates message 301 and loadHeaderView.
			mContext = activity;
			mIsAttached = true;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mIsAttached = false;
	}

	/**
	 * Fills the header from item 0, and does nothing while detached, when the list is empty, or
	 * before the view exists.
	 */
	private void loadHeaderView() {
		if(!mIsAttached) {
			MaLog.e(TAG, "loadHeaderView mIsAttached = " ,Boolean.toString(mIsAttached));
			return;
		}
		if (MagazineManager.mMagazineItems.size() > 0) {
			if (mHeaderImageView == null)
				return;

			// The loading layout covers the header until Glide delivers a bitmap; if no bitmap is
			// ever delivered, it stays visible.
			mHeaderLoadingLayout.setVisibility(View.VISIBLE);

			Content headerContent = MagazineManager.mMagazineItems.get(0);
			String url = headerContent.getProperty("header_image_link");

			final String eventCategory = headerContent
					.getProperty("subcategory");

			// "0" through "3" map to badge_d, badge_a, badge_b and badge_c, while "4" or a null
			// value hides the badge; any other value leaves it visible with its previous image.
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

			// The target asks Glide for a 720 by 400 bitmap, and only onResourceReady hides the
			// loading layout and sets the image.
			Glide.with(this).load(url).asBitmap().into(new SimpleTarget<Bitmap>(720, 400) {
					@Override
					public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
						if(resource != null){
							mHeaderLoadingLayout.setVisibility(View.GONE);
							mHeaderImageView.setImageBitmap(resource);
						}
					}
			});

			mHeaderTitle.setText(headerContent.getTitle());
			mHeaderSubTitle.setText(headerContent.getSubTitle());
		}

	}

	/**
	 * Scans the list in order and opens the first item whose "_id" equals the pending id, passing
	 * its index.
	 */
	private void showPushMagazineView() {
		// push로 열어야하는 매거진 확인 하여 해당하는 매거진 띄어줌
		if (MagicDayConstant.sOpenObjectId == null
				|| MagicDayConstant.sOpenObjectId.length() == 0
				|| MagazineManager.mMagazineItems.size() == 0) {
			// With no pending id or no items yet, the id is kept, so a later onResume or message
			// 301 can retry.
			return;
		}
		for (int i = 0; i < MagazineManager.mMagazineItems.size(); i++) {

			Content magazine = MagazineManager.mMagazineItems.get(i);
			final String magazineId = magazine.getProperty("_id");

			MaLog.d(TAG, "MagicDayConstant.sOpenObjectId = ",
					MagicDayConstant.sOpenObjectId, " magazineId = ",
					magazineId);

			if (MagicDayConstant.sOpenObjectId.equals(magazineId)) {
				String eventCategory = magazine.getProperty("subcategory");
				if (eventCategory != null && !eventCategory.equals("4")) {
					Intent intent = new Intent(mContext,
							EventPageActivity.class);
					intent.putExtra("extra_magazine_position", i);
					startActivity(intent);
				} else {
					Intent intent = new Intent(mContext, MagazineActivity.class);
					intent.putExtra("extra_magazine_position", i);
					startActivity(intent);
				}
				// Clearing the id stops the same magazine from reopening on later resumes or
				// connection messages.
				MagicDayConstant.sOpenObjectId = "";
				return;
			}
		}
	}

	/**
	 * Reads the shared list directly instead of keeping its own copy, so notifyDataSetChanged or
	 * invalidateViews is enough to show changes.
	 */
	public class MagazineGridAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		final Boolean isEvent = true;
		List<Content.Event> mEventList = new ArrayList<Content.Event>();

		public MagazineGridAdapter() {
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		// The first item is shown in the header, so the grid shows the rest
		public int getCount() {
			// Item 0 goes to the header, so five items give four cells, and an empty list gives
			// zero cells.
			return (MagazineManager.mMagazineItems.size() > 0) ? MagazineManager.mMagazineItems
					.size() - 1
					: MagazineManager.mMagazineItems.size();
		}

		public Object getItem(int position) {
			return MagazineManager.mMagazineItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public boolean areAllItemsEnabled() {
			return false;
		}

		/**
		 * Cells themselves never take clicks; taps are handled by the listener on each cell's body
		 * image.
		 */
		public boolean isEnabled(int position) {
			return false;
		}

		public View getView(final int position, View convertView,
							ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_magazine_body, parent, false);
			}

			// Grid position 0 maps to list index 1, because index 0 belongs to the header.
			final int newPosition = position + 1;
			final Content item = MagazineManager.mMagazineItems
					.get(newPosition);
			mEventList = item.getEvents();
			final String eventCategory = item
					.getProperty("subcategory");

			ImageView badgeImageView = (ImageView) convertView
					.findViewById(R.id.categoryBadgeImageView);
			// Uses the same badge mapping as the header, and skips layouts that lack a badge view.
			if (eventCategory != null && badgeImageView != null) {
				badgeImageView.setVisibility(View.VISIBLE);
				if (eventCategory.equals("0")) {
					badgeImageView.setImageResource(R.drawable.badge_d);
				} else if (eventCategory
						.equals("1")) {
					badgeImageView.setImageResource(R.drawable.badge_a);
				} else if (eventCategory
						.equals("2")) {
					badgeImageView.setImageResource(R.drawable.badge_b);
				} else if (eventCategory
						.equals("3")) {
					badgeImageView.setImageResource(R.drawable.badge_c);
				} else if (eventCategory
						.equals("4")) {
					badgeImageView.setVisibility(View.GONE);
				}
			} else if (badgeImageView != null) {
				badgeImageView.setVisibility(View.GONE);
			}

			final ImageView bodyImageView = (ImageView) convertView
					.findViewById(R.id.bodyImageView);
			if (bodyImageView != null) {
				// A new listener is attached on each bind, so a recycled cell opens the item it
				// was last bound to.
				bodyImageView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (MagazineManager.mMagazineItems.size() > 0) {
							if (eventCategory != null && !eventCategory.equals("4")) {
								Intent intent = new Intent(mContext,
										EventPageActivity.class);
								intent.putExtra("extra_magazine_position", newPosition);
								startActivity(intent);
							} else {
								Intent intent = new Intent(mContext,
										MagazineActivity.class);
								intent.putExtra("extra_magazine_position", newPosition);
								startActivity(intent);
							}
						}
					}
				});
			}

			LinearLayout mContentsLoadingView = (LinearLayout) convertView
					.findViewById(R.id.contentsLoadingLayout);
			TextView itemTitleTextView = (TextView) convertView
					.findViewById(R.id.itemTitleTextView);

			final LinearLayout contentsLoadingView = mContentsLoadingView;
			final String id = item.getProperty("_id");

			if (MalangAPI.getCurrentUser() != null) {
				MalangAPI.getCurrentUser().isLiked(id);
			}

			final String imageUrl = item.getProperty("grid_image_link");
			String title = item.getTitle();
			if (itemTitleTextView != null) {
				itemTitleTextView.setText(title);
			}

			// The loading layout stays visible until this bind's bitmap arrives.
			if (contentsLoadingView != null)
				contentsLoadingView.setVisibility(View.VISIBLE);
			MaLog.i(TAG, "getView() imageUrl = ", imageUrl);

			final View cellView = convertView;
			// Each bind stores a new token in the cell's tag, and the callback drops any bitmap
			// whose token no longer matches; for example, a cell bound to index 3 and then reused
			// for index 7 ignores the late index-3 image.
			final Object loadToken = new Object();
			cellView.setTag(loadToken);
			// Requests a bitmap sized 342 by 336 for the cell image.
			Glide.with(MagazineFragment.this).load(imageUrl).asBitmap().into(new SimpleTarget<Bitmap>(342, 336) {
				@Override
				public void onResourceReady(Bitmap resource, GlideAnimation< ? super Bitmap> glideAnimation) {
					if (cellView.getTag() != loadToken) {
						return;
					}
					MaLog.i(TAG, "getView() onResourceReady = ", resource.toString());
					if(resource != null) {
						if (contentsLoadingView != null){
							contentsLoadingView.setVisibility(View.GONE);
						}
						if(bodyImageView != null){
							bodyImageView.setImageBitmap(resource);
						}
					}
				}
			});

			return convertView;
		}
	}
}
