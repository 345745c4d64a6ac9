/*
 * Frame layout holding a full-size VideoView with a play icon centred above it. start sets the
 * source and calls play, which starts playback and hides the icon. A tap pauses and shows the icon
 * while playing, and otherwise resumes through play. Completion and errors both bring the icon
 * back, so it is visible whenever playback has stopped.
 */
package com.pririren.haimi.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.pririren.haimi.utils.LLog;

/** 视频播放控件：点一下暂停，暂停时中间显示播放按钮 */
public class CommonVideoView extends FrameLayout {

	private final VideoView videoView;
	private final ImageView playButton;

	public CommonVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		videoView = new VideoView(context);
		addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		playButton = new ImageView(context);
		playButton.setImageResource(android.R.drawable.ic_media_play);
		addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (videoView.isPlaying()) {
					videoView.pause();
					playButton.setVisibility(VISIBLE);
				} else {
					play();
				}
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				playButton.setVisibility(VISIBLE);
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				LLog.e("CommonVideoView", "播放失败 " + what + "," + extra);
				playButton.setVisibility(VISIBLE);
				// Returning true marks the error as handled, so VideoView neither shows its own
				// error dialog nor calls the completion listener.
				return true;
			}
		});
	}

	/** 设置视频地址并开始播放 */
	public void start(String url) {
		videoView.setVideoURI(Uri.parse(url));
		play();
	}

	private void play() {
		videoView.start();
		playButton.setVisibility(GONE);
	}
}
