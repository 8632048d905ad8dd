/*
 * Shows a modal dialog listing the applet's chart templates and stores the chosen name in
 * templateName, which stays null after cancel, Escape or closing the window. Because the dialog is
 * modal, the constructor returns only once the dialog is disposed, so callers can read
 * templateName right after construction. Get Templates asks the applet for a name and value pair.
 * A new name is added to the list, to the applet's map and to its template list, while a known
 * name only has its map value replaced.
 */
package tormedor.chart;

import com.belmebex.mp2kmobile.MPApplet;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class TemplatesBox implements ActionListener, KeyListener {
        public String templateName = null;
        private Dialog dialog = null;
        private MPApplet mpApplet = null;
        private Button btnGetTemplates = null;
        private Button btnOK = null;
        private Button btnCancel = null;
        private Choice choiceTemplates = null;

        public TemplatesBox(MPApplet mpApplet) {
            this.mpApplet = mpApplet;
            showDialog();
        }

        private void showDialog() {
            // Modal dialog with a fresh owner frame; the setVisible call at the end blocks until
            // dispose runs.
            dialog = new Dialog(new Frame(), "Set Template", true);
            dialog.addWindowListener(new WindowAdapter(){
                public void windowClosing(WindowEvent wE){dialog.dispose();}
            });
            // The same key listener goes on the dialog and on each control, so Enter and Escape
            // work whichever component has focus.
            dialog.addKeyListener(this);
            dialog.setBounds((dialog.getToolkit().getScreenSize().width - 275) / 2, (dialog.getToolkit().getScreenSize().height - 100) / 2, 310, 100);
            dialog.setLayout(new BorderLayout());

            choiceTemplates = new Choice();
            choiceTemplates.addKeyListener(this);
            for (int i = 0; i < mpApplet.templatesList.size(); i++)
                choiceTemplates.add(String.valueOf(mpApplet.templatesList.get(i)));

            // Preselects the applet's default template, trimmed, by matching it against the listed
            // names.
            choiceTemplates.select(mpApplet.defaultTemplate.trim());

            dialog.add(new Panel(), BorderLayout.SOUTH);
            dialog.add(choiceTemplates, BorderLayout.CENTER);

            btnGetTemplates = new Button("Get Templates");
            btnGetTemplates.addActionListener(this);
            btnGetTemplates.addKeyListener(this);

            btnOK = new Button("OK");
            btnOK.addActionListener(this);
            btnOK.addKeyListener(this);

            btnCancel = new Button("Cancel");
            btnCancel.addActionListener(this);
            btnCancel.addKeyListener(this);

            GridLayout gL = new GridLayout(1, 3);
            gL.setHgap(20);

            Panel panel = new Panel(gL);
            panel.addKeyListener(this);
            panel.add(btnGetTemplates);
            panel.add(btnOK);
            panel.add(btnCancel);
            dialog.add(panel, BorderLayout.SOUTH);

            dialog.setVisible(true);
        }

        public void actionPerformed(ActionEvent aE) {
            String[] resultArray = (String[]) null;
            if (aE.getSource() == btnGetTemplates) {
                resultArray = mpApplet.showChartTemplatesList(true);
                if (resultArray == null) return;
                // Map keys are trimmed upper-case names, so names that differ only in case or
                // surrounding spaces count as one template. The first array entry is the name and
                // the second its value.
                if (mpApplet.chartTemplatesMap.get(resultArray[0].trim().toUpperCase()) == null) {
                    choiceTemplates.add(resultArray[0].trim());
                    mpApplet.chartTemplatesMap.put(resultArray[0].trim().toUpperCase(), resultArray[1].trim());
                    mpApplet.templatesList.add(resultArray[0].trim());
                }
                else {
                    mpApplet.chartTemplatesMap.remove(resultArray[0].trim().toUpperCase());
                    mpApplet.chartTemplatesMap.put(resultArray[0].trim().toUpperCase(), resultArray[1].trim());
                }
                choiceTemplates.select(resultArray[0].trim());
            }

            if (aE.getSource() == btnOK) {
                templateName = choiceTemplates.getSelectedItem(); dialog.dispose();
            }
            if (aE.getSource() == btnCancel) {
                if (resultArray != null)
                    if (mpApplet.chartTemplatesMap.get(resultArray[0].trim().toUpperCase()) == null)
                        choiceTemplates.remove(resultArray[0].trim());
                templateName = null; dialog.dispose();
            }
        }

        public void keyTyped(KeyEvent kE)  {}
        public void keyReleased(KeyEvent kE)  {}
        public void keyPressed(KeyEvent kE)  {
            // Enter accepts the current selection from any component except the Cancel button.
            // Enter on Cancel, or Escape anywhere, clears templateName and closes the dialog.
            if (kE.getKeyCode() == KeyEvent.VK_ENTER && kE.getSource() != btnCancel) {
                templateName = choiceTemplates.getSelectedItem(); dialog.dispose();
            }
            else if (kE.getKeyCode() == KeyEvent.VK_ESCAPE || kE.getKeyCode() == KeyEvent.VK_ENTER) {
                templateName = null; dialog.dispose();
            }
        }
    }
