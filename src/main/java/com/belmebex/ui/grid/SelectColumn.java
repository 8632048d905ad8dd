/*
 * Shows a modal AWT dialog that lets the user pick grid columns, either from one plain list with
 * OK and Cancel, or, when mWatch and expressionBuilder are both true, through a builder with an
 * available list, an ordered display list, move buttons, an exchange-prefix checkbox and formula
 * fields. The constructors build the widgets first and then call makeColumnList, which reads the
 * checkbox to choose between Cols and exchangePrefixColumns. Each add, remove and move refreshes
 * the selectedDisplayColumn snapshot, which the Ok handler reads. Ok stores the result in
 * selectedColumn and selectedFormula and disposes the dialog; Cancel resets selectedColumn to
 * null, and callers read both through the getters.
 */
package com.belmebex.ui.grid;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Dialog for choosing grid columns, ordering the displayed columns and
 * defining formula columns.
 */
public class SelectColumn
	extends Dialog
	implements ActionListener, ItemListener, KeyListener, FocusListener {

	/**
	 * List read by the Ok handler; in builder mode makeColumnList points it at allColumnsList, so
	 * both names then refer to the same widget.
	 */
	private List columnSelection;
	private Button Ok, Cancel;
	private Panel pane;

	/**
	 * Result of the dialog, null until Ok runs or after Cancel. In plain multiple-selection mode
	 * it collects every chosen name followed by "^", e.g. Bid and Ask give "Bid^Ask^".
	 */
	private String selectedColumn;
	/**
	 * Names offered when "Without Exchange Prefix" is checked and in plain mode; sortColumnNames
	 * reorders this array in place.
	 */
	private String[] Cols;
	/**
	 * Names offered in builder mode while the exchange-prefix checkbox is unchecked.
	 */
	private String[] exchangePrefixColumns;

	/**
	 * True when the dialog opens on an existing formula or Ok accepts one; while true,
	 * itemStateChanged forces the formula checkbox back on.
	 */
	public boolean isFormula = false;

	/**
	 * Value given to setSelectColumnInterface and passed unchanged to each scInterface callback;
	 * it is separate from selectedFormula, which comes from the text field.
	 */
	private String formula;
	private int ColNumber;

	/**
	 * When true, the available list leaves out displayed columns and "Ticker"; the builder layout
	 * needs this and expressionBuilder together.
	 */
	private boolean mWatch = true;
	private boolean expressionBuilder = true;

	//These objects are for Expression Builder UI
	private Button addAll, add, remove, removeAll, ok, cancel, moveUp, moveDown;
	private List allColumnsList = null;
	private List defaultColumnsList = null;
	/**
	 * Displayed column entries, possibly of the form "name,extra"; only the text before the first
	 * comma is compared or shown.
	 */
	private String[] showingColumns = null;
	/**
	 * Snapshot of the display list items, refreshed after every add, remove, move and rebuild; Ok
	 * reads it instead of the widget.
	 */
	private String[] selectedDisplayColumn = null;
	private Checkbox exchangePrefix = null;
	/**
	 * A new formula sets the exchange-prefix checkbox to the negation of this flag.
	 */
	private boolean exchangePrefixState = false;
	private Choice exchangePrefixChoice;
	private Checkbox formulaCheck = null;
	private TextField formulaField = null, formulaName = null;
	private SelectColumnInterface scInterface = null;

	//Property for search list box value
	private String currentChar = null;
	/**
	 * Index where the next prefix search starts; searchColumnName moves it and resets it to 0 when
	 * wrapping.
	 */
	private int previousColumn = 0;
	private int columnCount = 0;
	/**
	 * Keys pressed less than timeDiff milliseconds after the last matching key extend the prefix
	 * instead of starting a new one.
	 */
	private long prvHitTime = 0, timeDiff = 300;
	/**
	 * Outcome of the latest searchColumnName call; keyPressed only updates prvHitTime when it is
	 * true.
	 */
	private boolean isColumnExists = false;

	/**
	 * Builds the dialog without a list of displayed columns. showingColumns stays null, so
	 * makeColumnList in mWatch mode treats no column as displayed.
	 */
	public SelectColumn(Frame parent, String[] Cols,
						String[] exchangePrefixColumns,
						boolean mWatch,
						boolean expressionBuilder,
						String formula,
						String columnName) {

		// The true argument makes the dialog modal, so show blocks the caller until dispose.
		super(parent, "Select Columns", true);

		this.Cols = Cols;
		this.mWatch = mWatch;
		this.expressionBuilder = expressionBuilder;
		this.exchangePrefixColumns = exchangePrefixColumns;

		setSize(250, 200);
		// Centers the dialog: on a 1920-pixel-wide screen a 250-pixel dialog gets x = (1920 - 250)
		// / 2 = 835.
		setLocation((getToolkit().getScreenSize().width -
					 getBounds().width) / 2,
					(getToolkit().getScreenSize().height -
					 getBounds().height) / 2);

		setResizable(false);
		selectedColumn = null;
		setLayout(new BorderLayout());
		// The list is created with one visible row per column and in multiple-selection mode. In
		// builder mode makeColumnList replaces this reference with allColumnsList.
		columnSelection = new List(Cols.length, true);
		columnSelection.select(0);

		// The builder layout is chosen only when both flags are true; any other combination gets
		// the plain list.
		if (mWatch && expressionBuilder) {

			setSize(320, 329);
			setLocation( (getToolkit().getScreenSize().width -
						  getBounds().width) / 2,
						 (getToolkit().getScreenSize().height -
						  getBounds().height) / 2);
			Panel topPanel = new Panel();
			// Two rows of four cells: the four buttons on top, then the two list captions in the
			// outer cells so they sit above the lists.
			topPanel.setLayout(new GridLayout(2, 4));
			addAll = new Button("Add All");
			addAll.setActionCommand("AddAll");
			add = new Button("Add");
			add.setActionCommand("Add");
			removeAll = new Button("Remove All");
			removeAll.setActionCommand("RemoveAll");
			remove = new Button("Remove");
			remove.setActionCommand("Remove");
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
			// One row of three cells: available list, the up/down button column, and the display
			// list.
			centerPanel.setLayout(new GridLayout(1, 3));
			centerPanel.addFocusListener(this);

			allColumnsList = new List();
			allColumnsList.setMultipleMode(true);
			allColumnsList.addKeyListener(this);
			allColumnsList.addFocusListener(this);
			// A double-click or Enter on this list fires an action event, which actionPerformed
			// uses to append the item to the formula.
			allColumnsList.addActionListener(this);
			centerPanel.add(allColumnsList);
			Panel middlePanel = new Panel();
			middlePanel.setLayout(new BorderLayout());
			centerPanel.add(middlePanel);
			Panel upDownBtnPanel = new Panel();
			upDownBtnPanel.setLayout(new GridLayout(4, 1));
			upDownBtnPanel.addFocusListener(this);
			moveUp = new Button("Up");
			moveDown = new Button("Down");
			moveUp.addActionListener(this);
			moveDown.addActionListener(this);
			upDownBtnPanel.add(new Label());
			upDownBtnPanel.add(moveUp);
			upDownBtnPanel.add(new Label());
			upDownBtnPanel.add(moveDown);
			middlePanel.add(upDownBtnPanel, BorderLayout.EAST);

			defaultColumnsList = new List();
			defaultColumnsList.addKeyListener(this);
			defaultColumnsList.setMultipleMode(true);
			defaultColumnsList.addFocusListener(this);
			centerPanel.add(defaultColumnsList);
			Panel exchangePrefixPanel = new Panel();
			exchangePrefixPanel.setLayout(new BorderLayout());
			exchangePrefix = new Checkbox("Without Exchange Prefix");
			exchangePrefix.addItemListener(this);
			exchangePrefix.addKeyListener(this);

			Panel buttonBottomPanel = new Panel();
			buttonBottomPanel.setLayout(new GridLayout(1, 4));
			ok = new Button("Ok");
			cancel = new Button("Cancel");
			buttonBottomPanel.add(new Panel());
			buttonBottomPanel.add(new Panel());
			buttonBottomPanel.add(ok);
			buttonBottomPanel.add(cancel);
			ok.addActionListener(this);
			cancel.addActionListener(this);
			ok.addKeyListener(this);
			cancel.addKeyListener(this);

			// Closing the window disposes without touching selectedColumn, so it stays null unless
			// Ok already set it.
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					dispose();
				}

			});

			Panel formulaPanel = new Panel(new GridLayout(5, 1));
			formulaCheck = new Checkbox("Check this to create Formula.");
			formulaCheck.addItemListener(this);

			formulaField = new TextField("");
			formulaName = new TextField("");
			formulaPanel.add(formulaCheck);
			formulaPanel.add(new Label("Formula Title:"));
			formulaPanel.add(formulaName);
			formulaPanel.add(new Label("Formula Expression:"));
			formulaPanel.add(formulaField);
			formulaCheck.addKeyListener(this);
			formulaName.addKeyListener(this);
			formulaField.addKeyListener(this);

			Panel bottomPanel = new Panel();
			bottomPanel.setLayout(new BorderLayout());
			bottomPanel.add(exchangePrefixPanel, BorderLayout.NORTH);
			bottomPanel.add(formulaPanel, BorderLayout.CENTER);
			bottomPanel.add(buttonBottomPanel, BorderLayout.SOUTH);
			exchangePrefixPanel.add(exchangePrefix, BorderLayout.CENTER);
			// Both formula and columnName must be non-null to open in formula mode; either alone
			// counts as a new formula.
			if (formula != null && columnName != null) {
				//formula is already defined
				isFormula = true;
				formulaCheck.setState(true);
				formulaName.setEnabled(true);
				formulaField.setEnabled(true);
				formulaField.setText(formula);
				formulaName.setText(columnName);
				formulaName.setBackground(Color.white);
				formulaField.setBackground(Color.white);
				exchangePrefix.setState(false);
			}
			else {
				//formula is new
				formulaCheck.setState(false);
				formulaName.setEnabled(false);
				formulaField.setEnabled(false);
				formulaName.setBackground(Color.gray);
				formulaField.setBackground(Color.gray);
				// This constructor never sets exchangePrefixState, so it is false and the checkbox
				// starts checked, which makes makeColumnList list Cols.
				exchangePrefix.setState(!exchangePrefixState);
			}

			setLayout(new BorderLayout());
			add(bottomPanel, BorderLayout.SOUTH);
			add(centerPanel, BorderLayout.CENTER);
			add(topPanel, BorderLayout.NORTH);
		}
		else {
			// Plain mode: the list fills the center and two buttons sit below.
			add(columnSelection, BorderLayout.CENTER);
			Ok = new Button("OK");
			Cancel = new Button("Cancel");

			pane = new Panel();
			pane.setLayout(new FlowLayout(FlowLayout.CENTER, 30, 10));
			pane.add(Ok);
			pane.add(Cancel);
			add(pane, BorderLayout.SOUTH);

			Rectangle bRect = Cancel.getBounds();
			Ok.setSize(bRect.width, bRect.height);
			Ok.addActionListener(this);
			Cancel.addActionListener(this);
			this.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					dispose();
				}

			});

			columnSelection.addActionListener(this);
			columnSelection.addKeyListener(this);
			Ok.addKeyListener(this);
			Cancel.addKeyListener(this);
		}
		// Must run after the widgets exist, because in builder mode makeColumnList reads the
		// exchange-prefix checkbox.
		makeColumnList();

	}

	/**
	 * Builds the same dialog as the other constructor, but also stores exchangePrefixState and the
	 * displayed columns. In builder mode it fills the display list from showingColumns before
	 * filling the available list, so already displayed names are left out of the available list.
	 */
	public SelectColumn(Frame parent, String[] Cols,
						String[] exchangePrefixColumns,
						boolean mWatch,
						boolean expressionBuilder,
						String formula,
						String columnName,
						boolean exchangePrefixState,
						String[] showingColumns) {

		super(parent, "Select Columns", true);

		this.Cols = Cols;
		this.mWatch = mWatch;
		this.expressionBuilder = expressionBuilder;
		this.exchangePrefixColumns = exchangePrefixColumns;
		this.exchangePrefixState = exchangePrefixState;
		this.showingColumns = showingColumns;

		setSize(250, 200);
		setLocation((getToolkit().getScreenSize().width -
					 getBounds().width) / 2,
					(getToolkit().getScreenSize().height -
					 getBounds().height) / 2);

		setResizable(false);
		selectedColumn = null;
		setLayout(new BorderLayout());
		columnSelection = new List(Cols.length, true);
		columnSelection.select(0);

		if (mWatch && expressionBuilder) {

			setSize(320, 329);
			setLocation( (getToolkit().getScreenSize().width -
						  getBounds().width) / 2,
						 (getToolkit().getScreenSize().height -
						  getBounds().height) / 2);
			Panel topPanel = new Panel();
			topPanel.setLayout(new GridLayout(2, 4));
			addAll = new Button("Add All");
			addAll.setActionCommand("AddAll");
			add = new Button("Add");
			add.setActionCommand("Add");
			removeAll = new Button("Remove All");
			removeAll.setActionCommand("RemoveAll");
			remove = new Button("Remove");
			remove.setActionCommand("Remove");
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
			centerPanel.setLayout(new GridLayout(1, 3));
			centerPanel.addFocusListener(this);

			allColumnsList = new List();
			allColumnsList.setMultipleMode(true);
			allColumnsList.addKeyListener(this);
			allColumnsList.addFocusListener(this);
			allColumnsList.addActionListener(this);
			centerPanel.add(allColumnsList);
			Panel middlePanel = new Panel();
			middlePanel.setLayout(new BorderLayout());
			centerPanel.add(middlePanel);
			Panel upDownBtnPanel = new Panel();
			upDownBtnPanel.setLayout(new GridLayout(4, 1));
			upDownBtnPanel.addFocusListener(this);
			moveUp = new Button("Up");
			moveDown = new Button("Down");
			moveUp.addActionListener(this);
			moveDown.addActionListener(this);
			upDownBtnPanel.add(new Label());
			upDownBtnPanel.add(moveUp);
			upDownBtnPanel.add(new Label());
			upDownBtnPanel.add(moveDown);
			middlePanel.add(upDownBtnPanel, BorderLayout.EAST);

			defaultColumnsList = new List();
			defaultColumnsList.addKeyListener(this);
			defaultColumnsList.setMultipleMode(true);
			defaultColumnsList.addFocusListener(this);
			centerPanel.add(defaultColumnsList);
			Panel exchangePrefixPanel = new Panel();
			exchangePrefixPanel.setLayout(new BorderLayout());
			exchangePrefix = new Checkbox("Without Exchange Prefix");
			exchangePrefix.addItemListener(this);
			exchangePrefix.addKeyListener(this);

			Panel buttonBottomPanel = new Panel();
			buttonBottomPanel.setLayout(new GridLayout(1, 4));
			ok = new Button("Ok");
			cancel = new Button("Cancel");
			buttonBottomPanel.add(new Panel());
			buttonBottomPanel.add(new Panel());
			buttonBottomPanel.add(ok);
			buttonBottomPanel.add(cancel);
			ok.addActionListener(this);
			cancel.addActionListener(this);
			ok.addKeyListener(this);
			cancel.addKeyListener(this);

			this.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					dispose();
				}

			});

			Panel formulaPanel = new Panel(new GridLayout(5, 1));
			formulaCheck = new Checkbox("Check this to create Formula.");
			formulaCheck.addItemListener(this);

			formulaField = new TextField("");
			formulaName = new TextField("");
			formulaPanel.add(formulaCheck);
			formulaPanel.add(new Label("Formula Title:"));
			formulaPanel.add(formulaName);
			formulaPanel.add(new Label("Formula Expression:"));
			formulaPanel.add(formulaField);
			formulaCheck.addKeyListener(this);
			formulaName.addKeyListener(this);
			formulaField.addKeyListener(this);

			Panel bottomPanel = new Panel();
			bottomPanel.setLayout(new BorderLayout());
			bottomPanel.add(exchangePrefixPanel, BorderLayout.NORTH);
			bottomPanel.add(formulaPanel, BorderLayout.CENTER);
			bottomPanel.add(buttonBottomPanel, BorderLayout.SOUTH);
			exchangePrefixPanel.add(exchangePrefix, BorderLayout.CENTER);
			if (formula != null && columnName != null) {
				//formula is already defined
				isFormula = true;
				formulaCheck.setState(true);
				formulaName.setEnabled(true);
				formulaField.setEnabled(true);
				formulaField.setText(formula);
				formulaName.setText(columnName);
				formulaName.setBackground(Color.white);
				formulaField.setBackground(Color.white);
				exchangePrefix.setState(false);
			}
			else {
				//formula is new
				formulaCheck.setState(false);
				formulaName.setEnabled(false);
				formulaField.setEnabled(false);
				formulaName.setBackground(Color.gray);
				formulaField.setBackground(Color.gray);
				// Here the flag comes from the caller: true leaves the checkbox unchecked, so the
				// prefixed names in exchangePrefixColumns are offered.
				exchangePrefix.setState(!exchangePrefixState);
			}

			setLayout(new BorderLayout());
			add(bottomPanel, BorderLayout.SOUTH);
			add(centerPanel, BorderLayout.CENTER);
			add(topPanel, BorderLayout.NORTH);
			// Also sets the selectedDisplayColumn snapshot, which a later Ok reads.
			makeDefaultColumnList();
		}
		else {
			add(columnSelection, BorderLayout.CENTER);
			Ok = new Button("OK");
			Cancel = new Button("Cancel");

			pane = new Panel();
			pane.setLayout(new FlowLayout(FlowLayout.CENTER, 30, 10));
			pane.add(Ok);
			pane.add(Cancel);
			add(pane, BorderLayout.SOUTH);

			Rectangle bRect = Cancel.getBounds();
			Ok.setSize(bRect.width, bRect.height);
			Ok.addActionListener(this);
			Cancel.addActionListener(this);

			this.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					dispose();
				}

			});

			columnSelection.addActionListener(this);
			columnSelection.addKeyListener(this);
			Ok.addKeyListener(this);
			Cancel.addKeyListener(this);
		}
		makeColumnList();

	}

	/**
	 * Replaces the column arrays and flags and resets the formula widgets, but rebuilds neither
	 * list nor layout. When mWatch and expressionBuilder are both true, the formula widgets must
	 * already exist, so the dialog must have been built in builder mode.
	 */
	public void setParameters(String[] Cols,
							  String[] exchangePrefixColumns,
							  boolean mWatch,
							  boolean expressionBuilder,
							  String formula,
							  String columnName) {

		this.Cols = Cols;
		this.mWatch = mWatch;
		this.expressionBuilder = expressionBuilder;
		this.exchangePrefixColumns = exchangePrefixColumns;

		if (mWatch && expressionBuilder) {

			if (formula != null && columnName != null) {
				//formula is already defined
				isFormula = true;
				formulaCheck.setState(true);
				formulaName.setEnabled(true);
				formulaField.setEnabled(true);
				formulaField.setText(formula);
				formulaName.setText(columnName);
				formulaName.setBackground(Color.white);
				formulaField.setBackground(Color.white);
			}
			else {
				//formula is new
				formulaCheck.setState(false);
				formulaName.setEnabled(false);
				formulaField.setEnabled(false);
				formulaName.setBackground(Color.gray);
				formulaField.setBackground(Color.gray);
			}
		}
	}

	/**
	 * Registers the callback that Ok invokes when the dialog is not modal. A null formula clears
	 * isFormula; a non-null one leaves it unchanged.
	 */
	public void setSelectColumnInterface(SelectColumnInterface scI, String formula, int ColNo) {
		scInterface = scI;
		this.formula = formula;

		if (formula == null) {
			isFormula = false;
		}

		ColNumber = ColNo;
	}

	public String getSelectedColumn() {
		return selectedColumn;
	}

	/**
	 * Set only when Ok is pressed with the formula checkbox on; null otherwise.
	 */
	public String getSelectedFormula() {
		return selectedFormula;
	}

	private String selectedFormula;

	/**
	 * Fills the selectable list. In builder mode the target becomes allColumnsList, and in mWatch
	 * mode names already shown are left out. Iteration stops at the first null entry, so trailing nulls in
	 * the arrays are allowed.
	 */
	public void makeColumnList() {
		int i = 0;
		String columnName = null;
		// In builder mode the generic reference is redirected so the fill below and the Ok handler
		// work on the available list.
		if (mWatch && allColumnsList != null) {
			i = 0;
			columnSelection = allColumnsList;
		}
		String[] columns = null;

		if (mWatch && expressionBuilder) {

			// A checked "Without Exchange Prefix" box selects the plain names; both arrays are
			// sorted in place before listing.
			if (exchangePrefix.getState()) {
				columns = sortColumnNames(Cols);
			}
			else {
				columns = sortColumnNames(exchangePrefixColumns);
			}
		}
		else {
			columns = Cols;
		}

		columnSelection.removeAll();

		if (mWatch) {
			// only offer columns that are not already displayed
			for (; i < columns.length && columns[i] != null; i++) {
				// Example: with showingColumns {"Bid,80"}, the column "bid" matches "Bid" ignoring
				// case and is not offered again.
				boolean colExists = false;
				for (int j = 0; showingColumns != null && j < showingColumns.length; j++) {
					if (showingColumns[j].indexOf(",") != -1) {
						columnName = showingColumns[j].substring(0,
								showingColumns[j].indexOf(","));
					}
					else {
						columnName = showingColumns[j];
					}
					if (columns[i].equalsIgnoreCase(columnName)) {
						colExists = true;
						break;
					}
				}
				if (!colExists) {
					// "Ticker" is never offered in mWatch mode, whether displayed or not.
					if (columns[i].equalsIgnoreCase("Ticker")) {
					}
					else {
						columnSelection.add(columns[i]);
					}
				}
			}
		}
		else {
			for (; i < columns.length && columns[i] != null; i++) {
				columnSelection.add(columns[i]);
			}
		}
		// Preselects the first entry when the list is not empty.
		if (columnSelection.getItemCount() > 0) {
			columnSelection.select(0);
		}
	}

	/**
	 * Fills the display list from showingColumns, which must be non-null here, stopping at the
	 * first null entry. It cuts each entry at its first comma in the array itself, so later calls
	 * see bare names. Names starting with "Formula" are skipped: {"Bid,80","Formula1","Ask"} shows
	 * Bid and Ask.
	 */
	public void makeDefaultColumnList() {
		String[] columns = showingColumns;
		int i = 0;
		defaultColumnsList.removeAll();
		for (; i < columns.length && columns[i] != null; ) {
			if (columns[i].indexOf(",") != -1) {
				columns[i] = columns[i].substring(0,
												  columns[i].indexOf(","));

			}

			if (!columns[i].startsWith("Formula")) {
				defaultColumnsList.add(columns[i]);
				i++;
			}
			else {
				i++;
			}

		}
		selectedDisplayColumn = defaultColumnsList.getItems();
	}

	/**
	 * Dispatches on the event source and action command. The Up and Down buttons have no command
	 * set, so their labels serve as the commands.
	 */
	public void actionPerformed(ActionEvent aE) {

		// In formula mode a double-click on an available column appends its name to the
		// expression; either way the event stops here.
		if (mWatch &&
			aE.getSource() == allColumnsList) { //double-click appends the column to the formula
			if (formulaCheck.getState()) {
				formulaField.setText(formulaField.getText() +
									 allColumnsList.getSelectedItem());
			}
			return;
		}
		if (mWatch && aE.getActionCommand().equalsIgnoreCase("AddAll")) {
			add(true);

		}
		if (mWatch && aE.getActionCommand().equalsIgnoreCase("Add")) {
			add(false);
		}
		// Remove, RemoveAll, Up and Down are not checked against mWatch, but only the builder
		// layout has these buttons.
		if (aE.getActionCommand().equalsIgnoreCase("Remove")) {
			remove(false);
		}
		if (aE.getActionCommand().equalsIgnoreCase("RemoveAll")) {
			remove(true);
		}
		if (aE.getActionCommand().equalsIgnoreCase("Up")) {
			moveDisplayColumns(true);
		}
		if (aE.getActionCommand().equalsIgnoreCase("Down")) {
			moveDisplayColumns(false);
		}
		// equalsIgnoreCase accepts the builder "Ok" button, the plain "OK" button and the event
		// that keyPressed builds.
		if (aE.getActionCommand().equalsIgnoreCase("Ok")) {

			if (mWatch && expressionBuilder) {

				if (formulaCheck.getState()) {
					// An empty title or expression keeps the dialog open, with nothing stored.
					if (formulaField.getText().trim().length() == 0 ||
						formulaName.getText().trim().length() == 0) {
						return;
					}
					isFormula = true;
					selectedColumn = formulaName.getText().trim();
					selectedFormula = formulaField.getText().trim();
					if (!isModal() && scInterface != null) {
						scInterface.selectColumn(this, formula, ColNumber);
					}

				}
				else {
					// The display list snapshot is used, not the selection; an empty list keeps
					// the dialog open with selectedColumn set to "".
					if (columnSelection.isMultipleMode()) {
						selectedColumn = "";
						String[] array = selectedDisplayColumn;
						if (array.length <= 0) {
							return;
						}
						// Walks from the last display entry to the first, one callback each, so
						// selectedColumn ends as the first entry; {"Bid","Ask"} calls back for Ask
						// and then Bid, leaving "Bid".
						for (int i = array.length; i > 0; i--) {
							selectedColumn = array[i - 1];
							if (!isModal() && scInterface != null) {
								scInterface.selectColumn(this, formula, ColNumber);
							}
						}
					}
				}
			}
			else {

				if (columnSelection.isMultipleMode()) {
					selectedColumn = "";
					String[] array = columnSelection.getSelectedItems();
					for (int i = 0; i < array.length; i++) {

						// Each pass appends one name and "^", so a callback sees the names chosen
						// so far.
						selectedColumn += array[i] + "^";
						if (!isModal() && scInterface != null) {
							scInterface.selectColumn(this, formula, ColNumber);
						}

					}
				}
				else {
					// Single-selection mode returns the one selected item, or null when nothing is
					// selected.
					selectedColumn = columnSelection.getSelectedItem();
				}

			}
			this.dispose();
		}
		else {
			// Cancel clears the result before closing, so getSelectedColumn returns null.
			if (aE.getActionCommand().equalsIgnoreCase("Cancel")) {
				selectedColumn = null;
				this.dispose();
			}
		}
	}

	public void itemStateChanged(ItemEvent iE) {

		if (iE.getSource() == formulaCheck) {

			// While a formula is active the box cannot be unchecked: it is set back on and the
			// formula branch runs again.
			if (isFormula) {
				formulaCheck.setState(true);
			}
			if (formulaCheck.getState()) {
				// Single selection lets a double-click pick exactly one name. Every displayed
				// column goes back to the available list and the display list is emptied.
				columnSelection.setMultipleMode(false);
				formulaField.setBackground(Color.white);
				formulaField.setEnabled(true);
				formulaName.setBackground(Color.white);
				formulaName.setEnabled(true);
				exchangePrefix.setState(false);
				remove(true);
				defaultColumnsList.removeAll();
			}
			else {
				// Leaving formula mode checks the exchange-prefix box and rebuilds both lists, so
				// plain names from Cols are offered again.
				columnSelection.setMultipleMode(true);
				formulaField.setBackground(Color.gray);
				formulaField.setEnabled(false);
				formulaName.setBackground(Color.gray);
				formulaName.setEnabled(false);
				exchangePrefix.setState(true);
				makeDefaultColumnList();
				makeColumnList();
			}
		}
		else if (iE.getSource() == exchangePrefix) {
			// Toggling the prefix always rebuilds the available list; the display list is rebuilt
			// only outside formula mode.
			if (!formulaCheck.getState()) {
				makeDefaultColumnList();
			}
			makeColumnList();
		}
	}

	public void keyPressed(KeyEvent kE) {
		if (kE.getKeyCode() == KeyEvent.VK_ENTER && kE.getSource() == Ok) {
			// 1001 is ActionEvent.ACTION_PERFORMED; pressing Enter on a button is routed through
			// the same Ok and Cancel code as a click.
			ActionEvent aE = new ActionEvent(Ok, 1001, "OK");
			actionPerformed(aE);
		}
		else if (kE.getKeyCode() == KeyEvent.VK_ENTER && kE.getSource() == Cancel) {
			ActionEvent aE = new ActionEvent(Cancel, 1001, "Cancel");
			actionPerformed(aE);
		}
		else if (kE.getKeyCode() == KeyEvent.VK_ESCAPE) {
			// Escape closes without clearing selectedColumn.
			this.dispose();
		}
		else if (kE.getSource() == allColumnsList && kE.getKeyCode() != 8) {
			// Key code 8 is backspace and is excluded; only letters and digits drive the search.
			if (Character.isLetterOrDigit(kE.getKeyChar())) {
				// keys typed in quick succession extend the search prefix
				long diff = 0;
				// Example: "b" and then "i" 120 ms later build "bi"; a key after 300 ms or more
				// starts over with just that character.
				if (currentChar == null) {
					currentChar = new String("");
				}
				if ( (diff = kE.getWhen() - prvHitTime) < timeDiff) {
					currentChar = currentChar + kE.getKeyChar();
				}
				else {
					if (kE.getKeyCode() != 8) {
						currentChar = new StringBuilder(String.valueOf(kE.getKeyChar())).toString();
					}
				}
				searchColumnName(currentChar, diff);
				// The time is recorded only on a match, so the gap for the next key is measured
				// from the last key that found a column.
				if (isColumnExists == true) {
					prvHitTime = kE.getWhen();
				}
			}
		}
	}

	public void keyReleased(KeyEvent kE) {
	}

	public void keyTyped(KeyEvent kE) {
	}

	/**
	 * Clears the selection and selects the first name at or after previousColumn that starts with
	 * the prefix, ignoring case and outer spaces. With items Ask, Bid, BidSize, a slow "b" selects
	 * Bid and sets the next start to 2, so another slow "b" selects BidSize.
	 */
	public void searchColumnName(String currentChar, long diff) {
		String[] tmpAllColumns = allColumnsList.getItems();
		int countSelectedCol = 0;
		int[] selectedCol = null;
		selectedCol = allColumnsList.getSelectedIndexes();

		while (countSelectedCol < selectedCol.length) {
			allColumnsList.deselect(selectedCol[countSelectedCol++]);
		}

		columnCount = previousColumn;

		while (columnCount < tmpAllColumns.length) {
			if (tmpAllColumns[columnCount].trim().toUpperCase().startsWith(
					   currentChar.toUpperCase().trim())) {
				isColumnExists = true;
				// After a slow key the next search starts past this match, so repeating one letter
				// cycles through the matches; after a fast key it stays here so a longer prefix
				// can still match it.
				if (diff > 300) {
					previousColumn = columnCount + 1;
				}
				else {
					previousColumn = columnCount;
				}
				break;
			}
			columnCount++;
		}

		// Reaching the end means no match from the start index onward.
		if (columnCount == tmpAllColumns.length) {
			isColumnExists = false;
		}

		// wrap around and search again from the top
		if (isColumnExists == false && previousColumn != 0) {
			// Searches once more from the top; previousColumn is then 0, so the recursion stops
			// after one pass.
			previousColumn = 0;
			columnCount = 0;
			searchColumnName(currentChar, diff);
		}
		if (isColumnExists) {
			allColumnsList.select(columnCount);
		}
	}

	/**
	 * Acts on columnSelection, which in builder mode is the available list.
	 */
	public void setMulipleMode(boolean mode) {
		if (columnSelection != null) {
			columnSelection.setMultipleMode(mode);
		}
	}

	/**
	 * Moves names from the available list to the end of the display list: all of them, or only the
	 * selected ones in their list order. The display snapshot is refreshed at the end.
	 */
	private void add(boolean all) {
		if (all) {
			String[] temp = allColumnsList.getItems();
			for (int i = 0; i < temp.length; i++) {
				defaultColumnsList.add(temp[i]);
			}
			allColumnsList.removeAll();
			if (defaultColumnsList.getItemCount() > 0) {
				defaultColumnsList.select(0);
			}
		}
		else {
			String selectedItems[] = allColumnsList.getSelectedItems();

			if (selectedItems != null) {
				for (int i = 0; i < selectedItems.length; i++) {
					defaultColumnsList.add(selectedItems[i]);
					// Removes the first item equal to the name, so a duplicated name leaves one
					// copy behind.
					allColumnsList.remove(selectedItems[i]);

					if (allColumnsList.getItemCount() > 0) {
						allColumnsList.select(0);
					}
				}

			}

		}
		selectedDisplayColumn = defaultColumnsList.getItems();
	}

	/**
	 * Moves display names back to the available list. Remove-all appends each name to the end;
	 * removing a selection inserts each name at its binary-search position, which keeps a sorted
	 * available list sorted. Afterwards only the first available item stays selected.
	 */
	private void remove(boolean all) {
		String[] defaultList;
		String[] selectedItems;
		int position = 0;
		int countIndex = 0;
		int selectedIndexes[] = null;

		if (all) {
			defaultList = defaultColumnsList.getItems();
			for (int i = 0; i < defaultList.length; i++) {
				position = findPosition(allColumnsList.getItems(),
										defaultList[i]);

				allColumnsList.add(defaultList[i]);

			}
			defaultColumnsList.removeAll();
			if (allColumnsList.getItemCount() > 0) {
				selectedIndexes = allColumnsList.getSelectedIndexes();
				for (countIndex = 0; countIndex < selectedIndexes.length;
					 countIndex++) {
					// Clears every selection except index 0, then selects 0, so exactly the first
					// available item remains selected.
					if (selectedIndexes[countIndex] != 0) {
						allColumnsList.deselect(selectedIndexes[countIndex]);
					}
				}
				allColumnsList.select(0);
			}
		}
		else {
			selectedItems = defaultColumnsList.getSelectedItems();
			if (selectedItems != null &&
				defaultColumnsList.getItemCount() > 0) {
				for (int i = 0; i < selectedItems.length; i++) {
					position = findPosition(allColumnsList.getItems(),
											selectedItems[i]);
					allColumnsList.add(selectedItems[i], position);
					defaultColumnsList.remove(selectedItems[i]);

				}
			}

			if (allColumnsList.getItemCount() > 0) {
				selectedIndexes = allColumnsList.getSelectedIndexes();
				for (countIndex = 0; countIndex < selectedIndexes.length;
					 countIndex++) {
					if (selectedIndexes[countIndex] != 0) {
						allColumnsList.deselect(selectedIndexes[countIndex]);
					}
				}
				allColumnsList.select(0);
			}
			defaultColumnsList.select(0);
		}
		selectedDisplayColumn = defaultColumnsList.getItems();
	}

	private void moveDisplayColumns(boolean up) {
		String tmp;
		int[] index = defaultColumnsList.getSelectedIndexes();
		if (index == null) {
			return;
		}

		// Ascending order lets adjacent selections move as a block: with A, B, C and {1,2}
		// selected, B goes to 0 (B, A, C), then C to 1 (B, C, A). An item already at 0 stays put.
		if (up) {
			for (int i = 0; i < index.length; i++) {
				tmp = defaultColumnsList.getItem(index[i]);
				if (index[i] == 0) {
					defaultColumnsList.select(index[i]);
				}
				else {
					defaultColumnsList.remove(index[i]);
					defaultColumnsList.addItem(tmp, index[i] - 1);
					defaultColumnsList.select(index[i] - 1);
				}
			}
		}
		else {
			// Descending order does the same for moving down; an item already last stays put.
			for (int i = index.length - 1; i >= 0; i--) {
				if (index[i] == defaultColumnsList.countItems() - 1) {
					defaultColumnsList.select(index[i]);
				}
				else {
					tmp = defaultColumnsList.getItem(index[i]);
					defaultColumnsList.remove(index[i]);
					defaultColumnsList.addItem(tmp, index[i] + 1);
					defaultColumnsList.select(index[i] + 1);
				}
			}
		}
		selectedDisplayColumn = defaultColumnsList.getItems();
	}

	public void focusGained(FocusEvent fe) {
		// Requests focus for whichever of the two lists reported the focus event.
		if (allColumnsList != null && fe.getSource() == allColumnsList) {
			allColumnsList.requestFocus();
		}
		else if (defaultColumnsList != null && fe.getSource() == defaultColumnsList) {
			defaultColumnsList.requestFocus();
		}

	}

	public void focusLost(FocusEvent fe) {
	}

	/**
	 * Sorts the given array in place and returns that same array. If sorting throws, for example
	 * on a null entry, the message is printed and the array is returned in whatever order it had
	 * reached.
	 */
	public String[] sortColumnNames(String[] columnNames) {
		try {
			sort(columnNames);
		}
		catch (Exception e) {
			System.out.print(e.getLocalizedMessage());
		}

		return columnNames;
	}

	/**
	 * Stable merge sort on the toString values, which is case-sensitive, so "Zeta" sorts before
	 * "alpha". The clone gives mergeSort a scratch copy with the same contents.
	 */
	public static void sort(Object[] a) {
		Object[] aux = a.clone();

		mergeSort(aux, a, 0, a.length);
	}

	private static void mergeSort(Object[] src,
								  Object[] dest,
								  int low,
								  int high) {

		// Sorts dest[low, high) using src as a scratch copy with the same contents; the recursive
		// calls swap the two roles.
		int length = high - low;

		// Insertion sort on smallest arrays
		if (length < 7) {
			// Ranges shorter than 7 are sorted by insertion directly in dest; 5 names never
			// recurse.
			for (int i = low; i < high; i++)
				for (int j = i; j > low &&
					 dest[j - 1].toString().compareTo(dest[j].toString()) > 0;
					 j--) {
					swap(dest, j, j - 1);
				}
			return;

		}

		// Recursively sort halves of dest into src
		int mid = (low + high) / 2;
		// Each half is sorted into src, so the merge below reads from src and writes to dest.
		mergeSort(dest, src, low, mid);
		mergeSort(dest, src, mid, high);

		// If list is already sorted, just copy from src to dest.  This is an
		// optimization that results in faster sorts for nearly ordered lists.
		if (src[mid - 1].toString().compareTo(src[mid].toString()) <= 0) {
			System.arraycopy(src, low, dest, low, length);
			return;
		}

		// Merge sorted halves (now in src) into dest
		int p = low;
		// Ties take the left element first, which keeps equal names in their original order.
		int q = mid;
		for (int i = low; i < high; i++) {
			if (q >= high ||
				p < mid &&
				src[p].toString().compareTo(src[q].toString()) <= 0) {
				dest[i] = src[p++];
			}
			else {
				dest[i] = src[q++];
			}
		}

	}

	private static void swap(Object x[], int a, int b) {
		Object t = x[a];
		x[a] = x[b];
		x[b] = t;
	}

	/**
	 * Binary search, case-sensitive, of the trimmed name in a sorted array. It returns the index
	 * of an equal item, or else the index where the name would be inserted. Example:
	 * {"Ask","Bid","Last"} and "Close" give mid 1, start 2, mid 2, end 1, so the result is 2. An
	 * empty array gives 0.
	 */
	public int findPosition(String[] allColumns, String selectedCol) {
		int start = 0;
		int mid = 0;
		int end = allColumns.length - 1;

		while (start <= end) {
			mid = (start + end) / 2;
			if (selectedCol.trim().compareTo(allColumns[mid]) > 0) {
				start = mid + 1;
			}
			else if (selectedCol.trim().compareTo(allColumns[mid]) >= 0) {
				return mid;
			}
			else {
				end = mid - 1;
			}
		}
		// start has passed end, and end + 1 is the first index whose item is greater than the
		// name.
		return end + 1;
	}
}
