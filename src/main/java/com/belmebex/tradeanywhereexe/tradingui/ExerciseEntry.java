/*
 * Runs an AWT exercise-order form (ExerciseForm) used to place, modify or cancel exercise and
 * delivery-intention orders through TradeAnywhereTradingCalls. Key presses from the form's
 * controls reach keyPressed, where Enter calls submit to validate the fields and arm submitFlag,
 * and a Ctrl press (or a second Enter while the button reads "Ctrl") calls executeOrder, which
 * dispatches on title to submitOrder or submitModifyCancelOrder. For modify and cancel,
 * setModifyCancelAttributes must run first, because it stores the pending-order row and the column
 * map (fieldPos) that the modify, cancel and onModifyCancelEvent code index by column name.
 * Replies are read back from tradingCalls.response and shown on the status bar, with the order
 * string also passed to tradingCalls.showMessage on success. The exchange string decides the field
 * layout: NCDEX shows warehouse and demat fields, MCX and ACE count lots and send futures, and
 * FONSE uses option type and strike price.
 */
package com.belmebex.tradeanywhereexe.tradingui;

import com.belmebex.mp2kmobile.ExchangeAttributes;
import com.belmebex.tradeanywhere.security.Scrip;
import com.belmebex.fasttrade.tradingcontrol.TradeAnywhereOrder;
import com.belmebex.util.StringParser;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Font;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Only the key, submit, clear, client and modify/cancel callbacks of OrderInterface do anything
 * here; the other interface methods have empty bodies.
 */
public class ExerciseEntry implements OrderInterface, KeyListener {
	/**
	 * The form whose controls every method reads and writes; most methods dereference it without a
	 * null check.
	 */
	private ExerciseForm form = null;

	private TradeAnywhereTradingCalls tradingCalls = null;

	public String title = null;

	/**
	 * Exchange code that picks labels, visible fields and order parameters; the constructor
	 * replaces this default with its argument.
	 */
	private String currentExchange = "FONSE";

	/**
	 * Armed by submit after validation (or at once for Cancel) and cleared by executeOrder; any
	 * key other than Enter, Ctrl, Escape or the dealer Down key also clears it, so the user must
	 * press Enter again after editing.
	 */
	private boolean submitFlag = false;

	/**
	 * Maps column names such as "TRANID" or "REMAININGQTY" to indexes in currentPendingOrder; each
	 * value goes through String.valueOf and Integer.parseInt, so either an Integer or a numeric
	 * String works.
	 */
	private HashMap fieldPos = null;

	/**
	 * Row of the pending order being modified or cancelled, read through the indexes in fieldPos.
	 */
	private String currentPendingOrder[] = null;

	private Color formColor = Color.lightGray;

	/**
	 * Registers this object as key listener on the form and on its controls, sets the quantity
	 * label from the exchange, and applies the colours held in the trading parameters.
	 */
	public ExerciseEntry(TradeAnywhereTradingCalls tradingCalls, String s,
			ExerciseForm form, String exchange) {

		this.form = form;
		form.addKeyListener(this);
		addKeyListener();
		this.title = s;
		this.currentExchange = exchange;
		this.tradingCalls = tradingCalls;

		// MCX and ACE quantities are entered in lots, so the label reads "Total Lot"; every other
		// exchange, and a null exchange, gets "Total Qty".
		if (currentExchange != null
				&& (currentExchange.trim().equalsIgnoreCase("MCX")
				|| currentExchange.trim().equalsIgnoreCase("ACE"))) {
			form.getlblLotQty().setText("         Total Lot");
		} else {
			form.getlblLotQty().setText("         Total Qty");
		}

		// The form background comes from tradingCalls.app.receiveParams, while the button colours
		// below come from tradingCalls.receiveParams.
		formColor = tradingCalls.app.receiveParams.exerciseOrderBG;
		form.setBackground(formColor);

		form.getBtnSubmit().setBackground(
				tradingCalls.receiveParams.exerciseOrderButtonBG);
		form.getBtnSubmit().setForeground(
				tradingCalls.receiveParams.exerciseOrderButtonFG);
		form.getBtnCancel().setBackground(
				tradingCalls.receiveParams.exerciseOrderButtonBG);
		form.getBtnCancel().setForeground(
				tradingCalls.receiveParams.exerciseOrderButtonFG);
	}

	/**
	 * The reportName argument is not read; this delegates to the four-argument constructor, which
	 * has already set the same exchange.
	 */
	public ExerciseEntry(TradeAnywhereTradingCalls tradingCalls, String s,
			ExerciseForm form, String reportName, String exchange) {

		this(tradingCalls, s, form, exchange);

		currentExchange = exchange;

	}

	/**
	 * Second step of the Enter-then-Ctrl submit; it does nothing unless submit armed the flag, and
	 * a title other than the four handled ones sends nothing but still disarms and puts the button
	 * label back from "Ctrl" to the title.
	 */
	private void executeOrder() {

		if (!submitFlag) {
			return;
		}

		if (title.equalsIgnoreCase("Exercise")
				|| title.equalsIgnoreCase("Delivery Intention")) {
			submitOrder();
		} else if (submitFlag && title.equalsIgnoreCase("Modify")) {
			submitModifyCancelOrder(true);
		} else if (submitFlag && title.equalsIgnoreCase("Cancel")) {
			submitModifyCancelOrder(false);
		}

		submitFlag = false;
		form.getBtnSubmit().setLabel(title);
	}

	/**
	 * Places a new exercise order: the typed symbol is mapped to its NSE code, turned into a SID
	 * from the instrument fields, and sent with the quantity, exercise flag and exchange-specific
	 * values.
	 */
	public void submitOrder() {

		String scripCode = null;
		String SID = null;

		scripCode = form.getTxtSymbol().getText().trim().toUpperCase();
		// The lookup always uses "NSE", whatever currentExchange holds, and falls back to the
		// typed symbol when no code is found.
		scripCode = (getScripCodeGivenByExchange(scripCode, "NSE"));

		// Besides a real null, the literal text "null" also stops the order.
		if (scripCode == null
				|| (String.valueOf(scripCode).equalsIgnoreCase("null"))) {
			return;
		}

		// Example: symbol ABC with instrument OPTSTK, expiry E1, type CE and strike 100 gives the
		// SID "ABC~O:E1:CE:100".
		SID = makeSID(scripCode, false);
		SID = SID.trim();

		tradingCalls.app.showStatus.setMessage("");
		// This waiting message goes only to the status bar, because the trading flag is false.
		showMessageOnExerciseOrderForm("Waiting For Trade Order Manager Response .......", false, null);

		// The exercise flag is 1 when the Exercise checkbox is selected and 0 otherwise; the
		// category is "FUTURE" for NCDEX, MCX and ACE and "OPTION" for every other exchange;
		// warehouse and demat values are sent only for NCDEX and are "" and 0 elsewhere.
		try {
			tradingCalls
					.placeExerciseOrder(
						tradingCalls.SessionNo.trim(), form
								.getTxtClientCode().getText().trim(),
								tradingCalls.source,
								form.getChcTradingAccount().getSelectedItem(),
						"",
						currentExchange,
						SID,
						new Integer(form.getTxtTotQty().getText().trim()),
						(form.getChbgExercise().getSelectedCheckbox() == form
								.getChbExercise()) ? 1 : 0, "RL", "RUPEE",
						tradingCalls.ClientCode.trim(), "", form
										.getChInstrument().getSelectedItem()
										.trim(), "NORMAL", "EXERCISE",
								((!currentExchange.equalsIgnoreCase("NCDEX") && !currentExchange.equalsIgnoreCase("MCX") && !currentExchange.equalsIgnoreCase("ACE")) ? "OPTION"
										: "FUTURE"),
								(currentExchange.equalsIgnoreCase("NCDEX") ? form
										.getchWareHouse().getSelectedItem() : ""),
								(currentExchange.equalsIgnoreCase("NCDEX") ? ((form
										.getChbIsDemat().getState()) ? 1 : 0)
										: 0));
		} catch (Exception e) {
			// Any exception, including a NumberFormatException from quantity text that is not a
			// whole number, ends up here and is shown on the status bar.
			showMessageOnOrderForm("Exercise Order could not be placed ["
					+ e.getLocalizedMessage() + "]", false, null);
		}
		// The quantity is cleared and focused whether or not the call threw, ready for the next
		// entry.
		form.getTxtTotQty().setText("");
		form.getTxtTotQty().requestFocus();
	}

	/**
	 * Sends a modify (true) or cancel (false) request for the row stored by
	 * setModifyCancelAttributes; the order identity (TRANID, client, account, exchange, contract,
	 * placed-by, remarks) comes from that row, and only quantity, exercise flag, warehouse and
	 * demat come from the form.
	 */
	public void submitModifyCancelOrder(boolean modify) {

		String scripCode = null;
		String SID = null;

		scripCode = form.getTxtSymbol().getText().trim().toUpperCase();
		SID = makeSID(scripCode, false);
		SID = SID.trim();

		if (modify) {
			showMessageOnOrderForm("Processing Request ...", false, null);
			// A key missing from fieldPos becomes the text "null", whose parse throws
			// NumberFormatException; that is caught below and shown as a failure.
			try {
				// modify a pending Order
				tradingCalls
						.modifyExerciseOrder(
							tradingCalls.SessionNo,
							currentPendingOrder[Integer
									.parseInt(String
											.valueOf(fieldPos.get("TRANID")))],
							currentPendingOrder[Integer
									.parseInt(String.valueOf(fieldPos
											.get("CLIENTCODE")))],
							currentPendingOrder[Integer
									.parseInt(String.valueOf(fieldPos
											.get("TRADINGACCOUNT")))],
								"",
								currentPendingOrder[Integer.parseInt(String
											.valueOf(fieldPos.get("EXCHANGE")))],
								currentPendingOrder[Integer.parseInt(String
											.valueOf(fieldPos.get("CONTRACT")))],
								Integer.parseInt(form.getTxtTotQty().getText()
									.trim()),
								(form.getChbgExercise().getSelectedCheckbox() == form
									.getChbExercise()) ? 1 : 0,
								tradingCalls.source,
								currentPendingOrder[Integer.parseInt(String
											.valueOf(fieldPos
													.get("ORDERPLACEDBY")))],
								Integer.parseInt(currentPendingOrder[Integer
										.parseInt(String.valueOf(fieldPos
												.get("REMAININGQTY")))]), "RL",
								currentPendingOrder[Integer.parseInt(String
										.valueOf(fieldPos.get("REMARKS")))],
								"NORMAL", "Exercise",
								(currentExchange.equalsIgnoreCase("NCDEX") ? form
										.getchWareHouse().getSelectedItem()
										.trim()
										: ""),
								(currentExchange.equalsIgnoreCase("NCDEX") ? ((form
										.getChbIsDemat().getState()) ? 1 : 0)
										: 0));
			} catch (Exception e) {
				// Modify failures, including an unparsable new quantity, are shown on the status
				// bar only.
				showMessageOnOrderForm(
						"Exercise Order could not be modified ["
								+ e.getLocalizedMessage() + "]", false, null);
			}
		} else {
			showMessageOnOrderForm("Processing Request ...", false, null);
			// The cancel call carries no quantity or exercise flag, only the pending order's
			// identity fields.
			try {
				// Cancel a pending Order
				tradingCalls
						.cancelExerciseOrder(
							tradingCalls.SessionNo,
							currentPendingOrder[Integer
									.parseInt(String
											.valueOf(fieldPos.get("TRANID")))],
							currentPendingOrder[Integer
									.parseInt(String.valueOf(fieldPos
											.get("CLIENTCODE")))],
							currentPendingOrder[Integer
									.parseInt(String.valueOf(fieldPos
											.get("TRADINGACCOUNT")))],
								"",
								currentPendingOrder[Integer.parseInt(String
											.valueOf(fieldPos.get("EXCHANGE")))],
								currentPendingOrder[Integer.parseInt(String
											.valueOf(fieldPos.get("CONTRACT")))],

								currentPendingOrder[Integer.parseInt(String
											.valueOf(fieldPos
													.get("ORDERPLACEDBY")))],
								tradingCalls.source,
								currentPendingOrder[Integer.parseInt(String
										.valueOf(fieldPos.get("REMARKS")))],
								"Exercise");
			} catch (Exception e) {
				showMessageOnOrderForm(
						"Exercise Order could not be cancelled ["
								+ e.getLocalizedMessage() + "]", false, null);
			}
		}
		// Runs after both branches and after a failure, so the quantity box is always emptied.
		form.getTxtTotQty().setText("");
		form.getTxtTotQty().requestFocus();
	}

	/**
	 * Shows the outcome held in tradingCalls.response: a non-zero error code shows the message
	 * alone, and zero also passes the response object as the order so its order string reaches
	 * tradingCalls.showMessage.
	 */
	public void makePendingOrder() {

		int errorCode;
		// Any exception thrown here, such as a ClassCastException when the response object is not
		// an order, is dropped and nothing is shown.
		try {

			errorCode = tradingCalls.response.getErrorCode();
			if (errorCode != 0) {
				showMessageOnOrderForm(tradingCalls.response.getMessage(),
						false, null);
			} else {

				showMessageOnOrderForm(tradingCalls.response.getMessage(),
						true, (TradeAnywhereOrder) tradingCalls.response
								.getObject());

			}

		} catch (Exception e) {
		}
	}

	/**
	 * Returns the exchange's own code for the scrip, or the scrip unchanged when the lookup yields
	 * null.
	 */
	private String getScripCodeGivenByExchange(String scrip, String exchangeName) {

		String exchScripCode = tradingCalls.app.getExchangeCode(scrip,
				exchangeName);
		if (exchScripCode == null) {
			return scrip;
		}
		return exchScripCode;
	}

	/**
	 * Builds the SID from the instrument choice: a leading "F" appends "~F:expiry", a leading "O"
	 * appends "~O:expiry:type:strike", and any other instrument (such as COMDTY) leaves the symbol
	 * bare; genretQuote is not read.
	 */
	private String makeSID(String symbol, boolean genretQuote) {
		String s = symbol;
		String prd = form.getChInstrument().getSelectedItem().trim()
				.toUpperCase();

		// Example: FUTCOM starts with "F", so symbol GOLD with expiry E1 becomes "GOLD~F:E1".
		if (prd != null && prd.startsWith("F")) {
			s += "~F:" + form.getChExpDate().getSelectedItem().trim();
		} else if (prd != null && prd.startsWith("O")) {
			s += "~O:" + form.getChExpDate().getSelectedItem().trim() + ":"
					+ form.getChOptType().getSelectedItem().trim() + ":"
					+ form.getTxtStkPrice().getText().trim();
		}
		return s;
	}

	/**
	 * Same as showMessageOnOrderForm except that it does not reset the status-bar font.
	 */
	public void showMessageOnExerciseOrderForm(String message, boolean trading,
			TradeAnywhereOrder order) {

		String mStr = null;
		form.getLblStatusBar().setText(message);

		// Only a successful trading message with an order also goes to tradingCalls.showMessage,
		// as the order string followed by the message in brackets, e.g. "ORD1[Accepted]".
		if (trading && order != null) {
			mStr = order.getOrderString();
			message = mStr + "[" + message + "]";
			tradingCalls.showMessage(message);
		}
		mStr = null;
	}

	/**
	 * Opens ClientSearch seeded with the typed client code, and on a selection copies the code
	 * into the form, registers its trading accounts and reloads the account choice.
	 */
	public void openClientInformation() {
		String tmp = gettxtClientCode().getText();
		ClientSearch cS = new ClientSearch(tradingCalls,
				tradingCalls.windowManager.menuFrame, "", tmp, true);
		cS.setLocation(300, 200);
		// The search can already report a selection once it is built, in which case the dialog is
		// not shown at all.
		if (!cS.isSelected) {

			cS.setVisible(true);
		}

		// Read again after the dialog so that a selection made in the dialog is applied.
		if (cS.isSelected) {
			gettxtClientCode().setText(cS.getSelectedClientCode());
			tradingCalls.addTradingAccounts(cS.getSelectedClientCode(), cS
					.getSelectedTAccount(), false);
			displayTradingAccounts();
		}
	}

	/**
	 * Enter arms the order through submit, Ctrl executes it, and Escape disposes the form; for
	 * dealers a Down key in an editable client-code box opens the client search.
	 */
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			submit();

		} else if (e.getKeyCode() == KeyEvent.VK_CONTROL) {
			executeOrder();
			submitFlag = false;
		} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			tradingCalls.windowManager.disposeOrderForm();
		} else {

			if (tradingCalls.isDealer
					&& e.getSource() == form.getTxtClientCode()
					&& e.getKeyCode() == KeyEvent.VK_DOWN
					&& form.getTxtClientCode().isEnabled()
					&& form.getTxtClientCode().isEditable()) {
				openClientInformation();
				return;
			}

			// Every other key, including typing in a field, disarms the pending submit and resets
			// the button label and prompt.
			submitFlag = false;
			// The deprecated Date getters return a zero-based month and the year minus 1900, hence
			// the +1 and +1900; minutes and seconds are not zero-padded, so 9:05:03 prints as
			// 9:5:3.
			Date date = new Date();

			form.getLblStatusBar().setText(
					"Press Enter to Submit ... [ " + date.getDate() + "/"
							+ (date.getMonth() + 1) + "/" + (date.getYear() + 1900)
							+ "  " + date.getHours() + ":" + date.getMinutes()
							+ ":" + date.getSeconds() + " ]");
			form.getBtnSubmit().setLabel(title);
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Registers this listener on every input and button so that keyPressed sees Enter, Ctrl and
	 * Escape whichever control has focus.
	 */
	public void addKeyListener() {
		form.getBtnSubmit().addKeyListener(this);
		form.getBtnCancel().addKeyListener(this);
		form.getTxtStkPrice().addKeyListener(this);
		form.getTxtSymbol().addKeyListener(this);
		form.getTxtTotQty().addKeyListener(this);
		form.getChAccRefCode().addKeyListener(this);
		form.getChbDontExercise().addKeyListener(this);
		form.getChbExercise().addKeyListener(this);
		form.getChExpDate().addKeyListener(this);
		form.getChOptType().addKeyListener(this);
		form.getChInstrument().addKeyListener(this);
		form.getChcTradingAccount().addKeyListener(this);
		form.getTxtClientCode().addKeyListener(this);
	}

	/**
	 * Empties quantity and symbol and puts the submit label back from "Ctrl" to the title.
	 */
	private void clearAllInputs() {
		form.getTxtTotQty().setText("");
		form.getTxtSymbol().setText("");
		form.getBtnSubmit().setLabel(title);
	}

	/* (non-Javadoc)
	 * @see com.belmebex.tradeanywhereexe.tradingui.OrderInterface#onModifyCancelEvent()
	 */
	public void onModifyCancelEvent() {
		// On a zero error code the report row with this order's TRANID is marked INPROCESS and
		// flagged as modified or cancelled according to the trimmed title; nothing is changed when
		// there is no exercise report.
		if (tradingCalls.response.getErrorCode() == 0) {
			if (tradingCalls.exerciseReport != null) {
				if (title.trim().equalsIgnoreCase("Modify")) {
					tradingCalls.exerciseReport.modifyPendingOrderField(
							currentPendingOrder[Integer.parseInt(String
									.valueOf(fieldPos.get("TRANID")))],
							"ORDERSTATUS", "INPROCESS");
					tradingCalls.exerciseReport.modifyPendingOrderField(
							currentPendingOrder[Integer.parseInt(String
									.valueOf(fieldPos.get("TRANID")))],
							"MODIFYFLAG", "True");
				} else if (title.trim().equalsIgnoreCase("Cancel")) {
					tradingCalls.exerciseReport.modifyPendingOrderField(
							currentPendingOrder[Integer.parseInt(String
									.valueOf(fieldPos.get("TRANID")))],
							"ORDERSTATUS", "INPROCESS");
					tradingCalls.exerciseReport.modifyPendingOrderField(
							currentPendingOrder[Integer.parseInt(String
									.valueOf(fieldPos.get("TRANID")))],
							"CANCELFLAG", "True");
				}
			}
		}
		// Shown for success and failure alike; the form is then disposed and the caller's
		// reference to it cleared, so this object is not used after this point.
		showMessageOnOrderForm(tradingCalls.response.getMessage(), true,
				(TradeAnywhereOrder) tradingCalls.response.getObject());
		tradingCalls.windowManager.disposeOrderForm();
		tradingCalls.tradingExerciseOrderForm = null;
	}

	public void buySellChange() {
	}

	public void changeMarket() {
	}

	public void changeMarketSegment() {
	}

	public void changeOrderTerm() {
	}

	public void changeProduct() {
	}

	public void changeType() {
	}

	public void changeExchange() {
	}

	/**
	 * Fills the form for a new order and returns early when tradingCalls, form or the client code
	 * is missing; must run before the choices are used, since it loads accounts, instruments,
	 * option types and expiry dates.
	 */
	public void initialize() {
		if ((tradingCalls == null) || (form == null)) {
			return;
		}
		if (tradingCalls.ClientCode == null) {
			return;
		}
		// Non-dealers get SELF plus the "^"-separated reference codes in upper case (e.g. "a1^b2"
		// gives SELF, A1, B2) and a read-only client code; dealers get only SELF and may edit the
		// code.
		if (!tradingCalls.isDealer) {
			form.getChAccRefCode().addItem("SELF");
			StringTokenizer st = new StringTokenizer(tradingCalls.accRefCodeList
					.trim(), "^");
			while (st.hasMoreTokens()) {
				form.getChAccRefCode().addItem(st.nextToken().toUpperCase());
			}
			form.getChAccRefCode().select(0);
			form.getTxtClientCode().setEditable(false);
		} else {
			form.getChAccRefCode().addItem("SELF");
		}
		form.getTxtClientCode().setText(tradingCalls.ClientCode);
		displayTradingAccounts();

		addInstrument();
		loadSymbols();
		loadStrikePrice();
		addOptionType();
		loadExpiryDates();
		// Option fields are shown for a blank exchange, FONSE, MCX and ACE; for other exchanges
		// the form's own visibility stays as it was.
		if (currentExchange.equalsIgnoreCase("")
				|| currentExchange.equalsIgnoreCase("FONSE")
				|| currentExchange.equalsIgnoreCase("MCX")
				|| currentExchange.equalsIgnoreCase("ACE")) {
			this.enableFoFlds(true);
		}

		form.getBtnSubmit().setLabel(title);
		form.getLblStatusBar().setFont(new Font("Arial", Font.BOLD, 11));
	}

	/**
	 * Applies exchange-specific labels and instrument lists once a symbol is in the form, so that
	 * fillNcdexfield and the index check see it: NCDEX and MCX/ACE relabel the checkboxes Buy and
	 * Sell, and FONSE keeps option instruments.
	 */
	private void setFields() {
		if (currentExchange.equalsIgnoreCase("NCDEX")) {
			form.getChbExercise().setLabel("Buy");
			form.getChbDontExercise().setLabel("Sell");
			// Rebuilding the list leaves its first item selected, so an instrument chosen earlier
			// is replaced by FUTCOM or OPTSTK.
			form.getChInstrument().removeAll();
			form.getChInstrument().addItem("FUTCOM");
			form.getChInstrument().addItem("COMDTY");
			this.enableFoFlds(false);
			fillNcdexfield();
		} else if (currentExchange.equalsIgnoreCase("MCX")
				|| currentExchange.equalsIgnoreCase("ACE")) {
			form.getChbExercise().setLabel("Buy");
			form.getChbDontExercise().setLabel("Sell");
			form.getChInstrument().removeAll();
			form.getChInstrument().addItem("FUTCOM");
			// For MCX and ACE the option fields remain visible but disabled.
			form.getChOptType().setEnabled(false);
			form.getTxtStkPrice().setEnabled(false);
		} else if (currentExchange.equalsIgnoreCase("FONSE")) {
			form.getChInstrument().removeAll();
			form.getChInstrument().addItem("OPTSTK");
			form.getChInstrument().addItem("OPTIDX");
			this.enableFoFlds(true);
		}

		// An index symbol on FONSE switches the instrument from OPTSTK to OPTIDX.
		if (currentExchange.equalsIgnoreCase("FONSE")
				&& tradingCalls.receiveParams.isIndexContract(form
						.getTxtSymbol().getText())) {
			form.getChInstrument().select("OPTIDX");
		}
	}

	/**
	 * true shows option type and strike price with their labels and hides demat and warehouse;
	 * false does the reverse.
	 */
	private void enableFoFlds(boolean enable) {
		form.getChbIsDemat().setVisible(!enable);
		form.getchWareHouse().setVisible(!enable);
		form.lblWareHouse.setVisible(!enable);
		form.getChOptType().setVisible(enable);
		form.getTxtStkPrice().setVisible(enable);
		form.lblOptType.setVisible(enable);
		form.lblStkPrice.setVisible(enable);

	}

	public void quit() {
	}

	/**
	 * Forces the symbol to upper case and restores the caret, e.g. "abc" with the caret at 3
	 * becomes "ABC" with the caret still at 3.
	 */
	public void symbolChanged() {
		String t = form.getTxtSymbol().getText();

		if (!t.equals(t.toUpperCase())) {
			int cp = form.getTxtSymbol().getCaretPosition();

			form.getTxtSymbol().setText(t.toUpperCase());
			form.getTxtSymbol().setCaretPosition(cp);
		}
	}

	public void remarksChanged() {
	}

	/**
	 * Expiry dates come from the multi-client table keyed by the trimmed upper-case exchange, or
	 * from the normal table keyed by the exchange as given; with no entry the list stays empty
	 * after the removeAll.
	 */
	private void loadExpiryDates() {
		Choice chExpiryDt = form.getChExpDate();
		chExpiryDt.removeAll();
		ExchangeAttributes eA = null;
		if (tradingCalls.isMultipleClientCode) {
			eA = (ExchangeAttributes) tradingCalls.multipleClientDetails.exchangePropertiesListForMultiClient
					.get(currentExchange.trim().toUpperCase());
		} else {
			eA = (ExchangeAttributes) tradingCalls.exchangePropertiesList
					.get(currentExchange);
		}

		if (eA == null) {
			return;
		}
		// The "^"-separated dates are added in upper case in the order received.
		StringTokenizer st = new StringTokenizer(eA.getExpiryDates(),
				"^");
		while (st.hasMoreTokens()) {
			chExpiryDt.add(st.nextToken().toUpperCase());
		}
	}

	private void loadSymbols() {
	}

	/**
	 * Loads the FONSE option instruments; setFields replaces them later for NCDEX, MCX and ACE.
	 */
	private void addInstrument() {
		Choice chInstrumnet = form.getChInstrument();
		chInstrumnet.removeAll();
		chInstrumnet.addItem("OPTSTK");
		chInstrumnet.addItem("OPTIDX");
		chInstrumnet.enable(true);
	}

	private void loadStrikePrice() {
	}

	/**
	 * Call and put types, matched by setScrip and setAccounts when they select an option type.
	 */
	private void addOptionType() {
		Choice chOptionType = form.getChOptType();
		chOptionType.removeAll();
		chOptionType.addItem("CE");
		chOptionType.addItem("PE");
	}

	/**
	 * The submit label acts as the state: "Delivery Intention", "Exercise" and "Modify" validate
	 * and arm, "Cancel" arms without validation because its fields are locked, and "Ctrl" with an
	 * armed flag executes, so pressing Enter twice also submits.
	 */
	public void submit() {
		GregorianCalendar calender = new GregorianCalendar();
		String msg = "Press Ctrl to Submit ...  [ "
				+ calender.getTime().toString() + " ]";
		if (form.getBtnSubmit().getLabel().trim().equalsIgnoreCase(
				"Delivery Intention")
				|| form.getBtnSubmit().getLabel().trim().equalsIgnoreCase(
						"Exercise")
				|| form.getBtnSubmit().getLabel().equalsIgnoreCase("Modify")) {
			submitFlag = validatefields();
			if (submitFlag) {
				form.getLblStatusBar().setText(msg);
				form.getBtnSubmit().setLabel("Ctrl");
			}
		} else if (form.getBtnSubmit().getLabel().trim().equalsIgnoreCase(
				"Cancel")) {
			form.getLblStatusBar().setText(msg);
			form.getBtnSubmit().setLabel("Ctrl");
			submitFlag = true;
		} else {
			if (submitFlag
					&& form.getBtnSubmit().getLabel().trim()
							.equalsIgnoreCase("Ctrl")) {
				executeOrder();
				submitFlag = false;
			}
		}
	}

	/**
	 * The cancel button's label decides the action: "Clear" empties the inputs, while "Close"
	 * disposes the form, removes its components and drops tradingCalls' reference to it.
	 */
	public void clear() {
		if (form.getBtnCancel().getLabel().trim().equalsIgnoreCase("Clear"))
			clearAllInputs();
		else if (form.getBtnCancel().getLabel().trim().equalsIgnoreCase(
				"Close")) {
			tradingCalls.windowManager.disposeOrderForm();
			form.removeAll();
			tradingCalls.tradingExerciseOrderForm = null;
		}

	}

	/**
	 * Checks symbol, index rule, strike, quantity, client code, trading account and expiry in that
	 * order; the first failure shows a message, usually moves focus, and returns false.
	 */
	private boolean validatefields() {
		String tmpStr = "";
		String val;
		double iVal = 0;

		try {
			tmpStr = "For " + title + " orders symbol ";

			if (form.getTxtSymbol().getText().trim().length() <= 0) {
				showMessageOnOrderForm(tmpStr + "should not be empty", false,
						null);
				form.getTxtSymbol().requestFocus();
				return false;
			}

			// A symbol that is an index contract is rejected when the instrument is OPTIDX.
			if (form.getChInstrument().getSelectedItem().equalsIgnoreCase(
					"OPTIDX")
					&& tradingCalls.receiveParams.isIndexContract(form
							.getTxtSymbol().getText().trim().toUpperCase())) {
				showMessageOnOrderForm(form.getTxtSymbol().getText()
						+ ": Index is not permitted to trade", false, null);
				form.getTxtSymbol().requestFocus();
				return false;
			}

			// Only option instruments (first letter "O") need a positive strike; tmpStr is set
			// first so a parse failure names the right field.
			if (form.getChInstrument().getSelectedItem().startsWith("O")) {
				tmpStr = "Strike Price  ";
				val = form.getTxtStkPrice().getText().trim();
				form.getTxtStkPrice().requestFocus();
				iVal = Double.valueOf(val);
				if (iVal <= 0) {
					showMessageOnOrderForm(tmpStr
							+ " should be greater than zero", false, null);
					form.getTxtStkPrice().requestFocus();
					return false;
				}
			}

			tmpStr = "For " + title + " orders total quantity ";
			val = form.getTxtTotQty().getText().trim();
			form.getTxtTotQty().requestFocus();
			// Double.valueOf throws NumberFormatException on empty or non-numeric text, e.g. "abc"
			// gives "For Exercise orders total quantity  should be an Integer".
			iVal = Double.valueOf(val);
			if (iVal <= 0) {
				showMessageOnOrderForm(tmpStr + " should be greater than zero",
						false, null);
				form.getTxtTotQty().requestFocus();
				return false;
			}

			// An empty client code opens the client search and still returns false, so Enter must
			// be pressed again afterwards.
			if (form.getTxtClientCode().getText().trim().equalsIgnoreCase("")) {
				showMessageOnOrderForm("Client code can't be empty", false,
						null);
				openClientInformation();
				return false;
			}

			// The item count is checked first because getSelectedItem on an empty Choice returns
			// null, which would throw on trim.
			if (form.getChcTradingAccount().getItemCount() == 0 || form.getChcTradingAccount().getSelectedItem().trim()
					.equalsIgnoreCase("")) {
				showMessageOnOrderForm("Trading Account can't be empty", false,
						null);
				return false;
			}

			// An empty expiry list makes getSelectedItem null; the resulting exception goes to the
			// generic catch, which returns false without any status message.
			if (form.getChExpDate().getSelectedItem().trim().equalsIgnoreCase(
					"")) {
				showMessageOnOrderForm("Expiry Date can't be empty", false,
						null);
				return false;
			}
		} catch (NumberFormatException e) {
			showMessageOnOrderForm(tmpStr + " should be an Integer", false, null);
			return false;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Puts the message on the status bar in bold Arial 11; a successful trading reply with an
	 * order is also passed on as the order string followed by the message in brackets.
	 */
	public void showMessageOnOrderForm(String message, boolean trading,
			TradeAnywhereOrder order) {

		String mStr = null;
		form.getLblStatusBar().setFont(new Font("Arial", Font.BOLD, 11));
		form.getLblStatusBar().setText(message);
		if (trading && order != null) {
			mStr = order.getOrderString();
			message = mStr + "[" + message + "]";
			tradingCalls.showMessage(message);
		}
		mStr = null;
	}

	public void lostFocusSymbol() {
	}

	public void changeProduct(boolean FANDO) {
	}

	public void changeInstrument() {
	}

	public void changeMFAON() {
	}

	public void symbolChanged(int leg) {
	}

	public void buySellChange(int isbuy) {

	}

	public void instrumentChange(int leg) {
	}

	public void spreadTypeChange() {
	}

	/**
	 * Accessors that hand the form's client and account-reference controls to callers.
	 */
	public TextField gettxtClientCode() {
		return form.getTxtClientCode();
	}

	public Choice getchcClientCode() {
		return form.getChcClientCode();
	}

	public void changeClientCode() {
	}

	public Choice getAccRefCodes() {
		return form.getChAccRefCode();
	}

	/**
	 * A blank client code leaves the account list as it was instead of emptying it.
	 */
	public void clientCodeChanged() {
		if (form.getTxtClientCode().getText().equalsIgnoreCase("")) {
			return;
		}

		displayTradingAccounts();
	}

	/**
	 * Reloads the trading-account choice for the typed client code and exchange; a blank exchange
	 * is stored back as "FONSE" before the lookup.
	 */
	private void displayTradingAccounts() {

		String tempStr = "";
		StringParser s;

		if (currentExchange != null && currentExchange.trim().equalsIgnoreCase("")) {
			currentExchange = "FONSE";
		}

		String tradingAccounts = tradingCalls.getTradingAccountList(form
				.getTxtClientCode().getText().trim(), currentExchange);

		form.getChcTradingAccount().removeAll();

		// With no accounts the choice stays empty, and validatefields later rejects the order.
		if (tradingAccounts == null || tradingAccounts.equalsIgnoreCase("")) {
			return;
		}

		s = new StringParser();
		String tradingAccountsArray[] = s.parseString(tradingAccounts, "^");

		// Each "^"-separated entry must contain a comma, since only the text before it is shown,
		// e.g. "A1,x^A2,y" lists A1 and A2.
		for (int i = 0; i < tradingAccountsArray.length; i++) {
			tempStr = tradingAccountsArray[i].trim();
			form.getChcTradingAccount().addItem(
					tempStr.substring(0, tempStr.indexOf(",")));
		}
		if (form.getChcTradingAccount().getItemCount() > 0) {
			form.getChcTradingAccount().select(0);
		}
		// The choice is enabled only when there is more than one account to pick from.
		form.getChcTradingAccount().setEnabled(
				form.getChcTradingAccount().getItemCount() > 1);
	}

	/**
	 * Fills the NCDEX warehouse choice from the scrip detail's "~"-separated list; a blank symbol
	 * or a missing detail leaves the old list untouched, and exceptions are ignored.
	 */
	private void fillNcdexfield() {
		Scrip scripDetail = null;
		String symbol = null;
		StringTokenizer st;
		try {

			symbol = form.getTxtSymbol().getText().trim();
			if (symbol == null || symbol.trim().length() <= 0) {
				return;
			}

			scripDetail = tradingCalls
					.getSymbolDetail(currentExchange, symbol);
			if (scripDetail == null) {
				return;
			}
			form.getchWareHouse().removeAll();
			st = new StringTokenizer(scripDetail.getWarehouse(), "~");
			while (st.hasMoreTokens()) {
				form.getchWareHouse().addItem(st.nextToken());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Turns the form into a modify or cancel screen for the given pending row: it stores fieldPos
	 * and the row, locks scrip, client and account, fills quantity and exercise state, and sets
	 * the submit label that submit and executeOrder rely on.
	 */
	public void setModifyCancelAttributes(HashMap fieldPos,
			String[] pendingOrder, boolean modify) {
		this.fieldPos = fieldPos;
		// fieldPos is stored even when null, but the row is stored and the form filled only when
		// both are given.
		if (fieldPos == null || pendingOrder == null) {
			return;
		}
		currentPendingOrder = pendingOrder;

		// Runs while the cancel button still reads "Clear", so it only empties inputs; the new
		// "Close" label then makes the button close the form.
		clear();
		form.getBtnCancel().setLabel("Close");
		form.getTxtTotQty().setText(pendingOrder[Integer.parseInt(String.valueOf(fieldPos.get("REMAININGQTY")))]);
		// For a cancel the quantity and both exercise checkboxes are disabled, so only the order's
		// own values are sent.
		if (!modify) {
			form.getTxtTotQty().setEnabled(false);
		}
		setScrip(pendingOrder[Integer.parseInt(String.valueOf(fieldPos.get("CONTRACT")))]);
		disableScripDetails();

		form.getTxtClientCode().setText(pendingOrder[Integer.parseInt(String.valueOf(fieldPos.get("CLIENTCODE")))].toUpperCase());
		form.getTxtClientCode().setEnabled(false);

		form.getChcTradingAccount().removeAll();
		form.getChcTradingAccount().add(pendingOrder[Integer.parseInt(String.valueOf(fieldPos.get("TRADINGACCOUNT")))].toUpperCase());
				form.getChcTradingAccount().select(pendingOrder[Integer.parseInt(String.valueOf(fieldPos.get("TRADINGACCOUNT")))].toUpperCase());
		form.getChcTradingAccount().setEnabled(false);
		// Any EXERCISETYPE other than "Exercise" (ignoring case) selects the don't-exercise
		// checkbox.
		String exer = pendingOrder[Integer.parseInt(String.valueOf(fieldPos.get("EXERCISETYPE")))].trim();
		if (exer.equalsIgnoreCase("Exercise")) {
			form.getChbExercise().setState(true);
		} else {
			form.getChbDontExercise().setState(true);
		}

		if (!modify) {
			form.getChbExercise().setEnabled(false);
			form.getChbDontExercise().setEnabled(false);
		}

		if (modify) {
			form.getBtnSubmit().setLabel("Modify");
		} else {
			form.getBtnSubmit().setLabel("Cancel");
		}
		currentPendingOrder = pendingOrder;

		if (!modify) {
			form.getBtnSubmit().requestFocus();
		}
		Date date = new Date();
		form.getLblStatusBar().setText("Press Enter to Submit ... [ "
				+ date.getDate() + "/" + (date.getMonth() + 1) + "/"
				+ (date.getYear() + 1900) + "  " + date.getHours() + ":"
				+ date.getMinutes() + ":" + date.getSeconds() + " ]");
		// Runs last, after the symbol is set, so the NCDEX warehouse lookup and the FONSE index
		// check see it.
		setFields();
	}

	/**
	 * Presets client, account, quantity and a scrip of the form "SYMBOL~T:expiry" or, outside
	 * NCDEX, MCX and ACE, "SYMBOL~T:expiry:type:strike" (e.g. "ABC~O:E1:CE:100"); missing tokens
	 * make nextToken throw, and nothing here catches it.
	 */
	public void setAccounts(String clientCode, String tradingAccount,
			String scrip, String qty) {
		form.getChcTradingAccount().removeAll();
		form.getChcTradingAccount().addItem(tradingAccount);
		form.getChcTradingAccount().select(0);
		form.getChcTradingAccount().setEnabled(false);
		form.getTxtClientCode().setText(clientCode);
		form.getTxtClientCode().setEditable(false);
		form.getTxtTotQty().setText(qty);

		StringTokenizer st = new StringTokenizer(scrip, "~");
		form.getTxtSymbol().setText(st.nextToken());
		form.getTxtSymbol().setEnabled(false);

		String sID = st.nextToken();
		st = new StringTokenizer(sID, ":");
		form.getChInstrument().select(st.nextToken());
		form.getChInstrument().setEnabled(true);

		form.getChExpDate().select(st.nextToken());
		form.getChExpDate().setEnabled(false);

		if (!currentExchange.equalsIgnoreCase("NCDEX") && !currentExchange.equalsIgnoreCase("MCX") && !currentExchange.equalsIgnoreCase("ACE")) {
			form.getChOptType().select(st.nextToken());
			form.getChOptType().setEnabled(false);
			form.getTxtStkPrice().setText(st.nextToken());
			form.getTxtStkPrice().setEnabled(false);
		}
		form.getTxtSymbol().requestFocus();
		setFields();

	}

	/**
	 * Locks expiry, option type, strike and symbol while the instrument choice stays enabled.
	 */
	private void disableScripDetails() {
		form.getChInstrument().setEnabled(true);
		form.getChExpDate().setEnabled(false);
		form.getChOptType().setEnabled(false);
		form.getTxtStkPrice().setEnabled(false);
		form.getTxtSymbol().setEnabled(false);
	}

	/**
	 * Parses "SYMBOL~T:expiry[:type:strike]" into the form; text without "~" sets only the symbol,
	 * and a parse failure nulls securityType so again only the symbol is applied.
	 */
	private void setScrip(String scrip) {
		String symbol = null, securityType = null, expiryDate = null, optionType = null, strikePrice = null, sID = null;
		int index;
		StringTokenizer st;

		if ((index = scrip.indexOf("~")) != -1) {
			symbol = scrip.substring(0, index);
			try {
				sID = scrip.substring(index + 1);
				st = new StringTokenizer(sID, ":");
				securityType = st.nextToken();
				expiryDate = st.nextToken();
				if (securityType.equalsIgnoreCase("O")) {
					optionType = st.nextToken();
					strikePrice = st.nextToken();
				}
			} catch (Exception e) {
				securityType = null;
			}
		} else {
			symbol = scrip;
		}

		if (symbol != null) {
			form.getTxtSymbol().setText(symbol);
		}

		// Option type and strike are filled only for type "O"; the expiry is selected for every
		// parsed type, e.g. "ABC~F:E1" selects expiry E1.
		if (securityType != null) {
			if (securityType.equalsIgnoreCase("O")) {
				form.getChOptType().select(optionType.toUpperCase());
				form.getTxtStkPrice().setText(strikePrice);
			}
			form.getChExpDate().select(expiryDate);
		}

		form.getTxtTotQty().requestFocus();

	}

	/**
	 * These remaining interface callbacks do nothing on this form.
	 */
	public void loadMarketLot(String exchng, String scrip) {
	}

	public void changeTradingAccount() {
	}

	public void changeProClient() {
	}

	public void changeOrderType() {
	}

	public void getTickSize() {
	}

	public void setDefaultValues() {
	}
}
