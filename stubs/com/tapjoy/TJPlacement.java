// Stand-in for the Tapjoy SDK (not served by any registry): a placement whose content never fills.
package com.tapjoy;

import android.content.Context;

public class TJPlacement {
	private final String mName;
	private final TJPlacementListener mListener;

	public TJPlacement(Context context, String placementName, TJPlacementListener listener) {
		mName = placementName;
		mListener = listener;
	}

	public String getName() {
		return mName;
	}

	/** No ad network behind it: the request always fails with "no content". */
	public void requestContent() {
		if (mListener != null) mListener.onRequestFailure(this, new TJError(204, "no content for " + mName));
	}

	public void showContent() {
	}
}
