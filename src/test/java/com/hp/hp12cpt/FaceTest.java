/*
 * Drives the landscape face through AppDriver with hardware keys, with device turns and with raw
 * touches. It checks the LCD text after the keys. For a single key it reads the colour of the
 * rounded rectangle that a redraw of Input's overlay paints, pressed and then released.
 */
package com.hp.hp12cpt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas.RoundRectPaintHistoryEvent;

/** Hardware keys, turning the device, the press highlight. */
@RunWith(RobolectricTestRunner.class)
public class FaceTest {
	@Test
	public void hardwareKeysWorkInLandscapeAlsoAfterAKeyboardIsAttached() throws Exception {
		AppDriver app = new AppDriver(false);
		// The leading plus adds an exposed qwerty keyboard to the current landscape qualifiers
		// instead of replacing them.
		app.turn("+keysexposed-qwerty");
		for (int k : new int[] { KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_O })
			app.key(k);
		// With 1 and 2 keyed and ENTER between them, the expected 3.00 shows that the O key acted
		// as the add key here.
		assertTrue(app.lcd(), app.lcd().matches("3\\.00 *00100000000"));
	}

	@Test
	public void turningSwitchesFacesAndTheKeysOfEachWork() throws Exception {
		AppDriver app = new AppDriver(false);
		ViewSwitcher faces = app.activity.findViewById(R.id.ViewSwitcher);
		app.turn("port");
		assertEquals(R.id.mainLayout2, faces.getCurrentView().getId());
		app.keys("Button_1", "Button_ENTER", "Button_2", "Button_PLUS");
		assertTrue(app.lcd(), app.lcd().matches("3\\.00 *00100000000"));
		app.turn("land");
		assertEquals(R.id.mainLayout, faces.getCurrentView().getId());
		app.key(KeyEvent.KEYCODE_H); // CHS
		// The minus sign is carried by the first status character rather than the segment text, so
		// 3.00 with a leading 1 is the negated value.
		assertTrue(app.lcd(), app.lcd().matches("3\\.00 *10100000000"));
	}

	@Test
	public void aTouchedKeyIsHighlightedUntilReleased() throws Exception {
		AppDriver app = new AppDriver(false);
		Rect key = app.activity.mInputHandler.mLandscapeRect[Input.landscapeLayout.Button_5];
		app.touch(MotionEvent.ACTION_DOWN, key.exactCenterX(), key.exactCenterY());
		// While the key is held, its rectangle is painted a translucent dark grey with alpha 180.
		assertEquals(Color.argb(180, 38, 38, 38), drawn(app, key));
		app.touch(MotionEvent.ACTION_UP, key.exactCenterX(), key.exactCenterY());
		// After the release, the same rectangle is painted with alpha 0, so the highlight
		// disappears.
		assertEquals(0, Color.alpha(drawn(app, key)));
	}

	/** The colour that a redraw of Input's overlay paints on the key. */
	private static int drawn(AppDriver app, Rect key) {
		Input in = app.activity.mInputHandler;
		View overlay = in.mMainCalcLayout.getChildAt(in.mMainCalcLayout.getChildCount() - 1);
		Canvas canvas = new Canvas();
		// The plain Canvas has no bitmap, and its shadow only records the calls, including the
		// last round rectangle drawn.
		overlay.draw(canvas);
		RoundRectPaintHistoryEvent e = shadowOf(canvas).getLastDrawnRoundRect();
		// This checks that the colour read belongs to this key's rectangle and not to some other
		// drawing.
		assertEquals(new RectF(key), e.rect);
		return e.paint.getColor();
	}
}
