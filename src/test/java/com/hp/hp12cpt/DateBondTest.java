package com.hp.hp12cpt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Dates, bonds and depreciation: the scripts, then the date rules key by key. */
@RunWith(RobolectricTestRunner.class)
public class DateBondTest {
	private calculator calc;

	@Before
	public void start() {
		calc = new AppDriver(false).activity;
		calc.resetCalc();
	}

	@Test
	public void scriptsPass() throws Exception {
		assertArrayEquals(new int[] { 11, 0 }, ScriptRun.run(calc, "date/Date.txt", "date/DeltaDays.txt",
				"date/BondPrice.txt", "date/BondYTM.txt", "date/Depreciation.txt"));
	}

	@Test
	public void dateOutsideTheCalendarIsError8AndKeepsTheStack() {
		ScriptRun.keys(calc, "g4");
		assertEquals("Error 8", ScriptRun.keys(calc, "14.101582 = 15.101582 gE"));
		assertEquals("15.10", ScriptRun.keys(calc, ">"));
		assertEquals("Error 8", ScriptRun.keys(calc, "25.114046 = 1 gM"));
		assertEquals("1.00", ScriptRun.keys(calc, ">"));
		assertEquals("25.11", ScriptRun.keys(calc, ">"));
		assertEquals("Error 8", ScriptRun.keys(calc, "29.022100 = 1 gM"));
	}

	@Test
	public void dateAndDaysAcrossALeapDay() {
		ScriptRun.keys(calc, "g5");
		assertEquals("3.012024  5", ScriptRun.keys(calc, "2.282024 = 2 gM"));
		assertEquals("2.282100  7", ScriptRun.keys(calc, "3.012100 = 1M gM"));
		// actual days in x, 30/360 days in y
		assertEquals("2.00", ScriptRun.keys(calc, "2.282024 = 3.012024 gE"));
		assertEquals("3.00", ScriptRun.keys(calc, ">"));
		// 30/360: a first 31st counts as the 30th, a second one too when the first is the 30th or 31st
		String[][] days = { { "1.312021=2.152021", "15.00" }, { "1.312021=3.312021", "60.00" },
				{ "1.152021=3.312021", "76.00" } };
		for (String[] d : days)
			assertEquals(d[0], d[1], ScriptRun.keys(calc, d[0] + "gE>"));
	}
}
