/*
 * An AWT panel for picking an instrument: exchange, segment type and ticker, plus expiry date,
 * option type and strike price for derivatives. Item changes and key presses rebuild the dependent
 * choices. The values come from derivative keys in the applet's feed processor or from its expiry
 * maps. The panel then builds a contract id with getSID, "F:expiry" or "O:expiry:type:strike", and
 * passes exchange, ticker and id to the TickerPanelInterface's refreshReport. fillContracts fills
 * mapForExpiry and mapForOptionType, and the expiry and option-type handlers read them to narrow
 * the next choice. fillExchange should run first, because the strike widget and the Refresh button
 * join the grid only when it finds a first exchange.
 */
package com.belmebex.mp2kmobile;

import com.belmebex.ui.grid.GetTicker;
import com.belmebex.ui.grid.GetTickerInterface;
import com.belmebex.ui.grid.SelectRow;
import com.belmebex.ui.grid.SelectRowMem;
import com.belmebex.ui.grid.SelectRowURL;
import com.belmebex.util.DateString;
import com.belmebex.util.StringParser;
import com.belmebex.util.dataurl.DataURL;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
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
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * The panel registers itself as key, item, action and focus listener on its own widgets. As the
 * GetTickerInterface it also receives the pick made in the lookup dialog.
 */
public class TickerPanel extends Panel implements ActionListener, KeyListener, ItemListener, FocusListener, GetTickerInterface {

	/**
	 * Header labels for the first grid row, all drawn in the title colours taken from the applet
	 * parameters.
	 */
	private Label			lblExchange	= null, lblTicker = null, lblType = null, lblExpiryDate = null, lblOptionType = null,
			lblStrikePrice = null, lblblank = null;

	private Choice			chcExchange	= null, chcType = null, chcExpiryDate = null, chcOptionType = null,chcStrikePrice=null;
	/**
	 * Holds either a bare scrip or, for spreads, the whole "scrip~S:..." text. fillContracts
	 * overwrites it with the first matching derivative key.
	 */
	public TextField     txtTicker = null;
	/**
	 * Free-text strike entry, used in place of chcStrikePrice when the exchange's FO master is not
	 * loaded.
	 */
	public TextField     txtStrikePrice = null;
	
	
	private Button		btnHelp		= null, btnRefresh = null;

	/**
	 * The last SelectRow lookup dialog, used when the trading calls do not provide a GetTicker
	 * dialog.
	 */
	private SelectRow 	sR 			= null;
	private Color 		titleBGColor = Color.white, titleFGColor = Color.black;
	private MPApplet		mpApplet	= null;
	/**
	 * Maps each matched derivative key to its contract id text. It is filled in fillContracts and
	 * read nowhere in this class.
	 */
	private HashMap			mapForContract	= null;
	/**
	 * Key "UMC/O:expiry" maps to the '^'-joined option types seen for that expiry.
	 * tabPressedOnExpiryDate reads it.
	 */
	private HashMap			mapForExpiry	= null;
	/**
	 * Key "UMC/O:expiry:optType" maps to the '^'-joined strikes. tabPressedOnOptionType reads it.
	 */
	private HashMap			mapForOptionType	= null;
	/**
	 * Fallback option types, shown disabled when no FO master data is loaded for the exchange.
	 */
	private String			defaultOptions[]	= { "CE", "PE" };
	private TickerPanelInterface tickerInterface	= null;
	private GetTicker gT			= null;
	private int maxExpMonth			= 0;
	/**
	 * Set after the first fillDefaultContracts call, so CE/PE are not appended twice. setTicker
	 * also requires it before it fills option expiries.
	 */
	private boolean isOptionTyeSet  = false;
	/**
	 * Makes paint request focus for the ticker field only once.
	 */
	private boolean isFocusOnTxtTicker = false;
	   
	public TickerPanel() {

	}

	/**
	 * Builds both grid rows except their trailing cells. The strike widget and Refresh button are
	 * added later by fillDefaultContracts.
	 */
	public TickerPanel(TickerPanelInterface tI, MPApplet myApplet) {
		tickerInterface = tI;
		mpApplet = myApplet;

		titleBGColor = mpApplet.receiveParams.getTickerPanelColors("TitleBGColor");
		titleFGColor = mpApplet.receiveParams.getTickerPanelColors("TitleFGColor");

		// Six columns when the assigned exchange list contains HOSTC or HASTC, because the Option
		// Type column is then left out; otherwise seven. Only a match after index 0 counts:
		// indexOf(...) > 0 is false when the list starts with "HOSTC".
		if(mpApplet.assignedExchangeList.toUpperCase().indexOf("HOSTC")>0||mpApplet.assignedExchangeList.toUpperCase().indexOf("HASTC")>0)
			setLayout(new GridLayout(2, 6));
		else
			setLayout(new GridLayout(2, 7));
		addKeyListener(this);
		addFocusListener(this);

		lblExchange = new Label("Exchange", Label.CENTER);
		lblExchange.setBackground(titleBGColor);
		lblExchange.setForeground(titleFGColor);
		
		lblType = new Label("Type", Label.CENTER);
		lblType.setBackground(titleBGColor);
		lblType.setForeground(titleFGColor);
		
		lblTicker = new Label("Ticker", Label.CENTER);
		lblTicker.setBackground(titleBGColor);
		lblTicker.setForeground(titleFGColor);
		
		lblExpiryDate = new Label("Expiry Date", Label.CENTER);
		lblExpiryDate.setBackground(titleBGColor);
		lblExpiryDate.setForeground(titleFGColor);
		
		lblOptionType = new Label("Option Type", Label.CENTER);
		lblOptionType.setBackground(titleBGColor);
		lblOptionType.setForeground(titleFGColor);
		
		lblStrikePrice = new Label("Strike Price", Label.CENTER);
		lblStrikePrice.setBackground(titleBGColor);
		lblStrikePrice.setForeground(titleFGColor);
		
		lblblank = new Label();
		lblblank.setBackground(titleBGColor);
		lblblank.setForeground(titleFGColor);
		
		

		chcExchange = new Choice();
		chcExchange.addKeyListener(this);
		chcExchange.addItemListener( this);

		chcType = new Choice();
		chcType.addKeyListener(this);
		chcType.addItemListener( this);

		chcExpiryDate = new Choice();
		chcExpiryDate.addKeyListener(this);
		chcExpiryDate.addItemListener(this);

		chcOptionType = new Choice();
		chcOptionType.addKeyListener(this);
		chcOptionType.addItemListener(this);
		
		chcStrikePrice = new Choice();
		chcStrikePrice.addKeyListener(this);
		chcStrikePrice.addItemListener(this);
		
		txtStrikePrice = new TextField();
		txtStrikePrice.addKeyListener(this);
		txtStrikePrice.addFocusListener(this);


		txtTicker = new TextField();
		txtTicker.addFocusListener(this);

		txtTicker.addKeyListener(this);

		btnHelp = new Button("?");
		btnHelp.addKeyListener(this);
		btnHelp.addActionListener(this);
		
		btnRefresh = new Button("Refresh");
		btnRefresh.addKeyListener(this);
		btnRefresh.addActionListener(this);

		// tickHelpPanel uses a null layout, so these absolute bounds alone place the ticker field
		// and the "?" button inside that one grid cell.
		txtTicker.setBounds(0, 0, 65, 20);
		btnHelp.setBounds(61, 0, 15, 20);

		Panel tickHelpPanel = new Panel();
		tickHelpPanel.addKeyListener(this);
		tickHelpPanel.setLayout(null);
		tickHelpPanel.add(txtTicker);
		tickHelpPanel.add(btnHelp);

		// Header order must match the order of the second-row widgets added below, since
		// GridLayout fills cells in add order.
		add(lblExchange);
		add(lblType);
		add(lblTicker);
		add(lblExpiryDate);
		if(mpApplet.assignedExchangeList.toUpperCase().indexOf("HOSTC")<=0&&mpApplet.assignedExchangeList.toUpperCase().indexOf("HASTC")<=0)
			add(lblOptionType);
		add(lblStrikePrice);
		
		
		add(lblblank);
		
		
		

		// Second row. Strike and Refresh are appended by fillDefaultContracts, which completes the
		// row.
		add(chcExchange);
		add(chcType);
		add(tickHelpPanel);
		add(chcExpiryDate);
		if(mpApplet.assignedExchangeList.toUpperCase().indexOf("HOSTC")<=0&&mpApplet.assignedExchangeList.toUpperCase().indexOf("HASTC")<=0)
		add(chcOptionType);

	}

	/**
	 * Chooses the strike widget from whether "<exchange> FO" master data is loaded. If it is not,
	 * a free-text strike field is shown and the fallback option types stay disabled. If it is, a
	 * strike choice is shown, disabled until contracts are filled.
	 */
	private void fillDefaultContracts(String exchange) {
		int i = 0;
		boolean exchangeLoaded = false;
		if (mpApplet.masterLoader != null)
			exchangeLoaded = mpApplet.masterLoader.isExchangeLoaded(exchange + " FO");

		if (!exchangeLoaded) {
			if(!isOptionTyeSet)
			{
			for (i = 0; i < defaultOptions.length; i++)
				chcOptionType.addItem(defaultOptions[i]);
			}
			chcOptionType.setEnabled(false);
			chcExpiryDate.setEnabled(false);
			
			txtStrikePrice.setEnabled(true);
			txtStrikePrice.setVisible(true);
			chcStrikePrice.setVisible(false);
			
			add(txtStrikePrice);
			
			
		 
		} else {
			// Master data is loaded, so strikes come from fillContracts and tabPressedOnOptionType
			// into this choice.
			add(chcStrikePrice);
			
			txtStrikePrice.setVisible(false);
			chcStrikePrice.setEnabled(false);
			
			chcStrikePrice.setVisible(true);
		}
		
		// Sets the enabled state of the contract fields to match the segment type currently
		// selected.
		changeType();
		
		// Adding Refresh last makes it the final cell of the second row. It is enabled only for
		// BSE, the only exchange handled by registerMDepthForBse's lookup.
		add(btnRefresh);
		if(exchange!=null&&exchange.trim().equalsIgnoreCase("BSE"))
			btnRefresh.setEnabled(true);
		else
			btnRefresh.setEnabled(false);
		
	}

	/**
	 * Splits the '^'-separated list into the exchange choice and refills the type choice from the
	 * applet's feature flags. For example, "NSE^BSE" lists NSE and BSE, then calls
	 * fillDefaultContracts("NSE").
	 */
	public void fillExchange(String exchangeList) {
	
		String firstExchange = "";
		String tmpExchange = null;
		StringTokenizer st = new StringTokenizer(exchangeList, "^");
		chcType.removeAll();
		chcExchange.removeAll();

		if (st != null) {
			if (st.hasMoreTokens()) {
				firstExchange = st.nextToken();
				if (firstExchange == null) 
				{}
				else 
				{
					// A leading FONSE token is not listed. It is still kept as firstExchange and
					// passed to fillDefaultContracts below.
					if(!firstExchange.trim().equalsIgnoreCase("FONSE"))	
					chcExchange.addItem(firstExchange);
				}
			}
			while (st.hasMoreTokens()) {
				tmpExchange = st.nextToken();
				if (tmpExchange == null) 
				{}
				else 
				{
					chcExchange.addItem(tmpExchange);
				}
			}
		}
		// Type entries appear only for enabled features. FUTURE, OPTION, FUTCOM and COM are
		// omitted on HOSTC/HASTC lists, using the same index > 0 test as the constructor.
		if(MPApplet.ParametersInfo.CASH)
			chcType.add("CASH");
		
		if(mpApplet.assignedExchangeList.toUpperCase().indexOf("HOSTC")<=0&&mpApplet.assignedExchangeList.toUpperCase().indexOf("HASTC")<=0) {
			if(MPApplet.ParametersInfo.FUTURES)
			chcType.add("FUTURE");

			if(MPApplet.ParametersInfo.OPTIONS)
				{
				chcType.add("OPTION");
				}

			if(MPApplet.ParametersInfo.FUTCOM)
				chcType.add("FUTCOM");

			if(MPApplet.ParametersInfo.COM)
				chcType.add("COM");

		}
		// An empty exchange list skips fillDefaultContracts, so the strike widget and Refresh
		// button are never added.
		if (!firstExchange.equalsIgnoreCase("")) {
			fillDefaultContracts(firstExchange);
			isOptionTyeSet = true;
			
		}
	}

	/**
	 * Rebuilds the type choice from the exchange's ExchangeAttributes, looked up by the
	 * upper-cased name. exchange must not be null: the else branch and the final BSE test both
	 * call trim on it.
	 */
	public void setExchange(String exchange) {
		chcType.getSelectedItem();
		chcType.removeAll();

		chcExchange.select(exchange);
		ExchangeAttributes eA = null;
		// NSE and BSE list product types. NSE with futures enabled also appends the product types
		// of its FONSE entry.
		if (exchange!=null && (exchange.equalsIgnoreCase("NSE") || exchange.equalsIgnoreCase("BSE"))) {
			eA = ((ExchangeAttributes) (mpApplet.tradingCalls.getExchangePropertiesMap()).get(exchange.trim().toUpperCase()));
			if (eA != null) {
				StringTokenizer st = new StringTokenizer(eA.getExchangeProductTypesList(), "^");
				while (st.hasMoreTokens()) {
					chcType.addItem(st.nextToken().toUpperCase());
				}
			}
			if (exchange.equalsIgnoreCase("NSE")&&MPApplet.ParametersInfo.FUTURES) {
				exchange = "FO" + exchange.trim().toUpperCase();
				eA = ((ExchangeAttributes) (mpApplet.tradingCalls.getExchangePropertiesMap()).get(exchange.trim().toUpperCase()));
				if (eA != null) {
					StringTokenizer st = new StringTokenizer(eA.getExchangeProductTypesList(), "^");
					while (st.hasMoreTokens()) {
						chcType.addItem(st.nextToken().toUpperCase());
					}
				}
				
			}
		} else {
			// Any other exchange lists its derivative instruments instead of product types.
			eA = ((ExchangeAttributes) (mpApplet.tradingCalls.getExchangePropertiesMap()).get(exchange.trim().toUpperCase()));
			if (eA != null) {
				StringTokenizer st = new StringTokenizer(eA.getExchangeDerivativeInstrumentsList(), "^");
				while (st.hasMoreTokens()) {
					chcType.addItem(st.nextToken().toUpperCase());
				}
			}
		}
		if (!exchange.trim().equalsIgnoreCase("BSE"))
			btnRefresh.setEnabled(false);
		else
			btnRefresh.setEnabled(true);
	}

	/**
	 * Parses a ticker of the form "scrip" or "scrip~segment:expiry:optType:strike" and selects the
	 * matching choices. For example, "ABC~O:d:CE:100" selects OPTION, then expiry d, type CE and
	 * strike 100.
	 */
	public void setTicker(String ticker)
	{

		String sID = "";
		String fo = "";
		String scrip = "";
		String expDate = "";
		String optType = "";
		String stkPrice = "";
		StringTokenizer st = null;
		String exchange = null, segment = null;
		boolean isIndices = false;

		st = new StringTokenizer(ticker, "~");// ticker includes scrip,
												// exchange code and other info
												// for filling different
												// choices
		if (st.countTokens() == 1) {
			// A single token is a plain scrip. The MCX, NCDEX, NMCE and ACE exchanges select COM,
			// any other exchange selects CASH, and the contract fields are disabled.
			txtTicker.setText(st.nextToken());
			if(chcExchange!=null && (chcExchange.getSelectedItem().trim().equalsIgnoreCase("MCX") || chcExchange.getSelectedItem().trim().equalsIgnoreCase("NCDEX") || chcExchange.getSelectedItem().trim().equalsIgnoreCase("NMCE")|| chcExchange.getSelectedItem().trim().equalsIgnoreCase("ACE")))
				chcType.select("COM");
			else
				chcType.select("CASH");
			showContractFields(false, false);
		} else {
			
			scrip = st.nextToken();
			// Spread tickers keep the whole "~S:" text in the field; other tickers keep only the
			// scrip.
			txtTicker.setText(ticker.indexOf("~S:")!=-1?ticker:scrip);

			sID = st.nextToken();
			// st now walks the colon fields of the contract id. The expiry, option type and strike
			// reads after this if-block continue from where the segment letter left off.
			st = new StringTokenizer(sID, ":");

			if (st != null && st.hasMoreTokens()) {
				fo = st.nextToken().toUpperCase();
				// The first letter of the segment field picks the branch: S for spread, F for
				// future, O for option.
				if (fo.startsWith("S")) {
					chcType.select("SPREAD");
					if(mpApplet.derivativeExpDateMap!=null)
					{
						exchange = chcExchange.getSelectedItem().trim();
						segment = chcType.getSelectedItem();
						String tmpsymbol = txtTicker.getText().trim().toUpperCase();
						// For NSE, derivative expiries are stored under "FONSE", so the exchange
						// key is prefixed before the expiry map lookup.
						if(exchange.equalsIgnoreCase("NSE"))
						{
							exchange = "FO" + exchange;
						}
						Map expiryMap = mpApplet.getExpiryMap(exchange, segment, tmpsymbol);
						if(expiryMap!=null)
						{
							List sortedOptionList = DateString.sort(expiryMap.keySet());
							if(chcExpiryDate!=null)
							{
								chcExpiryDate.removeAll();

								Iterator itr = sortedOptionList.iterator();
								while(itr.hasNext())
								{
									chcExpiryDate.addItem((((DateString)itr.next()).getDateString()));
								}
							}
						}
					}
					
					showContractFields(true, true);
				} else if (fo.startsWith("F")) {
					// Commodity exchanges map futures to FUTCOM, CDNSE and MCXSX to FUTCUR, and
					// all others to FUTURE.
					exchange = chcExchange.getSelectedItem().trim();
					if(chcExchange!=null && (exchange.equalsIgnoreCase("MCX") || exchange.equalsIgnoreCase("NCDEX") || exchange.equalsIgnoreCase("NMCE")|| exchange.equalsIgnoreCase("ACE")))
						chcType.select("FUTCOM");
					else if(exchange.equalsIgnoreCase("CDNSE") || exchange.equalsIgnoreCase("MCXSX"))
						chcType.select("FUTCUR");
					else
						chcType.select("FUTURE");
					
					if(mpApplet.derivativeExpDateMap!=null)
					{
						segment = chcType.getSelectedItem();
						// A scrip listed in IndicesNameToTicker is looked up by its mapped index
						// name, with an IDX segment.
						String tmpsymbol = mapTickerToIndex(scrip.trim());
						if(tmpsymbol!=null && !tmpsymbol.equalsIgnoreCase(""))
							isIndices = true;
						
						if(exchange.equalsIgnoreCase("NSE"))
						{
							exchange = "FO" + exchange;
							// NSE segment names are refined. FUTURE becomes FUTIDX or FUTSTK and
							// any other type becomes OPTIDX or OPTSTK; for example, an index
							// future on NSE looks up ("FONSE", "FUTIDX", mapped name).
							segment = (segment.equalsIgnoreCase("FUTURE") ? (isIndices ? "FUTIDX" : "FUTSTK") : (isIndices ? "OPTIDX" : "OPTSTK"));
						}
							
					
						Map expiryMap = mpApplet.getExpiryMap(exchange, segment, isIndices ? tmpsymbol : scrip);
						if(expiryMap!=null)
						{
							List sortedOptionList = DateString.sort(expiryMap.keySet());
							if(chcExpiryDate!=null)
							{
								chcExpiryDate.removeAll();
							
								Iterator itr = sortedOptionList.iterator();
								while(itr.hasNext())
								{
									chcExpiryDate.addItem((((DateString)itr.next()).getDateString()));
								}
							}
						}
					}
					
					
					showContractFields(true, true);
				} else if (fo.startsWith("O")) {
					exchange = chcExchange.getSelectedItem().trim();
					if(chcExchange!=null && (exchange.equalsIgnoreCase("CDNSE") || exchange.equalsIgnoreCase("MCXSX")))
						chcType.select("OPTCUR");
					else
						chcType.select("OPTION");

					// Option expiries are loaded and the option fields enabled only for NSE, CDNSE
					// or MCXSX, and only after fillExchange has run.
					if (isOptionTyeSet && (exchange.equalsIgnoreCase("NSE") || exchange.equalsIgnoreCase("CDNSE") || exchange.equalsIgnoreCase("MCXSX"))) 
					{
						segment = chcType.getSelectedItem();
					    
					if(mpApplet.derivativeExpDateMap!=null)
					{
						exchange = chcExchange.getSelectedItem();
						String tmpsymbol = mapTickerToIndex(scrip.trim());
						if(tmpsymbol!=null && !tmpsymbol.equalsIgnoreCase(""))
							isIndices = true;
						
						if(exchange.equalsIgnoreCase("NSE"))
						{
							exchange = "FO" + exchange;
							segment = (segment.equalsIgnoreCase("FUTURE") ? (isIndices ? "FUTIDX" : "FUTSTK") : (isIndices ? "OPTIDX" : "OPTSTK"));
						}
							
					
						Map expiryMap = mpApplet.getExpiryMap(exchange, segment, isIndices ? tmpsymbol : scrip);
						if(expiryMap!=null)
						{
							List sortedOptionList = DateString.sort(expiryMap.keySet());
							if(chcExpiryDate!=null)
							{
								chcExpiryDate.removeAll();
							
								Iterator itr = sortedOptionList.iterator();
								while(itr.hasNext())
								{
									chcExpiryDate.addItem((((DateString)itr.next()).getDateString()));
								}
							}
						}
					}
						showContractFields(true, false);
						}
					
					}
				
			}
			
			// Remaining colon fields are applied in order: expiry, option type, strike. A shorter
			// id such as "F:d" stops after the expiry.
			if (st != null && st.hasMoreTokens()) {
				expDate = st.nextToken().trim().toUpperCase();
				chcExpiryDate.select(expDate);
			}
			if (st != null && st.hasMoreTokens()) {
				optType = st.nextToken();
				chcOptionType.select(optType);
			}
			if (st != null && st.hasMoreTokens()) {
				stkPrice = st.nextToken();
				// The strike goes to whichever strike widget is currently visible.
				if(chcStrikePrice.isVisible())
					chcStrikePrice.select(stkPrice);
				else if(txtStrikePrice.isVisible())
					txtStrikePrice.setText(stkPrice);
			}
		}
	}

	/**
	 * setExchange runs first so the type choice is rebuilt before fillContracts reads it.
	 * fillContracts gets only the part of ticker before '~', while setTicker receives the full
	 * string.
	 */
	public void selectExchangeScrip(String exchange, String ticker, boolean fillContracts) {
		setExchange(exchange);
		String tmpTicker = ticker.indexOf("~")>=0?ticker.substring(0,ticker.indexOf("~")):ticker;
		if (fillContracts)
			fillContracts(exchange, tmpTicker);
		
		setTicker(ticker);
	}

	/**
	 * Fills the expiry, option type and strike choices and the lookup maps from the feed
	 * processor's derivative keys at or after ticker. Only keys for the first scrip that starts
	 * with ticker are used. The maps are reset even when it returns early.
	 */
	private void fillContracts(String exchange, String ticker) {
		String firstUMC = null;
		String UMC = null, sID = null, fo = null, expDate = null, optType = null, stkPrice = null, expDateTotal = null, optTypeTotal = null, stkPriceTotal = null;
		String segmentChoice = "";
		Iterator iterator = null;
		mapForContract = new HashMap();
		mapForExpiry = new HashMap();
		mapForOptionType = new HashMap();
		boolean exchangeLoaded = false;
		if (mpApplet.masterLoader != null)
			exchangeLoaded = mpApplet.masterLoader.isExchangeLoaded(exchange + " FO");
		// Without "<exchange> FO" master data nothing is filled, and the maps stay empty.
		if (!exchangeLoaded)
		{
			return;
		}
		ticker = ticker.toUpperCase();
		
		// On exchanges other than NSE, when BSE derivatives are off, segmentChoice stays "". That
		// value passes the cash test below and opens the fields in option mode.
		if(exchange.equalsIgnoreCase("NSE") || MPApplet.ParametersInfo.BSEDERIVATIVE)
			segmentChoice = chcType.getSelectedItem().trim();
	
		
		// Spot, commodity and cash segments have no contracts to list.
		if(segmentChoice.equalsIgnoreCase("SPOT") || segmentChoice.equalsIgnoreCase("COM") || segmentChoice.equalsIgnoreCase("CASH"))
			return;
	


		showContractFields(true, segmentChoice.startsWith("F"));

		chcExpiryDate.removeAll();
		chcStrikePrice.removeAll();
		chcOptionType.removeAll();

		// Each key looks like "<4-char prefix><UMC>/<contract id>". The id is "F:expiry" or
		// "O:expiry:optType:strike".
		iterator = mpApplet.feedProcessor.findDerivativesUMCKeysGTE(exchange, ticker);

		while (iterator.hasNext()) {
			UMC = (String) iterator.next();

			if (UMC == null) continue;

			StringTokenizer st = new StringTokenizer(UMC, "/");
			UMC = st.nextToken();
			// Drops the first four characters of the part before '/', leaving the scrip name that
			// is compared with ticker.
			UMC = UMC.substring(4);
			// Only the first scrip that starts with ticker is used; later matching scrips are
			// skipped. The first key that does not match ends the loop.
			if (UMC.toLowerCase().startsWith(ticker.toLowerCase())) {
				if (firstUMC == null)
					firstUMC = UMC;
				else
				if(!firstUMC.equalsIgnoreCase(UMC))
					continue;
				// Expiries are collected from every contract of the scrip, futures and options
				// alike.
				sID = st.nextToken();
				mapForContract.put(UMC, sID);

				StringTokenizer sIDToken = new StringTokenizer(sID, ":");
				fo = sIDToken.nextToken();
				expDate = sIDToken.nextToken();

				if (expDateTotal == null) {
					expDateTotal = expDate + "^";
					chcExpiryDate.addItem(expDate);
				} else {
					// Duplicates are detected by substring search in the '^'-joined text, so a
					// value contained in an earlier one is not added again. The same rule applies
					// to option types below; strikes are matched as whole '^'-separated tokens.
					if (expDateTotal.indexOf(expDate) == -1) chcExpiryDate.addItem(expDate);
					expDateTotal += expDate + "^";
				}
				// strike prices and option types are only split for option contracts
				if (fo.equalsIgnoreCase("O") && (segmentChoice.equalsIgnoreCase("OPTION") || segmentChoice.equalsIgnoreCase("OPTCUR"))) {

					showContractFields(true, false);

					optType = sIDToken.nextToken();
					if (optTypeTotal == null) {
						optTypeTotal = optType + "^";
						chcOptionType.addItem(optType);
					} else {
						if (optTypeTotal.indexOf(optType) == -1) chcOptionType.addItem(optType);
						optTypeTotal += optType + "^";
					}
					stkPrice = sIDToken.nextToken();
					if (stkPriceTotal == null) {
						stkPriceTotal = stkPrice + "^";
						chcStrikePrice.addItem(stkPrice);
					} else {
						if (("^" + stkPriceTotal).indexOf("^" + stkPrice + "^") == -1) chcStrikePrice.addItem(stkPrice);
						stkPriceTotal += stkPrice + "^";
					}

					// Records which option types exist for this expiry. tabPressedOnExpiryDate
					// later fills the option-type choice from it.
					String tmpOpt = (String) mapForExpiry.get(UMC + "/" + fo + ":" + expDate);
					if (tmpOpt == null)
						mapForExpiry.put(UMC + "/" + fo + ":" + expDate, optType);
					else if (tmpOpt.indexOf(optType) == -1)
						mapForExpiry.put(UMC + "/" + fo + ":" + expDate, tmpOpt + "^" + optType);

					// Strikes are stored per expiry and option type, and deduplicated as whole '^'
					// tokens. For example, "100" and "1000" stay distinct because "^100^" does not
					// contain "^1000^".
					String tmpStk = (String) mapForOptionType.get(UMC + "/" + fo + ":" + expDate + ":" + optType);
					if (tmpStk == null)
						mapForOptionType.put(UMC + "/" + fo + ":" + expDate + ":" + optType, stkPrice);
					else if (("^" + tmpStk + "^").indexOf("^" + stkPrice + "^") == -1) mapForOptionType.put(UMC + "/" + fo + ":" + expDate + ":" + optType, tmpStk + "^" + stkPrice);
				}
			} else {
				// No key matched at all, so focus moves to the "?" lookup button.
				if(firstUMC==null)
				btnHelp.requestFocus();
				break;
			}
		}

		// Completes the ticker field with the matched scrip name.
		txtTicker.setText(firstUMC);

	}

	/**
	 * FO with future enables only expiry. FO without future enables expiry, option type and
	 * strike. Not FO disables all three. Lists are cleared only when the strike choice, not the
	 * text field, is showing.
	 */
	private void showContractFields(boolean FO, boolean future) {
		if (FO && future) {
			chcExpiryDate.setEnabled(true);
			chcOptionType.setEnabled(false);
			if(chcStrikePrice.isVisible())
			{
				chcOptionType.removeAll();
				chcStrikePrice.removeAll();
				chcStrikePrice.setEnabled(false);
			}
			else
			{
				txtStrikePrice.setEnabled(false);
			}
		}
		if (FO && !future) {
			
			// For NSE and CDNSE the option types come from ExchangeAttributes (FONSE for NSE) and
			// replace any types already listed. This compare has no trim, unlike the lookup below.
			if(chcExchange!=null && (chcExchange.getSelectedItem().equalsIgnoreCase("NSE") || chcExchange.getSelectedItem().equalsIgnoreCase("CDNSE")))
			{
				chcOptionType.removeAll();
				
				String exchange = chcExchange.getSelectedItem().trim().toUpperCase();
				if (exchange.equalsIgnoreCase("NSE"))
				{
					exchange = "FO" + exchange;
				}
				ExchangeAttributes eA = ((ExchangeAttributes) (mpApplet.tradingCalls.getExchangePropertiesMap()).get(exchange.trim().toUpperCase()));
				if (eA != null) {
					StringTokenizer st = new StringTokenizer(eA.getExchangeOptionTypesList(), "^");
					while (st.hasMoreTokens()) {
						chcOptionType.addItem(st.nextToken().toUpperCase());
					}
				}
			}
			
			
			
			chcOptionType.setEnabled(true);
			chcExpiryDate.setEnabled(true);
			if(chcStrikePrice.isVisible())
				chcStrikePrice.setEnabled(true);
			else	txtStrikePrice.setEnabled(true);
		}
		// Cash and commodity mode. In free-text strike mode the expiry and option lists are only
		// disabled, not cleared.
		if (!FO) {
			chcExpiryDate.setEnabled(false);
			chcOptionType.setEnabled(false);
			if(chcStrikePrice.isVisible())
			{
				chcExpiryDate.removeAll();
				chcOptionType.removeAll();
				chcStrikePrice.removeAll();
				chcStrikePrice.setEnabled(false);
			}
			else
				txtStrikePrice.setEnabled(false);
		}
	}


	/**
	 * Builds the contract id for the current selection. It returns "F:expiry" for futures and
	 * "O:expiry:optType:strike" for options. It returns null for cash, COM, other types, or BSE
	 * without derivatives, and INVALID_CONTRACT with a status message when required parts are
	 * missing.
	 */
	private String getSID() {
		String expDate = null, stkPrice = null,optType = null;
		
		if(txtTicker.getText().trim().equalsIgnoreCase(""))
		{
			mpApplet.showStatus.setMessage("No Tickername specified");
			return INVALID_CONTRACT;
		
		}
		// A null id tells refreshReport to treat the ticker as a cash instrument.
		if(chcExchange.getSelectedItem().equalsIgnoreCase("BSE") && !MPApplet.ParametersInfo.BSEDERIVATIVE)
			return null;
		
		if(chcType.getSelectedItem().equalsIgnoreCase("CASH") || chcType.getSelectedItem().equalsIgnoreCase("COM"))
			return null;
		
		if (chcType.getSelectedItem().equalsIgnoreCase("FUTURE") || chcType.getSelectedItem().equalsIgnoreCase("FUTCOM")|| chcType.getSelectedItem().equalsIgnoreCase("FUTCUR")) 
		{
			if (chcExpiryDate.getSelectedIndex() != -1)	expDate = chcExpiryDate.getSelectedItem().trim();
			
			if (expDate == null || expDate.equalsIgnoreCase("")) 
			{
				mpApplet.showStatus.setMessage("No Future Contracts for " + txtTicker.getText());
				return INVALID_CONTRACT;
			} else
				mpApplet.showStatus.setMessage("");
			
			// For example, FUTURE with expiry d selected returns "F:d".
			return "F:" + expDate;
		}
		else if (chcType.getSelectedItem().equalsIgnoreCase("OPTION") || chcType.getSelectedItem().equalsIgnoreCase("OPTCUR")) 
		{
			if (chcExpiryDate.getSelectedIndex() != -1)	expDate = chcExpiryDate.getSelectedItem().trim();
			if (chcOptionType.getSelectedIndex() != -1)	optType = chcOptionType.getSelectedItem().trim();
			// The strike is read from the choice when it is visible and has a selection; otherwise
			// it is read from the text field.
			if(chcStrikePrice.isVisible() && chcStrikePrice.getSelectedIndex() != -1)
				stkPrice = chcStrikePrice.getSelectedItem().trim();
			else 
				stkPrice = txtStrikePrice.getText().trim();

			// An empty part makes the option invalid. Focus goes to the strike field if it is
			// empty, otherwise back to the ticker.
			if (expDate == null || expDate.equalsIgnoreCase("") || optType == null || optType.equalsIgnoreCase("") || stkPrice == null || stkPrice.equalsIgnoreCase("")) 
			{
				mpApplet.showStatus.setMessage("No Option Contracts for " + txtTicker.getText() + " , ExpiryDate:" + expDate);
				txtStrikePrice.setEnabled(true);
				if(txtStrikePrice.getText().equalsIgnoreCase(""))
					txtStrikePrice.requestFocus();
				else
					txtTicker.requestFocus();
				return INVALID_CONTRACT;
			}
			else
			{
				mpApplet.showStatus.setMessage("");
				return "O:" + expDate + ":" + optType + ":" + stkPrice;
			}
		}
		return null;
	}
	/**
	 * Sentinel compared case-insensitively by every caller, which then skips refreshReport. Any
	 * other value, including null, is forwarded.
	 */
	private final String INVALID_CONTRACT="Invalid Contract$";
	/**
	 * Each choice change resets the window manager's timer. It updates the dependent choices and
	 * ends by sending the recomputed contract to refreshReport unless getSID reports it invalid.
	 */
	public void itemStateChanged(ItemEvent iE) {
		if(mpApplet!=null)
			mpApplet.windowManager.resetTimer();
		String sID = null;

		if (iE.getSource() == chcType) {
			if(!chcType.getSelectedItem().equalsIgnoreCase("SPOT") && !chcType.getSelectedItem().equalsIgnoreCase("COM")&& !chcType.getSelectedItem().equalsIgnoreCase("CASH"))
			{
				showContractFields(true, chcType.getSelectedItem().trim().startsWith("F"));
				fillContracts(chcExchange.getSelectedItem(), txtTicker.getText().trim());
				
				// fillOptionExpiryMonths runs after fillContracts. When the applet has a
				// derivative expiry map, its list replaces the expiries that fillContracts added.
				if(txtTicker.getText().trim()!=null && !txtTicker.getText().trim().equalsIgnoreCase(""))
					fillOptionExpiryMonths(chcExchange.getSelectedItem(), chcType.getSelectedItem(), txtTicker.getText().trim());
			}
			else
			{
				showContractFields(false, false);
			}
		} else if (iE.getSource() == chcExchange) {
			// An exchange change rebuilds the type choice, then the contract lists for the ticker
			// already typed.
			setExchange(chcExchange.getSelectedItem());
			fillContracts(chcExchange.getSelectedItem(), txtTicker.getText().trim());
			
		}
		else if(iE.getSource()==chcExpiryDate){
			tabPressedOnExpiryDate();
			}
		else if(iE.getSource()==chcOptionType){
			tabPressedOnOptionType();
		}


		// Runs for every source, including the expiry and option-type handlers above.
		sID = getSID();
		if(sID!=null && sID.equalsIgnoreCase(INVALID_CONTRACT))	;
		else		
			tickerInterface.refreshReport(chcExchange.getSelectedItem(), txtTicker.getText().trim(), sID);
	}
	
	/**
	 * "?" opens a ticker lookup; Refresh registers market depth for the typed scrip. The key
	 * handler repeats this flow for Enter or space on the buttons.
	 */
	public void actionPerformed(ActionEvent aE) {
		if(mpApplet!=null)
			mpApplet.windowManager.resetTimer();
		if (aE.getSource() == btnHelp) {
			// When the trading calls offer a GetTicker dialog, one non-modal instance is reused.
			// Its choice comes back later through insertNewTicker.
			if (mpApplet.tradingCalls != null && mpApplet.tradingCalls.gT) 
			{
				if (gT != null && gT.isShowing()) 
				{
					gT.toFront();
				} 
				else 
				{
					gT = mpApplet.tradingCalls.getTicker(mpApplet.windowManager.menuFrame, mpApplet.receiveParams.selectRowURL, mpApplet.assignedExchangeList, mpApplet.showStatus, 0, 0, getToolkit().getScreenSize().width, getToolkit().getScreenSize().height, true, mpApplet, mpApplet.receiveParams.newDerivativeFeed, mpApplet.receiveParams.maxExpiryMonths);
					gT.selectExchange(chcExchange.getSelectedItem().toUpperCase().trim(), false);
					gT.setAddAll(false);
					gT.setModal(false);
					// Registers this panel as the receiver of the selected ticker.
					gT.setGetTickerInterface(this,1);
					gT.setVisible(true);
				}
			} 
			else 
			{
				// Without GetTicker, a SelectRow dialog is used. It is the in-memory variant when
				// the exchange's master (not "<exchange> FO") is loaded, and the URL variant
				// otherwise.
				boolean isFromMem = false;
				Frame wnd = new Frame();
				wnd.setVisible(false);

				boolean exchangeLoaded = false;
				if (mpApplet.masterLoader != null)
					exchangeLoaded = mpApplet.masterLoader.isExchangeLoaded(chcExchange.getSelectedItem().toUpperCase().trim());
				if (exchangeLoaded) {
					isFromMem = true;
					sR = new SelectRowMem(wnd, "", chcExchange.getSelectedItem(), txtTicker.getText().trim(), false, mpApplet, "", true, false);
				} else
					sR = new SelectRowURL(wnd, mpApplet.receiveParams.selectRowURL, chcExchange.getSelectedItem(), txtTicker.getText().trim(), false, mpApplet, "", true, null, false);
				// Centres the dialog as if it were 400 by 150 pixels.
				sR.setLocation((getToolkit().getScreenSize().width - 400) / 2, (getToolkit().getScreenSize().height - 150) / 2);
				sR.show();
				wnd.dispose();

				// The selection is read as soon as show() returns. A null result leaves the panel
				// unchanged.
				String tmpTicker = sR.getSelectedRow();
				if (tmpTicker == null) return;
				setTickerValue(tmpTicker);
			}
		}
		
		// Exceptions from market depth registration are caught and dropped.
		if(aE.getSource()==btnRefresh){
			try{
				registerMDepthForBse(chcExchange.getSelectedItem(), txtTicker.getText().trim());
			}catch (Exception e) {	}
			
		}
	}

	/**
	 * GetTicker callback. Only the ticker text is used; rowNo and exchange are ignored.
	 */
	public void insertNewTicker(int rowNo, String exchange, String ticker) {
		setTickerValue(ticker);
		
	}
	public void cancelOperation() {
		
	}
	/**
	 * Applies a ticker chosen in a lookup dialog and refreshes the report with its contract id.
	 */
	private void setTickerValue(String tmpTicker)
	{
		String sID = null;
		// With removeBracesInGetTicker set, text from the first '(' on is cut. For example, "ABC
		// (X)" becomes "ABC ".
		if (MPApplet.ParametersInfo.removeBracesInGetTicker && tmpTicker.indexOf("(")!=-1) 
		{
			tmpTicker = tmpTicker.substring(0, tmpTicker.indexOf("("));
		}

		setTicker(tmpTicker);

			sID = getSID();
			if (sID != null && sID.equalsIgnoreCase(INVALID_CONTRACT)) ;
			else
				tickerInterface.refreshReport(chcExchange.getSelectedItem(), txtTicker.getText().trim(), sID);
	}
	
	/**
	 * Tab or Enter on the ticker field. Derivative types fill the contracts and refresh. Other
	 * types complete the field from the first cash key at or after the typed text.
	 */
	private void tabPressedOnTicker() {
		String sID = null;
		String selectedTicker = txtTicker.getText().trim();
		if (chcType.getSelectedItem().equalsIgnoreCase("FUTURE") || chcType.getSelectedItem().equalsIgnoreCase("FUTCOM") || chcType.getSelectedItem().equalsIgnoreCase("OPTION") || chcType.getSelectedItem().equalsIgnoreCase("FUTCUR") || chcType.getSelectedItem().equalsIgnoreCase("OPTCUR")) 
		{
			fillContracts(chcExchange.getSelectedItem().trim(), selectedTicker);

			sID = getSID();
			if (sID != null && sID.equalsIgnoreCase(INVALID_CONTRACT)) ;
			else
				tickerInterface.refreshReport(chcExchange.getSelectedItem(), selectedTicker, sID);
		} 
		else 
		{
			selectedTicker = selectedTicker.toUpperCase();
			// Cash types look up only the first key.
			Iterator iterator = mpApplet.feedProcessor.findCashUMCKeysGTE(chcExchange.getSelectedItem().trim(), selectedTicker);
			if (iterator.hasNext()) {
				String UMC = (String) iterator.next();
				if (UMC == null) 
					tickerInterface.refreshReport(chcExchange.getSelectedItem(), selectedTicker, null);
				else 
				{
					// If that key starts with the typed text, the field shows the full key.
					// refreshReport still gets the upper-cased typed text: typing "ab" with first
					// key "ABX" shows "ABX" but reports "AB".
					if (UMC.toLowerCase().startsWith(selectedTicker.toLowerCase())) 
					{
						txtTicker.setText(UMC);
						tickerInterface.refreshReport(chcExchange.getSelectedItem(), selectedTicker, null);
					} 
					else 
						tickerInterface.refreshReport(chcExchange.getSelectedItem(), selectedTicker, null);
				}
			} 
			else 
			{
				tickerInterface.refreshReport(chcExchange.getSelectedItem(), selectedTicker, null);
			}
		}
	}
	
	/**
	 * Narrows option types for the selected expiry, but only in strike-choice mode and for OPTION
	 * or OPTCUR.
	 */
	private void tabPressedOnExpiryDate(){
		if(!chcStrikePrice.isVisible())
			return;
		if (!chcType.getSelectedItem().equalsIgnoreCase("OPTION") && !chcType.getSelectedItem().equalsIgnoreCase("OPTCUR"))
			return;
		else {
			// The key must match the form fillContracts used, "UMC/O:expiry", with the ticker
			// field holding the scrip name.
			String tmp = (String) mapForExpiry.get(txtTicker.getText().toUpperCase().trim() + "/O:" + chcExpiryDate.getSelectedItem());
			if (tmp != null) {

				chcOptionType.removeAll();
				StringTokenizer stk = new StringTokenizer(tmp, "^");
				while (stk.hasMoreTokens()) {
					chcOptionType.addItem(stk.nextToken());
				}
				// Cascades to refill the strikes for the first listed option type before moving
				// focus.
				tabPressedOnOptionType();
				chcOptionType.requestFocus();
			} else 
			{
				chcOptionType.removeAll();
				chcStrikePrice.removeAll();
				chcExpiryDate.requestFocus();
			}
		}
	}
	
	/**
	 * Fills the strike choice for the selected expiry and option type from mapForOptionType.
	 */
	private void tabPressedOnOptionType() {
		if (!chcStrikePrice.isVisible())
			return;	
		if (!chcType.getSelectedItem().equalsIgnoreCase("OPTION") && !chcType.getSelectedItem().equalsIgnoreCase("OPTCUR"))
			return;
		else {
			// If no entry exists, the strikes are cleared and focus stays on the option type.
			String stkPrices = (String) mapForOptionType.get(txtTicker.getText().toUpperCase().trim() + "/O:" + chcExpiryDate.getSelectedItem() + ":" + chcOptionType.getSelectedItem());
			if (stkPrices != null) {
				chcStrikePrice.removeAll();
				StringParser parser = new StringParser();
				// The stored strikes are '^'-joined, so splitting on '^' gives one choice item per
				// strike.
				String [] valueArray = parser.parseString(stkPrices, "^");
				for(int i=0;i<valueArray.length;i++)
					chcStrikePrice.addItem(valueArray[i]);
				chcStrikePrice.requestFocus();
			} else 
			{
				chcStrikePrice.removeAll();
				chcOptionType.requestFocus();
			}
		}
	}

	/**
	 * Enter in the free-text strike field refreshes only when a strike was typed.
	 */
	private void enterPressedOnStrikePrice(){
			
		String sID = null;
		if(!txtStrikePrice.getText().trim().equalsIgnoreCase(""))
		{
			
				sID = getSID();
				if (sID != null && sID.equalsIgnoreCase(INVALID_CONTRACT)) ;
				else
					tickerInterface.refreshReport(chcExchange.getSelectedItem(), txtTicker.getText().trim(), sID);

		
		}
	}
	/**
	 * Enter or space on a button triggers its action. The if/else chain below then routes Tab and
	 * Enter on the ticker, strike and choice fields. Every other key, including those on the
	 * buttons, goes to tickerInterface.hotKeyPressed.
	 */
	public void keyPressed(KeyEvent kE) { 
		if(mpApplet!=null)
			mpApplet.windowManager.resetTimer();
		

		// Enter or space on Refresh; exceptions are caught and dropped as in actionPerformed.
		if ((kE.getKeyChar() == '\n' || kE.getKeyChar() == ' ') && kE.getSource() == btnRefresh) 
			try{
			registerMDepthForBse(chcExchange.getSelectedItem(), txtTicker.getText().trim());
		}catch (Exception e) {	}
			
		if ((kE.getKeyChar() == '\n' || kE.getKeyChar() == ' ') && kE.getSource() == btnHelp) {

			if (mpApplet.tradingCalls != null && mpApplet.tradingCalls.gT) {
				if (gT != null && gT.isShowing()) {
					gT.toFront();
				} else {
					gT = mpApplet.tradingCalls.getTicker(mpApplet.windowManager.menuFrame, mpApplet.receiveParams.selectRowURL, mpApplet.assignedExchangeList, mpApplet.showStatus, 0, 0, getToolkit().getScreenSize().width, getToolkit().getScreenSize().height, true, mpApplet, mpApplet.receiveParams.newDerivativeFeed, mpApplet.receiveParams.maxExpiryMonths);
					gT.selectExchange(chcExchange.getSelectedItem().toUpperCase().trim(), false);
					gT.setAddAll(false);
					gT.setModal(false);
					gT.setGetTickerInterface(this,1);
					gT.setVisible(true);
				}
			} else {
				boolean isFromMem = false;
				Frame wnd = new Frame();
				wnd.setVisible(false);
				boolean exchangeLoaded = false;
				if (mpApplet.masterLoader != null)
					exchangeLoaded = mpApplet.masterLoader.isExchangeLoaded(chcExchange.getSelectedItem().toUpperCase().trim());
				if (exchangeLoaded) {
					isFromMem = true;
					sR = new SelectRowMem(wnd, "", chcExchange.getSelectedItem(), txtTicker.getText().trim(), false, mpApplet, "", true, false);
				} else
					sR = new SelectRowURL(wnd, mpApplet.receiveParams.selectRowURL, chcExchange.getSelectedItem(), txtTicker.getText().trim(), false, mpApplet, "", true, null, false);
				sR.setLocation((getToolkit().getScreenSize().width - 400) / 2, (getToolkit().getScreenSize().height - 150) / 2);
				sR.show();
				wnd.dispose();

				String tmpTicker = sR.getSelectedRow();
				if (tmpTicker == null) return;
				setTickerValue(tmpTicker);
			}
		}
		// Both Tab and Enter on the ticker field trigger the contract lookup.
		if (kE.getSource() == txtTicker && (kE.getKeyCode() == KeyEvent.VK_TAB || kE.getKeyCode() == KeyEvent.VK_ENTER)) {
			tabPressedOnTicker();
		} else if (kE.getSource() == txtStrikePrice && (kE.getKeyCode() == KeyEvent.VK_ENTER)) {
			enterPressedOnStrikePrice();
			txtStrikePrice.requestFocus();
		}else if (kE.getSource() == chcExpiryDate && (kE.getKeyCode() == KeyEvent.VK_TAB)) {
			tabPressedOnExpiryDate();
		}else if (kE.getSource() == chcOptionType && (kE.getKeyCode() == KeyEvent.VK_TAB)) {
			tabPressedOnOptionType();
		}else
			tickerInterface.hotKeyPressed(kE);
	}

	public void keyTyped(KeyEvent kE) {
	}

	public void keyReleased(KeyEvent kE) {
	}

	

	public void focusGained(FocusEvent focusEvent) {
	}

	/**
	 * Clears the text selection of any text field that loses focus.
	 */
	public void focusLost(FocusEvent focusEvent) {
	      if (focusEvent.getSource() instanceof TextField)
	      {
	            TextField f = (TextField) focusEvent.getSource();
	            f.setSelectionStart(0);
	            f.setSelectionEnd(0);
	      }
	}
	
	/**
	 * The ticker field gets focus on the first paint only, guarded by isFocusOnTxtTicker.
	 */
	public void paint(Graphics g)
	{
		super.paint(g);
		if(txtTicker!=null&&!isFocusOnTxtTicker)
		{
			txtTicker.requestFocus();
			isFocusOnTxtTicker = true;
		}
	}

	/**
	 * CASH or COM disables the contract fields. FUTURE or FUTCOM enables expiry only, and OPTION
	 * or OPTCUR enables all three. Other types such as FUTCUR or SPREAD leave the fields as they
	 * are.
	 */
	final private void changeType() {
		
		String segment = chcType.getSelectedItem();
		if(segment.equalsIgnoreCase("CASH")||segment.equalsIgnoreCase("COM"))
			showContractFields(false, false);
		else if(segment.equalsIgnoreCase("FUTURE")||segment.equalsIgnoreCase("FUTCOM"))
			showContractFields(true, true);
		else if (segment.equalsIgnoreCase("OPTION") ||segment.equalsIgnoreCase("OPTCUR"))
		showContractFields(true, false);

	}
	
	
	/**
	 * Registers market depth for scrip. With UMCKeyOn it uses the feed processor's exchange code,
	 * falling back to a server lookup when that is empty; otherwise the scrip itself serves as the
	 * code.
	 */
	private void registerMDepthForBse(String exchange, String scrip) {
		
		String exchgCode=scrip;
		// When the server lookup fails, exchgCode is null and is still passed to addMdepthUMCKey.
		if(mpApplet.receiveParams.UMCKeyOn)
		{
			exchgCode = mpApplet.feedProcessor.getExchangeCode(scrip,exchange);
			if(exchgCode == null || exchgCode.trim().length() == 0)
				exchgCode	= readExchangeCode(exchange, scrip);
		}
		mpApplet.feedProcessor.addMdepthUMCKey(exchange, exchgCode, scrip,scrip, scrip, true);

	}
	/**
	 * Asks getUMCURL for the scrip's codes. On a failed request, an empty reply or "$Error" it
	 * shows "please refresh again" and returns null.
	 */
	private String readExchangeCode(String exchange, String ticker)
	{
		String exchangeCode = null;
		try {
			DataURL dataURL = new DataURL(mpApplet.receiveParams.getUMCURL.trim() + "?"+"tickerList="+URLEncoder.encode(ticker, "UTF-8"), null);
			dataURL.setDisplayInterface(mpApplet);
			if (!dataURL.executeURL()) {
				mpApplet.showStatus("please refresh again");
				return null;
			}
			String dataString = dataURL.GetValues();
			if (dataString == null || dataString.length() <= 0 || dataString.equalsIgnoreCase("$Error")) {
				mpApplet.showStatus("please refresh again");
				return null;
			}
			int i;int tmpIndex=0;
			// Only text before the first '#' is used. For example, "NSE!11^BSE!22#x" leaves
			// "NSE!11^BSE!22".
			if ((i = dataString.indexOf("#")) != -1) dataString = dataString.substring(0, i);
			StringTokenizer sT = new StringTokenizer(dataString,"^");
			while(sT.hasMoreTokens()){
				exchangeCode	=sT.nextToken();
				// The first token starting with "BSE" wins, and the text after its first '!' is
				// returned, "22" in the example.
				if(exchangeCode.trim().startsWith("BSE")){
					if((tmpIndex=exchangeCode.indexOf("!")	)!=-1)
						exchangeCode = exchangeCode.substring(tmpIndex+1);
					return exchangeCode;
				}	
			}
		}catch (Exception e) {
			mpApplet.showStatus("please refresh again");
			return null;
		}
		
		// Reached when no token starts with "BSE". It returns the last token read, or null if
		// there were no tokens.
		return exchangeCode;
		
	}		
	
	
	
	public void openSelectSecurity(){
		}
	
	/**
	 * Returns the index name mapped to ticker in IndicesNameToTicker, or null when there is no
	 * match or no table.
	 */
	private String mapTickerToIndex(String ticker) {

		String mappedIndex = null;
		Hashtable indicesTable = mpApplet.receiveParams.IndicesNameToTicker;
		if (indicesTable != null) 
		{
			Iterator itr = indicesTable.keySet().iterator();
			while (itr.hasNext()) 
			{
				String key = ((String)itr.next()).trim().toUpperCase();
				// Keys are compared after trim and upper-casing. get then uses that normalised
				// form, so a value is found only when stored keys are already trimmed and
				// upper-case.
				if (key.equalsIgnoreCase(ticker)) 
				{
					mappedIndex = (String) indicesTable.get(key);
					break;
				}
			}
		}
		return mappedIndex;
	}
	
	/**
	 * Replaces the expiry choice with the sorted expiries from the applet's expiry map. Nothing
	 * changes when the derivative expiry map, exchange or segment is null. Exceptions are printed.
	 */
	public void fillOptionExpiryMonths(String exchange, String segment, String symbol)
	{
			boolean isIndices = false;
			if (mpApplet.derivativeExpDateMap != null && exchange!=null && segment!=null) 
			{
		 		try
				{
		 			if(chcExpiryDate!=null)
					{
		 				chcExpiryDate.removeAll();
					}
		 			
		 			// The index mapping is taken from the ticker field's text, not from the symbol
		 			// argument.
		 			String tmpSymbol = mapTickerToIndex(txtTicker.getText().trim().trim());
					if(tmpSymbol!=null && !tmpSymbol.equalsIgnoreCase(""))
						isIndices = true;
					
					if(exchange.equalsIgnoreCase("NSE")) 
					{
						exchange = "FO" + exchange;
						segment = (segment.equalsIgnoreCase("FUTURE") ? (isIndices ? "FUTIDX" : "FUTSTK") : (isIndices ? "OPTIDX" : "OPTSTK"));
					}
					
					// An index scrip is looked up by its mapped name. For example, NSE with OPTION
					// and an index ticker queries ("FONSE", "OPTIDX", mapped name).
					symbol = isIndices ? tmpSymbol: symbol;
					Map expiryMap = null;
					expiryMap = mpApplet.getExpiryMap(exchange, segment, symbol);
					if(expiryMap!=null)
					{
						List optionFutureExpiryList = DateString.sort(expiryMap.keySet());
						
						if(optionFutureExpiryList.size()>0)
						{
							Iterator itr = optionFutureExpiryList.iterator();

							while(itr.hasNext())
							{
								String key = ((DateString)itr.next()).getDateString(); 
								// Null entries and the literal text "NULL" are not listed.
								if(key==null || key.trim().toUpperCase().equalsIgnoreCase("NULL"))
									continue;
								chcExpiryDate.addItem(key);
							}	
						}
					}
					
				}
				catch (Exception e) {
					e.printStackTrace();
				}
		 		
		}
	}
}
