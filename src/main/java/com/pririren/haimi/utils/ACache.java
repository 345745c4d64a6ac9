/*
 * Stores string values as files in an ACache folder under the app cache directory, each file
 * starting with an expiry time. put writes an 8-byte absolute expiry in milliseconds followed by
 * the UTF-8 value. getAsString reads that header back, deletes the file and returns null once the
 * expiry has passed, and otherwise returns the rest of the file. Keys are URL-encoded into file
 * names.
 */
package com.pririren.haimi.utils;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

/** 缓存字符串到应用缓存目录的文件，带有效期 */
public class ACache {

	private static final String TAG = "ACache";
	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	public static ACache get(Context context) {
		return new ACache(new File(context.getCacheDir(), "ACache"));
	}

	private File file(String key) throws IOException {
		// URL-encoding turns characters such as '/' into escapes, so a key like "a/b" becomes the
		// single file name "a%2Fb" rather than a subdirectory.
		return new File(dir, URLEncoder.encode(key, "UTF-8"));
	}

	/** 保存 value，saveTime 秒后过期 */
	public void put(String key, String value, int saveTime) {
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file(key)))) {
			// The expiry is now plus saveTime seconds. Multiplying by 1000L widens to long first,
			// so large values don't overflow int; for example, 60 gives now + 60000 ms.
			out.writeLong(System.currentTimeMillis() + saveTime * 1000L);
			out.write(value.getBytes("UTF-8"));
		} catch (IOException e) {
			LLog.e(TAG, e.toString());
		}
	}

	/** 没有或已过期返回 null */
	public String getAsString(String key) {
		try {
			File f = file(key);
			if (!f.exists()) {
				return null;
			}
			try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
				if (System.currentTimeMillis() > in.readLong()) {
					f.delete();
					return null;
				}
				// The value's length is the file size minus the 8-byte expiry header.
				byte[] data = new byte[(int) f.length() - 8];
				in.readFully(data);
				return new String(data, "UTF-8");
			}
		} catch (IOException e) {
			LLog.e(TAG, e.toString());
			return null;
		}
	}

	/** 清除全部缓存 */
	public void clear() {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
