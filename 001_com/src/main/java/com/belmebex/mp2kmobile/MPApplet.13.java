package com.belmebex.mp2kmobile;

import com.belmebex.broadcast.datafeed.ControlEventInterface;
import com.belmebex.broadcast.datafeed.FeedReceiver;
import com.belmebex.broadcast.datafeed.QuotePacket;
import com.belmebex.tradeanywhere.exchanges.ExchangeLoaderEventInterface;
import com.belmebex.ui.grid.Grid;
import com.belmebex.ui.grid.RetreiveAlertsInterface;
import com.belmebex.ui.scrollingticker.HorizontalScrollApplet;
import com.belmebex.util.ProxyDialog;
import com.belmebex.util.dataurl.DataURL;
import com.belmebex.util.dataurl.DataURLDisplayInterface;
import com.belmebex.util.dataurl.ProxySettings;
import com.belmebex.util.jparser.FieldsInterface;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import tormedor.chart.DataManager;
import tormedor.chart.DisplayPoints;
import tormedor.chart.RSCInterface;
import tormedor.chart.SaveChartInterface;

public class MPApplet
        extends Applet
        implements FieldsInterface,
                   ControlEventInterface,
                   ActionListener,
                   WindowManagerEvent,
                   MouseListener,
                   WindowListener,
                   Runnable,
                   KeyListener,
                   DisplayPoints,
                   SaveChartInterface,
                   RetreiveAlertsInterface,
                   ExchangeLoaderEventInterface,
                   DataURLDisplayInterface,
                   RSCInterface {
    private boolean saveTemplate = false;

    /**
     * used in loading the historical data for charting
     */
    public DataManager dataManager = null;

    /**
     * used to hold the charts
     */
    public HashMap chartTemplatesMap = null;

    /**
     * The scrolling ticker.
     */
    public HorizontalScrollApplet tickerApplet = null;

    /**
     * handling all the windows
     */
    public WindowManager windowManager = null;

    /**
     * Status Bar.
     */
    public ShowStatus showStatus = null;

    public static int gridCount = 0;

    private DataURL dataURL = null;

    public int Icon = 4;

    /**
     * image array
     */
    public Image img[] = null;

    /**
     * parameters from the client ini files
     */
    public ReceiveParams receiveParams = null;

    public String exeUserName = null;

    public String exeUserPWD = null;

    /**
     * core part which receives the data as packets from the broadcast,send these packets to the grid
     */
    public FeedReceiver feedProcessor = null;

    //holds all information fields for respective exchanges
    public ExchangeFeedsInterface ExchangeFields = null;

    /**
     * executes the trading calls
     */
    public ExecuteTradingCalls tradingCalls = null;

    public static ParametersInfoStub ParametersInfo = null;

    public boolean isApplication = false;

    public static Hashtable paramHashTable = null;

    private Splash splash = null;

    /**
     * handling the message broadcast
     */
    public BroadcastMessages broadcastMessages = null;

    public ProxySettings proxySettings = null;

    private HashMap scripCodeMap = null;

    private HashMap seriesCodeMap = null;

    private boolean windowOpenFlag = true;

    /**
     * Stores the user-specific preferences. These preferences are not application-
     * specific, like the defaults in 'ini' files, but more specific to an End user.
     */
    public HashMap userPreferencesMap = null;

    /**
     * This instance processes the query strings sent from the IVR (Interactive Voice Response)
     * system.
     */
    private IVRListener ivrListener = null;
    private Dialog proxyDialog = null;

    public String broadcastFilePath = "C:\\Temp";

    String fileSeparator = System.getProperty("file.separator");

    public ConcurrentHashMap<String,Map<String,Map<String,String>>> derivativeExpDateMap = null;

    private List<String> tickerExchangeList = null;

    public void loadAllChartTemplates() {

        java.util.StringTokenizer st = null;

        String tmpString = null;

        String temp = null;

        try {

            // Without a user name nothing is loaded; the "not logged in" message is shown only
            // when feeds need authentication and there is no trading session.
            if (receiveParams.userName == null ||
                receiveParams.userName.equals("")) {

                if (receiveParams.feedsAuthentication &&
                    this.tradingCalls.getSessionID() == null) {

                    showStatus.setMessage("You are not logged in Trading .....");

                }
                return;

            }

            showStatus.setMessage("Loading saved chart templates...");
            showStatus.storeMessage("Loading saved chart templates...");
            dataURL = new DataURL(receiveParams.retreiveChartTemplatesList.
                                  trim() +
                                  "?" + "UserId=" + receiveParams.userName + "&template=1",
                                  null);

            dataURL.setDisplayInterface(this);

            if (!dataURL.executeURL())
                return;

            tmpString = dataURL.GetValues();

            if (tmpString == null) {
                showStatus.setMessage("No Chart Template found");
                showStatus.storeMessage("No Chart Template found");
                return;

            } else if (tmpString.trim().equalsIgnoreCase("$Error")) {
                showStatus.setMessage("No Chart Templates found");
                showStatus.storeMessage("No Chart Templates found");
                return;
            }

            // A null map means templates are not kept, so the list is fetched but not parsed.
            if (chartTemplatesMap == null)
                return;

            // Both "," and "^" split the template names; names starting with "<TMP" in any case
            // are skipped, and the rest are stored in upper case.
            st = new java.util.StringTokenizer(tmpString, ",^");

            int size = st.countTokens();

            // The token count is read once beforehand, and an error on one entry is caught inside
            // the loop, so the other templates still load.
            for (int i = 0; i < size; i++) {
                try {

                    temp = st.nextToken();
                    if (temp != null) {

                        if(!temp.toUpperCase().startsWith("<TMP")){
                        chartTemplatesMap.put(temp.trim().toUpperCase(),
                                              this.getChartString(temp, true));
                        addToTemplatesList(temp.trim().toUpperCase());

                    }
                    }

                }
                catch (Exception e1) {
                    e1.getLocalizedMessage();
                }
            }

            showStatus.setMessage("Saved chart templates loaded");
            showStatus.storeMessage("Saved chart templates loaded");

        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    public String getChartNamesList() {

        String returnStr = "";

        // Each name is followed by "^", e.g. "A^B^"; the map must not be null, since the null
        // check here is made on the iterator and not on the map.
        Iterator element = this.chartTemplatesMap.keySet().iterator();
        if (element == null)
            return null;

        while (element.hasNext())
            returnStr = returnStr + (String)element.next() + "^";

        return returnStr;
    }

    public void showMessageWindow() {

        if (receiveParams.showBroadcastMessageWindow) {
            if (broadcastMessages == null)
                broadcastMessages = new BroadcastMessages(
                        "Broadcast Messages", img[Icon], this);

            broadcastMessages.showWindow();
        }
    }

    /**
     *
     * @param c Component
     */
    public void printReport(Component c) {

        Frame frm = new Frame();
        Toolkit tkt = getToolkit();

        try {
            PrintJob pjob = tkt.getPrintJob(frm, "Printing Test", null);

            if (pjob != null) {
                Graphics pg = pjob.getGraphics();

                if (pg != null) {
                    c.printAll(pg);
                    pg.dispose();
                }

                pjob.end();
            }
        }
        catch (Exception e) {
        }
    }

    public boolean lockWorkStation() {

        String user = tradingCalls.getLoginId();

        String pswd = tradingCalls.getPassword();

        // The lock screen is opened only when both login ID and password are known; otherwise the
        // method returns false and nothing is locked.
        if (user != null && pswd != null) {
            new LockWorkStation(windowManager.menuFrame, "Terminal Locked",
                                user, pswd, windowManager);
        } else
            return false;

        return true;

    }

    public void statusMessage(String msg) {

        this.showStatus.setMessage(msg);

    }

    public void errorMessage(String msg) {

        // Clearing the stored proxy user ID makes the next getProxyData call ask for the proxy
        // details again.
        if (proxySettings != null)
            proxySettings.setUserId(null);

        this.showStatus.setMessage(msg);

    }

    public boolean getProxyData(ProxySettings settings) {

        if (proxySettings == null) {
            proxySettings = new ProxySettings();
        }

        // The proxy dialog is shown only while no user ID is stored; after OK, the answers are
        // kept and reused until errorMessage clears the user ID.
        if (proxySettings.getUserID() == null) {
            ProxyDialog proxyDialog =
                    new ProxyDialog(windowManager.menuFrame,
                                    "Proxy Parameters");
            if (proxyDialog.getAction().equalsIgnoreCase("OK")) {

                proxySettings.setUserId(proxyDialog.getUserID());
                proxySettings.setPassword(proxyDialog.getPassword());
                proxySettings.setDomain(proxyDialog.getDomain());

                settings.setUserId(proxyDialog.getUserID());
                settings.setPassword(proxyDialog.getPassword());
                settings.setDomain(proxyDialog.getDomain());
            } else {
                return false;
            }
        } else {

            settings.setUserId(proxySettings.getUserID());
            settings.setPassword(proxySettings.getPassword());
            settings.setDomain(proxySettings.getDomain());

        }

        return true;

    }

    /**
     *
     * @param message String
     */
    public void exchgLoaderMessage(String message) {
        showStatus.setMessage(message);
        showStatus.storeMessage(message);
    }

    /**
     * Add the packet received from the broadcast source to the fields.
     * @param source String
     * @param UMC String
     * @param pkt String
     * @param futures boolean -> whether futures to be parsed or not
     */
    public void addPacket(String source, String UMC, String pkt, boolean futures,
                          boolean updateFromHistory) {
        if (feedProcessor == null)
            return;

        QuotePacket qP = null;

        // When a quote packet already exists for "source!UMC", that packet is marked as updated
        // from history and the packet data is then added with updateFromHistory forced to false,
        // so the history flag is carried by the existing packet rather than by the call.
        if ( (qP = feedProcessor.getQuotePacket(source + "!" + UMC)) != null) {
            qP.setUpdateFromHistory(true);
            updateFromHistory = false;

        }

        feedProcessor.addUMCPacketData(pkt, futures, updateFromHistory);
    }

    /**
     * Add UMC to the feedreceiver.handle non broadcast scrips (HISTORICAL) here
     * @param sourceName String
     * @param scripCode String
     * @param UMC String
     */
    public void addUMC(String sourceName, String scripCode, String UMC) {

        if (feedProcessor == null)
            return;

        feedProcessor.addUMCKey(sourceName, scripCode, UMC, UMC, UMC, false);
    }

    public String getExchangeCode(String UMC, String exchange) {

        if (feedProcessor == null)
            return null;

        return feedProcessor.getExchangeCode(UMC, exchange);
    }

    public String getUMCCode(String scripCode, String exchange) {

        if (feedProcessor == null)
            return null;

        return feedProcessor.getUMCCode(scripCode, exchange);
    }

    /**
     * function used to add a map entry from scripcode to scripname
     * @param exchange String
     * @param scripCode String
     * @param scripName String
     */

    public void addScripCode(String exchange, String scripCode,
                             String scripName) {

        if (scripCodeMap == null)
            scripCodeMap = new HashMap(0, 1.0f);

        // The key is "exchange.scripCode" after trimming both parts, e.g. "BSE" and " 500325" give
        // "BSE.500325".
        this.scripCodeMap.put(new String(exchange.trim() + "." + scripCode.trim()),
                              scripName);

    }

    /**
     * function used to add a map entry from series code to scripcode
     * @param exchange String
     * @param scripCode String
     * @param seriesCode String
     */

    public void addSeriesCode(String exchange, String scripCode,
                              String seriesCode) {

        if (seriesCodeMap == null)
            seriesCodeMap = new HashMap(0, 1.0f);

        // The key is "exchange.SERIES" with the series code upper-cased and trimmed, e.g. " NSE "
        // and "eq " give "NSE.EQ"; getToken must build the same form to find it.
        this.seriesCodeMap.put(new String(exchange.trim()
                                          + "."
                                          + seriesCode.toUpperCase().trim()),

                               scripCode.trim());

    }

    /**
     * to get the scrip name from the map
     * @param exchange String
     * @param scripCode String
     * @return String
     */
    public String getScripID(String exchange, String scripCode) {

        if (scripCodeMap == null)
            return null;

        // The whole "exchange.scripCode" key is upper-cased on lookup, but addScripCode stores it
        // with its case unchanged, so only entries added in upper case can be found; the exchange
        // is trimmed here but the scrip code is not.
        return (String)this.scripCodeMap.get(new String(exchange.trim() +
                "." + scripCode).
                                             toUpperCase());
    }

    /**
     * to get the scrip code from the map
     * @param exchange String
     * @param seriesCode String
     * @return String
     */
    public String getToken(String exchange, String seriesCode) {

        if (seriesCodeMap == null)
            return null;

        // Only the series code is upper-cased here, matching addSeriesCode, which upper-cases the
        // series code but keeps the exchange as given; the series code is not trimmed here, unlike
        // when it was stored.
        return (String)this.seriesCodeMap.get(new String(exchange.trim() +
                "." + seriesCode.toUpperCase()));
    }

    /**
     *
     * @return String
     */
    public String selectTicker() {
        return selectTicker(receiveParams.exchangeList, false, true);
    }

    /**
     * returns the data manager object
     */
    public DataManager getDataManager() {

        return dataManager;
    }

    /**
     * returns the chart data url
     */
    public String getChartDataURL() {

        return receiveParams.chartingURL;
    }

    /**
     * returns the data retreiver
     */
    public DataURLDisplayInterface getDisplayInterface() {

        return this;
    }

    /**
     * to reset the inactivity timer
     */
    public void resetTimer() {

        windowManager.resetTimer();

    }

    /**
     * function which saves the chart or template
     * @param chartingObject Object
     * @param template boolean
     */

    public void saveChartOrTemplateOrPage(Object chartingObject,
                                          boolean template) {

        saveTemplate = template;

        saveWindow(chartingObject);

    }

    public void setWindowFlag(boolean _windowFlag) {

        this.windowOpenFlag = _windowFlag;

    }

    public boolean getWindowFlag() {
        return this.windowOpenFlag;
    }

    /**
     * Starts the applet as an application with the given ini file and login details.
     * @param iniName String
     * @param loginId String
     * @param brokerId short
     * @param brOffId short
     * @param subBrkId short
     * @param batId short
     * @param modules String
     */
    public void invokeApplet(String iniName, String loginId, short brokerId,
                             short brOffId, short subBrkId, short batId, String modules) {
        if (iniName == null || iniName.length() <= 0) {
             return ;
        }

        // The ini file must be loaded before ReceiveParams is built and before paramHashTable is
        // read for the splash screen.
        loadIni(iniName);

        this.receiveParams = new ReceiveParams(this);

        this.receiveParams.loginId = loginId;
        // The short IDs are stored as decimal strings, e.g. 12 becomes "12".
        this.receiveParams.brokerId = new StringBuilder().append(brokerId).toString();
        this.receiveParams.brOffId = new StringBuilder().append(brOffId).toString();
        this.receiveParams.subBrkId = new StringBuilder().append(subBrkId).toString();
        this.receiveParams.batId = new StringBuilder().append(batId).toString();
        this.receiveParams.invId = "-1";
        this.receiveParams.webxSesId = "-1";
        this.receiveParams.modules = modules;
        this.receiveParams.isBatUser = true;
        this.exeUserName = loginId;
        this.exeUserPWD = "password";
        this.isApplication = true;

        /**
         * For Splash Screen.
         */
        String splashURL = (String)paramHashTable.get("SPLASH");
        splash = new Splash(splashURL);

        // init and start run here because, when used as an application, no browser calls them; the
        // splash screen closes only after both have returned.
        init();

        start();

        splash.exit();

    }
    public String getUserPreferenceSetting(String settingKey) {
       if (this.userPreferencesMap == null)
             return null;
       return (String)userPreferencesMap.get(settingKey.trim().toUpperCase());
     }

     public ShowStatus getStatusPanel() {
         return this.showStatus;
     }

     /**
      *
      * @return boolean
      */
     public boolean preValidateTicker() {

         return receiveParams.preValidateTicker;

     }

     public void enableGridLines(boolean show) {

      List v = windowManager.getWindowListByType("MARKETWATCH");

      // Entries are removed from the front of the list as they are checked, so the list returned
      // by the window manager is emptied by this loop; only the window whose name matches the
      // active window gets the new grid line setting and is repainted.
      while (v.size()>0){

          if ( ( (Window) v.get(0)).getName().equals(windowManager.activeWindow.getName())) {
              Grid tmpGrid = (Grid)((Window)v.get(0)).getAddedComponent();
              tmpGrid.setHorizGridLines(show);
              tmpGrid.setVerticalGridLines(show);
              tmpGrid.paint(tmpGrid.getGraphics());

              }
        v.remove(0);
         }
    }



    /**
     * Saves the request on the disk as a text file in the given directory.
     * @param strPortFolioName String
     * @param request String
     * @param directory String
     */
    public void createFileOnDisk(String strPortFolioName, String request,String directory) {
        try {

            File file = new File(this.broadcastFilePath);
            if (!file.exists()) {
                this.makeFolder(this.broadcastFilePath);
            }

            String fileSeparator = System.getProperty("file.separator");

            file = new File(this.broadcastFilePath + fileSeparator +directory );

            if (!file.exists()) {
                this.makeFolder(this.broadcastFilePath + fileSeparator +directory);
            }

            String tName = this.broadcastFilePath + fileSeparator +directory +
                    fileSeparator + strPortFolioName + ".txt";

            file = new File(tName);
            RandomAccessFile templateFile = null;

            // An existing file is deleted first because "rw" mode does not truncate, and a shorter
            // request would otherwise leave old bytes at the end of the file.
            if (file.exists()) {
                file.delete();
                templateFile = new RandomAccessFile(tName, "rw");
            } else {
                templateFile = new RandomAccessFile(tName, "rw");
            }

            // writeBytes keeps only the low byte of each character, so any text beyond one byte
            // per character is not stored as written.
            templateFile.writeBytes(request);
            templateFile.close();

        } catch (Exception e) {
          this.showStatus.setMessage("Could not save " + strPortFolioName + ". " + e.getLocalizedMessage());
          return;
        }
        this.showStatus.setMessage("Window "+ strPortFolioName +" Saved");
    }


    /**
     * This function is used to create a folder .
     * @param folderName String
     */
    public void makeFolder(String folderName) {
        // The folder name is upper-cased before it is created, so on a case-sensitive file system
        // this folder differs from the path that was checked with exists().
        File file = new File(folderName.toUpperCase().trim());
        if (!file.exists()) {
            file.mkdir();
        }

    }

    private String showDiskFileList(String directory) {
      File file = new File(this.broadcastFilePath + this.fileSeparator + directory);
     String[] fileList = (String[]) null;
     String tmpString = "";
     if (file.isDirectory()) {
       fileList = file.list();
     }
     if (fileList != null) {
       String tmp = null;
       for (int i = 0; i < fileList.length; i++) {
         tmp = fileList[i];
         if (tmp != null) {
           if (tmp.trim().length() > 0) {
             // Every name in the folder must contain ".txt"; a name without it makes substring
             // throw, which this method does not catch. Names starting with "^" are left out
             // because "^" is the list separator.
             tmp = tmp.substring(0, tmp.indexOf(".txt")).trim();
             if (!tmp.trim().startsWith("^")) {
            tmpString = tmpString + tmp + "^";
     }
           }
         }
       }
       // The result is a "^"-terminated list, e.g. "A^B^", or an empty string when the folder is
       // missing or empty.
       return tmpString;
     }
     return tmpString;
   }

   /**
    * This method is to load the market watch from the disk.
    * @param file String
    * @return String
    */
   private String loadMwatchFromDisk(String file) {
       String dataString = null;

       String tName = this.broadcastFilePath + fileSeparator + "MWatch" + fileSeparator + file + ".txt";

       File tempfile = new File(tName);
       RandomAccessFile templateFile = null;

       try {
           if (tempfile.exists()) {
               templateFile = new RandomAccessFile(tName, "rw");
               String line = null;

               // Only the last line of the file is kept, so any earlier lines are ignored.
               while ( (line = templateFile.readLine()) != null) {
                   dataString = line;
               }
               templateFile.close();

           }

       } catch (Exception e) {

           // This message reads dataURL.errMsg, which refers to the last chart template request
           // and not to this file; if no request has been made, dataURL is null and this line
           // throws.
           this.showStatus.setMessage("Error while loading market watch template " + file + " : " +
                               dataURL.errMsg);

           this.showStatus.storeMessage("Error while loading market watch template " + file + " : " +
                               dataURL.errMsg);

           return null;

       }
       return dataString;
   }

   private String [] loadChartPageFromDisk(String pageName) {
       String PageDataString = null;

       String tName = this.broadcastFilePath + fileSeparator + "ChartPage" + fileSeparator + pageName + ".txt";

       File tempfile = new File(tName);

       RandomAccessFile templateFile = null;

       try {
           if( tempfile.exists() ){
              templateFile = new RandomAccessFile( tName , "rw" );
              String line = null;
              while( (line = templateFile.readLine()) != null){
                   PageDataString=line;
              }
              templateFile.close();
           }

           // A missing or blank page gives null; otherwise the result holds the page name followed
           // by its data.
           if( PageDataString != null && PageDataString.trim().length()>0 ){
              return new String[] {pageName,PageDataString};
           }else{
              return null;
           }

       } catch (Exception e) {
                       this.showStatus.setMessage("Error while loading ChartPage : " + pageName );
                return null;
       }

   }

   public void doIntialTasks() {
     if (this.tickerApplet != null) {
       this.tickerApplet.startScroll();
     }

     // The desktop loads when feeds need no authentication, or when they do and a trading session
     // exists.
     if ( (receiveParams.feedsAuthentication &&
           this.tradingCalls.getSessionID() != null) ||
         !receiveParams.feedsAuthentication) {
       loadDesktop();
     }

   }

   /**
    * Starts listening to the IVR (Interactive Voice Response) system.
    */
   public void triggerIVRSettingsOn(String IVRReportNames) {
       // The ini flag can only turn IVR on; when it is false, the existing ParametersInfo setting
       // stays as it is.
       if (receiveParams.isIVRFlag)
           ParametersInfo.isIVRAllowed = receiveParams.isIVRFlag;
       // A running listener is reused, so a second call does not open another one on the same
       // port.
       if ( (ivrListener != null && ivrListener.isRunning()) || ! (ParametersInfo.isIVRAllowed))
           return;

       ivrListener = new IVRListener(this.tradingCalls, 6878);
       if(IVRReportNames != null) {
           this.ivrListener.setReportNames(IVRReportNames);
       }

       ivrListener.startListening();
   }

   /**
    * Stops listening to the IVR (Interactive Voice Response) system.
    */
   public void triggerIVRSettingsOff() {
       if (ivrListener != null)
           ivrListener.stopListening();

       // The reference is cleared even when no listener existed, so the next call to turn IVR on
       // creates a new one.
       ivrListener = null;
   }

   /**********************************************************
    * Routine to Generate Exchange Code for Ticker List.
    ***********************************************************/

   private String generateExchangeCode(String tickerList, String Exchg) {
       java.util.StringTokenizer st = new java.util.StringTokenizer(tickerList, "^");
       String tmpTicker = null;
       String tmpExchg = null;
       String exchangeCodes = null;
       String UMCNoMapping = "";
       int idx = -1;

       while (st.hasMoreTokens()) {
           tmpTicker = st.nextToken();
           // Only the first dot splits exchange from ticker, so "NSE.A.B" gives exchange "NSE" and
           // ticker "A.B".
           if ( (idx = tmpTicker.indexOf(".")) != -1) {
               tmpExchg = tmpTicker.substring(0, idx);
               tmpTicker = tmpTicker.substring(idx + 1);
           } else
               tmpExchg = Exchg;

           // Each ticker becomes three parts ending in "#": the code twice and then
           // "exchange!code", e.g. "NSE.TCS" gives "TCS^TCS^NSE!TCS#"; a ticker without a dot
           // takes the exchange passed in.
           UMCNoMapping = UMCNoMapping + tmpTicker + "^" + tmpTicker + "^" +
                   tmpExchg + "!" + tmpTicker + "#";
       }

       exchangeCodes = UMCNoMapping;


       return exchangeCodes;
   }

   public void addMReportToMW(String exchg, String scripList, String title) {

       String tickerList = this.generateExchangeCode(scripList, exchg);

       setMainPanel(exchg, tickerList,
                     this.ExchangeFields.getDefaultColumnList("",false),null,"",title,false);

   }

     public void openHelp(String title){

      if(receiveParams.tradeAnywhereHelp!=null && receiveParams.tradeAnywhereHelp.length()>0){

         try{

           Runtime r = Runtime.getRuntime();

           String tmpUrl = receiveParams.tradeAnywhereHelp;

           if (title!=null && title.trim().length()>0)

           tmpUrl =tmpUrl + "::" + title.trim() + ".htm";

           // passed as one argument so the title cannot add further arguments
           r.exec(new String[] {"hh", tmpUrl});

         }catch(Exception e){

          return;

         }

      }

    }

    public Grid activeGrid(){

      Grid tmpGrid = null;

      Window win = windowManager.activeGridWindow;

      // The active grid window must be set, or this throws.
      tmpGrid = (Grid)win.getAddedComponent();

      return tmpGrid;

    }

    private boolean checkForScripLimitation() {
      // A positive limit blocks new windows once gridCount reaches it; zero blocks every window,
      // and a negative limit allows any number.
      if (ParametersInfo.MAXNUMOFMWATCHWINDOWS > 0 &&
          gridCount >= ParametersInfo.MAXNUMOFMWATCHWINDOWS) {
        showStatus.setMessage("Close any one market watch to open the new window ..");
        showStatus.storeMessage("Close any one market watch to open the new window ..");
        return false;
      }

      if (ParametersInfo.MAXNUMOFMWATCHWINDOWS == 0) {
        showStatus.setMessage("You are not allowed to open any market watch.");
        showStatus.storeMessage("You are not allowed to open any market watch.");
        return false;
      }
      return true;
    }

    public void updateIndices(String umc, String price, double change) {
      if (!this.tradingCalls.gT)
        this.tradingCalls.updateIndices(umc,price,change);
    }


  private boolean isTickerExchangeValid(String exchange) {
    // The ticker exchange list is built once from ParametersInfo and kept, so later changes to
    // that array are not seen; the exchange is matched after trimming and upper-casing.
    if (tickerExchangeList == null)
      tickerExchangeList = Arrays.asList(ParametersInfo.exchangeListForTicker);
    if(tickerExchangeList.contains(exchange.trim().toUpperCase()))
      return true;
    return false;
  }


    public boolean isImageExists(int imgLocation) {

        // The index must be within img, or the array access throws.
        if (img[imgLocation] == null) {
            return false;
        } else {
            return true;
        }
    }


    /**
      * <p>This method returns the {@link Map} of expiry dates for the given symbol of an exchange.
      * </p>
      * @param exchange - The exchnage the symbol belongs to.
      * @param instrument - The instrument for the symbol.
      * @param symbol - The symbol like TCS etc.
      * @return A map of expiry dates, or null.
      */
     public Map<String,String> getExpiryMap(String exchange,String instrument,String symbol){

         if(exchange == null || exchange.equalsIgnoreCase(""))
             return null;
         // The exchange is upper-cased for the lookup, so derivativeExpDateMap must be keyed by
         // upper-case exchange names; it must be set before this call, since only a null or empty
         // exchange returns early.
         Map<String,Map<String,String>> exchangeExpiryMap = this.derivativeExpDateMap.get(exchange.toUpperCase());

         if(exchangeExpiryMap == null || instrument == null || symbol == null || symbol.equalsIgnoreCase(""))
             return null;

         if(symbol.endsWith("EQ")){
             symbol = symbol.substring(0,symbol.lastIndexOf("EQ"));
         }

         String key = instrument.toUpperCase()+symbol.toUpperCase();

         if(exchangeExpiryMap.containsKey(key))
             return  exchangeExpiryMap.get(key);

         // Keys not yet in the exchange map are passed on to createExpiryMap together with that
         // map, so the result for a new key comes from there and not from this lookup.
         return createExpiryMap(exchange,  instrument,  symbol,  key , exchangeExpiryMap);

     }


}
