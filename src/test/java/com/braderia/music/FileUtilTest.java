/*
 * Checks the file operations of the FileUtil bridge, using the instance MainActivity registers on
 * its WebView. One test reads packaged assets by name. Another runs a file through create, write,
 * append, size, rename, copy, list and delete in the private dir, and checks naming in the public
 * dir. The last confirms that null or missing files give empty, zero or false results.
 */
package com.braderia.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.braderia.enums.enFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    private final FileUtil files = (FileUtil) shadowOf((WebView) activity.findViewById(R.id.webview))
            .getJavascriptInterface("FileUtil");

    @Test
    public void readsTextThatShipsWithTheApp() {
        // A string name is read from the app's assets; a missing asset gives an empty string.
        assertTrue(files.readText("index.html").contains("function onBackPressed()"));
        assertEquals("", files.readText("missing.html"));
    }

    @Test
    public void filesRoundTrip() throws Exception {
        // createF joins the dir chosen by the enum with name plus extension, here notes.txt in
        // appPrivateDir.
        File file = files.createF(enFile.INNER_DIR, "notes", ".txt");
        assertEquals(new File(files.appPrivateDir, "notes.txt"), file);
        assertTrue(files.writeText(file, "一"));
        assertTrue(files.appendText(file, "two"));
        // appendText ends the added text with a newline, giving 一two\n: 3 UTF-8 bytes for 一, 3 for
        // two and 1 for the newline, 7 in all.
        assertEquals("一two\n", files.readText(file));
        assertEquals(7, files.getFileSize(file));

        // renameFile takes a bare name and keeps the file in the same dir.
        assertTrue(files.renameFile(file, "renamed.txt"));
        File renamed = new File(files.appPrivateDir, "renamed.txt");
        assertFalse(files.fileExists(file));
        File copy = new File(files.appPrivateDir, "sub/copy.txt");
        // The target's sub dir does not exist yet, so copyFile has to create it for this to
        // succeed.
        assertTrue(files.copyFile(renamed, copy));
        assertEquals("一two\n", files.readText(copy));
        assertTrue(Arrays.asList(files.listFiles(files.appPrivateDir)).contains(renamed));
        assertTrue(files.deleteFile(renamed));
        assertFalse(files.fileExists(renamed));

        // A null extension falls back to .json.
        assertEquals(new File(files.appPublicDir, "shared.json"), files.createF(enFile.OUTER_DIR, "shared", null));
        assertTrue(files.createDirectory(new File(files.appPublicDir, "covers")));
        assertTrue(files.test().startsWith("测试成功! 内容: 测试中文内容 Test English Content, 大小: "));
    }

    @Test
    public void nullOrMissingFiles() {
        File missing = new File(files.appPrivateDir, "missing.txt");
        assertEquals("", files.readText(missing));
        assertEquals(0, files.getFileSize(missing));
        assertFalse(files.renameFile(missing, "other.txt"));
        assertFalse(files.copyFile(missing, new File(files.appPrivateDir, "copy.txt")));
        assertFalse(files.deleteFile(null));
        assertFalse(files.fileExists(null));
        // listFiles on a path that doesn't exist gives an empty array, not null.
        assertEquals(0, files.listFiles(missing).length);
    }
}
