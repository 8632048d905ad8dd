/*
 * Dialog that shows a read-only message with one to three buttons, chosen by an option constant
 * and coloured with the given background and foreground. Pressing a button stores its label in
 * retValue and disposes the dialog. Escape or the close box dispose it and leave retValue at
 * CANCEL. setMessage can replace the text later.
 */
package com.belmebex.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JTextArea;

public class MessageBox extends Dialog implements ActionListener{
	
	private JButton btn1;
	private JButton btn2;
	private JButton btn3;

	/**
	 * Option codes for the constructor; they choose the button count and labels.
	 */
	public static final int OK 			= 1;//Please Select 'OK'
	public static final int OKCANCEL 	= 2;//Please Select 'OK' or 'Cancel'
	public static final int YESNO 		= 3;//Please Select 'Yes' or 'No'
	public static final int YESNOCANCEL	= 4;//Please Select 'Yes' or 'No' or 'Cancel'

	/**
	 * These match the button labels exactly, since a JButton's action command defaults to its
	 * text.
	 */
	public static final String cmdOK		= "OK";
	public static final String cmdCancel 	= "CANCEL";
	public static final String cmdYes		= "YES";
	public static final String cmdNO 		= "NO";

	private JTextArea lbl;
	/**
	 * Starts as CANCEL, so a dialog closed without a button press reports cancel.
	 */
	public String retValue = cmdCancel;
				

	public MessageBox(Frame frm,String title,String prompt,int option,Color bg,Color fg, boolean isModal){
		super(frm,title,isModal);
		this.setLayout(new BorderLayout());
		// Goes through the overridden setSize, which also centres the dialog.
		this.setSize(400,150);
		this.setResizable(false);
		// Shared Escape handler attached to the dialog, text area, panel and every button, so it
		// works wherever focus is.
		KeyAdapter key = new KeyAdapter() {
			public void keyPressed(KeyEvent kE){
				if (kE.getKeyCode() == 27){
					dispose();
				}
			}
		};

		this.addWindowListener(new WindowAdapter(){
				public void windowClosing(WindowEvent we) {
					dispose();
				}
			  }
		);
		
		this.addKeyListener(key);
		
		if(prompt == null)
			prompt = "";
		lbl = new JTextArea(prompt);
		lbl.setBackground(bg);
		lbl.setForeground(fg);
		lbl.setEditable(false);
		lbl.setRows(3);
		lbl.addKeyListener(key);
		this.add(lbl,BorderLayout.CENTER);
		
		int nButtons;
		// OKCANCEL and YESNO get two grid columns and YESNOCANCEL three; any other value gets one.
		switch(option){
			case OK:
				nButtons = 1;
				break;

			case OKCANCEL:
			case YESNO:
				nButtons = 2;
				break;

			case YESNOCANCEL:
				nButtons = 3;
				break;
				
			default:
				nButtons = 1;
		}

		Panel p = new Panel();
		p.setLayout(new GridLayout(1,nButtons,10,0));
		p.setBackground(bg);
		p.setForeground(fg);
		p.addKeyListener(key);

		
		switch(option){
			case OK:
			case OKCANCEL:
				btn1 = new JButton("OK");
				break;

			case YESNO:
			case YESNOCANCEL:
				btn1 = new JButton("YES");
				break;
		}

		btn1.addActionListener(this);
		btn1.addKeyListener(key);
		p.add(btn1);

		if(nButtons > 1){
			switch(option){
				case OKCANCEL:
					btn2 = new JButton("CANCEL");
					break;

				case YESNO:
				case YESNOCANCEL:
					btn2 = new JButton("NO");
					break;
			}
			btn2.addActionListener(this);
			btn2.addKeyListener(key);
			p.add(btn2);
		}

		// 4 is YESNOCANCEL, the only option with a third button.
		if(option == 4){
			btn3 = new JButton("CANCEL");
			btn3.addActionListener(this);
			btn3.addKeyListener(key);
			p.add(btn3);			
		}
			
		this.add(p,BorderLayout.SOUTH);
		btn1.requestFocus();
	}
	
	/**
	 * Recentres on every resize: a 400x150 box on a 1920x1080 screen goes to (760, 465).
	 */
	public void setSize(int width,int height){
		super.setSize(width,height);
		Dimension d = getToolkit().getScreenSize();
		setLocation((d.width-width)/2,(d.height-height)/2);
	}

	public void actionPerformed(ActionEvent e){
		if(e.getSource() instanceof JButton){
			JButton btn = (JButton) e.getSource();
			retValue = btn.getActionCommand();
		}
		dispose();
	}
	
	public void setMessage(String message){
		if(lbl != null)
			lbl.setText(message);
		btn1.requestFocus();
	}
}
