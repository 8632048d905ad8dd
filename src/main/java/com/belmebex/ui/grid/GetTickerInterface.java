/*
 * Callback a GetTicker window uses to insert a chosen ticker at a row, or to cancel.
 */
package com.belmebex.ui.grid;

public interface GetTickerInterface {
    public void insertNewTicker(int row, String exchange, String ticker);

    public void cancelOperation();
}
