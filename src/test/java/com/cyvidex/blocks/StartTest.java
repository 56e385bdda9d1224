/*
 * Finds the launcher activity through the package manager, starts it with the launch intent, and
 * checks the labels on the start screen. It then draws the laid-out window into a bitmap and
 * writes it as a PNG. Native graphics mode is used so that drawing makes real pixels.
 */
package com.cyvidex.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a launcher does and saves a picture of its first screen to
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void launcherStartsTheStartScreen() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// setPackage limits the search to this app's own activities.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		ResolveInfo found = context.getPackageManager().resolveActivity(launch, 0);
		// Makes the intent explicit, matching what a launcher sends.
		launch.setClassName(context, found.activityInfo.name);
		// The class is loaded by name, so the test follows whatever activity the manifest
		// declares.
		Activity activity = Robolectric.buildActivity(
				Class.forName(found.activityInfo.name).asSubclass(Activity.class), launch).setup().get();

		assertEquals("Start", ((Button) activity.findViewById(R.id.button_start_game)).getText().toString());
		assertEquals("Resume", ((Button) activity.findViewById(R.id.button_resume_game)).getText().toString());
		assertEquals("How to play", ((Button) activity.findViewById(R.id.button_how_to_play)).getText().toString());
		CheckBox sound = activity.findViewById(R.id.checkbox_sound_effects);
		// The sound box must be both checked and visible.
		assertTrue(sound.isChecked() && sound.isShown());

		View screen = activity.getWindow().getDecorView();
		// Sized to the decor view that setup has already laid out.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The path is relative to the working directory, and a missing target folder makes
		// FileOutputStream throw.
		try (FileOutputStream out = new FileOutputStream(new File("target", "start-screen.png"))) {
			// The quality value has no effect on lossless PNG output.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
