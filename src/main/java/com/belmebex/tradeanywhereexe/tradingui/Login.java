/*
 * Shows an AWT window that collects a login ID and password, or, in change-password mode, the
 * current and new passwords, then checks the input and reports the result to a LoginInterface
 * listener. The constructor runs setSize first, then builds the frame, a reusable message panel
 * and exactly one of the two input panels, all placed with absolute bounds chosen from flags on
 * tradingCalls (token check, token permission, terms and forgot-password links, advanced security
 * search). The one instance is the listener for every button, field, key, mouse, window and resize
 * event. When a check fails, the message panel is laid over the input panel, and its OK button
 * removes it and refocuses the field kept in toGiveFocus. addLoginEventListener must be called
 * before Cancel, Login or Submit is handled, because actionPerformed calls app directly.
 */
package com.belmebex.tradeanywhereexe.tradingui;

import com.belmebex.mp2kmobile.MPApplet;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JLabel;

/**
 * Extends ComponentAdapter so that only componentResized has to be overridden; the single instance
 * is registered on each component it builds.
 */
public class Login extends ComponentAdapter implements
	ActionListener, KeyListener, WindowListener, TextListener, MouseListener {

	/**
	 * Receives onLoginEvent or onLoginCancelEvent; it stays null until addLoginEventListener sets
	 * it.
	 */
	private LoginInterface app = null;
	/**
	 * The default 320 x 100 is kept only when no setSize branch matches; the frame, panels and OK
	 * button all read these values, so setSize must run before they are built.
	 */
	private int width = 320;
	private int height = 100;
	/**
	 * Only one of loginPanel and changePasswordPanel is created, depending on the mode; the other
	 * stays null.
	 */
	private Panel loginPanel = null, msgPanel, changePasswordPanel = null;
	protected Frame loginFrame;
	private Label labelLogin,labelPassword,labelNewPassword;
	private Label labelConfirmNewPassword, labelSecurityKey;
	private TextField txtFldLogin, txtFldPassword;
	/**
	 * toGiveFocus is the field that hideMsg refocuses once the user dismisses a validation
	 * message.
	 */
	private TextField txtFldNewPassword, txtFldConfirmNewPassword,txtFldSecurity,toGiveFocus;
	private Button buttOK,buttLogin,buttCancel;
	private Checkbox SecurityDownloadCheckBox = null;
	/**
	 * Only newPassword starts as ""; loginID and password stay null until a Login or Submit passes
	 * the terms check and are then set from the trimmed fields.
	 */
	public String loginID,password,newPassword = "";
	/**
	 * token is set either by securityValue from the security-key field or from
	 * TokenAuthenticationUI.tokenValue.
	 */
	public String confirmNewPassword,token = null;
	/**
	 * Chooses the title, size, panel, focus target and extra new-password checks.
	 */
	private boolean changePassword = false;
	private Image iconImage = null;
	private TradeAnywhereTradingCalls tradingCalls = null;
	private Checkbox chkTerms = null;
	private JLabel lblTerms = null;
	private JLabel lblForgotPassword = null;
	private TokenAuthenticationUI tokenAuthentication = null;
	/**
	 * Replaced with the unlock wording in createLoginPanel when receiveParams.unlockPass is set.
	 */
	private String forgotPassStr = "<html><u>Forgot Password ?</u></html>";

	public Login(boolean changePassword,
			Image iconImage, TradeAnywhereTradingCalls tradingCalls) {
		this.changePassword=changePassword;
		this.iconImage = iconImage;
		this.tradingCalls = tradingCalls;
		// setSize must come first because createLoginFrame and the panels size themselves from
		// width and height.
		setSize();
		loginFrame = createLoginFrame();
		loginFrame.setResizable(false);
		loginFrame.setIconImage(iconImage);
		loginFrame.addWindowListener(this);

		// Built once and reused; showMsg adds a label to it and places it in front of the input
		// panel.
		msgPanel = makeMessagePanel();

		if(!changePassword) {
			loginPanel = createLoginPanel();
			loginFrame.add(loginPanel);
		} else {
			changePasswordPanel = createChangePasswordPanel();
			loginFrame.add(changePasswordPanel);
		}
	}

	/**
	 * Builds the frame with a null layout and a height 50 pixels larger than the panel so the
	 * panel can sit at y=25. loginWindowPosition 1 puts it at x=3, 2 puts it 10 pixels from the
	 * right edge, and any other value centres it. Example: a 1920 x 1080 screen with 320 x 100
	 * gives a centred frame at (800, 490) sized 320 x 150, while position 1 gives
	 * y=(1080-100)/10+3=101.
	 */
	private java.awt.Frame createLoginFrame() {
		java.awt.Frame loginFrame = new java.awt.Frame();
		if(changePassword)
			loginFrame.setTitle("Change Password");
		else
			loginFrame.setTitle("Login");
		loginFrame.setBackground(SystemColor.control);
		loginFrame.setResizable(false);
		Dimension scrSize = loginFrame.getToolkit().getScreenSize();
		if(tradingCalls.receiveParams.loginWindowPosition == 1) {
			// In change-password mode with an open session the frame sits 3 pixels lower (offset
			// +6 instead of +3).
			if(changePassword && tradingCalls.SessionNo != null) {
				loginFrame.setBounds(3,(scrSize.height-height)/10+6,width,height+50);
			} else {
				loginFrame.setBounds(3,(scrSize.height-height)/10+3,width,height+50);
			}
		}else if(tradingCalls.receiveParams.loginWindowPosition == 2) {
			if(changePassword && tradingCalls.SessionNo != null) {
				loginFrame.setBounds(scrSize.width - (width+10),(scrSize.height-height)/10+6,width,height+50);
			} else {
				loginFrame.setBounds(scrSize.width - (width+10), (scrSize.height-height)/10+3, width,height + 50);
			}
		}else {
			loginFrame.setBounds((scrSize.width - width) / 2,(scrSize.height - height) / 2, width, (height + 50));
		}
		loginFrame.setLayout(null);
		// Lets componentResized refit the frame to the front panel whenever the frame is resized,
		// as showLogin does in change-password mode.
		loginFrame.addComponentListener(this);
		return loginFrame;
	}

	/**
	 * Lays out four rows spaced 32 pixels apart (login, password, new, confirm), with inputs at
	 * x=182, an optional security-key row at y=136, and the buttons below them.
	 */
	private Panel createChangePasswordPanel() {
		// Create the change panel
		Panel changePasswordPanel = new Panel();
		changePasswordPanel.setFont(new Font("Courier",Font.PLAIN, 12));
		changePasswordPanel.setBounds(0, 25, width, height);
		changePasswordPanel.setBackground(SystemColor.control);
		changePasswordPanel.setLayout(null);
		changePasswordPanel.addKeyListener(this);

		txtFldLogin = new TextField();
		txtFldLogin.setBounds(182, 8, 193, 25);
		txtFldLogin.addActionListener(this);
		txtFldLogin.addKeyListener(this);
		txtFldLogin.addTextListener(this);
		// The login ID is editable only while tradingCalls.SessionNo is null, that is, before a
		// session exists.
		if(tradingCalls.SessionNo == null)
			txtFldLogin.setEnabled(true);
		else
			txtFldLogin.setEnabled(false);
		changePasswordPanel.add(txtFldLogin);

		txtFldPassword = new TextField();
		txtFldPassword.setBounds(182, 40, 193, 25);
		txtFldPassword.setEchoChar('*');
		txtFldPassword.addActionListener(this);
		txtFldPassword.addKeyListener(this);
		txtFldPassword.setText("");
		changePasswordPanel.add(txtFldPassword);

		txtFldNewPassword = new TextField();
		txtFldNewPassword.setBounds(182, 72, 193, 25);
		txtFldNewPassword.setEchoChar('*');
		txtFldNewPassword.addActionListener(this);
		txtFldNewPassword.addKeyListener(this);
		txtFldNewPassword.setText("");
		changePasswordPanel.add(txtFldNewPassword);

		txtFldConfirmNewPassword = new TextField();
		txtFldConfirmNewPassword.setBounds(182, 104, 193, 25);
		txtFldConfirmNewPassword.setEchoChar('*');
		txtFldConfirmNewPassword.addActionListener(this);
		txtFldConfirmNewPassword.addKeyListener(this);
		txtFldConfirmNewPassword.setText("");
		changePasswordPanel.add(txtFldConfirmNewPassword);

		// The buttons sit on row 136 unless the security row takes it, in which case they move
		// down to 169.
		int btnHeight = 136;

		// This condition is the same one actionPerformed uses before it reads txtFldSecurity, so
		// the field exists whenever it is read in this mode.
		if (tradingCalls.app.isTokenCheck() && !tradingCalls.receiveParams.isTokenPermission && tradingCalls.SessionNo == null ) {
			txtFldSecurity = new TextField();
			txtFldSecurity.setBounds(182, 136, 193, 25);
			txtFldSecurity.setEchoChar('*');
			txtFldSecurity.addActionListener(this);
			txtFldSecurity.addKeyListener(this);
			txtFldSecurity.setText("");
			changePasswordPanel.add(txtFldSecurity);
			String label = "Security Key";
			// The label becomes "PAN No" when trade-password checking is off; actionPerformed
			// reuses the label text in its empty-field message.
			if(!tradingCalls.receiveParams.isCheckTradePassword)
				label = "PAN No";
			labelSecurityKey = new Label(label);
			labelSecurityKey.setBounds(8, 136, 89, 17);
			changePasswordPanel.add(labelSecurityKey);
			btnHeight = 169;
		}

		// The label "Submit" is also the action command that actionPerformed matches, because a
		// Button's command defaults to its label.
		buttLogin = new Button("Submit");
		buttLogin.setBackground(tradingCalls.receiveParams.getTradingReportColor("ButtonBG"));
		buttLogin.setForeground(tradingCalls.receiveParams.getTradingReportColor("ButtonFG"));
		buttLogin.setBounds(145, btnHeight, 73, 25);
		buttLogin.setBackground(tradingCalls.receiveParams.getTradingReportColor("ButtonBG"));
		buttLogin.setForeground(tradingCalls.receiveParams.getTradingReportColor("ButtonFG"));
		buttLogin.addActionListener(this);
		buttLogin.addKeyListener(this);
		changePasswordPanel.add(buttLogin);

		buttCancel = new Button("Cancel");
		buttCancel.setBackground(tradingCalls.receiveParams.getTradingReportColor("ButtonBG"));
		buttCancel.setForeground(tradingCalls.receiveParams.getTradingReportColor("ButtonFG"));
		buttCancel.setBounds(224, btnHeight, 73, 25);
		buttCancel.addActionListener(this);
		buttCancel.addKeyListener(this);
		changePasswordPanel.add(buttCancel);

		labelLogin = new Label("Login");
		labelLogin.setBounds(8, 8, 89, 17);
		changePasswordPanel.add(labelLogin);

		labelPassword = new Label("Password");
		labelPassword.setBounds(8, 40, 89, 17);
		changePasswordPanel.add(labelPassword);

		labelNewPassword = new Label("Enter New Password");
		labelNewPassword.setBounds(8, 72, 170, 17);
		changePasswordPanel.add(labelNewPassword);

		labelConfirmNewPassword = new Label("Confirm New Password");
		labelConfirmNewPassword.setBounds(8, 104, 170, 17);
		changePasswordPanel.add(labelConfirmNewPassword);

		return changePasswordPanel;
	}

	// Create the login panel
	private Panel createLoginPanel() {

		// Login mode puts inputs at x=112 and, when the security field is needed, a third row at
		// y=72; addComponents then places the remaining controls below it.
		Panel loginPanel = new Panel();
		loginPanel.setFont(new Font("Courier",	Font.PLAIN, 12));
		loginPanel.setBounds(0, 25, width, height);
		loginPanel.setBackground(SystemColor.control);
		loginPanel.addKeyListener(this);
		loginPanel.setLayout(null);

		txtFldLogin = new TextField();
		txtFldLogin.setBounds(112, 8, 193, 25);
		txtFldLogin.addActionListener(this);
		txtFldLogin.addKeyListener(this);
		txtFldLogin.addTextListener(this);
		loginPanel.add(txtFldLogin);

		txtFldPassword = new TextField();
		txtFldPassword.setBounds(112, 40, 193, 25);
		txtFldPassword.setEchoChar('*');
		txtFldPassword.addActionListener(this);
		txtFldPassword.addKeyListener(this);
		loginPanel.add(txtFldPassword);
		if (tradingCalls.app.isTokenCheck() && !tradingCalls.receiveParams.isTokenPermission ) {
			txtFldSecurity = new TextField();
			txtFldSecurity.setBounds(112, 72, 193, 25);
			txtFldSecurity.setEchoChar('*');
			txtFldSecurity.addActionListener(this);
			txtFldSecurity.addKeyListener(this);
			loginPanel.add(txtFldSecurity);
		}
		// Created in every case so that isSecurityMasterDownload works in login mode; it is added
		// and checked only when advancedSecuritySearch is set.
		SecurityDownloadCheckBox = new Checkbox("Security Master", false);

		buttLogin = new Button("Login");
		buttCancel = new Button("Cancel");

		// Starts checked and is always created here, so actionPerformed's terms check passes even
		// when the checkbox is hidden. In change-password mode it stays null and that check is
		// skipped.
		chkTerms = new Checkbox("", true);
		lblTerms = new JLabel("<html><u>Agree Terms & Conditions</u></html>");
		lblTerms.setFont(new Font("Arial", Font.BOLD, 12));
		lblTerms.setForeground(Color.BLUE);
		lblTerms.addMouseListener(this);

		if(tradingCalls.receiveParams.unlockPass)
			forgotPassStr = "<html><u>Forgot / Unlock Password ?</u></html>";

		lblForgotPassword = new JLabel(forgotPassStr);
		lblForgotPassword.setFont(new Font("Arial", Font.BOLD, 12));
		lblForgotPassword.setForeground(Color.BLUE);
		lblForgotPassword.addMouseListener(this);

		// Must run after the buttons, labels and checkboxes above exist, because it sets bounds on
		// each of them.
		addComponents();

		buttLogin.setBackground(tradingCalls.receiveParams.getTradingReportColor("ButtonBG"));
		buttLogin.setForeground(tradingCalls.receiveParams.getTradingReportColor("ButtonFG"));
		buttCancel.setBackground(tradingCalls.receiveParams.getTradingReportColor("ButtonBG"));
		buttCancel.setForeground(tradingCalls.receiveParams.getTradingReportColor("ButtonFG"));

		buttLogin.addActionListener(this);
		buttLogin.addKeyListener(this);
		buttCancel.addActionListener(this);
		buttCancel.addKeyListener(this);

		if(MPApplet.ParametersInfo.advancedSecuritySearch) {
			SecurityDownloadCheckBox.setState(true);
			loginPanel.add(SecurityDownloadCheckBox);
		}

		// The terms controls and the forgot-password link are shown only when their links are
		// configured; mouseReleased opens those links.
		if(tradingCalls.receiveParams.termsLink!=null) {
			loginPanel.add(chkTerms);
			loginPanel.add(lblTerms);
		}

		if(tradingCalls.receiveParams.forgotPasswordLink!=null) {
			loginPanel.add(lblForgotPassword);
		}

		loginPanel.add(buttLogin);
		loginPanel.add(buttCancel);

		labelLogin = new Label("Login");
		labelLogin.setBounds(8, 8, 89, 17);
		loginPanel.add(labelLogin);

		labelPassword = new Label("Password");
		labelPassword.setBounds(8, 40, 89, 17);
		loginPanel.add(labelPassword);
		// Same condition as the security field above, so the label row at y=72 matches the field.
		if (tradingCalls.app.isTokenCheck() && !tradingCalls.receiveParams.isTokenPermission ) {
		String label = "Security Key";
		if(!tradingCalls.receiveParams.isCheckTradePassword)
			label = "PAN No";
		labelSecurityKey = new Label(label);
		labelSecurityKey.setBounds(8, 72, 89, 17);
		loginPanel.add(labelSecurityKey);
		}

		return loginPanel;
	}

	// Create a message panel
	private Panel makeMessagePanel() {
		// Assigns the field directly as well as returning it; the OK button's position comes from
		// the current size, e.g. 320 x 100 gives (260, 50).
		msgPanel = new Panel();
		msgPanel.setBounds(0, 25, width, height);
		msgPanel.setBackground(SystemColor.control);
		msgPanel.addKeyListener(this);
		msgPanel.setLayout(null);

		buttOK = new Button("OK");
		buttOK.setBackground(tradingCalls.receiveParams.getTradingReportColor("ButtonBG"));
		buttOK.setForeground(tradingCalls.receiveParams.getTradingReportColor("ButtonFG"));
		buttOK.setBounds(width - 60, height - 50, 30, 25);

		buttOK.addActionListener(this);
		buttOK.addKeyListener(this);
		msgPanel.add(buttOK);

		return msgPanel;	// return the panel
	}

	/**
	 * Does nothing if the frame is already visible. In change-password mode the frame is shrunk to
	 * the bare panel size, which fires componentResized to refit it. Focus goes to the password
	 * field when the login field already holds text (set by setUserID), and otherwise to the login
	 * field.
	 */
	public void showLogin(boolean changePassword) {
		if (loginFrame.isShowing()) return;
		loginFrame.setVisible(true);
		if(changePassword)
			loginFrame.setSize(width, height);
		if(changePassword && !txtFldLogin.getText().equalsIgnoreCase(""))
			txtFldPassword.requestFocus();
		else
			txtFldLogin.requestFocus();
		loginFrame.toFront();
	}

	/**
	 * Disposes the frame and clears the reference, so this instance cannot be shown again
	 * afterwards.
	 */
	public void hideLogin() {
		if (loginFrame != null) {
			loginFrame.dispose();
		}
		loginFrame = null;
	}

	// Show a message with the message panel
	public void showMsg(String message) {
		// Each call adds a new label at index 0; labels from earlier messages stay in the panel
		// beneath it. With height 100 the label sits at y=25 and is 25 pixels tall.
		Label msgLabel = new Label(message);
		msgLabel.setBounds(10, (height/4),  width, (height/4));
		msgLabel.setFont(new Font("Arial", Font.BOLD, 12));
		msgPanel.add(msgLabel, 0);
		// Index 0 puts the message panel in front of the input panel, and it is also the component
		// that componentResized measures.
		loginFrame.add(msgPanel, 0);
	}

	// Remove the message panel from the frame.
	public void hideMsg() {
		// toGiveFocus keeps the value from the last failed check; it is not cleared here.
		loginFrame.remove(msgPanel);
		if (toGiveFocus != null)	// there is a field which requires reEdit
			toGiveFocus.requestFocus();
	}

	// Button events
	public void actionPerformed(java.awt.event.ActionEvent ae) {
		if (ae.getActionCommand().equalsIgnoreCase("OK")) {
			hideMsg();
			return;
		}

		if (ae.getActionCommand().equalsIgnoreCase("Cancel")) {
			app.onLoginCancelEvent();
			hideLogin();
			return;
		}

		if (ae.getActionCommand().equalsIgnoreCase("Login") || (ae.getSource() instanceof TextField) || ae.getActionCommand().equalsIgnoreCase("Submit")) {
			if(chkTerms!=null&&!chkTerms.getState()) {
				showMsg("Click on Agree Terms & Conditions.");
				chkTerms.requestFocus();
				return;
			}
			// Login and password are trimmed, but the new and confirm passwords below are used as
			// typed.
			loginID = txtFldLogin.getText().trim();
			password = txtFldPassword.getText().trim();
			if (loginID.length() <= 0) {
				toGiveFocus = txtFldLogin;
				showMsg("Login field should not be empty!");
				buttOK.requestFocus();
				return;
			}
			// Only the characters ^, & and $ are rejected; for example "AB&C" fails this check.
			if (loginID.contains("^")||loginID.contains("&")||loginID.contains("$")) {
				toGiveFocus = txtFldLogin;
				showMsg("Login field should not contain special Characters!");
				buttOK.requestFocus();
				return;
			}
			if (password.length() <= 0) {
				toGiveFocus = txtFldPassword;
				showMsg("Password field should not be empty!");
				buttOK.requestFocus();
				return;
			}
			if (password.contains("^")||password.contains("&")||password.contains("$")) {
				toGiveFocus = txtFldPassword;
				showMsg("Password field should not contain special Characters!");
				buttOK.requestFocus();
				return;
			}

			if (changePassword) {
				newPassword = txtFldNewPassword.getText();
				confirmNewPassword = txtFldConfirmNewPassword.getText();
				if (newPassword.length() <= 0) {
					toGiveFocus = txtFldNewPassword;
					showMsg("New Password field should not be empty!");
					buttOK.requestFocus();
					return;
				}
				if (confirmNewPassword.length() <= 0) {
					toGiveFocus = txtFldConfirmNewPassword;
					showMsg("Confirm New Password field should not be empty!");
					buttOK.requestFocus();
					return;
				}
				// Length must be 6 to 12 inclusive, so "abc12" (5) fails and a 12-character value
				// passes.
				if(newPassword.length()<6||newPassword.length()>12) {
					toGiveFocus = txtFldConfirmNewPassword;
					showMsg("Password must contain minimum 6 & maximum 12 characters");
					buttOK.requestFocus();
					return;
				}
				// On a mismatch, the login field gets focus after OK, and the OK button is not
				// given focus here.
				if (!confirmNewPassword.equals(newPassword)) {
					toGiveFocus = txtFldLogin;
					showMsg("Password fields do not match!");
					return;
				}
			}

			// In-panel security key path: the key is trimmed, must not be empty, and is stored in
			// the token field through securityValue; the local token hides that field.
			if (tradingCalls.app.isTokenCheck() && !tradingCalls.receiveParams.isTokenPermission && tradingCalls.SessionNo == null) {
				String token = txtFldSecurity.getText().trim();
				if (token.length() <= 0 || token == "") {
					toGiveFocus = txtFldSecurity;
					showMsg(labelSecurityKey.getText()+ " field should not be empty!");
					buttOK.requestFocus();
					return;
				}
				securityValue(token);
			}
			// Token-permission path: if tradingCalls reports that token authentication has not
			// been done, the password fields are cleared, a message is shown through tradingCalls,
			// and the frame is shown again.
			if (tradingCalls.app.isTokenCheck() && tradingCalls.receiveParams.isTokenPermission) {
				if(!tradingCalls.isTokenAuthentication()) {
					resetValues(changePassword);
					tradingCalls.showMessage("Token authentication has not been done, Please try again.");
					showLogin(changePassword);
					return;
				}

				// The token is read as soon as the dialog object has been constructed; a null or
				// empty value returns the user to the login frame without notifying app.
				tokenAuthentication = new TokenAuthenticationUI(this, tradingCalls.windowManager.menuFrame, tradingCalls.app, changePassword);
				token = tokenAuthentication.tokenValue;
				if (token == null || token.length() <= 0 || token == "") {
					showLogin(changePassword);
					return;
				}
			}

			// Success: app is told which mode finished, and then the frame is disposed, so
			// loginID, password and token must be read by app inside this callback.
			app.onLoginEvent(changePassword);
			hideLogin();

		}
	}

	// Component events

	public void componentResized(ComponentEvent ce) {
		Panel tmp = (Panel)loginFrame.getComponent(0);
		if (tmp != null) {
			Dimension scrSize = loginFrame.getToolkit().getScreenSize();
			int height = tmp.getBounds().height + 50;
			int width = tmp.getBounds().width + 10;
			if(tradingCalls.receiveParams.loginWindowPosition == 1) {
				if(changePassword && tradingCalls.SessionNo != null) {
					loginFrame.setBounds(3,(scrSize.height-height)/10+6,width,height);
				} else {
					loginFrame.setBounds(3,(scrSize.height-height)/10+3,width,height);
				}
			} else if(tradingCalls.receiveParams.loginWindowPosition == 2) {
				if(changePassword && tradingCalls.SessionNo != null) {
					loginFrame.setBounds(scrSize.width - (width+10),(scrSize.height-height)/10+6,width,height);
				} else {
					loginFrame.setBounds(scrSize.width - (width+10),(scrSize.height-height)/10+3,width,height);
				}
			} else {
				loginFrame.setBounds((scrSize.width -width)/2,(scrSize.height-height)/2,width,height);
			}
		}
	}

	/**
	 * Must be called before the user presses Login, Submit, Cancel or Escape.
	 */
	public void addLoginEventListener(LoginInterface app) {
		this.app = app;
	}


	// Key handling for ESC and for Enter on the Login/Cancel buttons

	public void keyPressed(KeyEvent kE)	{
		// Escape on any listened component, or Enter on Cancel, is routed through actionPerformed
		// as a Cancel command.
		if (kE.getKeyCode() == KeyEvent.VK_ESCAPE || (kE.getKeyCode() == KeyEvent.VK_ENTER && kE.getSource() == buttCancel)) { // Cancel allowed by ESC key or by CR on cancel button
			ActionEvent aE = new ActionEvent(kE.getSource(), ActionEvent.ACTION_PERFORMED, "Cancel");
			actionPerformed(aE);
		}
		// Enter on buttLogin is sent as "Login", which actionPerformed treats the same as
		// "Submit", so it works in both modes.
		if (kE.getKeyCode() == KeyEvent.VK_ENTER && kE.getSource() == buttLogin) { // CR on the Login/Submit button
			ActionEvent aE = new ActionEvent(kE.getSource(), ActionEvent.ACTION_PERFORMED, "Login");
			actionPerformed(aE);
		}
	}

	public void keyReleased(KeyEvent kE)
	{}

	public void keyTyped(KeyEvent kE)
	{}

	// Window Listener events

	public void windowActivated(WindowEvent e) {}

	public void windowClosed(WindowEvent e) {}

	/**
	 * Disposes the frame without calling app.onLoginCancelEvent and leaves loginFrame non-null.
	 */
	public void windowClosing(WindowEvent e) {
		if (loginFrame != null)
			loginFrame.dispose();
	}

	public void windowDeactivated(WindowEvent e) {}

	public void windowDeiconified(WindowEvent e) {}

	public void windowIconified(WindowEvent e) {}

	public void windowOpened(WindowEvent e) {}

	// Event handling for the text field to enable uppercase entry only
	@Override
	public void textValueChanged(TextEvent e) {
		// Forces the login ID to uppercase while keeping the caret in place, e.g. "ab1" becomes
		// "AB1". The setText call fires this handler again, but the text is then already
		// uppercase, so the loop stops there.
		if (e.getSource() == txtFldLogin) {
			String t = txtFldLogin.getText ();
			if (!t.equals (t.toUpperCase ())) {
				int cp = txtFldLogin.getCaretPosition ();
				txtFldLogin.setText(t.toUpperCase ());
				txtFldLogin.setCaretPosition (cp);
			}
		}
	}

	/**
	 * A null ID is ignored; the field always exists once the constructor has returned.
	 */
	public void setUserID(String userID) {
		if (txtFldLogin != null && userID != null)
			txtFldLogin.setText(userID);
	}

	public void securityValue(String securityVal) {
		token = securityVal;
	}

	public boolean isSecurityMasterDownload() {
		// SecurityDownloadCheckBox is created only in createLoginPanel, so this is for login mode.
		return SecurityDownloadCheckBox.getState();
	}

	@Override
	public void mouseClicked(MouseEvent e) {

	}

	@Override
	public void mouseEntered(MouseEvent e) {

	}

	@Override
	public void mouseExited(MouseEvent e) {

	}

	@Override
	public void mousePressed(MouseEvent e) {

	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// Uses release instead of click to open the configured terms or forgot-password link; any
		// exception from showing the page is swallowed, so nothing happens on failure.
		if(e.getSource()==lblTerms) {
			try {
				if(tradingCalls.receiveParams.termsLink!=null)
					tradingCalls.app.showHTMLReports(tradingCalls.receiveParams.termsLink);
			}catch (Exception e1) {

			}
		} else if(e.getSource()==lblForgotPassword) {
			try {
				if(tradingCalls.receiveParams.forgotPasswordLink!=null)
					tradingCalls.app.showHTMLReports(tradingCalls.receiveParams.forgotPasswordLink);
			}catch (Exception e1) {

			}
		}
	}

	/**
	 * Chooses bounds for the terms checkbox, terms link, forgot link, security checkbox and
	 * buttons; the first matching branch wins. Layouts with a security-key row (token check
	 * without token permission) sit about 30 pixels lower than the matching ones without it. Token
	 * check with permission and both links uses the same positions as the no-token, both-links
	 * case; with only one link it falls through to the later branches.
	 */
	public void addComponents() {

		if (tradingCalls.app.isTokenCheck() && tradingCalls.receiveParams.termsLink != null && tradingCalls.receiveParams.forgotPasswordLink != null) {
			if (!tradingCalls.receiveParams.isTokenPermission) {
				chkTerms.setBounds(85, 104, 15, 15);
				lblTerms.setBounds(105, 97, 200, 25);
				lblForgotPassword.setBounds(12, 121, 123, 25);
				SecurityDownloadCheckBox.setBounds(105, 147, 123, 25);
				buttLogin.setBounds(152, 124, 73, 23);
				buttCancel.setBounds(232, 124, 73, 23);
			} else {
				chkTerms.setBounds(85, 70, 15, 15);
				lblTerms.setBounds(105, 65, 200,25);
				lblForgotPassword.setBounds(12, 95, 123, 25);
				SecurityDownloadCheckBox.setBounds(105, 118, 123, 25);
				buttLogin.setBounds(152, 95, 73, 23);
				buttCancel.setBounds(232, 95, 73, 23);
			}
		} else if (tradingCalls.app.isTokenCheck() && tradingCalls.receiveParams.termsLink != null && !tradingCalls.receiveParams.isTokenPermission){
			chkTerms.setBounds(85, 104, 15, 15);
			lblTerms.setBounds(105, 97, 200, 25);
			SecurityDownloadCheckBox.setBounds(8, 125, 123, 25);
			buttLogin.setBounds(152, 125, 73, 23);
			buttCancel.setBounds(232, 125, 73, 23);
		} else if (tradingCalls.app.isTokenCheck() && tradingCalls.receiveParams.forgotPasswordLink != null && !tradingCalls.receiveParams.isTokenPermission) {
			lblForgotPassword.setBounds(12, 100, 123, 25);
			SecurityDownloadCheckBox.setBounds(105, 127, 123, 25);
			buttLogin.setBounds(152, 102, 73, 23);
			buttCancel.setBounds(232, 102, 73, 23);
		} else if(tradingCalls.receiveParams.termsLink != null && tradingCalls.receiveParams.forgotPasswordLink != null) {
			chkTerms.setBounds(85, 70, 15, 15);
			lblTerms.setBounds(105, 65, 200, 25);
			lblForgotPassword.setBounds(12, 95, 123, 25);
			SecurityDownloadCheckBox.setBounds(105, 118, 123, 25);
			buttLogin.setBounds(152, 95, 73, 23);
			buttCancel.setBounds(232, 95, 73, 23);
		} else if ((tradingCalls.app.isTokenCheck() && !tradingCalls.receiveParams.isTokenPermission)) {
			SecurityDownloadCheckBox.setBounds(8, 108, 123, 25);
			buttLogin.setBounds(152, 108, 73, 25);
			buttCancel.setBounds(232, 108, 73, 25);
		} else if (tradingCalls.receiveParams.termsLink != null) {
			chkTerms.setBounds(85, 70, 15, 15);
			lblTerms.setBounds(105, 65, 200, 25);
			SecurityDownloadCheckBox.setBounds(8, 95, 123, 25);
			buttLogin.setBounds(152, 95, 73, 25);
			buttCancel.setBounds(232, 95, 73, 25);
		} else if (tradingCalls.receiveParams.forgotPasswordLink != null) {
			lblForgotPassword.setBounds(10, 72, 123, 25);
			SecurityDownloadCheckBox.setBounds(110, 95, 123, 25);
			buttLogin.setBounds(152, 72, 73, 25);
			buttCancel.setBounds(232, 72, 73, 25);
		} else {
			SecurityDownloadCheckBox.setBounds(8, 72, 123, 25);
			buttLogin.setBounds(152, 72, 73, 25);
			buttCancel.setBounds(232, 72, 73, 25);
		}
	}

	/**
	 * Change-password mode is 409 x 160, or 194 tall with the security row (one row of 34). The if
	 * after it is not an else, but every later branch requires !changePassword, so the
	 * change-password size is kept. In login mode the height follows the same flag combinations as
	 * addComponents, e.g. token check, no permission, both links: 166 with advanced security
	 * search and 146 without. If no branch matches, 320 x 100 is kept.
	 */
	private void setSize() {
		if(changePassword) {
			height = 160;
			width = 409;
			if(tradingCalls.app.isTokenCheck() && !tradingCalls.receiveParams.isTokenPermission) {
				height = 194;
			}
		} if (tradingCalls.app.isTokenCheck() && !changePassword && tradingCalls.receiveParams.forgotPasswordLink != null && tradingCalls.receiveParams.termsLink != null) {
			if(!tradingCalls.receiveParams.isTokenPermission) {
				if(tradingCalls.receiveParams.advancedSecuritySearch){
					height = 166;
					width = 320;
				} else {
					height = 146;
					width = 320;
				}
			} else {
				if(tradingCalls.receiveParams.advancedSecuritySearch){
					height = 146;
					width = 320;
				} else {
					height = 126;
					width = 320;
				}
			}
		} else if(tradingCalls.app.isTokenCheck() && !changePassword && tradingCalls.receiveParams.termsLink != null && !tradingCalls.receiveParams.isTokenPermission ) {
			height = 147;
			width = 320;
		} else if (tradingCalls.app.isTokenCheck() && !changePassword && tradingCalls.receiveParams.forgotPasswordLink != null && !tradingCalls.receiveParams.isTokenPermission ) {
			if(tradingCalls.receiveParams.advancedSecuritySearch){
				height = 146;
				width = 320;
			} else {
				height = 126;
				width = 320;
			}
		} else if(tradingCalls.app.isTokenCheck() && !changePassword && !tradingCalls.receiveParams.isTokenPermission) {
			height = 132;
			width = 320;
		} else if(tradingCalls.receiveParams.termsLink != null && !changePassword && tradingCalls.receiveParams.forgotPasswordLink != null) {
			if(tradingCalls.receiveParams.advancedSecuritySearch){
				height = 137;
				width = 320;
			} else {
				height = 117;
				width = 320;
			}
		} else if (tradingCalls.receiveParams.termsLink != null && !changePassword) {
			height = 119;
			width = 320;
		} else if(tradingCalls.receiveParams.forgotPasswordLink != null && !changePassword) {
			if(tradingCalls.receiveParams.advancedSecuritySearch){
				height = 119;
				width = 320;
			} else {
				height = 97;
				width = 320;
			}
		}
	}

	/**
	 * Clears the password entries but keeps the login ID; the new-password fields exist only in
	 * change-password mode, which is why they are cleared only then.
	 */
	public void resetValues(boolean changePassword) {
		txtFldPassword.setText("");
		if(changePassword) {
			txtFldNewPassword.setText("");
			txtFldConfirmNewPassword.setText("");
		}
	}

} /* Login */
