/*
 * A modal "save As" dialog that asks for a single line of text, used here to get a portfolio name.
 * The constructor builds a text field above an OK/Cancel row, and the same instance listens for
 * both button actions and key presses. Confirming with the OK button, Enter on OK or Enter in the
 * text field copies the text into str before closing. Cancel, Escape or the window close button
 * only dispose, so str keeps its previous value, which starts as "". Because the dialog is modal,
 * a caller that shows it can read str once it returns.
 */
package com.belmebex.ui.grid;

import com.belmebex.mp2kmobile.ShowStatus;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class GetPortFolioName extends Dialog implements ActionListener,KeyListener
{
    private Button Ok,Cancel;
    private Panel pane;
    public TextField txtFld;
    /**
     * Result read by the caller after the dialog closes. It stays "" unless the user confirms.
     */
    public String str = "";
    private String selectedColumn;
    public GetPortFolioName(Frame parent, String deleteURL, String userName,ShowStatus showStatus)
        {
            // The third argument makes the dialog modal, so showing it blocks the caller until
            // dispose.
            super(parent, "save As", true);
            setSize(200, 100);
            txtFld = new TextField(40);
            txtFld.setSize(200, 40);
            txtFld.setFont(new Font("Arial", Font.BOLD, 11));
            add(txtFld, "North");
            Ok = new Button("OK");
            Cancel = new Button("Cancel");
            pane = new Panel();
            add(pane, "South");
            // The layout is declared with 3 columns, but a GridLayout with a fixed row count works
            // out its columns from the number of components, so the two buttons share the width
            // equally.
            pane.setLayout(new GridLayout(1, 3, 10, 10));
            pane.add(Ok);
            pane.add(Cancel);
            Ok.addKeyListener(this);
            txtFld.addKeyListener(this);
            Cancel.addKeyListener(this);
            Ok.addActionListener(this);
            Cancel.addActionListener(this);
            addWindowListener(new WindowAdapter()
                {
                    public void windowClosing(WindowEvent e)
                        {
                            dispose();
                        }
                });
        }
    //action performed method
    public void actionPerformed(ActionEvent aE)
        {
                // Both branches compare against the button labels set in the constructor, so
                // renaming a button also means changing these strings.
                if(aE.getActionCommand().equalsIgnoreCase("Ok"))
                    {
                        str = txtFld.getText();
                    }
                else if(aE.getActionCommand().equalsIgnoreCase("Cancel"))
                    {
                    }

            dispose();
        }
    //key press method
    public void keyPressed(KeyEvent kE)
        {
            // Key char 27 is Escape. Checking continues afterwards, but the remaining branches
            // only match Enter or Tab.
            if(kE.getKeyChar() == 27)
                {
                    dispose();
                }
            if(kE.getSource() instanceof Button)
                {
                    if((Button)kE.getSource() == Ok && kE.getKeyChar() == '\n')
                        {
                            str = txtFld.getText();
                            dispose();
                        }
                    else if((Button)kE.getSource() == Cancel && kE.getKeyChar() == '\n')
                        {
                            dispose();
                        }
                    else if((Button)kE.getSource() == Cancel && kE.getKeyChar() == 9)
                        {
                            Cancel.transferFocus();
                        }
                }
            else if(kE.getSource() instanceof TextField)
                {
                    // Enter in the text field confirms without reaching for the OK button.
                    if((TextField)kE.getSource() == txtFld && kE.getKeyChar() == '\n')
                        {
                            str = txtFld.getText();
                            dispose();
                        }
                }
        }
    public void keyReleased(KeyEvent kE)
    {
    }
    public void keyTyped(KeyEvent kE)
    {
    }
}
