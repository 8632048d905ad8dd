/*
 * Builds a Swing window that shows received logging events, starts and stops an HTTPTradingServer,
 * and edits a properties file. One MyTableModel is shared by the Clear button, ControlPanel,
 * Console, the events table, DetailPanel and the LoggingReceiver that setupReceiver starts after
 * the frame is shown. Start and stop requests from the Server menu and from the toggling button
 * all reach actionPerformed, which keeps the static running flag and the button label in step. A
 * double click in the Configure table opens a MyJDialog whose OK calls updatePropertyOnRequest,
 * which writes into PropertyTableModel and enables Save; Save then rewrites the file from the
 * IniReader parameters.
 */
package com.belmebex.util.viewer;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.mp2kmobile.Splash;
import com.belmebex.tradeanywhere.httptradingserver.HTTPTradingServer;
import com.belmebex.util.BelmebexLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

public class Main extends JFrame implements ActionListener
{	private static final int DEFAULT_PORT = 4445;
    /**
     * Read by setupReceiver; a value that does not parse as an int ends the process with status 1.
     */
    public static final String PORT_PROP_NAME = "chainsaw.port";
    
    private static BelmebexLogger belmebexLogger =BelmebexLoggerFactory.getBelmebexLogger(Main.class);
    
	/**
	 * Relative path, so it resolves against the working directory; it is loaded into the Configure
	 * tab at startup, handed to the server on start and rewritten by Save.
	 */
	final static String propertyfile="HTTPTradingServer.properties";
	private HTTPTradingServer server;
	/**
	 * Set true only when the HTTPTradingServer constructor returns without throwing, and false on
	 * a failed start or any stop; it decides the server button label and whether a double click
	 * opens the editor or a warning.
	 */
	private static boolean running=false;
	private JButton serverBtn,exitButton,saveBtn;
	private JButton clearButton;
	
	private JMenuBar menuBar;
	private JMenu menu;
	private JMenu serverMenu;
	private JMenuItem loadMenuItem,start,stop,exitMenuItem;
	  
	private JTabbedPane tab;
	private ControlPanel control;
	private Console console;
	private JPanel details;
	private JSplitPane jsp;
	private Main mainWindow;
	private  PropertyTableModel pTableModel;
	private JTable ptable;
	private DiagnosticsTab diagnosticTab;
	/**
	 * Double-click state for the Configure table: mouseClick counts clicks in pairs, selectedRow
	 * and preSelRow hold the rows of the current and previous click, and updatableRow is the row
	 * being edited, -1 when none.
	 */
	private static int mouseClick=0;
	private static int selectedRow=-1;
	private static int preSelRow=-1;
	private static int updatableRow=-1;
	/**
	 * At most one dialog opened from this class is kept; an existing one is disposed before a new
	 * one is assigned or before the server starts.
	 */
	private static MyJDialog dialog=null;
	
	/**
	 * Constructor, create the GUI and wire up the logging receiver.
	 */
	private Main() 
	{
		super("HTTPTRADINGSERVER - Viewer");

		try
		{
			// If the look and feel cannot be set, the stack trace is printed and the default look
			// and feel stays.
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		 server=null;
		 clearButton=null;
		 menuBar=null;
		menu=null;
		 serverMenu=null;
		 loadMenuItem=null;
		start=null;
		stop=null;
		exitMenuItem=null;
		 tab=null;
		 control=null;
		 console=null;
		 details=null;
		 jsp=null;
		 mainWindow=null;
		pTableModel=null;
		ptable=null;
		 diagnosticTab=null;
		 
		// Final so the anonymous Clear listener can capture it; the same instance feeds every
		// event view and the receiver.
		final MyTableModel model = new MyTableModel();
		mainWindow=this;
		
		menuBar = new JMenuBar();
		setJMenuBar(menuBar);
		
		menu = new JMenu("File");
		menuBar.add(menu);
		
		serverMenu= new JMenu("Server");
		menuBar.add(serverMenu);
		
		
		
		serverBtn = new JButton("Start Server");
        serverBtn.setMnemonic('s');
        // No action command is set, so Swing sends the button text; because actionPerformed
        // relabels the button, a click sends Start Server or Stop Server to match its current
        // label.
        serverBtn.addActionListener(this);
        
        exitButton = new JButton("Exit");
        exitButton.setMnemonic('x');
        // The Exit button, the Exit menu item and closing the window all call the shared
        // ExitAction.INSTANCE.
        exitButton.addActionListener(ExitAction.INSTANCE);
        

        
        clearButton = new JButton("Clear");
        clearButton.setMnemonic('c');
        clearButton.addActionListener(
          new ActionListener()
          {
            public void actionPerformed(final ActionEvent aEvent)
            {
              model.clear();
              // Clears both the shared event model and the console text.
              console.clear();
            }
          });
            
		// The file loader is only available if some JAXP classes are on the
		// classpath
		
               
		try
		{			
			// If LoadXMLAction cannot be built, the Start and Stop menu items are never created
			// either, and actionPerformed leaves them out.
			final LoadXMLAction lxa = new LoadXMLAction(this, model);			
			loadMenuItem = new JMenuItem("Load file...");
			menu.add(loadMenuItem);
			loadMenuItem.addActionListener(lxa);	
			// The load item is added but starts disabled, and nothing in this class enables it.
			loadMenuItem.setEnabled(false);
			
			// These labels are also the action commands compared in actionPerformed, so renaming
			// them here stops the menu items from reaching their branches.
			start = new JMenuItem("Start Server");			
			stop = new JMenuItem("Stop Server");			
			
			
			serverMenu.add(start);			
			serverMenu.add(stop);			
			
			start.addActionListener(this);			
			stop.addActionListener(this);
		}
		catch (NoClassDefFoundError e)
		{
			belmebexLogger.info("Missing classes for XML parser "+e.getLocalizedMessage());			
			JOptionPane.showMessageDialog(this, 
										  "XML parser not in classpath - unable"
										  	+ " to load XML events.",
										  "CHAINSAW",
										  JOptionPane.ERROR_MESSAGE);
		}
		
		catch (Exception e)
		{
		    belmebexLogger.info("Unable to create the action to load XML files "+e.getLocalizedMessage());		    
		    JOptionPane.showMessageDialog(this, 
		    		"Unable to create a XML parser - unable to load"
		    			+ " XML events.", "CHAINSAW",
		    			JOptionPane.ERROR_MESSAGE);
		}
		
		
		
		exitMenuItem = new JMenuItem("Exit");
		menu.add(exitMenuItem);
		exitMenuItem.addActionListener(ExitAction.INSTANCE);
		
		
		final JPanel btnPanel = new JPanel();
		btnPanel.setLayout(new FlowLayout());
		  
		btnPanel.add(serverBtn);
		btnPanel.add(clearButton);
		btnPanel.add(exitButton);
		
		final JPanel jp=new JPanel();
		jp.setLayout(new BorderLayout());
		jp.add(btnPanel,BorderLayout.NORTH);
		
		control = new ControlPanel(model);
		
		jp.add(control,BorderLayout.SOUTH);
		getContentPane().add(jp, BorderLayout.NORTH);

		tab = new JTabbedPane();
		console = new Console(model);
        JTable table = new JTable(model);
        
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        final JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setBorder(BorderFactory.createTitledBorder("Events: "));
        scrollPane.setPreferredSize(new Dimension(900, 200));
        details = new DetailPanel(table, model);        
        details.setPreferredSize(new Dimension(900, 200));
        jsp = new JSplitPane(JSplitPane.VERTICAL_SPLIT, 
						  scrollPane,
						  details);
        
        pTableModel=new PropertyTableModel();
        ptable=new JTable(pTableModel);
        
        saveBtn=new JButton("Save");
        saveBtn.setMnemonic('S');
        
         JPanel p1=new JPanel();
         p1.setLayout(new BorderLayout());
         p1.add(saveBtn,BorderLayout.EAST);
   		
        final JScrollPane scroll=new JScrollPane(ptable);
        scroll.setBorder(BorderFactory.createTitledBorder("Configuration settings: "));
        // Columns are looked up by the header text from PropertyTableModel.getColumnName;
        // JTable.getColumn throws IllegalArgumentException if that text changes.
        ptable.getColumn("Property Name").setMinWidth(200);
        ptable.getColumn("Property Name").setMaxWidth(300);
       
       
       // If readIni reports failure, loadProperties adds no rows and the table stays empty.
       pTableModel.loadProperties(propertyfile);
       
       ptable.addMouseListener(new MouseListener()
       {

		public void mouseClicked(MouseEvent e)
		{
			// Clicks are counted in pairs with no timing: the dialog opens on the second click of
			// a pair when both clicks hit the same row. For example, clicks on rows 3 then 3 open
			// it; clicks on rows 3 then 5 end the pair with preSelRow 5, so two further clicks on
			// row 5 are needed.
			mouseClick++;
			selectedRow=ptable.getSelectedRow();
			
			if(mouseClick==2)
			{
				if( preSelRow==selectedRow )
				{
					if(dialog!=null)
					{dialog.dispose();dialog=null;}
				
					if(running)
					{
						// While the server runs only a warning is shown and updatableRow is left
						// unchanged, so no value can be written.
						dialog=new MyJDialog(mainWindow,"Server is running..");
					}
					else
					{
						dialog=new MyJDialog(mainWindow,"Edit",pTableModel.getRowAt(ptable.getSelectedRow()));
						// The dialog is not modal, so its constructor returns at once; the row is
						// remembered here for updatePropertyOnRequest when OK is pressed later.
						updatableRow=ptable.getSelectedRow();
					}
					
					// Resetting selectedRow makes preSelRow -1 below, so the next pair starts
					// afresh even on the same row.
					selectedRow=-1;
				}
				
				mouseClick=0;
			}
			preSelRow=selectedRow;
				
		}

		public void mouseEntered(MouseEvent e)
		{	
			
		}

		public void mouseExited(MouseEvent e)
		{
			
		}

		public void mousePressed(MouseEvent e)
		{
			
		}

		public void mouseReleased(MouseEvent e)
		{
			
		}
   	   });
       
       
       
	   JPanel p2=new JPanel();
	   p2.setLayout(new BorderLayout());
	   p2.add(scroll,BorderLayout.CENTER);
          
       final JPanel p3=new JPanel();       
       p3.setLayout(new BorderLayout());
       p3.add(p1,BorderLayout.NORTH);
       p3.add(p2,BorderLayout.CENTER);
       
        
       // Save stays disabled until updatePropertyOnRequest enables it after an edit.
       saveBtn.setEnabled(false);
       saveBtn.addActionListener(this);
        
        // The connection map is only read when running is true; otherwise the tab starts with null
        // and gets a map through setConnectionMap on a successful start.
        diagnosticTab=new DiagnosticsTab(running?server.getConnectionMap():null);
		tab.add("Console", console);
		tab.add("Events", jsp);
		tab.add("Configure", p3);
		tab.add("Status", diagnosticTab);
		
		getContentPane().add(tab, BorderLayout.CENTER);
        
		addWindowListener(
	              new WindowAdapter()
	              {
	                public void windowClosing(final WindowEvent aEvent)
	                {
	                  ExitAction.INSTANCE.actionPerformed(null);
	                }
	              });
		
		pack();
		setVisible(true);		
		// The receiver is set up after the frame is shown; if it fails, setupReceiver exits the
		// whole process.
		setupReceiver(model, console);
	       
	}  
		
	/**
	 * Starts the LoggingReceiver that fills the shared model, on the port from PORT_PROP_NAME or
	 * DEFAULT_PORT 4445 when that property is unset. A non-numeric value such as abc, or an
	 * IOException when creating the receiver, logs a fatal message, shows an error dialog and
	 * calls System.exit(1).
	 */
	private void setupReceiver(MyTableModel model, Console console){
		int port = DEFAULT_PORT;
		String strRep = System.getProperty(PORT_PROP_NAME);
		
		if (strRep != null)
		{
			try
			{
				port = Integer.parseInt(strRep);
			}
			catch (NumberFormatException nfe)
			{
				belmebexLogger.fatal("Unable to parse " + PORT_PROP_NAME + " property with value "
				  + strRep+ ".");
				JOptionPane.showMessageDialog(this,"Unable to parse port number from '"+ strRep
						+ "', quitting.","CHAINSAW",JOptionPane.ERROR_MESSAGE);
                System.exit(1);
			}
		}
		
		try
		{			
			final LoggingReceiver lr = new LoggingReceiver(model, port);
			// The console is attached before start() is called.
			lr.setConsole(console);			
			lr.start();
		}
		catch (IOException e)
		{
			belmebexLogger.fatal("Unable to connect to socket server, quiting "+e.getLocalizedMessage());
			JOptionPane.showMessageDialog(
				this, "Unable to create socket on port " + port + ", quitting.",
				"CHAINSAW", JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}
	}
	
	/**
	 * Start and Stop are chosen by action command, which both the menu items and the relabelled
	 * server button send, while Save is matched by source. Whichever branch runs, the server
	 * button label is finally set from running.
	 */
	public void actionPerformed(final ActionEvent aEvent)
	{
		
		Splash spalsh=null;
		if(aEvent.getActionCommand().equals("Start Server"))
		{
			
			belmebexLogger.info("Please Wait Server is starting.......");
			
			// Any open warning or edit dialog is closed before starting, so no edit can be applied
			// while the server runs.
			if(dialog!=null)
			{dialog.dispose();dialog=null;}
			
			try
			{	
				
				// The server gets the same IniReader that PropertyTableModel.setValueAt updates on
				// edits, so values edited since loading are passed on even if not yet saved.
				server=new HTTPTradingServer(pTableModel.getIniReader(),propertyfile);
				diagnosticTab.setConnectionMap(server.getConnectionMap());
				running=true;
			}
			catch (Exception ex)
			{
				// On failure the diagnostics are cleared and running stays false, so the label
				// still reads Start Server.
				belmebexLogger.error("Error occured while starting the server...Please restart the application",ex);
				diagnosticTab.clear();
				running=false;
			}
			
		
			if(start!=null)
				start.setEnabled(false);
			if(stop!=null)
				stop.setEnabled(true);
		}
		
		else if(aEvent.getActionCommand().equals("Stop Server"))
		{

			belmebexLogger.info("Please Wait Server is shutingdown.......");
			try
			{
				// server is null after a failed start or an earlier stop, so stop() is only called
				// on a started instance.
				if(server!=null)
					server.stop();
				diagnosticTab.clear();
			
			}
			catch (Exception ex)
			{	
				belmebexLogger.error("Error occured while stoping the server...Please restart the application",ex);
			}
			// running and server are reset even if stop() threw.
			running=false;
			server=null;
			
			if(start!=null)
				start.setEnabled(true);
			if(stop!=null)
				stop.setEnabled(false);
			try
			{
				Thread.sleep(1000);
			}
			catch (Exception e1)
			{
				
			}
		}
		
		else if(aEvent.getSource()==saveBtn)
		{
			// Rewrites the properties file from the IniReader parameters: comment and blank lines
			// are copied as they are, and each other line whose trimmed text before the first '='
			// is a known key becomes key=value. Lines go to temp.properties joined by newlines
			// with none after the last, then that file is copied over the original and deleted.
			belmebexLogger.info("updating "+propertyfile+" file");
			Hashtable params= pTableModel.getIniReader().getParameters();
			BufferedReader  bufferReader=null;
			FileWriter fileWriter=null;
			try
			{   
				bufferReader=new BufferedReader(new FileReader(new File(propertyfile)));
				fileWriter=new FileWriter(new File("temp.properties"));
				
					String str=null;
					int i=0;
					while((str=bufferReader.readLine())!=null)
					{
						String tmp=null;
						if(!str.startsWith("#") && !str.equalsIgnoreCase(""))
						{
							   // A non-comment line with no '=' makes substring throw; the catch
							   // below logs it, and since the original is only overwritten after
							   // the loop, it is left unchanged.
							   tmp=str.substring(0,str.indexOf("="));
							
							
							if(params.containsKey(tmp.trim()))
							{
								// For example, with port mapped to 8080 in params, the line port =
								// 1 becomes port=8080; keys not in params keep their line
								// unchanged.
								String t=(String)params.get(tmp.trim());
								if(t.indexOf("\\")!=-1)
								{
									// Every backslash is doubled. For example, C:\a\b
									// becomes C:\\a\\b.
									t=t.replace("\\","\\\\");
									str=tmp.trim()+"="+t.trim();	
								}
								else
								str=tmp.trim()+"="+params.get(tmp.trim())+"";
							
							}
						
						}
						// i counts written lines, so a newline is only written between lines.
						if((i++)==0)
							fileWriter.write(str);
						else
							fileWriter.write("\n"+str);
						
						
					}
					fileWriter.close();
					bufferReader.close();
					
					// Opening the output stream truncates the original file before the temp file
					// is copied into it.
					final FileOutputStream fos=new FileOutputStream(new File(propertyfile));
					fos.flush();
					
					
					final FileInputStream fis=new FileInputStream(new File("temp.properties"));
					// The whole temp file is read into one buffer sized by available().
					byte buffer[]=new byte[fis.available()];
				    fis.read(buffer,0,fis.available());
					fos.write(buffer,0,buffer.length);
					fis.close();
					fos.close();
					
					
					final File f=new File("temp.properties");
					f.delete();
					
					
					
					
				}
				catch(Exception e){ belmebexLogger.fatal("Error while updating "+propertyfile+" file"+e.getLocalizedMessage());}
				finally
				{
					
					// Closing an already closed FileWriter does nothing; if the writer was never
					// created, the resulting NullPointerException is swallowed.
					try{fileWriter.close();}catch(Exception e){}
				}
						
				// Save is disabled again whether or not the rewrite succeeded.
				saveBtn.setEnabled(false);
			
			}
		
		
		serverBtn.setText(running?"Stop Server":"Start Server");
	}
	/**
	 * Called by the edit dialog's OK with the row key and trimmed value. The value goes through
	 * PropertyTableModel.setValueAt, which also updates the params map and IniReader when the key
	 * is known; the key argument is only used for logging. Save is enabled even when no row was
	 * pending.
	 */
	void updatePropertyOnRequest(String key,String value)
	{
	
		// Writes only when a double click has recorded a row that is still inside the table.
		if(updatableRow > -1 &&  updatableRow < pTableModel.getRowCount())
		{
					
			// Column 1 is marked editable just for this write and reset below; the flag is static
			// in PropertyTableModel, so it is shared by every instance.
			pTableModel.setColumnEditable(1,true);
			pTableModel.setValueAt(value,updatableRow,1);
							
			try{
			Thread.sleep(50);	
				
			}catch(Exception ex){} 
			
			// Clearing the row means a second OK without a new double click writes nothing.
			updatableRow=-1;
			pTableModel.setColumnEditable(1,false);
			belmebexLogger.info("updating tradingserver "+key+" property ");
			
		}

		saveBtn.setEnabled(true);
	}
	
	public static void main(final String[] aArgs)
	{
		 belmebexLogger.info("..........");	
		// The constructor builds and shows the window and starts the receiver; main returns while
		// the Swing threads keep the process alive.
		new Main();
		
	}
	
  }
