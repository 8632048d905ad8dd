/*
 * Small non-modal dialogs owned by Main: one shows a message with an OK button, the other edits
 * one DataRow, showing its key read-only and its value in a text field. OK in the editor hands the
 * key and trimmed value to Main.updatePropertyOnRequest and closes; Cancel, Escape and the message
 * OK only close.
 */
package com.belmebex.util.viewer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class MyJDialog extends JDialog implements KeyListener
{
	private JButton okBtn;
	private JButton cancelBtn;
	
	JTextField  keyFld,valFld;
	private Main main;
	private DataRow row;
	
	/**
	 * Message dialog; main and row stay null here, and the OK button only closes it.
	 */
	public MyJDialog(Main parent,String txt)
	{
		
		super(parent,"Warning..");
			
		
			okBtn=new JButton("Ok");
			
			final JLabel lbl= new JLabel(txt);
			
			final JPanel p1=new JPanel();
			final JPanel p2=new JPanel();
			
			p1.setLayout(new FlowLayout());
			p2.setLayout(new FlowLayout());
			
			p1.add(lbl);
			p2.add(okBtn);
			
			okBtn.addActionListener(new ActionListener(){
				public void actionPerformed(final ActionEvent ae)
				{
					setVisible(false);
					MyJDialog.this.dispose();
				
				}
			});
		
			p1.setBorder(BorderFactory.createTitledBorder(""));
			setLayout(new BorderLayout());
			
			add(p1,BorderLayout.CENTER);
			add(p2,BorderLayout.SOUTH);
			pack();
			setResizable(false);
			setVisible(true);
			// Shown first, then moved to the fixed screen point 350,350.
			setLocation(new Point(350,350));
			addKeyListener(this);
		
	}
	public MyJDialog(Main parent,String title,DataRow drow)
	{
		super(parent,"Edit");
		main=parent;
		row=drow;
		
		// One listener serves both buttons and tells them apart by source.
		ActionListener listener=new ActionListener(){
			public void actionPerformed(final ActionEvent ae)
			{
				if(ae.getSource()==okBtn)
				{
					
					// The key comes from the row rather than keyFld, which is read-only; only the
					// value is trimmed.
					main.updatePropertyOnRequest(row.getKey(),valFld.getText().trim());
					setVisible(false);
					MyJDialog.this.dispose();
				}
				else if(ae.getSource()==cancelBtn)
				{
					setVisible(false);
					MyJDialog.this.dispose();
				}
				
		
			}
			};	
			
		
			okBtn=new JButton("Ok");
			cancelBtn=new JButton("Cancel");
			
			final JLabel keyLbl= new JLabel("Key:   ");
			final JLabel valLbl= new JLabel("Value: ");
			
			keyFld=new JTextField(row.getKey(),40);
			keyFld.setEditable(false);
			valFld=new JTextField(row.getValue(),40);
			
			final JPanel p1=new JPanel();
			p1.add(keyLbl);
			p1.add(keyFld);
			
			final JPanel p2=new JPanel();
			p2.add(valLbl);
			p2.add(valFld);
			
			final JPanel p3=new JPanel();
			p3.setLayout(new BorderLayout());
			p3.add(p1,BorderLayout.NORTH);
			p3.add(p2,BorderLayout.SOUTH);
			
			final JPanel p4=new JPanel();
			
			okBtn.addActionListener(listener);	   	
			cancelBtn.addActionListener(listener);

			p4.add(okBtn);
			p4.add(cancelBtn);
			
			// The content pane of a JDialog uses BorderLayout by default, so no layout is set
			// here.
			add(p3,BorderLayout.CENTER);
			add(p4,BorderLayout.SOUTH);
			pack();
			setResizable(false);
			setVisible(true);
			setLocation(new Point(350,350));
			addKeyListener(this);
	
	}

	/**
	 * Escape closes either dialog without calling Main, the same as Cancel.
	 */
	public void keyPressed(KeyEvent e)
	{
		
		
		if(e.getKeyCode()==KeyEvent.VK_ESCAPE)
		{
			setVisible(false);
			MyJDialog.this.dispose();
		}	
	}

	public void keyReleased(KeyEvent e)
	{
		
		
	}

	public void keyTyped(KeyEvent e)
	{
		
		
	}
	

}
