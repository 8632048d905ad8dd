package com.belmebex.tradeanywhereexe.tradingui;

import com.belmebex.ui.grid.GetTickerInterface;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.TextListener;
import java.util.HashMap;

/**
 * Order entry controller. Builds and sends add, modify, cancel and delivery
 * order requests to the trading calls, and resets the order form afterwards.
 */
public class OrderEntry implements
OrderInterface, KeyListener, TextListener, ItemListener,
GetTickerInterface{

	private OrderForm form = null;
	private boolean submitFlag = false;
	private int modifyCancel = 0;

	private TradeAnywhereTradingCalls tradingCalls = null;
	private HashMap orderPacketFieldPos = null;
	private String[] currentPendingOrder = null;
	private HashMap tradeOrderData = null;

	public String title;
	private boolean keyWork = true;
	private String singleFillIndicator = "0";
	private int tradeModifyOrder = -1;
	private boolean isMargin = false;
	private double slPrice=0;
	private double pmPrice=0;

	/**
	 * Places a new buy or sell order from the form fields. Each outcome, success or failure, is
	 * reported on the form, and the form is then readied for the next entry.
	 */
	public void submitAddOrder() {
		// The exchange's own scrip code is looked up first. If the lookup gives null, the literal
		// text "null" or an empty string, the typed symbol (trimmed and upper-cased) is used
		// instead.
		String scripCode = getScripCodeGivenByExchange(form.gettxtSymbol().getText().trim().toUpperCase(),
				form.getchcExchange().getSelectedItem().trim().toUpperCase());
		String tempScripCode = null;
		String product = "";
		if (scripCode == null || scripCode.equalsIgnoreCase("null")
				|| scripCode.length() <= 0)
			scripCode = form.gettxtSymbol().getText().trim().toUpperCase();

		// The code goes through makeSID with false, the non-spread form, before it is sent. Only
		// the modify path asks makeSID for the spread form.
		scripCode = makeSID(scripCode, false).trim();

		// For exchanges outside this list, product comes from the Product choice: "CASH" stays
		// CASH and anything else becomes FUTURE. For the listed exchanges, product comes from the
		// instrument's first letter: F gives FUTURE, S gives SPREAD, and anything else gives
		// OPTION.
		if (!(form.getchcExchange().getSelectedItem().equalsIgnoreCase("FONSE")
				|| form.getchcExchange().getSelectedItem().equalsIgnoreCase("NMCE")
				|| form.getchcExchange().getSelectedItem().equalsIgnoreCase("NCDEX")
				|| form.getchcExchange().getSelectedItem().equalsIgnoreCase("MCX")
				|| form.getchcExchange().getSelectedItem().equalsIgnoreCase("CDNSE")
				|| form.getchcExchange().getSelectedItem().equalsIgnoreCase("ACE") || form.getchcExchange()
				.getSelectedItem().equalsIgnoreCase("MCXSX"))) {
			if (form.getchcProduct().getSelectedItem().equalsIgnoreCase("CASH"))
				product = "CASH";
			else
				product = "FUTURE";
		} else if (form.getchcInstrument().getSelectedItem().startsWith("F"))
			product = "FUTURE";
		else if (form.getchcInstrument().getSelectedItem().startsWith("S"))
			product = "SPREAD";
		else
			product = "OPTION";
		// Must run before placeOrder because the call passes slPrice and pmPrice. Those are
		// presumably set here, as nothing else in this class assigns them.
		gatherExtraValues();
		// Shown before the call, so the user sees progress even when placeOrder fails and the
		// catch below replaces the text.
		showMessageOnOrderForm("Processing Request for " + scripCode + " ...", false,
				null);
		// A price field that is not empty, not "Market" and not a number makes Double.valueOf
		// throw NumberFormatException. A non-numeric quantity makes Integer.parseInt throw as
		// well. Both land in the catch below, so no order is sent.
		try {
			// an empty, "Market" or zero price is sent as a market order
			tradingCalls.placeOrder(
					tradingCalls.SessionNo.trim(),
					form.getchcClientCode().getSelectedItem().trim(),
					form.getchcTradAcc().getSelectedItem().trim(),
					"",
					form.getchcExchange().getSelectedItem()
					.trim(),
					scripCode,
					(form.gettxtPrice().getText().trim().length() <= 0
							|| form.gettxtPrice().getText().trim()
							.equalsIgnoreCase("Market")
							|| Double.valueOf(form.gettxtPrice().getText().trim())
							.doubleValue() == 0) ? "1" : "0",
							form.getchcOrderTerms().getSelectedItem().trim(),
							(form.getchcBuySell().getSelectedItem().trim()
									.equalsIgnoreCase("B") ? "B" : "S"),
									(form.getchcBuySell().getSelectedItem().trim()
											.equalsIgnoreCase("B") ? "Buy" : "Sell"),
											form.getchcDeliveryTerms().getSelectedItem().trim(),
											singleFillIndicator,
											form.gettxtValidity().getText().trim(),
											(!(form.getchcExchange().getSelectedItem().equalsIgnoreCase("MCX") || form
													.getchcExchange().getSelectedItem().equalsIgnoreCase("ACE"))) ? form
															.getchcMktSegment().getSelectedItem().trim() : "RL",
															form.getchcCurrency().getSelectedItem().trim(),
															tradingCalls.ClientCode.trim(),
															form.gettxtRemarks().getText().trim(),
															form.gettxtAuctionNo().getText().trim(),
															(form.gettxtCPBroker().getText().trim().length() <= 0) ? null
																	: form.gettxtCPBroker().getText()
																	.trim(),
																	tradingCalls.source,
																	Integer.parseInt(form.gettxtQty().getText().trim()),
																	(form.gettxtMFQty().getText().trim().length() > 0) ? Integer
																			.parseInt(form.gettxtMFQty().getText()
																					.trim()) : 0,
																					(form.gettxtDiscQty().getText().trim()
																							.length() > 0) ? Integer
																									.parseInt(form.gettxtDiscQty().getText()
																											.trim()) : 0,
																											0,
																											(form.gettxtPrice().getText().trim().length() <= 0
																													|| form.gettxtPrice().getText().trim()
																													.equalsIgnoreCase("Market")
																													|| Double.valueOf(
																															form.gettxtPrice().getText()
																															.trim()).doubleValue() == 0) ? 0 : Double
																																	.valueOf(
																																			form.gettxtPrice().getText().trim())
																																	.doubleValue(),
																																	(form.gettxtTriggerPrice().getText().trim()
																																			.length() > 0) ? Double.valueOf(
																																					form.gettxtTriggerPrice().getText()
																																					.trim()).doubleValue() : 0,
																																					form.getchcAccRefCode().getSelectedItem()
																																					.trim(), product,
																																					(product.equalsIgnoreCase("SPREAD") ? "SPREAD"
																																							: form.getchcType()
																																							.getSelectedItem()),
																																							tempScripCode,
																																							(form.getchcAMOType().getSelectedItem()
																																									.trim()
																																									.equalsIgnoreCase("Normal") ? ""
																																											: form
																																											.getchcAMOType()
																																											.getSelectedItem()
																																											.trim()), getDelivery(),
																																											(form.getchcMFAON().getSelectedItem().trim()
																																													.equalsIgnoreCase("AON") ? 1
																																													: 0),
																																													((tradingCalls.isSquareOffOrder) ? 1
																																															: 0),
																																															slPrice,pmPrice
					);
		} catch (Exception ex) {
			// Any exception from building the arguments or from placeOrder ends up here. The
			// method still goes on to reset the form state below.
			showMessageOnOrderForm("Order could not be placed ["
					+ ex.getLocalizedMessage() + "]", false, null);
		}
		// Cleared here and again by executeOrder, so a second Enter or click does not resend the
		// same order.
		submitFlag = false;
		// The single-fill indicator applies to one order only. It goes back to "0" after every
		// attempt, whether it succeeded or not.
		singleFillIndicator = "0";
		form.gettxtQty().requestFocus();
		// After an AMO order, keyWork is turned off. Only a normal order leaves it on.
		if (form.getchcAMOType().getSelectedItem().trim().equalsIgnoreCase("AMO"))
			keyWork = false;
	}

	/**
	 * With modify true, sends a modification: either for a trade (when tradeModifyOrder is not -1)
	 * or for the pending order held in currentPendingOrder. With modify false, sends a cancel for
	 * that pending order. Pending-order fields are read by name: orderPacketFieldPos maps each
	 * name to its column index in currentPendingOrder.
	 */
	public void submitModifyCancelOrder(boolean modify) {
		if (modify) {
			// Modify uses the typed symbol directly, with no exchange scrip-code lookup as in
			// submitAddOrder.
			String scripCode = form.gettxtSymbol().getText().trim()
					.toUpperCase();
			String scripId = makeSID(scripCode, false).trim();
			String tempScripCode = null;

			// A SPREAD type sends the spread form of the ID (makeSID with true). Every other type
			// reuses the plain scrip ID.
			if (form.getchcType().getSelectedItem()
					.equalsIgnoreCase("SPREAD")) {
				tempScripCode = makeSID(scripCode, true).trim();
			} else
				tempScripCode = scripId;

			String product = "";
			// Same product rule as for a new order, except there is no SPREAD branch. Instruments
			// not starting with F become OPTION here. The pending-order path below sends the
			// stored PRODUCT column, not this value.
			if (!(form.getchcExchange().getSelectedItem()
					.equalsIgnoreCase("FONSE")
					|| form.getchcExchange().getSelectedItem()
					.equalsIgnoreCase("NMCE")
					|| form.getchcExchange().getSelectedItem()
					.equalsIgnoreCase("NCDEX")
					|| form.getchcExchange().getSelectedItem()
					.equalsIgnoreCase("MCX")
					|| form.getchcExchange().getSelectedItem()
					.equalsIgnoreCase("CDNSE")
					|| form.getchcExchange().getSelectedItem()
					.equalsIgnoreCase("ACE") || form.getchcExchange()
					.getSelectedItem().equalsIgnoreCase("MCXSX"))) {
				if (form.getchcProduct().getSelectedItem()
						.equalsIgnoreCase("CASH"))
					product = "CASH";
				else
					product = "FUTURE";
			} else if (form.getchcInstrument().getSelectedItem()
					.startsWith("F"))
				product = "FUTURE";
			else
				product = "OPTION";

			// Records that a modification is in progress: 1 means modify and 2 means cancel.
			modifyCancel = 1;
			showMessageOnOrderForm("Processing Request ...", false, null);
			try {
				// A value other than -1 means a trade is being modified, not a pending order. 1
				// sends BrokerTranID and ExchgTradeID from tradeOrderData, and 2 marks the request
				// as "DELIVERY". Both read ExchangeOrderNo, so tradeOrderData must be filled
				// first. Exchanges in the inner list get getDelivery(); the others are sent as
				// "MAR".
				if (tradeModifyOrder != -1) {
					tradingCalls
					.modifyTradeOrder(
							tradingCalls.SessionNo.trim(),
							(((tradeModifyOrder == 1) ? tradeOrderData
									.get("BrokerTranID").toString() : "")),
									form.getchcClientCode().getSelectedItem()
									.trim(),
									form.getchcTradAcc().getSelectedItem()
									.trim(), "", form
									.getchcExchange().getSelectedItem()
									.trim(),
									(((form.gettxtPrice().getText()
											.trim().length() > 0
											&& !form.gettxtPrice()
											.getText()
											.trim()
											.equalsIgnoreCase(
													"Market") && Double
													.valueOf(
															form.gettxtPrice()
															.getText()
															.trim())
															.doubleValue() != 0))) ? "0"
																	: "1",
																	form.getchcOrderTerms()
																	.getSelectedItem().trim(),
																	(form.getchcBuySell()
																			.getSelectedItem().trim()
																			.equalsIgnoreCase("B") ? "Buy"
																					: "Sell"),
																					form.getchcDeliveryTerms()
																					.getSelectedItem()
																					.trim(), form
																					.gettxtValidity()
																					.getText().trim(),
																					tradingCalls.ClientCode
																					.trim(),
																					"0",
																					(!(form.getchcExchange()
																							.getSelectedItem()
																							.equalsIgnoreCase("MCX") || form
																							.getchcExchange()
																							.getSelectedItem()
																							.equalsIgnoreCase("ACE"))) ? form
																									.getchcMktSegment()
																									.getSelectedItem().trim()
																									: "RL", form.gettxtRemarks()
																									.getText().trim(), form
																									.gettxtCPBroker()
																									.getText(),
																									(((form.gettxtPrice().getText()
																											.trim().length() > 0
																											&& !form.gettxtPrice()
																											.getText()
																											.trim()
																											.equalsIgnoreCase(
																													"Market") && Double
																													.valueOf(
																															form.gettxtPrice()
																															.getText()
																															.trim())
																															.doubleValue() != 0))) ? Double
																																	.valueOf(
																																			form.gettxtPrice()
																																			.getText()
																																			.trim())
																																			.doubleValue() : 0,
																																			(form.gettxtTriggerPrice()
																																					.getText()
																																					.trim().length() > 0) ? Double
																																							.valueOf(
																																									form.gettxtTriggerPrice()
																																									.getText()
																																									.trim())
																																									.doubleValue()
																																									: 0, 0,
																																											form.gettxtAuctionNo()
																																											.getText()
																																											.trim(),
																																											(form.gettxtQty()
																																													.getText()
																																													.trim().length() > 0) ? Integer.parseInt(form
																																															.gettxtQty()
																																															.getText()
																																															.trim())
																																															: 0, tradingCalls.source,
																																															(form.gettxtMFQty()
																																																	.getText()
																																																	.trim().length() > 0) ? Integer
																																																			.parseInt(form.gettxtMFQty()
																																																					.getText()
																																																					.trim())
																																																					: 0,
																																																					0,
																																																					(form
																																																							.gettxtDiscQty()
																																																							.getText()
																																																							.trim()
																																																							.length() > 0) ? Integer
																																																									.parseInt(form
																																																											.gettxtDiscQty()
																																																											.getText()
																																																											.trim())
																																																											: 0,
																																																											product,
																																																											tempScripCode,
																																																											(!(form.getchcExchange()
																																																													.getSelectedItem()
																																																													.equalsIgnoreCase("MCX")
																																																													|| form.getchcExchange()
																																																													.getSelectedItem()
																																																													.equalsIgnoreCase("NCDEX")
																																																													|| form.getchcExchange()
																																																													.getSelectedItem()
																																																													.equalsIgnoreCase("FONSE")
																																																													|| form.getchcExchange()
																																																													.getSelectedItem()
																																																													.equalsIgnoreCase("CDNSE")
																																																													|| form.getchcExchange()
																																																													.getSelectedItem()
																																																													.equalsIgnoreCase("ACE") || form
																																																													.getchcExchange()
																																																													.getSelectedItem()
																																																													.equalsIgnoreCase("MCXSX"))) ? getDelivery()
																																																															: "MAR",
																																																															(form.getchcMFAON()
																																																																	.getSelectedItem()
																																																																	.trim()
																																																																	.equalsIgnoreCase("AON") ? 1
																																																																			: 0),
																																																																			(((tradeModifyOrder == 2) ? "DELIVERY"
																																																																					: "NORMAL")),
																																																																					title,
																																																																					(String) tradeOrderData
																																																																					.get("ExchangeOrderNo"),
																																																																					((tradeModifyOrder == 1) ? (String) tradeOrderData
																																																																							.get("ExchgTradeID")
																																																																							: ""),
																																																																							tradeModifyOrder, isMargin, form.oldProductModified);
					// Reset so the next modify goes to the pending-order path unless a trade is
					// chosen again. The return skips the shared reset at the end of this method,
					// so submitFlag is cleared only by executeOrder and the quantity field's
					// enabled state is left unchanged.
					tradeModifyOrder = -1;
					return;
				}
				// Remaining quantity is read from the pending-order row. A non-numeric value
				// throws and is reported by the catch.
				int remQty = Integer.parseInt(currentPendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos
						.get("REMAININGQTY")))].trim());
				// Zero remaining means the order is already fully filled or closed, so nothing is
				// sent and the user is told to check its status.
				if (remQty == 0) {
					showMessageOnOrderForm(
							"Kindly check the status of this Order No. Request can't be processed.",
							true, null);
					return;
				}
				// A TRANID of "-NA-" is sent as "0". An EXCHANGEORDERNO of "NA" (without dashes)
				// is sent as "0". The remaining quantity and the product are taken from the
				// pending row, not from the form.
				tradingCalls
				.modifyOrder(
						tradingCalls.SessionNo.trim(),
						(currentPendingOrder[Integer.parseInt(String
								.valueOf(orderPacketFieldPos.get("TRANID")))].trim()
								.equalsIgnoreCase("-NA-")) ? "0"
										: currentPendingOrder[Integer
										                      .parseInt(String
										                    		  .valueOf(orderPacketFieldPos
										                    				  .get("TRANID")))]
										                    				  .trim(), form.getchcClientCode()
										                    				  .getSelectedItem().trim(),
										                    				  form.getchcTradAcc().getSelectedItem().trim(),
										                    				  "", form.getchcExchange().getSelectedItem().trim(),
										                    				  (((form.gettxtPrice().getText().trim()
										                    						  .length() > 0
										                    						  && !form.gettxtPrice()
										                    						  .getText().trim()
										                    						  .equalsIgnoreCase("Market") && Double
										                    						  .valueOf(
										                    								  form.gettxtPrice()
										                    								  .getText().trim())
										                    								  .doubleValue() != 0))) ? "0"
										                    										  : "1",
										                    										  form.getchcOrderTerms().getSelectedItem()
										                    										  .trim(),
										                    										  (form.getchcBuySell()
										                    												  .getSelectedItem().trim()
										                    												  .equalsIgnoreCase("B") ? "Buy"
										                    														  : "Sell"),
										                    														  form.getchcDeliveryTerms().getSelectedItem()
										                    														  .trim(), form
										                    														  .gettxtValidity().getText().trim(),
										                    														  tradingCalls.ClientCode.trim(),
										                    														  "0",
										                    														  (!(form.getchcExchange().getSelectedItem()
										                    																  .equalsIgnoreCase("MCX") || form
										                    																  .getchcExchange()
										                    																  .getSelectedItem()
										                    																  .equalsIgnoreCase("ACE"))) ? form
										                    																		  .getchcMktSegment()
										                    																		  .getSelectedItem()
										                    																		  .trim() : "RL",
										                    																		  form.gettxtRemarks().getText().trim(),
										                    																		  (!form.gettxtCPBroker().getText()
										                    																				  .trim().equalsIgnoreCase("NA") && form
										                    																				  .gettxtCPBroker()
										                    																				  .getText().trim()
										                    																				  .trim().length() > 0) ? form
										                    																						  .gettxtCPBroker().getText()
										                    																						  .trim() : null,
										                    																						  (((form.gettxtPrice().getText()
										                    																								  .trim().length() > 0
										                    																								  && !form.gettxtPrice()
										                    																								  .getText().trim()
										                    																								  .equalsIgnoreCase("Market") && Double
										                    																								  .valueOf(
										                    																										  form.gettxtPrice()
										                    																										  .getText()
										                    																										  .trim())
										                    																										  .doubleValue() != 0))) ? Double
										                    																												  .valueOf(
										                    																														  form.gettxtPrice()
										                    																														  .getText()
										                    																														  .trim())
										                    																														  .doubleValue()
										                    																														  : 0,
										                    																														  (form.gettxtTriggerPrice()
										                    																																  .getText().trim()
										                    																																  .length() > 0) ? Double
										                    																																		  .valueOf(
										                    																																				  form.gettxtTriggerPrice()
										                    																																				  .getText()
										                    																																				  .trim())
										                    																																				  .doubleValue()
										                    																																				  : 0,
										                    																																				  0,
										                    																																				  form.gettxtAuctionNo()
										                    																																				  .getText().trim(),
										                    																																				  Integer.parseInt(form
										                    																																						  .gettxtQty()
										                    																																						  .getText().trim()),
										                    																																						  tradingCalls.source,
										                    																																						  (form.gettxtMFQty()
										                    																																								  .getText().trim()
										                    																																								  .length() > 0) ? Integer
										                    																																										  .parseInt(form.gettxtMFQty()
										                    																																												  .getText()
										                    																																												  .trim())
										                    																																												  : 0,
										                    																																												  Integer.parseInt(currentPendingOrder[Integer
											                    																																																   .parseInt(String
											                    																																																		   .valueOf(orderPacketFieldPos
											                    																																																				   .get("REMAININGQTY")))]
											                    																																																				   .trim()),
											                    																																																				   (form.gettxtDiscQty()
											                    																																																						   .getText().trim()
											                    																																																						   .length() > 0) ? Integer
											                    																																																								   .parseInt(form.gettxtDiscQty()
											                    																																																										   .getText()
											                    																																																										   .trim())
											                    																																																										   : 0,
											                    																																																										   currentPendingOrder[Integer
											                    																																																										                       .parseInt(String
											                    																																																										                    		   .valueOf(orderPacketFieldPos
											                    																																																										                    				   .get("PRODUCT")))],
											                    																																																										                    				   tempScripCode,
											                    																																																										                    				   getDelivery(),
											                    																																																										                    				   form.getchcMFAON().getSelectedItem()
											                    																																																										                    				   .trim().equalsIgnoreCase("AON") ? 1
											                    																																																										                    						   : 0,
											                    																																																										                    						   "NORMAL",
											                    																																																										                    								   (currentPendingOrder[Integer
											                    																																																										                    								                        .parseInt(String
											                    																																																										                    								                    		   .valueOf(orderPacketFieldPos
											                    																																																										                    								                    				   .get("EXCHANGEORDERNO")))]
											                    																																																										                    								                    				   .trim().equalsIgnoreCase("NA") ? "0"
											                    																																																										                    								                    						   : currentPendingOrder[Integer
											                    																																																										                    								                    						                         .parseInt(String
											                    																																																										                    								                    						                        		 .valueOf(orderPacketFieldPos
											                    																																																										                    								                    						                        				 .get("EXCHANGEORDERNO")))]
											                    																																																										                    								                    						                        				 .trim()));
			} catch (Exception ex) {
				// Failures while building or sending the modification end here. The shared reset
				// below still runs.
				showMessageOnOrderForm("Order could not be sent for modification ["
						+ ex.getLocalizedMessage() + "]", false, null);
			}
		} else {
			// The cancel uses only identifiers from the pending row and the form, with no price or
			// quantity, so a non-numeric price does not stop a cancel.
			modifyCancel = 2;
			showMessageOnOrderForm("Processing Request ...", false, null);
			try {
				tradingCalls
				.cancelOrder(
						tradingCalls.SessionNo.trim(),
						(currentPendingOrder[Integer.parseInt(String
								.valueOf(orderPacketFieldPos.get("TRANID")))].trim()
								.equalsIgnoreCase("-NA-")) ? "0"
										: currentPendingOrder[Integer
										                      .parseInt(String
										                    		  .valueOf(orderPacketFieldPos
										                    				  .get("TRANID")))]
										                    				  .trim(), form.getchcClientCode()
										                    				  .getSelectedItem().trim(),
										                    				  form.getchcTradAcc().getSelectedItem().trim(),
										                    				  "", form.getchcExchange().getSelectedItem().trim(),
										                    				  tradingCalls.ClientCode.trim(),
										                    				  tradingCalls.source, form.gettxtRemarks()
										                    				  .getText().trim(), "NORMAL");
			} catch (Exception ex) {
				// The same message text is used as for a failed new order.
				showMessageOnOrderForm("Order could not be placed ["
						+ ex.getLocalizedMessage() + "]", false, null);
			}
		}
		// Runs after a pending-order modify or a cancel, whether it succeeded or not. The
		// trade-modify path returns before reaching this point.
		submitFlag = false;
		form.gettxtQty().setEnabled(true);
		// As after a new order, an AMO order turns keyWork off.
		if (form.getchcAMOType().getSelectedItem().trim()
				.equalsIgnoreCase("AMO"))
			keyWork = false;
	}

	/**
	 * Converts the selected trade to delivery. Its identifiers come from the current pending row,
	 * and its side, quantity and price come from the form. The quantity field is cleared
	 * afterwards.
	 */
	public void submitTradeDeliveryOrder() {
		// The typed symbol is turned into a non-spread ID with no exchange lookup.
		String scripCode = form.gettxtSymbol().getText().trim().toUpperCase();
		scripCode = makeSID(scripCode, false).trim();
		// TRANID, EXCHANGEORDERNO and EXCHGTRADEID values of "-NA-" are each sent as "0". A
		// TRADETYPE of "Margin" is sent as an empty string. An empty price, "Market" or the
		// literal text "0" is sent as 0. A value such as "0.0" is parsed and sent as given.
		showMessageOnOrderForm("Processing Request ...", false, null);
		try {
			tradingCalls
			.tradeDeliveryOrder(
					tradingCalls.SessionNo.trim(), tradingCalls.source,
					"",
					(currentPendingOrder[Integer.parseInt(String
							.valueOf(orderPacketFieldPos.get("TRANID")))].trim()
							.equalsIgnoreCase("-NA-")) ? "0"
									: currentPendingOrder[Integer
									                      .parseInt(String
									                    		  .valueOf(orderPacketFieldPos
									                    				  .get("TRANID")))]
									                    				  .trim(),
									                    				  (currentPendingOrder[Integer
									                    				                       .parseInt(String
									                    				                    		   .valueOf(orderPacketFieldPos
									                    				                    				   .get("EXCHANGEORDERNO")))]
									                    				                    				   .trim().equalsIgnoreCase("-NA-")) ? "0"
									                    				                    						   : currentPendingOrder[Integer
									                    				                    						                         .parseInt(String
									                    				                    						                        		 .valueOf(orderPacketFieldPos
									                    				                    						                        				 .get("EXCHANGEORDERNO")))]
									                    				                    						                        				 .trim(),
									                    				                    						                        				 (currentPendingOrder[Integer
									                    				                    						                        				                      .parseInt(String
									                    				                    						                        				                    		  .valueOf(orderPacketFieldPos
									                    				                    						                        				                    				  .get("EXCHGTRADEID")))]
									                    				                    						                        				                    				  .trim().equalsIgnoreCase("-NA-")) ? "0"
									                    				                    						                        						  : currentPendingOrder[Integer
									                    				                    						                        						                        .parseInt(String
									                    				                    						                        						                    		   .valueOf(orderPacketFieldPos
									                    				                    						                        						                    				   .get("EXCHGTRADEID")))]
									                    				                    						                        						                    				   .trim(),
									                    				                    						                        						                    				   form.getchcExchange()
									                    				                    						                        						                    				   .getSelectedItem().trim(),
									                    				                    						                        						                    				   currentPendingOrder[Integer
									                    				                    						                        						                    				                       .parseInt(String
									                    				                    						                        						                    				                    		   .valueOf(orderPacketFieldPos
									                    				                    						                        						                    				                    				   .get("GROUP")))]
									                    				                    						                        						                    				                    				   .trim(),
									                    				                    						                        						                    				                    				   form.getchcBuySell()
									                    				                    						                        						                    				                    						   .getSelectedItem()
									                    				                    						                        						                    				                    						   .trim(),
									                    				                    						                        						                    				                    						   scripCode,
									                    				                    						                        						                    				                    						   Integer.parseInt(form
									                    				                    						                        						                    				                    								   .gettxtQty().getText().trim()),
									                    				                    						                        						                    				                    								   ((form.gettxtPrice()
									                    				                    						                        						                    				                    										   .getText().trim()
									                    				                    						                        						                    				                    										   .length() > 0
									                    				                    						                        						                    				                    										   && !form.gettxtPrice()
									                    				                    						                        						                    				                    										   .getText()
									                    				                    						                        						                    				                    										   .trim()
									                    				                    						                        						                    				                    										   .equalsIgnoreCase(
									                    				                    						                        						                    				                    												   "Market") && !form
									                    				                    						                        						                    				                    										   .gettxtPrice()
									                    				                    						                        						                    				                    										   .getText()
									                    				                    						                        						                    				                    										   .trim()
									                    				                    						                        						                    				                    										   .equalsIgnoreCase(
									                    				                    						                        						                    				                    												   "0"))) ? Double
									                    				                    						                        						                    				                    												   .valueOf(
									                    				                    						                        						                    				                    														   form.gettxtPrice()
									                    				                    						                        						                    				                    														   .getText()
									                    				                    						                        						                    				                    														   .trim())
									                    				                    						                        						                    				                    														   .doubleValue()
									                    				                    						                        						                    				                    														   : 0,
									                    				                    						                        						                    				                    														   form.getchcClientCode()
									                    				                    						                        						                    				                    														   .getSelectedItem().trim(),
									                    				                    						                        						                    				                    														   form.getchcTradAcc()
									                    				                    						                        						                    				                    														   .getSelectedItem().trim(),
									                    				                    						                        						                    				                    														   currentPendingOrder[Integer
								                    				                    						                        						                    				                    																		   .parseInt(String
								                    				                    						                        						                    				                    																				   .valueOf(orderPacketFieldPos
								                    				                    						                        						                    				                    																						   .get("PRODUCT")))],
								                    				                    						                        						                    				                    																						   currentPendingOrder[Integer
									                    				                    						                        						                    				                    																							                       .parseInt(String
									                    				                    						                        						                    				                    																							                    		   .valueOf(orderPacketFieldPos
									                    				                    						                        						                    				                    																							                    				   .get("CONTRACTSIZE")))],
									                    				                    						                        						                    				                    																							                    				   (currentPendingOrder[Integer
										                    				                    						                        						                    				                    																							                                .parseInt(String
										                    				                    						                        						                    				                    																							                            		.valueOf(orderPacketFieldPos
										                    				                    						                        						                    				                    																							                            				.get("TRADETYPE")))]
										                    				                    						                        						                    				                    																							                            				.trim().equalsIgnoreCase("Margin") ? ""
										                    				                    						                        						                    				                    																							                            						: currentPendingOrder[Integer
										                    				                    						                        						                    				                    																							                            						      .parseInt(String
											                    				                    						                        						                    				                    																							                            						    		  .valueOf(orderPacketFieldPos
											                    				                    						                        						                    				                    																							                            						    				  .get("TRADETYPE")))]
											                    				                    						                        						                    				                    																							                            						    				  .trim()),
											                    				                    						                        						                    				                    																							                            						    				  "NORMAL");
		} catch (Exception ex) {
			// Reports parse errors in quantity or price along with call failures. The reset below
			// runs in both cases.
			showMessageOnOrderForm("Order could not converted to Delivery ["
					+ ex.getLocalizedMessage() + "]", false, null);
		}
		// Clearing the quantity here stops it from carrying over into the next delivery request.
		submitFlag = false;
		form.gettxtQty().setText("");
		form.gettxtQty().requestFocus();
	}

	/**
	 * Runs only when submitFlag is set, and dispatches on title: Buy or Sell places a new order,
	 * Modify and Cancel go to submitModifyCancelOrder, and Delivery converts a trade. Any other
	 * title sends nothing but still runs the reset below.
	 */
	private void executeOrder() {
		if (submitFlag) {
			if (title.equalsIgnoreCase("Buy")
					|| title.equalsIgnoreCase("Sell")) {
				submitAddOrder();
			} else if (title.equalsIgnoreCase("Modify")) {
				submitModifyCancelOrder(true);
			} else if (title.equalsIgnoreCase("Cancel")) {
				submitModifyCancelOrder(false);
			} else if (title.equalsIgnoreCase("Delivery")) {
				submitTradeDeliveryOrder();
			}
			// Cleared again even though each submit method clears it, because the trade-modify
			// path returns early and an unknown title calls no method at all.
			submitFlag = false;
			// Restores the button text to the current action's name.
			form.getbtnSubmit().setLabel(title);
			// Quantity and disclosed quantity are cleared after every attempt. The other form
			// fields keep their values for the next order.
			form.gettxtQty().setText("");
			form.gettxtDiscQty().setText("");
		}
	}
}
