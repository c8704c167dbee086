// Stand-in for the VeldeTix ad SDK (not served by any registry): hears the SDK's errors.
package com.veldetix.ads;

public interface AdExceptionListener {
    void onExceptionCaught(AdException e);
}
