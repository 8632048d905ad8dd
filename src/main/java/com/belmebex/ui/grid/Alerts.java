/*
 * Keeps one market watch's chosen filters and triggers and lets the user edit them in a non-modal
 * AWT dialog. The candidate expressions live in two lists on grid.myApplet, shared by every Alerts
 * built on that applet. filtersExpressions and triggersExpressions hold the subset this watch
 * uses. showAlerts builds the dialog once and refills its two multi-select lists from the shared
 * lists on each call. In actionPerformed, Add grows a shared list and OK replaces the chosen
 * subsets with the selected rows. toString writes the chosen subsets by their position in the
 * shared lists.
 */
package com.belmebex.ui.grid;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Filters and triggers of one market watch. The user picks them from the expressions loaded for
 * all market watches (MPApplet.filtersList / triggersList) or builds new ones from the columns.
 * String form (saved as Alerts_Filters_List): "1#" and one token a loaded filter (its name when
 * chosen, "-" when not), then "0#" and one token a loaded trigger, as Grid.createAlertsFromString
 * reads it.
 */
public class Alerts implements ActionListener {

	/**
	 * Index i names colors[i], so both arrays must keep the same order and length, because Add
	 * reads colors by the Colour choice's index.
	 */
	private static final String[] colorNames = { "Red", "Green", "Blue", "Yellow", "Cyan", "Magenta", "Orange", "Pink", "White" };

	private static final Color[] colors = { Color.red, Color.green, Color.blue, Color.yellow, Color.cyan, Color.magenta,
			Color.orange, Color.pink, Color.white };

	/**
	 * Expression does not override equals, so membership here, checked with contains, is by
	 * identity with entries of the shared filter list.
	 */
	public List filtersExpressions = new ArrayList();

	public List triggersExpressions = new ArrayList();

	private Grid grid = null;

	private String[] imageNames = null;

	/**
	 * Looks up the Image for an image name picked in the builder.
	 */
	private RetreiveAlertsInterface images = null;

	private String[] columns = null;

	private Dialog dialog = null;

	private java.awt.List lstFilters = null;

	private java.awt.List lstTriggers = null;

	private TextField txtName = null;

	private TextField txtExpression = null;

	private Choice chcType = null;

	private Choice chcColumn = null;

	private Choice chcColor = null;

	private Choice chcImage = null;

	private Checkbox chkSound = null;

	private Label lblMessage = null;

	public Alerts(Grid grid, String[] imageNames, Image[] triggerImages, RetreiveAlertsInterface images, String[] columns) {
		this.grid = grid;
		// Null arrays become empty, so the loops that fill the Column and Image choices need no
		// checks.
		this.imageNames = (imageNames == null) ? new String[0] : imageNames;
		this.images = images;
		this.columns = (columns == null) ? new String[0] : columns;
	}

	/**
	 * Returns the applet-wide filter or trigger list, creating it empty on first use so callers
	 * can add to it and index it without a null check.
	 */
	private List masterList(boolean filter) {
		if (filter && grid.myApplet.filtersList == null)
			grid.myApplet.filtersList = new ArrayList();
		else if (!filter && grid.myApplet.triggersList == null)
			grid.myApplet.triggersList = new ArrayList();
		return filter ? grid.myApplet.filtersList : grid.myApplet.triggersList;
	}

	/**
	 * Rebuilds the AWT list with one row 'name : expression' per master entry, in master order,
	 * and selects the rows whose entries are in chosen. Row i therefore stands for master.get(i),
	 * which chosen() relies on.
	 */
	private void fillList(java.awt.List awtList, List master, List chosen) {
		awtList.removeAll();
		for (int i = 0; i < master.size(); i++) {
			Expression exp = (Expression) master.get(i);
			awtList.add(exp.name + " : " + exp.expression);
			if (chosen.contains(exp))
				awtList.select(i);
		}
	}

	/** shows the dialog in which the user chooses and builds the filters and triggers */
	public void showAlerts() {
		// The dialog and its widgets are built only on the first call; later calls reuse them and
		// only refresh the lists and the message.
		if (dialog == null) {
			Frame parent = (grid.myApplet.windowManager != null) ? grid.myApplet.windowManager.menuFrame : null;
			// Without a menu frame, a new Frame becomes the owner, so the dialog always has a
			// Frame parent.
			dialog = new Dialog(parent != null ? parent : new Frame(), "Filters / Triggers", false);
			dialog.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					dialog.setVisible(false);
				}
			});
			// The second argument turns on multiple selection, so any number of filters and
			// triggers can be chosen.
			lstFilters = new java.awt.List(6, true);
			lstTriggers = new java.awt.List(6, true);
			Panel lists = new Panel(new GridLayout(1, 2, 4, 4));
			Panel p = new Panel(new BorderLayout());
			p.add(new Label("Filters"), BorderLayout.NORTH);
			p.add(lstFilters, BorderLayout.CENTER);
			lists.add(p);
			p = new Panel(new BorderLayout());
			p.add(new Label("Triggers"), BorderLayout.NORTH);
			p.add(lstTriggers, BorderLayout.CENTER);
			lists.add(p);

			Panel builder = new Panel(new GridLayout(4, 4, 4, 2));
			txtName = new TextField(12);
			txtExpression = new TextField(30);
			chcType = new Choice();
			chcType.add("Filter");
			chcType.add("Trigger");
			chcColumn = new Choice();
			for (int i = 0; i < columns.length; i++)
				chcColumn.add(columns[i]);
			chcColor = new Choice();
			for (int i = 0; i < colorNames.length; i++)
				chcColor.add(colorNames[i]);
			chcImage = new Choice();
			chcImage.add("(none)");
			for (int i = 0; i < imageNames.length; i++)
				chcImage.add(imageNames[i].trim());
			chkSound = new Checkbox("Beep");
			builder.add(new Label("Name"));
			builder.add(txtName);
			builder.add(new Label("Type"));
			builder.add(chcType);
			builder.add(new Label("Expression"));
			builder.add(txtExpression);
			builder.add(chcColumn);
			// A button's label is also its action command, which actionPerformed matches.
			builder.add(button("Insert Column"));
			builder.add(new Label("Colour"));
			builder.add(chcColor);
			builder.add(new Label("Image"));
			builder.add(chcImage);
			builder.add(chkSound);
			builder.add(button("Add"));
			lblMessage = new Label("");
			builder.add(lblMessage);

			Panel buttons = new Panel();
			buttons.add(button("OK"));
			buttons.add(button("Cancel"));
			dialog.setLayout(new BorderLayout());
			dialog.add(lists, BorderLayout.NORTH);
			dialog.add(builder, BorderLayout.CENTER);
			dialog.add(buttons, BorderLayout.SOUTH);
		}
		// Refilled on every show, so selections the user changed and then cancelled go back to the
		// stored choice.
		fillList(lstFilters, masterList(true), filtersExpressions);
		fillList(lstTriggers, masterList(false), triggersExpressions);
		lblMessage.setText("");
		dialog.pack();
		// Centres the packed dialog; for example, a 1024-wide screen and a 400-wide dialog give x
		// = 312.
		dialog.setLocation((dialog.getToolkit().getScreenSize().width - dialog.getSize().width) / 2,
				(dialog.getToolkit().getScreenSize().height - dialog.getSize().height) / 2);
		dialog.setVisible(true);
	}

	private Button button(String label) {
		Button b = new Button(label);
		b.addActionListener(this);
		return b;
	}

	public void actionPerformed(ActionEvent aE) {
		String cmd = aE.getActionCommand();
		// Appends the column name at the end of the expression text, not at the caret.
		if (cmd.equals("Insert Column")) {
			if (chcColumn.getSelectedItem() != null)
				txtExpression.setText(txtExpression.getText() + chcColumn.getSelectedItem());
		} else if (cmd.equals("Add")) {
			String name = txtName.getText().trim();
			String formula = txtExpression.getText().trim();
			// Names may not contain '#' or '^' because those characters separate tokens in this
			// class's string form and in Expression's.
			if (name.length() == 0 || formula.length() == 0 || name.indexOf('#') != -1 || name.indexOf('^') != -1) {
				lblMessage.setText("Enter a name and an expression");
				return;
			}
			Expression exp = new Expression();
			exp.name = name;
			exp.expression = formula;
			// Choice index 0 is Filter and 1 is Trigger.
			exp.filter = chcType.getSelectedIndex() == 0;
			exp.triggerColor = colors[chcColor.getSelectedIndex()];
			// Index 0 is '(none)', so only a real image is looked up and stored; otherwise
			// imageName keeps its default.
			if (chcImage.getSelectedIndex() > 0) {
				exp.imageName = chcImage.getSelectedItem();
				exp.triggerImage = images.getImage(exp.imageName);
			}
			exp.sound = chkSound.getState();
			// The new expression joins the shared list seen by every watch but is chosen only for
			// this one, so the refill shows it selected.
			masterList(exp.filter).add(exp);
			(exp.filter ? filtersExpressions : triggersExpressions).add(exp);
			fillList(lstFilters, masterList(true), filtersExpressions);
			fillList(lstTriggers, masterList(false), triggersExpressions);
			txtName.setText("");
			txtExpression.setText("");
		} else if (cmd.equals("OK")) {
			// Selections are read only on OK, and grid.isChanged is set to flag the edit.
			filtersExpressions = chosen(lstFilters, masterList(true));
			triggersExpressions = chosen(lstTriggers, masterList(false));
			grid.isChanged = true;
			dialog.setVisible(false);
		} else {
			// Any other command, here Cancel, only hides the dialog and keeps the stored choice.
			dialog.setVisible(false);
		}
	}

	/**
	 * Maps each selected row index to the master entry at that position. This holds only while the
	 * master list is unchanged since the last fillList.
	 */
	private List chosen(java.awt.List awtList, List master) {
		List list = new ArrayList();
		int[] idx = awtList.getSelectedIndexes();
		for (int i = 0; i < idx.length; i++)
			list.add(master.get(idx[i]));
		return list;
	}

	/**
	 * For example, shared filters [A, B] with B chosen and shared triggers [T] with none chosen
	 * give "1#-#B#0#-#".
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("1#");
		append(sb, masterList(true), filtersExpressions);
		sb.append("0#");
		append(sb, masterList(false), triggersExpressions);
		return sb.toString();
	}

	private void append(StringBuffer sb, List master, List chosen) {
		for (int i = 0; i < master.size(); i++) {
			Expression exp = (Expression) master.get(i);
			sb.append(chosen.contains(exp) ? exp.name : "-").append("#");
		}
	}
}
