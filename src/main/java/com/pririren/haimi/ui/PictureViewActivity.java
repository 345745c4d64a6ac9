/*
 * Full-screen image pager. It parses the URL list from the "ImageUrl" extra and opens at the
 * "mcurposition" page. An n/N label follows the current page, and a tap on any image closes the
 * screen.
 */
package com.pririren.haimi.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pririren.haimi.R;
import com.pririren.haimi.ZApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看大图: extra "ImageUrl" 图片地址的 JSON 数组, "mcurposition" 从第几张开始, 点击关闭
 */
public class PictureViewActivity extends BaseActivity {

	private ViewPager vp_picture;
	private TextView tv_picture_index;//n/N
	private List<String> imageUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ExitApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_view);
		vp_picture = (ViewPager) findViewById(R.id.vp_picture);
		tv_picture_index = (TextView) findViewById(R.id.tv_picture_index);

		try {
			// A malformed or missing extra leaves imageUrls null, which the check below turns into
			// an empty list.
			imageUrls = JSON.parseArray(getIntent().getStringExtra("ImageUrl"), String.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (imageUrls == null) {
			imageUrls = new ArrayList<String>();
		}
		int position = getIntent().getIntExtra("mcurposition", 0);
		// Out-of-range starts fall back to the first page; for example, 3 URLs with position 5
		// start at 0.
		if (position < 0 || position >= imageUrls.size()) {
			position = 0;
		}

		vp_picture.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imageUrls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page is a new ImageView that also serves as the page key. isViewFromObject
				// is therefore an identity check, and destroyItem removes that same view.
				ImageView imageView = new ImageView(PictureViewActivity.this);
				ZApplication.setImage(imageUrls.get(position), imageView, false, null);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		vp_picture.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// onPageSelected fires only when the item changes, so starting on page 0 would leave the
		// label blank without the direct call below.
		vp_picture.setCurrentItem(position);
		showIndex(position);
	}

	private void showIndex(int position) {
		// With no images the label keeps its layout text.
		if (imageUrls.size() > 0) {
			tv_picture_index.setText((position + 1) + "/" + imageUrls.size());
		}
	}
}
