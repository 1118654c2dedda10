package com.jalnovel.updater;

import static org.junit.Assert.assertTrue;

import com.jalnovel.updater.util.AUUtilities;
import com.nortelnetworks.eem.util.locale.MessageCatalog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Test helper: the sample install under target/it, whose bin/ is the tests' working folder, and
 * programs run there in a JVM of their own through Presser.
 */
class Install {

	/**
	 * run() splits this on spaces, so neither the java.home path nor the trust store path may
	 * contain a space. The child JVM gets this JVM's trust store for its HTTPS requests to the
	 * device server.
	 */
	static final String JAVA = System.getProperty("java.home") + "/bin/java -Djavax.net.ssl.trustStore="
			+ System.getProperty("javax.net.ssl.trustStore");

	/**
	 * Relative entries resolve against bin/, the child's working folder. ../../test-classes, seen
	 * from target/it/bin, holds Presser and the other test classes.
	 */
	static final String CLASS_PATH = String.join(File.pathSeparator, "../updater/autoupdate.jar",
			"../server/default/lib/client.jar", new File("../../test-classes").getAbsolutePath());

	/**
	 * Lays the install anew: the built jars, version 1.0.0, a .lax that relaunches Presser, and
	 * lib/readme.txt reading "old".
	 */
	static void prepare() throws IOException {
		// Deleting "launched" makes launches() count from 0 in each test.
		for (String path : new String[] { "../download", "../backup", "../lib", "launched" }) {
			AUUtilities.deleteFromPath(new File(path), MessageCatalog.getCurrent());
		}
		new File("../server/default/lib").mkdirs();
		new File("../updater").mkdirs();
		Files.copy(Path.of("../../autoupdate.jar"), Path.of("../updater/autoupdate.jar"), StandardCopyOption.REPLACE_EXISTING);
		// The stubs jar takes the place of the client's client.jar.
		Files.copy(Path.of("../../autoupdate-stubs.jar"), Path.of("../server/default/lib/client.jar"), StandardCopyOption.REPLACE_EXISTING);
		write("../lib/readme.txt", "old");
		// Version 1.0.0, so an offered 1.0.1 or 1.1.0 is newer.
		write("LambdaVersion.properties", "majorVersion=1\nminorVersion=0\nmaintenanceVersion=0\n");
		// A relaunch through this .lax runs Presser with no arguments, so it only adds a line to
		// launched.
		write("bem.lax", "lax.nl.current.vm=" + JAVA + "\nlax.class.path=" + CLASS_PATH + "\nlax.main.class="
				+ Presser.class.getName() + "\nlax.command.line.args=\nlax.nl.java.option.additional=\n");
	}

	static void write(String path, String text) throws IOException {
		// getAbsoluteFile gives a path like "bem.lax" a parent folder. Without it, getParentFile
		// would return null.
		new File(path).getAbsoluteFile().getParentFile().mkdirs();
		Files.writeString(Path.of(path), text);
	}

	static String read(String path) throws IOException {
		return Files.readString(Path.of(path));
	}

	/**
	 * Writes an update that replaces lib/readme.txt with "new".
	 */
	static void zip(String path) throws IOException {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(path))) {
			// The folder entry comes before the file inside it. Its name must end in "/" to count
			// as a folder.
			zip.putNextEntry(new ZipEntry("lib/"));
			zip.putNextEntry(new ZipEntry("lib/readme.txt"));
			zip.write("new".getBytes());
		}
	}

	/**
	 * @return how often Presser was started in bin/.
	 */
	static int launches() throws IOException {
		// Presser writes one line per start.
		return new File("launched").exists() ? Files.readAllLines(Path.of("launched")).size() : 0;
	}

	/**
	 * Runs the main class with the arguments through Presser and waits for its end.
	 *
	 * @return what it printed.
	 */
	static String run(String... args) throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList(JAVA.split(" ")));
		command.addAll(Arrays.asList("-cp", CLASS_PATH, Presser.class.getName()));
		command.addAll(Arrays.asList(args));
		File output = new File("../run.log");
		// Standard error is merged into ../run.log, which each run overwrites. The log is read
		// only after the process has ended.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output).start();
		// Fails the test if the program has not ended within 2 minutes.
		assertTrue(process.waitFor(2, TimeUnit.MINUTES));
		return read(output.getPath());
	}
}
