/*
 * Shows a modal dialog with a text field and an Ok button, and keeps the entered text for the
 * caller to read after it closes. Ok or Enter stores the field's text and disposes the dialog,
 * while Escape stores an empty string instead.
 */
package tormedor.chart;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class TA_gettext extends Dialog implements ActionListener, KeyListener, WindowListener
{
	/**
	 * Null until Ok, Enter or Escape sets it.
	 */
	private String Text;
	private TextField tFld=new TextField("New Text", 50);
	private Button btn;

	TA_gettext(Frame parent, String Title)
	{
		super(parent, Title, true);
		add("North", tFld);
		Panel tmpPanel=new Panel();
		btn=new Button("Ok");
		tmpPanel.add("South", btn);
		add("South", tmpPanel);
		tFld.addKeyListener(this);
		btn.addActionListener(this);
	}

	public void setDisplayString(String Str)
	{
		tFld.setText(Str);
		// Selecting everything lets typing replace the preset text.
		tFld.selectAll();
	}

	public String getText()
	{
		return Text;
	}

	public void actionPerformed(ActionEvent e)
	{
		Text=tFld.getText();
		dispose();
	}

	public void keyPressed(KeyEvent e)
	{
		if (e.getKeyCode()==e.VK_ESCAPE)
		{
			Text="";
			dispose();
		}
		else
		if (e.getKeyCode()==e.VK_ENTER)
		{
			Text=tFld.getText();
			dispose();
		}
	}

	public void keyReleased(KeyEvent e)
	{
	}

	public void keyTyped(KeyEvent e)
	{
	}

	public void windowActivated(WindowEvent e)
	{
	}

	/**
	 * Pulls the dialog back to the front and requests focus whenever it loses activation.
	 */
	public void windowDeactivated(WindowEvent e)
	{
		this.requestFocus();
		this.toFront();
	}

	public void windowClosed(WindowEvent e)
	{
	}

	public void windowClosing(WindowEvent e)
	{
		this.dispose();
	}

	public void windowIconified(WindowEvent e)
	{
	}

	public void windowDeiconified(WindowEvent e)
	{
	}

	public void windowOpened(WindowEvent e)
	{
	}
}
