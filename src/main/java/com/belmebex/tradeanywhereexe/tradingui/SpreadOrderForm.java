/*
 * An AWT panel that collects a spread order of up to three legs and hands each user action to an
 * attached OrderInterface. initControls builds three bands: a header with order type and exchange,
 * a grid with one row per leg, and a footer with account fields and buttons. It then registers the
 * form itself as the listener for buttons, choices, symbol text, quantity keys and focus. The
 * lazily built getters return one instance per field, and the event handlers rely on that when
 * they compare sources by identity. Submit, clear, fill and most change events go straight to
 * OrderInterface, while the arrow keys step the leg quantity in place.
 */
package com.belmebex.tradeanywhereexe.tradingui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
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
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

/**
 * The form is its own listener for all five event kinds, so each handler first works out which
 * control fired by comparing the event source with the getter results.
 */
public class SpreadOrderForm extends Panel implements ActionListener, ItemListener, TextListener, FocusListener, KeyListener {

    /**
     * Each widget field is null until its getter first runs, and from then on it holds that single
     * instance. Code should go through the getters rather than reading these fields, so that the
     * instance is created before use.
     */
    private Choice chLeg2Or3;
    private Choice chExchange;
    private Choice chProduct;
    private Choice chMarket;
    private Choice chCurrency;
    private Choice chTerm;
    private Choice chAccRefCode;
    private Choice chTradAcc;
    private Choice chClientCode;
    /**
     * The L1, L2 and L3 groups repeat the same per-leg controls. The getters that take an int pick
     * one of these groups by leg number.
     */
    private Choice chL1BuySellType;
    private Choice chL1CoverUnCover;
    private Choice chL1OpenClose;
    private Choice chL1Instrument;
    private Choice chL1OptType;
    private Choice chL1ExpDate;
    private Choice chL2BuySellType;
    private Choice chL2CoverUnCover;
    private Choice chL2OpenClose;
    private Choice chL2Instrument;
    private Choice chL2OptType;
    private Choice chL2ExpDate;
    private Choice chL3BuySellType;
    private Choice chL3CoverUnCover;
    private Choice chL3OpenClose;
    private Choice chL3Instrument;
    private Choice chL3OptType;
    private Choice chL3ExpDate;
    /**
     * The per-leg text fields start empty. Only the market-lot fields are left out of the grid
     * that initControls builds.
     */
    private TextField txtL1Symbol;
    private TextField txtL1StkPrice;
    private TextField txtL1TotQty;
    private TextField txtL1Price;
    private TextField txtL1MarketLot;
    private TextField txtL2Symbol;
    private TextField txtL2StkPrice;
    private TextField txtL2TotQty;
    private TextField txtL2Price;
    private TextField txtL2MarketLot;
    private TextField txtL3Symbol;
    private TextField txtL3StkPrice;
    private TextField txtL3TotQty;
    private TextField txtL3Price;
    private TextField txtL3MarketLot;
    private TextField txtClientCode;
    private Label lblStatusBar;
    private Label lblPrice;
    private Button btnSubmit;
    private Button btnCancel;
    private Choice chcTradingAccount;
    private Choice chcDeliveryTerms;
    /**
     * This is the order handler that receives submit, clear, initialize and change callbacks. It
     * stays null until addOrderInterface is called, and only some callers check for null before
     * using it.
     */
    public OrderInterface OrderInterface;
    /**
     * This is the step that the arrow keys add or remove on the FONSE and NCDEX exchanges. It
     * starts at 0, and while it is 0 the arrow keys leave the quantity unchanged on those
     * exchanges.
     */
    public int marketLotQuantity = 0;

    /**
     * SpreadOrderForm constructor comment.
     */
    SpreadOrderForm() {
        // The constructor builds everything up front, so listeners are attached before any caller
        // can attach an OrderInterface.
        initControls();
    }

    /**
     * Builds the form layout and wires up the listeners.
     */
    private void initControls() {

        // The top, mid and bottom panels go into the NORTH, CENTER and SOUTH slots of the
        // BorderLayout set further down.
        Panel topPanel = new Panel();
        Panel midPanel = new Panel();
        Panel botPanel = new Panel();

        topPanel.add(new Label("Order Type", Label.LEFT));
        topPanel.add(getChLeg2Or3());
        topPanel.add(new Label("Exchange", Label.LEFT));
        topPanel.add(getChExchange());
        topPanel.add(new Label("Market", Label.LEFT));
        topPanel.add(getChMarket());
        topPanel.add(new Label("Currency", Label.LEFT));
        topPanel.add(getChCurrency());

        // The grid has four rows of eight cells: one header row, then one row for each leg. The 8
        // labels and 24 leg widgets added below fill exactly 32 cells in row order, so adding or
        // removing a column means changing both the layout and every row.
        midPanel.setLayout(new GridLayout(4, 8));
        midPanel.add(new Label("Buy/Sell", Label.CENTER));
        midPanel.add(new Label("Instrument", Label.CENTER));

        midPanel.add(new Label("Symbol", Label.CENTER));
        midPanel.add(new Label("OptionType", Label.CENTER));
        midPanel.add(new Label("Strike Price", Label.CENTER));
        midPanel.add(new Label("Expiry Date", Label.CENTER));
        midPanel.add(new Label("Quantity", Label.CENTER));
        // The price column header is a field rather than a throwaway label, so that its text can
        // be reached through getLblPrice.
        midPanel.add(getLblPrice());

        // Each leg row must follow the header order: buy/sell, instrument, symbol, option type,
        // strike, expiry, quantity, price.
        midPanel.add(getChBuySellType(1));
        midPanel.add(getChInstrument(1));

        midPanel.add(getTxtSymbol(1));
        midPanel.add(getChOptType(1));
        midPanel.add(getTxtStkPrice(1));
        midPanel.add(getChExpDate(1));
        midPanel.add(getTxtTotQty(1));
        midPanel.add(getTxtPrice(1));
        midPanel.add(getChBuySellType(2));
        midPanel.add(getChInstrument(2));
        midPanel.add(getTxtSymbol(2));
        midPanel.add(getChOptType(2));
        midPanel.add(getTxtStkPrice(2));
        midPanel.add(getChExpDate(2));
        midPanel.add(getTxtTotQty(2));
        midPanel.add(getTxtPrice(2));
        midPanel.add(getChBuySellType(3));
        midPanel.add(getChInstrument(3));
        midPanel.add(getTxtSymbol(3));
        midPanel.add(getChOptType(3));
        midPanel.add(getTxtStkPrice(3));
        midPanel.add(getChExpDate(3));
        midPanel.add(getTxtTotQty(3));
        midPanel.add(getTxtPrice(3));

        Panel botPanelRow1 = new Panel();
        Panel botPanelRow2 = new Panel();

        // Only the second footer row is left-aligned, so the buttons and status bar start at the
        // left edge while row 1 keeps Panel's default centred flow.
        botPanelRow2.setLayout(new FlowLayout(java.awt.FlowLayout.LEFT));

        botPanelRow1.add(new Label("Client Code", Label.LEFT));
        botPanelRow1.add(getTxtClientCode());
        botPanelRow1.add(new Label("Trading Acc.", Label.LEFT));
        botPanelRow1.add(getchcTradingAccount());
        botPanelRow1.add(new Label("AccRef Code", Label.LEFT));
        botPanelRow1.add(getChAccRefCode());
        botPanelRow1.add(new Label("Terms", Label.LEFT));
        botPanelRow1.add(getChTerm());

        botPanelRow2.add(getBtnSubmit());
        botPanelRow2.add(getBtnCancel());
        botPanelRow2.add(getLblStatusBar());

        // The 2x1 grid gives both footer rows the same height.
        botPanel.setLayout(new GridLayout(2, 1));
        botPanel.add(botPanelRow1);
        botPanel.add(botPanelRow2);


        setLayout(new BorderLayout());
        add(topPanel, java.awt.BorderLayout.NORTH);
        add(midPanel, java.awt.BorderLayout.CENTER);
        add(botPanel, java.awt.BorderLayout.SOUTH);
        setBackground(java.awt.Color.lightGray);
        // A fixed starting size is given. BorderLayout still stretches the grid to whatever space
        // the container provides.
        this.setSize(740, 180);
        // Listeners are attached only after every control exists and has been placed. Every
        // control here comes from a lazy getter, so the order is not strictly required, but it
        // keeps registration in one place.
        initConnections();
        addFocusListenerToValidComponents();
    }

    /**
     * initConnections method comment.
     */
    public void initConnections() {
        // Register an object listener for the specified source
        getBtnSubmit().addActionListener(this);
        // Both buttons report to actionPerformed, which tells them apart by source.
        getBtnCancel().addActionListener(this);

        // The market choice is not registered here, so its branch in itemStateChanged only runs if
        // some other code adds this listener.
        getChLeg2Or3().addItemListener(this);
        getChExchange().addItemListener(this);
        getChProduct().addItemListener(this);
        getChCurrency().addItemListener(this);
        getChAccRefCode().addItemListener(this);
        getchcTradingAccount().addItemListener(this);
        getChTerm().addItemListener(this);

        // The same set of registrations repeats for each leg. Symbol fields use text events, so
        // every keystroke fires onSymbolChanged, not just the end of editing.
        getChInstrument(1).addItemListener(this);
        getTxtSymbol(1).addTextListener(this);
        getChBuySellType(1).addItemListener(this);
        getChCoverUnCover(1).addItemListener(this);
        getChOpenClose(1).addItemListener(this);
        getChOptType(1).addItemListener(this);
        getChExpDate(1).addItemListener(this);
        // Only the quantity fields receive key events for arrow-key stepping. The exchange choice
        // also gets this listener, but keyPressed acts only when the source is a quantity field.
        getTxtTotQty(1).addKeyListener(this);
        getChExchange().addKeyListener(this);

        getChInstrument(2).addItemListener(this);
        getTxtSymbol(2).addTextListener(this);
        getChBuySellType(2).addItemListener(this);
        getChCoverUnCover(2).addItemListener(this);
        getChOpenClose(2).addItemListener(this);
        getChOptType(2).addItemListener(this);
        getChExpDate(2).addItemListener(this);
        getTxtTotQty(2).addKeyListener(this);
        getChExchange().addKeyListener(this);

        getChInstrument(3).addItemListener(this);
        getTxtSymbol(3).addTextListener(this);
        getChBuySellType(3).addItemListener(this);
        getChCoverUnCover(3).addItemListener(this);
        getChOpenClose(3).addItemListener(this);
        getChOptType(3).addItemListener(this);
        getChExpDate(3).addItemListener(this);
        getTxtTotQty(3).addKeyListener(this);
        getChExchange().addKeyListener(this);
    }

    private void addFocusListenerToValidComponents() {
        // The loop covers legs 1 to 3, matching the three rows of the grid. Text fields select all
        // of their text on focus gained and clear the selection on focus lost.
        for (int i = 1; i <= 3; i++) {
            getTxtSymbol(i).addFocusListener(this);
            getTxtTotQty(i).addFocusListener(this);
            getTxtPrice(i).addFocusListener(this);
            getChExpDate(i).addFocusListener(this);
            getTxtStkPrice(i).addFocusListener(this);
        }
    }

    /**
     * addOrderInterface method comment.
     */
    public void addOrderInterface(OrderInterface order) {
        // A later call replaces the earlier handler. Passing null turns off the handlers that
        // check for null.
        OrderInterface = order;
    }

    /**
     * Return the chLeg2Or3 property value.
     */
    public Choice getChLeg2Or3() {
        // Every getter follows this create-once pattern. Returning the same instance each time is
        // what lets the == comparisons in the event handlers match.
        if (chLeg2Or3 == null) {
            chLeg2Or3 = new java.awt.Choice();
            // keyPressed maps these labels to a leg number: SPREAD to 1, 2L to 2 and 3L to 3.
            // Renaming an item here changes which quantity field reacts to arrow keys.
            chLeg2Or3.addItem("SPREAD");
            chLeg2Or3.addItem("2L");
            chLeg2Or3.addItem("3L");
        }
        return chLeg2Or3;
    }

    /**
     * Return the chExchange property value.
     */
    public Choice getChExchange() {
        if (chExchange == null) {
            chExchange = new java.awt.Choice();
            // Only NCDEX is offered. With that selection the arrow-key step in keyPressed is
            // always marketLotQuantity.
            chExchange.addItem("NCDEX");
        }
        return chExchange;
    }

    /**
     * Return the chProduct property value.
     */
    public Choice getChProduct() {
        if (chProduct == null) {
            chProduct = new java.awt.Choice();
            chProduct.addItem("EQUITY");
        }
        return chProduct;
    }

    /**
     * Return the chMarket property value.
     */
    public Choice getChMarket() {
        if (chMarket == null) {
            chMarket = new java.awt.Choice();
            chMarket.addItem("RL");
        }
        return chMarket;
    }

    /**
     * Return the chCurrency property value.
     */
    public Choice getChCurrency() {
        if (chCurrency == null) {
            chCurrency = new java.awt.Choice();
            chCurrency.addItem("RUPEE");
        }
        return chCurrency;
    }

    /**
     * Return the chBuySellType property value.
     */
    public Choice getChBuySellType(int leg) {

        // Leg 1 and leg 2 are matched explicitly, and any other value, including 0 or 4, falls
        // through to the leg-3 control. The other per-leg getters use the same rule.
        if (leg == 1) {
            if (chL1BuySellType == null) {
                chL1BuySellType = new java.awt.Choice();
            }
            return chL1BuySellType;
        } else if (leg == 2) {
            if (chL2BuySellType == null) {
                chL2BuySellType = new java.awt.Choice();
            }
            return chL2BuySellType;
        } 
            if (chL3BuySellType == null) {
                chL3BuySellType = new java.awt.Choice();
            }
            return chL3BuySellType;
        
    }

    /**
     * Return the chCoverUnCover property value.
     */
    public Choice getChCoverUnCover(int leg) {
        if (leg == 1) {
            if (chL1CoverUnCover == null) {
                chL1CoverUnCover = new java.awt.Choice();
                // Each leg gets its own Choice with the same two items. A component can have only
                // one parent, so the legs cannot share one instance.
                chL1CoverUnCover.addItem("U (Uncover)");
                chL1CoverUnCover.addItem("V (Cover)");
            }
            return chL1CoverUnCover;
        } else if (leg == 2) {
            if (chL2CoverUnCover == null) {
                chL2CoverUnCover = new java.awt.Choice();
                chL2CoverUnCover.addItem("U (Uncover)");
                chL2CoverUnCover.addItem("V (Cover)");
            }
            return chL2CoverUnCover;
        } 
            if (chL3CoverUnCover == null) {
                chL3CoverUnCover = new java.awt.Choice();
                chL3CoverUnCover.addItem("U (Uncover)");
                chL3CoverUnCover.addItem("V (Cover)");
            }
            return chL3CoverUnCover;
        
    }

    /**
     * Return the chOpenClose property value.
     */
    public Choice getChOpenClose(int leg) {
        if (leg == 1) {
            if (chL1OpenClose == null) {
                chL1OpenClose = new java.awt.Choice();
                chL1OpenClose.addItem("O (Open)");
                chL1OpenClose.addItem("C (Close)");
            }
            return chL1OpenClose;
        } else if (leg == 2) {
            if (chL2OpenClose == null) {
                chL2OpenClose = new java.awt.Choice();
                chL2OpenClose.addItem("O (Open)");
                chL2OpenClose.addItem("C (Close)");
            }
            return chL2OpenClose;
        } 
            if (chL3OpenClose == null) {
                chL3OpenClose = new java.awt.Choice();
                chL3OpenClose.addItem("O (Open)");
                chL3OpenClose.addItem("C (Close)");
            }
            return chL3OpenClose;

    }

    /**
     * Return the chInstrument property value.
     */
    public Choice getChInstrument(int leg) {
        if (leg == 1) {
            if (chL1Instrument == null) {
                chL1Instrument = new java.awt.Choice();
            }
            return chL1Instrument;
        } else if (leg == 2) {
            if (chL2Instrument == null) {
                chL2Instrument = new java.awt.Choice();
            }
            return chL2Instrument;
        }
        if (chL3Instrument == null) {
                chL3Instrument = new java.awt.Choice();
            }
            return chL3Instrument;
        
    }

    /**
     * Return the txtSymbol property value.
     */
    public TextField getTxtSymbol(int leg) {
        if (leg == 1) {
            if (txtL1Symbol == null) {
                txtL1Symbol = new TextField();
            }
            return txtL1Symbol;
        } else if (leg == 2) {
            if (txtL2Symbol == null) {
                txtL2Symbol = new TextField();
            }
            return txtL2Symbol;
        } 
            if (txtL3Symbol == null) {
                txtL3Symbol = new TextField();
            }
            return txtL3Symbol;
        
    }

    /**
     * Return the chOptType property value.
     */
    public Choice getChOptType(int leg) {
        if (leg == 1) {
            if (chL1OptType == null) {
                chL1OptType = new java.awt.Choice();
            }
            return chL1OptType;
        } else if (leg == 2) {
            if (chL2OptType == null) {
                chL2OptType = new java.awt.Choice();
            }
            return chL2OptType;
        } 
            if (chL3OptType == null) {
                chL3OptType = new java.awt.Choice();
            }
            return chL3OptType;
        
    }

    /**
     * Return the chExpDate property value.
     */
    public Choice getChExpDate(int leg) {
        if (leg == 1) {
            if (chL1ExpDate == null) {
                chL1ExpDate = new java.awt.Choice();
            }
            return chL1ExpDate;
        } else if (leg == 2) {
            if (chL2ExpDate == null) {
                chL2ExpDate = new java.awt.Choice();
            }
            return chL2ExpDate;
        }
        if (chL3ExpDate == null) {
                chL3ExpDate = new java.awt.Choice();
            }
            return chL3ExpDate;
        
    }

    /**
     * Return the txtStkPrice property value.
     */
    public TextField getTxtStkPrice(int leg) {
        if (leg == 1) {
            if (txtL1StkPrice == null) {
                txtL1StkPrice = new TextField();
            }
            return txtL1StkPrice;
        } else if (leg == 2) {
            if (txtL2StkPrice == null) {
                txtL2StkPrice = new TextField();
            }
            return txtL2StkPrice;
        } 
            if (txtL3StkPrice == null) {
                txtL3StkPrice = new TextField();
            }
            return txtL3StkPrice;
        
    }

    /**
     * Return the txtTotQty property value.
     */
    public TextField getTxtTotQty(int leg) {
        if (leg == 1) {
            if (txtL1TotQty == null) {
                txtL1TotQty = new TextField();
            }
            return txtL1TotQty;
        } else if (leg == 2) {
            if (txtL2TotQty == null) {
                txtL2TotQty = new TextField();
            }
            return txtL2TotQty;
        } 
            if (txtL3TotQty == null) {
                txtL3TotQty = new TextField();
            }
            return txtL3TotQty;
        
    }

    /**
     * Return the txtPrice property value.
     */
    public TextField getTxtPrice(int leg) {
        if (leg == 1) {
            if (txtL1Price == null) {
                txtL1Price = new TextField();
            }
            return txtL1Price;
        } else if (leg == 2) {
            if (txtL2Price == null) {
                txtL2Price = new TextField();
            }
            return txtL2Price;
        } 
            if (txtL3Price == null) {
                txtL3Price = new TextField();
            }
            return txtL3Price;        
    }

    /**
     * Return the txtMarketLot property value.
     */
    public TextField getTxtMarketLot(int leg) {
        if (leg == 1) {
            if (txtL1MarketLot == null) {
                txtL1MarketLot = new TextField();
            }
            return txtL1MarketLot;
        } else if (leg == 2) {
            if (txtL2MarketLot == null) {
                txtL2MarketLot = new TextField();
            }
            return txtL2MarketLot;
        } 
            if (txtL3MarketLot == null) {
                txtL3MarketLot = new TextField();
            }
            return txtL3MarketLot;
        
    }
    /**
     * Return the txtClientCode property value.
     */
    public TextField getTxtClientCode() {
        if (txtClientCode == null) {
            // The twelve spaces make the AWT TextField twelve columns wide. They also become its
            // initial text, so getText returns those spaces until the user replaces them.
            txtClientCode = new TextField("            ");
        }
        return txtClientCode;
    }

    /**
     * Return the chTradAcc property value.
     */
    public Choice getChTradAcc() {
        if (chTradAcc == null) {
            chTradAcc = new java.awt.Choice();
        }
        return chTradAcc;
    }

    /**
     * Return the chAccRefCode property value.
     */
    public Choice getChAccRefCode() {
        if (chAccRefCode == null) {
            chAccRefCode = new java.awt.Choice();
        }
        return chAccRefCode;
    }

    /**
     * Return the chcClientCode property value.
     */
    public Choice getChcClientCode() {
        if (chClientCode == null) {
            chClientCode = new java.awt.Choice();
        }
        return chClientCode;
    }

    /**
     * Return the chTerm property value.
     */
    public Choice getChTerm() {
        if (chTerm == null) {
            chTerm = new java.awt.Choice();
            chTerm.addItem("IOC");
        }
        return chTerm;
    }

    /**
     * Return the btnSubmit property value.
     */
    public Button getBtnSubmit() {
        if (btnSubmit == null) {
            btnSubmit = new Button("Submit");
        }
        return btnSubmit;
    }

    /**
     * Return the btnCancel property value.
     */
    public Button getBtnCancel() {
        if (btnCancel == null) {
            // The button reads "Clear" and its action runs cancelForm, which calls
            // OrderInterface.clear.
            btnCancel = new Button("Clear");
        }
        return btnCancel;
    }

    /**
     * Return the lblPrice property value.
     */
    public Label getLblPrice() {
        if (lblPrice == null) {
            // The header reads "Price Diff", and it labels the per-leg price fields below it.
            lblPrice = new Label("Price Diff", Label.CENTER);
        }
        return lblPrice;
    }

    /**
     * Return the lblStatusBar property value.
     */
    public Label getLblStatusBar() {
        if (lblStatusBar == null) {
            // The long blank text sets the label's preferred width inside the FlowLayout row, so
            // that later status messages have room to show.
            lblStatusBar = new Label("                                                                                                                                                                                     ");
            lblStatusBar.setBackground(Color.white);
            lblStatusBar.setFont(new Font("Arial", Font.BOLD, 11));
        }
        return lblStatusBar;
    }

    public void focusGained(FocusEvent focusEvent) {
        // Temporary focus changes, such as switching windows, are ignored so that returning to the
        // form does not reselect text or move the caret.
        if (focusEvent.isTemporary()) {
            return;
        }
        // If the form panel itself gets focus while the leg-1 quantity is enabled, focus is passed
        // on to that field. The form is not registered as its own focus listener here, so this
        // branch depends on registration made elsewhere.
        if (focusEvent.getSource() instanceof SpreadOrderForm && getTxtTotQty(1).isEnabled()) {
            getTxtTotQty(1).requestFocus();
        } else if (focusEvent.getSource() instanceof TextField) {
            TextField f = (TextField) focusEvent.getSource();
            // Selecting all the text on entry means the next keystroke replaces the old value
            // instead of adding to it.
            f.selectAll();
        }
    }

    public void focusLost(FocusEvent focusEvent) {
        if (focusEvent.isTemporary()) {
            return;
        }
        if (focusEvent.getSource() instanceof TextField) {
            TextField f = (TextField) focusEvent.getSource();
            // Setting both selection ends to 0 removes the highlight and leaves the caret at the
            // start of the field.
            f.setSelectionStart(0);
            f.setSelectionEnd(0);
        }
    }

    /**
     * textValueChanged method comment.
     */
    public void textValueChanged(TextEvent e) {
        // These are separate if statements rather than an else chain. Only one can match, because
        // each leg has its own field.
        if (e.getSource() == getTxtSymbol(1)) {
            onSymbolChanged(e, 1);
        }
        if (e.getSource() == getTxtSymbol(2)) {
            onSymbolChanged(e, 2);
        }
        if (e.getSource() == getTxtSymbol(3)) {
            onSymbolChanged(e, 3);
        }
    }

    /**
     * actionPerformed method comment.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == getBtnSubmit()) {
            submitForm();
        }
        if (e.getSource() == getBtnCancel()) {
            cancelForm();
        }
    }

    /**
     * submit method comment.
     */
    private void submitForm() {
        // Without a handler attached, the buttons do nothing.
        if (OrderInterface != null) {
            OrderInterface.submit();
        }
    }

    /**
     * cancel method comment.
     */
    private void cancelForm() {
        if (OrderInterface != null) {
            OrderInterface.clear();
        }
    }

    /**
     * fillForm method comment.
     */
    public void fillForm() {
        // This is the public entry point for filling the form. Like submit and clear, it does
        // nothing until an OrderInterface is attached.
        if (OrderInterface != null) {
            OrderInterface.initialize();
        }
    }

    /**
     * itemStateChanged method comment.
     */
    public void itemStateChanged(ItemEvent e) {
        // An else-if chain is used because an event has exactly one source. The option-type, cover
        // and open/close choices are registered but have no branch here, so their changes are
        // ignored.
        if (e.getSource() == getChExchange()) {
            onExchangeChange(e);
        } else if (e.getSource() == getChMarket()) {
            onMarketSegmentChange(e);
        } else if (e.getSource() == getChCurrency()) {
            onCurrencyChange(e);
        } else if (e.getSource() == getChLeg2Or3()) {
            onSpreadTypeChange(e);
        } else if (e.getSource() == getChBuySellType(1)) {
            onBuySellChange(e, 1);
        } else if (e.getSource() == getChBuySellType(2)) {
            onBuySellChange(e, 2);
        }else if (e.getSource() == getChBuySellType(3)) {
            onBuySellChange(e, 3);
        }else if (e.getSource() == getChInstrument(1)) {
            onInstrumentChange(e, 1);
        } else if (e.getSource() == getChInstrument(2)) {
            onInstrumentChange(e, 2);
        }else if (e.getSource() == getChInstrument(3)) {
            onInstrumentChange(e, 3);
        } else if (e.getSource() == getChExpDate(1)) {
            onExpiryChange(e, 1);
        } else if (e.getSource() == getChExpDate(2)) {
            onExpiryChange(e, 2);
        }else if (e.getSource() == getChExpDate(3)) {
            onExpiryChange(e, 3);
        }
    }

    /**
     * onExchangeChange method comment.
     */
    public void onExchangeChange(ItemEvent itemEvent) {
    }

    /**
     * onMarketSegmentChange method comment.
     */
    public void onMarketSegmentChange(ItemEvent itemEvent) {
    }

    /**
     * onCurrencyChange method comment.
     */
    public void onCurrencyChange(ItemEvent itemEvent) {
    }

    /**
     * onSpreadTypeChange method comment.
     */
    public void onSpreadTypeChange(ItemEvent itemEvent) {
        // Unlike onSymbolChanged, this handler does not check for null, so changing the order type
        // before addOrderInterface is called throws an exception.
        OrderInterface.spreadTypeChange();

    }

    /**
     * onBuySellChange method comment.
     */
    public void onBuySellChange(ItemEvent itemEvent, int leg) {
        // Only the leg number is passed on. The handler reads the new selection from the form
        // through the getters.
        OrderInterface.buySellChange(leg);
        
    }

    /**
     * onInstrumentChange method comment.
     */
    public void onInstrumentChange(ItemEvent itemEvent, int leg) {
        OrderInterface.instrumentChange(leg);
    }

    /**
     * onSymbolChanged method comment.
     */
    public void onSymbolChanged(TextEvent textEvent, int leg) {
        // Text events can fire when code sets a symbol's text before a handler is attached, and
        // this early return covers that case.
        if (OrderInterface == null) {
            return;
        }
        OrderInterface.symbolChanged(leg);
        
    }

    /**
     * onExpiryChange method comment.
     */
    public void onExpiryChange(ItemEvent itemEvent, int leg) {
    }

    /**
     * onTermChange method comment.
     */
    public void onTermChange(ItemEvent itemEvent) {
    }

    /**
     * Return the chcTradingAccount property value.
     */
    public Choice getchcTradingAccount() {
        if (chcTradingAccount == null) {
            chcTradingAccount = new java.awt.Choice();
        }
        return chcTradingAccount;
    }

    /**
     * Return the chcDeliveryTerms property value.
     */
    public Choice getchcDeliveryTerms() {
        if (chcDeliveryTerms == null) {
            chcDeliveryTerms = new java.awt.Choice();
        }
        return chcDeliveryTerms;
    }

    public void keyPressed(KeyEvent e) {
        int leg=0;
        // The selected order type picks the quantity field that reacts to arrow keys: SPREAD gives
        // leg 1, 2L gives 2 and 3L gives 3. If none of these match, leg stays 0, which the getters
        // treat as leg 3.
        String val = getChLeg2Or3().getSelectedItem().trim();
        if(val.equalsIgnoreCase("SPREAD"))
            leg=1;
        if(val.equalsIgnoreCase("2L"))
            leg=2;
        if(val.equalsIgnoreCase("3L"))
            leg=3;
        try {
            // Keys pressed in the quantity field of any other leg are ignored.
            if (e.getSource() == getTxtTotQty(leg)) {
                // The step depends on the exchange. On FONSE or NCDEX it is marketLotQuantity,
                // otherwise Down and Up move by 1. For example, NCDEX with a lot of 50 and text
                // "100" gives 50 after Down.
                if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                    getTxtTotQty(leg).selectAll();
                    // Down only lowers a positive value. With a step larger than the value, for
                    // example 30 with a lot of 50, the result can go below zero.
                    if (Integer.parseInt(getTxtTotQty(leg).getText()) > 0) {
                        getTxtTotQty(leg).setText(
                                String.valueOf(
                                Integer.parseInt(getTxtTotQty(leg).getText())
                                - ((getChExchange().getSelectedItem().equalsIgnoreCase("FONSE")
                                || getChExchange().getSelectedItem().equalsIgnoreCase("NCDEX"))
                                ? marketLotQuantity : 1)));
                    }
                } else if (e.getKeyCode() == KeyEvent.VK_UP) {
                    getTxtTotQty(leg).selectAll();
                    // Up has no upper bound. The value comes from Integer.parseInt, so the sum can
                    // overflow past the int range.
                    getTxtTotQty(leg).setText(
                            String.valueOf(
                            Integer.parseInt(getTxtTotQty(leg).getText())
                            + ((getChExchange().getSelectedItem().equalsIgnoreCase("FONSE")
                            || getChExchange().getSelectedItem().equalsIgnoreCase("NCDEX"))
                            ? marketLotQuantity : 1)));
                } else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
                    getTxtTotQty(leg).selectAll();
                    // Left needs the value to be above 10. Off FONSE and NCDEX it subtracts 10, so
                    // 25 becomes 15, while 10 or less is left unchanged.
                    if (Integer.parseInt(getTxtTotQty(leg).getText()) > 10) {
                        getTxtTotQty(leg).setText(
                                String.valueOf(
                                Integer.parseInt(getTxtTotQty(leg).getText())
                                - ((getChExchange().getSelectedItem().equalsIgnoreCase("FONSE")
                                || getChExchange().getSelectedItem().equalsIgnoreCase("NCDEX"))
                                ? marketLotQuantity : 10)));
                    }
                } else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {

                    getTxtTotQty(leg).selectAll();
                    // On other exchanges Right adds 10, for example 15 becomes 25. On FONSE and
                    // NCDEX it adds marketLotQuantity.
                    getTxtTotQty(leg).setText(
                            String.valueOf(
                            Integer.parseInt(getTxtTotQty(leg).getText())
                            + ((getChExchange().getSelectedItem().equalsIgnoreCase("FONSE")
                            || getChExchange().getSelectedItem().equalsIgnoreCase("NCDEX"))
                            ? marketLotQuantity : 10)));
                }
            }

        } catch (Exception ex) {
            // Any failure resets the field to "0". This includes non-numeric or blank text, such
            // as the leftover spaces, or a missing exchange selection.
            getTxtTotQty(leg).setText("0");
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }
}
