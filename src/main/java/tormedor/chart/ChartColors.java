/*
 * Shows a modal dialog for editing a TAPanel's background colour and the plot-area colour of its
 * chart windows. Each colour is held in the background of a swatch button whose label is hidden by
 * a matching foreground. Clicking a swatch opens a second modal dialog holding a NewColorPicker,
 * and Apply copies the picked colour onto the swatch recorded in selectedButton. OK, or Enter
 * outside Cancel, reads both swatches back into the panel and chart, for the active window or for
 * every window. actionPerformed and keyPressed share these fields and branch on the event source.
 */
package tormedor.chart;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * allows setting of the plot-area and window colors of a TAPanel.
 * individual series colors are not manipulatable using this class.
*/

public class ChartColors implements ActionListener,KeyListener 
{
	/**
	 * The swatch buttons hold the chosen colours in their background, and OK reads them from there
	 * rather than from separate fields.
	 */
	private Button btnOK, btnCancel, btnBackColor, btnPlotColor;
	
	private TAPanel tAPanel = null;
	private Panel pProperties = null;
	private Dialog dialog = null;
	/**
	 * The colour picker dialog is built once by LoadColorPicker and afterwards only hidden, so the
	 * same picker and buttons are reused each time a swatch is clicked.
	 */
	private Dialog dc = null;
	private NewColorPicker color1;
	/**
	 * selectedButton is the swatch that Apply will recolour; it is set just before the picker is
	 * shown.
	 */
	private Button btnApply,btnEscape,selectedButton;
	private Checkbox ApplyToAll;
    
    ChartColors(TAPanel tAPanel) 
    {
    	
    	this.tAPanel = tAPanel;
		
    	Frame parentFrame = new Frame();
		dialog = new Dialog(parentFrame, "Window Properties",true);
	   	dialog.addWindowListener(new WindowAdapter()
		  {
		    public void windowClosing(WindowEvent wE)
		    {
		          dialog.dispose();
		    }
		  });
	   	dialog.addKeyListener(this);
	   	
		dialog.setLayout(new BorderLayout());
		// Centres the 300x200 dialog: on a 1280x1024 screen this gives x = (1280 - 300) / 2 = 490
		// and y = (1024 - 200) / 2 = 412.
		dialog.setBounds((dialog.getToolkit().getScreenSize().width - 300) / 2,		//xPos
                     	(dialog.getToolkit().getScreenSize().height - 200) / 2,		//yPos
                     	300,														//width
                     	200);														//height
		
		makePropertiesPanel();
		dialog.add(pProperties,"Center");
		
		LoadColorPicker();
		
		LoadExistingColors();
		
		// The dialog is modal, so this call blocks until the dialog is disposed. The picker and
		// the existing colours must be loaded before this point or they would not be in place
		// while the user edits.
		dialog.setVisible(true);
    }
    
    private void makePropertiesPanel()
    {
    	pProperties = new Panel(new BorderLayout());                             
    	   	
    	btnOK = new Button("OK");
		btnOK.addActionListener(this);
		btnOK.addKeyListener(this);
    	
    	btnCancel = new Button("Cancel");
		btnCancel.addActionListener(this);
		btnCancel.addKeyListener(this);
		
		// With a non-zero row count GridLayout ignores the column count, so the four components
		// sit in one row and the empty panels pad OK and Cancel away from the edges.
		GridLayout gL = new GridLayout(1,2);
		gL.setHgap(20);
    	Panel panel2 = new Panel(gL);
		
		panel2.add(new Panel());		
		panel2.add(btnOK);
		panel2.add(btnCancel);
		panel2.add(new Panel());
    	
		pProperties.add(panel2,"South");		
    	
    	btnBackColor = new Button("BackColor");
		btnBackColor.addActionListener(this);
		btnBackColor.addKeyListener(this);
		// Matching foreground and background hide the label so the button shows as a plain swatch;
		// black is only a placeholder until LoadExistingColors sets the real colours.
		btnBackColor.setBackground(Color.black);
		btnBackColor.setForeground(Color.black);
		
    	btnPlotColor = new Button("PlotColor");
		btnPlotColor.addActionListener(this);
		btnPlotColor.addKeyListener(this);
		btnPlotColor.setBackground(Color.black);
		btnPlotColor.setForeground(Color.black);    	
		
    	// Seven rows of two cells, where empty labels fill the spacer rows and the cell beside the
    	// checkbox.
    	GridLayout gLP = new GridLayout(7,2);    	
    	Panel panel1 = new Panel(gLP);
    	
    	panel1.add(new Label(""));
    	panel1.add(new Label(""));    	
		
    	panel1.add(new Label("Background"));
    	panel1.add(btnBackColor);
		
    	panel1.add(new Label(""));
    	panel1.add(new Label(""));    	
		
    	panel1.add(new Label("Plot Area"));
    	panel1.add(btnPlotColor);
		
    	panel1.add(new Label(""));
    	panel1.add(new Label(""));
    	
    	ApplyToAll = new Checkbox("Apply to All Inner Windows");
    	ApplyToAll.addKeyListener(this);
    	
    	panel1.add(ApplyToAll);
    	panel1.add(new Label(""));
    	
    	panel1.add(new Label("________________________"));
		panel1.add(new Label("________________________"));

		pProperties.add(panel1,"Center");  	
    }

	public void actionPerformed(ActionEvent aE) 
	{
		if(aE.getSource() == btnApply)
		{
			selectedButton.setBackground(color1.getColor());
			selectedButton.setForeground(color1.getColor());
			dc.setVisible(false);
		}
		else if(aE.getSource() == btnEscape)
		{
			dc.setVisible(false);
		}	
		else if(aE.getSource() == btnOK)
    	{
	        tAPanel.setBackGroundColor(btnBackColor.getBackground());
	        
	        // When checked, the plot colour goes to every window index from 0 up to
	        // GetWindowCount() - 1; otherwise only the active window changes.
	        if(ApplyToAll.getState())
	        {
	        	for(int i = 0; i < tAPanel.PriceChart.GetWindowCount(); i++)
	        		tAPanel.PriceChart.setWindowColor(i,btnPlotColor.getBackground());
	        }
	        else
	        {
	        	tAPanel.PriceChart.setWindowColor(tAPanel.getActiveWindow(),btnPlotColor.getBackground());
	        }
	        
	        dialog.dispose();
	            	
    	}
    	else if(aE.getSource() == btnCancel)
    	{
    		dialog.dispose();
    	}
    	else if(aE.getSource() == btnBackColor)
    	{
    		color1.SetButton(btnBackColor);
    		
			// Records the target so that Apply recolours this swatch. setVisible on the modal
			// picker then blocks until Apply or Escape hides it.
			selectedButton = btnBackColor;
			
			dc.setVisible(true);
    	}
    	else if(aE.getSource() == btnPlotColor)
    	{
    		color1.SetButton(btnPlotColor);
    		
    		selectedButton = btnPlotColor;
    		
    		dc.setVisible(true);
    	}
	}	
	
	private void LoadColorPicker()
	{
		Frame parentFrame = new Frame();
		dc = new Dialog(parentFrame, "Color Picker",true);
	   	dc.addWindowListener(new WindowAdapter()
		  {
		    public void windowClosing(WindowEvent wE)
		    {
		          dc.hide();
		    }
		  });
	   	dc.addKeyListener(this);
	   	
	   	color1 = new NewColorPicker();
	   	
		dc.setLayout(new BorderLayout());
		dc.setBounds((dialog.getToolkit().getScreenSize().width - 310) / 2,		//xPos
                     	(dialog.getToolkit().getScreenSize().height - 230) / 2,		//yPos
                     	310,														//width
                     	230);														//height
		
		dc.add(color1,"Center");
		
		btnApply = new Button("Apply");
		btnEscape = new Button("Escape");
		
		btnApply.addActionListener(this);
		btnEscape.addActionListener(this);
		btnApply.addKeyListener(this);
		btnEscape.addKeyListener(this);
		
		GridLayout gL = new GridLayout(1,2);
		gL.setHgap(20);
    	Panel panel2 = new Panel(gL);
    	
    	panel2.add(new Panel());
		panel2.add(btnApply);
		panel2.add(btnEscape);
		panel2.add(new Panel());
    	  	
		dc.add(panel2,"South");

		btnApply.setBackground(Color.gray);
		btnEscape.setBackground(Color.gray);
		btnApply.setForeground(Color.green);
		btnEscape.setForeground(Color.green);
		
	}

	/**
	 * Mirrors actionPerformed for keyboard use. Enter on Apply or Escape acts on the picker. Enter
	 * on Cancel cancels, anywhere else it commits like OK, and the Escape key cancels like Cancel.
	 */
	public void keyPressed(KeyEvent kE) 
	{
		if(kE.getSource() == btnApply && kE.getKeyCode() == KeyEvent.VK_ENTER )
		{
			selectedButton.setBackground(color1.getColor());
			selectedButton.setForeground(color1.getColor());
			dc.setVisible(false);
		}
		else if(kE.getSource() == btnEscape && kE.getKeyCode() == KeyEvent.VK_ENTER)
		{
			dc.setVisible(false);
		}	
		else if(kE.getKeyCode() == KeyEvent.VK_ENTER && kE.getSource() != btnCancel)
    	{
	        tAPanel.setBackGroundColor(btnBackColor.getBackground());
	        
	        if(ApplyToAll.getState())
	        {
	        	for(int i = 0; i < tAPanel.PriceChart.GetWindowCount(); i++)
	        		tAPanel.PriceChart.setWindowColor(i,btnPlotColor.getBackground());
	        }
	        else
	        {
	        	tAPanel.PriceChart.setWindowColor(tAPanel.getActiveWindow(),btnPlotColor.getBackground());
	        }

	        dialog.dispose();
	    }
	    else if(kE.getKeyCode() == KeyEvent.VK_ESCAPE || kE.getKeyCode() == KeyEvent.VK_ENTER)
	    {
    		dialog.dispose();
    	}
	} 

	public void keyReleased(KeyEvent kE) 
	{ 
    } 

	public void keyTyped(KeyEvent kE) 
	{
	}
	
	/**
	 * Seeds the swatches from the panel's current background and the active window's plot colour,
	 * so pressing OK without changes writes the same colours back.
	 */
	private void LoadExistingColors()
	{
		btnBackColor.setBackground(tAPanel.getBackGroundColor());
		btnBackColor.setForeground(tAPanel.getBackGroundColor());
		btnPlotColor.setBackground(tAPanel.PriceChart.getWindowColor(tAPanel.getActiveWindow()));
		btnPlotColor.setForeground(tAPanel.PriceChart.getWindowColor(tAPanel.getActiveWindow()));
	}
}
