/*
 * Builds an AWT order-entry panel whose controls are created on demand by getters and placed with
 * absolute bounds, and forwards user events to an attached OrderInterface controller. initialize()
 * builds the field panel and the status panel, wires the listeners and puts focus on the symbol
 * field; setTerminalOrderForm must be called before it, because the panel getter reads isTerminal
 * only once. Most item events, the button events and the text events pass through small connEtoC
 * wrappers that hand any throwable to handleException before they reach the controller. Equity,
 * derivative and margin layouts are switched by the set/reset methods. keyPressed steps quantities
 * and prices using the public marketLotQuantity and tickSize fields.
 */
package com.belmebex.tradeanywhereexe.tradingui;

import com.belmebex.mp2kmobile.SearchChoice;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.LayoutManager;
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
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.NumberFormat;

/**
 * The panel is its own listener for actions, items, text, keys, focus and windows. Every handler
 * therefore tells components apart by comparing the event source with the result of the matching
 * getter, which always returns the one cached instance. The window callbacks have empty bodies, so
 * registering this panel on a window has no effect.
 */
public class OrderForm extends Panel implements ActionListener, ItemListener, TextListener, KeyListener, FocusListener, WindowListener {
    /**
     * Controller that receives every form action. It stays null until addOrderInterface is called.
     * Several handlers return early on null, but others call it without a check. Those reached
     * through a connEtoC wrapper hand the resulting NullPointerException to handleException. The
     * direct calls in itemStateChanged and focusLost let it reach the event thread. In keyPressed
     * it ends in the catch block, which writes 0 into a quantity field.
     */
    public OrderInterface OrderInterface = null;
    protected Panel ivjpnlStatus = null;
    protected Panel ivjpnlDerivativesLabel1 = null;
    protected Choice ivjchcCAClass = null;
    protected Choice ivjchcBuySell = null;
    protected Choice ivjchcCurrency = null;
    protected Choice ivjchcDeliveryTerms = null;
    protected Choice ivjchcInstrument = null;
    protected Choice ivjchcTradeDelivery = null;
    protected Choice ivjchcMktSegment = null;
    protected Choice ivjchcOptionType = null;
    protected Choice ivjchcMFAON = null;
    protected Choice ivjchcOrderTerms = null;
    protected Choice ivjchcProduct = null;
    protected Choice ivjchcSubClient = null;
    protected Choice ivjchcType = null;
    protected Choice ivjchcOpenClose = null;
    protected Choice ivjchcCover = null;
    protected Choice ivjchcSpreadExpiry = null;
    protected Choice ivjtxtExpiry = null;
    protected Choice chcAMOType = null;
    protected Choice chcTradAcc = null;
    protected Choice ivjchcDelivery = null;
    protected Choice ivjchcLimitMarket = null;
    protected Choice ivjchcSubClientCode = null;
    protected SearchChoice ivjchcExchange = null;
    protected Button ivjbtnCancel = null;
    protected Button ivjbtnSubmit = null;
    protected Button ivjbtnSubmitAll = null;
    protected TextField ivjtxtTradingAccount = null;
    protected TextField ivjtxtAuctionNo = null;
    protected TextField ivjtxtCPBroker = null;
    protected TextField ivjtxtDiscQty = null;
    protected TextField ivjtxtMessage = null;
    protected TextField ivjtxtPrice = null;
    protected TextField ivjtxtQty = null;
    protected TextField ivjtxtMFQty = null;
    protected TextField ivjtxtRemarks = null;
    protected TextField ivjtxtStrikePrice = null;
    protected TextField ivjtxtSymbol = null;
    protected TextField ivjtxtSeries = null;
    protected TextField ivjtxtValidity = null;
    protected TextField ivjtxtTriggerPrice = null;
    protected TextField txtSubClient = null;
    protected TextField ivjtxtStopLossPrice = null;
    protected TextField ivjtxtProfitMakingPrice = null;
    protected Label ivjlblAccount = null;
    protected Label ivjlblAuction = null;
    protected Label ivjlblBuySell = null;
    protected Label ivjlblClientCode = null;
    protected Label ivjlblCPBroker = null;
    protected Label ivjlblCurrency = null;
    protected Label ivjlblDeliveryTerms = null;
    protected Label ivjlblDiscQty = null;
    protected Label ivjlblExchange = null;
    protected Label ivjlblExpiry = null;
    protected Label ivjlblCAClass = null;
    protected Label ivjlblInstrument = null;
    protected Label ivjlblTradeDelivery = null;
    protected Label ivjlblMktSegment = null;
    protected Label ivjlblOptionType = null;
    protected Label ivjlblOrderTerms = null;
    protected Label ivjlblPrice = null;
    protected Label ivjlblProduct = null;
    protected Label ivjlblQty = null;
    protected Label ivjlblCover = null;
    protected Label ivjlblRemarks = null;
    protected Label ivjlblStatus = null;
    protected Label ivjlblBorder = null;
    protected Label ivjlblStrikePrice = null;
    protected Label ivjlblSubClient = null;
    protected Label ivjlblSymbol = null;
    protected Label ivjlblSeries = null;
    protected Label ivjlblInstrmentName = null;
    protected Label ivjlblMFAON = null;
    protected Label ivjlblMFQty = null;
    protected Label ivjlblDelivery = null;
    protected Label ivjlblTrigger = null;
    protected Label ivjlblType = null;
    protected Label ivjlblValidity = null;
    protected Label ivjlblOpenClose = null;
    protected Label ivjlblSpreadExpiry = null;
    protected Label lblTradAcc = null;
    protected Label ivjlblLimitMarket = null;
    protected Label lblAMOType = null;
    protected Label ivjlblStopLoss = null;
    protected Label ivjlblProfitMakingPrice = null;
    protected Label ivjlblProfitMaking = null;
    protected Checkbox chProfitMaking = null;
    /**
     * Read only when getpnlDerivativesLabel1 first builds the panel. There, true adds the
     * auction-number and CP-broker labels and fields. Changing it after the panel exists has no
     * effect on which components it holds.
     */
    private boolean isTerminal = false;
    /**
     * Quantity step that keyPressed uses for all four arrow keys on the FONSE, NCDEX, MCX and ACE
     * exchanges. This class never assigns it, so it stays 0 unless a caller writes the public
     * field. At 0 the arrow keys leave quantities on those exchanges unchanged.
     */
    public int marketLotQuantity = 0;
    /**
     * Price step for the Up and Down keys in the price and trigger fields. Nothing in this class
     * writes it. With the default 0.0 the keys only reformat the value: on a two-decimal exchange,
     * 250 becomes 250.00.
     */
    public double tickSize = 0.0;
    public String oldProductModified = null;
    /**
     * Timestamp of the last Up/Down press handled in the disclosed-quantity field. A second
     * delivery of an event with the same getWhen() value is ignored.
     */
    public long keyTime = 0;

    public OrderForm() {
        super();
    }

    public OrderForm(LayoutManager layout) {

    }

    /**
     * Must be called before initialize(), because only the first getpnlDerivativesLabel1 call
     * reads the flag.
     */
    public void setTerminalOrderForm(boolean isTerminal) {
        this.isTerminal = isTerminal;
    }

    /**
     * Only Submit and Clear get this panel as action listener, in initConnections. Each is routed
     * through a connEtoC wrapper, so a throwable from the controller goes to handleException
     * instead of the event dispatch thread.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == getbtnSubmit()) {
            connEtoC5();
        }
        if (e.getSource() == getbtnCancel()) {
            connEtoC6();
        }
    }

    /**
     * Registers this panel as key listener on itself and on the fields whose keys keyPressed
     * handles, plus some it does not act on. The getters create any component not yet built, so
     * the calls work in any order. initialize runs this after initConnections.
     */
    private void addKeyListenerToValidComponents() {
        addKeyListener(this);
        gettxtSymbol().addKeyListener(this);
        gettxtQty().addKeyListener(this);
        gettxtPrice().addKeyListener(this);
        gettxtDiscQty().addKeyListener(this);
        getchcExpiry().addKeyListener(this);
        gettxtTriggerPrice().addKeyListener(this);
        gettxtRemarks().addKeyListener(this);
        gettxtAuctionNo().addKeyListener(this);
        getchcClientCode().addKeyListener(this);
        gettxtCPBroker().addKeyListener(this);
        gettxtValidity().addKeyListener(this);
        gettxtTradingAccount().addKeyListener(this);
        // The disclosed-quantity field is registered a second time, and so is the client-code
        // choice further down. AWT keeps both registrations, so each key press in this field
        // reaches keyPressed twice. That is why its arrow branches compare keyTime with the event
        // time.
        gettxtDiscQty().addKeyListener(this);
        getchcDelivery().addKeyListener(this);
        getchcOrderTerms().addKeyListener(this);
        getchcMFAON().addKeyListener(this);
        getchcClientCode().addKeyListener(this);
        getchcCover().addKeyListener(this);
        getchcOpenClose().addKeyListener(this);
        getchcLimitMarket().addKeyListener(this);
        getbtnCancel().addKeyListener(this);
        getchProfitMaking().addKeyListener(this);
        gettxtStopLossPrice().addKeyListener(this);
        gettxtProfitMakingPrice().addKeyListener(this);
    }

    /**
     * Focus listeners let focusGained select a field's whole text on entry and focusLost collapse
     * the selection on exit. The disclosed-quantity field is again added twice, so it gets each
     * focus event twice. Both handlers end in the same state when repeated, so the repeat changes
     * nothing.
     */
    private void addFocusListenerToValidComponents() {
        gettxtSymbol().addFocusListener(this);
        gettxtQty().addFocusListener(this);
        gettxtPrice().addFocusListener(this);
        gettxtDiscQty().addFocusListener(this);
        gettxtTriggerPrice().addFocusListener(this);
        gettxtRemarks().addFocusListener(this);
        gettxtAuctionNo().addFocusListener(this);
        getchcClientCode().addFocusListener(this);
        gettxtCPBroker().addFocusListener(this);
        gettxtValidity().addFocusListener(this);
        gettxtDiscQty().addFocusListener(this);
        getchcLimitMarket().addFocusListener(this);
        getchProfitMaking().addFocusListener(this);
        gettxtStopLossPrice().addFocusListener(this);
        gettxtProfitMakingPrice().addFocusListener(this);
        // The panel itself listens so that focus landing on the form, rather than on one of its
        // fields, is passed on to the quantity field in focusGained.
        addFocusListener(this);
    }

    /**
     * Replaces any earlier controller: there is a single slot, and a later call overwrites it.
     */
    public void addOrderInterface(OrderInterface order) {
        this.OrderInterface = order;
    }

    /**
     * Path of the Clear button, both by click and by Enter in keyPressed: asks the controller to
     * clear. With no controller attached the press does nothing.
     */
    public void btnCancel_ActionEvents() {
        if (OrderInterface != null) {
            OrderInterface.clear();
        }
    }

    /**
     * Path of the Submit button: the whole submit is delegated to the controller. With no
     * controller attached the click is ignored.
     */
    public void btnSubmit_ActionEvents() {
        if (OrderInterface != null) {
            OrderInterface.submit();

        }
    }

    /**
     * On every exchange selection, calls changeExchange and then changeProduct, always in that
     * order. Without a controller nothing happens.
     */
    public void chcExchg_ItemStateChanged(ItemEvent itemEvent) {

        if (OrderInterface == null) {
            return;
        }

        OrderInterface.changeExchange();
        OrderInterface.changeProduct();
    }

    /**
     * Has no null check. When reached through connEtoC12, a missing controller raises a
     * NullPointerException that the wrapper passes to handleException.
     */
    public void chcInstrument_ItemStateChanged(ItemEvent itemEvent) {
        OrderInterface.changeInstrument();
    }

    /**
     * A client selection makes three controller calls in a fixed order: client code, then
     * exchange, then default values. Like the instrument handler, it assumes a controller is
     * attached.
     */
    public void chcClientCode_ItemStateChanged(ItemEvent itemEvent) {
        OrderInterface.changeClientCode();
        OrderInterface.changeExchange();
        OrderInterface.setDefaultValues();
    }

    /**
     * A market-segment selection calls changeMarket before changeMarketSegment. Both calls are
     * skipped when no controller is set.
     */
    public void chcMktSegment_ItemStateChanged(ItemEvent itemEvent) {

        if (OrderInterface == null) {
            return;
        }

        OrderInterface.changeMarket();
        OrderInterface.changeMarketSegment();
    }

    public void chcOrderTerms_ItemStateChanged(ItemEvent itemEvent) {

        if (OrderInterface == null) {
            return;
        }

        OrderInterface.changeOrderTerm();
    }

    public void chcProduct_ItemStateChanged(ItemEvent itemEvent) {

        if (OrderInterface == null) {
            return;
        }

        OrderInterface.changeProduct();
    }

    /**
     * Only the null check runs, so a type selection has no further effect in this class.
     */
    public void chctype_ItemStateChanged(ItemEvent itemEvent) {

        if (OrderInterface == null) {
            return;
        }
    }

    /**
     * Every connEtoC method follows the same pattern. It calls the named handler and passes any
     * Throwable, whether an Error or a runtime exception from the controller, to handleException,
     * whose body is empty. A failing handler therefore never reaches the AWT event dispatch
     * thread.
     */
    private void connEtoC10(TextEvent textEvent) {
        try {
            txtRemarks_TextValueChanged(textEvent);
        } catch (Throwable ivjExc) {
            handleException(ivjExc);
        }
    }

    /**
     * Pattern shared by the component getters below. The field is built on the first call, named,
     * and usually given default bounds; later calls return the same instance. If construction
     * throws, handleException swallows the throwable and the getter returns the field as it was
     * left, possibly null. This choice gets no bounds, so under a null layout it has zero size
     * until someone sizes it.
     */
    public Choice getchcCAClass() {
        if (ivjchcCAClass == null) {
            try {
                ivjchcCAClass = new Choice();
                ivjchcCAClass.setName("chcCAClass");
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjchcCAClass;
    }

    private void connEtoC2(ItemEvent itemEvent) {
        try {
            chcExchg_ItemStateChanged(itemEvent);
        } catch (Throwable ivjExc) {
            handleException(ivjExc);
        }
    }

    private void connEtoC12(ItemEvent itemEvent) {
        try {
            chcInstrument_ItemStateChanged(itemEvent);
        } catch (Throwable ivjExc) {
            handleException(ivjExc);
        }
    }

    private void connEtoC13(ItemEvent itemEvent) {
        try {
            chcClientCode_ItemStateChanged(itemEvent);
        } catch (Throwable ivjExc) {
            handleException(ivjExc);
        }
    }

    public void connEtoC3(ItemEvent itemEvent) {
        try {
            chcProduct_ItemStateChanged(itemEvent);
        } catch (Throwable ivjExc) {
            handleException(ivjExc);
        }
    }

    /**
     * Switches to the equity layout. Delivery, auction, CP broker and the limit/market choice are
     * shown, while the instrument, expiry, strike, option-type, MF/AON and open/close/cover
     * controls are hidden. Shared controls are then placed in two pairs of label and control rows.
     * getpnlDerivativesLabel1 calls this when it builds the panel, so this is also the layout a
     * new form starts with.
     */
    public void setEquityControls() {
        getlblDelivery().setVisible(true);
        getchcDelivery().setVisible(true);
        gettxtSeries().setVisible(true);
        gettxtAuctionNo().setVisible(true);
        getlblAuction().setVisible(true);
        getlblCPBroker().setVisible(true);
        gettxtCPBroker().setVisible(true);
        getchcLimitMarket().setVisible(true);

        getlblInstrumentName().setVisible(false);
        getlblExpiry().setVisible(false);
        getlblStrikePrice().setVisible(false);
        getlblOptionType().setVisible(false);

        getchcInstrument().setVisible(false);
        getchcExpiry().setVisible(false);
        gettxtStrikePrice().setVisible(false);
        getchcOptionType().setVisible(false);
        getchcMFAON().setVisible(false);
        gettxtMFQty().setVisible(false);
        getlblMFAON().setVisible(false);
        getlblMFQty().setVisible(false);
        getlblOpenClose().setVisible(false);
        getlblCover().setVisible(false);

        getchcOpenClose().setVisible(false);
        getchcCover().setVisible(false);

        // The first label row at y=3 sits over the first control row at y=23, and each label's x
        // roughly matches its control's x. For example, the Qty label at 315 is above the quantity
        // field at 317.
        getlblAMOType().setBounds(15, 3, 50, 19);
        getlblExchange().setBounds(76, 3, 55, 19);
        getlblBuySell().setBounds(140, 3, 25, 19);
        getlblMktSegment().setBounds(175, 3, 47, 19);
        getlblSymbol().setBounds(230, 3, 85, 19);
        getlblQty().setBounds(315, 3, 52, 19);
        getlblLimitMarket().setBounds(360, 3, 45, 19);
        getlblPrice().setBounds(408, 3, 56, 19);
        getlblAccount().setBounds(485, 3, 65, 19);
        getlblTradAcc().setBounds(581, 3, 50, 19);
        getlblAccRefCode().setBounds(660, 3, 63, 19);
        getlblDelivery().setBounds(737, 3, 50, 19);

        // The controls under those labels run from the AMO type at x=2 to delivery at x=736. Text
        // fields are 21 high and choices 19.
        getchcAMOType().setBounds(2, 23, 70, 19);
        getchcExchange().setBounds(74, 23, 65, 19);
        getchcBuySell().setBounds(140, 23, 35, 19);
        getchcMktSegment().setBounds(177, 23, 38, 19);
        gettxtSymbol().setBounds(218, 23, 98, 21);
        gettxtQty().setBounds(317, 23, 52, 21);
        getchcLimitMarket().setBounds(371, 23, 45, 19);
        gettxtPrice().setBounds(419, 23, 56, 21);
        getchcClientCode().setBounds(479, 23, 95, 21);
        getchcTradAcc().setBounds(579, 23, 72, 19);
        getchcAccRefCode().setBounds(656, 23, 75, 19);
        getchcDelivery().setBounds(736, 23, 93, 19);

        // The second row pair, at y=47 for labels and y=67 for fields, holds disclosed quantity,
        // trigger, order terms, validity, auction, CP broker and remarks. Order terms sits at
        // x=142 in both rows.
        getlblDiscQty().setBounds(4, 47, 58, 19);
        gettxtDiscQty().setBounds(2, 67, 58, 21);
        getlblTrigger().setBounds(74, 47, 66, 19);
        gettxtTriggerPrice().setBounds(64, 67, 76, 21);
        getlblOrderTerms().setBounds(142, 47, 65, 19);
        getchcOrderTerms().setBounds(142, 67, 65, 19);
        getlblDeliveryTerms().setBounds(225, 47, 40, 19);
        gettxtValidity().setBounds(210, 67, 70, 21);
        getlblAuction().setBounds(295, 47, 70, 19);
        gettxtAuctionNo().setBounds(285, 67, 75, 21);
        getlblCPBroker().setBounds(375, 47, 65, 19);
        gettxtCPBroker().setBounds(365, 67, 75, 21);
        getlblRemarks().setBounds(465, 47, 60, 19);
        gettxtRemarks().setBounds(445, 67, 100, 21);

        // Validity is display-only in this layout. Disclosed quantity is enabled again because
        // setDerivativeControls disables and clears it.
        gettxtValidity().setEnabled(false);
        gettxtDiscQty().setEnabled(true);
    }

    /**
     * Undoes setMarginControls. It hides the stop-loss and profit controls, clears their text and
     * the trigger text, restores white backgrounds, unticks the profit box and enables the
     * limit/market choice again. txtPrice is not touched, so its text and disabled state stay as
     * setMarginControls left them. Positions are restored separately by reboundMarginControls.
     */
    public void resetMarginControls() {
        getlblStopLoss().setVisible(false);
        gettxtStopLossPrice().setVisible(false);
        getlblProfitMaking().setVisible(false);
        getchProfitMaking().setVisible(false);
        getlblProfitMakingPrice().setVisible(false);
        gettxtProfitMakingPrice().setVisible(false);

        getchcLimitMarket().setEnabled(true);
        // Trigger entry is allowed only when the selected order type equals SL, ignoring case. If
        // the choice has no items, getSelectedItem returns null and this line throws.
        gettxtTriggerPrice().setEnabled(getchcLimitMarket().getSelectedItem().equalsIgnoreCase("SL"));
        gettxtProfitMakingPrice().setText("");
        gettxtStopLossPrice().setText("");

        gettxtTriggerPrice().setText("");
        gettxtStopLossPrice().setBackground(Color.WHITE);
        gettxtTriggerPrice().setBackground(Color.WHITE);
        getchProfitMaking().setState(false);
    }

    /**
     * Puts trigger, order terms and validity back at the bounds setEquityControls uses. Disclosed
     * quantity needs no move, because setMarginControls leaves it in the same place. A derivative
     * layout is not restored by this method.
     */
    public void reboundMarginControls() {
        getlblTrigger().setBounds(74, 47, 66, 19);
        gettxtTriggerPrice().setBounds(64, 67, 76, 21);
        getlblOrderTerms().setBounds(142, 47, 65, 19);
        getchcOrderTerms().setBounds(142, 67, 65, 19);
        getlblDeliveryTerms().setBounds(225, 47, 40, 19);
        gettxtValidity().setBounds(210, 67, 70, 21);

    }

    /**
     * Margin layout. Trigger, order terms and validity shift right to make room for a stop-loss
     * field at x=64, and a profit checkbox and profit price are added at x=350 and x=382. The
     * method then forces a market order: it selects MO, writes Market into the price field and
     * disables both.
     */
    public void setMarginControls() {
        getlblDiscQty().setBounds(4, 47, 58, 19);
        gettxtDiscQty().setBounds(2, 67, 58, 21);
        getlblStopLoss().setBounds(64, 47, 58, 19);
        gettxtStopLossPrice().setBounds(64, 67, 58, 21);
        // The background depends on the buy/sell choice at the time of the call. One colour is
        // used when the trimmed selection is B, ignoring case; the other is used for any other
        // selection or an empty choice. The item-count test keeps getSelectedItem from returning
        // null here. The colour does not follow a later buy/sell change unless this method runs
        // again.
        gettxtStopLossPrice().setBackground(getchcBuySell() != null && getchcBuySell().getItemCount() > 0 && getchcBuySell().getSelectedItem().trim().equalsIgnoreCase("B") ? Color.decode("#FF0000") : Color.decode("#3366FF"));
        getlblTrigger().setBounds(124, 47, 58, 19);
        gettxtTriggerPrice().setBounds(124, 67, 58, 21);
        gettxtTriggerPrice().setBackground(getchcBuySell() != null && getchcBuySell().getItemCount() > 0 && getchcBuySell().getSelectedItem().trim().equalsIgnoreCase("B") ? Color.decode("#FF0000") : Color.decode("#3366FF"));
        getlblOrderTerms().setBounds(184, 47, 72, 19);
        getchcOrderTerms().setBounds(184, 67, 72, 21);
        getlblDeliveryTerms().setBounds(262, 47, 60, 19);
        gettxtValidity().setBounds(258, 67, 65, 21);
        getlblProfitMaking().setBounds(335, 47, 40, 19);
        getchProfitMaking().setBounds(350, 67, 25, 25);
        getlblProfitMakingPrice().setBounds(383, 47, 60, 19);
        gettxtProfitMakingPrice().setBounds(382, 67, 58, 21);
        gettxtProfitMakingPrice().setBackground(getchcBuySell() != null && getchcBuySell().getItemCount() > 0 && getchcBuySell().getSelectedItem().trim().equalsIgnoreCase("B") ? Color.decode("#FF0000") : Color.decode("#3366FF"));
        getlblStopLoss().setVisible(true);
        gettxtStopLossPrice().setVisible(true);
        getlblTrigger().setVisible(true);
        gettxtTriggerPrice().setVisible(true);
        getlblOrderTerms().setVisible(true);
        getchcOrderTerms().setVisible(true);
        getlblDeliveryTerms().setVisible(true);
        gettxtValidity().setVisible(true);
        getlblProfitMaking().setVisible(true);
        getchProfitMaking().setVisible(true);
        getlblProfitMakingPrice().setVisible(true);
        gettxtProfitMakingPrice().setVisible(true);
        // Profit price is editable only while the checkbox is ticked. itemStateChanged keeps this
        // in step when the box is toggled later.
        gettxtProfitMakingPrice().setEnabled(getchProfitMaking().getState());

        gettxtTriggerPrice().setEnabled(true);
        // A programmatic Choice.select does not fire an ItemEvent, so changeOrderType on the
        // controller is not called for this change. If MO is not an item, the selection stays as
        // it was, but the price is still set to Market and locked.
        getchcLimitMarket().select("MO");
        gettxtPrice().setText("Market");
        getchcLimitMarket().setEnabled(false);
        gettxtPrice().setEnabled(false);
        gettxtTriggerPrice().setEnabled(true);

    }

    /**
     * Switches to the derivative layout. It hides delivery, auction and CP broker, shows
     * instrument, expiry, strike and option type, and moves the client, trading-account and
     * account-reference controls down to the second row. MF/AON, open/close and cover are not
     * touched, so they stay hidden after setEquityControls.
     */
    public void setDerivativeControls() {
        getlblDelivery().setVisible(false);
        getchcDelivery().setVisible(false);
        gettxtAuctionNo().setVisible(false);
        getlblAuction().setVisible(false);
        getlblCPBroker().setVisible(false);
        gettxtCPBroker().setVisible(false);

        getlblInstrumentName().setVisible(true);
        getlblExpiry().setVisible(true);
        getlblStrikePrice().setVisible(true);
        getlblOptionType().setVisible(true);

        getchcInstrument().setVisible(true);
        getchcExpiry().setVisible(true);
        gettxtStrikePrice().setVisible(true);
        getchcOptionType().setVisible(true);

        // The first row is laid out again from the market segment rightwards. AMO type, exchange
        // and buy/sell keep the x positions from setEquityControls, which the panel getter applies
        // when it builds the panel.
        getlblMktSegment().setBounds(172, 3, 50, 19);
        getlblInstrumentName().setBounds(210, 3, 80, 19);
        getlblSymbol().setBounds(343, 3, 85, 19);
        getlblExpiry().setBounds(460, 3, 55, 19);
        getlblStrikePrice().setBounds(522, 3, 63, 19);
        getlblOptionType().setBounds(590, 3, 54, 19);
        getlblQty().setBounds(658, 3, 40, 19);
        getlblLimitMarket().setBounds(701, 3, 45, 19);
        getlblPrice().setBounds(751, 3, 56, 19);

        getchcMktSegment().setBounds(175, 23, 40, 19);
        getchcInstrument().setBounds(216, 23, 74, 19);
        gettxtSymbol().setBounds(292, 23, 145, 21);
        getchcExpiry().setBounds(440, 23, 81, 19);
        gettxtStrikePrice().setBounds(524, 23, 65, 21);
        getchcOptionType().setBounds(593, 23, 50, 19);
        gettxtQty().setBounds(645, 23, 68, 21);
        getchcLimitMarket().setBounds(716, 23, 43, 19);
        gettxtPrice().setBounds(762, 23, 73, 21);

        // The second row now starts with the client code at x=2. Order terms moves to x=356 and
        // remarks to x=496.
        getlblAccount().setBounds(4, 47, 60, 19);
        getlblTradAcc().setBounds(96, 47, 60, 19);
        getlblAccRefCode().setBounds(174, 47, 70, 19);
        getlblDiscQty().setBounds(234, 47, 50, 19);
        getlblTrigger().setBounds(289, 47, 54, 19);
        getlblOrderTerms().setBounds(345, 47, 63, 19);
        getlblDeliveryTerms().setBounds(424, 47, 60, 19);
        getlblRemarks().setBounds(505, 47, 60, 19);

        getchcClientCode().setBounds(2, 67, 94, 21);
        getchcTradAcc().setBounds(98, 67, 75, 19);
        getchcAccRefCode().setBounds(174, 67, 65, 19);
        gettxtDiscQty().setBounds(241, 67, 50, 21);
        gettxtTriggerPrice().setBounds(296, 67, 56, 21);
        getchcOrderTerms().setBounds(356, 67, 60, 19);
        gettxtValidity().setBounds(421, 67, 70, 21);
        gettxtRemarks().setBounds(496, 67, 100, 21);

        // Disclosed quantity is cleared as well as disabled, so a value typed in equity mode does
        // not stay in the field.
        gettxtValidity().setEnabled(false);
        gettxtDiscQty().setEnabled(false);
        gettxtDiscQty().setText("");
    }

    private void connEtoC4(ItemEvent itemEvent) {
        try {
            chctype_ItemStateChanged(itemEvent);
        } catch (Throwable ivjExc) {
            handleException(ivjExc);
        }
    }

    private void connEtoC5() {
        try {
            btnSubmit_ActionEvents();
        } catch (Throwable ivjExc) {
            handleException(ivjExc);
        }
    }

    private void connEtoC6() {
        try {
            btnCancel_ActionEvents();
        } catch (Throwable ivjExc) {
            handleException(ivjExc);
        }
    }

    private void connEtoC7(ItemEvent itemEvent) {
        try {
            chcMktSegment_ItemStateChanged(itemEvent);
        } catch (Throwable ivjExc) {
            handleException(ivjExc);
        }
    }

    private void connEtoC8(ItemEvent itemEvent) {
        try {
            chcOrderTerms_ItemStateChanged(itemEvent);
        } catch (Throwable ivjExc) {
            handleException(ivjExc);
        }
    }

    private void connEtoC9(TextEvent textEvent) {
        try {
            txtSymbol_TextValueChanged(textEvent);
        } catch (Throwable ivjExc) {
            handleException(ivjExc);
        }
    }

    /**
     * Selects the given delivery type in the delivery choice. Null is ignored. Choice.select
     * leaves the selection unchanged for a string that is not an item.
     */
    public void setSellType(String sellType) {
        if (sellType != null) {
            getchcDelivery().select(sellType);
        }
    }

    /**
     * Asks the controller to initialize itself. With no controller attached this does nothing.
     */
    public void fillForm() {
        if (OrderInterface != null) {
            OrderInterface.initialize();
        }
    }

    /**
     * Temporary focus changes, such as a switch to another window, are ignored, so they do not
     * change any selection.
     */
    public void focusGained(FocusEvent focusEvent) {
        if (focusEvent.isTemporary()) {
            return;
        }

        // Focus on the panel itself is passed to the quantity field when that field is enabled.
        // Focus on any text field selects its whole text, so typing replaces the value.
        if (focusEvent.getSource() instanceof OrderForm && gettxtQty().isEnabled()) {
            gettxtQty().requestFocus();
        } else if (focusEvent.getSource() instanceof TextField) {
            TextField f = (TextField) focusEvent.getSource();
            f.selectAll();
        }
    }

    /**
     * Temporary focus loss is ignored, as in focusGained.
     */
    public void focusLost(FocusEvent focusEvent) {
        if (focusEvent.isTemporary()) {
            return;
        }
        // Leaving the symbol field while the product is not Equity (compared with EQUITY, ignoring
        // case) asks the controller to process the symbol. The method then returns without
        // collapsing the selection. The product choice starts with two items, so its selection is
        // not null.
        if (focusEvent.getSource() == gettxtSymbol() && !getchcProduct().getSelectedItem().equalsIgnoreCase("EQUITY")) {
            OrderInterface.lostFocusSymbol();
            return;
        }
        // Otherwise the selection of any text field is collapsed to position 0, so no highlighted
        // text is left behind.
        if (focusEvent.getSource() instanceof TextField) {
            TextField f = (TextField) focusEvent.getSource();
            f.setSelectionStart(0);
            f.setSelectionEnd(0);
        }
    }

    /**
     * initialize replaces the bounds set here, placing Clear at x=770, y=67 inside the field
     * panel.
     */
    public Button getbtnCancel() {
        if (ivjbtnCancel == null) {
            try {
                ivjbtnCancel = new Button();
                ivjbtnCancel.setName("btnCancel");
                ivjbtnCancel.setBounds(494, 2, 56, 19);
                ivjbtnCancel.setLabel("Clear");
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjbtnCancel;
    }

    /**
     * initialize likewise moves Submit to x=705, y=67. Clicks reach actionPerformed through the
     * listener added in initConnections.
     */
    public Button getbtnSubmit() {
        if (ivjbtnSubmit == null) {
            try {
                ivjbtnSubmit = new Button();
                ivjbtnSubmit.setName("btnSubmit");
                ivjbtnSubmit.setBounds(434, 72, 56, 19);
                ivjbtnSubmit.setLabel("Submit");
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjbtnSubmit;
    }

    public Button getbtnSubmitAll() {
        if (ivjbtnSubmitAll == null) {
            try {
                ivjbtnSubmitAll = new Button();
                ivjbtnSubmitAll.setName("btnSubmitAll");
                ivjbtnSubmitAll.setBounds(564, 72, 56, 19);
                ivjbtnSubmitAll.setLabel("SubmitAll");
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjbtnSubmitAll;
    }

    public Choice getchcBuySell() {
        if (ivjchcBuySell == null) {
            try {
                ivjchcBuySell = new Choice();
                ivjchcBuySell.setName("chcBuySell");
                ivjchcBuySell.setBounds(330, 2, 88, 19);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjchcBuySell;
    }

    public Choice getchcCurrency() {
        if (ivjchcCurrency == null) {
            try {
                ivjchcCurrency = new Choice();
                ivjchcCurrency.setName("chcCurrency");
                ivjchcCurrency.setBounds(731, 2, 77, 19);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjchcCurrency;
    }

    public Choice getchcDeliveryTerms() {
        if (ivjchcDeliveryTerms == null) {
            try {
                ivjchcDeliveryTerms = new Choice();
                ivjchcDeliveryTerms.setName("chcDeliveryTerms");
                ivjchcDeliveryTerms.setBounds(763, 2, 44, 19);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjchcDeliveryTerms;
    }

    /**
     * Exchange selector. Its selected item decides the quantity step (the market lot on FONSE,
     * NCDEX, MCX and ACE) and the price format (four decimals on CDNSE and MCXSX). It also decides
     * whether Enter in the symbol field loads the market lot (FONSE only). If it is empty, those
     * comparisons throw and keyPressed's catch block runs.
     */
    public SearchChoice getchcExchange() {
        if (ivjchcExchange == null) {
            try {
                ivjchcExchange = new SearchChoice();
                ivjchcExchange.setName("chcExchange");
                ivjchcExchange.setBounds(61, 2, 71, 19);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjchcExchange;
    }


    /**
     * Starts with the single item Optstk, so getSelectedItem is not null on a new form.
     */
    public Choice getchcInstrument() {
        if (ivjchcInstrument == null) {
            try {
                ivjchcInstrument = new Choice();
                ivjchcInstrument.setName("chcInstrument");
                ivjchcInstrument.setBounds(136, 2, 100, 19);

                ivjchcInstrument.addItem("Optstk");
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjchcInstrument;
    }

    public Choice getchcTradeDelivery() {
        if (ivjchcTradeDelivery == null) {
            try {
                ivjchcTradeDelivery = new Choice();
                ivjchcTradeDelivery.setName("chcTradeDelivery");
                ivjchcTradeDelivery.setBounds(271, 2, 88, 19);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjchcTradeDelivery;
    }

    public Choice getchcMktSegment() {
        if (ivjchcMktSegment == null) {
            try {
                ivjchcMktSegment = new Choice();
                ivjchcMktSegment.setName("chcMktSegment");
                ivjchcMktSegment.setBounds(81, 28, 40, 19);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjchcMktSegment;
    }

    public Choice getchcOptionType() {
        if (ivjchcOptionType == null) {
            try {
                ivjchcOptionType = new Choice();
                ivjchcOptionType.setName("chcOptionType");
                ivjchcOptionType.setBounds(450, 2, 55, 19);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjchcOptionType;
    }

    /**
     * Fixed items MF and AON. A selection change goes straight to OrderInterface.changeMFAON from
     * itemStateChanged.
     */
    public Choice getchcMFAON() {
        if (ivjchcMFAON == null) {
            try {
                ivjchcMFAON = new Choice();
                ivjchcMFAON.setName("chcMFAON");
                ivjchcMFAON.setBounds(450, 2, 55, 19);
                ivjchcMFAON.addItem("MF");
                ivjchcMFAON.addItem("AON");
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjchcMFAON;
    }

    public Choice getchcOrderTerms() {
        if (ivjchcOrderTerms == null) {
            try {
                ivjchcOrderTerms = new Choice();
                ivjchcOrderTerms.setName("chcOrderTerms");
                ivjchcOrderTerms.setBounds(329, 2, 60, 19);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjchcOrderTerms;
    }

    /**
     * Fixed items Equity and Derivative. focusLost compares the selection with EQUITY ignoring
     * case, so the capitalisation of these items does not matter.
     */
    public Choice getchcProduct() {
        if (ivjchcProduct == null) {
            try {
                ivjchcProduct = new Choice();
                ivjchcProduct.setName("chcProduct");
                ivjchcProduct.setBounds(4, 28, 75, 19);
                ivjchcProduct.addItem("Equity");
                ivjchcProduct.addItem("Derivative");
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjchcProduct;
    }

    /**
     * Account-reference choice. It is stored in ivjchcSubClient and named chcSubClient, so a
     * lookup by component name must use that name.
     */
    public Choice getchcAccRefCode() {
        if (ivjchcSubClient == null) {
            try {
                ivjchcSubClient = new Choice();
                ivjchcSubClient.setName("chcSubClient");
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjchcSubClient;
    }

    /**
     * Trading-account text field, named chcTradingAccount. keyPressed opens the client information
     * when Down is pressed while the field is empty.
     */
    public TextField gettxtTradingAccount() {
        if (ivjtxtTradingAccount == null) {
            try {
                ivjtxtTradingAccount = new TextField();
                ivjtxtTradingAccount.setName("chcTradingAccount");
                ivjtxtTradingAccount.setBounds(482, 2, 68, 21);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjtxtTradingAccount;
    }

    public Choice getchcType() {
        if (ivjchcType == null) {
            try {
                ivjchcType = new Choice();
                ivjchcType.setName("chcType");
                ivjchcType.setBounds(454, 2, 88, 19);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjchcType;
    }

    public Label getlblAccount() {
        if (ivjlblAccount == null) {
            try {
                ivjlblAccount = new Label();
                ivjlblAccount.setName("lblAccount");
                ivjlblAccount.setText("  Client");
                ivjlblAccount.setBounds(483, 10, 68, 19);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjlblAccount;
    }

    public Label getlblAuction() {
        if (ivjlblAuction == null) {
            try {
                ivjlblAuction = new Label();
                ivjlblAuction.setName("lblAuction");
                ivjlblAuction.setText("  Auc.No");
                ivjlblAuction.setBounds(121, 10, 76, 19);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjlblAuction;
    }

    public Label getlblOpenClose() {
        if (ivjlblOpenClose == null) {
            try {
                ivjlblOpenClose = new Label();
                ivjlblOpenClose.setName("lblOpenClose");
                ivjlblOpenClose.setText("O/C");
                ivjlblOpenClose.setBounds(172, 125, 64, 19);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjlblOpenClose;
    }

    public Label getlblBuySell() {
        if (ivjlblBuySell == null) {
            try {
                ivjlblBuySell = new Label();
                ivjlblBuySell.setName("lblBuySell");
                ivjlblBuySell.setText("B/S");
                ivjlblBuySell.setBounds(277, 2, 49, 19);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjlblBuySell;
    }

    public Label getlblClientCode() {
        if (ivjlblClientCode == null) {
            try {
                ivjlblClientCode = new Label();
                ivjlblClientCode.setName("lblClientCode");
                ivjlblClientCode.setText("Client Code");
                ivjlblClientCode.setBounds(5, 2, 75, 19);
                ivjlblClientCode.setVisible(true);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjlblClientCode;
    }

    public Label getlblCPBroker() {
        if (ivjlblCPBroker == null) {
            try {
                ivjlblCPBroker = new Label();
                ivjlblCPBroker.setName("lblCPBroker");
                ivjlblCPBroker.setText("CP Broker");
                ivjlblCPBroker.setBounds(199, 10, 65, 19);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjlblCPBroker;
    }

    public Label getlblCurrency() {
        if (ivjlblCurrency == null) {
            try {
                ivjlblCurrency = new Label();
                ivjlblCurrency.setName("lblCurrency");
                ivjlblCurrency.setText("Currency");
                ivjlblCurrency.setBounds(677, 2, 49, 19);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjlblCurrency;
    }

    public Label getlblDeliveryTerms() {
        if (ivjlblDeliveryTerms == null) {
            try {
                ivjlblDeliveryTerms = new Label();
                ivjlblDeliveryTerms.setName("lblDeliveryTerms");
                ivjlblDeliveryTerms.setText("Validity");
                ivjlblDeliveryTerms.setBounds(356, 2, 40, 19);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjlblDeliveryTerms;
    }

    public Label getlblDiscQty() {
        if (ivjlblDiscQty == null) {
            try {
                ivjlblDiscQty = new Label();
                ivjlblDiscQty.setName("lblDiscQty");
                ivjlblDiscQty.setText("Disc. Qty");
                ivjlblDiscQty.setBounds(61, 10, 58, 19);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjlblDiscQty;
    }

    public Label getlblExchange() {
        if (ivjlblExchange == null) {
            try {
                ivjlblExchange = new Label();
                ivjlblExchange.setName("lblExchange");
                ivjlblExchange.setText("Exchange");
                ivjlblExchange.setBounds(4, 10, 55, 19);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjlblExchange;
    }

    public Label getlblExpiry() {
        if (ivjlblExpiry == null) {
            try {
                ivjlblExpiry = new Label();
                ivjlblExpiry.setName("lblExpiry");
                ivjlblExpiry.setText("Expiry");
                ivjlblExpiry.setBounds(368, 2, 52, 19);
                ivjlblExpiry.setVisible(true);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjlblExpiry;
    }

    public Label getlblCAClass() {
        if (ivjlblCAClass == null) {
            try {
                ivjlblCAClass = new Label();
                ivjlblCAClass.setName("lblCAClass");
                ivjlblCAClass.setText("CAClass");
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjlblCAClass;
    }

    public Label getlblInstrument() {
        if (ivjlblInstrument == null) {
            try {
                ivjlblInstrument = new Label();
                ivjlblInstrument.setName("lblInstrument");
                ivjlblInstrument.setText("Instrument");
                ivjlblInstrument.setBounds(191, 2, 71, 19);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjlblInstrument;
    }

    public Label getlblTradeDelivery() {
        if (ivjlblTradeDelivery == null) {
            try {
                ivjlblTradeDelivery = new Label();
                ivjlblTradeDelivery.setName("lblTradeDelivery");
                ivjlblTradeDelivery.setText("Trade/Delivery");
                ivjlblTradeDelivery.setBounds(191, 2, 71, 19);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjlblTradeDelivery;
    }

    public Label getlblMktSegment() {
        if (ivjlblMktSegment == null) {
            try {
                ivjlblMktSegment = new Label();
                ivjlblMktSegment.setName("lblMktSegment");
                ivjlblMktSegment.setText("Market");
                ivjlblMktSegment.setBounds(77, 10, 47, 19);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjlblMktSegment;
    }

    public Label getlblOptionType() {
        if (ivjlblOptionType == null) {
            try {
                ivjlblOptionType = new Label();
                ivjlblOptionType.setName("lblOptionType");
                ivjlblOptionType.setText("Opt.Type");
                ivjlblOptionType.setBounds(435, 2, 55, 19);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjlblOptionType;
    }

    public Label getlblOrderTerms() {
        if (ivjlblOrderTerms == null) {
            try {
                ivjlblOrderTerms = new Label();
                ivjlblOrderTerms.setName("lblOrderTerms");
                ivjlblOrderTerms.setText("Order Terms");
                ivjlblOrderTerms.setBounds(329, 10, 75, 19);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjlblOrderTerms;
    }

    public Label getlblPrice() {
        if (ivjlblPrice == null) {
            try {
                ivjlblPrice = new Label();
                ivjlblPrice.setName("lblPrice");
                ivjlblPrice.setAlignment(Label.RIGHT);
                ivjlblPrice.setText("Price");
                ivjlblPrice.setBounds(300, 10, 56, 19);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjlblPrice;
    }


    public Label getlblProduct() {
        if (ivjlblProduct == null) {
            try {
                ivjlblProduct = new Label();
                ivjlblProduct.setName("lblProduct");
                ivjlblProduct.setText("Product");
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjlblProduct;
    }

    public Label getlblQty() {
        if (ivjlblQty == null) {
            try {
                ivjlblQty = new Label();
                ivjlblQty.setName("lblQty");
                ivjlblQty.setText("     Qty");
                ivjlblQty.setBounds(263, 10, 52, 19);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjlblQty;
    }

    public Label getlblCover() {
        if (ivjlblCover == null) {
            try {
                ivjlblCover = new Label();
                ivjlblCover.setName("lblCover");
                ivjlblCover.setText("C/U");
                ivjlblCover.setBounds(4, 125, 83, 19);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjlblCover;
    }

    public Label getlblRemarks() {
        if (ivjlblRemarks == null) {
            try {
                ivjlblRemarks = new Label();
                ivjlblRemarks.setName("lblRemarks");
                ivjlblRemarks.setText("Remarks");
                ivjlblRemarks.setBounds(4, 125, 58, 19);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjlblRemarks;
    }

    /**
     * Status label covering most of the status strip, with a white background and empty text at
     * creation.
     */
    public Label getlblStatus() {
        if (ivjlblStatus == null) {
            try {
                ivjlblStatus = new Label();
                ivjlblStatus.setName("lblStatus");
                ivjlblStatus.setText("");
                ivjlblStatus.setBounds(3, 2, 760, 20);
                ivjlblStatus.setBackground(Color.white);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjlblStatus;
    }

    public Label getlblBorder() {
        if (ivjlblBorder == null) {
            try {
                ivjlblBorder = new Label();
                ivjlblBorder.setName("lblBorder");
                ivjlblBorder.setText("");
                ivjlblBorder.setBackground(Color.darkGray);
                ivjlblBorder.setBounds(3, 2, 760, 20);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjlblBorder;
    }

    public Label getlblStrikePrice() {
        if (ivjlblStrikePrice == null) {
            try {
                ivjlblStrikePrice = new Label();
                ivjlblStrikePrice.setName("lblStrikePrice");
                ivjlblStrikePrice.setText("Strike Price");
                ivjlblStrikePrice.setBounds(380, 2, 68, 23);
                ivjlblStrikePrice.setVisible(true);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjlblStrikePrice;
    }


    /**
     * Stored in ivjlblSubClient and captioned AccRef. The equity and derivative layouts place it
     * above getchcAccRefCode.
     */
    public Label getlblAccRefCode() {
        if (ivjlblSubClient == null) {
            try {
                ivjlblSubClient = new Label();
                ivjlblSubClient.setName("lblSubClient");
                ivjlblSubClient.setText("AccRef");
                ivjlblSubClient.setBounds(421, 10, 60, 19);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjlblSubClient;
    }

    public Label getlblSymbol() {
        if (ivjlblSymbol == null) {
            try {
                ivjlblSymbol = new Label();
                ivjlblSymbol.setName("lblSymbol");
                ivjlblSymbol.setText("    Symbol");
                ivjlblSymbol.setBounds(138, 10, 85, 19);
                ivjlblSymbol.setVisible(true);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjlblSymbol;
    }

    public Label getlblSeries() {
        if (ivjlblSeries == null) {
            try {
                ivjlblSeries = new Label();
                ivjlblSeries.setName("lblSeries");
                ivjlblSeries.setText("Series");
                ivjlblSeries.setBounds(225, 10, 32, 19);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjlblSeries;
    }

    public Label getlblInstrumentName() {
        if (ivjlblInstrmentName == null) {
            try {
                ivjlblInstrmentName = new Label();
                ivjlblInstrmentName.setName("lblInstrmentName");
                ivjlblInstrmentName.setText("   Instr.Name");
                ivjlblInstrmentName.setBounds(163, 10, 60, 19);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjlblInstrmentName;
    }

    public Label getlblMFAON() {
        if (ivjlblMFAON == null) {
            try {
                ivjlblMFAON = new Label();
                ivjlblMFAON.setName("lblMFAON");
                ivjlblMFAON.setText("MF/AON");
                ivjlblMFAON.setBounds(163, 10, 42, 19);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjlblMFAON;
    }

    public Label getlblMFQty() {
        if (ivjlblMFQty == null) {
            try {
                ivjlblMFQty = new Label();
                ivjlblMFQty.setName("lblMFAON");
                ivjlblMFQty.setText("MF.Qty");
                ivjlblMFQty.setBounds(163, 10, 42, 19);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjlblMFQty;
    }

    public Label getlblDelivery() {
        if (ivjlblDelivery == null) {
            try {
                ivjlblDelivery = new Label();
                ivjlblDelivery.setName("lblDelivery");
                ivjlblDelivery.setText("Delivery");
                ivjlblDelivery.setBounds(369, 10, 50, 19);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjlblDelivery;
    }

    public Label getlblTrigger() {
        if (ivjlblTrigger == null) {
            try {
                ivjlblTrigger = new Label();
                ivjlblTrigger.setName("lblTrigger");
                ivjlblTrigger.setText("Trig.Price");
                ivjlblTrigger.setBounds(266, 10, 61, 19);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjlblTrigger;
    }

    public Label getlblStopLoss() {
        if (ivjlblStopLoss == null) {
            try {
                ivjlblStopLoss = new Label();
                ivjlblStopLoss.setName("lblStopLoss");
                ivjlblStopLoss.setText("SL Price");
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjlblStopLoss;
    }

    public Label getlblType() {
        if (ivjlblType == null) {
            try {
                ivjlblType = new Label();
                ivjlblType.setName("lblType");
                ivjlblType.setText("Type");
                ivjlblType.setBounds(422, 2, 31, 19);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjlblType;
    }

    public Label getlblValidity() {
        if (ivjlblValidity == null) {
            try {
                ivjlblValidity = new Label();
                ivjlblValidity.setName("lblValidity");
                ivjlblValidity.setText("Validity");
                ivjlblValidity.setBounds(627, 2, 39, 19);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjlblValidity;
    }

    /**
     * Builds the single field panel on the first call. It uses a null layout at 828x88 and adds
     * the labels, then the input controls, then the buttons and the margin controls. Finally it
     * applies setEquityControls, so the first visible layout is the equity one.
     */
    public Panel getpnlDerivativesLabel1() {
        if (ivjpnlDerivativesLabel1 == null) {
            try {
                ivjpnlDerivativesLabel1 = new Panel();
                ivjpnlDerivativesLabel1.setName("pnlDerivativesLabel1");
                ivjpnlDerivativesLabel1.setLayout(null);
                ivjpnlDerivativesLabel1.setBounds(1, 1, 828, 88);
                ivjpnlDerivativesLabel1.setVisible(true);
                // As focus cycle root, the panel keeps Tab traversal cycling among its own
                // components.
                ivjpnlDerivativesLabel1.setFocusCycleRoot(true);
                // These getter calls inside the getter are safe because the field was assigned
                // above, so they return the panel being built. With a null layout the name passed
                // to add is only a constraint and has no effect on placement, which comes from
                // setBounds.
                getpnlDerivativesLabel1().add(getlblExchange(), getlblExchange().getName());
                getpnlDerivativesLabel1().add(getlblBuySell(), getlblBuySell().getName());
                getpnlDerivativesLabel1().add(getlblMktSegment(), getlblMktSegment().getName());
                getpnlDerivativesLabel1().add(getlblInstrumentName(), getlblInstrumentName().getName());
                getpnlDerivativesLabel1().add(getlblSymbol(), getlblSymbol().getName());
                getpnlDerivativesLabel1().add(getlblExpiry(), getlblExpiry().getName());
                getpnlDerivativesLabel1().add(getlblStrikePrice(), getlblStrikePrice().getName());
                getpnlDerivativesLabel1().add(getlblOptionType(), getlblOptionType().getName());
                getpnlDerivativesLabel1().add(getlblQty(), getlblQty().getName());
                getpnlDerivativesLabel1().add(getlblLimitMarket(), getlblLimitMarket().getName());
                getpnlDerivativesLabel1().add(getlblPrice(), getlblPrice().getName());
                getpnlDerivativesLabel1().add(getlblOpenClose(), getlblOpenClose().getName());
                getpnlDerivativesLabel1().add(getlblCover(), getlblCover().getName());
                getpnlDerivativesLabel1().add(getlblDiscQty(), getlblDiscQty().getName());
                // The auction components, and below them the CP-broker components, are added only
                // when isTerminal was set before this first call. setEquityControls still toggles
                // their visibility either way, which shows nothing when they were never added.
                if (isTerminal)
                    getpnlDerivativesLabel1().add(getlblAuction(), getlblAuction().getName());
                getpnlDerivativesLabel1().add(getlblAMOType(), getlblAMOType().getName());
                getpnlDerivativesLabel1().add(getlblDelivery(), getlblDelivery().getName());
                getpnlDerivativesLabel1().add(getlblAccRefCode(), getlblAccRefCode().getName());
                getpnlDerivativesLabel1().add(getlblAccount(), getlblAccount().getName());
                getpnlDerivativesLabel1().add(getlblTradAcc(), getlblTradAcc().getName());
                getpnlDerivativesLabel1().add(getlblRemarks(), getlblRemarks().getName());
                getpnlDerivativesLabel1().add(getlblTrigger(), getlblTrigger().getName());
                getpnlDerivativesLabel1().add(getlblMFAON(), getlblMFAON().getName());
                getpnlDerivativesLabel1().add(getlblMFQty(), getlblMFQty().getName());
                getpnlDerivativesLabel1().add(getlblOrderTerms(), getlblOrderTerms().getName());
                getpnlDerivativesLabel1().add(getlblDeliveryTerms(), getlblDeliveryTerms().getName());
                if (isTerminal)
                    getpnlDerivativesLabel1().add(getlblCPBroker(), getlblCPBroker().getName());

                getpnlDerivativesLabel1().add(getchcAMOType(), getchcAMOType().getName());
                getpnlDerivativesLabel1().add(getchcExchange(), getchcExchange().getName());
                getpnlDerivativesLabel1().add(getchcBuySell(), getchcBuySell().getName());
                getpnlDerivativesLabel1().add(getchcMktSegment(), getlblMktSegment().getName());
                getpnlDerivativesLabel1().add(getchcInstrument(), getlblInstrument().getName());
                getpnlDerivativesLabel1().add(gettxtSymbol(), getlblSymbol().getName());
                getpnlDerivativesLabel1().add(getchcExpiry(), getlblExpiry().getName());
                getpnlDerivativesLabel1().add(gettxtStrikePrice(), getlblStrikePrice().getName());
                getpnlDerivativesLabel1().add(getchcOptionType(), getlblOptionType().getName());
                getpnlDerivativesLabel1().add(gettxtQty(), getlblQty().getName());
                getpnlDerivativesLabel1().add(getchcLimitMarket(), getchcLimitMarket().getName());
                getpnlDerivativesLabel1().add(gettxtPrice(), getlblPrice().getName());
                getpnlDerivativesLabel1().add(getchcOpenClose(), getlblOpenClose().getName());
                getpnlDerivativesLabel1().add(getchcCover(), getlblCover().getName());
                getpnlDerivativesLabel1().add(getchcClientCode(), getchcClientCode().getName());
                getpnlDerivativesLabel1().add(getchcTradAcc(), getchcTradAcc().getName());
                getpnlDerivativesLabel1().add(getchcAccRefCode(), getchcAccRefCode().getName());
                getpnlDerivativesLabel1().add(getchcDelivery(), getlblDelivery().getName());
                getpnlDerivativesLabel1().add(gettxtDiscQty(), getlblDiscQty().getName());
                if (isTerminal)
                    getpnlDerivativesLabel1().add(gettxtAuctionNo(), getlblAuction().getName());
                getpnlDerivativesLabel1().add(gettxtTriggerPrice(), getlblTrigger().getName());
                getpnlDerivativesLabel1().add(getchcOrderTerms(), getlblOrderTerms().getName());
                getpnlDerivativesLabel1().add(gettxtValidity(), gettxtValidity().getName());
                if (isTerminal)
                    getpnlDerivativesLabel1().add(gettxtCPBroker(), getlblCPBroker().getName());

                getpnlDerivativesLabel1().add(getchcMFAON(), getlblMFAON().getName());
                getpnlDerivativesLabel1().add(gettxtMFQty(), getlblMFQty().getName());
                getpnlDerivativesLabel1().add(gettxtRemarks(), gettxtRemarks().getName());
                getpnlDerivativesLabel1().add(getbtnSubmit(), getbtnSubmit().getName());
                getpnlDerivativesLabel1().add(getbtnCancel(), getbtnCancel().getName());

                getpnlDerivativesLabel1().add(getlblStopLoss(), getlblStopLoss().getName());
                getpnlDerivativesLabel1().add(gettxtStopLossPrice(), getlblStopLoss().getName());
                getpnlDerivativesLabel1().add(getlblProfitMaking(), getlblProfitMaking().getName());
                getpnlDerivativesLabel1().add(getchProfitMaking(), getchProfitMaking().getName());
                getpnlDerivativesLabel1().add(getlblProfitMakingPrice(), getlblProfitMakingPrice().getName());
                getpnlDerivativesLabel1().add(gettxtProfitMakingPrice(), getlblProfitMakingPrice().getName());

                // Runs last, so every control it positions and shows already belongs to the panel.
                setEquityControls();
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjpnlDerivativesLabel1;
    }

    public TextField gettxtAuctionNo() {
        if (ivjtxtAuctionNo == null) {
            try {
                ivjtxtAuctionNo = new TextField();
                ivjtxtAuctionNo.setName("txtAuctionNo");
                ivjtxtAuctionNo.setBounds(121, 72, 76, 19);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjtxtAuctionNo;
    }

    public Choice getchcOpenClose() {
        if (ivjchcOpenClose == null) {
            try {
                ivjchcOpenClose = new Choice();
                ivjchcOpenClose.setName("chcOpenClose");
                ivjchcOpenClose.setBounds(237, 125, 60, 19);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjchcOpenClose;
    }

    public TextField gettxtCPBroker() {
        if (ivjtxtCPBroker == null) {
            try {
                ivjtxtCPBroker = new TextField();
                ivjtxtCPBroker.setName("txtCPBroker");
                ivjtxtCPBroker.setBounds(199, 2, 65, 19);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjtxtCPBroker;
    }

    public TextField gettxtProfitMakingPrice() {
        if (ivjtxtProfitMakingPrice == null) {
            try {
                ivjtxtProfitMakingPrice = new TextField();
                ivjtxtProfitMakingPrice.setName("txtProfitMakingPrice");
                ivjtxtProfitMakingPrice.setText("");
                ivjtxtProfitMakingPrice.setBounds(199, 2, 65, 19);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjtxtProfitMakingPrice;
    }

    public TextField gettxtDiscQty() {
        if (ivjtxtDiscQty == null) {
            try {
                ivjtxtDiscQty = new TextField();
                ivjtxtDiscQty.setName("txtDiscQty");
                ivjtxtDiscQty.setBounds(61, 2, 58, 21);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjtxtDiscQty;
    }


    public TextField gettxtMessage() {
        if (ivjtxtMessage == null) {
            try {
                ivjtxtMessage = new TextField();
                ivjtxtMessage.setName("txtMessage");
                ivjtxtMessage.setText("Message  ");
                ivjtxtMessage.setBackground(Color.gray);
                ivjtxtMessage.setEnabled(false);
                ivjtxtMessage.setBounds(2, 2, 57, 21);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjtxtMessage;
    }

    /**
     * Expiry choice, stored in ivjtxtExpiry. A selection change clears the quantity and reloads
     * the market lot in itemStateChanged.
     */
    public Choice getchcExpiry() {
        if (ivjtxtExpiry == null) {
            try {
                ivjtxtExpiry = new Choice();
                ivjtxtExpiry.setName("txtExpiry");
                ivjtxtExpiry.setBounds(285, 2, 93, 19);
                ivjtxtExpiry.setVisible(true);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjtxtExpiry;
    }

    public Choice getchcDelivery() {
        if (ivjchcDelivery == null) {
            try {
                ivjchcDelivery = new Choice();
                ivjchcDelivery.setName("Delivery");
                ivjchcDelivery.setVisible(true);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjchcDelivery;
    }

    public TextField gettxtPrice() {
        if (ivjtxtPrice == null) {
            try {
                ivjtxtPrice = new TextField();
                ivjtxtPrice.setName("txtPrice");
                ivjtxtPrice.setBounds(311, 2, 56, 21);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjtxtPrice;
    }


    public Choice getchcCover() {
        if (ivjchcCover == null) {
            try {
                ivjchcCover = new Choice();
                ivjchcCover.setName("chcCover");
                ivjchcCover.setBounds(102, 125, 60, 19);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjchcCover;
    }

    public TextField gettxtQty() {
        if (ivjtxtQty == null) {
            try {
                ivjtxtQty = new TextField();
                ivjtxtQty.setName("txtQty");
                ivjtxtQty.setBounds(257, 2, 52, 21);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjtxtQty;
    }

    public TextField gettxtMFQty() {
        if (ivjtxtMFQty == null) {
            try {
                ivjtxtMFQty = new TextField();
                ivjtxtMFQty.setName("ivjtxtMFQty");
                ivjtxtMFQty.setBounds(270, 2, 52, 21);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjtxtMFQty;
    }

    /**
     * Its default full-width bounds at y=125 are replaced by both the equity and the derivative
     * layout.
     */
    public TextField gettxtRemarks() {
        if (ivjtxtRemarks == null) {
            try {
                ivjtxtRemarks = new TextField();
                ivjtxtRemarks.setName("txtRemarks");
                ivjtxtRemarks.setBounds(66, 125, 742, 21);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjtxtRemarks;
    }

    public TextField gettxtStrikePrice() {
        if (ivjtxtStrikePrice == null) {
            try {
                ivjtxtStrikePrice = new TextField();
                ivjtxtStrikePrice.setName("txtStrikePrice");
                ivjtxtStrikePrice.setBounds(380, 2, 68, 21);
                ivjtxtStrikePrice.setEnabled(true);
                ivjtxtStrikePrice.setVisible(true);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjtxtStrikePrice;
    }

    public TextField gettxtSymbol() {
        if (ivjtxtSymbol == null) {
            try {
                ivjtxtSymbol = new TextField();
                ivjtxtSymbol.setName("txtSymbol");
                // With focus traversal keys turned off, Tab and Shift+Tab are delivered to key
                // listeners instead of moving focus out of the symbol field. keyPressed acts on
                // Enter here.
                ivjtxtSymbol.setFocusTraversalKeysEnabled(false);
                ivjtxtSymbol.setBounds(123, 2, 100, 21);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjtxtSymbol;
    }

    public TextField gettxtSeries() {
        if (ivjtxtSeries == null) {
            try {
                ivjtxtSeries = new TextField();
                ivjtxtSeries.setName("txtSeries");
                ivjtxtSeries.setBounds(225, 2, 30, 21);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjtxtSeries;
    }

    public TextField gettxtTriggerPrice() {
        if (ivjtxtTriggerPrice == null) {
            try {
                ivjtxtTriggerPrice = new TextField();
                ivjtxtTriggerPrice.setName("txtTriggerPrice");
                ivjtxtTriggerPrice.setBounds(266, 2, 61, 21);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjtxtTriggerPrice;
    }

    public TextField gettxtStopLossPrice() {
        if (ivjtxtStopLossPrice == null) {
            try {
                ivjtxtStopLossPrice = new TextField();
                ivjtxtStopLossPrice.setText("");
                ivjtxtStopLossPrice.setName("txtStopLossPrice");
                ivjtxtStopLossPrice.setBounds(266, 2, 61, 21);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjtxtStopLossPrice;
    }

    /**
     * Created disabled. Both the equity and the derivative layout keep it disabled.
     */
    public TextField gettxtValidity() {
        if (ivjtxtValidity == null) {
            try {
                ivjtxtValidity = new TextField();
                ivjtxtValidity.setName("txtValidity");
                ivjtxtValidity.setBounds(391, 2, 35, 21);
                ivjtxtValidity.setEnabled(false);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjtxtValidity;
    }

    /**
     * Has an empty body, so every throwable passed from the getters and the connEtoC wrappers is
     * dropped. A subclass can override this public method to report them.
     */
    public void handleException(Throwable exception) {
    }

    /**
     * Adds item listeners to the choices that itemStateChanged tests, and action and focus
     * listeners to Submit and Clear. It also adds text listeners to the symbol, remarks and
     * trading-account fields. The profit checkbox registers itself in its own getter.
     */
    private void initConnections() {
        getchcBuySell().addItemListener(this);
        getchcExchange().addItemListener(this);
        getchcProduct().addItemListener(this);
        getchcType().addItemListener(this);
        getchcAMOType().addItemListener(this);
        getbtnSubmit().addFocusListener(this);
        getbtnCancel().addFocusListener(this);
        getbtnSubmit().addActionListener(this);
        getbtnCancel().addActionListener(this);
        getchcMktSegment().addItemListener(this);
        getchcOrderTerms().addItemListener(this);
        getchcTradAcc().addItemListener(this);
        getchcLimitMarket().addItemListener(this);
        getchcClientCode().addItemListener(this);
        gettxtSymbol().addTextListener(this);
        gettxtRemarks().addTextListener(this);

        EventQueue.invokeLater(new Runnable() {
            public void run() {
            }
        });

        gettxtTradingAccount().addTextListener(this);
        getchcInstrument().addItemListener(this);
        getchcMFAON().addItemListener(this);
        getchcExpiry().addItemListener(this);
    }

    /**
     * The order matters. The field panel is added first, which builds every control and applies
     * the equity layout; then come the status panel and the listeners; then the final button
     * positions, the key and focus listeners, and a focus request for the symbol field. A second
     * call would register every listener again, so each event would be handled twice.
     */
    public void initialize() {
        setName("OrderForm");
        setSize(850, 120);
        setLayout(null);
        add(getpnlDerivativesLabel1(), getpnlDerivativesLabel1().getName());
        add(getpnlStatus(), getpnlStatus().getName());
        initConnections();
        // Replaces the bounds from the button getters. These are coordinates inside the field
        // panel, which holds both buttons.
        getbtnSubmit().setBounds(705, 67, 55, 19);
        getbtnCancel().setBounds(770, 67, 55, 19);
        addKeyListenerToValidComponents();
        addFocusListenerToValidComponents();
        // requestFocus only works on a displayable component, so this request may have no effect
        // if the form is not yet shown.
        gettxtSymbol().requestFocus();
    }

    /**
     * Dispatches by event source and stops at the first match. Exchange, product, type, market
     * segment, order terms, instrument and client code go through connEtoC wrappers. The later
     * branches call the controller or change fields directly, with no exception wrapper.
     */
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == getchcExchange()) {
            connEtoC2(e);
        } else if (e.getSource() == getchcProduct()) {
            connEtoC3(e);
        } else if (e.getSource() == getchcType()) {
            connEtoC4(e);
        } else if (e.getSource() == getchcMktSegment()) {
            connEtoC7(e);
        } else if (e.getSource() == getchcOrderTerms()) {
            connEtoC8(e);
        } else if (e.getSource() == getchcInstrument()) {
            connEtoC12(e);
        } else if (e.getSource() == getchcClientCode()) {
            connEtoC13(e);
        } else if (e.getSource() == getchcMFAON()) {
            // From here on the controller is called without a null check, so an unset
            // OrderInterface throws into the event dispatch thread instead of reaching
            // handleException.
            OrderInterface.changeMFAON();
        } else if (e.getSource() == getchcBuySell()) {
            OrderInterface.buySellChange();
        } else if (e.getSource() == getchcLimitMarket()) {
            OrderInterface.changeOrderType();
        } else if (e.getSource() == getchcTradAcc()) {
            OrderInterface.changeTradingAccount();
        } else if (e.getSource() == getchcAccRefCode()) {
            OrderInterface.changeProClient();
        } else if (e.getSource() == getchcExpiry()) {
            gettxtQty().setText("");
            OrderInterface.loadMarketLot(getchcExchange().getSelectedItem(), gettxtSymbol().getText().trim());
        } else if (e.getSource() == getchProfitMaking()) {
            if (getchProfitMaking().getState()) {
                gettxtProfitMakingPrice().setEnabled(true);
            } else {
                gettxtProfitMakingPrice().setText("");
                gettxtProfitMakingPrice().setEnabled(false);
            }
        }
    }

    /**
     * Text changes in the symbol and remarks fields go through their wrappers. The tests are
     * separate ifs rather than else-ifs, but a given source matches at most one.
     */
    public void textValueChanged(TextEvent e) {
        if (e.getSource() == gettxtSymbol())
            connEtoC9(e);
        if (e.getSource() == gettxtRemarks())
            connEtoC10(e);
        if (e.getSource() == getchcClientCode()) {
            txtClientCode_TextValueChanged(e);
        }
    }

    public void txtRemarks_TextValueChanged(TextEvent textEvent) {
        if (OrderInterface == null) {
            return;
        }
    }

    /**
     * Each edit of the symbol field calls symbolChanged on the controller. It is skipped when no
     * controller is attached.
     */
    public void txtSymbol_TextValueChanged(TextEvent textEvent) {

        if (OrderInterface == null) {
            return;
        }

        OrderInterface.symbolChanged();
    }

    public void txtClientCode_TextValueChanged(TextEvent textEvent) {
        if (OrderInterface == null) {
            return;
        }

        OrderInterface.clientCodeChanged();
    }

    /**
     * Status strip placed below the field panel at y=91, with its own null layout.
     */
    public Panel getpnlStatus() {
        if (ivjpnlStatus == null) {
            try {
                ivjpnlStatus = new Panel();
                ivjpnlStatus.setName("pnlStatus");
                ivjpnlStatus.setLayout(null);
                ivjpnlStatus.setBounds(3, 91, 826, 20);
                getpnlStatus().add(getlblStatus(), getlblStatus().getName());
                // Both labels share the same bounds. The status label is added first, so it lies
                // above the border in the container's z-order.
                getpnlStatus().add(getlblBorder(), getlblStatus().getName());
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjpnlStatus;
    }

    private void connEtoC11(ItemEvent e) {

    }


    /**
     * Handles arrow-key stepping and a few Enter actions. Branches are tried in this order:
     * quantity, disclosed quantity, any Enter key, price, trigger price, trading account. Enter in
     * the price, trigger or trading-account field therefore stops in the Enter branch. Any
     * exception, such as non-numeric text or an empty exchange choice, is caught and resets a
     * quantity field to 0.
     */
    public void keyPressed(KeyEvent e) {

        // Arrow keys step quantities (by the market lot on derivative exchanges) and prices (by the tick size).

        try {
            // Quantity: Down and Left subtract, Up and Right add. On FONSE, NCDEX, MCX and ACE
            // every step is marketLotQuantity. Elsewhere Up and Down step by 1 and Left and Right
            // by 10.
            if (e.getSource() == (gettxtQty())) {
                if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                    gettxtQty().selectAll();
                    if (Integer.parseInt(gettxtQty().getText()) > 0) {
                        // Examples: on an exchange outside the four, 25 with Down becomes 24. On
                        // FONSE with a lot of 50, 100 becomes 50. At 0 nothing changes. Text such
                        // as 12a makes parseInt throw, and the catch block writes 0.
                        gettxtQty().setText(String.valueOf(Integer.parseInt(gettxtQty().getText()) - (getchcExchange().getSelectedItem().equalsIgnoreCase("FONSE") || getchcExchange().getSelectedItem().equalsIgnoreCase("NCDEX") || getchcExchange().getSelectedItem().equalsIgnoreCase("MCX") || getchcExchange().getSelectedItem().equalsIgnoreCase("ACE") ? this.marketLotQuantity : 1)));
                    }
                } else if (e.getKeyCode() == KeyEvent.VK_UP) {
                    gettxtQty().selectAll();
                    gettxtQty().setText(String.valueOf(Integer.parseInt(gettxtQty().getText()) + (getchcExchange().getSelectedItem().equalsIgnoreCase("FONSE") || getchcExchange().getSelectedItem().equalsIgnoreCase("NCDEX") || getchcExchange().getSelectedItem().equalsIgnoreCase("MCX") || getchcExchange().getSelectedItem().equalsIgnoreCase("ACE") ? this.marketLotQuantity : 1)));
                } else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
                    gettxtQty().selectAll();
                    // Left acts only above 10. On an exchange without lots, 25 becomes 15, while
                    // 10 stays 10.
                    if (Integer.parseInt(gettxtQty().getText()) > 10) {
                        gettxtQty().setText(String.valueOf(Integer.parseInt(gettxtQty().getText()) - (getchcExchange().getSelectedItem().equalsIgnoreCase("FONSE") || getchcExchange().getSelectedItem().equalsIgnoreCase("NCDEX") || getchcExchange().getSelectedItem().equalsIgnoreCase("MCX") || getchcExchange().getSelectedItem().equalsIgnoreCase("ACE") ? this.marketLotQuantity : 10)));
                    }

                } else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
                    gettxtQty().selectAll();
                    // Right adds 10 or one lot with no upper limit. The sum is an int, so a result
                    // past Integer.MAX_VALUE wraps to a negative number.
                    gettxtQty().setText(String. valueOf(Integer. parseInt(gettxtQty(). getText()) + ( getchcExchange().getSelectedItem(). equalsIgnoreCase("FONSE") || getchcExchange().getSelectedItem(). equalsIgnoreCase("NCDEX") || getchcExchange().getSelectedItem(). equalsIgnoreCase("MCX") || getchcExchange().getSelectedItem(). equalsIgnoreCase("ACE") ? this.marketLotQuantity: 10)));

                }


            } else if (e.getSource() == (gettxtDiscQty())) {
                // Disclosed quantity steps only with Up and Down, by 1 or by the market lot. The
                // keyTime check skips the second of the two deliveries caused by the double
                // listener registration, so one press changes the value once.
                if (e.getKeyCode() == KeyEvent.VK_DOWN && keyTime != e.getWhen()) {
                    keyTime = e.getWhen();
                    gettxtDiscQty().selectAll();
                    if (Integer.parseInt(gettxtDiscQty().getText()) > 0) {
                        gettxtDiscQty().setText(String.valueOf(Integer.parseInt(gettxtDiscQty().getText()) - (getchcExchange().getSelectedItem().equalsIgnoreCase("FONSE") || getchcExchange().getSelectedItem().equalsIgnoreCase("NCDEX") || getchcExchange().getSelectedItem().equalsIgnoreCase("MCX") || getchcExchange().getSelectedItem().equalsIgnoreCase("ACE") ? this.marketLotQuantity : 1)));
                    }
                } else if (e.getKeyCode() == KeyEvent.VK_UP && keyTime != e.getWhen()) {
                    keyTime = e.getWhen();
                    gettxtDiscQty().selectAll();
                    gettxtDiscQty().setText(String.valueOf(Integer.parseInt(gettxtDiscQty().getText()) + (getchcExchange().getSelectedItem().equalsIgnoreCase("FONSE") || getchcExchange().getSelectedItem().equalsIgnoreCase("NCDEX") || getchcExchange().getSelectedItem().equalsIgnoreCase("MCX") || getchcExchange().getSelectedItem().equalsIgnoreCase("ACE") ? this.marketLotQuantity : 1)));
                }
            } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                if (e.getSource() == (gettxtSymbol())) {
                    String exchange = getchcExchange().getSelectedItem();
                    if (exchange.equalsIgnoreCase("FONSE")) {
                        OrderInterface.loadMarketLot(exchange, gettxtSymbol().getText());
                    }
                }
                if (e.getSource() == (getbtnCancel()))
                    connEtoC6();
            } else if (e.getSource() == (gettxtPrice())) {
                // A disabled price field, such as the Market price forced by setMarginControls, is
                // never stepped.
                if (!gettxtPrice().isEnabled()) return;
                if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                    // Called before tickSize is read. Its return value is not used here; the step
                    // comes from the tickSize field.
                    OrderInterface.getTickSize();
                    gettxtQty().selectAll();
                    NumberFormat nf = NumberFormat.getInstance();
                    nf.setGroupingUsed(false);
                    // Prices on CDNSE and MCXSX show exactly four decimals, others exactly two.
                    // Grouping is off, so 1250.00 is written without a thousands separator that
                    // Double.valueOf could not read back on the next key press.
                    if (getchcExchange().getSelectedItem().equalsIgnoreCase("CDNSE") || getchcExchange().getSelectedItem().equalsIgnoreCase("MCXSX")) {
                        nf.setMaximumFractionDigits(4);
                        nf.setMinimumFractionDigits(4);
                    } else {
                        nf.setMaximumFractionDigits(2);
                        nf.setMinimumFractionDigits(2);
                    }

                    //(250-.05)=249.95-.05 249.90 249.85
                    String price = gettxtPrice().getText().trim();
                    // An empty field is treated as -1, so it falls into the branch that writes 0.
                    if (price.trim().equalsIgnoreCase("")) {
                        price = "-1";
                    }

                    Double doublePrice = Double.valueOf(price).doubleValue();

                    // With tickSize 0.05, 250 becomes 249.95 and then 249.90. For 0.03 the result
                    // would be below zero, so the field is left unchanged. A value of 0 or below
                    // is replaced by 0.
                    if (doublePrice > 0) {
                        Double actualPrice = (doublePrice - this.tickSize);

                        if (actualPrice >= 0) {
                            gettxtPrice().setText(nf.format(actualPrice));
                        }
                        return;
                    } else {
                        gettxtPrice().setText("0");
                        return;
                    }
                } else if (e.getKeyCode() == KeyEvent.VK_UP) {
                    OrderInterface.getTickSize();
                    gettxtQty().selectAll();
                    NumberFormat nf = NumberFormat.getInstance();
                    nf.setGroupingUsed(false);
                    if (getchcExchange().getSelectedItem().equalsIgnoreCase("CDNSE") || getchcExchange().getSelectedItem().equalsIgnoreCase("MCXSX")) {
                        nf.setMaximumFractionDigits(4);
                        nf.setMinimumFractionDigits(4);
                    } else {
                        nf.setMaximumFractionDigits(2);
                        nf.setMinimumFractionDigits(2);
                    }
                    //(250+.05)=250.05+.05=250.10
                    String price = gettxtPrice().getText().trim();
                    if (price.trim().equalsIgnoreCase("")) {
                        price = "-1";
                    }
                    Double doublePrice = Double.valueOf(price).doubleValue();
                    // Up adds one tick to any value of 0 or more, so 250 becomes 250.05. An empty
                    // or negative value becomes 0 instead of stepping.
                    if (doublePrice >= 0) {
                        gettxtPrice().setText(nf.format(doublePrice + this.tickSize));
                    } else {
                        gettxtPrice().setText("0");
                    }
                    return;
                }
            } else if (e.getSource() == (gettxtTriggerPrice())) {
                if (!gettxtTriggerPrice().isEnabled()) return;
                if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                    OrderInterface.getTickSize();
                    gettxtQty().selectAll();
                    NumberFormat nf = NumberFormat.getInstance();
                    // Trigger prices use at most four decimals and no fixed minimum, whatever the
                    // exchange. With a tick of 0.05, 250 is shown as 250.05; with a tick of 0.5,
                    // as 250.5.
                    nf.setMaximumFractionDigits(4);
                    nf.setGroupingUsed(false);
                    //(250-.05)=249.95-.05 249.90 249.85
                    String TriggerPrice = gettxtTriggerPrice().getText().trim();
                    if (TriggerPrice.trim().equalsIgnoreCase("")) {
                        TriggerPrice = "-1";
                    }

                    Double doublePrice = Double.valueOf(TriggerPrice).doubleValue();

                    if (doublePrice > 0) {
                        Double actualPrice = (doublePrice - this.tickSize);

                        if (actualPrice >= 0) {
                            gettxtTriggerPrice().setText(nf.format(actualPrice));
                        }
                        return;
                    } else {
                        gettxtTriggerPrice().setText("0");
                        return;
                    }
                } else if (e.getKeyCode() == KeyEvent.VK_UP) {
                    OrderInterface.getTickSize();
                    gettxtQty().selectAll();
                    NumberFormat nf = NumberFormat.getInstance();
                    nf.setMaximumFractionDigits(4);
                    nf.setGroupingUsed(false);
                    //(250+.05)=250.05+.05=250.10
                    String TriggerPrice = gettxtTriggerPrice().getText().trim();
                    if (TriggerPrice.trim().equalsIgnoreCase("")) {
                        TriggerPrice = "-1";
                    }
                    Double doublePrice = Double.valueOf(TriggerPrice).doubleValue();
                    if (doublePrice >= 0) {
                        gettxtTriggerPrice().setText(nf.format(doublePrice + this.tickSize));
                    } else {
                        gettxtTriggerPrice().setText("0");
                    }
                    return;
                }
            } else if (e.getSource() == (gettxtTradingAccount())) {
                // Down in an empty trading-account field opens the client information through the
                // controller. When the field holds text the key is ignored.
                if (e.getKeyCode() == KeyEvent.VK_DOWN && gettxtTradingAccount().getText().trim().equals("")) {
                    OrderInterface.openClientInformation();
                }
            }
        } catch (Exception ex) {
            // Resets the disclosed quantity when that field was the source, and the quantity field
            // in every other case. A failed price or trigger parse therefore sets the quantity to
            // 0 and leaves the price text as it was.
            if (e.getSource() == (gettxtDiscQty())) {
                gettxtDiscQty().setText("0");
            } else {
                gettxtQty().setText("0");
            }
        }
    }

    public void keyReleased(KeyEvent e) {

    }

    public void keyTyped(KeyEvent e) {

    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowClosing(WindowEvent e) {
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    public Label getlblTradAcc() {
        if (lblTradAcc == null) {
            try {
                lblTradAcc = new Label();
                lblTradAcc.setName("lblTradAcc");
                lblTradAcc.setText("Trd Acc.");
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return lblTradAcc;
    }

    public Choice getchcTradAcc() {
        if (chcTradAcc == null) {
            try {
                chcTradAcc = new Choice();
                chcTradAcc.setName("chcTradAcc");
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return chcTradAcc;
    }

    /**
     * Client-code choice, stored in ivjchcSubClientCode and named txtSubClient.
     */
    public Choice getchcClientCode() {
        if (ivjchcSubClientCode == null) {
            try {
                ivjchcSubClientCode = new Choice();
                // As with the symbol field, Tab and Shift+Tab reach this choice's key listeners
                // instead of moving focus.
                ivjchcSubClientCode.setFocusTraversalKeysEnabled(false);
                ivjchcSubClientCode.setName("txtSubClient");
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjchcSubClientCode;
    }

    public Label getlblAMOType() {
        if (lblAMOType == null) {
            try {
                lblAMOType = new Label();
                lblAMOType.setName("lblAMOType");
                lblAMOType.setText("Type");
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return lblAMOType;
    }

    public Choice getchcAMOType() {
        if (chcAMOType == null) {
            try {
                chcAMOType = new Choice();
                chcAMOType.setName("chcAMOType");
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return chcAMOType;
    }

    /**
     * Unlike the other getters, this one has no try block, so a failure while building the label
     * reaches the caller.
     */
    public Label getlblSpreadExpiry() {
        if (ivjlblSpreadExpiry == null) {
            ivjlblSpreadExpiry = new Label("Expiry 2");
            ivjlblSpreadExpiry.setName("lblSpreadExpiry");
        }
        return ivjlblSpreadExpiry;
    }

    public Choice getchcSpreadExpiry() {
        if (ivjchcSpreadExpiry == null) {
            ivjchcSpreadExpiry = new Choice();
            ivjchcSpreadExpiry.setName("chcSpreadExpiry");
        }
        return ivjchcSpreadExpiry;
    }

    public Label getlblLimitMarket() {
        if (ivjlblLimitMarket == null) {
            try {
                ivjlblLimitMarket = new Label();
                ivjlblLimitMarket.setName("lblLimitMarket");
                ivjlblLimitMarket.setAlignment(Label.RIGHT);
                ivjlblLimitMarket.setText("Type");
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjlblLimitMarket;
    }

    public Label getlblProfitMakingPrice() {
        if (ivjlblProfitMakingPrice == null) {
            try {
                ivjlblProfitMakingPrice = new Label();
                ivjlblProfitMakingPrice.setName("lblProfitMakingPrice");
                ivjlblProfitMakingPrice.setAlignment(Label.RIGHT);
                ivjlblProfitMakingPrice.setText("Profit Price");
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjlblProfitMakingPrice;
    }

    public Label getlblProfitMaking() {
        if (ivjlblProfitMaking == null) {
            try {
                ivjlblProfitMaking = new Label();
                ivjlblProfitMaking.setName("lblProfitMaking");
                ivjlblProfitMaking.setAlignment(Label.RIGHT);
                ivjlblProfitMaking.setText("Is Profit?");
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjlblProfitMaking;
    }

    /**
     * Order-type choice. An SL selection enables the trigger price in resetMarginControls, and
     * setMarginControls selects MO. No items are added in this getter.
     */
    public Choice getchcLimitMarket() {
        if (ivjchcLimitMarket == null) {
            try {
                ivjchcLimitMarket = new Choice();
                ivjchcLimitMarket.setName("chcLimitMarket");
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjchcLimitMarket;
    }

    /**
     * Unlike the other components, the checkbox makes this panel its item listener inside the
     * getter, so itemStateChanged sees its events although initConnections does not register it.
     * The registration is inside the creation branch, so it happens only once.
     */
    public Checkbox getchProfitMaking() {
        if (chProfitMaking == null) {
            try {
                chProfitMaking = new Checkbox();
                chProfitMaking.setName("chProfitMaking");
                chProfitMaking.addItemListener(this);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return chProfitMaking;
    }


}
