/*
 * Routes received UDP datagrams to subscribed user threads, keeping a sorted map from upper-case
 * key to the list of FeedConnect threads subscribed to it, plus a special ALLKEYS list for threads
 * that asked for everything. The processInstruction overloads fill that map from user commands
 * through addKeys and deleteKeys. distributePacket (text header) and distributeBinaryPacket
 * (binary header) look up the packet's key, wrap the payload in one FinalPacket, and hand it to
 * each running subscriber, sending at most once per domain IP. When cascading stays enabled after
 * setCascaderProperties, domain users are skipped here and their key changes go to a
 * FeedCascadeClient instead, so that method must run before connectTocascaseServer or any
 * domain-user subscription. The distribute and processInstruction methods synchronize on this
 * instance, which guards the map they share.
 */
package com.belmebex.tradeanywhere.httptradingserver;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.util.BelmebexLogger;

import java.net.DatagramPacket;
import java.nio.ByteBuffer;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Class to Read Packets and distribute to the list of users
 * Registered to a key
 */

public class ValidatePacket implements Comparator {

  private static BelmebexLogger belmebexLogger =BelmebexLoggerFactory.getBelmebexLogger(ValidatePacket.class);
  /**
   * Key string to List of FeedConnect, ordered by this class's compare, so only String keys may be
   * stored; lookups are case-sensitive, which is why keys are upper-cased before storing and
   * searching.
   */
  private TreeMap keytable;
  /**
   * The same delimiter also separates the four header fields of text packets in distributePacket.
   */
  private final String delimToken="^"; // String Delimeter for Instructions received from users
  /**
   * Every thread that has sent any instruction; it is the recipient list for packets keyed "*" and
   * the check for whether anyone is connected at all.
   */
  private List allFeedUsers=null;
  private HistoryLogger historyQuotes=null;
  private static final String ALLKEYS="ALLKEYS";
  private KeyFilter keyFilter=null;
  private QueryForInformation qFI=null;
  /**
   * After each addKeys or deleteKeys this refers to the same map object as keytable, so
   * getRegisteredKeystable returns the live table.
   */
  private TreeMap registeredKeystable=null;
  /**
   * Indexed by a raw packet byte in readSID: 0 gives "", 1 "F", 2 "O"; any other value throws
   * ArrayIndexOutOfBoundsException.
   */
  private String[] fANDo={"","F","O"}; //Future and Option Types
  private String[] optionTypes={"XX","CA","CE","PA","PE"};
  /**
   * Selects which header layout distributeBinaryPacket parses; set through setCommonHeader.
   */
  private boolean isCommonHeaderEnabled=false;

  /**
   * Starts from the constructor flag and is cleared by setCascaderProperties when the cascade
   * address or port is missing or unreadable.
   */
  private boolean connect2cascader=false;
  private FeedCascadeClient cascader=null;
  private String serverIP=null;
  private String domainCascadeIP=null;
  private int domainCascadePort=-1;

  private DefaultDomainDistributor domainDistributor=null;
  /**
   * Static, so every instance shares it and each constructor reapplies the same settings; only
   * format is called on it here.
   */
  private static NumberFormat decimalFromat=NumberFormat.getInstance(Locale.US);

   /**
   *
   * Validates and Distributes the packets. Constructor to instantiate
   *
   * @param hQuotes The instance of HistoryLogger class.
   * @param keyFilterFileName The keyfilter file name
   * @param enableFC Whether keys of domain users are forwarded to the cascade server
   */
  ValidatePacket(HistoryLogger hQuotes,String keyFilterFileName,boolean enableFC) {
     // Passing this makes the map order keys with compare below, i.e. plain String.compareTo.
     keytable=new TreeMap(this);
     allFeedUsers=new ArrayList();
     historyQuotes=hQuotes;


     // With no file name, or when loading fails, keyFilter stays null and addKeys accepts every
     // key.
     if (keyFilterFileName!=null) {
      try{
       keyFilter=new KeyFilter(keyFilterFileName);
      }catch(Exception e) {
       keyFilter=null;
       belmebexLogger.warn("Unable to load key filter from file :"+keyFilterFileName);
      }
     }
      connect2cascader=enableFC;

      // Fixed two fraction digits and no grouping, so readSID's strike formatting yields text such
      // as "12500.50" that Float.parseFloat can read back.
      decimalFromat.setGroupingUsed(false);
      decimalFromat.setMinimumFractionDigits(2);
      decimalFromat.setMaximumFractionDigits(2);
      decimalFromat.setParseIntegerOnly(true);

  }

  public void connectTocascaseServer(String domainIP,int domainPort,String protocol) {
    // cascader exists only if setCascaderProperties ran with cascading still enabled.
    if (connect2cascader) {
      cascader.connecttoCascader(domainIP,domainPort,protocol);
    }
  }

  /**
   *
   * Method to set the QueryForInformation class object
   *
   * @param q The object of the QueryForInformation class
   */
  public void setQueryforInformation(QueryForInformation q) {
    qFI=q;
  }

  public QueryForInformation getQueryforInformation() {
    return qFI;
  }

  /**
   * Reads a length-prefixed string: one signed byte of length, then that many bytes in the
   * platform charset. A length of zero, or a byte of 128 to 255 read as negative, returns "" and
   * consumes nothing more; e.g. 03 41 42 43 returns "ABC" and advances four bytes.
   */
  private String readChars(ByteBuffer buffer) {
    int len=buffer.get();
    if (len<1) return "";
    byte []data =new byte[len];
    buffer.get(data);
    return (new String(data,0,data.length));
  }

  /**
   * Returns false for an empty datagram or any exception while parsing or delivering; returns true
   * otherwise, including when nobody is subscribed.
   */
  public synchronized boolean distributeBinaryPacket(DatagramPacket recdPacket) {
    ByteBuffer recdBuffer;
    String pacGroup="Unknown",pacKey="",pacUser="Unknown";
    int pacServiceNo=0;
    List listOfSelectThreads=null,listOfAllThreads=null;
    int i=0;
    Hashtable domainMap;
    FinalPacket finalPkt=null;

    try {
      int recdLen= recdPacket.getLength();
      if (recdLen<=0) return false;

      recdBuffer=ByteBuffer.wrap(recdPacket.getData(),0,recdLen);
      // Plain layout: one service byte, then length-prefixed group, user and key; whatever follows
      // is the payload.
      if (!isCommonHeaderEnabled) {
        pacServiceNo = recdBuffer.get();
        pacGroup=readChars(recdBuffer);
        pacUser=readChars(recdBuffer);
        pacKey=readChars(recdBuffer);
      } else {
        // Common layout: fixed service, group and user, key derived by getScripKey; rewind makes
        // the whole datagram, header included, the payload. If getScripKey returns null, the key
        // comparison below throws and the catch returns false.
        pacServiceNo=1;
        pacGroup="LIVE";
        pacUser="*";
        pacKey=getScripKey(recdBuffer);
        recdBuffer.rewind();
      }

       // If no users on server has connected, return the calling method without processing

      if ((allFeedUsers==null) || 
          (allFeedUsers.isEmpty()) ||
           (keytable==null))
          return true;

      // A "*" key goes to every known user; other keys are upper-cased only for the lookup, and
      // the FinalPacket keeps the key as received.
      if (pacKey.equals("*")){
          listOfSelectThreads = allFeedUsers;
       } else {
          listOfSelectThreads = (List) keytable.get(pacKey.toUpperCase());
       }


       // Threads that added "*" sit under ALLKEYS and receive every packet.
       listOfAllThreads = (List) keytable.get(ALLKEYS);
       if (listOfSelectThreads ==null && listOfAllThreads==null)
          return true;
       
       
       // Records domain IPs already served for this packet, shared by both loops, so each domain
       // IP gets one copy.
       domainMap=new Hashtable();
       // Plain layout: the bytes after the key; common layout: the whole datagram, since the
       // buffer was rewound.
       int remLen=recdBuffer.remaining();
       byte[] remBytes=new byte[remLen];
       recdBuffer.get(remBytes,0,remLen);
       
       // One FinalPacket instance is queued to every recipient.
       finalPkt=new FinalPacket(pacServiceNo,pacUser,pacGroup,pacKey,remBytes,remLen);
       for(i=0;listOfSelectThreads!=null && i < listOfSelectThreads.size(); i++) {
          FeedConnect fC = (FeedConnect) listOfSelectThreads.get(i);
          if (fC != null) {
             // Stopped threads are removed in place and i is stepped back so the element shifted
             // into slot i is not skipped; for a "*" key this list is allFeedUsers itself, so they
             // leave that list too.
             if (fC.isRunning() == false) {
                listOfSelectThreads.remove(i);
                --i;
             } else {
                 boolean domainExists=false;
                 if (fC.domainUser && domainMap.get(fC.domainIP)!=null) domainExists=true;
                 // Non-domain users always receive; domain users receive only when cascading is
                 // off and only the first one per domain IP. E.g. cascading off, threads A and B
                 // on domain IP X and C non-domain: A and C receive, B is skipped.
                 if (!domainExists && (!fC.domainUser || !connect2cascader)) {
                   fC.addToBuffer(finalPkt);
                   if (fC.domainUser && !domainExists)
                     domainMap.put(fC.domainIP,fC.domainIP);
                 }
            }
          }
       }
       // Same rules for ALLKEYS subscribers; domainMap carries over, so a domain already served
       // from the key list is not served again.
       for(i=0;listOfAllThreads!=null && i < listOfAllThreads.size(); i++) {
          FeedConnect fC = (FeedConnect) listOfAllThreads.get(i);
          if (fC != null) {
             if (fC.isRunning() == false) {
               listOfAllThreads.remove(i);
               --i;
             } else {
                 boolean domainExists=false;
                 if (fC.domainUser && domainMap.get(fC.domainIP)!=null) domainExists=true;
                 if (!domainExists && (!fC.domainUser || !connect2cascader)) {
                   fC.addToBuffer(finalPkt);
                   if (fC.domainUser && !domainExists)
                     domainMap.put(fC.domainIP,fC.domainIP);
                 }

            }
          }
       }
    } catch (Exception globalException) {
      belmebexLogger.warn("Exception in Disribute Packet : " +globalException.getLocalizedMessage());
      belmebexLogger.warn("Bad Packet : Service # = " + pacServiceNo +
         " Group = " + pacGroup +
         " User = " + pacUser +
         " Key = " + pacKey +
         " Data = ");
      return false;
    }
    domainMap=null;
    return true;
  }

  /**
   * Parses the common header: a skipped byte, a short size, service byte, source byte, another
   * skipped byte, an 8-byte timestamp, then a length-prefixed scrip code. Builds "source.N!scrip",
   * where N is 2 for services 10 or 12 and 1 otherwise, and appends "~SID" for services 11 and 12.
   * E.g. source 5, service 12, scrip "ABC", SID "F:3-Mon" gives "5.2!ABC~F:3-MON". Any exception
   * returns null.
   */
  private String getScripKey(ByteBuffer buffer) {
    String SID=null, scripCode;
    int unusedData, size, service, source;
    byte[] tmp;
    boolean isCashDerivative=false;

    try {

    if (buffer == null) return null;
    int len=buffer.limit();
    unusedData= buffer.get();
    size= buffer.getShort();
    service= buffer.get();
    source= buffer.get();
    // Sources 13 and 14 switch readSID's strike divisor from 100 to 10000.
    if (source==13 || source==14) isCashDerivative=true;
    
    tmp=new byte[size+1];
    unusedData = buffer.get();
    long dxTime = buffer.getLong();
    String date = getDate(dxTime);
    scripCode=readChars(buffer);
    if (service ==11 || service == 12) {
     SID=readSID(buffer,isCashDerivative).toUpperCase();
     return source+"."+(service ==10 || service==12 ? 2:1)+"!"+scripCode+"~"+SID;
    }else {
     return source+"."+(service ==10 || service==12 ? 2:1)+"!"+scripCode;
    }
   } catch(Exception e) {
     return null;
   }
  }
  
  /**
   * Treats the long as decimal digits and peels two at a time from the right: second, minute,
   * hour, day, month; the year takes all remaining digits and is not padded.
   */
  private String getDate(long date) {
    int second=(int)(date%100);
    date=date/100;
    int min=(int)(date%100);
    date=date/100;
    int hour=(int)(date%100);
    date=date/100;
    int day=(int)(date%100);
    date=date/100;
    int month=(int)(date%100);
    date=date/100;
    int year=(int)(date);
    return(formatString(day) + "/" +formatString(month) +"/" +year +
    " "+formatString(hour) +":"+formatString(min) + ":" + formatString(second));
  }
  
  /**
   * Reads a type byte (index into fANDo), then a byte whose top bit picks "-Week" over "-Mon" and
   * whose low seven bits give the number. Futures return at once; options also read an option-type
   * byte and a four-byte strike. E.g. bytes 02, 0x83, 01 and int 1250050, not cash: "O:3-Week",
   * type "CA", strike 12500.5, giving "O:3-Week:CA:12500.5".
   */
  public String readSID(ByteBuffer packetBuffer, boolean isCashDerivative) throws Exception {

   String tmp="",sid="";
   byte mORw;

   tmp=fANDo[packetBuffer.get()];
   mORw= packetBuffer.get();
   // The shift pairs clear the top bit: shifting left drops it and the unsigned right shift brings
   // back a zero, so 0x83 becomes 0x06 and then 3.
   if ((mORw & 0x80)!= 0) {
      mORw =(byte)(mORw & 0XFF);
      mORw = (byte)(mORw << 1);
      mORw = (byte)(mORw & 0XFF);
      mORw = (byte)((mORw & 0XFF) >>> 1); //signextend the signed bit with zero
      sid=tmp+":"+mORw+"-Week";
   } else {
      mORw =(byte)(mORw & 0XFF);
      mORw = (byte)(mORw << 1);
      mORw = (byte)(mORw & 0XFF);
      mORw = (byte)((mORw & 0XFF) >>> 1); //signextend the signed bit with zero
      sid=tmp+":"+mORw+"-Mon";
   }
   if (tmp.equalsIgnoreCase("F")) {
      
      return sid;

   } else if (tmp.equalsIgnoreCase("O")) {
      tmp=optionTypes[packetBuffer.get()];
      // The scaled strike is formatted to two decimals and parsed back, rounding it; e.g.
      // cash-derivative int 1234567 gives 123.4567, formatted "123.46", parsed 123.46.
      float strikePrice=isCashDerivative?Float.parseFloat(decimalFromat.format(packetBuffer.getInt()/10000f)):Float.parseFloat(decimalFromat.format(packetBuffer.getInt()/100f));
      // A strike with no fraction is printed as an integer, so 12500.00 appears as "12500" rather
      // than "12500.0".
      if (strikePrice!=Integer.parseInt(""+Math.round(strikePrice))) sid=sid+":"+tmp+":"+strikePrice;
      else sid=sid+":"+tmp+":"+Integer.parseInt(""+Math.round(strikePrice));
      return sid;
   }
   // Type index 0 ends here with null; getScripKey's toUpperCase then throws and getScripKey
   // returns null.
   return null;
  }


  private String formatString(int no) {
   // Pads 0 to 9 to two digits; negatives and values of 10 or more print unchanged.
   if (no<10 && no >-1) return "0"+no;
   else return (""+no);
  }


  /**
   *
   * method to Validate and Distribute the text packets
   * @param recdPacket The UDP packet recevied by MulticastReceiver.
   */
  public synchronized boolean distributePacket(DatagramPacket recdPacket) {
    // Text packets have the form service^group^user^key^payload; the value is Long.MAX_VALUE when
    // the service field is "*".
    long pacServiceno=0L;
    String tmp=null;
    String token;
    String pacGroup="Unknown",pacKey="",pacUser="Unknown";
    List listOfSelectThreads=null,listOfAllThreads=null;
    int i=0;
    Hashtable domainMap;

     try {
        // Decodes the whole datagram with the platform default charset.
        tmp=(new String(recdPacket.getData(),0,recdPacket.getLength()));
        if (tmp.trim().length()<=0) return false; //Null/Bad packet
        // A missing delimiter makes indexOf return -1 and substring throw, which the outer catch
        // turns into false.
        i=tmp.indexOf(delimToken);
        token=tmp.substring(0,i);
        tmp=tmp.substring(i+1);
        try{
         // A non-numeric service field returns false without logging.
         if (token.equals("*")) pacServiceno=Long.MAX_VALUE;
         else pacServiceno=Long.parseLong(token);
        } catch (NumberFormatException e) {
           return false;
        }

        i=tmp.indexOf(delimToken);
        token=tmp.substring(0,i);
        tmp=tmp.substring(i+1);
        pacGroup=token.trim();

        i=tmp.indexOf(delimToken);
        token=tmp.substring(0,i);
        tmp=tmp.substring(i+1);
        pacUser=token.trim();

        i=tmp.indexOf(delimToken);
        token=tmp.substring(0,i);
        tmp=tmp.substring(i+1);
        // Trimmed and upper-cased here, so the lookup below matches keys as addKeys stores them.
        pacKey=token.trim().toUpperCase();

       // If no users on server has connected, return the calling method without processing
       if ((allFeedUsers==null) || (allFeedUsers.isEmpty()) || (keytable==null))
          return true;

       if (pacKey.equals("*")){
          listOfSelectThreads = allFeedUsers;
       } else {
          listOfSelectThreads = (List) keytable.get(pacKey);
       }


       listOfAllThreads = (List) keytable.get(ALLKEYS);
       if (listOfSelectThreads ==null && listOfAllThreads==null)
          return true;
       
       
       domainMap=new Hashtable();
       // The payload is the text after the fourth delimiter, encoded again with getBytes.
       FinalPacket finalPkt=new FinalPacket(pacServiceno,pacUser,pacGroup,pacKey,tmp.getBytes(),tmp.length());
       // Same pruning and per-domain rules as in distributeBinaryPacket.
       for(i=0;listOfSelectThreads!=null && i < listOfSelectThreads.size(); i++) {
          FeedConnect fC = (FeedConnect) listOfSelectThreads.get(i);
          if (fC != null) {
             if (fC.isRunning() == false) {
                listOfSelectThreads.remove(i);
                --i;
             } else {
                 boolean domainExists=false;
                 if (fC.domainUser && domainMap.get(fC.domainIP)!=null) domainExists=true;
                 if (!domainExists && (!fC.domainUser || !connect2cascader)) {
                   fC.addToBuffer(finalPkt);
                   if (fC.domainUser && !domainExists)
                     domainMap.put(fC.domainIP,fC.domainIP);
                 }
            }
          }
       }
       // ALLKEYS subscribers, sharing domainMap with the loop above.
       for(i=0;listOfAllThreads!=null && i < listOfAllThreads.size(); i++) {
          FeedConnect fC = (FeedConnect) listOfAllThreads.get(i);
          if (fC != null) {
             if (fC.isRunning() == false) {
               listOfAllThreads.remove(i);
               --i;
             } else {
                 boolean domainExists=false;
                 if (fC.domainUser && domainMap.get(fC.domainIP)!=null) domainExists=true;
                 if (!domainExists && (!fC.domainUser || !connect2cascader)) {
                   fC.addToBuffer(finalPkt);
                   if (fC.domainUser && !domainExists)
                     domainMap.put(fC.domainIP,fC.domainIP);
                 }

            }
          }
       }
    } catch (Exception globalException) {
      belmebexLogger.warn("Exception in Disribute Packet : " +globalException.getLocalizedMessage());
      belmebexLogger.warn("Bad Packet : Service # = " + pacServiceno +
         " Group = " + pacGroup +
         " User = " + pacUser +
         " Key = " + pacKey +
         " Data = " + tmp);
      return false;
    }
    domainMap=null;
    return true;
  }

  /**
   * Registers userThread under each token and returns the keys newly tied to this thread, in a
   * 1024-slot array that doubles as needed; unused slots stay null. With a sourceQualifier, tokens
   * lacking "!" are dropped and the qualifier is inserted before it, e.g. "5!ABC" with "2" becomes
   * "5.2!ABC".
   */
  private String[] addKeys(StringTokenizer addKeys,FeedConnect userThread,String sourceQualifier) {

    String[] tmpArray=new String[1024];
    int pos=0;
    int i=0;

    while (addKeys.hasMoreTokens()) {
      String tmp=addKeys.nextToken().trim().toUpperCase();
      if (keyFilter!=null) {
       // The filter applies only when the user has a filter mode; the exclude flag tells
       // checkForKey how to judge, and a failed check skips the token.
       if (userThread.feedFilter!=FeedConnect.NOFILTER) {
        if (!keyFilter.checkForKey(userThread.feedFilter==FeedConnect.EXCLUDEFILTER,tmp)) continue;
       }
      }

      if (sourceQualifier!=null) {
       if ((pos=tmp.indexOf("!"))==-1) continue;
       tmp=tmp.substring(0,pos)+"."+sourceQualifier+"!"+tmp.substring(pos+1);
      }

      List listOfThreads=null;
      // A key held already by this thread is neither added again nor reported in the returned
      // array.
      if (keytable.containsKey(tmp)==false) {
        tmpArray=ensureCapacity(tmpArray,i);
        tmpArray[i++]=tmp;
        listOfThreads=new ArrayList();
        listOfThreads.add(userThread);
        keytable.put(tmp,listOfThreads);
      } else {
        listOfThreads = (List)keytable.get(tmp);
        if (!listOfThreads.contains(userThread)) {
          listOfThreads.add(userThread);
          tmpArray=ensureCapacity(tmpArray,i);
          tmpArray[i++]=tmp;
        }
      }
      // Every accepted key is passed on, including ones this thread already held.
      if (domainDistributor!=null) domainDistributor.addBackupList(tmp);

      // Domain users' keys go to the cascade server tagged with their host address and port.
      if (connect2cascader && userThread.domainUser) {
         cascader.addKey(tmp,userThread.domainIP.getHostAddress()+":"+userThread.domainPort);
      }

      
   };
   registeredKeystable=keytable;
   return tmpArray;
  }

  /**
   * Returns the same array while index size fits, otherwise a copy of double length; e.g. length
   * 1024 and size 1024 gives 2048.
   */
  private String[] ensureCapacity(String[] arr,int size) {
    if (size<arr.length) return arr;
    String[] grown=new String[arr.length*2];
    System.arraycopy(arr,0,grown,0,arr.length);
    return grown;
  }


  /**
   * Tokens are used as-is, not trimmed or upper-cased, so they must match stored keys exactly.
   * Empty lists are dropped from the map, and the cascade server is told only when the list
   * empties and the removing user is a domain user.
   */
  private void deleteKeys(StringTokenizer delKeys,FeedConnect userThread) {
    String key;
    List listOfThreads;

    while (delKeys.hasMoreTokens()) {
      key=(delKeys.nextToken());
      if ((listOfThreads=(List)keytable.get(key))!=null) {
        listOfThreads.remove(userThread);
        if (listOfThreads.isEmpty()) {
         keytable.remove(key);
         if (connect2cascader && userThread.domainUser) {
           cascader.deleteKey(key,userThread.domainIP.getHostAddress()+":"+userThread.domainPort);
         }
        }
      }
    }
    registeredKeystable=keytable;
  }

  /**
   * Removes the thread from every list, ALLKEYS included; emptied lists stay in the map.
   */
  private void removeThreadFromKeyTable(FeedConnect userThread) {
   Iterator element;

   element = keytable.values().iterator();
   if (element==null) return;
   while (element.hasNext()) {
    ((List)(element.next())).remove(userThread);
   }
  }

  /**
   *
   * Method to perform subset actions
   *
   * @param instruction The commands received from user threads
   * @param userThread The reference of the FeedConnect class
   */
  public synchronized String[] processInstruction(String instruction,FeedConnect userThread) {
    // Instruction form is command^selector^keys...; the selector token is consumed and only later
    // tokens are registered or deleted. Chain commands return the added-key array; "Add" returns
    // it only when historyQuotes is set; every other path returns null.
    String command,tmp;
    StringTokenizer tokenUser;
    String[] tmpArray=null;

    if (keytable==null) return null;
    tokenUser=new StringTokenizer(instruction,delimToken);
    if (tokenUser.hasMoreTokens()) {
     command=tokenUser.nextToken().trim();
     // The query helper sees the raw instruction before dispatch.
     if (qFI!=null) qFI.setCommand(instruction);
     // Any non-empty instruction enrols the thread as a feed user.
     if (allFeedUsers.contains(userThread)==false) {
      allFeedUsers.add(userThread);
     }
      if (command.equalsIgnoreCase("Add")) {

          if (!tokenUser.hasMoreTokens()) return null;
          tmp=tokenUser.nextToken().trim();
          // "*" maps to ALLKEYS only when no key filter is loaded; with a filter, "*" falls
          // through to addKeys. Removing the thread from all lists first keeps it out of ALLKEYS
          // twice.
          if (tmp.equals("*") && keyFilter==null) {
           //If the key is * Remove the thread from list of keys
           //and add it to the special ALLKEYS category.
           removeThreadFromKeyTable(userThread);
           List listOfThreads;
           if ((listOfThreads=(List)keytable.get(ALLKEYS))!=null)
             listOfThreads.add(userThread);
           else {
             listOfThreads=new ArrayList();
             listOfThreads.add(userThread);
             keytable.put(ALLKEYS,listOfThreads);
           }
          } else {
             //We have a list of keys, we need to
             // 1) Remove it from * list if it exist
             // 2) Add it to the backet

             if (keytable.containsKey(ALLKEYS)) {
               ((List)keytable.get(ALLKEYS)).remove(userThread);
             }

             //Add the keys to the key table and return back the list of keys added for further processing.
             tmpArray=addKeys(tokenUser,userThread,null);
             return (historyQuotes==null?null:tmpArray);
          }
      }
      else if (command.equalsIgnoreCase("addDerivativeChain") && historyQuotes!=null) {
        if (!tokenUser.hasMoreTokens()) return null;
        tmp=tokenUser.nextToken().trim();
        String UMC,sourceQualifier=null;
        String sourceNum;
        int pos;

        // Argument form is source[.qualifier]!UMC; e.g. "5.2!XYZ" gives source 5, qualifier 2, UMC
        // XYZ. A non-numeric source throws NumberFormatException, which this method does not
        // catch.
        if ((pos=tmp.indexOf("!"))==-1) return null;
        sourceNum=tmp.substring(0,pos);
        UMC=tmp.substring(pos+1);
        if ((pos=sourceNum.indexOf("."))!=-1) {
         sourceQualifier=sourceNum.substring(pos+1);
         sourceNum=sourceNum.substring(0,pos);
        }

        if ((tmp=historyQuotes.getFANDOTickersList(Integer.parseInt(sourceNum),UMC))==null) return null;
        // History returns a comma-separated key list, which replaces the instruction tokens.
        tokenUser=new StringTokenizer(tmp,",");
        tmpArray=addKeys(tokenUser,userThread,sourceQualifier);
        return tmpArray;
      }else if (command.equalsIgnoreCase("addAuctionChain") && historyQuotes!=null) {
        if (!tokenUser.hasMoreTokens()) return null;
        tmp=tokenUser.nextToken().trim();
        String sourceQualifier=tmp;

        if ((tmp=historyQuotes.getAuctionScrips(tmp))==null) return null;
        tokenUser=new StringTokenizer(tmp,",");
        // Auction keys always get qualifier "1".
        tmpArray=addKeys(tokenUser,userThread,"1");
        return tmpArray;
      }
      else if (command.equalsIgnoreCase("addSpreadContracts") && historyQuotes!=null) {
        if (!tokenUser.hasMoreTokens()) return null;
        tmp=tokenUser.nextToken().trim();
        String sourceNum;
        String contractName;
        String sourceQualifier=null;


        int pos;

        // Same source[.qualifier]!name parsing as the derivative chain, used to fetch spread
        // contracts.
        if ((pos=tmp.indexOf("!"))==-1) return null;
        sourceNum=tmp.substring(0,pos);
        contractName=tmp.substring(pos+1);
        if ((pos=sourceNum.indexOf("."))!=-1) {
         sourceQualifier=sourceNum.substring(pos+1);
         sourceNum=sourceNum.substring(0,pos);
        }

        if ((tmp=historyQuotes.getSpreadContracts(Integer.parseInt(sourceNum),contractName))==null)
          return null;
        tokenUser=new StringTokenizer(tmp,",");
        tmpArray=addKeys(tokenUser,userThread,sourceQualifier);
        return tmpArray;
      }

      else if (command.equalsIgnoreCase("Delete")){
       if (!tokenUser.hasMoreTokens()) return null;
       tmp=tokenUser.nextToken().trim();
       // "*" removes the thread from every list; otherwise the selector is consumed and the
       // remaining tokens are deleted.
       if (tmp.equals("*")) {
         removeThreadFromKeyTable(userThread);
       } else {
         deleteKeys(tokenUser,userThread);
       }
      }
    }
    return null;
  }

  /**
   *
   * Method to perform subset actions
   *
   * @param command The commands received from user threads
   * @param parameters The parameters sent by the user thread for al the command.
   * @param userThread The reference of the FeedConnect class
   */
  public synchronized String[] processInstruction(String command, String parameters,FeedConnect userThread) {
   // Same commands as the other overload, with the command passed separately and parameters split
   // on "^"; the first parameter is again the selector. Here "*" always maps to ALLKEYS, whatever
   // the key filter.
   String tmp;
   StringTokenizer tokenUser;
   String []tmpArray=null;
   Thread t=null;

   if (keytable==null) return null;
   // The query helper receives the command and parameters separately.
   if (qFI!=null) qFI.setCommand(command,parameters);

   tokenUser=new StringTokenizer(parameters,delimToken);
   if (allFeedUsers.contains(userThread)==false) {
    allFeedUsers.add(userThread);
   }
   if (command.equalsIgnoreCase("add")) {
     if (tokenUser.hasMoreTokens()==false) return null;
     tmp=tokenUser.nextToken().trim();

     if (tmp.equals("*")==true) {
         //If the key is * Remove the thread from list of keys
         //and add it to the special ALLKEYS category.
         removeThreadFromKeyTable(userThread);
         List listOfThreads;
         if ((listOfThreads=(List)keytable.get(ALLKEYS))!=null)
           listOfThreads.add(userThread);
         else {
           listOfThreads=new ArrayList();
           listOfThreads.add(userThread);
           keytable.put(ALLKEYS,listOfThreads);
         }
     } else {
        if (keytable.containsKey(ALLKEYS)) {
          ((List)keytable.get(ALLKEYS)).remove(userThread);
        }

        tmpArray=addKeys(tokenUser,userThread,null);
        return (historyQuotes==null?null:tmpArray);
     }
   }
   else if (command.equalsIgnoreCase("addderivativechain") && historyQuotes!=null) {
     if (!tokenUser.hasMoreTokens()) return null;
     tmp=tokenUser.nextToken().trim();
     String UMC,sourceQualifier=null;
     String sourceNum;
     int pos;

     if ((pos=tmp.indexOf("!"))==-1) return null;
     sourceNum=tmp.substring(0,pos);
     UMC=tmp.substring(pos+1);
     if ((pos=sourceNum.indexOf("."))!=-1) {
         sourceQualifier=sourceNum.substring(pos+1);
         sourceNum=sourceNum.substring(0,pos);
      }

      if ((tmp=historyQuotes.getFANDOTickersList(Integer.parseInt(sourceNum),UMC))==null) return null;
      tokenUser=new StringTokenizer(tmp,",");
      tmpArray=addKeys(tokenUser,userThread,sourceQualifier);
      return tmpArray;

   }else if (command.equalsIgnoreCase("addAuctionChain") && historyQuotes!=null) {
       if (!tokenUser.hasMoreTokens()) return null;
       tmp=tokenUser.nextToken().trim();
       String sourceQualifier=tmp;

       if ((tmp=historyQuotes.getAuctionScrips(tmp))==null) return null;
       tokenUser=new StringTokenizer(tmp,",");
       tmpArray=addKeys(tokenUser,userThread,"1");
       return tmpArray;
    }

    else if (command.equalsIgnoreCase("addSpreadContracts") && historyQuotes!=null) {
     if (!tokenUser.hasMoreTokens()) return null;
     tmp=tokenUser.nextToken().trim();
     String sourceNum,contractName,sourceQualifier=null;
     int pos;

     if ((pos=tmp.indexOf("!"))==-1) return null;
     sourceNum=tmp.substring(0,pos);
     contractName=tmp.substring(pos+1);
     if ((pos=sourceNum.indexOf("."))!=-1) {
         sourceQualifier=sourceNum.substring(pos+1);
         sourceNum=sourceNum.substring(0,pos);
     }

     if ((tmp=historyQuotes.getSpreadContracts(Integer.parseInt(sourceNum),contractName))==null) return null;
     tokenUser=new StringTokenizer(tmp,",");
     tmpArray=addKeys(tokenUser,userThread,sourceQualifier);
     return tmpArray;
    }
    else if (command.equalsIgnoreCase("delete")){
     if (tokenUser.hasMoreTokens()==false) return null;
     tmp=tokenUser.nextToken().trim();
     if (tmp.equals("*")) {
         removeThreadFromKeyTable(userThread);
     } else {
         deleteKeys(tokenUser,userThread);
     }
    }
    return null;
  }

  
  /**
   *
   * Method to remove the user from the users list when they disconnect.
   *
   * @param userThread The reference of the FeedConnect class
   */

  public void removeThreadFromAllUsers(FeedConnect userThread) {

   // Only leaves allFeedUsers; its key lists are pruned when a distribution finds the thread
   // stopped, or by a Delete of "*".
   if ((allFeedUsers==null) || (allFeedUsers.isEmpty())) return;
   allFeedUsers.remove(userThread);
  }

  /**
   * Comparator for keytable; a non-String argument throws ClassCastException.
   */
  public int compare(Object o1,Object o2) {
    return(((String)o1).compareTo((String)o2));
  }
  public boolean equals(Object obj) {
    return super.equals(obj);
  }

  /**
   * Returns the live key table, not a copy.
   */
  public TreeMap getRegisteredKeystable() {
    return registeredKeystable;
  }

  public void setRegisteredKeystable(TreeMap registeredKeystable) {
    this.registeredKeystable = registeredKeystable;
  }

  public void setCommonHeader(boolean isCommonHeader) {
    this.isCommonHeaderEnabled = isCommonHeader;
  }

  public boolean isConnect2cascader() {
    return connect2cascader;
  }

  public void setServerIP(String serverIP) {
    this.serverIP = serverIP;
  }

  public String getDomainCascadeIP() {
    return domainCascadeIP;
  }

  public void setDomainCascadeIP(String domainCascadeIP) {
    this.domainCascadeIP = domainCascadeIP;
  }

  public int getDomainCascadePort() {
    return domainCascadePort;
  }

  public void setDomainCascadePort(int domainCascadePort) {
    this.domainCascadePort = domainCascadePort;
  }

  /**
   * Reads DOMAINCASCADEIP and DOMAINCASCADEPORT; a missing or blank value or an unparsable port
   * disables cascading. The client is created only if cascading is still on, so a constructor flag
   * of false never creates one.
   */
  public void setCascaderProperties(IniReader reader) {
     try {

      String ipAddress=reader.getParameter("DOMAINCASCADEIP");
      String port=reader.getParameter("DOMAINCASCADEPORT");

      if (ipAddress == null || ipAddress.trim().equalsIgnoreCase("") ||
          port == null || port.trim().equalsIgnoreCase("") ) {
        connect2cascader=false;
      } else {
        domainCascadeIP=ipAddress.trim();
        domainCascadePort=Integer.parseInt(port.trim());

      }
    } catch(Exception e) {
      belmebexLogger.warn("Exception while reading Domain properties: "+e.getLocalizedMessage());
      connect2cascader=false;
    }

    if (connect2cascader) {
     cascader=new FeedCascadeClient(this);
    }

  }
 public void setDomainDistributor(DefaultDomainDistributor distributor) {

   domainDistributor=distributor;
   // Multicast is turned on only when cascading is off, so calling this after
   // setCascaderProperties reflects the final flag.
   domainDistributor.setSendMulticast(!connect2cascader);
 }

}
