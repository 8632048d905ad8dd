package com.belmebex.broadcast.datafeed;

import java.util.Arrays;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Parses update-info packets into named fields registered with addUpdationInfoFields; it follows
 * the same layout as TradeConfirmation.
 */
public class UpdationInfo {

    private HashMap<String, Integer> fieldRef;
    // Statistics ...
    DiagnosticInfo diagInfo = null;

    /**
     * Each instance keeps its own registration and parsed values.
     */
    private int numberOfFields = 0;
    // Held per instance.
    private String valuesArray[] = null;
    private String PACKETDELIMITER = ",";

    public UpdationInfo(DiagnosticInfo diag) {
        this.diagInfo = diag;
        fieldRef = new HashMap<String, Integer>();
    }

    public String getFieldValue(String fieldName) {
        // Unknown field names give null.
        Integer ref = fieldRef.get(fieldName);
        if (ref == null) {
            return null;
        }
        String tmp = ref.toString();
        // An index equal to numberOfFields passes this check, but the array access throws and null
        // is returned.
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
     * The values array is cleared here, so fields from the previous packet do not remain if this
     * one is short.
     */
    public UpdationInfo interpretUInfoPacket(StringTokenizer st) {

        if (st == null) {
            return null;
        }

        if (valuesArray != null) {
            Arrays.fill(valuesArray, null);
        }

        try {
            String tmp = st.nextToken(FeedReader.PACKETDELIMITER);

            if (tmp.equalsIgnoreCase(FeedReader.PACKETDELIMITER)) {
                tmp = st.nextToken(FeedReader.PACKETDELIMITER);
            }

            // The second skipped token is split on "^" rather than FeedReader.PACKETDELIMITER.
            tmp = st.nextToken("^");

            if (tmp.equalsIgnoreCase(FeedReader.PACKETDELIMITER)) {
                tmp = st.nextToken(FeedReader.PACKETDELIMITER);
            }

            if (st.hasMoreTokens()) {
                int size = st.countTokens();

                // An empty remainder is recorded as bad, but the loop below still runs.
                if (size == 0) {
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


        } catch (Exception err) {
            this.diagInfo.badPacketRecvd(); // This packet is bad
            return null;
        }

        return this;
    }

    /**
     * The function registers a bunch of updation info fields.
     *
     * @param fields : Comma separated string containing list of fields
     * @return true - If we could get the fields parsed correctly.
     */
    public boolean addUpdationInfoFields(String fields) {
        StringTokenizer st = null;
        String tmp = null;

        if (fields == null || fieldRef == null) {
            return false;
        }

        // take the comma separated values and map each to its position.
        st = new StringTokenizer(fields, PACKETDELIMITER);

        try {
            int size = st.countTokens();
            if (size > 0) {
                int i = 0;

                numberOfFields = size;

                while (st.hasMoreTokens()) {
                    tmp = st.nextToken();
                    fieldRef.put(tmp, new Integer(i++));
                }
            }

            // Sized to the registered count; with an empty list the earlier count is kept.
            valuesArray = new String[numberOfFields];

            return true;
        } catch (Exception err) {
        }

        return false;
    }
}
