package com.belmebex.mp2kmobile;
import com.belmebex.broadcast.datafeed.ControlEventInterface;
import com.belmebex.broadcast.datafeed.FeedReceiver;
import com.belmebex.tradeanywhere.exchanges.ExchangeLoaderEventInterface;
import com.belmebex.ui.grid.AdvancedSelectSecurity;
import com.belmebex.ui.grid.GetTicker;
import com.belmebex.ui.grid.Grid;
import com.belmebex.ui.grid.RetreiveAlertsInterface;
import com.belmebex.ui.grid.SelectSecurityFromServer;
import com.belmebex.util.dataurl.DataURLDisplayInterface;
import com.belmebex.util.jparser.FieldsInterface;
import com.belmebex.util.jparser.Value;

import java.applet.Applet;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;
import tormedor.chart.DisplayPoints;
import tormedor.chart.RSCInterface;
import tormedor.chart.SaveChartInterface;
import tormedor.chart.TAPanel;

import netscape.javascript.JSObject;

public class MPApplet extends Applet 
implements FieldsInterface,ControlEventInterface,ActionListener, WindowManagerEvent, MouseListener,WindowListener,Runnable,KeyListener,DisplayPoints,SaveChartInterface,RetreiveAlertsInterface,ExchangeLoaderEventInterface,DataURLDisplayInterface,RSCInterface
{    
    
    private TestLicensing license = null;
    private DiagnosticsDlg diagnosticsDlg = null;
    private int userAction = 0;
    public WindowManager windowManager = null;
    private News news = null;
    private boolean liveConnect = false;
    public ShowStatus showStatus = null;    
    private Image [] toolbarImages = null;
    private Image [] fixedToolbarImages = null;
    private Image [] toolbarDisabledImages, fixedToolbarDisabledImages;     
    private HashMap toolbarIconsMap = null;
    public ReceiveParams receiveParams = null;    
    public FeedReceiver feedProcessor = null;        
    public ExchangeFeedsInterface ExchangeFields = null;        
    public ExecuteTradingCalls tradingCalls = null;    
    public  static ParametersInfoStub ParametersInfo = null;    
    public boolean isApplication = false;    
    public BroadcastMessages broadcastMessages = null;
    public String formulaExchng = null;
    public String assignedExchangeList = null;
    private boolean exitRequestOn = false;
    
    //This method is called by JParser and it retrieves the values of expression.
    public void getFieldSymbol(String UMC,String symbol,Value result)
    {
        String fld;
        if((fld = breakFldSID(symbol)) == null)
        {
            fld = symbol;    
            // A bare field name with no exchange prefix is qualified with the formula exchange,
            // e.g. "ltp" with formulaExchng " nse " gives "NSE.ltp".
            if((fld.indexOf(".")==-1) && (formulaExchng!=null))
            {
                fld = formulaExchng.trim().toUpperCase()+"."+fld;
            }
        }
        else
        {
            int brkChar = fld.indexOf("~");
            String tmp = fld.substring(brkChar + 1);
            
            // A "~" suffix on the field overrides the UMC's own suffix; "EQ" means strip the
            // suffix entirely, so "X~FUT" with field "LTP~EQ" becomes "X".
            int brkChar2 = UMC.indexOf("~");
            boolean isEq = tmp.equalsIgnoreCase("EQ");
            if(isEq && (brkChar2 != -1))
                UMC = UMC.substring(0,brkChar2);                                                    
            else if(brkChar2 != -1)
                UMC =  UMC.substring(0,brkChar2) + fld.substring(brkChar);
            else if((!isEq) && (brkChar2 == -1))
                UMC = UMC +  fld.substring(brkChar);
            
            // Only the part before "~" is looked up as the field name; this runs last because the
            // UMC rewrite above still needs brkChar into the full string.
            fld = fld.substring(0,brkChar);           
        }
                
        // result types: 0 = no value, 1 = numeric, 4 = text
        String tmp;
        if((tmp = feedProcessor.getQuoteFieldValue(UMC,fld)) == null)    
            result.type = 0;                
        else if(ExchangeFields.getFieldType(symbol) == 1)
        {   
            result.type = 1;
            // Throws NumberFormatException if a field typed numeric carries non-numeric text;
            // nothing here catches it.
            result.numberValue = Double.valueOf(tmp).doubleValue();
        }
        else
        {   
            result.type = 4;
            result.stringValue = tmp;        
        }
    }        
        
    public void showHTMLReports(String url)
    {                
        if(isApplication)       
        {
            try
            {           
                // Only http and https URLs reach exec; any other scheme, or an unparsable URL,
                // ends up in the catch below as a status message.
                String protocol = new URL(url).getProtocol();
                if(!protocol.equalsIgnoreCase("http") && !protocol.equalsIgnoreCase("https"))
                    throw new MalformedURLException(url);
                //exec(String[] cmdarray) method - the url is passed as a single argument.
                Runtime.getRuntime().exec(new String[] {"rundll32", "url.dll,FileProtocolHandler", url});            
            }
            catch (Exception e)       
            {        
                showStatus.setMessage("Can not load browser for : " + url);    
                showStatus.storeMessage("Can not load browser for : " + url);
            }        
        }
        else
        {
            if(url != null)
            {
                JSObject win = null;
                try
                {
                    win = JSObject.getWindow(MPApplet.this); 
                    // The URL is embedded inside a single-quoted JS literal, so it must be escaped
                    // first or a quote in it would end the string early.
                    String message = "callwin('"+escapeJSString(url)+"');";
                    win.eval(message);
                }
                catch (Exception e)
                {                
                    showStatus.setMessage("Error Opening Report ....");
                    showStatus.storeMessage("Error Opening Report ....");                    
                    return;
                }
            }        
        }
    }
    
    /**
     * Escapes a string for use inside a single- or double-quoted JavaScript literal. U+2028 and
     * U+2029 are escaped because JavaScript treats them as line terminators inside string
     * literals. A null argument throws.
     */
    private static String escapeJSString(String s)
    {
        StringBuilder sb = new StringBuilder(s.length());
        for(int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch(c)
            {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
    public void showShortcutKeysTable()
    {
        // Reuses the existing window by its title instead of opening a second copy.
        Window win = windowManager.findWindowByName("Shortcut Keys Table...");
        
        if(win !=null)
            win.setVisible(true);
        else
        {            
            long windowHandle = windowManager.createWindow("Shortcut Keys Table...","SHORTCUTKEYSTABLE");
            windowManager.findWindowByWindowHandle(windowHandle).setVisible(true);
            
            windowManager.addComponent(windowHandle,new ShortcutKeysTable().createTable(receiveParams.shortCutKeyWindowBG, receiveParams.shortCutKeyWindowFG,receiveParams.shortCutKeyTitleBGColor,receiveParams.shortCutKeyTitleFGColor,receiveParams.trading, ParametersInfo,receiveParams.shortCutKeyWindowFont,receiveParams.shortCutKeyVerticalGridLinesOn,receiveParams.shortCutKeyHorizontalGridLinesOn, receiveParams.shortCutKeyHorizontalGridlineColor,receiveParams.shortCutKeyVerticalGridlineColor,receiveParams.gridWndBgColor));
        }
    }                
    
    private void createDiagnosticsBox()
    {        
        diagnosticsDlg = new DiagnosticsDlg(windowManager.menuFrame, this);
    }
    
    private void refreshDiagnosticsBox()
    {        
        // Counters are only pushed while the dialog is visible, so calling this with no dialog
        // open is a no-op.
        if(diagnosticsDlg != null && diagnosticsDlg.isShowing())                
        {                
            diagnosticsDlg.lblTotalNoOfPackets1.setText(String.valueOf(feedProcessor.getNumberOfTotalPacketsRecvd()));
            diagnosticsDlg.lblNoOfQuotePackets1.setText(String.valueOf(feedProcessor.getNumberOfQuotesRecvd()));
            diagnosticsDlg.lblNoOfDeivativeQuotePackets1.setText(String.valueOf(feedProcessor.getNumberOfDerivativeQuotesRecvd()));
            diagnosticsDlg.lblNoOfDeivativeMdepthPackets1.setText(String.valueOf(feedProcessor.getNumberOfDerivativeMdepthRecvd()));
            diagnosticsDlg.lblNoOfNewsPackets1.setText(String.valueOf(feedProcessor.getNumberOfNewsRecvd()));
            diagnosticsDlg.lblNoOfMessages1.setText(String.valueOf(feedProcessor.getNumberOfBroadCastRecvd()));
            diagnosticsDlg.lblNoOfMDepthPackets1.setText(String.valueOf(feedProcessor.getNumberOfMdepthRecvd()));

            diagnosticsDlg.lblNoOfBadPacketsRecvd1.setText(String.valueOf(feedProcessor.getNumberOfBadPacketsRecvd()));
            diagnosticsDlg.lblNoOfPacketsLost1.setText(String.valueOf(feedProcessor.getNumberOfPacketsLost()));
            diagnosticsDlg.lblNoOfUnrequestedPackets1.setText(String.valueOf(feedProcessor.getNumberOfunrequestedPacketRecvd()));
            diagnosticsDlg.lblNoOfUnknownRecvd1.setText(String.valueOf(feedProcessor.getNumberOfUnknownPackets()));                                    
        }
    }
    
    /**
     * Throws NullPointerException for an action that has no icon in the map, including URL icons,
     * which are never added to it.
     */
    public void setIconEnabled(String action, boolean enable)
    {       
        ((ToolbarIcon)toolbarIconsMap.get(action)).setEnabled(enable);
    }
    
    private Panel createHTTPToolbar()
    {
        Panel toolbarPanel = null;
        ToolbarIcon tIcon = null;
        GridLayout gL = null;        
        int numberOfIcons;
        // The gap serves both as the horizontal spacing in the plain layout and as the number of
        // cells removed from the column count.
        int gap = 26;
        
        toolbarIconsMap = new HashMap(0,1.0f);
        if(receiveParams.isActiveToolbarEnabled && !tradingCalls.gT)
        {
            // Column count comes from screen width, e.g. 1280 px gives 1280/40 - 26 = 6 cells in
            // the active layout and 1280/21 - 26 = 34 cells otherwise. A narrow screen can make
            // this zero or negative.
            numberOfIcons = getToolkit().getScreenSize().width/40 - gap;            
            gL = new GridLayout(1,numberOfIcons);            
        }
        else
        {
            numberOfIcons = getToolkit().getScreenSize().width/21 - gap;                   
            gL = new GridLayout(1,numberOfIcons);
            gL.setHgap(gap);
        }
        toolbarPanel = new Panel(gL);
        
        if(ParametersInfo.toolbarActions!=null && ParametersInfo.toolbarActions.length > 0)
        {
            int i;
            for(i = 0; i < ParametersInfo.toolbarActions.length; i++)
            {
                // The fixed image arrays must have at least as many entries as toolbarActions, and
                // toolbarImages as many as toolbarURLs, or this throws ArrayIndexOutOfBounds.
                tIcon = new ToolbarIcon(fixedToolbarImages[i],fixedToolbarDisabledImages[i],null,ParametersInfo.toolbarActions[i][0],this);
                tIcon.setHelpText(ParametersInfo.toolbarActions[i][3]);                
                toolbarPanel.add(tIcon);
                toolbarIconsMap.put(tIcon.getAction(),tIcon);
                numberOfIcons--;
            }        
            
            if(ParametersInfo.toolbarURLs !=null && ParametersInfo.toolbarURLs.length > 0)
            {
                for(i = 0; i < ParametersInfo.toolbarURLs.length; i++)
                {        
                    tIcon = new ToolbarIcon(toolbarImages[i],toolbarDisabledImages[i],ParametersInfo.toolbarURLs[i][0],null,this);
                    tIcon.setHelpText(ParametersInfo.toolbarURLs[i][3]);
                    toolbarPanel.add(tIcon);
                    numberOfIcons--;
                }
                // Leftover cells are filled with empty panels so the icons keep their width
                // instead of stretching across the row. No filler is added once numberOfIcons
                // drops to zero or below.
                for(i = 0; i < numberOfIcons; i++)
                {
                    toolbarPanel.add(new Panel());
                }
            }
            else
            {
                for(i = 0; i < numberOfIcons; i++)
                {
                    toolbarPanel.add(new Panel());
                }            
            }
            return toolbarPanel;
        }
        else
        {                        
            // With no configured actions there is no toolbar at all, even if URLs are configured.
            return null;
        }
    }
    
    
    private Panel createAddSecurityPanel()
    {
        try
        {
            Panel addSecurityPanel = null;
            if(!ParametersInfo.addSecurityFromTopPanel)
                return null;
            GetTicker gT = null;
            boolean bottomPanel = true;
            
            // Chooses the security picker: advanced when trading is on without gT and security
            // selection is enabled, the trading ticker when gT is set, otherwise the server
            // picker.
            if(tradingCalls != null && !tradingCalls.gT && receiveParams.isSecurityEnabled)
            {                
                gT = new AdvancedSelectSecurity(new Frame(),receiveParams.selectRowURL,receiveParams.exchangeList,showStatus,
                0,0,getToolkit().getScreenSize().width,getToolkit().getScreenSize().height,bottomPanel,this,
                receiveParams.newDerivativeFeed,receiveParams.maxExpiryMonths, true);
            }
            else if(tradingCalls != null && tradingCalls.gT) 
            {
                gT = tradingCalls.getTicker(windowManager.menuFrame,receiveParams.selectRowURL,receiveParams.exchangeList,showStatus,
                0,0,getToolkit().getScreenSize().width,getToolkit().getScreenSize().height,bottomPanel,this,
                receiveParams.newDerivativeFeed,receiveParams.maxExpiryMonths);
            }
            else
            {    
                gT = new SelectSecurityFromServer(new Frame(),receiveParams.selectRowURL,receiveParams.exchangeList,showStatus,0,0,
                getToolkit().getScreenSize().width,getToolkit().getScreenSize().height,bottomPanel,this,
                receiveParams.newDerivativeFeed,receiveParams.maxExpiryMonths);
            }
            
            addSecurityPanel = gT.addSecurityPanel();    
            // The panel is fetched before it is filled; the same instance is returned, so it holds
            // the filled contents.
            gT.fillSecurityPanel();
            
            return addSecurityPanel;
        }
        catch (Exception e)
        {
            // Any failure while building the picker just means no add-security panel is shown.
            return null;
        }
        
    }
    
    /**
    Invoked by the ToolbarIcon class when a toolbar button is clicked.<br>
    @param action the action that is associated with the toolbar button that was clicked.
    */
    public void toolBarAction(String action)
    {
        StringTokenizer st = null;
        Object obj = null;

        String tmpString = null;
        
        // EXIT, HELP and LOGIN are handled before the login check so they work without a user
        // name.
        if(action.trim().equalsIgnoreCase("EXIT"))
        {             
            windowManager.openConfirmationWindow(); 
            return;
        }
        if(action.trim().equalsIgnoreCase("HELP"))
        {
            openHelp("");
            return;
        }
        
        if(action.trim().equalsIgnoreCase("LOGIN"))
        {
            if(receiveParams.userName == null || receiveParams.userName.equals(""))  
            {
                getToolkit().beep();
                if(receiveParams.trading && tradingCalls!=null)
                {
                    tradingCalls.login(receiveParams.userName,receiveParams.userPassword);
                }      
            }
            else
            {
                if(receiveParams.feedsAuthentication && tradingCalls.getSessionID()!=null)                
                {
                    showStatus.setMessage("You are already logged in Trading .....");        
                }                
            }                
            return;
        }
        else if(receiveParams.userName == null || receiveParams.userName.equals(""))   
        {
            if(receiveParams.feedsAuthentication && tradingCalls.getSessionID()==null)                
            {
                showStatus.setMessage("You are not logged in Trading .....");        
            }            
            return;
        }

        if(action.trim().equalsIgnoreCase("INTRADAYCHART"))
        {                           
            tmpString = selectTicker(receiveParams.exchangeList,false,true);        
            if(tmpString == null || tmpString.trim().length() == 0)
                return;
            st = new StringTokenizer(tmpString,"^");                    
            // The selected ticker is expected to be "a^b^c"; fewer tokens throw
            // NoSuchElementException.
            addChartPage(st.nextToken(),st.nextToken(),st.nextToken(),"I");                                                                    
            return;              
        }
        else if(action.trim ().equalsIgnoreCase("EODCHART"))
        {
            tmpString = selectTicker(receiveParams.exchangeList,false,true);            
            if(tmpString == null || tmpString.trim().length() == 0)
                return;        
            st = new StringTokenizer(tmpString,"^");        
            addChartPage(st.nextToken(),st.nextToken(),st.nextToken(),"EOD"); 
                                  
            return;
        }
        else if(action.trim ().equalsIgnoreCase("OPENCHART"))
        {
        }
        else if(action.trim ().equalsIgnoreCase("NEWMWATCH"))
        {
            if(validateExchange(receiveParams.defaultExchange.trim())!=null)
            addPanelsToApplet(receiveParams.defaultExchange.trim());
            return;
        }
        else if(action.trim ().equalsIgnoreCase("OPENMWATCH"))
        {                                      
            // userAction tells run() what to do on the background thread; 1 opens a market watch
            // without blocking the UI thread.
            userAction = 1;
            Thread t = new Thread(this,"Open Market Watch Thread.");
            t.start();
            return;
        }        
        else if(action.trim().equalsIgnoreCase("SAVE"))
        {			         
            if(windowManager.activeWindow != null)
                saveWindow(windowManager.activeWindow.getAddedComponent());

            return;
        }
        else if(action.trim().equalsIgnoreCase("ETRACKER"))
        {
            showEventTracker();
            return;
        }      
        else if(action.trim().equalsIgnoreCase("NEWS"))
        {                  
            showNews();
            return;
        }

        else if(action.trim().equalsIgnoreCase("COPY"))
        {
            // COPY and INDICATORS assume there is an active window; with none, this throws
            // NullPointerException.
            obj = windowManager.activeWindow.getAddedComponent();

            if(obj instanceof Grid )
            {
                ((Grid) obj).copy();
            }
            else
            {
                showStatus.setMessage("Only Grids can be copied to the clipboard.");
                showStatus.storeMessage("Only Grids can be copied to the clipboard.");
            }
            
            return;
        }                   
         else if(action.trim().equalsIgnoreCase("INDICATORS"))
        {
            obj = windowManager.activeWindow.getAddedComponent();       
            
            if(obj instanceof TAPanel )
            {
                ((TAPanel) obj).addIndicator();
            }
            return;
        }
      
       
        else if(action.trim().startsWith("Logout") || action.trim().equalsIgnoreCase("LOGOUT"))
        {  
            // LOGOUT and the DP report fall through with no return, which is harmless only because
            // they are the last statements run.
            tradingCalls.executeTradingCalls("LOGOUT");            
        }
        else if(action.trim().equalsIgnoreCase("SAVE DESKTOP"))
        {
            // save desktop.
            saveDesktop();
            return;
        }
      
        else if(action.trim().equalsIgnoreCase("DP HOLDING REPORT") || action.trim().equalsIgnoreCase("DP ALLOCATED REPORT"))
        {            
            tradingCalls.executeTradingCalls("DP HOLDING REPORT");            
            
        }
        else if(action.trim().startsWith("Lock Workstation") || action.trim().equalsIgnoreCase("LOCK WORKSTATION"))
        {            
            lockWorkStation();
            return;
        }
        else if(action.trim().startsWith("BUY"))
        {            
            if(windowManager.activeGridWindow == null)
                return;             
            Object gridObj = windowManager.activeGridWindow.getAddedComponent();
            if(gridObj != null && gridObj instanceof Grid)
            {
                // Grid shortcuts are reused by synthesising the matching key press, so these must
                // stay in step with the Grid key bindings: F1 buy, F2 sell, Ctrl+F10 alerts,
                // Ctrl+Shift+A filter, Insert add, Delete remove, Ctrl+F3 EOD chart, Ctrl+F2
                // intraday chart.
                KeyEvent kE = new KeyEvent((Grid)gridObj,KeyEvent.KEY_PRESSED,new Date().getTime(),0,KeyEvent.VK_F1);
                ((Grid)gridObj).hotKeyPressed(kE);
            }
        }
        else if(action.trim().startsWith("SELL"))
        {    
            if(windowManager.activeGridWindow == null)
                return;        
            Object gridObj = windowManager.activeGridWindow.getAddedComponent();
            if(gridObj!=null && gridObj instanceof Grid)
            {
                KeyEvent kE = new KeyEvent((Grid)gridObj,KeyEvent.KEY_PRESSED,new Date().getTime(),0,KeyEvent.VK_F2);
                ((Grid)gridObj).hotKeyPressed(kE);
            }
        }
        else if(action.trim().startsWith("SCRIP ALERTS"))
        {     
            if(windowManager.activeGridWindow == null)
                return;        
            Object gridObj = windowManager.activeGridWindow.getAddedComponent();
            if(gridObj != null && gridObj instanceof Grid)
            {
                KeyEvent kE = new KeyEvent((Grid)gridObj,KeyEvent.KEY_PRESSED,new Date().getTime(),KeyEvent.CTRL_MASK,KeyEvent.VK_F10);
                ((Grid)gridObj).keyPressed(kE);
            }                
        }
        else if(action.trim().startsWith("FILTER TRIGGER"))
        {                                    
            if(windowManager.activeGridWindow == null) 
                return;        
            Object gridObj = windowManager.activeGridWindow.getAddedComponent();
            if(gridObj != null && gridObj instanceof Grid)
            {
                KeyEvent kE = new KeyEvent((Grid)gridObj,KeyEvent.KEY_PRESSED,new Date().getTime(),KeyEvent.SHIFT_MASK | KeyEvent.CTRL_MASK,KeyEvent.VK_A);
                ((Grid)gridObj).keyPressed(kE);
            }                    
        }
        else if(action.trim().startsWith("ADD SECURITY"))
        {
            if(windowManager.activeGridWindow == null)
                return;        
            Object gridObj = windowManager.activeGridWindow.getAddedComponent();
            if(gridObj != null && gridObj instanceof Grid)
            {
                KeyEvent kE = new KeyEvent((Grid)gridObj,KeyEvent.KEY_PRESSED,new Date().getTime(),0,KeyEvent.VK_INSERT);
                ((Grid)gridObj).keyPressed(kE);
            }                    
        }
        else if(action.trim().startsWith("DELETE SECURITY"))
        {                                    
            if(windowManager.activeGridWindow == null)
                return;
            Object gridObj = windowManager.activeGridWindow.getAddedComponent();
            if(gridObj != null && gridObj instanceof Grid)
            {
                KeyEvent kE = new KeyEvent((Grid)gridObj,KeyEvent.KEY_PRESSED,new Date().getTime(),0,KeyEvent.VK_DELETE);
                ((Grid)gridObj).keyPressed(kE);
            }        
        }
        else if(action.trim().startsWith("EOD CHART"))                            
        {                                    
            if(windowManager.activeGridWindow == null)
                return;
            Object gridObj = windowManager.activeGridWindow.getAddedComponent();
            if(gridObj != null && gridObj instanceof Grid)
            {
                KeyEvent kE = new KeyEvent((Grid)gridObj,KeyEvent.KEY_PRESSED,new Date().getTime(),KeyEvent.CTRL_MASK,KeyEvent.VK_F3);
                ((Grid)gridObj).keyPressed(kE);
            }        
        }
        else if(action.trim().startsWith("INTRADAY CHART"))
        {                                    
            if(windowManager.activeGridWindow == null)
                return;        
            Object gridObj = windowManager.activeGridWindow.getAddedComponent();
            if(gridObj != null && gridObj instanceof Grid)
            {
                KeyEvent kE = new KeyEvent((Grid)gridObj,KeyEvent.KEY_PRESSED,new Date().getTime(),KeyEvent.CTRL_MASK,KeyEvent.VK_F2);
                ((Grid)gridObj).keyPressed(kE);
            }        
        }
    }
    
    /**
     * Returns the exact assigned exchange name when one matches, ignoring case. Otherwise it
     * returns the first market-watch exchange whose shortcut occurs in exchg as a substring, and
     * null if nothing matches.
     */
    private String validateExchange(String exchg)
    {
        if(assignedExchangeList == null || exchg ==null)
            return null;

        StringTokenizer st = new StringTokenizer(assignedExchangeList,"^");
        String exchange, s, ex, shortCut;    
        StringTokenizer strT, strToken;
        while(st.hasMoreTokens())
        {
            exchange = st.nextToken().trim();
            if(exchg.equalsIgnoreCase(exchange))
            {
                return exchange;
            }
        }
        
        if(receiveParams.marketWatchExchangeList != null)
        {
            strT = new StringTokenizer(receiveParams.marketWatchExchangeList,"^");
            while(strT.hasMoreTokens())
            {
                s = strT.nextToken();
                strToken = new StringTokenizer(s,"~");
                while(strToken.hasMoreTokens())
                {
                    ex = strToken.nextToken();
                    // Entries are read as "exchange~shortcut" pairs; an entry with an odd number
                    // of tokens throws NoSuchElementException.
                    shortCut = strToken.nextToken();
                    
                    if(exchg.contains(shortCut))
                    {
                        return ex;
                    }
                }
            }
        }
        return null;
    }

	/**Shuts down the dialogs, feeds, trading session and windows, then exits the
	 * application or notifies the hosting page.	 */
	public void exit(boolean callJScrip)
	{       	
		try 
		{
                    showStatus.setMessage("Exiting...");
                    // Set before anything is torn down so other code can tell that a shutdown is
                    // in progress.
                    exitRequestOn = true;
			
                    if (diagnosticsDlg != null)
                    {
                        diagnosticsDlg.dispose();
                        diagnosticsDlg = null;	
                    }
			//exiting all the processes which need exiting handshake with their respective servers.
			if (news != null)
                            news.exit();                                        
			
                        if(tradingCalls != null)
                            tradingCalls.doLogOutOnClose();
                        
			if(feedProcessor != null)
			{                            
                            // Subscriptions are cleared before the transport is stopped; only one
                            // transport is stopped, depending on the connection mode.
                            feedProcessor.deleteAllKeys();                        
				if (liveConnect) 
                                    feedProcessor.disconnect();
				else
				{
                                     if(receiveParams.getDataUrl != null)                                    
                                        feedProcessor.stopHTTP();
				}
			}
			
			if(windowManager != null)
                            windowManager.exit();                                    
                        
                        if(license != null)
                            license.closeConnections();          
			
                        if(broadcastMessages != null)
                            broadcastMessages.closeBroadcastFiles();
		}
		catch (Exception e) 
		{                    
			// Returning inside the catch does not skip the finally block, so the process still
			// exits or notifies the page after a failed cleanup.
			return;
		}
		finally
		{
                    if(isApplication)
                    {
                        // Both paths end the JVM with status 0; the batch-user path runs a GC
                        // first.
                        if(!receiveParams.isBatUser)    
                            System.exit(0);
                        else
                        {
                    
                            Runtime r = Runtime.getRuntime();
                            r.gc();
                            r.freeMemory();
                            r.exit(0);
                        }
                    }
                    else if(callJScrip)
                    {
                        try 
                        {
                            JSObject win = null;
                            
                            win = JSObject.getWindow(this);
                        
                            String message = "AppletClosed('Thank you for using " + ParametersInfo.applicationName + ".');";
                            win.eval(message);
                        } 
                        catch (Exception e) {}
                    }
		}
	}
}
