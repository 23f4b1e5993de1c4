/*
 * Robolectric tests of moving between screens: the start screen's pick and My Video buttons,
 * MyVideo's grid of compressed files and its storage permission requests, and VideoPlay. A content
 * provider registered under the "media" authority answers each query with one row for the same
 * clip. A pick result therefore runs through Start_Activity's lookup into the cut screen. started
 * is shared with the other test classes: it takes an activity's next started intent and checks its
 * target class. Storage is granted and mounted only in the tests where MyVideo must read the
 * VideoCompress folder.
 */
package com.c3.videocompressor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

/** Start_Activity's buttons, MyVideo's list and VideoPlay. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	/**
	 * Read and write external storage, in the order MyVideo is expected to request them.
	 */
	static final String[] STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	/** Stands in for the device's media store: every video row is the same clip. */
	public static class MediaStoreProvider extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor is built from the caller's projection, so any column order works: the
			// DATA column gets the path and any other column the name.
			MatrixCursor cursor = new MatrixCursor(projection);
			Object[] row = new Object[projection.length];
			for (int i = 0; i < row.length; i++) {
				row[i] = projection[i].equals(MediaStore.Video.Media.DATA) ? "/videos/clip.mp4" : "clip.mp4";
			}
			cursor.addRow(row);
			return cursor;
		}

		/**
		 * Lifecycle and write methods that ContentProvider requires; they do nothing.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void runTasksInPlace() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Takes the next started intent off the shadow's queue; if nothing was started, the call fails
	 * on null.
	 */
	static Intent started(Activity from, Class<?> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void pickedVideoOpensCutScreen() {
		// Registers the provider under "media", the authority of MediaStore's content URIs, so
		// Start_Activity's query reaches it.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		Start_Activity start = Robolectric.setupActivity(Start_Activity.class);
		start.findViewById(R.id.btn_select_video).performClick();
		ShadowActivity shadow = shadowOf(start);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.getData());

		// Delivers a picked item URI as the picker's result; id 7 does not matter, since the
		// provider ignores the URI.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(
				Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "7")));
		Intent view = started(start, ViewVideo.class);
		assertEquals("/videos/clip.mp4", view.getStringExtra("videofilename"));
		assertFalse(start.isFinishing());

		// The cut screen built from that intent is expected to show the picked name and load the
		// picked path.
		ViewVideo cut = Robolectric.buildActivity(ViewVideo.class, view).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("clip.mp4", ((TextView) cut.findViewById(R.id.tv_video_name)).getText().toString());
		assertEquals("/videos/clip.mp4",
				shadowOf((VideoView) cut.findViewById(R.id.videoView1)).getVideoPath());
	}

	@Test
	public void myVideoButtonOpensMyVideo() {
		Start_Activity start = Robolectric.setupActivity(Start_Activity.class);
		start.findViewById(R.id.btn_my_video).performClick();
		started(start, MyVideo.class);
		assertTrue(start.isFinishing());
	}

	@Test
	public void myVideoListsCompressedFilesAndPlaysOne() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File folder = new File(Environment.getExternalStorageDirectory(), "VideoCompress");
		folder.mkdirs();
		File compressed = new File(folder, "compress1output.mp4");
		compressed.createNewFile();
		// One compressed file and one log file are created; only the compressed file is expected
		// in the grid.
		new File(folder, "vk.log").createNewFile();

		MyVideo my = Robolectric.setupActivity(MyVideo.class);
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) my.findViewById(R.id.VideogridView);
		assertEquals(1, grid.getAdapter().getCount());
		View item = grid.getAdapter().getView(0, null, grid);
		assertEquals(compressed.getName(),
				((TextView) item.findViewById(R.id.file_name)).getText().toString());

		// Tapping the item opens VideoPlay and finishes MyVideo. VideoPlay reads its path from
		// Global, so the click must have stored the tapped file's path there.
		item.performClick();
		Intent play = started(my, VideoPlay.class);
		assertTrue(my.isFinishing());
		VideoPlay player = Robolectric.buildActivity(VideoPlay.class, play).setup().get();
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_play));
		assertEquals(compressed.getPath(), video.getVideoPath());
		// The START state shows the player called start right after setting the path.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		player.onBackPressed();
		started(player, MyVideo.class);
		assertTrue(player.isFinishing());
	}

	@Test
	public void myVideoWithoutFolderFindsNoVideo() {
		// Storage is granted but no VideoCompress folder is created, so MyVideo reports that no
		// video exists.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
		Robolectric.setupActivity(MyVideo.class);
		assertEquals("No Video Found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myVideoAsksForStorageEachTimeAndToastsARefusal() {
		MyVideo my = Robolectric.setupActivity(MyVideo.class);
		// Without granted permissions, MyVideo requests both with request code 1.
		ShadowActivity.PermissionsRequest request = shadowOf(my).getLastRequestedPermission();
		assertEquals(1, request.requestCode);
		assertArrayEquals(STORAGE, request.requestedPermissions);
		// When both are denied, a toast reports the refusal.
		my.onRequestPermissionsResult(1, STORAGE, new int[] { PackageManager.PERMISSION_DENIED,
				PackageManager.PERMISSION_DENIED });
		assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());

		// Even with the rationale flag set for both permissions, a new MyVideo requests them
		// again.
		for (String permission : STORAGE) {
			shadowOf(my.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
		}
		MyVideo again = Robolectric.setupActivity(MyVideo.class);
		assertArrayEquals(STORAGE, shadowOf(again).getLastRequestedPermission().requestedPermissions);
	}
}
