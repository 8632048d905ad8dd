/*
 * Builds an AWT panel for entering an options exercise request and passes user actions on to an
 * attached OrderInterface. The constructor lays out the controls, wires the listeners and then
 * calls fillForm. Each getter creates its control on the first call and returns the same one
 * afterwards, so the layout code and the listener code share one instance. Button clicks, symbol
 * edits and exchange changes are routed to OrderInterface's submit, clear, symbolChanged and
 * changeExchange. A tracked text field has its contents selected when it gets focus and the
 * selection cleared when it loses focus.
 */
package com.belmebex.tradeanywhereexe.tradingui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.FlowLayout;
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
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

/**
 * The class is its own listener for four kinds of event, so each handler checks the event source
 * to tell the components apart.
 */
public class ExerciseForm extends Panel implements ActionListener, TextListener, FocusListener, ItemListener {
	private Choice chExchange;
	private Choice chInstrument;
	private Choice chOptType;
	private Choice chExpDate;
	private Choice chProClient;
	private Choice chAccRefCode;
	private Choice chWareHouse;
	private Choice chClientCode;

	private TextField txtTotQty;
	private TextField txtClientCode;
	private TextField txtSymbol;
	private TextField txtStkPrice;

	private Checkbox chbExercise, chbDontExercise;
	private Checkbox chbIsDemat;
	private CheckboxGroup chbgExercise;

	private Button btnSubmit;
	private Button btnCancel;
	private Label lblStatusBar;

	public Label lblWareHouse, lblOptType, lblStkPrice;
	/**
	 * Stays null until addOrderInterface is called; most of the delegating methods check for null
	 * and then do nothing.
	 */
	public OrderInterface OrderInterface = null;
	protected Label ivjlblQty = null;

	ExerciseForm() {
		initControls();
	}

	private void initControls() {
		Panel ivjp1 = new Panel();
		Panel ivjp2 = new Panel();
		Panel ivjp3 = new Panel();
		Panel ivjp4 = new Panel();

		// Two rows of five cells: the header labels fill the first row in order and the matching
		// inputs fill the second, so each input sits under its label; adding them in another order
		// would misalign them.
		ivjp1.setLayout(new GridLayout(2, 5, 2, 1));
		ivjp1.add(new Label("Instrument", Label.CENTER));
		ivjp1.add(new Label("Symbol", Label.CENTER));
		ivjp1.add(new Label("Exp Date", Label.CENTER));
		lblOptType = new Label("OptType", Label.CENTER);
		ivjp1.add(lblOptType);
		lblStkPrice = new Label("Strike Price", Label.CENTER);
		ivjp1.add(lblStkPrice);

		ivjp1.add(getChInstrument());
		ivjp1.add(getTxtSymbol());
		ivjp1.add(getChExpDate());
		ivjp1.add(getChOptType());
		ivjp1.add(getTxtStkPrice());

		// Same two-row scheme with four columns, with the two radio buttons in the first column,
		// one per row.
		ivjp2.setLayout(new GridLayout(2, 4, 2, 1));
		ivjp2.add(getChbExercise());
		ivjp2.add(getlblLotQty());
		ivjp2.add(new Label("Client Code", Label.CENTER));
		ivjp2.add(new Label("Trading Account", Label.CENTER));

		ivjp2.add(getChbDontExercise());
		ivjp2.add(getTxtTotQty());
		ivjp2.add(getTxtClientCode());
		ivjp2.add(getChcTradingAccount());

		ivjp3.setLayout(new FlowLayout());
		ivjp3.add(getBtnSubmit());
		ivjp3.add(getBtnCancel());
		ivjp3.add(new Label("  "));
		ivjp3.add(getChbIsDemat());
		ivjp3.add(new Label("  "));
		lblWareHouse = new Label("WareHouse");
		ivjp3.add(lblWareHouse);
		ivjp3.add(getchWareHouse());
		// The warehouse choice gets a single fixed entry here.
		getchWareHouse().addItem("AsianCERCInfoTech");

		// Stacks the three panels vertically; the stack goes in the BorderLayout center and the
		// status bar goes below it.
		ivjp4.setLayout(new GridLayout(3, 1));
		ivjp4.add(ivjp1);
		ivjp4.add(ivjp2);
		ivjp4.add(ivjp3);
		setLayout(new BorderLayout());
		add(ivjp4);
		add(getLblStatusBar(), BorderLayout.SOUTH);
		setBackground(Color.lightGray);
		// Sets x 200, y 200, a width of 500 and a height of 150 within the parent, which the
		// parent's layout manager may override.
		setBounds(200, 200, 500, 150);
		// Listeners are wired only after every control exists, because the wiring goes through the
		// same getters.
		initConnections();
		// OrderInterface is still null during construction, so this call does nothing until
		// fillForm is called again after addOrderInterface.
		fillForm();
		addFocusListenerToValidComponents();
	}

	public void initConnections() {
		getBtnSubmit().addActionListener(this);
		getBtnCancel().addActionListener(this);
		getTxtSymbol().addTextListener(this);
		getChExchange().addItemListener(this);
	}

	public void addOrderInterface(OrderInterface order) {
		OrderInterface = order;
	}

	public Choice getChExchange() {
		if (chExchange == null) {
			chExchange = new Choice();
		}
		return chExchange;
	}

	public Choice getChInstrument() {
		if (chInstrument == null) {
			chInstrument = new Choice();
		}
		return chInstrument;
	}

	public Choice getChOptType() {
		if (chOptType == null) {
			chOptType = new Choice();
		}
		return chOptType;
	}

	public TextField getTxtStkPrice() {
		if (txtStkPrice == null) {
			txtStkPrice = new TextField();
		}
		return txtStkPrice;
	}

	public TextField getTxtSymbol() {
		if (txtSymbol == null) {
			txtSymbol = new TextField();
		}
		return txtSymbol;
	}

	public Choice getChExpDate() {
		if (chExpDate == null) {
			chExpDate = new Choice();
		}
		return chExpDate;
	}

	/**
	 * The Trading Account choice is stored in the chProClient field.
	 */
	public Choice getChcTradingAccount() {
		if (chProClient == null) {
			chProClient = new Choice();
		}
		return chProClient;
	}

	public Choice getchWareHouse() {
		if (chWareHouse == null) {
			chWareHouse = new Choice();
		}
		return chWareHouse;
	}

	public TextField getTxtClientCode() {
		if (txtClientCode == null) {
			txtClientCode = new TextField();
		}
		return txtClientCode;
	}

	public Choice getChAccRefCode() {
		if (chAccRefCode == null) {
			chAccRefCode = new Choice();
		}
		return chAccRefCode;
	}

	public Choice getChcClientCode() {
		if (chClientCode == null) {
			chClientCode = new Choice();
		}
		return chClientCode;
	}

	public TextField getTxtTotQty() {
		if (txtTotQty == null) {
			txtTotQty = new TextField();
		}
		return txtTotQty;
	}

	public Button getBtnSubmit() {
		if (btnSubmit == null) {
			btnSubmit = new Button("Submit");
		}
		return btnSubmit;
	}

	public Button getBtnCancel() {
		if (btnCancel == null) {
			btnCancel = new Button("Clear");
		}
		return btnCancel;
	}

	public Checkbox getChbExercise() {
		if (chbExercise == null) {
			chbExercise = new Checkbox("Exercise", true, getChbgExercise());
		}
		return chbExercise;
	}

	public Checkbox getChbDontExercise() {
		if (chbDontExercise == null) {
			// Both radio buttons are created with state true in the same group, and AWT keeps only
			// the latest one selected; given initControls' order, Don't Exercise starts selected.
			chbDontExercise = new Checkbox("Don't Exercise", true, getChbgExercise());
		}
		return chbDontExercise;
	}

	public Checkbox getChbIsDemat() {
		if (chbIsDemat == null) {
			chbIsDemat = new Checkbox("Demat", false);
		}
		return chbIsDemat;
	}

	public CheckboxGroup getChbgExercise() {
		if (chbgExercise == null) {
			chbgExercise = new CheckboxGroup();

		}
		return chbgExercise;
	}

	public Label getLblStatusBar() {
		if (lblStatusBar == null) {
			lblStatusBar = new Label();
			lblStatusBar.setBackground(Color.white);
		}
		return lblStatusBar;
	}

	/**
	 * Only these four components get the select-on-focus handling; the other controls keep the
	 * default behavior.
	 */
	private void addFocusListenerToValidComponents() {
		getTxtSymbol().addFocusListener(this);
		getTxtTotQty().addFocusListener(this);
		getChExpDate().addFocusListener(this);
		getTxtStkPrice().addFocusListener(this);
	}

	public void focusGained(FocusEvent focusEvent) {
		// Temporary focus changes, such as switching to another window, are ignored so that the
		// selection is left as it is.
		if (focusEvent.isTemporary())
			return;

		// If the form itself gets focus while Total Qty is enabled, focus moves on to that field;
		// otherwise a text field that gets focus has its whole text selected, so typing replaces
		// it.
		if (focusEvent.getSource() instanceof ExerciseForm && getTxtTotQty().isEnabled())
			getTxtTotQty().requestFocus();
		else if (focusEvent.getSource() instanceof TextField) {
			TextField f = (TextField) focusEvent.getSource();
			f.selectAll();
		}
	}

	public void focusLost(FocusEvent focusEvent) {
		if (focusEvent.isTemporary())
			return;

		if (focusEvent.getSource() instanceof TextField) {
			TextField f = (TextField) focusEvent.getSource();
			// Setting both start and end to zero collapses the selection to the start of the text.
			f.setSelectionStart(0);
			f.setSelectionEnd(0);
		}
	}

	public void textValueChanged(TextEvent e) {
		// Runs on each change to the symbol text, so symbolChanged may be called many times while
		// the user types.
		if (e.getSource() == getTxtSymbol())
			onSymbolChanged(e);
	}

	public void onSymbolChanged(TextEvent textEvent) {
		if (OrderInterface == null)
			return;
		OrderInterface.symbolChanged();
	}

	public void actionPerformed(ActionEvent e) {

		// The sources are compared by identity with the getter results, which works because the
		// getters always return the same instance.
		if (e.getSource() == getBtnSubmit()) {
			submitForm();
		} else if (e.getSource() == getBtnCancel())
			cancelForm();

	}

	private void submitForm() {
		if (OrderInterface != null)
			OrderInterface.submit();
	}

	private void cancelForm() {
		if (OrderInterface != null)
			OrderInterface.clear();
	}

	public void fillForm() {
		if (OrderInterface != null)
			OrderInterface.initialize();
	}

	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == getTxtSymbol())
			onSymbolChange(e, 1);
		if (e.getSource() == getChExchange())
			onExchangeChange(e, 1);
	}

	public void onSymbolChange(ItemEvent itemEvent, int leg) {
		OrderInterface.symbolChanged();
	}

	public void onExchangeChange(ItemEvent itemEvent, int leg) {
		// There is no null check here, so OrderInterface must be attached before the exchange
		// choice changes selection.
		OrderInterface.changeExchange();
	}

	/**
	 * Return the lblQty property value.
	 * 
	 * @return Label
	 */
	public Label getlblLotQty() {
		// Built on the first call and reused after that; if building it throws, the field can stay
		// null or be only partly set up, and it is returned as it is.
		if (ivjlblQty == null) {
			try {
				ivjlblQty = new java.awt.Label();
				ivjlblQty.setName("lblQty");
				ivjlblQty.setText("         Total Qty");
			} catch (java.lang.Throwable ivjExc) {
				// errors while building the label are ignored
			}
		}
		return ivjlblQty;
	}
}
