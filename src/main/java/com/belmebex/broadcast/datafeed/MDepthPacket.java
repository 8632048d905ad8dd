/*
 * Holds a table of string values, records by fields, for one scripCode and date, and tracks per
 * cell whether the last write changed it. It also keeps optional bid and ask maps keyed by
 * position. Writers fill cells with setFieldValue or feed row updates through setMdepthValues, and
 * readers render the data with toString, getString or getOptimizedString, each putting '^' after
 * every value. The source value decides whether getString renders the cell table or the two maps.
 * The constructor or realloc must size the table before any cell is read or written.
 */
package com.belmebex.broadcast.datafeed;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

public class MDepthPacket implements Serializable {

    private static final long serialVersionUID = 1L;

    public String scripCode = null;

    private String dateStamp;

    /**
     * Indexed values[record][field]; callers address fields from 1, and field n is stored at
     * column n - 1.
     */
    private String[][] values;

    /**
     * The value each cell held before its latest setFieldValue.
     */
    private String[][] previousValues;

    /**
     * True where the latest write changed the cell; all cells start true, so a first optimized
     * render includes every filled cell.
     */
    private boolean[][] isChanged;

    /**
     * Starts at Long.MAX_VALUE until setSequenceNumber is called.
     */
    private long sequenceNumber = Long.MAX_VALUE;

    private int numberOfFields, numberOfRecords;

    private final static transient String SCRIPCODE = new String("ScripCode");

    private final static transient String DATESTAMP = new String("Date");

    /**
     * TreeMaps created on first use by setMdepthValues and keyed by position, so values() iterates
     * in ascending position order; each entry is the caller's own array.
     */
    private Map<Integer, Object[]> bidMap = null;

    private Map<Integer, Object[]> askMap = null;

    private Object[] depthValues;
	
	/**
	 * getString renders the bid and ask maps when this equals 32, and the value table otherwise.
	 */
	private int source = 0;

    /**
     * Leaves the value arrays null, so realloc must be called before any cell is accessed.
     */
    public MDepthPacket() {

        depthValues = null;
    }

    public MDepthPacket(String scripCode, int numOfFields, int numOfRecords) {
        super();
        this.scripCode = scripCode;
        this.numberOfFields = numOfFields;
        this.numberOfRecords = numOfRecords;
        values = new String[numberOfRecords][numberOfFields];
        previousValues = new String[numberOfRecords][numberOfFields];
        isChanged = new boolean[numberOfRecords][numberOfFields];
        for (int i = 0; i < isChanged.length; i++) {
            for (int j = 0; j < isChanged[i].length; j++) {
                isChanged[i][j] = true;
            }
        }
    }

    public String getFieldValue(String fldName) {
        if (fldName.equalsIgnoreCase(SCRIPCODE)) {
            return scripCode;
        } else if (fldName.equalsIgnoreCase(DATESTAMP)) {
            return dateStamp;
        } else {
            return null;
        }
    }

    public String getFieldValue(int recordNumber, int fldIndex) {
        if (recordNumber <= values.length && fldIndex - 1 <= numberOfFields && recordNumber >= 0
                && fldIndex >= 0) {
            return values[recordNumber][fldIndex - 1];
        }
        return null;
    }

    public void setFieldValue(int recordNumber, int fldIndex, String Value) {
        if (recordNumber > values.length || fldIndex > numberOfFields || recordNumber < 0
                || fldIndex < 0) {
            return;
        }
        // The changed flag compares Value with the value it replaces, so it tells whether this
        // write changed the field.
        isChanged[recordNumber][fldIndex - 1] = values[recordNumber][fldIndex - 1] == null
                || !values[recordNumber][fldIndex - 1]
                        .equalsIgnoreCase(Value);
        // Example: writing "10.5" over "10.50" marks the cell changed, while "abc" over "ABC" does
        // not, because the comparison ignores case.
        previousValues[recordNumber][fldIndex - 1] = values[recordNumber][fldIndex - 1];
        values[recordNumber][fldIndex - 1] = Value;
    }

    /**
     * Discards every stored value and previous value, and marks all cells changed again.
     */
    public void realloc(int numOfFields, int numOfRecords) {
        this.numberOfFields = numOfFields;
        this.numberOfRecords = numOfRecords;
        values = new String[numberOfRecords][numberOfFields];
        previousValues = new String[numberOfRecords][numberOfFields];
        isChanged = new boolean[numberOfRecords][numberOfFields];
        for (int i = 0; i < isChanged.length; i++) {
            for (int j = 0; j < isChanged[i].length; j++) {
                isChanged[i][j] = true;
            }
        }
    }

    public long getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(long seqNo) {
        this.sequenceNumber = seqNo;
    }

    public synchronized String toString() {
        String tmp = new String();
        // Example: scrip X, date D and one record of two fields holding A and null give
        // "X^D^1^2^A^^".
        tmp = scripCode + "^" + dateStamp + "^" + numberOfRecords + "^" + numberOfFields + "^";
        for (int i = 0; i < this.numberOfRecords; i++) {
            for (int j = 0; j < numberOfFields; j++) {
                tmp = tmp + ((values[i][j] == null) ? "" : values[i][j]) + "^";
            }
        }
        return tmp;
    }

    public synchronized String getString(String key) {
        StringBuffer tmp = null;
		if(source != 32) {        // rows from the values table
        tmp = new StringBuffer();
        for (int i = 0; i < this.numberOfRecords; i++) {
            // Writes one line per record: key, scripCode, dateStamp and the 1-based record number,
            // then each field, with null cells written empty.
            tmp.append(key + "^" + scripCode + "^" + dateStamp + "^" + (i + 1) + "^");
            for (int j = 0; j < numberOfFields; j++) {
                tmp.append(((values[i][j] == null) ? "" : values[i][j]) + "^");
            }
            tmp.append("\n");
        }
		} else  {          // rows from the bid and ask maps
			tmp = new StringBuffer();
			int size = 0;
			if (bidMap  != null && askMap != null) {
				// The row count is the larger map's size; with both maps null no rows are written
				// and the result is empty.
				size = (bidMap.size() > askMap.size()) ? bidMap.size() : askMap.size();
			} else if (bidMap == null && askMap != null){
				size = askMap.size();
			} else if (bidMap != null && askMap == null) {
				size = bidMap.size();
			}
			Object bidCol[] = (bidMap != null) ? bidMap.values().toArray() : new Object[0];
			Object askCol[] = (askMap != null) ? askMap.values().toArray() : new Object[0];
			
			// Row i pairs the i-th bid with the i-th ask by ascending position rank, not by equal
			// position keys; a side with fewer entries fills its four columns with empty values.
			for (int i = 0; i < size; i++) { 
				tmp.append(key + "^" + scripCode + "^" + dateStamp + "^" + (i + 1) + "^");
				if(i < bidCol.length){
					// A bid row writes an empty column, then entries 4, 3 and 1 of its stored
					// array. An ask row writes entries 5 and 6, an empty column, then entry 1, so
					// ask arrays need at least seven entries.
					Object[] tmpObj = (Object[])bidCol[i];
					tmp.append(String.valueOf(""+"^"));
					tmp.append(String.valueOf(tmpObj[4] + "^"));
					tmp.append(String.valueOf(tmpObj[3] + "^"));
					tmp.append(String.valueOf(tmpObj[1] + "^"));
				} else {
					tmp.append("^");
					tmp.append("^");
					tmp.append("^");
					tmp.append("^");
				}
				if(i < askCol.length){
					Object[] tmpObj = (Object[])askCol[i];
					tmp.append(String.valueOf(tmpObj[5] + "^"));
					tmp.append(String.valueOf(tmpObj[6] + "^"));
					tmp.append(String.valueOf(""+"^"));
					tmp.append(String.valueOf(tmpObj[1] + "^"));
				} else {
					tmp.append("^");
					tmp.append("^");
					tmp.append("^");
					tmp.append("^");
				}

				tmp.append("\n");
			}
		}
        return tmp.toString();
    }

    /**
     * Example: packetArray {2, 3, 1} writes field 3 then field 1 of each record. With opt true, an
     * unchanged or null field writes only its '^', so positions stay fixed for the reader. Change
     * flags are not cleared here, so repeated calls emit the same fields until the next write.
     */
    public String getOptimizedString(String sID, int packetArray[], boolean opt) {
        String tmp = new String();
        tmp = dateStamp + "^" + scripCode + "^";
        if (sID != null) {
            tmp += sID + "^";
        }
        tmp += numberOfRecords + "^";
        // packetArray : array of integers specifying the fields to be included in packet
        // note packetArray[0] contains array length.
        for (int i = 0; i < numberOfRecords; i++) {
            for (int j = 0; j < packetArray[0]; j++) {
                int index = packetArray[j + 1] - 1;
                if (opt) {
                    // opt specifies if optimized transmission is to be used
                    // if true, then field is appended to packet only if it's changed
                    if (!(values[i][index] == null) && isChanged[i][index]) {
                        tmp += values[i][index];
                    }
                } else {
                    if (!(values[i][index] == null)) {
                        tmp += values[i][index];
                    }
                }
                tmp += "^";
            }
        }
        return tmp;
    }

    public int getNumberOfRecords() {
        return numberOfRecords;
    }

    public void setNumberOfRecords(int numberOfRecords) {
        this.numberOfRecords = numberOfRecords;
    }

    public String getDateStamp() {
        return dateStamp;
    }

    public void setDateStamp(String dateStamp) {
        this.dateStamp = dateStamp;
    }

    /**
     * values[0] to values[2] are parsed as integers, so a non-numeric entry throws
     * NumberFormatException to the caller.
     */
    public void setMdepthValues(Object[] values) {

        // values[0] = position, values[1] = 1 for bid / 2 for ask, values[2] = action

        int position = Integer.parseInt(values[0].toString());

        int bidOrAsk = Integer.parseInt(values[1].toString());

        int action = Integer.parseInt(values[2].toString());

        // Actions 0 and 2 both store the array at its position, replacing any entry there, and
        // action 1 removes it. Other sides or actions change nothing, though a side's map is still
        // created the first time that side is named.
        switch (bidOrAsk) {
            case 1:
                if (bidMap == null) {
                    bidMap = new TreeMap<Integer, Object[]>();
                }
                switch (action) {
                    case 0:
                        bidMap.put(position, values);
                        break;
                    case 1:
                        bidMap.remove(position);
                        break;
                    case 2:
                        bidMap.put(position, values);
                        break;
                }
                break;
            case 2:
                if (askMap == null) {
                    askMap = new TreeMap<Integer, Object[]>();
                }
                switch (action) {
                    case 0:
                        askMap.put(position, values);
                        break;
                    case 1:
                        askMap.remove(position);
                        break;
                    case 2:
                        askMap.put(position, values);
                        break;
                }
                break;
        }

    }
	
	public int getSource() {
		return source;
	}
	
	public void setSource(int src) {
		source = src;
	}
}
