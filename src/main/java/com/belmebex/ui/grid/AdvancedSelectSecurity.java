/*
 * A ticker or contract selection dialog that adds exchange, segment, search-mode and template
 * choices to the server-backed selection dialog it extends. The constructor builds a fixed
 * three-row grid (choices, ticker field, buttons) and also creates the date, option-type and
 * strike-price panels without showing them. When the segment changes, through itemStateChanged or
 * changeSegment, addCashFields, addFutureFields or addOptionFields rebuild the grid. Each of those
 * keeps the button panel as the last row and resizes the window to match. Shared state such as
 * WIDTH, HEIGHT, exchange, isDerivative and tickerValidated lives in fields that these handlers
 * read and update.
 */
package com.belmebex.ui.grid;

import com.belmebex.mp2kmobile.DerivativeContracts;
import com.belmebex.mp2kmobile.MPApplet;
import com.belmebex.mp2kmobile.ShowStatus;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.TextListener;
import java.awt.event.WindowListener;
import java.util.StringTokenizer;

@SuppressWarnings("deprecation")
public class AdvancedSelectSecurity extends SelectSecurityFromServer implements KeyListener, ItemListener, ActionListener, TextListener, FocusListener, MouseListener, WindowListener

{
	/**
	 * Builds every component up front so that later segment switches only add or remove panels. Of
	 * the panels, only the choice row, the ticker row and the button row are added here.
	 */
	public AdvancedSelectSecurity(Frame parent, String urlSource, String Exchg, ShowStatus statusBar, int x, int y,
			int wd, int ht, boolean technicals, MPApplet mpApplet, boolean isNewDerivativeFeed, int maxMonths, boolean isAdvanced)
	{
		super(parent, urlSource, Exchg, statusBar, x, y, wd, ht, technicals, mpApplet, isNewDerivativeFeed, maxMonths, isAdvanced);
		// WIDTH and HEIGHT are fields rather than locals because addFutureFields, addOptionFields
		// and addCashFields change HEIGHT and call setSize(WIDTH, HEIGHT) again.
		WIDTH = 320;

		HEIGHT = 110;
		if (MPApplet.ParametersInfo.ISSUGAREXCHANGE)
			setTitle("Select Contract");
		else
			setTitle("Select Ticker");

		if (mpApplet.masterLoader!=null)
		{
			// The derivative master is looked up under the upper-cased exchange plus " FO" (for
			// example "nse" becomes "NSE FO"). foLoaded later decides whether strike prices are
			// picked from a choice or typed in.
			foLoaded=mpApplet.masterLoader.isExchangeLoaded(Exchg.toUpperCase()+" FO");
			exchgLoaded=mpApplet.masterLoader.isExchangeLoaded(Exchg.toUpperCase());
		}

		maxNumberMonths = maxMonths;
		addWindowListener(this);
		addKeyListener(this);
		addMouseListener(this);
		posX = x;
		posY = y;
		width = wd;
		height = ht;
		setSize(WIDTH, HEIGHT);
		// Centres horizontally but adds the y argument to the vertical centre. On a 1024x768
		// screen with the 320x110 size this gives x = 352 and y = y + 329.
		setLocation((getToolkit().getScreenSize().width - WIDTH) / 2, y
				+ (getToolkit().getScreenSize().height - HEIGHT) / 2);
		setResizable(false);
		// Three rows: the choice panel, the ticker panel and the button panel, added in that order
		// below.
		GridLayout grid = new GridLayout(3, 1);
		grid.setVgap(5);
		setLayout(grid);
		buttonPanel = new Panel();
		Color buttonBg = mpApplet.receiveParams.getTickerDialogButtonColors("BackGround");
		Color buttonFg = mpApplet.receiveParams.getTickerDialogButtonColors("ForeGround");

		segmentChoice = new Choice();
		segmentChoice.addItemListener(this);
		segmentChoice.addKeyListener(this);
		segmentChoice.addMouseListener(this);

		isDerivative = false;
		Panel radioPanel = new Panel();
		radioPanel.setLayout(new GridLayout(1, 3));
		String tmpExchange = null;

		// Drop the FO marker; if the matching cash exchange is absent, add it and mark cash as unavailable
		if (Exchg.contains("FONSE"))
		{
			isFutureExists=true;
			Exchg=Exchg.replace("FONSE", "");

			// This check matches "NSE" as a whole token anywhere in the list. When it is absent,
			// NSE is appended as a separate token and cash is flagged as absent. For "FONSE"
			// alone the result is "^NSE".
			if (!("^" + Exchg + "^").contains("^NSE^"))
			{
				Exchg+="^NSE";
				isCashExists=false;
			}
		}

		// Same handling as the FONSE case, for the BSE futures marker.
		if (Exchg.contains("FOBSE"))
		{
			isFutureExists=true;
			Exchg = Exchg.replace("FOBSE", "");

			if (!("^" + Exchg + "^").contains("^BSE^"))
			{
				Exchg+="^BSE";
				isCashExists=false;
			}
		}

		StringTokenizer st = new StringTokenizer(Exchg, "^");
		exchangeChoice = new Choice();
		exchangeChoice.addItemListener(this);
		exchangeChoice.addKeyListener(this);
		exchangeChoice.addMouseListener(this);

		exchMap = mpApplet.tradingCalls.getExchangePropertiesMap();

		// Empty tokens, such as the one left by a leading "^", are skipped. At least one non-empty
		// token must remain, because getItem(0) below reads the first entry.
		while (st.hasMoreTokens())
		{
			tmpExchange = st.nextToken();
			if (tmpExchange == null || tmpExchange.trim().length() <= 0)
			{
				continue;
			}
			exchangeChoice.add(tmpExchange);
		}
		exchange = exchangeChoice.getItem(0);
		exchangeChoice.select(exchange);
		radioPanel.add(exchangeChoice);

		if(technicals && MPApplet.ParametersInfo.isAdvancedChart)
		{
			templateBox = new Choice();
			templateBox.addItemListener(this);
			templateBox.addKeyListener(this);
			templateBox.addMouseListener(this);
		}
		radioPanel.add(segmentChoice);
		if (MPApplet.ParametersInfo.displaySearchString != null)
		{
			String displaySearchString = MPApplet.ParametersInfo.displaySearchString;
			searchModeChoice = new Choice();
			searchModeChoice.addItemListener(this);
			searchModeChoice.addKeyListener(this);
			searchModeChoice.addMouseListener(this);
			// With advanced search on, the configured list is replaced by a fixed set of four
			// search modes.
			if (MPApplet.ParametersInfo.advancedSecuritySearch)
				displaySearchString = "ScripID,ScripCode,ScripName,Indices";

			st = new StringTokenizer(displaySearchString, ",");
			while (st.hasMoreTokens())
			{
				searchModeChoice.addItem(st.nextToken().trim());
			}
			searchModeChoice.select(0);
			radioPanel.add(searchModeChoice);
		}
		// The template choice exists only when technicals and isAdvancedChart are both true. Its
		// label is added only when a search-mode choice also shares the row.
		if (templateBox != null)
		{
			if (MPApplet.ParametersInfo.displaySearchString != null)
			{
				radioPanel.add(new Label("Template", Label.CENTER));
			}
			radioPanel.add(templateBox);
		}
		add(radioPanel);
		Panel tickerPanel = new Panel();
		// Null layout, so the setBounds values position the label and field; the BorderLayout
		// constraints are ignored.
		tickerPanel.setLayout(null);
		Label tickerLbl;

		if (MPApplet.ParametersInfo.ISSUGAREXCHANGE)
			tickerLbl = new Label("Contract      ", Label.LEFT);
		else
			tickerLbl = new Label("Ticker      ", Label.LEFT);

		tickerLbl.setBounds(0, 0, 75, 20);
		tickerPanel.add(tickerLbl, BorderLayout.WEST);
		tickerTxt = new TextField();
		tickerTxt.setBounds(80, 0, 225, 20);
		tickerTxt.addTextListener(this);
		tickerTxt.addMouseListener(this);
		if (selectedTicker != null)
		{
			tickerTxt.setText("");
		}
		tickerTxt.addKeyListener(this);
		tickerPanel.add(tickerTxt, BorderLayout.CENTER);
		add(tickerPanel);

		// Builds the date controls used in datePanel, through createMonthCnt or createExpiryDates
		// depending on newDerivativeFeed. They start disabled.
		if (newDerivativeFeed)
			createMonthCnt();
		else
			createExpiryDates();

		setEnabledDate(false);

		opTypePanel = new Panel();
		opTypePanel.setLayout(null);
		opTypeLbl = new Label("Option Types", Label.LEFT);
		opTypeLbl.setBounds(0, 0, 75, 20);
		opTypePanel.add(opTypeLbl, BorderLayout.WEST);
		opTypeChoice = new Choice();
		opTypeChoice.setBounds(75, 0, 225, 20);
		opTypeChoice.addKeyListener(this);
		opTypeChoice.addItemListener(this);
		opTypeChoice.addMouseListener(this);
		opTypePanel.add(opTypeChoice, BorderLayout.CENTER);

		contractBtn = new Button("Contracts");
		if (buttonBg != null)
		{
			contractBtn.setBackground(buttonBg);
		}
		if (buttonFg != null)
		{
			contractBtn.setForeground(buttonFg);
		}

		contractBtn.setBounds(325, 0, 65, 20);
		contractBtn.addActionListener(this);
		contractBtn.addKeyListener(this);
		contractBtn.setEnabled(false);
		opTypePanel.add(contractBtn, BorderLayout.EAST);
		contractBtn.setVisible(MPApplet.ParametersInfo.showDerivativeContractList);

		strikePricePanel = new Panel();
		strikePricePanel.setLayout(null);
		strikePriceLbl = new Label("Strike Price", Label.LEFT);
		strikePriceLbl.setBounds(0, 0, 75, 20);
		strikePricePanel.add(strikePriceLbl, BorderLayout.WEST);
		strikePriceChoice = new Choice();
		strikePriceChoice.setBounds(75, 0, 115, 20);
		strikePriceChoice.addKeyListener(this);
		strikePriceChoice.addItemListener(this);
		strikePriceTxt = new TextField();
		strikePriceTxt.setBounds(75, 0, 225, 20);
		strikePriceTxt.addKeyListener(this);

		multipleStrikePriceList = new List();
		multipleStrikePriceList.setBounds(75, 0, 115, 40);
		multipleStrikePriceList.setMultipleMode(true);
		multipleStrikePriceList.addFocusListener(this);
		multipleStrikePriceList.addKeyListener(this);
		multipleStrikePriceList.addActionListener(this);

		multipleStrikePrice = new Checkbox("Multiple Strike");
		multipleStrikePrice.setBounds(205, 0, 95, 20);
		multipleStrikePrice.setEnabled(mpApplet.isMultipleStrike);

		multipleStrikePrice.addItemListener(this);
		multipleStrikePrice.addKeyListener(this);
		multipleStrikePrice.addMouseListener(this);
		multipleStrikePrice.addFocusListener(this);
		// With the FO master loaded, strikes are chosen from strikePriceChoice; otherwise the user
		// types them into strikePriceTxt.
		if (foLoaded)
			strikePricePanel.add(strikePriceChoice, BorderLayout.CENTER);
		else
			strikePricePanel.add(strikePriceTxt, BorderLayout.CENTER);
		strikePricePanel.add(multipleStrikePrice, BorderLayout.EAST);

		if (MPApplet.ParametersInfo.showDerivativeContractList)
		{
			derContracts = new DerivativeContracts(parent, mpApplet.receiveParams.derivativeContractURL, mpApplet);
		}
		// When no contract list is offered, a contract counts as selected from the start. The
		// Cancel button is likewise shown only in that case.
		isContractSelected = (!MPApplet.ParametersInfo.showDerivativeContractList) ? true : false;
		// Without a loaded FO master, the option types are filled once here, because no strike
		// list drives them.
		if (!foLoaded)
			changeOptionTypes();
		tickerTxt.requestFocus();

		// Four columns leave room for the Templates button, which is added only under the same
		// condition further down.
		if (technicals && !MPApplet.ParametersInfo.isAdvancedChart)
		{
			buttonPanel.setLayout(new GridLayout(1, 4));
		}
		else
			buttonPanel.setLayout(new GridLayout(1, 3));
		helpBtn = new Button("Find");
		if (buttonBg != null)
		{
			helpBtn.setBackground(buttonBg);
		}
		if (buttonFg != null)
		{
			helpBtn.setForeground(buttonFg);
		}
		helpBtn.addActionListener(this);
		helpBtn.addKeyListener(this);
		helpBtn.addMouseListener(this);
		buttonPanel.add(helpBtn, BorderLayout.WEST);

		okBtn = new Button("OK");
		if (buttonBg != null)
		{
			okBtn.setBackground(buttonBg);
		}
		if (buttonFg != null)
		{
			okBtn.setForeground(buttonFg);
		}
		okBtn.addActionListener(this);
		okBtn.addKeyListener(this);
		buttonPanel.add(okBtn, BorderLayout.CENTER);
		cancelBtn = new Button("Cancel");
		if (buttonBg != null)
		{
			cancelBtn.setBackground(buttonBg);
		}
		if (buttonFg != null)
		{
			cancelBtn.setForeground(buttonFg);
		}
		cancelBtn.addActionListener(this);
		cancelBtn.addKeyListener(this);

		buttonPanel.add(cancelBtn, BorderLayout.EAST);
		cancelBtn.setVisible((!MPApplet.ParametersInfo.showDerivativeContractList) ? true : false);
		if (technicals && !MPApplet.ParametersInfo.isAdvancedChart)
		{
			templateButton = new Button("Templates");
			if (buttonBg != null)
			{
				templateButton.setBackground(buttonBg);
			}
			if (buttonFg != null)
			{
				templateButton.setForeground(buttonFg);
			}
			templateButton.addActionListener(this);
			templateButton.setBounds(325, 0, 65, 20);
			buttonPanel.add(templateButton, BorderLayout.EAST);
		}
		add(buttonPanel);
		// the segments of the exchange selected at first, as a change of exchange fills them
		fillComponentValues(exchange);
	}

	/**
	 * Each selection resets the window manager timer, then dispatches on the event source. An
	 * exchange change returns early, so it skips the template update and the tickerValidated check
	 * at the end.
	 */
	@Override
	public void itemStateChanged(ItemEvent iEvent)
	{
		if (mpApplet != null)
		{
			mpApplet.windowManager.resetTimer();
		}
		String segment = segmentChoice.getSelectedItem();

		if (iEvent.getSource() == segmentChoice)
		{

			// Matching by first letter covers FUTURE, FUTCOM and FUTCUR alike. Multiple-strike
			// mode is switched off. A typed ticker is passed to tabPressedOnTicker only when
			// masters are loaded; otherwise the strike prices are cleared.
			if (segment != null && segment.startsWith("F"))
			{
				showContractFields(true, true);
				addFutureFields();

				fillOptionExpiryMonths(exchangeChoice.getSelectedItem(), segment, tickerTxt.getText().trim());
				multipleStrikePrice.setState(false);
				if (!tickerTxt.getText().equalsIgnoreCase("")
						&& MPApplet.ParametersInfo.loadMasters)
				{
					tabPressedOnTicker();
				}
				else
				{
					clearStrikePrice();
				}

				isDerivative = true;
			}
			else if (segment != null && segment.startsWith("O"))
			{
				showContractFields(true, false);
				addOptionFields();
				fillOptionExpiryMonths(exchangeChoice.getSelectedItem(), segment, tickerTxt.getText().trim());
				changeOptionTypes();
				if (!tickerTxt.getText().equalsIgnoreCase("")
						&& (MPApplet.ParametersInfo.loadMasters || this.strikePriceURL != null))
				{
					tabPressedOnTicker();
				}
				else
				{
					clearStrikePrice();
				}

				isDerivative = true;
			}
			else
			{
				showContractFields(false, false);
				addCashFields();
				isDerivative = false;
				multipleStrikePrice.setState(false);
			}
		}
		else if (iEvent.getSource() == dayChoice && (segment.equalsIgnoreCase("OPTION") || segment.equalsIgnoreCase("OPTCUR")))
		{
			strikePriceChoice.removeAll();
			fillStrikePrices();
		}
		else if (iEvent.getSource() == opTypeChoice)
		{
			strikePriceChoice.removeAll();
			fillStrikePrices();
		}
		else if (iEvent.getSource() == exchangeChoice)
		{
			// Refills the segments for the new exchange, then re-applies the layout for whichever
			// segment ends up selected.
			exchange = exchangeChoice.getSelectedItem();

			fillComponentValues(exchange);

			changeSegment();

			// NSE and BSE do not get a default expiry on an exchange change. In search-mode
			// changes, NSE derivatives do get one.
			if (!exchange.equalsIgnoreCase("NSE") && !exchange.equalsIgnoreCase("BSE"))
			{
				setByDefaultExpiry(exchange, segmentChoice.getSelectedItem());
			}
			return;
		}
		else if (iEvent.getSource() == multipleStrikePrice)
		{
			fillStrikePricesInList();
			if (tickerTxt != null)
				tickerTxt.requestFocus();
		}
		else if (iEvent.getSource() == searchModeChoice)
		{
			if (exchangeChoice.getSelectedItem().equalsIgnoreCase("NSE") && !segment.equalsIgnoreCase("CASH"))
			{
				setByDefaultExpiry(exchangeChoice.getSelectedItem(), segmentChoice.getSelectedItem());
			}
			changeOptionTypes();
		}

		// A separate if rather than another else-if, because the template choice is compared in
		// addition to the sources above.
		if (iEvent.getSource() == templateBox)
		{
			templateName = this.templateBox.getSelectedItem();
			selectedTemplate = templateName;
			mpApplet.defaultTemplate = templateName;
		}

		// The ticker counts as validated only when it equals the last found ticker, ignoring case.
		// foundTicker is trimmed, but the typed text is not.
		if (foundTicker != null && foundTicker.trim().equalsIgnoreCase(tickerTxt.getText()))
			tickerValidated = true;
		else
			tickerValidated = false;
	}

	/**
	 * Four rows: choices, ticker, date and buttons. The option-only panels are removed in case the
	 * previous segment was an option. datePanel and the buttons are added so that the buttons end
	 * up last.
	 */
	public void addFutureFields()
	{
		GridLayout grid = new GridLayout(4, 1);
		grid.setVgap(5);
		setLayout(grid);

		HEIGHT = 130;
		setSize(WIDTH, HEIGHT);

		remove(buttonPanel);
		remove(opTypePanel);
		remove(strikePricePanel);
		add(datePanel);
		add(buttonPanel);
		repaint();
	}

	/**
	 * Six rows: choices, ticker, date, option type, strike price and buttons. Re-adding a panel
	 * that is already present moves it to the end, so only the button panel needs removing first.
	 */
	public void addOptionFields()
	{
		GridLayout grid = new GridLayout(6, 1);
		grid.setVgap(5);
		setLayout(grid);

		HEIGHT = 220;
		setSize(WIDTH, HEIGHT);

		remove(buttonPanel);
		add(datePanel);
		add(opTypePanel);
		add(strikePricePanel);
		add(buttonPanel);
		repaint();
	}

	/**
	 * Back to the three rows of the constructor, with every derivative panel removed.
	 */
	public void addCashFields()
	{
		GridLayout grid = new GridLayout(3, 1);
		grid.setVgap(5);
		setLayout(grid);
		HEIGHT = 105;
		setSize(WIDTH, HEIGHT);

		remove(buttonPanel);
		remove(opTypePanel);
		remove(strikePricePanel);
		remove(datePanel);

		add(buttonPanel);
		repaint();
	}

	/**
	 * Unlike itemStateChanged, this matches exact segment names. A segment outside the three
	 * lists, or an empty one, leaves the current layout as it is.
	 */
	@Override
	protected void changeSegment()
	{
		String segment = segmentChoice.getSelectedItem();
		if (segment != null && segment.trim().length() > 0)
		{
			if (segment.equalsIgnoreCase("CASH") || segment.equalsIgnoreCase("COM") || segment.equalsIgnoreCase("SPOT"))
			{
				showContractFields(false, false);
				addCashFields();
			}
			else if (segment.equalsIgnoreCase("FUTURE") || segment.equalsIgnoreCase("FUTCOM") || segment.equalsIgnoreCase("FUTCUR"))
			{
				showContractFields(true, true);
				addFutureFields();
			}
			else if (segment.equalsIgnoreCase("OPTION") || segment.equalsIgnoreCase("OPTCUR"))
			{
				showContractFields(true, false);
				addOptionFields();
			}
		}
	}

}
