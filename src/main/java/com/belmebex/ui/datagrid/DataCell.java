/*
 * Holds one grid cell's value in one of several typed slots, chosen by the type code, together
 * with its bounds, colors, alignment and selection state, and paints it. The constructors and
 * setValue overloads set the type and fill the matching slot. getValue turns the active slot into
 * display text, and bestFit and draw both use that text to measure and paint the cell. A static
 * switch, shared by every cell, makes the string and formula setters rewrite numeric text through
 * a locale number format.
 */
package com.belmebex.ui.datagrid;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Shape;
import java.text.NumberFormat;
import java.util.Date;

/**
 *   Grid cell that holds a single typed value (string, number, date,
 *   image or formula) together with its position, size, colors and
 *   alignment, and draws itself.
 */

public class DataCell {

	/**
	 * Display text for STRING cells, and the default text shown for FORMULA cells; getValue
	 * returns it for both types.
	 */
	protected String sVal = "";

	protected int iVal = 0;

	protected double dVal = 0.0;

	protected Date dateVal = null;

	protected Image iImage = null;

	/**
	 * Selects which value slot is live. The typed getters return a sentinel (Integer.MAX_VALUE,
	 * Double.MAX_VALUE or null) when the type does not match theirs.
	 */
	protected int type = STRING;

	protected String formula;

	/**
	 * Minimum fraction digits for DOUBLE text. With the format's default maximum of three and an
	 * English locale, precision 2 shows 2.5 as 2.50 and 3.14159 as 3.142.
	 */
	protected int precision = 2;

	/**
	 * left, top, width and height form the cell rectangle in the drawing surface's coordinates,
	 * which contains and draw both use.
	 */
	protected int left = 0;

	protected int top = 0;

	protected int width = 0;

	protected int height = 0;

	protected int alignment = LEFT;

	protected Color fg = Color.black;

	protected Color bg = Color.white;

	/**
	 * Colors used in place of fg and bg while isSelected is true.
	 */
	protected Color sfg = Color.white;

	protected Color sbg = Color.black;

	protected boolean isSelected = false;

	protected boolean hidden = false;

	protected boolean is3D = false;
	
	/**
	 * Horizontal padding in pixels. Once the cell is no wider than the padding, draw sets it to 0
	 * for good, so it does not come back if the cell is widened later.
	 */
	protected int cellPad = 6;
	
	/**
	 * Set by setCellBrighter and cleared by either color setter, so brightening happens at most
	 * once per color assignment.
	 */
	protected boolean isBrightColor = false;
	
	/**
	 * fldIndex and fldType default to -1 and are only stored and returned here.
	 */
	protected int fldIndex = -1;
	
	protected int fldType = -1;
	
	protected boolean isPreviousValue = false;
	
	protected boolean isChangeColor = false;
	
	public final static int STRING = 1; // string

	public final static int INT = 2; // integer

	public final static int DOUBLE = 3; // double

	public final static int DATE = 4; // date

	public final static int IMAGE = 5; // image

	public final static int FORMULA = 6; // formula

	public final static int LEFT = 0; // left aligned item

	public final static int RIGHT = 1; // right aligned item

	public final static int CENTER = 2; // center aligned cell

	/**
	 * Per-cell format used by applyCellFormat. It uses the default locale with grouping, so 1234.5
	 * becomes 1,234.5 in an English locale.
	 */
	private final NumberFormat nfCellVal = NumberFormat.getInstance();
	
	/**
	 * Static, so enableCellValueFormat turns reformatting on or off for every cell at once. It
	 * only affects later string and formula setValue calls.
	 */
	private static boolean applyCellValFormat = false;

	private boolean isFormatted = false;
	
	/**
	 * With a 1x1 size, contains is true only at (left, top); a size of 0 would match no point.
	 */
	public DataCell() {
		width = 1;
		height = 1;
	}

	public DataCell(String val, int wd, int ht) {
		type = STRING;
		sVal = val;
		width = wd;
		height = ht;
	}

	public DataCell(int val, int wd, int ht) {
		type = INT;
		iVal = val;
		width = wd;
		height = ht;
	}

	public DataCell(double val, int wd, int ht, int precision) {
		type = DOUBLE;
		dVal = val;
		width = wd;
		height = ht;
		this.precision = precision;
	}

	public DataCell(Date val, int wd, int ht) {
		type = DATE;
		dateVal = val;
		width = wd;
		height = ht;
	}

	public DataCell(Image val, int wd, int ht) {
		type = IMAGE;
		iImage = val;
		width = wd;
		height = ht;
	}

	public DataCell(String val, String defVal, int wd, int ht) {
		type = FORMULA;
		formula = val;
		sVal = defVal;
		width = wd;
		height = ht;
	}

	public String getValue() {
		if (type == STRING || type == FORMULA) {
			return sVal;
		} else if (type == INT) {
			return Integer.toString(iVal);
		} else if (type == DOUBLE) {
			// A new format is built on each call. Setting the minimum also raises the maximum when
			// precision exceeds three, so every precision digit appears.
			NumberFormat nf = NumberFormat.getInstance();
			nf.setMinimumFractionDigits(precision);
			return nf.format(dVal);
		} else if (type == DATE) {
			return dateVal.toString();
		} else {
			return null;
		}
	}

	public Image getImage() {
		if (type != IMAGE) {
			return null;
		} else {
			return iImage;
		}
	}

	public void setImage(Image img) {
		iImage = img;
	}

	/**
	 * Always switches the cell to STRING, whatever type it held before.
	 */
	public void setValue(String val) {
		type = STRING;
		sVal = val;

		if(applyCellValFormat){
			applyCellFormat();
		}		
	}

	/**
	 * Reformats the string value as a number if it parses as a double
	 * or a long; otherwise leaves it unchanged.
	 */
	private void applyCellFormat() {
		// Double parsing is tried first, so integer text such as "42" is also formatted there.
		// Only text that Double.valueOf rejects reaches the long attempt.
		isFormatted = false;

		// A null sVal makes Double.valueOf throw NullPointerException, which the outer catch
		// swallows, so sVal stays null.
		try{
			try {
				// Every fraction digit is kept, so "83.2525" stays "83.2525".
				nfCellVal.setMaximumFractionDigits(Integer.MAX_VALUE);
				sVal = nfCellVal.format(Double.valueOf(sVal).doubleValue());
				isFormatted = true;
			} catch (NumberFormatException nfex) {
				isFormatted = false;
			}

			// Text that neither parser accepts, including already grouped text such as "1,234.5",
			// is left unchanged.
			if(!isFormatted){
				try{
					sVal = nfCellVal.format(Long.parseLong(sVal));
				} catch (NumberFormatException nfex) {
				}

			}	
		}catch(Exception ex){

		}

	}

	public void setValue(Image val) {
		type = IMAGE;
		iImage = val;
	}

	public void setValue(int val) {
		type = INT;
		iVal = val;
	}

	public void setValue(double val) {
		type = DOUBLE;
		dVal = val;
	}

	public void setValue(Date val) {
		type = DATE;

		dateVal = val;
	}

	/**
	 * The formula is kept as given; only the default display text is reformatted, and only when
	 * the static switch is on.
	 */
	public void setValue(String val, String defVal) {
		type = FORMULA;
		formula = val;
		sVal = defVal;

		if(applyCellValFormat){
			applyCellFormat();
		}		
	}

	/**
	 * Integer.MAX_VALUE is a sentinel for a non-INT cell, so it cannot be told apart from an INT
	 * cell that really holds that value.
	 */
	public int getIntegerValue() {
		if (type == INT) {
			return iVal;
		} else {
			return Integer.MAX_VALUE;
		}
	}

	public double getDoubleValue() {
		if (type == DOUBLE) {
			return dVal;
		} else {
			return Double.MAX_VALUE;
		}
	}

	public Date getDateValue() {
		if (type == DATE) {
			return dateVal;
		} else {
			return null;
		}
	}

	public String getFormula() {
		if (type == FORMULA) {
			return formula;
		} else {
			return null;
		}
	}

	public int getCellType() {
		return type;
	}

	public int getCellAlignment() {
		return alignment;
	}

	public int getCellWidth() {
		return width;
	}

	public int getCellHeight() {
		return height;
	}

	
	/**
	 * Lightens the background and darkens the text once. Repeated calls do nothing until a color
	 * setter clears the flag.
	 */
	public void setCellBrighter() {
		if(isBrightColor) { return; }
		
		bg = bg.brighter();
		fg = fg.darker();
		isBrightColor = true;
	}
	
	
	public int getCellPrecision() {
		return precision;
	}

	public Color getCellFgColor() {
		return fg;
	}

	public Color getCellBgColor() {
		return bg;
	}

	public Color getSelectionFgColor() {
		return sfg;
	}

	public Color getSelectionBgColor() {
		return sbg;
	}

	public int getLeft() {
		return left;
	}

	public int getTop() {
		return top;
	}

	public boolean getSelected() {
		return isSelected;
	}

	public void setSelected(boolean Select) {
		isSelected = Select;
	}

	public boolean get3D() {
		return is3D;
	}

	public void set3D(boolean threeD) {
		is3D = threeD;
	}

	public void setCellType(int v) {
		type = v;
	}

	public void setCellAlignment(int v) {
		alignment = v;
	}

	public void setCellWidth(int v) {
		width = v;
	}

	public void setCellHeight(int v) {
		height = v;
	}

	public void setCellPrecision(int v) {
		precision = v;
	}

	public void setCellFgColor(Color clr) {
		fg = clr;
		isBrightColor = false;
	}

	public void setCellBgColor(Color clr) {
		bg = clr;
		isBrightColor = false;
	}

	public void setSelectionFgColor(Color clr) {
		sfg = clr;
	}

	public void setSelectionBgColor(Color clr) {
		sbg = clr;
	}

	public void setLeft(int x) {
		left = x;
	}

	public void setTop(int y) {
		top = y;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setVisible(boolean vis) {
		hidden = !vis;
	}

	/**
	 * The bounds are half-open: with left 10 and width 5, x from 10 to 14 is inside and 15 is not.
	 */
	public boolean contains(int x, int y) {
		if (x >= left && x < (left + width) && y >= top && y < (top + height)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Text size is the string width plus cellPad plus 8 pixels, by the font height plus the
	 * maximum descent. Image cells report the image's own size. Returns null when there is no
	 * Graphics, no font metrics or no text.
	 */
	public Dimension bestFit(Graphics g) {
		if (g == null) {
			return null;
		}

		if (type != IMAGE) {
			FontMetrics f = g.getFontMetrics();
			String tmp = getValue();

			if (tmp == null || f == null) {
				return null;
			}

			return new Dimension(f.stringWidth(tmp) + cellPad + 8,
					f.getHeight() + f.getMaxDescent());
		} else {
			return new Dimension(iImage.getWidth(null), iImage.getHeight(null));
		}
	}

	public void draw(Graphics g) {

		String str = null;
		int tmpWidth = 0;

		if (hidden || g == null) {
			return;
		}

		// The background is filled before the null-text check below, so a cell with no text still
		// paints its color.
		if (isSelected) {
			g.setColor(sbg);
		} else {
			g.setColor(bg);
		}

		if (is3D) {
			g.fill3DRect(left, top, width, height, true);
		} else {
			g.fillRect(left, top, width, height);
		}

		if (isSelected) {
			g.setColor(sfg);
		} else {
			g.setColor(fg);
		}

		if (type != IMAGE) {
			str = getValue();

			if (str == null) {
				return;
			}
		}

		if (cellPad >= width) {
			cellPad = 0;
		}

		// The clip is narrowed to the cell so that long text or images are cut at its edge, then
		// restored at the end.
		Shape clipRect = g.getClip();

		g.setClip(left, top, width, height);

		FontMetrics f;

		if ((f = g.getFontMetrics()) == null) {
			return;
		}

		// tmpWidth is subtracted from left to get the x of the content. LEFT gives -cellPad/2, so
		// with a padding of 6 the text starts 3 pixels in.
		switch (alignment) {
		case LEFT:
			tmpWidth = -cellPad / 2;
			break;

		// Content width minus cell width. For width 100, a 40-pixel string and padding 6, tmpWidth
		// is 43 - 100 = -57, so the text starts at left + 57 and ends 3 pixels short of the right
		// edge. A non-null image on a text cell is counted with its gap.
		case RIGHT:
			if (type != IMAGE) {
				tmpWidth = f.stringWidth(str)
						+ (iImage != null ? iImage.getWidth(null) + cellPad / 2
								: 0) + cellPad / 2;
			} else {
				tmpWidth = iImage.getWidth(null);
			}
			
			tmpWidth -= width;
			break;

		// Half the spare space: width 100 and a 40-pixel string give (40 - 100) / 2 = -30, so the
		// text starts at left + 30.
		case CENTER:
			if (type != IMAGE) {
				tmpWidth = 0;

				if (iImage != null) {
					tmpWidth = iImage.getWidth(null) + cellPad / 2;
				}

				tmpWidth += f.stringWidth(str);
			} else {
				tmpWidth = iImage.getWidth(null);
			}

			tmpWidth = (tmpWidth - width) / 2;
			break;
		}

		if (type != IMAGE) {
			// The baseline sits the maximum descent plus 2 pixels above the bottom edge, so
			// descenders stay inside the cell.
			g.drawString(str, left - tmpWidth, top + height
					- f.getMaxDescent() - 2);

			// On a text cell, an image is drawn just right of the text with a cellPad/2 gap,
			// aligned to the top.
			if (iImage != null) {
				g.drawImage(iImage, left - tmpWidth + f.stringWidth(str)
						+ (cellPad / 2), top, null);
			}
		} else {
			g.drawImage(iImage, left - tmpWidth, top, null);
		}

		g.setClip(clipRect);
	}

	
	public void setFieldIndex(int index) {
		fldIndex = index;
	}

	public int getFieldIndex() {
		return fldIndex;
	}

	public void setFieldIndexType(int type) {
		fldType = type;
	}

	public int getFieldIndexType() {
		return fldType;
	}

	public void setFieldPreviousValue(boolean on) {
		isPreviousValue = on;
	}

	public boolean getFieldPreviousValue() {
		return isPreviousValue;
	}
	
	public void setFieldChangeColor(boolean on) {
		isChangeColor = on;
	}

	public boolean getFieldChangeColor() {
		return isChangeColor;
	}
	
	/**
	 * Sets the static switch for all DataCell instances; values already stored are not
	 * reformatted.
	 */
	public static void enableCellValueFormat(boolean enable){
		applyCellValFormat = enable;
	}
	
}
