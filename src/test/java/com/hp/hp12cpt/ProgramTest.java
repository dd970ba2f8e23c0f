package com.hp.hp12cpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Programs: keyed and run through the app, stopped by a key or a pause; lines and their rules. */
@RunWith(RobolectricTestRunner.class)
public class ProgramTest {
	/** 1, STO + 1, GTO 01: counts in R1 for ever. */
	private static final String LOOP = "F RS 1 STO PLUS 1 G R 0 1 F RS";

	private AppDriver app;

	/** Starts the app from the reset state and keys in a program by touches. */
	private void start(String program) throws Exception {
		app = new AppDriver(false);
		app.activity.resetCalc();
		for (String k : program.split(" "))
			app.press("Button_" + k);
		EngineCoreTest.await(app, "0.0000100000000");
	}

	/** Presses R/S as a touch does, without waiting for the run, until the LCD shows running. */
	private void runInBackground() throws Exception {
		app.activity.mInputHandler.mButtonPressed = Input.landscapeLayout.Button_RS;
		app.activity.mInputHandler.onLayoutKeyPressDown();
		EngineCoreTest.await(app, "running00100000000");
	}

	/** The texts that LcdView logged after prefix, each followed by '|'. */
	private static String logged(String prefix) {
		StringBuilder shown = new StringBuilder();
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("HPCalculator12CP.LcdView"))
			if (l.msg.startsWith(prefix))
				shown.append(l.msg.substring(prefix.length())).append('|');
		return shown.toString();
	}

	private double r1(calculator c) {
		return Double.parseDouble(EngineCoreTest.keys(c, "RCL 1").replace(",", ""));
	}

	@Test
	public void aCountingLoopWithPauseRunsToItsStop() throws Exception {
		// RCL 1, PSE, 1, +, STO 1, 2, x≷y, x≤y, GTO 01, R/S: shows 0, 1, 2 and stops at 3.
		start("F RS RCL 1 G RS 1 PLUS STO 1 2 XY G XY G R 0 1 RS F RS");
		ShadowLog.clear();
		app.press("Button_RS");
		EngineCoreTest.await(app, "3.0000100000000");
		String shown = logged("Received data: ");
		assertTrue(shown, shown.contains("running|0.00|running|1.00|running|2.00|running|3.00|"));
	}

	@Test
	public void aKeyPressStopsAnEndlessLoopAndIsNotExecuted() throws Exception {
		start(LOOP);
		runInBackground();
		app.press("Button_CLX");
		EngineCoreTest.await(app, "1.0000100000000");
		assertTrue(r1(app.activity) >= 1);
	}

	@Test
	public void theRunningDisplayBlinksWithoutHoldingUpTheUiThread() throws Exception {
		start(LOOP);
		runInBackground();
		ShadowLog.clear();
		long began = System.nanoTime();
		for (int i = 0; i < 3; i++)
			app.activity.mLCD.draw(new Canvas());
		long took = (System.nanoTime() - began) / 1000000;
		String shown = logged("Display on LCD: ");
		app.press("Button_CLX");
		EngineCoreTest.await(app, "1.0000100000000");
		assertEquals("running||running|", shown);
		assertTrue(took + " ms", took < 400);
	}

	@Test
	public void aPauseAbortsTheRunAndSavesTheProgram() throws Exception {
		start(LOOP);
		runInBackground();
		app.controller.pause();
		calculator c = app.activity;
		c.resetCalc();
		assertEquals("1.0000100000000", c.restoreCalcData());
		assertTrue(r1(c) >= 1);
		assertEquals("02-44,40  1", EngineCoreTest.keys(c, "f RS g RDN . 0 2"));
	}

	@Test
	public void linesMergeAndShowTheirCodes() {
		calculator c = Robolectric.buildActivity(calculator.class).setup().get();
		EngineCoreTest.check(c, "f RS STO + 1", "01-44,40  1", "f RS g RDN 0 5", "01-43,33 05",
				"f RS f FV", "01-  42 15", "f RS RCL . 2", "01-45,48  2", "f RS STO - . 3", "01- 44,30 .3",
				"f RS 1 +", "02-     40", "f RS 1 + SST", "00-", "f RS 1 + g SST", "01-      1",
				"f RS 1 g RDN . 0 2", "Error 4", "f RS 1 + f RDN", "00-");
		c.resetCalc();
		EngineCoreTest.keys(c, "f RS");
		for (int i = 0; i < 99; i++)
			c.simulateTestKeyPressed(36, false);
		assertEquals("Error 4", c.simulateTestKeyPressed(36, false));
		assertEquals("99-      1", c.simulateTestKeyPressed(36, false));
	}

	@Test
	public void conditionalsRunTheNextLineOnlyWhenTrue() {
		calculator c = Robolectric.buildActivity(calculator.class).setup().get();
		c.resetCalc();
		// 01 x≤y, 02 CHS, 03 R/S, 04 x=0, 05 1
		EngineCoreTest.keys(c, "f RS g XY CHS RS g CLX 1 f RS");
		assertEquals("5.00", EngineCoreTest.keys(c, "3 ENTER 5 RS"));
		assertEquals("-4.00", EngineCoreTest.keys(c, "g RDN 0 0 4 ENTER 4 RS"));
		assertEquals("-4.00", EngineCoreTest.keys(c, "RS"));
		assertEquals("1.00", EngineCoreTest.keys(c, "g RDN 0 4 0 RS"));
		// SST runs one line, showing it until the release.
		assertEquals("01-  43 34", c.testKeyPressed(16, false));
		assertEquals("1.00", c.testKeyPressed(16, true));
	}
}
