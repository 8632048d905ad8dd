package com.belmebex.mp2kmobile;
import com.belmebex.broadcast.datafeed.ControlEventInterface;
import com.belmebex.tradeanywhere.exchanges.ExchangeLoaderEventInterface;
import com.belmebex.ui.grid.AdvancedSelectSecurity;
import com.belmebex.ui.grid.GetTicker;
import com.belmebex.ui.grid.Grid;
import com.belmebex.ui.grid.RetreiveAlertsInterface;
import com.belmebex.ui.grid.SelectSecurityFromServer;
import com.belmebex.util.StringParser;
import com.belmebex.util.dataurl.DataURL;
import com.belmebex.util.dataurl.DataURLDisplayInterface;
import com.belmebex.util.jparser.FieldsInterface;

import java.applet.Applet;
import java.awt.Font;
import java.awt.Panel;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileReader;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import tormedor.chart.DataManager;
import tormedor.chart.DisplayPoints;
import tormedor.chart.RSCInterface;
import tormedor.chart.SaveChartInterface;
import tormedor.chart.TAPage;

import javax.swing.JOptionPane;

public class MPApplet extends Applet implements FieldsInterface, ActionListener,
												WindowManagerEvent, MouseListener, WindowListener,ControlEventInterface,ExchangeLoaderEventInterface
			  									,Runnable,KeyListener,DisplayPoints,SaveChartInterface,DataURLDisplayInterface,RetreiveAlertsInterface,RSCInterface
{
	 public DataManager dataManager = null;
     public String defaultTemplate = "None";
	 public WindowManager windowManager = null;
	 private News news = null;
	 public ShowStatus showStatus = null;
	 public  static int  chartCount1 = 0;
	 public static int gridCount = 0;

	 private DataURL dataURL = null;
	 public ReceiveParams receiveParams = null;
	 public ExecuteTradingCalls tradingCalls = null;
	 private HashMap marketReportsMap = null;
	 public static ParametersInfoStub ParametersInfo = null;
	 public boolean isApplication = false;

	private void setMainPanel( String sourcename, String Tickers, String ColnTitles, String triggerString, String alertsString, String title, boolean FandO) {
		Grid userGrid = null;
		//check for scrip limitation
		if( checkForScripLimitation() == false) return;

		userGrid = initTable(sourcename, null, Tickers, ColnTitles, triggerString,alertsString, FandO);

		if( userGrid == null)    return;

		// Charting is turned off unless it is enabled and a non-blank charting URL is set.
		if((receiveParams.charting == false) || (receiveParams.chartingURL == null ) || ( receiveParams.chartingURL.trim().length() <= 0 ) ) {
			userGrid.disableCharting();
		}

		String titleString = null;
		if( title != null){
			List windowsList = windowManager.getWindowListByType("MARKETWATCH");
			for(int i = 0;i< windowsList.size();i++){
				Grid g = null;
				Window window = (Window)windowsList.get(i);
				g = (Grid)window.getAddedComponent();
				   // A watch counts as already open when its template name starts with the title
				   // and its cell (0,1) starts with the title text before the first ".". The title
				   // must contain a ".", or substring throws.
				   if ((g.templateName != null && g.templateName.trim().startsWith(title)) &&
						(g.getCellValue(0, 1) != null &&
						 g.getCellValue(0, 1).startsWith(title.substring(0, title.indexOf(".")))))
					{
						JOptionPane.showMessageDialog(null, title
								+ " is already opened.", "Warning",
								JOptionPane.INFORMATION_MESSAGE);
						return;
					}
			}
			// gridCount goes up for every window opened, so each title gets a unique "[n]" suffix.
			// For example, with gridCount 3 the title "NSE.watch" becomes "NSE.watch[3]" and
			// gridCount becomes 4.
			titleString = title + "[" + gridCount++ + "]";
		} else {
			titleString = "Market Watch ( "+ sourcename + " )[ " + gridCount++ + " ]";
		}
		  userGrid.templateName = titleString;

		long windowHandle = windowManager.createWindow(titleString, "MARKETWATCH");
		windowManager.findWindowByWindowHandle(windowHandle).setVisible(true);
		windowManager.addComponent(windowHandle, userGrid);
		windowManager.arrangeWindows();
		userGrid.setSpreadMarketWatch((title != null && title.endsWith("-Spread")), Tickers);
		if(receiveParams.isDefaultGridOnMWatch) enableGridLines(true);
	}

	private void setMainPanel( String sourcename, String Tickers, String exchangeCodes, String ColnTitles, String triggerString, String alertsString, String font, String title, boolean FandO) {
		StringTokenizer st = null;
		Grid userGrid = null;
		//check for scrip limitation
		if( checkForScripLimitation() == false) return;
		// This overload opens a watch only when a trading session exists.
		if( tradingCalls.getSessionID() == null){
				showStatus.setMessage("You are not logged into Trading .....");
				return;
		}

		if(  tradingCalls.getSessionID() == null  && validateExchange(sourcename.toUpperCase()) == null ){
				showStatus.setMessage("Client doesn't have permission for "+sourcename.toUpperCase()+" Exchange .....");
				return;
		}

		userGrid = initTable(sourcename, Tickers, exchangeCodes, ColnTitles, triggerString,alertsString, FandO);

		if( userGrid == null) return;

		// The font is "name^style^size", and style and size must be integers. With fewer than
		// three tokens the font is left unchanged. Only an empty or null spec falls back to
		// receiveParams.marketWatchFonts.
		if( (font != null) && (font.length() >  0) ) {
				st = new StringTokenizer(font,"^");
				if( st.countTokens() > 2){
					userGrid.setFont(    new Font(st.nextToken().trim(),Integer.parseInt(st.nextToken().trim()),Integer.parseInt(st.nextToken().trim()))    );
				}
		}//if
		else {
			userGrid.setFont(receiveParams.marketWatchFonts);	
		}
		if((receiveParams.charting == false) || (receiveParams.chartingURL == null ) || ( receiveParams.chartingURL.trim().length() <= 0 ) ) {
			userGrid.disableCharting();
		}

		String titleString = null;
		if(title == null) titleString = "Market Watch ( "+ sourcename + " )";
		else 	titleString = title;
		// gridCount is increased here even though it is not part of the title, which keeps the
		// count shared with the other overloads.
		gridCount++;

		userGrid.templateName = titleString;
		long windowHandle = windowManager.createWindow(titleString, "MARKETWATCH");
		windowManager.findWindowByWindowHandle(windowHandle).setVisible(true);
		windowManager.addComponent(windowHandle, userGrid);
		windowManager.arrangeWindows();
		if(receiveParams.isDefaultGridOnMWatch) enableGridLines(true);
	}

	private void setMainPanel( String sourcename, String Tickers, String exchangeCodes, String ColnTitles, String triggerString, String alertsString, String font, String title, boolean FandO, int x, int y, int wd, int ht) {
		Grid userGrid = null;
		StringTokenizer st = null;
		//check for scrip limitation
		if( checkForScripLimitation() == false) return;

		userGrid = initTable(sourcename, Tickers, exchangeCodes, ColnTitles, triggerString,alertsString, FandO);

		if( userGrid == null) return;

		// Unlike the overload above, an empty or short spec here keeps the grid's own font, and
		// there is no fallback to the configured market watch font.
		if( font != null) {
				st = new StringTokenizer(font,"^");
				if( st.countTokens() > 2) {
					userGrid.setFont(    new Font(st.nextToken().trim(),Integer.parseInt(st.nextToken().trim()),Integer.parseInt(st.nextToken().trim()))    );
				}
		}
        if((receiveParams.charting == false) || (receiveParams.chartingURL == null ) || ( receiveParams.chartingURL.trim().length() <= 0 ) ) {
			userGrid.disableCharting();
		}

		String titleString = null;
		if(title == null)     titleString = "Market Watch ( "+ sourcename + " )";
		else 	titleString = title;
		gridCount++;

		userGrid.templateName = titleString;
		long windowHandle = windowManager.createWindow(titleString, "MARKETWATCH");
		Window window = windowManager.findWindowByWindowHandle(windowHandle);

		window.setVisible(true);
		window.setBounds(x, y, wd, ht);
		windowManager.addComponent(windowHandle, userGrid);
		// The window is painted right away because the arrangeWindows call used by the other
		// overloads is left out, which keeps the given bounds.
		window.paint(window.getGraphics());
	}

	public void loadDesktop(){
			TAPage page = null;
			String[] pageArray = null;

			// An application reads the desktop from desktopFile. An applet uses
			// receiveParams.desktop, and when that is blank it fetches the desktop from
			// getDesktopURL for the user. Any exception during the fetch leaves the desktop empty.
			if(isApplication){
				if( receiveParams.desktopFile == null ||
					receiveParams.desktopFile.trim().length() <= 0 ) {
					 return;
				}
			}
			else {
				if( receiveParams.desktop == null || receiveParams.desktop.trim().length() <= 0){
					if( receiveParams.getDesktopURL != null && receiveParams.getDesktopURL.length() > 0){
							try{
								dataURL = new DataURL(receiveParams.getDesktopURL+"?userid="+URLEncoder.encode(receiveParams.userName),null);
								dataURL.setDisplayInterface(this);
								if( dataURL.executeURL() == false ) {
									showStatus.setMessage("Error while loading desktop : " +	dataURL.errMsg);
									showStatus.storeMessage("Error while saving desktop : " +	dataURL.errMsg);
									return ;
								}
								receiveParams.desktop = dataURL.GetValues();
								showStatus.setMessage("Desktop Loaded Succesfully");
								showStatus.storeMessage("Desktop Loaded Succesfully");

							}//try
							catch(Exception e) {
								receiveParams.desktop = "";
							}
					}
					else return;
				}//if
			}
			if(isApplication){
				// Only one read of at most 10240 chars is done, so a longer file is cut off. The
				// unfilled tail of the buffer stays '\0', and that is why the text is split and
				// each token trimmed later.
				char cbuff[] = new char[10240];
				File f = new File(receiveParams.desktopFile);
				if( f.exists() ) {
					try{
						FileReader in = new FileReader(receiveParams.desktopFile);
						in.read(cbuff,0,cbuff.length);
					 	in.close();
						receiveParams.desktop = new String(cbuff);
					}//try
					catch(Exception e) {
						showStatus.setMessage("Unable to load desktop from dtp file");
						showStatus.storeMessage("Unable to load desktop from dtp file");
						return;
					}//catch
				}
				f = null;

				// This check guards the application path, where the file may be missing or empty.
				// Nothing is loaded in that case.
				if( receiveParams.desktop == null || receiveParams.desktop.trim().length() <= 0){
					return;
				}
			}
			// Each desktop entry is "name*type*x*y*width*height", and entries are separated by
			// "`". A CHART entry carries one more "*" field, which is read as the saved page data.
			// A missing field throws NoSuchElementException, and a bad number throws
			// NumberFormatException. Either one ends the whole loop through the outer catch, so
			// the entries after it are not loaded.
			StringTokenizer st1 = new StringTokenizer(receiveParams.desktop,"`");
			String s;
			Window window = null;
			String templateName,windowType;
			int x,y,width,height;
			StringTokenizer st2 = null;

			showStatus.setMessage("Loading desktop ... please wait");
			showStatus.storeMessage("Loading desktop ... please wait");

			try{
					while(st1.hasMoreTokens()){
						s = st1.nextToken().trim();
						if( s.length() <= 0) continue;
						st2 = new StringTokenizer(s,"*");
						templateName = st2.nextToken().trim();
						windowType   = st2.nextToken().trim();
						x = Integer.parseInt(st2.nextToken().trim());
						y = Integer.parseInt(st2.nextToken().trim());
						width = Integer.parseInt(st2.nextToken().trim());
						height = Integer.parseInt(st2.nextToken().trim());
						if( windowType.equalsIgnoreCase("MARKETWATCH") ) {
								String dataString = null;

								//check whether data is to be loaded from disk
								if( ParametersInfo.saveMWatchToDisk ) {
									dataString = loadMwatchFromDisk(templateName);
								}
								else {
										dataURL = new DataURL(receiveParams.retreiveTemplate.trim()+"?"+"userId="+URLEncoder.encode(receiveParams.userName)+"&template_Name="+URLEncoder.encode(templateName),null);
										dataURL.setDisplayInterface(this);
										if( dataURL.executeURL() == false ) {
												showStatus.setMessage("Error while loading market watch template "+templateName +" : "+ dataURL.errMsg);
												showStatus.storeMessage("Error while loading market watch template "+templateName+" : " + dataURL.errMsg);
												continue;
										}//if
										dataString = dataURL.GetValues();
								}//else

								// A null template stops the whole desktop load, not just this
								// window. A failed URL call skips only this entry, through the
								// continue above.
								if(  dataString == null) {
									String Msg = "";
									if( dataURL != null ) {
										Msg  = dataURL.errMsg;
									}
									showStatus.setMessage("Error while loading market watch template "+templateName +" :"+Msg);
									showStatus.storeMessage("Error while loading market watch template "+templateName+" :"+Msg);
									return;
								}//if
								if( dataString != null ) {
									// The "true|" prefix fills the flag slot at index 0 of the
									// panel info, so the template text starts at the ticker list.
									makePanelFromFile("true|"+dataString.trim(),templateName,x,y,width,height);
								}
								else {
									showStatus.setMessage("Unable to load market watch : " + templateName);
									showStatus.storeMessage("Unable to load market watch : " + templateName);
								}
						}//if
						else if( windowType.equalsIgnoreCase("CHART") && ParametersInfo.charting ) {
							 pageArray = null;
							 page = null;

							pageArray  = new String[] { templateName, st2.nextToken().trim()};
							if(pageArray == null ) return;

							page = new TAPage(dataManager,this);

							// The page is added to the window and painted before the saved
							// template is applied to it.
							long windowHandle = windowManager.createWindow(pageArray[0], "CHART");
							chartCount1++;
							window = windowManager.findWindowByWindowHandle(windowHandle);
							window.setVisible(true);
							window.setBounds(x, y,width, height);
							windowManager.addComponent(windowHandle, page);
							window.paint(window.getGraphics());
							page.makePageFromSavedTemplate(pageArray);
						}
						else if( windowType.equalsIgnoreCase("NEWS") ){
							long windowHandle = windowManager.createWindow("News", "NEWS");
							window = windowManager.findWindowByWindowHandle(windowHandle);
							window.setVisible(true);
							windowManager.addComponent(windowHandle, news.showNews(receiveParams.getNewsColors("dataBGColor"),receiveParams.getNewsColors("dataFGColor"),receiveParams.getNewsColors("titleBGColor"),receiveParams.getNewsColors("titleFGColor"),receiveParams.getTickerColors("bgColor1"),receiveParams.getTickerColors("fgColor1")));
							window.setBounds(x,y,width,height);
							window.paint(window.getGraphics());
						}
						else if( windowType .equalsIgnoreCase("MARKETDEPTH") ) {
                            // A MARKETDEPTH name must be "exchange.scrip". Without a "." indexOf
                            // returns -1 and substring throws, which ends the desktop load.
                            String exchange = templateName.substring(0,templateName.indexOf("."));
                            String scrip = templateName.substring(templateName.indexOf(".")+1,templateName.length());
                            showMarketDepth( exchange,scrip,x,y,width,height,"MARKETDEPTH");
						}
						else if( windowType .equalsIgnoreCase("MARKETREPORT") ) {
							// A MARKETREPORT name must be "category|headline". The category is
							// matched upper-cased against marketReportsMap. When there is no
							// match, mReportPanel stays null and is still added to the window.
							String category = templateName.substring(0,templateName.indexOf("|"));
							String headLine = templateName.substring(templateName.indexOf("|")+1,templateName.length());
							Panel mReportPanel = null;
							MarketReports mReports = null;
							mReports = (MarketReports)marketReportsMap.get(  category.trim().toUpperCase() );
							if( mReports != null) {
								mReportPanel = mReports.showReport(headLine.trim(),
																   receiveParams.getMarketDepthColors("dataBGColor"),
																   receiveParams.getMarketDepthColors("dataFGColor"),
																   receiveParams.getMarketDepthColors("titleBGColor"),
																   receiveParams.getMarketDepthColors("titleFGColor"));
							}//if
							long windowHandle = windowManager.createWindow(headLine.trim(), "MARKETREPORT");
							window = windowManager.findWindowByWindowHandle(windowHandle);
							window.setVisible(true);
							windowManager.addComponent(windowHandle, mReportPanel);
							window.setBounds(x,y,width,height);
							window.paint(window.getGraphics());
                        }//if
						else if( windowType.equalsIgnoreCase("MainWindow") ) {
							// MainWindow only moves the menu frame. Its width and height are
							// ignored.
							windowManager.menuFrame.setLocation(x,y);
						}
					}//while
			}
			catch(Exception e) {
				showStatus.setMessage("Unable to load desktop : " + e.getLocalizedMessage());
				showStatus.storeMessage("Unable to load desktop : " + e.getLocalizedMessage());
			}
	}//loadDesktop()

	public void makePanelFromFile(String panelInfo, String file) {
		if( file == null ) return;
		String ColnTitles = null;
		String tickerList = null;
		String triggerString = null;
		String alertString = "";
		String font = null;
		String exchangeCodes = null;
		String flag = null;
		String Exchg = null;
		// The panel info is
		// "flag|tickers|exchange|exchangeCodes|columnTitles[|triggers[|alerts[|font]]]". The first
		// five fields are required, and fewer fields throw ArrayIndexOutOfBoundsException.
		String[] info = new StringParser().parseString(panelInfo,"|");
		flag = info[0];
		tickerList = info[1].trim();
		Exchg = info[2].trim();
		exchangeCodes = info[3].trim();
		ColnTitles = info[4].trim();
		if( info.length > 5 ) triggerString = info[5].trim();
		if( info.length > 6 ) alertString = info[6].trim();
		if( info.length > 7 ) font = info[7].trim();

		//if exchange codes are empty, generate them from the ticker list
		if( exchangeCodes != null && exchangeCodes.trim().length() == 0 && ParametersInfo.saveMWatchToDisk){
			exchangeCodes = generateExchangeCode(tickerList,Exchg);
		}

		setMainPanel(Exchg, tickerList, exchangeCodes, ColnTitles, triggerString,alertString,font, file,false);
	}//makePanelFromFile()

	public void makePanelFromFile(String panelInfo, String file,int x, int y, int wd, int ht) {
		if( file == null ) return;
		String ColnTitles = null;
		String tickerList = null;
		String triggerString = null;
		String alertString = "";
		String font = null;
		String exchangeCodes = null;
		String flag = null;
		String Exchg = null;
		String[] info = new StringParser().parseString(panelInfo, "|");
		flag = info[0];
		tickerList = info[1];
		Exchg = info[2];
		exchangeCodes = info[3];
		ColnTitles = info[4];
		if( info.length > 5 ) triggerString = info[5];
		if( info.length > 6 ) alertString = info[6];
		if( info.length > 7 ) font = info[7];

		//if exchange codes are empty, generate them from the ticker list
		if( exchangeCodes != null && exchangeCodes.trim().length() == 0 && ParametersInfo.saveMWatchToDisk){
			exchangeCodes = generateExchangeCode(tickerList,Exchg);
		}
		setMainPanel(Exchg, tickerList,exchangeCodes, ColnTitles, triggerString,alertString, font, file,false,x,y,wd,ht);

	}///makePanelFromFile()

	/**
	 * This opens a modal ticker picker. Trading clients use the trading call's picker preset to
	 * NSE, an open security mode uses the server picker, and the advanced picker is used
	 * otherwise. It returns null when nothing is chosen. When technicals is true it returns
	 * "ticker^exchange^templateName".
	 */
	public String  selectTicker(String exchange,boolean FandO,boolean technicals) {
		GetTicker gT = null;
		if((tradingCalls != null && tradingCalls.gT) || (!receiveParams.isSecurityEnabled)) {
		       	//this is trading client
		       	if( tradingCalls != null && tradingCalls.gT) {
				// gT is always null here, so a new picker is always requested.
				if( tradingCalls != null && tradingCalls.gT && (gT == null ||  !gT.isShowing())) {
					gT = tradingCalls.getTicker(windowManager.menuFrame,receiveParams.selectRowURL,receiveParams.exchangeList,showStatus,0,0,getToolkit().getScreenSize().width,getToolkit().getScreenSize().height,true,(ControlEventInterface)this,receiveParams.newDerivativeFeed,receiveParams.maxExpiryMonths);
					gT.selectExchange("NSE",false);
				    gT.setModal(true);
				}
		       }
		       else {
				gT = new SelectSecurityFromServer(windowManager.menuFrame,receiveParams.selectRowURL,receiveParams.exchangeList,showStatus,0,0,getToolkit().getScreenSize().width,getToolkit().getScreenSize().height,true,(ControlEventInterface)this,receiveParams.newDerivativeFeed,receiveParams.maxExpiryMonths);
		       }
	        }
		else {
			gT = new AdvancedSelectSecurity(windowManager.menuFrame,receiveParams.selectRowURL,receiveParams.exchangeList,showStatus,0,0,getToolkit().getScreenSize().width,getToolkit().getScreenSize().height,true,(ControlEventInterface)this,receiveParams.newDerivativeFeed,receiveParams.maxExpiryMonths,true);
		}
		//if technicals are enabled & isApplication (not applet)
		if( technicals && isApplication && ParametersInfo.isAdvancedChart){
			gT.setChartTemplateNames(getChartNamesList(), defaultTemplate);
		}
		// The selection is cleared before the modal show, so a null result after it means the user
		// picked nothing.
		gT.setSelectedTicker(null);
		gT.setVisible(true);

		if(gT.getSelectedTicker() == null)	return null;
		if(technicals)
				return gT.getSelectedTicker()+"^"+gT.exchange+"^"+gT.templateName;
		else
			return gT.getSelectedTicker();

	}//selectTicker(String,boolean,boolean)

}
