package com.pririren.haimi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** 嵌在滚动控件里时展开全部条目、自身不滚动的 ListView */
public class NotScrollListview extends ListView {

	public NotScrollListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
