/*
 * Opens the landscape Help key's popup menu through AppDriver.menu and follows each item to the
 * dialog or intent it produces. Robolectric shadows stand in for the platform: popup menus,
 * dialogs and started activities are read back from them. The user guide test also switches
 * activity checking on to force the case where no PDF viewer exists.
 */
package com.hp.hp12cpt;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** The landscape menu of the bottom-left key, and the back image area. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	@Test
	public void helpKeyOpensTheMenuOfSixItems() throws Exception {
		new AppDriver(false).press("Button_Help");
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		assertTrue(shadowOf(menu).isShowing());
		assertEquals(6, menu.getMenu().size());
	}

	@Test
	public void resetAsksThenClearsTheCalculatorAndItsSettings() throws Exception {
		AppDriver app = new AppDriver(false);
		calculator c = app.activity;
		app.keys("Button_7", "Button_ENTER");
		// Gives the settings values away from their reset values, so the reset shows up in the
		// stored preferences.
		c.setSoundSetting(true);
		c.setViewLockSetting(0);
		c.setcalcScreenTimeoutSetting(3);
		AlertDialog confirm = app.menu(R.id.reset);
		assertEquals(c.getString(R.string.Reset_Message), shadowOf(confirm).getMessage());
		confirm.getButton(BUTTON_POSITIVE).performClick();
		// Lets the reset reach the calculation thread and the LCD before the LCD text is read.
		app.idle();
		assertTrue(app.lcd(), app.lcd().matches("0\\.00 *00100000000"));
		// A TreeMap sorts the preference keys, so the string has a fixed order. LockView, set to 0
		// above, comes back as 2.
		assertEquals("{CalcLock=false, CalcSwap=false, Fullscreen=false, LockView=2, Sound=false, Timeout=0, Vibration=false}",
				new TreeMap<>(c.getSharedPreferences("CalcSettings", 0).getAll()).toString());
	}

	@Test
	public void backItemAndTopRightTouchShowTheBackImage() throws Exception {
		AppDriver app = new AppDriver(false);
		app.menu(R.id.calc_back);
		Dialog back = ShadowDialog.getLatestDialog();
		// The image is read as the first child of the dialog's content view.
		ImageView image = (ImageView) ((ViewGroup) back.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(R.drawable.hp12cpt_back, shadowOf(image.getDrawable()).getCreatedFromResId());
		assertTrue(back.isShowing());
		back.dismiss();
		app.tap(app.activity.mInputHandler.backRect);
		// Tapping backRect must open a new dialog rather than show the dismissed one again.
		assertNotSame(back, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void userGuideIsCopiedAndViewedOrAViewerIsOffered() throws Exception {
		AppDriver app = new AppDriver(false);
		app.menu(R.id.user_guide);
		// The first menu pick starts a viewer intent for the guide, which has been copied out of
		// the assets into the files folder.
		Intent view = shadowOf(app.activity).getNextStartedActivity();
		File pdf = new File(app.activity.getFilesDir(), "HP12CP_UG.pdf");
		assertEquals(Uri.fromFile(pdf), view.getData());
		assertEquals("application/pdf", view.getType());
		// The copy must match the asset byte for byte.
		assertArrayEquals(app.activity.getAssets().open("HP12CP_UG.pdf").readAllBytes(), Files.readAllBytes(pdf.toPath()));
		ShadowApplication apps = shadowOf(app.activity.getApplication());
		// With checking on, a started intent that no activity resolves fails. The app then offers
		// a viewer in a dialog instead.
		apps.checkActivities(true); // no PDF viewer
		AlertDialog offer = app.menu(R.id.user_guide);
		assertEquals(app.activity.getString(R.string.PDF_DOESNOT_EXIST), shadowOf(offer).getTitle());
		// Turned off again so that the offer's store link can be started and recorded.
		apps.checkActivities(false);
		offer.getButton(BUTTON_POSITIVE).performClick();
		app.idle();
		assertEquals(app.activity.getString(R.string.pdf_app_url), shadowOf(app.activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void websiteItemOpensTheWebsite() throws Exception {
		AppDriver app = new AppDriver(false);
		app.menu(R.id.website);
		Intent site = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals(app.activity.getString(R.string.hp_website_calc), site.getDataString());
	}

	@Test
	public void appHelpShowsItsPageInADialogOnceLoaded() throws Exception {
		AppDriver app = new AppDriver(false);
		WebView[] web = new WebView[1];
		// Keeps the help's WebView, whose pages then load as on a device.
		app.activity.getLayoutInflater().setFactory((name, context, attrs) -> {
			// Any other tag returns null, so the inflater builds it in the usual way.
			if (!name.equals("WebView"))
				return null;
			web[0] = new WebView(context, attrs);
			// Makes the shadow run the client's page-loaded callbacks. This matters if the dialog
			// is only shown once the page has loaded.
			shadowOf(web[0]).performSuccessfulPageLoadClientCallbacks();
			return web[0];
		});
		AlertDialog help = app.menu(R.id.app_help);
		assertEquals("file:///android_res/raw/apphelp.html", shadowOf(web[0]).getLastLoadedUrl());
		assertEquals("App Help", shadowOf(help).getTitle());
		// The WebView attached to a window shows that it sits inside the showing dialog.
		assertTrue(help.isShowing() && web[0].isAttachedToWindow());
	}
}
