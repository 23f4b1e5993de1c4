/*
 * Full-screen player that starts the video at Global.output_filepreview_name as soon as it is
 * created; Back returns to MyVideo and closes the player. No intent extra is read, so that Global
 * path must be set before this activity starts.
 */
package com.c3.videocompressor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.VideoView;

public class VideoPlay extends Activity {

	VideoView video_play;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_play);

		video_play = (VideoView) findViewById(R.id.video_play);
		video_play.setVideoPath(Global.output_filepreview_name);
		video_play.start();
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, MyVideo.class));
		finish();
	}
}
