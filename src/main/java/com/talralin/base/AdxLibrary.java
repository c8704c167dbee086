/*
 * Swaps MoPub's shared network request queue for one whose HTTPS connections use a socket factory
 * from AdxSSLSocketFactory. init builds a Volley stack from MoPub's user agent, a Play Services
 * URL rewriter, that socket factory and a disk cache in the app cache directory. It then uses
 * reflection to construct a MoPubRequestQueue, start it and store it in Networking's static
 * sRequestQueue field.
 */
package com.talralin.base;

import android.content.Context;

import com.mopub.common.ClientMetadata;
import com.mopub.common.util.DeviceUtils;
import com.mopub.network.MoPubRequestQueue;
import com.mopub.network.Networking;
import com.mopub.network.PlayServicesUrlRewriter;
import com.mopub.network.RequestQueueHttpStack;
import com.mopub.volley.Cache;
import com.mopub.volley.Network;
import com.mopub.volley.toolbox.BasicNetwork;
import com.mopub.volley.toolbox.DiskBasedCache;
import com.mopub.volley.toolbox.BaseHttpStack;
import com.mopub.volley.toolbox.HurlStack;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import javax.net.ssl.SSLSocketFactory;

public class AdxLibrary {

    private static final String CACHE_DIRECTORY_NAME = "mopub-volley-cache";

    public static void init(Context context) {
        ClientMetadata clientMetadata = ClientMetadata.getInstance(context);
        HurlStack.UrlRewriter urlRewriter = new PlayServicesUrlRewriter();
        SSLSocketFactory socketFactory = AdxSSLSocketFactory.getDefault(10000);
        String userAgent = Networking.getUserAgent(context.getApplicationContext());
        BaseHttpStack requestQueueHttpStack = new RequestQueueHttpStack(userAgent, urlRewriter, socketFactory);
        Network basicNetwork = new BasicNetwork(requestQueueHttpStack);
        File volleyCacheDirectory = new File(context.getCacheDir().getPath() + File.separator + CACHE_DIRECTORY_NAME);
        // The cache size comes from DeviceUtils, given the directory and 10485760 bytes (10 MiB),
        // and is narrowed to the int that DiskBasedCache takes.
        Cache diskBasedCache = new DiskBasedCache(volleyCacheDirectory,
                (int) DeviceUtils.diskCacheSizeBytes(volleyCacheDirectory, 10485760L));
        // Replace MoPub's shared request queue with one using the custom socket factory
        try {
            // setAccessible lets this constructor be invoked whatever its declared access level.
            Constructor <MoPubRequestQueue> constructor = MoPubRequestQueue.class.getDeclaredConstructor(Cache.class, Network.class);
            constructor.setAccessible(true);
            MoPubRequestQueue moPubRequestQueue = constructor.newInstance(diskBasedCache, basicNetwork);
            // Started before it is installed, so requests that Networking hands out are dispatched
            // at once.
            moPubRequestQueue.start();
            Field field = Networking.class.getDeclaredField("sRequestQueue");
            field.setAccessible(true);
            // The null target fits a static field. A failure at any step is only printed, and the
            // field keeps whatever queue it held before.
            field.set(null, moPubRequestQueue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
