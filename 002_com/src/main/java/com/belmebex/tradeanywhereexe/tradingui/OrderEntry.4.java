package com.belmebex.tradeanywhereexe.tradingui;

import com.belmebex.ui.grid.GetTickerInterface;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.TextListener;
import java.util.Date;

/**
 * Window for placing orders and entering details needed to place orders.
 */
public class OrderEntry implements OrderInterface, KeyListener, TextListener,
		ItemListener, GetTickerInterface {

	/** The form. */
	private OrderForm form = null;

	/** The trading calls. */
	private TradeAnywhereTradingCalls tradingCalls = null;

	/** Title of the order window; "Modify" when an existing order is modified. */
	public String title;

	/** Number determining if any restriction is on the quantity fields. */
	private int qtyRestriction = -1;

	private String exchange = null;

	/** Validates if the data entered in the form is correct or not */
	private boolean validatefields() {

		String tmp = "";
		double p = 0.0;
		int price = 0;
		int qty = 0;
		boolean isIndices = false;
		// Reset on each call and then filled from the exchange choice, so the checkForPrice calls
		// below always see the current selection.
		exchange = null;
		String instrumentType = null;

		try {
			exchange = form.getchcExchange().getSelectedItem();
			instrumentType = form.getchcInstrument().getSelectedItem();
			// tmp names the field being parsed, so the shared catch block can report which one is
			// not an integer.
			tmp = "Quantity";
			// Focus moves to each field before it is parsed, so a NumberFormatException leaves the
			// cursor on the field that caused it.
			form.gettxtQty().requestFocus();
			String strQty = form.gettxtQty().getText().trim();
			// The 8-character limit is tested on the text before parsing, which keeps the quantity
			// within 99999999.
			if (strQty.length() > 8) {
				showMessageOnOrderForm(
						"Quantity cannot be greater than 99999999", false, null);
				form.gettxtQty().setText("");
				form.gettxtQty().requestFocus();
				return false;
			}

			if (!strQty.equalsIgnoreCase("")) {
				qty = Integer.parseInt(strQty);
			}
			// The restriction applies only when qtyRestriction is positive; the default of -1
			// means no upper limit.
			if (qtyRestriction > 0 && qty > qtyRestriction) {
				showMessageOnOrderForm("Quantity cannot be greater than "
						+ qtyRestriction, false, null);
				return false;
			}
			tmp = "Disclosed Quantity";
			qty = 0;
			String val = form.gettxtDiscQty().getText().trim();
			// A blank or disabled disclosed quantity is replaced with "0". The later
			// Integer.parseInt calls on this field depend on it never being empty.
			if (val.length() > 0 && form.gettxtDiscQty().isEnabled()) {
				form.gettxtDiscQty().requestFocus();
				qty = Integer.parseInt(val);
			} else
				form.gettxtDiscQty().setText("0");
			if (val.length() > 8) {
				showMessageOnOrderForm(
						"Disclosed quantity cannot be greater than 99999999",
						false, null);
				return false;
			}

			// The parsed value of this field is not kept. The parse only rejects non-integer text,
			// and blank text is normalised to "0".
			tmp = "MFVol";
			val = form.gettxtMFQty().getText().trim();
			if (val.length() > 0) {
				form.gettxtMFQty().requestFocus();
				qty = Integer.parseInt(val);
			} else
				form.gettxtMFQty().setText("0");
		} catch (Exception e) {

			showMessageOnOrderForm(tmp + " should be an Integer", false, null);
			return false;
		}
		String oT = form.getchcLimitMarket().getSelectedItem();
		try {
			if (oT.equalsIgnoreCase("STOPLOSS") || oT.equalsIgnoreCase("SL")) {
				String tP = form.gettxtTriggerPrice().getText().trim();
				if (tP.trim().equalsIgnoreCase("")) {
					showMessageOnOrderForm(
							"Trigger Price cannot be blank for SL Orders",
							false, null);
					form.gettxtTriggerPrice().requestFocus();
					return false;
				}
				tmp = "Trigger Price";
				form.gettxtTriggerPrice().requestFocus();
				// The trigger price is parsed first so non-numeric text fails here with "should be
				// numeric", before checkForPrice sees it.
				p = Double.valueOf(form.gettxtTriggerPrice().getText().trim());

				String triggerPriceStr = form.gettxtTriggerPrice().getText();
				if (!checkForPrice(exchange, instrumentType, triggerPriceStr,
						"trigger price")) {
					return false;
				}
			} else if (oT.equalsIgnoreCase("LIMIT") || oT.equalsIgnoreCase("LO")) {
				String oP = form.gettxtPrice().getText();

				if (oP.equalsIgnoreCase("")) {
					showMessageOnOrderForm(
							"Price cannot be blank for Limit Orders", false,
							null);
					form.gettxtPrice().requestFocus();
					return false;
				}

			} else if (oT.equalsIgnoreCase("MARKET") || oT.equalsIgnoreCase("MO")) {
				// Writing "Market" into the price field is what makes every later price check skip
				// numeric parsing for market orders.
				form.gettxtPrice().setText("Market"); // set price as "Market"
			} else if (oT.equalsIgnoreCase("RL")) {
				String oP = form.gettxtPrice().getText();

				if (oP.equalsIgnoreCase("")) {
					showMessageOnOrderForm(
							"Price cannot be blank for Regular Lot Orders",
							false, null);
					form.gettxtPrice().requestFocus();
					return false;
				}
			}
			// For any type other than market, the price must parse as a double, including order
			// types not listed above.
			if (!(form.gettxtPrice().getText().trim()
					.equalsIgnoreCase("Market"))) {
				tmp = "Price";
				form.gettxtPrice().requestFocus();
				p = Double.valueOf(form.gettxtPrice().getText().trim());

				String priceStr = form.gettxtPrice().getText();
				if (!checkForPrice(exchange, instrumentType, priceStr, "price")) {
					return false;
				}
			}

		} catch (Exception e) {
			showMessageOnOrderForm(tmp + " should be numeric", false, null);
			return false;
		}

		p = 0;
		tmp = form.gettxtPrice().getText().trim();
		// A limit price must already be non-blank and numeric at this point, so Float.valueOf
		// cannot meet empty text here.
		if ((form.getchcLimitMarket().getSelectedItem().equalsIgnoreCase("LIMIT") || form
				.getchcLimitMarket().getSelectedItem().equalsIgnoreCase("LO"))
				&& (Float.valueOf(tmp) == 0.000000F)) {

			form.gettxtPrice().setText("");
			showMessageOnOrderForm("Price can not be 0 for Limit Orders ", false,
					null);
			form.gettxtPrice().requestFocus();
			return false;
		}
		if (form.getchcExchange().getSelectedItem().trim()
				.equalsIgnoreCase("")) {
			showMessageOnOrderForm("Please select an exchange", false, null);
			form.getchcExchange().requestFocus();
			return false;
		}
		// MCX and ACE do not need a market segment; every other exchange does.
		if (!form.getchcExchange().getSelectedItem().equalsIgnoreCase("MCX")
				&& !form.getchcExchange().getSelectedItem()
						.equalsIgnoreCase("ACE")) {
			if (form.getchcMktSegment().getSelectedItem().trim()
					.equalsIgnoreCase("")) {
				showMessageOnOrderForm("Please select a market type", false,
						null);
				form.getchcMktSegment().requestFocus();
				return false;
			}
		}
		if (form.gettxtDiscQty().getText().indexOf(".") >= 0) {
			showMessageOnOrderForm("Disclosed Quantity cannot be in fractions",
					false, null);
			form.gettxtDiscQty().requestFocus();
			return false;
		}
		// A square-off with GTD or GTC terms on MCX or ACE closes the whole order window and
		// clears the square-off flag, instead of leaving the form open for correction.
		if ((form.getchcExchange().getSelectedItem().equalsIgnoreCase("MCX") || form
				.getchcExchange().getSelectedItem().equalsIgnoreCase("ACE"))
				&& (form.getchcOrderTerms().getSelectedItem()
						.equalsIgnoreCase("GTD") || form.getchcOrderTerms()
						.getSelectedItem().equalsIgnoreCase("GTC"))
				&& tradingCalls.isSquareOffOrder) {
			tradingCalls.showMessage("Square off can't be done for "
					+ form.getchcOrderTerms().getSelectedItem());
			tradingCalls.windowManager.disposeOrderForm();
			tradingCalls.isSquareOffOrder = false;
			return false;
		}
		if ((form.getchcExchange().getSelectedItem().equalsIgnoreCase("MCX") || form
				.getchcExchange().getSelectedItem().equalsIgnoreCase("ACE"))
				&& form.getchcOrderTerms().getSelectedItem()
						.equalsIgnoreCase("IOC")) {
			// For IOC terms on MCX or ACE, the disclosed quantity field is hidden, but validation
			// continues.
			form.gettxtDiscQty().setVisible(false);
		}

		if (form.gettxtSymbol().getText().trim().equalsIgnoreCase("")) {
			showMessageOnOrderForm("Scrip cant be empty", false, null);
			form.gettxtSymbol().requestFocus();
			return false;
		}

		// Checking for valid Symbol
		if (form.gettxtSymbol() != null && form.gettxtSymbol().getText() != null) {
			String symbol = "";
			symbol = form.gettxtSymbol().getText().trim();
			// A symbol containing ':' or '~' is accepted only if it contains "~S:". Plain symbols
			// skip this check and go straight to doScripValidation.
			if (symbol.length() > 0
					&& (symbol.contains(":") || symbol.contains("~"))) {
				if (!(symbol.contains("~S:"))) {
					showMessageOnOrderForm("Please check the Symbol", false,
							null);
					form.gettxtSymbol().requestFocus();
					return false;
				}
			}
		}
		if (!doScripValidation(form.gettxtSymbol().getText().trim())) {
			showMessageOnOrderForm("Invalid Scrip.", false, null);
			form.gettxtSymbol().requestFocus();
			return false;
		}
		if (form.gettxtQty().getText().trim().equalsIgnoreCase("")) {
			showMessageOnOrderForm("Please fill the quantity", false, null);
			form.gettxtQty().requestFocus();
			return false;
		} else if (form.gettxtQty().getText().indexOf(".") >= 0) {
			showMessageOnOrderForm("Quantity cannot be in fractions", false,
					null);
			form.gettxtQty().requestFocus();
			return false;
		} else if (Integer.parseInt(form.gettxtQty().getText().trim()) == 0) {
			showMessageOnOrderForm("Quantity cannot be 0", false, null);
			form.gettxtQty().requestFocus();
			return false;
		} else if (Integer.parseInt(form.gettxtQty().getText().trim()) < 0) {
			showMessageOnOrderForm("The quantity cannot be less than zero",
					false, null);
			form.gettxtQty().requestFocus();
			return false;
		}

		if (!(form.gettxtPrice().getText().trim().equalsIgnoreCase("market"))) {
			if ((instrumentType == null || !instrumentType.equalsIgnoreCase("SPREAD"))
					&& !form.getchcLimitMarket().getSelectedItem()
							.equalsIgnoreCase("RL")) {
				if (Double.valueOf(form.gettxtPrice().getText().trim()) < 0.000000) {
					showMessageOnOrderForm(
							"Price should be greater than zero", false, null);
					form.gettxtPrice().requestFocus();
					return false;
				}
			}
		}

		if (form.gettxtTriggerPrice().getText().trim().length() > 0) {
			if (Double.valueOf(form.gettxtTriggerPrice().getText().trim()) < 0.000000) {
				showMessageOnOrderForm(
						"Trigger price should be greater than 0", false, null);
				form.gettxtTriggerPrice().requestFocus();
				return false;
			}
		}

		// For a positive disclosed quantity, the rules are: not above the order quantity, and on
		// MCX or ACE at least a quarter of it.
		if (Integer.parseInt(form.gettxtDiscQty().getText().trim()) < 0) {
			showMessageOnOrderForm(
					"The disclosed quantity cannot be less than zero", false,
					null);
			form.gettxtDiscQty().requestFocus();
			return false;
		} else if (Integer.parseInt(form.gettxtQty().getText().trim()) < Integer
				.parseInt(form.gettxtDiscQty().getText().trim())) {
			showMessageOnOrderForm(
					"The disclosed quantity cannot be greater than the order quantity",
					false, null);
			form.gettxtDiscQty().requestFocus();
			return false;
		} else if (Integer.parseInt(form.gettxtDiscQty().getText().trim()) > 0) {
			int quantity = Integer.parseInt(form.gettxtQty().getText().trim());
			int disctmp = 0;
			if (form.getchcExchange().getSelectedItem()
					.equalsIgnoreCase("MCX")
					|| form.getchcExchange().getSelectedItem()
							.equalsIgnoreCase("ACE")) {
				// Integer division is used. Quantity 100 needs at least 25 disclosed; quantity 10
				// needs at least 2; quantity 3 gives 0, so any positive disclosed value passes.
				disctmp = quantity / 4;
				if (Integer.parseInt(form.gettxtDiscQty().getText().trim()) < disctmp) {
					showMessageOnOrderForm(
							"The disclosed quantity cannot be less than 25% of order quantity.",
							false, null);
					form.gettxtDiscQty().requestFocus();
					return false;
				}
			}
		}

		if (form.getchcClientCode().getSelectedItem().trim()
				.equalsIgnoreCase("")) {
			showMessageOnOrderForm("Client code can't be empty", false, null);
			openClientInformation();
			return false;

		} else if (form.getchcDeliveryTerms().getSelectedItem().trim()
				.equalsIgnoreCase("")) {
			showMessageOnOrderForm("Delivery Terms can't be empty", false, null);
			form.getchcDeliveryTerms().requestFocus();
			return false;

		} else if (form.getchcOrderTerms().getSelectedItem().trim()
				.equalsIgnoreCase("")) {
			showMessageOnOrderForm("Order Terms can't be empty", false, null);
			form.getchcOrderTerms().requestFocus();
			return false;

		} else if (!form.getchcExchange().getSelectedItem()
				.equalsIgnoreCase("MCX")
				&& !form.getchcExchange().getSelectedItem()
						.equalsIgnoreCase("NCDEX")
				&& !form.getchcExchange().getSelectedItem()
						.equalsIgnoreCase("ACE")
				&& form.getchcOrderTerms().getSelectedItem().trim()
						.equalsIgnoreCase("GTD")
				&& (form.gettxtValidity().getText().trim()
						.equalsIgnoreCase("") || Integer.parseInt(form
						.gettxtValidity().getText().trim()) <= 0)) {
			showMessageOnOrderForm(
					"Specify the Number of Days order will be Valid for ",
					false, null);
			form.gettxtValidity().requestFocus();
			return false;

		} else if (!form.getchcExchange().getSelectedItem()
				.equalsIgnoreCase("MCX")
				&& !form.getchcExchange().getSelectedItem()
						.equalsIgnoreCase("NCDEX")
				&& !form.getchcExchange().getSelectedItem()
						.equalsIgnoreCase("ACE")

				&& form.getchcOrderTerms().getSelectedItem().trim()
						.equalsIgnoreCase("GTD")
				&& (Integer.parseInt(form.gettxtValidity().getText().trim()) > 7)) {
			showMessageOnOrderForm(
					"Number of Days should not be greater than 7", false, null);
			form.gettxtValidity().requestFocus();
			return false;
		} else if (form.gettxtValidity() != null) {
			String validityDate = form.gettxtValidity().getText();
			// On MCX, NCDEX and ACE, GTD validity is a date in DD-MMM-YY form instead of a day
			// count.
			if (form.getchcExchange().getSelectedItem()
					.equalsIgnoreCase("MCX")
					|| form.getchcExchange().getSelectedItem()
							.equalsIgnoreCase("NCDEX")
					|| form.getchcExchange().getSelectedItem()
							.equalsIgnoreCase("ACE")) {
				if (form.getchcOrderTerms().getSelectedItem().trim()
						.equalsIgnoreCase("GTD")) {
					if (!isValidDate(validityDate)) {
						showMessageOnOrderForm(
								"Please specify the valid "
										+ "Term Validity date."
										+ "The expected"
										+ "format is DD-MMM-YY", false, null);
						form.gettxtValidity().requestFocus();
						return false;
					}
				}
			}
		}

		if (form.getchcExchange().getSelectedItem().trim().equalsIgnoreCase("")) {
			showMessageOnOrderForm(
					"Exchange can't be empty...Check Permissions for Client : "
							+ form.getchcClientCode().getSelectedItem(), false,
					null);
			form.getchcExchange().requestFocus();
			return false;

		}

		// BSE and NSE skip the instrument, expiry and strike checks below; every other exchange
		// must pick a non-COM, non-SPOT instrument with an expiry.
		if (form.getchcExchange().getSelectedItem().trim()
				.equalsIgnoreCase("BSE")
				|| form.getchcExchange().getSelectedItem().trim()
						.equalsIgnoreCase("NSE")) {
		} else {
			if (form.getchcInstrument().getSelectedItem()
					.equalsIgnoreCase("COM")
					|| form.getchcInstrument().getSelectedItem()
							.equalsIgnoreCase("SPOT")) {
				showMessageOnOrderForm(form.getchcInstrument()
						.getSelectedItem()
						+ " Instrument type is not valid for trading.", false,
						null);

				form.getchcInstrument().requestFocus();
				return false;

			} else if (form.getchcExpiry().getSelectedItem() == null
					|| form.getchcExpiry().getSelectedItem().trim().length() <= 0) {
				showMessageOnOrderForm("Expiry date can't be empty.", false,
						null);
				form.getchcExpiry().requestFocus();
				return false;
			}

			else if ((form.getchcInstrument().getItemCount() > 0)
					&& (form.getchcInstrument().getSelectedItem().toUpperCase()
							.trim().startsWith("O"))) {
				if (form.gettxtStrikePrice().getText().trim().length() <= 0) {
					showMessageOnOrderForm("Strike price can't be empty.",
							false, null);
					form.gettxtStrikePrice().requestFocus();
					return false;
				}
				try {
					Float.valueOf(form.gettxtStrikePrice().getText().trim());
				} catch (Exception s) {
					showMessageOnOrderForm("Strike price should be numeric.",
							false, null);
					form.gettxtStrikePrice().requestFocus();
					return false;
				}}

			if ((form.getchcInstrument().getItemCount() > 0)
					&& ((form.getchcInstrument().getSelectedItem()
							.toUpperCase().trim().startsWith("F")) || (form
							.getchcInstrument().getSelectedItem().toUpperCase()
							.trim().startsWith("O")))

			) {
				// On FONSE, futures and options return from here. An index contract is accepted
				// unless its instrument is FUTSTK or OPTSTK; a non-index contract is accepted only
				// with FUTSTK or OPTSTK. Either way, the trading account, AMO, trigger, spread,
				// modify and margin-plus checks below are not reached.
				if (form.getchcExchange().getSelectedItem().toUpperCase()
						.trim().equalsIgnoreCase("FONSE")) {
					String instrumnetName = form.getchcInstrument()
							.getSelectedItem().trim();

					isIndices = tradingCalls.receiveParams
							.isIndexContract(
									form.gettxtSymbol().getText().trim());
					// A valid FONSE futures/options contract ends the validation here
					if (isIndices) {
						if (instrumnetName.equalsIgnoreCase("FUTSTK")

								|| instrumnetName.equalsIgnoreCase("OPTSTK")) {
							showMessageOnOrderForm(
									"Instrument type is not valid for trading.",
									false, null);
							form.getchcInstrument().requestFocus();
							isIndices = false;
							return false;
						}
						return true;
					} else if (instrumnetName.equalsIgnoreCase("FUTSTK")

							|| instrumnetName.equalsIgnoreCase("OPTSTK")) {
						return true;
					} else {
						showMessageOnOrderForm(
								"Instrument type is not valid for trading.",
								false, null);
						form.getchcInstrument().requestFocus();
						return false;
					}

				}
			}
		}
		if ((form.getchcTradAcc().getSelectedItem().trim()
				.equalsIgnoreCase(""))) {
			showMessageOnOrderForm(
					"Trading Account can't be empty...Check Permissions for Client : "
							+ form.getchcClientCode().getSelectedItem(),
					false, null);
			form.getchcTradAcc().requestFocus();
			return false;

		}

		// Any AMO type other than NORMAL needs a non-zero numeric price; market or blank price is
		// refused.
		if (!(form.getchcAMOType().getSelectedItem().trim()
				.equalsIgnoreCase("NORMAL")))

		{
			if ((form.gettxtPrice().getText().trim()
					.equalsIgnoreCase("Market"))) {
				showMessageOnOrderForm(
						"Only Normal Orders can be placed as Market Orders",
						false, null);
				form.getchcAMOType().requestFocus();
				return false;
			}
		}

		if (!(form.getchcAMOType().getSelectedItem().trim()
				.equalsIgnoreCase("NORMAL")))

		{
			tmp = form.gettxtPrice().getText().trim();
			if (tmp.equalsIgnoreCase("")
					|| tmp.equalsIgnoreCase("Market")
					|| Float.valueOf(tmp).floatValue() == Float.valueOf("0").floatValue()) {
				showMessageOnOrderForm(
						form.getchcAMOType().getSelectedItem()
								+ " orders can't be as Market Orders", false,
						null);
				form.getchcAMOType().requestFocus();
				return false;
			}
		}

		tmp = form.gettxtTriggerPrice().getText().trim();

		if (!tmp.equalsIgnoreCase("")
				&& !tmp.equalsIgnoreCase("Market")
				&& Float.valueOf(tmp) != Float.valueOf("0")

				|| tmp.equalsIgnoreCase("")
				|| Float.valueOf(tmp) != Float.valueOf("0")) {
		} else {
			showMessageOnOrderForm(
					"Trigger Price is not allowed for market order", false,
					null);
			form.gettxtTriggerPrice().requestFocus();
			return false;
		}

		// Trigger price, when present, is checked for decimal places; otherwise the price is
		// checked, unless it is a market order.
		try {
			if (!(form.gettxtTriggerPrice().getText().trim()
					.equalsIgnoreCase(""))) {
				tmp = "Trigger Price";
				form.gettxtTriggerPrice().requestFocus();
				p = Double.valueOf(form.gettxtTriggerPrice().getText().trim());

				// p is scaled by 100 and truncated; 12.3456 becomes 1234.
				price = (int) ((p * 10000) / 100);
				if (!tradingCalls.checkRate(form.gettxtTriggerPrice().getText())) {

					showMessageOnOrderForm(tmp
							+ " : Enter only four digits after the decimal",
							false, null);

					form.gettxtTriggerPrice().requestFocus();
					return false;
				}
			} else {
				if ((form.gettxtPrice().getText().trim().equalsIgnoreCase("Market"))) {

				} else {

					tmp = "Price";
					form.gettxtPrice().requestFocus();
					p = Double.valueOf(form.gettxtPrice().getText().trim());
					price = (int) ((p * 10000) / 100);
					if (!tradingCalls.checkRate(form.gettxtPrice().getText())) {
						showMessageOnOrderForm(tmp
								+ " : Enter only four digits after the decimal",
								false, null);

						form.gettxtPrice().requestFocus();
						return false;
					}
					// For SL orders, a buy needs trigger at or below price, and a sell needs
					// trigger at or above price; equal values pass for both sides.
					if ((form.getchcLimitMarket() != null && form
							.getchcLimitMarket().getItemCount() > 0)
							&& form.getchcLimitMarket().getSelectedItem()
									.trim().equalsIgnoreCase("SL")) {

						tmp = "Trigger Price";
						form.gettxtTriggerPrice().requestFocus();
						if ((Float.valueOf(form.gettxtTriggerPrice().getText()
								.trim()) > Float.valueOf(form.gettxtPrice()
								.getText().trim()))
								&& form.getchcBuySell().getSelectedItem()
										.equalsIgnoreCase("B")) {
							showMessageOnOrderForm(
									"Trigger Price should be less than Price for BUY order",
									false, null);
							return false;
						}

						if ((Float.valueOf(form.gettxtTriggerPrice().getText()
								.trim()) < Float.valueOf(form.gettxtPrice()
								.getText().trim()))
								&& form.getchcBuySell().getSelectedItem()
										.equalsIgnoreCase("S")) {
							showMessageOnOrderForm(
									"Trigger Price should be greater than Price for SELL order",
									false, null);
							return false;
						}
					}

				}

			}

		} catch (Exception e) {
			showMessageOnOrderForm(tmp + " should be numeric", false, null);
			return false;
		}

		if ((form.getchcType().getSelectedItem().trim()
				.equalsIgnoreCase("SPREAD"))) {

			tmp = "For Spread orders expiry date of Leg2 should be greater than expiry date Leg1";
			// Both expiry strings are parsed by the Date(String) constructor, and leg 2 must fall
			// strictly after leg 1.
			long d1 = new Date(form.getchcExpiry().getSelectedItem().trim())
					.getTime();
			long d2 = new Date(form.getchcSpreadExpiry().getSelectedItem()
					.trim()).getTime();

			if (d2 <= d1) {

				showMessageOnOrderForm(tmp, false, null);
				form.getchcSpreadExpiry().requestFocus();
				return false;

			}
		}

		// When modifying, the form is compared with the stored report row. Index 10 is quantity,
		// 11 price, 12 disclosed quantity, 13 trigger, 15 order terms, 16 validity, 14 and 40
		// order types.
		if (title.equalsIgnoreCase("Modify")) {
			String type = form.getchcLimitMarket().getSelectedItem().trim();
			if (form.getchcLimitMarket().getSelectedItem().trim()
					.equalsIgnoreCase("SL")) {
				type = "STOPLOSS";
			} else {
				type = "LIMIT";
			}
			String reportOrderType = "";
			String lot = form.gettxtQty().getText().trim();
			String priceVal = form.gettxtPrice().getText().trim();
			String discQty = form.gettxtDiscQty().getText().trim();

			double trgPrice = 0.0;
			String orderTerm = form.getchcOrderTerms().getSelectedItem()
					.trim();
			String validity = form.gettxtValidity().getText()
					.trim();
			String trigPrice = form.gettxtTriggerPrice().getText()
					.trim();
			if (trigPrice != null && trigPrice.trim().length() > 0) {
				trgPrice = Double.parseDouble(trigPrice);
			}

			if (tradingCalls.reportFieldValues != null) {
				reportOrderType = tradingCalls.reportFieldValues[40];

				// A MARGINPLUS report type is mapped to a plain type: a positive value at index 13
				// gives STOPLOSS, a 1 at index 32 gives MARKET, and anything else gives LIMIT.
				if (reportOrderType != null
						&& reportOrderType.trim().equalsIgnoreCase("MARGINPLUS")) {
					if (tradingCalls.reportFieldValues[13] != null
							&& tradingCalls.reportFieldValues[13].trim()
									.length() > 0) {
						if (Double.parseDouble(tradingCalls.reportFieldValues[13]
								.trim()) > 0) {
							reportOrderType = "STOPLOSS";
						}
					} else if (tradingCalls.reportFieldValues[32] != null
							&& tradingCalls.reportFieldValues[32].trim()
									.length() > 0) {
						if (Integer.parseInt(tradingCalls.reportFieldValues[32]
								.trim()) == 1)
							reportOrderType = "MARKET";
						else
							reportOrderType = "LIMIT";
					} else {
						reportOrderType = "LIMIT";
					}

				}
			}

			String ordertype;

			if (form.getchcLimitMarket().getSelectedItem().trim()
					.equalsIgnoreCase("SL")) {
				ordertype = "STOPLOSS";
			} else if (form.getchcLimitMarket().getSelectedItem().trim()
					.equalsIgnoreCase("MO") && trgPrice >= 0) {
				ordertype = "MARKET";
			} else {
				ordertype = "LIMIT";
			}

			// When every compared field equals the report row, the modify is refused as a no-op. A
			// blank disclosed quantity in the report counts as "0".
			if (tradingCalls.reportFieldValues != null
					&& lot.equalsIgnoreCase(tradingCalls.reportFieldValues[10]
							.trim())
					&& ordertype.trim()
							.equalsIgnoreCase(
									tradingCalls.reportFieldValues != null ? reportOrderType
											: ordertype)
					&& priceVal.equalsIgnoreCase(tradingCalls.reportFieldValues[11])
					&& discQty
							.equalsIgnoreCase(tradingCalls.reportFieldValues[12]
									.trim().equalsIgnoreCase("") ? "0"
									: tradingCalls.reportFieldValues[12].trim())
					&& orderTerm
							.equalsIgnoreCase(tradingCalls.reportFieldValues[15]
									.trim())
					&& validity.equalsIgnoreCase(tradingCalls.reportFieldValues[16]
							.trim())
					&& trigPrice
							.equalsIgnoreCase(tradingCalls.reportFieldValues[13]
									.trim())) {

				showMessageOnOrderForm("No field value has been modified.",
						false, null);
				return false;
			}
			// On MCX, an order reported as RL with LIMIT type cannot be changed to SL.
			if (form.getchcExchange() != null
					&& form.getchcExchange().getSelectedItem().toString().trim()
							.equalsIgnoreCase("MCX")
					&& tradingCalls.reportFieldValues != null
					&& tradingCalls.reportFieldValues[14].trim()
							.equalsIgnoreCase("RL")
					&& tradingCalls.reportFieldValues[40]
							.equalsIgnoreCase("LIMIT")
					&& form.getchcLimitMarket().getSelectedItem().toString()
							.trim().equals("SL")) {
				showMessageOnOrderForm("Can not modify RL to SL order ",
						false, null);
				return false;

			}
			// The report row is cleared only after all modify checks pass, so a refused modify
			// keeps it for the next attempt.
			tradingCalls.reportFieldValues = null;
		}
		// Margin-plus orders get a further check only after every general check has passed.
		if (tradingCalls.isMarginPlus) {
			boolean ret = validateMarginPlusOrder();
			if (!ret) {
				return false;
			}
		}

		form.getbtnSubmit().requestFocus();
		return true;
	}
}
