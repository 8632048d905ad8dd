/*
 * Serves one trading client over an accepted socket on its own thread. initialize reads settings
 * and logs on through init, start launches the thread, and run sends an HTTP OK with a success
 * line before looping. The loop polls the input stream and hands each received object or ASCII
 * string to executeOperation, which delegates to the FinalExecution and writes the Response back
 * through writeResponse. Between reads and writes, clearBuffer drains messages queued for this
 * user in the shared message map onto the same output stream. A successful login registers this
 * connection in the shared broadcast, branch and message maps under the upper-cased user; logout,
 * failure or idle timeout removes those entries and closes the streams.
 */
package com.belmebex.tradeanywhere.httptradingserver;

import com.belmebex.fadtrade.tradingcontrol.TradeAnywhereExecution;
import com.belmebex.fasttrade.tradingcontrol.TradeAnywhereCachedReport;
import com.belmebex.fasttrade.tradingcontrol.TradeAnywhereLogin;
import com.belmebex.fasttrade.tradingcontrol.TradeAnywhereOrder;
import com.belmebex.fasttrade.tradingcontrol.TradeAnywhereReport;
import com.belmebex.fasttrade.tradingcontrol.TradeAnywhereSpreadOrder;
import com.belmebex.tradeanywhere.tradingapi.FTResponse;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Login;
import com.belmebex.tradeanywhere.tradingapi.MessageObject;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.tradeanywhere.tradingapi.TradingInputStream;
import com.belmebex.tradeanywhere.tradingapi.TradingOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.Logger;

/**
* Trading Control Body.
*/
public class FastTradeConnect extends TradingConnect implements BufferInterface
{
   /**
    * Stores the current instance of <code> Logger </code>.
    */
   public static Logger cat = Logger.getLogger(FastTradeConnect.class);

   /**
    * Variable to store the execution object that performs the client operations.
    */
   protected FinalExecution execution;
   /**
    * Variable to Store TimeOut, If Heart Beat is not sent before by the Client this time out will be treated.
    */
   protected int tradingTimeOut;

   /**
    * Stores the Time the Client is Last Used.
    */
   protected Calendar startTime;

   /**
    * Variable to store the Output Stream of type TradingOutputStream. This Stream will be encrypted based on the User Selection.
    */
   protected TradingOutputStream output = null;

   /**
    * Variable to store the Input Stream of type TradingInputStream. This Stream will be encrypted based on the User Selection.
    */
   protected TradingInputStream input = null;

   /**
    * Variable to store the Login details.
    */
   protected Login loginDetails = null;

   /**
    * Variable to store the Output Stream of type ObjectOutputStream. This Stream will be Unencrypted and will be used for sending;
    */
   public ObjectOutputStream oOutput = null;

   /**
    * Variable to store the Input Stream of type ObjectInputStream. This Stream will be Unencrypted and will be used for reading.
    */
   public ObjectInputStream iInput = null;

   /**
    * Variable to store the type of Encryption.
    */
   protected String encryptionType = "None";

   /**
    * Variable to identify whether the trading connection is of type ASCII Stream
    */
   private boolean isAsciiStream = false;

   /**
    * Message id codes matched case-insensitively against the first '^' field in parseAsciiStream
    * to pick the parser: 1000 login, 1010 order, 1040 spread order, 1020 report.
    */
   private String ID_LOGIN = "1000";
   private String ID_ORDER ="1010";
   private String ID_SpreadOrder ="1040";
   private String ID_REPORT ="1020";
   private String ID_TradeMSG ="1030";

   /**
   * Variable to store the type of compression.
   */
   protected String compression = null;

   /**
    * Variable to Control the Yield time for the Thread running the Trading Connect.
    */
   private long yieldTimeOut = 1000;

   /**
    * Time out value while the trading connect opens a connection
    */
   private int TradingConnectTimeOut = 1000;

   /**
    * Variable to indicate whether the user is still logged on.
    */
   private boolean isLogin = false;

   /**
    * Holds the queue last looked up by clearBuffer for this user; it is reassigned on every drain
    * that finds an entry.
    */
   private MessageObject mObject = null;

   /**
    * Variables to indicate whether trade messages to be logged
    */
   private boolean isLogTradeMessageEnabled = false;

   /**
    * Variable to indicate whether Nagle's algo to be used
    */
   private boolean naglesOn = false;

    /**
     * Used to initialize the Trading Connect Object. After this function
     * is called Run can be started.
     * @param userID UserID to be Sent to TradingConnection for Logging on.
     * @param password Password to be sent to the TradingConnection for logging on.
     * @param request ParseHTTPRequest Object used to handle the HTTPRequest.
     * @param exec FinalExecution Object to be used for performing the Operations.
     * @param socket SocketObject for the incoming request.
     * @param TradingTimeOut TradingTimeOut value, which will be period which
     * trading connection should send the Heartbeat
     * @param encryptionType Type of Encryption receiving from the client.
     * @param compression Type of compression receiving from the client.
     * @param iniReader INIReader Object used for Handling the input parameters.
     * @param asciiStream Whether the connection uses the ASCII stream.
     */
   public void initialize(String userID, String password, ParseHTTPRequest request, FinalExecution exec, Socket socket, int TradingTimeOut, String encryptionType, String compression, IniReader iniReader, boolean asciiStream)
   {
      // isFeedOnly is forced to false here and passed on to init below, marking this as a trading
      // connection rather than a feed connection.
      this.execution = exec;
      this.sendSocket = socket;
      this.isFeedOnly = false;
      this.tradingTimeOut = TradingTimeOut;
      this.isAsciiStream = asciiStream;

      // A non-blank TradingConnectTimeOut replaces the 1000 ms default. run uses it as the socket
      // read timeout and as the idle-polling threshold. A non-numeric value makes Integer.parseInt
      // throw NumberFormatException out of initialize.
      String tmp = iniReader.getParameter("TradingConnectTimeOut");
      if (tmp != null && tmp.trim().length() > 0)
      {
         this.TradingConnectTimeOut = Integer.parseInt(tmp.trim());
      }

      // An absent or blank LOGTRADEMESSAGES keeps logging off; any value other than TRUE
      // (case-insensitive) also turns it off.
      tmp = iniReader.getParameter("LOGTRADEMESSAGES");
      if (tmp != null && tmp.trim().length() > 0)
      {
         this.isLogTradeMessageEnabled = tmp.equalsIgnoreCase("TRUE") ? true : false;
      }

      // A null or empty encryption type keeps the "None" default, while compression is stored as
      // given, null included.
      if (encryptionType != null && encryptionType.length() > 0)
      {
         this.encryptionType = encryptionType;
      }
      this.compression = compression;

      // Only an explicit FALSE turns encoding off. run then builds both streams with the extra
      // false argument instead of the default constructors.
      String encoding = iniReader.getParameter("ENCODING");
      if (encoding != null && encoding.equalsIgnoreCase("FALSE"))
      {
         this.isEncoded = false;
      }

      // When TRUE, run passes true to setTcpNoDelay, which disables Nagle's algorithm on the
      // socket; otherwise no-delay stays false.
      String nagle = iniReader.getParameter("HIGHBWINTERACTIVE") ;
      if (nagle != null && nagle.equalsIgnoreCase("TRUE"))
      {
         naglesOn = true;
      }

      // If init fails, the socket is closed and the method returns before the thread is created,
      // so t is only assigned after a successful init.
      boolean result = init(userID, password, request, "TCP", null, this.isFeedOnly);
      if (result == false)
      {
         try
         {
            this.sendSocket.close();
         } catch (Exception e){}
         return;
      }
      // The thread runs this object's run method but is not started until start is called.
      t = new Thread(this, "Trading Connect Thread.");
   }

   /**
   * Function to start the Thread created by the initialize function.
   */
   public void start()
   {
      // The runnable flag is set before the thread starts so the isRunning check in run's loop is
      // already true on its first pass.
      setRunnable(true);
      t.start();
   }

   /**
    * Function to write the responses to the output stream.
    * @param response Response Object to be sent to the Client.
    */
   protected void writeResponse(Response response) throws Exception
   {
      // Locks the output stream so a whole response, including the queued messages drained between
      // its parts, is written without interleaving with other writers that lock the same object.
      // output is only non-null once run has built the streams.
      synchronized(this.output)
      {
         // Array responses are split: each element is wrapped in its own Response with the same
         // error code and an empty message, then written separately. The message queue is drained
         // after each one, so an array of 3 gives three writes and three clearBuffer calls.
         if (response.isArrayValuesInside())
         {
            boolean isCachedRow = false;
            if (response instanceof FTResponse)
            {
                FTResponse ftResponse = (FTResponse) response;
                if (ftResponse.isCachedRow())
                    isCachedRow = true;
            }

            if (!isCachedRow)
            {
                for (int i=0; i < response.getArrayCount(); i++)
                {
                    Response res = new Response(response.getErrorCode(), "", response.getArrayObject(i));
                    if (this.isAsciiStream)
                    {
                        String data = getString(res );
                        if (data != null)
                            this.output.writeString(data );
                    }
                    else
                        this.output.writeObject(res);
                    this.clearBuffer();
                }
            }
            else
            {
                // For cached reports sent to ASCII clients, rows go out in chunks of
                // IniReader.setOfRecs. For example, with 50 per chunk and 120 rows, positions 0,
                // 50 and 100 produce three writes. Each write is followed by a pause of
                // avgDelayOnNetwork and a buffer drain.
                CachedRowSet rowSet = ( (TradeAnywhereCachedReport) response.getObject()).getRowSet();
                int setOfRecords = 50;
                int position = 0;
                if (this.isAsciiStream)
                {
                    setOfRecords = IniReader.setOfRecs;
                    while (position < rowSet.size())
                    {
                        String data = this.getString(response, setOfRecords, position);
                        position += setOfRecords;
                        if (data != null) this.output.writeString(data);
                        try
                        {
                            Thread.sleep(avgDelayOnNetwork);
                        }
                        catch (Exception e) {}
                        this.clearBuffer();
                    }
                    // The row set is released only after every chunk has been written.
                    rowSet.release();
                    response = null;
                }
            }
         }
         else
         {
            if (this.isAsciiStream)
            {
                // A response with no payload is sent as its message text unchanged; otherwise the
                // execution formats the payload into the ASCII wire string.
                if (response.getObject() == null)
                    {

                        String data = response.getMessage();
                        this.output.writeString(data);
                    }
                else
                {
                        String data = getString(response);
                        this.output.writeString(data);
                }
            }
            else
                this.output.writeObject(response);
         }
         // A single flush after all parts pushes the buffered output to the socket.
         this.output.flush();
      }
   }

   /**
    * Function to perform the operations by the client.
    * @param obj Object received from Client
    */
   public synchronized boolean executeOperation(Object obj) throws Exception
   {
      Response response = null;
      // Start time used only for the processing-time debug line below.
      long sTime = System.currentTimeMillis();
      if (this.execution != null)
      {
         // Refreshing startTime on every request keeps run's trading-timeout check, which compares
         // against this value, from expiring an active client.
         this.startTime = Calendar.getInstance();
         // Login requests are stamped with the client's IP address before the execution sees them.
         if (obj instanceof Login)
            ((Login)obj).setClientIPAddress(this.clientIPAddress);
         try
         {
            cat.debug("Request received from :: " + this.user);
            // The execution receives the raw object streams and this connection. If it throws,
            // response stays null and the error branch below sends the disconnect message.
            response = this.execution.executeOperations(obj, this.iInput, this.oOutput, this);
         }
         catch (Exception e)
         {
            e.getLocalizedMessage();
         }
         if (response != null)
         {
            this.writeResponse(response);
            cat.debug("Request process time for the " + this.user + " :: " + (System.currentTimeMillis() - sTime) + " ms");
            Object resObj = response.getObject();

            // Only Login results change session state; any other non-null response returns true
            // and keeps run's loop going.
            if (resObj instanceof Login)
            {
               this.loginDetails = (Login) resObj;
               // A login counts as successful when the error code is 0, or for a TradePassword
               // action whatever the error code.
               if (response.getErrorCode() == 0 || this.loginDetails.getAction().equalsIgnoreCase("TradePassword"))
               {
                  // LOGOUT clears isLogin and drops the user's message queue; any other accepted
                  // action marks the user as logged in.
                  if (this.loginDetails.getAction().equalsIgnoreCase("LOGOUT"))
                  {
                     this.isLogin = false;
                     if (this.messageMap != null)
                     {
                        if (this.messageMap.containsKey(this.user.trim().toUpperCase()) )
                        {
                           this.messageMap.remove(this.user.trim().toUpperCase());
                        }
                     }
                  }
                  else
                  {
                     this.isLogin = true;
                  }

                  // On both login and logout, the user's broadcast entry is replaced with this
                  // connection's output stream, keyed by the trimmed upper-cased user.
                  if (this.broadcastMap != null)
                  {
                     synchronized(this.broadcastMap)
                     {
                        String key = this.user.trim().toUpperCase();
                        if (this.broadcastMap.containsKey(key))
                        {
                           this.broadcastMap.remove(key);
                        }
                        this.broadcastMap.put(key,this.output);
                     }
                  }

                  if (this.branchMap != null)
                  {
                     synchronized(this.branchMap)
                     {
                        // A null branch code skips the branch map entirely. A blank code on logout
                        // maps to GLOBAL; otherwise the code is upper-cased, so "ny" becomes "NY".
                        String key = this.loginDetails.branchCode;
                        if (key != null)
                        {
                            if (key.trim().equalsIgnoreCase("") && !this.isLogin)
                                key = "GLOBAL";
                            else
                                key = key.toUpperCase();

                            HashMap<String, FeedConnect> userList = this.branchMap.get(key);
                            // On logout every branch is searched, and the user is removed from the
                            // first branch list that contains it.
                            if (!this.isLogin)
                            {
                                Iterator<String> iterator = this.branchMap.keySet().iterator();
                                String branchName = null;
                                while (iterator.hasNext())
                                {
                                    branchName = iterator.next();
                                    userList = this.branchMap.get(branchName);
                                    if (userList.containsKey(this.user) )
                                    {
                                        userList.remove(this.user);
                                        cat.debug(this.user + " user entry has been removed from the Branch Map : " + branchName);
                                        break;
                                    }
                                }
                            }
                            else
                            {
                                // The first user seen for a branch creates that branch's list with
                                // this connection in it.
                                if (userList == null)
                                {
                                   userList = new HashMap<String,FeedConnect>();
                                   userList.put(this.user.trim().toUpperCase(),this);
                                   cat.debug(this.user + " user entry has been added into the Branch Map : " + key);
                                   this.branchMap.put(key,userList);
                                }
                                else
                                {
                                    // For an ordinary login, an existing connection for the same
                                    // user in this branch is stopped and removed, leaving one per
                                    // user per branch. TradePassword and GeneratePassword skip the
                                    // stop, and the put below simply overwrites the entry.
                                    if (!this.loginDetails.getAction().equalsIgnoreCase("TradePassword") && !this.loginDetails.getAction().equalsIgnoreCase("GeneratePassword"))
                                    {
                                        if (userList.containsKey(this.user.trim().toUpperCase()) )
                                        {
                                            FeedConnect fC = userList.get(this.user.trim().toUpperCase());
                                            fC.stop();
                                            userList.remove(fC.user.trim().toUpperCase());
                                            cat.debug("Previous Trading Connect Stopped the Thread for : " + this.user);
                                        }
                                    }
                                    userList.put(this.user.trim().toUpperCase(),this);
                                    cat.debug(this.user + " user entry has been added into the Branch Map : " + key);
                                }
                            }
                        }
                     }
                  }

                  // This is the place the Message buffer map is added with the new entry when ever new user logs in
                  if (this.messageMap != null && this.isLogin)
                  {
                      // A fresh MessageObject replaces any earlier queue for the user, so messages
                      // queued before this login are discarded.
                      synchronized(this.messageMap) {
                          if (this.messageMap.containsKey(this.user.trim().toUpperCase()) )
                            this.messageMap.remove(this.user.trim().toUpperCase());

                          MessageObject msgObj = new MessageObject(this.user.trim().toUpperCase());
                          this.messageMap.put(this.user.trim().toUpperCase(), msgObj);
                      }
                  }
               }
               else
               {
                  this.isLogin = false;
               }
               // false after a logout or a rejected login makes run leave its loop.
               return this.isLogin;
            }
            return true;
         }
         else
         {
            // When the execution produced nothing, an error with code Integer.MAX_VALUE is sent
            // and false is returned, so run ends the connection.
            response = new Response(Integer.MAX_VALUE, "Unidentifed error on server .. disconnecting from server", null);
            this.writeResponse(response);
            return false;
         }
      }
      // Without an execution object no request can be handled, and the connection is closed.
      return false;

   }

   /**
    * Function which will be called when the thread is created and started/resumed.
    */
   public void run()
   {

      // Counts timeout ticks with no traffic; a keep-alive is sent when the count passes 10.
      int isAliveCount=0;
      Object obj = null;

      try
      {
         // The read timeout and the no-delay setting must be applied before the streams are
         // wrapped and used.
         this.sendSocket.setSoTimeout(this.TradingConnectTimeOut);
         this.sendSocket.setTcpNoDelay(naglesOn);
         OutputStream outStream = this.sendSocket.getOutputStream();
         InputStream inStream = this.sendSocket.getInputStream();
         cat.debug("Trading Connect: At the beginning of run.");
         // Encoded and unencoded modes differ only in the trailing false passed to the stream
         // constructors; both honour the encryption and compression chosen in initialize.
         if (this.isEncoded)
         {
             this.output = new TradingOutputStream(outStream, this.encryptionType, this.compression, this.isAsciiStream);
             this.input = new TradingInputStream(inStream, this.encryptionType, this.compression);
         }
         else
         {
             this.output = new TradingOutputStream(outStream, this.encryptionType, this.compression, this.isAsciiStream, false);
             this.input = new TradingInputStream(inStream, this.encryptionType, this.compression, false);

         }

         // The HTTP OK header and the 300^...$ success line are written to the raw socket stream,
         // bypassing the TradingOutputStream wrapper, so they are never encrypted or compressed.
         String response = ParseHTTPRequest.getOkResponse("");
         response += "300^" + "Trading Connection Success" + '$';

         outStream.write(response.getBytes());

         obj = null;
         cat.info(this.user +" TradingConnect Successfull.");
         this.startTime = Calendar.getInstance();
         long isAliveTime=0;

         String data = null;

         while (this.isRunning())
         {
            try
            {
               // Queued messages for the user are drained before every poll, so they flow even
               // while the client is silent.
               clearBuffer();

               obj = null;

               // Input is polled with available() rather than by a blocking read. The ASCII path
               // resets startTime and the idle counter itself; the object path relies on
               // executeOperation to refresh startTime.
               if (this.input.available() > 0 )
               {
                  if (this.isAsciiStream)
                  {
                     data = this.input.readString();
                     this.startTime = Calendar.getInstance();
                     isAliveTime=0;
                  }
                  else
                  {
                     obj = this.input.readObject();
                  }

                  if (this.isAsciiStream)
                  {
                     // The raw ASCII string is passed to executeOperation as is; a false result
                     // ends the session.
                     if (!this.executeOperation(data))
                        break;
                  }
                  else
                  {
                     if (!this.executeOperation(obj))
                        break;
                  }
               }
               else
               {
                  // Each empty poll sleeps 5 ms and adds 5 to the idle time. Past
                  // TradingConnectTimeOut, a synthetic InterruptedIOException takes the same path
                  // as a socket timeout; with the 1000 ms default that is after 201 empty polls.
                  Thread.currentThread().sleep(5);
                  isAliveTime = isAliveTime + 5;
                  if (isAliveTime > this.TradingConnectTimeOut) {
                    throw new java.io.InterruptedIOException();
                  }
               }
            }
            catch(java.io.InterruptedIOException e)
            {
               // The trading timeout is in minutes. For example, with 5 and a last request at
               // 10:00:00, a tick at 10:05:01 gives an endTime of 10:00:01, which is after
               // startTime, so the exception below ends the session.
               isAliveTime = 0;
               if (this.tradingTimeOut > 0)
               {
                  Calendar endTime = Calendar.getInstance();
                  endTime.add(Calendar.MINUTE, -this.tradingTimeOut);
                  if (endTime.after(this.startTime) )
                  {
                     throw new Exception("Trading Time Out Expired");
                  }
               }
               // The count climbs to 11 over eleven ticks and the twelfth tick sends the
               // keep-alive, so one goes out every 12 timeout ticks.
               if (isAliveCount > 10)
               {
                  Response isAlive = new Response(0,"38^KeepAliveMessage...",null);
                  isAlive.setIsAliveResponse(true);
                  this.writeResponse(isAlive);
                  isAliveCount=0;
               }
               else
               {
                  isAliveCount++;
               }


            }
         }
      }
      catch(Exception e)
      {
         // On an exception after a login, the user is removed from the broadcast and branch maps
         // and a LOGOUT is run through the execution. A normal loop exit via break does not reach
         // this block.
         cat.debug("Trading Connect Exception. " + e);
         if (this.loginDetails != null)
         {
             if (this.broadcastMap != null)
             {
                synchronized(this.broadcastMap)
                {
                   this.broadcastMap.remove(this.user.trim().toUpperCase());
                }
             }
             if (this.branchMap != null)
             {
               synchronized(this.branchMap)
               {
                 // The branch lookup here upper-cases the stored branch code without mapping blank
                 // to GLOBAL.
                 HashMap<String, FeedConnect> userList = this.loginDetails.branchCode == null ? null : this.branchMap.get(this.loginDetails.branchCode.toUpperCase());
                 if (userList != null)
                    userList.remove(this.user.trim().toUpperCase());
               }
            }

             this.loginDetails.setAction("LOGOUT");
             this.execution.executeOperations(this.loginDetails,this.iInput,this.oOutput,this);
         }
      }
      // The broadcast entry is removed only if it still points at this connection's output stream,
      // so a newer connection for the same user keeps its registration.
      if (this.broadcastMap != null && this.isLogin)
      {
         synchronized(this.broadcastMap)
         {
            if (this.broadcastMap.get(this.user.trim().toUpperCase()) == this.output)
               this.broadcastMap.remove(this.user.trim().toUpperCase());
         }
      }
      // Streams are closed and nulled in order. The first failure skips the remaining closes and
      // is only logged.
      try
      {
         if (this.oOutput != null)
            this.oOutput.close();
         this.oOutput = null;
         if (this.iInput != null)
            this.iInput.close();
         this.iInput = null;
         if (this.output != null)
            this.output.close();
         this.output = null;
         if (this.input != null)
            this.input.close();
         this.input = null;
         if (this.sendSocket != null)
            this.sendSocket.close();
         this.sendSocket = null;
      }
      catch(Exception e)
      {
         cat.warn("Trading Connect exception in close socket after the while loop." + e.getLocalizedMessage());
      }
      // Marks the connection as stopped once all resources are released.
      this.stop();
      cat.debug("Trading Connect Stopped the Thread");
   }

   /**
    * Function for calling the processInstruction. This function does nothing here.
    * @param command String to be used to indicate the Command to be Processed.
    * @param parameters Command Parameters to be sent along with the command.
    */
   public void processInstruction(String command, String parameters)
   {
   }

   /**
    * Function to clear the buffer.
    */
   public void clearBuffer()
   {
      Object fPkt = null;
      // The drain is bounded by yieldTimeOut (1000 ms) from this start, and it also stops when the
      // thread is no longer running, so callers such as writeResponse are not held indefinitely.
      long yieldTime = new Date().getTime();

      try
      {
          if (this.messageMap != null)
          {
              // The queue is looked up under the user upper-cased, the same map that
              // executeOperation fills on login.
              if (this.messageMap.containsKey(this.user.toUpperCase()) )
              {
                 mObject = (MessageObject) this.messageMap.get(this.user.toUpperCase());
                 while (mObject.getSize() > 0)
                 {
                      if (!this.isRunning())
                        break;

                    if (new Date().getTime() - yieldTime > yieldTimeOut)
                      break;

                    fPkt = mObject.get();

                    try
                    {
                       if (this.isAsciiStream)
                       {
                          // ASCII clients get each queued Response formatted by the execution,
                          // followed by a 1 ms pause after each write.
                          String data = getString((Response)fPkt);
                          if (data != null)
                          {
                               this.output.writeString(data);
                               try
                               {
                                  Thread.currentThread().sleep(1);
                               } catch(Exception exp) {}

                               if (this.isLogTradeMessageEnabled)
                                  cat.debug("Reverse message sent for FT user: " + this.user + " [ " + data + " ] ");
                          }
                       }
                       else
                          this.output.writeObject((Response) fPkt);
                    }
                    catch(IOException ioe)
                    {
                      // On an IOException with the socket still open, the code waits 100 ms,
                      // flushes, waits again and rewrites the same packet. If the retry fails, the
                      // dropped count rises and the exception goes to the outer catch, which logs
                      // it and ends this drain.
                      cat.warn("Exception while clearing Trading Message Buffer for User " + this.user + " " + ioe.getLocalizedMessage() );
                      // Retry once after a short pause
                      try
                      {
                         if (this.sendSocket != null && !this.sendSocket.isClosed() )
                         {
                            try
                            {
                               if (this.output != null)
                               {
                                  try
                                  {
                                     Thread.currentThread().sleep(100);
                                  } catch(Exception exp) {}
                                  this.output.flush();
                               }
                            }
                            catch(Exception ex)
                            {
                              cat.warn("Exception occured while Flushing the OutPut Stream for User " + this.user + " " + ex.getLocalizedMessage() );
                            }

                            try
                            {
                               Thread.currentThread().sleep(100);
                            } catch(Exception e) {}

                            if (this.isAsciiStream)
                            {
                               String data = getString((Response)fPkt);
                               if (data != null)
                               {
                                  this.output.writeString(data);
                                  cat.debug("Reverse message has been successfully sent in Second attempt to FastTrade user: " + this.user + " [ " + data + " ] ");
                               }

                            }
                            else
                               this.output.writeObject((Response) fPkt);
                            this.numberOfPacketsSent++;
                         }
                      }
                      catch(Exception exp)
                      {
                         this.numberOfPacketsDropped++;
                         throw exp;
                      }
                   }
                   // Counts the packet once the write, or its retry path, completes without an
                   // exception.
                   this.numberOfPacketsSent++;
                 }
              }
          }
      }
      catch(Exception e)
      {
         // A failure here is logged and swallowed, so the caller carries on with its own write or
         // read.
         cat.warn("Could not clear Trading Message Buffer for user : " + this.user  + "<Exception : " + e.getLocalizedMessage() + ">");
      }
   }

   /**
    * Parses an ASCII request of the form id^errorCode^length^message. Fewer than four non-empty
    * '^' fields, such as "1000^^5^x" where the empty field is skipped, gives null. Only the id and
    * the fourth field decide the result.
    */
   public Object parseAsciiStream(String data)
   {
      Object obj = null;
      String messageId="";
      String errorCode="";
      String msgLen="";
      String message = "";

      StringTokenizer token = new StringTokenizer(data, "^");

      if (token.countTokens() < 4) return null;
      messageId = token.nextToken();
      errorCode = token.nextToken();
      msgLen = token.nextToken();
      message = token.nextToken();

      // *** Since the Message has the '$' as the end terminator this will be validated ***
      StringTokenizer st = new StringTokenizer(message, "$");
      // The message must split on '$' into at least two non-empty parts: "abc$" gives one token
      // and returns null, while "a$b" goes on. An unknown id also returns null.
      if (st.countTokens() <= 1) return null;

      if (messageId.equalsIgnoreCase(this.ID_LOGIN) )
      {
         TradeAnywhereLogin login = new TradeAnywhereLogin();
         obj = login.makeObjectFromString(message);
      } else if (messageId.equalsIgnoreCase(this.ID_ORDER) )
      {
         TradeAnywhereOrder order = new TradeAnywhereOrder();
         obj = order.makeObjectFromString(message);
      } else if (messageId.equalsIgnoreCase(this.ID_SpreadOrder) )
      {
         TradeAnywhereSpreadOrder order = new TradeAnywhereSpreadOrder();
         obj = order.makeObjectFromString(message);
      } else if (messageId.equalsIgnoreCase(this.ID_REPORT) )
      {
         TradeAnywhereReport report = new TradeAnywhereReport();
         obj = report.makeObjectFromString(message);
      }
      return obj;
   }

   /**
    * Dispatches formatting to the execution's concrete type, checking the imported
    * TradeAnywhereExecution first, then the fatrade and mpdotnet types. Any other type falls to
    * the final cast, which throws ClassCastException when it doesn't match.
    */
   private String getString(Response response)
   {
      if (this.execution instanceof TradeAnywhereExecution)
      {
          return ((TradeAnywhereExecution)execution).getString(response);
      }
      else if (this.execution instanceof com.belmebex.fatrade.tradingcontrol.TradeAnywhereExecution)
      {
          return ((com.belmebex.fatrade.tradingcontrol.TradeAnywhereExecution)execution).getString(response);
      }
      else if (this.execution instanceof com.belmebex.mpdotnet.tradingcontrol.TradeAnywhereExecution)
      {
          return ((com.belmebex.mpdotnet.tradingcontrol.TradeAnywhereExecution)execution).getString(response);
      }
      else
      {
          return ((com.belmebex.fasttrade.tradingcontrol.TradeAnywhereExecution)execution).getString(response);
      }

   }

   /**
    * Chunked variant used for cached reports. The imported type ignores setOfRecs and position and
    * formats the whole response, while the other types receive the chunk bounds.
    */
   private String getString(Response response, int setOfRecs, int position)
   {
      if (this.execution instanceof TradeAnywhereExecution)
      {
          return ((TradeAnywhereExecution)execution).getString(response);
      }
      else if (this.execution instanceof com.belmebex.fatrade.tradingcontrol.TradeAnywhereExecution)
      {
          return ((com.belmebex.fatrade.tradingcontrol.TradeAnywhereExecution)execution).getString(response, setOfRecs, position);
      }
      else
      {
          return ((com.belmebex.fasttrade.tradingcontrol.TradeAnywhereExecution)execution).getString(response, setOfRecs, position);
      }

   }

   /**
    * Reports the ASCII mode set in initialize, which decides between string and object writes
    * throughout.
    */
   public boolean isAsciiUser()
   {
      return this.isAsciiStream;
   }
}
