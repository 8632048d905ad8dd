/*
 * Contract for a row or ticker search window: filling its list, reading the selection or error,
 * and window control.
 */
package com.belmebex.ui.grid;

import java.awt.Rectangle;

public interface SelectRow {
    /**
     * Interface fields are implicitly static final, so isError is always false and SearchBy always
     * null. Implementers report state through the methods instead.
     */
    final boolean isError = false;
    final String SearchBy = null;

    public boolean fillList(String frameType, int columnValue);

    public boolean fillList(String sendToColumn, int columnValue, int selectedRowNo);

    public String getSelectedRow();

    public String getErrorString();

    public void selectedItemsinList();

    public String getSelectedTickers();

    public String getTickerList();

    public void show();

    public void setVisible(boolean booleanSeturl);

    public void dispose();


    public void setLocation(int x, int y);

    public Rectangle getBounds();

    public String getSearchBy();

    public boolean isSelected();

    public void setOkFind(boolean cancelValue);

    public boolean isOkFind();

    public String getExchangeName();
}
