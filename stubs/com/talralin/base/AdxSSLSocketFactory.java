// Stand-in for the ADX SDK's SSL socket factory (not served by any registry): hands on to the platform's
// SSL socket factory with the given handshake timeout.
package com.talralin.base;

import android.net.SSLCertificateSocketFactory;

import javax.net.ssl.SSLSocketFactory;

public class AdxSSLSocketFactory {
    public static SSLSocketFactory getDefault(int handshakeTimeoutMillis) {
        return SSLCertificateSocketFactory.getDefault(handshakeTimeoutMillis, null);
    }
}
