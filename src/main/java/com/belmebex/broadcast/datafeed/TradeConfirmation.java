/*
 * Parses trade packets into named fields once the field names are registered. addTradeFields must
 * run first: it maps each comma-separated name to its position and sizes the value array.
 * interpretTradePacket then fills that array from a tokenizer, and getFieldValue reads it back by
 * name. Values belong to the last packet parsed, and bad packets are counted through
 * DiagnosticInfo.
 */
package com.belmebex.broadcast.datafeed;

import java.util.HashMap;
import java.util.StringTokenizer;

public class TradeConfirmation {

    private HashMap<String, Integer> fieldRef;
    // Statistics ...
    DiagnosticInfo diagInfo = null;

    /**
     * Field registration and parsed values belong to this instance.
     */
    private int numberOfFields = 0;
    // Values of the last packet parsed by this instance.
    private String valuesArray[] = null;
    private String PACKETDELIMITER = ",";

    public TradeConfirmation(DiagnosticInfo diag) {
        this.diagInfo = diag;
        fieldRef = new HashMap<String, Integer>();
    }

    /**
     * Finds the name's position in fieldRef and returns that slot of the last parsed packet. A
     * position past the end of the array falls into the catch and also gives null.
     */
    public String getFieldValue(String fieldName) {
        // Unknown field names give null.
        Integer ref = fieldRef.get(fieldName);
        if (ref == null) {
            return null;
        }
        String tmp = ref.toString();
        int fieldIndex = new Integer(tmp);

        if (fieldIndex < 0 || fieldIndex > numberOfFields) {
            return null;
        }

        try {
            return valuesArray[fieldIndex];
        } catch (Exception err) {
        }

        return null;
    }

    private void setFieldValue(int position, String value) {
        if (position > numberOfFields || position < 0 || value == null) {
            return;
        }
        try {
            valuesArray[position] = value;
        } catch (Exception err) {

        }
    }

    /**
     * Skips the first two tokens, then fills one slot per registered field, in order. Each call
     * starts from a fresh array, so nothing of the previous packet survives. A remaining count of
     * zero, or one above the registered count, is reported as bad but parsing goes on. Running out
     * of tokens throws, which is reported and gives null. If nothing follows the first two tokens,
     * the all-null result is still returned.
     */
    public TradeConfirmation interpretTradePacket(StringTokenizer st) {
        if (st == null) {
            return null;
        }

        valuesArray = null;
        valuesArray = new String[numberOfFields];

        try {
            String tmp = st.nextToken(FeedReader.PACKETDELIMITER);

            // When the tokenizer yields the delimiter itself as a token, the token after it is
            // used instead.
            if (tmp.equalsIgnoreCase(FeedReader.PACKETDELIMITER)) {
                tmp = st.nextToken();
            }

            tmp = st.nextToken(FeedReader.PACKETDELIMITER);

            if (tmp.equalsIgnoreCase(FeedReader.PACKETDELIMITER)) {
                tmp = st.nextToken();
            }

            if (st.hasMoreTokens()) {
                int size = st.countTokens();

                if (size == 0 || size > numberOfFields) {
                    diagInfo.badPacketRecvd();
                }
                for (int i = 0; i < numberOfFields; i++) {
                    tmp = st.nextToken(FeedReader.PACKETDELIMITER);

                    if (tmp.equalsIgnoreCase(FeedReader.PACKETDELIMITER)) {
                        tmp = st.nextToken(FeedReader.PACKETDELIMITER);
                    }

                    setFieldValue(i, tmp);
                }
                return this;
            }
            return this;
        } catch (Exception err) {
            diagInfo.badPacketRecvd();
            return null;
        }

    }

    /**
     * The function registers a bunch of trade fields.
     *
     * @param fields : Comma separated string containing list of fields
     * @return true - If we could get the fields parsed correctly.
     */
    public boolean addTradeFields(String fields) {
        StringTokenizer st = null;
        String tmp = null;

        if (fields == null || fieldRef == null) {
            return false;
        }

        // take the comma separated values and map each to its position.
        st = new StringTokenizer(fields, PACKETDELIMITER);

        try {
            // Example: "Price,Qty,Time" maps Price to 0, Qty to 1 and Time to 2, and sets
            // numberOfFields to 3. A repeated name keeps its last position, and names from an
            // earlier call stay in the map. An empty list leaves numberOfFields as it was.
            int size = st.countTokens();
            if (size > 0) {
                int i = 0;

                numberOfFields = size;

                while (st.hasMoreTokens()) {
                    tmp = st.nextToken();
                    fieldRef.put(tmp, new Integer(i++));
                }
            }
            valuesArray = new String[numberOfFields];
            return true;
        } catch (Exception err) {
            return false;
        }
    }
}
