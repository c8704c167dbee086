/*
 * Shows one content item as a swipeable pager: a start page followed by one page per content page,
 * over a background image whose blurred copy fades in as the user swipes off the start page. The
 * item comes from MagazineManager's static fields, chosen by intent extras. For a VIEW intent with
 * a data URI, it is instead fetched asynchronously by the URI's "id" query parameter. setView then
 * builds the pager, loads the images, sets the title and bottom bar, and registers the message
 * handler. The page counter, the source text with its link tag, and the like heart are refreshed
 * on resume and on page selection. onStart and onStop pair an App Indexing view action for the
 * item.
 */
package net.melvono.wzdworks.magicday.view.magazine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.igaworks.adbrix.IgawAdbrix;
import com.cyrelix.android.widget.ScalableLayout;
import com.cyrelix.android.widget.ScalableLinearLayout;
import com.tapjoy.Tapjoy;

import java.util.ArrayList;
import java.util.List;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.api.MalangAPI;
import net.melvono.wzdworks.magicday.api.callback.MalangCallback;
import net.melvono.wzdworks.magicday.api.scheme.Content;
import net.melvono.wzdworks.magicday.define.MagicDayConstant;
import net.melvono.wzdworks.magicday.manager.AccountManager;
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

/**
 * Magazine 기사 화면
 *
 */
public class MagazineActivity extends FragmentActivity {
	/** TAG */
	private final String TAG = "MagazineActivity";

	/** Magazine 화면 로딩 LinearLayout */
	private LinearLayout mLoadingLayout = null;

	/** 뒤로 가기 버튼 */
	private ImageButton mBackButton = null;
	/** 타이틀 (Today/Magazine) */
	private AutofitTextView mTitleBarTextView = null;
	/** 제공처 TextView */
	private TextView mSourceTextView = null;
	/** 페이지 번호 TextView */
	private TextView mPageTextView = null;
	/** Good Layout */
	private ScalableLinearLayout mGoodLayout = null;
	/** Good View */
	private View mGoodView = null;
	/** Good Text View */
	private TextView mGoodTextView = null;
	/** Share Laytout */
	private ScalableLinearLayout mShareLayout = null;
	/** Share1 Laytout */
	private ScalableLinearLayout mShareLayout1 = null;
	/** Magazine Bottom Layout */
	private ScalableLayout mMagazineBottom = null;
	/** Today Bottom layout */
	private ScalableLayout mTodayBottom = null;
	/** Magazine View Pager */
	private ViewPager mMagazinePager = null;
	/** Magazine FragmentStatePagerAdapter */
	private MagazineAdapter mMagazineAdapter = null;

	// Magazine Item
	public Content mMagazineItem = null;
	/** Magazine Page List */
	private List<Content.Page> mPages = new ArrayList<Content.Page>();

	/** 기본 ImageView */
	private ImageView mNormalImageView = null;
	/** Blur ImageView */
	private ImageView mBlurImageView = null;
	/** Blur flag */
	private boolean mIsBlur = false;

	/**
	 * Holds this activity; dialogs, intents and string lookups use it, while toasts and API calls
	 * use MagicDayConstant.sContext instead.
	 */
	private Context mContext = null;

	/**
	 * Built in onCreate with only the App Index API. onStart connects it only when an item is
	 * present, and onStop disconnects it only when a view action was started.
	 */
	private GoogleApiClient mClient;

	/** Index view action started in onStart, ended in onStop */
	private Action mViewAction = null;
	/** Title of the started index view */
	private String mViewTitle = null;

	/** App URI */
	private static Uri BASE_APP_URI = Uri.parse("android-app://net.melvono.wzdworks.magicday/http/magazine.example/content");

	/**
	 * The review check runs after the default back handling, reading the pager position, which
	 * still holds the last page the user saw.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		checkReviewPopup();
	}

	/**
	 * Unregisters the handler that setView added, so broadcasts from MessageHandlerManager stop
	 * reaching this destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MessageHandlerManager.removeHandler(mMessageHandler);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magazine);

		mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.APP_INDEX_API).build();

		mContext = this;
		// Magazine Item 정보
		Intent intent = getIntent();
		// mIsToday is read here and later decides the bottom bar, the share analytics labels and
		// whether the review popup check runs at all.
		if (intent != null) {
			mIsToday = intent.getBooleanExtra("extra_magazine_today", false);
			if (mIsToday) {
				mMagazineItem = MagazineManager.mTodayContent;
			} else {
				int position = intent.getIntExtra("extra_magazine_position", 0);
				// Bounds check on the list: with 3 items and position 3 the item stays null, and
				// setView then shows the failure toast and closes the screen.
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
		mGoodView = findViewById(R.id.goodView);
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

		// The loading layout stays up and the pager hidden until the background image's bitmap
		// arrives in setView's Glide listener, which swaps them.
		mLoadingLayout.setVisibility(View.VISIBLE);
		mMagazinePager.setVisibility(View.GONE);

		// Routes the launch intent through the same path used for later intents, so the deep-link
		// and extras cases are handled in one place.
		onNewIntent(getIntent());

	} // -- end of onCreate()

	@Override
	protected void onNewIntent(Intent intent) {
		String action = intent.getAction();
		String data = intent.getDataString();
		// A VIEW intent with data is treated as a deep link, e.g. ".../content?id=abc" fetches
		// item "abc" and replaces any item picked from extras; any other intent renders the item
		// already chosen in onCreate.
		if (Intent.ACTION_VIEW.equals(action) && data != null) {
			AdWordsConversionReporter.registerReferrer(getApplicationContext(), intent.getData());

			String recipeId = Uri.parse(data).getQueryParameter("id");
			showContent(recipeId);

		} else {
			setView();
		}

	}

	/**
	 * Runs setView only after the response arrives. Until then mMagazineItem may be null, in which
	 * case onStart skips starting the index action.
	 */
	private void showContent(String id) {
		// Asynchronous. On failure a toast is shown and the activity closes.
		MalangAPI.getContent(mContext, id, new MalangCallback<Content>() {

			@Override
			public void onResponse(Content item) {

				mMagazineItem = item;
				setView();

			}

			@Override
			public void onException(int what, Exception message) {
				MaToast.show(MagicDayConstant.sContext, R.string.setting_auto_sync_fail);
				finish();
			}
		});
	}

	/**
	 * Requires mMagazineItem to be set; a null item shows the sync-failure toast and closes the
	 * screen instead of rendering.
	 */
	private void setView() {

		/* 정보 유효성 */
		if (null == mMagazineItem) {
			// 정보가 정상적이지 않은 경우
			MaToast.show(MagicDayConstant.sContext, R.string.setting_auto_sync_fail);
			finish();
		} else {
			// 백그라운드 이미지 URL
			String imageUrl = mMagazineItem.getProperty("main_image_link");
			// Magazine Item
			mPages = mMagazineItem.getPages();

			MaLog.d("pages", String.valueOf(mPages.size()));

			// ViewPager Adapter 생성
			mMagazineAdapter = new MagazineAdapter(getSupportFragmentManager());
			// The adapter reads mPages at count time, so mPages must be assigned before this line.
			mMagazinePager.setAdapter(mMagazineAdapter);
			// 개수 설정
			mMagazinePager.setOffscreenPageLimit(5);

			// On a bitmap result, a copy blurred with radius 50 goes into the blur view and the
			// pager is revealed. Returning false in both callbacks lets Glide still put the
			// drawable into mNormalImageView. If the load fails or the drawable is not a bitmap
			// drawable, the loading layout stays visible.
			Glide.with(this).load(imageUrl).centerCrop().listener(new RequestListener<String, GlideDrawable>() {
				@Override
				public boolean onException(Exception e, String model, Target<GlideDrawable> target,
						boolean isFirstResource) {
					return false;
				}

				@Override
				public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
						boolean isFromMemoryCache, boolean isFirstResource) {
					if (resource instanceof GlideBitmapDrawable) {
						Bitmap origin = ((GlideBitmapDrawable) resource).getBitmap();
						if (null != origin) {
							Bitmap blurImage = MaResourceUtil.fastblur(origin, 50);
							mBlurImageView.setImageBitmap(blurImage);
							mIsBlur = true;

							mMagazinePager.setVisibility(View.VISIBLE);
							mLoadingLayout.setVisibility(View.GONE);
						}
					}
					return false;
				}
			}).into(mNormalImageView);

			// The blur layer starts fully transparent; only the page-scroll listener below raises
			// its alpha.
			MaResourceUtil.setAlphaForView(mBlurImageView, 0.0f);

			// OnPageChangeListener 설정
			mMagazinePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					// Alpha follows the swipe only from the start page: positionOffset runs 0 to 1
					// as page 1 slides in, so halfway gives 0.5. On later pages the alpha keeps
					// whatever value the last scroll at position 0 left. mIsBlur keeps this from
					// running before the blurred bitmap exists.
					if (mIsBlur && 0 == position) {
						MaResourceUtil.setAlphaForView(mBlurImageView, positionOffset);
					}
				}

				@Override
				public void onPageSelected(int position) {
					MaLog.d(TAG, "onPageSelected() position = ", Integer.toString(position));

					updatePageCount();
					updateSourceText();
				}

			});
			// The title uses the item's own isToday flag, but the bottom bar and analytics below
			// use mIsToday from the intent. For "today" items, the text form of the score value
			// being "null" picks the magazine title.
			if (mMagazineItem.isToday()) {

				if (mMagazineItem.get("score").toString().equals("null")) {

					mTitleBarTextView.setText(R.string.magazine_title);
					Tapjoy.trackEvent("Content", "Show", "Magazine", null);
				} else {
					mTitleBarTextView.setText(R.string.today_sister_sfile);
					Tapjoy.trackEvent("Content", "Show", "Today", null);
				}
			} else {

				mTitleBarTextView.setText(R.string.magazine_title);
				Tapjoy.trackEvent("Content", "Show", "Magazine", null);
			}

			// Records the view on the server; both outcomes are ignored.
			MalangAPI.viewContent(MagicDayConstant.sContext, mMagazineItem, new MalangCallback<Boolean>() {

				@Override
				public void onResponse(Boolean response) {

				}

				@Override
				public void onException(int what, Exception message) {

				}
			});

			if (mIsToday) {
				mTodayBottom.setVisibility(View.VISIBLE);
				mMagazineBottom.setVisibility(View.INVISIBLE);
			} else {
				mTodayBottom.setVisibility(View.INVISIBLE);
				mMagazineBottom.setVisibility(View.VISIBLE);
			}

			// Registered only for a valid item; onDestroy removes it.
			MessageHandlerManager.addHandler(mMessageHandler);
		}
	}

	/**
	 * View 클릭 이벤트 Listener
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// Same review check as onBackPressed, run before finish so the pager position is
				// read first.
				case R.id.backButton:
					checkReviewPopup();
					finish();
					break;
				case R.id.sourceTextView:
					// 제공처 Tag 기준 View 클릭
					String link = (String) v.getTag();
					if (null != link && 0 < link.length()) { // 앞에 http:// 없으면 붙임
						if (false == link.startsWith("http://") && false == link.startsWith("https://")) {
							link = "http://" + link;
						}
						Intent intent = new Intent(Intent.ACTION_VIEW);
						Uri urlLink = Uri.parse(link);
						intent.setData(urlLink);
						startActivity(intent);
					}
					break;
				case R.id.goodLayout:
					// The login state comes from preferences. Being logged in with no current user
					// object only logs and leaves the UI unchanged.
					boolean isLogin = MaPreference.getPreferences(MagicDayConstant.sContext, "is_done_login", false);

					if (isLogin) {
						if (null == MalangAPI.getCurrentUser()) {
							MaLog.e(TAG, "MalangAPI.getCurrentUser() null");
							return;
						}

						if (null != mMagazineItem) {
							String id = mMagazineItem.getProperty("_id");
							// Toggles the like state: already liked means unlike, otherwise like.
							// Only a true response refreshes the heart and broadcasts 300; a false
							// response or an exception leaves the UI as it was.
							boolean isLike = MalangAPI.getCurrentUser().isLiked(id);
							if (isLike) {
								MalangAPI.unlikeContent(MagicDayConstant.sContext, mMagazineItem,
										new MalangCallback<Boolean>() {

											@Override
											public void onResponse(Boolean response) {
												if (response) {
													updateGoodLayout();
													MessageHandlerManager
															.sendBroadcastEmpty(300);
												}
											}

											@Override
											public void onException(int what, Exception message) {
												MaLog.i(TAG, "unlikeContent onException errorCode = ",
														Integer.toString(what));
											}
										});
							} else {
								MalangAPI.likeContent(MagicDayConstant.sContext, mMagazineItem,
										new MalangCallback<Boolean>() {

											@Override
											public void onResponse(Boolean response) {
												if (response) {
													updateGoodLayout();
													MessageHandlerManager
															.sendBroadcastEmpty(300);
												}
											}

											@Override
											public void onException(int what, Exception message) {
												MaLog.i(TAG, "likeContent onException errorCode = ",
														Integer.toString(what));
											}
										});
							}
						}
					} else {
						// Not logged in: a yes/no prompt, where yes opens AuthUserActivity with
						// load-activity extra 32 and no does nothing.
						String title = MaResourceUtil.getStringResource(mContext,
								R.string.magazine_signup_guide_title);
						String message = MaResourceUtil.getStringResource(mContext, R.string.magazine_signup_guide_msg);
						String yesText = MaResourceUtil.getStringResource(mContext, R.string.btn_yes);
						String noText = MaResourceUtil.getStringResource(mContext, R.string.btn_no);
						new MaDialogYesNo(mContext, title, message, yesText, noText,
								new MaDialogYesNoCallback() {

									@Override
									public void onSelectYes() {
										Intent intent = new Intent(mContext, AuthUserActivity.class);
										intent.putExtra("extra_load_activity", 32);
										startActivity(intent);
									}

									@Override
									public void onSelectNo() {
									}
					}).show();

					}
					break;
				case R.id.shareLayout:
				case R.id.shareLayout1:

					// Without an item the share does nothing. Otherwise the server is told first
					// (result ignored) and the local share counter is incremented before the
					// chooser opens, so it counts chooser openings, not completed shares.
					if (null != mMagazineItem) {
						MalangAPI.shareContent(MagicDayConstant.sContext, mMagazineItem, new MalangCallback<Boolean>() {

							@Override
							public void onResponse(Boolean response) {

							}

							@Override
							public void onException(int what, Exception e) {
							}
						});
						AccountManager.setPreferenceUserShareMagazine(AccountManager.getPreferenceUserShareMagazine() + 1);

						String appName = MaResourceUtil.getStringResource(MagicDayConstant.sContext, R.string.app_name);
						String shareTitle = MaResourceUtil.getStringResource(MagicDayConstant.sContext,
								R.string.magazine_share_title);
						// Builds e.g. "[App] ShareTitle", which is sent as subject and title. The
						// body then puts that, the item title and the share link on three lines,
						// with %n as the platform line separator.
						String title = String.format("[%s] %s", appName, shareTitle);
						String shareMessage = mMagazineItem.getTitle();
						String share = MaResourceUtil.getStringResource(MagicDayConstant.sContext, R.string.magazine_share);
						String shareUrl = mMagazineItem.getProperty("shareLink");
						String shareText = String.format("%s%n%s%n%s", title, shareMessage, shareUrl);

						Intent msg = new Intent(Intent.ACTION_SEND);
						msg.addCategory(Intent.CATEGORY_DEFAULT);
						msg.putExtra(Intent.EXTRA_SUBJECT, title);
						msg.putExtra(Intent.EXTRA_TEXT, shareText);
						msg.putExtra(Intent.EXTRA_TITLE, title);
						msg.setType("text/plain");
						startActivity(Intent.createChooser(msg, share));
						if (mIsToday) {
							IgawAdbrix.retention("ShareContent", "Today");
							Tapjoy.trackEvent("Content", "Share", "Today", null);
						} else {
							IgawAdbrix.retention("ShareContent", "Magazine");
							Tapjoy.trackEvent("Content", "Share", "Magazine", null);
						}
					}
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Stays false unless the launch intent carried the today extra, including for deep-linked
	 * content.
	 */
	private boolean mIsToday = false;

	/**
	 * Returns an index relative to the current page, e.g. current 2 and i = 1 gives 3. It is
	 * separate from the adapter's getItem.
	 */
	private int getItem(int i) {
		return mMagazinePager.getCurrentItem() + i;
	}

	/** Magazine FragmentStatePagerAdapter */
	private class MagazineAdapter extends FragmentStatePagerAdapter {
		public MagazineAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Index 0 is the start fragment; index p builds a page fragment for p, which corresponds
		 * to mPages index p - 1, the same mapping updateSourceText uses.
		 */
		@Override
		public Fragment getItem(int position) {
			if (0 == position) {
				return MagazineStartFragment.create(position);
			} else {
				return MagazinePageFragment.create(position);
			}
		}

		@Override
		public int getCount() {
			// One extra slot for the start page, so an empty page list still yields a single page.
			return mPages.size() + 1;
		}
	}

	/**
	 * Also runs when returning from login or the share chooser, so the heart and counter reflect
	 * changes made there. Before a deep-linked item arrives, the pager has no adapter and the
	 * counter shows "1/1".
	 */
	@Override
	protected void onResume() {
		super.onResume();
		updatePageCount();
		updateSourceText();
		updateGoodLayout();
	}

	/**
	 * 페이지 번호 업데이트
	 */
	private void updatePageCount() {
		if (null == mPages || null == mMagazinePager) {
			return;
		}
		// The start page is counted, e.g. index 2 with 4 pages shows "3/5".
		String pageText = String.format("%d/%d", mMagazinePager.getCurrentItem() + 1, mPages.size() + 1);
		mPageTextView.setText(pageText);
	}

	/**
	 * 제공처 업데이트
	 */
	private void updateSourceText() {
		if (null == mMagazinePager) {
			return;
		}

		// Page 0 uses the item's main-image source fields; any other page n uses the source fields
		// of mPages entry n - 1.
		if (0 == mMagazinePager.getCurrentItem()) {
			// 제공처 텍스틀 설정
			if (null != mMagazineItem) {
				String main_image_link_source_text = mMagazineItem.getSourceText();
				String main_image_link_source_link = mMagazineItem.getProperty("main_image_link_source_link");
				// The tag is cleared first so a link from a previously shown page is not reused.
				// Text without a link is shown but clicking it opens nothing.
				mSourceTextView.setTag(null);
				if (null != main_image_link_source_text && 0 < main_image_link_source_text.length()) {
					String prefix = MaResourceUtil.getStringResource(MagicDayConstant.sContext, R.string.magazine_source);
					String sourceText = String.format("%s : %s", prefix, main_image_link_source_text);
					mSourceTextView.setText(sourceText);
					if (null != main_image_link_source_link && 0 < main_image_link_source_link.length()) {
						// The tag holds the link, or null when none is present. The click handler reads
						// this tag as the URL to open.
						mSourceTextView.setTag(main_image_link_source_link);
					}
				} else {
					// 제공처 텍스트가 안올경우 제공처 텍스트 안보이게
					mSourceTextView.setText("");
				}
			}
		} else {
			if (null != mPages) {
				// Pager index 3 reads mPages index 2, because index 0 is the start page.
				Content.Page page = mPages.get(mMagazinePager.getCurrentItem() - 1);
				// 제공처 링크 설정
				String image_link_source_link = page.getProperty("image_link_source_link");
				String image_link_source_text = page.getSourceText();
				mSourceTextView.setTag(null);
				if (null != image_link_source_text && 0 < image_link_source_text.length()) {
					String prefix = MaResourceUtil.getStringResource(MagicDayConstant.sContext, R.string.magazine_source);
					String sourceText = String.format("%s : %s", prefix, image_link_source_text);
					mSourceTextView.setText(sourceText);

					if (null != image_link_source_link && 0 < image_link_source_link.length()) {
						mSourceTextView.setTag(image_link_source_link);
					}
				} else {
					// 제공처 텍스트가 안올경우 제공처 텍스트 안보이게
					mSourceTextView.setText("");
				}
			}
		}
	}

	/**
	 * Good Layout 업데이트
	 */
	private void updateGoodLayout() {
		// With no current user the heart is shown off, using a different text color from the
		// logged-in unliked state.
		if (null == MalangAPI.getCurrentUser()) {
			MaLog.e(TAG, "MalangAPI.getCurrentUser() null");

			mGoodView.setBackgroundResource(R.drawable.icon_contents_heart_off);
			mGoodTextView.setTextColor(getResources().getColorStateList(R.color.text_hover_unlike_1));

			return;
		}

		// The liked state is looked up on the current user by the item's "_id" property, so this
		// reflects whatever that user object holds at call time.
		if (null != mMagazineItem) {
			String id = mMagazineItem.getProperty("_id");
			boolean isLike = MalangAPI.getCurrentUser().isLiked(id);
			MaLog.i(TAG, "updateGoodLayout id = ", id, " isLike = ", Boolean.toString(isLike));
			if (isLike) {
				mGoodView.setBackgroundResource(R.drawable.icon_contents_heart_on);
				mGoodTextView.setTextColor(getResources().getColorStateList(R.color.color_ff6753));
			} else {
				mGoodView.setBackgroundResource(R.drawable.icon_contents_heart_off);
				mGoodTextView.setTextColor(getResources().getColorStateList(R.color.color_4dffffff));
			}
		}
	}

	/** 메시지 핸들러 */
	public Handler mMessageHandler = new Handler() {
		// The Handler is created with the activity on the main thread, so messages are handled
		// there. For what 32, msg.obj must be a non-null Boolean, since unboxing null would throw;
		// true offers to open MensesInfoActivity.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 32:
					boolean isExistHistory = (Boolean) msg.obj;
					MaLog.i(TAG, "handleMessage isExistHistory = ", Boolean.toString(isExistHistory));
					if (isExistHistory) {
						String title = MaResourceUtil.getStringResource(mContext, R.string.login_finish);
						String message = MaResourceUtil.getStringResource(mContext, R.string.login_finish_check_data_msg);
						String yesText = MaResourceUtil.getStringResource(mContext, R.string.btn_show);
						String noText = MaResourceUtil.getStringResource(mContext, R.string.btn_cancel);

						MaDialogYesNo dialog = new MaDialogYesNo(mContext, title, message, yesText, noText,
								new MaDialogYesNoCallback() {

									@Override
									public void onSelectYes() {
										Intent intent = new Intent(mContext, MensesInfoActivity.class);
										startActivity(intent);

										IgawAdbrix.retention("ScreenPeriodList");
									}

									@Override
									public void onSelectNo() {
									}
					});
						dialog.show();
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Runs only for today content and only on the last page: with 4 pages that is pager index 4.
	 * If the review flag is unset and the stored view count is a nonzero multiple of 5 (5, 10,
	 * 15...), it broadcasts 310. This method never changes the count itself.
	 */
	private void checkReviewPopup() {
		if (mIsToday) {
			MaLog.d(TAG, "checkReviewPopup mMagazinePager.getCurrentItem() = ",
					Integer.toString(mMagazinePager.getCurrentItem()), " mPages.size() = ", Integer.toString(mPages.size()));
			if (mMagazinePager.getCurrentItem() == mPages.size()) {
				boolean isShowReview = MaPreference.getPreferences(mContext, "IS_SHOW_REVIEW_POPUP", false);
				MaLog.d(TAG, "checkReviewPopup isShowReview = ", Boolean.toString(isShowReview));
				if (false == isShowReview) {
					int todayContentsViewCount = MaPreference.getPreferences(mContext, "today_contents_view_count", 0);
					MaLog.d(TAG, "checkReviewPopup todayContentsViewCount = ", Integer.toString(todayContentsViewCount));
					if (0 != todayContentsViewCount) {
						int remain = todayContentsViewCount % 5;
						MaLog.d(TAG, "checkReviewPopup remain = ", Integer.toString(remain));
						if (remain == 0) {
							// 리뷰 팝업 출력 요청
							MessageHandlerManager.sendBroadcastEmpty(310);
						}
					}
				}
			}
		}
	}

	/**
	 * Connects the client only when an item exists. The id's text form has double quotes stripped,
	 * so "\"abc\"" becomes "abc" and the URI ends in "?id=abc".
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (mMagazineItem != null) {
			mClient.connect();
			final String TITLE = mMagazineItem.getTitle();
			String id = mMagazineItem.get("_id").toString();
			String temp = id.replaceAll("\"", "");
			final Uri APP_URI = BASE_APP_URI.buildUpon().appendQueryParameter("id", temp).build();
			Action viewAction = Action.newAction(Action.TYPE_VIEW, TITLE, APP_URI);
			// start here must be paired with end in onStop using the same title and URI. The action
			// is kept so onStop ends the same one.
			mViewAction = viewAction;
			mViewTitle = TITLE;
			PendingResult<Status> result = AppIndex.AppIndexApi.start(mClient, viewAction);
			result.setResultCallback(new ResultCallback<Status>() {
				@Override
				public void onResult(Status status) {
					if (status.isSuccess()) {
						Log.d(TAG, "App Indexing API: Recorded recipe " + TITLE + " view successfully.");
					} else {
						Log.e(TAG,
								"App Indexing API: There was an error recording the recipe view." + status.toString());
					}
				}
			});
		}
	}

	/**
	 * Ends the exact action started in onStart, then disconnects and clears it, so a later stop
	 * with no matching start ends nothing.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (mViewAction != null) {
			final String TITLE = mViewTitle;
			PendingResult<Status> result = AppIndex.AppIndexApi.end(mClient, mViewAction);
			result.setResultCallback(new ResultCallback<Status>() {
				@Override
				public void onResult(Status status) {
					if (status.isSuccess()) {
						Log.d(TAG, "App Indexing API: Recorded recipe " + TITLE + " view end successfully.");
					} else {
						Log.e(TAG,
								"App Indexing API: There was an error recording the recipe view." + status.toString());
					}
				}
			});
			mClient.disconnect();
			mViewAction = null;
		}
	}

}
