package com.belmebex.tradeanywhereexe.tradingui;

import com.belmebex.mp2kmobile.MPApplet;
import com.belmebex.tradeanywhere.tradingcontrol.TradeAnywhereMarginOrder;
import com.belmebex.tradeanywhere.tradingcontrol.TradeAnywhereOrder;
import com.belmebex.ui.grid.GetTickerInterface;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.TextListener;
import java.util.HashMap;

import javax.swing.JOptionPane;

/**
 * Key, text and item listener for one order form. It routes hotkeys to submit, cancel and price
 * fill, checks numeric fields as keys are released, and turns a trading response into rows of the
 * pending orders report.
 */
public class OrderEntry implements
        OrderInterface, KeyListener, TextListener, ItemListener, GetTickerInterface {

    private OrderForm form = null;
    private boolean submitFlag = false;
    private TradeAnywhereTradingCalls tradingCalls = null;
    private HashMap orderPacketFieldPos = null;
    public String title;
    private boolean keyWork = true;
    private String singleFillIndicator = "0";
    private String exchange = null;
      String price=null;

    /**
     * Every key press first resets the window manager's timer, even when keys are disabled or the
     * event is already consumed.
     */
    public void keyPressed(KeyEvent e) {

        if (tradingCalls.windowManager != null) {
            tradingCalls.windowManager.resetTimer();
        }

        // keyWork set to false makes key handling stop here. makePendingOrder sets it back to true
        // once a response has been handled.
        if (!keyWork) {
            return;
        }
        if (e.isConsumed()) {
            return;
        }

        if (e.getKeyCode() == KeyEvent.VK_F1 && e.isControlDown()) {
            tradingCalls.app.openHelp(title + " Order");
            e.consume();
        }

        // Enter submits at once when confirmation dialogs are off, and goes through the
        // confirmation dialog when they are on.
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            if (!MPApplet.ParametersInfo.tradingConfirmationDialogs) {
                submit();
            } else {
                submitWithDialog();
            }
            e.consume();
        } else if (e.getKeyCode() == KeyEvent.VK_CONTROL) {
            if (!MPApplet.ParametersInfo.tradingConfirmationDialogs) {
                executeOrder();
            }
            e.consume();

        } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            // Escape clears the square-off mode before closing the form, so the next form does not
            // start in that mode.
            tradingCalls.isSquareOffOrder = false;
            tradingCalls.windowManager.disposeOrderForm();
            tradingCalls.windowManager.requestFocusOnLastSelectedObject();
            e.consume();
        } else if (e.getKeyCode() == KeyEvent.VK_ADD && !e.isControlDown()) {
           if (form.getbtnSubmit().getLabel().trim().equalsIgnoreCase("Sell")&& e.getSource()!= form.gettxtPrice()) {
                form.getchcBuySell().select("B");
                buySellChange();
            }
           String exchange = "";

           // FONSE quotes are looked up under the NSE prefix. The key is exchange + "." + field
           // name, so with FONSE selected the lookup uses "NSE." plus the offer price field name.
           if (form.getchcExchange().getSelectedItem() != null && form.getchcExchange().getSelectedItem().trim().equalsIgnoreCase("FONSE")) {
                exchange = "NSE";
            } else {
               exchange = form.getchcExchange().getSelectedItem();
            }

            String price = tradingCalls.app.feedProcessor.getQuoteFieldValue(form.gettxtSymbol().getText(), exchange + "." + MPApplet.ParametersInfo.dqfOfferPrice);
            form.gettxtPrice().setText(price);


            e.consume();
        } else if (e.getKeyCode() == KeyEvent.VK_SUBTRACT && !e.isControlDown()) {
            if ( form.getbtnSubmit().getLabel().trim().equalsIgnoreCase("Buy")&& e.getSource()!= form.gettxtPrice()) {
                form.getchcBuySell().select("S");
                buySellChange();
            }
            String exchange = "";

           if (form.getchcExchange().getSelectedItem() != null && form.getchcExchange().getSelectedItem().trim().equalsIgnoreCase("FONSE")) {
                exchange = "NSE";
            } else {
               exchange = form.getchcExchange().getSelectedItem();
            }

            String price = tradingCalls.app.feedProcessor.getQuoteFieldValue(form.gettxtSymbol().getText(), exchange + "." + MPApplet.ParametersInfo.dqfBidPrice);
            form.gettxtPrice().setText(price);
            e.consume();
        } else if ((e.getKeyCode() == KeyEvent.VK_F1 || e.getKeyCode() == KeyEvent.VK_ADD) && !e.isControlDown()) {
            if (form.getbtnSubmit().getLabel().trim().equalsIgnoreCase("Sell")) {
                form.getchcBuySell().select("B");
                buySellChange();
            }
            String exchange = "";

            if (form.getchcExchange().getSelectedItem() != null && form.getchcExchange().getSelectedItem().trim().equalsIgnoreCase("FONSE")) {
                exchange = "NSE";
            } else {
                exchange = form.getchcExchange().getSelectedItem();
            }

            String price = tradingCalls.app.feedProcessor.getQuoteFieldValue(form.gettxtSymbol().getText(), exchange + "." + MPApplet.ParametersInfo.dqfOfferPrice);
            form.gettxtPrice().setText(price);
            e.consume();
        } else if ((e.getKeyCode() == KeyEvent.VK_F2 || e.getKeyCode() == KeyEvent.VK_SUBTRACT) && !e.isControlDown()) {
            if (form.getbtnSubmit().getLabel().trim().equalsIgnoreCase("Buy")) {
                form.getchcBuySell().select("S");
                buySellChange();
            }
              String exchange = "";

            if (form.getchcExchange().getSelectedItem() != null && form.getchcExchange().getSelectedItem().trim().equalsIgnoreCase("FONSE")) {
                exchange = "NSE";
            } else {
                exchange = form.getchcExchange().getSelectedItem();
            }

            String price = tradingCalls.app.feedProcessor.getQuoteFieldValue(form.gettxtSymbol().getText(), exchange + "." + MPApplet.ParametersInfo.dqfBidPrice);
            form.gettxtPrice().setText(price);
            e.consume();
        } else if (e.getSource() == form.getchcClientCode() && e.getKeyCode() == KeyEvent.VK_TAB && e.isShiftDown()) {
            form.gettxtPrice().requestFocus();
        } else if (e.getSource() == form.getchcClientCode() && e.getKeyCode() == KeyEvent.VK_TAB && e.isControlDown()) {
            form.getchcTradAcc().requestFocus();
        } else if (e.getSource() == form.getchcClientCode() && e.getKeyCode() == KeyEvent.VK_TAB) {
            // Plain Tab from the client code loads its trading accounts first. Focus moves to the
            // account choice only when more than one item is listed.
            displayTradingAccounts();

            if (form.getchcTradAcc().getItemCount() > 1) {
                form.getchcTradAcc().requestFocus();
            } else {
                form.getchcClientCode().nextFocus();
            }

        } else if (tradingCalls.isDealer && e.getSource() == form.getchcClientCode() && e.getKeyCode() == KeyEvent.VK_DOWN && form.getchcClientCode().isEnabled() && form.getchcClientCode().isEnabled()) {
            openClientInformation();
            e.consume();
        } else if (e.getSource() == form.gettxtSymbol() && e.getKeyCode() == KeyEvent.VK_DOWN) {
            scripSearch();
            e.consume();
        }
        else if (e.isShiftDown() && e.getSource() == form.gettxtSymbol() && e.getKeyCode() == KeyEvent.VK_TAB) {
            if (form.getchcMktSegment().isEnabled()) {
                form.getchcMktSegment().requestFocus();
            } else if (form.getchcInstrument().isEnabled()) {
                form.getchcInstrument().requestFocus();
            }
            else
                 form.getchcBuySell().requestFocus();
        }
        else if (e.getSource() == form.gettxtSymbol() && e.getKeyCode() == KeyEvent.VK_TAB) {
           
            // In square-off mode the symbol is kept as it is, so Tab skips the expiry and market
            // lot lookups and goes straight to quantity.
            if (!tradingCalls.isSquareOffOrder) {             
                String symbol = form.gettxtSymbol().getText().trim();
                String exch = form.getchcExchange().getSelectedItem().trim();
                String instrumenttype = form.getchcInstrument().getSelectedItem();
                // Expiry and market lot are loaded only for a non-empty symbol. An empty symbol
                // sends focus to quantity.
                if (symbol != null && symbol.length() > 0) {
                    fillLongTermExpiry(exch, instrumenttype, symbol);
                    loadMarketLot(exch, symbol);
                    form.gettxtSymbol().nextFocus();
                }
                else
                    form.gettxtQty().requestFocus();
            }else
            {
                form.gettxtQty().requestFocus();
            }
        } else if (e.getSource() == form.gettxtQty() && e.getKeyCode() == KeyEvent.VK_TAB) {
            String symbol = form.gettxtSymbol().getText().trim();
            String exch = form.getchcExchange().getSelectedItem().trim();
            if (symbol != null && symbol.length() > 0) {

                loadMarketLot(exch, symbol);
                form.gettxtQty().nextFocus();
            }
        } else {
            // Any other key resets the two-step submit state and restores the button label and
            // prompt, then passes the event to the shared trading key handler.
            submitFlag = false;
            form.getbtnSubmit().setLabel(title);
            form.getlblStatus().setText("Press Enter to Submit ...");
            tradingCalls.tradingKeyEventListener(e);

        }

    }

    /**
     * Checks trigger price and disclosed quantity after each key is released. Text that fails a
     * check is cleared after a warning.
     */
    public void keyReleased(KeyEvent e) {
        // price and qty are never parsed here, so the price and quantity limit checks below always
        // see 0 and never fire.
        double price = 0;
        int qty = 0;
        int discQty = 0;
        double triggerPrice = 0;
        if (e.getSource() == form.gettxtTriggerPrice()) {
            // Focus traversal keys are turned off while the field is checked and turned back on
            // afterwards. When the decimal check returns early they stay off.
            form.gettxtTriggerPrice().setFocusTraversalKeysEnabled(false);
            // Function, editing and modifier keys do not change the number, so the field is not
            // parsed for them.
            if (e.getKeyCode() == KeyEvent.VK_F1 || e.getKeyCode() == KeyEvent.VK_F2 || e.getKeyCode() == KeyEvent.VK_ESCAPE || e.getKeyCode() == KeyEvent.VK_BACK_SPACE || e.getKeyCode() == KeyEvent.VK_CONTROL || e.getKeyCode() == KeyEvent.VK_ALT || e.getKeyCode() == KeyEvent.VK_SHIFT || e.getKeyCode() == KeyEvent.VK_CAPS_LOCK || e.getKeyCode() == KeyEvent.VK_ENTER) {
            } else {
                try {
                    triggerPrice = Double.parseDouble(form.gettxtTriggerPrice().getText());
                    String trgPriceAfterDecimal = null;

                    if (form.gettxtTriggerPrice().getText().contains(".")) {
                        trgPriceAfterDecimal = form.gettxtTriggerPrice().getText().substring(form.gettxtTriggerPrice().getText().indexOf('.') + 1);
                    }

                    // More than four decimal places is rejected. For example, "12.34567" has five
                    // digits after the point and is cleared.
                    if (trgPriceAfterDecimal != null && trgPriceAfterDecimal.length() > 4) {
                        JOptionPane.showMessageDialog(null, "Trigger Price should only have four digits after decimal", "Warning", JOptionPane.INFORMATION_MESSAGE);
                        form.gettxtTriggerPrice().setText("");
                        return;
                    }
                } catch (NumberFormatException nfe) {
                    JOptionPane.showMessageDialog(null, "Trigger Price should be Numeric", "Warning", JOptionPane.INFORMATION_MESSAGE);
                    form.gettxtTriggerPrice().setText("");
                }
            }
            form.gettxtTriggerPrice().setFocusTraversalKeysEnabled(true);
        }
        if (e.getSource() == form.gettxtDiscQty()) {
            form.gettxtDiscQty().setFocusTraversalKeysEnabled(false);
            if (e.getKeyCode() == KeyEvent.VK_F1 || e.getKeyCode() == KeyEvent.VK_F2 || e.getKeyCode() == KeyEvent.VK_ESCAPE || e.getKeyCode() == KeyEvent.VK_BACK_SPACE || e.getKeyCode() == KeyEvent.VK_CONTROL || e.getKeyCode() == KeyEvent.VK_ALT || e.getKeyCode() == KeyEvent.VK_SHIFT || e.getKeyCode() == KeyEvent.VK_CAPS_LOCK || e.getKeyCode() == KeyEvent.VK_ENTER) {
            } else {
                try {
                    // Text longer than nine characters is cleared before parsing. A nine-digit
                    // value such as 999999999 still parses and is caught by the limit check below.
                    if (form.gettxtDiscQty().getText().length() > 9) {
                        JOptionPane.showMessageDialog(null, "Qty can not be greater than 99999999", "Warning", JOptionPane.INFORMATION_MESSAGE);
                        form.gettxtDiscQty().setText("");
                    } else {
                        discQty = Integer.parseInt(form.gettxtDiscQty().getText());
                    }
                } catch (NumberFormatException nfe) {
                    JOptionPane.showMessageDialog(null, "Disc Qty should be Integer", "Warning", JOptionPane.INFORMATION_MESSAGE);
                    form.gettxtDiscQty().setText("");
                }
            }
            form.gettxtDiscQty().setFocusTraversalKeysEnabled(true);
        }

        // The limits are 99999999 for quantities and 999999999 for prices.
        if (qty > 99999999) {
            JOptionPane.showMessageDialog(null, "Qty should not be greater than 99999999", "Warning", JOptionPane.INFORMATION_MESSAGE);
            form.gettxtQty().setText("");
        }

        if (price > 999999999) {
            JOptionPane.showMessageDialog(null, "Price should not be greater than 999999999", "Warning", JOptionPane.INFORMATION_MESSAGE);
            form.gettxtPrice().setText("");
        }

        if (discQty > 99999999) {
            JOptionPane.showMessageDialog(null, "Disc Qty should not be greater than 99999999", "Warning", JOptionPane.INFORMATION_MESSAGE);
            form.gettxtDiscQty().setText("");
        }

        if (triggerPrice > 999999999) {
            JOptionPane.showMessageDialog(null, "Trigger should not be greater than 999999999", "Warning", JOptionPane.INFORMATION_MESSAGE);
            form.gettxtTriggerPrice().setText("");
        }
    }

    public void keyTyped(KeyEvent e) {
    }

    /**
     * The client code choice is registered twice, so each key press on it is handled twice.
     */
    public void addKeyListener() {
        form.getchcBuySell().addKeyListener(this);
        form.getchcCurrency().addKeyListener(this);
        form.getchcDeliveryTerms().addKeyListener(this);
        form.getchcExchange().addKeyListener(this);
        form.getchcInstrument().addKeyListener(this);
        form.getchcMktSegment().addKeyListener(this);
        form.getchcOptionType().addKeyListener(this);
        form.getchcOrderTerms().addKeyListener(this);
        form.getchcAccRefCode().addKeyListener(this);
        form.getchcClientCode().addKeyListener(this);
        form.getchcTradAcc().addKeyListener(this);
        form.getchcDelivery().addKeyListener(this);
        form.getchcAMOType().addKeyListener(this);
        form.getchcType().addKeyListener(this);
        form.gettxtAuctionNo().addKeyListener(this);
        form.getchcClientCode().addKeyListener(this);
        form.gettxtCPBroker().addKeyListener(this);
        form.gettxtDiscQty().addKeyListener(this);
        form.getchcExpiry().addKeyListener(this);
        form.gettxtMFQty().addKeyListener(this);
        form.gettxtPrice().addKeyListener(this);
        form.gettxtQty().addKeyListener(this);
        form.getchcSpreadExpiry().addKeyListener(this);
        form.gettxtStrikePrice().addKeyListener(this);
        form.gettxtSymbol().addKeyListener(this);
        form.gettxtTriggerPrice().addKeyListener(this);
        form.gettxtValidity().addKeyListener(this);
        form.gettxtRemarks().addKeyListener(this);
        form.getbtnSubmit().addKeyListener(this);
        form.gettxtSymbol().addTextListener(this);
        form.getchcLimitMarket().addKeyListener(this);
        form.getbtnCancel().addKeyListener(this);
        form.getchProfitMaking().addKeyListener(this);
        form.gettxtStopLossPrice().addKeyListener(this);
        form.gettxtProfitMakingPrice().addKeyListener(this);
    }

    public void addItemListener() {
        form.getchProfitMaking().addItemListener(this);
    }

    /**
     * Handles the last trading response. An accepted order is added to the pending report. For a
     * margin order, extra stop-loss and target rows are added, cloned from the main row with the
     * side reversed.
     */
    public void makePendingOrder() {
        String TranID = "";
        String TranIdSL = "";
        String TranIdTP = "";
        String[] newPendingOrder = null;
        HashMap<String, String> fieldPos = tradingCalls.pendingOrdersReport.fieldPos;

        // The order comes from the shared response, which must hold a TradeAnywhereOrder. Any
        // other type causes a ClassCastException here, before the try block.
        TradeAnywhereOrder order = (TradeAnywhereOrder) tradingCalls.response.getObject();
        try {
            TranID = order.getTranID() + "";

            int errorCode = tradingCalls.response.getErrorCode();

            // TranID is never empty, because string concatenation turns even a null into "null".
            // The real gate is errorCode == 0.
            if (TranID != null && TranID.trim().length() > 0 && errorCode == 0) {
                newPendingOrder = makeFreshOrderPacket(order);
                if (newPendingOrder != null) {
                    tradingCalls.pendingOrdersReport.addPendingOrder(newPendingOrder);
                }
            }

            // In square-off mode no messages are shown on the form. The form is closed further
            // down and only the response message is shown.
            if (!tradingCalls.isSquareOffOrder) {
                if (errorCode != 0) {
                    showMessageOnOrderForm(tradingCalls.response.getMessage(), false, null);

                    // An error code of -555 puts the quantity returned by the server into the form
                    // and marks the order as single fill for the next submit.
                    if (errorCode == -555) {
                        // Single Fill Order Allowed.
                        form.gettxtQty().setText(order.getQuantity() + "");
                        singleFillIndicator = "1";
                    }
                } else {
                    showMessageOnOrderForm(tradingCalls.response.getMessage(), true, (TradeAnywhereOrder) tradingCalls.response.getObject());
                }
            }
            if (order instanceof TradeAnywhereMarginOrder && errorCode == 0) {
                TranIdSL = ((TradeAnywhereMarginOrder) order).getTranIDSL();
                TranIdTP = ((TradeAnywhereMarginOrder) order).getTranIDTP();

                // A stop-loss leg is present only when its ID is non-empty and not "0".
                if (TranIdSL != null && TranIdSL.trim().length() > 0 && !TranIdSL.trim().equalsIgnoreCase("0")) {
                    errorCode = ((TradeAnywhereMarginOrder) order).getErrorCode2();
                    String message = ((TradeAnywhereMarginOrder) order).getMessage2();

                    if (errorCode != 0 && message != null) {
                        showMessageOnOrderForm(message, false, null);
                    } else if (errorCode == 0) {
                        if (message == null) {
                            // When the server sends no message, one is built with the opposite
                            // side of the parent order. For example, for a buy parent it reads "S
                            // <scrip> <qty> @ <stoploss> accepted and sent to <exchange>, ORE
                            // Order Id <id> for <client>".
                            message = ((TradeAnywhereMarginOrder) order).getBuySellIndicator().trim().equalsIgnoreCase("B") ? "S " : "B ";
                            message += ((TradeAnywhereMarginOrder) order).getScrip() + " "
                                    + ((TradeAnywhereMarginOrder) order).getQuantity() + " @ "
                                    + ((TradeAnywhereMarginOrder) order).getStoplossPrice()
                                    + " accepted and sent to "
                                    + ((TradeAnywhereMarginOrder) order).getExchange()
                                    + ", ORE Order Id " + TranIdSL
                                    + " for " + ((TradeAnywhereMarginOrder) order).getClientCode();
                        }

                        showMessageOnOrderForm(message, true, (TradeAnywhereOrder) tradingCalls.response.getObject());
                    }
                    if (newPendingOrder != null) {
                        // The leg row is a shallow copy of the parent row, with only the listed
                        // fields changed. The column indexes come from the report's fieldPos map,
                        // so a missing key makes parseInt fail and falls into the catch below.
                        String[] newSLOrder = newPendingOrder.clone();

                        int ordIdPos = Integer.parseInt(String.valueOf(fieldPos.get("LATESTORDERID")));

                        newSLOrder[Integer.parseInt(String.valueOf(fieldPos.get("BROKERTRANID")))] = TranIdSL;
                        newSLOrder[ordIdPos] = TranIdSL;
                        newSLOrder[Integer.parseInt(String.valueOf(fieldPos.get("BUYSELLINDICATOR")))] = order.getBuySellIndicator().trim().equalsIgnoreCase("B") ? "S" : "B";
                        // A limit price of 0 is shown as "MARKET".
                        newSLOrder[Integer.parseInt(String.valueOf(fieldPos.get("PRICE")))] = ((TradeAnywhereMarginOrder) order).getLimitPrice() == 0 ? "MARKET" : ((TradeAnywhereMarginOrder) order).getLimitPrice()+"";
                        newSLOrder[Integer.parseInt(String.valueOf(fieldPos.get("TRIGGERPRICE")))] = order.getTriggerPrice()+"";
                        newSLOrder[Integer.parseInt(String.valueOf(fieldPos.get("ERRORMESSAGE")))] = message;
                        newSLOrder[Integer.parseInt(String.valueOf(fieldPos.get("ERRORCODE")))] = errorCode + "";
                        newSLOrder[Integer.parseInt(String.valueOf(fieldPos.get("MARKET")))] = "0";

                        tradingCalls.pendingOrdersReport.addPendingOrder(newSLOrder);
                    }
                }
                if (TranIdTP != null && TranIdTP.trim().length() > 0 && !TranIdTP.trim().equalsIgnoreCase("0")) {
                    // The target leg reads the same error code as the stop-loss leg but its own
                    // message. With no message nothing is shown, even on success.
                    errorCode = ((TradeAnywhereMarginOrder) order).getErrorCode2();
                    String message = ((TradeAnywhereMarginOrder) order).getMessage3();

                    if (errorCode != 0 && message != null) {
                        showMessageOnOrderForm(message, false, null);
                    } else if (message != null) {
                        showMessageOnOrderForm(message, true, (TradeAnywhereOrder) tradingCalls.response.getObject());
                    }
                    if (newPendingOrder != null) {
                        String[] newTPOrder = newPendingOrder.clone();
                        int ordIdPos = Integer.parseInt(String.valueOf(fieldPos.get("LATESTORDERID")));

                        newTPOrder[Integer.parseInt(String.valueOf(fieldPos.get("BROKERTRANID")))] = TranIdTP;
                        newTPOrder[ordIdPos] = TranIdTP;
                        newTPOrder[Integer.parseInt(String.valueOf(fieldPos.get("BUYSELLINDICATOR")))] = order.getBuySellIndicator().trim().equalsIgnoreCase("B") ? "S" : "B";
                        newTPOrder[Integer.parseInt(String.valueOf(fieldPos.get("PRICE")))] = ((TradeAnywhereMarginOrder) order).getProfitmakingPrice()+"";
                        newTPOrder[Integer.parseInt(String.valueOf(fieldPos.get("TRIGGERPRICE")))] = "0";
                        newTPOrder[Integer.parseInt(String.valueOf(fieldPos.get("ERRORMESSAGE")))] = message;
                        newTPOrder[Integer.parseInt(String.valueOf(fieldPos.get("ERRORCODE")))] = errorCode + "";
                        newTPOrder[Integer.parseInt(String.valueOf(fieldPos.get("MARKET")))] = "0";

                        tradingCalls.pendingOrdersReport.addPendingOrder(newTPOrder);
                    }
                }
            }
        } catch (Exception e) {
            showMessageOnOrderForm("Unable to add order to Pending report .. please refresh", true, (TradeAnywhereOrder) tradingCalls.response.getObject());
            return;
        }

        // A square-off order closes the form after its response and shows the response message in
        // its place.
        if (tradingCalls.isSquareOffOrder) {
            tradingCalls.windowManager.disposeOrderForm();
            tradingCalls.showMessage(tradingCalls.response.getMessage());
        }

        tradingCalls.isSquareOffOrder = false;
        keyWork = true;
        form.requestFocus();
    }

}
