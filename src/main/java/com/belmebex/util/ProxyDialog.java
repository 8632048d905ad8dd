/*
 * Modal dialog that asks for a user ID, a masked password and a domain, and records whether it was
 * closed with OK or Cancel. The constructor shows the dialog itself. It returns only after a
 * button, Enter, Escape or the close box has disposed the dialog. The getters then read the
 * trimmed field text and the recorded action. Closing through the close box leaves the action
 * null.
 */
package com.belmebex.util;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class ProxyDialog extends Dialog implements KeyListener,ActionListener{
	private Label lblUserID		= null;
	private Label lblPassword	= null;
	private Label lblDomain		= null;
	
	private TextField txtUserID = null;
	private TextField txtPassword = null; 
	private TextField txtDomain = null;
	
	private Button okButton=null,cancelButton=null;
	private String actionTaken = null;
	

	public ProxyDialog(Frame parent,String title){
		super(parent,title,true);
		initialize();
		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent wE){
				dispose();
			}
		});

		setVisible(true);
	}

	private void initialize(){
		int height = 140;
		int width = 250;
		setBounds((this.getToolkit().getScreenSize().width - width)/2,(this.getToolkit().getScreenSize().height - height)/2,width,height);
		// One cell holding panel1, a 4x2 grid of three label/field rows, then a blank label beside
		// the button panel.
		setLayout(new GridLayout(1,1));
		setBackground(Color.lightGray);
		setResizable(false);

		Panel panel1 = new Panel();
		Panel panel2 = new Panel();
		panel1.setLayout(new GridLayout(4,2,2,2));
		panel2.setLayout(new GridLayout(1,2,2,2));

		add(panel1);
		
		lblUserID  = new Label("User ID");
		lblPassword= new Label("Password");
		lblDomain  = new Label("Domain");		
		
		txtUserID  = new TextField("");
		txtUserID.addKeyListener(this);
		
		txtPassword= new TextField("");
		txtPassword.setEchoChar('*');
		txtPassword.addKeyListener(this);
		
		txtDomain  = new TextField("");
		txtDomain.addKeyListener(this);
		
		okButton=new Button("OK");
		okButton.addKeyListener(this);
		okButton.addActionListener(this);

		cancelButton=new Button("Cancel");
		cancelButton.addKeyListener(this);
		cancelButton.addActionListener(this);
		
		panel1.add(lblUserID);
		panel1.add(txtUserID);

		panel1.add(lblPassword);
		panel1.add(txtPassword);

		panel1.add(lblDomain);
		panel1.add(txtDomain);
		panel1.add(new Label());
		
		panel2.add(okButton);
		panel2.add(cancelButton);
		
		panel1.add(panel2);

	}

	/**
	 * Moves focus to the user ID field on every repaint.
	 */
	public void paint(Graphics g){
		super.paint(g);
		txtUserID.requestFocus();
	}

	public String getAction(){
		return(actionTaken);
	}

	public String getUserID(){
		return(txtUserID.getText().trim());
	}
	
	public String getPassword(){
		return(txtPassword.getText().trim());
	}
	
	public String getDomain(){
		return(txtDomain.getText().trim());
	}

	public void actionPerformed(ActionEvent aE){
		if(aE.getSource() == okButton)
			actionTaken = "OK";
		else if(aE.getSource() == cancelButton)
			actionTaken = "Cancel";
		dispose();
	}
	
	public void keyTyped(KeyEvent kE){}
	public void keyReleased(KeyEvent kE){}
	public void keyPressed(KeyEvent kE){
		// 27 is Escape and 10 is Enter.
		if(kE.getKeyCode() == 27){
			actionTaken = "Cancel";
			this.dispose();
		}else if(kE.getKeyCode()==10){
			// Enter while the Cancel button has focus is ignored here, so it is not taken as OK.
			if(kE.getSource() != cancelButton){
				actionTaken = "OK";
				this.dispose();
			}
		}
	}
}
