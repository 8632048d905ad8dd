/*
 * Builds a two-column grid of shortcut keys and their functions from the trading or non-trading
 * key list in the parameters. The grid is styled with the given colors, font and grid-line
 * settings and returned as a Panel.
 */
package com.belmebex.mp2kmobile;

import com.belmebex.ui.grid.Table;

import java.awt.Color;
import java.awt.Font;
import java.awt.Panel;

public class ShortcutKeysTable {

	public Panel createTable(Color dataBGColor,
														Color dataFGColor,
														Color titleBGColor,
														Color titleFGColor,
														boolean trading,
														ParametersInfoStub ParametersInfo,
														Font gridFont,
														boolean horizontalGridVisible,
														boolean vericalGridVisible,
														Color verticalGridlineColor,
														Color horizontalGridLineColor,
														Color windowBGColor) {

		 Table grid = null;
		 String[][] tableData = trading ?
                   ParametersInfo.withTradingTableData
											: ParametersInfo.woTradingTableData;
		 // Has one row more than the data, for the Key/Function header, so five entries give six
		 // rows; each data row needs at least two strings.
		 grid = new Table("Shorcut Keys...",
                                               tableData.length + 1,
                                               2, null);


		 grid.setCellValue(0, 0, "Key");
		 grid.setCellValue(0, 1, "Function");

		 grid.setRow3D(0, false);
		 grid.setCol3D(0, false);
		 grid.setFont(gridFont);

		 grid.setHorizGridLines(horizontalGridVisible);
		 grid.setVerticalGridLines(vericalGridVisible);

		 grid.setVerticalGridLineColor(verticalGridlineColor);
		 grid.setGridLineColors(horizontalGridLineColor,
														horizontalGridLineColor);

		 // Freezing one row keeps the header fixed above the data rows.
		 grid.setNumberOfFrozenRows(1);
		 grid.setNumberOfFrozenColumns(0);

		 grid.setRowAlignment(0, Table.CENTER);
		 grid.autoSizeRow(0);

		 grid.setTitleRowColor(titleFGColor,
														  titleBGColor);

		 grid.setwindowBgColor(windowBGColor);

		 // Grid row r takes data row r - 1, shifted past the header.
		 for(int row = 1; row < tableData.length + 1; row++) {
				for(int col = 0; col < 2; col++) {
					 grid.setCellColor(row, col, dataFGColor, dataBGColor);
					 grid.setCellValue(row, col, tableData[row - 1][col]);
				}
			 	grid.setRowAlignment(row, Table.LEFT);
		 }

		 return grid;

	}

}
