package com.belmebex.mp2kmobile;
import com.belmebex.broadcast.datafeed.ControlEventInterface;
import com.belmebex.broadcast.datafeed.FeedReceiver;
import com.belmebex.tradeanywhere.exchanges.ExchangeLoaderEventInterface;
import com.belmebex.ui.grid.Grid;
import com.belmebex.ui.grid.RetreiveAlertsInterface;
import com.belmebex.ui.grid.Table;
import com.belmebex.util.Configurator;
import com.belmebex.util.dataurl.DataURLDisplayInterface;
import com.belmebex.util.jparser.FieldsInterface;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Menu;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashMap;
import java.util.StringTokenizer;
import tormedor.chart.DataManager;
import tormedor.chart.DisplayPoints;
import tormedor.chart.RSCInterface;
import tormedor.chart.SaveChart;
import tormedor.chart.SaveChartInterface;
import tormedor.chart.TAPage;
import tormedor.chart.TAPanel;

/**
 * Top-level applet that implements every UI and feed callback, so one dispatcher, actionPerformed,
 * routes menu, button and table actions by comparing their action command strings.
 */
public class MPApplet extends Applet implements FieldsInterface, ControlEventInterface, 
                                        ActionListener,WindowManagerEvent, MouseListener, WindowListener, Runnable,
                                        KeyListener,DisplayPoints,SaveChartInterface,RetreiveAlertsInterface,
                                        ExchangeLoaderEventInterface,DataURLDisplayInterface,RSCInterface{

   
    private Dialog saveDialog = null;
    private Button OKSave = null;
    private Button NOSave = null;
    private Button CancelSave = null;
    private TextField saveTextField = null;
    private Grid gridToSave = null;
    private TAPanel chartToSave = null;
    private TAPage pageToSave = null;

    public boolean isCancel = false;
    public boolean isOK = false;
    private boolean saveTemplate = false;
    public DataManager dataManager = null;
    public String defaultTemplate = "None";
    public String lastSavedTemplateName;
    public HashMap chartTemplatesMap = null;
    private DiagnosticsDlg diagnosticsDlg = null;
    private  int userAction = 0;
    public WindowManager windowManager = null;
    public boolean isTickerOn = false;
    public ShowStatus showStatus = null;
    public static int chartCount1 = 0;
    public ReceiveParams receiveParams = null;
    public FeedReceiver feedProcessor = null;
    public ExchangeFeedsInterface ExchangeFields = null;
    public ExecuteTradingCalls tradingCalls = null;
    public static ParametersInfoStub ParametersInfo = null;
    public boolean isApplication = false;
    public boolean intraDayPopupOnOff = true;
    public LoadExchangeMasters loadExchangeMasters = null;
    public UserPreferences userPreferences = null;
    public FutureCalculator futCalculator = null;
    public OptionCalculator optCalculator = null;
    private  AddUpdDelMktReport addUpdDelMktReport = null;
    private Dialog proxyDialog = null;
    public String connectString = "Connect                                 Alt + C";
    public String disconnetString = "Disconnect                            Alt + D"; 
    public String broadCastMessages = "Broadcast Messages                   Ctrl+Shift+B";
    
    /**
     * Dispatches on the action command text. Earlier branches usually return, so the order of
     * tests decides which handler wins when two labels overlap, for example "Connect" versus any
     * label that starts with it.
     */
    public void actionPerformed(ActionEvent aE){
        StringTokenizer st = null;
        // Each action restarts the window manager timer and records the source object before
        // anything else runs, so even actions that return early count as activity.
        windowManager.resetTimer();
        windowManager.lastSelectedObject = aE.getSource();
        // The save dialog flags are cleared on every event, so only the button press that just
        // happened can leave isOK or isCancel set.
        isCancel = false;
        isOK = false;
         // This is compared before trimming, unlike most commands, so the menu name must match
         // exactly apart from case.
         if(aE.getActionCommand().equalsIgnoreCase(ParametersInfo.menuUpdateScrollTickerName)){
           tradingCalls.executeTradingCalls(ParametersInfo.menuUpdateScrollTickerName);
            return;
        }
        // Save dialog OK. The first non-null target decides what gets saved: a chart template, a
        // grid tab or a chart page.
        if (aE.getSource() == OKSave) {
            isOK = true;
            // With no user name nothing is saved and the dialog stays open. A message is shown
            // only when feed authentication is on and there is no trading session.
            if (receiveParams.userName == null || receiveParams.userName.equals("")) {
                if (receiveParams.feedsAuthentication && tradingCalls.getSessionID()==null) {
                    showStatus.setMessage("You are not logged in Trading .....");
                }
                return;
            }

            // The text is trimmed before the empty check, so a name of only spaces is rejected and
            // the dialog stays open for correction.
            String name = saveTextField.getText().trim();
            if (name == null || name.equals("")) {
                showStatus.setMessage("Window Name must be provided for saving");
                return;
            }

            // Chart template save. The name is upper-cased, so "abc" and "ABC" map to the same
            // template key and the later save overwrites the earlier entry in chartTemplatesMap.
            if (gridToSave == null && pageToSave == null && chartToSave != null) {
                saveDialog.dispose();
                name = name.toUpperCase().trim();
                chartToSave.templateName = name;
                SaveChart saveChart = null;
                // The longer constructor also passes this applet, which the disk-saving path takes
                // when saveChartToDisk is set.
                if (ParametersInfo.saveChartToDisk) {
                    saveChart = new SaveChart(chartToSave, receiveParams.SaveChartURL, receiveParams.userName, name,saveTemplate, showStatus,this);
                } else {
                    saveChart = new SaveChart(chartToSave, receiveParams.SaveChartURL, receiveParams.userName, name,saveTemplate, showStatus);
                }
                // The map stores the serialized window string produced by SaveChart, keyed by the
                // upper-cased name. This save also becomes the default and the last saved
                // template.
                chartTemplatesMap.put(name, saveChart.chartWindowString);
                addToTemplatesList(name);
                defaultTemplate = name;
                lastSavedTemplateName = name;
                return;
            }

            // Grid save. The old template name is read before it is overwritten, because the
            // window and its taskbar tab are found by that old name.
            if (gridToSave != null && pageToSave == null && chartToSave == null) {
                String oldWindowName = gridToSave.templateName;
                saveDialog.dispose();
                gridToSave.templateName = name;
                gridToSave.saveTab(name);
                Window wnd = windowManager.findWindowByName(oldWindowName);
                if (wnd != null) {
                    wnd.changeTitle(name);
                    windowManager.taskbar.renameTab(wnd.getWindowHandle(), name);
                }
                return;

            }

            // Page save. isChanged is cleared only after savePage has run, and the window is then
            // found by its previous saved name so its title and tab can be renamed.
            if (gridToSave == null && pageToSave != null && chartToSave == null) {
                String oldWindowName = pageToSave.savedPageName;
                saveDialog.dispose();
                pageToSave.savedPageName = name;
                savePage(name);
                pageToSave.isChanged = false;
                Window wnd = windowManager.findWindowByName(oldWindowName);
                if (wnd != null) {
                    wnd.changeTitle(name);
                    windowManager.taskbar.renameTab(wnd.getWindowHandle(), name);
                }
                return;
            }
        }


         // "No" closes the dialog without saving and leaves isCancel false, which is how it
         // differs from Cancel for anyone reading the flags afterwards.
         if (aE.getSource() == NOSave) {
            saveDialog.dispose();
            return;
        }

        if (aE.getSource() == CancelSave) { 
                  isCancel = true;
                 saveDialog.dispose();
                 return;
        }
        // The status line is cleared only for commands that are not save dialog buttons.
        showStatus.setMessage("");
        
        // Menu labels carry padding spaces and their shortcut text, so these comparisons must
        // match the label exactly. Chart pages need a trading session.
        if (aE.getActionCommand().trim().equalsIgnoreCase("Intraday Chart Page     Ctrl+I")) {
            if(tradingCalls.getSessionID()==null){
                return;
            }
            String ticker = selectTicker(receiveParams.exchangeList, false, true);            
            if (ticker == null) {
                return;
            }
            // The selected ticker is a "^"-separated string. It must hold at least three tokens,
            // otherwise nextToken throws NoSuchElementException.
            st = new StringTokenizer(ticker, "^");
            addChartPage(st.nextToken(), st.nextToken(), st.nextToken(),"I");
            return;

        } else if (aE.getActionCommand().trim().equalsIgnoreCase("EOD Chart Page          Ctrl+E")) {
            if(tradingCalls.getSessionID()==null){
                return;
            }
            String ticker = selectTicker(receiveParams.exchangeList, false, true);
            if (ticker == null) {
                return;
            }
            st = new StringTokenizer(ticker, "^");
            addChartPage(st.nextToken(), st.nextToken(), st.nextToken(),"EOD");
            
            return;

        } else if (aE.getActionCommand().trim().equalsIgnoreCase("Snap Quote") || aE.getActionCommand().trim().equalsIgnoreCase("Snap Quote                           Alt+F6")) {
              showSnapQuote();
              return;
        } else if (userPreferences!=null && userPreferences.isUserPreferenceExist(aE.getActionCommand())) {
            userPreferences.saveUserPreferencesSetting(aE.getActionCommand());
            return;
        } else if (aE.getActionCommand().trim().equalsIgnoreCase("Last Tick")) {
            ParametersInfo.ltpComparisonFieldIndex = ParametersInfo.ltpComparisonFieldIndex = feedProcessor.getQuoteFieldIndex(ExchangeFields.IndField);
           
            
        } else if (aE.getActionCommand().trim().equalsIgnoreCase("Prev Close")) {
            ParametersInfo.ltpComparisonFieldIndex = ParametersInfo.ltpComparisonFieldIndex = feedProcessor.getQuoteFieldIndex("Close");
       
        }
        // These branches cast the active window's component to TAPage, so they assume a chart page
        // window is active. Any other component throws ClassCastException.
        if (aE.getActionCommand().trim().equalsIgnoreCase("New Security")) {
            ((TAPage) windowManager.activeWindow.getAddedComponent()).addNewSecurity(false, null);
            return;
        } else if (aE.getActionCommand().trim().equalsIgnoreCase("Indicators")) {
            ((TAPage) windowManager.activeWindow.getAddedComponent()).addIndicator();
            return;
        } else if (aE.getActionCommand().trim().equalsIgnoreCase("Data Window")) {
            Object tmpPanel;
            // Only a TAPanel source passes its events handler along. Any other source, such as a
            // menu item, opens the data window with null.
            if ((tmpPanel = aE.getSource()) instanceof TAPanel) {
                showDataWindow(((TAPanel) tmpPanel).getEventsHandler());
            } else {
                showDataWindow(null);
            }
            return;
        } else if (aE.getActionCommand().trim().equalsIgnoreCase("Data Points")) {
            showDataPointsGrid();
            return;
        } else if (aE.getActionCommand().trim().equalsIgnoreCase("Chart Page") || aE.getActionCommand().trim().startsWith("Open Chart Page") || aE.getActionCommand().trim().equalsIgnoreCase("Load Chart Page")) {
            makePageFromSavedTemplate();
            return;
        // numeric plot type and cursor mode codes of TAPage
        } else if (aE.getActionCommand().trim().equalsIgnoreCase("OHLC")) {
            ((TAPage) windowManager.activeWindow.getAddedComponent()).changeAllSecurityPlotTypes(0);
            return;
        } else if (aE.getActionCommand().trim().equalsIgnoreCase("CANDLESTICKS")) {
            ((TAPage) windowManager.activeWindow.getAddedComponent()).changeAllSecurityPlotTypes(2);
            return;
        } else if (aE.getActionCommand().trim().equalsIgnoreCase("LINE")) {
            ((TAPage) windowManager.activeWindow.getAddedComponent()).changeAllSecurityPlotTypes(1);
            return;
        } else if (aE.getActionCommand().trim().equalsIgnoreCase("MOUNTAIN")) {
            ((TAPage) windowManager.activeWindow.getAddedComponent()).changeAllSecurityPlotTypes(3);
            return;
        } else if (aE.getActionCommand().trim().equalsIgnoreCase("POINTER")) {
            ((TAPage) windowManager.activeWindow.getAddedComponent()).setCursorMode(0);
            return;
        } else if (aE.getActionCommand().trim().equalsIgnoreCase("FARCS")) {
            ((TAPage) windowManager.activeWindow.getAddedComponent()).setCursorMode(4);
            return;
        } else if (aE.getActionCommand().trim().equalsIgnoreCase("TRENDLINE")) {
            ((TAPage) windowManager.activeWindow.getAddedComponent()).setCursorMode(1);
            return;
        } else if (aE.getActionCommand().trim().equalsIgnoreCase("VERTLINE")) {
            ((TAPage) windowManager.activeWindow.getAddedComponent()).setCursorMode(2);
            return;
        } else if (aE.getActionCommand().trim().equalsIgnoreCase("HORIZLINE")) {
            ((TAPage) windowManager.activeWindow.getAddedComponent()).setCursorMode(3);
            return;
        } else if (aE.getActionCommand().trim().equalsIgnoreCase("CYCLELINES")) {
            ((TAPage) windowManager.activeWindow.getAddedComponent()).setCursorMode(7);
            return;
        } else if (aE.getActionCommand().trim().equalsIgnoreCase("TEXT")) {
            ((TAPage) windowManager.activeWindow.getAddedComponent()).setCursorMode(6);
            return;
        } else if (aE.getActionCommand().trim().equalsIgnoreCase("FANLINE")) {
            ((TAPage) windowManager.activeWindow.getAddedComponent()).setCursorMode(5);
            return;
        } else if (aE.getActionCommand().trim().equalsIgnoreCase("ZOOM")) {
            ((TAPage) windowManager.activeWindow.getAddedComponent()).setCursorMode(9);
            return;
        } else if (aE.getActionCommand().trim().equalsIgnoreCase("SUPPORTHORIZONTAL")) {
            ((TAPage) windowManager.activeWindow.getAddedComponent()).setCursorMode(13);
            return;
        } else if (aE.getActionCommand().trim().equalsIgnoreCase("SUPPORTVERTICAL")) {
            ((TAPage) windowManager.activeWindow.getAddedComponent()).setCursorMode(14);
            return;
        } else if (aE.getActionCommand().trim().equalsIgnoreCase("RETRACEMENTLINE")) {
            ((TAPage) windowManager.activeWindow.getAddedComponent()).setCursorMode(15);
            return;
        } else if (aE.getActionCommand().trim().equalsIgnoreCase("Set Default Template")) {
            setDefaultTemplate();
            return;
        } else {
            // This is the fallback of the chart chain. A command that names a valid exchange opens
            // panels for it and stops. Anything else continues to the next chains.
            String exch = validateExchange(aE.getActionCommand().trim());
            if (exch != null) {
                addPanelsToApplet(exch);
                return;
            }
        }

        // Market watch opens on its own thread through run(). userAction = 1 tells run() which
        // task to do and must be set before start().
        if (aE.getActionCommand().trim().startsWith("Open Market Watch") || aE.getActionCommand().trim().equalsIgnoreCase("Market Watch")) {
            // This inner check only applies when the command is exactly "NSE" or "BSE". That
            // cannot also satisfy the outer condition, so in practice the thread always starts.
            if (aE.getActionCommand().trim().equalsIgnoreCase("NSE") || aE.getActionCommand().trim().equalsIgnoreCase("BSE")) {
                st = new StringTokenizer(receiveParams.exchangeList, "^");
                while (st.hasMoreTokens()) {
                    String exch = st.nextToken().trim();
                    if (exch.equalsIgnoreCase("NSE") || exch.equalsIgnoreCase("NSE")) {
                        continue;
                    } else {
                        return;
                    }
                }
            }
            userAction = 1;
            Thread t = new Thread(this);
            t.setName("Market Watch Thread.");
            t.start();
            return;
        } else if (aE.getActionCommand().trim().equalsIgnoreCase("Event Tracker")||aE.getActionCommand().trim().equalsIgnoreCase("Event Tracker                        Ctrl+Shift+E")) {
            showEventTracker();
            return;
        } else if (aE.getActionCommand().trim().startsWith("Save All")||aE.getActionCommand().trim().equalsIgnoreCase("Save All                             Ctrl+Shift+S")) {
            saveAllTabs();
            return;
        } else if (aE.getActionCommand().trim().equalsIgnoreCase("Save Desktop")) {
            saveDesktop();
            return;
        } else if (aE.getActionCommand().trim().startsWith("Close All")||aE.getActionCommand().trim().equalsIgnoreCase("Close All                            Ctrl+Shift+X")) {
            windowManager.closeAllWindows();
            return;
        } else if (aE.getActionCommand().trim().equalsIgnoreCase("Save Layout")) {
            saveDesktop();
            return;
        } else if (aE.getActionCommand().trim().equalsIgnoreCase(windowManager.loginAction)) {
            getToolkit().beep();
            if(receiveParams.trading && tradingCalls!=null)
                tradingCalls.login(receiveParams.userName,receiveParams.userPassword);
            return;
        }else if(aE.getActionCommand().trim().equalsIgnoreCase(ParametersInfo.changeTradingPwdMenuName) && ParametersInfo.showTradingChangePassword){
            getToolkit().beep();
            if(receiveParams.trading){
                if(ParametersInfo.changePwdSpecialExecution){
                    tradingCalls.executeTradingCalls(ParametersInfo.changeTradingPwdMenuName);
                }else{
                    tradingCalls.changePassword(receiveParams.userName,receiveParams.userPassword,"");
                }
            }
            return;
        } else if (ParametersInfo.showLoginChangePassword && aE.getActionCommand().trim().equalsIgnoreCase(ParametersInfo.changeLoginPwdMenuName)) {
            getToolkit().beep();
            if(receiveParams.trading){
                if(ParametersInfo.changePwdSpecialExecution){
                    tradingCalls.executeTradingCalls(ParametersInfo.changeLoginPwdMenuName);
                }else{
                    tradingCalls.changePassword(receiveParams.userName,receiveParams.userPassword,"");
                }
            }
            return;
        } else if (aE.getActionCommand().trim().startsWith("Cascade")||aE.getActionCommand().trim().equalsIgnoreCase("Tile Cascade                         Ctrl+Shift+C")) {
            windowManager.cascade();
            return;
        } else if (aE.getActionCommand().trim().startsWith("Tile Horizontal")||aE.getActionCommand().trim().equalsIgnoreCase("Tile Horizontal                      Ctrl+Shift+H")) {
            windowManager.tile(true);
            return;
        } else if (aE.getActionCommand().trim().startsWith("Tile Vertical")||aE.getActionCommand().trim().equalsIgnoreCase("Tile Vertical                        Ctrl+Shift+V")) {
            windowManager.tile(false);
            return;
        } else if (aE.getActionCommand().trim().startsWith("Exit")||aE.getActionCommand().trim().equalsIgnoreCase("Exit                                 Ctrl+X")) {
            windowManager.openConfirmationWindow();
            return;
        } else if (aE.getActionCommand().trim().equalsIgnoreCase("ForcedExit")) {
            exit(true);
            return;
        } else if (aE.getActionCommand().trim().startsWith("Connect") || aE.getActionCommand().trim().equalsIgnoreCase(connectString)) {
            makeFeedConnection(null);
        }
        if (aE.getActionCommand().trim().equalsIgnoreCase("Market Status")) {
            getMarketStatus();
        } else if (aE.getActionCommand().trim().startsWith("Disconnect") || aE.getActionCommand().trim().equalsIgnoreCase(disconnetString)) {
            feedProcessor.disconnect();
            windowManager.changeMenu(windowManager.mFile,disconnetString , connectString);
            showStatus.setConnectMessage("");
            showStatus.setConnect(false);
            showStatus.setMessage("");
            if(ParametersInfo.cacheEnabled && dataManager!=null){
                dataManager.setSynchronizedFlag(false);
            }            
            return;
        }else if (aE.getActionCommand().trim().equalsIgnoreCase("Diagnostics") || aE.getActionCommand().trim().startsWith("Diagnostics")) {
            if(diagnosticsDlg!=null){
                diagnosticsDlg.setVisible(true);
                refreshDiagnosticsBox();
            }          
        }else if(aE.getActionCommand().trim().equalsIgnoreCase("Connection Preferences")){
            // A new proxy dialog is created on each request and stored in the field, so that the
            // close and Escape listeners dispose of the current instance.
            proxyDialog = new Dialog(windowManager.menuFrame, "Proxy Settings...");
            ProxyPreferences proxyObj = new ProxyPreferences(proxyDialog, this);
            proxyObj.init();
            proxyDialog.add(proxyObj);
            proxyDialog.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent we) {
                    proxyDialog.dispose();
                }

            });
            proxyDialog.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent kE) {
                    if (kE.getKeyCode() == KeyEvent.VK_ESCAPE) {
                        proxyDialog.dispose();
                        kE.consume();
                    }
                }
            });

            // The dialog is centred on the screen assuming a size of 300 by 156 pixels.
            proxyDialog.setLocation((windowManager.menuFrame.getToolkit().getScreenSize().width - 300) / 2, (windowManager.menuFrame.getToolkit().getScreenSize().height - 156) / 2);

            proxyDialog.setVisible(true);
            proxyDialog.toFront();
            proxyDialog.setResizable(false);
        }
        
        // Market report names are prefix-matched against the first column of each row in markets.
        // The first row that matches wins and ends the dispatch.
        if(ParametersInfo.markets!=null){
           for(int i=0;i<ParametersInfo.markets.length;i++){
               if(aE.getActionCommand().trim().startsWith(ParametersInfo.markets[i][0].trim()) ){
                   showMarketReports(ParametersInfo.markets[i][0].trim());
                   return;
               }
           }
        }
        
        // These comparisons neither trim nor return, so several independent checks can run for the
        // same event. "Live News" still reaches the "News" branch below, but that branch needs an
        // exact match after trimming.
        if(aE.getActionCommand().equalsIgnoreCase("company") && receiveParams.companyResearchURL!=null){
             showHTMLReports(receiveParams.companyResearchURL);
        }
        if(aE.getActionCommand().equalsIgnoreCase("Industry") && receiveParams.industryResearchURL!=null){
             showHTMLReports(receiveParams.industryResearchURL);
        }
        if(aE.getActionCommand().equalsIgnoreCase("IPO") && receiveParams.IPOURL!=null){
             showHTMLReports(receiveParams.IPOURL);
        }        
        if(aE.getActionCommand().equalsIgnoreCase("Live News")){
             showNews();
        }
        if(aE.getActionCommand().equalsIgnoreCase("Corporate Announcements") && receiveParams.corporateAnnouncementsURL!=null){
             showHTMLReports(receiveParams.corporateAnnouncementsURL);
        }
        if(aE.getActionCommand().equalsIgnoreCase("News Archives") && receiveParams.newsArchivesURL!=null){
             showHTMLReports(receiveParams.newsArchivesURL);
        }
        if(aE.getActionCommand().trim().equalsIgnoreCase("News")){
            showNews();
            return;
        }else if(aE.getActionCommand().trim().equalsIgnoreCase("Show Indices") && tradingCalls.getSessionID()!=null){
            windowManager.showIndices();
            return;
        }else  if(aE.getActionCommand().trim().equalsIgnoreCase("Hide Ticker") && tradingCalls.getSessionID()!=null){
            isTickerOn = false;
            windowManager.showTicker(isTickerOn);return;
        }else if(aE.getActionCommand().trim().equalsIgnoreCase("Show Ticker")){
            isTickerOn = true;
            windowManager.showTicker(isTickerOn);return;
         }else if(aE.getActionCommand().trim().equalsIgnoreCase("Show Gridlines")){
            enableGridLines(true);
            windowManager.changeMenu(windowManager.mFile,"Show Gridlines", "Hide Gridlines");
            return;
         }else if(aE.getActionCommand().trim().equalsIgnoreCase("Hide Gridlines")){ 
            enableGridLines(false);
            windowManager.changeMenu(windowManager.mFile,"Hide Gridlines", "Show Gridlines");
            return;
          }else if(aE.getActionCommand().trim().startsWith("Hide Indices")){
            windowManager.hideIndices();
            return;
        }else if(aE.getActionCommand().trim().equalsIgnoreCase("Show Alert")){
            intraDayPopupOnOff = true;
            windowManager.changeMenu(windowManager.mFile,"Show Alert", "Hide Alert");
            return;
        }else if(aE.getActionCommand().trim().equalsIgnoreCase("Hide Alert")){
            intraDayPopupOnOff = false;
            windowManager.changeMenu(windowManager.mFile,"Hide Alert", "Show Alert");
            return;
        }else if(aE.getActionCommand().trim().equalsIgnoreCase("About")){
            CallAboutBox();return;
        }else if(aE.getActionCommand().trim().equalsIgnoreCase("Contact Us")){
            CallContactUsBox();return;
        }else if(aE.getActionCommand().trim().equalsIgnoreCase("Contents")){
             if(receiveParams.helpURL!=null)
                 showHTMLReports(receiveParams.helpURL.trim());
            return;
        }else if(aE.getActionCommand().trim().equalsIgnoreCase("Shortcuts")){
            showShortcutKeysTable();return;
        }else if(aE.getActionCommand().trim().startsWith("Broadcast Messages") || aE.getActionCommand().trim().equalsIgnoreCase(broadCastMessages)){
            showMessageWindow();return;
        }else if(aE.getActionCommand().trim().equalsIgnoreCase("Hide ChartToolbar")){
            // The Hide ChartToolbar action still shows the toolbar when chartCount1 is 0, so the
            // toolbar is hidden only while at least one chart is counted.
            if(chartCount1==0)
                windowManager.ShowChartToolbar(true);
            else
                windowManager.ShowChartToolbar(false);
            return;
        }else if(aE.getActionCommand().trim().equalsIgnoreCase("Show ChartToolbar")){
            windowManager.ShowChartToolbar(true);
            return;
        }else if(aE.getActionCommand().trim().equalsIgnoreCase("User Options")){
            new UserOptions(receiveParams);
            return;
        }else if(aE.getActionCommand().trim().equalsIgnoreCase("Hide Ticker Panel")){
            windowManager.ShowTickerPanel();
            return;
        }else if(aE.getActionCommand().trim().equalsIgnoreCase("Show Ticker Panel")){
            windowManager.ShowTickerPanel();
            return;
        }else if(aE.getActionCommand().trim().equalsIgnoreCase("Hide Status Panel")){
            windowManager.ShowStatusPanel();
            return;
        }else if(aE.getActionCommand().trim().equalsIgnoreCase("Show Status Panel")){
            windowManager.ShowStatusPanel();
            return;
        }else if(aE.getActionCommand().trim().equalsIgnoreCase("Hide Taskbar")){
            windowManager.ShowTaskbarPanel();
            return;
        }else if(aE.getActionCommand().trim().equalsIgnoreCase("Show Taskbar")){
            windowManager.ShowTaskbarPanel();
            return;
        }else if(aE.getActionCommand().trim().equalsIgnoreCase("Load Masters") && isApplication){
              LoadExchangeMasters loadExchangeMasters = new LoadExchangeMasters(windowManager.menuFrame,this); 
              loadExchangeMasters.setVisible(true);
              return;
        }else if(aE.getActionCommand().trim().equalsIgnoreCase("Future Calculator                    Ctrl+Shift+F")){
           // Trading class names other than the named one use the built-in calculator, which is
           // created once and reused. On reuse its expiry list and symbol are reset before it is
           // shown again.
           String tradingClassname = receiveParams.TradingClassName;
            if(!tradingClassname.equalsIgnoreCase("com.belmebex.powertrade.tradingui.TradeAnywhereTradingCalls")){
                if(futCalculator!=null && futCalculator.isShowing()){
                     futCalculator.fillExchnageInFutureCalc();
                    futCalculator.toFront();
                }else{
                    if(futCalculator == null)
                        futCalculator = new FutureCalculator(windowManager.menuFrame,this);
                    else{
                        futCalculator.chcExpDate.removeAll();
                        futCalculator.txtSymbol.setText("");
                    }  
                    futCalculator.fillExchnageInFutureCalc();
                    futCalculator.setModal(false);
                    futCalculator.setVisible(true);
                }
            } else {
                tradingCalls.openFutureCalculator(this);
             }
        }
        if(aE.getActionCommand().trim().equalsIgnoreCase("Option Calculator                    Ctrl+Shift+O")){
            if(optCalculator!=null && optCalculator.isShowing()){
                optCalculator.toFront();
            }else{
                if(optCalculator == null)
                    optCalculator = new OptionCalculator(windowManager.menuFrame,this);
                optCalculator.setModal(false);
                optCalculator.setVisible(true);
            }
        }
        if(aE.getActionCommand().trim().equalsIgnoreCase("Add Market Report")){
            if(addUpdDelMktReport!=null && addUpdDelMktReport.isShowing()){
                addUpdDelMktReport.toFront();
            }else{
                if(addUpdDelMktReport == null)
                    addUpdDelMktReport = new AddUpdDelMktReport(windowManager.menuFrame,ExchangeFields,this);
                addUpdDelMktReport.setModal(false);
                addUpdDelMktReport.setVisible(true);
            }
        }
        if (aE.getActionCommand().trim().equalsIgnoreCase("PowerTradeHelp")) {
            String tmpTitle = "";
            // Help opened from a menu gets an empty title. Otherwise the active window's title is
            // used, with market watch windows mapped to the fixed title "Market Watch".
            if ((aE.getSource() instanceof Menu)) {
                tmpTitle = "";
            } else {
                if (windowManager.activeWindow != null) {
                    if (windowManager.activeWindow.getWindowType().trim().equalsIgnoreCase("MARKETWATCH")) {
                        tmpTitle = "Market Watch";
                    } else {
                        tmpTitle = windowManager.activeWindow.getTitle();
                    }
                }
            }
            openHelp(tmpTitle);
        }
        if(aE.getActionCommand().trim().equalsIgnoreCase("Configure"))
            {
                Configurator.getConfigInstance(this);
                Configurator.configInstance.frame.setVisible(true);
            }
        // In trading mode, any command that reaches this point is also sent to trading calls
        // unless its source is a Grid or a Table. Equity is the default. A menu whose command
        // starts with "Derivative" switches to derivative.
        if (receiveParams.trading && tradingCalls!=null) {
                boolean equity = true;
                if(aE.getSource() instanceof Menu){
                    Menu menuAction = (Menu)aE.getSource();
                    if(menuAction.getActionCommand().startsWith("Equity") || menuAction.getActionCommand().startsWith("Derivative")){
                        if(menuAction.getActionCommand().startsWith("Equity")){
                            equity = true;
                        }else{
                            equity = false;
                        }
                    }
                }
                // The title is upper-cased but compared with the mixed-case "Derivative", so as
                // written this test never matches.
                if((aE.getSource() instanceof Table) && ((Table)aE.getSource()).Title.toUpperCase().startsWith("Derivative")){
                     equity = false;
                }
                if(!(aE.getSource() instanceof Grid) && !(aE.getSource() instanceof Table))
                     tradingCalls.executeTradingCalls(aE.getActionCommand(),equity);
        }
       // Every command that did not return earlier, including ones already handled above, is
       // finally handed to the window manager's menu handler.
       windowManager.windowManagerMenuEvent(aE);
   }  //end of actionPerformed ()     
 
}//end of class MPApplet
