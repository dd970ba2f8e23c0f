/*
 * Opens the settings dialog through the Help menu, or through the portrait top-right area, and
 * checks what each control does. Switches are toggled and then read back from a reopened dialog.
 * The sleep spinner is followed through the window's keep-screen-on flag. Sound and vibration are
 * read from the SoundPool and Vibrator shadows. The orientation lock, decimal swap and full screen
 * are checked on the activity and window.
 */
package com.hp.hp12cpt;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_USER;
import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Spinner;
import android.widget.Switch;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings dialog and what each setting does. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Test
	public void switchesAreSavedAndReadBack() throws Exception {
		AppDriver app = new AppDriver(false);
		// The five switches that the dialog shows.
		int[] ids = { R.id.mySound, R.id.myVibration, R.id.myCurrentView, R.id.DecimalSwap, R.id.Fullscreen };
		AlertDialog settings = app.menu(R.id.settings);
		// Each switch is clicked once; the reopened dialog must then show every one of them on.
		for (int id : ids)
			settings.findViewById(id).performClick();
		settings.dismiss();
		settings = app.menu(R.id.settings);
		for (int id : ids)
			assertTrue(((Switch) settings.findViewById(id)).isChecked());
	}

	@Test
	public void sleepKeepsTheScreenOnUntilTheIdleTimeHasPassed() throws Exception {
		AppDriver app = new AppDriver(false);
		((Spinner) app.menu(R.id.settings).findViewById(R.id.spinner1)).setSelection(1); // 5 minutes
		assertTrue(screenOn(app, true));
		app.activity.userLastVisit_ -= 300000; // 5 idle minutes
		assertTrue(screenOn(app, false)); // at the next check, 15 s later
		// The spinner still holds 5 minutes after the timeout has cleared the flag.
		assertEquals(1, ((Spinner) app.menu(R.id.settings).findViewById(R.id.spinner1)).getSelectedItemPosition());
		app.activity.shouldContinue = false;
	}

	/** Waits up to 20 s for the keep-screen-on flag to be as given. */
	private static boolean screenOn(AppDriver app, boolean on) throws InterruptedException {
		// 200 checks, 100 ms apart, wait up to 20 s in all. Each round runs the main looper's
		// queued work before reading the flag.
		for (int i = 0; i < 200; i++, Thread.sleep(100)) {
			app.idle();
			if (((app.activity.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON) != 0) == on)
				return true;
		}
		return false;
	}

	@Test
	public void soundClicksAndVibrationPulsesOnEachKey() throws Exception {
		AppDriver app = new AppDriver(false);
		// This press comes before sound is on, so only the two presses after the dialog count as
		// playbacks.
		app.press("Button_1");
		AlertDialog settings = app.menu(R.id.settings);
		settings.findViewById(R.id.mySound).performClick();
		settings.findViewById(R.id.myVibration).performClick();
		settings.dismiss();
		app.keys("Button_2", "Button_3");
		Field sp = calculator.class.getDeclaredField("sp");
		sp.setAccessible(true);
		assertEquals(2, shadowOf((SoundPool) sp.get(app.activity)).getResourcePlaybacks(R.raw.button_press2).size());
		// The last vibration asked for is a 30 ms pulse.
		assertEquals(30, shadowOf(app.activity.getSystemService(Vibrator.class)).getMilliseconds());
	}

	@Test
	public void portraitTopRightOpensSettingsAndLockLocksLandscape() throws Exception {
		AppDriver app = new AppDriver(true);
		// In portrait, this touch area opens the settings dialog directly, with no menu.
		app.tap(app.activity.mInputHandler.backRectPortrait);
		AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(settings.isShowing());
		Switch lock = settings.findViewById(R.id.myCurrentView);
		lock.performClick();
		// One click locks the app to landscape: both the requested orientation and the stored
		// setting change.
		assertEquals(SCREEN_ORIENTATION_LANDSCAPE, app.activity.getRequestedOrientation());
		assertEquals(SCREEN_ORIENTATION_LANDSCAPE, app.activity.getViewLockSetting());
		// A second click returns both to the user's own orientation.
		lock.performClick();
		assertEquals(SCREEN_ORIENTATION_USER, app.activity.getRequestedOrientation());
		assertEquals(SCREEN_ORIENTATION_USER, app.activity.getViewLockSetting());
	}

	@Test
	public void swapShowsTheOtherSeparatorAtOnceAndAfterARestart() throws Exception {
		AppDriver app = new AppDriver(false);
		app.menu(R.id.settings).findViewById(R.id.DecimalSwap).performClick();
		// The zero display switches to a comma separator without a restart.
		assertTrue(app.lcd(), app.lcd().matches("0,00 *00100000000"));
		app.controller.pause().stop().destroy();
		// A fresh activity reads the saved swap setting, so the comma persists.
		assertTrue(new AppDriver(false).lcd().matches("0,00 *00100000000"));
	}

	@Test
	public void hideStatusBarGoesFullScreenAndRelaysTheFace() throws Exception {
		AppDriver app = new AppDriver(false);
		// The face's top margin before full screen, so the relayout can be compared against it.
		int top = ((MarginLayoutParams) app.activity.findViewById(R.id.mainLayout).getLayoutParams()).topMargin;
		app.menu(R.id.settings).findViewById(R.id.Fullscreen).performClick();
		assertTrue((app.activity.getWindow().getAttributes().flags & FLAG_FULLSCREEN) != 0);
		assertTrue(((MarginLayoutParams) app.activity.findViewById(R.id.mainLayout).getLayoutParams()).topMargin > top);
	}
}
