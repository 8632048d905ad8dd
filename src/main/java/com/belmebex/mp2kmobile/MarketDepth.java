/*
 * Shows the order-book depth of one exchange and security in a grid, with a summary panel of quote
 * figures beside or below it, and turns key presses on the grid into buy or sell order forms.
 * Every figure is read from mpApplet.feedProcessor under keys of the form exchange + "." + field.
 * The constructor must run before showReport, which builds the grid. Only after that can
 * refreshMdepthPanel, refreshTopPanel or a key press be used, since these read the grid. The outer
 * exchange and scrip fields are shared with the inner TopPanel. The three static maps cache
 * 52-week high and low values across every open depth window.
 */
package com.belmebex.mp2kmobile;

import com.belmebex.ui.grid.Table;
import com.belmebex.util.dataurl.DataURL;

import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The class registers itself as key and focus listener on its ticker panel and grid, and on itself
 * for focus, so key presses anywhere in the window come to keyPressed.
 */
public class MarketDepth extends Panel implements TickerPanelInterface,
		KeyListener, FocusListener {

	private static final long serialVersionUID = 1L;
	public TopPanel topPanel = null;
	private Table grid = null;
	private MPApplet mpApplet = null;

	private java.awt.Image upImage = null;
	private java.awt.Image dnImage = null;
	private java.awt.Image sameImage = null;
	private Color dataBGColor = Color.white;
	private Color dataFGColor = Color.black;
	private Color titleBGColor = Color.white;
	private Color titleFGColor = Color.black;
	public String exchange = "";
	public String scrip = "";
	private TickerPanel tickerPanel = null;
	/**
	 * This is the handle given to windowManager.deleteWindow when Escape is pressed.
	 */
	private long windowHandle = Long.MAX_VALUE;
	/**
	 * This is passed through unchanged to mpApplet.showMarketDepth by refreshReport.
	 */
	private String windowType = "`";
	/**
	 * Before any order form opens, this is set to the grid's current row, where row 0 is the title
	 * row.
	 */
	public int lastSelectedRow = 0;
	/**
	 * The TopPanel constructor sets this to true.
	 */
	public boolean isFromMDepth = false;
	/**
	 * load52WeekHiLo fills these. A value of 0 means nothing was found, and refresh then shows
	 * "NA".
	 */
	private double weekLow = 0, weekHigh = 0;
	/**
	 * load52WeekHiLo stores the scrip it last looked up here, so repeated refreshes for the same
	 * security skip the lookup.
	 */
	private String searchedTicker = null;
	private String searchedExchange = null;
	/**
	 * This cache is shared by all instances. It is keyed by upper-cased "EXCHANGE!SCRIP" and holds
	 * the raw text returned by the company information URL for CDNSE and ACE. Each entry is kept
	 * for as long as the class is loaded.
	 */
	private static HashMap<String, String> highLowMap = new HashMap<String, String>();
	/**
	 * Each entry maps "exchange!scrip" to "low:high", for example "8200.5:9100". refresh takes
	 * this path only when the upper-cased key is present.
	 */
	public static HashMap<String, String> indicesMap = new HashMap<String, String>();
	/**
	 * This holds "low:high" strings built from quote fields. load52WeekHiLo stores one only when
	 * both values are above 0.
	 */
	private static ConcurrentHashMap<String, String> contractHiLowMap = new ConcurrentHashMap<String, String>();

	/**
	 * This inner panel reads the outer mpApplet, exchange, scrip, title colours and images. It can
	 * only be built once the outer constructor has assigned mpApplet and the title colours.
	 */
	public class TopPanel extends Panel {

		private static final long serialVersionUID = 1L;
		public Choice exchangeChoice = null;
		private Label lbltotalBuyQty = null;
		private Label lbltotalBuyQtyVal = null;
		private Label lbltotalSellQty = null;
		private Label lbltotalSellQtyVal = null;
		private Label lblCurrent = null;
		private CurrentPanel currentPanel = null;
		private Label labelOpen = null;
		private Label labelOpenData = null;
		private Label labelHigh = null;
		private Label labelHighData = null;
		private Label labelLow = null;
		private Label labelLowData = null;
		private Label labelVol = null;
		private Label labelVolData = null;
		private Label labelPrev_Close = null;
		private Label labelPrev_CloseData = null;
		private Label labelPerChange = null;
		private Label labelPerChangeData = null;
		private Label labelWap = null;
		private Label labelWapData = null;
		private Label labelAbsChange = null;
		private Label labelAbsChangeData = null;
		private Label labelLowerCktLimit = null;
		private Label labelLowerCktLimitData = null;
		private Label labelUpperCktLimit = null;
		private Label labelUpperCktLimitData = null;
		private Label label52Low = null;
		private Label label52LowData = null;
		private Label label52High = null;
		private Label label52HighData = null;
		private Label labelLTQ = null;
		private Label labelLTQData = null;

		/**
		 * The constructor replaces these defaults with the grid row up and down colours.
		 */
		private Color upFGColor = Color.white;
		private Color upBGColor = Color.blue;
		private Color downFGColor = Color.white;
		private Color downBGColor = Color.red;
		/**
		 * These shadow the outer data colours and are loaded from the market depth colour settings
		 * in the constructor.
		 */
		private Color dataBGColor = Color.white;
		private Color dataFGColor = Color.black;

		/**
		 * Colours are loaded before the layout method runs because each label takes its colours
		 * when it is created.
		 */
		TopPanel() {
			isFromMDepth = true;
			this.dataBGColor = mpApplet.receiveParams.getMarketDepthColors("DataBGColor");
			this.dataFGColor = mpApplet.receiveParams.getMarketDepthColors("DataFGColor");
			this.upBGColor = mpApplet.receiveParams.getGridColor("rowUpBG");
			this.upFGColor = mpApplet.receiveParams.getGridColor("rowUpFG");
			this.downBGColor = mpApplet.receiveParams.getGridColor("rowDnBG");
			this.downFGColor = mpApplet.receiveParams.getGridColor("rowDnFG");
			if (MPApplet.ParametersInfo.verticalMarketDepth == true)
				doVerticalLayout();
			else
				doHorizontalLayout();
		}

		/**
		 * In the full layout there are eight rows of four cells, each holding two title and value
		 * pairs. Basic mode uses four rows of one cell that hold only the bid and offer totals.
		 */
		private void doHorizontalLayout() {
			GridLayout gdlOut = null;
			if (!MPApplet.ParametersInfo.isBasicMDepth)
				gdlOut = new GridLayout(8, 4);
			else
				gdlOut = new GridLayout(4, 1);
			gdlOut.setVgap(1);
			gdlOut.setHgap(1);
			setLayout(gdlOut);
			
			// Every label is created even in basic mode, because refresh sets text on all of them
			// whether or not they were added.
			lbltotalBuyQty = new Label("Total Bid:", Label.CENTER);
			lbltotalBuyQtyVal = new Label("", Label.RIGHT);
			lbltotalSellQty = new Label("Total Offer:", Label.CENTER);
			lbltotalSellQtyVal = new Label("", Label.RIGHT);

			// The total bid value always uses the up colours and the total offer value always uses
			// the down colours, whatever the numbers are.
			lbltotalBuyQty.setBackground(titleBGColor);
			lbltotalBuyQty.setForeground(titleFGColor);
			lbltotalBuyQtyVal.setBackground(upBGColor);
			lbltotalBuyQtyVal.setForeground(upFGColor);
			lbltotalSellQty.setBackground(titleBGColor);
			lbltotalSellQty.setForeground(titleFGColor);
			lbltotalSellQtyVal.setBackground(downBGColor);
			lbltotalSellQtyVal.setForeground(downFGColor);

			labelOpen = new Label("Open", Label.CENTER);
			labelOpen.setBackground(titleBGColor);
			labelOpen.setForeground(titleFGColor);
			labelOpenData = new Label("", Label.RIGHT);
			labelOpenData.setBackground(this.dataBGColor);
			labelOpenData.setForeground(this.dataFGColor);

			labelHigh = new Label("High", Label.CENTER);
			labelHighData = new Label("", Label.RIGHT);
			labelLow = new Label("Low", Label.CENTER);
			labelLowData = new Label("", Label.RIGHT);
			labelHigh.setBackground(titleBGColor);
			labelHigh.setForeground(titleFGColor);
			labelHighData.setBackground(this.dataBGColor);
			labelHighData.setForeground(this.dataFGColor);
			labelLow.setBackground(titleBGColor);
			labelLow.setForeground(titleFGColor);
			labelLowData.setBackground(this.dataBGColor);
			labelLowData.setForeground(this.dataFGColor);
			lblCurrent = new Label("LTP", Label.CENTER);
			lblCurrent.setBackground(titleBGColor);
			lblCurrent.setForeground(titleFGColor);
			currentPanel = new CurrentPanel();
			currentPanel.setBackground(this.dataBGColor);
			currentPanel.setForeground(this.dataFGColor);
			labelVol = new Label("Volume", Label.CENTER);
			labelVol.setBackground(titleBGColor);
			labelVol.setForeground(titleFGColor);
			labelVolData = new Label("", Label.RIGHT);
			labelVolData.setBackground(this.dataBGColor);
			labelVolData.setForeground(this.dataFGColor);
			labelPrev_Close = new Label("Close", Label.CENTER);
			labelPrev_Close.setBackground(titleBGColor);
			labelPrev_Close.setForeground(titleFGColor);
			labelPrev_CloseData = new Label("", Label.RIGHT);
			labelPrev_CloseData.setBackground(this.dataBGColor);
			labelPrev_CloseData.setForeground(this.dataFGColor);

			labelPerChange = new Label("% Change", Label.CENTER);
			labelPerChange.setBackground(titleBGColor);
			labelPerChange.setForeground(titleFGColor);
			labelPerChangeData = new Label("", Label.RIGHT);
			labelPerChangeData.setBackground(this.dataBGColor);
			labelPerChangeData.setForeground(this.dataFGColor);
			labelWap = new Label("WAvg", Label.CENTER);
			labelWap.setBackground(titleBGColor);
			labelWap.setForeground(titleFGColor);
			labelWapData = new Label("", Label.RIGHT);
			labelWapData.setBackground(this.dataBGColor);
			labelWapData.setForeground(this.dataFGColor);
			labelAbsChange = new Label("Change", Label.CENTER);
			labelAbsChange.setBackground(titleBGColor);
			labelAbsChange.setForeground(titleFGColor);
			labelAbsChangeData = new Label("", Label.RIGHT);
			labelAbsChangeData.setBackground(this.dataBGColor);
			labelAbsChangeData.setForeground(this.dataFGColor);

			labelLowerCktLimit = new Label("Lower Circuit", Label.CENTER);
			labelLowerCktLimit.setBackground(titleBGColor);
			labelLowerCktLimit.setForeground(titleFGColor);
			labelLowerCktLimitData = new Label("", Label.RIGHT);
			labelLowerCktLimitData.setBackground(this.dataBGColor);
			labelLowerCktLimitData.setForeground(this.dataFGColor);
			labelUpperCktLimit = new Label("Upper Circuit", Label.CENTER);
			labelUpperCktLimit.setBackground(titleBGColor);
			labelUpperCktLimit.setForeground(titleFGColor);
			labelUpperCktLimitData = new Label("", Label.RIGHT);
			labelUpperCktLimitData.setBackground(this.dataBGColor);
			labelUpperCktLimitData.setForeground(this.dataFGColor);
			labelLTQ = new Label("LTQ", Label.CENTER);
			labelLTQ.setBackground(titleBGColor);
			labelLTQ.setForeground(titleFGColor);
			labelLTQData = new Label("", Label.RIGHT);
			labelLTQData.setBackground(this.dataBGColor);
			labelLTQData.setForeground(this.dataFGColor);

			label52Low = new Label("52 Week Low", Label.CENTER);
			label52Low.setBackground(titleBGColor);
			label52Low.setForeground(titleFGColor);
			label52LowData = new Label("", Label.RIGHT);
			label52LowData.setBackground(this.dataBGColor);
			label52LowData.setForeground(this.dataFGColor);
			label52High = new Label("52 Week High", Label.CENTER);
			label52High.setBackground(titleBGColor);
			label52High.setForeground(titleFGColor);
			label52HighData = new Label("", Label.RIGHT);
			label52HighData.setBackground(this.dataBGColor);
			label52HighData.setForeground(this.dataFGColor);
			
			// GridLayout fills cells row by row in add order, so these 32 components fill the 8 by
			// 4 grid exactly and the order of the adds sets the screen position of each one.
			if (!MPApplet.ParametersInfo.isBasicMDepth) {
			// first row.
			add(labelOpen);
			add(labelOpenData);
			add(labelWap);
			add(labelWapData);

			// second row
			add(labelHigh);
			add(labelHighData);
			add(labelPerChange);
			add(labelPerChangeData);

			// third row
			add(labelLow);
			add(labelLowData);
			add(labelAbsChange);
			add(labelAbsChangeData);

			// fourth row
			add(labelPrev_Close);
			add(labelPrev_CloseData);
			add(lblCurrent);
			add(currentPanel);

			// fifth row.
			add(labelVol);
			add(labelVolData);
			add(labelLTQ);
			add(labelLTQData);

			// Sixth row.
			add(labelUpperCktLimit);
			add(labelUpperCktLimitData);
			add(labelLowerCktLimit);
			add(labelLowerCktLimitData);

			// seventh row.
			add(label52Low);
			add(label52LowData);
			add(label52High);
			add(label52HighData);

			// last or eight row
			add(lbltotalBuyQty);
			add(lbltotalBuyQtyVal);
			add(lbltotalSellQty);
			add(lbltotalSellQtyVal);
			} else {
				add(lbltotalBuyQty);
				add(lbltotalBuyQtyVal);
				add(lbltotalSellQty);
				add(lbltotalSellQtyVal);
			}
		}

		/** Lays out the market depth summary for the vertical arrangement. */
		private void doVerticalLayout() {
			// In the full layout there are four rows of eight cells: a row of titles, then the row
			// of their values, repeated once. This puts each value directly under its title. Basic
			// mode uses one row of four cells.
			GridLayout gdlOut = null;
			if (!MPApplet.ParametersInfo.isBasicMDepth)
				gdlOut = new GridLayout(4, 8);
			else
				gdlOut = new GridLayout(1, 4);
			gdlOut.setHgap(1);
			setLayout(gdlOut);

			lbltotalBuyQty = new Label("Total Bids:", Label.CENTER);
			lbltotalBuyQtyVal = new Label("", Label.RIGHT);
			lbltotalSellQty = new Label("Total Offers:", Label.CENTER);
			lbltotalSellQtyVal = new Label("", Label.RIGHT);

			lbltotalBuyQty.setBackground(titleBGColor);
			lbltotalBuyQty.setForeground(titleFGColor);
			lbltotalBuyQtyVal.setBackground(upBGColor);
			lbltotalBuyQtyVal.setForeground(upFGColor);
			lbltotalSellQty.setBackground(titleBGColor);
			lbltotalSellQty.setForeground(titleFGColor);
			lbltotalSellQtyVal.setBackground(downBGColor);
			lbltotalSellQtyVal.setForeground(downFGColor);

			labelOpen = new Label("Open", Label.CENTER);
			labelOpen.setBackground(titleBGColor);
			labelOpen.setForeground(titleFGColor);
			labelOpenData = new Label("", Label.RIGHT);
			labelOpenData.setBackground(this.dataBGColor);
			labelOpenData.setForeground(this.dataFGColor);

			labelHigh = new Label("High", Label.CENTER);
			labelHighData = new Label("", Label.RIGHT);
			labelLow = new Label("Low", Label.CENTER);
			labelLowData = new Label("", Label.RIGHT);
			labelHigh.setBackground(titleBGColor);
			labelHigh.setForeground(titleFGColor);
			labelHighData.setBackground(this.dataBGColor);
			labelHighData.setForeground(this.dataFGColor);
			labelLow.setBackground(titleBGColor);
			labelLow.setForeground(titleFGColor);
			labelLowData.setBackground(this.dataBGColor);
			labelLowData.setForeground(this.dataFGColor);
			lblCurrent = new Label("LTP", Label.CENTER);
			lblCurrent.setBackground(titleBGColor);
			lblCurrent.setForeground(titleFGColor);
			currentPanel = new CurrentPanel();
			currentPanel.setBackground(this.dataBGColor);
			currentPanel.setForeground(this.dataFGColor);
			labelVol = new Label("Volume", Label.CENTER);
			labelVol.setBackground(titleBGColor);
			labelVol.setForeground(titleFGColor);
			labelVolData = new Label("", Label.RIGHT);
			labelVolData.setBackground(this.dataBGColor);
			labelVolData.setForeground(this.dataFGColor);
			labelPrev_Close = new Label("PrevClose", Label.CENTER);
			labelPrev_Close.setBackground(titleBGColor);
			labelPrev_Close.setForeground(titleFGColor);
			labelPrev_CloseData = new Label("", Label.RIGHT);
			labelPrev_CloseData.setBackground(this.dataBGColor);
			labelPrev_CloseData.setForeground(this.dataFGColor);

			labelPerChange = new Label("% Change", Label.CENTER);
			labelPerChange.setBackground(titleBGColor);
			labelPerChange.setForeground(titleFGColor);
			labelPerChangeData = new Label("", Label.RIGHT);
			labelPerChangeData.setBackground(this.dataBGColor);
			labelPerChangeData.setForeground(this.dataFGColor);
			labelWap = new Label("WAvg", Label.CENTER);
			labelWap.setBackground(titleBGColor);
			labelWap.setForeground(titleFGColor);
			labelWapData = new Label("", Label.RIGHT);
			labelWapData.setBackground(this.dataBGColor);
			labelWapData.setForeground(this.dataFGColor);
			labelAbsChange = new Label("Change", Label.CENTER);
			labelAbsChange.setBackground(titleBGColor);
			labelAbsChange.setForeground(titleFGColor);
			labelAbsChangeData = new Label("", Label.RIGHT);
			labelAbsChangeData.setBackground(this.dataBGColor);
			labelAbsChangeData.setForeground(this.dataFGColor);

			labelLowerCktLimit = new Label("Lr Ckt Limit", Label.CENTER);
			labelLowerCktLimit.setBackground(titleBGColor);
			labelLowerCktLimit.setForeground(titleFGColor);
			labelLowerCktLimitData = new Label("", Label.RIGHT);
			labelLowerCktLimitData.setBackground(this.dataBGColor);
			labelLowerCktLimitData.setForeground(this.dataFGColor);
			labelUpperCktLimit = new Label("Up Ckt Limit", Label.CENTER);
			labelUpperCktLimit.setBackground(titleBGColor);
			labelUpperCktLimit.setForeground(titleFGColor);
			labelUpperCktLimitData = new Label("", Label.RIGHT);
			labelUpperCktLimitData.setBackground(this.dataBGColor);
			labelUpperCktLimitData.setForeground(this.dataFGColor);
			labelLTQ = new Label("LTQ", Label.CENTER);
			labelLTQ.setBackground(titleBGColor);
			labelLTQ.setForeground(titleFGColor);
			labelLTQData = new Label("", Label.RIGHT);
			labelLTQData.setBackground(this.dataBGColor);
			labelLTQData.setForeground(this.dataFGColor);

			label52Low = new Label("52 Week Low", Label.CENTER);
			label52Low.setBackground(titleBGColor);
			label52Low.setForeground(titleFGColor);
			label52LowData = new Label("", Label.RIGHT);
			label52LowData.setBackground(this.dataBGColor);
			label52LowData.setForeground(this.dataFGColor);
			label52High = new Label("52 Week High", Label.CENTER);
			label52High.setBackground(titleBGColor);
			label52High.setForeground(titleFGColor);
			label52HighData = new Label("", Label.RIGHT);
			label52HighData.setBackground(this.dataBGColor);
			label52HighData.setForeground(this.dataFGColor);
			
			// Each title row is added in the same column order as the value row that follows it.
			// Reordering one row without the other would put values under the wrong titles.
			if (!MPApplet.ParametersInfo.isBasicMDepth) {
			// first row.
			add(lbltotalBuyQty);
			add(lbltotalSellQty);
			add(labelVol);
			add(labelWap);
			add(lblCurrent);
			add(labelLTQ);
			add(labelPerChange);
			add(label52Low);

			// second row
			add(lbltotalBuyQtyVal);
			add(lbltotalSellQtyVal);
			add(labelVolData);
			add(labelWapData);
			add(currentPanel);
			add(labelLTQData);
			add(labelPerChangeData);
			add(label52LowData);

			// third row
			add(labelAbsChange);
			add(labelLowerCktLimit);
			add(labelUpperCktLimit);
			add(labelOpen);
			add(labelHigh);
			add(labelLow);
			add(labelPrev_Close);
			add(label52High);

			// fourth row
			add(labelAbsChangeData);
			add(labelLowerCktLimitData);
			add(labelUpperCktLimitData);
			add(labelOpenData);
			add(labelHighData);
			add(labelLowData);
			add(labelPrev_CloseData);
			add(label52HighData);
			} else {
				add(lbltotalBuyQty);
				add(lbltotalBuyQtyVal);
				add(lbltotalSellQty);
				add(lbltotalSellQtyVal);
			}
		}

		/**
		 * MCX and NCDEX get their own captions for the high and low labels, and every other
		 * exchange gets the 52-week captions. The match trims the name and ignores case, so " mcx"
		 * counts as MCX.
		 */
		public void set52HiLoLabel(String exchange) {
			if (exchange.trim().equalsIgnoreCase("MCX")) {
				label52High.setText("Life Time High");
				label52Low.setText("Life Time Low");
			} else if (exchange.trim().equalsIgnoreCase("NCDEX")) {
				label52High.setText("Yearly High");
				label52Low.setText("Yearly Low");
			} else {
				label52High.setText("52 Week High");
				label52Low.setText("52 Week Low");
			}
		}

		/**
		 * All quote fields are read again on each call, and a null or blank field leaves its
		 * figure at 0. Every field except % change is parsed without a catch, so malformed text
		 * throws before any label is changed. The labels are then updated and painted at once, and
		 * the 52-week pair is resolved last.
		 */
		public void refresh() {

			double val = 0, preVal = 0, totalBuyQty = 0, totalSellQty = 0, open = 0, high = 0, low = 0, prev_close = 0, perChange = 0, wap = 0, absChange = 0, urCktLimit = 0, lrCktLimit = 0, Low52Data = 0, hi52Data = 0;
			int volume = 0, LTQ = 0;
			java.awt.Image imgMdepth = null;
			String tmp = "";
			// The grouping comes from the default locale. The totals are formatted with this setup
			// before the minimum fraction digits are raised further down.
			NumberFormat nf = NumberFormat.getInstance();
			nf.setMinimumFractionDigits(0);

			// currency exchanges show four decimals
			if (exchange.equalsIgnoreCase("CDNSE")
					|| exchange.equalsIgnoreCase("MCXSX")) {
				nf.setMinimumFractionDigits(4);
				nf.setMaximumFractionDigits(4);
			}
			// Only this lookup and the previous-value lookup trim the exchange name. The other
			// field keys use the exchange name exactly as stored.
			tmp = mpApplet.feedProcessor.getQuoteFieldValue(scrip, exchange
					.trim()
					+ "." + mpApplet.ExchangeFields.IndField);
			if (tmp != null && tmp.trim().length() > 0) {
				val = Double.valueOf(tmp.trim()).doubleValue();
			}

			tmp = mpApplet.feedProcessor.getQuoteFieldValue(scrip, exchange
					.trim()
					+ "." + "PREV_" + mpApplet.ExchangeFields.IndField);
			if (tmp != null && tmp.trim().length() > 0) {
				preVal = Double.valueOf(tmp.trim()).doubleValue();
			}

			// This chooses the arrow for the LTP cell. A value of 101 against a previous 100 shows
			// upImage, 99 shows dnImage, and an equal value or a previous value of 0 shows
			// sameImage.
			if (preVal != 0) {
				if (val < preVal)
					imgMdepth = dnImage;
				else if (val == preVal)
					imgMdepth = sameImage;
				else
					imgMdepth = upImage;
			} else
				imgMdepth = sameImage;

			tmp = mpApplet.feedProcessor.getQuoteFieldValue(scrip, exchange
					+ "." + MPApplet.ParametersInfo.dqfTotBuyQty);
			if (tmp != null && tmp.trim().length() > 0)
				totalBuyQty = Double.valueOf(tmp.trim()).doubleValue();
			tmp = mpApplet.feedProcessor.getQuoteFieldValue(scrip, exchange
					+ "." + MPApplet.ParametersInfo.dqfTotSellQty);
			if (tmp != null && tmp.trim().length() > 0)
				totalSellQty = Double.valueOf(tmp.trim()).doubleValue();

			tmp = mpApplet.feedProcessor.getQuoteFieldValue(scrip, exchange
					+ "." + MPApplet.ParametersInfo.dqfOpen);
			if (tmp != null && tmp.trim().length() > 0)
				open = Double.valueOf(tmp.trim()).doubleValue();

			tmp = mpApplet.feedProcessor.getQuoteFieldValue(scrip, exchange
					+ "." + MPApplet.ParametersInfo.dqfHigh);
			if (tmp != null && tmp.trim().length() > 0)
				high = Double.valueOf(tmp.trim()).doubleValue();

			tmp = mpApplet.feedProcessor.getQuoteFieldValue(scrip, exchange
					+ "." + MPApplet.ParametersInfo.dqfLow);
			if (tmp != null && tmp.trim().length() > 0)
				low = Double.valueOf(tmp.trim()).doubleValue();

			tmp = mpApplet.feedProcessor.getQuoteFieldValue(scrip, exchange
					+ "." + MPApplet.ParametersInfo.dqfTTQ);
			// Volume and LTQ are parsed as int, so decimal text or a number outside the int range
			// throws NumberFormatException.
			if (tmp != null && tmp.trim().length() > 0)
				volume = Integer.valueOf(tmp.trim()).intValue();

			tmp = mpApplet.feedProcessor.getQuoteFieldValue(scrip, exchange
					+ "." + MPApplet.ParametersInfo.dqfClose);
			if (tmp != null && tmp.trim().length() > 0)
				prev_close = Double.valueOf(tmp.trim()).doubleValue();

			tmp = mpApplet.feedProcessor.getQuoteFieldValue(scrip, exchange
					+ "." + MPApplet.ParametersInfo.dqfPerChange);
			if (tmp != null && tmp.trim().length() > 0) {
				try {
					perChange = Double.valueOf(tmp.trim()).doubleValue();
				} catch (NumberFormatException nE) {
					perChange = 0;
				}
			}

			tmp = mpApplet.feedProcessor.getQuoteFieldValue(scrip, exchange
					+ "." + MPApplet.ParametersInfo.dqfWgtAvg);
			if (tmp != null && tmp.trim().length() > 0)
				wap = Double.valueOf(tmp.trim()).doubleValue();

			tmp = mpApplet.feedProcessor.getQuoteFieldValue(scrip, exchange
					+ "." + MPApplet.ParametersInfo.dqfOpen);
			if (tmp != null && tmp.trim().length() > 0)
				open = Double.valueOf(tmp.trim()).doubleValue();

			tmp = mpApplet.feedProcessor.getQuoteFieldValue(scrip, exchange
					+ "." + MPApplet.ParametersInfo.dqfLTQ);
			if (tmp != null && tmp.trim().length() > 0)
				LTQ = Integer.valueOf(tmp.trim()).intValue();

			tmp = mpApplet.feedProcessor.getQuoteFieldValue(scrip, exchange
					+ "." + MPApplet.ParametersInfo.dqfUpperCktLt);
			// A negative limit is accepted only when the scrip contains "~S:". Otherwise it stays
			// 0, so "-5" for a plain scrip shows as 0.
			if (tmp != null && tmp.trim().length() > 0)
				if (!tmp.trim().startsWith("-")
						|| (tmp.trim().startsWith("-") && scrip
								.contains("~S:")))
					urCktLimit = Double.valueOf(tmp.trim()).doubleValue();

			tmp = mpApplet.feedProcessor.getQuoteFieldValue(scrip, exchange
					+ "." + MPApplet.ParametersInfo.dqfLowerCktLt);
			if (tmp != null && tmp.trim().length() > 0)
				if (!tmp.trim().startsWith("-")
						|| (tmp.trim().startsWith("-") && scrip
								.contains("~S:")))
					lrCktLimit = Double.valueOf(tmp.trim()).doubleValue();
			// The change is worked out here from LTP and close, not read from the feed. With an
			// LTP of 105.5 and a close of 100 it is 5.5, and up colours are applied. If either
			// value is 0 the change is 0 and the neutral data colours are used.
			if (val != 0 && prev_close != 0) {
				absChange = val - prev_close;
			} else {
				absChange = 0;
			}
			// The % change label is coloured by the sign of the computed absolute change, not by
			// the feed's % change value.
			if (absChange > 0) {
				labelAbsChangeData.setBackground(this.upBGColor);
				labelAbsChangeData.setForeground(this.upFGColor);
				labelPerChangeData.setBackground(this.upBGColor);
				labelPerChangeData.setForeground(this.upFGColor);
			} else if (absChange < 0) {
				labelAbsChangeData.setBackground(downBGColor);
				labelAbsChangeData.setForeground(downFGColor);
				labelPerChangeData.setBackground(downBGColor);
				labelPerChangeData.setForeground(downFGColor);
			} else {
				labelAbsChangeData.setBackground(this.dataBGColor);
				labelAbsChangeData.setForeground(this.dataFGColor);
				labelPerChangeData.setBackground(this.dataBGColor);
				labelPerChangeData.setForeground(this.dataFGColor);
			}
			// Calling paint directly on the label's own Graphics draws the new text at once
			// instead of waiting for a queued repaint. The isShowing check keeps this from running
			// for a label that is not on screen.
			lbltotalBuyQtyVal.setText(nf.format(totalBuyQty));
			if (lbltotalBuyQtyVal.isShowing())
				lbltotalBuyQtyVal.paint(lbltotalBuyQtyVal.getGraphics());

			lbltotalSellQtyVal.setText(nf.format(totalSellQty));
			if (lbltotalSellQtyVal.isShowing())
				lbltotalSellQtyVal.paint(lbltotalSellQtyVal.getGraphics());

			// Volume and LTQ are printed with String.valueOf, so unlike the other figures they get
			// no grouping separators.
			labelVolData.setText(String.valueOf(volume));
			if (labelVolData.isShowing())
				labelVolData.paint(labelVolData.getGraphics());

			labelLTQData.setText(String.valueOf(LTQ));
			if (labelLTQData.isShowing())
				labelLTQData.paint(labelLTQData.getGraphics());

			// prices on non-currency exchanges show at least two decimals
			if (!exchange.equalsIgnoreCase("CDNSE")
					&& !exchange.equalsIgnoreCase("MCXSX"))
				nf.setMinimumFractionDigits(2);
			// From here on, prices on other exchanges use at least two decimals, so 100 prints as
			// "100.00". Currency exchanges keep their fixed four decimals.
			currentPanel.setData(nf.format(val), imgMdepth);
			if (currentPanel.isShowing())
				currentPanel.paint(currentPanel.getGraphics());

			labelHighData.setText(nf.format(high));
			if (labelHighData.isShowing())
				labelHighData.paint(labelHighData.getGraphics());

			labelLowData.setText(nf.format(low));
			if (labelLowData.isShowing())
				labelLowData.paint(labelLowData.getGraphics());

			labelPrev_CloseData.setText(nf.format(prev_close));
			if (labelPrev_CloseData.isShowing())
				labelPrev_CloseData.paint(labelPrev_CloseData.getGraphics());

			labelWapData.setText(nf.format(wap));
			if (labelWapData.isShowing())
				labelWapData.paint(labelWapData.getGraphics());

			labelOpenData.setText(nf.format(open));
			if (labelOpenData.isShowing())
				labelOpenData.paint(labelOpenData.getGraphics());

			labelPerChangeData.setText(nf.format(perChange));
			if (labelPerChangeData.isShowing())
				labelPerChangeData.paint(labelPerChangeData.getGraphics());

			labelAbsChangeData.setText(nf.format(absChange));
			if (labelAbsChangeData.isShowing())
				labelAbsChangeData.paint(labelAbsChangeData.getGraphics());

			labelUpperCktLimitData.setText(nf.format(urCktLimit));
			if (labelUpperCktLimitData.isShowing())
				labelUpperCktLimitData.paint(labelUpperCktLimitData
						.getGraphics());

			labelLowerCktLimitData.setText(nf.format(lrCktLimit));
			if (labelLowerCktLimitData.isShowing())
				labelLowerCktLimitData.paint(labelLowerCktLimitData
						.getGraphics());

			// An index found in indicesMap takes its pair from the cached "low:high" string. When
			// no entry can be read, the pair comes from the 52-week quote fields, and it is cached
			// only when both values are above 0.
			if (indicesMap.containsKey(((exchange + "!" + scrip).trim())
					.toUpperCase())) {
				if ((tmp = indicesMap.get(exchange + "!" + scrip)) != null) {
					int id = -1;
					if ((id = tmp.trim().indexOf(":")) != -1) {
						Low52Data = Double.valueOf(tmp.trim().substring(0, id))
								.doubleValue();
						hi52Data = Double.valueOf(tmp.trim().substring(id + 1))
								.doubleValue();
					}
				} else {
					String tmpHiLow = "";
					if ((tmp = mpApplet.feedProcessor.getQuoteFieldValue(scrip,
							exchange + "." + MPApplet.ParametersInfo.dqf52WeekLow)) != null) {
						tmpHiLow = tmp.trim();
						Low52Data = Double.valueOf(tmp.trim()).doubleValue();
					}
					tmpHiLow += (tmp == null ? "0.0" : ":");

					if ((tmp = mpApplet.feedProcessor.getQuoteFieldValue(scrip,
							exchange + "." + MPApplet.ParametersInfo.dqf52WeekHigh)) != null) {
						tmpHiLow += (tmp == null ? "0.0" : tmp);
						hi52Data = Double.valueOf(tmp.trim()).doubleValue();
					}
					if (Low52Data > 0 && hi52Data > 0)
						indicesMap.put(exchange + "!" + scrip, tmpHiLow);
				}
				label52LowData.setText(nf.format(Low52Data));
				label52HighData.setText(nf.format(hi52Data));
			} else {
				load52WeekHiLo();
				// A zero value shows as "NA". NSE scrips whose name contains '~' always show "NA"
				// even when a value was found.
				if (weekLow != 0
						&& (scrip.indexOf('~') == -1 || !exchange
								.trim().equals("NSE")))
					label52LowData.setText(nf.format(weekLow));
				else
					label52LowData.setText("NA");

				if (weekHigh != 0
						&& (scrip.indexOf('~') == -1 || !exchange
								.trim().equals("NSE")))
					label52HighData.setText(nf.format(weekHigh));
				else
					label52HighData.setText("NA");
			}
			if (label52LowData.isShowing())
				label52LowData.paint(label52LowData.getGraphics());

			if (label52HighData.isShowing())
				label52HighData.paint(label52HighData.getGraphics());
		}

		/**
		 * When both exchange and scrip are blank, every paint opens the ticker panel's security
		 * selector. This keeps prompting until a security is chosen.
		 */
		public void paint(Graphics g) {
			doLayout();
			super.paint(g);

			// no security chosen yet: ask the user to pick one
			if (exchange != null
					&& scrip != null
					&& (exchange.trim().equalsIgnoreCase("") && scrip
							.trim().equalsIgnoreCase(""))) {
				tickerPanel.openSelectSecurity();
			}
		}
	}

	/**
	 * mpApplet and the title and data colours are set before TopPanel is built, because its
	 * constructor and layout read them.
	 */
	MarketDepth(long windowHandle, String exchange, String scrip,
			java.awt.Image upImage, java.awt.Image dnImage,
			java.awt.Image sameImage, MPApplet mpApplet, String windowType) {
		this.windowHandle = windowHandle;
		this.exchange = exchange;
		this.scrip = scrip;
		this.upImage = upImage;
		this.dnImage = dnImage;
		this.sameImage = sameImage;
		this.mpApplet = mpApplet;
		this.titleBGColor = mpApplet.receiveParams
				.getMarketDepthColors("TitleBGColor");
		this.titleFGColor = mpApplet.receiveParams
				.getMarketDepthColors("TitleFGColor");
		this.dataBGColor = mpApplet.receiveParams
				.getMarketDepthColors("DataBGColor");
		this.dataFGColor = mpApplet.receiveParams
				.getMarketDepthColors("DataFGColor");
		this.windowType = windowType;
		addFocusListener(this);
		tickerPanel = new TickerPanel(this, mpApplet);
		tickerPanel.setFont(mpApplet.receiveParams.marketWatchFonts);
		tickerPanel.addKeyListener(this);
		tickerPanel.addFocusListener(this);
		// The ticker panel is offered only the exchanges in mpApplet.assignedExchangeList.
		tickerPanel.fillExchange(mpApplet.assignedExchangeList);
		// The top panel is made also without a security (the snap quote opens so, and its
		// ticker panel picks one); showReport, setExchangeScrip and refreshTopPanel use it.
		topPanel = new TopPanel();
		topPanel.setFont(mpApplet.receiveParams.marketWatchFonts);
		topPanel.set52HiLoLabel(exchange);
		// A security is preselected and the panel made a focus cycle root only when both exchange
		// and scrip are non-empty. The true passed here differs from the false that
		// setExchangeScrip passes.
		if (!exchange.equalsIgnoreCase("") && !scrip.equalsIgnoreCase("")) {
			tickerPanel.selectExchangeScrip(exchange, scrip, true);
			setFocusCycleRoot(true);
		}
	}

	/**
	 * Builds the window: ticker selector and depth grid on the left, summary panel to the south
	 * (vertical) or east.
	 */
	public Panel showReport(Color dataBGColor, Color dataFGColor,
			Color titleBGColor, Color titleFGColor) {


				// The colours passed in replace the ones loaded in the constructor. The grid built
				// below uses the data colours for every cell.
				setLayout(new BorderLayout());
		
		this.dataBGColor = dataBGColor;
		this.dataFGColor = dataFGColor;
		this.titleBGColor = titleBGColor;
		this.titleFGColor = titleFGColor;

		topPanel.setBackground(Color.black);
		topPanel.setForeground(titleFGColor);

		Panel leftPanel = new Panel();
		leftPanel.setLayout(new BorderLayout());

		// Basic mode leaves out the ticker selector, so the window shows only the grid and the
		// totals.
		if(!MPApplet.ParametersInfo.isBasicMDepth)
			leftPanel.add(tickerPanel, BorderLayout.NORTH);
		leftPanel.add(createTable(), BorderLayout.CENTER);
		if (MPApplet.ParametersInfo.verticalMarketDepth == true) {
			this.add(leftPanel, BorderLayout.CENTER);
			this.add(topPanel, BorderLayout.SOUTH);
		} else {
			this.add(leftPanel, BorderLayout.CENTER);
			this.add(topPanel, BorderLayout.EAST);
		}

		// The summary is filled straight away so it does not appear empty until the first feed
		// update.
		refreshTopPanel();
		return this;
	}

	/**
	 * Row 0 holds the exchange's market depth column titles, and rows 1 to n hold the depth
	 * levels. For example, 5 records from the feed make a table of 6 rows. The cell in row r and
	 * column c reads level r - 1 under the key exchange + "." + title c.
	 */
	private Panel createTable() {
		Table grid = null;
		String[] columnTitle = mpApplet.ExchangeFields
				.getMarketDepthColumns(exchange.trim());
		int numberOfRecords = mpApplet.feedProcessor.getMdepthNumberOfRecords(
				exchange.trim(), scrip.trim());
		int numberOfColumns = columnTitle.length;
		grid = new Table(new String(exchange.trim() + "." + scrip.trim()),
				numberOfRecords + 1, numberOfColumns, mpApplet);
		this.grid = grid;
		grid.addKeyListener(this);
		grid.addFocusListener(this);
		for (int col = 0; col < numberOfColumns
				&& col < columnTitle.length; col++) {
			grid.setCellValue(0, col, columnTitle[col].trim());
		}
		grid.setRow3D(0, false);
		grid.setCol3D(0, false);
		// Freezing the title row keeps it in view while the depth rows scroll.
		grid.setNumberOfFrozenRows(1);
		grid.setNumberOfFrozenColumns(0);
		grid.setRowAlignment(0, Table.CENTER);
		grid.autoSizeRow(0);
		grid.setRowMoving(false);
		grid.setTitleRowColor(mpApplet.receiveParams
				.getMarketDepthColors("GridTitleFG"), mpApplet.receiveParams
				.getMarketDepthColors("GridTitleBG"));
		grid.setSelectedRowColor(mpApplet.receiveParams
				.getGridColor("SelectedRowBG"), mpApplet.receiveParams
				.getGridColor("SelectedRowFG"));
		grid.setwindowBgColor(mpApplet.receiveParams.gridWndBgColor);
		grid.setGridLineColors(mpApplet.receiveParams
				.getMarketDepthColors("HorizontalGridColor"),
				mpApplet.receiveParams
						.getMarketDepthColors("HorizontalGridColor"));
		grid.setVerticalGridLineColor(mpApplet.receiveParams
				.getMarketDepthColors("VerticalGridColor"));
		
		grid.setFont(mpApplet.receiveParams.marketWatchFonts);
		for (int row = 1; row < numberOfRecords + 1; row++) {
			for (int col = 0; col < numberOfColumns
					&& col < columnTitle.length; col++) {
				String tmpStr = "";
				tmpStr = mpApplet.feedProcessor.getMdepthFieldValue(scrip,
						exchange + "."
								+ mpApplet.ExchangeFields
										.getMarketDepthColumns(exchange.trim())[col]
										.trim(), row - 1);
				grid.setCellColor(row, col, dataFGColor, dataBGColor);
				grid.setCellValue(row, col, tmpStr);
			}
			grid.setRowAlignment(row, Table.RIGHT);
		}
		grid.setFocusable(true);
		return grid;
	}

	/**
	 * A blank exchange or scrip is ignored. This only updates the fields, the 52-week captions and
	 * the ticker selection. The grid and summary change on the next refresh.
	 */
	public void setExchangeScrip(String exchange, String scrip) {
		if (!exchange.equalsIgnoreCase("") && !scrip.equalsIgnoreCase("")) {
			this.exchange = exchange;
			this.scrip = scrip;
			topPanel.set52HiLoLabel(this.exchange);
			if (tickerPanel != null)
				tickerPanel.selectExchangeScrip(exchange, scrip, false);
		}
	}

	/**
	 * The match ignores case but does not trim, so "NSE " does not match "NSE".
	 */
	public boolean isThisMdepthFor(String exchange, String scrip) {
		if (this.exchange.equalsIgnoreCase(exchange)
				&& this.scrip.equalsIgnoreCase(scrip)) {
			return true;
		}
		return false;
	}

	/**
	 * This reshapes the existing grid to the exchange's current column set and record count, then
	 * writes every title and cell again. It needs showReport to have created the grid first.
	 */
	public void refreshMdepthPanel() {

		String tmpString = "";
		String[] columnTitle = mpApplet.ExchangeFields
				.getMarketDepthColumns(exchange.trim());
		int numberOfRecords = mpApplet.feedProcessor.getMdepthNumberOfRecords(
				exchange.trim(), scrip.trim());
		int numberOfColumns = columnTitle.length;

		int numOfGridRows = grid.getNumberOfRows();
		int numOfGridCol = grid.getNumberOfColumns();

		// When the grid has more columns than needed, the column at index numberOfColumns - 1 is
		// deleted once per extra column. For example, 6 columns cut to 4 means two deletions at
		// index 3. Every remaining header and cell is rewritten below.
		if (numOfGridCol < numberOfColumns) {
			for (int i = numOfGridCol; i < numberOfColumns; i++) {
				grid.addColumn();
			}
		} else if (numOfGridCol > numberOfColumns) {
			for (int col = numberOfColumns - 1, count = numberOfColumns - 1; count < numOfGridCol - 1; count++) {
				grid.deleteColumn(col);
			}
		}
		// Rows are only added here. Surplus rows are removed after the data has been written.
		for (int i = numOfGridRows; i < numberOfRecords + 1; i++) {
			grid.addRow();
		}

		for (int col = 0; col < numberOfColumns
				&& col < columnTitle.length; col++) {
			grid.setCellValue(0, col, columnTitle[col].trim());
		}

		grid.setRow3D(0, false);
		grid.setCol3D(0, false);
		grid.setNumberOfFrozenRows(1);
		grid.setNumberOfFrozenColumns(0);
		grid.setRowAlignment(0, Table.CENTER);
		grid.autoSizeRow(0);

		grid.setTitleRowColor(mpApplet.receiveParams
				.getMarketDepthColors("GridTitleFG"), mpApplet.receiveParams
				.getMarketDepthColors("GridTitleBG"));

		// After the loop, row equals numberOfRecords + 1, the first index past the data. The trim
		// below relies on that value.
		int row = 0;
		for (row = 1; row < numberOfRecords + 1; row++) {
			for (int col = 0; col < numberOfColumns
					&& col < columnTitle.length; col++) {
				grid.setCellColor(row, col, dataFGColor, dataBGColor);
				grid.setCellAlignment(row, col, Table.RIGHT);
				tmpString = mpApplet.feedProcessor.getMdepthFieldValue(scrip,
						exchange + "."
								+ mpApplet.ExchangeFields
										.getMarketDepthColumns(exchange.trim())[col]
										.trim(), row - 1);
				grid.setCellValue(row, col, tmpString);
			}
		}

		// drop the rows left over from a deeper previous depth
		for (int count = row; count < numOfGridRows; count++) {
			// Each pass deletes the row at that same index, because the rows below it move up. A
			// grid of 6 rows cut to 3 records has row at 4 and deletes twice, leaving 4 rows.
			grid.deleteRow(row);
		}

		grid.autoSizeTable();
		grid.repaint();
	}

	public void refreshTopPanel() {
		topPanel.refresh();
	}

	/**
	 * This finds the first title in row 0 that equals columnName, ignoring case and spaces at
	 * either end. It returns null when no grid exists yet and "" when no column matches.
	 */
	public String getCellValueByColumnName(String columnName, int rowNo) {
		if (grid == null)
			return null;
		String tmpStr = "";
		for (int i = 0; i < grid.getNumberOfColumns(); i++) {
			tmpStr = grid.getCellValue(0, i);
			if (tmpStr.trim().equalsIgnoreCase(columnName.trim()))
				return grid.getCellValue(rowNo, i);
		}
		return "";
	}

	/**
	 * Under BOLT mapping, numeric-pad plus or minus without modifiers opens a normal Buy or Sell
	 * form. Buy is prefilled with the row's best sell rate and quantity, and Sell with the best
	 * buy side. A VK_ADD or VK_SUBTRACT with a modifier, or key code 187 or 189 with Shift, goes
	 * through the fastOrderEntry choice instead. Escape closes the window. mpApplet.isMarketDepth
	 * is left true afterwards.
	 */
	private void boltKeyPressed(KeyEvent kE) {
		int row = grid.getCurrentRow();
		if (kE.getKeyCode() == KeyEvent.VK_ADD && !kE.isShiftDown()
				&& !kE.isControlDown()) {
			lastSelectedRow = row;
			mpApplet.isMarketDepth = true;
			mpApplet.openOrderForm("Buy", scrip, exchange, getCellValueByColumnName("BestSellRate", row), getCellValueByColumnName("BestSellQty", row));
			kE.consume();
		} else if (kE.getKeyCode() == KeyEvent.VK_SUBTRACT && !kE.isShiftDown()
				&& !kE.isControlDown()) {
			lastSelectedRow = row;
			mpApplet.isMarketDepth = true;
			mpApplet.openOrderForm("Sell", scrip, exchange, getCellValueByColumnName("BestBuyRate", row), getCellValueByColumnName("BestBuyQty", row));
			kE.consume();
		} else if (kE.getKeyCode() != KeyEvent.VK_ADD
				&& !(kE.isShiftDown() && kE.getKeyCode() == 187)) {
			if (kE.getKeyCode() != KeyEvent.VK_SUBTRACT
					&& !(kE.isShiftDown() && kE.getKeyCode() == 189)) {
				if (kE.getKeyCode() == KeyEvent.VK_ESCAPE) {
					mpApplet.windowManager.deleteWindow(windowHandle);
					kE.consume();
				}
			} else {
				lastSelectedRow = row;
				mpApplet.isMarketDepth = true;
				if (MPApplet.ParametersInfo.fastOrderEntry)
					mpApplet.openFastOrderForm("Sell", scrip, exchange, getCellValueByColumnName("BestBuyRate", row), getCellValueByColumnName("BestBuyQty",row));
				else
					mpApplet.openOrderForm("Sell", scrip, exchange, getCellValueByColumnName("BestBuyRate", row), getCellValueByColumnName("BestBuyQty", row));
				kE.consume();
			}
		} else {
			lastSelectedRow = row;
			mpApplet.isMarketDepth = true;
			if (MPApplet.ParametersInfo.fastOrderEntry)
				mpApplet.openFastOrderForm("Buy", scrip, exchange, getCellValueByColumnName("BestSellRate", row), getCellValueByColumnName("BestSellQty", row));
			else
				mpApplet.openOrderForm("Buy", scrip, exchange, getCellValueByColumnName("BestSellRate", row), getCellValueByColumnName("BestSellQty", row));
			kE.consume();
		}
	}
	
	/**
	 * This adds up the column from row 1 through the given row. With BestBuyQty values of 100, 200
	 * and 50 and a row of 3, it returns "350". If any cell is not an integer, it returns that
	 * row's own value instead. Row 0 gives "0".
	 */
	public String calculateQty(String fieldName, int row) {
		int qty=0;
		try {
			for(int i=1; i<=row; i++) {
				String val = getCellValueByColumnName(fieldName, i);
				qty = qty + Integer.parseInt(val);
			}
			return Integer.toString(qty);
		} catch(Exception e) {
			return getCellValueByColumnName(fieldName, row);
		}
	}

	/**
	 * In the default mapping, F1 and F2 open Buy and Sell with the selected row's own quantity.
	 * Plus and minus use the cumulative quantity from calculateQty, and Escape closes the window.
	 * mpApplet.rowInMDepth is set to the row, and isMarketDepth is true only while the form is
	 * being opened.
	 */
	public void keyPressed(KeyEvent kE) {
		if (mpApplet.receiveParams.keyMapping.equalsIgnoreCase("BOLT")) {
			boltKeyPressed(kE);
			return;
		}
		int row = grid.getCurrentRow();
		if (kE.getKeyCode() == KeyEvent.VK_F1 && !kE.isShiftDown()&& !kE.isControlDown()) {
			lastSelectedRow = row;
			mpApplet.rowInMDepth = lastSelectedRow;
			mpApplet.isMarketDepth = true;
			mpApplet.openOrderForm("Buy", scrip, exchange, getCellValueByColumnName("BestSellRate", row), getCellValueByColumnName("BestSellQty", row));
			mpApplet.isMarketDepth = false;
			kE.consume();
		} else if (kE.getKeyCode() == KeyEvent.VK_F2 && !kE.isShiftDown()&& !kE.isControlDown()) {
			lastSelectedRow = row;
			mpApplet.rowInMDepth = lastSelectedRow;
			mpApplet.isMarketDepth = true;
			mpApplet.openOrderForm("Sell", scrip, exchange, getCellValueByColumnName("BestBuyRate", row), getCellValueByColumnName("BestBuyQty", row));
			mpApplet.isMarketDepth = false;
			kE.consume();
		} else if (kE.getKeyCode() != KeyEvent.VK_ADD&& !(kE.isShiftDown() && kE.getKeyCode() == 187)) {
			if (kE.getKeyCode() != KeyEvent.VK_SUBTRACT && !(kE.isShiftDown() && kE.getKeyCode() == 189)) {
				if (kE.getKeyCode() == KeyEvent.VK_ESCAPE) {
					mpApplet.windowManager.deleteWindow(windowHandle);
					kE.consume();
				}
			} else {
				lastSelectedRow = row;
				mpApplet.rowInMDepth = lastSelectedRow;
				mpApplet.isMarketDepth = true;
				if (MPApplet.ParametersInfo.fastOrderEntry)
					mpApplet.openFastOrderForm("Sell", scrip, exchange, getCellValueByColumnName("BestBuyRate", row), calculateQty("BestBuyQty", row));
				else
					mpApplet.openOrderForm("Sell", scrip, exchange, getCellValueByColumnName("BestBuyRate", row), calculateQty("BestBuyQty", row));
				mpApplet.isMarketDepth = false;
				kE.consume();
			}
		} else {
			lastSelectedRow = row;
			mpApplet.rowInMDepth = lastSelectedRow;
			mpApplet.isMarketDepth = true;
			if (MPApplet.ParametersInfo.fastOrderEntry)
				mpApplet.openFastOrderForm("Buy", scrip, exchange, getCellValueByColumnName("BestSellRate", row), calculateQty("BestSellQty", row));
			else
				mpApplet.openOrderForm("Buy", scrip, exchange, getCellValueByColumnName("BestSellRate", row), calculateQty("BestSellQty", row));
			mpApplet.isMarketDepth = false;
			kE.consume();
		}
	}

	public void keyReleased(KeyEvent kE) {
	}

	public void keyTyped(KeyEvent kE) {
	}

	/**
	 * Focus given to the panel is passed on to the grid, so arrow keys and the order keys work
	 * without clicking the grid first.
	 */
	public void focusGained(FocusEvent focusEvent) {
		if (grid != null)
			grid.requestFocus();
	}

	public void focusLost(FocusEvent focusEvent) {
	}

	/**
	 * With an sID the scrip is sent as scrip + "~" + sID. Integer.MIN_VALUE is passed for all four
	 * numeric arguments.
	 */
	public void refreshReport(String exchange, String scrip, String sID) {
		if (sID == null)
			mpApplet.showMarketDepth(exchange, scrip, Integer.MIN_VALUE,
					Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE,
					windowType);
		else
			mpApplet.showMarketDepth(exchange, scrip + "~" + sID,
					Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE,
					Integer.MIN_VALUE, windowType);
	}

	/**
	 * Hot keys use the same handling as ordinary key presses.
	 */
	public void hotKeyPressed(KeyEvent kE) {
		keyPressed(kE);
	}

	/**
	 * This sets weekLow and weekHigh from one of four sources. CDNSE and ACE use the company
	 * information URL, other exchanges use the contract cache or the 52-week quote fields, and
	 * plain BSE or NSE scrips use load52WeekHiLoFromDB. Which branch runs depends on
	 * tradingCalls.gT and the exchange. Any case that matches no branch leaves both values at 0.
	 */
	private void load52WeekHiLo() {
		String[] contInfo = (String[]) null;
		String contractInfo = null;
		String token = null;
		String tmp = null;

		if (searchedExchange != null
				&& searchedExchange.trim().equalsIgnoreCase(exchange)
				&& searchedTicker != null
				&& searchedTicker.equalsIgnoreCase(scrip)) {
			return;
		}

		// Both values are reset before the lookup, so a lookup that fails or finds nothing leaves
		// 0 rather than the previous security's figures.
		searchedTicker = scrip;
		weekLow = 0;
		weekHigh = 0;

		// The URL, cache and quote-field sources are used when tradingCalls.gT is false or the
		// exchange is MCX.
		if (!mpApplet.tradingCalls.gT || exchange.trim().equalsIgnoreCase("MCX")) {
			try {
				String key = (exchange.trim() + "!" + searchedTicker.trim())
						.toUpperCase();
				String checkHiToken = "52Week High";
				String checkLoToken = "52Week Low";

				if (exchange.trim().equalsIgnoreCase("CDNSE")
						|| exchange.trim().equalsIgnoreCase("ACE")) {
					if (highLowMap.containsKey(key))
						contractInfo = highLowMap.get(key);
					else {
						DataURL dataURL = new DataURL(
								mpApplet.receiveParams.CompanyInformationUrl
										+ "?Scrip=" + searchedTicker
										+ "&Exchange=" + exchange, null);
						// On a failed fetch, nothing is cached and weekLow/weekHigh
						// stay 0.
						if (!dataURL.executeURL())
							return;

						contractInfo = dataURL.GetValues();
						// Every successful fetch is cached, even an empty one, so each CDNSE or
						// ACE security is fetched at most once while the class is loaded.
						highLowMap.put(key, contractInfo);
					}

					if (contractInfo != null && contractInfo.trim().length() > 0) {
						// The response is split on '^', and each token starting with "52Week Low"
						// or "52Week High" gives the text after its first ':'. For example,
						// "52Week Low: 12.5^52Week High: 20" gives 12.5 and 20. A negative, blank
						// or unparsable value leaves 0.
						contInfo = contractInfo.split("\\^");

						for (int i = 0; i < contInfo.length; i++) {
							token = contInfo[i];
							if (token.trim().length() > 0 && token.startsWith(checkLoToken)) {
								tmp = token.substring(token.indexOf(":") + 1).trim();
								if (tmp != null) {
									if (tmp.trim().length() > 0
											&& !tmp.trim().startsWith("-"))
										try {
											weekLow = java.lang.Double.valueOf(tmp.trim()).doubleValue();
										} catch (Exception eT) {
										}
									else {
										weekLow = 0;
									}
								}
							} else if (token.trim().length() > 0
									&& token.startsWith(checkHiToken)) {
								tmp = token.substring(token.indexOf(":") + 1).trim();
								if (tmp != null)
									if (tmp.trim().length() > 0
											&& !tmp.trim().startsWith("-"))
										try {
											weekHigh = java.lang.Double.valueOf(tmp.trim()).doubleValue();
										} catch (Exception eT) {
										}
									else {
										weekHigh = 0;
									}
							}
						}
					
					} else {
						weekLow = 0;
						weekHigh = 0;
					}
					// CDNSE and ACE stop here and never reach the contract cache or the quote
					// fields.
					return;
				}
				if (contractHiLowMap.containsKey(key)
						&& (tmp = contractHiLowMap.get(exchange + "!" + scrip)) != null) {
					int id = -1;
					if ((id = tmp.trim().indexOf(":")) != -1) {
						weekLow = Double.valueOf(tmp.trim().substring(0, id)).doubleValue();
						weekHigh = Double.valueOf(tmp.trim().substring(id + 1)).doubleValue();
					}
					return;
				}

				// When nothing is cached, the pair is read from the quote fields. Malformed text
				// throws, and the catch below returns with whatever had been set so far.
				String tmpHiLow = "";
				if ((tmp = mpApplet.feedProcessor.getQuoteFieldValue(scrip, exchange+ "." + MPApplet.ParametersInfo.dqf52WeekLow)) != null) {
					tmpHiLow = tmp.trim();
					weekLow = Double.valueOf(tmp.trim()).doubleValue();
				}
				tmpHiLow += (tmp == null ? "0.0" : ":");

				if ((tmp = mpApplet.feedProcessor.getQuoteFieldValue(scrip, exchange+ "." + MPApplet.ParametersInfo.dqf52WeekHigh)) != null) {
					tmpHiLow += (tmp == null ? "0.0" : tmp);
					weekHigh = Double.valueOf(tmp.trim()).doubleValue();
				}
				// The pair is cached only when both values are above 0, so securities with no
				// 52-week data are looked up again each time.
				if (weekLow > 0 && weekHigh > 0)
					contractHiLowMap.put(exchange + "!" + scrip, tmpHiLow);
			} catch (Exception e) {
				return;
			}
		} else if (scrip.indexOf("~") == -1
				&& (exchange.trim().equalsIgnoreCase("BSE") || exchange.trim().equalsIgnoreCase("NSE"))) {
			try {
				// In the returned array, index 2 is read as the high and index 3 as the low. An
				// empty or null result leaves both values at 0. A missing entry, or
				// the text "null", leaves that value at 0.
				String[] HiLo52Week = mpApplet.tradingCalls.load52WeekHiLoFromDB(this.searchedTicker, exchange);
				if(HiLo52Week == null || HiLo52Week.length == 0)
					return;
				
				String tmpValue = null;	
				tmpValue = HiLo52Week[2];
				if (tmpValue != null && tmpValue.trim().length() > 0 && !tmpValue.trim().equalsIgnoreCase("null"))
					try {
						weekHigh = java.lang.Double.valueOf(tmpValue.trim()).doubleValue();
					} catch (Exception eT) {
					}
	
				tmpValue = HiLo52Week[3];
				if (tmpValue != null && tmpValue.trim().length() > 0 && !tmpValue.trim().equalsIgnoreCase("null"))
					try {
						weekLow = java.lang.Double.valueOf(tmpValue.trim()).doubleValue();
					} catch (Exception eT) {}
				
				} catch(Exception e) {
					return;
				}
		}
	}
}
