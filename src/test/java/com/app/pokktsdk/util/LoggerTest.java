/*
 * Checks exporting the debug log: after setDebug true, exportLog offers the folders on external
 * storage in a chooser, and clicking one copies pokktlogs.txt into it. debugging mounts storage
 * and creates a Logs folder first, so the chooser has exactly one item to pick.
 */
package com.app.pokktsdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import com.midasgame.spectre.host.Host;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The debug log export: setDebug true, exportLog, a folder chosen in FolderChooser. */
@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

	private static Host debugging() {
		Host host = Host.start();
		host.run("storage mounted");
		host.run("Storage.requestCreateFolderExternalStorage Logs");
		host.run("setDebug true");
		return host;
	}

	@Test
	public void exportLogCopiesTheLogFileIntoTheChosenFolder() throws Exception {
		Host host = debugging();
		host.run("showLog game over");
		assertTrue(host.run("exportLog").contains("dialog: title=\"Choose a folder\" message=\"\" items=[Logs] buttons=[Cancel]"));
		host.run("click Logs");
		// This read uses the platform default charset, which does not matter for the ASCII line
		// being looked for.
		String copy = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Logs/pokktlogs.txt").toPath()));
		assertTrue(copy.contains(" game over\n"));
	}

	@Test
	public void choosingNothingOrAnUnusableFolderOnlyLogs() {
		Host host = debugging();
		// Backing out of the chooser gives no output and writes no copy.
		host.run("exportLog");
		assertEquals(List.of(), host.run("back"));
		File gone = new File(Environment.getExternalStorageDirectory(), "Logs");
		host.run("exportLog");
		// The folder is deleted after the chooser lists it, so clicking it points at a folder that
		// no longer exists; the export must log and not create it again.
		assertTrue(gone.delete());
		assertEquals(List.of(), host.run("click Logs"));
		assertFalse(gone.exists());
		List<String> logged = ShadowLog.getLogsForTag("[TELLALIN-LOG]").stream().map(l -> l.msg).collect(Collectors.toList());
		assertTrue(logged.contains("Invalid chosen directory"));
		assertTrue(logged.contains("Could not create target file.. choose a different folder."));
	}
}
