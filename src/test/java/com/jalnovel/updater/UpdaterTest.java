/*
 * Runs Updater in its own JVM through Install.run, with ../download holding
 * CorrectiveContent.properties for version 1.1.0. It then checks the files, the installed version
 * and the launch count left behind. The argument after the class name names the file in
 * ../download to apply.
 */
package com.jalnovel.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalnovel.updater.util.AUUtilities;
import com.nortelnetworks.eem.util.locale.MessageCatalog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;

/**
 * The Updater program, run in the install's bin/ in a JVM of its own.
 */
public class UpdaterTest {

	@Before
	public void setUp() throws Exception {
		Install.prepare();
		Install.write("../download/CorrectiveContent.properties", "majorVersion=1\nminorVersion=1\nmaintenanceVersion=0\n");
	}

	@Test
	public void appliesTheZipCleansUpAndRelaunches() throws Exception {
		Install.zip("../download/update.zip");
		String output = Install.run(Updater.class.getName(), "update.zip");
		// The output carries the logger name autoupdate. plus the Updater's class name.
		assertTrue(output, output.contains("autoupdate.com.jalnovel.updater.Updater"));
		assertEquals("new", Install.read("../lib/readme.txt"));
		assertEquals("1", AUUtilities.loadPropFromFile("LambdaVersion.properties").getProperty("minorVersion"));
		assertFalse(new File("../download").exists());
		assertFalse(new File("../backup").exists());
		// One launch for the Presser run that started the Updater, one for the relaunch.
		assertEquals(2, Install.launches());
	}

	@Test
	public void refusedUpdatesShowTheirErrorApplyNothingAndRelaunch() throws Exception {
		MessageCatalog mc = MessageCatalog.getCurrent();
		Install.write("../download/notes.txt", "not a zip");
		Install.write("../download/update", "no extension");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream("../download/escape.zip"))) {
			zip.putNextEntry(new ZipEntry("../escape.txt"));
		}
		// The cases are no argument, a file that is not a zip, a file without extension, and a zip
		// whose entry climbs out with ../. Each case's first entry is the expected message key; it
		// is replaced by the class name to form the arguments.
		String[][] cases = { { "AU_infoMessages_noCC" }, { "AU_infoMessages_zipCC", "notes.txt" },
				{ "AU_infoMessages_zipCC", "update" }, { "AU_errorMessages_applyCC", "escape.zip" } };
		for (String[] c : cases) {
			String[] args = c.clone();
			args[0] = Updater.class.getName();
			String output = Install.run(args);
			assertTrue(output, output.contains("Error: " + mc.resolve(c[0])));
		}
		assertEquals("old", Install.read("../lib/readme.txt"));
		assertEquals("0", AUUtilities.loadPropFromFile("LambdaVersion.properties").getProperty("minorVersion"));
		// All four files stay: CorrectiveContent.properties, notes.txt, update and escape.zip.
		assertEquals(4, new File("../download").list().length);
		assertFalse(new File("../escape.txt").exists());
		assertEquals(2 * cases.length, Install.launches());
	}
}
