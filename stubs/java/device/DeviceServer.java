package device;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the device: an HTTPS file server on localhost that serves the files of one folder
 * under /apps/private/CorrectiveContent/ to one user with Basic authentication (401 without it, 404
 * for a missing file). Its key is the JVM's (-Djavax.net.ssl.keyStore, -Djavax.net.ssl.keyStorePassword).
 * Arguments: port, folder, user, password.
 */
public class DeviceServer {

	private static final String PATH = "/apps/private/CorrectiveContent/";

	public static void main(String[] args) throws Exception {
		HttpsServer server = start(Integer.parseInt(args[0]), new File(args[1]), args[2], args[3]);
		System.out.println("Serving " + args[1] + " at https://localhost:" + server.getAddress().getPort() + PATH);
	}

	/**
	 * Starts the server; port 0 takes a free port.
	 */
	public static HttpsServer start(int port, File folder, String user, String password) throws Exception {
		HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		HttpContext context = server.createContext(PATH, exchange -> {
			File file = new File(folder, exchange.getRequestURI().getPath().substring(PATH.length()));
			if (file.isFile()) {
				exchange.sendResponseHeaders(200, file.length());
				Files.copy(file.toPath(), exchange.getResponseBody());
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		context.setAuthenticator(new BasicAuthenticator("device") {
			@Override
			public boolean checkCredentials(String uid, String pwd) {
				return uid.equals(user) && pwd.equals(password);
			}
		});
		server.start();
		return server;
	}
}
