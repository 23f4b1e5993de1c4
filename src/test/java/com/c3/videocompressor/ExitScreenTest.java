/*
 * Robolectric tests of Exit_Layout reached by Back on the start screen. They cover the more-apps
 * list from a local HTTP server, row and install clicks that open the market or web store page,
 * cancel and exit, no list without a network, and an unsuccessful JSON answer. The server serves a
 * folder of files on a free port and is started once for the class. The JVM's HTTP proxy
 * properties send plain HTTP requests to it; both the server and the properties are undone after
 * the class. AsyncTasks run in place.
 */
package com.c3.videocompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.AppsServer;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The exit screen, its "more apps" list from the stand-in apps server reached by the proxy setting. */
@RunWith(RobolectricTestRunner.class)
public class ExitScreenTest {

	static HttpServer server;

	@BeforeClass
	public static void startAppsServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back for the proxy setting.
		server = AppsServer.start(0, new File("stubs/appsserver"));
		// Only the http.* proxy properties are set, so plain HTTP requests go to the local server
		// for the whole class.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@AfterClass
	public static void stopAppsServer() {
		// The properties are cleared before the server stops, so later classes do not send
		// requests to a closed port.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	@Before
	public void runTasksInPlace() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	Exit_Layout leaveStartScreen() {
		Start_Activity start = Robolectric.setupActivity(Start_Activity.class);
		// Back on the start screen finishes it and is expected to start Exit_Layout.
		start.onBackPressed();
		assertTrue(start.isFinishing());
		Intent exit = NavigationTest.started(start, Exit_Layout.class);
		return Robolectric.buildActivity(Exit_Layout.class, exit).setup().get();
	}

	@Test
	public void moreAppsListOtherAppsAndOpenTheirMarketPage() throws Exception {
		Exit_Layout exit = leaveStartScreen();
		LinearLayout list = (LinearLayout) exit.findViewById(R.id.lnr_moreapps);
		assertEquals(View.VISIBLE, list.getVisibility());
		Set<String> names = new HashSet<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_appname)).getText().toString());
		}
		// Names are compared as a set, so row order is not checked.
		assertEquals(new HashSet<>(Arrays.asList("Photo Frames", "Music Cutter")), names);

		ImageView logo = (ImageView) list.getChildAt(0).findViewById(R.id.iv_app);
		// The logo may arrive from another thread, so each round both sleeps 100 ms and runs 250
		// ms of main-looper time. It gives up after 50 rounds, about 5 s of wall time.
		for (int wait = 0; wait < 50 && logo.getDrawable() == null; wait++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		}
		assertNotNull(logo.getDrawable());

		String app = exit.ourApps.get(0).getPackage_name();
		// Tapping a row and tapping its install button both open the market URI for that package.
		list.getChildAt(0).performClick();
		assertEquals(Uri.parse("market://details?id=" + app), shadowOf(exit).getNextStartedActivity().getData());
		list.getChildAt(0).findViewById(R.id.btn_install).performClick();
		assertEquals(Uri.parse("market://details?id=" + app), shadowOf(exit).getNextStartedActivity().getData());

		Uri web = Uri.parse("https://play.google.com/store/apps/details?id=" + app);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "browser.Page";
		shadowOf(exit.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
		// With activity checks on, a start needs an activity that resolves the intent. Only the
		// https store page has one, so install is expected to open that page.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		list.getChildAt(0).findViewById(R.id.btn_install).performClick();
		assertEquals(web, shadowOf(exit).getNextStartedActivity().getData());
	}

	@Test
	public void exitCancelAndBack() {
		Exit_Layout exit = leaveStartScreen();
		// Back on the exit screen does not finish it.
		exit.onBackPressed();
		assertFalse(exit.isFinishing());
		// With the counter at 2, cancel is expected to log an ad failure, finish the screen and
		// start Start_Activity.
		Global.totalClick = 2;
		exit.findViewById(R.id.tv_cancel).performClick();
		assertTrue(CompressTest.adFailed());
		assertTrue(exit.isFinishing());
		NavigationTest.started(exit, Start_Activity.class);

		// Exit on a directly opened exit screen finishes it without starting another screen.
		exit = Robolectric.setupActivity(Exit_Layout.class);
		exit.findViewById(R.id.tv_exit).performClick();
		assertTrue(exit.isFinishing());
		assertNull(shadowOf(exit).getNextStartedActivity());
	}

	@Test
	public void noNetworkAsksForNoList() {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the list and the ad view are hidden and no rows are added.
		shadowOf(network).setActiveNetworkInfo(null);
		Exit_Layout exit = Robolectric.setupActivity(Exit_Layout.class);
		LinearLayout list = (LinearLayout) exit.findViewById(R.id.lnr_moreapps);
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(0, list.getChildCount());
		assertEquals(View.GONE, exit.findViewById(R.id.lv_adview).getVisibility());
	}

	@Test
	public void unsuccessfulAnswerAddsNoApps() throws Exception {
		Exit_Layout exit = Robolectric.setupActivity(Exit_Layout.class);
		int before = exit.ourApps.size();
		// An answer whose success field is "0" adds none of its products.
		exit.setData(new JSONObject("{\"success\":\"0\",\"product\":[{\"id\":\"9\"}]}"));
		assertEquals(before, exit.ourApps.size());
	}
}
