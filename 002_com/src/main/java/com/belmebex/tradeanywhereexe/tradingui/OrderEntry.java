package com.belmebex.tradeanywhereexe.tradingui;

import com.belmebex.mp2kmobile.MPApplet;
import com.belmebex.mp2kmobile.WindowManager;
import com.belmebex.ui.grid.GetTicker;
import com.belmebex.ui.grid.GetTickerInterface;
import java.awt.Color;
import java.awt.SystemColor;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.TextListener;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

public class OrderEntry implements OrderInterface,KeyListener,TextListener,ItemListener,
      GetTickerInterface
{
   private OrderForm form = null;

   private boolean submitFlag = false;
   private int modifyCancel = 0;
   private static final int MODIFY = 1;
   private static final int CANCEL = 2;
   public static final int BUY=1;
   public static final int SELL=2;
   public static final int NORMAL=3;

   private TradeAnywhereTradingCalls tradingCalls = null;
   private HashMap orderPacketFieldPos = null;
   private HashMap<String, String> tradAccountMap = null;
   private String[] currentPendingOrder = null;
   private HashMap tradeOrderData = null;

   private Color buyColor = Color.decode("#33ccff");
   private Color sellColor = Color.decode("#ff3366");
   private Color normalColor = SystemColor.control;
   private Color labelColor = Color.black;

   private Color buyBtnBGColor = Color.blue;
   private Color buyBtnFGColor = Color.white;
   private Color sellBtnBGColor = Color.red;
   private Color sellBtnFGColor = Color.white;

   public String title;
   private GetTicker gT = null;
   public String orderFormTitle=null;
   public String orderFormSpreadTitle=null;

   private boolean keyWork = true;
   private String singleFillIndicator = "0";
   private int qtyRestriction = -1;
   private int tradeModifyOrder = -1;
   private String tmpExchangeName = null;
   private String exchange = null;
   private String tmpLimitMarket = null;
   private String tmpDelType = null;
   private boolean checkModifyCancel = false;
   private boolean isTradeModify = false;
   private boolean isMargin = false;
   private final int MAX_VALUE = 99999999;
   private final double MAX_PRICE_VALUE = 9.99999999E08;
   private String longTermExpiryURL = null;
   String price = null;
   String clientQty = "";
   String clientPrice = "";
   String clientScrip = "";
   String instrumentType = "";
   String strikePrice = "";
   String expiryDate = "";
   String optType = "";
   private double slPrice = 0.0;
   private double pmPrice = 0.0;
   private final String[] equityExchange = {"NSE", "BSE"};
   private boolean isOBLOrder = false;
   private String tradingAccounts = null;
   boolean tmpDate = false;
   private Map<String, String> expiryMap 				= null;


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

		tradAccountMap = new HashMap<String, String>();

      longTermExpiryURL = tradingCalls.app.receiveParams.longTermExpiryURL;
   }

   public void setValues(String exchg, String buySell, String scrip, 
                         String price, String qty)
   {
		boolean isQtyPriceUnit = false;
		this.price = "";
		if (qty != null && qty.trim().contains("^")) {
			isQtyPriceUnit = true;
			makeOrderFormTitle(qty);
		}	
		 if (scrip.indexOf("~S") != -1) {
				// A spread scrip looks like "TICKER~S...:NEAR-FAR"; e.g. "NIFTY~S:JAN-FEB" gives
				// ticker NIFTY, near month JAN and far month FEB. A scrip with "~S" but no "-"
				// after the colon throws here.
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
			 // An NSE scrip carrying a "~" contract suffix is a derivative, so it is routed to the
			 // FONSE choice instead of cash NSE.
			 if(exchg.equalsIgnoreCase("NSE") && scrip.indexOf("~")>0)
			 {
				 exchg = "FO"+exchg;
			 }
		  form.getchcExchange().select(exchg.toUpperCase());
		 }
		// changeExchange runs before buy/sell, price and quantity are set so that those fields are
		// filled against the newly selected exchange.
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
		
		if(price != null)
		form.gettxtPrice().setText(price);
		// When qty holds "priceUnit^boardLot" it is title data rather than a quantity, so the
		// quantity field is left as it was.
		if(!isQtyPriceUnit && qty != null){
		form.gettxtQty().setText(qty);
		}

		// setScrip reads tmpExchangeName to choose commodity expiry handling, so it must be
		// assigned before the call below.
		tmpExchangeName = exchg;

		if (tmpExchangeName != null && tmpExchangeName.trim().length() > 0) {
			setScrip(scrip);
		}

		
        // Without the UMC key, symbols carry an "EQ" suffix; FONSE and NMCE contracts must not
        // keep it, so the last two characters are dropped.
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

		// Expiry and market lot handling only applies to derivative and commodity exchanges; NSE
		// and BSE cash orders skip it.
		if (!(exchng.equalsIgnoreCase("NSE") || (exchng
				.equalsIgnoreCase("BSE")))) {
            // call method to fill long term expiry combo only for non cm
            String instrument = form.getchcInstrument().getSelectedItem();
            String tmpScrip = form.gettxtSymbol().getText().trim();
            // A plain contract suffix is cut off to get the base symbol, but a spread ("~S:")
            // keeps its full text.
            if (tmpScrip.indexOf("~") != -1 && tmpScrip.indexOf("~S:") == -1)
            {
                tmpScrip = tmpScrip.substring(0, tmpScrip.indexOf("~"));
            }
            // tmpDate is set by setScrip when the expiry was already taken from the quote, so the
            // long-term list is not refilled over that selection.
            if (!tmpDate) {
                fillLongTermExpiry(exchng, instrument, tmpScrip);
            }

			selectExpiryDate(scrip);
			loadMarketLot(exchng, form.gettxtSymbol().getText());
		}

		isQtyPriceUnit = false;

		if (form.getchcExchange().getSelectedItem().equalsIgnoreCase("FONSE"))
			form.gettxtDiscQty().setEnabled(false);
		else
			form.gettxtDiscQty().setEnabled(true);

		isMarginPlus(form.getchcTradAcc().getSelectedItem(), exchng, false);

   }

	private void makeOrderFormTitle(String qty) {

		String priceUnit = null ;
		String boardLot = null;
		// qty is "priceUnit^boardLot"; e.g. "100^50" gives Price Unit = 100 and Board Lot = 50.
		// The literal text "null" on either side is treated as absent.
		int indexOf = qty.indexOf('^');
		if(indexOf != -1)
		{
			priceUnit = qty.substring(0,indexOf);
			boardLot = qty.substring(indexOf + 1);
		}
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
		String symbolSuffix = (tradingCalls.app.receiveParams.UMCKeyOn ? ""
				: "EQ");

		Hashtable IndicesNameToTicker = tradingCalls.app.receiveParams.IndicesNameToTicker;
		tmpDate = false;

		int IsSpread = -1;

		// Cleared on every call so an expiry map from an earlier scrip is not reused.
		expiryMap = null;

		// With no index-name table, only the three known index names are mapped to tickers by
		// prefix, and any "~" suffix is kept. NIFTY never gets the suffix.
		if (IndicesNameToTicker == null) {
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

			// IsSpread is assigned only when a "~" exists; it stays -1 for scrips with no contract
			// part, which selects the plain-symbol branch below.
			if (index != -1
					&& (IsSpread = scrip.indexOf("~S:")) == -1)
				tempScrip = scrip.substring(0, index);
			else
				tempScrip = scrip;

			// A name absent from the table leaves scrip unchanged.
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

		// Contract format after "~" is "type:expiry[/...]:optionType:strike", e.g.
		// "O:25-MAR:CE:500"; a strike starting with "NO" becomes empty.
		if (index != -1 && IsSpread == -1) {
			symbol = scrip.substring(0, index);
			try {
				sID = scrip.substring(index + 1);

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
				if (securityType.equalsIgnoreCase("O")) {
					optionType = st.nextToken();

					String tmp1 = st.nextToken();

					farstrikePrice = tmp1.startsWith("NO") ? "" : tmp1;
				}
			} catch (Exception e) {
				securityType = null;
			}
		} else if (IsSpread != -1) {
			// Spreads have no stop-loss order type, so "SL" is removed from the order type choice.
			symbol = scrip;
			securityType = "S";
			expiryDate = "";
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
			// For commodity and MCXSX exchanges the expiry is taken from the live quote when
			// available; for NCDEX, MCX and ACE it is then locked.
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
				// Relative expiries like "2-MON" select by position; "2-MON" selects index 1.
				// Parse failures are ignored and leave the prior selection.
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
	 * Only flips between Buy and Sell; any other title, such as one for modify or cancel, is left
	 * untouched on the button.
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

		// The window title gets the board lot, price unit and spread details when they are
		// non-blank.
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
    * Re-applies colours, title and default price whenever the buy/sell side changes.
    */
   public void buySellChange()
   {
      int clType = 0;
      String type = form.getchcType().getSelectedItem();

      // A SPREAD type keeps the neutral colour regardless of side.
      if (type != null && type.equalsIgnoreCase("SPREAD"))
         clType = NORMAL;

      String bs = form.getchcBuySell().getSelectedItem();

      if (bs != null && bs.equalsIgnoreCase("B"))
      {
			if (clType == 0)
				clType = BUY;

			setTitle(BUY);

         form.getbtnSubmit().setBackground(buyBtnBGColor);
         form.getbtnSubmit().setForeground(buyBtnFGColor);
         form.getbtnCancel().setBackground(buyBtnBGColor);
         form.getbtnCancel().setForeground(buyBtnFGColor);
         
         // Buy orders default to the best offer price and sell orders to the best bid, read from
         // the quote feed for the symbol on the selected exchange.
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

      changeDeliveryMark();

		// Margin checks need both a trading account and an exchange selected; empty choices are
		// skipped to avoid reading a missing selection.
		if(form.getchcTradAcc() != null && form.getchcTradAcc().getItemCount() > 0
				&& form.getchcExchange() != null && form.getchcExchange().getItemCount() > 0)
			isMarginPlus(form.getchcTradAcc().getSelectedItem(),
					form.getchcExchange().getSelectedItem(), false);

   }
}
