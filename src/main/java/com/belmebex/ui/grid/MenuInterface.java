/*
 * Supplies context-menu options for a row or column header and handles the item picked.
 */
package com.belmebex.ui.grid;

public interface MenuInterface {
    public String[] getMenuOptions(boolean rowHeaderContextMenu, int rowColNo);

    public void selectItem(String option, int row, int col, boolean rowContextMenu);
}
