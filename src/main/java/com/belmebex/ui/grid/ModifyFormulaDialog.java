/*
 * Non-modal dialog for editing the formula of one grid column. The formula lives in header row 0
 * of that column. It lists the other column names, and double-clicking one or pressing Enter on it
 * appends the name to the formula text. OK, or Enter in the formula field, writes the trimmed text
 * back through Grid.setCellFormula with the column's header value. Cancel, Escape or the close
 * button discard the edit. The constructor builds the layout, centers the dialog and shows it, so
 * creating an instance is enough to open it.
 */
package com.belmebex.ui.grid;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class ModifyFormulaDialog extends Dialog implements ActionListener, KeyListener
    {
        private Grid g = null;
        private int Col = -1;
        private int width = 275, height = 250;
        private Button btnOK, btnCancel;
        private TextField formulaField = null;
        private List list = null;

        /**
         * The title shows the column header, taken from row 0 of the grid.
         */
        ModifyFormulaDialog(String formula, Grid g, int Col, String[] colList)
            {
                super(new Frame(), "Modify Formula [ " + g.getCellValue(0, Col) + " ]");

                this.g = g;
                this.Col = Col;

                setLayout(new BorderLayout());
                addWindowListener(new WindowAdapter()
                    {
                        public void windowClosing(WindowEvent we)
                            {
                                ModifyFormulaDialog.this.dispose();
                            }
                    });

                list = new List();
                list.addActionListener(this);
                list.addKeyListener(this);
                // Entry 0 of colList is skipped, and filling stops at the first null, so a partly
                // filled array works. For example, {"#", "Open", "Close", null, "X"} lists only
                // Open and Close.
                for(int i = 1; i < colList.length && colList[i] != null; i++)
                    list.add(colList[i]);
                add(list, BorderLayout.CENTER);

                GridLayout gL = new GridLayout(2, 1);
                gL.setVgap(20);

                Panel mainPanel = new Panel(gL);
                formulaField = new TextField(formula);

                btnOK = new Button("OK");
                btnCancel = new Button("Cancel");

                // Five cells with empty panels in positions 1, 3 and 5 act as spacers, so the two
                // buttons sit apart and away from the edges.
                Panel panel = new Panel(new GridLayout(1, 5));

                panel.add(new Panel());
                panel.add(btnOK);
                panel.add(new Panel());
                panel.add(btnCancel);
                panel.add(new Panel());

                mainPanel.add(formulaField);
                mainPanel.add(panel);

                add(mainPanel, BorderLayout.SOUTH);

                btnOK.addActionListener(this);
                btnCancel.addActionListener(this);
                formulaField.addKeyListener(this);

                // Centers the dialog on the screen. For example, on a 1280x1024 screen the 275x250
                // dialog is placed at (502, 387).
                setBounds((getToolkit().getScreenSize().width - width) / 2, (getToolkit().getScreenSize().height - height) / 2, width, height);
                setVisible(true);
            }

        public void actionPerformed(ActionEvent aE)
            {
                // An action from the list is a double-click on a column name. It only appends the
                // name to the formula, and the return keeps the dialog open.
                if(aE.getSource() == list)
                    {
                        formulaField.setText(formulaField.getText() + list.getSelectedItem());
                        return;
                    }
                if(aE.getActionCommand().equalsIgnoreCase("Ok"))
                    {
                        // The header value is passed along with the new formula, so the column
                        // keeps its title when the formula changes.
                        g.setCellFormula(0, Col, formulaField.getText().trim(), g.getCellValue(0, Col));
                    }
                else if(aE.getActionCommand().equalsIgnoreCase("Cancel"))
                    {
                    }

                dispose();
            }

        public void keyPressed(KeyEvent kE)
            {
                // Key code 10 is Enter and 27 is Escape. Enter commits only from the formula field
                // and appends only from the list.
                if(kE.getKeyCode() == 10)
                    {
                        if(kE.getSource() == formulaField)
                            {
                                g.setCellFormula(0, Col, formulaField.getText().trim(), g.getCellValue(0, Col));
                                dispose();
                            }
                        else if(kE.getSource() == list)
                        {
                            formulaField.setText(formulaField.getText() + list.getSelectedItem());
                            return;
                        }
                    }
                else if(kE.getKeyCode() == 27)
                    {
                        dispose();
                    }
            }

        public void keyReleased(KeyEvent kE)
            {
            }

        public void keyTyped(KeyEvent kE)
            {
            }
    }
