/*
 * Drives the JavaScript bridges that MainActivity registers on its WebView: each is fetched by the
 * name the page uses and called as page script would call it. Results are read through shadows of
 * the clipboard, vibrator, permission requests, app-ops, dialogs and toasts. Dialog calls other
 * than the plain alert go through fromPage, which runs them on a worker thread and pumps the main
 * looper until they finish. That lets methods that hand work to the UI thread and wait for it
 * complete.
 */
package com.braderia.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class BridgesTest {
    /**
     * A fresh activity for each test instance, already created, started and resumed, so its
     * WebView and bridges exist.
     */
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);

    /**
     * Looks up the object registered under name on the activity's WebView; callers cast it to the
     * bridge class.
     */
    private Object bridge(String name) {
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getJavascriptInterface(name);
    }

    /** Calls a bridge on a thread of its own, as WebView does, while the main looper runs. */
    private static <T> T fromPage(Callable<T> call) throws Exception {
        // Wrapping the call in a FutureTask lets its result or its exception come back through
        // get.
        FutureTask<T> task = new FutureTask<>(call);
        // The worker thread stands in for the page's calling thread. The test thread keeps idling
        // the main looper, so work the bridge posts there still runs while the bridge waits for
        // it.
        new Thread(task).start();
        while (!task.isDone()) shadowOf(Looper.getMainLooper()).idle();
        // get rethrows a failure from the bridge wrapped in ExecutionException.
        return task.get();
    }

    @Test
    public void copiesToClipboard() {
        JavaUtil java = (JavaUtil) bridge("JavaUtil");
        assertTrue(java.copyToClipboard("夜曲"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("夜曲", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // An empty string is rejected with false.
        assertFalse(java.copyToClipboard(""));
    }

    @Test
    public void vibrates() {
        JavaUtil java = (JavaUtil) bridge("JavaUtil");
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // A zero duration returns false and starts nothing; 200 starts a vibration of exactly 200
        // ms.
        assertFalse(java.vibrate(0));
        assertFalse(shadowOf(vibrator).isVibrating());
        assertTrue(java.vibrate(200));
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void checksAndAsksForPermissions() {
        PermissUtil permiss = (PermissUtil) bridge("PermissUtil");
        ShadowActivity shadow = shadowOf(activity);
        String read = Manifest.permission.READ_EXTERNAL_STORAGE;
        // Read storage starts ungranted; the shadow only records the request, and granting it
        // afterward makes hasPermission true.
        assertFalse(permiss.hasPermission(read));
        permiss.requestPermission(read);
        assertEquals(read, shadow.getLastRequestedPermission().requestedPermissions[0]);
        shadow.grantPermissions(read);
        assertTrue(permiss.hasPermission(read));

        // The notification request passes the caller's request code, 7, through unchanged.
        permiss.requestNotificationPermission(7);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadow.getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(7, shadow.getLastRequestedPermission().requestCode);

        // Adding an external dir gives the shadow environment external storage, and app-ops mode
        // IGNORED makes all-files access read as denied.
        ShadowEnvironment.addExternalDir(new File(activity.getFilesDir(), "external").getPath());
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(),
                activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertFalse(permiss.hasAllFilesAccessPermission());
        // The request opens the all-files-access settings screen for a result with code 9;
        // switching the mode to ALLOWED then reads as granted.
        permiss.requestAllFilesAccessPermission(9);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, started.intent.getAction());
        assertEquals(9, started.requestCode);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(),
                activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertTrue(permiss.hasAllFilesAccessPermission());
    }

    @Test
    public void readsAndroidVersion() {
        // 15 is the value the bridge is expected to return under this test run's SDK level.
        assertEquals(15, ((PermissUtil) bridge("PermissUtil")).getAndroidVersion());
    }

    @Test
    public void showsDialogs() throws Exception {
        ViewUtil view = (ViewUtil) bridge("ViewUtil");
        view.showAlertDialog("标题", "消息");
        ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("标题", alert.getTitle());
        assertEquals("消息", alert.getMessage());
        // The one-argument overload shows a dialog with only the message.
        view.showAlertDialog("只有消息");
        assertEquals("只有消息", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // The callbacks are null, so only the showing of each dialog is checked, not button
        // handling.
        fromPage(Executors.callable(() -> view.showConfirmDialog("确认", "删除?", null)));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("删除?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        fromPage(Executors.callable(() -> view.showListDialog("列表", new String[]{"a", "b"}, null)));
        assertEquals("b", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[1]);
        // Index 1 is passed as the preselected item and ends up checked in the list view.
        fromPage(Executors.callable(() -> view.showSingleChoiceDialog("单选", new String[]{"x", "y"}, 1, null)));
        AlertDialog single = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, single.getListView().getCheckedItemPosition());
        // showProgressDialog returns the dialog it built: it is shown, belongs to the activity,
        // cannot be cancelled, and the null title becomes empty.
        AlertDialog progress = fromPage(() -> view.showProgressDialog(null, "加载中"));
        assertTrue(progress.isShowing());
        assertSame(activity, ((ContextWrapper) progress.getContext()).getBaseContext());
        assertFalse(shadowOf(progress).isCancelable());
        assertEquals("", shadowOf(progress).getTitle().toString());
    }

    @Test
    public void showsToasts() {
        ViewUtil view = (ViewUtil) bridge("ViewUtil");
        // showToast uses LENGTH_SHORT and showLongToast uses LENGTH_LONG.
        view.showToast("短");
        assertEquals("短", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        view.showLongToast("长");
        assertEquals("长", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
