/*
 * Static java.io.File helpers for the external storage path, existence checks, making directories
 * and recursive deletion.
 */
package ixvirix.sharelin;

import android.os.Environment;

import java.io.File;

public class FileUtil {
	
	public static String getExternalStorageDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	public static boolean isExistFile(String path) {
		return new File(path).exists();
	}
	
	public static void makeDir(String path) {
		new File(path).mkdirs();
	}
	
	/**
	 * Children are deleted first because File.delete fails on a non-empty directory; a plain file
	 * gives null from listFiles.
	 */
	public static void deleteFile(String path) {
		File file = new File(path);
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				deleteFile(child.getPath());
			}
		}
		file.delete();
	}
}
