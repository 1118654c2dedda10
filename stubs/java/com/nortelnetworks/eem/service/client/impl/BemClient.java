package com.nortelnetworks.eem.service.client.impl;

import com.jalnovel.updater.DownloadUpdate;
import com.jalnovel.updater.logging.AuException;
import com.jalnovel.updater.util.AUConstants;
import com.jalnovel.updater.util.AULogUtilities;
import com.jalnovel.updater.util.AUUtilities;
import com.nortelnetworks.eem.gui.viewengine.view.ProgressDialog;
import com.nortelnetworks.eem.util.locale.MessageCatalog;
import com.nortelnetworks.gui.widgets.dialog.MessageDialog;

import java.util.Properties;

import javax.swing.JFrame;

/**
 * Stand-in for the client program: opens the client window, checks the device for an update, and
 * exits when the check returns with nothing to do. Arguments: device address (host:port), user,
 * password.
 */
public class BemClient {

	public static void main(String[] args) {
		JFrame frame = new JFrame("BEM");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(480, 320);
		frame.setVisible(true);
		new FrameContext(frame);

		ProgressDialog pd = new ProgressDialog("BEM", true, true, false, false);
		pd.create(-1);
		Properties accessParams = new Properties();
		accessParams.setProperty("DEVICE_ACCESS_IP_ADDRESS", args[0]);
		accessParams.setProperty("DEVICE_ACCESS_USER", args[1]);
		accessParams.setProperty("DEVICE_ACCESS_PASSWORD", args[2]);
		try {
			DownloadUpdate.retrieveFromDevice(accessParams, pd);
			System.exit(0);
		} catch (AuException ex) {
			AUUtilities.destroyProgressDialog(pd);
			if (ex.getReason() == AUConstants.CANCEL_REASON) {
				AULogUtilities.info(BemClient.class.getName(), "The update was cancelled");
			} else {
				MessageDialog.showMessage(ex.getMessage(), frame, MessageCatalog.getCurrent().resolve("GUI_msgDlg_error"), true, 0, true, false);
			}
		}
	}
}
