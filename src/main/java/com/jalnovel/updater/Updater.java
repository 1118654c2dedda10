package com.jalnovel.updater;

import com.jalnovel.updater.util.AUConstants;
import com.jalnovel.updater.util.AULogUtilities;
import com.jalnovel.updater.util.AUUtilities;
import com.nortelnetworks.eem.gui.viewengine.view.ProgressDialog;
import com.nortelnetworks.eem.util.locale.MessageCatalog;
import com.nortelnetworks.gui.widgets.dialog.MessageDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Standalone entry point. It extracts a zip update over the parent directory, backing up each file
 * first, then starts the BEM launcher and exits.
 */
public class Updater {

	private static MessageCatalog mc;

	public static void main(String[] args) {

		AULogUtilities.info(Updater.class.getName(), "Updater was started");

		File patch = null;
		boolean success;
		mc = MessageCatalog.getCurrent();

		// Any other argument count is treated as "no update".
		if ((args != null) && (args.length == 1)) { // exactly one argument: the update file name
			patch = new File(AUConstants.DOWNLOAD_LOCATION + args[0]);
		}

		if (patch != null) {
			success = false;
			String extension = AUUtilities.getExtension(patch);
			// Only the zip extension is applied. Anything else is reported and no files are
			// touched.
			if (AUConstants.EXT_ZIP.equals(extension)) {
				AULogUtilities.info(Updater.class.getName(), "Checking update extension");
				success = applyZipCorrectiveContent(patch, mc);
			} else {
				JFrame owner = new JFrame();
				owner.setIconImage(AUUtilities.createImage("com/nortelnetworks/eem/service/client/impl/app.gif", mc));
				MessageDialog.showMessage(mc.resolve("AU_infoMessages_zipCC"), owner, mc.resolve("GUI_msgDlg_error"), true, 0, true, false);
				owner.dispose();

				AULogUtilities.info(Updater.class.getName(), mc.resolve("AU_infoMessages_zipCC"));
			}
			// On failure the backup and download folders are kept.
			if (success) {
				// clean up the backup and download paths
				clean();
			}
		} else { //no corr. update was passed along. log and do nothing
			AULogUtilities.info(Updater.class.getName(), mc.resolve("AU_infoMessages_noCC"));
			JFrame owner = new JFrame();
			owner.setIconImage(AUUtilities.createImage("com/nortelnetworks/eem/service/client/impl/app.gif", mc));
			MessageDialog.showMessage(mc.resolve("AU_infoMessages_noCC"), owner, mc.resolve("GUI_msgDlg_error"), true, 0, true, false);
			owner.dispose();
		}

		//start the BEM

		try {
			AULogUtilities.info(Updater.class.getName(), "Start BEM");
			// Execute the lax launcher.
			Runtime.getRuntime().exec(AUConstants.BEMLauncher);
			AULogUtilities.info(Updater.class.getName(), "BEM was started");
		} catch (Exception ex) {
			ex.printStackTrace();
			AULogUtilities.error(Updater.class.getName(), "Could not start BEM", ex);

			JFrame owner = new JFrame();
			owner.setIconImage(AUUtilities.createImage("com/nortelnetworks/eem/service/client/impl/app.gif", mc));
			MessageDialog.showMessage(mc.resolve("AU_errorMessages_lax"), owner, mc.resolve("GUI_msgDlg_error"), true, 0, true, false);
			owner.dispose();
		}

		// wait a moment before exiting

		try {
			Thread.sleep(5000);
		} catch (Exception ex) {
		}

		// The exit is posted to the Swing event queue, so it runs after events already queued
		// there.
		Runnable exit = new Runnable() {
			@Override
			public void run() {
				System.exit(0);
			}
		};
		SwingUtilities.invokeLater(exit);
	}

	/**
	 * This method should apply the corrective content that is in a zip format.
	 * @param correctiveContent (This should be a zip file.)
	 * @param mc
	 * @return true if the content was applied
	 */
	private static boolean applyZipCorrectiveContent(File correctiveContent, MessageCatalog mc) {

		ProgressDialog pd = null;

		try {
			pd = new ProgressDialog(mc.resolve("AU_userMessages_applyCC"), true, true, false, false);
			AUUtilities.setProgressDialogIcon(pd, "com/nortelnetworks/eem/service/client/impl/app.gif", mc);

			ZipFile zipFile = new ZipFile(correctiveContent);
			// we need the total uncompressed size to calculate the progress.
			long uncompressedSize = AUUtilities.getUncompressedSize(zipFile);
			byte[] data = new byte[AUConstants.BUFFER]; //make a 10kb chunk
			FileOutputStream tempFos = null;
			int count = 0;
			long unzippedSize = 0;

			/* 100% is the total size that the progress bar will reach when unzipping is complete */
			pd.create(100, -1, false);
			pd.setLabel(mc.resolve("AU_userMessages_extractingCC"));

			File tempFile = null;
			File backupDir = null;
			String tempEntryName = null;
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			ZipEntry tempEntry = null;
			InputStream tempInEntry = null;
			// Entries are resolved against "../", relative to the working directory. This
			// canonical path is the boundary for the check below.
			String bemDir = new File("../").getCanonicalPath();

			/* loop through zip entries and back up & extract */
			while (entries.hasMoreElements()) {
				tempEntry = entries.nextElement();
				tempEntryName = tempEntry.getName();
				tempFile = new File("../" + tempEntryName); // extract the zip file over the bem files

				// refuse entries that would be written outside the BEM directory
				String entryPath = tempFile.getCanonicalPath();
				// Equality admits a directory entry that resolves to the BEM directory itself. The
				// separator suffix rejects siblings like "bem2" when the directory is "bem". An
				// entry such as "../../x" is refused.
				if (!entryPath.equals(bemDir) && !entryPath.startsWith(bemDir + File.separator)) {
					throw new IOException("Invalid zip entry: " + tempEntryName);
				}

				// The backup folder is created at the first entry, so an empty zip creates none.
				// File.delete removes a directory only when it is empty.
				if (backupDir == null) { // make a backup before writing anything.
					backupDir = new File(AUConstants.BACKUP_LOCATION);
					// just in case there were other "backups" on the system. We don't need them anymore.
					if (backupDir.exists()) {
						backupDir.delete();
					}
					backupDir.mkdirs();
				}

				//is this a directory entry.
				if (tempEntry.isDirectory()) {

					if (!tempFile.exists()) {
						tempFile.mkdirs();
						AULogUtilities.info(Updater.class.getName(), mc.resolve("AU_infoMessages_dirCC", tempEntryName));
					}
					//create the matching backup directory
					new File(AUConstants.BACKUP_LOCATION + tempEntry.getName()).mkdirs();
				} else {
					//backup the file
					AUUtilities.copyFile("../" + tempEntryName, AUConstants.BACKUP_LOCATION + tempEntryName, mc);
					AULogUtilities.info(Updater.class.getName(), mc.resolve("AU_infoMessages_backupBemFile", tempEntryName));

					//extract the file
					tempInEntry = zipFile.getInputStream(tempEntry);
					tempFos = new FileOutputStream(tempFile);

					while ((count = tempInEntry.read(data)) != -1) {
						tempFos.write(data, 0, count);
						unzippedSize += count;
						//calculate progress
						pd.setProgressBarValue((int) (((double) unzippedSize / (double) uncompressedSize) * 100));
					}

					// close the local streams
					tempFos.close();
					tempInEntry.close();
					AULogUtilities.info(Updater.class.getName(), mc.resolve("AU_infoMessages_itemCCApplied", tempEntryName));
				}
			}

			// close the zip
			zipFile.close();

			AULogUtilities.info(Updater.class.getName(), mc.resolve("AU_infoMessages_bemCCApplied"));
			pd.setLabel(mc.resolve("AU_userMessages_done"));

			//set the sleep just to give the SWING thread time to catch up.
			try {
				Thread.sleep(1000);
			} catch (Exception ex) {
			}

			AUUtilities.destroyProgressDialog(pd);

			// change the version in the properties file only due to successful installation
			try {
				// The version is copied only after every entry was extracted. A failure here is
				// logged and the method still returns true.
				Properties propertiesUpdate = AUUtilities.loadPropFromFile(AUConstants.DOWNLOAD_LOCATION + AUConstants.AU_PATCH_PROPERTIES);
				Properties propertiesBem = AUUtilities.loadPropFromFile(AUConstants.LAMBDA_PROP_FILE_PATH);

				propertiesBem.setProperty(AUConstants.MAJOR_VERSION_KEY, propertiesUpdate.getProperty(AUConstants.MAJOR_VERSION_KEY));
				propertiesBem.setProperty(AUConstants.MINOR_VERSION_KEY, propertiesUpdate.getProperty(AUConstants.MINOR_VERSION_KEY));
				propertiesBem.setProperty(AUConstants.MAINT_VERSION_KEY, propertiesUpdate.getProperty(AUConstants.MAINT_VERSION_KEY));

				AUUtilities.storePropToFile(propertiesBem, AUConstants.LAMBDA_PROP_FILE_PATH, mc);

			} catch (Exception e) {
				// If an error occurs then we only log it.
				AULogUtilities.error(Updater.class.getName(), mc.resolve("AU_errorMessages_modifyVersion"), e);
			}

			return true;

		} catch (IOException e) {
			AULogUtilities.error(Updater.class.getName(), mc.resolve("AU_errorMessages_applyCC"), e);
			MessageDialog.showMessage(mc.resolve("AU_errorMessages_applyCC"), pd, mc.resolve("GUI_msgDlg_error"), true, 0, true, false);
			AUUtilities.destroyProgressDialog(pd);
		}

		return false;
	}

	/**
	 * This simply deletes all the files in the backup and download directories. 
	 *
	 */
	private static void clean() {

		// start from scratch
		AUUtilities.deleteFromPath(new File(AUConstants.BACKUP_LOCATION), mc);
		// we should have updated already...
		AUUtilities.deleteFromPath(new File(AUConstants.DOWNLOAD_LOCATION), mc);
	}
}
