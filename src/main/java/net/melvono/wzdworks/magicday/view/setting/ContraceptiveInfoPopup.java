/*
 * Builds a popup from an inflated layout anchored to a given view; tapping its base layout
 * dismisses it. The constructor measures the content once, and the two getters return that cached
 * natural size.
 */
package net.melvono.wzdworks.magicday.view.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.view.base.BetterPopupWindow;

public class ContraceptiveInfoPopup extends BetterPopupWindow {
	private Context			mContext;
	private int 			mWidth 	 		= 0;
	private int 			mHeight 		= 0;
	private LinearLayout	mBaseLayout 	= null;

	public ContraceptiveInfoPopup(View anchor) {
		super(anchor);
		
		mContext = anchor.getContext();
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.popup_contraceptive_info, null);
		
		setContentView(root);
		
		mBaseLayout		= (LinearLayout)root.findViewById(R.id.baseLayout);
		
		mBaseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// A size of 0 with UNSPECIFIED lets the root take whatever size its content asks for,
		// since it has no parent to constrain it yet.
		root.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		
		mHeight	= root.getMeasuredHeight();
		mWidth	= root.getMeasuredWidth();		
	}

	public int getRootWidth() {
		return mWidth;
	}
	
	public int getRootHeight() {
		return mHeight;
	}
}
