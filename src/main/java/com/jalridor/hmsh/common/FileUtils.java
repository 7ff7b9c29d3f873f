package com.jalridor.hmsh.common;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small text files the app keeps on the external storage, under hmc/&lt;dir&gt;/.
 */
public class FileUtils {

	private static File localFile(String dir, String fileName) {
		return new File(new File(Environment.getExternalStorageDirectory(), "hmc/" + dir), fileName);
	}

	/**
	 * The file's text, or null when the file has not been written yet.
	 */
	public static String readFromLocal(String dir, String fileName) throws IOException {
		File file = localFile(dir, fileName);
		if (!file.exists()) {
			return null;
		}
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Replaces the file's text with content, making its folder when needed.
	 */
	public static void writeToLocal(String dir, String fileName, String content) throws IOException {
		File file = localFile(dir, fileName);
		File parent = file.getParentFile();
		if (!parent.exists() && !parent.mkdirs()) {
			throw new IOException("cannot create " + parent);
		}
		OutputStream out = new FileOutputStream(file);
		try {
			out.write((content == null ? "" : content).getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
