/*
 * Builds a small proxy settings form (host, port, domain and optional user name and password),
 * loads any saved values into it and writes them back to a caret-separated file under a fixed
 * folder. The hosting Dialog supplies sizing and closing, and the applet supplies button colours
 * and a status line for messages. init must run before any event arrives, because it creates every
 * field that the listeners, validateFields, saveContents and readFileData use. Saving runs
 * validateFields first, then saveContents, and closes the dialog only when both return true.
 */
package com.belmebex.mp2kmobile;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import javax.swing.JOptionPane;

public class ProxyPreferences extends Panel implements KeyListener,	ActionListener, ItemListener{

	private static final long serialVersionUID = 1L;
	private Panel topPanel = null;
	private Panel middlePanel = null;
	private Panel bottomPanel = null;
	private TextField txtIPAddress = null;
	private TextField txtPort = null;
	private TextField txtDomain = null;
	private TextField txtUserID = null;
	private TextField txtPassword = null;
	private Button btnSave, btnClear;
	private Button btnCancel = null;
	private Checkbox chbUserAuth = null;

	/**
	 * Read only in init, for button colours, and in saveContents and validateFields, for status
	 * messages.
	 */
	private MPApplet mpApplet = null;
	/**
	 * The enclosing dialog, resized when the credentials rows appear or vanish and disposed on
	 * Cancel, Escape or a good save.
	 */
	private Dialog parent = null;
	private FileOutputStream fileOutput = null;
	private  RandomAccessFile rFile = null;
	/**
	 * Stays null until saveContents runs, so getFileName returns null before the first save.
	 */
	private String fileName = null;
	/**
	 * Base folder for both reading and writing; change it through setFilePath before init, since
	 * init loads the file straight away.
	 */
	private String filePath = "C:\\TradeAnywhere";
	private String folder = "Temp";
	String fileSeparator = System.getProperty("file.separator");

	public ProxyPreferences(Dialog parent, MPApplet mpApplet){
		this.mpApplet = mpApplet;
		this.parent = parent;
	}
	/**
	 * Credential rows live in middlePanel, which is only added to the Center when authentication
	 * is on; top and bottom panels are always shown.
	 */
	public void init(){

		topPanel = new Panel();		
		topPanel.setLayout(new GridLayout(4,2));

		topPanel.add(new Label("      IP Address"));
		txtIPAddress = new TextField();
		txtIPAddress.addKeyListener(this);
		topPanel.add(txtIPAddress);

		topPanel.add(new Label("      Port"));
		txtPort = new TextField();
		txtPort.addKeyListener(this);
		topPanel.add(txtPort);

		topPanel.add(new Label("      Domain"));
		txtDomain = new TextField();
		topPanel.add(txtDomain);
		txtDomain.addKeyListener(this);

		chbUserAuth = new Checkbox("User Authentication");
		chbUserAuth.addItemListener(this);
		chbUserAuth.addKeyListener(this);
		topPanel.add(chbUserAuth);
		topPanel.add(new Label());

		middlePanel = new Panel();		
		middlePanel.setLayout(new GridLayout(3,2));

		middlePanel.add(new Label("      User ID"));
		txtUserID = new TextField();		
		txtUserID.addKeyListener(this);
		middlePanel.add(txtUserID);

		middlePanel.add(new Label("      Password"));
		txtPassword = new TextField();
		txtPassword.setEchoChar('*');
		txtPassword.addKeyListener(this);
		middlePanel.add(txtPassword);
		middlePanel.add(new Label());
		middlePanel.add(new Label());

		bottomPanel = new Panel();
		bottomPanel.setLayout(new GridLayout(1,3));

		btnSave = new Button("Save");		
		btnSave.setBackground(mpApplet.receiveParams.getTradingReportColor("ButtonBG"));
		btnSave.setForeground(mpApplet.receiveParams.getTradingReportColor("ButtonFG"));
		btnSave.addActionListener(this);
		btnSave.addKeyListener(this);

		btnClear = new Button("Clear");
		btnClear.setBackground(mpApplet.receiveParams.getTradingReportColor("ButtonBG"));
		btnClear.setForeground(mpApplet.receiveParams.getTradingReportColor("ButtonFG"));
		btnClear.addActionListener(this);
		btnClear.addKeyListener(this);

		btnCancel = new Button("Cancel");
		btnCancel.setBackground(mpApplet.receiveParams.getTradingReportColor("ButtonBG"));
		btnCancel.setForeground(mpApplet.receiveParams.getTradingReportColor("ButtonFG"));
		btnCancel.addActionListener(this);
		btnCancel.addKeyListener(this);

		bottomPanel.add(btnSave);
		bottomPanel.add(btnClear);
		bottomPanel.add(btnCancel);
		setLayout( new BorderLayout());
		add(topPanel,"North");
		add(bottomPanel,"South");
		addKeyListener(this);
		// Must stay last: it fills the text fields and checkbox created above and decides whether
		// middlePanel stays.
		readFileData();
	}

	/**
	 * Heights 204 and 156 make room for, or drop, the three-row credentials panel.
	 */
	public void itemStateChanged(ItemEvent e)
	{
		if(e.getSource() == chbUserAuth){
			if(chbUserAuth.getState()){
				parent.setSize(300,204);
				add(middlePanel,"Center");
			}else{
				parent.setSize(300,156);
				remove(middlePanel);
			}
		}
	}

	public void actionPerformed(ActionEvent event) {
		if(event.getSource() == btnCancel){
			parent.dispose();
		}else if(event.getSource() == btnSave){
			if(validateFields() && saveContents()){
				parent.dispose();
			}
		}else if(event.getSource() == btnClear){
			clearAllContents();
		}	
	}

	public void keyTyped(KeyEvent event) {		
	}

	/**
	 * Escape closes from any focused component; Enter saves from fields, the checkbox and the Save
	 * button, but runs the button's own action on Clear or Cancel.
	 */
	public void keyPressed(KeyEvent event) {
		if(event.getKeyCode() == KeyEvent.VK_ESCAPE){
			parent.dispose();
		}
		if(event.getSource() != btnClear && event.getSource() != btnCancel){
			if(event.getKeyCode() == KeyEvent.VK_ENTER){
				if(validateFields() && saveContents()){
					parent.dispose();
				}
			}
		}

		if(event.getSource() == btnClear){
			if(event.getKeyCode() == KeyEvent.VK_ENTER){
				clearAllContents();
			}
		}

		if(event.getSource() == btnCancel){
			if(event.getKeyCode() == KeyEvent.VK_ENTER){
				parent.dispose();
			}
		}		
	}

	public void keyReleased(KeyEvent event) {		
	}	

	/**
	 * Returns true on success, including when the IP field is empty, in which case the file is
	 * left empty and no status is shown; any exception shows an error box and returns false.
	 */
	private boolean saveContents(){

		fileName = filePath+fileSeparator+folder+fileSeparator+"ProxySettings.bin";
		String content = null;
		try{

			// Directory if it does not exist create it
			File file = new File(filePath);
			// mkdir creates one level only, so the base folder is made before its Temp subfolder.
			if( !file.exists()) {
				file.mkdir();
			}

			File tempFile = new File(filePath+fileSeparator+folder);
			if( !tempFile.exists()) {
				tempFile.mkdir();
			}

			// Opening and closing a FileOutputStream truncates any old file to zero bytes, so the
			// RandomAccessFile below writes onto an empty file and no old tail survives.
			fileOutput = new FileOutputStream(fileName);
			fileOutput.close();
			// The file can hold the proxy password, so only its owner may read or write it.
			File settingsFile = new File(fileName);
			// Clearing read and write for everyone, then granting them to the owner only, leaves
			// owner-only access.
			settingsFile.setReadable(false, false);
			settingsFile.setReadable(true, true);
			settingsFile.setWritable(false, false);
			settingsFile.setWritable(true, true);
			
			rFile = new RandomAccessFile(fileName, "rw");			
			if(rFile == null) return false;
			if(txtIPAddress.getText().length() > 0){
				if(chbUserAuth.getState()){
					content =txtIPAddress.getText()+"^"+txtPort.getText()+"^"
					+txtDomain.getText()+"^"+chbUserAuth.getState()+"^"+txtUserID.getText()+"^"
					+txtPassword.getText()+"^";
				}else{
					content =txtIPAddress.getText()+"^"+txtPort.getText()+"^"
					+txtDomain.getText()+"^"+chbUserAuth.getState()+"^";
				}			
				rFile.write(content.getBytes());	
				mpApplet.tradingCalls.showStatus.setMessage("Proxy Settings has been changed!");
			}
			return true;
		}catch(Exception e){			
			JOptionPane.showMessageDialog(parent,"Proxy Settings could not be saved.","Error",JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	private void clearAllContents(){
		txtIPAddress.setText("");
		txtPort.setText("");
		txtDomain.setText("");
		txtUserID.setText("");
		txtPassword.setText("");
	}

	/**
	 * Any exception is swallowed, so a bad file just leaves the fields partly filled.
	 */
	private void readFileData(){
		String line,dataString=null,openFileName,tmp= null,auth=null;
		openFileName = filePath+fileSeparator+folder+fileSeparator+"ProxySettings.bin";
		File tempfile = new File(openFileName);
		RandomAccessFile templateFile = null;

		try {
			if(tempfile.exists()){
				templateFile = new RandomAccessFile(openFileName, "rw");
				// Only the last line read is kept; saveContents writes a single line.
				while ((line = templateFile.readLine()) != null){
					dataString = line;
				}
				templateFile.close();

				if(dataString != null && dataString.trim().length() > 0){

					if(dataString.indexOf("^") != -1){
						tmp = dataString.substring(0, dataString.indexOf("^"));				
						txtIPAddress.setText(tmp);
					}					

					// Each step drops the field just read plus its caret; for "h^80^d^false^" the
					// remainders are "80^d^false^", then "d^false^", then "false^".
					dataString = dataString.substring(dataString.indexOf("^")+1);
					tmp = dataString;
					if(tmp.indexOf("^") != -1){
						tmp = dataString.substring(0, tmp.indexOf("^"));				
						txtPort.setText(tmp);
					}

					dataString = dataString.substring(dataString.indexOf("^")+1);
					tmp = dataString;
					if(tmp.indexOf("^") != -1){
						tmp = dataString.substring(0, tmp.indexOf("^"));				
						txtDomain.setText(tmp);
					}

					dataString = dataString.substring(dataString.indexOf("^")+1);
					tmp = dataString;
					if(tmp.indexOf("^") != -1){
						tmp = dataString.substring(0, tmp.indexOf("^"));				
						auth = tmp;	
					}

					// The flag text is compared without case after trimming, so only a stored
					// "true" reveals and fills the credentials rows.
					if(auth != null && auth.trim().equalsIgnoreCase("true")){
						chbUserAuth.setState(true);
						parent.setSize(300,204);
						add(middlePanel,"Center");

						dataString = dataString.substring(dataString.indexOf("^")+1);
						tmp = dataString;
						if(tmp.indexOf("^") != -1){
							tmp = dataString.substring(0, tmp.indexOf("^"));				
							txtUserID.setText(tmp);
						}

						dataString = dataString.substring(dataString.indexOf("^")+1);
						tmp = dataString;
						if(tmp.indexOf("^") != -1){
							tmp = dataString.substring(0, tmp.indexOf("^"));				
							txtPassword.setText(tmp);
						}
					}
				}
			}
			// The panel is removed when there is no file, no data or authentication is off, so the
			// dialog starts at the short height.
			if(!tempfile.exists() || dataString == null || !chbUserAuth.getState()){
				parent.setSize(300,156);
				remove(middlePanel);
			}
		}catch(Exception e){

		}
	}

	/**
	 * When IP, port and domain are all blank it returns true at once, skipping the user and
	 * password checks; Save then writes nothing.
	 */
	private boolean validateFields(){
		if(txtIPAddress.getText().trim().length() != 0 || txtPort.getText().trim().length() != 0 || txtDomain.getText().trim().length() != 0){
			if(txtIPAddress != null && txtIPAddress.getText().trim().length() > 50){
				txtIPAddress.selectAll();
				txtIPAddress.requestFocus();
				mpApplet.tradingCalls.showStatus.setMessage("Please enter valid IP Address...");
				return false;
			}

			// The digit pattern is tested before parseInt, so parseInt sees only one to five
			// digits and cannot throw; "70000" passes the pattern but fails the 65535 limit.
			if(txtPort != null && txtPort.getText().trim().length() > 0 && (!txtPort.getText().trim().matches("\\d{1,5}") || Integer.parseInt(txtPort.getText().trim()) > 65535)){
				txtPort.selectAll();
				txtPort.requestFocus();
				mpApplet.tradingCalls.showStatus.setMessage("Please enter valid Port Number...");
				return false;
			}		

			// User ID and password limits apply only while authentication is ticked, since only
			// then are they saved.
			if(chbUserAuth.getState() && txtUserID != null && txtUserID.getText().trim().length() > 50){
				txtUserID.selectAll();
				txtUserID.requestFocus();
				mpApplet.tradingCalls.showStatus.setMessage("Please enter valid User ID...");
				return false;
			}		

			if(chbUserAuth.getState() && txtPassword != null && txtPassword.getText().trim().length() > 50){
				txtPassword.selectAll();
				txtPassword.requestFocus();
				mpApplet.tradingCalls.showStatus.setMessage("Please enter valid Password...");
				return false;
			}
		}else{
			return true;
		}
		return true;
	}

	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFilePath() {
		return filePath;
	}
	/**
	 * Alters the folder used by both saveContents and readFileData; fileName is rebuilt from it on
	 * the next save.
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}		
}
