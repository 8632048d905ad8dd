/*
 * Shows a modal dialog where the user picks a client by code or by name, passes the typed text to
 * a ClientSearch dialog and, once a client is chosen there, copies its code, name and trading
 * account back into this dialog. When the application has client token checking enabled, the
 * chosen client is accepted only after a remote lookup answers YES for the typed token. Callers
 * read isSelected after the dialog closes to learn whether a client was accepted, and then call
 * getTradingAccounts and getClientName. Every button press, key press and radio change also resets
 * the trading session timer.
 */
package com.belmebex.tradeanywhereexe.tradingui;

import com.belmebex.mp2kmobile.Window;
import com.belmebex.util.dataurl.DataURL;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;

public class ClientInformation extends Dialog implements ActionListener, KeyListener, ItemListener, FocusListener{
	
	private TextField txtClientCode = null;
	private TextField txtClientName = null;

	public TextField txtToken = null; //Client token
	private Label lblToken = null; //Client token
	
	private Checkbox choiceClientCode = null;
	private Checkbox choiceClientName = null;
	private Button btnOk = null;
	private Button btnSearch = null;
	private Button btnCancel = null;
	private int width = 250;
	private int height = 125;
	public int connectTimeOut = 60000;
	private Frame parentFrame = null;

	/**
	 * True while the Client Code radio is selected; help uses it to choose which text field feeds
	 * the search and passes it to ClientSearch as the kind of lookup.
	 */
	private boolean isClientCodeSearch = true;
	private TradeAnywhereTradingCalls tradingCalls = null;
	/**
	 * Set to true only when help accepts a client, and to false on Cancel or Escape; it starts
	 * false, so closing the window from its frame leaves it false.
	 */
	public boolean isSelected = false;
	private String tradingAccount ="";
	private String clientName ="";
	
	public ClientInformation(TradeAnywhereTradingCalls tradingCalls, Frame parent,Color bgColor,Color fgColor) {		
		super(parent,"",true);
		this.tradingCalls = tradingCalls;
		this.parentFrame = parent;
		Dimension scrSize = parent.getToolkit().getScreenSize();		
		setTitle("Client Information");
		setBackground(bgColor);setForeground(fgColor);
		// Centers the dialog; on a 1024x768 screen the 250x125 dialog lands at (387, 321), since
		// integer division drops the half pixel.
		setLocation((scrSize.width - width)/2,(scrSize.height - height)/2);
		setSize(width,height);
		setResizable(false);
		construct();
		
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we){
				dispose();
			}
		});
		Window.addKeyListenerToAll(this, this);		
	}

	public void show(){
		// A synthetic Tab press from the Client Code radio goes to keyPressed before the dialog is
		// shown, so focus moves past the radio to the next component.
		KeyEvent kE = new KeyEvent(choiceClientCode, KeyEvent.KEY_PRESSED, (new Date()).getTime(),0, KeyEvent.VK_TAB);
		keyPressed(kE);
		super.show();
	}
	
	/**
	 * Sends the same synthetic Tab as show, even when the dialog is being hidden.
	 */
	public void setVisible(boolean isVisible) {
		KeyEvent kE = new KeyEvent(choiceClientCode, KeyEvent.KEY_PRESSED, (new Date()).getTime(),0, KeyEvent.VK_TAB);
		keyPressed(kE);
		super.setVisible(isVisible);
	}

	public void setClientCode(String clientCode) {
		if(txtClientCode != null)
			txtClientCode.setText(clientCode);
	}
	
	public void construct() {
		Panel panel = new Panel();
		// Three rows of two cells hold the code radio and field, the name radio and field, and the
		// token label and field; the third row stays empty when token checking is off.
		panel.setLayout(new GridLayout(3,2));
		
		CheckboxGroup cB = new CheckboxGroup();
		choiceClientCode = new Checkbox("Client Code");
		choiceClientCode.setCheckboxGroup(cB);
		choiceClientName = new Checkbox("Client Name");
		choiceClientName.setCheckboxGroup(cB);
		// Starting on Client Code matches isClientCodeSearch starting true and the name field
		// starting disabled.
		cB.setSelectedCheckbox(choiceClientCode);
		
		lblToken = new Label("     Token");//Client token
		
		choiceClientCode.addItemListener(this);
		choiceClientName.addItemListener(this);
		
		choiceClientCode.addFocusListener(this);
		choiceClientName.addFocusListener(this);
		
		panel.add(choiceClientCode);
		txtClientCode = new TextField();
		panel.add(txtClientCode);
		
		txtClientName = new TextField();
		txtClientName.setEnabled(false);
		panel.add(choiceClientName);
		panel.add(txtClientName);
				
		// The token field is always created, even when it is not added, so help can read its text
		// without a null check.
		txtToken = new TextField();//Client token
		if(tradingCalls.app.isClientTokenCheck()) { //Client token row only when token check is enabled
			panel.add(lblToken);
			panel.add(txtToken);
		}
		
		Panel panelClient = new Panel();
		panelClient.setLayout(new GridLayout(1,3));
		btnOk = new Button("OK");
		btnSearch = new Button("Search >>");
		btnCancel = new Button("Cancel");
		
		btnOk.setBackground(tradingCalls.receiveParams.getTradingReportColor("ButtonBG"));
		btnOk.setForeground(tradingCalls.receiveParams.getTradingReportColor("ButtonFG"));
		btnSearch.setBackground(tradingCalls.receiveParams.getTradingReportColor("ButtonBG"));
		btnSearch.setForeground(tradingCalls.receiveParams.getTradingReportColor("ButtonFG"));
		btnCancel.setBackground(tradingCalls.receiveParams.getTradingReportColor("ButtonBG"));
		btnCancel.setForeground(tradingCalls.receiveParams.getTradingReportColor("ButtonFG"));
		
		
		btnOk.addActionListener(this);
		btnSearch.addActionListener(this);
		btnCancel.addActionListener(this);
		panelClient.add(btnOk);
		
		panelClient.add(btnCancel);
		panelClient.add(btnSearch);
		
		Panel pan = new Panel();
		pan.setLayout(new BorderLayout());
		pan.add(panel,BorderLayout.NORTH);
		pan.add(panelClient,BorderLayout.SOUTH);
		add(pan);		
	}
	/**
	 * OK and Search both run the same search flow in help; only Cancel closes without choosing a
	 * client.
	 */
	public void actionPerformed(ActionEvent e) {
		tradingCalls.resetTimer();
		if(e.getSource() == btnOk) {
			help();
		}else if(e.getSource() == btnSearch) {
			help();
		}else if(e.getSource() == btnCancel) {
			isSelected = false;
			dispose();
			return;
		}
	}	
	
	private void help() {
		// The enabled field's text becomes the search term; the other field was blanked when the
		// radio changed.
		String tmp =  isClientCodeSearch ? txtClientCode.getText() : txtClientName.getText();
		String token = txtToken.getText();
		
		// Saved before the search so it can be restored once the search dialog returns.
		String activeClientCode = tradingCalls.activeClientCode;
		ClientSearch cS = new ClientSearch(tradingCalls, parentFrame, "", tmp, isClientCodeSearch);
		
        // Places the search dialog's top-left corner near the screen centre, e.g. (511, 383) on a
        // 1024x768 screen.
        cS.setLocation((getToolkit().getScreenSize().width - 1)/2, (getToolkit().getScreenSize().height - 2)/2);
		
		// ClientSearch can already report a selection right after construction, and then it is
		// never shown.
		if(!cS.isSelected)
			cS.setVisible(true);
		// the search's OK makes its client active; Change Client does that only once the client is accepted
		tradingCalls.activeClientCode = activeClientCode;
		if(cS.isSelected) {
			if(tradingCalls.app.isClientTokenCheck()) {
				// An empty or blank token is refused before any network call; each failure path
				// returns without disposing, so the dialog stays open for another try.
				if(token.trim().length()>0 && token != "") {
					try {
						// The URL carries the selected client's code as LoginId and the typed
						// token, e.g. the lookup address followed by ?LoginId=C001&Token=4821.
						String urlStr = tradingCalls.receiveParams.searchClientToken+"?LoginId="+cS.getSelectedClientCode()+"&Token="+token;
				        DataURL tempURL = new DataURL(urlStr,null);
						tempURL.setTimeOut(connectTimeOut);		    
				        if(tempURL.executeURL()) {
					        String val = tempURL.GetValues();
					        // Only a reply of YES, in any letter case, accepts the client; any
					        // other reply counts as a mismatch.
					        if(val.equalsIgnoreCase("YES")) {
					        	setActiveInfo(cS);
					        	isSelected = true;
					        }else {
					        	tradingCalls.showMessage("Token is not matching");
					        	return;
					        }
					        
				        }else {
				        	tradingCalls.showMessage("Unable to validate the token");
				        	return;
				        }
					}catch(Exception e) {
						tradingCalls.showMessage("Unable to validate the token");
						return;
					}
				}else {
					tradingCalls.showMessage("Please enter the token");
					return;
				}
			}else {
				setActiveInfo(cS);
				isSelected = true;
			}
		}
		// Reached when the search selected nothing or when a client was accepted; the dialog
		// closes in both cases, but only a selected client is registered below.
		dispose();
		if(cS.isSelected) {
			// The client's name and code go to the window manager only after this dialog has been
			// disposed.
			tradingCalls.windowManager.addClientName(cS.getSelectedClientName());
			tradingCalls.windowManager.addClientMenu(cS.getSelectedClientCode());
		}
	}
	/**
	 * Copies the chosen client into the two text fields and into the values that
	 * getTradingAccounts and getClientName return.
	 */
	private void setActiveInfo(ClientSearch cS) {
		txtClientCode.setText(cS.getSelectedClientCode());
		txtClientName.setText(cS.getSelectedClientName());
		tradingAccount =cS.getSelectedTAccount();
		clientName =cS.getSelectedClientCode();
	}
	/**
	 * Escape always cancels; Enter on Cancel or OK becomes that button's action, and Enter
	 * anywhere else runs the search directly, so Enter in a text field acts like OK.
	 */
	public void keyPressed(KeyEvent kE) {
		tradingCalls.resetTimer();
		if(kE.getKeyCode() == kE.VK_ESCAPE) {
			isSelected = false;
			dispose();
			return;
		}else if(kE.getKeyChar() == '\n' && kE.getSource() == btnCancel) {
			ActionEvent aE = new ActionEvent(btnCancel,ActionEvent.ACTION_PERFORMED,"Cancel");
			actionPerformed(aE);
		}else if(kE.getKeyCode() == KeyEvent.VK_ENTER  && kE.getSource() == btnOk) {
			ActionEvent aE = new ActionEvent(btnOk,ActionEvent.ACTION_PERFORMED,"Ok");
			actionPerformed(aE);
		}else if(kE.getKeyChar() == '\n' && kE.getSource() != btnOk) {
			help();
		}else if(kE.getKeyCode() == KeyEvent.VK_TAB  && kE.getSource() == choiceClientCode) {
			choiceClientCode.transferFocus();
		}
	}
    public void keyReleased(KeyEvent kE) {}
	public void keyTyped(KeyEvent kE) {}

	/**
	 * When the code radio gains focus and the code field already holds text, focus jumps to that
	 * field with its text selected so typing replaces it; otherwise the radio keeps focus.
	 */
	public void focusGained(FocusEvent focusEvent) {
		if(focusEvent.getSource() == choiceClientCode) {
			if(txtClientCode.getText().trim().length() > 0) {
				txtClientCode.selectAll();
				txtClientCode.requestFocus();
			}else {
				choiceClientCode.requestFocus();
			}
		}
    }
    public void focusLost(FocusEvent focusEvent) {
	
	}
	public String getTradingAccounts() {
		return tradingAccount;
	}
	public String getClientName() {
		return clientName;
	}
	
	/**
	 * Switching radios enables one field, disables and clears the other, and updates
	 * isClientCodeSearch so help searches on the enabled field.
	 */
	public void itemStateChanged(ItemEvent iE) {
		tradingCalls.resetTimer();
		if(iE.getSource() == choiceClientCode) {
			txtClientName.setEnabled(false);
     		txtClientCode.requestFocus();
     		txtClientCode.selectAll();
     		txtClientName.setText("");
			txtClientCode.setEnabled(true);
			isClientCodeSearch = true;
		}else if(iE.getSource() == choiceClientName) {
			txtClientCode.setEnabled(false);
			txtClientName.requestFocus();
			txtClientName.selectAll();
			txtClientCode.setText("");
	    	txtClientName.setEnabled(true);
			isClientCodeSearch = false;
		}
	}
}
