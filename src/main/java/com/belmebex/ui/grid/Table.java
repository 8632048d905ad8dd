/*
 * Shows a scrollable, spreadsheet-like grid on an AWT panel and handles its mouse and keyboard
 * input. The data is a list of rows, each a list of Cell objects; row 0 is the header row and
 * column 0 is the title column. Each draw first lays the grid out: setRowColDimensions gives every
 * drawn cell a left and top from the frozen rows and columns and the scroll offsets firstRow and
 * firstColumn. paintRow then draws the cells into an off-screen image, and paint copies that image
 * to the screen and XOR-draws the row cursor on top. Resizing and moving rows or columns is split
 * across mouseMoved, mousePressed, mouseDragged and mouseReleased, which share drag fields, while
 * holdPaint keeps repaints from overwriting the XOR feedback. Sorting either reorders rows in
 * place with a bubble sort, comparing numerically when both values parse, or delegates to
 * Collections.sort with a TableComparator; both keep the header row first.
 */
package com.belmebex.ui.grid;

import com.belmebex.mp2kmobile.MPApplet;
import com.belmebex.util.Fmt;
import com.belmebex.util.TableComparator;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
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
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * The table registers itself as the listener for its own mouse, wheel and key events and for both
 * scrollbars, so all input arrives through the handler methods below.
 */
public class Table extends Panel
        implements AdjustmentListener, ActionListener, MouseMotionListener, MouseListener, KeyListener,
        MouseWheelListener {

    /**
     * Each inner list is one row with numberOfColumns cells. Sizes and positions live on the
     * cells, so column-wide getters read row 0 and row-wide getters read column 0.
     */
    protected List rows; // List of List of Cell objects
    public String Title = null;
    protected Color titleFg = Color.white;
    protected Color titleBg = Color.blue;
    /**
     * Set by selectRow and the keyboard handlers, but getSelectedRow returns currentRow, not this
     * field.
     */
    protected int selectedRow = 0;
    /**
     * -1 means no column is selected. selectColumn(int) uses it to deselect the previous column
     * before selecting a new one.
     */
    protected int selectedColumn = -1;
    protected Color fg = Color.black;
    protected Color bg = Color.white;
    protected Color selectionfg = Color.white;
    protected Color selectionbg = Color.black;
    protected Color gridColor = Color.lightGray;
    protected Color selectedGridColor = Color.white;
    protected Scrollbar hScroll;
    protected Scrollbar vScroll;
    protected boolean hScrollVis = false;
    protected boolean vScrollVis = false;
    /**
     * Most loops index rows up to this count, so it has to match rows.size(). The add, insert and
     * delete methods change both together.
     */
    public int numberOfRows = 1;
    protected int numberOfColumns = 15;
    /**
     * Columns 0 to frozenColumns-1 are always drawn at the left, whatever the horizontal scroll
     * position. The same applies to frozenRows at the top.
     */
    protected int frozenColumns = 1;
    protected int frozenRows = 1;
    /**
     * Pixel origin of the layout. The first frozen cell of the first frozen row is placed at
     * LeftOffset, TopOffset.
     */
    protected int LeftOffset = 1;
    protected int TopOffset = 1;
    /**
     * Added after each column or row only when vertical or horizontal grid lines are on, leaving
     * room for the line.
     */
    protected int ColMargin = 1;
    protected int RowMargin = 1;
    /**
     * Index of the first scrollable column and row drawn after the frozen ones. They mirror the
     * scrollbar values and are written back into the scrollbars on every layout.
     */
    protected int firstColumn = 0;
    protected int firstRow = 0;
    protected int tHeight;
    protected int tWidth;
    protected boolean vertGridLines = false;
    protected boolean horizGridLines = false;
    protected MenuInterface MenuInterface = null;
    protected PopupMenu menu = null;
    protected TableEventInterface tableEvent = null;
    protected int menuRowNumber;
    protected int menuColNumber;
    protected boolean rowMenuSelection;
    /**
     * Counts of scrollable columns and rows that fit on screen. setRowColDimensions recomputes
     * them on every draw.
     */
    protected int colVisible = 0;
    protected int rowVisible = 0;
    /**
     * Back buffer that every draw goes into. paint creates it again whenever the panel size
     * changes.
     */
    private Image offScreenImage = null;
    private Graphics offScreenGraphics = null;
    private Dimension offScreenSize = null;
    /**
     * Set by paintRow to the full-width band of the last row it painted. paint clips the screen
     * copy to it when only one row was marked invalid.
     */
    private Rectangle clipArea = null;
    /**
     * -1 means no single-row repaint is pending. drawTable acts on any other value only while
     * Refresh is false.
     */
    private int invalidRowNumber = -1;
    /**
     * Column whose header shows the sort arrow, or -1. sortType holds one of ASCENDING, DESCENDING
     * or NOSORT.
     */
    private int sortColumn = -1;
    private int sortType = 0;
    private Image sortUp = null;
    private Image sortDn = null;
    private static final int ASCENDING = 1;
    private static final int DESCENDING = 2;
    private static final int NOSORT = 0;
    /**
     * True while XOR drag feedback is on screen. paint returns at once so the feedback is not
     * painted over; update and the end of each drag clear it.
     */
    public boolean holdPaint = false;
    private Dimension d;
    private Color titleRowFg = Color.black;
    private Color titleRowBg = Color.lightGray;
    private Color titleColFg = Color.black;
    private Color titleColBg = Color.lightGray;

    // ///////////// Cell types ////////////////////////
    public static final int STRING = 1;

    public static final int INT = 2;

    public static final int DOUBLE = 3;

    public static final int DATE = 4;

    public static final int IMGAE = 5;

    // ///////////////Cell alignments ///////////////////
    public static final int LEFT = 0;

    public static final int RIGHT = 1;

    public static final int CENTER = 2;
    /**
     * When true, drawTable clears the background and redraws every visible row. When false and a
     * row is marked invalid, only that row and the grid lines are drawn.
     */
    public boolean Refresh = true;
    public String TickerName = null;
    public MPApplet myApplet;
    /**
     * Row under the keyboard cursor. Scrolling moves it by the same amount as firstRow, so the
     * cursor keeps its place on screen.
     */
    public int currentRow = 0;
    public int currentCol = 0;
    protected Color rowHighLightColor = Color.yellow;
    protected Color verticalGridColor = Color.lightGray;
    protected Color windowBgColor = Color.lightGray;
    /**
     * Position of the last mouse press. The cursor drawing methods also overwrite pointY.
     */
    protected int pointX = Integer.MIN_VALUE;
    protected int pointY = Integer.MIN_VALUE;
    /**
     * When false, dragging a row header still notifies tableEvent but leaves the row order
     * unchanged. isColMoving works the same way for columns.
     */
    protected boolean isRowMoving = true;
    protected boolean isColMoving = true;
    protected int typeOfRowCursor = BOXCURSOR;
    public static final int BOXCURSOR = 1;
    public static final int FIRSTCELLHIGHLIGHTCURSOR = 2;
    /**
     * When true, autoSizeTable keeps column widths above 1, and showMenu reports the column under
     * the click point instead of the one passed in.
     */
    protected boolean mWatchFlag = false;
    public boolean highLightSelectedRow = false;
    private GridEventInterface gI = null;
    /**
     * Static maps created once by the four-argument constructor and shared by every Table
     * instance.
     */
    private static Map<Double, ArrayList> doubleTreeMap = null;
    private static Map<String, ArrayList> strTreeMap = null;

    /**
     * Only this constructor creates the shared maps and sets myApplet. The two-argument form
     * leaves myApplet null, so setColumnWidth then swallows the resulting exception and applies no
     * width cap.
     */
    public Table(String name, int nRows, int nCols, MPApplet myApplet) {
        Title = name;
        if (doubleTreeMap == null) {
            doubleTreeMap = new TreeMap<Double, ArrayList>();
        }
        if (strTreeMap == null) {
            strTreeMap = new TreeMap<String, ArrayList>();
        }
        constructTable(nRows, nCols);
        this.myApplet = myApplet;
    }

    public Table(int nRows, int nCols) {
        constructTable(nRows, nCols);

    }

    /**
     * A null layout is used because resizeGrid places the scrollbars by hand. The scrollbars
     * cannot take focus, so arrow keys keep going to the table's key handler.
     */
    private void constructTable(int nRows, int nCols) {
        numberOfRows = nRows;
        numberOfColumns = nCols;
        setLayout(null);
        hScroll = new Scrollbar(Scrollbar.HORIZONTAL);
        vScroll = new Scrollbar(Scrollbar.VERTICAL);
        hScroll.setFocusable(false);
        vScroll.setFocusable(false);
        hScroll.addAdjustmentListener(this);
        vScroll.addAdjustmentListener(this);

        // The panel usually has no size yet at this point. resizeGrid sets the real scrollbar
        // bounds later.
        hScroll.setSize(getBounds().width, 10);
        add(hScroll);
        add(vScroll);
        addMouseListener(this);
        addMouseMotionListener(this);
        addMouseWheelListener(this);
        addKeyListener(this);
        // numberOfRows and numberOfColumns must be set before this call, because initTable builds
        // the cell grid from them.
        initTable();
    }

    /**
     * Builds a numberOfRows by numberOfColumns grid of fresh cells, then styles the header row and
     * title column. It needs at least one row, since setTitleRowColor reads row 0.
     */
    private void initTable() {
        rows = new ArrayList();
        for (int i = 0; i < numberOfRows; i++) {
            List col = new ArrayList();
            rows.add(col);
            for (int j = 0; j < numberOfColumns; j++) {
                col.add(new Cell());
            }
        }
        setRow3D(0, true); // set 1st row to 3D
        setCol3D(0, true); // set 1st column to 3D
        // setTitleColumnColor runs second, so the corner cell (0,0) ends up with the title column
        // colors.
        this.setTitleRowColor(titleRowFg, titleRowBg);
        setTitleColumnColor(titleColFg, titleColBg);
    }

    /**
     * These colors are copied onto the cells of a column when selectColumn selects it, not onto
     * any row.
     */
    public void setSelectedRowColor(Color sbg, Color sfg) {
        selectionbg = sbg;
        selectionfg = sfg;
    }

    /**
     * clear() empties the old list object, so any caller still holding it from getContent sees it
     * empty. numberOfRows and numberOfColumns stay as they were, so the new content must have the
     * same dimensions.
     */
    public void replaceContent(List content) {
        rows.clear();
        rows = null;
        rows = content; // new list of cells

    }

    /**
     * Returns the live list, so changes made by the caller show up in the table.
     */
    public List getContent() {
        return rows;
    }

    public void addMenuInterface(MenuInterface mI) {
        MenuInterface = mI;
    }

    public void addTableEventInterface(TableEventInterface tE) {
        tableEvent = tE;
    }

    public void setTypeOfRowCursor(int type) {
        typeOfRowCursor = type;
    }

    /**
     * Returns null for an out-of-range cell, or when getGraphics gives null because the panel is
     * not yet displayable.
     */
    public Dimension bestSize(int Column, int Row) {
        Dimension d = null;
        Graphics g = getGraphics();
        if (Row < 0 || (Row >= numberOfRows) || Column < 0 || (Column >= numberOfColumns)) {
            return d;
        }
        if (g == null) {
            return null;
        }
        List Col = (List) rows.get(Row);
        d = ((Cell) Col.get(Column)).bestFit(getGraphics());
        return (d);
    }

    /**
     * Sets the column width to the widest best-fit width among its cells. For example, widths 40,
     * 72 and 55 give 72. It stops without resizing if a row is null, and setColumnWidth may cap
     * the result.
     */
    public void autoSizeColumn(int Column) {
        int width = 0;
        if (Column < 0 || Column > numberOfColumns) {
            return;
        }
        for (int i = 0; i < rows.size(); i++) {
            List Col = (List) rows.get(i);
            if (Col == null) {
                return;
            }
            Dimension d = ((Cell) Col.get(Column)).bestFit(getGraphics());
            if (d != null) {
                width = Math.max(d.width, width);
            }
        }
        setColumnWidth(Column, width);
    }

    /**
     * Applies the tallest best-fit height among the row's cells to every cell of the row, so all
     * cells keep sharing one height.
     */
    public void autoSizeRow(int Row) {
        int height = 0;
        if (Row < 0 || (Row > numberOfRows) || rows.size() <= Row) {
            return;
        }
        List Col = (List) rows.get(Row);
        if (Col == null) {
            return;
        }
        for (int i = 0; i < Col.size(); i++) {
            Dimension d = ((Cell) Col.get(i)).bestFit(getGraphics());
            if (d != null) {
                height = Math.max(height, d.height);
            }
        }
        setRowHeight(Row, height);
    }

    /**
     * Sizes rows first, then columns. With mWatchFlag set, a column wider than 1 keeps its width,
     * passed again through setColumnWidth so the cap still applies. Only columns at 1 or less, for
     * example one dragged down to the minimum, are auto-sized.
     */
    public void autoSizeTable() {
        for (int i = 0; i < numberOfRows; i++) {
            autoSizeRow(i);
        }
        int width;
        for (int i = 0; i < numberOfColumns; i++) {
            if (mWatchFlag) {
                width = getColumnWidth(i);
                if (width > 1) {
                    setColumnWidth(i, getColumnWidth(i));
                } else {
                    autoSizeColumn(i);
                }
            } else {
                autoSizeColumn(i);
            }
        }
    }

    /**
     * Marks every cell of the column selected or deselected and gives them the selection colors,
     * which drawGridLines also uses to pick the line color. An out-of-range index, including -1,
     * does nothing.
     */
    private void selectColumn(int Column, boolean Select) {
        if (Column < 0 || Column >= numberOfColumns) {
            return;
        }
        for (int i = 0; i < rows.size(); i++) {
            List Col = (List) rows.get(i);
            if (Col == null) {
                return;
            } else {
                Cell c = (Cell) Col.get(Column);
                c.setSelectionBgColor(selectionbg);
                c.setSelectionFgColor(selectionfg);
                c.setSelected(Select);
            }
        }
        if (Select) {
            selectedColumn = Column;
        } else {
            selectedColumn = -1;
        }
    }

    public int getSelectedColumn() {
        return (selectedColumn);
    }

    public int getSelectedRow() {
        return currentRow;
    }

    /**
     * Deselects the previous column first. When selectedColumn is -1, the private call returns at
     * its range check.
     */
    public void selectColumn(int Column) {
        selectColumn(selectedColumn, false); // deselect previous selected column
        selectColumn(Column, true);
        selectedColumn = Column;
    }

    /**
     * Records the row only. No cell is marked and nothing is repainted, so callers repaint when
     * they need to.
     */
    public void selectRow(int Row) {
        selectedRow = Row;
        currentRow = Row;
    }

    /**
     * Resets vertical scrolling so the first scrollable row comes straight after the frozen rows,
     * and moves the cursor there.
     */
    public void setNumberOfFrozenRows(int rows) {
        frozenRows = rows;
        currentRow = firstRow = frozenRows;
    }

    public int getNumberOfFrozenRows() {
        return frozenRows;
    }

    public int getNumberOfFrozenColumns() {
        return frozenColumns;
    }

    /**
     * Resets horizontal scrolling so the first scrollable column comes straight after the frozen
     * ones.
     */
    public void setNumberOfFrozenColumns(int cols) {
        frozenColumns = cols;
        firstColumn = frozenColumns;
    }

    /**
     * Changes only the counter and leaves the rows list alone. Callers must keep the two equal.
     */
    public void setNumberOfRows(int rows) {
        numberOfRows = rows;
    }

    public int getNumberOfRows() {
        return numberOfRows;
    }

    public void setNumberOfColumns(int cols) {
        numberOfColumns = cols;
    }

    public int getNumberOfColumns() {
        return numberOfColumns;
    }

    public void setRow3D(int row, boolean threeD) {
        if (row < 0 || row >= numberOfRows) {
            return;
        }
        List Col = (List) rows.get(row);
        for (int i = 0; i < numberOfColumns; i++) {
            Cell c = (Cell) Col.get(i);
            c.set3D(threeD);
        }
    }

    /**
     * Column 0 stands for the whole row, since setRow3D sets every cell alike.
     */
    public boolean getRow3D(int row) {
        if (row < 0 || row >= numberOfRows) {
            return false;
        }
        List Col = (List) rows.get(row);
        Cell c = (Cell) Col.get(0);
        return (c.get3D());
    }

    public void setCol3D(int Column, boolean threeD) {
        if (Column < 0 || Column >= numberOfColumns) {
            return;
        }
        for (int i = 0; i < numberOfRows; i++) {
            List Col = (List) rows.get(i);
            Cell c = (Cell) Col.get(Column);
            c.set3D(threeD);
        }
    }

    public boolean getCol3D(int Column) {
        if (Column < 0 || Column >= numberOfColumns) {
            return false;
        }
        List Col = (List) rows.get(0);
        return (((Cell) Col.get(Column)).get3D());
    }

    public boolean getHorizGridLines() {
        return (horizGridLines);
    }

    public void setHorizGridLines(boolean On) {
        horizGridLines = On;
    }

    public boolean getVerticalGridLines() {
        return (vertGridLines);
    }

    public void setVerticalGridLines(boolean On) {
        vertGridLines = On;
    }

    public void setRowAlignment(int row, int align) {
        if (row < 0 || row >= numberOfRows) {
            return;
        }
        List Col = (List) rows.get(row);
        for (int i = 0; i < numberOfColumns; i++) {
            Cell c = (Cell) Col.get(i);
            c.setCellAlignment(align);
        }
    }

    /**
     * Integer.MAX_VALUE is the out-of-range marker here and in the other int getters.
     * firstCellHighlightCursor checks for it when it reads a row top.
     */
    public int getRowAlignment(int row) {
        if (row < 0 || row >= numberOfRows) {
            return (Integer.MAX_VALUE);
        }
        List Col = (List) rows.get(row);
        return (((Cell) Col.get(0)).getCellAlignment());
    }

    public void setColAlignment(int Column, int align) {
        if (Column < 0 || Column >= numberOfColumns) {
            return;
        }
        for (int i = 0; i < numberOfRows; i++) {
            List Col = (List) rows.get(i);
            Cell c = (Cell) Col.get(Column);
            c.setCellAlignment(align);
        }
    }

    public int getColAlignment(int Column) {
        if (Column < 0 || Column >= numberOfColumns) {
            return (Integer.MAX_VALUE);
        }
        List Col = (List) rows.get(0);
        return (((Cell) Col.get(Column)).getCellAlignment());
    }

    public void setRowHeight(int row, int Height) {
        if (row < 0 || row >= numberOfRows) {
            return;
        }
        List Col = (List) rows.get(row);
        for (int i = 0; i < numberOfColumns; i++) {
            Cell c = (Cell) Col.get(i);
            c.setCellHeight(Height);
        }
    }

    /**
     * Reads column 0. setRowHeight and autoSizeRow set every cell of the row, so any cell would
     * give the same height.
     */
    public int getRowHeight(int row) {
        if (row < 0 || row >= numberOfRows) {
            return (Integer.MAX_VALUE);
        }
        List Col = (List) rows.get(row);
        return (((Cell) Col.get(0)).getCellHeight());
    }

    /**
     * The top comes from the last layout pass. Rows scrolled out of view keep whatever top they
     * were last given.
     */
    public int getRowTop(int row) {
        if (row < 0 || row >= numberOfRows) {
            return (Integer.MAX_VALUE);
        }
        List Col = (List) rows.get(row);
        return (((Cell) Col.get(0)).getTop());
    }

    public void setRowWidth(int row, int Width) {
        if (row < 0 || row >= numberOfRows) {
            return;
        }
        List Col = (List) rows.get(row);
        for (int i = 0; i < numberOfColumns; i++) {
            Cell c = (Cell) Col.get(i);
            c.setCellWidth(Width);
        }
    }

    public int getRowWidth(int row) {
        if (row < 0 || row >= numberOfRows) {
            return (Integer.MAX_VALUE);
        }
        List Col = (List) rows.get(row);
        return (((Cell) Col.get(0)).getCellWidth());
    }

    /**
     * Reads the header row cell and does no bounds check, so the caller must pass a valid column.
     */
    public boolean isColumnHidden(int Column) {
        Cell c = (Cell) ((List) rows.get(0)).get(Column);
        return c.isHidden();
    }

    /**
     * Sets the width on the column's cell in every row, skipping counts beyond rows.size(). Widths
     * are capped at myApplet.receiveParams.maxLengthOfColumn parsed as an int; for example, a
     * limit of "200" turns 350 into 200. A missing applet or a non-numeric limit is swallowed and
     * the width is kept.
     */
    public void setColumnWidth(int column, int width) {
        if (column < 0 || column >= numberOfColumns) {
            return;
        }
        for (int i = 0; i < numberOfRows; i++) {
            if (i < rows.size()) {
                List Col = (List) rows.get(i);
                try {
                    if (width > Integer.parseInt(myApplet.receiveParams.maxLengthOfColumn)) {
                        width = Integer.parseInt(myApplet.receiveParams.maxLengthOfColumn);
                    }
                } catch (Exception e) {
                }
                ((Cell) Col.get(column)).setCellWidth(width);
            }
        }
    }

    /**
     * Reads the header cell. setColumnWidth sets every row alike, so it stands for the whole
     * column.
     */
    public int getColumnWidth(int column) {
        if (column < 0 || column >= numberOfColumns) {
            return (Integer.MAX_VALUE);
        }
        List Col = (List) rows.get(0);
        return (((Cell) Col.get(column)).getCellWidth());
    }

    /**
     * Left edge from the last layout. The resize-drag code uses it to reject drags that would make
     * the width zero or negative.
     */
    public int getColumnLeft(int column) {
        if (column < 0 || column >= numberOfColumns) {
            return (Integer.MAX_VALUE);
        }
        List Col = (List) rows.get(0);
        return (((Cell) Col.get(column)).getLeft());
    }

    public void setColumnLeft(int column, int left) {
        if (column < 0 || column >= numberOfColumns) {
            return;
        }
        for (int i = 0; i < numberOfRows; i++) {
            List Col = (List) rows.get(i);
            ((Cell) Col.get(column)).setLeft(left);
        }
    }

    public void setColumnHeight(int column, int height) {
        if (column < 0 || column >= numberOfColumns) {
            return;
        }
        for (int i = 0; i < numberOfRows; i++) {
            List Col = (List) rows.get(i);
            ((Cell) Col.get(column)).setCellHeight(height);
        }
    }

    public int getColumnHeight(int column) {
        if (column < 0 || column >= numberOfColumns) {
            return (Integer.MAX_VALUE);
        }
        List Col = (List) rows.get(0);
        return (((Cell) Col.get(column)).getCellHeight());
    }

    public void setColumnType(int column, int type) {
        if (column < 0 || column >= numberOfColumns) {
            return;
        }
        for (int i = 0; i < numberOfRows; i++) {
            List Col = (List) rows.get(i);
            ((Cell) Col.get(column)).setCellType(type);
        }
    }

    public int getColumnType(int column) {
        if (column < 0 || column >= numberOfColumns) {
            return (Integer.MAX_VALUE);
        }
        List Col = (List) rows.get(0);
        return (((Cell) Col.get(column)).getCellType());
    }

    /**
     * Stores the colors as well as applying them. insertColumn reuses them for new header cells
     * and createSortImages draws the sort arrows with them.
     */
    public void setTitleRowColor(Color cfg, Color cbg) {
        titleRowFg = cfg;
        titleRowBg = cbg;
        List Col = (List) rows.get(0);
        for (int i = 0; i < numberOfColumns; i++) {
            Cell c = (Cell) Col.get(i);
            c.setCellBgColor(cbg);
            c.setCellFgColor(cfg);
        }
    }

    /**
     * Starts at row 1 and column 1, so the header row and the title column keep their own colors.
     * The row is marked invalid, so a draw with Refresh off repaints just this row.
     */
    public void setRowColor(int row, Color cfg, Color cbg, boolean paint) {
        if (row < 1 || row >= numberOfRows) {
            return;
        }
        List Col = (List) rows.get(row);
        for (int i = 1; i < numberOfColumns; i++) {
            Cell c = (Cell) Col.get(i);
            c.setCellBgColor(cbg);
            c.setCellFgColor(cfg);
        }
        invalidateRow(row); // this will redraw this row
        if (paint) {
            repaint();
        }
    }

    /**
     * Rejects the header row but accepts column 0.
     */
    public void setCellColor(int row, int col, Color cfg, Color cbg) {
        if (row < 1 || row >= numberOfRows) {
            return;
        }
        if (col < 0 || col >= numberOfColumns) {
            return;
        }
        List Col = (List) rows.get(row);
        Cell c = (Cell) Col.get(col);
        c.setCellBgColor(cbg);
        c.setCellFgColor(cfg);
    }

    /**
     * Applies to column 0 of every row, the header row included.
     */
    public void setTitleColumnColor(Color cfg, Color cbg) {
        titleColFg = cfg;
        titleColBg = cbg;
        for (int i = 0; i < numberOfRows; i++) {
            List Col = (List) rows.get(i);
            ((Cell) Col.get(0)).setCellBgColor(cbg);
            ((Cell) Col.get(0)).setCellFgColor(cfg);
        }
    }

    /**
     * Skips the header row and column 0 so title styling survives.
     */
    public void setColumnColor(int column, Color cfg, Color cbg) {
        if (column < 1 || column >= numberOfColumns) {
            return;
        }
        for (int i = 1; i < numberOfRows; i++) {
            List Col = (List) rows.get(i);
            ((Cell) Col.get(column)).setCellBgColor(cbg);
            ((Cell) Col.get(column)).setCellFgColor(cfg);
        }
    }

    public Color getCellBgColor(int row, int column) {
        if (column < 0 || column >= numberOfColumns) {
            return (null);
        }
        if (row < 0 || row >= numberOfRows) {
            return (null);
        }
        List Col = (List) rows.get(row);
        return (((Cell) Col.get(column)).getCellBgColor());
    }

    public Color getCellFgColor(int row, int column) {
        if (column < 0 || column >= numberOfColumns) {
            return (null);
        }
        if (row < 0 || row >= numberOfRows) {
            return (null);
        }
        List Col = (List) rows.get(row);
        return (((Cell) Col.get(column)).getCellFgColor());
    }

    public void setCellBrighter(int row, int column) {
        if (column < 0 || column >= numberOfColumns) {
            return;
        }
        if (row < 0 || row >= numberOfRows) {
            return;
        }
        List Col = (List) rows.get(row);
        ((Cell) Col.get(column)).setCellBrighter();
    }

    /**
     * Row 1 is the first data row. The result is null when the table has fewer than two rows.
     */
    public Color getColumnFgColor(int Column) {
        return (getCellFgColor(1, Column));
    }

    public Color getColumnBgColor(int Column) {
        return (getCellBgColor(1, Column));
    }

    public Color getRowFgColor(int Row) {
        return (getCellFgColor(Row, 1));
    }

    public Color getRowBgColor(int Row) {
        return (getCellBgColor(Row, 1));
    }

    /**
     * Reads row 1, so the header corner cell is left out.
     */
    public Color getTitleColumnFgColor() {
        return (getCellFgColor(1, 0));
    }

    public Color getTitleColumnBgColor() {
        return (getCellBgColor(1, 0));
    }

    public Color getTitleRowFgColor() {
        return (getCellFgColor(0, 1));
    }

    public Color getTitleRowBgColor() {
        return (getCellBgColor(0, 1));
    }

    public void setCellAlignment(int row, int column, int align) {
        if (column < 0 || column > numberOfColumns) {
            return;
        }
        if (row < 0 || row >= numberOfRows) {
            return;
        }
        List Col = (List) rows.get(row);
        ((Cell) Col.get(column)).setCellAlignment(align);
    }

    /**
     * Passes both strings to the two-argument Cell.setValue.
     */
    public void setCellFormula(int row, int column, String Value, String defValue) {
        if (column < 0 || column > numberOfColumns) {
            return;
        }
        if (row < 0 || row >= numberOfRows) {
            return;
        }
        List Col = (List) rows.get(row);
        ((Cell) Col.get(column)).setValue(Value, defValue);

    }

    public String getCellFormula(int row, int column) {
        if (column < 0 || column >= numberOfColumns) {
            return (null);
        }
        if (row < 0 || row >= numberOfRows) {
            return (null);
        }
        List Col = (List) rows.get(row);
        return (((Cell) Col.get(column)).getFormula());

    }

    /**
     * Writes the cell's public tagName field directly.
     */
    public void setCellTagValue(int row, int column, String Value) {
        if (column < 0 || column > numberOfColumns) {
            return;
        }
        if (row < 0 || row >= numberOfRows) {
            return;
        }
        List Col = (List) rows.get(row);
        ((Cell) Col.get(column)).tagName = Value;
    }

    /**
     * Returns an empty string when out of range, where getCellValue returns null.
     */
    public String getCellTagValue(int row, int column) {
        if (column < 0 || column >= numberOfColumns) {
            return ("");
        }
        if (row < 0 || row >= numberOfRows) {
            return ("");
        } else {
            List Col = (List) rows.get(row);
            return (((Cell) Col.get(column)).tagName);
        }
    }

    /**
     * Checks the row against rows.size() instead of numberOfRows. Returns null when out of range
     * and an empty string for a null row list.
     */
    public String getCellValue(int row, int column) {
        if (column < 0 || column >= numberOfColumns) {
            return (null);
        }

        if (row < 0 || row >= rows.size()) {
            return (null);
        } else {
            List Col = (List) rows.get(row);
            if (Col == null) {
                return ("");
            }
            return (((Cell) Col.get(column)).getValue());
        }
    }

    /**
     * Each setCellValue overload forwards to the Cell.setValue overload of the same parameter
     * type.
     */
    public void setCellValue(int row, int column, String Value) {
        if (column < 0 || column > numberOfColumns) {
            return;
        }
        if (row < 0 || row >= numberOfRows) {
            return;
        }
        List Col = (List) rows.get(row);
        ((Cell) Col.get(column)).setValue(Value);
    }

    public void setCellValue(int row, int column, int Value) {
        if (column < 0 || column >= numberOfColumns) {
            return;
        }
        if (row < 0 || row >= numberOfRows) {
            return;
        }
        List Col = (List) rows.get(row);
        ((Cell) Col.get(column)).setValue(Value);
    }

    public void setCellValue(int row, int column, double Value) {
        if (column < 0 || column >= numberOfColumns) {
            return;
        }
        if (row < 0 || row >= numberOfRows) {
            return;
        }
        List Col = (List) rows.get(row);
        ((Cell) Col.get(column)).setValue(Value);
    }

    public void setCellValue(int row, int column, Date Value) {
        if (column < 0 || column >= numberOfColumns) {
            return;
        }
        if (row < 0 || row >= numberOfRows) {
            return;
        }
        List Col = (List) rows.get(row);
        ((Cell) Col.get(column)).setValue(Value);
    }

    public void setCellValue(int row, int column, Image Value) {
        if (column < 0 || column >= numberOfColumns) {
            return;
        }
        if (row < 0 || row >= numberOfRows) {
            return;
        }
        List Col = (List) rows.get(row);
        ((Cell) Col.get(column)).setValue(Value);
    }

    /**
     * Returns STRING for out-of-range indices and -1 for a null row list.
     */
    public int getCellType(int row, int column) {
        if (column < 0 || column >= numberOfColumns) {
            return (STRING);
        }

        if (row < 0 || row >= numberOfRows) {
            return (STRING);
        } else {

            List Col = (List) rows.get(row);
            if (Col == null) {

                return (-1);
            }
            return (((Cell) Col.get(column)).getCellType());
        }
    }

    /**
     * The header row 0 can never be deleted. After the removal, selectRow gets the original index,
     * which now holds the row that followed the deleted one.
     */
    public void deleteRow(int row) {
        if (row < 0 || row >= numberOfRows) {
            return;
        }
        if (rows.isEmpty()) {
            return;
        }
        if (row < 1) {
            return;
        }

        rows.remove(row);
        Refresh = true;
        numberOfRows--;

        selectRow(row++);
        repaint();
    }

    /**
     * Refuses to remove the last remaining column. No repaint is requested here; Refresh is only
     * set for the next draw.
     */
    public void deleteColumn(int column) {
        if ((column < 0 || column >= numberOfColumns) || (numberOfColumns <= 1)) {
            return;
        }
        for (int i = 0; i < numberOfRows; i++) {
            List Col = (List) rows.get(i);
            if (Col.isEmpty()) {
                return;
            }
            Col.remove(column);
        }
        Refresh = true;
        numberOfColumns--;

    }

    /**
     * Appends a row of default cells. Unlike insertRow(int), it copies no widths or title colors.
     */
    public void addRow() {
        List Col = new ArrayList();
        for (int i = 0; i < numberOfColumns; i++) {
            Col.add(new Cell());
        }
        rows.add(Col);
        numberOfRows++;

    }

    /**
     * Accepts only a List with at least numberOfColumns cells. It keeps the first numberOfColumns
     * cell objects themselves, not copies, and ignores any extra ones.
     */
    public void addRow(Object row) {
        List Col, Cells;
        if (row instanceof List) {
            Cells = (List) row;
        } else {
            return;
        }
        if (Cells.size() < numberOfColumns) {
            return;
        }

        Col = new ArrayList();
        for (int i = 0; i < numberOfColumns; i++) {
            Col.add((Cell) Cells.get(i));
        }
        rows.add(Col);
        numberOfRows++;

    }

    /**
     * New cells copy their width and hidden state from the header cell of each column, and column
     * 0 gets the title column colors. The index must be an existing row.
     */
    public void insertRow(int row) {
        if (row < 0 || row >= numberOfRows) {
            return;
        }
        List Col = new ArrayList();
        for (int i = 0; i < numberOfColumns; i++) {
            Cell c = new Cell();
            Col.add(c);
            // Reads widths from row 0, which is never the row being inserted, since the new row
            // goes into the list only after this loop.
            c.setCellWidth(getColumnWidth(i));
            c.setVisible(!isColumnHidden(i));
            if (i == 0) {
                c.setCellBgColor(titleColBg);
                c.setCellFgColor(titleColFg);
            }
        }
        rows.add(row, Col);
        Refresh = true;
        repaint();
        numberOfRows++;
    }

    /**
     * Counterpart of getRow for moving rows. rowNumber is passed straight to List.add, so it must
     * lie within 0..rows.size().
     */
    public void insertRow(Object row, int rowNumber) {

        List Col, Cells;
        if (row instanceof List) {
            Cells = (List) row;
        } else {
            return;
        }
        if (Cells.size() < numberOfColumns) {
            return;
        }

        Col = new ArrayList();
        for (int i = 0; i < numberOfColumns; i++) {
            Col.add((Cell) Cells.get(i));
        }
        rows.add(rowNumber, Col);
        numberOfRows++;
    }

    /**
     * Adds a default cell to the end of every row.
     */
    public void addColumn() {
        for (int i = 0; i < numberOfRows; i++) {
            List Col = (List) rows.get(i);
            Col.add(new Cell());
        }
        numberOfColumns++;

    }

    /**
     * Takes the i-th cell of the list for row i. The list must have at least numberOfRows entries.
     */
    public void addColumn(Object Column) {
        List Col, Cells;

        if (Column instanceof List) {
            Cells = (List) Column;
        } else {
            return;
        }
        if (Cells.size() < numberOfRows) {
            return;
        }

        for (int i = 0; i < numberOfRows; i++) {
            Col = (List) rows.get(i);
            Col.add((Cell) Cells.get(i));
        }
        numberOfColumns++;

    }

    /**
     * Used with getColumn when a header is dragged. The cell objects themselves are inserted at
     * colNumber in each row.
     */
    public void insertColumn(Object Column, int colNumber) {

        List Col, Cells;
        if (Column instanceof List) {
            Cells = (List) Column;
        } else {
            return;
        }
        if (Cells.size() < numberOfRows) {
            return;
        }
        // A column inserted at the selected index would shift the selection, so that column is
        // deselected first.
        if (colNumber == selectedColumn) {
            selectColumn(colNumber, false);
        }
        for (int i = 0; i < numberOfRows; i++) {
            Col = (List) rows.get(i);
            Col.add(colNumber, (Cell) Cells.get(i));
        }
        Refresh = true;
        numberOfColumns++;

    }

    /**
     * Inserts a default cell at the index in every row. The header cell gets the title row colors
     * and each cell takes its row's current height.
     */
    public void insertColumn(int column) {
        if (column < 0 || column > numberOfColumns) {
            return;
        }
        if (column == selectedColumn) {
            selectColumn(column, false);
        }
        for (int i = 0; i < numberOfRows; i++) {
            List Col = (List) rows.get(i);
            Cell c = new Cell();
            Col.add(column, c);
            if (i == 0) {
                c.setCellBgColor(titleRowBg);
                c.setCellFgColor(titleRowFg);
            }
            c.setCellHeight(getRowHeight(i));
        }
        Refresh = true;
        numberOfColumns++;

    }

    /**
     * Builds a new list that holds the column's own Cell objects, one per row, in the form
     * insertColumn(Object, int) expects.
     */
    public Object getColumn(int column) {
        List Col, tmp;
        if (column < 0 || column >= numberOfColumns) {
            return (null);
        }

        Col = new ArrayList();
        for (int i = 0; i < numberOfRows; i++) {
            tmp = (List) rows.get(i);
            Col.add(tmp.get(column));
        }
        return (Col);
    }

    /**
     * Returns the live row list, so insertRow(Object, int) can put the same cells back.
     */
    public Object getRow(int row) {

        if (row < 0 || row >= numberOfRows) {
            return (null);
        }

        return rows.get(row);
    }

    /**
     * Lays out the frozen rows, then the scrollable rows from firstRow; within each row the frozen
     * columns come first, then the columns from firstColumn. A row's top and every cell's left add
     * the sizes of the cells before it plus the margins. Cells scrolled out of view are not
     * repositioned. Returns the right and bottom edge reached, then counts the columns that fit
     * and syncs both scrollbars.
     */
    public Dimension setRowColDimensions(Dimension pD) {
        Cell c = null;
        // Reset on every call, since the number of rows and columns that fit depends on panel size
        // and scroll position.
        colVisible = 0; // clear max number of columns
        rowVisible = 0; // clear max number of rows
        Dimension d = new Dimension(LeftOffset, TopOffset);
        if (rows == null) {
            return d;

        }

        int LeftPos = LeftOffset;
        int TopPos = TopOffset;
        // Frozen rows always come first, so they stay in place while the rest scrolls.
        for (int i = 0; i < Math.min(numberOfRows, frozenRows); i++) {
            List Col = (List) rows.get(i);
            if (Col == null)
                return d;
            LeftPos = LeftOffset;
            for (int j = 0; j < Math.min(numberOfColumns, frozenColumns); j++) {
                c = (Cell) Col.get(j);
                c.setLeft(LeftPos);
                c.setTop(TopPos);
                LeftPos += c.getCellWidth() + (vertGridLines ? ColMargin : 0);
            }
            for (int j = firstColumn; j < numberOfColumns; j++) {
                c = (Cell) Col.get(j);
                c.setLeft(LeftPos);
                c.setTop(TopPos);
                LeftPos += c.getCellWidth() + (vertGridLines ? ColMargin : 0);
            }
            // Row height comes from the last cell laid out. This relies on all cells of a row
            // sharing one height.
            TopPos += c.getCellHeight() + (horizGridLines ? RowMargin : 0);
        }
        for (int i = firstRow; i < numberOfRows; i++) {
            List Col = (List) rows.get(i);
            if (Col == null)
                return d;
            LeftPos = LeftOffset;
            for (int j = 0; j < Math.min(numberOfColumns, frozenColumns); j++) {
                c = (Cell) Col.get(j);
                c.setLeft(LeftPos);
                c.setTop(TopPos);
                LeftPos += c.getCellWidth() + (vertGridLines ? ColMargin : 0);
            }
            for (int j = firstColumn; j < numberOfColumns; j++) {
                c = (Cell) Col.get(j);
                c.setLeft(LeftPos);
                c.setTop(TopPos);
                LeftPos += c.getCellWidth() + (vertGridLines ? ColMargin : 0);
            }
            TopPos += c.getCellHeight() + (horizGridLines ? RowMargin : 0);
            // Breaks before rowVisible++, so a row that only partly fits is not counted. With a
            // 100-px panel, a 15-px scrollbar, TopOffset 1 and 20-px rows, bottoms of 21, 41, 61
            // and 81 fit under 85 but 101 does not, giving three scrollable rows.
            if (TopPos > (pD.height - hScroll.getBounds().height))
                break;
            rowVisible++;
        }
        d.width = LeftPos;
        d.height = TopPos;

        List Col = (List) rows.get(0);
        if (Col == null)
            return d;
        // Column counting restarts from the header cell at firstColumn, so the width of the frozen
        // columns is already counted in its left.
        c = (Cell) Col.get(firstColumn);
        LeftPos = c.left;
        for (int j = firstColumn; j < numberOfColumns; j++) {
            c = (Cell) Col.get(j);
            LeftPos += c.getCellWidth() + (vertGridLines ? ColMargin : 0);
            // A column whose right edge passes the panel width stops the count. Hidden columns are
            // walked past but not counted.
            if (LeftPos > pD.width)
                break;
            if (!isColumnHidden(j)) {
                colVisible++;
            }
        }
        // Scrollbar.setValues takes value, visible amount, minimum and maximum, so the bars never
        // scroll into the frozen region.
        hScroll.setValues(firstColumn, colVisible, frozenColumns, numberOfColumns);
        hScroll.setBackground(bg);
        vScroll.setValues(firstRow, rowVisible, frozenRows, numberOfRows);
        // One less than a page, so the last row of the old page stays visible after Page Down.
        vScroll.setBlockIncrement(rowVisible - 1);
        vScroll.setEnabled(true);
        vScroll.setBackground(bg);
        return d;
    }

    public void setDrawMode(boolean refreshOn) {
        Refresh = refreshOn;
    }

    /**
     * Draws horizontal lines under frozen rows 1 and up and under each visible scrollable row,
     * then vertical lines left of each frozen column after the first and each visible scrollable
     * column. All positions come from the last layout. Selected cells get selectedGridColor, and a
     * border closes the extent returned by the layout.
     */
    public void drawGridLines(Graphics g, Dimension d) {
        Cell c;

        // Row 0 is skipped because the border rectangle already covers the header's top edge.
        for (int i = 1; i < frozenRows && horizGridLines; i++) {
            List Col = (List) rows.get(i);
            if (Col == null)
                break;
            c = (Cell) Col.get(0);
            g.setColor(c.getSelected() ? selectedGridColor : gridColor);
            g.drawLine(LeftOffset, c.getTop() + c.getCellHeight(), d.width, c.getTop()
                    + c.getCellHeight());
        }

        for (int i = firstRow; i < (firstRow + rowVisible) && horizGridLines; i++) {
            List Col = (List) rows.get(i);
            if (Col == null)
                break;
            c = (Cell) Col.get(0);
            g.setColor(c.getSelected() ? selectedGridColor : gridColor);
            g.drawLine(LeftOffset, c.getTop() + c.getCellHeight(), d.width, c.getTop()
                    + c.getCellHeight());
        }
        List Col = (List) rows.get(0);
        if (Col == null)
            return;
        for (int i = 1; i < frozenColumns && vertGridLines; i++) {
            c = (Cell) Col.get(i);
            g.setColor(c.getSelected() ? selectedGridColor : verticalGridColor);
            g.drawLine(c.getLeft() - ColMargin, TopOffset, c.getLeft() - ColMargin, d.height);
        }
        for (int i = firstColumn; i < (firstColumn + colVisible) && vertGridLines; i++) {
            c = (Cell) Col.get(i);
            g.setColor(c.getSelected() ? selectedGridColor : verticalGridColor);
            g.drawLine(c.getLeft() - ColMargin, TopOffset, c.getLeft() - ColMargin, d.height);
        }
        // Closes the grid with a rectangle from the layout origin to the extent reached by the
        // last layout.
        g.setColor(getForeground());
        g.drawRect(LeftOffset, TopOffset, d.width - LeftOffset, d.height - TopOffset);
    }

    public void setGridLineColors(Color gridColor, Color selectedGridColor) {
        this.gridColor = gridColor;
        this.selectedGridColor = selectedGridColor;
    }

    public void setVerticalGridLineColor(Color gridColor) {
        this.verticalGridColor = gridColor;
    }

    /**
     * Draws one row's cells and returns early for rows scrolled out of view. It stores the row's
     * full-width band in clipArea. Frozen columns come first, then visible scrollable columns. The
     * header cell of sortColumn gets the up or down arrow for sortType; other cells have their
     * image cleared, except scrollable image cells, which keep theirs.
     */
    public void paintRow(Graphics g, int row) {
        // with large number of rows all rows may not be drawn only visible rows
        // are drawn
        if (row < 0 || (row >= frozenRows && row < firstRow) || (row > (firstRow + rowVisible))) {
            return;
        }
        List Col = (List) rows.get(row);
        if (Col == null)
            return;

        clipArea = new Rectangle();
        Cell c = (Cell) Col.get(0);
        clipArea.x = 0;
        clipArea.width = this.getSize().width;
        clipArea.y = (c.top);
        clipArea.height = (c.height + RowMargin);

        // The upper bound is effectively frozenColumns, since firstColumn never goes below it
        // through the scrollbar. So every frozen column is drawn.
        for (int j = 0; j < Math.min(firstColumn + colVisible, frozenColumns); j++) {
            c = (Cell) Col.get(j);
            if (c == null)
                return; // partially added table may cause NullPointerExc
            if (j == sortColumn && row == 0) {
                if (sortType == ASCENDING)
                    c.setImage(sortUp);
                else if (sortType == DESCENDING)
                    c.setImage(sortDn);
                else
                    c.setImage(null);
            } else {
                c.setImage(null);
            }

            c.draw(g);
        }
        for (int j = firstColumn; j < firstColumn + colVisible; j++) {
            c = (Cell) Col.get(j);
            if (c == null)
                return; // partially added table may cause NullPointerExc
            if (j == sortColumn && row == 0) {
                if (sortType == ASCENDING)
                    c.setImage(sortUp);
                else if (sortType == DESCENDING)
                    c.setImage(sortDn);
                else
                    c.setImage(null);
            } else if (c.getCellType() != IMGAE) {
                c.setImage(null);

            }
            c.draw(g);

        }
    }

    /**
     * Only records the index. drawTable acts on it only while Refresh is false, and paint clears
     * it after each paint.
     */
    public void invalidateRow(int row) {
        invalidRowNumber = row;
    }

    /**
     * Always runs the layout first, because cell positions depend on scrolling and size. A single
     * invalid row with Refresh off repaints only that row and the grid lines. Otherwise it fills
     * the background and repaints frozen rows, visible scrollable rows and grid lines.
     */
    public void drawTable(Graphics g) {
        Dimension pD = getSize();
        if (g == null) {
            return;
        }
        d = setRowColDimensions(pD);
        if ((invalidRowNumber != -1) && !Refresh) {
            paintRow(g, invalidRowNumber);
            drawGridLines(g, d);
            return;
        }
        // A full redraw already covers the pending row, so the mark is dropped here.
        invalidRowNumber = -1;
        g.getClip();
        g.setColor(windowBgColor);
        g.fillRect(0, 0, pD.width, pD.height);
        g.setColor(Color.black);

        // getSize returns a new Dimension, so these decrements change only the local clip size,
        // not the component.
        pD.width--;
        pD.height--;
        g.clipRect(LeftOffset, TopOffset, pD.width, pD.height);
        // paint frozen rows
        for (int i = 0; i < frozenRows; i++) {
            paintRow(g, i);
        }
        for (int i = firstRow; i < (firstRow + rowVisible); i++) {
            paintRow(g, i);
        }
        drawGridLines(g, d);
    }

    /**
     * Adds each column width plus ColMargin, then one more pixel per column. For example, three
     * 50-px columns with margin 1 give 153 + 3 = 156. resizeGrid stores the result for the XOR
     * guide lines.
     */
    public int calculateTableWidth() {
        int width = 0;
        for (int i = 0; i < numberOfColumns; i++) {
            width += (getColumnWidth(i) + ColMargin);
        }
        return (width + numberOfColumns);
    }

    /**
     * Adds each row height plus RowMargin. The result becomes the length of the vertical guide
     * line during column resizing.
     */
    public int calculateTableHeight() {
        int height = 0;
        for (int i = 0; i < numberOfRows; i++) {
            height += (getRowHeight(i) + RowMargin);
        }
        return (height);
    }

    /**
     * Does nothing until the panel has graphics. It recomputes the table extent, shows both
     * scrollbars and docks them 15 px thick at the bottom and right edges. The y argument is not
     * used.
     */
    public void resizeGrid(int x, int y, int width, int height) {

        Graphics g = getGraphics();
        if (g == null) {

            return;
        }
        tWidth = calculateTableWidth();
        tHeight = calculateTableHeight();

        hScroll.setVisible(true);
        hScroll.setEnabled(true);
        if (!hScroll.isVisible()) {
            firstColumn = frozenColumns;
        }

        vScroll.setVisible(true);
        if (!vScroll.isVisible()) {
            firstRow = frozenRows;
        }
        Refresh = true; // to redraw the whole table again
        // The horizontal bar sits along the bottom, starting at x and spanning the given width.
        hScroll.setBounds(x, height - 15, width, 15);
        // Both branches of the conditional give TopOffset + 15. For example, a height of 300 with
        // TopOffset 1 gives a 284-px vertical bar.
        vScroll.setBounds(width - 15, TopOffset, 15, (height - (tWidth > width ? (TopOffset + 15)
                : TopOffset + 15)));

    }

    /**
     * AWT's default update clears the background first. Painting straight from the back buffer
     * avoids that flicker, and clearing holdPaint lets an explicit update always paint.
     */
    public void update(Graphics g) {
        holdPaint = false;
        paint(g);
    }

    /**
     * Builds two 8x8 arrow images on the title row background. sortDn's triangle has its point at
     * the bottom and sortUp's at the top. createImage gives null before the panel is displayable,
     * so paint calls this again while either image is still null.
     */
    private void createSortImages() {
        int[] Ux = new int[3], Uy = new int[3];
        int[] Dx = new int[3], Dy = { 0, 0, 0 };
        Ux[0] = 0;
        Ux[1] = 8;
        Ux[2] = 4;
        Uy[0] = 0;
        Uy[1] = 0;
        Uy[2] = 8;

        Dx[0] = 8;
        Dx[1] = 0;
        Dx[2] = 4;
        Dy[0] = 8;
        Dy[1] = 8;
        Dy[2] = 0;
        // Vertices (0,0), (8,0) and (4,8) make a triangle whose point faces down.
        sortDn = createImage(8, 8);

        if (sortDn != null) {
            Graphics iG = sortDn.getGraphics();
            iG.setClip(0, 0, 8, 8);
            iG.setColor(titleRowBg);
            iG.fillRect(0, 0, 8, 8);
            iG.setColor(titleRowFg.brighter());
            iG.fillPolygon(Ux, Uy, 3);
        }
        // Vertices (8,8), (0,8) and (4,0) make the mirrored triangle whose point faces up.
        sortUp = createImage(8, 8);
        if (sortUp != null) {
            Graphics iG = sortUp.getGraphics();
            iG.setClip(0, 0, 8, 8);
            iG.setColor(titleRowBg);
            iG.fillRect(0, 0, 8, 8);
            iG.setColor(titleRowFg.brighter());
            iG.fillPolygon(Dx, Dy, 3);
        }
    }

    /**
     * Synchronized so a paint cannot overlap another paint of the same table. Any exception is
     * printed and the paint is abandoned.
     */
    public synchronized void paint(Graphics g) {

        try {
            Dimension d = getSize();

            if (holdPaint) {
                return;
            }
            // offScreenSize is only null while offScreenImage is null, so the short-circuit keeps
            // it from being read before it is set.
            if ((offScreenImage == null) || ((d.width != offScreenSize.width)
                    || (d.height != offScreenSize.height))) {
                // resize has occurred
                if ((d.width > 0) && (d.height > 0)) {
                    // A new size also triggers auto-sizing and scrollbar placement, so the first
                    // real paint lays everything out. Zero-size panels are skipped until they have
                    // area.
                    offScreenImage = createImage(d.width, d.height);
                    offScreenSize = d;
                    offScreenGraphics = offScreenImage.getGraphics();
                    autoSizeTable();
                    resizeGrid(0, 0, d.width, d.height);
                }
            }
            if (sortUp == null || sortDn == null) {
                createSortImages();
            }
            // The back buffer takes the screen font so the text measured and drawn matches what is
            // shown.
            if (offScreenGraphics != null) {
                if (g != null && g.getFont() != null) {
                    offScreenGraphics.setFont(g.getFont());
                }
                drawTable(offScreenGraphics);
            }
            if (g != null) {
                // Clips to the row band only when a single row was painted, so the unchanged rest
                // of the screen is left alone.
                if (clipArea == null || invalidRowNumber == -1) {
                    g.setClip(0, 0, d.width, d.height);
                } else {
                    g.setClip(clipArea);
                }
                // The row cursor is XOR-drawn on the screen graphics after the image copy, so it
                // never ends up in the back buffer.
                g.drawImage(offScreenImage, 0, 0, null); // draw the image on screen
                // after done
                drawRowCursor(g, currentRow);
            }
            // Clears single-row state so the next paint starts fresh.
            invalidRowNumber = -1;
            clipArea = null;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Both scrollbars send events here. currentRow moves by the same amount as firstRow, so the
     * cursor keeps its screen position. For example, with firstRow 5 and a new value of 8,
     * currentRow 7 becomes 10.
     */
    public void adjustmentValueChanged(AdjustmentEvent Ae) {
        firstColumn = hScroll.getValue();
        currentRow += vScroll.getValue() - firstRow;
        firstRow = vScroll.getValue();
        Refresh = true;
        repaint(); // draw the new column
    }

    /**
     * Asks MenuInterface for the options, and a null answer shows nothing. The row or column
     * picked is stored for actionPerformed. Blank entries are skipped and a case-insensitive
     * "seperator" entry adds a separator line.
     */
    public void showMenu(int x, int y, boolean rowSelection, int rowColNumber) {
        if (MenuInterface == null)
            return;
        String[] options;
        options = MenuInterface.getMenuOptions(rowSelection, rowColNumber);
        if (options == null) {
            return;
        }
        rowMenuSelection = rowSelection;
        // Both indices are reset first, so the one that does not apply is -1 when actionPerformed
        // forwards them.
        menuColNumber = menuRowNumber = -1;
        if (rowSelection) {
            menuRowNumber = rowColNumber;
        } else {
            menuColNumber = rowColNumber;
        }
        if (mWatchFlag) {
            menuColNumber = isOnCell(x, y);
        }

        MenuItem mI;
        menu = new PopupMenu();
        for (int i = 0; i < options.length; i++) {
            if (options[i] != null && options[i].trim().length() > 0) {
                if (options[i].equalsIgnoreCase("seperator")) {
                    menu.addSeparator();
                } else {
                    mI = new MenuItem(options[i]);
                    menu.add(mI);
                    mI.addActionListener(this);
                }
            }
        }

        // A PopupMenu must belong to a component before show. actionPerformed removes it again
        // once an item is chosen.
        add(menu);
        menu.show(this, x, y);
    }

    /**
     * Index of the column or row whose lower or right edge the pointer is over, or -1. Set by
     * mouseMoved and used by the press, drag and release handlers.
     */
    private int isOnColumnResize = -1;
    private int isOnRowResize = -1;

    /**
     * Start of the drag and last XOR-drawn position. Drawing again at the previous position erases
     * the old feedback before the new one is drawn.
     */
    private int startX, prevX;
    private int startY, prevY;
    private int mvHt, mvWd;
    /**
     * Index of the column or row picked up by mousePressed, or -1. mouseReleased uses it to choose
     * the move branch.
     */
    public int mvColumn = -1; // column being moved
    public int mvRow = -1; // row being moved

    // check if the x and y location is on the bottom margin of a row to determine if the row has
    // to be resized
    private int isOnResizeRow(int x, int y) {
        Cell c1, c2;

        c1 = (Cell) ((List) rows.get(0)).get(0); // first row and first column
        if ((x > c1.getLeft()) && (x < (c1.getLeft() + c1.getCellWidth()))) {
            for (int i = 0; i < rows.size(); i++) {
                c1 = (Cell) ((List) rows.get(i)).get(0);
                c2 = null;
                // Hidden rows are passed over so the gap is measured to the next row actually
                // shown.
                for (int j = i + 1; j < rows.size(); j++) { // check if the next row is a
                    // visible row
                    c2 = (Cell) ((List) rows.get(j)).get(0);
                    if (!c2.isHidden()) {
                        break;
                    }
                }

                if (c2 != null && y >= c1.getTop() + c1.getCellHeight() - 0 && y <= c2.getTop()) {
                    return (i);
                } else if (c2 == null && y >= c1.getTop() + c1.getCellHeight() - 0
                        && y <= c1.getTop() + c1.getCellHeight() + 2) {
                    return (i);
                }
            }
        } else {
            return (-1);
        }
        return (-1);
    }

    /**
     * Column counterpart of isOnResizeRow. It only works within the header row's height and
     * compares x against each column's right edge and the next non-hidden column's left edge.
     */
    private int isOnResizeColumn(int x, int y) {
        Cell c1, c2;
        c1 = (Cell) ((List) rows.get(0)).get(0); // first row and first column
        if ((y > c1.getTop()) && (y <= (c1.getTop() + getRowHeight(0)))) {
            for (int i = 0; i < (numberOfColumns); i++) {
                c1 = (Cell) ((List) rows.get(0)).get(i); // first row at position i
                c2 = null;
                for (int j = i + 1; j < numberOfColumns; j++) { // check if the next column
                    // is visible
                    c2 = (Cell) ((List) rows.get(0)).get(j);
                    if (!c2.isHidden()) {
                        break;
                    }
                }

                if (c2 != null && x >= c1.getLeft() + c1.getCellWidth() - 0 && x <= c2.getLeft()) {
                    return (i);
                } else if (c2 == null && x >= c1.getLeft() + c1.getCellWidth() - 0
                        && x <= c1.getLeft() + c1.getCellWidth() + 2) {
                    return (i);
                }
            }
        } else {
            return (-1);
        }
        return (-1);
    }

    /**
     * Returns the index of the header cell containing the point, considering only frozen columns
     * and columns from firstColumn that are not hidden. Otherwise returns -1.
     */
    private int isOnTitleRow(int x, int y) {
        List Col = (List) rows.get(0);
        int i;
        for (i = 0; i < Col.size(); i++) {
            // Columns scrolled out of view still hold old positions, so they are skipped.
            if ((i < frozenColumns) || (i >= firstColumn)) {
                if (!((Cell) Col.get(i)).isHidden()) {
                    if (((Cell) Col.get(i)).contains(x, y)) {
                        return (i);
                    }
                }
            }
        }
        return (-1);
    }

    /**
     * Returns the index of the row with any non-hidden cell containing the point, among frozen
     * rows and rows from firstRow. The header row is frozen, so a point on a header cell yields 0.
     */
    private int isOnTitleColumn(int x, int y) {
        int i;
        for (i = 0; i < rows.size(); i++) {
            if ((i < frozenRows) || (i >= firstRow)) {
                List v = (List) rows.get(i);

                for (int k = 0; k < v.size(); k++) {
                    Cell c = (Cell) v.get(k);
                    if (!c.isHidden()) {
                        if (c.contains(x, y)) {
                            return (i);
                        }
                    }
                }
            }
        }
        return (-1);
    }

    /**
     * Scans every row and returns the column index, not the row, of the first non-hidden cell
     * containing the point.
     */
    private int isOnCell(int x, int y) {
        int i;
        for (i = 0; i < rows.size(); i++) {

            List v = (List) rows.get(i);

            for (int k = 0; k < v.size(); k++) {
                Cell c = (Cell) v.get(k);
                if (!c.isHidden()) {
                    if (c.contains(x, y)) {
                        return (k);
                    }
                }
            }
        }
        return (-1);
    }

    /**
     * Reacts to the left button only. The applet's window timer is reset even for other buttons.
     */
    public void mouseClicked(MouseEvent mE) {

        int tmp;
        if (myApplet != null) {
            myApplet.windowManager.resetTimer();
        }
        Point pt = mE.getPoint();
        if ((mE.getModifiers() & InputEvent.BUTTON1_MASK) == 0) {
            return;
        }
        // isOnTitleColumn also matches the header row, so a double-click on a visible header cell
        // lands here and auto-sizes the whole table.
        if (isOnTitleRow(pt.x, pt.y) != -1 && isOnTitleColumn(pt.x, pt.y) != -1
                && mE.getClickCount() == 2) {
            autoSizeTable();
            resizeGrid(0, 0, this.getSize().width, this.getSize().height);
            repaint();
        } else if (isOnTitleRow(pt.x, pt.y) == -1 && mE.getClickCount() == 2) {
            // A double-click off the header is passed on to the grid event listener, if one is
            // set.
            if (gI != null) {
                gI.onGridEventMouseClicked(mE);
            }
        } else if ((tmp = isOnTitleRow(pt.x, pt.y)) != -1 && mE.getClickCount() == 2) {
            autoSizeColumn(tmp);
            resizeGrid(0, 0, this.getSize().width, this.getSize().height);
            repaint();
        } else if ((tmp = isOnTitleColumn(pt.x, pt.y)) != -1 && mE.getClickCount() == 2) {
            autoSizeRow(tmp);
            resizeGrid(0, 0, this.getSize().width, this.getSize().height);
            repaint();
        } else if ((tmp = isOnTitleRow(pt.x, pt.y)) != -1) {
            // Shift-click on a header selects the column without sorting.
            if ((mE.getModifiers() & InputEvent.SHIFT_MASK) != 0) {
                selectColumn(tmp);
                repaint();
            } else {

                // Without a table event handler, a plain header click does nothing, not even
                // select the column.
                if (tableEvent == null) {
                    return;
                }
                // Clicking the same header again cycles ASCENDING, DESCENDING, NOSORT and back to
                // ASCENDING. A different header starts at ASCENDING. For example, three clicks on
                // column 2 sort it up, then down, then only clear the arrow.
                if (sortColumn != -1 && tmp == sortColumn) {
                    if (sortColumn == tmp && sortType == ASCENDING) {

                        sortType = DESCENDING;
                    } else if (sortColumn == tmp && sortType == DESCENDING) {

                        sortType = NOSORT;
                    } else if (sortColumn == tmp && sortType == NOSORT) {

                        sortType = ASCENDING;
                    }
                } else {

                    sortColumn = tmp;
                    sortType = ASCENDING;
                }
                // NOSORT only clears the arrow. The rows stay in their last sorted order because
                // sortData is not called.
                if (sortType != NOSORT && tableEvent != null) {
                    tableEvent.sortData(sortColumn, (sortType == ASCENDING));
                }
            }
            selectColumn(tmp);
        } else if ((tmp = isOnTitleColumn(pt.x, pt.y)) != -1) {
            // Focus is requested so arrow keys move the row cursor. The clicked column is
            // remembered in currentCol.
            this.requestFocus();
            selectRow(tmp);
            repaint();
            if ((tmp = isOnCell(pt.x, pt.y)) != -1) {
                currentCol = tmp;
            }
        } else {
            // A click outside any cell clears the column selection.
            if (selectedColumn != -1) {
                selectColumn(selectedColumn, false);
                selectedColumn = -1;
                repaint();
            }
        }
    }

    /**
     * Records the point for any button, then starts at most one drag for the left button. Column
     * resize, row resize, column move and row move are tried in that order. Each draws XOR
     * feedback on the screen and sets holdPaint until mouseReleased.
     */
    public void mousePressed(MouseEvent mE) {
        Point pt = mE.getPoint();
        pointX = pt.x;
        pointY = pt.y;
        if ((mE.getModifiers() & InputEvent.BUTTON1_MASK) == 0) {
            return;
        }
        Refresh = true;
        Cell c;
        Graphics g;
        // The resize targets were set by mouseMoved before the press. The guide line is as tall as
        // the whole table.
        if (isOnColumnResize != -1) {
            g = getGraphics();
            prevX = startX = pt.x;
            g.setXORMode(Color.white);
            g.drawLine(prevX, TopOffset, prevX, TopOffset + tHeight);
            holdPaint = true;
        } else if (isOnRowResize != -1) {
            g = getGraphics();
            prevY = startY = pt.y;
            g.setXORMode(Color.white);
            g.drawLine(LeftOffset, prevY, LeftOffset + tWidth, prevY);
            holdPaint = true;

        } else if ((mvColumn = isOnTitleRow(pt.x, pt.y)) != -1) {
            // Frozen columns cannot be moved, so the drag is cancelled.
            if (mvColumn < frozenColumns) {
                mvColumn = -1;

                return; // can't change position
            }
            // Deselects the previous column so its selection colors are not carried along to the
            // new position.
            selectColumn(selectedColumn, false); // deselect the previous selection

            c = (Cell) ((List) rows.get(0)).get(mvColumn);
            mvHt = c.getCellHeight();
            mvWd = c.getCellWidth();
            startX = prevX = c.getLeft();
            g = getGraphics();
            g.setXORMode(Color.white);
            g.fillRect(prevX, TopOffset, mvWd, mvHt);
            holdPaint = true;
        } else if ((mvRow = isOnTitleColumn(pt.x, pt.y)) != -1) {
            // Frozen rows, including the header, cannot be moved.
            if (mvRow < frozenRows) {
                mvRow = -1;
                return; // can't change position
            }
            selectColumn(selectedColumn, false); // deselect the previous selection
            c = (Cell) ((List) rows.get(mvRow)).get(0);
            mvHt = c.getCellHeight();
            mvWd = c.getCellWidth();
            startY = prevY = c.getTop();
            g = getGraphics();
            g.setXORMode(Color.white);
            g.fillRect(LeftOffset, prevY, mvWd, mvHt);
            // Stores the title column value of the row being dragged in TickerName.
            TickerName = getCellValue(mvRow, 0);

            holdPaint = true;

        }
    }

    /**
     * First shows a popup menu if this release is the platform's popup trigger. Otherwise it
     * finishes the active drag: it erases the XOR feedback by drawing it once more, then applies
     * the new size or order and repaints.
     */
    public void mouseReleased(MouseEvent mE) {
        Point pt = mE.getPoint();
        int i, wd1, ht1;
        Graphics g;
        Refresh = true;
        // Right-clicking a header selects that column before its menu opens, so menu actions apply
        // to the visible selection.
        if ((i = isOnTitleRow(pt.x, pt.y)) != -1 && mE.isPopupTrigger() && MenuInterface != null) {
            selectColumn(i);
            showMenu(mE.getX(), mE.getY(), false, i);
            holdPaint = false;

            repaint();
        } else if ((i = isOnTitleColumn(pt.x, pt.y)) != -1 && mE.isPopupTrigger()
                && MenuInterface != null) {
            selectRow(i);
            showMenu(mE.getX(), mE.getY(), true, i);
            holdPaint = false;

            repaint();
        } else if (isOnColumnResize != -1) {
            // Drawing the guide line again in XOR mode removes it.
            g = getGraphics();
            g.setXORMode(Color.white);
            g.drawLine(prevX, TopOffset, prevX, TopOffset + tHeight);
            // The new width is the old width plus the distance moved. For example, width 80
            // pressed at x 200 and released at 230 becomes 110. A release at or left of the
            // column's left edge gives 1.
            wd1 = (pt.x <= getColumnLeft(isOnColumnResize)) ? 1
                    : getColumnWidth(isOnColumnResize) + pt.x - startX;
            setColumnWidth(isOnColumnResize, wd1);
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            isOnColumnResize = -1;
            g.setPaintMode();
            resizeGrid(0, 0, this.getSize().width, this.getSize().height);
            holdPaint = false;

            repaint();
        } else if (isOnRowResize != -1) {
            g = getGraphics();
            g.setXORMode(Color.white);
            g.drawLine(LeftOffset, prevY, LeftOffset + tWidth, prevY);
            // Same rule for height: old height plus vertical distance, or 1 when released at or
            // above the row's top.
            ht1 = (pt.y <= getRowTop(isOnRowResize)) ? 1
                    : getRowHeight(isOnRowResize) + pt.y - startY;
            setRowHeight(isOnRowResize, ht1);
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            isOnRowResize = -1;
            g.setPaintMode();
            resizeGrid(0, 0, this.getSize().width, this.getSize().height);
            holdPaint = false;
            repaint();
        } else if (mvColumn != -1) {
            // Erases the dragged header ghost at its last drawn position before the point is
            // tested.
            g = getGraphics();
            g.setXORMode(Color.white);
            g.fillRect(prevX, TopOffset, mvWd, mvHt);
            // Clamps the release point into the panel, so releasing outside still picks the
            // nearest edge header.
            if (pt.x < 0) {
                pt.x = 1;
            }
            if (pt.y < 0) {
                pt.y = 1;
            }
            if (pt.x > this.getSize().width) {
                pt.x = this.getSize().width - 1;
            }
            if (pt.y > this.getSize().height) {
                pt.y = this.getSize().height - 1;
            }

            // A release away from any header cell leaves the column where it was.
            if ((i = isOnTitleRow(pt.x, pt.y)) == -1)
                return;

            // move the mvColumn to position
            if (i >= frozenColumns) {
                // The column is read before deletion, so its cells survive. The target index i
                // then applies to the list with the column already removed.
                Object Col = getColumn(mvColumn);
                if (isColMoving) {
                    deleteColumn(mvColumn);
                    insertColumn(Col, i);
                }
            }
            // The listener gets the original index even when the target was frozen or moving is
            // off.
            if (tableEvent != null) {
                tableEvent.moveCol(mvColumn);
            }
            holdPaint = false;

            repaint();
            // Asked to save the column list after the move and the repaint request.
            if (tableEvent != null) {
                tableEvent.saveColumnList();
            }
        } else if (mvRow != -1) {
            g = getGraphics();
            g.setXORMode(Color.white);

            g.fillRect(LeftOffset, prevY, mvWd, mvHt);
            if (pt.x < 0) {
                pt.x = 1;
            }
            if (pt.y < 0) {
                pt.y = 1;
            }
            if (pt.x > this.getSize().width) {
                pt.x = this.getSize().width - 1;
            }
            if (pt.y > this.getSize().height) {
                pt.y = this.getSize().height - 1;
            }
            if ((i = isOnTitleColumn(pt.x, pt.y)) == -1)
                return;

            // move the mvRow to position i

            if (i >= frozenRows) {
                // Same pattern as column moves. deleteRow also moves the row selection to the
                // vacated index.
                Object Row = getRow(mvRow);
                if (isRowMoving) {
                    deleteRow(mvRow);
                    insertRow(Row, i);
                }
            }
            // Notified with the original row index whether or not the row actually moved.
            if (tableEvent != null) {
                tableEvent.moveRow(mvRow);
            }
            holdPaint = false;
            repaint();
        }
    }

    /**
     * Moves a row with the same delete-then-insert steps as a drag. tableEvent must be set,
     * because it is notified without a null check.
     */
    public void restoreDefaultMoveRow(int fromIndex, int toIndex) {
        Object row = getRow(fromIndex);
        deleteRow(fromIndex);
        insertRow(row, toIndex);
        tableEvent.moveRow(toIndex);
        holdPaint = false;
    }

    public void mouseEntered(MouseEvent mE) {
    }

    public void mouseExited(MouseEvent mE) {
    }

    /**
     * Moves the XOR feedback for the active drag by erasing it at the old position and drawing it
     * at the new one. Any exception during drawing is swallowed so dragging goes on.
     */
    public void mouseDragged(MouseEvent mE) {
        Point pt = mE.getPoint();
        if ((mE.getModifiers() & InputEvent.BUTTON1_MASK) == 0) {
            return;
        }
        try {
            Refresh = true;
            Graphics g;
            // Stopping at the column's left edge keeps the width from dropping to zero or below.
            if (isOnColumnResize != -1) {
                if (pt.x <= getColumnLeft(isOnColumnResize)) {
                    return;
                }
                g = getGraphics();
                g.setXORMode(Color.white);
                g.drawLine(prevX, TopOffset, prevX, TopOffset + tHeight);
                prevX = pt.x;
                g.drawLine(prevX, TopOffset, prevX, TopOffset + tHeight);
            } else if (isOnRowResize != -1) {
                // A row cannot be dragged above its own top edge.
                if (pt.y <= getRowTop(isOnRowResize)) {
                    return;
                }
                if ((isOnRowResize > 0)
                        && (pt.y >= getRowTop(isOnRowResize - 1) + getRowHeight(isOnRowResize - 1))) {
                    return;
                }
                g = getGraphics();
                g.setXORMode(Color.white);
                g.drawLine(LeftOffset, prevY, LeftOffset + tWidth, prevY);
                prevY = pt.y;
                g.drawLine(LeftOffset, prevY, LeftOffset + tWidth, prevY);
            } else if (mvColumn != -1) {
                // Column ghosts are not drawn left of the layout origin.
                if (pt.x <= LeftOffset) {
                    return;
                }
                g = getGraphics();
                g.setXORMode(Color.white);
                g.fillRect(prevX, TopOffset, mvWd, mvHt);
                prevX = pt.x;
                g.fillRect(prevX, TopOffset, mvWd, mvHt);
            } else if (mvRow != -1) {
                if (pt.y <= TopOffset) {
                    return;
                }
                g = getGraphics();
                g.setXORMode(Color.white);
                g.fillRect(LeftOffset, prevY, mvWd, mvHt);
                prevY = pt.y;
                g.fillRect(LeftOffset, prevY, mvWd, mvHt);
            }

        } catch (Exception e) {
        }
    }

    public void mouseMoved(MouseEvent mE) {
        Point pt = mE.getPoint();
        int tmp;
        // Column edges are checked before row edges. So where both match, such as the header's
        // bottom-right, a column resize wins.
        if ((tmp = isOnResizeColumn(pt.x, pt.y)) != -1) {
            setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
            isOnColumnResize = tmp;
        } else if ((tmp = isOnResizeRow(pt.x, pt.y)) != -1) {
            setCursor(new Cursor(Cursor.N_RESIZE_CURSOR));
            isOnRowResize = tmp;

        } else {
            isOnColumnResize = isOnRowResize = -1;
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Handles only rotations of exactly -1 or 1, moving firstRow one row from the scrollbar value.
     * The scrollbar itself is not moved here; the next layout writes firstRow back into it.
     */
    public void mouseWheelMoved(MouseWheelEvent mE) {
        firstColumn = hScroll.getValue();
        if (mE.getWheelRotation() == -1) {
            // Upward scrolling stops once the scrollbar value is 1 or less.
            if (vScroll.getValue() > 1) {

                currentRow += vScroll.getValue() - firstRow;

                firstRow = vScroll.getValue() + mE.getWheelRotation();
                Refresh = true;
                repaint();
            }
        }
        if (mE.getWheelRotation() == 1) {
            // Scrolls down only while rows remain beyond the visible page.
            if (vScroll.getMaximum() - firstRow > vScroll.getVisibleAmount()) {

                currentRow += vScroll.getValue() - firstRow;
                firstRow = vScroll.getValue() + mE.getWheelRotation();
                Refresh = true;
                repaint();
            }
        }
    }

    /**
     * Only menu items built in showMenu register this listener. The choice is forwarded with the
     * row or column stored there, and the popup is removed from the panel.
     */
    public void actionPerformed(ActionEvent aE) {
        if (MenuInterface != null) {
            MenuInterface.selectItem(aE.getActionCommand(), menuRowNumber, menuColNumber,
                    rowMenuSelection);
            remove(menu);
            menu = null;
        }
    }

    public void addGridEventListener(GridEventInterface eventI) {
        gI = eventI;
    }

    public void setRowHighLightColor(Color clr) {
        rowHighLightColor = clr;
    }

    public int getCurrentRow() {
        return currentRow;
    }

    /**
     * Picks the cursor style. Any value other than BOXCURSOR gets the first-cell highlight.
     */
    private void drawRowCursor(Graphics scrG, int rowNo) {
        if (typeOfRowCursor == BOXCURSOR) {
            boxCursor(scrG, rowNo);
        } else { // i.e. typeOfRowCursor == FIRSTCELLHIGHLIGHTCURSOR
            firstCellHighlightCursor(scrG, rowNo);
        }
    }

    /**
     * Draws an XOR outline around the row, so drawing twice at the same row erases it, which the
     * arrow-key handlers rely on. Rows outside the visible scrollable range are ignored. With
     * highLightSelectedRow set, a band in rowHighLightColor is also XOR-filled.
     */
    private void boxCursor(Graphics scrG, int rowNo) {
        Graphics g = scrG == null ? getGraphics() : scrG;
        int top, ht, cellwd = 0;
        if (g == null || rowNo < firstRow || rowNo > (firstRow + rowVisible)) {
            return;
        }

        top = getRowTop(rowNo);
        ht = getRowHeight(rowNo) - 1;
        pointY = top + ht + getRowHeight(rowNo - 1);
        g.setXORMode(Color.white);
        if (highLightSelectedRow) {
            for (int i = 0; i < numberOfColumns; i++) {
                int colNo = frozenColumns > 0 ? firstColumn : i;
                cellwd += getColumnWidth(colNo);
            }
            g.setColor(rowHighLightColor);
            g.fillRect(0, top, cellwd, ht);
        }
        // The clip keeps the outline inside the row's own band.
        g.clipRect(0, top, d.width, ht + 1);
        g.drawRect(0, top, d.width, ht);
        g.setPaintMode();
    }

    /**
     * XOR-fills the first cell of the row in black and outlines the row in rowHighLightColor. The
     * first cell is column 0 when any column is frozen, otherwise firstColumn. Returns early when
     * the row top is the out-of-range marker.
     */
    private void firstCellHighlightCursor(Graphics scrG, int rowNo) {
        Graphics g = scrG == null ? getGraphics() : scrG;
        int top, ht, cellwd = 0;
        if (g == null || rowNo < firstRow || rowNo > (firstRow + rowVisible)) {
            return;
        }

        top = getRowTop(rowNo);
        if (top == Integer.MAX_VALUE) {
            return;
        }

        ht = getRowHeight(rowNo) - 1;

        cellwd = getColumnWidth(frozenColumns > 0 ? 0 : firstColumn);
        pointY = top + ht + getRowHeight(rowNo - 1);
        g.setXORMode(Color.white);
        g.setColor(Color.black);

        if (d != null) {
            g.clipRect(0, top, d.width, ht + 1);
            g.fillRect(0, top, cellwd, ht);
            g.setColor(rowHighLightColor);
            g.drawRect(0, top, d.width, ht);
        }
        g.setPaintMode();
    }

    /**
     * Puts the table text, tab-separated and unquoted, on the system clipboard. The
     * StringSelection is also passed as the clipboard owner.
     */
    public void copy() {
        StringSelection tmp = new StringSelection(this.toString("\t", false));
        this.getToolkit().getSystemClipboard().setContents(tmp, tmp);
    }

    /**
     * Ctrl+C copies; Left and Right scroll columns; Up and Down move the cursor row or scroll at
     * the edges; Home, End, Page Up and Page Down jump; the context-menu keys open the row menu;
     * Ctrl+F1 auto-sizes the selected row. Every key is then passed to tableEvent, if set.
     */
    public void keyPressed(KeyEvent kE) {
        if (myApplet != null) {
            myApplet.windowManager.resetTimer();
        }
        if (kE.getKeyCode() == KeyEvent.VK_C && kE.isControlDown() && !kE.isAltDown()) {
            copy();
        } else if (kE.getKeyCode() == KeyEvent.VK_RIGHT) {
            // Scrollbar.setValue keeps the value in the bar's range, so scrolling stops at either
            // end.
            hScroll.setValue(hScroll.getValue() + hScroll.getUnitIncrement());
            firstColumn = hScroll.getValue();
            Refresh = true;
            repaint();
        } else if (kE.getKeyCode() == KeyEvent.VK_LEFT) {
            hScroll.setValue(hScroll.getValue() - hScroll.getUnitIncrement());
            firstColumn = hScroll.getValue();
            Refresh = true;
            repaint();

        } else if (kE.getKeyCode() == KeyEvent.VK_DOWN) {
            // firstRow + rowVisible - 1 is the last fully visible row. For example, with firstRow
            // 1 and three visible rows, the cursor can move down to row 3.
            if (currentRow < (firstRow + rowVisible) - 1) {
                drawRowCursor(null, currentRow); // remove the cursor from the current position
                currentRow++; // move the current rectangle selection to
                // the next row
                drawRowCursor(null, currentRow);
                selectedRow = currentRow;
            } else {
                // At the bottom edge the view scrolls by one step but currentRow keeps its index,
                // so the cursor stays on the same row as it moves up the screen.
                vScroll.setValue(vScroll.getValue() + vScroll.getUnitIncrement());
                firstRow = vScroll.getValue();
                Refresh = true;
                repaint();
            }
        } else if (kE.getKeyCode() == KeyEvent.VK_UP) {
            // At the top visible row, Up scrolls the view back instead of moving the cursor.
            if (currentRow > firstRow) {
                drawRowCursor(null, currentRow); // remove the cursor from the current position
                currentRow--; // move the current rectangle selection to
                // the previous row
                drawRowCursor(null, currentRow);
                selectedRow = currentRow;
            } else {
                vScroll.setValue(vScroll.getValue() - vScroll.getUnitIncrement());
                firstRow = vScroll.getValue();
                Refresh = true;
                repaint();
            }
        } else if ((kE.getKeyCode() == KeyEvent.VK_SPACE && kE.isControlDown())
                || kE.getKeyCode() == KeyEvent.VK_F10 && kE.isShiftDown()
                || (kE.getKeyCode() == KeyEvent.VK_CONTEXT_MENU && kE.getModifiers() == 0)) {

            if (this.MenuInterface != null) {
                // The menu opens at x = width of the row's first cell and y = the row's top.
                showMenu(getRowWidth(currentRow), getRowTop(currentRow), true, currentRow);
                holdPaint = false;
            }

        } else if (kE.getKeyCode() == KeyEvent.VK_HOME) {
            if (firstRow > frozenRows) {
                vScroll.setValue(frozenRows);
                firstRow = vScroll.getValue();
            }
            selectedRow = currentRow = firstRow;
            Refresh = true;
            repaint();
        } else if (kE.getKeyCode() == KeyEvent.VK_END) {
            if ((firstRow + rowVisible) < numberOfRows) {
                // Asking for the maximum lets the scrollbar settle at the last full page, since it
                // keeps value at or below maximum minus visible amount.
                vScroll.setValue(vScroll.getMaximum() - 1);
                firstRow = vScroll.getValue();
            }
            selectedRow = currentRow = numberOfRows - 1;
            Refresh = true;
            repaint();
        } else if (kE.getKeyCode() == KeyEvent.VK_PAGE_UP) {
            // Page moves are skipped at the top or when all rows already fit. The cursor jumps to
            // the new first scrollable row.
            if (firstRow > frozenRows) {
                vScroll.setValue(vScroll.getValue() - vScroll.getBlockIncrement());
                firstRow = vScroll.getValue();
                selectedRow = currentRow = firstRow;
                Refresh = true;
                repaint();
            }

        } else if (kE.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
            if ((firstRow + rowVisible) < numberOfRows) {
                vScroll.setValue(vScroll.getValue() + vScroll.getBlockIncrement());
                firstRow = vScroll.getValue();
                selectedRow = currentRow = firstRow;
                Refresh = true;
                repaint();
            }

        } else if (kE.getKeyCode() == KeyEvent.VK_F1) {
            // Shift is excluded so only plain Ctrl+F1 auto-sizes the row.
            if (kE.isControlDown() && !kE.isShiftDown()) {
                autoSizeRow(selectedRow);
                Refresh = true;
                repaint();
            }
        }
        // Runs after the built-in handling, so a listener sees keys the table has already acted
        // on.
        if (tableEvent != null) {
            tableEvent.hotKeyPressed(kE);
        }
    }

    public void keyTyped(KeyEvent kE) {
    }

    public void keyReleased(KeyEvent kE) {
    }

    /**
     * Drops every comma, for example "1,234.5" becomes "1234.5", so thousands separators can be
     * parsed as numbers.
     */
    private String removeCommas(String price) {
        String tmp = new String();
        StringTokenizer st = new StringTokenizer(price, ",");

        while (st.hasMoreTokens()) {
            tmp += st.nextToken();
        }

        return (tmp);
    }

    /**
     * Returns the first header cell whose value matches the name ignoring case, or -1.
     */
    public int findColumnNumber(String colName) {
        List headerCells = getHeaderCellsList();
        if (headerCells == null) {
            return -1;
        }
        for (int i = 0; i < headerCells.size(); i++) {
            if (((Cell) headerCells.get(i)).getValue().equalsIgnoreCase(colName)) {
                return i;
            }
        }
        return -1;

    }

    public void sortTable(String colName, boolean Ascending) {

        int col = findColumnNumber(colName);
        if (col != -1) {
            sortTable(col, Ascending);
        }
    }

    /**
     * Bubble-sorts rows 1 and up while the header row stays at index 0. Each pass ends when no
     * pair was swapped. Rows are swapped by removing row j+1 and inserting it at j. A pair
     * compares as numbers when both parse after removing commas, and otherwise as upper-cased
     * strings.
     */
    public void sortTable(int Col, boolean Ascending) {
        Cursor c = this.getCursor();
        if (rows == null) {
            return;
        }
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        selectRow(getSelectedRow());
        String O1, O2, s1, s2, colName;
        colName = getCellValue(0, Col);
        // i starts at rows.size() - 1, so the inner loop's j+1 reaches the last row in the first
        // pass.
        for (int i = rows.size(); --i >= 1;) {
            boolean swapped = false;
            for (int j = 1; j < i; j++) {
                // Meeting an image cell stops the sort with the rows left in their current order.
                if (getCellType(j, Col) == IMGAE) {
                    return;
                }
                // Upper-casing makes the string comparison ignore case.
                O1 = getCellValue(j, Col).toUpperCase();
                O2 = getCellValue(j + 1, Col).toUpperCase();
                s1 = O1;
                s2 = O2;
                // For a column whose header matches MPApplet.ParametersInfo.dqfTTV, values go
                // through replaceSymbol first, so suffixed values compare as numbers.
                if (colName != null
                        && colName.equalsIgnoreCase(MPApplet.ParametersInfo.dqfTTV)) {
                    s1 = replaceSymbol(s1);
                    s2 = replaceSymbol(s2);
                }
                // sort column as double values when possible
                boolean isNumber = false;
                // An empty value keeps this fallback: Double.MAX_VALUE when ascending, so it sorts
                // last, and Double.MIN_VALUE, the smallest positive double, when descending.
                double d1 = Double.MAX_VALUE, d2 = Double.MAX_VALUE;
                if (!Ascending) {
                    d1 = Double.MIN_VALUE;
                    d2 = Double.MIN_VALUE;
                }

                // isNumber is set only if both values parse. A mixed pair such as "12" and "N/A"
                // falls back to string comparison.
                try {
                    if (s1.length() > 0) {
                        d1 = Double.valueOf(removeCommas(s1)).doubleValue();
                    }
                    if (s2.length() > 0) {
                        d2 = Double.valueOf(removeCommas(s2)).doubleValue();
                    }
                    isNumber = true;
                } catch (Exception e) { // Not a number.
                }

                // Numeric comparison puts "950" before "1,200" ascending, where string comparison
                // would not, since '1' sorts before '9'.
                if (Ascending) {

                    if (isNumber) {
                        if (d1 > d2) {
                            Object T = rows.get(j + 1);
                            rows.remove(j + 1);
                            rows.add(j, T);
                            swapped = true;

                        }
                    } else if (s1.compareTo(s2) > 0) {

                        Object T = rows.get(j + 1);
                        rows.remove(j + 1);
                        rows.add(j, T);
                        swapped = true;
                    }

                } else {
                    if (isNumber) {
                        if (d1 < d2) {
                            Object T = rows.get(j + 1);
                            rows.remove(j + 1);
                            rows.add(j, T);
                            swapped = true;
                        }
                    } else if (s1.compareTo(s2) < 0) {
                        Object T = rows.get(j + 1);
                        rows.remove(j + 1);
                        rows.add(j, T);
                        swapped = true;
                    }

                }
            }
            // A pass with no swaps means every neighbouring pair is in order.
            if (!swapped) {
                break; // we're done
            }
        }
        repaint();
        this.setCursor(c);
    }

    /**
     * Sorts only if the column's row-1 cell is STRING, DOUBLE or INT. The header is taken out, the
     * data rows sorted with TableComparator (0 for ascending, 1 otherwise), and the header put
     * back at index 0. Collections.sort is stable, so equal rows keep their order. No repaint is
     * requested here.
     */
    public void doDefaultSorting(String colName, boolean Ascending) {

        int col = findColumnNumber(colName);
        if (col != -1) {
            Cursor c = this.getCursor();
            if (rows == null) {
                return;
            }
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            selectRow(getSelectedRow());

            if (getCellType(1, col) == STRING || getCellType(1, col) == DOUBLE
                    || getCellType(1, col) == INT) {
                List columnList = (List) rows.remove(0);
                Collections.sort(rows, new TableComparator(col, (Ascending ? 0 : 1)));
                rows.add(0, columnList);
            }
            this.setCursor(c);
        }

    }

    public void sortNewTable(String colName, boolean Ascending) {

        int col = findColumnNumber(colName);
        if (col != -1) {
            sortNewTable(col, Ascending);
        }

    }

    /**
     * Same bubble sort as sortTable(int, boolean), but without a repaint, so the caller has to
     * repaint.
     */
    public void sortNewTable(int Col, boolean Ascending) {
        Cursor c = this.getCursor();
        if (rows == null) {
            return;
        }
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        selectRow(getSelectedRow());
        String O1, O2, s1, s2, colName;
        colName = getCellValue(0, Col);
        for (int i = rows.size(); --i >= 1;) {
            boolean swapped = false;
            for (int j = 1; j < i; j++) {
                if (getCellType(j, Col) == IMGAE) {
                    return;
                }
                O1 = getCellValue(j, Col).toUpperCase();
                O2 = getCellValue(j + 1, Col).toUpperCase();
                s1 = O1;
                s2 = O2;
                if (colName != null
                        && colName.equalsIgnoreCase(MPApplet.ParametersInfo.dqfTTV)) {
                    s1 = replaceSymbol(s1);
                    s2 = replaceSymbol(s2);
                }
                // sort column as double values when possible
                boolean isNumber = false;
                double d1 = Double.MAX_VALUE, d2 = Double.MAX_VALUE;
                if (!Ascending) {
                    d1 = Double.MIN_VALUE;
                    d2 = Double.MIN_VALUE;
                }

                try {
                    if (s1.length() > 0) {
                        d1 = Double.valueOf(removeCommas(s1)).doubleValue();
                    }
                    if (s2.length() > 0) {
                        d2 = Double.valueOf(removeCommas(s2)).doubleValue();
                    }
                    isNumber = true;
                } catch (Exception e) { // Not a number.
                }

                if (Ascending) {

                    if (isNumber) {
                        if (d1 > d2) {
                            Object T = rows.get(j + 1);
                            rows.remove(j + 1);
                            rows.add(j, T);
                            swapped = true;

                        }
                    } else if (s1.compareTo(s2) > 0) {

                        Object T = rows.get(j + 1);
                        rows.remove(j + 1);
                        rows.add(j, T);
                        swapped = true;
                    }

                } else {
                    // position is always at least 2 here, since j starts at 1, so the guard always
                    // lets the swap happen.
                    if (isNumber) {
                        int position;
                        if (d1 < d2) {
                            position = j + 1;
                            if (position > 0) {
                                Object T = rows.get(position);
                                rows.remove(position);
                                rows.add(j, T);
                            }
                            swapped = true;
                        }
                    } else if (s1.compareTo(s2) < 0) {
                        int position = j + 1;
                        if (position > 0) {
                            Object T = rows.get(position);
                            rows.remove(position);
                            rows.add(j, T);
                        }
                        swapped = true;
                    }

                }
            }
            if (!swapped) {
                break; // we're done
            }
        }
        this.setCursor(c);
    }

    /**
     * A value ending in C or c is multiplied by 10000000, and one ending in L or l by 100000. For
     * example, "2.5L" becomes "250000.0". Other values come back unchanged. An unparsable number
     * before the suffix, an empty string or null gives "0.0".
     */
    private String replaceSymbol(String value) {

        double val = 0.0;
        String tmp;
        if (value != null && value.length() > 0) {
            if (value.endsWith("C") || value.endsWith("c")) {
                tmp = value.substring(0, value.length() - 1);
                try {
                    val = Double.valueOf(tmp).doubleValue();
                    val = val * 10000000;
                } catch (Exception e) {
                }
            } else if (value.endsWith("L") || value.endsWith("l")) {
                tmp = value.substring(0, value.length() - 1);
                try {
                    val = Double.valueOf(tmp).doubleValue();
                    val = val * 100000;
                } catch (Exception e) {
                }
            } else {
                return value;
            }
        }
        // Concatenation formats the double, so results always carry a decimal part such as ".0".
        return val + "";
    }

    public void setwindowBgColor(Color wndColor) {
        this.windowBgColor = wndColor;
    }

    /**
     * Returns the live header row, which findColumnNumber searches.
     */
    public List getHeaderCellsList() {
        return ((List) rows.get(0));
    }

    public void setColMoving(boolean moving) {
        isColMoving = moving;
    }

    public void setRowMoving(boolean moving) {
        isRowMoving = moving;
    }

    /**
     * Colors whole columns alternately: even-indexed columns, 0, 2 and so on, get the first pair
     * and odd-indexed ones the second, the header row included.
     */
    public void setSpecificColors(Color tfg, Color tbg, Color dfg, Color dbg) {
        List Col;
        for (int i = 0; i < numberOfRows; i++) {
            Col = (List) rows.get(i);
            for (int j = 0; j < numberOfColumns; j++) {
                // Column parity decides the color, so every row gets the same striping.
                if (j % 2 == 0) {
                    ((Cell) Col.get(j)).setCellBgColor(tbg);
                    ((Cell) Col.get(j)).setCellFgColor(tfg);
                } else {
                    ((Cell) Col.get(j)).setCellBgColor(dbg);
                    ((Cell) Col.get(j)).setCellFgColor(dfg);
                }
            }
        }
    }

    /**
     * Writes every cell followed by the separator, the last field included, with one newline per
     * row. When quoted is true, only fields containing the separator are wrapped in double quotes.
     * For example, a,b with "," becomes "a,b" in quotes.
     */
    public String toString(String fieldSeperator, boolean quoted) {
        StringBuffer dataString = new StringBuffer();
        String fld;
        for (int i = 0; i < numberOfRows; i++) {
            for (int j = 0; j < numberOfColumns; j++) {
                fld = getCellValue(i, j);
                // The ternaries inside always add quotes, since this branch is only reached when
                // quoted is true.
                if (quoted && fld.indexOf(fieldSeperator) != -1) {

                    fld = (quoted ? "\"" : "") + fld + (quoted ? "\"" : "");
                }
                dataString.append(fld + fieldSeperator);
            }
            dataString.append('\n');
        }
        return dataString.toString();
    }

    /**
     * Builds an HTML table with the panel background on the table, and each cell's own background,
     * foreground and its column's alignment. Colors are formatted by Fmt.fmt, and an 8-character
     * result has its first two characters dropped.
     */
    public String toHTMLTable() {
        StringBuffer dataString = new StringBuffer();
        String fld;
        String clr = Fmt.fmt(bg.getRGB(), 6, 4);
        if (clr.length() == 8) {
            clr = clr.substring(2);
        }
        String alignStr;
        int align;
        dataString.append("<TABLE Border=0, BGColor =" + clr + ">");
        for (int i = 0; i < numberOfRows; i++) {
            dataString.append("<TR>");
            for (int j = 0; j < numberOfColumns; j++) {
                fld = getCellValue(i, j);
                // Empty cells get a non-breaking space so they still take up their row height.
                if (fld.length() <= 0) {
                    fld = "&nbsp;";
                }

                // Alignment is read from the header cell, so one value applies to the whole
                // column.
                align = getColAlignment(j);
                if (align == RIGHT) {
                    alignStr = "Right";
                } else if (align == CENTER) {
                    alignStr = "Center";
                } else {
                    alignStr = "Left";
                }

                clr = Fmt.fmt(this.getCellBgColor(i, j).getRGB(), 6, 4);
                if (clr.length() == 8) {
                    clr = clr.substring(2);
                }
                dataString.append("<TD nowrap BGColor=" + clr + " Align = " + alignStr + ">");
                clr = Fmt.fmt(this.getCellFgColor(i, j).getRGB(), 6, 4);
                if (clr.length() == 8) {
                    clr = clr.substring(2);
                }

                dataString.append("<FONT Color=" + clr + ">");
                dataString.append(fld);
                dataString.append("</FONT></TD>");
            }
            dataString.append("</TR>\n");
        }
        dataString.append("</TABLE>");
        return dataString.toString();
    }

    public void setPositionDefault() {
        hScroll.setValue(0); // 1st column
        firstColumn = 0;
        vScroll.setValue(0); // first row
        // getRow(1) is null when the table has fewer than two rows. Only then are firstRow and the
        // cursor left unchanged; otherwise both go to row 1.
        if (this.getRow(1) != null) {
            firstRow = 1;
            this.selectRow(1);
        }
    }

}
