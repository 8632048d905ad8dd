package com.belmebex.ui.datagrid;

import static org.junit.Assert.assertEquals;

import java.awt.event.KeyEvent;
import java.lang.reflect.Proxy;

import org.junit.Test;

/**
 * DataTable over 30 records "R1".."R30" of one field, five data rows a screen. Needs a display
 * (xvfb-run).
 */
public class DataTableTest {

	@Test
	public void currentRecordIsTheRecordOfTheCursorRow() {
		int[] at = { 0 };
		DataInterface data = (DataInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { DataInterface.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getNumberOfRows": return 30;
					case "getNumberOfColumns": return 1;
					case "fieldValue": return "R" + (at[0] + 1);
					case "moveHome": at[0] = 0; return null;
					case "moveNext": at[0] += args == null ? 1 : (Integer) args[0]; return null;
					case "movePrev": at[0] -= args == null ? 1 : (Integer) args[0]; return null;
					case "EOF": return at[0] >= 30;
					case "BOF": return at[0] < 0;
					default: return null;
					}
				});
		DataTable table = new DataTable(null, data, "Records", 6, null, null, 0);
		table.initTable();
		// the cursor on the first data row
		assertEquals(1, table.getCurrentRecord());
		// on the third data row, and after Page Down on the first row of the next screen (R6)
		table.selectRow(3);
		assertEquals("R" + table.getCurrentRecord(), table.getCellValue(table.getCurrentRow(), 0));
		table.keyPressed(new KeyEvent(table, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_PAGE_DOWN, KeyEvent.CHAR_UNDEFINED));
		assertEquals("R" + table.getCurrentRecord(), table.getCellValue(table.getCurrentRow(), 0));
	}
}
