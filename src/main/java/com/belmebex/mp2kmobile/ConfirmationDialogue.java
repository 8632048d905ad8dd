/*
 * Shows a modal YES/NO dialog, centered on the screen, with the message in a read-only text area.
 * Choosing YES, or pressing Enter on anything but the NO button, disposes the dialog and calls
 * confirmationDialogueCommand with the dialog itself. NO, Escape and the window's close box only
 * dispose it.
 */
package com.belmebex.mp2kmobile;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class ConfirmationDialogue extends Dialog implements ActionListener, KeyListener {

	private static final long								serialVersionUID			= 1L;
	private Panel							 panel				= null;
	/**
	 * Fixed sizes of the dialog and its buttons, in pixels; the layout in makeConfirmationPanel is
	 * computed from these.
	 */
	private int											   width				   	= 220;
	private int											   height				  	= 120;
	private int											   buttonWidth	      = 50;
	private int											   buttonHeight	     	= 25;
	private String											  message				 = "";
	
	private ConfirmationDialogueInterface			   cDI						= null;

	private TextArea										messageBox	  	   = null;

	private Button											 oKButton				= null;
	private Button										 cancelButton	     = null;

	public ConfirmationDialogue(String title, String message, ConfirmationDialogueInterface cDI, Font font, Color bgColor, Color fgColor, Frame parent) {
		super(parent, "", true);
		Dimension scrSize = parent.getToolkit().getScreenSize();
		this.message = message;
		this.cDI = cDI;
		setTitle(title);
		setFont(font);
		setBackground(bgColor);
		setForeground(fgColor);
		this.setLocation((scrSize.width - width) / 2, (scrSize.height - height) / 2);
		setSize(width, height);
		makeConfirmationPanel();
		addWindowListener(new WindowAdapter() {
			@Override
            public void windowClosing(WindowEvent we) {
				dispose();
			}
		});
		addKeyListener(this);
	}

	private void makeConfirmationPanel() {
		panel = new Panel();
		// With a null layout, each child is placed by setBounds below; the panel is 220 by 90.
		panel.setLayout(null);
		add(panel);
		panel.setSize(width, height - 30);
		// The key listener goes on the dialog, the panel and both buttons, so Enter and Escape
		// work wherever the focus is.
		panel.addKeyListener(this);

		oKButton = new Button("YES");
		oKButton.addActionListener(this);
		oKButton.addKeyListener(this);
		panel.add(oKButton);
		
		cancelButton = new Button("NO");
		cancelButton.addActionListener(this);
		cancelButton.addKeyListener(this);
		panel.add(cancelButton);

		messageBox = new TextArea(message);
		messageBox.setEnabled(false);
		panel.add(messageBox);

		// With a 90-pixel panel, both buttons sit at y = 90 - 25 - 10 = 55. YES is at x = 4 and NO
		// at x = 220 - 10 - 50 = 160. The message takes the top 2 * 90 / 4 = 45 pixels.
		oKButton.setBounds((4), panel.getBounds().height - buttonHeight - 10, buttonWidth, buttonHeight);

		cancelButton.setBounds(panel.getBounds().width - 10 - buttonWidth, panel.getBounds().height - buttonHeight - 10, buttonWidth, buttonHeight);

		messageBox.setBounds(0, 0, panel.getBounds().width, (2 * panel.getBounds().height / 4));
	}

	@Override
	public void actionPerformed(ActionEvent aE) {
		// The dialog is disposed before the callback runs, for YES as well as NO.
		dispose();
		if (aE.getSource() == cancelButton) {
			return;
		} else {
			if (cDI != null) {
				cDI.confirmationDialogueCommand(this);
			}
		}
	}

	@Override
	public void keyPressed(KeyEvent kE) {
		if (kE.getKeyCode() == KeyEvent.VK_ESCAPE) {
			dispose();
			return;
		} else if (kE.getKeyCode() == KeyEvent.VK_ENTER) {
			if (kE.getSource() == cancelButton) {
				return;
			}
			// Pressing Enter when no callback is set leaves the dialog open.
			if (cDI != null) {
				dispose();
				cDI.confirmationDialogueCommand(this);
			}
		}
	}

	@Override
	public void keyTyped(KeyEvent kE) {
	}

	@Override
	public void keyReleased(KeyEvent kE) {
	}
	
	public void SetConfirmationDlgBtnColors(Color BtnBGColor, Color BtnFGColor) {
		oKButton.setBackground(BtnBGColor);
		oKButton.setForeground(BtnFGColor);
		cancelButton.setBackground(BtnBGColor);
		cancelButton.setForeground(BtnFGColor);
	}

}
