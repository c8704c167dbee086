// Stand-in for the VeldeTix ad SDK (not served by any registry): one prepared ad request kept per slot type.
package com.veldetix.ads;

import java.util.HashMap;
import java.util.Map;

class VeldeTixCache {
    private static final VeldeTixCache sharedCache = new VeldeTixCache();

    private final Map<Integer, VeldeTixRequest> requests = new HashMap<>();

    static VeldeTixCache getSharedCache() {
        return sharedCache;
    }

    synchronized VeldeTixRequest getRequest(int slotType) {
        return requests.get(slotType);
    }

    synchronized void setRequest(VeldeTixRequest request, int slotType) {
        requests.put(slotType, request);
    }

    synchronized void removeRequest(int slotType) {
        requests.remove(slotType);
    }
}
