package com.belmebex.mp2kmobile;

import com.belmebex.broadcast.datafeed.ControlEventInterface;
import com.belmebex.broadcast.datafeed.FeedReceiver;
import com.belmebex.tradeanywhere.exchanges.ExchangeLoaderEventInterface;
import com.belmebex.ui.grid.Expression;
import com.belmebex.ui.grid.ShowUserPortFolio;
import com.belmebex.ui.grid.Table;
import com.belmebex.ui.grid.Trigger;
import com.belmebex.util.dataurl.DataURL;
import com.belmebex.util.dataurl.DataURLDisplayInterface;
import com.belmebex.util.jparser.FieldsInterface;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.StringTokenizer;
import tormedor.chart.DataManager;
import tormedor.chart.DataPointsGrid;
import tormedor.chart.RSCInterface;
import tormedor.chart.SaveChartInterface;
import tormedor.chart.TAPage;
import tormedor.chart.TAPanel;
import tormedor.chart.TA_events;
import tormedor.chart.TechnicalChart;
import tormedor.chart.TemplatesBox;


public class MPApplet extends Applet implements FieldsInterface,				  
												ControlEventInterface,
												java.awt.event.ActionListener,
												WindowManagerEvent,
												java.awt.event.MouseListener,
												java.awt.event.WindowListener,
								   				java.lang.Runnable,
												java.awt.event.KeyListener,
												tormedor.chart.DisplayPoints,
													SaveChartInterface,
												com.belmebex.ui.grid.RetreiveAlertsInterface,
												ExchangeLoaderEventInterface,
												DataURLDisplayInterface,												
												RSCInterface{
												
	public   DataManager 						dataManager 			= null;
	public	 String								defaultTemplate			= "None";
	public	 WindowManager						windowManager 			= null;					
	private  DataWindow 						dWindow 				= null;
	public	 ShowStatus							showStatus				= null;
	public	 static int							chartCount1				= 0;
	public	 static int							dataPointsWindowCount	= 0;
	
	private DataURL 	dataURL			 = null;
	public 	ReceiveParams 	receiveParams	 = null;
	public 	FeedReceiver 	feedProcessor 	 = null;	
	public	ExchangeFeedsInterface	ExchangeFields	= null;
	private	EventTracker	eventTracker	 = null;
	public	ExecuteTradingCalls	tradingCalls	 = null;
	public	Frame			eventTrackerFrame	= null;
	public 	 static ParametersInfoStub			ParametersInfo 			= null;
	public 	 String								broadcastFilePath		= "C:\\Temp";

	String fileSeparator = System.getProperty("file.separator");

private String				 addKeyForChart(String scrip, String exchange){
	String tmpScrip = null;
	String tmp = null;
	String sID = null;
	StringTokenizer st = new StringTokenizer(scrip, "~");
	if (st.hasMoreTokens()) {
		tmpScrip = st.nextToken();
	}
	// Without a feed processor or with an empty exchange or scrip, the input is returned
	// untouched.
	if ((feedProcessor != null) && (!exchange.equalsIgnoreCase("")) && (!scrip.equalsIgnoreCase(""))){
		tmp = getExchangeCode(tmpScrip, exchange);
		int index;
		// split off the futures series id, if any
		if ((index = scrip.indexOf(FeedReceiver.getFuturesDelimiter())) != -1){
			sID = scrip.substring(index + 1);
			scrip = scrip.substring(0, index);
		}
		if ((tmp == null) || (tmp.equalsIgnoreCase(""))){
			if (receiveParams.UMCKeyOn){
				try{
					String ticker = scrip;
					String exchangeCode = null;
					String exchg = null;
					String dataString = null;
					DataURL dataURL = null;
					dataURL = new DataURL(receiveParams.getUMCURL.trim() + "?" + 
								"tickerList=" + URLEncoder.encode(scrip), null);
					dataURL.setDisplayInterface(this);
					if (sID != null){
						ticker = scrip + "~" + sID;
					}
					// Any lookup failure, an empty reply or "$Error" returns the scrip as given,
					// so callers still get a usable key, just not an exchange-coded one.
					if (!dataURL.executeURL()) return scrip;
					dataString = dataURL.GetValues();
					if ((dataString == null) || (dataString.length() <= 0) || (dataString.equalsIgnoreCase("$Error"))){
						return scrip;
					}
					int i = -1;
					if ((i = dataString.indexOf("#")) != -1){
						dataString = dataString.substring(0, i);
					}
					// format: ticker^<skipped>^exchange!code^exchange!code...
					st = new StringTokenizer(dataString, "^");
					// First token after cutting at "#" is the ticker; the second token is skipped,
					// and each later token is "exchange!code". A reply with no "^" at all throws
					// here, and the catch hands back the unchanged scrip.
					ticker = st.nextToken().trim();
					st.nextToken();
					while (st.hasMoreTokens()){
						StringTokenizer st1 = new StringTokenizer(st.nextToken(), "!");
						exchg = st1.nextToken();
						// Only exchanges listed in ExchangeFields.exchanges get a key; the code
						// token is read only on a match, so unknown exchanges in the reply are
						// passed over without touching their second part.
						for (i = 0; i < ExchangeFields.exchanges.length; i++){
							if (ExchangeFields.exchanges[i].equalsIgnoreCase(exchg)){
								exchangeCode = st1.nextToken().trim();
								feedProcessor.addUMCKey(exchg, exchangeCode, ticker, ticker, ticker, false);
								break;
							}
						}
					}
				}
				catch(Exception E){
					return scrip;
				}
			}else{
				tmp = tmpScrip;
				if (sID != null){
					tmp = tmp + FeedReceiver.getFuturesDelimiter() + sID;
				}
				feedProcessor.addUMCKey(exchange, tmp, scrip, scrip, scrip, false);
			}
		}
		// With UMC keys on, the result is re-read from getExchangeCode after the lookup may have
		// registered a key; if none was registered it stays null or blank and that is returned as
		// is.
		if (receiveParams.UMCKeyOn){
			scrip = getExchangeCode(tmpScrip, exchange);
		}
		if ((scrip == null) || (scrip.trim().length() == 0)) return scrip;
		// The futures delimiter and series id are put back, e.g. code "ABC" with sID "F1" gives
		// "ABC" + delimiter + "F1".
		scrip = scrip + (sID != null ? String.valueOf(FeedReceiver.getFuturesDelimiter()) + sID : "");
	}
	return scrip;
}

private String				 convertDateToChartingFormat(String d){
	// input: dd/mm/yy[yy],hh:mm:ss (or space separated), output: yyyymmddhhmmss
	StringTokenizer st1 = new StringTokenizer(d, d.indexOf(",") != -1 ? "," : " ");
	StringTokenizer st2 = new StringTokenizer(st1.nextToken(), "/");
	String date = st2.nextToken();
	String month = st2.nextToken();
	String year = st2.nextToken().trim();
	st2 = new StringTokenizer(st1.nextToken(), ":");
	String hours = st2.nextToken();
	String minutes = st2.nextToken();
	String seconds = st2.nextToken();
	// Two-digit years get a "20" prefix, e.g. "05/03/07,09:15:00" becomes "20070305091500".
	// Missing date or time parts throw NoSuchElementException.
	return (year.length() < 4 ? "20" : "") + year + month + date + hours + minutes + seconds;
}

private void setDefaultTemplate(){
	TemplatesBox tB=null;
	tB = new TemplatesBox(this);
	if (tB.templateName == null) return;
	defaultTemplate = tB.templateName;
}

public String[]				 showChartPagesList  (){

	String pageNameString = "";
	String tmpString=null;	
	HashMap pageMap=null;



	try{		
		// No user name means nothing can be fetched; the trading session warning is shown only
		// when feed authentication is on, yet null is returned either way.
		if((receiveParams.userName == null) || (receiveParams.userName.equals(""))){
			if (receiveParams.feedsAuthentication){
				if (tradingCalls.getSessionID() == null){	
					showStatus.setMessage("You are not logged in Trading .....");					
				}
			}
			return null;
		}
		showStatus.setMessage("Retreiving Saved pages ....");
		showStatus.storeMessage("Retreiving Saved pages ....");

		if (ParametersInfo.saveChartToDisk){
			tmpString = showDiskFileList("ChartPage");
		}else{
			dataURL	=	new DataURL(receiveParams.getChartPage.trim() + "?" + 
							"UserID=" + receiveParams.userName.trim(),null); //$NON-NLS-1$
			dataURL.setDisplayInterface(this);		
			if(!dataURL.executeURL()){
				showStatus.setMessage("Error retreiving Pages' list : " + dataURL.errMsg);							
				showStatus.storeMessage("Error retreiving Pages' list : " + dataURL.errMsg);							
				return null;
			}
			tmpString = dataURL.GetValues();
		}

		// On the disk path dataURL may still be null here, so building this message can throw and
		// the catch returns null.
		if (tmpString == null) {
			showStatus.setMessage ("Error retreiving Pages' list : " + dataURL.errMsg);			
			showStatus.storeMessage ("Error retreiving Pages' list : " + dataURL.errMsg);
			return null;
		}
	    if(tmpString.trim().equalsIgnoreCase("$Error")){	  	
			showStatus.setMessage("No Saved Page Found ..");
			showStatus.storeMessage("No Saved Page Found ..");
			return null;
	    }

		pageMap = new HashMap (0,1);
if (!ParametersInfo.saveChartToDisk){			
		// The server list alternates page name and page string, separated by "#"; an odd token
		// count makes the last nextToken throw, and the outer catch returns null.
		StringTokenizer st1=new StringTokenizer(tmpString.trim(),"#");	
		while(st1.hasMoreTokens()){			
			String pageName = st1.nextToken().trim();
			// Names are joined with "^" for ShowUserPortFolio, e.g. "A^B^".
			pageNameString = pageNameString + pageName + "^";
			// Keys are upper-cased so the lookup below is case-insensitive on the chosen name.
			pageMap.put(pageName.toUpperCase(),st1.nextToken());					
		}
}else{
		pageNameString = tmpString;
}		
		showStatus.setMessage("");
		Frame wnd = new Frame ();
		ShowUserPortFolio showFolio = new ShowUserPortFolio (windowManager.menuFrame, pageNameString,
												receiveParams.exchangeList, 
														receiveParams.deleteChartPage.trim(),
															receiveParams.userName.trim(),
																showStatus,this);
		wnd.setVisible (false);
		showFolio.setLocation((getToolkit().getScreenSize().width - showFolio.getBounds().width) / 2,
		(getToolkit().getScreenSize().height - showFolio.getBounds().height) / 2);
		showFolio.setVisible(true);
		wnd.dispose ();														
		// Only the part before the first "^" of the dialog's result is used; a result with no "^"
		// throws and the method returns null.
		String pageName = showFolio.temp.substring (0, showFolio.temp.indexOf("^")).trim();
if (ParametersInfo.saveChartToDisk){
				String []tmp=null;				
				if((tmp = loadChartPageFromDisk(pageName)) == null ) return null;
				return tmp;
}			
		// String.valueOf turns a missing map entry into the text "null", which
		// makePageFromSavedTemplate checks for.
		return new String[]{pageName,String.valueOf(pageMap.get(pageName.toUpperCase()))};
	}
	catch(Exception E){		
		return null;
	}
}




public String[]				 showChartTemplatesList(boolean template){
try{
	if((receiveParams.userName == null) || (receiveParams.userName.equals(""))){
		if (receiveParams.feedsAuthentication){
			if (tradingCalls.getSessionID() == null){	
				showStatus.setMessage("You are not logged in Trading .....");					
			}
		}
		return null;
	}
	showStatus.setMessage("Retreiving Saved templates ....");
	showStatus.storeMessage("Retreiving Saved templates ....");
	String tmpString;
	if (ParametersInfo.saveChartToDisk){
			tmpString = showDiskFileList("ChartTemplate");
	}else{
		dataURL	=new DataURL(receiveParams.retreiveChartTemplatesList.trim()+"?"+		
									"UserId="+receiveParams.userName+"&template="+
											(template?"1":"0"),null);
		dataURL.setDisplayInterface(this);		
		if(!dataURL.executeURL()){
			showStatus.setMessage("Error retreiving chart templates list : " + dataURL.errMsg);
			showStatus.storeMessage("Error retreiving chart templates list : " + dataURL.errMsg);
			return null;
		}
		tmpString=dataURL.GetValues();
	}

	if (tmpString == null) {						
				showStatus.setMessage("Error retreiving chart templates list : " + dataURL.errMsg);
				showStatus.storeMessage("Error retreiving chart templates list : " + dataURL.errMsg);
				return null;
	}
	else{		
		if(tmpString.trim().equalsIgnoreCase("$Error")){	  
			showStatus.setMessage("No Saved Template Found ..");
			showStatus.storeMessage("No Saved Template Found ..");
			return null;
		}
	}
	showStatus.setMessage("");
	Frame wnd = new Frame ();
	ShowUserPortFolio showFolio = new ShowUserPortFolio (windowManager.menuFrame, tmpString,
										receiveParams.exchangeList, 
												receiveParams.deleteChartTemplate.trim(),
													receiveParams.userName.trim(),
														showStatus,this);
	wnd.setVisible (false);
	showFolio.setLocation((getToolkit().getScreenSize().width - showFolio.getBounds().width) / 2,
					(getToolkit().getScreenSize().height - showFolio.getBounds().height) / 2);
	showFolio.setVisible(true);
	wnd.dispose ();													
	String chartName = showFolio.temp.substring (0, showFolio.temp.indexOf("^")).trim();					 
	return new String[]{chartName,getChartString(chartName,template)};
}
catch(Exception E){
	return null;
}
}

public String				 getChartString(String chartName,boolean template) {
	String tmpString = null;
	try{
		if((receiveParams.userName == null) || (receiveParams.userName.equals(""))){
			if (receiveParams.feedsAuthentication){
				if (tradingCalls.getSessionID() == null){	
					showStatus.setMessage("You are not logged in Trading .....");					
				}
			}
			return null;
		}
		if (ParametersInfo.saveChartToDisk){
                // On disk a leading "<" in the name is stored as "^", so names typed with "<" map
                // to the same file.
                if ((chartName != null) && (chartName.trim().length() > 0) && chartName.startsWith("<")) chartName= "^"+chartName.trim().substring(1);
				String tName = broadcastFilePath+fileSeparator+"ChartTemplate"+fileSeparator+chartName.trim()+".txt";
                File tempfile = new File(tName);
				RandomAccessFile templateFile=null;				
				if(tempfile.exists()){					
					templateFile=new RandomAccessFile(tName,"rw");			
					// Only the last line of the file is kept as the template string.
					for (String line;((line= templateFile.readLine()) != null) ;)
						 tmpString=line;

					templateFile.close();
				}
				// An empty or missing file is reported as null, the same as a missing template.
				if (tmpString==null || tmpString.trim().length() <=0) return null;
				else return tmpString.trim();
		}
		dataURL			=	new DataURL(receiveParams.getChartString.trim()+"?"+
							"UserId="+URLEncoder.encode(receiveParams.userName)+"&templateName="+URLEncoder.encode(chartName)+"&template="+URLEncoder.encode((template?"1":"0")) ,null);
		dataURL.setDisplayInterface(this);						
		if(!dataURL.executeURL()){
			showStatus.setMessage("Error retreiving chart template "+chartName+": " + dataURL.errMsg);
			showStatus.storeMessage("Error retreiving chart template " + chartName+": "+ dataURL.errMsg);
			return null;
		}
		tmpString=dataURL.GetValues();

		
		
		if (tmpString == null) {
			showStatus.setMessage("Error retreiving chart template "+chartName+": " + dataURL.errMsg);
			showStatus.storeMessage("Error retreiving chart template "+chartName+": " + dataURL.errMsg);
			return null;
		}			
		else if(tmpString.trim().equalsIgnoreCase("$Error")){
			showStatus.setMessage("Error while retreiving chart data .....");
			showStatus.storeMessage("Error while retreiving chart data .....");
			return null;			
		}
		return tmpString.trim();
	}
	catch(Exception E){
		showStatus.setMessage("Exception in retreiving charts : "+E.getLocalizedMessage());
		showStatus.storeMessage("Exception in retreiving charts : "+E.getLocalizedMessage());
		return null;
	}
}

private void				 makePageFromSavedTemplate(){

	String [] pageArray=null;
	TAPage page=null;
	pageArray = showChartPagesList ();

	// The page string "null" comes from a page name with no map entry and counts as no selection.
	if ((pageArray != null) && (!pageArray[0].equalsIgnoreCase("null"))){    
		page = new TAPage (dataManager , this);
		page.makePageFromSavedTemplate (pageArray);
		   long windowHandle = windowManager.createWindow (pageArray[0],"CHART");
			chartCount1++;

		   windowManager.findWindowByWindowHandle (windowHandle).setVisible (true);
		   windowManager.addComponent (windowHandle ,page);
		   // Windows are rearranged only in the non-advanced chart mode.
		   if(!ParametersInfo.isAdvancedChart){
				windowManager.arrangeWindows();
		}
		return;
	}	
	showStatus.setMessage("No Saved Template Selected");	
}

public void 				 displayValue(int x, TechnicalChart c) {
	String [] values = null;
	if (dWindow == null){
		return;
	}
  	// No values for the date at index x leaves the data window showing its old text.
  	if ( ( values = c.getValues ( c.getDateByIndex(x) ) ) == null)
		return;

	dWindow.setText(values);
	dWindow.repaint();
 }

public void 				 activateEventInterface(TA_events ev){
       if(dWindow == null)return;
       dWindow.addKeyListener(ev);
}

public void 				 deActivateEventInterface(TA_events ev){
 	if(dWindow == null)return;
	dWindow.removeKeyListener(ev);
}
public 	void				 showDataWindow(TA_events EV){
	// Only one data window is kept while it is showing; a hidden or closed one is replaced by a
	// new one.
	if(dWindow != null){
		if(dWindow.isShowing()) return;
	}
	dWindow 		= new DataWindow (receiveParams.dataWindowBG,receiveParams.getChartColor("xAxisColor"));
    dWindow.addKeyListener(windowManager);
	windowManager.makeDataWindowForCharting ("Data window","Data Window",dWindow);
	dWindow.setParentWindow(WindowManager.dataWindow);
	if(EV != null){
		activateEventInterface(EV);
	}
}

private void				 showDataPointsGrid(){
	Window 				win = windowManager.activeWindow;	
	// Assumes the active window holds a TAPage; any other component throws ClassCastException.
	TAPanel 			chart =	((TAPage)win.getAddedComponent()).getActiveChart();	
	DataPointsGrid 		dpg = new DataPointsGrid (chart,receiveParams.chartDataWindowFG,
									receiveParams.chartDataWindowBG,receiveParams.chartDataTitleBGColor,
									receiveParams.chartDataTitleFGColor,receiveParams.gridWndBgColor);
	dpg.setGridAttribs(receiveParams.chartDataGridFont,
						receiveParams.chartDataGridHorizontalGridLinesOn,
							receiveParams.chartDataGridVerticalGridLinesOn,
								receiveParams.chartDataGridHorizontalLineColor,
									receiveParams.chartDataGridVerticalGridLineColor);		
	long windowHandle = windowManager.createWindow (win.getTitle ()+" - "+chart.chartName+
										" ( Data Points Grid Number [" + 
												dataPointsWindowCount++ +
													"] )","DATAPOINTSGRID");
    windowManager.findWindowByWindowHandle (windowHandle).setVisible (true);
	windowManager.addComponent (windowHandle ,dpg.showDataPointsGrid());
}

private  void				 updateEventTracker(String scrip,String exchange,Expression exp,Trigger trig){

	String dateTime = feedProcessor.getQuoteFieldValue (scrip,exchange + "." +"date");
	// Takes the time part after the first comma; with no comma indexOf gives -1 and the whole
	// string is kept.
	String time		= dateTime.substring (dateTime.indexOf(",") + 1 , dateTime.length());
	String LTP 		= feedProcessor.getQuoteFieldValue (scrip,exchange + "." + ExchangeFields.IndField);
	String TTQ 		= feedProcessor.getQuoteFieldValue (scrip,exchange + "." + ExchangeFields.chartFields[6]);
	String pTTQ		= feedProcessor.getQuoteFieldValue (scrip,exchange + "." + "PREV_"+ExchangeFields.chartFields[6]);
	String LTQ 		= "NA";
	String triggerColor= String.valueOf (Color.white.hashCode());
	String triggerName = null;

	// Exactly one of exp or trig sets the name and colour; with both or neither the name stays
	// null and the colour white.
	if ((exp != null) && (trig == null)){
		triggerName = exp.name;
		triggerColor = String.valueOf (exp.triggerColor.hashCode());
	}else if ((exp == null) && (trig != null)){
		triggerName = "Scrip Alert";
		triggerColor = String.valueOf (trig.getTriggerColor().hashCode());
	}
	if (!ExchangeFields.LTQAvailable) {
		if((TTQ != null) && (TTQ.trim().length() > 0) && (pTTQ != null)&&(pTTQ.trim().length() > 0)){
			// Without a feed LTQ, last traded quantity is total traded quantity minus its previous
			// value, e.g. 1500 - 1200 gives 300; non-numeric values throw NumberFormatException.
			LTQ = String.valueOf (Integer.parseInt(TTQ) - Integer.parseInt(pTTQ));
		}
	}else{
		LTQ = feedProcessor.getQuoteFieldValue (scrip,exchange + "." + ParametersInfo.dqfLTQ);
		if (LTQ == null) LTQ = "NA";
	}
	
	eventTracker.addTriggerToMap (scrip,triggerName,time,LTP,LTQ,triggerColor);
	if (eventTrackerFrame.isShowing()){
		// The visible table is refilled in place from a freshly built one instead of swapping
		// components, so the frame's layout and listeners are kept.
		Table oldTable = (Table) eventTrackerFrame.getComponent(0);
		Table newTable = (Table) eventTracker.showEventTracker 
																(receiveParams.getMarketDepthColors("dataBGColor"),
																	receiveParams.getMarketDepthColors("dataFGColor"),
																		receiveParams.getMarketDepthColors("titleBGColor"),
																			receiveParams.getMarketDepthColors("titleFGColor"));

		oldTable.setNumberOfRows (newTable.getNumberOfRows());
		oldTable.setNumberOfColumns (newTable.getNumberOfColumns());
		oldTable.replaceContent (newTable.getContent());
		oldTable.autoSizeTable ();
		newTable=null;
		oldTable.repaint ();
	}	
	eventTrackerFrame.toFront ();
}
	

public void					 showEventTracker(){
	
	// Width 325 is used for centring while the frame is 350 wide, so it sits slightly right of
	// centre.
	eventTrackerFrame.setBounds ((getToolkit().getScreenSize().width - 325) / 2,
		(getToolkit().getScreenSize().height-250)/2,350,250);		
	// The panel is built and added only once; later calls just reshow the existing frame.
	if (eventTrackerFrame.getComponentCount() <= 0){
		Panel eventTrackerPanel = eventTracker.showEventTracker 
																(receiveParams.getMarketDepthColors("dataBGColor"),
																	receiveParams.getMarketDepthColors("dataFGColor"),
																		receiveParams.getMarketDepthColors("titleBGColor"),
																			receiveParams.getMarketDepthColors("titleFGColor"));
		   
		eventTrackerPanel.addKeyListener(new KeyAdapter(){		
			public void keyPressed(KeyEvent kE){						
				if(kE.getKeyCode() == KeyEvent.VK_ESCAPE){
					// Escape disposes the frame but keeps its panel, so the next call only makes
					// it visible again.
					eventTrackerFrame.dispose();						
				}
				windowManager.requestFocusOnLastSelectedObject();
			}
		});
		eventTrackerFrame.add (eventTrackerPanel);
		eventTrackerFrame.setVisible(true);
		eventTrackerPanel.requestFocus();
	}else if (!eventTrackerFrame.isShowing()){
		eventTrackerFrame.setVisible (true);
	}
	eventTrackerFrame.toFront();
}

}
