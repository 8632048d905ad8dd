package com.belmebex.ui.grid;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

import com.belmebex.ui.datagrid.DataCell;

/**
 * A grid cell with value formatting on groups the digits of a number it is given as text.
 */
public class CellTest {

	@Test
	public void formattingKeepsEveryFractionDigit() {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.US);
		Cell.enableCellValueFormat(true);
		DataCell.enableCellValueFormat(true);
		try {
			Cell cell = new Cell();
			cell.setValue("1234.5678");
			assertEquals("1,234.5678", cell.getValue());
			cell.setValue("83.25");
			assertEquals("83.25", cell.getValue());
			DataCell dataCell = new DataCell();
			dataCell.setValue("1234.5678");
			assertEquals("1,234.5678", dataCell.getValue());
		} finally {
			Cell.enableCellValueFormat(false);
			DataCell.enableCellValueFormat(false);
			Locale.setDefault(locale);
		}
	}
}
