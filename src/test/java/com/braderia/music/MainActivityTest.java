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
import android.view.ViewGroup;
import android.webkit.WebView;

import com.braderia.cache.cacheCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithPageBridgesAndCache() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        int ids = cacheCore.idSet.size();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        WebView webview = activity.findViewById(R.id.webview);
        assertSame(webview, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertNotNull(activity.getSupportActionBar());
        ShadowWebView page = shadowOf(webview);
        for (String name : new String[]{"JavaUtil", "FileUtil", "NetUtil", "PermissUtil", "ViewUtil"}) {
            assertNotNull(name, page.getJavascriptInterface(name));
        }
        assertTrue(webview.getSettings().getJavaScriptEnabled());
        assertEquals("file:///android_asset/index.html", page.getLastLoadedUrl());
        try (InputStream in = activity.getAssets().open("index.html")) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("function onBackPressed()"));
        }
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(ids + 10, cacheCore.idSet.size());

        controller.destroy();
        assertTrue(page.wasDestroyCalled());
    }

    @Test
    public void backKeyCallsThePage() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.onBackPressed();
        assertEquals("javascript:onBackPressed()",
                shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
