/*
 * Decodes images at reduced size using power-of-two subsampling. decode first reads only the
 * dimensions, picks the largest sample size that keeps both sides at or above the target, and then
 * decodes again from a fresh stream. getSmallBitmap uses a 480x800 target and writes the result as
 * a JPEG at quality 80 in the cache directory. compressImage2 uses 720x1280 and returns the
 * Bitmap. Any decode failure becomes null, which getSmallBitmap turns into FileNotFoundException.
 */
package com.pririren.haimi.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** 图片压缩 */
public class ImageUtil {

	/** 把图片缩小到约 480x800 并压成 JPEG 文件（在缓存目录），用于上传 */
	public static File getSmallBitmap(Activity activity, String path) throws FileNotFoundException {
		if (path == null || !new File(path).isFile()) {
			throw new FileNotFoundException(path);
		}
		Bitmap bitmap = decode(activity, Uri.fromFile(new File(path)), 480, 800);
		if (bitmap == null) {
			throw new FileNotFoundException("无法解码图片 " + path);
		}
		File out = new File(activity.getCacheDir(), "small_" + System.nanoTime() + ".jpg");
		FileOutputStream fos = new FileOutputStream(out);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
		} finally {
			try {
				fos.close();
			} catch (IOException e) {
				LLog.e("ImageUtil", e.toString());
			}
		}
		return out;
	}

	/** 读取 Uri（content 或 file）对应的图片，缩小到约 720x1280；失败返回 null */
	public static Bitmap compressImage2(Context context, Uri uri) {
		return decode(context, uri, 720, 1280);
	}

	private static Bitmap decode(Context context, Uri uri, int width, int height) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			try (InputStream in = open(context, uri)) {
				BitmapFactory.decodeStream(in, null, opts);
			}
			// 长边对长边、短边对短边，横竖图都适用
			int longSide = Math.max(opts.outWidth, opts.outHeight), shortSide = Math.min(opts.outWidth, opts.outHeight);
			int sample = 1;
			// The sample is doubled while the next halving still leaves the long side at least
			// height and the short side at least width. For a 3000x4000 image against 480x800:
			// halving gives 2000/1500 and quartering gives 1000/750, both passing, but eighths
			// give 500, which is below 800, so sample is 4.
			while (longSide / (sample * 2) >= height && shortSide / (sample * 2) >= width) {
				sample *= 2;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sample;
			// A second stream is opened because the bounds pass has already consumed the first.
			try (InputStream in = open(context, uri)) {
				return BitmapFactory.decodeStream(in, null, opts);
			}
		} catch (Exception e) {
			LLog.e("ImageUtil", "读取图片失败 " + uri + " " + e);
			return null;
		}
	}

	private static InputStream open(Context context, Uri uri) throws IOException {
		// A Uri with no scheme is read as a plain file path, as is a file Uri; anything else goes
		// through the content resolver.
		if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
			return new FileInputStream(uri.getPath());
		}
		return context.getContentResolver().openInputStream(uri);
	}
}
