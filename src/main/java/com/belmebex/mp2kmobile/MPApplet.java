/*
 * Central controller of a market-data and trading client that runs either as a browser applet or,
 * through main or invokeApplet, as a standalone application. init builds everything in dependency
 * order: parameters and the reflected ParametersInfo, exchange field definitions, images, window
 * manager, ticker, report lists, the FeedReceiver with its cached field indexes, index keys,
 * trading calls and menus; start then connects to the feed. Feed callbacks such as OnQuoteArrived,
 * OnMDepthArrived, OnNewsArrived and OnBroadCastArrived push data into market watch grids, market
 * depth windows, indices, charts, the ticker and message windows. User actions arrive through
 * actionPerformed, toolBarAction and the key, mouse and window listeners. Templates, chart pages,
 * market watches and the desktop layout are stored either through DataURL requests or as text
 * files under broadcastFilePath. Background jobs run on threads started on this object, and run
 * picks the job from userAction.
 */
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

import netscape.javascript.host.JSObject;
import com.belmebex.broadcast.datafeed.BroadCastPacket;
import com.belmebex.broadcast.datafeed.NewsPacket;
import com.belmebex.ui.grid.Expression;
import java.awt.MediaTracker;
import java.util.StringTokenizer;
import com.belmebex.broadcast.datafeed.QuotePacket;
import com.belmebex.ui.grid.Cell;
import com.belmebex.ui.grid.Table;
import com.belmebex.ui.grid.Trigger;
import java.awt.Dimension;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import com.belmebex.ui.grid.GetTicker;
import java.awt.SystemColor;
import java.util.Date;
import java.util.Iterator;
import com.belmebex.util.jparser.JParser;
import com.belmebex.util.jparser.Value;
import java.awt.Font;
import com.belmebex.ui.grid.ShowUserPortFolio;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import tormedor.chart.DataPointsGrid;
import tormedor.chart.TA_events;
import tormedor.chart.TechnicalChart;
import tormedor.chart.TemplatesBox;
import javax.swing.JOptionPane;
import com.belmebex.ui.grid.AdvancedSelectSecurity;
import com.belmebex.ui.grid.SelectSecurityFromServer;
import com.belmebex.util.StringParser;
import java.io.FileReader;
import com.belmebex.ui.scrollingticker.AdvancedScrollingApplet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.io.FileWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.awt.Menu;
import tormedor.chart.SaveChart;
import java.awt.event.MouseEvent;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import com.belmebex.util.ProxyDialog;
import java.awt.Graphics;
import java.awt.PrintJob;
import java.util.Arrays;

/**
 * The applet's main class.
 */
public class MPApplet extends Applet implements FieldsInterface, ControlEventInterface, 
		ActionListener, WindowManagerEvent, MouseListener, WindowListener, Runnable, KeyListener, DisplayPoints, SaveChartInterface,
		RetreiveAlertsInterface, ExchangeLoaderEventInterface, DataURLDisplayInterface, RSCInterface {

	private static final long serialVersionUID = 1L;

    /**
     * Modal dialog built by saveWindow each time a save is requested; actionPerformed and
     * keyPressed dispose it once the name is accepted, declined or cancelled.
     */
    private Dialog saveDialog = null;

    /**
     * Yes, No and Cancel buttons of the save dialog. actionPerformed and keyPressed tell them
     * apart by comparing the event source with these references, so they are replaced on every
     * saveWindow call.
     */
    private Button OKSave = null;

    private Button NOSave = null;

    private Button CancelSave = null;

    /**
     * Text field of the save dialog; its trimmed text becomes the template, grid or page name, and
     * an empty name is refused with a status message.
     */
    private TextField saveTextField = null;

    /**
     * Target of the pending save. saveWindow sets exactly one of gridToSave, chartToSave and
     * pageToSave and clears the other two, and the Yes and Enter handlers pick their branch by
     * testing which one is non-null.
     */
    private Grid gridToSave = null;

    private TAPanel chartToSave = null;

    private TAPage pageToSave = null;

    /**
     * Reset to false at the start of every actionPerformed call; set true only when the Cancel or
     * Yes button of the save dialog fires.
     */
    public boolean isCancel = false;

    public boolean isOK = false;

    public boolean isMultipleStrike = true;

    /**
     * Whether the pending chart save stores a template; set by saveChartOrTemplateOrPage and
     * passed on to SaveChart.
     */
    private boolean saveTemplate = false;

    /**
     * Chart data source created in init only when charting is on and a charting URL is set: a
     * CacheManager when caching is enabled, otherwise a plain DataManager. It stays null
     * otherwise, so getUsedKeys, OnError and the Disconnect handler test it before use.
     */
    public DataManager dataManager = null;

    /**
     * Created by initFeedProcessor only for the plain UDP protocol with test licensing enabled;
     * exit closes its connections.
     */
    private TestLicensing license = null;

    /**
     * Template applied by addChartPage when the caller passes none; replaced by setDefaultTemplate
     * and by every chart saved through the save dialog.
     */
    public String defaultTemplate = "None";

    public String lastSavedTemplateName;

    /**
     * Chart template strings keyed by upper-case name. init seeds it with NONE mapped to null;
     * loadAllChartTemplates, chart saves and toString add entries, and getChartNamesList lists its
     * keys for the security selector.
     */
    public HashMap chartTemplatesMap = null;

    /**
     * Template names offered for selection, seeded with NONE and kept free of case-insensitive
     * duplicates by addToTemplatesList.
     */
    public List templatesList = null;

    private DiagnosticsDlg diagnosticsDlg = null;

    /**
     * Values of userAction. Each background job sets userAction and then starts a Thread on this
     * applet; run reads the value to pick the job.
     */
    public static final int ADDTABPANEL = 1;

    public static final int SAVETABPANEL = 2;

    public static final int ADDCHART = 3;

    public static final int LOADALERTS = 4;

    /**
     * Job selector read by run; 0 until the first job is requested, and run does nothing for 0.
     */
    private int userAction = 0;

    /**
     * Formats quantity columns with digit grouping when a grid asks for it; 1234567 becomes
     * 1,234,567 under a locale that groups with commas.
     */
    private NumberFormat groupings = null;

    /**
     * Only created when ParametersInfo.indicesChoiceBox is set; while it is null, isIndex falls
     * back to receiveParams.indicesLabels.
     */
    protected Choice indices = null; // The indices combo-box.

    /**
     * Upper-case index ticker to its position in the indices choice. updateIndices uses the
     * position to remove and reinsert the entry, and getUsedKeys walks the keys to request index
     * quotes.
     */
    private HashMap indicesPositions = null;

    /**
     * Scrolling ticker created by addTicker: an AdvancedScrollingApplet when the ticker tape
     * option is on, otherwise a HorizontalScrollApplet.
     */
    public HorizontalScrollApplet tickerApplet = null;

    public WindowManager windowManager = null;

    private News news = null;

    /**
     * True between a successful OnConnect and the next OnError. exit uses it to choose between
     * disconnecting the live feed and stopping HTTP polling.
     */
    private boolean liveConnect = false;

    /**
     * Chart data window created by showDataWindow; displayValue and the event-interface methods
     * return early while it is null.
     */
    private DataWindow dWindow = null;

    public boolean isTickerOn = false;

    public ShowStatus showStatus = null;

    /**
     * Static counters shared by every instance. chartCount names auto-saved chart templates in
     * toString, chartCount1 numbers chart page titles, gridCount counts opened market watches
     * against MAXNUMOFMWATCHWINDOWS, and dataPointsWindowCount numbers data point grids.
     */
    public static int chartCount = 0;

    public static int chartCount1 = 0;

    public static int gridCount = 0;

    public static int dataPointsWindowCount = 0;

    /**
     * Grid most recently built by initTable. updateCellValue asks this grid, not the one being
     * updated, whether quantity values need grouping.
     */
    public Grid userGrid = null;

    private DataURL dataURL = null;

    /**
     * Window images loaded by loadImages into img at the same positions. The named index fields
     * below must keep matching this order; images/disabled_maxbutton.gif at position 13 has no
     * named index.
     */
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

    /**
     * Images loaded from imagePaths. An entry is null when its file failed to load, which
     * isImageExists reports and calculateImageWidth and calculateImageHeight turn into a size of
     * 0.
     */
    public Image[] img = null;

    /**
     * Toolbar images parallel to the rows of ParametersInfo.toolbarURLs (enabled and disabled) and
     * ParametersInfo.toolbarActions (the fixed icons); createHTTPToolbar reads them by row index,
     * so the arrays and rows must stay the same length.
     */
    private Image[] toolbarImages = null;

    private Image[] fixedToolbarImages = null;

    private Image[] toolbarDisabledImages;

    private Image[] fixedToolbarDisabledImages;

    /**
     * Fixed toolbar icons keyed by their action name, filled by createHTTPToolbar and used by
     * setIconEnabled; URL icons are not registered here.
     */
    private HashMap toolbarIconsMap = null;

    /**
     * Trigger images parallel to receiveParams.getTriggerImageFilesNames(), looked up by file name
     * through getImage(String).
     */
    public Image[] triggerImages = null;

    /**
     * Pixel widths of the up, down and same images, measured once after loading; 0 when an image
     * is missing.
     */
    public int imgUpWidth;

    public int imgDnWidth;

    public int imgSameWidth;

    private Choice indicesChoice = null;

    /**
     * Quote field indexes cached by setFeedProcessorFields: the indicator field, the comparison
     * field and the chart fields. They remain -1 or null until that call, so no quote may be
     * processed before it.
     */
    private int idxIndField = -1;

    private int idxComparisonField = -1;

    /**
     * Indexes of ExchangeFields.chartFields. OnQuoteArrived reads position 1 as the current price,
     * 2 as cumulative volume, 3 as open, 4 as high, 5 as low and 6 as total traded quantity, so
     * the configured list needs at least seven entries.
     */
    private int[] idxChartFields = null;

    /**
     * All configuration read from the page or ini file. main and invokeApplet may create it before
     * init so that login details can be stored in it first.
     */
    public ReceiveParams receiveParams = null;

    public Configurator congigurator = null;

    /**
     * Credentials supplied by the login dialog or invokeApplet in application mode; init copies
     * them into receiveParams.
     */
    public String exeUserName = null;

    public String exeUserPWD = null;

    public String webSessionID = null;

    /**
     * Feed receiver built by initFeedProcessor; almost every callback, key registration and quote
     * lookup goes through it.
     */
    public FeedReceiver feedProcessor = null;

    /**
     * Exchange field definitions chosen in init: the class named by feedInterfaceClass when one is
     * given, otherwise VendorFeeds for a vendor feed or TradingFeeds.
     */
    public ExchangeFeedsInterface ExchangeFields = null;

    public MarketDepth marketDepth = null;

    private EventTracker eventTracker = null;

    public ExecuteTradingCalls tradingCalls = null;

    /**
     * Alert expressions split by their filter flag. init starts both lists empty and the
     * LOADALERTS job replaces both after a usable download.
     */
    public List filtersList = null;

    public List triggersList = null;

    private HashMap marketReportsMap = null;

    /**
     * Frame showing the event tracker table; created in init, filled on first display by
     * showEventTracker and refreshed in place by updateEventTracker.
     */
    public Frame eventTrackerFrame = null;

    /**
     * Configuration-specific parameters, instantiated in init from the class named configuration
     * plus .ParametersInfo. It is static, so every instance and many other methods share it.
     */
    public static ParametersInfoStub ParametersInfo = null;

    public boolean isApplication = false; // if it is a application, then
											// booleon to true

    public static Hashtable paramHashTable = null;

    /**
     * Splash window of the application mode; showStatus writes to it instead of the browser status
     * line.
     */
    private Splash splash = null;

    /**
     * Number format with two to four fraction digits used for index changes, so a change of 4.5
     * prints as 4.50 and 1.23456 as 1.2346.
     */
    private NumberFormat nf;

    /**
     * Market depth window size, switched to 500 by 280 in init for the vertical layout;
     * showMarketDepth lowers the height to 190 for basic market depth. Snap quote windows use the
     * same size.
     */
    public int marketDepthWidth = 880;

    public int marketDepthHeight = 210;

    public BroadcastMessages broadcastMessages = null;

    /**
     * Toggled by the Show Alert and Hide Alert menu items.
     */
    public boolean intraDayPopupOnOff = true;

    public MasterLoader masterLoader = null;

    public LoadExchangeMasters loadExchangeMasters = null;

    public int tradingReportWidth = 700;

    public int tradingReportHeight = 350;

    public int contractInformationWidth = 380;

    public int contractInformationHeight = 156;

    public ProxySettings proxySettings = null;

    /**
     * Lazily created maps: scripCodeMap from EXCHANGE.code to scrip name, seriesCodeMap from
     * EXCHANGE.SERIES to scrip code. While scripCodeMap is null, getScripID asks the UMC service
     * instead.
     */
    private HashMap scripCodeMap = null;

    private HashMap seriesCodeMap = null;

    private About about = null;

    private About contactUs = null;

    /**
     * Key and exchange of the open order form; getUsedKeys requests quotes for this key only while
     * an OrderForm window exists and both values are set.
     */
    public String orderFormKey = null;

    public String orderFormExchange = null;

    private ValidateClient validateClient = null;

    private boolean windowOpenFlag = true;

    /**
     * User preference values keyed by upper-case setting name; getUserPreferenceSetting returns
     * null while the map is absent.
     */
    public HashMap userPreferencesMap = null;

    public UserPreferences userPreferences = null;

    /**
     * Market watch colours read from the grid settings by initMarketWatchColors; updateCellValue
     * paints up, down and unchanged cells and the title column with them.
     */
    private Color rowFg = null;

    private Color rowBg = null;

    private Color rowUpFg = null;

    private Color rowUpBg = null;

    private Color rowDnFg = null;

    private Color rowDnBg = null;

    private Color titleBg = null;

    private Color titleFg = null;

    /**
     * Colour of the connect indicator in the status panel. OnConnect replaces it with the
     * inactive-button colour, and red is shown instead while HTTP requests are on.
     */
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

    /**
     * Exchange of the cell currently being computed, set by updateCellValue and read by
     * getFieldSymbol to qualify unqualified field names in formulas.
     */
    public String formulaExchng = null;

    /**
     * Exchanges the client may use, separated by '^'. While it is null, validateExchange returns
     * null, so OnQuoteArrived drops every quote and exchange menu commands open nothing.
     */
    public String assignedExchangeList = null;

    /**
     * Futures and cash permissions checked by showMarketDepth for NSE scrips.
     */
    public boolean isFutureExists = false;

    public boolean isCashExists = true;

    /**
     * Root folder for templates, chart pages and market watches saved to disk, with one subfolder
     * each; init replaces it when receiveParams.broadcastFilePath is set.
     */
    public String broadcastFilePath = "C:\\Temp";

    String fileSeparator = System.getProperty("file.separator");

    /**
     * Expiry date cache: upper-case exchange to a map from instrument plus symbol to expiry
     * entries. getExpiryMap reads it directly, so it must be assigned before that method runs;
     * createExpiryMap adds downloaded entries.
     */
    public ConcurrentHashMap<String, Map<String, Map<String, String>>> derivativeExpDateMap = null;

    public static ConcurrentHashMap<String, String[]> optionStrikePrice = null;

    /**
     * Menu labels including their padded shortcut text. changeMenu swaps one for the other, and
     * actionPerformed compares commands against them, so the spacing must match the menu item text
     * exactly.
     */
    public String connectString = "Connect                                 Alt + C";

    public String disconnetString = "Disconnect                            Alt + D";

    public String broadCastMessages = "Broadcast Messages                   Ctrl+Shift+B";

    private ChartUpdater chartUpdater = null;

    private List<String> tickerExchangeList = null;

    /**
     * Last positive comparison value per upper-case index UMC, used when a later index packet
     * lacks a usable comparison value.
     */
    private HashMap<String, String> prevValMap = new HashMap<>();

    /**
     * Set by exit; OnQuoteArrived returns at once while it is true, so no window is touched during
     * shutdown.
     */
    private boolean exitRequestOn = false;

    /**
     * Builds the client in dependency order: parameters, the reflected ParametersInfo, exchange
     * fields, images, window manager, ticker, market report lists, feed processor, index keys,
     * trading calls, menus, charting and message windows. Later steps read what earlier ones
     * create, for example addTicker needs windowManager and addIndices needs feedProcessor, so the
     * steps must not be reordered. A failing ParametersInfo load ends the program through
     * exit(true), while a failing initialize or feed class makes init return before any window
     * exists.
     */
    public void init() {
        JSObject win = null;
        nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(4);
        nf.setMinimumFractionDigits(2);
        groupings = NumberFormat.getInstance();
        groupings.setGroupingUsed(true);

        Thread.currentThread().setName("MP2K-Unplugged");

        img = new Image[imagePaths.length];

        // main or invokeApplet may already have created the parameters to carry login data, so an
        // existing object is kept.
        if (receiveParams == null)
            receiveParams = new ReceiveParams(this);

        filtersList = new ArrayList();
        triggersList = new ArrayList();
        // Reads the primary parameters, including configuration, which names the package of
        // ParametersInfo and ValidateClient.
        receiveParams.setValues();

        // An application reports progress on its splash; an applet calls the page's
        // ChangeStatusMessage function.
        if (isApplication) {
            receiveParams.userName = exeUserName;
            receiveParams.userPassword = exeUserPWD;
            showStatus("Initializing Application. Please wait...");
        } else {
            try {
                // When the window cannot be obtained, win stays null and each later eval fails
                // inside its own try block, so page status updates are skipped without stopping
                // init.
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

            // Uses the first public constructor with no arguments; any failure ends the program
            // through exit(true).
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

        // These steps read ParametersInfo and therefore follow its creation.
        receiveParams.setValuesFromClass();
        receiveParams.setChartStudiesColor();
        receiveParams.setChartWindowBorderBG();
        // When initialization fails, init returns before any window, feed or menu is created.
        if (!ParametersInfo.initialize(receiveParams)) {
            showStatus("Unable to initialize the receive parameters, please relogin");
            return;
        }

        // The length test holds for any array, so preferences load whenever the array is non-null;
        // userPreferencesMap is created before loadUserPreferencesSetting runs.
        if (receiveParams.userPreferences != null
				&& receiveParams.userPreferences.length >= 0) {
            userPreferences = new UserPreferences(this);
            // loads user preferences
            userPreferencesMap = new HashMap();
            userPreferences.loadUserPreferencesSetting();
        }
        String tmp = null;
        // Values from the ini file in paramHashTable override the application name and broker ID
        // of ParametersInfo.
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

        // The status panel must exist before the showStatus.setMessage calls further down and in
        // every feed callback.
        showStatus = new ShowStatus(this);
        showStatus.flash = ParametersInfo.StatusButtonFlash;
        isTickerOn = ParametersInfo.defaultTickerOn;

        if (ParametersInfo.verticalMarketDepth) {
            marketDepthWidth = 500;
            marketDepthHeight = 280;
        }
        try {
            // Optional per-configuration client validation; a missing class leaves validateClient
            // null and skips the check.
            validateClient = (ValidateClient) Class.forName(receiveParams.configuration
					+ ".ValidateClient").newInstance();
            validateClient.setApplet(this);
        } catch (Exception e) {
        }

        if (validateClient != null) {
            if (validateClient.validate()) {
                try {
                    if (!isApplication)
                        win.eval("ChangeStatusMessage('Loading Configuration Parameters. Please Wait...');");
                } catch (Exception e) {
                }
            }
        }

        // A configured feed class that cannot be loaded stops init here, leaving ExchangeFields
        // null.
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

        // Defaults from the exchange list are set first and then overridden by any field lists
        // ParametersInfo provides; the quote field list is only overridden when scrip info fields
        // are configured as well.
        ExchangeFields.initialize(receiveParams.exchangeList);
        ExchangeFields.isDerivativeEnable = ParametersInfo.isDerivativeEnable;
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

        // Clearing toolbarActions makes loadImages skip the fixed toolbar images and
        // createHTTPToolbar build no toolbar.
        if (!receiveParams.isActiveToolbarEnabled)
			// Active Toolbar is disabled.
            ParametersInfo.toolbarActions = null;

        try {
            // Images load before the window manager, news and toolbar, which all take images from
            // img.
            loadImages();
        } catch (InterruptedException e) {
            showStatus("Loading Images was interrupted...");
        }

        eventTracker = new EventTracker(this);

        initMarketWatchColors();

        setLayout(null);
        setBackground(Color.black);
        // News needs the icon image, so it follows loadImages.
        news = new News(img[Icon], this);

        // The window manager spans the whole screen and receives this applet both as its event
        // interface and as its menu listener.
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
        // addTicker reads windowManager.insetWidth, so it runs after the window manager exists.
        addTicker();

        marketReportsMap = new HashMap(0, 1);

        // Each configured market gets a report list frame keyed by its trimmed upper-case name,
        // and the second column of its row, when it reads true, is passed to the report
        // constructor. IndianMarketQMode gets a query-mode report; every other market gets a
        // MarketReports whose list frame is titled IndianMarkets.
        if (ParametersInfo.markets != null) {
            for (int i = 0; i < ParametersInfo.markets.length; i++) {
                if (ParametersInfo.markets[i][0].equalsIgnoreCase("IndianMarketQMode")) {
                    MarketReportsQMode mr = new MarketReportsQMode(ParametersInfo.markets[i][1].trim().equalsIgnoreCase("true"),
                            this, makeReportsList(ParametersInfo.markets[i][0]));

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

        // The feed processor and its field indexes must exist before addIndices registers index
        // keys with it.
        initFeedProcessor();

        addIndices(); // Add the Indices combo

        // With trading on, the trading class is loaded by name and built through its first public
        // constructor with the parameters, status panel, window manager, icon, four trading report
        // colours and this applet; exceptions are ignored. Without trading a stub is built with
        // grid colours instead.
        if (receiveParams.trading) {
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

        // The trading implementation may supply its own menu builder, which the window manager
        // then uses in createMenu.
        WindowManagerCreateMenu wMgrCreateMenu = null;
        if ((wMgrCreateMenu = tradingCalls.getCreateMenuInterface()) != null) {
            windowManager.setCreatMenuInterface(wMgrCreateMenu);
        }

        // Create the menu(s)
        windowManager.createMenu(showStatus, tickerApplet, indices,
                createHTTPToolbar(), createAddSecurityPanel(),
                img[Center], receiveParams.getGridColor("gridColor"), receiveParams, img[Registration]);
        // The login window follows menu creation. Both the toolbar and the add-security panel
        // passed to createMenu read tradingCalls.gT, which is why the trading calls are built
        // before the menus.
        tradingCalls.showLoginWindow();

        showStatus.setParentFrame(windowManager.menuFrame);
        createDiagnosticsBox();

        // Charting needs both the flag and a non-blank URL. A ChartUpdater is only created when
        // caching is off, and without charting the window manager disables the chart menu items.
        if (receiveParams.charting && receiveParams.chartingURL != null
                && receiveParams.chartingURL.trim().length() > 0) {
            if (ParametersInfo.cacheEnabled) {
                dataManager = new CacheManager(receiveParams.cacheFolder,
                        receiveParams.chartingURL, this);
            } else {
                dataManager = new DataManager(this);
                chartUpdater = new ChartUpdater(windowManager, dataManager);
            }
        } else
            windowManager.disableCharting();

        // NONE is always present as the first template and maps to no chart string.
        chartTemplatesMap = new HashMap(0, 1);
        chartTemplatesMap.put("NONE", null);
        templatesList = new ArrayList();
        templatesList.add("NONE");

        // Saved templates are downloaded at start only in application mode with the advanced
        // chart.
        if ((isApplication) && (ParametersInfo.isAdvancedChart)) {
            loadAllChartTemplates();
        }

        if (!ParametersInfo.defaultIndiceslabels)
            windowManager.showIndices();
        // The event tracker frame is disposed on closing or on Escape, and any key returns focus
        // to the last selected window object.
        eventTrackerFrame = new Frame("Event Tracker");
        eventTrackerFrame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent wE) {
                eventTrackerFrame.dispose();
                windowManager.requestFocusOnLastSelectedObject();
            }
        });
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

        // Broadcast message window with the configured exchange, trading and intraday categories;
        // it is shown and docked at once when configured.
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

        // With masters enabled, the UMC mapping and user set files load, and the exchange masters
        // load too when autoLoadMasters is set; otherwise a single-login setup runs the
        // authenticated trading login.
        if (ParametersInfo.loadMasters) {
            showStatus.setMessage("Loading UMC Mapping and UserSet files...");
            showStatus.storeMessage("Loading UMC Mapping and UserSet files...");
            loadMasters();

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
        // Files saved to disk go under this folder from now on.
        if (receiveParams.broadcastFilePath != null) { //set broadcastFilePath
            broadcastFilePath = receiveParams.broadcastFilePath;
        }

        // checkForScripLimitation reads the window limit from ParametersInfo, so the configured
        // value is copied there.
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

    /**
     * In application mode the files are read relative to MASTERSBASE, falling back to the working
     * folder and given a trailing slash; an applet passes the bare file names.
     */
    private void loadMasters() {
        String mastersBase = "";

        if (isApplication) {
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

    /**
     * Runs the LOADALERTS job of run on its own thread so the download does not block the caller.
     */
    public void loadAlerts() {
        userAction = LOADALERTS;
        Thread t = new Thread(this, "Load Alerts Thread.");
        t.start();
    }

    /**
     * Case-insensitive match on trimmed file names; returns the trigger image at the same
     * position, which is null when that file failed to load, or null when no name matches.
     */
    public Image getImage(String name) {
        String[] imageFileNames = receiveParams.getTriggerImageFilesNames();
        for (int i = 0; i < imageFileNames.length; i++) {
            if (imageFileNames[i].trim().equalsIgnoreCase(name.trim()))
                return triggerImages[i];
        }
        return null;
    }

    
    /**
     * Loads five image groups: window images, trigger images and, when configured, enabled and
     * disabled toolbar URL images and enabled and disabled fixed toolbar images. Each group gets a
     * fresh MediaTracker with the array index as image ID, waits up to 120000 ms, then nulls every
     * entry whose ID reports an error. Application mode loads from IMAGESBASE; an applet loads
     * relative to its document base.
     */
    private void loadImages() throws InterruptedException {

        String []     names=null;
        int             count=0;
        MediaTracker    mT;
        String           imgBase =".";


        if( isApplication) {
            if ((imgBase = getImageBase()) == null) {
                showStatus("Images Base is not defined ... ");
                imgBase = ".";
            }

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
        // Blocks for at most two minutes per group; images still loading after that are kept,
        // since only errored IDs are cleared.
        mT.waitForAll(120000);


        for (count = 0; count < imagePaths.length; count++) {
            if (mT.isErrorID(count)) {
                img[count] = null;
                showStatus("Unable to load: " + imagePaths[count]);
            }
        }
        // Widths are measured after the error pass, so a missing arrow image yields 0.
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

        // Toolbar URL rows name the enabled image in column 1 and the disabled image in column 2,
        // both under images/.
        if (ParametersInfo.toolbarURLs != null) {
            mT = new MediaTracker(this);

            showStatus("Loading Tool Bar Images...");
            toolbarImages = new Image[ParametersInfo.toolbarURLs.length];


            for (count = 0; count < ParametersInfo.toolbarURLs.length; count++) {
                if( isApplication) {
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

        // In applet mode the fixed toolbar image paths start with '/', which URL resolution takes
        // from the root of the document base's host rather than from its folder.
        if (ParametersInfo.toolbarActions != null) {
            mT = new MediaTracker(this);

            showStatus("Loading Fixed Tool Bar Images...");
            fixedToolbarImages = new Image[ParametersInfo.toolbarActions.length];


            for (count = 0; count < ParametersInfo.toolbarActions.length; count++) {
                if( isApplication) {
                    fixedToolbarImages[count] = getToolkit().getImage( imgBase + "images/" + ParametersInfo.toolbarActions[count][1].trim());
                } else {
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
     * Polls getWidth until the image reports its size, so it spins while the image is still
     * loading. A null image gives 0, and a NullPointerException during polling leaves the result
     * at -1.
     */
    public int calculateImageWidth(Image img) {
        int             width =-1;


        if( img == null ) {
            return 0;
        }

        try {
            while (width == -1)
                width = img.getWidth(this);
        } catch(
                NullPointerException npe) {
        }

        return width;

    }

    /**
     * Same polling as calculateImageWidth, for the height.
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
     * Body of every background thread this applet starts: ADDTABPANEL opens a saved market watch,
     * SAVETABPANEL saves every market watch, and LOADALERTS downloads filters and triggers. Any
     * other value does nothing.
     */
    public void run() {

        switch( userAction) {
            case ADDTABPANEL:
                addPanelToTabbedPanelFromList();
                break;
            case SAVETABPANEL:

               // Each market watch is saved under its current window title.
               List gridList = windowManager.getWindowListByType("MarketWatch");

               Grid tmpGrid;

               for( int i=0; i<gridList.size(); i++ ) {
                   tmpGrid = (Grid) ((Window)   gridList.get(i)).getAddedComponent();
                   tmpGrid.saveTab(((Window)   gridList.get(i)).getTitle());
               }
               break;
          case LOADALERTS:
                // Without an alerts URL, a user name or a usable reply the existing lists stay and
                // alerts count as loaded, so OnConnect does not retry. An exception leaves
                // isAlertsLoaded false, which makes the next OnConnect try again.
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


                        // The reply is a '#'-separated list of expressions, so 'e1#e2' yields two;
                        // each is placed in filtersList or triggersList by its filter flag, and
                        // one for which createFromString returns null is dropped. Both lists are
                        // replaced only once the reply is known to be usable.
                        StringTokenizer st = new StringTokenizer( dataString, "#");
                        Expression exp=null;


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
     * Browser stop request; shuts down without calling the page's AppletClosed function.
     */
    public void stop() {
        exit(false);
    }


    /**
     * Sets the window title, connects to the feed unless feed authentication is on and no trading
     * session exists yet, and shows the ticker when it is on by default.
     */
    public void start() {

        if( ParametersInfo != null ) {
            if( windowManager != null ) {
                if( ParametersInfo.applicationName != null ) {
                    windowManager.setTitle(ParametersInfo.applicationName);
                }
            }
        }


        if (receiveParams.feedsAuthentication && tradingCalls.getSessionID() == null) {
            return;
        }

        showStatus.setMessage("Connecting to Ticker Plant ...");
        connectToFeed();


        if (ParametersInfo.defaultTickerOn) {
            windowManager.showTicker( isTickerOn );
        }

    }


    /**
     * Browser destroy request; shuts down and tells the page through AppletClosed.
     */
    public void destroy() {

        exit(true);

    }


    /**
     * An about-us URL takes precedence and opens in a browser; otherwise one About dialog is
     * created on first use and reused.
     */
    public void CallAboutBox() {

        if (receiveParams.aboutUsURL != null) {
           showHTMLReports(receiveParams.aboutUsURL);
           return;
        }

        if (about == null) {

            about = new About(windowManager.menuFrame,

                    "About " + ParametersInfo.applicationName + "...", img[About],
                    calculateImageWidth(img[About]), calculateImageHeight(img[About]), this);

        }
        about.setVisible(true);

    }

    /**
     * Created once on first use and shown again on later calls.
     */
    public void CallContactUsBox() {
        if (contactUs == null) {

             contactUs = new About(windowManager.menuFrame,

                    "Contact Us", img[ContactUs],
                    calculateImageWidth(img[ContactUs]), calculateImageHeight(img[ContactUs]), this);

        }
        contactUs.setVisible(true);
    }


    /**
     * Configures feedProcessor from the parameters in numbered steps and then registers the quote
     * and depth fields. For plain UDP with test licensing, the license server is checked first and
     * a failure ends the program. The settings must all be made before initializeConnection, and
     * setFeedProcessorFields must follow it.
     */
    private void initFeedProcessor() {

        if( receiveParams.userProtocol.equalsIgnoreCase("plainudp") && ParametersInfo.plainUDPTestLicensing ) {
            //its a test service so check for licensing
            //step 1: Create license
            license = new TestLicensing();

            //step 2 : Set the server and the port number
            license.setServerAddress(receiveParams.userServerAddress);
            // The TCP port parameter must be numeric here; a bad value throws out of init.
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
            // The domain address is only set for UDP, and only when a domain IP is given and
            // domainPort is not Integer.MAX_VALUE.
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

        // A protocol beginning with plainudp switches plain UDP on; one that also ends in
        // withheaders, such as plainudpwithheaders, turns headers on too.
        if( receiveParams.userProtocol.toLowerCase().startsWith("plainudp") ) {
            feedProcessor.setPlainUDPOn(receiveParams.userProtocol.toLowerCase().endsWith("withheaders"));
        }
        feedProcessor.protocol = receiveParams.userProtocol;


        // A service of '*' is stored as Long.MAX_VALUE; any other value must parse as an int.
        if (!receiveParams.service.trim().equals("*")) {
            feedProcessor.service = Integer.parseInt(receiveParams.service.trim());
        } else {
            feedProcessor.service = Long.MAX_VALUE;
        }

        feedProcessor.group = receiveParams.userGroup;
        // The UDP port and user name must be present: parseInt and trim throw on missing values.
        feedProcessor.udpPortNumber = Integer.parseInt(receiveParams.userUDPPort);
        feedProcessor.user = receiveParams.userName.trim();

        // Only the text true, ignoring case and surrounding spaces, enables old feeds or feed
        // logging.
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
        // Fields are registered only after the connection is initialised.
        feedProcessor.initializeConnection();
        setFeedProcessorFields();

    }




    
    /**
     * Update-information packets are ignored.
     */
    public void OnUpdationInfoArrived(BroadCastPacket b) {

    }

    /**
     * Order and trade confirmation messages both go to the trading calls, which display them.
     */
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

    /**
     * Bad packets only refresh the diagnostics counters.
     */
    public void OnBadPacketArrived() {
          refreshDiagnosticsBox();
    }

    /**
     * News whose trimmed upper-case category names a configured market report updates that report;
     * anything else goes to the News table, which is refreshed only while a News window is open.
     */
    public void OnNewsArrived(NewsPacket newsPkt) {

        MarketReports mReports = null;


        showStatus.setNumberOfPackets(feedProcessor.getNumberOfTotalPacketsRecvd());

        refreshDiagnosticsBox();

        String dateTime = newsPkt.getDateTime();
        newsPkt.getSource();
        String category = newsPkt.getCategory();
        String headLine = newsPkt.getHeadLine(); 
        String fullText = newsPkt.getFullText();


        mReports = (MarketReports) marketReportsMap.get(category.trim().toUpperCase());

        if (mReports != null) {
            interpretMarketReports(mReports.getFrame(), mReports, dateTime,
                    headLine, fullText);

        } else {
            news.InterpretReports(newsPkt);

            
            if (windowManager.findWindowByName("News") != null) {
                refreshNewsReport();
            }

        }

    }


    /**
     * Adds a report name to the IndianMarketQMode list without date or text; nothing happens when
     * that report set is not configured.
     */
    public void addToIndianMarketQueryMode(String reportName) {

        MarketReportsQMode mReports = null;

        String category = "IndianMarketQMode";

        mReports = (MarketReportsQMode) marketReportsMap.get(category.trim().toUpperCase());

        if (mReports != null) {
            interpretMarketReportsQMode(mReports.getFrame(), mReports, null, reportName, null);

        }

    }

    
    /**
     * True only when token checking is enabled and a search client token is configured;
     * isClientTokenCheck applies the same rule to the client token flag.
     */
    public boolean isTokenCheck() {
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

    /**
     * Fetches one query-mode report from the rules engine and shows it. Spaces in the name become
     * '^' in the Filter parameter, so 'Top Gainers' is sent as 'Top^Gainers'. Returns false on a
     * failed request, a null reply or a reply of $Error or error, otherwise true, even when no
     * query-mode report set exists.
     */
    public boolean getResultFromRulesEngine(String reportName) {
        MarketReportsQMode mReports = null;
        String category = "IndianMarketQMode";

        mReports = (MarketReportsQMode) marketReportsMap.get(category.trim().toUpperCase());

        String tmpString;
        try {
          showStatus.setMessage("Retreiving " + reportName + "....");
          showStatus.storeMessage("Retreiving " + reportName + "....");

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
          showStatus.setMessage("Error Retreiving " + reportName + "...." + dataURL.errMsg);
          showStatus.storeMessage("Error Retreiving " + reportName + "...." + dataURL.errMsg);

          return false;
        }

        // The reply is date^time^text: for 'D^T^body' the shown date is 'D : T' and the text is
        // 'body'. Fewer than three tokens throw NoSuchElementException out of this method.
        StringTokenizer st = new StringTokenizer(tmpString, "^");

        String dateTime = st.nextToken() + " : " + st.nextToken();
        String fullText = st.nextToken();


        if (mReports != null) {
          interpretMarketReportsQMode(mReports.getFrame(), mReports,
                                      dateTime, reportName, fullText);
        }
        return true;

    }

	/**
	 * Stores the report and, when a window titled with the headline is open, copies the freshly
	 * built table's size and content into the table already shown, so the window keeps its
	 * component; that window must hold a Panel whose first child is the Table. The headline is
	 * then appended to the list frame unless an item with the same trimmed text, ignoring case,
	 * exists; the loop leaves count equal to the item count only when none matched.
	 */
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

	/**
	 * Main quote callback. It forwards prices to the trading calls, updates index displays,
	 * updates the scrip's row in every market watch with filters and triggers, refreshes matching
	 * market depth windows, pushes a bar to the charts and finally feeds the ticker. Quotes are
	 * dropped during exit, for exchanges not assigned to the client, or while no trading session
	 * exists. Any exception is printed and ends processing of this quote.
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

			// The packet counter is shown only when the status panel is not showing the exchange
			// date and time.
			if (!ParametersInfo.showExchangeDateTime)
				showStatus.setNumberOfPackets(feedProcessor.getNumberOfTotalPacketsRecvd());
			refreshDiagnosticsBox();
			String exchangeStr = exchange.trim().toUpperCase();
			if (validateExchange(exchangeStr) == null || tradingCalls.getSessionID() == null)
				return;

			if (exchangeStr != null && (exchangeStr.equalsIgnoreCase("NSE") || exchangeStr.equalsIgnoreCase("BSE")) && futures)
				exchangeStr = "FO" + exchangeStr;

			// Futures keys carry the series ID after '~': UMC ABC with sID F1 gives ABC~F1, while
			// cash scrips use the UMC alone.
			String completeUMC = UMC + ((futures) ? "~" + sID : "");

			// Trading receives the indicator price and date for the futures-qualified key, and the
			// bid and offer quantities and prices looked up with the plain UMC; exceptions here
			// are ignored so grid updates still happen.
			if (receiveParams.trading) {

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

			// Index detection is a prefix match on the index names; only indices update the index
			// displays, and every index reaches the charts and ticker even without new volume.
			isIndex = isIndex(completeUMC);
			if (isIndex) {
				QuotePacket qp = feedProcessor.getQuotePacket(exchange, completeUMC);

				// The previous value is the comparison field when it is a positive number, and it
				// is then cached per UMC; otherwise the cached value is used, or the current value
				// when nothing is cached, which gives a change of 0. For current 100 with a blank
				// comparison field and 95 cached, the change is 5.
				if (qp != null && (tmp = feedProcessor.getLastCurrentQuoteFieldValue(qp, idxIndField)) != null) {
					String prevVal = feedProcessor.getLastCurrentQuoteFieldValue(qp, idxComparisonField);
					String tmpVal;
					try {
						if (prevVal != null && prevVal.trim().length() > 0 && Double.valueOf(prevVal.trim()) > 0)
							prevValMap.put(completeUMC.trim().toUpperCase(), prevVal);
						else
							prevVal = ((tmpVal = prevValMap.get(completeUMC.trim().toUpperCase())) != null) ? tmpVal : tmp;
					} catch (Exception eX) {
						System.out.println(eX);
					}

					if (ParametersInfo.indicesChoiceBox) {

						updateIndices(Ticker, tmp, prevVal);

					}

					// For current 100 and previous 95.5 the label text is '100 (+4.50)'; negative
					// changes carry their own minus sign from nf.
					if (ParametersInfo.indicesLables) {

						double change = Double.valueOf(tmp.trim()) - Double.valueOf(prevVal.trim());
						String valString = tmp + " (";
						if (change > 0) {
							valString += "+";
						}
						valString += nf.format(change) + ")";
						tickerApplet.getIndicesData(completeUMC, valString, change);

						if (receiveParams.isIndicesViewEnabled) {

							updateIndices(completeUMC, valString, change);

						}
					}
				}
			}

			// Each market watch grid is updated on its own. A filter result of 0 means no filter,
			// 1 that the scrip passes and 2 that it fails: a passing scrip missing from the grid
			// is added as a row, a failing one is removed, and a scrip not in the grid without a
			// passing filter is skipped.
			windowsList = windowManager.getWindowListByType("MarketWatch");
			for (j = 0; j < windowsList.size(); j++) {
				col = 1;
				int filter = 0;
				addRow = false;
				tmpGrid = (Grid) ((Window) windowsList.get(j)).getAddedComponent();
				if (futures && sID != null && sID.trim().length() > 0) {
					tmp = Ticker + "~" + sID;
				} else {
					tmp = Ticker;
				}
				// Grids on hold are left untouched.
				if (tmpGrid != null && !tmpGrid.holdGridUpdate) {

					if (tmpGrid.hasFilter())
						filter = ((tmpGrid.evaluateFilters(tmp)) ? 1 : 2);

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
					// Row colours are reset before triggers are evaluated, so a trigger colour
					// from an earlier tick does not persist.
					if (tmpGrid.hasTriggers())
						tmpGrid.setRowColor(rowNo, receiveParams.getGridColor("rowFg"), receiveParams.getGridColor("rowBg"), false);
					headerCellsList = tmpGrid.getHeaderCellsList();

					// Column 0 holds the ticker title, so fields start at column 1. The indicator
					// column is remembered for trigger images, and isRefreshNeeded collects
					// whether any cell was written.
					for (; col < headerCellsList.size(); col++) {

						headerCell = (Cell) headerCellsList.get(col);
						tmp = headerCell.getValue();
						if (tmp.toUpperCase().endsWith(ExchangeFields.IndicatorColumn.toUpperCase())) {
							indColNo = col;
						}
						isRefreshNeeded |= updateCellValue(exchange, rowNo, col, headerCell, completeUMC, tmpGrid, null);
					}

					// A scrip trigger reads only the fields whose trigger value is set; other
					// slots, and fields whose value is missing or not numeric, stay
					// Double.MAX_VALUE. With UMC keys on the field name is used as given,
					// otherwise it is qualified with the exchange.
					if ((trig = tmpGrid.getTrigger(completeUMC)) != null) {

						String[] triggerFields = (String[]) null;
						double[] val = (double[]) null;

						if ((triggerFields = trig.getTriggerField()) != null) {

							val = new double[triggerFields.length];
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
							// A fired trigger is logged in the event tracker.
							if (tmpGrid.updateTrigger(trig, val, rowNo)) {
								updateEventTracker(completeUMC, exchange, null, trig);
							}
						}
					} else {
						// Without a scrip trigger the grid's expressions are evaluated: a match
						// may colour the row with black text, put its image centred into the
						// indicator column and beep, and it is logged in the event tracker.
						if ((exp = tmpGrid.evaluateTriggers(completeUMC)) != null) {
							if (exp.triggerColor != null)
								tmpGrid.setRowColor(rowNo, Color.black, exp.triggerColor, false);

							if (exp.triggerImage != null && indColNo != -1) {
								tmpGrid.setCellValue(rowNo, indColNo, exp.triggerImage);
								tmpGrid.setCellAlignment(rowNo, indColNo, Table.CENTER);
							}
							if (exp.sound) {
								getToolkit();
								Toolkit.getDefaultToolkit().beep();
							}

							updateEventTracker(completeUMC, exchange, exp, null);
						}

					}

					// A new row needs a full repaint in draw mode; an existing row is invalidated
					// and repainted only when a cell was written.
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

			// Market depth windows showing this scrip refresh their top panel with the new quote.
			windowsList = windowManager.getWindowListByType("MarketDepth");
			for (j = 0; j < windowsList.size(); j++) {
				MarketDepth mDepth = (MarketDepth) ((Window) windowsList.get(j)).getAddedComponent();
				if (mDepth != null && mDepth.isThisMdepthFor(exchange, completeUMC)) {
					mDepth.refreshTopPanel();
				}
			}

			// Volume is the difference between the current and previous cumulative volume, so 1500
			// and 1200 give 300, and a non-index scrip with no new volume does not update charts.
			// A missing volume, date or price returns here, which also skips the ticker update
			// below.
			try {
				volume = 0;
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

				if (volume > 0 || isIndex) {

					String datasetName = exchange.toUpperCase() + "." + completeUMC.toUpperCase();

					// The exchange time is converted to yyyymmddhhmmss and parsed as a long for
					// the chart.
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

					// A missing open, high or low is passed as Double.MAX_VALUE and a missing
					// total traded quantity as 0.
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

					// The dataset name is the upper-case EXCHANGE.UMC, for example NSE.ABC~F1 for
					// a futures contract.
					chartUpdater.quoteArrived(datasetName, dateTime, current, volume, open, hi, lo, ttq);

				}
			} catch (Exception e) {
			}

			// The ticker shows scrips with new volume and every index. Its exchange setting
			// selects the quotes: ALL takes every one, 'NSE (D)' every futures quote, a futures
			// quote otherwise needs an exchange in the ticker exchange list equal to the setting,
			// and a cash quote an exchange equal to the setting. Without a comparison value the
			// previous value equals the current one.
			if (isTickerOn && tickerApplet != null) {
				if ((tmp = feedProcessor.getLastCurrentQuoteFieldValue(null, idxIndField)) == null)
					return;
				if (volume > 0 || isIndex) {
					double tickerVal, tickerPrevVal;
					tickerVal = tickerPrevVal = Double.valueOf(tmp);
					if (tickerVal == Double.MAX_VALUE)
						return;
					tmp = feedProcessor.getLastCurrentQuoteFieldValue(null, idxComparisonField);
					if (tmp != null && tmp.trim().length() > 0) {
						tickerPrevVal = Double.valueOf(tmp);
					}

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

	/**
	 * Market depth packets refresh every market depth and snap quote window showing the scrip;
	 * futures windows are matched by UMC~sID.
	 */
	public void OnMDepthArrived(int sourceNumber, String exchange, String UMC, String scripCode, String shortName, String longName, boolean Futures,
			String sID, int numberOfRecords) {

		List v = windowManager.getWindowListByType("MARKETDEPTH");
		List snapList = windowManager.getWindowListByType("SNAPQUOTE");
		int snapSize = snapList.size();
		if (snapSize > 0)
			for (int i = 0; i < snapSize; i++)
				v.add(snapList.get(i));
		showStatus.setNumberOfPackets(feedProcessor.getNumberOfTotalPacketsRecvd());
		refreshDiagnosticsBox();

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
	 * Routes broadcast messages by prefix. Diag$ messages go to the diagnostics dialog and Trading
	 * Messages$ to the trading tab. Session Changed$ is passed to the trading calls and does not
	 * return, so it is also stored as an exchange message. Intraday Calls$ messages go to the
	 * intraday tab and status bar and may pop up. Anything else is an exchange message, or a
	 * stored status message when no message window exists.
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

			// The [#] marker forces a popup and is removed, and the text from <BEEP> on is cut
			// before display. 'Intraday Calls$[#]Buy ABC<BEEP>' is listed as 'Intraday Calls$Buy
			// ABC<BEEP>', shown in the status bar without <BEEP>, and pops up as 'Buy ABC', the
			// text after the last '$'.
			if (msg != null && msg.contains("Intraday Calls$[#]")) {
				isPopupMsg = true;
				msg = msg.replace("Intraday Calls$[#]", "Intraday Calls$");
			}

			if (broadcastMessages != null) {
				broadcastMessages.addIntradayTradingCalls(msg, null);
			}

			int index = -1;

			if ((index = msg.indexOf("<BEEP>")) != -1) {
				msg = msg.substring(0, index);
			}

			showStatus.setMessage(msg);
			showStatus.storeMessage(msg);
			if (receiveParams.surveillanceMsgPopupEnabled || isPopupMsg) {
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
	 * Shows a non-modal 500 by 200 dialog with a read-only wrapped text area and an OK button
	 * placed at absolute coordinates. The dialog is placed relative to the applet after the
	 * centred bounds are set, and OK, Enter on the button or closing the window disposes it.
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

    /** **************************************************************************************************************
     * Called from ControlEventInterface method, on connection to the live feed.
     * Updates the status bar and menu, loads alerts if needed and starts HTTP pulling when configured.
     *
     * @param msg Returned message from the server.
     */
    @Override
    public void OnConnect(String msg) {
        // The connect indicator uses the inactive-button colour, or red while HTTP requests are
        // on.
        showStatusConnectColor = receiveParams.getBroadcastMessagesColors("InActiveButtonBGColor");

        // The callback also fires after a failed attempt, so the connection state is checked and
        // the menu offers Connect again.
        if (!feedProcessor.isConnected()) {
            getToolkit().beep();
            showStatus.setMessage("Connect Error : " + msg);
            showStatus.storeMessage("Connect Error : " + msg);
            windowManager.changeMenu(windowManager.mFile, disconnetString, connectString);
            return;
        }
        windowManager.changeMenu(windowManager.mFile, connectString, disconnetString);
        // A message of the form text$stamp sets the status date to stamp; any other shape sets it
        // to 0.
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


        showStatus.setConnectColors((feedProcessor.getHTTPRequestOn() ? Color.red : showStatusConnectColor), SystemColor.control);
        liveConnect = true;
        // Alerts are downloaded on the first successful connect; after a usable download or a
        // deliberate skip isAlertsLoaded stays true and later connects do not repeat it.
        if (!isAlertsLoaded)
            loadAlerts();

        // With the HTTP protocol and a quote URL, quotes are pulled every refreshSpeed instead of
        // pushed.
        if (receiveParams.getQuoteURL != null && feedProcessor.protocol.equalsIgnoreCase("HTTP")) {
            feedProcessor.startHTTP(receiveParams.getQuoteURL, receiveParams.refreshSpeed, true, true);
            showStatus("Start receiving feeds on pulling mode...");
            feedProcessor.setHTTPRequestOn(true);
        }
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
        feedProcessor.disconnect();

        getToolkit().beep();
        showStatus.setMessage("Disconnected: " + err);
        showStatus.storeMessage("Disconnected: " + err);

        windowManager.changeMenu(windowManager.mFile, disconnetString, connectString);

        showStatus.setConnect(false);
        liveConnect = false;

        // With a data URL the status panel switches to query mode and polling starts; a cache
        // manager is marked unsynchronised so it synchronises again later.
        if (receiveParams.getDataUrl != null) {
            showStatus.setConnectMessage("Query");
            feedProcessor.startHTTP(receiveParams.getDataUrl, receiveParams.refreshSpeed, true, true);
        }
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
        // Builds one key per used scrip as sourceNumber!code^. When quotes and depth are split,
        // quote keys take the suffix .1 and depth keys .2, so source 3 and code 500 give
        // '3.1!500^' for a quote. Keys come from each index on every exchange that knows it, every
        // market watch, both depth and quote of each market depth window, the chart data manager
        // and the open order form.
        String tickerList = "";

        if (indicesPositions != null) {
            Iterator it = indicesPositions.keySet().iterator();
            while (it.hasNext()) {
                String tmp = (String) it.next();
                for (int i = 0; i < ExchangeFields.exchanges.length; i++) {

                    String sourceNumber = feedProcessor.getQuoteSourceNumber(ExchangeFields.exchanges[i]) + (feedProcessor.brkQuoteMdepth ? ".1" : "");

                    String scripCode = feedProcessor.getExchangeCode(tmp, ExchangeFields.exchanges[i]);
                    if (scripCode != null) {
                        tickerList += sourceNumber + "!" + scripCode + "^"; // sourceNumber!key
                    }
                }
            }
        }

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
            String futuresSuffix = null;

            MarketDepth mDepth = (MarketDepth) ((Window) gridList.get(i)).getAddedComponent();
            if (mDepth != null) {
                String tmp = mDepth.scrip;
                int pos = 0;

                String sourceNumber = feedProcessor.getQuoteSourceNumber(mDepth.exchange)
                                       + (feedProcessor.brkQuoteMdepth ? ".2" : "");

                // A '~' marks a futures series, which is re-attached with the feed's futures
                // delimiter, except in spread keys containing '~S:', which are looked up whole.
                if ((pos = tmp.indexOf("~")) != -1 && tmp.indexOf("~S:")== -1) { // For futures
                    futuresSuffix = tmp.substring(pos + 1);
                    tmp = tmp.substring(0, pos);
                }

                String umcKey = feedProcessor.getExchangeCode(tmp, mDepth.exchange) + (futuresSuffix != null ? FeedReceiver.getFuturesDelimiter() + futuresSuffix : "");
                tickerList += sourceNumber + "!" + umcKey + "^";

                // Market depth windows also need the quote of their scrip for the top panel, so a
                // second key with the quote suffix follows.
                sourceNumber = feedProcessor.getQuoteSourceNumber(mDepth.exchange)
                               + (feedProcessor.brkQuoteMdepth ? ".1" : "");

                tickerList += sourceNumber + "!" + umcKey + "^";
            }
        }

        if (dataManager != null)
            tickerList += dataManager.getUsedKeys();

        List orderForm = windowManager.getWindowListByType("OrderForm");

        // The order form key is added as stored, with its futures part re-attached after '~'.
        if ((orderForm != null && orderForm.size() != 0) && (orderFormKey != null && orderFormExchange != null)) {
            String futuresSuffix = null;
            int pos;

            String sourceNumber = feedProcessor.getQuoteSourceNumber(orderFormExchange)
                                  + (feedProcessor.brkQuoteMdepth ? ".1" : "");

            if ((pos = orderFormKey.indexOf("~")) != -1) { // For futures
                futuresSuffix = orderFormKey.substring(pos + 1);
                orderFormKey.substring(0, pos);
            } else
                futuresSuffix = null;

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
        // Reports synchronisation start and end on the diagnostics dialog; nothing is shown before
        // the dialog exists.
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
        String tmp = "";

        // Without UMC keys, the UMC is registered under its known exchange code, or as its own.
        if (receiveParams.UMCKeyOn) {
            // With the trading security master (tradingCalls.gT) the exchange code comes from it.
            // For a UMC such as ABC~F1, a part after '~' starting with F selects FUTURE on NSE and
            // FUTCOM elsewhere, anything else OPTION, and the registered code is the master's code
            // plus ~F1.
            if (!tradingCalls.gT) {
                // Without the security master a scrip with no known exchange code is mapped
                // through AddUMCMapping.
                if (getExchangeCode(UMC, exchange) == null) {
                    new AddUMCMapping(this, UMC, exchange);
                } else {
                    UMC = tmp;
                }
            } else {
                if (UMC.indexOf("~") > 0) {
                    tmp = UMC.substring(0, UMC.indexOf("~"));
                    String expDate = UMC.substring(UMC.indexOf("~") + 1);
                    String series = expDate.startsWith("F") ? (exchange.trim().equalsIgnoreCase("NSE") ? "FUTURE" : "FUTCOM") : "OPTION";
                    String umcKey = ((GetTicker) tradingCalls.getSecurityMaster()).getExchangeCode(exchange, tmp, series);
                    tmp = umcKey + "~" + expDate;
                    feedProcessor.addUMCKey(exchange, tmp, UMC, UMC, UMC, true);
                } else {
                    String umcKey = ((GetTicker) tradingCalls.getSecurityMaster()).getExchangeCode(exchange, UMC);
                    feedProcessor.addUMCKey(exchange, umcKey, UMC, UMC, UMC, true);
                }
            }
        } else if (receiveParams.getUMCURL != null && getExchangeCode(UMC, exchange) == null) {
            // A scrip without a known exchange code (BSE quotes by scrip code) gets it from the
            // UMC service, or is registered under its own name when there is none.
            new AddUMCMapping(this, UMC, exchange);
        } else {
            feedProcessor.addUMCKey(exchange, getExchangeCode(UMC, exchange) == null ? UMC : getExchangeCode(UMC, exchange), UMC, UMC, UMC, true);
        }
    }

    /**
     * Registers quote fields, sources, packet types and market depth definitions with the feed
     * processor and caches the field indexes every quote callback uses. Packet type entries have
     * the form name^number^rest, and the number must parse as an int.
     */
    public void setFeedProcessorFields() {
        StringTokenizer st;

        feedProcessor.addQuoteFields(ExchangeFields.quoteFields.trim(), ExchangeFields.getBinaryQuoteStructure());
        feedProcessor.addQuoteSources(ExchangeFields.quoteSources);

        int i;
        for (i = 0; i < ExchangeFields.quotePacketTypes.length; i++) {
            st = new StringTokenizer(ExchangeFields.quotePacketTypes[i].trim(), "^");
            feedProcessor.addQuotePacketTypes(st.nextToken().trim(), Integer.parseInt(st.nextToken().trim()), st.nextToken());
        }

        if (ExchangeFields.MDepthSources != null) {
            feedProcessor.addMdepthSources(ExchangeFields.MDepthSources.trim());
            feedProcessor.addMdepthFields(ExchangeFields.MDepthFields.trim());
            for (i = 0; i < ExchangeFields.MDepthPacketTypes.length; i++) {
                st = new StringTokenizer(ExchangeFields.MDepthPacketTypes[i].trim(), "^");
                feedProcessor.addMdepthPacketTypes(st.nextToken().trim(), Integer.parseInt(st.nextToken().trim()), st.nextToken());
            }
        }

        // Indexes are looked up after registration, since getQuoteFieldIndex resolves names
        // against the registered fields.
        idxIndField = feedProcessor.getQuoteFieldIndex(ExchangeFields.IndField);
        idxComparisonField = feedProcessor.getQuoteFieldIndex(ExchangeFields.comparisonField);

        idxChartFields = new int[ExchangeFields.chartFields.length];
        for (i = 0; i < ExchangeFields.chartFields.length; i++)
            idxChartFields[i] = feedProcessor.getQuoteFieldIndex(ExchangeFields.chartFields[i]);

        if (ExchangeFields.mDepthToQuoteMap != null)
            feedProcessor.addMDepthToQuoteMap(ExchangeFields.mDepthToQuoteMap);

        // Market depth querying is switched off for BSE.
        feedProcessor.disableMDepthQuerySources("BSE");
    }

    /**
     * Registers one scrip's exchange codes with the feed and returns its ticker. The record has
     * the form ticker^skipped^EXCH!code^EXCH!code, so 'ABC^x^NSE!123^BSE!500' adds NSE 123 and BSE
     * 500 for ABC when both exchanges are configured. Unknown exchanges are ignored, and a
     * malformed record returns null.
     */
    public String addKeyToDFC(String tickerInfo) {
        StringTokenizer st1, st;
        String exchange;
        String exchangeCode;
        String ticker = "";

        try {
            st = new StringTokenizer(tickerInfo, "^");
                                        
            ticker = st.nextToken().trim();
            st.nextToken();

            while (st.hasMoreTokens()) {
                st1 = new StringTokenizer(st.nextToken(), "!");
                exchange = st1.nextToken();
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
     * Registers many records of the addKeyToDFC form, then requests every collected key in one
     * addKeys call. Text after the last '#' is dropped, so records must be '#'-terminated:
     * 'r1#r2#' registers both. At most MAXNOFOSTOCKINMWATCH records are read unless the limit is
     * -1. Keys have the form sourceNumber[.1]!CODE with the code upper-cased. Any exception
     * returns before addKeys, so no key of the batch is requested.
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
                            keyToAdded = feedProcessor.getQuoteSourceNumber(exchange) + (feedProcessor.brkQuoteMdepth ? ".1" : "") + "!" + exchangeCode.toUpperCase();
                            keyList.add(keyToAdded);
                            break;
                        }
                    }
                }
                scripLimit++;
            }
            feedProcessor.addKeys(keyList);
        } catch (Exception e) {
            return;
        }
        return;
    }

	
	/**
	 * Fills one market watch cell and reports whether it was written. Formula columns are
	 * evaluated; otherwise the column title picks the handling: exchange name, up/down indicator
	 * image, date, DIFF, a coloured field compared with its previous value, or a plain field.
	 * initTable passes a quote packet for the initial fill, and OnQuoteArrived passes null.
	 */
	public boolean updateCellValue(String exchange, int row, int col, Cell headerCell, String UMC, Grid tmpGrid, QuotePacket qp) {
		
		boolean scripColrIndicator = false;
		boolean scripColorIndicator = receiveParams.scripColorChange;
		formulaExchng = exchange;
		
		try {
			scripColrIndicator = ParametersInfo.scripColrIndicator;
		} catch (Exception e) {}
		
		String tmpStr, strVal, tmpValue;
		double val = 0.0, prevVal = 0.0;

		// The formula is evaluated by JParser, which calls getFieldSymbol for each field. Numeric
		// results are right aligned and coloured by sign: below 0 down, 0 plain, above 0 up. A
		// result that does not parse as a number ends in the catch, which writes an empty string
		// under UMC keys or -Err- otherwise.
		if ((tmpStr = headerCell.getFormula()) != null) {
			
			try {

				JParser jParser = new JParser(UMC, this);
				Value value = jParser.evaluate(tmpStr);
				if (value.type == Value.ttNumber) {
					tmpGrid.setCellAlignment(row, col, Table.RIGHT);
				} else {
					tmpGrid.setCellAlignment(row, col, Table.LEFT);
				}

				strVal = value.toString(2);
				tmpGrid.setCellValue(row, col, strVal);
				if (Double.valueOf(strVal) < 0) {
					tmpGrid.setCellColor(row, col, rowDnFg, rowDnBg);
				} else if (Double.valueOf(strVal).doubleValue() == 0) {
					tmpGrid.setCellColor(row, col, rowFg, rowBg);
				} else {
					tmpGrid.setCellColor(row, col, rowUpFg, rowUpBg);
				}
			} catch (Exception f) {
				if(receiveParams.UMCKeyOn)
					tmpGrid.setCellValue(row, col, "");
				else
					tmpGrid.setCellValue(row, col, "-Err-");
				tmpGrid.setCellAlignment(row, col, Table.CENTER);
			}

			return true;
		}

		// A title qualified with an exchange, such as NSE.LTP, is only filled for rows of that
		// exchange. The title is upper-cased, so the exchange passed in must be upper case to
		// match.
		String columnTitle = headerCell.getValue().toUpperCase();
		
		// condition to check whether the fields which have Exchange specified
		// e.g. "nse.ltp" matches with exchange of row (i.e. given as parameter)
		if (columnTitle.indexOf(".") != -1
				&& !columnTitle.startsWith(exchange + ".")) {
			return false;
		}

		// The exchange column gets the row's exchange, and processing continues to the remaining
		// checks.
		if (columnTitle.endsWith(ExchangeFields.exchangeColumn.toUpperCase())) {
			tmpGrid.setCellValue(row, col, exchange);
			tmpGrid.setCellAlignment(row, col, Table.CENTER);
			tmpGrid.setCellColor(row, col, rowFg, rowBg);
		}

		// Up / down / unchanged indicator image
		if (columnTitle.endsWith(ExchangeFields.IndicatorColumn.toUpperCase())) {
			
			// Compares the current indicator value with its previous value: below shows the down
			// image, equal the same image, above the up image, and with no previous value the two
			// count as equal. Double.MAX_VALUE on either side leaves the cell unchanged but still
			// reports true.
			tmpValue = feedProcessor.getLastCurrentQuoteFieldValue(qp, idxIndField);
			if (tmpValue == null || tmpValue.trim().length() <= 0)
				return false;
			val = Double.valueOf(tmpValue);
			tmpValue = feedProcessor.getLastPreviousQuoteFieldValue(qp, idxIndField);
			
			if (tmpValue != null && tmpValue.trim().length() > 0)
				prevVal = Double.valueOf(tmpValue);
			else
				prevVal = val;
			
			if ((val != Double.MAX_VALUE)&&(prevVal != Double.MAX_VALUE)){
				
				if (val < prevVal){
									
					tmpGrid.setCellValue(row, col, img[Dn]);
				
					if(!receiveParams.mWatchColumn3D)
						tmpGrid.setCellColor(row, 0, titleFg, titleBg);
				}
				
				else if (val == prevVal) {
					tmpGrid.setCellValue(row, col, img[Same]);
					if(!receiveParams.mWatchColumn3D)
						tmpGrid.setCellColor(row, 0, titleFg, titleBg);
				} else {
					tmpGrid.setCellValue(row, col, img[Up]);
					if(!receiveParams.mWatchColumn3D)
						tmpGrid.setCellColor(row, 0, titleFg, titleBg);
				}
				tmpGrid.setCellAlignment(row, col, Table.CENTER);
				tmpGrid.setCellColor(row, col, rowFg, rowBg);

			}
			return true;
		}

		// changes done for the date field
		else if (((columnTitle.indexOf(".") != -1 && columnTitle
				.endsWith(".DATE")) || (columnTitle.indexOf(".") == -1 && columnTitle
				.equalsIgnoreCase("DATE")))) {
			// Date columns show the exchange date text as received; a missing date reports false.
			tmpValue = feedProcessor.getLastCurrentQuoteDateField(qp);
			if (tmpValue != null && tmpValue.trim().length() > 0) {
				tmpGrid.setCellValue(row, col, tmpValue);
				tmpGrid.setCellAlignment(row, col, Table.LEFT);
				tmpGrid.setCellColor(row, col, rowFg, rowBg);
			} else
				return false;
			return true;
		}

		// changes done for the DIFF field
		else if (((columnTitle.indexOf(".") != -1 && columnTitle
				.endsWith(".DIFF")) || (columnTitle.indexOf(".") == -1 && columnTitle
				.equalsIgnoreCase("DIFF")))) {
			// DIFF is the current indicator value minus the previous comparison value, so 105 and
			// 100 give 5; with no previous value it is 0.
			tmpValue = feedProcessor.getLastCurrentQuoteFieldValue(qp, idxIndField);

			if (tmpValue == null || tmpValue.trim().length() <= 0)
				return false;
			val = Double.valueOf(tmpValue);			

			tmpValue = feedProcessor.getLastPreviousQuoteFieldValue(qp, idxComparisonField);
			
			if (tmpValue != null && tmpValue.trim().length() > 0)
				prevVal = Double.valueOf(tmpValue);
			else
				prevVal = val;
			
			val -= prevVal;
			tmpGrid.setCellValue(row, col, val);
			tmpGrid.setCellAlignment(row, col, Table.RIGHT);
		}

		// If the field has to be changed in color :START------------
		else if (headerCell.getFieldChangeColor()) {

			// Colour-changing fields compare current and previous values. An LTP column takes its
			// previous value from ParametersInfo.ltpComparisonFieldIndex, which init sets to Close
			// for BSE and to the indicator field otherwise and the Last Tick and Prev Close
			// commands change. Non-numeric values count as 0 against 0, that is unchanged.
			tmpValue = feedProcessor.getLastCurrentQuoteFieldValue(qp,
					headerCell.getFieldIndex());
			String prevValue = null;
			
			if (columnTitle.trim().toUpperCase().endsWith(ExchangeFields.IndField.trim().toUpperCase()))
				prevValue = feedProcessor.getLastPreviousQuoteFieldValue(qp,
						ParametersInfo.ltpComparisonFieldIndex);
			else
				prevValue = feedProcessor.getLastPreviousQuoteFieldValue(qp,
						headerCell.getFieldIndex());
			
			if (tmpValue == null) {
				return false;
			}
			
			  try{
				  val = Double.valueOf(tmpValue);
				  prevVal = val;
				  if ((prevValue != null) && (prevValue != ""))
					  prevVal = Double.valueOf(prevValue);
				  
		      }catch(NumberFormatException nfe){
			  		val = 0; 
			  		prevVal = 0;
			  		}
				  
			
			// Quantity fields are grouped when userGrid asks for it; the value must then parse as
			// a long.
			if (tmpValue != null
					&& tmpValue.trim().length() > 0
					&& ExchangeFields.isQuantityField(headerCell.getValue()
							.toUpperCase()) && userGrid.isGroupingRequired()) {
				tmpValue = groupings.format(Long.valueOf(tmpValue).longValue());
			}
			tmpGrid.setCellValue(row, col, tmpValue);

	// Down, unchanged and up get the down colours, the plain colours or a brightened cell, and the
	// up colours. With 3D columns an LTP change also colours the title cell in column 0: with the
	// row colour when scripColorChange is on, with the title colour otherwise.
	if (val < prevVal) 
	{
				tmpGrid.setCellColor(row, col, rowDnFg, rowDnBg);

				if (receiveParams.mWatchColumn3D) {
					if ((columnTitle.indexOf(".") != -1 && columnTitle
							.endsWith(".LTP"))
							|| (columnTitle.indexOf(".") == -1 && columnTitle
									.equalsIgnoreCase("LTP"))) 
					{
						
						if (scripColorIndicator)
							tmpGrid.setCellColor(row, 0, titleFg, rowDnBg);
						else
							tmpGrid.setCellColor(row, 0, titleFg, titleBg);
					}
				}
			} else if (val == prevVal) {
				if (receiveParams.advancedMarketWatchColors) {
					tmpGrid.setCellBrighter(row, col);
				} else {
					tmpGrid.setCellColor(row, col, rowFg, rowBg);
				}

				if (receiveParams.mWatchColumn3D) {
					if ((columnTitle.indexOf(".") != -1 && columnTitle
							.endsWith(".LTP"))
							|| (columnTitle.indexOf(".") == -1 && columnTitle
									.equalsIgnoreCase("LTP"))) 
					{
						tmpGrid.setCellColor(row, 0, titleFg, titleBg);
					}
				}
      
			} else {
				tmpGrid.setCellColor(row, col, rowUpFg, rowUpBg);

				if (receiveParams.mWatchColumn3D) {
					if ((columnTitle.indexOf(".") != -1 && columnTitle
							.endsWith(".LTP"))
							|| (columnTitle.indexOf(".") == -1 && columnTitle
									.equalsIgnoreCase("LTP"))) 
					{
						if (scripColorIndicator)
							tmpGrid.setCellColor(row, 0, titleFg, rowUpBg);
						else
							tmpGrid.setCellColor(row, 0, titleFg, titleBg);
					}
				}				
		
			}			
			
			tmpGrid.setCellAlignment(row, col, headerCell
					.getFieldIndexType() == ExchangeFeedsInterface.NUMBER ? Table.RIGHT : Table.LEFT);
		}

		// If the field hasn't to be changed in color : END------------

		else {

			// Plain fields show the previous or the current value as the header cell asks. A value
			// missing from the packet is looked up by the exchange-qualified title; when that is
			// missing too the cell is left alone and false is returned.
			if (headerCell.getFieldPreviousValue())
				tmpValue = feedProcessor.getLastPreviousQuoteFieldValue(qp,
						headerCell.getFieldIndex());

			else {
				tmpValue = feedProcessor.getLastCurrentQuoteFieldValue(qp,
						headerCell.getFieldIndex());
			}

			if (tmpValue == null) {

				// Fall back to the value looked up by the
				// exchange-qualified field name.
				tmpValue = feedProcessor
						.getQuoteFieldValue(UMC, exchange + '.'
								+ columnTitle);
				if (tmpValue == null) {

					return false;
				}
			}
			
			if (ExchangeFields.isQuantityField(headerCell.getValue()
					.toUpperCase())
					&& userGrid.isGroupingRequired()) {
				tmpValue = groupings.format(Long.valueOf(tmpValue)
						.longValue());
			}

			tmpGrid.setCellValue(row, col, tmpValue);
			tmpGrid.setCellAlignment(row, col, headerCell
					.getFieldIndexType() == ExchangeFeedsInterface.NUMBER ? Table.RIGHT : Table.LEFT);
			tmpGrid.setCellColor(row, col, rowFg, rowBg);
		}
		return true;
	}

	/**
	 * Prefix match, ignoring case, against the indices choice items, or the index labels when no
	 * choice exists. A prefix test is needed because updateIndices rewrites each item as the
	 * padded name followed by value and change.
	 */
	public boolean isIndex(String ticker){

		if(indices != null){
			int n = indices.getItemCount();

			for(int i=0;i<n;i++){
				if(indices.getItem(i).toUpperCase().startsWith(ticker.toUpperCase())){
					return true;
				}
			}
		}
		else{
			if(receiveParams.indicesLabels != null){
				for(int i=0;i<receiveParams.indicesLabels.length;i++){
					if(receiveParams.indicesLabels[i].toUpperCase().startsWith(ticker.toUpperCase())){
						return true;
					}
				}

			}
		}

		return false;
	}

	/**
	 * Shows the existing News window or creates one holding the news table in news and ticker
	 * colours, then rearranges the windows.
	 */
	private void showNews() {
		Window win = windowManager.findWindowByName("News");

		if (win != null)
			win.setVisible(true);
		else {
			long windowHandle = windowManager.createWindow("News", "NEWS");
			windowManager.findWindowByWindowHandle(windowHandle).setVisible(
			true);
			windowManager.addComponent(windowHandle, news
					.showNews(
							receiveParams
							.getNewsColors("dataBGColor"),
							receiveParams
							.getNewsColors("dataFGColor"),
							receiveParams
							.getNewsColors("titleBGColor"),
							receiveParams
							.getNewsColors("titleFGColor"),
							receiveParams
							.getTickerColors("bgColor1"),
							receiveParams
							.getTickerColors("fgColor1")));
			windowManager.arrangeWindows();
		}

	}


	/**
	 * Builds the hidden list frame of a market report set. The list is component 0 of the frame,
	 * which interpretMarketReports and mouseClicked rely on. This applet handles its events:
	 * closing hides the frame, Enter or a double click opens the selected report, and Escape hides
	 * the frame.
	 */
	private Frame makeReportsList( String title) {
		java.awt.List list = new java.awt.List();
		Frame reportFrame = new Frame(title);

		reportFrame.addWindowListener(this);
		list.addKeyListener(this);
		reportFrame.addKeyListener(this);
		list.addMouseListener(this);
		list.setFont(new Font("Arial", 1, 10));
		reportFrame.add(list, 0);

		reportFrame.setIconImage(this.img[this.Icon]);
		
		list.setBackground(receiveParams
				.getTickerColors("bgColor1"));
		list.setForeground(receiveParams
				.getTickerColors("fgColor1"));
		reportFrame.setSize(300, 200);
		reportFrame.setLocation(
				(getToolkit().getScreenSize().width - 300)/2,
				(getToolkit().getScreenSize().height - 200)/2);

		reportFrame.setResizable(false);

		return reportFrame;
	}

	/**
	 * IndianMarketQMode first downloads the user's report names separated by '^', adds each to the
	 * list and stops at a token reading error; a failed download leaves the frame hidden. Other
	 * markets just show their list frame. The name must have an entry in marketReportsMap.
	 */
	private void showMarketReports( String reportName){
		if(reportName.equalsIgnoreCase("IndianMarketQMode")){
			String tmpString;
			try{
				showStatus.setMessage("Retreiving Indian Market Query Mode ....");
				showStatus.storeMessage("Retreiving Indian Market Query Mode ....");
								
				dataURL = new DataURL(receiveParams.getQueryModeMarketReport 
						+ "?" + "UserID=" + receiveParams.userName.trim(), null);		
				dataURL.setDisplayInterface(this);

				if(!dataURL.executeURL()){
					showStatus.setMessage("Error retreiving Query Mode Indian Market : " + dataURL.errMsg);
					showStatus.storeMessage("Error retreiving Query Mode Indian Market : " + dataURL.errMsg);
					return;
				}
				tmpString = dataURL.GetValues();
				
				if(tmpString == null){
					showStatus.setMessage("Error retreiving Query Mode Indian Market : " + dataURL.errMsg);
					showStatus.storeMessage("Error retreiving Query Mode Indian Market : " + dataURL.errMsg);
					return;
				}
				
				if(tmpString.trim().equalsIgnoreCase("$Error")){
					showStatus.setMessage("No Query Mode Report found ..");
					showStatus.storeMessage("No Query Mode Report found ..");
					return ;
				}
								
				
			} catch(Exception e){
				showStatus.setMessage("Error retreiving Query Mode Indian Market : " + dataURL.errMsg);
				showStatus.storeMessage("Error retreiving Query Mode Indian Market : " + dataURL.errMsg);
				return;
			}
			
			
			
			Frame frame = ((MarketReportsQMode)marketReportsMap.get(reportName.trim().toUpperCase())).getFrame();
			frame.setVisible(true);
			frame.setLayout(null);
			frame.toFront();
			
			// Report names are separated by '^'
			StringTokenizer st = new StringTokenizer( tmpString, "^");
			int tokenCount = st.countTokens();		
			String reportREngineName = "";
			int reportCount = 0;
			while(reportCount < tokenCount){
				reportREngineName = st.nextToken();
				if(reportREngineName.equalsIgnoreCase("error"))
					return;
				
				addToIndianMarketQueryMode(reportREngineName);
				reportCount++;
			}
		}
		else{	
			Frame frame = ((MarketReports)marketReportsMap.get(reportName.trim().toUpperCase())).getFrame();
			frame.setVisible(true);
			frame.setLayout(null);
			frame.toFront();
		}
	}

	public void refreshNewsReport(){		
		// The window is looked up by the "News" name that showNews gives it. Its table is read from
		// the component path 0, 0, 1, so the panel layout built by news.showNews must keep that nesting.
		Window winFrame = windowManager.findWindowByName("News");
		Table oldTable = (Table)((Panel)((Panel)winFrame.getComponent(0)).getComponent(0)).getComponent(1);
		Table newTable = (Table)(news.showNews(
				receiveParams
				.getNewsColors("dataBGColor"),
				receiveParams
				.getNewsColors("dataFGColor"),
				receiveParams
				.getNewsColors("titleBGColor"),
				receiveParams
				.getNewsColors("titleFGColor"),
				receiveParams
				.getTickerColors("bgColor1"),
				receiveParams
				.getTickerColors("fgColor1"))).getComponent(1);		

		oldTable.setNumberOfRows(newTable.getNumberOfRows());
		oldTable.setNumberOfColumns(newTable.getNumberOfColumns());
		oldTable.replaceContent(newTable.getContent());
		oldTable.autoSizeTable();
		newTable = null;
		oldTable.repaint();
	}

	/**
	 * Same in-place table refresh and list update as interpretMarketReportsQMode, for ordinary
	 * market reports fed by news packets.
	 */
	private void interpretMarketReports(Frame frame, MarketReports mReports, String dateTime,
			String headLine, String fullText){
		mReports.InterpretReports(
				dateTime,
				headLine, fullText);

		if (windowManager.findWindowByName(headLine.trim()) != null) 
		{
			Window windFrame = windowManager.findWindowByName(headLine.trim());
			Table oldTable = (Table)((Panel)windFrame.getComponent(0)).getComponent(0);
			Table newTable = mReports.showReport(headLine.trim(),
					receiveParams
					.getMarketReportsColors("dataBGColor"),
					receiveParams
					.getMarketReportsColors("dataFGColor"),
					receiveParams
					.getMarketReportsColors("titleBGColor"),
					receiveParams
					.getMarketReportsColors("titleFGColor"));					

			oldTable.setNumberOfRows(newTable.getNumberOfRows());		
			oldTable.setNumberOfColumns(newTable.getNumberOfColumns());
			oldTable.replaceContent(newTable.getContent());
			oldTable.autoSizeTable();
			newTable = null;
			oldTable.repaint();				
		}

		// Add the headline to the report list if it is not listed yet
		int count = 0;
		for(;count<((java.awt.List)frame.getComponent(0)).getItemCount();count++){
			if(((java.awt.List)frame.getComponent(0)).getItem(count).trim().equalsIgnoreCase(headLine.trim()))
				break;
		}
		if(!(count<((java.awt.List)frame.getComponent(0)).getItemCount()))
			((java.awt.List)frame.getComponent(0)).addItem(headLine);
	}

	/**
	 * Opens a chart page for a scrip. A missing template, or the text null, falls back to
	 * defaultTemplate. The page is titled from chartCount1, which is incremented even when no
	 * chart key can be found and the method returns without a window.
	 */
	public void addChartPage(String scrip, String exchange, String templateName, String chartType) {

		String pageName = "Technical Chart[ " + chartCount1 + " ]";
		chartCount1++;
		TAPage tAPage = new TAPage(dataManager, this);
		if(templateName == null || templateName.equalsIgnoreCase("null") || templateName.trim().length() <= 0)
			templateName = defaultTemplate;

		// Resolve the chart key for the scrip; stop if there is none
		scrip = addKeyForChart(scrip, exchange); 
		if(scrip == null || scrip.trim().length() == 0)
			return;

		tAPage.addChart(
				scrip, exchange, templateName, chartType, null);

		tAPage.pageName = pageName;
		tAPage.savedPageName = pageName;
		tAPage.setRightSpaceOnXaxis(receiveParams.rightSpaceOnXaxis);

		tAPage.setFont(
				new Font(
						receiveParams.chartTitleFont,
						receiveParams.chartTitleFontType,
						receiveParams.chartTitleFontSize));
		long windowHandle = windowManager.createWindow(pageName, "CHART");
		windowManager.findWindowByWindowHandle(windowHandle).setVisible(true);
		windowManager.addComponent(windowHandle, tAPage);
		windowManager.arrangeWindows();

	}

/**
 * Returns the key to chart a scrip with and registers it with the feed when needed. A known
 * exchange code is used directly; under UMC keys an unknown scrip is resolved through the UMC
 * service, otherwise the scrip text is registered as its own code. Under UMC keys the result is
 * the exchange code plus futures delimiter and series ID; without them it is the scrip with its
 * series re-attached. Lookup or download failures return the scrip unchanged.
 */
private String				 addKeyForChart(String scrip, String exchange){
	String tmpScrip = null;
	String tmp = null;
	String sID = null;
	StringTokenizer st = new StringTokenizer(scrip, "~");
	if (st.hasMoreTokens()) {
		tmpScrip = st.nextToken();
	}
	// Nothing is registered without a feed processor, an exchange and a scrip; the scrip is then
	// returned as given.
	if ((feedProcessor != null) && (!exchange.equalsIgnoreCase("")) && (!scrip.equalsIgnoreCase(""))){
		tmp = getExchangeCode(tmpScrip, exchange);
		int index;
		// split off the futures series id, if any
		if ((index = scrip.indexOf(FeedReceiver.getFuturesDelimiter())) != -1){
			sID = scrip.substring(index + 1);
			scrip = scrip.substring(0, index);
		}
		if ((tmp == null) || (tmp.equalsIgnoreCase(""))){
			if (receiveParams.UMCKeyOn){
				try{
					String ticker = scrip;
					String exchangeCode = null;
					String exchg = null;
					String dataString = null;
					DataURL dataURL = null;
					dataURL = new DataURL(receiveParams.getUMCURL.trim() + "?" + 
								"tickerList=" + URLEncoder.encode(scrip), null);
					dataURL.setDisplayInterface(this);
					if (sID != null){
						ticker = scrip + "~" + sID;
					}
					if (!dataURL.executeURL()) return scrip;
					dataString = dataURL.GetValues();
					if ((dataString == null) || (dataString.length() <= 0) || (dataString.equalsIgnoreCase("$Error"))){
						return scrip;
					}
					int i = -1;
					if ((i = dataString.indexOf("#")) != -1){
						dataString = dataString.substring(0, i);
					}
					// format: ticker^<skipped>^exchange!code^exchange!code...
					st = new StringTokenizer(dataString, "^");
					ticker = st.nextToken().trim();
					st.nextToken();
					while (st.hasMoreTokens()){
						StringTokenizer st1 = new StringTokenizer(st.nextToken(), "!");
						exchg = st1.nextToken();
						for (i = 0; i < ExchangeFields.exchanges.length; i++){
							if (ExchangeFields.exchanges[i].equalsIgnoreCase(exchg)){
								exchangeCode = st1.nextToken().trim();
								feedProcessor.addUMCKey(exchg, exchangeCode, ticker, ticker, ticker, false);
								break;
							}
						}
					}
				}
				catch(Exception E){
					return scrip;
				}
			}else{
				tmp = tmpScrip;
				if (sID != null){
					tmp = tmp + FeedReceiver.getFuturesDelimiter() + sID;
				}
				feedProcessor.addUMCKey(exchange, tmp, scrip, scrip, scrip, false);
			}
		}
		if (receiveParams.UMCKeyOn){
			scrip = getExchangeCode(tmpScrip, exchange);
		}
		if ((scrip == null) || (scrip.trim().length() == 0)) return scrip;
		scrip = scrip + (sID != null ? String.valueOf(FeedReceiver.getFuturesDelimiter()) + sID : "");
	}
	return scrip;
}

/**
 * The parts are joined as given and a two-digit year gets 20 in front; a missing part throws
 * NoSuchElementException, which the chart step of OnQuoteArrived catches.
 */
private String				 convertDateToChartingFormat(String d){
	// input: dd/mm/yy[yy],hh:mm:ss (or space separated), output: yyyymmddhhmmss
	StringTokenizer st1 = new StringTokenizer(d, d.indexOf(",") != -1 ? "," : " ");
	StringTokenizer st2 = new StringTokenizer(st1.nextToken(), "/");
	String date = st2.nextToken();
	String month = st2.nextToken();
	String year = st2.nextToken().trim();
	st2 = new StringTokenizer(st1.nextToken(), ":");
	String hours = st2.nextToken();
	String minutes = st2.nextToken();
	String seconds = st2.nextToken();
	return (year.length() < 4 ? "20" : "") + year + month + date + hours + minutes + seconds;
}

/**
 * TemplatesBox lets the user choose a template; a null choice keeps the current default.
 */
private void setDefaultTemplate(){
	TemplatesBox tB=null;
	tB = new TemplatesBox(this);
	if (tB.templateName == null) return;
	defaultTemplate = tB.templateName;
}

/**
 * Lets the user pick a saved chart page and returns its name and page data, or null when not
 * logged in, on any failure or on an error reply. From disk, the file list names the pages and the
 * chosen file supplies the data; from the server, the reply alternates name and data separated by
 * '#'.
 */
public String[]				 showChartPagesList  (){

	String pageNameString = "";
	String tmpString=null;	
	HashMap pageMap=null;



	try{		
		if((receiveParams.userName == null) || (receiveParams.userName.equals(""))){
			if (receiveParams.feedsAuthentication){
				if (tradingCalls.getSessionID() == null){	
					showStatus.setMessage("You are not logged in Trading .....");					
				}
			}
			return null;
		}
		showStatus.setMessage("Retreiving Saved pages ....");
		showStatus.storeMessage("Retreiving Saved pages ....");

		if (ParametersInfo.saveChartToDisk){
			tmpString = showDiskFileList("ChartPage");
		}else{
			dataURL	=	new DataURL(receiveParams.getChartPage.trim() + "?" + 
							"UserID=" + receiveParams.userName.trim(),null); //$NON-NLS-1$
			dataURL.setDisplayInterface(this);		
			if(!dataURL.executeURL()){
				showStatus.setMessage("Error retreiving Pages' list : " + dataURL.errMsg);							
				showStatus.storeMessage("Error retreiving Pages' list : " + dataURL.errMsg);							
				return null;
			}
			tmpString = dataURL.GetValues();
		}

		if (tmpString == null) {
			showStatus.setMessage ("Error retreiving Pages' list : " + dataURL.errMsg);			
			showStatus.storeMessage ("Error retreiving Pages' list : " + dataURL.errMsg);
			return null;
		}
	    if(tmpString.trim().equalsIgnoreCase("$Error")){	  	
			showStatus.setMessage("No Saved Page Found ..");
			showStatus.storeMessage("No Saved Page Found ..");
			return null;
	    }

		pageMap = new HashMap (0,1);
if (!ParametersInfo.saveChartToDisk){			
		// For 'P1#d1#P2#d2' the list text becomes 'P1^P2^' and the data is kept under upper-case
		// names; an odd token count throws, which returns null.
		StringTokenizer st1=new StringTokenizer(tmpString.trim(),"#");	
		while(st1.hasMoreTokens()){			
			String pageName = st1.nextToken().trim();
			pageNameString = pageNameString + pageName + "^";
			pageMap.put(pageName.toUpperCase(),st1.nextToken());					
		}
}else{
		pageNameString = tmpString;
}		
		showStatus.setMessage("");
		Frame wnd = new Frame ();
		ShowUserPortFolio showFolio = new ShowUserPortFolio (windowManager.menuFrame, pageNameString,
												receiveParams.exchangeList, 
														receiveParams.deleteChartPage.trim(),
															receiveParams.userName.trim(),
																showStatus,this);
		wnd.setVisible (false);
		showFolio.setLocation((getToolkit().getScreenSize().width - showFolio.getBounds().width) / 2,
		(getToolkit().getScreenSize().height - showFolio.getBounds().height) / 2);
		showFolio.setVisible(true);
		wnd.dispose ();														
		// The selector leaves its choice in temp as name^...; the name before the first '^' is
		// used. A name missing from the map yields the data text null.
		String pageName = showFolio.temp.substring (0, showFolio.temp.indexOf("^")).trim();
if (ParametersInfo.saveChartToDisk){
				String []tmp=null;				
				if((tmp = loadChartPageFromDisk(pageName)) == null ) return null;
				return tmp;
}			
		return new String[]{pageName,String.valueOf(pageMap.get(pageName.toUpperCase()))};
	}
	catch(Exception E){		
		return null;
	}
}




/**
 * Same selection flow as showChartPagesList for charts or templates; the chosen name's chart
 * string is then fetched through getChartString.
 */
public String[]				 showChartTemplatesList(boolean template){
try{
	if((receiveParams.userName == null) || (receiveParams.userName.equals(""))){
		if (receiveParams.feedsAuthentication){
			if (tradingCalls.getSessionID() == null){	
				showStatus.setMessage("You are not logged in Trading .....");					
			}
		}
		return null;
	}
	showStatus.setMessage("Retreiving Saved templates ....");
	showStatus.storeMessage("Retreiving Saved templates ....");
	String tmpString;
	if (ParametersInfo.saveChartToDisk){
			tmpString = showDiskFileList("ChartTemplate");
	}else{
		dataURL	=new DataURL(receiveParams.retreiveChartTemplatesList.trim()+"?"+		
									"UserId="+receiveParams.userName+"&template="+
											(template?"1":"0"),null);
		dataURL.setDisplayInterface(this);		
		if(!dataURL.executeURL()){
			showStatus.setMessage("Error retreiving chart templates list : " + dataURL.errMsg);
			showStatus.storeMessage("Error retreiving chart templates list : " + dataURL.errMsg);
			return null;
		}
		tmpString=dataURL.GetValues();
	}

	if (tmpString == null) {						
				showStatus.setMessage("Error retreiving chart templates list : " + dataURL.errMsg);
				showStatus.storeMessage("Error retreiving chart templates list : " + dataURL.errMsg);
				return null;
	}
	else{		
		if(tmpString.trim().equalsIgnoreCase("$Error")){	  
			showStatus.setMessage("No Saved Template Found ..");
			showStatus.storeMessage("No Saved Template Found ..");
			return null;
		}
	}
	showStatus.setMessage("");
	Frame wnd = new Frame ();
	ShowUserPortFolio showFolio = new ShowUserPortFolio (windowManager.menuFrame, tmpString,
										receiveParams.exchangeList, 
												receiveParams.deleteChartTemplate.trim(),
													receiveParams.userName.trim(),
														showStatus,this);
	wnd.setVisible (false);
	showFolio.setLocation((getToolkit().getScreenSize().width - showFolio.getBounds().width) / 2,
					(getToolkit().getScreenSize().height - showFolio.getBounds().height) / 2);
	showFolio.setVisible(true);
	wnd.dispose ();													
	String chartName = showFolio.temp.substring (0, showFolio.temp.indexOf("^")).trim();					 
	return new String[]{chartName,getChartString(chartName,template)};
}
catch(Exception E){
	return null;
}
}

/**
 * Returns the saved chart string for a name, or null. With disk saving it reads the last line of
 * ChartTemplate/name.txt under broadcastFilePath; otherwise it asks the getChartString URL with
 * user, name and template flag URL-encoded.
 */
public String				 getChartString(String chartName,boolean template) {
	String tmpString = null;
	try{
		if((receiveParams.userName == null) || (receiveParams.userName.equals(""))){
			if (receiveParams.feedsAuthentication){
				if (tradingCalls.getSessionID() == null){	
					showStatus.setMessage("You are not logged in Trading .....");					
				}
			}
			return null;
		}
		if (ParametersInfo.saveChartToDisk){
                // A name starting with '<' is stored on disk with '^' instead, so '<TMP1' reads
                // '^TMP1.txt'; showDiskFileList hides such names from its list.
                if ((chartName != null) && (chartName.trim().length() > 0) && chartName.startsWith("<")) chartName= "^"+chartName.trim().substring(1);
				String tName = broadcastFilePath+fileSeparator+"ChartTemplate"+fileSeparator+chartName.trim()+".txt";
                File tempfile = new File(tName);
				RandomAccessFile templateFile=null;				
				if(tempfile.exists()){					
					templateFile=new RandomAccessFile(tName,"rw");			
					for (String line;((line= templateFile.readLine()) != null) ;)
						 tmpString=line;

					templateFile.close();
				}
				if (tmpString==null || tmpString.trim().length() <=0) return null;
				else return tmpString.trim();
		}
		dataURL			=	new DataURL(receiveParams.getChartString.trim()+"?"+
							"UserId="+URLEncoder.encode(receiveParams.userName)+"&templateName="+URLEncoder.encode(chartName)+"&template="+URLEncoder.encode((template?"1":"0")) ,null);
		dataURL.setDisplayInterface(this);						
		if(!dataURL.executeURL()){
			showStatus.setMessage("Error retreiving chart template "+chartName+": " + dataURL.errMsg);
			showStatus.storeMessage("Error retreiving chart template " + chartName+": "+ dataURL.errMsg);
			return null;
		}
		tmpString=dataURL.GetValues();

		
		
		if (tmpString == null) {
			showStatus.setMessage("Error retreiving chart template "+chartName+": " + dataURL.errMsg);
			showStatus.storeMessage("Error retreiving chart template "+chartName+": " + dataURL.errMsg);
			return null;
		}			
		else if(tmpString.trim().equalsIgnoreCase("$Error")){
			showStatus.setMessage("Error while retreiving chart data .....");
			showStatus.storeMessage("Error while retreiving chart data .....");
			return null;			
		}
		return tmpString.trim();
	}
	catch(Exception E){
		showStatus.setMessage("Exception in retreiving charts : "+E.getLocalizedMessage());
		showStatus.storeMessage("Exception in retreiving charts : "+E.getLocalizedMessage());
		return null;
	}
}

/**
 * Opens the page chosen in showChartPagesList; a name of null counts as no selection. Windows are
 * rearranged only without the advanced chart.
 */
private void				 makePageFromSavedTemplate(){

	String [] pageArray=null;
	TAPage page=null;
	pageArray = showChartPagesList ();

	if ((pageArray != null) && (!pageArray[0].equalsIgnoreCase("null"))){    
		page = new TAPage (dataManager , this);
		page.makePageFromSavedTemplate (pageArray);
		   long windowHandle = windowManager.createWindow (pageArray[0],"CHART");
			chartCount1++;

		   windowManager.findWindowByWindowHandle (windowHandle).setVisible (true);
		   windowManager.addComponent (windowHandle ,page);
		   if(!ParametersInfo.isAdvancedChart){
				windowManager.arrangeWindows();
		}
		return;
	}	
	showStatus.setMessage("No Saved Template Selected");	
}

/**
 * DisplayPoints callback: shows the chart's values at the date of bar x in the data window, if one
 * is open.
 */
public void 				 displayValue(int x, TechnicalChart c) {
	String [] values = null;
	if (dWindow == null){
		return;
	}
  	if ( ( values = c.getValues ( c.getDateByIndex(x) ) ) == null)
		return;

	dWindow.setText(values);
	dWindow.repaint();
 }

/**
 * Key events of the data window go to the chart's event handler while it is attached.
 */
public void 				 activateEventInterface(TA_events ev){
       if(dWindow == null)return;
       dWindow.addKeyListener(ev);
}

public void 				 deActivateEventInterface(TA_events ev){
 	if(dWindow == null)return;
	dWindow.removeKeyListener(ev);
}

/**
 * Creates a data window unless one is already showing; the window manager also listens to its
 * keys, and the given chart handler is attached when present.
 */
public 	void				 showDataWindow(TA_events EV){
	if(dWindow != null){
		if(dWindow.isShowing()) return;
	}
	dWindow 		= new DataWindow (receiveParams.dataWindowBG,receiveParams.getChartColor("xAxisColor"));
    dWindow.addKeyListener(windowManager);
	windowManager.makeDataWindowForCharting ("Data window","Data Window",dWindow);
	dWindow.setParentWindow(WindowManager.dataWindow);
	if(EV != null){
		activateEventInterface(EV);
	}
}

/**
 * The active window must hold a TAPage; its active chart's points are shown in a new grid titled
 * with the window title, chart name and a running number.
 */
private void				 showDataPointsGrid(){
	Window 				win = windowManager.activeWindow;	
	TAPanel 			chart =	((TAPage)win.getAddedComponent()).getActiveChart();	
	DataPointsGrid 		dpg = new DataPointsGrid (chart,receiveParams.chartDataWindowFG,
									receiveParams.chartDataWindowBG,receiveParams.chartDataTitleBGColor,
									receiveParams.chartDataTitleFGColor,receiveParams.gridWndBgColor);
	dpg.setGridAttribs(receiveParams.chartDataGridFont,
						receiveParams.chartDataGridHorizontalGridLinesOn,
							receiveParams.chartDataGridVerticalGridLinesOn,
								receiveParams.chartDataGridHorizontalLineColor,
									receiveParams.chartDataGridVerticalGridLineColor);		
	long windowHandle = windowManager.createWindow (win.getTitle ()+" - "+chart.chartName+
										" ( Data Points Grid Number [" + 
												dataPointsWindowCount++ +
													"] )","DATAPOINTSGRID");
    windowManager.findWindowByWindowHandle (windowHandle).setVisible (true);
	windowManager.addComponent (windowHandle ,dpg.showDataPointsGrid());
}

/**
 * Logs a fired trigger or expression with the time part of the date (after ','), the indicator
 * price, the last traded quantity and the trigger colour as Color.hashCode, its ARGB value.
 * Without an LTQ field the quantity is the change in total traded quantity, so 5000 and 4800 give
 * 200, or NA when either is blank. An open tracker table is refreshed in place and the frame is
 * brought to front.
 */
private  void				 updateEventTracker(String scrip,String exchange,Expression exp,Trigger trig){

	String dateTime = feedProcessor.getQuoteFieldValue (scrip,exchange + "." +"date");
	String time		= dateTime.substring (dateTime.indexOf(",") + 1 , dateTime.length());
	String LTP 		= feedProcessor.getQuoteFieldValue (scrip,exchange + "." + ExchangeFields.IndField);
	String TTQ 		= feedProcessor.getQuoteFieldValue (scrip,exchange + "." + ExchangeFields.chartFields[6]);
	String pTTQ		= feedProcessor.getQuoteFieldValue (scrip,exchange + "." + "PREV_"+ExchangeFields.chartFields[6]);
	String LTQ 		= "NA";
	String triggerColor= String.valueOf (Color.white.hashCode());
	String triggerName = null;

	if ((exp != null) && (trig == null)){
		triggerName = exp.name;
		triggerColor = String.valueOf (exp.triggerColor.hashCode());
	}else if ((exp == null) && (trig != null)){
		triggerName = "Scrip Alert";
		triggerColor = String.valueOf (trig.getTriggerColor().hashCode());
	}
	if (!ExchangeFields.LTQAvailable) {
		if((TTQ != null) && (TTQ.trim().length() > 0) && (pTTQ != null)&&(pTTQ.trim().length() > 0)){
			LTQ = String.valueOf (Integer.parseInt(TTQ) - Integer.parseInt(pTTQ));
		}
	}else{
		LTQ = feedProcessor.getQuoteFieldValue (scrip,exchange + "." + ParametersInfo.dqfLTQ);
		if (LTQ == null) LTQ = "NA";
	}
	
	eventTracker.addTriggerToMap (scrip,triggerName,time,LTP,LTQ,triggerColor);
	if (eventTrackerFrame.isShowing()){
		Table oldTable = (Table) eventTrackerFrame.getComponent(0);
		Table newTable = (Table) eventTracker.showEventTracker 
																(receiveParams.getMarketDepthColors("dataBGColor"),
																	receiveParams.getMarketDepthColors("dataFGColor"),
																		receiveParams.getMarketDepthColors("titleBGColor"),
																			receiveParams.getMarketDepthColors("titleFGColor"));

		oldTable.setNumberOfRows (newTable.getNumberOfRows());
		oldTable.setNumberOfColumns (newTable.getNumberOfColumns());
		oldTable.replaceContent (newTable.getContent());
		oldTable.autoSizeTable ();
		newTable=null;
		oldTable.repaint ();
	}	
	eventTrackerFrame.toFront ();
}

	

/**
 * Centres a 350 by 250 tracker frame, builds its panel on first use with Escape closing the frame,
 * and otherwise shows it again.
 */
public void					 showEventTracker(){
	
	eventTrackerFrame.setBounds ((getToolkit().getScreenSize().width - 325) / 2,
		(getToolkit().getScreenSize().height-250)/2,350,250);		
	if (eventTrackerFrame.getComponentCount() <= 0){
		Panel eventTrackerPanel = eventTracker.showEventTracker 
																(receiveParams.getMarketDepthColors("dataBGColor"),
																	receiveParams.getMarketDepthColors("dataFGColor"),
																		receiveParams.getMarketDepthColors("titleBGColor"),
																			receiveParams.getMarketDepthColors("titleFGColor"));
		   
		eventTrackerPanel.addKeyListener(new KeyAdapter(){		
			public void keyPressed(KeyEvent kE){						
				if(kE.getKeyCode() == KeyEvent.VK_ESCAPE){
					eventTrackerFrame.dispose();						
				}
				windowManager.requestFocusOnLastSelectedObject();
			}
		});
		eventTrackerFrame.add (eventTrackerPanel);
		eventTrackerFrame.setVisible(true);
		eventTrackerPanel.requestFocus();
	}else if (!eventTrackerFrame.isShowing()){
		eventTrackerFrame.setVisible (true);
	}
	eventTrackerFrame.toFront();
}

	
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
			// For a futures scrip such as ABC~F1 the report gets ABC and the suffix ~F1, tilde
			// included.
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
				// The trading implementation may supply its own contract information panel;
				// otherwise the default one is built. A null panel deletes the new window again.
				contractInformation = tradingCalls.getContractInfo(
                                    windowHandle, exchange, scrip, this);
			}
			
			if (contractInformation == null) {
				contractInformation = new ContractInformation(windowHandle,
						exchange, scrip, this);
			}

			infoPanel = contractInformation.showReport();
			if (infoPanel == null) {
				windowManager.deleteWindow(windowHandle);
				return;
			}
			windowManager.addComponent(windowHandle, infoPanel);
			// set the window's x,y,width and heights...
			wnd.setResizable(false);
			wnd.setVisible(true);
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

            // Nothing opens without a trading session. For NSE a '~' after the first character
            // marks futures, which need futures permission; a scrip without one needs cash
            // permission.
            if(tradingCalls.getSessionID() == null)
                return;

            if(exchange != null && exchange.trim().equalsIgnoreCase("NSE")) {
                if ((scrip.indexOf("~") >= 0) && (!isFutureExists)) {
                   JOptionPane.showMessageDialog(null,"Future permission is not there.","Error",JOptionPane.ERROR_MESSAGE);
                   return;
                }
                if((scrip.indexOf("~") <= 0) && (!isCashExists)) {
                   JOptionPane.showMessageDialog(null,"Cash permission is not there.","Error",JOptionPane.ERROR_MESSAGE);
                   return;
                }
            }
            
            if(ParametersInfo.isBasicMDepth)
                marketDepthHeight = 190;

            // Spread keys containing '~S:' are registered unchanged as both depth and quote keys.
            if(scrip.contains("~S:")){
                feedProcessor.addMdepthUMCKey(exchange, scrip, scrip, scrip, scrip, true);
                feedProcessor.addUMCKey(exchange, scrip, scrip, scrip, scrip, true);
            }else{
                st = new StringTokenizer(scrip, "~");
                if(st.hasMoreTokens())
                        tmpScrip = st.nextToken();
                
                // When quotes and depth are split, the exchange code is resolved: a scrip without
                // a code is used as its own code unless UMC keys are on, and under UMC keys an
                // unresolved scrip is mapped through AddUMCMapping unless the security master is
                // in use. The futures series is re-attached to both the code and the scrip.
                if (feedProcessor.brkQuoteMdepth && 
                    !exchange.equalsIgnoreCase("") && 
                    !scrip.equalsIgnoreCase("")) 
                {
                    tmp = getExchangeCode(tmpScrip, exchange);
                    
                    if(tmp == null){
                        //scrip is still not exchange code, may be it is UMCkey
                        if(!receiveParams.UMCKeyOn)
                            tmp = tmpScrip;
                    }
                    
                    int index;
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
		// An existing window of the requested type is reused and pointed at the new scrip.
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
			wnd.setVisible(true);
			// New windows are placed by marketDepthLocation: bottom corners sit just above the
			// status panel, top corners just below the top panel, and anything else is centred.
			// The x and y arguments are replaced by these values.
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

        /**
         * Only one snap quote window exists; it opens empty and is placed like a market depth
         * window.
         */
        public void showSnapQuote(){
            Window wnd = null;
            
            List v = windowManager.getWindowListByType("SNAPQUOTE");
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

    /**
     * Opens a market watch of the exchange's default scrips. Without UMC keys only HOSTC and HASTC
     * get their own default columns; other exchanges use the generic list.
     */
    public void addPanelsToApplet(String exchg){
        if(tradingCalls.getSessionID() == null)
            return;

        if(receiveParams.UMCKeyOn)
            setMainPanel(exchg, receiveParams.getDefaultScrips(exchg), ExchangeFields.getDefaultColumnList(exchg, false), null, "", null, false);
        else
            setMainPanel(exchg, receiveParams.getDefaultScrips(exchg), ExchangeFields.getDefaultColumnList(exchg.toUpperCase().equalsIgnoreCase("HOSTC")||exchg.toUpperCase().equalsIgnoreCase("HASTC")?exchg:"", false), null, "", null, false);
    }

    
    /**
     * Opens a market watch of all derivative contracts of an underlying. The chain is requested,
     * then the thread sleeps two seconds before reading the contracts. Each 'EXCH!code' entry
     * keeps the part after '!', so 'NSE!111,NSE!222' for ABC gives 'ABC^111^222'; the five
     * exchanges named in the test leave out the underlying.
     */
    public void addDerivativeChainGrid(String exchange, String UMC) {
        
        String scripList, tmp = "";

        if(!checkForScripLimitation())
            return;

        feedProcessor.addDerivativeChain(exchange, feedProcessor.getExchangeCode(UMC, exchange));

        // give the feed some time to deliver the derivative contracts
        try{
            Thread.sleep(2000);
        }catch(Exception e){}
        
        tmp = feedProcessor.getFANDOTickers(exchange, UMC);

        if(tmp == null)
            return;
        
        StringTokenizer st = new StringTokenizer(tmp, ",");
        int index;
        scripList = ((exchange.equals("MCX") || exchange.equals("NCDEX") || exchange.equals("CDNSE") || exchange.equals("ACE") || exchange.equals("MCXSX") )? "": new String(UMC));

        while(st.hasMoreTokens()){
            tmp = st.nextToken();
            if((index=tmp.indexOf("!")) != -1)
                tmp = tmp.substring(index+1);
            scripList += ("^" + tmp);
        }
        
        setMainPanel(exchange, scripList, ExchangeFields.getDefaultColumnList(exchange, true), null, "", exchange+"." + UMC+" -Derivative Chain", true);
    }

    /**
     * Same build for spread contracts, with the contract name first and the spread default
     * columns.
     */
    public void addSpreadMarketWatch(String exchange, String contractName){
        String tmp = "";

        feedProcessor.addSpreadContractsChain(exchange, contractName);

        tmp = feedProcessor.getSpreadContracts(exchange, contractName);

        if(tmp == null)
            return;
        
        StringTokenizer st = new StringTokenizer(tmp, ",");
        int index;
        String scripList = new String(contractName);

        while(st.hasMoreTokens()){
            tmp = st.nextToken();
            if((index=tmp.indexOf("!")) != -1)
                tmp = tmp.substring(index+1);
            scripList += ("^" + tmp);
        }

        setMainPanel(exchange, scripList, ExchangeFields.getDefaultColumnList(exchange, false, true), null, "", exchange+"." + contractName+" -Spread", true);
    }

	/**
	 * Creates one grid trigger per '|'-separated part; the first failure silently stops the rest.
	 */
	private void initializeTriggers(Grid g, String triggerString) {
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
            // Counts rows, builds a Grid of nRows + 1 rows and titles + 1 columns, applies
            // colours, triggers and alerts, and fills initial values from the current quote
            // packets. Returns null when the row count exceeds a positive MAXNOFOSTOCKINMWATCH, or
            // on any exception.
            StringTokenizer st = null, col = null;
            int nRows = 0, nCols = 0;
            int colNo, rowNo, idx;
            String tempExchange;

            String tickerList="", ticker = "";

            try {
                // For normal grids the codes are '#'-terminated records, registered first through
                // addKeysToDFC, and each record's ticker is counted once. For F&O grids the codes
                // are a '^' list of tickers.
                if (!FandO) {
                    /* if there are scrips present */
                    if (exchangeCodes != null && exchangeCodes.trim().length() > 0) {
                        st = new StringTokenizer(exchangeCodes, "#");
                        addKeysToDFC(exchangeCodes);

                        while (st.hasMoreTokens()) {
                            String contractInfo = st.nextToken();
                            col = new StringTokenizer(contractInfo, "^");

                            if(col.hasMoreTokens())
                                ticker = col.nextToken().trim();
                            
                            if(tickerList.indexOf(ticker)==-1){
                                tickerList += (ticker+"^");
                                nRows++;
                            }

                            // contract info contains underlying instead of future contract
                            if(contractInfo.indexOf("~") != -1){
                                String tmp = feedProcessor.getFANDOTickers(Sourcename, (ticker.substring(0, contractInfo.indexOf("~"))));
                                StringTokenizer st1 = new StringTokenizer(tmp, ",");
                                int p;
                                while(st1.hasMoreTokens()){
                                    String t = st1.nextToken();
                                    p = t.indexOf("!");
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

                // One column more than there are titles, for the ticker column.
                if (ColnTitles != null) {
                    col = new StringTokenizer(ColnTitles, "^");
                    nCols = col.countTokens() + 1;
                }

                StringTokenizer stScrips;
                // Explicit tickers take precedence over those collected from the codes, and their
                // count becomes the row count.
                if(Tickers == null)
                    stScrips = new StringTokenizer((FandO ? exchangeCodes:tickerList), "^");
                else
                    stScrips = new StringTokenizer(Tickers, "^");

                nRows = stScrips.countTokens();

                if(MPApplet.ParametersInfo.MAXNOFOSTOCKINMWATCH > 0 && nRows > MPApplet.ParametersInfo.MAXNOFOSTOCKINMWATCH){
                    nRows = MPApplet.ParametersInfo.MAXNOFOSTOCKINMWATCH;
                    showStatus.setMessage("Scrip Limitation Violated...");
                    showStatus.storeMessage("Scrip Limitation Violated...");
                    return null;
                }
                
                userGrid = new Grid(Sourcename, nRows + 1, nCols, this);
                userGrid.setStrikePriceURL(receiveParams.strikePriceURL);

                userGrid.setFont(receiveParams.marketWatchFonts);

                userGrid.setSelectRowUrl(receiveParams.selectRowURL);

                userGrid.setAutoSizeColumn(true);

                userGrid.setImages(img[Up], img[Dn], img[Same]);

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

                // Trigger strings in this format are separated by '$'.
                if (triggerString != null && triggerString.trim().length() > 0) {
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
                // Exchanges other than the eight listed, and every F&O grid, run in append mode.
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
                // A scrip may carry its exchange as EXCH.scrip. For each row found, every column
                // is filled; a column qualified with another exchange reads that exchange's
                // packet, and a column without a packet is skipped.
                while (stScrips.hasMoreTokens()) {
                    colNo = 1;
                    rowNo = 1;
                    String scrip = stScrips.nextToken().trim();

                    if ((idx = scrip.indexOf(".")) == -1) {
                        tempExchange = Sourcename.trim();
                    } else {
                        tempExchange = scrip.substring(0, idx);
                        scrip = scrip.substring(idx + 1);
                    }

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

	/**
	 * Opens a titled market watch; the Tickers argument goes to initTable as the exchange code
	 * list. A title already used by an open grid whose first header cell starts with the title's
	 * exchange is refused with a warning; otherwise the title gets a running [n] suffix. For
	 * 'NSE.ABC -Derivative Chain' the exchange compared is NSE.
	 */
	private void setMainPanel( String sourcename, String Tickers, String ColnTitles, String triggerString, String alertsString, String title, boolean FandO) {
		Grid userGrid = null;
		//check for scrip limitation
		if( checkForScripLimitation() == false) return;

		userGrid = initTable(sourcename, null, Tickers, ColnTitles, triggerString,alertsString, FandO);

		if( userGrid == null)    return;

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

	/**
	 * Opens a market watch from saved parts and requires a session. A font given as
	 * name^style^size, such as 'Arial^1^12', overrides the configured one. gridCount rises but the
	 * title gets no suffix.
	 */
	private void setMainPanel( String sourcename, String Tickers, String exchangeCodes, String ColnTitles, String triggerString, String alertsString, String font, String title, boolean FandO) {
		StringTokenizer st = null;
		Grid userGrid = null;
		//check for scrip limitation
		if( checkForScripLimitation() == false) return;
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
		gridCount++;

		userGrid.templateName = titleString;
		long windowHandle = windowManager.createWindow(titleString, "MARKETWATCH");
		windowManager.findWindowByWindowHandle(windowHandle).setVisible(true);
		windowManager.addComponent(windowHandle, userGrid);
		windowManager.arrangeWindows();
		if(receiveParams.isDefaultGridOnMWatch) enableGridLines(true);
	}

	/**
	 * Same as the saved-parts version but placed at the given bounds, without the session check
	 * and without rearranging windows.
	 */
	private void setMainPanel( String sourcename, String Tickers, String exchangeCodes, String ColnTitles, String triggerString, String alertsString, String font, String title, boolean FandO, int x, int y, int wd, int ht) {
		Grid userGrid = null;
		StringTokenizer st = null;
		//check for scrip limitation
		if( checkForScripLimitation() == false) return;

		userGrid = initTable(sourcename, Tickers, exchangeCodes, ColnTitles, triggerString,alertsString, FandO);

		if( userGrid == null) return;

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
		window.paint(window.getGraphics());
	}

	/**
	 * Restores windows from a desktop string. An applet uses receiveParams.desktop or downloads it
	 * from getDesktopURL; an application reads up to 10240 characters of desktopFile. Records are
	 * separated by '`' and fields by '*': name*type*x*y*width*height, with chart records adding
	 * the page data, as toString writes them.
	 */
	public void loadDesktop(){
			TAPage page = null;
			String[] pageArray = null;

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
				char cbuff[] = new char[10240];
				File f = new File(receiveParams.desktopFile);
				if( f.exists() ) {
					try{
						FileReader in = new FileReader(receiveParams.desktopFile);
						in.read(cbuff,0,cbuff.length);
					 	in.close();
						// The unused tail of the buffer holds NUL characters, which trim removes
						// from the last record.
						receiveParams.desktop = new String(cbuff);
					}//try
					catch(Exception e) {
						showStatus.setMessage("Unable to load desktop from dtp file");
						showStatus.storeMessage("Unable to load desktop from dtp file");
						return;
					}//catch
				}
				f = null;

				if( receiveParams.desktop == null || receiveParams.desktop.trim().length() <= 0){
					return;
				}
			}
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
						// Market watches load from disk or the retreiveTemplate URL and get the
						// flag true in front before makePanelFromFile parses them; a null result
						// ends the whole restore.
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
									makePanelFromFile("true|"+dataString.trim(),templateName,x,y,width,height);
								}
								else {
									showStatus.setMessage("Unable to load market watch : " + templateName);
									showStatus.storeMessage("Unable to load market watch : " + templateName);
								}
						}//if
						else if( windowType.equalsIgnoreCase("CHART") && ParametersInfo.charting ) {
							 // Chart records rebuild the page from the stored page data after its
							 // window is placed.
							 pageArray = null;
							 page = null;

							pageArray  = new String[] { templateName, st2.nextToken().trim()};
							if(pageArray == null ) return;

							page = new TAPage(dataManager,this);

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
                            // Market depth records are named EXCH.scrip; the text before the first
                            // '.' is the exchange.
                            String exchange = templateName.substring(0,templateName.indexOf("."));
                            String scrip = templateName.substring(templateName.indexOf(".")+1,templateName.length());
                            showMarketDepth( exchange,scrip,x,y,width,height,"MARKETDEPTH");
						}
						else if( windowType .equalsIgnoreCase("MARKETREPORT") ) {
							// Report records are named category|headline; an unknown category
							// still adds a window, without a report.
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
							windowManager.menuFrame.setLocation(x,y);
						}
					}//while
			}
			catch(Exception e) {
				showStatus.setMessage("Unable to load desktop : " + e.getLocalizedMessage());
				showStatus.storeMessage("Unable to load desktop : " + e.getLocalizedMessage());
			}
	}//loadDesktop()

	/**
	 * Parses flag|tickers|exchange|exchangeCodes|columns with optional triggers, alerts and font,
	 * and opens the market watch; at least five fields are needed. With disk saving, empty
	 * exchange codes are generated so each ticker is its own code.
	 */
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

	/**
	 * Same parsing without trimming, then placed at the given bounds.
	 */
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
	 * Shows a security selector and returns the choice: the trading selector preset to NSE when
	 * the security master is in use, SelectSecurityFromServer when security selection is disabled,
	 * otherwise AdvancedSelectSecurity. With technicals the result is ticker^exchange^template;
	 * null when nothing was selected.
	 */
	public String  selectTicker(String exchange,boolean FandO,boolean technicals) {
		GetTicker gT = null;
		if((tradingCalls != null && tradingCalls.gT) || (!receiveParams.isSecurityEnabled)) {
		       	//this is trading client
		       	if( tradingCalls != null && tradingCalls.gT) {
				if( tradingCalls != null && tradingCalls.gT && (gT == null ||  !gT.isShowing())) {
					gT = tradingCalls.getTicker(windowManager.menuFrame,receiveParams.selectRowURL,receiveParams.exchangeList,showStatus,0,0,getToolkit().getScreenSize().width,getToolkit().getScreenSize().height,true,this,receiveParams.newDerivativeFeed,receiveParams.maxExpiryMonths);
					gT.selectExchange("NSE",false);
				    gT.setModal(true);
				}
		       }
		       else {
				gT = new SelectSecurityFromServer(windowManager.menuFrame,receiveParams.selectRowURL,receiveParams.exchangeList,showStatus,0,0,getToolkit().getScreenSize().width,getToolkit().getScreenSize().height,true,this,receiveParams.newDerivativeFeed,receiveParams.maxExpiryMonths);
		       }
	        }
		else {
			gT = new AdvancedSelectSecurity(windowManager.menuFrame,receiveParams.selectRowURL,receiveParams.exchangeList,showStatus,0,0,getToolkit().getScreenSize().width,getToolkit().getScreenSize().height,true,this,receiveParams.newDerivativeFeed,receiveParams.maxExpiryMonths,true);
		}
		//if technicals are enabled & isApplication (not applet)
		if( technicals && isApplication && ParametersInfo.isAdvancedChart){
			gT.setChartTemplateNames(getChartNamesList(), defaultTemplate);
		}
		gT.setSelectedTicker(null);
		gT.setVisible(true);

		if(gT.getSelectedTicker() == null)	return null;
		if(technicals)
				return gT.getSelectedTicker()+"^"+gT.exchange+"^"+gT.templateName;
		else
			return gT.getSelectedTicker();

	}//selectTicker(String,boolean,boolean)

    //Lets the user pick one of the saved market watch templates and opens it.
    private void addPanelToTabbedPanelFromList() {
       String tmpString = null;
       DataURL dataURL=null;
       try {
          if(receiveParams.userName == null  || receiveParams.userName.equals("")) {
             if(receiveParams.feedsAuthentication && tradingCalls.getSessionID() == null) {
                showStatus.setMessage("You are not logged in Trading .....");
             } 
             return;
          }
          showStatus.setMessage("Retreiving Saved Market Watch Templates ....");
          showStatus.storeMessage("Retreiving Saved Market Watch Templates ....");
          if(ParametersInfo.saveMWatchToDisk) {
             tmpString = showDiskFileList("MWatch");
          } 
          else { 
             dataURL  = new DataURL(receiveParams.retreiveTemplatesList.trim()
                                       + "?"+
                                       "UserId="+
                                       receiveParams.userName,null);
             dataURL.setDisplayInterface(this);
             if(!dataURL.executeURL()) {
                 showStatus.setMessage("Error while retreiving market watch templates list: "+dataURL.errMsg);
                 showStatus.storeMessage("Error while retreiving market watch templates list: "+dataURL.errMsg);
                 return;
              }
              tmpString = dataURL.GetValues();
           }
           if(tmpString == null) {
              showStatus.setMessage("Error while retreiving market watch templates list: "+dataURL.errMsg);
              showStatus.storeMessage("Error while retreiving market watch templates list: "+dataURL.errMsg);
              return;
           }
           if(tmpString .trim().equalsIgnoreCase("$Error")) {
              showStatus.setMessage("No Saved Template Found ..");
              showStatus.storeMessage("No Saved Template Found ..");
              return;
           }
           showStatus.setMessage("");
           Frame wnd =new Frame();
           ShowUserPortFolio showFolio = new ShowUserPortFolio(windowManager.menuFrame,
                                                            tmpString,receiveParams.exchangeList,
                                                            receiveParams.deleteTemplate.trim(),
                                                            receiveParams.userName.trim(),showStatus,this);
           wnd.setVisible(false);
           showFolio.setLocation((getToolkit().getScreenSize().width - showFolio.getBounds().width) / 2,
                                        (getToolkit().getScreenSize().height - showFolio.getBounds().height) / 2);
           showFolio.setVisible(true);
           wnd.dispose();
           // The selection has the form file^description^flag; the flag is put in front of the
           // template data for makePanelFromFile.
           String temp=showFolio.temp;
           if(temp=="" || temp==null) {
              return;
           }
           StringTokenizer st = new StringTokenizer(temp,"^");
           String file = st.nextToken();
           if(file.equalsIgnoreCase("null") || file == null || file.length() == 0) {
              showStatus.setMessage("No Saved Template Selected");
              showStatus.storeMessage("No Saved Template Selected");
              return;
           }
           st.nextToken(); //desc
           String flag = st.nextToken();
           String dataString = null;
           if(ParametersInfo.saveMWatchToDisk) {
              dataString = loadMwatchFromDisk(file);
           } 
           else { 
              dataURL  = new DataURL(receiveParams.retreiveTemplate.trim()
                                          + "?userId="+receiveParams.userName+
                                          "&template_Name="+URLEncoder.encode(file),null);
              dataURL.setDisplayInterface(this);
              if(!dataURL.executeURL()) {
                 showStatus.setMessage("Error while loading market watch template "+file+" : "+dataURL.errMsg);
                 showStatus.storeMessage("Error while loading market watch template "+file+" : "+dataURL.errMsg);
                 return;
              }
              dataString = dataURL.GetValues();
           }
           if(dataString != null) {
              if(dataString  != null) {
                 makePanelFromFile(flag+"|"+dataString.trim(),file);
              }
              return;
           }
           showStatus.setMessage("Error while loading market watch template "+file+" :"+dataURL.errMsg);
           showStatus.storeMessage("Error while loading market watch template "+file+" :"+dataURL.errMsg);
           return;
        }
        catch(Exception e) {
           showStatus.setMessage("Error while loading market watch template: "+e.getLocalizedMessage());
           showStatus.storeMessage("Error while loading market watch template: "+e.getLocalizedMessage());
        }
    }

     /**
      * The desktop string comes from toString. An application writes it to desktopFile; an applet
      * sends it URL-encoded to saveDesktopURL. A user name and saveDesktopURL are required in both
      * cases.
      */
     private void saveDesktop() {
        try {
           if(receiveParams.userName == null  || receiveParams.userName.equals("")) {
              return;
           }
           if(receiveParams.saveDesktopURL == null  || receiveParams.saveDesktopURL.trim().length()<=0) {
              showStatus.setMessage("Error Saving Desktop : URL Not Supplied");
              showStatus.storeMessage("Error Saving Desktop : URL Not Supplied");
              return;
           }
           String desktop = this.toString();
           if(desktop.equalsIgnoreCase("")) {
              showStatus.setMessage("Saving blank desktop");
              showStatus.storeMessage("Saving blank desktop");
           }
           if(isApplication && receiveParams.desktopFile != null) { //running as an application
              try {
                 FileWriter out = new FileWriter(receiveParams.desktopFile,false);
                 out.write(desktop);
                 out.close();
                 showStatus.setMessage("Desktop Saved Succesfully");
                 showStatus.storeMessage("Desktop Saved Succesfully");
                 return;
              }
              catch(Exception e) {
                 showStatus.setMessage("Error while saving desktop locally");
                 showStatus.storeMessage("Error while saving desktop locally");
                 return;
              }
           }
           dataURL = new DataURL(receiveParams.saveDesktopURL.trim()
                                             +"?"+
                                             "userId="+
                                             URLEncoder.encode(receiveParams.userName)+
                                             "&dataString="+
                                             URLEncoder.encode(desktop),null);
           dataURL.setDisplayInterface(this);
           if(dataURL.executeURL()) {
              desktop = dataURL.GetValues();
              showStatus.setMessage("Desktop Saved Succesfully");
              showStatus.storeMessage("Desktop Saved Succesfully");
           } else {
              showStatus.setMessage("Error while saving desktop : "+dataURL.errMsg);
              showStatus.storeMessage("Error while saving desktop : "+dataURL.errMsg);
           }
        } catch(Exception e) {
           showStatus.setMessage("Exception in Desktop Saving : "+e.getLocalizedMessage());
        }
    }

    //starts a low priority thread for the save all action
    private void saveAllTabs() {
       userAction = SAVETABPANEL;
       Thread saveAllTabsThread = new Thread(this);
       saveAllTabsThread.setName("Save All Thread.");
       saveAllTabsThread.setPriority(Thread.MIN_PRIORITY);
       saveAllTabsThread.start();
    }

    //Saves pageToSave under the given name, either to disk or through the save chart page URL.
    private void savePage(String pageName) {
       try {
          if(receiveParams.userName == null  || receiveParams.userName.equals("")) {
             if(receiveParams.feedsAuthentication && tradingCalls.getSessionID() == null) {
                showStatus.setMessage("You are not logged in Trading .....");
             }
             return;
          }
          // The page string is written under ChartPage on disk or sent URL-encoded to
          // saveChartPage.
          String pageString = pageToSave.toString(pageName,null,null,true);
          if(pageString != null && receiveParams.saveChartPage != null && receiveParams.saveChartPage.trim().length()>=0 &&
             receiveParams.userName != null  && pageName != null) {
             if(ParametersInfo.saveChartToDisk) {
                createFileOnDisk(pageName,pageString,"ChartPage");
                pageString = pageName+" Saved Sucessfully";
                return;
             }
             DataURL dataURL = new DataURL(receiveParams.saveChartPage.trim()+
                                          "?UserID="+URLEncoder.encode(receiveParams.userName)+
                                          "&pageName="+URLEncoder.encode(pageName)+
                                          "&pageString="+URLEncoder.encode(pageString),null);
             dataURL.setDisplayInterface(this);
             if(dataURL.executeURL()) {
                pageString  = dataURL.GetValues();
                showStatus.setMessage("Saved Chart Page Sucessfully : "+pageName);
                showStatus.storeMessage("Saved Chart Page Sucessfully : "+pageName);
             } else {
                showStatus.setMessage("Error while saving chart : "+pageName);
                showStatus.storeMessage("Error while saving chart : "+pageName);
             }
          }
       }
       catch(Exception e)  {
          showStatus.setMessage("Exception in Save Chart Page : "+e.getLocalizedMessage());
          showStatus.storeMessage("Exception in Save Chart Page : "+e.getLocalizedMessage());
       }
   }

    
    //Saves the given page under the given name through the save chart page URL.
       private void savePage(String pageName,TAPage page)  {
          if(page==null) {
             return;
          }
          try {
             if(receiveParams.userName == null  || receiveParams.userName.equals("")) {
                if(receiveParams.feedsAuthentication && tradingCalls.getSessionID() == null) {
                   showStatus.setMessage("You are not logged in Trading .....");
                }
               return;
             }
             String pageString = page.toString(pageName,null,null,true);
             if(pageString == null || receiveParams.saveChartPage == null || receiveParams.saveChartPage.trim().length()<0 ||
                receiveParams.userName == null  || pageName == null) {
                return;
             }
             DataURL dataURL = new DataURL(receiveParams.saveChartPage.trim()+
                                          "?UserID="+URLEncoder.encode(receiveParams.userName)+
                                          "&pageName="+URLEncoder.encode(pageName)+
                                          "&pageString="+URLEncoder.encode(pageString),null);
             dataURL.setDisplayInterface(this);
             if(dataURL.executeURL()) {
                pageString  = dataURL.GetValues();
                showStatus.setMessage("Saved Chart Page Successfully : "+pageName);
                showStatus.storeMessage("Saved Chart Page Successfully : "+pageName);
             } 
             else {
                showStatus.setMessage("Error while saving chart : "+pageName);
                showStatus.storeMessage("Error while saving chart : "+pageName);
             }
           }
           catch(Exception e) {
              showStatus.setMessage("Exception in Save Chart Page : "+e.getLocalizedMessage());
              showStatus.storeMessage("Exception in Save Chart Page : "+e.getLocalizedMessage());
           }
       }

    //opens the save dialog for a grid, a chart or a chart page
    public void saveWindow(Object target) {
       // Prepares the modal save dialog; setVisible blocks until a button or key handler disposes
       // it. The target must be a Panel. An unchanged grid only rebuilds its trigger string. A
       // grid or page is offered its window title, reached as the panel's parent's parent, without
       // the [n] suffix, or a blank name when saveAs is off; a chart gets lastSavedTemplateName,
       // Chart1 at first.
       Panel panel = (Panel)target;
       if(panel instanceof Grid) {
           if(!((Grid)panel).isChanged) {
              ((Grid)panel).createTriggerString();
              showStatus.setMessage("No changes to Save.");
              return;
          }
          this.gridToSave = (Grid)panel;
          this.chartToSave = null;
          this.pageToSave = null;
       }
       else if(panel instanceof TAPanel) {
          this.chartToSave = (TAPanel)panel;
          this.gridToSave = null;
          this.pageToSave = null;
       }
       else if(panel instanceof TAPage) {
          this.pageToSave = (TAPage)panel;
          this.gridToSave = null;
          this.chartToSave = null;
       }
       else return;
       Frame parentFrame = new Frame("Save");
       saveDialog = new Dialog(parentFrame,"Save",true);
       saveDialog.addWindowListener(new WindowAdapter() {
          public void windowClosing(WindowEvent wE) {
             saveDialog.dispose();
          }
       });
       saveDialog.setResizable(false);
       saveDialog.addKeyListener(this);
       saveDialog.setLayout(new BorderLayout());
       saveTextField = new TextField("") ;
       if(lastSavedTemplateName == null || lastSavedTemplateName.equalsIgnoreCase(""))
           lastSavedTemplateName = "Chart1";
       if(this.chartToSave != null)
          saveTextField.setText(lastSavedTemplateName);
       else {
          String tmp = ((Window)panel.getParent().getParent()).getTitle();
          if(tmp.indexOf("[") != -1) {
             tmp = tmp.substring(0,tmp.indexOf("["));
          }
          if(!ParametersInfo.saveAs) tmp = "";
          saveTextField.setText(tmp.trim());
       }
       saveTextField.addKeyListener(this);
       OKSave = new Button ("Yes");
       OKSave.addActionListener(this);
       OKSave.addKeyListener(this);
       NOSave = new Button ("No");
       NOSave.addActionListener(this);
       NOSave.addKeyListener(this);
       CancelSave = new Button ("Cancel");
       CancelSave.addActionListener(this);
       CancelSave.addKeyListener(this);
       GridLayout gL = new GridLayout(1,3);
       gL.setHgap(10);
       Panel panel2 = new Panel(gL);
       panel2.add(OKSave);
       panel2.add(NOSave);
       panel2.add(CancelSave);
       saveDialog.add(saveTextField,"Center");
       saveDialog.add(panel2,"South");
       saveDialog.setBounds((saveDialog.getToolkit().getScreenSize().width - 180) / 2,
                                        (saveDialog.getToolkit().getScreenSize().height - 80) / 2,
                                        180,80);
       saveDialog.setVisible(true);
    }

    /**
     * Window manager callback: deleting a grid asks to save it, deleting a changed chart page asks
     * when prompting is on, and DELETEALL drops every feed key and re-registers the indices so
     * they keep updating.
     */
    public void windowEvent(String command,Component panel) {
       if(panel instanceof Grid && command.equalsIgnoreCase("delete")) {
          saveWindow(panel);
       }
       else if(receiveParams.charting && panel instanceof TAPage && command.equalsIgnoreCase("delete")) {
          if((!((TAPage)panel).isChanged) && (!((TAPage)panel).isActiveChartChanged()))  {
             showStatus.setMessage("No changes to Save");
          } else if(receiveParams.promptForSavingChartWindow) {
             saveWindow(panel);
          }
       }
       else if(command.trim().equalsIgnoreCase("DELETEALL")) {
          feedProcessor.deleteAllKeys();
          String[] indicesList = receiveParams.getIndicesList();
          for(int i=0;indicesList != null && i<indicesList.length;i++) {
             addKeyToDFC(indicesList[i]);
          }
       }
    }

    //creates the ticker tape applet
    private void addTicker() {
       // The ticker is as wide as the screen and 21 pixels minus twice the window inset high, so
       // 17 with an inset of 2.
       if(receiveParams.isTickerTapeEnabled) {
          tickerApplet = new AdvancedScrollingApplet(this,getToolkit().getScreenSize().width,
                                                           (21-2*windowManager.insetWidth),
                                                           receiveParams.getTickerColors("bgColor1"),
                                                           receiveParams.getTickerColors("fgColor1"),
                                                           receiveParams.getTickerColors("bgColor2"),
                                                           receiveParams.getTickerColors("fgColor2"),
                                                           receiveParams.getTickerColors("hoverBG"),
                                                           receiveParams.getTickerColors("hoverFG"),
                                                           receiveParams.tickerFont,
                                                           receiveParams.tickerFontStyle,
                                                           receiveParams.tickerFontSize,
                                                           "http://203.0.113.10:85/UnderConstruction.htm");
       }
       else {
          tickerApplet = new HorizontalScrollApplet(this,getToolkit().getScreenSize().width,
                                                           (21-2*windowManager.insetWidth),
                                                           receiveParams.getTickerColors("bgColor1"),
                                                           receiveParams.getTickerColors("fgColor1"),
                                                           receiveParams.getTickerColors("bgColor2"),
                                                           receiveParams.getTickerColors("fgColor2"),
                                                           receiveParams.getTickerColors("hoverBG"),
                                                           receiveParams.getTickerColors("hoverFG"),
                                                           receiveParams.tickerFont,
                                                           receiveParams.tickerFontStyle,
                                                           receiveParams.tickerFontSize,
                                                           "http://203.0.113.10:85/UnderConstruction.htm");
       }
       tickerApplet.initializeTicker();
    }

    //registers the indices and fills the indices choice list
    private void addIndices() {
       // Registers every index with the feed. With the choice box each ticker is added in order
       // and its position stored; a null index list leaves the choice empty and no positions map.
       String[] indicesList = receiveParams.getIndicesList();
       if(ParametersInfo.indicesChoiceBox) {
          indices = new Choice();
          indices.setBackground(receiveParams.indicesBgColor);
          if(indicesList == null) return;
          indicesPositions = new HashMap(0,(float)1);
       }
       for(int i=0;indicesList != null && i<indicesList.length;i++) {                
          String ticker = addKeyToDFC(indicesList[i]);
          if(ParametersInfo.indicesChoiceBox) {
             indices.add(ticker);
              indicesPositions.put(ticker.trim().toUpperCase(),new Integer(i));
          }
       }
   }

    //replaces the entry of an index in the indices choice list with its current value and change
    private void updateIndices(String index,String current,String prevCurrent) {
       // Rewrites an index entry as its name padded with spaces to the pixel width of twelve W
       // characters, followed by value and change. The entry is removed and reinserted at its
       // stored position, and the previous selection is restored. For 100 and 95 the text ends
       // '100 (+5.00) '. Indices not in the map or without a value are ignored.
       FontMetrics f = null;
       int width = 0;
       int width1 = 0;
       String absoluteChange = "";
       double nCurrent=0,nPrevCurrent=0,change=0;
       if(indicesPositions.get(index.toUpperCase()) == null || current == null) return; 
       if(prevCurrent != null) {
          nCurrent = Double.valueOf(current.trim()).doubleValue();
          nPrevCurrent = Double.valueOf(prevCurrent.trim()).doubleValue();
          change = nCurrent - nPrevCurrent;
          absoluteChange  =" ("+(change > 0?"+":"")+nf.format(change)+") ";       
       }
       int selectedIndex = indices.getSelectedIndex();
       int removeIndex = Integer.parseInt(String.valueOf(indicesPositions.get(index.toUpperCase())));
       indices.remove(removeIndex);
       if((f = indices.getGraphics().getFontMetrics()) != null) {
          width = f.stringWidth("WWWWWWWWWWWW");
          width1 = f.stringWidth(index);
       }
       else {
          width = 15;
          width1 = index.length();
       }
       while(width1 < width) {
          index = index + " ";
          if(f != null) { 
             width1 = f.stringWidth(index);
          }
          else width1 ++;
       }
       indices.insert(index+current+absoluteChange,removeIndex);
       indices.select(selectedIndex);
       if(ParametersInfo.indicesLables) tickerApplet.getIndicesData(index,current+absoluteChange,change);
       return;
    }

    //forwards order form and report requests to the trading calls
    public void openOrderForm(String formType,String ticker,String exchange,String currentPrice,
                                                                                       String qty)    {
        // Order form and report requests are forwarded to the trading calls when present.
        if(tradingCalls != null) tradingCalls.openOrderForm(formType,ticker,exchange,currentPrice,
                                                                                     qty);
    }    

    public void openFastOrderForm(String formType,String ticker,String exchange,String currentPrice,
                                                                                          String qty)    {
        if(tradingCalls != null) tradingCalls.openFastOrderForm(formType,ticker,exchange,currentPrice,
                                                                          qty);
    }    

    public void openMarginOrderForm(String formType,String ticker,String exchange,String qty)    {
        if(tradingCalls != null) tradingCalls.openMarginOrderForm(formType,ticker,
                                                                                          exchange,qty);
    }    

    public void openReport(String reportType,String ticker,String exchange)    {
        if(tradingCalls != null) tradingCalls.openReport(reportType,ticker,exchange);
    }    

    
    /**
     * Turns a field with a bracketed series into field~series: 'LTP[F1]' gives 'LTP~F1' and
     * 'A[x]B' gives 'AB~x'. Returns null without '[' or without ']'.
     */
    private String breakFldSID(String token) {
       String fld = null;
       int openSID,closeSID;
       if((openSID=token.indexOf("["))!=-1) {
          if((closeSID = token.indexOf("]"))==-1) return null;
          fld = token.substring(0,openSID)+
                token.substring(closeSID+1)+
                "~"+token.substring(openSID+1,closeSID);
       }
       return fld;
    }        

    
    /**
     * Validates only the field part, with any series removed.
     */
    public boolean isFieldSymbol(String token) {
     String fld ;
       if((fld = breakFldSID(token))==null)  fld = token;
       else fld = fld.substring(0,fld.indexOf("~"));
       return  ExchangeFields.isValidField(fld);
    }

    
    //This method is called by JParser and it retrieves the values of expression.
    public void getFieldSymbol(String UMC,String symbol,Value result)
    {
        // A plain symbol without '.' is prefixed with the exchange of the current cell. With a
        // series, EQ strips any futures suffix from the UMC and any other series replaces or adds
        // it: for UMC ABC~F1 and NSE.LTP[F2] the value of NSE.LTP is read for ABC~F2. The type
        // follows the field type of the original symbol, and a numeric field's value must parse as
        // a double.
        String fld;
        if((fld = breakFldSID(symbol)) == null)
        {
            fld = symbol;    
            if((fld.indexOf(".")==-1) && (formulaExchng!=null))
            {
                fld = formulaExchng.trim().toUpperCase()+"."+fld;
            }
        }
        else
        {
            int brkChar = fld.indexOf("~");
            String tmp = fld.substring(brkChar + 1);
            
            int brkChar2 = UMC.indexOf("~");
            boolean isEq = tmp.equalsIgnoreCase("EQ");
            if(isEq && (brkChar2 != -1))
                UMC = UMC.substring(0,brkChar2);                                                    
            else if(brkChar2 != -1)
                UMC =  UMC.substring(0,brkChar2) + fld.substring(brkChar);
            else if((!isEq) && (brkChar2 == -1))
                UMC = UMC +  fld.substring(brkChar);
            
            fld = fld.substring(0,brkChar);           
        }
                
        // result types: 0 = no value, 1 = numeric, 4 = text
        String tmp;
        if((tmp = feedProcessor.getQuoteFieldValue(UMC,fld)) == null)    
            result.type = Value.ttUnknown;                
        else if(ExchangeFields.getFieldType(symbol) == ExchangeFeedsInterface.NUMBER)
        {   
            result.type = Value.ttNumber;
            result.numberValue = Double.valueOf(tmp).doubleValue();
        }
        else
        {   
            result.type = Value.ttString;
            result.stringValue = tmp;        
        }
    }        

        
    /**
     * An application opens only http and https URLs, through the Windows URL handler with the URL
     * as a single argument. An applet calls the page's callwin function with the URL escaped for a
     * JavaScript string.
     */
    public void showHTMLReports(String url)
    {                
        if(isApplication)       
        {
            try
            {           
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
     * Escapes backslash, quotes, CR, LF and U+2028/U+2029, which end a JavaScript string literal,
     * so the text a'b becomes a\'b.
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

    
    /**
     * Shows the existing shortcut table window or creates it with the shortcut colours, fonts and
     * grid line settings.
     */
    public void showShortcutKeysTable()
    {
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

    
    /**
     * Copies the feed counters into the diagnostics dialog only while it is visible, so packet
     * callbacks do little work otherwise.
     */
    private void refreshDiagnosticsBox()
    {        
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
     * Only fixed toolbar actions are registered in toolbarIconsMap.
     */
    public void setIconEnabled(String action, boolean enable)
    {       
        ((ToolbarIcon)toolbarIconsMap.get(action)).setEnabled(enable);
    }

    
    /**
     * Builds the toolbar: fixed action icons, then URL icons, then empty panels filling the
     * remaining cells. The cell count is screen width / 40 - 26 with the active toolbar and no
     * security master, otherwise width / 21 - 26 with a 26 pixel gap, so 6 or 34 on a 1280 pixel
     * screen. Without fixed actions there is no toolbar. Rows give action or URL in column 0 and
     * help text in column 3.
     */
    private Panel createHTTPToolbar()
    {
        Panel toolbarPanel = null;
        ToolbarIcon tIcon = null;
        GridLayout gL = null;        
        int numberOfIcons;
        int gap = 26;
        
        toolbarIconsMap = new HashMap(0,1.0f);
        if(receiveParams.isActiveToolbarEnabled && !tradingCalls.gT)
        {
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
            return null;
        }
    }

    
    
    /**
     * Builds the add-security panel with a selector chosen like selectTicker's; null when the top
     * panel option is off or building fails.
     */
    private Panel createAddSecurityPanel()
    {
        try
        {
            Panel addSecurityPanel = null;
            if(!ParametersInfo.addSecurityFromTopPanel)
                return null;
            GetTicker gT = null;
            boolean bottomPanel = true;
            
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
            gT.fillSecurityPanel();
            
            return addSecurityPanel;
        }
        catch (Exception e)
        {
            return null;
        }
        
    }

    
    /**
    Invoked by the ToolbarIcon class when a toolbar button is clicked.<br>
    @param action the action that is associated with the toolbar button that was clicked.
    */
    public void toolBarAction(String action)
    {
        // EXIT, HELP and LOGIN work without a login; every other action needs a user name. Grid
        // actions are replayed as the active grid's own key events: F1 buy, F2 sell, Ctrl+F10
        // scrip alerts, Ctrl+Shift+A filters, Insert add, Delete remove, Ctrl+F3 EOD chart and
        // Ctrl+F2 intraday chart.
        StringTokenizer st = null;
        Object obj = null;

        String tmpString = null;
        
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
            // A user without a name hears a beep and gets the trading login.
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
            // The selector result ticker^exchange^template opens an intraday chart page (type I);
            // EODCHART does the same with type EOD.
            tmpString = selectTicker(receiveParams.exchangeList,false,true);        
            if(tmpString == null || tmpString.trim().length() == 0)
                return;
            st = new StringTokenizer(tmpString,"^");                    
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
            userAction = ADDTABPANEL;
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
     * Returns the assigned spelling of an exchange named exactly, ignoring case, in
     * assignedExchangeList; otherwise the exchange whose shortcut text the name contains, from
     * marketWatchExchangeList records EX~shortcut separated by '^', so with 'NSE~Alt+N' a command
     * containing Alt+N maps to NSE. Returns null when nothing matches or the list is missing.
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
		// Steps run in order so each service ends before the windows close: exit flag,
		// diagnostics, news, trading logout, feed keys, then the live feed or HTTP polling, window
		// manager, license and broadcast files. The finally block runs even after an exception: an
		// application ends the process, a batch user after a garbage collection, and an applet
		// with callJScrip calls the page's AppletClosed function.
		try 
		{
                    showStatus.setMessage("Exiting...");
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
			return;
		}
		finally
		{
                    if(isApplication)
                    {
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

    
    /**
     * Handles every menu, button and dialog action. Save dialog buttons come first, then commands
     * matched by their text, some including the padded shortcut shown in the menu. A command
     * naming an allowed exchange opens its market watch. Commands that do not return earlier reach
     * the market report, research, calculator and trading handlers, and the window manager finally
     * sees every command that did not return.
     */
    public void actionPerformed(ActionEvent aE){
        StringTokenizer st = null;
        windowManager.resetTimer();
        windowManager.lastSelectedObject = aE.getSource();
        isCancel = false;
        isOK = false;
         if(aE.getActionCommand().equalsIgnoreCase(ParametersInfo.menuUpdateScrollTickerName)){
           tradingCalls.executeTradingCalls(ParametersInfo.menuUpdateScrollTickerName);
            return;
        }
        // Yes saves according to the target chosen in saveWindow: a chart becomes an upper-case
        // template that is also the new default, a grid is saved and its window and tab renamed,
        // and a page is saved and marked unchanged.
        if (aE.getSource() == OKSave) {
            isOK = true;
            if (receiveParams.userName == null || receiveParams.userName.equals("")) {
                if (receiveParams.feedsAuthentication && tradingCalls.getSessionID()==null) {
                    showStatus.setMessage("You are not logged in Trading .....");
                }
                return;
            }

            String name = saveTextField.getText().trim();
            if (name == null || name.equals("")) {
                showStatus.setMessage("Window Name must be provided for saving");
                return;
            }

            if (gridToSave == null && pageToSave == null && chartToSave != null) {
                saveDialog.dispose();
                name = name.toUpperCase().trim();
                chartToSave.templateName = name;
                SaveChart saveChart = null;
                if (ParametersInfo.saveChartToDisk) {
                    saveChart = new SaveChart(chartToSave, receiveParams.SaveChartURL, receiveParams.userName, name,saveTemplate, showStatus,this);
                } else {
                    saveChart = new SaveChart(chartToSave, receiveParams.SaveChartURL, receiveParams.userName, name,saveTemplate, showStatus);
                }
                chartTemplatesMap.put(name, saveChart.chartWindowString);
                addToTemplatesList(name);
                defaultTemplate = name;
                lastSavedTemplateName = name;
                return;
            }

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


         // No closes the dialog without saving; Cancel does the same and sets isCancel.
         if (aE.getSource() == NOSave) {
            saveDialog.dispose();
            return;
        }

        if (aE.getSource() == CancelSave) { 
                  isCancel = true;
                 saveDialog.dispose();
                 return;
        }
        showStatus.setMessage("");
        
        if (aE.getActionCommand().trim().equalsIgnoreCase("Intraday Chart Page     Ctrl+I")) {
            if(tradingCalls.getSessionID()==null){
                return;
            }
            String ticker = selectTicker(receiveParams.exchangeList, false, true);            
            if (ticker == null) {
                return;
            }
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
            // Last Tick compares LTP colours with the indicator field and Prev Close with Close;
            // both continue to the remaining checks.
            ParametersInfo.ltpComparisonFieldIndex = ParametersInfo.ltpComparisonFieldIndex = feedProcessor.getQuoteFieldIndex(ExchangeFields.IndField);
           
            
        } else if (aE.getActionCommand().trim().equalsIgnoreCase("Prev Close")) {
            ParametersInfo.ltpComparisonFieldIndex = ParametersInfo.ltpComparisonFieldIndex = feedProcessor.getQuoteFieldIndex("Close");
       
        }
        // Chart commands act on the active window, which must hold a TAPage.
        if (aE.getActionCommand().trim().equalsIgnoreCase("New Security")) {
            ((TAPage) windowManager.activeWindow.getAddedComponent()).addNewSecurity(false, null);
            return;
        } else if (aE.getActionCommand().trim().equalsIgnoreCase("Indicators")) {
            ((TAPage) windowManager.activeWindow.getAddedComponent()).addIndicator();
            return;
        } else if (aE.getActionCommand().trim().equalsIgnoreCase("Data Window")) {
            Object tmpPanel;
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
            // Any other command that names an allowed exchange opens its default market watch.
            String exch = validateExchange(aE.getActionCommand().trim());
            if (exch != null) {
                addPanelsToApplet(exch);
                return;
            }
        }

        if (aE.getActionCommand().trim().startsWith("Open Market Watch") || aE.getActionCommand().trim().equalsIgnoreCase("Market Watch")) {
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
            userAction = ADDTABPANEL;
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
            // Connect reconnects and then continues to the following checks.
            makeFeedConnection(null);
        }
        if (aE.getActionCommand().trim().equalsIgnoreCase("Market Status")) {
            getMarketStatus();
        } else if (aE.getActionCommand().trim().startsWith("Disconnect") || aE.getActionCommand().trim().equalsIgnoreCase(disconnetString)) {
            // Disconnect drops the feed, restores the Connect menu item, clears the status panel
            // and marks a cache manager unsynchronised.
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
            // Diagnostics shows the dialog and fills its counters at once.
            if(diagnosticsDlg!=null){
                diagnosticsDlg.setVisible(true);
                refreshDiagnosticsBox();
            }          
        }else if(aE.getActionCommand().trim().equalsIgnoreCase("Connection Preferences")){
            // A new proxy settings dialog is built on each request; Escape or closing disposes it.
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

            proxyDialog.setLocation((windowManager.menuFrame.getToolkit().getScreenSize().width - 300) / 2, (windowManager.menuFrame.getToolkit().getScreenSize().height - 156) / 2);

            proxyDialog.setVisible(true);
            proxyDialog.toFront();
            proxyDialog.setResizable(false);
        }
        
        // A command starting with a configured market name opens that market's report list.
        if(ParametersInfo.markets!=null){
           for(int i=0;i<ParametersInfo.markets.length;i++){
               if(aE.getActionCommand().trim().startsWith(ParametersInfo.markets[i][0].trim()) ){
                   showMarketReports(ParametersInfo.markets[i][0].trim());
                   return;
               }
           }
        }
        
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
           // The future calculator is reused: when showing it is refilled and raised, otherwise it
           // is created once or cleared and shown non-modally. One trading implementation, matched
           // by class name, supplies its own calculator instead.
           if(!receiveParams.TradingClassName.equalsIgnoreCase("com.belmebex.powertrade.tradingui.TradeAnywhereTradingCalls")){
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
        // Help for the active window: Market Watch for grids, the window title otherwise, and the
        // index page for menu sources.
        if (aE.getActionCommand().trim().equalsIgnoreCase("PowerTradeHelp")) {
            String tmpTitle = "";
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
        // Commands not from a Grid or Table are forwarded to the trading calls with an equity
        // flag, which is false for Menu sources whose command starts with Derivative.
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
                if((aE.getSource() instanceof Table) && ((Table)aE.getSource()).Title.toUpperCase().startsWith("Derivative")){
                     equity = false;
                }
                if(!(aE.getSource() instanceof Grid) && !(aE.getSource() instanceof Table))
                     tradingCalls.executeTradingCalls(aE.getActionCommand(),equity);
        }
       windowManager.windowManagerMenuEvent(aE);
   }  //end of actionPerformed ()     

	
	public void mouseEntered(MouseEvent mE)
	{	
	}

	
	public void mouseExited(MouseEvent mE)
	{
	}

	
	/**
	 * Only double clicks on a report list open reports. For query mode the report is fetched first
	 * and a failed fetch aborts. The list frame is hidden, and the report opens in a new window or
	 * replaces the content of the window with the same headline.
	 */
	public void mouseClicked(MouseEvent mE)
	{	
		//Only double clicks are handled
		MarketReports mReports			=null;
		MarketReportsQMode mReportsQMode=null;
		java.awt.List list				=null;
		Frame frame						=null;
		
		if(mE.getClickCount() < 2)
		return;
		
		windowManager.resetTimer();
		//Check if the click is on a list in marketreports
		if(mE.getSource() instanceof java.awt.List){
			list		   =(java.awt.List)mE.getSource();
			frame		   =(Frame)list.getParent();
			if(frame.getTitle().equalsIgnoreCase("IndianMarketQMode")){
				mReportsQMode=(MarketReportsQMode)marketReportsMap.get(frame.getTitle().trim().toUpperCase());

				boolean result=getResultFromRulesEngine(list.getSelectedItem());
				if(!result)
					return;
				
								
			}else{
				mReports	   =(MarketReports)marketReportsMap.get(frame.getTitle().trim().toUpperCase());
			}
		}
		
		
		String headLine=list.getSelectedItem();
		if(headLine==null || headLine.trim().equalsIgnoreCase(""))
			return;
		
		frame.setVisible(false);
		
		//Check if the window name is already present
		if(windowManager.findWindowByName(headLine.trim())==null){
			//Create a window , add the report to the window
			long	windowHandle=windowManager.createWindow(headLine.trim(),"MARKETREPORT");
			windowManager.findWindowByWindowHandle(windowHandle).setVisible(true);
			if(frame.getTitle().equalsIgnoreCase("IndianMarketQMode")){
				windowManager.addComponent(windowHandle, 
						mReportsQMode.showReport(headLine.trim(),
												receiveParams.getMarketDepthColors("dataBGColor"),
												receiveParams.getMarketDepthColors("dataFGColor"),
												receiveParams.getMarketDepthColors("titleBGColor"),
												receiveParams.getMarketDepthColors("titleFGColor")));
	
			}else{
				windowManager.addComponent(windowHandle, 
						mReports.showReport(headLine.trim(),
												receiveParams.getMarketDepthColors("dataBGColor"),
												receiveParams.getMarketDepthColors("dataFGColor"),
												receiveParams.getMarketDepthColors("titleBGColor"),
												receiveParams.getMarketDepthColors("titleFGColor")));
			}	
		}else{
			//Get the window name handle
			Window winFrame=windowManager.findWindowByName(headLine.trim());	
			//Remove the previous report from the window and add a new one
			winFrame.removeAll();	
			if(frame.getTitle().equalsIgnoreCase("IndianMarketQMode")){
				winFrame.addComponent(mReportsQMode.showReport(headLine.trim(),
							receiveParams.getMarketDepthColors("dataBGColor"),
							receiveParams.getMarketDepthColors("dataFGColor"),
							receiveParams.getMarketDepthColors("titleBGColor"),
							receiveParams.getMarketDepthColors("titleFGColor")));
			}else{
				winFrame.addComponent(mReports.showReport(headLine.trim(),
							receiveParams.getMarketDepthColors("dataBGColor"),
							receiveParams.getMarketDepthColors("dataFGColor"),
							receiveParams.getMarketDepthColors("titleBGColor"),
							receiveParams.getMarketDepthColors("titleFGColor")));
			}
			winFrame.setVisible(true);
			
		}	
	}

	
	public void mousePressed(MouseEvent mE)
	{
		windowManager.resetTimer();
	}

	
	public void mouseReleased(MouseEvent mE)
	{
	}

	
	public void windowActivated(WindowEvent e)
	{
	}

	
	public void windowClosed(WindowEvent e)
	{
	}

	
	/**
	 * Frames using this listener, the report lists, are hidden rather than disposed so they can be
	 * shown again.
	 */
	public void windowClosing(WindowEvent e)
	{	
		if(e.getSource() instanceof Frame)
		((Frame)e.getSource()).setVisible(false);
		windowManager.requestFocusOnLastSelectedObject();
	}

	
	public void windowDeactivated(WindowEvent e)
	{
	}

	
	public void windowDeiconified(WindowEvent e)
	{
	}

	
	public void windowIconified(WindowEvent e)
	{
	}

	
	public void windowOpened(WindowEvent e)
	{
	}

	
	/**
	 * Enter in the save dialog saves like the Yes button, and Enter in a report list synthesizes a
	 * double click (MOUSE_CLICKED, id 500, click count 2). Escape closes the save dialog or hides
	 * the report list, then focus returns to the last selected object.
	 */
	public void keyPressed(KeyEvent kE)
	{
		windowManager.resetTimer();	
		String name="";
		if(kE.getKeyCode() == KeyEvent.VK_ENTER){
			if(receiveParams.userName == null || receiveParams.userName.equals("")){
				if(receiveParams.feedsAuthentication && tradingCalls.getSessionID()==null)
					showStatus.setMessage("You are not logged in Trading .....");
				return;
			}					
			
			if(kE.getSource()==saveTextField || kE.getSource()==OKSave){
				name = saveTextField.getText().trim();

				if(gridToSave==null && pageToSave==null && chartToSave!=null){
					saveDialog.dispose();	
					name = name.toUpperCase().trim();
					chartToSave.templateName = name;
					SaveChart saveChart=null;
					if(ParametersInfo.saveChartToDisk)
						saveChart=new SaveChart(chartToSave, receiveParams.SaveChartURL,
							receiveParams.userName, name, saveTemplate,showStatus,this);	
					else
						saveChart=new SaveChart(chartToSave, receiveParams.SaveChartURL,
								receiveParams.userName, name, saveTemplate,showStatus);
					
					chartTemplatesMap.put(name, saveChart.chartString);
					addToTemplatesList(name);
					defaultTemplate = name;
					lastSavedTemplateName = name;
				}else if(gridToSave!=null && pageToSave==null && chartToSave==null){
					String	oldWindowName=gridToSave.templateName;
					saveDialog.dispose();						
					gridToSave.templateName = name;
					gridToSave.saveTab(name);
					Window wnd=windowManager.findWindowByName(oldWindowName);
					if(wnd != null){
						wnd.changeTitle(name);
						windowManager.taskbar.renameTab(wnd.getWindowHandle(),name);
					}
				}else if(gridToSave==null && pageToSave!=null && chartToSave==null){
					String	oldWindowName=pageToSave.savedPageName;
					saveDialog.dispose();
					pageToSave.savedPageName=name;
					savePage(name);
					pageToSave.isChanged=false;
					Window wnd=windowManager.findWindowByName(oldWindowName);
					if(wnd != null){
						wnd.changeTitle(name);
						windowManager.taskbar.renameTab(wnd.getWindowHandle(),name);
					}
				}
			}
			else if (kE.getSource() instanceof java.awt.List){
				mouseClicked( new MouseEvent((Component)kE.getSource(),500,0,1,0,0,2,false));
			}
		}
		//if escape key is pressed
		else if (kE.getKeyCode() == KeyEvent.VK_ESCAPE) {				
			if(kE.getSource() == CancelSave || kE.getSource() == saveDialog || kE.getSource() == saveTextField || kE.getSource() == OKSave ){
				saveDialog.dispose();
			}
			else if (kE.getSource() instanceof java.awt.List){
				((Frame)((java.awt.List)kE.getSource()).getParent()).setVisible(false);
			}
			windowManager.requestFocusOnLastSelectedObject();
		}		
	}

	
	public void keyTyped(KeyEvent kE)
	{
	}

	
	public void keyReleased(KeyEvent kE)
	{
		
	}

	
	/**
	 * Builds the desktop string that loadDesktop reads: records name*type*x*y*width*height
	 * separated by '`'. Market watches use their template name without any [n] suffix, and unnamed
	 * or new grids are saved first. Charts append the page string, auto-save unnamed charts as
	 * templates named chartCount.i and save unnamed pages. News and market depth windows follow,
	 * depth windows named exchange.scrip.
	 */
	public String toString(){
		//Builds the workspace description of all open windows
		List windowsList=null;
		int i=0,count=0;
		String	returnString ="",tmp,delimiter1="*",delimiter2="`";
		Window	window=null;
		TAPage t;
		TAPanel	chart;
		Grid  g;
				
		windowsList=windowManager.getWindowListByType("MARKETWATCH");
		for (count=0;count<windowsList.size();count++){
			g=null;
			window=(Window)windowsList.get(count);
			g=(Grid)window.getAddedComponent();
			if(g.templateName != null &&
			   g.templateName.trim().length() > 0 &&
			   !g.newGrid )
			{
				tmp = g.templateName;
				//Drop any "[...]" suffix from the name
				int idx;
				if((idx = tmp.indexOf("[")) != -1)
					tmp = tmp.substring(0, idx).trim();
			}
			else
			{
				tmp = g.templateName;
				g.saveTab(g.templateName);
				if(window != null)
					window.changeTitle(tmp);
			}
			
			returnString	+=tmp+delimiter1+
							  "MarketWatch"+delimiter1+
							  String.valueOf(window.getBounds().x)+delimiter1+
							  String.valueOf(window.getBounds().y)+delimiter1+
							  String.valueOf(window.getBounds().width)+delimiter1+
							  String.valueOf(window.getBounds().height)+
							  delimiter2;
		}
		
		windowsList=windowManager.getWindowListByType("CHART");
		for (count=0;count<windowsList.size();count++){
			t=null;
			window=(Window)windowsList.get(count);
			t=(TAPage)window.getAddedComponent();
			
			for(i=0;i<t.chartList.size();i++){
				chart = t.getActiveChart();
				if (chart.templateName==null || chart.templateName.length()<=0) {
						chart.templateName = chartCount+"."+i;
						SaveChart saveChart=new SaveChart(chart, receiveParams.SaveChartURL,
								receiveParams.userName, chart.templateName, true,showStatus);	
						chartTemplatesMap.put(chart.templateName.toUpperCase(), saveChart.chartString);
						addToTemplatesList(chart.templateName);
				}					
			}
			
			if(t.savedPageName == null || t.savedPageName.trim().length() <= 0){
				t.savedPageName=window.getTitle();
				savePage(t.savedPageName,t);
			}
			
			returnString	   += t.savedPageName+delimiter1+
								  "Chart"+delimiter1+
								  String.valueOf(window.getBounds().x)+delimiter1+
								  String.valueOf(window.getBounds().y)+delimiter1+
								  String.valueOf(window.getBounds().width)+delimiter1+
								  String.valueOf(window.getBounds().height)+delimiter1+
								  t.toString(t.savedPageName,null,null,true)+
								  delimiter2;
		}

		windowsList=windowManager.getWindowListByType("NEWS");
		for (count=0;count<windowsList.size();count++){
			window=(Window)windowsList.get(count);
			returnString	+="NEWS"+delimiter1+
							  "NEWS"+delimiter1+
								String.valueOf(window.getBounds().x)+delimiter1+
							  String.valueOf(window.getBounds().y)+delimiter1+
							  String.valueOf(window.getBounds().width)+delimiter1+
							  String.valueOf(window.getBounds().height)+
							  delimiter2;
		}
		
		//Save all Marketdepth windows
		windowsList=windowManager.getWindowListByType("MARKETDEPTH");
		for (count=0;count<windowsList.size();count++){
			MarketDepth m;
			window=(Window)windowsList.get(count);
			m=(MarketDepth)window.getAddedComponent();
			returnString	+=m.exchange+"."+m.scrip+
							  delimiter1+
							  "MARKETDEPTH"+delimiter1+
							  String.valueOf(window.getBounds().x)+delimiter1+
							  String.valueOf(window.getBounds().y)+delimiter1+
							  String.valueOf(window.getBounds().width)+delimiter1+
							  String.valueOf(window.getBounds().height)+
							  delimiter2;
		}
		
		
		//Save all Marketdepth windows
		
		for (count=0;count<windowsList.size();count++){
			window=(Window)windowsList.get(count);
			returnString	+=window.getFiller()+"|"+window.getTitle().trim()+delimiter1+
							  "MARKETDEPTH"+delimiter1+
							  String.valueOf(window.getBounds().x)+delimiter1+
							  String.valueOf(window.getBounds().y)+delimiter1+
							  String.valueOf(window.getBounds().width)+delimiter1+
							  String.valueOf(window.getBounds().height)+
							  delimiter2;
		}
		return returnString;
	}

	
	/**
	 * Loads an ini file into paramHashTable; a failed read leaves the table as it was.
	 */
	public static void loadIni(String path){
		InputStream iStream =null;
		Properties paramTable =new Properties();
		try{
			paramTable.load(new FileInputStream(path));
			paramHashTable =paramTable;
		}catch (IOException e){
		}
	}

	
	/**
	 * Ini base folders exist only in application mode; an applet gets null.
	 */
	public String getImageBase(){
		if(isApplication)
			return (String)paramHashTable.get("IMAGESBASE");
		else
			return null;
	}

	
	public String getMastersBase(){
		if(isApplication)
			return (String)paramHashTable.get("MASTERSBASE");
		else
			return null;	
	}

	
	/**
	 * An application shows status text on its splash while one exists; an applet uses the browser
	 * status line.
	 */
	public void showStatus(String s){
		
		if(isApplication){
				if(splash!=null)
				splash.showMessage(s); 
		}
		else
		super.showStatus(s);
	}

	
	/**
	 * Application entry. Seven arguments start a batch session through invokeApplet: ini file,
	 * login ID, four numeric IDs parsed as shorts and the module list. Otherwise the first
	 * argument is the ini file, and with a LOGIN URL and feed authentication off a login dialog
	 * collects credentials first. Then init, start and doIntialTasks run. Any exception, including
	 * a missing first argument, exits with status 1.
	 */
	public static void main(String[] args){
		LoginExe user=null;
		try {
			if(args.length == 7) {
				MPApplet objMPApplet=new MPApplet();
				objMPApplet.invokeApplet(args[0],args[1],Short.valueOf(args[2]).shortValue(),Short.valueOf(args[3]).shortValue(),	Short.valueOf(args[4]).shortValue(), Short.valueOf(args[5]).shortValue(),args[6]);
				return;
			}
			
			if (args[0] != null) {
				int version = 1;
				loadIni(args[0]);
				
				String loginURL=(String)paramHashTable.get("LOGIN");
				
				//Optional version number
				String tmp = (String)paramHashTable.get("VERSIONNO");
				if( tmp != null) version = Integer.parseInt(tmp);				

				boolean feedsAuthentication=false;
				Object obj=paramHashTable.get("FEEDSAUTHENTICATION");
				
				if(obj != null) 
					feedsAuthentication = ( (String)obj ).equalsIgnoreCase("true");
															
				if(loginURL != null && !feedsAuthentication){
					tmp = (String)paramHashTable.get("LOGINACTION");
					user=new LoginExe(new Frame(), "Login Parameters", true,loginURL ,tmp,version);		
				}
				
			}
			else{
				System.exit(1);
			}
		
			MPApplet objMPApplet=new MPApplet();
		
			if(user!=null){
				objMPApplet.exeUserName=user.loginID;
				objMPApplet.exeUserPWD	=user.password;
				objMPApplet.proxySettings=user.proxySettings;
				
				if(objMPApplet.receiveParams == null)
					objMPApplet.receiveParams = new ReceiveParams(objMPApplet);
				
				objMPApplet.receiveParams.loginExeResponse = user.getResponse();
				
			}
			else{
				objMPApplet.exeUserName="";
				objMPApplet.exeUserPWD="";
			}
		
			objMPApplet.isApplication=true;
		
			String splashURL = (String)paramHashTable.get("SPLASH");
			objMPApplet.splash = new Splash(splashURL);
			objMPApplet.init();
			objMPApplet.start();
			// as a page does for the applet: the ticker starts scrolling and the saved desktop opens
			objMPApplet.doIntialTasks();
			objMPApplet.splash.exit();
		}catch (Exception e){
			System.exit(1);
		}
	}

	
	//Reset the feed connection and connect to the server again
	public void makeFeedConnection(String userID){
		// Reconnects under the trading session: the old connection is dropped and reinitialised,
		// the user ID replaced when given, and the session ID sent URL-encoded.
		if(receiveParams.feedsAuthentication && tradingCalls.getSessionID() == null){
			showStatus.setMessage("You are not logged in Trading .....");
			return;
		}
		
		feedProcessor.disconnect();
		showStatus.setMessage("");
		showStatus.setConnectMessage("");
		showStatus.setConnect(false);

		if (receiveParams.HTTPConnect) feedProcessor.setHTTPConnectOn();	
		
		feedProcessor.initializeConnection();

		if (userID !=null) feedProcessor.user=userID;
		feedProcessor.sessionNo= URLEncoder.encode(tradingCalls.getSessionID());
		feedProcessor.password = "xxxx";

		connectToFeed();
		showStatus.setMessage("Connecting to ticker plant...");
		showStatus.storeMessage("Connecting to ticker plant...");
	}

		
	/**
	 * Disconnects the feed and also closes every window.
	 */
	public void feedDisconnect(){
		feedProcessor.disconnect();
		windowManager.changeMenu(windowManager.mFile,disconnetString,connectString);
		showStatus.setConnectMessage("");
		showStatus.setConnect(false);
		showStatus.setMessage("");
		windowManager.closeAllWindows();
	}

	/**
	 * Chooses the feed server and connects. When round robin applies or several servers are given,
	 * the '^'-separated addresses and ports are asked in order; a reply host^port is used, while a
	 * failed request or RoundRobinFail moves to the next, and after the last the first address and
	 * port are used. A single server is used directly.
	 */
	private void connectToFeed()
	{
		String tmpString=null;
		String defaultServerIP=null;
		String defaultServerPort=null;
		boolean nowConnect=false;
		int counter=0;
		try {
			if (receiveParams.roundRobinSupported || receiveParams.userServerAddress.indexOf("^")!=-1){
				//Ask each configured server in turn for the feed server to use; fall back to the first one
				StringParser parserIP = new StringParser();
				String[] IPArray;
				IPArray = parserIP.parseString(receiveParams.userServerAddress, "^");
				String[] PortArray = parserIP.parseString(receiveParams.userTCPPort, "^");

				defaultServerIP = IPArray[0].trim();
				defaultServerPort = PortArray[0].trim();

				do{
					String url="http://"+IPArray[counter].trim()+":"+PortArray[counter].trim()+"/Services/"+ "com.belmebex.tradeanywhere.services.getRoundRobinServer"+"?System=Feed" +"&UserID=" +receiveParams.userName ;
					dataURL=new DataURL(url,null);
					dataURL.setDisplayInterface(this); 
					if(dataURL.executeURL()){					
						tmpString=dataURL.GetValues();
						if(tmpString!=null && !tmpString.equalsIgnoreCase("RoundRobinFail")){
							StringTokenizer stIP=new StringTokenizer(tmpString,"^");
							feedProcessor.serverIpAddress = stIP.nextToken().trim();
							feedProcessor.serverPortNumber =Integer.parseInt(stIP.nextToken().trim());
							nowConnect = true; 
						}else{
							showStatus.setMessage("No RoundRobin supported by Server");
							showStatus.storeMessage("No RoundRobin supported by Server");
							counter++;
							if(counter == IPArray.length){
								feedProcessor.serverIpAddress = defaultServerIP;
								feedProcessor.serverPortNumber =Integer.parseInt(defaultServerPort);
								nowConnect = true;
								break;
							}
						}
					}else{
						counter++;
						if(counter == IPArray.length){
							feedProcessor.serverIpAddress = defaultServerIP;
							feedProcessor.serverPortNumber =Integer.parseInt(defaultServerPort);
							nowConnect = true;
							break;
						}
					}
				}while(!nowConnect);
				
			}else{
				feedProcessor.serverIpAddress = receiveParams.userServerAddress;
				feedProcessor.serverPortNumber = Integer.parseInt(receiveParams.userTCPPort);
			}
			
			if(feedProcessor.initializeConnection())
				feedProcessor.connect();
		}catch (Exception e){
			showStatus.setMessage(e.getLocalizedMessage());
			showStatus.storeMessage(e.getLocalizedMessage());
		}
	}

	
	/**
	 * Always opens a fresh 380 by 157 market status window at the screen corner, deleting any open
	 * one first.
	 */
	public void getMarketStatus() {
		int x=0;
		int y=0;
		Window wnd=null;
		//Close any open market status window and open a new one
		if ((wnd=windowManager.findWindowByName("Market Status"))!=null){
			windowManager.deleteWindow(wnd.windowHandle);
		}
		
		if ((wnd=windowManager.findWindowByName("Market Status"))==null){
			long windowHandle=windowManager.createWindow("Market Status","INFORMATION");
			wnd=windowManager.findWindowByWindowHandle(windowHandle);
			wnd.windowType="Information";
			mktStatus=new MarketStatus(windowHandle,this,x,y); 
			windowManager.addComponent(windowHandle,mktStatus);
			mktStatus.setVisible(true);
			if(!mktStatus.isShowing()) wnd.setVisible(true);
			wnd.setBounds(x, y, 380, 157); 
			wnd.paint(wnd.getGraphics() );
		}
	}

	
	public void tradingKeyEventListener(KeyEvent kE){
		if (tradingCalls!=null) tradingCalls.tradingKeyEventListener(kE);
	}

	
	/**
	 * Adds a name unless the list already holds it, ignoring case; removeFromTemplatesList removes
	 * the first such match.
	 */
	public void addToTemplatesList(String name){
		for(int i=0; i<templatesList.size(); i++){
			if(((String)templatesList.get(i)).equalsIgnoreCase(name))
				return;
		}
		templatesList.add(name);
	}

	
	public void removeFromTemplatesList(String name){
		for(int i=0; i<templatesList.size(); i++){
			if(((String)templatesList.get(i)).equalsIgnoreCase(name)){
				templatesList.remove(i);
				break;
			}
		}
	}

    /**
     * Downloads the user's template names, split on ',' and '^', and stores each one's chart
     * string under its upper-case name, skipping names starting with <TMP. Each template costs one
     * further request, and a failing one is skipped.
     */
    public void loadAllChartTemplates() {

        java.util.StringTokenizer st = null;

        String tmpString = null;

        String temp = null;

        try {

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

            if (chartTemplatesMap == null)
                return;

            st = new java.util.StringTokenizer(tmpString, ",^");

            int size = st.countTokens();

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

    /**
     * Joins the template names with '^' after each, for example 'NONE^A^'; the order is that of
     * the HashMap keys.
     */
    public String getChartNamesList() {

        String returnStr = "";

        Iterator element = this.chartTemplatesMap.keySet().iterator();
        if (element == null)
            return null;

        while (element.hasNext())
            returnStr = returnStr + (String)element.next() + "^";

        return returnStr;
    }

    /**
     * The window is created on demand when message windows are enabled.
     */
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

        // Prints a component through the AWT print dialog; cancelling gives no job and nothing
        // prints.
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

    /**
     * Locks the terminal only when the trading calls report both login ID and password; returns
     * false otherwise.
     */
    public boolean lockWorkStation() {

        String user = tradingCalls.getLoginId();

        String pswd = tradingCalls.getPassword();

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

    /**
     * Clearing the proxy user makes the next getProxyData prompt for credentials again.
     */
    public void errorMessage(String msg) {

        if (proxySettings != null)
            proxySettings.setUserId(null);

        this.showStatus.setMessage(msg);

    }

    /**
     * Fills settings from cached proxy credentials, or asks once through ProxyDialog and caches
     * the answer; returns false when the dialog is not confirmed with OK.
     */
    public boolean getProxyData(ProxySettings settings) {

        if (proxySettings == null) {
            proxySettings = new ProxySettings();
        }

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
        // A scrip that already has a packet is flagged as updated from history and passes false
        // on, so only new scrips use the caller's flag.
        if (feedProcessor == null)
            return;

        QuotePacket qP = null;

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

    /**
     * Code lookups return null before the feed processor exists.
     */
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

        // Stored under EXCHANGE.code as given; getScripID upper-cases the whole key it looks up,
        // so entries are found only when stored in upper case.
        if (scripCodeMap == null)
            scripCodeMap = new HashMap(0, 1.0f);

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

        // The series part is upper-cased both on storing and in getToken.
        if (seriesCodeMap == null)
            seriesCodeMap = new HashMap(0, 1.0f);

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

        // Without exchange masters the UMC service names the scrip of an exchange code
        // ("ticker^name^exchange!code#"); its key is registered as a default scrip's is.
        if (scripCodeMap == null) {
            // The first record is accepted only when it lists exactly this exchange and code:
            // 'ABC^x^NSE!123' plus '^' contains '^NSE!123^' for NSE and 123, so ABC's keys are
            // registered and ABC is returned. Anything else gives null.
            try {
                DataURL dataURL = new DataURL(receiveParams.getUMCURL.trim() + "?tickerList=" + URLEncoder.encode(scripCode.trim(), "UTF-8")
                        + "&Exchange=" + exchange.trim(), null);
                String reply = dataURL.executeURL() ? dataURL.GetValues() : null;
                String first = (reply == null || reply.indexOf("#") == -1) ? "" : reply.substring(0, reply.indexOf("#")).trim();
                if ((first + "^").indexOf("^" + exchange.trim().toUpperCase() + "!" + scripCode.trim() + "^") != -1)
                    return addKeyToDFC(first);
            } catch (Exception e) {
            }
            return null;
        }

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

        // The flag is set before saveWindow, whose dialog handlers read it when saving.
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
        // Batch application start: loads the ini file, stores login and ID values as strings,
        // marks a batch user so exit ends through Runtime.exit, and runs init and start behind a
        // splash. It does not run doIntialTasks.
        if (iniName == null || iniName.length() <= 0) {
             return ;
        }

        loadIni(iniName);

        this.receiveParams = new ReceiveParams(this);

        this.receiveParams.loginId = loginId;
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

      // Only the active window's grid changes its grid lines; the list is consumed from the front.
      List v = windowManager.getWindowListByType("MARKETWATCH");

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
        // Writes request to broadcastFilePath/directory/name.txt, creating the folders and
        // replacing an existing file; RandomAccessFile.writeBytes keeps only the low byte of each
        // character.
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

            if (file.exists()) {
                file.delete();
                templateFile = new RandomAccessFile(tName, "rw");
            } else {
                templateFile = new RandomAccessFile(tName, "rw");
            }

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
        // made under the name that its callers check and write to
        File file = new File(folderName.trim());
        // mkdir creates one level only, so the parent must exist.
        if (!file.exists()) {
            file.mkdir();
        }

    }

    /**
     * Lists saved names in a folder under broadcastFilePath, without .txt and joined with '^'
     * after each; names starting with '^' are hidden. Files A.txt and ^T.txt give 'A^', and a
     * missing folder gives an empty string.
     */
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
             tmp = tmp.substring(0, tmp.indexOf(".txt")).trim();
             if (!tmp.trim().startsWith("^")) {
            tmpString = tmpString + tmp + "^";
     }
           }
         }
       }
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
       // Only the last line of the file counts; a missing file returns null.
       String dataString = null;

       String tName = this.broadcastFilePath + fileSeparator + "MWatch" + fileSeparator + file + ".txt";

       File tempfile = new File(tName);
       RandomAccessFile templateFile = null;

       try {
           if (tempfile.exists()) {
               templateFile = new RandomAccessFile(tName, "rw");
               String line = null;

               while ( (line = templateFile.readLine()) != null) {
                   dataString = line;
               }
               templateFile.close();

           }

       } catch (Exception e) {

           this.showStatus.setMessage("Error while loading market watch template " + file + " : " +
                               dataURL.errMsg);

           this.showStatus.storeMessage("Error while loading market watch template " + file + " : " +
                               dataURL.errMsg);

           return null;

       }
       return dataString;
   }

   /**
    * Returns the page name and the last line of its file, or null when the file is missing or
    * blank.
    */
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

   /**
    * Starts the ticker and restores the desktop when logged in, or when feeds need no
    * authentication.
    */
   public void doIntialTasks() {
     if (this.tickerApplet != null) {
       this.tickerApplet.startScroll();
     }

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
       // The IVR flag of the parameters enables IVR; the listener starts only when allowed and not
       // already running.
       if (receiveParams.isIVRFlag)
           ParametersInfo.isIVRAllowed = receiveParams.isIVRFlag;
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

       ivrListener = null;
   }

   /**********************************************************
    * Routine to Generate Exchange Code for Ticker List.
    ***********************************************************/

   private String generateExchangeCode(String tickerList, String Exchg) {
       // Builds '#'-terminated records in the addKeysToDFC format with each ticker as its own
       // code. For 'ABC^BSE.XYZ' and exchange NSE the result is
       // 'ABC^ABC^NSE!ABC#XYZ^XYZ^BSE!XYZ#'.
       java.util.StringTokenizer st = new java.util.StringTokenizer(tickerList, "^");
       String tmpTicker = null;
       String tmpExchg = null;
       String exchangeCodes = null;
       String UMCNoMapping = "";
       int idx = -1;

       while (st.hasMoreTokens()) {
           tmpTicker = st.nextToken();
           if ( (idx = tmpTicker.indexOf(".")) != -1) {
               tmpExchg = tmpTicker.substring(0, idx);
               tmpTicker = tmpTicker.substring(idx + 1);
           } else
               tmpExchg = Exchg;

           UMCNoMapping = UMCNoMapping + tmpTicker + "^" + tmpTicker + "^" +
                   tmpExchg + "!" + tmpTicker + "#";
       }

       exchangeCodes = UMCNoMapping;


       return exchangeCodes;
   }

   /**
    * Opens a market watch of report scrips with the generic default columns.
    */
   public void addMReportToMW(String exchg, String scripList, String title) {

       String tickerList = this.generateExchangeCode(scripList, exchg);

       setMainPanel(exchg, tickerList,
                     this.ExchangeFields.getDefaultColumnList("",false),null,"",title,false);

   }

     /**
      * With a title the URL becomes url::title.htm; URL and title pass to hh as one argument.
      */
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

    /**
     * The active grid window must exist and hold a Grid.
     */
    public Grid activeGrid(){

      Grid tmpGrid = null;

      Window win = windowManager.activeGridWindow;

      tmpGrid = (Grid)win.getAddedComponent();

      return tmpGrid;

    }

    /**
     * A positive MAXNUMOFMWATCHWINDOWS caps open market watches by gridCount, so with 5 and
     * gridCount 5 the next one is refused; 0 allows none, and a negative value sets no limit.
     */
    private boolean checkForScripLimitation() {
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

    /**
     * Index updates go to the trading calls unless the security master is in use.
     */
    public void updateIndices(String umc, String price, double change) {
      if (!this.tradingCalls.gT)
        this.tradingCalls.updateIndices(umc,price,change);
    }


  /**
   * The ticker exchange list is built once; its entries must be upper case, since the exchange is
   * upper-cased before the lookup.
   */
  private boolean isTickerExchangeValid(String exchange) {
    if (tickerExchangeList == null)
      tickerExchangeList = Arrays.asList(ParametersInfo.exchangeListForTicker);
    if(tickerExchangeList.contains(exchange.trim().toUpperCase()))
      return true;
    return false;
  }


    public boolean isImageExists(int imgLocation) {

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

         // A trailing EQ is removed from the symbol, and the key is the upper-case instrument plus
         // symbol, so OPT and ABCEQ give OPTABC. Cached maps are returned directly; others are
         // downloaded.
         if(exchange == null || exchange.equalsIgnoreCase(""))
             return null;
         Map<String,Map<String,String>> exchangeExpiryMap = this.derivativeExpDateMap.get(exchange.toUpperCase());

         if(exchangeExpiryMap == null || instrument == null || symbol == null || symbol.equalsIgnoreCase(""))
             return null;

         if(symbol.endsWith("EQ")){
             symbol = symbol.substring(0,symbol.lastIndexOf("EQ"));
         }

         String key = instrument.toUpperCase()+symbol.toUpperCase();

         if(exchangeExpiryMap.containsKey(key))
             return  exchangeExpiryMap.get(key);

         return createExpiryMap(exchange,  instrument,  symbol,  key , exchangeExpiryMap);

     }

    /*
     * This method will check min - max window
     */
    @Override
    public boolean checkMinMaxWindow(long windowHandle, String windowType) {
        // True when more than one window exists and this window's second maximise button flag is
        // off.
        boolean maxViewButton = windowManager.findWindowByWindowHandle(windowHandle).getMaxButton2();
        int count = windowManager.findNumberOfWindows(null);
        if ((count > 1) && maxViewButton == false)
            return true;
        else
            return false;
    }

    public long getWindowHandle(TAPage page) {
        // The page's window is found by its page name.
        return windowManager.findWindowByName(page.pageName).getWindowHandle();
    }

    private Map<String, String> createExpiryMap(String exchange, String instrument, String symbol, String key,
            Map<String, Map<String, String>> exchangeExpiryMap) {
        // Downloads expiry entries as '|'-separated key=value pairs, upper-cased and cached under
        // the key: 'a=b|c=d' gives A to B and C to D. A failed request, an empty reply or No data
        // found returns null and caches nothing.
        DataURL dataurl = null;
        Map<String, String> exchangeExpiryFromCache = null;

        if (receiveParams.longTermExpiryURL != null) {
            try {
                String _strURL = receiveParams.longTermExpiryURL.trim() + "?Exchange=" + exchange
                        + "&InstrumentType="
                        + instrument.trim() + "&Symbol=" + URLEncoder.encode(symbol, "UTF-8");

                dataurl = new DataURL(_strURL, null);
                if (!dataurl.executeURL())
                    return null;

                String aStr = dataurl.GetValues();
                if (!(aStr != null && !aStr.equalsIgnoreCase("") && !aStr.trim().equalsIgnoreCase("No data found"))) {
                    return null;
                }
                exchangeExpiryFromCache = new HashMap<String, String>();
                StringTokenizer stPipe = new StringTokenizer(aStr.trim(), "|");
                while (stPipe.hasMoreTokens()) {
                    int index = 0;
                    String strDate = stPipe.nextToken();

                    if ((index = strDate.indexOf("=")) != -1) {
                        exchangeExpiryFromCache.put(strDate.substring(0, index).toUpperCase(),
                                strDate.substring(index + 1, strDate.length()).toUpperCase());
                    }
                }
                exchangeExpiryMap.put(key, exchangeExpiryFromCache);
                return exchangeExpiryFromCache;
            } catch (Exception e) {
                // expiry data could not be fetched; no map is returned
            }
        }
        return null;
    }
}
