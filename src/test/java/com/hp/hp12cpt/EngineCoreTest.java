package com.hp.hp12cpt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The engine core: the app's path, the key scripts, and the display and stack rules. */
@RunWith(RobolectricTestRunner.class)
public class EngineCoreTest {
	private static final Map<String, Integer> CODES = new HashMap<>();
	static {
		String[] t = ("n 10 i 14 PV 18 PMT 22 FV 26 CHS 30 yx 11 1/x 15 %T 19 D% 23 % 27 EEX 31 RS 12 "
				+ "SST 16 RDN 20 XY 24 CLX 28 ENTER 32 f 17 g 21 STO 25 RCL 29 / 46 * 47 - 48 + 49 . 41 "
				+ "0 37 1 36 2 40 3 44 4 35 5 39 6 43 7 34 8 38 9 42").split(" ");
		for (int i = 0; i < t.length; i += 2)
			CODES.put(t[i], Integer.valueOf(t[i + 1]));
	}

	/** Presses the named keys (a number key by key) through testKeyPressed; the last display. */
	static String keys(calculator c, String seq) {
		String shown = null;
		for (String t : seq.trim().split(" +"))
			for (String k : CODES.containsKey(t) ? new String[] { t } : t.split(""))
				shown = c.simulateTestKeyPressed(CODES.get(k), false);
		return shown;
	}

	/** Runs rows of keys (each from the reset state) and the display expected after them. */
	static void check(calculator c, String... rows) {
		for (int i = 0; i < rows.length; i += 2) {
			c.resetCalc();
			assertEquals(rows[i], rows[i + 1], keys(c, rows[i]));
		}
	}

	/**
	 * Waits in real time until the LCD shows lcd. (AppDriver waits with SystemClock.sleep, which does
	 * not pass under Robolectric, so keys may still be queued when it returns.)
	 */
	static void await(AppDriver app, String lcd) throws Exception {
		for (int i = 0; i < 1000 && !app.lcd().equals(lcd); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(lcd, app.lcd());
	}

	private calculator calc;

	@Before
	public void start() {
		calc = Robolectric.buildActivity(calculator.class).setup().get();
		calc.resetCalc();
	}

	@Test
	public void touchesComputeAndTheStateOutlivesThePause() throws Exception {
		AppDriver app = new AppDriver(false);
		app.activity.resetCalc();
		app.keys("Button_1", "Button_ENTER", "Button_2", "Button_PLUS");
		await(app, "3.0000100000000");
		app.controller.pause().stop().destroy();
		app.activity.resetCalc(); // what follows must come from calc.dat
		await(new AppDriver(false), "3.0000100000000");
	}

	@Test
	public void aKeyQueuedBeforeTheThreadFirstWaitsIsTaken() throws Exception {
		AppDriver app = new AppDriver(false);
		app.activity.resetCalc();
		app.controller.pause();
		// a press that reaches the buffer of the new thread before it starts, as at a resume
		app.activity.mThreadCacl = new CalculationThread(app.activity);
		app.activity.mThreadCacl.AddKeyInBuffer(36);
		app.controller.resume();
		await(app, "1.00100000000");
	}

	@Test
	public void keyScriptsLogPassAndTheWrongExpectationFails() throws Exception {
		assertArrayEquals(new int[] { 22, 1 }, ScriptRun.run(calc, "core/Core.txt"));
	}

	@Test
	public void displayRules() {
		check(calc, "1234.5", "1,234.5", "1234.5 ENTER", "1,234.50",
				"1234567.891 ENTER f 4", "1,234,567.891", "1234567.891 ENTER f .", "1.234568 06",
				"9999999999 ENTER 2 *", "2.000000 10", "0.001 ENTER", "1.000000-03",
				"1.005 ENTER", "1.01", "2.345 f PMT f 9", "2.350000000", "5 f 0", "5.",
				"12345678912", "1,234,567,891.", "2 CHS", "-2.", "1.5 EEX 3 CHS", "1.5     -03",
				"1.5 EEX 3 ENTER", "1,500.00", "9 EEX 99 ENTER 10 *", "9.999999 99",
				"9 EEX 99 CHS ENTER 10 /", "0.00", "2 CHS g yx", "Error 0", "2 CHS g yx 5", "-2.00");
		calc.resetCalc();
		calc.swapDecimalSep();
		assertEquals("1.234,50", keys(calc, "1234.5 ENTER"));
	}

	@Test
	public void stackRegistersAndModes() {
		check(calc, "3 ENTER 4 + +", "7.00", "5 ENTER 6 CLX 7 +", "12.00", "1 ENTER 2 + 4 *", "12.00",
				"1 ENTER 2 ENTER 3 ENTER 4 RDN RDN", "2.00", "1 ENTER 2 XY", "1.00", "5 ENTER 3 - g +", "3.00",
				"200 ENTER 15 % XY", "200.00", "5 STO 1 3 STO + 1 2 STO * 1 RCL 1", "16.00",
				"4 STO . 3 RCL 3", "0.00", "0 STO / 2", "Error 0", "1.5 g n RCL n", "18.00",
				"5 STO 1 STO n f XY RCL 1 RCL n +", "5.00", "5 STO 1 STO PMT f CLX RCL 1 RCL PMT +", "0.00",
				"2 n 0 i 100 PV 0 PMT 7 FV FV", "-100.00", "f EEX 2 + 3 * 4 ENTER", "20.00",
				"f EEX 2 * g STO 3 + 4 g RCL ENTER", "14.00", "f EEX 200 + 15 % ENTER", "230.00");
	}

	@Test
	public void statusCharacters() {
		String[] rows = { "", "00100000000", "f", "00100100000", "f g", "00100010000", "2 CHS", "10100000000",
				"f EEX 1 + g STO", "00011000000", "g 7 g 4 STO EEX f RS", "00100001111" };
		for (int i = 0; i < rows.length; i += 2) {
			String lcd = calc.resetCalc();
			for (String k : rows[i].split(" "))
				if (!k.isEmpty())
					lcd = calc.keyPressed(CODES.get(k), false);
			assertEquals(rows[i], rows[i + 1], lcd.substring(lcd.length() - 11));
		}
	}
}
