package com.nortelnetworks.eem.service.filetransfer.mbean;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.net.ssl.HttpsURLConnection;

/**
 * Stand-in for the client's file transfer connection: an HTTPS request for https://address/path
 * with Basic authentication, trusting what the JVM trusts. A refused or missing file throws on
 * getInputStream().
 */
public class HttpsConnection {

	private final HttpsURLConnection connection;

	public HttpsConnection(String address, String path, String uid, String password) throws IOException {
		connection = (HttpsURLConnection) new URL("https://" + address + path).openConnection();
		connection.setRequestProperty("Authorization",
				"Basic " + Base64.getEncoder().encodeToString((uid + ":" + password).getBytes(StandardCharsets.UTF_8)));
	}

	public void connect() throws IOException {
		connection.connect();
	}

	public InputStream getInputStream() throws IOException {
		return connection.getInputStream();
	}

	public int getContentLength() {
		return connection.getContentLength();
	}
}
