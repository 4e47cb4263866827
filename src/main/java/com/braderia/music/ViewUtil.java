/*
 * Gives JavaScript running in a WebView dialog and toast helpers through @JavascriptInterface.
 * Android calls bridge methods on a background thread, so each dialog method sends its
 * build-and-show work to the activity's UI thread with runOnUiThread and returns before the dialog
 * appears. showProgressDialog is the exception: it blocks until the dialog has been shown and
 * hands it back. The activity is used both as the UI-thread target and as the dialog context,
 * while the stored context is used only for toasts.
 */
package com.braderia.music;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.concurrent.FutureTask;

public class ViewUtil {
    private WebView webview;
    private Activity activity;
    private Context context;
    /**
     * The constructor only keeps the references it is given; nothing is created or shown until a
     * bridge method runs.
     */
    public ViewUtil(WebView webView, Activity activity, Context context) {
        this.webview = webView;
        this.activity = activity;
        this.context = context;
    }
    @JavascriptInterface
    public void showAlertDialog(String title, String msg) {
        // Building and showing both happen inside the Runnable, so the whole dialog is set up on
        // the UI thread and the caller is never blocked.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 创建弹窗
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(msg)
                        .setPositiveButton("确定", null)
                        .show();
            }
        });
    }
    @JavascriptInterface
    public void showAlertDialog(String msg) {
        // This overload sets no title, so the dialog shows only the message and one button that
        // closes it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 创建弹窗
                new AlertDialog.Builder(activity)
                        .setMessage(msg)
                        .setPositiveButton("确定", null)
                        .show();
            }
        });
    }
    @JavascriptInterface
    public void showConfirmDialog(String title, String msg, DialogInterface.OnClickListener callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The callback is attached only to the positive button; the negative button has a
                // null listener and just closes the dialog.
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(msg)
                        .setPositiveButton("确定",callback)
                        .setNegativeButton("取消",null)
                        .show();
            }
        });
    }
    @JavascriptInterface
    public void showListDialog(String title, String[] items, DialogInterface.OnClickListener callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The callback receives the index of the tapped entry in items, and the dialog
                // closes after a tap.
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setItems(items,callback)
                        .show();
            }
        });
    }
    @JavascriptInterface
    public void showSingleChoiceDialog(String title, String[] items,
                                       int defaultChecked,
                                       DialogInterface.OnClickListener callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // defaultChecked is the index selected at first, and -1 selects nothing; each tap
                // reports its index to the callback while the dialog stays open until the positive
                // button is pressed.
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setSingleChoiceItems(items,defaultChecked,callback)
                        .setPositiveButton("确定",null)
                        .show();
            }
        });
    }
    /**
     * The dialog is returned because it cannot be cancelled by the user; the caller has to dismiss
     * it. It is shown on the UI thread, and this waits until it is.
     */
    @JavascriptInterface
    public AlertDialog showProgressDialog(String title, String msg) {
        AlertDialog.Builder builder=new AlertDialog.Builder(activity);
        // With a null title no title is set, so the dialog shows only the message.
        if(title != null){
            builder.setTitle(title);
        }
        builder.setMessage(msg);
        builder.setCancelable(false);
        // Wrapping builder::show in a FutureTask lets the UI thread run show while this thread
        // waits on get for the dialog it returns.
        FutureTask<AlertDialog> shown = new FutureTask<>(builder::show);
        activity.runOnUiThread(shown);
        try {
            return shown.get();
        } catch (Exception e) {
            // An exception thrown by show, or an interrupt while waiting, reaches the caller as an
            // unchecked RuntimeException that wraps the cause.
            throw new RuntimeException(e);
        }
    }
    @JavascriptInterface
    public void showToast(String msg){
        // The toast uses the stored context rather than the activity, with the short duration;
        // showLongToast differs only in using LENGTH_LONG.
        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
    }
    @JavascriptInterface
    public void showLongToast(String msg){
        Toast.makeText(context,msg,Toast.LENGTH_LONG).show();
    }

    @JavascriptInterface
    public boolean test(){
        // Always returns true and has no side effects.
        return true;
    }
}
