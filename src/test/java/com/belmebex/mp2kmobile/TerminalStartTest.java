/*
 * Writes a small settings file whose feed port comes from ServerProcess.freePort, starts the
 * terminal through MPApplet.main, and finds the showing frame with a menu bar to check its File
 * and Help menus. It then finds the ShowStatus component by searching the container tree and polls
 * its private statusMsg every 200 ms, at most 100 times (about 20 seconds), until the text starts
 * with "Disconnected".
 */
package com.belmebex.mp2kmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.MenuBar;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import org.junit.Assume;
import org.junit.Test;

import com.belmebex.tradeanywhere.httptradingserver.ServerProcess;

/**
 * Starts the terminal as MarketPulseWrapper does (MPApplet.main with the settings file), with no
 * feed server listening: the main window opens with its menus, indices and status bar, and the
 * status bar reports the failed feed connection. Needs a display (xvfb-run).
 */
public class TerminalStartTest {

	@Test
	public void mainWindowOpensAndReportsTheFailedFeed() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		int closedPort = ServerProcess.freePort();
		File ini = File.createTempFile("terminal", ".properties");
		ini.deleteOnExit();
		FileWriter w = new FileWriter(ini);
		w.write("CONFIGURATION=com.belmebex.tradeanywhereexe\nTRADING=false\nIMAGESBASE="
				+ new File("conf").getAbsolutePath().replace('\\', '/') + "\nUSERSERVERADDRESS=127.0.0.1\nUSERTCPPORT="
				+ closedPort + "\nUSERPROTOCOL=TCP\nHTTPCONNECT=true\nEXCHANGELIST=NSE^BSE\n"
				+ "INDICESLIST=NIFTY^NIFTY^NSE!NIFTY\nINDICESLABELS=NIFTY\n");
		w.close();

		MPApplet.main(new String[] { ini.getPath() });

		Frame main = null;
		Frame[] frames = Frame.getFrames();
		// If several frames show a menu bar, the last one in the list is kept.
		for (int i = 0; i < frames.length; i++) {
			if (frames[i].isShowing() && frames[i].getMenuBar() != null)
				main = frames[i];
		}
		assertNotNull(main);
		MenuBar menus = main.getMenuBar();
		assertEquals("File", menus.getMenu(0).getLabel());
		assertEquals("Help", menus.getHelpMenu().getLabel());
		ShowStatus status = (ShowStatus) find(main, ShowStatus.class);
		assertNotNull(status);
		Field msg = ShowStatus.class.getDeclaredField("statusMsg");
		msg.setAccessible(true);
		String text = null;
		// text starts as null, so statusMsg is read at least once; the loop ends early as soon as
		// the disconnect is reported.
		for (int i = 0; i < 100 && (text == null || !text.startsWith("Disconnected")); i++) {
			Thread.sleep(200);
			text = (String) msg.get(status);
		}
		// The last status text is the failure message.
		assertTrue(text, text.startsWith("Disconnected"));
		assertTrue(main.isShowing());
		main.dispose();
	}

	/**
	 * Depth-first search in component order: returns the first component of the given type, or
	 * null if none is found in any nested container.
	 */
	private static Component find(Container c, Class type) {
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (type.isInstance(children[i]))
				return children[i];
			if (children[i] instanceof Container) {
				Component found = find((Container) children[i], type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
