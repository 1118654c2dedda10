/*
 * Drives DownloadUpdate.retrieveFromDevice against the HTTPS server from DeviceServer, which
 * serves ../device. Meanwhile Presser presses the chosen button of each dialog and records its
 * texts in seen. Before each test the install is laid anew and ../device gets update.txt and
 * update.zip; offer then writes the version and name the device announces. The hand-over tests run
 * the client in its own JVM and wait for the Updater to apply the zip and relaunch.
 */
package com.jalnovel.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalnovel.updater.logging.AuException;
import com.jalnovel.updater.util.AUConstants;
import com.jalnovel.updater.util.AUUtilities;
import com.nortelnetworks.eem.gui.viewengine.view.ProgressDialog;
import com.nortelnetworks.eem.service.client.impl.BemClient;
import com.nortelnetworks.eem.util.locale.MessageCatalog;
import com.sun.net.httpserver.HttpsServer;

import device.DeviceServer;

import java.io.File;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The update check against the device stand-in, in this JVM, and the hand-over to the
 * Updater from the client program in a JVM of its own.
 */
public class DownloadUpdateTest {

	private static HttpsServer device;

	private final MessageCatalog mc = MessageCatalog.getCurrent();

	@BeforeClass
	public static void startDevice() throws Exception {
		// Port 0 takes a free port, read back through getAddress; only admin with secret is let
		// in, so check("wrong") is refused.
		device = DeviceServer.start(0, new File("../device"), "admin", "secret");
	}

	@AfterClass
	public static void stopDevice() {
		device.stop(0);
	}

	@Before
	public void setUp() throws Exception {
		Install.prepare();
		AUUtilities.deleteFromPath(new File("../device"), mc);
		Install.write("../device/update.txt", "Replaces the readme.");
		Install.zip("../device/update.zip");
		// seen is static and outlives each test, so it is emptied here; the button set by the last
		// press call stays.
		Presser.seen.setLength(0);
	}

	/**
	 * Offers the update on the device under the version major.minor.maintenance and the name.
	 */
	private static void offer(String version, String name) throws Exception {
		// For "1.0.1" parts is {"1", "0", "1"}; fewer than three parts throws
		// ArrayIndexOutOfBoundsException.
		String[] parts = version.split("\\.");
		Install.write("../device/CorrectiveContent.properties", "majorVersion=" + parts[0] + "\nminorVersion=" + parts[1]
				+ "\nmaintenanceVersion=" + parts[2] + "\nCorrective_Content_Name=" + name + "\nCorrective_Content_Extension=.zip\n");
	}

	/**
	 * @return the exception of the check, or null.
	 */
	private static AuException check(String password) {
		Properties accessParams = new Properties();
		accessParams.setProperty("DEVICE_ACCESS_IP_ADDRESS", "localhost:" + device.getAddress().getPort());
		accessParams.setProperty("DEVICE_ACCESS_USER", "admin");
		accessParams.setProperty("DEVICE_ACCESS_PASSWORD", password);
		// create(-1) shows an indeterminate bar; the finally block destroys the dialog however the
		// check ends.
		ProgressDialog pd = new ProgressDialog(false, false);
		pd.create(-1);
		try {
			DownloadUpdate.retrieveFromDevice(accessParams, pd);
			return null;
		} catch (AuException ex) {
			return ex;
		} finally {
			AUUtilities.destroyProgressDialog(pd);
		}
	}

	@Test
	public void newerUpdateShowsItsDescriptionAndCancelAppliesNothing() throws Exception {
		offer("1.0.1", "update");
		// Cancel on the description dialog ends the check with an AuException whose reason is
		// CANCEL_REASON.
		Presser.press("Cancel");
		assertEquals(AUConstants.CANCEL_REASON, check("secret").getReason());
		assertEquals("Notice: Replaces the readme.\n", Presser.seen.toString());
		assertTrue(new File("../download/update.txt").exists());
		assertFalse(new File("../download/update.zip").exists());
		assertEquals("old", Install.read("../lib/readme.txt"));
	}

	@Test
	public void onlyANewerMajorMinorOrMaintenanceVersionIsOffered() throws Exception {
		// The installed version is 1.2.3. Equal or lower offers return null with no ../download
		// and no dialog. Each higher offer shows one dialog, with parts compared as numbers, so
		// 1.10.0 counts as newer.
		Install.write("LambdaVersion.properties", "majorVersion=1\nminorVersion=2\nmaintenanceVersion=3\n");
		Presser.press("Cancel");
		for (String version : new String[] { "1.2.3", "1.1.4", "0.3.4" }) {
			offer(version, "update");
			assertNull(version, check("secret"));
			assertFalse(version, new File("../download").exists());
		}
		assertEquals("", Presser.seen.toString());
		for (String version : new String[] { "1.2.4", "1.3.0", "2.0.0", "1.10.0" }) {
			offer(version, "update");
			assertEquals(version, AUConstants.CANCEL_REASON, check("secret").getReason());
		}
		assertEquals(4, Presser.seen.toString().split("\n").length);
	}

	@Test
	public void failuresAreLoggedOrEndInTheirMessage() throws Exception {
		// no properties file, as with a wrong password, is only logged
		assertNull(check("secret"));
		offer("1.1.0", "update");
		// A refused login is only logged too, leaving ../download empty.
		assertNull(check("wrong"));
		assertEquals(0, new File("../download").list().length);

		Install.write("../device/CorrectiveContent.properties", "majorVersion=\\u00");
		assertEquals(mc.resolve("AU_errorMessages_readCCProp"), check("secret").getMessage());
		Install.write("../device/CorrectiveContent.properties", "minorVersion=1\nmaintenanceVersion=0\n");
		assertEquals(mc.resolve("AU_errorMessages_verifyVersion"), check("secret").getMessage());
		// A name with ../ gives downloadDescFail, and no description is written outside the
		// download folder.
		offer("1.1.0", "../escape");
		assertEquals(mc.resolve("AU_errorMessages_downloadDescFail"), check("secret").getMessage());
		assertFalse(new File("../escape.txt").exists());
		offer("1.1.0", "missing");
		assertEquals(mc.resolve("AU_errorMessages_downloadDescFail"), check("secret").getMessage());
		// Once the description exists, OK goes on to the zip, which is absent.
		Install.write("../device/missing.txt", "No update file.");
		Presser.press("OK");
		assertEquals(mc.resolve("AU_errorMessages_downloadCCFail"), check("secret").getMessage());
		new File("LambdaVersion.properties").delete();
		assertEquals(mc.resolve("AU_errorMessages_readBEMProp"), check("secret").getMessage());
		assertEquals("old", Install.read("../lib/readme.txt"));
	}

	@Test
	public void okHandsTheUpdateToTheUpdaterWhichAppliesItAndRelaunches() throws Exception {
		handOver("bem.lax");
	}

	@Test
	public void theUpdaterStartsAlsoWhenTheClientFoundNoLaxFile() throws Exception {
		handOver("bem.lax.away");
	}

	/**
	 * Runs the client while the .lax file has the name given, then gives it back its own for the
	 * Updater.
	 */
	private void handOver(String laxName) throws Exception {
		offer("1.1.0", "update");
		// With laxName bem.lax both renames do nothing; otherwise the client finds no .lax, and
		// the name is restored before the Updater relaunches through it.
		new File("bem.lax").renameTo(new File(laxName));
		String output = Install.run(BemClient.class.getName(), "localhost:" + device.getAddress().getPort(), "admin", "secret");
		new File(laxName).renameTo(new File("bem.lax"));
		assertTrue(output, output.contains("Notice: Replaces the readme."));
		// Waits up to 600 × 100 ms = 60 s. The first line in launched is the client's start
		// through Presser, the second the relaunch.
		for (int i = 0; (i < 600) && (Install.launches() < 2); i++) {
			Thread.sleep(100);
		}
		assertEquals(2, Install.launches());
		assertEquals("new", Install.read("../lib/readme.txt"));
		assertEquals("1", AUUtilities.loadPropFromFile("LambdaVersion.properties").getProperty("minorVersion"));
		assertFalse(new File("../download").exists());
	}
}
