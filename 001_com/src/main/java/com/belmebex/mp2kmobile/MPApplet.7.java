package com.belmebex.mp2kmobile;
import com.belmebex.broadcast.datafeed.ControlEventInterface;
import com.belmebex.broadcast.datafeed.FeedReceiver;
import com.belmebex.broadcast.datafeed.QuotePacket;
import com.belmebex.tradeanywhere.exchanges.ExchangeLoaderEventInterface;
import com.belmebex.ui.grid.Cell;
import com.belmebex.ui.grid.Grid;
import com.belmebex.ui.grid.RetreiveAlertsInterface;
import com.belmebex.util.dataurl.DataURLDisplayInterface;
import com.belmebex.util.jparser.FieldsInterface;

import java.applet.Applet;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.util.List;
import java.util.StringTokenizer;
import tormedor.chart.DisplayPoints;
import tormedor.chart.RSCInterface;
import tormedor.chart.SaveChartInterface;

import javax.swing.JOptionPane;

public class MPApplet extends Applet implements FieldsInterface, ControlEventInterface,ActionListener,WindowManagerEvent,MouseListener,WindowListener,Runnable,KeyListener,DisplayPoints,
        SaveChartInterface,RetreiveAlertsInterface,ExchangeLoaderEventInterface,DataURLDisplayInterface,RSCInterface
        
{
	public WindowManager windowManager = null;
	public ShowStatus showStatus = null;
	public Grid userGrid = null;
	public int Up = 0;
	public int Dn = 1;
	public int Same = 2;
	public Image img[] = null;
	public ReceiveParams receiveParams = null;
	public FeedReceiver feedProcessor = null;
	public ExchangeFeedsInterface ExchangeFields = null;
	public ExecuteTradingCalls tradingCalls = null;
        public static ParametersInfoStub ParametersInfo = null;
        
	public int marketDepthWidth = 880, marketDepthHeight = 210,contractInformationWidth = 380,contractInformationHeight=156;
	// used to flag if the future module is present or not;
	public boolean isFutureExists = false,isCashExists = true;
	
	/**
	 * This will display the contract information panel...
	 */
	public void showContractInformation(String exchange,String scrip) {
		Window wnd = null;
		int x = 0,y= 0;
		// this is to close the earlier contract information window opened..
		if ((wnd = windowManager.findWindowByName("Contract Information")) != null) {
			windowManager.deleteWindow(wnd.getWindowHandle());
		}
		// reuse an information window already present in the window manager
		List v = windowManager.getWindowListByType("Information");
		if (v.size() > 0) {
			wnd = (Window) v.get(0);
			ContractInformation contractInfo = (ContractInformation) (wnd
					.getAddedComponent());
			contractInfo.setExchangeScrip(exchange, scrip);
			// A "~" marks a futures contract. The part before it is the underlying, and the suffix
			// is passed on with the "~" still attached.
			int index = scrip.indexOf("~");
			if (index >= 0) {// if future information is required..
				contractInfo.refreshReport(exchange, scrip.substring(0, index),
						scrip.substring(index));
			} else {// information about stock...
				contractInfo.refreshReport(exchange, scrip, null);
			}
			wnd.toFront();
			wnd.paint(wnd.getGraphics());
			wnd.setVisible(true);
			return;
		}
		// otherwise create a new contract information window
		if ((wnd = windowManager.findWindowByName("Contract Information")) == null) {
			long windowHandle;
			Panel infoPanel;
			ContractInformation contractInformation = null;
			// create the contract information window..
			windowHandle = windowManager.createWindow("Contract Information",
					"INFORMATION");
			wnd = windowManager.findWindowByWindowHandle(windowHandle);
			wnd.setWindowType("Information");
			
			// add the contract information panel to the window
			if (tradingCalls != null) {
				contractInformation = tradingCalls.getContractInfo(
                                    windowHandle, exchange, scrip, this);
			}
			
			// When trading calls are missing or give no panel, the default contract information
			// panel is used.
			if (contractInformation == null) {
				contractInformation = new ContractInformation(windowHandle,
						exchange, scrip, this);
			}

			infoPanel = contractInformation.showReport();
			// If the report cannot be built, the empty window is removed so that no blank window
			// stays registered.
			if (infoPanel == null) {
				windowManager.deleteWindow(windowHandle);
				return;
			}
			windowManager.addComponent(windowHandle, infoPanel);
			// set the window's x,y,width and heights...
			wnd.setResizable(false);
			wnd.setVisible(true);
			// The window is centred on the screen. For example, on a 1024 by 768 screen the 380 by
			// 156 window starts at x 322 and y 306.
			x = (getToolkit().getScreenSize().width - contractInformationWidth) / 2;
			y = (getToolkit().getScreenSize().height - contractInformationHeight) / 2;
			wnd.setBounds(x, y, contractInformationWidth,contractInformationHeight);
			wnd.x = x;
			wnd.y = y;
			wnd.toFront();
			wnd.paint(wnd.getGraphics());
			wnd.setVisible(true);
		}
	}
	/**
	 * This will display the marketDepth panel and adds the given scrip to the
	 * feed processor
	 */
	public void showMarketDepth(String exchange, String scrip, int x, 
                                    int y, int width, int height,
                                    String windowType) 
        {
            Window wnd = null;
            StringTokenizer st = null;
            String tmp = scrip, sID = null, tmpScrip = null;

            // Nothing is shown or subscribed until a trading session exists.
            if(tradingCalls.getSessionID() == null)
                return;

            if(exchange != null && exchange.trim().equalsIgnoreCase("NSE")) {
                // For NSE, a "~" anywhere marks a future and needs future permission. A scrip with
                // no "~", or with "~" at index 0, needs cash permission.
                if ((scrip.indexOf("~") >= 0) && (!isFutureExists)) {
                   JOptionPane.showMessageDialog(null,"Future permission is not there.","Error",JOptionPane.ERROR_MESSAGE);
                   return;
                }
                if((scrip.indexOf("~") <= 0) && (!isCashExists)) {
                   JOptionPane.showMessageDialog(null,"Cash permission is not there.","Error",JOptionPane.ERROR_MESSAGE);
                   return;
                }
            }
            
            // The basic depth view permanently lowers the shared height used for every later depth
            // and snap quote window.
            if(ParametersInfo.isBasicMDepth)
                marketDepthHeight = 190;

            // Scrips containing "~S:" are subscribed exactly as given, with no exchange code
            // lookup.
            if(scrip.contains("~S:")){
                feedProcessor.addMdepthUMCKey(exchange, scrip, scrip, scrip, scrip, true);
                feedProcessor.addUMCKey(exchange, scrip, scrip, scrip, scrip, true);
            }else{
                st = new StringTokenizer(scrip, "~");
                if(st.hasMoreTokens())
                        tmpScrip = st.nextToken();
                
                if (feedProcessor.brkQuoteMdepth && 
                    !exchange.equalsIgnoreCase("") && 
                    !scrip.equalsIgnoreCase("")) 
                {
                    // Broker-side depth needs the exchange code of the ticker before any "~"
                    // suffix. When no code is found and UMC keys are off, the bare ticker is used
                    // instead.
                    tmp = getExchangeCode(tmpScrip, exchange);
                    
                    if(tmp == null){
                        //scrip is still not exchange code, may be it is UMCkey
                        if(!receiveParams.UMCKeyOn)
                            tmp = tmpScrip;
                    }
                    
                    int index;
                    // The futures suffix is split off so it can be added back to both the code and
                    // the scrip. For example, "ABC~X1" gives sID "X1" if the futures delimiter is
                    // "~".
                    if ((index = scrip.indexOf(FeedReceiver.getFuturesDelimiter())) != -1) {
                        sID = scrip.substring(index+1);
                        scrip = scrip.substring(0, index);
                    }

                    if ((tmp != null && !tmp.equalsIgnoreCase("")) || !receiveParams.UMCKeyOn){
                        if(sID != null)
                            tmp += (FeedReceiver.getFuturesDelimiter()+sID);

                        scrip += ((sID != null? FeedReceiver.getFuturesDelimiter()+sID:""));

                        feedProcessor.addMdepthUMCKey(exchange, tmp, scrip, scrip, scrip, true);
                        feedProcessor.addUMCKey(exchange, tmp, scrip, scrip, scrip, true);
                    }else if(!tradingCalls.gT && getExchangeCode(scrip, exchange)==null){
                        new AddUMCMapping(MPApplet.this, scrip, exchange, sID, true);
                    }
                }
            }
                
		// firstly try to locate the window in the window manager with
		// the given window type
		List v = windowManager.getWindowListByType(windowType);// MARKETDEPTH
		// An existing window of this type is reused and switched to the new scrip instead of
		// opening a second one.
		if (v.size() > 0) {
			wnd = (Window) v.get(0);
			MarketDepth mDepth = (MarketDepth) (wnd.getAddedComponent());
			mDepth.setExchangeScrip(exchange,scrip);
			mDepth.refreshMdepthPanel();
			mDepth.refreshTopPanel();
			wnd.setVisible(true);
			wnd.toFront();
			wnd.paint(wnd.getGraphics());
			return;
		}

		// this is to check if there is no market depth window present in the
		// window manager
		if ((wnd = windowManager.findWindowByName("Market Depth")) == null) {
			long windowHandle;
			MarketDepth mDepthObj;
			// create the market depth window..
			windowHandle = windowManager.createWindow("Market Depth", "MARKETDEPTH");
			wnd = windowManager.findWindowByWindowHandle(windowHandle);
			// add the marketDepth panel to the window
			mDepthObj = new MarketDepth(windowHandle, exchange, scrip, img[Up], img[Dn], img[Same],MPApplet.this,"MARKETDEPTH");
			windowManager.addComponent(windowHandle, mDepthObj
					.showReport(receiveParams
							.getMarketDepthColors("dataBGColor"),
							receiveParams.getMarketDepthColors("dataFGColor"),
							receiveParams
									.getMarketDepthColors("titleBGColor"),
							receiveParams
									.getMarketDepthColors("titleFGColor")));
			// set the window's x,y,width and heights...
			wnd.setResizable(false);
			// The window is made visible before it is placed, and placement reads on-screen
			// positions of other panels.
			wnd.setVisible(true);
			// Bottom placements sit just above the status panel, and top placements sit just below
			// the top panel. Any other setting centres the window. Both panels must be on screen,
			// because getLocationOnScreen is used.
			if (ParametersInfo.marketDepthLocation.equalsIgnoreCase("BottomRight")) {
				x = getToolkit().getScreenSize().width - marketDepthWidth;
				y = windowManager.statusPanel.getLocationOnScreen().y - marketDepthHeight;
			} else if (ParametersInfo.marketDepthLocation.equalsIgnoreCase("BottomLeft")) {
				x = 0;
				y = windowManager.statusPanel.getLocationOnScreen().y - marketDepthHeight;
			} else if (ParametersInfo.marketDepthLocation.equalsIgnoreCase("TopLeft")) {
				x = 0;
				y = windowManager.topPanel.getLocationOnScreen().y+ windowManager.topPanel.getSize().height;
			} else if (ParametersInfo.marketDepthLocation.equalsIgnoreCase("TopRight")) {
				x = getToolkit().getScreenSize().width - marketDepthWidth;
				y = windowManager.topPanel.getLocationOnScreen().y+ windowManager.topPanel.getSize().height;
			} else {
				x = (getToolkit().getScreenSize().width - marketDepthWidth) / 2;
				y = (getToolkit().getScreenSize().height - marketDepthHeight) / 2;
			}
			wnd.setBounds(x, y, marketDepthWidth, marketDepthHeight);
			wnd.x = x;
			wnd.y = y;
			mDepthObj.refreshMdepthPanel();
			wnd.toFront();
			wnd.paint(wnd.getGraphics());
			wnd.setVisible(true);
                        mDepthObj.topPanel.refresh();
		}
	}
        public void showSnapQuote(){
            Window wnd = null;
            
            List v = windowManager.getWindowListByType("SNAPQUOTE");
            // Only one snap quote window exists. A second request just brings the existing one to
            // the front, with no change of scrip.
            if (v.size() > 0) {
                wnd = (Window) v.get(0);
                wnd.toFront();
                wnd.paint(wnd.getGraphics());
                return;
            }

            if ((wnd = windowManager.findWindowByName("Snap Quote")) == null) {
                long windowHandle;
                // create the snap quote window..
                windowHandle = windowManager.createWindow("Snap Quote", "SNAPQUOTE");
                wnd = windowManager.findWindowByWindowHandle(windowHandle);
                // The snap quote starts with an empty exchange and scrip, which are filled in
                // later by selection.
                MarketDepth mDepth = new MarketDepth(windowHandle, "", "", img[Up], img[Dn], img[Same],
					MPApplet.this, "SNAPQUOTE");

                windowManager.addComponent(windowHandle, mDepth.showReport(
                        receiveParams.getMarketDepthColors("dataBGColor"),
                        receiveParams.getMarketDepthColors("dataFGColor"),
                        receiveParams.getMarketDepthColors("titleBGColor"),
					receiveParams.getMarketDepthColors("titleFGColor")));
				// set the window's x,y,width and heights...
                wnd.setVisible(true);
				int x, y;
				if (ParametersInfo.marketDepthLocation.equalsIgnoreCase("BottomRight")) {
					x = getToolkit().getScreenSize().width - marketDepthWidth;
					y = windowManager.statusPanel.getLocationOnScreen().y - marketDepthHeight;
				} else if (ParametersInfo.marketDepthLocation.equalsIgnoreCase("BottomLeft")) {
					x = 0;
					y = windowManager.statusPanel.getLocationOnScreen().y - marketDepthHeight;
				} else if (ParametersInfo.marketDepthLocation.equalsIgnoreCase("TopLeft")) {
					x = 0;
					y = windowManager.topPanel.getLocationOnScreen().y + windowManager.topPanel.getSize().height;
				} else if (ParametersInfo.marketDepthLocation.equalsIgnoreCase("TopRight")) {
					x = getToolkit().getScreenSize().width - marketDepthWidth;
					y = windowManager.topPanel.getLocationOnScreen().y + windowManager.topPanel.getSize().height;
				} else {
					x = (getToolkit().getScreenSize().width - marketDepthWidth) / 2;
					y = (getToolkit().getScreenSize().height - marketDepthHeight) / 2;
				}

				wnd.setBounds(x, y, marketDepthWidth, marketDepthHeight);
                wnd.x = x;
                wnd.y = y;
                wnd.toFront();
                wnd.paint(wnd.getGraphics());
                wnd.setVisible(true);
            }
    	}

    public void addPanelsToApplet(String exchg){
        if(tradingCalls.getSessionID() == null)
            return;

        if(receiveParams.UMCKeyOn)
            setMainPanel(exchg, receiveParams.getDefaultScrips(exchg), ExchangeFields.getDefaultColumnList(exchg, false), null, "", null, false);
        else
            setMainPanel(exchg, receiveParams.getDefaultScrips(exchg), ExchangeFields.getDefaultColumnList(exchg.toUpperCase().equalsIgnoreCase("HOSTC")||exchg.toUpperCase().equalsIgnoreCase("HASTC")?exchg:"", false), null, "", null, false);
    }
    
    public void addDerivativeChainGrid(String exchange, String UMC) {
        
        String scripList, tmp = "";

        if(!checkForScripLimitation())
            return;

        // The chain is requested by exchange code, but the tickers are later read back by UMC.
        feedProcessor.addDerivativeChain(exchange, feedProcessor.getExchangeCode(UMC, exchange));

        // give the feed some time to deliver the derivative contracts
        try{
            // There is a fixed two-second wait so the feed can deliver the chain before it is
            // read. This blocks the calling thread, for example the AWT event thread when called
            // from a menu action.
            Thread.sleep(2000);
        }catch(Exception e){}
        
        tmp = feedProcessor.getFANDOTickers(exchange, UMC);

        if(tmp == null)
            return;
        
        StringTokenizer st = new StringTokenizer(tmp, ",");
        int index;
        // For commodity and currency exchanges the underlying itself is not a row, so the list
        // starts empty and begins with "^".
        scripList = ((exchange.equals("MCX") || exchange.equals("NCDEX") || exchange.equals("CDNSE") || exchange.equals("ACE") || exchange.equals("MCXSX") )? "": new String(UMC));

        while(st.hasMoreTokens()){
            tmp = st.nextToken();
            // Each feed entry may carry a prefix ending in "!", and only the text after it is used
            // as the ticker.
            if((index=tmp.indexOf("!")) != -1)
                tmp = tmp.substring(index+1);
            scripList += ("^" + tmp);
        }
        
        setMainPanel(exchange, scripList, ExchangeFields.getDefaultColumnList(exchange, true), null, "", exchange+"." + UMC+" -Derivative Chain", true);
    }

    public void addSpreadMarketWatch(String exchange, String contractName){
        String tmp = "";

        feedProcessor.addSpreadContractsChain(exchange, contractName);

        tmp = feedProcessor.getSpreadContracts(exchange, contractName);

        if(tmp == null)
            return;
        
        StringTokenizer st = new StringTokenizer(tmp, ",");
        int index;
        // The spread watch always starts with the contract itself, followed by its spread legs.
        String scripList = new String(contractName);

        while(st.hasMoreTokens()){
            tmp = st.nextToken();
            if((index=tmp.indexOf("!")) != -1)
                tmp = tmp.substring(index+1);
            scripList += ("^" + tmp);
        }

        setMainPanel(exchange, scripList, ExchangeFields.getDefaultColumnList(exchange, false, true), null, "", exchange+"." + contractName+" -Spread", true);
    }

	private void initializeTriggers(Grid g, String triggerString) {
		// Without a grid or a trigger string there is nothing to do. A trigger that fails to parse
		// ends the loop silently, so the triggers after it are not created.
		if (g == null || triggerString == null) {
			return;
		}
		try {
			StringTokenizer st = new StringTokenizer(triggerString, "|");
			while (st.hasMoreTokens()) {
				g.createTriggerFromString(st.nextToken());
			}
		} catch (Exception e) {

		}
	}
    
	/**
	 * This is to create and populate the grid for a market watch.
	 * 
	 * @param Sourcename
	 *            - exchange like NSE BSE and so on
	 * @param triggerString
	 *            - trigger string that has to be displayed in the grid
	 */
	public Grid initTable(String Sourcename,String Tickers, String exchangeCodes,
			String ColnTitles, String triggerString, String alertsString,boolean FandO) 
        {
            StringTokenizer st = null, col = null;
            int nRows = 0, nCols = 0;
            int colNo, rowNo, idx;
            String tempExchange;

            String tickerList="", ticker = "";

            try {
                if (!FandO) {
                    /* if there are scrips present */
                    if (exchangeCodes != null && exchangeCodes.trim().length() > 0) {
                        st = new StringTokenizer(exchangeCodes, "#");
                        addKeysToDFC(exchangeCodes);

                        // exchangeCodes is a "#"-separated list of contracts; each contract is
                        // "^"-separated and its first token is the ticker. Only tickers not
                        // already in tickerList are appended, and nRows counts them, though nRows
                        // is recomputed from stScrips before the grid is built.
                        while (st.hasMoreTokens()) {
                            String contractInfo = st.nextToken();
                            col = new StringTokenizer(contractInfo, "^");

                            if(col.hasMoreTokens())
                                ticker = col.nextToken().trim();
                            
                            // The duplicate check is a substring test on the whole list, so a
                            // ticker that occurs inside a longer ticker already listed is treated
                            // as present and is not added.
                            if(tickerList.indexOf(ticker)==-1){
                                tickerList += (ticker+"^");
                                nRows++;
                            }

                            // contract info contains underlying instead of future contract
                            if(contractInfo.indexOf("~") != -1){
                                // The cut point is the "~" position in contractInfo, but it is
                                // applied to the trimmed ticker; both start with the ticker only
                                // when the contract has no leading spaces before it.
                                String tmp = feedProcessor.getFANDOTickers(Sourcename, (ticker.substring(0, contractInfo.indexOf("~"))));
                                StringTokenizer st1 = new StringTokenizer(tmp, ",");
                                int p;
                                while(st1.hasMoreTokens()){
                                    String t = st1.nextToken();
                                    p = t.indexOf("!");
                                    // The end index is the string length minus p plus one, not the
                                    // string length, so the text kept after "!" depends on where
                                    // "!" falls. With "!" at position 3 in a 10-character token,
                                    // characters 4 to 7 are kept.
                                    t = t.substring(p+1, (t.length()-p+1));
                                    if(!t.equalsIgnoreCase(ticker) && tickerList.indexOf(t)==-1){
                                        tickerList += (t+"^");
                                        nRows++;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    st = new StringTokenizer(exchangeCodes, "^");
                    nRows = st.countTokens();
                }

                if (ColnTitles != null) {
                    col = new StringTokenizer(ColnTitles, "^");
                    nCols = col.countTokens() + 1;
                }

                StringTokenizer stScrips;
                if(Tickers == null)
                    stScrips = new StringTokenizer((FandO ? exchangeCodes:tickerList), "^");
                else
                    stScrips = new StringTokenizer(Tickers, "^");

                // The row count always comes from the list actually fed to the grid: Tickers when
                // given, otherwise the "^"-separated exchangeCodes for F&O or the collected
                // tickerList.
                nRows = stScrips.countTokens();

                // A limit of zero or less means no limit. When the limit is exceeded, no grid is
                // built, a status message is shown and stored, and the caller gets null.
                if(MPApplet.ParametersInfo.MAXNOFOSTOCKINMWATCH > 0 && nRows > MPApplet.ParametersInfo.MAXNOFOSTOCKINMWATCH){
                    nRows = MPApplet.ParametersInfo.MAXNOFOSTOCKINMWATCH;
                    showStatus.setMessage("Scrip Limitation Violated...");
                    showStatus.storeMessage("Scrip Limitation Violated...");
                    return null;
                }
                
                // One extra row is reserved for the title row, and nCols already counts one extra
                // column. When ColnTitles is null, nCols stays 0.
                userGrid = new Grid(Sourcename, nRows + 1, nCols, this);
                userGrid.setStrikePriceURL(receiveParams.strikePriceURL);

                userGrid.setFont(receiveParams.marketWatchFonts);

                userGrid.setSelectRowUrl(receiveParams.selectRowURL);

                userGrid.setAutoSizeColumn(true);

                userGrid.setImages(img[Up], img[Dn], img[Same]);

                // The down colour is passed for both the second and third slots and the up colour
                // for the fourth; the grid's setColors decides what each slot means.
                userGrid.setColors(receiveParams.getGridColor("upFg"),	receiveParams.getGridColor("dnFg"),
                        receiveParams.getGridColor("dnFg"),	receiveParams.getGridColor("upFg"),
                        receiveParams.getGridColor("rowFg"), receiveParams.getGridColor("rowBg"));

                userGrid.setGridLineColors(receiveParams.getGridColor("gridColor"),
                        receiveParams.getGridColor("selectedGridColor"));

                userGrid.setTitleColumnColor(receiveParams.getGridColor("titleFg"),
                        receiveParams.getGridColor("titleBg"));
                
                userGrid.setTitleRowColor(receiveParams.getGridColor("titleFg"),
                        receiveParams.getGridColor("titleBg"));

                userGrid.setVerticalGridLineColor(receiveParams.getGridColor("verticalGridColor"));
                
                userGrid.setRowHighLightColor(receiveParams.getGridColor("selectedGridColor"));
                
                userGrid.setwindowBgColor(receiveParams.gridWndBgColor);

                userGrid.setSelectedRowColor(receiveParams.getGridColor("SelectedRowBG"),
                        receiveParams.getGridColor("SelectedRowFG"));

                if (triggerString != null && triggerString.trim().length() > 0) {
                    // Triggers in the grid string are separated by "$", while initializeTriggers
                    // splits on "|".
                    st = new StringTokenizer(triggerString, "$");
                    while (st.hasMoreTokens()) {
                        userGrid.createTriggerFromString(st.nextToken());
                    }
                }

                if (alertsString != null && alertsString.trim().length() > 0) {
                    userGrid.createAlertsFromString(alertsString);
                }
                if (Tickers == null) {
                    userGrid.initGrid(FandO ? exchangeCodes : tickerList,
                            ColnTitles,FandO);
                } else {
                    userGrid.initGrid(Tickers, ColnTitles,FandO);
                }
                // Tickers for exchanges outside this fixed list, and every F&O grid, are appended
                // rather than placed by the grid's usual mode.
                if (!(Sourcename.equalsIgnoreCase("BSE")
                        || Sourcename.equalsIgnoreCase("NSE")
                        || Sourcename.equalsIgnoreCase("MCX")
                        || Sourcename.equalsIgnoreCase("NCDEX")
                        || Sourcename.equalsIgnoreCase("NMCE")
                        || Sourcename.equalsIgnoreCase("CDNSE")
                        || Sourcename.equalsIgnoreCase("ACE")
                        || Sourcename.equalsIgnoreCase("MCXSX"))) {
                   userGrid.setAppendTickerMode(true);
                }
                // if this Ticker is for a F&O grid set appendMode to true
                if (FandO) {
                   userGrid.setAppendTickerMode(true);
                }
                while (stScrips.hasMoreTokens()) {
                    colNo = 1;
                    rowNo = 1;
                    String scrip = stScrips.nextToken().trim();

                    // A scrip written as "EXCH.SCRIP" overrides the source exchange for that row.
                    // The split is at the first ".", so a scrip with its own dot keeps the rest.
                    if ((idx = scrip.indexOf(".")) == -1) {
                        tempExchange = Sourcename.trim();
                    } else {
                        tempExchange = scrip.substring(0, idx);
                        scrip = scrip.substring(idx + 1);
                    }

                    // Only rows the grid actually holds get values. rowNo is reset to 1 for each
                    // scrip before this lookup, and column 0 is the title column, so filling
                    // starts at column 1.
                    if ((rowNo = userGrid.findTicker(tempExchange, scrip,false)) != -1) {
                        List headerCells = userGrid.getHeaderCellsList();
                        QuotePacket qp = feedProcessor.getQuotePacket(tempExchange, scrip);
                        for (; colNo < headerCells.size(); colNo++) {
                            QuotePacket tmpQp = qp;
                            String ex = tempExchange;
                            Cell headerCell = (Cell) (headerCells.get(colNo));

                            //if not formula field, then get the exchange from the concatenated colname
                            if(headerCell.getFormula()==null){
                                String colName = headerCell.getValue();
                                int p;

                                if((p=colName.indexOf("."))!=-1)
                                    ex = colName.substring(0, p);

                                // if the exchanges are not the same, then get the QuotePacket of the exchange in the column name
                                if(!(ex.equalsIgnoreCase(tempExchange)))
                                    tmpQp = feedProcessor.getQuotePacket(ex, scrip);
                            }

                            // A column is left empty when no quote packet has arrived yet for its
                            // exchange and scrip.
                            if (tmpQp != null)
                                updateCellValue(ex, rowNo, colNo, headerCell,scrip, userGrid, tmpQp);
                        }
                    } // end row if
                }
                if (receiveParams.mWatchColumn3D) {
                    userGrid.setCol3D(0, true);
                    userGrid.setRow3D(0, true);
                } else {
                    userGrid.setCol3D(0, false);
                    userGrid.setRow3D(0, false);
                }

                return userGrid;
                } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
}
