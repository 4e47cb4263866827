/*
 * Hosts the app's single WebView page and wires the Java helpers into it. onCreate builds five
 * helper objects, exits on Android versions below 8 and asks for notification permission. It then
 * seeds a cache named "test" with ten entries, configures the WebView and registers each helper
 * under a JavaScript name before loading index.html from the assets. Registration has to precede
 * loadUrl so the injected objects exist when the page's scripts run. The back key is forwarded to
 * the page, and destroying the activity destroys the WebView.
 */
package com.braderia.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.braderia.cache.Cache;
import com.braderia.cache.cacheCore;
import com.braderia.cache.cacheEngins;
import com.braderia.enums.CacheLevel;

public class MainActivity extends AppCompatActivity {

    private WebView webview;
    private Activity activity;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        activity = this;
        // Permission requests and startActivityForResult need the activity itself, while system
        // services and file directories are taken from the application context.
        context = getApplicationContext();
        webview = findViewById(R.id.webview);
        PermissUtil PU = new PermissUtil(webview, activity, context);
        FileUtil FU = new FileUtil(webview, activity, context);
        JavaUtil JU = new JavaUtil(webview, activity, context);
        NetUtil NU = new NetUtil(webview, activity, context);
        ViewUtil VU = new ViewUtil(webview, activity, context);

        // 检查安卓版本，如果版本小于8，则退出应用
        int currentVersion = PU.getAndroidVersion();
        // getAndroidVersion returns -999 when the version cannot be read, which is also below 8,
        // so such devices exit too. finish alone would let the rest of onCreate run, so the
        // process is killed immediately after it.
        if (currentVersion < 8) {
            activity.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        // 请求通知权限
        if (!PU.hasNotificationPermission()) {
            // The permission result will carry request code 1001. Before Android 13,
            // hasNotificationPermission returns true, so this request is skipped there.
            PU.requestNotificationPermission(1001);
        }

        cacheEngins CE = new cacheEngins("test");
        cacheCore CC = CE.getCacheCore();
        // An exception from any push ends the sequence at that entry and is discarded, and startup
        // continues.
        try{
        CC.push(new Cache("aaa", "a1", "a1.png", "a1.mp3", "NONE", CacheLevel.CACHE_N), CacheLevel.CACHE_N);
        CC.push(new Cache("bbb", "a2", "a2.png", "a2.mp3", "NONE", CacheLevel.CACHE_N), CacheLevel.CACHE_N);
        CC.push(new Cache("ccc", "a3", "a3.png", "a3.mp3", "NONE", CacheLevel.CACHE_N), CacheLevel.CACHE_N);
        CC.push(new Cache("ddd", "a4", "a4.png", "a4.mp3", "NONE", CacheLevel.CACHE_N), CacheLevel.CACHE_N);
        CC.push(new Cache("eee", "a5", "a5.png", "a5.mp3", "NONE", CacheLevel.CACHE_N), CacheLevel.CACHE_N);
        CC.push(new Cache("fff", "a6", "a6.png", "a6.mp3", "NONE", CacheLevel.CACHE_N), CacheLevel.CACHE_N);
        CC.push(new Cache("ggg", "a7", "a7.png", "a7.mp3", "NONE", CacheLevel.CACHE_N), CacheLevel.CACHE_N);
        CC.push(new Cache("hhh", "a8", "a8.png", "a8.mp3", "NONE", CacheLevel.CACHE_N), CacheLevel.CACHE_N);
        CC.push(new Cache("iii", "a9", "a9.png", "a9.mp3", "NONE", CacheLevel.CACHE_N), CacheLevel.CACHE_N);
        CC.push(new Cache("jjj", "a0", "a0.png", "a0.mp3", "NONE", CacheLevel.CACHE_N), CacheLevel.CACHE_N);
        } catch(Exception e){
        }

        CE.toString();

        WebSettings settings = webview.getSettings();

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (!url.startsWith("file:///android_asset/")) {
                    // 外部链接交给浏览器打开，不让外部页面接触JS接口
                    startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
                    return true;
                }
                // Asset URLs are loaded explicitly and true is returned, so the WebView does not
                // also load the same request itself.
                view.loadUrl(url);
                return true;
            }
        });

        // 配置WebView，允许执行JS脚本
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Blocks HTTP subresources inside HTTPS pages.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLoadsImagesAutomatically(true);

        // 添加JS接口
        webview.addJavascriptInterface(JU, "JavaUtil");       //数据方法类
        // Each name becomes a global object in the page, e.g. FileUtil.readText("index.html") from
        // script. Only methods marked @JavascriptInterface are callable through it.
        webview.addJavascriptInterface(FU, "FileUtil");       //文件处理类
        webview.addJavascriptInterface(NU, "NetUtil");        //网络请求类
        webview.addJavascriptInterface(PU, "PermissUtil");    //权限申请类
        webview.addJavascriptInterface(VU, "ViewUtil");       //控制视图类

        // 加载HTML文件
        webview.loadUrl("file:///android_asset/index.html");
    }

    /**
     * The page must define a global onBackPressed function. super is not called, so the back key
     * never closes the activity by itself.
     */
    @Override
    public void onBackPressed() {
        // 执行JS方法处理返回键
        webview.loadUrl("javascript:onBackPressed()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // destroy() frees the WebView's native resources, after which the WebView must not be
        // used.
        webview.destroy();
    }
}
