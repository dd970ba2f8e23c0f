/*
 * Starts the activity through AppDriver once in landscape and once in portrait, and checks that
 * each start picks the LCD view and the ViewSwitcher face of that orientation and shows the zero
 * display.
 */
package com.hp.hp12cpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.ViewSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts in each orientation and shows the display that restoreCalcData gave. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void startsInEachOrientationWithTheRestoredDisplay() throws Exception {
		for (boolean portrait : new boolean[] { false, true }) {
			AppDriver app = new AppDriver(portrait);
			// mLCD must be the LCD view of the current orientation's layout itself, not just an
			// equal view.
			assertSame(app.activity.findViewById(portrait ? R.id.LcdView2 : R.id.LcdView), app.activity.mLCD);
			ViewSwitcher faces = app.activity.findViewById(R.id.ViewSwitcher);
			assertEquals(portrait ? R.id.mainLayout2 : R.id.mainLayout, faces.getCurrentView().getId());
			// The blank run between 0.00 and the 11 status characters may have any length, so the
			// pattern allows any padding.
			assertTrue(app.lcd(), app.lcd().matches("0\\.00 *00100000000"));
		}
	}
}
