/*
 * Plays a video full screen: a StreamVideoView becomes the whole content view, gets the address
 * from the "palyUrl" extra, and starts at once.
 */
package com.zenterio.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import com.zenterio.view.StreamVideoView;

/**
 * 播放详情页传来的视频地址
 */
public class PlayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires this before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		StreamVideoView videoView = new StreamVideoView(this);
		setContentView(videoView);
		// The extra must hold the address; Uri.parse takes it as it is.
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("palyUrl")));
		videoView.start();
	}
}
