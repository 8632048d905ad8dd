package com.belmebex.mp2kmobile;

import com.belmebex.broadcast.datafeed.BroadCastPacket;
import com.belmebex.broadcast.datafeed.ControlEventInterface;
import com.belmebex.broadcast.datafeed.FeedReceiver;
import com.belmebex.broadcast.datafeed.NewsPacket;
import com.belmebex.tradeanywhere.exchanges.ExchangeLoaderEventInterface;
import com.belmebex.ui.grid.Expression;
import com.belmebex.ui.grid.Grid;
import com.belmebex.ui.grid.RetreiveAlertsInterface;
import com.belmebex.util.dataurl.DataURL;
import com.belmebex.util.dataurl.DataURLDisplayInterface;
import com.belmebex.util.jparser.FieldsInterface;

import java.applet.Applet;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import tormedor.chart.DisplayPoints;
import tormedor.chart.RSCInterface;
import tormedor.chart.SaveChartInterface;

import netscape.javascript.JSObject;

public class MPApplet extends Applet implements FieldsInterface, ControlEventInterface, ActionListener, WindowManagerEvent,
                                                                     MouseListener, WindowListener, Runnable, KeyListener,DisplayPoints, SaveChartInterface, RetreiveAlertsInterface, ExchangeLoaderEventInterface, DataURLDisplayInterface, RSCInterface   {


    private TestLicensing license = null;


    //Action on Run
    private int userAction = 0;

    public WindowManager windowManager = null;


    //Reports
    private News news = null;


  //Ticker
    public boolean isTickerOn = false;

    public ShowStatus showStatus = null;


    private DataURL dataURL = null;

    //Images
    public int Up=0, Dn=1, Same=2, About= 9, ContactUs = 14;
    public Image[] img = null;
    private Image[] toolbarImages = null, fixedToolbarImages = null;
    private Image[] toolbarDisabledImages, fixedToolbarDisabledImages;
    public Image[] triggerImages = null;

    public int imgUpWidth;
    public int imgDnWidth;
    public int imgSameWidth;

    //Parameters
    public ReceiveParams receiveParams = null;


    public FeedReceiver feedProcessor = null;

    //Orders
    public ExecuteTradingCalls tradingCalls = null;

    public List filtersList = null;
    public List triggersList = null;
    private HashMap marketReportsMap = null;


    public static ParametersInfoStub ParametersInfo = null;
    public boolean isApplication = false;


    private About about = null;
    private About contactUs = null;

    public boolean    isAlertsLoaded = false;

    
    private void loadImages() throws InterruptedException {

        String []     names=null;
        int             count=0;
        MediaTracker    mT;
        String           imgBase =".";


        // Only the stand-alone application resolves images from an image base; the applet resolves
        // every path against getDocumentBase().
        if( isApplication) {
            if ((imgBase = getImageBase()) == null) {
                showStatus("Images Base is not defined ... ");
                imgBase = ".";
            }

            // A separator is appended so that, for example, a base of "res" and the path
            // "images/a.gif" become "res/images/a.gif" and not "resimages/a.gif".
            if (!(imgBase.endsWith("/") ||
                    imgBase.endsWith("\\"))) {
                imgBase = imgBase + "/";
            }

        }

        mT = new MediaTracker(this);

        showStatus("Loading Window Images...");


        for (count = 0; count < imagePaths.length; count++) {

            if( isApplication) {
                img[count] = getToolkit().getImage(imgBase + imagePaths[count]);
            } else {
                img[count] = getImage(getDocumentBase(), imagePaths[count]);
            }
            mT.addImage(img[count], count);

        }
        // MediaTracker blocks up to 120000 ms (two minutes) for all images in this batch; images
        // still loading after that are not marked as errors, so they stay non-null and may draw
        // later.
        mT.waitForAll(120000);


        // Each image was registered with its array index as tracker ID, so isErrorID(count) maps
        // straight back to the slot to null out. Later code must treat any slot as possibly null.
        for (count = 0; count < imagePaths.length; count++) {
            if (mT.isErrorID(count)) {
                img[count] = null;
                showStatus("Unable to load: " + imagePaths[count]);
            }
        }
        // Widths are taken right after the wait so ticker rows can be laid out; a failed image
        // gives width 0 through calculateImageWidth.
        imgUpWidth = calculateImageWidth(img[Up]);
        imgDnWidth = calculateImageWidth(img[Dn]);
        imgSameWidth = calculateImageWidth(img[Same]);

        //Load Trigger Images
        mT = new MediaTracker(this);

        showStatus("Loading Trigger Images...");

        names = receiveParams.getTriggerImageFilesNames();
        triggerImages = new Image[names.length];

        for (count = 0; count < names.length; count++) {
          if( isApplication) {
            triggerImages[count] = getToolkit().getImage(imgBase +
                    "triggerImages/" + names[count].trim());
          } else {
              triggerImages[count] = getImage(getDocumentBase(),
                      "triggerImages/" + names[count].trim());

          }
          mT.addImage(triggerImages[count], count);
        }
        mT.waitForAll(120000);

        for (count = 0; count < names.length; count++) {
          if (mT.isErrorID(count)) {
            triggerImages[count] = null;
            showStatus("Unable to load: " + "triggerImages/" + names[count].trim());
          }
        }

        if (ParametersInfo.toolbarURLs != null) {
            mT = new MediaTracker(this);

            showStatus("Loading Tool Bar Images...");
            toolbarImages = new Image[ParametersInfo.toolbarURLs.length];


            for (count = 0; count < ParametersInfo.toolbarURLs.length; count++) {
                if( isApplication) {
                    // Column 1 of each toolbarURLs row holds the enabled image file name and
                    // column 2 the disabled one; every row must have at least three entries or
                    // this throws.
                    toolbarImages[count] = getToolkit().getImage( imgBase + "images/" + ParametersInfo.toolbarURLs[count][1].trim());
                } else {
                    toolbarImages[count] = getImage(getDocumentBase(), "images/" + ParametersInfo.toolbarURLs[count][1].trim());
                }
                mT.addImage(toolbarImages[count], count);
            }
            mT.waitForAll(120000);


            for( count=0; count<ParametersInfo.toolbarURLs.length; count++) {
              if (mT.isErrorID(count)){
                toolbarImages[count]=null;
                showStatus("Unable to load: " + "images/" + ParametersInfo.toolbarURLs[count][1].trim());
              }
            }

            mT = new MediaTracker(this);

            showStatus("Loading Disabled Tool Bar Images...");
            toolbarDisabledImages = new Image[ParametersInfo.toolbarURLs.length];


            for (count = 0; count < ParametersInfo.toolbarURLs.length; count++) {

                if( isApplication) {
                    toolbarDisabledImages[count] = getToolkit().getImage( imgBase + "images/" + ParametersInfo.toolbarURLs[count][2].trim());
                } else {
                    toolbarDisabledImages[count] = getImage(getDocumentBase(), "images/" + ParametersInfo.toolbarURLs[count][2].trim());
                }

                mT.addImage(toolbarDisabledImages[count], count);

            }
            mT.waitForAll(120000);


            for( count=0; count<ParametersInfo.toolbarURLs.length; count++) {
              if (mT.isErrorID(count)){
                toolbarDisabledImages[count]=null;
                showStatus("Unable to load: " + "images/" + ParametersInfo.toolbarURLs[count][2].trim());
              }
            }

        }

        if (ParametersInfo.toolbarActions != null) {
            mT = new MediaTracker(this);

            showStatus("Loading Fixed Tool Bar Images...");
            fixedToolbarImages = new Image[ParametersInfo.toolbarActions.length];


            for (count = 0; count < ParametersInfo.toolbarActions.length; count++) {
                if( isApplication) {
                    fixedToolbarImages[count] = getToolkit().getImage( imgBase + "images/" + ParametersInfo.toolbarActions[count][1].trim());
                } else {
                    // The applet branch here uses a leading slash, so the path is taken from the
                    // root of the document host, while the application branch and the plain
                    // toolbar use a relative "images/" path.
                    fixedToolbarImages[count] = getImage(getDocumentBase(), "/images/" + ParametersInfo.toolbarActions[count][1].trim());
                }

                mT.addImage(fixedToolbarImages[count], count);
            }
            mT.waitForAll(120000);


            for( count=0; count<ParametersInfo.toolbarActions.length; count++) {
              if (mT.isErrorID(count)){
                fixedToolbarImages[count]=null;
                showStatus("Unable to load: " + "/images/" + ParametersInfo.toolbarActions[count][1].trim());
              }
            }

            //disabled images now
            mT = new MediaTracker(this);

            showStatus("Loading Disabled Fixed Tool Bar Images...");
            fixedToolbarDisabledImages = new Image[ParametersInfo.toolbarActions.length];


            for (count = 0; count < ParametersInfo.toolbarActions.length; count++) {
               if( isApplication) {
                        fixedToolbarDisabledImages[count] = getToolkit().getImage( imgBase + "images/" + ParametersInfo.toolbarActions[count][2].trim());
                    } else {
                        fixedToolbarDisabledImages[count] = getImage(getDocumentBase(), "/images/" + ParametersInfo.toolbarActions[count][2].trim());
                }

                mT.addImage(fixedToolbarDisabledImages[count], count);
            }
            mT.waitForAll(120000);


            for( count=0; count<ParametersInfo.toolbarActions.length; count++) {
              if (mT.isErrorID(count)){
                fixedToolbarDisabledImages[count]=null;
                showStatus("Unable to load: " + "/images/" + ParametersInfo.toolbarActions[count][2].trim());
              }
            }
      }



    }

    
    /**
     * Returns 0 for a null image. Otherwise it spins until AWT reports a width; getWidth returns
     * -1 while the image is still loading, so a never-loading image keeps this loop busy on the
     * calling thread.
     */
    public int calculateImageWidth(Image img) {
        int             width =-1;


        if( img == null ) {
            return 0;
        }

        // A NullPointerException leaves the loop with the last value read, which may be -1.
        try {
            while (width == -1)
                width = img.getWidth(this);
        } catch(
                NullPointerException npe) {
        }

        return width;

    }

    /**
     * Same rules as calculateImageWidth, for the height.
     */
    public int calculateImageHeight(Image img) {
        int             height =-1;


        if( img == null ) {
            return 0;
        }

        try {
            while (height == -1)
                height = img.getHeight(this);
        } catch(
                NullPointerException npe) {
        }

        return height;

    }

    
    /**
     * The work done depends on userAction: 1 adds panels to the tabbed panel, 2 saves every
     * MarketWatch grid tab under its window title, 4 loads alerts from the server. Other values do
     * nothing.
     */
    public void run() {

        switch( userAction) {
            case 1:
                addPanelToTabbedPanelFromList();
                break;
            case 2:

               List gridList = windowManager.getWindowListByType("MarketWatch");

               Grid tmpGrid;

               for( int i=0; i<gridList.size(); i++ ) {
                   tmpGrid = (Grid) ((Window)   gridList.get(i)).getAddedComponent();
                   tmpGrid.saveTab(((Window)   gridList.get(i)).getTitle());
               }
               break;
          case 4:
                // With no alerts URL configured the alerts count as loaded, so callers waiting on
                // isAlertsLoaded do not block.
                if( receiveParams.loadAlertsURL != null && receiveParams.loadAlertsURL.trim().length() > 0 ) {

                    try {
                        //Load Alerts from the Server
                        if( receiveParams.userName == null || receiveParams.userName.equals("") ) {
                            isAlertsLoaded = true;
                            return;
                        }
                        DataURL dataURL = new DataURL( receiveParams.loadAlertsURL + "?" +
                                "UserID=" + receiveParams.userName, null);

                        dataURL.setDisplayInterface(this);

                        // On a failed request, an empty reply or "$Error", isAlertsLoaded is still
                        // set to true and the existing filter and trigger lists are kept.
                        if(!dataURL.executeURL() ) {
                            isAlertsLoaded = true;
                            return;
                        }

                        String dataString = dataURL.GetValues();

                        if( dataString != null ) {
                            dataString = dataString.trim() ;
                        }
                        //If no Alerts then go with the saved alerts
                        if( dataString == null || dataString.length() <= 0 ||
                                dataString.equalsIgnoreCase("$Error")) {
                            isAlertsLoaded = true;
                            return;
                        }


                        // The reply is a list of expressions separated by "#"; for example "a#b"
                        // gives two expressions. Tokens that createFromString cannot parse (null)
                        // are dropped.
                        StringTokenizer st = new StringTokenizer( dataString, "#");
                        Expression exp=null;


                        // Both lists are replaced only once a usable reply has arrived, so a bad
                        // reply never empties them.
                        filtersList = new ArrayList();
                        triggersList = new ArrayList();



                        while( st.hasMoreTokens() ) {

                            if( (exp = (new Expression()).createFromString( st.nextToken(), this)) != null )  {
                                if( exp.filter) {
                                    filtersList.add(exp);
                                } else {
                                    triggersList.add(exp);
                                }
                            }

                        }


                        isAlertsLoaded = true;
                    } catch (Exception e) {
                        // Only an exception leaves isAlertsLoaded false.
                        isAlertsLoaded = false;
                        showStatus.setMessage( "Exception in Load Alert : " + e.getLocalizedMessage());
                        showStatus.storeMessage( "Exception in Load Alert : " + e.getLocalizedMessage());
                    }

                } else {
                    isAlertsLoaded = true;
                }

                break;

        }

    }


    /**
     * Both stop and destroy go through exit; stop passes false and destroy passes true.
     */
    public void stop() {
        exit(false);
    }


    public void start() {

        if( ParametersInfo != null ) {
            if( windowManager != null ) {
                if( ParametersInfo.applicationName != null ) {
                    windowManager.setTitle(ParametersInfo.applicationName);
                }
            }
        }


        // With feed authentication on, the feed is not connected until trading calls hold a
        // session ID.
        if (receiveParams.feedsAuthentication && tradingCalls.getSessionID() == null) {
            return;
        }

        showStatus.setMessage("Connecting to Ticker Plant ...");
        connectToFeed();


        // The ticker is shown with the current isTickerOn value, not forced on.
        if (ParametersInfo.defaultTickerOn) {
            windowManager.showTicker( isTickerOn );
        }

    }


    public void destroy() {

        exit(true);

    }


    public void CallAboutBox() {

        // A configured About URL is shown as an HTML report in place of the dialog.
        if (receiveParams.aboutUsURL != null) {
           showHTMLReports(receiveParams.aboutUsURL);
           return;
        }

        // The dialog is built once and reused; each later call only shows it again.
        if (about == null) {

            about = new About(windowManager.menuFrame,

                    "About " + ParametersInfo.applicationName + "...", img[About],
                    calculateImageWidth(img[About]), calculateImageHeight(img[About]), this);

        }
        about.setVisible(true);

    }

    public void CallContactUsBox() {
        if (contactUs == null) {

             contactUs = new About(windowManager.menuFrame,

                    "Contact Us", img[ContactUs],
                    calculateImageWidth(img[ContactUs]), calculateImageHeight(img[ContactUs]), this);

        }
        contactUs.setVisible(true);
    }


    private void initFeedProcessor() {

        // A plain UDP test service must first pass the license server at the user server address
        // and TCP port. userTCPPort must be numeric or parseInt throws.
        if( receiveParams.userProtocol.equalsIgnoreCase("plainudp") && ParametersInfo.plainUDPTestLicensing ) {
            //its a test service so check for licensing
            //step 1: Create license
            license = new TestLicensing();

            //step 2 : Set the server and the port number
            license.setServerAddress(receiveParams.userServerAddress);
            license.setServerPort(Integer.parseInt(receiveParams.userTCPPort));
            if(!license.checkLicense()) {
                if( isApplication ) {
                    showStatus.setMessage("Not Authenticated by the License Server ... Contact Example Vendor");
                    showStatus.storeMessage("Not Authenticated by the License Server ... Contact Example Vendor");
                } else {
                    JSObject win = null;

                    try {
                        win = JSObject.getWindow(this);

                        String message = "reportError('Not Authenticated by the License Server ... Contact Example Vendor');";  // this will dynamically send out a call to a JavaScript routine named reportError
                        win.eval(message);
                    } catch (Exception e) {
                        //Ignore ...
                    }
                }
                // After a failed license check exit(true) is called, but this method then goes on
                // to build the feed receiver.
                exit(true);
            }

        }

        //Step 1 New feed receiver
        feedProcessor = new FeedReceiver();
        feedProcessor.setURLAuthenticate(true);
        feedProcessor.feedFilter = receiveParams.feedFilter ;
        feedProcessor.setBrkQuoteMdepth( ParametersInfo.brkQuoteMDepth);

        //Step 2 set the multicast group
        if (receiveParams.userMulticastGroup != null) {
            feedProcessor.setMulticastGroup(receiveParams.userMulticastGroup);
        }

        //Step3 Set the domain address
        if (receiveParams.userProtocol.equalsIgnoreCase("UDP") && receiveParams.domainIP != null && receiveParams.domainPort != (Integer.MAX_VALUE)) {  //its a UDP Site Set it.
            feedProcessor.domainIP = receiveParams.domainIP;
            feedProcessor.domainPort = receiveParams.domainPort;
        }



        if (receiveParams.HTTPConnect) {
            feedProcessor.setHTTPConnectOn();
        }

        //Step4 Set the Connect timeout (minutes)
        feedProcessor.connectTimeOut = receiveParams.connectTimeOut * 60 * 1000;

        //Step 5 Set the Event Interface to get the feed events
        feedProcessor.setControlEventInterface(this);   //Set the Control Event Interface
        feedProcessor.password = receiveParams.userPassword;

        // For example "plainudpwithheaders" turns plain UDP on with headers, and "plainudp" turns
        // it on without.
        if( receiveParams.userProtocol.toLowerCase().startsWith("plainudp") ) {
            feedProcessor.setPlainUDPOn(receiveParams.userProtocol.toLowerCase().endsWith("withheaders"));
        }
        feedProcessor.protocol = receiveParams.userProtocol;


        // "*" means every service and maps to Long.MAX_VALUE; any other value must be a number.
        if (!receiveParams.service.trim().equals("*")) {
            feedProcessor.service = Integer.parseInt(receiveParams.service.trim());
        } else {
            feedProcessor.service = Long.MAX_VALUE;
        }

        feedProcessor.group = receiveParams.userGroup;
        feedProcessor.udpPortNumber = Integer.parseInt(receiveParams.userUDPPort);
        feedProcessor.user = receiveParams.userName.trim();

        // Only a trimmed, case-insensitive "true" turns the option on; any other text turns it
        // off. A null value throws.
        if( receiveParams.setOldFeeds.trim().equalsIgnoreCase("true")) {
            feedProcessor.setOldFeeds(true);
        } else {
            feedProcessor.setOldFeeds(false);
        }

        if( receiveParams.setIsItLogFeed.trim().equalsIgnoreCase("true")) {
            feedProcessor.setIsItLogFeed(true);
        } else {
            feedProcessor.setIsItLogFeed(false);
        }

        if( receiveParams.typeOfCompression != null) {
            feedProcessor.setCompressionType(receiveParams.typeOfCompression);
        }

        if( receiveParams.syncTicker != 0 ) {
            feedProcessor.setSyncTicker(receiveParams.syncTicker);
        }
        // All settings must be in place before the connection is set up; setFeedProcessorFields
        // runs afterwards.
        feedProcessor.initializeConnection();
        setFeedProcessorFields();

    }




    
    public void OnUpdationInfoArrived(BroadCastPacket b) {

    }

    public void OnOrderArrived(BroadCastPacket b) {

        if (tradingCalls != null) {   //Display the Order reports ....
            tradingCalls.onTradeMessage(b.getMessage());
        }

    }


    public void OnTradeConfirmArrived(BroadCastPacket b) {
        if (tradingCalls != null) {   //Display the Confirm Order reports ....
            tradingCalls.onTradeMessage(b.getMessage());
        }


    }

    public void OnBadPacketArrived() {
          refreshDiagnosticsBox();
    }

    public void OnNewsArrived(NewsPacket newsPkt) {

        MarketReports mReports = null;


        showStatus.setNumberOfPackets(feedProcessor.getNumberOfTotalPacketsRecvd());

        refreshDiagnosticsBox();

        String dateTime = newsPkt.getDateTime();
        newsPkt.getSource();
        String category = newsPkt.getCategory();
        String headLine = newsPkt.getHeadLine(); 
        String fullText = newsPkt.getFullText();


        // The category, trimmed and upper-cased, picks a market report window. News whose category
        // has no window goes to the general news handler, and the News window is refreshed only
        // when it is open. A null category throws.
        mReports = (MarketReports) marketReportsMap.get(category.trim().toUpperCase());

        if (mReports != null) {
            interpretMarketReports(mReports.getFrame(), mReports, dateTime,
                    headLine, fullText);

        } else {
            news.InterpretReports(newsPkt);

            
            if (windowManager.findWindowByName("News .....") != null) {
                refreshNewsReport();
            }

        }

    }


    /**
     * The query-mode report is looked up under the key "INDIANMARKETQMODE"; nothing happens if it
     * is not registered.
     */
    public void addToIndianMarketQueryMode(String reportName) {

        MarketReportsQMode mReports = null;

        String category = "IndianMarketQMode";

        mReports = (MarketReportsQMode) marketReportsMap.get(category.trim().toUpperCase());

        if (mReports != null) {
            interpretMarketReportsQMode(mReports.getFrame(), mReports, null, reportName, null);

        }

    }

    
    public boolean isTokenCheck() {
        // The client-token search string is required for this check too, not only for the
        // client-token check.
        if(receiveParams.checkForToken && receiveParams.searchClientToken != null ) 
                    return true;
        return false;
    }

    public boolean isClientTokenCheck() {
        if (receiveParams.checkForClientToken && receiveParams.searchClientToken != null) {
            return true;
        }
        return false;
    }

    public boolean getResultFromRulesEngine(String reportName) {
        MarketReportsQMode mReports = null;
        String category = "IndianMarketQMode";

        mReports = (MarketReportsQMode) marketReportsMap.get(category.trim().toUpperCase());

        String tmpString;
        try {
          showStatus.setMessage("Retreiving " + reportName + "....");
          showStatus.storeMessage("Retreiving " + reportName + "....");

          // Spaces in the report name become '^' for the Filter query parameter, for example "Top
          // Gainers" becomes "Top^Gainers".
          dataURL = new DataURL( receiveParams.getRulesEngineResult + "?" + "Filter=" + reportName.replace(' ', '^'), null);
          dataURL.setDisplayInterface(this);
          if (!dataURL.executeURL()) {
            showStatus.setMessage("Error Retreiving " + reportName + "...." +
                                      dataURL.errMsg);
            showStatus.storeMessage("Error Retreiving " + reportName + "...." + dataURL.errMsg);
            return false;
          }

          tmpString = dataURL.GetValues();
          if (tmpString == null) {
            showStatus.setMessage("Error Retreiving " + reportName + "...." +
                                      dataURL.errMsg);
            showStatus.storeMessage("Error Retreiving " + reportName + "...." + dataURL.errMsg);
            return false;
          }
          // The server signals no result with either "$Error" or "error", in any letter case.
          if(tmpString.trim().equalsIgnoreCase("$Error")) {
                       showStatus.setMessage("No Result found ..");
                         showStatus.storeMessage("No Result found ..");
                         return false;
          }

          if(tmpString.trim().equalsIgnoreCase("error")) {
             showStatus.setMessage("No Result found ..");
             showStatus.storeMessage("No Result found ..");
             return false;
         }


        } catch (Exception e) {
          // dataURL may still hold an earlier request here, so errMsg can describe that request
          // rather than this one.
          showStatus.setMessage("Error Retreiving " + reportName + "...." + dataURL.errMsg);
          showStatus.storeMessage("Error Retreiving " + reportName + "...." + dataURL.errMsg);

          return false;
        }

        // The reply is split on '^': the first two tokens are date and time, joined as "date :
        // time", and the third is the full text. For example "d^t^x" gives "d : t" and "x". With
        // fewer than three tokens NoSuchElementException is thrown outside the try.
        StringTokenizer st = new StringTokenizer(tmpString, "^");

        String dateTime = st.nextToken() + " : " + st.nextToken();
        String fullText = st.nextToken();


        // Without a registered query-mode window the result is dropped but the method still
        // returns true.
        if (mReports != null) {
          interpretMarketReportsQMode(mReports.getFrame(), mReports,
                                      dateTime, reportName, fullText);
        }
        return true;

    }
}
