/*
 * Builds an AWT order panel for a two-leg margin order: a fresh Market order plus a StopLoss cover
 * order on the opposite side, sharing one scrip, quantity, client and trading account. The
 * selected exchange drives what the expiry, order term, instrument, option type and trading
 * account combos hold, and the fresh buy/sell choice sets the cover side, the colours and the
 * window title. Scrips arrive through setValues, either directly or from the ticker search
 * callback insertNewTicker, and setScrip splits a contract string into the derivative fields.
 * Submission takes two steps: executeOrder validates and relabels Submit to "Ctrl", and a Ctrl
 * press or a second Enter places the order. makePendingOrder then reads tradingCalls.response and
 * adds one pending-report row per leg. The constructor only stores settings, so initialize must
 * run before any other method touches the components.
 */
package com.belmebex.tradeanywhereexe.tradingui;

import com.belmebex.mp2kmobile.ExchangeAttributes;
import com.belmebex.mp2kmobile.WindowManager;
import com.belmebex.tradeanywhere.security.Scrip;
import com.belmebex.fasttrade.tradingcontrol.TradeAnywhereOrder;
import com.belmebex.ui.grid.GetTicker;
import com.belmebex.ui.grid.GetTickerInterface;
import com.belmebex.ui.grid.SelectSecurityFromServer;
import com.belmebex.util.ComboBox;
import com.belmebex.util.StringParser;
import com.belmebex.util.dataurl.DataURL;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Margin Plus order form.
 * Holds the GUI components (combo boxes, text fields, buttons) for a fresh
 * market order and its stop loss cover order. The derivative related fields
 * like Expiry, Strike Price and Option Type are only enabled for derivative
 * exchanges.
 */

public class MarginOrderForm extends Panel implements ActionListener, KeyListener,
        ItemListener, FocusListener, GetTickerInterface, TextListener {

	
    //UI variables

    private Label lblExchange = null;
    /**
     * Label fields are created in addAllInputs and stay null until initialize runs.
     */
    private Label lblStock = null;
    private Label lblExpiry = null;
    private Label lblStkPrice = null;
    private Label lblOptType = null;
    private Label lblInstrument = null;

    private Label lblBuySellFresh = null;
    private Label lblBuySellCover = null;

    private Label lblQuantity = null;
    private Label lblOrderTerm = null;
    private Label lblOrderTypeFresh = null;
    private Label lblOrderTypeCover = null;
    private Label lblLimitRate = null;
    private Label lblTriggerRate = null;

    private Label lblClientCode = null;
    private Label lblTradingAcc = null;
    private Label lblDeliveryType = null;

    private Label lblFreshOrder = null;
    private Label lblCoverOrder = null;

    /**
     * The fresh and cover order-type and cover buy/sell combos each get a single fixed item in
     * setInitialValues and are disabled, so the user only chooses the fresh side.
     */
    private ComboBox choOrderTypeFresh = null;
    private ComboBox choBuySellFresh = null;
    private ComboBox choBuySellCover = null;
    private ComboBox choOrderTypeCover = null;
    private ComboBox chcTradingAcc = null;
    private ComboBox chcDeliveryType = null;
    private ComboBox chcExpiry = null;
    private ComboBox chcOptType = null;
    private ComboBox chcOrderTerm = null;
    private ComboBox chcInstrument = null;
    private ComboBox chcExchange = null;
    /**
     * txtStock holds the bare symbol; the contract suffix is rebuilt from the derivative combos by
     * makeSID when the order is placed.
     */
    private TextField txtStock = null;
    private TextField txtQuantity = null;
    private TextField txtLimitRate = null;
    private TextField txtTriggerRate = null;
    /**
     * Client code field; for non-dealers initialize fills it with the logged-in client code and
     * disables it.
     */
    private TextField txtSubClient = null;
    private TextField txtStkPrice = null;

    /**
     * Status line for validation errors, prompts and server replies; every call to showMessage
     * writes here.
     */
    private Label strMessage = null;

    private Button btnSubmit = null;
    private Button btnCancel = null;
    private Button btnClear = null;

    // Variables

    public final int HEIGHT = 130;
    /**
     * Overall size of the inner panel that initialize places at the origin; every component is
     * positioned by absolute bounds inside it.
     */
    public final int WIDTH = 864;
    public final int HSPACING = 3;
    public final int TXTFLDHEIGHT = 20;
    /**
     * Each label is drawn one field height above its input, so with FIRSTROWY 23 and TXTFLDHEIGHT
     * 20 the first-row captions sit at y 3 and the second-row captions at y 50.
     */
    public final int FIRSTROWY = 23;
    public final int SECONDROWY = 70;
    /**
     * Maps "clientCode.tradingAccount" to that account's type string; displayTradingAccounts fills
     * it and changeTradingAccount reads it to choose delivery types.
     */
    private HashMap tradAccountMap = null;

// Coordinates and Dimensions for Label & Text
//======================== Label1: Fresh Order ===================================================
    private final int LBLFRESHORDERX = 3;
    /**
     * First-row x positions are chained: each is the previous x plus its width plus HSPACING. With
     * these widths the exchange combo starts at 46, buy/sell at 109, client code at 162, trading
     * account at 245, delivery type at 318, order type at 401, symbol at 464, expiry at 552,
     * strike at 635, option type at 698, quantity at 746 and order term at 804, ending at 854
     * inside the 864 width.
     */
    private final int LBLFRESHORDERY = FIRSTROWY;
    private final int LBLFRESHORDERWIDTH = 40;
    private final int LBLFRESHORDERHEIGHT = TXTFLDHEIGHT;
//======================== Choice1: Exchange =====================================================
    private final int CHOICEEXCHANGEX = LBLFRESHORDERX + LBLFRESHORDERWIDTH + HSPACING;
    /**
     * Resizing any first-row field shifts every field to its right, because each x is derived from
     * its neighbour's x and width.
     */
    private final int CHOICEEXCHANGEY = FIRSTROWY;
    private final int CHOICEEXCHANGEWIDTH = 60;
    private final int CHOICEEXCHANGEHEIGHT = TXTFLDHEIGHT;
//======================== Choice2: Buy/Sell(Fresh) ==============================================
    private final int choBuySellFreshX = CHOICEEXCHANGEX + CHOICEEXCHANGEWIDTH + HSPACING;
    private final int choBuySellFreshY = FIRSTROWY;
    private final int choBuySellFreshWIDTH = 50;
    private final int choBuySellFreshHEIGHT = TXTFLDHEIGHT;
//======================== CHOICE3: Client Code==========================================
    private final int CHOICEACCREFCODEX = choBuySellFreshX + choBuySellFreshWIDTH + HSPACING;
    private final int CHOICEACCREFCODEY = FIRSTROWY;
    private final int CHOICEACCREFCODEWIDTH = 80;
    private final int CHOICEACCREFCODEHEIGHT = TXTFLDHEIGHT;
//======================== CHOICE4: Trading Account =================================================
    private final int CHOICETRADINGACCX = CHOICEACCREFCODEX + CHOICEACCREFCODEWIDTH + HSPACING;
    private final int CHOICETRADINGACCY = FIRSTROWY;
    private final int CHOICETRADINGACCWIDTH = 70;
    private final int CHOICETRADINGACCHEIGHT = TXTFLDHEIGHT;
//======================== CHOICE5: Delivery Type =================================================
    private final int CHOICEDELIVERYTYPEX = CHOICETRADINGACCX + CHOICETRADINGACCWIDTH + HSPACING;
    private final int CHOICEDELIVERYTYPEY = FIRSTROWY;
    private final int CHOICEDELIVERYTYPEWIDTH = 80;
    private final int CHOICEDELIVERYTYPEHEIGHT = TXTFLDHEIGHT;
//======================== Choice6: Order Type(fresh) ==============================================
    private final int choOrderTypeFreshX = CHOICEDELIVERYTYPEX + CHOICEDELIVERYTYPEWIDTH + HSPACING;
    private final int choOrderTypeFreshY = FIRSTROWY;
    private final int choOrderTypeFreshWIDTH = 60;
    private final int choOrderTypeFreshHEIGHT = TXTFLDHEIGHT;

//  ====================== Text1: Script =====================================================
    private final int TXTSCRIPX = choOrderTypeFreshX + choOrderTypeFreshWIDTH + HSPACING;
    private final int TXTSCRIPY = FIRSTROWY;
    private final int TXTSCRIPWIDTH = 85;
    private final int TXTSCRIPHEIGHT = TXTFLDHEIGHT;
//  ==================== CHOICE7: Expiry ====================================================
    private final int CHOICEEXPIRYX = TXTSCRIPX + TXTSCRIPWIDTH + HSPACING;
    private final int CHOICEEXPIRYY = FIRSTROWY;
    private final int CHOICEEXPIRYWIDTH = 80;
    private final int CHOICEEXPIRYHEIGHT = TXTFLDHEIGHT;
//  =================== Text2: Strike Price ===================================================
    private final int TXTSTRIKEPRICEX = CHOICEEXPIRYX + CHOICEEXPIRYWIDTH + HSPACING;
    private final int TXTSTRIKEPRICEY = FIRSTROWY;
    private final int TXTSTRIKEPRICEWIDTH = 60;
    private final int TXTSTRIKEPRICEHEIGHT = TXTFLDHEIGHT;
//  ================== CHOICE8: Option Type =================================================
    private final int CHOICEOPTIONX = TXTSTRIKEPRICEX + TXTSTRIKEPRICEWIDTH + HSPACING;
    private final int CHOICEOPTIONY = FIRSTROWY;
    private final int CHOICEOPTIONWIDTH = 45;
    private final int CHOICEOPTIONHEIGHT = TXTFLDHEIGHT;
//  =================== Text3: Quantity ======================================================
    private final int TXTQUANTITYX = CHOICEOPTIONX + CHOICEOPTIONWIDTH + HSPACING;
    private final int TXTQUANTITYY = FIRSTROWY;
    private final int TXTQUANTITYWIDTH = 55;
    private final int TXTQUANTITYHEIGHT = TXTFLDHEIGHT;
//  ================== Choice9: Order Term ===================================================
    private final int CHOICEORDERTERMX = TXTQUANTITYX + TXTQUANTITYWIDTH + HSPACING;
    private final int CHOICEORDERTERMY = FIRSTROWY;
    private final int CHOICEORDERTERMWIDTH = 50;
    private final int CHOICEORDERTERMHEIGHT = TXTFLDHEIGHT;

//============================= END FIRST ROW ========================================
//============================= START SECOND ROW =====================================
//========================================= Label3: Cover Order =========================================
    private final int LBLCOVERORDERX = 3;
    /**
     * The second row chains the same way from x 3: cover order type at 46, cover buy/sell at 129,
     * trigger at 212, limit at 295 and instrument at 378, ending at 458.
     */
    private final int LBLCOVERORDERY = SECONDROWY;
    private final int LBLCOVERORDERWIDTH = 40;
    private final int LBLCOVERORDERHEIGHT = TXTFLDHEIGHT;
//========================================= Choice6: Order Type(Cover) ====================================
    private final int choOrderTypeCoverX = LBLCOVERORDERX + LBLCOVERORDERWIDTH + HSPACING;
    private final int choOrderTypeCoverY = SECONDROWY;
    private final int choOrderTypeCoverWIDTH = 80;
    private final int choOrderTypeCoverHEIGHT = TXTFLDHEIGHT;
//========================================= Choice5: Buy/Sell(Cover) ===================================
    private final int choBuySellCoverX = choOrderTypeCoverX + choOrderTypeCoverWIDTH + HSPACING;
    private final int choBuySellCoverY = SECONDROWY;
    private final int choBuySellCoverWIDTH = 80;
    private final int choBuySellCoverHEIGHT = TXTFLDHEIGHT;
//========================================= TXT4: Trigger Rate ===============================================
    private final int TXTTRIGGERRATEX = choBuySellCoverX + choBuySellCoverWIDTH + HSPACING;
    private final int TXTTRIGGERRATEY = SECONDROWY;
    private final int TXTTRIGGERRATEWIDTH = 80;
    private final int TXTTRIGGERRATEHEIGHT = TXTFLDHEIGHT;
//========================================= TXT5: Limit Rate ================================================
    private final int TXTLIMITRATEX = TXTTRIGGERRATEX + TXTTRIGGERRATEWIDTH + HSPACING;
    private final int TXTLIMITRATEY = SECONDROWY;
    private final int TXTLIMITRATEWIDTH = 80;
    private final int TXTLIMITRATEHEIGHT = TXTFLDHEIGHT;
//========================================= Choice10: Instrument ===============================================
    private final int CHOICEINSTRUMENTX = TXTLIMITRATEX + TXTLIMITRATEWIDTH + HSPACING;
    private final int CHOICEINSTRUMENTY = SECONDROWY;
    private final int CHOICEINSTRUMENTWIDTH = 80;
    private final int CHOICEINSTRUMENTHEIGHT = TXTFLDHEIGHT;
//========================================= Button1: Submit =================================================
    private final int BTNSUBMITX = 641;
    private final int BTNSUBMITY = SECONDROWY;
    private final int BTNSUBMITWIDTH = 60;
    private final int BTNSUBMITHEIGHT = TXTFLDHEIGHT;
//========================================= Button2: Cancel ===================================================
    private final int BTNCANCELX = 704;
    private final int BTNCANCELY = SECONDROWY;
    private final int BTNCANCELWIDTH = 60;
    private final int BTNCANCELHEIGHT = TXTFLDHEIGHT;
//========================================= Button3: Clear ======================================================
    private final int BTNCLEARX = 767;
    private final int BTNCLEARY = SECONDROWY;
    private final int BTNCLEARWIDTH = 60;
    private final int BTNCLEARHEIGHT = TXTFLDHEIGHT;

// ========================================= label : message =========================================================
    private final int STRMESSAGEX = 1;
    /**
     * The message line sits under the second row and spans nearly the full panel width.
     */
    private final int STRMESSAGEY = 105;
    private final int STRMESSAGEWIDTH = 861;
    private final int STRMESSAGEHEIGHT = TXTFLDHEIGHT;

    //Variables for Order Placing

    private String strMatchAccount = null;
    /**
     * Snapshots of the form fields, refreshed by gatherAllValues at the start of every button
     * action.
     */
    private String strTradAccount = null;
    private String strDeliveryType = null;
    private String strScrip = null;
    private String strQuantity = null;
    private String strOrderTerm = null;
    private String strLimitRate = null;
    private String strTriggerRate = null;
    private String strOrderTypeF = null;
    private String strOrderTypeC = null;
    private String strBuySellF = null;
    private String strBuySellC = null;
    /**
     * Last token of the selected exchange's delivery terms list, set by changeExchange and passed
     * both to the order call and to the pending-report rows.
     */
    private String deliveryTerms = null;
    private Font font = new Font("Verdona", Font.BOLD, 10);
    public String title = null;
    /**
     * Shared trading services: session, client data, exchange attributes, URLs, the order call and
     * the response read by makePendingOrder.
     */
    private TradeAnywhereTradingCalls tradingCalls = null;
    /**
     * Ticker search dialog; kept so that a search opened while one is still showing reuses the
     * same window.
     */
    private GetTicker gT = null;
    /**
     * Exchange name last passed to setValues; setScrip reads it to decide whether to ask the quote
     * service for a commodity expiry.
     */
    private String tmpExchangeName = null;
    /**
     * Step used by the quantity arrow keys on FONSE, NCDEX and MCX; only loadMarketLot sets it, so
     * it stays 0 until a lot has been loaded.
     */
    private int marketLotQuantity = 0;
    /**
     * Set through setProcessing while an order is in flight; the Ctrl handler refuses to place
     * another order while it is true.
     */
    private boolean isProcessing = false;
    /**
     * True once validateFields has passed and the Submit button reads "Ctrl"; cleared after
     * placing or on any other key.
     */
    private boolean submitFlag = false;
    /**
     * Default colours, replaced in the constructor by the values from receiveParams.
     */
    private Color buyColor = Color.decode("#33ccff");
    private Color sellColor = Color.decode("#ff3366");
    private Color labelColor = Color.black;
    private Color buyBtnBGColor = Color.blue;
    private Color buyBtnFGColor = Color.white;
    private Color sellBtnBGColor = Color.red;
    private Color sellBtnFGColor = Color.white;
    /**
     * Formatter with at least two fraction digits, used only by findOutTickSize so that a value
     * such as 100 is checked as "100.00".
     */
    private NumberFormat numFor = NumberFormat.getInstance();

    /**
     *
     * @param tradingCalls
     * trading related functions.
     * @param title
     * title of the form
     *
     * all initializations are done
     */
    public MarginOrderForm(TradeAnywhereTradingCalls tradingCalls, String title) {
        // All colours come from the shared receive parameters, so the defaults on the fields only
        // matter if those parameters are themselves unset.
        this.tradingCalls = tradingCalls;
        buyColor = tradingCalls.receiveParams.buyOrderBG;
        sellColor = tradingCalls.receiveParams.sellOrderBG;
        labelColor = tradingCalls.receiveParams.orderFormLabelFG;
        buyBtnBGColor = tradingCalls.receiveParams.buyOrderButtonBG;
        buyBtnFGColor = tradingCalls.receiveParams.buyOrderButtonFG;
        sellBtnBGColor = tradingCalls.receiveParams.sellOrderButtonBG;
        sellBtnFGColor = tradingCalls.receiveParams.sellOrderButtonFG;
        this.title = title;
        setFont(font);
        // A null layout means every child is placed by its own setBounds call; nothing is laid out
        // automatically.
        setLayout(null);
        numFor.setMinimumFractionDigits(2);
        // Components are not built here, so setValues or any handler called before initialize
        // would find null fields.
        tradAccountMap = new HashMap();
    }

    /**
     * All GUI Components are added to form
     * and renders the form.
     */
    public void initialize() {

// Add all inputs - Text Fields and Combo Boxes
        Panel panel = addAllInputs();
        // addAllInputs must run first, because it creates every component and wires the listeners
        // that the rest of initialize depends on.
        panel.setBounds(0, 0, WIDTH, HEIGHT);
        add(panel);

//Add Key Listeners for the Form and Components
        addKeyListeners();

        // Non-dealers may only trade for themselves, so their client code is fixed; dealers start
        // with the active client and can change it.
        if (!tradingCalls.isDealer) {
            txtSubClient.setText(tradingCalls.ClientCode);
            txtSubClient.setEnabled(false);
        } else {
            txtSubClient.setText(tradingCalls.activeClientCode);
            txtSubClient.setEnabled(true);
        }

// Set the initial Values
        setInitialValues();

//Fill the exchange dependent values
        changeExchange();
        buySellChange();

    }

    /**
     * Sets the given details in the components of the form.
     * @param exchg
     * @param buySell
     * @param scrip
     * @param qty
     */
    public void setValues(String exchg, String buySell, String scrip, String qty) {
        // A scrip containing "~" is a derivative contract, so "NSE" is turned into "FONSE" for it;
        // for example exchg "NSE" with "NIFTY~F:1-MON" selects FONSE.
        if (exchg != null && exchg.length() > 0) {
            if (exchg.equalsIgnoreCase("NSE")) {
                if (scrip.indexOf("~") > 0) {
                    exchg = "FO" + exchg;
                }
            }
            // Combo items are stored in upper case, so the name is upper-cased before selecting;
            // changeExchange then refills the dependent combos and clears quantity and prices.
            chcExchange.select(exchg.toUpperCase());
            changeExchange();
        }
        if (buySell != null && buySell.length() > 0) {
            // Any side text starting with "Buy" selects Buy; every other non-empty text selects
            // Sell.
            if (buySell.startsWith("Buy")) {
                choBuySellFresh.select("Buy");
            } else {
                choBuySellFresh.select("Sell");
            }
            buySellChange();
        }
        // The quantity is set after changeExchange, which would otherwise wipe it.
        if (qty != null) {
            txtQuantity.setText(qty);
        }
        // Must be set before setScrip, which reads it to look up commodity expiries.
        tmpExchangeName = exchg;
        setScrip(scrip);

        // Without the UMC key, derivative symbols on FONSE and NMCE drop a trailing "EQ" suffix,
        // so "INFYEQ" becomes "INFY".
        if (!tradingCalls.app.receiveParams.UMCKeyOn) {
            if ((exchg.equalsIgnoreCase("FONSE") || exchg.equalsIgnoreCase("NMCE"))
                    && txtStock.getText().endsWith("EQ")) {
                txtStock.setText(txtStock.getText().substring(0, txtStock.getText().length() - 2));
            }
        }
        displayExchangeCode();
        // For derivative exchanges load the market lot of the contract
        String exchng = chcExchange.getSelectedItem().trim();
        if (exchng.equalsIgnoreCase("FONSE") || exchng.equalsIgnoreCase("NMCE") ||
                exchng.equalsIgnoreCase("NCDEX") || exchng.equalsIgnoreCase("MCX")) {
            loadMarketLot(exchng, txtStock.getText());
        }

    }

    /**
     * Splits the scrip into symbol and contract details and
     * sets them in the components of the form.
     * @param scrip
     * ticker from GetTicker class or Symbol details
     */
    private void setScrip(String scrip) {

        // A scrip has the form symbol~type:expiry[:optionType:strike]; the parts after "~" fill
        // the derivative fields, and a scrip without "~" is just a symbol.
        String symbol = null;
        String securityType = null;
        String expiryDate = null;
        String optionType = null;
        String farsecurityType = null;
        String farExpiryDate = null;
        String nearExpiryDate = null;
        String faroptionType = null;
        String farstrikePrice = null;
        String sID = null;
        // Without the UMC key, the index symbols built below carry an "EQ" suffix.
        String symbolSuffix = "";
        int index;
        if (!tradingCalls.app.receiveParams.UMCKeyOn) {
            symbolSuffix = "EQ";
        }

        // Without an index-name table, a few index display names are rewritten to their tickers
        // while any "~" contract part is kept; for example "S&P CNX NIFTY~F:1-MON" becomes
        // "NIFTY~F:1-MON".
        Hashtable IndicesNameToTicker = tradingCalls.app.receiveParams.IndicesNameToTicker;
        if (IndicesNameToTicker == null) {
            if (scrip.trim().toUpperCase().startsWith("S&P CNX NIFTY")) {
                index = scrip.indexOf("~");
                String tempScrip = "NIFTY";
                if (index != -1) {
                    tempScrip = tempScrip + scrip.substring(index);
                }
                scrip = tempScrip;
            } else if (scrip.trim().toUpperCase().startsWith("CNX IT")) {
                index = scrip.indexOf("~");
                String tempScrip = "CNXIT" + symbolSuffix;
                if (index != -1) {
                    tempScrip = tempScrip + scrip.substring(index);
                }
                scrip = tempScrip;
            } else if (scrip.trim().toUpperCase().startsWith("Bank Nifty")) {
                index = scrip.indexOf("~");
                String tempScrip = "BANKNIFTY" + symbolSuffix;
                if (index != -1) {
                    tempScrip = tempScrip + scrip.substring(index);
                }
                scrip = tempScrip;
            }
        } else {
            // With a table, the part before "~" is upper-cased and looked up; a hit replaces the
            // name and keeps the contract suffix, and a miss leaves the scrip unchanged.
            String tempScrip;
            if ((index = scrip.indexOf("~")) != -1) {
                tempScrip = scrip.substring(0, index);
            } else {
                tempScrip = scrip;
            }
            tempScrip = (String) IndicesNameToTicker.get(tempScrip.trim().toUpperCase());
            if (tempScrip != null) {
                if ((index = scrip.indexOf("~")) != -1) {
                    tempScrip = tempScrip + scrip.substring(index);
                }
                scrip = tempScrip;
            }
        }

        if ((index = scrip.indexOf("~")) != -1) {
            symbol = scrip.substring(0, index);
            try {
                sID = scrip.substring(index + 1);
                // A "/" in the contract part marks a two-expiry contract; it is tokenised on ":"
                // into type, near expiry and far expiry, plus option type and strike for "O". A
                // strike beginning "NO" becomes empty.
                if (sID.indexOf("/") != -1) {
                    String tmpSID = sID.substring(sID.indexOf("/") + 1);
                    StringTokenizer sToken = new StringTokenizer(sID, ":");
                    farsecurityType = sToken.nextToken();
                    nearExpiryDate = sToken.nextToken();
                    farExpiryDate = sToken.nextToken();
                    if (farsecurityType.equalsIgnoreCase("O")) {
                        faroptionType = sToken.nextToken();
                        String tmp = sToken.nextToken();
                        farstrikePrice = tmp.startsWith("NO") ? "" : tmp;
                    }

                }
                // The main parse takes the type and the expiry, cut at any "/"; for
                // "NIFTY~F:1-MON" this gives type "F" and expiry "1-MON".
                StringTokenizer sToken = new StringTokenizer(sID, ":");
                securityType = sToken.nextToken();
                String tmpStr = sToken.nextToken();
                if (tmpStr.indexOf("/") != -1) {
                    expiryDate = tmpStr.substring(0, tmpStr.indexOf("/"));
                } else {
                    expiryDate = tmpStr;
                }
                if (nearExpiryDate != null && nearExpiryDate.indexOf("/") != -1) {
                    nearExpiryDate = nearExpiryDate.substring(0, tmpStr.indexOf("/"));
                }
                // For options the strike is stored in farstrikePrice, which is the value later
                // written into the strike field.
                if (securityType.equalsIgnoreCase("O")) {
                    optionType = sToken.nextToken();
                    String tmp = sToken.nextToken();
                    farstrikePrice = tmp.startsWith("NO") ? "" : tmp;
                }
            } catch (Exception e) {
                securityType = null;
            }
        } else {
            symbol = scrip;
        }

        if (symbol != null) {
            txtStock.setText(symbol);
        }

        if (securityType != null) {

            // Options select the option type and fill and enable the strike; futures disable the
            // strike. Both choose the index or stock instrument through isIndexContract.
            if (securityType.equalsIgnoreCase("O")) {
                chcOptType.select(optionType.toUpperCase());
                txtStkPrice.setText(farstrikePrice);
                txtStkPrice.setEnabled(true);
                if (tradingCalls.receiveParams.isIndexContract(symbol)) {
                    chcInstrument.select("OPTIDX");
                } else {
                    chcInstrument.select("OPTSTK");
                }
            } else if (securityType.equalsIgnoreCase("F")) {
                txtStkPrice.setEnabled(false);
                if (tradingCalls.receiveParams.isIndexContract(symbol)) {
                    chcInstrument.select("FUTIDX");
                } else {
                    chcInstrument.select("FUTSTK");
                }
            }
            // tmpDate records whether a commodity expiry came from the quote service; if not, the
            // expiry parsed from the scrip is used below.
            boolean tmpDate = false;			
			if ((tmpExchangeName != null && tmpExchangeName.trim().length() > 0) && (tmpExchangeName.trim().equalsIgnoreCase("NMCE") ||
                        tmpExchangeName.trim().equalsIgnoreCase("NCDEX") || tmpExchangeName.trim().equalsIgnoreCase("MCX"))) {

                String tmpExpDate = tradingCalls.getExpDateFromQuote(scrip, tmpExchangeName.trim().toUpperCase());
                if (tmpExpDate != null && tmpExpDate.trim().length() > 0) {
                    tmpDate = true;
                    // fillExpiryDate refills the combo from the server before the quote's expiry
                    // is selected. On NCDEX and MCX the combo is then locked, so the user cannot
                    // pick a different contract month.
                    String tmpScrip = scrip.substring(0, scrip.indexOf("~"));
                    fillExpiryDate(tmpExchangeName, tmpScrip);
                    chcExpiry.select(tmpExpDate);
                    if (tmpExchangeName.trim().equalsIgnoreCase("NCDEX")
                            || tmpExchangeName.trim().equalsIgnoreCase("MCX")) {
                        chcExpiry.setEnabled(false);
                    }
                }
            }
            if (!tmpDate) {
                // A relative expiry "n-MON" selects the n-th combo item, so "2-MON" selects index
                // 1. A bad number is swallowed and the selection stays as it was.
                if (expiryDate.toUpperCase().endsWith("-MON")) {
                    try {
                        chcExpiry.setEnabled(true);
                        chcExpiry.select(Integer.parseInt(expiryDate.substring(0, expiryDate.indexOf("-"))) - 1);
                    } catch (Exception e) {
                    }
                } else {
                    chcExpiry.select(expiryDate);
                    chcExpiry.setEnabled(true);
                }
            }
        }
    }

    /**
     * Fetches the expiry dates of the ticker from the server and fills the expiry combo.
     * @param exchg
     *exchange name  NCDEX/MCX
     * @param ticker
     * underlying ticker
     */
    public void fillExpiryDate(String exchg, String ticker) {

        // Only NCDEX and MCX have a server expiry list; any other exchange, or null, returns
        // without touching the combo.
        if (exchg == null || !exchg.trim().equalsIgnoreCase("NCDEX") && !exchg.trim().equalsIgnoreCase("MCX")) {
            return;
        }

        try {
            DataURL dataURL = null;
            dataURL = new DataURL(tradingCalls.receiveParams.getExpiryDateURL
                    .trim() + "?" + "symbol=" + URLEncoder.encode(ticker),
                    null);
            if (!dataURL.executeURL()) {
                return;
            }
            String dataString = dataURL.GetValues();
            if (dataString != null) {
                // The reply is a "~"-separated list. The combo is cleared only when at least one
                // token arrives, so an empty reply or a failed call keeps the existing expiries.
                StringTokenizer st = new StringTokenizer(dataString.trim(), "~");
                if (st.countTokens() > 0) {
                    chcExpiry.removeAll();
                    while (st.hasMoreTokens()) {
                        String tmpStr = st.nextToken();
                        chcExpiry.addItem(tmpStr.toUpperCase());
                    }
                    chcExpiry.setEnabled(true);
                } else {
                    return;
                }
            } else {
                return;
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * if the scrip is Available then that exchange code
     * will be displayed in the message label.
     */
    private void displayExchangeCode() {
        // The exchange code is shown only for a non-empty symbol whose code is neither null, the
        // literal text "null" nor empty; otherwise the message line is blanked.
        String inSymbol = txtStock.getText().trim().toUpperCase();
        String scripCode = getScripCodeGivenByExchange(inSymbol, chcExchange.getSelectedItem().trim().toUpperCase());
        if (inSymbol.length() > 0 && scripCode != null && !scripCode.equalsIgnoreCase("null") && scripCode.length() > 0) {
            showMessage("Exchange code for " + inSymbol + " is " + scripCode, false, null);
        } else {
            showMessage("", false, null);
        }
    }

    /**
     *
     * @param scrip
     * scrip
     * @param exchange
     * exchange
     * @return
     * scripcode Returns corresponding scripcode
     */
    private String getScripCodeGivenByExchange(String scrip, String exchange) {
        // The lookup is delegated to the application; placeOrders and displayExchangeCode both
        // treat null, "null" and "" as no code.
        return tradingCalls.app.getExchangeCode(scrip, exchange);
    }

    /**
     * Add Key Listeners to all components available in order Form
     */
    public void addKeyListeners() {
        // Walks one level into each child panel and registers the form on every TextField and
        // ComboBox there, plus the panel and the form itself, so keyPressed sees keys from all
        // inputs. Buttons get their key listener in addAllInputs.
        for (int i = 0; i < getComponentCount(); i++) {
            Component comp = getComponent(i);
            if (comp instanceof Panel) {
                Panel p = (Panel) comp;
                for (int j = 0; j < p.getComponentCount(); j++) {
                    if (p.getComponent(j) instanceof TextField) {
                        p.getComponent(j).addKeyListener(this);
                    } else if (p.getComponent(j) instanceof ComboBox) {
                        p.getComponent(j).addKeyListener(this);
                    }
                }
                p.addKeyListener(this);
            }
        }
        addKeyListener(this);
    }

    /**
     * Creates all GUI Components of the form, places them
     * and returns them in a panel.
     */
    private Panel addAllInputs() {
//Label Fields *****************
        lblExchange = new Label("Exchange");
        lblStock = new Label("Symbol");
        lblExpiry = new Label("Expiry");
        lblStkPrice = new Label("Stk.Price");
        lblOptType = new Label("Opt.Type");
        lblBuySellFresh = new Label("BuySell");
        lblBuySellCover = new Label("BuySell");
        lblQuantity = new Label("Quantity");
        lblOrderTerm = new Label("Ord.Term");
        lblOrderTypeFresh = new Label("OrderType");
        lblOrderTypeCover = new Label("OrderType");
        lblLimitRate = new Label("LimitPrice");
        lblTriggerRate = new Label("TriggerPrice");

        lblClientCode = new Label("Client Code");
        lblTradingAcc = new Label("Trading Acc.");
        lblDeliveryType = new Label("Delivery Type");
        lblCoverOrder = new Label("Cover");
        lblFreshOrder = new Label("Fresh");
        lblInstrument = new Label("Instrument");

//choice and Text Fields **************
        chcExchange = new ComboBox();
        txtStock = new TextField();
        chcExpiry = new ComboBox();
        txtStkPrice = new TextField();
        chcOptType = new ComboBox();

        choBuySellFresh = new ComboBox();
        choBuySellCover = new ComboBox();
        txtQuantity = new TextField();
        chcOrderTerm = new ComboBox();
        choOrderTypeFresh = new ComboBox();
        choOrderTypeCover = new ComboBox();
        txtLimitRate = new TextField();
        txtTriggerRate = new TextField();

        txtSubClient = new TextField();
        chcTradingAcc = new ComboBox();
        chcDeliveryType = new ComboBox();
        chcInstrument = new ComboBox();

// Label will display the Main text like "Exchange","Script" etc.,.
        lblExchange.setBounds(CHOICEEXCHANGEX, FIRSTROWY - TXTFLDHEIGHT, CHOICEEXCHANGEWIDTH, CHOICEEXCHANGEHEIGHT);
        lblStock.setBounds(TXTSCRIPX, FIRSTROWY - TXTFLDHEIGHT, TXTSCRIPWIDTH, TXTFLDHEIGHT);
        lblExpiry.setBounds(CHOICEEXPIRYX, FIRSTROWY - TXTFLDHEIGHT, CHOICEEXPIRYWIDTH, CHOICEEXPIRYHEIGHT);
        lblStkPrice.setBounds(TXTSTRIKEPRICEX, FIRSTROWY - TXTFLDHEIGHT, TXTSTRIKEPRICEWIDTH, TXTSTRIKEPRICEHEIGHT);
        lblOptType.setBounds(CHOICEOPTIONX, FIRSTROWY - TXTFLDHEIGHT, CHOICEOPTIONWIDTH, CHOICEOPTIONHEIGHT);
        lblBuySellFresh.setBounds(choBuySellFreshX, FIRSTROWY - TXTFLDHEIGHT, choBuySellFreshWIDTH, choBuySellFreshHEIGHT);
        lblBuySellCover.setBounds(choBuySellCoverX, SECONDROWY - TXTFLDHEIGHT, choBuySellCoverWIDTH, choBuySellCoverHEIGHT);
        lblQuantity.setBounds(TXTQUANTITYX, FIRSTROWY - TXTFLDHEIGHT, TXTQUANTITYWIDTH, TXTQUANTITYHEIGHT);
        lblOrderTerm.setBounds(CHOICEORDERTERMX, FIRSTROWY - TXTFLDHEIGHT, CHOICEORDERTERMWIDTH, CHOICEORDERTERMHEIGHT);
        lblOrderTypeFresh.setBounds(choOrderTypeFreshX, FIRSTROWY - TXTFLDHEIGHT, choOrderTypeFreshWIDTH, choOrderTypeFreshHEIGHT);
        lblOrderTypeCover.setBounds(choOrderTypeCoverX, SECONDROWY - TXTFLDHEIGHT, choOrderTypeCoverWIDTH, choOrderTypeCoverHEIGHT);
        lblLimitRate.setBounds(TXTLIMITRATEX, SECONDROWY - TXTFLDHEIGHT, TXTLIMITRATEWIDTH, TXTLIMITRATEHEIGHT);
        lblTriggerRate.setBounds(TXTTRIGGERRATEX, SECONDROWY - TXTFLDHEIGHT, TXTTRIGGERRATEWIDTH, TXTTRIGGERRATEHEIGHT);
        lblClientCode.setBounds(CHOICEACCREFCODEX, FIRSTROWY - TXTFLDHEIGHT, CHOICEACCREFCODEWIDTH, CHOICEACCREFCODEHEIGHT);
        lblTradingAcc.setBounds(CHOICETRADINGACCX, FIRSTROWY - TXTFLDHEIGHT, CHOICETRADINGACCWIDTH, CHOICETRADINGACCHEIGHT);
        lblDeliveryType.setBounds(CHOICEDELIVERYTYPEX, FIRSTROWY - TXTFLDHEIGHT, CHOICEDELIVERYTYPEWIDTH, CHOICEDELIVERYTYPEHEIGHT);
        lblFreshOrder.setBounds(LBLFRESHORDERX, LBLFRESHORDERY, LBLFRESHORDERWIDTH, LBLFRESHORDERHEIGHT);
        lblCoverOrder.setBounds(LBLCOVERORDERX, LBLCOVERORDERY, LBLCOVERORDERWIDTH, LBLCOVERORDERHEIGHT);
        lblInstrument.setBounds(CHOICEINSTRUMENTX, CHOICEINSTRUMENTY - TXTFLDHEIGHT, CHOICEINSTRUMENTWIDTH, CHOICEINSTRUMENTHEIGHT);

        lblExchange.setAlignment(Label.CENTER);
        lblStock.setAlignment(Label.CENTER);
        lblBuySellFresh.setAlignment(Label.CENTER);
        lblBuySellCover.setAlignment(Label.CENTER);
        lblQuantity.setAlignment(Label.CENTER);
        lblOrderTerm.setAlignment(Label.CENTER);
        lblOrderTypeFresh.setAlignment(Label.CENTER);
        lblOrderTypeCover.setAlignment(Label.CENTER);
        lblLimitRate.setAlignment(Label.CENTER);
        lblTriggerRate.setAlignment(Label.CENTER);
        lblClientCode.setAlignment(Label.CENTER);
        lblTradingAcc.setAlignment(Label.CENTER);
        lblDeliveryType.setAlignment(Label.CENTER);
        lblFreshOrder.setAlignment(Label.LEFT);
        lblCoverOrder.setAlignment(Label.LEFT);

        lblExpiry.setAlignment(Label.CENTER);
        lblStkPrice.setAlignment(Label.CENTER);
        lblOptType.setAlignment(Label.CENTER);
        lblInstrument.setAlignment(Label.CENTER);
        // Only the "Fresh" and "Cover" row captions get the larger font; every other label uses
        // the form font.
        Font f = new Font("VERDANA", Font.BOLD, 11);
        lblFreshOrder.setFont(f);
        lblCoverOrder.setFont(f);

// Combo Box and Text Field bounds
        chcExchange.setBounds(CHOICEEXCHANGEX, CHOICEEXCHANGEY, CHOICEEXCHANGEWIDTH, CHOICEEXCHANGEHEIGHT);
        txtStock.setBounds(TXTSCRIPX, TXTSCRIPY, TXTSCRIPWIDTH, TXTFLDHEIGHT);
        chcExpiry.setBounds(CHOICEEXPIRYX, CHOICEEXPIRYY, CHOICEEXPIRYWIDTH, CHOICEEXPIRYHEIGHT);
        txtStkPrice.setBounds(TXTSTRIKEPRICEX, TXTSTRIKEPRICEY, TXTSTRIKEPRICEWIDTH, TXTSTRIKEPRICEHEIGHT);
        chcOptType.setBounds(CHOICEOPTIONX, CHOICEOPTIONY, CHOICEOPTIONWIDTH, CHOICEOPTIONHEIGHT);
        choBuySellFresh.setBounds(choBuySellFreshX, choBuySellFreshY, choBuySellFreshWIDTH, choBuySellFreshHEIGHT);
        choBuySellCover.setBounds(choBuySellCoverX, SECONDROWY, choBuySellCoverWIDTH, choBuySellCoverHEIGHT);
        txtQuantity.setBounds(TXTQUANTITYX, TXTQUANTITYY, TXTQUANTITYWIDTH, TXTQUANTITYHEIGHT);
        chcOrderTerm.setBounds(CHOICEORDERTERMX, CHOICEORDERTERMY, CHOICEORDERTERMWIDTH, CHOICEORDERTERMHEIGHT);
        choOrderTypeFresh.setBounds(choOrderTypeFreshX, choOrderTypeFreshY, choOrderTypeFreshWIDTH, choOrderTypeFreshHEIGHT);
        choOrderTypeCover.setBounds(choOrderTypeCoverX, SECONDROWY, choOrderTypeCoverWIDTH, choOrderTypeCoverHEIGHT);
        txtLimitRate.setBounds(TXTLIMITRATEX, SECONDROWY, TXTLIMITRATEWIDTH, TXTLIMITRATEHEIGHT);
        txtTriggerRate.setBounds(TXTTRIGGERRATEX, SECONDROWY, TXTTRIGGERRATEWIDTH, TXTTRIGGERRATEHEIGHT);
        txtSubClient.setBounds(CHOICEACCREFCODEX, CHOICEACCREFCODEY, CHOICEACCREFCODEWIDTH, CHOICEACCREFCODEHEIGHT);
        chcTradingAcc.setBounds(CHOICETRADINGACCX, CHOICETRADINGACCY, CHOICETRADINGACCWIDTH, CHOICETRADINGACCHEIGHT);
        chcDeliveryType.setBounds(CHOICEDELIVERYTYPEX, CHOICEDELIVERYTYPEY, CHOICEDELIVERYTYPEWIDTH, CHOICEDELIVERYTYPEHEIGHT);
        chcInstrument.setBounds(CHOICEINSTRUMENTX, CHOICEINSTRUMENTY, CHOICEINSTRUMENTWIDTH, CHOICEINSTRUMENTHEIGHT);

// Button Declaration
        btnSubmit = new Button("Submit");
        btnSubmit.addActionListener(this);
        btnSubmit.addKeyListener(this);
        btnSubmit.setBounds(BTNSUBMITX, BTNSUBMITY, BTNSUBMITWIDTH, BTNSUBMITHEIGHT);

        btnCancel = new Button("Cancel");
        btnCancel.addActionListener(this);
        btnCancel.addKeyListener(this);
        btnCancel.setBounds(BTNCANCELX, BTNCANCELY, BTNCANCELWIDTH, BTNCANCELHEIGHT);

        btnClear = new Button("Clear");
        btnClear.addActionListener(this);
        btnClear.addKeyListener(this);
        btnClear.setBounds(BTNCLEARX, BTNCLEARY, BTNCLEARWIDTH, BTNCLEARHEIGHT);
        strMessage = new Label();
        strMessage.setBounds(STRMESSAGEX, STRMESSAGEY, STRMESSAGEWIDTH, STRMESSAGEHEIGHT);
        strMessage.setEnabled(false);

// populate exchange details
        StringTokenizer st = new StringTokenizer(tradingCalls.userExchangeList, "^");
        while (st.hasMoreTokens()) {
            chcExchange.addItem(st.nextToken().toUpperCase());
        }

        // itemStateChanged acts on the fresh buy/sell, exchange and trading account combos;
        // changing the side, exchange or account refreshes the fields that depend on it.
        choBuySellFresh.addItemListener(this);
        chcExchange.addItemListener(this);
        chcTradingAcc.addItemListener(this);
        // Focus gained on the quantity field or on the form itself calls focusGained, which puts
        // focus back on the quantity field.
        txtQuantity.addFocusListener(this);
        chcOrderTerm.addItemListener(this);
        // The text listener keeps the symbol field in upper case as the user types.
        txtStock.addTextListener(this);
        addFocusListener(this);
        Panel panel = new Panel();
        panel.setLayout(null);

        panel.add(lblFreshOrder);
        panel.add(lblCoverOrder);
        panel.add(lblClientCode);
        panel.add(lblTradingAcc);
        panel.add(lblDeliveryType);
        panel.add(lblExchange);
        panel.add(lblStock);
        panel.add(lblExpiry);
        panel.add(lblStkPrice);
        panel.add(lblOptType);
        panel.add(lblBuySellFresh);
        panel.add(lblBuySellCover);
        panel.add(lblQuantity);
        panel.add(lblOrderTerm);
        panel.add(lblOrderTypeFresh);
        panel.add(lblOrderTypeCover);
        panel.add(lblTriggerRate);
        panel.add(lblLimitRate);
        panel.add(lblInstrument);

        panel.add(chcExchange);
        panel.add(choBuySellFresh);
        panel.add(txtSubClient);
        panel.add(chcTradingAcc);
        panel.add(chcDeliveryType);
        panel.add(choOrderTypeFresh);
        panel.add(txtStock);
        panel.add(chcExpiry);
        panel.add(txtStkPrice);
        panel.add(chcOptType);
        panel.add(txtQuantity);
        panel.add(chcOrderTerm);
        panel.add(choOrderTypeCover);
        panel.add(choBuySellCover);
        panel.add(txtTriggerRate);
        panel.add(txtLimitRate);
        panel.add(chcInstrument);
        panel.add(btnSubmit);
        panel.add(btnCancel);
        panel.add(btnClear);
        panel.add(strMessage);
        return panel;
    }

    /**
     * sets the default values of order form:
     * fresh order type Market, cover order type StopLoss (both disabled),
     * fresh buy/sell Buy or Sell, cover buy/sell Sell (disabled).
     */
    private void setInitialValues() {
        // Each order-type combo gets a single disabled item, so the fresh leg is always Market and
        // the cover leg always StopLoss.
        choOrderTypeFresh.addItem("Market");

        choOrderTypeCover.addItem("StopLoss");
        choOrderTypeFresh.setEnabled(false);
        choOrderTypeCover.setEnabled(false);

        choBuySellFresh.addItem("Buy");
        choBuySellFresh.addItem("Sell");

        // Sell is only the starting cover side; buySellChange replaces it with the opposite of the
        // fresh side.
        choBuySellCover.addItem("Sell");

        choBuySellCover.setEnabled(false);

        txtQuantity.requestFocus();

    }

    /**
     * Opens the client search and loads the trading accounts of the selected client.
     */
    public void openClientInformation() {
        // Dealer Client Details
        String tmp = gettxtClientCode().getText();
        // The search starts from the typed client code. If it has already resolved a client on
        // construction the dialog is not shown; otherwise it is shown and then checked again for a
        // selection.
        ClientSearch cS = new ClientSearch(tradingCalls, tradingCalls.windowManager.menuFrame, "", tmp, true);

        cS.setLocation(300, 200);
        if (!cS.isSelected) {
            cS.setVisible(true);
        }
        if (cS.isSelected) {
            gettxtClientCode().setText(cS.getSelectedClientCode());
            // A chosen client's accounts are registered with the trading calls before
            // displayTradingAccounts reads the account list back for the current exchange.
            tradingCalls.addTradingAccounts(cS.getSelectedClientCode(), cS.getSelectedTAccount(), false);
            displayTradingAccounts();
        }
        chcTradingAcc.requestFocus();
    }

    /**
     * based on the client and the selected exchange, the MAX trading accounts are displayed in combobox.
     */
    private void displayTradingAccounts() {
        // The list is "account,type" pairs joined by "^". For "T1,MAX^T2,MPT" both pairs go into
        // the maps as client.T1 → MAX and client.T2 → MPT, but only T1 is offered in the combo. A
        // pair without a comma makes substring throw out of this method.
        String tradingAccounts = tradingCalls.getTradingAccountList(gettxtClientCode().getText().trim(),
                chcExchange.getSelectedItem());
        chcTradingAcc.removeAll();
        // No trading accounts for the client and exchange leaves the account list empty and the
        // delivery types in place.
        if (tradingAccounts == null || tradingAccounts.equalsIgnoreCase("")) {
            return;
        }
        String tradAcc = "";
        String delType = "";
        String tmp = "";
        String marAcc = "";
        String clientcode = "";
        StringParser s = new StringParser();
        String[] accounts = s.parseString(tradingAccounts, "^");
        for (int i = 0; i < accounts.length; i++) {
            tmp = accounts[i].trim();
            tradAcc = tmp.substring(0, tmp.indexOf(","));
            delType = tmp.substring(tmp.indexOf(",") + 1);
            clientcode = gettxtClientCode().getText().trim();
            // Every account is recorded whatever its type, so later lookups by
            // changeTradingAccount can find it.
            tradAccountMap.put(clientcode + "." + tradAcc, delType);
            if (tradAcc != null && delType != null) {
                tradingCalls.tradAccNameTypeMap.put(tradAcc.trim().toUpperCase(), delType.trim());
                if (delType.trim().toUpperCase().equalsIgnoreCase("MAX")) {
                    chcTradingAcc.addItem(tradAcc);
                    marAcc = tradAcc;
                }
            }
        }
        // The last MAX account in the list is selected.
        if (chcTradingAcc.getItemCount() > 0 && marAcc != null && marAcc.trim().length() > 0) {
            chcTradingAcc.select(marAcc);
        }
        // With a single account there is nothing to choose, so the combo is enabled only for two
        // or more.
        chcTradingAcc.setEnabled(chcTradingAcc.getItemCount() > 1);
        // The delivery type depends on the selected account, so it is refreshed straight after the
        // account list changes.
        changeTradingAccount();
    }

    /**
     * This is called when the trading account, the client or buy/sell changes.
     * Refills the delivery type combo based on the type of the trading account.
     */
    private void changeTradingAccount() {
        // Without a client code, account and side the delivery combo is left as it was rather than
        // cleared.
        String buySellType = choBuySellFresh.getSelectedItem();
        String clientCode = gettxtClientCode().getText().trim();
        String tradAcc = chcTradingAcc.getSelectedItem();
        if (clientCode != null && !clientCode.equalsIgnoreCase("") && tradAcc != null && !tradAcc.equalsIgnoreCase("") && buySellType != null) {
            String searchKey = clientCode + "." + tradAcc;
            // An account missing from the map gives null and leaves the delivery type combo empty;
            // an account must be added by displayTradingAccounts first.
            Object mapped = tradAccountMap.get(searchKey);
            String value = mapped != null ? mapped.toString() : null;
            chcDeliveryType.removeAll();
            if (value != null && !value.equalsIgnoreCase("")) {
                // Only an account type of "MPT" yields the single "MARGIN" delivery type; any
                // other type leaves the combo empty.
                if (value.equalsIgnoreCase("MPT")) {
                    chcDeliveryType.addItem("MARGIN");
                }
            }
        }
    }

    /**
     * Handles the Close, Cancel, Clear and Submit actions.
     *
     * @param e ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        // Any exception from a handler is swallowed, so a failed action changes nothing visible
        // beyond what was already done.
        try {
            // A "Close" command disposes the form but does not return, so the steps below still
            // run.
            if (e.getActionCommand().trim().equalsIgnoreCase("Close")) {
                tradingCalls.windowManager.disposeOrderForm();
            }

            // The snapshot is taken before any branch, so Cancel and Clear also read the fields
            // first.
            gatherAllValues();
            if (e.getSource() == btnCancel) {
                tradingCalls.windowManager.disposeOrderForm();
            } else if (e.getSource() == btnClear) {
                clearAllValues();
            }
            // Submit goes through the same two-step path as Enter: the first press validates and
            // the second places the order.
            if (e.getSource() == btnSubmit) {
                executeOrder();
            }

        } catch (Exception e1) {
        }
    }

    /**
     * Client code field, created if not yet available.
     *
     * @return TextField
     */
    public TextField gettxtClientCode() {
        // The field is normally created by addAllInputs; this creates it only if it is still null,
        // so callers never get null.
        if (txtSubClient == null) {
            try {
                txtSubClient = new TextField();
                txtSubClient.setName("txtSubClient");
            } catch (java.lang.Throwable e) {
            }
        }
        return txtSubClient;
    }

    /**
     *
     * @param message
     * the message has to be displayed
     * @param isContinue
     * @param order
     */
    public void showMessage(String message, boolean isContinue, TradeAnywhereOrder order) {
        // The label exists only after initialize, so earlier calls only reach the forwarding
        // below.
        if (strMessage != null) {
            strMessage.setText(message);
        }

        // A message is forwarded to the trading calls only when it belongs to a placed order; the
        // Ctrl handler passes true with a null order, so its message stays local.
        if (isContinue && order != null) {
            tradingCalls.showMessage(message);
        }
    }

    /**
     * @return boolean for the success
     * for validations..
     */
    private boolean validateFields() {

        // Checks run in a fixed order and stop at the first failure, showing one message and
        // usually moving focus to the offending field.
        String tmp = "";
        double p = 0.0;
        int qty = 0;
        if (txtSubClient.getText() == null || txtSubClient.getText().trim().length() <= 0) {
            showMessage("Client Code is not selected ... Please select Client Code", false, null);
            return (false);
        }

        try {
            tmp = "Quantity";

            // Focus moves to each field as it is checked, so a parse failure leaves the cursor on
            // that field.
            txtQuantity.requestFocus();
            // A non-integer such as "10.5" or "abc" gives "Quantity should be an Integer"; 1000000
            // exceeds the 999999 ceiling.
            qty = Integer.parseInt(txtQuantity.getText().trim());
            if (qty > 999999) {
                showMessage("Quantity cannot be greater than 999999", false, null);
                return (false);
            }
        } catch (Exception e) {
            showMessage(tmp + " should be an Integer", false, null);
            return (false);
        }

        try {
            // The trigger text is parsed as a float here, so an empty or non-numeric trigger
            // already fails with "Trigger Price should be numeric", as Float.valueOf("") throws.
            if (txtTriggerRate != null && txtTriggerRate.getText().trim().length() >= 0) {
                tmp = "Trigger Price";
                txtTriggerRate.requestFocus();
                p = Float.valueOf(txtTriggerRate.getText().trim()).floatValue();
                if (p > 1000000.00) {
                    showMessage("Trigger price cannot be greater than 999999.99", false, null);
                    return (false);
                }
            } else if (txtLimitRate != null && txtLimitRate.getText().trim().length() >= 0) {
                tmp = "Limit Price";
                txtLimitRate.requestFocus();
                p = Float.valueOf(txtLimitRate.getText().trim()).floatValue();
                if (p > 1000000.00) {
                    showMessage("Limit Price cannot be greater than 999999.99", false, null);
                    return (false);
                }
            }
        } catch (Exception e) {
            showMessage(tmp + " should be numeric", false, null);
            return (false);
        }

        // After the numeric checks come the empty-symbol, empty, fractional, zero and negative
        // quantity checks.
        if (txtStock != null && txtStock.getText().trim().length() <= 0) {
            showMessage("Scrip can not be empty ...", false, null);
            return (false);
        }
        if (txtQuantity != null && txtQuantity.getText().trim().length() <= 0) {
            showMessage("Please fill the quantity", false, null);
            txtQuantity.requestFocus();
            return (false);
        }
        if (txtQuantity.getText().indexOf(".") >= 0) {
            showMessage("Quantity cannot be in fractions", false, null);
            txtQuantity.requestFocus();
            return (false);
        }
        if (Integer.parseInt(txtQuantity.getText().trim()) == 0) {
            showMessage("Quantity cannot be 0", false, null);
            txtQuantity.requestFocus();
            return (false);
        }
        if (Integer.parseInt(txtQuantity.getText().trim()) < 0) {
            showMessage("The quantity cannot be less than zero", false, null);
            txtQuantity.requestFocus();
            return (false);
        }
        if (txtTriggerRate != null && txtTriggerRate.getText().trim().length() <= 0) {
            showMessage("Please fill the Trigger Price", false, null);
            txtTriggerRate.requestFocus();
            return (false);
        }
        if (txtLimitRate != null && txtLimitRate.getText().trim().length() <= 0) {
            showMessage("Please fill the Limit Price", false, null);
            txtLimitRate.requestFocus();
            return (false);
        }
        // Both prices must pass the tick check: after formatting to two decimals the last digit
        // must be 0 or 5.
        if (!findOutTickSize(txtTriggerRate.getText())) {
            showMessage("Trigger Price should be in Tick Size", false, null);
            return (false);
        }
        if (!findOutTickSize(txtLimitRate.getText())) {
            showMessage("Limit Price should be in Tick Size", false, null);
            return (false);
        }
        // For a Buy the trigger may not be below the limit, and for a Sell it may not be above it;
        // a Buy with trigger 100.00 and limit 101.00 fails.
        if (choBuySellFresh.getSelectedItem().equalsIgnoreCase("Buy")) {
            if (Float.valueOf(txtTriggerRate.getText().trim()) < Float.valueOf(txtLimitRate.getText().trim())) {
                showMessage("Trigger Price should not be lesser than Limit Price", false, null);
                txtTriggerRate.requestFocus();
                return (false);
            }
        }
        if (choBuySellFresh.getSelectedItem().equalsIgnoreCase("Sell")) {
            if (Float.valueOf(txtTriggerRate.getText().trim()) > Float.valueOf(txtLimitRate.getText().trim())) {
                showMessage("Trigger Price should not be greater than Limit Price", false, null);
                txtTriggerRate.requestFocus();
                return (false);
            }
        }

        if (chcExchange.getSelectedItem().trim().equalsIgnoreCase("")) {
            showMessage("Exchange can't be empty...Check Permissions for Client : " + gettxtClientCode().getText(), false, null);
            chcExchange.requestFocus();
            return (false);
        }
        // Cash exchanges BSE and NSE need a trading account. Every other exchange needs an expiry,
        // and for an instrument starting with "O" a numeric strike.
        if (chcExchange.getSelectedItem().trim().equalsIgnoreCase("BSE")
                || chcExchange.getSelectedItem().trim().equalsIgnoreCase("NSE")) {
            if (chcTradingAcc.getItemCount() == 0 || chcTradingAcc.getSelectedItem().trim().equalsIgnoreCase("")) {
                showMessage("Trading Account can't be empty...Check Permissions for Client : " + gettxtClientCode().getText(), false, null);
                chcTradingAcc.requestFocus();
                return (false);
            }
        } else {
            if (chcExpiry.getSelectedItem().trim().length() <= 0) {
                showMessage("Expiry date can't be empty.", false, null);
                chcExpiry.requestFocus();
                return (false);
            }
            if (chcInstrument.getItemCount() > 0) {
                if (chcInstrument.getSelectedItem().toUpperCase().trim().startsWith("O")) {
                    if (txtStkPrice.getText().trim().length() <= 0) {
                        showMessage("Strike price can't be empty.", false, null);
                        txtStkPrice.requestFocus();
                        return (false);
                    }
                    try {
                        // The strike is only parsed to prove it is numeric; the value itself is
                        // read again from the field when the SID is built.
                        Float.valueOf(txtStkPrice.getText().trim());
                    } catch (Exception s) {
                        showMessage("Strike price should be numeric.", false, null);
                        txtStkPrice.requestFocus();
                        return (false);
                    }
                }
            }
        }
        return (true);
    }

    /**
     * Gather all values from the Form fields
     */
    private void gatherAllValues() {
        // Combos with no items give null from getSelectedItem, and that null is stored as is.
        strMatchAccount = txtSubClient.getText();
        strTradAccount = chcTradingAcc.getSelectedItem();
        strDeliveryType = chcDeliveryType.getSelectedItem();
        strScrip = txtStock.getText().trim().toUpperCase();
        strQuantity = txtQuantity.getText().trim();
        strOrderTerm = chcOrderTerm.getSelectedItem();
        strLimitRate = txtLimitRate.getText().trim();
        strTriggerRate = txtTriggerRate.getText().trim();
        strOrderTypeF = choOrderTypeFresh.getSelectedItem();
        strOrderTypeC = choOrderTypeCover.getSelectedItem();
        strBuySellF = choBuySellFresh.getSelectedItem();
        strBuySellC = choBuySellCover.getSelectedItem();
    }

    /**
     * This is called when the Combo boxes state changed
     *
     * @param e ItemEvent
     */
    public void itemStateChanged(ItemEvent e) {
        // Each source is tested separately, so one event runs at most one of these refreshes.
        if (e.getSource() == choBuySellFresh) {
            buySellChange();
        }
        if (e.getSource() == chcExchange) {
            changeExchange();
        }
        if (e.getSource() == chcTradingAcc) {
            changeTradingAccount();
        }
    }

    /**
     * This is called when the EXchange selection changes.
     * Clears the old combo data, refills them with the values of the
     * selected exchange and enables or disables the derivative fields.
     */
    private void changeExchange() {

        // Attributes are looked up by trimmed, upper-cased name; an unknown exchange returns
        // before anything is cleared.
        String exchange = chcExchange.getSelectedItem();
        ExchangeAttributes eA = null;
        eA = (ExchangeAttributes) tradingCalls.exchangePropertiesList.get(exchange.trim().toUpperCase());
        if (eA == null) {
            return;
        }
        chcExpiry.removeAll();
        // Expiries arrive "^"-separated. The combo is enabled only with more than one choice,
        // though derivative exchanges enable it again below.
        StringTokenizer st = new StringTokenizer(eA.getExpiryDates(), "^");
        while (st.hasMoreTokens()) {
            chcExpiry.addItem(st.nextToken().toUpperCase());
        }
        chcExpiry.setEnabled(chcExpiry.getItemCount() > 1);

        // Trading accounts depend on the exchange, so they are reloaded, and quantity and prices
        // are cleared since they belong to the old exchange.
        displayTradingAccounts();
        txtQuantity.setText("");
        txtTriggerRate.setText("");
        txtLimitRate.setText("");

        chcOrderTerm.removeAll();
        st = new StringTokenizer(eA.getExchangeTermsList(), "^");
        while (st.hasMoreTokens()) {
            chcOrderTerm.addItem(st.nextToken().toUpperCase());
        }

        // The loop overwrites on each token, so the last delivery term wins: "A^B" leaves "B", and
        // an empty list leaves "".
        deliveryTerms = "";
        st = new StringTokenizer(eA.getExchangeDeliveryTermsList(), "^");
        while (st.hasMoreTokens()) {
            deliveryTerms = st.nextToken().toUpperCase();
        }

        // FONSE offers call/put option types and the four index and stock futures and options
        // instruments.
        if (chcExchange.getSelectedItem().equalsIgnoreCase("FONSE")) {
            chcOptType.removeAll();
            chcInstrument.removeAll();
            chcOptType.addItem("CE");
            chcOptType.addItem("PE");
            chcInstrument.addItem("FUTIDX");
            chcInstrument.addItem("FUTSTK");
            chcInstrument.addItem("OPTIDX");
            chcInstrument.addItem("OPTSTK");

        }
        // NMCE, NCDEX and MCX offer a single "XX" option type and commodity instruments.
        if (chcExchange.getSelectedItem().equalsIgnoreCase("NMCE")||chcExchange.getSelectedItem().equalsIgnoreCase("NCDEX")
                ||chcExchange.getSelectedItem().equalsIgnoreCase("MCX")) {
            chcOptType.removeAll();
            chcInstrument.removeAll();
            chcOptType.addItem("XX");
            chcInstrument.addItem("FUTCOM");
            chcInstrument.addItem("COMMODITY");
        }
        // Derivative exchanges enable the contract fields; all others empty the instrument and
        // option combos and disable every contract field, so makeSID adds no suffix for them.
        if (chcExchange.getSelectedItem().equalsIgnoreCase("FONSE")
                || chcExchange.getSelectedItem().equalsIgnoreCase("NMCE")||chcExchange.getSelectedItem().equalsIgnoreCase("NCDEX")
                ||chcExchange.getSelectedItem().equalsIgnoreCase("MCX")) {
            chcInstrument.setEnabled(true);
            chcExpiry.setEnabled(true);
            chcOptType.setEnabled(true);
            txtStkPrice.setEnabled(true);
        } else {
            chcInstrument.removeAll();
            chcOptType.removeAll();
            chcInstrument.setEnabled(false);
            chcExpiry.setEnabled(false);
            chcOptType.setEnabled(false);
            txtStkPrice.setEnabled(false);
        }
    }

// ====================================================================
//========================The key listener values Start here ============
// =====================================================================
    /**
     * Arrow keys on the quantity field step the quantity,
     * F4/F5 select Buy/Sell, Esc closes the form,
     * Down on the symbol field opens the scrip search,
     * Enter validates and Ctrl submits the order.
     *
     * @param e KeyEvent
     */
    public void keyPressed(KeyEvent e) {
        // Arrows on the quantity field step it. On exchanges other than FONSE, NCDEX and MCX,
        // Up/Down step by 1 and Right/Left by 10, so 25 becomes 26 with Up and 35 with Right. On
        // those three exchanges every arrow steps by the market lot, so with a lot of 50, 100
        // becomes 150.
        try {
            if (e.getSource() == txtQuantity) {
                if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                    txtQuantity.selectAll();
                    // Down only acts on a positive quantity and Left only on one above 10.
                    // Non-numeric text makes parseInt throw, and the catch leaves the field
                    // unchanged.
                    if (Integer.parseInt(txtQuantity.getText()) > 0) {
                        txtQuantity.setText(String.valueOf(Integer.parseInt(txtQuantity.getText())
                                - (!chcExchange.getSelectedItem().equalsIgnoreCase("FONSE") && !chcExchange.getSelectedItem().equalsIgnoreCase("NCDEX") && !chcExchange.getSelectedItem().equalsIgnoreCase("MCX") ? 1 : marketLotQuantity)));
                    }
                } else if (e.getKeyCode() == KeyEvent.VK_UP) {
                    txtQuantity.selectAll();
                    txtQuantity.setText(String.valueOf(Integer.parseInt(txtQuantity.getText())
                            + (!chcExchange.getSelectedItem().equalsIgnoreCase("FONSE") && !chcExchange.getSelectedItem().equalsIgnoreCase("NCDEX") && !chcExchange.getSelectedItem().equalsIgnoreCase("MCX") ? 1 : marketLotQuantity)));
                } else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
                    txtQuantity.selectAll();
                    if (Integer.parseInt(txtQuantity.getText()) > 10) {
                        txtQuantity.setText(String.valueOf(Integer.parseInt(txtQuantity.getText())
                                - (!chcExchange.getSelectedItem().equalsIgnoreCase("FONSE") && !chcExchange.getSelectedItem().equalsIgnoreCase("NCDEX") && !chcExchange.getSelectedItem().equalsIgnoreCase("MCX") ? 10 : marketLotQuantity)));
                    }
                } else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
                    txtQuantity.selectAll();
                    txtQuantity.setText(String.valueOf(Integer.parseInt(txtQuantity.getText())
                            + (!chcExchange.getSelectedItem().equalsIgnoreCase("FONSE") && !chcExchange.getSelectedItem().equalsIgnoreCase("NCDEX") && !chcExchange.getSelectedItem().equalsIgnoreCase("MCX") ? 10 : marketLotQuantity)));
                }
            }
        } catch (Exception e1) {
        }

        // This chain runs for every key from every source, including the quantity field. Arrow
        // presses there fall through to the final else and reset the pending submit.
        if (e.getKeyCode() == KeyEvent.VK_F4 && !e.isControlDown() && !e.isShiftDown()) {
            choBuySellFresh.select("Buy");
            buySellChange();
        } else if (e.getKeyCode() == KeyEvent.VK_F5 && !e.isControlDown() && !e.isShiftDown()) {
            choBuySellFresh.select("Sell");
            buySellChange();
        } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            tradingCalls.windowManager.disposeOrderForm();
        } else if (e.getKeyCode() == KeyEvent.VK_DOWN && e.getSource() == txtStock) {
            scripSearch();
        } else if (tradingCalls.isDealer && e.getSource() == gettxtClientCode()
                && (e.getKeyCode() == KeyEvent.VK_DOWN || (e.getKeyCode() == KeyEvent.VK_TAB && gettxtClientCode().getText().trim().length() == 0))
                && gettxtClientCode().isEnabled() && gettxtClientCode().isEditable()) {
            openClientInformation();
            e.consume();
        } else if (e.getKeyCode() == KeyEvent.VK_CONTROL) {
            // Ctrl only places an order that Enter or Submit has already validated. While an
            // earlier order is processing it only warns, and in every other case it clears the
            // flag.
            if (isProcessing && submitFlag) {
                showMessage("Previous order already in process... ", true, null);
                return;
            }
            if (submitFlag && !isProcessing) {
                executeOrder();
            }
            submitFlag = false;
        } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            executeOrder();

        } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            tradingCalls.windowManager.disposeOrderForm();
        } else {
            // Any other key shows a timestamped prompt built from the deprecated Date getters, so
            // year and month are adjusted by 1900 and 1 and no field is zero-padded.
            if (isProcessing) {
                showMessage("Previous order already in process... ", false, null);
                return;
            }
            Date date = new Date();
            showMessage("Press Enter to Submit .....   [ "
                        + date.getDate() + "/" + (date.getMonth() + 1) + "/" + (1900 + date.getYear()) + "  "
                        + date.getHours() + ":" + date.getMinutes() + ":" + date.getSeconds() + " ]", false, null);

            // Clearing the flag also returns the button to "Submit", so the next Enter validates
            // again.
            submitFlag = false;
            btnSubmit.setLabel("Submit");

        }
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    /**
     * Focus arriving on the form or the quantity field is always sent to the quantity field.
     */
    public void focusGained(FocusEvent e) {
        txtQuantity.requestFocus();
    }

    public void focusLost(FocusEvent e) {
    }

    /**
     * Scrip Search, opens up only on trading terminals
     */
    private void scripSearch() {
        // Scrip search exists only on terminals; FONSE contracts are searched under "NSE".
        if (!tradingCalls.receiveParams.isTerminal) {
            return;
        }
        String strExchangeName = chcExchange.getSelectedItem().trim();
        if (strExchangeName.equalsIgnoreCase("FONSE")) {
            strExchangeName = "NSE";
        }
        // A dialog still showing is reused and pointed back at this form instead of opening a
        // second one.
        if (gT != null && gT.isShowing()) {
            gT.setGetTickerInterface(this, 1);
            gT.toFront();
        } else {
            // The multiple-strike flag is off while the dialog is created and shown; as the dialog
            // is non-modal, setVisible returns at once and the flag is set back to true.
            tradingCalls.app.isMultipleStrike = false;
            gT = new SelectSecurityFromServer(tradingCalls.app.windowManager.menuFrame,
                    tradingCalls.receiveParams.selectRowURL,
                    strExchangeName, tradingCalls.showStatus, 0, 0, 400, 300, false, tradingCalls.app,
                    tradingCalls.receiveParams.newDerivativeFeed, tradingCalls.receiveParams.maxExpiryMonths);

            gT.setStrikePriceURL(tradingCalls.receiveParams.strikePriceURL);
            gT.setModal(false);
            gT.selectExchange(strExchangeName, false);
            gT.setGetTickerInterface(this, 1);
            gT.setVisible(true);
            gT.toFront();

            tradingCalls.app.isMultipleStrike = true;
        }
        txtQuantity.requestFocus();
    }

    public void cancelOperation() {
    }

    /**
     *
     * @param rowNo
     * row number
     * @param exchange
     * exchange (NSE...)
     * @param ticker
     * ticker
     */
    public void insertNewTicker(int rowNo, String exchange, String ticker) {
        // The exchange argument is not used; the form's own selected exchange and side are passed
        // on. The empty quantity clears the quantity field unless loadMarketLot then fills in a
        // lot.
        String strExchangeName = chcExchange.getSelectedItem();
        String buySell = choBuySellFresh.getSelectedItem();
        setValues(strExchangeName, buySell, ticker, "");
        txtQuantity.requestFocus();
    }

    /**
     * places the Margin Plus order with the values of the form.
     */
    public void placeOrders() {
        // Without an exchange code the upper-cased symbol itself is sent, and makeSID then appends
        // the contract part for derivative instruments.
        String scripCode = getScripCodeGivenByExchange(txtStock.getText().trim().toUpperCase(), chcExchange.getSelectedItem().trim().toUpperCase());
        String scripCode2 = null;
        String product = "";
        if (scripCode == null || scripCode.equalsIgnoreCase("null") || scripCode.length() <= 0) {
            scripCode = txtStock.getText().trim().toUpperCase();
        }
        String scripCode1 = makeSID(scripCode, false).trim();
        scripCode2 = "";
        if (chcExchange.getSelectedItem().equalsIgnoreCase("FONSE")||chcExchange.getSelectedItem().equalsIgnoreCase("NMCE")
                ||chcExchange.getSelectedItem().equalsIgnoreCase("NCDEX")||chcExchange.getSelectedItem().equalsIgnoreCase("MCX")) {
            // Derivative exchanges send FUTURE or OPTION according to the instrument's first
            // letter, and all others send CASH; FONSE with FUTIDX gives FUTURE.
            if (chcInstrument.getSelectedItem().startsWith("F")) {
                product = "FUTURE";
            } else {
                product = "OPTION";
            }
        } else {
            product = "CASH";
        }
        showMessage("Processing Request for " + scripCode1 + " ...", false, null);

        try {

            // The side goes as "B"/"S", and an empty limit or trigger is sent as 0. BSE and FONSE
            // are sent "RL" and every other exchange "NL", matching the pending-report rows.
            tradingCalls.placeMarginPlusOrder(tradingCalls.SessionNo.trim(), gettxtClientCode().getText().trim(),
                    chcTradingAcc.getSelectedItem().trim(), "",
                    chcExchange.getSelectedItem().trim(), scripCode1, "1",
                    chcOrderTerm.getSelectedItem().trim(), choBuySellFresh.getSelectedItem().trim().equalsIgnoreCase("Buy") ? "B" : "S",
                    choBuySellFresh.getSelectedItem().trim().equalsIgnoreCase("Buy") ? "Buy" : "Sell",
                    deliveryTerms, "0", "", !chcExchange.getSelectedItem().equalsIgnoreCase("BSE") && !chcExchange.getSelectedItem().equalsIgnoreCase("FONSE") ? "NL" : "RL",
                    "RUPEE", tradingCalls.ClientCode.trim(), "", "",
                    null, tradingCalls.source, Integer.parseInt(txtQuantity.getText().trim()), 0, 0,
                    0, txtLimitRate.getText().trim().length() > 0 ? Double.valueOf(txtLimitRate.getText().trim()).doubleValue() : 0,
                    txtTriggerRate.getText().trim().length() > 0 ? Double.valueOf(txtTriggerRate.getText().trim()).doubleValue() : 0,
                    "SELF", product,
                    "MARGINPLUS",
                    scripCode2, "",
                    "MAR", 0);
        } catch (Exception e) {
            // A failure is shown with the exception text, and the two-step submit is still reset
            // below.
            showMessage("Margin Plus Order could not be placed [" + e.getLocalizedMessage() + "]", false, null);
        }
        // The button returns to "Submit" whether the call succeeded or failed, so the next Enter
        // validates again.
        submitFlag = false;
        btnSubmit.setLabel("Submit");
    }

    /**
     * Sets the processing state; Clear and Submit are disabled while processing.
     * @param isProcessing
     * processing flag
     */
    public void setProcessing(boolean isProcessing) {
        // Clear and Submit are disabled while processing; ending processing restores the Submit
        // label but leaves submitFlag as it is.
        this.isProcessing = isProcessing;
        btnClear.setEnabled(!isProcessing);
        btnSubmit.setEnabled(!isProcessing);
        if (isProcessing) {
            showMessage("Processing...", false, null);
        } else {
            btnSubmit.setLabel("Submit");
            showMessage("Processed...", false , null);
        }

    }

    /**
     * Empty or null text fails. Otherwise the value is formatted with at least two decimals and
     * must end in 0 or 5, so 100 ("100.00") and 100.05 pass and 100.07 fails. Non-numeric text
     * makes Double.valueOf throw to the caller.
     */
    private boolean findOutTickSize(String value) {
        if (value == null || value.length() <= 0) {
            return false;
        }
        value = numFor.format(Double.valueOf(value).doubleValue());
        if (value.endsWith("5")) {
            return true;
        } else if (value.endsWith("0")) {
            return true;
        } else {
            return false;
        }
    }

    public void buttonSubmitClicked() {
    }

    public void buttonCancelClicked() {
    }

    public void buttonQueryClicked() {
    }

    public void textValueChanged(TextEvent e) {
        // Lower-case input is upper-cased while keeping the caret in place; any event raised by
        // setText then finds the text already upper case and stops.
        if (e.getSource() == txtStock) {
            String t = txtStock.getText();
            if (!t.equals(t.toUpperCase())) {
                int cp = txtStock.getCaretPosition();
                txtStock.setText(t.toUpperCase());
                txtStock.setCaretPosition(cp);
            }
        }
    }

    /**
     * clears the text fields.
     */
    private void clearAllValues() {
        // Only the client, account, delivery, symbol, quantity and price fields are reset;
        // exchange, side and contract combos keep their values, and the client field is blanked
        // even when it is disabled.
        txtSubClient.setText("");
        chcTradingAcc.removeAll();
        chcDeliveryType.removeAll();
        txtStock.setText("");
        txtQuantity.setText("");
        txtTriggerRate.setText("");
        txtLimitRate.setText("");

    }

    /**
     * The cover leg always takes the opposite side, and the delivery type is rechecked because
     * changeTradingAccount needs a side.
     */
    private void buySellChange() {
        String s = choBuySellFresh.getSelectedItem();
        String tmp = s.equalsIgnoreCase("Buy") ? "Sell" : "Buy";
        choBuySellCover.removeAll();
        choBuySellCover.addItem(tmp);
        changeTradingAccount();
        if (s.equalsIgnoreCase("Buy")) {
            btnSubmit.setBackground(buyBtnBGColor);
            btnSubmit.setForeground(buyBtnFGColor);
            btnCancel.setBackground(buyBtnBGColor);
            btnCancel.setForeground(buyBtnFGColor);
            btnClear.setBackground(buyBtnBGColor);
            btnClear.setForeground(buyBtnFGColor);
        } else {
            btnSubmit.setBackground(sellBtnBGColor);
            btnSubmit.setForeground(sellBtnFGColor);
            btnCancel.setBackground(sellBtnBGColor);
            btnCancel.setForeground(sellBtnFGColor);
            btnClear.setBackground(sellBtnBGColor);
            btnClear.setForeground(sellBtnFGColor);
        }
        // The window title follows the side, so a Sell shows "Sell Margin Plus Order Form".
        if (WindowManager.tradingForm != null) {
            WindowManager.tradingForm.changeTitle(s + " Margin Plus Order Form");
        }
        changeColor(s);
    }

    /**
     * The colour change reaches only one level into child panels. Labels and checkboxes take the
     * side colour, text fields turn white, and combos and buttons are left as they were.
     */
    private void changeColor(String state) {
        Color clr = state.equalsIgnoreCase("Buy") ? buyColor : sellColor;
        setBackground(clr);
        for (int i = 0; i < getComponentCount(); i++) {
            Component comp = getComponent(i);
            if (comp instanceof Panel) {
                Panel p = (Panel) comp;
                p.setBackground(clr);
                for (int j = 0; j < p.getComponentCount(); j++) {
                    if (p.getComponent(j) instanceof Label) {
                        p.getComponent(j).setBackground(clr);
                        p.getComponent(j).setForeground(labelColor);
                    }
                    if (p.getComponent(j) instanceof Checkbox) {
                        p.getComponent(j).setBackground(clr);
                    }
                    if (p.getComponent(j) instanceof TextField) {
                        p.getComponent(j).setBackground(Color.white);
                    }
                }
            }
        }
        // The message line is a Label that the loop just painted with the side colour, so it is
        // set back to white on black afterwards.
        strMessage.setBackground(Color.white);
        strMessage.setForeground(Color.black);
    }

    /**
     * Loads the Market Lot of the contract and sets it as the quantity
     * when the current quantity is not a multiple of it.
     * @param exchg
     * is the exchange name (NSE,FONSE etc...)
     * @param ticker
     * is the ticker
     */
    public void loadMarketLot(String exchg, String ticker) {
        // resetFlag marks that a lot was fetched and the quantity may need replacing; cash
        // exchanges return before it is set.
        String marketLot = "";
        boolean resetFlag = false;
        try {
            if (exchg.equalsIgnoreCase("NCDEX") || exchg.equalsIgnoreCase("NMCE")
                    || exchg.equalsIgnoreCase("MCX")) {
                resetFlag = true;
                // Commodity lots come from the symbol detail looked up by the field's own text,
                // not by the ticker argument.
                String symbol = txtStock.getText().trim();
                if (symbol == null || symbol.trim().length() <= 0) {
                    return;
                }
                Scrip scripDetail = tradingCalls.getSymbolDetail(exchg, symbol);
                if (scripDetail == null) {
                    return;
                }
                marketLot = scripDetail.getMLot();
            } else if (exchg.equalsIgnoreCase("FONSE")) {
                String exchgTicker = ticker;
                // A FONSE ticker without "~" is built into a contract from the combos: "NIFTY"
                // with FUTIDX and expiry X becomes "NIFTY~F:X", and an option with an empty strike
                // becomes "NIFTY~O:X:CE:0".
                if (exchgTicker != null && exchgTicker.indexOf("~") == -1) { // Build the contract from the underlying

                    if (chcInstrument.getSelectedItem().startsWith("F")) {
                        exchgTicker = ticker + "~" + chcInstrument.getSelectedItem().charAt(0)
                                + ":" + chcExpiry.getSelectedItem();
                    } else {
                        String StkPrice = (txtStkPrice.getText().trim().length() > 0) ? txtStkPrice.getText().trim() : "0";
                        exchgTicker = ticker + "~" + chcInstrument.getSelectedItem().charAt(0)
                                + ":" + chcExpiry.getSelectedItem() + ":" + chcOptType.getSelectedItem()
                                + ":" + StkPrice;
                    }
                }

                DataURL dataURL = new DataURL(tradingCalls.receiveParams.getMarketLotURL.trim() + "?" +
                        "Security=" + URLEncoder.encode(exchgTicker) +
                        "&Exchange=" + URLEncoder.encode(exchg), null);
                resetFlag = true;
                if (!dataURL.executeURL()) {
                    return;
                }
                String dataString = dataURL.GetValues();
                if (dataString != null) {
                    // The reply is "^"-separated and the lot is its second token; the first is
                    // skipped.
                    StringTokenizer st = new StringTokenizer(dataString.trim(), "^");
                    if (st.countTokens() > 0) {
                        st.nextToken();
                        if (st.hasMoreTokens()) {
                            marketLot = st.nextToken();
                        }
                    }
                }
            } else {
                return;
            }
            // A quantity that is already a whole multiple of the lot is kept, so with a lot of 50,
            // 100 stays and 30 becomes 50. The lot step is updated only when the quantity is
            // replaced.
            if (resetFlag) {
                if (txtQuantity.getText().trim().length() > 0) {
                    try {
                        int marketLotVal = -1;
                        int txtFldQty = Integer.parseInt(txtQuantity.getText().trim());
                        if (marketLot != null && marketLot.trim().length() > 0) {
                            marketLotVal = Integer.parseInt(marketLot);
                        }
                        if (txtFldQty != -1 && marketLotVal != -1 && txtFldQty % marketLotVal == 0) {
                            return;
                        }
                    } catch (Exception e) {
                    }
                }
                // An empty lot blanks the quantity and then makes parseInt throw, leaving
                // marketLotQuantity unchanged.
                txtQuantity.setText(marketLot);
                marketLotQuantity = Integer.parseInt(marketLot);
            }
        } catch (Exception e) {
        }
    }

    /**
     * makes SID of the contract
     * @return
     * sid
     */
    private String makeSID(String scripCode, boolean spread) {
        // Futures append "~F:expiry" and options "~O:expiry:type:strike", so "INFY" with FUTSTK
        // and expiry E becomes "INFY~F:E". On cash exchanges the instrument combo is empty, so the
        // code is returned unchanged.
        String prd = chcInstrument.getSelectedItem();
        if (prd != null && prd.startsWith("F")) {
            scripCode = scripCode + "~F:" + chcExpiry.getSelectedItem().trim();
        } else if (prd != null && prd.startsWith("O")) {
            scripCode = scripCode + "~O:" + chcExpiry.getSelectedItem().trim()
                    + ":" + chcOptType.getSelectedItem() + ":" + txtStkPrice.getText().trim();

        }
        return scripCode;
    }

    /**
     * when we place an order, creates an entry in pending order report..
     * if success add to pending order report...
     * else dont add to pending order report...
     */
    public void makePendingOrder() {
        String TranID = "";
        String TranID1 = "";
        int index = -1;
        // Reads the reply left in the shared response; a null order throws inside the try and ends
        // in the report-failure message.
        TradeAnywhereOrder order = (TradeAnywhereOrder) tradingCalls.response.getObject();
        try {
            int errorCode = tradingCalls.response.getErrorCode();
            if (errorCode != 0) {
                showMessage(tradingCalls.response.getMessage(), false, null);
                // On error code -555 the quantity field is reset to the quantity carried by the
                // returned order.
                if (errorCode == -555) {
                    txtQuantity.setText(order.getQuantity() + "");
                }
            } else {
                showMessage(tradingCalls.response.getMessage(), true, order);
            }

            // The transaction id carries both legs as "fresh^cover"; without a "^" both ids stay
            // empty and no pending rows are added.
            if (order.getTranID() != null && order.getTranID().trim().length() > 0) {
                if ((index = order.getTranID().indexOf("^")) != -1) {
                    TranID = order.getTranID().substring(0, index);
                    TranID1 = order.getTranID().substring(index + 1);
                }
            }
            if (errorCode == 0) {
                String status = "INPROCESS";

                // Add the order into Pending order report.
                if (TranID != null && TranID.trim().length() > 0 && tradingCalls.pendingOrdersReport != null) {
                    // Row for the fresh leg: its id, the fresh side, order type "Market" and zero
                    // prices.
                    String pendingOrder[] = {"EQ",
                        TranID,
                        "-NA-",
                        order.getClientCode(),
                        order.getOrderPlacedBy(),
                        TranID,
                        chcExchange.getSelectedItem().trim(),
                        "-NA-",
                        order.getScrip(),
                        choBuySellFresh.getSelectedItem().equalsIgnoreCase("Buy") ? "B" : "S",
                        order.getQuantity() + "",
                        "Market",
                        "0",
                        "0",
                        !chcExchange.getSelectedItem().equalsIgnoreCase("BSE") && !chcExchange.getSelectedItem().equalsIgnoreCase("FONSE") ? "NL" : "RL",
                        chcOrderTerm.getSelectedItem().trim(),
                        "",
                        "-NA-",
                        "-NA-",
                        "0",
                        "RUPEE",
                        "",
                        "",
                        status, "-NA-", "-NA-", "-NA-", "-NA-", "False", "False",
                        chcTradingAcc.getSelectedItem().trim(),
                        order.getQuantity() + "",
                        "1",
                        "ADD",
                        deliveryTerms,
                        "SELF",
                        "0", order.getMessage(), "", "", "MARGINPLUS", "", "", "MAR",
                        "", txtQuantity.getText().trim(), "CM", ".00"};
                    tradingCalls.pendingOrdersReport.addPendingOrder(pendingOrder);
                }
                if (TranID1 != null && TranID1.trim().length() > 0 && tradingCalls.pendingOrdersReport != null) {
                    // Row for the cover leg: its id, the cover side, the limit text and the
                    // order's trigger price.
                    String pendingOrder[] = {"EQ",
                        TranID1,
                        "-NA-",
                        order.getClientCode(),
                        order.getOrderPlacedBy(),
                        TranID1,
                        chcExchange.getSelectedItem().trim(),
                        "-NA-",
                        order.getScrip(),
                        choBuySellCover.getSelectedItem().equalsIgnoreCase("Buy") ? "B" : "S",
                        order.getQuantity() + "",
                        txtLimitRate.getText().trim(),
                        "0",
                        order.getTriggerPrice() + "",
                        !chcExchange.getSelectedItem().equalsIgnoreCase("BSE") && !chcExchange.getSelectedItem().equalsIgnoreCase("FONSE") ? "NL" : "RL",
                        chcOrderTerm.getSelectedItem().trim(),
                        "",
                        "-NA-",
                        "-NA-",
                        "0",
                        "RUPEE",
                        "",
                        "",
                        status, "-NA-", "-NA-", "-NA-", "-NA-", "False", "False",
                        chcTradingAcc.getSelectedItem().trim(),
                        order.getQuantity() + "",
                        "0",
                        "ADD",
                        deliveryTerms,
                        "SELF",
                        "0", order.getMessage(), "", "", "MARGINPLUS", "", "", "MAR",
                        "",
                        txtQuantity.getText().trim(), "CM", ".00"};
                    tradingCalls.pendingOrdersReport.addPendingOrder(pendingOrder);
                }
            }
        } catch (Exception e) {
            // Any failure while building rows is reported, and focus is then not requested.
            showMessage("Unable to add Margin Plus order to Pending report .. please refresh", true, null);
            return;
        }
        requestFocus();
    }

    /**
     * Called on Enter, Ctrl or Submit.
     * The first call validates the fields and switches the Submit button to "Ctrl",
     * the next call places the order.
     */
    public void executeOrder() {
        // The "Press Ctrl" prompt is shown first; a failed validation then overwrites it with its
        // own message.
        Date date = new Date();
        String msg = "Press Ctrl to Submit ... [ "
                + date.getDate() + "/" + (date.getMonth() + 1) + "/" + (1900 + date.getYear()) + "  "
                + date.getHours() + ":" + date.getMinutes() + ":" + date.getSeconds() + " ]";
        showMessage(msg, false, null);
        // On "Submit" the fields are validated and, if they pass, the label becomes "Ctrl"; on
        // "Ctrl" with the flag set the order is placed, and placeOrders turns the label back to
        // "Submit".
        if (btnSubmit.getLabel().trim().equalsIgnoreCase("Submit")) {
            submitFlag = validateFields();
            if (submitFlag) {
                btnSubmit.setLabel("Ctrl");
            }
        } else if (submitFlag && btnSubmit.getLabel().trim().equalsIgnoreCase("Ctrl")) {
            placeOrders();
            submitFlag = false;
        }
    }
}
