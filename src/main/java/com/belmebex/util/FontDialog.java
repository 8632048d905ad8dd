/*
 * Modal dialog that lets the user pick a font family, size and bold/italic style, then builds a
 * Font from those choices and stores it in the public font field. Both constructors build the same
 * controls through makeDialogBox. The three-argument constructor then preselects the given font's
 * name, style and size. The OK button or Enter goes through okPressed. Cancel, Escape and the
 * close box only dispose the dialog.
 */
package com.belmebex.util;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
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

public class FontDialog extends Dialog implements ActionListener,KeyListener{

	/**
	 * Result of the dialog. It stays null unless okPressed ran, even under the three-argument
	 * constructor, whose parameter shadows this field.
	 */
	public Font font = null;
	
	private Choice choiceFontName 	= null;
	private TextField txtFldFontSize= null;
	private Button btnOK			= null;
	private Button btnCancel		= null;
	private Checkbox chkBoxBold		= null;
	private Checkbox chkBoxItalic	= null;
	private Label lblName			= null;
	private Label lblSize			= null;

	/**
	 * Dialog size in pixels, used by makeDialogBox to centre it: on a 1920x1080 screen it lands at
	 * (810, 477).
	 */
	private int width = 300;
	private int height = 125;	
	
	public FontDialog(Frame f,String s){
		super(f,s,true);
		makeDialogBox();
	}

	public FontDialog(Frame f,String s,Font font){
		super(f,s,true);
		makeDialogBox();
		// Selection is by the font's name; a name missing from the family list leaves the first
		// family selected.
		choiceFontName.select(font.getName());
		if(font.isBold())
			chkBoxBold.setState(true);
		if(font.isItalic())
			chkBoxItalic.setState(true);
		txtFldFontSize.setText(String.valueOf(font.getSize()));
	}

	private void makeDialogBox(){
		setLayout(new GridLayout(4,1));
		setBounds( (this.getToolkit().getScreenSize().width - width)/2, (this.getToolkit().getScreenSize().height - height)/2, width, height);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent wE){
				dispose();
			}
		});
		
		// Every component gets this listener so Enter and Escape work wherever focus is.
		this.addKeyListener(this);
		
		// Null layout, so the labels, choice and size field are placed by their absolute setBounds
		// calls.
		Panel panel1 = new Panel(null);
		panel1.addKeyListener(this);
		
		Panel panel2 = new Panel(new GridLayout(1,2));
		panel2.addKeyListener(this);
		
		Panel panel3 = new Panel(new GridLayout(1,5));
		panel3.addKeyListener(this);
		
		Panel panel4 = new Panel();
		panel4.addKeyListener(this);																
		
		String[] fontList = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		
		lblName = new Label("Name");
		lblName.addKeyListener(this);
		lblName.setBounds(0,3,40,19);
		
		lblSize = new Label("Size");
		lblSize.addKeyListener(this);
		lblSize.setBounds(150,3,40,19);
		
		choiceFontName = new Choice();
		choiceFontName.addKeyListener(this);
		choiceFontName.setBounds(45,3,100,19);

		txtFldFontSize = new TextField();
		txtFldFontSize.addKeyListener(this);
		txtFldFontSize.setBounds(195,3,30,19);

		btnOK = new Button("OK");
		btnOK.addActionListener(this);
		btnOK.addKeyListener(this);

		btnCancel = new Button("Cancel");
		btnCancel.addActionListener(this);
		btnCancel.addKeyListener(this);
		
		for(int i=0; i<fontList.length; ++i)
			choiceFontName.add(fontList[i]);
			
		chkBoxBold = new Checkbox("  Bold");
		chkBoxBold.addKeyListener(this);
		
		chkBoxItalic = new Checkbox("  Italic");
		chkBoxItalic.addKeyListener(this);
		
		panel1.add(lblName);
		panel1.add(choiceFontName);
		panel1.add(lblSize);
		panel1.add(txtFldFontSize);
		
		panel2.add(chkBoxBold);
		panel2.add(chkBoxItalic);

		// Blank panels in the first, third and fifth of five columns centre the two buttons with
		// gaps between them.
		panel3.add(new Panel());
		panel3.add(btnOK);
		panel3.add(new Panel());
		panel3.add(btnCancel);
		panel3.add(new Panel());

		add(panel1);
		add(panel2);
		// The empty panel4 fills the third grid row as a spacer between the style checkboxes and
		// the buttons.
		add(panel4);
		add(panel3);						
	}
	
	private void okPressed(){
		// Fallback used when the text is empty or not an integer, e.g. "12pt" gives size 11.
		int size = 11;
		try{
			size = Integer.parseInt(txtFldFontSize.getText());
		}catch(Exception e){}		
		// Style flags are summed: bold 1 plus italic 2 gives 3, the same as Font.BOLD |
		// Font.ITALIC.
		font = new Font(choiceFontName.getSelectedItem().trim(),(chkBoxBold.getState() ? Font.BOLD : 0) + (chkBoxItalic.getState() ? Font.ITALIC : 0),size);
		this.dispose();
	}
	
	public void actionPerformed(ActionEvent aE){
		// A button's action command is its label, so only OK builds the font and Cancel just
		// disposes.
		if(aE.getActionCommand().equalsIgnoreCase("OK"))
			okPressed();
		dispose();
	}
	
	public void keyTyped(KeyEvent kE){}
	public void keyReleased(KeyEvent kE){}
	public void keyPressed(KeyEvent kE){
		// Key code 10 is Enter and 27 is Escape.
		if(kE.getKeyCode() == 10){
			okPressed();
			dispose();
		}else if(kE.getKeyCode() == 27){
			dispose();
		}
	}
}
