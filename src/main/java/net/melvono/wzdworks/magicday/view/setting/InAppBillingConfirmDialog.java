/*
 * Confirmation dialog for an ad-free purchase. The three-argument constructor loads the layout,
 * wires both buttons to onClick and fills the image and texts for the given product. onCreate then
 * makes the window transparent, full-width and heavily dimmed. onClick passes the choice to the
 * supplied callback and then dismisses the dialog.
 */
package net.melvono.wzdworks.magicday.view.setting;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNoCallback;

public class InAppBillingConfirmDialog extends Dialog implements View.OnClickListener {



	// click listener
	private MaDialogYesNoCallback mClickListener;

	// view
	private TextView mMensesCycleTextView = null;
	private TextView mMensesTermTextView = null;

	/**
	 * Dialog construct
	 */
	public InAppBillingConfirmDialog(Context context) {
		// Leaves the callback null and loads no layout; onClick checks for a null callback to
		// cover this case.
		super(context);
		mClickListener = null;
	}

	/**
	 * Dialog construct
	 * @ param Context context
	 * @ param MaDialogYesNoCallback callback
	 */
	public InAppBillingConfirmDialog(Context context, final String productId, MaDialogYesNoCallback callback) {
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_inappbilling_confirm);
		// The width is set here and set again in onCreate, which runs when the dialog is first
		// created for showing.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// goto button
		TextView yesButton = (TextView)findViewById(R.id.yesButton);
		TextView noButton = (TextView)findViewById(R.id.noButton);
		yesButton.setOnClickListener(this);
		noButton.setOnClickListener(this);

		// click listener
		mClickListener = callback;

		ImageView  cycleImageView = (ImageView) findViewById(R.id.iv_setting_inappbilling_confirm_dialog_title_image);
		TextView commentTextView = (TextView) findViewById(R.id.tv_setting_inappbilling_confirm_dialog_comment_text);
		TextView noteTextView = (TextView) findViewById(R.id.tv_setting_inappbilling_confirm_dialog_note_text);

		// Only the exact id adfree_30 gets the 30-day image and texts; any other id, including
		// adfree_3650, gets the lifetime versions. A null productId would throw here.
		if (productId.equals("adfree_30")) {
			cycleImageView.setBackgroundResource(R.drawable.icon_adfree_30days);
			commentTextView.setText(context.getString(R.string.setting_you_can_use_once_for_30_days_without_and_ads_from_the_point_of_puchase));
			noteTextView.setText(context.getString(R.string.setting_30days_adfree_note));
		} else {
			cycleImageView.setBackgroundResource(R.drawable.icon_adfree_lifetime);
			commentTextView.setText(context.getString(R.string.setting_with_lifetime_ad_free_item_you_can_use_once_without_any_ads_from_the_point_of_purchase));
			noteTextView.setText(context.getString(R.string.setting_lifetime_adfree_note));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();

		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// Dim 배경색 조절
		WindowManager.LayoutParams lp = window.getAttributes();
		// A dim amount of 0.9 darkens the screen behind the dialog almost to black; 0 would leave
		// it undimmed and 1 fully black.
		lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.dimAmount = (float) 0.9;
		window.setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yesButton:
			// Yes callback
			if (null != mClickListener) {
				mClickListener.onSelectYes();
			}
			break;

		case R.id.noButton:
			// No callback
			if (null != mClickListener) {
				mClickListener.onSelectNo();
			}
			break;
		}

		// Runs after either button, so the dialog closes after every click it receives, once the
		// callback has returned.
		dismiss();
	}
}
