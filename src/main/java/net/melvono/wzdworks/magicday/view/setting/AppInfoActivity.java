/*
 * Shows the app's settings info screen: it displays the installed version name and handles taps
 * for closing, rating, sharing, the terms pages, open-source licenses and the offerwall. The
 * offerwall path is the only one with several steps. clickTapjoyPlacement first checks stored
 * third-party consent. If there is none, it asks the server through AppTermsUtils, and if the
 * server also has none it opens AppTerms3rdPartActivity for a result. onActivityResult then
 * records the consent and requests the placement's content. mPlacementListener shows that content
 * once it is ready, so every path that calls requestContent ends in showContent.
 */
package net.melvono.wzdworks.magicday.view.setting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.cyrelix.android.widget.ScalableLayout;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.api.callback.MalangCallback;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.manager.AccountManager;
import net.melvono.wzdworks.magicday.manager.GoogleAnalyticsManager;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.view.base.BaseActivity;
import net.melvono.wzdworks.magicday.view.terms.AppTerms3rdPartActivity;
import net.melvono.wzdworks.magicday.view.terms.AppTermsDetailActivity;
import net.melvono.wzdworks.magicday.view.terms.AppTermsUtils;

public class AppInfoActivity extends BaseActivity{

	// 제3자 약관 동의 화면 요청 코드
	private static final int REQUEST_CODE_APP_TERMS_3RD_PART = 7725;

	private final String TAG = this.getClass().getSimpleName().trim();
	
	private TextView mVersionTextView = null;
	private ScalableLayout mUpdateLayout = null;
	private ScalableLayout mRecentLayout = null;
	/**
	 * Created once in onCreate. Both the click path and the terms-result path call requestContent
	 * on this same instance, so the click handlers rely on onCreate having run.
	 */
	private TJPlacement mOfferwallPlacement;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_info);

		mVersionTextView = (TextView)findViewById(R.id.versionTextView);
		mUpdateLayout = (ScalableLayout)findViewById(R.id.updateLayout);
		mRecentLayout = (ScalableLayout)findViewById(R.id.recentLayout);

		// App 정보 세팅
		TextView currentVersionTextView = (TextView)findViewById(R.id.currentVersionTextView);

		// The version name comes from the package manager. If the lookup throws, the label keeps
		// whatever text the layout gave it and the error is only printed.
		try {
			String versionInfo = OnceConstant.sContext.getPackageManager().getPackageInfo(OnceConstant.sContext.getPackageName(), 0).versionName;
			currentVersionTextView.setText("v " + versionInfo);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		String placementName = "Offerwall";
		// mPlacementListener is a field initializer, so it is already assigned when onCreate runs
		// and is never passed in as null here.
		mOfferwallPlacement = new TJPlacement(this, placementName, mPlacementListener);

		// Google Analytics log
		GoogleAnalyticsManager.trackEvent(mContext, "Screen", "AppInfo", null, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the third-party terms request code is handled; any other code gets just the super
		// call.
		switch (requestCode){
			case REQUEST_CODE_APP_TERMS_3RD_PART:
				if(resultCode == Activity.RESULT_OK){
					String accountId = null;
					// The account id is read only when the login flag is set; otherwise null is
					// passed, so consent is recorded without an account.
					if(MaPreference.getPreferences(mContext, "is_done_login", false))
						accountId = AccountManager.getUser().getId();

					// Stores the consent the terms screen returned, then immediately requests the
					// offerwall, so the user does not have to tap again.
					AppTermsUtils.setThirdPartAppTermsInfo(this, accountId, null);
					mOfferwallPlacement.requestContent();
				}else{
					// 동의 하지 않음
					Toast.makeText(this, R.string.app_third_part_app_terms_deny_msg, Toast.LENGTH_LONG).show();
				}
				break;

		}
	}

	public void clickAppInfoClose(View v) {
		finish();
	}

	public void clickAppInfoCheerUp(View v) {
		Intent rateIntent = null;
		// Tries the store app's details page first. If no activity can handle that scheme, the
		// catch opens the same package's web details page instead.
		try {
			rateIntent = new Intent();
			rateIntent.setAction(Intent.ACTION_VIEW);
			rateIntent.setData(Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
			startActivity(rateIntent);
		} catch (ActivityNotFoundException e) {
			rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
			// NEW_TASK is added only on the web fallback.
			rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(rateIntent);
		}
	}

    public void clickAppInfoRecommend(View v) {
		final String title = MaResourceUtil.getStringResource(OnceConstant.sContext,R.string.magazine_share);
		final String msg = MaResourceUtil.getStringResource(OnceConstant.sContext,R.string.setting_recommend_share_message);
		String chooser = MaResourceUtil.getStringResource(OnceConstant.sContext,R.string.magazine_share);

		// Plain-text share through a chooser. The subject, title and chooser label all use the
		// same magazine_share string; the body is the recommend message.
		Intent Sharing_intent = new Intent(Intent.ACTION_SEND);
		Sharing_intent.addCategory(Intent.CATEGORY_DEFAULT);
		Sharing_intent.putExtra(Intent.EXTRA_SUBJECT, title); // 제목
		Sharing_intent.putExtra(Intent.EXTRA_TEXT, msg);	// 텍스트
		Sharing_intent.putExtra(Intent.EXTRA_TITLE, title);
		Sharing_intent.setType("text/plain");

		startActivity(Intent.createChooser(Sharing_intent, chooser));

		//Google analytics 기록
		GoogleAnalyticsManager.trackEvent(mContext, "Invite", "InAppInfo", null, null);
    }

    //약관: 서비스
	public void clickTerms(View v) {
        // AppTermsDetailActivity is told which terms to show only by the titleResId extra; the
        // privacy handler differs only in that value.
        Intent intent = new Intent(this, AppTermsDetailActivity.class);
        intent.putExtra("titleResId", R.string.app_terms_of_service);
		startActivity(intent);
	}

    //약관: 개인정보 보호
	public void clickPrivacy(View v) {
        Intent intent = new Intent(this, AppTermsDetailActivity.class);
        intent.putExtra("titleResId", R.string.app_privacy_policy);
		startActivity(intent);
	}

    //오픈소스 라이센스 정보 보여주기
	public void clickOpenSource(View v) {
		// The licenses title is set through a static setter, so it must come before startActivity
		// for the launched screen to pick it up.
		OssLicensesMenuActivity.setActivityTitle(getString(R.string.app_open_source_lisence));
		startActivity(new Intent(this, OssLicensesMenuActivity.class));
    }

	/**
	 * 무료 캐시 받기
	 *
	 * @param v
     */
	public void clickTapjoyPlacement(View v) {

		String accountId = null;

		// Same login check as in onActivityResult: a logged-in user's id, otherwise null.
		if(MaPreference.getPreferences(mContext, "is_done_login", false))
			accountId = AccountManager.getUser().getId();

		// Local consent is checked first. The asynchronous server lookup below runs only when no
		// local agreement is found.
		if(AppTermsUtils.isAgreeThirdPartTerms(this, accountId)){
			mOfferwallPlacement.requestContent();
		}else{
			// accountId is reassigned above, so it is not effectively final; this final copy is
			// what the anonymous callback can capture.
			final String requestId = accountId;
			AppTermsUtils.getThirdPartAppTermsInfo(this, accountId, new MalangCallback<Boolean>() {
				@Override
				public void onResponse(Boolean response){
					// A true response means the server already has consent. It is saved locally
					// and content is requested without showing the terms screen; false sends the
					// user to agree.
					if(response){
						AppTermsUtils.agreeThirdPartTerms(AppInfoActivity.this, requestId);
						mOfferwallPlacement.requestContent();
					}else{
						startActivityForResult(new Intent(AppInfoActivity.this, AppTerms3rdPartActivity.class) ,
								REQUEST_CODE_APP_TERMS_3RD_PART);

					}
				}

				@Override
				public void onException (int code, Exception e){
					startActivityForResult(new Intent(AppInfoActivity.this, AppTerms3rdPartActivity.class) ,
							REQUEST_CODE_APP_TERMS_3RD_PART);
				}
			});
		}
	}

	public void clickAppInfoUpdate(View v) {
	}


	/**
	 * Of all the callbacks, only onContentReady acts. It shows the content that a requestContent
	 * call loaded; failures, dismissals and rewards are ignored here.
	 */
	private TJPlacementListener mPlacementListener = new TJPlacementListener() {

		@Override
		public void onRequestSuccess(TJPlacement placement) {
		}

		@Override
		public void onRequestFailure(TJPlacement placement, TJError error) {}


		@Override
		public void onContentShow(TJPlacement placement) {}

		@Override
		public void onContentDismiss(TJPlacement placement) {}

		@Override
		public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {}

		@Override
		public void onContentReady(TJPlacement placement) {
			placement.showContent();
		}

		@Override
		public void onClick(TJPlacement placement) {
		}

		@Override
		public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
		}
	};
	
}
