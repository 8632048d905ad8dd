/*
 * Modal picker that lists saved template names and returns the user's choice in the public field
 * temp. The constructor splits caret-separated name and exchange strings into a list and a hidden
 * exchange choice, which the New button reveals. OK, Enter on the list and a double-click all
 * build the same name^exchange^flag string and dispose the dialog; Cancel sets temp to empty.
 * Letters and digits typed in the list jump to the first matching name. Delete removes a template
 * from a local folder or through a server request, then drops it from the list and reports through
 * the status object.
 */
package com.belmebex.ui.grid;

import com.belmebex.mp2kmobile.MPApplet;
import com.belmebex.mp2kmobile.ShowStatus;
import com.belmebex.util.dataurl.DataURL;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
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
import java.io.File;
import java.net.URLEncoder;
import java.util.StringTokenizer;

public class ShowUserPortFolio extends Dialog implements ActionListener, KeyListener, MouseListener {
	private List fileList;
	private Button Ok;
	private Button Cancel;
	private Button NEW;
	private Button delete;
	private Panel pane;
	private String selectedColumn;
	private Choice choiceExcg=null;
	private Choice choicePosition=null;
	/**
	 * Result read after the modal dialog closes: null until set, empty after Cancel, otherwise
	 * name^exchange^true or false. Escape and the window close box leave it unchanged.
	 */
	public String temp;
	/**
	 * Server endpoint for deletion; delete also compares it against the applet's delete endpoints
	 * to choose deletion from local disk instead.
	 */
	private String deleteURL;
	private String userID;
	private ShowStatus showStatus;
	private MPApplet myApplet;
	/**
	 * Prefix built up across key presses for type-ahead search; null until the first letter, digit
	 * or Backspace.
	 */
	String tickerSearchString=null;

	/**
	 * listOfFiles and listOfExchanges are caret-separated lists; any exception during setup is
	 * caught here and the dialog stays as far as it got.
	 */
	public ShowUserPortFolio(Frame parent, String listOfFiles,
			String listOfExchanges, String deleteURL, String userID,
			ShowStatus showStatus, MPApplet myApplet) {
		super(parent, "Existing", true);
		this.deleteURL = deleteURL;
		this.userID = userID;
		this.showStatus = showStatus;
		this.myApplet = myApplet;
		try {
			listOfFiles = listOfFiles.trim();
			this.setSize(190, 230);
			// With no layout manager every component below needs explicit bounds or size and
			// location.
			this.setLayout(null);
			this.setResizable(false);

			fileList = new List();
			fileList.addMouseListener(this);
			fileList.setBounds(5, 30, 180, 120);
			add(fileList);
			choiceExcg=new Choice();
			choicePosition=new Choice();

			fileList.setFont(new Font("Arial", Font.BOLD, 11));
			if(listOfFiles==null){
				listOfFiles="";
			}
			// StringTokenizer skips empty tokens, so "A^^<tmp1>^B" yields A, <tmp1> and B, and the
			// filter below keeps only A and B.
			StringTokenizer st = new StringTokenizer(listOfFiles, "^");
			StringTokenizer st1 = new StringTokenizer(listOfExchanges, "^");
			choicePosition.setBounds(10,150,70,40);
			choicePosition.setLocation(10,150);	
			choicePosition.addItem("Vertical");
			choicePosition.addItem("Horizontal");
			add(choicePosition);

			while (st.hasMoreTokens()){
				String tmp = st.nextToken();
				// Names starting with <TMP in any letter case are left out of the list.
				if(!tmp.toUpperCase().startsWith("<TMP")){
					fileList.add(tmp);
				}
			}
			// Preselecting the first name lets OK or Enter work at once; with an empty list
			// nothing is selected.
			if (fileList.getItemCount() > 0) {
				fileList.select(0);
				fileList.requestFocus();
			}
			while (st1.hasMoreTokens()) {
				choiceExcg.addItem(st1.nextToken());
			}


			NEW=new Button("New");
			NEW.setBackground(myApplet.receiveParams.getTradingReportColor("ButtonBG"));
			NEW.setForeground(myApplet.receiveParams.getTradingReportColor("ButtonFG"));
			NEW.setSize(30,20);
			// The New button and the exchange choice share one spot; the choice starts hidden and
			// actionPerformed swaps them.
			NEW.setLocation(130, 150);
			choiceExcg.setSize(50, 40);
			choiceExcg.setLocation(130, 150);	
			choiceExcg.setVisible(false);
			NEW.addActionListener(this);
			add(NEW);
			add(choiceExcg);

			Ok = new Button("OK");
			Ok.setBackground(myApplet.receiveParams.getTradingReportColor("ButtonBG"));
			Ok.setForeground(myApplet.receiveParams.getTradingReportColor("ButtonFG"));
			Cancel = new Button("Cancel");
			Cancel.setBackground(myApplet.receiveParams.getTradingReportColor("ButtonBG"));
			Cancel.setForeground(myApplet.receiveParams.getTradingReportColor("ButtonFG"));
			delete = new Button("Delete");
			delete.setBackground(myApplet.receiveParams.getTradingReportColor("ButtonBG"));
			delete.setForeground(myApplet.receiveParams.getTradingReportColor("ButtonFG"));
			pane = new Panel();
			add(pane);
			pane.setBounds(0, 180, 250, 40);
			pane.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 10));
			pane.add(Ok);
			pane.add(Cancel);
			pane.add(delete);
			// Key listeners on the list and every button let Escape and Ctrl+F1 work wherever
			// focus is.
			fileList.addKeyListener(this);
			Ok.addKeyListener(this);
			Cancel.addKeyListener(this);
			delete.addKeyListener(this);
			Ok.addActionListener(this);
			Cancel.addActionListener(this);
			delete.addActionListener(this);

			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					dispose();
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Dispatches on the button label, compared without case, so the labels set in the constructor
	 * must match these strings.
	 */
	public void actionPerformed(ActionEvent aE) {
		if(aE.getActionCommand().equalsIgnoreCase("New")){
			choiceExcg.setVisible(true);
			NEW.setVisible(false);
		}
		if (aE.getActionCommand().equalsIgnoreCase("Ok")) {
			String fileName = fileList.getSelectedItem();
			String exchg=choiceExcg.getSelectedItem();
			String position = choicePosition.getSelectedItem();
			// Horizontal maps to "false" and any other choice, here Vertical, to "true".
			position=position.equalsIgnoreCase("horizontal")?"false":"true";
			// For example, name Growth, exchange X and Vertical give Growth^X^true. The exchange
			// choice selects its first item once filled, so exchg is set even if New was never
			// pressed.
			temp = fileName+"^"+exchg+"^"+position;

			dispose();
		}
		if (aE.getActionCommand().equalsIgnoreCase("Cancel")) {
			temp = "";
			dispose();
		}
		if (aE.getActionCommand().equalsIgnoreCase("Delete")) {
			// Deleting keeps the dialog open so more templates can be removed.
			delete(fileList.getSelectedItem());
		}
	}

	public void keyPressed(KeyEvent kE) {
		if(kE.getKeyChar()==KeyEvent.VK_ESCAPE) {
			dispose();		
		}
		if (kE.getSource() instanceof List) {
			if ((List) kE.getSource() == fileList) {
				if (kE.getKeyChar() == KeyEvent.VK_ENTER) {
					String fileName = fileList.getSelectedItem();
					String exchg=choiceExcg.getSelectedItem();
					String position = choicePosition.getSelectedItem();
					position=position.equalsIgnoreCase("horizontal")?"false":"true";
					temp = fileName+"^"+exchg+"^"+position;

					dispose();
				}
			}
		}
		// Type-ahead: with items Apple, Banana, Berry, typing B selects Banana, then E makes "BE"
		// and selects Berry. Backspace does not shorten the prefix; it only reruns the search.
		if(kE.getKeyCode() == KeyEvent.VK_BACK_SPACE || Character.isLetterOrDigit(kE.getKeyChar())){
			int row=0;
			if(tickerSearchString ==null)
				tickerSearchString =new String("");
			if(kE.getKeyCode() != KeyEvent.VK_BACK_SPACE) {
				tickerSearchString +=kE.getKeyChar();
			}
			row=searchTicker(tickerSearchString);
			// When the longer prefix fails, the search restarts from this key alone; typing Z
			// after "BE" tries "Z" and beeps if nothing matches.
			if(row<0 && kE.getKeyCode() != KeyEvent.VK_BACK_SPACE){
				tickerSearchString ="";
				tickerSearchString +=kE.getKeyChar();
				row=searchTicker(tickerSearchString);
				fileList.select(row);
			}
			if(row>=0){
				fileList.select(row);
				repaint();
			}else {
				getToolkit().beep();
			}
		}
		// Ctrl+F1 opens the help topic named after this dialog's title.
		if(kE.getKeyCode() == KeyEvent.VK_F1 && kE.isControlDown()){
			myApplet.openHelp("Existing");
			return ;
		}
	}
	/**
	 * Linear scan returning the index of the first item whose upper-cased text starts with the
	 * trimmed, upper-cased prefix, or -1; an empty prefix matches item 0 of a non-empty list.
	 */
	private int searchTicker(String searchString){
		searchString =searchString.trim().toUpperCase();
		for(int i=0;i<fileList.getItemCount();i++){
			String ticker=fileList.getItem(i);
			if(ticker.toUpperCase().startsWith(searchString.toUpperCase())){
				return i;
			}
		}
		return -1;
	}

	public void keyReleased(KeyEvent kE) {
	}

	public void keyTyped(KeyEvent kE) {
	}

	public void mouseEntered(MouseEvent mE) {
	}

	public void mouseExited(MouseEvent mE) {
	}

	/**
	 * A double-click on the list confirms the selection just like OK.
	 */
	public void mouseClicked(MouseEvent mE) {
		if (mE.getSource() == fileList) {
			if (mE.getClickCount() > 1) {
				String fileName = fileList.getSelectedItem();
				String exchg=choiceExcg.getSelectedItem();
				String position = choicePosition.getSelectedItem();
				position=position.equalsIgnoreCase("horizontal")?"false":"true";
				temp = fileName+"^"+exchg+"^"+position;

				dispose();
			}
		}
	}

	public void mousePressed(MouseEvent mE) {
	}

	public void mouseReleased(MouseEvent mE) {
	}

	/**
	 * Null or blank names are ignored. The branch depends on both the disk-save flags and which
	 * delete endpoint this dialog was built with; the server reply is parsed as errorCode^message,
	 * e.g. "0^Deleted" removes the item and shows Deleted.
	 */
	private void delete(String templateName) {
		String response = null;
		String message = "";
		if ((templateName != null) && (templateName.trim().length() > 0)) {
			try {
				if(MPApplet.ParametersInfo.saveMWatchToDisk && deleteURL == myApplet.receiveParams.deleteTemplate.trim()) {
					response = deleteFileFromDisk(templateName, "MWatch");
				} else if(MPApplet.ParametersInfo.saveChartToDisk && deleteURL == myApplet.receiveParams.deleteChartPage.trim()) {
					response = deleteFileFromDisk(templateName, "ChartPage");
				} else if(MPApplet.ParametersInfo.saveChartToDisk && deleteURL == myApplet.receiveParams.deleteChartTemplate.trim()) {
					response = deleteFileFromDisk(templateName, "ChartTemplate");
				} else {
					// The name is URL-encoded so spaces or & in it cannot break the query string.
					DataURL dataURL = new DataURL(deleteURL + "?" + "userId="
													+ userID + "&template_Name="
													+ URLEncoder.encode(templateName), null);
					dataURL.setDisplayInterface(myApplet);
					// On a failed request the transport error is shown and the list is left as is.
					if (!dataURL.executeURL()) {
						showStatus.setMessage("Error while deleting the template "
								+ templateName + ": " + dataURL.errMsg);
						return;
					}
					response = dataURL.GetValues();
					StringTokenizer st = new StringTokenizer(response, "^");
					int errorCode = Integer.parseInt(st.nextToken());
					message = st.nextToken();
					if (errorCode == 0)
						fileList.remove(templateName);
				}
			} catch (Exception e) {
				// Parse problems, such as a missing message token or a non-numeric code, also end
				// up here.
				showStatus.setMessage("Exception in delete template : "
						+ e.getLocalizedMessage());
				return;
			}
			// message holds server text only in the URL branch; the disk branches leave it empty.
			showStatus.setMessage(message);
		} else
			return;
	}

	/**
	 * Builds base/directory/name.txt, with base C:\Temp unless the applet supplies a path; e.g.
	 * base D:\B, directory MWatch, name Growth gives D:\B\MWatch\Growth.txt. The list item is
	 * removed even when no file existed, and null is returned only if an exception occurs.
	 */
	private String deleteFileFromDisk(String fileToDelete, String directory) {
		String response = null;
		String broadcastFilePath = "C:\\Temp";
		if(myApplet.receiveParams.broadcastFilePath != null)
			broadcastFilePath = myApplet.receiveParams.broadcastFilePath;
		String fileSeparator = System.getProperty("file.separator");

		try {
			String tName = broadcastFilePath + fileSeparator + directory
					+ fileSeparator + fileToDelete + ".txt";
			File file = new File(tName);

			if (file.exists()) {
				file.delete();
			}
			fileList.remove(fileToDelete);
			response = fileToDelete + " deleted successfully";
		} catch (Exception e) {
			//nothing to do if something goes wrong
		}

		return response;
	}
}
