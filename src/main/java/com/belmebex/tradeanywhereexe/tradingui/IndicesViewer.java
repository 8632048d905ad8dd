package com.belmebex.tradeanywhereexe.tradingui;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.mp2kmobile.WindowDialog;
import com.belmebex.mp2kmobile.WindowEventAdapter;
import com.belmebex.ui.scrollingticker.BELMEBEXTableModel;
import com.belmebex.util.BelmebexLogger;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * <p>Title: Indices Panel</p>
 * <p>Description: Displays the indices values.</p>
 */

public class IndicesViewer extends JDialog implements TableModelListener,MouseListener,ActionListener,ListSelectionListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * Belmebex logger object
	 */
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger( IndicesViewer.class );
	/**
	 * Scrolling table object
	 */
	private JTable indicesTable=null;
	/**
	 * Scrolling table model
	 */
	private BELMEBEXTableModel tableModel=null;
	/**
	 * TradAnywhere core object
	 */
	private TradeAnywhereTradingCalls tradingCallsObj=null;
	/**
	 * Scrollpane object
	 */
	private JScrollPane scrollPane=null;
	/**
	 * Column Names
	 */
	private String[] columnNames={"Symbol","Change"};
	/**
	 * Indices names
	 */
	private List<String> indicesList = new ArrayList<String>();
	/**
	 * Menu popup object used for OptionMenu
	 */
	private JPopupMenu popupMenu=null;
	/**
	 * Menu Item for Adding Index
	 */
	private JMenuItem addIndexItem=null;
	/**
	 * Menu Item for Deleting Index
	 */
	private JMenuItem deleteIndexItem=null;
	/**
	 * Current Row
	 */
	private int currentRow=0;
	/**
	 * List selection model
	 */
	private ListSelectionModel selectionModel=null;
	/**
	 * Add Index Dialog
	 */
	private WindowDialog addIndexDlg = null;
	/**
	 * Add Index list
	 */
	private java.awt.List addIndexList = null;
	/**
	 * AddButton
	 */
	private Button addButton = null;
	/**
	 * Constructor
	 */
	public IndicesViewer( TradeAnywhereTradingCalls tradingCalls)
	{
		// The dialog is modeless and owned by the menu frame.
		super( tradingCalls.windowManager.menuFrame, false );
		// You can't use X to close this frame
		super.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		// This object supplies the owner frame, the toolbar setting and both index name sources.
		tradingCallsObj = tradingCalls;

	}

	/**
	 * Initialize the table
	 */
	private void initializeTable()
	{
		try
		{
			// The names must be loaded before the table is built, because the row count sets the
			// table's preferred height.
			getIndices();
			tableModel = new BELMEBEXTableModel( columnNames );
			tableModel.isEditingEnabled( false );
			tableModel.addTableModelListener( this );
			indicesTable = new JTable( tableModel );
			indicesTable.addMouseListener(this);
			selectionModel  = indicesTable.getSelectionModel();
			selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			selectionModel.addListSelectionListener(this);
			popupMenu = new JPopupMenu();
			popupMenu.setBorderPainted(true);
			addIndexItem = new JMenuItem("Add Index");
			addIndexItem.addActionListener(this);
			deleteIndexItem = new JMenuItem("Delete Index");
			deleteIndexItem.addActionListener(this);
			popupMenu.add(addIndexItem);
			popupMenu.add(deleteIndexItem);
			indicesTable.setComponentPopupMenu(popupMenu);
			indicesTable.setDefaultRenderer(Object.class, new IndicesTableCellRenderer());
			indicesTable.setTableHeader(null);
			// Each row gets 25 pixels, so 4 indices give a 100-pixel-high view.
			indicesTable.setPreferredScrollableViewportSize(new Dimension(230, indicesList.size()*25));
			scrollPane = new JScrollPane( indicesTable );
			setDefaultValues();
			initializeIndexWindow();
		} catch (Exception e)
		{
			belmebexLogger.error("Error while initializing the table.");
		}
	}

	/**
	 * Table change event
	 * @param e
	 */
	public void tableChanged(TableModelEvent e)
	{
		indicesTable.repaint();
	}
	/**
	 * Shows the indices window
	 */
	public void showIndicesWindow()
	{
		try
		{
			// The table, scroll pane and add window are built again on every call, and names are
			// appended to the existing list each time.
			initializeTable();
			// The window sits 270 pixels from the right edge and lower when the active toolbar is
			// on (a screen 1080 high gives y 98 instead of 77).
			if(tradingCallsObj.receiveParams.isActiveToolbarEnabled)
				setBounds(getToolkit().getScreenSize().width - 270,getToolkit().getScreenSize().height / 11,270,indicesList.size()*25);
			else
				setBounds(getToolkit().getScreenSize().width - 270,getToolkit().getScreenSize().height / 14,270,indicesList.size()*25);
			add(scrollPane);
		} catch (Exception e)
		{
			belmebexLogger.error("Error while showing the indices window.");
		}
	}
	/**
	 * Sets the default values
	 *
	 */
	private void setDefaultValues()
	{
		try
		{
			String[] row=null;
			for(int i=0;i<indicesList.size();i++)
			{
				row=new String[2];
				row[0]=indicesList.get(i);
				row[1]="";
				tableModel.addRow(row);
			}
		} catch (Exception e)
		{
			belmebexLogger.error("Error while setting the default values.");
		}

	}
	/**
	 * Update the values of indices
	 * @param umc
	 * @param price
	 * @param change
	 */
	public void updateIndices(String umc,String price, double change)
	{
		try
		{
			int index = -1;
			for(int i=0;i<indicesList.size();i++)
			{
				// Stored names are already trimmed and upper-cased, so this match is
				// case-insensitive but not whitespace-insensitive on the incoming code.
				if(indicesList.get(i).trim().toUpperCase().equalsIgnoreCase(umc))
					index = i;
			}
			// Only the second column changes; an unknown code is ignored and the change argument
			// is never shown.
			if(index>=0)
				tableModel.setValueAt(price,index,1);
		} catch (Exception e)
		{
			belmebexLogger.error("Error while updating the indices.");
		}
	}

	/**
	 * Extracts the ticker names from the incoming indices list.
	 * @param indices List of entries whose first "^" separated token is the ticker
	 * @return the ticker names
	 */
	private String[] processIndicesList(String[] indices)
	{
		// Entries left unparsed after a failure stay null in the returned array, so callers get
		// the same length as the input.
		String[] indicesList= new String[indices.length];

		try
		{

			StringTokenizer st = null;
			String ticker = null;
			for(int i=0; i<indices.length; i++)
			{

				st = new StringTokenizer(indices[i],"^");
				// The ticker is the text before the first "^", trimmed; an entry that is empty or
				// holds only "^" throws here and ends the loop early.
				ticker = st.nextToken().trim();
				indicesList[i] = new String(ticker);
			}


		} catch (Exception e)
		{
			belmebexLogger.error("Error while processing the indices list.");
		}

		return indicesList;
	}
	/**
	 * This method gets called on mouse click
	 *
	 * @param e MouseEvent
	 */
	public void mouseClicked(MouseEvent e)
	{
	}

	/**
	 * Mouse Entered event listener. invoked when mouse enters a component
	 *
	 * @param e MouseEvent
	 */
	public void mouseEntered(MouseEvent e)
	{
	}

	/**
	 * Mouse Exited event listener. invoked when mouse exits a component
	 *
	 * @param e MouseEvent
	 */
	public void mouseExited(MouseEvent e)
	{
	}

	/**
	 * This new method is called whenever a mouse button is pressed.
	 * (this replaces the <b>mouseDown</b> method)
	 *
	 * If the right mouse button is pressed on the table, selects the row
	 * under the mouse and remembers it as the current row.
	 *
	 * @param e Mouse Event
	 *
	 */
	public void mousePressed(MouseEvent e)
	{
		if (SwingUtilities.isRightMouseButton(e))
		{
			if (e.getSource() instanceof JTable)
			{

				// Get the clicked point.
				final Point p = e.getPoint();

				// Get the Table Row.
				int rowNumber = indicesTable.rowAtPoint(p);
				// The row is recorded here as well as in valueChanged, so Delete Index acts on the
				// row under the pointer.
				currentRow = rowNumber;
				// Select the Row
				ListSelectionModel model = indicesTable.getSelectionModel();
				model.setSelectionInterval(rowNumber, rowNumber);
			}

		}
	}

	/**
	 * This new method is called whenever a in the mouse is released within a
	 * component. (this replaces the <b>mouseUp</b> method)
	 *
	 * @param e MouseEvent
	 */
	public void mouseReleased(MouseEvent e)
	{
	}

	/**
	 * Invoked when an action occurs.
	 *
	 * @param e ActionEvent
	 */
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() instanceof JMenuItem)
		{
			if(e.getSource() == addIndexItem)
			{
				openAddIndexWindow();
			}
			else if(e.getSource() == deleteIndexItem)
			{
				// currentRow can be -1 after a right-click outside any row or after the selection
				// is cleared, so this guard keeps the remove calls in range.
				if(currentRow < 0 || currentRow >= indicesList.size())
					return;
				String scrip = (String) tableModel.getValueAt(currentRow,0);
				// The list and the table rows must stay index-aligned, since updateIndices uses
				// the list position as the row number.
				indicesList.remove(currentRow);
				tableModel.removeRow(currentRow);
				// The deleted name goes back into the add list so it can be chosen again without
				// reopening the add window.
				addIndexList.add(scrip);
			}
		}
		else if(e.getSource() == addButton)
		{
			String[] data = new String[2];
			data[0] = addIndexList.getSelectedItem();
			// Nothing selected in the add list means nothing to add.
			if(data[0] == null)
				return;
			data[1] = "";
			tableModel.addRow(data);
			indicesList.add(data[0]);
			// Removing the name from the add list keeps the same index from being added twice.
			addIndexList.remove(data[0]);
		}
	}

	/**
	 * <p>Description: Valuechanged methods of listselectionlistener </p>
	 * @param e ListSelectionEvent
	 */
	public void valueChanged(ListSelectionEvent e) {
		ListSelectionModel selModel = (ListSelectionModel)e.getSource();
		// Get the current row.
		int row = selModel.getMinSelectionIndex();
		// The value is -1 when the selection becomes empty.
		currentRow = row;
	}

	/**
	 * Initializes Indices windows
	 */
	private void initializeIndexWindow()
	{
		// Menu Dialog
		addIndexDlg = new WindowDialog(tradingCallsObj.windowManager.menuFrame, "Add Index",false,tradingCallsObj.app);
		addIndexDlg.setLayout(new BorderLayout());
		addIndexDlg.addWindowListener(new WindowEventAdapter(addIndexDlg,tradingCallsObj.app));
		addIndexList = new java.awt.List();
		addIndexList.setMultipleMode(false);
		addButton = new Button("Add Index");
		addButton.addActionListener(this);
		addIndexDlg.add(addIndexList,BorderLayout.CENTER);
		addIndexDlg.add(addButton,BorderLayout.SOUTH);
		addIndexDlg.setBounds(getToolkit().getScreenSize().width - 270,getToolkit().getScreenSize().height / 11,150,200);
	}
	/**
	 * Gets Indices array
	 */
	private void getIndices()
	{
		String[] indices = tradingCallsObj.receiveParams.indicesLabels;
		for(int i=0;i<indices.length;i++)
		{
			// Names are stored trimmed and upper-cased, matching the forms used in updateIndices
			// and openAddIndexWindow.
			indicesList.add(indices[i].trim().toUpperCase());
		}
	}
	/**
	 * opens Add Index Window
	 */
	private void openAddIndexWindow()
	{
		String[] indices = processIndicesList(tradingCallsObj.receiveParams.getIndicesList()) ;
		if(indices.length >0)
		{
			// The old choices are kept when the source list is empty, so the add window never
			// opens blank because of a missing source list.
			addIndexList.removeAll();
		}
		for(int i=0;i<indices.length;i++)
		{
			// Names already shown are left out; both sides are compared trimmed and upper-cased.
			if(indices[i] != null && !indicesList.contains(indices[i].trim().toUpperCase()))
			addIndexList.add(indices[i].trim().toUpperCase());
		}
		addIndexDlg.setVisible(true);
	}
}
