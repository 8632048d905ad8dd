/*
 * Boots an MPApplet as an application from a temporary properties file, builds an NSE grid for ACC
 * and INFY with a saved trigger string, and checks the Trigger the grid keeps per ticker.
 * checkTrigger takes one value per trigger field, in the order of getTriggerField, with
 * Double.MAX_VALUE meaning no value. Both tests repeat the same setup and dispose the menu frame
 * at the end.
 */
package com.belmebex.ui.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.Assume;
import org.junit.Test;

import com.belmebex.mp2kmobile.MPApplet;

/**
 * Scrip alerts of a market watch as the terminal restores them from a saved market watch
 * (MPApplet.initTable with the trigger string) and checks them on each quote. Needs a display.
 */
public class TriggerTest {

	@Test
	public void savedAlertsComeBackAndFireOnTheirCondition() throws Exception {
		// Skipped, not failed, when there is no display, as the applet builds Swing windows.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		File ini = File.createTempFile("terminal", ".properties");
		ini.deleteOnExit();
		FileWriter w = new FileWriter(ini);
		// Backslashes in the conf path become forward slashes for IMAGESBASE; EXCHANGELIST limits
		// the exchanges to NSE and BSE.
		w.write("CONFIGURATION=com.belmebex.tradeanywhereexe\nTRADING=false\nIMAGESBASE="
				+ new File("conf").getAbsolutePath().replace('\\', '/') + "\nEXCHANGELIST=NSE^BSE\n");
		w.close();
		MPApplet.loadIni(ini.getPath());
		MPApplet applet = new MPApplet();
		applet.exeUserName = "";
		applet.exeUserPWD = "";
		applet.isApplication = true;
		applet.init();

		// Entries are split by $, each ticker^colour^flag^ followed by field:code:value
		// conditions. Code 0 reads as >=, as the ACC message shows; code 1 holds below the value,
		// as the INFY checks show.
		String saved = "ACC^ff0000^true^LTP:0:100.0$INFY^ff00^false^Low:1:1500.0^LTP:1:1490.0";
		Grid grid = applet.initTable("NSE", "ACC^INFY^", null, applet.ExchangeFields.getDefaultColumnList("NSE", false), saved, "",
				false);

		Trigger acc = grid.getTrigger("ACC");
		assertTrue(acc.triggerFlag);
		assertEquals("Scrip Alert: ACC LTP >= 100.0", acc.getTriggerMessage());
		int ltp = Arrays.asList(acc.getTriggerField()).indexOf("LTP");
		int low = Arrays.asList(acc.getTriggerField()).indexOf("Low");
		double[] quote = new double[acc.getTriggerField().length];
		// checkTrigger returns false although MAX_VALUE exceeds 100, so that value counts as no
		// quote and only fields set below take part.
		Arrays.fill(quote, Double.MAX_VALUE);
		assertFalse(acc.checkTrigger(quote)); // no quote yet
		quote[ltp] = 99.5;
		assertFalse(acc.checkTrigger(quote));
		// 100 meets >= 100.0 exactly, so the boundary is inclusive.
		quote[ltp] = 100;
		assertTrue(acc.checkTrigger(quote));

		Trigger infy = grid.getTrigger("INFY");
		// Low 1480 is below 1500 but LTP 1495 is not below 1490, so INFY fires only once LTP drops
		// to 1485.
		quote[low] = 1480;
		quote[ltp] = 1495;
		assertFalse(infy.checkTrigger(quote)); // every condition must hold
		quote[ltp] = 1485;
		assertTrue(infy.checkTrigger(quote));
		// High has no condition in INFY's alert, and its trigger value reads as Double.MAX_VALUE.
		assertEquals(Double.MAX_VALUE, infy.getTriggerValue(Arrays.asList(infy.getTriggerField()).indexOf("High")), 0);

		// saving the market watch writes them back in the same form
		String again = grid.createTriggerString();
		assertTrue(again, again.contains("ACC^ff0000^true^LTP:0:100.0$"));
		assertNull(grid.getTrigger("TCS"));
		applet.windowManager.menuFrame.dispose();
	}

	@Test
	public void alertOfADeletedRowIsDeleted() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		File ini = File.createTempFile("terminal", ".properties");
		ini.deleteOnExit();
		FileWriter w = new FileWriter(ini);
		w.write("CONFIGURATION=com.belmebex.tradeanywhereexe\nTRADING=false\nIMAGESBASE="
				+ new File("conf").getAbsolutePath().replace('\\', '/') + "\nEXCHANGELIST=NSE^BSE\n");
		w.close();
		MPApplet.loadIni(ini.getPath());
		MPApplet applet = new MPApplet();
		applet.exeUserName = "";
		applet.exeUserPWD = "";
		applet.isApplication = true;
		applet.init();
		Grid grid = applet.initTable("NSE", "ACC^INFY^", null, applet.ExchangeFields.getDefaultColumnList("NSE", false),
				"ACC^ff0000^true^LTP:0:100.0", "", false);

		// the ACC row is deleted, then its alert
		grid.deleteRowFromTable(grid.findTicker("NSE", "ACC", false));
		grid.deleteTrigger(grid.getTrigger("ACC"));
		assertNull(grid.getTrigger("ACC"));
		applet.windowManager.menuFrame.dispose();
	}
}
