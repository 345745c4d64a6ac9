package com.pririren.haimi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** 嵌在滚动控件里时展开全部条目、自身不滚动的 GridView */
public class NotScrollGridView extends GridView {

	public NotScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
