package com.ralvolor.mcs.client;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrinix.client.SecureAccesser;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import stub.ServerLog;
import stub.StandInServer;

/** The remote console reads the stand-in's log lines from its console port. */
class RemoteConsoleATest {
	@Test
	void consoleLinesArriveThroughSocket() throws Exception {
		HttpServer server = StandInServer.start(0);
		SecureAccesser.setRootServlet("http://127.0.0.1:" + server.getAddress().getPort() + "/servlet/wcs");
		SecureAccesser.setUser("tester");
		try {
			RemoteConsoleA a = new RemoteConsoleA(99, 17);
			SwingUtilities.invokeAndWait(() -> a.actionPerformed(null));
			JFrame frame = null;
			for (Window w : Window.getWindows())
				if (w instanceof JFrame && w.isShowing())
					frame = (JFrame) w;
			assertNotNull(frame);
			JTextArea area = find(frame);
			SecureAccesser.commitRequest(99, 65, null);
			ServerLog.log(ServerLog.ALARM, "堆垛机报警");
			for (int i = 0; i < 100 && !area.getText().contains("堆垛机报警"); i++)
				Thread.sleep(50);
			String text = area.getText();
			assertTrue(text.contains("tester 99/65 null → 成功"), text);
			assertTrue(text.contains("堆垛机报警"), text);
			JFrame f = frame;
			SwingUtilities.invokeAndWait(f::dispose);
			String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			assertTrue(ServerLog.read(ServerLog.PROGRAM, day).contains("tester 99/17 null → 成功"));
		} finally {
			server.stop(0);
		}
	}

	private static JTextArea find(Container c) {
		for (Component k : c.getComponents()) {
			JTextArea t = k instanceof JTextArea ? (JTextArea) k : k instanceof Container ? find((Container) k) : null;
			if (t != null)
				return t;
		}
		return null;
	}
}
