package com.belmebex.mp2kmobile;

import com.belmebex.broadcast.datafeed.ControlEventInterface;
import com.belmebex.broadcast.datafeed.FeedReceiver;
import com.belmebex.tradeanywhere.exchanges.ExchangeLoaderEventInterface;
import com.belmebex.tradeanywhere.exchanges.MasterLoader;
import com.belmebex.ui.grid.Grid;
import com.belmebex.ui.grid.RetreiveAlertsInterface;
import com.belmebex.ui.scrollingticker.HorizontalScrollApplet;
import com.belmebex.util.Configurator;
import com.belmebex.util.dataurl.DataURL;
import com.belmebex.util.dataurl.DataURLDisplayInterface;
import com.belmebex.util.dataurl.ProxySettings;
import com.belmebex.util.jparser.FieldsInterface;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Image;
import java.awt.TextField;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.Constructor;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tormedor.chart.CacheManager;
import tormedor.chart.DataManager;
import tormedor.chart.DisplayPoints;
import tormedor.chart.RSCInterface;
import tormedor.chart.SaveChartInterface;
import tormedor.chart.TAPage;
import tormedor.chart.TAPanel;

import netscape.javascript.JSObject;

/**
 * The applet's main class.
 */
public class MPApplet extends Applet implements FieldsInterface, ControlEventInterface, 
		ActionListener, WindowManagerEvent, MouseListener, WindowListener, Runnable, KeyListener, DisplayPoints, SaveChartInterface,
		RetreiveAlertsInterface, ExchangeLoaderEventInterface, DataURLDisplayInterface, RSCInterface {

	private static final long serialVersionUID = 1L;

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

    public boolean isMultipleStrike = true;

    private boolean saveTemplate = false;

    public DataManager dataManager = null;

    private TestLicensing license = null;

    public String defaultTemplate = "None";

    public String lastSavedTemplateName;

    public HashMap chartTemplatesMap = null;

    public List templatesList = null;

    private DiagnosticsDlg diagnosticsDlg = null;

    public static final int ADDTABPANEL = 1;

    public static final int SAVETABPANEL = 2;

    public static final int ADDCHART = 3;

    public static final int LOADALERTS = 4;

    private int userAction = 0;

    private NumberFormat groupings = null;

    protected Choice indices = null; // The indices combo-box.

    private HashMap indicesPositions = null;

    public HorizontalScrollApplet tickerApplet = null;

    public WindowManager windowManager = null;

    private News news = null;

    private boolean liveConnect = false;

    private DataWindow dWindow = null;

    public boolean isTickerOn = false;

    public ShowStatus showStatus = null;

    public static int chartCount = 0;

    public static int chartCount1 = 0;

    public static int gridCount = 0;

    public static int dataPointsWindowCount = 0;

    public Grid userGrid = null;

    private DataURL dataURL = null;

    private String[] imagePaths = {"images/up.gif", "images/down.gif", "images/same.gif", "images/MP2KSplash.gif",
            "images/ICON.gif", "images/minButton.gif", "images/maxButton.gif", "images/maxButton2.gif",
            "images/closeButton.gif", "images/About.gif", "images/regn.gif", "images/LoginKey.gif",
            "images/selectItem.gif", "images/disabled_maxbutton.gif", "images/ContactUs.gif"};

    // Indexes into img, matching the order of imagePaths
    public int Up = 0;

    public int Dn = 1;

    public int Same = 2;

    public int Center = 3;

    public int Icon = 4;

    public int MinButton = 5;

    public int MaxButton = 6;

    public int MaxButton2 = 7;

    public int CloseButton = 8;

    public int About = 9;

    public int Registration = 10;

    public int LoginKey = 11;

    public int selectItem = 12;

    public int ContactUs = 14;

    public Image[] img = null;

    private Image[] toolbarImages = null;

    private Image[] fixedToolbarImages = null;

    private Image[] toolbarDisabledImages;

    private Image[] fixedToolbarDisabledImages;

    private HashMap toolbarIconsMap = null;

    public Image[] triggerImages = null;

    public int imgUpWidth;

    public int imgDnWidth;

    public int imgSameWidth;

    private Choice indicesChoice = null;

    private int idxIndField = -1;

    private int idxComparisonField = -1;

    private int[] idxChartFields = null;

    public ReceiveParams receiveParams = null;

    public Configurator congigurator = null;

    public String exeUserName = null;

    public String exeUserPWD = null;

    public String webSessionID = null;

    public FeedReceiver feedProcessor = null;

    public ExchangeFeedsInterface ExchangeFields = null;

    public MarketDepth marketDepth = null;

    private EventTracker eventTracker = null;

    public ExecuteTradingCalls tradingCalls = null;

    public List filtersList = null;

    public List triggersList = null;

    private HashMap marketReportsMap = null;

    public Frame eventTrackerFrame = null;

    public static ParametersInfoStub ParametersInfo = null;

    public boolean isApplication = false; // if it is a application, then
											// booleon to true

    public static Hashtable paramHashTable = null;

    private Splash splash = null;

    private NumberFormat nf;

    public int marketDepthWidth = 880;

    public int marketDepthHeight = 210;

    public BroadcastMessages broadcastMessages = null;

    public boolean intraDayPopupOnOff = true;

    public MasterLoader masterLoader = null;

    public LoadExchangeMasters loadExchangeMasters = null;

    public int tradingReportWidth = 700;

    public int tradingReportHeight = 350;

    public int contractInformationWidth = 380;

    public int contractInformationHeight = 156;

    public ProxySettings proxySettings = null;

    private HashMap scripCodeMap = null;

    private HashMap seriesCodeMap = null;

    private About about = null;

    private About contactUs = null;

    public String orderFormKey = null;

    public String orderFormExchange = null;

    private ValidateClient validateClient = null;

    private boolean windowOpenFlag = true;

    public HashMap userPreferencesMap = null;

    public UserPreferences userPreferences = null;

    private Color rowFg = null;

    private Color rowBg = null;

    private Color rowUpFg = null;

    private Color rowUpBg = null;

    private Color rowDnFg = null;

    private Color rowDnBg = null;

    private Color titleBg = null;

    private Color titleFg = null;

    private Color showStatusConnectColor = Color.blue;

    public boolean isMarketDepth = false;

    public int rowInMDepth = 0;

    public boolean isAlertsLoaded = false;

    public FutureCalculator futCalculator = null;

    public OptionCalculator optCalculator = null;

    private AddUpdDelMktReport addUpdDelMktReport = null;

    private IVRListener ivrListener = null;

    private Dialog proxyDialog = null;

    public MarketStatus mktStatus = null;

    public String formulaExchng = null;

    public String assignedExchangeList = null;

    public boolean isFutureExists = false;

    public boolean isCashExists = true;

    public String broadcastFilePath = "C:\\Temp";

    String fileSeparator = System.getProperty("file.separator");

    public ConcurrentHashMap<String, Map<String, Map<String, String>>> derivativeExpDateMap = null;

    public static ConcurrentHashMap<String, String[]> optionStrikePrice = null;

    public String connectString = "Connect                                 Alt + C";

    public String disconnetString = "Disconnect                            Alt + D";

    public String broadCastMessages = "Broadcast Messages                   Ctrl+Shift+B";

    private ChartUpdater chartUpdater = null;

    private List<String> tickerExchangeList = null;

    private HashMap<String, String> prevValMap = new HashMap<>();

    private boolean exitRequestOn = false;

    public void init() {
        JSObject win = null;
        nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(4);
        nf.setMinimumFractionDigits(2);
        groupings = NumberFormat.getInstance();
        groupings.setGroupingUsed(true);

        Thread.currentThread().setName("MP2K-Unplugged");

        img = new Image[imagePaths.length];

        if (receiveParams == null)
            receiveParams = new ReceiveParams(this);

        filtersList = new ArrayList();
        triggersList = new ArrayList();
        receiveParams.setValues();

        if (isApplication) {
            receiveParams.userName = exeUserName;
            receiveParams.userPassword = exeUserPWD;
            showStatus("Initializing Application. Please wait...");
        } else {
            try {
                win = JSObject.getWindow(this);
                String message = "ChangeStatusMessage('Initializing " +
						"Application. Please Wait...');";
                win.eval(message);
            } catch (Exception e) {
            }
        }
        try {
			// Loads the configuration-specific ParametersInfo class
            Class c = Class.forName(receiveParams.configuration + ".ParametersInfo");

            // Only the first public constructor is used, so the class loaded by this name must
            // expose its no-argument constructor first; any failure to load or construct it ends
            // the applet through exit(true).
            Constructor cons[] = c.getConstructors();
            ParametersInfo = (ParametersInfoStub) cons[0].newInstance();
        } catch (java.lang.SecurityException sE) {
            exit(true);
        } catch (java.lang.ClassNotFoundException cE) {
            exit(true);
        } catch (java.lang.InstantiationException iE) {
            exit(true);
        } catch (java.lang.IllegalAccessException aE) {
            exit(true);
        } catch (Exception tE) {
            exit(true);
        }

        // These calls come after ParametersInfo is created because ParametersInfo is a static
        // field read by everything below; reordering them before the reflective load would leave
        // it null.
        receiveParams.setValuesFromClass();
        receiveParams.setChartStudiesColor();
        receiveParams.setChartWindowBorderBG();
        // If the configuration class refuses the parameters, init stops here and none of the
        // windows, feeds or menus below are created.
        if (!ParametersInfo.initialize(receiveParams)) {
            showStatus("Unable to initialize the receive parameters, please relogin");
            return;
        }

        // The length check is always true for a non-null array, so preferences load whenever the
        // array exists, even when it is empty.
        if (receiveParams.userPreferences != null
				&& receiveParams.userPreferences.length >= 0) {
            userPreferences = new UserPreferences(this);
            // loads user preferences
            userPreferencesMap = new HashMap();
            userPreferences.loadUserPreferencesSetting();
        }
        String tmp = null;
        // Values from paramHashTable override whatever the configuration class set for the
        // application name and broker ID; a missing key leaves the configured value in place.
        if (paramHashTable != null) {
            if ((tmp = (String) paramHashTable.get("APPLICATIONNAME")) != null)
                ParametersInfo.applicationName = (String) paramHashTable.get("APPLICATIONNAME");
        }
        if (paramHashTable != null) {
            if ((tmp = (String) paramHashTable.get("BROKERID")) != null)
                ParametersInfo.BrokerID = (String) paramHashTable.get("BROKERID");
        }

        // copies the filter flag into ParametersInfo
        ParametersInfo.advanceFilters = receiveParams.advanceFilters;

        ParametersInfo.advancedSecuritySearch = receiveParams.advancedSecuritySearch;

        // copies the Intraday Alert flag into ParametersInfo
        ParametersInfo.intraDayAlerts = receiveParams.intraDayAlerts;

        showStatus = new ShowStatus(this);
        showStatus.flash = ParametersInfo.StatusButtonFlash;
        isTickerOn = ParametersInfo.defaultTickerOn;

        if (ParametersInfo.verticalMarketDepth) {
            marketDepthWidth = 500;
            marketDepthHeight = 280;
        }
        try {
            // The validator is optional: any failure to load it is swallowed and validateClient
            // stays null, which skips the validation step below.
            validateClient = (ValidateClient) Class.forName(receiveParams.configuration
					+ ".ValidateClient").newInstance();
            validateClient.setApplet(this);
        } catch (Exception e) {
        }

        if (validateClient != null) {
            if (validateClient.validate()) {
                try {
                    // win is only set in the applet branch, so this eval must stay guarded by
                    // !isApplication; otherwise it would be called on null.
                    if (!isApplication)
                        win.eval("ChangeStatusMessage('Loading Configuration Parameters. Please Wait...');");
                } catch (Exception e) {
                }
            }
        }

        // An explicit feed class takes priority over the vendorFeed flag; if that class cannot be
        // loaded, init returns early and no UI is built.
        if (receiveParams.feedInterfaceClass != null) {
            try {
                Class c = Class.forName(receiveParams.feedInterfaceClass);
                ExchangeFields = (ExchangeFeedsInterface) c.newInstance();
            } catch (Exception e) {
                return;
            }
        } else if (receiveParams.vendorFeed)
            ExchangeFields = new VendorFeeds();
        else
            ExchangeFields = new TradingFeeds();

        ExchangeFields.initialize(receiveParams.exchangeList);
        ExchangeFields.isDerivativeEnable = ParametersInfo.isDerivativeEnable;
        // The configured quote fields replace the feed's own only when scripInfoFields is also
        // set.
        if (ParametersInfo.scripInfoFields != null && ParametersInfo.quoteFields != null)
            ExchangeFields.quoteFields = ParametersInfo.quoteFields;

        if (ParametersInfo.prevQuoteFields != null)
            ExchangeFields.prevQuoteFields = ParametersInfo.prevQuoteFields;

        if (ParametersInfo.quotePacketTypes != null)
            ExchangeFields.quotePacketTypes = ParametersInfo.quotePacketTypes;

        ExchangeFields.defaultQuoteFields = ParametersInfo.defaultQuoteFields;
        ExchangeFields.defaultDerivativeColumns = ParametersInfo.defaultDerivativeColumns;
        ExchangeFields.displayQuoteFields = ParametersInfo.displayQuoteFields;
        ParametersInfo.exchangeListForTicker = receiveParams.exchangeListForTicker;

        if (!receiveParams.isActiveToolbarEnabled)
			// Active Toolbar is disabled.
            ParametersInfo.toolbarActions = null;

        // Images must be loaded before this point because News, WindowManager and the frames below
        // all read img[Icon] and the button images.
        try {
            loadImages();
        } catch (InterruptedException e) {
            showStatus("Loading Images was interrupted...");
        }

        eventTracker = new EventTracker(this);

        initMarketWatchColors();

        setLayout(null);
        setBackground(Color.black);
        news = new News(img[Icon], this);

        // The window manager is sized to the full screen reported by the toolkit.
        windowManager = new WindowManager(getToolkit().getScreenSize().width,
                getToolkit().getScreenSize().height,
                this,
                receiveParams.trading, img[Icon], img[MinButton], img[MaxButton],
                img[MaxButton2], img[CloseButton], this);
        windowManager.addMenuListener(this);

        if (isApplication)
            showStatus("Loading Configuration Parameters. Please wait...");
        else {
            try {
                String message = "ChangeStatusMessage('Loading Configuration Parameters. Please Wait...');";
                win.eval(message);
            } catch (Exception e) {
            }
        }
        addTicker();

        // An initial capacity of 0 and a load factor of 1 keep the map minimal, since it only
        // holds one entry per configured market.
        marketReportsMap = new HashMap(0, 1);

        if (ParametersInfo.markets != null) {
            for (int i = 0; i < ParametersInfo.markets.length; i++) {
                // Each markets row holds a name in column 0 and an enabled flag in column 1, where
                // "true" in any case enables it. Only the name IndianMarketQMode builds its report
                // list from its own name; every other market uses the IndianMarkets list.
                if (ParametersInfo.markets[i][0].equalsIgnoreCase("IndianMarketQMode")) {
                    MarketReportsQMode mr = new MarketReportsQMode(ParametersInfo.markets[i][1].trim().equalsIgnoreCase("true"),
                            this, makeReportsList(ParametersInfo.markets[i][0]));

                    // Keys are stored trimmed and upper-cased, so lookups must normalise the
                    // market name the same way.
                    marketReportsMap.put(ParametersInfo.markets[i][0].trim().toUpperCase(),
                            mr);
                } else {

                    MarketReports mr = new MarketReports(ParametersInfo.markets[i][1].trim().equalsIgnoreCase("true"),
                            this, makeReportsList("IndianMarkets"));
                    marketReportsMap.put(ParametersInfo.markets[i][0].trim().toUpperCase(),
                            mr);
                }
            }
        }

        // The feed processor must exist before the later ltpComparisonFieldIndex lookup, which
        // calls feedProcessor directly.
        initFeedProcessor();

        addIndices(); // Add the Indices combo

        if (receiveParams.trading) {
            // If the trading class cannot be built, every exception is swallowed and tradingCalls
            // stays null, which fails at getCreateMenuInterface() below.
            try {
                Class c = Class.forName(receiveParams.TradingClassName);

                Constructor cons[] = c.getConstructors();
                tradingCalls = (ExecuteTradingCalls) cons[0].newInstance(receiveParams,
                        showStatus,
                        windowManager, img[Icon],
                        receiveParams.getTradingReportColor("titleBG"),
                        receiveParams.getTradingReportColor("titleFG"),
                        receiveParams.getTradingReportColor("rowBG"),
                        receiveParams.getTradingReportColor("rowFG"),
                        this);
            } catch (java.lang.SecurityException sE) {
            } catch (java.lang.ClassNotFoundException cE) {
            } catch (java.lang.InstantiationException iE) {
            } catch (java.lang.IllegalAccessException aE) {
            } catch (Exception tE) {
            }

        } else {
            tradingCalls = new ExecuteTradingCallsStub(receiveParams, showStatus,
                    windowManager, img[Icon],
                    receiveParams.getGridColor("titleBG"),
                    receiveParams.getGridColor("titleFG"),
                    receiveParams.getGridColor("rowBG"),
                    receiveParams.getGridColor("rowFG"),
                    this);
        }

        WindowManagerCreateMenu wMgrCreateMenu = null;
        // The create-menu interface has to be installed before createMenu is called so that the
        // menu is built through it.
        if ((wMgrCreateMenu = tradingCalls.getCreateMenuInterface()) != null) {
            windowManager.setCreatMenuInterface(wMgrCreateMenu);
        }

        // Create the menu(s)
        windowManager.createMenu(showStatus, tickerApplet, indices,
                createHTTPToolbar(), createAddSecurityPanel(),
                img[Center], receiveParams.getGridColor("gridColor"), receiveParams, img[Registration]);
        tradingCalls.showLoginWindow();

        showStatus.setParentFrame(windowManager.menuFrame);
        createDiagnosticsBox();

        // Charting is enabled only when a non-blank charting URL is configured; otherwise the
        // charting menus are disabled and dataManager stays null.
        if (receiveParams.charting && receiveParams.chartingURL != null
                && receiveParams.chartingURL.trim().length() > 0) {
            if (ParametersInfo.cacheEnabled) {
                dataManager = new CacheManager(receiveParams.cacheFolder,
                        receiveParams.chartingURL, this);
            } else {
                // A chart updater is created only on the non-cache path; with caching on,
                // chartUpdater stays null.
                dataManager = new DataManager(this);
                chartUpdater = new ChartUpdater(windowManager, dataManager);
            }
        } else
            windowManager.disableCharting();

        // Both the template map and the list are seeded with "NONE", which maps to a null template
        // so that no template can be chosen by name.
        chartTemplatesMap = new HashMap(0, 1);
        chartTemplatesMap.put("NONE", null);
        templatesList = new ArrayList();
        templatesList.add("NONE");

        // Saved chart templates are loaded only when running as an application with advanced
        // charting enabled.
        if ((isApplication) && (ParametersInfo.isAdvancedChart)) {
            loadAllChartTemplates();
        }

        if (!ParametersInfo.defaultIndiceslabels)
            windowManager.showIndices();
        eventTrackerFrame = new Frame("Event Tracker");
        eventTrackerFrame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent wE) {
                eventTrackerFrame.dispose();
                windowManager.requestFocusOnLastSelectedObject();
            }
        });
        // Focus is restored on any key press, not only on Escape; only Escape closes the frame.
        eventTrackerFrame.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent kE) {
                if (kE.getKeyCode() == KeyEvent.VK_ESCAPE)
                    eventTrackerFrame.dispose();
                windowManager.requestFocusOnLastSelectedObject();
            }
        });
        eventTrackerFrame.setIconImage(img[Icon]);

        if (isApplication)
            showStatus(ParametersInfo.applicationName + " is ready for use.");
        else {
            try {
                String message = "DownloadingApplet();";
                win.eval(message);
            } catch (Exception e) {
            }
            try {
                String message = "ChangeStatusMessage('" + ParametersInfo.applicationName
                        + " is ready for use." + "');";
                win.eval(message);
            } catch (Exception e) {
            }
        }

        if (receiveParams.showBroadcastMessageWindow) {
            broadcastMessages = new BroadcastMessages("Broadcast Messages",
                    img[Icon], this);

            if (ParametersInfo.exchangeMessageCategories != null) {
                broadcastMessages.addExchangeCategories(ParametersInfo.exchangeMessageCategories);
            }

            if (ParametersInfo.tradingMessageCategories != null) {
                broadcastMessages.addTradingCategories(ParametersInfo.tradingMessageCategories);
            }

            if (ParametersInfo.intradayCallsMessageCategories != null) {
                broadcastMessages.addIntradayCategories(ParametersInfo.intradayCallsMessageCategories);
            }
            if (receiveParams.broadcastWindowIsDocked) {
                broadcastMessages.showWindow();
                broadcastMessages.setWindowInDockState();
            }
        }

        if (!ParametersInfo.indicesLables)
            windowManager.showIndices();
        if (ParametersInfo.isAdvancedChart)
            UserOptions.LoadFromUserOptions(receiveParams);
		// loads the saved user options

        if (receiveParams.configuration.trim().equalsIgnoreCase("BSE"))
            ParametersInfo.ltpComparisonFieldIndex = feedProcessor.getQuoteFieldIndex("Close");
        else
            ParametersInfo.ltpComparisonFieldIndex = feedProcessor.getQuoteFieldIndex(ExchangeFields.IndField);

        showStatus.setMessage("Double Click here to view application messages.");

        if (ParametersInfo.loadMasters) {
            showStatus.setMessage("Loading UMC Mapping and UserSet files...");
            showStatus.storeMessage("Loading UMC Mapping and UserSet files...");
            loadMasters();

            // Exchange masters are auto-loaded only after loadMasters has created the
            // MasterLoader. A single-login authenticated call happens only when masters are not
            // loaded.
            if (receiveParams.autoLoadMasters) {
                LoadExchangeMasters loadExchangeMasters = new LoadExchangeMasters(windowManager.menuFrame,
                        this);
                loadExchangeMasters.proceedLoading();
            }
        } else {
            if ((receiveParams.singleLogin)) {
                tradingCalls.executeTradingCalls("AuthenticatedLogin");
            }
        }
        if (receiveParams.broadcastFilePath != null) { //set broadcastFilePath
            broadcastFilePath = receiveParams.broadcastFilePath;
        }

        ParametersInfo.MAXNUMOFMWATCHWINDOWS = receiveParams.MAXNUMOFMWATCHWINDOWS;
    }

    private void initMarketWatchColors() {
        rowFg = receiveParams.getGridColor("rowFG");
        rowBg = receiveParams.getGridColor("rowBG");
        rowUpFg = receiveParams.getGridColor("rowUpFG");
        rowUpBg = receiveParams.getGridColor("rowUpBG");
        rowDnFg = receiveParams.getGridColor("rowDnFG");
        rowDnBg = receiveParams.getGridColor("rowDnBG");
        titleBg = receiveParams.getGridColor("titleBG");
        titleFg = receiveParams.getGridColor("titleFG");
    }

    private void loadMasters() {
        String mastersBase = "";

        if (isApplication) {
            // Without a masters base, the current directory is used; a separator is then added so
            // that file names join correctly. In the applet, the base stays empty and the file
            // names are used as given.
            if ((mastersBase = getMastersBase()) == null) {
                showStatus("Images Base is not defined ... ");
                mastersBase = ".";
            }
            if ((!mastersBase.endsWith("/")) && (!mastersBase.endsWith("\\")))
                mastersBase += "/";
        }

        masterLoader = new MasterLoader(mastersBase + receiveParams.loadMappingFile,
                mastersBase + receiveParams.loadUserSetFile, this);
    }

    public void loadAlerts() {
        // userAction tells run() which job this thread should perform, so it must be set before
        // start(). It is a plain field, so overlapping actions can overwrite each other.
        userAction = LOADALERTS;
        Thread t = new Thread(this, "Load Alerts Thread.");
        t.start();
    }

    public Image getImage(String name) {
        // Trigger images are matched by index to the configured file names, ignoring case and
        // surrounding spaces. Null is returned when no name matches, so triggerImages must be in
        // the same order as those names.
        String[] imageFileNames = receiveParams.getTriggerImageFilesNames();
        for (int i = 0; i < imageFileNames.length; i++) {
            if (imageFileNames[i].trim().equalsIgnoreCase(name.trim()))
                return triggerImages[i];
        }
        return null;
    }
}
