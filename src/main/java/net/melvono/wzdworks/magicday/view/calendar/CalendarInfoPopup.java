/*
 * Builds a popup from the popup_calendar_info layout next to an anchor view, dismissed by tapping
 * its top layout. The constructor measures the content so callers can read its size from
 * getRootWidth and getRootHeight before showing it. It also raises the shared
 * OnceConstant.sIsShowPopup flag for about one second.
 */
package net.melvono.wzdworks.magicday.view.calendar;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrelix.android.widget.ScalableLinearLayout;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.view.base.BetterPopupWindow;

public class CalendarInfoPopup extends BetterPopupWindow {
	private Context mContext;

	private int mWidth = 0;
	private int mHeight = 0;

	private ScalableLinearLayout mAddCalendarTopLayout = null;

	public CalendarInfoPopup(View anchor) {
		super(anchor);

		mContext = anchor.getContext();

		ViewGroup rootView = (ViewGroup) ((LayoutInflater)mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.popup_calendar_info, null);

		mAddCalendarTopLayout = (ScalableLinearLayout)rootView.findViewById(R.id.addCalendarTopLayout);

		mAddCalendarTopLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		setContentView(rootView);

		// UNSPECIFIED specs let the content report its natural pixel size before it is placed in a
		// window.
		rootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        		View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        mHeight = rootView.getMeasuredHeight();
        mWidth = rootView.getMeasuredWidth();
        
        OnceConstant.sIsShowPopup = true;
        // Handler() binds to the constructing thread's Looper, so the popup must be built on a
        // looper thread such as the main one.
        new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				OnceConstant.sIsShowPopup = false;
			}
		}, 1000);
	}

	/**
	 * Both sizes are fixed at construction and stay 0 only if the content measures as empty.
	 */
	public int getRootWidth() {
		return mWidth;
	}

	public int getRootHeight() {
		return mHeight;
	}
}
