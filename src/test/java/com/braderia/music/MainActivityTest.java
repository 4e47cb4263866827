/*
 * Starts MainActivity and checks what its setup leaves behind. The WebView should be the content
 * root with five named bridges, JavaScript on, mixed content blocked and the packaged index page
 * loaded. Setup should also request the notification permission and add new cache ids. Further
 * tests check that the back key goes to the page's script, and that the WebViewClient sends
 * outside links to another app while asset URLs stay in the WebView.
 */
package com.braderia.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braderia.cache.cacheCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithPageBridgesAndCache() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Notifications are switched off before launch so that startup asks for
        // POST_NOTIFICATIONS, which is checked further down.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        // idSet is static and shared across tests, so its size is taken before launch and compared
        // as a difference.
        int ids = cacheCore.idSet.size();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        WebView webview = activity.findViewById(R.id.webview);
        // The WebView must be the first child of the content view.
        assertSame(webview, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertNotNull(activity.getSupportActionBar());
        ShadowWebView page = shadowOf(webview);
        for (String name : new String[]{"JavaUtil", "FileUtil", "NetUtil", "PermissUtil", "ViewUtil"}) {
            assertNotNull(name, page.getJavascriptInterface(name));
        }
        assertTrue(webview.getSettings().getJavaScriptEnabled());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webview.getSettings().getMixedContentMode());
        // The index page loads from the APK assets, and that asset must define onBackPressed,
        // which the back-key test calls.
        assertEquals("file:///android_asset/index.html", page.getLastLoadedUrl());
        try (InputStream in = activity.getAssets().open("index.html")) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("function onBackPressed()"));
        }
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Setup adds ten cache ids to idSet.
        assertEquals(ids + 10, cacheCore.idSet.size());

        // Destroying the activity must also destroy the WebView.
        controller.destroy();
        assertTrue(page.wasDestroyCalled());
    }

    @Test
    public void backKeyCallsThePage() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The activity hands the back key to the page by loading a javascript: URL that calls
        // onBackPressed.
        activity.onBackPressed();
        assertEquals("javascript:onBackPressed()",
                shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void outsideLinksOpenInTheBrowser() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        WebView webview = activity.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webview).getWebViewClient();
        // The https link returns true, so WebView does not load it; an ACTION_VIEW intent carries
        // the URL out instead, and the page stays on index.html.
        assertTrue(client.shouldOverrideUrlLoading(webview, request("https://example.com/")));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/", opened.getDataString());
        assertEquals("file:///android_asset/index.html", shadowOf(webview).getLastLoadedUrl());

        // An asset URL also returns true, but the client loads it into the same WebView itself.
        assertTrue(client.shouldOverrideUrlLoading(webview, request("file:///android_asset/index.html#list")));
        assertEquals("file:///android_asset/index.html#list", shadowOf(webview).getLastLoadedUrl());
    }

    /**
     * The proxy answers every method with the parsed Uri, so it suits only a client that reads
     * getUrl.
     */
    private static WebResourceRequest request(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }
}
