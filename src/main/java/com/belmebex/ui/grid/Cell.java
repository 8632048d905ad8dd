/*
 * Holds one grid cell's value, position, size, colors and selection state, and paints it with AWT.
 * The type field picks which value field getValue reads, and each setValue overload switches the
 * type to match its argument, so a cell shows one kind of value at a time. The text from getValue
 * feeds both bestFit, which measures a preferred size, and draw, which fills the background and
 * places the text and any image inside a clip according to the alignment. A class-wide switch set
 * by enableCellValueFormat makes string and formula values pass through a number formatter as they
 * are stored.
 */
package com.belmebex.ui.grid;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Shape;
import java.text.NumberFormat;
import java.util.Date;

public class Cell
{
	protected String tagName 		= "";
	protected String sVal 			= "";
	protected int iVal 				= 0;
	protected double dVal 			= 0;
	protected Date dateVal 			= null;
	protected Image iImage 			= null;
	/**
	 * Type code from the constants below; it decides which value field getValue, bestFit and draw
	 * use. The other value fields keep their old contents when the type changes.
	 */
	protected int type 				= Cell.STRING;

	/**
	 * Returned only while the type is FORMULA; the cell displays sVal, not this text.
	 */
	protected String formula;

	protected int precision 		= 2; //default precision .available for doubles only
	protected int left 				= 0;
	protected int top 				= 0;
	protected int width 			= 0;
	protected int height 			= 0;
	protected int alignment 		= LEFT;
	protected Color fg 				= Color.black;
	protected Color bg 				= Color.white;
	protected Color sfg 			= Color.white;
	protected Color sbg 			= Color.black;

	protected boolean isSelected	= false;
	protected boolean hidden 		= false;
	protected boolean is3D 			= false;
	/**
	 * Horizontal padding in pixels, split between the two sides. draw sets it to zero for good
	 * once the cell is no wider than the padding.
	 */
	protected int cellPad 			= 6;
	/**
	 * Stops setCellBrighter from lightening again on repeated calls; setting a new fg or bg color
	 * clears it.
	 */
	protected boolean isBrightColor = false;

	/**
	 * Both stay at -1 until their setters are called; nothing in this class reads them.
	 */
	protected int	fldIndex		= -1;
	protected int	fldType			= -1;
	protected boolean isPreviousValue = false;
	protected boolean isChangeColor = false;

	public static final int STRING 	= 1;
	public static final int INT 	= 2;
	public static final int DOUBLE 	= 3;
	public static final int DATE 	= 4;
	public static final int IMAGE 	= 5;
	public static final int FORMULA = 6; 

	public static final int LEFT 	= 0;
	public static final int RIGHT 	= 1;
	public static final int CENTER 	= 2;

	/**
	 * Used only by applyCellFormat, so each cell keeps its own formatter settings.
	 */
	private final NumberFormat nfCellVal = NumberFormat.getInstance();
	/**
	 * Static, so enabling it affects every Cell for later string and formula stores; values that
	 * are already stored are not reformatted.
	 */
	private static boolean applyCellValFormat = false;
	private boolean isFormatted = false;	

	/**
	 * Used only to measure width: bestFit makes numeric cells at least as wide as these strings,
	 * so short numbers do not give narrow columns.
	 */
	private static final String DOUBLEFORMAT = "00000.00";
	private static final String INTFORMAT    = "00000000";

	public Cell()
	{
		// Gives the empty cell a one-pixel area at (0,0), so contains matches only that point
		// until the cell is resized.
		width = 1;
		height = 1;
	}

	public Cell( String val, int wd, int ht )
	{
		type = Cell.STRING;
		sVal = val;
		width = wd;
		height = ht;
	}

	public Cell( int val, int wd, int ht )
	{
		type = Cell.INT;
		iVal = val;
		width = wd;
		height = ht;
	}

	/**
	 * The precision argument sets the number of fraction digits shown by getValue.
	 */
	public Cell( double val, int wd, int ht, int precision )
	{
		type = Cell.DOUBLE;
		dVal = val;
		this.precision = precision;
		width = wd;
		height = ht;
	}

	public Cell( Date val, int wd, int ht )
	{
		type = Cell.DATE;
		dateVal = val;
		width = wd;
		height = ht;
	}

	public Cell( Image val, int wd, int ht )
	{
		type = Cell.IMAGE;
		iImage = val;
		width = wd;
		height = ht;
	}

	public Cell( String val, String defVal, int wd, int ht )
	{
		type = Cell.FORMULA;
		formula = val;
		// The formula text is kept apart, and this default string is what getValue returns and
		// draw shows.
		sVal = defVal;
		width = wd;
		height = ht;
	}

	public String getValue()
	{
		if ( type == Cell.STRING || type == Cell.FORMULA )
		{
			return sVal;
		}
		else if ( type == Cell.INT )
		{
			return Integer.toString( iVal );
		}
		else if( type == Cell.DOUBLE )
		{
			// The minimum fraction digits pad the value; for example, precision 2 turns 3.5 into
			// 3.50, using the locale's decimal sign.
			NumberFormat nf = NumberFormat.getInstance();
			nf.setMinimumFractionDigits( precision );
			return nf.format( dVal );
		}
		else if( type == Cell.DATE )
		{
			return dateVal.toString();
		}
		else if( type == Cell.IMAGE )
		{
			return iImage.toString();
		}
		// Reached only for a type code set through setCellType that matches no constant; draw then
		// paints only the background.
		return null;
	}

	public Image getImage()
	{
		// A text cell can also carry an image that draw shows after the text, yet this returns
		// null for it.
		if( type != Cell.IMAGE ) return null;
		return iImage;
	}

	public void setImage( Image img )
	{
		iImage = img;
	}

	public void setValue( String val )
	{
		// Turns any cell, a formula cell included, into a plain string cell.
		type = Cell.STRING;
		sVal = val;		
		if(applyCellValFormat)
			applyCellFormat();
	}

	/** Reformats a numeric string value; non-numeric values are left as they are. **/
	private void applyCellFormat(){
		// Reset on every call so a success from an earlier value cannot carry over.
		isFormatted = false;		

		try {
			
			try {
				// Numeric strings are rewritten through the grouping formatter, so "1234567"
				// becomes "1,234,567" and later parses of sVal see the separators. Every fraction
				// digit is kept, so "83.2525" stays "83.2525".
				nfCellVal.setMaximumFractionDigits(Integer.MAX_VALUE);
				sVal = nfCellVal.format(Double.valueOf(sVal).doubleValue());	

				isFormatted = true;					
			} catch (NumberFormatException nfe) {
				isFormatted = false;
			} 

			// Reached only when the double parse failed; if the long parse fails too, sVal keeps
			// the text as given.
			if(!isFormatted){				
				try {					
					sVal = nfCellVal.format(Long.parseLong(sVal));										
				} catch (NumberFormatException nfe) {					
				} 
			}

		} catch (Exception e) {
		}
	}

	public void setValue( Image val )
	{
		type = Cell.IMAGE;
		iImage = val;
	}

	public void setValue( int val )
	{
		type = Cell.INT;
		iVal = val;
	}

	public void setValue( double val )
	{
		type = Cell.DOUBLE;
		dVal = val;
	}

	public void setValue( Date val )
	{
		type = Cell.DATE;
		dateVal = val;
	}

	public void setValue( String val , String defVal)
	{
		type = Cell.FORMULA;
		formula = val;
		sVal = defVal;
		if(applyCellValFormat)
			applyCellFormat();
	}

	public int getIntegerValue()
	{
		if ( type == Cell.INT )
		{
			return iVal;
		}
		// Integer.MAX_VALUE marks "not an INT cell", so callers cannot tell it apart from a stored
		// value of Integer.MAX_VALUE.
		return Integer.MAX_VALUE;
	}

	public double getDoubleValue()
	{
		if ( type == Cell.DOUBLE )
		{
			return dVal;
		}
		// Double.MAX_VALUE likewise marks "not a DOUBLE cell".
		return Double.MAX_VALUE;
	}

	public Date getDateValue()
	{
		if ( type == Cell.DATE )
		{
			return dateVal;
		}
		return null;
	}

	public String getFormula()
	{
		if ( type == Cell.FORMULA )
		{
			return formula;
		}
		return null;
	}


	public int getCellType()
	{
		return type;
	}

	public int getCellAlignment()
	{
		return alignment;
	}

	public int getCellWidth()
	{
		return width;
	}

	public int getCellHeight()
	{
		return height;
	}

	public void setCellBrighter()
	{
		// Applies the brighter background and darker text only once, until a color setter clears
		// the flag.
		if( isBrightColor ) return;
		bg = bg.brighter();
		fg = fg.darker();
		isBrightColor = true;
	}

	public int getCellPrecision()
	{
		return precision;
	}

	public Color getCellFgColor()
	{
		return fg;
	}

	public Color getCellBgColor()
	{
		return bg;
	}

	public Color getSelectionFgColor()
	{
		return sfg;
	}

	public Color getSelectionBgColor()
	{
		return sbg;
	}

	public int getLeft()
	{
		return left;
	}

	public int getTop()
	{
		return top;
	}

	public boolean getSelected()
	{
		return isSelected;
	}

	public void setSelected( boolean Select )
	{
		isSelected = Select;
	}

	public boolean get3D()
	{
		return is3D;
	}

	public void set3D( boolean threeD )
	{
		is3D = threeD;
	}

	public void setCellType( int v )
	{
		type = v;
	}

	public void setCellAlignment( int v )
	{
		alignment = v;
	}

	public void setCellWidth( int v )
	{
		width = v;
	}

	public void setCellHeight( int v )
	{
		height = v;
	}

	public void setCellPrecision( int v )
	{
		precision = v;
	}

	public void setCellFgColor( Color clr )
	{
		fg = clr;
		isBrightColor = false;
	}

	public void setCellBgColor( Color clr )
	{
		bg = clr;
		isBrightColor = false;
	}

	public void setSelectionFgColor( Color clr )
	{
		sfg = clr;
	}

	public void setSelectionBgColor( Color clr )
	{
		sbg = clr;
	}

	public void setLeft( int x )
	{
		left = x;
	}

	public void setTop( int y )
	{
		top = y;
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public void setVisible( boolean vis )
	{
		hidden = !vis;
	}

	public boolean contains( int x, int y )
	{
		// The bounds are half-open: with left 10 and width 5, x from 10 to 14 is inside and 15 is
		// outside.
		if ( ( x >= left ) && ( x < ( left + width ) ) && ( y >= top )
				&& ( y < ( top + height ) ) )
		{
			return true;
		}
		return false;
	}

	public Dimension bestFit( Graphics g )
	{
		if( g == null ) return null;
		if ( type != Cell.IMAGE )
		{
			FontMetrics f = g.getFontMetrics();
			int wd;
			String tmp = getValue();
			if (tmp == null || f == null) return null;
			if( type == Cell.DOUBLE )
			{
				// A short value such as "7.50" is measured as the wider template. The result then
				// adds cellPad plus 8 pixels of margin.
				wd = Math.max(f.stringWidth(tmp),f.stringWidth(Cell.DOUBLEFORMAT) );
			}
			else if( type == Cell.INT )
			{
				wd = Math.max(f.stringWidth(tmp),f.stringWidth(Cell.INTFORMAT) );
			}
			else
			{
				wd = f.stringWidth( tmp );
			}
			// The height adds the max descent to the font height, giving room below the baseline
			// that draw uses.
			return new Dimension( wd + cellPad + 8, f.getHeight() + f.getMaxDescent());
		}

		// Image cells take the image's own size; Image.getWidth and getHeight return -1 while that
		// size is not yet known.
		return new Dimension( iImage.getWidth( null ), iImage.getHeight( null ) );
	}

	public void draw( Graphics g )
	{
		String str = null;
		int tmpWidth = 0;

		if ( hidden || g == null ) {
			return;
		}

		// A selected cell uses the selection color pair for both its background and its text.
		if ( isSelected )
		{
			g.setColor( sbg );
		}
		else
		{
			g.setColor( bg );
		}

		if ( is3D )
		{
			g.fill3DRect( left, top, width, height, true );
		}
		else
		{
			g.fillRect( left, top, width, height );
		}

		if ( isSelected )
		{
			g.setColor( sfg );
		}
		else
		{
			g.setColor( fg );
		}

		if ( type != Cell.IMAGE )
		{
			str = getValue();
			
			if ( str == null ) {
				return;
			}
		}

		// Drops the padding when the cell is too narrow for it; the change stays for later draws.
		if( cellPad >= width )
			cellPad = 0;


		// The previous clip is saved so it can be restored at the end, keeping this cell's clip
		// from affecting later painting.
		Shape clipRect = g.getClip();
		g.setClip( left, top, width, height );

		FontMetrics f;
		if( ( f = g.getFontMetrics() ) == null ) {
			return;
		}
		
		switch ( alignment )
		{
		case Cell.CENTER:
			if ( type != Cell.IMAGE )
			{
				tmpWidth = 0;
				if( iImage != null )
				{
					tmpWidth = iImage.getWidth (null) + (cellPad / 2);
				}
				tmpWidth += f.stringWidth( str );
			}
			else
			{
				if( iImage != null )
					tmpWidth = iImage.getWidth( null );
			}
			// Gives half the free space as a negative offset: with text 40 wide and a cell 100
			// wide, (40 - 100) / 2 = -30, so drawing starts at left + 30.
			tmpWidth = ( tmpWidth - width ) / 2;
			break;
		case Cell.RIGHT:
			if ( type != Cell.IMAGE )
			{
				// The right margin is half the padding; an attached image adds its width plus
				// another half pad.
				tmpWidth = f.stringWidth( str ) + ( iImage!=null ? iImage.getWidth (null) + (cellPad / 2) : 0 ) + ( cellPad / 2 );
			}
			else
			{
				tmpWidth = iImage.getWidth( null );
			}
			// For text 40 wide with padding 6 in a cell 100 wide: 40 + 3 - 100 = -57, so the text
			// starts at left + 57 and ends 3 pixels before the right edge.
			tmpWidth -= width;
			break;
		case Cell.LEFT:
			// The negative value moves the text half the padding to the right, 3 pixels with the
			// default padding.
			tmpWidth = -( cellPad / 2 );
			break;

		}

		if ( type != Cell.IMAGE )
		{
			// x is left minus the alignment offset; the baseline sits 2 pixels above the max
			// descent from the bottom edge.
			g.drawString( str, left - tmpWidth, top + height - f.getMaxDescent() - 2 );
			if( iImage != null )
				g.drawImage( iImage, left - tmpWidth + f.stringWidth( str ) + ( cellPad / 2 ),
						top, null );
		}
		else
		{
			g.drawImage( iImage, left - tmpWidth, top, null );
		}
		g.setClip( clipRect );
	}

	public void setFieldIndex(int index){
		fldIndex = index;
	}

	public int getFieldIndex(){
		return fldIndex;
	}

	public void setFieldIndexType(int type){
		fldType = type;
	}

	public int getFieldIndexType(){
		return fldType;
	}

	public void setFieldPreviousValue(boolean on){
		isPreviousValue = on;
	}

	public boolean getFieldPreviousValue(){
		return isPreviousValue;
	}

	public void setFieldChangeColor(boolean on){
		isChangeColor = on;
	}

	public boolean getFieldChangeColor(){
		return isChangeColor;
	}	

	public static void enableCellValueFormat(boolean enable) {
		applyCellValFormat = enable;
	}

}
