/*
 * Callbacks a grid uses for row and column moves, hot keys, column saving and sorting.
 */
package com.belmebex.ui.grid;

import java.awt.event.KeyEvent;

public interface TableEventInterface {

	void moveRow(int rowNumber);

	void moveCol(int colNumber);

	void hotKeyPressed(KeyEvent kE);

	void saveColumnList();

	void sortData(int colNo, boolean ascending);
}
