package com.belmebex.broadcast.datafeed;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * Quote record for one scrip: a scrip code, a date stamp and parallel arrays of current and
 * previous field values, addressed by a 1-based index in the index accessors.
 */
public class QuotePacket implements Serializable {

    private String scripCode = null;
    private String dateStamp = null;
    private boolean updateFromHistory = false;
    /**
     * Long.MAX_VALUE stands until setSequenceNumber is called.
     */
    private long sequenceNumber = Long.MAX_VALUE;
    private String[] currentValues = null;
    private String[] previousValues = null;
    public static final transient String SCRIPCODE = new String("ScripCode");
    public static final transient String DATESTAMP = new String("Date");
    public static final transient String PACKETDELIMITER = new String("^");

    public QuotePacket() {
    }

    /**
     * Both arrays get the same length, so an index valid for one is valid for the other.
     */
    public QuotePacket(int numOfFlds) {
        currentValues = new String[numOfFlds];
        previousValues = new String[numOfFlds];
    }

    /**
     * Constructor to read the packet from the serialised StringTokenizer
     *
     * @param st: StringTokenizer delimited by PACKETDELIMITER
     */
    public QuotePacket(StringTokenizer st) {
        int i = 0;
        int numOfFlds = 0;

        try {
            this.scripCode = st.nextToken();
            this.dateStamp = st.nextToken();
            // The third token is the field count, so the arrays are sized before any values are
            // read.
            numOfFlds = Integer.parseInt(st.nextToken());

            currentValues = new String[numOfFlds];
            previousValues = new String[numOfFlds];

            // Stops early when tokens run out, leaving the rest of the fields null.
            for (i = 0; (i < numOfFlds && st.hasMoreTokens()); i++) {
                previousValues[i] = null;
                currentValues[i] = st.nextToken();

                // A token equal to the delimiter means the field was empty; otherwise the token
                // after the value is skipped as the separator that follows it.
                if (!currentValues[i].equalsIgnoreCase(PACKETDELIMITER)) {
                    // We entered some value here
                    st.nextToken();
                } else {
                    currentValues[i] = "";
                }
            }
        } catch (Exception err) {
        }
    }

    /**
     * Function to set the value of a field described by name
     *
     * @param fldName : The Name of the field for which we have to set the value
     * @param value : The value for the field
     * @return true : if the name was correct
     */
    public boolean setFieldValue(String fldName, String value) {
        if (fldName.equalsIgnoreCase(SCRIPCODE)) {
            this.scripCode = value;
        } else if (fldName.equalsIgnoreCase(DATESTAMP)) {
            this.dateStamp = value;
        } else {
            return false;
        }

        return true;
    }

    /**
     * Function to set the value of a field described by index. This
     * will not return any boolean value even if the index is out of bound
     *
     * @param index : The index for which we have to set the value
     * @param value : The value for the field
     */
    public void setFieldValue(int index, String value) {
        // The index is 1-based: 1..length is accepted, so index 1 writes slot 0.
        if ((index - 1) < 0 || index > currentValues.length) {
            return;
        }

        // The old value moves to previousValues before the overwrite, keeping one step of history
        // per field.
        previousValues[index - 1] = currentValues[index - 1];

        currentValues[index - 1] = value;
    }

    /**
     * Function to get the value of a field described by name
     *
     * @param fldName : The Name of the field for which we have to get the value
     * @return String : The value of the field, "null" of no such field
     */
    public String getFieldValue(String fldName) {
        if (fldName.equalsIgnoreCase(SCRIPCODE)) {
            return this.scripCode;
        } else if (fldName.equalsIgnoreCase(DATESTAMP)) {
            return this.dateStamp;
        }

        return null;
    }

    /**
     * Function to get the current value of a field described by
     * index
     *
     * @param index : index value for the field
     * @return String : The value of the field, "null" of no such field
     */
    public String getCurrentValue(int index) {
        // The index is 1-based; 0, negative or past-the-end indexes give null.
        if (index < 1 || index > currentValues.length) {
            return null;
        }

        return this.currentValues[index - 1];
    }

    /**
     * Function to get the previous value of a field described by
     * index
     *
     * @param index : index value for the field
     * @return String : The value of the field, "null" of no such field
     */
    public String getPreviousValue(int index) {
        if (index < 1 || index > previousValues.length) {
            return null;
        }

        return this.previousValues[index - 1];
    }

    /**
     * Function to get the sequence number for the packet
     *
     * @return long : The sequence number of the packet
     */
    public long getSequenceNumber() {
        return this.sequenceNumber;
    }

    /**
     * Function to set the sequence number for the packet
     *
     * @param seqNo: We have to set the sequence number of the packet to SeqNo
     */
    public void setSequenceNumber(long seqNo) {
        this.sequenceNumber = seqNo;
    }

    /**
     * Function to generate the transport packet
     *
     * @return String : packet ready for transmission
     */
    @Override
    public synchronized String toString() {
        StringBuffer tmp = new StringBuffer();

        // Layout is scrip^date^count^v1^...^vn^, with null values written as empty strings. Two
        // fields "10" and null give "S^D^2^10^^^" for scrip S and date D.
        tmp.append(this.scripCode + "^" + this.dateStamp + "^"
                + this.currentValues.length + "^");

        for (int i = 0; i < this.currentValues.length; i++) {
            tmp.append((this.currentValues[i] == null ? "" : this.currentValues[i]) + "^");
        }

        return tmp.toString();
    }

    /**
     * Function to generate the transport packet without the
     * currentValues.length value
     *
     * @return String : packet ready for transmission
     */
    public synchronized String getString() {
        StringBuffer tmp = new StringBuffer();

        // Same as toString but without the count, so this output has no count token for the
        // StringTokenizer constructor to read.
        tmp.append(this.scripCode + "^" + this.dateStamp + "^");

        for (int i = 0; i < this.currentValues.length; i++) {
            tmp.append((this.currentValues[i] == null ? "" : this.currentValues[i]) + "^");
        }

        return tmp.toString();
    }

    /**
     * Function to generate the optimized transport packet
     *
     * @return String : packet ready for transmission
     */
    public String getOptimizedString(String sID, int[] packetArray, boolean opt) {
        String tmp = new String();
        tmp = this.dateStamp + "^" + this.scripCode + "^";

        if (sID != null) {
            tmp = tmp + sID + "^";
        }

        // Every listed field adds one "^", even when no value is written, so positions stay fixed
        // for the reader.
        for (int i = 0; i < packetArray[0]; i++) {
            int index = packetArray[i + 1] - 1;
            // With opt set, a value is written only if the change check at index passes.
            if (opt) {
                if (currentValues[index] != null) {
                    if (previousValues[index] == null) {
                        tmp += currentValues[index];
                    } else if (!previousValues[index].equalsIgnoreCase(currentValues[index])) {
                        tmp += currentValues[index];
                    }
                }
            } else {
                if (currentValues[index] != null) {
                    tmp += currentValues[index];
                }
            }
            tmp += "^";
        }
        return tmp;
    }

    public String getDateStamp() {
        return dateStamp;
    }

    public void setDateStamp(String dateStamp) {
        this.dateStamp = dateStamp;
    }

    public String getScripCode() {
        return scripCode;
    }

    public void setScripCode(String scripCode) {
        this.scripCode = scripCode;
    }

    public boolean isUpdateFromHistory() {
        return updateFromHistory;
    }

    public void setUpdateFromHistory(boolean updateFromHistory) {
        this.updateFromHistory = updateFromHistory;
    }

    public String[] getCurrentValues() {
        return currentValues;
    }

    public void setCurrentValues(String[] currentValues) {
        this.currentValues = currentValues;
    }

    public String[] getPreviousValues() {
        return previousValues;
    }

    public void setPreviousValues(String[] previousValues) {
        this.previousValues = previousValues;
    }
}
