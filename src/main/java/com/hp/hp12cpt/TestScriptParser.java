/*
 * Runs scripted key-press tests against a calculator. It reads text scripts from a fixed data
 * folder and turns each test case into a string of key letters. Each letter becomes a keypad code
 * that is replayed through the calculator's simulateTestKeyPressed, and the returned text is
 * compared with an expected value, logging PASS or FAIL. runTestCases stores the calculator and
 * walks the folder. parseFile fills the single shared mOperation from tagged lines; at the end of
 * each test block it calls generateExpression, clearRegistries and simulateCase, in that order.
 * The mode helpers press key pairs directly and do nothing until mCaller is set.
 */
package com.hp.hp12cpt;

import android.util.Log;

import com.hp.hp12cpt.Input.keylayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Holds one Operation plus a few flags that carry over from case to case and file to file, so the
 * order in which scripts and their lines are read affects later cases.
 */
public class TestScriptParser {

	/**
	 * Script line tags: [OPERATOR] names the builder, [ARGS] the operator, [TEST] starts a case
	 * with its operands, and [12C_NORM] gives the expected results and ends the case.
	 */
	public static final String OPERATOR = "[OPERATOR]";
	public static final String BINARY ="binary";
	public static final String UNARY = "unary";
	public static final String ARGS = "[ARGS]";
	public static final String COMMENT = "#";
	public static final String TEST = "[TEST]";
	public static final String NORM  = "[12C_NORM]";
	/**
	 * Lines starting with this prefix are not skipped as comments. They carry no tag, so they only
	 * reach the end-of-case check in parseFile.
	 */
	public static String TEST_BLK = "#=====";
	
	/**
	 * Whole text of the current script with the platform line separator after every line, written
	 * by getContents and split again by parseFile.
	 */
	String mContents;
	
	/**
	 * A relative path, so File resolves it against the process's working directory.
	 */
	private final String mFolder = "data/data/com.hp.hp12cpt";
	/**
	 * Target of every simulated key press; null until runTestCases, and the mode helpers skip
	 * pressing while it is null.
	 */
	calculator mCaller;
	
	/**
	 * Set by generateTVMExpression from "simple:" and "compound:" entries in the expected results;
	 * they choose which TVM runs simulateCase performs.
	 */
	boolean mSimple = false;
	boolean mCompound = false;
	/**
	 * True after the compound TVM branch has pressed setInterestMode and false after the simple
	 * branch pressed it again, so that key pair is only sent when a case switches between the two.
	 */
	boolean mFlag = false;
	
	enum OperatingMode {
		ALG,
		RPN
		
	}
	
	enum DateMode {
		DMY,
		MDY
	}
	
	enum InterestMode {
		C,
		S
	}
	
	enum PaymentMode {
		BEG,
		END
	}
	
	/**
	 * Reused for every case; a field not rewritten by the current script lines keeps its value
	 * from the previous case or file.
	 */
	Operation mOperation = new Operation();
	
	/**
	 * Reads the file into mContents one line at a time. If opening or reading fails, the error is
	 * logged and mContents keeps whatever was read, which is "" when the file could not be opened.
	 */
	public void getContents(File file) {
		StringBuilder contents = new StringBuilder();

		try {
			// use buffering, reading one line at a time
			// FileReader always assumes default encoding is OK!
			BufferedReader input = new BufferedReader(new FileReader(file));
			try {
				String line = null; // not declared within while loop
				/*
				 * readLine is a bit quirky : it returns the content of a line
				 * MINUS the newline. it returns null only for the END of the
				 * stream. it returns an empty String if two newlines appear in
				 * a row.
				 */
				while ((line = input.readLine()) != null) {
					contents.append(line);
					// Re-adds the separator that readLine strips, so parseFile can split on the
					// same string.
					contents.append(System.getProperty("line.separator"));
				}
			} finally {
				// Closing in finally releases the reader even when readLine throws.
				input.close();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			Log.i("FirstApp", "File not found");
		}

		mContents = contents.toString();
	}
	
	
	/**
	 * Walks the script lines, letting each tag update mOperation. A case runs once its [12C_NORM]
	 * line has been read. testNum is per file, while testBlock is a field shared by all files.
	 */
	public void parseFile(File fileName) {
		
		int testNum = 0;
		int lineNo = 0;
		getContents(fileName);
		// An empty file splits into a single "" element, which the skip test below drops.
		String[] lines = mContents.split(System.getProperty("line.separator"));
		
		
		for (lineNo = 0; lineNo < lines.length; lineNo ++) {
			
			// && binds tighter than ||, so this reads TEST_BLK-prefixed OR (not a comment AND not
			// empty). Other "#" lines and blank lines are skipped.
			if (lines[lineNo].startsWith(TEST_BLK) || !(lines[lineNo].startsWith(COMMENT))&&
					(!lines[lineNo].equalsIgnoreCase(""))) {
			
				if (lines[lineNo].startsWith(OPERATOR)) {
					setOperationName(lines[lineNo]);
				}
			
				if (lines[lineNo].startsWith(ARGS)) {
					setOperator(lines[lineNo]);
				}
			
				if (lines[lineNo].startsWith(TEST)) {
					// Marks the case as open and counts it so the run check below fires only after
					// at least one [TEST] line.
					testBlock = true;
					++testNum;
					setOperands(lines[lineNo]);
				}
			
				if (lines[lineNo].startsWith(NORM)) {
					// Closing the block triggers the run check on this same line.
					testBlock = false;
					setExpectedResult(lines[lineNo]);
				}
				
				// Runs only on the line that set testBlock false. Resetting it to true stops the
				// same case from running again on the following lines.
				if (!testBlock && testNum > 0) {
					Log.i("Result", "case: "+testNum);
					testBlock = true;
				
					// Builders may press mode keys (date or operating mode) before the registers
					// are cleared; the clear then runs just before the case's keys.
					generateExpression();
					clearRegistries();
					simulateCase();
				}
			}
		}
	}
	
	
	/**
	 * Stores the token after the [OPERATOR] tag as the operation name. Only the exact,
	 * case-sensitive "binary" presses ALG mode; every other name presses RPN.
	 * generateBinaryExpression sets the mode again itself, so a binary case ends up in the right
	 * mode either way.
	 */
	public void setOperationName(String line) {
		/** [OPERATOR] ADD **/ 
		
		StringTokenizer tokens = new StringTokenizer(line);
		while (tokens.hasMoreTokens()) { 
			String tok = tokens.nextToken();
			if (tok.equalsIgnoreCase(OPERATOR)) {
				if (tokens.hasMoreTokens()) {
					mOperation.name = tokens.nextToken();
					if (mOperation.name.equals("binary")) {
						setOperatingMode(OperatingMode.ALG);
					} else {
						setOperatingMode(OperatingMode.RPN);
					}
				}
			}
		}
	}
	
	/**
	 * Stores the token after the [ARGS] tag as the operator. With no such token the previous
	 * operator stays in place.
	 */
	public void setOperator(String line) {
		
		/** [ARGS] ADD **/  
		StringTokenizer tokens = new StringTokenizer(line); 
		while (tokens.hasMoreTokens()) {
			String tok = tokens.nextToken();
			if (tok.equalsIgnoreCase(ARGS)) {
				if (tokens.hasMoreTokens()) {
					mOperation.operator = tokens.nextToken();
				}
			}
		}
	}
	
	/**
	 * Expects the [TEST] tag as its own token, because the array is sized for all other tokens.
	 * Each operand is uppercased and key-formatted. For example, "[TEST] 3 -4" gives {"3", "4M"},
	 * and a line holding only the tag gives an empty array.
	 */
	public void setOperands(String line) {
		
		StringTokenizer tokens = new StringTokenizer(line);
		int noOfToks = tokens.countTokens();
		mOperation.operands = new String[noOfToks-1];
		int i = 0;
		while (tokens.hasMoreTokens()) {
			String tok = tokens.nextToken();
			if (!tok.equalsIgnoreCase(TEST)) {
				tok = tok.toUpperCase();
				// A statistics pair "x,y" is formatted a value at a time by generateStatsExpression.
				if (!tok.contains(","))
					tok = formatOperand(tok);
				
				Log.d("FirstApp", "setOperands: "+tok);
				mOperation.operands[i++] = tok;
			}
		}
		
		
	}
	
	/**
	 * Joins every token except the [12C_NORM] tag with single spaces. The builders later drop its
	 * first character and split the rest on "|".
	 */
	public void setExpectedResult(String line) {
		
		mOperation.expectedRes = "";
		StringTokenizer tokens = new StringTokenizer(line);
		while (tokens.hasMoreTokens()) {
			String tok = tokens.nextToken();
			if (!tok.equalsIgnoreCase(NORM)) {
				if (tok != null) {
					mOperation.expectedRes = mOperation.expectedRes + " " +tok;
				}
			}
		}
		
		mOperation.expectedRes = mOperation.expectedRes.trim();	
	}
	
	/**
	 * Picks the builder by a case-insensitive name match. A name matching none leaves expression
	 * and keyCodes as an earlier case set them.
	 */
	public void generateExpression() {
		if (mOperation.name.equalsIgnoreCase(BINARY)) {
			generateBinaryExpression();
		}
		if (mOperation.name.equalsIgnoreCase(UNARY)) {
			generateUnaryExpression();
		}
		if (mOperation.name.equalsIgnoreCase(("Date"))) {
			generateDateExpression();
		}
		if (mOperation.name.equalsIgnoreCase(("DeltaDays"))) {
			generateDeltaDaysExpression();
		}
		if (mOperation.name.equalsIgnoreCase(("BondPrice"))) {
			generateBondPriceExpression();
		}
		if (mOperation.name.equalsIgnoreCase(("BondYTM"))) {
			generateBondYeildExpression();
		}
		if (mOperation.name.equalsIgnoreCase(("SimpleInterest"))) {
			generateSIExpression();
		}
		if (mOperation.name.equalsIgnoreCase(("Depreciation"))) {
			generateDepreciationExpression();
		}
		if (mOperation.name.equalsIgnoreCase(("Amort"))) {
			generateAmortExpression();
		}
		if (mOperation.name.equalsIgnoreCase(("CashFlow"))) {
			generatecashFlowExpression();
		}
	
		if (mOperation.name.equalsIgnoreCase(("TVM"))) {
			generateTVMExpression();
		}
		if (mOperation.name.equalsIgnoreCase(("Statistics"))) {
			generateStatsExpression();
		}
	}
	
	/**
	 * Builds first operand, then "g" (except for "1/X"), then the operator's key letter. For
	 * example, operand "25" with "SQRT" gives "25gU", which is keys 2, 5, g and the y^x key.
	 */
	public void generateUnaryExpression() {
		if (mOperation.operands != null) {
			if (mOperation.operands.length > 0) {
				mOperation.expression = mOperation.operands[0];
			}
		}
		
		if (!mOperation.operator.equals("1/X")) {
			mOperation.expression = mOperation.expression + "g";
		}
		
		mOperation.expression = mOperation.expression 
			+ getOperatorCode(mOperation.operator);
		
		Log.d("FirstApp", "Expression: "+mOperation.expression);
		
		char[] keys = mOperation.expression.toCharArray();
		mOperation.keyCodes = new int [keys.length];
		for (int i=0; i<keys.length; i++) {
			mOperation.keyCodes[i] = getKeyCode(keys[i]);
		}
	}
	
	/**
	 * Maps an operator name to the single letter getKeyCode turns into a key. "EXP" and "1/X"
	 * share "X" and differ only by the "g" prefix that generateUnaryExpression adds to EXP. An
	 * unknown name yields "", so only the prefix is appended.
	 */
	public String getOperatorCode(String operator ) {
		String keyVal = "";
		if (operator.equals("div12")) {
			keyVal = "i";
		}
		if (operator.equals("EXP")) {
			keyVal = "X";
		}
		if (operator.equals("n!")) {
			keyVal = "3";
		}
		if (operator.equals("FRAC")) {
			keyVal = "F";
		}
		if (operator.equals("mul12")) {
			keyVal = "n";
		}
		if (operator.equals("LN")) {
			keyVal = "L";
		}
		if (operator.equals("x^2")) {
			keyVal = "Q";
		}
		if (operator.equals("SQRT")) {
			keyVal = "U";
		}
		
		if (operator.equals("INTG")) {
			keyVal = "%";
		}
		
		if (operator.equals("1/X")) {
			keyVal = "X";
		}
		
		return keyVal;
	}
	
	/**
	 * The three percent operators are keyed in RPN by generatePercentageExpression. Any other
	 * operator is keyed in ALG as operands joined by the operator and closed with "=", e.g.
	 * {"12","3"} with "*" gives "12*3=".
	 */
	public void generateBinaryExpression() {
		if (mOperation.operator.equals("%") || 
				mOperation.operator.equals("DELTA%") ||
				mOperation.operator.equals("%T") ) {
			setOperatingMode(OperatingMode.RPN);
			generatePercentageExpression();
		} else {
			if (mOperation.operands != null) {
				setOperatingMode(OperatingMode.ALG);
				mOperation.expression = "";
				for (int i = 0; i < mOperation.operands.length; i++) {
					
					Log.d("FirstApp", mOperation.operands[i]);
					// On the first pass expression is still the "" literal assigned above, so no
					// operator comes before the first operand.
					if (mOperation.expression != null && mOperation.expression != "")  {
						if (mOperation.operator.equals("y^x")) {
							// The replacement is stored back into mOperation.operator, so later
							// cases using this operator already see "^".
							mOperation.operator = "^";
						}
						mOperation.expression = mOperation.expression + mOperation.operator;
					}
					mOperation.expression = mOperation.expression+mOperation.operands[i];
				}
				mOperation.expression = mOperation.expression + "=";
				Log.d("FirstApp", "Expression: "+mOperation.expression);
				char[] keys = mOperation.expression.toCharArray();
				mOperation.keyCodes = new int [keys.length];
				for (int i=0; i<keys.length; i++) {
					mOperation.keyCodes[i] = getKeyCode(keys[i]);
				}
			}
		}
		
	}
	
	/**
	 * The calculator must be stored before traversal, because every key press during parsing goes
	 * through mCaller.
	 */
	public void runTestCases(calculator calculator) {	
		
		mCaller = calculator;
		
		File folder = new File(mFolder);
		traverseFolder(folder);

	}

	/**
	 * Depth first, in the order listFiles returns. Every non-directory file is parsed as a script,
	 * whatever its name.
	 */
	public void traverseFolder(File folder) {
		File[] files = folder.listFiles();
		for (int i = 0; i < files.length; i++) {
			Log.i("FirstApp", "File name: " + files[i].getName());
			if (files[i].isDirectory()) {
				traverseFolder(files[i]);
			} else {
				
				Log.w("Result", "File Path:" + files[i].getAbsolutePath());
				
				parseFile(files[i]);

			}
		}
	}
	
	/**
	 * Joins the operands with "=" and appends the key letter for the operator. For example,
	 * {"200","15"} with "%" gives "200=15%". "DELTA%" uses "F" and "%T" uses "L".
	 */
	public void generatePercentageExpression() {
		char opr = ' ';
		if (mOperation.operands != null) {
			mOperation.expression = "";
			for (int i = 0; i < mOperation.operands.length; i++) {
				
				
				if (mOperation.expression != null && mOperation.expression != "")  {
					mOperation.expression = mOperation.expression + "=";
				}
				mOperation.expression = mOperation.expression+mOperation.operands[i];
			}
			
			if (mOperation.operator.equals("%")) {
				opr = '%';
			} else if (mOperation.operator.equals("DELTA%")) {
				opr = 'F';
			}else if (mOperation.operator.equals("%T")) {
				opr = 'L';
			}
			
			mOperation.expression = mOperation.expression + opr;
			
			Log.d("FirstApp", "Expression: "+mOperation.expression);
			char[] keys = mOperation.expression.toCharArray();
			mOperation.keyCodes = new int [keys.length];
			for (int i=0; i<keys.length; i++) {
				mOperation.keyCodes[i] = getKeyCode(keys[i]);
			}
		}
	}
	
	/**
	 * Maps one expression character to a keypad constant. Any character not listed, such as a
	 * space or "?", gives KEYPAD_NOKEY. Several characters share a key: "Q" and "*" both give MUL,
	 * and "^" and "U" both give Y_X.
	 */
	public int getKeyCode(char keychar) {
		int val=keylayout.KEYPAD_NOKEY;
		switch (keychar) {
		case '0':
			val = keylayout.KEYPAD_KEY_0;
			break;
		case '1':
			val = keylayout.KEYPAD_KEY_1;
			break;
		case '2':
			val = keylayout.KEYPAD_KEY_2;
			break;
		case '3':
			val = keylayout.KEYPAD_KEY_3;//also n!
			break;
		case '4':
			val = keylayout.KEYPAD_KEY_4;
			break;
		case '5':
			val = keylayout.KEYPAD_KEY_5;
			break;
		case '6':
			val = keylayout.KEYPAD_KEY_6;
			break;
		case '7':
			val = keylayout.KEYPAD_KEY_7;
			break;
		case '8':
			val = keylayout.KEYPAD_KEY_8;
			break;
		case '9':
			val = keylayout.KEYPAD_KEY_9;
			break;
		case '/':
			val = keylayout.KEYPAD_KEY_DIV;
			break;
		case 'Q':
		case '*':
			val = keylayout.KEYPAD_KEY_MUL;
			break;
		case '-':
			val = keylayout.KEYPAD_KEY_SUB;
			break;
		case '+':
			val = keylayout.KEYPAD_KEY_PLUS;
			break;
		case '=':
			val = keylayout.KEYPAD_KEY_EQUALS;
			break;
		case '.':
			val = keylayout.KEYPAD_KEY_DECIMALSEP;
			break;
		case 'V':
			val = keylayout.KEYPAD_KEY_PV;
			break;
		case 'P':
			val = keylayout.KEYPAD_KEY_PMT;
			break;
		case 'J':
			val = keylayout.KEYPAD_KEY_FV;
			break;
		case 'i':
			val = keylayout.KEYPAD_KEY_I;//Interest Rate
			break;
		case '>':
			val = keylayout.KEYPAD_KEY_X_NOTEQUAL_Y;
			break;
		case 'L':
			val = keylayout.KEYPAD_KEY_PERCENT_T;
			break;
		case 'g':
			val = keylayout.KEYPAD_KEY_g;//LN,^,DELTAD,d%
			break;
		case '^':
		case 'U':
			val = keylayout.KEYPAD_KEY_Y_X;//^,SQRT
			break;
		case '%':
			val = keylayout.KEYPAD_KEY_PERCENT;//%
			break;
		case 'S':
			val = keylayout.KEYPAD_KEY_SIGMA_PLUS;//Save data in SigmaPlus
			break;
		case 'C':
			val = keylayout.KEYPAD_KEY_CLX;//Clear Registers
			break;
		case 'X':
			val = keylayout.KEYPAD_KEY_1_X;//EEX,1/X and preceded with g
			break;
		case 'n':
			val = keylayout.KEYPAD_KEY_N;//12 times, preceded with g
			break;
		case 'F':
			val = keylayout.KEYPAD_KEY_DELTA_PERCENT;//Compute Frac, Delta DAYS,f%
			break;
		case 'f':
			val = keylayout.KEYPAD_KEY_f;//f CLEAR Prefix
			break;
		case 'R':
			val = keylayout.KEYPAD_KEY_R;//Sum roll down
			break;
		case 'M':
			val = keylayout.KEYPAD_KEY_CHS;//RPN Mode
			break;
		case 'E':
			val = keylayout.KEYPAD_KEY_EEX;//ALG Mode
			break;
		case 'K':
			val = keylayout.KEYPAD_KEY_RCL;//Compute Price
			break;
		}
		return val; 
	}
	
	/**
	 * Replays keyCodes and builds the actual result from the returned text in the way each
	 * operation's expected value was assembled. Pieces are joined by "|" and compared
	 * case-insensitively with expectedRes.
	 */
	public void simulateCase() {
		String[] results = new String[mOperation.keyCodes.length];
		String actualRes = "";
		Log.i("Result", mOperation.expression);
		
		if (mOperation.name.equalsIgnoreCase("bondprice")) {
			for (int i = 0; i<mOperation.keyCodes.length; ++i) {
				 results[i] = mCaller.simulateTestKeyPressed(mOperation.keyCodes[i], false);
			}
			// Needs at least two keys. The result is the text from the last two keys, which the
			// bond price expression makes "^" and ">".
			results[results.length-1] = results[results.length-1].trim();
			actualRes = results[results.length-2] + "|"+results[results.length-1];
		} else if (mOperation.name.equalsIgnoreCase("Depreciation")) {
			for (int i = 0; i<mOperation.keyCodes.length; ++i) {
				
				results[i] = mCaller.simulateTestKeyPressed(mOperation.keyCodes[i], false);
				// Collects the text of each key pressed right after f. The depreciation expression
				// "...f%...fL...fF" therefore yields three values in the same DB, SL, SOYD order
				// as the expected result.
				if (i > 0 && mOperation.keyCodes[i-1] == keylayout.KEYPAD_KEY_f) {
					if (actualRes == "") {
						actualRes = results[i].trim();
					} else {
						actualRes = actualRes + "|"+results[i].trim();
					}
				}
			} 
		} else if (mOperation.name.equalsIgnoreCase(("simpleinterest"))) {
			 for (int i = 0; i<mOperation.keyCodes.length; ++i) {
				
				results[i] = mCaller.simulateTestKeyPressed(mOperation.keyCodes[i], false);
				// For "...fiR>", the key after f gives the first value and the ">" key the second,
				// matching the 360D|365D expected order.
				if (i > 0 && mOperation.keyCodes[i-1] == keylayout.KEYPAD_KEY_f) {
					if (actualRes == "") {
						actualRes = results[i].trim();
					} else {
						actualRes = actualRes + "|"+results[i].trim();
					}
				}
				
			
				if (mOperation.keyCodes[i]== keylayout.KEYPAD_KEY_X_NOTEQUAL_Y){ 
					actualRes = actualRes + "|"+results[i].trim();
				}
			}
			results[results.length-1] = results[results.length-1].trim();
		} else if (mOperation.name.equalsIgnoreCase("Amort")) {
			// The same keys are run once in BEG and once in END mode. The result reads
			// "BEG|...|END|...|", to match the Mode: entries collected by generateAmortExpression.
			actualRes = "BEG"+"|";
			setPaymentMode(PaymentMode.BEG);
			actualRes = actualRes + simulateAmortCase();
			setPaymentMode(PaymentMode.END);
			actualRes = actualRes +"|END"+"|";
			actualRes = actualRes + simulateAmortCase() + "|";
		} else if (mOperation.name.equalsIgnoreCase("cashflow")) {
			for (int i = 0; i<mOperation.keyCodes.length; ++i) {
				
				results[i] = mCaller.simulateTestKeyPressed(mOperation.keyCodes[i], false);
				if (i > 0 && mOperation.keyCodes[i-1] == keylayout.KEYPAD_KEY_f) {
					if (actualRes == "") {
						actualRes = results[i].trim();
					} else {
						actualRes = actualRes + "|"+results[i].trim();
					}
				}
			}
		} else if (mOperation.name.equalsIgnoreCase("TVM")) {
			// Each run replays the full input and the solve key and keeps only the final key's
			// text. Results join as compound BEG, compound END, then simple BEG, simple END, in
			// the order generateTVMExpression gathers Mode entries.
			if(mCompound) {
				if (!mFlag) {
					setInterestMode();
					mFlag = true;
				}
				setPaymentMode(PaymentMode.BEG);
				actualRes = simulateTVMCase().trim();
				// Clears between the BEG and END runs so the second run starts from the keyed
				// inputs alone.
				clearRegistries();
				setPaymentMode(PaymentMode.END);
				actualRes = actualRes+"|";
				actualRes = actualRes+simulateTVMCase().trim();
				
			} 
			if(mSimple) {
				clearRegistries();
				if (mFlag) {
					setInterestMode();
					mFlag = false;
				}
				setPaymentMode(PaymentMode.BEG);
				if (actualRes.equalsIgnoreCase("")) {
					actualRes = actualRes + simulateTVMCase().trim();
				} else {
					actualRes = actualRes+"|"+simulateTVMCase().trim();
				}
				clearRegistries();
				setPaymentMode(PaymentMode.END);
				actualRes = actualRes+"|";
				actualRes = actualRes+simulateTVMCase().trim();
			}
			
		} else if (mOperation.name.equalsIgnoreCase("Statistics")) {
			if (actualRes.equalsIgnoreCase("")) {
				actualRes = simulateStatsCase();
			} else {
			actualRes = actualRes + "|"+simulateStatsCase();
			}
		}
		else {
		
			// Default for unary, binary, date, delta-days and bond-yield cases: only the trimmed
			// text from the last key is compared.
			for (int i = 0; i<mOperation.keyCodes.length; ++i) {		
							
				results[i] = mCaller.simulateTestKeyPressed(mOperation.keyCodes[i], false);
			}
			results[results.length-1] = results[results.length-1].trim();
			actualRes = results[results.length-1];
		}
		Log.i("Result", "Actual Result: "+actualRes);
		Log.i("Result", "Expect Result: "+mOperation.expectedRes);
		if (actualRes.equalsIgnoreCase(mOperation.expectedRes)) {
			Log.i("Result", "PASS");
		} else {
			Log.e("Result", "FAIL");
		}
	}
	
	
	/**
	 * Presses f, then the key getKeyCode gives for "E" (ALG) or "M" (RPN). It does nothing while
	 * mCaller is null, as during parsing before runTestCases.
	 */
	public void setOperatingMode(OperatingMode oMode) {
		int key;
		switch (oMode) {
		case ALG:
			key = getKeyCode('E');
			if (mCaller != null) {
				mCaller.simulateTestKeyPressed(getKeyCode('f'), false);
				mCaller.simulateTestKeyPressed(key, false);
				
			}
			
			break;
			
		case RPN:
			key = getKeyCode('M');
			if (mCaller != null) {
				mCaller.simulateTestKeyPressed(getKeyCode('f'), false);
				mCaller.simulateTestKeyPressed(key, false);
				
			}
			break;
		
		}
		
	}
	
	/**
	 * Puts a decimal point after the first two characters of the first operand only, e.g. "123456"
	 * becomes "12.3456". The operands are joined with "=" and "gM" is appended. The expected value
	 * is taken from the "D.MY:" entry, whose text after the colon replaces expectedRes.
	 */
	public void generateDateExpression() {
		setDateMode(DateMode.DMY);
	
		if (mOperation.operands != null) {
			mOperation.expression = "";
			for (int i = 0; i < mOperation.operands.length; i++) {
				
				
				if (mOperation.expression != null && mOperation.expression != "")  {
					mOperation.expression = mOperation.expression + "=";
				}
				String operands = ""; 
				if (i==0) {
					if (mOperation.operands[i].length()>2) {
						operands = mOperation.operands[i].substring(0, 2);
						operands = operands + "."+mOperation.operands[i].substring(2);
					} else {
						operands = mOperation.operands[i];
					}
				} else {
					
					operands = mOperation.operands[i];
				}
				mOperation.expression = mOperation.expression+operands;
				
			}
			mOperation.expression = mOperation.expression+"gM";
				
			Log.d("FirstApp", "Expression: "+mOperation.expression);
			
			createKeyCodes();
			
			if (mOperation.expectedRes != null) {
				// Drops the first character of the joined expected text, e.g. "|D.MY: 5" becomes
				// "D.MY: 5", before splitting on "|". A later matching entry overwrites an earlier
				// one.
				mOperation.expectedRes = mOperation.expectedRes.substring(1);
				String[] splt = mOperation.expectedRes.split("\\|");
				
				for (int i=0; i<splt.length; ++i) {
					if (splt[i].startsWith("D.MY:")) {
						String[] resSpl = splt[i].split(":");
						if (resSpl.length>0) {
							mOperation.expectedRes = resSpl[1].trim();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Presses g, then 4 for DMY or 5 for MDY; skipped while mCaller is null.
	 */
	public void setDateMode(DateMode dMode) {
			
		int key;
		switch (dMode) {
		case DMY:
			key = getKeyCode('4');
			if (mCaller != null) {
				mCaller.simulateTestKeyPressed(getKeyCode('g'), false);
				mCaller.simulateTestKeyPressed(key, false);
				
			}
			
			break;
			
		case MDY:
			key = getKeyCode('5');
			if (mCaller != null) {
				mCaller.simulateTestKeyPressed(getKeyCode('g'), false);
				mCaller.simulateTestKeyPressed(key, false);
				
			}
			break;
		
		}
	}

	/**
	 * Presses g, then 7 for BEG or 8 for END; skipped while mCaller is null.
	 */
	public void setPaymentMode(PaymentMode pMode) {
		
		int key;
		switch (pMode) {
		case BEG:
			key = getKeyCode('7');
			if (mCaller != null) {
				mCaller.simulateTestKeyPressed(getKeyCode('g'), false);
				mCaller.simulateTestKeyPressed(key, false);
			}
			
			break;
			
		case END:
			key = getKeyCode('8');
			if (mCaller != null) {
				mCaller.simulateTestKeyPressed(getKeyCode('g'), false);
				mCaller.simulateTestKeyPressed(key, false);
			}
			break;
		}
	}
	
	/**
	 * Appends every operand to the current expression, with a point after its first two characters
	 * and "=" between operands. Operands of two characters or fewer are kept as they are. The
	 * caller must reset expression to "" first so no "=" leads.
	 */
	private void createDateOperands() {
		
		for (int i = 0; i < mOperation.operands.length; i++) {				
			if (mOperation.expression != null && mOperation.expression != "")  {
				mOperation.expression = mOperation.expression + "=";
			}
			String operands = ""; 
			if (mOperation.operands[i].length()>2) {
				operands = mOperation.operands[i].substring(0, 2);
				operands = operands + "."+mOperation.operands[i].substring(2);
			} else {
				operands = mOperation.operands[i];
			}
			
			mOperation.expression = mOperation.expression+operands;
		}
	}

	/**
	 * Turns each expression character into a keypad code. With a null expression, keyCodes keeps
	 * its previous array.
	 */
	private void createKeyCodes() {
		if (mOperation.expression != null) {
			char[] keys = mOperation.expression.toCharArray();
			mOperation.keyCodes = new int [keys.length];
			for (int i=0; i<keys.length; i++) {
				mOperation.keyCodes[i] = getKeyCode(keys[i]);
			}
		}
	}
	/**
	 * Keys two dates separated by "=" and ends with "gE". The expected value is the text after
	 * "ACTUAL:".
	 */
	public void generateDeltaDaysExpression() {
		setDateMode(DateMode.DMY);
		if (mOperation.operands != null) {
			mOperation.expression = "";
			
			createDateOperands();
			
			mOperation.expression = mOperation.expression+"gE";
			Log.d("FirstApp", "Expression: "+mOperation.expression);
			
			createKeyCodes();
			
			if (mOperation.expectedRes != null) {
				mOperation.expectedRes = mOperation.expectedRes.substring(1);
				String[] splt = mOperation.expectedRes.split("\\|");
				
				for (int i=0; i<splt.length; ++i) {
					if (splt[i].startsWith("ACTUAL:")) {
						String[] resSpl = splt[i].split(":");
						if (resSpl.length>0) {
							mOperation.expectedRes = resSpl[1].trim();
						}
					}
				}
			}			
		}
	}
	
	/**
	 * Inserts a point after the first two characters, e.g. "123456" gives "12.3456".
	 */
	public String createDateOperand(String operands) {
		// Operands of two characters or fewer give an empty date
		String date = "";
		if (operands.length()>2) {
			date = operands.substring(0, 2);
			date = date + "."+operands.substring(2);
		} 
		return date;
	}
	
	/**
	 * Operand 0 goes to "i" and operand 1 to "P", then the two dates are separated by "=", then
	 * "f^>" is appended. The date operands are rewritten in place in mOperation.operands.
	 */
	public void generateBondPriceExpression() {
		setDateMode(DateMode.DMY);
		if (mOperation.operands != null) {
			mOperation.expression = "";
			
			for (int i = 0; i < mOperation.operands.length; ++i ) {
				switch (i) {
				case 0:
					mOperation.expression = mOperation.expression+mOperation.operands[i];
					mOperation.expression = mOperation.expression + "i";
					break;
				case 1:
					mOperation.expression = mOperation.expression+mOperation.operands[i];
					mOperation.expression = mOperation.expression + "P";
					break;
				case 2:
					mOperation.operands[i] =createDateOperand(mOperation.operands[i]);
					mOperation.expression = mOperation.expression+mOperation.operands[i];
					mOperation.expression = mOperation.expression + "=";
					break;
				case 3:
					mOperation.operands[i] =createDateOperand(mOperation.operands[i]);
					mOperation.expression = mOperation.expression+mOperation.operands[i];
					break;
				}
			}
			mOperation.expression = mOperation.expression+"f^";
			mOperation.expression = mOperation.expression+">";
			
		}
			
		if (mOperation.expectedRes != null) {
			mOperation.expectedRes = mOperation.expectedRes.substring(1);
			String[] splt = mOperation.expectedRes.split("\\|");
			
			for (int i=0; i<splt.length; ++i) {
				if (splt[i].startsWith("PRICE:")) {
					String[] resSpl = splt[i].split(":");
					if (resSpl.length>0) {
						mOperation.expectedRes = resSpl[1].trim();
					}
				}
				
				// INT appends to whatever expectedRes holds at that moment, so the PRICE entry
				// must come before it to give "price|int".
				if (splt[i].startsWith("INT:")) {
					String[] resSpl = splt[i].split(":");
					if (resSpl.length>0) {
						mOperation.expectedRes = mOperation.expectedRes + "|"+resSpl[1].trim();
					}
				}
			}
		}
		
		createKeyCodes();
	}
	
	
	/**
	 * Operand 0 goes to "V" and operand 1 to "P", then the two dates, then "fX". The expected
	 * value is the "D.MY:" entry, compared by the default branch of simulateCase against the last
	 * key's text.
	 */
	public void generateBondYeildExpression() {
		setDateMode(DateMode.DMY);
		if (mOperation.operands != null) {
			mOperation.expression = "";
			
			for (int i = 0; i < mOperation.operands.length; ++i ) {
				switch (i) {
				case 0:
					mOperation.expression = mOperation.expression+mOperation.operands[i];
					mOperation.expression = mOperation.expression + "V";
					break;
				case 1:
					mOperation.expression = mOperation.expression+mOperation.operands[i];
					mOperation.expression = mOperation.expression + "P";
					break;
				case 2:
					mOperation.operands[i] =createDateOperand(mOperation.operands[i]);
					mOperation.expression = mOperation.expression+mOperation.operands[i];
					mOperation.expression = mOperation.expression + "=";
					break;
				case 3:
					mOperation.operands[i] =createDateOperand(mOperation.operands[i]);
					mOperation.expression = mOperation.expression+mOperation.operands[i];
					break;
				}
			}
			mOperation.expression = mOperation.expression+"fX";
			
		}
			
		if (mOperation.expectedRes != null) {
			mOperation.expectedRes = mOperation.expectedRes.substring(1);
			String[] splt = mOperation.expectedRes.split("\\|");
			
			for (int i=0; i<splt.length; ++i) {
				if (splt[i].startsWith("D.MY:")) {
					String[] resSpl = splt[i].split(":");
					if (resSpl.length>0) {
						mOperation.expectedRes = resSpl[1].trim();
					}
				}
				
				
			}
		}
		createKeyCodes();
	}
	
	/**
	 * Keys the operands as n, i and PV, then "fiR>". The expected value becomes the 360D value,
	 * then "|" and the 365D value, in the order simulateCase reads them.
	 */
	void generateSIExpression() {
		if (mOperation.operands != null) {
			mOperation.expression = "";
			
			for (int i = 0; i < mOperation.operands.length; ++i ) {
				switch (i) {
				case 0:
					mOperation.expression = mOperation.expression+mOperation.operands[i];
					mOperation.expression = mOperation.expression + "n";
					break;
				case 1:
					mOperation.expression = mOperation.expression+mOperation.operands[i];
					mOperation.expression = mOperation.expression + "i";
					break;
				case 2:
					mOperation.expression = mOperation.expression+mOperation.operands[i];
					mOperation.expression = mOperation.expression + "V";
					break;
				}
			}
			mOperation.expression = mOperation.expression+"fiR>";
			
		}
			
		if (mOperation.expectedRes != null) {
			mOperation.expectedRes = mOperation.expectedRes.substring(1);
			String[] splt = mOperation.expectedRes.split("\\|");
			
			for (int i=0; i<splt.length; ++i) {
				if (splt[i].startsWith("360D:")) {
					String[] resSpl = splt[i].split(":");
					if (resSpl.length>0) {
						mOperation.expectedRes = resSpl[1].trim();
					}
				}
				
				if (splt[i].startsWith("365D:")) {
					String[] resSpl = splt[i].split(":");
					if (resSpl.length>0) {
						mOperation.expectedRes = mOperation.expectedRes + "|"+resSpl[1].trim();
						
					}
				}
			}
		}
		createKeyCodes();
		
		
		
		
	}
	/**
	 * Keys the operands as n, i, PV and FV. Operand 4 is keyed before each of f%, fL and fF, e.g.
	 * "3" gives "3f%3fL3fF".
	 */
	public void generateDepreciationExpression() {
		if (mOperation.operands != null) {
			mOperation.expression = "";
			
			for (int i = 0; i < mOperation.operands.length; ++i ) {
				switch (i) {
				case 0:
					mOperation.expression = mOperation.expression+mOperation.operands[i];
					mOperation.expression = mOperation.expression + "n";					
					break;
				case 1:
					mOperation.expression = mOperation.expression+mOperation.operands[i];
					mOperation.expression = mOperation.expression + "i";
					break;
				case 2:
					mOperation.expression = mOperation.expression+mOperation.operands[i];
					mOperation.expression = mOperation.expression + "V";					
					break;
				case 3:
					mOperation.expression = mOperation.expression+mOperation.operands[i];
					mOperation.expression = mOperation.expression + "J";
					break;
				case 4: mOperation.expression = mOperation.expression+mOperation.operands[i];
				mOperation.expression = mOperation.expression + "f%"+mOperation.operands[i]
											+"fL"+mOperation.operands[i] + "fF";
				break;
				
				}
			}
		}
		
		if (mOperation.expectedRes != null) {
			mOperation.expectedRes = mOperation.expectedRes.substring(1);
			String[] splt = mOperation.expectedRes.split("\\|");
			
			for (int i=0; i<splt.length; ++i) {
				// Only an entry that is exactly "Precision_0" after trimming stops parsing. The
				// entries before it supply DB, then "|SL", then "|SOYD".
				if (splt[i].trim().equalsIgnoreCase("Precision_0")) 
					break;
				if (splt[i].startsWith("DB:")) {
					String[] resSpl = splt[i].split(":");
					if (resSpl.length>0) {
						mOperation.expectedRes = resSpl[1].trim();
					}
				}
				
				if (splt[i].startsWith("SL:")) {
					String[] resSpl = splt[i].split(":");
					if (resSpl.length>0) {
						mOperation.expectedRes = mOperation.expectedRes + "|"+resSpl[1].trim();
						
					}
				}
				
				if (splt[i].startsWith("SOYD:")) {
					String[] resSpl = splt[i].split(":");
					if (resSpl.length>0) {
						mOperation.expectedRes = mOperation.expectedRes + "|"+resSpl[1].trim();
						
					}
				}
			}
		}
		
		createKeyCodes();

	}
	
	
	
	
	/**
	 * Keys the operands as i, PV and PMT. Each further operand is keyed followed by "fn", e.g.
	 * {"0.5","1000","50M","12","12"} gives "0.5i1000V50MP12fn12fn", and each fn yields one
	 * collected result.
	 */
	public void generateAmortExpression() {
		if (mOperation.operands != null) {
			mOperation.expression = "";
			
			for (int i = 0; i < mOperation.operands.length; ++i ) {
				switch (i) {
				case 0:
					mOperation.expression = mOperation.expression+mOperation.operands[i];
					mOperation.expression = mOperation.expression + "i";					
					break;
				case 1:
					mOperation.expression = mOperation.expression+mOperation.operands[i];
					mOperation.expression = mOperation.expression + "V";
					break;
				case 2:
					mOperation.expression = mOperation.expression+mOperation.operands[i];
					mOperation.expression = mOperation.expression + "P";
					break;
				default: mOperation.expression = mOperation.expression+mOperation.operands[i];
						mOperation.expression = mOperation.expression + "fn";
						break;			
				}	
			}
		}
		
		if (mOperation.expectedRes != null) {
			mOperation.expectedRes = mOperation.expectedRes.substring(1);
			String[] splt = mOperation.expectedRes.split("\\|");
			boolean setreading = false;
			mOperation.expectedRes = "";
			for (int i=0; i<splt.length; ++i) {
			
				// Each Mode entry's value is followed by "|". Periods_ entries count only while
				// the flag is on, between a "Precision_ALL:" entry and a "Precision_0:" entry.
				if (splt[i].startsWith("Mode:")) {
					String[] resSpl = splt[i].split(":");
					if (resSpl.length>0) {
						mOperation.expectedRes = mOperation.expectedRes + resSpl[1].trim() + "|";
					}
				}
				
				if (splt[i].startsWith("Precision_ALL:")) {
					setreading = true;
				}
				
				if (setreading == true) {
					if (splt[i].startsWith("Periods_")) {
						String[] resSpl = splt[i].split(":");
						if (resSpl.length>0) {
							mOperation.expectedRes = mOperation.expectedRes + resSpl[1].trim()+ "|";
							
						}
					}
				}
				
				if (splt[i].startsWith("Precision_0:")) {
					String[] resSpl = splt[i].split(":");
					if (resSpl.length>0) {
						setreading = false;
					}
				}
			}
		}
		
		createKeyCodes();
		
		
		
	}
	
	
	/**
	 * Runs all keys once and joins, with "|", the text of every key pressed right after f.
	 */
	private String simulateAmortCase() {
		String actualRes = "";
		String[] results = new String[mOperation.keyCodes.length];
		
		for (int i = 0; i<mOperation.keyCodes.length; ++i) {
			
			results[i] = mCaller.simulateTestKeyPressed(mOperation.keyCodes[i], false);
			if (i > 0 && mOperation.keyCodes[i-1] == keylayout.KEYPAD_KEY_f) {
				if (actualRes == "") {
					actualRes = results[i].trim();
				} else {
					actualRes = actualRes + "|"+results[i].trim();
				}
			}
		}
		
		return actualRes;
	}
	
	/**
	 * Presses the clear-x key three times; does nothing while mCaller is null.
	 */
	public void clearRegistries() {
		if (mCaller != null) {
			mCaller.simulateTestKeyPressed(getKeyCode('C'), false);
			mCaller.simulateTestKeyPressed(getKeyCode('C'), false);
			mCaller.simulateTestKeyPressed(getKeyCode('C'), false);
			
		}
	} 
	
	
	
	/**
	 * Operand 0 is keyed to "i". Operand 1 is the initial flow ("gV"), and each later operand is a
	 * flow ("gP"). An "AXN" operand is keyed as amount, then its count with "gJ". Ends with
	 * "fVfJ", whose two results simulateCase joins as NPV|IRR.
	 */
	public void generatecashFlowExpression() {
		if (mOperation.operands != null) {
			mOperation.expression = "";
			
			for (int i = 0; i < mOperation.operands.length; ++i ) {
				if (i == 0) {
					mOperation.expression = mOperation.expression+mOperation.operands[i];
					mOperation.expression = mOperation.expression + "i";
				}
				
				if (i== 1) {
					if (mOperation.operands[i].toLowerCase().contains("x")) {
						// formatOperand moved a negative's sign key to the end, e.g. "-100x3"
						// became "100X3M". This rewrite gives "100MX3", which splits into "100M"
						// and "3" for "100MgV3gJ".
						String[] splt = mOperation.operands[i].replaceFirst("X(\\d+)M$", "MX$1").split("X");
						mOperation.expression = mOperation.expression+splt[0];
						mOperation.expression = mOperation.expression + "gV";
						mOperation.expression = mOperation.expression+splt[1];
						mOperation.expression = mOperation.expression + "gJ";
					}  else {
						mOperation.expression = mOperation.expression+mOperation.operands[i];
						mOperation.expression = mOperation.expression + "gV";
					}
						
						
				}
				if (i> 1) {
					if (mOperation.operands[i].toLowerCase().contains("x")) {
						String[] splt = mOperation.operands[i].replaceFirst("X(\\d+)M$", "MX$1").split("X");
						mOperation.expression = mOperation.expression+splt[0];
						mOperation.expression = mOperation.expression + "gP";						
						mOperation.expression = mOperation.expression+splt[1];
						mOperation.expression = mOperation.expression + "gJ";
					} else {
						mOperation.expression = mOperation.expression+mOperation.operands[i];
						mOperation.expression = mOperation.expression + "gP";
					}
				}
			}
			mOperation.expression = mOperation.expression+"fVfJ";
			
		}
		
		createKeyCodes();
		
		if (mOperation.expectedRes != null) {
			mOperation.expectedRes = mOperation.expectedRes.substring(1);
			String[] splt = mOperation.expectedRes.split("\\|");
			
			for (int i=0; i<splt.length; ++i) {
				if (splt[i].startsWith("NPV:")) {
					String[] resSpl = splt[i].split(":");
					if (resSpl.length>0) {
						mOperation.expectedRes = resSpl[1].trim();
					}
				}
				
				if (splt[i].startsWith("IRR%:")) {
					String[] resSpl = splt[i].split(":");
					if (resSpl.length>0) {
						mOperation.expectedRes = mOperation.expectedRes + "|"+resSpl[1].trim();
						
					}
				}
			}
		}
		
	}
	

	
	/**
	 * Operands are n, i, PV, PMT and FV in that order. Each known value is keyed with its letter,
	 * and "?" marks the unknown, whose letter alone is appended last. For example,
	 * {"12","?","1000","100M","0"} gives "12n1000V100MP0Ji". With several "?", the last one is
	 * solved.
	 */
	public void generateTVMExpression() {
		String eqn ="";
		
		if (mOperation.operands != null) {
			mOperation.expression = "";
			
			for (int i = 0; i < mOperation.operands.length; ++i ) {
				switch (i) {
				case 0:
					if (!mOperation.operands[i].equals("?")) {
						mOperation.expression = mOperation.expression+mOperation.operands[i];
						mOperation.expression = mOperation.expression + "n";
					} else {
						eqn = "n";
					}
					break;
				case 1:
					if (!mOperation.operands[i].equals("?")) {
						mOperation.expression = mOperation.expression+mOperation.operands[i];
						mOperation.expression = mOperation.expression + "i";
					} else{
						eqn = "i";
					}
					break;
				case 2:
					if (!mOperation.operands[i].equals("?")) {
						mOperation.expression = mOperation.expression+mOperation.operands[i];
						mOperation.expression = mOperation.expression + "V";
					} else {
						eqn = "V";
					}
					break;
				case 3:
					if (!mOperation.operands[i].equals("?")) {
						mOperation.expression = mOperation.expression+mOperation.operands[i];
						mOperation.expression = mOperation.expression + "P";
					}else {
						eqn = "P";
					}
					
					break;
				case 4:
					if (!mOperation.operands[i].equals("?")) {
						mOperation.expression = mOperation.expression+mOperation.operands[i];
						mOperation.expression = mOperation.expression + "J";
					} else {
						eqn = "J";
					}
					break;
														
				}
			}
			mOperation.expression = mOperation.expression + eqn;
		}
			createKeyCodes();
			
			
			if (mOperation.expectedRes != null) {
				mCompound = false;
				mSimple = false;
				mOperation.expectedRes = mOperation.expectedRes.substring(1);
				String[] splt = mOperation.expectedRes.split("\\|");
				mOperation.expectedRes = "";
				for (int i=0; i<splt.length; ++i) {
					if (splt[i].trim().equalsIgnoreCase("simple:")){
						mSimple = true;
					}
					if (splt[i].trim().equalsIgnoreCase("compound:")){
						mCompound = true;
					}
						
					// The value is taken from the entry after the Mode label, which must exist.
					// For example, "|Compound:|Mode:BEG|10.5|Mode:END|9.8" becomes "10.5|9.8".
					if (splt[i].toLowerCase().startsWith("mode:beg")) {
						if (mOperation.expectedRes.equalsIgnoreCase("")) {
							mOperation.expectedRes = mOperation.expectedRes + splt[i+1].trim();
						} else {
							mOperation.expectedRes = mOperation.expectedRes + "|"+splt[i+1].trim();
						}
					}
					if (splt[i].toLowerCase().startsWith("mode:end")) {
							mOperation.expectedRes = mOperation.expectedRes + "|"+splt[i+1].trim();
					}
				}
		}
	}
	
	/**
	 * Returns only the text of the last key, which is the solve key for the unknown variable.
	 */
	private String simulateTVMCase() {
		String actualRes = "";
		for (int i = 0; i<mOperation.keyCodes.length; ++i) {		
							
			actualRes = mCaller.simulateTestKeyPressed(mOperation.keyCodes[i], false);
			
		}
		
		return actualRes;
	}
	
	/**
	 * The first operand pair is held back as xhat (the part after the comma) and yhat (the part
	 * before). Each later pair "a,b" is keyed as b, "=", a, "S", e.g. "2,-3" gives "3M=2S". The
	 * held values and the fixed sertSums key letters are appended afterwards. Every operand must
	 * contain a comma.
	 */
	private void generateStatsExpression() {
		String[] splt;
		String xhat = "", yhat="";
		String sertSums = "g0C>Cg6Cg.C>CK1CK2CK3CK4CK5CK6";
		
		if (mOperation.operands != null) {
			
			mOperation.expression = "";
			
			for (int i = 0; i < mOperation.operands.length; ++i ) {
				if (i==0) {
					// Each half is formatted here because setOperands leaves comma pairs
					// unformatted.
					splt = mOperation.operands[i].split(",");
					splt[1] = formatOperand(splt[1]);
					splt[0] = formatOperand(splt[0]);
					xhat = splt[1];
					yhat = splt[0];
				} else {
					splt = mOperation.operands[i].split(",");
					splt[1] = formatOperand(splt[1]);
					splt[0] = formatOperand(splt[0]);
					mOperation.expression = mOperation.expression + splt[1]+"="+splt[0]+"S";	
					
				}
			}
			mOperation.expression = mOperation.expression +xhat+"g1C>C"+yhat+"g2C>C";
			mOperation.expression = mOperation.expression +sertSums;
		}
		
		createKeyCodes();
		
		if (mOperation.expectedRes != null) {
			mOperation.expectedRes = mOperation.expectedRes.substring(1);
			splt = mOperation.expectedRes.split("\\|");
			if (splt.length > 0) {
				mOperation.expectedRes = "";
			}
			
			for (int i=0; i<splt.length; ++i) {
				// Each entry with a colon contributes the text between its first and second colon.
				// The values are joined with "|" in file order.
				if (splt[i].contains(":")) {
					String[] resSpl = splt[i].split(":");
						if (mOperation.expectedRes.equalsIgnoreCase("")) {
							mOperation.expectedRes = resSpl[1].trim();
						} else {
							mOperation.expectedRes = mOperation.expectedRes + "|"+resSpl[1].trim();
						}
				}
			}
		}
		
	}
	
	/**
	 * Clears the sums first, then, for each clear-x key not preceded by sigma-plus, collects the
	 * text of the key before it. For example, "g1C>C" collects the results of "1" and ">". The
	 * last key's text is appended at the end.
	 */
	private String simulateStatsCase() {
		clearSigma();
		String actualRes ="";
		
		String[] results = new String[mOperation.keyCodes.length];
		
		for (int i = 0; i<mOperation.keyCodes.length; ++i) {
			
			results[i] = mCaller.simulateTestKeyPressed(mOperation.keyCodes[i], false);
			if (i > 0 && mOperation.keyCodes[i-1] != keylayout.KEYPAD_KEY_SIGMA_PLUS && mOperation.keyCodes[i] == keylayout.KEYPAD_KEY_CLX) {
				if (actualRes == "") {
					actualRes = results[i-1].trim();
				} else {
					actualRes = actualRes + "|"+results[i-1].trim();
				}
			}
		}
		actualRes = actualRes+"|"+results[results.length-1].trim();
		return actualRes;
	}
	 
	/**
	 * Presses f, then SST, before the data is entered again; does nothing while mCaller is null.
	 */
	private void clearSigma() {
		if (mCaller != null) {
			mCaller.simulateTestKeyPressed(keylayout.KEYPAD_KEY_f , false);
			mCaller.simulateTestKeyPressed(keylayout.KEYPAD_KEY_SST , false);
			
		}
		
	}
	
	
	
	/**
	 * True from a [TEST] line to its [12C_NORM] line, and again after a case runs. It is shared
	 * across files.
	 */
	boolean testBlock = false;


	/**
	 * Rewrites a number into key letters: a leading minus becomes a trailing "M", or one placed
	 * before "E"; "E-" becomes "E...M". For example, "-1E-3" goes to "1ME-3" and then to "1ME3M".
	 * split("E+") is a regex for one or more E's, so "1E+5" splits into "1" and "+5", giving
	 * "1E5".
	 */
	private String formatOperand(String op) {
		String ret = op.toUpperCase();
		if (ret.startsWith("-")) {
			ret = ret.substring(1);
			if (ret.contains("E")) {
				String[] splt = ret.split("E");
				ret = splt[0] + "ME"+splt[1];
			} else {
				ret = ret + "M";
			}
		}
		
		if (ret.contains("E-")) {
			String[] splt = ret.split("E-");
			ret = splt[0] + "E"+splt[1]+"M";
		}
		
		if (ret.contains("E+")) {
			String[] splt = ret.split("E+");
			splt[1] = splt[1].substring(1);
			ret = splt[0] + "E"+splt[1];
		}
		
		return ret;
	}
	
	
	/**
	 * Presses STO, then the key for "E". Only the TVM branches call it, when mFlag shows the
	 * current compound or simple setting differs.
	 */
	private void setInterestMode() {
				
		int key;
		
			key = getKeyCode('E');
			if (mCaller != null) {
				mCaller.simulateTestKeyPressed(keylayout.KEYPAD_KEY_STO, false);
				mCaller.simulateTestKeyPressed(key, false);
				
			}
		
	}

}
