/*
 * Application subclass that, on process start, configures the shared image loader and the
 * Hyphenate helper. It also exposes one shared HTTP client and small static helpers for images,
 * dates and video thumbnails used across the app.
 */
package com.pririren.haimi;

import android.app.Application;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ZApplication extends Application {

	/** 当前用户在环信的昵称 */
	public static String currentUserNick = "";
	private static AsyncHttpClient client = new AsyncHttpClient();

	@Override
	public void onCreate() {
		super.onCreate();
		// The image loader must be initialised before any setImage call, so this runs first in
		// onCreate.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		DemoHelper.getInstance().init(this);
	}

	public static AsyncHttpClient getHttpClient() {
		return client;
	}

	/**
	 * 加载网络图片
	 * @param isHead 头像用默认头像占位，其他用默认底图
	 */
	public static void setImage(String url, ImageView imageView, boolean isHead, ImageLoadingListener listener) {
		// The same placeholder is used while loading, for a null or empty URL, and on failure,
		// with images cached both in memory and on disk.
		int defaultImage = isHead ? R.drawable.head_portrait : R.drawable.base_map;
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImage).showImageForEmptyUri(defaultImage).showImageOnFail(defaultImage)
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().displayImage(url, imageView, options, listener);
	}

	public static String getTime(Date date) {
		// A new formatter is made per call, so no SimpleDateFormat is shared between threads; the
		// output is a zero-padded year-month-day string in the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/** 视频缩略图 */
	public static Bitmap getVideoThumbnail(String videoPath, int width, int height) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
		// createVideoThumbnail gives null when the file cannot be decoded, and that null goes back
		// to the caller.
		if (bitmap == null) {
			return null;
		}
		// Scales and centre-crops the frame to exactly width by height, and recycles the full-size
		// frame.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}
}
