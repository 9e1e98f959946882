// Stand-in for the game's run loop on a device: the console's session, run by Console inside a Robolectric
// sandbox (not named *Test, so surefire skips it). Reads lines from the file named by the system property
// console.script, or from standard input, and feeds each to Host.
package com.midasgame.spectre.host;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsoleSession {
	@Test
	public void session() throws Exception {
		Host host = Host.start();
		String script = System.getProperty("console.script", "");
		try (BufferedReader in = new BufferedReader(script.isEmpty() ? new InputStreamReader(System.in) : new FileReader(script))) {
			for (String line; (line = in.readLine()) != null;) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) continue;
				System.out.println("> " + line);
				host.run(line);
			}
		}
		System.out.println("end of input");
	}
}
