/*
 * Shows a modal AWT dialog where the user enters an option's inputs: call or put, strike, spot,
 * days, interest rate, dividend yield, and either a volatility or a premium. It then shows delta,
 * gamma, theta, vega and rho in read-only fields. The Calculate button, or ENTER in any listening
 * component, runs doValidation and then calculateEuropean. Validation checks fields from top to
 * bottom and, in premium mode, first solves for implied volatility and writes it into the
 * volatility field. calculateEuropean converts percentages and days to fractions and passes them
 * to GBlackScholes, which calls the closed-form helpers built on ND and CND. Opening the dialog,
 * Reset and setValues clear the fields first, and button, checkbox and key events restart the
 * applet window manager's timer when one exists.
 */
package com.belmebex.mp2kmobile;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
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
import java.text.NumberFormat;

/**
 * OptionCalculator is a modal dialogue-box for calculating option Greeks, premium and implied volatility.
 */
public class OptionCalculator extends WindowDialog implements ActionListener, ItemListener, FocusListener, KeyListener {
  private static final long serialVersionUID = 1L;

  private Panel topPanel = null, middlePanel = null, bottomPanel = null;

  private Label lblOption = null, lblStyle = null, lblDelta = null, lblStkPrice = null, lblSpotPrice = null,lblGamma=null,
      lblIntRate = null, lblDivYield = null, lblTheta = null,lblNoOfDays=null, lblVega=null,lblRho=null;  

  private Label lblStatus = null;
  
  /**
   * Delta, gamma, theta, vega and rho are outputs made read-only in initialize. The other fields
   * take user input, and premium and volatility are enabled one at a time by the checkbox group.
   */
  private TextField txtFldDelta = null, txtFldStrikePrice = null, txtFldSpotPrice = null,txtFldGamma=null,
      txtFldIntRate = null, txtFldDivYield = null, txtFldTheta = null, txtFldNoOfDays=null, txtFldVega=null,
      txtFldVolatility=null, txtFldPremium=null, txtFldRho=null;

  private Choice chcOption = null;

  /**
   * The two checkboxes share group cB, so only one is selected at a time; that choice decides
   * whether the entered volatility or the entered premium drives the calculation.
   */
  private Checkbox chkVolatility=null, chkPremium=null;
  private CheckboxGroup cB = null;

  private Button btnCalculate = null, btnReset = null, btnCancel = null;

  /**
   * The host applet supplies button colours, the status line through tradingCalls.showStatus, the
   * window manager and the help lookup.
   */
  private MPApplet mpApplet = null;

  /**
   * Dialog size in pixels, used both for setSize and for centring the dialog on the screen.
   */
  private static int WIDTH = 520;

  private static int HEIGHT = 300;
  
  /**
   * Prefix matched against the upper-cased String.valueOf of the implied-volatility result.
   * Positive infinity prints as "Infinity", which upper-cases to "INFINITY" and so matches.
   */
  private static final String INFINITY="INF";
  
  /**
   * Shared formatter for every displayed result. The constructor sets it to at most four fraction
   * digits with no grouping, so 1234.56789 prints as "1234.5679".
   */
  NumberFormat nf = NumberFormat.getInstance();

  // Constructor of the dialog
  public OptionCalculator(Frame parent, MPApplet mpApplet) {
    
    super(parent, true, mpApplet);
    setTitle("Option Calculator");
    this.mpApplet = mpApplet;

    this.addWindowListener(new WindowEventAdapter(this, mpApplet));
    // The dialog also listens for its own keys, so ESCAPE, ENTER and Ctrl+F1 are handled even when
    // no child component has focus.
    addKeyListener(this);
  
    this.setSize(this.WIDTH, this.HEIGHT);
    // Centres the window; for example, on a 1280-pixel-wide screen x = (1280 - 520) / 2 = 380.
    setLocation((this.getToolkit().getScreenSize().width - this.WIDTH) / 2,
        (this.getToolkit().getScreenSize().height - this.HEIGHT) / 2);
    setResizable(false);
    initialize();
    
    nf.setMaximumFractionDigits(4);
    nf.setGroupingUsed(false);
  } // End constructor

  private void initialize() {

    topPanel = new Panel();
    topPanel.add(new Label(" Option Calculator "));
    
    
    middlePanel = new Panel();
    // With no layout manager, every component is placed by setBounds on a grid of rows 30 pixels
    // apart (y = 5, 35, 65, 95, 125) and columns at x = 2, 80, 175, 245, 350 and 405.
    middlePanel.setLayout(null);

    lblOption = new Label("Option");
    middlePanel.add(lblOption);
    chcOption = new Choice();
    chcOption.addKeyListener(this);
    chcOption.addItemListener(this);
    chcOption.addFocusListener(this);
    middlePanel.add(chcOption);
    // The items "Call" and "Put" are matched by name in calculateEuropean, CalculateImpliedVol,
    // setValues and clearAllFields, so renaming them changes which flag is chosen.
    chcOption.addItem("Call");
    chcOption.addItem("Put");

    lblStkPrice = new Label("Stk. Price");
    middlePanel.add(lblStkPrice);
    // Input text fields are added to middlePanel later, in one block; setBounds, not the order of
    // adding, fixes where they appear.
    txtFldStrikePrice = new TextField();
    txtFldStrikePrice.addKeyListener(this);
    txtFldStrikePrice.addFocusListener(this);
    
    lblDelta = new Label("Delta");
    middlePanel.add(lblDelta);
    txtFldDelta = new TextField();
    // The field stays enabled so it can still take focus and have its text selected, but it is not
    // editable. The gray background marks it as a computed value.
    txtFldDelta.setEnabled(true);
    txtFldDelta.setEditable(false);
    txtFldDelta.setBackground(Color.gray);
    txtFldDelta.setForeground(Color.BLUE);
    txtFldDelta.addKeyListener(this);
    txtFldDelta.addFocusListener(this);
    middlePanel.add(txtFldDelta);

    lblOption.setBounds(2, 5, 70, 20);
    chcOption.setBounds(80, 5, 85, 20);
    lblStkPrice.setBounds(175, 5, 65, 20);
    txtFldStrikePrice.setBounds(245, 5, 95, 20);
    lblDelta.setBounds(350, 5, 50, 20);
    txtFldDelta.setBounds(405, 5, 85, 20);
    
    lblSpotPrice = new Label("Spot Price");
    middlePanel.add(lblSpotPrice);
    txtFldSpotPrice= new TextField();
    txtFldSpotPrice.addKeyListener(this);
    txtFldSpotPrice.addFocusListener(this);
    
    lblNoOfDays = new Label("No. of Days");
    middlePanel.add(lblNoOfDays);
    txtFldNoOfDays= new TextField();
    txtFldNoOfDays.addKeyListener(this);
    txtFldNoOfDays.addFocusListener(this);
    
    lblGamma = new Label("Gamma");
    middlePanel.add(lblGamma);
    txtFldGamma = new TextField();
    txtFldGamma.setEnabled(true);
    txtFldGamma.setEditable(false);
    txtFldGamma.setBackground(Color.gray);
    txtFldGamma.setForeground(Color.BLUE);
    txtFldGamma.addKeyListener(this);
    txtFldGamma.addFocusListener(this);
    middlePanel.add(txtFldGamma);

    lblSpotPrice.setBounds(2, 35, 70, 20);
    txtFldSpotPrice.setBounds(80, 35, 85, 20);
    lblNoOfDays.setBounds(175, 35, 65, 20);
    txtFldNoOfDays.setBounds(245, 35, 95, 20);
    lblGamma.setBounds(350, 35, 50, 20);
    txtFldGamma.setBounds(405, 35, 85, 20);

    
    lblIntRate = new Label("Interest Rate");
    middlePanel.add(lblIntRate);
    txtFldIntRate= new TextField();
    txtFldIntRate.addKeyListener(this);
    txtFldIntRate.addFocusListener(this);
    
    lblDivYield = new Label("Div. Yield");
    middlePanel.add(lblDivYield );
    txtFldDivYield= new TextField();
    txtFldDivYield.addKeyListener(this);
    txtFldDivYield.addFocusListener(this);
    
    lblTheta = new Label("Theta");
    middlePanel.add(lblTheta);
    txtFldTheta = new TextField();
    txtFldTheta.setEnabled(true);
    txtFldTheta.setEditable(false);
    txtFldTheta.setBackground(Color.gray);
    txtFldTheta.setForeground(Color.BLUE);
    txtFldTheta.addKeyListener(this);
    txtFldTheta.addFocusListener(this);
    middlePanel.add(txtFldTheta);
    
    lblIntRate.setBounds(2, 65, 75, 20);
    txtFldIntRate.setBounds(80, 65, 85, 20);
    lblDivYield.setBounds(175, 65, 65, 20);
    txtFldDivYield.setBounds(245, 65, 95, 20);
    lblTheta.setBounds(350, 65, 50, 20);
    txtFldTheta.setBounds(405, 65, 85, 20);
    
    chkVolatility = new Checkbox("Volatility");
    chkVolatility.addItemListener(this);
    middlePanel.add(chkVolatility);
    txtFldVolatility = new TextField();
    txtFldVolatility.addKeyListener(this);
    txtFldVolatility.addFocusListener(this);
    
    chkPremium = new Checkbox("Premium");
    chkPremium.addItemListener(this);
    middlePanel.add(chkPremium);
    txtFldPremium= new TextField();
    txtFldPremium.addKeyListener(this);
    txtFldPremium.addFocusListener(this);
     
    // Grouping makes the two checkboxes mutually exclusive. Volatility starts selected, so the
    // premium field stays disabled and gray until itemStateChanged handles a click on Premium.
    cB = new CheckboxGroup();
    chkVolatility.setCheckboxGroup(cB);
    chkPremium.setCheckboxGroup(cB);
    cB.setSelectedCheckbox(chkVolatility);
    txtFldPremium.setEnabled(false);
    txtFldPremium.setBackground(Color.gray);


    lblVega = new Label("Vega");
    middlePanel.add(lblVega);
    txtFldVega = new TextField();
    txtFldVega.setEnabled(true);
    txtFldVega.setEditable(false);
    txtFldVega.setBackground(Color.gray);
    txtFldVega.setForeground(Color.BLUE);
    txtFldVega.addKeyListener(this);
    txtFldVega.addFocusListener(this);
    middlePanel.add(txtFldVega);
    
    chkVolatility.setBounds(2, 95, 70, 20);
    txtFldVolatility.setBounds(80, 95, 85, 20);
    chkPremium.setBounds(175, 95, 70, 20);
    txtFldPremium.setBounds(245, 95, 95, 20);
    lblVega.setBounds(350, 95, 50, 20);
    txtFldVega.setBounds(405, 95, 85, 20);   
    
    
      
    // Input fields are added here, after their setBounds calls above; their position on screen
    // comes only from those bounds.
    middlePanel.add(this.txtFldStrikePrice);
    middlePanel.add(this.txtFldSpotPrice);
    middlePanel.add(this.txtFldNoOfDays);
    middlePanel.add(this.txtFldIntRate);
    middlePanel.add(this.txtFldDivYield);
    middlePanel.add(this.txtFldVolatility);
    middlePanel.add(this.txtFldPremium);

    lblRho = new Label("Rho");
    middlePanel.add(lblRho);
    txtFldRho = new TextField();
    txtFldRho.setEnabled(true);
    txtFldRho.setEditable(false);
    txtFldRho.setForeground(Color.BLUE);
    txtFldRho.setBackground(Color.gray);
    txtFldRho.addKeyListener(this);
    txtFldRho.addFocusListener(this);
    middlePanel.add(txtFldRho);

    lblRho.setBounds(350, 125, 50, 20);
    txtFldRho.setBounds(405, 125, 85, 20);




    bottomPanel = new Panel();
    bottomPanel.setLayout(new BorderLayout());
    btnCalculate = new Button();
    btnCalculate.addActionListener(this);
    btnCalculate.addFocusListener(this);
    btnCalculate.addKeyListener(this);
    // Button colours come from the applet's parameter lookup under the keys "ButtonBG" and
    // "ButtonFG".
    btnCalculate.setBackground(this.mpApplet.receiveParams.getTradingReportColor("ButtonBG"));
    btnCalculate.setForeground(this.mpApplet.receiveParams.getTradingReportColor("ButtonFG"));
    // The label also serves as the action command. actionPerformed compares the command with
    // "Calculate", "Reset" and "Cancel", and an AWT Button with no explicit command reports its
    // label.
    btnCalculate.setLabel("Calculate");
    

    btnReset = new Button();
    btnReset.addActionListener(this);
    btnReset.addFocusListener(this);
    btnReset.addKeyListener(this);
    btnReset.setBackground(this.mpApplet.receiveParams.getTradingReportColor("ButtonBG"));
    btnReset.setForeground(this.mpApplet.receiveParams.getTradingReportColor("ButtonFG"));
    btnReset.setLabel("Reset");

    btnCancel = new Button();
    btnCancel.addActionListener(this);
    btnCancel.addFocusListener(this);
    btnCancel.addKeyListener(this);
    btnCancel.setBackground(this.mpApplet.receiveParams.getTradingReportColor("ButtonBG"));
    btnCancel.setForeground(this.mpApplet.receiveParams.getTradingReportColor("ButtonFG"));
    btnCancel.setLabel("Cancel");
    
    
    lblStatus = new Label("");
    // The status label sits in the south region of bottomPanel's BorderLayout, so the layout
    // manager, not these bounds, decides its size and place.
    lblStatus.setBounds(2, 225, 140, 20);
    lblStatus.setBackground(Color.white);
    lblStatus.setForeground(Color.gray);
    
    Panel btnPanel = new Panel(new GridLayout(1, 5));
    btnPanel.add(btnCalculate);
    btnPanel.add(btnReset);
    btnPanel.add(btnCancel);

    bottomPanel.add(btnPanel, "North");
    bottomPanel.add(lblStatus,"South");

    this.setLayout(new BorderLayout());
    this.setFont(new Font("Arial", Font.BOLD, 12));
    this.add(topPanel, "North");
    this.add(middlePanel, "Center");
    this.add(bottomPanel, "South");
  }// End initialize method

  
  
  /**
   * Prefills the dialog from a caller's option type, strike and price, but only when optType is
   * non-blank; otherwise nothing changes at all. The codes "PA" or "PE" (trimmed, any case) select
   * Put, and any other non-blank code selects Call. Focus goes to No. of Days when both prices
   * arrive non-blank, and to Spot Price otherwise.
   */
  public void setValues(String optType, String stkPrice, String offerPrice) {
  
    if ((optType != null) && (optType.trim().length() > 0)) {

      // Clearing first keeps results from an earlier calculation from sitting beside the new
      // inputs.
      clearAllFields();

      if ((optType.trim().equalsIgnoreCase("PA")) || (optType.trim().equalsIgnoreCase("PE"))) 
        chcOption.select("Put");
      else 
        chcOption.select("Call");

      txtFldStrikePrice.setText(stkPrice);
      txtFldSpotPrice.setText(offerPrice);

      if ((null != txtFldStrikePrice) && (txtFldStrikePrice.getText().trim().length() > 0) && (null != txtFldSpotPrice) &&
          (txtFldSpotPrice.getText().trim().length() > 0)) {
        txtFldNoOfDays.requestFocus();
      } 
      else {
        txtFldSpotPrice.requestFocus();
      }
    }
  }// End setValues method

  //Method for calculating the option Greeks
  private void calculateEuropean() {
    // Reads every input, turning blank numeric fields into 0, converting percentages to fractions
    // and days to years, then calls GBlackScholes. Both callers run it only after doValidation
    // returns true.
    char optType='c';
    if(chcOption.getSelectedItem().trim().equalsIgnoreCase("Call"))
      optType='c';
    else
      optType='p';
    
    double divYield = (txtFldDivYield.getText().trim().length()>0)?
    		  Double.valueOf(txtFldDivYield.getText().trim()).doubleValue() : 0.0;
    double intRate = (txtFldIntRate.getText().trim().length()>0)?
    		  Double.valueOf(txtFldIntRate.getText().trim()).doubleValue() : 0.0;
    // Days must parse as an int; a value such as "30.5" makes parseInt throw, but doValidation's
    // identical parseInt reports it first.
    double NofDays = (txtFldNoOfDays.getText().trim().length()>0)?
  		  Integer.parseInt(txtFldNoOfDays.getText().trim()) : 0;

    String txtFldPremiumData=null;
    txtFldPremiumData = txtFldPremium.getText().trim();
    // A blank premium field is filled with "0.0", so the read that follows yields 0 for cm.
    if(txtFldPremiumData.length()==0){
    	txtFldPremium.setText("0.0");
    }
    else txtFldPremiumData = txtFldPremium.getText().trim();

    double cm = (txtFldPremium.getText().trim().length()>0)?
    		  Double.valueOf(txtFldPremium.getText().trim()).doubleValue() : 0.0;
    double S = (txtFldSpotPrice.getText().trim().length()>0)?
    		  Double.valueOf(txtFldSpotPrice.getText().trim()).doubleValue() : 0.0;
    double X = (txtFldStrikePrice.getText().trim().length()>0)?
    		  Double.valueOf(txtFldStrikePrice.getText().trim()).doubleValue() : 0.0;
    
    String txtFldVolatilityData=null;
    txtFldVolatilityData = txtFldVolatility.getText().trim();
    if(txtFldVolatilityData.length()==0){
    	txtFldVolatility.setText("0.0");
    }
    else{
    	txtFldVolatilityData = txtFldVolatility.getText().trim();
    }
    
    double sigma=0;
    // "NA" is what CalculateImpliedVol writes when the solver yields infinity, and it is taken as
    // sigma 1, that is 100 percent. Any other text is a percentage, so "25" becomes 0.25.
    if(txtFldVolatilityData.toUpperCase().startsWith("NA")){
    	sigma = 1;
    }else{    		
    	sigma = Double.valueOf(txtFldVolatilityData);
    	sigma = sigma/100;
    }
    // Converts percentages to fractions and days to years: 5 becomes 0.05, and 73 days becomes
    // 0.2.
    divYield = divYield/100;
    intRate = intRate/100;
    NofDays=NofDays/365;
    
    
    // The fifth argument receives the dividend yield and the sixth the interest rate. In
    // volatility mode the last argument is sigma; in premium mode it is the premium cm.
    if (cB.getSelectedCheckbox() == chkVolatility)
    	GBlackScholes( optType, S, X, NofDays, divYield, intRate, sigma);
    else
    	GBlackScholes( optType, S, X, NofDays, divYield, intRate, cm);
  
    // Clears any messages left by an earlier failed validation.
    lblStatus.setText("");
    mpApplet.tradingCalls.showStatus.setMessage("");
  }// End calculateEuropean method 

  /**
   * Computes each Greek through its helper, rounds it and writes it to its field through nf. Delta
   * and gamma are rounded to four decimals. Vega and rho are scaled by 1/100: vega 12.3456 becomes
   * round(1234.56) = 1235, then 1235 / 10000 = 0.1235. Theta is divided by 365 to give a per-day
   * figure, so -3.65 becomes -0.01.
   */
  private void GBlackScholes(char optionType, double S, double X, double T, double r, double b, double v)
  {
    
    //optionType => OptionType
    //S => UnderlyingPrice
    //X => StrikePrice
    //T => TimeToExpiry
    //r => RiskFreeRate
    //b => CostOfCarry
    
    String tmp = null;
	  
    double Value = (double)Math.round(BlackScholesValue(optionType,S,X,T,r,b,v)*10000) / 10000;
    double delta = (double)Math.round(GDelta(optionType,S,X,T,r,b,v)*10000) / 10000;
    nf.format(delta);
    tmp = nf.format(delta);
    txtFldDelta.setText(tmp + "");
    double gamma = (double)Math.round(GGamma(optionType,S,X,T,r,b,v)*10000) / 10000;
    nf.format(gamma);
    tmp = nf.format(gamma);
    txtFldGamma.setText(tmp + "");
    double vega = (double)Math.round(GVega(optionType,S,X,T,r,b,v)*100)/10000;
    nf.format(vega);
    tmp = nf.format(vega);
    txtFldVega.setText(tmp + "");
    double rho = (double)Math.round(GRho(optionType,S,X,T,r,b,v)*100) / 10000;
    nf.format(rho);
    tmp = nf.format(rho);
    txtFldRho.setText(tmp + "");
    double theta = (double)Math.round((GTheta(optionType,S,X,T,r,b,v)/365)*10000)/ 10000;
    nf.format(theta);
    tmp = nf.format(theta);
    txtFldTheta.setText( tmp + "");
    
    // The premium field is written only in volatility mode, so in premium mode the user's entry
    // stays. It uses the same 1/100 scaling as vega.
    if(chkVolatility.getState()){
        double premium = (double)Math.round(GPremium(optionType,S,X,T,r,b,v)*100) / 10000;
        nf.format(premium);
        tmp = nf.format(premium);
        txtFldPremium.setText(tmp + "");
    }
    

}

  
//========================================
// Return the Value for Options Contract
//========================================
private double BlackScholesValue(char CallPutFlag, double S, double X, double T, double r, double b, double v)
//=========================================================================================================
{

  //CallPutFlag => OptionType
  //S => UnderlyingPrice
  //X => StrikePrice
  //T => TimeToExpiry
  //r => RiskFreeRate
  //b => CostOfCarry

  // Calculate d1
  double BSV, d1, d2;
  // d1 = (ln(S/X) + (b + v²/2)T) / (v√T). If T or v is zero the division yields infinity or NaN,
  // because double arithmetic does not throw.
  d1=(Math.log(S/X)  + (b + (v * v)/2)*T)/(v*Math.sqrt(T));
  
  // Calculate d2
  d2 = d1-v*Math.sqrt(T);

  // Calculate Call
  if (CallPutFlag == 'c') {
    // The call value is S·e^((b−r)T)·N(d1) − X·e^(−rT)·N(d2). For S = X = 100, b = r = 0, v = 0.2
    // and T = 1: d1 = 0.1, d2 = −0.1, so the value is 100 × (0.5398 − 0.4602) ≈ 7.97.
    BSV=S*Math.exp((b-r)*T)*CND(d1) - X*Math.exp(-r*T)*CND(d2);
    return BSV;
  } 
  // Calculate Put
  else 
  {
    // The put mirrors the call using N(−d2) and N(−d1); any flag other than 'c' lands here.
    BSV=X*Math.exp(-r*T)*CND(-d2) - S*Math.exp((b-r)*T)*CND(-d1);
    return BSV;
  }
}

//======================================
// Return the Delta for Option Contract
//======================================
private double GDelta(char CallPutFlag, double S, double X, double T, double r, double b, double v)
//================================================================================================
{
  // Calculate d1
  double BSV, d1;
  // Call delta is e^((b−r)T)·N(d1); put delta subtracts 1 from N(d1). With b = r and d1 = 0, that
  // gives 0.5 for a call and −0.5 for a put. Flags other than 'c' or 'p' return 0.
  d1=(Math.log(S/X)  + (b + (v * v)/2)*T)/(v*Math.sqrt(T));
  
  //Calculate Delta call
  if (CallPutFlag == 'c') {
    BSV=Math.exp((b-r)*T)*CND(d1);
    return BSV;
  } 
  else if (CallPutFlag == 'p') 
  {
    BSV=Math.exp((b-r)*T)*(CND(d1)-1);
    return BSV;
  }
  else return 0;
}

//=========================================
// Return the Gamma for Option Contract
//=========================================
private double GGamma(char CallPutFlag, double S, double X, double T, double r, double b, double v)
//=================================================================================================
{
  // Calculate d1
  double BSV, d1;
  // Gamma is the same for calls and puts and ignores the flag: φ(d1)·e^((b−r)T) / (S·v·√T). With S
  // = 100, v = 0.2, T = 1, b = r and d1 = 0.1, that is 0.397 / 20 ≈ 0.0199.
  d1=(Math.log(S/X)  + (b + (v * v)/2)*T)/(v*Math.sqrt(T));

  //Calculate Gamma
  BSV=ND(d1)*Math.exp((b-r)*T)/(S*v*Math.sqrt(T));
  return BSV;
}

//=========================================
// Return the Vega for Option Contract
//=========================================
private double GVega(char CallPutFlag, double S, double X, double T, double r, double b, double v)
//=================================================================================================
{
  // Calculate d1
  double BSV, d1;
  // Vega is S·e^((b−r)T)·φ(d1)·√T per unit of v. The example above gives 100 × 0.397 ≈ 39.7, which
  // GBlackScholes displays as 0.397.
  d1=(Math.log(S/X)  + (b + (v * v)/2)*T)/(v*Math.sqrt(T));
  
  //calculate vega
  BSV=S*Math.exp((b-r)*T)*ND(d1)*Math.sqrt(T);
  return BSV;
}

//===================================
// Return the Rho for Option Contract
//===================================
private double GRho(char CallPutFlag, double S, double X, double T, double r, double b, double v)
//===================================================================================================
{
  // Calculate d2
  double BSV, d2;
  // d2 is built directly with b − v²/2, which equals d1 − v√T.
  d2=(Math.log(S/X)  + (b - (v * v)/2)*T)/(v*Math.sqrt(T));

  //calculate Rho
  if (CallPutFlag == 'c') {
    // Call rho is T·X·e^(−rT)·N(d2); the put at 532 negates it and uses N(−d2). Flags other than
    // 'c' or 'p' return −1.
    BSV=T*X*Math.exp(-r*T)*CND(d2);
    return BSV;
  } else if (CallPutFlag == 'p')  
  {
    BSV=-T*X*Math.exp(-r*T)*CND(-d2);
    return BSV;
  }
  else return -1;
}


//=========================================
// Return the Theta for Option Contract
//=========================================
private double GTheta(char CallPutFlag, double S, double X, double T, double r, double b, double v)
//=================================================================================================
{
  // Calculate d1
  double BSV, d1, d2;
  // Annual theta in three terms: a volatility decay term, a carry term ±(b−r)·S·e^((b−r)T)·N(±d1),
  // and a discounting term ∓r·X·e^(−rT)·N(±d2). When b equals r the carry term is zero.
  d1=(Math.log(S/X)  + (b + (v * v)/2)*T)/(v*Math.sqrt(T));

  // Calculate d2
  d2 = d1-v*Math.sqrt(T);
  
  //calculate Theta
  if (CallPutFlag == 'c') 
  {
    BSV =-S*Math.exp((b-r)*T)*ND(d1)*v/(2*Math.sqrt(T))-(b-r)*S*Math.exp((b-r)*T)*CND(d1)-r*X*Math.exp(-r*T)*CND(d2);
    return BSV;
  } 
  else if (CallPutFlag == 'p') 
  {
    BSV =-S*Math.exp((b-r)*T)*ND(d1)*v/(2*Math.sqrt(T))+(b-r)*S*Math.exp((b-r)*T)*CND(-d1)+r*X*Math.exp(-r*T)*CND(-d2);
    return BSV;
  }
  else return 0;
}

//=========================================
// Return the Premium for Option Contract
//=========================================
private double GPremium(char CallPutFlag, double S, double X, double T, double r, double b, double v)
//=================================================================================================
{
  // Calculate d1
  double BSV, d1, d2;
  // Combines the densities ND of d1 and d2 with the discount factors e^(−rT) and e^(−bT). 'c'
  // takes the first form and every other flag takes the second.
  d1=(Math.log(S/X)  + (b + (v * v)/2)*T)/(v*Math.sqrt(T));

  // Calculate d2
  d2 = d1-v*Math.sqrt(T);
  
  //calculate Premium
  if (CallPutFlag == 'c') 
  {
    BSV =S*Math.exp(-r*T)*ND(d1)-d1*Math.exp(-b*T)*ND(d2);
    return BSV;
  } 
  
  else 
  {
    BSV=d1*Math.exp(-b*T)*ND(-d2)-S*Math.exp(-r*T)*ND(-d1);
    return BSV;
    
  }
}


//==============================================
//Return the Normal Density function f(x)
//==============================================
private double ND(double x)
//============================
{
  double NDV;

  // This is the standard normal density: ND(0) = 1/√(2π) ≈ 0.3989, and it is symmetric, so ND(−x)
  // = ND(x).
  NDV=(1/Math.sqrt(2*Math.PI))*Math.exp(-.5*x*x);

  return NDV;
}//============================
 //END OF ND(x)
 //============================

// ==============================================
//  Cumulative Normal Distribution
// ===============================================
private double CND(double X)
{
    double w;
    double a1=0.319381530,a2=-0.356563782,a3=1.781477937,a4=-1.821255978,a5=1.330274429;
    double L=Math.abs(X);

    // A polynomial in K = 1/(1 + 0.2316419·|X|), evaluated on |X|. At X = 0, K = 1 and the five
    // coefficients sum to 1.2533, so w = 1 − 0.3989 × 1.2533 ≈ 0.5.
    double K=1/(1+0.2316419*L);
    w=1-1/Math.sqrt(2*Math.PI)*Math.exp(-L*L/2)*(a1*K+a2*K*K +a3*Math.pow(K,3)+a4*Math.pow(K,4)+a5*Math.pow(K,5));

    // For negative X the result is reflected using N(−x) = 1 − N(x).
    if (X<0) 
      w=1-w;

    return w;
} //=================
//END OF CND(X)
//=================

  
  private void addFocusListener()
  {
    
  }

  private void addKeyListner() {
    
  }

  /**
   * Checks inputs in screen order (strike, spot, days, interest rate, dividend yield, then
   * volatility or premium) and stops at the first failure. Each failure puts a message on both
   * status lines and selects the field. val holds the last field whose presence check passed, so a
   * parse failure is reported under that name: "abc" in Spot Price gives "Spot Price should be a
   * numeric value". In premium mode the method returns CalculateImpliedVol's result.
   */
  private boolean doValidation() {
    String val = null;
    double tmp = 0;

    try {
      if ((null != txtFldStrikePrice) && (txtFldStrikePrice.getText().trim().length() > 0)) 
        val = "Strike Price";
      else 
      {
        mpApplet.tradingCalls.showStatus.setMessage("Fill the Strike Price ...");
        lblStatus.setText(" Fill the Strike Price");
        txtFldStrikePrice.selectAll();
        txtFldStrikePrice.requestFocus();
        return false;
      }
      // Focus moves to each field as it is checked, so after a range failure the offending field
      // already has focus.
      txtFldStrikePrice.requestFocus();
    
      tmp=Double.valueOf(txtFldStrikePrice.getText().trim()).doubleValue();
      // The upper bound 9.999999999E07 is 99,999,999.99, matching the message.
      if ((tmp<0) || (tmp>9.999999999E07)) 
      { 
        mpApplet.tradingCalls.showStatus.setMessage("Enter value between 0 to 99999999.99");
        lblStatus.setText(" Enter value between 0 to 99999999.99");
        txtFldStrikePrice.selectAll();
        return false;
      }
    
      if ((null != txtFldSpotPrice) && (txtFldSpotPrice.getText().trim().length() > 0)) 
        val="Spot Price";
      else 
      {  
        mpApplet.tradingCalls.showStatus.setMessage("Fill the Spot Price ...");
      	lblStatus.setText(" Fill the Spot Price");
        txtFldSpotPrice.selectAll();
        txtFldSpotPrice.requestFocus();
        return false;
      }
      txtFldSpotPrice.requestFocus();
      tmp=Double.valueOf(txtFldSpotPrice.getText().trim()).doubleValue();
      if ((tmp<0) || (tmp>9.999999999E07))
      {   
        mpApplet.tradingCalls.showStatus.setMessage("Enter value between 0 to 99999999.99");
      	lblStatus.setText(" Enter value between 0 to 99999999.99");
        txtFldSpotPrice.selectAll();
        return false;
      }

      if ((null != txtFldNoOfDays) && (txtFldNoOfDays.getText().trim().length() > 0)) 
        val="No. of Days";
      else 
      {  
        mpApplet.tradingCalls.showStatus.setMessage("Fill the No. of Days ...");
        lblStatus.setText(" Fill the No. of Days");
        txtFldNoOfDays.selectAll();
        txtFldNoOfDays.requestFocus();
        return false;
      }
      // This message is set before parseInt. A decimal such as 30.5 makes parseInt throw, and the
      // catch then replaces it with the numeric-value message.
      mpApplet.tradingCalls.showStatus.setMessage("Enter only in integer");
      val="No. of Days";
      txtFldNoOfDays.requestFocus();
      tmp=Integer.parseInt(txtFldNoOfDays.getText().trim());
      if ((tmp<0) || (tmp>9.9999999E07))
      {   
        mpApplet.tradingCalls.showStatus.setMessage("Enter value between 0 to 99999999");
      	lblStatus.setText(" Enter value between 0 to 99999999");
        txtFldNoOfDays.selectAll();
        return false;
      }
      if(txtFldNoOfDays.getText().trim().contains("."))
      {
    	  mpApplet.tradingCalls.showStatus.setMessage("enter only non decimal number");
      }
    
      //Interest Rate
      if ((null != txtFldIntRate) && (txtFldIntRate.getText().trim().length() > 0)) 
        val="Interest Rate";
      else 
      {  
        mpApplet.tradingCalls.showStatus.setMessage("Fill the Interest Rate ...");
      	lblStatus.setText(" Fill the Interest Rate");
        txtFldIntRate.selectAll();
        txtFldIntRate.requestFocus();
        return false;
      }
      txtFldIntRate.requestFocus();
      tmp=Double.valueOf(txtFldIntRate.getText().trim()).doubleValue();
      // Rates are percentages from 0 to 99.99; calculateEuropean later divides them by 100.
      if ((tmp<0) || (tmp>99.99))
      {   
        mpApplet.tradingCalls.showStatus.setMessage("Enter value between 0 to 99.99");
      	lblStatus.setText(" Enter value between 0 to 99.99");
        txtFldIntRate.selectAll();
        return false;
      }

      //Dividend Yield
      if ((null != txtFldDivYield) && (txtFldDivYield.getText().trim().length() > 0)) 
        val="Dividend Yield";
      else 
      {  
        mpApplet.tradingCalls.showStatus.setMessage("Fill the Dividend Yield ...");
      	lblStatus.setText(" Fill the Dividend Yield");
        txtFldDivYield.selectAll();
        txtFldDivYield.requestFocus();
        return false;
      }
      txtFldDivYield.requestFocus();
      tmp=Double.valueOf(txtFldDivYield.getText().trim()).doubleValue();
      if ((tmp<0) || (tmp>99.99)) 
      { 
        mpApplet.tradingCalls.showStatus.setMessage("Enter value between 0 to 99.99");
      	lblStatus.setText(" Enter value between 0 to 99.99");
        txtFldDivYield.selectAll();
        return false;
      }


      // In volatility mode the value must be a percentage from 0.001 to 1000. A blank premium
      // field is filled with "0.0000" before returning true.
      if (chkVolatility.getState()) {

        if (txtFldVolatility.getText().trim().length() > 0) 
          val="Volatility";
        else
        {
          mpApplet.tradingCalls.showStatus.setMessage(" Enter value between 0.001 to 1000");
          lblStatus.setText(" Enter value between 0.001 to 1000");
          txtFldVolatility.selectAll();
          txtFldVolatility.requestFocus();
          return false;
          
        }
        txtFldVolatility.requestFocus();
      
        tmp=Double.valueOf(txtFldVolatility.getText().trim()).doubleValue();
        if ((tmp<0.001) || (tmp>1000)) 
        {
          mpApplet.tradingCalls.showStatus.setMessage(" Enter value of Volatility between 0.001 to 1000");
          lblStatus.setText(" Enter value between 0.001 to 1000");
          txtFldVolatility.selectAll();
          return false;
        }
        
        if(txtFldPremium.getText().trim().length()==0){
        	
       	txtFldPremium.setText("0.0000");
        }

        return true;
    
    	}else if (chkPremium.getState()) {

    		if (txtFldPremium.getText().trim().length() > 0) 
    		{
    			val="Premium";
    		}
    		else
    		{
    			mpApplet.tradingCalls.showStatus.setMessage("Enter value of Premium between 0.001 to 1000");
    			lblStatus.setText(" Enter value between 0.001 to 1000");
    			txtFldPremium.selectAll();
    			txtFldPremium.requestFocus();
    			return false;

    		}
    		txtFldPremium.requestFocus();

    		tmp=Double.valueOf(txtFldPremium.getText().trim()).doubleValue();
    		if ((tmp<0) || (tmp>9.999999999E07)) 
    		{
    			mpApplet.tradingCalls.showStatus.setMessage("Enter value between 0 to 99999999.99");
    			lblStatus.setText(" Enter value between 0 to 99999999.99");
    			txtFldPremium.selectAll();
    			return false;
    		}

    		return CalculateImpliedVol();

    	}    


      // neither Volatility nor Premium is selected
      return true;
    }
    catch(Exception e) 
    {
      // Exceptions thrown by the checks above, such as a NumberFormatException from Double.valueOf
      // or parseInt, end here, and the method returns false.
      mpApplet.tradingCalls.showStatus.setMessage(val+" should be a numeric value");
      lblStatus.setText(" "+val+" should be a numeric value");
      return false;
    }
  }// End Validations method

  // calculate Implied Volatility from the entered premium
  private boolean CalculateImpliedVol() {
	  
  	  
	  // Reads spot, strike, rate, premium and days, sets cost of carry b equal to r (the dividend
	  // yield field is not read), and solves for the volatility that reproduces the premium. Days
	  // become years rounded to two decimals: 30 days gives 0.0822, round(8.22) = 8, so T2 = 0.08.
	  // Fewer than 2 days round to 0. The result is shown as a percentage with two decimals, so
	  // 0.23456 shows as 23.46.
	  String tmp = null;
    // declare variables
    double vi=0,S=0,X=0,r=0,b=0,T=0,cm=0,T1=0,T2=0,tmpVi=0;
    char CallPutFlag;
    if(chcOption.getSelectedItem().trim().equalsIgnoreCase("Call")) 
      CallPutFlag='c';
    else
      CallPutFlag='p';

    try {
      S=Double.valueOf(txtFldSpotPrice.getText().trim()).doubleValue();
      X=Double.valueOf(txtFldStrikePrice.getText().trim()).doubleValue();
      r=Double.valueOf(txtFldIntRate.getText().trim()).doubleValue();
      r=r/100;
      b=r;
      cm=Double.valueOf(txtFldPremium.getText().trim()).doubleValue();
      T=Double.valueOf(txtFldNoOfDays.getText().trim()).doubleValue();
      T1=T/365;

      T2=(double)Math.round(T1*100) / 100;

      tmpVi=ImpliedVolBlackScholes(CallPutFlag,S,X,T2,r,b,cm);

      String tmpViSt = String.valueOf(tmpVi);
      // A positive infinite result, such as one from dividing by zero in the solver, prints as
      // "Infinity" and produces "NA", which calculateEuropean treats as sigma 1.
      if ((null != tmpViSt) && (tmpViSt.toUpperCase().startsWith(INFINITY))) {
        txtFldVolatility.setText("NA");
        return true;
      } else
      	   vi=(double)Math.round(tmpVi*10000) / 100;
      nf.format(vi);
      tmp = nf.format(vi);
      // Non-positive results display as 1.0. The solver's −1 becomes −100 here, NaN rounds to 0,
      // and negative infinity rounds to the most negative long, so all three end in this branch.
      if (vi<=0) 
      {
    	  
        vi=1;
        txtFldVolatility.setText(vi + "");
        return true;
      } 
      else {
        txtFldVolatility.setText(tmp+"");
        return true;
      }
    }
    catch(Exception ex) {
      mpApplet.tradingCalls.showStatus.setMessage("Error in CalculateImpliedVol");
      lblStatus.setText(" Error in CalculateImpliedVol");
      return false;
    }
  }// End CalculateImpliedVol method

  
  
  //======================================================
  //Return the Implied Volatility for Options Contract
  //=======================================================
  private double ImpliedVolBlackScholes(char CallPutFlag, double S, double X, double T, double r, double b, double cm)
  //==================================================================================================================
  {
    // A false-position search between vLow = 0.005 and vHigh = 1.0. Each step prices the option at
    // vi, moves vLow up if that price is below cm and vHigh down otherwise, then re-interpolates
    // vi linearly between the prices at the two bounds. It returns vi once the price is within
    // 1e-10 of cm, or −1 after 100 refinements.
    double cLow,vi,cHigh, vLow=0.005,vHigh=1.0,epsilon=0.0000000001;
    // Calculate cLow and cHigh
    cLow=GBlackScholesImplied(CallPutFlag,S,X,T,r,b,vLow);
    cHigh=GBlackScholesImplied(CallPutFlag,S,X,T,r,b,vHigh);
    int counter=0;

    try {
      // get first estimate of vi
      vi=vLow+(cm-cLow)*(vHigh-vLow)/(cHigh-cLow);
      while(Math.abs(cm-GBlackScholesImplied(CallPutFlag,S,X,T,r,b,vi))>epsilon) 
      {
        // get the count for GBS
        counter=counter+1;
        if(counter>100) 
        {
          return -1;
        }

        if(GBlackScholesImplied(CallPutFlag,S,X,T,r,b,vi)<cm) 
        {
          vLow=vi;
        }
        else 
        {
          vHigh=vi;
        }

        // get the new estimate of vi
        cLow=GBlackScholesImplied(CallPutFlag,S,X,T,r,b,vLow);
        cHigh=GBlackScholesImplied(CallPutFlag,S,X,T,r,b,vHigh);
        vi=vLow+(cm-cLow)*(vHigh-vLow)/(cHigh-cLow);
      }
      return vi;
    }
    catch(Exception ex) {
      // After reporting on both status lines the method returns 0, which CalculateImpliedVol
      // displays as a volatility of 1.0.
      mpApplet.tradingCalls.showStatus.setMessage("Implied Volatility black Sholes");
      lblStatus.setText(" Implied Volatility black Sholes");
      vi=0;
    }
    return vi;
  }//END OF IMPLIED VOLATILITY BLACK SCHOLES
  
   //==========================================
  //  Return the Value for Options Contract
  //==========================================
  private double GBlackScholesImplied(char CallPutFlag, double S, double X, double T, double r, double b, double v)
  //==================================================================================================================
  {

    // Calculate d1
    double d1=(Math.log(S/X) + (b + v*v/2)*T)/(v*Math.sqrt(T));
    // Calculate d2
    double d2=d1-v*Math.sqrt(T);

    // Calculate Call
    if (CallPutFlag == 'c') 
    {
      // Uses the same closed form as BlackScholesValue and is called repeatedly by the solver; any
      // flag other than 'c' is priced as a put at 951.
      return S*Math.exp((b-r)*T)*CND(d1)-X*Math.exp(-r*T)*CND(d2);
    } 
    else
    {
      return X*Math.exp(-r*T)*CND(-d2)-S*Math.exp((b-r)*T)*CND(-d1);
    }
  }//end of value finding

  
 
/**
 * Resets the option type to Call, empties every input and output field and clears both status
 * lines. The checkbox choice and the enabled state of the volatility and premium fields are left
 * as they are.
 */
private void clearAllFields() {

    chcOption.select("Call");
    txtFldDelta.setText("");
    txtFldDivYield.setText("");
    txtFldGamma.setText("");
    txtFldIntRate.setText("");
    txtFldNoOfDays.setText("");
    txtFldPremium.setText("");
    txtFldPremium.setText("");
    txtFldRho.setText("");
    txtFldSpotPrice.setText("");
    txtFldStrikePrice.setText("");
    txtFldTheta.setText("");
    txtFldVega.setText("");
    txtFldVolatility.setText("");

    // Select all Textfields
    txtFldDelta.selectAll();
    txtFldDivYield.selectAll();
    txtFldGamma.selectAll();
    txtFldIntRate.selectAll();
    txtFldNoOfDays.selectAll();
    txtFldPremium.selectAll();
    txtFldPremium.selectAll();
    txtFldRho.selectAll();
    txtFldSpotPrice.selectAll();
    txtFldStrikePrice.selectAll();
    txtFldTheta.selectAll();
    txtFldVega.selectAll();
    txtFldVolatility.selectAll();

    lblStatus.setText("");
    mpApplet.tradingCalls.showStatus.setMessage("");
  }// End clearAllFields method

  // Method invoked on displaying the option Calculator
  public void show() {
    // Each display starts from empty fields with focus on Strike Price.
    super.show();
    clearAllFields();
    this.txtFldStrikePrice.requestFocus();
    lblStatus.setText("");
  }// End show method

  // Invoked on displaying the option Calculator
  public void setVisible(boolean isVisible) {
    // Clears the fields and refocuses Strike Price both when showing and when hiding, because
    // isVisible is not checked.
    super.setVisible(isVisible);
    clearAllFields();
    this.txtFldStrikePrice.requestFocus();
    lblStatus.setText("");
  }// End setVisible method

  // Event invoked on pressing Calculate/Reset/Cancel buttons
  public void actionPerformed(ActionEvent aE) {

    // Any button action restarts the window manager's timer when a manager exists.
    if (mpApplet.windowManager != null) {
      mpApplet.windowManager.resetTimer();
    }

    // The calculation runs only when validation passes; on failure the messages set by
    // doValidation stay visible.
    if (aE.getActionCommand().equalsIgnoreCase("Calculate")) 
      if (doValidation()) 
        calculateEuropean();

    if (aE.getActionCommand().equalsIgnoreCase("Reset")) {
      clearAllFields();
      txtFldStrikePrice.requestFocus();
    }
    if (aE.getActionCommand().equalsIgnoreCase("Cancel")) {
      // Closes the dialog and hands focus back to the component the window manager last recorded.
      this.dispose();
      lblStatus.setText("");
      mpApplet.windowManager.requestFocusOnLastSelectedObject();
    }
  }// End actionPerformed method

  // Event invoked on pressing Volatility/Premium checkboxes
  public void itemStateChanged(ItemEvent iE) {

    // Enables the input that matches the chosen checkbox, disables and grays the other, and moves
    // focus to the enabled field. Events from chcOption match neither branch and only restart the
    // timer.
    if (mpApplet.windowManager != null) {
      mpApplet.windowManager.resetTimer();
    }

    // for Premium
    if (iE.getSource() == chkPremium) 
    {
      txtFldVolatility.setBackground(Color.gray);
      txtFldVolatility.setEnabled(false);
      txtFldPremium.setBackground(Color.lightGray);
      txtFldPremium.setEnabled(true);
      txtFldPremium.requestFocus();
    }
    else if (iE.getSource() == chkVolatility) 
    {
      txtFldPremium.setBackground(Color.gray);
      txtFldPremium.setEnabled(false);
      txtFldVolatility.setBackground(Color.lightGray);
      txtFldVolatility.setEnabled(true);
      txtFldVolatility.requestFocus();
    }
  }// End itemStateChanged method

  
  // Event invoked on losing focus from a Textfield
  public void focusLost(FocusEvent fE) {

    // Clearing the selection on exit pairs with selectAll on entry, so only the focused field
    // shows highlighted text.
    if (fE.getSource() instanceof TextField) {
      TextField f = (TextField) fE.getSource();
      f.setSelectionStart(0);
      f.setSelectionEnd(0);
    }
  }// End focusLost method

  
  // Event invoked on getting focus on a Textfield
  public void focusGained(FocusEvent fE) {

    // Selecting all on entry lets typing replace the old value in one go.
    if (fE.getSource() instanceof TextField) {
      TextField f = (TextField) fE.getSource();
      f.selectAll();
    }
  }// End focusGained method

  
  public void keyTyped(KeyEvent kE) {
  }// End keyTyped method

  // Events invoked on pressing different keys
  public void keyPressed(KeyEvent kE) {

    // Key checks run in sequence, and more than one branch can run for a single key press. ENTER
    // anywhere validates and calculates, and on the Reset or Cancel button that happens before the
    // reset or close below. Ctrl+F1 opens help.
    if (mpApplet.windowManager != null) {
      mpApplet.windowManager.resetTimer();
    }

    // cancel dialog on pressing ESCAPE key
    if (kE.getKeyCode() == KeyEvent.VK_ESCAPE) {
      this.dispose();
      lblStatus.setText("");
      mpApplet.windowManager.requestFocusOnLastSelectedObject();
    }

    // ENTER key pressed on any component
    if (kE.getKeyCode() == KeyEvent.VK_ENTER) {
      if (doValidation()) {
        // Focus moves to the Calculate button before calculating, replacing the field focus that
        // doValidation left behind.
        btnCalculate.requestFocus();
        calculateEuropean();
      }
    }

    // ENTER key pressed on btnReset Button
    if (kE.getSource() == btnReset && kE.getKeyCode() == KeyEvent.VK_ENTER) {
      clearAllFields();
      this.txtFldStrikePrice.requestFocus();
    }

    // ENTER key pressed on btnCancel Button
    if (kE.getSource() == btnCancel && kE.getKeyCode() == KeyEvent.VK_ENTER) {
      this.dispose();
      lblStatus.setText("");
      mpApplet.windowManager.requestFocusOnLastSelectedObject();
    }

    // CTRL + F1 ==> show help on Option Calculator
    if ((kE.getKeyCode() == KeyEvent.VK_F1) && (kE.isControlDown())) {
      // The help topic is looked up by the dialog's title text.
      mpApplet.openHelp("Option Calculator");
    }
  }// End keyPressed method

  public void keyReleased(KeyEvent kE) {
  }

}// End OptionCalculator class
