/*
 * Shows a modal dialog where the user picks an indicator from a list and a base chart from every
 * graph in the panel's windows. It then creates that indicator on the chosen graph and opens its
 * settings dialog. The constructor fills both controls and registers this object as a listener on
 * them, then blocks in setVisible(true) until the dialog is disposed. The OK button and the Enter
 * key both look up the base chart's handle by its name, ask the indicator master to create an
 * indicator from the list index, close this dialog and, if creation succeeds, open
 * IndicatorDialog. Escape or Cancel only close the dialog, and letter keys move the list
 * selection.
 */
package tormedor.chart;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

/*
	"Before you get to implement the Indicator, you may choose the base chart for which
	this particular Indicator should be calculated".
*/

public class SelectIndicator implements ActionListener,KeyListener
{
    private java.awt.List indicatorList      = null;
	private Choice        selectBaseChart    = null;
	private Button        btnOK              = null;
	private Button        btnCancel          = null;
	private Dialog        dialog             = null;
	private TAPanel       tAPanel            = null;
	private String        defBaseGraph       = null;

    /**
     * Only column 0 of each listOfIndicators row is shown, and the selected list index is what
     * createIndicator later receives, so row order decides which indicator gets created.
     */
    SelectIndicator( TAPanel tAPanel, String baseGraphName,String listOfIndicators[][] )
	{
        int i = 0;
		this.tAPanel = tAPanel;
		this.defBaseGraph = baseGraphName;

		Frame frm = new Frame();
		dialog = new Dialog(frm, "Select Indicator", true);
		dialog.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent wE)
            {
                dialog.dispose();
            }
		});

		dialog.setLayout(new BorderLayout());

        indicatorList = new java.awt.List();

        for (i=0; i < listOfIndicators.length ;i++)
        {
            indicatorList.add(listOfIndicators[i][0]);
        }
        // Preselecting the first row gives getSelectedIndex and getSelectedItem a value before the
        // user clicks anything.
        indicatorList.select(0);
        dialog.add(indicatorList , "Center");

		selectBaseChart = new Choice();
		// Both handle lists are comma-separated, so graph names are added window by window in the
		// panel's order.
		StringTokenizer wnd = new StringTokenizer(tAPanel.listWindowHandles(),",");
		while(wnd.hasMoreTokens())
		{
			StringTokenizer gHandles = new StringTokenizer(tAPanel.listGraphHandles(Integer.parseInt(wnd.nextToken())),",");
			while(gHandles.hasMoreTokens())
			{
				selectBaseChart.add(tAPanel.getGraphName(Integer.parseInt(gHandles.nextToken())));
            }
        }

		// A Choice keeps its current selection when the name is not among its items, so an
		// unmatched default leaves the first graph selected.
		if(defBaseGraph != null)
		{
			selectBaseChart.select(defBaseGraph);
        }


		btnOK     = new Button("OK");
		btnOK.addActionListener(this);
		btnCancel = new Button("Cancel");
		btnCancel.addActionListener(this);

		Panel centerPan = new Panel(new GridLayout(2,1));
		GridLayout buttonPaneplacer = new GridLayout(1,2);
		buttonPaneplacer.setHgap(20);
		// With the rows fixed at 1, GridLayout makes one column per component, so these four items
		// form four equal columns and the empty panels push the two buttons toward the middle.
		Panel buttonPane = new Panel(buttonPaneplacer);
		buttonPane.add(new Panel());
		buttonPane.add(btnOK);
		buttonPane.add(btnCancel);
		buttonPane.add(new Panel());

		centerPan.add(selectBaseChart);
		centerPan.add(buttonPane);

		// Each control gets the key listener, so Enter, Escape and letter jumps work whichever
		// control has focus.
		indicatorList.addKeyListener(this);
		selectBaseChart.addKeyListener(this);
		btnOK.addKeyListener(this);
		btnCancel.addKeyListener(this);

		dialog.add(indicatorList , "Center");
		dialog.add(centerPan     , "South");

		// Centers a 400x300 dialog; on a 1024x768 screen it lands at x=312, y=234.
		dialog.setBounds( (dialog.getToolkit().getScreenSize().width - 400) / 2,
					  (dialog.getToolkit().getScreenSize().height - 300) / 2,
					  400, 300 );
		dialog.setBackground(Color.lightGray);


		dialog.setVisible(true);
    }

	public void actionPerformed(ActionEvent aE)
	{
		if(aE.getSource() == btnOK || aE.getSource()==indicatorList)
		{
			int baseSecurity = tAPanel.getGraphHandleByName(selectBaseChart.getSelectedItem().trim());
            TA_baseIndicator I = tAPanel.indicatorMaster.createIndicator(indicatorList.getSelectedIndex(), baseSecurity);
			// A null result means no indicator was created, so the dialog closes without opening a
			// settings dialog.
			if(I== null)
			{
				dialog.dispose();
				return;
			}

			dialog.dispose();
            new IndicatorDialog(I, tAPanel, baseSecurity,indicatorList.getSelectedIndex(),Integer.MAX_VALUE, false);
        }
		else if(aE.getSource() == btnCancel)
		{
			dialog.dispose();
        }
    }

    public void keyPressed(KeyEvent kE)
	{
		switch(kE.getKeyCode())
		{
			case KeyEvent.VK_ENTER:
				// Enter while Cancel has focus only closes; on any other control it does the same
				// as OK.
				if(kE.getSource() == btnCancel)
				{
					dialog.dispose();
					break;
				}
				int baseSecurity = tAPanel.getGraphHandleByName(selectBaseChart.getSelectedItem().trim());
				TA_baseIndicator I = tAPanel.indicatorMaster.createIndicator(indicatorList.getSelectedIndex(), baseSecurity);
				if(I== null)
				{
					dialog.dispose();
					return;
				}

				dialog.dispose();
				new IndicatorDialog(I, tAPanel, baseSecurity,indicatorList.getSelectedIndex(),Integer.MAX_VALUE,false);
				break;

			case KeyEvent.VK_ESCAPE:
				dialog.dispose();
				break;

			case KeyEvent.VK_A:
				moveCursor('a','A');
				break;

			case KeyEvent.VK_B:
				moveCursor('b','B');
				break;

			case KeyEvent.VK_C:
				moveCursor('c','C');
				break;

			case KeyEvent.VK_D:
				moveCursor('d','D');
				break;

			case KeyEvent.VK_E:
				moveCursor('e','E');
				break;

			case KeyEvent.VK_F:
				moveCursor('f', 'F');
				break;

			case KeyEvent.VK_G:
				moveCursor('g' ,'G');
				break;

			case KeyEvent.VK_H:
				moveCursor('h' ,'H');
				break;

			case KeyEvent.VK_I:
				moveCursor('i','I');
				break;

			case KeyEvent.VK_J:
				moveCursor('j','J');
				break;

			case KeyEvent.VK_K:
				moveCursor('k','K');
				break;

			case KeyEvent.VK_L:
				moveCursor('l','L');
				break;

			case KeyEvent.VK_M:
				moveCursor('m','M');
				break;

			case KeyEvent.VK_N:
				moveCursor('n','N');
				break;

			case KeyEvent.VK_O:
				moveCursor('o','O');
				break;

			case KeyEvent.VK_P:
				moveCursor('p','P');
				break;

			case KeyEvent.VK_Q:
				moveCursor('q','Q');
				break;

			case KeyEvent.VK_R:
				moveCursor('r','R');
				break;

			case KeyEvent.VK_S:
				moveCursor('s','S');
				break;

			case KeyEvent.VK_T:
				moveCursor('t','T');
				break;

			case KeyEvent.VK_U:
				moveCursor('u','U');
				break;

			case KeyEvent.VK_V:
				moveCursor('v','V');
				break;

			case KeyEvent.VK_W:
				moveCursor('w','W');
				break;

			case KeyEvent.VK_X:
				moveCursor('x','X');
				break;

			case KeyEvent.VK_Y:
				moveCursor('y','Y');
				break;

			case KeyEvent.VK_Z:
				moveCursor('z','Z');
				break;
		}
	}

	public void keyTyped(KeyEvent kE)
	{
		;
	}

	public void keyReleased(KeyEvent kE)
	{
		;
	}

	/**
	 * Steps to the next item if both the current and next items start with the letter, otherwise
	 * jumps to the first match. For example, with ADX, Aroon, Bollinger and ADX selected, A moves
	 * to Aroon, and A again wraps back to ADX because Bollinger breaks the run. With no match the
	 * selection stays unchanged.
	 */
	private void moveCursor(char chL, char chU)
	{
		if((indicatorList.getSelectedItem().charAt(0)== chL) || indicatorList.getSelectedItem().charAt(0)== chU)
			{
				int index = 0;
				index = indicatorList.getSelectedIndex();
				// Checking index + 1 against the item count keeps getItem from reading past the
				// last row.
				if((index + 1 != indicatorList.getItemCount()) && ((indicatorList.getItem(index+1).charAt(0) == chL) || (indicatorList.getItem(index + 1).charAt(0) == chU)))
				{
					indicatorList.select(index+1);
					return;
				}
			}


		for (int i =0; i < indicatorList.getItemCount(); i++)
		{
			if ( (indicatorList.getItem(i).charAt(0) == chL) || (indicatorList.getItem(i).charAt(0) == chU) )
			{
				indicatorList.select(i);
				return;
			}
		}
	}
}
