/*
 * Starts a LoggingReceiver on a free port that fills a MyTableModel, attaches a log4j
 * SocketAppender for that port to a server logger, logs one INFO and one ERROR event, then checks
 * the rows and the priority filter.
 */
package com.belmebex.util.viewer;

import static org.junit.Assert.assertEquals;

import javax.swing.SwingUtilities;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.net.SocketAppender;
import org.junit.Test;

import com.belmebex.tradeanywhere.httptradingserver.ServerProcess;

public class LoggingReceiverTest {

	/** Events that a server logs through a SocketAppender show in the viewer's table, filtered by priority. */
	@Test
	public void serverLogEventsAppearInTheTable() throws Exception {
		int port = ServerProcess.freePort();
		MyTableModel model = new MyTableModel();
		LoggingReceiver receiver = new LoggingReceiver(model, port);
		receiver.setConsole(new Console(model));
		receiver.start();

		Logger server = Logger.getLogger("com.belmebex.tradeanywhere.httptradingserver.HTTPTradingServer");
		SocketAppender appender = new SocketAppender("127.0.0.1", port);
		server.addAppender(appender);
		try {
			server.info("Server started");
			server.error("Client disconnected");
			// Polls up to 100 times at 50 ms, about five seconds, with an empty invokeAndWait each
			// time so updates queued to the Swing event thread have run before the row count is
			// read.
			for (int i = 0; i < 100 && model.getRowCount() < 2; i++) {
				Thread.sleep(50);
				SwingUtilities.invokeAndWait(() -> { });
			}
		} finally {
			server.removeAppender(appender);
			appender.close();
		}
		assertEquals(2, model.getRowCount());
		assertEquals("Server started", model.getValueAt(0, 4));
		// Column 4 holds the message; with the ERROR filter only the second event remains, now at
		// row 0.
		model.setPriorityFilter(Level.ERROR);
		assertEquals(1, model.getRowCount());
		assertEquals("Client disconnected", model.getValueAt(0, 4));
	}
}
