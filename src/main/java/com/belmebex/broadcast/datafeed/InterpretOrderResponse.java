/*
 * Turns delimited order-response messages into OrderPacket objects using tables built up front.
 * addOrderResponseFields gives each field name a zero-based index, addOrderResponseSources maps
 * source names to numbers, and addOrderResponsePackets needs both tables filled first; it records
 * which field indexes a source's packet type fills, in order. interpretOrderPacket reads a source
 * name and packet number from the token stream and picks the matching layout. It copies the values
 * into a new OrderPacket, which becomes the packet getFieldValue reads from. Names are looked up
 * upper-cased and trimmed.
 */
package com.belmebex.broadcast.datafeed;

import java.util.HashMap;
import java.util.StringTokenizer;

public class InterpretOrderResponse {

    /**
     * Maps a key made of source name, a dot and packet type to an array: slot 0 holds the field
     * count and slots 1 onward hold each field's index from fieldRef.
     */
    private HashMap<String, int[]> packetRef = null;

    private HashMap<String, Integer> fieldRef = null;

    private HashMap<String, Integer> sourceRef = null;

    private static String PACKETDELIMITER = new String(",");

    /**
     * Last packet interpretOrderPacket parsed successfully; getFieldValue reads from it, and it
     * stays null until the first success.
     */
    private OrderPacket oPacket = null;

    /**
     * Static, so it is shared by every instance; the latest addOrderResponseFields call sets the
     * field count that all instances use when sizing and filling packets.
     */
    private static int numberOfFields = 0;

    private DiagnosticInfo diagInfo = null;

    //public constructor
    public InterpretOrderResponse(DiagnosticInfo diag) {
        diagInfo = diag;
        packetRef = new HashMap<String, int[]>();
        fieldRef = new HashMap<String, Integer>();
        sourceRef = new HashMap<String, Integer>();
    }

    /*
     * This Function is to Add Packet Ref. to the array
     */
    public boolean addOrderResponsePackets(String source, int packetType,
            String packetStructure) {
        String tmp = null;
        String key = null;
        int fieldIndex = 0;
        int[] packetArray = (int[]) null;
        StringTokenizer st = null;

        try {
            if ((source == null) || (packetType <= 0) || (packetStructure == null)) {
                return false;
            }
            // The source must already be registered through addOrderResponseSources; this lookup
            // uses the name exactly as given, before upper-casing.
            if (sourceRef.get(source) == null) {

                return false;
            }
            if (fieldRef == null) {

                return false;
            }

            // interpretOrderPacket builds its key from the upper-cased, trimmed source name, so it
            // later finds only layouts added with a source name already in that form.
            key = source + "." + packetType;
            if (sourceRef.get(source.toUpperCase().trim()) != null) {
                st = new StringTokenizer(packetStructure, PACKETDELIMITER);
                int numOfFields = st.countTokens();
                if (numOfFields <= 0) {

                    return false;
                }
                // Allocate memory equal to number of fields + 1
                packetArray = new int[numOfFields + 1];

                // Example: after fields "Bid,Ask,Qty", the structure "Qty,Bid" for source SRC and
                // type 5 is stored under "SRC.5" as {2, 2, 0}.
                packetArray[0] = numOfFields;
                // Pick each field one by one and get its index Position
                int i = 1;
                while (st.hasMoreTokens()) {
                    //Pick Next Field Name
                    tmp = st.nextToken();

                    //get As Index Number

                    tmp = fieldRef.get(tmp.toUpperCase().trim()).toString();

                    // An unknown field name gives a null lookup above, which throws into the catch
                    // and returns false; nothing is stored for the key.
                    if ((fieldIndex = new Integer(tmp).intValue()) < 0) {

                        return false;
                    }
                    //put in Array
                    packetArray[i++] = fieldIndex;

                }
                packetRef.put(key, packetArray);
            } else {

                // Reached when the given name is registered but its upper-cased, trimmed form is
                // not; it reports success without storing a layout.
                return true;
            }
        } catch (Exception e) {

            return false;
        }
        return true;
    }

    /*
     * This Function is to Add Fields to the array
     */
    public boolean addOrderResponseFields(String fields) {
        StringTokenizer st = null;
        String tmp = null;
        int i = 0;
        if ((fields == null) || (fieldRef == null)) {

            return false;
        }
        st = new StringTokenizer(fields, PACKETDELIMITER);
        // Fields get indexes 0, 1, 2 in the order listed, so "Bid,Ask,Qty" maps BID to 0, ASK to 1
        // and QTY to 2; a name repeated later overwrites its earlier index.
        numberOfFields = st.countTokens();
        if (numberOfFields <= 0) {

            return false;
        }
        try {
            while (st.hasMoreTokens()) {
                tmp = st.nextToken();
                fieldRef.put(tmp.toUpperCase().trim(), new Integer(i++));
            }
        } catch (Exception e) {

            return false;
        }
        return true;
    }

    /*
     * This Function is to Add Souces to the array
     */
    public boolean addOrderResponseSources(String sources) {
        StringTokenizer st = null;
        Integer sourceNo;
        try {
            if ((sources == null) || (sourceRef == null)) {

                return false;
            }
            st = new StringTokenizer(sources, PACKETDELIMITER);
            String sourceName;
            // Tokens are read in name, number pairs, so "SRC,1,ALT,2" maps SRC to 1 and ALT to 2.
            // A name already present keeps its first number. An odd token count or a non-numeric
            // number throws into the catch and returns false, and the pairs read so far stay in
            // place.
            while (st.hasMoreElements()) {
                sourceName = st.nextToken();
                sourceNo = new Integer(st.nextToken());
                if (sourceRef.get(sourceName.toUpperCase().trim()) == null) {
                    sourceRef.put(sourceName.toUpperCase().trim(), sourceNo);
                }
            }
            return true;
        } catch (Exception e) {

            return false;
        }
    }

    //interpret packet
    public synchronized OrderPacket interpretOrderPacket(StringTokenizer orderPacket) {
        String tmp = null;
        int sNo = 0;

        if (orderPacket == null) {

            return (OrderPacket) null;
        }
        OrderPacket oP = null;
        int[] packetStructure = (int[]) null;
        int pNo = 0;
        try {
            int i = 0;
            //get Source No.
            if ((tmp = orderPacket.nextToken()).equals(FeedReader.PACKETDELIMITER)) {
                tmp = orderPacket.nextToken();
            }
            String sourceName = tmp;

            // An unknown source makes the lookup null and throws into the catch, which returns
            // null; a registered number of zero or below is also rejected.
            sNo = new Integer(sourceRef.get(sourceName.toUpperCase().trim()).toString()).intValue();

            //check if source exists
            if (sNo <= 0) {
                return null;
            }
            //pickup Packet Number
            tmp = orderPacket.nextToken(FeedReader.PACKETDELIMITER);
            if (!(tmp.equalsIgnoreCase(FeedReader.PACKETDELIMITER))) {
                pNo = new Integer(tmp).intValue();
            } else {
                //If Packet Number not present
                pNo = new Integer(orderPacket.nextToken()).intValue();
            }
            //create Packet Key
            String pType = sourceName.toUpperCase().trim() + "." + pNo;

            //get Packet Structure
            if ((packetStructure = packetRef.get(pType)) == null) {

                diagInfo.badPacketRecvd();

                return null;
            }
            oP = new OrderPacket();
            // Every OrderPacket is sized to the total field count, so values land in the slots
            // given by their fieldRef index.
            oP.setLength(numberOfFields);
            //Structure the Packet
            while ((i < numberOfFields) && (orderPacket.hasMoreElements())) {

                tmp = orderPacket.nextToken(FeedReader.PACKETDELIMITER);

                if ((tmp == null) || (tmp.equalsIgnoreCase(FeedReader.PACKETDELIMITER))) {
                    tmp = orderPacket.nextToken();
                }

                // The i-th value goes to the slot named by packetStructure[i + 1]; more values
                // than the layout lists run past the array, and the catch returns null.
                oP.setFieldValue(tmp, packetStructure[i + 1]);
                i++;
            }
        } catch (Exception e) {
            return null;
        }
        // Only a fully parsed packet replaces oPacket, so a failed parse leaves getFieldValue
        // reading the previous one.
        oPacket = oP;
        return oP;
    }

    /**
     * Returns "" for a null or unknown name, or before any packet has been parsed, because the
     * null oPacket throws into the catch; a known field that the packet did not fill returns null.
     */
    public String getFieldValue(String fieldName) {
        String tmp = null;
        if ((fieldName == null) || (fieldRef == null)) {

            return "";
        }
        Integer fieldIndex = fieldRef.get(fieldName.toUpperCase().trim());
        if (fieldIndex == null) {
            return "";
        } else {
            try {
                tmp = oPacket.getFieldValue(fieldIndex);
                return tmp;
            } catch (Exception e) {
                return "";
            }
        }
    }

}
