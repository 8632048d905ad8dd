package tormedor.chart;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

/**
 *the class is responsible for showing the Show/Hide Charts Dialog Box
 *<p>It shows the list of current charts and let user to select the
 *chart.
 */


public class ShowHideChartsBox extends Dialog implements ActionListener, KeyListener,MouseListener
{

	private List chartList;

	//These are Ok , Cancel, Hide Buttons.
	private Button Ok, Cancel, Hide;
	private Panel pane;

	public String[] chartNames;
	public String action = null;

	//This is the class constructor
	public ShowHideChartsBox(Frame parent,TAPanel tA, int	activeChartHandle)
	{
		super(parent, "Show/Hide Charts",true);

		try
		{

			// The centring uses 230 by 110 while the real size is 250 by 260, so the box sits
			// slightly off centre.
			setBounds( (getToolkit().getScreenSize().width  - 230) / 2,
			(getToolkit().getScreenSize().height - 110) / 2,
			250,260);
			// A null layout means every child needs explicit bounds. The list and the button panel
			// overlap by 5 pixels vertically.
			setLayout(null);

			chartList = new List();
			chartList.addMouseListener(this);
			chartList.addKeyListener(this);
			// Multiple mode lets one Show or Hide act on several charts at once. chartNames is an
			// empty array when nothing is selected.
			chartList.setMultipleMode(true);
			chartList.setBounds(5,30,240,195);
			add(chartList);

			populateChartList(tA,activeChartHandle);

			Ok = new Button("Show");
			Cancel = new Button("Cancel");
			Hide = new Button("Hide");

			pane = new Panel();
			add(pane);
			pane.setBounds(5,220,240,45);
			pane.setLayout(new FlowLayout(FlowLayout.CENTER, 10,10));
			pane.add(Ok); pane.add(Hide); pane.add(Cancel);

			// This registers the key listener on chartList a second time, so each key event
			// reaches keyPressed twice. Escape only disposes, so the repeat has no further effect.
			chartList.addKeyListener(this);
			Ok.addKeyListener(this);
			Cancel.addKeyListener(this);
			Hide.addKeyListener(this);

			Ok.addActionListener(this);
			Cancel.addActionListener(this);
			Hide.addActionListener(this);
			addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					dispose();
				}
			});
		}
		catch(Exception e){}
	}

	/**
	 *This method populates the list of all current charts
	 *
	  @param tA - TAPanel class reference
	  @param activeChartHandle - Handle of the current chart
	 */
	private void populateChartList(TAPanel tA,int activeChartHandle)
	{
		StringTokenizer wnd = new StringTokenizer(tA.listWindowHandles(),",");
		while(wnd.hasMoreTokens())
		{
			StringTokenizer gHandles = new StringTokenizer(tA.listGraphHandles(Integer.parseInt(wnd.nextToken())),",");
			while(gHandles.hasMoreTokens())
			{
				chartList.add(tA.getGraphName(Integer.parseInt(gHandles.nextToken())));
			}
		}
	}

	/**
	 *This method performs the all actions related to ui components of the
	 *Dialog Box
	 */
	public void actionPerformed(ActionEvent aE)
	{
		if(aE.getActionCommand().equalsIgnoreCase("Show"))
		{
			chartNames = chartList.getSelectedItems();
			// Callers read chartNames and action after the modal dialog returns. Cancel leaves
			// chartNames null and action unchanged.
			action = "show";
			dispose();
		}
		if(aE.getActionCommand().equalsIgnoreCase("Hide"))
		{
			chartNames = chartList.getSelectedItems();
			action = "hide";
			dispose();
		}
		if(aE.getActionCommand().equalsIgnoreCase("Cancel"))
		{
			chartNames = null;
			dispose();
		}
	}

	/**
	 *This method performs the perticular action when a key is pressed
	 */
	public void keyPressed(KeyEvent kE)
	{
		// VK_ESCAPE is 27, which equals the Escape key char, so comparing it with getKeyChar works
		// here.
		if(kE.getKeyChar() == KeyEvent.VK_ESCAPE)
		{
			dispose();
		}
	}

	/**
	 *This method performs the perticular action when a key is released
	 */
	public void keyReleased(KeyEvent kE)
	{
		;
	}

	/**
	 *This method performs the perticular action when a key is typed
	 */
	public void keyTyped(KeyEvent kE)
	{
		;
	}

	/**
	 *This method performs the perticular action when a mouse enterd a
	 *Component
	 */
	public void mouseEntered(MouseEvent mE){}
	/**
	 *This method performs the perticular action when a mouse exited a
	 *Component
	 */
	public void mouseExited(MouseEvent mE){}
	/**
	 *This method performs the perticular action when a mouse is clicked on a
	 *Component
	 */
	public void mouseClicked(MouseEvent mE)
	{
		if(mE.getSource() == chartList)
		{
			if(mE.getClickCount()>1)
			{
				// A double-click returns the selection without setting action, so it stays null
				// unless it was set earlier.
				chartNames = chartList.getSelectedItems();
				dispose();
			}
		}
	}
	/**
	 *This method performs the perticular action when a mouse press on a
	 *Component
	 */
	public void mousePressed(MouseEvent mE){}
	/**
	 *This method performs the perticular action when a mouse released a
	 *Component
	 */
	public void mouseReleased(MouseEvent mE){}

}
