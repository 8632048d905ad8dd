package com.belmebex.mp2kmobile;
import com.belmebex.broadcast.datafeed.ControlEventInterface;
import com.belmebex.broadcast.datafeed.FeedReceiver;
import com.belmebex.tradeanywhere.exchanges.ExchangeLoaderEventInterface;
import com.belmebex.ui.grid.GetTicker;
import com.belmebex.ui.grid.Grid;
import com.belmebex.ui.grid.RetreiveAlertsInterface;
import com.belmebex.util.dataurl.DataURLDisplayInterface;
import com.belmebex.util.jparser.FieldsInterface;

import java.applet.Applet;
import java.awt.Color;
import java.awt.SystemColor;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import tormedor.chart.DataManager;
import tormedor.chart.DisplayPoints;
import tormedor.chart.RSCInterface;
import tormedor.chart.SaveChartInterface;

/**
 * Applet that receives live feed events and collects the subscription keys for its windows. Feed,
 * status bar and menu callbacks expect receiveParams, feedProcessor, showStatus, windowManager and
 * ExchangeFields to be set before any event arrives.
 */
public class MPApplet extends Applet implements FieldsInterface, ControlEventInterface, ActionListener, WindowManagerEvent, MouseListener, WindowListener, Runnable, KeyListener, DisplayPoints, SaveChartInterface,
                                                RetreiveAlertsInterface, ExchangeLoaderEventInterface, DataURLDisplayInterface, RSCInterface {

    public DataManager dataManager = null;
    private DiagnosticsDlg diagnosticsDlg = null;
    private HashMap indicesPositions = null;
    public WindowManager windowManager = null;
    private boolean liveConnect = false;
    public ShowStatus showStatus = null;
    private int idxIndField = -1;
    private int idxComparisonField = -1;
    private int[] idxChartFields = null;
    public ReceiveParams receiveParams = null;
    public FeedReceiver feedProcessor = null;
    public ExchangeFeedsInterface ExchangeFields = null;
    public ExecuteTradingCalls tradingCalls = null;
    public static ParametersInfoStub ParametersInfo = null;
    public String orderFormKey = null;
    public String orderFormExchange = null;
    private Color showStatusConnectColor = Color.blue;
    public boolean isAlertsLoaded = false;
    public String connectString = "Connect                                 Alt + C";
    public String disconnetString = "Disconnect                            Alt + D";

    /** **************************************************************************************************************
     * Called from ControlEventInterface method, on connection to the live feed.
     * Updates the status bar and menu, loads alerts if needed and starts HTTP pulling when configured.
     *
     * @param msg Returned message from the server.
     */
    @Override
    public void OnConnect(String msg) {
        // Read before the connection check so the colour is refreshed on both the success and the
        // error path.
        showStatusConnectColor = receiveParams.getBroadcastMessagesColors("InActiveButtonBGColor");

        // OnConnect also runs for a failed connect, so the feed state decides the outcome. On
        // failure the menu keeps or restores "Connect" and the method returns before liveConnect
        // is set.
        if (!feedProcessor.isConnected()) {
            getToolkit().beep();
            showStatus.setMessage("Connect Error : " + msg);
            showStatus.storeMessage("Connect Error : " + msg);
            windowManager.changeMenu(windowManager.mFile, disconnetString, connectString);
            return;
        }
        windowManager.changeMenu(windowManager.mFile, connectString, disconnetString);
        // The message is expected as two '$'-separated parts with the date-time second, e.g.
        // "OK$10:15:00" shows "10:15:00". Any other token count shows "0".
        StringTokenizer st = new StringTokenizer(msg, "$");
        if (st.countTokens() == 2) {
            st.nextToken();
            String dateTime = st.nextToken().trim();
            showStatus.setDate(dateTime);
        } else
            showStatus.setDate("0");
        showStatus.setMessage("Connected To Ticker Plant .....");

        showStatus.storeMessage("Connected To Ticker Plant .....");

        showStatus.setConnect(true);

        showStatus.setConnectMessage("Feeds");


        // Red marks that HTTP pulling was already on when the connection came up; otherwise the
        // colour read from the broadcast settings is used.
        showStatus.setConnectColors((feedProcessor.getHTTPRequestOn() ? Color.red : showStatusConnectColor), SystemColor.control);
        liveConnect = true;
        // Alerts are loaded once per applet, not on every reconnect, as long as isAlertsLoaded
        // stays true.
        if (!isAlertsLoaded)
            loadAlerts();

        // Pulling starts only when a quote URL is configured and the protocol is HTTP
        // (case-insensitive). The HTTP-request flag is set after startHTTP, so the status colour
        // above reflects the state before this connect.
        if (receiveParams.getQuoteURL != null && feedProcessor.protocol.equalsIgnoreCase("HTTP")) {
            feedProcessor.startHTTP(receiveParams.getQuoteURL, receiveParams.refreshSpeed, true, true);
            showStatus("Start receiving feeds on pulling mode...");
            feedProcessor.setHTTPRequestOn(true);
        }
        // Applied on every successful connect so the reader follows the current isCommonHeader
        // setting.
        feedProcessor.getReadFeeds().setCommonHeaderEnabled(receiveParams.isCommonHeader);
    }

    /** **************************************************************************************************************
     * Called from ControlEventInterface method, on error from the live feed.
     * Disconnects, updates the status bar and menu and falls back to HTTP querying when a data URL is set.
     *
     * @param err Returned message from the server.
     */
    @Override
    public void OnError(String err) {
        // Disconnect first so no more feed events arrive while the UI is switched to the
        // disconnected state.
        feedProcessor.disconnect();

        getToolkit().beep();
        showStatus.setMessage("Disconnected: " + err);
        showStatus.storeMessage("Disconnected: " + err);

        windowManager.changeMenu(windowManager.mFile, disconnetString, connectString);

        showStatus.setConnect(false);
        liveConnect = false;

        // With a data URL configured, the applet keeps showing data by polling it at refreshSpeed,
        // and the status bar reads "Query" instead of "Feeds".
        if (receiveParams.getDataUrl != null) {
            showStatus.setConnectMessage("Query");
            feedProcessor.startHTTP(receiveParams.getDataUrl, receiveParams.refreshSpeed, true, true);
        }
        // The cache is marked unsynchronized only when caching is on and a chart data manager
        // exists.
        if (ParametersInfo.cacheEnabled && dataManager != null)
            dataManager.setSynchronizedFlag(false);
        showStatus.setFSFlag(false);
    }

    /** **************************************************************************************************************
     * Called from ControlEventInterface method to collect the keys used by the indices, market watch,
     * market depth, chart and order form windows.
     *
     * @return String containing keys in the format {sourcenumber}!{code}^{sourcenumber}!{code}^.....
     *         Here '!' seperates sourcenumber and code, and each key ends with '^'.
     */
    @Override
    public String getUsedKeys() {
        // Keys are appended in a fixed order: indices, market watch grids, market depth windows,
        // chart data, order form. Duplicates are not removed.
        String tickerList = "";

        if (indicesPositions != null) {
            Iterator it = indicesPositions.keySet().iterator();
            while (it.hasNext()) {
                String tmp = (String) it.next();
                // Every index is requested on every configured exchange. Exchanges where the index
                // has no code (null) are skipped.
                for (int i = 0; i < ExchangeFields.exchanges.length; i++) {

                    // With brkQuoteMdepth on, ".1" selects the quote stream and ".2" the depth
                    // stream of a source. For example, source "3" becomes "3.1" for quotes.
                    String sourceNumber = feedProcessor.getQuoteSourceNumber(ExchangeFields.exchanges[i]) + (feedProcessor.brkQuoteMdepth ? ".1" : "");

                    String scripCode = feedProcessor.getExchangeCode(tmp, ExchangeFields.exchanges[i]);
                    if (scripCode != null) {
                        tickerList += sourceNumber + "!" + scripCode + "^"; // sourceNumber!key
                    }
                }
            }
        }

        // A window whose component is not yet attached returns null and adds no keys.
        List gridList = windowManager.getWindowListByType("MarketWatch");
        int i;
        for (i = 0; i < gridList.size(); i++) {
            Grid tmpGrid = (Grid) ((Window) gridList.get(i)).getAddedComponent();
            if (tmpGrid != null) {
                tickerList += tmpGrid.getUsedKeys();
            }
        }

        gridList = windowManager.getWindowListByType("MarketDepth");
        for (i = 0; i < gridList.size(); i++) {
            // Reset per window so one futures scrip's suffix does not carry over to the next
            // window.
            String futuresSuffix = null;

            MarketDepth mDepth = (MarketDepth) ((Window) gridList.get(i)).getAddedComponent();
            if (mDepth != null) {
                String tmp = mDepth.scrip;
                int pos = 0;

                String sourceNumber = feedProcessor.getQuoteSourceNumber(mDepth.exchange)
                                       + (feedProcessor.brkQuoteMdepth ? ".2" : "");

                // "~" marks a futures scrip, e.g. "ABC~F1" gives base "ABC" and suffix "F1".
                // Scrips containing "~S:" are left whole.
                if ((pos = tmp.indexOf("~")) != -1 && tmp.indexOf("~S:")== -1) { // For futures
                    futuresSuffix = tmp.substring(pos + 1);
                    tmp = tmp.substring(0, pos);
                }

                // The same key is sent twice for each depth window, once on the ".2" depth stream
                // and once on the ".1" quote stream, so both feeds are subscribed.
                String umcKey = feedProcessor.getExchangeCode(tmp, mDepth.exchange) + (futuresSuffix != null ? FeedReceiver.getFuturesDelimiter() + futuresSuffix : "");
                tickerList += sourceNumber + "!" + umcKey + "^";

                sourceNumber = feedProcessor.getQuoteSourceNumber(mDepth.exchange)
                               + (feedProcessor.brkQuoteMdepth ? ".1" : "");

                tickerList += sourceNumber + "!" + umcKey + "^";
            }
        }

        if (dataManager != null)
            tickerList += dataManager.getUsedKeys();

        List orderForm = windowManager.getWindowListByType("OrderForm");

        // The order form key is added only when an order form window is open and both its key and
        // exchange are set.
        if ((orderForm != null && orderForm.size() != 0) && (orderFormKey != null && orderFormExchange != null)) {
            String futuresSuffix = null;
            int pos;

            String sourceNumber = feedProcessor.getQuoteSourceNumber(orderFormExchange)
                                  + (feedProcessor.brkQuoteMdepth ? ".1" : "");

            if ((pos = orderFormKey.indexOf("~")) != -1) { // For futures
                futuresSuffix = orderFormKey.substring(pos + 1);
                // The result of this substring is not assigned, so orderFormKey keeps its full
                // value.
                orderFormKey.substring(0, pos);
            } else
                futuresSuffix = null;

            // The returned exchange code is not used; the key sent below is orderFormKey itself.
            getExchangeCode(orderFormKey, orderFormExchange);
            if (orderFormKey != null && orderFormKey.length() > 0) {
                tickerList += sourceNumber + "!" + orderFormKey + (futuresSuffix != null ? "~" + futuresSuffix : "") + "^";
            }
        }
        return tickerList;
    }

    /** **************************************************************************************************************
     * Called from ControlEventInterface method, on synchronization start and end of cache manager.
     *
     * @param onOff True is passed when synchronization is going to start.
     *              False is passed when synchronization ends.
     */
    @Override
    public void OnSync(boolean onOff) {
        // Sync events that arrive before the diagnostics dialog exists are ignored.
        if (diagnosticsDlg == null)
            return;
        if (onOff)
            diagnosticsDlg.lblMessage1.setText("Synchronization in progress.");
        else
            diagnosticsDlg.lblMessage1.setText("Synchronized: " + new Date().toLocaleString());
    }

    /** ***************************************************************************************************************
     * calls when data requesting has started
     *
     * @param url: Http data source url.
     */
    @Override
    public void OnHttpDataRequest(String url) {
        showStatus.setMessage(url + ": Requesting For Data");
    }

    /** ***************************************************************************************************************
     * calls when data requesting has completed and data successfully received
     *
     * @param url: Http data source url.
     */
    @Override
    public void OnHttpDataRequestComplete(String url) {
        showStatus.setMessage(url + ": Retrieved Data Successfully");
    }

    /** ***************************************************************************************************************
     * calls when data requesting has failed
     *
     * @param url: Http data source url.
     */
    @Override
    public void OnHttpDataRequestFailed(String url) {
        showStatus.setMessage(url + ": data retrieval failed");
        showStatus.storeMessage(url + ": data retrieval failed");
    }

    /** ***************************************************************************************************************
     * it will add UMC and its exchange specific code to the feed processor.
     * If UMC keys are on and no exchange code is known yet, an AddUMCMapping is created for it;
     * when trading calls are active the code is taken from the security master.
     *
     * @param UMC:        UMC key
     * @param exchange:   Exchange name for which this UMC will be added.
     */
    public void addUMCKey(String UMC, String exchange) {
        // Holds the base symbol or the exchange-specific key built from it.
        String tmp = "";

        // Without UMC keys, the UMC is registered as its own exchange code.
        if (receiveParams.UMCKeyOn) {
            if (!tradingCalls.gT) {
                // When no code is known yet, AddUMCMapping is created for it; a known code leads
                // to no registration on this path.
                if (getExchangeCode(UMC, exchange) == null) {
                    new AddUMCMapping(this, UMC, exchange);
                } else {
                    UMC = tmp;
                }
            } else {
                // "~" separates the symbol from the expiry part. An expiry starting with "F" is a
                // future ("FUTURE" on NSE, "FUTCOM" elsewhere); anything else is looked up as
                // "OPTION".
                if (UMC.indexOf("~") > 0) {
                    tmp = UMC.substring(0, UMC.indexOf("~"));
                    String expDate = UMC.substring(UMC.indexOf("~") + 1);
                    String series = expDate.startsWith("F") ? (exchange.trim().equalsIgnoreCase("NSE") ? "FUTURE" : "FUTCOM") : "OPTION";
                    String umcKey = ((GetTicker) tradingCalls.getSecurityMaster()).getExchangeCode(exchange, tmp, series);
                    // The exchange code and the original expiry part are joined back into
                    // "code~expiry".
                    tmp = umcKey + "~" + expDate;
                    feedProcessor.addUMCKey(exchange, tmp, UMC, UMC, UMC, true);
                } else {
                    String umcKey = ((GetTicker) tradingCalls.getSecurityMaster()).getExchangeCode(exchange, UMC);
                    feedProcessor.addUMCKey(exchange, umcKey, UMC, UMC, UMC, true);
                }
            }
        } else {
            feedProcessor.addUMCKey(exchange, UMC, UMC, UMC, UMC, true);
        }
    }

    public void setFeedProcessorFields() {
        StringTokenizer st;

        // Quote fields must be registered before the field indexes are looked up below.
        feedProcessor.addQuoteFields(ExchangeFields.quoteFields.trim(), ExchangeFields.getBinaryQuoteStructure());
        feedProcessor.addQuoteSources(ExchangeFields.quoteSources);

        int i;
        for (i = 0; i < ExchangeFields.quotePacketTypes.length; i++) {
            st = new StringTokenizer(ExchangeFields.quotePacketTypes[i].trim(), "^");
            // Each packet type is "name^number^value". A missing token or a non-numeric second
            // token throws, and no handling is done here.
            feedProcessor.addQuotePacketTypes(st.nextToken().trim(), Integer.parseInt(st.nextToken().trim()), st.nextToken());
        }

        // Depth sources are optional. When they are set, MDepthFields and MDepthPacketTypes must
        // be set as well.
        if (ExchangeFields.MDepthSources != null) {
            feedProcessor.addMdepthSources(ExchangeFields.MDepthSources.trim());
            feedProcessor.addMdepthFields(ExchangeFields.MDepthFields.trim());
            for (i = 0; i < ExchangeFields.MDepthPacketTypes.length; i++) {
                st = new StringTokenizer(ExchangeFields.MDepthPacketTypes[i].trim(), "^");
                feedProcessor.addMdepthPacketTypes(st.nextToken().trim(), Integer.parseInt(st.nextToken().trim()), st.nextToken());
            }
        }

        idxIndField = feedProcessor.getQuoteFieldIndex(ExchangeFields.IndField);
        idxComparisonField = feedProcessor.getQuoteFieldIndex(ExchangeFields.comparisonField);

        // Chart field indexes are stored in the same order as ExchangeFields.chartFields.
        idxChartFields = new int[ExchangeFields.chartFields.length];
        for (i = 0; i < ExchangeFields.chartFields.length; i++)
            idxChartFields[i] = feedProcessor.getQuoteFieldIndex(ExchangeFields.chartFields[i]);

        if (ExchangeFields.mDepthToQuoteMap != null)
            feedProcessor.addMDepthToQuoteMap(ExchangeFields.mDepthToQuoteMap);

        feedProcessor.disableMDepthQuerySources("BSE");
    }

    /**
     * Expects "ticker^skipped^exch!code^exch!code...". Returns the ticker, or null if any token is
     * missing.
     */
    public String addKeyToDFC(String tickerInfo) {
        StringTokenizer st1, st;
        String exchange;
        String exchangeCode;
        String ticker = "";

        try {
            st = new StringTokenizer(tickerInfo, "^");
                                        
            ticker = st.nextToken().trim();
            // The second '^' token is skipped.
            st.nextToken();

            while (st.hasMoreTokens()) {
                st1 = new StringTokenizer(st.nextToken(), "!");
                exchange = st1.nextToken();
                // Exchanges that are not configured are ignored; for a match, only the first code
                // after '!' is used.
                for (int i = 0; i < ExchangeFields.exchanges.length; i++) {
                    if (ExchangeFields.exchanges[i].equalsIgnoreCase(exchange)) {
                        exchangeCode = st1.nextToken().trim();
                        feedProcessor.addUMCKey(exchange, exchangeCode, ticker, ticker, ticker, true);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        return ticker;
    }

    /**
     * Registers many "ticker^skipped^exch!code..." entries separated by '#'. The text after the
     * last '#' is dropped, so each entry, including the last one, must end with '#'.
     */
    public void addKeysToDFC(String tickerInfo) {
        StringTokenizer st1, st, stMain;
        String exchange, key, exchangeCode, ticker;

        List keyList = new ArrayList();
        String keyToAdded;
        int scripLimit = 0;

        try {
            if (tickerInfo.lastIndexOf("#") != -1)
                tickerInfo = tickerInfo.substring(0, tickerInfo.lastIndexOf("#"));
            stMain = new StringTokenizer(tickerInfo, "#");

            // -1 means no limit. Otherwise at most MAXNOFOSTOCKINMWATCH entries are read and the
            // rest are ignored.
            while (stMain.hasMoreTokens() && (ParametersInfo.MAXNOFOSTOCKINMWATCH == -1 || scripLimit < ParametersInfo.MAXNOFOSTOCKINMWATCH)) {
                key = stMain.nextToken();
                st = new StringTokenizer(key, "^");

                ticker = st.nextToken().trim();
                st.nextToken();

                while (st.hasMoreTokens()) {
                    st1 = new StringTokenizer(st.nextToken(), "!");
                    exchange = st1.nextToken();

                    for (int i = 0; i < ExchangeFields.exchanges.length; i++) {
                        if (ExchangeFields.exchanges[i].equalsIgnoreCase(exchange)) {
                            exchangeCode = st1.nextToken().trim();
                            feedProcessor.addUMCKey(exchange, exchangeCode, ticker, ticker, ticker, false);
                            // The key uses the quote stream (".1" when brkQuoteMdepth is on) and
                            // the code in upper case, e.g. "3.1!ABC".
                            keyToAdded = feedProcessor.getQuoteSourceNumber(exchange) + (feedProcessor.brkQuoteMdepth ? ".1" : "") + "!" + exchangeCode.toUpperCase();
                            keyList.add(keyToAdded);
                            break;
                        }
                    }
                }
                scripLimit++;
            }
            // All keys are sent in one call. An exception in any entry returns before this line,
            // so none of that call's keys are sent, although UMC mappings already added stay.
            feedProcessor.addKeys(keyList);
        } catch (Exception e) {
            return;
        }
        return;
    }
}
