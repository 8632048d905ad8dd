/*
 * Holds one parsed order message as an array of string values addressed by zero-based position,
 * plus a source name and a scripCode. setLength must run first; until then writes are dropped and
 * reads return null.
 */
package com.belmebex.broadcast.datafeed;

public class OrderPacket {

    private String[] valuesArray;
    private String sourceName;
    private String scripCode = null; 
    /**
     * Static, so every OrderPacket shares the last length set, and the bounds checks compare
     * against that length rather than this packet's own array.
     */
    private static int numberOfFields = 0;

    public OrderPacket() {
        this.sourceName = null;
        this.valuesArray = null;
    }
    
    public void setLength(int numOfFields) {
        numberOfFields = numOfFields;
        valuesArray = new String[numberOfFields];
    }
    
    public void setFieldValue(String value, int position) {
        if(valuesArray == null)
            return;
        else if(position < 0 && position > numberOfFields)
            return;
        
        try {
            // A write past the array's end throws and is silently ignored.
            valuesArray[position] = value;
        } catch(Exception e) {
        }
    }
    
    public String getFieldValue(int position) {
        if(valuesArray == null || position > numberOfFields) 
            return null;
        try {
            // An unset slot returns null, and a position outside the array throws into the catch,
            // which also returns null.
            return valuesArray[position];
        } catch(Exception e) {
            return null;
        }
    }

    /**
     * @return Returns the sourceName.
     */
    public String getSourceName() {
        return sourceName;
    }
    /**
     * @param sourceName The sourceName to set.
     */
    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }
    /**
     * @return Returns the scripCode.
     */
    public String getScripCode() {
        return scripCode;
    }
    /**
     * @param scripCode The scripCode to set.
     */
    public void setScripCode(String scripCode) {
        this.scripCode = scripCode;
    }
    
}
