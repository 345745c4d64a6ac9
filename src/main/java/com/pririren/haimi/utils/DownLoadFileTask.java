/*
 * Downloads a URL into a file on the calling thread and reports percent progress through a
 * Handler. getFile rejects any non-2xx status, copies the body in 8 KB chunks, and posts a message
 * only when the whole-number percentage changes. It always sends a final 100 before returning the
 * destination file. Because it blocks on network I/O, callers run it off the main thread.
 */
package com.pririren.haimi.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** 下载文件（阻塞），进度以 what=0、Bundle "progress"(0-100) 发给 handler */
public class DownLoadFileTask {

	private final Handler handler;

	public DownLoadFileTask(Handler handler) {
		this.handler = handler;
	}

	public File getFile(String url, File dest) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		try {
			if (conn.getResponseCode() / 100 != 2) {
				throw new IOException("下载失败 HTTP " + conn.getResponseCode());
			}
			long total = conn.getContentLength();
			long done = 0;
			int last = -1;
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(dest)) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					// With an unknown length (-1), progress stays 0 until the final 100. With a
					// known length, 5000 of 20000 bytes gives 25.
					int progress = total > 0 ? (int) (done * 100 / total) : 0;
					if (progress != last) {
						sendProgress(progress);
						last = progress;
					}
				}
			}
			// Makes sure the receiver sees 100 even when the length was unknown or the loop never
			// reached it.
			if (last != 100) {
				sendProgress(100);
			}
			return dest;
		} finally {
			conn.disconnect();
		}
	}

	private void sendProgress(int progress) {
		Message msg = handler.obtainMessage(0);
		Bundle data = new Bundle();
		data.putInt("progress", progress);
		msg.setData(data);
		handler.sendMessage(msg);
	}
}
