/*
 * Plays the video whose location arrives in the "url" extra through CommonVideoView, logging that
 * location first; the back image closes the screen.
 */
package com.pririren.haimi.video;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pririren.haimi.R;
import com.pririren.haimi.utils.LLog;

public class PlayVideoActivity extends Activity {
	private ImageView backImg;
	private CommonVideoView commonVideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_video);
		backImg = (ImageView) findViewById(R.id.back_img);
		commonVideoView = (CommonVideoView) findViewById(R.id.play_video);
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		LLog.d("视频地址", getIntent().getExtras().getString("url"));
		// getExtras() is null for an intent without extras, so the caller must put "url".
		commonVideoView.start(getIntent().getExtras().getString("url"));
	}
}
