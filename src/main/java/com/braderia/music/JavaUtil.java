/*
 * Exposes small device helpers to the WebView page: copying text to the clipboard, a one-shot
 * vibration and handing out OSS objects by name. It also holds a static random-bit string
 * generator. The clipboard and vibrator services are looked up once in the constructor and reused
 * by every call. The clipboard and vibration methods report failure as false instead of throwing.
 */
package com.braderia.music;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.braderia.ossServer.OSS;

import java.security.SecureRandom;

public class JavaUtil {
    private final String DEFAULT_TAG = "KiteMusic_JavaUtil";
    private boolean isDebugMode = true;
    private Activity activity;
    private WebView webview;
    private Context context;
    private ClipboardManager clipboardManager;
    private Vibrator vibrator;

    public JavaUtil(WebView webview, Activity activity, Context context) {
        this.webview = webview;
        this.activity = activity;
        this.context = context;
        this.clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Builds 126 characters, each '0' or '1' drawn from SecureRandom, e.g. "0110…". It is static
     * and not marked for the page, so only Java code can call it.
     */
    public static String generateRandom() {
        try {
            SecureRandom secureRandom = new SecureRandom();
            StringBuilder randomNum = new StringBuilder(126);
            for (int i = 0; i < 126; i++) {
                randomNum.append(secureRandom.nextInt(2));
            }
            return randomNum.toString();
        } catch (Exception e) {
            return "";
        }
    }

    @JavascriptInterface
    public boolean copyToClipboard(String content) {
        if (content == null || content.isEmpty()) {
            return false;
        }
        try {
            ClipData clipData = ClipData.newPlainText("KiteMusic_Copy", content);
            clipboardManager.setPrimaryClip(clipData);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @JavascriptInterface
    public boolean vibrate(long millis) {
        // Zero or negative durations are refused here, since createOneShot rejects non-positive
        // lengths.
        if (millis <= 0) {
            return false;
        }
        try {
            VibrationEffect vibrationEffect = VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE);
            vibrator.vibrate(vibrationEffect);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @JavascriptInterface
    public OSS requestOSS(String db_name) throws Exception {
        // Passes db_name straight through and lets any exception propagate to the caller.
        return OSS.creatOSS(db_name);
    }

    @JavascriptInterface
    public boolean test() {
        return true;
    }
}
