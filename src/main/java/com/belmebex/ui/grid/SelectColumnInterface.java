/*
 * Callback receiving a column choice with its form name and row, plus a request to restore focus.
 */
package com.belmebex.ui.grid;

public interface SelectColumnInterface {
    public void selectColumn(SelectColumn sC, String formName, int selectedRowNo);

    public void requesFocusOnLastObject();
}
