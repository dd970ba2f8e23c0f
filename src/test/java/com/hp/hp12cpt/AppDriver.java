package com.hp.hp12cpt;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * Drives the app as a user does: starts the activity in Robolectric and touches its keys through
 * the overlay that Input adds, waiting for the calculation thread and the main looper after each.
 */
final class AppDriver {
	final ActivityController<calculator> controller;
	final calculator activity;

	AppDriver(boolean portrait) {
		RuntimeEnvironment.setQualifiers(portrait ? "port" : "land");
		controller = Robolectric.buildActivity(calculator.class).setup();
		activity = controller.get();
		idle();
	}

	/** The button index of an Input.landscapeLayout or Input.portriteLayout name. */
	int button(String name) throws ReflectiveOperationException {
		Class<?> layout = activity.getDisplayMode() == eDisplayMode.Portrite ? Input.portriteLayout.class
				: Input.landscapeLayout.class;
		return layout.getField(name).getInt(null);
	}

	/** Touches the centre of the named button: press, then release. */
	void press(String name) throws ReflectiveOperationException {
		int i = button(name);
		Input input = activity.mInputHandler;
		Rect r = activity.getDisplayMode() == eDisplayMode.Portrite ? input.mPortriteRect[i] : input.mLandscapeRect[i];
		touch(MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY());
		touch(MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY());
	}

	void keys(String... names) throws ReflectiveOperationException {
		for (String name : names)
			press(name);
	}

	/** One touch event at (x, y) on Input's overlay, the layout's last child. */
	void touch(int action, float x, float y) {
		View overlay = activity.mInputHandler.mMainCalcLayout
				.getChildAt(activity.mInputHandler.mMainCalcLayout.getChildCount() - 1);
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		overlay.dispatchTouchEvent(e);
		e.recycle();
		idle();
	}

	/** Touches the centre of r: press, then release. */
	void tap(Rect r) {
		touch(MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY());
		touch(MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY());
	}

	/** A hardware key (KeyEvent code) pressed and released. */
	void key(int code) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle();
	}

	/** Turns the device ("port", "land") or changes other qualifiers ("+keysexposed"). */
	void turn(String qualifiers) {
		RuntimeEnvironment.setQualifiers(qualifiers);
		controller.configurationChange();
		idle();
	}

	/** Picks an item of the landscape Help key's menu; returns the latest AlertDialog. */
	AlertDialog menu(int item) throws ReflectiveOperationException {
		press("Button_Help");
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits until the calculation thread has taken every key and waits again, then runs the UI. */
	void idle() {
		for (int i = 0; i < 2000; i++) {
			CalculationThread t = activity.mThreadCacl;
			if (t == null || (t.KeyBuffEmpty() && t.getState() == Thread.State.WAITING))
				break;
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				break;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text last given to the LCD: segment text and the 11 status characters. */
	String lcd() throws ReflectiveOperationException {
		Field f = LcdView.class.getDeclaredField("lcdData");
		f.setAccessible(true);
		return (String) f.get(activity.mLCD);
	}
}
