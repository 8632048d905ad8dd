/*
 * Runs an AWT dialog that lets the user move column names between an available list and a display
 * list, reorder the display list, and apply it to a DataTable. Each java.util.List passed in is
 * mirrored by a java.awt.List, and every change is made to both in the same order so their indexes
 * stay aligned, which moveDisplayColumns relies on. The caller's lists are edited in place as
 * buttons are pressed; Ok hands defaultColumns to the table and rebuilds it, while Cancel, Escape
 * or closing the window only disposes the dialog. The widgets must be built before initLists fills
 * them.
 */
package com.belmebex.ui.datagrid;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.StringTokenizer;

public class ColumnSelector extends Dialog implements ActionListener, KeyListener, FocusListener {

	/**
	 * Smallest number of display columns that the remove actions leave in place.
	 */
	public static final int NUMBER_OF_FROZEN_COLUMNS = 2;

	private DataTable dataGrid = null;
	private List allColumns = null;
	private List defaultColumns = null;
	private java.awt.List allColumnsList = null;
	private java.awt.List defaultColumnsList = null;
	private String fixedFields = null;

	private Button addAll;
	private Button add;
	private Button remove;
	private Button removeAll;
	private Button ok;
	private Button cancel;
	private Button moveUp;
	private Button moveDown;

	public ColumnSelector(Frame parent, String title, DataTable dataGrid, List allColumns, List defaultColumns) {
		super(parent, title);
		this.dataGrid = dataGrid;
		this.allColumns = allColumns;
		this.defaultColumns = defaultColumns;
		constructList();
		initLists();
		// Places a third-size window in the screen's middle third: on a 1920x1080 screen it sits
		// at (640, 360) with size 640x360.
		setBounds(dataGrid.getToolkit().getScreenSize().width / 3, dataGrid.getToolkit().getScreenSize().height / 3, dataGrid
				.getToolkit().getScreenSize().width / 3, dataGrid.getToolkit().getScreenSize().height / 3);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				dispose();
			}
		});
		addKeyListener(this);
		addFocusListener(this);
		setVisible(true);
		requestFocus();
	}

	public void constructList() {

		Panel topPanel = new Panel();
		// Two rows of four: the move buttons above, then labels whose first and last cells sit
		// over the left and right lists.
		topPanel.setLayout(new GridLayout(2, 4));

		addAll = new Button(">>");
		addAll.setActionCommand("AddAll");
		add = new Button(">");
		add.setActionCommand("Add");
		removeAll = new Button("<<");
		removeAll.setActionCommand("RemoveAll");
		remove = new Button("<");
		remove.setActionCommand("Remove");

		// Listening on these buttons and on both lists means Escape closes the dialog whichever of
		// them has focus.
		addAll.addKeyListener(this);
		add.addKeyListener(this);
		removeAll.addKeyListener(this);
		remove.addKeyListener(this);

		addAll.addActionListener(this);
		add.addActionListener(this);
		removeAll.addActionListener(this);
		remove.addActionListener(this);

		topPanel.add(addAll);
		topPanel.add(add);
		topPanel.add(remove);
		topPanel.add(removeAll);
		topPanel.add(new Label("Column List"));
		topPanel.add(new Label());
		topPanel.add(new Label());
		topPanel.add(new Label("Display List"));

		Panel centerPanel = new Panel();
		centerPanel.setLayout(new BorderLayout());
		centerPanel.addFocusListener(this);
		Panel middlePanel = new Panel();
		middlePanel.setLayout(new BorderLayout());
		centerPanel.add(middlePanel, BorderLayout.CENTER);
		Panel upDownBtnPanel = new Panel();
		upDownBtnPanel.setLayout(new GridLayout(4, 1));
		upDownBtnPanel.addFocusListener(this);
		// Up, Down, Ok and Cancel get no explicit action command, so AWT uses their labels, which
		// actionPerformed matches.
		moveUp = new Button("Up");
		moveDown = new Button("Down");
		moveUp.addActionListener(this);
		moveDown.addActionListener(this);
		upDownBtnPanel.add(new Label());
		upDownBtnPanel.add(moveUp);
		upDownBtnPanel.add(new Label());
		upDownBtnPanel.add(moveDown);
		middlePanel.add(upDownBtnPanel, BorderLayout.EAST);
		allColumnsList = new java.awt.List();
		allColumnsList.setMultipleMode(true);
		allColumnsList.addKeyListener(this);
		allColumnsList.addFocusListener(this);
		centerPanel.add(allColumnsList, BorderLayout.WEST);
		defaultColumnsList = new java.awt.List();
		defaultColumnsList.addKeyListener(this);
		defaultColumnsList.setMultipleMode(true);
		defaultColumnsList.addFocusListener(this);
		centerPanel.add(defaultColumnsList, BorderLayout.EAST);

		Panel bottomPanel = new Panel();
		bottomPanel.setLayout(new GridLayout(1, 4));

		ok = new Button("Ok");
		cancel = new Button("Cancel");

		bottomPanel.add(new Panel());
		bottomPanel.add(new Panel());
		bottomPanel.add(ok);
		bottomPanel.add(cancel);

		ok.addActionListener(this);
		cancel.addActionListener(this);
		ok.addKeyListener(this);
		cancel.addKeyListener(this);

		setLayout(new BorderLayout());
		add(bottomPanel, BorderLayout.SOUTH);
		add(centerPanel, BorderLayout.CENTER);
		add(topPanel, BorderLayout.NORTH);
	}

	public void actionPerformed(ActionEvent e) {

		// Commands are matched ignoring case; unknown commands do nothing.
		if (e.getActionCommand().equalsIgnoreCase("Ok"))
			accept();
		else if (e.getActionCommand().equalsIgnoreCase("Cancel"))
			dispose();
		else if (e.getActionCommand().equalsIgnoreCase("AddAll"))
			add(true);
		else if (e.getActionCommand().equalsIgnoreCase("Add"))
			add(false);
		else if (e.getActionCommand().equalsIgnoreCase("Remove"))
			remove(false);
		else if (e.getActionCommand().equalsIgnoreCase("RemoveAll"))
			remove(true);
		else if (e.getActionCommand().equalsIgnoreCase("Up"))
			moveDisplayColumns(true);
		else if (e.getActionCommand().equalsIgnoreCase("Down"))
			moveDisplayColumns(false);
		else
			return;
	}

	private void accept() {
		// visibleFields must be set before reInitTable so the table rebuilds from the new list;
		// the field now refers to this same list object.
		dataGrid.visibleFields = defaultColumns;
		dataGrid.reInitTable();
		if (dataGrid.tableEvent != null) {
			dataGrid.tableEvent.saveColumnList();
		}
		dispose();
	}

	private void add(boolean all) {
		if (all) {
			// Items are appended in their on-screen order, after any columns already displayed.
			String temp[] = allColumnsList.getItems();
			for (int i = 0; i < temp.length; i++) {
				defaultColumns.add(temp[i]);
				defaultColumnsList.add(temp[i]);
			}
			allColumns.clear();
			allColumnsList.removeAll();
		} else {

			// The selection is captured before the loop, so removing items and selecting index 0
			// inside it does not change which items move.
			String selectedItems[] = allColumnsList.getSelectedItems();
			if (selectedItems != null) {
				for (int i = 0; i < selectedItems.length; i++) {
					defaultColumns.add(selectedItems[i]);
					defaultColumnsList.add(selectedItems[i]);
					// Removal by value takes the first match, so a duplicated name moves one copy
					// at a time.
					allColumns.remove(selectedItems[i]);
					allColumnsList.remove(selectedItems[i]);
					if (allColumnsList.getItemCount() > 0)
						allColumnsList.select(0);
				}
			}
		}
	}

	private void remove(boolean all) {
		// The comma-separated fixed field names are reread from the table on each call and
		// compared trimmed and ignoring case.
		this.fixedFields = dataGrid.fixedFields;
		if (all) {
			// Walks back from the last display column; e.g. [A,B,C,D,E] with fixed field "C" moves
			// E and D, then stops at C, leaving [A,B,C]; with no fixed fields it stops at [A,B].
			int i = defaultColumns.size() - 1;
			while (defaultColumns.size() > NUMBER_OF_FROZEN_COLUMNS) {
				String temp = (String) defaultColumns.get(i);
				String tmpColName = "";
				// fixed fields stop the removal
				if (this.fixedFields != null) {
					StringTokenizer sT = new StringTokenizer(this.fixedFields, ",");
					while (sT.hasMoreTokens()) {
						tmpColName = sT.nextToken().trim();
						// A fixed column ends the whole removal, not just its own step, so it and
						// every column before it stay.
						if (tmpColName.equalsIgnoreCase(temp))
							return;
					}
				}
				allColumns.add(temp);
				allColumnsList.add(temp);
				defaultColumns.remove(i);
				defaultColumnsList.remove(i);
				i--;
			}
		} else {
			String selectedItems[] = defaultColumnsList.getSelectedItems();
			// The size check is made once before the loop; a selected fixed column stops the loop,
			// so items selected after it stay displayed.
			if (selectedItems != null && defaultColumnsList.getItemCount() > NUMBER_OF_FROZEN_COLUMNS) {
				for (int i = 0; i < selectedItems.length; i++) {
					String tmpColName = "";
					if (this.fixedFields != null) {
						StringTokenizer sT = new StringTokenizer(this.fixedFields, ",");
						while (sT.hasMoreTokens()) {
							tmpColName = sT.nextToken().trim();
							if (tmpColName.equalsIgnoreCase(selectedItems[i]))
								return;
						}
					}
					allColumns.add(selectedItems[i]);
					allColumnsList.add(selectedItems[i]);
					defaultColumns.remove(selectedItems[i]);
					defaultColumnsList.remove(selectedItems[i]);
				}
			}
			defaultColumnsList.select(0);
		}
	}

	private void initLists() {
		// Both lists are left empty when defaultColumns is null.
		if (allColumnsList != null && defaultColumns != null) {
			// Drops names already displayed from the available list; setting i to -1 restarts the
			// scan at 0 after each removal, since removing shifts the later elements.
			for (int i = 0; i < allColumns.size(); i++)
				if (defaultColumns.contains(allColumns.get(i))) {
					allColumns.remove(i);
					i = -1;
				}
			for (int i = 0; i < defaultColumns.size(); i++)
				defaultColumnsList.add((String) defaultColumns.get(i));
			for (int i = 0; i < allColumns.size(); i++)
				allColumnsList.add((String) allColumns.get(i));
		}
	}

	public List getSelectedColumnList() {
		return defaultColumns;
	}

	public void keyPressed(KeyEvent ke) {
		// 27 is the Escape key code.
		if (ke.getKeyCode() == 27)
			dispose();
	}

	public void keyReleased(KeyEvent ke) {
	}

	public void keyTyped(KeyEvent ke) {
	}

	public void focusGained(FocusEvent fe) {
		// Focus on the dialog, its panels or either list is redirected to the available list with
		// its first item selected.
		if (allColumnsList != null) {
			allColumnsList.requestFocus();
			if (allColumnsList.getItemCount() > 0) {
				allColumnsList.select(0);
			}
		}
	}

	public void focusLost(FocusEvent fe) {
	}

	private void moveDisplayColumns(boolean up) {
		// Each selected display column moves one place in both lists at the same index.
		int index[] = defaultColumnsList.getSelectedIndexes();
		if (index == null) {
			return;
		}
		if (up) {
			// Indexes are handled in ascending order when moving up so a block of selected rows
			// keeps its order; e.g. [A,B,C,D] with B and C selected becomes [B,C,A,D]. An item
			// already at the top just stays selected.
			for (int i = 0; i < index.length; i++) {
				String tmp = defaultColumnsList.getItem(index[i]);
				if (index[i] == 0) {
					defaultColumnsList.select(index[i]);
					continue;
				}
				defaultColumnsList.remove(index[i]);
				defaultColumns.remove(index[i]);
				defaultColumnsList.addItem(tmp, index[i] - 1);
				defaultColumns.add(index[i] - 1, tmp);
				defaultColumnsList.select(index[i] - 1);
			}
		} else {
			// Moving down walks from the last index for the same reason, and an item already at
			// the bottom just stays selected.
			for (int i = index.length - 1; i >= 0; i--) {
				String tmp = defaultColumnsList.getItem(index[i]);
				if (index[i] == defaultColumnsList.countItems() - 1) {
					defaultColumnsList.select(index[i]);
					continue;
				}
				defaultColumnsList.remove(index[i]);
				defaultColumns.remove(index[i]);
				defaultColumnsList.addItem(tmp, index[i] + 1);
				defaultColumns.add(index[i] + 1, tmp);
				defaultColumnsList.select(index[i] + 1);
			}
		}
	}
}
