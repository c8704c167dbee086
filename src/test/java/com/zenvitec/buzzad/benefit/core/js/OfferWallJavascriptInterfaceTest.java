/*
 * Calls the JavaScript bridge of an offer-wall page directly: it asks whether a package is
 * installed, launches one and loads a link into the WebView the bridge was built with. Under
 * Robolectric the test app's own package is installed and the made-up one is not, which gives the
 * true and false cases.
 */
package com.zenvitec.buzzad.benefit.core.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfferWallJavascriptInterfaceTest {
    @Test
    public void pageChecksAndLaunchesInstalledAppsAndOpensLinks() {
        Application app = RuntimeEnvironment.getApplication();
        WebView webView = new WebView(app);
        OfferWallJavascriptInterface bridge = new OfferWallJavascriptInterface(webView);

        assertTrue(bridge.checkInstall(app.getPackageName()));
        assertFalse(bridge.checkInstall("com.example.not.installed"));
        // A null package name gives false rather than an exception.
        assertFalse(bridge.checkInstall(null));

        assertTrue(bridge.launchPackage(app.getPackageName()));
        Intent started = shadowOf(app).getNextStartedActivity();
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
        // context, such as the application used here.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(bridge.launchPackage("com.example.not.installed"));

        bridge.openLink("https://service.example/offer");
        assertEquals("https://service.example/offer", shadowOf(webView).getLastLoadedUrl());
    }
}
