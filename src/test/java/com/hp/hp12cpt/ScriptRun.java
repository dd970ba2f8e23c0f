package com.hp.hp12cpt;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.robolectric.shadows.ShadowLog;

/**
 * Runs the app's own key-script runner, TestScriptParser.runTestCases, on script files of the test
 * resources, copied into data/data/com.hp.hp12cpt below the working folder (target/).
 */
final class ScriptRun {
	/** Presses the keys of TestScriptParser's expression characters (blanks skipped); the last display. */
	static String keys(calculator calc, String keys) {
		TestScriptParser p = new TestScriptParser();
		String shown = "";
		for (char k : keys.replace(" ", "").toCharArray())
			shown = calc.simulateTestKeyPressed(p.getKeyCode(k), false);
		return shown;
	}

	/** Returns the number of cases that logged PASS and FAIL. */
	static int[] run(calculator calc, String... scripts) throws IOException {
		File dir = new File("data/data/com.hp.hp12cpt");
		File[] old = dir.listFiles();
		if (old != null)
			for (File f : old)
				f.delete();
		dir.mkdirs();
		for (String script : scripts)
			try (InputStream in = ScriptRun.class.getResourceAsStream("/scripts/" + script)) {
				Files.copy(in, new File(dir, new File(script).getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		ShadowLog.clear();
		new TestScriptParser().runTestCases(calc);
		int[] counts = new int[2];
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Result")) {
			if (item.msg.equals("PASS"))
				counts[0]++;
			if (item.msg.equals("FAIL"))
				counts[1]++;
		}
		return counts;
	}
}
