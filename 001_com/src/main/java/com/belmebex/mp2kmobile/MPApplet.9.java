package com.belmebex.mp2kmobile;

import com.belmebex.broadcast.datafeed.ControlEventInterface;
import com.belmebex.broadcast.datafeed.FeedReceiver;
import com.belmebex.tradeanywhere.exchanges.ExchangeLoaderEventInterface;
import com.belmebex.ui.grid.Grid;
import com.belmebex.ui.grid.RetreiveAlertsInterface;
import com.belmebex.ui.grid.ShowUserPortFolio;
import com.belmebex.ui.scrollingticker.AdvancedScrollingApplet;
import com.belmebex.ui.scrollingticker.HorizontalScrollApplet;
import com.belmebex.util.dataurl.DataURL;
import com.belmebex.util.dataurl.DataURLDisplayInterface;
import com.belmebex.util.jparser.FieldsInterface;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.FileWriter;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.StringTokenizer;
import tormedor.chart.DisplayPoints;
import tormedor.chart.RSCInterface;
import tormedor.chart.SaveChartInterface;
import tormedor.chart.TAPage;
import tormedor.chart.TAPanel;

/*
 * This class is the main container class of the MarketPlus2K applet.
 */
public class MPApplet extends Applet 
implements FieldsInterface,ControlEventInterface,ActionListener,WindowManagerEvent,
           MouseListener,WindowListener,Runnable,KeyListener,DisplayPoints,
           SaveChartInterface, RetreiveAlertsInterface,ExchangeLoaderEventInterface,
           DataURLDisplayInterface,RSCInterface {
    //Save GUI
    private Dialog saveDialog = null;
    private Button OKSave = null, NOSave = null, CancelSave = null;
    private TextField saveTextField = null;
    private Grid gridToSave = null;
    private TAPanel chartToSave = null;
    private TAPage pageToSave = null;
    public String lastSavedTemplateName;
    private int userAction = 0;
    //indicesCombo
    protected Choice indices = null;
    private HashMap indicesPositions = null;
    private NumberFormat nf;
    //indicesCombo ends here....
    public HorizontalScrollApplet tickerApplet = null;
    public WindowManager windowManager = null;
    public ShowStatus showStatus = null;
    private DataURL dataURL = null;
    public ReceiveParams receiveParams = null;
    public FeedReceiver feedProcessor = null;
    public ExchangeFeedsInterface ExchangeFields = null;
    public ExecuteTradingCalls tradingCalls = null;
    public static ParametersInfoStub ParametersInfo = null;
    public boolean isApplication = false;
    //Lets the user pick one of the saved market watch templates and opens it.
    private void addPanelToTabbedPanelFromList() {
       String tmpString = null;
       DataURL dataURL=null;
       try {
          if(receiveParams.userName == null  || receiveParams.userName.equals("")) {
             if(receiveParams.feedsAuthentication && tradingCalls.getSessionID() == null) {
                showStatus.setMessage("You are not logged in Trading .....");
             } 
             return;
          }
          showStatus.setMessage("Retreiving Saved Market Watch Templates ....");
          showStatus.storeMessage("Retreiving Saved Market Watch Templates ....");
          // The template list comes either from disk or from the retrieve templates URL, depending
          // on the parameter.
          if(ParametersInfo.saveMWatchToDisk) {
             tmpString = showDiskFileList("MWatch");
          } 
          else { 
             dataURL  = new DataURL(receiveParams.retreiveTemplatesList.trim()
                                       + "?"+
                                       "UserId="+
                                       receiveParams.userName,null);
             dataURL.setDisplayInterface(this);
             if(!dataURL.executeURL()) {
                 showStatus.setMessage("Error while retreiving market watch templates list: "+dataURL.errMsg);
                 showStatus.storeMessage("Error while retreiving market watch templates list: "+dataURL.errMsg);
                 return;
              }
              tmpString = dataURL.GetValues();
           }
           if(tmpString == null) {
              showStatus.setMessage("Error while retreiving market watch templates list: "+dataURL.errMsg);
              showStatus.storeMessage("Error while retreiving market watch templates list: "+dataURL.errMsg);
              return;
           }
           // A reply of "$Error" means the user has no saved templates.
           if(tmpString .trim().equalsIgnoreCase("$Error")) {
              showStatus.setMessage("No Saved Template Found ..");
              showStatus.storeMessage("No Saved Template Found ..");
              return;
           }
           showStatus.setMessage("");
           // The frame stays hidden and is disposed once the selection dialog returns.
           Frame wnd =new Frame();
           ShowUserPortFolio showFolio = new ShowUserPortFolio(windowManager.menuFrame,
                                                            tmpString,receiveParams.exchangeList,
                                                            receiveParams.deleteTemplate.trim(),
                                                            receiveParams.userName.trim(),showStatus,this);
           wnd.setVisible(false);
           showFolio.setLocation((getToolkit().getScreenSize().width - showFolio.getBounds().width) / 2,
                                        (getToolkit().getScreenSize().height - showFolio.getBounds().height) / 2);
           showFolio.setVisible(true);
           wnd.dispose();
           // The selection reads "file^description^flag". An empty or missing selection means the
           // user cancelled.
           String temp=showFolio.temp;
           if(temp=="" || temp==null) {
              return;
           }
           StringTokenizer st = new StringTokenizer(temp,"^");
           String file = st.nextToken();
           if(file.equalsIgnoreCase("null") || file == null || file.length() == 0) {
              showStatus.setMessage("No Saved Template Selected");
              showStatus.storeMessage("No Saved Template Selected");
              return;
           }
           st.nextToken(); //desc
           String flag = st.nextToken();
           String dataString = null;
           if(ParametersInfo.saveMWatchToDisk) {
              dataString = loadMwatchFromDisk(file);
           } 
           else { 
              dataURL  = new DataURL(receiveParams.retreiveTemplate.trim()
                                          + "?userId="+receiveParams.userName+
                                          "&template_Name="+URLEncoder.encode(file),null);
              dataURL.setDisplayInterface(this);
              if(!dataURL.executeURL()) {
                 showStatus.setMessage("Error while loading market watch template "+file+" : "+dataURL.errMsg);
                 showStatus.storeMessage("Error while loading market watch template "+file+" : "+dataURL.errMsg);
                 return;
              }
              dataString = dataURL.GetValues();
           }
           if(dataString != null) {
              if(dataString  != null) {
                 // The flag is put in front of the template data, separated by "|", when the panel
                 // is built.
                 makePanelFromFile(flag+"|"+dataString.trim(),file);
              }
              return;
           }
           showStatus.setMessage("Error while loading market watch template "+file+" :"+dataURL.errMsg);
           showStatus.storeMessage("Error while loading market watch template "+file+" :"+dataURL.errMsg);
           return;
        }
        catch(Exception e) {
           showStatus.setMessage("Error while loading market watch template: "+e.getLocalizedMessage());
           showStatus.storeMessage("Error while loading market watch template: "+e.getLocalizedMessage());
        }
    }
     /**
      * The desktop is serialized through toString. It is written to the local file when running as
      * an application, and is otherwise sent to the save desktop URL.
      */
     private void saveDesktop() {
        try {
           if(receiveParams.userName == null  || receiveParams.userName.equals("")) {
              return;
           }
           // The URL check comes before the application branch, so even a local save needs a save
           // desktop URL.
           if(receiveParams.saveDesktopURL == null  || receiveParams.saveDesktopURL.trim().length()<=0) {
              showStatus.setMessage("Error Saving Desktop : URL Not Supplied");
              showStatus.storeMessage("Error Saving Desktop : URL Not Supplied");
              return;
           }
           String desktop = this.toString();
           // A blank desktop is still saved; the user is only told that it is blank.
           if(desktop.equalsIgnoreCase("")) {
              showStatus.setMessage("Saving blank desktop");
              showStatus.storeMessage("Saving blank desktop");
           }
           if(isApplication && receiveParams.desktopFile != null) { //running as an application
              try {
                 FileWriter out = new FileWriter(receiveParams.desktopFile,false);
                 out.write(desktop);
                 out.close();
                 showStatus.setMessage("Desktop Saved Succesfully");
                 showStatus.storeMessage("Desktop Saved Succesfully");
                 return;
              }
              catch(Exception e) {
                 showStatus.setMessage("Error while saving desktop locally");
                 showStatus.storeMessage("Error while saving desktop locally");
                 return;
              }
           }
           // The user name and the desktop string are URL-encoded because they travel as query
           // parameters.
           dataURL = new DataURL(receiveParams.saveDesktopURL.trim()
                                             +"?"+
                                             "userId="+
                                             URLEncoder.encode(receiveParams.userName)+
                                             "&dataString="+
                                             URLEncoder.encode(desktop),null);
           dataURL.setDisplayInterface(this);
           if(dataURL.executeURL()) {
              desktop = dataURL.GetValues();
              showStatus.setMessage("Desktop Saved Succesfully");
              showStatus.storeMessage("Desktop Saved Succesfully");
           } else {
              showStatus.setMessage("Error while saving desktop : "+dataURL.errMsg);
              showStatus.storeMessage("Error while saving desktop : "+dataURL.errMsg);
           }
        } catch(Exception e) {
           showStatus.setMessage("Exception in Desktop Saving : "+e.getLocalizedMessage());
        }
    }
    //starts a low priority thread for the save all action
    private void saveAllTabs() {
       userAction = 2;
       Thread saveAllTabsThread = new Thread(this);
       saveAllTabsThread.setName("Save All Thread.");
       saveAllTabsThread.setPriority(Thread.MIN_PRIORITY);
       saveAllTabsThread.start();
    }
    //Saves pageToSave under the given name, either to disk or through the save chart page URL.
    private void savePage(String pageName) {
       try {
          if(receiveParams.userName == null  || receiveParams.userName.equals("")) {
             if(receiveParams.feedsAuthentication && tradingCalls.getSessionID() == null) {
                showStatus.setMessage("You are not logged in Trading .....");
             }
             return;
          }
          // The page is serialized with the given name before any check, so a null pageToSave ends
          // up in the exception handler.
          String pageString = pageToSave.toString(pageName,null,null,true);
          if(pageString != null && receiveParams.saveChartPage != null && receiveParams.saveChartPage.trim().length()>=0 &&
             receiveParams.userName != null  && pageName != null) {
             if(ParametersInfo.saveChartToDisk) {
                createFileOnDisk(pageName,pageString,"ChartPage");
                pageString = pageName+" Saved Sucessfully";
                return;
             }
             DataURL dataURL = new DataURL(receiveParams.saveChartPage.trim()+
                                          "?UserID="+URLEncoder.encode(receiveParams.userName)+
                                          "&pageName="+URLEncoder.encode(pageName)+
                                          "&pageString="+URLEncoder.encode(pageString),null);
             dataURL.setDisplayInterface(this);
             if(dataURL.executeURL()) {
                pageString  = dataURL.GetValues();
                showStatus.setMessage("Saved Chart Page Sucessfully : "+pageName);
                showStatus.storeMessage("Saved Chart Page Sucessfully : "+pageName);
             } else {
                showStatus.setMessage("Error while saving chart : "+pageName);
                showStatus.storeMessage("Error while saving chart : "+pageName);
             }
          }
       }
       catch(Exception e)  {
          showStatus.setMessage("Exception in Save Chart Page : "+e.getLocalizedMessage());
          showStatus.storeMessage("Exception in Save Chart Page : "+e.getLocalizedMessage());
       }
   }
    
    //Saves the given page under the given name through the save chart page URL.
       private void savePage(String pageName,TAPage page)  {
          if(page==null) {
             return;
          }
          try {
             if(receiveParams.userName == null  || receiveParams.userName.equals("")) {
                if(receiveParams.feedsAuthentication && tradingCalls.getSessionID() == null) {
                   showStatus.setMessage("You are not logged in Trading .....");
                }
               return;
             }
             String pageString = page.toString(pageName,null,null,true);
             if(pageString == null || receiveParams.saveChartPage == null || receiveParams.saveChartPage.trim().length()<0 ||
                receiveParams.userName == null  || pageName == null) {
                return;
             }
             DataURL dataURL = new DataURL(receiveParams.saveChartPage.trim()+
                                          "?UserID="+URLEncoder.encode(receiveParams.userName)+
                                          "&pageName="+URLEncoder.encode(pageName)+
                                          "&pageString="+URLEncoder.encode(pageString),null);
             dataURL.setDisplayInterface(this);
             if(dataURL.executeURL()) {
                pageString  = dataURL.GetValues();
                showStatus.setMessage("Saved Chart Page Successfully : "+pageName);
                showStatus.storeMessage("Saved Chart Page Successfully : "+pageName);
             } 
             else {
                showStatus.setMessage("Error while saving chart : "+pageName);
                showStatus.storeMessage("Error while saving chart : "+pageName);
             }
           }
           catch(Exception e) {
              showStatus.setMessage("Exception in Save Chart Page : "+e.getLocalizedMessage());
              showStatus.storeMessage("Exception in Save Chart Page : "+e.getLocalizedMessage());
           }
       }
    //opens the save dialog for a grid, a chart or a chart page
    public void saveWindow(Object target) {
       Panel panel = (Panel)target;
       if(panel instanceof Grid) {
           // An unchanged grid gets no dialog. Its trigger string is still rebuilt before
           // returning.
           if(!((Grid)panel).isChanged) {
              ((Grid)panel).createTriggerString();
              showStatus.setMessage("No changes to Save.");
              return;
          }
          this.gridToSave = (Grid)panel;
          this.chartToSave = null;
          this.pageToSave = null;
       }
       else if(panel instanceof TAPanel) {
          this.chartToSave = (TAPanel)panel;
          this.gridToSave = null;
          this.pageToSave = null;
       }
       else if(panel instanceof TAPage) {
          this.pageToSave = (TAPage)panel;
          this.gridToSave = null;
          this.chartToSave = null;
       }
       else return;
       Frame parentFrame = new Frame("Save");
       saveDialog = new Dialog(parentFrame,"Save",true);
       saveDialog.addWindowListener(new WindowAdapter() {
          public void windowClosing(WindowEvent wE) {
             saveDialog.dispose();
          }
       });
       saveDialog.setResizable(false);
       saveDialog.addKeyListener(this);
       saveDialog.setLayout(new BorderLayout());
       saveTextField = new TextField("") ;
       // Chart saves default to the last saved name, and "Chart1" is used when no name has been
       // saved yet.
       if(lastSavedTemplateName == null || lastSavedTemplateName.equalsIgnoreCase(""))
           lastSavedTemplateName = "Chart1";
       if(this.chartToSave != null)
          saveTextField.setText(lastSavedTemplateName);
       else {
          // Other targets take their default name from the title of the enclosing window, cut off
          // before any "[" suffix.
          String tmp = ((Window)panel.getParent().getParent()).getTitle();
          if(tmp.indexOf("[") != -1) {
             tmp = tmp.substring(0,tmp.indexOf("["));
          }
          // When save-as is turned off, the name field starts empty.
          if(!ParametersInfo.saveAs) tmp = "";
          saveTextField.setText(tmp.trim());
       }
       saveTextField.addKeyListener(this);
       OKSave = new Button ("Yes");
       OKSave.addActionListener(this);
       OKSave.addKeyListener(this);
       NOSave = new Button ("No");
       NOSave.addActionListener(this);
       NOSave.addKeyListener(this);
       CancelSave = new Button ("Cancel");
       CancelSave.addActionListener(this);
       CancelSave.addKeyListener(this);
       GridLayout gL = new GridLayout(1,3);
       gL.setHgap(10);
       Panel panel2 = new Panel(gL);
       panel2.add(OKSave);
       panel2.add(NOSave);
       panel2.add(CancelSave);
       saveDialog.add(saveTextField,"Center");
       saveDialog.add(panel2,"South");
       // Centers a fixed dialog of 180 by 80 pixels on the screen. The dialog is modal, so
       // setVisible blocks until it is closed.
       saveDialog.setBounds((saveDialog.getToolkit().getScreenSize().width - 180) / 2,
                                        (saveDialog.getToolkit().getScreenSize().height - 80) / 2,
                                        180,80);
       saveDialog.setVisible(true);
    }
    /**
     * On "delete", a grid always gets the save prompt. A chart page gets it only when charting is
     * on, the page or its active chart has changed, and prompting is enabled.
     */
    public void windowEvent(String command,Component panel) {
       if(panel instanceof Grid && command.equalsIgnoreCase("delete")) {
          saveWindow(panel);
       }
       else if(receiveParams.charting && panel instanceof TAPage && command.equalsIgnoreCase("delete")) {
          if((!((TAPage)panel).isChanged) && (!((TAPage)panel).isActiveChartChanged()))  {
             showStatus.setMessage("No changes to Save");
          } else if(receiveParams.promptForSavingChartWindow) {
             saveWindow(panel);
          }
       }
       else if(command.trim().equalsIgnoreCase("DELETEALL")) {
          // After all keys are cleared, the indices are registered again so that they keep
          // receiving updates.
          feedProcessor.deleteAllKeys();
          String[] indicesList = receiveParams.getIndicesList();
          for(int i=0;indicesList != null && i<indicesList.length;i++) {
             addKeyToDFC(indicesList[i]);
          }
       }
    }
    //creates the ticker tape applet
    private void addTicker() {
       if(receiveParams.isTickerTapeEnabled) {
          tickerApplet = new AdvancedScrollingApplet(this,getToolkit().getScreenSize().width,
                                                           (21-2*windowManager.insetWidth),
                                                           receiveParams.getTickerColors("bgColor1"),
                                                           receiveParams.getTickerColors("fgColor1"),
                                                           receiveParams.getTickerColors("bgColor2"),
                                                           receiveParams.getTickerColors("fgColor2"),
                                                           receiveParams.getTickerColors("hoverBG"),
                                                           receiveParams.getTickerColors("hoverFG"),
                                                           receiveParams.tickerFont,
                                                           receiveParams.tickerFontStyle,
                                                           receiveParams.tickerFontSize,
                                                           "http://203.0.113.10:85/UnderConstruction.htm");
       }
       else {
          tickerApplet = new HorizontalScrollApplet(this,getToolkit().getScreenSize().width,
                                                           (21-2*windowManager.insetWidth),
                                                           receiveParams.getTickerColors("bgColor1"),
                                                           receiveParams.getTickerColors("fgColor1"),
                                                           receiveParams.getTickerColors("bgColor2"),
                                                           receiveParams.getTickerColors("fgColor2"),
                                                           receiveParams.getTickerColors("hoverBG"),
                                                           receiveParams.getTickerColors("hoverFG"),
                                                           receiveParams.tickerFont,
                                                           receiveParams.tickerFontStyle,
                                                           receiveParams.tickerFontSize,
                                                           "http://203.0.113.10:85/UnderConstruction.htm");
       }
       tickerApplet.initializeTicker();
    }
    //registers the indices and fills the indices choice list
    private void addIndices() {
       String[] indicesList = receiveParams.getIndicesList();
       if(ParametersInfo.indicesChoiceBox) {
          indices = new Choice();
          indices.setBackground(receiveParams.indicesBgColor);
          // With no indices the choice box is still created but left empty, and no position map is
          // made.
          if(indicesList == null) return;
          // The map starts at capacity 0 with load factor 1 and grows as indices are added.
          indicesPositions = new HashMap(0,(float)1);
       }
       for(int i=0;indicesList != null && i<indicesList.length;i++) {                
          String ticker = addKeyToDFC(indicesList[i]);
          if(ParametersInfo.indicesChoiceBox) {
             indices.add(ticker);
              // Keys are stored trimmed and in upper case, and each one maps to its position in
              // the choice list.
              indicesPositions.put(ticker.trim().toUpperCase(),new Integer(i));
          }
       }
   }
    //replaces the entry of an index in the indices choice list with its current value and change
    private void updateIndices(String index,String current,String prevCurrent) {
       FontMetrics f = null;
       int width = 0;
       int width1 = 0;
       String absoluteChange = "";
       double nCurrent=0,nPrevCurrent=0,change=0;
       // Indices that were never registered in the choice list are ignored, and so is an update
       // that has no current value.
       if(indicesPositions.get(((String)index).toUpperCase()) == null || current == null) return; 
       if(prevCurrent != null) {
          // Both values must parse as doubles; a non-numeric value throws NumberFormatException
          // here.
          nCurrent = Double.valueOf(current.trim()).doubleValue();
          nPrevCurrent = Double.valueOf(prevCurrent.trim()).doubleValue();
          change = nCurrent - nPrevCurrent;
          // Only a positive change gets a "+". A negative change carries its own sign from the
          // format, and a zero change shows no sign.
          absoluteChange  =" ("+(change > 0?"+":"")+nf.format(change)+") ";       
       }
       // The selection is saved before the entry is removed so that it can be restored once the
       // new entry is inserted at the same place.
       int selectedIndex = indices.getSelectedIndex();
       // The stored position is reused for the new entry, so the position map stays valid without
       // being updated.
       int removeIndex = Integer.parseInt(String.valueOf(indicesPositions.get(index.toUpperCase())));
       indices.remove(removeIndex);
       // The name is padded to the pixel width of twelve "W" characters so that the values line up
       // in the list.
       if((f = indices.getGraphics().getFontMetrics()) != null) {
          width = f.stringWidth("WWWWWWWWWWWW");
          width1 = f.stringWidth(index);
       }
       else {
          // When no font metrics are available, the name is padded to 15 characters instead.
          width = 15;
          width1 = index.length();
       }
       while(width1 < width) {
          index = index + " ";
          if(f != null) { 
             width1 = f.stringWidth(index);
          }
          else width1 ++;
       }
       indices.insert(index+current+absoluteChange,removeIndex);
       indices.select(selectedIndex);
       // The padded name is passed on, so the ticker gets the same text that the choice list
       // shows.
       if(ParametersInfo.indicesLables) tickerApplet.getIndicesData(index,current+absoluteChange,change);
       return;
    }
    //forwards order form and report requests to the trading calls
    public void openOrderForm(String formType,String ticker,String exchange,String currentPrice,
                                                                                       String qty)    {
        if(tradingCalls != null) tradingCalls.openOrderForm(formType,ticker,exchange,currentPrice,
                                                                                     qty);
    }    
    public void openFastOrderForm(String formType,String ticker,String exchange,String currentPrice,
                                                                                          String qty)    {
        if(tradingCalls != null) tradingCalls.openFastOrderForm(formType,ticker,exchange,currentPrice,
                                                                          qty);
    }    

    public void openMarginOrderForm(String formType,String ticker,String exchange,String qty)    {
        if(tradingCalls != null) tradingCalls.openMarginOrderForm(formType,ticker,
                                                                                          exchange,qty);
    }    
    public void openReport(String reportType,String ticker,String exchange)    {
        if(tradingCalls != null) tradingCalls.openReport(reportType,ticker,exchange);
    }    
    
    /**
     * Splits a field token with a bracketed part into "field~inner", and returns null when there
     * is no "[" or no "]" after it. For example, "LTP[2]" gives "LTP~2" and "A[1]B" gives "AB~1".
     */
    private String breakFldSID(String token) {
       String fld = null;
       int openSID,closeSID;
       // Any text after "]" is joined back onto the field name so that only the bracketed part
       // moves behind the "~".
       if((openSID=token.indexOf("["))!=-1) {
          if((closeSID = token.indexOf("]"))==-1) return null;
          fld = token.substring(0,openSID)+
                token.substring(closeSID+1)+
                "~"+token.substring(openSID+1,closeSID);
       }
       return fld;
    }        
    
    /**
     * A token counts as a field symbol when its name, with any bracketed part removed, is a valid
     * field for the exchange feeds.
     */
    public boolean isFieldSymbol(String token) {
     String fld ;
       // Tokens without brackets, or with an unmatched "[", are checked exactly as given.
       if((fld = breakFldSID(token))==null)  fld = token;
       else fld = fld.substring(0,fld.indexOf("~"));
       return  ExchangeFields.isValidField(fld);
    }
}
