package com.belmebex.mp2kmobile;

import com.belmebex.broadcast.datafeed.BroadCastPacket;
import com.belmebex.broadcast.datafeed.ControlEventInterface;
import com.belmebex.broadcast.datafeed.FeedReceiver;
import com.belmebex.broadcast.datafeed.QuotePacket;
import com.belmebex.tradeanywhere.exchanges.ExchangeLoaderEventInterface;
import com.belmebex.ui.grid.Cell;
import com.belmebex.ui.grid.Expression;
import com.belmebex.ui.grid.Grid;
import com.belmebex.ui.grid.RetreiveAlertsInterface;
import com.belmebex.ui.grid.Table;
import com.belmebex.ui.grid.Trigger;
import com.belmebex.ui.scrollingticker.HorizontalScrollApplet;
import com.belmebex.util.dataurl.DataURLDisplayInterface;
import com.belmebex.util.jparser.FieldsInterface;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import tormedor.chart.DisplayPoints;
import tormedor.chart.RSCInterface;
import tormedor.chart.SaveChartInterface;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * 
 * MarketWatch Applet, enables in viewing Market Watch, Table
 * Views.
 * 
 */

public class MPApplet extends Applet implements FieldsInterface, ControlEventInterface, MouseListener, ActionListener, WindowManagerEvent,
		WindowListener, Runnable, KeyListener, DisplayPoints, SaveChartInterface, RetreiveAlertsInterface, ExchangeLoaderEventInterface,
		DataURLDisplayInterface, RSCInterface {

	private DiagnosticsDlg diagnosticsDlg = null;

	public HorizontalScrollApplet tickerApplet = null;

	public WindowManager windowManager = null;

	public boolean isTickerOn = false;

	public ShowStatus showStatus = null;

	private int idxIndField = -1;
	private int idxComparisonField = -1;
	private int[] idxChartFields = null;

	public ReceiveParams receiveParams = null;

	public FeedReceiver feedProcessor = null;
	public ExchangeFeedsInterface ExchangeFields = null;
	public ExecuteTradingCalls tradingCalls = null;

	public static ParametersInfoStub ParametersInfo = null;

	private NumberFormat nf;

	public BroadcastMessages broadcastMessages = null;

	private ChartUpdater chartUpdater = null;

	private HashMap<String, String> prevValMap = new HashMap<String, String>();

	private void interpretMarketReportsQMode(Frame frame, MarketReportsQMode mReports, String dateTime, String headLine, String fullText) {

		mReports.InterpretReports(dateTime, headLine, fullText);
		if (windowManager.findWindowByName(headLine.trim()) != null) {
			Window windFrame = windowManager.findWindowByName(headLine.trim());
			Table oldTable = ((Table) ((Panel) windFrame.getComponent(0)).getComponent(0));
			Table newTable = mReports.showReport(headLine.trim(), receiveParams.getMarketReportsColors("dataBGColor"), receiveParams
					.getMarketReportsColors("dataFGColor"), receiveParams.getMarketReportsColors("titleBGColor"), receiveParams
					.getMarketReportsColors("titleFGColor"));
			oldTable.setNumberOfRows(newTable.getNumberOfRows());
			oldTable.setNumberOfColumns(newTable.getNumberOfColumns());
			oldTable.replaceContent(newTable.getContent());
			oldTable.autoSizeTable();
			newTable = null;
			oldTable.repaint();
		}
		int count;
		for (count = 0; count < ((java.awt.List) frame.getComponent(0)).getItemCount(); count++)
			if (((java.awt.List) frame.getComponent(0)).getItem(count).trim().equalsIgnoreCase(headLine.trim()))
				break;
		if (count >= ((java.awt.List) frame.getComponent(0)).getItemCount())
			((java.awt.List) frame.getComponent(0)).addItem(headLine);
	}

	private boolean exitRequestOn = false;

	/**
	 * Feed callback for one quote update. Returns at once once an exit has been requested or when
	 * the exchange does not validate or there is no trading session. Any exception is printed and
	 * swallowed so one bad packet does not stop the feed.
	 */
	public void OnQuoteArrived(int sno, String exchange, String UMC, String scripCode, String Ticker, String longName, boolean futures, String sID) {

		if (exitRequestOn)
			return;

		String tmp;
		Grid tmpGrid;
		int rowNo, j, i;
		int indColNo = -1, col = 1;
		Cell headerCell;
		List headerCellsList;
		Trigger trig;
		Expression exp;
		double current = 0, volume = 0, open = 0, hi = 0, lo = 0, ttq = 0;
		long dateTime = 0;

		List windowsList = null;
		boolean isIndex = false;
		boolean addRow = false, isRefreshNeeded = false;
		String ticker = null;

		try {

			if (!ParametersInfo.showExchangeDateTime)
				showStatus.setNumberOfPackets(feedProcessor.getNumberOfTotalPacketsRecvd());
			refreshDiagnosticsBox();
			String exchangeStr = exchange.trim().toUpperCase();
			if (validateExchange(exchangeStr) == null || tradingCalls.getSessionID() == null)
				return;

			// NSE and BSE futures are looked up under an "FO" prefixed exchange name, e.g. "NSE"
			// becomes "FONSE"; other exchanges keep their name.
			if (exchangeStr != null && (exchangeStr.equalsIgnoreCase("NSE") || exchangeStr.equalsIgnoreCase("BSE")) && futures)
				exchangeStr = "FO" + exchangeStr;

			// Futures are keyed by UMC plus "~" and the series ID, e.g. UMC "123" with sID "X"
			// gives "123~X"; cash instruments use the bare UMC.
			String completeUMC = UMC + ((futures) ? "~" + sID : "");

			if (receiveParams.trading) {

				// Trading updates are best effort; a failure here is ignored so the grid, depth
				// and chart updates below still run.
				try {
					if (tradingCalls != null) {
						tradingCalls.priceUpdateArrived(exchange, scripCode + ((futures) ? "~" + sID : ""),
								feedProcessor.getQuoteFieldValue(UMC + ((futures) ? "~" + sID : ""), exchange + "." + ExchangeFields.IndField.trim()),
								feedProcessor.getQuoteFieldValue(UMC + ((futures) ? "~" + sID : ""), exchange + "." + "DATE"));
						tradingCalls.onQuoteArrived(exchange, scripCode + ((futures) ? "~" + sID : ""), feedProcessor.getQuoteFieldValue(UMC, exchange
								.trim()
								+ "." + ParametersInfo.dqfBidQty), feedProcessor.getQuoteFieldValue(UMC, exchange.trim() + "."
								+ ParametersInfo.dqfBidPrice), feedProcessor.getQuoteFieldValue(UMC, exchange.trim() + "." + ParametersInfo.dqfOfferQty),
								feedProcessor.getQuoteFieldValue(UMC, exchange.trim() + "." + ParametersInfo.dqfOfferPrice));
					}
				} catch (Exception e) {
				}
			}

			isIndex = isIndex(completeUMC);
			if (isIndex) {
				QuotePacket qp = feedProcessor.getQuotePacket(exchange, completeUMC);

				if (qp != null && (tmp = feedProcessor.getLastCurrentQuoteFieldValue(qp, idxIndField)) != null) {
					String prevVal = feedProcessor.getLastCurrentQuoteFieldValue(qp, idxComparisonField);
					String tmpVal;
					try {
						// A comparison value that is present and positive is cached per
						// upper-cased UMC; otherwise the last cached value is used, and failing
						// that the current value, so the change shown is 0 rather than an error.
						if (prevVal != null && prevVal.trim().length() > 0 && Double.valueOf(prevVal.trim()) > 0)
							prevValMap.put(completeUMC.trim().toUpperCase(), prevVal);
						else
							prevVal = ((tmpVal = (String) prevValMap.get(completeUMC.trim().toUpperCase())) != null) ? tmpVal : tmp;
					} catch (Exception eX) {
						System.out.println(eX);
					}

					if (ParametersInfo.indicesChoiceBox) {

						updateIndices(Ticker, tmp, prevVal);

					}

					if (ParametersInfo.indicesLables) {

						// Change is current minus comparison value, e.g. 105.5 against 100 gives
						// "105.5 (+5.5)"; a negative change already carries its own sign, so "+"
						// is only added when positive.
						double change = Double.valueOf(tmp.trim()) - Double.valueOf(prevVal.trim());
						String valString = tmp + " (";
						if (change > 0) {
							valString += "+";
						}
						valString += nf.format(change) + ")";
						tickerApplet.getIndicesData(completeUMC, valString, change);

						if (receiveParams.isIndicesViewEnabled) {

							updateIndices(ticker, valString, change);

						}
					}
				}
			}

			windowsList = windowManager.getWindowListByType("MarketWatch");
			for (j = 0; j < windowsList.size(); j++) {
				col = 1;
				// filter is 0 when the grid has no filter, 1 when the ticker passes it and 2 when
				// it fails.
				int filter = 0;
				addRow = false;
				tmpGrid = (Grid) ((Window) windowsList.get(j)).getAddedComponent();
				if (futures && sID != null && sID.trim().length() > 0) {
					tmp = Ticker + "~" + sID;
				} else {
					tmp = Ticker;
				}
				if (tmpGrid != null && !tmpGrid.holdGridUpdate) {

					if (tmpGrid.hasFilter())
						filter = ((tmpGrid.evaluateFilters(tmp)) ? 1 : 2);

					// A ticker not yet in the grid is added only if it passes the filter; a listed
					// ticker that now fails the filter is removed. Either way a removed or skipped
					// row gets no further work in this grid.
					if ((rowNo = tmpGrid.findTicker(exchange, tmp, futures)) == -1) {
						if (filter == 1) {
							rowNo = tmpGrid.addRowIntoTable(exchange, tmp);
							addRow = true;
						} else {
							continue;
						}
					} else {
						if (filter == 2) {
							tmpGrid.deleteRowFromTable(rowNo);
							continue;
						}
					}
					// With triggers present the row is first reset to the default colours, so a
					// trigger colour from an earlier update does not linger once the condition no
					// longer holds.
					if (tmpGrid.hasTriggers())
						tmpGrid.setRowColor(rowNo, receiveParams.getGridColor("rowFg"), receiveParams.getGridColor("rowBg"), false);
					headerCellsList = tmpGrid.getHeaderCellsList();

					for (; col < headerCellsList.size(); col++) {

						headerCell = (Cell) headerCellsList.get(col);
						tmp = headerCell.getValue();
						if (tmp.toUpperCase().endsWith(ExchangeFields.IndicatorColumn.toUpperCase())) {
							indColNo = col;
						}
						isRefreshNeeded |= updateCellValue(exchange, rowNo, col, headerCell, completeUMC, tmpGrid, null);
					}

					if ((trig = tmpGrid.getTrigger(completeUMC)) != null) {

						String[] triggerFields = (String[]) null;
						double[] val = (double[]) null;

						if ((triggerFields = trig.getTriggerField()) != null) {

							val = new double[triggerFields.length];
							// Double.MAX_VALUE marks "no value": fields whose trigger is unset, or
							// whose quote is missing or unparsable, keep it.
							for (i = 0; i < triggerFields.length; i++)
								val[i] = Double.MAX_VALUE;

							for (i = 0; i < triggerFields.length; i++) {

								if (trig.getTriggerValue(i) != Double.MAX_VALUE) {

									if (receiveParams.UMCKeyOn) {
										tmp = feedProcessor.getQuoteFieldValue(completeUMC, triggerFields[i]);
									} else {
										tmp = feedProcessor.getQuoteFieldValue(completeUMC, exchange + "." + triggerFields[i]);
									}
									if (tmp != null) {
										try {
											val[i] = Double.valueOf(tmp);
										} catch (Exception e) {
										}
									}
								}
							}
							if (tmpGrid.updateTrigger(trig, val, rowNo)) {
								updateEventTracker(completeUMC, exchange, null, trig);
							}
						}
					} else {
						if ((exp = tmpGrid.evaluateTriggers(completeUMC)) != null) {
							if (exp.triggerColor != null)
								tmpGrid.setRowColor(rowNo, Color.black, exp.triggerColor, false);

							if (exp.triggerImage != null && indColNo != -1) {
								tmpGrid.setCellValue(rowNo, indColNo, exp.triggerImage);
								tmpGrid.setCellAlignment(rowNo, indColNo, 2);
							}
							if (exp.sound) {
								getToolkit();
								Toolkit.getDefaultToolkit().beep();
							}

							updateEventTracker(completeUMC, exchange, exp, null);
						}

					}

					// A new row needs a full repaint since rows below it shift; an existing row
					// only repaints its own row, and only when some cell value changed.
					if (addRow) {

						tmpGrid.setDrawMode(true);
						tmpGrid.paint(tmpGrid.getGraphics());
					} else {
						if (isRefreshNeeded) {
							tmpGrid.invalidateRow(rowNo);
							tmpGrid.setDrawMode(false);
							tmpGrid.paint(tmpGrid.getGraphics());
						}
					}
				}
			}

			windowsList = windowManager.getWindowListByType("MarketDepth");
			for (j = 0; j < windowsList.size(); j++) {
				MarketDepth mDepth = (MarketDepth) ((Window) windowsList.get(j)).getAddedComponent();
				if (mDepth != null && mDepth.isThisMdepthFor(exchange, completeUMC)) {
					mDepth.refreshTopPanel();
				}
			}

			try {
				volume = 0;
				// For non-index instruments the traded volume of this tick is the current minus
				// the previous cumulative volume, e.g. 1500 - 1200 = 300. A missing value on
				// either side ends the method here, so the ticker below is skipped as well.
				if (!isIndex) {
					tmp = feedProcessor.getLastCurrentQuoteFieldValue(null, idxChartFields[2]);
					if (tmp == null || tmp.trim().length() <= 0) {
						return;
					} else {
						volume = Double.valueOf(tmp);
						tmp = feedProcessor.getLastPreviousQuoteFieldValue(null, idxChartFields[2]);
						if (tmp == null || tmp.trim().length() <= 0)
							return;
						volume -= Double.valueOf(tmp);
					}
				}

				// Only ticks that added volume, or index updates, go to the chart, so repeated
				// quotes without trades do not add chart points.
				if (volume > 0 || isIndex) {

					String datasetName = exchange.toUpperCase() + "." + completeUMC.toUpperCase();

					tmp = feedProcessor.getLastCurrentQuoteDateField(null);
					if (tmp == null || tmp.trim().length() <= 0)
						return;
					else
						tmp = convertDateToChartingFormat(tmp);

					if (tmp == null || tmp.trim().length() <= 0) {
						return;
					}

					dateTime = Long.valueOf(tmp).longValue();

					tmp = feedProcessor.getLastCurrentQuoteFieldValue(null, idxChartFields[1]);
					if (tmp == null || tmp.trim().length() <= 0)
						return;
					else
						current = Double.valueOf(tmp);

					// A missing open, high or low is passed as Double.MAX_VALUE, while a missing
					// total traded quantity is passed as 0.
					tmp = feedProcessor.getLastCurrentQuoteFieldValue(null, idxChartFields[3]);
					if (tmp != null && tmp.trim().length() > 0)
						open = Double.valueOf(tmp);
					else
						open = Double.MAX_VALUE;

					tmp = feedProcessor.getLastCurrentQuoteFieldValue(null, idxChartFields[4]);
					if (tmp == null || tmp.trim().length() <= 0)
						hi = Double.MAX_VALUE;
					else
						hi = Double.valueOf(tmp);

					tmp = feedProcessor.getLastCurrentQuoteFieldValue(null, idxChartFields[5]);
					if (tmp != null && tmp.trim().length() > 0)
						lo = Double.valueOf(tmp);
					else
						lo = Double.MAX_VALUE;

					tmp = feedProcessor.getLastCurrentQuoteFieldValue(null, idxChartFields[6]);
					if (tmp != null && tmp.trim().length() > 0)
						ttq = Double.valueOf(tmp);
					else
						ttq = 0;

					chartUpdater.quoteArrived(datasetName, dateTime, current, volume, open, hi, lo, ttq);

				}
			} catch (Exception e) {
			}

			if (isTickerOn && tickerApplet != null) {
				if ((tmp = feedProcessor.getLastCurrentQuoteFieldValue(null, idxIndField)) == null)
					return;
				if (volume > 0 || isIndex) {
					double tickerVal, tickerPrevVal;
					tickerVal = tickerPrevVal = Double.valueOf(tmp);
					// Double.MAX_VALUE means no real price, so nothing is sent to the ticker.
					if (tickerVal == Double.MAX_VALUE)
						return;
					tmp = feedProcessor.getLastCurrentQuoteFieldValue(null, idxComparisonField);
					if (tmp != null && tmp.trim().length() > 0) {
						tickerPrevVal = Double.valueOf(tmp);
					}

					// "ALL" shows every exchange and "NSE (D)" shows every future; otherwise
					// futures need a valid ticker exchange that matches by name, and cash quotes
					// need an exact exchange name match.
					if (tickerApplet.exchange.trim().equalsIgnoreCase("ALL")) {
						tickerApplet.getData(exchange, completeUMC, tickerVal, tickerPrevVal);
					} else
						if (futures && tickerApplet.exchange.trim().equalsIgnoreCase("NSE (D)")) {
							tickerApplet.getData(exchange, completeUMC, tickerVal, tickerPrevVal);
						} else
							// F&O
							if (futures && isTickerExchangeValid(exchange)
									&& tickerApplet.exchange.trim().toUpperCase().equalsIgnoreCase(exchange.trim().toUpperCase())) {
								tickerApplet.getData(exchange, completeUMC, tickerVal, tickerPrevVal);
							} else
								// Cash
								if (!futures && tickerApplet.exchange.trim().equalsIgnoreCase(exchange.trim())) {
									tickerApplet.getData(exchange, completeUMC, tickerVal, tickerPrevVal);
								}
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void OnMDepthArrived(int sourceNumber, String exchange, String UMC, String scripCode, String shortName, String longName, boolean Futures,
			String sID, int numberOfRecords) {

		// Snap quote windows are refreshed together with market depth windows, so both are
		// gathered into one list.
		List v = windowManager.getWindowListByType("MARKETDEPTH");
		List snapList = windowManager.getWindowListByType("SNAPQUOTE");
		int snapSize = snapList.size();
		if (snapSize > 0)
			for (int i = 0; i < snapSize; i++)
				v.add(snapList.get(i));
		showStatus.setNumberOfPackets(feedProcessor.getNumberOfTotalPacketsRecvd());
		refreshDiagnosticsBox();

		// Futures depth windows are matched on UMC plus "~" and series ID, the same key used for
		// quotes.
		if (Futures) {
			UMC = UMC.trim() + "~" + sID.trim();
		}
		for (int i = 0; i < v.size(); i++) {
			MarketDepth mDepth = (MarketDepth) ((Window) v.get(i)).getAddedComponent();

			if (mDepth != null && mDepth.isThisMdepthFor(exchange.trim(), UMC.trim())) {

				mDepth.refreshMdepthPanel();
			}
		}
	}

	/**
	 * Routes a broadcast by its prefix. Diagnostics and trading messages are consumed here. A
	 * session change also continues on through the checks below. Intraday calls go to the call
	 * list and status bar and may pop up. All other messages are exchange messages.
	 */
	public void OnBroadCastArrived(BroadCastPacket b) {
		String msg = b.getMessage(), time = b.getDateTime();
		boolean isPopupMsg = false;

		showStatus.setNumberOfPackets(feedProcessor.getNumberOfTotalPacketsRecvd());
		refreshDiagnosticsBox();
		if (msg.startsWith("Diag$")) {
			diagnosticsDlg.lblServerMessage1.setText(msg);
			return;
		}

		if (msg.startsWith("Trading Messages$")) {
			broadcastMessages.addTradingMessages(msg);
			return;
		}

		if (msg.startsWith("Session Changed$")) {
			if (tradingCalls != null)
				tradingCalls.sessionChangedArrived(msg);
		}

		if (msg.startsWith("Intraday Calls$")) {

			// The "[#]" marker forces a popup for this one message even when surveillance popups
			// are off; it is stripped before the message is stored or shown.
			if (msg != null && msg.contains("Intraday Calls$[#]")) {
				isPopupMsg = true;
				msg = msg.replace("Intraday Calls$[#]", "Intraday Calls$");
			}

			if (broadcastMessages != null) {
				broadcastMessages.addIntradayTradingCalls(msg, null);
			}

			int index = -1;

			// Anything from "<BEEP>" onward is cut off before showing the message.
			if ((index = msg.indexOf("<BEEP>")) != -1) {
				msg = msg.substring(0, index);
			}

			showStatus.setMessage(msg);
			showStatus.storeMessage(msg);
			if (receiveParams.surveillanceMsgPopupEnabled || isPopupMsg) {
				// The popup shows only the text after the last "$", dropping the category prefix,
				// e.g. "Intraday Calls$Buy X" shows "Buy X".
				int colonIndex = msg.lastIndexOf("$");

				String filteredMsg = msg;

				if (colonIndex != -1) {
					filteredMsg = msg.substring(colonIndex + 1, msg.length());
				}

				showMessageDialog(filteredMsg);

			}
			return;
		}

		// Broad Cast Messages
		if (broadcastMessages != null) {
			broadcastMessages.addExchangeMessage(msg, time);
		} else {
			showStatus.storeMessage(time + ":" + msg);
		}
	}

	/**
	 * Non-modal popup with a fixed layout. It closes on OK, on Enter while the button has focus,
	 * or on the window close box.
	 */
	private void showMessageDialog(String filteredMsg) {
		final Dialog dilog = new Dialog(new Frame(), "Broadcast Messages", false);

		JTextArea text = new JTextArea(filteredMsg);

		final JScrollPane lbl = new JScrollPane(text);

		text.setLineWrap(true);
		text.setEditable(false);
		text.setBackground(new Color(239, 238, 221));
		lbl.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		int temp = text.getText().length() * 5 + 20;

		lbl.setBounds(6, 30, 490, 125);
		Dimension scrSize = dilog.getToolkit().getScreenSize();
		dilog.setBounds((scrSize.width - 500) / 2, (scrSize.height - 500) / 2, 500, 200);
		final Button btn = new Button("OK");
		btn.setBounds(210, 170, 100, 20);
		// This replaces the screen-centred position set just above, placing the dialog relative to
		// the applet.
		dilog.setLocationRelativeTo(this);
		dilog.setLayout(null);
		dilog.setResizable(false);
		dilog.add(lbl);
		dilog.add(btn);

		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent aE) {
				dilog.dispose();
			}
		});

		btn.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent ke) {
				if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
					dilog.dispose();
				}
			}

			public void keyTyped(KeyEvent ke) {
			}

			public void keyReleased(KeyEvent ke) {
			}

		});
		dilog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent wE) {
				dilog.dispose();
			}
		});

		dilog.setVisible(true);
		dilog.requestFocusInWindow();
	}

}
