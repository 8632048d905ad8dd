/*
 * Abstract base for the window that searches for a security by ticker, company name or token and
 * hands the result to a GetTickerInterface as a new grid row. addSecurityPanel builds a one-row,
 * nine-column strip of choices and search fields, and subclasses fill and query it through the
 * abstract methods. openScripList shows a floating list window under whichever search field is
 * active, and removeScripList hides it, with the display flag tracking both. The expiry hash maps
 * are static, so every instance shares them.
 */
package com.belmebex.ui.grid;

import com.belmebex.mp2kmobile.MPApplet;
import com.belmebex.mp2kmobile.SearchChoice;
import com.belmebex.mp2kmobile.ShowStatus;
import com.belmebex.mp2kmobile.SpeedTextField;
import com.belmebex.mp2kmobile.WindowDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.List;
import java.awt.Panel;
import java.awt.Window;
import java.util.HashMap;

/**
 * Window used to search a ticker/company/token and create a new row
 */
public abstract class GetTicker extends WindowDialog {

    // variables
    protected boolean newDerivativeFeed = false; // Whether new derivative feed options are to be used.
    protected boolean derivatives = true;
    protected boolean technicals = false;
    protected boolean displatStatus = false;
    protected MPApplet mpApplet = null;
    protected ShowStatus showStatus = null;
    /**
     * Receives the result. It is set together with rowNo by setGetTickerInterface, which must be
     * called before a selection can be reported.
     */
    protected GetTickerInterface gTI = null; // Handler for this screen
    // labels used in the field which are selected
    protected static final String LBL_TICKERNAME = "Ticker";
    protected static final String LBL_COMPANYNAME = "Company";
    protected static final String LBL_TOKENNAME = "Token";

    public String exchange = null;
    public String templateName = null;
    protected String selectRowUrl = null;
    private String lastActiveTxt = LBL_TICKERNAME;
    /**
     * Target grid row. It stays at Integer.MAX_VALUE until setGetTickerInterface supplies a real
     * row.
     */
    protected int rowNo = Integer.MAX_VALUE;
    protected int hGap = 5;
    /**
     * Column index of the active search field in the nine-column panel, used to place the list
     * window under it.
     */
    private int multiplier = 3;
    /**
     * Fixed height in pixels of the floating list window.
     */
    private int htOfWindow = 80;
    /**
     * Width of one panel column, taken as a ninth of the screen width. It is computed once, when
     * the list window is first created.
     */
    private int tmpx;
    private int tmpy;




    //hash maps
    public static HashMap mapForExpiry = new HashMap();
    public static HashMap mapExpiryForOrderForm = new HashMap();
    public static HashMap mapMonthtoExpiry = new HashMap();
    public static HashMap mapExpiryNoToDate = new HashMap();
    public static HashMap mapExpiryOrderFormToDb = new HashMap();
    public static HashMap mapWeekExpiryForOrderForm = new HashMap();
    public static HashMap mapMonthExpiryUpdatevalue = new HashMap();
    public static HashMap mapWeekExpiryUpdatevalue = new HashMap();

    /**
     * Created lazily by openScripList and kept after removeScripList disposes it, so the same
     * window and list are reused later.
     */
    private Window listWnd = null;
    // components
    protected List scripList = null;
    protected SearchChoice chcExchange = null;
    protected SearchChoice chcSegment = null;
    protected SearchChoice chcSeries = null;
    protected SearchChoice chcExpDate = null;
    protected SearchChoice chcOptionType = null;
    protected SearchChoice chcStrikePrice = null;

    protected SpeedTextField txtTicker = null;
    protected SpeedTextField txtCompanyName = null;
    protected SpeedTextField txtToken = null;
    public Panel pnlAddSecurity = null;

    // Constructor
    public GetTicker(Frame parent, String urlSource, String Exchg, ShowStatus statusBar, int x, int y, int wd, int ht, boolean technicals, MPApplet mpApplet, boolean isNewDerivativeFeed, int maxMonths) {
        super(parent, true, mpApplet);
        this.technicals = technicals;
        this.mpApplet = mpApplet;
        this.newDerivativeFeed = isNewDerivativeFeed;
        selectRowUrl = urlSource;
        showStatus = statusBar;
    }

    // GetTicker handler
    public void setGetTickerInterface(GetTickerInterface getTickerInterface, int rowNo) {
        gTI = getTickerInterface;
        this.rowNo = rowNo;
    }

    // Override to change exchange selected
    public abstract void selectExchange(String exch, boolean selected);

    // Override to enable/disable exchange changes
    public abstract void disableExchange(boolean disableStatus);

    public abstract void setStrikePriceURL(String StrikePriceURL);



    // Override to change chart template names
    public abstract void setChartTemplateNames(String normalChartTemplate, String advancedChartTemplate);

    // Override to return ticker selected
    public abstract String getSelectedTicker();

    // Override to set ticker selected
    public abstract void setSelectedTicker(String ticker);

    // Override to return ticker + exch pair selected
    public abstract String getSelectedTicker(boolean addOnlyTicker);

    public abstract void setAddAll(boolean status);

    // Override to change table for search
    public abstract void setTable(String contract);


    //validation method

    public abstract boolean scripCodeValidation(String validateUrl, String inputString);

    // Override to return additional scrip details
    public abstract String getTickSizeFromMdb(String validateUrl, String idString);
    public abstract String getWareHouseLocation(String validateUrl, String idString);

    public abstract void fillExpiryDate(String inputString);


    // Adds UI panel for search
    public Panel addSecurityPanel() {
        pnlAddSecurity = new Panel(); // create panel
        // Nine columns, one per component added below. The add order fixes each field's column
        // index: ticker is 3, company is 7 and token is 8, which openScripList relies on.
        GridLayout gL = new GridLayout(1, 9); // set layout
        gL.setHgap(hGap);
        pnlAddSecurity.setLayout(gL);

        // create list & comboboxes
        scripList = new List();
        chcExchange = new SearchChoice();
        chcSegment = new SearchChoice();
        chcSeries = new SearchChoice();
        chcExpDate = new SearchChoice();
        chcOptionType = new SearchChoice();
        chcStrikePrice = new SearchChoice();

        // create search criteria
        txtTicker = new SpeedTextField();
        txtTicker.setName(LBL_TICKERNAME);
        txtCompanyName = new SpeedTextField();
        txtCompanyName.setName(LBL_COMPANYNAME);
        txtToken = new SpeedTextField();
        txtToken.setName(LBL_TOKENNAME);


        // add components to panel
        pnlAddSecurity.add(chcExchange);
        pnlAddSecurity.add(chcSegment);
        pnlAddSecurity.add(chcSeries);
        pnlAddSecurity.add(txtTicker);
        pnlAddSecurity.add(chcExpDate);
        pnlAddSecurity.add(chcOptionType);
        pnlAddSecurity.add(chcStrikePrice);
        pnlAddSecurity.add(txtCompanyName);
        pnlAddSecurity.add(txtToken);

        // return populated panel
        return pnlAddSecurity;
    }


    // override to read info from database and fill the array
    public abstract void fillSecurityPanel();

    /**
     * An unknown sender leaves multiplier at its last value. The x position is hGap + tmpx *
     * multiplier. For example, on a 1800-pixel-wide screen tmpx is 200, so the ticker list sits at
     * x = 605 with width 195 and height 80.
     */
    public void openScripList(String sender) {
        if (sender.equalsIgnoreCase(LBL_TICKERNAME))
            multiplier = 3;
        else if (sender.equalsIgnoreCase(LBL_COMPANYNAME))
            multiplier = 7;
        else if (sender.equalsIgnoreCase(LBL_TOKENNAME))
            multiplier = 8;

        try {
            // When focus moves to a different search field, the previous results are cleared and
            // the existing window is moved under the new field.
            if (!sender.equalsIgnoreCase(lastActiveTxt) && listWnd != null) {
                lastActiveTxt = sender;
                scripList.removeAll();
                listWnd.setBounds((hGap + (tmpx * multiplier)), tmpy, (tmpx - hGap), htOfWindow);
            }
            if (listWnd == null) {
                Frame parentFrame = mpApplet.windowManager.menuFrame;
                // Uses the menu frame as owner when there is one. Otherwise it falls back to a
                // fresh Frame, because a Window needs an owner.
                listWnd = new Window((parentFrame == null) ? new Frame() : parentFrame);
                getBounds();
                tmpx = (getToolkit().getScreenSize().width / 9);
                // The vertical position comes from the window manager's offsetUp rather than from
                // this dialog.
                tmpy = mpApplet.windowManager.offsetUp;
                listWnd.setBackground(Color.white);
                listWnd.setBounds((hGap + (tmpx * multiplier)), tmpy, (tmpx - hGap), htOfWindow);
                listWnd.setLayout(new BorderLayout());
                listWnd.add(scripList, BorderLayout.CENTER);
                lastActiveTxt = sender;
            }
            if (listWnd != null && !listWnd.isShowing())
                listWnd.setVisible(true);
            setDisplayStatus(true);
        } catch (Exception e) {
        }
    }

    public void removeScripList() {
        // The flag is cleared whether or not the list window was ever created.
        setDisplayStatus(false);
        if (listWnd != null)
            listWnd.dispose();
    }

    public boolean getDisplayStatus() {
        return displatStatus;
    }

    public void setDisplayStatus(boolean status) {
        displatStatus = status;
    }

    /**
     * The default returns the selection unchanged. Subclasses may override it to map a table
     * selection to an exchange code.
     */
    public String getExchangeCode(String tableName, String select) {
        return select;
    }


    /**
     * Segment is not used here. The call goes to the two-argument form, so an override of that
     * form also covers this one.
     */
    public String getExchangeCode(String tableName, String select, String Segment) {
        return getExchangeCode(tableName, select);
    }


    public abstract void fillOnTickExpiryDate(String month, String week, String optionSymbol);
}
