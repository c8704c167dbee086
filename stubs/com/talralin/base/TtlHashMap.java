// Stand-in for the ADX SDK's TtlHashMap (not served by any registry): a HashMap whose entries expire a fixed
// time after they were put.
package com.talralin.base;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class TtlHashMap<K, V> {
    private final HashMap<K, V> mValues = new HashMap<>();
    private final HashMap<K, Long> mPutTimes = new HashMap<>();
    private final long mTtlMillis;

    public TtlHashMap(TimeUnit unit, long ttl) {
        mTtlMillis = unit.toMillis(ttl);
    }

    public V put(K key, V value) {
        mPutTimes.put(key, SystemClock.elapsedRealtime());
        return mValues.put(key, value);
    }

    public V get(K key) {
        Long putTime = mPutTimes.get(key);
        if (putTime != null && SystemClock.elapsedRealtime() - putTime >= mTtlMillis) {
            remove(key);
        }
        return mValues.get(key);
    }

    public V remove(K key) {
        mPutTimes.remove(key);
        return mValues.remove(key);
    }
}
