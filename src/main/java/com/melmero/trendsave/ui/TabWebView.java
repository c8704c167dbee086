/*
 * Shows one pager tab as a full-size WebView with a centred progress spinner, all built in code.
 * The url and tab position travel in the fragment arguments, so a page rebuilt through the empty
 * constructor gets them back in onCreate. onCreateView returns only an empty FrameLayout, and
 * onActivityCreated then adds the WebView and spinner. Loading waits until the hosting activity
 * calls pageLoad, or until a recreate with saved state calls it. The WebViewClient keeps some
 * hosts in place, hands intent:, tel:, sms:, mailto: and other http(s) links to outside
 * activities, and canGoBack refuses to go back to certain history entries.
 */
package com.melmero.trendsave.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.melmero.trendsave.R;
import com.melmero.trendsave.TrendsAveManager;

/**
 * The activity builds each page through the two-argument constructor, and the lint rule against
 * non-default fragment constructors is silenced. What survives a recreate is the arguments Bundle,
 * not the fields.
 */
@SuppressLint("ValidFragment")
public class TabWebView extends Fragment {

	static final String TAG = "SmartParcel-FragmentMarketingList";
	/**
	 * Set to the host activity in onCreateView; the WebView, spinner and every dialog are built
	 * with it, so it is null until the view exists.
	 */
	private Context ctx;
	FrameLayout layout;
	WebView mWebView;
	ProgressBar vProgress;
	/**
	 * Filled by the constructor and again from the arguments in onCreate; pageLoad loads it only
	 * while the WebView has no page yet.
	 */
	String url;
	int position;

	/** Default Constructor */
	public TabWebView() {
	}

	/**
	 * Constructor
	 * 
	 * @param url
	 *            page to load
	 * @param position
	 *            tab position
	 */
	public TabWebView(String url, int position) {
		this.url = url;
		this.position = position;
		// Copying both values into the arguments is what lets the framework restore them when it
		// recreates the fragment through the default constructor.
		Bundle args = new Bundle();
		args.putString("url", url);
		args.putInt("position", position);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A page that the system rebuilt through the default constructor gets its url back.
		if (getArguments() != null) {
			url = getArguments().getString("url");
			position = getArguments().getInt("position");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the bare container is returned here; its children need the activity and are added
		// in onActivityCreated.
		ctx = getActivity();
		layout = new FrameLayout(ctx);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// A new WebView is made each time the activity is created, so back history does not carry
		// over to a recreated page.
		mWebView = new WebView(ctx);
		mWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, 
				Gravity.CENTER));
		
		vProgress = new ProgressBar(ctx);
		// 100 by 100 pixels, centred over the page; onPageStarted shows it and onPageFinished
		// hides it.
		vProgress.setLayoutParams(new FrameLayout.LayoutParams(100, 100, Gravity.CENTER));
		
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		// No HTTP cache is used for loads, and clearCache(true) below also deletes the files on
		// disk, so pages always come from the network.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setSupportMultipleWindows(false);
		webSettings.setGeolocationEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLightTouchEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);
		webSettings.setUseWideViewPort(true);
		// Wide viewport with overview mode makes pages start zoomed out to fit the screen width.
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setNeedInitialFocus(false);

		webSettings.setAppCacheEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setAllowFileAccess(true);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		mWebView.clearCache(true);

		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.setWebViewClient(new WebViewClient() {
			// Markers for taking apart a link of the form
			// intent:<target>#Intent;scheme=<s>;package=<p>;end.
			public static final String INTENT_PROTOCOL_START = "intent:";
			public static final String INTENT_PROTOCOL_INTENT = "#Intent;";
			public static final String INTENT_PROTOCOL_END = ";end";
			public static final String GOOGLE_PLAY_STORE_PREFIX = "market://details?id=";
			
			public static final String SCHEME_START_INDEX = "scheme=";
			public static final String PACKAGE_START_INDEX = "package=";

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (TrendsAveManager.isDebug) {
					System.out.println("started!!!!!!!!!!!");
					System.out.println("url : " + url);
				}
				if (vProgress != null) {
					vProgress.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (TrendsAveManager.isDebug) {
					System.out.println("finished!!!!!!!!");
				}
				if (vProgress != null) {
					vProgress.setVisibility(View.GONE);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Only a failed host lookup swaps in the bundled error page; every other error
				// keeps the WebView's own error handling.
				if (errorCode == WebViewClient.ERROR_HOST_LOOKUP){
					mWebView.loadUrl("file:///android_asset/errorPage.html");
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith(INTENT_PROTOCOL_START)) {
					final int customUrlStartIndex = url.indexOf(INTENT_PROTOCOL_START);
					final int customUrlEndIndex = url.indexOf(INTENT_PROTOCOL_INTENT);
					final int schemeUrlStartIndex = url.indexOf(SCHEME_START_INDEX)+SCHEME_START_INDEX.length();
					int schemeUrlEndIndex = url.indexOf(";", schemeUrlStartIndex);
					// With no semicolon after it, the scheme runs to the end of the URL.
					if (schemeUrlEndIndex < 0) schemeUrlEndIndex = url.length();
					
					// Without a #Intent; part nothing is launched and the WebView loads the URL
					// itself.
					if (customUrlEndIndex < 0) {
						return false;
					} else {
						String scheme = url.substring(schemeUrlStartIndex, schemeUrlEndIndex);
						String customUrl = url.substring(customUrlStartIndex, customUrlEndIndex);
						
						// replace swaps every occurrence of the text intent in customUrl, not only
						// the leading one.
						customUrl = customUrl.replace("intent", scheme);
						
						try {
							Intent customIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(customUrl));
							customIntent.addCategory(Intent.CATEGORY_BROWSABLE);
							// Clearing component and selector leaves the choice to any activity
							// that takes the parsed URI as a browsable VIEW.
							customIntent.setComponent(null);
							customIntent.setSelector(null);
							startActivity(customIntent);
						} catch (ActivityNotFoundException e) {
							// 앱이 없으면 intent 부분의 package 로 마켓 페이지를 연다
							final int intentStartIndex = url.indexOf(INTENT_PROTOCOL_INTENT);
							int intentEndIndex = url.indexOf(INTENT_PROTOCOL_END);
							if (intentEndIndex < 0) intentEndIndex = url.length();
							String intentUrl = url.substring(intentStartIndex, intentEndIndex);
							
							final int packageStartIndex = intentUrl.indexOf(PACKAGE_START_INDEX)+PACKAGE_START_INDEX.length();
							int packageEndIndex = intentUrl.indexOf(";", packageStartIndex);
							if (packageEndIndex < 0) packageEndIndex = intentUrl.length();
							String packageName = intentUrl.substring(packageStartIndex, packageEndIndex);

							try {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY_STORE_PREFIX + packageName)));
							} catch (ActivityNotFoundException e1) {
								// With no store app either, the link opens nothing.
							}
						}
						// True stops the WebView from loading the intent: link, whether or not an
						// app or the store page opened.
						return true;
					}
				}
				
				// 전화 연결하기
				if (url.startsWith("tel:")) {
					// tel: opens the dialler with the number filled in rather than placing the
					// call; sms: and mailto: below go to a SENDTO handler.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					startActivity(intent);
					return true;
				
				// SMS 문자메시지 보내기
				} else if (url.startsWith("sms:")) {
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					startActivity(intent);
					return true;
				
				// 이메일 보내기	
				} else if (url.startsWith("mailto:")) {
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					startActivity(intent);
					return true;
					
				// 카카오톡
				} else if (url.startsWith("intent:kakaolink:")) {

					if (checkInstalledPackage(ctx, "com.kakao.talk")) {

						String schemeUrl = url.replace("intent:", "");
						Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse(schemeUrl));
						startActivity(intent);
						return true;
					} else {

						new AlertDialog.Builder(ctx).setMessage("카카오톡이 설치되어있지 않습니다.").setPositiveButton(android.R.string.ok, null).create()
								.show();
					}
					
				// 에누리 딜 (쿠팡)
				} else if (url.startsWith("http://m.deal.enuri.com/") && !url.startsWith("http://m.deal.enuri.com/link.html")) {
					// Pages on this host, except its link.html page, load in this same WebView;
					// returning true after loadUrl keeps the default load from running as well.
					view.loadUrl(url);
					return true;
				// App Link - Scheme
				} else if (url.startsWith("o-url://")) { 
					
					String appUrl = url.substring(url.indexOf("?") + 1);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);
					startActivity(intent);
					return true;
					
				// 롯데아이몰
				}else if(url.contains("m.lotteimall.com")) {
					
					view.loadUrl(url);
					return true;
					
				}else if (url.contains("ohboon.me") || url.contains("ohboon.com")) {

					// Links to these two hosts open in a separate TrendsAveWebViewActivity, with
					// the title and URL passed as extras and a slide-in transition.
					Intent intent = new Intent(getActivity(), TrendsAveWebViewActivity.class);
					intent.putExtra("title", "OHBOON에서 제공되는 페이지 입니다.");
					intent.putExtra("url", url);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.web_slide_in, 0);
					return true;
					
				// 브라우저
				} else if (url.startsWith("http://") || url.startsWith("https://")) {
					// Any other http or https link leaves the app for an outside browser; schemes
					// matched by no branch return false and load in this WebView.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					return true;
				}
				return false;

			}

			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Calling super keeps the WebViewClient default, which cancels the load on a
				// certificate error.
				super.onReceivedSslError(view, handler, error);
			}
		});

		
		// The spinner is added second so it draws on top of the page.
		layout.addView(mWebView);
		layout.addView(vProgress);
		// A page rebuilt after a recreate loads itself: the activity's pageChanged reaches only
		// the pages that it made.
		if (savedInstanceState != null) {
			pageLoad();
		}
	}
	
	/**
	 * Console messages are swallowed by returning true. A JavaScript alert becomes a dialog that
	 * cannot be cancelled, and the script stays blocked until OK calls result.confirm().
	 */
	final class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			return true;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			new AlertDialog.Builder(ctx).setMessage(message).setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					}).setCancelable(false).create().show();
			return true;
		}

	}
	
	/**
	 * Loads url only while the WebView has no page, so the activity's repeated calls on each page
	 * change do not reload a tab already visited.
	 */
	public void pageLoad() {
		try {
			if (mWebView.getUrl() == null) {
				
				mWebView.loadUrl(url);
				
				
			}
		} catch (NullPointerException e) {
			// WebView 가 아직 만들어지지 않았으면 잠시 후 다시 시도
			Handler hd = new Handler();
			// If mWebView is still null because onActivityCreated has not run, the
			// NullPointerException lands here and the call retries every 50 ms on a Handler of the
			// current thread until the WebView exists.
			hd.postDelayed(new Runnable() {

				@Override
				public void run() {
					pageLoad();
				}

			}, 50);

		}
	}
	
	/**
	 * Looks at the entry just before the current one in a copy of the history. The answer is true
	 * only when that entry exists, is not one of the two blocked pages, and the WebView itself can
	 * go back. At the first entry, index -1 gives null and so false.
	 */
	public boolean canGoBack() {
		
		boolean isCan = false;
		
		
		WebBackForwardList mWebBackForwardList = mWebView.copyBackForwardList();

		if (mWebBackForwardList != null) {
			
			if (mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1) != null) {

				String historyUrl = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1).getUrl();

				// 롯데아이몰 게이트 페이지와 홈으로는 뒤로가지 않음
				if (historyUrl.startsWith("http://m.lotteimall.com/coop/affilGate.lotte")) {
					return false;
				}
				if (TextUtils.equals(historyUrl, "http://m.lotteimall.com/nindex.html")) {
					return false;
				}			
				
				if (mWebView != null && mWebView.canGoBack()) {
					isCan = true;
				}
			}
		}

		return isCan;
		
	}
	
	/**
	 * Goes back one entry only when canGoBack allows it; the activity has usually asked canGoBack
	 * already.
	 */
	public void backPressed() {
		if (canGoBack()) {
			
			mWebView.goBack();
		}
	}
	
	/**
	 * showToast shows its text as a short toast and ignores type; showAlertDialog shows a title
	 * and message with a single confirm button.
	 */
	public class JavaScriptInterface {

        private Context mContext;

        JavaScriptInterface(Context context) {
            mContext = context;
        }
        
        @JavascriptInterface
        public void showToast(String toast, String type) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }
        
        @JavascriptInterface
        public void showAlertDialog(String title, String message) {
            
        	AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        	alert.setTitle(title);
        	alert.setMessage(message);
        	alert.setPositiveButton("확인", null);
        	alert.show();
        }
    }
	
	/**
	 * Asks the package manager for the application's info and reads NameNotFoundException as not
	 * installed.
	 */
	public boolean checkInstalledPackage(Context context, String packageName){
	    try {
	        context.getPackageManager().getApplicationInfo(packageName, 0);
	        
	    } catch (PackageManager.NameNotFoundException e) {
	        return false;
	    }
	    return true;
	}

}
