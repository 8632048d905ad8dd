/*
 * Holds one ticker's scrip alert as three parallel arrays of field names, threshold values and
 * conditions, with Double.MAX_VALUE marking a field that has no value set. An alert comes either
 * from createTriggerFromString, which reads the form toString writes, or from the user through
 * getUserInput's dialog. That dialog's Set and Delete buttons update the state and report the
 * Trigger to the grid, cast to TriggerInterface. setTriggerFieldList realigns the arrays with a
 * new field list. checkTrigger compares a row of current values, given in that same field order,
 * with the set thresholds.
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
import java.util.StringTokenizer;

/**
 * Scrip alert of one ticker in a market watch: for each trigger field a value and a condition
 * (reaches or rises above, falls to or below); the alert holds while every set condition holds.
 * String form (saved with the market watch): ticker^color^sound^field:op:value^..., op 0 for >=
 * and 1 for <=, color as RRGGBB hex.
 */
public class Trigger implements ActionListener {

	/**
	 * Index i names colors[i]; the dialog's Colour choice is read by index into colors.
	 */
	private static final String[] colorNames = { "Red", "Green", "Blue", "Yellow", "Cyan", "Magenta", "Orange", "Pink", "White" };

	private static final Color[] colors = { Color.red, Color.green, Color.blue, Color.yellow, Color.cyan, Color.magenta,
			Color.orange, Color.pink, Color.white };

	public String ticker = null;

	/** true once the user has set the alert */
	public boolean triggerFlag = false;

	public Dialog dialog = null;

	private Grid grid = null;

	/**
	 * fields, values and conditions are parallel: index i of each describes the same field.
	 */
	private String[] fields = new String[0];

	/**
	 * Double.MAX_VALUE means that field has no threshold.
	 */
	private double[] values = new double[0];

	/**
	 * 0 means the current value must reach or exceed the threshold; 1 means it must fall to or
	 * below it.
	 */
	private int[] conditions = new int[0];

	private Color color = Color.red;

	private boolean sound = false;

	/**
	 * Built by makeMessage whenever the alert is set or parsed; null before that.
	 */
	private String message = null;

	private Choice[] chcConditions = null;

	private TextField[] txtValues = null;

	private Choice chcColor = null;

	private Checkbox chkSound = null;

	private Label lblMessage = null;

	public Trigger(String ticker, Grid grid) {
		this.ticker = ticker;
		this.grid = grid;
		Frame parent = (grid.myApplet != null && grid.myApplet.windowManager != null) ? grid.myApplet.windowManager.menuFrame : null;
		// The dialog is non-modal, and closing its window only hides it, so the same Trigger can
		// show it again.
		dialog = new Dialog(parent != null ? parent : new Frame(), "Scrip Alert - " + ticker, false);
		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dialog.setVisible(false);
			}
		});
	}

	/** the alert read from its string form; null when the string is not one */
	public static Trigger createTriggerFromString(Grid grid, String triggerString) {
		StringTokenizer st = new StringTokenizer(triggerString, "^");
		// Needs at least four tokens: ticker, colour, sound flag and one field token.
		if (st.countTokens() < 4)
			return null;
		try {
			Trigger trig = new Trigger(st.nextToken().trim(), grid);
			// Colour is hex RRGGBB. toString writes it without leading zeros, so green 0x00ff00
			// becomes "ff00", which parses back to the same value.
			trig.color = new Color(Integer.parseInt(st.nextToken().trim(), 16));
			trig.sound = st.nextToken().trim().equalsIgnoreCase("true");
			// Every remaining token is one field:op:value group.
			int n = st.countTokens();
			trig.fields = new String[n];
			trig.values = new double[n];
			trig.conditions = new int[n];
			for (int i = 0; i < n; i++) {
				StringTokenizer f = new StringTokenizer(st.nextToken(), ":");
				trig.fields[i] = f.nextToken().trim();
				trig.conditions[i] = Integer.parseInt(f.nextToken().trim());
				trig.values[i] = Double.parseDouble(f.nextToken().trim());
			}
			// A parsed alert counts as set.
			trig.triggerFlag = true;
			trig.message = trig.makeMessage();
			return trig;
		} catch (Exception e) {
			return null;
		}
	}

	/** fields the alert may watch; values already set for a field of the same name are kept */
	public void setTriggerFieldList(String[] fieldList) {
		if (fieldList == null)
			return;
		// Each new field starts unset (Double.MAX_VALUE, condition 0) unless an old field matches
		// it ignoring case; if several old fields match, the last one wins.
		double[] newValues = new double[fieldList.length];
		int[] newConditions = new int[fieldList.length];
		for (int i = 0; i < fieldList.length; i++) {
			newValues[i] = Double.MAX_VALUE;
			for (int j = 0; j < fields.length; j++) {
				if (fields[j].equalsIgnoreCase(fieldList[i])) {
					newValues[i] = values[j];
					newConditions[i] = conditions[j];
				}
			}
		}
		// The caller's array itself becomes fields.
		fields = fieldList;
		values = newValues;
		conditions = newConditions;
	}

	public String[] getTriggerField() {
		return fields;
	}

	/** value set for the field, Double.MAX_VALUE when none */
	public double getTriggerValue(int i) {
		return values[i];
	}

	/** true while every set condition holds for the current values (Double.MAX_VALUE = unknown) */
	public boolean checkTrigger(double[] current) {
		// any stays false when no threshold is set, so an alert with nothing set never holds.
		boolean any = false;
		for (int i = 0; i < values.length; i++) {
			if (values[i] == Double.MAX_VALUE)
				continue;
			// A set field whose current value is missing or unknown makes the whole alert not
			// hold.
			if (current == null || i >= current.length || current[i] == Double.MAX_VALUE)
				return false;
			// For example, threshold 10 with condition 0 holds for 12 and fails for 9; with
			// condition 1 it holds for 9 and fails for 12.
			if (conditions[i] == 0 ? current[i] < values[i] : current[i] > values[i])
				return false;
			any = true;
		}
		return any;
	}

	public Color getTriggerColor() {
		return color;
	}

	public boolean getAudioTriggerFile() {
		return sound;
	}

	public String getTriggerMessage() {
		return message;
	}

	private String makeMessage() {
		StringBuffer sb = new StringBuffer("Scrip Alert: " + ticker);
		// Only set fields appear, for example "Scrip Alert: ABC Last >= 10.0".
		for (int i = 0; i < values.length; i++) {
			if (values[i] != Double.MAX_VALUE)
				sb.append(" " + fields[i] + (conditions[i] == 0 ? " >= " : " <= ") + values[i]);
		}
		return sb.toString();
	}

	/** shows the dialog in which the user sets or deletes the alert */
	public void getUserInput(Image icon) {
		// The dialog is rebuilt from the current arrays on every call, so it always shows the
		// present state.
		dialog.removeAll();
		if (icon != null)
			dialog.setIconImage(icon);
		// One row per field (label, condition, value) plus two rows for colour and beep, three
		// cells each; blank labels fill the unused cells.
		Panel rows = new Panel(new GridLayout(fields.length + 2, 3, 4, 2));
		chcConditions = new Choice[fields.length];
		txtValues = new TextField[fields.length];
		for (int i = 0; i < fields.length; i++) {
			rows.add(new Label(fields[i]));
			chcConditions[i] = new Choice();
			chcConditions[i].add(">=");
			chcConditions[i].add("<=");
			// The stored condition, 0 or 1, selects the matching ">=" or "<=" item.
			chcConditions[i].select(conditions[i]);
			rows.add(chcConditions[i]);
			txtValues[i] = new TextField(values[i] == Double.MAX_VALUE ? "" : String.valueOf(values[i]), 8);
			rows.add(txtValues[i]);
		}
		chcColor = new Choice();
		for (int i = 0; i < colorNames.length; i++) {
			chcColor.add(colorNames[i]);
			// If the stored colour is not in the palette, the Choice keeps its first item, Red.
			if (colors[i].equals(color))
				chcColor.select(i);
		}
		rows.add(new Label("Colour"));
		rows.add(chcColor);
		rows.add(new Label(""));
		chkSound = new Checkbox("Beep", sound);
		rows.add(chkSound);
		rows.add(new Label(""));
		rows.add(new Label(""));
		Panel buttons = new Panel();
		String[] labels = { "Set", "Delete", "Cancel" };
		for (int i = 0; i < labels.length; i++) {
			Button b = new Button(labels[i]);
			b.addActionListener(this);
			buttons.add(b);
		}
		lblMessage = new Label("");
		dialog.setLayout(new BorderLayout());
		dialog.add(rows, BorderLayout.NORTH);
		dialog.add(lblMessage, BorderLayout.CENTER);
		dialog.add(buttons, BorderLayout.SOUTH);
		dialog.pack();
		dialog.setLocation((dialog.getToolkit().getScreenSize().width - dialog.getSize().width) / 2,
				(dialog.getToolkit().getScreenSize().height - dialog.getSize().height) / 2);
		dialog.setVisible(true);
	}

	public void actionPerformed(ActionEvent aE) {
		String cmd = aE.getActionCommand();
		if (cmd.equals("Set")) {
			// Values go into new arrays that are committed only after every field parses, so a bad
			// entry leaves the alert unchanged and the dialog open.
			double[] newValues = new double[fields.length];
			int[] newConditions = new int[fields.length];
			boolean any = false;
			for (int i = 0; i < fields.length; i++) {
				String v = txtValues[i].getText().trim();
				newConditions[i] = chcConditions[i].getSelectedIndex();
				newValues[i] = Double.MAX_VALUE;
				// Empty text leaves that field unset.
				if (v.length() == 0)
					continue;
				try {
					newValues[i] = Double.parseDouble(v);
					any = true;
				} catch (NumberFormatException e) {
					lblMessage.setText("Invalid value for " + fields[i]);
					return;
				}
			}
			// At least one value must be set, since checkTrigger never holds with none.
			if (!any) {
				lblMessage.setText("Enter a value for at least one field");
				return;
			}
			values = newValues;
			conditions = newConditions;
			color = colors[chcColor.getSelectedIndex()];
			sound = chkSound.getState();
			message = makeMessage();
			triggerFlag = true;
			((TriggerInterface) grid).addTrigger(this);
		} else if (cmd.equals("Delete")) {
			// Delete clears the flag before the grid is told to drop this alert; values and
			// conditions stay as they were.
			triggerFlag = false;
			((TriggerInterface) grid).deleteTrigger(this);
		}
		// Reached after Set, Delete or Cancel; the early returns above keep the dialog open so it
		// can show their message.
		dialog.setVisible(false);
	}

	public String toString() {
		// sound is written as "true" or "false", which createTriggerFromString reads back, and
		// only set fields are written, for example "ABC^ff0000^false^Last:0:10.0".
		StringBuffer sb = new StringBuffer(ticker + "^" + Integer.toHexString(color.getRGB() & 0xffffff) + "^" + sound);
		for (int i = 0; i < values.length; i++) {
			if (values[i] != Double.MAX_VALUE)
				sb.append("^" + fields[i] + ":" + conditions[i] + ":" + values[i]);
		}
		return sb.toString();
	}
}
