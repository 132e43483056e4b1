/*
 * Opens the remote console window on the event thread, then checks that the window shows two
 * lines: a request made from this test and an alarm written through ServerLog. Once the frame is
 * disposed, it checks that the console's own 99/17 request was written to today's program log.
 */
package com.ralvolor.mcs.client;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static stub.Dialogs.await;
import static stub.Dialogs.find;

import com.solrinix.client.SecureAccesser;

import java.awt.Window;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import stub.ServerLog;
import stub.StandIn;

/** The remote console reads the stand-in's log lines from its console port. */
class RemoteConsoleATest {
	@RegisterExtension
	static StandIn standIn = new StandIn("wcs", "tester");

	@Test
	void consoleLinesArriveThroughSocket() throws Exception {
		RemoteConsoleA a = new RemoteConsoleA(99, 17);
		// invokeAndWait blocks until actionPerformed has returned on the event thread, so the
		// window search below runs only after it.
		SwingUtilities.invokeAndWait(() -> a.actionPerformed(null));
		JFrame frame = null;
		// If several JFrames are showing, the last one in getWindows order is kept; assertNotNull
		// fails when none is showing.
		for (Window w : Window.getWindows())
			if (w instanceof JFrame && w.isShowing())
				frame = (JFrame) w;
		assertNotNull(frame);
		JTextArea area = find(frame, JTextArea.class);
		SecureAccesser.commitRequest(99, 65, null);
		ServerLog.log(ServerLog.ALARM, "堆垛机报警");
		// Lines reach the area asynchronously, so the test waits for the alarm text before reading
		// the area once for both checks.
		await(() -> area.getText().contains("堆垛机报警"));
		String text = area.getText();
		assertTrue(text.contains("tester 99/65 null → 成功"), text);
		assertTrue(text.contains("堆垛机报警"), text);
		JFrame f = frame;
		SwingUtilities.invokeAndWait(f::dispose);
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertTrue(ServerLog.read(ServerLog.PROGRAM, day).contains("tester 99/17 null → 成功"));
	}
}
