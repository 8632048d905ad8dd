/*
 * Shows a modal unlock dialog that asks the current user to re-enter their password. The
 * constructor pauses the window manager and then shows the dialog. Because the dialog is modal,
 * setVisible blocks until it is disposed. The login field is pre-filled with the stored user id
 * and disabled, so only the password is typed. A match resets the manager's timer, resumes it,
 * closes the dialog and restores focus; a mismatch clears the password and keeps the dialog open.
 */
package com.belmebex.mp2kmobile;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class LockWorkStation extends Dialog implements ActionListener, KeyListener, WindowListener
{
	private int width=320;
	private int height=100;
	private Panel loginPanel=null;
	private Frame loginFrame;
	private Label labelLogin,labelPassword;
	private TextField txtFldLogin,txtFldPassword;
	private Button buttLogin, buttCancel;
	public String loginID, password;
	private Label labelMsg;
	private WindowManager winManager = null;
	private String title = "";

	public LockWorkStation(Frame parent, String title, String userID, String password, WindowManager winManager)
	{
		// Modal, so the setVisible call at the end of designLoginDialog does not return until the
		// dialog is disposed.
		super(parent, title, true);
		setResizable(false);
		this.title = title;
		loginID = userID;
		this.password = password;
		this.winManager = winManager;
		// Paused before the dialog appears and resumed only after a correct password.
		winManager.setRunning(false);
		designLoginDialog();
	}

	private void designLoginDialog()
	{
		loginPanel = new Panel();
		loginPanel.setFont(new Font("Arial",Font.BOLD,12));
		// The panel and its children use absolute pixel positions because its layout is null.
		loginPanel.setBounds(0,25,width,height);
		loginPanel.addKeyListener(this);
		loginPanel.setLayout(null);

		txtFldLogin = new TextField();
		txtFldLogin.setBounds(112,8,193,25);
		txtFldLogin.addActionListener(this);
		txtFldLogin.addKeyListener(this);
		loginPanel.add(txtFldLogin);

		txtFldPassword = new TextField();
		txtFldPassword.setBounds(112,40,193,25);
		txtFldPassword.setEchoChar('*');
		txtFldPassword.addActionListener(this);
		txtFldPassword.addKeyListener(this);
		loginPanel.add(txtFldPassword);

		buttLogin = new Button("Login");
		buttLogin.setBounds(152,72,73,25);
		buttLogin.addActionListener(this);
		buttLogin.addKeyListener(this);
		// Button colours come from the trading-report colour settings.
		buttLogin.setBackground(winManager.mpApplet.tradingCalls.receiveParams.getTradingReportColor("ButtonBG"));
		buttLogin.setForeground(winManager.mpApplet.tradingCalls.receiveParams.getTradingReportColor("ButtonFG"));
		loginPanel.add(buttLogin);

		buttCancel = new Button("Clear");
		buttCancel.setBounds(232,72,73,25);
		buttCancel.addActionListener(this);
		buttCancel.addKeyListener(this);
		buttCancel.setBackground(winManager.mpApplet.tradingCalls.receiveParams.getTradingReportColor("ButtonBG"));
		buttCancel.setForeground(winManager.mpApplet.tradingCalls.receiveParams.getTradingReportColor("ButtonFG"));
		loginPanel.add(buttCancel);

		labelLogin = new Label("Login");
		labelLogin.setBounds(8,8,89,17);
		loginPanel.add(labelLogin);

		labelPassword = new Label("Password");
		labelPassword.setBounds(8,40,89,17);
		loginPanel.add(labelPassword);

		labelMsg = new Label("");
		labelMsg.setBounds(8,102+2,width,17);
		loginPanel.add(labelMsg);

		Dimension scrSize = getToolkit().getScreenSize();
		// Centring is computed for 320 by 150, and setSize then changes the size to 350 by 155
		// without moving the dialog.
		setBounds((scrSize.width - width)/2,(scrSize.height- height)/2,width,height+50);
		add(loginPanel);

		txtFldLogin.setText(loginID);
		// The user id cannot be changed, so unlocking always checks against the user who was
		// locked out.
		txtFldLogin.setEnabled(false);
		txtFldLogin.setEditable(false);
		txtFldPassword.requestFocus();

		setSize(350,155);
		
		getToolkit().beep();
		setVisible(true);
	}

	public void showLogin()
	{
		setVisible(true);
	}

	public void hideLogin()
	{
		dispose();
	}

	public void actionPerformed(ActionEvent ae)
	{		
		// Pressing Enter in either text field sends an ActionEvent from a TextField, which is
		// handled like the Login button. A "Submit" command is also accepted.
		if( ae.getActionCommand().equalsIgnoreCase("Login") || (ae.getSource() instanceof TextField) || ae.getActionCommand().equalsIgnoreCase("Submit"))
		{
			String tmpLoginID = txtFldLogin.getText().trim();
			String tmpPassword = txtFldPassword.getText().trim();
			
			// Both inputs are trimmed first, so a value of only spaces counts as empty.
			if(tmpLoginID.length() <= 0)
			{
				txtFldLogin.requestFocus();
				labelMsg.setForeground(Color.black);
				labelMsg.setText("Please Enter Login Name...........");
				return;
			}	
			if(tmpPassword.length() <= 0)
			{
				txtFldPassword.requestFocus();				
				labelMsg.setText("Please Enter Password...");
				return;
			}	
			labelMsg.setForeground(Color.black);
			// The user id is compared ignoring case and the password exactly. For example, "abc"
			// matches a stored "ABC", but "Pw" does not match "pw".
			if(validateUser(tmpLoginID, tmpPassword))
			{
				winManager.resetTimer();
				winManager.setRunning(true);
				dispose();
				winManager.requestFocusOnLastSelectedObject();
			}
			else
			{
				// On failure the password is cleared and focus returns to it for another try.
				txtFldPassword.setText("");
				txtFldPassword.requestFocus();
				labelMsg.setText("Invalid Password");
			}
		}
		else if(ae.getActionCommand().equalsIgnoreCase("Clear"))
		{
			txtFldPassword.setText("");
			txtFldPassword.requestFocus();
		}
	}

	private boolean validateUser(String uId, String pswd)
	{
		if((uId.equalsIgnoreCase(loginID)) && (pswd.equals(password)))
		{			
			return true;
		}
		else
			return false;
	}

	public void componentResized(ComponentEvent ce)
	{
		Panel tmp1 = (Panel)loginFrame.getComponent(0);

		if(tmp1!=null)
		{
			Dimension scrSize = getToolkit().getScreenSize();
			int ht = tmp1.getBounds().height + 50;
			int wd = tmp1.getBounds().width + 10;

			loginFrame.setBounds((scrSize.width - wd )/2,(scrSize.height- ht)/2, wd, ht);
		}
	}
	public void keyPressed(KeyEvent kE) {
		
		// Ctrl+F1 opens help for this dialog's title and stops further handling.
		if(kE.getKeyCode() == KeyEvent.VK_F1 && kE.isControlDown()) {
			winManager.mpApplet.openHelp(title);
			return;
		}
	}

	public void keyReleased(KeyEvent kE) {
	}

	public void keyTyped(KeyEvent kE) {
		// Integer.MAX_VALUE means no limit. With a limit of 8, a 9-character password is cut to
		// its first 8 characters and the caret is moved to position 8.
		if(MPApplet.ParametersInfo.pwdLength != Integer.MAX_VALUE) {
			String text = txtFldPassword.getText();
			if(text.length() > MPApplet.ParametersInfo.pwdLength && kE.getSource() == txtFldPassword) {
				txtFldPassword.setText(text.substring(0,text.length()-1));
				txtFldPassword.setCaretPosition(MPApplet.ParametersInfo.pwdLength);
				return;
			}
		} 
		
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
	}

	/**
	 * A close request ends the whole process with status 1 instead of returning to the
	 * application.
	 */
	public void windowClosing(WindowEvent e) {
		dispose();
		System.exit(1);
		
	}

	/**
	 * Pulls the dialog back to the front whenever it loses activation.
	 */
	public void windowDeactivated(WindowEvent e) {
		this.toFront();
		
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowOpened(WindowEvent e) {
	}
}
