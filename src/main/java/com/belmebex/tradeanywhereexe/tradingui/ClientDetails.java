/*
 * Shows one client's stored details in a modal dialog. The constructor builds a two-column grid of
 * labels and inputs, then takes a string array from the ClientSearch and copies it into the
 * fields. getTradingAccount splits the trading-account text into codes for a drop-down, and DP IDs
 * are split on tildes. Pressing Enter or Escape in any input, or clicking Ok, closes the dialog.
 */
package com.belmebex.tradeanywhereexe.tradingui;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.util.BelmebexLogger;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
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
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The dialog is its own key and action listener, so one handler serves every input and the Ok
 * button.
 */
public class ClientDetails extends Dialog  implements ActionListener,KeyListener{
	
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(ClientDetails.class);
	
	private Frame parentFrame 					= null;
	private TradeAnywhereTradingCalls tradingCalls					= null;
	private ClientSearch clientSearch			= null;
	
	private Label lblClientCode					= null;
	private Label lblClientName					= null;
	private Label lblPhone						= null;
	private Label lblEmail						= null;
	private Label lblAccRefCode					= null;
	private Label lblTradingAccount				= null;
	private Label lblTPIN						= null;
	private Label lblDPId						= null;
	private Label lblCPId						= null;
	
	private TextField txtClientCode				= null;
	private TextField txtClientName				= null;
	private TextField txtPhone					= null;
	private TextField txtEmail					= null;
	private TextField txtAccRefCode				= null;
	private TextField txtTPIN					= null;
	
	private Choice chcTradingAccount			= null;
	private Choice chcDPId						= null;
	private Choice chcCPId						= null;
	
	private Button btnOk						= null;
	
	private Panel lblPanel						= null;
	private Panel txtPanel						= null;
	
	public boolean isSelected 					= false;
	
	/**
	 * These sizes are used both for setSize and for centring. For example, on a 1280x800 screen
	 * the dialog is placed at (490,250).
	 */
	private int width 							= 300;
	private int height							= 300;
	
	public ClientDetails(TradeAnywhereTradingCalls tradingCalls,Frame parent,ClientSearch sC) {
		super(parent,"",true);
		this.tradingCalls = tradingCalls;
		this.parentFrame = parent;
		this.clientSearch = sC;
		
		Dimension scrSize = parent.getToolkit().getScreenSize();
		setTitle("Client Information");		
		setLocation((scrSize.width - width)/2,(scrSize.height - height)/2);
		setSize(width,height);
		setResizable(false);
		
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent wE){
				dispose();
			}
		});
		// This order is required: fillDetails writes into components that only exist after
		// constructDlg has created them.
		constructDlg();
		fillDetails();
	}
	
	private void constructDlg() {
		// The grid has 20 cells for 19 components, filled row by row in add order, so Ok sits in
		// the last row's left cell and the right cell is empty.
		setLayout(new GridLayout(10,2));
		
		lblClientCode = new Label(" ClientCode :");
		txtClientCode = new TextField();
		txtClientCode.addKeyListener(this);		
		
		lblClientName = new Label(" ClientName :");
		txtClientName = new TextField();
		txtClientName.addKeyListener(this);
	
		lblPhone = new Label(" Phone No. :");
		txtPhone = new TextField();
		txtPhone.addKeyListener(this);		
		
		lblEmail = new Label(" Email ID :");
		txtEmail = new TextField();
		txtEmail.addKeyListener(this);	

		lblAccRefCode = new Label(" Acc Ref Code :");
		txtAccRefCode = new TextField();
		txtAccRefCode.addKeyListener(this);	
		
		lblTradingAccount = new Label(" Trading Acc :");
		chcTradingAccount = new Choice();
		chcTradingAccount.addKeyListener(this);
		
		lblTPIN = new Label(" TPIN :");
		txtTPIN = new TextField();
		txtTPIN.addKeyListener(this);
		
		lblDPId = new Label(" DP ID :");
		chcDPId = new Choice();
		chcDPId.addKeyListener(this);
		
		lblCPId = new Label(" CP ID :");
		chcCPId = new Choice();
		chcCPId.addKeyListener(this);
		
		btnOk = new Button("Ok");
		btnOk.addActionListener(this);
		btnOk.addKeyListener(this);
		
		// The add order, not the creation order above, decides which row each label and input pair
		// appears in.
		add(lblClientCode);
		add(txtClientCode);
		add(lblClientName);
		add(txtClientName);
		add(lblTradingAccount);
		add(chcTradingAccount);
		add(lblDPId);
		add(chcDPId);
		add(lblAccRefCode);
		add(txtAccRefCode);
		add(lblTPIN);
		add(txtTPIN);
		add(lblPhone);
		add(txtPhone);
		add(lblEmail);
		add(txtEmail);
		add(lblCPId);
		add(chcCPId);
		add(btnOk);
	}
	
	private void fillDetails() {
		String dpAccountStr = null;
		List<String> tradList = null;
		// The choices are cleared first, so even an early return below leaves them empty.
		chcTradingAccount.removeAll();
		chcDPId.removeAll();
		chcCPId.removeAll();
	
		// Elements are read by position: 0 code, 1 name, 2 trading accounts, 3 DP IDs, 4 account
		// reference, 5 TPIN, 6 phone, 7 email.
		String[] Detail = clientSearch.getClientDetails();
		// With fewer than eight elements, every field stays blank rather than risking an index
		// error.
		if(Detail.length < 8)
			return;
				
		txtClientCode.setText(Detail[0]);
		txtClientName.setText(Detail[1]);
		txtPhone.setText(Detail[6]);
		txtEmail.setText(Detail[7]);
		txtAccRefCode.setText(Detail[4]);
		txtTPIN.setText(Detail[5]);
		
		
		// Groups joined by '^' are parsed one at a time and concatenated. Duplicates are removed
		// only within a group, so "A|X~Y^B|Y" yields X, Y, Y.
		if(Detail[2].indexOf("^") == -1) {
			tradList = getTradingAccount(Detail[2]);
		}else {
			tradList = new ArrayList<String>();
			StringTokenizer st = new StringTokenizer(Detail[2],"^");
			while(st != null && st.hasMoreTokens()) {
				tradList.addAll(getTradingAccount(st.nextToken()));
			}
		}

		if(tradList != null) {
			Iterator itr = tradList.iterator();
			while(itr.hasNext()) {
				String tradAcc = (String)itr.next();
				// This skips the empty string that getTradingAccount returns for a blank group.
				if(tradAcc != null && !tradAcc.equalsIgnoreCase(""))
				chcTradingAccount.addItem(tradAcc);
			}
		}
		
		// A single DP ID is added as-is, even if empty. In a tilde list, blank tokens are skipped.
		if(Detail[3].indexOf("~") == -1) {
			chcDPId.addItem(Detail[3]);	
		}else {
			StringTokenizer tildToken = new StringTokenizer(Detail[3],"~");
			while(tildToken != null && tildToken.hasMoreTokens()) {
				String token = tildToken.nextToken();
				if(token != null && !token.trim().equalsIgnoreCase(""))
					chcDPId.addItem(token);				
			}
		}
	}	
	
	/**
	 * Enter or Escape in any registered component closes the dialog the same way Ok does.
	 */
	public void keyPressed(KeyEvent kE) {
		if(kE.getKeyCode() == kE.VK_ENTER || kE.getKeyCode() == kE.VK_ESCAPE) {
			isSelected = false;
			dispose();
			return;
		}	
	}
	public void keyReleased(KeyEvent kE) {}
	public void keyTyped(KeyEvent kE) {}
	
	public void actionPerformed(ActionEvent e) {
		if(e.getSource()==btnOk) {
			isSelected = false;
			dispose();
		}
	}
		
	public void show() {
		super.show();
	}
	public void setVisible(boolean isVisible) {
		super.setVisible(isVisible);
	}
	
	/**
	 * Parses one account group into upper-case codes. An optional prefix ending in '|' is dropped,
	 * then the rest is split on '~', and each piece is cut at its first comma. For example,
	 * "bsdu|demo1upi~demo1~" gives DEMO1UPI, DEMO1.
	 */
	public List<String> getTradingAccount(String taListStr) {
		int tmpIdx = -1;
		int tildIdx = -1;
		int commaIdx = -1;
		int commaIndex = -1;
		List<String> taList = new ArrayList<String>();
		String tAToken = taListStr.trim().toUpperCase();
		//BSDU|DEMO1UPI~DEMO1~SMST3~
		if((tmpIdx = tAToken.indexOf("|"))!=-1) {
			tAToken = tAToken.substring((tmpIdx+1),tAToken.length());
			//At this stage token should look like DEMO1UPI~DEMO1~SMST3~
			if((tildIdx = tAToken.indexOf("~"))!=-1) {
				// StringTokenizer skips empty pieces, so a trailing '~' adds nothing. The contains
				// check keeps only the first occurrence of each code.
				StringTokenizer tildSt = new StringTokenizer(tAToken,"~");
				while(tildSt.hasMoreTokens()) {
					String token = tildSt.nextToken();
					if((commaIndex = token.indexOf(","))!=-1) {
						token = token.substring(0, commaIndex);
						if(!taList.contains(token)) {
							taList.add(token);
						}
					}else {
						if(!taList.contains(token)) {
							taList.add(token);
						}
					}					
				}
				return taList;
			}else {
				
				// At this stage token should look like UPI1,BSX
				if((commaIdx = tAToken.indexOf(","))!=-1) {
					// Only the text before the first comma is kept.
					tAToken = tAToken.substring(0, commaIdx);
					if(!taList.contains(tAToken)) {
						taList.add(tAToken);
					}
				}else {
					if(!taList.contains(tAToken)) {
						taList.add(tAToken);
					}
				}
			}
		}else {
			// Without a '|', a tilde list is handled exactly as in the branch above.
			if(tAToken.indexOf("~")!=-1) {
				StringTokenizer tildToken = new StringTokenizer(tAToken,"~");
				while(tildToken.hasMoreTokens()) {
					String token = tildToken.nextToken();
					
					if((commaIndex = token.indexOf(","))!=-1) {
						token = token.substring(0, commaIndex);
						if(!taList.contains(token)) {
							taList.add(token);
						}
					}else {
						if(!taList.contains(token)) {
							taList.add(token);
						}
					}					
				}
				return taList;
			}else {
				// With no '|' and no '~', the whole trimmed value is added unchanged, commas
				// included, so "UPI1,BSX" stays "UPI1,BSX" and blank input gives "".
				taList.add(tAToken);
			}
			
		}
		return taList;
	}
}
