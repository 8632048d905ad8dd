/*
 * Swing table model showing one row of connection counters per user. rowMap links each user name,
 * trimmed and upper-cased, to its row position, so callers can check whether a user is present,
 * fetch the row, or rewrite it by name. addRow appends rows, updateRow rewrites one row's columns
 * through setValueAt, and clear drops everything. Each change fires the matching table event so an
 * attached JTable repaints.
 */
package com.belmebex.util.viewer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

public class Diagnostics extends AbstractTableModel {

    /**
     * Column order here must match the case numbers in getValueAt, setValueAt, getColumnClass and
     * isCellEditable.
     */
    private final String[] COL_HEADS = new String[]{"INDEX", "USER", "PROTOCOL", "TYPE", "CONNECTED AT", "BUFFERED", "DROPED", "SENT"};
    /**
     * Per-column edit flags, all false at first. Only updateRow turns them on, and only briefly.
     */
    private boolean[] COL_HEADS_EDITABLE = new boolean[8];
    /**
     * Counter raised by each addRow and by each setValueAt on column 0, and reset by clear.
     * getValueAt shows it in column 0.
     */
    private long index = 0;
    /**
     * Next insert position. Rows are only appended or cleared all at once, so this equals the row
     * count.
     */
    private int idx = 0;
    private List<StatusRow> table;
    private Map<String, Integer> rowMap;

    public Diagnostics() {
        super();
        table = new ArrayList<StatusRow>();
        rowMap = new HashMap<String, Integer>();
    }

    @Override
    public String getColumnName(int column) {
        return COL_HEADS[column];
    }

    public int getColumnCount() {
        return COL_HEADS.length;
    }
    
    @Override
    public int getRowCount() {
        return table.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        StatusRow sRow = table.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return index;
            case 1:
                return sRow.getUser();
            case 2:
                return sRow.getProtocol();
            case 3:
                return sRow.getConnectionType();
            case 4:
                return sRow.getTimeStamp();
            case 5:
                return sRow.getBuffered();
            case 6:
                return sRow.getDropped();
            case 7:
                return sRow.getSent();
            default:
                return new Object();

        }
    }

    /**
     * Columns 0 and 5 to 7 report Long so the table renders them as numbers. All others report
     * String.
     */
    @Override
    public Class getColumnClass(int column) {
        if (column == 0 || column == 5 || column == 6 || column == 7) {
            return Long.class;
        } else {
            return String.class;
        }
    }

    /**
     * A column outside 0 to 7 throws ArrayIndexOutOfBoundsException.
     */
    public void setColumnEditable(int column, boolean flag) throws ArrayIndexOutOfBoundsException {

        COL_HEADS_EDITABLE[column] = flag;
    }

    /**
     * Column 0 is never editable, and an unknown column prints a message and returns false.
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        switch (column) {
            case 0:
                return false;
            case 1:
                return COL_HEADS_EDITABLE[column];

            case 2:
                return COL_HEADS_EDITABLE[column];

            case 3:
                return COL_HEADS_EDITABLE[column];

            case 4:
                return COL_HEADS_EDITABLE[column];

            case 5:
                return COL_HEADS_EDITABLE[column];

            case 6:
                return COL_HEADS_EDITABLE[column];
            case 7:
                return COL_HEADS_EDITABLE[column];
            default:
                System.out.println("invalid index");
                return false;
        }

    }

    /**
     * The user name is normalized the same way as in the lookups. Adding a second row for an
     * existing name points the map at the newer row, and the older row stays in the table.
     */
    public void addRow(StatusRow sRow) {
        index++;
        table.add(idx, sRow);
        rowMap.put(sRow.getUser().trim().toUpperCase(), idx++);
        fireTableRowsInserted(table.size() - 1, table.size() - 1);
    }

    /**
     * The delete event is fired before the lists are emptied, while the rows still exist.
     */
    public void clear() {
        fireTableRowsDeleted(0, table.size());
        table.clear();
        rowMap.clear();
        index = 0;
        idx = 0;
    }

    /**
     * The user must already be loaded. Otherwise rowMap.get returns null and unboxing it into int
     * throws NullPointerException. Every column except user and index is written, so one call
     * fires six cell-updated events.
     */
    public void updateRow(StatusRow sRow) {
        int rowid = rowMap.get(sRow.getUser().trim().toUpperCase());

        setColumnEditable(2, true);
        setValueAt(sRow.getProtocol(), rowid, 2);
        setColumnEditable(2, false);


        setColumnEditable(3, true);
        setValueAt(sRow.getConnectionType(), rowid, 3);
        setColumnEditable(3, false);

        setColumnEditable(4, true);
        setValueAt(sRow.getTimeStamp(), rowid, 4);
        setColumnEditable(4, false);

        setColumnEditable(5, true);
        setValueAt(sRow.getBuffered(), rowid, 5);
        setColumnEditable(5, false);

        setColumnEditable(6, true);
        setValueAt(sRow.getDropped(), rowid, 6);
        setColumnEditable(6, false);


        setColumnEditable(7, true);
        setValueAt(sRow.getSent(), rowid, 7);
        setColumnEditable(7, false);

    }

    public boolean isUserLoaded(String user) {
        return rowMap.containsKey(user.trim().toUpperCase());
    }

    public StatusRow getUserRow(String user) {
        if (rowMap.containsKey(user.trim().toUpperCase())) {
            return table.get(rowMap.get(user.trim().toUpperCase()));
        } else {
            return null;
        }
    }

    /**
     * Values for columns 1 to 4 must be String and for 5 to 7 must be Long, or the cast throws
     * ClassCastException. Column 0 ignores value and only raises the counter.
     */
    @Override
    public void setValueAt(Object value, int row, int column) {
        StatusRow sRow = table.get(row);
        switch (column) {
            case 0:
                index++;
                break;
            case 1:
                sRow.setUser((String) value);
                break;
            case 2:
                sRow.setProtocol((String) value);
                break;
            case 3:
                sRow.setConnectionType((String) value);
                break;
            case 4:
                sRow.setTimeStamp((String) value);
                break;
            case 5:
                sRow.setBuffered((Long) value);
                break;
            case 6:
                sRow.setDropped((Long) value);
                break;
            case 7:
                sRow.setSent((Long) value);
                break;
            default:
                System.out.println("invalid index");
        }
        fireTableCellUpdated(row, column);

    }
}
