/*
 * Shows a centred dialog with one masked field that collects a token and hides the login frame
 * while it is open. OK or Enter stores the trimmed text in the public tokenValue and disposes the
 * dialog, and empty input gets a message instead. Close, Escape and the window's close box all
 * dispose it and then call the login's resetValues and showLogin with the changePassword flag.
 */
package com.belmebex.tradeanywhereexe.tradingui;

import com.belmebex.mp2kmobile.MPApplet;
import com.belmebex.mp2kmobile.Window;
import com.belmebex.mp2kmobile.WindowDialog;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class TokenAuthenticationUI extends WindowDialog implements
		ActionListener, KeyListener {

	private JPanel topPanel, middlePanel;
	public TextField txtfldToken, toGiveFocus = null;
	public String tokenValue = null;

	private Button ok_btn, close_btn;
	private JLabel lbl_token = null;

	private static int WIDTH = 240, HEIGHT = 160;
	private Login login = null;
	private MPApplet mpApplet = null;
	private boolean changePassword = false;

	public TokenAuthenticationUI(Login login, Frame parent,
			MPApplet mpApplet, boolean changePassword) {
		super(parent, true, mpApplet);
		if (login instanceof Login)
			this.login = login;
		this.mpApplet = mpApplet;
		this.changePassword = changePassword;

		setTitle("Token Authentication");
		setSize(WIDTH, HEIGHT);
		setLayout(new BorderLayout());

		// The close box takes the same path as the Close button, so the login is reset and shown
		// again.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				dispose();
				login.resetValues(changePassword);
				login.showLogin(changePassword);
			}
		});
		Window.addKeyListenerToAll(this, this);        
		// Centres the dialog: on a 1280 by 1024 screen, x is (1280 - 240) / 2 = 520 and y is (1024
		// - 160) / 2 = 432.
		setLocation((getToolkit().getScreenSize().width - WIDTH) / 2,(getToolkit().getScreenSize().height - HEIGHT) / 2);
		setResizable(true);
		this.addKeyListener(this);
		initialize();

	}

	/**
	 * Reads button colours from mpApplet, so it must run after the constructor has stored
	 * mpApplet; it ends by making the dialog visible.
	 */
	private void initialize() {

		topPanel = new JPanel();
		topPanel.add(new Label(" Token Authentication "));
		topPanel.setFont(new Font("Arial", Font.BOLD, 12));
		middlePanel = new JPanel();
		// With no layout manager, the setBounds calls below give absolute pixel positions inside
		// the panel.
		middlePanel.setLayout(null);
		middlePanel.setFont(new Font("Arial", Font.BOLD, 12));

		lbl_token = new JLabel("Enter Token");
		lbl_token.setBounds(5, 5, 100, 25);
		txtfldToken = new TextField();
		txtfldToken.setEchoChar('*');
		txtfldToken.addKeyListener(this);
		txtfldToken.setBounds(110, 5, 100, 25);

		ok_btn = new Button("OK");
		ok_btn.addActionListener(this);
		
		ok_btn.setBackground(mpApplet.receiveParams.getTradingReportColor("ButtonBG"));
        ok_btn.setForeground(mpApplet.receiveParams.getTradingReportColor("ButtonFG"));
		ok_btn.setBounds(55, 45, 60, 25);
		close_btn = new Button("Close");

		close_btn.setBackground(mpApplet.receiveParams.getTradingReportColor("ButtonBG"));
		close_btn.setForeground(mpApplet.receiveParams.getTradingReportColor("ButtonFG"));
		close_btn.addKeyListener(this);
		close_btn.addActionListener(this);
		close_btn.setBounds(115, 45, 60, 25);

		middlePanel.add(lbl_token);
		middlePanel.add(txtfldToken);
		middlePanel.add(ok_btn);
		middlePanel.add(close_btn);

		add(topPanel, "North");
		add(middlePanel, "Center");

		// The login frame is hidden here, and only the Close paths call showLogin afterwards.
		login.loginFrame.setVisible(false);
		setVisible(true);
		requestFocusInWindow();
		toFront();
	}

	public void actionPerformed(ActionEvent e) {        
		if (e.getSource() == close_btn) {
			dispose();
			login.resetValues(changePassword);
			login.showLogin(changePassword);
		} else if (e.getSource() == ok_btn) {
			// Trimming first means input made only of spaces counts as empty and is refused.
			tokenValue = txtfldToken.getText().trim();
			if (tokenValue.length() <= 0 || tokenValue == "") {
				txtfldToken.requestFocus();
				mpApplet.tradingCalls
						.showMessage("Security field should not be empty!");
			} else {
				setTokenValue(tokenValue);
				// A successful OK only disposes the dialog: the login is neither reset nor shown,
				// and tokenValue keeps the entered text.
				hideTokenUI();
			}
		}


	}

	public void hideTokenUI(){
		if(this != null)
			dispose();
	}
	
	public void setTokenValue(String securityVal){
		tokenValue =  securityVal;
	}
	public void keyPressed(KeyEvent e) {
		// Escape closes the dialog as Close does; Enter is OK, or Close on the Close button. Other
		// keys do nothing here.
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
			actionPerformed(new ActionEvent(close_btn, ActionEvent.ACTION_PERFORMED, "Close"));
		else if (e.getKeyChar() == '\n' && e.getSource() == close_btn) {
			ActionEvent aE = new ActionEvent(close_btn,
					ActionEvent.ACTION_PERFORMED, "Close");
			actionPerformed(aE);
		}else if ((e.getKeyChar() == '\n' && e.getSource() != ok_btn)
				|| (e.getKeyCode() == KeyEvent.VK_ENTER && e.getSource() == txtfldToken)) {
			ActionEvent aE = new ActionEvent(ok_btn, ActionEvent.ACTION_PERFORMED,
					"OK");
			actionPerformed(aE);
			// Marks the Enter event as handled once OK has run.
			e.consume();
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {

	}



}
