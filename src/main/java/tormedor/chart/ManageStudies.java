/*
 * Shows a modal dialog listing every study that TAPanel reports, across all windows and graphs, as
 * four parallel multi-select lists for name, visibility, graph and window. Row i in each list and
 * entry i in Keys describe the same study, and every handler depends on that alignment.
 * FillStudies rebuilds all four lists and Keys from TAPanel. Show, Hide, Delete and Rename act on
 * the rows selected in lstStudy, then rebuild. A click in any list copies its selection onto the
 * other three. The Close button and the window's close box save through Studies.SaveStudies, while
 * Esc only disposes.
 */
package tormedor.chart;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.StringTokenizer;
import java.util.Vector;

/** 
 *  A utility class of Graph to Manage Studies.
 */
public class ManageStudies implements ActionListener, KeyListener, MouseListener, WindowListener
{
	private Panel pStudies, pCommands, pSpace;
	private List lstStudies;
	private TAPanel tAPanel;
	/**
	 * Holds one "study,graph,window" handle string per row. Its size always matches lstStudy after
	 * FillStudies, so a row index can be used directly as a Keys index.
	 */
	private Vector Keys;
	/**
	 * InpBox stays null until Rename is first pressed. keyPressed relies on its catch block to
	 * handle Esc in that state.
	 */
	private Dialog dialog, InpBox;
	private Button cDelete, cRename, cShow, cHide, cSelectAll, cDeSelectAll, cClose;
	private Button btnOk, btnCancel;
	private List lstStudy, lstIsVisible, lstOnGraph, lstInWindow;
	private TextField txtStudyName;
	/**
	 * Passed to Studies when the dialog is closed so the current studies can be saved.
	 */
	private String StudyPath;
	/**
	 *  Initializes the object of ManageStudies and shows the
	 *	modal dialog with the Scrollable List of Studies.
	 */
	ManageStudies(String StudyPath, TAPanel tAPanel)
	{
		super();
		this.tAPanel=tAPanel;
		this.StudyPath=StudyPath;
		Keys=new Vector();
		// Must run before the adds below, because it creates pStudies and pCommands.
		makeStudiesPanel();
		Frame parentFrame = new Frame();
		dialog = new Dialog(parentFrame, "Manage Studies", true);
		dialog.addWindowListener(this);
		// Centres a 500x300 dialog. On a 1920x1080 screen, x=(1920-500)/2=710 and
		// y=(1080-300)/2=390.
		dialog.setBounds((dialog.getToolkit().getScreenSize().width-500)/2,(dialog.getToolkit().getScreenSize().height-300)/2,500,300);
		dialog.setLayout( new BorderLayout() );
		dialog.addKeyListener(this);
		dialog.add(pStudies,BorderLayout.CENTER);
		dialog.add(pCommands,BorderLayout.EAST);
		pSpace= new Panel(new GridLayout(1,1));
		pSpace.add(new Label(""));
		dialog.add(pSpace,BorderLayout.SOUTH);
		// The dialog is modal, so this call blocks and the constructor returns only after the
		// dialog is disposed.
		dialog.setVisible(true);
	}
	/**
	 *  Creates The Scrollable List of Studies in the dialog.
	 */
	private void makeStudiesPanel(){
		Panel pStudy, pIsVisible, pInWindow, pOnGraph;
		pStudy = new Panel(new BorderLayout());
		pIsVisible  = new Panel(new BorderLayout());
		pOnGraph  = new Panel(new BorderLayout());
		pInWindow  = new Panel(new BorderLayout());
		lstStudy = new List();
		lstIsVisible = new List();
		lstOnGraph = new List();
		lstInWindow = new List();
		// Multiple mode on all four lists lets the same set of rows be selected in each column at
		// once.
		lstStudy.setMultipleMode(true);
		lstIsVisible.setMultipleMode(true);
		lstOnGraph.setMultipleMode(true);
		lstInWindow.setMultipleMode(true);
		lstStudy.addKeyListener(this);
		lstIsVisible.addKeyListener(this);
		lstOnGraph.addKeyListener(this);
		lstInWindow.addKeyListener(this);	 
		lstStudy.addMouseListener(this);
		lstIsVisible.addMouseListener(this);
		lstOnGraph.addMouseListener(this);
		lstInWindow.addMouseListener(this);	 
		Label lStudy = new Label ("Study");
		lStudy.setBackground(Color.blue);
		lStudy.setForeground(Color.white);
		lStudy.setAlignment(Label.CENTER);	       
		pStudy.add(lStudy,BorderLayout.NORTH);
		pStudy.add(lstStudy,BorderLayout.CENTER);
		Label lIsVisible = new Label ("IsVisible");
		lIsVisible.setBackground(Color.blue);
		lIsVisible.setForeground(Color.white);
		lIsVisible.setAlignment(Label.CENTER);	       
		pIsVisible.add(lIsVisible,BorderLayout.NORTH);
		pIsVisible.add(lstIsVisible,BorderLayout.CENTER);
		Label lOnGraph = new Label ("OnGraph");
		lOnGraph.setBackground(Color.blue);
		lOnGraph.setForeground(Color.white);
		lOnGraph.setAlignment(Label.CENTER);	       
		pOnGraph.add(lOnGraph,BorderLayout.NORTH);
		pOnGraph.add(lstOnGraph,BorderLayout.CENTER);
		Label lInWindow = new Label ("InWindow");
		lInWindow.setBackground(Color.blue);
		lInWindow.setForeground(Color.white);
		lInWindow.setAlignment(Label.CENTER);	       
		pInWindow.add(lInWindow,BorderLayout.NORTH);
		pInWindow.add(lstInWindow,BorderLayout.CENTER);
		// Needs the four lists created above, and must run before the lists are placed into
		// pStudies.
		FillStudies();
		// The grid's single row lays the name column, the graph column and pOne side by side. pOne
		// splits its cell between the visibility and window columns.
		pStudies  = new Panel(new GridLayout(1,2));
		pStudies.add(pStudy,BorderLayout.WEST);
		Panel pOne  = new Panel(new GridLayout(1,2));
		pOne.add(pIsVisible);
		pOne.add(pInWindow);
		pStudies.add(pStudy);
		pStudies.add(pOnGraph);
		pStudies.add(pOne);
		// Seven rows, one per button, in the order they are added below.
		pCommands = new Panel(new GridLayout(7,1));
		cDelete = new Button("Delete");
		cRename = new Button("Rename");
		cShow = new Button("Show");
		cHide = new Button("Hide");
		cSelectAll = new Button("Select All");
		cDeSelectAll = new Button("DeSelect All");
		cClose = new Button("Close");
		cDelete.addActionListener(this);
		cRename.addActionListener(this);
		cShow.addActionListener(this);
		cHide.addActionListener(this);
		cSelectAll.addActionListener(this);
		cDeSelectAll.addActionListener(this);
		cClose.addActionListener(this);
		cDelete.addKeyListener(this);
		cRename.addKeyListener(this);
		cShow.addKeyListener(this);
		cHide.addKeyListener(this);
		cSelectAll.addKeyListener(this);
		cDeSelectAll.addKeyListener(this);
		cClose.addKeyListener(this);
		pCommands.add(cShow);
		pCommands.add(cHide);
		pCommands.add(cDelete);
		pCommands.add(cRename);
		pCommands.add(cSelectAll);
		pCommands.add(cDeSelectAll);
		pCommands.add(cClose);
	}
	/**
	 *  Fills The Scrollable List of Studies in the dialog.
	 */
	private void FillStudies(){
		int w=0,g=0,s=0;
		int winH,graphH,studyH;

		// Handles come back as comma-separated integers. The loops walk windows, then each
		// window's graphs, then each graph's studies.
		String whStr=tAPanel.listWindowHandles();
		StringTokenizer wh=new StringTokenizer(whStr,",");
		String ghStr, shStr;
		StringTokenizer gh,sh;

		// All lists and Keys are cleared together so that rebuilt rows start aligned at index 0.
		lstStudy.removeAll();
		lstIsVisible.removeAll();
		lstOnGraph.removeAll();
		lstInWindow.removeAll();
		Keys.removeAllElements();
		while(wh.hasMoreTokens()){
			winH=Integer.parseInt(wh.nextToken());
			ghStr=tAPanel.listGraphHandles(winH);
			gh=new StringTokenizer(ghStr,",");
			g=0;
			while(gh.hasMoreTokens()){
				graphH=Integer.parseInt(gh.nextToken());
				shStr=tAPanel.listStudyHandles(graphH);
				sh=new StringTokenizer(shStr,",");
				s=0;
				while(sh.hasMoreTokens()){
					studyH=Integer.parseInt(sh.nextToken());
					// The order is study, graph, window. For example, study 3 on graph 7 in window
					// 0 gives "3,7,0", and every handler parses the tokens in that order.
					Keys.addElement(new String(studyH+","+graphH+","+winH));
					lstStudy.add(tAPanel.getStudyName(graphH,studyH));
					// If any lookup below throws, the name and key just appended are removed, so
					// that study is left out of lstStudy and Keys.
					try{
						if(tAPanel.isStudyVisible(graphH,studyH))
							lstIsVisible.add("True");
						else
							lstIsVisible.add("False");
						// Uses the second dot-separated piece of the graph name as the OnGraph
						// label. A name without a dot makes nextToken throw, which lands in the
						// catch below.
						StringTokenizer ticker=new StringTokenizer(tAPanel.getGraphName(graphH),".");
						ticker.nextToken();
						lstOnGraph.add(ticker.nextToken());
						// Window handles are shown 1-based, so handle 0 appears as "Win #1".
						lstInWindow.add("Win #"+(winH+1));
					}catch(Exception e){
						lstStudy.remove(lstStudy.getItemCount()-1);
						Keys.removeElementAt(Keys.size()-1);
					}
					s++;
				}
				g++;
			}
			w++;
		}
		// Preselects the first row in every column when at least one study was listed.
		if(lstStudy.getItemCount()>0){
			lstStudy.select(0);
			lstIsVisible.select(0);
			lstOnGraph.select(0);
			lstInWindow.select(0);
		}
	}
	/**
	 *  Implemented actionPerformed to take necessary action
	 *	with respect to the clicked Button
	 */
	public void actionPerformed(ActionEvent aE){		
		int w=0,g=0,s=0;
	
		// Close disposes the dialog and saves through a new Studies object, then returns before
		// tAPanel.refresh.
		if (aE.getSource()==cClose)
		{
			dialog.dispose();
			Studies std=new Studies(StudyPath, tAPanel);
			std.SaveStudies();
			return;
		}
		else if (aE.getSource()==cSelectAll)
		{
			// Selects row i in all four lists so the columns stay in step.
			for (int i=0;i<lstStudy.getItemCount();i++)
			{
				lstIsVisible.select(i);
				lstOnGraph.select(i);
				lstInWindow.select(i);
				lstStudy.select(i);
			}
			return;
		}
		else if (aE.getSource()==cDeSelectAll)
		{
			for (int i=0;i<lstStudy.getItemCount();i++)
			{
				lstIsVisible.deselect(i);
				lstOnGraph.deselect(i);
				lstInWindow.deselect(i);
				lstStudy.deselect(i);
			}
			return;
		}
		else if (aE.getSource()==cDelete) 
		{
			// walk backwards so removing a row keeps the lower indexes aligned with Keys
			for (int i=lstStudy.getItemCount()-1;i>=0;i--)
			{
				// Splits the row's key back into the study, graph and window handles.
				StringTokenizer st=new StringTokenizer((String)Keys.elementAt(i),",");
				s=Integer.parseInt(st.nextToken());
				g=Integer.parseInt(st.nextToken());
				w=Integer.parseInt(st.nextToken());
				if (lstStudy.isIndexSelected(i))
				{
					// The study is removed in TAPanel by its graph and study handles.
					tAPanel.deleteStudy(g,s);
					lstStudy.remove(i);
					lstIsVisible.remove(i);
					lstOnGraph.remove(i);
					lstInWindow.remove(i);
				}
			}
			// Rebuilds from TAPanel so the lists and Keys reflect the deletions.
			FillStudies();
		}
		else if (aE.getSource()==cHide) 
		{
			for (int i=0;i<lstStudy.getItemCount();i++)
			{
				StringTokenizer st=new StringTokenizer((String)Keys.elementAt(i),",");
				s=Integer.parseInt(st.nextToken());
				g=Integer.parseInt(st.nextToken());
				w=Integer.parseInt(st.nextToken());
				// Only lstStudy's selection is read. mouseClicked keeps the other lists matching
				// it.
				if (lstStudy.isIndexSelected(i))
					tAPanel.setStudyVisible(g,s,false);
			}
			FillStudies();

		}
		else if (aE.getSource()==cShow)
		{
			for (int i=0;i<lstStudy.getItemCount();i++)
			{
				StringTokenizer st=new StringTokenizer((String)Keys.elementAt(i),",");
				s=Integer.parseInt(st.nextToken());
				g=Integer.parseInt(st.nextToken());
				w=Integer.parseInt(st.nextToken());
				if (lstStudy.isIndexSelected(i))
					tAPanel.setStudyVisible(g,s,true);
			}
			FillStudies();
		}
		else if (aE.getSource()==cRename) 
		{
			// Opens the modal name box. The rename itself happens later, in the btnOk branch or on
			// Enter in keyPressed.
			InputBox();
		}
		else if (aE.getSource()==btnOk) 
		{
			// The single entered name is given to every selected study.
			String str=txtStudyName.getText();
			for (int i=0;i<lstStudy.getItemCount();i++)
			{
				StringTokenizer st=new StringTokenizer((String)Keys.elementAt(i),",");
				s=Integer.parseInt(st.nextToken());
				g=Integer.parseInt(st.nextToken());
				w=Integer.parseInt(st.nextToken());
				if (lstStudy.isIndexSelected(i))
					tAPanel.setStudyName(g,s,str);
			}
			// Closes the name box before rebuilding the lists with the new names.
			InpBox.dispose();
			FillStudies();
		}
		else if (aE.getSource()==btnCancel) 
		{
			InpBox.dispose();
		}


		// Reached after every branch except Close, Select All and DeSelect All, which return
		// early.
		tAPanel.refresh();
	}
	/**
	 *  Creates Input Dialog box to take the new Study Name as input
	 */
	public void InputBox()
	{
		Frame parentFrame = new Frame();
		// A new modal dialog is created on each Rename, replacing txtStudyName, btnOk and
		// btnCancel with fresh components.
		InpBox = new Dialog(parentFrame, "Manage Studies", true);
		InpBox.addWindowListener(
			new WindowAdapter()
			{
				public void windowClosing(WindowEvent wE)
				{
					InpBox.dispose();
				}
			}
		);
		InpBox.addKeyListener(this);
		InpBox.setLayout( new BorderLayout() );
		// Uses the main dialog's toolkit for the screen size and centres with 200 for both
		// offsets. On 1920x1080 that gives x=860 and y=440 for a 200x100 box.
		InpBox.setBounds((dialog.getToolkit().getScreenSize().width-200)/2,(dialog.getToolkit().getScreenSize().height-200)/2,200,100);
		// Three rows of two cells: the label and field, two blank spacers, then Ok and Cancel.
		Panel panel = new Panel(new GridLayout(3,2));
		txtStudyName = new TextField();
		// Lets Enter in the field trigger the rename branch of keyPressed.
		txtStudyName.addKeyListener(this);
		panel.add(new Label("Enter Name"));
		panel.add(txtStudyName);
		panel.add(new Label(" "));
		panel.add(new Label(" "));
		btnOk = new Button("Ok");
		btnCancel = new Button("Cancel");
		btnOk.addActionListener(this);
		btnCancel.addActionListener(this);
		panel.add(btnOk);
		panel.add(btnCancel);
		InpBox.add(panel, BorderLayout.CENTER);
		InpBox.setVisible(true);
	}
	/**
	 * Catches the Events that fires when keyboard keys are pressed and takes
	 * necessary action with respect to the pressed key.
	 * "Esc" closes the input box if it is visible, otherwise the dialog.
	 * "Enter" in the name field renames the selected Studies.
	 */	
	public void keyPressed(KeyEvent kE)	{
		int w,g,s;
		if (kE.getKeyCode()==kE.VK_ESCAPE) 
		{
			// Before the first Rename, InpBox is null, so isVisible throws and the catch disposes
			// the main dialog. Neither path calls SaveStudies.
			try{
				if(InpBox.isVisible())
					InpBox.dispose();
				else
					dialog.dispose();
			}catch(Exception e){ dialog.dispose();}
			return;
		}
		else if(kE.getKeyCode()==kE.VK_ENTER && kE.getSource()==txtStudyName) 
		{
			String str=txtStudyName.getText();
			for (int i=0;i<lstStudy.getItemCount();i++)
			{
				StringTokenizer st=new StringTokenizer((String)Keys.elementAt(i),",");
				s=Integer.parseInt(st.nextToken());
				g=Integer.parseInt(st.nextToken());
				w=Integer.parseInt(st.nextToken());
				if (lstStudy.isIndexSelected(i))
					tAPanel.setStudyName(g,s,str);
			}
			InpBox.dispose();
			FillStudies();
			return;
		}
	}
	public void keyReleased(KeyEvent kE){}
	public void keyTyped(KeyEvent kE){}
	/**
	 * Implemented mouseClicked to take necessary action with respect to 
	 * the clicked list item from the Scrollable Study List
	 */
	public void mouseClicked(MouseEvent mE)
	{
		// Copies the clicked list's selection onto the other three, row by row, so that any column
		// can drive the selection that the action buttons read from lstStudy.
		if(mE.getSource() == lstStudy) //selected study section
		{
			for(int i=0; i<lstStudy.getItemCount(); i++)
			{
				if (lstStudy.isIndexSelected(i))
				{
					lstIsVisible.select(i);
					lstOnGraph.select(i);
					lstInWindow.select(i);
				}
				else
				{
					lstIsVisible.deselect(i);
					lstOnGraph.deselect(i);
					lstInWindow.deselect(i);
				}
			}//end for
			return;
		}//end if 

		// Same mirroring, driven by the visibility column.
		if(mE.getSource() == lstIsVisible) //IsVisible section
		{
			for(int i=0; i<lstStudy.getItemCount(); i++)
			{
				if (lstIsVisible.isIndexSelected(i))
				{
					lstStudy.select(i);
					lstOnGraph.select(i);
					lstInWindow.select(i);
				}
				else
				{
					lstStudy.deselect(i);
					lstOnGraph.deselect(i);
					lstInWindow.deselect(i);
				}
			}//end for
			return;
		}//end if 

		// Same mirroring, driven by the graph column.
		if(mE.getSource() == lstOnGraph) //OnGraph section
		{
			for(int i=0; i<lstStudy.getItemCount(); i++)
			{
				if (lstOnGraph.isIndexSelected(i))
				{
					lstIsVisible.select(i);
					lstStudy.select(i);
					lstInWindow.select(i);
				}
				else
				{
					lstIsVisible.deselect(i);
					lstStudy.deselect(i);
					lstInWindow.deselect(i);
				}
			}//end for
			return;
		}//end if 

		// Same mirroring, driven by the window column.
		if(mE.getSource() == lstInWindow) //InWindow section
		{
			for(int i=0; i<lstStudy.getItemCount(); i++)
			{
				if (lstInWindow.isIndexSelected(i))
				{
					lstIsVisible.select(i);
					lstOnGraph.select(i);
					lstStudy.select(i);
				}
				else
				{
					lstIsVisible.deselect(i);
					lstOnGraph.deselect(i);
					lstStudy.deselect(i);
				}
			}//end for
			return;
		}//end if 

	}
	public void mousePressed(MouseEvent mE){}
	public void mouseReleased(MouseEvent mE){}
	public void mouseEntered(MouseEvent mE){}
	public void mouseExited(MouseEvent mE){}
	/**
	 * Closing the window behaves like the Close button: it disposes the dialog, then saves the
	 * studies to StudyPath.
	 */
	public void windowClosing(WindowEvent wE)
	{
		dialog.dispose();
		Studies std=new Studies(StudyPath, tAPanel);
		std.SaveStudies();
	}
	public void windowOpened(WindowEvent wE){}
	public void windowClosed(WindowEvent wE){}
	public void windowDeiconified(WindowEvent wE){}
	public void windowActivated(WindowEvent wE){}
	public void windowIconified(WindowEvent wE){}
	public void windowDeactivated(WindowEvent wE){}

}//end of class ManageStudies
