package com.belmebex.tradeanywhereexe.tradingui;
import com.belmebex.ui.grid.GetTickerInterface;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.TextListener;
import java.util.HashMap;

/**
 * Fills the order form from a pending or traded order packet so it can be modified, cancelled or
 * sent for delivery. Each packet field is found by looking up its column index in
 * orderPacketFieldPos by field name.
 */
public class OrderEntry implements OrderInterface, KeyListener, TextListener, ItemListener, GetTickerInterface
{
	private OrderForm   form = null;
         private TradeAnywhereTradingCalls tradingCalls  = null;
	private HashMap     orderPacketFieldPos	= null;
	private String[]    currentPendingOrder   	= null;
	private String      exchange                = null;
	private String      tmpDelType              = null;
	private boolean     checkModifyCancel 	= false;

	/**
	 * Fills the form from a pending order for modify (modify true) or cancel (modify false). A
	 * cancel locks nearly every field, while a modify leaves the editable terms open. A key
	 * missing from orderPacketFieldPos becomes the text "null", which makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public void setModifyCancelAttributes(HashMap orderPacketFieldPos, String[] pendingOrder, boolean modify, boolean isMarginPlus) 
	{
		// This stays true while the form is being filled and is reset only at the end of the
		// filled branch.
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
		category = (pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("CATEGORY")))]).toUpperCase();

		// fill in the value in order form        
		if (this.orderPacketFieldPos != null && pendingOrder != null) 
		{
			currentPendingOrder = pendingOrder;
			clear();
			form.getbtnCancel().setLabel("Close");
            
			exchange = (pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("EXCHANGE")))]).toUpperCase();
			trigerPrice = (String) pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("TRIGGERPRICE")))];

			// AWT Choice.select() does not fire item events, so each select is followed by an
			// explicit change call to rebuild the fields that depend on it.
			form.getchcExchange().select(exchange);                        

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

			c2 = (String) pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("CONTRACT2")))];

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
			(((String) pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("BUYSELLINDICATOR")))]).equalsIgnoreCase("B")) ? "B" : "S");
			form.getchcBuySell().setEnabled(false);
			buySellChange();
			
			// A blank trigger leaves trgPrice at 0.0. Any other non-numeric text throws
			// NumberFormatException.
			if(trigerPrice != null && trigerPrice.trim().length() > 0)
				trgPrice = Double.parseDouble(trigerPrice);
						
                	// Outside MCX and ACE, an order priced "Market" or with MARKET equal to 1 and
                	// no trigger shows as "MO". For example, an NSE order with PRICE "Market" and
                	// a trigger of 0 becomes "MO", and the same order with a trigger of 5 falls
                	// through to the checks below.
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
			// This runs after the order type is chosen so the price fields follow the selection.
			changeOrderType();

			form.getchcDeliveryTerms().select((pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("DELIVERYTERMS")))]).toUpperCase());
			form.getchcDeliveryTerms().setEnabled(false);
			form.getchcOrderTerms().select((pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("ORDERTERMS")))]).toUpperCase());
			// Order-term handling is refreshed only for these commodity exchanges.
			if(exchange.equalsIgnoreCase("NCDEX") || exchange.equalsIgnoreCase("NMCE") || exchange.equalsIgnoreCase("MCX") || exchange.equalsIgnoreCase("ACE"))
				changeOrderTerm();
			if(!modify)
				form.getchcOrderTerms().setEnabled(false);
			form.getchcCurrency().select((pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("CURRENCY")))]).toUpperCase());
			form.getchcCurrency().setEnabled(false);

			// setScrip must run before disableScripDetails so the scrip fields are filled before
			// they are locked.
			scrip = pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("SCRIP")))];
              		setScrip(scrip);
			if(!exchange.equalsIgnoreCase("BSE") && !exchange.equalsIgnoreCase("BSE") && modify)
				// only in modify case 
			{
				// The market lot is reloaded only when modifying.
				loadMarketLot(exchange,scrip);
			}

			disableScripDetails();
			
			// The client list is replaced by the order's own code, so no other client can be
			// picked.
			form.getchcClientCode().removeAll();
			form.getchcClientCode().add((pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("CLIENTCODE")))]).toUpperCase());
			form.getchcClientCode().setEnabled(false);
			
			form.getchcAccRefCode().removeAll();
			form.getchcAccRefCode().add((pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("ACCREFCODE")))]).toUpperCase());
			form.getchcAccRefCode().select((pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("ACCREFCODE")))]).toUpperCase());
			form.getchcAccRefCode().setEnabled(false);
			displayTradingAccounts();

			form.getchcTradAcc().removeAll();
			form.getchcTradAcc().add((pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("TRADINGACCOUNT")))]).toUpperCase());
			form.getchcTradAcc().select((pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("TRADINGACCOUNT")))]).toUpperCase());
			form.getchcTradAcc().setEnabled(false);

			// The trade type is stored before changeTradingAccount runs.
			tmpDelType = pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("TRADETYPE")))].toUpperCase();

			if(!isMarginPlus)
			changeTradingAccount();
			if(!modify)
				form.getchcLimitMarket().setEnabled(false);                 
				
			// The remaining quantity is shown here, not the original order quantity.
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

			cpBroker = (String) pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("COUNTERPARTYBROKERID")))];
			
			// A counterparty broker of "NA" or blank is left out of the field.
			if(!cpBroker.toUpperCase().trim().equalsIgnoreCase("NA") && cpBroker.trim().length() > 0)
				form.gettxtCPBroker().setText(cpBroker);
			if (!modify)
				form.gettxtCPBroker().setEnabled(false);

			if (!modify)
				form.gettxtRemarks().setEnabled(false);

			currentPendingOrder = pendingOrder;

			
			orderStatus = (String) pendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("ORDERSTATUS")))];
			orderStatus = orderStatus.toUpperCase().trim();
			// Only "BULK" and "AMO" statuses keep their own AMO type. Every other status shows as
			// "NORMAL".
			if (orderStatus.equalsIgnoreCase("BULK") || orderStatus.equalsIgnoreCase("AMO"))
				form.getchcAMOType().select((String) orderStatus);
			else
				form.getchcAMOType().select((String) "NORMAL");
			form.getchcAMOType().setEnabled(false);
			changeDeliveryMark();

	    		form.getchcDelivery().setEnabled(false);
			// Limit/market stays editable except for a margin-plus order that has a trigger price.
			form.getchcLimitMarket().setEnabled(! isMarginPlus || (isMarginPlus && trgPrice == 0));			
			if((isMarginPlus || !modify))
			{
				// For margin-plus, the price is editable only when the trigger is blank. A null
				// trigger locks it too.
				if(isMarginPlus && 	(trigerPrice != null && trigerPrice.trim().length() <= 0))
					form.gettxtPrice().setEnabled(true);    
				else
					form.gettxtPrice().setEnabled(false);
			}
            
			// The submit label tells the handler which action to send.
			if (modify)
				form.getbtnSubmit().setLabel("Modify");
			else
				form.getbtnSubmit().setLabel("Cancel");
                        
			form.getlblStatus().setText("Press Enter to Submit ...");
			if (!modify)
				form.getbtnSubmit().requestFocus();
	    
			checkModifyCancel = false;
		}
	}

	/**
	 * Fills the form from a traded order so it can be sent for delivery. Every field is locked,
	 * the type is forced to NORMAL and delivery to Margin. A null map or order returns without
	 * touching the form.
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

		// Any indicator other than "B", ignoring case, is shown as sell.
		form.getchcBuySell().select((((String) tradedOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("BUYSELLINDICATOR")))]).equalsIgnoreCase("B")) ? "B" : "S");
		form.getchcBuySell().setEnabled(false);
		buySellChange();
            
		form.getchcDeliveryTerms().setEnabled(false);
		form.getchcOrderTerms().setEnabled(false);
		form.getchcCurrency().select((tradedOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("CURRENCY")))]).toUpperCase());
		form.getchcCurrency().setEnabled(false);
              
		String scrip = tradedOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("SCRIP")))];
		setScrip(scrip);
	    	disableScripDetails();
            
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

	    	// A delivery uses the traded QUANTITY field, not a remaining quantity.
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

		form.getchcAMOType().select((String) "NORMAL");
		form.getchcAMOType().setEnabled(false);

	    	form.getchcDelivery().select("Margin");
	    	form.getchcDelivery().setEnabled(false);

	    	form.getbtnSubmit().setLabel("Delivery");
	    	form.getlblStatus().setText("Press Enter to Submit ...");
	    	form.getbtnSubmit().requestFocus();
            }
        }

	/**
	 * Returns the exchange's own code for the scrip as given by the application.
	 */
	private String getScripCodeGivenByExchange(String scrip, String exchange) {
            return tradingCalls.app.getExchangeCode(scrip, exchange);
    }

	private void displayExchangeCode()
	{
		String			inSymbol				= null;
        	String			scripCode				= null;

		inSymbol		= form.gettxtSymbol().getText().trim().toUpperCase();
        	scripCode = getScripCodeGivenByExchange(inSymbol, form.getchcExchange().getSelectedItem().trim().toUpperCase());
      		// The code is rejected when it is null, empty or the literal text "null". In those
      		// cases the message line is cleared.
      		if ((inSymbol.length() > 0)&& (scripCode != null)  && (!scripCode.equalsIgnoreCase("null")) && (scripCode.length() > 0))
        	{
            		showMessageOnOrderForm("Exchange code for " + inSymbol + " is " + scripCode, false, null);
        	}
        	else
             		showMessageOnOrderForm("", false, null);
 	}

	/**
	 * Builds a scrip id from the instrument selection. For scrip "ABC" and expiry "EXP1", a future
	 * gives "ABC~F:EXP1" and an option of type CE with strike 100 gives "ABC~O:EXP1:CE:100". Any
	 * other instrument returns the code unchanged. The spread flag does not affect the result.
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
         * Maps the delivery choice, ignoring case and surrounding spaces, to its packet code. An
         * unknown choice returns an empty string.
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
}
