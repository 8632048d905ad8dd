package com.belmebex.ui.datagrid;

import java.awt.event.KeyEvent;

/**
    * This interface must be implemented by the developer to handle
    * row, column and hot-key events.
    */

public interface DataTableEventInterface {
	public void moveRow(int row);
	public void moveCol(int col);
	public void hotKeyPressed(KeyEvent ke);
	public void saveColumnList();
}
