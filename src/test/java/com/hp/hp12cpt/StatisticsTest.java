package com.hp.hp12cpt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Statistics: the script, then Σ− and the Error 2 cases key by key. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
	private calculator calc;

	@Before
	public void start() {
		calc = new AppDriver(false).activity;
		calc.resetCalc();
	}

	private String keys(String keys) {
		return ScriptRun.keys(calc, keys);
	}

	@Test
	public void scriptPasses() throws Exception {
		assertArrayEquals(new int[] { 2, 0 }, ScriptRun.run(calc, "stats/Statistics.txt"));
	}

	@Test
	public void sigmaMinusUndoesSigmaPlusAndClearSigmaClears() {
		keys("4=2S 7=3S 9=5S");
		assertEquals("2.00", keys("9=5gS"));
		// Σ− leaves the stack lift off: ȳ replaces n, x̄ lifts the y of the pair into Z
		assertEquals("9.00", keys("g0 R R"));
		String[] sums = { "5.00", "13.00", "11.00", "65.00", "29.00" };
		for (int r = 2; r <= 6; r++)
			assertEquals(sums[r - 2], keys("K" + r));
		calc.simulateTestKeyPressed(17, false);
		assertEquals("0.00", calc.simulateTestKeyPressed(16, false));
		assertEquals("0.00", keys(">"));
		assertEquals("0.00", keys("K1"));
	}

	@Test
	public void noDataOrAZeroDivisorIsError2() {
		// n = 0 for x̄, n = 1 for s, every x alike for ŷ (the state stays), Σx = 0 for x̄w
		assertEquals("Error 2", keys("g0"));
		assertEquals("Error 2", keys("C 1=2S g."));
		assertEquals("Error 2", keys("C 3=2S 4g2"));
		assertEquals("4.00", keys("C"));
		assertEquals("Error 2", keys("C fC 5=0S g6"));
	}
}
