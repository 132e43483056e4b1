package stub;

import com.solrinix.client.SecureAccesser;
import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * The stand-in for a test class, as {@code @RegisterExtension static StandIn standIn = new StandIn("wcs", "tester");}:
 * starts it on a free port before the class's @BeforeAll methods, points SecureAccesser at it and stops it after @AfterAll.
 */
public final class StandIn implements BeforeAllCallback, AfterAllCallback {
	private final String servlet, user;
	private HttpServer server;

	/** servlet: the last part of the path ("wcs" or "server"); user: set as SecureAccesser's user unless null. */
	public StandIn(String servlet, String user) {
		this.servlet = servlet;
		this.user = user;
	}

	public void beforeAll(ExtensionContext context) throws Exception {
		server = StandInServer.start(0);
		SecureAccesser.setRootServlet("http://127.0.0.1:" + server.getAddress().getPort() + "/servlet/" + servlet);
		if (user != null)
			SecureAccesser.setUser(user);
	}

	public void afterAll(ExtensionContext context) {
		server.stop(0);
	}
}
