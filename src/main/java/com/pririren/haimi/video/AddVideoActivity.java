/*
 * Records a short video from the camera into one fixed file, then either hands its path to a
 * posting screen or deletes it so the user can record again. The surface callbacks own the camera:
 * surfaceCreated opens it and starts the preview, surfaceChanged sizes the preview after a focus
 * attempt, and surfaceDestroyed releases the camera and the recorder. A start press moves the
 * camera to a MediaRecorder and starts a one-second countdown. A stop press or the countdown's end
 * stops the recorder. The button, the countdown and the lifecycle methods share mStartedFlg,
 * recLen and the recorder.
 */
package com.pririren.haimi.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pririren.haimi.R;
import com.pririren.haimi.ui.AddPostVideoActivity;
import com.pririren.haimi.utils.LLog;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public class AddVideoActivity extends Activity implements
		SurfaceHolder.Callback {

	// 声明相机
	private Camera myCamera;
	private MediaRecorder mediaRecorder;
	private SurfaceView mSurfaceview;
	private SurfaceHolder mSurfaceHolder;
	private ImageButton mBtnStartStop;
	private ImageButton mBtnShowFile;
	private ImageButton mBtnSet;

	private TextView timeText;
	/**
	 * True from a successful start press until a stop, a failed start, the countdown's end or
	 * surface destruction; the record button reads it to choose between starting and stopping.
	 */
	private boolean mStartedFlg = false;
	private Camera.Parameters myParameters;
	private Camera.AutoFocusCallback mAutoFocusCallback = null;
	private boolean isView = false;
	/**
	 * Every recording is written to ALBUM_PATH + videoName + ".mp4", so a new recording replaces
	 * the previous file.
	 */
	private static final String videoName = "MyGod";

	/**
	 * 视频在设备中的路径
	 */
	private static final String ALBUM_PATH = Environment
			.getExternalStorageDirectory() + "/download_test/";
	private File dir;
	private int widths, heights;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初始化屏幕
		initScreen();
		// 设置布局文件
		setContentView(R.layout.activity_addvideo);

		mSurfaceview = (SurfaceView) findViewById(R.id.capture_surfaceview);
		mSurfaceview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		// The buffer is made square, using the screen width for both sides.
		mSurfaceview.getHolder().setFixedSize(width, width);
		mSurfaceview.getHolder().setKeepScreenOn(true);
		timeText = (TextView) findViewById(R.id.capture_textview_information);
		mBtnStartStop = (ImageButton) findViewById(R.id.ib_stop);// 设置录制按键.
		mBtnSet = (ImageButton) findViewById(R.id.capture_imagebutton_setting);
		mBtnShowFile = (ImageButton) findViewById(R.id.capture_imagebutton_showfiles);
		// The confirm and delete buttons stay hidden until a recording has ended.
		mBtnShowFile.setVisibility(View.GONE);
		mBtnSet.setVisibility(View.GONE);

		mBtnShowFile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {

					Intent intent = new Intent(AddVideoActivity.this,
							AddPostVideoActivity.class);
					// The posting screen receives the same fixed path under "videoUrl", and finish
					// removes this recorder from the back stack.
					intent.putExtra("videoUrl", ALBUM_PATH + videoName + ".mp4");
					startActivity(intent);

					finish();
				} catch (Exception e) {
					Toast.makeText(AddVideoActivity.this, "确认错误",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		mBtnSet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {

					// Deleting the file and showing the record button again lets the user retake
					// the video.
					File deletefile = new File(ALBUM_PATH + videoName + ".mp4");
					deletefile.delete();

					mBtnShowFile.setVisibility(View.GONE);
					mBtnSet.setVisibility(View.GONE);
					mBtnStartStop.setVisibility(View.VISIBLE);
					mStartedFlg = false;
				} catch (Exception e) {
					Toast.makeText(AddVideoActivity.this, "删除错误",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		// SurfaceHolder是SurfaceView的控制接口
		SurfaceHolder holder = mSurfaceview.getHolder();
		// 绑定接口
		holder.addCallback(this);
		// Surface类型
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		dir = new File(ALBUM_PATH);
		if (!dir.exists()) {
			// mkdir creates only the last directory level, under the external storage root.
			dir.mkdir();

		}

		mBtnStartStop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mStartedFlg) {

					mStartedFlg = true;
					if (mediaRecorder == null)
						mediaRecorder = new MediaRecorder();
					// The preview is stopped and the camera unlocked before the recorder takes it
					// over; with no open camera, the recorder gets no camera here.
					if (null != myCamera) {
						myCamera.stopPreview();
						myCamera.unlock();
						mediaRecorder.setCamera(myCamera);
					}

					// MediaRecorder requires this order: sources, then output format, then
					// encoders and the output file, then prepare, then start.
					try {

						mBtnStartStop
								.setBackgroundResource(R.drawable.stop);
						String path = dir + "/" + videoName + ".mp4";
						mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
						mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
						mediaRecorder
								.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
						mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
						mediaRecorder
								.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
						// The recorder stops itself after 10000 ms, so it stops about one second
						// before the countdown's eleventh tick calls stop.
						mediaRecorder.setMaxDuration(10000);
						mediaRecorder.setOutputFile(path);
						// Tags the file to be shown rotated 90 degrees, the same angle the preview
						// gets in portrait (ROTATION_0).
						mediaRecorder.setOrientationHint(90);
						// 1 * 1024 * 1024 = 1,048,576 bits per second.
						mediaRecorder.setVideoEncodingBitRate(1 * 1024 * 1024);
						mediaRecorder.setVideoFrameRate(5);
						mediaRecorder.setPreviewDisplay(mSurfaceview
								.getHolder().getSurface());
						mediaRecorder.prepare();
						mediaRecorder.start();
						// The first countdown tick runs one second after recording starts.
						handler.postDelayed(runnable, 1000);
					} catch (Exception e) {
						LLog.d("ZZZ", e.toString());
						e.printStackTrace();
						// Nothing records: the recorder goes back to idle and the button offers start.
						mStartedFlg = false;
						mediaRecorder.reset();
						mBtnStartStop.setBackgroundResource(R.drawable.start);
						Toast.makeText(AddVideoActivity.this, "录制错误",
								Toast.LENGTH_SHORT).show();
					}
				} else {

					try {

						mStartedFlg = false;
						mediaRecorder.stop();
						handler.removeCallbacks(runnable);
						
						// Resetting recLen makes the next recording count down from 10s again.
						recLen = 0;
						mediaRecorder.reset();
						mBtnShowFile.setVisibility(View.VISIBLE);
						mBtnSet.setVisibility(View.VISIBLE);
						mBtnStartStop.setVisibility(View.GONE);
						mBtnStartStop.setBackgroundResource(R.drawable.start);
					} catch (Exception e) {
						LLog.d("ZZZ", e.toString());
						e.printStackTrace();
						// stop() throws when no data came yet (stopped right after start): the
						// recording is lost, the timer stops and the recorder is reset for a new one.
						handler.removeCallbacks(runnable);
						recLen = 0;
						mediaRecorder.reset();
						mBtnStartStop.setBackgroundResource(R.drawable.start);
						Toast.makeText(AddVideoActivity.this, "录制错误",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * Seconds elapsed in the current recording, advanced only by the runnable.
	 */
	private int recLen = 0;
	Handler handler = new Handler();
	/**
	 * Ticks once a second on the handler. Tick 1 shows "10s" and tick 10 shows "1s". Tick 11 shows
	 * "0s" and ends the recording in the same way as a stop press.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			recLen++;
			if (recLen < 11) {
				timeText.setText((11 - recLen) + "s");
				handler.postDelayed(this, 1000);
			} else {
				timeText.setText("0s");
				try {

					mStartedFlg = false;
					mediaRecorder.stop();
					handler.removeCallbacks(runnable);
					
					recLen = 0;
					mediaRecorder.reset();
					mBtnShowFile.setVisibility(View.VISIBLE);
					mBtnSet.setVisibility(View.VISIBLE);
					mBtnStartStop.setVisibility(View.GONE);
					mBtnStartStop.setBackgroundResource(R.drawable.start);
				} catch (Exception e) {
					// A failure while stopping here is only printed; the buttons keep their
					// recording state.
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		if (null != myCamera) {
			// Restarts the preview when returning to the activity with the camera still open.
			myCamera.startPreview();

			// Only a recording under way is stopped; an idle recorder would throw.
			if (mediaRecorder != null && mStartedFlg) {
				mediaRecorder.stop();
				mediaRecorder.reset();
			}
		}
	}

	// 初始化屏幕
	public void initScreen() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// WindowManager.LayoutParams.FLAG_FULLSCREEN 设置全屏不显示状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// PixelFormat.TRANSLUCENT 使窗口具有透明性
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
	}

	// 初始化Camera
	public void initCamera(int width, int height) {
		if (null != myCamera) {
			// Picks the supported preview size whose aspect ratio is closest to the given surface
			// size. It uses that size for both the preview and the picture size, and sets
			// continuous video focus.
			myParameters = myCamera.getParameters();

			Point dm = new Point(width, height);
			Point cameraPoint = getBestCameraResolution(myParameters, dm);
			myParameters.setPreviewSize(cameraPoint.x, cameraPoint.y);
			widths = cameraPoint.x;
			heights = cameraPoint.y;
			myParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			myParameters.setPictureSize(cameraPoint.x, cameraPoint.y);
			myParameters.setJpegQuality(100); // 设置照片质量
			// A new preview size is taken only while the preview is stopped.
			myCamera.stopPreview();
			myCamera.setParameters(myParameters);
			myCamera.startPreview();
			myCamera.cancelAutoFocus();
			isView = true;
		}
	}

	/**
	 * Compares each size's height/width with the surface's x/y, because preview sizes are listed
	 * landscape while the portrait surface is taller than wide. For a 1080x1920 surface (0.5625),
	 * 1920x1080 gives a difference of 0 and 640x480 gives 0.1875. Because of the strict
	 * comparison, the first of two equal matches wins.
	 */
	private Point getBestCameraResolution(Camera.Parameters parameters,
			Point screenResolution) {
		float mindiff = 100f;
		float x_d_y = (float) screenResolution.x / screenResolution.y;
		Camera.Size best = null;
		List<Camera.Size> mSupportedPreviewSizes = parameters
				.getSupportedPreviewSizes();
		for (Camera.Size s : mSupportedPreviewSizes) {
			float tmp = Math.abs((float) s.height / s.width - x_d_y);

			if (tmp < mindiff) {
				mindiff = tmp;
				best = s;
			}
		}

		return new Point(best.width, best.height);
	}

	/**
	 * Reads the size through available() on a new stream. A missing file is created empty, and the
	 * method returns 0.
	 */
	private static long getFileSize(File file) throws Exception {
		long size = 0;
		if (file.exists()) {
			FileInputStream fis = null;
			fis = new FileInputStream(file);
			size = fis.available();
		} else {
			file.createNewFile();
			Log.e("获取文件大小", "文件不存在!");
		}
		return size;
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		try {

			mSurfaceHolder = surfaceholder;

			// Camera.open() opens the first back-facing camera. Any failure in this block is only
			// printed, and the later calls check myCamera for null.
			myCamera = Camera.open(); // 打开摄像头
			myCamera.setPreviewDisplay(surfaceholder); // 通过surfaceview显示取景画面
			myCamera.setDisplayOrientation(getPreviewDegree(AddVideoActivity.this));
			myCamera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {

				}
			});
			myCamera.startPreview();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns the display rotation into the angle for setDisplayOrientation. For example, a phone
	 * held upright (ROTATION_0) gives 90, and an unlisted rotation gives 0.
	 */
	public static int getPreviewDegree(Activity activity) {
		// 获得手机的方向
		int rotation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();

		// 根据手机的方向计算相机预览画面应该选择的角度
		int degree = 0;
		switch (rotation) {
		case Surface.ROTATION_0:
			degree = 90;
			break;
		case Surface.ROTATION_90:
			degree = 0;
			break;
		case Surface.ROTATION_180:
			degree = 270;
			break;
		case Surface.ROTATION_270:
			degree = 180;
			break;
		}

		return degree;
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format,
			final int width, final int height) {
		if (null != myCamera) {
			// Stores the surface size, then sizes the preview only after a successful autofocus.
			// If autofocus throws, sizing happens right away; an unsuccessful focus leaves the
			// preview size unchanged.
			widths = width;
			heights = height;
			try {
				myCamera.autoFocus(new Camera.AutoFocusCallback() {
					public void onAutoFocus(boolean success, Camera camera) {
						if (success) {
							initCamera(width, height);
							camera.cancelAutoFocus();

						}
					}
				});
			} catch (Exception e) {
				initCamera(width, height);
				myCamera.cancelAutoFocus();
			}

		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		mSurfaceHolder = null;
		// The recorder is nulled so the next start press builds a new one; a recording under way
		// ends with it, and its timer too.
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}
		mStartedFlg = false;
		handler.removeCallbacks(runnable);
		recLen = 0;
		mBtnStartStop.setBackgroundResource(R.drawable.start);
		// The camera is released for other apps; surfaceCreated opens it again on return.
		if (myCamera != null) {
			myCamera.release();
			myCamera = null;
		}

	}
}
