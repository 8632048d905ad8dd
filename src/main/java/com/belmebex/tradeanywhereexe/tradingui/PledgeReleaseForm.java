/*
 * An AWT panel that collects a pledge or release request for one holding and sends it through
 * TradeAnywhereTradingCalls.placeOnlineDP. The constructor takes its colours from the trading
 * calls' receive parameters. It then places labels, fields and buttons at fixed pixel positions on
 * a null-layout panel, with a message label below. fillValuesInPledgeReleaseOrderForm fills and
 * locks the holding fields so only quantity stays editable, and setFormType and setFullQuantity
 * decide the action sent and the quantity limit. Submit or Enter first validates the quantity and
 * asks for confirmation, and a second submit places the request using a delivery trading account
 * looked up for the client.
 */
package com.belmebex.tradeanywhereexe.tradingui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.StringTokenizer;

public class PledgeReleaseForm extends Panel implements ActionListener,KeyListener

{
	private static final long serialVersionUID = 1L;
	private TradeAnywhereTradingCalls	     tradingCalls			= null;

	private Label lblClientCode	,lblNseCode,lblBseCode,lblISINNo,lblQty;
	private Label lblSegmentAcc	= null;
	/**
	 * lblmessage shows status and validation messages below the form
	 */
	private Label lblmessage			        = null;

	private TextField txtClientCode, txtNseCode,txtBseCode,txtISINNo,txtQty;
	
	private TextField	                         txtSegmentAcc		= null;
	

	private Button	                         btnSubmit, btnClose				= null;

	/**
	 * container for the form components
	 */
	private Panel	                         mainPanel				= null;

	private Color	backGround			= new Color(0, 102, 153);
	private Color	foreGround			= Color.white;
	private Color	componentBG			= Color.blue;
	private Color	componentFG			= Color.black;

	/**
	 * Dimension (width,heigth)
	 */
	private int		                         width				= 620;
	private int		                         heigth				= 100;

	/**
	 * Stays -1 until setFormType is called; placeOnlineDP sends action "H" only when this equals
	 * PLEDGE, so any other value, including -1, sends "R".
	 */
	private int	                         formType				= -1;
	public int	                         PLEDGE				= 1;
	public int	                         RELESE				= 2;
	
	private int								currentSelectedRow = -1;
	/**
	 * Upper bound for the entered quantity in validateField; at the default 0 every positive
	 * quantity is rejected, so callers must set it before submitting.
	 */
	private int								fullQuantity	= 0;
	private String							type 			= null;

	/**
	 * True between the first successful validation and the confirming second submit; submit checks
	 * it together with the button label to tell the two steps apart.
	 */
	private boolean							isValidated		= false;

	public PledgeReleaseForm(TradeAnywhereTradingCalls tradingCalls)

	{
		this.tradingCalls = tradingCalls;
		// Colours are read before initialize because initializeComponents applies them to the
		// labels and buttons; componentFG keeps its default black.
		backGround = tradingCalls.receiveParams.exerciseOrderButtonBG;
		foreGround = tradingCalls.receiveParams.exerciseOrderButtonFG;
		componentBG = tradingCalls.receiveParams.exerciseOrderBG;
		initialize();
	}

	private void initialize()

	{
		super.setLayout(new BorderLayout());
		super.setSize(new Dimension(width, heigth));
		super.setBackground(tradingCalls.receiveParams.exerciseOrderBG);

		mainPanel = new Panel();
		mainPanel.setLayout(null);
		// Components must exist before addComponent positions them, and addKeyListenerToOrderForms
		// only reaches children already added to mainPanel, so these three calls must run in this
		// order.
		initializeComponents();
		addComponent();
		addKeyListenerToOrderForms(mainPanel);

		super.add(mainPanel, BorderLayout.CENTER);
		super.add(lblmessage, BorderLayout.SOUTH);

	}

	private void initializeComponents()

	{
		lblClientCode			= new Label("ClientCode");
		lblClientCode.setBackground(componentBG);
		lblClientCode.setForeground(componentFG);
		lblNseCode 				= new Label("NSE Code");
		lblNseCode.setBackground(componentBG);
		lblNseCode.setForeground(componentFG);
		lblBseCode 				= new Label("BSE Code");
		lblBseCode.setBackground(componentBG);
		lblBseCode.setForeground(componentFG);
		lblISINNo 				= new Label("ISINNo");
		lblISINNo.setBackground(componentBG);
		lblISINNo.setForeground(componentFG);
		lblQty 							= new Label("Quantity");
		lblQty.setBackground(componentBG);
		lblQty.setForeground(componentFG);
		lblSegmentAcc			= new Label("Segment Account");
		lblSegmentAcc.setBackground(componentBG);
		lblSegmentAcc.setForeground(componentFG);
		lblmessage				= new Label();
		lblmessage.setBackground(Color.white);
		lblmessage.setPreferredSize(new Dimension(750, 20));

		txtClientCode			= new TextField();
		txtNseCode					= new TextField();
		txtBseCode 					= new TextField();
		txtISINNo						= new TextField();
		txtQty								= new TextField();
		txtSegmentAcc		= new TextField();
		
		btnSubmit				= new Button("Submit");
		btnSubmit.setBackground(backGround);
		btnSubmit.setForeground(foreGround);
		btnSubmit.addActionListener(this);

		btnClose				= new Button("Close");
		btnClose.setBackground(backGround);
		btnClose.setForeground(foreGround);
		btnClose.addActionListener(this);
	}

	private void addComponent()

	{

		// Every control is 100x20 with a 2-pixel gap, so each step moves 102 pixels: columns start
		// at x 2, 104, 206, 308, 410 and 512, and the rows start at y 5, 27 and 49.
		int compX = 100, compY = 20;
		int Xaxis = 2, Yaxis = 5;
		int hGap = 2;

		lblClientCode.setBounds(Xaxis, Yaxis, compX, compY);
		mainPanel.add(lblClientCode);

		Xaxis = Xaxis + compX + hGap;
		txtClientCode.setBounds(Xaxis, Yaxis, compX, compY);
		mainPanel.add(txtClientCode);

		Xaxis = Xaxis + compX + hGap;
		lblNseCode.setBounds(Xaxis, Yaxis, compX, compY);
		mainPanel.add(lblNseCode);

		Xaxis = Xaxis + compX + hGap;
		txtNseCode.setBounds(Xaxis, Yaxis, compX, compY);
		mainPanel.add(txtNseCode);

		Xaxis = Xaxis + compX + hGap;
		lblBseCode.setBounds(Xaxis, Yaxis, compX, compY);
		mainPanel.add(lblBseCode);

		Xaxis = Xaxis + compX + hGap;
		txtBseCode.setBounds(Xaxis, Yaxis, compX, compY);
		mainPanel.add(txtBseCode);
		
		Xaxis = 2;
		Yaxis = Yaxis + compY + hGap;
		lblISINNo.setBounds(Xaxis, Yaxis, compX, compY);
		mainPanel.add(lblISINNo);

		Xaxis = Xaxis + compX + hGap;
		txtISINNo.setBounds(Xaxis, Yaxis, compX, compY);
		mainPanel.add(txtISINNo);

		Xaxis = Xaxis + compX + hGap;
		lblQty.setBounds(Xaxis, Yaxis, compX, compY);
		mainPanel.add(lblQty);

		Xaxis = Xaxis + compX + hGap;
		txtQty.setBounds(Xaxis, Yaxis, compX, compY);
		mainPanel.add(txtQty);

		Xaxis = Xaxis + compX + hGap;
		lblSegmentAcc.setBounds(Xaxis, Yaxis, compX, compY);
		mainPanel.add(lblSegmentAcc);

		Xaxis = Xaxis + compX + hGap;
		txtSegmentAcc.setBounds(Xaxis, Yaxis, compX, compY);
		mainPanel.add(txtSegmentAcc);

	
		// Starting at 410 puts Submit under the Segment Account label and Close, at 512, under its
		// field.
		Xaxis = 410;
		Yaxis = Yaxis + compY + hGap;
		btnSubmit.setBounds(Xaxis, Yaxis, compX, compY);
		mainPanel.add(btnSubmit);

		Xaxis = Xaxis + compX + hGap;
		btnClose.setBounds(Xaxis, Yaxis, compX, compY);
		mainPanel.add(btnClose);
	}

	public TradeAnywhereTradingCalls getTradingCalls()
		{
			return tradingCalls;
		}

		public TextField getTxtClientCode()
		{
			return txtClientCode;
		}

		public TextField getTxtNseCode()
		{
			return txtNseCode;
		}

		public TextField getTxtBseCode()
		{
			return txtBseCode;
		}

		public TextField getTxtISINNo()
		{
			return txtISINNo;
		}

		public TextField getTxtQty()
		{
			return txtQty;
		}

		public TextField getTxtSegmentAcc()
		{
			return txtSegmentAcc;
		}

		public int getWidth()
		{
			return width;
		}

		public int getHeigth()
		{
			return heigth;
		}

	public void showMessage(String msg)
	{
		lblmessage.setText(msg);
	}

	/**
	 * Fills all six fields and disables every one except quantity, so the user can only change how
	 * much is submitted.
	 */
	public void fillValuesInPledgeReleaseOrderForm(final String clientCode,String nseCode,String bseCode, String IsinNO,String Qty,String segmentAcc)

	{
		txtClientCode.setText(clientCode);
		txtNseCode.setText(nseCode);
		txtBseCode.setText(bseCode);
		txtISINNo.setText(IsinNO);
		txtQty.setText(Qty);
		txtSegmentAcc.setText(segmentAcc);
		txtClientCode.setEnabled(false);
		txtNseCode.setEnabled(false);
		txtBseCode.setEnabled(false);
		txtISINNo.setEnabled(false);
		txtSegmentAcc.setEnabled(false);
		
	}

	public void actionPerformed(ActionEvent e)
	{
		// Close hands disposal to the window manager; the two checks are independent and a source
		// can match at most one button.
		if (e.getSource() == btnClose)
			tradingCalls.windowManager.disposeOrderForm();

		if (e.getSource() == btnSubmit) 
		{
			submit();
		}
	}

	public void addKeyListenerToOrderForms(Panel form)
	{
		// Only direct children of form get the listeners; both the window manager and this form
		// receive each key event, so Enter pressed in any field reaches keyPressed.
		for(int i=0; i<form.getComponentCount(); i++)
		{
			form.getComponent(i).addKeyListener(tradingCalls.windowManager);
			form.getComponent(i).addKeyListener(this);
		}
	}
	public void keyPressed(KeyEvent e)
	{
		// Enter behaves like clicking Submit, including the two-step confirmation.
		if(e.getKeyCode() == KeyEvent.VK_ENTER) 
			submit();
	}
	public void keyReleased(KeyEvent e)
		{}

	public void keyTyped(KeyEvent e)
		{}
	
	/**
	 * submit calls this only after validateField has passed, so the quantity text parses as a
	 * positive integer. Client code and order-placed-by both come from the trimmed client field,
	 * and dpID is sent as null. The scrip joins the two codes with "~", so NSE code ABC and an
	 * empty BSE code give "ABC~".
	 */
	public  void placeOnlineDP()
	{
		String sessionNo					= tradingCalls.SessionNo;
		int source						    = tradingCalls.source;
		String clientCode					= txtClientCode.getText() != null ? txtClientCode.getText().trim() : tradingCalls.ClientCode;
		String NSECODE 	 					= txtNseCode.getText();
		String BSECODE   					= txtBseCode.getText();
		String isinNo		               	= txtISINNo.getText();
		int quantity	 					= txtQty.getText() != null ? Integer.parseInt(txtQty.getText()): 0;
		String orderPlacedBy				= txtClientCode.getText() != null ? txtClientCode.getText().trim() : tradingCalls.ClientCode;
		String dpID							= null;
		String segmentAcc					= txtSegmentAcc.getText();
		String tradingAccount				= getTradingAccount(clientCode);
		String orderType					= "DPPLEDGE";

		String action						= formType == PLEDGE ? "H" : "R";

		String scrip =NSECODE+"~"+BSECODE;
		
		tradingCalls.placeOnlineDP(sessionNo,
										clientCode,
										source,
										scrip,
										orderType,
										action,
										orderPlacedBy,
										isinNo,
										tradingAccount,
										dpID,
										segmentAcc,
										quantity);
	}

	public int getFormType()
	{
		return formType;
	}

	public void setFormType(int formType)
	{
		this.formType = formType;
	}

	public int getCurrentSelectedRow()
	{
		return currentSelectedRow;
	}

	public void setCurrentSelectedRow(int currentSelectedRow)
	{
		this.currentSelectedRow = currentSelectedRow;
	}

	public int getFullQuantity()
	{
		return fullQuantity;
	}

	public void setFullQuantity(int fullQuantity)
	{
		this.fullQuantity = fullQuantity;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	/**
	 * Two-step confirmation: the first valid submit shows a prompt, relabels the button "Ctrl" and
	 * sets isValidated. The next valid submit places the request, then resets the label, the flag,
	 * the quantity field and the message. If validation fails on either step nothing else changes,
	 * so a form that is waiting for confirmation keeps waiting.
	 */
	private void submit()
	{
		final String msg = "Press Ctrl to Submit ...";
		boolean submitFlag =  validateField();

		//on trade submit click
		if(submitFlag && !isValidated)
		{
			showMessage(msg);
			btnSubmit.setLabel("Ctrl");
			btnSubmit.requestFocus();

			isValidated = true;

		}
		//on trade submit ctrl
		else if(submitFlag && btnSubmit.getLabel().trim().equalsIgnoreCase("Ctrl") && isValidated)
		{
			placeOnlineDP();
			isValidated = false;
			btnSubmit.setLabel("Submit");
			txtQty.requestFocus();
			txtQty.setText("");
			showMessage("");
		}
	}

	private boolean validateField()
	{
		try
		{
			//validate quantity
			int qty = 0;
			// Checks run in order and the first failure sets the message. "12.5" fails the decimal
			// check, while ".5" passes it because the dot is at index 0, but then parseInt throws
			// and the quantity is reported as non-numeric. "0" fails the zero check, and a value
			// above fullQuantity fails before the 99999999 limit is tested.
			String strQty = txtQty.getText().trim();

			if(strQty.length() < 1)
			{
				showMessage("Please enter the quantity");
				return false;
			}
			if(strQty.indexOf(".") > 0)
			{
				showMessage("Quantity should not be in decimal.");
				return false;
			}
			if(!strQty.equalsIgnoreCase(""))
				qty = Integer.parseInt(strQty);

			if(qty <= 0)
			{
				showMessage("Please enter quantity more than zero.");
				return false;
			}
			if(qty > fullQuantity)
			{
				showMessage("Please enter quantity less than available quantity.");
				return false;
			}

			if(qty <= 99999999)
				return true;
			showMessage("Quantity cannot be greater than 99999999");
			return false;
		}
		catch(NumberFormatException e)
		{
			showMessage("Quantity should be numeric.");
			return false;
		}
	}

	/**
	 * Get defined del. tradingAccount. If not defined then returns null
	 */
	private String getTradingAccount(String clientCode)
	{
		String tradingAccounts = null;
		String tradAcc = null;

		try
		{
			// The exchange is NSE when the NSE code field has text, otherwise BSE.
			tradingAccounts = tradingCalls.getTradingAccountList(clientCode, txtNseCode.getText().trim().length() > 0 ? "NSE" : "BSE");
			if(tradingAccounts == null || tradingAccounts.equalsIgnoreCase(""))
				return tradAcc;

			// The list holds "^"-separated entries of comma-separated fields; the first entry
			// whose second field is DEL supplies its first field, so "A1,X^A2,DEL" returns "A2".
			// No match, an empty list or any exception gives null.
			StringTokenizer st = new StringTokenizer(  tradingAccounts,"^");
			while(st.hasMoreTokens())
			{
				String tradingtoken = st.nextToken();
				String temp[] = tradingtoken.split("\\,",0);
				if(temp.length > 1 && temp[1].trim().equalsIgnoreCase("DEL"))
				{
					tradAcc = temp[0];
					break;
				}
			}

			return tradAcc;
		}
		catch(Exception e)
		{
			return tradAcc;
		}
	}

}
