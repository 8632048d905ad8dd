/*
 * Top-level window that shows read-only message text above one OK button at the screen's top-left
 * corner. Pressing OK disposes the window and ends the whole application with System.exit(0).
 */
package com.belmebex.util;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class MsgBox extends Frame implements ActionListener{
	private Button ok;
	private TextArea lbl;
	
	public MsgBox(String title,String msg){
			super(title);
			setLayout(new BorderLayout());
			lbl = new TextArea(msg);
			lbl.setBackground(Color.lightGray);
			lbl.setForeground(Color.black);
			lbl.setEditable(false);
			add(lbl,BorderLayout.CENTER);
			ok = new Button("OK");
			add(ok,BorderLayout.SOUTH);
			ok.addActionListener(this);

			setBounds(0,0,400,150);
			setResizable(false);
	}
	
	public void actionPerformed(ActionEvent e){
			removeAll();
			dispose();
			System.exit(0);
	}
}
