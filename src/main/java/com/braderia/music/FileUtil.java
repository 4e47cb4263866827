/*
 * Gives the WebView page file operations on two app-scoped directories, the internal files
 * directory and the app's external Downloads directory, and creates both on construction.
 * Creating, writing, appending, reading, deleting, renaming, copying, listing and making
 * directories all run under one shared ReentrantLock, so threads calling this object do not
 * interleave that work; the existence and size checks skip the lock. Text is written and read as
 * UTF-8, and file reads and asset reads both go through one private stream reader. Absent inputs
 * mostly yield "", 0, false or an empty array, while I/O failures are rethrown as
 * RuntimeException.
 */
package com.braderia.music;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.braderia.enums.enFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.locks.ReentrantLock;

public class FileUtil {
    /**
     * appPublicDir can be null when shared storage is unavailable, which is why
     * ensureDirectoriesExist checks both fields for null.
     */
    public File appPrivateDir = null;
    public File appPublicDir = null;
    private Activity activity;
    private Context context;
    private WebView webview;
    /**
     * Serialises the guarded file operations of this instance only; separate FileUtil instances
     * each hold their own lock and do not exclude each other.
     */
    private final ReentrantLock fileLock = new ReentrantLock();

    public FileUtil(WebView webview, Activity activity, Context context) {
        this.webview = webview;
        this.activity = activity;
        this.context = context;
        appPrivateDir = context.getFilesDir();
        appPublicDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        ensureDirectoriesExist();
    }

    /**
     * mkdirs also creates missing parents. Its result is ignored, so a failure here only surfaces
     * later, when a file is created or written.
     */
    public void ensureDirectoriesExist() {
        if (appPrivateDir != null && !appPrivateDir.exists()) {
            appPrivateDir.mkdirs();
        }
        if (appPublicDir != null && !appPublicDir.exists()) {
            appPublicDir.mkdirs();
        }
    }

    @JavascriptInterface
    public File createF(Enum<enFile> en, String name, String suffix) throws Exception {
        // A null or empty suffix becomes ".json", so createF(INNER_DIR, "songs", null) yields
        // files/songs.json. The suffix is joined exactly as given, so "txt" without a dot yields
        // "songstxt".
        if(suffix == null || suffix.isEmpty()) suffix = ".json";
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("文件名不能为空");
        }
        
        File file;
        // Only INNER_DIR selects the private directory; OUTER_DIR, CR_FILE and CR_DIR all resolve
        // to the public one, and a null en throws NullPointerException here.
        if (en.equals(enFile.INNER_DIR)) {
            file = new File(appPrivateDir, name + suffix);
        } else {
            file = new File(appPublicDir, name + suffix);
        }
        
        fileLock.lock();
        try {
            // An existing file is returned untouched rather than truncated, so repeated calls with
            // the same name and suffix return the same file.
            if (file.exists()) {
                return file;
            }
            
            // A name containing slashes, such as "a/b", gives a nested path, so its parent
            // directory is created before the file.
            File parentDir = file.getParentFile();
            if (parentDir != null && !parentDir.exists()) {
                parentDir.mkdirs();
            }
            
            // createNewFile returns false when the path already exists, and that case is reported
            // as an IOException carrying the full path.
            if (!file.createNewFile()) {
                throw new IOException("无法创建文件: " + file.getAbsolutePath());
            }
        } finally {
            fileLock.unlock();
        }
        
        return file;
    }

    @JavascriptInterface
    public boolean writeText(File file, String text) {
        if (file == null) {
            throw new IllegalArgumentException("文件不能为空");
        }
        // Null text is written as an empty string, so writeText(file, null) truncates the file to
        // zero bytes.
        if (text == null) {
            text = "";
        }
        
        fileLock.lock();
        try {
            File parentDir = file.getParentFile();
            if (parentDir != null && !parentDir.exists()) {
                parentDir.mkdirs();
            }
            
            // Without append mode, FileOutputStream replaces the whole file. Try-with-resources
            // closes the writer even if write fails, and the catch wraps that failure together
            // with the path.
            try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
                writer.write(text);
                writer.flush();
            }
        } catch (Exception e) {
            throw new RuntimeException("写入文件失败: " + file.getAbsolutePath(), e);
        } finally {
            fileLock.unlock();
        }
        return true;
    }

    @JavascriptInterface
    public boolean appendText(File file, String text) {
        if (file == null) {
            throw new IllegalArgumentException("文件不能为空");
        }
        if (text == null) {
            text = "";
        }
        
        fileLock.lock();
        try {
            File parentDir = file.getParentFile();
            if (parentDir != null && !parentDir.exists()) {
                parentDir.mkdirs();
            }
            
            try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8))) {
                writer.write(text);
                // Each append ends with a line separator, which is "\n" on Android, so appending
                // "a" and then "b" leaves "a\nb\n".
                writer.newLine();
                writer.flush();
            }
        } catch (Exception e) {
            throw new RuntimeException("追加文件失败: " + file.getAbsolutePath(), e);
        } finally {
            fileLock.unlock();
        }
        return true;
    }

    @JavascriptInterface
    public String readText(File file) {
        // A missing file reads as "" instead of failing, so callers cannot tell a missing file
        // from an empty one.
        if (file == null || !file.exists()) {
            return "";
        }
        
        fileLock.lock();
        try {
            // The stream opened here is closed by the private readText's try-with-resources; if
            // opening fails, nothing needs closing.
            return readText(new FileInputStream(file));
        } catch (Exception e) {
            throw new RuntimeException("读取文件失败: " + file.getAbsolutePath(), e);
        } finally {
            fileLock.unlock();
        }
    }

    /**
     * Reads a text file that ships with the app, from its assets; a missing one reads as "".
     */
    @JavascriptInterface
    public String readText(String path) {
        fileLock.lock();
        try {
            // Asset paths are relative to the assets root, e.g. "index.html". Asset reads still
            // take the lock, so they wait behind any file write in progress.
            return readText(context.getAssets().open(path));
        } catch (FileNotFoundException e) {
            return "";
        } catch (Exception e) {
            throw new RuntimeException("读取文件失败: " + path, e);
        } finally {
            fileLock.unlock();
        }
    }

    /**
     * Reads in 8192-char chunks until read returns -1. Closing the reader also closes the stream
     * passed in, and an empty stream gives "".
     */
    private String readText(InputStream in) throws IOException {
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(
            new InputStreamReader(in, StandardCharsets.UTF_8))) {
            char[] buffer = new char[8192];
            int charsRead;
            while ((charsRead = reader.read(buffer)) != -1) {
                text.append(buffer, 0, charsRead);
            }
        }
        return text.toString();
    }

    @JavascriptInterface
    public boolean deleteFile(File file) {
        if (file == null) {
            return false;
        }
        
        fileLock.lock();
        try {
            // A file that is already gone counts as deleted. File.delete returns false for a
            // non-empty directory.
            if (!file.exists()) {
                return true;
            }
            return file.delete();
        } finally {
            fileLock.unlock();
        }
    }

    @JavascriptInterface
    public boolean fileExists(File file) {
        // Runs without the lock, so the answer can be stale by the time the caller acts on it.
        return file != null && file.exists();
    }

    @JavascriptInterface
    public long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        // length() counts bytes, not characters: each Chinese character takes three bytes in
        // UTF-8, so "测试" is 6 bytes.
        return file.length();
    }

    @JavascriptInterface
    public boolean renameFile(File file, String newName) {
        if (file == null || newName == null || newName.isEmpty()) {
            return false;
        }
        
        if (!file.exists()) {
            return false;
        }
        
        fileLock.lock();
        try {
            File newFile = new File(file.getParent(), newName);
            return file.renameTo(newFile);
        } finally {
            fileLock.unlock();
        }
    }

    @JavascriptInterface
    public boolean copyFile(File source, File destination) {
        if (source == null || destination == null) {
            return false;
        }
        
        if (!source.exists()) {
            return false;
        }
        
        fileLock.lock();
        try {
            File parentDir = destination.getParentFile();
            if (parentDir != null && !parentDir.exists()) {
                parentDir.mkdirs();
            }
            
            try (InputStream in = new FileInputStream(source);
                 OutputStream out = new FileOutputStream(destination)) {
                byte[] buffer = new byte[8192];
                int bytesRead;
                while ((bytesRead = in.read(buffer)) != -1) {
                    out.write(buffer, 0, bytesRead);
                }
            }
            return true;
        } catch (Exception e) {
            // Unlike the text methods, this message carries no paths; the cause holds the detail.
            throw new RuntimeException("复制文件失败", e);
        } finally {
            fileLock.unlock();
        }
    }

    @JavascriptInterface
    public File[] listFiles(File directory) {
        if (directory == null || !directory.exists() || !directory.isDirectory()) {
            return new File[0];
        }
        
        fileLock.lock();
        try {
            // listFiles can still return null on an I/O error despite the directory checks above.
            return directory.listFiles();
        } finally {
            fileLock.unlock();
        }
    }

    @JavascriptInterface
    public boolean createDirectory(File directory) {
        if (directory == null) {
            return false;
        }
        
        fileLock.lock();
        try {
            // mkdirs returns false when the directory already exists, so false does not always
            // mean failure.
            return directory.mkdirs();
        } finally {
            fileLock.unlock();
        }
    }

    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    @JavascriptInterface
    public String test() {
        try {
            // Round trip on files/test_file.txt: create, write, read back, append, measure, check,
            // delete. content holds the text read before the append, while size is measured after
            // it.
            File testFile = createF(enFile.INNER_DIR, "test_file", ".txt");
            writeText(testFile, "测试中文内容 Test English Content");

            String content = readText(testFile);
            
            appendText(testFile, "\n追加的内容");
            
            long size = getFileSize(testFile);
            
            boolean exists = fileExists(testFile);
            
            deleteFile(testFile);
            
            // size counts UTF-8 bytes including the appended line, and exists reports the state
            // from before the deletion.
            return "测试成功! 内容: " + content + ", 大小: " + size + "字节, 文件存在: " + exists;
        } catch (Exception e) {
            return "测试失败: " + e.getMessage();
        }
    }
}
