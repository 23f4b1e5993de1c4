/*
 * Robolectric tests of the cut screen's compress button. They run the real ffmpeg and ffprobe on
 * the host's path to make a 4 s clip and to check the written file. AsyncTasks run in place, so a
 * click's work is done once the main looper idles. With a licence file, a compress is expected to
 * write one compressNoutput.mp4 of half size and about 3 s to the VideoCompress folder, then
 * MyVideo lists it. Without the licence, a toast points to the log and no file appears. A third
 * test checks the missing-input toast and the interstitial counter.
 */
package com.c3.videocompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.netcompss.ffmpeg4android.GeneralUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

/** Compress with the machine's ffmpeg, and the interstitial on a counted click. */
@RunWith(RobolectricTestRunner.class)
public class CompressTest {

	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Folder on external storage where outputs are looked for; only names starting with "compress"
	 * are counted.
	 */
	final File folder = new File(Environment.getExternalStorageDirectory(), "VideoCompress");

	@Before
	public void runTasksInPlace() {
		// AsyncTasks execute synchronously on the calling thread, so their results exist once the
		// click has returned and the looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Runs a command with stderr merged into stdout and returns its lines; a non-zero exit fails
	 * the test with the output as the message. All output is read before waitFor, so the child
	 * cannot block on a full pipe.
	 */
	static List<String> run(String... command) throws Exception {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		List<String> lines = new BufferedReader(new InputStreamReader(process.getInputStream()))
				.lines().collect(Collectors.toList());
		assertEquals(lines.toString(), 0, process.waitFor());
		return lines;
	}

	/** A 4 s clip with sound, opened on the cut screen. */
	ViewVideo openClip() throws Exception {
		File clip = new File(app.getCacheDir(), "clip.mp4");
		// A 320x240, 25 fps test pattern plus a sine tone, cut to the shorter input, gives a 4 s
		// clip with sound.
		run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=duration=4:size=320x240:rate=25", "-f",
				"lavfi", "-i", "sine=duration=4", "-shortest", clip.getPath());
		// The duration passed must match the clip, since the cut screen takes its bar range from
		// it.
		return CutScreenTest.open(clip.getPath(), 4000);
	}

	@Test
	public void compressWritesTheSliceAndOpensMyVideo() throws Exception {
		// Writes the licence file into the app's files folder; the failing compress test leaves it
		// out.
		Files.write(new File(app.getFilesDir(), GeneralUtils.LICENSE_FILE).toPath(),
				"licence put here by the tests".getBytes());
		ViewVideo cut = openClip();
		// On the 320 px bar with 10 px margins, x 85 is (85-10)*4000/300 = 1000 ms. The left thumb
		// moves from 0 to 1000, leaving a 3 s slice of the 4 s clip, which is checked against the
		// duration below.
		CutScreenTest.drag(cut.findViewById(R.id.sbVideo), 10, 85);
		cut.findViewById(R.id.b_compress).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		File[] outputs = folder.listFiles((dir, name) -> name.startsWith("compress"));
		assertEquals(1, outputs.length);
		assertTrue(outputs[0].getName().matches("compress\\d+output\\.mp4"));
		assertEquals("Successfully  Created " + outputs[0].getPath(), ShadowToast.getTextOfLatestToast());
		List<String> probe = run("ffprobe", "-v", "error", "-select_streams", "v", "-show_entries",
				"stream=width,height:format=duration", "-of", "csv=p=0", outputs[0].getPath());
		// ffprobe prints the video stream line first (width and height), then the format line
		// (duration); 160x120 is half the 320x240 source.
		assertEquals("160,120", probe.get(0));
		assertEquals(3.0, Double.parseDouble(probe.get(1)), 0.2);

		// The compress run is expected to have started MyVideo. Its intent is reused, with storage
		// granted and mounted, so the grid reads the same folder.
		Intent next = NavigationTest.started(cut, MyVideo.class);
		shadowOf(app).grantPermissions(NavigationTest.STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MyVideo my = Robolectric.buildActivity(MyVideo.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((GridView) my.findViewById(R.id.VideogridView)).getAdapter().getCount());
	}

	@Test
	public void compressWithoutLicenceFails() throws Exception {
		ViewVideo cut = openClip();
		cut.findViewById(R.id.b_compress).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Without a licence, failure is reported by pointing to the log path the cut screen keeps
		// in vkLogPath.
		assertEquals("Check: " + cut.vkLogPath + " for more information.",
				ShadowToast.getTextOfLatestToast());
		assertEquals(0, folder.listFiles((dir, name) -> name.startsWith("compress")).length);
	}

	@Test
	public void missingInputIsToldAndTheFifthClickAsksForAnInterstitial() {
		// The path does not exist, so compress stops before ffmpeg is run.
		ViewVideo cut = CutScreenTest.open("/videos/missing.mp4", 4000);
		assertEquals(View.VISIBLE, cut.findViewById(R.id.lv_ad_view).getVisibility());
		// With the counter at 3, the compress click is expected not yet to log an ad failure, but
		// the back click does, after which the counter is 0.
		Global.totalClick = 3;
		cut.findViewById(R.id.b_compress).performClick();
		assertEquals("/videos/missing.mp4 not found", ShadowToast.getTextOfLatestToast());
		assertFalse(adFailed());
		cut.findViewById(R.id.btnBack).performClick();
		assertTrue(adFailed());
		assertEquals(0, Global.totalClick);
	}

	/**
	 * A logged "Ad fail" message is what these tests take as the sign that an interstitial was
	 * requested.
	 */
	static boolean adFailed() {
		return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("Ad fail"));
	}
}
