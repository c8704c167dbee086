/*
 * Shows the ad-free purchase screen and runs in-app purchases through a BillingProcessor. The
 * processor is created in onCreate and released in onDestroy. A ticket click goes to
 * requestBillingPurchase. It checks whether an earlier 30-day or 3650-day ad-free item is still
 * active, consumes an expired one, and then opens the confirmation dialog. Choosing yes starts the
 * purchase flow, whose result comes back through onActivityResult, where the purchased product's
 * listing details are sent to Tapjoy.
 */
package net.melvono.wzdworks.magicday.view.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tapjoy.Tapjoy;

import java.util.Calendar;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.view.base.BaseActivity;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNoCallback;
import net.melvono.wzdworks.magicday.view.base.MaToast;

public class InAppBillingActivity extends BaseActivity {
	// Debugging
	private static final String TAG = "InAppBillingActivity";

	/**
	 * Assigned in onCreate and cleared in onDestroy; the click handlers and onActivityResult use
	 * it without a null check, so they rely on it being set in between.
	 */
	private BillingProcessor mBillingProcessor = null;



	/*************************************************
	* View initialization areas
	 *************************************************/
	// Initialize view
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inappbilling);



		initBillingProcessor();
	}
	// Initialize view end

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// Releases the billing processor when the activity is destroyed.
	@Override
	protected void onDestroy() {
		// The processor is released and cleared before the base class runs its own teardown.
		finalBillingProcessor();

		super.onDestroy();
	}
	/*************************************************
	 * View initialization areas end.
	 *************************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// handleActivityResult returns true when the result belongs to the processor's purchase
		// flow; other results go straight to the base class.
		if (mBillingProcessor.handleActivityResult(requestCode, resultCode, data)) {
			if (resultCode == RESULT_OK) {
				try {
					// The productId is read from the purchase JSON in the result intent and then
					// used to fetch the listing's title, price, description and currency for the
					// Tapjoy report.
					final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

					JsonObject jsonInAppData = (new Gson()).fromJson(purchaseData, JsonObject.class);
					String productId = jsonInAppData.get("productId").getAsString();
					jsonInAppData.get("purchaseToken").getAsString();

					SkuDetails skuDetails = mBillingProcessor.getPurchaseListingDetails(productId);

					JsonObject jsonInApp = new JsonObject();
					jsonInApp.addProperty("title", skuDetails.title);
					jsonInApp.addProperty("price", skuDetails.priceText);
					jsonInApp.addProperty("type", "inapp");
					jsonInApp.addProperty("price_amount_micros", skuDetails.priceLong);
					jsonInApp.addProperty("description", skuDetails.description);
					jsonInApp.addProperty("productId", skuDetails.productId);
					jsonInApp.addProperty("price_currency_code", skuDetails.currency);

					// Any failure in this block, such as missing purchase data or no listing for
					// the product, is caught and only printed, so super.onActivityResult still
					// runs.
					Tapjoy.trackPurchase(jsonInApp.toString(), null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/*************************************************
	* View event listener areas
	 *************************************************/
	public void clickInAppBillingClose(View view) {
		finish();
	}

	public void clickOneMonthTicket(View view) {
		requestBillingPurchase("adfree_30");
	}

	public void clickUnlimitedTicket(View view) {
		requestBillingPurchase("adfree_3650");
	}
	/*************************************************
	* View event listener areas end.
	 *************************************************/

	/*************************************************
	* Private method areas
	 *************************************************/
	private void initBillingProcessor() {
		// The license key comes from a string resource; every handler callback only logs, so a
		// successful purchase is acted on in onActivityResult instead.
		mBillingProcessor = new BillingProcessor(this, getString(R.string.in_app_billing_license_key),
														new BillingProcessor.IBillingHandler() {
			@Override
			public void onProductPurchased(String productId, TransactionDetails details) {
				MaLog.e(TAG, "onProductPurchased");
			}

			@Override
			public void onPurchaseHistoryRestored() {
				MaLog.e(TAG, "onPurchaseHistoryRestored");
			}

			@Override
			public void onBillingError(int errorCode, Throwable error) {
				MaLog.e(TAG, "onBillingError");
			}

			@Override
			public void onBillingInitialized() {
				MaLog.e(TAG, "onBillingInitialized");
			}
			});
	}

	private void showBillingProcessorDialog(final String productId) {
		new InAppBillingConfirmDialog(this, productId, new MaDialogYesNoCallback() {
			@Override
			public void onSelectYes() {
				// Starts the purchase flow for the chosen product; choosing no does nothing beyond
				// the dialog dismissing itself.
				mBillingProcessor.purchase(InAppBillingActivity.this, productId);
			}


			@Override
			public void onSelectNo() {

			}
		}).show();
	}

	private void finalBillingProcessor() {
		if (null != mBillingProcessor) {
			mBillingProcessor.release();
			mBillingProcessor = null;
		}
	}

	private void requestBillingPurchase(final String productId) {
		try {
			// Both ad-free products are looked up whichever one was requested, so owning either
			// one blocks a new purchase until it expires.
			TransactionDetails purchaseOneMonth = mBillingProcessor.getPurchaseTransactionDetails("adfree_30");
			TransactionDetails purchaseUnlimited = mBillingProcessor.getPurchaseTransactionDetails("adfree_3650");
			if (null != purchaseOneMonth || null != purchaseUnlimited) {
				Calendar curCalendar = Calendar.getInstance();
				Calendar expireCalendar = Calendar.getInstance();

				// When both are owned, the one-month purchase sets the expiry. Example: a 30-day
				// ticket bought on the 1st of a 31-day month expires on the 31st, and the
				// unlimited ticket expires 3650 days, about ten years, after purchase.
				if (null != purchaseOneMonth) {
					expireCalendar.setTime(purchaseOneMonth.purchaseTime);
					expireCalendar.add(Calendar.DAY_OF_MONTH, 30);
				} else {
					expireCalendar.setTime(purchaseUnlimited.purchaseTime);
					expireCalendar.add(Calendar.DAY_OF_MONTH, 3650);
				}

				// Blocks the purchase while the current time is before or exactly at the expiry.
				if (!curCalendar.after(expireCalendar)) {
					MaToast.show(this,
							MaResourceUtil.getStringResource(this,
										 R.string.setting_you_already_have_an_ad_free_item_additional_purchases_are_note_allowed_until_its_expireation_date));
					return;
				}

				// The previous item has expired, so consume it to allow a new purchase
				if (null != purchaseOneMonth) {
					// Consuming the expired item makes it purchasable again before the
					// confirmation dialog opens.
					mBillingProcessor.consumePurchase("adfree_30");
				} else {
					mBillingProcessor.consumePurchase("adfree_3650");
				}
			}

			showBillingProcessorDialog(productId);
		} catch (Exception e) {
			// If any billing lookup throws, the error is printed and no dialog is shown.
			e.printStackTrace();
		}
	}
	/*************************************************
	* Private method areas end.
	 *************************************************/
}
