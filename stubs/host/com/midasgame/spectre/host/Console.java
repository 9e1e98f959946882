// Stand-in for the device's launcher: the start command's main class (README). Runs ConsoleSession in a
// Robolectric sandbox through JUnitCore; the first argument, if any, names a file of lines to read
// instead of standard input. Under exec:java it runs in Maven's JVM, so it first applies the -D settings
// the tests' JVM gets (the pom passes them as console.jvm.args).
package com.midasgame.spectre.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Console {
	public static void main(String[] args) {
		for (String a : System.getProperty("console.jvm.args", "").split("\\s+"))
			if (a.startsWith("-D") && a.contains("=")) System.setProperty(a.substring(2, a.indexOf('=')), a.substring(a.indexOf('=') + 1));
		if (args.length > 0 && !args[0].isEmpty()) System.setProperty("console.script", args[0]);
		if (System.getProperty("robolectric.logging") == null) System.setProperty("robolectric.logging", "stdout");
		Result r = JUnitCore.runClasses(ConsoleSession.class);
		for (Failure f : r.getFailures()) System.out.println("console failed: " + f.getTrace());
		System.exit(r.wasSuccessful() ? 0 : 1);
	}
}
