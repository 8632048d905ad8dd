/*
 * Serves a market-data feed to one client over a raw TCP socket on its own thread. The constructor
 * reads batching and compression settings, and start launches run. run logs the client in,
 * registers its output stream for broadcasts and records the user-to-server mapping in the
 * database. It then loops: it reads length-prefixed commands from the client and drains the shared
 * pktBuffer to the socket, either raw or batched through compressAndSend into zlib frames. stop
 * releases the socket, buffer and thread, and the constructor must have succeeded for start to
 * launch anything.
 */
package com.belmebex.tradeanywhere.httptradingserver;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.tradingapi.TradingOutputStream;
import com.belmebex.util.BelmebexLogger;
import com.jcraft.jzlib.JZlib;
import com.jcraft.jzlib.ZOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class FeedConnectTcp extends FeedConnect
{

    private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(FeedConnectTcp.class);
    /**
     * Socket output stream, assigned only after authentication in run and set to null by stop;
     * compressAndSend and the String form of processInstruction write to it.
     */
    private OutputStream Output = null;

    private static final byte COMPRESSEDMASK = (byte) ((1 << 7) & 0xFF);
    private static final byte PACKEDMASK = (byte) ((1 << 6) & 0xFF);
    private static final byte ZLIBMASK = (byte) ((0x70) & 0xFF);
    /**
     * Framing byte values; within this class only BINARYPACKET is tested, in compressAndSend,
     * against the first byte of a packet.
     */
    public static final byte STARTOFPACKET = 25;
    public static final byte ENDOFPACKET = 26;
    public static final byte MULTIPACKETDELIMITER = 24;
    public static final byte BINARYPACKET = 27;
    /**
     * Static, so one value is shared by every connection, and each constructor that reads a valid
     * MAXPACKET setting overwrites it for all of them.
     */
    private static int MAXPACKETS = 10;
    /**
     * Pending packets for the next compressed batch, keyed by FinalPacket.key, so a newer packet
     * with the same key replaces an unsent older one before the batch goes out.
     */
    private Map<String, FinalPacket> packetsToSend = null;

    FeedConnectTcp(String userID, String password, ParseHTTPRequest request,
            HistoryLogger logger, Socket socket, IniReader iniRead, String tcpCom)
    {
        sendSocket = socket;
        setIniReader(iniRead);
        isFeedOnly = true;
        packetsToSend = new HashMap<String, FinalPacket>(50);

        // If init fails, the socket is closed and t stays null, so a later start only sets the
        // runnable flag and no thread runs.
        if (!init(userID, password, request, "TCP", logger, isFeedOnly))
        {
            try
            {
                sendSocket.close();
            }
            catch (Exception e)
            {
            }
            return;
        }
        try
        {
            // A missing or blank MAXPACKET leaves the current value, and a non-numeric one resets
            // it to 10 through the catch.
            String maxPacket = iniRead.getParameter("MAXPACKET");
            if (maxPacket != null && maxPacket.trim().length() > 0)
            {
                MAXPACKETS = Integer.parseInt(maxPacket);
            }
        }
        catch (Exception e)
        {
            MAXPACKETS = 10;
        }
        // Compression is on when the TCPCOMPRESSION setting is TRUE; only when it is not does the
        // tcpCom argument get a say, so either source can enable it but neither can disable the
        // other.
        String compression = iniRead.getParameter("TCPCOMPRESSION");
        if (compression != null)
        {
            compressionOn = compression.equalsIgnoreCase("TRUE");
        }
        if (compressionOn == false)
        {
            compressionOn = tcpCom.equalsIgnoreCase("TRUE");
        }
        t = new Thread(this, "FeedConnectTCP for " + userID);
    }

    public void start()
    {
        setRunnable(true);
        if (t != null)
        {
            t.start();
        }
    }

    @Override
    public void run()
    {
        int bufferSize = 4096;
        InputStream iStream = null;
        long time = 0;
        long startTime = new Date().getTime();
        yieldTimeOut = 200;
        try
        {
            // A 10-second read timeout bounds any blocking read; a timeout thrown from readInt or
            // readCommand escapes to the outer catch and ends the session.
            sendSocket.setSoTimeout(10000);
            sendSocket.setTcpNoDelay(true);
            iStream = sendSocket.getInputStream();

            DataInputStream reader = new DataInputStream(iStream);
            if (!authenticate())
            {
                // On failed login the client gets an error response with the failure text, or a
                // default text, before the socket is closed.
                String response = ParseHTTPRequest.getOkResponse("MP2000-309^Login Failed^" + (authenticationFailureMessage != null ? authenticationFailureMessage : "You are not a valid user") + "^\n");
                Output = sendSocket.getOutputStream();
                Output.write(response.getBytes());
                stop();
                sendSocket.close();
                belmebexLogger.info(user + " FeedConnectTCP Not Authenticated. Login Failed.");
                return;
            }
            else
            {
                // The login success response carries the current time in epoch milliseconds after
                // a dollar sign.
                String dateTime = new Long(new Date().getTime()).toString();

                String response = ParseHTTPRequest.getKeepAliveResponse("306^Login Success"
                        + "$" + dateTime + "^Welcome to TICKER PLANT^" + "\n");
                Output = sendSocket.getOutputStream();
                Output.write(response.trim().getBytes());

                try {
                    Thread.currentThread().sleep(2);
                } catch (InterruptedException e) {
                }

                belmebexLogger.info(user + " FeedConnectTCP Authenticated. Login Successfull.");

                // Runs before the feed loop and blocks it while the database call is made; any
                // failure there is only logged, so login still succeeds.
                updateUserInfo();

                if (broadcastMap != null)
                {
                    synchronized (broadcastMap)
                    {
                        String key = user.trim().toUpperCase();
                        Object outObj = broadcastMap.get(key);
                        // The stream is registered under the trimmed, upper-cased user name unless
                        // that key already holds a TradingOutputStream or a non-stream object; an
                        // earlier feed stream for the same user is replaced.
                        if (outObj == null || (outObj != null && (outObj instanceof OutputStream) && !(outObj instanceof TradingOutputStream)))
                        {
                            // It is a TCP Client (Feed)
                            if (outObj != null)
                            {
                                broadcastMap.remove(key);
                            }
                            broadcastMap.put(key, Output);
                        }
                    }
                }

                lastSendTime = System.currentTimeMillis();

                while (isRunning())
                {
                    // Commands are read only while bytes are already available, so an idle client
                    // does not block the send loop; each command is a 4-byte length followed by
                    // that many bytes.
                    while ((bufferSize = iStream.available()) > 0)
                    {
                        int cmdLen = reader.readInt();
                        byte[] buffer = readCommand(reader, cmdLen);
                        processInstruction(buffer, cmdLen, Output);
                        buffer = (byte[]) null;
                    }
                    try
                    {
                        // Only when no packets are queued does the thread flush any pending
                        // compressed batch, send a keep-alive and sleep for timeOut.
                        if (pktBuffer == null || pktBuffer.size() <= 0)
                        {
                            if (compressionOn && !packetsToSend.isEmpty())
                            {
                                numberOfPacketsSent += compressAndSend();
                            } // the last batch goes out once the buffer is drained
                            if ((System.currentTimeMillis() - lastSendTime) > pktSendTimeDiff)
                            {
                                lastSendTime = System.currentTimeMillis();
                                // A single zero byte goes out when nothing has been sent for
                                // longer than pktSendTimeDiff milliseconds.
                                Output.write(0);
                            } // keep-alive byte while idle
                            isAsleep = true;
                            Thread.currentThread().sleep(timeOut);
                        }
                    }
                    catch (InterruptedException e)
                    {
                    }
                    isAsleep = false;

                    long breakTime = new Date().getTime();
                    // Sending yields after yieldTimeOut milliseconds (200 here), so client
                    // commands are checked again even when the buffer stays full.
                    while ((pktBuffer != null && pktBuffer.size() > 0) && ((new Date().getTime() - breakTime) <= yieldTimeOut))
                    {
                        FinalPacket fPkt = (FinalPacket) pktBuffer.get(0);
                        time = new Date().getTime();
                        try
                        {
                            if (compressionOn == true && fPkt != null && fPkt.dataPkt != null)
                            {
                                // In compressed mode a packet is moved from pktBuffer into the
                                // batch; the continue skips sending and statistics until the batch
                                // holds MAXPACKETS packets or yieldTimeOut ms have passed since
                                // startTime.
                                packetsToSend.put(fPkt.key, fPkt);
                                pktBuffer.remove(0);
                                if (packetsToSend.size() < MAXPACKETS && (new Date().getTime() - startTime) <= yieldTimeOut)
                                {
                                    continue;
                                }
                                int i = compressAndSend();
                                // compressAndSend returns 0 on failure, so a failed batch adds
                                // nothing to the sent count.
                                numberOfPacketsSent += i > 0 ? i : 0;
                                startTime = new Date().getTime();
                            }
                            if (compressionOn == false && fPkt != null && fPkt.dataPkt != null)
                            {
                                // In uncompressed mode the packet is removed only after the write
                                // returns, so a write that throws leaves it at the head of the
                                // buffer.
                                Output.write(fPkt.dataPkt, 0, fPkt.bufLen);
                                pktBuffer.remove(0);
                                startTime = new Date().getTime();
                                numberOfPacketsSent++;
                            }
                        }
                        catch (java.io.InterruptedIOException e)
                        {
                            String message = e.getLocalizedMessage();
                            // An interrupted write with no message is treated as retryable: the
                            // loop continues and, in uncompressed mode, tries the same head packet
                            // again; any other interruption ends the session.
                            if (message == null)
                            {
                                continue;
                            }
                            else
                            {
                                throw e;
                            }
                        }

                        time = new Date().getTime() - time;


                        if (fPkt != null)
                        {
                            // Byte-weighted running average of the send time; for example, with
                            // 1000 bytes sent at an average of 2 ms, a 500-byte packet taking 5 ms
                            // gives (500*5 + 2*1000) / 1500 = 3.
                            avgDelayOnNetwork = (fPkt.bufLen * time + avgDelayOnNetwork * numberOfBytesSent) / (numberOfBytesSent + fPkt.bufLen);
                            numberOfBytesSent += fPkt.bufLen;
                        }
                        // Every 200th sent packet triggers a diagnostic broadcast, and
                        // incrementing the counter after it stops the same count from firing it
                        // again on the next pass.
                        if (numberOfPacketsSent % 200 == 0)
                        {
                            byte[] diagBuf = makeBroadcastPacket("Diag$Packets Dropped = " + numberOfPacketsDropped + ",Packets Sent = " + numberOfPacketsSent + ",Delay On N/W = " + avgDelayOnNetwork + ",Buffer Size = " + pktBuffer.size());
                            Output.write(diagBuf, 0, diagBuf.length);
                            numberOfPacketsSent++;
                        }

                    } 
                    if (debug && (numberOfPacketsReceived % 20 > 0))
                    {
                        belmebexLogger.debug("Pkt Recvd: " + numberOfPacketsReceived
                                + " Pkt Dropped: " + numberOfPacketsDropped
                                + " Pkt sent: " + numberOfPacketsSent
                                + " Buffer Size: " + pktBuffer.size() + "\n");
                    }
                }
            }
        }
        catch (Exception e)
        {
            belmebexLogger.debug(user + " Thread Error: " + e.getLocalizedMessage());
            // A null message would make the debug line uninformative, so the stack trace is logged
            // as a warning in that case.
            if (e.getLocalizedMessage() == null)
            {
                belmebexLogger.warn(e.getLocalizedMessage(), e);
            }
        }
        // Reached on both normal exit and error, so resources are always released through stop.
        stop();
        belmebexLogger.debug(user + " has exited.");
    }

    /**
     * Reads exactly cmdLen bytes in pieces of at most 4096, because a single read may return fewer
     * bytes than asked. For example, cmdLen 10000 uses a 4096-byte chunk and loops until all 10000
     * bytes are collected. A negative length fails at once, and end of stream before the length is
     * reached throws EOFException.
     */
    private static byte[] readCommand(DataInputStream reader, int cmdLen) throws IOException
    {
        if (cmdLen < 0)
        {
            throw new IOException("Invalid command length: " + cmdLen);
        }
        int chunkSize = Math.min(cmdLen, 4096);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = cmdLen;
        while (remaining > 0)
        {
            int n = reader.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0)
            {
                throw new EOFException();
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Builds one frame from every pending packet: an uncompressed payload of a short count, then a
     * short length and the bytes for each packet. That payload is compressed with zlib at best
     * compression and prefixed by a byte combining ZLIBMASK with the packet count and a short
     * compressed length. It returns the number of packets written, or 0 when the map is empty or
     * any Throwable occurs; a failed batch is lost because the map is cleared first.
     */
    public int compressAndSend()
    {
        byte numOfPackets = 0;
        Object[] pkt = null;
        try
        {
            if (packetsToSend == null || packetsToSend.isEmpty())
            {
                return 0;
            }

            ByteArrayOutputStream bufferedOut = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(bufferedOut);
            dataOut.writeShort(Math.min(packetsToSend.size(), MAXPACKETS));
            if (packetsToSend.size() > 0 && numOfPackets < MAXPACKETS)
            {
                // The map is copied and cleared in one synchronized block, so packets added after
                // the copy wait for the next batch.
                synchronized (packetsToSend)
                {
                    pkt = packetsToSend.values().toArray();
                    packetsToSend.clear();
                }

                if (pkt == null || pkt.length < 1)
                {
                    return 0;
                }

                for (Object obj : pkt)
                {
                    FinalPacket fp = null;
                    fp = (FinalPacket) obj;
                    if (fp == null || fp.dataPkt == null)
                    {
                        continue;
                    }
                    // For a binary packet the leading type byte is kept and the next two bytes are
                    // dropped; for example, a 10-byte packet becomes 8 bytes: the type byte
                    // followed by bytes 3 to 9.
                    if (fp.dataPkt[0] == BINARYPACKET)
                    {
                        // keep the type byte, drop the two bytes that follow it
                        byte[] temp = new byte[fp.bufLen - 2];
                        temp[0] = fp.dataPkt[0];
                        System.arraycopy(fp.dataPkt, 3, temp, 1, fp.bufLen - 3);
                        dataOut.writeShort(temp.length);
                        dataOut.write(temp, 0, temp.length);
                    }
                    else
                    {
                        dataOut.writeShort(fp.bufLen);
                        dataOut.write(fp.dataPkt, 0, fp.bufLen);
                    }
                    numOfPackets++;
                }
            }
            dataOut.flush();
            byte[] finalBuffer = bufferedOut.toByteArray();
            int bufferLength = finalBuffer.length;
            dataOut.close();
            bufferedOut.close();

            bufferedOut = new ByteArrayOutputStream();
            ZOutputStream compressOut = new ZOutputStream(bufferedOut, JZlib.Z_BEST_COMPRESSION);
            compressOut.write(finalBuffer);

            compressOut.close();
            finalBuffer = bufferedOut.toByteArray();
            bufferedOut.close();

            // header: zlib marker with packet count, then compressed length
            bufferedOut = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(bufferedOut);
            // The packet count shares this byte with the mask bits, so the count is carried in the
            // bits that ZLIBMASK leaves clear.
            byte firstByte = (byte) (ZLIBMASK | numOfPackets);
            dataOut.writeByte(firstByte);
            dataOut.writeShort(finalBuffer.length);
            dataOut.write(finalBuffer);
            dataOut.flush();
            finalBuffer = bufferedOut.toByteArray();
            dataOut.close();


            Output.write(finalBuffer);
            return numOfPackets;
        }
        catch (Throwable e)
        {
            return 0;
        }
    }

    /**
     * Prints the percentage saved; for example, 1000 bytes before and 250 after prints 75.0%.
     */
    public void printCompressionRatio(int before, int after, int noOfPkts)
    {
        System.out.println(user + " : Length Before =>  After Compression : [" + noOfPkts + "] "
                + before + " => " + after + " ->  " + (double) (before - after) / before * 100 + "%");
    }

    /**
     * Order matters: the connection is first removed from every subscription so no new packets are
     * queued, then the socket, buffer and thread are released. Any exception is logged, and a
     * failure partway skips the remaining steps, including super.stop.
     */
    public void stop()
    {
        try
        {

            getValPacket().removeThreadFromAllUsers(this);
            if (!sendSocket.isClosed())
            {
                sendSocket.close();
                Output = null;
            }
            if (pktBuffer != null)
            {
                pktBuffer.clear();
            }
            pktBuffer = null;
            if (t != null)
            {
                // Interrupting the thread wakes it from its sleep in run, so the loop can see that
                // it should stop.
                t.interrupt();
            }
            t = null;
            super.stop();
        }
        catch (Exception e)
        {
            belmebexLogger.warn(user + " FeedConnectTCP Exception in closing resources." + e.getLocalizedMessage());
        }
    }

    /**
     * Passes one command and its parameters to the shared packet handler. For each returned key,
     * up to the first null, the history logger's UMC packets are written straight to the client
     * ahead of the queued feed. Any exception is logged and swallowed.
     */
    public void processInstruction(String command, String parameters)
    {
        try
        {
            String[] keysArray = getValPacket().processInstruction(command, parameters, this);
            if (keysArray != null && keysArray[0] != null && hLogger != null)
            {
                for (int i = 0; i < keysArray.length && keysArray[i] != null; i++)
                {
                    String[] hPacket;
                    if ((hPacket = hLogger.makeUMCPacket(keysArray[i])) != null)
                    {
                        for (int j = 0; j < hPacket.length && hPacket[j] != null; j++)
                        {
                            Output.write((hPacket[j]).getBytes(), 0, hPacket[j].length());
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            belmebexLogger.warn("Error processing instruction for " + user + " Thread : " + e.getLocalizedMessage());
        }
    }

    /**
     * Handles one client command buffer: it decodes the bytes with the platform charset and
     * processes each newline-separated line as an instruction, writing any history packets for the
     * returned keys to the given stream. A buffer that starts with Check Connection gets only a
     * fixed reply, and the rest of the buffer is ignored.
     */
    public void processInstruction(byte[] buffer, int bufLen, OutputStream Output)
    {
        try
        {

            String tos = new String(buffer, 0, bufLen);

            StringTokenizer st = new StringTokenizer(tos, "\n");

            if (tos.startsWith("Check Connection"))
            {
                st.nextToken();
                belmebexLogger.debug(user + " direct socket confirmed");
                String checkResponse = "<Socket is interactive>";
                Output.write(("<Socket is interactive>").getBytes());
                return;
            }

            while (st.hasMoreTokens())
            {
                String[] keysArray = getValPacket().processInstruction(st.nextToken(), this);
                if (keysArray != null && keysArray[0] != null && hLogger != null)
                {
                    for (int i = 0; i < keysArray.length && keysArray[i] != null; i++)
                    {
                        String[] hPacket;
                        if ((hPacket = hLogger.makeUMCPacket(keysArray[i])) != null)
                        {
                            for (int j = 0; j < hPacket.length && hPacket[j] != null; j++)
                            {
                                Output.write((hPacket[j]).getBytes(), 0, hPacket[j].length());
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            belmebexLogger.warn("Error processing instruction for " + user + " Thread : " + e.getLocalizedMessage());
        }
    }

    /**
     * Records which server this user is connected to by calling the UpdateClientFeedServerMap
     * stored procedure with the user name and SERVERID. Parameter 3 returns a message and
     * parameter 4 a result code, and both outcomes are only logged at debug level. Any missing
     * connection setting logs a warning and returns without touching the database, and a missing
     * or non-numeric SERVERID is caught by the outer handler.
     */
    private void updateUserInfo()
    {
        Connection connection = null;
        CallableStatement stmt = null;
        int resultCode = 0;
        String resultMsg = "";
        int serverID = 0;
        String dbConnection = null;
        String dbDriver = null;
        String dbUser = null;
        String dbPassword = null;

        try
        {
            if ((dbConnection = iniReader.getParameter("TickerPlantDBConnection")) == null)
            {
                belmebexLogger.warn("TradeAnywhereExecution: TickerPlantDBConnection not provided");
                return;
            }
            if ((dbDriver = iniReader.getParameter("DBDriver")) == null)
            {
                belmebexLogger.warn("TradeAnywhereExecution: TradingDBDriver not provided");
                return;
            }
            if ((dbUser = iniReader.getParameter("TickerPlantDBUser")) == null)
            {
                belmebexLogger.warn("TradeAnywhereExecution: TickerPlantDBUser not provided");
                return;
            }
            if ((dbPassword = iniReader.getParameter("TickerPlantDBPassword")) == null)
            {
                belmebexLogger.warn("TradeAnywhereExecution: TickerPlantDBPassword not provided");
                return;
            }
            String spcId = iniReader.getParameter("SERVERID");
            serverID = Integer.parseInt(spcId);

            Class.forName(dbDriver.trim());

            connection = DriverManager.getConnection(dbConnection.trim(),
                    dbUser.trim(),
                    dbPassword.trim());
            if (connection != null)
            {
                try
                {
                    String sqlStr = "{call UpdateClientFeedServerMap(?,?,?,?)}";
                    stmt = connection.prepareCall(sqlStr);
                    stmt.setString(1, user);
                    stmt.setInt(2, serverID);
                    stmt.registerOutParameter(3, Types.VARCHAR);
                    stmt.registerOutParameter(4, Types.INTEGER);
                    stmt.execute();
                    resultCode = stmt.getInt(4);
                    resultMsg = stmt.getString(3);
                    if (resultCode == 0)
                    {
                        belmebexLogger.debug("User thread : " + user + resultMsg);
                    }
                    else
                    {
                        belmebexLogger.debug("User thread : " + user + resultMsg);
                    }
                }
                catch (Exception e)
                {
                    belmebexLogger.debug("User thread : " + user + e.getLocalizedMessage());
                }
                finally
                {
                    // Statement and connection are closed in finally, so a failing call does not
                    // leave the connection open.
                    try
                    {
                        if (stmt != null)
                        {
                            stmt.close();
                        }
                        if (connection != null)
                        {
                            connection.close();
                        }
                    }
                    catch (SQLException e)
                    {
                        belmebexLogger.error("Could not close the Ticker Plant DB connection " + e);
                    }
                }
            }
        }
        catch (Exception e)
        {
            belmebexLogger.debug("User thread : " + user + e.getLocalizedMessage());
        }
    }
}
