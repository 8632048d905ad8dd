/*
 * Shows a modal dialog filled from receiveParams and blocks in the constructor until the dialog
 * closes. OK gathers the five values under the setting keys ReceiveParams reads and applies them
 * through updateConfigValue. It then writes them to the properties file, and the next start reads
 * them back with LoadFromUserOptions. Cancel and the window's close box only dispose, so edits are
 * dropped.
 */
package com.belmebex.mp2kmobile;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Options of the advanced chart that a user may change (log scaling, data points, space right of
 * the x axis, prompts to save); kept in the file UserOptions.properties under the setting names of
 * ReceiveParams and loaded at start.
 */
public class UserOptions extends Dialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * The name is relative, so the file is read and written in the process's working directory.
	 */
	static final String FILE = "UserOptions.properties";

	private ReceiveParams receiveParams = null;

	private Checkbox chkLogScaling = new Checkbox("Logarithmic scaling");

	private Checkbox chkPromptChart = new Checkbox("Ask to save a changed chart");

	private Checkbox chkCheckForSave = new Checkbox("Ask to save on exit");

	private TextField txtDataPoints = new TextField(6);

	private TextField txtRightSpace = new TextField(6);

	private Button btnOK = new Button("OK");

	private Button btnCancel = new Button("Cancel");

	public UserOptions(ReceiveParams receiveParams) {
		// The owner is a new, never shown Frame, and true makes the dialog modal.
		super(new Frame(), "User Options", true);
		this.receiveParams = receiveParams;
		chkLogScaling.setState(receiveParams.defaultLogScaling);
		chkPromptChart.setState(receiveParams.promptForSavingChartWindow);
		chkCheckForSave.setState(receiveParams.checkForSave);
		txtDataPoints.setText(String.valueOf(receiveParams.numberOfDataPoints));
		txtRightSpace.setText(String.valueOf(receiveParams.rightSpaceOnXaxis));
		// Five rows of two cells: each checkbox row is padded with an empty Label, so every
		// checkbox takes a whole row and the two text fields line up with their labels.
		Panel options = new Panel(new GridLayout(5, 2, 4, 4));
		options.add(chkLogScaling);
		options.add(new Label(""));
		options.add(chkPromptChart);
		options.add(new Label(""));
		options.add(chkCheckForSave);
		options.add(new Label(""));
		options.add(new Label("Number of data points"));
		options.add(txtDataPoints);
		options.add(new Label("Space right of the X axis"));
		options.add(txtRightSpace);
		Panel buttons = new Panel();
		buttons.add(btnOK);
		buttons.add(btnCancel);
		add(options, "Center");
		add(buttons, "South");
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});
		// pack must come first so getSize holds the final size used to centre the dialog. For
		// example, a 1024-wide screen and a 300-wide dialog give x = (1024 - 300) / 2 = 362.
		pack();
		setLocation((getToolkit().getScreenSize().width - getSize().width) / 2,
				(getToolkit().getScreenSize().height - getSize().height) / 2);
		// On a modal dialog setVisible(true) blocks until dispose, so the constructor returns only
		// after OK, Cancel or closing.
		setVisible(true);
	}

	public void actionPerformed(ActionEvent aE) {
		if (aE.getSource() == btnOK) {
			Map<String, String> values = new HashMap<String, String>();
			values.put("DEFAULTLOGSCALING", String.valueOf(chkLogScaling.getState()));
			values.put("PROMPTFORSAVINGCHARTWINDOW", String.valueOf(chkPromptChart.getState()));
			values.put("CHECKFORSAVE", String.valueOf(chkCheckForSave.getState()));
			// The text is only trimmed, not checked as a number, and is passed to
			// updateConfigValue as typed.
			values.put("NUMBEROFDATAPOINTS", txtDataPoints.getText().trim());
			values.put("RIGHTSPACEONXAXIS", txtRightSpace.getText().trim());
			// The values take effect in this run before and regardless of whether the file can be
			// written.
			receiveParams.updateConfigValue(values);
			Properties p = new Properties();
			p.putAll(values);
			try {
				FileOutputStream out = new FileOutputStream(FILE);
				p.store(out, "User Options");
				out.close();
			} catch (Exception e) {
			}
		}
		dispose();
	}

	/** applies the saved user options */
	public static void LoadFromUserOptions(ReceiveParams receiveParams) {
		Properties p = new Properties();
		try {
			FileInputStream in = new FileInputStream(FILE);
			p.load(in);
			in.close();
		} catch (Exception e) {
			// With no file or an unreadable one, nothing is applied and the current settings stay.
			return;
		}
		Map<String, String> values = new HashMap<String, String>();
		// Every key in the file is passed on, not just the five the dialog writes.
		Iterator it = p.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			values.put(key, p.getProperty(key));
		}
		receiveParams.updateConfigValue(values);
	}
}
