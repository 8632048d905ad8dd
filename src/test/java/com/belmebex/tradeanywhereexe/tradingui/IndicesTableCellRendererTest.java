package com.belmebex.tradeanywhereexe.tradingui;

import static org.junit.Assert.assertEquals;

import java.awt.Color;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

/**
 * The indices window's cells take their colour from the change in the row's second column.
 */
public class IndicesTableCellRendererTest {

	private static Color colourOf(String change) {
		JTable table = new JTable(new DefaultTableModel(new Object[][] {{"NIFTY", change}}, new Object[] {"Symbol", "Change"}));
		return new IndicesTableCellRenderer().getTableCellRendererComponent(table, "NIFTY", false, false, 0, 0).getForeground();
	}

	@Test
	public void theChangeSetsTheColourAndAChangeWithNoNumberCountsAsNone() {
		assertEquals(Color.GREEN, colourOf("22150.50 (+35.25)"));
		assertEquals(Color.RED, colourOf("22150.50 (-35.25)"));
		// a lone sign, as shown while no change is known
		assertEquals(Color.ORANGE, colourOf("22150.50 (-)"));
	}
}
