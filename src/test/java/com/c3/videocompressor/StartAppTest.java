/*
 * Resolves the launcher activity from the manifest and builds it under native graphics. It checks
 * that the activity runs under the Global application class and shows the "Select Video" and "My
 * Video" texts. It then prints the texts found and draws the whole window into a PNG under
 * target/.
 */
package com.c3.videocompressor;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** Starts the app as Android would: the manifest's launcher activity, its texts and a picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

	@Test
	public void launcherOpensStartScreen() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first activity in this package that answers MAIN with LAUNCHER; the test fails
		// if none does.
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0);
		String name = found.get(0).activityInfo.name;
		Activity activity = Robolectric.buildActivity(
				Class.forName(name).asSubclass(Activity.class), launcher).setup().get();
		assertTrue(activity.getApplication() instanceof Global);

		View screen = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<>();
		collectTexts(screen, texts);
		System.out.println(name + " shows " + texts);
		assertTrue(texts.contains("Select Video") && texts.contains("My Video"));

		// Native graphics mode gives a real bitmap. Its size comes from the decor view after
		// setup, so a view that was not laid out would give a zero size.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// FileOutputStream creates no folders, so this fails if target/ is missing.
		try (OutputStream out = new FileOutputStream("target/start_activity.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Depth-first walk that adds every TextView's text, including buttons, since Button extends
	 * TextView.
	 */
	private static void collectTexts(View view, List<String> texts) {
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
