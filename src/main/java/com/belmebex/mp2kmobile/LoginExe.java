/*
 * Shows a login dialog from the constructor and validates the entered user id and password through
 * actionPerformed, which posts them to the configured URL. Only a successful reply fills response,
 * loginID and password and disposes the dialog, so callers read those fields after the constructor
 * returns.
 */
package com.belmebex.mp2kmobile;

import java.awt.Button;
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
import java.net.URLEncoder;

import com.belmebex.util.dataurl.DataURL;
import com.belmebex.util.dataurl.ProxySettings;

/**
 * Login dialog of the application: asks for the user id and password and checks them at the
 * login URL (loginURL + loginAction, called with UserID, password and Version); the dialog closes
 * once the server answers "Successful". Cancel ends the application.
 */
public class LoginExe extends Dialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	public String loginID = null;

	public String password = null;

	public ProxySettings proxySettings = null;

	private String response = null;

	private String loginURL = null;

	private int version = 1;

	private TextField txtUser = new TextField(20);

	private TextField txtPassword = new TextField(20);

	private Label lblMessage = new Label("");

	private Button btnOK = new Button("Login");

	private Button btnCancel = new Button("Cancel");

	public LoginExe(Frame parent, String title, boolean modal, String loginURL, String loginAction, int version) {
		super(parent, title, modal);
		// A null loginAction adds nothing, but a null loginURL throws here.
		this.loginURL = loginURL.trim() + ((loginAction != null) ? loginAction.trim() : "");
		this.version = version;
		txtPassword.setEchoChar('*');
		Panel fields = new Panel(new GridLayout(2, 2, 4, 4));
		fields.add(new Label("User ID"));
		fields.add(txtUser);
		fields.add(new Label("Password"));
		fields.add(txtPassword);
		Panel buttons = new Panel();
		buttons.add(btnOK);
		buttons.add(btnCancel);
		add(fields, "North");
		add(lblMessage, "Center");
		add(buttons, "South");
		btnOK.addActionListener(this);
		// Pressing Enter in the password field submits the same way as the Login button.
		txtPassword.addActionListener(this);
		btnCancel.addActionListener(this);
		// Closing the window ends the whole application, the same as Cancel.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		pack();
		// The width is at least 320 pixels, and the height gets 20 extra pixels.
		setSize(Math.max(getSize().width, 320), getSize().height + 20);
		setLocation((getToolkit().getScreenSize().width - getSize().width) / 2,
				(getToolkit().getScreenSize().height - getSize().height) / 2);
		// For a modal dialog this call blocks until dispose runs after a successful login.
		setVisible(true);
	}

	public String getResponse() {
		return response;
	}

	public void actionPerformed(ActionEvent aE) {
		if (aE.getSource() == btnCancel) {
			System.exit(0);
		}
		String user = txtUser.getText().trim();
		// The user id is trimmed, but the password is sent exactly as typed.
		String pwd = txtPassword.getText();
		if (user.length() == 0) {
			lblMessage.setText("Enter the User ID");
			return;
		}
		try {
			// Both values are URL-encoded as UTF-8, so a user id "a b" is sent as "a+b".
			DataURL dataURL = new DataURL(loginURL, "UserID=" + URLEncoder.encode(user, "UTF-8") + "&password="
					+ URLEncoder.encode(pwd, "UTF-8") + "&Version=" + version);
			if (!dataURL.executeURL()) {
				lblMessage.setText("Unable to connect to " + loginURL);
				return;
			}
			String data = dataURL.GetValues();
			data = (data == null) ? "" : data.trim();
			// Any reply other than "Successful", ignoring case and surrounding spaces, is shown as
			// the error, or "Login failed" when the reply is empty.
			if (!data.equalsIgnoreCase("Successful")) {
				lblMessage.setText(data.length() > 0 ? data : "Login failed");
				return;
			}
			response = data;
			loginID = user;
			password = pwd;
			dispose();
		} catch (Exception e) {
			// The dialog stays open after an exception so the user can retry.
			lblMessage.setText("Login failed: " + e.getMessage());
		}
	}
}
