package com.belmebex.tradeanywhereexe.tradingui;
import com.belmebex.mp2kmobile.ExchangeAttributes;
import com.belmebex.ui.grid.GetTickerInterface;
import com.belmebex.util.StringParser;

import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Label;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.TextListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Order-entry controller for an OrderForm: listens to key, text and item events and keeps the
 * dependent choice lists, labels, colours and enabled states in step with the selected exchange,
 * client code and trading account.
 */
public class OrderEntry implements  OrderInterface, KeyListener, TextListener, ItemListener, GetTickerInterface
{
	private OrderForm form = null;
	
	private TradeAnywhereTradingCalls tradingCalls = null;
	
	/**
	 * Keyed as "CLIENTCODE.TRADACC" in upper case and holding the delivery type for that account;
	 * filled by displayTradingAccounts and read by changeDeliveryMark.
	 */
	private HashMap<String, String> tradAccountMap = null;
	
	private Color buyColor = Color.decode("#33ccff");
	private Color sellColor = Color.decode("#ff3366");
	private Color normalColor = SystemColor.control;
	
	private Color labelColor = Color.black;
	
	public String orderFormTitle = null;

	private String exchange = null;
	
	private boolean isOBLOrder = false;

	private String tradingAccounts = null;
	
	public void changeDeliveryMark()
	{
		String bs = form.getchcBuySell().getSelectedItem();
		if (bs == null) return;
		
		// The derivative and commodity exchanges keep whatever delivery list they have; only the
		// remaining exchanges get a delivery list derived from the trading account.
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
		// getSelectedItem() is trimmed before the null check below, so a client choice with no
		// selection throws here rather than returning.
		String clientCode = form.getchcClientCode().getSelectedItem().trim();
		String tradAcc = (String)form.getchcTradAcc().getSelectedItem();
		
		if (clientCode == null || clientCode.equalsIgnoreCase(""))
			return;
		if (tradAcc == null || tradAcc.equalsIgnoreCase(""))
			return;
		
		// The key must be built exactly as in displayTradingAccounts (upper case, dot separator),
		// otherwise the lookup misses and the fallback list below is shown.
		String value = (String)tradAccountMap.get(clientCode.toUpperCase() + "." + tradAcc.toUpperCase().trim());
		
		// The list is cleared before it is refilled, so switching buy/sell or account never leaves
		// stale entries behind.
		form.getchcDelivery().removeAll();
		if (value != null && !value.equalsIgnoreCase(""))
		{
			// for sell
			if (buySellType.equalsIgnoreCase("S"))
			{
				// MAR and MPT both map to a single MARGIN entry, MTF to a single MTF entry; any
				// other known delivery type falls to the plain delivery entries.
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
			// With no delivery type on record for this account, every option valid for the side is
			// offered.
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
	
	public void changeOrderTerm()
	{
		form.gettxtValidity().setText("");
		String term = form.getchcOrderTerms().getSelectedItem();
		// The validity field is only editable for GTD and GTT terms; it is cleared first so a
		// previous date never survives a term change.
		form.gettxtValidity().setEnabled(term.equalsIgnoreCase("GTD") || term.equalsIgnoreCase("GTT") ? true : false);
		if (term.equalsIgnoreCase("GTD") && (
				form.getchcExchange().getSelectedItem().equalsIgnoreCase("MCX") 
				|| form.getchcExchange().getSelectedItem().equalsIgnoreCase("NCDEX")
				|| form.getchcExchange().getSelectedItem().equalsIgnoreCase("ACE")))
		{
			// The null check covers only the Choice itself; an empty selection gives "", so
			// validity stays blank.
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
	
	public void remarksChanged()
	{
		String t = form.gettxtRemarks().getText();
		t = removeSpecialChars(t).toUpperCase();
		
		// Text is rewritten only when filtering or upper-casing changed it, which avoids setting
		// text inside its own text event on every keystroke.
		if (!t.equals(form.gettxtRemarks().getText()))
		{
			// The caret is saved and restored because setText moves it; if characters were removed
			// the saved position can lie past the new end.
			int cp = form.gettxtRemarks().getCaretPosition();
			form.gettxtRemarks().setText(t);
			form.gettxtRemarks().setCaretPosition(cp);	
		}
	}
	
	public void symbolChanged()
	{
		String t = form.gettxtSymbol().getText();
		if (!t.equals(t.toUpperCase()))
		{
			int cp = form.gettxtSymbol().getCaretPosition();
			form.gettxtSymbol().setText(t.toUpperCase());
			form.gettxtSymbol().setCaretPosition(cp);
		}

		// A title set for a prefilled order is dropped as soon as the symbol is edited, and
		// buySellChange rebuilds the title from the current side.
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
		// Any state other than 1 or 2 falls back to the normal colour. Text fields inside the
		// label panel stay white so input remains readable on the buy or sell background.
		Color clr = state == 1 ? buyColor : (state == 2 ? sellColor : normalColor);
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
	
	public void changeMarket()
	{
		String mkt = form.getchcMktSegment().getSelectedItem();
		
		form.getlblAuction().setEnabled(false);
		form.gettxtAuctionNo().setEnabled(false);
		
		// The auction number fields are enabled only for the AU market segment.
		boolean visible = mkt.equalsIgnoreCase("AU");
		
		form.getlblAuction().setEnabled(visible);
		form.gettxtAuctionNo().setEnabled(visible);
		
		// For MCX and ACE the market segment list is emptied after the auction state has been set.
		if (form.getchcExchange().getSelectedItem().equalsIgnoreCase("MCX") || form.getchcExchange().getSelectedItem().equalsIgnoreCase("ACE"))
			form.getchcMktSegment().removeAll();
	}
	
	public void changeExchange()
	{
		exchange = form.getchcExchange().getSelectedItem();
		
		form.getchcClientCode().getSelectedItem();
				
		ExchangeAttributes eA = null;
		// Exchange attributes come from the multi-client table when several client codes are in
		// use; if there is no entry for the exchange the form is left unchanged.
		if (tradingCalls.isMultipleClientCode)
			eA = (ExchangeAttributes)tradingCalls.multipleClientDetails.exchangePropertiesListForMultiClient.get(exchange.trim().toUpperCase());
		else
			eA = (ExchangeAttributes)tradingCalls.exchangePropertiesList.get(exchange.trim().toUpperCase());
		if (eA == null) return;
		
		form.getchcMktSegment().removeAll();
		// All attribute lists are "^"-separated; for example "RL^AU" gives the two items RL and
		// AU. Each choice is disabled when it holds at most one item.
		StringTokenizer st = new StringTokenizer(eA.getExchangeMarketSegmentList(), "^");
		while (st.hasMoreTokens())
			form.getchcMktSegment().addItem(((String)st.nextToken()).toUpperCase());
		form.getchcMktSegment().setEnabled(form.getchcMktSegment().getItemCount() > 1);

		changeMarket();		// refresh the auction fields for the new market segments
		
		form.getchcOrderTerms().removeAll();
		st = new StringTokenizer(eA.getExchangeTermsList(), "^");
		while (st.hasMoreTokens())
			form.getchcOrderTerms().addItem(((String)st.nextToken()).toUpperCase());
		
		form.getchcDeliveryTerms().removeAll();
		st = new StringTokenizer(eA.getExchangeDeliveryTermsList(), "^");
		while (st.hasMoreTokens())
			form.getchcDeliveryTerms().addItem(((String)st.nextToken()).toUpperCase());
		form.getchcDeliveryTerms().setEnabled(form.getchcDeliveryTerms().getItemCount() > 1);

		form.getchcProduct().removeAll();
		st = new StringTokenizer(eA.getExchangeProductTypesList(), "^");
		while (st.hasMoreTokens())
			form.getchcProduct().addItem(((String)st.nextToken()).toUpperCase());
		form.getchcProduct().setEnabled(form.getchcProduct().getItemCount() > 1);

		// The product and type refreshes run before the OBL early return, so the fields they drive
		// match the new exchange even for OBL orders.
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
				form.getchcType().addItem(((String)st.nextToken()).toUpperCase());
		}
		form.getchcType().setEnabled(form.getchcType().getItemCount() > 1);
		
		changeType();		// refresh the spread fields for the new order types
		
		// For OBL orders the inputs, currency, instrument and expiry lists are kept as they are;
		// only the trading account is rechecked.
		if (isOBLOrder)
		{
			checkValidTradingAccount(exchange, false);
			
			return;
		}
		
		// Inputs are cleared before the instrument and expiry lists are rebuilt.
		clearAllInputs();

		form.getchcCurrency().removeAll();
		st = new StringTokenizer(eA.getExchangeCurrencyList(), "^");
		while (st.hasMoreTokens())
			form.getchcCurrency().addItem(((String)st.nextToken()).toUpperCase());
		form.getchcCurrency().setEnabled(form.getchcCurrency().getItemCount() > 1);
		
		form.getchcInstrument().removeAll();
		st = new StringTokenizer(eA.getExchangeDerivativeInstrumentsList(), "^");
		while (st.hasMoreTokens())
			form.getchcInstrument().addItem(((String)st.nextToken()).toUpperCase());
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
			changeInstrument();
		}
	
		form.getchcOptionType().removeAll();
		st = new StringTokenizer(eA.getExchangeOptionTypesList(), "^");
		while (st.hasMoreTokens())
			form.getchcOptionType().addItem(((String)st.nextToken()).toUpperCase());
		
		form.getchcExpiry().removeAll();
		st = new StringTokenizer(eA.getExpiryDates(), "^");
		while (st.hasMoreTokens())
			form.getchcExpiry().addItem(((String)st.nextToken()).toUpperCase());
		form.getchcExpiry().setEnabled(form.getchcExpiry().getItemCount() > 1);
		
		form.getchcSpreadExpiry().removeAll();
		st = new StringTokenizer(eA.getExpiryDates(), "^");
		while (st.hasMoreTokens())
			form.getchcSpreadExpiry().addItem(((String)st.nextToken()).toUpperCase());
		form.getchcSpreadExpiry().setEnabled(form.getchcSpreadExpiry().getItemCount() > 1);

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
		
		// changeOrderType reads the limit/market list, so it must run after the list is rebuilt.
		changeOrderType();
		
		displayExchangeCode();
		
		// The trading accounts must be loaded before changeDeliveryMark, which looks them up in
		// tradAccountMap.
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
		
		// The quantity is shown in lots only on MCX, NCDEX, ACE or MCXSX and only when the isLot
		// parameter is the string "true"; otherwise it is shown as quantity.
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
		
		// This final setting overrides the disclosed-quantity state set by the earlier steps:
		// disabled for FONSE, enabled for every other exchange.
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
	
	private void displayTradingAccounts()
	{
		tradingAccounts = tradingCalls.getTradingAccountList(form.getchcClientCode().getSelectedItem().trim(), form.getchcExchange().getSelectedItem());
				
		if (tradingAccounts != null && !tradingAccounts.equalsIgnoreCase(""))
		{
			String tradAcc = "";
			String delType = "";
			String tmp = "";
			String clientcode = "";

			form.getchcTradAcc().removeAll();

			StringParser s = new StringParser();

			// Each "^"-separated entry must be "ACCOUNT,DELTYPE"; an entry with no comma makes
			// substring throw.
			String[] accounts  = s.parseString(tradingAccounts, "^");
			for (int i = 0; i < accounts.length; i ++)
			{
				tmp = accounts[i].trim();
				tradAcc = tmp.substring(0, tmp.indexOf(","));
				delType = tmp.substring(tmp.indexOf(",") + 1);

				clientcode = form.getchcClientCode().getSelectedItem().trim();

				tradAccountMap.put(clientcode.toUpperCase() + "." + tradAcc.toUpperCase(), delType);

				if (tradAcc != null && delType != null)
				{
					if (tradingCalls.isMultipleClientCode)
						tradingCalls.multipleClientDetails.multiClientTradAccNameTypeMap.put(tradAcc.trim().toUpperCase(), delType.trim());	
					else
						tradingCalls.tradAccNameTypeMap.put(tradAcc.trim().toUpperCase(), delType.trim());

					// When the configured MTF account matches ignoring case, it is replaced by the
					// spelling from the list.
					if (tradAcc.trim().toUpperCase().equalsIgnoreCase(tradingCalls.mtfTradAcc))
					{
						tradingCalls.mtfTradAcc = tradAcc;
					}

					// The last account whose name contains "DEL" becomes delTradAcc.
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
						
			// Runs only when at least one account came back; an empty result leaves the previous
			// account list in place.
			changeTradingAccount();
		}
	}
		
	private void enableFutureFields()
	{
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
		form.getlblInstrument().setVisible(false);
		form.getchcInstrument().setVisible(false);

		form.getlblExpiry().setVisible(false);
		form.getchcExpiry().setVisible(false);

		form.getlblOptionType().setVisible(false);
		form.getchcOptionType().setVisible(false);

		form.getlblStrikePrice().setVisible(false);
		form.gettxtStrikePrice().setVisible(false);
	}	

	public void changeProduct(){}
	
	private void enableNormalTradeFields()
	{
		form.getlblSpreadExpiry().setVisible(false);
		form.getchcSpreadExpiry().setVisible(false);		
		
		form.getlblPrice().setText("Price");
	}
	
	private void enableSpreadFields()
	{
		form.getlblSpreadExpiry().setVisible(true);
		form.getchcSpreadExpiry().setVisible(true);
		
		form.getlblPrice().setText("Price Diff");
	}
	
	public void changeType()
	{
		String type = form.getchcType().getSelectedItem();
		// The type is compared ignoring case because the items are upper-cased; a null selection
		// gets the normal fields.
		if (type != null && type.equalsIgnoreCase("Spread"))
		{
			enableSpreadFields();
		}
		else
		{
			enableNormalTradeFields();			
		}
		
		// Refreshes the side-dependent state after the price label may have changed.
		buySellChange();
	}
}
