/*
 * Builds and runs a modal AWT dialog that does one of two jobs, chosen by the flag given to the
 * constructor: it either adds a technical indicator to a TAPanel chart or edits the settings of an
 * existing graph. The constructor builds eight cards in a CardLayout plus a strip of tab buttons,
 * obtains a working indicator for the selected list rows, and loads the current chart state. It
 * then blocks in setVisible until the dialog is disposed. One instance listens to nearly every
 * control, and each handler branches on the event source. Picked colors live only as button
 * backgrounds until OK, when createIndicator or ApplyChartProperties and the Apply helpers write
 * the form onto the chart.
 */
package tormedor.chart;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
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
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Implements five listener interfaces so that one instance can be registered on every control it
 * builds. Each handler tells the controls apart by comparing the event source against the fields
 * below.
 */
public class Indicators implements ActionListener, KeyListener, MouseListener, ItemListener, FocusListener {

    // select the indicators listed
    private List indicatorList = null;
    /**
     * Holds the names of all graphs in all chart windows, in window order and then graph order.
     * Each time a working indicator is built, the selected name is trimmed and turned back into a
     * handle with getGraphHandleByName.
     */
    private List selectBaseChart = null;
    private Button btnOK = null;
    private Button btnCancel = null;
    // Dialog Box to list all the indicators, Color and Param Tabs etc
    private Dialog dialog = null;
    /**
     * Modal color picker dialog built by LoadColorPicker. Every color button shows it, and Apply
     * or Escape only hides it, so the same dialog is reused for the whole life of this object.
     */
    private Dialog dc = null;
    /**
     * Holds whichever confirmation or error dialog MessageBox or MsgBox created last. The Yes, No
     * and Close handlers dispose the dialog this field points to.
     */
    private Dialog msgBox = null;
    /**
     * Chart panel the dialog works on. Every lookup, creation and change goes through it, its
     * PriceChart or its indicatorMaster.
     */
    private TAPanel tAPanel = null;

    //Declared this variable to set a default base chart for the indicator.
    private String defBaseGraph = null;
    /**
     * Picker component placed inside dc. SetButton tells it which swatch is being edited, and
     * getColor is read when Apply is pressed.
     */
    private NewColorPicker color1 = null;

    /**
     * Tab buttons for the eight cards. They are created in MakeTabsPanel but only added to the
     * Tabs strip by PopulateGeneralDetails or PopulateSpecificData, which each add a subset that
     * suits the mode and graph type.
     */
    private Button indicatorsTab, Graphs, Security, Colors, Params, YAxis, XAxis, HLines;
    /**
     * Color swatches. A chosen color is stored as the button background, with the foreground set
     * to match so the label disappears, and it is read back with getBackground when applying.
     * Odd-numbered buttons hold up colors and even-numbered ones hold down colors, for series 1 to
     * 3.
     */
    private Button Indicator1, Indicator2, Indicator3, Indicator4, Indicator5, Indicator6;
    private Label Label1, Label2, Label3, Label4, Label5, Label6, lblStatus;
    /**
     * Cards are added in the order Indicators, Graphs, Params, Security, Color, Y-Axis, X-Axis,
     * Horz Lines. Navigation reaches a card by calling first and then next a fixed number of
     * times, so changing this order means updating every one of those call sequences.
     */
    private Panel Cards, pIndicator, pGraphs, pParams, pColor, pYAxis, pXAxis, pHLines, pSecurity;

    /**
     * Base graph name passed to the constructor. In chart-properties mode, keyPressed restores it
     * as the dialog title after each key.
     */
    private String GraphName;
    private boolean update = false;
    /**
     * Parameter input components in parameter order. createIndicator passes element i to
     * I.setValue(i, ...), so this order must match the indicator's prompt order.
     */
    private Vector inputList = null;
    /**
     * Working indicator obtained from indicatorMaster.createIndicator for the selected list row
     * and base graph. It is rebuilt whenever either selection changes, and createIndicator(false)
     * is what registers it with the chart.
     */
    private TA_baseIndicator I = null;
    private int securityHandle = -1;
    private int indicatorIndex = Integer.MAX_VALUE;
    /**
     * Passed to reCalculateIndicator when createIndicator runs in update mode.
     */
    private int indicatorHandle = Integer.MAX_VALUE;
    /**
     * Number of parameters of I, set by makePromptsPanel. F3 and Enter move focus to the first
     * prompt only when this is positive.
     */
    private int paramCount = 0;
    /**
     * Controls of the Y-axis card. Left and Right belong to one CheckboxGroup, so exactly one of
     * them is selected.
     */
    private Checkbox Left, Right, Visible, SmallTicks, GridLines, SemiLogScale, ApplyToAllWindows;
    private Button GridLineColor, YAxisColor;
    private TextField HLineValue;
    private Button HLineColor, HLineAdd, HLineRemove;
    /**
     * Pending horizontal line values held as text, with a + prefix when positive. When applied,
     * this list replaces all horizontal lines on the graph.
     */
    private List lstHLines = null;
    /**
     * True when the base graph name is Horizontal Line. PopulateSpecificData then opens on the
     * Horz Lines card instead of its usual card.
     */
    private boolean HorzLine = false;
    private Checkbox XGridLines;
    private Button XGridLineColor, XAxisColor;
    // Security Tab
    private Choice ChartType, Periodicity;
    /**
     * Compression interval, read with Integer.parseInt when the security settings are applied.
     */
    private TextField Period;
    private TextField IndName;
    private Checkbox DataCompression;
    /**
     * Entry of indicatorMaster.indicatorHandles whose indicator handle equals chartHandle. It is
     * found by a linear search in PopulateSpecificData and in ApplyChartProperties.
     */
    private TA_baseIndicator tBase = null;
    /**
     * Graph object found for chartHandle, or for the new indicator's handle. Its runtime class
     * chooses the volume, indicator or security branch.
     */
    private Object obj = null;
    /**
     * Graph being edited in chart-properties mode; Integer.MAX_VALUE means none. ApplyHLinesColor
     * replaces it with the working indicator's handle in add mode or while it is unset.
     */
    private int chartHandle = Integer.MAX_VALUE;
    /**
     * Selects the mode: true edits the existing graph chartHandle, and false adds a new indicator.
     */
    private boolean chartProperties = false;
    /**
     * Strip of tab buttons shown at the top of the dialog. It stays empty until one of the
     * Populate methods adds the buttons for the current mode.
     */
    private Panel Tabs;
    /**
     * First parameter input, named Param1. F3, and Enter on the base graph list, move focus to it.
     */
    private Component tempTxt;
    /**
     * Set to true by createIndicator only after the indicator has been added. OK and double-click
     * stop before applying colors and axes when it is false.
     */
    private boolean Plot;
    private Button btnYes, btnNo, btnClose;
    private boolean AddMoreIndicator;
    private Button btnApply, btnEscape;
    /**
     * Color button whose picker is open. Apply and Enter on Apply copy the picked color onto it.
     */
    private Button selectedButton;

    /**
     * Static, so the base graph row picked in one dialog is preselected in the next one. Each use
     * is checked against the current list size and falls back to row 0.
     */
    static int lastSelectedGraphIndex = 0;

    /**
     * Builds every panel, creates the working indicator, loads the current chart state and then
     * shows the dialog. Because the dialog is modal, setVisible(true) at the end blocks until the
     * dialog is disposed, so all setup must happen before that call. With ChartProperties true the
     * dialog edits graph chartHandle; with false it starts the add-indicator flow.
     */
    Indicators(TAPanel tAPanel, String baseGraphName, boolean ChartProperties, int chartHandle) {
        int i = 0;

        // A null name is treated as empty, so the equalsIgnoreCase test below cannot throw.
        if (baseGraphName == null) {
            baseGraphName = "";
        }

        if (baseGraphName.equalsIgnoreCase("Horizontal Line")) {
            this.HorzLine = true;
        } else {
            this.HorzLine = false;
        }

        Cards = new Panel();
        AddMoreIndicator = false;
        GraphName = baseGraphName;
        // Tabs uses one row. AWT GridLayout ignores the column count when the row count is
        // nonzero, so the seven buttons added in add mode still sit in a single row despite the
        // five columns asked for.
        GridLayout gLT = new GridLayout(1, 5);
        gLT.setHgap(0);
        //for tabs
        Tabs = new Panel(gLT);
        Cards.setLayout(new CardLayout());
        this.tAPanel = tAPanel;
        this.chartHandle = chartHandle;
        chartProperties = ChartProperties;
        defBaseGraph = baseGraphName;
        // A new hidden Frame serves as owner of the modal dialog.
        Frame f = new Frame();
        dialog = new Dialog(f, "Indicators", true);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent wE) {
                dialog.dispose();
            }
        });
        // Keys pressed while the dialog window itself has focus also reach keyPressed, so Escape
        // and the F-keys work there too.
        dialog.addKeyListener(this);
        dialog.setLayout(new BorderLayout());
        MakeTabsPanel();
        Plot = true;
        // List of all indicators

        indicatorList = new List();
        indicatorList.setFont(new Font("Arial", Font.PLAIN, 10));
        // Column 0 of each row of paramInfo.listOfIndicators is the name shown. The list row index
        // is later passed to createIndicator as the indicator index, so the list and that table
        // must keep the same order.
        for (i = 0; i < tAPanel.paramInfo.listOfIndicators.length; i++) {
            indicatorList.add(tAPanel.paramInfo.listOfIndicators[i][0]);
        }

        // Row 2 is selected by default, and its name becomes the dialog title.
        indicatorList.select(2);
        dialog.setTitle(indicatorList.getSelectedItem());

        //populate indicators
        dialog.add(indicatorList, "Center");

        selectBaseChart = new List();
        // listWindowHandles gives a comma-separated list of window handles, and listGraphHandles
        // gives one of graph handles for each window. Every token goes through Integer.parseInt,
        // so both lists may hold only integers. For windows 1 and 2 holding graphs 10,11 and 20,
        // the list receives three names in that order.
        StringTokenizer Windows = new StringTokenizer(
                tAPanel.listWindowHandles(), ",");
        while (Windows.hasMoreTokens()) {
            StringTokenizer Graphs = new StringTokenizer(tAPanel.listGraphHandles(Integer.parseInt(Windows.nextToken())), ",");
            while (Graphs.hasMoreTokens()) {
                selectBaseChart.add(tAPanel.getGraphName(
                        Integer.parseInt(Graphs.nextToken())));
            }
        }
        if (defBaseGraph != null) {
            selectBaseChart.select(0);
        }
        // OK and Cancel also get the key listener, so Enter, Escape and the F-keys still work
        // while they have focus.
        btnOK = new Button("OK");
        btnOK.addActionListener(this);
        btnOK.addKeyListener(this);
        btnCancel = new Button("Cancel");
        btnCancel.addActionListener(this);
        btnCancel.addKeyListener(this);
        lblStatus = new Label("");
        update = false;
        inputList = new Vector();
        // lastSelectedGraphIndex may come from a dialog opened when more graphs existed, so it is
        // checked against the current count before use.
        if (this.lastSelectedGraphIndex < this.selectBaseChart.getItemCount()) {
            this.selectBaseChart.select(lastSelectedGraphIndex);
        } else {
            this.selectBaseChart.select(0);
        }
        // The button bar's GridLayout has one row, so its four cells (spacer, OK, Cancel, spacer)
        // become four columns. The two empty panels keep the buttons away from the edges.
        GridLayout gL = new GridLayout(1, 2);
        gL.setHgap(20);
        Panel p2 = new Panel(gL);
        p2.add(new Panel());
        p2.add(btnOK);
        p2.add(btnCancel);
        p2.add(new Panel());
        // panel to hold list of indicators
        pIndicator = new Panel(new BorderLayout());
        //Panel for Graphs
        pGraphs = new Panel(gL);
        // Seven rows of label-and-swatch pairs: three series, each with an up and a down color,
        // plus a separator row.
        GridLayout gLC = new GridLayout(7, 2);
        gLC.setVgap(15);
        //panel for Colors
        pColor = new Panel(gLC);
        // panel for Parameter Prompts
        pParams = new Panel();
        // Placeholder until makePromptsPanel replaces the contents of pParams for the working
        // indicator.
        pParams.add(new Label("--- No Parameters ---"));
        pGraphs.add(selectBaseChart);
        // adding listeners

        indicatorList.addKeyListener(this);
        indicatorList.addMouseListener(this);
        selectBaseChart.addKeyListener(this);
        selectBaseChart.addMouseListener(this);
        btnOK.addKeyListener(this);
        btnCancel.addKeyListener(this);
        // Type-ahead field. Each key pressed in it is matched against the indicator names by
        // moveCursor, and a number selects an indicator by its 1-based position.
        Panel iP1 = new Panel(new GridLayout(1, 2));
        iP1.add(new Label("Enter the Indicator Number or Name:"));
        IndName = new TextField();
        IndName.addActionListener(this);
        IndName.addKeyListener(this);
        iP1.add(IndName);
        Panel iP2 = new Panel(new BorderLayout());
        // indicatorList was added to the dialog's center earlier. Adding it here moves it into
        // this panel, because an AWT component can have only one parent.
        iP2.add(indicatorList, "Center");
        //populate Indicator Panel
        pIndicator.add(iP1, "North");
        pIndicator.add(iP2, "Center");
        // MakeColorPanel fills pColor, so it must run after pColor is created above.
        MakeColorPanel();
        pYAxis = new Panel(new BorderLayout());
        pXAxis = new Panel(new BorderLayout());
        pSecurity = new Panel(new BorderLayout());
        pHLines = new Panel(new BorderLayout());
        MakeYAxisPanel();
        MakeXAxisPanel();
        MakeHLinesPanel();

        // MakeSecurityPanel receives true for every dataType except 2. That flag chooses the
        // Minute and Hour periodicity list instead of the Day to Year list.
        int dataSource = tAPanel.dataType;
        DataManager dm = tAPanel.dataManager;
        MakeSecurityPanel(dataSource != 2);

        // This insertion order fixes each card's position for the first-then-next navigation used
        // throughout the class.
        Cards.add("Indicators", pIndicator);
        Cards.add("Graphs", pGraphs);
        Cards.add("Params", pParams);
        Cards.add("Security", pSecurity);
        Cards.add("Color", pColor);
        Cards.add("Y-Axis", pYAxis);
        Cards.add("X-Axis", pXAxis);
        Cards.add("Horz Lines", pHLines);

        // Added without a constraint, Cards takes the BorderLayout center of the dialog.
        dialog.add(Cards);
        dialog.add(Tabs, "North");
        this.Cards.requestFocus();
        dialog.add(p2, "South");

        // Centers a 400 by 300 dialog on the screen. On a 1280 by 1024 screen, for example, the
        // origin is (440, 362).
        dialog.setBounds((dialog.getToolkit().getScreenSize().width - 400) / 2,
                (dialog.getToolkit().getScreenSize().height - 300) / 2,
                400, 300);
        dialog.setBackground(Color.lightGray);

        // Runs after dialog exists, because the picker's bounds are computed from dialog's
        // toolkit.
        LoadColorPicker();

        // Needs at least one graph in selectBaseChart. The selected name is trimmed and mapped
        // back to a handle, and the working indicator is built on that graph before the prompt and
        // color panels are sized from it.
        int s = tAPanel.getGraphHandleByName(
                selectBaseChart.getSelectedItem().trim());
        securityHandle = s;
        I = tAPanel.indicatorMaster.createIndicator(
                indicatorList.getSelectedIndex(), s);
        this.makePromptsPanel();
        this.makeColorPanel();
        // Properties mode loads the existing graph's own settings and its own subset of tabs. Add
        // mode loads the chart-wide axis settings, adds its tabs and opens on the Indicators card.
        if (ChartProperties) {
            dialog.setTitle(baseGraphName);
            this.PopulateSpecificData();
        } else {
            indicatorsTab.setBackground(Color.blue);
            indicatorsTab.setForeground(Color.white);
            dialog.setTitle(indicatorList.getSelectedItem());
            this.PopulateGeneralDetails();
        }
        pIndicator.requestFocus();
        // Focus starts in the type-ahead field. This must happen before setVisible, which blocks.
        this.IndName.requestFocus();
        dialog.setVisible(true);
    }

    /**
     * Creates the eight tab buttons and wires each one for clicks, keys and focus. Clicking a
     * button or tabbing onto it switches cards, and keys pressed on it reach the F-key shortcuts
     * in keyPressed. Placing the buttons in the strip is left to the Populate methods.
     */
    private void MakeTabsPanel() {
        // The F-key in each label matches its shortcut in keyPressed.
        indicatorsTab = new Button("Indicators-F1");
        Graphs = new Button("Graphs-F2");
        Params = new Button("Params-F3");

        Security = new Button("Security-F4");
        Colors = new Button("Colors-F5");
        YAxis = new Button("YAxis-F6");
        XAxis = new Button("XAxis-F7");
        HLines = new Button("HLines-F8");

        indicatorsTab.addActionListener(this);
        Graphs.addActionListener(this);
        Colors.addActionListener(this);
        Params.addActionListener(this);

        YAxis.addActionListener(this);
        Security.addActionListener(this);
        HLines.addActionListener(this);
        XAxis.addActionListener(this);

        indicatorsTab.addKeyListener(this);
        Graphs.addKeyListener(this);
        Colors.addKeyListener(this);
        Params.addKeyListener(this);

        YAxis.addKeyListener(this);
        Security.addKeyListener(this);
        HLines.addKeyListener(this);
        XAxis.addKeyListener(this);

        indicatorsTab.addFocusListener(this);
        Graphs.addFocusListener(this);
        Colors.addFocusListener(this);
        Params.addFocusListener(this);

        YAxis.addFocusListener(this);
        Security.addFocusListener(this);
        HLines.addFocusListener(this);
        XAxis.addFocusListener(this);
    }

    /**
     * Builds the six color swatches, with default colors and their labels, into pColor. Only the
     * series 1 pair starts visible; makeColorPanel shows more rows once the indicator's series
     * count is known. The lowercase makeColorPanel only toggles visibility and builds nothing.
     */
    private void MakeColorPanel() {
        Indicator1 = new Button("Indicator1");
        Indicator2 = new Button("Indicator2");
        Indicator3 = new Button("Indicator3");
        Indicator4 = new Button("Indicator4");
        Indicator5 = new Button("Indicator5");
        Indicator6 = new Button("Indicator6");
        Indicator1.setBackground(Color.red);
        Indicator2.setBackground(Color.red);
        Indicator3.setBackground(Color.blue);
        Indicator4.setBackground(Color.blue);
        Indicator5.setBackground(Color.yellow);
        Indicator6.setBackground(Color.yellow);
        // The foreground matches the background so the label text is hidden and the button reads
        // as a plain color swatch.
        Indicator1.setForeground(Color.red);
        Indicator2.setForeground(Color.red);
        Indicator3.setForeground(Color.blue);
        Indicator4.setForeground(Color.blue);
        Indicator5.setForeground(Color.yellow);
        Indicator6.setForeground(Color.yellow);
        Indicator3.setVisible(false);
        Indicator4.setVisible(false);
        Indicator5.setVisible(false);
        Indicator6.setVisible(false);
        Label1 = new Label("Series1 Up Color:");
        pColor.add(Label1);
        pColor.add(Indicator1);
        Indicator1.addActionListener(this);
        Indicator1.addKeyListener(this);
        Label2 = new Label("Series1 Down Color:");
        pColor.add(Label2);
        pColor.add(Indicator2);
        Indicator2.addActionListener(this);
        Indicator2.addKeyListener(this);
        Label3 = new Label("Series2 Up Color:");
        pColor.add(Label3);
        pColor.add(Indicator3);
        Indicator3.addActionListener(this);
        Indicator3.addKeyListener(this);
        Label4 = new Label("Series2 Down Color:");
        pColor.add(Label4);
        pColor.add(Indicator4);
        Indicator4.addActionListener(this);
        Indicator4.addKeyListener(this);
        Label5 = new Label("Series3 Up Color:");
        pColor.add(Label5);
        pColor.add(Indicator5);
        Indicator5.addActionListener(this);
        Indicator5.addKeyListener(this);
        Label6 = new Label("Series3 Down Color:");
        pColor.add(Label6);
        pColor.add(Indicator6);
        Indicator6.addActionListener(this);
        Indicator6.addKeyListener(this);
        Label3.setVisible(false);
        Label4.setVisible(false);
        Label5.setVisible(false);
        Label6.setVisible(false);
        // Two separator labels fill the seventh row of the grid.
        pColor.add(new Label("______________________________________"));
        pColor.add(new Label("______________________________________"));
    }

    /**
     * Rebuilds the base graph list from the chart after an indicator has been added, so the new
     * indicator can serve as the base for the next one. It then restores the remembered row, or
     * row 0 if that row no longer exists.
     */
    private void reloadGraphs() {
        StringTokenizer Windows = new StringTokenizer(tAPanel.listWindowHandles(), ",");
        this.selectBaseChart.removeAll();
        while (Windows.hasMoreTokens()) {
            StringTokenizer Graphs = new StringTokenizer(tAPanel.listGraphHandles(Integer.parseInt(Windows.nextToken())), ",");
            while (Graphs.hasMoreTokens()) {
                selectBaseChart.add(tAPanel.getGraphName(
                        Integer.parseInt(Graphs.nextToken())));
            }
        }
        if (this.lastSelectedGraphIndex < this.selectBaseChart.getItemCount()) {
            this.selectBaseChart.select(lastSelectedGraphIndex);
        } else {
            this.selectBaseChart.select(0);
        }
    }

    // actions for the dialog buttons, color buttons and tabs
    public void actionPerformed(ActionEvent evt) {
        // Dispatches on the event source: tab buttons switch cards, color buttons open the shared
        // picker for their swatch, OK applies the form, and the Yes, No and Close buttons answer
        // the message dialogs. Apply copies the picked color onto the swatch that opened the
        // picker, and that background is what SetIndColors and the Apply methods read later.
        if (evt.getSource() == this.btnApply) {
            this.selectedButton.setBackground(this.color1.getColor());
            this.selectedButton.setForeground(this.color1.getColor());
            // Hiding rather than disposing keeps dc and its picker ready for the next color
            // button.
            this.dc.setVisible(false);
        } else if (evt.getSource() == this.btnEscape) {
            this.dc.setVisible(false);
        } else if (evt.getSource() == btnOK) {
            // In add mode the indicator is created and plotted first, because the color, axis and
            // line helpers look it up on the chart by its handle.
            if (!this.chartProperties) {
                createIndicator(false);
                // Plot stays false when a parameter could not be parsed or no indicator was built.
                // createIndicator has already shown an error box in that case, so nothing else is
                // applied.
                if (!Plot) {
                    return;
                }
                SetIndColors();
                ApplyYAxisProperties();
                ApplyXAxisProperties();
                ApplyHLinesColor();
                tAPanel.refresh();
                // The new indicator is now a graph, so the base graph list is rebuilt before
                // asking whether to add another.
                this.reloadGraphs();
                // MessageBox is modal and returns only after Yes or No has been pressed.
                MessageBox("Do you want to add another Indicator?");
            } else {
                // Properties mode writes the form back to graph chartHandle and closes the dialog
                // immediately.
                ApplyChartProperties();
                tAPanel.refresh();
                dialog.dispose();
            }
        } else if (evt.getSource() == this.btnYes) {
            // Yes keeps the dialog open for another indicator. It returns to the first card and
            // builds a fresh working indicator for the current selections, so the next OK adds a
            // new object rather than the one just plotted.
            this.AddMoreIndicator = true;
            this.msgBox.dispose();
            ((CardLayout) this.Cards.getLayout()).first(this.Cards);
            int s = tAPanel.getGraphHandleByName(
                    this.selectBaseChart.getSelectedItem().trim());
            this.securityHandle = s;
            I = this.tAPanel.indicatorMaster.createIndicator(
                    this.indicatorList.getSelectedIndex(), s);
            dialog.setTitle(indicatorList.getSelectedItem());
            SetTabColor();
            indicatorsTab.setBackground(Color.blue);
            indicatorsTab.setForeground(Color.white);
            this.IndName.requestFocus();
        } else if (evt.getSource() == this.btnNo) {
            // No closes the question and then the main dialog, which ends the constructor's
            // blocking setVisible call.
            this.AddMoreIndicator = false;
            this.msgBox.dispose();
            dialog.dispose();
        } else if (evt.getSource() == this.btnClose) {
            this.msgBox.dispose();
            SetTabColor();
            indicatorsTab.setBackground(Color.blue);
            indicatorsTab.setForeground(Color.white);
            ((CardLayout) this.Cards.getLayout()).first(this.Cards);
            this.IndName.requestFocus();
        } else if (evt.getSource() == btnCancel) {
            // Cancel closes without applying anything. Indicators already plotted by earlier OKs
            // stay on the chart.
            dialog.dispose();
        } else if (evt.getSource() == Indicator1) {
            // Each color button records itself as the target, titles the picker and shows it.
            // setVisible(true) blocks until Apply or Escape hides the picker.
            this.color1.SetButton(Indicator1);
            this.selectedButton = Indicator1;
            this.dc.setTitle("Series1 Up Color");
            this.dc.setVisible(true);
        } else if (evt.getSource() == Indicator2) {
            this.color1.SetButton(Indicator2);
            this.selectedButton = Indicator2;
            this.dc.setTitle("Series1 Down Color");
            this.dc.setVisible(true);
        } else if (evt.getSource() == Indicator3) {
            this.color1.SetButton(Indicator3);
            this.selectedButton = Indicator3;
            this.dc.setTitle("Series2 Up Color");
            this.dc.setVisible(true);
        } else if (evt.getSource() == Indicator4) {
            this.color1.SetButton(Indicator4);
            this.selectedButton = Indicator4;
            this.dc.setTitle("Series2 Down Color");
            this.dc.setVisible(true);
        } else if (evt.getSource() == Indicator5) {
            this.color1.SetButton(Indicator5);
            this.selectedButton = Indicator5;
            this.dc.setTitle("Series3 Up Color");
            this.dc.setVisible(true);
        } else if (evt.getSource() == Indicator6) {
            this.color1.SetButton(Indicator6);
            this.selectedButton = Indicator6;
            this.dc.setTitle("Series3 Down Color");
            this.dc.setVisible(true);
        } else if (evt.getSource() == indicatorsTab) {
            SetTabColor();
            indicatorsTab.setBackground(Color.blue);
            indicatorsTab.setForeground(Color.white);
            ((CardLayout) Cards.getLayout()).first(Cards);
        } else if (evt.getSource() == GridLineColor) {
            this.color1.SetButton(GridLineColor);
            this.selectedButton = GridLineColor;
            this.dc.setTitle("Grid Line Color");
            this.dc.setVisible(true);
        } else if (evt.getSource() == YAxisColor) {
            this.color1.SetButton(YAxisColor);
            this.selectedButton = YAxisColor;
            this.dc.setTitle("Y-Axis Color");
            this.dc.setVisible(true);
        } else if (evt.getSource() == XAxisColor) {
            this.color1.SetButton(XAxisColor);
            this.selectedButton = XAxisColor;
            this.dc.setTitle("X-Axis Color");
            this.dc.setVisible(true);
        } else if (evt.getSource() == XGridLineColor) {
            this.color1.SetButton(XGridLineColor);
            this.selectedButton = XGridLineColor;
            this.dc.setTitle("X-Axis Grid Line Color");
            this.dc.setVisible(true);
        } else if (evt.getSource() == HLineColor) {
            this.color1.SetButton(HLineColor);
            this.selectedButton = HLineColor;
            this.dc.setTitle("Horizontal Line Color");
            this.dc.setVisible(true);
        } else if (evt.getSource() == HLineAdd) {
            if (!this.HLineValue.getText().trim().equals("")) {
                if (Double.valueOf(this.HLineValue.getText()).doubleValue() > 0) {
                    lstHLines.add("+" + this.HLineValue.getText());
                } else {
                    lstHLines.add(this.HLineValue.getText());
                }
            }
            this.HLineValue.setText("");
        } else if (evt.getSource() == HLineRemove) {
            // Remove does nothing when no row is selected. The chart itself changes only when
            // ApplyHLinesColor rebuilds its lines from this list.
            if (lstHLines.getSelectedIndex() >= 0) {
                lstHLines.remove(lstHLines.getSelectedIndex());
            }
        } else if (evt.getSource() == Graphs) {
            SetTabColor();
            Graphs.setBackground(Color.blue);
            Graphs.setForeground(Color.white);
            ((CardLayout) Cards.getLayout()).first(Cards);
            ((CardLayout) Cards.getLayout()).next(Cards);
            selectBaseChart.requestFocus();
        } else if (evt.getSource() == Params) {
            SetTabColor();
            Params.setBackground(Color.blue);
            Params.setForeground(Color.white);
            ((CardLayout) Cards.getLayout()).first(Cards);
            ((CardLayout) Cards.getLayout()).next(Cards);
            ((CardLayout) Cards.getLayout()).next(Cards);
        } else if (evt.getSource() == Security) {
            SetTabColor();
            Security.setBackground(Color.blue);
            Security.setForeground(Color.white);
            ((CardLayout) Cards.getLayout()).first(Cards);
            ((CardLayout) Cards.getLayout()).next(Cards);
            ((CardLayout) Cards.getLayout()).next(Cards);
            ((CardLayout) Cards.getLayout()).next(Cards);
        } else if (evt.getSource() == Colors) {
            SetTabColor();
            Colors.setBackground(Color.blue);
            Colors.setForeground(Color.white);
            ((CardLayout) Cards.getLayout()).first(Cards);
            ((CardLayout) Cards.getLayout()).next(Cards);
            ((CardLayout) Cards.getLayout()).next(Cards);
            ((CardLayout) Cards.getLayout()).next(Cards);
            ((CardLayout) Cards.getLayout()).next(Cards);
        } else if (evt.getSource() == YAxis) {
            SetTabColor();
            YAxis.setBackground(Color.blue);
            YAxis.setForeground(Color.white);
            ((CardLayout) Cards.getLayout()).first(Cards);
            ((CardLayout) Cards.getLayout()).next(Cards);
            ((CardLayout) Cards.getLayout()).next(Cards);
            ((CardLayout) Cards.getLayout()).next(Cards);
            ((CardLayout) Cards.getLayout()).next(Cards);
            ((CardLayout) Cards.getLayout()).next(Cards);
        } else if (evt.getSource() == XAxis) {
            SetTabColor();
            XAxis.setBackground(Color.blue);
            XAxis.setForeground(Color.white);
            ((CardLayout) Cards.getLayout()).first(Cards);
            ((CardLayout) Cards.getLayout()).next(Cards);
            ((CardLayout) Cards.getLayout()).next(Cards);
            ((CardLayout) Cards.getLayout()).next(Cards);
            ((CardLayout) Cards.getLayout()).next(Cards);
            ((CardLayout) Cards.getLayout()).next(Cards);
            ((CardLayout) Cards.getLayout()).next(Cards);
        } else if (evt.getSource() == HLines) {
            // Horz Lines is the last card added, so last reaches it directly.
            SetTabColor();
            HLines.setBackground(Color.blue);
            HLines.setForeground(Color.white);
            ((CardLayout) Cards.getLayout()).last(Cards);
        }
    }

    /**
     * Resets all eight tab buttons to unselected gray on black. Callers then paint the chosen tab
     * blue on white.
     */
    private void SetTabColor() {
        Graphs.setBackground(Color.lightGray);
        Graphs.setForeground(Color.black);
        Params.setBackground(Color.lightGray);
        Params.setForeground(Color.black);
        XAxis.setBackground(Color.lightGray);
        XAxis.setForeground(Color.black);
        YAxis.setBackground(Color.lightGray);
        YAxis.setForeground(Color.black);
        HLines.setBackground(Color.lightGray);
        HLines.setForeground(Color.black);
        Colors.setBackground(Color.lightGray);
        Colors.setForeground(Color.black);
        indicatorsTab.setBackground(Color.lightGray);
        indicatorsTab.setForeground(Color.black);
        Security.setBackground(Color.lightGray);
        Security.setForeground(Color.black);
    }

    /**
     * Builds the reusable modal color dialog around a NewColorPicker, with Apply and Escape
     * buttons handled in actionPerformed and keyPressed. The window's close box hides the dialog
     * just as Escape does.
     */
    private void LoadColorPicker() {
        Frame f = new Frame();
        this.color1 = new NewColorPicker();
        dc = new Dialog(f, "Color Picker", true);
        dc.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent wE) {
                dc.hide();
            }
        });
        dc.addKeyListener(this);
        dc.setLayout(new BorderLayout());
        // Centered like the main dialog. A 310 by 230 box on a 1280 by 1024 screen starts at (485,
        // 397).
        dc.setBounds((dialog.getToolkit().getScreenSize().width - 310) / 2, (dialog.getToolkit().getScreenSize().height - 230) / 2, 310, 230);
        dc.add(this.color1, "Center");
        btnApply = new Button("Apply");
        btnEscape = new Button("Escape");
        btnApply.addActionListener(this);
        btnEscape.addActionListener(this);
        btnApply.addKeyListener(this);
        btnEscape.addKeyListener(this);
        GridLayout gL = new GridLayout(1, 2);
        gL.setHgap(20);
        Panel p2 = new Panel(gL);
        p2.add(new Panel());
        p2.add(btnApply);
        p2.add(btnEscape);
        p2.add(new Panel());
        dc.add(p2, "South");
        this.btnApply.setBackground(Color.gray);
        this.btnEscape.setBackground(Color.gray);
        this.btnApply.setForeground(Color.green);
        this.btnEscape.setForeground(Color.green);
    }

    /**
     * Shows or hides all six color rows at once. Callers pass false to clear everything before
     * makeColorPanel shows the rows the new indicator needs.
     */
    private void SetStatus(boolean val) {
        Indicator1.setVisible(val);
        Indicator2.setVisible(val);
        Indicator3.setVisible(val);
        Indicator4.setVisible(val);
        Indicator5.setVisible(val);
        Indicator6.setVisible(val);
        Label1.setVisible(val);
        Label2.setVisible(val);
        Label3.setVisible(val);
        Label4.setVisible(val);
        Label5.setVisible(val);
        Label6.setVisible(val);
    }

    /**
     * Any click on the indicator list or the base graph list rebuilds the working indicator for
     * both current selections and resizes the prompt and color panels. The base graph row is
     * remembered in the static field for later dialogs. Exceptions in this step, such as a missing
     * selection, are caught and ignored, so the double-click check below still runs.
     */
    public void mouseClicked(MouseEvent e) {
        try {
            this.dialog.setTitle(indicatorList.getSelectedItem());
            SetStatus(false);
            int s = tAPanel.getGraphHandleByName(
                    this.selectBaseChart.getSelectedItem().trim());
            this.lastSelectedGraphIndex = this.selectBaseChart.getSelectedIndex();
            this.securityHandle = s;
            this.I = tAPanel.indicatorMaster.createIndicator(
                    this.indicatorList.getSelectedIndex(), s);
            this.makePromptsPanel();
            this.makeColorPanel();
        } catch (Exception err) {
        }
        // A double click on an indicator acts like OK in add mode, including the question about
        // adding another.
        if (e.getClickCount() == 2) {
            if (e.getSource() == indicatorList) {
                this.createIndicator(false);
                if (!this.Plot) {
                    return;
                }
                this.SetIndColors();
                this.ApplyYAxisProperties();
                this.ApplyXAxisProperties();
                this.ApplyHLinesColor();
                this.tAPanel.refresh();
                this.reloadGraphs();
                MessageBox("Do you want to add another Indicator?");
            }
        }
    }
    // Methods for Key Events

    private void moveCursor(String indicator) {
        // Selects the first indicator whose name starts with the typed text, ignoring case. If no
        // name matches, the text is read as a 1-based position, so 3 selects row 2. Any exception
        // in either step is caught and leaves the selection as it was.
        try {
            for (int l = 0; l < indicatorList.getItemCount(); l++) {
                if (indicatorList.getItem(l).substring(0, indicator.length()).equalsIgnoreCase(indicator.trim())) {
                    indicatorList.select(l);
                    dialog.setTitle(indicatorList.getSelectedItem());
                    return;
                }
            }
            indicatorList.select(Integer.parseInt(indicator.trim()) - 1);
            dialog.setTitle(indicatorList.getItem(
                    Integer.parseInt(indicator.trim()) - 1));
        } catch (Exception e) {
        }
    }

    /**
     * Letter navigation in the list. If the current item and the next one both start with the
     * letter, the selection moves to the next one; otherwise it jumps to the first item starting
     * with that letter. With Alpha, Apex, Beta, pressing A on Alpha selects Apex, and pressing it
     * on Apex goes back to Alpha.
     */
    private void moveCursor(char chLower, char chUpper) {
        if (indicatorList.getSelectedItem().charAt(0) == chLower || indicatorList.getSelectedItem().charAt(0) == chUpper) {
            int id = 0;
            id = indicatorList.getSelectedIndex();
            if (id + 1 != indicatorList.getItemCount()) {
                if (indicatorList.getItem(id + 1).charAt(0) == chLower || indicatorList.getItem(id + 1).charAt(0) == chUpper) {
                    indicatorList.select(id + 1);
                    return;
                }
            }
        }
        for (int l = 0; l < indicatorList.getItemCount(); l++) {
            if (indicatorList.getItem(l).charAt(0) == chLower || indicatorList.getItem(l).charAt(0) == chUpper) {
                indicatorList.select(l);
                return;
            }
        }
    }

    /**
     * Recreates an indicator from saved settings without touching the dialog's controls. It builds
     * the indicator on secHandle, sets each prompt value, registers and adds it, then applies
     * colors and axis settings read in order from indChartProperties. It returns the new indicator
     * handle, or Integer.MAX_VALUE when tPanel or indPrompts is null or secHandle is
     * Integer.MAX_VALUE.
     */
    public int createIndicatorFromTemplate(TAPanel tPanel, int secHandle,
            int indHandle, int numOfSeries, String[] indChartProperties,
            double[] indPrompts) {
        TA_indicator tI = null;
        TA_volume tV = null;
        int count = 0;
        boolean tFlag = false;

        if (tPanel == null || indPrompts == null) {
            return Integer.MAX_VALUE;
        }

        if (secHandle == Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }

        TA_baseIndicator I = tPanel.indicatorMaster.createIndicator(indHandle, secHandle);
        // Prompt values are applied by position, so indPrompts must follow the indicator's
        // parameter order.
        for (int i = 0; i < indPrompts.length; i++) {
            I.setValue(i, indPrompts[i]);
        }

        // The indicator is registered with indicatorMaster under indHandle before add is called,
        // the same order createIndicator uses.
        tPanel.indicatorMaster.addIndicator(I, indHandle);

        I.add();
        tPanel.setIndividualColors(true, I.getIndHandle());

        //Now need to set the additional details.
        tPanel.makeGraphYaxisVisible(I.getIndHandle(), true, secHandle);

        //Check to see if it is a volume chart or not.
        if (tPanel.PriceChart.FindGraph(I.getIndHandle()) instanceof TA_volume) {
            tV = (TA_volume) tPanel.PriceChart.FindGraph(I.getIndHandle());
            tFlag = true;
        } else {
            tI = (TA_indicator) tPanel.PriceChart.FindGraph(I.getIndHandle());
        }

        // count consumes indChartProperties in a fixed order. First comes one up/down color pair
        // per series (one pair only for volume), then the log-scale flag, the y-axis visibility
        // flag, the y-axis side, the y-axis color, the grid flag and the grid color. For two
        // series that is ten entries, indices 0 to 9. Colors go through Color.decode, so forms
        // such as #FF0000 work, and a flag counts as true only when its text is true, ignoring
        // case.
        if (!tFlag) {
            for (int i = 0; i < numOfSeries; i++) {
                // Java evaluates arguments left to right, so the first entry of each pair is the
                // up color and the second is the down color.
                tI.setIndicatorColors(i, Color.decode(
                        indChartProperties[count++]),
                        Color.decode(indChartProperties[count++]));
            }
        } else {
            // A volume graph takes a single up/down pair whatever numOfSeries says.
            tV.setColor(Color.decode(indChartProperties[count++]), Color.decode(indChartProperties[count++]));
        }

        //Make other required calls.
        //Log Scaling
        tPanel.setGraphLogscaling(I.getIndHandle(),
                indChartProperties[count++].trim().equalsIgnoreCase("true"));
        //Y-axis visibility
        tPanel.makeGraphYaxisVisible(I.getIndHandle(),
                indChartProperties[count++].trim().equalsIgnoreCase("true"),
                Integer.parseInt(indChartProperties[count++]));
        if (tFlag) {
            tV.setYaxisColor(Color.decode(indChartProperties[count++]));
        } else {
            tI.setYaxisColor(Color.decode(indChartProperties[count++]));
        }

        //Yaxis Grid Visibility
        tPanel.makeGraphYaxisGridVisible(I.getIndHandle(),
                indChartProperties[count++].trim().equalsIgnoreCase("true"));
        //Yaxis Grid Color.
        if (tFlag) {
            tV.setYaxisGridColor(Color.decode(indChartProperties[count++]));
        } else {
            tI.setYaxisGridColor(Color.decode(indChartProperties[count++]));
        }
        // The returned handle is what the caller keeps to refer to the new indicator.
        return I.getIndHandle();
    }

    /**
     * Shows the label and swatch rows for I's series count, which is handled for 1, 2 or 3; any
     * other count changes nothing. Rows beyond the count are not all hidden here: for one series,
     * labels 3 to 6 keep their previous state. That is why callers run SetStatus(false) first.
     */
    private void makeColorPanel() {
        int s = 1;
        if (I == null) {
            return;
        }
        s = I.numOfSeries;
        if (s == 1) {
            Label1.setVisible(true);
            Label2.setVisible(true);
            Indicator1.setVisible(true);
            Indicator2.setVisible(true);
            Indicator3.setVisible(false);
            Indicator4.setVisible(false);
            Indicator5.setVisible(false);
            Indicator6.setVisible(false);
        }

        if (s == 2) {
            Label1.setVisible(true);
            Label2.setVisible(true);
            Label3.setVisible(true);
            Label4.setVisible(true);
            Indicator1.setVisible(true);
            Indicator2.setVisible(true);
            Indicator3.setVisible(true);
            Indicator4.setVisible(true);
            Indicator5.setVisible(false);
            Indicator6.setVisible(false);
        }

        if (s == 3) {
            Label1.setVisible(true);
            Label2.setVisible(true);
            Label3.setVisible(true);
            Label4.setVisible(true);
            Label5.setVisible(true);
            Label6.setVisible(true);
            Indicator1.setVisible(true);
            Indicator2.setVisible(true);
            Indicator3.setVisible(true);
            Indicator4.setVisible(true);
            Indicator5.setVisible(true);
            Indicator6.setVisible(true);
        }
    }

    /**
     * Rebuilds pParams with one label and one input per parameter of I, and records the inputs in
     * inputList in parameter order. A type 0 parameter gets a text field showing its value
     * truncated to int, so 2.5 shows as 2. A type 1 parameter gets a Choice filled from its
     * comma-separated value list. The first input is named Param1 and kept in tempTxt for keyboard
     * focus.
     */
    private void makePromptsPanel() {
        Panel pPrompts = null;
        Component c = null;
        // Old prompts are removed first, so rebuilding for another indicator does not stack
        // panels.
        pParams.removeAll();
        paramCount = 0;
        if (I == null) {
            return;
        }
        paramCount = I.paramList.size();
        inputList = null;
        inputList = new Vector();
        indicatorIndex = indicatorList.getSelectedIndex();
        // With no parameters the placeholder label is shown. Outside update mode the method
        // carries on and adds a grid holding only the spacer row.
        if (paramCount <= 0) {
            pParams.add(new Label("--- No Parameters ---"));
            if (update) {
                return;
            }
        }

        // One extra row holds two light-gray underscore labels that act as a spacer above the
        // prompts.
        GridLayout gL = new GridLayout(paramCount + 1, 2);
        pPrompts = new Panel(gL);
        Label l1 = new Label("______________________");
        l1.setForeground(Color.lightGray);
        Label l2 = new Label("______________________");
        l2.setForeground(Color.lightGray);
        pPrompts.add(l1);
        pPrompts.add(l2);
        for (int i = 0; i < paramCount; i++) {
            //add prompts to pPrompts depending on what prompts are shown
            String tmp = I.getPrompt(i);
            if (I.getType(i) == 0) {
                int val = (int) I.getValue(i);
                c = new TextField(val + "");
                pPrompts.add(new Label(tmp));
                pPrompts.add(c);
                inputList.addElement(c);
                ((TextField) c).addKeyListener(this);
            } else if (I.getType(i) == 1) {
                //add a list to select from
                c = new Choice();
                StringTokenizer st = new StringTokenizer(I.getValueList(i).trim(), ",");
                //For the Series prompt, offer only the series the base graph supports.
                int cOunt = st.countTokens();
                // A Series prompt lists only what the base graph offers: "Value" for an indicator,
                // "Current" for a tick security, or the full list for any other security. Any other
                // base graph yields an empty choice.
                if (tmp.equalsIgnoreCase("Series") == false) {
                    for (int j = 0; j < cOunt; j++) {
                        ((Choice) c).add(st.nextToken());
                    }
                } else {
                    TA_graphobject z = ((TA_graphobject) tAPanel.PriceChart.FindGraph(securityHandle));
                    if (z instanceof TA_indicator) {
                        ((Choice) c).add("Value");
                    } else if (z instanceof TA_security) {
                        if (((TA_security) z).isTickChart) {
                            ((Choice) c).add("Current");
                        } else {
                            for (int j = 0; j < cOunt; j++) {
                                ((Choice) c).add(st.nextToken());
                            }
                        }
                    }
                }
                // A Method prompt on a MovingAverage always starts on choice 1. Every other choice
                // starts on the stored value used as an index, so a stored 2.0 selects the third
                // entry.
                if ((I instanceof MovingAverage) && tmp.equalsIgnoreCase("Method")) {
                    ((Choice) c).select(1);
                } else {
                    ((Choice) c).select((int) I.getValue(i));
                }
                pPrompts.add(new Label(tmp));
                pPrompts.add(c);
                ((Choice) c).addKeyListener(this);
                inputList.addElement(c);
            }
            // Only the first input gets a name and becomes the F3 focus target.
            if (i == 0) {
                c.setName("Param1");
                tempTxt = c;
            }
        }
        pParams.add(pPrompts);
        // In update mode forUpdate then overwrites the fields with I's current values.
        if (update) {
            forUpdate();
        }
    }

    /**
     * Copies I's values into the inputs by position. A text field receives the double as text, so
     * 14 becomes 14.0, and a choice selects the value as an index.
     */
    private void forUpdate() {
        double value = 0.0;
        Component c = null;
        for (int i = 0; i < paramCount; i++) {
            c = (Component) inputList.elementAt(i);
            value = I.getValue(i);
            if (c instanceof TextField) {
                ((TextField) c).setText(value + "");
            } else if (c instanceof Choice) {
                ((Choice) c).select((int) value);
            }
        }
    }

    private void createIndicator(boolean update) {
        Component c = null;
        double value = 0.0;
        // Plot is reset first, so any early return tells the caller the plot failed.
        Plot = false;
        for (int i = 0; i < inputList.size(); i++) {
            c = (Component) inputList.elementAt(i);
            try {
                if (c instanceof TextField) {
                    // Double.valueOf ignores surrounding spaces, so " 14 " reads as 14.0. An empty
                    // field throws, which ends the loop through the catch below.
                    value = Double.valueOf(((TextField) c).getText()).doubleValue();
                } else {
                    // A Choice contributes its selected row index as the value, matching the way
                    // makePromptsPanel selected the stored value.
                    value = ((Choice) c).getSelectedIndex();
                }
            } catch (Exception nbE) {
                MsgBox("Indicator Cannot be Created");
                return;
            }
            if (I == null) {
                lblStatus.setText(indicatorList.getSelectedItem() + " Cannot be Plotted");
            } else {
                lblStatus.setText("");
                I.setValue(i, value);
            }
        }
        // The update path clears old points and resets local state and the name before the
        // indicator is updated and recalculated with the new values.
        if (update) {
            I.clearDataPoints();
            I.setLocalVars();
            I.updateName();
            if (update) {
                I.update();
                tAPanel.indicatorMaster.reCalculateIndicator(indicatorHandle);
            }
        } else {
            if (I == null) {
                MsgBox("Indicator Cannot be Created");
                return;
            }
            // The indicator is registered under its list row index before add is called. An
            // exception from add is ignored, and the handle-based calls that follow use the handle
            // the indicator reports.
            tAPanel.indicatorMaster.addIndicator(I, indicatorList.getSelectedIndex());
            try {
                I.add();
            } catch (Exception r) {
            }
            // The new graph gets individual colors and a visible y-axis on its base graph. Only
            // after that is Plot set, which signals success to the caller.
            tAPanel.setIndividualColors(true, I.getIndHandle());
            tAPanel.makeGraphYaxisVisible(I.getIndHandle(), true, I.baseHandle);
            Plot = true;
        }
    }
    // Methods for KeyListener

    public void keyPressed(KeyEvent e) {
        // One handler for keys on nearly every control. It handles Enter on the color dialog
        // buttons, type-ahead and letter navigation, and rebuilds the working indicator after the
        // lists move. It then applies shortcuts shared by all controls: Escape, F1 to F8, Alt+A,
        // Alt+R and Enter.
        if (e.getSource() == this.btnApply) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                this.selectedButton.setBackground(this.color1.getColor());
                this.selectedButton.setForeground(this.color1.getColor());
                this.dc.setVisible(false);
            }
        } else if (e.getSource() == this.btnEscape) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                this.dc.setVisible(false);
            }
        } else if (e.getSource() == IndName && e.getKeyCode() != 127 && e.getKeyCode() != 8) {
            moveCursor(IndName.getText() + e.getKeyChar());
        } else if (e.getSource() == indicatorList) {
            // Letter keys step through the indicators starting with that letter, in either case.
            switch (e.getKeyCode()) {
                case KeyEvent.VK_A:
                    moveCursor('a', 'A');
                    break;
                case KeyEvent.VK_B:
                    moveCursor('b', 'B');
                    break;
                case KeyEvent.VK_C:
                    moveCursor('c', 'C');
                    break;
                case KeyEvent.VK_D:
                    moveCursor('d', 'D');
                    break;
                case KeyEvent.VK_E:
                    moveCursor('e', 'E');
                    break;
                case KeyEvent.VK_F:
                    moveCursor('f', 'F');
                    break;
                case KeyEvent.VK_G:
                    moveCursor('g', 'G');
                    break;
                case KeyEvent.VK_H:
                    moveCursor('h', 'H');
                    break;
                case KeyEvent.VK_I:
                    moveCursor('i', 'I');
                    break;
                case KeyEvent.VK_J:
                    moveCursor('j', 'J');
                    break;
                case KeyEvent.VK_K:
                    moveCursor('k', 'K');
                    break;
                case KeyEvent.VK_L:
                    moveCursor('l', 'L');
                    break;
                case KeyEvent.VK_M:
                    moveCursor('m', 'M');
                    break;
                case KeyEvent.VK_N:
                    moveCursor('n', 'N');
                    break;
                case KeyEvent.VK_O:
                    moveCursor('o', 'O');
                    break;
                case KeyEvent.VK_P:
                    moveCursor('p', 'P');
                    break;
                case KeyEvent.VK_Q:
                    moveCursor('q', 'Q');
                    break;
                case KeyEvent.VK_R:
                    moveCursor('r', 'R');
                    break;
                case KeyEvent.VK_S:
                    moveCursor('s', 'S');
                    break;
                case KeyEvent.VK_T:
                    moveCursor('t', 'T');
                    break;
                case KeyEvent.VK_U:
                    moveCursor('u', 'U');
                    break;
                case KeyEvent.VK_V:
                    moveCursor('v', 'V');
                    break;
                case KeyEvent.VK_W:
                    moveCursor('w', 'W');
                    break;
                case KeyEvent.VK_X:
                    moveCursor('x', 'X');
                    break;
                case KeyEvent.VK_Y:
                    moveCursor('y', 'Y');
                    break;
                case KeyEvent.VK_Z:
                    moveCursor('z', 'Z');
                    break;
            }
        }
        // The title follows the selection. For Up (38) and Down (40) the code uses the row beside
        // the current one, because the list moves only after keyPressed returns. That neighbouring
        // row, ind, is the one the indicator is rebuilt for below.
        int ind = indicatorList.getSelectedIndex();
        this.dialog.setTitle(indicatorList.getItem(ind));
        if (e.getSource() == indicatorList) {
            if (e.getKeyCode() == 38) {
                this.dialog.setTitle(indicatorList.getItem(
                        indicatorList.getSelectedIndex() - 1));
                ind = indicatorList.getSelectedIndex() - 1;
            }
            if (e.getKeyCode() == 40) {
                this.dialog.setTitle(indicatorList.getItem(
                        indicatorList.getSelectedIndex() + 1));
                ind = indicatorList.getSelectedIndex() + 1;
            }
        }
        // Up and Down in the base graph list store the row the key is moving to. On row 2, Down
        // stores 3 and Up stores 1; Up on row 0 stores 0.
        if (e.getSource() == this.selectBaseChart) {
            if (e.getKeyCode() == 38) {
                this.lastSelectedGraphIndex = this.selectBaseChart.getSelectedIndex();
                this.selectBaseChart.select(this.lastSelectedGraphIndex);
                if (this.lastSelectedGraphIndex > 0) {
                    this.lastSelectedGraphIndex--;
                }
            }
            if (e.getKeyCode() == 40) {
                this.lastSelectedGraphIndex = this.selectBaseChart.getSelectedIndex();
                this.selectBaseChart.select(this.lastSelectedGraphIndex);
                if (this.lastSelectedGraphIndex < Integer.MAX_VALUE) {
                    this.lastSelectedGraphIndex++;
                }
            }

            // The working indicator is rebuilt on the graph selected at this moment.
            int s = tAPanel.getGraphHandleByName(
                    this.selectBaseChart.getSelectedItem().trim());
            this.securityHandle = s;
            this.I = this.tAPanel.indicatorMaster.createIndicator(
                    this.indicatorList.getSelectedIndex(), s);
        }
        // Keys in the indicator list or the type-ahead field rebuild the working indicator for row
        // ind and refit the prompt and color panels to it.
        if (e.getSource() == indicatorList || e.getSource() == this.IndName) {
            if (e.getSource() != btnCancel) {
                this.SetStatus(false);
                int s = tAPanel.getGraphHandleByName(
                        selectBaseChart.getSelectedItem().trim());
                this.securityHandle = s;
                this.I = this.tAPanel.indicatorMaster.createIndicator(ind, s);

                this.makePromptsPanel();
                this.makeColorPanel();
            }
        }
        // The shortcuts below apply whichever control has focus.
        switch (e.getKeyCode()) {
            case KeyEvent.VK_A:
                // Alt+A adds the value in the horizontal line field, the same way as the Add
                // button.
                if (e.isAltDown()) {
                    if (!this.HLineValue.getText().trim().equals("")) {
                        if (Double.valueOf(this.HLineValue.getText()).doubleValue() > 0) {
                            lstHLines.add("+" + this.HLineValue.getText());
                        } else {
                            lstHLines.add(this.HLineValue.getText());
                        }
                    }
                    this.HLineValue.setText("");
                }
                break;
            // Escape closes the color picker when it is open, and otherwise the whole dialog. The
            // return skips the title handling at the end.
            case KeyEvent.VK_ESCAPE:
                try {
                    if (dc.isVisible()) {
                        dc.setVisible(false);
                    } else {
                        dialog.dispose();
                    }
                } catch (Exception eX) {
                    dialog.dispose();
                }
                return;
            // F1 to F8 mirror the tab buttons and also move focus into the card. They switch cards
            // whether or not that tab's button is shown in the strip.
            case KeyEvent.VK_F1:
                SetTabColor();
                indicatorsTab.setBackground(Color.blue);
                indicatorsTab.setForeground(Color.white);
                ((CardLayout) Cards.getLayout()).first(Cards);
                this.IndName.requestFocus();
                break;
            case KeyEvent.VK_F2:
                SetTabColor();
                Graphs.setBackground(Color.blue);
                Graphs.setForeground(Color.white);
                ((CardLayout) Cards.getLayout()).first(Cards);
                ((CardLayout) Cards.getLayout()).next(Cards);
                selectBaseChart.requestFocus();
                break;
            case KeyEvent.VK_F3:
                SetTabColor();
                Params.setBackground(Color.blue);
                Params.setForeground(Color.white);
                ((CardLayout) Cards.getLayout()).first(Cards);
                ((CardLayout) Cards.getLayout()).next(Cards);
                ((CardLayout) Cards.getLayout()).next(Cards);
                // tempTxt points at a prompt of the current indicator only when there are
                // parameters.
                if (paramCount > 0) {
                    this.tempTxt.requestFocus();
                }
                break;
            case KeyEvent.VK_F4:
                SetTabColor();
                Security.setBackground(Color.blue);
                Security.setForeground(Color.white);
                ((CardLayout) Cards.getLayout()).first(
                        Cards);
                ((CardLayout) Cards.getLayout()).next(
                        Cards);
                ((CardLayout) Cards.getLayout()).next(
                        Cards);
                ((CardLayout) Cards.getLayout()).next(
                        Cards);
                ChartType.requestFocus();
                break;
            case KeyEvent.VK_F5:
                SetTabColor();
                Colors.setBackground(Color.blue);
                Colors.setForeground(Color.white);
                ((CardLayout) Cards.getLayout()).first(Cards);
                ((CardLayout) Cards.getLayout()).next(Cards);
                ((CardLayout) Cards.getLayout()).next(Cards);
                ((CardLayout) Cards.getLayout()).next(Cards);
                ((CardLayout) Cards.getLayout()).next(Cards);
                Indicator1.requestFocus();
                break;
            case KeyEvent.VK_F6:
                SetTabColor();
                YAxis.setBackground(Color.blue);
                YAxis.setForeground(Color.white);
                ((CardLayout) Cards.getLayout()).first(Cards);
                ((CardLayout) Cards.getLayout()).next(Cards);
                ((CardLayout) Cards.getLayout()).next(Cards);
                ((CardLayout) Cards.getLayout()).next(Cards);
                ((CardLayout) Cards.getLayout()).next(Cards);
                ((CardLayout) Cards.getLayout()).next(Cards);
                Left.requestFocus();
                break;
            case KeyEvent.VK_F7:
                SetTabColor();
                XAxis.setBackground(Color.blue);
                XAxis.setForeground(Color.white);
                ((CardLayout) Cards.getLayout()).first(Cards);
                ((CardLayout) Cards.getLayout()).next(Cards);
                ((CardLayout) Cards.getLayout()).next(Cards);
                ((CardLayout) Cards.getLayout()).next(Cards);
                ((CardLayout) Cards.getLayout()).next(Cards);
                ((CardLayout) Cards.getLayout()).next(Cards);
                ((CardLayout) Cards.getLayout()).next(Cards);
                XGridLines.requestFocus();
                break;
            case KeyEvent.VK_F8:
                SetTabColor();
                HLines.setBackground(Color.blue);
                HLines.setForeground(Color.white);
                ((CardLayout) Cards.getLayout()).last(Cards);
                HLineValue.requestFocus();
                break;

            case KeyEvent.VK_R:
                // Alt+R removes the selected horizontal line, like the Remove button.
                if (e.isAltDown()) {
                    if (lstHLines.getSelectedIndex() >= 0) {
                        lstHLines.remove(lstHLines.getSelectedIndex());
                    }
                }
                break;
            // Enter walks the add flow. From the indicator list or the type-ahead field it goes to
            // the Graphs card. From the base graph list it goes to Params when there are
            // parameters, and to OK otherwise. From any other control it goes to OK.
            case KeyEvent.VK_ENTER:
                if (e.getSource() == this.btnClose) {
                    SetTabColor();
                    indicatorsTab.setBackground(Color.blue);
                    indicatorsTab.setForeground(Color.white);
                    ((CardLayout) Cards.getLayout()).first(Cards);
                    this.IndName.requestFocus();
                    break;
                }
                if (e.getSource() == indicatorList || e.getSource() == this.IndName) {
                    SetTabColor();
                    Graphs.setBackground(Color.blue);
                    Graphs.setForeground(Color.white);
                    ((CardLayout) Cards.getLayout()).first(Cards);
                    ((CardLayout) Cards.getLayout()).next(Cards);
                    selectBaseChart.requestFocus();
                } else if (e.getSource() == selectBaseChart) {
                    if (paramCount > 0) {
                        SetTabColor();
                        Params.setBackground(Color.blue);
                        Params.setForeground(Color.white);
                        ((CardLayout) Cards.getLayout()).first(Cards);
                        ((CardLayout) Cards.getLayout()).next(Cards);
                        ((CardLayout) Cards.getLayout()).next(Cards);
                        if (paramCount > 0) {
                            this.tempTxt.requestFocus();
                        }
                    } else {
                        btnOK.requestFocus();
                    }
                } else {
                    btnOK.requestFocus();
                }
                break;
        }
        // The title was overwritten with an indicator name above, so properties mode puts the
        // graph name back.
        if (this.chartProperties) {
            dialog.setTitle(GraphName);
        }
    }

    public void keyTyped(KeyEvent k) {
    }

    public void keyReleased(KeyEvent ke) {
    }
    // Methods for MouseListener

    public void mousePressed(MouseEvent m) {
    }

    public void mouseReleased(MouseEvent m) {
    }

    public void mouseEntered(MouseEvent m) {
    }

    public void mouseExited(MouseEvent m) {
    }

    public void mouseDragged(MouseEvent m) {
    }

    /**
     * Loads each series' up and down colors from the plotted indicator into the swatches, for one
     * to three series. The graph found under I's handle must be a TA_indicator.
     * PopulateSpecificData calls this when an existing indicator is edited.
     */
    public void GetIndColors() {
        TA_indicator tI = null;
        Color[] col = (Color[]) null;
        double parameters[] = new double[inputList.size()];
        int numOfSeries = I.numOfSeries;
        tI = (TA_indicator) this.tAPanel.PriceChart.FindGraph(
                I.getIndHandle());

        col = new Color[numOfSeries * 2];
        if (numOfSeries == 1) {
            Indicator1.setBackground(tI.getIndicatorUpColor(0));
            Indicator1.setForeground(tI.getIndicatorUpColor(0));
            Indicator2.setBackground(tI.getIndicatorDnColor(0));
            Indicator2.setForeground(tI.getIndicatorDnColor(0));
        }
        if (numOfSeries == 2) {
            Indicator1.setBackground(tI.getIndicatorUpColor(0));
            Indicator1.setForeground(tI.getIndicatorUpColor(0));
            Indicator2.setBackground(tI.getIndicatorDnColor(0));
            Indicator2.setForeground(tI.getIndicatorDnColor(0));
            Indicator3.setBackground(tI.getIndicatorUpColor(1));
            Indicator3.setForeground(tI.getIndicatorUpColor(1));
            Indicator4.setBackground(tI.getIndicatorDnColor(1));
            Indicator4.setForeground(tI.getIndicatorDnColor(1));
        }
        if (numOfSeries == 3) {
            Indicator1.setBackground(tI.getIndicatorUpColor(0));
            Indicator1.setForeground(tI.getIndicatorUpColor(0));
            Indicator2.setBackground(tI.getIndicatorDnColor(0));
            Indicator2.setForeground(tI.getIndicatorDnColor(0));
            Indicator3.setBackground(tI.getIndicatorUpColor(1));
            Indicator3.setForeground(tI.getIndicatorUpColor(1));
            Indicator4.setBackground(tI.getIndicatorDnColor(1));
            Indicator4.setForeground(tI.getIndicatorDnColor(1));
            Indicator5.setBackground(tI.getIndicatorUpColor(2));
            Indicator5.setForeground(tI.getIndicatorUpColor(2));
            Indicator6.setBackground(tI.getIndicatorDnColor(2));
            Indicator6.setForeground(tI.getIndicatorDnColor(2));
        }
    }

    /**
     * Collects the swatch backgrounds into up/down pairs and applies them to the working
     * indicator's graph. The pair for series i sits at col[2i] (up) and col[2i+1] (down), so
     * series 2 uses col[2] and col[3]. The graph is treated as TA_volume only when the selected
     * list item is named Volume, and then only the first pair is used.
     */
    public void SetIndColors() {
        TA_indicator tI = null;
        TA_volume tV = null;
        Color[] col = (Color[]) null;
        double parameters[] = new double[inputList.size()];
        int numOfSeries = I.numOfSeries;
        col = new Color[numOfSeries * 2];
        if (numOfSeries == 1) {
            col[0] = Indicator1.getBackground();
            col[1] = Indicator2.getBackground();
        }
        if (numOfSeries == 2) {
            col[0] = Indicator1.getBackground();
            col[1] = Indicator2.getBackground();
            col[2] = Indicator3.getBackground();
            col[3] = Indicator4.getBackground();
        }
        if (numOfSeries == 3) {
            col[0] = Indicator1.getBackground();
            col[1] = Indicator2.getBackground();
            col[2] = Indicator3.getBackground();
            col[3] = Indicator4.getBackground();
            col[4] = Indicator5.getBackground();
            col[5] = Indicator6.getBackground();
        }
        for (int i = 0; i < inputList.size(); i++) {
            parameters[i] = I.getValue(i);
        }
        tAPanel.setIndividualColors(true, I.getIndHandle());
        if (indicatorList.getSelectedItem().equalsIgnoreCase("Volume") == false) {
            tI = (TA_indicator) this.tAPanel.PriceChart.FindGraph(
                    I.getIndHandle());
            // j advances by two per series, stepping from one pair to the next.
            for (int i = 0, j = 0; i < numOfSeries; i++) {
                tI.setIndicatorColors(i, col[j], col[j + 1]);
                j++;
                j++;
            }
        } else {
            tV = (TA_volume) this.tAPanel.PriceChart.FindGraph(
                    I.getIndHandle());
            tV.setColor(col[0], col[1]);
        }
    }

    /**
     * Lays out the X-axis card in a 7 by 4 grid, with blank labels as spacers positioning the
     * grid-line checkbox and the two color swatches. The values are applied chart-wide by
     * ApplyXAxisProperties or ApplyChartProperties.
     */
    private void MakeXAxisPanel() {
        GridLayout gL = new GridLayout(7, 4);
        gL.setVgap(15);
        gL.setHgap(0);
        Panel XA = new Panel(gL);

        XGridLines = new Checkbox("Grid Lines");
        XGridLines.addKeyListener(this);

        XA.add(new Label(" "));
        XA.add(new Label(" "));
        XA.add(new Label(" "));
        XA.add(new Label(" "));
        XA.add(XGridLines);
        XA.add(new Label(" "));
        XA.add(new Label(" "));
        XA.add(new Label(" "));
        XA.add(new Label("Grid Color :"));

        XGridLineColor = new Button("XGridLineColor");
        XGridLineColor.setBackground(Color.lightGray);
        XGridLineColor.setForeground(Color.lightGray);
        XGridLineColor.addActionListener(this);
        XGridLineColor.addKeyListener(this);

        XA.add(XGridLineColor);
        XA.add(new Label("              X-Axis:"));
        XAxisColor = new Button("XAxisColor");
        XAxisColor.setBackground(Color.white);
        XAxisColor.setForeground(Color.white);
        XAxisColor.addActionListener(this);
        XAxisColor.addKeyListener(this);
        XA.add(XAxisColor);
        XA.add(new Label(" "));
        XA.add(new Label(" "));
        XA.add(new Label(" "));
        XA.add(new Label(" "));
        XA.add(new Label(" "));
        XA.add(new Label(" "));
        XA.add(new Label(" "));
        XA.add(new Label(" "));
        XA.add(new Label("_____________________"));
        XA.add(new Label("_____________________"));
        XA.add(new Label("_____________________"));
        XA.add(new Label("_____________________"));
        this.pXAxis.add(XA, "Center");

    }

    /**
     * Builds the Y-axis card: the Left/Right pair, checkboxes for visibility, small ticks, grid
     * lines and semi-log scale, and the grid and axis color swatches. Apply To All Windows is
     * created hidden. Cells fill the 8 by 2 grid row by row, so the spacer labels decide which
     * control sits next to which caption.
     */
    private void MakeYAxisPanel() {
        GridLayout gL = new GridLayout(8, 2);

        CheckboxGroup cbg = new CheckboxGroup();
        Panel Axis = new Panel(new FlowLayout());
        Left = new Checkbox("Left", cbg, true);
        Left.addKeyListener(this);
        // Both radio boxes are created with state true. In a CheckboxGroup each one created
        // selected becomes the group's selection, so Right starts selected until
        // PopulateSpecificData sets the graph's side.
        Right = new Checkbox("Right", cbg, true);
        Right.addKeyListener(this);
        Axis.add(new Label("Axis Orientation:"));
        Axis.add(Left);
        Axis.add(Right);
        gL.setVgap(0);
        gL.setHgap(0);
        Panel ppp = new Panel(gL);

        Visible = new Checkbox("Visible");
        Visible.setState(true);
        Visible.addKeyListener(this);
        SmallTicks = new Checkbox("Small Ticks");
        SmallTicks.addKeyListener(this);
        GridLines = new Checkbox("Grid Lines");
        GridLines.addKeyListener(this);
        SemiLogScale = new Checkbox("Semi-Log Scale");
        SemiLogScale.setState(false);
        SemiLogScale.addKeyListener(this);

        ApplyToAllWindows = new Checkbox("Apply To All Windows");
        ApplyToAllWindows.setVisible(false);
        ApplyToAllWindows.addKeyListener(this);
        ppp.add(new Label("__________________________________________"));
        ppp.add(new Label("__________________________________________"));
        ppp.add(Visible);
        ppp.add(new Label("Grid Lines:"));
        ppp.add(SmallTicks);

        GridLineColor = new Button("GridLineColor");
        GridLineColor.setBackground(Color.lightGray);
        GridLineColor.setForeground(Color.lightGray);
        GridLineColor.addActionListener(this);
        GridLineColor.addKeyListener(this);

        ppp.add(GridLineColor);
        ppp.add(GridLines);
        ppp.add(new Label("Y-Axis:"));
        ppp.add(SemiLogScale);

        YAxisColor = new Button("YAxisColor");
        YAxisColor.setBackground(Color.white);
        YAxisColor.setForeground(Color.white);
        YAxisColor.addActionListener(this);
        YAxisColor.addKeyListener(this);
        ppp.add(YAxisColor);
        ppp.add(new Label(" "));
        ppp.add(new Label(" "));
        ppp.add(new Label(" "));
        ppp.add(ApplyToAllWindows);
        ppp.add(new Label("__________________________________________"));
        ppp.add(new Label("__________________________________________"));
        this.pYAxis.add(Axis, "North");
        this.pYAxis.add(ppp, "Center");
    }

    /**
     * Builds the horizontal lines card: a value field and a color swatch at the top, the list of
     * pending values in the center, and Add and Remove on the east side. The list is
     * authoritative, because ApplyHLinesColor clears the graph's lines and re-adds one line per
     * entry.
     */
    private void MakeHLinesPanel() {
        GridLayout gL = new GridLayout(5, 2);
        Panel HL = new Panel(gL);
        HLineValue = new TextField();
        HLineValue.addKeyListener(this);
        HLineColor = new Button("HLineColor");
        HLineColor.setBackground(Color.yellow);
        HLineColor.setForeground(Color.yellow);
        HLineColor.addKeyListener(this);
        lstHLines = new List();
        lstHLines.addKeyListener(this);
        HLineAdd = new Button("Add");
        HLineRemove = new Button("Remove");
        HLineAdd.addActionListener(this);
        HLineAdd.addKeyListener(this);
        HLineRemove.addActionListener(this);
        HLineColor.addActionListener(this);
        HLineRemove.addKeyListener(this);
        HLineColor.addKeyListener(this);
        HLineAdd.addActionListener(this);
        HLineRemove.addActionListener(this);
        HLineAdd.addKeyListener(this);
        HLineRemove.addKeyListener(this);
        HL.add(new Label(" "));
        HL.add(new Label(" "));
        HL.add(new Label("        Enter Value For Horz Line:"));

        HL.add(HLineValue);
        HL.add(new Label(" "));
        HL.add(new Label(" "));
        HL.add(new Label("        Choose Color For Horz Line:"));
        HL.add(HLineColor);
        HL.add(new Label(" "));
        HL.add(new Label(" "));
        Panel HL2 = new Panel(new GridLayout(1, 1));
        HL2.add(lstHLines);

        GridLayout gL1 = new GridLayout(2, 1);
        gL1.setHgap(20);
        gL1.setVgap(30);
        Panel HL3 = new Panel(gL1);
        HL3.add(HLineAdd);
        HL3.add(HLineRemove);
        this.pHLines.add(HL, "North");
        this.pHLines.add(HL2, "Center");
        this.pHLines.add(HL3, "East");
        this.pHLines.add(new Label(" "), "South");
    }

    /**
     * Replaces all horizontal lines on the target graph with the values in lstHLines, each drawn
     * in the swatch color. The target is chartHandle in properties mode and the new indicator
     * otherwise. Nothing happens when the working indicator's handle is Integer.MAX_VALUE. An
     * entry that does not parse as a double throws after the old lines have been deleted.
     */
    private void ApplyHLinesColor() {
        TA_indicator tInd = null;
        TA_volume tV = null;
        TA_graphobject tSec = null;

        if (this.I.getIndHandle() == Integer.MAX_VALUE) {
            return;
        }
        // In add mode chartHandle is always replaced by the new indicator's handle, so the lines
        // go onto the graph just plotted.
        if (this.chartHandle == Integer.MAX_VALUE || !this.chartProperties) {
            this.chartHandle = this.I.getIndHandle();

        }
        // Volume and indicator graphs are tested first; anything else is handled as a
        // TA_graphobject.
        this.obj = tAPanel.PriceChart.FindGraph(this.chartHandle);
        if (this.obj instanceof TA_volume) {
            tV = (TA_volume) tAPanel.PriceChart.FindGraph(this.chartHandle);
            tV.deleteHorizontalLines();

        } else if (this.obj instanceof TA_indicator) {
            tInd = (TA_indicator) tAPanel.PriceChart.FindGraph(this.chartHandle);
            tInd.deleteHorizontalLines();

        } else {
            tSec = (TA_graphobject) tAPanel.PriceChart.FindGraph(this.chartHandle);
            tSec.deleteHorizontalLines();

        }

        // The color is set before each add, so every line gets the current swatch color.
        for (int v = 0; v < this.lstHLines.getItemCount(); v++) {
            if (this.obj instanceof TA_volume) {
                tV.setHorizontalLineColor(this.HLineColor.getBackground());
                tV.addHorizontalLine(Double.valueOf(this.lstHLines.getItem(v)).doubleValue());
            } else if (this.obj instanceof TA_indicator) {
                tInd.setHorizontalLineColor(this.HLineColor.getBackground());
                tInd.addHorizontalLine(Double.valueOf(this.lstHLines.getItem(v)).doubleValue());
            } else {
                tSec.setHorizontalLineColor(this.HLineColor.getBackground());
                tSec.addHorizontalLine(Double.valueOf(this.lstHLines.getItem(v)).doubleValue());
            }
        }
    }

    /**
     * Copies the X-axis checkbox and the two X-axis swatch colors to the chart through tAPanel.
     * These settings are chart-wide rather than tied to one graph.
     */
    private void ApplyXAxisProperties() {
        TA_indicator tInd = null;
        TA_volume tV = null;
        if (indicatorList.getSelectedItem().equalsIgnoreCase("Volume")) {
            tV = (TA_volume) tAPanel.PriceChart.FindGraph(this.I.getIndHandle());
        } else {
            tInd = (TA_indicator) tAPanel.PriceChart.FindGraph(this.I.getIndHandle());
        }
        if (this.XGridLines.getState()) {
            this.tAPanel.setXaxisGridVisible(true);
        } else {
            this.tAPanel.setXaxisGridVisible(false);
        }
        this.tAPanel.changeXaxisGridColor(this.XGridLineColor.getBackground());
        this.tAPanel.setXaxisColor(this.XAxisColor.getBackground());
    }

    /**
     * Applies the Y-axis card to the new indicator's graph, found through the working indicator's
     * handle. The graph is read as TA_volume when the selected list item is Volume, and as
     * TA_indicator otherwise. Colors are set first, then visibility and side (1 when Left is
     * checked, 3 otherwise), then small ticks, grid and log scaling.
     */
    private void ApplyYAxisProperties() {
        TA_indicator tInd = null;
        TA_volume tV = null;
        int SecHandle;
        if (indicatorList.getSelectedItem().equalsIgnoreCase("Volume")) {
            tV = (TA_volume) tAPanel.PriceChart.FindGraph(this.I.getIndHandle());
            SecHandle = tV.getHandle();
        } else {
            tInd = (TA_indicator) tAPanel.PriceChart.FindGraph(this.I.getIndHandle());
            SecHandle = tInd.getHandle();
        }
        this.tAPanel.PriceChart.setGraphYaxisColor(SecHandle, this.YAxisColor.getBackground());
        this.tAPanel.PriceChart.setGraphYaxisGridColor(SecHandle, this.GridLineColor.getBackground());
        if (Visible.getState()) {
            if (indicatorList.getSelectedItem().equalsIgnoreCase("Volume")) {
                tV.setYaxisColor(this.YAxisColor.getBackground());
            } else {
                tInd.setYaxisColor(this.YAxisColor.getBackground());
            }
            // axis side: 1 = left, 3 = right
            if (Left.getState()) {
                this.tAPanel.makeGraphYaxisVisible(SecHandle, true, 1);
            } else {
                this.tAPanel.makeGraphYaxisVisible(SecHandle, true, 3);
            }
        } else {
            this.tAPanel.makeGraphYaxisVisible(SecHandle, false, 1);
        }
        if (SmallTicks.getState()) {
            this.tAPanel.makeGraphYaxisMinTickVisible(SecHandle, true);
        } else {
            this.tAPanel.makeGraphYaxisMinTickVisible(SecHandle, false);
        }
        if (GridLines.getState()) {
            this.tAPanel.makeGraphYaxisGridVisible(SecHandle, true);
        } else {
            this.tAPanel.makeGraphYaxisGridVisible(SecHandle, false);
        }
        if (SemiLogScale.getState()) {
            this.tAPanel.setGraphLogscaling(SecHandle, true);
        } else {
            this.tAPanel.setGraphLogscaling(SecHandle, false);
        }
    }

    /**
     * Sets up add mode. It preloads the X-axis card from the chart and the Y-axis card from the
     * base security returned by getBaseSecurity. It then adds seven tabs, every one except
     * Security, and opens the Indicators card.
     */
    private void PopulateGeneralDetails() {
        TA_indicator tInd = null;
        int SecHandle = tAPanel.PriceChart.getBaseSecurity();
        tInd = (TA_indicator) tAPanel.PriceChart.FindGraph(this.I.getIndHandle());
        if (this.tAPanel.getXaxisGridVisible()) {
            this.XGridLines.setState(true);
        } else {
            this.XGridLines.setState(false);
        }
        this.XAxisColor.setBackground(this.tAPanel.getXaxisColor());
        this.XAxisColor.setForeground(this.tAPanel.getXaxisColor());
        this.XGridLineColor.setBackground(this.tAPanel.getXaxisGridColor());
        this.XGridLineColor.setForeground(this.tAPanel.getXaxisGridColor());
        //Populate General Data About Yaxis
        if (this.tAPanel.getGraphYaxisVisible(SecHandle)) {
            this.Visible.setState(true);
        } else {
            this.Visible.setState(false);
        }
        if (this.tAPanel.getGraphYaxisGridVisible(SecHandle)) {
            this.GridLines.setState(true);
        } else {
            this.GridLines.setState(false);
        }
        if (this.tAPanel.getGraphYaxisMinTickVisible(SecHandle)) {
            this.SmallTicks.setState(true);
        } else {
            this.SmallTicks.setState(false);
        }
        if (this.tAPanel.isGraphLogscaling(SecHandle)) {
            SemiLogScale.setState(true);
        } else {
            SemiLogScale.setState(false);
        }
        this.YAxisColor.setBackground(this.tAPanel.getGraphYaxisColor(SecHandle));
        this.YAxisColor.setForeground(this.tAPanel.getGraphYaxisColor(SecHandle));
        this.GridLineColor.setBackground(this.tAPanel.getGraphYaxisGridColor(SecHandle));
        this.GridLineColor.setForeground(this.tAPanel.getGraphYaxisGridColor(SecHandle));
        Tabs.add(indicatorsTab);

        Tabs.add(Graphs);
        Tabs.add(Params);

        Tabs.add(Colors);
        Tabs.add(YAxis);
        Tabs.add(XAxis);
        Tabs.add(HLines);
        SetTabColor();
        this.indicatorsTab.setBackground(Color.blue);
        this.indicatorsTab.setForeground(Color.white);
        ((CardLayout) this.Cards.getLayout()).first(Cards);
        this.IndName.requestFocus();
    }

    /**
     * Builds the Security card: a chart type choice, a data compression checkbox that enables
     * Periodicity and Period, and the periodicity list. With the flag false the list is None, Day,
     * Week, Month, Qtr, Half, Year; with it true the list is None, Minute, Hour.
     * ApplyChartProperties maps these names to DataManager constants and PopulateSpecificData
     * selects rows by index, so the names and their order both matter.
     */
    private void MakeSecurityPanel(boolean tickChart) {
        GridLayout gL = new GridLayout(11, 3);
        Panel CT = new Panel(gL);
        ChartType = new Choice();
        ChartType.addKeyListener(this);
        Periodicity = new Choice();
        Periodicity.addKeyListener(this);
        DataCompression = new Checkbox("Data Compression");
        DataCompression.addKeyListener(this);
        Period = new TextField();
        Period.addKeyListener(this);
        DataCompression.addItemListener(this);
        // Periodicity and Period stay disabled, with Period at 1, until compression is checked.
        Periodicity.setEnabled(false);

        Period.setEnabled(false);
        Period.setText("1");
        if (!tickChart) {
            Periodicity.addItem("None");
            Periodicity.addItem("Day");
            Periodicity.addItem("Week");
            Periodicity.addItem("Month");
            Periodicity.addItem("Qtr");
            Periodicity.addItem("Half");
            Periodicity.addItem("Year");
        } else {
            Periodicity.addItem("None");
            Periodicity.addItem("Minute");
            Periodicity.addItem("Hour");
        }
        ChartType.add("OHLC");
        ChartType.add("Line");
        ChartType.add("CandleSticks");
        ChartType.add("Mountain");
        CT.add(new Label(" "));
        CT.add(new Label(" "));
        CT.add(new Label(" "));
        CT.add(new Label("             Chart Type:"));
        CT.add(ChartType);
        CT.add(new Label(" "));
        CT.add(new Label(" "));
        CT.add(new Label(" "));
        CT.add(new Label(" "));
        CT.add(new Label(" "));
        CT.add(DataCompression);
        CT.add(new Label(" "));
        CT.add(new Label(" "));
        CT.add(new Label(" "));
        CT.add(new Label(" "));
        CT.add(new Label("             Periodicity:"));
        CT.add(Periodicity);
        CT.add(new Label(" "));
        CT.add(new Label(" "));
        CT.add(new Label(" "));
        CT.add(new Label(" "));
        CT.add(new Label("             Period:"));
        CT.add(Period);
        CT.add(new Label(" "));
        CT.add(new Label(" "));
        CT.add(new Label(" "));
        CT.add(new Label(" "));
        CT.add(new Label(" "));
        CT.add(new Label(" "));
        CT.add(new Label(" "));
        CT.add(new Label("__________________________________"));
        CT.add(new Label("__________________________________"));
        CT.add(new Label("__________________________________"));
        this.pSecurity.add(CT);
    }

    /**
     * Sets up properties mode. It looks up graph chartHandle and fills the form from it, choosing
     * tabs and the starting card by the graph's class. A volume graph gets the Colors and YAxis
     * tabs and opens on Colors. An indicator gets Params, Colors, YAxis and HLines and opens on
     * Params. Any other graph is handled as a security, gets Security, Colors, YAxis, XAxis and
     * HLines, and opens on Security. When HorzLine is set, indicator and security graphs open on
     * Horz Lines instead.
     */
    private void PopulateSpecificData() {
        int count = 0;
        this.obj = tAPanel.PriceChart.FindGraph(this.chartHandle);
        // Only the first color pair is shown at the start; the indicator branch resizes the color
        // rows with makeColorPanel.
        this.SetStatus(false);
        Indicator1.setVisible(true);
        Indicator2.setVisible(true);
        Label1.setVisible(true);
        Label2.setVisible(true);
        if (this.obj instanceof TA_volume) { //Set General Data specific to Volume
            TA_volume tV = (TA_volume) obj;
            // Semi-log scale is hidden for volume graphs, and ApplyChartProperties' volume branch
            // sets no log scaling.
            this.SemiLogScale.setVisible(false);
            if (tV.getYaxisVisible()) {
                this.Visible.setState(true);
                if (tV.getYaxisSide() == 1) {
                    this.Left.setState(true);
                } else {
                    this.Right.setState(true);
                }
                this.YAxisColor.setBackground(tV.getYaxisColor());
                this.YAxisColor.setForeground(tV.getYaxisColor());
            } else {
                this.Visible.setState(false);
            }
            if (tV.getYaxisGridVisible()) {
                this.GridLines.setState(true);
                this.GridLineColor.setBackground(tV.getYaxisGridColor());
                this.GridLineColor.setForeground(tV.getYaxisGridColor());
            } else {
                this.GridLines.setState(false);
            }
            Indicator1.setBackground(tV.getUpColor());
            Indicator1.setForeground(tV.getUpColor());
            Indicator2.setBackground(tV.getDnColor());
            Indicator2.setForeground(tV.getDnColor());
            // Only the Colors and YAxis tabs are added, and the four next calls open the Color
            // card.
            Tabs.add(Colors);

            Tabs.add(YAxis);
            ((CardLayout) this.Cards.getLayout()).first(Cards);
            ((CardLayout) this.Cards.getLayout()).next(Cards);
            ((CardLayout) this.Cards.getLayout()).next(Cards);
            ((CardLayout) this.Cards.getLayout()).next(Cards);
            ((CardLayout) this.Cards.getLayout()).next(Cards);
            this.Colors.setBackground(Color.blue);
            this.Colors.setForeground(Color.white);
            this.Label1.setText("Indicator Up Color");
            this.Label2.setText("Indicator Down Color");

        } else if (obj instanceof TA_indicator) {
            TA_indicator tInd = (TA_indicator) this.obj;
            this.SemiLogScale.setVisible(true);
            // Finds the registered indicator with this handle, so its parameters and series count
            // can fill the Params and Color cards.
            for (count = 0; count < this.tAPanel.indicatorMaster.indicatorHandles.size(); count++) {
                tBase = (TA_baseIndicator) this.tAPanel.indicatorMaster.indicatorHandles.elementAt(count);
                if (tBase.getIndHandle() == this.chartHandle) {
                    break;
                }
            }
            // From here on, makeColorPanel and makePromptsPanel reflect the indicator being
            // edited.
            this.I = this.tBase;
            this.makeColorPanel();
            this.makePromptsPanel();
            if (this.tAPanel.isGraphLogscaling(tInd.getHandle())) {
                this.SemiLogScale.setState(true);
            } else {
                this.SemiLogScale.setState(false);
            }
            //Set General Data specific to Indicators
            if (this.tAPanel.getGraphYaxisVisible(tInd.getHandle())) {
                this.Visible.setState(true);
                if (tInd.getYaxisSide() == 1) {
                    this.Left.setState(true);
                } else {
                    this.Right.setState(true);
                }

                this.YAxisColor.setBackground(tInd.getYaxisColor());
                this.YAxisColor.setForeground(tInd.getYaxisColor());

            } else {
                this.Visible.setState(false);
            }
            if (this.tAPanel.getGraphYaxisGridVisible(tInd.getHandle())) {
                this.GridLines.setState(true);
                this.GridLineColor.setBackground(tInd.getYaxisGridColor());
                this.GridLineColor.setForeground(tInd.getYaxisGridColor());
            } else {
                this.GridLines.setState(false);
            }
            // The swatches are loaded from the plotted indicator found under I's handle.
            this.GetIndColors();
            Label1.setText("Series1 Up Color");
            Label2.setText("Series1 Down Color");
            Vector vHorz = new Vector();
            // Stored line values are listed truncated to int, with a + for zero and positive
            // values: 12.7 is listed as +12 and -3.4 as -3.
            vHorz = tInd.HorizPoints;
            if (vHorz != null) {
                for (int v = 0; v < vHorz.size(); v++) {
                    int val = (int) ((Double) (vHorz.elementAt(v))).doubleValue();
                    if (val < 0) {
                        lstHLines.add(new String("" + val));
                    } else {
                        lstHLines.add(new String("+" + val));
                    }
                }
                // The line color is loaded only when the graph has a HorizPoints vector.
                HLineColor.setBackground(tInd.getHorizontalLineColor());
                HLineColor.setForeground(tInd.getHorizontalLineColor());
            }

            Tabs.add(Params);

            Tabs.add(Colors);

            Tabs.add(YAxis);
            Tabs.add(HLines);

            ((CardLayout) this.Cards.getLayout()).first(Cards);
            ((CardLayout) this.Cards.getLayout()).next(Cards);
            ((CardLayout) this.Cards.getLayout()).next(Cards);
            // Two next calls land on Params; HorzLine opens the last card instead.
            if (this.HorzLine) {
                ((CardLayout) this.Cards.getLayout()).last(Cards);
                HLineValue.requestFocus();
                HLines.setBackground(Color.blue);
                HLines.setForeground(Color.white);
            } else {
                this.Indicator1.requestFocus();
                Params.setBackground(Color.blue);
                Params.setForeground(Color.white);
            }
        } else {
            //Set Specific data for Security Object
            TA_graphobject tSec = (TA_graphobject) this.obj;
            this.SemiLogScale.setVisible(true);
            Indicator1.setBackground(tSec.getUpColor());
            Indicator1.setForeground(tSec.getUpColor());
            Indicator2.setBackground(tSec.getDnColor());
            Indicator2.setForeground(tSec.getDnColor());
            if (this.tAPanel.isGraphLogscaling(tSec.getHandle())) {
                this.SemiLogScale.setState(true);
            } else {
                this.SemiLogScale.setState(false);
            }
            //Set Y-axis data of the security
            if (this.tAPanel.getGraphYaxisVisible(tSec.getHandle())) {
                this.Visible.setState(true);
                if (tSec.getYaxisSide() == 1) {
                    this.Left.setState(true);
                } else {
                    this.Right.setState(true);
                }

                this.YAxisColor.setBackground(tSec.getYaxisColor());
                this.YAxisColor.setForeground(tSec.getYaxisColor());

            } else {
                this.Visible.setState(false);
            }
            if (this.tAPanel.getGraphYaxisGridVisible(tSec.getHandle())) {
                this.GridLines.setState(true);
                this.GridLineColor.setBackground(tSec.getYaxisGridColor());
                this.GridLineColor.setForeground(tSec.getYaxisGridColor());
            } else {
                this.GridLines.setState(false);
            }
            if (this.tAPanel.getXaxisGridVisible()) {
                this.XGridLines.setState(true);
                this.XGridLineColor.setBackground(this.tAPanel.getXaxisGridColor());
                this.XGridLineColor.setForeground(this.tAPanel.getXaxisGridColor());
            } else {
                this.XGridLines.setState(false);
            }
            this.XAxisColor.setBackground(this.tAPanel.getXaxisColor());
            this.XAxisColor.setForeground(this.tAPanel.getXaxisColor());
            //Add ChartType Details Here
            int dataSource = this.tAPanel.dataType;
            DataManager dm = this.tAPanel.dataManager;
            // For any dataType other than 2 without compression, only Line is offered; otherwise
            // all four chart types are.
            if (dataSource != 2 && !this.tAPanel.isCompressionOn(tSec.getHandle())) {
                this.ChartType.removeAll();
                this.ChartType.add("Line");
            } else {
                this.ChartType.removeAll();
                this.ChartType.add("OHLC");
                this.ChartType.add("Line");
                this.ChartType.add("CandleSticks");
                this.ChartType.add("Mountain");
            }
            this.ChartType.select(0);
            // With compression on, Periodicity is selected from the compression type. For a
            // dataType other than 2 the list is None, Minute, Hour, so type 0 selects Minute and
            // type 1 selects Hour. For dataType 2 the list runs None to Year and the row is the
            // type minus 1, so type 3 selects Week.
            if (this.tAPanel.isCompressionOn(tSec.getHandle())) {
                this.DataCompression.setState(true);
                this.Periodicity.setEnabled(true);
                this.Period.setEnabled(true);

                int dataSource1 = this.tAPanel.dataType;
                DataManager dm1 = this.tAPanel.dataManager;
                if (dataSource1 != 2) {
                    if (this.tAPanel.getCompressionType(tSec.getHandle()) == 0) {
                        this.Periodicity.select(1);
                    } else if (this.tAPanel.getCompressionType(tSec.getHandle()) == 1) {
                        this.Periodicity.select(2);
                    }
                } else {
                    this.Periodicity.select(this.tAPanel.getCompressionType(
                            tSec.getHandle()) - 1);
                }
                // The index from getSecurityChartType is used as a row of ChartType, so it follows
                // the order OHLC, Line, CandleSticks, Mountain of the full list.
                this.ChartType.select(this.tAPanel.getSecurityChartType(
                        tSec.getHandle()));
                this.Period.setText(String.valueOf(this.tAPanel.getCompressionInterval(tSec.getHandle())));

            } else {
                this.DataCompression.setState(false);
                this.Periodicity.setEnabled(false);
                this.Period.setEnabled(false);
                // Without compression a tick chart starts on row 0, while other securities select
                // their stored chart type.
                if (tAPanel.PriceChart.isTickChart(tSec.getHandle()) == false) {
                    this.ChartType.select(this.tAPanel.getSecurityChartType(
                            tSec.getHandle()));
                } else {
                    this.ChartType.select(0);
                }

            }
            Vector vHorz = new Vector();
            vHorz = tSec.HorizPoints;
            if (vHorz != null) {
                for (int v = 0; v < vHorz.size(); v++) {
                    int val = (int) ((Double) (vHorz.elementAt(v))).doubleValue();
                    if (val < 0) {
                        lstHLines.add(new String("" + val));
                    } else {
                        lstHLines.add(new String("+" + val));
                    }
                }
                HLineColor.setBackground(tSec.getHorizontalLineColor());
                HLineColor.setForeground(tSec.getHorizontalLineColor());

            }

            SetTabColor();
            Label1.setText("Security Up Color");
            Label2.setText("Security Down Color");

            Tabs.add(Security);

            Tabs.add(Colors);

            Tabs.add(YAxis);
            Tabs.add(XAxis);
            Tabs.add(HLines);
            ((CardLayout) this.Cards.getLayout()).first(Cards);
            ((CardLayout) this.Cards.getLayout()).next(Cards);
            ((CardLayout) this.Cards.getLayout()).next(Cards);
            ((CardLayout) this.Cards.getLayout()).next(Cards);
            // Three next calls land on Security, unless HorzLine sends the dialog to Horz Lines.
            if (this.HorzLine) {
                ((CardLayout) this.Cards.getLayout()).last(Cards);
                HLineValue.requestFocus();
                HLines.setBackground(Color.blue);
                HLines.setForeground(Color.white);
            } else {
                this.ChartType.requestFocus();
                Security.setBackground(Color.blue);
                Security.setForeground(Color.white);
            }
        }
    }

    /**
     * Writes the form back to graph chartHandle, branching on the graph's class as
     * PopulateSpecificData does. A volume graph is updated directly. An indicator gets its axis
     * settings through tAPanel, is recalculated with the edited parameters by
     * createIndicator(true), then gets its lines and colors. A security gets compression, plot
     * type, colors, axes and horizontal lines.
     */
    private void ApplyChartProperties() {
        TA_volume tV = null;
        TA_indicator tInd = null;
        TA_graphobject tSec = null;
        this.obj = this.tAPanel.PriceChart.FindGraph(this.chartHandle);

        if (this.obj instanceof TA_volume) {
            tV = (TA_volume) this.obj;
            tV.setColor(this.Indicator1.getBackground(), this.Indicator2.getBackground());
            if (this.GridLines.getState() == false) {
                tV.setYaxisGridVisible(false);
            } else {
                tV.setYaxisGridVisible(true);
                tV.setYaxisGridColor(this.GridLineColor.getBackground());
            }
            if (this.Visible.getState()) {
                tV.setYaxisVisible(true);
                tV.setYaxisColor(this.YAxisColor.getBackground());
                if (this.Left.getState()) {
                    tV.setYaxisSide(1);
                } else {
                    tV.setYaxisSide(3);
                }
            } else {
                tV.setYaxisVisible(false);
            }
        } else if (this.obj instanceof TA_indicator) {
            tInd = (TA_indicator) this.obj;
            // The matching registered indicator becomes I, so createIndicator(true) and
            // SetIndColors below act on it.
            for (int count = 0; count < this.tAPanel.indicatorMaster.indicatorHandles.size(); count++) {
                tBase = (TA_baseIndicator) this.tAPanel.indicatorMaster.indicatorHandles.elementAt(count);
                if (tBase.getIndHandle() == this.chartHandle) {
                    break;
                }
            }
            this.I = this.tBase;
            if (this.GridLines.getState() == false) {
                this.tAPanel.makeGraphYaxisGridVisible(tInd.getHandle(), false);
            } else {
                this.tAPanel.makeGraphYaxisGridVisible(tInd.getHandle(), true);
                tInd.setYaxisGridColor(this.GridLineColor.getBackground());
            }
            if (this.Visible.getState()) {
                tInd.setYaxisColor(this.YAxisColor.getBackground());
                if (this.Left.getState()) {
                    this.tAPanel.makeGraphYaxisVisible(tInd.getHandle(), true, 1);
                } else {
                    this.tAPanel.makeGraphYaxisVisible(tInd.getHandle(), true, 3);
                }
            } else {
                this.tAPanel.makeGraphYaxisVisible(tInd.getHandle(), false, 1);
            }
            if (!this.Visible.getState()) {
                this.tAPanel.makeGraphYaxisVisible(tInd.getHandle(), false, 1);
            } else if (this.Left.getState()) {
                this.tAPanel.makeGraphYaxisVisible(tInd.getHandle(), true, 1);
            } else {
                this.tAPanel.makeGraphYaxisVisible(tInd.getHandle(), true, 3);
                tInd.setYaxisColor(this.YAxisColor.getBackground());
            }
            if (this.SemiLogScale.getState()) {
                this.tAPanel.setGraphLogscaling(tInd.getHandle(), true);
            } else {
                this.tAPanel.setGraphLogscaling(tInd.getHandle(), false);
            }
            // Recalculates with the edited prompt values after the axis changes are in place.
            this.createIndicator(true);
            this.ApplyHLinesColor();
            this.SetIndColors();
        } else //Update Objects Belonging to Securities
        {
            tSec = (TA_graphobject) this.obj;
            // Periodicity names map to DataManager constants, with the number in Period as the
            // interval; Period must parse as an int or Integer.parseInt throws. Choosing None,
            // like unchecking compression, uses DAILY with interval 1 for EOD data. For other data
            // it switches all securities to LINE and applies UNCOMPRESSED.
            if (this.DataCompression.getState()) {
                if (Periodicity.getSelectedItem().equals("None")) {
                    int dataSource = this.tAPanel.dataType;
                    DataManager dm = this.tAPanel.dataManager;
                    if (dataSource == DataManager.EOD) {
                        this.tAPanel.applyCompression(DataManager.DAILY, 1);
                    } else {
                        tSec.chart.changeAllSecurityPlotTypes(TechnicalChart.LINE);
                        this.tAPanel.applyCompression(DataManager.UNCOMPRESSED, 1);
                    }
                }
                if (Periodicity.getSelectedItem().equals("Day")) {
                    this.tAPanel.applyCompression(DataManager.DAILY, Integer.parseInt(Period.getText()));
                }
                if (Periodicity.getSelectedItem().equals("Week")) {
                    this.tAPanel.applyCompression(DataManager.WEEKLY, Integer.parseInt(Period.getText()));
                }
                if (Periodicity.getSelectedItem().equals("Month")) {
                    this.tAPanel.applyCompression(DataManager.MONTHLY, Integer.parseInt(Period.getText()));
                }
                if (Periodicity.getSelectedItem().equals("Qtr")) {
                    this.tAPanel.applyCompression(DataManager.QUARTERLY, Integer.parseInt(Period.getText()));
                }
                if (Periodicity.getSelectedItem().equals("Half")) {
                    this.tAPanel.applyCompression(DataManager.HALFYEARLY, Integer.parseInt(Period.getText()));
                }
                if (Periodicity.getSelectedItem().equals("Year")) {
                    this.tAPanel.applyCompression(DataManager.YEARLY, Integer.parseInt(Period.getText()));
                }
                if (Periodicity.getSelectedItem().equals("Hour")) {
                    this.tAPanel.applyCompression(DataManager.HOURLY, Integer.parseInt(Period.getText()));
                }
                if (Periodicity.getSelectedItem().equals("Minute")) {
                    this.tAPanel.applyCompression(DataManager.MINUTE, Integer.parseInt(Period.getText()));
                }
            } else {
                int dataSource = this.tAPanel.dataType;
                DataManager dm = this.tAPanel.dataManager;
                if (dataSource == DataManager.EOD) {
                    this.tAPanel.applyCompression(DataManager.DAILY, 1);
                } else {
                    tSec.chart.changeAllSecurityPlotTypes(TechnicalChart.LINE);
                    this.tAPanel.applyCompression(DataManager.UNCOMPRESSED, 1);
                }
            }
            // plot types: 0 = OHLC, 1 = line, 2 = candlesticks, 3 = mountain
            if (ChartType.getSelectedItem().equals("OHLC")) {
                // The plot type is applied after compression, so the chosen type replaces the LINE
                // set on the uncompressed path.
                tSec.chart.changeAllSecurityPlotTypes(TechnicalChart.OHLC);
            }
            if (ChartType.getSelectedItem().equals("CandleSticks")) {
                tSec.chart.changeAllSecurityPlotTypes(TechnicalChart.CANDLESTICK);
            }
            if (ChartType.getSelectedItem().equals("Line")) {
                tSec.chart.changeAllSecurityPlotTypes(TechnicalChart.LINE);
            }
            if (ChartType.getSelectedItem().equals("Mountain")) {
                tSec.chart.changeAllSecurityPlotTypes(TechnicalChart.MOUNTAIN);
            }

            // Colors come from the first swatch pair, labelled Security Up and Down Color in this
            // mode.
            tSec.setColor(this.Indicator1.getBackground(), this.Indicator2.getBackground());

            if (this.GridLines.getState() == false) {
                this.tAPanel.makeGraphYaxisGridVisible(tSec.getHandle(), false);
            } else {
                this.tAPanel.makeGraphYaxisGridVisible(tSec.getHandle(), true);
                tSec.setYaxisGridColor(this.GridLineColor.getBackground());
            }
            if (this.Visible.getState()) {
                tSec.setYaxisColor(this.YAxisColor.getBackground());
                if (this.Left.getState()) {
                    this.tAPanel.makeGraphYaxisVisible(tSec.getHandle(), true, 1);
                } else {
                    this.tAPanel.makeGraphYaxisVisible(tSec.getHandle(), true, 3);
                }
            } else {
                this.tAPanel.makeGraphYaxisVisible(tSec.getHandle(), false, 1);
            }
            if (this.SemiLogScale.getState()) {
                this.tAPanel.setGraphLogscaling(tSec.getHandle(), true);
            } else {
                this.tAPanel.setGraphLogscaling(tSec.getHandle(), false);
            }
            // In properties mode, X-axis settings are applied only in this security branch.
            if (this.XGridLines.getState()) {
                this.tAPanel.setXaxisGridVisible(true);
            } else {
                this.tAPanel.setXaxisGridVisible(false);
            }
            this.tAPanel.changeXaxisGridColor(this.XGridLineColor.getBackground());
            this.tAPanel.setXaxisColor(this.XAxisColor.getBackground());
            this.ApplyHLinesColor();
        }
    }

    /**
     * Reacts to the Data Compression checkbox. Checking it enables Periodicity and Period and
     * offers all four chart types. Unchecking it disables them and, for data other than
     * DataManager.EOD, leaves only Line. Afterwards ChartType is set from the base security's
     * stored chart type, or to row 0 for a tick chart.
     */
    public void itemStateChanged(ItemEvent ie) {
        if (ie.getSource() == DataCompression) {
            if (DataCompression.getState()) {
                Periodicity.setEnabled(true);
                Period.setEnabled(true);
                ChartType.removeAll();
                ChartType.add("OHLC");
                ChartType.add("Line");
                ChartType.add("CandleSticks");
                ChartType.add("Mountain");

                ChartType.select(0);
            } else {
                Periodicity.setEnabled(false);
                Period.setEnabled(false);
                if (this.tAPanel.dataType != DataManager.EOD) {
                    ChartType.removeAll();
                    ChartType.add("Line");
                    ChartType.select(0);
                }
            }
        }
        if (this.tAPanel.PriceChart.isTickChart(this.tAPanel.PriceChart.getBaseSecurity()) == false) {
            this.ChartType.select(this.tAPanel.getSecurityChartType(
                    this.tAPanel.PriceChart.getBaseSecurity()));
        } else {
            this.ChartType.select(0);
        }
    }

    public void focusLost(FocusEvent fe) {
    }

    /**
     * Moving keyboard focus onto a tab button switches to its card, using the same first-plus-next
     * counts as a click. Tabbing through the strip therefore pages through the cards.
     */
    public void focusGained(FocusEvent fe) {
        if (fe.getSource() == indicatorsTab) {
            SetTabColor();
            indicatorsTab.setBackground(Color.blue);
            indicatorsTab.setForeground(Color.white);
            ((CardLayout) Cards.getLayout()).first(Cards);
        } else if (fe.getSource() == Graphs) {
            SetTabColor();
            Graphs.setBackground(Color.blue);
            Graphs.setForeground(Color.white);
            ((CardLayout) Cards.getLayout()).first(Cards);
            ((CardLayout) Cards.getLayout()).next(Cards);
        } else if (fe.getSource() == Params) {
            SetTabColor();
            Params.setBackground(Color.blue);
            Params.setForeground(Color.white);
            ((CardLayout) Cards.getLayout()).first(Cards);
            ((CardLayout) Cards.getLayout()).next(Cards);
            ((CardLayout) Cards.getLayout()).next(Cards);
        } else if (fe.getSource() == Security) {
            SetTabColor();
            Security.setBackground(Color.blue);
            Security.setForeground(Color.white);
            ((CardLayout) Cards.getLayout()).first(
                    Cards);
            ((CardLayout) Cards.getLayout()).next(
                    Cards);
            ((CardLayout) Cards.getLayout()).next(
                    Cards);
            ((CardLayout) Cards.getLayout()).next(
                    Cards);

        } else if (fe.getSource() == Colors) {
            SetTabColor();
            Colors.setBackground(Color.blue);
            Colors.setForeground(Color.white);
            ((CardLayout) Cards.getLayout()).first(Cards);
            ((CardLayout) Cards.getLayout()).next(Cards);
            ((CardLayout) Cards.getLayout()).next(Cards);
            ((CardLayout) Cards.getLayout()).next(Cards);
            ((CardLayout) Cards.getLayout()).next(Cards);

        } else if (fe.getSource() == YAxis) {
            SetTabColor();
            YAxis.setBackground(Color.blue);
            YAxis.setForeground(Color.white);
            ((CardLayout) Cards.getLayout()).first(Cards);
            ((CardLayout) Cards.getLayout()).next(Cards);
            ((CardLayout) Cards.getLayout()).next(Cards);
            ((CardLayout) Cards.getLayout()).next(Cards);
            ((CardLayout) Cards.getLayout()).next(Cards);
            ((CardLayout) Cards.getLayout()).next(Cards);
        } else if (fe.getSource() == XAxis) {
            SetTabColor();
            XAxis.setBackground(Color.blue);
            XAxis.setForeground(Color.white);
            ((CardLayout) Cards.getLayout()).first(Cards);
            ((CardLayout) Cards.getLayout()).next(Cards);
            ((CardLayout) Cards.getLayout()).next(Cards);
            ((CardLayout) Cards.getLayout()).next(Cards);
            ((CardLayout) Cards.getLayout()).next(Cards);
            ((CardLayout) Cards.getLayout()).next(Cards);
            ((CardLayout) Cards.getLayout()).next(Cards);
        } else if (fe.getSource() == this.HLines) {
            SetTabColor();
            HLines.setBackground(Color.blue);
            HLines.setForeground(Color.white);
            ((CardLayout) Cards.getLayout()).last(Cards);

        }
    }

    /**
     * Shows a modal Yes/No question, 230 by 100, centered on the screen. setVisible blocks until
     * btnYes or btnNo disposes it in actionPerformed. New buttons are made on every call and
     * stored in the fields that the handler compares against.
     */
    public void MessageBox(String message) {
        Frame f = new Frame();
        msgBox = new Dialog(f, "Confirm?", true);
        msgBox.addKeyListener(this);
        msgBox.setLayout(new BorderLayout());
        // The box is centered; on a 1280-wide screen its left edge is at (1280 - 230) / 2 = 525.
        msgBox.setBounds((dialog.getToolkit().getScreenSize().width - 230) / 2,
                (dialog.getToolkit().getScreenSize().height - 100) / 2,
                230, 100);
        Panel p = new Panel(new BorderLayout());
        p.add(new Label(message), "North");
        p.add(new Label(" "), "Center");
        Panel P1 = new Panel(new GridLayout(1, 2));
        p.add(P1, "South");

        btnYes = new Button("Yes");
        btnNo = new Button("No");
        btnYes.addActionListener(this);
        btnNo.addActionListener(this);

        P1.add(btnYes);
        P1.add(btnNo);
        msgBox.add(p, "Center");
        msgBox.setVisible(true);
    }

    /**
     * Shows a modal error message with an OK button stored as btnClose. Pressing it disposes the
     * box and returns to the Indicators card, and only then does the caller resume.
     */
    public void MsgBox(String message) {
        Frame f = new Frame();
        msgBox = new Dialog(f, "Indicator", true);
        msgBox.addKeyListener(this);
        msgBox.setLayout(new BorderLayout());
        msgBox.setBounds((dialog.getToolkit().getScreenSize().width - 200) / 2,
                (dialog.getToolkit().getScreenSize().height - 100) / 2,
                200, 100);
        Panel p = new Panel(new GridLayout(3, 1));
        p.add(new Label(message));
        p.add(new Label(" "));
        this.btnClose = new Button("OK");
        this.btnClose.addActionListener(this);
        p.add(this.btnClose);
        msgBox.add(p, "Center");
        msgBox.setVisible(true);
    }

}
