/*
 * Wraps a Connection so callers can send trading requests through one object, and receives that
 * connection's callbacks itself. Each callback caches the latest response, error code, message and
 * response type, then forwards to an optional external receiver. initConnection must run before
 * executeOperation, which does nothing until a connection exists. setLogFileName and
 * setExecutionClassName only matter if called before initConnection. The report accessors read
 * whatever response was cached last and return fixed defaults when it does not hold a Report.
 */
package com.belmebex.tradeanywhere.tradingapi;

import com.belmebex.util.dataurl.DataURLDisplayInterface;

public class TradingControl implements ResponseReceivedInterface
{
	/**
	 * Starts at -1, the same value as ERROR, until a callback or setResponseType changes it.
	 */
	private int responseType=-1;
	private String	message=null;
	private int errorCode=0;
	private boolean isConnected=false;
	private Connection con=null;
	private Response response=null;
	private ResponseReceivedInterface responseInterface=null;	
	private String logFileName=null;
	private String executionClassName=null;
	public static final int LOGIN=1;
	public static final int LOGOUT=2;
	public static final int PLACEORDER=3;
	public static final int CANCELORDER=4;
	public static final int MODIFYORDER=5;
	public static final int GETREPORT=6;
	public static final int TRADEMESSAGE=7;
	public static final int SENDTRADINGMESSAGE=8;
	public static final int ERROR=-1;	
    public static final int MARGINTODELIVERY = 9;
    public static final int SQUAREOFFALL = 10;
    public static final int MODIFYTRADE = 11;
    public static final int READJUSTMENT = 12;

	 	 	 
	 
	 public void setExecutionClassName(String className)
	 {
	 	executionClassName=className;
	 }

	public void setReceivedResponseInterface(ResponseReceivedInterface receiver)
	{
		responseInterface=receiver;
	}

	/**
	 * Uses the four-argument Connection constructor only when an execution class name was set. Any
	 * exception from building or wiring the connection returns false without setting isConnected.
	 */
	public boolean initConnection(String connectionstring,DataURLDisplayInterface ownerClass)
	{
		try
		{
		    if (executionClassName==null)
		        con=new Connection(connectionstring,ownerClass,logFileName);
			else
			    con=new Connection(connectionstring,ownerClass,logFileName,executionClassName);
			// Registers this object rather than the external receiver, so every callback updates
			// the cached state before it is forwarded.
			con.setResponseInterface(this);
			isConnected=true;
			return true;
		}catch(Exception ex)
		{
			return false;
		}
	}
	
	
	
    public void setLogFileName(String logFileName) {
        this.logFileName=logFileName; 
    }
	
	/**
	 * obj must be the class the type code expects, or the cast throws ClassCastException. For
	 * example, PLACEORDER casts to Order and calls con.placeOrder. TRADEMESSAGE, MARGINTODELIVERY,
	 * ERROR and any unknown code reach the default branch and are ignored.
	 */
	public void executeOperation(Object obj, int type)
	{
		if(con==null)
			return;
		switch(type)
		{
			case LOGIN:
				con.doLogin((Login) obj);
				break;
			case LOGOUT:
				con.doLogOut((Login) obj);
				break;
			case PLACEORDER:
				con.placeOrder((Order) obj);
				 
				break;
			case CANCELORDER:
				con.cancelOrder((Order) obj);
				break;
			case MODIFYORDER:
				con.modifyOrder((Order) obj);
				break;
			case GETREPORT:
				con.getReport((Report) obj);
				break;
			case SENDTRADINGMESSAGE:
				con.doSendTradingMessage((TradingMessage) obj);
				break;
            case SQUAREOFFALL:
                 con.squreOffAllOrders((Order) obj);
                break;
			case MODIFYTRADE:
 				 con.modifyTrade((Order)obj);
			    break;
			case READJUSTMENT:
				con.reAdjustmentOrders((Order)obj);
					break;
			default:
				break;
		}
	}
	
	
	/**
	 * Clears the flag before asking the connection to disconnect. It returns false only when no
	 * connection was ever created. con is kept, so later executeOperation calls still reach it.
	 */
	public boolean disconnect() 
	{
		if(con!=null)
		{
			isConnected=false;
			con.disconnect();
			return true;
		}
		return false;
	}
	
	
	
	/**
	 * Every report accessor first checks that a response is cached and that it wraps a Report.
	 * With no report, this returns true, so a caller polling for completion does not wait.
	 */
	public boolean isDownloadComplete()
	{
		if (response==null || !(response.getObject() instanceof Report))
			return true;
		return ((Report)response.getObject()).isDownloadComplete();
	}	
	
	public int getTotalNoOfRecords()
	{
		if (response==null || !(response.getObject() instanceof Report))
			return 0;
		return ((Report)response.getObject()).getTotalNoOfRecords();
	}
		
	public int getLastRecord()
	{
		if (response==null || !(response.getObject() instanceof Report))
			return 0;
		return ((Report)response.getObject()).getLastRecord();
	}
		
	/**
	 * Returns Integer.MAX_VALUE rather than 0 when no report is cached, as getNumberOfColumns also
	 * does.
	 */
	public int getNumberOfRows()
	{
		if (response==null || !(response.getObject() instanceof Report))
			return Integer.MAX_VALUE;
		return ((Report)response.getObject()).getNumberOfRows();
	}
	
	public int getNumberOfColumns()
	{
		if (response==null || !(response.getObject() instanceof Report))
			return Integer.MAX_VALUE;
		return ((Report)response.getObject()).getNumberOfColumns();
	}
	
	public String getColumnName(int columnno)
	{
		if (response==null || !(response.getObject() instanceof Report))
			return null;
		return ((Report)response.getObject()).getColumnName(columnno);
	}
	
	public String getValue(int row,int column)
	{
		if (response==null || !(response.getObject() instanceof Report))
			return null;
		return ((Report)response.getObject()).getValue(row,column);
	}
	
	/**
	 * State is stored before forwarding, so a receiver that calls getErrorCode or getMessage
	 * inside its callback sees this response's values.
	 */
	public void onLogin(Response response)
	{
		responseType=TradingControl.LOGIN;
		this.response=response;
		errorCode=response.getErrorCode();
		message=response.getMessage();
		if (responseInterface!=null)
			responseInterface.onLogin(response);	
	}
	
	
	/**
	 * Any response delivered here is recorded as PLACEORDER, whatever kind of order request
	 * produced it.
	 */
	public void onOrder(Response response)
	{
		responseType=TradingControl.PLACEORDER;
		this.response=response;
		errorCode=response.getErrorCode();
		message=response.getMessage();
		if (responseInterface!=null)
			responseInterface.onOrder(response);
	}


	public void onReport(Response response)
	{
	    responseType=TradingControl.GETREPORT;
	    this.response=response;
	    errorCode=response.getErrorCode();
	    message=response.getMessage();
	    if (responseInterface!=null)
	    	responseInterface.onReport(response);
	}
	
		
	
	public void onTradeMessage(Response response)
	{
	    responseType=TradingControl.TRADEMESSAGE;
	    this.response=response;
	    errorCode=response.getErrorCode();
	    message=response.getMessage();
	    if (responseInterface!=null)
	    	responseInterface.onTradeMessage(response);
	}
	
	
	/**
	 * Only the type and message change. errorCode and the cached response keep their earlier
	 * values.
	 */
	public void onError(String errorstring,boolean fatal)
	{
	    responseType=TradingControl.ERROR;
	    message=errorstring;
	    if (responseInterface!=null)
	    	responseInterface.onError(errorstring,fatal);
	}
	
	/**
	 * Leaves all cached state untouched and only forwards the text.
	 */
	public void onTradingError(String errorstring)
	{
		if(responseInterface!=null)
			responseInterface.onTradingError(errorstring);
		
	}
	
	
	
	public int getErrorCode()
	{
		return errorCode;
	}
	
	
	public String getMessage()
	{
		return message;
	}
	
	
	/**
	 * Returns the whole Response, not the Report or other object it wraps.
	 */
	public Object getResponseObject()
	{
		return response;		
	}
	
	
	public int getResponseType()
	{
		return responseType;
	}
	
	public void setResponseType(int type)
	{
		responseType=type;
	}
	
	public void setMessage(String string)
	{
		message=string;
	}
	
	public void setErrorCode(int code)
	{
		errorCode=code;
	}
	
	
	public boolean isConnected()
	{
		return isConnected;
	}
	
	
	/**
	 * Changes only the flag and does not open or close the connection.
	 */
	public void setConnected(boolean value)
	{
		isConnected=value;
	}

}
