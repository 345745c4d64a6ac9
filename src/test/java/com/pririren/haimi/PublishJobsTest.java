/*
 * Drives the app's publishing screens end to end under Robolectric. Each flow logs in through
 * feed() and opens the composer through composer(). It then fills in text, picked photos, a place
 * or a recorded video, publishes, and hands the composer's result back to the feed in backToFeed
 * until a list row shows the same text. Text carries System.nanoTime() so the row found belongs to
 * this run and not to an older post. pick, photo and video play the gallery and the recorder: they
 * hand back files written to the cache directory and register frame metadata with
 * ShadowMediaMetadataRetriever. Lens and Recorder replace the camera and recorder shadows in one
 * test, and their static fields outlive it.
 */
package com.pririren.haimi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pririren.haimi.ui.AddPostActivity;
import com.pririren.haimi.ui.AddPostVideoActivity;
import com.pririren.haimi.ui.MainActivity;
import com.pririren.haimi.video.AddVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

/** Publishing a text or photo post, a video post, the place; leaving the composer. */
@RunWith(RobolectricTestRunner.class)
public class PublishJobsTest {

	@Test
	public void textAndPhotoPostShowsInFeedWithItsPhotos() throws Exception {
		MainActivity main = feed();
		AddPostActivity add = composer(main).get();
		String text = "photos " + System.nanoTime();
		Jobs.type(add, R.id.et_post_content, text);
		// Each pick taps the grid's add cell, so after these two the post carries both photos a
		// and b.
		pick(add, photo("a"));
		pick(add, photo("b"));
		add.findViewById(R.id.btn_publish).performClick();
		Jobs.waitFor(add::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		View row = backToFeed(main, add, text);
		// With two photos picked, the viewer opened from the first thumbnail must show its
		// position as 1/2.
		row.findViewById(R.id.small_imageView1).performClick();
		Activity viewer = Jobs.next(main);
		assertTrue(Jobs.texts(viewer.getWindow().getDecorView()).contains("1/2"));
		// ImageUrl is a JSON array of the uploaded photo URLs, and each one must answer 200
		// through get().
		for (String url : com.alibaba.fastjson.JSON.parseArray(viewer.getIntent().getStringExtra("ImageUrl"), String.class)) {
			assertEquals(200, get(url));
		}
	}

	@Test
	public void placeIsTypedSavedShownAndPublished() throws Exception {
		MainActivity main = feed();
		ActivityController<AddPostActivity> c = composer(main);
		AddPostActivity add = c.get();
		String place = "崂山 " + System.nanoTime();
		add.findViewById(R.id.lnl_position).performClick();
		// The composer is paused by hand while the place screen covers it, so c.resume() below
		// replays the return and the saved place can be checked straight after.
		c.pause();
		Activity select = Jobs.next(add);
		Jobs.type(select, R.id.activity_select_position_edt, place);
		select.findViewById(R.id.btn_next).performClick();
		assertTrue(select.isFinishing());
		c.resume();
		assertEquals(place, ((TextView) add.findViewById(R.id.txt_position)).getText().toString());

		String text = "place " + System.nanoTime();
		Jobs.type(add, R.id.et_post_content, text);
		add.findViewById(R.id.btn_right_publish).performClick();
		Jobs.waitFor(add::isFinishing);
		View row = backToFeed(main, add, text);
		assertEquals(place, ((TextView) row.findViewById(R.id.tv_postion)).getText().toString());
	}

	@Test
	public void videoPostIsRecordedUploadedAndPlayedFromFeed() throws Exception {
		MainActivity main = feed();
		AddPostActivity add = composer(main).get();
		add.findViewById(R.id.btn_video).performClick();
		Activity camera = Jobs.next(add);
		// the device: the preview surface comes up (ShadowCamera serves Camera.open, ShadowMediaRecorder the recorder)
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) camera.findViewById(R.id.capture_surfaceview)).getFakeSurfaceHolder();
		// Each callback registered on the fake holder is called by hand, so the recording screen
		// sees a created surface sized 480 by 480 with format 0.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 480, 480);
		}
		// The first ib_stop click starts recording; two seconds of main-looper time bring the
		// countdown to 9s, as in recordTwoSeconds.
		camera.findViewById(R.id.ib_stop).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("9s", ((TextView) camera.findViewById(R.id.capture_textview_information)).getText().toString());
		// The same button now stops the recording, and showfiles then leads on to the video
		// composer and finishes this screen.
		camera.findViewById(R.id.ib_stop).performClick();
		camera.findViewById(R.id.capture_imagebutton_showfiles).performClick();
		assertTrue(camera.isFinishing());

		// the device: what the recorder wrote, and a frame of it for the thumbnail
		Intent started = shadowOf(camera).getNextStartedActivity();
		// videoUrl names where the recorder was to write; video() writes that file and a frame for
		// it before the composer is built.
		video(started.getStringExtra("videoUrl"));
		// The composer class is taken from the started intent, and the intent is passed in so its
		// extras reach it.
		Activity compose = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
		String text = "video " + System.nanoTime();
		Jobs.type(compose, R.id.et_post_content, text);
		compose.findViewById(R.id.btn_publish).performClick();
		Jobs.waitFor(compose::isFinishing);

		// back on the first composer, which is left for the feed
		add.findViewById(R.id.lnl_back).performClick();
		click(ShadowDialog.getLatestDialog(), "确定");
		View row = backToFeed(main, add, text);
		assertTrue(row.findViewById(R.id.play_imageView).isShown());
		row.findViewById(R.id.lnl_bigImg).performClick();
		Activity play = Jobs.next(main);
		String url = play.getIntent().getStringExtra("url");
		assertTrue(url, url.startsWith("http://media-store.example/video/") && url.endsWith(".mp4"));
		// The upload may still be running, so the test waits until both x.mp4 and x.jpg at the
		// same path answer 200.
		Jobs.waitFor(() -> get(url) == 200 && get(url.replace(".mp4", ".jpg")) == 200);
	}

	/** The video composer opens on a video it can't take a frame of (no cover), and makes the cover's folder. */
	@Test
	public void videoComposerOpensWithoutAFrameAndMakesTheCoverFolder() throws Exception {
		File cover = new File(Environment.getExternalStorageDirectory(), "download_test/God.jpg");
		cover.getParentFile().mkdir();
		String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "v.mp4").getPath();
		Intent intent = new Intent().putExtra("videoUrl", path);
		// First build: nothing exists at path yet, so the composer has no frame to take and must
		// still open.
		Robolectric.buildActivity(AddPostVideoActivity.class, intent).setup();
		video(path);
		// delete() succeeds only on an empty folder, so this proves the first build wrote no
		// cover; the second build must recreate the folder to write God.jpg.
		assertTrue(cover.getParentFile().delete());
		Robolectric.buildActivity(AddPostVideoActivity.class, intent).setup();
		assertTrue(cover.exists());
	}

	/** The recorder records again after a failed start, a failed stop, a pause, and after it is left mid-recording. */
	@Test
	@Config(shadows = {Lens.class, Recorder.class})
	public void recorderRecordsAgainAfterFailuresAPauseAndLeaving() throws Exception {
		// held is static and outlives tests; a leftover value would make the shadowed
		// Camera.open() refuse as if busy.
		Lens.held = null;
		ActivityController<AddVideoActivity> c = Robolectric.buildActivity(AddVideoActivity.class).setup();
		AddVideoActivity rec = c.get();
		SurfaceHolder holder = shadowOf((SurfaceView) rec.findViewById(R.id.capture_surfaceview)).getFakeSurfaceHolder();
		rec.surfaceCreated(holder);
		rec.surfaceChanged(holder, 0, 480, 480);
		// Lens returns a parsed copy of the parameters, so continuous-video focus shows here only
		// if the app set the parameters back on the camera.
		shadowOf(Lens.held).invokeAutoFocusCallback(true, Lens.held);
		assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, Lens.held.getParameters().getFocusMode());

		Recorder.fails = true; // it can't start (the camera busy)
		rec.findViewById(R.id.ib_stop).performClick();
		assertEquals("录制错误", ShadowToast.getTextOfLatestToast());
		Recorder.fails = false;
		recordTwoSeconds(rec);
		Recorder.fails = true; // stopped before any data came
		// With fails set, Recorder.stop() still stops the shadow before throwing, so the next
		// recording starts from a stopped recorder.
		rec.findViewById(R.id.ib_stop).performClick();
		Recorder.fails = false;
		recordTwoSeconds(rec);
		rec.findViewById(R.id.ib_stop).performClick();
		assertTrue(rec.findViewById(R.id.capture_imagebutton_showfiles).isShown());
		c.pause().resume(); // e.g. under a dialog-styled screen, the surface kept

		rec.findViewById(R.id.capture_imagebutton_setting).performClick(); // another one, left mid-recording
		recordTwoSeconds(rec);
		c.pause();
		rec.surfaceDestroyed(holder);
		c.stop();
		// Lens clears held only in release(), so leaving mid-recording must release the camera, or
		// the next open would be refused.
		assertEquals(null, Lens.held);
		c.restart().resume();
		rec.surfaceCreated(holder);
		rec.surfaceChanged(holder, 0, 480, 480);
		recordTwoSeconds(rec);
	}

	@Test
	public void leavingTheComposerAsksFirst() throws Exception {
		AddPostActivity add = composer(feed()).get();
		add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(Jobs.texts(dialog.getWindow().getDecorView()).contains("确定要放弃此次编辑?"));
		click(dialog, "取消");
		// Cancel must close the dialog and keep the composer open.
		assertFalse(dialog.isShowing() || add.isFinishing());

		add.findViewById(R.id.lnl_back).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		// The back button builds a fresh dialog rather than showing the cancelled one again.
		assertTrue(again != dialog && again.isShowing());
		click(again, "确定");
		assertTrue(add.isFinishing());
	}

	@Test
	public void composerRefusesEmptyTextAndTakesAtMostNinePhotos() throws Exception {
		AddPostActivity add = composer(feed()).get();
		GridView grid = (GridView) add.findViewById(R.id.gv_post_images);
		File photo = photo("n");
		for (int i = 0; i < 9; i++) {
			pick(add, photo);
		}
		assertEquals(9, grid.getAdapter().getCount());
		// With nine photos the count is 9 and no add cell is left, so tapping position 8 must not
		// start the gallery.
		grid.performItemClick(null, 8, 8);
		assertEquals(null, shadowOf(add).getNextStartedActivity());

		// Photos without text are refused with a toast, and the composer stays open.
		add.findViewById(R.id.btn_publish).performClick();
		assertEquals("写点什么吧...", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
	}

	/** Logged in, on the feed (动态) once it has loaded. */
	private static MainActivity feed() throws Exception {
		MainActivity main = Jobs.login(Jobs.PHONE, Jobs.PASSWORD);
		ListView list = (ListView) main.findViewById(R.id.lv_posts);
		Jobs.waitFor(() -> list.getAdapter().getCount() > 1);
		return main;
	}

	/** The feed's new-post button opens the composer. */
	private static ActivityController<AddPostActivity> composer(MainActivity main) {
		main.findViewById(R.id.right_image).performClick();
		// The intent the feed started is replayed into a real composer, and setup() takes it
		// through create, start and resume.
		return Robolectric.buildActivity(AddPostActivity.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	/** The composer's result reaches the feed (request 3), which reloads; returns the row showing text. */
	private static View backToFeed(MainActivity main, Activity composer, String text) throws Exception {
		// The composer's own intent stands in for the request, and its result code and data reach
		// the feed as if it had returned.
		shadowOf(main).receiveResult(composer.getIntent(), shadowOf(composer).getResultCode(), shadowOf(composer).getResultIntent());
		ListView list = (ListView) main.findViewById(R.id.lv_posts);
		// A one-slot array lets the lambda keep the row; when several children match, the last one
		// wins.
		View[] row = new View[1];
		Jobs.waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (Jobs.texts(list.getChildAt(i)).contains(text)) {
					row[0] = list.getChildAt(i);
				}
			}
			return row[0] != null;
		});
		return row[0];
	}

	/** Taps the add cell and returns the photo as the gallery's pick. */
	private static void pick(AddPostActivity add, File photo) {
		GridView grid = (GridView) add.findViewById(R.id.gv_post_images);
		// The add cell is taken to be last, at count − 1; with two photos picked it is position 2.
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		Intent pick = shadowOf(add).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Replies as the gallery would, with RESULT_OK and the photo's file Uri as the data.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
	}

	/** Presses record; the countdown shows 10s a second later, 9s two seconds later. */
	private static void recordTwoSeconds(Activity rec) {
		TextView countdown = rec.findViewById(R.id.capture_textview_information);
		rec.findViewById(R.id.ib_stop).performClick();
		// idleFor moves the main looper's clock forward and runs whatever falls due, so each
		// second is one countdown tick.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("10s", countdown.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("9s", countdown.getText().toString());
	}

	/** the device: what the recorder wrote at path, and a frame of it for the thumbnail */
	private static void video(String path) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			// A fixed 16 bytes make the file exist and not be empty.
			out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0});
		}
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		// The frame sits at 1000000 µs, one second into the registered 2000 ms duration, in the
		// 320×240 size given above.
		ShadowMediaMetadataRetriever.addFrame(path, 1000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
	}

	/** the device's camera: one user at a time; getParameters gives a copy, which counts once set */
	@Implements(Camera.class)
	public static class Lens extends ShadowCamera {
		/**
		 * The one Camera handed out and not yet released; null means the camera is free.
		 */
		static Camera held;

		@Implementation
		protected static Camera open() {
			if (held != null) {
				throw new RuntimeException("Fail to connect to camera service");
			}
			return held = ShadowCamera.open();
		}

		@Implementation
		protected void release() {
			held = null;
			super.release();
		}

		@Implementation
		protected Camera.Parameters getParameters() {
			// Flattening to a string and unflattening into empty parameters gives a separate
			// object, so edits to it do not reach the camera until they are set.
			Camera.Parameters copy = Camera.getEmptyParameters();
			copy.unflatten(super.getParameters().flatten());
			return copy;
		}
	}

	/** the device's recorder: stop() only while recording; fails: start() fails, and stop() finds no data */
	@Implements(MediaRecorder.class)
	public static class Recorder extends ShadowMediaRecorder {
		/**
		 * A static switch shared by every recorder: start() throws, and stop() throws only after
		 * it has really stopped.
		 */
		static boolean fails;

		@Implementation
		protected void start() {
			if (fails) {
				throw new RuntimeException("start failed.");
			}
			super.start();
		}

		@Implementation
		protected void stop() {
			// Calling stop() when not recording throws IllegalStateException, as the platform's
			// MediaRecorder does.
			if (getState() != STATE_RECORDING) {
				throw new IllegalStateException();
			}
			super.stop();
			if (fails) {
				throw new RuntimeException("stop failed.");
			}
		}
	}

	private static File photo(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static int get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// For a 200 answer, one byte of the body is read before the code is returned, so an
			// unreadable body throws.
			return conn.getResponseCode() == 200 && conn.getInputStream().read() != -1 ? 200 : conn.getResponseCode();
		} finally {
			conn.disconnect();
		}
	}

	private static void click(Dialog dialog, String text) {
		assertTrue(text, click(dialog.getWindow().getDecorView(), text));
	}

	private static boolean click(View view, String text) {
		// Depth-first search in which any TextView, buttons included, whose text equals text is
		// clicked, and its performClick result is returned.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view.performClick();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (click(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}
}
