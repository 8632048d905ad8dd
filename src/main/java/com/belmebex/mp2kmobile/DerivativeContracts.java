/*
 * Shows a modal picker of futures or options contracts for one ticker. showContracts fetches a
 * list of records from the configured address, and updateList parses them into ContractList
 * entries keyed by their display label and fills the list. Picking a label copies that record into
 * the read-only fields. OK packs the chosen record into one '^'-joined string and closes the
 * dialog, while Cancel or closing the window leaves the result null. Callers read the result
 * through getSelectedRow once the dialog is gone.
 */
package com.belmebex.mp2kmobile;

import com.belmebex.util.dataurl.DataURL;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.StringTokenizer;

public class DerivativeContracts extends Dialog implements ActionListener,
		ItemListener {

	private static final long serialVersionUID = 1L;
	private Button okBtn, cancelBtn;
	private List choiceContract;
	private TextField txtExpiryDate, txtStrikePrice, txtOptionStyle, txtLotSize;
	private Label lblContract, lblExpiryDate, lblStrikePrice, lblStyle,
			lblLotSize;
	/**
	 * Base address; showContracts appends the ticker and the FUTURE flag directly to it.
	 */
	private String address;
	/**
	 * Maps each list label, as uppercase text, to its parsed record; updateList, getSelectedItem
	 * and itemStateChanged all share it.
	 */
	private HashMap contractDetails;
	/**
	 * Dialog size in pixels, used both for setSize and for centering on screen.
	 */
	private int HEIGHT = 230;
	private int WIDTH = 300;
	/**
	 * Result of the dialog: null until OK succeeds, and reset by showContracts and cancel.
	 */
	private String contract;

	private MPApplet mpApplet;

	public DerivativeContracts(Frame parent, String url, MPApplet mpApplet) {

		super(parent, "Contract List", true);
		okBtn = null;
		cancelBtn = null;
		choiceContract = null;
		txtExpiryDate = null;
		txtStrikePrice = null;
		txtOptionStyle = null;
		txtLotSize = null;
		lblContract = null;
		lblExpiryDate = null;
		lblStrikePrice = null;
		lblStyle = null;
		lblLotSize = null;
		address = null;
		contractDetails = null;
		contract = null;
		this.mpApplet = null;

		setModal(true);
		// With no layout manager, each component below is placed only by its setBounds call: the
		// list on the left, the detail fields and buttons on the right.
		setLayout(null);
		this.address = url;
		this.mpApplet = mpApplet;

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent wE) {
				dispose();
			} // end of windowClosing( )
		} // end of WindowAdapter
		);

		setSize(WIDTH, HEIGHT);
		// Centers the dialog; on a 1024-pixel-wide screen x is (1024 - 300) / 2 = 362.
		setLocation(
				(getToolkit().getScreenSize().width - WIDTH) / 2,
				(getToolkit().getScreenSize().height - HEIGHT) / 2);
		setResizable(false);
		setModal(true);

		lblContract = new Label("Contract");
		lblContract.setBounds(10, 20, 160, 18);
		add(lblContract);

		choiceContract = new List(200);
		choiceContract.addItemListener(this);
		choiceContract.setBounds(10, 40, 160, 170);
		add(choiceContract);

		lblExpiryDate = new Label("ExpiryDate");
		lblExpiryDate.setBounds(180, 20, 100, 18);
		add(lblExpiryDate);

		txtExpiryDate = new TextField();
		txtExpiryDate.setBounds(180, 40, 100, 20);
		// The detail fields are disabled because they only echo the selected record.
		txtExpiryDate.setEnabled(false);
		add(txtExpiryDate);

		lblStrikePrice = new Label("StrikePrice");
		lblStrikePrice.setBounds(180, 65, 100, 18);
		add(lblStrikePrice);

		txtStrikePrice = new TextField(20);
		txtStrikePrice.setBounds(180, 85, 100, 20);
		txtStrikePrice.setEnabled(false);
		add(txtStrikePrice);

		lblStyle = new Label("Option Style");
		lblStyle.setBounds(180, 110, 100, 18);
		add(lblStyle);

		txtOptionStyle = new TextField(3);
		txtOptionStyle.setEnabled(false);
		txtOptionStyle.setBounds(180, 130, 100, 20);
		add(txtOptionStyle);

		lblLotSize = new Label("Lot Size");
		lblLotSize.setBounds(180, 155, 100, 18);
		add(lblLotSize);

		txtLotSize = new TextField(3);
		txtLotSize.setEnabled(false);
		txtLotSize.setBounds(180, 175, 100, 20);
		add(txtLotSize);

		okBtn = new Button("Ok");
		okBtn.addActionListener(this);
		okBtn.setBounds(180, 200, 40, 20);
		add(okBtn);

		cancelBtn = new Button("Cancel");
		cancelBtn.addActionListener(this);
		cancelBtn.setBounds(230, 200, 40, 20);
		add(cancelBtn);
		// updateList and the listeners use this map, so it must exist before any list is loaded.
		contractDetails = new HashMap();
	}

	/**
	 * Loads the list for one ticker; a null ticker does nothing, and the previous result is
	 * cleared first so an old choice isn't returned. A failed fetch posts a status message and
	 * leaves the list as it was, and any exception is rethrown with a fixed prefix.
	 */
	public void showContracts(String ticker, boolean isFutures) throws Exception {
		if (ticker == null)
			return;
		contract = null;
		try {
			String tmp;
			DataURL dURL;
			String title;
			// The FUTURE flag is On for futures and Off for options; the same boolean also picks
			// the title and the label format in updateList.
			dURL = new DataURL(address + ticker + "&FUTURE="
					+ (isFutures ? "On" : "Off"), "");
			dURL.setDisplayInterface(mpApplet);
			if (!dURL.executeURL()) {
				mpApplet.showStatus
						.setMessage("Error While getting values : DerivativeContracts");
				return;
			}
			tmp = dURL.GetValues();
			title = isFutures ? "Futures Contract List for " + ticker
					: "Options Contract List for " + ticker;
			setTitle(title);
			updateList(tmp, isFutures);
		} catch (Exception e) {
			throw new Exception(
					"unable to get the contract list: contract Administrator "
							+ e.getLocalizedMessage());
		} // end of catch
	}

	/**
	 * Holds the five fields of one record as text, exactly as parsed.
	 */
	class ContractList {

		public String INSTRUMENTNAME;
		public String EXPIRYDATE;
		public String STRIKEPRICE;
		public String OPTIONTYPE;
		public String LOTSIZE;

		public ContractList(String iName, String eDate, String sPrice,
				String oType, String lSize) {

			this.INSTRUMENTNAME = iName;
			this.EXPIRYDATE = eDate;
			this.STRIKEPRICE = sPrice;
			this.OPTIONTYPE = oType;
			this.LOTSIZE = lSize;
		}
	}

	/**
	 * Builds the result from the selected label and returns false when nothing is selected, so OK
	 * leaves the dialog open. The output order is expiry^strike^type^instrument^lot, while the
	 * input has the instrument third.
	 */
	private boolean getSelectedItem() {
		String contractKey = "";
		contractKey = choiceContract.getSelectedItem();
		if (contractKey == null || contractKey.equalsIgnoreCase(""))
			return false;
		ContractList cList = (ContractList) contractDetails.get(contractKey
				.trim().toUpperCase());
		contract = "";
		contract = contract + cList.EXPIRYDATE + "^" + cList.STRIKEPRICE + "^"
				+ cList.OPTIONTYPE + "^" + cList.INSTRUMENTNAME + "^"
				+ cList.LOTSIZE;
		return true;
	}

	/**
	 * Rebuilds the list and clears the detail fields. Records are split on '#', and fields on '^'
	 * in the order expiry, strike, instrument, type, lot.
	 */
	public void updateList(String s, boolean isFutures) {

		StringTokenizer st1 = new StringTokenizer(s, "#");
		String contract = null;
		choiceContract.removeAll();
		txtExpiryDate.setText("");
		txtStrikePrice.setText("");
		txtOptionStyle.setText("");
		txtLotSize.setText("");

		while (st1.hasMoreTokens()) {

			StringTokenizer st = new StringTokenizer(st1.nextToken(), "^");
			// each record needs five fields
			if (st.countTokens() > 4) {

				// Tokens after the fifth are ignored; StringTokenizer merges adjacent delimiters,
				// so a record with an empty field has too few tokens and is dropped.
				String eDate = st.nextToken().trim();
				String sPrice = st.nextToken().trim();
				String iName = st.nextToken().trim();
				String oType = st.nextToken().trim();
				String lSize = st.nextToken().trim();

				ContractList cList = new ContractList(iName, eDate, sPrice,
						oType, lSize);
				// Futures are labelled by expiry alone, options by four fields joined with ':', so
				// D^100^N^CE^50 gives 'D:100:CE:50'. When two records share a label, the map keeps
				// the later record but the list shows the label twice.
				if (isFutures) {
					// EXP:DATE
					contract = eDate.trim().toUpperCase();
				} else {
					// OPTION
					// EXPIRY:STRIKEPRICE:OPTIONTYPE:LOTSIZE
					contract = eDate.trim().toUpperCase() + ":"
							+ sPrice.trim().toUpperCase() + ":"
							+ oType.trim().toUpperCase() + ":"
							+ lSize.trim().toUpperCase();
				}

				contractDetails.put(contract, cList);
				choiceContract.add(contract);
			} // end of if( )
		}
	}

	/**
	 * Cancel clears the result and closes; OK closes only if getSelectedItem produced a result.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == cancelBtn)
			cancel();
		if (e.getSource() == okBtn) {
			if (getSelectedItem() == false)
				return;
			else
				dispose();
		}
	}

	private void cancel() {
		contract = null;
		dispose();
	}

	public String getSelectedRow() {
		return contract;
	}

	/**
	 * Copies the selected record into the read-only fields, looking it up by the same trimmed
	 * uppercase key that updateList stored.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == choiceContract) {

			String contract = choiceContract.getSelectedItem().trim();
			ContractList cList = (ContractList) contractDetails.get(contract
					.trim().toUpperCase());

			txtExpiryDate.setText(cList.EXPIRYDATE);
			txtStrikePrice.setText(cList.STRIKEPRICE);
			txtOptionStyle.setText(cList.OPTIONTYPE);
			txtLotSize.setText(cList.LOTSIZE);
		}
	}
}
