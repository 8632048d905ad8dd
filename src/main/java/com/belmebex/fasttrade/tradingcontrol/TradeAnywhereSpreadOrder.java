package com.belmebex.fasttrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.util.BelmebexLogger;

import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Spread and multi-leg order. Leg 1 uses the inherited fields; legs 2 and 3 use the fields below.
 */
public class TradeAnywhereSpreadOrder extends TradeAnywhereOrder
{
	private static final long serialVersionUID = 1L;
	private String buySellInd2;
	private String scrip2;
	private String productType2;
	private String market2;
	private int    quantity2;
	private double price2;
	private String buySellInd3;
	private String scrip3;
	private String productType3;
	private String market3;
	private int    quantity3;
	private double price3;
	
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);

	@Override
	public Response setValues(String valuesList) 
	{
		return super.setValues(valuesList);
	}	

	@Override
	public String getParamString()	
	{
		return super.getParamString()+"";
	}

	@Override
	public String getOrderString()
	{
		// orderType must be set, or this throws NullPointerException. Each branch also expects the
		// buy/sell indicators of the legs it prints to be set. Unknown types give an empty string.
		if(this.orderType.equalsIgnoreCase("SPREAD"))
		{
		 // For SPREAD, getPrice() is printed as a price difference, and only leg 1's quantity is
		 // shown.
		 return new String("Placed Spread normal order for "+getExchange()+"."+getScrip()+" to "+
		 						(getBuySellIndicator().trim().equalsIgnoreCase("B") ? "buy" : "sell")+" & "+scrip2+" to "+
								(buySellInd2.trim().equalsIgnoreCase("B") ? "buy" : "sell")+" "+getQuantity()+
								" with price diff "+getPrice()+" for "+getAccRefCode()+" by "+getClientCode());
		}
		else if(this.orderType.equalsIgnoreCase("2L"))
		{
		 return new String("Placed 2L Order for "+getExchange()+"."+getScrip()+" to "+
		 						(getBuySellIndicator().trim().equalsIgnoreCase("B") ? "buy" : "sell")+" "+getQuantity()+
								" @ "+(getPrice()==0 ? "Market Price" : getPrice()+"")+" & "+scrip2+" to "+
								(buySellInd2.trim().equalsIgnoreCase("B") ? "buy" : "sell")+" "+quantity2+
								" @ "+(price2==0 ? "Market Price" : price2+"")+" for "+getAccRefCode()+" by "+getClientCode());
		}
		else if(this.orderType.equalsIgnoreCase("3L"))
		{
		 return new String("Placed 3L Order for "+getExchange()+"."+getScrip()+" to "+
		 						(getBuySellIndicator().trim().equalsIgnoreCase("B") ? "buy" : "sell")+" "+getQuantity()+
								" @ "+(getPrice()==0 ? "Market Price" : getPrice()+"")+" & "+scrip2+" to "+
								(buySellInd2.trim().equalsIgnoreCase("B") ? "buy" : "sell")+" "+quantity2+
								" @ "+(price2==0 ? "Market Price" : price2+"")+" & "+scrip3+" to "+
								(buySellInd3.trim().equalsIgnoreCase("B") ? "buy" : "sell")+" "+quantity3+
								" @ "+(price3==0 ? "Market Price" : price3+"")+" for "+getAccRefCode()+" by "+getClientCode());
		}
		else
			return "";
	}
	
	/**
	 * When the error code is 0, every field here except the client code and password is a fixed
	 * literal, so the order content of tradeOrder is ignored. The error form is "code$message",
	 * with no report id prefix.
	 */
	@Override
	public String getString(TradeAnywhereOrder tradeOrder)	
	{	
		StringBuffer data		= new StringBuffer();
		
		if(tradeOrder.getErrorCode() == 0)
		{
            data.append("Action=ADDORDER");
            data.append("$Source=0");
            data.append("$SessionNo= ");
			data.append("$Scrip=BARLEYJPR~F:20-AUG-07");
            // Integer.parseInt of a literal just gives 10; it can never fail here.
            data.append("$Quantity="+Integer.parseInt("10"));
            data.append("$MinQuantity="+Integer.parseInt("0")+"");
			data.append("$orderType=");
			data.append("SPREAD");
			data.append("$DisclosedQuantity=");
			 data.append("0");
			data.append("$OriginalRemainingQty=");
			data.append("0");
			data.append("$Price=");
            data.append("125");
			data.append("$TriggerPrice=");
            data.append("0");
			data.append("$buysellIndicator=");
             data.append("B");
			data.append("$ClientCode=");
			data.append(tradeOrder.getClientCode());
			data.append("$Exchange=");
			data.append("NCDEX");
			data.append("$Market=");
			data.append("0");
			data.append("$OrderTerms=");
			data.append("IOC");
			data.append("$TermValidity= ");
			data.append("$DeliveryTerms=");
			data.append("D");
			data.append("$MarketSegment=");
			data.append("RL");
			data.append("$Currency=");
			data.append("RUPEE");
			data.append("$OrderPlacedBy=");
			// getClientCode() must not be null, or toUpperCase throws.
			data.append(tradeOrder.getClientCode().toUpperCase());
			data.append("$Remarks=");
			data.append("test");
			data.append("$matchInd=");
			data.append("0");
			data.append("$singleFillIndicator=");
			data.append("0");
			data.append("$tradingAccount=");
			data.append("MAR");
			data.append("$password=");
			data.append(tradeOrder.getPassword());
			data.append("$buySellType=");
			data.append("Buy");
			data.append("$counterPartyBrokerID= ");
			data.append("$accRefCode= ");
			data.append("$spreadScrip= ");
			data.append("$deliveryFlag=");
			data.append("MAR");
			data.append("$AONFlag=");
			data.append("0");
			data.append("$AMOBulkIndicator= ");
			data.append("$auctionNo= ");
			data.append("$productType=");
			data.append("FUTURE");
		}
		else
		{
			data.append(tradeOrder.getErrorCode());     
			data.append("$"+tradeOrder.getMessage());
		}	

	return data.toString();	
	}

	@Override
	public Object makeObjectFromString(String data)
	{	
		HashMap variableMap = new HashMap();
		new TradeAnywhereSpreadOrder();
		// This uses the same name=value rules as the report parser: upper-cased names, later
		// duplicates win, and a malformed pair makes the whole result null.
		StringTokenizer st = new StringTokenizer(data,"$");
		try
		{
			while (st.hasMoreTokens())
			{
				String nameValue  = st.nextToken();
				StringTokenizer token = new StringTokenizer(nameValue,"=");
				String name = (token.nextToken()).toUpperCase();
				String value = token.nextToken("").substring(1);
				variableMap.put(name,value);
			}
			setSource(Integer.parseInt((String)variableMap.get("SOURCE")));
			setSessionNo((String)variableMap.get("SESSIONNO"));		
			setScrip((String)variableMap.get("SCRIP"));		
			// Every Integer.parseInt and Double.valueOf in this method needs its key present and
			// numeric, including TRADEMODIFYTYPE, EXERCISETYPE, MATCHEDIND, AONFLAG, DEMAT and all
			// leg 2 and leg 3 quantities and prices. If any one is missing the result is null, so
			// a 2-leg order must still send QUANTITY3 and PRICE3. Fields set before the failure
			// keep their new values.
			setQuantity(Integer.parseInt((String)variableMap.get("QUANTITY")));
			setMinQuantity(Integer.parseInt((String)variableMap.get("MINQUANTITY")));
			setDisclosedQuantity(Integer.parseInt((String)variableMap.get("DISCLOSEDQUANTITY")));
			setOrigRemainingQty(Integer.parseInt((String)variableMap.get("ORIGINALREMAININGQTY")));
			setPrice(Double.valueOf((String)variableMap.get("PRICE")));
			setTriggerPrice(Double.valueOf((String)variableMap.get("TRIGGERPRICE")));
			setBuySellIndicator((String)variableMap.get("BUYSELLINDICATOR"));
			setClientCode((String)variableMap.get("CLIENTCODE"));
			setExchange((String)variableMap.get("EXCHANGE"));
			setMarket((String)variableMap.get("MARKET"));
			setOrderTerms((String)variableMap.get("ORDERTERMS"));
			setTermValidity((String)variableMap.get("TERMVALIDITY"));
			setDeliveryTerms((String)variableMap.get("DELIVERYTERMS"));
			setMarketSegment((String)variableMap.get("MARKETSEGMENT"));
			setCurrency((String)variableMap.get("CURRENCY"));
			setTranID((String)variableMap.get("TRANID"));
			this.exchangeOrderID = (String)variableMap.get("EXCHANGEORDERID");
			this.exchangeTradeId = (String)variableMap.get("EXCHANGETRADEID");	
			this.tradeModifyType =  Integer.parseInt((String)variableMap.get("TRADEMODIFYTYPE"));		
			setOrderPlacedBy((String)variableMap.get("ORDERPLACEDBY"));
			setRemarks((String)variableMap.get("REMARKS"));
			this.exchangeOrderID=(String)variableMap.get("EXCHANGEORDERID");
			this.exerciseType=Integer.parseInt((String)variableMap.get("EXERCISETYPE"));
			// AMOBulkIndicator is set from AMOFLAG here but overwritten from AMOBULKINDICATOR
			// further down, so the later key wins, even when it is absent and gives null.
			this.AMOBulkIndicator = (String)variableMap.get("AMOFLAG");
			setCounterPartyBrokerID((String)variableMap.get("COUNTERPARTYBROKERID"));
			setAction((String)variableMap.get("ACTION"));
			this.orderType = (String)variableMap.get("ORDERTYPE");
			setMatchedInd(Integer.parseInt((String)variableMap.get("MATCHEDIND")));
			setSingleFillIndicator((String)variableMap.get("SINGLEFILLINDICATOR"));
			setTradingAccount((String)variableMap.get("TRADINGACCOUNT"));
			setPassword((String)variableMap.get("PASSWORD"));
			setBuySellType((String)variableMap.get("BUYSELLTYPE"));
			setAuctionNo((String)variableMap.get("AUCTIONNO"));
			setAccRefCode((String)variableMap.get("ACCREFCODE"));
			this.productType = (String)variableMap.get("PRODUCTTYPE");
			this.spreadScrip = (String)variableMap.get("SPREADSCRIP");
			this.deliveryFlag= (String)variableMap.get("DELIVERYFLAG");
			this.AONFlag = Integer.parseInt((String)variableMap.get("AONFLAG"));	
			this.AMOBulkIndicator= (String)variableMap.get("AMOBULKINDICATOR");
			this.Demat	 = Integer.parseInt((String)variableMap.get("DEMAT"));
			this.Warehouse = (String)variableMap.get("WAREHOUSE");
			buySellInd2 = (String)variableMap.get("BUYSELLINDICATOR2");
			buySellInd3 = (String)variableMap.get("BUYSELLINDICATOR3");
			market2 = (String)variableMap.get("MARKET2");
			market3 = (String)variableMap.get("MARKET3");
			scrip2 = (String)variableMap.get("SCRIP2");
			scrip3 = (String)variableMap.get("SCRIP3");
			productType2 = (String)variableMap.get("PRODUCTTYPE2");
			productType3 = (String)variableMap.get("PRODUCTTYPE3");
			quantity2 = Integer.parseInt((String)variableMap.get("QUANTITY2"));
			quantity3 = Integer.parseInt((String)variableMap.get("QUANTITY3"));
			price2 = Double.valueOf((String)variableMap.get("PRICE2"));
			price3 = Double.valueOf((String)variableMap.get("PRICE3"));
			return this;  
		}
		catch(Exception e)
		{
			belmebexLogger.warn("Exception occured while processing data - "+this.getClass().getName());
			return null;
		}
	}			

	
	@Override
	public String getTranID() {
		return super.getTranID();
	}

	@Override
	public int getErrorCode() {
		return super.getErrorCode();
	}

	@Override
	public String getMessage() {
		return super.getMessage();
	}

	public String getBuySellInd2()
	{
		return buySellInd2;
	}

	public void setBuySellInd2(String buySellInd2)
	{
		this.buySellInd2 = buySellInd2;
	}

	public String getScrip2()
	{
		return scrip2;
	}

	public void setScrip2(String scrip2)
	{
		this.scrip2 = scrip2;
	}

	public String getProductType2()
	{
		return productType2;
	}

	public void setProductType2(String productType2)
	{
		this.productType2 = productType2;
	}

	public String getMarket2()
	{
		return market2;
	}

	public void setMarket2(String market2)
	{
		this.market2 = market2;
	}

	public int getQuantity2()
	{
		return quantity2;
	}

	public void setQuantity2(int quantity2)
	{
		this.quantity2 = quantity2;
	}

	public double getPrice2()
	{
		return price2;
	}

	public void setPrice2(double price2)
	{
		this.price2 = price2;
	}

	public String getBuySellInd3()
	{
		return buySellInd3;
	}

	public void setBuySellInd3(String buySellInd3)
	{
		this.buySellInd3 = buySellInd3;
	}

	public String getScrip3()
	{
		return scrip3;
	}

	public void setScrip3(String scrip3)
	{
		this.scrip3 = scrip3;
	}

	public String getProductType3()
	{
		return productType3;
	}

	public void setProductType3(String productType3)
	{
		this.productType3 = productType3;
	}

	public String getMarket3()
	{
		return market3;
	}

	public void setMarket3(String market3)
	{
		this.market3 = market3;
	}

	public int getQuantity3()
	{
		return quantity3;
	}

	public void setQuantity3(int quantity3)
	{
		this.quantity3 = quantity3;
	}

	public double getPrice3()
	{
		return price3;
	}

	public void setPrice3(double price3)
	{
		this.price3 = price3;
	}
}
