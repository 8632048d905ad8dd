/*
 * Shows a modal dialog for editing the selected study's parameters and its two colours, reading
 * them from and writing them back to a TAPanel. The constructor builds a Properties card with one
 * editor per parameter, a Colors card with two swatch buttons, and a second modal picker dialog
 * opened from those swatches. The picker's Apply only recolours a swatch; nothing reaches the
 * TAPanel until OK writes parameters, then colours, then refreshes. The constructor returns only
 * once the dialog is closed, because showing a modal AWT dialog blocks.
 */
package tormedor.chart;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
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
import java.text.NumberFormat;
import java.util.Vector;

public class AdvStudyProperties implements ActionListener, KeyListener {

  private Button btnOK = null;
  private Button btnCancel = null;

  /** Dialog instance. */
  private Dialog dialog = null;
  /**
   * Picker dialog built by LoadColorPicker and shown over the main dialog whenever a swatch is
   * pressed.
   */
  private Dialog dc = null;

  /** TAPanel instance. */
  private TAPanel tAPanel = null;

  /**
   * One picker shared by both swatches; created in MakeTabsPanel and placed inside dc.
   */
  private NewColorPicker color1;

  private Button Properties, Colors, Study, StudyHandle;
  private Panel Tabs, Cards, pProperties, pColors;
  private Button btnApply, btnEscape;
  /**
   * Swatch that the picker's Apply recolours; it is set just before dc is shown.
   */
  private Button selectedButton;
  /**
   * First editor on the Properties card, focused by F1; set only when at least one property is
   * built.
   */
  private Component tempTxt;

  /**
   * Editors in property order, so element i is written back as property i.
   */
  private Vector compVector = null;

  /** Constructor. */
  AdvStudyProperties(TAPanel tAPanel) {
    // Initialize tAPanel field.
    this.tAPanel = tAPanel;
    Cards = new Panel();
    Cards.setLayout(new CardLayout());

    compVector = new Vector();

    // Create a new dialog box.

    Frame parentFrame = new Frame();
    dialog = new Dialog(parentFrame, "Indicators", /*modal =*/true);
    dialog.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent wE) {
        dialog.dispose();
      }
    });

    dialog.addKeyListener(this);
    dialog.setLayout(new BorderLayout());

    // Runs before LoadColorPicker, which places the color1 created here.
    MakeTabsPanel();

    btnOK = new Button("OK");
    btnOK.addActionListener(this);
    btnOK.addKeyListener(this);
    btnCancel = new Button("Cancel");
    btnCancel.addActionListener(this);
    btnCancel.addKeyListener(this);

    GridLayout gL = new GridLayout(1, 2);
    gL.setHgap(20);
    Panel panel2 = new Panel(gL);

    // With one row set, GridLayout makes one column per component, so the empty panels centre OK
    // and Cancel in the middle two of four cells.
    panel2.add(new Panel());
    panel2.add(btnOK);
    panel2.add(btnCancel);
    panel2.add(new Panel());

    MakeColorPanel();

    // Fills tempTxt and compVector, which F1 and OK rely on later.
    makePropertiesPanel();

    // Properties must be the first card and Colors the last: tab switching calls CardLayout
    // first() and last(), not names.
    Cards.add("Properties", pProperties);
    Cards.add("Colors", pColors);

    dialog.add(Cards);

    dialog.add(Tabs, "North");
    dialog.add(panel2, "South");

    // Centres a 400 x 300 dialog; on a 1280 pixel wide screen x is (1280 - 400) / 2 = 440.
    dialog.setBounds((dialog.getToolkit().getScreenSize().width - 400) / 2, (dialog.getToolkit().getScreenSize().height - 300) / 2, 400, 300);

    dialog.setBackground(Color.lightGray);

    // LoadColorPicker needs dialog for its toolkit and color1 for its content; PopulateProperties
    // replaces the placeholder white that MakeColorPanel gave the swatches.
    LoadColorPicker();
    PopulateProperties();
    Properties.setBackground(Color.blue);
    Properties.setForeground(Color.white);

    // Set the dialog title.
    dialog.setTitle(tAPanel.getSelectedStudyName());

    // Display the dialog.
    dialog.setVisible(true);
  }

  private void MakeTabsPanel() {

    // Rows are fixed at one, so GridLayout takes its column count from the two buttons and ignores
    // the 5.
    GridLayout gLT = new GridLayout(1, 5);
    gLT.setHgap(0);

    Tabs = new Panel(gLT);
    Properties = new Button("Properties-1");
    Colors = new Button("Colors-2");

    color1 = new NewColorPicker();

    Properties.addActionListener(this);
    Colors.addActionListener(this);

    Properties.addKeyListener(this);
    Colors.addKeyListener(this);

    Tabs.add(Properties);
    Tabs.add(Colors);

  }

  private void MakeColorPanel() {
    Study = new Button("Study");
    StudyHandle = new Button("StudyHandle");

    Study.setBackground(Color.white);
    Study.setBackground(Color.white);
    StudyHandle.setBackground(Color.white);
    StudyHandle.setBackground(Color.white);

    // Foreground matches background so a swatch shows only its colour, with its text hidden.
    Study.setForeground(Color.white);
    Study.setForeground(Color.white);
    StudyHandle.setForeground(Color.white);
    StudyHandle.setForeground(Color.white);

    // The 14 components added below fill exactly 7 rows of 2, keeping each prompt beside its
    // swatch.
    GridLayout gLC = new GridLayout(7, 2);
    gLC.setVgap(10);

    pColors = new Panel(gLC);
    pColors.add(new Label(""));
    pColors.add(new Label(""));
    pColors.add(new Label("         Study Color:"));
    pColors.add(Study);
    pColors.add(new Label(""));
    pColors.add(new Label(""));
    Study.addActionListener(this);
    Study.addKeyListener(this);
    pColors.add(new Label("         Study Handle Color:"));
    pColors.add(StudyHandle);
    pColors.add(new Label(""));
    pColors.add(new Label(""));
    pColors.add(new Label(""));
    pColors.add(new Label(""));
    pColors.add(new Label(""));
    pColors.add(new Label(""));
    StudyHandle.addActionListener(this);
    StudyHandle.addKeyListener(this);
  }

  public void actionPerformed(ActionEvent aE) {
				if (aE.getSource() == btnApply) {
					// Both colours are set alike; ApplyStudyColors later reads only the
					// background.
					selectedButton.setBackground(color1.getColor());
					selectedButton.setForeground(color1.getColor());
					dc.setVisible(false);
				} else if (aE.getSource() == btnEscape) {
					dc.setVisible(false);

				} else if (aE.getSource() == btnOK) {
					// Parameters are written before colours, and both before refresh, so the
					// redraw sees every edit.
					ApplyStudyProperties();
					ApplyStudyColors();
					tAPanel.refresh();
					dialog.dispose();

				} else if (aE.getSource() == btnCancel) {
					dialog.dispose();

				} else if (aE.getSource() == Study) {
					// selectedButton records which swatch Apply will recolour; dc is modal, so
					// this call returns once Apply or Escape hides it.
					color1.SetButton(Study);
					selectedButton = Study;
					dc.setTitle("Study Color");
					dc.setVisible(true);
				} else if (aE.getSource() == StudyHandle) {
					color1.SetButton(StudyHandle);
					selectedButton = StudyHandle;
					dc.setTitle("Study Handle Color");
					dc.setVisible(true);
				} else if (aE.getSource() == Properties) {
					// Greys both tabs before the chosen one is highlighted.
					SetTabColor();
					Properties.setBackground(Color.blue);
					Properties.setForeground(Color.white);
					((CardLayout) Cards.getLayout()).first(Cards);

				} else if (aE.getSource() == Colors) {
					SetTabColor();
					Colors.setBackground(Color.blue);
					Colors.setForeground(Color.white);
					((CardLayout) Cards.getLayout()).last(Cards);
				}
			}

  private void SetTabColor() {
    Properties.setBackground(Color.lightGray);
    Properties.setForeground(Color.black);

    Colors.setBackground(Color.lightGray);
    Colors.setForeground(Color.black);
  }

  private void LoadColorPicker() {
    Frame parentFrame = new Frame();

    dc = new Dialog(parentFrame, "Color Picker", /*modal =*/true);
    dc.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent wE) {
        dc.hide();
      }
    });

    dc.addKeyListener(this);
    dc.setLayout(new BorderLayout());

    dc.setBounds((dialog.getToolkit().getScreenSize().width - 310) / 2, (dialog.getToolkit().getScreenSize().height - 230) / 2, 310, 230);

    dc.add(color1, "Center");

    btnApply = new Button("Apply");
    btnEscape = new Button("Escape");
    btnApply.addActionListener(this);
    btnEscape.addActionListener(this);
    btnApply.addKeyListener(this);
    btnEscape.addKeyListener(this);

    GridLayout gL = new GridLayout(1, 2);
    gL.setHgap(20);
    Panel panel2 = new Panel(gL);

    panel2.add(new Panel());
    panel2.add(btnApply);
    panel2.add(btnEscape);
    panel2.add(new Panel());

    dc.add(panel2, "South");

    // Set the colors of the panel's buttons.
    btnApply.setBackground(Color.gray);
    btnEscape.setBackground(Color.gray);
    btnApply.setForeground(Color.green);
    btnEscape.setForeground(Color.green);
  }

  public void keyPressed(KeyEvent kE) {

    // Enter on the picker's buttons does what clicking them does.
    if (kE.getSource() == btnApply && kE.getKeyCode() == KeyEvent.VK_ENTER) {
      selectedButton.setBackground(color1.getColor());
      selectedButton.setForeground(color1.getColor());
      dc.setVisible(false);
    } else if (kE.getSource() == btnEscape && kE.getKeyCode() == KeyEvent.VK_ENTER) {
      dc.setVisible(false);
    } else if (kE.getKeyCode() == KeyEvent.VK_ENTER) {
      // Enter anywhere else only moves focus to OK; it does not press it.
      btnOK.requestFocus();
    } else if (kE.getKeyCode() == KeyEvent.VK_ESCAPE) {
      // Escape closes the picker if it is open, otherwise the whole dialog; any error while
      // checking falls back to closing the dialog.
      try {
        if (dc.isVisible()) {
          dc.setVisible(false);
        } else {
          dialog.dispose();
        }
      } catch (Exception e) {
        dialog.dispose();
      }
    } else if (kE.getKeyCode() == KeyEvent.VK_F1) {
      // F1 and F2 do what clicking each tab does, then focus the first editor or the Study swatch.
      SetTabColor();
      Properties.setBackground(Color.blue);
      Properties.setForeground(Color.white);
      ((CardLayout) Cards.getLayout()).first(Cards);
      tempTxt.requestFocus();
    } else if (kE.getKeyCode() == KeyEvent.VK_F2) {
      SetTabColor();
      Colors.setBackground(Color.blue);
      Colors.setForeground(Color.white);
      ((CardLayout) Cards.getLayout()).last(Cards);
      Study.requestFocus();
    }
  }

  private void makePropertiesPanel() {

    Component comp = null;
    String valueString = "";

    CheckboxGroup cbg = new CheckboxGroup();

    NumberFormat nf = NumberFormat.getInstance();
    nf.setMaximumFractionDigits(2);

    int numOfPrompts = tAPanel.getNumberOfPropertiesForSelectedStudy();
    // Integer.MAX_VALUE or MIN_VALUE marks the case where no property count is available.
    // pProperties is then left as an empty panel.
    if (numOfPrompts == Integer.MAX_VALUE || numOfPrompts == Integer.MIN_VALUE) {
      pProperties = new Panel();
      return;
    }

    // Two columns; rows start at one for the blank header row added below, and each property adds
    // one row of two cells.
    GridLayout gL = new GridLayout();
    gL.setColumns(2);

    pProperties = new Panel(new BorderLayout());
    Panel panel = new Panel(gL);
    gL.setVgap(5);
    gL.setRows(1);

    panel.add(new Label(""));
    panel.add(new Label(""));

    for (int i = 0; i < numOfPrompts; i++) {
      // Value type 3 is a boolean, 2 a date/time, anything else a number.
      if (tAPanel.getValueTypeForSelectedStudy(i) == 3) {
        gL.setRows(gL.getRows() + 1);

        // All checkboxes share cbg, so AWT shows them as one radio group with at most one ticked;
        // a stored value counts as ticked when, trimmed, it equals "true" in any case.
        comp = (Component) new Checkbox(tAPanel.getPromptForSelectedStudy(i), tAPanel.getValueForSelectedStudy(i).trim().equalsIgnoreCase("true"), cbg);

        panel.add(comp);
        panel.add(new Label(""));

      } else if (tAPanel.getValueTypeForSelectedStudy(i) == 2) {
        gL.setRows(gL.getRows() + 1);

        panel.add(new Label(tAPanel.getPromptForSelectedStudy(i) + " ( DD/MM/YYYY  HH:MIN:SS )"));
        // datePanel reads the stored value as a number with digits YYYYMMDDHHMMSS and returns a
        // panel of a date field followed by a time field.
        comp = datePanel(tAPanel.getValueForSelectedStudy(i));
        panel.add(comp);

      } else {
        gL.setRows(gL.getRows() + 1);
        valueString = tAPanel.getValueForSelectedStudy(i);

        // The stored value is shown as is, so the text written back matches it unless edited.
        comp = (Component) new TextField(valueString);

        panel.add(new Label(tAPanel.getPromptForSelectedStudy(i)));
        panel.add(comp);
      }

      // Each branch sets comp, so compVector gets exactly one editor per property, in index order.
      if (comp != null) {
        comp.addKeyListener(this);
        compVector.addElement(comp);
      }

      // For a date property the date field, the panel's first child, takes the F1 focus rather
      // than the panel itself.
      if (i == 0) {
        comp.setName("Param1");
        if (comp instanceof Panel)
          tempTxt = ((Panel) comp).getComponent(0);
        else
          tempTxt = comp;
      }

    }

    // Pads to 7 property rows so short lists keep the same row height: 3 properties give 1 + 3
    // rows, then 4 blank rows make 8.
    if (numOfPrompts < 7) {
      for (int j = numOfPrompts; j < 7; j++) {
        gL.setRows(gL.getRows() + 1);
        panel.add(new Label(""));
        panel.add(new Label(""));
      }
    }

    pProperties.add(new Label("________________________________________________________________________________"), "South");

    pProperties.add(panel, "Center");
  }

  private String makeDateTimeString(String dateTimeField) {
    // Left-pads with zeros to two characters: "7" becomes "07", "" becomes "00", and longer text
    // is unchanged.
    while (dateTimeField.length() < 2) {
      dateTimeField = "0" + dateTimeField;
    }

    return dateTimeField;
  }

  private String parseDatePanel(Panel panel) {
    String tmp = "";

    // The date text must hold two '/' and the time text two ':', or substring gets index -1 and
    // throws; every part but the year is padded to two digits.
    tmp = ((TextField) panel.getComponent(0)).getText();
    String DD = makeDateTimeString(tmp.substring(0, tmp.indexOf("/")));
    tmp = tmp.substring(tmp.indexOf("/") + 1);
    String MM = makeDateTimeString(tmp.substring(0, tmp.indexOf("/")));
    String YYYY = tmp.substring(tmp.indexOf("/") + 1);

    tmp = ((TextField) panel.getComponent(1)).getText();
    String HH = makeDateTimeString(tmp.substring(0, tmp.indexOf(":")));
    tmp = tmp.substring(tmp.indexOf(":") + 1);
    String MIN = makeDateTimeString(tmp.substring(0, tmp.indexOf(":")));
    String SS = makeDateTimeString(tmp.substring(tmp.indexOf(":") + 1));

    // Joins the parts as YYYYMMDDHHMMSS followed by a dot, the digit order that datePanel reads.
    return YYYY + MM + DD + HH + MIN + SS + ".";
  }

  private Panel datePanel(String date) {
    TextField txtFldDate = null;
    TextField txtFldTime = null;
    // A value that is not numeric makes Double.valueOf throw NumberFormatException.
    double d = Double.valueOf(date).doubleValue();

    // Each field is the quotient by a power of 100, truncated, and is then removed from d:
    // 12345678901234 gives 1234, then 56, 78, 90, 12 and finally 34.
    String YYYY = String.valueOf(Double.valueOf(String.valueOf(d / 10000000000.0)).intValue());
    d = d - (Double.valueOf(String.valueOf(d / 10000000000.0)).intValue() * 10000000000.0);

    String MM = makeDateTimeString(String.valueOf(Double.valueOf(String.valueOf(d / 100000000.0)).intValue()));
    d = d - (Double.valueOf(String.valueOf(d / 100000000.0)).intValue() * 100000000);

    String DD = makeDateTimeString(String.valueOf(Double.valueOf(String.valueOf(d / 1000000.0)).intValue()));
    d = d - (Double.valueOf(String.valueOf(d / 1000000.0)).intValue() * 1000000);

    String HH = makeDateTimeString(String.valueOf(Double.valueOf(String.valueOf(d / 10000.0)).intValue()));
    d = d - (Double.valueOf(String.valueOf(d / 10000.0)).intValue() * 10000);

    String MIN = makeDateTimeString(String.valueOf(Double.valueOf(String.valueOf(d / 100.0)).intValue()));
    d = d - (Double.valueOf(String.valueOf(d / 100.0)).intValue() * 100);

    String SS = makeDateTimeString(String.valueOf(Double.valueOf(String.valueOf(d)).intValue()));

    Panel datePanel = new Panel(new GridLayout(1, 2));
    txtFldDate = new TextField(DD + "/" + MM + "/" + YYYY);
    datePanel.add(txtFldDate);
    txtFldDate.addKeyListener(this);

    txtFldTime = new TextField(HH + ":" + MIN + ":" + SS);
    datePanel.add(txtFldTime);
    txtFldTime.addKeyListener(this);

    return datePanel;
  }

  private void ApplyStudyProperties() {
    Component comp = null;

    for (int i = 0; i < compVector.size(); i++) {
      comp = (Component) compVector.elementAt(i);
      // The Panel case is a date panel; checkboxes store "true" or "false", which the properties
      // panel reads back as ticked or not.
      if (comp instanceof Checkbox)
        tAPanel.setValueForSelectedStudy(i, String.valueOf(((Checkbox) comp).getState()));
      else if (comp instanceof TextField)
        tAPanel.setValueForSelectedStudy(i, ((TextField) comp).getText());
      else if (comp instanceof Panel)
        tAPanel.setValueForSelectedStudy(i, parseDatePanel(((Panel) comp)));
    }

  }

  private void PopulateProperties() {

    // Each swatch shows its colour in both background and foreground, taken from the TAPanel's
    // selected study.
    Study.setBackground(tAPanel.getSelectedStudyColor());
    Study.setForeground(tAPanel.getSelectedStudyColor());
    StudyHandle.setBackground(tAPanel.getSelectedStudyHandleColor());
    StudyHandle.setForeground(tAPanel.getSelectedStudyHandleColor());
  }

  private void ApplyStudyColors() {
    // Reads the backgrounds, where Apply stored the picked colours; Study's colour fills the first
    // two arguments.
    tAPanel.setSelectedStudyColor(Study.getBackground(), Study.getBackground(), StudyHandle.getBackground());
  }

  public void keyTyped(KeyEvent kE) {
  }

  public void keyReleased(KeyEvent kE) {
  }

}
