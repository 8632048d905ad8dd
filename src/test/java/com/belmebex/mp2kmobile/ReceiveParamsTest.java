/*
 * Writes a temporary settings file, loads it with MPApplet.loadIni and checks that
 * ReceiveParams.setValues turns each key into a typed field: numbers, booleans, a hex colour, a
 * font, and index and scrip lists. One ReceiveParams then goes on through setValuesFromClass and
 * updateConfigValue, so each step sees the values the earlier ones left.
 */
package com.belmebex.mp2kmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ReceiveParamsTest {

	@Test
	public void settingsComeFromTheIniFileThenFromTheConfiguration() throws Exception {
		File ini = File.createTempFile("client", ".properties");
		ini.deleteOnExit();
		FileWriter w = new FileWriter(ini);
		w.write("USERTCPPORT=9999\nHTTPCONNECT=true\nLOCKINGTIME=5\nTRADING=false\nGRIDCOLOR.TITLEBG=112233\n"
				+ "MARKETWATCHFONTS=Dialog^1^14\nINDICESLIST=NIFTY^NIFTY^NSE!NIFTY,SENSEX^SENSEX^BSE!SENSEX\n"
				+ "INDICESNAMETOTICKER=Nifty 50=NIFTY\nEXCHANGELIST=NSE^BSE\nDEFAULTSCRIPS.NSE=ACC^INFY\nDOMAINPORT=x\n");
		// The writer must be closed before loadIni reads the path, or the buffered text may not
		// have reached the file.
		w.close();
		MPApplet.loadIni(ini.getPath());
		ReceiveParams rp = new ReceiveParams(null);
		rp.setValues();

		assertEquals("9999", rp.userTCPPort);
		assertTrue(rp.HTTPConnect);
		assertEquals(5, rp.lockingTime);
		assertEquals(Integer.MAX_VALUE, rp.domainPort); // a bad value keeps the default
		// GRIDCOLOR.TITLEBG=112233 is read as hex: red 0x11, green 0x22, blue 0x33, found here
		// under the mixed-case name "titleBg".
		assertEquals(new Color(0x112233), rp.getGridColor("titleBg"));
		// "Dialog^1^14" gives name Dialog, style 1 (Font.BOLD) and size 14.
		assertEquals(new Font("Dialog", Font.BOLD, 14), rp.marketWatchFonts);
		// The comma-separated INDICESLIST makes index 1 the second entry.
		assertEquals("SENSEX^SENSEX^BSE!SENSEX", rp.getIndicesList()[1]);
		// INDICESNAMETOTICKER maps the name "Nifty 50", matched here in lower case; the ticker
		// NIFTY itself is not an index contract name.
		assertTrue(rp.isIndexContract("nifty 50"));
		assertFalse(rp.isIndexContract("NIFTY"));
		assertEquals("ACC^INFY", rp.getDefaultScrips("nse"));
		// DEFAULTSCRIPS has no BSE key, so the lookup gives null.
		assertNull(rp.getDefaultScrips("BSE"));

		// settings that were not given take the configuration's values
		MPApplet.ParametersInfo = new com.belmebex.tradeanywhereexe.ParametersInfo();
		rp.setValuesFromClass();
		assertFalse(rp.trading);
		assertEquals(MPApplet.ParametersInfo.charting, rp.charting);

		// Help > Configure hands on changed settings by their upper-case names
		Map<String, String> changed = new HashMap<String, String>();
		changed.put("LOCKINGTIME", "7");
		rp.updateConfigValue(changed);
		assertEquals(7, rp.lockingTime);
	}
}
