/*
 * Static helpers for UTF-8 text files. writeText replaces a file's whole content, readText returns
 * it as a single string, and createF builds a file from a directory, name and suffix and creates
 * it empty only when it is absent.
 */
package com.braderia.ossServer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

public class FileAble {
	
	// 写入文本内容到指定文件
	public static boolean writeText(File targetFile, String text) {
		// 参数校验
		if (targetFile == null) {
			// A null file is rejected before the try block, so it surfaces as
			// IllegalArgumentException and is not wrapped in RuntimeException.
			throw new IllegalArgumentException("文件不能为空");
		}
		
		try {
			// 处理空文本
			if (text == null) {
				// A null text writes an empty file, which still truncates any earlier content.
				text = "";
			}
			
			File parentDir = targetFile.getParentFile();
			if (parentDir != null && !parentDir.exists()) {
				// The parent directory is never created: when it is missing, the method returns
				// false and writes nothing.
				return false;
			}
			// 文件写入操作
			try (BufferedWriter writer =
                         new BufferedWriter(new OutputStreamWriter
                                 (new FileOutputStream(targetFile), StandardCharsets.UTF_8))) {

				// 写入文本内容
				writer.write(text);
				writer.flush();
			}

			return true;
		} catch (Exception e) {
			// Any failure while opening or writing is rethrown with the absolute path, so a caller
			// sees true, false, or an exception.
			throw new RuntimeException("写入文件失败: " + targetFile.getAbsolutePath(), e);
		}
	}
	
	// 读取文件文本内容
	public static String readText(File sourceFile) {
		// 参数校验
		if (sourceFile == null || !sourceFile.exists()) {
			// A null or missing file gives "", so the result cannot tell a missing file from an
			// empty one.
			return "";
		}
		
		try {
			StringBuilder content = new StringBuilder();
			
			// 文件读取操作
			try (BufferedReader reader =
                         new BufferedReader(new InputStreamReader
                                 (new FileInputStream(sourceFile), StandardCharsets.UTF_8))) {
                // The file is read in chunks of up to 8192 chars until read returns -1.
                char[] buffer = new char[8192]; // 8192 字符缓冲区
				int charsRead;

				// 读取文件内容
				while ((charsRead = reader.read(buffer)) != -1) {
					// Only charsRead chars are appended, because the last chunk usually fills only
					// part of the buffer.
					content.append(buffer, 0, charsRead);
				}
			}

			return content.toString();
		} catch (Exception e) {
			throw new RuntimeException("读取文件失败: " + sourceFile.getAbsolutePath(), e);
		}
	}

	public static File createF( String fileName, String filePath,String suffix) throws Exception {
		// Defaults are the suffix ".json" and the path "/", so createF("db", null, null) gives
		// /db.json.
		if (suffix == null || suffix.isEmpty()) {
			suffix = ".json";
		}

		if (filePath == null || filePath.isEmpty()) {
			filePath = "/";
		}
        
		if (fileName == null || fileName.isEmpty()) {
			throw new IllegalArgumentException("文件名不能为空");
		}

		// The suffix is appended as given, so it must include its own dot.
		File file = new File(filePath, fileName + suffix);
		
		// 如果文件已存在，直接返回
		if (file.exists()) {
			// An existing file is returned untouched, and its content is not cleared.
			return file;
		}
		
		// 创建新文件
		if (!file.createNewFile()) {
			// createNewFile returns false only when the file already exists, which here means it
			// appeared after the exists check.
			throw new IOException("无法创建文件: " + file.getAbsolutePath());
		}

		return file;
	}
}
