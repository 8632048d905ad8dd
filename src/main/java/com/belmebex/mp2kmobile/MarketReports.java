package com.belmebex.mp2kmobile;

import java.awt.Frame;

/**
 * Market reports that come with the feed, kept per market: the reports, their grids and menus
 * are those of MarketReportsQMode.
 */
public class MarketReports extends MarketReportsQMode {

	/**
	 * Passes everything to MarketReportsQMode, which listens for the frame's resize events.
	 */
	MarketReports(boolean indianMarkets, MPApplet mpApplet, Frame frame) {
		super(indianMarkets, mpApplet, frame);
	}
}
