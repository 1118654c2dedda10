package com.nortelnetworks.eem.service.client.impl;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

/**
 * Stand-in for the client's frame context: the running client's window, none where no client runs.
 */
public class FrameContext {

	private static FrameContext current = null;

	private final JFrame frame;

	/**
	 * Makes the client window the current context.
	 */
	public FrameContext(JFrame frame) {
		this.frame = frame;
		current = this;
	}

	public static FrameContext getCurrent() {
		return current;
	}

	public static Image getImage(InputStream is) throws IOException {
		return ImageIO.read(is);
	}

	/**
	 * Closes the client and exits the JVM, which runs its shutdown hooks.
	 */
	public void shutdown() {
		frame.dispose();
		System.exit(0);
	}
}
