// Stand-in for FlycoDialog's NormalListDialog: a titled list of choices.
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.dialog.listener.OnOperItemClickL;

public class NormalListDialog extends Dialog {
	private final TextView title;
	private final GradientDrawable background = new GradientDrawable();
	private final float density;
	private int itemPressColor = Color.LTGRAY;
	private int itemTextColor = Color.BLACK;
	private float itemTextSize = 15;
	private float widthScale;
	private OnOperItemClickL listener;

	public NormalListDialog(Context context, String[] items) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (12 * density);
		title = new TextView(context);
		title.setPadding(pad, pad, pad, pad);
		title.setTextColor(Color.WHITE);
		ListView list = new ListView(context);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView item = (TextView) super.getView(position, convertView, parent);
				item.setTextColor(itemTextColor);
				item.setTextSize(TypedValue.COMPLEX_UNIT_SP, itemTextSize);
				StateListDrawable bg = new StateListDrawable();
				bg.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(itemPressColor));
				item.setBackground(bg);
				return item;
			}
		});
		// without a listener a tap just closes the dialog
		list.setOnItemClickListener((parent, view, position, id) -> {
			if (listener != null) {
				listener.onOperItemClick(parent, view, position, id);
			} else {
				dismiss();
			}
		});
		background.setColor(Color.WHITE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackground(background);
		root.addView(title);
		root.addView(list);
		setContentView(root);
	}

	public NormalListDialog title(String text) {
		title.setText(text);
		return this;
	}

	public NormalListDialog titleTextSize_SP(float size) {
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		return this;
	}

	public NormalListDialog titleBgColor(int color) {
		title.setBackgroundColor(color);
		return this;
	}

	public NormalListDialog itemPressColor(int color) {
		itemPressColor = color;
		return this;
	}

	public NormalListDialog itemTextColor(int color) {
		itemTextColor = color;
		return this;
	}

	public NormalListDialog itemTextSize(float size) {
		itemTextSize = size;
		return this;
	}

	/** Corner radius in dp. */
	public NormalListDialog cornerRadius(float radius) {
		background.setCornerRadius(radius * density);
		return this;
	}

	/** Dialog width as a share of the screen width. */
	public NormalListDialog widthScale(float scale) {
		widthScale = scale;
		return this;
	}

	public void setOnOperItemClickL(OnOperItemClickL l) {
		listener = l;
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (widthScale > 0) {
			int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * widthScale);
			getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}
}
