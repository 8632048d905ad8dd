package com.belmebex.tradeanywhereexe.tradingui;

import java.awt.Color;
import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Colours each cell by the sign of the price change held in model column 1.
 */
public class IndicesTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		// Column 1 is read whatever column is being rendered, so every cell in a row gets the same
		// colour.
		String priceChange = (String) table.getModel().getValueAt(row, 1);

		if (priceChange != null) {
			// Only the text between the first '(' and the first ')' is used when both are present.
			// For example, "12.50 (+1.20)" becomes "+1.20".
			int index = priceChange.indexOf('(');
			int index2 = priceChange.indexOf(')');
			if (index != -1 && index2 != -1) {
				priceChange = priceChange.substring(index + 1, index2);
			}
		}

		double change = 0.0;

		// A missing or blank change gets white on black, and no number is parsed.
		if (priceChange == null || priceChange.trim().equalsIgnoreCase("")) {
			comp.setBackground(Color.BLACK);
			comp.setForeground(Color.WHITE);
			return comp;
		} else {

			Object obj = null;
			NumberFormat formatter = NumberFormat.getInstance();
			// Grouping is turned off, so a comma is not taken as a thousands separator inside the
			// number.
			formatter.setGroupingUsed(false);

			// The first character is taken as the sign and the rest is parsed as the magnitude.
			// For example, "+1.20" gives indicator '+' and tmp "1.20", which parses to 1.2, so the
			// string becomes "+1.2". A change whose rest does not parse, such as a lone "-", stays 0.
			Character indicator = priceChange.charAt(0);
			String tmp = priceChange.substring(1, priceChange.length());
			try {
				obj = formatter.parse(tmp);
				priceChange = obj.toString();
				change = Double.valueOf(indicator + priceChange).doubleValue();
			} catch (Exception e) {
			}

			// Positive values show green, negative red and zero orange. Only the foreground is set
			// on this path.
			if (change > 0) {
				comp.setForeground(Color.GREEN);
			} else if (change < 0) {
				comp.setForeground(Color.RED);
			} else if (change == 0) {
				comp.setForeground(Color.ORANGE);
			}
			return comp;
		}

	}
}
