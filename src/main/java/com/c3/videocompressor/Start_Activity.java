/*
 * Start screen of the app. One button opens the system picker for a video in external media,
 * another opens MyVideo and closes this screen, and Back opens Exit_Layout and closes this screen.
 * The picked item's content URI comes back through onActivityResult. That method looks up the
 * item's file path and display name, stores both in Global, and opens ViewVideo with the path as
 * the "videofilename" extra.
 */
package com.c3.videocompressor;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

public class Start_Activity extends Activity {

	/**
	 * Request code that ties the picker's answer to onActivityResult; a result with any other code
	 * is ignored there.
	 */
	private static final int SELECT_VIDEO = 1;
	Button btn_select_video, btn_my_video;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_activity);

		btn_select_video = (Button) findViewById(R.id.btn_select_video);
		btn_select_video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(Intent.ACTION_PICK,
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, SELECT_VIDEO);
			}
		});

		btn_my_video = (Button) findViewById(R.id.btn_my_video);
		btn_my_video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(Start_Activity.this, MyVideo.class));
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, another request's result or a missing data intent leaves this screen
		// as it is.
		if (requestCode != SELECT_VIDEO || resultCode != RESULT_OK || data == null) {
			return;
		}
		// The projection's order fixes the indexes read below: column 0 is the file path, column 1
		// the display name.
		Cursor cursor = getContentResolver().query(data.getData(), new String[] {
				MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME },
				null, null, null);
		// query may return null; then nothing opens.
		if (cursor == null) {
			return;
		}
		// An empty result opens nothing, but the cursor is still closed below. Unlike the My Video
		// button, this path keeps the start screen open beneath the cut screen.
		if (cursor.moveToFirst()) {
			Global.video_filepath = cursor.getString(0);
			Global.video_name = cursor.getString(1);
			Intent i = new Intent(this, ViewVideo.class);
			i.putExtra("videofilename", Global.video_filepath);
			startActivity(i);
		}
		cursor.close();
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, Exit_Layout.class));
		finish();
	}
}
