package com.belmebex.tradeanywhereexe.tradingui;

import com.belmebex.mp2kmobile.ExchangeAttributes;
import com.belmebex.mp2kmobile.MPApplet;
import com.belmebex.mp2kmobile.WindowManager;
import com.belmebex.tradeanywhere.security.Scrip;
import com.belmebex.tradeanywhere.tradingcontrol.TradeAnywhereMarginOrder;
import com.belmebex.fasttrade.tradingcontrol.TradeAnywhereOrder;
import com.belmebex.ui.grid.AdvancedSelectSecurity;
import com.belmebex.ui.grid.GetTicker;
import com.belmebex.ui.grid.GetTickerInterface;
import com.belmebex.ui.grid.SelectSecurityFromServer;
import com.belmebex.util.DateString;
import com.belmebex.util.MessageBox;
import com.belmebex.util.StringParser;
import com.belmebex.util.dataurl.DataURL;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Label;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Pattern;
import javax.swing.JOptionPane;

/**
 * Order-entry controller for an OrderForm: listens to key, text and item events and keeps the
 * dependent choice lists, labels, colours and enabled states in step with the selected exchange,
 * client code and trading account.
 *
 * Window for placing orders and entering details needed to place orders.
 *
 * Order-entry controller for an OrderForm. It validates the input, fills the form from existing
 * order data for trade-modify, and maps report codes to the form's choice values.
 *
 * Fills the order form from a pending or traded order packet so it can be modified, cancelled or
 * sent for delivery. Each packet field is found by looking up its column index in
 * orderPacketFieldPos by field name.
 *
 * Order entry controller. Builds and sends add, modify, cancel and delivery
 * order requests to the trading calls, and resets the order form afterwards.
 *
 * Key, text and item listener for one order form. It routes hotkeys to submit, cancel and price
 * fill, checks numeric fields as keys are released, and turns a trading response into rows of the
 * pending orders report.
 */
public class OrderEntry implements OrderInterface,KeyListener,TextListener,ItemListener,
      GetTickerInterface
{

   /** The form. */
   private OrderForm form = null;

   /**
    * True once validation has passed and the submit button has been relabelled "Ctrl";
    * executeOrder sends a request only while this is true, and item changes, unrelated keys and
    * every finished request set it back to false.
    */
   private boolean submitFlag = false;
   /**
    * Set to 1 by submitModifyCancelOrder for a modify and to 2 for a cancel, matching MODIFY and
    * CANCEL.
    */
   private int modifyCancel = 0;
   private static final int MODIFY = 1;
   private static final int CANCEL = 2;
   /**
    * Colour states passed to changeColor and setTitle; BUY picks buyColor, SELL picks sellColor,
    * and NORMAL, which buySellChange uses for spread orders, picks normalColor.
    */
   public static final int BUY=1;
   public static final int SELL=2;
   public static final int NORMAL=3;


   /** The trading calls. */
   private TradeAnywhereTradingCalls tradingCalls = null;
   /**
    * Maps a field name such as "PRICE" or "TRANID" to its column in an order row; the value is
    * turned into an index through String.valueOf and Integer.parseInt, so it may be stored as a
    * number or as text. Set by setModifyCancelAttributes and setTradeDeliveryAttributes, and read
    * by the request and response methods.
    */
   private HashMap orderPacketFieldPos = null;

   /**
    * Key is "CLIENT.ACCOUNT" in upper case and value is the account's delivery type code, such as
    * MAR, MPT or MTF. displayTradingAccounts adds entries and nothing here removes them, so
    * accounts seen for earlier clients or exchanges stay. changeDeliveryMark, changeTradingAccount
    * and fillTradAccForAssetReport read it.
    */
   private HashMap<String, String> tradAccountMap = null;
   /**
    * Row of the pending or traded order loaded into the form; its columns are located through
    * orderPacketFieldPos.
    */
   private String[] currentPendingOrder = null;
   /**
    * Named fields of the trade being modified, such as "BrokerTranID" and "ExchangeOrderNo", kept
    * by setTradeModifyArributes for submitModifyCancelOrder.
    */
   private HashMap tradeOrderData = null;

   /**
    * Defaults that the constructor replaces with the colours from the trading calls' receive
    * parameters.
    */
   private Color buyColor = Color.decode("#33ccff");
   private Color sellColor = Color.decode("#ff3366");
   private Color normalColor = SystemColor.control;
   private Color labelColor = Color.black;

   private Color buyBtnBGColor = Color.blue;
   private Color buyBtnFGColor = Color.white;
   private Color sellBtnBGColor = Color.red;
   private Color sellBtnFGColor = Color.white;


   /** Title of the order window; "Modify" when an existing order is modified. */
   public String title;
   /**
    * Security picker kept between calls, so a second down-arrow in the symbol field brings the
    * open picker to the front instead of creating a new one.
    */
   private GetTicker gT = null;
   /**
    * Board lot and price unit text built by makeOrderFormTitle and shown in brackets after the
    * window title; symbolChanged clears it when the symbol is edited.
    */
   public String orderFormTitle=null;
   /**
    * Near and far month text for a spread scrip, built by setValues and shown in a second bracket
    * in the window title.
    */
   public String orderFormSpreadTitle=null;

   /**
    * When false, keyPressed only resets the inactivity timer and ignores the key. It is cleared
    * after an AMO request and set back to true in makePendingOrder and onModifyCancelEvent.
    */
   private boolean keyWork = true;
   /**
    * "1" asks for a single fill on the next add order. makePendingOrder sets it on error code
    * -555; submitAddOrder and any edit of the quantity field set it back to "0".
    */
   private String singleFillIndicator = "0";

   /** Number determining if any restriction is on the quantity fields. */
   private int qtyRestriction = -1;
   /**
    * -1 when no trade is being modified; otherwise 1 or 2, as passed to setTradeModifyArributes,
    * where 2 means a delivery trade modify. While it is not -1, submitModifyCancelOrder calls
    * modifyTradeOrder and then resets it.
    */
   private int tradeModifyOrder = -1;
   /**
    * Exchange last given by setValues, changeClientCode or setLastSelecttedExchg. setScrip uses it
    * to read commodity expiries from the quote, and checkValidTradingAccount uses it to restore
    * the selection when the account check fails.
    */
   private String tmpExchangeName = null;
   /**
    * Exchange currently selected, refreshed by changeExchange, validatefields and
    * setModifyCancelAttributes; setTradeModifyArributes and selectExpiryDate read it.
    */
   private String exchange = null;
   /**
    * Limit/market choice saved by clearAllInputs so that setDefaultValues can select it again.
    */
   private String tmpLimitMarket = null;
   /**
    * TRADETYPE of the pending order loaded by setModifyCancelAttributes; changeTradingAccount uses
    * it instead of tradAccountMap when the active client differs from the order's client.
    */
   private String tmpDelType = null;
   /**
    * True only while setModifyCancelAttributes fills the form. It stops isMarginPlus from
    * switching margin controls on, and it selects the tmpDelType branch in changeTradingAccount.
    */
   private boolean checkModifyCancel = false;
   /**
    * Set when setTradeModifyArributes receives 2. When set, changeTradingAccount offers the DP
    * delivery choices for a sell on a MAR account instead of MARGIN.
    */
   private boolean isTradeModify = false;
   /**
    * Set by changeTradingAccount (true only for a sell on a MAR account during a delivery trade
    * modify) and passed on to modifyTradeOrder.
    */
   private boolean isMargin = false;
   private final int MAX_VALUE = 99999999;
   private final double MAX_PRICE_VALUE = 9.99999999E08;
   private String longTermExpiryURL = null;
   /**
    * Last price that was not "MARKET", saved by changeOrderType. Switching back from MO to LO, RL
    * or SL writes it back, e.g. "101.5" becomes "Market" and then "101.5" again. setValues resets
    * it to an empty string.
    */
   String price = null;

   // Values on form.
   String clientQty = "";
   /**
    * clientPrice, instrumentType, strikePrice, expiryDate and optType are captured by
    * changeClientCode, and clientQty and clientScrip by clearAllInputs; setDefaultValues writes
    * them back onto the form.
    */
   String clientPrice = "";
   String clientScrip = "";
   String instrumentType = "";
   String strikePrice = "";
   String expiryDate = "";
   String optType = "";
   /**
    * Stop-loss and profit-making prices read by gatherExtraValues just before placeOrder; a blank
    * field gives 0.
    */
   private double slPrice = 0.0;
   private double pmPrice = 0.0;
   /**
    * Exchanges that checkValidTradingAccount loads into the exchange choice, in this order, for an
    * OBL order.
    */
   private final String[] equityExchange = {"NSE", "BSE"};
   /**
    * When true, changeExchange only checks the trading account after refreshing the term, product
    * and type lists, and keeps the other inputs and lists as they are.
    */
   private boolean isOBLOrder = false;
   /**
    * Last account list returned for the client and exchange, "^"-separated entries of the form
    * "account,deliveryType".
    */
   private String tradingAccounts = null;
   /**
    * Set by setScrip when the quote supplied a commodity expiry; setValues then skips
    * fillLongTermExpiry so that the selected expiry is not replaced.
    */
   boolean tmpDate = false;
   /**
    * Month key to expiry text, stored by fillLongTermExpiry and read by selectExpiryDate; setScrip
    * sets it to null so a map from an earlier symbol is not reused.
    */
   private Map<String, String> expiryMap 				= null;


   /**
    * Registers this object for key events on the form and its controls and for item events on the
    * profit checkbox, then copies colours and the long-term expiry URL from the parameters.
    * Listener calls need tradingCalls, which is assigned only after the listeners are added, so no
    * event may arrive before the constructor returns.
    */
   public OrderEntry(TradeAnywhereTradingCalls tradingCalls, String title, OrderForm form)
   {
      this.form = form;
      form.addKeyListener(this);
      addKeyListener();
      addItemListener();

      this.title = title;
      this.tradingCalls = tradingCalls;

		this.buyColor = tradingCalls.receiveParams.buyOrderBG;
		this.sellColor = tradingCalls.receiveParams.sellOrderBG;
		this.normalColor = tradingCalls.receiveParams.exerciseOrderBG;
		this.labelColor = tradingCalls.receiveParams.orderFormLabelFG;

		this.buyBtnBGColor = tradingCalls.receiveParams.buyOrderButtonBG;
		this.buyBtnFGColor = tradingCalls.receiveParams.buyOrderButtonFG;
		this.sellBtnBGColor = tradingCalls.receiveParams.sellOrderButtonBG;
		this.sellBtnFGColor = tradingCalls.receiveParams.sellOrderButtonFG;

		// Created once per controller; displayTradingAccounts fills it later.
		tradAccountMap = new HashMap<String, String>();

      longTermExpiryURL = tradingCalls.app.receiveParams.longTermExpiryURL;
   }

   /**
    * Fills the form from outside, for example from a picked ticker. The exchange is selected and
    * changeExchange runs first, because changeExchange clears the inputs; only then are side,
    * price, quantity and scrip written. A qty of "100^50" is a price unit and board lot pair, not
    * a quantity. For non-cash exchanges the expiry list, the expiry selection and the market lot
    * are loaded at the end.
    */
   public void setValues(String exchg, String buySell, String scrip, 
                         String price, String qty)
   {
		boolean isQtyPriceUnit = false;
		this.price = "";
		// A caret marks the price unit and board lot pair, so the quantity field is left untouched
		// and only the title text is built.
		if (qty != null && qty.trim().contains("^")) {
			isQtyPriceUnit = true;
			makeOrderFormTitle(qty);
		}	
		 // A spread scrip such as "ABC~S:JAN-FEB" gives near month "JAN" and far month "FEB"; the
		 // months are the text after the first ":" split at the first "-".
		 if (scrip.indexOf("~S") != -1) {
				String newticker = scrip.substring(0, scrip.indexOf("~S"));
				String expiryDate = scrip.substring(scrip.indexOf(":") + 1,
						scrip.length());
				String nearMonth = expiryDate.substring(0, expiryDate
						.indexOf("-"));
				String farMonth = expiryDate.substring(
						(expiryDate.indexOf("-") + 1), expiryDate.length());
				orderFormSpreadTitle = "   Near Month " + newticker + " "
						+ nearMonth + "  Far Month  " + newticker + " "
						+ farMonth;
			}
		 if (exchg != null && exchg.length()>0)
		 {
			 // An NSE scrip with a "~" after the first character is a derivative contract, so the
			 // exchange becomes "FONSE" before it is selected.
			 if(exchg.equalsIgnoreCase("NSE") && scrip.indexOf("~")>0)
			 {
				 exchg = "FO"+exchg;
			 }
		  form.getchcExchange().select(exchg.toUpperCase());
		 }
		// Runs before side, price and quantity are set, because it clears the inputs and rebuilds
		// every dependent list.
		changeExchange();
		if (buySell != null && buySell.length()>0)
		{
		   if (buySell.equalsIgnoreCase("Buy") || buySell.equalsIgnoreCase("B"))
		   {
			form.getchcBuySell().select("B");
		   }
		   else
			form.getchcBuySell().select("S");

            buySellChange();
		}
		
		// A null price leaves the field alone, while an empty string clears it, which is what
		// insertNewTicker passes.
		if(price != null)
		form.gettxtPrice().setText(price);
		if(!isQtyPriceUnit && qty != null){
		form.gettxtQty().setText(qty);
		}

		// Keeps the exchange as given, with the "FO" prefix if one was added, because setScrip
		// reads this field to choose the commodity expiry path.
		tmpExchangeName = exchg;

		// With no exchange the scrip is not parsed and the symbol field keeps what it had.
		if (tmpExchangeName != null && tmpExchangeName.trim().length() > 0) {
			setScrip(scrip);
		}

		
        // Without the UMC key, derivative symbols on FONSE and NMCE drop a trailing "EQ", e.g.
        // "ABCEQ" becomes "ABC".
        if (!tradingCalls.app.receiveParams.UMCKeyOn && exchg != null &&
            (exchg.equalsIgnoreCase("FONSE") ||
              exchg.equalsIgnoreCase("NMCE")) &&
            form.gettxtSymbol().getText().endsWith("EQ"))
        {
            form.gettxtSymbol().setText(form.gettxtSymbol().getText().substring(0, form.gettxtSymbol().getText().length() - 2));
        }

        displayExchangeCode();

        // all non-CM work goes below this statement

		String exchng = form.getchcExchange().getSelectedItem().trim();

		// The expiry and lot steps run only for non-cash exchanges. The contract part after "~" is
		// removed from the symbol, except for spreads, before the expiry list is requested.
		if (!(exchng.equalsIgnoreCase("NSE") || (exchng
				.equalsIgnoreCase("BSE")))) {
            // call method to fill long term expiry combo only for non cm
            String instrument = form.getchcInstrument().getSelectedItem();
            String tmpScrip = form.gettxtSymbol().getText().trim();
            if (tmpScrip.indexOf("~") != -1 && tmpScrip.indexOf("~S:") == -1)
            {
                tmpScrip = tmpScrip.substring(0, tmpScrip.indexOf("~"));
            }
            // Skipped when setScrip already selected an expiry from the quote, so refilling the
            // list would not undo that choice.
            if (!tmpDate) {
                fillLongTermExpiry(exchng, instrument, tmpScrip);
            }

			selectExpiryDate(scrip);
			loadMarketLot(exchng, form.gettxtSymbol().getText());
		}

		isQtyPriceUnit = false;

		// Disclosed quantity is disabled for FONSE and enabled for every other exchange.
		if (form.getchcExchange().getSelectedItem().equalsIgnoreCase("FONSE"))
			form.gettxtDiscQty().setEnabled(false);
		else
			form.gettxtDiscQty().setEnabled(true);

		// Brings the margin-plus controls in line with the selected account and exchange without
		// restoring the earlier controls.
		isMarginPlus(form.getchcTradAcc().getSelectedItem(), exchng, false);

   }

	private void makeOrderFormTitle(String priceUnitAndBoardLot) {

		String priceUnit = null ;
		String boardLot = null;
		// priceUnitAndBoardLot is "priceUnit^boardLot"; e.g. "100^50" gives Price Unit = 100 and Board Lot = 50.
		// The literal text "null" on either side is treated as absent.
		int indexOf = priceUnitAndBoardLot.indexOf('^');
		if(indexOf != -1)
		{
			priceUnit = priceUnitAndBoardLot.substring(0,indexOf);
			boardLot = priceUnitAndBoardLot.substring(indexOf + 1);
		}
		// The board lot goes first, so "100^50" yields "  Board Lot = 50  Price Unit = 100"; a
		// side that is blank or the text "null" adds nothing.
		orderFormTitle = "";
		orderFormTitle = orderFormTitle
				+ ((boardLot != null && !boardLot.equalsIgnoreCase("null") & boardLot
						.trim().length() > 0) ? ("  Board Lot = " + boardLot)
						: "");
		orderFormTitle = orderFormTitle
				+ ((priceUnit != null && !priceUnit.equalsIgnoreCase("null") & priceUnit
						.trim().length() > 0) ? ("  Price Unit = " + priceUnit)
						: "");
	}

	/*
	 * This method is used to set the scrip in the scrip text field
	 */

	private void setScrip(String scrip) {

		// Splits a scrip such as "ABC~O:1-MON:CE:100" into symbol "ABC", type "O", expiry "1-MON",
		// option type "CE" and strike "100", and sets the symbol, instrument, expiry, option type
		// and strike controls from the parts. Index names are first turned into tickers, either
		// through the parameters' IndicesNameToTicker table or, without that table, by three fixed
		// prefixes. A spread "~S:" scrip keeps the whole text as its symbol, and a scrip with no
		// "~" sets only the symbol.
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
		int index = -1;
		// Without the UMC key the CNXIT and BANKNIFTY tickers get "EQ" appended; NIFTY never does.
		String symbolSuffix = (tradingCalls.app.receiveParams.UMCKeyOn ? ""
				: "EQ");

		Hashtable IndicesNameToTicker = tradingCalls.app.receiveParams.IndicesNameToTicker;
		tmpDate = false;

		int IsSpread = -1;

		expiryMap = null;

		if (IndicesNameToTicker == null) {
			// For example "S&P CNX NIFTY~F:1-MON" becomes "NIFTY~F:1-MON", keeping everything from
			// the "~" on.
			if (scrip.trim().toUpperCase().startsWith("S&P CNX NIFTY")) {
				index = scrip.indexOf("~");
				String tempScrip = ("NIFTY");

				if (index != -1)
					tempScrip = tempScrip + scrip.substring(index);

				scrip = tempScrip;
			} else if (scrip.trim().toUpperCase().startsWith("CNX IT")) {
				index = scrip.indexOf("~");
				String tempScrip = ("CNXIT" + symbolSuffix);

				if (index != -1)
					tempScrip = tempScrip + scrip.substring(index);

				scrip = tempScrip;
			} else if (scrip.trim().toUpperCase().startsWith("BANK NIFTY")) {
				index = scrip.indexOf("~");
				String tempScrip = ("BANKNIFTY" + symbolSuffix);

				if (index != -1)
					tempScrip = tempScrip + scrip.substring(index);

				scrip = tempScrip;
			}
		} else {
			String tempScrip;

			// search spread ticker - has ~S string in it.
			index = scrip.indexOf("~");

			// IsSpread is assigned only when a "~" exists, because the second test is skipped
			// otherwise; it stays -1 for plain symbols and for non-spread contracts.
			if (index != -1
					&& (IsSpread = scrip.indexOf("~S:")) == -1)
				tempScrip = scrip.substring(0, index);
			else
				tempScrip = scrip;

			// The table is keyed by upper-case name; a name not in it returns null and the scrip
			// is left as it was.
			tempScrip = (String) IndicesNameToTicker.get(tempScrip.trim().toUpperCase());

			if (tempScrip != null) {
				index = scrip.indexOf("~");

				if (index != -1)
					tempScrip = tempScrip + scrip.substring(index);

				scrip = tempScrip;
			}
		}

		index = scrip.indexOf("~");
		StringTokenizer st = null;

		// Only a non-spread contract with a "~" reaches this branch; the text after "~" is
		// tokenized on ":".
		if (index != -1 && IsSpread == -1) {
			symbol = scrip.substring(0, index);
			try {
				sID = scrip.substring(index + 1);

				// A "/" in the contract marks a far leg, whose tokens are read in the order type,
				// near expiry and far expiry, plus option type and strike when the far type is
				// "O".
				if (sID.indexOf("/") != -1) {
					sID.substring(sID.indexOf("/") + 1);

					st = new StringTokenizer(sID, ":");
					farsecurityType = st.nextToken();
					nearExpiryDate = st.nextToken();
					farExpiryDate = st.nextToken();

					if (farsecurityType.equalsIgnoreCase("O")) {
						faroptionType = st.nextToken();

						String tmp = st.nextToken();

						farstrikePrice = tmp.startsWith("NO") ? "" : tmp;
					}
				}

				// The contract is tokenized again from the start to read the near leg's type and
				// expiry; the expiry text is cut at a "/".
				st = new StringTokenizer(sID, ":");
				securityType = st.nextToken();

				String tmp = st.nextToken();

				if (tmp.indexOf("/") != -1) {
					expiryDate = tmp.substring(0, tmp.indexOf("/"));
				} else {
					expiryDate = tmp;
				}
				if (nearExpiryDate != null
						&& nearExpiryDate.indexOf("/") != -1) {
					nearExpiryDate = nearExpiryDate.substring(0, tmp
							.indexOf("/"));
				}
				// A strike beginning with "NO" is stored as empty. farstrikePrice is overwritten
				// here, so for an option the strike shown is always the near leg's.
				if (securityType.equalsIgnoreCase("O")) {
					optionType = st.nextToken();

					String tmp1 = st.nextToken();

					farstrikePrice = tmp1.startsWith("NO") ? "" : tmp1;
				}
			} catch (Exception e) {
				securityType = null;
			}
		} else if (IsSpread != -1) {
			symbol = scrip;
			securityType = "S";
			expiryDate = "";
			// Spreads cannot be stop-loss orders, so "SL" is taken out of the limit/market list.
			form.getchcLimitMarket().remove("SL");
		} else {
			symbol = scrip;
		}
		if (symbol != null) {
			form.gettxtSymbol().setText(symbol);
		}

		if (securityType != null) {
			if (securityType.equalsIgnoreCase("O")) {
				form.getchcOptionType().select(optionType.toUpperCase());
				form.gettxtStrikePrice().setText(farstrikePrice);
				form.gettxtStrikePrice().setEnabled(true);

				// CDNSE and MCXSX options are currency options; otherwise the index test chooses
				// between index and stock options.
				if (form.getchcExchange().getSelectedItem().equalsIgnoreCase(
						"CDNSE")
						|| form.getchcExchange().getSelectedItem()
								.equalsIgnoreCase("MCXSX")) {
					form.getchcInstrument().select("OPTCUR");
				} else {
					if (tradingCalls.receiveParams.isIndexContract(symbol))
						form.getchcInstrument().select("OPTIDX");
					else
						form.getchcInstrument().select("OPTSTK");
				}

			} else if (securityType.equalsIgnoreCase("F")) {
				// MCX, NCDEX and ACE futures are commodity futures, CDNSE and MCXSX futures are
				// currency futures, and on other exchanges the index test chooses between index
				// and stock futures.
				if (form.getchcExchange().getSelectedItem().equalsIgnoreCase(
						"MCX")
						|| form.getchcExchange().getSelectedItem()
						.equalsIgnoreCase("NCDEX")
						|| form.getchcExchange().getSelectedItem()
						.equalsIgnoreCase("ACE")) // To set proper
													// Instrument in
													// case of
													// commodity
					form.getchcInstrument().select("FUTCOM");
				else if (form.getchcExchange().getSelectedItem()
						.equalsIgnoreCase("CDNSE")
						|| form.getchcExchange().getSelectedItem()
						.equalsIgnoreCase("MCXSX")) {
					form.getchcInstrument().select("FUTCUR");
				} else {
					if (tradingCalls.receiveParams.isIndexContract(symbol))
						form.getchcInstrument().select("FUTIDX");
					else
						form.getchcInstrument().select("FUTSTK");
				}

			} else if (securityType.equalsIgnoreCase("S")) {
				form.getchcInstrument().select("SPREAD");
				form.getlblInstrumentName().setText("   Contr.Type");
			}
			// On commodity exchanges the expiry text comes from the quote; when one is found it is
			// selected and tmpDate is set. For NCDEX, MCX and ACE the expiry choice is then
			// locked.
			if (tmpExchangeName != null && tmpExchangeName.trim().length() > 0
					&& (tmpExchangeName.trim().equalsIgnoreCase("NMCE")
							|| tmpExchangeName.trim().equalsIgnoreCase("NCDEX")
							|| tmpExchangeName.trim().equalsIgnoreCase("MCX")
							|| tmpExchangeName.trim().equalsIgnoreCase("ACE") || tmpExchangeName
							.trim().equalsIgnoreCase("MCXSX"))) {
				String tmpExpDate = tradingCalls.getExpDateFromQuote(scrip,
						tmpExchangeName.trim().toUpperCase());
				if (tmpExpDate != null && tmpExpDate.trim().length() > 0) {
					tmpDate = true;
					form.getchcExpiry().select(tmpExpDate);
					if (tmpExchangeName.trim().equalsIgnoreCase("NCDEX")
							|| tmpExchangeName.trim().equalsIgnoreCase("MCX")
							|| tmpExchangeName.trim().equalsIgnoreCase("ACE"))
						form.getchcExpiry().setEnabled(false);
				}
			}
			if (!tmpDate) {
				// A relative expiry "N-MON" selects position N-1, so "2-MON" selects the second
				// entry; a number that does not parse or is out of range leaves the selection as
				// it was.
				if (expiryDate.toUpperCase().endsWith("-MON")) {
					try {
						form.getchcExpiry().setEnabled(true);
						int index1 = Integer.parseInt(expiryDate.substring(0,
								expiryDate.indexOf("-")));

						form.getchcExpiry().select(index1 - 1);
					} catch (Exception ex) {
					}
				} else {
					form.getchcExpiry().select(expiryDate);
					form.getchcExpiry().setEnabled(true);
				}
			}

		} else {
			// plain commodity symbol without contract details
			if (form.getchcExchange().getSelectedItem()
					.equalsIgnoreCase("NCDEX")
					|| form.getchcExchange().getSelectedItem()
							.equalsIgnoreCase("MCX")
					|| form.getchcExchange().getSelectedItem()
							.equalsIgnoreCase("NMCE")
					|| form.getchcExchange().getSelectedItem()
							.equalsIgnoreCase("ACE")) {
				form.getchcInstrument().select("COM");
				form.getchcExpiry().setEnabled(false);
			}

		}
	}

	/**
	 * Swaps only between "Buy" and "Sell", so titles such as "Modify", "Cancel" or "Delivery"
	 * stay; the submit button always shows the title, but the window title changes only for Buy or
	 * Sell, with the lot and spread text in brackets when present.
	 */
	private void setTitle(int buySell) {
		if (buySell == BUY) {
			if (title.equalsIgnoreCase("Sell"))
				title = "Buy";
		} else if (buySell == SELL) {
			if (title.equalsIgnoreCase("Buy"))
				title = "Sell";
		}
		form.getbtnSubmit().setLabel(title);

		if (WindowManager.tradingForm != null && (
		         title.equalsIgnoreCase("Buy") ||
		         title.equalsIgnoreCase("Sell")))
		{
			// change order form title
			WindowManager.tradingForm.changeTitle(title + " Order Form" 
								+ (((orderFormTitle!=null && orderFormTitle.trim().length()>0)?("   [" + orderFormTitle + "  ]"):""))
					+ (((orderFormSpreadTitle!=null && orderFormSpreadTitle.trim().length()>0)?("   ["+ orderFormSpreadTitle + "  ]"):"")));
		}

	}

   /**
    * Applies the selected side to the title, button colours and price. The price field is
    * overwritten from the live feed each time, with the offer price for a buy and the bid price
    * for a sell, using the key exchange + "." + the quote field name, so a typed price is lost
    * when the side changes. A spread order keeps the normal colour.
    */
   public void buySellChange()
   {
      int clType = 0;
      String type = form.getchcType().getSelectedItem();

      // Spreads get NORMAL first, so the side below no longer changes the colour.
      if (type != null && type.equalsIgnoreCase("SPREAD"))
         clType = NORMAL;

      String bs = form.getchcBuySell().getSelectedItem();

      // A null selection, as while initialize is still filling the lists, is treated as a sell.
      if (bs != null && bs.equalsIgnoreCase("B"))
      {
			if (clType == 0)
				clType = BUY;

			setTitle(BUY);

         form.getbtnSubmit().setBackground(buyBtnBGColor);
         form.getbtnSubmit().setForeground(buyBtnFGColor);
         form.getbtnCancel().setBackground(buyBtnBGColor);
         form.getbtnCancel().setForeground(buyBtnFGColor);
         
         form.gettxtPrice().setText(tradingCalls.app.feedProcessor.getQuoteFieldValue(
				 				form.gettxtSymbol().getText(),
                 				form.getchcExchange().getSelectedItem()+"." +
			 				    MPApplet.ParametersInfo.dqfOfferPrice));
      }
      else
      {
			if (clType == 0)
				clType = SELL;
				
			setTitle(SELL);

         form.getbtnSubmit().setBackground(sellBtnBGColor);
         form.getbtnSubmit().setForeground(sellBtnFGColor);
         form.getbtnCancel().setBackground(sellBtnBGColor);
         form.getbtnCancel().setForeground(sellBtnFGColor);
         
         form.gettxtPrice().setText(tradingCalls.app.feedProcessor.getQuoteFieldValue(
				 form.gettxtSymbol().getText(),
				 form.getchcExchange().getSelectedItem()+"." +
				 MPApplet.ParametersInfo.dqfBidPrice));
      }

      changeColor(clType);

      // Rebuilds the delivery choices, which depend on the side.
      changeDeliveryMark();

		// Skipped while either list is still empty, which happens during initialize before
		// exchanges or accounts are loaded.
		if(form.getchcTradAcc() != null && form.getchcTradAcc().getItemCount() > 0
				&& form.getchcExchange() != null && form.getchcExchange().getItemCount() > 0)
			isMarginPlus(form.getchcTradAcc().getSelectedItem(),
					form.getchcExchange().getSelectedItem(), false);

   }

	
	/**
	 * Rebuilds the delivery choices for cash exchanges from the account's type in tradAccountMap:
	 * MAR and MPT give MARGIN, MTF gives MTF, other types give the DP choices for a sell and
	 * DELIVERY for a buy. An account with no entry gets the full list for its side. Derivative
	 * exchanges return at once and keep their current list.
	 */
	public void changeDeliveryMark()
	{
		String bs = form.getchcBuySell().getSelectedItem();
		if (bs == null) return;
		
		if (form.getchcExchange().getSelectedItem().trim().equalsIgnoreCase("FONSE") 
				|| form.getchcExchange().getSelectedItem().trim().equalsIgnoreCase("NMCE")
				|| form.getchcExchange().getSelectedItem().trim().equalsIgnoreCase("NCDEX")
				|| form.getchcExchange().getSelectedItem().trim().equalsIgnoreCase("MCX")
				|| form.getchcExchange().getSelectedItem().trim().equalsIgnoreCase("CDNSE")
				|| form.getchcExchange().getSelectedItem().trim().equalsIgnoreCase("ACE")
				|| form.getchcExchange().getSelectedItem().trim().equalsIgnoreCase("MCXSX")
			)
		{
			return;
		}
		
		String buySellType = form.getchcBuySell().getSelectedItem();
		String clientCode = form.getchcClientCode().getSelectedItem().trim();
		String tradAcc = form.getchcTradAcc().getSelectedItem();
		
		if (clientCode == null || clientCode.equalsIgnoreCase(""))
			return;
		if (tradAcc == null || tradAcc.equalsIgnoreCase(""))
			return;
		
		String value = tradAccountMap.get(clientCode.toUpperCase() + "." + tradAcc.toUpperCase().trim());
		
		// Cleared before adding, so repeated calls do not pile up entries.
		form.getchcDelivery().removeAll();
		if (value != null && !value.equalsIgnoreCase(""))
		{
			// for sell
			if (buySellType.equalsIgnoreCase("S"))
			{
				if (value.equalsIgnoreCase("MAR"))
				{
					form.getchcDelivery().addItem("MARGIN");
				}
				else if (value.equalsIgnoreCase("MPT"))
				{
					form.getchcDelivery().addItem("MARGIN");
				}
				else if (value.equalsIgnoreCase("MTF"))
				{
					form.getchcDelivery().addItem("MTF");
				}
				else
				{
					form.getchcDelivery().addItem("DP FREE STOCK");
					form.getchcDelivery().addItem("BENEFICIARY"); 
					form.getchcDelivery().addItem("DP MARGIN");
				}
			}
			
			// for buy
			else
			{
				if (value.equalsIgnoreCase("MAR"))
				{
					form.getchcDelivery().addItem("MARGIN");
				}
				else if (value.equalsIgnoreCase("MPT"))
				{
					form.getchcDelivery().addItem("MARGIN");
				}
				else if (value.equalsIgnoreCase("MTF"))
				{
					form.getchcDelivery().addItem("MTF");
				}
				else
				{
					form.getchcDelivery().addItem("DELIVERY");
				}
			}
		}
		else
		{
			if (buySellType.equalsIgnoreCase("S"))
			{
				form.getchcDelivery().addItem("MARGIN");
				form.getchcDelivery().addItem("DP FREE STOCK");
				form.getchcDelivery().addItem("BENEFICIARY");
				form.getchcDelivery().addItem("DP MARGIN");
				form.getchcDelivery().addItem("MTF");
			}
			else
			{
				form.getchcDelivery().addItem("MARGIN");
				form.getchcDelivery().addItem("DELIVERY");
				form.getchcDelivery().addItem("MTF");
			}
		}
		
	}
	
	/**
	 * Clears validity and enables it only for GTD or GTT. On MCX, NCDEX and ACE a GTD term starts
	 * with the selected expiry as its validity.
	 */
	public void changeOrderTerm()
	{
		form.gettxtValidity().setText("");
		String term = form.getchcOrderTerms().getSelectedItem();
		form.gettxtValidity().setEnabled(term.equalsIgnoreCase("GTD") || term.equalsIgnoreCase("GTT") ? true : false);
		if (term.equalsIgnoreCase("GTD") && (
				form.getchcExchange().getSelectedItem().equalsIgnoreCase("MCX") 
				|| form.getchcExchange().getSelectedItem().equalsIgnoreCase("NCDEX")
				|| form.getchcExchange().getSelectedItem().equalsIgnoreCase("ACE")))
		{
			form.gettxtValidity().setText(form.getchcExpiry() != null && !form.getchcExpiry().getSelectedItem().trim().equalsIgnoreCase("") ? form.getchcExpiry().getSelectedItem() : "");	// validity defaults to the selected expiry
		}
		
		if (term.equalsIgnoreCase("IOC") && (
				  (	form.getchcExchange().getSelectedItem().equalsIgnoreCase("MCX") 
					|| form.getchcExchange().getSelectedItem().equalsIgnoreCase("NCDEX")
					|| form.getchcExchange().getSelectedItem().equalsIgnoreCase("FONSE")
					|| form.getchcExchange().getSelectedItem().equalsIgnoreCase("NSE")
					|| form.getchcExchange().getSelectedItem().equalsIgnoreCase("CDNSE")
					|| form.getchcExchange().getSelectedItem().equalsIgnoreCase("ACE")
					|| form.getchcExchange().getSelectedItem().equalsIgnoreCase("MCXSX")
				 )))
		{
			// no disclosed quantity for IOC orders on these exchanges
			form.gettxtDiscQty().setText("");
			form.gettxtDiscQty().setEnabled(false);
		}
		else
		{
			form.gettxtDiscQty().setEnabled(true);
		}
	}
	
	/**
	 * Removes the punctuation listed in removeSpecialChars and upper-cases what is left. The field
	 * is rewritten only when the text changed, so a clean value keeps its caret and no further
	 * text event is fired.
	 */
	public void remarksChanged()
	{
		String t = form.gettxtRemarks().getText();
		t = removeSpecialChars(t).toUpperCase();
		
		if (!t.equals(form.gettxtRemarks().getText()))
		{
			int cp = form.gettxtRemarks().getCaretPosition();
			form.gettxtRemarks().setText(t);
			form.gettxtRemarks().setCaretPosition(cp);	
		}
	}
	
	/**
	 * Upper-cases the symbol, keeping the caret. A new symbol makes the board lot title stale, so
	 * it is cleared and buySellChange rebuilds the title, which also refills the price from the
	 * feed. The exchange code for the symbol is then shown.
	 */
	public void symbolChanged()
	{
		String t = form.gettxtSymbol().getText();
		if (!t.equals(t.toUpperCase()))
		{
			int cp = form.gettxtSymbol().getCaretPosition();
			form.gettxtSymbol().setText(t.toUpperCase());
			form.gettxtSymbol().setCaretPosition(cp);
		}

		if (orderFormTitle != null && orderFormTitle.trim().length() > 0)
		{
			orderFormTitle = null;
			buySellChange();
		}
		
		displayExchangeCode();
	}
	
	/**
	 * 
	 * @param state
	 * 0 - Normal Color
	 * 1 - Buy Color
	 * 2 - Sell Color
	 */
	private void changeColor(int state)
	{
		// BUY gives buyColor, SELL gives sellColor, and any other value, including 0 and NORMAL,
		// gives normalColor. Only labels and checkboxes in the derivative panel take the colour,
		// while its text fields are set to white.
		Color clr = state == BUY ? buyColor : (state == SELL ? sellColor : normalColor);
		form.setBackground(clr);
		
		Component[] array;
		if ((array = form.getpnlDerivativesLabel1().getComponents()) != null)
		{
			for (int i = 0; i < array.length; i ++)
			{
				if (array[i] instanceof Label)
				{
					array[i].setBackground(clr);
					
					array[i].setForeground(labelColor);
				}
				if (array[i] instanceof Checkbox)
				{
					array[i].setBackground(clr);
				}
				if (array[i] instanceof TextField)
				{
					array[i].setBackground(Color.white);
				}
			}
		}
		
		form.getpnlDerivativesLabel1().setBackground(clr);
		
		form.getpnlStatus().setBackground(Color.white);
		form.getpnlStatus().setForeground(Color.black);
	}	
	
	/**
	 * Auction number entry is enabled only for the "AU" segment. For MCX and ACE the segment list
	 * is then emptied, which is why validatefields skips the segment check and the requests send
	 * "RL" for those exchanges.
	 */
	public void changeMarket()
	{
		String mkt = form.getchcMktSegment().getSelectedItem();
		
		form.getlblAuction().setEnabled(false);
		form.gettxtAuctionNo().setEnabled(false);
		
		boolean visible = mkt.equalsIgnoreCase("AU");
		
		form.getlblAuction().setEnabled(visible);
		form.gettxtAuctionNo().setEnabled(visible);
		
		if (form.getchcExchange().getSelectedItem().equalsIgnoreCase("MCX") || form.getchcExchange().getSelectedItem().equalsIgnoreCase("ACE"))
			form.getchcMktSegment().removeAll();
	}
	
	/**
	 * Rebuilds every list that depends on the selected exchange from its ExchangeAttributes, taken
	 * from the multi-client map or the single-client map. An unknown exchange returns at once and
	 * keeps the old lists. Each list is "^"-separated and upper-cased, and a choice is enabled
	 * only when it offers more than one item. The follow-up calls run in order, each after the
	 * list it reads: changeMarket, changeProduct, changeType, changeInstrument, changeOrderType,
	 * displayTradingAccounts, changeDeliveryMark, changeOrderTerm and isMarginPlus.
	 */
	public void changeExchange()
	{
		exchange = form.getchcExchange().getSelectedItem();
		
		form.getchcClientCode().getSelectedItem();
				
		ExchangeAttributes eA = null;
		if (tradingCalls.isMultipleClientCode)
			eA = (ExchangeAttributes)tradingCalls.multipleClientDetails.exchangePropertiesListForMultiClient.get(exchange.trim().toUpperCase());
		else
			eA = (ExchangeAttributes)tradingCalls.exchangePropertiesList.get(exchange.trim().toUpperCase());
		if (eA == null) return;
		
		form.getchcMktSegment().removeAll();
		StringTokenizer st = new StringTokenizer(eA.getExchangeMarketSegmentList(), "^");
		while (st.hasMoreTokens())
			form.getchcMktSegment().addItem(st.nextToken().toUpperCase());
		form.getchcMktSegment().setEnabled(form.getchcMktSegment().getItemCount() > 1);

		// Must follow the segment rebuild because it reads the new selection.
		changeMarket();		// refresh the auction fields for the new market segments
		
		form.getchcOrderTerms().removeAll();
		st = new StringTokenizer(eA.getExchangeTermsList(), "^");
		while (st.hasMoreTokens())
			form.getchcOrderTerms().addItem(st.nextToken().toUpperCase());
		
		form.getchcDeliveryTerms().removeAll();
		st = new StringTokenizer(eA.getExchangeDeliveryTermsList(), "^");
		while (st.hasMoreTokens())
			form.getchcDeliveryTerms().addItem(st.nextToken().toUpperCase());
		form.getchcDeliveryTerms().setEnabled(form.getchcDeliveryTerms().getItemCount() > 1);

		form.getchcProduct().removeAll();
		st = new StringTokenizer(eA.getExchangeProductTypesList(), "^");
		while (st.hasMoreTokens())
			form.getchcProduct().addItem(st.nextToken().toUpperCase());
		form.getchcProduct().setEnabled(form.getchcProduct().getItemCount() > 1);

		changeProduct();
		
		form.getchcType().removeAll();
		if (eA.getExchangeOrderTypeList() == null || eA.getExchangeOrderTypeList().length() <= 0)
		{
			form.getchcType().addItem("NORMAL");
		}
		else
		{
			st = new StringTokenizer(eA.getExchangeOrderTypeList(), "^");
			while (st.hasMoreTokens())
				form.getchcType().addItem(st.nextToken().toUpperCase());
		}
		form.getchcType().setEnabled(form.getchcType().getItemCount() > 1);
		
		// Runs after the type list is rebuilt; it shows or hides the spread fields and, through
		// buySellChange, refills the price and colours.
		changeType();		// refresh the spread fields for the new order types
		
		// For an OBL order the account check replaces the rest of the refresh, so the inputs and
		// the remaining lists stay as they are.
		if (isOBLOrder)
		{
			checkValidTradingAccount(exchange, false);
			
			return;
		}
		
		// Saves quantity, symbol and limit/market first so that setDefaultValues can restore them
		// after the exchange change.
		clearAllInputs();

		form.getchcCurrency().removeAll();
		st = new StringTokenizer(eA.getExchangeCurrencyList(), "^");
		while (st.hasMoreTokens())
			form.getchcCurrency().addItem(st.nextToken().toUpperCase());
		form.getchcCurrency().setEnabled(form.getchcCurrency().getItemCount() > 1);
		
		form.getchcInstrument().removeAll();
		st = new StringTokenizer(eA.getExchangeDerivativeInstrumentsList(), "^");
		while (st.hasMoreTokens())
			form.getchcInstrument().addItem(st.nextToken().toUpperCase());
		form.getchcInstrument().setEnabled(true);
		form.getchcInstrument().setEnabled(form.getchcInstrument().getItemCount() > 1);		
		
		if (form.getchcExchange().getSelectedItem().trim().equalsIgnoreCase("FONSE") 
				|| form.getchcExchange().getSelectedItem().trim().equalsIgnoreCase("NMCE")
				|| form.getchcExchange().getSelectedItem().trim().equalsIgnoreCase("NCDEX")
				|| form.getchcExchange().getSelectedItem().trim().equalsIgnoreCase("MCX")
				|| form.getchcExchange().getSelectedItem().trim().equalsIgnoreCase("CDNSE")
				|| form.getchcExchange().getSelectedItem().trim().equalsIgnoreCase("ACE")
				|| form.getchcExchange().getSelectedItem().trim().equalsIgnoreCase("MCXSX")
			)
		{
			// Only derivative exchanges need the option and strike controls adjusted for the first
			// instrument.
			changeInstrument();
		}
	
		form.getchcOptionType().removeAll();
		st = new StringTokenizer(eA.getExchangeOptionTypesList(), "^");
		while (st.hasMoreTokens())
			form.getchcOptionType().addItem(st.nextToken().toUpperCase());
		
		form.getchcExpiry().removeAll();
		st = new StringTokenizer(eA.getExpiryDates(), "^");
		while (st.hasMoreTokens())
			form.getchcExpiry().addItem(st.nextToken().toUpperCase());
		form.getchcExpiry().setEnabled(form.getchcExpiry().getItemCount() > 1);
		
		form.getchcSpreadExpiry().removeAll();
		st = new StringTokenizer(eA.getExpiryDates(), "^");
		while (st.hasMoreTokens())
			form.getchcSpreadExpiry().addItem(st.nextToken().toUpperCase());
		form.getchcSpreadExpiry().setEnabled(form.getchcSpreadExpiry().getItemCount() > 1);

		// MCX, NCDEX and ACE offer RL and SL; other exchanges offer LO, MO and SL. The first item
		// added becomes the selection, so the default is RL or LO.
		form.getchcLimitMarket().removeAll();
		
		if ((form.getchcExchange().getSelectedItem().equalsIgnoreCase("MCX") || form.getchcExchange().getSelectedItem().equalsIgnoreCase("NCDEX") || form.getchcExchange().getSelectedItem().equalsIgnoreCase("ACE")))
		{
			form.getchcLimitMarket().add("RL");				
			form.getchcLimitMarket().add("SL");				
		}
		else 
		{
			form.getchcLimitMarket().add("LO");				
			form.getchcLimitMarket().add("MO");				
			form.getchcLimitMarket().add("SL");
		}
		
		// Needs the new limit/market list and reloads the order terms for the new exchange.
		changeOrderType();
		
		displayExchangeCode();
		
		// Needs the new exchange, because the account list is asked for by client and exchange.
		displayTradingAccounts();
		
		if (form.getchcExchange().getSelectedItem().equalsIgnoreCase("FONSE") 
				|| form.getchcExchange().getSelectedItem().equalsIgnoreCase("NMCE")
				|| form.getchcExchange().getSelectedItem().equalsIgnoreCase("NCDEX")
				|| form.getchcExchange().getSelectedItem().equalsIgnoreCase("MCX")
				|| form.getchcExchange().getSelectedItem().equalsIgnoreCase("CDNSE")
				|| form.getchcExchange().getSelectedItem().equalsIgnoreCase("ACE")
				|| form.getchcExchange().getSelectedItem().trim().equalsIgnoreCase("MCXSX")				
			)
			form.setDerivativeControls();
		else
			form.setEquityControls();

		changeDeliveryMark();

		form.gettxtDiscQty().setText("");
		
		if (form.getchcExchange().getSelectedItem().equalsIgnoreCase("NCDEX") || form.getchcExchange().getSelectedItem().equalsIgnoreCase("MCX")
				|| form.getchcExchange().getSelectedItem().equalsIgnoreCase("CDNSE") || form.getchcExchange().getSelectedItem().equalsIgnoreCase("ACE")
				|| form.getchcExchange().getSelectedItem().trim().equalsIgnoreCase("MCXSX")
		
		)
		{
			form.gettxtDiscQty().setEnabled(true);
		}
		
		form.gettxtValidity().setText("");
		if (form.getchcExchange().getSelectedItem().equalsIgnoreCase("FONSE") 
				|| form.getchcExchange().getSelectedItem().equalsIgnoreCase("CDNSE") 
				|| form.getchcExchange().getSelectedItem().equalsIgnoreCase("NCDEX") 
				|| form.getchcExchange().getSelectedItem().equalsIgnoreCase("NMCE") 
				|| form.getchcExchange().getSelectedItem().equalsIgnoreCase("MCX")						
				|| form.getchcExchange().getSelectedItem().equalsIgnoreCase("ACE")						
				|| form.getchcExchange().getSelectedItem().trim().equalsIgnoreCase("MCXSX")				
		)
		{
			changeOrderTerm();
		}
		
		// The fields read " Lot" and "Disc. Lot" only on MCX, NCDEX, ACE or MCXSX with isLot
		// "true"; every other case reads " Qty".
		if (!((form.getchcExchange().getSelectedItem().equalsIgnoreCase("MCX") 
			   || form.getchcExchange().getSelectedItem().equalsIgnoreCase("NCDEX")
			   || form.getchcExchange().getSelectedItem().equalsIgnoreCase("ACE")
			   || form.getchcExchange().getSelectedItem().equalsIgnoreCase("MCXSX")
			 )
		 	&& tradingCalls.receiveParams.isLot.equals("true")))
		{
			form.getlblQty().setText(" Qty");
			form.getlblDiscQty().setText("Disc. Qty");
		}
		else
		{
			form.getlblQty().setText(" Lot");
			form.getlblDiscQty().setText("Disc. Lot");
		}
		
		// Overrides the enabling done above: FONSE never takes a disclosed quantity.
		if (form.getchcExchange().getSelectedItem().equalsIgnoreCase("FONSE"))
		{
			form.gettxtDiscQty().setEnabled(false);
		}
		else
		{
			form.gettxtDiscQty().setEnabled(true);
		}
		
		isMarginPlus(form.getchcTradAcc().getSelectedItem(), form.getchcExchange().getSelectedItem(), false);
	}
	
	/**
	 * Reloads the account choice for the selected client and exchange. Each "^" entry must hold a
	 * comma: the part before it is the account and the part after it is the delivery type. Each
	 * pair is stored in tradAccountMap and in the shared name-to-type map that isMarginPlus reads.
	 * The default account from the parameters is then selected and changeTradingAccount runs.
	 */
	private void displayTradingAccounts()
	{
		tradingAccounts = tradingCalls.getTradingAccountList(form.getchcClientCode().getSelectedItem().trim(), form.getchcExchange().getSelectedItem());
				
		form.getchcTradAcc().removeAll();

		if (tradingAccounts != null && !tradingAccounts.equalsIgnoreCase(""))
		{
			String tradAcc = "";
			String delType = "";
			String tmp = "";
			String clientcode = "";

			StringParser s = new StringParser();

			String[] accounts  = s.parseString(tradingAccounts, "^");
			for (int i = 0; i < accounts.length; i ++)
			{
				tmp = accounts[i].trim();
				tradAcc = tmp.substring(0, tmp.indexOf(","));
				delType = tmp.substring(tmp.indexOf(",") + 1);

				clientcode = form.getchcClientCode().getSelectedItem().trim();

				// The key is built from the selected client, so the same account name under two
				// clients gives two entries.
				tradAccountMap.put(clientcode.toUpperCase() + "." + tradAcc.toUpperCase(), delType);

				if (tradAcc != null && delType != null)
				{
					if (tradingCalls.isMultipleClientCode)
						tradingCalls.multipleClientDetails.multiClientTradAccNameTypeMap.put(tradAcc.trim().toUpperCase(), delType.trim());	
					else
						tradingCalls.tradAccNameTypeMap.put(tradAcc.trim().toUpperCase(), delType.trim());

					// Stores the MTF account name in the case the server returned; an account
					// whose name contains "DEL" becomes delTradAcc, and the last such account
					// wins.
					if (tradAcc.trim().toUpperCase().equalsIgnoreCase(tradingCalls.mtfTradAcc))
					{
						tradingCalls.mtfTradAcc = tradAcc;
					}

					if (tradAcc.trim().toUpperCase().contains("DEL")) 
					{
						tradingCalls.delTradAcc = tradAcc;
					}
				}

				form.getchcTradAcc().addItem(tradAcc.toUpperCase());
			}

			// select the default trading account, if one is set
			if (tradingCalls.app.receiveParams.defaultTradingAccount != null && tradingCalls.app.receiveParams.defaultTradingAccount.length() > 0)
			{	
				// Keys of the shared map are upper-case account names. The first key that equals
				// the default account, ignoring case, is selected, and the search stops there.
				Iterator itr;
				String key;
				if (tradingCalls.isMultipleClientCode)
				{
					itr = tradingCalls.multipleClientDetails.multiClientTradAccNameTypeMap.keySet().iterator();
					while (itr.hasNext())
					{
						key = (String)itr.next();
						if (key != null && key.trim().equalsIgnoreCase(tradingCalls.app.receiveParams.defaultTradingAccount))
						{
							form.getchcTradAcc().select(key);
							break;
						}
					}
				}
				else
				{
					itr = tradingCalls.tradAccNameTypeMap.keySet().iterator();
					while (itr.hasNext())
					{
						key = (String)itr.next();
						if (key != null && key.trim().equalsIgnoreCase(tradingCalls.app.receiveParams.defaultTradingAccount))
						{
							form.getchcTradAcc().select(key);
							break;
						}
					}
				}
			}
						
			form.getchcTradAcc().setEnabled(form.getchcTradAcc().getItemCount() > 1);
						
			// Runs only when at least one account came back; an empty result leaves the account
			// list empty.
			changeTradingAccount();
		}
	}
		
	private void enableFutureFields()
	{
		// Futures show instrument and expiry and hide option type and strike.
		form.getlblInstrument().setVisible(true);
		form.getchcInstrument().setVisible(true);

		form.getlblExpiry().setVisible(true);
		form.getchcExpiry().setVisible(true);

		form.getlblOptionType().setVisible(false);
		form.getchcOptionType().setVisible(false);

		form.getlblStrikePrice().setVisible(false);
		form.gettxtStrikePrice().setVisible(false);
	}

	private void enableOptionsFields()
	{
		// Options show all four contract controls.
		form.getlblInstrument().setVisible(true);
		form.getchcInstrument().setVisible(true);

		form.getlblExpiry().setVisible(true);
		form.getchcExpiry().setVisible(true);

		form.getlblOptionType().setVisible(true);
		form.getchcOptionType().setVisible(true);

		form.getlblStrikePrice().setVisible(true);
		form.gettxtStrikePrice().setVisible(true);
	}

	private void enableCashFields()
	{
		// Cash orders hide all four contract controls.
		form.getlblInstrument().setVisible(false);
		form.getchcInstrument().setVisible(false);

		form.getlblExpiry().setVisible(false);
		form.getchcExpiry().setVisible(false);

		form.getlblOptionType().setVisible(false);
		form.getchcOptionType().setVisible(false);

		form.getlblStrikePrice().setVisible(false);
		form.gettxtStrikePrice().setVisible(false);
	}	

	/**
	 * Empty body, so the calls from changeExchange and the fill methods change nothing here.
	 */
	public void changeProduct(){}
	
	private void enableNormalTradeFields()
	{
		// Normal orders hide the second expiry and label the price "Price".
		form.getlblSpreadExpiry().setVisible(false);
		form.getchcSpreadExpiry().setVisible(false);		
		
		form.getlblPrice().setText("Price");
	}
	
	private void enableSpreadFields()
	{
		// Spreads show the second leg's expiry and relabel the price "Price Diff".
		form.getlblSpreadExpiry().setVisible(true);
		form.getchcSpreadExpiry().setVisible(true);
		
		form.getlblPrice().setText("Price Diff");
	}
	
	/**
	 * Matching "Spread" ignores case. buySellChange runs afterwards so that the colours follow the
	 * type, since spreads keep the normal colour.
	 */
	public void changeType()
	{
		String type = form.getchcType().getSelectedItem();
		if (type != null && type.equalsIgnoreCase("Spread"))
		{
			enableSpreadFields();
		}
		else
		{
			enableNormalTradeFields();			
		}
		
		buySellChange();
	}

	private void clearAllInputs()
	{

		// The snapshot is taken before clearing so that setDefaultValues can put these values
		// back.
		clientQty=form.gettxtQty().getText();
		clientScrip=form.gettxtSymbol().getText();	
		tmpLimitMarket= form.getchcLimitMarket().getSelectedItem();

		form.gettxtQty().setText("");
		form.gettxtDiscQty().setText("");
		form.gettxtTriggerPrice().setText("");
		form.gettxtAuctionNo().setText("");
		form.gettxtCPBroker().setText("");
		form.gettxtValidity().setText("");
		form.gettxtMFQty().setText("");
		form.gettxtPrice().setText("");
		// Selects MARGIN in the delivery choice.
		form.getchcDelivery().select("MARGIN");
		form.gettxtSymbol().setText("");
		form.gettxtRemarks().setText("");
		
	}

	/**
	 * Behaviour depends on the cancel button's label: "Clear" empties the inputs, while "Close"
	 * disposes the window, removes its components and drops the trading calls' reference to the
	 * form. The fill methods call this while the label still reads "Clear" and then change it to
	 * "Close".
	 */
	public void clear()	{
		if (form.getbtnCancel().getLabel().trim().equalsIgnoreCase( "Clear" ) ) {
			clearAllInputs();
		}
		else if(form.getbtnCancel().getLabel().trim().equalsIgnoreCase("Close")) {
			tradingCalls.windowManager.disposeOrderForm();
			form.removeAll();
			tradingCalls.tradingOrderForm = null;
		}
	}

	/**
	 * Locks the contract controls after an existing order is loaded, so a modify cannot change the
	 * contract.
	 */
	private void disableScripDetails() {
		form.getchcInstrument().setEnabled(false);
		form.getchcProduct().setEnabled(false);
		form.getchcType().setEnabled(false);
		form.getchcExpiry().setEnabled(false);
		form.getchcOptionType().setEnabled(false);
		form.gettxtStrikePrice().setEnabled(false);
		form.gettxtSymbol().setEnabled(false);
	}

	
	/**
	 * Fills the lists of a fresh form. Nothing happens without trading calls, a form and a
	 * logged-in client code. "SELF" always leads the account reference list. The client code
	 * choice depends on dealer and multi-client mode. The exchanges come from the selected
	 * client's entry or from the user's exchange list; the first one is selected and
	 * changeExchange cascades from it. The side, open/close, cover and AMO lists are filled last.
	 */
	public void initialize() {
		if ( tradingCalls == null || form == null )
			return;

		if ( tradingCalls.ClientCode==null) return;
		
		form.getchcAccRefCode().addItem("SELF");
		if (!tradingCalls.isDealer) {
			// Non-dealers also get every code from accRefCodeList, which must not be null.
			StringTokenizer st=new StringTokenizer(tradingCalls.accRefCodeList.trim(), "^");
			while (st.hasMoreTokens()) {
				form.getchcAccRefCode().addItem(st.nextToken().toUpperCase());
			}
			if (tradingCalls.isMultipleClientCode) {
				// Multi-client mode lists every sub-client and selects the logged-in client when
				// it appears among them.
				Iterator<String> subClientRspItr = tradingCalls.multipleClientDetails.multiClientMap.keySet().iterator();

				while (subClientRspItr.hasNext()) {
					String client = subClientRspItr.next(); 
					form.getchcClientCode().add(client);
					if(client.equalsIgnoreCase(tradingCalls.ClientCode))
						form.getchcClientCode().select(client);
				}
			} else {
				form.getchcClientCode().add(tradingCalls.ClientCode);
				form.getchcClientCode().setEnabled(false);
			}
		} else {
			if (tradingCalls.isMultipleClientCode) {
				Iterator<String> subClientRspItr = tradingCalls.multipleClientDetails.multiClientMap.keySet().iterator();

				while (subClientRspItr.hasNext()) {
					String client = subClientRspItr.next(); 
					form.getchcClientCode().add(client);
					if(client.equalsIgnoreCase(tradingCalls.ClientCode))
						form.getchcClientCode().select(client);
				}
			} else {
				// A dealer without multi-client mode starts on the active client. The choice is
				// editable only when there is no active client or it equals the logged-in client,
				// and IVR is not allowed.
				form.getchcClientCode().add(tradingCalls.activeClientCode);
				// the client code can be changed only when IVR is not allowed
				if(tradingCalls.activeClientCode == null || tradingCalls.ClientCode.equalsIgnoreCase(tradingCalls.activeClientCode)) { 
					if(!MPApplet.ParametersInfo.isIVRAllowed) form.getchcClientCode().setEnabled(true);
					else form.getchcClientCode().setEnabled(false);
				} else
					form.getchcClientCode().setEnabled(false);
			}
		}

		form.getchcAccRefCode().setEnabled((form.getchcAccRefCode().getItemCount()>1));

		StringTokenizer st = null;
		if (tradingCalls.isMultipleClientCode) {
			// The selected client must have an entry in exchgMap, since its "^" list is tokenized
			// directly.
			st =new StringTokenizer(tradingCalls.multipleClientDetails.exchgMap.get(form.getchcClientCode().getSelectedItem().trim()), "^");
		} else {
			if ( tradingCalls.userExchangeList == null )
				return;

            st =new StringTokenizer(tradingCalls.userExchangeList, "^");
		}
        while (st.hasMoreTokens()) {
            form.getchcExchange().addItem(st.nextToken().toUpperCase());
        }
        // Selecting position 0 requires at least one exchange; on an empty choice AWT throws
        // IllegalArgumentException.
        form.getchcExchange().select(0);
        changeExchange();
		
        // The side list is filled only after changeExchange, so during that cascade the side is
        // null and changeDeliveryMark and changeTradingAccount return early; the buySellChange
        // below then rebuilds them for "B".
        form.getchcBuySell().addItem("B");
        form.getchcBuySell().addItem("S");
        form.getchcBuySell().select("B");

		buySellChange();
        form.getchcOpenClose().addItem("O");
        form.getchcOpenClose().addItem("C");

        form.getchcCover().addItem("C");
        form.getchcCover().addItem("U");

		form.getchcAMOType().addItem("NORMAL");
		// AMO is offered only when AMOBulkAllowed is positive, and the choice is enabled only with
		// both entries.
		if(tradingCalls.AMOBulkAllowed>0)
		form.getchcAMOType().addItem("AMO");
		form.getchcAMOType().setEnabled((form.getchcAMOType().getItemCount()>1));

		form.gettxtMFQty().setEnabled(true);
	}

	public void quit()
	{
		
	}

	/**
	 * Submitting takes two steps. Enter on a Buy, Sell, Modify or Delivery label validates the
	 * form, relabels the button "Ctrl" and asks for Ctrl. A following Ctrl press, through
	 * keyPressed and executeOrder, or another Enter while the label is "Ctrl", sends the request.
	 * A "Cancel" label skips validation. The "Modify" label is compared without trimming, unlike
	 * the others.
	 */
	public void submit()
	{
		String msg= "Press Ctrl to Submit ...";
		if (form.getbtnSubmit().getLabel().trim().equalsIgnoreCase( "Buy" ) ||
		form.getbtnSubmit().getLabel().trim().equalsIgnoreCase( "Sell" ) ||
		form.getbtnSubmit().getLabel().equalsIgnoreCase("Modify") ||
		form.getbtnSubmit().getLabel().trim().equalsIgnoreCase( "Delivery" )) {
			submitFlag = validatefields();
			if (submitFlag) {
				form.getlblStatus().setText(msg);
				form.getbtnSubmit().setLabel("Ctrl");
				form.getbtnSubmit().requestFocus();
			}
		}
        else if (form.getbtnSubmit().getLabel().trim().equalsIgnoreCase("Cancel")){
            form.getlblStatus().setText(msg);
			form.getbtnSubmit().setLabel("Ctrl");
            submitFlag=true;
        }
       
        else if (submitFlag && form.getbtnSubmit().getLabel().trim().equalsIgnoreCase( "Ctrl")) {
            executeOrder();
			submitFlag=false;
		}
	}

	/**
	 * Background follows the button label: the buy colour for "Buy", the sell colour for "Sell"
	 * and the normal colour otherwise. The result is true only when the box's retValue reads "YES"
	 * after setVisible returns.
	 */
	private boolean askConfirmation()
	{
		Color bg = null;
		if(form.getbtnSubmit().getLabel().trim().equalsIgnoreCase("Buy")) bg=buyColor;
		else if(form.getbtnSubmit().getLabel().trim().equalsIgnoreCase("Sell")) bg=sellColor;
		else bg=normalColor;
		Color fg=labelColor;

		MessageBox msgbox = new MessageBox(tradingCalls.app.windowManager.menuFrame, "Confirm", "Press Yes to confirm your order.", 3, bg, fg, true);
		msgbox.setSize(300, 100);
		msgbox.setVisible(true);

		if(msgbox.retValue.equalsIgnoreCase("YES")) return true;
		else return false;
	}
	
	/**
	 * One-step submit used when confirmation dialogs are on: the same validation, then a Yes/No
	 * box, with submitFlag true only while executeOrder runs so that it sends the request.
	 */
	public void submitWithDialog() {
		if (form.getbtnSubmit().getLabel().trim().equalsIgnoreCase( "Buy" ) ||
				form.getbtnSubmit().getLabel().trim().equalsIgnoreCase( "Sell" ) ||
				form.getbtnSubmit().getLabel().equalsIgnoreCase("Modify") ||
				form.getbtnSubmit().getLabel().trim().equalsIgnoreCase( "Delivery" )) {
			submitFlag = validatefields();
			if (submitFlag) {
				if(askConfirmation()) executeOrder();
				submitFlag = false;
			}
		} else if (form.getbtnSubmit().getLabel().trim().equalsIgnoreCase("Cancel")){
         submitFlag = true;
         if(askConfirmation()) executeOrder();
         submitFlag = false;
		}
	}

    /**
     * Drops every comma, e.g. "1,234.50" becomes "1234.50"; an empty string gives an empty string.
     */
    private String removeCommas(String price){
    	String tmp=new String();
        StringTokenizer st =new StringTokenizer(price,",");
        while(st.hasMoreTokens()){
            tmp+=st.nextToken();
        }
        return tmp;
    }

   /**
    * Drops each listed punctuation character and keeps letters, digits and spaces, e.g. "a-b.c"
    * becomes "abc".
    */
   private String removeSpecialChars(String price){
    	String tmp=new String();
        StringTokenizer st =new StringTokenizer(price,"`~!@#$%^&*()_-+={[}]|\\?/>.<,:;'\"");
        while(st.hasMoreTokens()){
            tmp+=st.nextToken();
        }
        return tmp;
    }

	/** Validates if the data entered in the form is correct or not */
	private boolean validatefields() {

		// Checks run in a fixed order and the first failure writes its message on the status line
		// and returns false. Several checks also rewrite fields: a blank disclosed or MF quantity
		// becomes "0", and a market order's price becomes "Market". Later numeric checks rely on
		// those rewrites. tmp names the field being parsed, so that the catch blocks can say which
		// field failed.
		String tmp = "";
		double p = 0.0;
		int price = 0;
		int qty = 0;
		boolean isIndices = false;
		exchange = null;
		String instrumentType = null;

		try {
			exchange = form.getchcExchange().getSelectedItem();
			instrumentType = form.getchcInstrument().getSelectedItem();
			tmp = "Quantity";
			form.gettxtQty().requestFocus();
			String strQty = form.gettxtQty().getText().trim();
			// More than eight characters is rejected before parsing, so "123456789" fails while
			// "99999999", the largest accepted, still fits in an int.
			if (strQty.length() > 8) {
				showMessageOnOrderForm(
						"Quantity cannot be greater than 99999999", false, null);
				form.gettxtQty().setText("");
				form.gettxtQty().requestFocus();
				return false;
			}

			if (!strQty.equalsIgnoreCase("")) {
				qty = Integer.parseInt(strQty);
			}
			// A restriction of -1 or 0 means no limit.
			if (qtyRestriction > 0 && qty > qtyRestriction) {
				showMessageOnOrderForm("Quantity cannot be greater than "
						+ qtyRestriction, false, null);
				return false;
			}
			tmp = "Disclosed Quantity";
			qty = 0;
			String val = form.gettxtDiscQty().getText().trim();
			// A disabled or blank disclosed quantity is written as "0", so the parseInt calls on
			// it further down do not fail.
			if (val.length() > 0 && form.gettxtDiscQty().isEnabled()) {
				form.gettxtDiscQty().requestFocus();
				qty = Integer.parseInt(val);
			} else
				form.gettxtDiscQty().setText("0");
			// Text over eight digits that still fits an int passes the parse above and is rejected
			// here; text beyond the int range fails the parse and is reported as not an integer
			// instead.
			if (val.length() > 8) {
				showMessageOnOrderForm(
						"Disclosed quantity cannot be greater than 99999999",
						false, null);
				return false;
			}

			tmp = "MFVol";
			val = form.gettxtMFQty().getText().trim();
			if (val.length() > 0) {
				form.gettxtMFQty().requestFocus();
				qty = Integer.parseInt(val);
			} else
				form.gettxtMFQty().setText("0");
		} catch (Exception e) {

			showMessageOnOrderForm(tmp + " should be an Integer", false, null);
			return false;
		}
		String oT = form.getchcLimitMarket().getSelectedItem();
		try {
			// A stop-loss order must have a trigger that parses and matches the exchange's price
			// pattern.
			if (oT.equalsIgnoreCase("STOPLOSS") || oT.equalsIgnoreCase("SL")) {
				String tP = form.gettxtTriggerPrice().getText().trim();
				if (tP.trim().equalsIgnoreCase("")) {
					showMessageOnOrderForm(
							"Trigger Price cannot be blank for SL Orders",
							false, null);
					form.gettxtTriggerPrice().requestFocus();
					return false;
				}
				tmp = "Trigger Price";
				form.gettxtTriggerPrice().requestFocus();
				p = Double.valueOf(form.gettxtTriggerPrice().getText().trim());

				String triggerPriceStr = form.gettxtTriggerPrice().getText();
				if (!checkForPrice(exchange, instrumentType, triggerPriceStr,
						"trigger price")) {
					return false;
				}
			} else if (oT.equalsIgnoreCase("LIMIT") || oT.equalsIgnoreCase("LO")) {
				String oP = form.gettxtPrice().getText();

				if (oP.equalsIgnoreCase("")) {
					showMessageOnOrderForm(
							"Price cannot be blank for Limit Orders", false,
							null);
					form.gettxtPrice().requestFocus();
					return false;
				}

			} else if (oT.equalsIgnoreCase("MARKET") || oT.equalsIgnoreCase("MO")) {
				// Writing "Market" into the price makes the price checks below skip numeric
				// parsing.
				form.gettxtPrice().setText("Market"); // set price as "Market"
			} else if (oT.equalsIgnoreCase("RL")) {
				String oP = form.gettxtPrice().getText();

				if (oP.equalsIgnoreCase("")) {
					showMessageOnOrderForm(
							"Price cannot be blank for Regular Lot Orders",
							false, null);
					form.gettxtPrice().requestFocus();
					return false;
				}
			}
			// Any other price must parse as a number and match the exchange's price pattern.
			if (!(form.gettxtPrice().getText().trim()
					.equalsIgnoreCase("Market"))) {
				tmp = "Price";
				form.gettxtPrice().requestFocus();
				p = Double.valueOf(form.gettxtPrice().getText().trim());

				String priceStr = form.gettxtPrice().getText();
				if (!checkForPrice(exchange, instrumentType, priceStr, "price")) {
					return false;
				}
			}

		} catch (Exception e) {
			showMessageOnOrderForm(tmp + " should be numeric", false, null);
			return false;
		}

		p = 0;
		tmp = form.gettxtPrice().getText().trim();
		// A limit price equal to zero, such as "0.00", is cleared and rejected.
		if ((form.getchcLimitMarket().getSelectedItem().equalsIgnoreCase("LIMIT") || form
				.getchcLimitMarket().getSelectedItem().equalsIgnoreCase("LO"))
				&& (Float.valueOf(tmp) == 0.000000F)) {

			form.gettxtPrice().setText("");
			showMessageOnOrderForm("Price can not be 0 for Limit Orders ", false,
					null);
			form.gettxtPrice().requestFocus();
			return false;
		}
		if (form.getchcExchange().getSelectedItem().trim()
				.equalsIgnoreCase("")) {
			showMessageOnOrderForm("Please select an exchange", false, null);
			form.getchcExchange().requestFocus();
			return false;
		}
		// MCX and ACE have no segment list, because changeMarket empties it, so the check is
		// skipped for them.
		if (!form.getchcExchange().getSelectedItem().equalsIgnoreCase("MCX")
				&& !form.getchcExchange().getSelectedItem()
						.equalsIgnoreCase("ACE")) {
			if (form.getchcMktSegment().getSelectedItem().trim()
					.equalsIgnoreCase("")) {
				showMessageOnOrderForm("Please select a market type", false,
						null);
				form.getchcMktSegment().requestFocus();
				return false;
			}
		}
		if (form.gettxtDiscQty().getText().indexOf(".") >= 0) {
			showMessageOnOrderForm("Disclosed Quantity cannot be in fractions",
					false, null);
			form.gettxtDiscQty().requestFocus();
			return false;
		}
		// A square-off with GTD or GTC on MCX or ACE is refused by closing the form and clearing
		// the square-off flag.
		if ((form.getchcExchange().getSelectedItem().equalsIgnoreCase("MCX") || form
				.getchcExchange().getSelectedItem().equalsIgnoreCase("ACE"))
				&& (form.getchcOrderTerms().getSelectedItem()
						.equalsIgnoreCase("GTD") || form.getchcOrderTerms()
						.getSelectedItem().equalsIgnoreCase("GTC"))
				&& tradingCalls.isSquareOffOrder) {
			tradingCalls.showMessage("Square off can't be done for "
					+ form.getchcOrderTerms().getSelectedItem());
			tradingCalls.windowManager.disposeOrderForm();
			tradingCalls.isSquareOffOrder = false;
			return false;
		}
		if ((form.getchcExchange().getSelectedItem().equalsIgnoreCase("MCX") || form
				.getchcExchange().getSelectedItem().equalsIgnoreCase("ACE"))
				&& form.getchcOrderTerms().getSelectedItem()
						.equalsIgnoreCase("IOC")) {
			// IOC on MCX or ACE only hides the disclosed quantity; validation continues.
			form.gettxtDiscQty().setVisible(false);
		}

		if (form.gettxtSymbol().getText().trim().equalsIgnoreCase("")) {
			showMessageOnOrderForm("Scrip cant be empty", false, null);
			form.gettxtSymbol().requestFocus();
			return false;
		}

		// Checking for valid Symbol
		if (form.gettxtSymbol() != null && form.gettxtSymbol().getText() != null) {
			String symbol = "";
			symbol = form.gettxtSymbol().getText().trim();
			// A ":" or "~" in the symbol is allowed only as part of a spread "~S:" scrip.
			if (symbol.length() > 0
					&& (symbol.contains(":") || symbol.contains("~"))) {
				if (!(symbol.contains("~S:"))) {
					showMessageOnOrderForm("Please check the Symbol", false,
							null);
					form.gettxtSymbol().requestFocus();
					return false;
				}
			}
		}
		if (!doScripValidation(form.gettxtSymbol().getText().trim())) {
			showMessageOnOrderForm("Invalid Scrip.", false, null);
			form.gettxtSymbol().requestFocus();
			return false;
		}
		// The quantity must be present, whole, nonzero and not negative, checked in that order.
		if (form.gettxtQty().getText().trim().equalsIgnoreCase("")) {
			showMessageOnOrderForm("Please fill the quantity", false, null);
			form.gettxtQty().requestFocus();
			return false;
		} else if (form.gettxtQty().getText().indexOf(".") >= 0) {
			showMessageOnOrderForm("Quantity cannot be in fractions", false,
					null);
			form.gettxtQty().requestFocus();
			return false;
		} else if (Integer.parseInt(form.gettxtQty().getText().trim()) == 0) {
			showMessageOnOrderForm("Quantity cannot be 0", false, null);
			form.gettxtQty().requestFocus();
			return false;
		} else if (Integer.parseInt(form.gettxtQty().getText().trim()) < 0) {
			showMessageOnOrderForm("The quantity cannot be less than zero",
					false, null);
			form.gettxtQty().requestFocus();
			return false;
		}

		if (!(form.gettxtPrice().getText().trim().equalsIgnoreCase("market"))) {
			// Negative prices are refused except for spreads, whose price may carry a leading "-"
			// as checkForPrice shows, and for RL orders.
			if ((instrumentType == null || !instrumentType.equalsIgnoreCase("SPREAD"))
					&& !form.getchcLimitMarket().getSelectedItem()
							.equalsIgnoreCase("RL")) {
				if (Double.valueOf(form.gettxtPrice().getText().trim()) < 0.000000) {
					showMessageOnOrderForm(
							"Price should be greater than zero", false, null);
					form.gettxtPrice().requestFocus();
					return false;
				}
			}
		}

		if (form.gettxtTriggerPrice().getText().trim().length() > 0) {
			if (Double.valueOf(form.gettxtTriggerPrice().getText().trim()) < 0.000000) {
				showMessageOnOrderForm(
						"Trigger price should be greater than 0", false, null);
				form.gettxtTriggerPrice().requestFocus();
				return false;
			}
		}

		// The disclosed quantity must lie between 0 and the order quantity. On MCX and ACE a
		// positive one must also reach a quarter of the quantity by integer division, e.g.
		// quantity 10 gives a floor of 2, so 2 is accepted.
		if (Integer.parseInt(form.gettxtDiscQty().getText().trim()) < 0) {
			showMessageOnOrderForm(
					"The disclosed quantity cannot be less than zero", false,
					null);
			form.gettxtDiscQty().requestFocus();
			return false;
		} else if (Integer.parseInt(form.gettxtQty().getText().trim()) < Integer
				.parseInt(form.gettxtDiscQty().getText().trim())) {
			showMessageOnOrderForm(
					"The disclosed quantity cannot be greater than the order quantity",
					false, null);
			form.gettxtDiscQty().requestFocus();
			return false;
		} else if (Integer.parseInt(form.gettxtDiscQty().getText().trim()) > 0) {
			int quantity = Integer.parseInt(form.gettxtQty().getText().trim());
			int disctmp = 0;
			if (form.getchcExchange().getSelectedItem()
					.equalsIgnoreCase("MCX")
					|| form.getchcExchange().getSelectedItem()
							.equalsIgnoreCase("ACE")) {
				disctmp = quantity / 4;
				if (Integer.parseInt(form.gettxtDiscQty().getText().trim()) < disctmp) {
					showMessageOnOrderForm(
							"The disclosed quantity cannot be less than 25% of order quantity.",
							false, null);
					form.gettxtDiscQty().requestFocus();
					return false;
				}
			}
		}

		// Client code, delivery terms and order terms must be set. A missing client code opens the
		// client search for dealers.
		if (form.getchcClientCode().getSelectedItem().trim()
				.equalsIgnoreCase("")) {
			showMessageOnOrderForm("Client code can't be empty", false, null);
			openClientInformation();
			return false;

		} else if (form.getchcDeliveryTerms().getSelectedItem().trim()
				.equalsIgnoreCase("")) {
			showMessageOnOrderForm("Delivery Terms can't be empty", false, null);
			form.getchcDeliveryTerms().requestFocus();
			return false;

		} else if (form.getchcOrderTerms().getSelectedItem().trim()
				.equalsIgnoreCase("")) {
			showMessageOnOrderForm("Order Terms can't be empty", false, null);
			form.getchcOrderTerms().requestFocus();
			return false;

		} else if (!form.getchcExchange().getSelectedItem()
				.equalsIgnoreCase("MCX")
				&& !form.getchcExchange().getSelectedItem()
						.equalsIgnoreCase("NCDEX")
				&& !form.getchcExchange().getSelectedItem()
						.equalsIgnoreCase("ACE")
				&& form.getchcOrderTerms().getSelectedItem().trim()
						.equalsIgnoreCase("GTD")
				&& (form.gettxtValidity().getText().trim()
						.equalsIgnoreCase("") || Integer.parseInt(form
						.gettxtValidity().getText().trim()) <= 0)) {
			showMessageOnOrderForm(
					"Specify the Number of Days order will be Valid for ",
					false, null);
			form.gettxtValidity().requestFocus();
			return false;

		} else if (!form.getchcExchange().getSelectedItem()
				.equalsIgnoreCase("MCX")
				&& !form.getchcExchange().getSelectedItem()
						.equalsIgnoreCase("NCDEX")
				&& !form.getchcExchange().getSelectedItem()
						.equalsIgnoreCase("ACE")

				&& form.getchcOrderTerms().getSelectedItem().trim()
						.equalsIgnoreCase("GTD")
				&& (Integer.parseInt(form.gettxtValidity().getText().trim()) > 7)) {
			showMessageOnOrderForm(
					"Number of Days should not be greater than 7", false, null);
			form.gettxtValidity().requestFocus();
			return false;
		} else if (form.gettxtValidity() != null) {
			String validityDate = form.gettxtValidity().getText();
			if (form.getchcExchange().getSelectedItem()
					.equalsIgnoreCase("MCX")
					|| form.getchcExchange().getSelectedItem()
							.equalsIgnoreCase("NCDEX")
					|| form.getchcExchange().getSelectedItem()
							.equalsIgnoreCase("ACE")) {
				if (form.getchcOrderTerms().getSelectedItem().trim()
						.equalsIgnoreCase("GTD")) {
					if (!isValidDate(validityDate)) {
						showMessageOnOrderForm(
								"Please specify the valid "
										+ "Term Validity date."
										+ "The expected"
										+ "format is DD-MMM-YY", false, null);
						form.gettxtValidity().requestFocus();
						return false;
					}
				}
			}
		}

		if (form.getchcExchange().getSelectedItem().trim().equalsIgnoreCase("")) {
			showMessageOnOrderForm(
					"Exchange can't be empty...Check Permissions for Client : "
							+ form.getchcClientCode().getSelectedItem(), false,
					null);
			form.getchcExchange().requestFocus();
			return false;

		}

		// Cash exchanges skip all contract checks.
		if (form.getchcExchange().getSelectedItem().trim()
				.equalsIgnoreCase("BSE")
				|| form.getchcExchange().getSelectedItem().trim()
						.equalsIgnoreCase("NSE")) {
		} else {
			// COM and SPOT cannot be traded, a derivative needs an expiry, and an option needs a
			// numeric strike.
			if (form.getchcInstrument().getSelectedItem()
					.equalsIgnoreCase("COM")
					|| form.getchcInstrument().getSelectedItem()
							.equalsIgnoreCase("SPOT")) {
				showMessageOnOrderForm(form.getchcInstrument()
						.getSelectedItem()
						+ " Instrument type is not valid for trading.", false,
						null);

				form.getchcInstrument().requestFocus();
				return false;

			} else if (form.getchcExpiry().getSelectedItem() == null
					|| form.getchcExpiry().getSelectedItem().trim().length() <= 0) {
				showMessageOnOrderForm("Expiry date can't be empty.", false,
						null);
				form.getchcExpiry().requestFocus();
				return false;
			}

			else if ((form.getchcInstrument().getItemCount() > 0)
					&& (form.getchcInstrument().getSelectedItem().toUpperCase()
							.trim().startsWith("O"))) {
				if (form.gettxtStrikePrice().getText().trim().length() <= 0) {
					showMessageOnOrderForm("Strike price can't be empty.",
							false, null);
					form.gettxtStrikePrice().requestFocus();
					return false;
				}
				try {
					Float.valueOf(form.gettxtStrikePrice().getText().trim());
				} catch (Exception s) {
					showMessageOnOrderForm("Strike price should be numeric.",
							false, null);
					form.gettxtStrikePrice().requestFocus();
					return false;
				}}

			if ((form.getchcInstrument().getItemCount() > 0)
					&& ((form.getchcInstrument().getSelectedItem()
							.toUpperCase().trim().startsWith("F")) || (form
							.getchcInstrument().getSelectedItem().toUpperCase()
							.trim().startsWith("O")))

			) {
				// On FONSE an index symbol accepts any futures or options instrument except FUTSTK
				// and OPTSTK, and a stock symbol accepts only those two. Either success returns
				// true at once, so the trading account, AMO, trigger, spread, unchanged-modify and
				// margin-plus checks below do not run.
				if (form.getchcExchange().getSelectedItem().toUpperCase()
						.trim().equalsIgnoreCase("FONSE")) {
					String instrumnetName = form.getchcInstrument()
							.getSelectedItem().trim();

					isIndices = tradingCalls.receiveParams
							.isIndexContract(
									form.gettxtSymbol().getText().trim());
					// A valid FONSE futures/options contract ends the validation here
					if (isIndices) {
						if (instrumnetName.equalsIgnoreCase("FUTSTK")

								|| instrumnetName.equalsIgnoreCase("OPTSTK")) {
							showMessageOnOrderForm(
									"Instrument type is not valid for trading.",
									false, null);
							form.getchcInstrument().requestFocus();
							isIndices = false;
							return false;
						}
						return true;
					} else if (instrumnetName.equalsIgnoreCase("FUTSTK")

							|| instrumnetName.equalsIgnoreCase("OPTSTK")) {
						return true;
					} else {
						showMessageOnOrderForm(
								"Instrument type is not valid for trading.",
								false, null);
						form.getchcInstrument().requestFocus();
						return false;
					}

				}
			}
		}
		// Every order that reaches this point needs a trading account.
		if (form.getchcTradAcc().getItemCount() == 0 || (form.getchcTradAcc().getSelectedItem().trim()
				.equalsIgnoreCase(""))) {
			showMessageOnOrderForm(
					"Trading Account can't be empty...Check Permissions for Client : "
							+ form.getchcClientCode().getSelectedItem(),
					false, null);
			form.getchcTradAcc().requestFocus();
			return false;

		}

		// AMO and bulk orders need a price: "Market", blank and zero are all refused.
		if (!(form.getchcAMOType().getSelectedItem().trim()
				.equalsIgnoreCase("NORMAL")))

		{
			if ((form.gettxtPrice().getText().trim()
					.equalsIgnoreCase("Market"))) {
				showMessageOnOrderForm(
						"Only Normal Orders can be placed as Market Orders",
						false, null);
				form.getchcAMOType().requestFocus();
				return false;
			}
		}

		if (!(form.getchcAMOType().getSelectedItem().trim()
				.equalsIgnoreCase("NORMAL")))

		{
			tmp = form.gettxtPrice().getText().trim();
			if (tmp.equalsIgnoreCase("")
					|| tmp.equalsIgnoreCase("Market")
					|| Float.valueOf(tmp).floatValue() == Float.valueOf("0").floatValue()) {
				showMessageOnOrderForm(
						form.getchcAMOType().getSelectedItem()
								+ " orders can't be as Market Orders", false,
						null);
				form.getchcAMOType().requestFocus();
				return false;
			}
		}

		tmp = form.gettxtTriggerPrice().getText().trim();

		if (!tmp.equalsIgnoreCase("")
				&& !tmp.equalsIgnoreCase("Market")
				&& Float.valueOf(tmp) != Float.valueOf("0")

				|| tmp.equalsIgnoreCase("")
				|| Float.valueOf(tmp) != Float.valueOf("0")) {
		} else {
			showMessageOnOrderForm(
					"Trigger Price is not allowed for market order", false,
					null);
			form.gettxtTriggerPrice().requestFocus();
			return false;
		}

		// When a trigger is present, only the trigger's four-decimal rule is checked here;
		// otherwise the price is.
		try {
			if (!(form.gettxtTriggerPrice().getText().trim()
					.equalsIgnoreCase(""))) {
				tmp = "Trigger Price";
				form.gettxtTriggerPrice().requestFocus();
				p = Double.valueOf(form.gettxtTriggerPrice().getText().trim());

				price = (int) ((p * 10000) / 100);
				if (!tradingCalls.checkRate(form.gettxtTriggerPrice().getText())) {

					showMessageOnOrderForm(tmp
							+ " : Enter only four digits after the decimal",
							false, null);

					form.gettxtTriggerPrice().requestFocus();
					return false;
				}
			} else {
				if ((form.gettxtPrice().getText().trim().equalsIgnoreCase("Market"))) {

				} else {

					tmp = "Price";
					form.gettxtPrice().requestFocus();
					p = Double.valueOf(form.gettxtPrice().getText().trim());
					price = (int) ((p * 10000) / 100);
					if (!tradingCalls.checkRate(form.gettxtPrice().getText())) {
						showMessageOnOrderForm(tmp
								+ " : Enter only four digits after the decimal",
								false, null);

						form.gettxtPrice().requestFocus();
						return false;
					}
					if ((form.getchcLimitMarket() != null && form
							.getchcLimitMarket().getItemCount() > 0)
							&& form.getchcLimitMarket().getSelectedItem()
									.trim().equalsIgnoreCase("SL")) {

						tmp = "Trigger Price";
						form.gettxtTriggerPrice().requestFocus();
						if ((Float.valueOf(form.gettxtTriggerPrice().getText()
								.trim()) > Float.valueOf(form.gettxtPrice()
								.getText().trim()))
								&& form.getchcBuySell().getSelectedItem()
										.equalsIgnoreCase("B")) {
							showMessageOnOrderForm(
									"Trigger Price should be less than Price for BUY order",
									false, null);
							return false;
						}

						if ((Float.valueOf(form.gettxtTriggerPrice().getText()
								.trim()) < Float.valueOf(form.gettxtPrice()
								.getText().trim()))
								&& form.getchcBuySell().getSelectedItem()
										.equalsIgnoreCase("S")) {
							showMessageOnOrderForm(
									"Trigger Price should be greater than Price for SELL order",
									false, null);
							return false;
						}
					}

				}

			}

		} catch (Exception e) {
			showMessageOnOrderForm(tmp + " should be numeric", false, null);
			return false;
		}

		// Both expiries are parsed with the Date(String) constructor, and the second leg must
		// expire strictly after the first.
		if ((form.getchcType().getSelectedItem().trim()
				.equalsIgnoreCase("SPREAD"))) {

			tmp = "For Spread orders expiry date of Leg2 should be greater than expiry date Leg1";
			long d1 = new Date(form.getchcExpiry().getSelectedItem().trim())
					.getTime();
			long d2 = new Date(form.getchcSpreadExpiry().getSelectedItem()
					.trim()).getTime();

			if (d2 <= d1) {

				showMessageOnOrderForm(tmp, false, null);
				form.getchcSpreadExpiry().requestFocus();
				return false;

			}
		}

		// A modify that changes nothing is refused. The form is compared with the report row in
		// tradingCalls.reportFieldValues: quantity at 10, price at 11, disclosed quantity at 12
		// with blank read as "0", trigger at 13, order term at 15, validity at 16 and order type
		// at 40.
		if (title.equalsIgnoreCase("Modify")) {
			String type = form.getchcLimitMarket().getSelectedItem().trim();
			if (form.getchcLimitMarket().getSelectedItem().trim()
					.equalsIgnoreCase("SL")) {
				type = "STOPLOSS";
			} else {
				type = "LIMIT";
			}
			String reportOrderType = "";
			String lot = form.gettxtQty().getText().trim();
			String priceVal = form.gettxtPrice().getText().trim();
			String discQty = form.gettxtDiscQty().getText().trim();

			double trgPrice = 0.0;
			String orderTerm = form.getchcOrderTerms().getSelectedItem()
					.trim();
			String validity = form.gettxtValidity().getText()
					.trim();
			String trigPrice = form.gettxtTriggerPrice().getText()
					.trim();
			if (trigPrice != null && trigPrice.trim().length() > 0) {
				trgPrice = Double.parseDouble(trigPrice);
			}

			if (tradingCalls.reportFieldValues != null) {
				reportOrderType = tradingCalls.reportFieldValues[40];

				// A MARGINPLUS report type is turned into a plain type: a positive trigger at 13
				// gives STOPLOSS, a market flag of 1 at 32 gives MARKET, and anything else gives
				// LIMIT.
				if (reportOrderType != null
						&& reportOrderType.trim().equalsIgnoreCase("MARGINPLUS")) {
					if (tradingCalls.reportFieldValues[13] != null
							&& tradingCalls.reportFieldValues[13].trim()
									.length() > 0) {
						if (Double.parseDouble(tradingCalls.reportFieldValues[13]
								.trim()) > 0) {
							reportOrderType = "STOPLOSS";
						}
					} else if (tradingCalls.reportFieldValues[32] != null
							&& tradingCalls.reportFieldValues[32].trim()
									.length() > 0) {
						if (Integer.parseInt(tradingCalls.reportFieldValues[32]
								.trim()) == 1)
							reportOrderType = "MARKET";
						else
							reportOrderType = "LIMIT";
					} else {
						reportOrderType = "LIMIT";
					}

				}
			}

			String ordertype;

			if (form.getchcLimitMarket().getSelectedItem().trim()
					.equalsIgnoreCase("SL")) {
				ordertype = "STOPLOSS";
			} else if (form.getchcLimitMarket().getSelectedItem().trim()
					.equalsIgnoreCase("MO") && trgPrice >= 0) {
				ordertype = "MARKET";
			} else {
				ordertype = "LIMIT";
			}

			if (tradingCalls.reportFieldValues != null
					&& lot.equalsIgnoreCase(tradingCalls.reportFieldValues[10]
							.trim())
					&& ordertype.trim()
							.equalsIgnoreCase(
									tradingCalls.reportFieldValues != null ? reportOrderType
											: ordertype)
					&& priceVal.equalsIgnoreCase(tradingCalls.reportFieldValues[11])
					&& discQty
							.equalsIgnoreCase(tradingCalls.reportFieldValues[12]
									.trim().equalsIgnoreCase("") ? "0"
									: tradingCalls.reportFieldValues[12].trim())
					&& orderTerm
							.equalsIgnoreCase(tradingCalls.reportFieldValues[15]
									.trim())
					&& validity.equalsIgnoreCase(tradingCalls.reportFieldValues[16]
							.trim())
					&& trigPrice
							.equalsIgnoreCase(tradingCalls.reportFieldValues[13]
									.trim())) {

				showMessageOnOrderForm("No field value has been modified.",
						false, null);
				return false;
			}
			// On MCX a limit order in the RL segment cannot be changed into a stop-loss order.
			if (form.getchcExchange() != null
					&& form.getchcExchange().getSelectedItem().toString().trim()
							.equalsIgnoreCase("MCX")
					&& tradingCalls.reportFieldValues != null
					&& tradingCalls.reportFieldValues[14].trim()
							.equalsIgnoreCase("RL")
					&& tradingCalls.reportFieldValues[40]
							.equalsIgnoreCase("LIMIT")
					&& form.getchcLimitMarket().getSelectedItem().toString()
							.trim().equals("SL")) {
				showMessageOnOrderForm("Can not modify RL to SL order ",
						false, null);
				return false;

			}
			// The report row is dropped once the modify checks pass, so a second validation on the
			// same form skips the unchanged check.
			tradingCalls.reportFieldValues = null;
		}
		if (tradingCalls.isMarginPlus) {
			boolean ret = validateMarginPlusOrder();
			if (!ret) {
				return false;
			}
		}

		form.getbtnSubmit().requestFocus();
		return true;
	}
    
    /**
     * Margin-plus orders need a stop-loss price and a trigger price that match the exchange
     * pattern, and a profit-making price as well when its checkbox is ticked.
     */
    private boolean validateMarginPlusOrder(){
        exchange = form.getchcExchange().getSelectedItem();
        boolean stPriceFlag = true,trigPriceFlag = true,profPriceFlag = false;
        String sP = form.gettxtStopLossPrice().getText().trim();
        String instrumentType = form.getchcInstrument().getSelectedItem();
        
        if(sP.trim().equalsIgnoreCase("")){
            stPriceFlag = false;
        }
        if (stPriceFlag) {
            form.gettxtStopLossPrice().requestFocus();
            String stoplossPriceStr = form.gettxtStopLossPrice().getText();
            if (!checkForPrice(exchange,instrumentType,stoplossPriceStr, "stoploss price")) {
                return false;
            }
        } else {
            showMessageOnOrderForm("Stoploss Price cannot be blank for Margin Plus Orders",false,null);
            form.gettxtStopLossPrice().requestFocus();
            return false;
        }
        String tP = form.gettxtTriggerPrice().getText().trim();
        if(tP.trim().equalsIgnoreCase("")){
            trigPriceFlag = false;
        }
        if (trigPriceFlag) {
            form.gettxtTriggerPrice().requestFocus();
            String triggerPriceStr = form.gettxtTriggerPrice().getText();
            if (!checkForPrice(exchange,instrumentType,triggerPriceStr, "trigger price")) {
                return false;
            }
        } else {
            showMessageOnOrderForm("Trigger Price cannot be blank for Margin Plus Orders",false,null);
            form.gettxtTriggerPrice().requestFocus();
            return false;
        }
        if(form.getchProfitMaking().getState())
        {
            profPriceFlag = true;
        }
        
         if (profPriceFlag) {
            String tp = form.gettxtProfitMakingPrice().getText().trim();
            if(tp.trim().equalsIgnoreCase("")){
                profPriceFlag = false;
            }
            if(profPriceFlag) {
                form.gettxtProfitMakingPrice().requestFocus();
                String profitPriceStr = form.gettxtProfitMakingPrice().getText();
                if (!checkForPrice(exchange,instrumentType,profitPriceStr, "profit making price")) {
                    return false;
                }
            }else{
                showMessageOnOrderForm("Profit Making Price cannot be blank for Margin Plus Orders",false,null);
                form.gettxtProfitMakingPrice().requestFocus();
                return false;
            }
        }

        return true;

    }
    
    /**
     * Accepts only text that survives a parse and re-format round trip in dd-MMM-yy, compared
     * ignoring case. A day beyond the month's end rolls into the next month, and a one-digit day
     * is re-formatted with two digits, so both are refused. Only a parse failure writes its own
     * message; a round-trip mismatch returns false silently and leaves the caller's message.
     */
    public boolean isValidDate(String date){
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yy");
        Date testDate = null;
        try {
            if(date == null||date.equalsIgnoreCase("")){
                return false;
            }
            testDate = sdf.parse(date);
        }
        catch (ParseException e) {
           showMessageOnOrderForm("Validity Date should be in format dd-mmm-yy ",false,null);
            return false;
        }
        if(!sdf.format(testDate).equalsIgnoreCase(date)){
            return false;
        }
        return true;
    }

    /**
     * The status label always shows the message; the trading calls' popup is added only when
     * trading is true and an order is given, so calls that pass null only set the label.
     */
    public void showMessageOnOrderForm(String message, boolean trading, TradeAnywhereOrder order) {
        form.getlblStatus().setFont(new Font("Arial", 1, 11));
        form.getlblStatus().setText(message);
        if (trading && order != null) {
            tradingCalls.showMessage(message);
        }
    }

    /**
     * Loads an executed trade from a named map for modification. tradeModify 1 keeps the broker
     * transaction and trade ids for the request, and 2 marks a delivery modify. The exchange is
     * selected and the cascade runs first, then nearly every field is filled and locked. The
     * account list is rebuilt from the exchange's attributes and an account is chosen by delivery
     * flag. tradeModifyOrder is set last so that the next modify goes through modifyTradeOrder.
     */
    public void setTradeModifyArributes(HashMap data, int tradeModify) {
        if (tradeModify == 2) {
            isTradeModify = true;
        }
        tradeOrderData = data;
        // Called while the cancel button still reads "Clear", so it only empties the inputs.
        clear();
        form.oldProductModified = (String) data.get("TradingAccount");
        form.getchcAMOType().setEnabled(false);
        form.getchcExchange().select(data.get("Exchange").toString().toUpperCase());

        changeExchange();
        form.getchcExchange().setEnabled(false);
        form.getchcType().select((data.get("OrderType") == null ? "" : data.get("OrderType").toString().toUpperCase()));

        changeType();
        form.getchcType().setEnabled(false);
        form.getchcOpenClose().setEnabled(false);
        form.getchcCover().setEnabled(false);
        form.getchcMFAON().setEnabled(false);
        form.getchcBuySell().select((data.get("OpenType") == null ? "" : (data.get("OpenType").toString().equalsIgnoreCase("B") ? "B" : "S")));
        form.getchcBuySell().setEnabled(false);
        buySellChange();
        form.getchcDeliveryTerms().select((data.get("DeliveryTerms") == null ? "" : data.get("DeliveryTerms").toString().toUpperCase()));
        form.getchcDeliveryTerms().setEnabled(false);
        form.getchcOrderTerms().select(data.get("OrderTerms") == null ? "" : data.get("OrderTerms").toString().toUpperCase());
        form.getchcOrderTerms().setEnabled(false);
        form.getchcCurrency().select(data.get("Currency") == null ? "" : data.get("Currency").toString().toUpperCase());
        form.getchcCurrency().setEnabled(false);
        setScrip(data.get("Contract").toString());
        disableScripDetails();
        form.getchcClientCode().removeAll();
        form.getchcClientCode().add(data.get("ClientCode") == null ? "" : data.get("ClientCode").toString().toUpperCase());
        form.getchcClientCode().setEnabled(false);
        // Replaces the line above: the client code stays editable only for tradeModify 1.
        form.getchcClientCode().setEnabled(tradeModify == 1);

        form.getchcAccRefCode().removeAll();
        form.getchcAccRefCode().add(data.get("AccRefCode") == null ? "" : data.get("AccRefCode").toString().toUpperCase());
        form.getchcAccRefCode().select(data.get("AccRefCode") == null ? "" : data.get("AccRefCode").toString().toUpperCase());
        form.getchcAccRefCode().setEnabled(false);

        // With active client codes the trade's client goes through a client search, so its
        // accounts are registered before the list is built.
        if (tradingCalls.app.receiveParams.isActiveClientCode) {
            String tmpClient = String.valueOf(data.get("ClientCode")).toUpperCase();
            ClientSearch cS = new ClientSearch(tradingCalls, tradingCalls.windowManager.menuFrame, "", tmpClient, true);
            tradingCalls.addTradingAccounts(tmpClient, cS.getSelectedTAccount(), false);
        }

        // Fills tradAccountMap and the shared account type map; the visible list is then replaced
        // with the exchange's own accounts.
        displayTradingAccounts();
        form.getchcTradAcc().removeAll();
        Map<String, String> tradAccDelFlagMap = new HashMap<String, String>();

        ExchangeAttributes eA = null;
        if (tradingCalls.isMultipleClientCode) {
            eA = (ExchangeAttributes) tradingCalls.multipleClientDetails.exchangePropertiesListForMultiClient.get(exchange.trim().toUpperCase());
        } else {
            eA = (ExchangeAttributes) tradingCalls.exchangePropertiesList.get(exchange.trim().toUpperCase());
        }
        if (eA != null) {
            String tradingAccounts = eA.getETradingAccountExchangeList();

            // entries are "^"-separated, each holding "account,deliveryFlag" pairs
            for (StringTokenizer str = new StringTokenizer(tradingAccounts, "^"); str.hasMoreTokens();) {
                String tradeAcc = str.nextToken().toString();
                if (tradeAcc != null) {
                    for (StringTokenizer st = new StringTokenizer(tradeAcc, ","); st.hasMoreTokens();) {
                        String tradingAccount = st.nextToken(),
                         delveryFlag = st.nextToken();

                        form.getchcTradAcc().addItem(tradingAccount.toUpperCase());
                        // Keyed by flag, so when two accounts share a flag the later one is kept.
                        tradAccDelFlagMap.put(delveryFlag, tradingAccount);
                    }

                }
            }
        }
        // For a trade type other than DEL, MAR or MTF, "DELIVERY" is selected and the loop goes
        // on. Otherwise the first flag met, in map order, that differs from the trade type selects
        // its account and ends the loop; e.g. a MAR trade with flags MAR and DEL selects the DEL
        // account.
        if (tradAccDelFlagMap != null) {
            Iterator<String> itr = tradAccDelFlagMap.keySet().iterator();
            while (itr.hasNext()) {
                String delFlag = itr.next();
                if (delFlag != null && !delFlag.equalsIgnoreCase("")) {
                    String tradeType = data.get("TradeType").toString().toUpperCase();
                    if (!(tradeType.equalsIgnoreCase("DEL") || tradeType.equalsIgnoreCase("MAR") || tradeType.equalsIgnoreCase("MTF"))) {
                        form.getchcTradAcc().select("DELIVERY");
                        continue;
                    }
                    if (!delFlag.toUpperCase().equalsIgnoreCase(tradeType)) {
                        form.getchcTradAcc().select(tradAccDelFlagMap.get(delFlag));
                        break;
                    }
                }
            }
        }
        changeTradingAccount();
        form.getchcTradAcc().setEnabled(true);
        form.gettxtQty().setText(data.get("NetQty") == null ? "" : data.get("NetQty").toString());

        form.gettxtQty().setEnabled(true);
        String price = removeCommas(data.get("NetPrice") == null ? "" : data.get("NetPrice").toString());
        String trigPrice = removeCommas(data.get("TriggerPrice") == null ? "" : data.get("TriggerPrice").toString());
        // "Market" selects MO. Any other price selects RL on MCX and ACE and LO elsewhere, and a
        // trigger then switches the choice to SL.
        if (price.equalsIgnoreCase("Market")) {
            form.gettxtPrice().setText(price);
            form.getchcLimitMarket().select("MO");
        } else { 
            form.gettxtPrice().setText(price);
            if (form.getchcExchange().getSelectedItem().equalsIgnoreCase("MCX") || form.getchcExchange().getSelectedItem().equalsIgnoreCase("ACE")) {
                form.getchcLimitMarket().select("RL");
            } else {
                form.getchcLimitMarket().select("LO");
            }
        }
        if (trigPrice.trim().length() > 0) {
            form.gettxtPrice().setText(price);
            form.gettxtTriggerPrice().setText(trigPrice);
            form.getchcLimitMarket().select("SL");
        }
        form.gettxtPrice().setEnabled(false);
        form.getchcLimitMarket().setEnabled(false);
        form.gettxtTriggerPrice().setEnabled(false);
        form.gettxtDiscQty().setText(data.get("DisclosedQuantity") == null ? "" : data.get("DisclosedQuantity").toString());

        form.gettxtDiscQty().setEnabled(false);
        form.gettxtMFQty().setText(data.get("MinQuantity") == null ? "" : data.get("MinQuantity").toString());

        form.gettxtMFQty().setEnabled(false);
        form.gettxtValidity().setText(data.get("TermValidity") == null ? "" : data.get("TermValidity").toString());

        form.gettxtValidity().setEnabled(false);
        form.gettxtAuctionNo().setText(data.get("AuctionNo") == null ? "" : data.get("AuctionNo").toString());

        form.gettxtAuctionNo().setEnabled(false);
        form.gettxtCPBroker().setEnabled(false);
        form.gettxtRemarks().setEnabled(false);

        // The trade type code is turned into its delivery label; an unknown code gives an empty
        // string.
        String delType = data.get("TradeType") == null ? "" : data.get("TradeType").toString().toUpperCase();
        String deliveryType = getReverseDelivery(delType);
        if (deliveryType != null) {
            form.getchcDelivery().select(deliveryType);
           
        }
        // Delivery can be changed only in a delivery modify.
        form.getchcDelivery().setEnabled(tradeModify == 2);
        form.getbtnSubmit().setLabel("Modify");
        form.getlblStatus().setText("Press Enter to Submit ...");
        tradeModifyOrder = tradeModify;
    }

    /**
     * Turns a delivery code into its label, the reverse of getDelivery; unknown codes give an
     * empty string.
     */
    private String getReverseDelivery(final String deliveryType) {
        if (deliveryType.equalsIgnoreCase("BEN")) {
            return "BENEFICIARY";
        } else if (deliveryType.equalsIgnoreCase("DPH")) {
            return "DP MARGIN";
        } else if (deliveryType.equalsIgnoreCase("DPF")) {
            return "DP FREE STOCK";
        } else if (deliveryType.equalsIgnoreCase("DEL")) {
            return "DELIVERY";
        } else if (deliveryType.equalsIgnoreCase("MAR")) {
            return "MARGIN";
        } else if (deliveryType.equalsIgnoreCase("MTF")) {
            return "MTF";
        }
        return "";
    }

    /**
     * Turns a report order category into a limit/market item: STOPLOSS gives SL, and MARKET or
     * LIMIT give RL on MCX and ACE, MO or LO elsewhere. Any other category, such as a spread,
     * gives an empty string.
     */
    private String getOrderTypeFromReport(final String OrderType) {
        if (OrderType != null && OrderType.trim().equalsIgnoreCase("STOPLOSS")) {
            return "SL";
        } else if (OrderType != null && OrderType.trim().equalsIgnoreCase("MARKET")) {
            if (form.getchcExchange().getSelectedItem().equalsIgnoreCase("MCX") || form.getchcExchange().getSelectedItem().equalsIgnoreCase("ACE")) {
                return "RL";
            } else {
                return "MO";
            }
        } else if (OrderType != null && OrderType.trim().equalsIgnoreCase("LIMIT")) {
            if (form.getchcExchange().getSelectedItem().equalsIgnoreCase("MCX") || form.getchcExchange().getSelectedItem().equalsIgnoreCase("ACE")) {
                return "RL";
            } else {
                return "LO";
            }
        }
        return "";
    }

	/**
	 * Loads a pending order row for modify (modify true) or cancel (modify false). Each field is
	 * found through orderPacketFieldPos. Contract fields are always locked, while for a modify
	 * price, quantity, trigger, terms, disclosed and MF quantity stay editable under the
	 * margin-plus rules below. checkModifyCancel is true during the fill, which keeps isMarginPlus
	 * from switching controls on.
	 */
	public void setModifyCancelAttributes(HashMap orderPacketFieldPos, String[] pendingOrder, boolean modify, boolean isMarginPlus) 
	{
		checkModifyCancel = true ;

		String                        c2                  	= null;
		String                        cpBroker            	= null;
		String                        orderStatus         	= null;
		String                        scrip               	= null;
		String                        trigerPrice         	= null;
		String				category 		= null;
		int                           p                   	= -1;
		double 				trgPrice		= 0.0;
        
		this.orderPacketFieldPos = orderPacketFieldPos;
		// Read before the null check below, so both the map and the row must be present.
		category = (pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("CATEGORY")))]).toUpperCase();

		// fill in the value in order form        
		if (this.orderPacketFieldPos != null && pendingOrder != null) 
		{
			currentPendingOrder = pendingOrder;
			// Clears the inputs while the label still reads "Clear"; the label is then set to
			// "Close", so the cancel button closes this form.
			clear();
			form.getbtnCancel().setLabel("Close");
            
			exchange = (pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("EXCHANGE")))]).toUpperCase();
			trigerPrice = pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("TRIGGERPRICE")))];

			form.getchcExchange().select(exchange);                        

                        // Runs before the other fields are filled, because it clears the inputs
                        // and rebuilds every list.
                        changeExchange();
			
			form.getchcExchange().setEnabled(false);

			form.getchcMktSegment().select((pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("MARKETSEGMENT")))]).toUpperCase());
                                
			form.getchcMktSegment().setEnabled(false);

			form.getchcProduct().select((pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("PRODUCT")))]).toUpperCase());

                        changeProduct();
			if (!modify)
				form.getchcProduct().setEnabled(false);

			form.getchcType().select((pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("CATEGORY")))]).toUpperCase());
                        changeType();
			if(!modify)
				form.getchcType().setEnabled(false);

			c2 = pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("CONTRACT2")))];

			// set spread details
			if ((p = c2.indexOf("~")) != -1)
			{
				if (c2.startsWith("F:"))
				{
					form.getchcSpreadExpiry().select(c2.substring(p + 3));
				}
				else 
				{
					form.getchcSpreadExpiry().select(c2.substring(p + 3));
				}
			}
			form.getchcSpreadExpiry().setEnabled(false);
			
			if (!modify)
			{
				form.getchcOpenClose().setEnabled(false);
				form.getchcCover().setEnabled(false);
				form.getchcMFAON().setEnabled(false);
			}

			form.getchcBuySell().select(
			(pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("BUYSELLINDICATOR")))].equalsIgnoreCase("B")) ? "B" : "S");
			form.getchcBuySell().setEnabled(false);
			buySellChange();
			
			if(trigerPrice != null && trigerPrice.trim().length() > 0)
				trgPrice = Double.parseDouble(trigerPrice);
						
                	// MO is chosen outside MCX and ACE when the price is "Market" or the MARKET
                	// column is 1 and there is no positive trigger. A margin-plus order with a
                	// positive trigger gets SL, and anything else is derived from the category.
                	if((!form.getchcExchange().getSelectedItem().equalsIgnoreCase("MCX") && !form.getchcExchange().getSelectedItem().equalsIgnoreCase("ACE")) && 
			((pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("PRICE")))]).equalsIgnoreCase("Market")
			|| (Integer.parseInt((pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("MARKET")))])) == 1)) && trgPrice <= 0)
			{
				form.getchcLimitMarket().select("MO");
			}
			else if(isMarginPlus && trgPrice > 0) // Stop loss case
				form.getchcLimitMarket().select("SL");
			else
			{
				form.getchcLimitMarket().select(getOrderTypeFromReport((pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("CATEGORY")))]).toUpperCase()));
	                }
			// Clears the trigger and writes the saved price back; both are set again from the row
			// further down.
			changeOrderType();

			form.getchcDeliveryTerms().select((pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("DELIVERYTERMS")))]).toUpperCase());
			form.getchcDeliveryTerms().setEnabled(false);
			form.getchcOrderTerms().select((pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("ORDERTERMS")))]).toUpperCase());
			// On NCDEX, NMCE, MCX and ACE the order term logic runs again, which clears validity
			// before the row's validity is written below.
			if(exchange.equalsIgnoreCase("NCDEX") || exchange.equalsIgnoreCase("NMCE") || exchange.equalsIgnoreCase("MCX") || exchange.equalsIgnoreCase("ACE"))
				changeOrderTerm();
			if(!modify)
				form.getchcOrderTerms().setEnabled(false);
			form.getchcCurrency().select((pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("CURRENCY")))]).toUpperCase());
			form.getchcCurrency().setEnabled(false);

			scrip = pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("SCRIP")))];
              		setScrip(scrip);
			// The market lot is loaded only for a modify, and not on BSE.
			if(!exchange.equalsIgnoreCase("BSE") && !exchange.equalsIgnoreCase("BSE") && modify)
				// only in modify case 
			{
				loadMarketLot(exchange,scrip);
			}

			disableScripDetails();
			
			form.getchcClientCode().removeAll();
			form.getchcClientCode().add((pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("CLIENTCODE")))]).toUpperCase());
			form.getchcClientCode().setEnabled(false);
			
			form.getchcAccRefCode().removeAll();
			form.getchcAccRefCode().add((pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("ACCREFCODE")))]).toUpperCase());
			form.getchcAccRefCode().select((pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("ACCREFCODE")))]).toUpperCase());
			form.getchcAccRefCode().setEnabled(false);
			// Fills tradAccountMap for this client; the visible list is then replaced by the
			// order's own account.
			displayTradingAccounts();

			form.getchcTradAcc().removeAll();
			form.getchcTradAcc().add((pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("TRADINGACCOUNT")))]).toUpperCase());
			form.getchcTradAcc().select((pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("TRADINGACCOUNT")))]).toUpperCase());
			form.getchcTradAcc().setEnabled(false);

			// changeTradingAccount uses this type when the active client differs from the order's
			// client.
			tmpDelType = pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("TRADETYPE")))].toUpperCase();

			// Margin-plus orders keep the delivery list as it is.
			if(!isMarginPlus)
			changeTradingAccount();
			if(!modify)
				form.getchcLimitMarket().setEnabled(false);                 
				
			form.gettxtQty().setText(pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("REMAININGQTY")))]);
			// Cant change qty for modify of margin
			if(!modify || isMarginPlus)	{
			form.gettxtQty().setEnabled(false);
			        }

			form.gettxtPrice().setText(removeCommas(pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("PRICE")))]));

			form.gettxtTriggerPrice().setText(trigerPrice);

			if(!modify)
				form.gettxtTriggerPrice().setEnabled(false);
                        else if(modify && (category.equalsIgnoreCase("STOPLOSS") || (isMarginPlus && trigerPrice != null && trigerPrice.trim().length() > 0) ))
			        form.gettxtTriggerPrice().setEnabled(true);

			form.gettxtDiscQty().setText(pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("DISCLOSEDQTY")))]);
			if(!modify)
				form.gettxtDiscQty().setEnabled(false);

			form.gettxtMFQty().setText(pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("MINQTY")))]);
			if(!modify)
				form.gettxtMFQty().setEnabled(false);

			form.gettxtValidity().setText(pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("TERMVALIDITY")))]);
			if(!modify && form.gettxtValidity() != null && form.gettxtValidity().getText().trim().length() <= 0)
				form.gettxtValidity().setEnabled(false);

			form.gettxtAuctionNo().setText(pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("AUCTIONNO")))]);
			if(!modify)
				form.gettxtAuctionNo().setEnabled(false);

			cpBroker = pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("COUNTERPARTYBROKERID")))];
			
			// A counterparty of "NA" or blank is not shown.
			if(!cpBroker.toUpperCase().trim().equalsIgnoreCase("NA") && cpBroker.trim().length() > 0)
				form.gettxtCPBroker().setText(cpBroker);
			if (!modify)
				form.gettxtCPBroker().setEnabled(false);

			if (!modify)
				form.gettxtRemarks().setEnabled(false);

			currentPendingOrder = pendingOrder;

			
			orderStatus = pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("ORDERSTATUS")))];
			orderStatus = orderStatus.toUpperCase().trim();
			// BULK and AMO status select their own AMO type; any other status shows NORMAL.
			if (orderStatus.equalsIgnoreCase("BULK") || orderStatus.equalsIgnoreCase("AMO"))
				form.getchcAMOType().select(orderStatus);
			else
				form.getchcAMOType().select("NORMAL");
			form.getchcAMOType().setEnabled(false);
			// Rebuilds the delivery choices for equity exchanges using the order's side and
			// account.
			changeDeliveryMark();

	    		form.getchcDelivery().setEnabled(false);
			// The order type can be changed unless this is a margin-plus order with a nonzero
			// trigger.
			form.getchcLimitMarket().setEnabled(! isMarginPlus || (isMarginPlus && trgPrice == 0));			
			// In a cancel, or for margin plus, the price is locked, except for a margin-plus order
			// with a blank trigger.
			if((isMarginPlus || !modify))
			{
				if(isMarginPlus && 	(trigerPrice != null && trigerPrice.trim().length() <= 0))
					form.gettxtPrice().setEnabled(true);    
				else
					form.gettxtPrice().setEnabled(false);
			}
            
			if (modify)
				form.getbtnSubmit().setLabel("Modify");
			else
				form.getbtnSubmit().setLabel("Cancel");
                        
			form.getlblStatus().setText("Press Enter to Submit ...");
			if (!modify)
				form.getbtnSubmit().requestFocus();
	    
			// Cleared at the end so that later account changes follow the normal rules again.
			checkModifyCancel = false;
		}
	}

	/**
	 * Loads a traded row for conversion to delivery. Every field is filled from the row and
	 * locked, the type is NORMAL, delivery shows "Margin", and the button reads "Delivery", which
	 * executeOrder sends to submitTradeDeliveryOrder. Nothing happens when the map or the row is
	 * null.
	 */
	public void setTradeDeliveryAttributes(HashMap orderPacketFieldPos, String[] tradedOrder) {
	    this.orderPacketFieldPos = orderPacketFieldPos;
	    if (this.orderPacketFieldPos == null)
		return;
	    if (tradedOrder == null)
		return;
	    // fill in the value in order form
	    {
		clear();
		form.getbtnCancel().setLabel("Close");
		form.getchcExchange().select((tradedOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("EXCHANGE")))]).toUpperCase());
                changeExchange();
		form.getchcExchange().setEnabled(false);
		form.getchcMktSegment().setEnabled(false);
                        
		form.getchcProduct().select((tradedOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("PRODUCT")))]).toUpperCase());
                changeProduct();
		form.getchcType().select("NORMAL");
                changeType();

		form.getchcBuySell().select((tradedOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("BUYSELLINDICATOR")))].equalsIgnoreCase("B")) ? "B" : "S");
		form.getchcBuySell().setEnabled(false);
		buySellChange();
            
		form.getchcDeliveryTerms().setEnabled(false);
		form.getchcOrderTerms().setEnabled(false);
		form.getchcCurrency().select((tradedOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("CURRENCY")))]).toUpperCase());
		form.getchcCurrency().setEnabled(false);
              
		String scrip = tradedOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("SCRIP")))];
		setScrip(scrip);
	    	disableScripDetails();
            
		// The client code is added to the existing list without clearing it first.
		form.getchcClientCode().add((tradedOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("CLIENTCODE")))]).toUpperCase());
		form.getchcClientCode().setEnabled(false);
            
		form.getchcAccRefCode().removeAll();
		form.getchcAccRefCode().add((tradedOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("ACCREFCODE")))]).toUpperCase());
		form.getchcAccRefCode().select((tradedOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("ACCREFCODE")))]).toUpperCase());
		form.getchcAccRefCode().setEnabled(false);

		form.getchcTradAcc().removeAll();
		form.getchcTradAcc().add((tradedOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("TRADINGACCOUNT")))]).toUpperCase());
		form.getchcTradAcc().select((tradedOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("TRADINGACCOUNT")))]).toUpperCase());
		form.getchcTradAcc().setEnabled(false);

	    	form.gettxtQty().setText(tradedOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("QUANTITY")))]);
	    	form.gettxtQty().setEnabled(false);
            
		// price
		form.gettxtPrice().setText(removeCommas(tradedOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("PRICE")))]));
		form.gettxtPrice().setEnabled(false);
		form.gettxtTriggerPrice().setEnabled(false);
                
		form.gettxtDiscQty().setEnabled(false);

		form.getchcMFAON().setEnabled(false);
		form.gettxtMFQty().setEnabled(false);
            
		form.gettxtValidity().setEnabled(false);

		form.gettxtCPBroker().setEnabled(false);
            
		form.gettxtRemarks().setEnabled(false);
		currentPendingOrder = tradedOrder;

		form.getchcAMOType().select("NORMAL");
		form.getchcAMOType().setEnabled(false);

	    	form.getchcDelivery().select("Margin");
	    	form.getchcDelivery().setEnabled(false);

	    	form.getbtnSubmit().setLabel("Delivery");
	    	form.getlblStatus().setText("Press Enter to Submit ...");
	    	form.getbtnSubmit().requestFocus();
            }
        }

	/**
	 * Asks the application for the exchange's own code for the scrip.
	 */
	private String getScripCodeGivenByExchange(String scrip, String exchange) {
            return tradingCalls.app.getExchangeCode(scrip, exchange);
    }

	/**
	 * Shows the exchange code for the current symbol. When the code is missing, empty or the text
	 * "null", the status line is cleared instead, which also removes any earlier message.
	 */
	private void displayExchangeCode()
	{
		String			inSymbol				= null;
        	String			scripCode				= null;

		inSymbol		= form.gettxtSymbol().getText().trim().toUpperCase();
        	scripCode = getScripCodeGivenByExchange(inSymbol, form.getchcExchange().getSelectedItem().trim().toUpperCase());
      		if ((inSymbol.length() > 0)&& (scripCode != null)  && (!scripCode.equalsIgnoreCase("null")) && (scripCode.length() > 0))
        	{
            		showMessageOnOrderForm("Exchange code for " + inSymbol + " is " + scripCode, false, null);
        	}
        	else
             		showMessageOnOrderForm("", false, null);
 	}

	/**
	 * Adds the contract part to a scrip code from the instrument's first letter: futures give
	 * "ABC~F:EXP", options give "ABC~O:EXP:CE:100", and other instruments return the code
	 * unchanged. The spread flag does not change the result.
	 */
	private String makeSID(String scripCode, boolean spread)
	{
		String					prd						= null;        
        
		prd = form.getchcInstrument().getSelectedItem();
		if (prd != null && prd.startsWith("F"))
			scripCode += "~F:" + form.getchcExpiry().getSelectedItem().trim();
		else if (prd != null && prd.startsWith("O"))
			scripCode += "~O:" + form.getchcExpiry().getSelectedItem().trim() + (":" + form.getchcOptionType().getSelectedItem() + ":" + form.gettxtStrikePrice().getText().trim());        
		return scripCode;
	}

        /**
         * Turns the delivery label into the code sent to the server, the reverse of
         * getReverseDelivery; an unknown label gives an empty string.
         */
        private String getDelivery() {
		String  deliveryType = form.getchcDelivery().getSelectedItem().trim();
		if(deliveryType.equalsIgnoreCase("BENEFICIARY"))
	            return "BEN";
		else if(deliveryType.equalsIgnoreCase("DP MARGIN"))
		    return "DPH";			
		else if(deliveryType.equalsIgnoreCase("DP FREE STOCK"))
		    return "DPF";			
		else if(deliveryType.equalsIgnoreCase("DELIVERY"))
		    return "DEL";
		else if(deliveryType.equalsIgnoreCase("MARGIN"))
		    return "MAR";
		else if(deliveryType.equalsIgnoreCase("MTF"))
		    return "MTF";
		return "";   
	}

	/**
	 * Sends a new order. The scrip code is the exchange's code when one exists, otherwise the
	 * typed symbol, with the contract part added. The product is CASH or FUTURE on cash exchanges,
	 * following the product choice, and FUTURE, SPREAD or OPTION on derivative exchanges,
	 * following the instrument's first letter. A blank, "Market" or zero price is sent as market
	 * flag "1" with price 0. Any exception from parsing or sending is shown on the status line.
	 */
	public void submitAddOrder() {
		String scripCode = getScripCodeGivenByExchange(form.gettxtSymbol().getText().trim().toUpperCase(),
				form.getchcExchange().getSelectedItem().trim().toUpperCase());
		String tempScripCode = null;
		String product = "";
		if (scripCode == null || scripCode.equalsIgnoreCase("null")
				|| scripCode.length() <= 0)
			scripCode = form.gettxtSymbol().getText().trim().toUpperCase();

		scripCode = makeSID(scripCode, false).trim();

		if (!(form.getchcExchange().getSelectedItem().equalsIgnoreCase("FONSE")
				|| form.getchcExchange().getSelectedItem().equalsIgnoreCase("NMCE")
				|| form.getchcExchange().getSelectedItem().equalsIgnoreCase("NCDEX")
				|| form.getchcExchange().getSelectedItem().equalsIgnoreCase("MCX")
				|| form.getchcExchange().getSelectedItem().equalsIgnoreCase("CDNSE")
				|| form.getchcExchange().getSelectedItem().equalsIgnoreCase("ACE") || form.getchcExchange()
				.getSelectedItem().equalsIgnoreCase("MCXSX"))) {
			if (form.getchcProduct().getSelectedItem().equalsIgnoreCase("CASH"))
				product = "CASH";
			else
				product = "FUTURE";
		} else if (form.getchcInstrument().getSelectedItem().startsWith("F"))
			product = "FUTURE";
		else if (form.getchcInstrument().getSelectedItem().startsWith("S"))
			product = "SPREAD";
		else
			product = "OPTION";
		// Reads the margin-plus prices into slPrice and pmPrice before they are passed on.
		gatherExtraValues();
		showMessageOnOrderForm("Processing Request for " + scripCode + " ...", false,
				null);
		try {
			// an empty, "Market" or zero price is sent as a market order
			tradingCalls.placeOrder(
					tradingCalls.SessionNo.trim(),
					form.getchcClientCode().getSelectedItem().trim(),
					form.getchcTradAcc().getSelectedItem().trim(),
					"",
					form.getchcExchange().getSelectedItem()
					.trim(),
					scripCode,
					(form.gettxtPrice().getText().trim().length() <= 0
							|| form.gettxtPrice().getText().trim()
							.equalsIgnoreCase("Market")
							|| Double.valueOf(form.gettxtPrice().getText().trim())
							.doubleValue() == 0) ? "1" : "0",
							form.getchcOrderTerms().getSelectedItem().trim(),
							(form.getchcBuySell().getSelectedItem().trim()
									.equalsIgnoreCase("B") ? "B" : "S"),
									(form.getchcBuySell().getSelectedItem().trim()
											.equalsIgnoreCase("B") ? "Buy" : "Sell"),
											form.getchcDeliveryTerms().getSelectedItem().trim(),
											singleFillIndicator,
											form.gettxtValidity().getText().trim(),
											(!(form.getchcExchange().getSelectedItem().equalsIgnoreCase("MCX") || form
													.getchcExchange().getSelectedItem().equalsIgnoreCase("ACE"))) ? form
															.getchcMktSegment().getSelectedItem().trim() : "RL",
															form.getchcCurrency().getSelectedItem().trim(),
															tradingCalls.ClientCode.trim(),
															form.gettxtRemarks().getText().trim(),
															form.gettxtAuctionNo().getText().trim(),
															(form.gettxtCPBroker().getText().trim().length() <= 0) ? null
																	: form.gettxtCPBroker().getText()
																	.trim(),
																	tradingCalls.source,
																	Integer.parseInt(form.gettxtQty().getText().trim()),
																	(form.gettxtMFQty().getText().trim().length() > 0) ? Integer
																			.parseInt(form.gettxtMFQty().getText()
																					.trim()) : 0,
																					(form.gettxtDiscQty().getText().trim()
																							.length() > 0) ? Integer
																									.parseInt(form.gettxtDiscQty().getText()
																											.trim()) : 0,
																											0,
																											(form.gettxtPrice().getText().trim().length() <= 0
																													|| form.gettxtPrice().getText().trim()
																													.equalsIgnoreCase("Market")
																													|| Double.valueOf(
																															form.gettxtPrice().getText()
																															.trim()).doubleValue() == 0) ? 0 : Double
																																	.valueOf(
																																			form.gettxtPrice().getText().trim())
																																	.doubleValue(),
																																	(form.gettxtTriggerPrice().getText().trim()
																																			.length() > 0) ? Double.valueOf(
																																					form.gettxtTriggerPrice().getText()
																																					.trim()).doubleValue() : 0,
																																					form.getchcAccRefCode().getSelectedItem()
																																					.trim(), product,
																																					(product.equalsIgnoreCase("SPREAD") ? "SPREAD"
																																							: form.getchcType()
																																							.getSelectedItem()),
																																							tempScripCode,
																																							(form.getchcAMOType().getSelectedItem()
																																									.trim()
																																									.equalsIgnoreCase("Normal") ? ""
																																											: form
																																											.getchcAMOType()
																																											.getSelectedItem()
																																											.trim()), getDelivery(),
																																											(form.getchcMFAON().getSelectedItem().trim()
																																													.equalsIgnoreCase("AON") ? 1
																																													: 0),
																																													((tradingCalls.isSquareOffOrder) ? 1
																																															: 0),
																																															slPrice,pmPrice
					);
		} catch (Exception ex) {
			showMessageOnOrderForm("Order could not be placed ["
					+ ex.getLocalizedMessage() + "]", false, null);
		}
		// After an AMO request keys are ignored until makePendingOrder handles the reply.
		submitFlag = false;
		singleFillIndicator = "0";
		form.gettxtQty().requestFocus();
		if (form.getchcAMOType().getSelectedItem().trim().equalsIgnoreCase("AMO"))
			keyWork = false;
	}

	/**
	 * Sends a modify or a cancel. A modify of a trade loaded by setTradeModifyArributes goes to
	 * modifyTradeOrder with tradeOrderData, and tradeModifyOrder is reset. A modify of a pending
	 * row goes to modifyOrder with the row's ids, remaining quantity and product; an id of "-NA-"
	 * or an exchange order number of "NA" is sent as "0". A cancel sends only the row's
	 * transaction id and the form's client and account.
	 */
	public void submitModifyCancelOrder(boolean modify) {
		if (modify) {
			String scripCode = form.gettxtSymbol().getText().trim()
					.toUpperCase();
			String scripId = makeSID(scripCode, false).trim();
			String tempScripCode = null;

			// A spread builds its id with makeSID as well, which gives the same id as scripId.
			if (form.getchcType().getSelectedItem()
					.equalsIgnoreCase("SPREAD")) {
				tempScripCode = makeSID(scripCode, true).trim();
			} else
				tempScripCode = scripId;

			String product = "";
			if (!(form.getchcExchange().getSelectedItem()
					.equalsIgnoreCase("FONSE")
					|| form.getchcExchange().getSelectedItem()
					.equalsIgnoreCase("NMCE")
					|| form.getchcExchange().getSelectedItem()
					.equalsIgnoreCase("NCDEX")
					|| form.getchcExchange().getSelectedItem()
					.equalsIgnoreCase("MCX")
					|| form.getchcExchange().getSelectedItem()
					.equalsIgnoreCase("CDNSE")
					|| form.getchcExchange().getSelectedItem()
					.equalsIgnoreCase("ACE") || form.getchcExchange()
					.getSelectedItem().equalsIgnoreCase("MCXSX"))) {
				if (form.getchcProduct().getSelectedItem()
						.equalsIgnoreCase("CASH"))
					product = "CASH";
				else
					product = "FUTURE";
			} else if (form.getchcInstrument().getSelectedItem()
					.startsWith("F"))
				product = "FUTURE";
			else
				product = "OPTION";

			modifyCancel = 1;
			showMessageOnOrderForm("Processing Request ...", false, null);
			try {
				// For a delivery trade modify the broker transaction id and exchange trade id are
				// sent empty, and the order mode is "DELIVERY". Equity exchanges send the selected
				// delivery code and derivative exchanges send "MAR".
				if (tradeModifyOrder != -1) {
					tradingCalls
					.modifyTradeOrder(
							tradingCalls.SessionNo.trim(),
							(((tradeModifyOrder == 1) ? tradeOrderData
									.get("BrokerTranID").toString() : "")),
									form.getchcClientCode().getSelectedItem()
									.trim(),
									form.getchcTradAcc().getSelectedItem()
									.trim(), "", form
									.getchcExchange().getSelectedItem()
									.trim(),
									(((form.gettxtPrice().getText()
											.trim().length() > 0
											&& !form.gettxtPrice()
											.getText()
											.trim()
											.equalsIgnoreCase(
													"Market") && Double
													.valueOf(
															form.gettxtPrice()
															.getText()
															.trim())
															.doubleValue() != 0))) ? "0"
																	: "1",
																	form.getchcOrderTerms()
																	.getSelectedItem().trim(),
																	(form.getchcBuySell()
																			.getSelectedItem().trim()
																			.equalsIgnoreCase("B") ? "Buy"
																					: "Sell"),
																					form.getchcDeliveryTerms()
																					.getSelectedItem()
																					.trim(), form
																					.gettxtValidity()
																					.getText().trim(),
																					tradingCalls.ClientCode
																					.trim(),
																					"0",
																					(!(form.getchcExchange()
																							.getSelectedItem()
																							.equalsIgnoreCase("MCX") || form
																							.getchcExchange()
																							.getSelectedItem()
																							.equalsIgnoreCase("ACE"))) ? form
																									.getchcMktSegment()
																									.getSelectedItem().trim()
																									: "RL", form.gettxtRemarks()
																									.getText().trim(), form
																									.gettxtCPBroker()
																									.getText(),
																									(((form.gettxtPrice().getText()
																											.trim().length() > 0
																											&& !form.gettxtPrice()
																											.getText()
																											.trim()
																											.equalsIgnoreCase(
																													"Market") && Double
																													.valueOf(
																															form.gettxtPrice()
																															.getText()
																															.trim())
																															.doubleValue() != 0))) ? Double
																																	.valueOf(
																																			form.gettxtPrice()
																																			.getText()
																																			.trim())
																																			.doubleValue() : 0,
																																			(form.gettxtTriggerPrice()
																																					.getText()
																																					.trim().length() > 0) ? Double
																																							.valueOf(
																																									form.gettxtTriggerPrice()
																																									.getText()
																																									.trim())
																																									.doubleValue()
																																									: 0, 0,
																																											form.gettxtAuctionNo()
																																											.getText()
																																											.trim(),
																																											(form.gettxtQty()
																																													.getText()
																																													.trim().length() > 0) ? Integer.parseInt(form
																																															.gettxtQty()
																																															.getText()
																																															.trim())
																																															: 0, tradingCalls.source,
																																															(form.gettxtMFQty()
																																																	.getText()
																																																	.trim().length() > 0) ? Integer
																																																			.parseInt(form.gettxtMFQty()
																																																					.getText()
																																																					.trim())
																																																					: 0,
																																																					0,
																																																					(form
																																																							.gettxtDiscQty()
																																																							.getText()
																																																							.trim()
																																																							.length() > 0) ? Integer
																																																									.parseInt(form
																																																											.gettxtDiscQty()
																																																											.getText()
																																																											.trim())
																																																											: 0,
																																																											product,
																																																											tempScripCode,
																																																											(!(form.getchcExchange()
																																																													.getSelectedItem()
																																																													.equalsIgnoreCase("MCX")
																																																													|| form.getchcExchange()
																																																													.getSelectedItem()
																																																													.equalsIgnoreCase("NCDEX")
																																																													|| form.getchcExchange()
																																																													.getSelectedItem()
																																																													.equalsIgnoreCase("FONSE")
																																																													|| form.getchcExchange()
																																																													.getSelectedItem()
																																																													.equalsIgnoreCase("CDNSE")
																																																													|| form.getchcExchange()
																																																													.getSelectedItem()
																																																													.equalsIgnoreCase("ACE") || form
																																																													.getchcExchange()
																																																													.getSelectedItem()
																																																													.equalsIgnoreCase("MCXSX"))) ? getDelivery()
																																																															: "MAR",
																																																															(form.getchcMFAON()
																																																																	.getSelectedItem()
																																																																	.trim()
																																																																	.equalsIgnoreCase("AON") ? 1
																																																																			: 0),
																																																																			(((tradeModifyOrder == 2) ? "DELIVERY"
																																																																					: "NORMAL")),
																																																																					title,
																																																																					(String) tradeOrderData
																																																																					.get("ExchangeOrderNo"),
																																																																					((tradeModifyOrder == 1) ? (String) tradeOrderData
																																																																							.get("ExchgTradeID")
																																																																							: ""),
																																																																							tradeModifyOrder, isMargin, form.oldProductModified);
					tradeModifyOrder = -1;
					return;
				}
				// A row with no quantity left is not sent. This return, like the one after a trade
				// modify, skips the resets at the end of this method; executeOrder still clears
				// submitFlag.
				int remQty = Integer.parseInt(currentPendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos
						.get("REMAININGQTY")))].trim());
				if (remQty == 0) {
					showMessageOnOrderForm(
							"Kindly check the status of this Order No. Request can't be processed.",
							true, null);
					return;
				}
				tradingCalls
				.modifyOrder(
						tradingCalls.SessionNo.trim(),
						(currentPendingOrder[Integer.parseInt(String
								.valueOf(orderPacketFieldPos.get("TRANID")))].trim()
								.equalsIgnoreCase("-NA-")) ? "0"
										: currentPendingOrder[Integer
										                      .parseInt(String
										                    		  .valueOf(orderPacketFieldPos
										                    				  .get("TRANID")))]
										                    				  .trim(), form.getchcClientCode()
										                    				  .getSelectedItem().trim(),
										                    				  form.getchcTradAcc().getSelectedItem().trim(),
										                    				  "", form.getchcExchange().getSelectedItem().trim(),
										                    				  (((form.gettxtPrice().getText().trim()
										                    						  .length() > 0
										                    						  && !form.gettxtPrice()
										                    						  .getText().trim()
										                    						  .equalsIgnoreCase("Market") && Double
										                    						  .valueOf(
										                    								  form.gettxtPrice()
										                    								  .getText().trim())
										                    								  .doubleValue() != 0))) ? "0"
										                    										  : "1",
										                    										  form.getchcOrderTerms().getSelectedItem()
										                    										  .trim(),
										                    										  (form.getchcBuySell()
										                    												  .getSelectedItem().trim()
										                    												  .equalsIgnoreCase("B") ? "Buy"
										                    														  : "Sell"),
										                    														  form.getchcDeliveryTerms().getSelectedItem()
										                    														  .trim(), form
										                    														  .gettxtValidity().getText().trim(),
										                    														  tradingCalls.ClientCode.trim(),
										                    														  "0",
										                    														  (!(form.getchcExchange().getSelectedItem()
										                    																  .equalsIgnoreCase("MCX") || form
										                    																  .getchcExchange()
										                    																  .getSelectedItem()
										                    																  .equalsIgnoreCase("ACE"))) ? form
										                    																		  .getchcMktSegment()
										                    																		  .getSelectedItem()
										                    																		  .trim() : "RL",
										                    																		  form.gettxtRemarks().getText().trim(),
										                    																		  (!form.gettxtCPBroker().getText()
										                    																				  .trim().equalsIgnoreCase("NA") && form
										                    																				  .gettxtCPBroker()
										                    																				  .getText().trim()
										                    																				  .trim().length() > 0) ? form
										                    																						  .gettxtCPBroker().getText()
										                    																						  .trim() : null,
										                    																						  (((form.gettxtPrice().getText()
										                    																								  .trim().length() > 0
										                    																								  && !form.gettxtPrice()
										                    																								  .getText().trim()
										                    																								  .equalsIgnoreCase("Market") && Double
										                    																								  .valueOf(
										                    																										  form.gettxtPrice()
										                    																										  .getText()
										                    																										  .trim())
										                    																										  .doubleValue() != 0))) ? Double
										                    																												  .valueOf(
										                    																														  form.gettxtPrice()
										                    																														  .getText()
										                    																														  .trim())
										                    																														  .doubleValue()
										                    																														  : 0,
										                    																														  (form.gettxtTriggerPrice()
										                    																																  .getText().trim()
										                    																																  .length() > 0) ? Double
										                    																																		  .valueOf(
										                    																																				  form.gettxtTriggerPrice()
										                    																																				  .getText()
										                    																																				  .trim())
										                    																																				  .doubleValue()
										                    																																				  : 0,
										                    																																				  0,
										                    																																				  form.gettxtAuctionNo()
										                    																																				  .getText().trim(),
										                    																																				  Integer.parseInt(form
										                    																																						  .gettxtQty()
										                    																																						  .getText().trim()),
										                    																																						  tradingCalls.source,
										                    																																						  (form.gettxtMFQty()
										                    																																								  .getText().trim()
										                    																																								  .length() > 0) ? Integer
										                    																																										  .parseInt(form.gettxtMFQty()
										                    																																												  .getText()
										                    																																												  .trim())
										                    																																												  : 0,
										                    																																												  Integer.parseInt(currentPendingOrder[Integer
											                    																																																   .parseInt(String
											                    																																																		   .valueOf(orderPacketFieldPos
											                    																																																				   .get("REMAININGQTY")))]
											                    																																																				   .trim()),
											                    																																																				   (form.gettxtDiscQty()
											                    																																																						   .getText().trim()
											                    																																																						   .length() > 0) ? Integer
											                    																																																								   .parseInt(form.gettxtDiscQty()
											                    																																																										   .getText()
											                    																																																										   .trim())
											                    																																																										   : 0,
											                    																																																										   currentPendingOrder[Integer
											                    																																																										                       .parseInt(String
											                    																																																										                    		   .valueOf(orderPacketFieldPos
											                    																																																										                    				   .get("PRODUCT")))],
											                    																																																										                    				   tempScripCode,
											                    																																																										                    				   getDelivery(),
											                    																																																										                    				   form.getchcMFAON().getSelectedItem()
											                    																																																										                    				   .trim().equalsIgnoreCase("AON") ? 1
											                    																																																										                    						   : 0,
											                    																																																										                    						   "NORMAL",
											                    																																																										                    								   (currentPendingOrder[Integer
											                    																																																										                    								                        .parseInt(String
											                    																																																										                    								                    		   .valueOf(orderPacketFieldPos
											                    																																																										                    								                    				   .get("EXCHANGEORDERNO")))]
											                    																																																										                    								                    				   .trim().equalsIgnoreCase("NA") ? "0"
											                    																																																										                    								                    						   : currentPendingOrder[Integer
											                    																																																										                    								                    						                         .parseInt(String
											                    																																																										                    								                    						                        		 .valueOf(orderPacketFieldPos
											                    																																																										                    								                    						                        				 .get("EXCHANGEORDERNO")))]
											                    																																																										                    								                    						                        				 .trim()));
			} catch (Exception ex) {
				showMessageOnOrderForm("Order could not be sent for modification ["
						+ ex.getLocalizedMessage() + "]", false, null);
			}
		} else {
			modifyCancel = 2;
			showMessageOnOrderForm("Processing Request ...", false, null);
			try {
				tradingCalls
				.cancelOrder(
						tradingCalls.SessionNo.trim(),
						(currentPendingOrder[Integer.parseInt(String
								.valueOf(orderPacketFieldPos.get("TRANID")))].trim()
								.equalsIgnoreCase("-NA-")) ? "0"
										: currentPendingOrder[Integer
										                      .parseInt(String
										                    		  .valueOf(orderPacketFieldPos
										                    				  .get("TRANID")))]
										                    				  .trim(), form.getchcClientCode()
										                    				  .getSelectedItem().trim(),
										                    				  form.getchcTradAcc().getSelectedItem().trim(),
										                    				  "", form.getchcExchange().getSelectedItem().trim(),
										                    				  tradingCalls.ClientCode.trim(),
										                    				  tradingCalls.source, form.gettxtRemarks()
										                    				  .getText().trim(), "NORMAL");
			} catch (Exception ex) {
				showMessageOnOrderForm("Order could not be placed ["
						+ ex.getLocalizedMessage() + "]", false, null);
			}
		}
		// Re-enables quantity, which the fill methods may have locked, and stops key handling
		// after an AMO request.
		submitFlag = false;
		form.gettxtQty().setEnabled(true);
		if (form.getchcAMOType().getSelectedItem().trim()
				.equalsIgnoreCase("AMO"))
			keyWork = false;
	}

	/**
	 * Sends a traded order for conversion to delivery. Transaction id, exchange order number and
	 * exchange trade id of "-NA-" are sent as "0". A blank, "Market" or exactly "0" price is sent
	 * as 0, and a trade type of "Margin" is sent empty. The quantity is cleared afterwards.
	 */
	public void submitTradeDeliveryOrder() {
		String scripCode = form.gettxtSymbol().getText().trim().toUpperCase();
		scripCode = makeSID(scripCode, false).trim();
		showMessageOnOrderForm("Processing Request ...", false, null);
		try {
			tradingCalls
			.tradeDeliveryOrder(
					tradingCalls.SessionNo.trim(), tradingCalls.source,
					"",
					(currentPendingOrder[Integer.parseInt(String
							.valueOf(orderPacketFieldPos.get("TRANID")))].trim()
							.equalsIgnoreCase("-NA-")) ? "0"
									: currentPendingOrder[Integer
									                      .parseInt(String
									                    		  .valueOf(orderPacketFieldPos
									                    				  .get("TRANID")))]
									                    				  .trim(),
									                    				  (currentPendingOrder[Integer
									                    				                       .parseInt(String
									                    				                    		   .valueOf(orderPacketFieldPos
									                    				                    				   .get("EXCHANGEORDERNO")))]
									                    				                    				   .trim().equalsIgnoreCase("-NA-")) ? "0"
									                    				                    						   : currentPendingOrder[Integer
									                    				                    						                         .parseInt(String
									                    				                    						                        		 .valueOf(orderPacketFieldPos
									                    				                    						                        				 .get("EXCHANGEORDERNO")))]
									                    				                    						                        				 .trim(),
									                    				                    						                        				 (currentPendingOrder[Integer
									                    				                    						                        				                      .parseInt(String
									                    				                    						                        				                    		  .valueOf(orderPacketFieldPos
									                    				                    						                        				                    				  .get("EXCHGTRADEID")))]
									                    				                    						                        				                    				  .trim().equalsIgnoreCase("-NA-")) ? "0"
									                    				                    						                        						  : currentPendingOrder[Integer
									                    				                    						                        						                        .parseInt(String
									                    				                    						                        						                    		   .valueOf(orderPacketFieldPos
									                    				                    						                        						                    				   .get("EXCHGTRADEID")))]
									                    				                    						                        						                    				   .trim(),
									                    				                    						                        						                    				   form.getchcExchange()
									                    				                    						                        						                    				   .getSelectedItem().trim(),
									                    				                    						                        						                    				   currentPendingOrder[Integer
									                    				                    						                        						                    				                       .parseInt(String
									                    				                    						                        						                    				                    		   .valueOf(orderPacketFieldPos
									                    				                    						                        						                    				                    				   .get("GROUP")))]
									                    				                    						                        						                    				                    				   .trim(),
									                    				                    						                        						                    				                    				   form.getchcBuySell()
									                    				                    						                        						                    				                    						   .getSelectedItem()
									                    				                    						                        						                    				                    						   .trim(),
									                    				                    						                        						                    				                    						   scripCode,
									                    				                    						                        						                    				                    						   Integer.parseInt(form
									                    				                    						                        						                    				                    								   .gettxtQty().getText().trim()),
									                    				                    						                        						                    				                    								   ((form.gettxtPrice()
									                    				                    						                        						                    				                    										   .getText().trim()
									                    				                    						                        						                    				                    										   .length() > 0
									                    				                    						                        						                    				                    										   && !form.gettxtPrice()
									                    				                    						                        						                    				                    										   .getText()
									                    				                    						                        						                    				                    										   .trim()
									                    				                    						                        						                    				                    										   .equalsIgnoreCase(
									                    				                    						                        						                    				                    												   "Market") && !form
									                    				                    						                        						                    				                    										   .gettxtPrice()
									                    				                    						                        						                    				                    										   .getText()
									                    				                    						                        						                    				                    										   .trim()
									                    				                    						                        						                    				                    										   .equalsIgnoreCase(
									                    				                    						                        						                    				                    												   "0"))) ? Double
									                    				                    						                        						                    				                    												   .valueOf(
									                    				                    						                        						                    				                    														   form.gettxtPrice()
									                    				                    						                        						                    				                    														   .getText()
									                    				                    						                        						                    				                    														   .trim())
									                    				                    						                        						                    				                    														   .doubleValue()
									                    				                    						                        						                    				                    														   : 0,
									                    				                    						                        						                    				                    														   form.getchcClientCode()
									                    				                    						                        						                    				                    														   .getSelectedItem().trim(),
									                    				                    						                        						                    				                    														   form.getchcTradAcc()
									                    				                    						                        						                    				                    														   .getSelectedItem().trim(),
									                    				                    						                        						                    				                    														   currentPendingOrder[Integer
								                    				                    						                        						                    				                    																		   .parseInt(String
								                    				                    						                        						                    				                    																				   .valueOf(orderPacketFieldPos
								                    				                    						                        						                    				                    																						   .get("PRODUCT")))],
								                    				                    						                        						                    				                    																						   currentPendingOrder[Integer
									                    				                    						                        						                    				                    																							                       .parseInt(String
									                    				                    						                        						                    				                    																							                    		   .valueOf(orderPacketFieldPos
									                    				                    						                        						                    				                    																							                    				   .get("CONTRACTSIZE")))],
									                    				                    						                        						                    				                    																							                    				   (currentPendingOrder[Integer
										                    				                    						                        						                    				                    																							                                .parseInt(String
										                    				                    						                        						                    				                    																							                            		.valueOf(orderPacketFieldPos
										                    				                    						                        						                    				                    																							                            				.get("TRADETYPE")))]
										                    				                    						                        						                    				                    																							                            				.trim().equalsIgnoreCase("Margin") ? ""
										                    				                    						                        						                    				                    																							                            						: currentPendingOrder[Integer
										                    				                    						                        						                    				                    																							                            						      .parseInt(String
											                    				                    						                        						                    				                    																							                            						    		  .valueOf(orderPacketFieldPos
											                    				                    						                        						                    				                    																							                            						    				  .get("TRADETYPE")))]
											                    				                    						                        						                    				                    																							                            						    				  .trim()),
											                    				                    						                        						                    				                    																							                            						    				  "NORMAL");
		} catch (Exception ex) {
			showMessageOnOrderForm("Order could not converted to Delivery ["
					+ ex.getLocalizedMessage() + "]", false, null);
		}
		submitFlag = false;
		form.gettxtQty().setText("");
		form.gettxtQty().requestFocus();
	}

	/**
	 * Does nothing unless submitFlag is set. The request is chosen by title: Buy or Sell adds,
	 * Modify modifies, Cancel cancels and Delivery converts. The button label is then set back to
	 * the title and both quantity fields are cleared.
	 */
	private void executeOrder() {
		if (submitFlag) {
			if (title.equalsIgnoreCase("Buy")
					|| title.equalsIgnoreCase("Sell")) {
				submitAddOrder();
			} else if (title.equalsIgnoreCase("Modify")) {
				submitModifyCancelOrder(true);
			} else if (title.equalsIgnoreCase("Cancel")) {
				submitModifyCancelOrder(false);
			} else if (title.equalsIgnoreCase("Delivery")) {
				submitTradeDeliveryOrder();
			}
			submitFlag = false;
			form.getbtnSubmit().setLabel(title);
			form.gettxtQty().setText("");
			form.gettxtDiscQty().setText("");
		}
	}

    /**
     * Every key first resets the inactivity timer, even while keys are disabled or the event was
     * consumed. Enter submits, Ctrl sends after a validated Enter, Escape closes the form and
     * returns focus, and numeric plus and minus or F1 and F2 switch the side and fill the feed
     * price. Tab, Shift-Tab and Ctrl-Tab on the client code move focus or reload accounts, and
     * down-arrow opens the client or scrip search. Any other key cancels a pending confirmation
     * and is passed to the trading calls.
     */
    public void keyPressed(KeyEvent e) {

        if (tradingCalls.windowManager != null) {
            tradingCalls.windowManager.resetTimer();
        }

        if (!keyWork) {
            return;
        }
        if (e.isConsumed()) {
            return;
        }

        if (e.getKeyCode() == KeyEvent.VK_F1 && e.isControlDown()) {
            tradingCalls.app.openHelp(title + " Order");
            e.consume();
        }

        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            // With confirmation dialogs on, Enter uses the Yes/No dialog instead, and Ctrl below
            // does nothing.
            if (!MPApplet.ParametersInfo.tradingConfirmationDialogs) {
                submit();
            } else {
                submitWithDialog();
            }
            e.consume();
        } else if (e.getKeyCode() == KeyEvent.VK_CONTROL) {
            if (!MPApplet.ParametersInfo.tradingConfirmationDialogs) {
                executeOrder();
            }
            e.consume();

        } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            tradingCalls.isSquareOffOrder = false;
            tradingCalls.windowManager.disposeOrderForm();
            tradingCalls.windowManager.requestFocusOnLastSelectedObject();
            e.consume();
        } else if (e.getKeyCode() == KeyEvent.VK_ADD && !e.isControlDown()) {
           if (form.getbtnSubmit().getLabel().trim().equalsIgnoreCase("Sell")&& e.getSource()!= form.gettxtPrice()) {
                form.getchcBuySell().select("B");
                buySellChange();
            }
           String exchange = "";

           if (form.getchcExchange().getSelectedItem() != null && form.getchcExchange().getSelectedItem().trim().equalsIgnoreCase("FONSE")) {
                exchange = "NSE";
            } else {
               exchange = form.getchcExchange().getSelectedItem();
            }

            String price = tradingCalls.app.feedProcessor.getQuoteFieldValue(form.gettxtSymbol().getText(), exchange + "." + MPApplet.ParametersInfo.dqfOfferPrice);
            form.gettxtPrice().setText(price);


            e.consume();
        } else if (e.getKeyCode() == KeyEvent.VK_SUBTRACT && !e.isControlDown()) {
            if ( form.getbtnSubmit().getLabel().trim().equalsIgnoreCase("Buy")&& e.getSource()!= form.gettxtPrice()) {
                form.getchcBuySell().select("S");
                buySellChange();
            }
            String exchange = "";

           if (form.getchcExchange().getSelectedItem() != null && form.getchcExchange().getSelectedItem().trim().equalsIgnoreCase("FONSE")) {
                exchange = "NSE";
            } else {
               exchange = form.getchcExchange().getSelectedItem();
            }

            String price = tradingCalls.app.feedProcessor.getQuoteFieldValue(form.gettxtSymbol().getText(), exchange + "." + MPApplet.ParametersInfo.dqfBidPrice);
            form.gettxtPrice().setText(price);
            e.consume();
        } else if ((e.getKeyCode() == KeyEvent.VK_F1 || e.getKeyCode() == KeyEvent.VK_ADD) && !e.isControlDown()) {
            if (form.getbtnSubmit().getLabel().trim().equalsIgnoreCase("Sell")) {
                form.getchcBuySell().select("B");
                buySellChange();
            }
            String exchange = "";

            if (form.getchcExchange().getSelectedItem() != null && form.getchcExchange().getSelectedItem().trim().equalsIgnoreCase("FONSE")) {
                exchange = "NSE";
            } else {
                exchange = form.getchcExchange().getSelectedItem();
            }

            String price = tradingCalls.app.feedProcessor.getQuoteFieldValue(form.gettxtSymbol().getText(), exchange + "." + MPApplet.ParametersInfo.dqfOfferPrice);
            form.gettxtPrice().setText(price);
            e.consume();
        } else if ((e.getKeyCode() == KeyEvent.VK_F2 || e.getKeyCode() == KeyEvent.VK_SUBTRACT) && !e.isControlDown()) {
            if (form.getbtnSubmit().getLabel().trim().equalsIgnoreCase("Buy")) {
                form.getchcBuySell().select("S");
                buySellChange();
            }
              String exchange = "";

            if (form.getchcExchange().getSelectedItem() != null && form.getchcExchange().getSelectedItem().trim().equalsIgnoreCase("FONSE")) {
                exchange = "NSE";
            } else {
                exchange = form.getchcExchange().getSelectedItem();
            }

            String price = tradingCalls.app.feedProcessor.getQuoteFieldValue(form.gettxtSymbol().getText(), exchange + "." + MPApplet.ParametersInfo.dqfBidPrice);
            form.gettxtPrice().setText(price);
            e.consume();
        } else if (e.getSource() == form.getchcClientCode() && e.getKeyCode() == KeyEvent.VK_TAB && e.isShiftDown()) {
            form.gettxtPrice().requestFocus();
        } else if (e.getSource() == form.getchcClientCode() && e.getKeyCode() == KeyEvent.VK_TAB && e.isControlDown()) {
            form.getchcTradAcc().requestFocus();
        } else if (e.getSource() == form.getchcClientCode() && e.getKeyCode() == KeyEvent.VK_TAB) {
            displayTradingAccounts();

            if (form.getchcTradAcc().getItemCount() > 1) {
                form.getchcTradAcc().requestFocus();
            } else {
                form.getchcClientCode().nextFocus();
            }

        } else if (tradingCalls.isDealer && e.getSource() == form.getchcClientCode() && e.getKeyCode() == KeyEvent.VK_DOWN && form.getchcClientCode().isEnabled() && form.getchcClientCode().isEnabled()) {
            openClientInformation();
            e.consume();
        } else if (e.getSource() == form.gettxtSymbol() && e.getKeyCode() == KeyEvent.VK_DOWN) {
            scripSearch();
            e.consume();
        }
        else if (e.isShiftDown() && e.getSource() == form.gettxtSymbol() && e.getKeyCode() == KeyEvent.VK_TAB) {
            if (form.getchcMktSegment().isEnabled()) {
                form.getchcMktSegment().requestFocus();
            } else if (form.getchcInstrument().isEnabled()) {
                form.getchcInstrument().requestFocus();
            }
            else
                 form.getchcBuySell().requestFocus();
        }
        else if (e.getSource() == form.gettxtSymbol() && e.getKeyCode() == KeyEvent.VK_TAB) {
           
            if (!tradingCalls.isSquareOffOrder) {             
                String symbol = form.gettxtSymbol().getText().trim();
                String exch = form.getchcExchange().getSelectedItem().trim();
                String instrumenttype = form.getchcInstrument().getSelectedItem();
                if (symbol != null && symbol.length() > 0) {
                    fillLongTermExpiry(exch, instrumenttype, symbol);
                    loadMarketLot(exch, symbol);
                    form.gettxtSymbol().nextFocus();
                }
                else
                    form.gettxtQty().requestFocus();
            }else
            {
                form.gettxtQty().requestFocus();
            }
        } else if (e.getSource() == form.gettxtQty() && e.getKeyCode() == KeyEvent.VK_TAB) {
            String symbol = form.gettxtSymbol().getText().trim();
            String exch = form.getchcExchange().getSelectedItem().trim();
            if (symbol != null && symbol.length() > 0) {

                loadMarketLot(exch, symbol);
                form.gettxtQty().nextFocus();
            }
        } else {
            // Any other key cancels the "Ctrl" step, so editing after validation needs a fresh
            // Enter.
            submitFlag = false;
            form.getbtnSubmit().setLabel(title);
            form.getlblStatus().setText("Press Enter to Submit ...");
            tradingCalls.tradingKeyEventListener(e);

        }

    }

    /**
     * Checks the trigger price and disclosed quantity as each key is released. Editing and
     * modifier keys are skipped. Focus traversal is turned off during the check, so Tab cannot
     * leave the field until the check has run. A bad value shows a warning dialog and clears the
     * field.
     */
    public void keyReleased(KeyEvent e) {
        double price = 0;
        int qty = 0;
        int discQty = 0;
        double triggerPrice = 0;
        if (e.getSource() == form.gettxtTriggerPrice()) {
            form.gettxtTriggerPrice().setFocusTraversalKeysEnabled(false);
            if (e.getKeyCode() == KeyEvent.VK_F1 || e.getKeyCode() == KeyEvent.VK_F2 || e.getKeyCode() == KeyEvent.VK_ESCAPE || e.getKeyCode() == KeyEvent.VK_BACK_SPACE || e.getKeyCode() == KeyEvent.VK_CONTROL || e.getKeyCode() == KeyEvent.VK_ALT || e.getKeyCode() == KeyEvent.VK_SHIFT || e.getKeyCode() == KeyEvent.VK_CAPS_LOCK || e.getKeyCode() == KeyEvent.VK_ENTER) {
            } else {
                try {
                    triggerPrice = Double.parseDouble(form.gettxtTriggerPrice().getText());
                    String trgPriceAfterDecimal = null;

                    if (form.gettxtTriggerPrice().getText().contains(".")) {
                        trgPriceAfterDecimal = form.gettxtTriggerPrice().getText().substring(form.gettxtTriggerPrice().getText().indexOf('.') + 1);
                    }

                    // More than four digits after the point is refused, e.g. "1.23456" is cleared.
                    if (trgPriceAfterDecimal != null && trgPriceAfterDecimal.length() > 4) {
                        JOptionPane.showMessageDialog(null, "Trigger Price should only have four digits after decimal", "Warning", JOptionPane.INFORMATION_MESSAGE);
                        form.gettxtTriggerPrice().setText("");
                        return;
                    }
                } catch (NumberFormatException nfe) {
                    JOptionPane.showMessageDialog(null, "Trigger Price should be Numeric", "Warning", JOptionPane.INFORMATION_MESSAGE);
                    form.gettxtTriggerPrice().setText("");
                }
            }
            form.gettxtTriggerPrice().setFocusTraversalKeysEnabled(true);
        }
        if (e.getSource() == form.gettxtDiscQty()) {
            form.gettxtDiscQty().setFocusTraversalKeysEnabled(false);
            if (e.getKeyCode() == KeyEvent.VK_F1 || e.getKeyCode() == KeyEvent.VK_F2 || e.getKeyCode() == KeyEvent.VK_ESCAPE || e.getKeyCode() == KeyEvent.VK_BACK_SPACE || e.getKeyCode() == KeyEvent.VK_CONTROL || e.getKeyCode() == KeyEvent.VK_ALT || e.getKeyCode() == KeyEvent.VK_SHIFT || e.getKeyCode() == KeyEvent.VK_CAPS_LOCK || e.getKeyCode() == KeyEvent.VK_ENTER) {
            } else {
                try {
                    // Text longer than nine characters is refused; nine digits such as "123456789"
                    // parse and are then caught by the range check further down.
                    if (form.gettxtDiscQty().getText().length() > 9) {
                        JOptionPane.showMessageDialog(null, "Qty can not be greater than 99999999", "Warning", JOptionPane.INFORMATION_MESSAGE);
                        form.gettxtDiscQty().setText("");
                    } else {
                        discQty = Integer.parseInt(form.gettxtDiscQty().getText());
                    }
                } catch (NumberFormatException nfe) {
                    JOptionPane.showMessageDialog(null, "Disc Qty should be Integer", "Warning", JOptionPane.INFORMATION_MESSAGE);
                    form.gettxtDiscQty().setText("");
                }
            }
            form.gettxtDiscQty().setFocusTraversalKeysEnabled(true);
        }

        if (qty > 99999999) {
            JOptionPane.showMessageDialog(null, "Qty should not be greater than 99999999", "Warning", JOptionPane.INFORMATION_MESSAGE);
            form.gettxtQty().setText("");
        }

        if (price > 999999999) {
            JOptionPane.showMessageDialog(null, "Price should not be greater than 999999999", "Warning", JOptionPane.INFORMATION_MESSAGE);
            form.gettxtPrice().setText("");
        }

        // Values over 99999999 are cleared, e.g. a disclosed quantity of 123456789.
        if (discQty > 99999999) {
            JOptionPane.showMessageDialog(null, "Disc Qty should not be greater than 99999999", "Warning", JOptionPane.INFORMATION_MESSAGE);
            form.gettxtDiscQty().setText("");
        }

        // Trigger prices over 999999999 are cleared.
        if (triggerPrice > 999999999) {
            JOptionPane.showMessageDialog(null, "Trigger should not be greater than 999999999", "Warning", JOptionPane.INFORMATION_MESSAGE);
            form.gettxtTriggerPrice().setText("");
        }
    }

    public void keyTyped(KeyEvent e) {
    }

    /**
     * Attaches this listener to every input and button, so hotkeys work from any control; the
     * symbol field also gets the text listener.
     */
    public void addKeyListener() {
        form.getchcBuySell().addKeyListener(this);
        form.getchcCurrency().addKeyListener(this);
        form.getchcDeliveryTerms().addKeyListener(this);
        form.getchcExchange().addKeyListener(this);
        form.getchcInstrument().addKeyListener(this);
        form.getchcMktSegment().addKeyListener(this);
        form.getchcOptionType().addKeyListener(this);
        form.getchcOrderTerms().addKeyListener(this);
        form.getchcAccRefCode().addKeyListener(this);
        form.getchcClientCode().addKeyListener(this);
        form.getchcTradAcc().addKeyListener(this);
        form.getchcDelivery().addKeyListener(this);
        form.getchcAMOType().addKeyListener(this);
        form.getchcType().addKeyListener(this);
        form.gettxtAuctionNo().addKeyListener(this);
        form.getchcClientCode().addKeyListener(this);
        form.gettxtCPBroker().addKeyListener(this);
        form.gettxtDiscQty().addKeyListener(this);
        form.getchcExpiry().addKeyListener(this);
        form.gettxtMFQty().addKeyListener(this);
        form.gettxtPrice().addKeyListener(this);
        form.gettxtQty().addKeyListener(this);
        form.getchcSpreadExpiry().addKeyListener(this);
        form.gettxtStrikePrice().addKeyListener(this);
        form.gettxtSymbol().addKeyListener(this);
        form.gettxtTriggerPrice().addKeyListener(this);
        form.gettxtValidity().addKeyListener(this);
        form.gettxtRemarks().addKeyListener(this);
        form.getbtnSubmit().addKeyListener(this);
        form.gettxtSymbol().addTextListener(this);
        form.getchcLimitMarket().addKeyListener(this);
        form.getbtnCancel().addKeyListener(this);
        form.getchProfitMaking().addKeyListener(this);
        form.gettxtStopLossPrice().addKeyListener(this);
        form.gettxtProfitMakingPrice().addKeyListener(this);
    }

    /**
     * Only the profit-making checkbox reports item changes, and each change cancels a pending
     * confirmation.
     */
    public void addItemListener() {
        form.getchProfitMaking().addItemListener(this);
    }

    /**
     * Handles the reply to a new order. On success a report row is built and added. Unless this is
     * a square-off, the server message is shown, and error -555 writes the order quantity back and
     * asks for a single fill on the next submit. For a successful margin order, stop-loss and
     * target legs with their own transaction ids become extra rows. A failure while building rows
     * shows a refresh hint and returns with keys still disabled.
     */
    public void makePendingOrder() {
        String TranID = "";
        String TranIdSL = "";
        String TranIdTP = "";
        String[] newPendingOrder = null;
        HashMap<String, String> fieldPos = tradingCalls.pendingOrdersReport.fieldPos;

        TradeAnywhereOrder order = (TradeAnywhereOrder) tradingCalls.response.getObject();
        try {
            TranID = order.getTranID() + "";

            int errorCode = tradingCalls.response.getErrorCode();

            if (TranID != null && TranID.trim().length() > 0 && errorCode == 0) {
                newPendingOrder = makeFreshOrderPacket(order);
                if (newPendingOrder != null) {
                    tradingCalls.pendingOrdersReport.addPendingOrder(newPendingOrder);
                }
            }

            if (!tradingCalls.isSquareOffOrder) {
                if (errorCode != 0) {
                    showMessageOnOrderForm(tradingCalls.response.getMessage(), false, null);

                    if (errorCode == -555) {
                        // Single Fill Order Allowed.
                        form.gettxtQty().setText(order.getQuantity() + "");
                        singleFillIndicator = "1";
                    }
                } else {
                    showMessageOnOrderForm(tradingCalls.response.getMessage(), true, (TradeAnywhereOrder) tradingCalls.response.getObject());
                }
            }
            // Each leg reports its own error code and message; the stop-loss leg builds a default
            // text when the server sent none.
            if (order instanceof TradeAnywhereMarginOrder && errorCode == 0) {
                TranIdSL = ((TradeAnywhereMarginOrder) order).getTranIDSL();
                TranIdTP = ((TradeAnywhereMarginOrder) order).getTranIDTP();

                if (TranIdSL != null && TranIdSL.trim().length() > 0 && !TranIdSL.trim().equalsIgnoreCase("0")) {
                    errorCode = ((TradeAnywhereMarginOrder) order).getErrorCode2();
                    String message = ((TradeAnywhereMarginOrder) order).getMessage2();

                    if (errorCode != 0 && message != null) {
                        showMessageOnOrderForm(message, false, null);
                    } else if (errorCode == 0) {
                        if (message == null) {
                            // Default text with the side reversed, e.g. a buy gives "S ABC 10 @
                            // 95.0 accepted and sent to NSE, ORE Order Id 7 for C1".
                            message = ((TradeAnywhereMarginOrder) order).getBuySellIndicator().trim().equalsIgnoreCase("B") ? "S " : "B ";
                            message += ((TradeAnywhereMarginOrder) order).getScrip() + " "
                                    + ((TradeAnywhereMarginOrder) order).getQuantity() + " @ "
                                    + ((TradeAnywhereMarginOrder) order).getStoplossPrice()
                                    + " accepted and sent to "
                                    + ((TradeAnywhereMarginOrder) order).getExchange()
                                    + ", ORE Order Id " + TranIdSL
                                    + " for " + ((TradeAnywhereMarginOrder) order).getClientCode();
                        }

                        showMessageOnOrderForm(message, true, (TradeAnywhereOrder) tradingCalls.response.getObject());
                    }
                    if (newPendingOrder != null) {
                        // The leg row copies the main row and then overrides id, latest id,
                        // reversed side, price ("MARKET" when the limit price is 0), trigger,
                        // message, error code and a market flag of "0".
                        String[] newSLOrder = newPendingOrder.clone();

                        int ordIdPos = Integer.parseInt(String.valueOf(fieldPos.get("LATESTORDERID")));

                        newSLOrder[Integer.parseInt(String.valueOf(fieldPos.get("BROKERTRANID")))] = TranIdSL;
                        newSLOrder[ordIdPos] = TranIdSL;
                        newSLOrder[Integer.parseInt(String.valueOf(fieldPos.get("BUYSELLINDICATOR")))] = order.getBuySellIndicator().trim().equalsIgnoreCase("B") ? "S" : "B";
                        newSLOrder[Integer.parseInt(String.valueOf(fieldPos.get("PRICE")))] = ((TradeAnywhereMarginOrder) order).getLimitPrice() == 0 ? "MARKET" : ((TradeAnywhereMarginOrder) order).getLimitPrice()+"";
                        newSLOrder[Integer.parseInt(String.valueOf(fieldPos.get("TRIGGERPRICE")))] = order.getTriggerPrice()+"";
                        newSLOrder[Integer.parseInt(String.valueOf(fieldPos.get("ERRORMESSAGE")))] = message;
                        newSLOrder[Integer.parseInt(String.valueOf(fieldPos.get("ERRORCODE")))] = errorCode + "";
                        newSLOrder[Integer.parseInt(String.valueOf(fieldPos.get("MARKET")))] = "0";

                        tradingCalls.pendingOrdersReport.addPendingOrder(newSLOrder);
                    }
                }
                if (TranIdTP != null && TranIdTP.trim().length() > 0 && !TranIdTP.trim().equalsIgnoreCase("0")) {
                    // The target leg reads its own error code and message. With no message
                    // nothing is shown, even on success.
                    errorCode = ((TradeAnywhereMarginOrder) order).getErrorCode3();
                    String message = ((TradeAnywhereMarginOrder) order).getMessage3();

                    if (errorCode != 0 && message != null) {
                        showMessageOnOrderForm(message, false, null);
                    } else if (message != null) {
                        showMessageOnOrderForm(message, true, (TradeAnywhereOrder) tradingCalls.response.getObject());
                    }
                    if (newPendingOrder != null) {
                        String[] newTPOrder = newPendingOrder.clone();
                        int ordIdPos = Integer.parseInt(String.valueOf(fieldPos.get("LATESTORDERID")));

                        newTPOrder[Integer.parseInt(String.valueOf(fieldPos.get("BROKERTRANID")))] = TranIdTP;
                        newTPOrder[ordIdPos] = TranIdTP;
                        newTPOrder[Integer.parseInt(String.valueOf(fieldPos.get("BUYSELLINDICATOR")))] = order.getBuySellIndicator().trim().equalsIgnoreCase("B") ? "S" : "B";
                        // The target leg is priced at the profit-making price and carries a
                        // trigger of "0".
                        newTPOrder[Integer.parseInt(String.valueOf(fieldPos.get("PRICE")))] = ((TradeAnywhereMarginOrder) order).getProfitmakingPrice()+"";
                        newTPOrder[Integer.parseInt(String.valueOf(fieldPos.get("TRIGGERPRICE")))] = "0";
                        newTPOrder[Integer.parseInt(String.valueOf(fieldPos.get("ERRORMESSAGE")))] = message;
                        newTPOrder[Integer.parseInt(String.valueOf(fieldPos.get("ERRORCODE")))] = errorCode + "";
                        newTPOrder[Integer.parseInt(String.valueOf(fieldPos.get("MARKET")))] = "0";

                        tradingCalls.pendingOrdersReport.addPendingOrder(newTPOrder);
                    }
                }
            }
        } catch (Exception e) {
            showMessageOnOrderForm("Unable to add order to Pending report .. please refresh", true, (TradeAnywhereOrder) tradingCalls.response.getObject());
            return;
        }

        // A square-off closes the form and repeats the server message in a popup.
        if (tradingCalls.isSquareOffOrder) {
            tradingCalls.windowManager.disposeOrderForm();
            tradingCalls.showMessage(tradingCalls.response.getMessage());
        }

        tradingCalls.isSquareOffOrder = false;
        keyWork = true;
        form.requestFocus();
    }

	/**
	 * Handles the reply to a modify or cancel. An AMO success adds the new row through
	 * makePendingOrder, then marks the old row as modified or removes it, closes the form and
	 * returns. Any other success marks the old row "INPROCESS", and for a modify the row under the
	 * reply's id gets MODIFYFLAG, for a cancel CANCELFLAG. The message is always shown; the form
	 * is closed only on success.
	 */
	public void onModifyCancelEvent(){
		TradeAnywhereOrder order = (TradeAnywhereOrder) tradingCalls.response.getObject();
		if(tradingCalls.response.getErrorCode() == 0){
			if(tradingCalls.pendingOrdersReport != null){
				if(form.getchcAMOType() != null && form.getchcAMOType().getSelectedItem().trim().equalsIgnoreCase("AMO")){
					makePendingOrder();
					
					if(title.trim().equalsIgnoreCase("Modify")){
						tradingCalls.pendingOrdersReport.modifyPendingOrderField(currentPendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("LATESTORDERID")))],
								"ORDERTYPE", "Modify");
					}else{
						
						tradingCalls.pendingOrdersReport.removePendingOrder(currentPendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("LATESTORDERID")))]);
					}
					
					keyWork = true;
					if(tradingCalls.response.getErrorCode()==0){

						tradingCalls.windowManager.disposeOrderForm();
						tradingCalls.tradingOrderForm=null;
					}
					tradingCalls.showMessage(tradingCalls.response.getMessage());
					return;
				}
				if(title.trim().equalsIgnoreCase("Modify")){
					if(currentPendingOrder != null){
						tradingCalls.pendingOrdersReport.modifyPendingOrderField(currentPendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("LATESTORDERID")))],
								"ORDERSTATUS", "INPROCESS");
					}
					tradingCalls.pendingOrdersReport.modifyPendingOrderField(order.getTranID(),
							"MODIFYFLAG", "True");
				}else if(title.trim().equalsIgnoreCase("Cancel")){
					
					
					tradingCalls.pendingOrdersReport.modifyPendingOrderField(currentPendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("LATESTORDERID")))],
							"ORDERSTATUS", "INPROCESS");
				tradingCalls.pendingOrdersReport.modifyPendingOrderField(currentPendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("LATESTORDERID")))],
						"CANCELFLAG", "True");
				}
			}
		}
				showMessageOnOrderForm(tradingCalls.response.getMessage(), true, null);
				if(tradingCalls.response.getErrorCode()==0){

					tradingCalls.windowManager.disposeOrderForm();
					tradingCalls.tradingOrderForm=null;
				}
				tradingCalls.showMessage(tradingCalls.response.getMessage());
	}

	/**
	 * Marks a converted trade as Delivery in the trades report. Its key joins exchange order
	 * number, side and exchange trade id, e.g. "123", "B" and "456" give "123B456". A missing part
	 * shows a not-found message and stops before the success message.
	 */
	public void onTradeDeliveryEvent(){

		if(tradingCalls.response.getErrorCode() == 0){
			if(tradingCalls.tradesReport != null){
				String exchangeOrderNo = currentPendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("EXCHANGEORDERNO")))];
				String buySell = currentPendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("BUYSELLINDICATOR")))];
				String exchangeTradeId = currentPendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("EXCHGTRADEID")))];
				if(exchangeOrderNo == null || buySell == null||exchangeTradeId == null){
					showMessageOnOrderForm("Order could not be found in Trade Report", true, (TradeAnywhereOrder)tradingCalls.response.getObject());
					return;
				
				}
				String key = new StringBuilder(String.valueOf(exchangeOrderNo)).append(buySell).append(exchangeTradeId).toString();
				tradingCalls.tradesReport.modifyTradeReportField(key.trim().toUpperCase(), "TRADETYPE", "Delivery");
			}
		}
		// The success message and form disposal run only when the server returned no error.
		if(tradingCalls.response.getErrorCode() != 0){
			showMessageOnOrderForm(tradingCalls.response.getMessage(), false, null);
			return;
		}
		showMessageOnOrderForm("Margin Order Converted to Delivery", true, null);
		tradingCalls.showMessage("Margin Order Converted to Delivery");
		tradingCalls.windowManager.disposeOrderForm();
		tradingCalls.tradingOrderForm = null;

	}

	/**
	 * Dealers only. The client search dialog is shown only when it has not already picked a
	 * client. A picked client is added to the choice, its accounts are registered with the trading
	 * calls, and the account list is reloaded.
	 */
	public void openClientInformation(){
		if(!tradingCalls.isDealer) return;
		
		String tmp = getchcClientCode().getSelectedItem();
		ClientSearch cS = new ClientSearch(tradingCalls,tradingCalls.windowManager.menuFrame, "", tmp, true);

		cS.setLocation(300,200);
		if(!cS.isSelected)   {
			cS.setVisible(true);
		}

		if(cS.isSelected)
		{
			getchcClientCode().add(cS.getSelectedClientCode());
			tradingCalls.addTradingAccounts(cS.getSelectedClientCode(), cS.getSelectedTAccount(), false);
			displayTradingAccounts();
		}

		getchcClientCode().requestFocus();
	}
	public void lostFocusSymbol(){
		// Clears any selection left in the symbol field.
		form.gettxtSymbol().setSelectionStart(0);
		form.gettxtSymbol().setSelectionEnd(0);
	}

	public void clientCodeChanged(){
		displayTradingAccounts();
	}
	/**
	 * FONSE, CDNSE and MCXSX always offer CE and PE. Futures lock option type and strike, options
	 * unlock them, and COM also locks the expiry; any other instrument leaves the option controls
	 * as they were.
	 */
	public void changeInstrument(){
		form.gettxtSymbol().getText();
		
		String exchange = form.getchcExchange().getSelectedItem();
		String instrument =  form.getchcInstrument().getSelectedItem();

		if(exchange.equalsIgnoreCase("FONSE") || exchange.equalsIgnoreCase("CDNSE") || exchange.equalsIgnoreCase("MCXSX")){
			form.getchcOptionType().removeAll();
			form.getchcOptionType().addItem("CE");
			form.getchcOptionType().addItem("PE");
		}

		form.getchcExpiry().setEnabled(true);

		if(instrument.toUpperCase().startsWith("F")) {	// Future Selected
			form.getchcOptionType().setEnabled(false);
			form.gettxtStrikePrice().setEnabled(false);
		}else if(instrument.toUpperCase().startsWith("O")) {// Option Selected
			form.getchcOptionType().setEnabled(true);
			form.gettxtStrikePrice().setEnabled(true);
		}else if(instrument.toUpperCase().equalsIgnoreCase("COM")){ // Commodities
			form.getchcExpiry().setEnabled(false);
			form.getchcOptionType().setEnabled(false);
			form.gettxtStrikePrice().setEnabled(false);
		}
	}
	public void changeMFAON(){
		// All-or-none orders take no minimum fill quantity.
		if(form.getchcMFAON().getSelectedItem().trim().equalsIgnoreCase("AON")){
			form.gettxtMFQty().setEnabled(false);
		}else{
			form.gettxtMFQty().setEnabled(true);
		}
	}
	public void changeMarketSegment(){

	}


	// these methods are dummy, to be overriden in the overriden classes

	public void symbolChanged(int leg){

	}

	public void buySellChange(int leg){ 

	}
	public void instrumentChange(int leg){

	}
	public void spreadTypeChange(){

	}
	
	/**
	 * Gives direct access to the form's client code and account reference choices.
	 */
	public Choice getchcClientCode() {
		return form.getchcClientCode();
	}
	
	public Choice getAccRefCodes() {
		return form.getchcAccRefCode();
	}


	/**
	 * Records this form as the last selected window so that focus can return to it.
	 */
	public void setLastSelectedObject()
	{
		if(form != null)
			tradingCalls.app.windowManager.lastSelectedObject = form;
	}

	/**
	 * Only events from the quantity field reset the single-fill request, so a changed quantity is
	 * sent without it.
	 */
	public void textValueChanged(TextEvent e) {
		if(e.getSource() == form.gettxtQty())
			singleFillIndicator = "0";
	}

	/**
	 * Replaces the expiry choice with the application's expiries for the exchange, instrument and
	 * symbol. Keys are sorted with DateString and each value is added upper-cased. The map is
	 * stored for selectExpiryDate. With a null map the choice stays empty, and with any null
	 * argument nothing changes.
	 */
	public void fillLongTermExpiry(String exchange, String instrumentType, String symbol){
		if(tradingCalls.app != null && exchange != null && instrumentType != null && symbol != null) {

			if(form.getchcExpiry() != null)
				form.getchcExpiry().removeAll();

			Map<String, String> expiryMap = tradingCalls.app.getExpiryMap(exchange, instrumentType, symbol);

			if(expiryMap!=null){
				List sortedFutureExpiryList =DateString.sort(expiryMap.keySet());
				Iterator itr = sortedFutureExpiryList.iterator();
				String key;
				while(itr.hasNext()) {
					key =((DateString)itr.next()).getDateString();
					form.getchcExpiry().addItem(expiryMap.get(key).toUpperCase());
				}
				form.getchcExpiry().setEnabled(true);
				
				setExpiryMap(expiryMap);
			}
		}
	}
	
	/**
	 * Selects the expiry for a contract scrip from its month key, the text after the first ":" up
	 * to the next one; e.g. "ABC~O:1-MON:CE:100" gives "1-MON". The stored map is used when there
	 * is one, otherwise a fresh map is requested. Spreads and plain symbols are ignored.
	 */
	public void selectExpiryDate(String scrip) {
		int index = 0;
		String selectDate = null;
		String month = null;
		String symbol = null;
		if((index = scrip.indexOf("~")) != -1 && !scrip.contains("~S:")) {
			symbol = scrip.substring(0, index);
			if((index = scrip.indexOf(":")) != -1) 
				month = scrip.substring(index + 1,scrip.length());
			if(month.indexOf(":") != -1)
				month = month.substring(0,month.indexOf(":"));
			
			if(this.expiryMap != null)
				selectDate = this.expiryMap.get(month);
			else {
				Map<String, String> expiryMap = tradingCalls.app.getExpiryMap(exchange, form.getchcInstrument().getSelectedItem(), symbol);
				if(expiryMap!=null)
					selectDate = expiryMap.get(month);
			}
			if(selectDate != null)
				form.getchcExpiry().select(selectDate.toUpperCase());
		}
	}

	/**
	 * Sets the quantity to the market lot. NCDEX, NMCE, MCX and MCXSX use the symbol field and the
	 * Scrip detail, or build a "SYMBOL~F:EXPIRY" key and use the cache or the server. FONSE, ACE
	 * and CDNSE use the given symbol, adding the contract part when it has none. A quantity that
	 * is already a multiple of the lot stays, e.g. 150 with lot 50, while 120 becomes 50. Any
	 * exception is swallowed and leaves the quantity as it was.
	 */
	public void loadMarketLot(String exchange,String _symbol) {
		String marketLot = "";
		boolean resetFlag = false;
		String dataString = "";

		String symbol = "";
		try{
		if(exchange.equalsIgnoreCase("NCDEX") || exchange.equalsIgnoreCase("NMCE") || exchange.equalsIgnoreCase("MCX") || exchange.equalsIgnoreCase("MCXSX")) {
			resetFlag = true;
			 symbol = form.gettxtSymbol().getText().trim();

			if(symbol == null || symbol.trim().length() <= 0) return;

			Scrip scripDetail = tradingCalls.getSymbolDetail(exchange, symbol);

			if(scripDetail == null){
				// The key uses the instrument's first letter, e.g. "ABC~F:EXP" for a future.
				symbol = new StringBuilder(String.valueOf(symbol)).append("~").append(form.getchcInstrument().getSelectedItem().charAt(0)).append(":")
							.append(form.getchcExpiry().getSelectedItem()).toString(); 

				if(tradingCalls.getMarketLotMap().containsKey(symbol.toUpperCase())){
					form.gettxtQty().setText(((String)tradingCalls.getMarketLotMap().get(symbol.toUpperCase())).toString());
					form.marketLotQuantity = Integer.parseInt(((String)tradingCalls.getMarketLotMap().get(symbol.toUpperCase())).toString());
					return;
				}

				DataURL dataURL = new DataURL(new StringBuilder(String.valueOf(tradingCalls.receiveParams.getMarketLotURL.trim())).append("?")
							.append("Security=")
							.append(URLEncoder.encode(symbol,"UTF-8"))
							.append("&Exchange=")
							.append(URLEncoder.encode(exchange,"UTF-8"))
							.toString(),null);
				
				if(!dataURL.executeURL()){
					return;
				}else{
					dataString = dataURL.GetValues();
					if(dataString != null){
						// the market lot is the second '^'-separated token of the response
						StringTokenizer st = new StringTokenizer(dataString.trim(),"^");
						if(st.countTokens() >0){
							st.nextToken();
							if(st.hasMoreTokens()){
								marketLot = st.nextToken();
								tradingCalls.getMarketLotMap().put(symbol.toUpperCase(),marketLot);
								form.gettxtQty().setText(marketLot);
								form.marketLotQuantity = Integer.parseInt(marketLot);
								return;
							}
						}
					}
				}
			}

			if(form.getchcExchange().getSelectedItem().equalsIgnoreCase("MCX")||form.getchcExchange().getSelectedItem().equalsIgnoreCase("NCDEX"))
			{
				if(tradingCalls.receiveParams.isLot.equals("true")){
					// With isLot "true" on MCX or NCDEX the lot divided by itself gives one lot,
					// e.g. "10" becomes "1".
					marketLot = new StringBuilder().append(Integer.parseInt(scripDetail.getMLot())/Integer.parseInt(scripDetail.getMLot())).toString();
				}
				else{
					marketLot = scripDetail.getMLot();
				}
			}
			else{
				marketLot = scripDetail.getMLot();
			}

		}else if(exchange.equalsIgnoreCase("FONSE") || exchange.equalsIgnoreCase("ACE") || exchange.equalsIgnoreCase("CDNSE")) {
			symbol = _symbol;

			if(symbol != null && symbol.indexOf("~") == -1){
				if(form.getchcInstrument().getSelectedItem().startsWith("F")) {
					symbol = new StringBuilder(String.valueOf(_symbol)).append("~").append(form.getchcInstrument().getSelectedItem().charAt(0)).append(":")
								.append(form.getchcExpiry().getSelectedItem()).toString(); 
				}else{
					
					// Options without a strike use "0", giving keys such as "ABC~O:EXP:CE:0".
					String StkPrice = form.gettxtStrikePrice().getText().trim().length() > 0 ? form.gettxtStrikePrice().getText().trim() : "0";
					symbol = new StringBuilder(String.valueOf(_symbol)).append("~").append(form.getchcInstrument().getSelectedItem().charAt(0)).append(":")
								.append(form.getchcExpiry().getSelectedItem()).append(":")
								.append(form.getchcOptionType().getSelectedItem()).append(":")
								.append(StkPrice).toString(); 
				}
			}
			resetFlag = true;
			if(!tradingCalls.getMarketLotMap().containsKey(symbol.toUpperCase())) {
				DataURL dataURL = new DataURL(new StringBuilder(String.valueOf(tradingCalls.receiveParams.getMarketLotURL.trim())).append("?")
							.append("Security=")
							.append(URLEncoder.encode(symbol,"UTF-8"))
							.append("&Exchange=")
							.append(URLEncoder.encode(exchange,"UTF-8"))
							.toString(),null);
				if(!dataURL.executeURL()){
					return;
				}else{
					dataString = dataURL.GetValues();
					
					if(dataString != null){
						StringTokenizer st = new StringTokenizer(dataString.trim(),"^");
						if(st.countTokens() >0){
							st.nextToken();
							if(st.hasMoreTokens()){
								marketLot = st.nextToken();
								tradingCalls.getMarketLotMap().put(symbol.toUpperCase(),marketLot);
							}
						}
					}
				}
			}else{
				marketLot = ((String)tradingCalls.getMarketLotMap().get(symbol.toUpperCase())).toString();
				resetFlag = true;
			}
		}
		if(resetFlag){
			if(form.gettxtQty().getText().trim().length() > 0) {
				try{
					int marketLotVal = -1;
					int txtFldQty = Integer.parseInt(form.gettxtQty().getText().trim());
					if(marketLot != null && marketLot.trim().length() > 0)
						marketLotVal = Integer.parseInt(marketLot);

					if(txtFldQty != -1 && marketLotVal != -1){
						if(txtFldQty % marketLotVal == 0) return;
					}
				}catch(Exception e){}
			}
			form.gettxtQty().setText(marketLot);
			form.marketLotQuantity = Integer.parseInt(marketLot);
		}
		}catch (Exception e) {
		}
	}

	/**
	 * Stores the symbol's tick size on the form. A FONSE stock symbol gets "EQ" appended before
	 * the lookup. The Scrip detail is tried first and then the trading calls' table; a null or
	 * blank result leaves the form's tick size as it was.
	 */
	public void getTickSize() {
		String exchg = form.getchcExchange().getSelectedItem();
		String tickSize = "1.0";
		String symbol = form.gettxtSymbol().getText().trim();
		if(symbol == null || symbol.trim().length() <= 0) return;
		if(exchg.equalsIgnoreCase("FONSE") && !tradingCalls.receiveParams.isIndexContract(symbol)){
			symbol = new StringBuilder(String.valueOf(symbol)).append("EQ").toString();
		}

		Scrip scripDetail = tradingCalls.getSymbolDetail(exchg, symbol);
		if(scripDetail != null) {
			tickSize = scripDetail.getTickSize();
		}else if(exchg != null && symbol != null) {
			tickSize = tradingCalls.getTickSize(exchg.trim().toUpperCase(), symbol.toUpperCase());
		}
		if(tickSize != null && !tickSize.trim().equalsIgnoreCase("")) {
			form.tickSize = Double.parseDouble(tickSize);
		}
	}

	/**
	 * Opens the security picker, terminals only. A picker already showing is re-attached to this
	 * form and raised. Otherwise the advanced or the server picker is created, depending on
	 * isSecurityEnabled, and isMultipleStrike is off while it is set up and back on afterwards. A
	 * pick comes back through insertNewTicker.
	 */
	private void scripSearch() {

		if(!tradingCalls.receiveParams.isTerminal) return;
		String strExchangeName = form.getchcExchange().getSelectedItem();

		if(gT != null && gT.isShowing()) {
			gT.setGetTickerInterface(this,1);
			gT.toFront();
		}else{

			tradingCalls.app.isMultipleStrike = false;
			
			
			if(tradingCalls.receiveParams.isSecurityEnabled) {
				gT = new AdvancedSelectSecurity(tradingCalls.app.windowManager.menuFrame,tradingCalls.receiveParams.selectRowURL,
						strExchangeName,tradingCalls.showStatus,0,0,400,300,false,tradingCalls.app,tradingCalls.receiveParams.newDerivativeFeed,tradingCalls.receiveParams.maxExpiryMonths,true);
			}else{
				gT = new SelectSecurityFromServer(tradingCalls.app.windowManager.menuFrame,tradingCalls.receiveParams.selectRowURL,
					strExchangeName,tradingCalls.showStatus,0,0,400,300,false,tradingCalls.app,tradingCalls.receiveParams.newDerivativeFeed,tradingCalls.receiveParams.maxExpiryMonths);
			}
			gT.setStrikePriceURL(tradingCalls.receiveParams.strikePriceURL);
			gT.setModal(false);
			gT.selectExchange(strExchangeName,false);
			gT.setGetTickerInterface(this,1);

			gT.setVisible(true);
			gT.toFront();
			tradingCalls.app.isMultipleStrike = true;

		}
	}
	/**
	 * Reuses setValues with the current exchange and side; the empty price and quantity clear both
	 * fields.
	 */
	public void insertNewTicker(int rowNo,String exchange,String ticker) {
		String strExchangeName = form.getchcExchange().getSelectedItem();
		String buySell = form.getchcBuySell().getSelectedItem();
		setValues(strExchangeName,buySell,ticker,"","");
	}
	public void cancelOperation() {}
	/**
	 * A positive value caps the quantity accepted by validatefields; zero or less removes the cap.
	 */
	public void setQtyRestriction(int qty) {
		qtyRestriction = qty;
	}

	/**
	 * Rebuilds the delivery choices for the selected account on every exchange and sets isMargin.
	 * The account type comes from tradAccountMap, or from tmpDelType while a modify or cancel for
	 * another active client is being loaded. MAR and MPT give MARGIN, except a MAR sell in a
	 * delivery trade modify, which gets the DP choices. MTF gives MTF, and other types give DP
	 * choices for a sell or DELIVERY for a buy. Margin-plus controls are refreshed last.
	 */
	public void changeTradingAccount() {
		String buySellType = form.getchcBuySell().getSelectedItem();
		String clientCode = form.getchcClientCode().getSelectedItem().trim();
		String tradAcc = form.getchcTradAcc().getSelectedItem();
		String exch = form.getchcExchange().getSelectedItem();

		String value = null;

		if (clientCode == null || clientCode.equalsIgnoreCase("")) {
			return;
		}

		if (tradAcc == null || tradAcc.equalsIgnoreCase("")) {
			return;
		}

		if (buySellType == null) {
			return;
		}

		String searchKey = clientCode + "." + tradAcc;
		// With active client codes enabled, activeClientCode must be set before this runs.
		if (tradingCalls.app.receiveParams.isActiveClientCode
				&& !tradingCalls.activeClientCode.trim().equalsIgnoreCase(
						clientCode) && checkModifyCancel) {
			value = tmpDelType;
		} else {
			value = tradAccountMap.get(searchKey.toUpperCase()) != null ? tradAccountMap
					.get(searchKey.toUpperCase()).toString() : null;
		}

		form.getchcDelivery().removeAll();

		if (value != null && !value.equalsIgnoreCase("")) {
			if (buySellType.equalsIgnoreCase("S")) {
				if (value.equalsIgnoreCase("MAR")) {

					if (isTradeModify) {
						form.getchcDelivery().addItem("DP FREE STOCK");
						form.getchcDelivery().addItem("BENEFICIARY");
						form.getchcDelivery().addItem("DP MARGIN");
						// MTF is offered only when an MTF account is known.
						if (tradingCalls.mtfTradAcc != null) {
							form.getchcDelivery().addItem("MTF");
						}

						isMargin = true;
					} else {
						if (!isTradeModify) {
							form.getchcDelivery().addItem("MARGIN");
						} else {
							form.getchcDelivery().addItem("DP FREE STOCK");
							form.getchcDelivery().addItem("BENEFICIARY");
							form.getchcDelivery().addItem("DP MARGIN");
						}
						isMargin = false;
					}
				} else if (value.equalsIgnoreCase("MPT")) {
					form.getchcDelivery().addItem("MARGIN");
				} else if (value.equalsIgnoreCase("MTF")) {
					form.getchcDelivery().addItem("MTF");
					form.getchcDelivery().select("MTF");
					isMargin = false;
				} else {
					form.getchcDelivery().addItem("DP FREE STOCK");
					form.getchcDelivery().addItem("BENEFICIARY");
					form.getchcDelivery().addItem("DP MARGIN");
					isMargin = false;
				}
			} else {
				if (value.equalsIgnoreCase("MAR")) {
					form.getchcDelivery().addItem("MARGIN");
					isMargin = false;
				} else if (value.equalsIgnoreCase("MPT")) {
					form.getchcDelivery().addItem("MARGIN");
				} else if (value.equalsIgnoreCase("MTF")) {
					form.getchcDelivery().addItem("MTF");
					isMargin = false;
				} else {
					form.getchcDelivery().addItem("DELIVERY");
					isMargin = false;
				}
			}
		} else {
			if (buySellType.equalsIgnoreCase("S")) {
				form.getchcDelivery().addItem("MARGIN");
				form.getchcDelivery().addItem("DP FREE STOCK");
				form.getchcDelivery().addItem("BENEFICIARY");
				form.getchcDelivery().addItem("DP MARGIN");
				if (tradingCalls.mtfTradAcc != null) {
					form.getchcDelivery().addItem("MTF");
				}
				isMargin = false;
			} else {
				form.getchcDelivery().addItem("MARGIN");
				form.getchcDelivery().addItem("DELIVERY");
				form.getchcDelivery().addItem("MARGIN");
				form.getchcDelivery().addItem("DP FREE STOCK");
				form.getchcDelivery().addItem("BENEFICIARY");
				form.getchcDelivery().addItem("DP MARGIN");
				if (tradingCalls.mtfTradAcc != null) {
					form.getchcDelivery().addItem("MTF");
				}
				isMargin = false;
			}
		}


		// Passes the current margin-plus state as rebound, so leaving margin-plus mode also
		// restores the earlier controls.
		if (tradingCalls.isMarginPlus) {
			isMarginPlus(tradAcc, exch, true);
		} else {
			isMarginPlus(tradAcc, exch, false);
		}
	}

	/**
	 * Looks up the account's type in the shared map for the current client mode. Type "MPT" turns
	 * margin-plus mode on, unless a modify or cancel is being loaded: the form shows the margin
	 * controls and the stop-loss price is locked at "0.00". Any other type turns it off and resets
	 * the controls. The shared flag it sets is the one validatefields reads.
	 */
	public boolean isMarginPlus(String tradAcc, String exch, boolean rebound) {
		String tradAccType = null;

		if (tradingCalls.isMultipleClientCode) {
			tradAccType = tradAcc == null ? null : (String) tradingCalls.multipleClientDetails.multiClientTradAccNameTypeMap
					.get(tradAcc.trim().toUpperCase());
		} else {
			tradAccType = tradAcc == null ? null : (String) tradingCalls.tradAccNameTypeMap.get(
					tradAcc.trim().toUpperCase());
		}

		if (tradAccType != null && tradAccType.equalsIgnoreCase("MPT") && !checkModifyCancel) {
			tradingCalls.isMarginPlus = true;
			form.setMarginControls();
			form.gettxtStopLossPrice().setEnabled(false);
			form.gettxtStopLossPrice().setText("0.00");
			form.repaint();
		} else {
			tradingCalls.isMarginPlus = false;
			form.resetMarginControls();
			if (rebound) {
				form.reboundMarginControls();
			}
			form.repaint();
		}

		return tradingCalls.isMarginPlus;

	}

	/**
	 * "PRO" adds the logged-in client code and locks the choice; any other reference adds an empty
	 * entry and unlocks it. Earlier entries are not removed.
	 */
	public void changeProClient() {
		String tmp = form.getchcAccRefCode().getSelectedItem();

		if (tmp != null) {
			if (tmp.equalsIgnoreCase("PRO")) {
				form.getchcClientCode().add(tradingCalls.ClientCode);
				form.getchcClientCode().setEnabled(false);
			} else {
				form.getchcClientCode().add("");
				form.getchcClientCode().setEnabled(true);
			}
		}
	}


	/**
	 * Snapshots the contract and price fields for setDefaultValues, then reloads the exchanges
	 * allowed for the newly chosen client and reselects the previous exchange. changeExchange is
	 * not called here.
	 */
	public void changeClientCode() {
		tmpExchangeName = form.getchcExchange().getSelectedItem();

		clientPrice = form.gettxtPrice().getText();
		instrumentType = form.getchcInstrument().getSelectedItem();
		strikePrice = form.gettxtStrikePrice().getText();
		expiryDate = form.getchcExpiry().getSelectedItem();
		optType = form.getchcOptionType().getSelectedItem();

		form.getchcExchange().removeAll();
		StringTokenizer st = new StringTokenizer(
				tradingCalls.multipleClientDetails.exchgMap.get(form
						.getchcClientCode().getSelectedItem().trim()), "^");

		while (st.hasMoreTokens()) {
			form.getchcExchange().addItem(st.nextToken().toUpperCase());
		}
		form.getchcExchange().select(tmpExchangeName);
	}

	/**
	 * Reloads the order terms and sets price and trigger for the selected type. Limit and RL
	 * restore the saved price and lock the trigger, market writes "Market" and locks the price,
	 * and stop-loss unlocks both and drops IOC. Nothing happens when no type is selected or the
	 * exchange has no attributes.
	 */
	public void changeOrderType() {

		String tmp = form.getchcLimitMarket().getSelectedItem();

		form.getchcClientCode().getSelectedItem();
		if (tmp == null || tmp.length() == 0) {
			return;
		}

		form.gettxtValidity().setText("");
		String exchange = form.getchcExchange().getSelectedItem();
		ExchangeAttributes eA = null;

		if (tradingCalls.isMultipleClientCode) {
			eA = (ExchangeAttributes) tradingCalls.multipleClientDetails.exchangePropertiesListForMultiClient
					.get(exchange.trim().toUpperCase());
		} else {
			eA = (ExchangeAttributes) tradingCalls.exchangePropertiesList
					.get(exchange.trim().toUpperCase());
		}
		if (eA == null) {
			return;
		}

		form.getchcOrderTerms().removeAll();
		StringTokenizer st = new StringTokenizer(eA.getExchangeTermsList(), "^");
		// Keep the last non-market price so it can be restored
		String strPrice = form.gettxtPrice().getText().trim();
		if (!strPrice.trim().equalsIgnoreCase("MARKET")) {
			price = strPrice;
		}
		
		while (st.hasMoreTokens()) {
			form.getchcOrderTerms().addItem(st.nextToken().toUpperCase());
		}
		
		if (tmp.equalsIgnoreCase("LIMIT") || tmp.equalsIgnoreCase("LO")
				|| tmp.equalsIgnoreCase("RL")) {

			form.gettxtTriggerPrice().setText("");
			form.gettxtTriggerPrice().setEnabled(false);
			form.gettxtPrice().setText(price);
			form.gettxtPrice().setEnabled(true);

		} else if (tmp.equalsIgnoreCase("MARKET") || tmp.equalsIgnoreCase("MO")) {
			form.gettxtTriggerPrice().setText("");
			form.gettxtTriggerPrice().setEnabled(false);
			form.gettxtPrice().setText("Market");
			form.gettxtPrice().setEnabled(false);

		} else if (tmp.equalsIgnoreCase("STOPLOSS") || tmp.equalsIgnoreCase("SL")) {

			form.gettxtTriggerPrice().setText("");
			form.gettxtTriggerPrice().setEnabled(true);
			form.gettxtPrice().setText(price);
			form.gettxtPrice().setEnabled(true);
			try {
			form.getchcOrderTerms().remove("IOC");
			} catch (Exception e ) {
				// IOC may not be in the list
			}
		}
		

	}

	
	
	/**
	 * Matches the whole price against the exchange's pattern from the parameters. A null or blank
	 * exchange or price returns false with no message. A spread price loses one leading "-", e.g.
	 * "-2.5" is checked as "2.5". On a mismatch the exchange group's digit rule is shown;
	 * exchanges outside those groups fail without a message.
	 */
	private boolean checkForPrice(String exchange, String instrumentType,
			String price, String fieldName) {

		boolean isMatched = false;
		if (exchange == null || exchange.trim().equalsIgnoreCase("")
				|| price == null || price.trim().equalsIgnoreCase("")) {
			return isMatched;
		}

		exchange = exchange.trim().toUpperCase();
		if (instrumentType != null && instrumentType.equalsIgnoreCase("SPREAD")) {
			if (price.trim().toUpperCase().startsWith("-")) {
				price = price.substring(price.trim().indexOf("-") + 1, price
						.trim().length());
			}
		} else {
			price = price.trim().toUpperCase();
		}
		String exchangeExpression = tradingCalls.receiveParams
				.getOrderExpression(exchange);

		// Compiling first makes a malformed pattern throw here, before the match.
		Pattern.compile(exchangeExpression);
		isMatched = Pattern.matches(exchangeExpression, price);
		
		if (!isMatched) {
			if (exchange.equalsIgnoreCase("BSE")
					|| exchange.equalsIgnoreCase("NSE")
					|| exchange.equalsIgnoreCase("FOBSE")
					|| exchange.equalsIgnoreCase("FONSE")) {
				showMessageOnOrderForm("Only 8 digits are allowed before decimal and 2 digits are allowed after decimal for "+ fieldName + ".", false, null);
				
			} else if (exchange.equalsIgnoreCase("CDNSE") || exchange.equalsIgnoreCase("CDBSE") || exchange.equalsIgnoreCase("MCXSX")) {
				showMessageOnOrderForm("Only 6 digits are allowed before decimal and 4 digits are allowed after decimal for " + fieldName + ".", false, null);
				
			} else if (exchange.equalsIgnoreCase("MCX")
					|| exchange.equalsIgnoreCase("NCDEX")
					|| exchange.equalsIgnoreCase("NMCE")
					|| exchange.equalsIgnoreCase("ACE")) {
				showMessageOnOrderForm("Only 6 digits are allowed before decimal and 2 digits are allowed after decimal for "+ fieldName + ".", false, null);
			}
		}
		return isMatched;
	}
	
	/**
	 * Rebuilds the account choice with the given client's accounts whose type starts with "DEL".
	 * Nothing happens when the client or the current account is blank. When no entry for any
	 * client is exactly "DEL", a message is shown and the list is left empty.
	 */
	public void fillTradAccForAssetReport(String clientCode) {
		
		String tradAcc = form.getchcTradAcc().getSelectedItem();

		int index = 0;

		if (clientCode == null || clientCode.equalsIgnoreCase("")) {
			return;
		}
		if (tradAcc == null || tradAcc.equalsIgnoreCase("")) {
			return;
		}

		form.getchcTradAcc().removeAll();

		if (tradAccountMap != null) {
			for (Iterator itr = tradAccountMap.keySet().iterator(); itr
					.hasNext();) {

					String key = (String) itr.next();

					index = key.indexOf(".");
					
					String tmpClientCode = key.substring(0, index);

					if (!tmpClientCode.equalsIgnoreCase(clientCode)) {
						continue;
					}
					String tradAccount = key.substring(index + 1);
					String value = tradAccountMap.get(key.toUpperCase());

					if (!tradAccountMap.containsValue("DEL")) {
						showMessageOnOrderForm("Client doesn't have any Delivery Trading accounts.", false, null);
						return;
					}
					else if (clientCode.trim().toUpperCase().equalsIgnoreCase(
							tmpClientCode)
							&& (value != null && value.startsWith("DEL"))) {
						form.getchcTradAcc().addItem(
								tradAccount.toUpperCase());
					}

			}
		}	
	}

	/**
	 * The pattern needs one word character followed by at least one character other than a comma
	 * or apostrophe, across the whole text; so "A" alone and "AB,C" both fail.
	 */
	private boolean doScripValidation(String scrip) {

		final String pattern = "(\\w{1})[^,']+";

		return Pattern.matches(pattern, scrip);
	}
	
	/**
	 * A blank field gives 0; text that does not parse throws NumberFormatException to the caller.
	 */
	private void gatherExtraValues() {
		// read stop loss & profit making prices from the form
		if(form.gettxtStopLossPrice() != null && form.gettxtStopLossPrice().getText() != null && form.gettxtStopLossPrice().getText().length() > 0) {
			slPrice= Double.parseDouble(form.gettxtStopLossPrice().getText().trim());
		} else {
			slPrice=0;
		}

		if(form.gettxtProfitMakingPrice() != null && form.gettxtProfitMakingPrice().getText() != null && form.gettxtProfitMakingPrice().getText().length() > 0) {
			pmPrice = Double.parseDouble(form.gettxtProfitMakingPrice().getText().trim());
		} else {
			pmPrice=0;
		}
	}
	
	
	/**
	 * Builds a report row for a successful order, with columns in the numbered order the report's
	 * fieldPos expects; null is returned on error or when there is no report. The scrip type is EQ
	 * by default, FUTCOM on MCX, NCDEX and ACE, and FUTURE, SPREAD or OPTION from the scrip's "~F"
	 * or "~S" marker on FONSE, CDNSE and MCXSX. AMO orders get status "AMO", others "INPROCESS".
	 * BEN, DPH and DPF deliveries are reported as "DEL".
	 */
	private String[] makeFreshOrderPacket(TradeAnywhereOrder order) {
		
		String []pendingOrder = (String[])null;
		String ExchangeScripType = "EQ";
		String TranID = order.getTranID();
		
		if (order.getErrorCode() == 0) {

			String status = "INPROCESS";

			if (order.AMOBulkIndicator.trim().equalsIgnoreCase("AMO")) {

				status = "AMO";

			} else {

				status = "INPROCESS";

			}
			
		
			if (order.getExchange().trim().equalsIgnoreCase("MCX")
					|| order.getExchange().trim().equalsIgnoreCase("NCDEX")
					|| order.getExchange().trim().equalsIgnoreCase("ACE")) {

				ExchangeScripType = "FUTCOM";

			} else if (order.getExchange().trim()
					.equalsIgnoreCase("FONSE")
					|| order.getExchange().trim()
							.equalsIgnoreCase("CDNSE")
					|| order.getExchange().trim()
							.equalsIgnoreCase("MCXSX")) {

				String scripName = order.getScrip().toUpperCase();
				int index = 0;
				if (scripName.contains("~F")) {
					ExchangeScripType = "FUTURE";

				} else if (scripName.contains("~S")) {
					ExchangeScripType = "SPREAD";

				} else {
					ExchangeScripType = "OPTION";
				}
			}

			if (tradingCalls.pendingOrdersReport != null) {

				pendingOrder = new String[] {
						ExchangeScripType, // 1
						TranID, // 2
						"-NA-", // 3
						order.getClientCode(), // 4
						order.getOrderPlacedBy(), // 5
						TranID, // 6
						order.getExchange(),// 7
						"-NA-", // 8
						order.getScrip(),// 9
						order.getBuySellIndicator(), // 10
						order.getQuantity() + "", // 11
						(order.getMarket().trim().equals("1") ? "MARKET"
								: order.getPrice() + ""), // 12
						order.getDisclosedQuantity() + "", // 13
						"0", // 14
						(!order.getExchange().trim().equalsIgnoreCase("MCX") &&
							!order.getExchange().trim().equalsIgnoreCase("ACE") ? order
									.getMarketSegment().trim() : "RL"), // 15
						order.getOrderTerms(), // 16
						order.getTermValidity(),// 17
						"-NA-", // 18
						"-NA-", // 19
						order.getMinQuantity() + "", // 20
						order.getCurrency(), // 21
						"", "", status, // 24
						"-NA-", "-NA-", "-NA-", "-NA-", "False", "False", // 30
						order.getTradingAccount(), // 31
						order.getQuantity() + "",// 32
						order.getMarket(), // 33
						order.getDeliveryTerms(), // 34
						order.getOrderTerms(), // 35
						order.getAccRefCode(), // 36
						"0", // 37
						order.getMessage(), // 38
						"", "", order.orderType, // 41
						"", "", // 43
						(!getDelivery().equalsIgnoreCase("BEN") && !getDelivery().equalsIgnoreCase("DPH") && !getDelivery().equalsIgnoreCase("DPF")) ? getDelivery() : "DEL", // 44
						"", order.getQuantity() + "", "CM", ".00"}; // 48

			}
		} 
		
		return pendingOrder;
	}


	/**
	 * Any item change cancels a pending "Ctrl" step and asks for Enter again.
	 */
	public void itemStateChanged(ItemEvent e) {

		submitFlag = false;
		form.getbtnSubmit().setLabel(title);
		form.getlblStatus().setText("Press Enter to Submit ...");
	}


	/**
	 * Writes the snapshot back after an exchange or client change. Symbol, price, instrument,
	 * strike and order type go first, and changeOrderType applies the type. retainExpiryDate then
	 * reloads expiries and the lot, which may overwrite quantity. Quantity, expiry and option type
	 * are written last, so the saved values win.
	 */
	public void setDefaultValues() {

		if (clientScrip != null && clientScrip.trim().length() > 0) {
			form.gettxtSymbol().setText(clientScrip.trim());

		}
		if (clientPrice != null && clientPrice.trim().length() > 0) {
			form.gettxtPrice().setText(clientPrice);
		}

		if (instrumentType != null && instrumentType.trim().length() > 0) {
				form.getchcInstrument().select(instrumentType);
		}

		if (strikePrice != null && strikePrice.trim().length() > 0) {
				form.gettxtStrikePrice().setText(strikePrice);
		}

		form.getchcLimitMarket().select(tmpLimitMarket);
		changeOrderType();

		// reload expiry dates and market lot for the current symbol
		retainExpiryDate();

		if (clientQty != null && clientQty.trim().length() > 0) {
				form.gettxtQty().setText(clientQty);
		}

		if (expiryDate != null && expiryDate.trim().length() > 0) {
				form.getchcExpiry().select(expiryDate);
		}

		if (optType != null && optType.trim().length() > 0) {
				form.getchcOptionType().select(optType);
		}
	}
	
	
	/**
	 * Marks the next exchange change as an OBL order, which only checks the account.
	 */
	public void setOBLFlag(boolean isOBL) {
		this.isOBLOrder = isOBL;
	}


	/**
	 * Resets the exchange choice to NSE and BSE, adding equityExchange entries one by one until
	 * the count matches, and selects the given exchange. Returns true when the selected account
	 * appears in the client's accounts for that exchange. Otherwise a permission message is shown,
	 * and either the inputs are cleared or the previous exchange in tmpExchangeName, which must be
	 * set, is selected again.
	 */
	public boolean checkValidTradingAccount(String exchange, boolean clearFlag) {
		// setting the right set of exchanges into the exchange combo

		form.getchcExchange().removeAll();
		while (equityExchange.length > 0
				&& form.getchcExchange().getItemCount() < equityExchange.length) {
			form.getchcExchange().add(
					equityExchange[form.getchcExchange().getItemCount()]);
		}
		// now select the original exchange
		form.getchcExchange().select(exchange);

		tradingAccounts = tradingCalls.getTradingAccountList(form
				.getchcClientCode().getSelectedItem().trim(), exchange);
		
		StringParser s = new StringParser();
		String[] accounts = s.parseString(tradingAccounts, "^");

		// Each entry must contain a comma; only the account part before it is compared.
		for (int i = 0; i < accounts.length; i++) {
			String tradAcc = accounts[i].trim().substring(0,
					accounts[i].trim().indexOf(","));
			if (tradAcc.trim().equalsIgnoreCase(
					form.getchcTradAcc().getSelectedItem().trim())) {
				showMessageOnOrderForm("", false, null);

				tradingCalls.showMessage("");
				return true;
			}

		}

		showMessageOnOrderForm(
				"Client does not have trading permission on " + exchange
						+ " and " + form.getchcTradAcc().getSelectedItem()
						+ " combination.", false, null);

		tradingCalls.showMessage(form.getchcClientCode().getSelectedItem()
				+ " does not have trading permission on " + exchange + " and "
				+ form.getchcTradAcc().getSelectedItem() + " combination.");
		if (clearFlag) {
			clearAllInputs();
		} else {
			if (!tmpExchangeName.trim().equalsIgnoreCase(exchange)) {
				form.getchcExchange().select(tmpExchangeName.trim());
			}
		}
		return false;

	}

	/**
	 * Remembers the exchange that checkValidTradingAccount falls back to.
	 */
	public void setLastSelecttedExchg(String exchange) {
		tmpExchangeName = exchange;
	}

	private void setExpiryMap(Map<String, String> expiryMap) {
		this.expiryMap = expiryMap;
	}

	// refreshes expiry dates and market lot for the symbol on the form
	public void retainExpiryDate() {
		// Square-off orders keep their current expiry and quantity.
		if (!tradingCalls.isSquareOffOrder) {
			String symbol = form.gettxtSymbol().getText().trim();
			String exch = form.getchcExchange().getSelectedItem().trim();
			String instrumenttype = form.getchcInstrument().getSelectedItem();

			if (symbol != null && symbol.length() > 0) {

				fillLongTermExpiry(exch, instrumenttype, symbol);
				loadMarketLot(exch, symbol);
			} else {
				form.gettxtQty().requestFocus();
			}
		}
	}
}
