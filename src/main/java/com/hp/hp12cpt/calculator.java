package com.hp.hp12cpt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.ViewSwitcher;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class calculator extends Activity implements OnItemSelectedListener {
	private static final String TAG = "HPCalculator12CPT.calculator";
	final int TEST_SCRIPTS = 0;
	final int RESET_CALC = 1;
	final int SETTINGS = 2;
	final int HELP = 3;
	boolean mSoundEnabled = false; // Enable/disable key press sound.
	boolean mVibrationEnabled = false; // Enable/disable device vibration on
										// key-press

	MediaPlayer mediaPlayer = new MediaPlayer();

	Context context = this; // reference for alert-dialog and, may be used for
							// other things
	eDisplayMode mDisplayMode = eDisplayMode.none; // current display orientation

	void setDisplayMode(eDisplayMode displayMode) {
		mDisplayMode = displayMode;
	}

	eDisplayMode getDisplayMode() {
		return mDisplayMode;
	}

	public static Display display_;
	private static final int topBar_ = 25;
	private static int statusBar_ = 25;
	public static DisplayMetrics dm_ = new DisplayMetrics();
	Bundle savedInstanceState_;
	Dialog backImageDialog_;

	static final int[] stayawake = { 0, 300000, // 5
												// mins
			600000, // 10 mins
			900000, // 15 mins
			1800000, // 30 mnins
			3600000 }; // 60 mins
	private boolean runningFlag_;
	boolean screen_on_flag_;
	boolean mThreadSync = true;

	private ViewSwitcher viewSwitcher_;

	void setRunningFlag(boolean runningFlag) {
		runningFlag_ = runningFlag;
	}

	boolean getRunningFlag() {
		return runningFlag_;
	}

	private String segmentData_;

	void setSegmentData(String segmentData) {
		segmentData_ = segmentData;
	}

	String getSegmentData() {
		return segmentData_;
	}

	private int newScreenWidth_;
	private int newScreenHeight;
	Switch lockViewSwitch_;

	private Spinner spinner;

	void setLandscapeLeftMargin(int leftMargin) {
		landscapeLeftMargin = leftMargin;
	}

	void setNewWidthHeight(int width, int height) {
		newScreenWidth_ = width;
		newScreenHeight = height;
	}

	int getNewWidth() {
		return newScreenWidth_;
	}

	boolean mAppExpired = false;

	int getNewHeight() {
		return newScreenHeight;
	}

	private boolean backGroundFlagLand;
	private boolean backGroundFlagPort;

	boolean fullScreen = false;

	static {
		System.loadLibrary("calc");
	}

	// calc settings
	final String CALC_SOUND = "Sound";
	final String CALC_VIBRATE = "Vibration";
	final String CALC_LOCKVIEW = "LockView";
	final String CALC_SETTINGS = "CalcSettings";
	final String CALC_SWAP = "CalcSwap";
	final String CALC_LOCK = "CalcLock";
	final String CALC_SCREENTIMEOUT = "Timeout";
	final String CALC_FULLSCREEN = "Fullscreen";

	final int LOCK_LANDSCAPE = 0;
	final int LOCK_PORTRITE = 1;
	final int LOCK_SENSOR = 4;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		savedInstanceState_ = savedInstanceState;
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setSoundEnabled(getSoundSetting()); // Load Sound Setting
		setVibrationEnabled(getVibrationSetting()); // Load Vibration Setting

		fullScreen = getFullscreenSetting();

		if (fullScreen) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		getWindowManager().getDefaultDisplay().getMetrics(dm_); // Get some extra
															// original window
															// properties

		display_ = getWindowManager().getDefaultDisplay();
		requestWindowFeature(Window.FEATURE_NO_TITLE); // Hide window given title

		setContentView(R.layout.main);

		// Load the sound
		sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundId = sp.load(context, R.raw.button_press2, 1);

		viewSwitcher_ = (ViewSwitcher) findViewById(R.id.ViewSwitcher);
		viewSwitcher_.setBackgroundColor(Color.BLACK);

		// The portrait layout is the switcher's second child, so showNext is called only when
		// starting in portrait.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setDisplayMode(eDisplayMode.Portrite);
			mLCD = (LcdView) findViewById(R.id.LcdView2);
			viewSwitcher_.showNext(); // Load Portrait
		} else {
			setDisplayMode(eDisplayMode.Landscape);
			mLCD = (LcdView) findViewById(R.id.LcdView); // Load on Landscape
		}
		mInputHandler = new Input(this);
		mInputHandler.setSoundEnabled(getSoundSetting());
		mInputHandler.setVibrationEnabled(getVibrationSetting());

		mLCD.setControl(this);
		setMargins(mLCD);

		// restoreCalcData rebuilds the display from the saved native state on first launch.
		mLCD.setText(restoreCalcData()); // Restore Calculator state

		// Lock view based on saved settings
		setRequestedOrientation(getViewLockSetting());
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The old input handler is cleaned up before a new one is bound to the LCD of the new
		// orientation.
		if (mInputHandler != null) {
			mInputHandler.cleanup();
			mInputHandler = null;
		}
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setDisplayMode(eDisplayMode.Portrite);
			mLCD = (LcdView) findViewById(R.id.LcdView2);
		} else {
			setDisplayMode(eDisplayMode.Landscape);
			mLCD = (LcdView) findViewById(R.id.LcdView);
		}
		mInputHandler = new Input(this);
		mLCD.setControl(this);
		setMargins(mLCD);
		// The switcher shows the layout of the new orientation (a keyboard change keeps it).
		viewSwitcher_.setDisplayedChild(getDisplayMode() == eDisplayMode.Portrite ? 1 : 0);

		// Lock view based on saved settings
		setRequestedOrientation(getViewLockSetting());
	}

	private void setLCDMargins(View v, int l, int t, int r, int b) {
		if (v.getLayoutParams() instanceof MarginLayoutParams) {
			MarginLayoutParams p = (MarginLayoutParams) v.getLayoutParams();
			p.setMargins(getLeftMargin(p.leftMargin), getTopMargin(p.topMargin), 0, 0);

			v.requestLayout();
		}
	}

	int getLeftMargin(int px) {
		int leftMargin = 0;
		float dpi = dm_.densityDpi;

		if (getDisplayMode() == eDisplayMode.Landscape) {
			// The margin is the layout's pixel value scaled by density and by the screen width in
			// inches over 3 in landscape, or over 2 in portrait. For example px 85, density 2.0,
			// width 1920 and 320 dpi give 170 * (6 / 3) = 340.
			leftMargin = (int) ((px * dm_.density) * ((newScreenWidth_ / dpi) / 3));
		} else {
			leftMargin = (int) ((px * dm_.density) * ((newScreenWidth_ / dpi) / 2));
		}

		Log.d(TAG, "leftMargin:" + leftMargin);
		return leftMargin;
	}

	int getTopMargin(int px) {
		int topMargin = 0;
		// need resolution independent number for margin setting
		float ydpi = dm_.densityDpi;
		if (getDisplayMode() == eDisplayMode.Landscape) {
			double e;
			if (fullScreen)
				e = 2;
			else
				e = (320 - statusBar_) / 160.0;

			topMargin = (int) ((px * dm_.density) * ((newScreenHeight / ydpi) / e));
		} else {
			double d;
			if (fullScreen)
				d = 3;
			else
				d = (480 - statusBar_) / 160.0;

			topMargin = (int) ((px * dm_.density) * ((newScreenHeight / ydpi) / d));
		}
		Log.d(TAG, "topMargin:" + topMargin);

		return topMargin;
	}

	// Get device screen orientation
	@SuppressLint("NewApi")
	private int getOrientation() {
		int result = 0;
		int revPort = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
		int revLand = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		// Before API 9 the reversed orientations are not available, so they fall back to plain
		// landscape and portrait.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			revLand = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			revPort = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		Display display = getWindowManager().getDefaultDisplay();
		final boolean isScreenWide = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		// The result is an ActivityInfo orientation, chosen from the rotation and the current wide
		// or tall shape.
		switch (display.getRotation()) {
		case Surface.ROTATION_0:
			result = isScreenWide ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			break;
		case Surface.ROTATION_90:
			result = isScreenWide ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : revPort;
			break;
		case Surface.ROTATION_180:
			result = isScreenWide ? revLand : revPort;
			break;
		case Surface.ROTATION_270:
			result = isScreenWide ? revLand : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			break;
		default:
			throw new AssertionError();
		}
		return result;
	}

	void setSoundEnabled(boolean soundEnabled) {
		mSoundEnabled = soundEnabled;
	}

	void setVibrationEnabled(boolean vibrationEnabled) {
		mVibrationEnabled = vibrationEnabled;
	}

	boolean getSoundEnabled() {
		return mSoundEnabled;
	}

	boolean getVibrationEnabled() {
		return mVibrationEnabled;
	}

	// Key press sound setting
	boolean getSoundSetting() {
		SharedPreferences settings = getSharedPreferences(CALC_SETTINGS, MODE_PRIVATE);
		return settings.getBoolean(CALC_SOUND, false);
	}

	// Key press sound setting
	void setSoundSetting(boolean enableSound) {
		setcalcSetting(enableSound, CALC_SOUND);
	}

	// Full screen setting
	boolean getFullscreenSetting() {
		SharedPreferences settings = getSharedPreferences(CALC_SETTINGS, MODE_PRIVATE);
		return settings.getBoolean(CALC_FULLSCREEN, false);
	}

	// Key press vibration setting
	boolean getVibrationSetting() {
		SharedPreferences settings = getSharedPreferences(CALC_SETTINGS, MODE_PRIVATE);
		return settings.getBoolean(CALC_VIBRATE, false);
	}

	// Key press vibration setting
	void setVibrationSetting(boolean enableVibration) {
		setcalcSetting(enableVibration, CALC_VIBRATE);
	}

	// View Lock Setting
	int getViewLockSetting() {
		SharedPreferences settings = getSharedPreferences(CALC_SETTINGS, MODE_PRIVATE);
		int orientation = settings.getInt(CALC_LOCKVIEW, ActivityInfo.SCREEN_ORIENTATION_USER);
		// A saved sensor orientation is read as USER, so the rest of the code only has to tell
		// USER (unlocked) from a locked value.
		if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_USER;
		}
		return orientation;
	}

	// Standard setting save
	void setViewLockSetting(int enableViewLock) {
		SharedPreferences sp = getSharedPreferences(CALC_SETTINGS, MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt(CALC_LOCKVIEW, enableViewLock);
		ed.commit();
	}

	// Standard setting save
	void setcalcSetting(boolean enableFeature, String calcSetting) {
		SharedPreferences sp = getSharedPreferences(CALC_SETTINGS, MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean(calcSetting, enableFeature);
		ed.commit();
	}

	// Decimal swap mode
	boolean getSwapSetting() {
		SharedPreferences settings = getSharedPreferences(CALC_SETTINGS, MODE_PRIVATE);
		return settings.getBoolean(CALC_SWAP, false);
	}

	// Swap decimal separator mode
	void setSwapSetting(boolean enableSound) {
		setcalcSetting(enableSound, CALC_SWAP);
	}

	// Set display timeout
	void setcalcScreenTimeoutSetting(int timeOut) {
		SharedPreferences sp = getSharedPreferences(CALC_SETTINGS, MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt(CALC_SCREENTIMEOUT, timeOut);
		ed.commit();
	}

	// Get display timeout
	int getcalcScreenTimeoutSetting() {
		SharedPreferences settings = getSharedPreferences(CALC_SETTINGS, MODE_PRIVATE);
		return settings.getInt(CALC_SCREENTIMEOUT, 0);
	}

	// ask user if they want to reset calculator
	private void resetConfirmationDlg() {
		AlertDialog resetDlg = new AlertDialog.Builder(this).setIcon(null).setTitle(R.string.Reset_Calculator)
				.setMessage(R.string.Reset_Message).setPositiveButton(R.string.Yes, dlgYesInterface)
				.setNegativeButton(R.string.No, null).create();
		resetDlg.show();
	}

	// User chose yes, reset calc, clear inputs and outputs
	DialogInterface.OnClickListener dlgYesInterface = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			mLCD.setText(calculator.this.resetCalc());
			setSoundEnabled(false);
			setVibrationEnabled(false);
			setcalcSetting(false, CALC_SOUND);
			setcalcSetting(false, CALC_VIBRATE);
			setcalcSetting(false, CALC_SWAP);
			setcalcSetting(false, CALC_LOCK);
			setcalcSetting(false, CALC_FULLSCREEN);
			fullScreen = false;
			setFullScreen(false);
			setViewLockSetting(ActivityInfo.SCREEN_ORIENTATION_USER);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			setcalcScreenTimeoutSetting(0); // Display timeout
		}
	};

	// Native calculator engine
	public native int saveCalcData();

	public native String swapDecimalSep();

	public native String keyPressed(int KeyPress, boolean KeyStateUp);

	public native String resetCalc();

	public native String restoreCalcData();

	public native String testKeyPressed(int KeyPress, boolean KeyStateUp);

	/*
	 * Simulate a full key press in test mode and return the resulting display
	 */
	public String simulateTestKeyPressed(int KeyPress, boolean KeyStateUp) {
		testKeyPressed(KeyPress, false); // down then up on the key
		return testKeyPressed(KeyPress, true);
	}

	// Pass new LCD value to JNI and thread handler to be updated
	private void updateLcd(String Result) {
		// Send result to GUI to be painted in same thread as we're called from
		// in the calculation thread.
		mHandler.sendMessage(Message.obtain(mHandler, 1, Result));
	}

	LcdView mLCD = null;

	Input mInputHandler = null;

	CalculationThread mThreadCacl = null;

	private int soundId;

	private SoundPool sp = null;

	/**
	 * Message what 1 carries the new display text as msg.obj; updateLcd posts it so that the LCD
	 * is painted only on the thread that owns this handler.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mLCD.setText((String) msg.obj);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/*
	 * Stop the calculation thread.
	 */
	void StopCalcThread() {
		if (mThreadCacl != null) {
			mThreadSync = false;
			// Clearing mThreadSync before the notify lets a thread that is waiting on its own
			// monitor wake and see that it should stop.
			synchronized (mThreadCacl) {
				mThreadCacl.notify();
			}
			// kill thread
			if (mThreadCacl.isAlive()) {
				// The CLx key code is put into the thread's buffer only while it is alive, so a
				// thread blocked waiting for a key can return and exit.
				mThreadCacl.AddKeyInBuffer(Input.keylayout.KEYPAD_KEY_CLX);
			}

			// wait until the thread has exited
			while (mThreadCacl.isAlive()) {
			}

			mThreadCacl = null;
		}
	}

	/*
	 * Start the calculation thread, or restart it so it can receive input.
	 */
	void StartCalcThread() {
		if (mThreadCacl == null) {
			mThreadCacl = new CalculationThread(this);
		}
		// A Thread can be started only once; the isAlive check keeps a running thread from being
		// started again.
		if ((mThreadCacl != null) && (mThreadCacl.isAlive() == false)) {
			mThreadSync = true;
			mThreadCacl.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StartCalcThread();
		// Recreate current display from state
		mLCD.setText(restoreCalcData());
		mLCD.invalidate();

		// Lock view based on saved settings
		if (getViewLockSetting() != ActivityInfo.SCREEN_ORIENTATION_USER) {
			int viewLockSetting = getViewLockSetting();
			Log.v(TAG, "viewLockSetting:" + viewLockSetting);
			setRequestedOrientation(viewLockSetting);
		} else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

		if (getcalcScreenTimeoutSetting() != 0) {
			shouldContinue = true;
			Log.d(TAG, "Starting idle thread.");
			if (null == thread_ || !thread_.isAlive()) { // Check if thread is
															// not alive
				startIdleThread();
			}
		}
	}

	@Override
	protected void onPause() {
		// onPause expects onResume to have run first, because mThreadCacl is created only in
		// StartCalcThread.
		if (mThreadCacl.isCalculating) {
			Log.d(TAG, "Sending 'Enter' Key to abort calcuation");
			mInputHandler.doAbortCalculation();
		}
		Log.d(TAG, "Pausing app...");

		// The calculation thread is stopped before saveCalcData so the native state does not
		// change while it is being saved.
		StopCalcThread();
		// Save current display state before pausing app
		saveCalcData();

		// Stop idle thread if running
		if (null != thread_ && thread_.isAlive()) {
			Log.d(TAG, "Stopping idle thread.");
			shouldContinue = false;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		sp.release();
		mediaPlayer.release();
		super.onDestroy();
	}

	private static final String HP12CP_UG_PDF = "HP12CP_UG.pdf";

	// Open user guide PDF after copying it to phone.
	private void openUserGuide() {
		AssetManager assetManager = getAssets();
		String destinationFile = "";
		try {
			destinationFile = context.getFilesDir().getAbsolutePath() + "/" + HP12CP_UG_PDF;
			File f = new File(destinationFile);
			// copy pdf file from the assets folder to the mobile
			if (!f.exists()) {
				File file = new File(getFilesDir(), HP12CP_UG_PDF);
				InputStream in = assetManager.open(HP12CP_UG_PDF);
				OutputStream out = openFileOutput(file.getName(), MODE_PRIVATE);
				try {
					copyFile(in, out);
					out.flush();
				} catch (IOException e) {
					// a partial copy is not kept, so the next open copies the guide again
					file.delete();
					throw e;
				} finally {
					in.close();
					out.close();
				}

			}
			// open file in reader
			Intent intent = new Intent(Intent.ACTION_VIEW);
			File f1 = new File(destinationFile);
			// The file is made readable for all users so an outside PDF viewer can open it from
			// the private files folder.
			f1.setReadable(true, false);
			intent.setDataAndType(Uri.fromFile(f1), "application/pdf");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			try {
				Log.d(TAG, "Opening User Manual Guide.");
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.w(TAG, "PDF DataType not available", e);
				// PDF file is not available
				showPDFDialog();
			}
		} catch (Exception e) {
			Log.w(TAG, "Failed to open UserGuide:", e);
		}
	}

	private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	private void showPDFDialog() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle(R.string.PDF_DOESNOT_EXIST);
		alertDialogBuilder.setMessage(R.string.PDF_INSTALL).setCancelable(false)
				.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Launch google play to download app
						Intent intent = new Intent(Intent.ACTION_VIEW);
						String pdfURL = getResources().getString(R.string.pdf_app_url);
						intent.setData(Uri.parse(pdfURL));
						startActivity(intent);
					}
				}).setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}

	public void showBackImage() {
		backImageDialog_ = new Dialog(context);
		backImageDialog_.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		backImageDialog_.setContentView(getLayoutInflater().inflate(R.layout.back_layout, null));
		backImageDialog_.show();
	}

	// Show application help
	public void showAppHelp() {
		final LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View appHelpView = li.inflate(R.layout.app_help, null);
		WebView mWebView = (WebView) appHelpView.findViewById(R.id.webView); // Load
																				// our
																				// xml
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url); // bump the help content in

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.App_Help);
				builder.setView(appHelpView); // Show help
				builder.show();
			}
		});
		mWebView.loadUrl("file:///android_res/raw/apphelp.html"); // Load
																	// html
																	// content
																	// in
																	// webview
	}

	// User chose to see app settings
	public void showSettings() {
		Log.d(TAG, "Showing Popup");
		// inflate the layout of the popup window
		PopupMenu popup = new PopupMenu(this, findViewById(R.id.menub));
		popup.setOnMenuItemClickListener(new OnMenuItemClickListener() {
		
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.reset:
					resetConfirmationDlg();
					break;
				case R.id.settings:
					displaySettingsDlg();
					break;
				case R.id.calc_back:
					// Display calculator background
					showBackImage();
					break;

				case R.id.user_guide:
					// Display User Guide
					openUserGuide();
					break;
				case R.id.website:
					Intent intent = new Intent(Intent.ACTION_VIEW);
					String url = getResources().getString(R.string.hp_website_calc);
					intent.setData(Uri.parse(url));
					startActivity(intent);
					break;
				case R.id.app_help:
					showAppHelp();
					break;
				}
				return true;
			}
		});
		popup.inflate(R.menu.menu);
		popup.show();
	}

	// Show current calculator & application settings
	void displaySettingsDlg() {
		final LayoutInflater li = LayoutInflater.from(this);
		final View settingsView = li.inflate(R.layout.settings_dlg, null);

		AlertDialog settingsDlg = new AlertDialog.Builder(this).setIcon(null).setTitle(R.string.Settings).setView(settingsView)
				.setNegativeButton(R.string.Close, null).create();

		spinner = (Spinner) settingsView.findViewById(R.id.spinner1);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.sleep_array,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(this);
		int timeOut = getcalcScreenTimeoutSetting();
		spinner.setSelection(timeOut);
		Switch mySound = (Switch) settingsView.findViewById(R.id.mySound);
		Switch myVibration = (Switch) settingsView.findViewById(R.id.myVibration);
		lockViewSwitch_ = (Switch) settingsView.findViewById(R.id.myCurrentView);
		Switch mySwap = (Switch) settingsView.findViewById(R.id.DecimalSwap);
		Switch fullScr = (Switch) settingsView.findViewById(R.id.Fullscreen);

		mySound.setChecked(getSoundSetting());
		myVibration.setChecked(getVibrationSetting());
		mySwap.setChecked(getSwapSetting());
		fullScr.setChecked(getFullscreenSetting());

		// Lock view based on saved settings
		if (getViewLockSetting() == ActivityInfo.SCREEN_ORIENTATION_USER) {
			lockViewSwitch_.setChecked(false);
		} else {
			lockViewSwitch_.setChecked(true);
		}
		// Listen to settings toggle changes
		mySound.setOnCheckedChangeListener(toggleListen);
		myVibration.setOnCheckedChangeListener(toggleListen);
		lockViewSwitch_.setOnCheckedChangeListener(toggleListen);
		mySwap.setOnCheckedChangeListener(toggleListen);
		fullScr.setOnCheckedChangeListener(toggleListen);

		settingsDlg.show();
	}

	// Handle toggle slider on/off changes
	OnCheckedChangeListener toggleListen = new OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Check which toggle was clicked
			switch (buttonView.getId()) {
			case R.id.mySound:
				setcalcSetting(isChecked, CALC_SOUND);
				setSoundEnabled(isChecked);
				break;
			case R.id.myVibration: // vibrate mode
				setcalcSetting(isChecked, CALC_VIBRATE);
				setVibrationEnabled(isChecked);
				break;
			case R.id.myCurrentView:
				if (isChecked) {
					// If the switch is turned on while in portrait, the view is locked to
					// landscape; otherwise the current landscape rotation is kept, including the
					// reversed one.
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						setViewLockSetting(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					} else {
						int orientation = getOrientation();
						setRequestedOrientation(orientation);
						setViewLockSetting(orientation);
					}
				} else {
					setViewLockSetting(ActivityInfo.SCREEN_ORIENTATION_USER);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				}
				break;
			case R.id.DecimalSwap:
				setcalcSetting(isChecked, CALC_SWAP);
				// The native call gives back the display text with the separator swapped, and the
				// LCD shows it at once.
				String newText = swapDecimalSep();
				mLCD.setText(newText); // Update LCD
				break;
			case R.id.Fullscreen:
				setcalcSetting(isChecked, CALC_FULLSCREEN);
				fullScreen = isChecked;
				setFullScreen(isChecked);
				break;
			}
		}
	};

	private int landscapeLeftMargin = 0;

	/*
	 * Handle the different ways we need to access the key buffer to support the
	 * functionality required for this use of the library: Get all keys entered
	 * and clear Get the next key in queue and clear the rest Peek at what key is
	 * next Check if there are any keys available
	 */
	private int handleKeybuffer(int functionIndex) {
		int key = -1;
		switch (functionIndex) {
		case 0:
			mThreadCacl.KeyboardBufferClear();
			break;
		case 1:
			key = mThreadCacl.KeyBuffGetKey();
			break;
		case 2:
			key = mThreadCacl.KeyBuffPeek();
			break;
		case 3:
			key = 0;
			if (mThreadCacl.KeyBuffEmpty() != false)
				key = 1;
			break;
		default:
			break;
		}
		return key;
	}

	// Update margins for new LCD size
	private void setMargins(View v) {

		if (v.getLayoutParams() instanceof MarginLayoutParams) {
			MarginLayoutParams p = (MarginLayoutParams) v.getLayoutParams();
			if (mDisplayMode == eDisplayMode.Landscape) {
				p.setMargins(getLeftMargin(85), getTopMargin(7), 0, 0);

			} else {
				p.setMargins(getLeftMargin(16), getTopMargin(20), 0, 0);
			}
			v.requestLayout();
		}
	}

	protected void setFullScreen(boolean isChecked) {
		if (isChecked) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// The background and button array are rebuilt after the flag change because the usable
			// window height changes; the margins are then computed again with the new fullScreen
			// value.
			mInputHandler.setBackGround();
			mInputHandler.InitialiseBtnArray();
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			mInputHandler.setBackGround();
			mInputHandler.InitialiseBtnArray();
		}
		mLCD.setControl(this);
		setMargins(mLCD);
		viewSwitcher_.requestLayout();
	}

	// Spinner for screen timeout
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		int time = -1;
		switch (position) {
		case 0: // No Timeout
			time = 0;
			break;
		case 1:
			time = 300000; // 5 mins
			break;
		case 2:
			time = 600000; // 10 mnins
			break;
		case 3:
			time = 900000; // 15 mins
			break;
		case 4:
			time = 1800000; // 30 mins
			break;
		case 5:
			time = 3600000; // 60 mins
			break;
		default:
			break;
		}

		// The position, not the milliseconds, is saved, because both the idle thread and
		// displaySettingsDlg read the value back as an index; the array order in sleep_array must
		// match stayawake.
		setcalcScreenTimeoutSetting(position);
		Log.d(TAG, "Stay awake:" + (time / 1000) + " sec");
		if (position == 0) {
			Log.d(TAG, "Stoping idle thread if running or No action.");
		} else {
			if (null == thread_) {
				// else start thread
				Log.d(TAG, "Starting idle thread");
				shouldContinue = true;
				startIdleThread();
			} else {
				Log.d(TAG, "Idle thread already running...");
			}
		}

	}

	public void onNothingSelected(AdapterView<?> parent) {
		// Do nothing.
	}

	boolean shouldContinue = true;
	long userLastVisit_ = 0;
	Thread thread_ = null;

	// Check if user is still interacting with application
	private void startIdleThread() {
		/* Get the start time that the user has visited the application. */
		userLastVisit_ = new Date().getTime();
		thread_ = new Thread() {
			public void run() {
				try {
					// The loop re-checks this flag only every 15 seconds, so clearing it stops the
					// thread after up to one more pass; onPause clears it and onResume sets it
					// again, and a paused thread that has not yet exited is reused because
					// onResume only starts a new one when thread_ is null or not alive.
					while (shouldContinue) {
						// The check runs on the UI thread because window flags may only be changed
						// there; this thread just paces the checks.
						runOnUiThread(new Runnable() {
							public void run() {
								/* Get the current time. */
								long currentTime = new Date().getTime();
								int timeout = getcalcScreenTimeoutSetting();

								// The stored setting is the spinner position (0 to 5), used
								// directly as an index into stayawake; a position of 6 or more
								// would go past the table, and the timeout != 6 test only keeps
								// the index from reaching 6. With position 1 the screen may turn
								// off after 300000 ms, that is 5 minutes of no interaction.
								if (timeout != 6
										&& (currentTime - userLastVisit_) >= stayawake[timeout]) {
									if (screen_on_flag_) {
										Log.d(TAG,
												"getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)");
										getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
										screen_on_flag_ = false;
										// With position 0, stayawake[0] is 0, so the first check
										// always finds the idle time elapsed; once the keep-on
										// flag has been set and is cleared here, the loop ends
										// because there is no timeout to watch.
										if (timeout == 0)
											shouldContinue = false; // no
																	// timeout
																	// decision
									}
								} else {
									Log.d(TAG, "Idle time:" + Math.round((currentTime - userLastVisit_) / 60000.0)
											+ " mins");
									if (!screen_on_flag_) {
										Log.d(TAG,
												"getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)");
										getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
										screen_on_flag_ = true;
									}
								}
							}
						});

						sleep(1000 * 15); // 15 secs

					}
				} catch (InterruptedException e) {
					screen_on_flag_ = false;
					Log.d(TAG, "Interrupted.");
				}
				// Setting thread_ to null lets onItemSelected start a fresh idle thread, since it
				// only starts one when thread_ is null.
				thread_ = null; // Reset thread
			}
		};

		Log.d(TAG, "Starting idle thread.");
		thread_.start();
	}

	// User event detection
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Every touch or key resets the idle clock that the idle thread compares against the
		// chosen timeout.
		userLastVisit_ = new Date().getTime();
	}

	public void playButtonClick() {
		// Plays the sound loaded in onCreate at full volume on both channels, with no loop and at
		// normal speed.
		sp.play(soundId, 1, 1, 0, 0, 1);
	}
	// end of activity
}
