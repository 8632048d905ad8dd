/*
 * Shows a modal dialog in which a logged-in client must accept terms (TNC), a power of attorney
 * (POA) or an account authorisation form. The constructor builds a base query URL from the login's
 * session number, client code and user name, creates the reusable Swing components and loads the
 * display texts from TNCPOA.txt into a table. openRunningAuthWin asks the server whether the
 * chosen type still needs action. If it does, it builds either a single text panel with Submit or
 * a form with two radio-button rows, and shows it. Submit sends the choices back and sets
 * isAuthenticated from the reply, while closing the window logs the user out.
 */
package com.belmebex.tradeanywhereexe.tradingui;

import com.belmebex.tradeanywhere.tradingcontrol.TradeAnywhereLogin;
import com.belmebex.util.dataurl.DataURL;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class AccountAuthorisation extends Dialog implements ActionListener,ItemListener{
		
	JTextArea textA=null,textA1=null;
	JTextField text1=null,text2=null;
	JLabel label1=null,label2=null,label3=null,label4=null,chlabel=null;
	JCheckBox chB=null;
	JPanel	panel=null,panel1=null,panel2=null,panel3=null;
	/**
	 * One group per radio row: createButtonGroup sizes the array from the server reply, and
	 * makePanels fills index 0 (market row) and index 1 (income row).
	 */
	ButtonGroup Rbg[]=null,Rbg2=null;
	JButton button1=null;
	JRadioButton Rb = null;
	JLabel	msglabel = null;
	/**
	 * Last server code parsed. In the TNC flow, -300 switches the dialog to the POA text.
	 */
	int errorCode = 0;	
	/**
	 * mrktPortfLayout is the radio column count, taken as the larger option count of the two rows
	 * so both rows line up.
	 */
	int	mrktPortfLayout=0,incomeRangeLayout=0;
	int buttonGroupSize=0;
	String marketPotfvalues= null,incomeRangeValue=null,marketPotfLabel=null,incomeLabel=null,temp=null,temp2=null;
	DataURL	tempURL = null;
	/**
	 * After getAuthParam these are "^" tokenizers not yet read; makePanels consumes them, so init
	 * only works right after a getAuthParam that returned true.
	 */
	StringTokenizer stValues = null, stValues1 = null;
	String clientCode=null,clientname=null,userName=null,sessionNo=null,urlStr=null,type=null,tmpURLStr=null;;
	
	private	TradeAnywhereTradingCalls	tradingCalls = null;
	GridLayout gridLay = null;
	public boolean isAuthenticated = false;
	/**
	 * Set once a TNC reply of -300 has already shown the POA text, so a later POA request shows
	 * nothing.
	 */
	public boolean isPOA = false;
	Hashtable tncpoaTable = null;
	
	public AccountAuthorisation(TradeAnywhereTradingCalls tradingCalls,TradeAnywhereLogin login,String userName){
		super(tradingCalls.windowManager.menuFrame,"",true);
		clientCode = login.getClientCode();
		clientname = login.getClientName();
		sessionNo = login.getSessionNo();
		this.userName = userName;
		this.tradingCalls = tradingCalls;
		// Each request appends &Type=, and Submit also appends &Action=. Only the session number
		// is URL-encoded.
		urlStr = tradingCalls.receiveParams.authenticationURL+"?SessionNo="+URLEncoder.encode(sessionNo)+"&ClientCode="+clientCode+"&loginname="+userName;
		initializeComponents();
		getTNCPOAString();
}

	/**
	 * Because the dialog is modal, show() inside the panel builders blocks until Submit hides it
	 * or the window closes, so the caller can read isAuthenticated once this returns. Types other
	 * than TNC, POA and AccAuth do nothing.
	 */
	public void  openRunningAuthWin(String type){
		this.type = type;
		isAuthenticated = false;
		if(this.type.trim().equalsIgnoreCase("TNC")){
			if(getTNCPOAParam()){
				if(errorCode==-300) {
					this.type = "POA";
					this.isPOA = true;
				}
				makeTNCPanel();
			}
		}else if(this.type.trim().equalsIgnoreCase("POA")){
			if(getTNCPOAParam() && !this.isPOA){
				makeTNCPanel();
			}
		}else if(type.trim().equalsIgnoreCase("AccAuth")){
			if(getAuthParam()){
				init(marketPotfvalues,incomeRangeValue);
			}
		}
	}
	
	/**
	 * Returns true only when the form must be shown, that is, for a nonzero error code. An empty
	 * reply or code 0 marks the client authenticated and returns false. A failed call or a
	 * malformed reply shows a message and returns false without authenticating.
	 */
	private boolean getAuthParam(){
		try {
			String val;
			tmpURLStr = urlStr+"&Type="+type;
			tempURL = new DataURL(tmpURLStr,null);
			tempURL.setTimeOut(tradingCalls.connectTimeOut);
			if(!tempURL.executeURL()){
				tradingCalls.showMessage("Unable to validate the Client account authorisation");
				return false;
			}
			val=tempURL.GetValues();
			if (val == null || val.trim().length() == 0) {
				isAuthenticated = true;
				return false;
			}
			
			
			// response: errorCode~label#value^value...~label#value^value...
			stValues = new StringTokenizer(val ,"~");
			// Tokens are counted before the code is consumed. For "1~Portfolio#A^B^C~Income#X^Y"
			// there are 3 tokens, so 2 button groups; the code is 1, and the column count becomes
			// max(3,2)=3.
			createButtonGroup(stValues.countTokens());
			errorCode = Integer.parseInt(stValues.nextToken().trim());
			String   marketPotf = stValues.nextToken();
			String  incomeRange = stValues.nextToken();
			
			stValues = new StringTokenizer(marketPotf ,"#");
			marketPotfLabel = stValues.nextToken();
			marketPotfvalues = stValues.nextToken();
			
			stValues = new StringTokenizer(incomeRange ,"#");
			incomeLabel = stValues.nextToken();
			incomeRangeValue = stValues.nextToken();
			stValues = new StringTokenizer(marketPotfvalues ,"^");
			mrktPortfLayout = stValues.countTokens();
			stValues1 = new StringTokenizer(incomeRangeValue ,"^");
			if(mrktPortfLayout<stValues1.countTokens()){
				mrktPortfLayout = stValues1.countTokens(); 
			}
		}catch (Exception e) {
			tradingCalls.showMessage("AccountAuthorisation: Unable to validate the Client account authorisation");
			return false;
	    }
		if(errorCode!=0){
			return true;
		}else{
			isAuthenticated = true;
			return false;
		}
	}
	
	/**
	 * The reply is a single integer. An empty reply or "0" means already accepted. Any other
	 * number is stored in errorCode and returns true, and a non-numeric reply falls into the
	 * catch.
	 */
	private boolean getTNCPOAParam(){		
		try {
			String val;
			tmpURLStr = urlStr+"&Type="+type;
			tempURL = new DataURL(tmpURLStr,null);
			tempURL.setTimeOut(tradingCalls.connectTimeOut);
			if(!tempURL.executeURL()){
				tradingCalls.showMessage("Unable to validate TNC");
				return false;
			}
			val=tempURL.GetValues();
			if (val == null || val.trim().length()==0 || val.trim().equalsIgnoreCase("0")) {
				isAuthenticated = true;
				return false; 
			}else{
				errorCode = Integer.parseInt(val);
				return true;
			}
		}catch (Exception e) {
			tradingCalls.showMessage("TNC: Unable to validate Terms & Conditions");
			return false;
	    }
	}

	/**
	 * Created once and reused by every later openRunningAuthWin call.
	 */
	private void initializeComponents(){
		panel=new JPanel();
		panel3 = new JPanel();
		chB = new JCheckBox();
		label1 = new JLabel();		
		label2 = new JLabel();	
		chlabel = new JLabel("I Accept");
		text1 = new JTextField();		
		text2 = new JTextField();
		textA = new JTextArea();
		textA1 = new JTextArea();
		button1 = new JButton("Submit");  				
		msglabel = new JLabel();
	}
	
	/**
	 * Builds the AccAuth form: client code and name with the first text above, the two radio rows,
	 * then the second text, the accept checkbox, a Submit button disabled until the box is ticked,
	 * and a message label.
	 */
	public void init(String marketPotfvalues,String incomeRangeValue){
		getAuthString();
		
		setLayout(new BorderLayout());
		setBounds(200,10,850,700);
		// With a null layout, every setBounds value below is an absolute pixel position inside the
		// dialog.
		setLayout(null);
						
		// The title key is the type in upper case plus "T", for example "ACCAUTHT".
		setTitle(tncpoaTable.get(type.toUpperCase()+"T").toString());
		panel1=makePanels(marketPotfLabel,stValues,0);
		panel2=makePanels(incomeLabel,stValues1,1);
		
		// Clears components left in the shared panel by an earlier call.
		panel.removeAll();
		panel.setBounds(0,0,900,300);
		panel1.setBounds(20,340,700,20);
		panel2.setBounds(20,360,700,20);
		panel3.setBounds(0,400,900,300);
		
		panel.setLayout(null);
		panel3.setLayout(null);
				
		label1.setText("Client Code");
		label2.setText("Client Name");
		chlabel.setText("I Accept");
		
		text1.setText(clientCode);
		text1.setEditable(false);
		text2.setText(clientname);
		text2.setEditable(false);
		textA.setText(temp);
		JScrollPane  lbl = new JScrollPane(textA);
		textA.setLineWrap(true);
		textA.setEditable(false);
		textA.setBackground(new Color(239,238,221));
		lbl.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		lbl.setBounds(25,100,800,200);
		
		
		
		label1.setBounds(25,15,300,50);		
		label2.setBounds(240,15,200,50);		
		text1.setBounds(25,55,200,20);
		text2.setBounds(240,55,200,20);
		panel.add(label1);
		panel.add(label2);
		panel.add(text1);
		panel.add(text2);	
		panel.add(lbl);
	
		
		textA1.setText(temp2);
		JScrollPane lbl1= new JScrollPane(textA1);
		textA1.setLineWrap(true);
		textA1.setEditable(false);
		textA1.setBackground(new Color(239,238,221));
		lbl1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		lbl1.setBounds(25,10,800,200);
		
		chlabel.setBounds(40,220,50,30);
		chB.setBounds(10,220,30,30);		
		chB.addItemListener(this);
		button1.setBounds(400,230,80,25);
		button1.setEnabled(false);
		button1.addActionListener(this);
		panel3.add(chlabel);
		panel3.add(chB);
		panel3.add(button1);	
		
		
		panel3.add(lbl1);
		
		
		msglabel.setBounds(0,260,800,25);
		panel3.add(msglabel);		

		add(panel);
		add(panel1);
		add(panel2);	
		add(panel3);
		// Closing the form logs the session out instead of leaving the client unauthenticated.
		addWindowListener(new WindowAdapter() {
			 public void windowClosing(WindowEvent we) {
				 tradingCalls.doLogout(userName,tradingCalls.password,"",tradingCalls.source,sessionNo);
					dispose();
				}
			});
		setResizable(false);
		show();
	}
	
	private void createButtonGroup(int buttonGroupSize){
		try{
			// For 3 tokens this gives 2 groups, one per radio row.
			this.buttonGroupSize = buttonGroupSize-1; // 1st token is the error code
			Rbg = new ButtonGroup[this.buttonGroupSize];
		}catch(Exception e){
			e.printStackTrace();
		}	
	}
	
	// builds one labelled row of radio buttons
	private JPanel makePanels(String label,StringTokenizer stValues,int countBG){
		JPanel  tmpPanel = new JPanel();
		
	    // One row of cells. The leading label takes one cell in addition to the option and padding
	    // cells.
	    tmpPanel.setLayout(new GridLayout(1,mrktPortfLayout)); // rows=1
			
	  
		tmpPanel.add(new JLabel(label));
	    
		int count=0;
		
		Rbg[countBG] = new ButtonGroup();
		while(true){
			if(count<mrktPortfLayout){
				if(stValues.hasMoreTokens()){		
					String text = stValues.nextToken();
					Rb = new JRadioButton(text);
					Rb.setFont(new Font("Arial", Font.PLAIN, 9));
					Rb.setToolTipText(text);
					Rbg[countBG].add(Rb);
					// The 1-based position of the option is what Submit sends for this row.
					Rb.setActionCommand(count+1+"");
					tmpPanel.add(Rb);
					count++;
					// Preselecting the first option means every group has a selection when Submit
					// reads it.
					if(count==1){
						Rb.setSelected(true);
					}
					continue;
				
				}else{
					// The shorter row is padded with blank labels up to the same count. With 3
					// market options and 2 income options, the income row gets one blank.
					tmpPanel.add(new JLabel(""));
					count++;
					continue;
				}
			}else{
				break;
			}
		}		
	   return tmpPanel;
	}
	
	/**
	 * TNC/POA view: the full-height text stored under the upper-cased type, with Submit enabled at
	 * once and no checkbox.
	 */
	private void makeTNCPanel(){
		setLayout(new BorderLayout());
		setBounds(200,10,850,700);
		setLayout(null);		
		setTitle(tncpoaTable.get(type.toUpperCase()+"T").toString());
		panel.removeAll();
		panel.setBounds(0,0,900,700);		
		panel.setLayout(null);
		JScrollPane scrollPan = new JScrollPane(textA);
		scrollPan.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPan.setBounds(25,50,800,600);
		// The key is the type itself, for example "TNC" or "POA".
		textA.setText(tncpoaTable.get(type.toUpperCase().trim()).toString());
		textA.setLineWrap(true);
		textA.setEditable(false);
		textA.setBackground(new Color(239,238,221));
		button1 = new JButton("Submit");
		button1.setBounds(370,660,80,25);
		button1.setEnabled(true);
		button1.addActionListener(this);
		panel.add(scrollPan);
		panel.add(button1);
		add(panel);		
		addWindowListener(new WindowAdapter() {
			 public void windowClosing(WindowEvent we) {
				 tradingCalls.doLogout(userName,tradingCalls.password,"",tradingCalls.source,sessionNo);
					dispose();
				}
			});
		setResizable(false);
		show();
	}

	/**
	 * The Action value is "A" for TNC/POA. For AccAuth it is "A" followed by each row's choice,
	 * for example "A-2-1". A reply of "0" authenticates, while an empty reply or any other number
	 * does not. The dialog is hidden after any call without an exception, which releases the
	 * blocked show(). An exception instead keeps it open with a message.
	 */
	public void actionPerformed(ActionEvent e){
		if(e.getActionCommand().trim().equalsIgnoreCase("Submit")){
			int i;
			String str = "A";
			String tempUrl="";
			tmpURLStr = urlStr+"&Type="+type;
			try{
			if(type.equalsIgnoreCase("AccAuth")){
				for(i=0;i<buttonGroupSize;i++){
					str = str +"-"+Rbg[i].getSelection().getActionCommand();
				}
			}
			tempUrl = tmpURLStr+"&Action="+str;
			tempURL = new DataURL(tempUrl,null);
			tempURL.setTimeOut(tradingCalls.connectTimeOut);
			if(tempURL.executeURL()){
				String val=tempURL.GetValues();
				if (val == null || val.trim().length() == 0){
					isAuthenticated= false;
				}else{
					if(Integer.parseInt(val.trim())==0){
						isAuthenticated = true;
					}else{
						isAuthenticated = false;
					}
				}
				
			}else{
					tradingCalls.showMessage("Unable to validate the Client account authorisation");
					msglabel.setText("    Authentication service is not available. Please contact to Admin");
			}
			setVisible(false);
			}catch(Exception ex){
				msglabel.setText("    AccountAuthorisation: Authentication service is not available. Please contact to Admin");
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * The accept checkbox is the only thing that enables Submit on the AccAuth form.
	 */
	public void itemStateChanged(ItemEvent e){
		if(e.getSource()==chB){
			if(!chB.isSelected()){				
				button1.setEnabled(false);
			}else{
				button1.setEnabled(true);
			}
		}
	}	
	
	/**
	 * Fetches the two AccAuth texts, shown above and below the radio rows.
	 */
	private void getAuthString(){
		temp=tncpoaTable.get("ACCAUTH").toString();
		temp2=tncpoaTable.get("ACCAUTH1").toString();
	}
	
	/**
	 * Reads TNCPOA.txt from the working directory as key=value pairs. On failure the trace is
	 * printed and the table stays null.
	 */
	private void getTNCPOAString(){
		try{
			Properties tncpoa = new Properties();
			tncpoa.load(new FileInputStream("TNCPOA.txt"));
			tncpoaTable=tncpoa;
		}catch (Exception e) {
			e.printStackTrace();
	    }
	}
	
	  public boolean isAuthenticated(){ 
	        return isAuthenticated; 
	   }  
}
