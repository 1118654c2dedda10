package com.nortelnetworks.gui.widgets.dialog;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Stand-in for the client's message dialog: an OK button, and a Cancel button where asked. Type 0
 * is an error, type 123 the update description, shown scrollable.
 */
public class MessageDialog {

	private final JOptionPane pane;

	private MessageDialog(JOptionPane pane) {
		this.pane = pane;
	}

	/**
	 * Shows the message; a modal dialog returns once a button is pressed or the dialog is closed.
	 * The flag of the client's dialog is not used here.
	 */
	public static MessageDialog showMessage(String message, Window owner, String title, boolean modal, int type,
			boolean flag, boolean withCancel) {
		Object content = message;
		int messageType = (type == 0) ? JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE;
		if (type == 123) {
			JTextArea text = new JTextArea(message, 15, 60);
			text.setEditable(false);
			text.setLineWrap(true);
			content = new JScrollPane(text);
			messageType = JOptionPane.PLAIN_MESSAGE;
		}
		JOptionPane pane = new JOptionPane(content, messageType,
				withCancel ? JOptionPane.OK_CANCEL_OPTION : JOptionPane.DEFAULT_OPTION);
		JDialog dialog = pane.createDialog(owner, title);
		dialog.setModal(modal);
		dialog.setVisible(true);
		return new MessageDialog(pane);
	}

	/**
	 * @return true unless OK was pressed.
	 */
	public boolean isDialogCanceled() {
		return !Integer.valueOf(JOptionPane.OK_OPTION).equals(pane.getValue());
	}
}
