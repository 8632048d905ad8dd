/*
 * Shows a dataset as a scrolling grid of DataCell objects on an AWT Panel. `rows` holds row 0 as
 * the title row of field names, followed by one screen of records. That buffer is reloaded from
 * the DataInterface cursor by retrieveRecords whenever the view scrolls, sorts, filters or
 * reloads, and firstVisibleRcdNo records which dataset record sits in row 1. paint draws into an
 * off-screen image: setRowColDimensions positions every cell and sets the scrollbars, drawTable
 * paints rows and grid lines, and the current-row cursor is then XOR-drawn on screen. Mouse and
 * key handlers sort on header clicks, resize and move columns with XOR rubber-band marks while
 * holdPaint blocks painting, open popup menus and navigate records. initTable must run before the
 * panel is painted, because `rows` stays null until then.
 */
package com.belmebex.ui.datagrid;

import com.belmebex.util.Fmt;
import com.belmebex.util.StringParser;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

public class DataTable extends Panel implements AdjustmentListener, ActionListener, MouseMotionListener, 
	MouseListener, KeyListener, MouseWheelListener {

	/**
	 * List of row lists; index 0 is the title row and every inner list holds one DataCell per
	 * column. Layout getters read row 0 or column 0 as the representative for a whole column or
	 * row.
	 */
	protected List rows;
		
	public String Title = null;
	protected Color titleFg=Color.white, titleBg=Color.blue;
	
	/**
	 * Mirrors currentRow after row navigation; selectedColumn of -1 means no column is selected.
	 */
	protected int selectedRow=0;
	protected int selectedColumn=-1;
	
	protected Color fg=Color.black,bg=Color.white;
	protected Color selectionfg=Color.white,selectionbg=Color.black;
	protected Color gridColor=Color.lightGray;
	protected Color selectedGridColor=Color.white;
	
	protected Scrollbar hScroll,vScroll;
	protected boolean hScrollVis=false,vScrollVis=false;
	
	/**
	 * Counts the title row too. retrieveRecords sets it to loaded records plus one, and
	 * setRowColDimensions later shrinks it to frozenRows + rowVisible, so it can be smaller than
	 * rows.size().
	 */
	public int numberOfRows=1;
	protected int numberOfColumns=15;
	
	/**
	 * With the default of 1, the title row and the first column stay drawn while the rest scrolls.
	 */
	protected int frozenColumns=1,frozenRows=1;
	
	protected int LeftOffset=1,TopOffset=1;
	protected int ColMargin=1, RowMargin=1;
	/**
	 * Index of the first scrolled column and row drawn right after the frozen ones.
	 */
	protected int firstColumn=1,firstRow=1;

	protected int tHeight,tWidth;  //for cursor in columm resizing
	protected boolean vertGridLines=true;
	protected boolean horizGridLines=true;

	protected PopupMenu menu = null;
	protected int menuRowNumber;
	protected int menuColNumber;
	protected boolean rowMenuSelection;
	
	/**
	 * Recomputed on every layout pass in setRowColDimensions; drawing and key navigation rely on
	 * them.
	 */
	protected int colVisible=0 , rowVisible=0;
	
	private Image offScreenImage = null;
	private Graphics offScreenGraphics = null;
    private Dimension offScreenSize = null;
    private Rectangle clipArea = null;
    /**
     * -1 means the next drawTable does a full repaint; otherwise, when Refresh is false, only this
     * row is redrawn.
     */
    private int invalidRowNumber = -1;
    /**
     * While true, paint returns immediately so the XOR marks drawn during drags are not painted
     * over.
     */
    public boolean holdPaint=false;
    
    private Dimension d;
    
    private Color titleRowFg = Color.black;
    private Color titleRowBg = Color.lightGray;
    
    private Color titleColFg = Color.black;
    private Color titleColBg = Color.white;;
    
	public static final int STRING=1, INT=2, DOUBLE=3, DATE=4, IMGAE=5;
	public static final int LEFT=0, RIGHT=1, CENTER=2;
	
	/**
	 * When false together with an invalidated row, drawTable repaints just that row; most state
	 * changes set it to true to force a full repaint.
	 */
	public boolean Refresh=true;
	public int currentRow=0;
	protected Color rowHighLightColor = Color.yellow;
	protected Color verticalGridColor = Color.lightGray;
	protected Color windowBgColor = Color.lightGray;
	/**
	 * Updated from the last mouse press and by drawRowCursor.
	 */
	protected int pointX=Integer.MIN_VALUE,pointY=Integer.MIN_VALUE;
	protected boolean isRowMoving=true,isColMoving=true;
	
	/**
	 * 1-based dataset record number shown in row 1, just under the title row; it also drives the
	 * vertical scrollbar value.
	 */
	private int firstVisibleRcdNo = 0;
	
	protected DataInterface dI=null;
	public List listOfAllFields=null;
	public List<String> visibleFields=null;
	
	/**
	 * sortColumn is -1 until a header is clicked; sortType cycles through the DataInterface sort
	 * constants.
	 */
	private int sortColumn=-1;
	private int sortType=DataInterface.NOSORT;
	
	private Image sortUp = null;
	private Image sortDn = null;
	
	private Dialog columnDialog=null; 
	private java.awt.List colList=null;
	
	/**
	 * Remembers which popup is open so actionPerformed knows where to forward a chosen item.
	 */
	private int menuType = 0;
	private static final int ROWMENU = 1;
	private static final int COLUMNMENU = 2;
	private static final int NOMENU = 0;
	
	private Frame parentFrame;
	/**
	 * Size of the row buffer including the title row, so at most maxRows - 1 records are loaded at
	 * once.
	 */
	private int maxRows = Integer.MIN_VALUE;
	
	protected DataTableEventInterface tableEvent=null;
	
	/**
	 * Set through enableUserInteraction; checked at the top of most event handlers.
	 */
	private boolean enableUserInteraction = true;
	
	/**
	 * Comma-separated field names that the Remove Column menu item refuses to remove.
	 */
	public String fixedFields = null;
	
	/**
	 * Cleared while rows or drawing are being changed and set again afterwards.
	 */
	public boolean isUpdate=true;
	
	protected Panel bottomPanel=null;

	protected int reportType=-1;
	
	/**
	 * Opens the dataset and builds the scrollbars and listeners, but loads no rows; initTable has
	 * to be called afterwards.
	 */
	public DataTable(Frame parent, DataInterface dataInterface, String name, int maxRows, String[] allFldList, String[] dispFldList, int reportType) {

		this.Title = name;
		this.parentFrame = parent;
		this.dI = dataInterface;
		this.maxRows = maxRows;
		// The dataset is opened first because constructTable asks it for the column count when no
		// display field list is given.
		dI.openDataset();
		this.listOfAllFields = parsevisibleFields(allFldList);
		this.visibleFields = parsevisibleFields(dispFldList);
		this.reportType = reportType;

		constructTable(maxRows);
		
		createBottomPanel();

	}

	/**
	 * A null layout lets resizeGrid place the scrollbars by hand. Making them non-focusable keeps
	 * keyboard focus on the panel, so the arrow keys reach keyPressed.
	 */
	private void constructTable(int nRows) {
		
		numberOfRows=nRows;
		// With no display list the grid shows every dataset column, in dataset order.
		if(visibleFields == null) this.numberOfColumns = dI.getNumberOfColumns();
		else numberOfColumns = visibleFields.size();
		setLayout(null);
		hScroll = new Scrollbar(Scrollbar.HORIZONTAL);
		vScroll = new Scrollbar(Scrollbar.VERTICAL);
		
		hScroll.setFocusable(false);
		vScroll.setFocusable(false);
		
		hScroll.addAdjustmentListener(this);
		vScroll.addAdjustmentListener(this);
		// The wheel listener is added to the vertical scrollbar as well, so wheeling over the bar
		// scrolls the records too.
		vScroll.addMouseWheelListener(this);

		hScroll.setSize(getBounds().width, 10);
		add(hScroll);
		add(vScroll);
		
		addMouseListener(this);
		addMouseMotionListener(this);
		addMouseWheelListener(this);
		addKeyListener(this);

		
	}

	/**
	 * Rebuilds `rows` from scratch: a title row of headings, then one screen of records starting
	 * at the first record.
	 */
	public void initTable() {

		isUpdate = false;

		List<String> columnHeadings;
		
		if(visibleFields==null) columnHeadings = dI.getFieldnames();
		else columnHeadings = visibleFields;
		
		rows = new ArrayList<>();
		List col;
	
		col = new ArrayList<>();
		rows.add(col);

		//set TitleRow
		for(int j=0; j<numberOfColumns; j++){
			
			if(columnHeadings != null) {
				// Headings come from the display list, or from the dataset's field names when no
				// display list is set.
				col.add(new DataCell(columnHeadings.get(j), STRING, 1));
			}
			else {
				// Used only when the dataset returns no field names: headings become "Field 1",
				// "Field 2" and so on.
				col.add(new DataCell("Field " + (j + 1), STRING, 1));
			}
		}
		// retrieveRecords leaves the dataset cursor just past the last loaded record, so the
		// cursor is sent home again afterwards to line up with currentRow 1.
		dI.moveHome();
		retrieveRecords();

		// The title row is drawn 3D to set it apart from the data rows.
		setRow3D(0, true);
		dI.moveHome();
		currentRow = 1;
		firstVisibleRcdNo = 1;
		setTitleRowColor(titleRowFg, titleRowBg);
		
		isUpdate = true;

	}

	/**
	 * Returns null for a null or empty array; elsewhere null means "use all dataset fields". Null
	 * entries are skipped and names are trimmed, so {" A ", null} gives ["A"].
	 */
	private List parsevisibleFields(String[] fldList) {
		
		List<String> vFields=null;
		
		if (fldList != null && fldList.length > 0) { 
			vFields = new ArrayList();
			for (int i=0; i < fldList.length; i++) if(fldList[i] != null) vFields.add(fldList[i].trim());
		}
		
		return vFields;
		
	}

	/**
	 * Only replaces the list; the grid itself does not change until reInitTable or initTable
	 * rebuilds it.
	 */
	public void setVisibleColumns(String[] cols) {
		
		if(cols != null) visibleFields = parsevisibleFields(cols);
		
	}
	
	public boolean isFocusTraversable(){
		return true;
	}
		
    public void setSelectedRowColor(Color sbg, Color sfg){
		selectionbg=sbg;
		selectionfg=sfg;
    }
    
	/**
	 * The old buffer is cleared before the caller's list is adopted; numberOfRows and
	 * numberOfColumns are left as they are.
	 */
	public void replaceContent(List content) {
		
		rows.clear();
		rows = null;
		rows = content;
		
	}

	public List getContent() {
		return rows;
	}
	
	public void addTableEventInterface(DataTableEventInterface tE) {
		tableEvent = tE;
	}
	
	/**
	 * Returns null when the cell is out of range or the panel has no Graphics yet (not
	 * displayable).
	 */
	public Dimension bestSize(int Column, int Row){

		Graphics g = getGraphics();

		if(Row < 0 || Row >= numberOfRows || Column < 0 || Column >= numberOfColumns){
			return null;
		}
		else{
			if(g==null) return null;

			List Col = (List) rows.get(Row);
			return ((DataCell)Col.get(Column)).bestFit(getGraphics());
		}
	}
	
	/**
	 * Takes the widest bestFit over every buffered row, title included. It stops early if a row is
	 * null; a column whose cells all measure 0 keeps its width.
	 */
	public void autoSizeColumn(int Column){

		int width=0;
		
		if(Column < 0 || Column > numberOfColumns){
			return;
		}
		else{
			for(int i=0; i<rows.size(); i++){
				List Col = (List) rows.get(i);
				if(Col == null) return;
				Dimension d = ((DataCell)Col.get(Column)).bestFit(getGraphics());
				if(d != null) width = Math.max(d.width, width);
			}
			if(width > 0) setColumnWidth(Column, width);
		}
	}

	/**
	 * Uses the tallest bestFit among the row's cells; a height of 0 leaves the row unchanged.
	 */
	public void autoSizeRow(int Row){

		int height=0;
		
		if(Row < 0 || Row > numberOfRows || rows.size()<=Row){
			return;
		}
		else{
			List Col = (List) rows.get(Row);
			if(Col == null) return;
			for(int i=0; i < Col.size(); i++){
				Dimension d = ((DataCell)Col.get(i)).bestFit(getGraphics());
				if(d != null) height = Math.max(d.height, height);
			}
			if(height > 0) setRowHeight(Row, height);
		}
	}
	

	/**
	 * Rows are sized before columns, across every row and column in range.
	 */
	public void autoSizeTable(){

		for(int i=0; i<numberOfRows;i++){
			autoSizeRow(i);
		}
		
		for(int i=0; i<numberOfColumns;i++){
			autoSizeColumn(i);
		}
		
	}


	/**
	 * Marks every buffered cell in the column, title included, and copies the current selection
	 * colors into each so the highlight matches them.
	 */
	private void selectColumn(int Column, boolean Select){

		if(Column < 0 || Column >= numberOfColumns){
			return;
		}
		else{
			DataCell c = null;

			for(int i=0; i < rows.size(); i++){
				List Col = (List) rows.get(i);
				if(Col == null) return;
				c = (DataCell)Col.get(Column);
				c.setSelectionBgColor(selectionbg);
				c.setSelectionFgColor(selectionfg);
				c.setSelected(Select);
			}
			if(Select) selectedColumn = Column;
			else selectedColumn = -1;
		}
		
	}

	public int getSelectedColumn(){
		return selectedColumn;
	}
	
	public int getSelectedRow() {
		return currentRow;
	}
	
	/**
	 * Clearing the old selection first is a no-op when selectedColumn is -1, because the private
	 * overload rejects out-of-range indexes.
	 */
	public void selectColumn(int Column){
		
		//Unselect preselected column
		selectColumn(selectedColumn, false);
		selectColumn(Column, true);
		
		selectedColumn = Column;
		
	}

	/**
	 * Moves the dataset cursor by the row difference so it stays on the record under currentRow.
	 * For example, going from row 2 to row 5 calls moveNext(3).
	 */
	public void selectRow(int Row){

		if(Row - currentRow > 0) dI.moveNext(Row - currentRow);
		else if(Row - currentRow < 0) dI.movePrev(currentRow - Row);
		selectedRow = Row;
		currentRow = Row;
		
	}
	

	/**
	 * Resets the scroll start and the current row to the first row after the frozen block.
	 */
	public void setNumberOfFrozenRows(int rows){ frozenRows = rows;
		firstRow = frozenRows;
		currentRow = frozenRows;
    }

    public int getNumberOfFrozenRows(){ return frozenRows; }

    public int getNumberOfFrozenColumns(){ return frozenColumns; }
    
    public void setNumberOfFrozenColumns(int cols){ frozenColumns = cols;
		firstColumn = frozenColumns;
	}

    public void setNumberOfRows(int rows){ numberOfRows = rows; };
    public int getNumberOfRows(){ return numberOfRows; };


    public void setNumberOfColumns(int cols){ numberOfColumns = cols; }
    public int getNumberOfColumns(){ return numberOfColumns; }
    
    /**
     * Row-wide setters apply to every column's cell; the matching getters read only column 0 of
     * that row.
     */
    public void setRow3D(int row, boolean threeD){
    	if(row < 0 || row >= numberOfRows){
			return;
    	}
		List Col = (List) rows.get(row); 
		for(int i=0; i<numberOfColumns; i++){
			DataCell c = (DataCell)Col.get(i); 
			c.set3D(threeD);
		}
    }
    
    /**
     * Returns false, rather than failing, for an out-of-range row.
     */
    public boolean getRow3D(int row){
    	if(row < 0 || row >= numberOfRows){
			return false;
    	}
		
    	List Col = (List) rows.get(row);	
		DataCell c = (DataCell)Col.get(0);
		
		return c.get3D();
    }
 
    public void setCol3D(int Column, boolean threeD){
    	if(Column < 0 || Column >= numberOfColumns){
			return;
    	}
		
		for(int i=0; i<numberOfRows; i++){
	    	List Col = (List) rows.get(i);	
			DataCell c = (DataCell)Col.get(Column); 
			c.set3D(threeD);
		}
    }
 
    public boolean getCol3D(int Column){
		if(Column < 0 || Column >= numberOfColumns){
			return false;
    	}
		
		List Col = (List) rows.get(0);	
		
		return ((DataCell)Col.get(Column)).get3D();
    }
 
    public boolean getHorizGridLines(){
    	return horizGridLines;
    }
    
    public void setHorizGridLines(boolean On){
    	horizGridLines = On;
    }
    
    public boolean getVerticalGridLines(){
    	return vertGridLines;
    }
    
    public void setVerticalGridLines(boolean On){
    	vertGridLines = On;
    }
    
    public void setRowAlignment(int row, int align){
    	if(row < 0 || row >= numberOfRows){
			return;
    	}
		List Col = (List) rows.get(row); 
		for(int i=0; i<numberOfColumns; i++){
			DataCell c = (DataCell)Col.get(i); 
			c.setCellAlignment(align);
		}
    }
    
    /**
     * Out-of-range rows return Integer.MAX_VALUE instead of a real alignment; the other layout
     * getters use the same sentinel.
     */
    public int getRowAlignment(int row){
    	if(row < 0 || row >= numberOfRows){
			return Integer.MAX_VALUE;
    	}
		
    	List Col = (List) rows.get(row);	
		
		return ((DataCell)Col.get(0)).getCellAlignment();
    }
 
    public void setColAlignment(int Column, int align){
    	if(Column < 0 || Column >= numberOfColumns){
			return;
    	}
		
		for(int i=0; i<numberOfRows; i++){
	    	List Col = (List) rows.get(i);	
			DataCell c = (DataCell)Col.get(Column); 
			c.setCellAlignment(align);
		}
    }
 
    public int getColAlignment(int Column){
		if(Column < 0 || Column >= numberOfColumns){
			return Integer.MAX_VALUE;
    	}
		
		List Col = (List) rows.get(0);	
		
		return ((DataCell)Col.get(Column)).getCellAlignment();
    }
 
    public void setRowHeight(int row, int Height){
    	if(row < 0 || row >= numberOfRows){
			return;
    	}
		List Col = (List) rows.get(row); 
		for(int i=0; i<numberOfColumns; i++){
			DataCell c = (DataCell)Col.get(i); 
			c.setCellHeight(Height);
		}
    }
    
    public int getRowHeight(int row){
    	if(row < 0 || row >= numberOfRows){
			return Integer.MAX_VALUE;
    	}
		List Col = (List) rows.get(row);	
		
		return ((DataCell)Col.get(0)).getCellHeight();
    }

    /**
     * Value comes from the last layout pass in setRowColDimensions.
     */
    public int getRowTop(int row){
    	if(row < 0 || row >= numberOfRows){
			return Integer.MAX_VALUE;
    	}
		List Col = (List) rows.get(row);	
		
		return ((DataCell)Col.get(0)).getTop();
    }

    public void setRowWidth(int row, int Width){
    	if(row < 0 || row >= numberOfRows){
			return;
    	}
		List Col = (List) rows.get(row); 
		for(int i=0; i<numberOfColumns; i++){
			DataCell c = (DataCell)Col.get(i); 
			c.setCellWidth(Width);
		}
    }
    
    public int getRowWidth(int row){
    	if(row < 0 || row >= numberOfRows){
			return Integer.MAX_VALUE;
    	}
		List Col = (List) rows.get(row);	
		
		return ((DataCell)Col.get(0)).getCellWidth();
    }

    /**
     * Reads the title cell with no range check, so the index must already be valid.
     */
    public boolean isColumnHidden(int Column){
    	DataCell c = null;

		c = (DataCell)((List)rows.get(0)).get(Column); 
		return c.isHidden();
    }

    /**
     * Stops at the end of the buffer or at a row that is too short, which lets it run while rows
     * are still being built.
     */
    public void setColumnWidth(int column,int width){
    	if(column < 0 || column >= numberOfColumns){
			return;
    	}
		
		for(int i=0; i<numberOfRows; i++){
			if(i == rows.size()) return;
	    	List Col = (List) rows.get(i);	
			if(column == Col.size()) return;
			DataCell c = (DataCell)Col.get(column); 
			c.setCellWidth(width);
		}
    }
    
    /**
     * Column width is read from the title cell; fillRow copies it into newly loaded cells.
     */
    public int getColumnWidth(int column){
		if(column < 0 || column >= numberOfColumns){
			return Integer.MAX_VALUE;
    	}
		
    	List Col = (List) rows.get(0);
		return ((DataCell)Col.get(column)).getCellWidth();
    }

    public int getColumnLeft(int column){
		if(column < 0 || column >= numberOfColumns){
			return Integer.MAX_VALUE;
    	}
		
    	List Col = (List) rows.get(0);	
		return ((DataCell)Col.get(column)).getLeft();
    }

    public void setColumnLeft(int column,int left){
    	if(column < 0 || column >= numberOfColumns){
			return;
    	}
		
		for(int i=0; i<numberOfRows; i++){
	    	List Col = (List) rows.get(i);	
			((DataCell)Col.get(column)).setLeft(left);
		}
    }
    
    public void setColumnHeight(int column,int height){
    	if(column < 0 || column >= numberOfColumns){
			return;
    	}
		
		for(int i=0; i<numberOfRows; i++){
	    	List Col = (List) rows.get(i);	
			((DataCell)Col.get(column)).setCellHeight(height);
		}
    }
    
    public int getColumnHeight(int column){
    	if(column < 0 || column >= numberOfColumns){
			return Integer.MAX_VALUE;
    	}
		
    	List Col = (List) rows.get(0);	
		return ((DataCell)Col.get(column)).getCellHeight();
    }

    public void setColumnType(int column,int type){
    	if(column < 0 || column >= numberOfColumns){
			return;
    	}
		
		for(int i=0; i<numberOfRows; i++){
	    	List Col = (List) rows.get(i);	
			((DataCell)Col.get(column)).setCellType(type);
		}
    }
    
    public int getColumnType(int column){
		if(column < 0 || column >= numberOfColumns){
			return Integer.MAX_VALUE;
    	}
		
    	List Col = (List) rows.get(0);
		return ((DataCell)Col.get(column)).getCellType();
    }

    /**
     * The colors are also stored for later use by insertColumn and createSortImages.
     */
    public void setTitleRowColor(Color cfg, Color cbg){
    	
    	titleRowFg = cfg; titleRowBg = cbg;
    	
		List Col = (List) rows.get(0);	
		for(int i=0; i<numberOfColumns; i++){
			DataCell c = (DataCell)Col.get(i); 
			c.setCellBgColor(cbg);
			c.setCellFgColor(cfg);
		}
    }
    
    /**
     * The title row (row 0) is excluded. The row is marked invalid so a later paint with Refresh
     * off redraws only this row.
     */
    public void setRowColor(int row, Color cfg, Color cbg, boolean paint){
    	if(row < 1 || row >= numberOfRows){
			return;
    	}
		List Col = (List) rows.get(row); 
		for(int i=0; i<numberOfColumns; i++){
			DataCell c = (DataCell)Col.get(i); 
			c.setCellBgColor(cbg);
			c.setCellFgColor(cfg);
		}
   		invalidateRow(row);
   		if(paint) repaint();
    }
  
    /**
     * Also excludes row 0, and does not repaint.
     */
    public void setCellColor(int row, int col, Color cfg, Color cbg){
    	if(row < 1 || row >= numberOfRows){
			return;
    	}
    	if(col < 0 || col >= numberOfColumns){
			return;
    	}
    	
		List Col = (List) rows.get(row); 
		DataCell c = (DataCell)Col.get(col); 
		c.setCellBgColor(cbg);
		c.setCellFgColor(cfg);
    }

    
    /**
     * Colors column 0 in every row, including the title row's first cell.
     */
    public void setTitleColumnColor(Color cfg, Color cbg){
    	
    	titleColFg = cfg; titleColBg = cbg;
    	
    	for(int i=0; i<numberOfRows; i++){
	    	List Col = (List) rows.get(i);	
			((DataCell)Col.get(0)).setCellBgColor(cbg);
			((DataCell)Col.get(0)).setCellFgColor(cfg);
			}
    }
    
    /**
     * Skips both column 0 and the title row, so only data cells in the column change.
     */
    public void setColumnColor(int column, Color cfg, Color cbg){
		if(column < 1 || column >= numberOfColumns){
			return;
    	}
		
		for(int i=1; i<numberOfRows; i++){
	    	List Col = (List) rows.get(i);	
			((DataCell)Col.get(column)).setCellBgColor(cbg);
			((DataCell)Col.get(column)).setCellFgColor(cfg);
		}
    }

    
    /**
     * Returns null when the row or column is out of range.
     */
    public Color getCellBgColor(int row, int column){
		if(column < 0 || column >= numberOfColumns){
			return null;
    	}
		if(row < 0 ||row >= numberOfRows){
			return null;
		}

    	List Col = (List) rows.get(row);	
		
		return ((DataCell)Col.get(column)).getCellBgColor();
    }
    
    public Color getCellFgColor(int row, int column){
		if(column < 0 || column >= numberOfColumns){
			return null;
    	}
		if(row < 0 ||row >= numberOfRows){
			return null;
		}

    	List Col = (List) rows.get(row);	
		
		return ((DataCell)Col.get(column)).getCellFgColor();
    }
    
    public void setCellBrighter(int row, int column){
		if(column < 0 || column >= numberOfColumns){
			return;
    	}
		if(row < 0 ||row >= numberOfRows){
			return;
		}

    	List Col = (List) rows.get(row);	
		
		((DataCell)Col.get(column)).setCellBrighter();
    }
    
    /**
     * Row 1 stands for the whole column, so this returns null until at least one record row is in
     * range.
     */
    public Color getColumnFgColor(int Column){
    	return getCellFgColor(1, Column);
    	}
    
    public Color getColumnBgColor(int Column){
    	return getCellBgColor(1, Column);
		}
    
    /**
     * Column 1 stands for the whole row.
     */
    public Color getRowFgColor(int Row){
    	return getCellFgColor(Row, 1);
    	}
    
    public Color getRowBgColor(int Row){
    	return getCellBgColor(Row, 1);
		}
    
    /**
     * Reads row 1, so the title row's own first cell is not consulted.
     */
    public Color getTitleColumnFgColor(){
    	return getCellFgColor(1, 0);
    	}
    
    public Color getTitleColumnBgColor(){
    	return getCellBgColor(1, 0);
		}
    
    /**
     * Row 0, column 1 represents the title row.
     */
    public Color getTitleRowFgColor(){
    	return getCellFgColor(0, 1);
    	}
    
    public Color getTitleRowBgColor(){
    	return getCellBgColor(0, 1);
		}
    
    public void setCellAlignment(int row,int column,int align){
		if(column < 0 || column > numberOfColumns){
			return;
    	}
		if(row < 0 || row >= numberOfRows){
			return;
		}
		List Col = (List) rows.get(row);	
		
		((DataCell)Col.get(column)).setCellAlignment(align);
    }
    
    /**
     * Returns null when the row or column is out of range.
     */
    public String getCellValue(int row, int column){
		if(column < 0 || column >= numberOfColumns){
			return null;
    	}
		if(row < 0 || row >= numberOfRows){
			return null;
		}

		List Col = (List) rows.get(row);	
		
		return ((DataCell)Col.get(column)).getValue();
    }
 
    /**
     * Each overload hands the value to the DataCell unchanged.
     */
    public void setCellValue(int row, int column, String Value){
		if(column < 0 || column > numberOfColumns){
			return;
    	}
		if(row < 0 || row >= numberOfRows){
			return;
		}

		List Col = (List) rows.get(row);	
		
		((DataCell)Col.get(column)).setValue(Value);
  
    }

    public void setCellValue(int row, int column, int Value){
		if(column < 0 || column >= numberOfColumns){
			return;
    	}
		if(row < 0 || row >= numberOfRows){
			return;
		}

		List Col = (List) rows.get(row);	
		
		((DataCell)Col.get(column)).setValue(Value);
  
    }

    public void setCellValue(int row, int column, double Value){
		if(column < 0 || column >= numberOfColumns){
			return;
    	}
		if(row < 0 || row >= numberOfRows){
			return;
		}

		List Col = (List) rows.get(row);	
		
		((DataCell)Col.get(column)).setValue(Value);
  
    }

    public void setCellValue(int row, int column, Date Value){
		if(column < 0 || column >= numberOfColumns){
			return;
    	}
		if(row < 0 || row >= numberOfRows){
			return;
		}

		List Col = (List) rows.get(row);	
		
		((DataCell)Col.get(column)).setValue(Value);
  
    }

    public void setCellValue(int row, int column, Image Value){
		if(column < 0 || column >= numberOfColumns){
			return;
    	}
		if(row < 0 || row >= numberOfRows){
			return;
		}

		List Col = (List) rows.get(row);	
		
		((DataCell)Col.get(column)).setValue(Value);
  
    }

    /**
     * Out-of-range cells report STRING.
     */
    public int getCellType(int row, int column){
		if(column < 0 || column >= numberOfColumns){
			return STRING;
    	}
		if(row < 0 || row >= numberOfRows){
			return STRING;
		}

    	List Col = (List) rows.get(row);	
		
		return ((DataCell)Col.get(column)).getCellType();
		
    }

    /**
     * Removes the row only from the display buffer; the dataset is not touched.
     */
    public void deleteRow(int row){
		if(row < 0 || row >= numberOfRows){
			return;
    	}

		if(rows.isEmpty()) return;

		rows.remove(row);
		Refresh = true;
		numberOfRows--;
		repaint();

    }

    /**
     * Refuses to remove the last column. visibleFields is not updated here, so callers must keep
     * it in step.
     */
    public void deleteColumn(int column){
		if(column < 0 || column >= numberOfColumns || numberOfColumns <= 1){
			return;
    	}

		for(int i=0; i<rows.size(); i++){
	    	List Col = (List) rows.get(i);	
				if(Col.isEmpty()) return;
				Col.remove(column);
		}
		Refresh = true;
		numberOfColumns--;

    }

    /**
     * Expects a List of DataCells with at least numberOfRows entries, such as the result of
     * getColumn, and inserts one cell per buffered row.
     */
    public void insertColumn(Object Column, int colNumber){
    	
		if(!(Column instanceof List)) return;
		
		List Cells = (List)Column; 

		if(Cells.size() < numberOfRows) return;
		
		// Any selection on the target index is cleared first so highlighted cells do not move with
		// the insert.
		if(colNumber == selectedColumn) selectColumn(colNumber, false);

		for(int i=0; i<Math.min(rows.size(), Cells.size()); i++){
	    	List Col = (List) rows.get(i);
			Col.add(colNumber, (DataCell)Cells.get(i)); 
		}
		
		Refresh = true;
		numberOfColumns++;
    }

    /**
     * Inserts blank cells. The title cell takes the title colors, and each cell copies its row's
     * height.
     */
    public void insertColumn(int column){
    	if(column < 0 || column >= numberOfColumns){
			return;
    	}

    	if(column == selectedColumn) selectColumn(column, false);

    	for(int i=0; i<numberOfRows; i++){
    		List<DataCell> Col = (List) rows.get(i);
    		DataCell c;

    		Col.add(column, c=new DataCell());
    		if(i == 0) { c.setCellBgColor(titleRowBg); c.setCellFgColor(titleRowFg); }
    		c.setCellHeight(getRowHeight(i));
    	}

    	Refresh = true;
    	numberOfColumns++;
    }
    
    /**
     * Appends one new cell per visible column, built from the record under the dataset cursor.
     * Height and width come from the title row, so new rows match the header layout, and the
     * column selection is reapplied.
     */
    private void fillRow(List<DataCell> row){
    	
    	if(row == null || dI == null) return;
    	
		DataCell d;
		
		String value;
		
		isUpdate=false;
				
		for(int j=0; j<numberOfColumns; j++){
			// Without a display list, fields are read by position; otherwise by name in display
			// order.
			if(visibleFields == null) value = dI.fieldValue(j);
			else value = dI.fieldValue(visibleFields.get(j));
			row.add(d=new DataCell(value, STRING, 1));
			d.setCellHeight(getRowHeight(0));
			d.setCellWidth(getColumnWidth(j));
			if(j == selectedColumn) {
				d.setSelectionBgColor(selectionbg);
				d.setSelectionFgColor(selectionfg);
				d.setSelected(true);
			}
		}
		
    	isUpdate=true;

    }
    
    /**
     * Reuses the row's existing cells and overwrites their values. Colors reset to fg/bg, so
     * colors set per row are lost on each reload, except in the selected column.
     */
    private void replaceRow(List row){
    	
    	if(row == null || dI == null) return;

    	DataCell d;
    	String value;
    	
		isUpdate=false;
		
		for(int j=0; j < numberOfColumns; j++){
			if(visibleFields == null) value = dI.fieldValue(j);
			else value = dI.fieldValue(visibleFields.get(j));
			d = (DataCell)row.get(j); 
			d.setValue(value);
			if(j == selectedColumn) {
				d.setSelectionBgColor(selectionbg);
				d.setSelectionFgColor(selectionfg);
				d.setSelected(true);
			}
			else {
				d.setCellFgColor(fg);
				d.setCellBgColor(bg);
				d.setSelected(false);
			}
		}
		
    	isUpdate=true;

    }

    /**
     * Fills rows 1 to maxRows - 1 from the current dataset cursor, reusing existing row lists when
     * there are any. For example, with maxRows 20 and 5 records left, rows 1 to 5 are filled,
     * numberOfRows becomes 6 and leftover rows are trimmed. The cursor is left past the last
     * record read.
     */
    private void retrieveRecords(){
    	List<DataCell> col;
    	int i;
    	
    	// populate one screen of rows
    	
    	numberOfRows = maxRows;
    	
    	if(rows.size()>1) {
	    	for(i=1; i < numberOfRows && !dI.EOF(); i++) {
	    		if(i < rows.size()) replaceRow((List)rows.get(i));
	    		else { col = new ArrayList<DataCell>(); rows.add(col); fillRow(col); }
	    		// Row attributes are applied while the cursor is still on the record that filled
	    		// row i.
	    		dI.setRowAttributes(i);
	    		dI.moveNext();
	    	}
	    	
	    	numberOfRows = i;
	    	while(rows.size() > i) rows.remove(rows.size() - 1);
	    }
    	else {
    		for(i=1; i < numberOfRows && !dI.EOF(); i++) {
	    		col = new ArrayList<DataCell>();
	    		rows.add(col);
	    		fillRow(col);
	    		dI.setRowAttributes(i);
	    		dI.moveNext();
	    	}
    		// When the loop ran to maxRows, i already equals numberOfRows, so the value only
    		// changes if the data ran out first.
    		if(i< numberOfRows) numberOfRows = i;
    	}
    }

    /**
     * Drops every record row and keeps only the title row.
     */
    private void cleanAllData() {
    	
    	if(rows.size()<=1) return;
    	
    	numberOfRows = rows.size();
    	
		for(int i=1; i < numberOfRows; i++) {
			rows.remove(1);
		}
		
    }
   
    /**
     * Scrolls down one record: it moves to the next record and loads it into the last row while
     * dropping row 1. At end of file it steps back and returns false, so the cursor stays on the
     * last record.
     */
    private boolean appendRow() {

    	dI.moveNext();
    	if(dI.EOF()) {dI.movePrev(); return false;}
    	List Col = new ArrayList<DataCell>();
    	fillRow(Col);
    	rows.remove(1);
    	rows.add(numberOfRows - 1, Col);
    	dI.setRowAttributes(currentRow);

    	firstVisibleRcdNo ++;
    	
    	return true;
    	
    }
    
    /**
     * Mirror of appendRow: it loads the previous record into firstRow and drops the last row. At
     * the beginning of the file it steps forward again and returns false.
     */
    private boolean prependRow() {
    	
    	dI.movePrev(); 
    	if(dI.BOF()) {dI.moveNext(); return false;}
    	List Col = new ArrayList<DataCell>();
    	fillRow(Col);
    	rows.remove(numberOfRows - 1);
    	rows.add(firstRow, Col);
    	dI.setRowAttributes(currentRow);
    	
    	firstVisibleRcdNo --;
    
    	return true;

    }
    
    /**
     * firstVisibleRcdNo is 1-based and currentRow includes the title row. For example, first
     * record 11 with currentRow 3 gives 13.
     */
    public int getCurrentRecord() {
    	return firstVisibleRcdNo + currentRow - 1;
    }
    
    /**
     * Resolves the column index to a field name, sorts the dataset by it, then reloads from record
     * 1 with the cursor back on the first row. A wait cursor is shown meanwhile, and the caller's
     * cursor is restored on both exits.
     */
    public void sortData(int column, int type){
    	
    	String colName = null;

    	Cursor c = getCursor();
		isUpdate=false;
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		// Any failure while looking up the name leaves colName null, which ends the sort early.
		try{
	    	if(this.visibleFields==null) colName = (String) dI.getFieldnames().get(column);
	    	else colName = this.visibleFields.get(column);
		}
		catch(Exception e){}
    	
		if(colName ==null) {
			setCursor(c);
			this.isUpdate=false;
			return;
		}
		
			
    	dI.sort(colName, type);
		cleanAllData();
    	dI.moveHome();
    	retrieveRecords();
    	dI.moveHome();
		
		firstRow = 1;
		currentRow = 1;
		firstVisibleRcdNo = 1;
		
		Refresh = true;
		repaint();

		setCursor(c);
		isUpdate=true;

    }
    
    /**
     * Same reload sequence as sortData, but after filtering the dataset by the given field and
     * value lists.
     */
    public void filterData(List fieldNames, List values){
    	
    	String colName = null;

    	Cursor c = getCursor();
		isUpdate=false;
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
    	dI.filterData(fieldNames, values);
		cleanAllData();
    	dI.moveHome();
    	numberOfRows = maxRows;
		retrieveRecords();
    	dI.moveHome();
		
		firstRow = 1;
		currentRow = 1;
		firstVisibleRcdNo = 1;
		
		Refresh = true;
		repaint();

		setCursor(c);
		isUpdate=true;

    }


    /**
     * Returns a new list that holds the same DataCell objects as every buffered row, title
     * included, so changes to them show in the table.
     */
    public Object getColumn(int column){
		
		List Col,tmp;
		
		if(column < 0 || column >= numberOfColumns){
			return null;
    	}
		else{
			Col=new ArrayList<>();
			for(int i=0; i<rows.size(); i++){
				tmp = (List) rows.get(i);	
				Col.add(tmp.get(column));
			}
	
			return Col;
		}
    }
    
    public Object getRow(int row){
    	if(row < 0 || row >= numberOfRows){
			return null;
    	}
    	else{
    		return rows.get(row);	
    	}
    }
    
    
    /**
     * Sets every visible cell's left and top, counts the rows and columns that fit in pD, and sets
     * both scrollbars. Frozen rows are laid out first, then scrolled rows from firstRow. Each row
     * places its frozen columns, then the scrolled columns from firstColumn.
     */
    public Dimension setRowColDimensions(Dimension pD) {
    	// get the x,y position and Height & width of each row & column
    	int LeftPos, TopPos;

    	DataCell c=null;
    	int i,j;
    	
    	colVisible=0;
    	rowVisible=0;
    	
    	Dimension d = new Dimension(LeftOffset, TopOffset);

    	if(rows == null) return d;

    	LeftPos = LeftOffset;TopPos = TopOffset;

    	// populate frozen columns & rows
    	
		for(i=0; i < Math.min(numberOfRows,frozenRows); i++){
			List Col = (List) rows.get(i);		
			if(Col == null) return d;
			// Each row's x position restarts at LeftOffset, so all rows line up column by column.
			LeftPos = LeftOffset;

			for(j=0; j < Math.min(numberOfColumns,frozenColumns); j++){
				c = (DataCell)Col.get(j);
				c.setLeft(LeftPos);
				c.setTop(TopPos);
				LeftPos += c.getCellWidth() + (vertGridLines ? ColMargin : 0);
			}

			for(j = firstColumn; j < numberOfColumns; j++){
				c = (DataCell)Col.get(j);
				c.setLeft(LeftPos);
				c.setTop(TopPos);
				LeftPos += c.getCellWidth() + (vertGridLines ? ColMargin : 0);
			}

			// c is the row's last placed cell; its height is used as the row height.
			TopPos += c.getCellHeight() + (horizGridLines ? RowMargin : 0);
		}

    	// populate scrolling rows

		for(i = firstRow; i < Math.min(numberOfRows,rows.size()); i++){     
			List Col = (List) rows.get(i);
			if(Col == null) return d;	
			LeftPos = LeftOffset;

			for(j = 0; j < Math.min(numberOfColumns,frozenColumns); j++){
				c = (DataCell)Col.get(j);
				c.setLeft(LeftPos);
				c.setTop(TopPos);
				LeftPos += c.getCellWidth() + (vertGridLines ? ColMargin : 0);
				}

			for(j = firstColumn; j < Math.min(numberOfColumns, Col.size()); j++){
				c = (DataCell)Col.get(j);
				c.setLeft(LeftPos);
				c.setTop(TopPos);
				LeftPos += c.getCellWidth() + (vertGridLines ? ColMargin : 0);
			}

			TopPos += c.getCellHeight() + (horizGridLines ? RowMargin : 0);
			// With a 200px panel, a 15px scrollbar, a title ending at 22 and 20px rows plus 1px
			// margins, row n ends at 22 + 21n. Row 8 reaches 190 > 185, so rowVisible is 7. A row
			// that crosses the limit is positioned but not counted.
			if(TopPos > (pD.height - hScroll.getBounds().height)) break;
			rowVisible++;
		}
		

		// Buffered rows beyond the visible ones are left out of numberOfRows from here on.
		numberOfRows = frozenRows + rowVisible;
		dI.setRowAttributes(numberOfRows);
		
		d.width = LeftPos;
		d.height = TopPos;
		
		
		List Col = (List) rows.get(0);	
		if(Col == null) return d;
		// Counting starts at the left edge of the first scrolled title cell, and hidden columns
		// that fit are not counted.
		c = (DataCell)Col.get(firstColumn);
		LeftPos = c.left;

		for(j = firstColumn; j < numberOfColumns; j++){
			c = (DataCell)Col.get(j);
			LeftPos += c.getCellWidth() + (vertGridLines ? ColMargin : 0);
			if(LeftPos > pD.width ) break;
			if(!isColumnHidden(j)) colVisible++;
		}


		// Value is the first scrolled column, the thumb covers the visible columns, and the range
		// runs from frozenColumns to numberOfColumns.
		hScroll.setValues(firstColumn, colVisible,frozenColumns, numberOfColumns);
		hScroll.setBackground(bg);

			// Value is the first visible record; the range is the dataset's row count shifted by
			// the frozen rows, and a block step is one page of data rows.
			vScroll.setValues(firstVisibleRcdNo, numberOfRows - frozenRows, frozenRows, 
				dI.getNumberOfRows() + frozenRows);
			vScroll.setBlockIncrement(numberOfRows-frozenRows);
			vScroll.setEnabled(true);
			
			vScroll.setBackground(bg);

		return d;
    }
    
    
    public void setDrawMode(boolean refreshOn){
    	Refresh = refreshOn;
    }
    
    
    /**
     * Draws a horizontal line below each frozen row after the first and below each visible
     * scrolled row, then a vertical line ColMargin left of each frozen column after the first and
     * each visible scrolled column. A border goes round the whole area. Selected cells switch the
     * line to selectedGridColor.
     */
    public void drawGridLines(Graphics g, Dimension d){
    	// draw the grid lines
    	
    	List Col;
    	DataCell c=null;

    	isUpdate=false;
    	
    	int i;
    	// horiz grid lines
    	for(i=1; i < frozenRows && horizGridLines; i++){
			Col = (List) rows.get(i); 
			if(Col == null) break;
			c = (DataCell)Col.get(0);
			g.setColor(c.getSelected() ? selectedGridColor : gridColor);
			g.drawLine(LeftOffset, c.getTop() + c.getCellHeight(), d.width, c.getTop() + c.getCellHeight());
		}
    	for(i = firstRow; i < firstRow + rowVisible && horizGridLines; i++){
			Col = (List) rows.get(i); 
			if(Col == null) break; 
			c = (DataCell)Col.get(0);
			g.setColor(c.getSelected() ? selectedGridColor : gridColor);
			g.drawLine(LeftOffset, c.getTop() + c.getCellHeight(), d.width, c.getTop() + c.getCellHeight());
		}
    	
    	// vertical grid lines
		Col = (List) rows.get(0);
		if(Col == null) {
			isUpdate=true;
					return;
		}
		for(i=1; i < frozenColumns && vertGridLines; i++){
			c = (DataCell)Col.get(i);
			g.setColor(c.getSelected() ? selectedGridColor : verticalGridColor);
			g.drawLine(c.getLeft()-ColMargin, TopOffset, c.getLeft()-ColMargin, d.height);
		}

		for(i=firstColumn; i < firstColumn + colVisible && vertGridLines; i++){
			c = (DataCell)Col.get(i);
			g.setColor(c.getSelected() ? selectedGridColor : verticalGridColor);
			g.drawLine(c.getLeft()-ColMargin, TopOffset, c.getLeft()-ColMargin, d.height);
		}

		g.setColor(getForeground());
        g.drawRect(LeftOffset, TopOffset, d.width - LeftOffset, d.height - TopOffset);
        
        isUpdate=true;

    }

    public void setGridLineColors(Color gridColor, Color selectedGridColor){
    	this.gridColor = gridColor;
    	this.selectedGridColor = selectedGridColor;
    }
    
    public void setVerticalGridLineColor(Color gridColor){
    	this.verticalGridColor = gridColor;
    }
    
    /**
     * Draws one row's frozen cells and then its visible scrolled cells. The row is skipped when it
     * lies in the scrolled-off band between the frozen block and firstRow, or below the visible
     * range. clipArea is set to the row's band.
     */
    public void paintRow(Graphics g, int row){

    	List Col;
    	
    	if(row < 0 || (row >= frozenRows && row < firstRow) || row > firstRow + rowVisible ) return;
		Col = (List) rows.get(row);	
		if(Col == null) return;
		DataCell c=null;
		int j;
		
		isUpdate = false;
		clipArea = new Rectangle();
		
		c = (DataCell)Col.get(0);
		
		clipArea.x = 0;
		clipArea.width = getSize().width;
		clipArea.y = c.top;
		clipArea.height = c.height + RowMargin;

		// frozen columns
		for(j=0; j < Math.min(firstColumn + colVisible,frozenColumns); j++){
			c = (DataCell)Col.get(j);
			if(c == null) {
				isUpdate =true;
				return;
			}
			// Only the title cell of the sort column gets an arrow image, chosen by sortType;
			// every other cell has its image cleared.
			if(j == sortColumn && row == 0){
				if(sortType == DataInterface.ASCENDING) c.setImage(sortUp);
				else if(sortType == DataInterface.DESCENDING) c.setImage(sortDn);
				else c.setImage(null);
			}
			else c.setImage(null);

			c.draw(g);
		}

		// scrolled columns
		for(j = firstColumn; j < firstColumn + colVisible; j++){
			c =  (DataCell)Col.get(j);
			if(c == null) {
				isUpdate =true;
				return;
			}
			if(j == sortColumn && row == 0){
				if(sortType == DataInterface.ASCENDING) c.setImage(sortUp);
				else if(sortType == DataInterface.DESCENDING) c.setImage(sortDn);
				else c.setImage(null);
			}
			else c.setImage(null);
			
			c.draw(g);
		}
		
		isUpdate = true;

    }
    
    public void invalidateRow(int row) { invalidRowNumber = row; }

    /**
     * Layout runs first on each call, so positions always match the current size. Then either only
     * the invalidated row is repainted (when Refresh is off) or the background is cleared and
     * every frozen and visible row is drawn.
     */
    public void drawTable(Graphics g) {
    
    	Dimension pD = getSize();
    	
    	if(g==null) return;

    	d = setRowColDimensions(pD);

    	if(invalidRowNumber != -1 && !Refresh){
    		paintRow(g, invalidRowNumber);
    		drawGridLines(g, d);
    	}
    	else{
    		invalidRowNumber = -1;

    		g.getClip();
    		g.setColor(windowBgColor);
    		g.fillRect(0,0,pD.width,pD.height);
    		g.setColor(Color.black);

    		// Shrinking by one keeps the clip inside the panel's last pixel.
    		pD.width-=1; pD.height-=1;
    		g.clipRect(LeftOffset, TopOffset, pD.width,pD.height);
    		
    		// paint visble rows
    		for(int i=0; i < frozenRows; i++) paintRow(g, i);
    		for(int i=firstRow; i < firstRow + rowVisible; i++) paintRow(g, i);
    		drawGridLines(g, d);
		}

    }


    /**
     * Adds each column width plus ColMargin, then numberOfColumns again. Three 50px columns with
     * margin 1 give 153 + 3 = 156.
     */
    public int calculateTableWidth(){

		int width=0;
		for(int i=0; i<numberOfColumns; i++){
			width += getColumnWidth(i) + ColMargin;
		}
	
		return  (width + numberOfColumns);
    }
    
    /**
     * Sums the heights of the rows counted in numberOfRows, plus RowMargin for each.
     */
    public int calculateTableHeight(){
		
		int height=0;
		for(int i=0; i<numberOfRows; i++){
			height += getRowHeight(i) + RowMargin;
		}

		return (height);
    }
    
    /**
     * Stores the table size used as the length of the XOR guide lines during drags. It places the
     * horizontal scrollbar along the bottom and the vertical one on the right, each 15px thick. It
     * does nothing when the panel is not displayable.
     */
    public void resizeGrid(int x, int y, int width, int height){
    	Graphics g = getGraphics();
    	
    	if (g == null) return;
    	tWidth = calculateTableWidth();
    	tHeight = calculateTableHeight();

    		hScroll.setVisible(true);
    		hScroll.setEnabled(true);

			if( !hScroll.isVisible()) firstColumn = frozenColumns;
		
    		vScroll.setVisible(true);
    		if( !vScroll.isVisible()) firstRow = frozenRows;

    		Refresh = true;
			
    		hScroll.setBounds(x, height - 15, width, 15);
    		vScroll.setBounds(width - 15,TopOffset,15, height - (tWidth > width ? (TopOffset + 15) : (TopOffset + 15) ));
    }

    /**
     * AWT's default update clears the component before calling paint; calling paint directly
     * avoids that flash, since the off-screen image covers the whole area.
     */
    public void update(Graphics g) {
	    paint(g);

	}

    /**
     * Builds two 8x8 arrow images on the title background. sortDn gets a triangle with its point
     * at the bottom, sortUp one with its point at the top. The colors are taken once, when the
     * images are created.
     */
    private void createSortImages(){
		
		int upX[] = new int[]{0,8,4};
		int upY[] = new int[]{0,0,8};
		
		int downX[] = new int[]{8,0,4};
		int downY[] = new int[]{8,8,0};
		
		sortDn = createImage(8,8);
		Graphics iG =  sortDn.getGraphics();
		iG.setClip(0,0,8,8);
		iG.setColor(titleRowBg);
		iG.fillRect(0,0,8,8);
		iG.setColor(titleRowFg.brighter());
		iG.fillPolygon(upX, upY, 3);
		
		sortUp = createImage(8,8);
		iG =  sortUp.getGraphics();
		iG.setClip(0,0,8,8);
		iG.setColor(titleRowBg);
		iG.fillRect(0,0,8,8);
		iG.setColor(titleRowFg.brighter());
		iG.fillPolygon(downX, downY, 3);
    	
    }

    /**
     * The buffer is reallocated on the first paint and on every size change. Each time, the table
     * is auto-sized again and the scrollbars are placed again, so widths set by hand are
     * recomputed after a resize.
     */
    public synchronized void paint(Graphics g){
    	
    	Dimension d = getSize();
    	
    	if(holdPaint) return;
    	
    	if ( offScreenImage == null || d.width != offScreenSize.width || d.height != offScreenSize.height ) {
			offScreenImage = createImage( d.width, d.height );
			offScreenSize = d;
			offScreenGraphics = offScreenImage.getGraphics();
			autoSizeTable();
			resizeGrid(0, 0, d.width, d.height);
		}
    	
    	// Created here rather than in the constructor because createImage needs a displayable
    	// component.
    	if(sortUp == null || sortDn == null){
    		createSortImages();
    	}

		// The screen font is copied into the buffer so text is measured and drawn the same way.
		offScreenGraphics.setFont(g.getFont());

		if(offScreenGraphics != null){
			drawTable(offScreenGraphics);
		}
		else if(clipArea != null && invalidRowNumber != -1){
			g.setClip(clipArea);
		}
		else{
			g.setClip(0, 0, d.width, d.height);
		}

		g.drawImage(offScreenImage, 0, 0, null);
		// The row cursor is XOR-drawn straight onto the screen after the buffer is copied, so it
		// is never stored in the off-screen image.
		drawRowCursor(g, currentRow);
		
		// Clears the partial-repaint state so the next paint does a full redraw unless a row is
		// invalidated again.
		invalidRowNumber = -1;
		clipArea = null;
		
		updateRecordDisplayer();
		
    }

    /**
     * The horizontal bar only changes the first scrolled column. The vertical bar reloads the
     * buffer from record `value`: for 41, moveNext(40) after moveHome puts row 1 on record 41. The
     * cursor is then set back to that record, because retrieveRecords left it further on.
     */
    public void adjustmentValueChanged(AdjustmentEvent Ae) {
    	
    	if(!enableUserInteraction) return;
    	
		isUpdate =false;

		if(Ae.getSource().equals(hScroll)){
			firstColumn = hScroll.getValue();
		}
		else{
			dI.moveHome();
			firstVisibleRcdNo = vScroll.getValue();
        	dI.moveNext(firstVisibleRcdNo-1);
        	
        	selectedRow=firstRow=currentRow=frozenRows;
			retrieveRecords();
			
	    	dI.moveHome();
	    	dI.moveNext(firstVisibleRcdNo-1);
		}

		Refresh = true;
		repaint();
		isUpdate =true;
    }
    
    /**
     * Passes copies of the full and the visible field-name lists, with this table, to
     * ColumnSelector. When either list is null, the dataset's field names are used in its place.
     */
    public void showColumnList(){
    	
    	List tempAllFields = new ArrayList();
    	List allFields = listOfAllFields != null ? listOfAllFields : dI.getFieldnames();
    	for(int i = 0; i < allFields.size(); i++) tempAllFields.add(new String((String)allFields.get(i)));
    	List tempVisibleFields = new ArrayList();
    	List shownFields = visibleFields != null ? visibleFields : dI.getFieldnames();
    	for(int i = 0; i < shownFields.size(); i++) tempVisibleFields.add(new String((String)shownFields.get(i)));
    	new ColumnSelector(this.parentFrame, "Select Column for " + this.Title, this, tempAllFields, tempVisibleFields);
    	
    }
        
    /**
     * Builds a popup with the two fixed column items, whose "Column." commands actionPerformed
     * handles itself, followed by the options the dataset gives for the column. A "seperator"
     * entry becomes a divider, and the first null entry ends the list.
     */
    public void showColumnMenu(int x, int y, int colNumber){
        
		String[] options = dI.getColumnMenu(colNumber);

		menuColNumber = colNumber;
		menu = new PopupMenu();
        
        MenuItem mI=new MenuItem("Add Column");
        mI.setActionCommand("Column.Add Column");
        menu.add(mI) ;
        mI.addActionListener(this);

        mI=new MenuItem("Remove Column");
        mI.setActionCommand("Column.Remove Column");
        menu.add(mI) ;
        mI.addActionListener(this);
        
        if(options != null && options.length > 0) menu.addSeparator();
        
        for(int i=0; options != null && i < options.length && options[i]!=null; i++){
        	
        	if(options[i].equalsIgnoreCase("seperator")) menu.addSeparator();
        	else{
		        mI=new MenuItem(options[i]);
		        menu.add(mI);
		        mI.addActionListener(this);
        	}
        }
        
        // A PopupMenu needs a parent component before show; actionPerformed removes it again.
        add(menu);
		menuType = COLUMNMENU;
        menu.show(this, x, y);
    }
    
    /**
     * Shows nothing when the dataset returns null. Items get no explicit action command, so AWT
     * uses each label as the command passed to selectRowMenu.
     */
    public void showRowMenu(int x, int y, int rowNumber){
        
		String[] options = null;
		
		
		if((options = dI.getRowMenu(rowNumber)) == null) return;

		menuRowNumber = rowNumber;
		menu = new PopupMenu();
		
        for(int i=0; i < options.length && options[i]!=null; i++){
	        
        	if(options[i].equalsIgnoreCase("seperator")) menu.addSeparator();
        	else{
		        MenuItem mI=new MenuItem(options[i]);
	        	
		        menu.add(mI);
		        mI.addActionListener(this);
        	}
        }

        add(menu);
		menuType = ROWMENU;
        menu.show(this, x, y);
    }
    
    /**
     * Index of the column or row whose edge is under the pointer, set in mouseMoved and read in
     * mousePressed; -1 when none.
     */
    private int isOnColumnResize = -1;
    private int isOnRowResize = -1;
      
    /**
     * Start and previous pointer positions for XOR drags; redrawing at prev erases the last mark
     * before the new one is drawn.
     */
    private int startX, prevX;
    private int startY, prevY;
    private int mvHt,mvWd;
    
    public int mvColumn = -1;
    public int mvRow = -1;
    
    /**
     * Works only inside column 0's horizontal span. It returns row i when y lies between row i's
     * bottom and the top of the next non-hidden row; the last row uses a 2px band below it.
     */
    private int isOnResizeRow(int x, int y){
    	
    	DataCell c1 = (DataCell)((List) rows.get(0)).get(0);
    	if(x <= c1.getLeft() || x >= (c1.getLeft() + c1.getCellWidth())) return -1;
    	    	
    	for(int i = 0; i < rows.size(); i++) {
    		
    		c1 = (DataCell)((List) rows.get(i)).get(0);
    		
    		DataCell c2 = null;
			
    		for(int j = i + 1; j < rows.size(); j++){
    			c2 = (DataCell)((List)rows.get(j)).get(0);
    			if(!c2.isHidden()) break;
    		}
    				
    		if(c2 != null && y >= (c1.getTop() + c1.getCellHeight()) && y <= c2.getTop()) {
    			return i;
    		}
    		else if(c2 == null && y >= (c1.getTop() + c1.getCellHeight()) && y <= (c1.getTop() + c1.getCellHeight() + 2)){
    			return i;
    		}
    	}
		
    	return -1;
    	
    }
    
    /**
     * Works only within the title row's height. It returns column i when x lies between its right
     * edge and the next non-hidden column's left edge; the last column uses a 2px band.
     */
    private int isOnResizeColumn(int x, int y){
    	
    	DataCell c1 = (DataCell)((List) rows.get(0)).get(0);
    	if(y <= c1.getTop() || y > (c1.getTop() + getRowHeight(0))) return -1;
    	    	
    	for(int i = 0; i < numberOfColumns; i++) {
    		
    		c1 = (DataCell)((List) rows.get(0)).get(i);
    		
    		DataCell c2 = null;
			
    		for(int j = i + 1; j < numberOfColumns; j++){
    			c2 = (DataCell)((List)rows.get(0)).get(j);
    			if(!c2.isHidden()) break;
    		}
    				
    		if(c2 != null && x >= (c1.getLeft() + c1.getCellWidth()) && x <= c2.getLeft()) {
    			return i;
    		}
    		else if(c2 == null && x >= (c1.getLeft() + c1.getCellWidth()) && x <= (c1.getLeft() + c1.getCellWidth() + 2 )){
    			return i;
    		}
    	}
		
    	return -1;
    	
    }
    
    /**
     * Returns the index of the non-hidden title cell under the point, skipping columns scrolled
     * out of view, or -1.
     */
    private int isOnTitleRow(int x, int y){
    	
    	List Col = (List) rows.get(0);	
    	
    	for(int i=0; i < Col.size(); i++) {
    		if((i < frozenColumns || i >= firstColumn) && !((DataCell)Col.get(i)).isHidden() &&
    				((DataCell)Col.get(i)).contains(x, y)) return i;
    	}
    	
    	return -1;
    	
    }

    /**
     * Returns the index of the row that has any non-hidden cell under the point, so a click
     * anywhere on a row counts. Row 0 is included.
     */
    private int isOnTitleColumn(int x, int y){
    	
    	List v;
    	DataCell c;
    	
    	for(int i=0; i < rows.size(); i++) {
    		if(i < frozenRows || i >= firstRow) {
	    		v = (List) rows.get(i);
	    		for(int k=0; k < v.size(); k++){
	    			c = (DataCell)v.get(k);
	    			if(!c.isHidden() && c.contains(x,y)){
	    				return i;
	    			}
	    		}
    		}
    	}
    	
    	return -1;
    	
    }
    
    /**
     * The sort order cycles ascending, descending, unsorted for a repeated click on the same
     * header; clicking a new header starts ascending. A shift-click selects the column instead, a
     * click on a data row makes it current, and any other click clears the column selection.
     */
    public void mouseClicked(MouseEvent mE){
    	
    	int tmp;
    	
    	Point pt = mE.getPoint();

    	if((mE.getModifiers() & MouseEvent.BUTTON1_MASK) == 0) return;	// receive only left mouse clicks

    	if(isOnTitleRow(pt.x, pt.y) != -1 && isOnTitleColumn(pt.x, pt.y) != -1 && mE.getClickCount()==2){
    		autoSizeTable();
     		resizeGrid(0, 0, getSize().width, getSize().height);
     		repaint();
    	}
    	else if((tmp=isOnTitleRow(pt.x, pt.y)) != -1 && mE.getClickCount()==2){
    		autoSizeColumn(tmp);
    		resizeGrid(0, 0, getSize().width, getSize().height);
    		repaint();
    	}
    	else if((tmp=isOnTitleColumn(pt.x, pt.y)) != -1 && mE.getClickCount()==2){
    		autoSizeRow(tmp);
    		resizeGrid(0, 0, getSize().width, getSize().height);
    		repaint();
    	}
    	else if((tmp=isOnTitleRow(pt.x, pt.y)) != -1){
    		if((mE.getModifiers() & MouseEvent.SHIFT_MASK) != 0 ){
    			selectColumn(tmp);
    			repaint();
    		}
    		else{
        		if(sortColumn != -1 && (tmp == sortColumn )){
        			if(sortColumn == tmp && sortType == DataInterface.ASCENDING) sortType = DataInterface.DESCENDING;
        			else if(sortColumn == tmp && sortType == DataInterface.DESCENDING) sortType = DataInterface.NOSORT;
        			else if(sortColumn == tmp && sortType == DataInterface.NOSORT) sortType = DataInterface.ASCENDING;
        		}
        		else{
        			sortColumn = tmp;
    				sortType = DataInterface.ASCENDING;
        		}
        		
    			sortData(sortColumn, sortType);
    		}
    	}
    	else if((tmp=isOnTitleColumn(pt.x, pt.y)) != -1){
    		requestFocus();
    		selectRow(tmp);
    		repaint();
    	}
    	else if(selectedColumn != -1){
    		selectColumn(selectedColumn, false);
    		selectedColumn = -1;
			repaint();
    	}

    }
    
    /**
     * Starts one of three drags, depending on what mouseMoved last set: a column-edge guide line,
     * a row-edge guide line, or a moving title block. Each is drawn in XOR so drawing it again
     * erases it. holdPaint stops paint from wiping the marks.
     */
    public void mousePressed(MouseEvent mE){
    	
    	Point pt = mE.getPoint();
    	
    	if(!enableUserInteraction) return;

    	pointX = pt.x;
    	pointY = pt.y;
    	
    	if((mE.getModifiers() & MouseEvent.BUTTON1_MASK) == 0) return;	// receive only left mouse press
    	
    	Refresh = true;
    	
    	// column resize
    	if(isOnColumnResize != -1){
    		Graphics g = getGraphics();

    		prevX = startX = pt.x;

   			g.setXORMode(Color.white);
    		g.drawLine(prevX, TopOffset, prevX, TopOffset + tHeight);
   			holdPaint = true;
    	}
    	
    	// row resize
    	else if(isOnRowResize != -1){
    		Graphics g = getGraphics();

    		prevY = startY = pt.y;

    		g.setXORMode(Color.white);
    		g.drawLine(LeftOffset, prevY, LeftOffset + tWidth, prevY);
   			holdPaint = true;
    	}
    	
    	// column move
    	else if((mvColumn = isOnTitleRow(pt.x, pt.y)) != -1){
    		// Frozen columns cannot be dragged.
    		if(mvColumn < frozenColumns){
    			mvColumn = -1;
    			return;
    		}
    		
    		selectColumn(selectedColumn, false);
    		
    		DataCell c = (DataCell)((List) rows.get(0)).get(mvColumn);
    		
    		mvHt = c.getCellHeight();
    		mvWd = c.getCellWidth();
    		
    		startX = prevX = c.getLeft();
    		
    		Graphics g = getGraphics();

    		g.setXORMode(Color.white);
    		g.fillRect(prevX, TopOffset, mvWd, mvHt);
    		
   			holdPaint = true;
    	}
   		 
    }
    
    /**
     * Popups are checked first, because the popup trigger arrives on release on some platforms.
     * Otherwise it finishes whichever drag mousePressed started, erasing the XOR mark by drawing
     * it once more.
     */
    public void mouseReleased(MouseEvent mE){
    	
    	int i;

    	Point pt = mE.getPoint();
    	
    	if(!enableUserInteraction) return;

    	Refresh = true;
    	
    	// column show menu
		if((i=isOnTitleRow(pt.x, pt.y)) != -1 && mE.isPopupTrigger()){
    		showColumnMenu(mE.getX(), mE.getY(), i);
			holdPaint = false;
			repaint();
    	}
    	
    	// row show menu
    	else if((i=isOnTitleColumn(pt.x, pt.y)) != -1 && mE.isPopupTrigger()){
    		selectRow(i);
    		showRowMenu(mE.getX(), mE.getY(), i);
    		
			holdPaint = false;
			repaint();
    	}

    	// column resize
    	else if(isOnColumnResize != -1){
    		Graphics g = getGraphics();
   			g.setXORMode(Color.white);
    		g.drawLine(prevX, TopOffset, prevX, TopOffset + tHeight);
    		
			// New width is the old width plus the drag distance: width 80, press at 200 and
			// release at 230 gives 110. A release at or left of the column's left edge gives a
			// width of 1.
			int wd1 = pt.x <= getColumnLeft(isOnColumnResize) ? 1 : getColumnWidth(isOnColumnResize) + pt.x - startX;
			setColumnWidth(isOnColumnResize, wd1);
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            isOnColumnResize = -1;
            g.setPaintMode();
            resizeGrid(0, 0, getSize().width, getSize().height);
			holdPaint = false;
    		repaint();
    	
    	}
    	
    	// row resize
    	
    	else if(isOnRowResize != -1){
    		Graphics g = getGraphics();
    		g.setXORMode(Color.white);
    		g.drawLine(LeftOffset, prevY, LeftOffset + tWidth, prevY);
    		
			int ht1 = pt.y <= getRowTop(isOnRowResize) ? 1 : getRowHeight(isOnRowResize) + pt.y - startY;
			setRowHeight(isOnRowResize, ht1);
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            isOnRowResize = -1;
            g.setPaintMode();
            resizeGrid(0, 0, getSize().width, getSize().height);
			holdPaint = false;
    		repaint();
    	}
    	 
    	// column move
    	
    	else if(mvColumn != -1){
    		Graphics g = getGraphics();
    		g.setXORMode(Color.white);
    		g.fillRect(prevX, TopOffset, mvWd, mvHt);

    		// The drop point is clamped into the panel so the header hit test still works for
    		// releases outside it.
    		if(pt.x < 0) pt.x = 1; if(pt.y < 0) pt.y = 1;
    		if(pt.x > getSize().width) pt.x = getSize().width-1;
    		if(pt.y > getSize().height) pt.y = getSize().height-1;
    		
    		if((i=isOnTitleRow(pt.x, pt.y)) == -1) { holdPaint = false; repaint(); return; }
    		else{
    			// The column is deleted before it is inserted, so i indexes the list after
    			// removal. visibleFields is reordered the same way, so field names stay aligned
    			// with the cells.
    			if(i >= frozenColumns){
    				Object Col = getColumn(mvColumn);
    				if(isColMoving){
    					deleteColumn(mvColumn);
    					insertColumn(Col, i);
    					// With no display list, the full dataset field list becomes one here, so
    					// the new order can be stored.
    					if(visibleFields == null) visibleFields = new ArrayList<>(dI.getFieldnames());
    					visibleFields.add(i, visibleFields.remove(mvColumn));
    				}
    			}
    		}
    		
    		if(tableEvent != null) tableEvent.moveCol(mvColumn);
    		holdPaint = false;
    		repaint();
    		
    		if(tableEvent != null) tableEvent.saveColumnList();

    	}
    	
    }

    public void mouseEntered(MouseEvent mE){

    }

    public void mouseExited(MouseEvent mE){

    }
    

    /**
     * Moves the XOR mark of the drag in progress. The old mark is drawn again to erase it before
     * prev is updated and the new mark is drawn.
     */
    public void mouseDragged(MouseEvent mE){
    	
    	Point pt = mE.getPoint();

    	if(!enableUserInteraction) return;

    	if((mE.getModifiers() & MouseEvent.BUTTON1_MASK) == 0) return;	// receive only left mouse clicks
    	
	try{ 
		
		Refresh = true;    	
   	// column resize
    			
		if(isOnColumnResize != -1){
			// The guide line cannot pass left of the column's own left edge.
			if(pt.x <= getColumnLeft(isOnColumnResize))
				return;
				
    		Graphics g = getGraphics();
    		
    		g.setXORMode(Color.white);
    		g.drawLine(prevX, TopOffset, prevX, TopOffset + tHeight);
	    	prevX = pt.x;
    		g.drawLine(prevX, TopOffset, prevX, TopOffset + tHeight);
    	
    	}
    	
    	// row resize
    	
		else if(isOnRowResize != -1){
    		if(pt.y <= getRowTop(isOnRowResize)) return;
    		if(isOnRowResize > 0 && pt.y >= getRowTop(isOnRowResize - 1) + getRowHeight(isOnRowResize - 1)) return;

    		Graphics g = getGraphics();
    		g.setXORMode(Color.white);
    		g.drawLine(LeftOffset, prevY, LeftOffset + tWidth, prevY);
    		prevY = pt.y;
    		g.drawLine(LeftOffset, prevY, LeftOffset + tWidth, prevY);
    	}
		
     	// column move
    	else if(mvColumn != -1){
    		if(pt.x <= LeftOffset) return;
    		
     		Graphics g = getGraphics();
    		
    		g.setXORMode(Color.white);

    		g.fillRect(prevX, TopOffset, mvWd, mvHt);
    		prevX = pt.x;
    		g.fillRect(prevX, TopOffset, mvWd, mvHt);
    	}

    	// row move
    	else if(mvRow != -1){
    		if(pt.y > TopOffset){
    			Graphics g = getGraphics();
    			
    			g.setXORMode(Color.white);

    			g.fillRect(LeftOffset, prevY, mvWd, mvHt);
    			prevY = pt.y;
    			g.fillRect(LeftOffset, prevY, mvWd, mvHt);
    		}
    	}

    	
    
	} 
	catch(Exception e)
	{
	}
    }

    /**
     * Sets the pointer shape and the resize state for the next press; a column edge takes
     * precedence over a row edge. Leaving both areas clears both indexes.
     */
    public void mouseMoved(MouseEvent mE){


    	Point pt = mE.getPoint();

    	if(!enableUserInteraction) return;
    	
    	int tmp;
    	
    	if( (tmp=isOnResizeColumn(pt.x, pt.y)) != -1 ){
            setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
            isOnColumnResize = tmp;
    	}
    	else if( (tmp=isOnResizeRow(pt.x, pt.y)) != -1){
    		setCursor(new Cursor(Cursor.N_RESIZE_CURSOR));
            isOnRowResize = tmp;
    	}

    	else {
            isOnColumnResize = -1; isOnRowResize = -1; 
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    	}
    }
    	
    /**
     * Moves one record per event: a rotation of exactly 1 scrolls down, and every other value
     * scrolls up. Scrollbar.setValue keeps the value within the bar's range.
     */
    public void mouseWheelMoved(MouseWheelEvent mE) {
    	
    	if(mE.getWheelRotation() == 1)
    		vScroll.setValue(vScroll.getValue() + 1);
    	else
    		vScroll.setValue(vScroll.getValue() - 1);
    	
    	movedWheel();
    	
    }

    /**
     * Same reload as the vertical-scrollbar branch of adjustmentValueChanged, using the bar's
     * current value as the first visible record.
     */
    public void movedWheel(){

    	if(!enableUserInteraction) return;
    	
		isUpdate =false;

		dI.moveHome();
		firstVisibleRcdNo = vScroll.getValue();
    	dI.moveNext(firstVisibleRcdNo-1);
		
		selectedRow=firstRow=currentRow=frozenRows;
		retrieveRecords();

    	dI.moveHome();
    	dI.moveNext(firstVisibleRcdNo-1);
    	
		Refresh = true;
		repaint();
		isUpdate =true;

    }

    public void actionPerformed(ActionEvent aE){
    	
    	StringTokenizer sT=null;
    	
    	String tmpColName="";
    	
    	// The popup is detached on every action so the next menu starts from a fresh one.
    	if(menu != null){
    		remove(menu);
        	menu=null;
    	}
    	
    	// Without a display list, the full field list becomes one so the chosen column can be
    	// removed by index.
    	if(visibleFields == null && aE.getActionCommand().equalsIgnoreCase("Column.Remove Column")) visibleFields = new ArrayList<>(dI.getFieldnames());
    	
    	// The two fixed commands are checked before menuType, so they are handled here even though
    	// they come from the column popup.
    	if(aE.getActionCommand().equalsIgnoreCase("Column.Add Column")){
    		menuType  =NOMENU;
			showColumnList();
    	}

    	else if(aE.getActionCommand().equalsIgnoreCase("Column.Remove Column") && visibleFields.size()>2){
			menuType  =NOMENU;
    		
    		if(fixedFields != null){
    			sT = new StringTokenizer(fixedFields,",");
    			while(sT.hasMoreTokens())
    				if((tmpColName = sT.nextToken().trim()).equalsIgnoreCase(getCellValue(0, menuColNumber))) return;
    		}

    		visibleFields.remove(menuColNumber);
    		deleteColumn(menuColNumber);
    		if(tableEvent != null) tableEvent.saveColumnList();
    		Refresh = true;
    		repaint();
    		
    	}
    	
    	else if(menuType == COLUMNMENU){
			menuType  =NOMENU;
    		dI.selectColumnMenu(aE.getActionCommand(), menuColNumber);
    	}
    	
    	else if(menuType == ROWMENU){
			menuType  =NOMENU;
    		dI.selectRowMenu(aE.getActionCommand(), menuRowNumber);
    	}

    	else if(aE.getActionCommand().equalsIgnoreCase("SelectColumn.OK") && columnDialog != null){
    		String[] items = colList.getSelectedItems();
    		if(items!=null && items.length > 1){
    			visibleFields.clear();
    			for(int j=0; j<items.length; j++) visibleFields.add(items[j]);
    	    	numberOfColumns = visibleFields.size();  
    	    	Cursor c = getCursor();
    			rows.clear();
    			initTable();
    			autoSizeTable();
    			Refresh = true;
    			repaint();
    			setCursor(c);
    		}
    		columnDialog.dispose(); columnDialog=null;
    	}
    	else if(aE.getActionCommand().equalsIgnoreCase("SelectColumn.Cancel") && columnDialog != null){
    		columnDialog.dispose(); columnDialog=null;
       	}
    }
    
   public void setRowHighLightColor(Color clr){
	   rowHighLightColor = clr;
   }
   
   public int getCurrentRow(){
	   return currentRow;
   }
   
   /**
    * Draws the current-row frame in XOR mode, so drawing it again at the same row erases it. It
    * uses the width from the last layout pass and ignores rows outside the visible scrolled range.
    */
   private void drawRowCursor(Graphics scrG, int rowNo) {
	   
	   Graphics g = (scrG==null ? getGraphics(): scrG) ;
	   
	   if(g == null) return;

	   if(rowNo < firstRow || rowNo > firstRow  + rowVisible) return;
	   
	   int top = getRowTop(rowNo);
	   int ht = getRowHeight(rowNo)-1;
	   pointY = top + ht + getRowHeight(rowNo-1);
	   
	   g.setXORMode(Color.black);
 	   g.setColor(rowHighLightColor);
	   g.clipRect(0, top, d.width, ht+1);
	   g.drawRect(0, top, d.width, ht);
	   g.setPaintMode();
   }

   /**
    * Copies the visible rows, title included, as tab-separated text without quoting to the system
    * clipboard.
    */
   public void copy(){
		
		StringSelection tmp = new StringSelection(toString("\t", false));
		getToolkit().getSystemClipboard().setContents(tmp,tmp);

   }

   /**
    * Ctrl+C copies, the left and right arrows scroll columns, and the up and down arrows move the
    * current row. Home, End, Page Up and Page Down reload the buffer at a new first record, and
    * Escape clears the column selection. The dataset cursor is kept on the record under
    * currentRow.
    */
   public void keyPressed(KeyEvent kE){

		if(!enableUserInteraction) return;

		isUpdate =false;

		if(kE.getKeyCode() == KeyEvent.VK_C && kE.isControlDown()) {
			copy();
		}
		//Right arrow key
		else if(kE.getKeyCode() == KeyEvent.VK_RIGHT){

			hScroll.setValue(hScroll.getValue() + hScroll.getUnitIncrement());
			firstColumn = hScroll.getValue();
			
			Refresh = true;
			repaint();
		}

		//Left arrow key
		else if(kE.getKeyCode() == KeyEvent.VK_LEFT){

			hScroll.setValue(hScroll.getValue() - hScroll.getUnitIncrement());
			firstColumn = hScroll.getValue();
			
			Refresh = true;
			repaint();

		}

		//down arrow key
		else if(kE.getKeyCode()==KeyEvent.VK_DOWN){
	       	
			// Inside the visible rows the XOR frame is erased, the row moves, and the frame is
			// redrawn with no full repaint.
			if(currentRow < (firstRow + rowVisible -1)){
				drawRowCursor(null, currentRow);
				currentRow++;
				dI.moveNext();
				drawRowCursor(null, currentRow);
			 	selectedRow = currentRow;
			}
			else{
				// At the last row, appendRow scrolls by one record and the scrollbar follows
				// firstVisibleRcdNo.
				if(currentRow >= numberOfRows-1){
					appendRow();
					vScroll.setValue(firstVisibleRcdNo);
				}
				else {
					firstRow++;
					currentRow = firstRow + rowVisible -1;
					dI.moveNext();
				}
				
				Refresh = true;
				repaint();
			}
		}
		
		//up arrow key
		else if(kE.getKeyCode()==KeyEvent.VK_UP){
		
			if(currentRow > firstRow){
				drawRowCursor(null, currentRow);
				currentRow--;
				dI.movePrev();
				drawRowCursor(null, currentRow);
			 	selectedRow = currentRow;
			}
			else{
				// At the first data row, prependRow pulls in the previous record.
				if(currentRow == frozenRows){
					prependRow();
					vScroll.setValue(firstVisibleRcdNo);
				} 
				else {
					currentRow = --firstRow;
					dI.movePrev();
				}
				
				Refresh = true;
				repaint();
			}
		}
		
		//Home
		else if(kE.getKeyCode()==KeyEvent.VK_HOME){
			
			// Reloads from record 1 and puts the cursor back there to match currentRow 1.
			dI.moveHome();
			retrieveRecords();
	       	dI.moveHome();
			firstRow = 1;
			currentRow = 1;
			firstVisibleRcdNo = 1;
        	vScroll.setValue(firstVisibleRcdNo);
		
			Refresh = true;
			repaint();
		}
		//End
		else if(kE.getKeyCode() == KeyEvent.VK_END){
			// Chooses the first record so the last page ends on the last record. With 100 records
			// and numberOfRows 21: 100 - 21 + 1 + 1 = 81, so records 81 to 100 fill rows 1 to 20.
			// movePrev then steps back from past the end onto record 100.
			if(dI.getNumberOfRows()+1-numberOfRows >= 0){
				dI.moveHome();
				firstVisibleRcdNo = dI.getNumberOfRows() - numberOfRows + frozenRows + 1;
	        	dI.moveNext(firstVisibleRcdNo-1);
				
				retrieveRecords();
				dI.movePrev();
				
				currentRow = numberOfRows - 1;
				firstRow = numberOfRows - rowVisible;
	        	
				vScroll.setValue(firstVisibleRcdNo);
				
				Refresh = true;
				repaint();
			}
		}
		//page up
		else if(kE.getKeyCode()==KeyEvent.VK_PAGE_UP){
			// Steps back one page (the block increment, set to the visible data rows) and clamps
			// to record 1. From 41 with a page of 20 it goes to 21.
			if(firstVisibleRcdNo > 0){
				firstVisibleRcdNo -= vScroll.getBlockIncrement();
				if(firstVisibleRcdNo < 1) firstVisibleRcdNo = 1;

				dI.moveHome();
				dI.moveNext(firstVisibleRcdNo-1);
				
				retrieveRecords();
				dI.moveHome();
	        	dI.moveNext(firstVisibleRcdNo-1);
	        	
	        	currentRow = firstRow=selectedRow=frozenRows;
				Refresh = true;
				repaint();
			}
		}
		//next screen
		else if(kE.getKeyCode()==KeyEvent.VK_PAGE_DOWN){
			
			// Moves on a page only if the new first record exists, then clamps so the last page
			// ends on the last record. With 100 records, numberOfRows 21 and first 91, 91 + 20 >
			// 100 gives 100 - 21 + 2 = 81.
			if( (firstVisibleRcdNo + vScroll.getBlockIncrement()) <= dI.getNumberOfRows()){
				firstVisibleRcdNo += vScroll.getBlockIncrement();
				if((firstVisibleRcdNo + numberOfRows - 1) > dI.getNumberOfRows()) firstVisibleRcdNo = dI.getNumberOfRows() - numberOfRows + frozenRows + 1;
				
				dI.moveHome();
	        	dI.moveNext(firstVisibleRcdNo-1);
				retrieveRecords();
				
	        	dI.moveHome();
	        	dI.moveNext(firstVisibleRcdNo-1);
	        	
	        	currentRow = firstRow=selectedRow=frozenRows;
				
				Refresh = true;
				repaint();
			}
		}
		else if(kE.getKeyCode() == KeyEvent.VK_ESCAPE  ){
			if(selectedColumn != -1){
	    		selectColumn(selectedColumn, false);
				Refresh = true;
				repaint();
	    	}
		}
		else if( (kE.getKeyCode() == KeyEvent.VK_SPACE && kE.isControlDown())
			|| (kE.getKeyCode() == KeyEvent.VK_F10 && kE.isShiftDown())
			|| (kE.getKeyCode() == 525 && kE.getModifiers() == 0) 
		){
			showRowMenu(getRowWidth(currentRow), getRowTop(currentRow), currentRow);
			holdPaint = false;
		}
		isUpdate =true;
   }

   public void keyTyped(KeyEvent kE){

   }
   
   public void keyReleased(KeyEvent kE){

   }
   
   /**
    * Matches header text ignoring case and returns the first matching column, or -1.
    */
   public int findColumnNumber(String colName){
	   List headerCells = getHeaderCellsList();
	   
	   if(headerCells == null) return -1;
	   
	   for(int i=0;i<headerCells.size();i++){
		   if(((DataCell)headerCells.get(i)).getValue().equalsIgnoreCase(colName)) return i;
	   }
	   
	   return -1;
   }
   
   public void setwindowBgColor(Color wndColor){
	   windowBgColor = wndColor;
   }
   
   public List getHeaderCellsList(){
	   return (List) rows.get(0);
   }
    
   public void setColMoving(boolean moving){
    	this.isColMoving = moving;
    }

   public void setRowMoving(boolean moving){
    	this.isRowMoving = moving;
    }
   
   /**
    * Even columns (0, 2, …) get the first color pair and odd columns the second, in every row
    * including the title row.
    */
   public void setSpecificColors(Color tfg, Color tbg, Color dfg, Color dbg){
	   for(int i=0; i < numberOfRows; i++){
			List Col = (List) rows.get(i);
			for(int j=0; j < numberOfColumns; j++){
				if(j % 2 == 0)  {
					((DataCell)Col.get(j)).setCellBgColor(tbg);
					((DataCell)Col.get(j)).setCellFgColor(tfg);
				}
				else {
					((DataCell)Col.get(j)).setCellBgColor(dbg);
					((DataCell)Col.get(j)).setCellFgColor(dfg);
				}
			}
		}
   }
   
   /**
    * Every field, including the last in a row, is followed by the separator, and each row ends
    * with a newline. When quoted is set, only fields that contain the separator are wrapped: with
    * "," the values a and b,c give a,"b,c",.
    */
   public String toString(String fieldSeperator, boolean quoted) {

	    StringBuffer dataString = new StringBuffer();
	    
		for(int i=0; i < numberOfRows; i++){
			for(int j=0; j < numberOfColumns; j++){
				String fld = getCellValue(i, j);
				
				if(quoted && fld.indexOf(fieldSeperator) != -1) fld = (quoted ? "\"" : "") + fld + (quoted ? "\"" : "");
				dataString.append(fld + fieldSeperator);
			}
			dataString.append('\n');
		}
	
		return dataString.toString();
   }
   
   /**
    * Writes the visible rows as an HTML table with each cell's background and text colors. Text is
    * escaped with StringParser, an empty cell becomes &nbsp;, and alignment comes from the
    * column's title cell.
    */
   public String toHTMLTable(){

	    StringBuffer dataString = new StringBuffer();

	    String clr = Fmt.fmt(bg.getRGB(),6,4);
	    // When the formatted color is 8 characters long, the first two are dropped.
	    if(clr.length() == 8) clr = clr.substring(2);
	    dataString.append("<TABLE Border=0, BGColor =" + clr + ">");
	    
		for(int i=0; i < numberOfRows; i++){
			dataString.append("<TR>");
			for(int j=0; j < numberOfColumns; j++){
				String fld = StringParser.escapeHtml(getCellValue(i, j));
				if(fld.length() <= 0) fld = "&nbsp;";
				int align = getColAlignment(j);
				String alignStr;
				if(align == RIGHT) alignStr = "Right";
				else if(align == CENTER) alignStr = "Center";
				else alignStr = "Left";
				clr = Fmt.fmt(getCellBgColor(i, j).getRGB(),6,4);
				if(clr.length() == 8) clr = clr.substring(2);
				dataString.append("<TD nowrap BGColor=" + clr + " Align = " + alignStr + ">");
				clr = Fmt.fmt(getCellFgColor(i, j).getRGB(),6,4);	
				if(clr.length() == 8) clr = clr.substring(2);
				dataString.append("<FONT Color=" + clr + ">");
				dataString.append(fld);
				dataString.append("</FONT></TD>");
			}
			dataString.append("</TR>");
			dataString.append("\n");
		}
		dataString.append("</TABLE>");
		return dataString.toString();
  }
   
   /**
    * Refills the buffer starting at firstVisibleRcdNo, so the scroll position is kept after the
    * data changes.
    */
   public void reload(){
		isUpdate = false;

		cleanAllData();
		dI.moveHome();
		dI.moveNext(firstVisibleRcdNo-1);
		retrieveRecords();
		dI.moveHome();
		setRow3D(0, true);
		Refresh = true;
		repaint();
		isUpdate =true;
   }
   
   /**
    * Rebuilds the grid after visibleFields changes; visibleFields must be non-null.
    */
   public void reInitTable(){
		numberOfColumns = visibleFields.size();  
	   	Cursor c = getCursor();
		rows.clear();
		initTable();
		autoSizeTable();
		Refresh = true;
		repaint();
		setCursor(c);
   }
   
   /**
    * Called from the constructor; it is empty here, so getBottomPanel returns null unless an
    * override sets bottomPanel.
    */
   protected void createBottomPanel(){
   }

   public Panel getBottomPanel(){
	   return bottomPanel;
   }

   /**
    * Called at the end of every paint; empty here.
    */
   protected void updateRecordDisplayer(){
	   
   }
   
   /**
    * Produces "Displaying : first-last/total". Last is first + numberOfRows - 2 because
    * numberOfRows counts the title row and the range is inclusive: first 21 with numberOfRows 21
    * gives 21-40. An empty dataset shows 0-0.
    */
   protected String getRecordsDisplayed(){
	   
	   StringBuffer sb = new StringBuffer("Displaying : ");
	   
	   if(dI.getNumberOfRows() > 0){
		   sb.append(firstVisibleRcdNo);
		   sb.append("-");
		   sb.append(firstVisibleRcdNo + numberOfRows - 2);
		   sb.append("/");
	   }
	   else{
		   sb.append(0);
		   sb.append("-");
		   sb.append(0);
		   sb.append("/");
	   }

	   sb.append(dI.getNumberOfRows());
	   
	   return sb.toString();
	   
   }
   
   /**
    * A null argument keeps the current list.
    */
   public void setFixedFields(String fixFields){
	   if(fixFields == null) return;
	   fixedFields = fixFields;
   }

   /**
    * When false, adjustmentValueChanged, mousePressed, mouseReleased, mouseDragged, mouseMoved,
    * movedWheel and keyPressed return at once.
    */
   public void enableUserInteraction(boolean onOff){
	   enableUserInteraction = onOff;
   }

}
