/*
 * Shows a dialog that computes a futures fair value from a spot price, an interest rate, a
 * dividend yield and the days left until a chosen expiry. The exchange list comes from the
 * applet's parameters. Expiry dates are fetched over HTTP for the selected exchange and typed
 * contract when the contract field loses focus or when setValues asks for them. Calculate, or
 * Enter from any control, runs doValidation and then calculateFairVal, which uses findDiff to turn
 * the selected expiry text into a day count. Messages go both to the dialog's own status label and
 * to the applet's shared status bar, and inputs are cleared each time the dialog is shown.
 */
package com.belmebex.mp2kmobile;

import com.belmebex.util.dataurl.DataURL;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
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
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Registers itself as the action, item, focus and key listener of its controls, so the event
 * methods below dispatch on the event source, the action command or the key code.
 */
public class FutureCalculator extends WindowDialog implements ActionListener,
		ItemListener, FocusListener, KeyListener {

	private static final long serialVersionUID = 1L;

	private Panel topPanel = null;
	private Panel middlePanel = null;
	private Panel bottomPanel = null;

	private java.awt.Label lblExpDate = null;
	private java.awt.Label lblUnderlying = null;
	private java.awt.Label lblIntRate = null;
	private java.awt.Label lblSpotVal = null;
	private java.awt.Label lblDivYield = null;
	private java.awt.Label lblFairVal = null;

	private java.awt.Label lblStatus = null;

	private Label lblExchange = null;
	private Choice chcExchange = null;

	private Label lblSymbol = null;
	protected TextField txtSymbol = null;

    protected Choice chcExpDate = null;
	private TextField txtFldIntRate = null;
	private TextField txtFldSpotVal = null;
	private TextField txtFldDivYield = null;
	private TextField txtFldFairVal = null;

	private Button btnCalculate = null;
	private Button btnReset = null;
	private Button btnCancel = null;
	private MPApplet mpApplet = null;
	private String ExpiryDatesList = null;
	/**
	 * Used both for the fixed dialog size and for centring it, so the two stay consistent.
	 */
	private static int WIDTH = 250;
	private static int HEIGHT = 320;
	/**
	 * Formats in the default locale. Its fraction and grouping options are set just before each
	 * use in calculateFairVal.
	 */
	NumberFormat nf = NumberFormat.getInstance();

	public FutureCalculator(final Frame parent, MPApplet mpApplet) {
		super(parent, true,mpApplet);
		setTitle("Future Calculator");
		this.mpApplet = mpApplet;
		addWindowListener(new WindowEventAdapter(this, mpApplet));
		addKeyListener(this);
		setSize(WIDTH, HEIGHT);
		// Centres the dialog on screen; on a screen 1280 pixels wide, x is (1280 - 250) / 2 = 515.
		setLocation(
				(getToolkit().getScreenSize().width - WIDTH) / 2,
				(getToolkit().getScreenSize().height - HEIGHT) / 2);
		setResizable(false);
		initialize();
	
	}

	private void initialize() {
		topPanel = new Panel();
		topPanel.add(new java.awt.Label(" Future Calculator "));

		middlePanel = new Panel();
		// With no layout manager, the setBounds calls below place each label and control
		// absolutely, in rows 30 pixels apart, inside the fixed, non-resizable dialog.
		middlePanel.setLayout(null);

		lblExchange = new Label("Exchange");
		chcExchange = new Choice();
		chcExchange.addKeyListener(this);
		chcExchange.addItemListener(this);
		chcExchange.addFocusListener(this);

		lblSymbol = new Label("Contract");
		txtSymbol = new TextField();
		txtSymbol.addKeyListener(this);
		txtSymbol.addFocusListener(this);
		
		lblExpDate = new java.awt.Label("Expiry Date", java.awt.Label.LEFT);	
        chcExpDate = new Choice();
		chcExpDate.addKeyListener(this);
		chcExpDate.addItemListener(this);
		chcExpDate.addFocusListener(this);

		lblIntRate = new java.awt.Label("Interest Rate %", java.awt.Label.LEFT);
		txtFldIntRate = new TextField();
		txtFldIntRate.addKeyListener(this);
		txtFldIntRate.addFocusListener(this);

		lblSpotVal = new java.awt.Label("Spot Value", java.awt.Label.LEFT);
		txtFldSpotVal = new TextField();
		txtFldSpotVal.addKeyListener(this);
		txtFldSpotVal.addFocusListener(this);

		lblDivYield = new java.awt.Label("Dividend Yield %",
				java.awt.Label.LEFT);
		txtFldDivYield = new TextField();
		txtFldDivYield.addKeyListener(this);
		txtFldDivYield.addFocusListener(this);

		lblFairVal = new java.awt.Label("Fair Value", java.awt.Label.LEFT);
		txtFldFairVal = new TextField();
		// Enabled but not editable, so the result can still be selected and still delivers key
		// events such as Enter and Escape to keyPressed.
		txtFldFairVal.setEnabled(true);
		txtFldFairVal.setEditable(false);
		txtFldFairVal.setBackground(Color.gray);
		txtFldFairVal.setForeground(Color.BLUE);
		txtFldFairVal.addKeyListener(this);

		middlePanel.add(lblExchange);
		middlePanel.add(chcExchange);
		
		middlePanel.add(lblSymbol);
		middlePanel.add(txtSymbol);
		
		middlePanel.add(lblExpDate);
		middlePanel.add(chcExpDate);
		
		middlePanel.add(lblSpotVal);
		middlePanel.add(txtFldSpotVal);
		
		middlePanel.add(lblIntRate);
		middlePanel.add(txtFldIntRate);
		
		middlePanel.add(lblDivYield);
		middlePanel.add(txtFldDivYield);
		
		middlePanel.add(lblFairVal);
		middlePanel.add(txtFldFairVal);

		lblExchange.setBounds(2, 5, 100, 20);
		chcExchange.setBounds(105, 5, 100, 20);
		
		lblSymbol.setBounds(2, 35, 100, 20);
		txtSymbol.setBounds(105, 35, 100, 20);
		
		lblExpDate.setBounds(2, 65, 100, 20);
		chcExpDate.setBounds(105, 65, 100, 20);		

		lblSpotVal.setBounds(2, 95, 100, 20);
		txtFldSpotVal.setBounds(105, 95, 100, 20);

		lblIntRate.setBounds(2, 125, 100, 20);
		txtFldIntRate.setBounds(105, 125, 100, 20);

		lblDivYield.setBounds(2, 155, 100, 20);
		txtFldDivYield.setBounds(105, 155, 100, 20);

		lblFairVal.setBounds(2, 185, 100, 20);
		txtFldFairVal.setBounds(105, 185, 100, 20);
		
		

		bottomPanel = new Panel();
		bottomPanel.setLayout(new BorderLayout());

		btnCalculate = new Button();
		btnCalculate.addActionListener(this);
		btnCalculate.addFocusListener(this);
		btnCalculate.addKeyListener(this);
		btnCalculate.setBackground(
				mpApplet.receiveParams.getTradingReportColor("ButtonBG"));
		btnCalculate.setForeground(
				mpApplet.receiveParams.getTradingReportColor("ButtonFG"));
		// No action command is set, so AWT reports the label as the command, and actionPerformed
		// matches on these exact label texts.
		btnCalculate.setLabel("Calculate");

		btnReset = new Button();
		btnReset.addActionListener(this);
		btnReset.addFocusListener(this);
		btnReset.addKeyListener(this);
		btnReset.setBackground(
				mpApplet.receiveParams.getTradingReportColor("ButtonBG"));
		btnReset.setForeground(
				mpApplet.receiveParams.getTradingReportColor("ButtonFG"));
		btnReset.setLabel("Reset");

		btnCancel = new Button();
		btnCancel.addActionListener(this);
		btnCancel.addFocusListener(this);
		btnCancel.addKeyListener(this);
		btnCancel.setBackground(
				mpApplet.receiveParams.getTradingReportColor("ButtonBG"));
		btnCancel.setForeground(
				mpApplet.receiveParams.getTradingReportColor("ButtonFG"));
		btnCancel.setLabel("Cancel");

		lblStatus = new Label("");
		lblStatus.setBounds(2, 245, 140, 20);
		lblStatus.setBackground(Color.white);
		lblStatus.setForeground(Color.gray);

		Panel btnPanel = new Panel(new GridLayout(1, 3));
		btnPanel.add(btnCalculate);
		btnPanel.add(btnReset);
		btnPanel.add(btnCancel);
		bottomPanel.add(btnPanel);
		bottomPanel.add(btnPanel, BorderLayout.NORTH);
		bottomPanel.add(lblStatus, BorderLayout.SOUTH);

		this.setLayout(new BorderLayout());
		this.setFont(new Font("Arial", Font.BOLD, 12));
		this.add(topPanel, BorderLayout.NORTH);
		this.add(middlePanel, BorderLayout.CENTER);
		this.add(bottomPanel, BorderLayout.SOUTH);
	}

	/**
	 * A non-empty optType only reloads the expiry dates for the current exchange and contract. A
	 * non-empty expiryDate instead clears the inputs, leaves that date as the only choice and puts
	 * offerPrice into the spot field. With neither, the expiry list is reloaded.
	 */
	public void setValues(String optType, String expiryDate, String offerPrice) {
		if(optType!=null && optType.trim().length()>0){
			fillchcExpDate(chcExchange.getSelectedItem(),txtSymbol.getText());
			return;
		}
		if(expiryDate!=null && expiryDate.trim().length()>0){
			clearAll();
			chcExpDate.removeAll();
			chcExpDate.addItem(expiryDate);
			txtFldSpotVal.setText(offerPrice);
			
			// Focus goes to the first field still to be filled: the interest rate if a spot price
			// arrived, otherwise the spot field.
			if (txtFldSpotVal != null && txtFldSpotVal.getText().trim().length() > 0)
				txtFldIntRate.requestFocus();
			else
				txtFldSpotVal.requestFocus();
			
		}else 
			fillchcExpDate(chcExchange.getSelectedItem(),txtSymbol.getText());
	}
	
	/**
	 * Replaces the expiry choices with the server's answer for one exchange and ticker. The reply
	 * is split on "~" and each token is upper-cased. Any exception is swallowed, and a null
	 * exchange returns at once.
	 */
	public void fillchcExpDate(String exchg,String ticker){
		if(exchg==null)return;			
	
		DataURL dataURL = null;
		try {
			
            // The ticker is URL-encoded with the platform default charset by the one-argument
            // encode; the exchange is appended as given.
            dataURL = new DataURL(mpApplet.tradingCalls.
                    receiveParams.getExpiryDateURL.trim() + "?"+ "symbol="+URLEncoder.encode(ticker)+ "&Exchange="+exchg, null);
			// A failed request returns before the list is touched, so the earlier choices stay.
			if (!dataURL.executeURL())
				return;
			String dataString = dataURL.GetValues();

			if (dataString != null) {

				// The list is cleared only once a non-null reply exists. A reply with no tokens
				// therefore leaves the choice empty, which doValidation later reports as no expiry
				// date.
				chcExpDate.removeAll();
				StringTokenizer st = new StringTokenizer(dataString.trim(), "~");
				if (st.countTokens() > 0) {
					String tmp;
					while (st.hasMoreTokens()) {
						tmp = st.nextToken();
						chcExpDate.addItem(tmp.toUpperCase());
					}

				} else
					return;
			}
				
		} catch (Exception e) {
		}

	}
	/**
	 * Computes spot * e^(((r - q) / 100) / 365 * days). For example, spot 100, rate 10, yield 0
	 * and 365 days give 100 * e^0.1, about 110.5171.
	 */
	private void calculateFairVal() {
		double divYldVal = 0.0;

		// An empty field counts as 0. doValidation has already rejected empty required fields when
		// this runs from Calculate or Enter.
		double spotVal = ((txtFldSpotVal.getText().trim().length() > 0)) ? Double
				.valueOf(txtFldSpotVal.getText().trim()).doubleValue()
				: 0.0;

		double intRate = ((txtFldIntRate.getText().trim().length() > 0)) ? Double
				.valueOf(txtFldIntRate.getText().trim()).doubleValue()
				: 0.0;

		// This commodity-exchange list is repeated in doValidation and itemStateChanged. All three
		// must list the same names, or the dividend-yield field would be required, disabled or
		// ignored inconsistently.
		if (chcExchange.getSelectedItem().equalsIgnoreCase("MCX")|| 
				chcExchange.getSelectedItem().equalsIgnoreCase("NCDEX")||
				chcExchange.getSelectedItem().equalsIgnoreCase("NMCE")||
				chcExchange.getSelectedItem().equalsIgnoreCase("ACE"))
			divYldVal = 0.0;
		else
			divYldVal = ((txtFldDivYield.getText().trim().length() > 0)) ? Double
				.valueOf(txtFldDivYield.getText().trim()).doubleValue()
				: 0.0;

		int diff = findDiff();
		if (diff == -1) {
			mpApplet.tradingCalls.showStatus.setMessage("Expiry Date is not valid");
			lblStatus.setText("Expiry Date is not valid");
			return;
		}

		// Converts the yearly percentages to a daily rate on a 365-day year and scales it by the
		// day count; a rate of 8, a yield of 2 and 73 days give (0.06 / 365) * 73 = 0.012.
		double temp = (((intRate / 100.0) - (divYldVal / 100.0)) / 365.0)
				* diff;

		double fairVal = spotVal * Math.pow(Math.E, temp);
		// Allows at most four decimals and drops grouping separators, so 1234.56789 is shown as
		// 1234.5679.
		nf.setMaximumFractionDigits(4);
		nf.setGroupingUsed(false);
		String tmp = nf.format(fairVal);
		txtFldFairVal.setText(tmp);
		mpApplet.tradingCalls.showStatus.setMessage("");
		lblStatus.setText("");

	}

	/**
	 * Returns the whole days from today's midnight to the selected expiry's midnight, or -1 when
	 * the text lacks the expected separators. The text is read as a day, a month abbreviation and
	 * a year, separated by "/" or "-".
	 */
	private int findDiff() {
		Date dt = new Date();
		// currentdate
		int cDate = dt.getDate();
		int cMonth = dt.getMonth() + 1;
		int cYear = dt.getYear() + 1900;

		int difInDays = -1;
		int idx = -1;
		// doValidation has already checked that the choice has items, so a selection exists.
		String date = (chcExpDate.getSelectedItem()).trim();

		// get day before "/" in expiry day
		String tmp = date = date.substring(idx + 1);
		// The day is the text before the first "/" or, failing that, the first "-".
		if ( ((idx = tmp.indexOf("/")) == -1)&&((idx = tmp.indexOf("-")) == -1))
			return -1;
		tmp = tmp.substring(0, idx).trim();
		int eDate = Integer.parseInt(tmp);
		// get the month between // ie /DEC/
		if ( ((idx = date.indexOf("/")) == -1)&&((idx = date.indexOf("-")) == -1))
			return -1;
		tmp = date.substring(idx + 1);
		if (((idx = date.indexOf("/")) == -1)&&((idx = date.indexOf("-")) == -1))
			return -1;
		// Keeps idx + 1 characters after the first separator. With a two-digit day the separator
		// is at index 2, so "25-DEC-..." yields "DEC".
		tmp = tmp.substring(0, (idx + 1));

		// An unrecognised abbreviation gives -1 here, which then becomes month index -2 in the
		// Date built below.
		int eMonth = getMonthNo(tmp);

		// get the Year between substring after // ie after /DEC/
		tmp = date.substring(idx + 1);
		if (((idx = tmp.indexOf(" ")) == -1)&&((idx = tmp.indexOf("-")) == -1)&&((idx = tmp.indexOf("/")) == -1))
			return -1;
		tmp = tmp.substring(idx + 1).trim();
		// (cYear / 100) * 100 is the current century's base, so a two-digit year field such as 7
		// becomes that base plus 7.
		int eYear = Integer.parseInt(tmp)
				+ ((cYear / 100) * 100);

		// Both dates are built the same way, converting the 1-based month to the 0-based month
		// that Date expects.
		Date startDate = new Date(cYear - 1900, cMonth - 1, cDate, 0, 0, 0);
		Date expiryDate = new Date(eYear - 1900, eMonth - 1, eDate, 0, 0, 0);

		// Dividing the millisecond gap by 86,400,000 truncates toward zero, so any fraction of a
		// day is dropped.
		long daysDiff = expiryDate.getTime() - startDate.getTime();
		difInDays = (int) (daysDiff / (1000 * 60 * 60 * 24));
		return difInDays;
	}

	/**
	 * Maps a trimmed, case-insensitive three-letter English month abbreviation to 1 through 12.
	 * Null, blank or any other text gives -1.
	 */
	private int getMonthNo(String mon) {
		int month = -1;
		if ((mon == null) || (mon.trim().length() <= 0)) {
			return month;
		}
		if (mon.trim().equalsIgnoreCase("JAN")) {
			month = 1;
		}
		if (mon.trim().equalsIgnoreCase("FEB")) {
			month = 2;
		}
		if (mon.trim().equalsIgnoreCase("MAR")) {
			month = 3;
		}
		if (mon.trim().equalsIgnoreCase("APR")) {
			month = 4;
		}
		if (mon.trim().equalsIgnoreCase("MAY")) {
			month = 5;
		}
		if (mon.trim().equalsIgnoreCase("JUN")) {
			month = 6;
		}
		if (mon.trim().equalsIgnoreCase("JUL")) {
			month = 7;
		}
		if (mon.trim().equalsIgnoreCase("AUG")) {
			month = 8;
		}
		if (mon.trim().equalsIgnoreCase("SEP")) {
			month = 9;
		}
		if (mon.trim().equalsIgnoreCase("OCT")) {
			month = 10;
		}
		if (mon.trim().equalsIgnoreCase("NOV")) {
			month = 11;
		}
		if (mon.trim().equalsIgnoreCase("DEC")) {
			month = 12;
		}
		return month;

	}

	/**
	 * Empties every input and the result, and clears both the dialog label and the applet status
	 * bar; the expiry choices and the exchange are left as they are.
	 */
	public void clearAll() {
		txtFldIntRate.setText("");
		txtFldSpotVal.setText("");
		txtFldDivYield.setText("");
		txtFldFairVal.setText("");
		txtFldIntRate.selectAll();
		txtFldSpotVal.selectAll();
		txtFldDivYield.selectAll();
		txtFldFairVal.selectAll();
		lblStatus.setText("");
		mpApplet.tradingCalls.showStatus.setMessage("");
	}
	/**
	 * Checks the inputs in screen order and stops at the first problem, reporting it in both
	 * status places. The expiry list must be non-empty, the interest rate must be 0 to 99.99 and
	 * the spot value 0 to 99999999.99. The dividend yield must be 0 to 99.99 unless the exchange
	 * is a commodity exchange.
	 */
	private boolean doValidation(){
		String tmp = null;
		double val=0;
		try{
			if(chcExpDate.getItemCount()==0){
				mpApplet.tradingCalls.showStatus.setMessage("Expiry Date is not available");
				lblStatus.setText("Expiry Date not available");
				chcExpDate.requestFocus();
				return false;
			}
			if ((txtFldIntRate == null)|| (txtFldIntRate.getText().trim().length() <= 0)) {
				mpApplet.tradingCalls.showStatus.setMessage("Fill the Interest Rate");
				lblStatus.setText("Fill the Interest Rate");
				txtFldIntRate.selectAll();
				txtFldIntRate.requestFocus();
				return false;
			}
			// Names the field about to be parsed so the catch block can say which one was not
			// numeric.
			tmp = "Interest Rate";	
			// Focus moves to the field before it is parsed, so a parse failure leaves the cursor
			// on the offending field.
			txtFldIntRate.requestFocus();
			val=Double.valueOf(txtFldIntRate.getText().trim());
			if(val<0 || val>99.99){
				mpApplet.tradingCalls.showStatus.setMessage("Enter value between 0 to 99.99");
				lblStatus.setText("Enter value between 0 to 99.99");
				txtFldIntRate.selectAll();				
				return false;
			}
			
			if ((txtFldSpotVal == null)|| (txtFldSpotVal.getText().trim().length() <= 0)) {
				mpApplet.tradingCalls.showStatus.setMessage("Fill the Spot Value");
				lblStatus.setText("Fill the Spot Value");
				txtFldSpotVal.selectAll();
				txtFldSpotVal.requestFocus();
				return false;				
			}
			tmp = "Spot Value";
			txtFldSpotVal.requestFocus();
			val=Double.valueOf(txtFldSpotVal.getText().trim());
			if(val<0 ||val>99999999.99){
				mpApplet.tradingCalls.showStatus.setMessage("Enter value between 0 to 99999999.99");
				lblStatus.setText("Enter value between 0 to 99999999.99");
				txtFldSpotVal.selectAll();				
				return false;
			}
			
			// For commodity exchanges the dividend-yield field is disabled and ignored by
			// calculateFairVal, so it is not checked.
			if(chcExchange.getSelectedItem().equalsIgnoreCase("MCX")|| 
					chcExchange.getSelectedItem().equalsIgnoreCase("NCDEX")||
					chcExchange.getSelectedItem().equalsIgnoreCase("NMCE")||
					chcExchange.getSelectedItem().equalsIgnoreCase("ACE")){		
				// commodity exchanges have no dividend yield
			}else{	
				if ((txtFldDivYield == null)|| (txtFldDivYield.getText().trim().length() <= 0)) {
					mpApplet.tradingCalls.showStatus.setMessage("Fill the Dividend Yield%");
					lblStatus.setText("Fill the Dividend Yield%");
					txtFldDivYield.selectAll();
					txtFldDivYield.requestFocus();
					return false;				
				}
				tmp = "Dividend Yield%";
				txtFldDivYield.requestFocus();
				val=Double.valueOf(txtFldDivYield.getText().trim());					
				if(val<0 ||val>99.99){
					mpApplet.tradingCalls.showStatus.setMessage("Enter value between 0 to 99.99");
					lblStatus.setText("Enter value between 0 to 99.99");
					txtFldDivYield.selectAll();				
					return false;
				}
			}
			return true;
		}catch(Exception e){
			mpApplet.tradingCalls.showStatus.setMessage(tmp+" should be a numeric value");
			lblStatus.setText(tmp+" should be a numeric value");
			return false;
		}		
	}

	/**
	 * Each showing starts from empty inputs, with the cursor in the spot field.
	 */
	public void show() {
		super.show();
		clearAll();
		txtFldSpotVal.requestFocus();
	}

	/**
	 * Runs on hide as well as show, so the inputs are cleared either way.
	 */
	public void setVisible(boolean isVisible) {
		super.setVisible(isVisible);
		clearAll();
		txtFldSpotVal.requestFocus();
	}

	/**
	 * Any action resets the window manager's timer when one exists, then dispatches on the button
	 * label.
	 */
	public void actionPerformed(ActionEvent aE) {
		if (mpApplet.windowManager != null)
			mpApplet.windowManager.resetTimer();
		if (aE.getActionCommand().equalsIgnoreCase("Calculate")) {
			if(doValidation())
				calculateFairVal();
		}
		if (aE.getActionCommand().equalsIgnoreCase("Reset")) {
			clearAll();
			txtFldIntRate.requestFocus();

		}
		if (aE.getActionCommand().equalsIgnoreCase("Cancel")) {
			// Disposing closes the dialog; focus then returns to whatever the window manager last
			// had selected.
			this.dispose();
			lblStatus.setText("");
			mpApplet.windowManager.requestFocusOnLastSelectedObject();
		}
	}

	@Override
	public void itemStateChanged(ItemEvent iE) {
		if (mpApplet.windowManager != null)
			mpApplet.windowManager.resetTimer();
		// Choosing a commodity exchange empties and disables the dividend-yield field; any other
		// exchange re-enables it.
		if (iE.getSource() == chcExchange) {
			if (chcExchange.getSelectedItem().equalsIgnoreCase("MCX")||
					chcExchange.getSelectedItem().equalsIgnoreCase("NCDEX")||
					chcExchange.getSelectedItem().equalsIgnoreCase("NMCE")||
					chcExchange.getSelectedItem().equalsIgnoreCase("ACE")) {
				txtFldDivYield.setText("");
				txtFldDivYield.setEnabled(false);
			}else{
				txtFldDivYield.setEnabled(true);
			}
		}
	}

	@Override
	public void focusLost(FocusEvent fE) {
		// Removes the highlight left by focusGained's selectAll when the cursor leaves a text
		// field.
		if (fE.getSource() instanceof TextField) {
			TextField f = (TextField) fE.getSource();
			f.setSelectionStart(0);
			f.setSelectionEnd(0);
		}
		// Leaving the contract field is what loads the expiry dates for the typed contract on the
		// selected exchange.
		if(fE.getSource()== txtSymbol)
			fillchcExpDate(chcExchange.getSelectedItem(),txtSymbol.getText());
	}

	@Override
	public void focusGained(FocusEvent fE) {
		if (fE.getSource() instanceof TextField) {
			TextField f = (TextField) fE.getSource();
			f.selectAll();
		}
	}

	@Override
	public void keyTyped(KeyEvent kE) {
	}

	@Override
	public void keyPressed(KeyEvent kE) {
		if (mpApplet.windowManager != null)
			mpApplet.windowManager.resetTimer();
		// Key code 27 is Escape, which closes the dialog just as Cancel does.
		if (kE.getKeyCode() == 27) {
			this.dispose();
			lblStatus.setText("");
			mpApplet.windowManager.requestFocusOnLastSelectedObject();
		}

		// Key code 10 is Enter; pressed on the Reset or Cancel button it acts like a click there.
		if (kE.getSource() == btnReset && kE.getKeyCode() == 10) {
			clearAll();
			txtFldIntRate.requestFocus();
		}

		if (kE.getSource() == btnCancel && kE.getKeyCode() == 10) {
			this.dispose();

			lblStatus.setText("");
			mpApplet.windowManager.requestFocusOnLastSelectedObject();
		}
		// Enter from any component, including the Reset and Cancel buttons handled above, also
		// runs validation and the calculation.
		if (kE.getKeyCode() == 10) {
			if(doValidation())
				calculateFairVal();
		}
		// Ctrl+F1 (key code 112) opens this dialog's help page.
		if (kE.getKeyCode() == 112&&kE.isControlDown()) { // to open help
			mpApplet.openHelp("Future Calculator");
			return;
		}

	}

	@Override
	public void keyReleased(KeyEvent kE) {
	}
	
	
	/**
	 * Fills the exchange choice from the "^"-separated list in the applet parameters, trimming
	 * names and skipping repeats. For example, "NSE^BSE^MCX^NSE" yields the items FONSE and MCX.
	 */
	public void fillExchnageInFutureCalc(){
		if(mpApplet.receiveParams.exchangeList==null) return;
		ArrayList<String> arrExchg=new ArrayList<String>();
		StringTokenizer stExch=new StringTokenizer(mpApplet.receiveParams.exchangeList, "^");
		chcExchange.removeAll();
		while(stExch.hasMoreTokens()){
			String exchange=stExch.nextToken().trim();
			if(!arrExchg.contains(exchange)){
				arrExchg.add(exchange);
				// NSE and BSE are never listed under their own names.
				if(!exchange.trim().equalsIgnoreCase("NSE") && !exchange.trim().equalsIgnoreCase("BSE"))
					chcExchange.addItem(exchange);			
			    // The first NSE adds a FONSE item once, and recording FONSE as seen also keeps a
			    // later literal FONSE token from being added twice.
			    if(exchange.equalsIgnoreCase("NSE")&& !arrExchg.contains("FONSE")){			    	
			    	chcExchange.addItem("FONSE");			    	
			        arrExchg.add("FONSE");
			    }
			}
		}
	}

}
