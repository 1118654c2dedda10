package com.jalnovel.updater;

import com.jalnovel.updater.logging.AuException;
import com.jalnovel.updater.util.AUConstants;
import com.jalnovel.updater.util.AULogUtilities;
import com.jalnovel.updater.util.AUUtilities;
import com.nortelnetworks.eem.gui.viewengine.view.ProgressDialog;
import com.nortelnetworks.eem.service.filetransfer.mbean.HttpsConnection;
import com.nortelnetworks.eem.util.locale.MessageCatalog;
import com.nortelnetworks.gui.widgets.dialog.MessageDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.SwingUtilities;

/**
 * Fetches the update properties, the descriptor and the update file from the device over HTTPS
 * into the download folder. It hands the file to the Updater only when the update is newer and the
 * user accepts it.
 */
public class DownloadUpdate {

	/**
	 * This method will connect to the device over HTTPS to retrieve corrective content.
	 * 
	 * @param accessParams the properties containing connectivity information.
	 * @param pd the progress dialog.
	 * @throws AuException
	 */
	public static void retrieveFromDevice(Properties accessParams, ProgressDialog pd) throws AuException {

		String address = null;
		String uid = null;
		String password = null;
		String updateName = null;
		String updateExtension = null;

		Properties propertiesUpdate = null;
		Properties propertiesBem = null;

		MessageCatalog mc = MessageCatalog.getCurrent();

		// create new download folder
		File f = new File(AUConstants.DOWNLOAD_LOCATION);
		// The folder is emptied before each run so that files from an earlier run are never read
		// as this run's download.
		AUUtilities.deleteFromPath(f, mc); // delete old stuff
		f.mkdirs();

		// delete remaining backup folders
		AUUtilities.deleteFromPath(new File(AUConstants.BACKUP_LOCATION), mc);

		//download the properties file
		address = new String(accessParams.getProperty("DEVICE_ACCESS_IP_ADDRESS"));
		uid = new String(accessParams.getProperty("DEVICE_ACCESS_USER"));
		password = new String(accessParams.getProperty("DEVICE_ACCESS_PASSWORD"));

		pd.setLabel(mc.resolve("AU_userMessages_checkUpdates"));
		try {
			// A missing properties file means "no update". It is only logged and the method
			// returns without an exception, leaving the download folder empty.
			downloadFile(address, AUConstants.BCM_UPDATE_PATH, AUConstants.AU_PATCH_PROPERTIES, null, uid, password);
		} catch (Exception ex) {
			AULogUtilities.info(DownloadUpdate.class.getName(), mc.resolve("AU_infoMessages_propFileNotFound"));
			return;
		}

		try {
			propertiesUpdate = AUUtilities.loadPropFromFile(AUConstants.DOWNLOAD_LOCATION + AUConstants.AU_PATCH_PROPERTIES);
		} catch (Exception ex) {
			throw new AuException(mc.resolve("AU_errorMessages_readCCProp"), ex);
		}

		try {
			propertiesBem = AUUtilities.loadPropFromFile(AUConstants.LAMBDA_PROP_FILE_PATH);
		} catch (Exception ex) {
			throw new AuException(mc.resolve("AU_errorMessages_readBEMProp"), ex);
		}

		// check versions
		if (checkVersion(propertiesBem, propertiesUpdate)) {
			updateName = propertiesUpdate.getProperty(AUConstants.KEY_UPDATE_NAME);
			updateExtension = propertiesUpdate.getProperty(AUConstants.KEY_UPDATE_EXTENSION);

			//download the descriptor
			pd.setLabel(mc.resolve("AU_userMessages_downloadDesc"));
			try {
				downloadFile(address, AUConstants.BCM_UPDATE_PATH, updateName + AUConstants.UPDATE_DESCRIPTION_EXTENSION, null, uid, password);
			} catch (Exception ex) {
				throw new AuException(mc.resolve("AU_errorMessages_downloadDescFail"), ex);
			}

			StringBuffer sb = new StringBuffer();
			try (FileReader fr = new FileReader(AUConstants.DOWNLOAD_LOCATION + updateName + AUConstants.UPDATE_DESCRIPTION_EXTENSION)) {
				char[] buffer = new char[AUConstants.BUFFER];
				int count = 0;

				while ((count = fr.read(buffer)) != -1) {
					sb.append(buffer, 0, count);
				}

			} catch (Exception ex) {
				throw new AuException(mc.resolve("AU_errorMessages_readDescFail"), ex);
			}

			String updateDescription = sb.toString();

			MessageDialog updateDialog = MessageDialog.showMessage(updateDescription, pd, mc.resolve("GUI_msgDlg_notice"), true, AUConstants.UPDATE_DESCRIPTION_MESSAGE, true, true);
			//if cancelled, raise AuException
			if (updateDialog.isDialogCanceled()) {
				// Cancelling is reported as an AuException carrying CANCEL_REASON rather than a
				// plain return, so the update file is never downloaded and callers can tell a
				// cancel from an error.
				throw new AuException(new Exception(), AUConstants.CANCEL_REASON);
			}

			//download the file
			pd.setLabel(mc.resolve("AU_userMessages_downloadCC"));
			try {
				downloadFile(address, AUConstants.BCM_UPDATE_PATH, updateName + updateExtension, null, uid, password);
			} catch (Exception ex) {
				throw new AuException(mc.resolve("AU_errorMessages_downloadCCFail"), ex);
			}

			pd.setLabel(mc.resolve("AU_userMessages_downloadCCDone"));

			// start the Updater
			AUUtilities.startUpdater(updateName + updateExtension);

		} else { // clean up

			AUUtilities.deleteFromPath(new File(AUConstants.DOWNLOAD_LOCATION), mc);
		}

	}

	/**
	 * This method actually downloads the file.
	 * 
	 * @param address
	 * @param path
	 * @param fileName
	 * @param message
	 * @param uid
	 * @param password
	 * @throws Exception
	 */
	private static void downloadFile(String address, String path, String fileName, String message, String uid, String password) throws Exception {
		// Fetches one file into DOWNLOAD_LOCATION. A ProgressDialog is shown only when message is
		// non-null, and every call in retrieveFromDevice passes null.
		int totalBytesRead = 0, bytesToDownload = 0;
		InputStream inStream = null;
		OutputStream outStream = null;

		try {
			HttpsConnection httpsConnection = null;
			String downloadRelPath = AUConstants.DOWNLOAD_LOCATION + fileName;
			// The data goes to a temporary name first, so the final name appears only after the
			// whole stream was copied.
			String downloadRelPathTemp = downloadRelPath + AUConstants.TEMP_FILE_EXTENSION; // written to a temp name and renamed once complete
			MessageCatalog mc = MessageCatalog.getCurrent();

			// the local file must stay inside the download folder
			String downloadDirPath = new File(AUConstants.DOWNLOAD_LOCATION).getCanonicalPath();
			String targetPath = new File(downloadRelPath).getCanonicalPath();
			// The separator suffix stops a sibling such as "download2" from matching the prefix
			// "download". A name like "../x", or one that resolves to the folder itself, fails
			// this test.
			if (!targetPath.startsWith(downloadDirPath + File.separator)) {
				throw new IOException("Invalid file name: " + fileName);
			}

			//download the file
			// this line uses the fileName as passed along.
			httpsConnection = new HttpsConnection(address, AUConstants.BCM_UPDATE_PATH + fileName, uid, password);

			// Connect to the file
			httpsConnection.connect();
			// Get the input stream
			inStream = httpsConnection.getInputStream();
			// Create the output stream
			outStream = new FileOutputStream(downloadRelPathTemp);
			// The length may be -1 when the server does not send it. The label below then shows 1
			// through Math.max.
			bytesToDownload = httpsConnection.getContentLength();

			// Copy from inputstream to outputstream
			BufferedInputStream bis = new BufferedInputStream(inStream);

			byte[] buf = new byte[AUConstants.BUFFER];

			int bytesRead = bis.read(buf, 0, buf.length);
			totalBytesRead = 0;

			ProgressDialog pd = null;

			if (message != null) {
				pd = new ProgressDialog(false, false);
				pd.create(-1);
				pd.setLabel(message + AUConstants.TEXT_SEPARATOR);
			}

			// The loop stops at end of stream (-1) or when the dialog is cancelled. A cancelled
			// copy is still renamed below.
			while ((bytesRead >= 0) && ((pd == null) || !pd.isProgressCancelled())) {
				totalBytesRead += bytesRead;
				outStream.write(buf, 0, bytesRead);
				bytesRead = bis.read(buf, 0, buf.length);
				if (pd != null) {
					// The label is set through invokeLater because this loop does not run on the
					// Swing event thread. Sizes are in thousands of bytes by integer division,
					// e.g. 2,500 of 12,345 bytes shows "2" of "12".
					SwingUtilities.invokeLater(new PdTextRun(pd, message + Math.max(totalBytesRead / 1000, 1) + AUConstants.DOWNLOAD_PART + Math.max(bytesToDownload / 1000, 1) + AUConstants.DOWNLOAD_UNIT));
				}
			}

			//flush and close the stream
			outStream.flush();
			outStream.close();

			//set the sleep just to give the SWING thread time to catch up.
			try {
				// Gives the queued PdTextRun updates time to run before the dialog is destroyed.
				Thread.sleep(1000);
			} catch (Exception ex) {
			}

			AUUtilities.destroyProgressDialog(pd);

			// Rename file
			new File(downloadRelPathTemp).renameTo(new File(downloadRelPath));

			AULogUtilities.info(DownloadUpdate.class.getName(), mc.resolve("AU_infoMessages_downloadSuccess", downloadRelPath));

		} finally {
			// On the success path the stream is already closed here. This second close covers
			// exceptions thrown during the copy.
			if (outStream != null) {
				outStream.flush();
				outStream.close();
			}
			if (inStream != null) {
				inStream.close();
			}
		}
	}

	/**
	 * This method will check if the version contained in the update is applicable.
	 * If an error occurs, i.e. versions can't be read, an exception is thrown.
	 * 
	 * @param bemProperties
	 * @param updateProperties
	 * @return true if the update version is newer than the installed one
	 */
	private static boolean checkVersion(Properties bemProperties, Properties updateProperties) throws AuException {
		// Compares major, then minor, then maintenance numbers, and returns true only when the
		// update is strictly greater. A missing key (null before trim) or a non-numeric value
		// becomes an AuException.
		String updateMinorVersion = null;
		String updateMajorVersion = null;
		String updateMaintVersion = null;

		String bemMinorVersion = null;
		String bemMajorVersion = null;
		String bemMaintVersion = null;

		MessageCatalog mc = MessageCatalog.getCurrent();

		try {
			updateMinorVersion = updateProperties.getProperty(AUConstants.MINOR_VERSION_KEY).trim();
			updateMajorVersion = updateProperties.getProperty(AUConstants.MAJOR_VERSION_KEY).trim();
			updateMaintVersion = updateProperties.getProperty(AUConstants.MAINT_VERSION_KEY).trim();

			bemMinorVersion = bemProperties.getProperty(AUConstants.MINOR_VERSION_KEY).trim();
			bemMajorVersion = bemProperties.getProperty(AUConstants.MAJOR_VERSION_KEY).trim();
			bemMaintVersion = bemProperties.getProperty(AUConstants.MAINT_VERSION_KEY).trim();

			// we compare the major version 1st, then minor, then maintenance, each as a number
			if (Integer.parseInt(bemMajorVersion) < Integer.parseInt(updateMajorVersion)) {
				return true;
			} else if ((Integer.parseInt(bemMajorVersion) == Integer.parseInt(updateMajorVersion)) && (Integer.parseInt(bemMinorVersion) < Integer.parseInt(updateMinorVersion))) {
				return true;
			} else if ((Integer.parseInt(bemMajorVersion) == Integer.parseInt(updateMajorVersion)) && (Integer.parseInt(bemMinorVersion) == Integer.parseInt(updateMinorVersion)) && (Integer.parseInt(bemMaintVersion) < Integer.parseInt(updateMaintVersion))) {
				return true;
			}
			return false;
		} catch (Exception ex) {
			throw new AuException(mc.resolve("AU_errorMessages_verifyVersion"), ex);
		}
	}
}
