/*
 * Runs a commodity order form for spread, two-leg (2L) and three-leg (3L) orders. It fills the
 * form's choices from exchange attributes and enables leg 2 and leg 3 fields to match the chosen
 * order type. It checks the input and sends new, modify or cancel requests through the
 * trading-calls object. Sending takes two steps: Enter runs submit, which validates and relabels
 * the submit button "Ctrl", and the Control key then runs executeOrder, which picks a request by
 * title. submitFlag carries the validated state between those steps. currentPendingOrder and
 * orderPacketFieldPos, set by setModifyCancelAttributes, supply the existing order's fields for
 * modify and cancel.
 */
package com.belmebex.tradeanywhereexe.tradingui;

import com.belmebex.mp2kmobile.ExchangeAttributes;
import com.belmebex.mp2kmobile.WindowManager;
import com.belmebex.tradeanywhere.security.Scrip;
import com.belmebex.fasttrade.tradingcontrol.TradeAnywhereOrder;
import com.belmebex.fasttrade.tradingcontrol.TradeAnywhereSpreadOrder;
import com.belmebex.ui.grid.GetTicker;
import com.belmebex.ui.grid.GetTickerInterface;
import com.belmebex.ui.grid.SelectSecurityFromServer;
import com.belmebex.util.StringParser;
import com.belmebex.util.dataurl.DataURL;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Font;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Controller for one SpreadOrderForm. It is the key listener for the form and most of its
 * controls, and it receives the chosen ticker when the scrip search dialog calls back through
 * GetTickerInterface.
 */
public class SpreadOrderEntry implements OrderInterface,KeyListener,TextListener,GetTickerInterface
{
	/**
	 * The form whose controls every method reads and writes. It is set once in the constructor and
	 * is never reassigned.
	 */
	private SpreadOrderForm form=null;
	/**
	 * Armed by submit after validation passes, or at once when the button reads Cancel.
	 * executeOrder does nothing unless it is true. Any key that keyPressed does not otherwise
	 * handle clears it, so editing after validation forces a new Enter.
	 */
	private boolean submitFlag=false;
	/**
	 * Supplies the session, client and exchange data, the outgoing order calls and the last
	 * response, which makePendingOrder and onModifyCancelEvent read.
	 */
	private TradeAnywhereTradingCalls tradingCalls=null;
	/**
	 * Maps field names such as "TRANID" or "PRICE" to column positions in currentPendingOrder.
	 * Each value goes through String.valueOf and then Integer.parseInt, so its string form must be
	 * a decimal index.
	 */
	private HashMap orderPacketFieldPos=null;
	private String[] currentPendingOrder=null; // holds reference of the pending order which is to be modified/cancelled.

	/**
	 * Chooses the branch in executeOrder: "SPREAD" places a new order, and "Modify" and "Cancel"
	 * send the matching request. Any other value makes executeOrder do nothing.
	 * onModifyCancelEvent also reads it to decide which pending-order flag to set.
	 */
	public String title; // SPREAD, Modify or Cancel
	public Color formColor= Color.lightGray;
	/**
	 * Scrip search dialog, kept so that a second Down press brings the open dialog to the front
	 * instead of creating another one.
	 */
	private GetTicker gT = null;
	/**
	 * Exchange passed to setValues. setScrip reads it to choose between a quote lookup of the
	 * expiry (NMCE or NCDEX) and the expiry token in the scrip text. It stays null until setValues
	 * runs, so earlier setScrip calls use the scrip's own expiry.
	 */
	private String tmpExchangeName=null;
	/**
	 * Key is "clientCode.tradingAccount" and value is the delivery type that follows the comma in
	 * the account list. displayTradingAccounts fills it and changeTradingAccount reads it. The
	 * code shown never removes entries.
	 */
	private HashMap tradAccountMap=null;
	
	/**
	 * Registers this object as key listener on the form and on its controls, and takes the
	 * background colour from the application's receive parameters. initialize must still be called
	 * to fill the choices.
	 */
	public SpreadOrderEntry(TradeAnywhereTradingCalls tradingCalls, String action,SpreadOrderForm form)
	{		
		this.form=form;
		this.form.addKeyListener(this);
		addKeyListener();
		this.title=action;
		this.tradingCalls=tradingCalls;		
		this.formColor=tradingCalls.app.receiveParams.exerciseOrderBG;
	 	this.form.setBackground(this.formColor);
	 	tradAccountMap = new HashMap();
	}
	
	/**
	 * Fills the form from an outside selection. Exchange and buy/sell apply only when non-empty,
	 * while price and quantity apply whenever non-null, so passing "" clears those fields. The
	 * scrip goes to the leg returned by getLeg, which is 1 for SPREAD, 2 for 2L and 3 for 3L.
	 */
	public void setValues(String exchg, String buySell, String scrip, String price, String qty)
    {
        if (exchg != null && exchg.length() > 0)
        {
            form.getChExchange().select(exchg.toUpperCase());
        }
        if (buySell != null && buySell.length() > 0)
        {
            form.getChBuySellType(1).select(buySell);
            // In SPREAD mode this sets leg 2 to the opposite side of leg 1.
            buySellChange(1);
        }
        if (price != null)
        {
            form.getTxtPrice(1).setText(price);
        }
        if (qty != null)
        {
            form.getTxtTotQty(1).setText(qty);
        }
        int leg = getLeg();
        // Set before setScrip because setScrip reads it to decide how the expiry is chosen.
        tmpExchangeName = exchg;
        setScrip(scrip, leg);

        // The market lot is requested only for these three exchanges, using the symbol setScrip
        // just wrote. loadMarketLot itself acts only on NCDEX and NMCE, so FONSE passes this test
        // but loads nothing.
        String exchng = form.getChExchange().getSelectedItem().trim();
        if (exchng.equalsIgnoreCase("FONSE") ||
            exchng.equalsIgnoreCase("NMCE") ||
            exchng.equalsIgnoreCase("NCDEX"))
        {
            loadMarketLot(exchng, form.getTxtSymbol(leg).getText());
        }
    }
    
	private void setTitle(int buySell)
	{
		if(WindowManager.tradingForm!=null)
			WindowManager.tradingForm.changeTitle(""+title+" Order Form");		
	}

	/**
	 * In SPREAD mode keeps legs 1 and 2 on opposite sides. It reads the changed leg's index and
	 * selects index 0 on the other leg if that index is 1, or index 1 otherwise. Because
	 * initialize adds Buy at index 0 and Sell at index 1, Sell on leg 1 selects Buy on leg 2. Leg
	 * 3 is never touched, and outside SPREAD mode nothing changes.
	 */
	public void buySellChange(int leg)
	{
		if (!form.getChLeg2Or3().getSelectedItem().trim().equalsIgnoreCase("SPREAD")) return;
		int index = 0;
		if (leg == 1)
		{
			index = form.getChBuySellType(1).getSelectedIndex();
			form.getChBuySellType(2).select(index == 1 ? 0 : 1);
		}
		else if (leg == 2)
		{
			index = form.getChBuySellType(2).getSelectedIndex();
			form.getChBuySellType(1).select(index == 1 ? 0 : 1);
		}
	}
	
	/**
	 * An instrument whose name starts with "O" enables the option type and strike fields for that
	 * leg. A change on leg 1 in SPREAD mode rebuilds leg 2's list through loadInstruments(2),
	 * which calls back into instrumentChange(2). That inner call stops there because its leg is 2.
	 * loadSymbols then clears the leg's symbol.
	 */
	public void instrumentChange(int leg)
	{
		boolean option=false;
		String instrument="";
		
		instrument=form.getChInstrument(leg).getSelectedItem().toUpperCase().trim();
		option = instrument.toUpperCase().startsWith("O");		
		enableOptionFields(leg, option);
		// addOptionType only replaces the list for OPTIDX or OPTSTK. For any other instrument the
		// option type choice keeps its items.
		addOptionType(leg, form.getChInstrument(leg).getSelectedItem().trim());
		
		if (leg == 1 && form.getChLeg2Or3().getSelectedItem().trim().equalsIgnoreCase("SPREAD"))
		{
			loadInstruments(2);
		}
		loadSymbols(leg);
		
	}
	
	/**
	 * Applies the field layout for the chosen order type and relabels the price: in SPREAD mode
	 * leg 1's price holds a price difference. Every path ends in clearAllInputs, so switching type
	 * drops entered prices, quantities and non-index symbols and resets the submit label.
	 */
	public void spreadTypeChange()
	{
		String ch = form.getChLeg2Or3().getSelectedItem().trim();
        if (ch.equalsIgnoreCase("SPREAD"))
        {
            enableSpreadNormalFields();
            form.getLblPrice().setText("Price Diff.");
        }
        else if (ch.equalsIgnoreCase("2L"))
        {
            enableLeg2Fields();
            form.getLblPrice().setText("Price");
        }
        else if (ch.equalsIgnoreCase("3L"))
        {
            enableLeg3Fields();
            form.getLblPrice().setText("Price");
        }
        clearAllInputs();
	}
	
	/**
	 * Forces the symbol to upper case without moving the caret. The caret position is saved first
	 * because setText resets it. In SPREAD mode leg 1's symbol is copied to leg 2 and normalised
	 * there. That recursive call is for leg 2, so it goes only one level deep.
	 */
	public void symbolChanged(int leg)
	{
		String t = form.getTxtSymbol(leg).getText();
        if (!t.equals(t.toUpperCase()))
        {
            int cp = form.getTxtSymbol(leg).getCaretPosition();
            form.getTxtSymbol(leg).setText(t.toUpperCase());
            form.getTxtSymbol(leg).setCaretPosition(cp);
        }
        if (leg == 1 && form.getChLeg2Or3().getSelectedItem().trim().equalsIgnoreCase("SPREAD"))
        {
        	form.getTxtSymbol(2).setText(form.getTxtSymbol(1).getText().trim());
        	symbolChanged(2);
        }
	}
	
	/**
	 * Returns without change when no exchange is selected. Otherwise it empties the getChTradAcc
	 * choice, and displayTradingAccounts rebuilds the trading-account list for the current client
	 * code.
	 */
	public void changeExchange()
	{
		String exchange= form.getChExchange().getSelectedItem();
		if (exchange==null) return;		
		form.getChTradAcc().removeAll();
		displayTradingAccounts();
	}
	
	private void enableFutureFields()
	{
	} 
	
	private void enableOptionsFields()
	{
	}
	
	private void enableCashFields()
	{
	}
	
	/**
	 * SPREAD layout. Legs 2 and 3 are first fully disabled, then only leg 2's expiry, cover,
	 * open/close and instrument choices are turned back on. Leg 2's buy/sell, symbol, price and
	 * quantity stay locked, because leg 2 copies leg 1's symbol and takes the opposite side. The
	 * term is limited to IOC.
	 */
	private void enableSpreadNormalFields()
	{
        boolean option = false;
        boolean stock = false;
        String instrument = "";
        
        enableLeg2Fields(false);
        enableLeg3Fields(false);

        instrument = form.getChInstrument(1).getSelectedItem().trim().toUpperCase();
        option = instrument.startsWith("O");
        // Leg 2's option fields follow leg 1's instrument, since in SPREAD mode both legs trade
        // the same kind of contract.
        enableOptionFields(2, option);
        form.getChExpDate(2).setEnabled(true);
        if (option)
        {
            addOptionType(1, form.getChInstrument(1).getSelectedItem().trim());
            addOptionType(2, form.getChInstrument(1).getSelectedItem().trim());
        }
        form.getChCoverUnCover(2).setEnabled(true);
        form.getChOpenClose(2).setEnabled(true);
        form.getChInstrument(2).setEnabled(true);
        form.getChInstrument(2).removeAll();
        form.getChInstrument(2).addItem("FUTCOM");
        form.getChInstrument(2).addItem("COMMODITY");
        // instrumentChange(2) clears leg 2's symbol through loadSymbols. The symbolChanged(1) call
        // below refills it from leg 1.
        instrumentChange(2);
        form.getChTerm().removeAll();
        form.getChTerm().addItem("IOC");
        buySellChange(1);
        // buySellChange(1) and symbolChanged(1) run last so that leg 2 matches leg 1 after the
        // rebuild.
        symbolChanged(1);
	}
	
	/**
	 * 2L layout: leg 2 becomes editable, leg 3 is locked and the term choice holds only IOC.
	 */
	private void enableLeg2Fields()
	{			
		enableLeg2Fields(true);
        enableLeg3Fields(false);
        form.getChTerm().removeAll();
        form.getChTerm().addItem("IOC");
	}
	
	/**
	 * 3L layout: legs 2 and 3 are both editable and the term choice holds only IOC.
	 */
	private void enableLeg3Fields()
	{
        enableLeg2Fields(true);
        enableLeg3Fields(true);

        form.getChTerm().removeAll();
        form.getChTerm().addItem("IOC");
	}
	
	/**
	 * Turns all leg 2 inputs on or off together. When enabling, it rebuilds the instrument list
	 * with the same two entries as loadInstruments but without calling instrumentChange, and
	 * loadSymbols clears the leg 2 symbol. When disabling, only the option fields are switched
	 * off, and the instrument choice keeps its enabled state.
	 */
	private void enableLeg2Fields(boolean enable)
	{
        boolean option = false;
        String instrument = "";
        Choice chInstrument = null;
        form.getChBuySellType(2).setEnabled(enable);
        form.getChCoverUnCover(2).setEnabled(enable);
        form.getChOpenClose(2).setEnabled(enable);
        form.getTxtSymbol(2).setEditable(enable);
        form.getChExpDate(2).setEnabled(enable);
        chInstrument = form.getChInstrument(2);
        if(enable)
        {
            chInstrument.setEnabled(true);
            chInstrument.removeAll();
            chInstrument.addItem("FUTCOM");
            chInstrument.addItem("COMMODITY");
            instrument = form.getChInstrument(2).getSelectedItem().trim().toUpperCase();
            option = instrument.startsWith("O");
            enableOptionFields(2, option);
            loadSymbols(2);
        }
        else
        	enableOptionFields(2, false);
        // Price and quantity get both setEnabled and setEditable, so a disabled leg can neither
        // take focus nor accept typing.
        form.getTxtPrice(2).setEnabled(enable);
        form.getTxtTotQty(2).setEnabled(enable);
        form.getTxtPrice(2).setEditable(enable);
        form.getTxtTotQty(2).setEditable(enable);
	}

	/**
	 * Same pattern for leg 3, except that the instrument choice is switched directly and its list
	 * is not rebuilt. The "O" test here uses the item's own case, with no upper-casing.
	 */
	private void enableLeg3Fields(boolean enable)
	{
        boolean option = false;
        String instrument = "";
        form.getChBuySellType(3).setEnabled(enable);
        form.getChCoverUnCover(3).setEnabled(enable);
        form.getChOpenClose(3).setEnabled(enable);
        form.getTxtSymbol(3).setEditable(enable);
        form.getChInstrument(3).setEnabled(enable);
        form.getChExpDate(3).setEnabled(enable);
        if(enable)
        {
            instrument = form.getChInstrument(3).getSelectedItem().trim();
            option = instrument.startsWith("O");
            enableOptionFields(3, option);
            loadSymbols(3);
        }
        else
            enableOptionFields(3, enable);
        form.getTxtPrice(3).setEnabled(enable);
        form.getTxtTotQty(3).setEnabled(enable);
        form.getTxtPrice(3).setEditable(enable);
        form.getTxtTotQty(3).setEditable(enable);
	}
    
	/**
	 * The option type choice and strike field follow enable. When enabling, the option types are
	 * refreshed from the leg's current instrument.
	 */
	private void enableOptionFields(int leg, boolean enable)
    {
        Choice chOpt = null;

        chOpt = form.getChOptType(leg);
        chOpt.setEnabled(enable);
        form.getTxtStkPrice(leg).setEditable(enable);
        form.getTxtStkPrice(leg).setEnabled(enable);
        
        if (enable)
        {
            addOptionType(leg, form.getChInstrument(leg).getSelectedItem().trim());
        }
	}
	
	/**
	 * Replaces the option types with PE and CE only for OPTIDX or OPTSTK, compared without regard
	 * to case. Any other instrument keeps the existing items, such as the "XX" placeholder from
	 * initialize.
	 */
	private void addOptionType(int leg, String instrument)
    {
        Choice chOpt = null;
        chOpt = form.getChOptType(leg);
        if (instrument.trim().equalsIgnoreCase("OPTIDX") || instrument.trim().equalsIgnoreCase("OPTSTK"))
        {
            chOpt.removeAll();
            chOpt.add("PE");
            chOpt.add("CE");
        }
    }

	 /**
	  * Prices and quantities of all three legs are always blanked. A symbol is kept only when its
	  * leg's instrument ends in "IDX".
	  */
	 private void clearAllInputs()
	 {
	 	form.getTxtPrice(1).setText("");
	 	form.getTxtTotQty(1).setText("");
	 	form.getTxtPrice(2).setText("");
	 	form.getTxtTotQty(2).setText("");
	 	form.getTxtPrice(3).setText("");
	 	form.getTxtTotQty(3).setText("");
	 		 	
	 	if (!form.getChInstrument(1).getSelectedItem().trim().toUpperCase().endsWith("IDX"))
	 		form.getTxtSymbol(1).setText("");
	 	if (!form.getChInstrument(2).getSelectedItem().trim().toUpperCase().endsWith("IDX"))
	 		form.getTxtSymbol(2).setText("");
	 	if (!form.getChInstrument(3).getSelectedItem().trim().toUpperCase().endsWith("IDX"))
	 		form.getTxtSymbol(3).setText("");
	 	
	 	form.getBtnSubmit().setLabel("Submit"); // reset the label of submit to submit mode if it is in ctrl mode.
	}

	 /**
	  * Acts by the cancel button's label. "Clear" wipes the inputs. "Close" disposes the order
	  * window, removes the form's components and drops tradingCalls.tradingOrderForm. Any other
	  * label does nothing.
	  */
	 public void clear()
	 {
	 	if(form.getBtnCancel().getLabel().trim().equalsIgnoreCase("Clear"))
			clearAllInputs();
		else if(form.getBtnCancel().getLabel().trim().equalsIgnoreCase("Close"))
		{
		    tradingCalls.windowManager.disposeOrderForm();
		    form.removeAll();
		    tradingCalls.tradingOrderForm=null;
		}
	 }
   
	 /**
	  * Fills the form once after construction. It returns without changes if tradingCalls, form or
	  * ClientCode is null. Market, delivery terms and expiry lists come from the NCDEX entry of
	  * exchangePropertiesList. If that entry is missing, the method stops after the trading
	  * accounts and leaves the buy/sell, instrument and leg choices unfilled. It ends by selecting
	  * the first order type.
	  */
	 public void initialize()
	 {
	 	if(tradingCalls==null)
	 		return;
	 	if(form==null) 	
	 		return;
	 	if(tradingCalls.ClientCode==null)	
	 		return;
	 	// Non-dealers get SELF plus their own reference codes and a fixed, read-only client code.
	 	// Dealers get the active client code, left enabled, and only SELF.
	 	if(tradingCalls.isDealer==false)
	 	{
	 		form.getChAccRefCode().addItem( "SELF" );
			// Reference codes are separated by "^" and upper-cased, so "ab^cd" adds "AB" and "CD"
			// after SELF.
			StringTokenizer st=new StringTokenizer(tradingCalls.accRefCodeList.trim(),"^");
			while(st.hasMoreTokens())
				form.getChAccRefCode().addItem(st.nextToken().toUpperCase());
			form.getChAccRefCode().select(0);
	 		form.getTxtClientCode().setText(tradingCalls.ClientCode);
	 		form.getTxtClientCode().setEditable(false);
	 	}
	 	else
	 	{
	 		form.getTxtClientCode().setText(tradingCalls.activeClientCode);
	 		form.getTxtClientCode().setEnabled(true);
	 		form.getChAccRefCode().addItem( "SELF" );
	 	}
	 	displayTradingAccounts();
	 	form.getChMarket().removeAll();
    	ExchangeAttributes eA=null;
    	eA = (ExchangeAttributes)tradingCalls.exchangePropertiesList.get("NCDEX");
		if(eA==null) return;
    	StringTokenizer st=new StringTokenizer(eA.getExchangeMarketSegmentList(),"^");
    	while(st.hasMoreTokens())
    		form.getChMarket().addItem(st.nextToken().toUpperCase());
    	
    	this.form.getchcDeliveryTerms().removeAll();
		st=new StringTokenizer(eA.getExchangeDeliveryTermsList(),"^");
		while(st.hasMoreTokens())
			form.getchcDeliveryTerms().addItem(st.nextToken().toUpperCase());

		// The delivery terms choice is enabled only when there is more than one term to pick from.
		form.getchcDeliveryTerms().setEnabled(form.getchcDeliveryTerms().getItemCount()>1);

	 	// Buy must sit at index 0 and Sell at index 1, because buySellChange and the leg 2
	 	// mirroring rely on these positions.
	 	form.getChBuySellType(1).addItem("Buy");
	 	form.getChBuySellType(1).addItem("Sell");
	 	form.getChBuySellType(2).addItem("Buy");
	 	form.getChBuySellType(2).addItem("Sell");
	 	form.getChBuySellType(3).addItem("Buy");
	 	form.getChBuySellType(3).addItem("Sell");
	 	
	 	// Each loadInstruments call also runs instrumentChange, which sets the option fields and
	 	// clears that leg's symbol.
	 	loadInstruments(1);
	 	loadInstruments(2);
	 	loadInstruments(3);

	 	// "XX" is the option type shown until addOptionType replaces the list for an option
	 	// instrument.
	 	form.getChOptType(1).addItem("XX");
	 	form.getChOptType(2).addItem("XX");
	 	form.getChOptType(3).addItem("XX");

	 	loadExpiryDates(1);
	 	loadExpiryDates(2);
	 	loadExpiryDates(3);
	 	
	 	form.getTxtMarketLot(1).setEditable(false);    	
	 	form.getTxtMarketLot(2).setEditable(false);
	 	form.getTxtMarketLot(3).setEditable(false);

        form.getTxtMarketLot(1).setEnabled(false);    	
	 	form.getTxtMarketLot(2).setEnabled(false);
	 	form.getTxtMarketLot(3).setEnabled(false);
	 	
	 	// Choice.select does not fire an item event, so spreadTypeChange is called directly to
	 	// apply the layout for the first order type.
	 	form.getChLeg2Or3().select(0);
	 	
	 	spreadTypeChange();	 	
	 }
	  
	 public void quit()
	 {	
	 		
	 }
	 
	 /**
	  * First press of the two-step confirm. With the label Submit or Modify it validates, and on
	  * success shows the prompt and relabels the button Ctrl. With Cancel it arms at once without
	  * validation. With Ctrl and submitFlag set, it sends the order and disarms.
	  */
	 @SuppressWarnings("deprecation")
	public void submit()
	 {	
		Date date = new Date();
	 	// The old Date getters count months from 0 and years from 1900, hence the +1 and +1900.
	 	// For example, month index 2 prints as 3.
	 	String msg = "Press Ctrl to Submit ... [ "+date.getDate()+"/"+(date.getMonth()+1)+"/"+(date.getYear()+1900) +"  "+ 
	 	date.getHours()+":"+date.getMinutes()+":"+date.getSeconds()+" ]";	 			
	 	
	 	if (form.getBtnSubmit().getLabel().trim().equalsIgnoreCase("Submit") || form.getBtnSubmit().getLabel().equalsIgnoreCase("Modify"))
	 	{
	 		submitFlag = validatefields();
			if(submitFlag)
			{
				form.getLblStatusBar().setText(msg);
				form.getBtnSubmit().setLabel("Ctrl");
			}
	 	}
	 	else if (form.getBtnSubmit().getLabel().trim().equalsIgnoreCase("Cancel"))
	 	{
	 		form.getLblStatusBar().setText(msg);
	 		form.getBtnSubmit().setLabel("Ctrl");
	 		submitFlag=true;
	 	}
	 	else if(submitFlag && form.getBtnSubmit().getLabel().trim().equalsIgnoreCase("Ctrl"))
	 	{
	 		executeOrder(); // If a order which is to be confirmed.
	 		submitFlag = false;
	 	}
	 }
	 
	 /**
	  * Every leg gets the same two instruments. instrumentChange then applies the option toggling
	  * and clears the leg's symbol.
	  */
	 private void loadInstruments(int leg)
	 {
	 	Choice chInstrument = form.getChInstrument(leg);	 	
		chInstrument.removeAll();
		
	 	chInstrument.addItem("FUTCOM");
	 	chInstrument.addItem("COMMODITY");
	 	
	 	instrumentChange(leg);
	 }

	 /**
	  * enable(true) is the older form of setEnabled(true). Calling symbolChanged with empty text
	  * also blanks leg 2 when this is leg 1 in SPREAD mode.
	  */
	 private void loadSymbols(int leg)
	 {
	 	TextField txtSymbol = form.getTxtSymbol(leg);

	 	txtSymbol.setText("");
	 	txtSymbol.enable(true);
        
	 	symbolChanged(leg);
	 }

	 /**
	  * The expiry list comes from the NCDEX attributes, split on "^" and upper-cased. If the NCDEX
	  * entry is missing, the choice is left empty.
	  */
	 private void loadExpiryDates(int leg)
	 {
    	Choice chExpiryDt = form.getChExpDate(leg);
    	
		chExpiryDt.removeAll();
		ExchangeAttributes eA = null;
		eA = (ExchangeAttributes)tradingCalls.exchangePropertiesList.get("NCDEX");
		if(eA==null) return;
		StringTokenizer st = new StringTokenizer(eA.getExpiryDates(),"^");
		while( st.hasMoreTokens() )
			chExpiryDt.add( st.nextToken().toUpperCase() );
	 }

	 /**
	  * Concatenates the tokens between commas, so "1,234.50" becomes "1234.50". StringTokenizer
	  * throws on null input.
	  */
	 private String removeCommas(String price)
	 {
        String tmp=new String();
        StringTokenizer st=new StringTokenizer(price,",");
        while(st.hasMoreTokens())
                tmp+=st.nextToken();
        return tmp;
	 }

	 /**
	  * Checks the form for the selected order type. The first failing check shows a message,
	  * focuses its field and returns false. Any parse failure from Integer.parseInt,
	  * Double.valueOf, Float.valueOf or the Date constructor jumps to the catch. That catch
	  * reports tmp, the label of the check in progress, followed by "should be an Integer". For
	  * this reason tmp is set, and the field focused, before each parse.
	  */
	 private boolean validatefields()
	 {
	 	String tmp = "";
	 	String val = "";
	 	int iVal = 0;
        double dVal = 0;
        try
        {
            if (form.getChLeg2Or3().getSelectedItem().trim().equalsIgnoreCase("SPREAD"))  // Spread types validation
            {
                tmp="For Spread normal orders symbol(Leg1) ";
                if(form.getTxtSymbol(1).getText().trim().length()<=0)
                {
                    showMessageOnOrderForm(tmp+" should not be empty",false,(TradeAnywhereSpreadOrder)null);
                    form.getTxtSymbol(1).requestFocus();
                    return false;
                }
                // Option legs need a strike price above zero. The "O" test uses the raw choice
                // item and is case-sensitive.
                if (form.getChInstrument(1).getSelectedItem().startsWith("O"))
                {
                    tmp = "Strike Price (Leg1) ";
                    val = form.getTxtStkPrice(1).getText().trim();
                    form.getTxtStkPrice(1).requestFocus();
                    dVal = Double.valueOf(val).doubleValue();
                    if (dVal <= 0)
                    {
                        showMessageOnOrderForm(tmp + " should be greater than zero", false,(TradeAnywhereSpreadOrder)null);
                        form.getTxtStkPrice(1).requestFocus();
                        return false;
                    }
                }
                if (form.getChInstrument(2).getSelectedItem().startsWith("O"))
                {
                	tmp = "Strike Price (Leg2) ";
                    val = form.getTxtStkPrice(2).getText().trim();
                    form.getTxtStkPrice(2).requestFocus();
                    dVal = Double.valueOf(val).doubleValue();
                    if (dVal <= 0)
                    {
                        showMessageOnOrderForm(tmp + " should be greater than zero", false,(TradeAnywhereSpreadOrder)null);
                        form.getTxtStkPrice(2).requestFocus();
                        return false;
                    }
                }

                // Leg 1 quantity must parse as an int and be positive, so "0" or "-5" fail here
                // and "abc" fails through the catch.
                tmp="For Spread normal orders total Quantity(Leg1) ";
                val = form.getTxtTotQty(1).getText().trim();
                form.getTxtTotQty(1).requestFocus();
                iVal = Integer.parseInt(val);
                if(iVal <= 0)
                {
                    showMessageOnOrderForm(tmp+" should be greater than zero",false,(TradeAnywhereSpreadOrder)null);
                    form.getTxtTotQty(1).requestFocus();
                    return false;
                }
                iVal = 0;

                tmp="For Spread normal order price diff. ";
                val = form.getTxtPrice(1).getText().trim();
                form.getTxtPrice(1).requestFocus();
                // The price difference only has to parse as a float. Its sign and size are not
                // checked, so zero or a negative difference passes.
                Float.valueOf(val).floatValue();

                // Expiry items are parsed with the old Date(String) constructor, and an unreadable
                // item is reported through the catch. Leg 2 must expire strictly after leg 1, so
                // equal expiries are rejected.
                tmp = "For Spread normal orders expiry date of Leg2 should be greater than expiry date Leg1";
            	long d1 = (new Date(form.getChExpDate(1).getSelectedItem().trim())).getTime();
                long d2 = (new Date(form.getChExpDate(2).getSelectedItem().trim())).getTime();
                if (d2 <= d1)
                {
                	showMessageOnOrderForm(tmp, false,(TradeAnywhereSpreadOrder)null);
                    form.getChExpDate(2).requestFocus();
                    return false;
                }
            }
            else if(form.getChLeg2Or3().getSelectedItem().trim().equalsIgnoreCase("2L"))  // 2 legs validation
            {
                // 2L mode checks leg 1 and leg 2 in the same way: symbol present, positive strike
                // for option legs, positive quantity, and a price that is either blank, "Market"
                // or a number.
                tmp="For Leg2 orders symbol(Leg1) ";
                if(form.getTxtSymbol(1).getText().trim().length()<=0)
                {
                    showMessageOnOrderForm(tmp+" should not be empty",false,(TradeAnywhereSpreadOrder)null);
                    form.getTxtSymbol(1).requestFocus();
                    return false;
                }
                if (form.getChInstrument(1).getSelectedItem().startsWith("O"))
                {
                    tmp = "Strike Price (Leg1) ";
                    val = form.getTxtStkPrice(1).getText().trim();
                    form.getTxtStkPrice(1).requestFocus();
                    dVal = Double.valueOf(val).doubleValue();
                    if (dVal <= 0)
                    {
                        showMessageOnOrderForm(tmp + " should be greater than zero", false,(TradeAnywhereSpreadOrder)null);
                        form.getTxtStkPrice(1).requestFocus();
                        return false;
                    }
                }

                tmp ="For Leg2 orders symbol(Leg2) ";
                if(form.getTxtSymbol(2).getText().trim().length()<=0)
                {
                    showMessageOnOrderForm(tmp+" should not be empty",false,(TradeAnywhereSpreadOrder)null);
                    form.getTxtSymbol(2).requestFocus();
                    return false;
                }
                if (form.getChInstrument(2).getSelectedItem().startsWith("O"))
                {
                	tmp = "Strike Price (Leg2) ";
                    val = form.getTxtStkPrice(2).getText().trim();
                    form.getTxtStkPrice(2).requestFocus();
                    dVal = Double.valueOf(val).doubleValue();
                    if (dVal <= 0)
                    {
                        showMessageOnOrderForm(tmp + " should be greater than zero", false,(TradeAnywhereSpreadOrder)null);
                        form.getTxtStkPrice(2).requestFocus();
                        return false;
                    }
                }
                tmp = "For Leg 2 orders total quantity(Leg1) ";
                val = form.getTxtTotQty(1).getText().trim();
                form.getTxtTotQty(1).requestFocus();
                iVal = Integer.parseInt(val);
                if(iVal<=0)
                {
                    showMessageOnOrderForm(tmp+" should be greater than zero",false,(TradeAnywhereSpreadOrder)null);
                    form.getTxtTotQty(1).requestFocus();
                    return false;
                }
                iVal = 0;
                tmp="For Leg 2 orders price (Leg1) ";
                // An empty price is rewritten as "Market", which submitSpreadOrder turns into
                // market flag "1" and price 0. Any other text must parse as a float.
                if (form.getTxtPrice(1).getText().trim().equalsIgnoreCase(""))
                	form.getTxtPrice(1).setText("Market");
                else if (!form.getTxtPrice(1).getText().trim().equalsIgnoreCase("Market"))
                {
                	 form.getTxtPrice(1).requestFocus();
                	 Float.valueOf(form.getTxtPrice(1).getText().trim()).floatValue();
                }

                tmp = "For Leg 2 orders total quantity(Leg2) ";
                val = form.getTxtTotQty(2).getText().trim();
                form.getTxtTotQty(2).requestFocus();
                iVal = Integer.parseInt(val);
                if(iVal<=0)
                {
                    showMessageOnOrderForm(tmp+" should be greater than zero",false,(TradeAnywhereSpreadOrder)null);
                    form.getTxtTotQty(2).requestFocus();
                    return false;
                }
                iVal = 0;
                tmp="For Leg 2 order price(Leg2) ";
                if (form.getTxtPrice(2).getText().trim().equalsIgnoreCase(""))
                	form.getTxtPrice(2).setText("Market");
                else if (!form.getTxtPrice(2).getText().trim().equalsIgnoreCase("Market"))
                {
                	form.getTxtPrice(2).requestFocus();
                	Float.valueOf(form.getTxtPrice(2).getText().trim()).floatValue();               	
                }
            }
            else // Leg 3 validations
            {
                // 3L mode also requires a symbol on leg 3. Only leg 1's quantity must be positive.
                tmp="For Leg3 orders symbol(Leg1) ";
                if(form.getTxtSymbol(1).getText().trim().length()<=0)
                {
                    showMessageOnOrderForm(tmp+" should not be empty",false,(TradeAnywhereSpreadOrder)null);
                    form.getTxtSymbol(1).requestFocus();
                    return false;
                }
                if (form.getChInstrument(1).getSelectedItem().startsWith("O"))
                {
                    tmp = "Strike Price (Leg1) ";
                    val = form.getTxtStkPrice(1).getText().trim();
                    form.getTxtStkPrice(1).requestFocus();
                    dVal = Double.valueOf(val).doubleValue();
                    if (dVal <= 0)
                    {
                        showMessageOnOrderForm(tmp + " should be greater than zero", false,(TradeAnywhereSpreadOrder)null);
                        form.getTxtStkPrice(1).requestFocus();
                        return false;
                    }
                }

                tmp="For Leg3 orders  symbol(Leg2) ";
                if(form.getTxtSymbol(2).getText().trim().length()<=0)
                {
                    showMessageOnOrderForm(tmp+" should not be empty",false,(TradeAnywhereSpreadOrder)null);
                    form.getTxtSymbol(2).requestFocus();
                    return false;
                }
                if (form.getChInstrument(2).getSelectedItem().startsWith("O"))
                {
                	tmp = "Strike Price (Leg2) ";
                    val = form.getTxtStkPrice(2).getText().trim();
                    form.getTxtStkPrice(2).requestFocus();
                    dVal = Double.valueOf(val).doubleValue();
                    if (dVal <= 0)
                    {
                        showMessageOnOrderForm(tmp + " should be greater than zero", false,(TradeAnywhereSpreadOrder)null);
                        form.getTxtStkPrice(2).requestFocus();
                        return false;
                    }
                }
                
                tmp="For Leg3 orders  symbol(Leg3) ";
                if(form.getTxtSymbol(3).getText().trim().length()<=0)
                {
                    showMessageOnOrderForm(tmp+" should not be empty",false,(TradeAnywhereSpreadOrder)null);
                    form.getTxtSymbol(3).requestFocus();
                    return false;
                }
                if (form.getChInstrument(3).getSelectedItem().startsWith("O"))
                {
                	tmp = "Strike Price (Leg3) ";
                    val = form.getTxtStkPrice(3).getText().trim();
                    form.getTxtStkPrice(3).requestFocus();
                    dVal = Double.valueOf(val).doubleValue();
                    if (dVal <= 0)
                    {
                        showMessageOnOrderForm(tmp + " should be greater than zero", false,(TradeAnywhereSpreadOrder)null);
                        form.getTxtStkPrice(3).requestFocus();
                        return false;
                    }
                }
                tmp = "For Leg 3 order total quantity(Leg1) ";
                val=form.getTxtTotQty(1).getText().trim();
                form.getTxtTotQty(1).requestFocus();
                iVal = Integer.parseInt(val);
                if(iVal<=0)
                {
                    showMessageOnOrderForm(tmp+" should be greater than zero",false,(TradeAnywhereSpreadOrder)null);
                    form.getTxtTotQty(1).requestFocus();
                    return false;
                }
                iVal = 0;
                tmp="For Leg 3 orders price (Leg1) ";
                if (form.getTxtPrice(1).getText().trim().equalsIgnoreCase(""))
                	form.getTxtPrice(1).setText("Market");
                else if (!form.getTxtPrice(1).getText().trim().equalsIgnoreCase("Market"))
                {
                	form.getTxtPrice(1).requestFocus();
                	Float.valueOf(form.getTxtPrice(1).getText().trim()).floatValue();
                }
                
                // The leg 2 and leg 3 quantities only have to parse as integers. Their sign is not
                // checked here.
                tmp = "For Leg 3 orders total quantity(Leg2) ";
                val = form.getTxtTotQty(2).getText().trim();
                form.getTxtTotQty(2).requestFocus();
                Integer.parseInt(val);
                tmp="For Leg 2 orders price (Leg2)";
                if (form.getTxtPrice(2).getText().trim().equalsIgnoreCase(""))
                	form.getTxtPrice(2).setText("Market");
                else if (!form.getTxtPrice(2).getText().trim().equalsIgnoreCase("Market"))
                {
                	 form.getTxtPrice(2).requestFocus();
                	 Float.valueOf(form.getTxtPrice(2).getText().trim()).floatValue();
                }
                
                tmp = "For Leg 3 orders total quantity(Leg3) ";
                val = form.getTxtTotQty(3).getText().trim();
                form.getTxtTotQty(3).requestFocus();
                Integer.parseInt(val);
                tmp="For Leg 3 orders price (Leg3)";
                if (form.getTxtPrice(3).getText().trim().equalsIgnoreCase(""))
                	form.getTxtPrice(3).setText("Market");
                else if (!form.getTxtPrice(3).getText().trim().equalsIgnoreCase("Market"))
                {
	                form.getTxtPrice(3).requestFocus();
	                Float.valueOf(form.getTxtPrice(3).getText().trim()).floatValue();                
                }
           }
            // These checks apply to every order type. An empty client code also opens the client
            // search for dealers, but still returns false, so the user must submit again.
            if(form.getTxtClientCode().getText().trim().equalsIgnoreCase(""))
            {
                this.showMessageOnOrderForm("Client code can't be empty",false,(TradeAnywhereSpreadOrder)null);
                this.openClientInformation();
                return false;
            }
            // The item count is tested first because an empty Choice returns null from
            // getSelectedItem.
            if(form.getchcTradingAccount().getItemCount() == 0 || form.getchcTradingAccount().getSelectedItem().trim().equalsIgnoreCase(""))
            {
                this.showMessageOnOrderForm("Trading Account can't be empty",false,(TradeAnywhereSpreadOrder)null);
                return false;
            }
        }
        catch(Exception e)
        {
	 		showMessageOnOrderForm(tmp+" should be an Integer",false,(TradeAnywhereSpreadOrder)null);
	 		return false;
        }
        return true;
	}

	 /**
	  * Always writes the message in bold to the status bar. Only when trading is true and order is
	  * non-null is it also passed to tradingCalls.showMessage, prefixed with the order's string
	  * and wrapped in brackets. Callers cast null to TradeAnywhereSpreadOrder because a bare null
	  * would match both overloads.
	  */
	 public void showMessageOnOrderForm(String message,boolean trading,TradeAnywhereSpreadOrder order)
	 {
        form.getLblStatusBar().setFont(new java.awt.Font("Arial", Font.BOLD, 11));
        form.getLblStatusBar().setText(message);
        if(trading && order!=null)
        {
            message=order.getOrderString()+"["+message+"]";
            tradingCalls.showMessage(message);
        }
	 }
   
	 /**
	  * Same behaviour for a TradeAnywhereOrder. onModifyCancelEvent uses this overload.
	  */
	 public void showMessageOnOrderForm(String message,boolean trading,TradeAnywhereOrder order)
	 {
        form.getLblStatusBar().setFont(new java.awt.Font("Arial", Font.BOLD, 11));
        form.getLblStatusBar().setText(message);
        if(trading && order!=null)
        {
            message=order.getOrderString()+"["+message+"]";
            tradingCalls.showMessage(message);
        }
	 }

	 /**
	  * Builds and sends a new multi-leg order. Each symbol is mapped to its exchange code, or kept
	  * as typed, and makeSID adds the expiry and option details. Leg 2's side and product are
	  * always sent. Leg 2's quantity and market flag, and all leg 3 values, are read only outside
	  * SPREAD mode, and in SPREAD mode leg 3's code is blanked. Leg 1's quantity is cleared and
	  * refocused whether the call succeeds or throws.
	  */
	 public void submitSpreadOrder()
	 {
        String scripCode1 = getScripCodeGivenByExchange(form.getTxtSymbol(1).getText().trim().toUpperCase(),form.getChExchange().getSelectedItem().trim().toUpperCase(),1);
        String scripCode2 = getScripCodeGivenByExchange(form.getTxtSymbol(2).getText().trim().toUpperCase(),form.getChExchange().getSelectedItem().trim().toUpperCase(),2);
        String scripCode3 = getScripCodeGivenByExchange(form.getTxtSymbol(3).getText().trim().toUpperCase(),form.getChExchange().getSelectedItem().trim().toUpperCase(),3);
		
        tradingCalls.app.showStatus.setMessage("");

        /* make scripcodes with option and expiry details */
        scripCode1 = makeSID(scripCode1, 1).trim();
        scripCode2 = makeSID(scripCode2, 2).trim();
        scripCode3 = makeSID(scripCode3, 3).trim();

        // One of SPREAD, 2L or 3L. It is passed through as the order type and selects which leg
        // values are read below.
        String orderType = form.getChLeg2Or3().getSelectedItem().trim();
        String product1 = "";
        String product2 = "";
        String product3 = "";
        int quantity2 = 0;
        int quantity3 = 0;
        String market2="0";
        String market3="0";
        String buySell2="";
        String buySell3="";

        // Only an instrument starting with "F" is sent as FUTURE. Every other instrument is sent
        // as OPTION.
        if (form.getChInstrument(1).getSelectedItem().startsWith("F"))
			product1 = "FUTURE";
		else
			product1 = "OPTION";
			
        buySell2 = form.getChBuySellType(2).getSelectedItem().trim().equalsIgnoreCase("Buy")?"B":"S";
                
		if (form.getChInstrument(2).getSelectedItem().startsWith("F"))
			product2 = "FUTURE";
		else
			product2 = "OPTION";
			
        if (!orderType.equalsIgnoreCase("SPREAD"))
        {
	        quantity2=Integer.parseInt(form.getTxtTotQty(2).getText().trim());        
	    	// Market flag "1" means a blank or "Market" price and "0" means a priced leg. Leg 1's
	    	// marketClose argument below uses the same rule.
	    	market2 =form.getTxtPrice(2).getText().trim().equalsIgnoreCase("Market") || form.getTxtPrice(2).getText().trim().length()<=0?"1":"0";        
				
	        if (orderType.equalsIgnoreCase("3L"))
	        {
		        quantity3=Integer.parseInt(form.getTxtTotQty(3).getText().trim());
		        market3 =form.getTxtPrice(3).getText().trim().equalsIgnoreCase("Market") || form.getTxtPrice(3).getText().trim().length()<=0?"1":"0";       
	            buySell3 = form.getChBuySellType(3).getSelectedItem().trim().equalsIgnoreCase("Buy")?"B":"S";	        
	          	if (form.getChInstrument(3).getSelectedItem().startsWith("F"))
					product3 = "FUTURE";
				else
					product3 = "OPTION";
	        }
        }
        else
            scripCode3 = "";

	 	// The status shows the pending message before the call, so a thrown exception replaces it
	 	// in the catch.
	 	showMessageOnOrderForm("Processing request ...",false,(TradeAnywhereSpreadOrder)null);
	 	try
	 	{
            // Market legs send price 0. A non-numeric price or quantity makes Double.valueOf or
            // Integer.parseInt throw while the arguments are built. That is reported by the catch,
            // and the request is not sent.
            tradingCalls.placeSpreadOrder(
            tradingCalls.SessionNo.trim(),
            form.getTxtClientCode().getText().trim(),
            form.getchcTradingAccount().getSelectedItem().trim(),
            "",
            form.getChExchange().getSelectedItem().trim(),
            scripCode1,
	 		form.getTxtPrice(1).getText().trim().equalsIgnoreCase("Market") || form.getTxtPrice(1).getText().trim().length()<=0?"1":"0", //marketClose
	 		form.getChTerm().getSelectedItem().trim(),
            form.getChBuySellType(1).getSelectedItem().trim().equalsIgnoreCase("Buy")?"B":"S", //BuySell,
	 		form.getChBuySellType(1).getSelectedItem().trim(), //BuySell
	 		form.getChMarket().getSelectedItem().trim(),
	 		form.getChCurrency().getSelectedItem().trim(),
	 		tradingCalls.ClientCode.trim(),
	 		"",
	 		tradingCalls.source,
             Integer.parseInt(form.getTxtTotQty(1).getText().trim()),
	 		form.getTxtPrice(1).getText().trim().equalsIgnoreCase("Market") || form.getTxtPrice(1).getText().trim().length()<=0?0:Double.valueOf(form.getTxtPrice(1).getText().trim()).doubleValue(),
	 		form.getChAccRefCode().getSelectedItem().trim(),
	 		product1,
	 		orderType,
	 		scripCode2, //ticker2
	 		scripCode3, //ticker3
	 		quantity2, // quantity2
	 		quantity3, // quantity3
	 		form.getTxtPrice(2).getText().trim().equalsIgnoreCase("Market") || form.getTxtPrice(2).getText().trim().length()<=0?0:Double.valueOf(form.getTxtPrice(2).getText().trim()).doubleValue(),
	 		form.getTxtPrice(3).getText().trim().equalsIgnoreCase("Market") || form.getTxtPrice(3).getText().trim().length()<=0?0:Double.valueOf(form.getTxtPrice(3).getText().trim()).doubleValue(),
	 		product2, //product2
	 		product3, //product3
	 		market2, //market2
	 		market3, //market3
	 		buySell2, // buySell2
	 		buySell3, // buySell3
	 		0
	 		);
        }
        catch(Exception e)
        {
            // The message starts with the order type, for example "2L Order could not be placed
            // [...]".
            showMessageOnOrderForm(form.getChLeg2Or3().getSelectedItem()+" Order could not be placed ["+e.getLocalizedMessage()+"]",false,(TradeAnywhereSpreadOrder)null);
        }
        form.getTxtTotQty(1).setText("");
        form.getTxtTotQty(1).requestFocus();
	 }
	 
	 /**
	  * Asks the application for the exchange's code for the symbol. When there is none, the symbol
	  * text itself is used.
	  */
	 private String getScripCodeGivenByExchange(String scrip,String exchange,int leg)
	 {	 	
	 	String scripCode=null;	 	
	 	scripCode = tradingCalls.app.getExchangeCode(scrip,exchange);
	 	if(scripCode==null) return scrip;
	 	return scripCode;
	 }
	
	 /**
	  * Appends "~F:expiry" for instruments starting with F and "~O:expiry:optType:strike" for
	  * instruments starting with O. Anything else is returned unchanged. For example, symbol ABC
	  * with a futures instrument and expiry item E1 gives "ABC~F:E1". setScrip reads this same
	  * token order back.
	  */
	 private String makeSID(String scripCode,int leg)
	 {	
        String prd = form.getChInstrument(leg).getSelectedItem().toUpperCase();
        if(prd!=null && prd.startsWith("F"))
            scripCode = scripCode+"~F:"+form.getChExpDate(leg).getSelectedItem().trim();
        else if(prd!=null && prd.startsWith("O"))
            scripCode = scripCode+"~O:"+form.getChExpDate(leg).getSelectedItem().trim()+":"+form.getChOptType(leg).getSelectedItem()+":"+form.getTxtStkPrice(leg).getText().trim();
        return scripCode;
	}
	 
	 /**
	  * Modify sends leg 1's price, quantity and term together with identifiers taken from the
	  * pending order. Cancel sends only the identifiers. Each pending field is read from
	  * currentPendingOrder at the index orderPacketFieldPos gives for its name, so
	  * setModifyCancelAttributes must run first.
	  */
	 public void submitModifyCancelOrder(boolean modify)
	 {
        if(modify)
        {
            String scripCode=form.getTxtSymbol(1).getText().trim().toUpperCase();
            makeSID(scripCode, 1);
            String scripCode2=makeSID(scripCode, 2).trim();
            
            showMessageOnOrderForm("Processing Request ...",false,(TradeAnywhereSpreadOrder)null);
            try
            {
                // A transaction id of "-NA-" and an exchange order number of "NA" are both sent as
                // "0". The price counts as a limit only when it is non-empty and neither "Market"
                // nor "0". So "0" gives market flag "1" and price 0, while "125.5" gives flag "0"
                // and price 125.5.
                tradingCalls.modifyOrder(
                tradingCalls.SessionNo.trim(),
                currentPendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("TRANID")))].trim().equalsIgnoreCase("-NA-")?"0":currentPendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("TRANID")))].trim(),
                form.getTxtClientCode().getText().trim(),
                form.getchcTradingAccount().getSelectedItem().trim(), // Trading Account
                "",
                form.getChExchange().getSelectedItem().trim(),
                form.getTxtPrice(1).getText().trim().length()>0 && !form.getTxtPrice(1).getText().trim().equalsIgnoreCase("Market") && !form.getTxtPrice(1).getText().trim().equalsIgnoreCase("0")?"0":"1", //marketClose
                form.getChTerm().getSelectedItem().trim(),
                currentPendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("BUYSELLTYPE")))],
                form.getchcDeliveryTerms().getSelectedItem().trim(),
				"0",
				tradingCalls.ClientCode.trim(),
				"0",
				form.getChMarket().getSelectedItem().trim(), // market segment
				"",
				null,
                form.getTxtPrice(1).getText().trim().length()>0 && !form.getTxtPrice(1).getText().trim().equalsIgnoreCase("Market") && !form.getTxtPrice(1).getText().trim().equalsIgnoreCase("0")?Double.valueOf(form.getTxtPrice(1).getText().trim()).doubleValue():0,
				0.0,
				0,
				null,
				Integer.parseInt(form.getTxtTotQty(1).getText().trim()), // order total quantity
				tradingCalls.source,
				0,
				Integer.parseInt(currentPendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("REMAININGQTY")))].trim()),
                0,
                currentPendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("PRODUCT")))],
                scripCode2,
                "",
                0,
                "SPREAD",
                currentPendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("EXCHANGEORDERNO")))].trim().equalsIgnoreCase("NA")?"0":currentPendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("EXCHANGEORDERNO")))].trim()
                );                              
            }
            catch(Exception e)
            {
                showMessageOnOrderForm("Spread Order could not be sent for modification ["+e.getLocalizedMessage()+"]",false,(TradeAnywhereSpreadOrder)null);
            }
        }
        else
        {
            showMessageOnOrderForm("Processing Request ...",false,(TradeAnywhereSpreadOrder)null);
            try
            {
                // Cancel needs only the transaction id, client, account and exchange. The order
                // type is sent as "SPREAD".
                tradingCalls.cancelOrder(
                tradingCalls.SessionNo.trim(),
                currentPendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("TRANID")))].trim().equalsIgnoreCase("-NA-")?"0":currentPendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("TRANID")))].trim(), // msgTransactionId
                form.getTxtClientCode().getText().trim(),
                form.getchcTradingAccount().getSelectedItem().trim(), // Trading Account
                "",
                form.getChExchange().getSelectedItem().trim(), // setExchangeName
                tradingCalls.ClientCode.trim(),
                tradingCalls.source,    // placedby
                "",
                "SPREAD"
                );
            }
            catch(Exception e)
            {
                showMessageOnOrderForm("Spread Order could not be placed ["+e.getLocalizedMessage()+"]",false,(TradeAnywhereSpreadOrder)null);
            }
        }
        // Leg 1's quantity is cleared and refocused after either request, whether or not it threw.
        form.getTxtTotQty(1).setText("");
        form.getTxtTotQty(1).requestFocus();
	}

	 /**
	  * Returns at once when submitFlag is false, so a Control press without a validated submit
	  * does nothing. Otherwise it dispatches on title.
	  */
	 private void executeOrder()
	 {
	 	if(submitFlag==false) return;
        if(title.equalsIgnoreCase("SPREAD"))
            submitSpreadOrder();
        
	 	else if(title.equalsIgnoreCase("Modify"))
            submitModifyCancelOrder(true);
            
        else if(title.equalsIgnoreCase("Cancel"))
            submitModifyCancelOrder(false);
	 }
	 
	 /**
	  * Dealers only. It opens ClientSearch seeded with the current text and shows it only if
	  * nothing was selected during construction. When a client is chosen, its code is written
	  * back, its trading account is registered with tradingCalls and the account list is rebuilt.
	  * Focus returns to the client code field either way.
	  */
	 public void openClientInformation()
	 {
	 	if(!this.tradingCalls.isDealer) return;
	 	String tmp=gettxtClientCode().getText();
       	ClientSearch cS=new ClientSearch(tradingCalls,this.tradingCalls.windowManager.menuFrame,"",tmp,true);
       	cS.setLocation(300,200);
        if(cS.isSelected==false) cS.setVisible(true);
        if(cS.isSelected)
        {
            gettxtClientCode().setText(cS.getSelectedClientCode());
            tradingCalls.addTradingAccounts(cS.getSelectedClientCode(), cS.getSelectedTAccount(), false);
            displayTradingAccounts();
        }
	 	gettxtClientCode().requestFocus();
	 }

	 /**
	  * Returns without change when the client code or the selected account is empty. Otherwise it
	  * empties delivery terms and looks up "client.account" in tradAccountMap: "MAR" gives MARGIN,
	  * "MTF" gives MTF and any other non-empty value gives DELIVERY. With no entry, the choice
	  * stays empty.
	  */
	 public void changeTradingAccount()
	 {		
		String clientCode = form.getTxtClientCode().getText().trim();
		String tradAcc = form.getchcTradingAccount().getSelectedItem();
		if(clientCode==null || clientCode.equalsIgnoreCase("")
		|| tradAcc==null || tradAcc.equalsIgnoreCase(""))
			return;
		String searchKey = clientCode + "." + tradAcc;
		Object obj = this.tradAccountMap.get(searchKey);
		String value = obj == null ? null : obj.toString();						
		form.getchcDeliveryTerms().removeAll();
		if(value!=null && !value.equalsIgnoreCase(""))
		{
			if(value.equalsIgnoreCase("MAR"))
			{
				form.getchcDeliveryTerms().addItem("MARGIN");
			}
			else if(value.equalsIgnoreCase("MTF"))
			{
				this.form.getchcDeliveryTerms().addItem("MTF");
			}
			else
			{
				this.form.getchcDeliveryTerms().addItem("DELIVERY");
			}
		}
	 }

	 /**
	  * Maps the order type to the leg that key handling, setValues, fillExpiryDate and
	  * loadMarketLot act on: SPREAD gives 1, 2L gives 2, 3L gives 3 and anything else gives 0.
	  */
	 public int getLeg()
	 {
		int leg = 0;
		String val = form.getChLeg2Or3().getSelectedItem().trim();
		if (val.equalsIgnoreCase("SPREAD")) leg =1;
		if (val.equalsIgnoreCase("2L")) leg =2;		 
		if (val.equalsIgnoreCase("3L")) leg =3;
		return leg;
	 }

	 /**
	  * Handles keys in order, and the first match wins. Enter starts submit, Control confirms,
	  * Escape closes the form. Down on an editable dealer client code opens the client search.
	  * Down on the current leg's symbol opens the scrip search. Tab on that leg's symbol or
	  * quantity loads the lot and expiry.
	  */
	 public void keyPressed(KeyEvent e)
	 {
 		int leg = getLeg();		
 		if(e.getKeyCode()==KeyEvent.VK_ENTER)
	 		submit();
	 	else if(e.getKeyCode()==KeyEvent.VK_CONTROL)
	 		executeOrder();
	 	else if(e.getKeyCode()==KeyEvent.VK_ESCAPE)
	 		tradingCalls.windowManager.disposeOrderForm();
	 	else if(this.tradingCalls.isDealer && (e.getSource())==form.getTxtClientCode() && e.getKeyCode()==KeyEvent.VK_DOWN
	 			&& form.getTxtClientCode().isEnabled() && form.getTxtClientCode().isEditable())
	 		openClientInformation();
	 	else if (e.getSource()==form.getTxtSymbol(leg) && e.getKeyCode() == KeyEvent.VK_DOWN)
	 	{
	 		// The Down key is consumed so the symbol field does not also act on it.
	 		scripSearch();
	 		e.consume();
	 	}
	 	else if((e.getSource()==form.getTxtSymbol(leg) || e.getSource()==form.getTxtTotQty(leg))
	 			&& e.getKeyCode() == KeyEvent.VK_TAB)
	 	{
	 		// Only the leg returned by getLeg is looked up, so in 2L mode Tab on leg 1's symbol
	 		// falls through to the reset branch.
	 		String symbol = form.getTxtSymbol(leg).getText().trim();
	 		String exch = form.getChExchange().getSelectedItem().trim();	 		
            if(symbol!=null && symbol.length()>0)
            {
                loadMarketLot(exch,symbol);
                fillExpiryDate(exch,symbol);
            }
	 	}
	 	else 
	 	{
 			// Any other key disarms the confirmation: the flag drops, the button returns to Submit
 			// and the status asks for Enter again.
 			submitFlag=false;
 			form.getBtnSubmit().setLabel("Submit");
 			Date date = new Date();
           form.getLblStatusBar().setText("Press Enter to Submit ... [ "+date.getDate()+"/"+(date.getMonth()+1)+"/"+(date.getYear()+1900) +"  "+ 
           date.getHours()+":"+date.getMinutes()+":"+date.getSeconds()+" ]");
	 	}
	 }

	 public void keyReleased(KeyEvent e)
	 {
	 	
	 }

	 public void keyTyped(KeyEvent e)
	 {
	 		
	 }

	 /**
	  * The constructor calls this once. Listening on every control lets Enter, Control and Escape
	  * work wherever focus is.
	  */
	 public void addKeyListener()
	 {
        form.getChExchange().addKeyListener(this);
        form.getChProduct().addKeyListener(this);
        form.getChMarket().addKeyListener(this);
        form.getChCurrency().addKeyListener(this);
		form.getChLeg2Or3().addKeyListener(this);
        form.getChBuySellType(1).addKeyListener(this);
        
        form.getChInstrument(1).addKeyListener(this);
        form.getTxtSymbol(1).addKeyListener(this);
        form.getChOptType(1).addKeyListener(this);
        form.getTxtStkPrice(1).addKeyListener(this);
        form.getChExpDate(1).addKeyListener(this);
        form.getTxtTotQty(1).addKeyListener(this);
        form.getTxtPrice(1).addKeyListener(this);
        form.getTxtMarketLot(1).addKeyListener(this);

		form.getChBuySellType(2).addKeyListener(this);
		form.getChInstrument(2).addKeyListener(this);
        form.getTxtSymbol(2).addKeyListener(this);
        form.getChOptType(2).addKeyListener(this);
        form.getTxtStkPrice(2).addKeyListener(this);
        form.getChExpDate(2).addKeyListener(this);
        form.getTxtTotQty(2).addKeyListener(this);
        form.getTxtPrice(2).addKeyListener(this);
        form.getTxtMarketLot(2).addKeyListener(this);

		form.getChBuySellType(3).addKeyListener(this);
		form.getChInstrument(3).addKeyListener(this);
        form.getTxtSymbol(3).addKeyListener(this);
        form.getChOptType(3).addKeyListener(this);
        form.getTxtStkPrice(3).addKeyListener(this);
        form.getChExpDate(3).addKeyListener(this);
        form.getTxtTotQty(3).addKeyListener(this);
        form.getTxtPrice(3).addKeyListener(this);
        form.getTxtMarketLot(3).addKeyListener(this);
        
	    form.getTxtClientCode().addKeyListener(this);
	    form.getChTradAcc().addKeyListener(this);
	    form.getChAccRefCode().addKeyListener(this);
	    
	    form.getChTerm().addKeyListener(this);    
		form.getchcTradingAccount().addKeyListener(this);	    
	    form.getBtnSubmit().addKeyListener(this);
	    form.getBtnCancel().addKeyListener(this);
	}

	 public void remarksChanged(){}

	 public void changeMarketSegment(){}

	 /**
	  * Reads tradingCalls.response after an order call. A non-zero error code shows the message
	  * only on the form. Zero also forwards it with the response object cast to
	  * TradeAnywhereSpreadOrder. Any exception, such as a failed cast, is swallowed and the status
	  * stays as it was.
	  */
	 public void makePendingOrder()
	 {
		  try
		  {
		  int errorCode=tradingCalls.response.getErrorCode();
		  if(errorCode!=0)
		  	  showMessageOnOrderForm(tradingCalls.response.getMessage(),false,(TradeAnywhereSpreadOrder)null);
		  else
		  	  showMessageOnOrderForm(tradingCalls.response.getMessage(),true,(TradeAnywhereSpreadOrder)tradingCalls.response.getObject());
		  }
		  catch(Exception e){}
	 }

	 /**
	  * Builds "symbol~F:expiry" for instruments starting with FUT, and otherwise
	  * "symbol~O:optType:strike:expiry".
	  */
	 private String getScrip(String instrument,String symbol,String optType,String stkPrice,String expDate)
	 {
        String inst=instrument.trim().toUpperCase();
        if(inst.startsWith("FUT"))
            return symbol+"~F:"+expDate;
        else
            return symbol+"~O:"+optType.trim()+":"+stkPrice+":"+expDate;
	 }

	 public void lostFocusSymbol(){}
    
     /**
      * When the response has no error and a pending-orders report exists, it marks the order's row
      * INPROCESS, keyed by transaction id. It then sets MODIFYFLAG or CANCELFLAG according to
      * title. The message is shown and the form disposed whatever the error code.
      */
     public void onModifyCancelEvent()
	 {
		  if(tradingCalls.response.getErrorCode()==0)
			  if(tradingCalls.pendingOrdersReport!=null)
				  if(title.trim().equalsIgnoreCase("Modify"))
                  {
					  tradingCalls.pendingOrdersReport.modifyPendingOrderField(currentPendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("TRANID")))],"ORDERSTATUS","INPROCESS");
					  tradingCalls.pendingOrdersReport.modifyPendingOrderField(currentPendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("TRANID")))],"MODIFYFLAG","True");
                  }    
			  	  else if(title.trim().equalsIgnoreCase("Cancel"))    
                  {
					  tradingCalls.pendingOrdersReport.modifyPendingOrderField(currentPendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("TRANID")))],"ORDERSTATUS","INPROCESS");
					  tradingCalls.pendingOrdersReport.modifyPendingOrderField(currentPendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("TRANID")))],"CANCELFLAG","True");
                  }
		  showMessageOnOrderForm(tradingCalls.response.getMessage(),true,(TradeAnywhereOrder)tradingCalls.response.getObject());
		  tradingCalls.windowManager.disposeOrderForm();
          // Clearing tradingSpreadOrderForm drops the trading-calls reference to the disposed
          // form.
          tradingCalls.tradingSpreadOrderForm=null;
	 }
    
	 public void changeMFAON(){}

	 public void changeMarket(){}

	 public void changeOrderTerm(){}

	 public void changeProduct(){}

	 public void changeInstrument(){}

	 public void changeType(){}

	 public void buySellChange(){}

	 public void symbolChanged(){}
	 
	 public void textValueChanged(TextEvent e)
     {
     }
     
     public TextField gettxtClientCode()
     {
     	return form.getTxtClientCode();
     }
	 
	public Choice getchcClientCode()
	{
		return form.getChcClientCode();
	}
	   
	public Choice getAccRefCodes()
	{
		return form.getChAccRefCode();
	}

	public void changeClientCode()
	{
		
	}
	
	/**
	 * An empty client code is ignored. Any other value reloads the trading accounts.
	 */
	public void clientCodeChanged()
	{
		if(form.getTxtClientCode().getText().equalsIgnoreCase("")) return;
		displayTradingAccounts();
	}
	 
	/**
	 * Fetches the client's NCDEX accounts as "^"-separated "account,type" entries. For
	 * "T1,MAR^T2,DEL" it adds T1 and T2 and stores "client.T1" mapped to "MAR". It also records
	 * each upper-cased account's type in tradAccNameTypeMap. The choice is emptied first, so with
	 * no accounts it stays empty and delivery terms are not refreshed.
	 */
	private void displayTradingAccounts()
	{
		String tradingAccounts;
		tradingAccounts=tradingCalls.getTradingAccountList(form.getTxtClientCode().getText().trim(),"NCDEX");
	 	form.getchcTradingAccount().removeAll();
		if(tradingAccounts==null || tradingAccounts.equalsIgnoreCase("") ) return;
		String tradAcc = "";
		String delType = "";
		String tmp = "";
		StringParser s=new StringParser();
		String []accounts=s.parseString(tradingAccounts,"^");			
		for(int i=0;i<accounts.length;++i)
		{
			tmp = accounts[i].trim();
			// The account is the text before the first comma and the delivery type is everything
			// after it.
			tradAcc = tmp.substring(0, tmp.indexOf(","));					
			delType = tmp.substring(tmp.indexOf(",") + 1);
			tradAccountMap.put(form.getTxtClientCode().getText().trim()+"."+tradAcc, delType);
			form.getchcTradingAccount().addItem(tradAcc);				
			if(tradAcc!=null && delType!=null)
			{
				tradingCalls.tradAccNameTypeMap.put(tradAcc.trim().toUpperCase(),delType.trim());
			}
		}
		if(form.getchcTradingAccount().getItemCount() > 0)
		{
			form.getchcTradingAccount().select(0);
		}
		// Runs after selecting the first account so that delivery terms match it.
		changeTradingAccount();
	}
	 
	/**
	 * Loads a pending order into the form for modify or cancel. orderPacketFieldPos is stored even
	 * when the method then returns because either argument is null. The order type is fixed to the
	 * first entry, and the exchange and contract fields are locked. Cancel mode also locks market,
	 * quantity, term and price. The final label, Modify or Cancel, matches a branch of submit, so
	 * Enter starts the confirmation.
	 */
	public void setModifyCancelAttributes(HashMap orderPacketFieldPos,String[]pendingOrder,boolean modify)
	{
		this.orderPacketFieldPos=orderPacketFieldPos;
		if(this.orderPacketFieldPos==null || pendingOrder==null) return;
        currentPendingOrder=pendingOrder;
        // clear runs before the cancel button is relabelled Close. With the Clear label it only
        // wipes inputs, whereas with Close it would dispose the form.
        clear();
		form.getChLeg2Or3().select(0);
		form.getChLeg2Or3().setEnabled(false);
        form.getBtnCancel().setLabel("Close");
		form.getChExchange().select(pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("EXCHANGE")))].toUpperCase());
        // Rebuilds the account list for the current client code. The pending order's own account
        // replaces that list further down.
        changeExchange();
		form.getChExchange().setEnabled(false);
		form.getChMarket().select(pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("MARKETSEGMENT")))].toUpperCase());
		if(modify==false)
			form.getChMarket().setEnabled(false);
		form.getTxtTotQty(1).setText(pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("REMAININGQTY")))]);
		if(modify==false)
			form.getTxtTotQty(1).setEnabled(false);
        form.getTxtTotQty(2).setEnabled(false);
        form.getTxtTotQty(3).setEnabled(false);
		// A "B" indicator selects Buy on leg 1 and Sell on leg 2. Any other value gives the
		// reverse.
		form.getChBuySellType(1).select(pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("BUYSELLINDICATOR")))].equalsIgnoreCase("B")?"Buy":"Sell");
		form.getChBuySellType(2).select(pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("BUYSELLINDICATOR")))].equalsIgnoreCase("B")?"Sell":"Buy");
		form.getChBuySellType(1).setEnabled(false);
		form.getChBuySellType(2).setEnabled(false);
		form.getChBuySellType(3).setEnabled(false);
		buySellChange();        
        form.getChTerm().select(pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("ORDERTERMS")))].toUpperCase());
        if(modify==false)
        	form.getChTerm().setEnabled(false);     	
    	form.getChCurrency().select(pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("CURRENCY")))].toUpperCase());
		form.getChCurrency().setEnabled(false);
		String product = pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("PRODUCT")))];
		String IT = "FUTCOM";
		boolean isIndexContract=tradingCalls.receiveParams.isIndexContract(pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("SCRIP")))].trim().toUpperCase());
		if (product.equalsIgnoreCase("FUTURE") && isIndexContract)
			IT = "FUTCOM";
		form.getChInstrument(1).select(IT);
		form.getChInstrument(2).select(IT);
		form.getChInstrument(1).setEnabled(false);
		form.getChInstrument(2).setEnabled(false);
		form.getChInstrument(3).setEnabled(false);
		// setScrip splits the stored "symbol~type:..." text into the symbol, option type, strike
		// and expiry fields of legs 1 and 2.
		setScrip(pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("SCRIP")))], 1);
		setScrip(pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("CONTRACT2")))], 2);
		disableContracts(1);
		disableContracts(2);
		disableContracts(3);

		form.getTxtClientCode().setText(pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("CLIENTCODE")))].toUpperCase());
        form.getTxtClientCode().setEnabled(false);
        form.getChAccRefCode().removeAll();
        form.getChAccRefCode().add(pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("ACCREFCODE")))].toUpperCase());
        form.getChAccRefCode().select(pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("ACCREFCODE")))].toUpperCase());
        form.getChAccRefCode().setEnabled(false);
        
        form.getchcTradingAccount().removeAll();
        form.getchcTradingAccount().add(pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("TRADINGACCOUNT")))].toUpperCase());
        form.getchcTradingAccount().select(pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("TRADINGACCOUNT")))].toUpperCase());
        form.getchcTradingAccount().setEnabled(false);
        
        // Commas are removed so that the modify request's Double.valueOf can parse a price such as
        // "1,250.00".
        form.getTxtPrice(1).setText(removeCommas(pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("PRICE")))]));
		if(modify==false)
			form.getTxtPrice(1).setEnabled(false);
        form.getTxtPrice(2).setEnabled(false);
        form.getTxtPrice(3).setEnabled(false);
        currentPendingOrder=pendingOrder;
        if(modify)
        	form.getBtnSubmit().setLabel("Modify");
        else
	        form.getBtnSubmit().setLabel("Cancel");
        Date date = new Date();
        form.getLblStatusBar().setText("Press Enter to Submit ... [ "+date.getDate()+"/"+(date.getMonth()+1)+"/"+(date.getYear()+1900) +"  "+ 
               date.getHours()+":"+date.getMinutes()+":"+date.getSeconds()+" ]");
        // Cancel sends focus to the submit button, so Enter and then Control completes it. Modify
        // sends focus to the quantity.
        if(modify==false)
		    form.getBtnSubmit().requestFocus();
        else
        	form.getTxtTotQty(1).requestFocus();
	}
    
    /**
     * Splits "symbol~F:expiry" or "symbol~O:expiry:optType:strike". For example, "ABC~O:E1:CE:100"
     * gives symbol ABC, option type CE, strike 100 and expiry E1. Text without "~" is taken whole
     * as the symbol. When tokens run out, the caught exception leaves securityType null, so only
     * the symbol is applied.
     */
    private void setScrip(String scrip, int leg)
    {
        String symbol = null, securityType = null, expiryDate = null, optionType  = null, strikePrice  = null;
        String sID = null;

        int index;
        if ( (index = scrip.indexOf("~")) != -1)
        {
            symbol = scrip.substring(0, index);
            try{
	            sID = scrip.substring(index + 1);
	            StringTokenizer st = new StringTokenizer(sID, ":");
	            securityType = st.nextToken();
	            expiryDate = st.nextToken();
	            if (securityType.equalsIgnoreCase("O"))
		        {
		            optionType = st.nextToken();
		            strikePrice = st.nextToken();
		        }
            }
		    catch(Exception e)
		    {
		        securityType = null;
		    }
        }
        else // scrip is not on scrip~id format
        	symbol = scrip;
        
        if (symbol != null) 
        	form.getTxtSymbol(leg).setText(symbol);
        
        if (securityType != null)
		{
            if (securityType.equalsIgnoreCase("O"))
            {
                form.getChOptType(leg).select(optionType.toUpperCase());
                form.getTxtStkPrice(leg).setText(strikePrice);
            }
            // For NMCE or NCDEX the expiry comes from a quote lookup. fillExpiryDate reloads the
            // list only for NCDEX and writes to the getLeg leg. Any other exchange selects the
            // expiry token directly.
            if (tmpExchangeName != null &&
                tmpExchangeName.trim().length() > 0 &&
                (tmpExchangeName.trim().equalsIgnoreCase("NMCE") ||
                 tmpExchangeName.trim().equalsIgnoreCase("NCDEX")))
            {
                String tmpExpDate = tradingCalls.getExpDateFromQuote(scrip, tmpExchangeName.trim().toUpperCase());
                if (tmpExpDate != null && tmpExpDate.trim().length() > 0)
                {
                    fillExpiryDate(tmpExchangeName, scrip);
                    form.getChExpDate(leg).select(tmpExpDate);
                }
            }
            else
                form.getChExpDate(leg).select(expiryDate);
		}
    }
    
    /**
     * Locks the fields that identify a leg's contract, so a loaded pending order cannot be pointed
     * at another contract.
     */
    private void disableContracts(int leg)
    {
		form.getChInstrument(leg).setEnabled(false);
		form.getTxtSymbol(leg).setEnabled(false);
		form.getChExpDate(leg).setEnabled(false);
        form.getChOptType(leg).setEnabled(false);
        form.getTxtStkPrice(leg).setEnabled(false);
    }

    public void cancelOperation()
    {

    }

    /**
     * Works only in terminal mode. An open dialog is re-bound to this object and brought to the
     * front. Otherwise a new non-modal selector is built for the current exchange. The chosen
     * ticker comes back through insertNewTicker.
     */
    private void scripSearch()
    {
        if (!tradingCalls.receiveParams.isTerminal) return;
        String strExchangeName = form.getChExchange().getSelectedItem();
        if (gT != null && gT.isShowing())
        {
            gT.setGetTickerInterface(this, 1);
            gT.toFront();
        }
        else
        {
            gT = new SelectSecurityFromServer(tradingCalls.app.windowManager.menuFrame,
                                              tradingCalls.receiveParams.selectRowURL,
                                              strExchangeName,
                                              tradingCalls.showStatus,
                                              0,
                                              0,
                                              400,
                                              300,
                                              false,
                                              tradingCalls.app,
                                              tradingCalls.receiveParams.newDerivativeFeed,
                                              tradingCalls.receiveParams.maxExpiryMonths
                                              );
            gT.setStrikePriceURL(tradingCalls.receiveParams.strikePriceURL);
            gT.setModal(false);
            gT.selectExchange(strExchangeName, false);
            gT.setGetTickerInterface(this, 1);
            gT.setVisible(true);
            gT.toFront();
        }
    }

    /**
     * The selected ticker is applied through setValues using the leg 1 buy/sell side. The price
     * and quantity are passed as empty strings, so both leg 1 fields are cleared.
     */
    public void insertNewTicker(int rowNo, String exchange, String ticker)
    {
        // The exchange comes from the form's choice, not from the callback's argument.
        String strExchangeName = form.getChExchange().getSelectedItem();
        String buySell = form.getChBuySellType(1).getSelectedItem();
        setValues(strExchangeName, buySell, ticker, "", "");
    }

	public void setDefaultValues()
    {

    }

    /**
     * NCDEX only. It requests the symbol's expiries from getExpiryDateURL, with the symbol
     * URL-encoded as a query parameter. A "~"-separated reply with at least one token replaces and
     * enables the getLeg leg's expiry list. A failed request, a null reply or an exception leaves
     * the list as it was.
     */
    public void fillExpiryDate(String exchg, String ticker)
    {
        int leg = getLeg();
        if (exchg != null && exchg.trim().equalsIgnoreCase("NCDEX"))
        {
            String dataString;
            DataURL dataURL = null;
            try
            {
                dataURL = new DataURL(tradingCalls.receiveParams.getExpiryDateURL.trim() +
                                      "?" + "symbol=" + URLEncoder.encode(ticker),
                                      null);
                if (!dataURL.executeURL()) return;
                dataString = dataURL.GetValues();
                if (dataString != null)
                {
	                StringTokenizer st = new StringTokenizer(dataString.trim(),"~");
	                if (st.countTokens() > 0)
	                {
	                    form.getChExpDate(leg).removeAll();
	                    String tmp = "";
	                    while (st.hasMoreTokens())
	                    {
	                        tmp = st.nextToken();
	                        form.getChExpDate(leg).addItem(tmp.toUpperCase());
	                    }
	                    form.getChExpDate(leg).setEnabled(true);
	                }
                }
            }
            catch (Exception e)
            {
            	;
            }

        }
    }
	
    /**
     * Acts on NCDEX and NMCE only, looking up the lot for the getLeg leg's symbol. A quantity that
     * is already a whole multiple of the lot is kept. Otherwise the quantity becomes the lot and
     * form.marketLotQuantity is set. With a lot of 10, 30 stays and 25 becomes 10. A non-numeric
     * quantity is also replaced.
     */
    public void loadMarketLot(String exchng, String scrip)
    {
        String marketLot = "";
        boolean resetFlag = false;
        int leg = getLeg();
        try
        {
            if (exchng.equalsIgnoreCase("NCDEX") || exchng.equalsIgnoreCase("NMCE"))
            {
                resetFlag = true;
                Scrip scripDetail;
                String symbol = form.getTxtSymbol(leg).getText().trim();
                if(symbol==null || symbol.trim().length()<=0)
                    return;
                scripDetail = tradingCalls.getSymbolDetail(exchng, symbol);
                if(scripDetail==null)
                	return;
                marketLot = scripDetail.getMLot();
            }

        	if (resetFlag)
	        {
		        if (form.getTxtTotQty(leg).getText().trim().length() > 0)
		        {
		        	try
		        	{
		        		int marketLotVal = -1;
		        		int txtFldQty = Integer.parseInt(form.getTxtTotQty(leg).getText().trim());
		        		if (marketLot != null && marketLot.trim().length() > 0)
		        		   marketLotVal = Integer.parseInt(marketLot);
		        		if (txtFldQty != -1 && marketLotVal != -1)
		        		{
		        			// A remainder of zero means the quantity is already a whole number of
		        			// lots, so it is left as entered.
		        			if (txtFldQty % marketLotVal == 0)
		        				return;
		        		}
		        	}
		        	catch(Exception e)
		        	{
		        		;
		        	}
		        }
	            form.getTxtTotQty(leg).setText(marketLot);
	            form.marketLotQuantity=Integer.parseInt(marketLot);
	        }
        }
        catch(Exception e)
        {
            ;
        }
    }
	
	public void changeProClient()
	{
		
	}

	public void changeOrderType()
	{
		
	}

	public void getTickSize()
	{	

	}
}
