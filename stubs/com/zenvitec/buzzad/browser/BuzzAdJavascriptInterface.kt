// Stand-in for the BuzzAd SDK's base of its WebView JavaScript bridges (not served by any registry):
// holds the WebView the bridge serves and names the bridge.
package com.zenvitec.buzzad.browser

import android.webkit.WebView

abstract class BuzzAdJavascriptInterface(protected val webView: WebView) {
    abstract fun getInterfaceName(): String
}
