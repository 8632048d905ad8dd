/*
 * Shows a modal, fixed-size dialog listing a company's listing details, taken from one
 * '^'-separated string. The constructor sizes the window, centres it on the screen and then calls
 * constructDlg. That method splits the string into numbered fields and fills a two-column grid of
 * caption and value labels, followed by an OK button. Pressing OK, pressing Enter or Escape while
 * the button has focus, or closing the window disposes the dialog.
 */
package com.belmebex.ui.grid;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

public class CompanyInformation extends Dialog implements ActionListener, KeyListener
{

	private Frame parentFrame = null;

	private Label lblDateOfListing = null;
	private Label lblDateOfDeListing = null;
	private Label lblAlphaCode = null;
	private Label lblNumericCode = null;
	private Label lblIssuePrice = null;
	private Label lblFaceValue = null;
	private Label lblMarketLot = null;

	private Label lblICINCode = null;
	private Label lblDateOfListingVal = null;
	private Label lblDateOfDeListingVal = null;
	private Label lblAlphaCodeVal = null;
	private Label lblNumericCodeVal = null;
	private Label lblIssuePriceVal = null;
	private Label lblFaceValueVal = null;
	private Label lblMarketLotVal = null;
	private Label lblICINCodeVal = null;
	/**
	 * Raw details string, parsed once by constructDlg.
	 */
	private String fieldValues = null;
	private String[] field = null;

	private Button btnOk = null;

	/**
	 * Public flag; keyPressed sets it to false, and nothing in this class sets it to true.
	 */
	public boolean isSelected = false;

	private int width  = 300;
	private int height = 300;

	public CompanyInformation ( Frame parentFrame , String CompanyInfoDeatils )
	{
		// The true argument makes the dialog modal, so showing it blocks the caller until the
		// dialog is disposed.
		super ( parentFrame, "", true );
		fieldValues = CompanyInfoDeatils;
		Dimension scrSize = parentFrame.getToolkit().getScreenSize();
		setTitle ( "Company Information" );
		// Centred on the screen, not on the parent: on a 1024 by 768 screen the 300 by 300 dialog
		// is placed at (362, 234).
		setLocation ( ( scrSize.width - width ) / 2, ( scrSize.height - height ) / 2 ); 
		setSize ( width, height );
		setResizable ( false );
		addWindowListener ( new WindowAdapter ( )
				{
			public void windowClosing ( WindowEvent wE )
			{
				dispose ( );
			}
				} );
		constructDlg ( ) ;
	}

	private void constructDlg ( )
	{
		// Nine rows by two columns hold eight caption and value pairs plus the OK button, which
		// leaves the last cell empty.
		setLayout ( new GridLayout ( 9, 2 ) );
		// Ten slots, so the input may hold at most nine separators; a value after the tenth slot
		// would index past the end of the array.
		field = new String[10];
		// details arrive as a '^'-separated list of fields
		StringTokenizer st = new StringTokenizer(fieldValues, "^", true);
		// Separators are returned as tokens, so an empty field leaves its slot null and later
		// values keep their slots.
		int i = 0;
		while (st.hasMoreTokens()){   
			String token = st.nextToken();
			// For "ABC^^2001", field[0] is "ABC", the two separators move i to 2, field[2] is
			// "2001", and field[1] stays null.
			if (token.equals("^")){
				i++;
			}else{
				field[i] = token;
			}
		}
		lblDateOfListing = new Label ( " DateOfListing        :" );
		add ( lblDateOfListing );
		// A field shows only when it is present and is not the text "null" (case and surrounding
		// spaces ignored); otherwise "-NA-" is shown. The rows show slots 2 and 3 first, then 0
		// and 1, then 4 to 7.
		if(field[2] != null && !field[2].trim().equalsIgnoreCase("null")){
			lblDateOfListingVal = new Label( field[2] );
		}else{
			lblDateOfListingVal = new Label( "-NA-" );
		}
		add ( lblDateOfListingVal );

		lblDateOfDeListing = new Label ( " DateOfDeListing   :" );
		add ( lblDateOfDeListing );
		if(field[3] != null && !field[3].trim().equalsIgnoreCase("null")){
			lblDateOfDeListingVal = new Label( field[3] );
		}else{
			lblDateOfDeListingVal = new Label( "-NA-" );
		}
		add ( lblDateOfDeListingVal );

		lblAlphaCode = new Label ( " AlphaCode           :" );
		add ( lblAlphaCode );
		if(field[0] != null && !field[0].trim().equalsIgnoreCase("null")){
			lblAlphaCodeVal = new Label( field[0] );
		}else{
			lblAlphaCodeVal = new Label( "-NA-" );
		}
		add ( lblAlphaCodeVal );

		lblNumericCode = new Label ( " Numeric Code       :" );
		add ( lblNumericCode );
		if(field[1] != null && !field[1].trim().equalsIgnoreCase("null")){
			lblNumericCodeVal = new Label( field[1] );
		}else{
			lblNumericCodeVal = new Label( "-NA-" );
		}
		add ( lblNumericCodeVal );

		lblIssuePrice = new Label ( " Issue Price         :" );
		add ( lblIssuePrice );
		if(field[4] != null && !field[4].trim().equalsIgnoreCase("null")){
			lblIssuePriceVal = new Label( field[4] );
		}else{
			lblIssuePriceVal = new Label( "-NA-" );
		}
		add ( lblIssuePriceVal );

		lblFaceValue = new Label ( " Face Value          :" );
		add ( lblFaceValue );
		if(field[5] != null && !field[5].trim().equalsIgnoreCase("null")){
			lblFaceValueVal = new Label( field[5] );
		}else{
			lblFaceValueVal = new Label( "-NA-" );
		}
		add ( lblFaceValueVal );

		lblMarketLot = new Label ( " MarketLot           :" );
		add ( lblMarketLot );
		if(field[6] != null && !field[6].trim().equalsIgnoreCase("null")){
			lblMarketLotVal = new Label( field[6] );
		}else{
			lblMarketLotVal = new Label( "-NA-" );
		}
		add ( lblMarketLotVal );

		lblICINCode = new Label ( " ISIN Code         :" );
		add ( lblICINCode );
		if(field[7] != null && !field[7].trim().equalsIgnoreCase("null")){
			lblICINCodeVal = new Label( field[7] );
		}else{
			lblICINCodeVal = new Label( "-NA-" );
		}
		add ( lblICINCodeVal );

		btnOk = new Button ( "Ok" );
		add ( btnOk );

		btnOk.addActionListener( this );
		// The key listener sits on the button, so Enter and Escape close the dialog only while the
		// button has focus.
		btnOk.addKeyListener ( this );
	}
	
	public void keyPressed ( KeyEvent kE )
	{
		if ( kE.getKeyCode()==KeyEvent.VK_ENTER || kE.getKeyCode()==KeyEvent.VK_ESCAPE )
		{
			isSelected = false;
			dispose ( );
		}
	}

	public void keyReleased ( KeyEvent kE )
	{
	}

	public void keyTyped ( KeyEvent kE )
	{
	}

	public void actionPerformed(ActionEvent e)
	{
		if ( e.getSource () == btnOk )
		{			
			dispose();
		}
	}
		
	/**
	 * Only delegates; because the dialog is modal, this call returns after the dialog is disposed.
	 */
	public void show ( )
	{
		super.show ( );
	}

	public void setVisible ( boolean isVisible )
	{
		super.setVisible ( isVisible );		
	}	
	
}
