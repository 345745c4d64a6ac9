// Stand-in for the EaseUI kit's zoomable image view: an ImageView that pinches to zoom; taps reach its click listener.
package com.hyphenate.easeui.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class EasePhotoView extends ImageView {
	private final ScaleGestureDetector detector;
	private boolean pinched;

	public EasePhotoView(Context context) {
		this(context, null);
	}

	public EasePhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				float scale = Math.max(1f, Math.min(4f, getScaleX() * d.getScaleFactor()));
				setScaleX(scale);
				setScaleY(scale);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			pinched = false;
		}
		pinched |= event.getPointerCount() > 1;
		if (pinched && event.getActionMasked() == MotionEvent.ACTION_UP) {
			// a pinch is not a tap
			event.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.onTouchEvent(event) || pinched;
	}
}
