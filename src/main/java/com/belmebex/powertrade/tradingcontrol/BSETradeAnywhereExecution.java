/*
 * Serves trading-client requests by turning each request object into a stored-procedure call on a
 * pooled JDBC connection, then wrapping the procedure's error code, message and the updated object
 * in a Response. initialize reads the database settings from a parameter table and opens the pool,
 * and cleanup closes it again. executeOperations borrows one connection per request and dispatches
 * on the runtime type of the request: login, order, report or trading message. A second dispatcher
 * then picks a method by action, order type or report name, and the connection is returned to the
 * pool afterwards. Most report methods clear the caller's buffer and split the result rows into an
 * array of Report pages, the last page flagged as complete. Request handlers turn exceptions into
 * error Responses instead of throwing them.
 */
package com.belmebex.powertrade.tradingcontrol;

import com.belmebex.tradeanywhere.httptradingserver.BufferInterface;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Report;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.tradeanywhere.tradingapi.TradingInputStream;
import com.belmebex.tradeanywhere.tradingapi.TradingOutputStream;
import com.belmebex.tradeanywhere.tradingmessage.TradeAnywhereTradingMessage;
import com.belmebex.util.ConnectionPool;
import com.belmebex.util.licensing.DoLicensing;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Category;

/**
 * Relies on members inherited from FinalExecution: the parameter table
 * (setParameters/getParameters), setErrorMsg, and the doLicensing field that initialize assigns.
 * Instances keep one connection pool, which all request methods share through executeOperations.
 */
public class BSETradeAnywhereExecution extends FinalExecution {
  /**
   * One Log4j category shared by every instance. Request outcomes are logged at info, failures at
   * warn, and connection borrowing and timing at debug.
   */
  static Category cat = Category.getInstance(BSETradeAnywhereExecution.class.getName());
  /**
   * Stays null until initialize succeeds. If executeOperations runs before that, getConnection
   * throws a NullPointerException inside its try, and the request comes back as an error response
   * with no connection to return.
   */
  private ConnectionPool DBConnections = null;

 /**
  * Report-type codes matched in doSaveReport against the number a trading message carries. 1
  * stores the list in the trade-report column slot and 2 in the pending-orders slot.
  */
 public static final int TRADESREPORT           = 1;
 public static final int PENDINGORDERSREPORT    = 2;

 /**
  * Returns false and records an error message when the table is null or any of the four required
  * TradingDB* entries is missing, and returns true once the pool is open. Callers need a true
  * result before sending requests, because every request method uses the pool built here.
  */
 public boolean initialize(Hashtable parameters) {

    // Defaults passed to the ConnectionPool constructor when TradingDBNumberOfConnections or
    // TradingDBIncrement is not given.
    int numberOfConnections = 2;		// By Default 2 connection.
    int increment = 2;
    cat.info("TradeAnywhereExecution: Initializing...");

    // Checked before setParameters so that a null table is never stored. This is the only failure
    // that leaves no error message; it only logs a warning.
    if (parameters == null) {
      cat.warn("TradeAnywhereExecution: The parameters are null.");
      return false;
    }

    // Keep a reference to the parameter list.
    setParameters(parameters);

    // First get the lists of DB connection details and parameters.
    String tmp;

    // Trying to get the DB connection details into local variables.
    if ((tmp = getParameters("TradingDBConnection")) == null) {
      // Each required entry fails fast: the first missing one sets the error message and ends
      // initialization. Later entries are not examined, so only one missing name is reported at a
      // time.
      setErrorMsg("TradeAnywhereExecution: TradingDBConnection not provided");
      cat.warn("TradeAnywhereExecution: TradingDBConnection not provided");
        return false;
    }
    String DBConnection = tmp;

    if ((tmp = getParameters("TradingDBDriver")) == null) {
      setErrorMsg("TradeAnywhereExecution: TradingDBDriver not provided");
      cat.warn("TradeAnywhereExecution: TradingDBDriver not provided");
      return false;
    }
    String DBDriver = tmp;

    if ((tmp = getParameters("TradingDBUser")) == null) {
      setErrorMsg("TradeAnywhereExecution: TradingDBUser not provided");
      cat.warn("TradeAnywhereExecution: TradingDBUser not provided");
        return false;
    }
    String DBUser = tmp;

    if ((tmp = getParameters("TradingDBPassword")) == null) {
      setErrorMsg("TradeAnywhereExecution: TradingDBPassword not provided");
      cat.warn("TradeAnywhereExecution: TradingDBPassword not provided");
        return false;
    }
    String DBPassword = tmp;

    // The optional sizes are trimmed before parsing, so " 4 " gives 4. These parses sit outside
    // the try below, so a non-numeric value throws NumberFormatException out of initialize instead
    // of returning false.
    if ((tmp = getParameters("TradingDBNumberOfConnections")) != null) {
      numberOfConnections = Integer.parseInt(tmp.trim());
    }

    if ((tmp = getParameters("TradingDBIncrement")) != null) {
      increment = Integer.parseInt(tmp.trim());
    }

    // Set up the connection pool and open its connections.
    try {
	    // Construction and openConnections share one try. Any exception from either one, such as a
	    // driver class that cannot be loaded or a failed connect, becomes a false result, and its
	    // localized message is recorded.
	    DBConnections = new ConnectionPool(DBConnection, DBUser, DBPassword, DBDriver, numberOfConnections, increment);
	    if (DBConnections == null) {

	      setErrorMsg("TradeAnywhereExecution: Connection Pool failed to open");
	      cat.warn("TradeAnywhereExecution: Connection Pool failed to open");
		return false;
	    }

            // Runs before initialize reports success, so a pool whose connections cannot be opened
            // is never handed to request processing.
            DBConnections.openConnections();
    } catch (Exception e) {
        setErrorMsg("Exception occured in Connection Pool: " + e.getLocalizedMessage());
        cat.warn("TradeAnywhereExecution: Exception occured in Connection Pool: " + e.getLocalizedMessage());
        return false;
    }
    // Created only after the pool opened successfully. checkForLicense uses this helper to decrypt
    // a client's license key.
    doLicensing = new DoLicensing();
    return true;
  }

  /**
   * This overload always returns null. Request work is done only by the overload that takes Object
   * streams and a buffer.
   */
  public Response executeOperations(Object execObj, TradingInputStream oInput, TradingOutputStream oOutput) {
    return null;
  }

  /**
   * The buffer is passed through only to report methods, which cast it to BufferInterface and
   * clear it. The streams are not read or written here. The result is the dispatched method's
   * Response, null when execObj matches none of the four request types, or errorResponse when
   * something throws outside the dispatched method.
   */
  public Response executeOperations(Object execObj, ObjectInputStream oInput, ObjectOutputStream oOutput,Object buffer) {

    Response response =null;
    Connection con = null;

    try {
        cat.debug("TradeAnywhereExecution.executeOperations: Trying to get a connection.");
		long tm = System.currentTimeMillis();
        // A single connection is borrowed for the whole request and passed to whichever method
        // handles it. The elapsed time logged here measures only the wait for a pooled connection.
        con = DBConnections.getConnection();
        cat.debug("TradeAnywhereExecution.executeOperations: Got a connection in " + (System.currentTimeMillis()-tm)+"ms.");
        // Login requests split on the action, compared ignoring case. "LOGIN" logs in and
        // "ChangePassword" changes the password. Any other action, for example "LOGOUT" or a
        // misspelt "LOGN", falls through to logout. A null action throws NullPointerException
        // here, which the outer catch turns into an error response.
        if (execObj instanceof TradeAnywhereLogin) {

          if (((TradeAnywhereLogin)execObj).getAction().equalsIgnoreCase("LOGIN"))
             response = executeLogin((TradeAnywhereLogin)execObj,con);
          else if (((TradeAnywhereLogin)execObj).getAction().equalsIgnoreCase("ChangePassword"))
                  response = executeChangePassword((TradeAnywhereLogin)execObj,con);
          else
              response = executeLogOut((TradeAnywhereLogin)execObj,con);
        }
        // These are separate ifs rather than an else-if chain, so each type test runs. When
        // nothing matches, response keeps its initial null, and that null is what the caller
        // receives.
        if (execObj instanceof TradeAnywhereOrder) {
          response = executeOrder((TradeAnywhereOrder)execObj,con);
        }
        if (execObj instanceof TradeAnywhereReport) {
          response = executeReport((TradeAnywhereReport) execObj,con,buffer);

        }
        if (execObj instanceof TradeAnywhereTradingMessage) {
          response = executeTradingMessage((TradeAnywhereTradingMessage) execObj, con);
        }

        cat.debug("TradeAnywhereExecution.executeOperations: Trying to return the connection...");
        // The connection goes back on the normal path. The dispatched methods catch their own
        // exceptions, so the handler below mainly covers failures in getConnection or in the
        // login-action test above.
        DBConnections.returnConnection(con);

        cat.debug("TradeAnywhereExecution.executeOperations: Returned the connection.");
    } catch (Exception e) {
        cat.warn("TradeAnywhereExecution.executeOperations: Exception Occurred " + e.getLocalizedMessage());

        // con is still null when getConnection itself threw, and then there is nothing to give
        // back to the pool.
        if(con != null) {
           cat.warn("TradeAnywhereExecution.executeOperations: Try to return the connection from exception handler...");
           DBConnections.returnConnection(con);
           cat.warn("TradeAnywhereExecution.executeOperations: Returned the connection from exception handler...");

        }
        // Turns the exception into a Response carrying Integer.MAX_VALUE as its code instead of
        // throwing to the server.
        return errorResponse(e);
    }
    cat.debug("TradeAnywhereExecution.executeOperations: Completed method, returning response.");
    return response;
  }

  /**
   * Does nothing when initialize never built the pool, for example after a missing TradingDB*
   * entry.
   */
  public void cleanup() {
    if (DBConnections != null)
      DBConnections.closeAll();
  }

  /**
   * Two-level dispatch: first the order type, then the action, both compared ignoring case. An
   * unrecognized action inside a known type returns null, as does an unrecognized type. A null
   * order type or action throws NullPointerException, which the catch below turns into an error
   * response.
   */
  private Response executeOrder(TradeAnywhereOrder order,Connection conn) {
    try {
          // NORMAL orders are the only type whose "MODIFYTRADE" action is routed, to modifyTrade.
          if (order.getOrderType().equalsIgnoreCase("NORMAL")) {
             if (order.getAction().equalsIgnoreCase("ADDORDER"))
                 return placeOrder(order,conn);
             else if (order.getAction().equalsIgnoreCase("DELETE"))
                  return cancelOrder(order,conn);
             else if (order.getAction().equalsIgnoreCase("CONFIRM"))
                  return modifyOrder(order,conn);
             else if (order.getAction().equalsIgnoreCase("MODIFYTRADE"))
                  return modifyTrade(order,conn);
             else
                 return null;
          } else if (order.getOrderType().equalsIgnoreCase("EXERCISE")) {
                    // EXERCISE orders use separate exercise procedures for add, delete and
                    // confirm. They have no trade-modification action.
                    if (order.getAction().equalsIgnoreCase("ADDORDER"))
                        return placeExerciseOrder(order,conn);
                    else if (order.getAction().equalsIgnoreCase("DELETE"))
                         return cancelExerciseOrder(order,conn);
                    else if (order.getAction().equalsIgnoreCase("CONFIRM"))
                         return modifyExerciseOrder(order,conn);
                    else
                        return null;
          } else if (order.getOrderType().equalsIgnoreCase("SPREAD") ||
            order.getOrderType().equalsIgnoreCase("2L") ||
            order.getOrderType().equalsIgnoreCase("3L")){

             // The request must really be a TradeAnywhereSpreadOrder for ADDORDER, otherwise the
             // cast throws ClassCastException and the catch returns an error response. Delete and
             // confirm reuse the ordinary cancelOrder and modifyOrder, which need only the base
             // order fields.
             if (order.getAction().equalsIgnoreCase("ADDORDER"))
                 return placeSpreadOrder((TradeAnywhereSpreadOrder)order,conn);
             else if (order.getAction().equalsIgnoreCase("DELETE"))
                  return cancelOrder(order,conn);
             else if (order.getAction().equalsIgnoreCase("CONFIRM"))
                  return modifyOrder(order,conn);

             else
                 return null;


          } else if (order.getOrderType().equalsIgnoreCase("ACTIONALL")) {
                    // ACTIONALL acts on a group of orders at once. ADDORDER releases bulk orders
                    // and DELETE cancels all; any other action returns null.
                    if (order.getAction().equalsIgnoreCase("ADDORDER"))
                        return submitAllBulkOrders(order,conn);
                    else if (order.getAction().equalsIgnoreCase("DELETE"))
                         return cancelAllOrders(order,conn);

                    else
                        return null;

          } else if (order.getOrderType().equalsIgnoreCase("DELIVERY")) {
                    // For DELIVERY the action is not consulted; the delivery flag decides the
                    // direction. A flag of "DELIVERY" (any case) converts to delivery, and every
                    // other non-null value converts to margin.
                    if (order.getDeliveryFlag().equalsIgnoreCase("DELIVERY"))
                        return getConvertToDelivery(order,conn);
                    else
                        return getConvertToMargin(order,conn);
          }
    } catch (Exception e) {
       // Reached mainly by null type or action strings and by a failed spread cast. The called
       // methods catch their own JDBC failures.
       cat.warn("TradeAnywhereExecution.executeOrder: Exception occurred " + e.getLocalizedMessage());
        return errorResponse(e);
    }
    // Reached only when the order type matched none of the five families.
    return null;
  }

  /**
   * Maps a report name, compared ignoring case, to its procedure wrapper. Several names share one
   * method: NetPosition and M2MBPL both use getM2MBPLReport, and ClientMargin and
   * ClientMarginDetails both use getClientMarginReport. An unmatched name returns null, and a null
   * name is caught and turned into an error response.
   */
  private Response executeReport(TradeAnywhereReport report,Connection conn,Object buffer) {
    try {
          // OrderLog goes to getOrderLogReport, which calls a different procedure from
          // PendingOrder even though both take the same parameter list.
          if (report.getReportName().equalsIgnoreCase("OrderLog")) {
            return getOrderLogReport(report,conn,buffer);
          } else if (report.getReportName().equalsIgnoreCase("PendingOrder")) {
                   return getPendingOrderReport(report,conn,buffer);
          } else if (report.getReportName().equalsIgnoreCase("NetPosition")) {
                    return getM2MBPLReport(report,conn,buffer);
          } else if (report.getReportName().equalsIgnoreCase("NetPositionToday")) {
                    return getM2MBPLTodayReport(report,conn,buffer);
          } else if (report.getReportName().equalsIgnoreCase("NetPositionYesterday")) {
                    return getM2MBPLYesterdayReport(report,conn,buffer);
          } else if (report.getReportName().equalsIgnoreCase("Beneficiary")) {
                    // Beneficiary, Obligation and DPMargin share getAMSReport. That method turns
                    // the report name into the short code it sends as procedure parameter 5.
                    return getAMSReport(report,conn,buffer);
          } else if (report.getReportName().equalsIgnoreCase("Obligation")) {
                    return getAMSReport(report,conn,buffer);
          } else if (report.getReportName().equalsIgnoreCase("DPMargin")) {
                    return getAMSReport(report,conn,buffer);
          } else if (report.getReportName().equalsIgnoreCase("ClientActivityDate")) {
                    return getClientActivityDate(report,conn,buffer);
          } else if (report.getReportName().equalsIgnoreCase("M2MBPL")) {
                    return getM2MBPLReport(report,conn,buffer);
          } else if (report.getReportName().equalsIgnoreCase("TradeLog")) {
                    return getTradeLogReport(report,conn,buffer);
          } else if (report.getReportName().equalsIgnoreCase("ClientMargin")) {
                    return getClientMarginReport(report,conn,buffer);
          } else if (report.getReportName().equalsIgnoreCase("ClientMarginDetails")) {
                    return getClientMarginReport(report,conn,buffer);
          } else if (report.getReportName().equalsIgnoreCase("ExerciseReport") ||
                    report.getReportName().equalsIgnoreCase("DeliveryReport")) {
                    // Exercise and delivery reports share one procedure. The method returns the
                    // report object itself instead of an array of pages.
                    return getExerciseReport(report,conn,buffer);
          } else if (report.getReportName().equalsIgnoreCase("ActivityLog2L3L")) {
                    return get2L3LActivityLog(report,conn,buffer);
          } else if (report.getReportName().equalsIgnoreCase("ClientInformation")) {
                    return getClientInformation(report,conn,buffer);
          } else if (report.getReportName().equalsIgnoreCase("Span Details")) {
                    return getSpanDetails(report,conn,buffer);
          }


    } catch (Exception e) {
       cat.warn("TradeAnywhereExecution.executeReport: Exception occurred " + e.getLocalizedMessage());
       return errorResponse(e);
    }

    // Reached when no name matched, so the caller receives a null Response.
    return null;
  }

  /**
   * Every handler shares this error shape: the code is Integer.MAX_VALUE, the text is "Server
   * Error : " plus the exception's localized message, and there is no payload object.
   */
  private Response errorResponse(Exception e) {
      Response r =  new Response(Integer.MAX_VALUE, "Server Error : " + e.getLocalizedMessage(), null);
              return r;
  }


  /**
   * Validates a login's license key against the database and signals failure only by throwing. The
   * key is decrypted, its length is checked, two codes are cut out of fixed positions, and the
   * database procedure decides validity from its output code.
   */
  private void checkForLicense(TradeAnywhereLogin login, Connection conn) throws Exception {
       try {
          // A null result from decrypt is rejected by the check below, in the same way as a key of
          // the wrong length.
          String tmp = doLicensing.decrypt(login.getLicenseKey());

          // The trimmed text must be exactly 48 characters. Any other length is rejected before
          // substring is attempted.
          if (tmp == null || tmp.trim().length() != 48)
            throw new Exception("Invalid license key...");

          // The broker code is the first 8 characters of the decrypted text.
          String brokerCode = tmp.substring(0,8);

          // The client part is read from the final 16 characters only. For a 48-character text
          // those are positions 32 to 47.
          tmp = tmp.substring(tmp.length()-16);

          // The first two characters of that tail are a decimal length, for example "06".
          // Non-digits throw NumberFormatException, which surfaces as a license failure.
          int length = Integer.parseInt(tmp.substring(0,2));

          // The client code is the next length characters after the two-digit prefix. With prefix
          // "06" it is tail characters 2 to 7. A length above 14 runs past the 16-character tail
          // and throws StringIndexOutOfBoundsException.
          String clientCode = tmp.substring(2,length+2);

          CallableStatement callStoredProc;
          // Seven positional parameters: the derived client and broker codes, the user id, the
          // source and the undecrypted key go in, and an integer code and a message come out in
          // slots 6 and 7.
          callStoredProc = conn.prepareCall("{CALL OREValidateLic(?,?,?,?,?,?,?)}");
          callStoredProc.setString(1, clientCode);
          callStoredProc.setString(2, brokerCode);
          callStoredProc.setString(3, login.getUserId());
          callStoredProc.setInt(4, login.getSource());
          callStoredProc.setString(5, login.getLicenseKey());
          callStoredProc.registerOutParameter(6, java.sql.Types.INTEGER);
          callStoredProc.registerOutParameter(7, java.sql.Types.VARCHAR);
          callStoredProc.execute();

          // A nonzero code becomes an exception whose text is the procedure's message, so callers
          // see the database's own reason.
          int errorCode = callStoredProc.getInt(6);
          String errorMessage = callStoredProc.getString(7);

          callStoredProc.close();
          callStoredProc = null;

          if (errorCode != 0) {
            throw new Exception(errorMessage);
          }

       } catch (Exception e) {
          // Every failure, including the database's own rejection, is rethrown as a plain
          // Exception that carries only the message. The original exception type and stack trace
          // are not kept.
          throw new Exception(e.getLocalizedMessage());
       }
  }




  /**
   * Validates the user through one procedure, copies 21 output values onto the login object, and
   * on success loads the user's saved report column layouts with a second procedure. The Response
   * carries the procedure's error code and message with the login object as payload.
   */
  public Response executeLogin(TradeAnywhereLogin login,Connection conn) {
      CallableStatement callStoredProc = null;
      String sqlLogin = null;

      // There are 29 positional parameters: 1 to 5 are inputs, 6 to 26 are outputs, and 27 to 29
      // are inputs again. Each register and set call below must keep this exact numbering, because
      // a shift would bind values to the wrong procedure arguments.
      sqlLogin = new String(" {call OREValidateLoginWithClientIP_POWERTRADE (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
      String pendingOrderReportColumns = null;
      String tradeReportColumns = null;

      try {
        long tm = System.currentTimeMillis();
        cat.info("TradeAnywhereExecution.executeLogin: Received request for login from User : " + login.getUserId());
        callStoredProc = conn.prepareCall(sqlLogin);
        callStoredProc.setString(1, login.getUserId());
        callStoredProc.setString(2, login.getPassword());
        callStoredProc.setString(3, login.getNewPassword());
        callStoredProc.setInt(4, login.getSource());
        callStoredProc.setString(5, login.getClientIPAddress());
        // Slots 10 and 17 are registered as CHAR and slots 23, 24 and 26 as INTEGER. The rest are
        // VARCHAR and are copied as strings.
        callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);
        callStoredProc.registerOutParameter(7, java.sql.Types.VARCHAR);
        callStoredProc.registerOutParameter(8, java.sql.Types.VARCHAR);
        callStoredProc.registerOutParameter(9, java.sql.Types.VARCHAR);
        callStoredProc.registerOutParameter(10,java.sql.Types.CHAR);
        callStoredProc.registerOutParameter(11, java.sql.Types.VARCHAR);
        callStoredProc.registerOutParameter(12, java.sql.Types.VARCHAR);
        callStoredProc.registerOutParameter(13, java.sql.Types.VARCHAR);
        callStoredProc.registerOutParameter(14, java.sql.Types.VARCHAR);
        callStoredProc.registerOutParameter(15, java.sql.Types.VARCHAR);
        callStoredProc.registerOutParameter(16, java.sql.Types.VARCHAR);
        callStoredProc.registerOutParameter(17, java.sql.Types.CHAR);
        callStoredProc.registerOutParameter(18, java.sql.Types.VARCHAR);
        callStoredProc.registerOutParameter(19, java.sql.Types.VARCHAR);
        callStoredProc.registerOutParameter(20, java.sql.Types.VARCHAR);
        callStoredProc.registerOutParameter(21, java.sql.Types.VARCHAR);
        callStoredProc.registerOutParameter(22, java.sql.Types.VARCHAR);
        callStoredProc.registerOutParameter(23, java.sql.Types.INTEGER);
        callStoredProc.registerOutParameter(24, java.sql.Types.INTEGER);
        callStoredProc.registerOutParameter(25, java.sql.Types.VARCHAR);
        callStoredProc.registerOutParameter(26, java.sql.Types.INTEGER);
        // The trade password, client version and server id follow the output block, so they are
        // bound after the outputs are registered.
        callStoredProc.setString(27, login.getTradePassword());
        callStoredProc.setString(28, login.getVersionNo());
        // Read from the table stored by initialize. The value is null when the SERVERID entry is
        // absent, just as the TradingDB* lookups return null for missing keys.
        callStoredProc.setString(29, getParameters("SERVERID"));
        
        callStoredProc.execute();

        // Outputs are copied in slot order. The login object's fields therefore reflect the
        // procedure's answer even when the error code reports a failure.
        login.setClientCode(callStoredProc.getString(6));
        login.setClientName(callStoredProc.getString(7));
        login.setIntroductoryID(callStoredProc.getString(8));
        login.setSessionNo(callStoredProc.getString(9));
        login.setClientType(callStoredProc.getString(10));

        login.setAccRefCodeList(callStoredProc.getString(11));
        login.setTradingAccountExchangeList(callStoredProc.getString(12));
        login.setExchangeMarketSegmentList(callStoredProc.getString(13));
        login.setExchangeDeliveryTermsList(callStoredProc.getString(14));
        login.setExchangeTermsList(callStoredProc.getString(15));
        login.setExchangeCurrencyList(callStoredProc.getString(16));
		  // The market-maker flag is true only for "Y" or "y". Any other value, or null, gives
		  // false.
		  String tmp = callStoredProc.getString(17);
        if (tmp != null)
        	login.setMarketMaker(tmp.equalsIgnoreCase("Y"));
        else
          login.setMarketMaker(false);
        
        login.setExchangeProductTypesList(callStoredProc.getString(18));
        login.setExchangeOrderTypesList(callStoredProc.getString(19));
        login.setExchangeInstrumentsList(callStoredProc.getString(20));
        login.setExchangeOptionTypesList(callStoredProc.getString(21));
        login.setExpiryDates(callStoredProc.getString(22));
        login.setAMOBulkAllowed(callStoredProc.getInt(23));
        login.setDeliveryAllowed(callStoredProc.getInt(24));
        login.setMessage(callStoredProc.getString(25));
        login.setErrorCode(callStoredProc.getInt(26));

        callStoredProc.close();
        callStoredProc = null;
        // The error code copied from slot 26 decides both the log line and whether the column
        // lookup below runs.
        if (login.getErrorCode() != 0) {
           cat.info("TradeAnywhereExecution.executeLogin: Login Error (" + login.getMessage() + ") for " + login.getClientCode() + " in "+(System.currentTimeMillis() - tm) + "ms.");
        }
        else {
           cat.info("TradeAnywhereExecution.executeLogin: User " + login.getClientCode() + " logged in successfully in " + (System.currentTimeMillis() - tm) + "ms.");
        }

        // Report columns are fetched only after a successful login, on the same connection. A
        // failed login returns without a second database call.
        if (login.getErrorCode() == 0) {
         
            try {
               // The statement variable is reused for the column procedure. It takes the user id
               // and returns the pending-order and trade column lists plus a code and a message.
               sqlLogin = " {call OREGetReportColumnList (?,?,?,?,?)}";
                callStoredProc = conn.prepareCall(sqlLogin);
                callStoredProc.setString(1, login.getUserId());
                callStoredProc.registerOutParameter(2, java.sql.Types.VARCHAR);
                callStoredProc.registerOutParameter(3, java.sql.Types.VARCHAR);
                callStoredProc.registerOutParameter(4, java.sql.Types.INTEGER);
                callStoredProc.registerOutParameter(5, java.sql.Types.VARCHAR);

                callStoredProc.execute();

                // The lists are used only when output 4 is 0. Otherwise both stay null and no
                // layouts are added to the login.
                if (callStoredProc.getInt(4) == 0) {

                    pendingOrderReportColumns = callStoredProc.getString(2);
                    tradeReportColumns = callStoredProc.getString(3);
                }
                callStoredProc.close();
                callStoredProc = null;

                // The pending-orders list is split on commas. StringTokenizer skips empty fields,
                // so "Qty,,Price" gives two columns, Qty and Price, and an empty string adds
                // nothing because it has no tokens.
                String[] pendingOrderColumns = null;
                if (pendingOrderReportColumns != null) {
                // countTokens is taken before any token is consumed, so it sizes the array exactly
                // for the loop below.
                StringTokenizer st = new StringTokenizer(pendingOrderReportColumns, ",", false);
                if (st.countTokens() > 0) {
                      pendingOrderColumns = new String[st.countTokens()];
                      int i=0;
                      while (st.hasMoreTokens()) {
                            pendingOrderColumns[i] = st.nextToken();
                            i= i +1;
                      }

                      // Stored under the key "PendingOrdersReport". The trade layout below uses
                      // "TradeReport", so clients must look up these exact names.
                      login.addToReportColumnsList("PendingOrdersReport",pendingOrderColumns);
                  }
                }
                // Same split as for pending orders, applied to the trade-report list from output
                // 3.
                String[] tradeReportColumnsList = null;
                if (tradeReportColumns != null) {
                StringTokenizer st = new StringTokenizer(tradeReportColumns, ",", false);
                if (st.countTokens() > 0) {
                      tradeReportColumnsList = new String[st.countTokens()];
                      int i=0;
                      while (st.hasMoreTokens()) {
                            tradeReportColumnsList[i] = st.nextToken();
                            i= i +1;
                      }

                      login.addToReportColumnsList("TradeReport",tradeReportColumnsList);
                  }
                }
            } catch (Exception e) {
                // A failure while loading column layouts is only logged. The login still succeeds
                // and simply carries no layouts.
                cat.warn("TradeAnywhereExecution.executeLogin: Exception occurred while trying to get ReportColumns " +e.getLocalizedMessage());
            }
        }
        // The Response code and message mirror the login procedure's outputs 26 and 25, not the
        // column lookup's.
        Response response = new Response(login.getErrorCode(), login.getMessage(), login);

        return response;
       } catch (Exception e) {
       cat.warn("TradeAnywhereExecution.executeLogin: Exception occurred " + e.getLocalizedMessage());
        return errorResponse(e);
       }
  }


  /**
   * Changes the password for an existing session. Both the old and the new password are sent, and
   * the result code and message are written back onto the login object.
   */
  public Response executeChangePassword(TradeAnywhereLogin login,Connection conn) {
      CallableStatement callStoredProc = null;
      String sqlLogin = null;

      // Eight positional parameters: four inputs from the login, two fixed inputs, then the
      // integer code and the message as outputs 7 and 8.
      sqlLogin = new String(" {call OREChangePassword(?,?,?,?,?,?,?,?)}");

      try {
        long tm = System.currentTimeMillis();
        cat.info("TradeAnywhereExecution.executeChangePassword: Received request for executeChangePassword from User : " + login.getUserId());
        callStoredProc = conn.prepareCall(sqlLogin);
        // The session number from an earlier login comes first, so this call expects a login
        // object that already carries a session.
        callStoredProc.setString(1, login.getSessionNo());
        callStoredProc.setString(2, login.getUserId());
        callStoredProc.setString(3, login.getPassword());
        callStoredProc.setString(4, login.getNewPassword());

		 // Slots 5 and 6 always receive the same constant values; no field of the login object is
		 // used for them.
		 callStoredProc.setString(5, "");
		callStoredProc.setString(6, "");

        callStoredProc.registerOutParameter(7, java.sql.Types.INTEGER);
        callStoredProc.registerOutParameter(8, java.sql.Types.VARCHAR);

        callStoredProc.execute();

        // The code is read from slot 7 before the message in slot 8. This is the reverse of
        // logout, where the message slot comes first.
        login.setErrorCode(callStoredProc.getInt(7));

       login.setMessage(callStoredProc.getString(8));
       callStoredProc.close();
       callStoredProc = null;
        if (login.getErrorCode() != 0) {
           cat.info("TradeAnywhereExecution.executeChangePassword: executeChangePassword Error (" + login.getMessage() + ") for " + login.getClientCode() + " in "+(System.currentTimeMillis() - tm) + "ms.");
        }
        else {
           cat.info("TradeAnywhereExecution.executeChangePassword: User " + login.getClientCode() + " Password Changed successfully in " + (System.currentTimeMillis() - tm) + "ms.");
        }


           Response response = new Response(login.getErrorCode(), login.getMessage(), login);
           return response;
       } catch (Exception e) {
       cat.warn("TradeAnywhereExecution.executeChangePassword: Exception occurred " + e.getLocalizedMessage());
        return errorResponse(e);
       }
  }


  /**
   * Ends a session identified by the session number, user id and source. The login object is
   * stripped of its session and user before it is returned.
   */
  public Response executeLogOut(TradeAnywhereLogin login,Connection conn) {

      CallableStatement callStoredProc = null;
      // Five parameters. Slot 4 is the VARCHAR message and slot 5 the INTEGER code, so their order
      // differs from most procedures in this class.
      String sqlLogout = " {call ORELogOff (?,?,?,?,?)}";
      long tm = System.currentTimeMillis();

      try {
        cat.info("TradeAnywhereExecution.executeLogout: Received request for logout from User : " + login.getUserId());
        callStoredProc = conn.prepareCall(sqlLogout);
        callStoredProc.setString(1, login.getSessionNo());
        callStoredProc.setString(2, login.getUserId());
        callStoredProc.setInt(3, login.getSource());
        callStoredProc.registerOutParameter(4, java.sql.Types.VARCHAR);
        callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER);

        callStoredProc.execute();

        // Copies the message before the code, matching that slot order.
        login.setMessage(callStoredProc.getString(4));
        login.setErrorCode(callStoredProc.getInt(5));

        if (login.getErrorCode() != 0) {
           cat.info("TradeAnywhereExecution.executeLogout: Logout Error (" + login.getMessage() + ") for " + login.getUserId() + " in "+(System.currentTimeMillis() - tm) + "ms.");
        }
        else {
           cat.info("TradeAnywhereExecution.executeLogout: User " + login.getUserId() + " logged out successfully in " + (System.currentTimeMillis() - tm) + "ms.");
        }

        callStoredProc.close();
        callStoredProc = null;

        // Session and user id are cleared whatever the error code, so even a failed logout returns
        // a login object without them.
        login.setSessionNo(null);
        login.setUserId(null);
        Response response = new Response(login.getErrorCode(), login.getMessage(), login);
        return response;

      } catch (Exception e) {
        cat.warn("TradeAnywhereExecution.executeLogout: Exception occurred " + e.getLocalizedMessage());
        return errorResponse(e);
      }
  }

  /**
   * Sends a new order to the 47-parameter add procedure. It returns a Response whose payload is
   * the same order object, filled with the error code, the new transaction id and the message.
   */
  public Response placeOrder(TradeAnywhereOrder order,Connection conn) {

      CallableStatement callStoredProc = null;

      // Parameters 1 to 44 are inputs and 45 to 47 are outputs: code, transaction id and message.
      // placeSpreadOrder calls the same procedure with the same numbering.
      String sqlPlaceOrder = " {call OREAddOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
      long tm = System.currentTimeMillis();

      try {
        cat.info("placeOrder: Request received for user " + order.getClientCode() +  " for " + order.getExchange() + "." + order.getScrip());
        callStoredProc = conn.prepareCall(sqlPlaceOrder);
        callStoredProc.setString(1, order.getSessionNo());
        callStoredProc.setString(2, order.getClientCode());
        callStoredProc.setInt(3, order.getSource());
        callStoredProc.setString(4, order.getAccRefCode());
        callStoredProc.setString(5, order.getTradingAccount());
        callStoredProc.setString(6, order.getPassword());
        callStoredProc.setString(7, order.getExchange());
        callStoredProc.setString(8, order.getScrip());
        callStoredProc.setInt(9, order.getQuantity());
        callStoredProc.setDouble(10, order.getPrice());
        callStoredProc.setString(11, order.getMarket());
        callStoredProc.setString(12, order.getOrderTerms());
        callStoredProc.setString(13, order.getBuySellIndicator());
        callStoredProc.setString(14, order.getBuySellType());
        callStoredProc.setDouble(15, order.getTriggerPrice());
        callStoredProc.setInt(16, order.getMinQuantity());
        callStoredProc.setString(17, order.getDeliveryTerms());
        callStoredProc.setString(18, order.getSingleFillIndicator());
        callStoredProc.setString(19, order.getTermValidity());
        callStoredProc.setString(20, order.getMarketSegment());
        callStoredProc.setString(21, order.getCurrency());
        callStoredProc.setString(22, order.getOrderPlacedBy());
        callStoredProc.setString(23, order.getRemarks());
        callStoredProc.setString(24, order.getAuctionNo());
        callStoredProc.setString(25, order.getCounterPartyBrokerID());
        callStoredProc.setInt(26, order.getDisclosedQuantity());
        callStoredProc.setInt(27, order.getMatchedInd());
        callStoredProc.setString(28, order.getProductType());
        callStoredProc.setString(29, order.getOrderType());
        callStoredProc.setString(30, order.getSpreadScrip());
        callStoredProc.setString(31, order.getAMOBulkIndicator());
        callStoredProc.setString(32, order.getDeliveryFlag());
        callStoredProc.setInt(33, order.getAONFlag());
        // Slots 34 to 44 hold the second- and third-leg fields that placeSpreadOrder fills. A
        // single-leg order sends null strings, zero quantities, zero prices and the string "0" for
        // the two leg markets.
        callStoredProc.setString(34, null);
        callStoredProc.setString(35, null);
        callStoredProc.setString(36, null);
        callStoredProc.setString(37, null);
        callStoredProc.setString(38, null);
        callStoredProc.setInt(39, 0);
        callStoredProc.setInt(40, 0);
        callStoredProc.setDouble(41, 0.0);
        callStoredProc.setDouble(42, 0.0);
        callStoredProc.setString(43, "0");
        callStoredProc.setString(44, "0");
        // Outputs are registered after all inputs and read after execute, by number.
        callStoredProc.registerOutParameter(45, java.sql.Types.INTEGER);
        callStoredProc.registerOutParameter(46, java.sql.Types.DECIMAL);
        callStoredProc.registerOutParameter(47, java.sql.Types.VARCHAR);


        callStoredProc.execute();

        order.setErrorCode(callStoredProc.getInt(45));
        // The DECIMAL transaction id is read with getInt and stored as text, so an output of 70012
        // becomes "70012". Cancel and modify later parse that text back with Integer.parseInt.
        order.setTranID(callStoredProc.getInt(46) + "");
        order.setMessage(callStoredProc.getString(47));

        if (order.getErrorCode() != 0) {
           cat.info("placeOrder: User " + order.getClientCode() + "'s request for placing order failed with message " + order.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
        }
        else {
           cat.info("placeOrder: User " + order.getClientCode() + "'s request for placing order was successful with tranID = " + order.getTranID() + " in " + (System.currentTimeMillis() - tm) + "ms.");
        }

        callStoredProc.close();
        callStoredProc = null;
        Response response = new Response(order.getErrorCode(), order.getMessage(), order);
        return response;
      } catch (Exception e) {
        cat.warn("TradeAnywhereExecution.placeOrder: Exception occurred " + e.getLocalizedMessage());
        return errorResponse(e);
      }
  }

  /**
   * Cancels one order identified by its transaction id. The same method also serves spread orders,
   * routed here from executeOrder.
   */
  public Response cancelOrder(TradeAnywhereOrder order,Connection conn) {
    CallableStatement callStoredProc = null;

    String sqlCancelOrder = " {call ORECancelOrder (?,?,?,?,?,?,?,?,?,?,?)}";
    long tm = System.currentTimeMillis();

    try {
      cat.info("cancelOrder: Request received for user " + order.getClientCode() +  " for " + order.getExchange() + " for tran id = " + order.getTranID());
      callStoredProc = conn.prepareCall(sqlCancelOrder);
      callStoredProc.setString(1, order.getSessionNo());
      // The transaction id text is parsed to int before the call. A null or non-numeric id throws
      // NumberFormatException, and the procedure is never called; the catch returns an error
      // response.
      callStoredProc.setInt(2, Integer.parseInt(order.getTranID()));

      callStoredProc.setString(3, order.getClientCode());
      callStoredProc.setString(4, order.getTradingAccount());
      callStoredProc.setString(5, order.getPassword());
      callStoredProc.setString(6, order.getExchange());
      callStoredProc.setString(7, order.getOrderPlacedBy());
      callStoredProc.setInt(8, order.getSource());
      callStoredProc.setString(9, order.getRemarks());

      callStoredProc.registerOutParameter(10, java.sql.Types.INTEGER);
      callStoredProc.registerOutParameter(11, java.sql.Types.VARCHAR);

      callStoredProc.execute();

      order.setErrorCode(callStoredProc.getInt(10));
      order.setMessage(callStoredProc.getString(11));

      if (order.getErrorCode() != 0) {
        cat.info("cancelOrder: User " + order.getClientCode() + "'s request for cance order failed with message " + order.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
      }
      else {
        cat.info("cancelOrder: User " + order.getClientCode() + "'s request for cancel order was successful in " + (System.currentTimeMillis() - tm) + "ms.");
      }
      callStoredProc.close();
      callStoredProc = null;
      Response response = new Response(order.getErrorCode(), order.getMessage(), order);
      return response;

    } catch (Exception e) {
         cat.warn("TradeAnywhereExecution.cancelOrder: Exception occurred " + e.getLocalizedMessage());
        return errorResponse(e);
    }
  }

  /**
   * Confirms changes to an existing order. It sends the new quantity, price, trigger and terms
   * together with the transaction id; 27 inputs and two outputs.
   */
  public Response modifyOrder(TradeAnywhereOrder order,Connection conn) {
    CallableStatement callStoredProc = null;

    String sqlModifyOrder = " {call OREModifyOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
    long tm = System.currentTimeMillis();

    try {
      cat.info("modifyOrder: Request received for user " + order.getClientCode() +  " for " + order.getExchange() + " for tran id = " + order.getTranID());

      callStoredProc = conn.prepareCall(sqlModifyOrder);
      callStoredProc.setString(1, order.getSessionNo());

      // Parsed the same way as in cancelOrder, so an unparsable id stops the request before any
      // database call.
      callStoredProc.setInt(2, Integer.parseInt(order.getTranID()));


      callStoredProc.setString(3, order.getClientCode());
      callStoredProc.setString(4, order.getTradingAccount());
      callStoredProc.setString(5, order.getPassword());
      callStoredProc.setString(6, order.getExchange());
      // The integer quantity is bound with setDouble here, unlike the add procedure, which
      // receives it with setInt.
      callStoredProc.setDouble(7, order.getQuantity());
      callStoredProc.setDouble(8, order.getPrice());
      callStoredProc.setDouble(9, order.getTriggerPrice());

      callStoredProc.setString(10, order.getMarket());
      callStoredProc.setInt(11, order.getSource());
      callStoredProc.setString(12, order.getOrderTerms());

      callStoredProc.setString(13, order.getBuySellType());
      callStoredProc.setInt(14, order.getMinQuantity());
      callStoredProc.setString(15, order.getDeliveryTerms());

      callStoredProc.setString(16, order.getTermValidity());
      callStoredProc.setString(17, order.getOrderPlacedBy());
      // The remaining quantity the client last saw is sent along with the new quantity in slot 7.
      callStoredProc.setInt(18, order.getOrigRemainingQty());
      callStoredProc.setString(19, order.getSingleFillIndicator());

      callStoredProc.setString(20, order.getMarketSegment());
      callStoredProc.setString(21, order.getRemarks());
      callStoredProc.setInt(22, order.getMatchedInd());

      callStoredProc.setString(23, order.getCounterPartyBrokerID());
      callStoredProc.setString(24, order.getAuctionNo());

      callStoredProc.setInt(25, order.getDisclosedQuantity());
      callStoredProc.setString(26, order.getDeliveryFlag());

      callStoredProc.setInt(27, order.getAONFlag());

      callStoredProc.registerOutParameter(28, java.sql.Types.INTEGER);
      callStoredProc.registerOutParameter(29, java.sql.Types.VARCHAR);

      callStoredProc.execute();

      order.setErrorCode(callStoredProc.getInt(28));
      order.setMessage(callStoredProc.getString(29));

      if(order.getErrorCode() != 0) {
        cat.info("modifyOrder: User " + order.getClientCode() + "'s request for modify order failed with message " + order.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
      }
      else {
        cat.info("modifyOrder: User " + order.getClientCode() + "'s request for modify order was successful in " + (System.currentTimeMillis() - tm) + "ms.");
      }
      callStoredProc.close();
      callStoredProc = null;
      Response response = new Response(order.getErrorCode(), order.getMessage(), order);
      return response;

    } catch (Exception e) {
      cat.warn("TradeAnywhereExecution.modifyOrder: Exception occurred " + e.getLocalizedMessage());
      return errorResponse(e);
    }
  }

  /**
   * Sends the full add-order field set plus the exchange order id, exchange trade id and a
   * modification type to the trade-modification procedure. It returns the same code, transaction
   * id and message shape as placeOrder.
   */
  public Response modifyTrade(TradeAnywhereOrder order,Connection conn) {

      CallableStatement callStoredProc = null;

      // 50 parameters: slots 1 to 44 are numbered exactly as in placeOrder, including the
      // zero-filled leg slots, so the two binding lists can be compared side by side.
      String sqlTradeModification = " {call ORETradeModification (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
      long tm = System.currentTimeMillis();

      try {
        cat.info("modifyTrade: Request received for user " + order.getClientCode() +  " for " + order.getExchange() + "." + order.getScrip());
        callStoredProc = conn.prepareCall(sqlTradeModification);
        callStoredProc.setString(1, order.getSessionNo());
        callStoredProc.setString(2, order.getClientCode());
        callStoredProc.setInt(3, order.getSource());
        callStoredProc.setString(4, order.getAccRefCode());
        callStoredProc.setString(5, order.getTradingAccount());
        callStoredProc.setString(6, order.getPassword());
        callStoredProc.setString(7, order.getExchange());
        callStoredProc.setString(8, order.getScrip());
        callStoredProc.setInt(9, order.getQuantity());
        callStoredProc.setDouble(10, order.getPrice());
        callStoredProc.setString(11, order.getMarket());
        callStoredProc.setString(12, order.getOrderTerms());
        callStoredProc.setString(13, order.getBuySellIndicator());
        callStoredProc.setString(14, order.getBuySellType());
        callStoredProc.setDouble(15, order.getTriggerPrice());
        callStoredProc.setInt(16, order.getMinQuantity());
        callStoredProc.setString(17, order.getDeliveryTerms());
        callStoredProc.setString(18, order.getSingleFillIndicator());
        callStoredProc.setString(19, order.getTermValidity());
        callStoredProc.setString(20, order.getMarketSegment());
        callStoredProc.setString(21, order.getCurrency());
        callStoredProc.setString(22, order.getOrderPlacedBy());
        callStoredProc.setString(23, order.getRemarks());
        callStoredProc.setString(24, order.getAuctionNo());
        callStoredProc.setString(25, order.getCounterPartyBrokerID());
        callStoredProc.setInt(26, order.getDisclosedQuantity());
        callStoredProc.setInt(27, order.getMatchedInd());
        callStoredProc.setString(28, order.getProductType());
        callStoredProc.setString(29, order.getOrderType());
        callStoredProc.setString(30, order.getSpreadScrip());
        callStoredProc.setString(31, order.getAMOBulkIndicator());
        callStoredProc.setString(32, order.getDeliveryFlag());
        callStoredProc.setInt(33, order.getAONFlag());
        callStoredProc.setString(34, null);
        callStoredProc.setString(35, null);
        callStoredProc.setString(36, null);
        callStoredProc.setString(37, null);
        callStoredProc.setString(38, null);
        callStoredProc.setInt(39, 0);
        callStoredProc.setInt(40, 0);
        callStoredProc.setDouble(41, 0.0);
        callStoredProc.setDouble(42, 0.0);
        callStoredProc.setString(43, "0");
        callStoredProc.setString(44, "0");
        // The three trade-modification inputs take slots 45 to 47. This pushes the outputs to
        // slots 48 to 50.
        callStoredProc.setString(45,order.getExchangeOrderID());
        callStoredProc.setString(46,order.getExchangeTradeId());
        callStoredProc.setInt(47,order.getTradeModifyType());
        // The output types match placeOrder: integer code, DECIMAL transaction id and VARCHAR
        // message.
        callStoredProc.registerOutParameter(48, java.sql.Types.INTEGER);
        callStoredProc.registerOutParameter(49, java.sql.Types.DECIMAL);
        callStoredProc.registerOutParameter(50, java.sql.Types.VARCHAR);


        callStoredProc.execute();

        order.setErrorCode(callStoredProc.getInt(48));
        // Converted to text as in placeOrder.
        order.setTranID(callStoredProc.getInt(49) + "");
        order.setMessage(callStoredProc.getString(50));

        if (order.getErrorCode() != 0) {
           cat.info("modifyTrade: User " + order.getClientCode() + "'s request for modifying trade failed with message " + order.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
        }
        else {
           cat.info("modifyTrade: User " + order.getClientCode() + "'s request for modifying trade was successful with tranID = " + order.getTranID() + " in " + (System.currentTimeMillis() - tm) + "ms.");
        }

        callStoredProc.close();
        callStoredProc = null;
        Response response = new Response(order.getErrorCode(), order.getMessage(), order);
        return response;

      } catch (Exception e) {
        cat.warn("TradeAnywhereExecution.modifyTrade: Exception occurred " + e.getLocalizedMessage());
        return errorResponse(e);
      }
  }


  /**
   * Serves the Beneficiary, Obligation and DPMargin reports through one procedure, chosen by a
   * code sent as parameter 5. The rows are split into pages with the same paging loop as the other
   * chunked reports.
   */
  public Response getAMSReport(TradeAnywhereReport report,Connection conn, Object buffer) {

      ResultSet rs = null;
      CallableStatement callStoredProc = null;
      // Eight parameters: six inputs, then the integer code and message outputs in slots 7 and 8.
      String sqlDPPosition = "{call OREClientDPPositionMIS_POWERTRADE(?,?,?,?,?,?,?,?)}";
      long tm = System.currentTimeMillis();

      try {
        cat.info("getAMSReport: User " + report.getRequestedBy() + " requested for " + report.getReportName() + " report.");
        callStoredProc = conn.prepareCall(sqlDPPosition);
        callStoredProc.setString(1, report.getSessionNo());
        callStoredProc.setString(2, report.getClientCode());
        callStoredProc.setInt(3, report.getSource());
        callStoredProc.setString(4, report.getRequestedBy());
        // Only the four names tested here set parameter 5. Through executeReport, the name is
        // always one of the first three.
        if (report.getReportName().equalsIgnoreCase("Beneficiary")) {
           callStoredProc.setString(5, "BEN");
        }
        else if (report.getReportName().equalsIgnoreCase("Obligation")) {
             callStoredProc.setString(5, "OBL");
        }
        else if (report.getReportName().equalsIgnoreCase("DPMargin")) {
             callStoredProc.setString(5, "DPH");
        }
        else if (report.getReportName().equalsIgnoreCase("DPFreeStock")) {
             callStoredProc.setString(5, "ALL");
        }
        callStoredProc.setString(6, report.getTradingAccount());
        callStoredProc.registerOutParameter(7, java.sql.Types.INTEGER);
        callStoredProc.registerOutParameter(8, java.sql.Types.VARCHAR);

        // The result set is handed to processResultSet. The code and message are copied only when
        // it returns true; otherwise the report keeps whatever code and message it already had.
        rs = callStoredProc.executeQuery();
        if (rs != null) {
           // Output parameters are read after processResultSet has used the result set.
           if (report.processResultSet(rs)) {
             report.setErrorCode(callStoredProc.getInt(7));
             report.setMessage(callStoredProc.getString(8));
           }
        }

        if (report.getErrorCode() != 0) {
           cat.info("getAMSReport: User " + report.getRequestedBy() + "'s request for report " + report.getReportName() + " failed with message " + report.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
        }
        else {
           cat.info("getBeneficiaryReport: User " + report.getRequestedBy() + "'s request for report " + report.getReportName() + " was successful in " + (System.currentTimeMillis() - tm) + "ms.");
        }

        callStoredProc.close();
        callStoredProc = null;
        if(rs != null)
          rs = null;

        // Only this report method remaps the Integer.MAX_VALUE code, which errorResponse also
        // uses, to 1000 in the returned report.
        if(report.getErrorCode() == Integer.MAX_VALUE)
		    report.setErrorCode(1000);
         // The caller's buffer is cleared before the new pages are built, so a response left over
         // from an earlier request is not mixed with this one.
         if (buffer != null) {
          ((BufferInterface)buffer).clearBuffer(); // clear the buffer with the previous response if any.
         }
        // One page is built per entry in the report's temp list. Each page gets the name, the
        // total record count, the column list, the client code and its own slice of rows.
        Report[] reports = new Report[report.getTempList().size()];
		  int size = reports.length;
		  for (int i=0; i<reports.length; i++) {
		      TradeAnywhereReport rpt = new TradeAnywhereReport();
		      rpt.setReportName(report.getReportName());
		      rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
		      // size counts down from the page count, and lastRecord is total divided by pages
		      // still left. With 250 records in 3 pages: 250/3 = 83, then 250/2 = 125, then 250/1
		      // = 250, all integer division.
		      rpt.setLastRecord (report.getTotalNoOfRecords() / (size-- ) );
		      rpt.setResultList((List)report.getTempList().get(i));
		      rpt.setColumnList(report.getColumnList());
		      rpt.setClientCode(report.getClientCode());
		      reports[i] = rpt;
		  }

		  Response response;

		  // With several pages only the last is flagged complete. An empty temp list gives a
		  // zero-length array, and indexing the last page throws ArrayIndexOutOfBoundsException,
		  // which the catch turns into an error response.
		  if(reports.length > 1) {

			      reports[reports.length-1].setDownloadComplete();
			      response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reports);
	      }
		  else {
		

			     // With a single page, total divided by one is already the total, so resetting
			     // lastRecord below leaves the same value.
			     reports[reports.length-1].setDownloadComplete();
			     // Sets lastRecord to the full total explicitly for the one-page case.
			     reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
			     response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reports);
     	  }
        return response;
      } catch (Exception e) {
        cat.warn("TradeAnywhereExecution.getAMSReport: Exception occurred " + e.getLocalizedMessage());
        return errorResponse(e);
      }
  }

  /**
   * Client exposure report. It runs the procedure, copies the outputs, and returns pages built
   * with the same countdown paging as getAMSReport.
   */
  public Response getClientMarginReport(TradeAnywhereReport report,Connection conn, Object buffer) {

      ResultSet rs = null;
      CallableStatement callStoredProc = null;

      // Fourteen parameters: twelve inputs, then the code and message in slots 13 and 14.
      String sqlClientExposure = "{call OREClientExposureMIS__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
      long tm = System.currentTimeMillis();

      try {
        cat.info("getClientMarginReport: User " + report.getRequestedBy() + " requested for report.");
        callStoredProc = conn.prepareCall(sqlClientExposure);
        callStoredProc.setString(1, report.getSessionNo());
        callStoredProc.setString(2, report.getClientCode());
        callStoredProc.setString(3, report.getTradingAccount());
        callStoredProc.setString(4, report.getExchange());
        callStoredProc.setString(5, report.getGroup());
        callStoredProc.setString(6, report.getScrip());
        callStoredProc.setString(7, report.getOrderBY());
        callStoredProc.setString(8, report.getRequestedBy());
        callStoredProc.setInt(9, report.getSource());
        // The exposure selector and the last-update date and time are passed as strings, without
        // formatting or validation here.
        callStoredProc.setString(10, report.getExposureFor());
        callStoredProc.setString(11, report.getLastUpdationDate());
        callStoredProc.setString(12, report.getLastUpdationTime());
        callStoredProc.registerOutParameter(13, java.sql.Types.INTEGER);
        callStoredProc.registerOutParameter(14, java.sql.Types.VARCHAR);

        // As in the other report methods, the outputs are copied only if processResultSet accepts
        // the rows.
        rs = callStoredProc.executeQuery();
        if (rs != null) {
           if (report.processResultSet(rs)) {
             report.setErrorCode(callStoredProc.getInt(13));
             report.setMessage(callStoredProc.getString(14));
           }
        }

        if (report.getErrorCode() != 0) {
          cat.info("getClientMarginReport: User " + report.getRequestedBy() + "'s request for report failed with message " + report.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
        }
        else{
          cat.info("getClientMarginReport: User " + report.getRequestedBy() + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
        }

        callStoredProc.close();
        callStoredProc = null;
        if(rs != null)
          rs = null;

         if (buffer != null) {
          ((BufferInterface)buffer).clearBuffer(); // clear the buffer with the previous response if any.
         }
         Response response;
         // Pages are built after the buffer is cleared. An empty temp list ends in the catch
         // through the last-page index.
         Report[] reports = new Report[report.getTempList().size()];
		 int size = reports.length;
		 for (int i=0; i<reports.length; i++) {
		      TradeAnywhereReport rpt = new TradeAnywhereReport();
		      rpt.setReportName(report.getReportName());
		       rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
		      // Same countdown: for 2 pages and 9 records the pages record 9/2 = 4 and then 9/1 =
		      // 9.
		      rpt.setLastRecord (report.getTotalNoOfRecords() / (size-- ) );
		      rpt.setResultList((List)report.getTempList().get(i));
		      rpt.setColumnList(report.getColumnList());
		      rpt.setClientCode(report.getClientCode());
		      reports[i] = rpt;
		  }

		  // Both branches flag the last page complete and return at once, so no code after this if
		  // runs.
		  if(reports.length > 1) {

		      reports[reports.length-1].setDownloadComplete();
		      response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reports);
	        return response;
	      }
		  else {

			     // For one page the explicit reset to the total matches what the countdown already
			     // gave.
			     reports[reports.length-1].setDownloadComplete();
			     reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
			     response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reports);
        	     return response;
     	  }
      } catch (Exception e) {
          cat.warn("TradeAnywhereExecution.getClientMarginReport: Exception occurred " + e.getLocalizedMessage());
          return errorResponse(e);
      }
  }

  /**
   * Client activity-date report. Its eleven parameters end with an integer report type, and the
   * rows are paged like the other chunked reports.
   */
  public Response getClientActivityDate(TradeAnywhereReport report,Connection conn, Object buffer) {

      ResultSet rs = null;
      CallableStatement callStoredProc = null;
      String sqlClientActivityDate = "{call OREClientActivityDate(?,?,?,?,?,?,?,?,?,?,?)}";
      long tm = System.currentTimeMillis();

      try {
        cat.info("getClientActivityDate: User " + report.getRequestedBy() + " requested for report.");
        callStoredProc = conn.prepareCall(sqlClientActivityDate);
        callStoredProc.setString(1, report.getSessionNo());
        callStoredProc.setString(2, report.getClientCode());
        callStoredProc.setString(3, report.getTradingAccount());
        callStoredProc.setString(4, report.getExchange());
        callStoredProc.setString(5, report.getGroup());
        callStoredProc.setString(6, report.getScrip());
        callStoredProc.setInt(7, report.getSource());
        callStoredProc.setString(8, report.getRequestedBy());
        // The integer report type goes in slot 9, followed by the code and message outputs in 10
        // and 11.
        callStoredProc.setInt(9, report.getReportType());
        callStoredProc.registerOutParameter(10, java.sql.Types.INTEGER);
        callStoredProc.registerOutParameter(11, java.sql.Types.VARCHAR);

        // The code and message stay unchanged when processResultSet returns false. The log line
        // below then reports whatever code the request carried.
        rs = callStoredProc.executeQuery();
        if (rs != null) {
           if (report.processResultSet(rs)) {
           report.setErrorCode(callStoredProc.getInt(10));
           report.setMessage(callStoredProc.getString(11));
         }
        }

        if (report.getErrorCode() != 0) {
          cat.info("getClientActivityDate: User " + report.getRequestedBy() + "'s request for report failed with message " + report.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
        }
        else{
          cat.info("getClientActivityDate: User " + report.getRequestedBy() + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
        }

        callStoredProc.close();
        callStoredProc = null;
        if(rs != null)
          rs = null;

         if (buffer != null) {
          ((BufferInterface)buffer).clearBuffer(); // clear the buffer with the previous response if any.
         }

         // The buffer is already cleared at this point. A report with no temp-list entries throws
         // when the last page is indexed, and the caller gets errorResponse.
         Report[] reports = new Report[report.getTempList().size()];
		 int size = reports.length;
		 for (int i=0; i<reports.length; i++) {
		      TradeAnywhereReport rpt = new TradeAnywhereReport();
		      rpt.setReportName(report.getReportName());
		       rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
		      // lastRecord uses the total over the number of pages still left, rounded down by
		      // integer division.
		      rpt.setLastRecord (report.getTotalNoOfRecords() / (size-- ) );
		      rpt.setResultList((List)report.getTempList().get(i));
		      rpt.setColumnList(report.getColumnList());
		      rpt.setClientCode(report.getClientCode());
		      reports[i] = rpt;
		  }

		  Response response;
		  if(reports.length > 1) {

		      reports[reports.length-1].setDownloadComplete();
		      response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reports);
	              return response;
	      }
		  else {

			     reports[reports.length-1].setDownloadComplete();
			     reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
			     response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reports);
        	     return response;
     	  }
      } catch (Exception e) {
          cat.warn("TradeAnywhereExecution.getClientActivityDate: Exception occurred " + e.getLocalizedMessage());
          return errorResponse(e);
      }
  }

  /**
   * Trade log report. On any exception it returns code -1 with "No Records Found" instead of
   * errorResponse, so callers cannot tell a database failure from an empty result.
   */
  public Response getTradeLogReport(TradeAnywhereReport report,Connection conn, Object buffer) {

      ResultSet rs = null;
      CallableStatement callStoredProc = null;

      String sqlTradeLog = "{call ORETradeLogMIS__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
      long tm = System.currentTimeMillis();

      try {
        cat.info("getTradeLogReport: User " + report.getRequestedBy() + " requested for report.");
        callStoredProc = conn.prepareCall(sqlTradeLog);
        callStoredProc.setString(1, report.getSessionNo());
        callStoredProc.setString(2, report.getClientCode());
        callStoredProc.setString(3, report.getTradingAccount());
        callStoredProc.setString(4, report.getExchange());
        callStoredProc.setString(5, report.getGroup());
        callStoredProc.setString(6, report.getScrip());
        // The period filter goes in slot 7. The trade log is the only chunked report with both a
        // period and an integer report type.
        callStoredProc.setString(7, report.getPeriod());
        callStoredProc.setString(8, report.getOrderBY());
        callStoredProc.setString(9, report.getRequestedBy());
        callStoredProc.setInt(10, report.getSource());
        callStoredProc.setInt(11, report.getReportType());
        callStoredProc.setString(12, report.getLastUpdationDate());
        callStoredProc.setString(13, report.getLastUpdationTime());
        callStoredProc.registerOutParameter(14, java.sql.Types.INTEGER);
        callStoredProc.registerOutParameter(15, java.sql.Types.VARCHAR);

        rs = callStoredProc.executeQuery();
        if (rs != null) {
           if (report.processResultSet(rs)) {
           report.setErrorCode(callStoredProc.getInt(14));
           report.setMessage(callStoredProc.getString(15));
         }
        }

        // The statement is closed before logging, unlike most report methods. The outputs were
        // already copied, so the log still shows them.
        callStoredProc.close();
        callStoredProc = null;
        if(rs != null)
          rs = null;

        if (report.getErrorCode() != 0) {
          cat.info("getTradeLogReport: User " + report.getRequestedBy() + "'s request for report failed with message " + report.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
        }
        else{
          cat.info("getTradeLogReport: User " + report.getRequestedBy() + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
        }

         if (buffer != null) {
          ((BufferInterface)buffer).clearBuffer(); // clear the buffer with the previous response if any.
         }

         // Same paging as the other chunked reports.
         Report[] reports = new Report[report.getTempList().size()];
		 int size = reports.length;
		 for (int i=0; i<reports.length; i++) {
		      TradeAnywhereReport rpt = new TradeAnywhereReport();
		      rpt.setReportName(report.getReportName());
		       rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
		      // For 100 records in 4 pages the pages record 25, 33, 50 and 100.
		      rpt.setLastRecord (report.getTotalNoOfRecords() / (size-- ) );
		      rpt.setResultList((List)report.getTempList().get(i));
		      rpt.setColumnList(report.getColumnList());
		      rpt.setClientCode(report.getClientCode());
		      reports[i] = rpt;
		  }

		  Response response;
		  if(reports.length > 1) {

		      reports[reports.length-1].setDownloadComplete();
		      response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reports);
	      }
		  else {

			     reports[reports.length-1].setDownloadComplete();
			     reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
			     response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reports);
     	  }
		return response;

        } catch (Exception e) {
          // An empty temp list also lands here and produces the -1 "No Records Found" reply.
          cat.warn("TradeAnywhereExecution.getTradeLogReport: Exception occurred " + e.getLocalizedMessage());
          return (new Response(-1, "No Records Found", null));
        }
  }

  /**
   * Pending orders report. It takes the same sixteen-parameter layout as getOrderLogReport and
   * answers failures with code -1 and "No Records Found".
   */
  public Response getPendingOrderReport(TradeAnywhereReport report,Connection conn, Object buffer) {

      ResultSet rs = null;
      CallableStatement callStoredProc = null;
      String sqlPendingOrder = "{call OREPendingOrderMIS__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
      long tm = System.currentTimeMillis();

      try {
        cat.info("getPendingOrderReport: User " + report.getRequestedBy() + " requested for report.");
        callStoredProc = conn.prepareCall(sqlPendingOrder);
        callStoredProc.setString(1, report.getSessionNo());
        callStoredProc.setString(2, report.getClientCode());
        callStoredProc.setString(3, report.getTradingAccount());
        callStoredProc.setString(4, report.getExchange());
        callStoredProc.setString(5, report.getGroup());
        callStoredProc.setString(6, report.getScrip());
        callStoredProc.setString(7, report.getPeriod());
        callStoredProc.setString(8, report.getOrderBY());
        callStoredProc.setInt(9, report.getSource());
        callStoredProc.setString(10, report.getRequestedBy());
        callStoredProc.setInt(11, report.getReportType());
        // The order category in slot 12 is sent between the report type and the last-update date.
        callStoredProc.setString(12, report.getOrderCategory());
        callStoredProc.setString(13, report.getLastUpdationDate());
        callStoredProc.setString(14, report.getLastUpdationTime());
        callStoredProc.registerOutParameter(15, java.sql.Types.INTEGER);
        callStoredProc.registerOutParameter(16, java.sql.Types.VARCHAR);

        rs = callStoredProc.executeQuery();
        if (rs != null) {
           if (report.processResultSet(rs)) {
           report.setErrorCode(callStoredProc.getInt(15));
           report.setMessage(callStoredProc.getString(16));
         }
        }

        if (report.getErrorCode() != 0) {
          cat.info("getPendingOrderReport: User " + report.getRequestedBy() + "'s request for report failed with message " + report.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
        }
        else{
          cat.info("getPendingOrderReport: User " + report.getRequestedBy() + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
        }

        callStoredProc.close();
        callStoredProc = null;
        if(rs != null)
          rs = null;

         if (buffer != null) {
          ((BufferInterface)buffer).clearBuffer(); // clear the buffer with the previous response if any.
         }

         // The pages are built from the temp list filled by processResultSet, after the buffer is
         // cleared.
         Report[] reports = new Report[report.getTempList().size()];
		 int size = reports.length;
		 for (int i=0; i<reports.length; i++) {
		      TradeAnywhereReport rpt = new TradeAnywhereReport();
		      rpt.setReportName(report.getReportName());
		       rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
		      // Countdown division as above: with 3 pages the first two record totals divided by 3
		      // and then by 2.
		      rpt.setLastRecord (report.getTotalNoOfRecords() / (size-- ) );
		      rpt.setResultList((List)report.getTempList().get(i));
		      rpt.setColumnList(report.getColumnList());
		      rpt.setClientCode(report.getClientCode());
		      reports[i] = rpt;
		  }

		  Response response;
		  if(reports.length > 1) {

		      reports[reports.length-1].setDownloadComplete();
		      response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reports);
	              return response;
	      }
		  else {

			     reports[reports.length-1].setDownloadComplete();
			     reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
			     response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reports);
        	     return response;
     	  }
        } catch (Exception e) {
          // Any failure, including one from an empty page list, is reported as -1 with "No Records
          // Found".
          cat.warn("TradeAnywhereExecution.getPendingOrderReport: Exception occurred " + e.getLocalizedMessage());
          return (new Response(-1, "No Records Found", null));
        }
  }

  /**
   * Order book report. Its parameters and paging are the same as the pending-orders report, but it
   * calls a different procedure. Its log lines carry the pending-order label, so log searches need
   * that name.
   */
  public Response getOrderLogReport(TradeAnywhereReport report,Connection conn, Object buffer) {

      ResultSet rs = null;
      CallableStatement callStoredProc = null;

      // The local variable keeps the pending-order name but holds the order-book procedure call.
      String sqlPendingOrder = "{call OREOrderBookMIS__CTCL_POWERTRADE(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
      long tm = System.currentTimeMillis();

      try {
        // The label in this log line comes from the pending-order method text, not from this
        // method's name.
        cat.info("getPendingOrderReport: User " + report.getRequestedBy() + " requested for report.");
        callStoredProc = conn.prepareCall(sqlPendingOrder);
        callStoredProc.setString(1, report.getSessionNo());
        callStoredProc.setString(2, report.getClientCode());
        callStoredProc.setString(3, report.getTradingAccount());
        callStoredProc.setString(4, report.getExchange());
        callStoredProc.setString(5, report.getGroup());
        callStoredProc.setString(6, report.getScrip());
        callStoredProc.setString(7, report.getPeriod());
        callStoredProc.setString(8, report.getOrderBY());
        callStoredProc.setInt(9, report.getSource());
        callStoredProc.setString(10, report.getRequestedBy());
        callStoredProc.setInt(11, report.getReportType());
        callStoredProc.setString(12, report.getOrderCategory());
        callStoredProc.setString(13, report.getLastUpdationDate());
        callStoredProc.setString(14, report.getLastUpdationTime());

        callStoredProc.registerOutParameter(15, java.sql.Types.INTEGER);
        callStoredProc.registerOutParameter(16, java.sql.Types.VARCHAR);

        rs = callStoredProc.executeQuery();
        if (rs != null) {
           if (report.processResultSet(rs)) {
           report.setErrorCode(callStoredProc.getInt(15));
           report.setMessage(callStoredProc.getString(16));
         }
        }

        if (report.getErrorCode() != 0) {
          cat.info("getPendingOrderReport: User " + report.getRequestedBy() + "'s request for report failed with message " + report.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
        }
        else{
          cat.info("getPendingOrderReport: User " + report.getRequestedBy() + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
        }

        callStoredProc.close();
        callStoredProc = null;
        if(rs != null)
          rs = null;

         if (buffer != null) {
          ((BufferInterface)buffer).clearBuffer(); // clear the buffer with the previous response if any.
         }

         Report[] reports = new Report[report.getTempList().size()];
		 int size = reports.length;
		 for (int i=0; i<reports.length; i++) {
		      TradeAnywhereReport rpt = new TradeAnywhereReport();
		      rpt.setReportName(report.getReportName());
		       rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
		      rpt.setLastRecord (report.getTotalNoOfRecords() / (size-- ) );
		      rpt.setResultList((List)report.getTempList().get(i));
		      rpt.setColumnList(report.getColumnList());
		      rpt.setClientCode(report.getClientCode());
		      reports[i] = rpt;
		  }

		  Response response;
		  if(reports.length > 1) {

		      reports[reports.length-1].setDownloadComplete();
		      response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reports);
	              return response;
	      }
		  else {

			     reports[reports.length-1].setDownloadComplete();
			     reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
			     response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reports);
        	     return response;
     	  }
        } catch (Exception e) {
          cat.warn("TradeAnywhereExecution.getPendingOrderReport: Exception occurred " + e.getLocalizedMessage());
          return (new Response(-1, "No Records Found", null));
        }
  }

  /**
   * Mark-to-market report, used for both NetPosition and M2MBPL. Fourteen parameters, with the
   * selector string in slot 10, and the rows are paged.
   */
  public Response getM2MBPLReport(TradeAnywhereReport report,Connection conn, Object buffer) {

      ResultSet rs = null;
      CallableStatement callStoredProc = null;
      String sqlM2MBPLMIS = "{call OREClientM2MBPLMIS__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
      long tm = System.currentTimeMillis();

      try {
        cat.info("getM2MBPLReport: User " + report.getRequestedBy() + " requested for report.");
        callStoredProc = conn.prepareCall(sqlM2MBPLMIS);
        callStoredProc.setString(1, report.getSessionNo());
        callStoredProc.setString(2, report.getClientCode());
        callStoredProc.setString(3, report.getTradingAccount());
        callStoredProc.setString(4, report.getExchange());
        callStoredProc.setString(5, report.getGroup());
        callStoredProc.setString(6, report.getScrip());
        callStoredProc.setString(7, report.getOrderBY());
        callStoredProc.setString(8, report.getRequestedBy());
        callStoredProc.setInt(9, report.getSource());
        // The selector is passed straight from the report object; this method does not restrict
        // its values.
        callStoredProc.setString(10, report.getM2MBPLFor());
        callStoredProc.setString(11, report.getLastUpdationDate());
        callStoredProc.setString(12, report.getLastUpdationTime());
        callStoredProc.registerOutParameter(13, java.sql.Types.INTEGER);
        callStoredProc.registerOutParameter(14, java.sql.Types.VARCHAR);

        rs = callStoredProc.executeQuery();
        if (rs != null) {
           if (report.processResultSet(rs)) {
              report.setErrorCode(callStoredProc.getInt(13));
              report.setMessage(callStoredProc.getString(14));
           }
        }

        if (report.getErrorCode() != 0) {
          cat.info("getM2MBPLReport: User " + report.getRequestedBy() + "'s request for report failed with message " + report.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
        }
        else{
          cat.info("getM2MBPLReport: User " + report.getRequestedBy() + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
        }

        callStoredProc.close();
        callStoredProc = null;
        if(rs != null)
          rs = null;

         if (buffer != null) {
          ((BufferInterface)buffer).clearBuffer(); // clear the buffer with the previous response if any.
         }

         // Pages are built only after the buffer is cleared, so the caller's previous content is
         // gone even if paging then fails.
         Report[] reports = new Report[report.getTempList().size()];
		 int size = reports.length;
		 for (int i=0; i<reports.length; i++) {
		      TradeAnywhereReport rpt = new TradeAnywhereReport();
		      rpt.setReportName(report.getReportName());
		      rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
		      // With 7 records in 2 pages the pages record 7/2 = 3 and 7/1 = 7.
		      rpt.setLastRecord (report.getTotalNoOfRecords() / (size-- ) );
		      rpt.setResultList((List)report.getTempList().get(i));
		      rpt.setColumnList(report.getColumnList());
		      rpt.setClientCode(report.getClientCode());
		      reports[i] = rpt;
		  }

		  Response response;
		  if(reports.length > 1) {

		      reports[reports.length-1].setDownloadComplete();
		      response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reports);
	              return response;
	      }
		  else {

			     reports[reports.length-1].setDownloadComplete();
			     reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
			     response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reports);
        	     return response;
     	  }
      } catch (Exception e) {
          cat.warn("TradeAnywhereExecution.getM2MBPLReport: Exception occurred " + e.getLocalizedMessage());
          return errorResponse(e);
      }
  }

  /**
   * Current-day variant of the mark-to-market report. It keeps getM2MBPLReport's parameter list
   * and paging and changes only the procedure.
   */
  public Response getM2MBPLTodayReport(TradeAnywhereReport report,Connection conn, Object buffer) {

      ResultSet rs = null;
      CallableStatement callStoredProc = null;
      // Slots line up one for one with getM2MBPLReport, so any change there must be mirrored here
      // and in the previous-day variant.
      String sqlM2MBPLMIS = "{call OREClientM2MBPLMISCurrent__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
      long tm = System.currentTimeMillis();

      try {
        cat.info("getM2MBPLTodayReport: User " + report.getRequestedBy() + " requested for report.");
        callStoredProc = conn.prepareCall(sqlM2MBPLMIS);
        callStoredProc.setString(1, report.getSessionNo());
        callStoredProc.setString(2, report.getClientCode());
        callStoredProc.setString(3, report.getTradingAccount());
        callStoredProc.setString(4, report.getExchange());
        callStoredProc.setString(5, report.getGroup());
        callStoredProc.setString(6, report.getScrip());
        callStoredProc.setString(7, report.getOrderBY());
        callStoredProc.setString(8, report.getRequestedBy());
        callStoredProc.setInt(9, report.getSource());
        callStoredProc.setString(10, report.getM2MBPLFor());
        callStoredProc.setString(11, report.getLastUpdationDate());
        callStoredProc.setString(12, report.getLastUpdationTime());
        callStoredProc.registerOutParameter(13, java.sql.Types.INTEGER);
        callStoredProc.registerOutParameter(14, java.sql.Types.VARCHAR);

        rs = callStoredProc.executeQuery();
        if (rs != null) {
           if (report.processResultSet(rs)) {
           report.setErrorCode(callStoredProc.getInt(13));
           report.setMessage(callStoredProc.getString(14));
         }
        }

        if (report.getErrorCode() != 0) {
          cat.info("getM2MBPLTodayReport: User " + report.getRequestedBy() + "'s request for report failed with message " + report.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
        }
        else{
          cat.info("getM2MBPLTodayReport: User " + report.getRequestedBy() + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
        }

        callStoredProc.close();
        callStoredProc = null;
        if(rs != null)
          rs = null;

         if (buffer != null) {
          ((BufferInterface)buffer).clearBuffer(); // clear the buffer with the previous response if any.
         }


         // An empty temp list throws at the last-page index and comes back as errorResponse.
         Report[] reports = new Report[report.getTempList().size()];
		 int size = reports.length;
		 for (int i=0; i<reports.length; i++) {
		      TradeAnywhereReport rpt = new TradeAnywhereReport();
		      rpt.setReportName(report.getReportName());
		      rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
		      rpt.setLastRecord (report.getTotalNoOfRecords() / (size-- ) );
		      rpt.setResultList((List)report.getTempList().get(i));
		      rpt.setColumnList(report.getColumnList());
		      rpt.setClientCode(report.getClientCode());
		      reports[i] = rpt;
		  }

		  Response response;
		  if(reports.length > 1) {

		      reports[reports.length-1].setDownloadComplete();
		      response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reports);
	              return response;
	      }
		  else {
			     reports[reports.length-1].setDownloadComplete();
			     reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
			     response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reports);
        	     return response;
     	  }
      } catch (Exception e) {
          cat.warn("TradeAnywhereExecution.getM2MBPLTodayReport: Exception occurred " + e.getLocalizedMessage());
          return errorResponse(e);
      }
  }

   /**
    * Previous-day variant, with the same parameters, outputs and paging as the other two
    * mark-to-market methods.
    */
   public Response getM2MBPLYesterdayReport(TradeAnywhereReport report,Connection conn, Object buffer) {

      ResultSet rs = null;
      CallableStatement callStoredProc = null;
      // Only the procedure name differs from the current-day variant.
      String sqlM2MBPLMIS = "{call OREClientM2MBPLMISPrevious__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
      long tm = System.currentTimeMillis();

      try {
        cat.info("getM2MBPLYesterdayReport: User " + report.getRequestedBy() + " requested for report.");
        callStoredProc = conn.prepareCall(sqlM2MBPLMIS);
        callStoredProc.setString(1, report.getSessionNo());
        callStoredProc.setString(2, report.getClientCode());
        callStoredProc.setString(3, report.getTradingAccount());
        callStoredProc.setString(4, report.getExchange());
        callStoredProc.setString(5, report.getGroup());
        callStoredProc.setString(6, report.getScrip());
        callStoredProc.setString(7, report.getOrderBY());
        callStoredProc.setString(8, report.getRequestedBy());
        callStoredProc.setInt(9, report.getSource());
        callStoredProc.setString(10, report.getM2MBPLFor());
        callStoredProc.setString(11, report.getLastUpdationDate());
        callStoredProc.setString(12, report.getLastUpdationTime());
        callStoredProc.registerOutParameter(13, java.sql.Types.INTEGER);
        callStoredProc.registerOutParameter(14, java.sql.Types.VARCHAR);

        rs = callStoredProc.executeQuery();
        if (rs != null) {
           if (report.processResultSet(rs)) {
             report.setErrorCode(callStoredProc.getInt(13));
             report.setMessage(callStoredProc.getString(14));

          }
        }


        if (report.getErrorCode() != 0) {
          cat.info("getM2MBPLYesterdayReport: User " + report.getRequestedBy() + "'s request for report failed with message " + report.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
        }
        else{
          cat.info("getM2MBPLYesterdayReport: User " + report.getRequestedBy() + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
        }

        callStoredProc.close();
        callStoredProc = null;
        if(rs != null)
          rs = null;

         if (buffer != null) {
          ((BufferInterface)buffer).clearBuffer(); // clear the buffer with the previous response if any.
         }
        // Same page construction as the other mark-to-market variants.
        Report[] reports = new Report[report.getTempList().size()];
		int size = reports.length;
		for (int i=0; i<reports.length; i++) {
		      TradeAnywhereReport rpt = new TradeAnywhereReport();
		      rpt.setReportName(report.getReportName());
		      rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
		      rpt.setLastRecord (report.getTotalNoOfRecords() / (size-- ) );
		      rpt.setResultList((List)report.getTempList().get(i));
		      rpt.setColumnList(report.getColumnList());
		      rpt.setClientCode(report.getClientCode());
		      reports[i] = rpt;
		  }

		  Response response;
		  if(reports.length > 1) {
		      reports[reports.length-1].setDownloadComplete();
		      response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reports);
	              return response;
	      }
		  else {
			     reports[reports.length-1].setDownloadComplete();
			     reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
			     response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reports);
        	     return response;
     	  }
      } catch (Exception e) {
          cat.warn("TradeAnywhereExecution.getM2MBPLYesterdayReport: Exception occurred " + e.getLocalizedMessage());
          return errorResponse(e);
      }
  }

  /**
   * Saves one column list for a user and answers with the trading message marked as type 33. The
   * list goes into the procedure slot chosen by reportType.
   */
  private Response doSaveReport(TradeAnywhereTradingMessage trading, String user, int reportType, String columnList, Connection conn) {

     CallableStatement callStoredProc = null;
     String sqlSaveReport = " {call ORESaveReportColumnList (?,?,?,?,?)}"; // Save Report
     int errorCode;
     String message;

     try {
       callStoredProc = conn.prepareCall(sqlSaveReport);

       callStoredProc.setString(1, user); // UserID
       // With reportType 2 the list fills slot 2 and slot 3 gets null. With 1 the slots are
       // reversed. Any other number sends null in both slots.
       callStoredProc.setString(2, (reportType == PENDINGORDERSREPORT)? columnList : null); // PendingOrders
       callStoredProc.setString(3, (reportType == TRADESREPORT)? columnList : null); // TradeReport
       callStoredProc.registerOutParameter(4, java.sql.Types.INTEGER); // Error Code
       callStoredProc.registerOutParameter(5, java.sql.Types.VARCHAR); // Error Message

       callStoredProc.execute();

       errorCode = callStoredProc.getInt(4);
       message = callStoredProc.getString(5);

       callStoredProc.close();
       callStoredProc = null;

       // The reply reuses the incoming message object, overwriting its type with 33 and its text
       // with the procedure's message.
       trading.setTypeOfMessage(33);
       trading.setMessage("Save Report :" + message);

       Response response = new Response(errorCode, message, trading);
       return response;
     } catch (Exception e) {
        cat.warn("TradeAnywhereExecution.doSaveReport: Exception occurred " + e.getLocalizedMessage());
        return errorResponse(e);
     }
  }

  /**
   * Handles generic trading messages by numeric type. Only type 32 does database work; every other
   * type is answered without touching the connection.
   */
  public Response executeTradingMessage(TradeAnywhereTradingMessage trading, Connection conn) {

    try {
          // The type decides between the save-report path and the unsupported reply.
          switch (trading.getTypeOfMessage()) {
              case 32: {
                 // The message number is parsed as the report type, and the message text is the
                 // column list. A non-numeric number throws NumberFormatException, which the catch
                 // turns into an error response.
                 return doSaveReport(trading, trading.getUser(), Integer.parseInt(trading.getMessageNum()), trading.getMessage(), conn);
              }
              default: {
                    // Unsupported types still return code 0 and are marked type 33, so callers
                    // must inspect the text to see that nothing was done.
                    trading.setTypeOfMessage(33);
                    trading.setMessage("The operation requested is not supported by ORE.");
                    Response response = new Response(0, "The operation requested is not supported by ORE.", trading);
                    return response;
             }
          }
       } catch (Exception e) {
             cat.warn("TradeAnywhereExecution.executeTradingMessage: Exception occurred " + e.getLocalizedMessage());
             return errorResponse(e);
       }
  }

	/**
	 * Places an exercise order and returns the order with its code, transaction id and message.
	 */
	public Response placeExerciseOrder(TradeAnywhereOrder order, Connection conn) {

                CallableStatement callStoredProc = null;
		String sqlPlaceExerciseOrder = " {call OREExerciseAddOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			cat.info("placeExerciseOrder: Request received for user " + order.getClientCode() + " for " + order.getExchange() + "." + order.getScrip());
			callStoredProc = conn.prepareCall(sqlPlaceExerciseOrder);
			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setString(2, order.getClientCode());
			callStoredProc.setInt(3, order.getSource());
			callStoredProc.setString(4, order.getTradingAccount());
			callStoredProc.setString(5, order.getPassword());
			callStoredProc.setString(6, order.getExchange());
			callStoredProc.setString(7, order.getScrip());
			callStoredProc.setInt(8, order.getQuantity());
			// The exercise type is turned into its string form by concatenation before binding.
			callStoredProc.setString(9, order.getExerciseType()+"");
			callStoredProc.setString(10, order.getMarketSegment());
			callStoredProc.setString(11, order.getCurrency());
			callStoredProc.setString(12, order.getOrderPlacedBy());
			callStoredProc.setString(13, order.getRemarks());
			callStoredProc.setString(14, order.getProductType());
			
			callStoredProc.setString(15, order.getOrderTerms());
			// The outputs occupy slots 16 to 18 in the middle of the list. The warehouse and demat
			// inputs come after them in 19 and 20, so numbering is positional, not grouped by
			// direction.
			callStoredProc.registerOutParameter(16, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(17, java.sql.Types.DECIMAL);
			callStoredProc.registerOutParameter(18, java.sql.Types.VARCHAR);
			// Set after the output registrations; binding order does not matter to JDBC as long as
			// each slot number is right.
			callStoredProc.setString(19, order.getWarehouse());
			callStoredProc.setInt(20, order.getDemat());
			

			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(16));
			order.setTranID(callStoredProc.getInt(17) + "");
			order.setMessage(callStoredProc.getString(18));

			if (order.getErrorCode() != 0) {
				cat.info("placeExerciseOrder: User " + order.getClientCode() + "'s request for Placing Exercise order failed with message " + order.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
			}
			else {
				cat.info("placeExerciseOrder: User " + order.getClientCode() + "'s request for Placing Exercise order was successful with tranID = " + order.getTranID() + " in " + (System.currentTimeMillis() - tm) + "ms.");
			}

			callStoredProc.close();
			callStoredProc = null;
			Response response = new Response(order.getErrorCode(), order.getMessage(), order);
			return response;
		}
		catch (Exception e) {
			cat.warn("TradeAnywhereExecution.placeExerciseOrder: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
		}
	}

	/**
	 * Modifies an exercise order by transaction id. Its eighteen parameters have outputs in 15 and
	 * 16 and two more inputs after them.
	 */
	public Response modifyExerciseOrder(TradeAnywhereOrder order, Connection conn) {

                CallableStatement callStoredProc = null;

		String sqlModifyExerciseOrder = " {call OREExerciseModifyOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();

		try {
			cat.info("ModifyExerciseOrder: Request received for user " + order.getClientCode() + " for " + order.getExchange() + "." + order.getScrip());

			callStoredProc = conn.prepareCall(sqlModifyExerciseOrder);
			callStoredProc.setString(1, order.getSessionNo());
			// The id is parsed before the call, so a non-numeric id fails with
			// NumberFormatException and reaches the catch without running the procedure.
			callStoredProc.setInt(2, Integer.parseInt(order.getTranID()));
			callStoredProc.setString(3, order.getClientCode());
			callStoredProc.setString(4, order.getTradingAccount());
			callStoredProc.setString(5, order.getPassword());
			callStoredProc.setString(6, order.getExchange());
			callStoredProc.setInt(7, order.getQuantity());
			callStoredProc.setString(8, order.getExerciseType()+"");
			callStoredProc.setInt(9, order.getSource());
			callStoredProc.setString(10, order.getOrderPlacedBy());
			// The previous remaining quantity travels with the new quantity in slot 7, as in
			// modifyOrder.
			callStoredProc.setInt(11, order.getOrigRemainingQty());
			callStoredProc.setString(12, order.getMarketSegment());
			callStoredProc.setString(13, order.getRemarks());
			callStoredProc.setString(14, order.getOrderTerms());
			callStoredProc.registerOutParameter(15, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(16, java.sql.Types.VARCHAR);

			// The warehouse and demat inputs again follow the output slots.
			callStoredProc.setString(17, order.getWarehouse());
			callStoredProc.setInt(18, order.getDemat());

			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(15));
			order.setMessage(callStoredProc.getString(16));

			if (order.getErrorCode() != 0) {
				cat.info("ModifyExerciseOrder: User " + order.getClientCode() + "'s request for Modify Exercise order failed with message " + order.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
			}
			else {
				cat.info("ModifyExerciseOrder: User " + order.getClientCode() + "'s request for Modify Exercise order was successful with tranID = " + order.getTranID() + " in " + (System.currentTimeMillis() - tm) + "ms.");
			}

			callStoredProc.close();
			callStoredProc = null;
			Response response = new Response(order.getErrorCode(), order.getMessage(), order);
			return response;
		}
		catch (Exception e) {
			cat.warn("TradeAnywhereExecution.ModifyExerciseOrder: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
		}
	}

	/**
	 * Cancels an exercise order by transaction id. Its parameter layout matches cancelOrder but it
	 * calls the exercise procedure.
	 */
	public Response cancelExerciseOrder(TradeAnywhereOrder order, Connection conn) {
                CallableStatement callStoredProc = null;

		String sqlCancelExerciseOrder = " {call OREExerciseCancelOrder (?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();

		try {
			cat.info("CancelExerciseOrder: Request received for user " + order.getClientCode() + " for " + order.getExchange() + "." + order.getScrip());

			callStoredProc = conn.prepareCall(sqlCancelExerciseOrder);
			callStoredProc.setString(1, order.getSessionNo());
			// Same parse as the other transaction-id binds, so an unparsable id never reaches the
			// database.
			callStoredProc.setInt(2, Integer.parseInt(order.getTranID()));

			callStoredProc.setString(3, order.getClientCode());
			callStoredProc.setString(4, order.getTradingAccount());
			callStoredProc.setString(5, order.getPassword());
			callStoredProc.setString(6, order.getExchange());
			callStoredProc.setString(7, order.getOrderPlacedBy());
			callStoredProc.setInt(8, order.getSource());
			callStoredProc.setString(9, order.getRemarks());

			callStoredProc.registerOutParameter(10, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(11, java.sql.Types.VARCHAR);

			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(10));
			order.setMessage(callStoredProc.getString(11));

			if (order.getErrorCode() != 0) {
				cat.info("cancelExerciseOrder: User " + order.getClientCode() + "'s request for cancel Exercise order failed with message " + order.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
			}
			else {
				cat.info("cancelExerciseOrder: User " + order.getClientCode() + "'s request for cancel Exercise order was successful with tranID = " + order.getTranID() + " in " + (System.currentTimeMillis() - tm) + "ms.");
			}
			callStoredProc.close();
			callStoredProc = null;
			Response response = new Response(order.getErrorCode(), order.getMessage(), order);

			return response;
		}
		catch (Exception e) {
			cat.warn("TradeAnywhereExecution.cancelExerciseOrder: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
		}
	}

	/**
	 * Exercise and delivery report. The filled report object itself is returned as the payload,
	 * without paging into an array.
	 */
	public Response getExerciseReport(TradeAnywhereReport report, Connection conn, Object buffer) {

		ResultSet rs = null;
                CallableStatement callStoredProc = null;

		// Twelve parameters, with the code and message outputs in 11 and 12.
		String sqlExericseReport = "{call OREExerciseOrderMIS(?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();

		try {
			cat.info("getExericseReport: User " + report.getRequestedBy() + " requested for report.");
			callStoredProc = conn.prepareCall(sqlExericseReport);
			callStoredProc.setString(1, report.getSessionNo());
			callStoredProc.setString(2, report.getClientCode());
			callStoredProc.setString(3, report.getTradingAccount());
			callStoredProc.setString(4, report.getExchange());
			callStoredProc.setString(5, report.getGroup());
			callStoredProc.setString(6, report.getScrip());
			callStoredProc.setString(7, report.getPeriod());
			callStoredProc.setString(8, report.getOrderBY());
			callStoredProc.setInt(9, report.getSource());
			callStoredProc.setString(10, report.getRequestedBy());
			callStoredProc.registerOutParameter(11, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(12, java.sql.Types.VARCHAR);

			rs = callStoredProc.executeQuery();
			if (rs != null) {
				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(11));
					report.setMessage(callStoredProc.getString(12));
				}
			}

			if (report.getErrorCode() != 0) {
				cat.info("getExericseReport: User " + report.getRequestedBy() + "'s request for report failed with message " + report.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
			}
			else {
				cat.info("getExericseReport: User " + report.getRequestedBy() + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
			}

			callStoredProc.close();
			callStoredProc = null;
			if (rs != null) rs = null;

			if (buffer != null) {
				((BufferInterface)buffer).clearBuffer(); // clear the buffer with the previous response if any.
			}

			// The buffer has been cleared, and the single report carries every row that
			// processResultSet stored.
			Response response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), report);

			return response;
		}
		catch (Exception e) {
			cat.warn("TradeAnywhereExecution.getExericseReport: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
		}
	}

	/**
	 * Activity log for multi-leg orders. It returns the single report object like
	 * getExerciseReport instead of pages.
	 */
	public Response get2L3LActivityLog(TradeAnywhereReport report, Connection conn, Object buffer) {

		ResultSet rs = null;
                CallableStatement callStoredProc = null;

		String sql2L3LActivityLog = "{call OREClientActivity2L3LMIS(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();

		try {
			cat.info("get2L3LActivityLog: User " + report.getRequestedBy() + " requested for report.");
			callStoredProc = conn.prepareCall(sql2L3LActivityLog);
			callStoredProc.setString(1, report.getSessionNo());
			callStoredProc.setString(2, report.getClientCode());
			callStoredProc.setString(3, report.getTradingAccount());
			callStoredProc.setString(4, report.getExchange());
			callStoredProc.setString(5, report.getGroup());
			callStoredProc.setString(6, report.getScrip());
			// A report date takes the place of the period used by the order reports.
			callStoredProc.setString(7, report.getReportDate());
			callStoredProc.setString(8, report.getOrderBY());
			callStoredProc.setInt(9, report.getSource());
			callStoredProc.setString(10, report.getRequestedBy());
			// The report type, order type and order category fill slots 11 to 13.
			callStoredProc.setInt(11, report.getReportType());
			callStoredProc.setString(12, report.getOrderType());
			callStoredProc.setString(13, report.getOrderCategory());
			callStoredProc.registerOutParameter(14, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(15, java.sql.Types.VARCHAR);

			rs = callStoredProc.executeQuery();
			if (rs != null) {
				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(14));
					report.setMessage(callStoredProc.getString(15));
				}
			}

			if (report.getErrorCode() != 0) {
				cat.info("get2L3LActivityLog: User " + report.getRequestedBy() + "'s request for report failed with message " + report.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
			}
			else {
				cat.info("get2L3LActivityLog: User " + report.getRequestedBy() + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
			}

			callStoredProc.close();
			callStoredProc = null;
			if (rs != null) rs = null;

			if (buffer != null) {
				((BufferInterface)buffer).clearBuffer(); // clear the buffer with the previous response if any.
			}

			// No paging; the report object is the payload as-is.
			Response response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), report);

			return response;
		}
		catch (Exception e) {
			cat.warn("TradeAnywhereExecution.get2L3LActivityLog: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
		}
	}


  /**
   * Converts a position to margin using the order's transaction id, quantity, price, exchange
   * order id and terms. The code and message come back on the order.
   */
  public Response getConvertToMargin(TradeAnywhereOrder order,Connection conn) {

		ResultSet rs = null;
                CallableStatement callStoredProc = null;

		String sqlConvertDeliveryToMargin = "{call OREConvertDeliveryToMargin (?,?,?,?,?,?,?,?,?,?)}";

		long tm = System.currentTimeMillis();

		try {
			cat.info("getConvertToMargin: User " + order.getClientCode() + " requested for report.");
			callStoredProc = conn.prepareCall(sqlConvertDeliveryToMargin);
			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setInt(2, order.getSource());
			callStoredProc.setString(3, order.getExchange());
			
			// The transaction id is bound as text here, so no integer parse happens and a
			// non-numeric id reaches the procedure.
			callStoredProc.setString(4, order.getTranID());
			callStoredProc.setInt(5, order.getQuantity());
			callStoredProc.setDouble(6,order.getPrice());
			
			callStoredProc.setString(7, order.getExchangeOrderID());
			callStoredProc.setString(8, order.getOrderTerms());
			callStoredProc.registerOutParameter(9, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(10, java.sql.Types.VARCHAR);

			// execute returns false when the first result is not a result set, and only then are
			// the outputs copied. If it returns true, the order keeps the code and message it
			// arrived with.
			if (!callStoredProc.execute()) {
				order.setErrorCode(callStoredProc.getInt(9));
				order.setMessage(callStoredProc.getString(10));
			}

			if (order.getErrorCode() != 0) {
				cat.info("getConvertToMargin: User " + order.getClientCode() + "'s request for report failed with message " + order.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
			}
			else {
				cat.info("getConvertToMargin: User " + order.getClientCode() + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
			}

			callStoredProc.close();
			callStoredProc = null;
		}
		catch (Exception e) {
			cat.warn("TradeAnywhereExecution.getConvertToMargin: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
		}
                // Built after the try, so it is reached only when the call and close succeeded.
                // The message is prefixed with the method name.
                Response response = new Response(order.getErrorCode(), "getConvertToMargin: " + order.getMessage(), order);

        return response;
  
  }

  /**
   * Converts a position to delivery with the same ten-parameter shape and output handling as
   * getConvertToMargin.
   */
  public Response getConvertToDelivery(TradeAnywhereOrder order,Connection conn) {

		ResultSet rs = null;
                CallableStatement callStoredProc = null;

		// This ten-parameter call is separate from the nineteen-parameter call to the same
		// procedure name in submitTradeDeliveryOrder.
		String sqlConvertMarginToDelivery = "{call OREConvertMarginToDelivery (?,?,?,?,?,?,?,?,?,?)}";

		long tm = System.currentTimeMillis();

		try {
			cat.info("getConvertToDelivery: User " + order.getClientCode() + " requested for report.");
			callStoredProc = conn.prepareCall(sqlConvertMarginToDelivery);
			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setInt(2, order.getSource());
			callStoredProc.setString(3, order.getExchange());

			callStoredProc.setString(4, order.getTranID());
			callStoredProc.setInt(5, order.getQuantity());
			callStoredProc.setDouble(6, order.getPrice());

			callStoredProc.setString(7, order.getExchangeOrderID());
			callStoredProc.setString(8, order.getOrderTerms());

			callStoredProc.registerOutParameter(9, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(10, java.sql.Types.VARCHAR);

			// Outputs are copied only when the first result is an update count or absent, as in
			// getConvertToMargin.
			if (!callStoredProc.execute()) {
				order.setErrorCode(callStoredProc.getInt(9));
				order.setMessage(callStoredProc.getString(10));
			}

			if (order.getErrorCode() != 0) {
				cat.info("getConvertToDelivery: User " + order.getClientCode() + "'s request for report failed with message " + order.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
			}
			else {
				cat.info("getConvertToDelivery: User " + order.getClientCode() + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
			}

			callStoredProc.close();
			callStoredProc = null;
		}
		catch (Exception e) {
			cat.warn("TradeAnywhereExecution.getConvertToDelivery: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
		}

		// The reply prefixes the procedure's message with a label and returns the same order
		// object.
		Response response = new Response(order.getErrorCode(), "getConvertToDelivery : " + order.getMessage(), order);



		return response;
  }


  /**
   * Client-to-dealer mapping report. The rows are paged, but the pages carry no client code.
   */
  public Response getClientInformation(TradeAnywhereReport report, Connection conn, Object buffer) {

		ResultSet rs = null;
                CallableStatement callStoredProc = null;

		String sqlClientInformation = "{call OREClientDealerMap(?,?,?,?,?,?,?,?,?)}";

		long tm = System.currentTimeMillis();

		try {
			cat.info("getClientInformation: User " + report.getRequestedBy() + " requested for report.");
			callStoredProc = conn.prepareCall(sqlClientInformation);
			callStoredProc.setString(1, report.getSessionNo());
			// Slots 2 and 5 are sent as null, so the report's client code and trading account are
			// not used as filters here.
			callStoredProc.setString(2, null);
			callStoredProc.setInt(3, report.getSource());
			callStoredProc.setString(4, report.getRequestedBy());
			callStoredProc.setString(5, null);
			callStoredProc.setString(6, report.getLastUpdationDate());
			callStoredProc.setString(7, report.getLastUpdationTime());
			callStoredProc.registerOutParameter(8, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(9, java.sql.Types.VARCHAR);

			rs = callStoredProc.executeQuery();
			if (rs != null) {
				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(8));
					report.setMessage(callStoredProc.getString(9));
				}
			}

			if (report.getErrorCode() != 0) {
				cat.info("getClientInformation: User " + report.getRequestedBy() + "'s request for report failed with message " + report.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
			}
			else {
				cat.info("getClientInformation: User " + report.getRequestedBy() + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
			}

			callStoredProc.close();
			callStoredProc = null;
			if (rs != null) rs = null;

			if (buffer != null) {
				((BufferInterface)buffer).clearBuffer(); // clear the buffer with the previous response if any.
			}



			// Pages are built after the buffer is cleared.
			Report[] reports = new Report[report.getTempList().size()];
			int size = reports.length;
			for (int i=0; i<reports.length; i++) {
			      Report rpt = new TradeAnywhereReport();
			      rpt.setReportName(report.getReportName());
			       rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
			      // Same countdown as the other paged reports; 12 records in 3 pages record 4, 6
			      // and 12.
			      rpt.setLastRecord (report.getTotalNoOfRecords() / (size-- ) );
			      rpt.setResultList((List)report.getTempList().get(i));
			      rpt.setColumnList(report.getColumnList());

			      reports[i] = rpt;
			  }

			 // There is no single-page branch here. The last page is always flagged complete, and
			 // for one page its lastRecord already equals the total because it is divided by 1. An
			 // empty temp list makes this index -1, which throws and leads to errorResponse.
			 reports[reports.length-1].setDownloadComplete();
			 Response response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reports);


			return response;
		}
		catch (Exception e) {
			cat.warn("TradeAnywhereExecution.getClientInformation: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
		}
  }
  /**
   * Releases bulk orders for the session and answers with the order carrying the code and message.
   */
  public Response submitAllBulkOrders(TradeAnywhereOrder order,Connection conn) {
      CallableStatement callStoredProc = null;

      String sqlSubmitAllBulkOrder = " {call OREReleaseBulkOrders (?,?,?,?,?,?)}";
      long tm = System.currentTimeMillis();

      try {
        cat.info("submitAllBulkOrders: Request received for user " + order.getClientCode());
        callStoredProc = conn.prepareCall(sqlSubmitAllBulkOrder);
        callStoredProc.setString(1, order.getSessionNo());
        // The transaction id is passed as text without parsing, unlike cancelOrder.
        callStoredProc.setString(2, order.getTranID());

        callStoredProc.setString(3, order.getOrderPlacedBy());
        callStoredProc.setInt(4, order.getSource());
        callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER);
        callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);

        callStoredProc.execute();

        order.setErrorCode(callStoredProc.getInt(5));
        order.setMessage(callStoredProc.getString(6));

        if (order.getErrorCode() != 0) {
           cat.info("submitAllBulkOrders: User " + order.getClientCode() + "'s request for submit All Bulk Orders failed with message " + order.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
        }
        else {
           cat.info("submitAllBulkOrders: User " + order.getClientCode() + "'s request for submit All Bulk Orders was successful with tranID = " + order.getTranID() + " in " + (System.currentTimeMillis() - tm) + "ms.");
        }

        callStoredProc.close();
        callStoredProc = null;
        Response response = new Response(order.getErrorCode(), order.getMessage(), order);
        return response;
       } catch (Exception e) {
         cat.warn("TradeAnywhereExecution.submitAllBulkOrders: Exception occurred " + e.getLocalizedMessage());
         return errorResponse(e);
      }
   }

  /**
   * Cancels a group of orders; the buy/sell indicator is passed on to the procedure with the
   * session and transaction id.
   */
  public Response cancelAllOrders(TradeAnywhereOrder order,Connection conn) {
      CallableStatement callStoredProc = null;

      String sqlCancelAllOrder = " {call ORECancelAllOrders (?,?,?,?,?,?,?)}";
      long tm = System.currentTimeMillis();

      try {
       cat.info("CancelAllOrders: Request received for user " + order.getClientCode());
       callStoredProc = conn.prepareCall(sqlCancelAllOrder);
       callStoredProc.setString(1, order.getSessionNo());
       callStoredProc.setString(2, order.getTranID());

       callStoredProc.setString(3, order.getOrderPlacedBy());
       callStoredProc.setInt(4, order.getSource());
       // The buy/sell indicator is sent in slot 5, ahead of the two outputs.
       callStoredProc.setString(5, order.getBuySellIndicator());
       callStoredProc.registerOutParameter(6, java.sql.Types.INTEGER);
       callStoredProc.registerOutParameter(7, java.sql.Types.VARCHAR);

       callStoredProc.execute();

       order.setErrorCode(callStoredProc.getInt(6));
       order.setMessage(callStoredProc.getString(7));

      if (order.getErrorCode() != 0) {
        // The remarks text is used in the log as the description of the request.
        cat.info("cancelAllOrders: User " + order.getClientCode() + "'s request for " + order.getRemarks() + " failed with message " + order.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
      }
      else {
        cat.info("cancelAllOrders: User " + order.getClientCode() + "'s request for " + order.getRemarks() + " was successful in " + (System.currentTimeMillis() - tm) + "ms.");
    }

      callStoredProc.close();
      callStoredProc = null;
      Response response = new Response(order.getErrorCode(), order.getMessage(), order);
      return response;
  } catch (Exception e) {

      cat.warn("TradeAnywhereExecution.cancelAllOrders: Exception occurred " + e.getLocalizedMessage());
      return errorResponse(e);
   }
  }

  /**
   * Places a spread or multi-leg order through the same add procedure as placeOrder. The leg slots
   * are filled from the spread order's second and third legs.
   */
  public Response placeSpreadOrder(TradeAnywhereSpreadOrder order, Connection conn) {

      CallableStatement callStoredProc = null;

      // Same 47-slot call as placeOrder, so the two binding lists must stay aligned number for
      // number.
      String sqlPlaceSpreadOrder = " {call OREAddOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
      long tm = System.currentTimeMillis();

      try {
        cat.info("placeSpreadOrder: Request received for user " + order.getClientCode() +  " for " + order.getExchange() + "." + order.getScrip());
        callStoredProc = conn.prepareCall(sqlPlaceSpreadOrder);
        callStoredProc.setString(1, order.getSessionNo());
        callStoredProc.setString(2, order.getClientCode());
        callStoredProc.setInt(3, order.getSource());
        callStoredProc.setString(4, order.getAccRefCode());
        callStoredProc.setString(5, order.getTradingAccount());
        callStoredProc.setString(6, order.getPassword());
        callStoredProc.setString(7, order.getExchange());
        callStoredProc.setString(8, order.getScrip());
        callStoredProc.setInt(9, order.getQuantity());
        callStoredProc.setDouble(10, order.getPrice());
        callStoredProc.setString(11, order.getMarket());
        callStoredProc.setString(12, order.getOrderTerms());
        callStoredProc.setString(13, order.getBuySellIndicator());
        callStoredProc.setString(14, order.getBuySellType());
        callStoredProc.setDouble(15, order.getTriggerPrice());
        callStoredProc.setInt(16, order.getMinQuantity());

        callStoredProc.setString(17, order.getDeliveryTerms());
        callStoredProc.setString(18, order.getSingleFillIndicator());
        callStoredProc.setString(19, order.getTermValidity());
        callStoredProc.setString(20, order.getMarketSegment());
        callStoredProc.setString(21, order.getCurrency());
        callStoredProc.setString(22, order.getOrderPlacedBy());
        callStoredProc.setString(23, order.getRemarks());
        callStoredProc.setString(24, order.getAuctionNo());
        callStoredProc.setString(25, order.getCounterPartyBrokerID());
        callStoredProc.setInt(26, order.getDisclosedQuantity());
        callStoredProc.setInt(27, order.getMatchedInd());
        callStoredProc.setString(28, order.getProductType());
        callStoredProc.setString(29, order.getOrderType());
        // Slot 30 carries the second-leg scrip here, where placeOrder sends the order's spread
        // scrip.
        callStoredProc.setString(30, order.getScrip2());
        callStoredProc.setString(31, order.getAMOBulkIndicator());
        callStoredProc.setString(32, order.getDeliveryFlag());
        callStoredProc.setInt(33, order.getAONFlag());
        // Slots 34 to 44 hold third-leg scrip, the leg buy/sell indicators, product types,
        // quantities, prices and markets for legs two and three.
        callStoredProc.setString(34, order.getScrip3());
        callStoredProc.setString(35, order.getBuySellInd2());
        callStoredProc.setString(36, order.getBuySellInd3());
        callStoredProc.setString(37, order.getProductType2());
        callStoredProc.setString(38, order.getProductType3());
        callStoredProc.setInt(39, order.getQuantity2());
        callStoredProc.setInt(40, order.getQuantity3());
        callStoredProc.setDouble(41, order.getPrice2());
        callStoredProc.setDouble(42, order.getPrice3());
        callStoredProc.setString(43, order.getMarket2());
        callStoredProc.setString(44, order.getMarket3());
        callStoredProc.registerOutParameter(45, java.sql.Types.INTEGER);
        callStoredProc.registerOutParameter(46, java.sql.Types.DECIMAL);
        callStoredProc.registerOutParameter(47, java.sql.Types.VARCHAR);

        callStoredProc.execute();

        // Outputs are read the same way as in placeOrder.
        order.setErrorCode(callStoredProc.getInt(45));
        // The DECIMAL id is again read with getInt and kept as text.
        order.setTranID(callStoredProc.getInt(46) + "");

        order.setMessage(callStoredProc.getString(47));

        if (order.getErrorCode() != 0) {
           cat.info("placeSpreadOrder: User " + order.getClientCode() + "'s request for placing spread order failed with message " + order.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
        }
        else {
           cat.info("placeSpreadOrder: User " + order.getClientCode() + "'s request for placing spread order was successful with tranID = " + order.getTranID() + " in " + (System.currentTimeMillis() - tm) + "ms.");
        }

        callStoredProc.close();
        callStoredProc = null;
        Response response = new Response(order.getErrorCode(), order.getMessage(), order);
        return response;

      } catch (Exception e) {
        cat.warn("TradeAnywhereExecution.placeSpreadOrder: Exception occurred " + e.getLocalizedMessage());
        return errorResponse(e);
      }
  }

  /**
   * Sends a detailed margin-to-delivery conversion with nineteen parameters: seventeen inputs and
   * the code and message outputs.
   */
  public Response submitTradeDeliveryOrder(TradeAnywhereOrder order,Connection conn) {
      CallableStatement callStoredProc = null;

      // This call uses the same procedure name as getConvertToDelivery with nineteen placeholders
      // instead of ten.
      String sqlTradeDeliveryOrder = " {call OREConvertMarginToDelivery (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
      long tm = System.currentTimeMillis();

      try {
        cat.info("submitTradeDeliveryOrders: Request received for user " + order.getClientCode());
        callStoredProc = conn.prepareCall(sqlTradeDeliveryOrder);
        callStoredProc.setString(1, order.getSessionNo());
        callStoredProc.setInt(2,order.getSource());
        callStoredProc.setString(3, order.getPassword());
        callStoredProc.setString(4, order.getExchange());
        
        // The transaction id is parsed to int, so a non-numeric id throws before the call and
        // reaches the catch.
        callStoredProc.setInt(5,Integer.parseInt(order.getTranID()));
        callStoredProc.setString(6, order.getClientCode());
        callStoredProc.setString(7, order.getTradingAccount());
        callStoredProc.setString(8, order.getMarketSegment());

        callStoredProc.setString(9, order.getScrip());
        callStoredProc.setString(10, order.getBuySellIndicator());
        callStoredProc.setInt(11, order.getQuantity());
        callStoredProc.setDouble(12, order.getPrice());
       // The order terms text must hold an integer here, for example "2".
       callStoredProc.setInt(13, Integer.parseInt(order.getOrderTerms()));
       // The remarks text is parsed as a decimal number, for example "12.5" becomes 12.5. The same
       // remarks text also appears in the log lines below.
       callStoredProc.setDouble(14,Double.valueOf(order.getRemarks()).doubleValue());


       // The auction number must parse as an int as well. Any of these three parses can end the
       // request with an error response.
       callStoredProc.setInt(15,Integer.parseInt(order.getAuctionNo()));
       callStoredProc.setString(16, order.getProductType());
       callStoredProc.setString(17, order.getDeliveryFlag());

       callStoredProc.registerOutParameter(18, java.sql.Types.INTEGER);
       callStoredProc.registerOutParameter(19, java.sql.Types.VARCHAR);

       callStoredProc.execute();

       order.setErrorCode(callStoredProc.getInt(18));
       order.setMessage(callStoredProc.getString(19));

       if (order.getErrorCode() != 0) {
           cat.info("submitTradeDeliveryOrders: User " + order.getClientCode() + "'s request for " + order.getRemarks() + " failed with message " + order.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
        }
       else {
          cat.info("submitTradeDeliveryOrders: User " + order.getClientCode() + "'s request for " + order.getRemarks() + " was successful in " + (System.currentTimeMillis() - tm) + "ms.");
       }

      callStoredProc.close();
      callStoredProc = null;
      Response response = new Response(order.getErrorCode(), order.getMessage(), order);
      return response;
  } catch (Exception e) {
      cat.warn("TradeAnywhereExecution.submitTradeDeliveryOrders: Exception occurred " + e.getLocalizedMessage());
      return errorResponse(e);
    }
  }
  /**
   * SPAN details report. Nine parameters, and the rows are paged with the countdown loop, without
   * a client code on the pages.
   */
  public Response getSpanDetails(TradeAnywhereReport report, Connection conn, Object buffer) {

      ResultSet rs = null;
      CallableStatement callStoredProc = null;

      // Only seven inputs: this report takes no exchange, group or date filters.
      String sqlSpanDetails = "{call OREClientSPANMIS(?,?,?,?,?,?,?,?,?)}";
      long tm = System.currentTimeMillis();

      try {
        cat.info("getSpanDetails: User " + report.getRequestedBy() + " requested for report.");
        callStoredProc = conn.prepareCall(sqlSpanDetails);
       

        callStoredProc.setString(1, report.getSessionNo());
        callStoredProc.setString(2, report.getClientCode());
        callStoredProc.setString(3, report.getTradingAccount());
        callStoredProc.setString(4, report.getScrip());

        callStoredProc.setString(5, report.getOrderBY());
        callStoredProc.setString(6, report.getRequestedBy());
        callStoredProc.setInt(7, report.getSource());
        callStoredProc.registerOutParameter(8, java.sql.Types.INTEGER);
        callStoredProc.registerOutParameter(9, java.sql.Types.VARCHAR);


        // The outputs in slots 8 and 9 are copied only when processResultSet accepts the rows.
        rs = callStoredProc.executeQuery();
        if (rs != null) {
           if (report.processResultSet(rs)) {
           report.setErrorCode(callStoredProc.getInt(8));
           report.setMessage(callStoredProc.getString(9));
         }
        }

        if (report.getErrorCode() != 0) {
          cat.info("getSpanDetails: User " + report.getRequestedBy() + "'s request for report failed with message " + report.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
        }
        else{
          cat.info("getSpanDetails: User " + report.getRequestedBy() + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
        }

        callStoredProc.close();
        callStoredProc = null;
        if(rs != null)
          rs = null;

         if (buffer != null) {
          ((BufferInterface)buffer).clearBuffer(); // clear the buffer with the previous response if any.
         }

         // Pages are built after the buffer is cleared; an empty list throws at the last-page
         // index and returns errorResponse.
         Report[] reports = new Report[report.getTempList().size()];
		int size = reports.length;
		for (int i=0; i<reports.length; i++) {
		      Report rpt = new TradeAnywhereReport();
		      rpt.setReportName(report.getReportName());
		       rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
		      // With 5 records in 2 pages the pages record 2 and 5.
		      rpt.setLastRecord (report.getTotalNoOfRecords() / (size-- ) );
		      rpt.setResultList((List)report.getTempList().get(i));
		   	  rpt.setColumnList(report.getColumnList());
		   	  reports[i] = rpt;
		  }

		  Response response;
		  // Both branches flag the last page complete. The single-page branch also resets
		  // lastRecord to the total, which the division by 1 already produced.
		  if(reports.length > 1) {

		      reports[reports.length-1].setDownloadComplete();
		      response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reports);
	              return response;
	      }
		  else {
			 reports[reports.length-1].setDownloadComplete();
			 reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
			 response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reports);
        	     return response;
     	  }
      } catch (Exception e) {
          cat.warn("TradeAnywhereExecution.OREClientSPANMIS: Exception occurred " + e.getLocalizedMessage());
          return errorResponse(e);
      }
  }
}
