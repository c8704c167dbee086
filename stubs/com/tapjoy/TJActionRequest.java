// Stand-in for the Tapjoy SDK (not served by any registry): a purchase or reward request (never made here).
package com.tapjoy;

public interface TJActionRequest {
	String getRequestId();

	String getToken();

	void completed();

	void cancelled();
}
