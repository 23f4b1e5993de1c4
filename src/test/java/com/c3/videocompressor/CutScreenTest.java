/*
 * Robolectric tests of ViewVideo, the cut screen. They cover the bar range and time labels once
 * the video is prepared, thumb drags and their minimum gap, play inside the slice, the -ss and -t
 * times a compress writes to its log, and the cursor and time helpers. open builds the activity on
 * a path and fires the VideoView's prepared listener with a player reporting a chosen duration;
 * CompressTest reuses it. drag sends one down, move and up gesture. Global.video_name,
 * Global.difference and the static ViewVideo.path are shared state the tests set or read.
 */
package com.c3.videocompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The cut screen: preview, the slice bar, play/pause and the slice a compress cuts. */
@RunWith(RobolectricTestRunner.class)
public class CutScreenTest {

	ViewVideo cut;
	VideoSliceSeekBar bar;
	VideoView video;

	@Before
	public void runTasksInPlace() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Opens the cut screen on the path, then prepares the video as the player would. */
	static ViewVideo open(String path, final int duration) {
		Global.video_name = "clip.mp4";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewVideo.class)
				.putExtra("videofilename", path);
		ViewVideo cut = Robolectric.buildActivity(ViewVideo.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		VideoView video = (VideoView) cut.findViewById(R.id.videoView1);
		// The VideoView never prepares on its own here, so the listener registered by the cut
		// screen is called by hand. Only getDuration is overridden, giving the range in ms.
		shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer() {
			@Override
			public int getDuration() {
				return duration;
			}
		});
		return cut;
	}

	void openFor(int duration) {
		cut = open("/videos/clip.mp4", duration);
		bar = (VideoSliceSeekBar) cut.findViewById(R.id.sbVideo);
		video = (VideoView) cut.findViewById(R.id.videoView1);
	}

	static String text(ViewVideo cut, int id) {
		return ((TextView) cut.findViewById(id)).getText().toString();
	}

	/** Drags from one x to another; the bar is 320 px wide with 10 px margins: 300 px span 0..max. */
	static void drag(View bar, float fromX, float toX) {
		// All three events share one down time, as they form one gesture; y 20 plays no part,
		// since the bar reads only x.
		long now = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int action : actions) {
			// Down lands on fromX and picks the nearer thumb; move and up both use toX, and only
			// the move changes progress.
			float x = action == MotionEvent.ACTION_DOWN ? fromX : toX;
			bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 20, 0));
		}
	}

	@Test
	public void preparedVideoSpansTheBar() {
		// 95000 ms shows as 01:35 in minutes and seconds, and Global.difference holds the whole
		// range while no thumb has moved.
		openFor(95000);
		assertEquals("00:00", text(cut, R.id.left_pointer));
		assertEquals("01:35", text(cut, R.id.right_pointer));
		assertEquals(95000, bar.getRightProgress());
		assertEquals(95000, Global.difference);
	}

	@Test
	public void thumbsMoveButKeepTheMinimumSlice() {
		openFor(30000);
		// From x 310, the right thumb at 30000, to x 130: (130-10)*30000/300 = 12000.
		drag(bar, 310, 130);
		assertEquals(12000, bar.getRightProgress());
		assertEquals("00:12", text(cut, R.id.right_pointer));
		// Dragging the left thumb to the far end stops it 3000 below the right thumb at 12000, so
		// the gap here is 3000 ms. difference is right minus left.
		drag(bar, 10, 310);
		assertEquals(9000, bar.getLeftProgress());
		assertEquals("00:09", text(cut, R.id.left_pointer));
		assertEquals(3000, Global.difference);
		// Down at x 100 lies exactly on the left thumb at 9000 (x 100) rather than the right thumb
		// (x 130); moving to x 40 gives 3000.
		drag(bar, 100, 40);
		assertEquals(3000, bar.getLeftProgress());
		// Down at x 130 picks the right thumb. A move to x 10 would give 0, but the clamp leaves
		// it at left 3000 plus 3000 = 6000.
		drag(bar, 130, 10);
		assertEquals(6000, bar.getRightProgress());
	}

	@Test
	public void playRunsTheSliceAndCompressCutsFromTheLeftThumb() throws Exception {
		openFor(30000);
		// The left thumb is moved to 3000 ms, where play is then expected to start.
		drag(bar, 10, 40);
		View play = cut.findViewById(R.id.buttonply);
		play.performClick();
		assertTrue(video.isPlaying());
		assertEquals(3000, video.getCurrentPosition());
		assertEquals(R.drawable.mirror_pause, shadowOf(play.getBackground()).getCreatedFromResId());
		// While playing, a drag that would move the left thumb to 9000 leaves it at 3000.
		drag(bar, 40, 100);
		assertEquals(3000, bar.getLeftProgress());

		// During play, the left label is expected to follow the playing position once a second of
		// queued main-looper work has run.
		video.seekTo(5000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("00:05", text(cut, R.id.left_pointer));
		// Seeking to the right thumb's end, 30000, is expected to stop playback, after which drags
		// work again: x 40 to x 70 gives 6000.
		video.seekTo(30000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(video.isPlaying());
		drag(bar, 40, 70);
		assertEquals(6000, bar.getLeftProgress());

		// Play, seek to 8000 and pause: the label keeps 00:08, the video stops and the button
		// shows the play icon again.
		play.performClick();
		video.seekTo(8000);
		play.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("00:08", text(cut, R.id.left_pointer));
		assertFalse(video.isPlaying());
		assertEquals(R.drawable.mirror_play, shadowOf(play.getBackground()).getCreatedFromResId());

		// A one-byte file passes the cut screen's existence check; the static ViewVideo.path is
		// pointed at it.
		File clip = new File(cut.getCacheDir(), "clip.mp4");
		Files.write(clip.toPath(), new byte[] { 1 });
		ViewVideo.path = clip.getPath();
		cut.findViewById(R.id.b_compress).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String command = new String(Files.readAllBytes(new File(cut.vkLogPath).toPath()));
		// The command is read back from the log. -ss is the left thumb, 6 s, and -t is the length
		// up to the right thumb, 30 - 6 = 24 s, both as mm:ss.
		assertTrue(command, command.contains(" -ss 00:06 -t 00:24 "));
	}

	@Test
	public void helpersReadCursorsFormatTimesAndListStrings() {
		MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "duration", "width" });
		// One row: id 42, duration 3725000 ms, width 160.
		cursor.addRow(new Object[] { 42L, 3725000, 160 });
		cursor.moveToFirst();
		assertEquals(160, ContentUtill.getInt(cursor, "width"));
		assertEquals("42", ContentUtill.getLong(cursor));
		// 3725000 ms is 3725 s, or 62 min 5 s, so minutes run past 59 with no hour field.
		assertEquals("62:05", ContentUtill.getTime(cursor, "duration"));
		// 65999 ms drops the fraction to 65 s, shown as 1:05 with no leading zero on minutes.
		assertEquals("1:05", ViewVideo.getTimeForTrackFormat(65999, false));

		openFor(1000);
		// The adapter is an inner class, so it is created on the activity instance.
		ViewVideo.ProfileupdatelistAdpter adapter = cut.new ProfileupdatelistAdpter(cut,
				new ArrayList<>(Arrays.asList("first", "second")));
		assertEquals(2, adapter.getCount());
		View row = adapter.getView(1, null, null);
		assertEquals("second", ((TextView) row).getText().toString());
		// Passing the row back as convertView returns the same view, rebound to the first item.
		assertSame(row, adapter.getView(0, row, null));
		assertEquals("first", ((TextView) row).getText().toString());
	}
}
