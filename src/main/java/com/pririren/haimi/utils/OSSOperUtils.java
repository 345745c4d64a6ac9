/*
 * Uploads a local file to an object store by streaming it in an HTTP PUT to a fixed base URL plus
 * the object key. Each call starts its own thread and returns at once. The response code or
 * exception is only logged, so callers never get a result or an error back.
 */
package com.pririren.haimi.utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/** 上传文件到对象存储（HTTP PUT），在后台线程进行 */
public class OSSOperUtils {

	private static final String TAG = "OSSOperUtils";
	private static final String BASE_URL = "http://media-store.example/";

	public static OSSOperUtils newInstance(Context context) {
		return new OSSOperUtils();
	}

	/** 上传本地文件 localPath，对象名为 objectKey */
	public void putObjectMethod(final String objectKey, final String localPath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try (InputStream in = new FileInputStream(localPath)) {
					conn = (HttpURLConnection) new URL(BASE_URL + objectKey).openConnection();
					conn.setRequestMethod("PUT");
					conn.setDoOutput(true);
					String type = URLConnection.guessContentTypeFromName(objectKey);
					// The Content-Type is guessed from the key's file extension; unknown
					// extensions are sent as generic binary.
					conn.setRequestProperty("Content-Type", type == null ? "application/octet-stream" : type);
					// Chunked mode with the default chunk size streams the file without buffering
					// it all to learn its length.
					conn.setChunkedStreamingMode(0);
					try (OutputStream out = conn.getOutputStream()) {
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
						}
					}
					LLog.d(TAG, objectKey + " 上传结果 " + conn.getResponseCode());
				} catch (Exception e) {
					LLog.e(TAG, objectKey + " 上传失败 " + e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}
}
