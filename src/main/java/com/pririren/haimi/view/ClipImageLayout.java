/*
 * Shows a picture under a centred square frame that is 90% of the shorter side. The user can drag
 * it with one finger and pinch to zoom, and clip cuts out what lies inside the frame. All
 * placement lives in one Matrix: fit resets it so the image covers the frame and is centred, the
 * scale detector and drag handler post changes onto it, and onDraw and clip both draw through it,
 * so the crop matches the screen. fit depends on the view size, so onSizeChanged runs it again.
 */
package com.pririren.haimi.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

/** 裁剪头像：图片可拖动、双指缩放，clip() 取中间正方形框内的部分 */
public class ClipImageLayout extends FrameLayout {

	private final Matrix matrix = new Matrix();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final RectF frame = new RectF();
	private final ScaleGestureDetector scaleDetector;
	private Bitmap bitmap;
	private final Paint framePaint = new Paint();
	private float lastX, lastY;
	/**
	 * Pointer count from the previous event, forced to 0 when a second finger lifts. The first
	 * move after that only records the position instead of jumping from the other finger's
	 * coordinates.
	 */
	private int lastCount;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				matrix.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
				invalidate();
				return true;
			}
		});
	}

	/** 加载本地图片 */
	public void setImagssseView(String path) {
		// A null path or an undecodable file leaves bitmap null; fit still lays out the frame, and
		// onDraw then shows only the overlay.
		bitmap = path == null ? null : BitmapFactory.decodeFile(path);
		fit();
	}

	/** 顺时针旋转 90 度 */
	public void rotate() {
		if (bitmap != null) {
			Matrix m = new Matrix();
			m.postRotate(90);
			// Rotation produces a new bitmap with width and height swapped. fit then recomputes
			// the scale and clears any drag or zoom.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
			fit();
		}
	}

	/** 框内的正方形图片 */
	public Bitmap clip() {
		int side = (int) frame.width();
		// Before layout the frame is empty, so the loaded bitmap is returned as it is, or null if
		// none was loaded.
		if (side <= 0) {
			return bitmap;
		}
		Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawColor(Color.WHITE);
		// Shifting by the frame's top-left corner makes that corner the output origin, so drawing
		// with the screen matrix captures exactly the framed part. Any area the image doesn't
		// cover stays white.
		canvas.translate(-frame.left, -frame.top);
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, matrix, paint);
		}
		return out;
	}

	/** 正方形框居中，图片铺满框 */
	private void fit() {
		float w = getWidth(), h = getHeight(), side = Math.min(w, h) * 0.9f;
		frame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
		matrix.reset();
		if (bitmap != null && side > 0) {
			// The larger ratio makes the image cover the frame on both axes. For a 900 frame and a
			// 1800x1200 image, max(0.5, 0.75)=0.75, giving 1350x900.
			float scale = Math.max(side / bitmap.getWidth(), side / bitmap.getHeight());
			matrix.postScale(scale, scale);
			matrix.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// A drag happens only when one finger is down now and one was down on the previous event,
		// so pinches and the end of a pinch never pan the image.
		if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && lastCount == 1) {
			matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			invalidate();
		}
		lastX = event.getX();
		lastY = event.getY();
		lastCount = action == MotionEvent.ACTION_POINTER_UP ? 0 : event.getPointerCount();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, matrix, paint);
		}
		// 框外变暗，框画白线
		Paint p = framePaint;
		p.setStyle(Paint.Style.FILL);
		p.setColor(0x99000000);
		canvas.drawRect(0, 0, getWidth(), frame.top, p);
		canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), p);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, p);
		canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, p);
		p.setColor(Color.WHITE);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(2);
		canvas.drawRect(frame, p);
	}
}

