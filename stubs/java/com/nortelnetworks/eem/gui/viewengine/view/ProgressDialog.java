package com.nortelnetworks.eem.gui.viewengine.view;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Stand-in for the client's progress dialog: never modal, owned by a hidden frame of its own, it
 * shows a label and a progress bar. Closing it by its window marks the progress as cancelled.
 */
public class ProgressDialog extends JDialog {

	private final JLabel label = new JLabel(" ");
	private final JProgressBar bar = new JProgressBar();
	private boolean cancelled = false;

	/**
	 * The flags of the client's dialog are not used here.
	 */
	public ProgressDialog(String title, boolean flag1, boolean flag2, boolean flag3, boolean flag4) {
		super(new JFrame(), title);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				cancelled = true;
			}
		});
	}

	public ProgressDialog(boolean flag1, boolean flag2) {
		this(null, flag1, flag2, false, false);
	}

	public void create(int maximum) {
		create(maximum, 0, false);
	}

	/**
	 * Shows the dialog; a maximum below 0 gives an indeterminate progress bar.
	 */
	public void create(int maximum, int value, boolean flag) {
		if (maximum < 0) {
			bar.setIndeterminate(true);
		} else {
			bar.setMaximum(maximum);
			bar.setValue(value);
		}
		JPanel panel = new JPanel(new BorderLayout(0, 8));
		panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		panel.add(label, BorderLayout.NORTH);
		panel.add(bar, BorderLayout.SOUTH);
		setContentPane(panel);
		setSize(420, 120);
		setLocationRelativeTo(null);
		setVisible(true);
	}

	public void setLabel(String text) {
		label.setText(text);
	}

	public void setProgressBarValue(int value) {
		bar.setValue(value);
	}

	public boolean isProgressCancelled() {
		return cancelled;
	}

	public void complete() {
		bar.setIndeterminate(false);
		bar.setValue(bar.getMaximum());
	}

	public Window getOwnerToDisposeOnClose() {
		return getOwner();
	}
}
