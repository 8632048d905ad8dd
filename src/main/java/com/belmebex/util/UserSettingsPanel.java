/*
 * Builds a Swing settings panel from two properties files under the working directory's userdata
 * folder: one holding current values and one holding a "label|descriptor" entry per key. The key
 * order in the types file sets each row's index, which is shared by the row array, the submit loop
 * and the popup lookup. Each row holds a label and an input component supplied by the
 * Configurator. On Submit the value is read from each row's component according to the descriptor
 * symbol and integer fields are validated. If all fields pass, matching lines of the preferences
 * file are rewritten in place. Close disposes the Configurator's frame.
 */
package com.belmebex.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class UserSettingsPanel
implements  ActionListener

{
	/**
	 * Current preference values, keyed like customTypes.
	 */
	private Properties customProp = null;
	/**
	 * Per-key "label|descriptor" entries that decide each row's label and component type.
	 */
	private Properties customTypes = null;
	private Configurator config = null;
	/**
	 * One row per types entry, indexed by the key's position in the types file.
	 */
	private JPanel[] customPanel = null;
	private static Font configuratorFont = new Font("Monospaced",Font.BOLD,12);
	private JButton submit  = null;
	private JButton close = null;
	/**
	 * Maps each key's position in the types file to the key name.
	 */
	private Map<Integer,String> sortingMap = null;
	private String prefFileName = null;
	private String typesFileName = null;
    private JPanel parentPanel = null;
	public UserSettingsPanel(Configurator configObj) 
	{
		parentPanel = new JPanel();
		this.config = configObj;
		// Both paths are built with backslash separators under the working directory.
		this.prefFileName = System.getProperty("user.dir") + "\\userdata\\preferences.properties";
		this.typesFileName = System.getProperty("user.dir") + "\\userdata\\preferencestypes.properties";

		makePanel(this.prefFileName,this.typesFileName);
		
		// A null layout makes the setBounds positions given to the rows and buttons take effect.
		this.parentPanel.setLayout(null);
		
		this.parentPanel.setSize(590,600);
	}
	
		private void makePanel(String fileName,String typesFileName)
		{
	
		try
		{
			customProp = new Properties();
			customProp.load(new FileInputStream(fileName));
			
			customTypes = new Properties();
			customTypes.load(new FileInputStream(typesFileName));
		
			// This must run before the row loop below, which reads sortingMap.
			sortConfiguration(typesFileName);
			
			int noOfProperties = customTypes.size();

			customPanel = new JPanel[noOfProperties];
			int cnt = 0;
			// Panels are indexed by file order from sortingMap, the same order that submit and
			// enableSurvMsgPopup use.
			while(cnt < noOfProperties)
			{
				String key = sortingMap.get(cnt);
				 customPanel[cnt] = new JPanel(new GridLayout(1,2));
				 // Rows sit 25 pixels apart from y=10, so row 3 lands at y=85.
				 customPanel[cnt].setBounds(10,cnt*25+10,600,30);
				createPanel(customPanel[cnt],key);
				parentPanel.add(customPanel[cnt]);
				cnt++;
			
			}	

			GridLayout gridLayout = new GridLayout(1, 2);
			gridLayout.setHgap(40);

			submit = new JButton("Submit");
			submit.setBounds(212, 378, 68, 25);
			submit.addActionListener(this);
			close = new JButton("Close");
			close.setBounds(285, 378, 60, 25);
			close.addActionListener(this);

			parentPanel.add(submit);
			parentPanel.add(close);

		}
		catch(Exception e)
		{ 

		}

	
	}
		private void createPanel(JPanel panel,String key)
		{
	
			// Without a '|' in the value, label and descriptor both stay null.
			String value = customTypes.getProperty(key);
			int index = -1;
			String label = null;
			String descriptor = null;
			
			
			if((index = value.indexOf('|'))!=-1)
			{
			label = value.substring(0,index);
			// The end index is the trimmed length, so trailing spaces are cut: "Port|+ " gives
			// label "Port" and descriptor "+".
			descriptor = value.substring(index+1,value.trim().length());
			}				
			
			String defaultValue = customProp.getProperty(key);			
			panel.setLayout(new FlowLayout(FlowLayout.LEADING));
			
			String labelString = config.trimLength(label);
			// The label is added first, so actionPerformed reads the input component at index 1.
			JLabel jLabel = new JLabel(labelString,JLabel.RIGHT);
			jLabel.setFont(configuratorFont);
			panel.add(jLabel);
			config.addComponentToPanel(panel,descriptor,defaultValue,key);			
			
		}

		

public void actionPerformed(ActionEvent e) 
{
	// Set after the first bad integer so that only one error dialog appears per submission.
	boolean isChar = false;
	if (e.getSource() == close)
	{
		config.frame.dispose();
	}
	else if (e.getSource() == submit) 
	{

		// Runs before validation, so the popup flag is updated even when the save is refused.
		enableSurvMsgPopup();
        Map<String,String> propertyMap = new HashMap<String,String>();
        int numberOfProperties = customTypes.keySet().size();

        StringBuffer newFileString = new StringBuffer("");
        String line = null;

        // Any invalid integer field clears this, and then nothing is written to the file.
        boolean isTrue = true;
        for(int propertyCounter = 0;propertyCounter < numberOfProperties;propertyCounter++)
        {
        	String propertyValueOnSubmission = "";
        	
        	String propertyName = this.sortingMap.get(propertyCounter);
          
        	if(this.customPanel[propertyCounter] == null) continue;
        	
        	Component currentComponent = this.customPanel[propertyCounter].getComponent(1);
            
            String configDescription = customTypes.getProperty(propertyName);
            
          // Descriptor symbols are checked in this order: '+' is an integer text field, '$' and
          // '@' are text fields, '>' is a combo box, '#' is a multi-select list and '%' is a check
          // box. A descriptor with both '+' and '>' is therefore read as a text field.
          if((configDescription.contains("+")) || (configDescription.contains("$")))
           {
           	if(configDescription.contains("+"))
           	{
           		JTextField textField = (JTextField)currentComponent ;           		
           	   	         		
				propertyValueOnSubmission = textField.getText().trim();
           		
				//Reset Color and Tooltip
				textField.setBackground(Color.white);
				textField.setToolTipText("");
				
				//Validate for Integer
				if(!propertyValueOnSubmission.equalsIgnoreCase(""))
				{
					try
					{
						Integer.parseInt(propertyValueOnSubmission);
					}
					catch (NumberFormatException NumberExc)
					{
						if(!isChar)
						{
							JOptionPane.showMessageDialog(null, "Please Enter Integer.", "Error", JOptionPane.ERROR_MESSAGE);
						}
						isChar = true;
						textField.setBackground(Color.red);
						textField.setToolTipText("Please Enter Valid Number.");
						isTrue = false;
					}
				}		
           		
           	}
           	else
           	{
                JTextField textField = (JTextField)currentComponent;	
				propertyValueOnSubmission = textField.getText().trim();

           	}
           }
          else
          {
          	if(configDescription.contains(">"))
          	{
          		JComboBox comboBox = (JComboBox)currentComponent;
                propertyValueOnSubmission = (String)comboBox.getSelectedItem();
          	}
          	else if(configDescription.contains("#"))
          	{
          		JScrollPane scrollPane = (JScrollPane)currentComponent;
          		JList list = (JList)scrollPane.getViewport().getComponent(0);
          		// Selections "A" and "B" are joined as "A,B", and no selection gives "".
          		Object[] selectedValues = list.getSelectedValues();
          		
          		for(int i=0;i<selectedValues.length;i++)
          		{
          			propertyValueOnSubmission+=selectedValues[i]+",";
          		}
          		
          		if(propertyValueOnSubmission.endsWith(","))
          		{
          			propertyValueOnSubmission = propertyValueOnSubmission.substring(0,propertyValueOnSubmission.length()-1);
          		}          		
          	}
          	else if(configDescription.contains("@"))
          	{
          		JTextField textField = (JTextField)currentComponent;
          		propertyValueOnSubmission = textField.getText().trim();
          	}
          	else if(configDescription.contains("%"))
          	{
          		JCheckBox checkBox = (JCheckBox)currentComponent;
          	// Saved as the text "true" or "false".
          	propertyValueOnSubmission =  checkBox.isSelected()+"";
          	}
          	else
          	{
          		System.out.println("Some strange configuration :"+configDescription);
          	}
          	
          }
	                // After the first failure no later field is collected, which has no effect
	                // because the file write is skipped anyway.
	                if(isTrue)
	                {
	     		 // Every backslash gets doubled, because Properties files treat the
	     		 // backslash as an escape character.
	     		 if(propertyValueOnSubmission.indexOf("\\") != -1)	
	     		 {
	     			 propertyValueOnSubmission = propertyValueOnSubmission.replace("\\", "\\\\");
	     		 }
	                
				 // Keys are stored in upper case, so only preference lines whose key text is
				 // already upper case get replaced.
				 propertyMap.put(propertyName.toUpperCase(),propertyValueOnSubmission);
                }		
     }

        if(isTrue)
        {
            try{
           	File tmpFile = new File(prefFileName);
            FileReader originalFileReader = new FileReader(tmpFile);
        	BufferedReader br = new BufferedReader(originalFileReader);

        	Set properties = propertyMap.keySet();
            
            
            // Lines without '=', and lines whose key was not collected, are copied unchanged.
            while((line = br.readLine()) != null)
            { 
            	if(line.indexOf("=") != -1)
            	{
            	        	String property = line.substring(0,line.indexOf("=")).trim();

            	        	if(properties.contains(property))
            	        	{
            	        		// The rewritten line drops any spacing that was around '=' in the
            	        		// original.
            	        		line = property+"="+propertyMap.get(property);
            	        	}            	
            	}
            	newFileString.append(line+"\n");
            }

            br.close();
        	
           	// The file is read fully and closed before this stream truncates it.
           	File originalFile = new File(prefFileName);
            FileOutputStream fos = new FileOutputStream(originalFile);

           	// getBytes uses the platform default charset.
           	fos.write(newFileString.toString().getBytes());
           	JOptionPane.showMessageDialog(null,"Successfully Configured. Please restart the application for changes to be effective.","Information",JOptionPane.INFORMATION_MESSAGE);
           	
           }
           catch(IOException e1)
           {
           	e1.printStackTrace();
           	JOptionPane.showMessageDialog(null,"Settings could not be saved.","Error",JOptionPane.ERROR_MESSAGE);
           }
        }
           // The frame is shown again whether or not the save succeeded.
           config.frame.setVisible(true);
	}

	}

	/**
	 * Records keys in file order; Properties.load keeps no order.
	 */
	private void sortConfiguration(String configFilePath) throws IOException
	{
		File configFile = new File(configFilePath);
	
		FileReader fr = new FileReader(configFile);
		BufferedReader br = new BufferedReader(fr);
		Map<Integer,String> sortingMap = new HashMap<Integer,String>();
		
		String line = null;
		int index = 0;
		while((line = br.readLine())!=null)
		{
			// Only lines containing '=' take an index, and the key is the trimmed text before the
			// first '='.
			if(line.indexOf("=")==-1) continue;
			line = line.substring(0,line.indexOf("=")).trim();
			sortingMap.put(index++,line);
		}
		
		this.sortingMap = sortingMap;
	}
	
	protected JPanel getPanel()
	{
		return this.parentPanel;
	}
	
	private void enableSurvMsgPopup()
	{		
		// Copies the row's check-box state into the applet's receive parameters, but only when the
		// current preferences contain the key.
		if(this.customProp.containsKey("SURVEILLANCEMESSAGEPOPUP"))
		{
			int index = -1;
			
			for(Iterator<Integer> itr = sortingMap.keySet().iterator();itr.hasNext();)
			{
				int key = itr.next();
				String value = sortingMap.get(key);
				
				// The key is matched case-insensitively against the types-file keys to find the
				// row index.
				if(value.trim().equalsIgnoreCase("SURVEILLANCEMESSAGEPOPUP"))
				{
					index = key;
					break;					
				}
				
			}
			
			// The key must also appear in the types file; otherwise index stays -1 and this access
			// throws.
			JPanel panel = this.customPanel[index];
			
			// Every component of the row is scanned, so a check box at any position is found.
			for(int i=0;i<panel.getComponentCount();i++)
			{
				JComponent comp = (JComponent)panel.getComponent(i);
				
				if(comp instanceof JCheckBox)
				{
					boolean selected = ((JCheckBox)comp).isSelected();
					this.config.myApplet.receiveParams.surveillanceMsgPopupEnabled = selected;
				}
			}
		}
	}

}
