/*
 * Builds and runs a full-screen ad overlay: a dimmed backdrop and a framed ad image under a bar
 * with a logo and a close button, added to the activity's content view when shown. loadAd starts a
 * worker on a thread pool that takes an ad from VeldeTixCache or fetches one over the network,
 * while a Timer races it to mark a timeout. Both report through a static Handler that calls
 * handleMessage on that handler's thread. A sequence number, checked under this view's monitor,
 * lets only the newest load change the shared flags. Callers set the key, call loadAd, then
 * showAd. Closing hides the overlay and prefetches the next ad into the cache.
 */
package com.veldetix.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Views are created with the application context; the activity is kept only for assets,
 * addContentView and starting the click intent.
 */
@SuppressLint("ViewConstructor")
public class VeldeTixView extends RelativeLayout implements VeldeTixPrivate {

	// Slot types accepted by loadAd(int).
	public static int SLOT_TYPE_DEFAULT = 1;
	/**
	 * The slot type is also the key for VeldeTixCache, so each slot keeps its own prefetched
	 * request.
	 */
	public static int SLOT_TYPE_AD_ONLY = 2;
	
	/**
	 * Margins are in dip and converted by getPxFromDip; the frame margin is added on both sides of
	 * the width but only once to the height.
	 */
	private static final float FRAME_MARGIN = 5;
	/**
	 * In portrait, the ad is shrunk when it leaves less than twice this margin of free screen
	 * width.
	 */
	private static final float WIDTH_MARGIN = 40;
	/**
	 * In landscape, the ad is shrunk when it leaves less than twice this margin of free screen
	 * height.
	 */
	private static final float HEIGHT_MARGIN = 10;

	/**
	 * Message codes posted to mHandler by the load worker and by the timeout timer.
	 */
	private static final int HANDLER_CODE_LOADED = 1;
	private static final int HANDLER_CODE_TIMEOUT = 2;

	/**
	 * The frame id is the anchor for the ad image's ALIGN_TOP rule, and the bar id is the anchor
	 * for the frame's BELOW rule.
	 */
	private static final int AD_VIEW_ID = 101;
	private static final int FRAME_VIEW_ID = 100;
	private static final int BAR_VIEW_ID = 102;

	private static VeldeTixView instance;
	/**
	 * It is created once, with the first view. Messages carry their view in obj, so a later view
	 * still gets its own messages.
	 */
	private static VeldeTixViewHandler mHandler;
	
	/**
	 * A cached pool that runs every network call: session, load, display, click and cache
	 * prefetch.
	 */
	private ExecutorService threadPool;
	private Activity parentActivity;
	/**
	 * On a cache hit, loadAd's worker replaces this with a clone of the cached request.
	 */
	private VeldeTixRequest adRequest;
	
	private AdExceptionListener exceptionListener;
	private AdListener adListener;
	
	/**
	 * Reset at the start of each loadAd, and replaced by a clone on a cache hit.
	 */
	private AdInfo adInfo;
	public String apiKey;
	
	/**
	 * In seconds, never below 1; the request itself is given one second less once the value is 2
	 * or more.
	 */
	private int timeoutInterval;
	private Timer connectionTimer;
	/**
	 * Bumped by each loadAd under this view's monitor; the worker and the timer compare it with
	 * the value they captured.
	 */
	private int loadSequence;
	
	/**
	 * True from loadAd until the worker finishes or the timer fires; while set, it blocks a second
	 * loadAd and defers showAd.
	 */
	private boolean isLadoing;
	private boolean isAdLoaded;
	private boolean isAdErrorOccured;
	private boolean isConnectionTimedOut;
	private boolean isInAppPurchasedUser;
	private boolean isAnimated;
	/**
	 * Set by showAd even when it cannot show yet, so handleMessage can retry the show when the
	 * load ends.
	 */
	private boolean isShowRequested;
	
	private RelativeLayout barLayout;
	private RelativeLayout frameLayout;
	private ImageView frameImageView;
	private ImageView bgImageView;
	private ImageView adImageView;

	private ImageView barTitleImageView;
	private ImageView barBgImageView;
	private Button closeButton;
	private TextView deviceIdTextView;
	

	/**
	 * Passing a null key keeps any key the shared instance already has.
	 */
	public static VeldeTixView sharedAdView(Activity parentActivity) {
		return sharedAdView(parentActivity, null);
	}

	/**
	 * The first call builds the view. Later calls rebind the activity, replace the key only when
	 * it is non-null, and rerun init. That clears both listeners, so callers must set them again
	 * after each call. The layout is built only once.
	 */
	public static VeldeTixView sharedAdView(Activity parentActivity, String apiKey) {
		if (instance == null) {
			instance = new VeldeTixView(parentActivity, apiKey);
		}
		else {
			instance.parentActivity = parentActivity;
			if(apiKey != null) {
				instance.apiKey = apiKey;
			}
			instance.init();
		}
		return instance;
	}
	
	public VeldeTixView(Activity parentActivity) {
		this(parentActivity, null);
	}

	public VeldeTixView(Activity parentActivity, String apiKey) {
		super(parentActivity.getApplicationContext());
		
		this.parentActivity = parentActivity;
		this.apiKey = apiKey;
		
		if(this.parentActivity == null) {
			Log.w("VeldeTix", new AdException(2).getMessage());
			if (exceptionListener != null) {
				exceptionListener.onExceptionCaught(new AdException(2));
			}
			isAdErrorOccured = true;
			return;
		}
		
		// init must run first, so that setTimeoutInterval finds adRequest: 5 gives the timer 5 s
		// and the request 4.
		init();
		initLayout();
		
		setTimeoutInterval(5);
	}
	
	/**
	 * Creates the pool, handler, info and request only when they are missing, so a reused instance
	 * keeps them. It always resets the load flags, drops both listeners and hides the view. The
	 * key is copied to DeviceInfo even when it is null.
	 */
	private void init() {
		if (threadPool == null) {
			threadPool = Executors.newCachedThreadPool();
		}
		if (mHandler == null) {
			mHandler = new VeldeTixViewHandler(this);
		}
		
		DeviceInfo.sharedDevcie().apiKey = apiKey;
		
		if(adInfo == null) {
			adInfo = new AdInfo();
		}
		if(adRequest == null) {
			adRequest = new VeldeTixRequest(adInfo);
		}
		
		isLadoing = false;
		isAdLoaded = false;
		isAdErrorOccured = false;
		isConnectionTimedOut = false;
		isShowRequested = false;
		
		adListener = null;
		exceptionListener = null;
		
		setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Builds the view tree once. Sizes that depend on the ad image are set later by layout().
	 * Tapping the backdrop, the bar background, the logo or the close button all call onClose.
	 */
	@SuppressLint("NewApi")
	private void initLayout() {
		Context context = parentActivity.getApplicationContext();

		setVisibility(View.INVISIBLE);
		setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		setBackgroundColor(Color.TRANSPARENT);

		bgImageView = new ImageView(context);
		// The backdrop shares this view's MATCH_PARENT params, so it covers the whole overlay with
		// black at alpha 100 of 255.
		bgImageView.setLayoutParams(this.getLayoutParams());
		bgImageView.setBackgroundColor(Color.argb(100, 0, 0, 0));
		bgImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				onClose();
			}
		});
		addView(bgImageView);

		frameLayout = new RelativeLayout(context);
		frameLayout.setId(9999);
		addView(frameLayout);

		frameImageView = new ImageView(context);
		frameImageView.setBackgroundColor(Color.TRANSPARENT);
		frameImageView.setId(FRAME_VIEW_ID);
		frameLayout.addView(frameImageView);

		adImageView = new ImageView(context);
		adImageView.setBackgroundColor(Color.TRANSPARENT);
		adImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				onClickAd();
			}
		});
		adImageView.setId(AD_VIEW_ID);
		frameLayout.addView(adImageView);

		barLayout = new RelativeLayout(context);
		barLayout.setId(BAR_VIEW_ID);
		frameLayout.addView(barLayout);

		barBgImageView = new ImageView(context);
		barBgImageView.setImageBitmap(getBitmap("fresca_top.png"));
		barBgImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		barBgImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				onClose();
			}
		});
		barLayout.addView(barBgImageView);

		barTitleImageView = new ImageView(context);
		barTitleImageView.setImageBitmap(getBitmap("fresca_logo.png"));
		barTitleImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				onClose();
			}
		});
		barLayout.addView(barTitleImageView);
		

		closeButton = new Button(context);

		// View.setBackground exists only from API 16; older devices use the deprecated
		// setBackgroundDrawable.
		if (android.os.Build.VERSION.SDK_INT >= 16) {
			Drawable d = new BitmapDrawable(getResources(), getBitmap("fresca_btn_close.png"));
			closeButton.setBackground(d);
		}
		else {
			closeButton.setBackgroundDrawable(new BitmapDrawable(getBitmap("fresca_btn_close.png")));                  
		}

		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onClose();
			}
		});
		barLayout.addView(closeButton);


		
		// Hidden until setPrintTestDeviceId(true); its text is filled in by layout().
		deviceIdTextView = new TextView(context);
		deviceIdTextView.setBackgroundColor(Color.BLACK);
		deviceIdTextView.setTextColor(Color.WHITE);
		deviceIdTextView.setTextSize(18);
		deviceIdTextView.setGravity(Gravity.CENTER);
		deviceIdTextView.setVisibility(View.GONE);
		addView(deviceIdTextView);

	}

	/**
	 * The field is also kept so that the requests built later by sendCachedRequest get the same
	 * value.
	 */
	public void setIsInAppPurchasedUser(boolean isInAppPurchasedUser) {
		this.isInAppPurchasedUser = isInAppPurchasedUser;
		if(adRequest != null) {
			adRequest.isInAppPurchasedUser = this.isInAppPurchasedUser;
		}
	}

	public int getTimeoutInterval() {
		return timeoutInterval;
	}
	
	/**
	 * Clamps to at least 1 and passes one second less to the request. For example, 5 gives 5 and
	 * 4, 1 gives 1 and 1, and 0 or a negative value becomes 1 and 1. loadAd calls this again to
	 * push the value into a cloned request.
	 */
	public void setTimeoutInterval(int timeoutInterval) {
		this.timeoutInterval = (timeoutInterval < 1)? 1 : timeoutInterval;

		if(adRequest != null) {
			adRequest.timeoutInterval = (this.timeoutInterval >= 2)? this.timeoutInterval-1 : this.timeoutInterval;
		}
	}

	public void setPrintTestDeviceId(boolean isPrinting) {
		if(isPrinting) {
			deviceIdTextView.setVisibility(View.VISIBLE);
		}
		else {
			deviceIdTextView.setVisibility(View.GONE);
		}
	}

	
	/**
	 * This method is deprecated and does nothing. Don't use this method.
	 */
	@Deprecated
	public void setTestVersion(boolean isTestVersion) {
	}
	
	/**
	 * Sizes the frame, bar and image from the ad bitmap's pixel size, scaled down if it crowds the
	 * screen. Orientations other than portrait and landscape leave the size unscaled. It reads
	 * adInfo.adImage, so it runs only from showAd after the image is set.
	 */
	private void layout() {

		float width = adInfo.adImage.getWidth();
		float height = adInfo.adImage.getHeight();
		
		DeviceInfo deviceInfo = DeviceInfo.sharedDevcie();
		
		// Example at density 2, where the margin is 80 px: on a 720 px wide screen, a 700x500
		// image leaves 20 < 160. The width becomes 640 and the height 500*640/700 ≈ 457.
		if(deviceInfo.orientation == Configuration.ORIENTATION_PORTRAIT && deviceInfo.screenwidth - width < getPxFromDip(WIDTH_MARGIN)*2) {
			int newWidth = deviceInfo.screenwidth - getPxFromDip(WIDTH_MARGIN);

			height = height*(newWidth/width);
			width = newWidth;
		}
		else if(deviceInfo.orientation == Configuration.ORIENTATION_LANDSCAPE && deviceInfo.screenHeight - height < getPxFromDip(HEIGHT_MARGIN)*2) {
			// Here six margins are taken off. At density 2 (20 px) on a 720 px tall screen, a 710
			// px image leaves 10 < 40. The height becomes 600 and the width is scaled by 600/710.
			int newHeight = deviceInfo.screenHeight - getPxFromDip(HEIGHT_MARGIN)*3*2;

			width = width*(newHeight/height);
			height = newHeight;
		}

		// Example at density 2 (FRAME_MARGIN 10 px) with a 640x457 image: the frame is 660x467.
		int frameWidth = (int) (getPxFromDip(FRAME_MARGIN)*2 + width);
		int frameHeight = (int) (getPxFromDip(FRAME_MARGIN)*1 + height);


		// The bar matches the frame's width and takes its height from the ad data; the close
		// button below is a square of that height at the right.
		RelativeLayout.LayoutParams barLayoutParams = new RelativeLayout.LayoutParams(frameWidth, adInfo.barHeight);
		barLayoutParams.addRule(CENTER_HORIZONTAL);
		barLayout.setLayoutParams(barLayoutParams);


		RelativeLayout.LayoutParams barImageLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		barBgImageView.setLayoutParams(barImageLayout);

		RelativeLayout.LayoutParams textImageLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		textImageLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		barTitleImageView.setLayoutParams(textImageLayout);
		barTitleImageView.setAdjustViewBounds(true);
		
		RelativeLayout.LayoutParams btnLayout = new RelativeLayout.LayoutParams(adInfo.barHeight, adInfo.barHeight);
		btnLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		btnLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeButton.setLayoutParams(btnLayout);
		

		RelativeLayout.LayoutParams frameLaout = new RelativeLayout.LayoutParams(frameWidth, frameHeight);
		frameLaout.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The frame sits inside frameLayout below the bar, so the bar reads as the frame's title
		// strip.
		frameLaout.addRule(RelativeLayout.BELOW, barLayout.getId());
		frameImageView.setLayoutParams(frameLaout);
		
		// Any exception from parsing the server's color falls back to #f6f6f6, which is also
		// written back into adInfo.
		try{
			frameImageView.setBackgroundColor(Color.parseColor(adInfo.frameColor));
		}
		catch(Exception e) {
			adInfo.frameColor = "#f6f6f6";
			frameImageView.setBackgroundColor(Color.parseColor(adInfo.frameColor));
		}
			

		// The image is pinned to the frame's top, so the single vertical frame margin shows only
		// below it.
		RelativeLayout.LayoutParams imageLayout = new RelativeLayout.LayoutParams((int)width, (int)height);			
		imageLayout.addRule(RelativeLayout.ALIGN_TOP, frameImageView.getId());
		imageLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, frameImageView.getId());

		adImageView.setLayoutParams(imageLayout);


		// frameLayout wraps the bar and frame and is centered in the full-screen overlay.
		RelativeLayout.LayoutParams frameLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		frameLayoutParams.addRule(CENTER_IN_PARENT);
		frameLayout.setLayoutParams(frameLayoutParams);

		
		deviceIdTextView.setText("Your Test Device ID is \n" +DeviceInfo.sharedDevcie().uniqueId);
		RelativeLayout.LayoutParams deviceIdLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		deviceIdLayout.addRule(ALIGN_PARENT_BOTTOM);
		deviceIdTextView.setLayoutParams(deviceIdLayout);
		

	}
	/**
	 * Converts with the display density and truncates; for example, 40 dip at density 1.5 gives 60
	 * px.
	 */
	private int getPxFromDip(float dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
	}
	
	/**
	 * Reads from the activity's assets and returns null when the open or the decode fails; the
	 * stream is closed in every case.
	 */
	private Bitmap getBitmap(String filename) {
		Bitmap bitmap = null;
		InputStream is = null;

		try {
			is = parentActivity.getAssets().open(filename);
			bitmap = BitmapFactory.decodeStream(is);
		}
		catch (Exception e) {
			// a missing asset leaves the bitmap null
		}
		finally {
			if (is != null) {
				try {
					is.close();
				}
				catch (Exception e) {
					// nothing to do when closing fails
				}
			}
		}

		return bitmap;
	}

	
	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}
	

	public void setAdExceptionListener(AdExceptionListener exceptionListener) {
		this.exceptionListener = exceptionListener;
	}
	

	/**
	 * For LOADED, onAdLoaded fires only for a successful load that did not time out. A pending
	 * show is then retried, and on a failed load the retry reports onAdClosed. For TIMEOUT, the
	 * error is reported and a pending show is retried; showAd then sees the timeout and reports
	 * onAdClosed. A LOADED message that arrives after the timeout does nothing.
	 */
	private void handleMessage(Message msg) {
		if(msg.what == HANDLER_CODE_LOADED) {
			if(!isConnectionTimedOut && !isAdErrorOccured && isAdLoaded) {
				if(adListener != null) {
					adListener.onAdLoaded(VeldeTixView.this);
				}
			}
			if(!isConnectionTimedOut && isShowRequested) {
				showAd(isAnimated);
			}
		}
		else if(msg.what == HANDLER_CODE_TIMEOUT) {
			if (exceptionListener != null) {
				exceptionListener.onExceptionCaught(new AdException(10));
			}
			
			if(isShowRequested) {
				showAd(isAnimated);
			}
		}
	}
	

	/**
	 * Fetches the device data lazily the first time, and returns whatever uniqueId holds after
	 * that attempt.
	 */
	public String getTestDeviceId() {
		DeviceInfo deviceInfo = DeviceInfo.sharedDevcie();
		if(deviceInfo.uniqueId == null) {
			try {
				deviceInfo.fetchData(parentActivity.getApplicationContext(), exceptionListener);
			} catch (Exception e) {
				if(exceptionListener != null) {
					exceptionListener.onExceptionCaught(new AdException(e));
				}
			}
		}
		return deviceInfo.uniqueId;
	}
	

	/**
	 * Needs a non-empty key. It refreshes the device data on the caller's thread, then sends the
	 * session request on the pool without waiting for a result.
	 */
	public void startSession() {
		if(apiKey == null || apiKey.length() < 1) {
			Log.w("VeldeTix", new AdException(1).getMessage());
			if(exceptionListener != null) {
				exceptionListener.onExceptionCaught(new AdException(1));
			}
			isAdErrorOccured = true;
			return;
		}

		adRequest.setAdExceptionListener(exceptionListener);

		try {
			DeviceInfo.sharedDevcie().fetchData(parentActivity.getApplicationContext(), exceptionListener);
		} catch (Exception e) {
			if(exceptionListener != null) {
				exceptionListener.onExceptionCaught(new AdException(e));
			}
		}

		threadPool.execute(new Runnable() {
			public void run() {
				adRequest.requestSession();
			}
		});
	}
	
	public void loadAd() {
		loadAd(SLOT_TYPE_DEFAULT);
	}

	
	/**
	 * Each call needs a key and no load in progress. It takes a new sequence number and resets the
	 * flags, including isShowRequested, so showAd must come after loadAd. The worker and the timer
	 * then race, and whichever ends first under the monitor decides the outcome.
	 */
	public void loadAd(int slotType) {
		
		if(apiKey == null || apiKey.length() < 1) {
			Log.w("VeldeTix", new AdException(1).getMessage());
			if(exceptionListener != null) {
				exceptionListener.onExceptionCaught(new AdException(1));
			}
			isAdErrorOccured = true;
			return;
		}
		
		if (isLadoing) {
			Log.w("VeldeTix", "VeldeTixView is currently in load. Try loadAd() later");
			return;
		}

		final int _loadSequence = nextLoadSequence();
		isLadoing = true;
		isAdLoaded = false;
		isAdErrorOccured = false;
		isConnectionTimedOut = false;
		isShowRequested = false;

		adRequest.setAdExceptionListener(exceptionListener);

		
		// clear Ad info
		adInfo.reset();
		
		// update device info 
		try {
			DeviceInfo.sharedDevcie().fetchData(parentActivity.getApplicationContext(), exceptionListener);
		} catch (Exception e) {
			if(exceptionListener != null) {
				exceptionListener.onExceptionCaught(new AdException(e));
			}
		}
		
		final int _slotType = slotType;

		// run thread to get Ad
		threadPool.execute(new Runnable() {
			public void run() {
				
				VeldeTixRequest cachedAdRequest = VeldeTixCache.getSharedCache().getRequest(_slotType);
				AdInfo cachedAdInfo = (cachedAdRequest != null)? cachedAdRequest.adInfo : null;


				boolean isAdOk = false;
				// A cached ad is used only if it is valid, unexpired and not in test mode.
				// Otherwise the current request goes to the network.
				if(cachedAdInfo != null && cachedAdInfo.isValied() && !cachedAdInfo.isExpired() && !cachedAdInfo.isTestModeEnabled()) {
					//clone requset
					adInfo = (AdInfo) cachedAdInfo.clone();
					adRequest = (VeldeTixRequest) cachedAdRequest.clone();
					
					//update adInfo reference of adrequest 
					adRequest.setAdInfo(adInfo);
					
					// update value of adrequest
					adRequest.setAdExceptionListener(exceptionListener);
					adRequest.slotType = _slotType;
					// Pushes the view's timeout into the cloned request in place of the value it
					// was cached with.
					setTimeoutInterval(timeoutInterval);
					
					// Removing the entry makes each cached ad usable once; the next close refills
					// the slot through sendCachedRequest.
					VeldeTixCache.getSharedCache().removeRequest(_slotType);

					isAdOk = adRequest.requestActive();
					
				}
				else {
					adRequest.slotType = _slotType;
					isAdOk = requestAd(adRequest, false);
				}
				
				
				// This uses the same monitor as nextLoadSequence and the timer. The flags and the
				// timer cancel therefore cannot interleave with a timeout or a newer load.
				synchronized (VeldeTixView.this) {
					// A worker whose load was replaced by a newer loadAd leaves the newer load's state alone.
					if(_loadSequence != loadSequence) {
						return;
					}
					if(isAdOk) {
						isAdLoaded = true;
						isAdErrorOccured = false;
					}
					else {
						isAdLoaded = false;
						isAdErrorOccured = true;
					}
				
					isLadoing = false;
				
					if(connectionTimer != null) {
						connectionTimer.cancel();
						connectionTimer.purge();
						connectionTimer = null;
					}
				}
				// The message carries this view, so the static handler routes it here even if its
				// weak reference points at another view.
				mHandler.obtainMessage(HANDLER_CODE_LOADED, VeldeTixView.this).sendToTarget();
				
			}
		});

		// The worker may finish before this timer is scheduled. The timer's check of isLadoing and
		// isAdLoaded then turns it into a no-op, so no false timeout follows.
		if(connectionTimer != null) {
			connectionTimer.cancel();
			connectionTimer.purge();
			connectionTimer = null;
		}
		
		isConnectionTimedOut = false;
		connectionTimer = new Timer();
		// The delay is in milliseconds: a timeout of 5 waits 5000 ms.
		connectionTimer.schedule(new TimerTask() {
			public void run() {
				// The timer marks a timeout only while its own load is still running. It
				// also clears the loading flag, so loadAd can be called again.
				synchronized (VeldeTixView.this) {
					if(_loadSequence == loadSequence && isLadoing && !isAdLoaded) {
						isConnectionTimedOut = true;
						isLadoing = false;
						mHandler.obtainMessage(HANDLER_CODE_TIMEOUT, VeldeTixView.this).sendToTarget();
					}
				}
			}
		}, timeoutInterval*1000);

	}
	
	/**
	 * Synchronized on the same monitor that the worker and timer use to compare sequences.
	 */
	private synchronized int nextLoadSequence() {
		return ++loadSequence;
	}
	
	/**
	 * Runs on the pool after a close or a failed show, and prefetches an ad for the current slot
	 * unless the cache already holds a usable one. The new request is cached before it runs and
	 * its result is ignored. An entry that ends up unusable is removed and replaced on the next
	 * call. Its timeout is fixed at 5, whatever the view's setting.
	 */
	private void sendCachedRequest() {
		int slotType = adRequest.slotType;
		
		VeldeTixRequest cachedAdRequest = VeldeTixCache.getSharedCache().getRequest(slotType);
		AdInfo cachedAdInfo = (cachedAdRequest != null)? cachedAdRequest.adInfo : null;
		
		if(cachedAdInfo == null || !cachedAdInfo.isValied() || cachedAdInfo.isExpired() || cachedAdInfo.isTestModeEnabled()) {
			VeldeTixCache.getSharedCache().removeRequest(slotType);

			AdInfo newAdInfo = new AdInfo();
			newAdInfo.setCached(true);

			VeldeTixRequest newAdRequest = new VeldeTixRequest(newAdInfo);
			newAdRequest.slotType = slotType;
			newAdRequest.isInAppPurchasedUser = this.isInAppPurchasedUser;
			newAdRequest.timeoutInterval = 5; 

			VeldeTixCache.getSharedCache().setRequest(newAdRequest, slotType);
			requestAd(newAdRequest, true);
		}
	}
	
	
	/**
	 * Fetches the impression data, and fetches the image only if that succeeds. Each stage is
	 * timed in milliseconds into reqTime and imageTime. The result is true only if both stages
	 * succeed.
	 */
	private boolean requestAd(VeldeTixRequest request, boolean isCached) {
		boolean isDataOk = false;
		boolean isImageOk = false;
		
		long sTime = System.currentTimeMillis();
		
		isDataOk = request.requestImpression();
		
		request.reqTime = System.currentTimeMillis() - sTime;

		sTime = System.currentTimeMillis();
		
		if (isDataOk) {
			isImageOk = request.requstImage();
		}
		
		request.imageTime = System.currentTimeMillis() - sTime;
		
		boolean result = (isDataOk && isImageOk);

		return result;
	}
	
	
	public void showAd() { // Click, view recording, animated show

		isAnimated = true;
		showAd(isAnimated);
	}
	
	/**
	 * Checks run in order. A visible view is left alone, and the show request is recorded before
	 * anything else. Next come expired (code 14 plus onAdClosed), failed or timed out (prefetch
	 * plus onAdClosed), still loading (wait for the handler), and invalid or inactive (silent).
	 * Only then is the overlay shown.
	 */
	public void showAd(boolean isAnimated) { // Click, view recording
		if(this.getVisibility() == View.VISIBLE)
			return;
		
		this.isAnimated = isAnimated;

		isShowRequested = true;

		
		if(adInfo.isExpired()) {
			if (exceptionListener != null) {
				exceptionListener.onExceptionCaught(new AdException(14));
			}
			if(adListener != null) {
				adListener.onAdClosed(this);
			}
			return;
		}
		else if (isAdErrorOccured || isConnectionTimedOut) {
			threadPool.execute(new Runnable() {
				public void run() {
					sendCachedRequest();
				}
			});

			if(adListener != null) {
				adListener.onAdClosed(this);
			}
			return;
		}
		
		if(isLadoing) {
			return;
		}
		
		if(!adInfo.isValied() || !adInfo.isActive()) {
			return;
		}
		
		adInfo.setDisplayed(true);
		adImageView.setImageBitmap(adInfo.adImage);
		layout(); // must be done after image is set
		
		
		this.setVisibility(View.VISIBLE);
		if(this.getParent() != null) {((ViewGroup)(this.getParent())).removeView(this);}; // prevent error(The specified child already has a parent)
		
		// The params are the MATCH_PARENT ones set in initLayout, so the overlay covers the
		// activity's content.
		parentActivity.addContentView(this, this.getLayoutParams());
		
		if(isAnimated) {
			Animation bgAnimation = new AlphaAnimation(0, 1);
			// Fades in over 350 ms.
			bgAnimation.setDuration(350); 
			this.startAnimation(bgAnimation); 
		}
		
		// Record a view of the advertisement.
		if(!adInfo.isTestModeEnabled()) {
			threadPool.execute(new Runnable() {
				public void run() {
					adRequest.requestDisplay();
				}
			});
		}
	}

	/**
	 * Ignored until a load has succeeded and a click URL exists. The click is recorded only on the
	 * first open that succeeds outside test mode. The clicked flag is set even when opening fails,
	 * so a failed first tap means no click is ever recorded for that ad.
	 */
	private void onClickAd() {
		
		if(!isAdLoaded || adInfo.clickUrl == null || adInfo.clickUrl.length() <= 0) {
			return;
		}
		
		
		boolean isError = false;

		try {
			// Failures such as no app handling the URL are caught and passed to the exception
			// listener.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adInfo.clickUrl));
			parentActivity.startActivity(browserIntent);
		}
		catch (Exception e) {
			isError = true;
			if(exceptionListener != null) {
				exceptionListener.onExceptionCaught(new AdException(e));
			}
		}
		finally {
			if(isError == false && !adInfo.isTestModeEnabled() && !adInfo.isClicked()) {
				threadPool.execute(new Runnable() {
					public void run() {
						adRequest.requestClick();
					}
				});
			}
			adInfo.setClicked(true);

		}
	}
	
	/**
	 * Cancels any pending timeout first, so it cannot fire during the close. With animation and a
	 * parent, it fades out over 400 ms and then closes; otherwise it closes at once.
	 */
	private void onClose() {
		
		if(connectionTimer != null) {
			connectionTimer.cancel();
			connectionTimer.purge();
			connectionTimer = null;
		}

		
		if(isAnimated && this.getParent() != null) {
			Animation bgAnimation = new AlphaAnimation(1, 0); 
			bgAnimation.setDuration(400);
		
			bgAnimation.setAnimationListener(new Animation.AnimationListener() {

				public void onAnimationStart(Animation animation) {
					
				}

				public void onAnimationEnd(Animation animation) {
					closeAd();
				}

				public void onAnimationRepeat(Animation animation) {
					
				}
				
			});
			this.startAnimation(bgAnimation); 
		}
		else {
			closeAd();
		}
		
	}

	/**
	 * The view is hidden but stays attached, which is why showAd checks visibility and detaches it
	 * before adding it again.
	 */
	private void closeAd() {
		
		this.setVisibility(View.INVISIBLE);
		
		threadPool.execute(new Runnable() {
			public void run() {
				sendCachedRequest();
			}
		});
		
		if(adListener != null) {
			adListener.onAdClosed(this);
		}
	}

		

	/**
	 * Detaches each bitmap from its view before recycling it, so no view draws a recycled bitmap.
	 * The bar views lose their asset images too.
	 */
	public void destory() {
		if(adImageView.getDrawable() != null) {
			adImageView.setImageBitmap(null);
		}
		if(adInfo != null && adInfo.adImage != null) {
			adInfo.adImage.recycle();
			adInfo.adImage = null;
		}

		if(barBgImageView.getDrawable() != null) {
			barBgImageView.setImageBitmap(null);
		}
		if(adInfo != null && adInfo.barBgImage != null) {
			adInfo.barBgImage.recycle();
			adInfo.barBgImage = null;
		}

		if(barTitleImageView.getDrawable() != null) {
			barTitleImageView.setImageBitmap(null);
		}
		if(adInfo != null && adInfo.barTitleImage != null) {
			adInfo.barTitleImage.recycle();
			adInfo.barTitleImage = null;
		}
	}
	
	/**
	 * Static, so it holds no implicit reference to a view. It runs on the looper of the thread
	 * that first ran init.
	 */
	private static class VeldeTixViewHandler extends Handler {
		/**
		 * The weak reference keeps the static handler from holding the view in memory. Messages
		 * that carry their view go to it; others that arrive after the view is collected are dropped.
		 */
		private final WeakReference<VeldeTixView> refAdView; 

		VeldeTixViewHandler(VeldeTixView adView) { 
			refAdView = new WeakReference<VeldeTixView>(adView); 
		} 
		
		@Override
		public void handleMessage(Message msg) { 
			VeldeTixView adView = refAdView.get(); 
			// A view carried in obj overrides the weak reference; every message posted in this
			// class carries its view.
			if (msg.obj instanceof VeldeTixView) {
				adView = (VeldeTixView) msg.obj;
			}
			if (adView != null) {
				adView.handleMessage(msg);
			}
		}
	}
}
