/*
 * Shows a non-modal dialog with one row per exchange: a checkbox, the exchange name and the master
 * file's last-modified date. On OK or Enter, a worker thread registers a loader for each checked,
 * enabled row and then loads the security masters. Exchange names and file names are paired by
 * position in two lists separated by '^' or ','. The worker thread is created once in makeWindow
 * and started by proceedLoading. While it runs, the running flag makes Cancel and Escape do
 * nothing.
 */
package com.belmebex.mp2kmobile;

import com.belmebex.tradeanywhere.exchanges.ExchangeMasterLoader;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Date;
import java.util.StringTokenizer;

public class LoadExchangeMasters extends Dialog implements Runnable,ActionListener,KeyListener {

	private static final long serialVersionUID = 1L;
	private MPApplet mpApplet = null;
	private String exchangeList = null;
	private Button okButton;
	private Button cancelButton = null;
	private Checkbox [] checkBox = null;
	private Label [] labelExchange = null;
	private Label [] labelFileDates = null;
	/**
	 * Replaced in makeWindow by the number of exchange tokens, which sets the length of all four
	 * row arrays.
	 */
	private int countExchange = 1;
	private String [] exchangeFileNames = null;
	private ExchangeMasterLoader exchangeLoader = null;
	private int width = 350;
	private int height = 120;
	/**
	 * Default file list; the constructor replaces it with the list from receiveParams.
	 */
	private String loadExchangeFileList = "C:\\Masters\\nnf_security.dat^C:\\Masters\\Scrip.mas^C:\\Masters\\Contract.txt";
	private Thread thread = null;
	private boolean running = false;
	
	LoadExchangeMasters(Frame parent,MPApplet mpApplet) {
		super(parent,"Load Exchange Masters",false);
		this.mpApplet = mpApplet;
		this.exchangeList = mpApplet.receiveParams.exchangeList;
		loadExchangeFileList = mpApplet.receiveParams.loadExchangeFileList;
		makeWindow();
	}
	
	private void makeWindow() {
		boolean addFO = false;
		String mastersBase = "";
		
		// If "NSE" occurs anywhere in the list, "NSE FO" is added. "BSE FO" is added only under
		// the BOLT configuration. For example, "NSE^BSE" without BOLT becomes three rows: NSE,
		// BSE, NSE FO. The file list needs one token for each row, because the loop takes one file
		// per row.
		if(exchangeList.indexOf("NSE") != -1) {
			addFO = true;
			exchangeList = exchangeList + "^" + "NSE FO";
		}
		
		if(exchangeList.indexOf("BSE") != -1) {
			if(mpApplet.receiveParams.configuration.equalsIgnoreCase("BOLT")) {
				addFO = true;	
				exchangeList = exchangeList + "^" + "BSE FO";
			}
		} 
		
		StringTokenizer stExchangeName = new StringTokenizer(exchangeList,"^,");
		StringTokenizer stFileName = new StringTokenizer(loadExchangeFileList,"^,");
		
		// The masters base defaults to ".", and a '/' is appended unless it already ends in '/' or
		// '\', so "." becomes "./".
		if((mastersBase = mpApplet.getMastersBase()) == null)
			mastersBase = ".";
		if(!mastersBase.endsWith("/"))
			if(!mastersBase.endsWith("\\"))
				mastersBase += "/";
		
		if(stExchangeName != null)
			countExchange = stExchangeName.countTokens();
		
		checkBox = new Checkbox[countExchange];
		labelExchange = new Label[countExchange];
		labelFileDates = new Label[countExchange];
		exchangeFileNames = new String[countExchange];
		
		setLayout(new BorderLayout());
		setBounds((getToolkit().getScreenSize().width - width)/2,
				(getToolkit().getScreenSize().height - height)/2,width,height);
		setResizable(false);
		addKeyListener(this);
		toFront();
		
		addWindowListener( new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				dispose();
				mpApplet.windowManager.requestFocusOnLastSelectedObject();
			}
		});
					
		setBackground(mpApplet.receiveParams.diagonosticsBGColor);
		setForeground(mpApplet.receiveParams.diagonosticsFGColor);
			
		Panel [] panel = new Panel[countExchange];	
		Panel northPanel = new Panel(new GridLayout(countExchange,3));
				
		for(int count = 0 ; count < countExchange ; count++)
		{
			// Files are consumed in the same order as exchange names, and each is prefixed with
			// the masters base.
			exchangeFileNames[count] = stFileName.nextToken();
			exchangeFileNames[count] = mastersBase + exchangeFileNames[count];
			panel[count] = new Panel();
			panel[count].setLayout(new GridLayout(1,2));
			checkBox[count] = new Checkbox();
			checkBox[count].addKeyListener(this);
			labelExchange[count] = new Label("",Label.CENTER);
			labelFileDates[count] = new Label();		
			
			File file = new File(exchangeFileNames[count]);
			// Shows the file's modification time in the local format, or "Not found." when the
			// file is absent.
			if(file.exists())
				labelFileDates[count].setText(new Date(file.lastModified()).toLocaleString());
			else
				labelFileDates[count].setText("Not found.");
			
			String exchange = stExchangeName.nextToken().toUpperCase().trim();
			labelExchange[count].setText(exchange);
			boolean exchangeLoaded = mpApplet.masterLoader.isExchangeLoaded(exchange.toUpperCase());
			// Every row starts checked. Rows whose exchange is already loaded are disabled, and
			// loadMasters and checkBeforeLoading both ignore them.
			checkBox[count].setState(true);
			if(exchangeLoaded) {
				checkBox[count].setEnabled(false);
			}
			panel[count].add(new Label());
			panel[count].add(checkBox[count]);
			northPanel.add(panel[count]);
			northPanel.add(labelExchange[count]);
			northPanel.add(labelFileDates[count]);		
		
		}
		add(northPanel,BorderLayout.NORTH);
		
		Panel southPanel = new Panel(new GridLayout(1,4,2,2));
		okButton  = new Button("OK");		
		okButton.addActionListener(this);
		okButton.addKeyListener(this);
		cancelButton = new Button("Cancel");
		cancelButton.addActionListener(this);
		cancelButton.addKeyListener(this);
		southPanel.add(new Label());	
		southPanel.add(new Label());	
		southPanel.add(okButton);
		southPanel.add(cancelButton);
		add(southPanel,BorderLayout.SOUTH);
		
		// Created here but not started. Thread.start works only once, and proceedLoading disables
		// OK before starting it.
		thread = new Thread(this,"ExchangeLoader");
	}
	
	public void run() {
		try 
		{
			// While this is true, Cancel and Escape return without closing the dialog.
			running = true;
			mpApplet.showStatus.setMessage("Loading Exchange Masters. Please wait...");
			loadMasters();
			dispose();
			stop();
			mpApplet.windowManager.requestFocusOnLastSelectedObject();
		}
		catch(Exception e)
		{
			// Clearing the flag after an error lets the user close the dialog again.
			running = false;
			mpApplet.showStatus.setMessage("Error in LoadExchangeMasters: " + e.getLocalizedMessage());
		}
	}
	
	private void stop() {
		try
		{
			running = false;
			if(thread != null)
			{	
				thread.stop();
			}
		}
		catch(Exception e)
		{	
			mpApplet.showStatus.setMessage("Error while stopping thread in LoadExchangeMasters:" + e.getLocalizedMessage());
		}	
	}
	
	private void loadMasters() {
		int count = 0;
	
		// Only checked, enabled rows get loader slots, numbered consecutively from 0. If NSE is
		// already loaded and BSE is checked, BSE gets slot 0. A label that matches none of the
		// four names, ignoring case, uses no slot.
		for(int i = 0 ; i < countExchange ; i++)
		{
			if(checkBox[i] != null && checkBox[i].getState() && checkBox[i].isEnabled())
			{	
				if(labelExchange[i].getText().equalsIgnoreCase("NSE")) 
				{
					if(!mpApplet.masterLoader.addExchangeLoader(count++,"NSE","com.belmebex.tradeanywhere.exchanges.NSEExchangeMaster",exchangeFileNames[i])) {
						mpApplet.showStatus("Unable to load NSE Master from " + exchangeFileNames[i]);
					}
				}
				else if(labelExchange[i].getText().equalsIgnoreCase("BSE")) 
				{
					if(!mpApplet.masterLoader.addExchangeLoader(count++,"BSE","com.belmebex.tradeanywhere.exchanges.BSEExchangeMaster",exchangeFileNames[i])) {
						mpApplet.showStatus("Unable to load BSE Master from " + exchangeFileNames[i]);
					} 
				}
				else if(labelExchange[i].getText().equalsIgnoreCase("NSE FO")) 
				{
					if(!mpApplet.masterLoader.addExchangeLoader(count++,"NSE FO","com.belmebex.tradeanywhere.exchanges.FONSEExchangeMaster",exchangeFileNames[i])) {
						mpApplet.showStatus("Unable to load NSE FO Master from " + exchangeFileNames[i]);
					}
				}
				else if(labelExchange[i].getText().equalsIgnoreCase("BSE FO")) 
				{
					if(!mpApplet.masterLoader.addExchangeLoader(count++,"BSE FO","com.belmebex.tradeanywhere.exchanges.FOBSEExchangeMaster",exchangeFileNames[i])) {
						mpApplet.showStatus("Unable to load BSE FO Master from " + exchangeFileNames[i]);
					}
				}
			}		
		}
		// Runs after every selected loader has been registered. A failed registration is reported
		// on the status line but does not stop the others.
		mpApplet.masterLoader.loadExchangeSecurityMaster();	
	}
	
	/**
	 * Loading starts only if at least one row is both checked and enabled; otherwise it just
	 * reports on the status line.
	 */
	private void checkBeforeLoading() {
		boolean exchangeSelected = false;
		
		for(int i = 0 ; i < countExchange ; i++)
		{
			if(checkBox[i] != null && checkBox[i].getState() && checkBox[i].isEnabled())
			{	
				exchangeSelected = true;
				break;
			}			
		}
		
		if(exchangeSelected) {
			proceedLoading();
		} else {			
			mpApplet.showStatus.setMessage("Can not proceed Exchange masters loading");
		}
	}
	
	public void proceedLoading() {
		okButton.setEnabled(false);
		thread.start();
	}
	
	public void actionPerformed(ActionEvent aE) {
		// The action commands are the button labels, so they are compared with "Cancel" and "OK",
		// ignoring case.
		if(aE.getActionCommand().equalsIgnoreCase("Cancel")) {
			if(running)
				return;
			stop();	
			dispose();
			mpApplet.showStatus.setMessage("");
			mpApplet.windowManager.requestFocusOnLastSelectedObject();
		}
		else if(aE.getActionCommand().equalsIgnoreCase("OK"))
			checkBeforeLoading();
	}

	public void keyTyped(KeyEvent kE) {
	}

	public void keyPressed(KeyEvent kE) {
			// Escape behaves like Cancel and Enter like OK, for keys on the dialog, its checkboxes
			// and its buttons.
			if(kE.getKeyCode() == KeyEvent.VK_ESCAPE) {
				if(running)
					return;
				stop();	
				dispose();
				mpApplet.showStatus.setMessage("");
				mpApplet.windowManager.requestFocusOnLastSelectedObject();
			} else if(kE.getKeyCode() == KeyEvent.VK_ENTER)
				checkBeforeLoading();
	}

	public void keyReleased(KeyEvent kE) {
	}
}
