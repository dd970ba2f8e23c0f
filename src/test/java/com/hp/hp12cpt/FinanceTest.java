/*
 * Checks TVM, AMORT, simple interest and cash flows. It first runs the script files under fin
 * through ScriptRun, each of which must log only PASS results and the given number of them. It
 * then presses short key strings through ScriptRun.keys and compares each display.
 */
package com.hp.hp12cpt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** TVM, AMORT, INT and cash flows: the scripts of scripts/fin, then the rules key by key. */
@RunWith(RobolectricTestRunner.class)
public class FinanceTest {
	private calculator calc;

	@Before
	public void start() {
		// Built without AppDriver; resetCalc drops whatever the activity restored, so every test
		// starts from the reset state.
		calc = Robolectric.buildActivity(calculator.class).setup().get();
		calc.resetCalc();
	}

	private String press(String keys) {
		return ScriptRun.keys(calc, keys);
	}

	private void script(String name, int cases) throws Exception {
		// The count of PASS results must equal cases, and the count of FAIL results must be zero.
		assertArrayEquals(new int[] { cases, 0 }, ScriptRun.run(calc, "fin/" + name + ".txt"));
	}

	@Test
	public void tvmScript() throws Exception {
		script("TVM", 5);
	}

	@Test
	public void amortScript() throws Exception {
		script("Amort", 1);
	}

	@Test
	public void simpleInterestScript() throws Exception {
		script("SimpleInterest", 1);
	}

	@Test
	public void cashFlowScript() throws Exception {
		script("CashFlow", 5);
	}

	@Test
	public void amortRoundsEachInterestAndBeginModeStartsWithoutInterest() {
		press("1.25i1000V300MP");
		assertEquals("-26.68", press("3fn"));
		// Each following single key reads back a value that the AMORT step left on the stack or in
		// the registers.
		assertEquals("-873.32", press(">"));
		assertEquals("126.68", press("KV"));
		assertEquals("3.00", press("Kn"));
		// BEGIN: the first payment of the loan (n = 0) is all principal, the later ones are not
		assertEquals("-13.86", press("g70n1000V3fn"));
		assertEquals("113.86", press("KV"));
		assertEquals("-1.42", press("1fn"));
	}

	@Test
	public void keyedOrCalculatedValuesAreStoredAndAKeyRightAfterStoreOrSolveSolves() {
		// 259.37 is 100 grown at 10% for 10 periods, which is 100 × 1.1^10 rounded to cents.
		assertEquals("259.37", press("10n10i100MV0PJ"));
		assertEquals("-100.00", press("V"));
		assertEquals("5.00", press("2=3+n"));
		assertEquals("161.05", press("J"));
	}

	@Test
	public void noTvmSolutionIsError5AndKeepsTheRegisters() {
		// After an unsolvable request, the next keys read the register back, and it still holds
		// its earlier value (0.00, then 1.00).
		assertEquals("Error 5", press("1i100V0P100Jn"));
		assertEquals("0.00", press("CKn"));
		assertEquals("Error 5", press("1ni"));
		assertEquals("1.00", press("CKi"));
	}

	@Test
	public void aCashFlowPastR9OrAnNjOver99IsError6() {
		// This keys one initial flow followed by 19 more flows, which fills every register that a
		// flow may use.
		press("1gV" + "1gP".repeat(19));
		assertEquals("Error 6", press("1gP"));
		// The refused 20th flow left the count at 19.
		assertEquals("19.00", press("CKn"));
		assertEquals("Error 6", press("100gJ"));
	}
}
