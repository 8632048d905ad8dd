/*
 * A modal dialog that offers one drop-down per order or trade attribute and reports whether it was
 * confirmed or cancelled. Each drop-down holds "ALL" followed by the values of the matching
 * collection in a FilterMapping, and is enabled only when that collection is non-null. OK or Enter
 * record "OK", while Cancel or Escape record "CANCEL"; either then disposes the dialog and hands
 * focus back through the window manager, and getAction reports the outcome. selectRetainValues
 * saves the current picks into the str fields, empties every choice, refills it from a new mapping
 * and reselects the saved picks. Key, item and action callbacks also reset the window manager's
 * timer.
 */
package com.belmebex.tradeanywhereexe.tradingui;

import com.belmebex.mp2kmobile.WindowManager;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Label;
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
import java.util.Collection;
import java.util.Iterator;

/**
 * One instance serves as the action, key, item and focus listener for itself, for every choice and
 * for both buttons, so each handler below receives events from many sources.
 */
public class FilterPanel extends Dialog implements ActionListener, KeyListener, ItemListener, FocusListener {

	private Label labelExchange = null;
	private Label labelProduct = null;
	private Label labelSymbol = null;
	private Label labelExpiryDate = null;
	private Label labelOptionType = null;
	private Label labelStrikePrice = null;
	private Label labelSubClientID = null;
	private Label labelSubBrokerID = null;
	private Label labelOrderType = null;
	private Label labelStatus = null;
	private Label labelBuySell = null;
	private Label labelOrderNumber = null;
	
	/**
	 * These are public, and every one is created in the constructor before fillFilterPanel first
	 * fills it.
	 */
	public Choice			choiceExchange			= null;
	public Choice			choiceProduct 			= null;
	public Choice			choiceSymbol 			= null;
	public Choice			choiceExpiryDate 		= null;
	public Choice			choiceOptionType		= null;
	public Choice			choiceStrikePrice 		= null;
	public Choice			choiceTradingAccount 	= null;
	public Choice			choiceClientCode 		= null;
	public Choice			choiceOrderType 		= null;
	public Choice			choiceStatus 			= null;
	public Choice			choiceBuySell 			= null;
	public Choice			choiceOrderNumber 		= null;
	public Choice			choiceSegment 			= null;
	
	/**
	 * Only setRetainValues writes these. Their "ALL" start value matches item 0, which
	 * fillFilterPanel always adds first, so reselecting them before any save lands on "ALL".
	 */
	public String strExchange		= "ALL";
	public String strProduct 		= "ALL";
	public String strSymbol 		= "ALL";
	public String strSegment 		= "ALL";
	public String strExpiryDate 	= "ALL";
	public String strOptionType		= "ALL";
	public String strStrikePrice 	= "ALL";
	public String strTradingAccount = "ALL";
	

	public String strClientCode 	= "ALL";
	public String strOrderType 		= "ALL";
	public String strStatus 		= "ALL";
	public String strBuySell 		= "ALL";
	public String strOrderNumber 	= "ALL";
	

	private Button btnOK = null;
	private Button btnCancel = null;

	/**
	 * Used only to centre the dialog. On a 1024 by 768 screen the origin is ((1024-400)/2,
	 * (768-220)/2) = (312, 274).
	 */
	private int width = 400, height = 220;

	private TradeAnywhereTradingCalls tradingCalls	= null;
	private FilterMapping filterMapping				= null;

	/**
	 * Stays empty until OK, Enter, Cancel or Escape sets it. Closing through the window frame
	 * leaves it unchanged, so a dialog closed that way first reports "".
	 */
	private String			action = "";

	protected WindowManager winMgr = null;
	
	/**
	 * The close box disposes the dialog and restores focus like Cancel does, but it does not touch
	 * action.
	 */
	private class myWindowAdapter extends WindowAdapter {
		public void windowClosing(WindowEvent wE) {
			dispose();
			if (winMgr != null)
				winMgr.requestFocusOnLastSelectedObject();
		}
	}

	FilterPanel(WindowManager winMgr, TradeAnywhereTradingCalls tradingCalls, String name, FilterMapping filters, Color bgColor, Color fgColor) {
		// winMgr must be non-null here, because its menuFrame becomes the owner before anything
		// else runs. The true flag makes the dialog modal.
		super(winMgr.menuFrame, "Filter on " + name, true);
		
		this.winMgr = winMgr;
		
		addWindowListener(new myWindowAdapter());

		// The dialog listens to its own keys, so Enter and Escape work while it holds focus.
		// focusGained then passes that focus on to the exchange choice.
		addKeyListener(this);
		addFocusListener(this);

		// Seven rows of four cells hold exactly the 28 components added below, filled left to
		// right. Rows two and three put four labels above their four choices instead of using
		// label-and-choice pairs.
		setLayout(new GridLayout(7, 4, 2, 0));

		setBackground(bgColor);
		setForeground(fgColor);
		setResizable(false);
		
		// The screen size is read twice: once for the x origin and once for the y origin.
		setBounds((getToolkit().getScreenSize().width - width) / 2, (getToolkit().getScreenSize().height - height) / 2, width, height);

		this.tradingCalls = tradingCalls;
		this.filterMapping = filters;

		labelExchange = new Label("Exchange", Label.CENTER);
		labelProduct = new Label("Product", Label.CENTER);
		labelSymbol = new Label("Symbol", Label.CENTER);
		labelExpiryDate = new Label("Expiry Date", Label.CENTER);
		labelOptionType = new Label("Option Type", Label.CENTER);
		labelStrikePrice = new Label("Strike Price", Label.CENTER);
		// labelSubClientID carries the text TradingAccount and sits beside choiceTradingAccount.
		// labelSubBrokerID carries Client Code and sits beside choiceClientCode.
		labelSubClientID = new Label("TradingAccount", Label.CENTER);
		labelSubBrokerID = new Label("Client Code", Label.CENTER);
		labelStatus = new Label("Status", Label.CENTER);
		labelOrderType = new Label("Order Type", Label.CENTER);
		labelBuySell = new Label("Buy/Sell", Label.CENTER);
		labelOrderNumber = new Label("Order Number", Label.CENTER);
		

		// Each choice gets both listeners, so picking an item resets the timer, and Enter or
		// Escape closes the dialog even while a choice has focus.
		choiceExchange = new Choice();
		choiceExchange.addItemListener(this);
		choiceExchange.addKeyListener(this);
		choiceProduct = new Choice();
		choiceProduct.addItemListener(this);
		choiceProduct.addKeyListener(this);
		choiceSymbol = new Choice();
		choiceSymbol.addKeyListener(this);
		choiceSymbol.addItemListener(this);
		choiceSegment = new Choice();
		choiceSegment.addKeyListener(this);
		choiceSegment.addItemListener(this);
		choiceExpiryDate = new Choice();
		choiceExpiryDate.addItemListener(this);
		choiceExpiryDate.addKeyListener(this);
		choiceOptionType = new Choice();
		choiceOptionType.addItemListener(this);
		choiceOptionType.addKeyListener(this);
		choiceStrikePrice = new Choice();
		choiceStrikePrice.addItemListener(this);
		choiceStrikePrice.addKeyListener(this);
		choiceTradingAccount = new Choice();
		choiceTradingAccount.addItemListener(this);
		choiceTradingAccount.addKeyListener(this);
		choiceClientCode = new Choice();
		choiceClientCode.addItemListener(this);
		choiceClientCode.addKeyListener(this);
		choiceOrderType = new Choice();
		choiceOrderType.addItemListener(this);
		choiceOrderType.addKeyListener(this);
		choiceStatus = new Choice();
		choiceStatus.addItemListener(this);
		choiceStatus.addKeyListener(this);
		choiceBuySell = new Choice();
		choiceBuySell.addItemListener(this);
		choiceBuySell.addKeyListener(this);
		choiceOrderNumber = new Choice();
		choiceOrderNumber.addItemListener(this);
		choiceOrderNumber.addKeyListener(this);


		// The buttons also take key events. keyPressed never checks the source, so Enter gives
		// "OK" and Escape gives "CANCEL" whichever button has focus.
		btnOK = new Button("OK");
		btnOK.addActionListener(this);
		btnOK.addKeyListener(this);
		btnCancel = new Button("Cancel");
		btnCancel.addActionListener(this);
		btnCancel.addKeyListener(this);

		// GridLayout fills cells in add order, so this sequence alone decides which label sits
		// next to which choice.
		add(labelExchange);
		add(choiceExchange);
		add(labelProduct);
		add(choiceProduct);
		add(labelSymbol);
		add(labelExpiryDate);
		add(labelOptionType);
		add(labelStrikePrice);
		add(choiceSymbol);
		add(choiceExpiryDate);
		add(choiceOptionType);
		add(choiceStrikePrice);
		add(labelBuySell);
		add(choiceBuySell);
		add(labelStatus);
		add(choiceStatus);
		add(labelOrderType);
		add(choiceOrderType);
		add(labelOrderNumber);
		add(choiceOrderNumber);
		add(labelSubClientID);
		add(choiceTradingAccount);
		add(labelSubBrokerID);
		add(choiceClientCode);
		// The segment pair shares the last row so that OK and Cancel land in the last two cells.
		add(new Label("Segment", Label.CENTER));
		add(choiceSegment);
		add(btnOK);
		add(btnCancel);

		// This must run after tradingCalls and filterMapping are set. filters must be non-null,
		// because fillFilterPanel reads its collections without checking.
		fillFilterPanel();
	}
	
	/**
	 * Each choice is enabled exactly when its collection is non-null. A non-null but empty
	 * collection still enables a choice that holds only "ALL". A null mapping returns early and
	 * leaves every enabled state as it was.
	 */
	private void setFilterPanel() {
		if (filterMapping == null)
			return;
		if (filterMapping.exchanges == null)
			choiceExchange.setEnabled(false);
		else
			choiceExchange.setEnabled(true);
		if (filterMapping.symbols == null)
			choiceSymbol.setEnabled(false);
		else
			choiceSymbol.setEnabled(true);
		if (filterMapping.segment == null)
			choiceSegment.setEnabled(false);
		else
			choiceSegment.setEnabled(true);
		if (filterMapping.products == null)
			choiceProduct.setEnabled(false);
		else
			choiceProduct.setEnabled(true);
		if (filterMapping.expiryDates == null)
			choiceExpiryDate.setEnabled(false);
		else
			choiceExpiryDate.setEnabled(true);
		if (filterMapping.optionTypes == null)
			choiceOptionType.setEnabled(false);
		else
			choiceOptionType.setEnabled(true);
		if (filterMapping.strikePrices == null)
			choiceStrikePrice.setEnabled(false);
		else
			choiceStrikePrice.setEnabled(true);
		if (filterMapping.clientCode == null)
			choiceClientCode.setEnabled(false);
		else
			choiceClientCode.setEnabled(true);
		if (filterMapping.tradingAccount == null)
			choiceTradingAccount.setEnabled(false);
		else
			choiceTradingAccount.setEnabled(true);
		if (filterMapping.orderTypes == null)
			choiceOrderType.setEnabled(false);
		else
			choiceOrderType.setEnabled(true);
		if (filterMapping.buySells == null)
			choiceBuySell.setEnabled(false);
		else
			choiceBuySell.setEnabled(true);
		if (filterMapping.status == null)
			choiceStatus.setEnabled(false);
		else
			choiceStatus.setEnabled(true);
		if (filterMapping.orderNumbers == null)
			choiceOrderNumber.setEnabled(false);
		else
			choiceOrderNumber.setEnabled(true);
	}	

	/**
	 * Items are appended, never replaced, so a second call without clearFilters first would repeat
	 * "ALL" and every value. Each value is cast to String, so any other type throws
	 * ClassCastException. Values appear in the order their collection's iterator returns them.
	 */
	private void fillFilterPanel() {
		Collection c = null;
		Iterator itr = null;
		
		setFilterPanel();
		choiceExchange.addItem("ALL");
		if (filterMapping.exchanges != null) {
			c = filterMapping.exchanges.values();
			itr = c.iterator();
			while (itr.hasNext())
				choiceExchange.addItem((String) itr.next());
		}
		// Index 0 is always "ALL". For example, exchanges with values A and B give the items ALL,
		// A, B, and ALL is selected.
		choiceExchange.select(0);
		
		choiceSymbol.addItem("ALL");
		if (filterMapping.symbols != null) {
			c = filterMapping.symbols.values();
			itr = c.iterator();
			while (itr.hasNext())
				choiceSymbol.addItem((String) itr.next());
		}
		choiceSymbol.select(0);
		
		choiceSegment.addItem("ALL");
		if (filterMapping.segment != null) {
			c = filterMapping.segment.values();
			itr = c.iterator();
			while (itr.hasNext())
				choiceSegment.addItem((String) itr.next());
		}
		choiceSegment.select(0);
		
		choiceProduct.addItem("ALL");
		if (filterMapping.products != null) {
			c = filterMapping.products.values();
			itr = c.iterator();
			while (itr.hasNext())
				choiceProduct.addItem((String) itr.next());
		}
		choiceProduct.select(0);
		
		choiceExpiryDate.addItem("ALL");
		if (filterMapping.expiryDates != null) {
			c = filterMapping.expiryDates.values();
			itr = c.iterator();
			while (itr.hasNext())
				choiceExpiryDate.addItem((String) itr.next());
		}
		choiceExpiryDate.select(0);
		
		choiceOptionType.addItem("ALL");
		if (filterMapping.optionTypes != null) {
			c = filterMapping.optionTypes.values();
			itr = c.iterator();
			while (itr.hasNext())
				choiceOptionType.addItem((String) itr.next());
		}
		choiceOptionType.select(0);
		
		choiceStrikePrice.addItem("ALL");
		if (filterMapping.strikePrices != null) {
			c = filterMapping.strikePrices.values();
			itr = c.iterator();
			while (itr.hasNext())
				choiceStrikePrice.addItem((String) itr.next());
		}
		choiceStrikePrice.select(0);

		choiceClientCode.addItem("ALL");
		if (filterMapping.clientCode != null) {
			c = filterMapping.clientCode.values();
			itr = c.iterator();
			while (itr.hasNext())
				choiceClientCode.addItem((String) itr.next());
		}
		choiceClientCode.select(0);
		
		choiceTradingAccount.addItem("ALL");
		if (filterMapping.tradingAccount != null) {
			c = filterMapping.tradingAccount.values();
			itr = c.iterator();
			while (itr.hasNext())
				choiceTradingAccount.addItem((String) itr.next());
		}
		choiceTradingAccount.select(0);
		
		choiceBuySell.addItem("ALL");
		if (filterMapping.buySells != null) {
			c = filterMapping.buySells.values();
			itr = c.iterator();
			while (itr.hasNext())
				choiceBuySell.addItem((String) itr.next());
		}
		choiceBuySell.select(0);
		
		choiceStatus.addItem("ALL");
		if (filterMapping.status != null) {
			c = filterMapping.status.values();
			itr = c.iterator();
			while (itr.hasNext())
				choiceStatus.addItem((String) itr.next());
		}
		choiceStatus.select(0);
		
		choiceOrderType.addItem("ALL");
		if (filterMapping.orderTypes != null) {
			c = filterMapping.orderTypes.values();
			itr = c.iterator();
			while (itr.hasNext())
				choiceOrderType.addItem((String) itr.next());
		}
		choiceOrderType.select(0);

		choiceOrderNumber.addItem("ALL");
		if (filterMapping.orderNumbers != null) {
			c = filterMapping.orderNumbers.values();
			itr = c.iterator();
			while (itr.hasNext())
				choiceOrderNumber.addItem((String) itr.next());
		}
		choiceOrderNumber.select(0);
		
		// If exchanges is null the choice is disabled and gets no focus request, so focus stays
		// wherever the platform puts it.
		if (choiceExchange != null && choiceExchange.isEnabled()) 
			choiceExchange.requestFocus();
	}

	public void actionPerformed(ActionEvent aE) {
		// The timer is reached through tradingCalls, not through winMgr, so tradingCalls and its
		// app must be non-null for every key, item or action event.
		tradingCalls.app.windowManager.resetTimer();
		
		// Cancel, Escape and the close box each dispose the dialog and then ask winMgr to refocus
		// the object that was selected last.
		if (aE.getSource() == btnCancel) {
			action = "CANCEL";
			dispose();
			
			if (winMgr != null)
				winMgr.requestFocusOnLastSelectedObject();
			return;
		}

		// OK only records the outcome. The picks stay in the public choices until setRetainValues
		// copies them into the str fields.
		if (aE.getSource() == btnOK) {
			action = "OK";
			dispose();
			
			if (winMgr != null)
				winMgr.requestFocusOnLastSelectedObject();
			return;
		}

	}
	
	public String getAction() {
		return action;
	}
	
	/**
	 * Only Escape and Enter act here. Every other key just resets the timer.
	 */
	public void keyPressed(KeyEvent kE) {
		tradingCalls.app.windowManager.resetTimer();
		
		if (kE.getKeyCode() == KeyEvent.VK_ESCAPE) {
			action = "CANCEL";
			dispose();
			
			if (winMgr != null)
				winMgr.requestFocusOnLastSelectedObject();
			return;
		}
		if (kE.getKeyCode() == KeyEvent.VK_ENTER) {
			action = "OK";
			dispose();
			
			if (winMgr != null)
				winMgr.requestFocusOnLastSelectedObject();
			return;
		}
	}

	public void keyTyped(KeyEvent kE) {
		tradingCalls.app.windowManager.resetTimer();
		
	}
	
	public void keyReleased(KeyEvent kE) {
		tradingCalls.app.windowManager.resetTimer();
		
	}

	/**
	 * A new pick only resets the timer. It does not update the str fields or the other choices.
	 */
	public void itemStateChanged(ItemEvent iE) {
		tradingCalls.app.windowManager.resetTimer();
		
	}
	
	/**
	 * Whenever the dialog itself gains focus, the focus moves on to the exchange choice if that
	 * choice is enabled.
	 */
	public void focusGained(FocusEvent fE) {
		if (choiceExchange != null && choiceExchange.isEnabled()) 
			choiceExchange.requestFocus();
	}
	
	public void focusLost(FocusEvent fE) {
		
	}
			
	/**
	 * Copies each choice's current item into its str field. AWT returns null for a choice with no
	 * items, but after fillFilterPanel each choice holds at least "ALL".
	 */
	public void setRetainValues() {
		if (choiceExchange != null)
			strExchange = choiceExchange.getSelectedItem();
		if (choiceProduct != null)
			strProduct = choiceProduct.getSelectedItem();
		if (choiceSymbol != null)
			strSymbol = choiceSymbol.getSelectedItem();
		if (choiceSegment != null)
			strSegment = choiceSegment.getSelectedItem();
		if (choiceExpiryDate != null)
			strExpiryDate = choiceExpiryDate.getSelectedItem();
		if (choiceOptionType != null)
			strOptionType = choiceOptionType.getSelectedItem();
		if (choiceStrikePrice != null)
			strStrikePrice = choiceStrikePrice.getSelectedItem();
		if (choiceClientCode != null)
			strClientCode = choiceClientCode.getSelectedItem();
		if (choiceTradingAccount != null)
			strTradingAccount = choiceTradingAccount.getSelectedItem();
		if (choiceOrderType != null)
			strOrderType = choiceOrderType.getSelectedItem();
		if (choiceStatus != null)
			strStatus = choiceStatus.getSelectedItem();
		if (choiceBuySell != null)
			strBuySell = choiceBuySell.getSelectedItem();
		if (choiceOrderNumber != null)
			strOrderNumber = choiceOrderNumber.getSelectedItem();
	}
	
	/**
	 * The order matters. Picks must be saved before clearFilters empties the choices, and
	 * fillFilterPanel must refill them, with "ALL" selected, before the saved values are
	 * reselected.
	 */
	public void selectRetainValues(FilterMapping mapping) {
		filterMapping = mapping;
		setRetainValues();
		clearFilters();
		fillFilterPanel();
		
		if (choiceExchange != null) {
			// select(String) needs an exact match. When nothing matches, the selection stays on
			// "ALL", the item fillFilterPanel just selected.
			choiceExchange.select(strExchange);
			// A saved value missing from the new list is appended and selected, so it stays
			// visible. For example, saved symbol XYZ absent from the new mapping leaves "ALL"
			// selected, fails this test, and becomes the last item. Disabled choices get this
			// treatment too.
			if (!choiceExchange.getSelectedItem().equalsIgnoreCase(strExchange)) {
				choiceExchange.add(strExchange);
				choiceExchange.select(strExchange);
			}
		}
		if (choiceProduct != null) {
			choiceProduct.select(strProduct);
			if (!choiceProduct.getSelectedItem().equalsIgnoreCase(strProduct)) {
				choiceProduct.add(strProduct);
				choiceProduct.select(strProduct);
			}
		}
		if (choiceSymbol != null) {
			choiceSymbol.select(strSymbol);
			if (!choiceSymbol.getSelectedItem().equalsIgnoreCase(strSymbol)) {
				choiceSymbol.add(strSymbol);
				choiceSymbol.select(strSymbol);
			}
		}
		if (choiceSegment != null) {
			choiceSegment.select(strSegment);
			if (!choiceSegment.getSelectedItem().equalsIgnoreCase(strSegment)) {
				choiceSegment.add(strSegment);
				choiceSegment.select(strSegment);
			}
		}
		if (choiceExpiryDate != null) {
			choiceExpiryDate.select(strExpiryDate);
			if (!choiceExpiryDate.getSelectedItem().equalsIgnoreCase(strExpiryDate)) {
				choiceExpiryDate.add(strExpiryDate);
				choiceExpiryDate.select(strExpiryDate);
			}
		}
		if (choiceOptionType != null) {
			choiceOptionType.select(strOptionType);
			if (!choiceOptionType.getSelectedItem().equalsIgnoreCase(strOptionType)) {
				choiceOptionType.add(strOptionType);
				choiceOptionType.select(strOptionType);
			}
		}
		if (choiceStrikePrice != null) {
			choiceStrikePrice.select(strStrikePrice);
			if (!choiceStrikePrice.getSelectedItem().equalsIgnoreCase(strStrikePrice)) {
				choiceStrikePrice.add(strStrikePrice);
				choiceStrikePrice.select(strStrikePrice);
			}
		}
		if (choiceClientCode != null) {
			choiceClientCode.select(strClientCode);
			if (!choiceClientCode.getSelectedItem().equalsIgnoreCase(strClientCode)) {
				choiceClientCode.add(strClientCode);
				choiceClientCode.select(strClientCode);
			}
		}
		if (choiceTradingAccount != null) {
			choiceTradingAccount.select(strTradingAccount);
			if (!choiceTradingAccount.getSelectedItem().equalsIgnoreCase(strTradingAccount)) {
				choiceTradingAccount.add(strTradingAccount);
				choiceTradingAccount.select(strTradingAccount);
			}
		}
		// The last four choices only try the exact select, without appending, so a saved value
		// missing from the new list leaves "ALL" selected.
		if (choiceOrderType != null) {
			choiceOrderType.select(strOrderType);
		}
		if (choiceStatus != null) {
			choiceStatus.select(strStatus);
		}
		if (choiceBuySell != null) {
			choiceBuySell.select(strBuySell);
		}
		if (choiceOrderNumber != null) {
			choiceOrderNumber.select(strOrderNumber);
		}
	}
	
	/**
	 * This removes every item, including "ALL". A choice stays empty until fillFilterPanel runs
	 * again, and getSelectedItem returns null while it is empty.
	 */
	private void clearFilters() {
		if (choiceExchange != null)
			choiceExchange.removeAll();
		if (choiceProduct != null)
			choiceProduct.removeAll();
		if (choiceSymbol != null)
			choiceSymbol.removeAll();
		if (choiceSegment != null)
			choiceSegment.removeAll();
		if (choiceExpiryDate != null)
			choiceExpiryDate.removeAll();
		if (choiceOptionType != null)
			choiceOptionType.removeAll();
		if (choiceStrikePrice != null)
			choiceStrikePrice.removeAll();
		if (choiceClientCode != null)
			choiceClientCode.removeAll();
		if (choiceTradingAccount != null)
			choiceTradingAccount.removeAll();
		if (choiceOrderType != null)
			choiceOrderType.removeAll();
		if (choiceStatus != null)
			choiceStatus.removeAll();
		if (choiceBuySell != null)
			choiceBuySell.removeAll();
		if (choiceOrderNumber != null)
			choiceOrderNumber.removeAll();
	}

}
