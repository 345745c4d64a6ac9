/*
 * Saves a bitmap as a JPEG at quality 90, first in the public Pictures directory and then in the
 * JVM temp directory if that directory cannot be created or written. It returns the path of the
 * first file that succeeds, or null if the bitmap is null or both attempts fail.
 */
package com.pririren.haimi.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** 文件工具 */
public class FileUtil {

	/** 图片存成 JPEG 文件（外部存储，不行就用临时目录），返回路径，失败返回 null */
	public static String saveBitmapPath(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		File[] dirs = { Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				new File(System.getProperty("java.io.tmpdir")) };
		for (File dir : dirs) {
			File f = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
			if (dir.isDirectory() || dir.mkdirs()) {
				try (FileOutputStream out = new FileOutputStream(f)) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
					return f.getPath();
				} catch (IOException e) {
					LLog.e("FileUtil", e.toString());
				}
			}
		}
		return null;
	}
}
