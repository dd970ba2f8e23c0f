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
	private static final String RESET_DISPLAY = "0\\.00 *00100000000";

	@Test
	public void startsInLandscapeWithTheRestoredDisplay() throws Exception {
		AppDriver app = new AppDriver(false);
		assertSame(app.activity.findViewById(R.id.LcdView), app.activity.mLCD);
		ViewSwitcher faces = app.activity.findViewById(R.id.ViewSwitcher);
		assertEquals(R.id.mainLayout, faces.getCurrentView().getId());
		assertTrue(app.lcd(), app.lcd().matches(RESET_DISPLAY));
	}

	@Test
	public void startsInPortraitWithTheRestoredDisplay() throws Exception {
		AppDriver app = new AppDriver(true);
		assertSame(app.activity.findViewById(R.id.LcdView2), app.activity.mLCD);
		ViewSwitcher faces = app.activity.findViewById(R.id.ViewSwitcher);
		assertEquals(R.id.mainLayout2, faces.getCurrentView().getId());
		assertTrue(app.lcd(), app.lcd().matches(RESET_DISPLAY));
	}
}
