package com.jalnovel.updater;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Test helper: presses a button of each modal dialog that shows, and keeps the dialog's title and
 * texts. As a program it adds a line to the file launched, then runs the main class it is given, if
 * any, pressing OK.
 */
public class Presser {

	/**
	 * A StringBuffer, since the event dispatch thread appends to it and the test thread reads it.
	 */
	static final StringBuffer seen = new StringBuffer();

	/**
	 * volatile: the test thread sets it and the event dispatch thread reads it.
	 */
	private static volatile String button;

	private static Thread thread = null;

	private static Window showing = null;

	public static void main(String[] args) throws Exception {
		// One line per start, holding the arguments. CREATE with APPEND starts the file when it is
		// absent.
		Files.writeString(Path.of("launched"), String.join(" ", args) + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		if (args.length > 0) {
			// Armed before the main class runs, so its modal dialogs are answered with OK.
			press("OK");
			// The cast to Object passes the array as the single String[] argument instead of
			// spreading it as varargs.
			Class.forName(args[0]).getMethod("main", String[].class).invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
		}
	}

	/**
	 * synchronized so only one pressing thread is ever started. Later calls only change the button
	 * to press.
	 */
	static synchronized void press(String buttonText) {
		button = buttonText;
		if (thread == null) {
			thread = new Thread(() -> {
				while (true) {
					try {
						Thread.sleep(200);
						SwingUtilities.invokeAndWait(Presser::pressDialogs);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			// A daemon thread, so it never keeps the JVM alive after main ends.
			thread.setDaemon(true);
			thread.start();
		}
	}

	private static void pressDialogs() {
		for (Window window : Window.getWindows()) {
			// Only modal dialogs are pressed, so non-modal ones such as the progress dialog are
			// left open.
			if (window instanceof JDialog && window.isShowing() && ((JDialog) window).isModal()) {
				// pressed at the next look, once the dialog has finished showing, as a person would
				if (window != showing) {
					showing = window;
					continue;
				}
				// For example, "Notice: Replaces the readme." is a title followed by each text,
				// each after a space.
				StringBuilder text = new StringBuilder(((JDialog) window).getTitle() + ":");
				AbstractButton target = find(window, text);
				seen.append(text).append('\n');
				System.out.println(text);
				target.doClick();
			}
		}
	}

	/**
	 * Adds the texts of the labels and text areas to text, and returns the button to press.
	 */
	private static AbstractButton find(Container container, StringBuilder text) {
		AbstractButton found = null;
		for (Component child : container.getComponents()) {
			String childText = (child instanceof JLabel) ? ((JLabel) child).getText() : (child instanceof JTextArea) ? ((JTextArea) child).getText() : null;
			if (childText != null) {
				text.append(' ').append(childText);
			}
			// Button text must match exactly. When several buttons match, the last one in
			// component order wins.
			if (child instanceof AbstractButton && button.equals(((AbstractButton) child).getText())) {
				found = (AbstractButton) child;
			} else if (child instanceof Container) {
				AbstractButton inner = find((Container) child, text);
				found = (inner != null) ? inner : found;
			}
		}
		return found;
	}
}
