package com.belmebex.mp2kmobile;

import com.belmebex.broadcast.datafeed.ControlEventInterface;
import com.belmebex.broadcast.datafeed.FeedReceiver;
import com.belmebex.tradeanywhere.exchanges.ExchangeLoaderEventInterface;
import com.belmebex.ui.grid.Grid;
import com.belmebex.ui.grid.RetreiveAlertsInterface;
import com.belmebex.util.StringParser;
import com.belmebex.util.dataurl.DataURL;
import com.belmebex.util.dataurl.DataURLDisplayInterface;
import com.belmebex.util.dataurl.ProxySettings;
import com.belmebex.util.jparser.FieldsInterface;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import tormedor.chart.DisplayPoints;
import tormedor.chart.RSCInterface;
import tormedor.chart.SaveChart;
import tormedor.chart.SaveChartInterface;
import tormedor.chart.TAPage;
import tormedor.chart.TAPanel;

/**
 * Applet and desktop entry point in one class; it also acts as the listener for its own dialogs,
 * lists and windows, so handlers below must check the event source before acting.
 */
public class MPApplet extends Applet implements FieldsInterface,
												ControlEventInterface,
												ActionListener,
												WindowManagerEvent,
												MouseListener,
												WindowListener,
												Runnable,
												KeyListener,
												DisplayPoints,
												SaveChartInterface,
												RetreiveAlertsInterface,
												ExchangeLoaderEventInterface,
												DataURLDisplayInterface,
												RSCInterface
{
	
	public String connectString ="Connect                                 Alt + C";
	public String disconnetString="Disconnect                            Alt + D";

	//UI Components
	private Dialog saveDialog=null;
	private Button	OKSave=null,CancelSave=null;
	private TextField saveTextField=null;
	
	private Grid	gridToSave=null;
	private TAPanel	chartToSave=null;
	private TAPage pageToSave=null;
	private boolean saveTemplate = false;
	public String defaultTemplate="None"; 
	public String lastSavedTemplateName;
	public HashMap	chartTemplatesMap=null;
	public List	templatesList=null;
	public WindowManager		windowManager =null;
	public ShowStatus			showStatus=null;
	public static int chartCount=0;
	private DataURL	dataURL=null;
	public ReceiveParams	receiveParams=null;
	public String exeUserName=null;
	public String exeUserPWD=null;
	
	//Objects
	public  FeedReceiver feedProcessor=null;
	public ExecuteTradingCalls	tradingCalls=null;
	private HashMap		marketReportsMap=null;
	public static ParametersInfoStub ParametersInfo=null;
	public boolean		isApplication=false;
	public static Hashtable paramHashTable=null;
	private Splash splash=null;
	public ProxySettings proxySettings =null;
	public MarketStatus	mktStatus=null;
	
	public void mouseEntered(MouseEvent mE)
	{	
	}
	
	public void mouseExited(MouseEvent mE)
	{
	}
	
	public void mouseClicked(MouseEvent mE)
	{	
		//Only double clicks are handled
		MarketReports mReports			=null;
		MarketReportsQMode mReportsQMode=null;
		java.awt.List list				=null;
		Frame frame						=null;
		
		// Single clicks are ignored; keyPressed sends a synthetic two click event here when Enter
		// is pressed on a list.
		if(mE.getClickCount() < 2)
		return;
		
		windowManager.resetTimer();
		//Check if the click is on a list in marketreports
		if(mE.getSource() instanceof java.awt.List){
			list		   =(java.awt.List)mE.getSource();
			frame		   =(Frame)list.getParent();
			// The quick mode report frame is looked up by its upper case title, and a headline
			// opens only if the rules engine allows it.
			if(frame.getTitle().equalsIgnoreCase("IndianMarketQMode")){
				mReportsQMode=(MarketReportsQMode)marketReportsMap.get(frame.getTitle().trim().toUpperCase());

				boolean result=getResultFromRulesEngine(list.getSelectedItem());
				if(!result)
					return;
				
								
			}else{
				mReports	   =(MarketReports)marketReportsMap.get(frame.getTitle().trim().toUpperCase());
			}
		}
		
		
		// list and frame are set only when the source is an AWT List, so other sources must not
		// reach this point.
		String headLine=list.getSelectedItem();
		if(headLine==null || headLine.trim().equalsIgnoreCase(""))
			return;
		
		// The source report list is hidden before its headline opens in a window of its own.
		frame.setVisible(false);
		
		//Check if the window name is already present
		if(windowManager.findWindowByName(headLine.trim())==null){
			//Create a window , add the report to the window
			long	windowHandle=windowManager.createWindow(headLine.trim(),"MARKETREPORT");
			windowManager.findWindowByWindowHandle(windowHandle).setVisible(true);
			if(frame.getTitle().equalsIgnoreCase("IndianMarketQMode")){
				windowManager.addComponent(windowHandle, 
						mReportsQMode.showReport(headLine.trim(),
												receiveParams.getMarketDepthColors("dataBGColor"),
												receiveParams.getMarketDepthColors("dataFGColor"),
												receiveParams.getMarketDepthColors("titleBGColor"),
												receiveParams.getMarketDepthColors("titleFGColor")));
	
			}else{
				windowManager.addComponent(windowHandle, 
						mReports.showReport(headLine.trim(),
												receiveParams.getMarketDepthColors("dataBGColor"),
												receiveParams.getMarketDepthColors("dataFGColor"),
												receiveParams.getMarketDepthColors("titleBGColor"),
												receiveParams.getMarketDepthColors("titleFGColor")));
			}	
		}else{
			//Get the window name handle
			Window winFrame=windowManager.findWindowByName(headLine.trim());	
			//Remove the previous report from the window and add a new one
			winFrame.removeAll();	
			if(frame.getTitle().equalsIgnoreCase("IndianMarketQMode")){
				winFrame.addComponent(mReportsQMode.showReport(headLine.trim(),
							receiveParams.getMarketDepthColors("dataBGColor"),
							receiveParams.getMarketDepthColors("dataFGColor"),
							receiveParams.getMarketDepthColors("titleBGColor"),
							receiveParams.getMarketDepthColors("titleFGColor")));
			}else{
				winFrame.addComponent(mReports.showReport(headLine.trim(),
							receiveParams.getMarketDepthColors("dataBGColor"),
							receiveParams.getMarketDepthColors("dataFGColor"),
							receiveParams.getMarketDepthColors("titleBGColor"),
							receiveParams.getMarketDepthColors("titleFGColor")));
			}
			winFrame.setVisible(true);
			
		}	
	}
	
	public void mousePressed(MouseEvent mE)
	{
		windowManager.resetTimer();
	}
	
	public void mouseReleased(MouseEvent mE)
	{
	}
	
	public void windowActivated(WindowEvent e)
	{
	}
	
	public void windowClosed(WindowEvent e)
	{
	}
	
	public void windowClosing(WindowEvent e)
	{	
		if(e.getSource() instanceof Frame)
		((Frame)e.getSource()).setVisible(false);
		windowManager.requestFocusOnLastSelectedObject();
	}
	
	public void windowDeactivated(WindowEvent e)
	{
	}
	
	public void windowDeiconified(WindowEvent e)
	{
	}
	
	public void windowIconified(WindowEvent e)
	{
	}
	
	public void windowOpened(WindowEvent e)
	{
	}
	
	public void keyPressed(KeyEvent kE)
	{
		windowManager.resetTimer();	
		String name="";
		if(kE.getKeyCode() == KeyEvent.VK_ENTER){
			// Enter does nothing without a user name, because saves are stored per user.
			if(receiveParams.userName == null || receiveParams.userName.equals("")){
				if(receiveParams.feedsAuthentication && tradingCalls.getSessionID()==null)
					showStatus.setMessage("You are not logged in Trading .....");
				return;
			}					
			
			if(kE.getSource()==saveTextField || kE.getSource()==OKSave){
				name = saveTextField.getText().trim();

				// At most one of grid, page and chart is set for each save dialog; the combination
				// decides what is saved. Chart template names are stored in upper case, and the
				// saved name also becomes the default template.
				if(gridToSave==null && pageToSave==null && chartToSave!=null){
					saveDialog.dispose();	
					name = name.toUpperCase().trim();
					chartToSave.templateName = name;
					SaveChart saveChart=null;
					if(ParametersInfo.saveChartToDisk)
						saveChart=new SaveChart(chartToSave, receiveParams.SaveChartURL,
							receiveParams.userName, name, saveTemplate,showStatus,this);	
					else
						saveChart=new SaveChart(chartToSave, receiveParams.SaveChartURL,
								receiveParams.userName, name, saveTemplate,showStatus);
					
					chartTemplatesMap.put(name, saveChart.chartString);
					addToTemplatesList(name);
					defaultTemplate = name;
					lastSavedTemplateName = name;
				}else if(gridToSave!=null && pageToSave==null && chartToSave==null){
					// The old name is read before it is overwritten, because the open window is
					// found under that name so its title and taskbar tab can be renamed.
					String	oldWindowName=gridToSave.templateName;
					saveDialog.dispose();						
					gridToSave.templateName = name;
					gridToSave.saveTab(name);
					Window wnd=windowManager.findWindowByName(oldWindowName);
					if(wnd != null){
						wnd.changeTitle(name);
						windowManager.taskbar.renameTab(wnd.getWindowHandle(),name);
					}
				}else if(gridToSave==null && pageToSave!=null && chartToSave==null){
					String	oldWindowName=pageToSave.savedPageName;
					saveDialog.dispose();
					pageToSave.savedPageName=name;
					savePage(name);
					pageToSave.isChanged=false;
					Window wnd=windowManager.findWindowByName(oldWindowName);
					if(wnd != null){
						wnd.changeTitle(name);
						windowManager.taskbar.renameTab(wnd.getWindowHandle(),name);
					}
				}
			}
			else if (kE.getSource() instanceof java.awt.List){
				// 500 is MOUSE_CLICKED and the click count is 2, so Enter on a list opens the item
				// just as a double click does.
				mouseClicked( new MouseEvent((Component)kE.getSource(),500,0,1,0,0,2,false));
			}
		}
		//if escape key is pressed
		else if (kE.getKeyCode() == KeyEvent.VK_ESCAPE) {				
			if(kE.getSource() == CancelSave || kE.getSource() == saveDialog || kE.getSource() == saveTextField || kE.getSource() == OKSave ){
				saveDialog.dispose();
			}
			else if (kE.getSource() instanceof java.awt.List){
				((Frame)((java.awt.List)kE.getSource()).getParent()).setVisible(false);
			}
			// Escape always hands focus back to the last selected object, whatever the source was.
			windowManager.requestFocusOnLastSelectedObject();
		}		
	}
	
	public void keyTyped(KeyEvent kE)
	{
	}
	
	public void keyReleased(KeyEvent kE)
	{
		
	}
	
	/**
	 * Builds the workspace description: one record per window, fields split by "*" and records
	 * ended by "`". For example a market watch window at 10,20 sized 300x200 gives
	 * "NAME*MarketWatch*10*20*300*200`". Names that hold "*" or "`" would break the format.
	 */
	public String toString(){
		//Builds the workspace description of all open windows
		List windowsList=null;
		int i=0,count=0;
		String	returnString ="",tmp,delimiter1="*",delimiter2="`";
		Window	window=null;
		TAPage t;
		TAPanel	chart;
		Grid  g;
				
		windowsList=windowManager.getWindowListByType("MARKETWATCH");
		for (count=0;count<windowsList.size();count++){
			g=null;
			window=(Window)windowsList.get(count);
			g=(Grid)window.getAddedComponent();
			// Grids that are new or have no template name are saved first under their current
			// name, and the window title is set to match.
			if(g.templateName != null &&
			   g.templateName.trim().length() > 0 &&
			   !g.newGrid )
			{
				tmp = g.templateName;
				//Drop any "[...]" suffix from the name
				int idx;
				// Only the part before the first "[" is written, so "NIFTY [2]" is stored as
				// "NIFTY".
				if((idx = tmp.indexOf("[")) != -1)
					tmp = tmp.substring(0, idx).trim();
			}
			else
			{
				tmp = g.templateName;
				g.saveTab(g.templateName);
				if(window != null)
					window.changeTitle(tmp);
			}
			
			returnString	+=tmp+delimiter1+
							  "MarketWatch"+delimiter1+
							  String.valueOf(window.getBounds().x)+delimiter1+
							  String.valueOf(window.getBounds().y)+delimiter1+
							  String.valueOf(window.getBounds().width)+delimiter1+
							  String.valueOf(window.getBounds().height)+
							  delimiter2;
		}
		
		windowsList=windowManager.getWindowListByType("CHART");
		for (count=0;count<windowsList.size();count++){
			t=null;
			window=(Window)windowsList.get(count);
			t=(TAPage)window.getAddedComponent();
			
			// Every chart on the page without a template name gets "chartCount.i" and is stored in
			// the template map under the upper case name, so the workspace can refer to it later.
			for(i=0;i<t.chartList.size();i++){
				chart = t.getActiveChart();
				if (chart.templateName==null || chart.templateName.length()<=0) {
						chart.templateName = chartCount+"."+i;
						SaveChart saveChart=new SaveChart(chart, receiveParams.SaveChartURL,
								receiveParams.userName, chart.templateName, true,showStatus);	
						chartTemplatesMap.put(chart.templateName.toUpperCase(), saveChart.chartString);
						addToTemplatesList(chart.templateName);
				}					
			}
			
			// Unnamed pages are saved under their window title, so every chart record points to a
			// stored page.
			if(t.savedPageName == null || t.savedPageName.trim().length() <= 0){
				t.savedPageName=window.getTitle();
				savePage(t.savedPageName,t);
			}
			
			returnString	   += t.savedPageName+delimiter1+
								  "Chart"+delimiter1+
								  String.valueOf(window.getBounds().x)+delimiter1+
								  String.valueOf(window.getBounds().y)+delimiter1+
								  String.valueOf(window.getBounds().width)+delimiter1+
								  String.valueOf(window.getBounds().height)+delimiter1+
								  t.toString(t.savedPageName,null,null,true)+
								  delimiter2;
		}

		windowsList=windowManager.getWindowListByType("NEWS");
		for (count=0;count<windowsList.size();count++){
			window=(Window)windowsList.get(count);
			returnString	+="NEWS"+delimiter1+
							  "NEWS"+delimiter1+
								String.valueOf(window.getBounds().x)+delimiter1+
							  String.valueOf(window.getBounds().y)+delimiter1+
							  String.valueOf(window.getBounds().width)+delimiter1+
							  String.valueOf(window.getBounds().height)+
							  delimiter2;
		}
		
		//Save all Marketdepth windows
		windowsList=windowManager.getWindowListByType("MARKETDEPTH");
		for (count=0;count<windowsList.size();count++){
			MarketDepth m;
			window=(Window)windowsList.get(count);
			m=(MarketDepth)window.getAddedComponent();
			returnString	+=m.exchange+"."+m.scrip+
							  delimiter1+
							  "MARKETDEPTH"+delimiter1+
							  String.valueOf(window.getBounds().x)+delimiter1+
							  String.valueOf(window.getBounds().y)+delimiter1+
							  String.valueOf(window.getBounds().width)+delimiter1+
							  String.valueOf(window.getBounds().height)+
							  delimiter2;
		}
		
		
		//Save all Marketdepth windows
		
		for (count=0;count<windowsList.size();count++){
			window=(Window)windowsList.get(count);
			returnString	+=window.getFiller()+"|"+window.getTitle().trim()+delimiter1+
							  "MARKETDEPTH"+delimiter1+
							  String.valueOf(window.getBounds().x)+delimiter1+
							  String.valueOf(window.getBounds().y)+delimiter1+
							  String.valueOf(window.getBounds().width)+delimiter1+
							  String.valueOf(window.getBounds().height)+
							  delimiter2;
		}
		return returnString;
	}
	
	/**
	 * Read errors are ignored and paramHashTable keeps its previous value, so a missing file
	 * leaves it null; main then fails on the first lookup and exits.
	 */
	public static void loadIni(String path){
		InputStream iStream =null;
		String inifilename = path;
		Properties paramTable =new Properties();
		try{
			paramTable.load(new FileInputStream(path));
			paramHashTable =paramTable;
		}catch (IOException e){
		}
	}
	
	/**
	 * The ini settings exist only when started as an application; an applet gets null here.
	 */
	public String getImageBase(){
		if(isApplication)
			return (String)paramHashTable.get("IMAGESBASE");
		else
			return null;
	}
	
	public String getMastersBase(){
		if(isApplication)
			return (String)paramHashTable.get("MASTERSBASE");
		else
			return null;	
	}
	
	public void showStatus(String s){
		
		if(isApplication){
				if(splash!=null)
				splash.showMessage(s); 
		}
		else
		super.showStatus(s);
	}
	
	public static void main(String[] args){
		LoginExe user=null;
		try {
			// Exactly seven arguments start the embedded path: arguments 2 to 5 must parse as
			// shorts, or the exception makes the process exit with 1.
			if(args.length == 7) {
				MPApplet objMPApplet=new MPApplet();
				objMPApplet.invokeApplet(args[0],args[1],Short.valueOf(args[2]).shortValue(),Short.valueOf(args[3]).shortValue(),	Short.valueOf(args[4]).shortValue(), Short.valueOf(args[5]).shortValue(),args[6]);
				return;
			}
			
			// With no arguments, args[0] throws, which is caught and ends the process with 1.
			if (args[0] != null) {
				int version = 1;
				loadIni(args[0]);
				
				String loginURL=(String)paramHashTable.get("LOGIN");
				
				//Optional version number
				String tmp = (String)paramHashTable.get("VERSIONNO");
				if( tmp != null) version = Integer.parseInt(tmp);				

				boolean feedsAuthentication=false;
				Object obj=paramHashTable.get("FEEDSAUTHENTICATION");
				
				if(obj != null) 
					feedsAuthentication = ( (String)obj ).equalsIgnoreCase("true");
															
				// The login dialog is shown only when a login URL is configured and feed
				// authentication is off.
				if(loginURL != null && !feedsAuthentication){
					tmp = (String)paramHashTable.get("LOGINACTION");
					user=new LoginExe(new Frame(), "Login Parameters", true,loginURL ,tmp,version);		
				}
				
			}
			else{
				System.exit(1);
			}
		
			MPApplet objMPApplet=new MPApplet();
		
			if(user!=null){
				objMPApplet.exeUserName=user.loginID;
				objMPApplet.exeUserPWD	=user.password;
				objMPApplet.proxySettings=user.proxySettings;
				
				// receiveParams is created here so the login response can be stored on it before
				// init runs.
				if(objMPApplet.receiveParams == null)
					objMPApplet.receiveParams = new ReceiveParams(objMPApplet);
				
				objMPApplet.receiveParams.loginExeResponse = user.getResponse();
				
			}
			else{
				objMPApplet.exeUserName="";
				objMPApplet.exeUserPWD="";
			}
		
			// Must be set before init so that showStatus and the base getters use the ini values
			// and the splash screen.
			objMPApplet.isApplication=true;
		
			String splashURL = (String)paramHashTable.get("SPLASH");
			objMPApplet.splash = new Splash(splashURL);
			objMPApplet.init();
			objMPApplet.start();
			objMPApplet.splash.exit();
		}catch (Exception e){
			System.exit(1);
		}
	}
	
	//Reset the feed connection and connect to the server again
	public void makeFeedConnection(String userID){
		// With feed authentication on, the feed session comes from the trading login, so nothing
		// is reset until a trading session exists.
		if(receiveParams.feedsAuthentication && tradingCalls.getSessionID() == null){
			showStatus.setMessage("You are not logged in Trading .....");
			return;
		}
		
		// The old connection is closed and the status cleared before the connection is set up
		// again, so a reconnect never runs on a live socket.
		feedProcessor.disconnect();
		showStatus.setMessage("");
		showStatus.setConnectMessage("");
		showStatus.setConnect(false);

		if (receiveParams.HTTPConnect) feedProcessor.setHTTPConnectOn();	
		
		feedProcessor.initializeConnection();

		if (userID !=null) feedProcessor.user=userID;
		// The trading session id is URL encoded because it is passed on to the feed connection as
		// the session number.
		feedProcessor.sessionNo= URLEncoder.encode(tradingCalls.getSessionID());
		feedProcessor.password = "xxxx";

		connectToFeed();
		showStatus.setMessage("Connecting to ticker plant...");
		showStatus.storeMessage("Connecting to ticker plant...");
	}
		
	public void feedDisconnect(){
		feedProcessor.disconnect();
		windowManager.changeMenu(windowManager.mFile,disconnetString,connectString);
		showStatus.setConnectMessage("");
		showStatus.setConnect(false);
		showStatus.setMessage("");
		windowManager.closeAllWindows();
	}
	private void connectToFeed()
	{
		String tmpString=null;
		String defaultServerIP=null;
		String defaultServerPort=null;
		boolean nowConnect=false;
		int counter=0;
		try {
			// A "^" in the server address turns on the server lookup even when roundRobinSupported
			// is false; address and port lists are split alike and matched by position, so both
			// need the same number of entries.
			if (receiveParams.roundRobinSupported || receiveParams.userServerAddress.indexOf("^")!=-1){
				//Ask each configured server in turn for the feed server to use; fall back to the first one
				StringParser parserIP = new StringParser();
				String[] IPArray;
				IPArray = parserIP.parseString(receiveParams.userServerAddress, "^");
				String[] PortArray = parserIP.parseString(receiveParams.userTCPPort, "^");

				defaultServerIP = IPArray[0].trim();
				defaultServerPort = PortArray[0].trim();

				do{
					// The reply is expected as "ip^port"; the literal "RoundRobinFail", a null
					// reply or a failed request moves on to the next configured server instead.
					String url="http://"+IPArray[counter].trim()+":"+PortArray[counter].trim()+"/Services/"+ "com.belmebex.tradeanywhere.services.getRoundRobinServer"+"?System=Feed" +"&UserID=" +receiveParams.userName ;
					dataURL=new DataURL(url,null);
					dataURL.setDisplayInterface(this); 
					if(dataURL.executeURL()){					
						tmpString=dataURL.GetValues();
						if(tmpString!=null && !tmpString.equalsIgnoreCase("RoundRobinFail")){
							StringTokenizer stIP=new StringTokenizer(tmpString,"^");
							feedProcessor.serverIpAddress = stIP.nextToken().trim();
							feedProcessor.serverPortNumber =Integer.parseInt(stIP.nextToken().trim());
							nowConnect = true; 
						}else{
							showStatus.setMessage("No RoundRobin supported by Server");
							showStatus.storeMessage("No RoundRobin supported by Server");
							counter++;
							// After every configured server has been asked without an answer, the
							// first address and port are used, so the loop always ends with a
							// target once every entry has been tried.
							if(counter == IPArray.length){
								feedProcessor.serverIpAddress = defaultServerIP;
								feedProcessor.serverPortNumber =Integer.parseInt(defaultServerPort);
								nowConnect = true;
								break;
							}
						}
					}else{
						// A request that fails outright is treated the same as a refusal: the next
						// server is tried, and the first one is the fallback.
						counter++;
						if(counter == IPArray.length){
							feedProcessor.serverIpAddress = defaultServerIP;
							feedProcessor.serverPortNumber =Integer.parseInt(defaultServerPort);
							nowConnect = true;
							break;
						}
					}
				}while(!nowConnect);
				
			}else{
				feedProcessor.serverIpAddress = receiveParams.userServerAddress;
				feedProcessor.serverPortNumber = Integer.parseInt(receiveParams.userTCPPort);
			}
			
			// connect runs only if initializeConnection reports success; any exception, such as a
			// port that does not parse, ends up as a status message and no connection is made.
			if(feedProcessor.initializeConnection())
				feedProcessor.connect();
		}catch (Exception e){
			showStatus.setMessage(e.getLocalizedMessage());
			showStatus.storeMessage(e.getLocalizedMessage());
		}
	}
	
	public void getMarketStatus() {
		int x=0;
		int y=0;
		Window wnd=null;
		//Close any open market status window and open a new one
		if ((wnd=windowManager.findWindowByName("Market Status"))!=null){
			// Any open status window is deleted first, so the check below always finds none and a
			// fresh window is built.
			windowManager.deleteWindow(wnd.windowHandle);
		}
		
		if ((wnd=windowManager.findWindowByName("Market Status"))==null){
			long windowHandle=windowManager.createWindow("Market Status","INFORMATION");
			wnd=windowManager.findWindowByWindowHandle(windowHandle);
			wnd.windowType="Information";
			mktStatus=new MarketStatus(windowHandle,this,x,y); 
			windowManager.addComponent(windowHandle,mktStatus);
			mktStatus.setVisible(true);
			if(!mktStatus.isShowing()) wnd.setVisible(true);
			// Fixed bounds at 0,0, sized 380x157; the repaint afterwards shows the contents at
			// once.
			wnd.setBounds(x, y, 380, 157); 
			wnd.paint(wnd.getGraphics() );
		}
	}
	
	public void tradingKeyEventListener(KeyEvent kE){
		if (tradingCalls!=null) tradingCalls.tradingKeyEventListener(kE);
	}
	
	/**
	 * Duplicates are checked without regard to case, so "abc" is not added when "ABC" is already
	 * in the list.
	 */
	public void addToTemplatesList(String name){
		for(int i=0; i<templatesList.size(); i++){
			if(((String)templatesList.get(i)).equalsIgnoreCase(name))
				return;
		}
		templatesList.add(name);
	}
	
	/**
	 * Only the first match, ignoring case, is removed.
	 */
	public void removeFromTemplatesList(String name){
		for(int i=0; i<templatesList.size(); i++){
			if(((String)templatesList.get(i)).equalsIgnoreCase(name)){
				templatesList.remove(i);
				break;
			}
		}
	}
}
