package com.hp.hp12cpt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start, not a test: runs the activity in Robolectric as its host does, presses the keys
 * named in -Dkeys (Input.landscapeLayout / portriteLayout names, comma-separated) as touches,
 * prints the LCD text after each, and saves a screenshot to target/screen.png.
 * mvn -B test -Dtest=RunApp -Dorientation=land|port -Dkeys=Button_1,Button_ENTER,Button_2,Button_PLUS
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		AppDriver app = new AppDriver("port".equals(System.getProperty("orientation")));
		System.out.println("LCD: " + app.lcd());
		for (String key : System.getProperty("keys", "").split(",")) {
			if (key.isEmpty())
				continue;
			app.press(key.trim());
			System.out.println("LCD after " + key.trim() + ": " + app.lcd());
		}
		View root = app.activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screen.png");
	}
}
