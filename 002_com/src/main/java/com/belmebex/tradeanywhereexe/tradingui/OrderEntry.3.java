package com.belmebex.tradeanywhereexe.tradingui;

import com.belmebex.mp2kmobile.MPApplet;
import com.belmebex.ui.grid.GetTickerInterface;
import com.belmebex.util.MessageBox;
import java.awt.Color;
import java.awt.SystemColor;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.TextListener;
import java.util.Iterator;
import java.util.StringTokenizer;

public class OrderEntry implements OrderInterface, KeyListener, TextListener, ItemListener, GetTickerInterface
{
	private OrderForm form = null;
	private boolean submitFlag = false;
	private TradeAnywhereTradingCalls tradingCalls = null;
	private Color buyColor =Color.decode("#33ccff");
	private Color sellColor =Color.decode("#ff3366");
	private Color normalColor =SystemColor.control;
	private Color labelColor = Color.black;

	private String tmpLimitMarket = null;

	String clientQty="";
	String clientScrip="";

	private void clearAllInputs()
	{

		// Saves the quantity, symbol and limit/market choice before the fields are wiped, so the
		// last values remain readable after clearing.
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
		form.getchcDelivery().select("MARGIN");
		form.gettxtSymbol().setText("");
		form.gettxtRemarks().setText("");
		
	}

	public void clear()	{
		// The Cancel button has two roles chosen by its label. "Clear" empties the inputs and
		// keeps the form open. "Close" disposes the form and drops the caller's reference to it.
		if (form.getbtnCancel().getLabel().trim().equalsIgnoreCase( "Clear" ) ) {
			clearAllInputs();
		}
		else if(form.getbtnCancel().getLabel().trim().equalsIgnoreCase("Close")) {
			tradingCalls.windowManager.disposeOrderForm();
			form.removeAll();
			tradingCalls.tradingOrderForm = null;
		}
	}

	private void disableScripDetails() {
		form.getchcInstrument().setEnabled(false);
		form.getchcProduct().setEnabled(false);
		form.getchcType().setEnabled(false);
		form.getchcExpiry().setEnabled(false);
		form.getchcOptionType().setEnabled(false);
		form.gettxtStrikePrice().setEnabled(false);
		form.gettxtSymbol().setEnabled(false);
	}

	
	public void initialize() {
		if ( tradingCalls == null || form == null )
			return;

		if ( tradingCalls.ClientCode==null) return;
		
		form.getchcAccRefCode().addItem("SELF");
		if (!tradingCalls.isDealer) {
			StringTokenizer st=new StringTokenizer(tradingCalls.accRefCodeList.trim(), "^");
			while (st.hasMoreTokens()) {
				form.getchcAccRefCode().addItem(st.nextToken().toUpperCase());
			}
			if (tradingCalls.isMultipleClientCode) {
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
				form.getchcClientCode().add(tradingCalls.activeClientCode);
				// the client code can be changed only when IVR is not allowed
				if(tradingCalls.activeClientCode == null || tradingCalls.ClientCode.equalsIgnoreCase(tradingCalls.activeClientCode)) { 
					if(!MPApplet.ParametersInfo.isIVRAllowed) form.getchcClientCode().setEnabled(true);
					else form.getchcClientCode().setEnabled(false);
				} else
					form.getchcClientCode().setEnabled(false);
			}
		}

		// Only "SELF" means there is nothing to choose, so the choice is disabled.
		form.getchcAccRefCode().setEnabled((form.getchcAccRefCode().getItemCount()>1));

		StringTokenizer st = null;
		// With multiple client codes, the exchange list depends on the selected client. If that
		// client has no entry in exchgMap, the tokenizer receives null.
		if (tradingCalls.isMultipleClientCode) {
			st =new StringTokenizer(tradingCalls.multipleClientDetails.exchgMap.get(form.getchcClientCode().getSelectedItem().trim()), "^");
		} else {
			// Without an exchange list the method stops here, so buy/sell, open/close, cover and
			// AMO choices are never filled.
			if ( tradingCalls.userExchangeList == null )
				return;

            st =new StringTokenizer(tradingCalls.userExchangeList, "^");
		}
        while (st.hasMoreTokens()) {
            form.getchcExchange().addItem(st.nextToken().toUpperCase());
        }
        // Selects the first exchange and applies it immediately. An empty list makes select(0)
        // fail.
        form.getchcExchange().select(0);
        changeExchange();
		
        form.getchcBuySell().addItem("B");
        form.getchcBuySell().addItem("S");
        form.getchcBuySell().select("B");

		buySellChange();
        form.getchcOpenClose().addItem("O");
        form.getchcOpenClose().addItem("C");

        form.getchcCover().addItem("C");
        form.getchcCover().addItem("U");

		form.getchcAMOType().addItem("NORMAL");
		// AMO is offered only when bulk AMO is allowed, which means a count above zero.
		if(tradingCalls.AMOBulkAllowed>0)
		form.getchcAMOType().addItem("AMO");
		form.getchcAMOType().setEnabled((form.getchcAMOType().getItemCount()>1));

		form.gettxtMFQty().setEnabled(true);
	}

	public void quit()
	{
		
	}

	/**
	 * Two-press submit. The first press validates the fields and relabels the button "Ctrl". The
	 * next press, while the label is still "Ctrl", executes the order.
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
	 * Blocks until the modal box closes. Buy is shown in blue, Sell in red and anything else in
	 * the system control colour. Only a reply of "YES", in any case, confirms.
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
	 * Single-press variant: validates, asks for confirmation, then executes. submitFlag is cleared
	 * whether or not the user confirms.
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
     * Example: "1,234.50" becomes "1234.50".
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
    * Strips every listed punctuation character, including '.' and '-'. Example: "12.5" becomes
    * "125".
    */
   private String removeSpecialChars(String price){
    	String tmp=new String();
        StringTokenizer st =new StringTokenizer(price,"`~!@#$%^&*()_-+={[}]|\\?/>.<,:;'\"");
        while(st.hasMoreTokens()){
            tmp+=st.nextToken();
        }
        return tmp;
    }

	
}
