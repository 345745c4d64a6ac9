/*
 * Builds a bottom sheet with year, month and day wheels plus cancel and confirm buttons, and
 * overlays it on the host activity's content view. show attaches the dimmed overlay and plays an
 * enter animation. dismiss plays the exit animation and removes the overlay once that animation's
 * duration has passed. Changing the year or month wheel recomputes the day wheel's maximum, so
 * only real dates can be picked. Confirming builds a Date at local midnight and hands it to the
 * listener before dismissing.
 */
package com.pririren.haimi.time;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/** 从窗口底部弹出的年月日选择器 */
public class TimePickerView {

	public enum Type {
		YEAR_MONTH_DAY
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}

	/**
	 * Content view of the host activity. The overlay is added to and removed from it, so the
	 * constructor needs an Activity context; any other Context fails the cast.
	 */
	private final ViewGroup decorView;
	private final FrameLayout rootView;
	private final LinearLayout contentView;
	private final NumberPicker year, month, day;
	private OnTimeSelectListener listener;
	/**
	 * Defaults to false, so taps on the dimmed area do nothing until setCancelable(true) is
	 * called.
	 */
	private boolean cancelable;

	public TimePickerView(Context context, Type type) {
		decorView = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
		rootView = new FrameLayout(context);
		// Translucent black fills the whole content view behind the sheet and catches taps outside
		// it.
		rootView.setBackgroundColor(0x60000000);
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelable) {
					dismiss();
				}
			}
		});
		contentView = new LinearLayout(context);
		contentView.setOrientation(LinearLayout.VERTICAL);
		contentView.setBackgroundColor(Color.WHITE);
		// Clickable so that taps on the sheet itself are consumed here and never reach the
		// overlay's dismiss listener.
		contentView.setClickable(true);
		rootView.addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		LinearLayout buttons = new LinearLayout(context);
		TextView cancel = button(context, "取消", Gravity.LEFT);
		TextView submit = button(context, "确定", Gravity.RIGHT);
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(submit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		contentView.addView(buttons);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, confirm behaves the same as cancel.
				if (listener != null) {
					Calendar c = Calendar.getInstance();
					// clear zeroes the time fields, so the Date is midnight of the chosen day.
					// Calendar months are zero-based, hence the minus one: 2024/3/15 becomes
					// set(2024, 2, 15).
					c.clear();
					c.set(year.getValue(), month.getValue() - 1, day.getValue());
					listener.onTimeSelect(c.getTime());
				}
				dismiss();
			}
		});

		LinearLayout wheels = new LinearLayout(context);
		NumberPicker.OnValueChangeListener update = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		// Only year and month change the month length, so the day wheel gets no listener.
		year = wheel(context, wheels, 1900, 2100, update);
		month = wheel(context, wheels, 1, 12, update);
		day = wheel(context, wheels, 1, 31, null);
		contentView.addView(wheels);
	}

	private static TextView button(Context context, String text, int gravity) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextSize(16);
		tv.setGravity(gravity);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(pad, pad, pad, pad);
		return tv;
	}

	private static NumberPicker wheel(Context context, LinearLayout parent, int min, int max,
			NumberPicker.OnValueChangeListener l) {
		NumberPicker p = new NumberPicker(context);
		p.setMinValue(min);
		p.setMaxValue(max);
		// Blocking descendant focus keeps the picker's inner text field from taking keyboard
		// input, so values change only by scrolling.
		p.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		p.setOnValueChangedListener(l);
		// Zero width with weight 1 gives the three wheels equal shares of the row.
		parent.addView(p, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return p;
	}

	/** 按年月调整当月天数 */
	private void updateDays() {
		// Uses day 1 so that setting the fields cannot roll over into the next month, then reads
		// that month's length: 2023/2 gives 28 and 2024/2 gives 29. NumberPicker lowers its
		// current value when the new maximum is below it, so a selected 31 becomes 30 on switching
		// to April.
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year.getValue(), month.getValue() - 1, 1);
		day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	public void setTime(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		year.setValue(c.get(Calendar.YEAR));
		month.setValue(c.get(Calendar.MONTH) + 1);
		// setValue does not fire the change listener, so the days are recomputed here. This must
		// come after year and month and before day; otherwise a 31st could be clamped to the
		// previous month's shorter maximum.
		updateDays();
		day.setValue(c.get(Calendar.DAY_OF_MONTH));
	}

	/** 是否循环滚动 */
	public void setCyclic(boolean cyclic) {
		year.setWrapSelectorWheel(cyclic);
		month.setWrapSelectorWheel(cyclic);
		day.setWrapSelectorWheel(cyclic);
	}

	/** 点击外部是否关闭 */
	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public void setOnTimeSelectListener(OnTimeSelectListener listener) {
		this.listener = listener;
	}

	public void show() {
		// Keeps the overlay from being added twice when show is called while it is already
		// visible.
		if (rootView.getParent() == null) {
			decorView.addView(rootView);
			contentView.startAnimation(AnimationUtils.loadAnimation(rootView.getContext(),
					PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, true)));
		}
	}

	private void dismiss() {
		// Already removed, so there is nothing to animate.
		if (rootView.getParent() == null) {
			return;
		}
		Animation out = AnimationUtils.loadAnimation(rootView.getContext(),
				PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, false));
		contentView.startAnimation(out);
		// Removal waits for the exit animation's duration so the slide-out is seen; removing at
		// once would cut it off.
		rootView.postDelayed(new Runnable() {
			@Override
			public void run() {
				decorView.removeView(rootView);
			}
		}, out.getDuration());
	}
}
