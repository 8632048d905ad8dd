/*
 * Builds a Swing settings window that edits an application properties file, driven by
 * config.properties and check.properties. read loads the descriptor, the dependency rules and the
 * target file, and sortConfiguration records the descriptor's key order, which the constructor and
 * actionPerformed both use as indices into panels. Each descriptor value of the form
 * "label|markers" becomes a label plus one editable component chosen by marker character, named
 * after its key and kept in componentList. On Submit the values are read back from those same
 * components, '+' fields are checked as integers, matching lines of the target file are rewritten,
 * and the applet's receiveParams is updated. checkMap links fields to a controlling checkbox so
 * that itemStateChanged and the two enable/disable methods can toggle them.
 */
package com.belmebex.util;

import com.belmebex.mp2kmobile.MPApplet;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

/**
 * A single instance is the listener for the Submit and Close buttons, the frame's window events
 * and every checkbox it creates; the private constructor leaves getConfigInstance as the only way
 * to obtain it.
 */
public class Configurator implements ActionListener,KeyListener,WindowListener,ItemListener {
	public JButton submit,close ;
	String checkBoxName= null ;
	/**
	 * Every editable component built by addComponentToPanel, in creation order; each is named with
	 * its config key, which itemStateChanged and the enable/disable methods rely on.
	 */
	public ArrayList<Component> componentList= new ArrayList<Component>();
	String dependentValue =null,textMapKey=null;
	/**
	 * Maps a config key to the application key of the checkbox that controls it; updatePanel adds
	 * an entry only when that controlling key has a value in the application file.
	 */
	public HashMap<String, String> checkMap = new HashMap<String, String>();
	public JFrame frame = null ;
	private Properties configParams ;
	private Properties applicationParams ;
	private Properties checkParams;
	private String applicationPropertiesFile = null ;
	/**
	 * Indexed like sortingMap, so panels[i] holds the row for the key on the i-th '=' line of the
	 * config file; the slot for the File key stays null.
	 */
	private JPanel [] panels = null ;
	private static Font configuratorFont = new Font ("Monospaced",Font.BOLD,12);
	public MPApplet myApplet = null ;
	/**
	 * Created once by getConfigInstance; later calls return this instance and ignore their
	 * argument.
	 */
	public static Configurator configInstance = null ;
	
	public static final int MAX_SIZE = 30 ;  //For Panel label
	
	public static final int MIN_SIZE = 8 ; //For Input Text Box allign to Password Field
		
	private Configurator(MPApplet myApplet){
		this.myApplet = myApplet ;
		try {
		    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) { //Uses the system's look and feel instead of the cross platform one.
			e.printStackTrace();
		}

		// Must come first: it fills configParams, checkParams, applicationParams,
		// applicationHeader and sortingMap, which every later step reads.
		read("config.properties");
		JPanel configPanel = new JPanel();
		int numberOfProperties = configParams.keySet().size() ;
		panels = new JPanel [numberOfProperties];
		// Only frames created after this call get the look-and-feel decorations, so it precedes
		// the frame construction.
		JFrame.setDefaultLookAndFeelDecorated(true);
		frame = new JFrame(applicationHeader);
		frame.addWindowListener(this);
		frame.setLayout(null);
		configPanel.setLayout(new GridLayout (numberOfProperties,1));
		for (int propertyNumber =0; propertyNumber < numberOfProperties ; propertyNumber++) {
			// sortingMap is keyed by the boxed index, so rows follow the order in which keys are
			// written in the config file rather than the hash order of Properties.
			String configKey = (String) sortingMap.get(propertyNumber);
			// The File entry holds the target path and the window title rather than an editable
			// setting, so it gets no row.
			if (!configKey.equalsIgnoreCase("File")) {
				panels[propertyNumber] = new JPanel ();
				updatePanel(panels[propertyNumber],configKey);
				configPanel.add(panels[propertyNumber]);
			}
		}
		JPanel buttonPanel = new JPanel(new FlowLayout());
		submit = new JButton("Submit");
		close = new JButton("Close");
		buttonPanel.add(submit);
		buttonPanel.add(close);
		configPanel.add(buttonPanel);
		/** Configuration Panel for User Preferences Setting*/ 
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.addTab("IP Settings",configPanel);
		
		UserSettingsPanel panel = new UserSettingsPanel(this);
		tabbedPane.addTab("User Settings", panel.getPanel());
		
		submit.addActionListener(this);
		close.addActionListener(this);
		JScrollPane mainScroll = new JScrollPane(tabbedPane);		
		frame.setContentPane(mainScroll);
		frame.setLocation(200, 50);
		// Allows 40 pixels per row plus one more row, capped at 600: 10 properties give 440, while
		// 20 give 600 instead of 840.
		int width= 600,height=(numberOfProperties+1) * 40 > 600 ? 600:(numberOfProperties+1) * 40;
		frame.setSize(width,height);
		frame.setLocationRelativeTo(null);
		frame.setResizable(false);
		// The frame is built hidden; callers show it through the public frame field.
		frame.setVisible(false);
	}
	
	public static Configurator getConfigInstance(MPApplet myApplet){
		if (configInstance == null){
			configInstance = new Configurator(myApplet);
		}
		return configInstance ;
	}
	
	/**
	 * The dependency is registered before the early returns, so checkMap can hold a key even when
	 * its row is never built.
	 */
	private void updatePanel(JPanel panel,String configKey) {
		String configValue = configParams.getProperty(configKey);
               		String checkValue = checkParams.getProperty(configKey);		
		if(checkValue!=null){
			// As a side effect, the dependentValue field keeps the controlling key's value from
			// the last key processed.
			dependentValue = applicationParams.getProperty(checkValue);
			if (dependentValue!=null){
				checkMap.put(configKey,checkValue);
			}
		}		
		if (configValue == null) {
			System.out.println("No such property defined in the configuration: "+configKey);
			return;
		}
		int pipeLocationInConfigValue = configValue.indexOf('|');
		// A result below 1 covers both a missing pipe (-1) and an empty label (pipe at 0); either
		// way the row has no components and actionPerformed skips it.
		if (pipeLocationInConfigValue < 1) {
			System.out.println("Configuration is faulty. No Description could be found: "+configValue);
			return;
		}

		// For "Port|+" the label is "Port" and the description "+"; only the first pipe splits, so
		// any later pipes stay in the description.
		String configLabel = configValue.substring(0,pipeLocationInConfigValue);
		String configDescription = configValue.substring(pipeLocationInConfigValue+1,configValue.length());
		String applicationValueForConfig = applicationParams.getProperty(configKey);
		
		if (applicationValueForConfig == null) {
			System.out.println("No such property defined in the application: "+configKey);
			return;
		}
		panel.setLayout(new FlowLayout (FlowLayout.LEADING));
		// The padded label and the monospaced font line the inputs up in one column; the tooltip
		// keeps the full, untruncated label.
		String configLabelString=trimLength(configLabel);
		JLabel label = new JLabel(configLabelString,JLabel.RIGHT);
		label.setToolTipText(configLabel);
		label.setFont(configuratorFont);
		panel.add(label);
		addComponentToPanel(panel,configDescription,applicationValueForConfig,configKey);		
		
	}
	
	/**
	 * Forces a label to exactly MAX_SIZE characters: "Port" gets 26 trailing spaces, and a
	 * 35-character label is cut to its first 30.
	 */
	protected String trimLength(String actualString){
		int configLabelSize=actualString.length();
		int remainingSize= MAX_SIZE - configLabelSize;
		if(remainingSize < 0){
			return actualString.substring(0,MAX_SIZE);
		}
		StringBuffer uniformer= new StringBuffer("");
		for(int i=0;i < remainingSize;i++){
			uniformer.append(" ");
		}
		return actualString + uniformer; 
	}
	/**
	 * Pads to at least MIN_SIZE characters but never shortens: "80" becomes "80" plus six spaces,
	 * and "localhost" is unchanged. actionPerformed trims the fields, so the padding is not saved.
	 */
	private String padStringWithSpaces (String actualString)
	{
		int actualStringSize = actualString.length();
		int remainingSize = MIN_SIZE - actualStringSize ;
		StringBuffer uniformer = new StringBuffer("");
		for (int i=0;i<remainingSize;i++)
			uniformer.append(" ");
		return actualString + uniformer ; 
		
	}

	/**
	 * Marker characters are tested in a fixed order and the first match decides the component, so
	 * a description containing both '+' and '>' yields a text field.
	 */
	protected void addComponentToPanel(JPanel panel,String configDescription,String applicationValueForConfig,String name) {
		Component editableComponent = null ;
		String selectedProtocol = "" ;
		if (configDescription.contains("+") || configDescription.contains("$")) {  //Checks Single TextField
			editableComponent = new JTextField(padStringWithSpaces (applicationValueForConfig));
		}else if (configDescription.contains(">")){               //Checks ComboBox
			int occurs=0 ,countCombo=0,countItem=0; 
			String [] lstItem=null;
			
			for (countCombo=0;countCombo<configDescription.length();countCombo++){
			char next = configDescription.charAt(countCombo);
			if (next=='>')
				occurs++;
		}
		// The array has one slot per token plus one for the stored protocol, and is cut to the
		// items used. The stored protocol is put first and skipped when its token comes up again,
		// so it is not listed twice.
		selectedProtocol = myApplet.receiveParams.userProtocol;
		// Tokens are trimmed, so "TCP > UDP" gives the items TCP and UDP.
		StringTokenizer st = new StringTokenizer(configDescription,">") ;
		lstItem = new String[st.countTokens() + 1];
		// For any '>' field, a stored user protocol on the applet becomes the first item and
		// therefore the initial selection.
		if(selectedProtocol != null && selectedProtocol.length() > 0)
			lstItem[countItem++] = selectedProtocol ;
		while (st.hasMoreTokens()) {  // Dynamically Populating the ComboBox as Per the ConfigDescription.
			String nextToken = st.nextToken().trim(); 
			if (!nextToken.equalsIgnoreCase(selectedProtocol))
				lstItem[countItem++] = nextToken;
			}
		// Example: tokens TCP and UDP with the stored protocol "udp" give [udp, TCP] with
		// countItem 2, because the match is case-insensitive.
		editableComponent = new JComboBox(Arrays.copyOf(lstItem, countItem));
			
		}else if (configDescription.contains("#")) //Checks List with Multiple Selection
		{
			int occurs=0 ,j=0,k=0,i=0,l=0;
		    String [] lstItem=null,propertiesValues=null;		    
		    for (i=0;i<configDescription.length();i++){
			char next = configDescription.charAt(i);
			if (next=='#')
				occurs++;
			}
		    {
			k=0;
			// The saved value is a comma-separated list of the selected entries, the same form
			// actionPerformed writes back.
			StringTokenizer st=new StringTokenizer(applicationValueForConfig,",");
			propertiesValues=new String[st.countTokens()];
			while(st.hasMoreTokens()){
			String propValue="";
			if ((propValue=st.nextToken())!="")
				propertiesValues[k++]=propValue;
			}
		   }
		    j=0;
		    // One slot per token, so a description like "A#B#C#" or "A#B#C" yields three list
		    // entries A, B and C.
		    StringTokenizer st= new StringTokenizer(configDescription,"#");
		    lstItem=new String[st.countTokens()];
		    ArrayList list= new ArrayList();
		    while(st.hasMoreTokens()){
			String nextToken=st.nextToken();
			lstItem[j++]=nextToken;
			// Matching is case-insensitive: the description "A#B#C" with the saved value "a,C"
			// puts A and C into list.
			for(l=0;l<propertiesValues.length;l++){
				if(nextToken.equalsIgnoreCase(propertiesValues[l])){
					list.add(nextToken);
				}
			}
		   }
		    panel.setSize(700,600);
		    JList frontEnds=new JList(lstItem);
		    frontEnds.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
		    if(list!=null && list.size()>0){
		        frontEnds.clearSelection();
				// Continuing the example, findIndices returns [0, -1, 2], so A and C start
				// selected; each pass of this loop applies the same selection.
				for(i=0;i<list.size();i++){
				// findIndices returns an array as long as the item list, with -1 in every slot that
				// is not selected.
				frontEnds.setSelectedIndices(findIndices(lstItem,list));
			}
		   }
		    // Two rows are visible at a time and the scroll pane supplies the rest;
		    // actionPerformed expects this scroll pane as the row's second component.
		    frontEnds.setVisibleRowCount(2);
		    editableComponent= new JScrollPane(frontEnds);
				
		}else if (configDescription.contains("@")) //Checks Hidden TextField
		{
			editableComponent = new JPasswordField(padStringWithSpaces (applicationValueForConfig));
		}else if (configDescription.contains("%")) //Checks CheckBox
		{
			// Listening here lets itemStateChanged enable or disable the fields that depend on
			// this checkbox.
			editableComponent  = new JCheckBox();
			((JCheckBox)editableComponent).addItemListener(this);
			
			// Only the text "true", in any case, starts the box checked; any other value leaves it
			// clear.
			if(applicationValueForConfig.equalsIgnoreCase("true")){
				((JCheckBox)editableComponent).setSelected(true);		
		}
		} 
		else {
			System.out.println("Some strange configuration :"+configDescription);
		}
		// A field whose controlling checkbox is saved as "false" starts disabled, the same state
		// itemStateChanged gives it when that box is unchecked.
		String checkDependency = checkParams.getProperty(name);
		if(checkDependency!=null){
			String dependentValue = applicationParams.getProperty(checkDependency);
			if(dependentValue.equalsIgnoreCase("false")){
				editableComponent.setEnabled(false);
			}
		}
		editableComponent.setFont(configuratorFont);
		// The name is the config key; itemStateChanged matches components against the keys of
		// checkMap by this name.
		editableComponent.setName(name);
		componentList.add(editableComponent);
		panel.add(editableComponent);
			
	}
	
	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	} 
	
	public void actionPerformed(ActionEvent e) {
		String dialogMessage = ""	;
		boolean isChar = false;
		if(e.getSource()==submit) {
			Map<String, String> propertyMap = new HashMap<String, String>();
			int numberOfProperties = configParams.keySet().size() ;
			StringBuffer newFileString = new StringBuffer("");
			boolean isTrue = true;
			// Starts at index 1, so the key on the first '=' line of the config file is never
			// collected here.
			for (int propertyCounter=1; propertyCounter<numberOfProperties ; propertyCounter++)
			{   
				String propertyValueOnSubmission = "" ;
				String propertyName = (String) sortingMap.get(propertyCounter);
				// Rows left empty by updatePanel's early returns are skipped; in a built row,
				// component 0 is the label and component 1 the editor.
				if (panels[propertyCounter].getComponentCount() < 2)
					continue;
				Component currentComponent = panels[propertyCounter].getComponent(1);
				String configDescription = configParams.getProperty(propertyName);
				// The same marker order as in addComponentToPanel decides the cast, so the
				// component read back matches the type that was built.
				if (configDescription.contains("+") || configDescription.contains("$")) {
					JTextField textField = (JTextField) currentComponent;
                   propertyValueOnSubmission=textField.getText().trim();	
					if (configDescription.contains("+")){
                 	   textField.setBackground(Color.white);
				   	   textField.setToolTipText("");
                	   // Empty input passes; otherwise the text must parse as an int, so "8080"
                	   // passes while "80a" or "99999999999" fails.
                	   if (!propertyValueOnSubmission.equalsIgnoreCase("")){
				   	   try {
							  Integer.parseInt(propertyValueOnSubmission);
							} catch(NumberFormatException NumberExc){
								// isChar limits the error dialog to one per submission, while
								// every invalid field is still turned red.
								if(!isChar) {
								JOptionPane.showMessageDialog(null, "Please Enter Integer.","Error",JOptionPane.ERROR_MESSAGE);
								}
								isChar = true;
				   			textField.setBackground(Color.red);
				   			textField.setToolTipText("Please Enter Valid Number.");
				   			// Once isTrue is false nothing more is added to propertyMap and the
				   			// file is not written, but the loop goes on marking the other bad
				   			// fields.
				   			isTrue = false;
				   		 }	
				   	     }
					}
				}
				else if (configDescription.contains(">")) { 
					JComboBox comboBox = (JComboBox) currentComponent;
					propertyValueOnSubmission=(String)comboBox.getSelectedItem();
				}
				else if (configDescription.contains("#"))
				{
					JScrollPane scrollPane =(JScrollPane) currentComponent;
					   // The list is the viewport's only child, as set up by addComponentToPanel.
					   JList list = (JList) scrollPane.getViewport().getComponent(0);   
					   Object [] selectedValues = list.getSelectedValues();
					   for (int i=0;i< selectedValues.length; i++)
						   propertyValueOnSubmission = propertyValueOnSubmission+selectedValues[i]+",";
			
					   // Drops the trailing comma, so selecting A and C stores "A,C", and no
					   // selection stores an empty string.
					   if((propertyValueOnSubmission).endsWith(",")){
						 propertyValueOnSubmission = propertyValueOnSubmission.substring(0,propertyValueOnSubmission.length()-1);

					   }
			    }
				else if (configDescription.contains("@")) {

					JTextField textField = (JTextField) currentComponent;
					propertyValueOnSubmission=textField.getText().trim();

				}
				else if (configDescription.contains("%")) {

					JCheckBox checkBox = (JCheckBox)currentComponent;
					// Stores "true" or "false", the text that addComponentToPanel and the
					// dependency check read back.
					propertyValueOnSubmission = new Boolean(checkBox.isSelected())+"";

				} 
				else {
					System.out.println("Some strange configuration :"+configDescription);
				}
														
				if (isTrue) {  //Will work at the time of Saving Data to Property File.
				// Every backslash is doubled, so "a\b" is written as "a\\b" and reads
				// back as "a\b" when loaded as a Properties file.
				if (propertyValueOnSubmission.indexOf("\\")!=-1){
						propertyValueOnSubmission=propertyValueOnSubmission.replace("\\", "\\\\");
				}
				   // Keys are upper-cased, so below only those lines of the application file whose
				   // key is written in upper case get replaced.
				   propertyMap.put(propertyName.toUpperCase(), propertyValueOnSubmission);
				}
			} 
			if(isTrue)
			{
				try {
				File tmpFile = new File(applicationPropertiesFile);
				FileReader originalFileReader = new FileReader(tmpFile);
				BufferedReader br = new BufferedReader(originalFileReader);
				String line = null;
				Set properties = propertyMap.keySet();
				while((line =br.readLine())!=null){
					// Rebuilds the file line by line: a line whose trimmed text before the first
					// '=' is a submitted key becomes key=value, and every other line, blanks
					// included, is copied unchanged, each ending in "\n".
					if (line.indexOf("=")!=-1){
						String property=line.substring(0,line.indexOf("=")).trim();
						if(properties.contains(property)){
							line=property+"="+propertyMap.get(property);
						}
					}
					newFileString.append(line+"\n");
				}
				br.close();
				
				// The whole file is rewritten from the rebuilt text, encoded with the platform
				// default charset.
				File originalFile = new File(applicationPropertiesFile);
				FileOutputStream fos = new FileOutputStream(originalFile);
				fos.write(newFileString.toString().getBytes()); 
				} catch (IOException e1) {
					e1.printStackTrace();
					return;
				}
			JOptionPane.showMessageDialog(null, "Successfully Configured. Please restart the application for changes to be effective.","Information",JOptionPane.INFORMATION_MESSAGE);
			// The applet's receiveParams receives the upper-cased keys and the values with doubled
			// backslashes, only after the file was written.
			myApplet.receiveParams.updateConfigValue(propertyMap) ;
			frame.setVisible(true);	
			}
		}
		// Close only disposes the frame; the singleton keeps its components, so the same frame can
		// be shown again.
		if (e.getSource()==close)
			frame.dispose();
	}

	private String applicationHeader = null ;
	
	/**
	 * The File entry must be parsed before the application file can be loaded: the text before the
	 * first pipe is the file to edit and the rest becomes the frame title. An IOException is only
	 * printed, and fields assigned after the failing step stay null.
	 */
	void read(String configFile) {
		try {
			configParams = new Properties() ;
			configParams.load(new FileInputStream(configFile)) ;
			checkParams= new Properties() ;
			checkParams.load (new FileInputStream("check.properties"));			
			applicationPropertiesFile = (String) configParams.get("File");
			int pipeIndex= applicationPropertiesFile.indexOf("|") ;
			applicationHeader = applicationPropertiesFile.substring(pipeIndex+1);
			applicationPropertiesFile = applicationPropertiesFile.substring(0,pipeIndex); 
			applicationParams = new Properties() ;
			File tmpFile = new File(applicationPropertiesFile);
			FileInputStream fileInpStream = new FileInputStream(tmpFile);
			applicationParams.load(fileInpStream) ;
			fileInpStream.close();
			sortConfiguration(configFile);
		} catch(IOException ioe) {
			ioe.printStackTrace() ;
		}
	} 
	
	
	/**
	 * Records the keys in file order as the raw text before the first '='; only lines containing
	 * '=' count, so index i here lines up with panels[i].
	 */
	private void sortConfiguration (String configFilePath) throws IOException {
		File configFile = new File(configFilePath); 
		FileReader fr=new FileReader (configFile);
		BufferedReader br = new BufferedReader (fr);
		String line ; 
		Map sortingMap =new HashMap();
		int index = 0 ;
		while ((line=br.readLine())!=null){
			if (line.indexOf("=")!=-1){
				line=line.substring(0,line.indexOf("="));
				sortingMap.put(index++,line) ;				
			}
		}
		this.sortingMap = sortingMap ;
	}
	private Map sortingMap=null ;
	
	/**
	 * The result has one slot per item in list, and unmatched slots hold -1, which
	 * setSelectedIndices ignores.
	 */
	public int [] findIndices (String [] list , ArrayList arrayList){
		// Slot i holds i itself when list[i] matches any entry case-insensitively, so matches keep
		// their positions and all other slots stay -1.
		int [] indices=new int[list.length];
		Arrays.fill(indices, -1);
		int i=0;
		for (i=0;i<list.length;i++){
			ListIterator itr= arrayList.listIterator();
			while (itr.hasNext()){
				if (list[i].equalsIgnoreCase((String)itr.next())){
					indices[i]=i;
				}
			}
		}
		return indices;
	}
	public void windowActivated(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowClosing(WindowEvent e) {
		// Closing the window disposes it rather than exiting, the same as the Close button.
		frame.dispose();
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowOpened(WindowEvent e) {
	}	
	/**
	 * Enable or Disable the Component as per user preferences.
	 * @param ie (ItemEvent) 
	 */
	
	
	public void itemStateChanged(ItemEvent ie) {
	// Only checkboxes are handled; a checkbox's name is its config key, which is looked up among
	// the values of checkMap to find the fields it controls.
	if(ie.getSource() instanceof JCheckBox)
		{
			try{
			JCheckBox check = (JCheckBox)ie.getSource();
			String checkName = check.getName();
			String key=null;
			// There is room for ten dependent keys; unused slots stay null and
			// equalsIgnoreCase(null) is false, so they match nothing.
			String[] textKey= new String[10];
			int i=0;
			if(checkMap.containsValue(checkName)){
				Iterator itr= checkMap.keySet().iterator();
				while(itr.hasNext()){
					key =(String)itr.next();
					if(checkMap.get(key).equalsIgnoreCase(checkName)){
						textKey[i++]=key;
					}
				}
				for(int j=0; j<componentList.size();j++){
						Component checkText = componentList.get(j);
						if(checkText!=null){
							for(int k=0;k<textKey.length;k++){
								if(checkText.getName().equalsIgnoreCase(textKey[k])){
							// Checking the box enables each dependent field and unchecking it
							// disables them.
							int state = ie.getStateChange();
										checkText.setEnabled((state==ItemEvent.SELECTED )?true : false);
								}
							}
				}
				}
			}
		}
			catch(Exception e){
			}
		}
	}
	/**
	 * Sets every editor and the Submit button to the same state, controlling checkboxes included.
	 */
	public void disableConfigFieldsAfterLogin(boolean enableDisable){
		for (int i=0; i<componentList.size();i++){
			Component checkText = componentList.get(i);
			checkText.setEnabled(enableDisable);
		}
		submit.setEnabled(enableDisable);
	}
	/**
	 * Submit follows the argument. Controlling checkboxes end up enabled in both branches, and
	 * enableDisable is reassigned to their selection state, so each component after one of them in
	 * componentList follows that checkbox rather than the argument.
	 */
	public void disableEnableConfigFields(boolean enableDisable){
		submit.setEnabled(enableDisable);
		for (int i=0; i<componentList.size();i++){
			Component checkText = componentList.get(i);
			if(checkText instanceof JCheckBox && checkMap.containsValue(checkText.getName())){
				boolean isSelected= ((JCheckBox) checkText).isSelected();
				enableDisable=isSelected;
				if(isSelected==false){
					checkText.setEnabled(!isSelected);
				}
				else{
					checkText.setEnabled(isSelected);
				}
			}
			else{
				checkText.setEnabled(enableDisable);
			}
		}
	}
}
