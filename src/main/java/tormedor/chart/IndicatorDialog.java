package tormedor.chart;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * IndicatorDialog class is used to create a dialog for the users to set the
 * value of parameters required by the indicator.
 * <BR>
 * (TA_baseIndicator.java, TA_indicator.java)
 * 
 */
public class IndicatorDialog implements ActionListener, KeyListener {
    private boolean update = false;
    private Vector inputList = null;
    private Button btnOK = null;
    private Button btnCancel = null;
    private Dialog dialog = null;
    private TA_baseIndicator I = null;
    private TAPanel tAPanel = null;
    private int securityHandle = -1; //represents the base Indicator
    /**
     * Integer.MAX_VALUE is the "no indicator" value, the same one createIndicatorFromTemplate
     * returns on failure.
     */
    private int indicatorIndex = Integer.MAX_VALUE;
    private int indicatorHandle = Integer.MAX_VALUE;

    private int paramCount = 0;

    /**
     * The constructor builds and shows the dialog at once. When the indicator has no parameters
     * and update is false, it adds the indicator straight to the chart and no dialog is shown.
     */
    IndicatorDialog(TA_baseIndicator I, TAPanel tAPanel, int baseSecurityHandle, int indicatorIndex, int indicatorHandle, boolean update) {
        this.I = I;
        this.tAPanel = tAPanel;
        this.indicatorIndex = indicatorIndex;
        this.update = update;

        this.inputList = new Vector();
        this.securityHandle = baseSecurityHandle;
        this.indicatorHandle = indicatorHandle;
        makePromptsPanel();
    }

    /**
     * This constructor builds no dialog and leaves inputList null, so it is only fit for calling
     * createIndicatorFromTemplate.
     */
    IndicatorDialog() {

    }

    /**
     * used to create an Indicator From a template This function is used to
     * addIndicator to the chart, set the parameters and set the properties of
     * every series of the addIndicator depending on the values ot the 'index'.
     * Also all the chart properties captured in 'indChartProperties' are set
     * to the corresponding series of the addIndicator.
     */
    public int createIndicatorFromTemplate(TAPanel tAPanel, int baseSecurity, int index, int numOfSeries, String[] indChartProperties, double[] parameters) {

        TA_indicator tInd = null;
        TA_volume tVol = null; // used to show volume as an Indicator
        int count = 0;
        int i = 0;
        boolean volume = false;

        // Integer.MAX_VALUE is returned for every failure, so callers must check for it before
        // using the result as a handle.
        if ((tAPanel == null) || (parameters == null)) {

            return Integer.MAX_VALUE;
        }

        if (baseSecurity == Integer.MAX_VALUE) {

            return Integer.MAX_VALUE;
        }

        TA_baseIndicator I = tAPanel.indicatorMaster.createIndicator(index, baseSecurity);
        if (I == null) {

            return Integer.MAX_VALUE;
        }

        if (I == null) {

            return Integer.MAX_VALUE;
        }

        // set the indicator parameters
        for (i = 0; i < parameters.length; i++) {
            I.setValue(i, parameters[i]);

        }

        // add the indiactor to the chart
        tAPanel.indicatorMaster.addIndicator(I, index);
        I.add();
        tAPanel.setIndividualColors(true, I.getIndHandle());
        // This first call shows the Y axis against baseSecurity. The template value read further
        // down overrides it.
        tAPanel.makeGraphYaxisVisible(I.getIndHandle(), true, baseSecurity);

        // get a reference of the indicator
        if (tAPanel.PriceChart.FindGraph(I.getIndHandle()) instanceof TA_volume) {
            tVol = (TA_volume) tAPanel.PriceChart.FindGraph(I.getIndHandle());
            volume = true;
        } else {
            tInd = (TA_indicator) tAPanel.PriceChart.FindGraph(I.getIndHandle());

        }

        // indChartProperties is read in a fixed order: a pair of colours for each series (one pair
        // only for volume), then log scaling, Y axis visibility, the int argument for
        // makeGraphYaxisVisible, Y axis colour, grid visibility and grid colour. Two series need
        // 2*2+6 = 10 entries. A short array throws ArrayIndexOutOfBoundsException, and a bad
        // colour string throws NumberFormatException.
        if (!volume) {
            // set the indicator series colors
            for (i = 0; i < numOfSeries; i++) {
                tInd.setIndicatorColors(i, Color.decode(indChartProperties[count++]), Color.decode(indChartProperties[count++]));

            }
        } else {
            // if volume then set essentially the same properties.
            tVol.setColor(Color.decode(indChartProperties[count++]), Color.decode(indChartProperties[count++]));
        }
        // log scaling
        tAPanel.setGraphLogscaling(I.getIndHandle(), indChartProperties[count++].trim().equalsIgnoreCase("true"));

        // Y axis visibility and color
        tAPanel.makeGraphYaxisVisible(I.getIndHandle(), indChartProperties[count++].trim().equalsIgnoreCase("true"), Integer.parseInt(indChartProperties[count++]));
        if (volume) {
            tVol.setYaxisColor(Color.decode(indChartProperties[count++]));
        } else {
            tInd.setYaxisColor(Color.decode(indChartProperties[count++]));

        }

        // Y axis grid visibility and color
        tAPanel.makeGraphYaxisGridVisible(I.getIndHandle(), indChartProperties[count++].trim().equalsIgnoreCase("true"));
        if (volume) {
            tVol.setYaxisGridColor(Color.decode(indChartProperties[count++]));
        } else {
            tInd.setYaxisGridColor(Color.decode(indChartProperties[count++]));
        }

        return I.getIndHandle();

    }

    /** Method to show and initialize the indicator parameters. */
    private void makePromptsPanel() {
        Panel panel = null;
        Panel panel1 = null;
        GridLayout gL;
        String tmp;
        TextField textField;
        Component comp = null;
        StringTokenizer st;

        paramCount = I.paramList.size();

        // With no parameters there is nothing to prompt for. On update the call just returns.
        // Otherwise the indicator is added right away, and dialog stays null.
        if (paramCount <= 0) {
            // if param list is zero then no dialog is show.
            if (update) {
                return;
            } else {
                // the indicator is directly added to the chart and it returns a
                // unique id.
                indicatorHandle = tAPanel.indicatorMaster.addIndicator(I, indicatorIndex);
                I.add();
                tAPanel.setIndividualColors(true, indicatorHandle);
                tAPanel.makeGraphYaxisVisible(I.getIndHandle(), true, I.baseHandle);
                tAPanel.refresh();
                return;
            }
        }

        int dialogWidth = 300;
        // The height grows by 45 for each parameter, for example 3 parameters give 45*3+100 = 235.
        int dialogHeight = 45 * paramCount + 100;
        if (update) {
            dialog = new Dialog(new Frame(), tAPanel.getGraphName(indicatorHandle), true);

        } else {
            dialog = new Dialog(new Frame(), I.getName() + " On " + tAPanel.getGraphName(securityHandle), true);
        }
        dialog.addWindowListener(new WindowAdapter() {
            @Override
			public void windowClosing(WindowEvent wE) {
                dialog.dispose();
            }
        });

        dialog.setBounds((dialog.getToolkit().getScreenSize().width - dialogWidth) / 2, (dialog.getToolkit().getScreenSize().height - dialogHeight) / 2, dialogWidth, dialogHeight);
        dialog.setLayout(new BorderLayout());
        // Panel with input text fileds
        panel = new Panel(new GridLayout(2 * paramCount, 1));

        for (int i = 0; i < paramCount; i++) {
            tmp = I.getPrompt(i);
            panel.add(new Label(tmp));
            // type 0 is a numeric input, type 1 a list of values
            if (I.getType(i) == 0) {
                textField = new TextField("" + I.getDefaultValue(i));
                comp = textField;
                panel.add(comp);
                ((TextField) comp).addKeyListener(this);
                // inputList keeps one component for each parameter, in parameter order. forUpdate
                // and createIndicator both index it by parameter number.
                inputList.addElement(((TextField) comp));

            } else if (I.getType(i) == 1) {
                comp = new Choice();
                st = new StringTokenizer(I.getValueList(i).trim(), ",");
                int index = st.countTokens();
                // A list parameter whose prompt is "Series" ignores its value list. It gets a
                // single entry chosen from the base graph's type.
                if (!(tmp.equalsIgnoreCase("Series"))) {
                    for (int j = 0; j < index; j++) {
                        ((Choice) comp).add(st.nextToken());
                    }
                }
                // for cases where the base handle contains another indicator.
                else {

                    TA_graphobject tObj = (TA_graphobject) tAPanel.PriceChart.FindGraph(securityHandle);

                    // If the base graph is neither an indicator nor a tick-chart security, the
                    // Choice is left empty.
                    if (tObj instanceof TA_indicator) {
                        ((Choice) comp).add("Value");
                    } else if (tObj instanceof TA_security && ((TA_security) tObj).isTickChart) {
                        ((Choice) comp).add("Current");
                    }
                }
                panel.add(comp);
                ((Choice) comp).addKeyListener(this);
                // Parameters whose type is neither 0 nor 1 add no component. That would shift
                // inputList indices away from parameter indices.
                inputList.addElement(((Choice) comp));

            }

        }

        // Panel with buttons

        btnOK = new Button("OK");
        btnOK.addActionListener(this);
        btnOK.addKeyListener(this);

        btnCancel = new Button("Cancel");
        btnCancel.addActionListener(this);
        btnCancel.addKeyListener(this);

        gL = new GridLayout(1, 2);
        gL.setHgap(20);
        panel1 = new Panel(gL);
        // The empty panels on both ends keep the buttons centred. The grid is declared with 2
        // columns, and AWT widens it to fit 4 components.
        panel1.add(new Panel());
        panel1.add(btnOK);
        panel1.add(btnCancel);
        panel1.add(new Panel());

        dialog.add("Center", panel);
        dialog.add("South", panel1);

        dialog.addKeyListener(this);

        // Values must be filled in before setVisible, because the dialog is modal and setVisible
        // blocks until it closes.
        if (update) {
            forUpdate();
        }

        dialog.setVisible(true);

    }

    /** Method to initialize the Indicator parameters for update. */
    private void forUpdate() {
        Component comp;
        double value;

        // set the parameters from the older parameter set
        for (int i = 0; i < paramCount; i++) {
            // get the component
            comp = (Component) inputList.elementAt(i);
            // get the component value
            value = I.getValue(i);
            // if the component is a textField then set the value else select is
            // used
            if (comp instanceof TextField) {
                ((TextField) comp).setText("" + value);
            } else if (comp instanceof Choice) {
                ((Choice) comp).select((int) value);
            }

        }

    }

    @Override
	public void actionPerformed(ActionEvent aE) {
        // Any action other than OK, such as Cancel, just closes the dialog.
        if ((aE.getActionCommand().trim().equalsIgnoreCase("OK"))) {

            createIndicator(update);
        }

        dialog.dispose();

    }

    /**
     * the paramList vector of the TA_baseIndicator contains references to all
     * of the parameters. the component vector contains all the Textfields
     * created from the input parameters and the Choices resulting form lists.
     * the type of each of these fields is checked, if they are TextField their
     * content is parsed as a double and then loaded into the paramList vector
     * of the tA_baseIndicator using the TA_baseIndicator.setValue method. But
     * If the parameter is a list type then the index of the selected value of
     * the choice is loaded into the paramList.
     */
    private void createIndicator(boolean update) {
        double value = 0;
        Component comp;
        int i = 0;

        for (i = 0; i < inputList.size(); i++) {
            // get the component
            comp = (Component) inputList.elementAt(i);

            // test if the component is a TextField if it is then the value
            // entered is parsed from a string to double.
            // if it is a Choice type then the selected the index of the
            // selected item is stored in the parameterlist.
            try {
                if (comp instanceof TextField) {
                    value = Double.valueOf(((TextField) comp).getText()).doubleValue();
                } else {
                    value = ((Choice) comp).getSelectedIndex();
                }
            }

            catch (Exception e) {
                return;

            }
            // store the value of the component int the corresponding parameter
            // in the TA_baseIndicator's parameter vector.
            I.setValue(i, value);
        }

        if (update) {
            // recreate the indicator by calculting losing old values.
            I.clearDataPoints();
            I.setLocalVars();
            I.updateName();
            I.update();
            tAPanel.indicatorMaster.reCalculateIndicator(indicatorHandle);

        } else {
            tAPanel.indicatorMaster.addIndicator(I, indicatorIndex);
            I.add();
            tAPanel.setIndividualColors(true, I.getIndHandle());
            tAPanel.makeGraphYaxisVisible(I.getIndHandle(), true, I.baseHandle);
        }

        tAPanel.refresh();

    }

    @Override
	public void keyPressed(KeyEvent kE) {
        // Enter acts like OK (on Cancel like Cancel) and Escape acts like Cancel. Key listeners are
        // on every field and button, so the keys work from any of them.
        if (kE.getKeyCode() == KeyEvent.VK_ENTER && kE.getSource() != btnCancel) {
            createIndicator(update);
            dialog.dispose();
        } else if (kE.getKeyCode() == KeyEvent.VK_ESCAPE || kE.getKeyCode() == KeyEvent.VK_ENTER) {
            dialog.dispose();
        }
    }

    @Override
	public void keyTyped(KeyEvent kE) {

    }

    @Override
	public void keyReleased(KeyEvent kE) {

    }
}
