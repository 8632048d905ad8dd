/*
 * Keeps a market depth table keyed by source number and instrument, fills it from delimited text
 * packets or binary buffers, and saves or restores it with Java serialization. Setup comes first:
 * addSources maps source names to numbers both ways, addFields gives each field name an index, and
 * addPacket records which field indexes each source and packet type carries. The interpret methods
 * look up or create a UMCData through the shared UMCReference map, then reuse or create an
 * MDepthPacket. New packets go into the TreeMap under source number, '!', upper-cased UMC and, for
 * futures, '~' plus the SID. Readers such as getFieldValue and getNumberOfRecords turn source
 * names back into numbers to build the same keys.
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
import java.util.StringTokenizer;
import java.util.TreeMap;

public class InterpretMDepth {
	/**
	 * Counts name/number pairs added over all addSources calls; nothing else in this class reads
	 * it.
	 */
	private int numberOfSources;
  private boolean addAllKeys = false;
	private HashMap<String, String> sourceReference; // Key = StockExchange Name, Value = Source Number
	private HashMap<String, String> revSourceReference; // Key = Source Number, Value = StockExchange Name
	/**
	 * Set by addFields to the number of field names, but interpretUMCPacket overwrites it with
	 * each packet's field count; interpretBinaryPacket and interpretPacket size new packets with
	 * whatever value it holds at that moment.
	 */
	private int numberOfFields;
	private HashMap<String, Integer> fieldReference; // Key = Field Name, Value = Field Index
	/**
	 * Element 0 of each array is the number of fields a record of that packet type carries, and
	 * the rest are field indexes in arrival order. Keys look like "01.3".
	 */
	private HashMap<String, int[]> packetReference; // Key = Source Number Packet Type, Value = Field Indexes
  private DiagnosticInfo diagnostics;
  /**
   * When true, interpretPacket stops after the records and does not read the trailing packets-sent
   * count and sequence number.
   */
  private boolean isItLogFeed = false;
  /**
   * Separates the UMC from the futures SID in table keys, as in "01!ABC~X".
   */
  private static final String FUTURESDELIMITER = "~";

  // Key: SourceNumber!SourceUMC value: UMC Data
  private HashMap<String, UMCData> UMCReference;
  /**
   * Ordered by StringComparator. Writers lock on this object before inserting or removing, and the
   * save methods lock on it while cloning.
   */
  private TreeMap<String, MDepthPacket> mdepthTable;
  /**
   * These three hold what the most recent text packet parse read. Each text interpreter resets
   * them to null first, so after a failed parse they show how far parsing got.
   */
  public String lastSourceNo = null;
  public String lastPacketType = null;
  public int lastPacketArray[] = null;

  /**
   * Shared with the caller. interpretUMCPacket adds each key it sees here with a value of 1 and
   * leaves existing keys untouched.
   */
  private HashMap<String, Integer> registeredKeys = null;
  /**
   * When true, keys that interpretUMCPacket registers carry "." plus MDEPTHQUALIFIER after the
   * source number.
   */
  public boolean brkQuoteMdepth = false;
  /**
   * deleteFromMdepth also checks this suffix to accept qualified keys.
   */
  public static final String MDEPTHQUALIFIER = "2";

  //------------------------------------------------------------------------
  // Instance Methods
  //------------------------------------------------------------------------

  InterpretMDepth (DiagnosticInfo diagnosticInfo, HashMap<String, UMCData> UMCReference, HashMap<String, Integer> registeredKeys, boolean brkQuoteMdepth) {
    diagnostics = diagnosticInfo;
    this.UMCReference = UMCReference;
    this.registeredKeys = registeredKeys;
    this.brkQuoteMdepth = brkQuoteMdepth;

    numberOfSources = 0;
    sourceReference = new HashMap<String, String>();
    revSourceReference = new HashMap<String, String>();
    numberOfFields = 0;
    fieldReference = new HashMap<String, Integer>();
    packetReference = new HashMap<String, int[]>();
    StringComparator stringComparator = new StringComparator();
    mdepthTable = new TreeMap<String, MDepthPacket>(stringComparator);
  }

  /**
   * Returns the live table rather than a copy; this class's own writers synchronize on this same
   * object.
   */
  public TreeMap getMdepthTable() {
    return mdepthTable;
  }

  /**
   * Creates the file if it is missing, maps it read-only and copies it into a byte array, then
   * deserializes a TreeMap that replaces the current table. An empty file makes the
   * ObjectInputStream header read hit end of stream, so the method returns false and keeps the
   * existing table. Any other failure swaps in an empty table.
   */
  public boolean loadFromFile(String fileName) {
    FileInputStream depthFile = null;
    ObjectInputStream objectInput = null;
    FileChannel fileChannel = null;

    try {
      int i = 0;
      int pos = 0;
      int lim = 0;
      long startTime = 0;

      startTime = System.currentTimeMillis();
      File file = new File(fileName);
      // Creating the file first means opening a missing file yields an empty stream instead of a
      // FileNotFoundException.
      file.createNewFile();

      depthFile = new FileInputStream(file);

      fileChannel = depthFile.getChannel();

      byte[] array = new byte[(int)fileChannel.size()];

      ByteBuffer wrBuf = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, (int)fileChannel.size());

      pos = wrBuf.position();
      lim = wrBuf.limit();
      // The array is exactly the mapped size, so on the first pass remaining() equals
      // array.length, the whole mapping is copied and the loop breaks.
      while(pos <= lim){
        if(array.length >= wrBuf.remaining()){
          wrBuf.get(array, 0, wrBuf.remaining());
          pos = wrBuf.position();
          break;
        }
        else
          wrBuf.get(array, 0, (int)fileChannel.size());

        pos = wrBuf.position();
      }

      ByteArrayInputStream  bStream = new ByteArrayInputStream(array);
      ObjectInputStream oStream  = new ObjectInputStream(bStream);
      mdepthTable = (TreeMap)oStream.readObject();
      oStream.close();
      fileChannel.close();

      // Remove PL 29 and depth packets for code 31 from the loaded table.
      Iterator<String> listOfAllKeys = mdepthTable.keySet().iterator();
      if(listOfAllKeys == null)
        return false;

      while(listOfAllKeys.hasNext()){
      String tmp = listOfAllKeys.next();
      try{
        if (tmp.startsWith("29!") || tmp.startsWith("31!")) {
          listOfAllKeys.remove();
        }
      }
      catch(StringIndexOutOfBoundsException e){
        continue;
      }
    }

      return true;
    } catch (EOFException eofEx) {
      try {
        if (depthFile != null) {
          depthFile.close();
        }
        if (objectInput != null) {
          objectInput.close();
        }
        if (fileChannel != null) {
          fileChannel.close();
        }
      } catch (Exception e) {}
      return false;
    } catch (Exception e) {
      try {
        System.out.println("MDEPTH --> Error while loading the File : " + e);
        if (depthFile != null) {
          depthFile.close();
        }
        if (objectInput != null) {
          objectInput.close();
        }
        if (fileChannel != null) {
          fileChannel.close();
        }

      } catch (Exception tmp) {
        System.out.println("MDEPTH --> Error while processing Exception and file : " + e);
      }
      // Discards the previous contents, so later lookups miss instead of seeing stale depth.
      mdepthTable = new TreeMap<String, MDepthPacket>(new StringComparator());
      return false;
    }
  }

  /**
   * A name starting with '.' is resolved against user.dir. For example, "./depth.ser" with
   * user.dir "/opt/app" becomes "/opt/app//depth.ser", which java.io.File normalizes. The table is
   * serialized into memory first and then written to the file in one channel write.
   */
  public boolean writeToFile(String fileName) {
    FileOutputStream mDepthFile = null;
    ByteArrayOutputStream byteStream = null;
    ObjectOutputStream objectOutput = null;
    WritableByteChannel outChannel = null;
    TreeMap<String, MDepthPacket> dupMdepthTable = null;

    try {
      String filePath = "";
      // Resolve a leading '.' against the working directory
      if (fileName.startsWith(".")) {
        filePath = System.getProperty("user.dir") + File.separator + fileName.substring(1, fileName.length());
      } else {
        filePath = fileName;
      }
      filePath = filePath.replace('\\', '/');
      File file = new File(filePath);

      // The old file is removed and recreated, so the output never mixes with earlier bytes.
      if (file.exists()) {
        file.delete();
        file.createNewFile();
      }

      mDepthFile = new FileOutputStream(file.getPath());
      outChannel = mDepthFile.getChannel();
      byteStream = new ByteArrayOutputStream();
      objectOutput = new ObjectOutputStream(byteStream);
      // The clone is taken under the lock so that serialization walks a snapshot while interpret
      // methods keep inserting. TreeMap.clone is shallow, so the MDepthPacket objects are still
      // shared.
      synchronized (mdepthTable) {
        dupMdepthTable = (TreeMap)mdepthTable.clone();
      }
      objectOutput.writeObject(dupMdepthTable);
      objectOutput.flush();
      byteStream.flush();
      ByteBuffer byteBuf = ByteBuffer.wrap(byteStream.toByteArray());
      outChannel.write(byteBuf);

      mDepthFile.flush();
      mDepthFile.close();
      byteStream.close();
      objectOutput.close();
      return true;
    } catch (IOException exc) {
      System.out.println("MDEPTH --> Error(IO) while writing in to File : " + exc);
      return false;
    } catch (ArrayIndexOutOfBoundsException exc) {
      System.out.println("Usage: Copy from to");
      return false;
    }
  }

  // Writes a serialized copy of the depth table to the given stream
  public boolean writeToHistoryLogger(OutputStream ouput) {
    DataOutputStream dataOut = null;
    ByteArrayOutputStream quoteByte = null;
    ObjectOutputStream quoteMapObject = null;

    try{
      dataOut = new DataOutputStream(ouput);
      quoteByte = new ByteArrayOutputStream();
      quoteMapObject = new ObjectOutputStream(quoteByte);
      synchronized(mdepthTable){
        quoteMapObject.writeObject(mdepthTable.clone());
      }
      quoteMapObject.flush();
      quoteByte.flush();
      dataOut.write(quoteByte.toByteArray());
      quoteByte.close();
      quoteMapObject.close();
      return true;
    }catch(IOException ioEx){
      try{
        if(dataOut != null)
          dataOut.close();
        if(quoteMapObject != null)
          quoteMapObject.close();
        if(quoteByte != null)
          quoteByte.close();
        ouput.close();
        ioEx.printStackTrace();
      }catch(IOException e){}
      return false;
    }
  }

  /**
   * When on, interpretBinaryPacket and interpretPacket accept scrips that are missing from
   * UMCReference. They build a throwaway UMCData whose code fields are all the scrip code and do
   * not add it to UMCReference.
   */
  public void setAllKeys(boolean on) {
    addAllKeys = on;
  }

  public void setIsItLogFeed(boolean newValue) {
    isItLogFeed = newValue;
  }

  // Add sources. A string of csv 'src1,01,src2,02': pairs of source name and source number.
  public boolean addSources(String sources) {
    int i = 0;
    if (((sources == null) || (sources.length() <= 0)) || (sourceReference == null) || (revSourceReference == null)) {
      return false;
    }

    try {
      StringTokenizer st = new StringTokenizer(sources, ",");
      while (st.hasMoreTokens()) {
        String tmpSourceName = st.nextToken().toUpperCase();
        String tmpSourceNum = st.nextToken();

        sourceReference.put(tmpSourceName, tmpSourceNum);
        revSourceReference.put(tmpSourceNum , tmpSourceName);
        i++;
      }
      numberOfSources += i;
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  // Register field names; each gets its 1-based position as index
  public boolean addFields(String fields) {
    if (((fields == null) || (fields.length() <= 0)) || (fieldReference == null)) {
      return false;
    }

    try {
      StringTokenizer st = new StringTokenizer(fields, ",");
      numberOfFields = st.countTokens();

      for (int i = 1; i <= numberOfFields; i++) {
        fieldReference.put((st.nextToken().trim().toUpperCase()), new Integer(i));
      }
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Both the source and every field name must already be registered; one unknown field returns
   * false and stores nothing. For example, with BID=1 and ASK=2, source ALPHA→01, type 3 and
   * "ask,bid", the method stores "01.3"→[2,2,1].
   */
  public boolean addPacket(String sourceName, int packetType, String packetString) {
    if ((sourceName == null) || (packetString == null) || sourceName.length() <= 0 || packetString.length() <= 0)
      return false;

    if (packetReference == null) {
      return false;
    }
    sourceName = sourceName.toUpperCase();
    String sourceNum;
    if ((sourceNum = sourceReference.get(sourceName)) == null) {
      return false;
    }

    String key = sourceNum + "." + packetType;
    try {
      StringTokenizer st = new StringTokenizer(packetString, ",");
      int numOfFlds = st.countTokens();
      int[] values = new int[numOfFlds + 1];
      values[0] = numOfFlds;
      int i = 1;
      while (st.hasMoreTokens()) {
        String fldName = st.nextToken().trim().toUpperCase();
        Object tmp;
        if ((tmp = fieldReference.get(fldName)) == null) {
          return false;
        }
        int fldIndex = ((Integer) (tmp)).intValue();
        values[i++] = fldIndex;
      }
      packetReference.put(key, values);
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Reads, in order, the source, the UMC key, the SID if Futures is set, the scrip, the date, the
   * record count and the field count, then records×fields values. It creates and stores a UMCData
   * if none exists. It returns null without counting an error when the table already holds the
   * key, so only the first snapshot of an instrument is kept.
   */
  public synchronized UMCData interpretUMCPacket(StringTokenizer packet, boolean Futures) {
    String sID = null;
    MDepthPacket mp = null;
    UMCData UMCDataValue = null;

    lastSourceNo = null;
    lastPacketType = null;
    lastPacketArray = null;

    if (packet == null) {
      return null;
    }

    String source;
    try {
      source = packet.nextToken(); // throw ID packet

      // Each present value is followed by one separator token, which is skipped. If the token read
      // is the PACKETDELIMITER itself, the value is empty and nothing more is consumed.
      if (!source.equalsIgnoreCase(FeedReader.PACKETDELIMITER)) {
        packet.nextToken();
      } else {
        source = new String("");
      }

      String UMCKey = packet.nextToken(); // throw ID packet
      if (UMCKey.equalsIgnoreCase(FeedReader.PACKETDELIMITER)) {
        return null;
      } else {
        packet.nextToken();
      }

      if (Futures) {
        sID = packet.nextToken().toUpperCase(); // throw ID packet
        if (sID.equalsIgnoreCase(FeedReader.PACKETDELIMITER)) {
          return null;
        } else {
          packet.nextToken();
        }
      }

      String scripCode = packet.nextToken(); // throw ID packet

      if (!scripCode.equalsIgnoreCase(FeedReader.PACKETDELIMITER)) {
        packet.nextToken();
      } else {
        scripCode = new String("");
      }
      scripCode = scripCode.toUpperCase();

      String dateStamp = packet.nextToken(); // throw ID packet

      if (!dateStamp.equalsIgnoreCase(FeedReader.PACKETDELIMITER)) {
        packet.nextToken();
      } else {
        dateStamp = new String("");
      }

      String tmp = packet.nextToken();

      if (!tmp.equalsIgnoreCase(FeedReader.PACKETDELIMITER)) {
        packet.nextToken();
      } else {
        tmp = new String("");
      }

      // An empty count becomes parseInt(""), which throws; the outer catch then records a bad
      // packet and returns null.
      int numberOfRecords = Integer.parseInt(tmp);
      if (numberOfRecords <= 0) {
        diagnostics.badPacketRecvd();
        return null;
      }

      tmp = packet.nextToken();
      if (!tmp.equalsIgnoreCase(FeedReader.PACKETDELIMITER)) {
        packet.nextToken();
      } else {
        tmp = new String("");
      }
      // Overwrites the instance field, which later affects how the other interpreters size new
      // packets.
      numberOfFields = Integer.parseInt(tmp);
      if (numberOfFields <= 0) {
        diagnostics.badPacketRecvd();
        return null;
      }

      tmp = source + "!" + scripCode;
      if ((UMCDataValue = UMCReference.get(tmp)) == null) {
        String sourceName = revSourceReference.get(source);
        // The UMC key supplies all three code arguments, so getUMC on this object is what forms
        // the table key below.
        UMCDataValue =  new UMCData(Integer.parseInt(source), sourceName, scripCode, UMCKey, UMCKey, UMCKey);
        UMCReference.put(tmp, UMCDataValue);
      }

      tmp = source + "!" + UMCDataValue.getUMC ().toUpperCase();
      if (Futures && sID != null) {
        tmp += FUTURESDELIMITER + sID;
        UMCDataValue.setFANDO(true);
        UMCDataValue.setSID(sID);
      }
      else {
        UMCDataValue.setFANDO(false);
        UMCDataValue.setSID(null);
      }

      if ((mp = mdepthTable.get (tmp)) != null)
      return null;

      UMCDataValue.setMp(new MDepthPacket(scripCode, numberOfFields, numberOfRecords) );
      mp = UMCDataValue.getMp();

      // For example, source "01", brkQuoteMdepth true, scrip "ABC" and SID "X" give "01.2!ABC~X".
      tmp = source + ((brkQuoteMdepth) ? ("." + MDEPTHQUALIFIER) : "") + "!" + scripCode + ((Futures && sID != null) ? (FUTURESDELIMITER + sID) : "");

      if (registeredKeys != null && registeredKeys.get(tmp) == null) {
        registeredKeys.put(tmp, new Integer(1));
      }

      mp.scripCode = scripCode;
      mp.setDateStamp(dateStamp);

      if (mp.getNumberOfRecords() != numberOfRecords) {
        mp.realloc(numberOfFields, numberOfRecords);
      }

      // Values go to field index j+1, matching the 1-based indexes from addFields. Empty values
      // leave the field unset.
      for (int i = 0; i < numberOfRecords; i++) {
        for (int j = 0; j < numberOfFields; j++) {
         tmp = packet.nextToken();
          if (!tmp.equalsIgnoreCase(FeedReader.PACKETDELIMITER)) {
            packet.nextToken();
           mp.setFieldValue(i, j + 1, tmp);
         }
        }
      }
  } catch (Exception e) {
    diagnostics.badPacketRecvd();
    return null;
  }
    // This is reached only when parsing succeeded, so a malformed packet never leaves a
    // half-filled entry in the table.
    synchronized(mdepthTable){
      if (Futures) {
        mdepthTable.put (source + "!" + UMCDataValue.getUMC ().toUpperCase() + FUTURESDELIMITER + sID, mp);
      } else {
        mdepthTable.put(source + "!" + UMCDataValue.getUMC ().toUpperCase(), mp);
      }
    }
    return UMCDataValue;
  }

  /**
   * structure[0] describes the record count, and each later descriptor gives an Integer in slot 1
   * for InterpretBinaryPacket.getValue and, outside source 32, a field index in slot 2. A null
   * structure leaves the count at 0 and returns early, so the record loop never sees a null
   * structure. The method is not synchronized, but inserts into the table happen under its lock.
   */
  public UMCData interpretBinaryPacket(ByteBuffer buffer,Object[][] structure, int service, int source, int pType, String date, String sid, String scripCode) {
    UMCData umcDataValue = null;
    MDepthPacket mDepth = null;
    boolean newMDepth = false;
    String tmp = null;
    int numberOfRecords = 0;
    lastSourceNo = source+"";
    lastPacketType = pType+"";

    // Header Structure
    Object inStruct[] = (Object[]) null;

    tmp = source + "!" + scripCode.trim().toUpperCase();
    // Without addAllKeys, a scrip absent from UMCReference is counted as unrequested and dropped.
    if ((umcDataValue = UMCReference.get(tmp)) == null) {
      if(!addAllKeys) {
        diagnostics.unrequestedPackets();
        return null;
      }

      String sourceName = revSourceReference.get(String.valueOf(source));
      umcDataValue =  new UMCData(source, sourceName, scripCode, scripCode, scripCode, scripCode);
    }
    tmp = source + "!" + umcDataValue.getUMC().toUpperCase();

    // First get number of Records
    if (structure != null){
      inStruct = structure[0];
      try{
        numberOfRecords = Integer.parseInt(InterpretBinaryPacket.getValue(((Integer)inStruct[1]).intValue(),buffer));
      }catch(Exception ex){
        diagnostics.badPacketRecvd();
        return null;
      }
    }

    if (numberOfRecords <= 0) {
      diagnostics.badPacketRecvd();
      return null;
    }

    if(service == FeedReader.FANDOMDEPTH && sid != null) {
      tmp = tmp + "~" + sid;
      umcDataValue.setFANDO(true);
      umcDataValue.setSID(sid);
    }
    else {
      umcDataValue.setFANDO(false);
      umcDataValue.setSID(null);
    }

    // An existing packet is updated in place and reattached to the UMCData; only a new one is
    // inserted into the table below.
    if ((mDepth = mdepthTable.get(tmp)) == null) {
      newMDepth=true;
      umcDataValue.setMp(new MDepthPacket(scripCode, numberOfFields, numberOfRecords));
      mDepth = umcDataValue.getMp();
      mDepth.setSource(source);
    }else{
      umcDataValue.setMp(mDepth);
    }

    if (mDepth.getNumberOfRecords() != numberOfRecords) {
      mDepth.realloc(numberOfFields, numberOfRecords);
    }
    mDepth.setDateStamp(date);

    for(int i=0;i<numberOfRecords;i++){
      Object values[] = (Object[]) null;

       // For source 32 the values of a record are collected by descriptor position minus one and
       // passed to setMdepthValues when j reaches numberOfFields-1. Every other source writes each
       // value straight to the field index in slot 2. A failing field is printed and skipped, so
       // the rest of the packet is still applied.
       for (int j = 1; j < structure.length; j++) {
           try{
            inStruct = structure[j];

            if(source == 32){
               if(values == null){
                values = new Object[numberOfFields];
              }

              tmp = InterpretBinaryPacket.getValue(((Integer)inStruct[1]).intValue(),buffer);
              if(j-1 < values.length && tmp != null && tmp.length()>0){
                values[j-1] = tmp;
              }
              // Store the collected values once the last field is reached
              if(j == (numberOfFields-1)){
                  mDepth.setMdepthValues(values);
              }
            }else{
              tmp = InterpretBinaryPacket.getValue(((Integer)inStruct[1]).intValue(),buffer);
              if(tmp != null && tmp.length()>0)
                mDepth.setFieldValue(i,((Integer)inStruct[2]).intValue(),tmp);
            }
           }catch(Exception ex){
             System.out.println(ex.getLocalizedMessage());
           }
      }
    }

    // Here we add a newly created depth packet to the mdepthTable.
    synchronized(mdepthTable){
      if (newMDepth) {
          if (service == FeedReader.FANDOMDEPTH) {
            mdepthTable.put(source + "!" + umcDataValue.getUMC().toUpperCase() + FUTURESDELIMITER + sid, mDepth);
          } else {
            mdepthTable.put(source + "!" + umcDataValue.getUMC().toUpperCase(), mDepth);
          }
        }
    }
    // Counted only when the end is reached, after any new packet has been stored.
    diagnostics.mdepthPacketRecvd(service == FeedReader.FANDOMDEPTH);
    return umcDataValue;
  }

  /**
   * Reads the source, packet type, date, scrip, SID (when Futures is set) and record count, then
   * packetArray[0] values per record. Unless this is a log feed, it then reads the server's packet
   * count and a sequence number. The source and packet type select the layout registered by
   * addPacket. For example, with [2,2,1] and 2 records, four values are read, and in each record
   * the first goes to field 2 and the second to field 1.
   */
  public synchronized UMCData interpretPacket(StringTokenizer packet, boolean Futures) {
    String sID = null;
    UMCData UMCDataValue = null;
    MDepthPacket mp = null;
    boolean newMDepth=false;
    long tickCount=0;
    lastSourceNo = null;
    lastPacketType = null;
    lastPacketArray = null;


    if (packet == null) {
      return null;
    }

    String source;
    try {
      source = packet.nextToken(); // throw ID packet
      lastSourceNo = source;
      if (!source.equalsIgnoreCase(FeedReader.PACKETDELIMITER)) {
        packet.nextToken();
      } else {
        source = new String("");
      }

      String packetType = packet.nextToken(); // throw packet type
      lastPacketType = packetType;
      if (!packetType.equalsIgnoreCase(FeedReader.PACKETDELIMITER)) {
        packet.nextToken();
      } else {
        packetType = new String("");
      }

      String tmp = new StringBuilder(String.valueOf(source)).append(".").append(packetType).toString();
      int[] packetArray;
      // An unregistered source/type pair counts as a bad packet, because without its layout the
      // values cannot be placed.
      if ((packetArray = packetReference.get(tmp)) == null){
        diagnostics.badPacketRecvd();
        return null;
      }

      lastPacketArray = packetArray;

      String dateStamp = packet.nextToken(); // throw ID packet

      if (!dateStamp.equalsIgnoreCase(FeedReader.PACKETDELIMITER)) {
        packet.nextToken();
      } else {
        dateStamp = new String("");
      }

      String scripCode =  packet.nextToken(); // throw scripCode packet

      if (!scripCode.equalsIgnoreCase(FeedReader.PACKETDELIMITER)) {
        packet.nextToken();
      } else {
        scripCode = new String("");
      }
      scripCode = scripCode.toUpperCase();

      if (Futures) {
        sID = packet.nextToken().toUpperCase();    // throw SID packet
       if (!sID.equalsIgnoreCase (FeedReader.PACKETDELIMITER)) {
         packet.nextToken();
       } else {
          sID = new String("");
        }
      }

      tmp = packet.nextToken(); // throw 4a. Total Number Of Records

      if (!tmp.equalsIgnoreCase(FeedReader.PACKETDELIMITER)) {
        packet.nextToken();
      } else {
        tmp = new String("");
      }
      int numberOfRecords = Integer.parseInt(tmp);

      if (numberOfRecords <= 0) {
        diagnostics.badPacketRecvd();
        return null;
      }

      tmp = source + "!" + scripCode;
      if ((UMCDataValue = UMCReference.get(tmp)) == null) {
        if(!addAllKeys) {
          diagnostics.unrequestedPackets();
          return null;
        }
        String sourceName = revSourceReference.get(source);
        UMCDataValue =  new UMCData(Integer.parseInt(source), sourceName, scripCode, scripCode, scripCode, scripCode);
      }

      tmp = source + "!" + UMCDataValue.getUMC ().toUpperCase();
      if (Futures && sID != null) {
        tmp += FUTURESDELIMITER + sID;
        UMCDataValue.setFANDO(true);
        UMCDataValue.setSID(sID);
      }
      else {
        UMCDataValue.setFANDO(false);
        UMCDataValue.setSID(null);
      }

      if ((mp = mdepthTable.get (tmp)) == null)
      {
        newMDepth = true;
        UMCDataValue.setMp (new MDepthPacket (scripCode, numberOfFields, numberOfRecords));
        mp = UMCDataValue.getMp ();
      } else {
        UMCDataValue.setMp (mp);
      }

     // A count change reallocates using the current numberOfFields instance value, not a
     // per-packet count.
     if (mp.getNumberOfRecords() != numberOfRecords)
      {
      mp.realloc (numberOfFields, numberOfRecords);
      }

     mp.setDateStamp (dateStamp);

      for (int i = 0; i < numberOfRecords; i++) {
        for (int j = 0; j < packetArray[0]; j++) {
          tmp = packet.nextToken();

          if (!tmp.equalsIgnoreCase(FeedReader.PACKETDELIMITER)) {
            packet.nextToken();
          } else {
            tmp = new String("");
          }

          // Empty values are skipped, so the field keeps its previous value from earlier updates.
          if (!tmp.equalsIgnoreCase("")) {
            mp.setFieldValue(i, packetArray[j + 1], tmp);
          }
        }
      }

      if (!isItLogFeed) {
        tmp = packet.nextToken(); // throw 4a. NumberOfPacketSentFromServer

        if (!tmp.equalsIgnoreCase(FeedReader.PACKETDELIMITER)) {
          packet.nextToken();
        } else {
          tmp = new String("");
        }
        // A missing count becomes Long.valueOf(""), which throws and marks the whole packet bad.
        diagnostics.setNumOfPacketsSentFromServer(Long.valueOf(tmp));

        tmp = packet.nextToken(); // throw sequence number
        if (!tmp.equalsIgnoreCase(FeedReader.PACKETDELIMITER)) {
          packet.nextToken();
        } else {
          tmp = new String("");
        }
        tickCount = Long.valueOf(tmp).longValue();
        // Long.MAX_VALUE means no sequence has been seen yet. Otherwise the gap is reported; for
        // example, a previous 10 and a current 13 report 2 lost packets.
        if (mp.getSequenceNumber() != Long.MAX_VALUE) {
          diagnostics.lostPackets(tickCount - (mp.getSequenceNumber()+1));
        }
        mp.setSequenceNumber(tickCount);
      }
    } catch (Exception e) {
      diagnostics.badPacketRecvd();
      return null;
    }
    synchronized(mdepthTable){
      if(newMDepth){
        if (Futures) {
            mdepthTable.put (source + "!" + UMCDataValue.getUMC ().toUpperCase() + FUTURESDELIMITER + sID, mp);
          } else {
            mdepthTable.put(source + "!" + UMCDataValue.getUMC ().toUpperCase(), mp);
        }
      }
    }
    diagnostics.mdepthPacketRecvd(Futures);
    return UMCDataValue;
  }

  /**
   * fldName has the form "SOURCE.FIELD". For example, "alpha.bid" maps ALPHA to 01 and looks up
   * "01!"+UMC upper-cased. A value found by name on the packet wins; otherwise the field index is
   * used with recordNumber. A name with no '.' makes nextToken throw, so null is returned.
   */
  public synchronized String getFieldValue(String UMC, String fldName, int recordNumber) {
    if ((UMC == null) || (fldName == null))
      return null;
    try {
      StringTokenizer st = new StringTokenizer(fldName, ".");
      String source = st.nextToken().trim().toUpperCase();
      fldName = st.nextToken().trim().toUpperCase();

      String val;
      if ((val = sourceReference.get(source)) == null) {
        return null;
      }
      String key = val + "!" + UMC;

      MDepthPacket mp;
      if ((mp = mdepthTable.get(key.toUpperCase())) == null) {
        return null;
      }

      if ((val = mp.getFieldValue(fldName)) != null) {
        return val;
      }

      Integer index;
      if ((index = fieldReference.get(fldName)) == null) {
        return null;
      }
      return mp.getFieldValue(recordNumber, index.intValue());
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Returns -1 when no fields are registered or the name is unknown. The name is upper-cased to
   * match addFields.
   */
  public int getFieldIndex(String fldName) {
    if (fieldReference == null) {
      return -1;
    }

    Integer i;
    if ((i=fieldReference.get(fldName.toUpperCase())) == null) {
      return -1;
    }

    return i.intValue();
  }

  /**
   * Keys are upper-cased to match how the interpreters store them.
   */
  public synchronized MDepthPacket getMDepthPacket(String key) {
    if (mdepthTable == null) {
      return null;
    }
    return mdepthTable.get(key.toUpperCase());
  }

  /**
   * Takes a source name, not a number, and returns 0 for an unknown source, an unknown key or any
   * exception.
   */
  public synchronized int getNumberOfRecords(String source, String UMC) {
    if (UMC == null) {
      return 0;
    }

    try {
      source = source.trim().toUpperCase();
      String val;
      if ((val = sourceReference.get(source)) == null) {
        return 0;
      }
      String key = val + "!" + UMC;

      MDepthPacket mp;
      if ((mp = mdepthTable.get(key.toUpperCase())) == null) {
        return 0;
      }

      return mp.getNumberOfRecords();
    } catch (Exception e) {
      return 0;
    }
  }

  /**
   * Checks only that both the source and the field are registered, not that any depth packet holds
   * the field.
   */
  public synchronized boolean isValidFieldName(String fldName) {
    if (fldName == null) {
      return false;
    }

    try {
      StringTokenizer st = new StringTokenizer(fldName, ".");
      String source = st.nextToken().trim().toUpperCase();
      fldName = st.nextToken().trim().toUpperCase();

      if (sourceReference.get(source) == null) {
        return false;
      }
      if (fldName == null) {
        return false;
      }

      if (fieldReference.get(fldName) != null)
        return true;

      return false;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * The name is upper-cased and trimmed to match addSources.
   */
  public String getSourceNumber(String sourceName) {
    return sourceReference.get(sourceName.toUpperCase().trim());
  }

  public String getSourceName(String sourceNumber) {
    return revSourceReference.get(sourceNumber.toUpperCase().trim());
  }

  /**
   * The number is converted with String.valueOf, so 1 finds a source registered as "1" but not one
   * registered as "01".
   */
  public String getSourceName(int sourceNumber) {
    return revSourceReference.get(String.valueOf(sourceNumber).toUpperCase().trim());
  }

  /**
   * Accepts "src!scrip" or the qualified "src.2!scrip" form that interpretUMCPacket registers, and
   * strips the qualifier before removing. For example, "01.2!ABC~X" removes "01!ABC~X". Keys
   * without '!', or with a different suffix after '.', are ignored.
   */
  public void deleteFromMdepth(String key) {
    if (mdepthTable == null || key == null || key.length() <= 0)
    return;

    int pos;
    if ((pos = key.indexOf("!")) == -1) {
      return;
    }
    String prefix = key.substring(0, pos);
    String scrip = key.substring(pos + 1);
    if ((pos = prefix.indexOf(".")) != -1) {
      if (prefix.endsWith(MDEPTHQUALIFIER) == false) {
        return;
      }
      prefix = prefix.substring(0, pos);
    }

    key = prefix + "!" + scrip;

    synchronized (mdepthTable) {
      mdepthTable.remove(key.toUpperCase());
    }
  }
}
