/*
 * Lets the page check and request Android runtime permissions and read the Android version.
 * Depending on the SDK level, checks read state through ContextCompat, Environment or
 * NotificationManagerCompat. Requests go through the activity and return nothing, so the user's
 * answer reaches the activity later rather than the caller. getAndroidVersion parses the release
 * string and falls back to a mapping from the SDK level when that string does not start with a
 * number.
 */
package com.braderia.music;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

public class PermissUtil {
    private WebView webview;
    private Activity activity;
    private Context context;

    public PermissUtil(WebView webview, Activity activity, Context context) {
        this.webview = webview;
        this.activity = activity;
        this.context = context;
    }

    @JavascriptInterface
    public boolean hasPermission(String permission) {
        // permission is a full manifest name such as "android.permission.CAMERA"; any name not
        // granted, unknown names included, reads as false.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @JavascriptInterface
    public void requestPermission(String permission) {
        if(hasPermission(permission)) return;
        // Every request made through this method uses request code 0.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, 0);
    }

    @JavascriptInterface
    public boolean hasAllFilesAccessPermission() {
        // From Android 11 the READ/WRITE pair is replaced by the all-files-access special
        // permission, which only the system settings screen can grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        } else {
            int readPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
            int writePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED;
        }
    }

    @JavascriptInterface
    public boolean hasNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        } else {
            return true; // Android 13以下不需要通知权限
        }
    }

    @JavascriptInterface
    public void requestNotificationPermission(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, requestCode);
        }
    }

    @JavascriptInterface
    public void requestAllFilesAccessPermission(int requestCode) {
        // Android 11 and later open the settings page through startActivityForResult with
        // requestCode. Older versions request the two storage runtime permissions with the same
        // code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                activity.startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                activity.startActivityForResult(intent, requestCode);
            }
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, requestCode);
        }
    }

    /**
     * Used only when the release string is not numeric. SDK 33 and later map as sdkInt - 20, so
     * SDK 34 gives 14; each earlier band maps to a fixed number, and anything below Lollipop gives
     * -999.
     */
    private int getVersionFromSdkInt (int sdkInt){
        if(sdkInt >= Build.VERSION_CODES.TIRAMISU) return sdkInt - 20;       //Android13及以上
        else if(sdkInt >= Build.VERSION_CODES.S) return 12;                  //Android12
        else if(sdkInt >= Build.VERSION_CODES.R) return 11;                  //Android11
        else if(sdkInt >= Build.VERSION_CODES.Q) return 10;                  //Android10
        else if(sdkInt >= Build.VERSION_CODES.P) return 9;                   //Android9
        else if(sdkInt >= Build.VERSION_CODES.O) return 8;                   //Android8
        else if(sdkInt >= Build.VERSION_CODES.N) return 7;                   //Android7
        else if(sdkInt >= Build.VERSION_CODES.M) return 6;                   //Android6
        else if(sdkInt >= Build.VERSION_CODES.LOLLIPOP) return 5;            //Android5
        else return -999;  
    }

    @JavascriptInterface
    public int getAndroidVersion() {
        String release = Build.VERSION.RELEASE;
        if(release == null || release.length() == 0) return -999;
        try {
            // Only the part before the first dot counts, so "13" gives 13 and "8.1.0" gives 8. A
            // non-numeric first part throws and falls through to the SDK mapping.
            String[] versionParts = release.split("\\."); 
            return Integer.parseInt(versionParts[0]);   
        } catch(NumberFormatException exception) { 
        }
        return getVersionFromSdkInt(Build.VERSION.SDK_INT);
    }

    @JavascriptInterface
    public boolean test(){
        return true;
    }
}
