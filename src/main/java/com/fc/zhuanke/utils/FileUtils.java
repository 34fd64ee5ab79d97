/*
 * Provides small file helpers: reading a whole file as UTF-8 with its modification time appended,
 * checking whether external storage is mounted, and replacing a file's contents with a string.
 */
package com.fc.zhuanke.utils;

import android.os.Environment;
import android.text.TextUtils;

import d.a.a.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

/**
 * 文件读写
 */
public class FileUtils {

	public static String readFileWithModTime(String fileName) {
		String res = "";
		File file = new File(fileName);
		if (file.exists()) {
			try (FileInputStream fin = new FileInputStream(fileName)) {
				int length = fin.available();
				byte[] buffer = new byte[length];
				fin.read(buffer);
				res = EncodingUtils.getString(buffer, "UTF-8");
				// The suffix is "@%" followed by lastModified in whole seconds; a value of 5999 ms
				// becomes "@%5".
				res += "@%" + file.lastModified() / 1000;
			} catch (Exception e) {
				Logger.logErrorWithTag("zk", e.getMessage());
			}
		}
		// A missing file or a read failure returns the empty string; a failure is also logged
		// under the "zk" tag.
		return res;
	}

	/**
	 * 判断SDCard是否存在
	 *
	 * @return 如果存在返回true ，否则返回false
	 */
	public static boolean isSdCardMounted() {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState()))
			return true;
		return false;
	}

	/**
	 * 写文件
	 *
	 * @param fileName
	 */
	public static void writeFile(String str, String fileName, String dirPath) {
		// 创建目录
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// 文件
		String path = dirPath + "/" + fileName;
		File targetFile = new File(path);
		// 是否存在
		if (targetFile.exists()) {
			targetFile.delete();
		}
		try {
			targetFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try (FileOutputStream out = new FileOutputStream(targetFile)) {
			if (!TextUtils.isEmpty(str)) {
				// getBytes encodes with the platform default charset, while readFileWithModTime
				// decodes as UTF-8.
				out.write(str.getBytes());
				out.flush();
			} else {
				out.flush();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
