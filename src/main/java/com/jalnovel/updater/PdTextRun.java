/*
 * Sets a progress dialog's label to fixed text when run; DownloadUpdate queues it with
 * SwingUtilities.invokeLater during downloads.
 */
package com.jalnovel.updater;

import com.nortelnetworks.eem.gui.viewengine.view.ProgressDialog;

public class PdTextRun implements Runnable {

	private String text = null;
	private ProgressDialog pd = null;

	public PdTextRun(ProgressDialog pd, String text) {
		this.text = text;
		this.pd = pd;
	}

	@Override
	public void run() {
		pd.setLabel(text);
	}
}
