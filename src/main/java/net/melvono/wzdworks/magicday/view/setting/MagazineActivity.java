/*
 * Shows one magazine or daily content item as a swipeable pager. The first page is a cover, and
 * the other pages come from the item's page list. onCreate resolves the item from static
 * MagazineManager state using intent extras; when the activity is opened by a view intent, the
 * item is fetched by id instead. setView then builds the pager, loads and blurs the cover image,
 * and picks the title and bottom bar. Page changes refresh the counter and the source line, and
 * like, share and back actions go through MalangAPI, preferences and MessageHandlerManager
 * broadcasts, while onStart and onStop bracket an App Indexing view.
 */
package net.melvono.wzdworks.magicday.view.setting;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.cyrelix.android.widget.ScalableLayout;
import com.cyrelix.android.widget.ScalableLinearLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.api.MalangAPI;
import net.melvono.wzdworks.magicday.api.callback.MalangCallback;
import net.melvono.wzdworks.magicday.api.scheme.Content;
import net.melvono.wzdworks.magicday.api.scheme.User;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.manager.AccountManager;
import net.melvono.wzdworks.magicday.manager.GoogleAnalyticsManager;
import net.melvono.wzdworks.magicday.manager.MagazineManager;
import net.melvono.wzdworks.magicday.manager.MessageHandlerManager;
import net.melvono.wzdworks.magicday.utility.AutofitTextView;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.view.AuthUserActivity;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNo;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNoCallback;
import net.melvono.wzdworks.magicday.view.base.MaToast;
import net.melvono.wzdworks.magicday.view.calendar.MensesInfoActivity;

public class MagazineActivity extends FragmentActivity {
	private final String TAG = "MagazineActivity";
	/**
	 * The content being shown. It stays null until onCreate resolves it from the extras or
	 * showContent receives it, and setView closes the activity if it is still null when it runs.
	 */
	public Content mMagazineItem = null;
	private LinearLayout mLoadingLayout = null;
	private ImageButton mBackButton = null;
	private AutofitTextView mTitleBarTextView = null;
	private TextView mSourceTextView = null;
	private TextView mPageTextView = null;
	private ScalableLinearLayout mGoodLayout = null;
	private View mGoodView = null;
	private TextView mGoodTextView = null;
	private ScalableLinearLayout mShareLayout = null;
	private ScalableLinearLayout mShareLayout1 = null;
	private ScalableLayout mMagazineBottom = null;
	private ScalableLayout mTodayBottom = null;
	private ViewPager mMagazinePager = null;
	private MagazineAdapter mMagazineAdapter = null;
	/**
	 * Starts as an empty list rather than null, so onResume can run before setView. In that case
	 * updatePageCount prints 0+1 over 0+1, which is "1/1".
	 */
	private List<Content.Page> mPages = new ArrayList<Content.Page>();
	private ImageView mNormalImageView = null;
	private ImageView mBlurImageView = null;
	/**
	 * Becomes true only after the blurred cover bitmap is placed. Until then the scroll listener
	 * leaves the blur view's alpha alone.
	 */
	private boolean mIsBlur = false;

	private Context mContext = null;
	/**
	 * Registered with MessageHandlerManager in setView and removed in onDestroy, so broadcasts
	 * reach this screen only while it is set up.
	 */
	private Handler mMessageHandler = new MessageHandler(this);
	/**
	 * Taken from the intent's today extra. It decides which bottom bar is shown, whether
	 * checkReviewPopup does anything, and which analytics label a share uses.
	 */
	private boolean mIsToday = false;

	/**
	 * Client for the App Indexing API.
	 */
	private GoogleApiClient client;
	/** Set when onStart starts an index view, so onStop ends only that one */
	private boolean mIndexStarted = false;

	/**
	 * Holds the activity through a WeakReference, so queued messages don't keep a finished
	 * activity alive; a message that arrives after collection is dropped.
	 */
	private static class MessageHandler extends Handler {
		private final WeakReference<MagazineActivity> mActivity;

		public MessageHandler(MagazineActivity activity) {
			mActivity = new WeakReference<MagazineActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final MagazineActivity activity = mActivity.get();
			if (null != activity) {
				activity.handleMessage(msg);
			}
		}
	}

	/**
	 * Handles broadcast code 32, whose obj must be a Boolean. When it is true, a yes/no dialog
	 * offers to open MensesInfoActivity. The same number 32 is sent as extra_load_activity when
	 * the like button starts AuthUserActivity.
	 */
	private void handleMessage(Message msg) {
		switch (msg.what) {
		case 32: {
			boolean isExistHistory = (Boolean) msg.obj;
			MaLog.i(TAG, "handleMessage isExistHistory = ", Boolean.toString(isExistHistory));
			if (isExistHistory) {
				String title = MaResourceUtil.getStringResource(mContext, R.string.login_finish);
				String message = MaResourceUtil.getStringResource(mContext, R.string.login_finish_check_data_msg);
				String yes = MaResourceUtil.getStringResource(mContext, R.string.btn_show);
				String no = MaResourceUtil.getStringResource(mContext, R.string.btn_cancel);
				MaDialogYesNo yesNoDialog = new MaDialogYesNo(mContext, title, message, yes, no, new MaDialogYesNoCallback() {
					@Override
					public void onSelectYes() {
						Intent intent = new Intent(mContext, MensesInfoActivity.class);
						startActivity(intent);
					}

					@Override
					public void onSelectNo() {
					}
				}, R.style.PopupDialog);
				yesNoDialog.show();
			}
			break;
		}
		default: {
			break;
		}
		}
	}

	@Override
	public void onBackPressed() {
		// The super call runs first, but the pager and page list are still in place, so
		// checkReviewPopup can read the current position afterwards.
		super.onBackPressed();
		checkReviewPopup();
	}

	@Override
	protected void onDestroy() {
		MessageHandlerManager.removeHandler(mMessageHandler);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magazine);

		// Built here but connected only in onStart, and only when an item is already known.
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.APP_INDEX_API).build();

		mContext = this;

		Intent i = getIntent();
		if (i != null) {
			// In today mode the item is MagazineManager.mTodayContent. Otherwise it is the list
			// entry at the position extra, which defaults to 0. A position at or past the list
			// size leaves the item null, for example position 5 with 3 items.
			mIsToday = i.getBooleanExtra("extra_magazine_today", false);
			if (mIsToday) {
				mMagazineItem = MagazineManager.mTodayContent;
			} else {
				int position = i.getIntExtra("extra_magazine_position", 0);
				if (MagazineManager.mMagazineItems.size() > position) {
					mMagazineItem = MagazineManager.mMagazineItems.get(position);
				}
			}

		}

		mLoadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
		mBackButton = (ImageButton) findViewById(R.id.backButton);
		mBackButton.setOnClickListener(mClickListener);
		mTitleBarTextView = (AutofitTextView) findViewById(R.id.titleBarTextView);
		mSourceTextView = (TextView) findViewById(R.id.sourceTextView);
		mSourceTextView.setOnClickListener(mClickListener);
		mPageTextView = (TextView) findViewById(R.id.pageTextView);

		mGoodLayout = (ScalableLinearLayout) findViewById(R.id.goodLayout);
		mGoodLayout.setOnClickListener(mClickListener);
		mGoodView = (View) findViewById(R.id.goodView);
		mGoodTextView = (TextView) findViewById(R.id.goodTextView);
		mShareLayout = (ScalableLinearLayout) findViewById(R.id.shareLayout);
		mShareLayout.setOnClickListener(mClickListener);
		mShareLayout1 = (ScalableLinearLayout) findViewById(R.id.shareLayout1);
		mShareLayout1.setOnClickListener(mClickListener);
		mMagazineBottom = (ScalableLayout) findViewById(R.id.layout3);
		mTodayBottom = (ScalableLayout) findViewById(R.id.layout4);

		mNormalImageView = (ImageView) findViewById(R.id.normalImageView);
		mBlurImageView = (ImageView) findViewById(R.id.blurImageView);

		mMagazinePager = (ViewPager) findViewById(R.id.magazinePager);

		// The loading layout stays visible until the cover bitmap is blurred in setView's Glide
		// listener, which swaps the two views.
		mLoadingLayout.setVisibility(View.VISIBLE);
		mMagazinePager.setVisibility(View.GONE);
		// The launch intent goes through the same path as later intents, so a view intent with
		// data is handled here as well.
		onNewIntent(getIntent());

		// 컨텐츠 뷰카운트
		if (mMagazineItem != null) {
			// Only the item known at this point gets a view count; a response from showContent
			// arrives after this check. The result and any error are ignored.
			MalangAPI.viewContent(OnceConstant.sContext, mMagazineItem, new MalangCallback<Boolean>() {
				@Override
				public void onResponse(Boolean response) {
				}

				@Override
				public void onException(int errCode, Exception errMsg) {
				}
			});
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		final String action = intent.getAction();
		final String dataString = intent.getDataString();

		// Opened from a content link: load the content by its id
		if (Intent.ACTION_VIEW.equals(action) && dataString != null) {
			// Reads the id query parameter from the intent data. If the parameter is absent, a
			// null id is passed on to the request.
			String id = Uri.parse(dataString).getQueryParameter("id");
			showContent(id);
		} else {
			setView();
		}
	}

	/**
	 * Because the activity closes on an error, a failed fetch never reaches setView.
	 */
	private void showContent(String id){
		// Asynchronous. setView runs only when a response arrives. On an error a toast is shown
		// and the activity closes.
		MalangAPI.getContent(mContext, id, new MalangCallback<Content>() {
			@Override
			public void onResponse(Content response) {
				mMagazineItem = response;
				setView();
			}

			@Override
			public void onException(int errCode, Exception errMsg) {
				MaToast.show(OnceConstant.sContext, R.string.setting_auto_sync_fail);
				finish();
			}
		});
	}

	/**
	 * Can run more than once, from onCreate and again from later view intents. That is why the
	 * adapter is rebuilt and the page-change listeners are cleared before new ones are added.
	 */
	private void setView() {
		if (mMagazineItem == null) {
			MaToast.show(OnceConstant.sContext, R.string.setting_auto_sync_fail);
			finish();
			return;
		}
		String mainImageUrl = mMagazineItem.getProperty("main_image_link");
		// Replacing mPages before the adapter is created matters, because getCount reads this list
		// as pages plus one cover.
		mPages = mMagazineItem.getPages();

		MaLog.d("pages", String.valueOf(mPages.size()));
		mMagazineAdapter = new MagazineAdapter(getSupportFragmentManager());

		mMagazinePager.setAdapter(mMagazineAdapter);
		// Keeps up to five pages on each side of the current one alive, so nearby content pages
		// are not rebuilt while swiping.
		mMagazinePager.setOffscreenPageLimit(5);

		// Both listener methods return false, so Glide still puts the loaded drawable into
		// mNormalImageView itself. The listener only adds the blurred copy.
		Glide.with(this).load(mainImageUrl).centerCrop().listener(new RequestListener<Drawable>() {
			@Override
			public boolean onLoadFailed(final GlideException e, final Object model, final Target<Drawable> target, final boolean isFirstResource) {
				return false;
			}

			@Override
			public boolean onResourceReady(final Drawable resource, final Object model, final Target<Drawable> target, final DataSource dataSource, final boolean isFirstResource) {
				try {
					// Only a BitmapDrawable with a non-null bitmap is blurred. This is also the
					// only place the pager is shown and the loading layout hidden.
					if (resource instanceof BitmapDrawable) {
						final BitmapDrawable bm = (BitmapDrawable) resource;
						Bitmap bitmap = bm.getBitmap();
						if (bitmap != null) {
							// MaResourceUtil.fastblur is given radius 50, and its result goes into
							// the separate blur view that sits behind the fade.
							bitmap = MaResourceUtil.fastblur(bitmap, 50);
							mBlurImageView.setImageBitmap(bitmap);
							mIsBlur = true;

							mMagazinePager.setVisibility(View.VISIBLE);
							mLoadingLayout.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return false;
			}
		}).into(mNormalImageView);

		// Starts the blur fully transparent, so the cover shows the sharp image until the user
		// swipes.
		MaResourceUtil.setAlphaForView(mBlurImageView, 0.0F);

		mMagazinePager.clearOnPageChangeListeners();
		mMagazinePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(final int position) {
				MaLog.d(TAG, "onPageSelected() position = ", Integer.toString(position));
				updatePageCount();
				updateSourceText();
			}

			@Override
			public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
				// While the cover is being swiped, the blur alpha follows the swipe offset. For
				// example, halfway to page 1 the offset is 0.5, so the blur is half opaque. Other
				// positions leave the alpha unchanged.
				if (mIsBlur) {
					if (position == 0) {
						MaResourceUtil.setAlphaForView(mBlurImageView, positionOffset);
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(final int state) {

			}
		});

		if (mMagazineItem.isToday()) {
			// The title depends on the item's own isToday flag and on whether its score prints as
			// the text "null", not on mIsToday. A today item with a score gets the today title and
			// the "Today" analytics label.
			if (mMagazineItem.get("score").toString().equals("null")) {
				mTitleBarTextView.setText(R.string.magazine_title);
				GoogleAnalyticsManager.trackEvent(mContext, "Content", "Show", "Magazine", null);
			} else {
				mTitleBarTextView.setText(R.string.today_sister_sfile);
				GoogleAnalyticsManager.trackEvent(mContext, "Content", "Show", "Today", null);
			}
		} else {
			mTitleBarTextView.setText(R.string.magazine_title);
			GoogleAnalyticsManager.trackEvent(mContext, "Content", "Show", "Magazine", null);
		}
		
		// The bottom bar follows the intent extra. The unused bar is made INVISIBLE rather than
		// GONE, so it still keeps its space in the layout.
		if (mIsToday) {
			mTodayBottom.setVisibility(View.VISIBLE);
			mMagazineBottom.setVisibility(View.INVISIBLE);
		} else {
			mTodayBottom.setVisibility(View.INVISIBLE);
			mMagazineBottom.setVisibility(View.VISIBLE);
		}

		MessageHandlerManager.addHandler(mMessageHandler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the counter, source line and heart on every return to the screen, for example
		// after logging in or liking from elsewhere.
		updatePageCount();
		updateSourceText();
		updateGoodLayout();
	}

	/**
	 * Returns an offset from the pager's current index. For example, on item 2, getItem(1) gives
	 * 3. It is separate from the adapter's getItem, which builds fragments.
	 */
	private int getItem(int i) {
		return mMagazinePager.getCurrentItem() + i;
	}

	private class MagazineAdapter extends FragmentStatePagerAdapter {
		public MagazineAdapter(final FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The first page is the cover, the rest are content pages
			if (position == 0) {
				return MagazineStartFragment.create(position);
			} else {
				return MagazinePageFragment.create(position);
			}
		}

		@Override
		public int getCount() {
			// Counting one extra slot for the cover means an item with 4 pages has positions 0 to
			// 4.
			return mPages.size() + 1;
		}
	}

	private void updatePageCount() {
		if (mPages != null && mMagazinePager != null) {
			// Both numbers are one-based and include the cover. With 4 pages, being on pager item
			// 2 shows "3/5".
			String str = String.format("%d/%d", mMagazinePager.getCurrentItem() + 1, mPages.size() + 1);
			mPageTextView.setText(str);
		}
	}

	private void updateSourceText() {
		if (mMagazinePager == null) {
			return;
		}

		// The cover uses the item's source text and main image source link. Any other position p
		// uses the page at index p-1, so position 1 maps to the first page.
		if (mMagazinePager.getCurrentItem() == 0) {
			if (mMagazineItem == null) {
				return;
			}

			String str = mMagazineItem.getSourceText();
			String url = mMagazineItem.getProperty("main_image_link_source_link");
			// The tag is cleared before each update, so a page without a link never keeps the
			// previous page's link. The source click handler opens only a non-empty tag.
			mSourceTextView.setTag(null);
			if (str != null && str.length() > 0) {
				// The source text is prefixed with the localized source label. A link is stored
				// only when there is text to tap; empty text blanks the line and leaves the tag
				// null.
				str = String.format("%s : %s", MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.magazine_source), str);
				mSourceTextView.setText(str);

				if (url != null && url.length() > 0) {
					mSourceTextView.setTag(url);
				}
			} else {
				mSourceTextView.setText("");
			}

		} else {
			if (mPages == null) {
				return;
			}

			Content.Page page = mPages.get(mMagazinePager.getCurrentItem() - 1);
			String url = page.getProperty("image_link_source_link");
			String str = page.getSourceText();
			mSourceTextView.setTag(null);
			if (str != null && str.length() > 0) {
				str = String.format("%s : %s", MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.magazine_source), str);
				mSourceTextView.setText(str);

				if (url != null && url.length() > 0) {
					mSourceTextView.setTag(url);
				}
			} else {
				mSourceTextView.setText("");
			}
		}
	}

	private void updateGoodLayout() {
		User user = MalangAPI.getCurrentUser();
		// With no current user, the heart is shown off, using the unliked colour, and the item's
		// like state is not checked.
		if (user == null) {
			MaLog.e(TAG, "MalangAPI.getCurrentUser() null");
			mGoodView.setBackgroundResource(R.drawable.icon_contents_heart_off);
			mGoodTextView.setTextColor(getResources().getColorStateList(R.color.text_hover_unlike_1));
			return;
		}
		
		if (mMagazineItem == null) {
			return;
		}
		
		String id = mMagazineItem.getProperty("_id");
		// The like state comes from the user object's record for this content _id, so it reflects
		// whatever that object held at the last refresh.
		boolean isLike = user.isLiked(id);
		MaLog.i(TAG, "updateGoodLayout id = ", id, " isLike = ", Boolean.toString(isLike));
		if (isLike) {
			mGoodView.setBackgroundResource(R.drawable.icon_contents_heart_on);
			mGoodTextView.setTextColor(getResources().getColorStateList(R.color.color_ff6753));
		} else {
			mGoodView.setBackgroundResource(R.drawable.icon_contents_heart_off);
			mGoodTextView.setTextColor(getResources().getColorStateList(R.color.color_4dffffff));
		}
	}

	/**
	 * This acts only in today mode and only when the pager is on its last position, which equals
	 * mPages.size() because of the cover slot. It also stops once the review flag is set or the
	 * view count is zero.
	 */
	private void checkReviewPopup() {
		if (!mIsToday) {
			return;
		}

		MaLog.d(TAG, "checkReviewPopup mMagazinePager.getCurrentItem() = ", Integer.toString(mMagazinePager.getCurrentItem()), " mPages.size() = ", Integer.toString(mPages.size()));
		if (mMagazinePager.getCurrentItem() == mPages.size()) {
			boolean isShowReview = MaPreference.getPreferences(mContext, "IS_SHOW_REVIEW_POPUP", false);
			MaLog.d(TAG, "checkReviewPopup isShowReview = ", Boolean.toString(isShowReview));

			// 평가하게 만들기
			if (!isShowReview) {
				int count = MaPreference.getPreferences(mContext, "today_contents_view_count", 0);
				MaLog.d(TAG, "checkReviewPopup todayContentsViewCount = ", Integer.toString(count));
				if (count == 0) {
					return;
				}

				// Broadcasts code 310 on every fifth counted view. For example, a count of 10
				// leaves remainder 0 and broadcasts, while 7 leaves 2 and does nothing.
				int remain = count % 5;
				MaLog.d(TAG, "checkReviewPopup remain = ", Integer.toString(remain));
				if (remain == 0) {
					MessageHandlerManager.sendBroadcastEmpty(310);
				}
			}
		}
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backButton: {
				// The review check runs before finish, while the pager still reports the page the
				// user left from.
				checkReviewPopup();
				finish();
			}
				break;
			case R.id.sourceTextView: {
				String url = (String) v.getTag();
				if (url != null && url.length() > 0) {
					if (url.contains("market://")) {
						try {
							Intent i = new Intent();
							i.setAction(Intent.ACTION_VIEW);
							i.setData(Uri.parse(url));
							startActivity(i);
						} catch (ActivityNotFoundException exception) {
							Uri mMarketUri = Uri.parse(url);
							Intent marketIntent = new Intent(Intent.ACTION_VIEW, mMarketUri);
							marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								startActivity(marketIntent);
							} catch (ActivityNotFoundException e) {
								MaLog.e(TAG, "no activity for market link");
							}
						}
					} else {
						if (!(url.startsWith("http://") || url.startsWith("https://"))) {
							url = "http://" + url;
						}
						
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						try {
							startActivity(i);
						} catch (ActivityNotFoundException e) {
							MaLog.e(TAG, "no activity for source link");
						}
					}
				}
			}
				break;
			case R.id.goodLayout: {
				// The login preference decides the branch before the current user is checked. A
				// logged-in state with no user object returns without any feedback.
				boolean isDoneLogin = MaPreference.getPreferences(OnceConstant.sContext, "is_done_login", false);

				if (isDoneLogin) {
					User user = MalangAPI.getCurrentUser();
					if (user == null) {
						MaLog.e(TAG, "MalangAPI.getCurrentUser() null");
						return;
					}

					if (mMagazineItem == null) {
						return;
					}
					
					String id = mMagazineItem.getProperty("_id");
					boolean isLike = user.isLiked(id);
					// Toggles the like state. Only a true response refreshes the heart and
					// broadcasts code 300, and errors are only logged.
					if (isLike) {
						MalangAPI.unlikeContent(OnceConstant.sContext, mMagazineItem, new MalangCallback<Boolean>() {
							@Override
							public void onResponse(Boolean response) {
								if (response) {
									updateGoodLayout();
									MessageHandlerManager.sendBroadcastEmpty(300);
								}
							}

							@Override
							public void onException(int errCode, Exception errMsg) {
								MaLog.i(TAG, "unlikeContent onException errorCode = ", Integer.toString(errCode));
							}
						});
					} else {
						MalangAPI.likeContent(OnceConstant.sContext, mMagazineItem, new MalangCallback<Boolean>() {
							@Override
							public void onResponse(Boolean response) {
								if (response) {
									updateGoodLayout();
									MessageHandlerManager.sendBroadcastEmpty(300);
								}
							}

							@Override
							public void onException(int errCode, Exception errMsg) {
								MaLog.i(TAG, "likeContent onException errorCode = ", Integer.toString(errCode));
							}
						});
					}
				} else {
					String title = MaResourceUtil.getStringResource(mContext, R.string.magazine_signup_guide_title);
					String message = MaResourceUtil.getStringResource(mContext, R.string.magazine_signup_guide_msg);
					String yes = MaResourceUtil.getStringResource(mContext, R.string.btn_yes);
					String no = MaResourceUtil.getStringResource(mContext, R.string.btn_no);
					MaDialogYesNo yesNoDialog = new MaDialogYesNo(mContext, title, message, yes, no, new MaDialogYesNoCallback() {
						@Override
						public void onSelectYes() {
							Intent intent = new Intent(mContext, AuthUserActivity.class);
							// Passes code 32 to AuthUserActivity. handleMessage answers the same
							// code with its data-check dialog.
							intent.putExtra("extra_load_activity", 32);
							startActivity(intent);
						}

						@Override
						public void onSelectNo() {

						}
					}, R.style.PopupDialog);
					yesNoDialog.show();
				}
			}
				break;
			case R.id.shareLayout:
			case R.id.shareLayout1: {
				if (mMagazineItem == null) {
					return;
				}

				// The share is reported to the server before the chooser opens, and its result is
				// ignored. The local share count below is increased no matter what the server
				// answers.
				MalangAPI.shareContent(OnceConstant.sContext, mMagazineItem, new MalangCallback<Boolean>() {
					@Override
					public void onResponse(Boolean response) {
					}

					@Override
					public void onException(int errCode, Exception errMsg) {
					}
				});

				int count = AccountManager.getPreferenceUserShareMagazine();
				count++;
				AccountManager.setPreferenceUserShareMagazine(count);
				String title = String.format("[%s] %s", MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.app_name),
						MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.magazine_share_title));
				String subject = mMagazineItem.getTitle();
				String dialogTitle = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.magazine_share);
				// The shared text has three lines, joined by the platform line separator: the
				// bracketed app name with the share title, the content title, and the item's
				// shareLink property.
				String text = String.format("%s%n%s%n%s", title, subject, mMagazineItem.getProperty("shareLink"));

				Intent send = new Intent(Intent.ACTION_SEND);
				send.addCategory(Intent.CATEGORY_DEFAULT);
				send.putExtra(Intent.EXTRA_SUBJECT, title);
				send.putExtra(Intent.EXTRA_TEXT, text);
				send.putExtra(Intent.EXTRA_TITLE, title);
				send.setType("text/plain");
				startActivity(Intent.createChooser(send, dialogTitle));
				
				if (mIsToday) {
					GoogleAnalyticsManager.trackEvent(mContext, "Content", "Share", "Today", null);
				} else {
					GoogleAnalyticsManager.trackEvent(mContext, "Content", "Share", "Magazine", null);
				}
			}
				break;
			default: {
				break;
			}
			}
		}
	};

	// Base URI of the content pages for the App Indexing API
	private static Uri BASE_APP_URI = Uri.parse("android-app://net.melvono.wzdworks.magicday/http/magazine.example/content");

	/**
	 * The index view starts only when the item is already known here. mIndexStarted records that,
	 * so onStop ends only a view that was actually started.
	 */
	@Override
	public void onStart() {
		super.onStart();

		if (mMagazineItem != null) {
			client.connect();
			mIndexStarted = true;
			final String TITLE = mMagazineItem.getTitle();
			// Every double quote is removed from the printed _id value, so the query parameter
			// holds the bare id rather than a quoted JSON string.
			final String id = mMagazineItem.get("_id").toString().replaceAll("\"", "");
			Uri uri = BASE_APP_URI.buildUpon().appendQueryParameter("id", id).build();

			Action viewAction = Action.newAction(
					Action.TYPE_VIEW,
					TITLE,
					uri);
			AppIndex.AppIndexApi.start(client, viewAction).setResultCallback(new ResultCallback<Status>() {
				@Override
				public void onResult(Status status) {
					if (status.isSuccess()) {
						Log.d(TAG, "App Indexing API: Recorded recipe " + TITLE + " view successfully.");
					} else {
						Log.e(TAG, "App Indexing API: There was an error recording the recipe view." + status.toString());
					}
				}
			});
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		if (mIndexStarted) {
			// The end action is rebuilt from the same title and id as in onStart, so it matches
			// the view that was started. The client is then disconnected and the flag reset so the
			// next onStart can start a fresh view.
			final String TITLE = mMagazineItem.getTitle();
			final String id = mMagazineItem.get("_id").toString().replaceAll("\"", "");
			Uri uri = BASE_APP_URI.buildUpon().appendQueryParameter("id", id).build();
			Action viewAction = Action.newAction(
					Action.TYPE_VIEW,
					TITLE,
					uri);
			AppIndex.AppIndexApi.end(client, viewAction).setResultCallback(new ResultCallback<Status>() {
				@Override
				public void onResult(Status status) {
					if (status.isSuccess()) {
						Log.d(TAG, "App Indexing API: Recorded recipe " + TITLE + " view end successfully.");
					} else {
						Log.e(TAG, "App Indexing API: There was an error recording the recipe view." + status.toString());
					}
				}
			});
			client.disconnect();
			mIndexStarted = false;
		}
	}
}
