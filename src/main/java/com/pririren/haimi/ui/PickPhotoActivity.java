/*
 * Lets the user crop, and optionally rotate, a photo passed in as a "photoUrl" URI extra. The
 * image is compressed and saved to a file, and that file's path is loaded into the clipping
 * layout. Confirming clips the visible area, saves it through FileUtil.saveBitmapPath, and returns
 * the path as "filepath" with RESULT_OK. PersonalDetailActivity then decodes and uploads it. The
 * finish button closes the screen without setting a result.
 */
package com.pririren.haimi.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pririren.haimi.R;
import com.pririren.haimi.utils.FileUtil;
import com.pririren.haimi.utils.ImageUtil;
import com.pririren.haimi.view.ClipImageLayout;

import java.io.ByteArrayOutputStream;

public class PickPhotoActivity extends Activity {
	private ClipImageLayout mClipImageLayout;

	private TextView tvFinish;
	private TextView tvSure;
	private TextView tvrotate;
	private Uri uri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ExitApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_photo);
		mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);

		tvFinish = (TextView) findViewById(R.id.tv_finish);
		tvrotate = (TextView) findViewById(R.id.tv_rotate);
		tvFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvSure = (TextView) findViewById(R.id.tv_sure);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without extras no image is loaded, and confirming would then clip an empty layout.
			uri = (Uri) extras.get("photoUrl");
			Bitmap bitmap = ImageUtil.compressImage2(this, uri);
			mClipImageLayout.setImagssseView(FileUtil.saveBitmapPath(bitmap));
		}

		tvSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The clipped bitmap is saved to a new file. Only its path goes back to the
				// caller, not the bitmap itself.
				Bitmap bitmap = mClipImageLayout.clip();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				String path = FileUtil.saveBitmapPath(bitmap);
				Intent intent = new Intent();
				intent.putExtra("filepath", path);

				setResult(RESULT_OK, intent);
				finish();
			}
		});
		tvrotate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mClipImageLayout.rotate();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The menu clip action repeats the confirm button's clip, save and return sequence.
		switch (item.getItemId()) {
		case R.id.id_action_clip:

			Bitmap bitmap = mClipImageLayout.clip();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			String path = FileUtil.saveBitmapPath(bitmap);
			Intent intent = new Intent();
			intent.putExtra("filepath", path);

			setResult(RESULT_OK, intent);
			finish();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

}
