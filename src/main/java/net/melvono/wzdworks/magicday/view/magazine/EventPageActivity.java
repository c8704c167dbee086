/*
 * Shows one magazine event as a WebView page built from the item's event images, and lets page
 * script join the event through a JavaScript bridge. The item comes either from MagazineManager's
 * list at the position extra or, for a VIEW intent with data, from a MalangAPI fetch by the link's
 * id query parameter. Both paths end in setView, which builds and loads the HTML and reports the
 * view. onStart and onStop record an App Indexing view only when an item is set. setMessage,
 * called from a sendEvent image, checks login and earlier participation, uploads the entry and
 * offers a store review prompt.
 */
package net.melvono.wzdworks.magicday.view.magazine;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.igaworks.adbrix.IgawAdbrix;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;

import java.util.ArrayList;
import java.util.List;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.api.MalangAPI;
import net.melvono.wzdworks.magicday.api.callback.MalangCallback;
import net.melvono.wzdworks.magicday.api.scheme.Content;
import net.melvono.wzdworks.magicday.define.MagicDayConstant;
import net.melvono.wzdworks.magicday.manager.AccountManager;
import net.melvono.wzdworks.magicday.manager.MagazineManager;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.view.base.BaseActivity;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNo;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNoCallback;
import net.melvono.wzdworks.magicday.view.base.MaToast;

public class EventPageActivity extends BaseActivity {
	private final String TAG = "EventActivity";

	private ImageButton 	mBackButton 	= null;
	private WebView			mWebView		= null;
	
	/**
	 * Read by setView, onStart and the bridge. Null means no item, which setView handles with a
	 * toast and by finishing.
	 */
	public Content mMagazineItem = null;
	
	/**
	 * Replaced in setView by the item's events. Each element yields exactly one image element in
	 * the page.
	 */
	private List<Content.Event> mEvents = new ArrayList<Content.Event>();

	/**
	 * Context
	 */
	private Context			mContext = null;
	
	/**
	 * Context에 Google Client 객체를 만든다
	 */
	private GoogleApiClient mClient;
	/** Set when onStart starts an index view, so onStop ends only that one */
	private boolean mIndexStarted = false;

	/**
	 * 딥 링크를 걸 수 있도록 기본 URL을 설정
	 */
	private static Uri BASE_APP_URI =  Uri.parse("android-app://net.melvono.wzdworks.magicday/http/withonce.example/event");

	/**
	 * Tapjoy placement 리스너 - 컨텐츠가 준비되면 바로 보여준다
	 */
	private TJPlacementListener mPlacementListener = new TJPlacementListener() {
		// Only onContentReady acts. The request, show, dismiss, purchase and reward callbacks do
		// nothing.
		@Override
		public void onRequestSuccess(TJPlacement placement) {
		}

		@Override
		public void onRequestFailure(TJPlacement placement, TJError error) {
		}

		@Override
		public void onContentReady(TJPlacement placement) {
			placement.showContent();
		}

		@Override
		public void onContentShow(TJPlacement placement) {
		}

		@Override
		public void onContentDismiss(TJPlacement placement) {
		}

		@Override
		public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
		}

		@Override
		public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
		}
	};

	private boolean mIsToday = false;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event);
		
		mContext = this;

        // Built here, but it is connected only in onStart when an item is present and disconnected
        // in onStop.
        mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.APP_INDEX_API).build();
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) { 
			int position = extras.getInt("extra_magazine_position", 0);
			// The size check leaves mMagazineItem null when the list is too short; for example,
			// position 3 with 2 items keeps it null.
			if(MagazineManager.mMagazineItems.size() > position) {
				mMagazineItem = MagazineManager.mMagazineItems.get(position);
			}
		}
		
		mBackButton = (ImageButton) findViewById(R.id.backButton);
    	mBackButton.setOnClickListener(mClickListener);
    	
    	mWebView = (WebView) findViewById(R.id.contentsWebView);
    	
    	// Sends the launch intent through the same branch as later intents. A deep-link launch
    	// fetches by id, while a plain launch renders the item chosen above.
    	onNewIntent(getIntent());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		String action = intent.getAction();
		String data = intent.getDataString();

		if (Intent.ACTION_VIEW.equals(action) && data != null) {
			
			// The referrer comes from the intent parameter, not from the activity's stored intent.
			AdWordsConversionReporter.registerReferrer(getApplicationContext(), intent.getData());			
			
			String uriString = data.toString();
			Uri uri = Uri.parse(uriString);
			
			// For example, data ending in ?id=abc passes "abc". A link without the parameter
			// passes null to the fetch.
			String _id = uri.getQueryParameter("id");
			
			showContent(_id);
		}
		else {
			setView();
		}
	}
	
	/**
	 * The fetch runs asynchronously, so onCreate returns and onStart can run before mMagazineItem
	 * is replaced.
	 */
	private void showContent(String objectId) {
		// The item is replaced and the page built only on a response. On an exception a toast
		// is shown and the activity finishes.
		MalangAPI.getContent(mContext, objectId, new MalangCallback<Content>() {
			@Override
			public void onResponse(Content content) {
				mMagazineItem = content;
				
				setView();
			}

			@Override
			public void onException(int errorCode, java.lang.Exception e) {
				MaToast.show(MagicDayConstant.sContext, R.string.setting_auto_sync_fail);
				finish();
			}
		});
	}

	private void setView() {
		// JavaScript must be on for the page's setMessage function, which calls the bridge
		// registered under the name Android.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		
		mWebView.addJavascriptInterface(new WebAppInterface(mContext), "Android");

		mWebView.setVisibility(View.VISIBLE);
		
		// A null item gets here when there were no extras or the position was out of range; the
		// activity then closes with a toast.
		if(mMagazineItem == null) {
			MaToast.show(MagicDayConstant.sContext, R.string.setting_auto_sync_fail);
			finish();
		}
		else {
			
			// Returning true cancels the WebView's own navigation. Every link the page follows,
			// including anchor-wrapped images, goes to the system as a VIEW intent instead.
			mWebView.setWebViewClient(new WebViewClient() {
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
				    Intent intent = new Intent(Intent.ACTION_VIEW);
				    intent.setData(Uri.parse( url ));
				    startActivity(intent);
				    return true;
				}
			} );
			
			mEvents = mMagazineItem.getEvents();
			
			StringBuilder html = new StringBuilder();
			
		    html.append("<html><head><meta name='viewport' content='user-scalable=no, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, width=device-width' http-equiv='content-type' content='text/html; charset=utf-8'/><script>function setMessage(){  Android.setMessage();}</script></head><body style='margin:0'><center>");
		    
		    // Each event is chosen by image_source_link. Null or empty gives a plain image. The
		    // exact value sendEvent gives an image whose click calls setMessage(). Any other value
		    // wraps the image in a link to it. For example, sendEvent with image_link x yields
		    // <img src='x' ... onclick='setMessage();'/>.
		    for(int i = 0; i < mEvents.size(); i++) {
		    	 String image_source_link = mEvents.get(i).getProperty("image_source_link");
		    	 
		    	 if(image_source_link != null) {
		    		 if(image_source_link.equals("sendEvent")) {
		    			 html.append("<img src='");
		 		    	 html.append(encodeAttribute(mEvents.get(i).getProperty("image_link")));
		 		    	 html.append("'width='100%' height='auto' onclick='setMessage();'/>");
		    		 }
		    		 else {
		    			 if(image_source_link.length() > 0) {
		    				 html.append("<a href='");
			    			 html.append(encodeAttribute(image_source_link));
				    		 html.append("' target = '_blank'> <img src='");
				    		 html.append(encodeAttribute(mEvents.get(i).getProperty("image_link")));
				    		 html.append("'width='100%' height='auto' id ='bb'/></a> ");
		    			 }
		    			 else {
		    				 html.append("<img src='");
		    		    	 html.append(encodeAttribute(mEvents.get(i).getProperty("image_link")));
		    		    	 html.append("'width='100%' height='auto' />");
		    			 }
		    		 }
		    	}
		    	 else {
		    		 html.append("<img src='");
		    		 html.append(encodeAttribute(mEvents.get(i).getProperty("image_link")));
		    		 html.append("'width='100%' height='auto' />");
		    	 }
		    }
	 
		    html.append("</center></td></tr></table></body></html>");
		    
	        // Base64 keeps loadData from reading characters such as # or % in the markup as URL
	        // syntax. getBytes uses the platform default charset, which is UTF-8 on Android and
	        // matches the declared charset.
	        String encodedHtml = Base64.encodeToString(html.toString().getBytes(), Base64.DEFAULT);
	        
	        mWebView.loadData(encodedHtml, "text/html; charset=utf-8", "base64");
	        
	        // Reports the view once the page is queued. Both callbacks ignore the result, so a
	        // failed report changes nothing on screen.
	        MalangAPI.viewContent(MagicDayConstant.sContext, mMagazineItem, new MalangCallback<Boolean>() {
				@Override
				public void onResponse(Boolean success) {
					
				}
				
				@Override
				public void onException(int errorCode, java.lang.Exception e) {
					
				}
			});
		}
		
		
	}
	
	/**
	 * String.valueOf turns a missing property into the text "null". htmlEncode escapes quotes, <,
	 * > and &, so a value cannot end the single-quoted attribute it is placed in.
	 */
	private static String encodeAttribute(String value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}
	
	/**
     * 클릭 리스너
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			switch(v.getId()) {
				case R.id.backButton :
					finish();
					break;
			}
		}
	};
	
	@Override
    protected void onResume() {
        super.onResume();
    }
	
	@Override
    public void onStart() {
        super.onStart();
        
        // On the deep-link path this can run before the fetch sets mMagazineItem; then no view is
        // recorded until a later onStart.
        if(mMagazineItem != null) {
	        mClient.connect();
	        mIndexStarted = true;
	        
	        final String TITLE = mMagazineItem.getTitle();
	        // Strips double quotes from the id's string form, so "42" wrapped in quotes becomes
	        // 42, before adding it as the id query parameter of BASE_APP_URI.
	        final String id = mMagazineItem.get("_id").toString().replaceAll("\"", "");
	        final Uri APP_URI = BASE_APP_URI.buildUpon().appendQueryParameter("id", id).build();
	        
	        Action viewAction = Action.newAction(
	                Action.TYPE_VIEW,
	                TITLE,
	                APP_URI
	        );
	        // onStop rebuilds an Action from the same title and id, so the end it sends matches
	        // this start.
	        PendingResult<Status> result = AppIndex.AppIndexApi.start(mClient, viewAction);
	        result.setResultCallback(new ResultCallback<Status>() {

	            @Override
	            public void onResult(Status status) {
	                if (status.isSuccess()) {
	                    MaLog.d(TAG, "App Indexing API: Recorded recipe " + TITLE + " view successfully.");
	                } else {
	                    MaLog.e(TAG, "App Indexing API: There was an error recording the recipe view."
	                            + status.toString());
	                }
	            }
	        });
        }
    }

    
    @Override
    public void onStop() {
        super.onStop();
        
        if(mIndexStarted) {
	        final String TITLE = mMagazineItem.getTitle();
	        final String id = mMagazineItem.get("_id").toString().replaceAll("\"", "");
	        final Uri APP_URI = BASE_APP_URI.buildUpon().appendQueryParameter("id", id).build();
	        
	        Action viewAction = Action.newAction(
	                Action.TYPE_VIEW,
	                TITLE,
	                APP_URI
	        );
	        PendingResult<Status> result = AppIndex.AppIndexApi.end(mClient, viewAction);
	        result.setResultCallback(new ResultCallback<Status>() {

	            @Override
	            public void onResult(Status status) {
	                if (status.isSuccess()) {
	                    MaLog.d(TAG, "App Indexing API: Recorded recipe " + TITLE + " view end successfully.");
	                } else {
	                    MaLog.e(TAG, "App Indexing API: There was an error recording the recipe view."
	                            + status.toString());
	                }
	            }
	        });
            mClient.disconnect();
            mIndexStarted = false;
        }
    }
	
	/* An instance of this class will be registered as a JavaScript interface */
    public class WebAppInterface {
        /**
         * Holds the activity passed in by setView. setMessage uses it for toasts, strings, the
         * dialog and preferences.
         */
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * Callable from page script but empty; the generated page calls only setMessage.
         */
        @JavascriptInterface
        public void setWebPage() {
        }
        
        /** Participate in the event from the web page */
        @JavascriptInterface
        public void setMessage() {
        	// The item's _id property is the key used to check whether the current user has
        	// already joined.
        	String _id =  mMagazineItem.getProperty("_id");
			mMagazineItem.getTitle();
	        
			// A missing is_done_login key reads as false, which shows the sync-guide toast and
			// uploads nothing.
			boolean isLogin = MaPreference.getPreferences(MagicDayConstant.sContext, "is_done_login", false);
			MaLog.i(TAG, "updateLoginLayout isLogin = ", Boolean.toString(isLogin));
			
			if(isLogin) {
				// True means this user already joined, so only a toast appears and nothing is
				// uploaded.
				boolean isEvent = MalangAPI.getCurrentUser().isEvent(_id);
				
				if(!isEvent) {
					String email = MalangAPI.getCurrentUser().getEmail().toString();
			        String name = MalangAPI.getCurrentUser().getUsername();
			        
					// The review dialog appears only after a successful upload; a failure shows
					// the participation-failed toast.
					AccountManager.uploadEventData(mContext, email, name, mMagazineItem, new AccountManager.OnAccountListener() {
						@Override
						public void onSuccess() {
							String title = MaResourceUtil.getStringResource(mContext, R.string.request_review_popup_title);
							String desc = MaResourceUtil.getStringResource(mContext, R.string.request_review_popup_msg);
							String okText = MaResourceUtil.getStringResource(mContext, R.string.btn_confirm);
							String cancel = MaResourceUtil.getStringResource(mContext, R.string.btn_cancel);
						
							final MaDialogYesNo dialog = new MaDialogYesNo(mContext, title, desc, okText, cancel, new MaDialogYesNoCallback() {
								@Override
								public void onSelectYes() {
									IgawAdbrix.retention("AskReview", "Yes");
									
									// The market scheme opens the store app. If no app handles it,
									// ActivityNotFoundException falls back to the web store page
									// for the same package name.
									try{
										Intent intent = new Intent();
										intent.setAction(Intent.ACTION_VIEW);
										String packageName =  mContext.getPackageName();
										Uri uri = Uri.parse("market://details?id="+ packageName);
										int flag = Intent.FLAG_ACTIVITY_NEW_TASK;
										intent.addFlags(flag);
										intent.setData(uri);
										startActivity(intent);
									} catch(ActivityNotFoundException e) {
										Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + mContext.getPackageName());
										Intent intent = new Intent(Intent.ACTION_VIEW , uri);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);
									}
									
									// Set only when Yes is chosen. No reports the choice to
									// analytics and leaves the preference unchanged.
									MaPreference.setPreferences(mContext, "IS_SHOW_REVIEW_POPUP", true);
								}
								
								@Override
								public void onSelectNo() {
									IgawAdbrix.retention("AskReview", "No");
								}
							});
							dialog.show();
						}
						
						@Override
						public void onFailure(long errCode) {
							MaToast.show(mContext, R.string.event_participate_fail);
						}
					});
				}
				else {
					MaToast.show(mContext, R.string.event_already_participate);
				}
			}
			else {
				MaToast.show(mContext, R.string.setting_sync_guide);
			}
        }
    }
}
