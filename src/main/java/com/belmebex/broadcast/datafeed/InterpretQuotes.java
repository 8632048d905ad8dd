/*
 * Keeps an in-memory table of market quotes built from delimited text feed packets. Keys are a
 * source number, '!' and a UMC, with '~' and an SID appended for futures contracts. Setup calls
 * addSources, addFields and addPacket fill name-to-number maps and per-source packet layouts, and
 * these must be filled before interpretPacket can map a packet's values to field indices;
 * setBinaryStructure hands the same maps to a binary interpreter. interpretUMCPacket and
 * interpretPacket parse a StringTokenizer, look up or create UMCData and QuotePacket entries, and
 * insert new quotes while holding a lock on the table. The lookup and listing methods read the
 * table, and loadFromFile, writeToFile and writeToHistoryLogger move it to and from Java
 * serialization.
 */
package com.belmebex.broadcast.datafeed;

import com.belmebex.broadcast.datafeed.binary.InterpretBinaryPacket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 *Interprets the Quote Packet message.
 *Client applications should call the methods of this class.
 */
public class InterpretQuotes
{   
    //only for below 3 packets
    //all these are reset after each packet interpretation
    public String lastSourceNo=null;
    /**
     * These three hold the source, packet type and layout of the packet interpretPacket is
     * reading. Both interpret methods set them to null first. Each is set as soon as its token is
     * read, so a value stays even when the packet is later rejected, and lastSourceNo can be the
     * raw delimiter token.
     */
    public String lastPacketType=null;
    public int[] lastPacketArray=null;
    /**
     * Shared with the caller by reference; interpretUMCPacket adds an entry keyed
     * UMCKey!sourceName with the scrip code as value for each UMCData it creates.
     */
    private HashMap <String,String> scripCodeReference=null;
    /**
     * Shared with the caller by reference; interpretUMCPacket adds a key of the form
     * source[.1]!scripCode[~SID] with the value 1 for each new quote that was not built from
     * history.
     */
    private HashMap <String,Integer> registeredKeys=null;
    /**
     * When true, registered keys carry '.1' after the source number, which is the qualified form
     * deleteFromQuotes accepts.
     */
    public boolean brkQuoteMdepth=false; 
    /**
     * deleteFromQuotes only accepts a dotted source prefix whose last character is this value.
     */
    public static final String QUOTEQUALIFIER = "1";
    /**
     * Set by setBinaryStructure, which also hands it the maps below and this instance.
     */
    private InterpretBinaryPacket binaryPacket = null;

    /**
     * Constructor.
     * @param d Object reference of DiagnosticInfo class.
     * @param UMCReference Reference of HashMap object to store UMC instances.
     */
    InterpretQuotes(DiagnosticInfo d,HashMap <String,UMCData> UMCReference, HashMap <String,Integer> registeredKeys,boolean brkQuoteMdepth,     HashMap <String, String> scripCodeReference)
    {
        // The UMC, registered-key and scrip-code maps are kept by reference, so entries added here
        // are visible to the caller. The source, field and packet maps start empty and must be
        // filled by addSources, addFields and addPacket.
        diagnostics = d;
        this.UMCReference=UMCReference;
        this.scripCodeReference=scripCodeReference;        
        this.registeredKeys=registeredKeys;
        this.brkQuoteMdepth=brkQuoteMdepth;
        numberOfSources = 0;
        sourceReference = new HashMap <String,String>();
        revSourceReference = new HashMap <String,String>();
        // numberOfFields is static, so constructing another instance resets the count for every
        // instance until addFields runs again.
        numberOfFields = 0;
        fieldReference = new HashMap <String,Integer>();
        packetReference = new HashMap <String,int[]>();
        // Key ordering comes from StringComparator; the tailMap calls in getTickersListUsingSID
        // start from that ordering.
        quoteTable = new TreeMap <String,QuotePacket>(new StringComparator());
        isItLogFeed = false;
    }
    /**
     * Returns the quote table.
     * @return TreeMap object.
     */
    public TreeMap getQuoteTable()
    {
        // Returns the live table, not a copy. loadFromFile assigns a new table on success or on a
        // general failure, so a reference taken earlier stops seeing updates after that. Inserts
        // and clones in this class lock on the table.
        return quoteTable;
    }
    /**
     * Sets the object reference of client's implementation of IndexingInterface.
     * @param indexInterface The object reference.
     */
    public void setIndexingInterface(IndexingInterface indexInterface)
    {
        // When set, interpretUMCPacket reports each newly created quote to it with its source
        // name, UMC, scrip code and, for futures, SID.
        this.indexInterface = indexInterface;
    }
    private IndexingInterface indexInterface = null;
    /**
     * Loads instances from the persistent storage.
     * @param fileName 
     * @return ON success returns true else false.
     */
    public boolean loadFromFile(String fileName)
    {
            FileInputStream                                             quoteFile=null;                         
    		       ObjectInputStream                                               oI=null;                                                        
    		       FileChannel                                               fileChannel=null;
    		       try{
    			       int i=0;
    			       int pos=0;
    			       int lim=0;
    			       long startTime=0;
    			       startTime=System.currentTimeMillis();
    			       File file = new File(fileName);
    					   // createNewFile makes an empty file when none exists. An empty file
    					   // then makes the ObjectInputStream constructor throw EOFException, so a
    					   // missing file returns false and leaves the current table in place.
    					   file.createNewFile();
    			       quoteFile = new FileInputStream(file);	       
    			       fileChannel=quoteFile.getChannel();                 
    			       // The buffer is sized to the whole file, and the int casts mean the file
    			       // size must fit in an int.
    			       byte[] array=new byte[(int)fileChannel.size()];
    			         
    			       ByteBuffer wrBuf = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, (int) fileChannel.size());
    			       pos=wrBuf.position();
    			       lim=wrBuf.limit();   
    			       // Since array.length equals the file size and remaining() starts at that
    			       // same size, the first pass takes the first branch, copies the whole
    			       // mapping and breaks.
    			       while(pos<=lim)
    			       {
    			          if(array.length >= wrBuf.remaining())
    			          {
    			            wrBuf.get(array,0,wrBuf.remaining());
    			            pos=wrBuf.position();
    			            break;
    			          }
    			          else
    			          {  
    			            wrBuf.get(array,0,(int)fileChannel.size());
    			          }
    			         pos=wrBuf.position();                 	  
    			       }  	       
    	                ByteArrayInputStream bStream=new ByteArrayInputStream(array);
    			        ObjectInputStream  oStream=new ObjectInputStream(bStream);
    			       	// The unchecked cast expects a serialized TreeMap such as writeToFile
    			       	// produces; any other class lands in the general handler, which resets the
    			       	// table.
    			       	quoteTable=(TreeMap) oStream.readObject();    
    			       	oStream.close();
                            	fileChannel.close();
    			       	Iterator listOfAllKeys = quoteTable.keySet().iterator();
    			       	if(listOfAllKeys == null) 
    			       		return false;
    			       	// Quotes whose key starts with source number 29 or 31 are removed through
    			       	// the iterator, which avoids a ConcurrentModificationException, so those
    			       	// sources start empty after a load.
    			       	while(listOfAllKeys.hasNext()) {
    			       		String tmp = (String)listOfAllKeys.next();
    			       		try {
    			                    if (tmp.startsWith("29!") || tmp.startsWith("31!")){
    			       		    	listOfAllKeys.remove();
    			                    }
                            	} catch(StringIndexOutOfBoundsException e) {}
    			       	}
    			        return true;
        }      
        catch(EOFException eofEx)
        {       
            try
            {            
                    if(quoteFile!=null)
        	            quoteFile.close();
                    if(oI!=null)
                        oI.close();
                    if(fileChannel!=null)
                        fileChannel.close();
            }
            catch(Exception e)
            {}
            // An end of stream, including the empty file case, keeps whatever table was there
            // before the call.
            return false;
       }      
        catch(Exception e)
        {       
            try
            {
                    System.out.println("QUOTE --> Error while loading the File : "+e);
                    if(quoteFile!=null)
                        quoteFile.close(); 
                    if(oI!=null)
                        oI.close();
                    if(fileChannel!=null)
                        fileChannel.close();
            }
            catch(Exception ex)
            {
                    System.out.println("QUOTE --> Error while processing Exception and file : "+e);
            }
            // Any other failure replaces the table with an empty one using the same ordering, so a
            // corrupt or unreadable file discards the table that was held before the call.
            quoteTable=new TreeMap <String,QuotePacket>(new StringComparator());
            return false; 
        }   
}
	/**
	*Writes the object into persistent storage
	*@param fileName, Path and the File name
	*@return Returns true on success or false when the process fails
	*/ 
	public boolean writeToFile(String fileName)
	{
        FileOutputStream quoteFile = null; 
        ByteArrayOutputStream b = null;                                
        ObjectOutputStream oO = null;           
        WritableByteChannel fOChan = null; 
        TreeMap <String,QuotePacket> dupQuoteTable = null;
        
        try
        {
            // A leading dot is replaced by the user.dir working directory and a separator, e.g.
            // '.q.ser' becomes user.dir + separator + 'q.ser'; backslashes are then turned into
            // forward slashes.
            String filePath = fileName.startsWith(".")?new StringBuilder(
                String.valueOf(System.getProperty("user.dir"))).append(File.separator)
                .append(fileName.substring(1, fileName.length())).toString():fileName;
            filePath = filePath.replace('\\','/');
            File file = new File(filePath);
                // An existing file is deleted and recreated empty before the new serialized table
                // is written.
                if(file.exists())
                {        
                  file.delete();
                  file.createNewFile();
                }
            quoteFile = new FileOutputStream(file.getPath());
            fOChan = quoteFile.getChannel(); 
            b = new ByteArrayOutputStream();   
            oO = new ObjectOutputStream(b);
            // Only the clone is taken under the table lock, so feed threads can keep inserting
            // while the copy is serialized. TreeMap.clone is shallow, so the QuotePacket objects
            // themselves are still shared with the live table.
            synchronized (quoteTable) {
              dupQuoteTable = (TreeMap <String,QuotePacket>) quoteTable.clone();
            }
            oO.writeObject(dupQuoteTable);                      
            oO.flush();
            b.flush();
            // The whole serialized form is built in memory first and written through the channel
            // in one call.
            ByteBuffer byteBuf = ByteBuffer.wrap(b.toByteArray());  
            fOChan.write(byteBuf);
            quoteFile.flush();
            quoteFile.close();
            b.close();
            oO.close();
            // Clearing the copy leaves the live table untouched.
            dupQuoteTable.clear();
          return true;  
        }
        catch(IOException exc)
        {     
       	 System.out.println("QUOTE --> Error(IO) while writing in to File : "+exc);
       	 return false;
        }            
        catch(ArrayIndexOutOfBoundsException exc)
            {
              System.out.println("Usage: Copy from to");
              return false;
        }
     } 
         /**
         * History Logger
         * @param ouput, FileOuputStream
         * @return true on success and false for failure.
         */
          public boolean writeToHistoryLogger(OutputStream ouput)
          {
            DataOutputStream dataOut = null;
            ByteArrayOutputStream quoteByte = null;
            ObjectOutputStream quoteMapObject = null;
            try {
                  // The caller's stream is wrapped but not closed on success, so the caller keeps
                  // ownership and can write further records. On an IOException every stream is
                  // closed, including the caller's.
                  dataOut = new DataOutputStream(ouput);
                  quoteByte = new ByteArrayOutputStream();
                  quoteMapObject = new ObjectOutputStream(quoteByte);
                  synchronized (quoteTable) {
                    // The clone is taken under the table lock. Each call uses a new
                    // ObjectOutputStream, so each record carries its own stream header.
                    quoteMapObject.writeObject(quoteTable.clone());
                  }
                  quoteMapObject.flush();
                  quoteByte.flush();
                  dataOut.write(quoteByte.toByteArray());
                  quoteByte.close();
                  quoteMapObject.close();
                  return true;
            } catch(IOException ioEx) {
                  try {
                        if(dataOut != null) {
                              dataOut.close();
                        }
                        if(quoteMapObject != null) {
                              quoteMapObject.close();
                        }
                        if(quoteByte != null) {
                              quoteByte.close();
                        }
                        ouput.close();
                        ioEx.printStackTrace();
                  }catch(IOException e) {
                  }
                  return false;
            }
          }

    /**
     * For Admin Maintenance
     * For Data feed applications- Call this method with argument - "true" to quote all keys passed to quoteTable instance
     * @param boolean On
     */    
    public void setAllKeys(boolean On)
    {
        // When true, interpretPacket builds a UMCData for packets whose source!scripCode is not in
        // the UMC map instead of rejecting them.
        addAllKeys = On;
    }
    private boolean addAllKeys = false;
    /**
     * Marks whether packets come from a log feed, which carries no packet counters.
     * @param boolean vNewData
     */
    public void setIsItLogFeed(boolean vNewData){
        // When true, interpretPacket does not read the two trailing tokens holding the server
        // packet count and the tick count, so no loss tracking is done.
        this.isItLogFeed = vNewData;        
    }
    public boolean getIsItLogFeed(){
        return this.isItLogFeed;
    }
    private boolean isItLogFeed = false;
    /**
     * Adds the Source names and its corresponding number to the sourceReference and revSourceReference instances 
     * @param sources Comma separated values of source names and numbers.
     * @return On success, true is returned else false is returned.
     */    
    public boolean addSources(String sources)
    {
        // Tokens are read in name,number pairs, e.g. 'SRC,5,ALT,7' maps SRC to 5 and ALT to 7 in
        // both maps. Names are upper-cased and both parts are trimmed.
        int i = 0;
        if(sources==null || sources.length()<=0
           || sourceReference==null || revSourceReference==null)
            return false;
        try
        {
            String tmpSourceName, tmpSourceNum;
            StringTokenizer st = new StringTokenizer(sources,",");
            while(st.hasMoreTokens())
            {
                tmpSourceName = st.nextToken();
                // An odd number of tokens makes this nextToken throw. The method then returns
                // false after the earlier pairs have already been stored and without adding them
                // to numberOfSources.
                tmpSourceNum = st.nextToken();
                sourceReference.put(tmpSourceName.toUpperCase().trim(),tmpSourceNum.trim());
                revSourceReference.put(tmpSourceNum.trim(), tmpSourceName.toUpperCase().trim());
                i++;
            }
            numberOfSources +=i;
            return true;
        }
        catch(Exception e)
        {
            return false;
        }        
    }
    /**
     * Registers the comma separated field names, numbered from 1.
     * @param fields
     * @return On success, true is returned else false is returned.
     */
    public boolean addFields(String fields)
    {
        if(fields==null || fields.length()<=0 || fieldReference==null)
            return false;
        try
        {
            StringTokenizer st = new StringTokenizer(fields,",");
            numberOfFields = st.countTokens();
            // Names are numbered from 1 in order, e.g. 'LTP,BID,ASK' gives LTP=1, BID=2, ASK=3.
            // numberOfFields is replaced by this call's count, but earlier names stay in the map,
            // so a second call numbers again from 1.
            for(int i=1; i<=numberOfFields; fieldReference.put(st.nextToken().toUpperCase().trim(),new Integer(i++)));
            return true;
        }
        catch(Exception e)
        {
            return false;
        }
    }
    /**
     * Registers the field layout of a packet type for a source.
     * @param sourceName
     * @param packetType
     * @param packetString Comma separated field names.
     * @return On success, true is returned else false is returned.
     */
    public boolean addPacket(String sourceName, int packetType, String packetString)
    {
        if(sourceName==null || packetString==null
           || sourceName.length()<=0 || packetString.length()<=0)
            return false;
        if(packetReference==null)
            return false;
        sourceName = sourceName.toUpperCase();
        String sourceNum;
        if((sourceNum = sourceReference.get(sourceName)) == null)
            return false;
        // Layouts are keyed by source number, a dot and the type. For example, source SRC mapped
        // to 5 with type 2 gives '5.2', the same key interpretPacket builds from a packet's first
        // two values.
        String key = new StringBuilder(String.valueOf(sourceNum)).append(".").append(packetType).toString();
        try
        {
            StringTokenizer st = new StringTokenizer(packetString,",");
            int numOfFlds = st.countTokens();
            // Slot 0 holds the field count and slots 1..n hold the field indices in packet order;
            // 'ASK,LTP' with the fields above gives [2,3,1].
            int[] values = new int[numOfFlds+1];
            values[0] = numOfFlds;
            int fldIndex;
            String fldName;
            Object tmp;
            int i=1;
            while(st.hasMoreTokens())
            {
                // An unknown field name rejects the whole layout, and nothing is stored for the
                // key.
                if((tmp = fieldReference.get(fldName = st.nextToken().toUpperCase())) == null)
                    return false;
                fldIndex = ((Integer)tmp).intValue();
                values[i++] = fldIndex;
            }
            packetReference.put(key,values);
            return true;
        }
        catch(Exception e)
        {
            return false;
        }
    }
    /**
     * Interprets a packet that carries the UMC, creating the UMC entry when unknown.
     * @param packet
     * @param Futures
     * @param updateFromHistory
     * @return The UMCData updated, or null when the packet is rejected.
     */
    public synchronized  UMCData interpretUMCPacket(StringTokenizer packet, boolean Futures, boolean updateFromHistory)
    {
        
        String source=null;
        String scripCode, sID=null;
        String dateStamp;
        QuotePacket qP=null;
        UMCData UMCDataValue=null;

        //only for below 3 packets
        //all these are reset after each packet interpretation
        lastSourceNo=null;
        lastPacketType=null;
        lastPacketArray=null;
        
        if (packet==null)
            return null;
        try
        {
            // Each value token is followed by a delimiter token, so reading a value is followed by
            // one more nextToken to skip it, and a delimiter in the value position means the value
            // is empty. The order is source, UMC key, SID when Futures, scrip code, date stamp,
            // field count, then the field values.
            source = packet.nextToken();
            if (!source.equalsIgnoreCase(FeedReader.PACKETDELIMITER))
                packet.nextToken();
            else
                source = new String("");
            String UMCKey = packet.nextToken();
            if (UMCKey.equalsIgnoreCase(FeedReader.PACKETDELIMITER))
                return null;
            packet.nextToken();
            
            // Futures Specific Code
            if(Futures)
            {
                // Here an empty SID rejects the packet, unlike interpretPacket, which treats it as
                // a plain quote.
                sID = packet.nextToken().toUpperCase();
                if(sID.equalsIgnoreCase(FeedReader.PACKETDELIMITER))
                    return null;
                packet.nextToken();
            }
            scripCode = packet.nextToken();
            if (scripCode.equalsIgnoreCase(FeedReader.PACKETDELIMITER))
                return null;
            packet.nextToken();
            scripCode= scripCode.toUpperCase();   
                
            dateStamp = packet.nextToken();
            if (!dateStamp.equalsIgnoreCase(FeedReader.PACKETDELIMITER))
                packet.nextToken();
            else
                dateStamp = new String("");
            // UMCData is looked up by source!scripCode. An unknown one is created with the UMC key
            // in all three code positions and stored in both the UMC map and the scrip-code map.
            String tmp = new StringBuilder(String.valueOf(source)).append("!").append(scripCode).toString();
            //UMCData look up -- begin
            if((UMCDataValue = UMCReference.get(tmp)) == null)
            {
                String sourceName=revSourceReference.get(source);
                UMCDataValue =new UMCData(Integer.parseInt(source),sourceName,scripCode,UMCKey,UMCKey,UMCKey);
                UMCReference.put(tmp,UMCDataValue);
                scripCodeReference.put(new StringBuilder(String.valueOf(UMCKey)).append("!").append(sourceName).
                toString(), scripCode);
            }
            //UMCData look up -- end
            
            tmp = new StringBuilder(String.valueOf(source)).append("!").append(UMCDataValue.getUMC().toUpperCase()).toString();
            // The quote key uses the UMC stored in UMCData, upper-cased, plus '~' and the SID when
            // the SID is not blank. The futures flag and SID on UMCData are set again on every
            // packet.
            if(Futures && sID != null && !sID.trim().equalsIgnoreCase(""))
            {  
               tmp = new StringBuilder(String.valueOf(tmp)).append(getFuturesDelimiter()).append(sID).toString();
               UMCDataValue.setFANDO(true);
               UMCDataValue.setSID(sID);
            }
            else{
               UMCDataValue.setFANDO(false);
               UMCDataValue.setSID(null);
            }
            // A new quote is created and registered. An existing quote is refilled only when it is
            // flagged for a history update, e.g. by deleteFromQuotes; otherwise the packet is
            // dropped without being counted as bad.
            if((qP = quoteTable.get(tmp))==null)
            {
                UMCDataValue.setQp(new QuotePacket(numberOfFields));
                qP = UMCDataValue.getQp();
                qP.setFieldValue(QuotePacket.SCRIPCODE, scripCode);
                qP.setUpdateFromHistory(updateFromHistory); 
                // The registered key uses the scrip code, not the UMC, with '.1' after the source
                // when brkQuoteMdepth is set, e.g. '5.1!ABC~JAN'. Quotes built from history are
                // not registered.
                tmp=new StringBuilder(String.valueOf(source)).append(brkQuoteMdepth?".1":"").append("!").append(scripCode).
                append(Futures && sID != null?new StringBuilder(String.valueOf(
                getFuturesDelimiter())).append(sID).toString():"").toString();
                if(registeredKeys!=null && registeredKeys.get(tmp)==null && !updateFromHistory)
                    registeredKeys.put(tmp,new Integer(1));
                if(indexInterface!=null)
                    indexInterface.addToIndex(UMCDataValue.getSourceName(),UMCDataValue.getUMC(),
                        scripCode,Futures?UMCDataValue.getSID():null);
            }
            else if(qP.isUpdateFromHistory())
            {
                   UMCDataValue.setQp(qP);
                   // The flag takes this call's value, so a live packet clears a pending history
                   // refresh.
                   qP.setUpdateFromHistory(updateFromHistory);
            }
            else
               return null;
            qP.setFieldValue(QuotePacket.DATESTAMP, dateStamp);
            tmp = packet.nextToken();
            if (tmp.equalsIgnoreCase(FeedReader.PACKETDELIMITER))
                return null;
            packet.nextToken();   
            int numOfFlds;
            // Values are stored at indices 1..n in packet order, so a count of 3 fills fields 1, 2
            // and 3. An empty value is skipped and keeps the field's earlier content.
            numOfFlds = Integer.parseInt(tmp);
            for(int i=0; i<numOfFlds; i++)
            {
                tmp = packet.nextToken();
                if (tmp.equalsIgnoreCase(FeedReader.PACKETDELIMITER))
                    continue;
                packet.nextToken();   
                qP.setFieldValue(i+1, tmp);
            }
        }
        catch(Exception e)
        {
            // Any parse failure, such as a non-numeric count or running out of tokens, counts as a
            // bad packet. Fields already set on the quote stay changed, while the put below is
            // skipped.
            diagnostics.badPacketRecvd();
            return null;
        }
        // The put runs under the table lock, the same lock used for cloning. For an existing key
        // it puts back the same QuotePacket.
        synchronized(quoteTable)
        {
            if(Futures && sID != null && !sID.trim().equalsIgnoreCase(""))
                quoteTable.put(new StringBuilder(String.valueOf(source)).append("!").append(UMCDataValue.getUMC().
                toUpperCase()).append(getFuturesDelimiter()).append(sID).toString(), qP);
            else 
                quoteTable.put(new StringBuilder(String.valueOf(source)).append("!").append(UMCDataValue.getUMC().toUpperCase()).toString(),qP);
            
         return UMCDataValue;
        }        
        
        
    }
    /**
     * Interprets a quote packet using the registered packet layout of its source and type.
     * @param packet
     * @param Futures
     * @param historyPacket
     * @return The UMCData updated, or null when the packet is rejected.
     */
    public synchronized UMCData interpretPacket(StringTokenizer packet,
                                   boolean Futures, boolean historyPacket)
    {
        String source=null, packetType;
        String scripCode, sID=null;
        String dateStamp;
        QuotePacket qP=null;
        int [] packetArray;
        UMCData UMCDataValue=null;
        boolean newQuote = false; 

        //only for below 3 packets
        //all these are reset after each packet interpretation
        lastSourceNo=null;
        lastPacketType=null;
        lastPacketArray=null;

        if (packet==null)
            return null;
        try
        {
            // The packet starts with source number, packet type, date stamp and scrip code. Then
            // come the SID when Futures, the values listed by the layout and, unless isItLogFeed
            // is set, a server packet count and a tick count. Each value is followed by a
            // delimiter token.
            source = packet.nextToken();
            lastSourceNo=source;
            if (!source.equalsIgnoreCase(FeedReader.PACKETDELIMITER))  
                packet.nextToken();
            else
                source = new String("");
            
            packetType = packet.nextToken();
            lastPacketType=packetType;
            if (!packetType.equalsIgnoreCase(FeedReader.PACKETDELIMITER))  
                packet.nextToken();
            else
                packetType = new String("");
            
            String tmp = new StringBuilder(String.valueOf(source)).append(".").append(packetType).toString();
            // If addPacket registered no layout for this source.type pair, the packet is counted
            // as bad.
            if ((packetArray = packetReference.get(tmp)) == null)
            {
                diagnostics.badPacketRecvd();
                return null;
            }
            lastPacketArray=packetArray;            
            dateStamp = packet.nextToken();
            if (!dateStamp.equalsIgnoreCase(FeedReader.PACKETDELIMITER))
                packet.nextToken();
            else
                dateStamp = new String("");
            
            scripCode = packet.nextToken();
            if (!scripCode.equalsIgnoreCase(FeedReader.PACKETDELIMITER))
                packet.nextToken();
            else
                scripCode = new String("");
            // The scrip code is upper-cased after the empty check, so UMC map lookups use
            // upper-case codes.
            scripCode= scripCode.toUpperCase();
            //Futures Specific Code
            if(Futures)
            {
                // With Futures, a blank SID becomes empty and the quote falls back to the plain
                // source!UMC key.
                sID = packet.nextToken().toUpperCase();
                if(!sID.equalsIgnoreCase(FeedReader.PACKETDELIMITER))
                    packet.nextToken();
                else
                    sID = new String("");
            }
            //UMCData look up -- begin
            tmp = new StringBuilder(String.valueOf(source)).append("!").append(scripCode).toString();
            
            // An unknown source!scripCode pair is counted as unrequested unless setAllKeys(true)
            // was called. The UMCData built in that case uses the scrip code for every code and is
            // not stored in the UMC map.
            if((UMCDataValue = UMCReference.get(tmp)) == null)
            {
                if(addAllKeys==false){
                   diagnostics.unrequestedPackets();
                   return null;
                }
                String sourceName=revSourceReference.get(source);
                UMCDataValue =new UMCData(Integer.parseInt(source),sourceName,scripCode,scripCode,scripCode,scripCode);
            }
            //UMCData look up -- end

            tmp = new StringBuilder(String.valueOf(source)).append("!").append(UMCDataValue.getUMC().toUpperCase()).toString();
            if(Futures && sID != null && !sID.trim().equalsIgnoreCase(""))
            {  
               tmp = new StringBuilder(String.valueOf(tmp)).append(getFuturesDelimiter()).append(sID).toString();
               UMCDataValue.setFANDO(true);
               UMCDataValue.setSID(sID);
            }
            else{
               UMCDataValue.setFANDO(false);
               UMCDataValue.setSID(null);
            }
            // A missing quote is created but only inserted after parsing succeeds. A history
            // packet for an existing quote is dropped, so it never overwrites live values.
            if ((qP = quoteTable.get(tmp)) == null)
            {        
                newQuote=true; 
                UMCDataValue.setQp(new QuotePacket(numberOfFields));
                qP = UMCDataValue.getQp();
                qP.setFieldValue(QuotePacket.SCRIPCODE, scripCode);
            }
            else if(historyPacket)
               return null;
            else
                UMCDataValue.setQp(qP);            
            qP.setFieldValue(QuotePacket.DATESTAMP, dateStamp);
            // Each layout slot takes one value. With layout [2,3,1], the first value goes to field
            // 3 and the second to field 1. Empty values are skipped, and running out of tokens
            // ends the loop early.
            for (int i=0; i<packetArray[0]; i++)
            {   if (!packet.hasMoreTokens())
                    break;
                String tmpValues = packet.nextToken();
                // The delimiter is skipped only when another token follows, so a value that is the
                // tokenizer's last token is treated as empty.
                if (!tmpValues.equalsIgnoreCase(FeedReader.PACKETDELIMITER) && packet.hasMoreTokens())
                    packet.nextToken();
                else
                    tmpValues = new String("");
                if(tmpValues==null || tmpValues.length()<=0)
                    continue;
                qP.setFieldValue(packetArray[i+1],tmpValues);
            }
            if(!isItLogFeed){
                tmp = packet.nextToken();
                if (!tmp.equalsIgnoreCase(FeedReader.PACKETDELIMITER))
                    packet.nextToken();
                else
                    tmp = new String("");
                // An empty count makes Long.valueOf throw, which the handler turns into a bad
                // packet.
                diagnostics.setNumOfPacketsSentFromServer(Long.valueOf(tmp));

                tmp = packet.nextToken();
                if (!tmp.equalsIgnoreCase(FeedReader.PACKETDELIMITER))
                    packet.nextToken();
                else
                    tmp = new String("");
                long tickCount = Long.valueOf(tmp).longValue();
                // The gap from the previous tick is reported as lost packets, e.g. previous 10 and
                // now 13 gives 2. A stored value of Long.MAX_VALUE is not compared.
                if(qP.getSequenceNumber()!=Long.MAX_VALUE)
                    diagnostics.lostPackets(tickCount-(qP.getSequenceNumber()+1));
                qP.setSequenceNumber(tickCount);  
            }                       
        }
        catch(Exception e)
        {
            diagnostics.badPacketRecvd();
            return null;
        }

        synchronized(quoteTable)
        {
            // Existing quotes were updated in place, so only a new quote needs the locked insert.
            if(newQuote)
            {
              if(Futures && sID != null && !sID.trim().equalsIgnoreCase(""))
                quoteTable.put(new StringBuilder(String.valueOf(source)).append("!").append(UMCDataValue.getUMC().toUpperCase()).append(getFuturesDelimiter())
                .append(sID).toString(), qP);
              else 
                quoteTable.put(new StringBuilder(String.valueOf(source)).append("!").append(UMCDataValue.getUMC().toUpperCase()).toString(),qP);
            }
        }
        // Only packets that parse fully are counted as received quotes.
        diagnostics.quotePacketRecvd(Futures);
        return UMCDataValue;
    }

    public synchronized QuotePacket getQuotePacket(String key)
    {
        if(quoteTable==null)
            return null;
        // The key is upper-cased before lookup, matching how both interpret methods build keys; a
        // null key throws NullPointerException.
        return quoteTable.get(key.toUpperCase());
    }

    public Iterator getQuoteTableKeySet()
    {
        // This iterates the live key set, so a change to the table during iteration makes the
        // TreeMap iterator throw ConcurrentModificationException.
        return quoteTable.keySet().iterator();
    }

    /**
     * Looks up a field value of a quote.
     * @param UMC
     * @param fldName Field name in the form SOURCE.FIELD; FIELD may carry the PREV_ prefix.
     * @return The value, null when not found, or the exception message on failure.
     */
    public synchronized String getFieldValue(String UMC, String fldName)
    {
        // A name such as 'SRC.PREV_LTP' resolves SRC to its number, say 5, reads quote '5!' plus
        // the UMC upper-cased, and returns the previous value of field LTP. Names the QuotePacket
        // resolves by itself are tried first.
        if(UMC==null || fldName==null || fldName.startsWith(".")) 
            return null;
        try
        {
            // A name without a dot makes the second nextToken throw, so the exception's message is
            // returned rather than null.
            StringTokenizer st = new StringTokenizer(fldName,".");
            String source = st.nextToken().trim().toUpperCase();
            fldName = st.nextToken().trim().toUpperCase();

            String val;
            if((val = sourceReference.get(source)) == null)
                return null;

            String key;

            if(fldName==null)
                return null;
            key = new StringBuilder(String.valueOf(val)).append("!").append(UMC).toString();
            QuotePacket qp;
            if((qp = quoteTable.get(key.toUpperCase()))==null)
                return null;
            if((val = qp.getFieldValue(fldName))!=null)
                return val;
            Integer index;
            // PREV_ is stripped before the index lookup and selects the previous value instead of
            // the current one.
            if(fldName.startsWith(PREVIOUS))
            {
                if ((index = fieldReference.get(fldName.substring(PREVIOUS.length())))!=null)
                    return qp.getPreviousValue(index = index.intValue()); 
            }
            else
            {
                if ((index = fieldReference.get(fldName))!=null)
                    return qp.getCurrentValue(index = index.intValue()); 
            }
            return null;
        }
        catch(Exception e)
        {
            return e.getLocalizedMessage();
        }
    }

    /**
     * Checks a field name in the form SOURCE.FIELD.
     * @param fldName
     * @return true when the source and the field are known.
     */
    public synchronized boolean isValidFieldName(String fldName)
    {
        // Accepts SOURCE.FIELD when the source was added and FIELD is the scrip code or date stamp
        // name, or a registered field with or without the PREV_ prefix. No quote is consulted.
        if(fldName==null)
            return false;
        try
        {
            StringTokenizer st = new StringTokenizer(fldName,".");
            String source = st.nextToken().trim().toUpperCase();
            fldName = st.nextToken().trim().toUpperCase();

            if(sourceReference.get(source) == null)
                return false;

            if(fldName==null)
                return false;
            if(fldName.equalsIgnoreCase(QuotePacket.SCRIPCODE) ||
               fldName.equalsIgnoreCase(QuotePacket.DATESTAMP))
                return true;
            if(fldName.startsWith(PREVIOUS))
                fldName = fldName.substring(PREVIOUS.length());
            if(fieldReference.get(fldName)!=null)
                return true;
            return false;
        }
        catch(Exception e)
        {
            return false;
        }
    }
    

    /**
     * @param fldName
     * @return The field index, or -1 when unknown.
     */
    public int getFieldIndex(String fldName)
    {
        if(fieldReference==null)
            return -1;
        Integer i;
        // The name is upper-cased but not trimmed before lookup; a null name throws
        // NullPointerException.
        if((i = fieldReference.get(fldName.toUpperCase()))==null)
            return -1;
        return i.intValue();
    }

    /**
     * Lists the futures keys of a UMC, excluding spread contracts.
     * @param sourceNum
     * @param UMC
     * @return Comma terminated list of keys.
     */
    //Futures
    public synchronized String getTickersListUsingSID(int sourceNum,String UMC)
    {           
        SortedMap tailMap = null;
        if(UMC==null)
            return null;
        // The prefix is source!UMC~, e.g. '5!ABC~'. Every key from there to the end of the table
        // is checked, and keys shorter than the prefix are skipped by the caught exception. Spread
        // keys also match, because their marker '~S:' starts with '~', so they are left out
        // explicitly. With '5!ABC~JAN' and '5!ABC~S:JAN' the result is '5!ABC~JAN,'; with no match
        // it is an empty string.
        String searchKey = new StringBuilder(String.valueOf(sourceNum)).append("!").append(UMC.toUpperCase().trim()).append(getFuturesDelimiter()).toString(); 
        tailMap = quoteTable.tailMap(searchKey);
        if(tailMap == null) return null;
        Iterator listOfAllKeys = tailMap.keySet().iterator();
        if(listOfAllKeys == null) return null;
        String tickerList = new String(); 
        while(listOfAllKeys.hasNext())
        {
            String tmp = (String)listOfAllKeys.next();
            try{
                if(searchKey.equalsIgnoreCase(tmp.substring(0, searchKey.length())))
                {
                    if (tmp.indexOf(getSpreadsDelimiter())!=-1)
                        continue;
                    tickerList = new StringBuilder(String.valueOf(tickerList)).append(tmp).append(",").toString();
                }
            }catch(StringIndexOutOfBoundsException e){}
        }
        return tickerList;
    }   
    /**
     * Lists the futures keys of a UMC, excluding spread contracts.
     * @param source
     * @param UMC
     * @return Comma terminated list of keys.
     */
    public synchronized String getTickersListUsingSID(String source,String UMC)
    {
        if(UMC==null || source==null)
            return null;
        String sourceNum; 
                      
        // The source name is resolved to its number first; an unknown source returns null rather
        // than an empty list.
        if((sourceNum = sourceReference.get(source.toUpperCase().trim()))==null)
            return null;
        SortedMap tailMap = null;
        String searchKey = new StringBuilder(String.valueOf(sourceNum)).append("!").append(UMC.toUpperCase().trim()).append(getFuturesDelimiter()).toString();
            tailMap = quoteTable.tailMap(searchKey);
            if(tailMap == null) return null;
        Iterator listOfAllKeys = tailMap.keySet().iterator();
        if(listOfAllKeys == null) return null;
        String tickerList = new String(); 
        while(listOfAllKeys.hasNext())
        {
            String tmp = (String)listOfAllKeys.next();
            try{
                if(searchKey.equalsIgnoreCase(tmp.substring(0, searchKey.length())))
                {
                    if (tmp.indexOf(getSpreadsDelimiter())!=-1)
                        continue;
                    tickerList = new StringBuilder(String.valueOf(tickerList)).append(tmp).append(",").toString();
                }
            }catch(StringIndexOutOfBoundsException e){}
        }
        return tickerList;
    }   
    /**
     * Lists the spread contract keys of a contract.
     * @param sourceNum
     * @param contractName
     * @return Comma terminated list of keys.
     */
    public synchronized String getSpreadContractsListUsingSID(int sourceNum,String contractName)
    {   
        if(contractName==null)
            return null;
        // This prefix has no futures delimiter, and the whole table is scanned. Only keys
        // containing '~S:' are kept, e.g. '5!ABC~S:JAN' for contract ABC.
        String searchKey = new StringBuilder(String.valueOf(sourceNum)).append("!").append(contractName.
         toUpperCase().trim()).toString();
        Iterator listOfAllKeys = quoteTable.keySet().iterator();
        if(listOfAllKeys == null) return null;
        String tickerList = new String(); 
        String tmp;
        while(listOfAllKeys.hasNext())
        {
            tmp = (String)listOfAllKeys.next();
            try{
                if(searchKey.equalsIgnoreCase(tmp.substring(0, searchKey.length())))
                {
                    if (tmp.indexOf(getSpreadsDelimiter())==-1)
                        continue;
                    tickerList = new StringBuilder(String.valueOf(tickerList)).append(tmp).append(",").toString();
                }
            }catch(StringIndexOutOfBoundsException e){}
        }
        return tickerList;
    }   
    /**
     * Lists the spread contract keys of a UMC.
     * @param source
     * @param UMC
     * @return Comma terminated list of keys.
     */
    public synchronized String getSpreadContractsListUsingSID(String source,String UMC)
    {
        if(UMC==null || source==null)
            return null;
        String sourceNum;            
        // Integer.parseInt throws on a non-numeric source number, and this method does not catch
        // it.
        if((sourceNum = sourceReference.get(source.toUpperCase().trim()))==null)
            return null;
        else
            return getSpreadContractsListUsingSID(Integer.parseInt(sourceNum),UMC);
    }   

    /**
     * Lists the quote keys starting with the given prefix.
     * @param keys
     * @return Comma terminated list of keys.
     */
    public synchronized String getAuctionScrips(String keys)
    {
        if(keys==null)
            return null; 
        String searchKey = keys;
        Iterator listOfAllKeys = quoteTable.keySet().iterator();
        if(listOfAllKeys == null) return null;
        String tickerList = new String(); 
        String tmp;
        while(listOfAllKeys.hasNext())
        {
            tmp = (String)listOfAllKeys.next();
            try{
                // The match is case sensitive over the whole table, unlike the other list methods,
                // which compare ignoring case; '5!' lists every quote of source 5.
                if(tmp.startsWith(searchKey))
                {
                    tickerList = new StringBuilder(String.valueOf(tickerList)).append(tmp).append(",").toString();
                }
            }catch(StringIndexOutOfBoundsException e){}
        }
        return tickerList;
    }  

    public static String getFuturesDelimiter()
    {   
        return FUTURESDELIMITER;
    }

    public static String getSpreadsDelimiter()
    {   
        return SPREADSDELIMITER;
    }

    public String getSourceNumber(String sourceName)
    {   
        // addSources stores names upper-cased and trimmed, so the lookup normalizes the same way;
        // a null name throws NullPointerException.
        return sourceReference.get(sourceName.toUpperCase().trim());
    }

    public String getSourceName(String sourceNumber)
    {   
        return revSourceReference.get(sourceNumber.toUpperCase().trim());
    }

    public String getSourceName(int sourceNumber)
    {   
        return revSourceReference.get(String.valueOf(sourceNumber).toUpperCase().trim());
    }
    /**
     * Marks the quote of the key to be refreshed from history; a qualified source
     * prefix is only accepted when it ends with QUOTEQUALIFIER.
     * @param key
     */
    public void deleteFromQuotes(String key)
    {
    	// Nothing is removed here; the quote is flagged so the next interpretUMCPacket for it
    	// refills it. For example, '5.1!abc' becomes '5!ABC' and is flagged, '5.2!abc' is ignored,
    	// and '5!abc' is used as it is. This matches the registered-key form built when
    	// brkQuoteMdepth is set.
    	if(quoteTable==null || key==null || key.length()<=0)
            return;
        
        int pos; 
        if((pos=key.indexOf("!"))==-1)
            return;
        
        String prefix=key.substring(0,pos),scrip=key.substring(pos+1); 
        
        if((pos=prefix.indexOf("."))!=-1)
        {
            if(prefix.endsWith(QUOTEQUALIFIER))
                prefix=prefix.substring(0,pos);
            else
                return;
        }
        key = new StringBuilder(String.valueOf(prefix)).append("!").append(scrip).toString();
        QuotePacket qp;
       
        if((qp = quoteTable.get(key.toUpperCase()))!=null)
           qp.setUpdateFromHistory(true);
       
    }

    public void setBinaryStructure(InterpretBinaryPacket bPack)
    {
        if (bPack == null)
            return;
        // The maps are shared by reference, so later additions reach the binary interpreter, but
        // the field count is copied now, so this should run after addFields.
        binaryPacket = bPack;
        binaryPacket.noOfFields = numberOfFields;
        binaryPacket.setFieldReference(this.fieldReference);
        binaryPacket.setRevSourceReference(this.revSourceReference);
        binaryPacket.setSourceReference(this.sourceReference);
        binaryPacket.setPacketReference(this.packetReference);
        binaryPacket.setDiagnostics(this.diagnostics);
        binaryPacket.setQuoteTable(this);
    }
    
    /**
     * Maps upper-cased source names to source numbers and is filled by addSources;
     * revSourceReference holds the reverse mapping.
     */
    protected HashMap <String,String> sourceReference;
    protected HashMap <String,String> revSourceReference;
    private int numberOfSources;
    /**
     * Static, so every instance, and each QuotePacket sized from it, sees the count set by the
     * last addFields call or constructor.
     */
    public static int numberOfFields;
    private HashMap <String,Integer> fieldReference;
    /**
     * Maps source.type to a layout array, with slot 0 holding the count and the following slots
     * holding field indices.
     */
    private HashMap <String,int[]> packetReference;
    private DiagnosticInfo diagnostics;
    private HashMap <String,UMCData> UMCReference=null;
    /**
     * Futures keys add '~' and the SID after the UMC; the list methods treat keys containing '~S:'
     * as spreads.
     */
    private TreeMap <String, QuotePacket> quoteTable;  //keyed by sourceNumber!UMC
    private static final String FUTURESDELIMITER = "~";
    private static final String SPREADSDELIMITER = "~S:";
    /**
     * Prefix that selects a field's previous value in getFieldValue and is stripped before the
     * check in isValidFieldName.
     */
    public static final String PREVIOUS = new String("PREV_");
}
