/*
 * Supplies a Swing table with rows, where each row is a BELMEBEXTableRecord keyed by column header
 * text instead of by position. Cell reads and writes turn the column index into its header name
 * and go through the record, so values come back in the record's trimmed, upper-cased form. If two
 * headers share the same text, those columns share one stored value.
 */
package com.belmebex.ui.scrollingticker;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Table model backed by a list of BELMEBEXTableRecord rows
 */
public class BELMEBEXTableModel extends AbstractTableModel {

    ArrayList<BELMEBEXTableRecord> dataVector = null;
    String[] colHeaders = null;
    boolean isTableEditable = true;

    public BELMEBEXTableModel(String[] columns) {
        dataVector = new ArrayList<BELMEBEXTableRecord>();
        this.colHeaders = columns;
    }

    /*
     * Returns number of columns
     */
    public int getColumnCount() {
        return colHeaders.length;
    }

    /*
     * Returns number of rows present in the table
     */
    public int getRowCount() {
        return dataVector.size();
    }

    /*
     * Returns the value of the cell based on row and col numbers
     */
    public Object getValueAt(int row, int col) {
        BELMEBEXTableRecord record = dataVector.get(row);
        // The header string is the key into the record's map.
        String column = getColumnName(col);
        return record.getValue(column);
    }

    public void setValueAt(Object dataObj, int row, int col) {
        BELMEBEXTableRecord record = dataVector.get(row);
        String column = getColumnName(col);
        // Stores the value's string form and then notifies listeners so the cell repaints.
        record.setValue(column, dataObj.toString());
        fireTableCellUpdated(row, col);
    }

    public boolean isCellEditable(int row, int column)
    {
        // One flag governs every cell, whatever the row or column.
        return isTableEditable;
    }

    public String getColumnName(int index){
        return colHeaders[index];
    }

    /**
     * Appends an empty record, announces the insert, then fills it one cell at a time, so each
     * value also fires a cell update; data must have no more entries than there are column
     * headers.
     */
    public void addRow(String[] data){

        BELMEBEXTableRecord record = new BELMEBEXTableRecord();
        dataVector.add(record);
        int rowNo = getRowCount()-1;
        fireTableRowsInserted(rowNo, rowNo);

        if(data != null){
            for(int i=0; i<data.length; i++){
                setValueAt(data[i], rowNo, i);
            }
        }
    }

    public void updateRow(int row, BELMEBEXTableRecord record){
        // Replaces the whole record at that row rather than copying values into it.
        dataVector.set(row, record);
        fireTableRowsUpdated(row, row);
    }

    public BELMEBEXTableRecord getRecord(int row){
        return dataVector.get(row);
    }

    public void removeRow(int row){
        dataVector.remove(row);
        fireTableRowsDeleted(row, row);
    }

    public void isEditingEnabled(boolean isEditable){
        this.isTableEditable = isEditable;
    }
}
