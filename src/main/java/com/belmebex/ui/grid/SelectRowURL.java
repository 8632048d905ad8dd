/*
 * Shows a modal ticker or user-set lookup dialog that fetches matching rows from a server query
 * URL and lets the user pick one or several. Each constructor lays out the widgets, builds the
 * first query from exchange, search text, mode and pre-validation flag, and fills the list through
 * fillList, which reads up to ten lines through readLinesFromUrl. Find, Previous, Next and changes
 * to either drop-down rebuild the query and refill the same list, while tickerMap carries
 * multi-row picks across pages. OK or Cancel sets selectedRow and disposes the dialog, and callers
 * then read the outcome through the getters.
 */
package com.belmebex.ui.grid;

import com.belmebex.mp2kmobile.MPApplet;
import com.belmebex.mp2kmobile.ShowStatus;
import com.belmebex.util.StringParser;
import com.belmebex.util.dataurl.DataURL;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Implements SelectRow so callers can read the outcome once the modal dialog returns; the same
 * object listens to its own buttons, list, text field and drop-downs, so every user action ends up
 * in actionPerformed, keyPressed or itemStateChanged.
 */
public class SelectRowURL extends java.awt.Dialog implements SelectRow,ActionListener,KeyListener,ItemListener
{
     /**
      * Base query URL; the constructors make it end with "?" so parameters can be appended to it
      * directly.
      */
     private String urlString;
     /**
      * Result handed to callers: one list item, a comma-joined set of tickers, or null after
      * Cancel.
      */
     private String selectedRow = null;
     private TextField text;
     private List list;
     private Button select,cancel,find,next,previous;
     /**
      * Message of the last exception thrown while reading rows, returned by getErrorString.
      */
     private String error;
     /**
      * Set by fillList when a read fails or returns no rows, and cleared when exactly one row
      * comes back.
      */
     public boolean isError        = false;
     /**
      * Holds the return value of the first fillList run by the constructor.
      */
     public boolean isSelected     = false;
     private String Exchg;
     /**
      * Created only in user-set dialogs with UMCKeyOn off; null otherwise.
      */
     private Choice choiceExchange = null;
     /**
      * Search By drop-down, created only in user-set dialogs.
      */
     private Choice choice         = null;
     private boolean userSet       = false;
     private boolean technicals    = false;
     /**
      * User set names separated by "^".
      */
     private String userSets       = null;
     private ShowStatus showStatus = null;
     /**
      * Search By entry used by the last user-set query.
      */
     public String SearchBy        = null;
     /**
      * Selected tickers kept as keys across refills; created only for plain ticker lookups.
      */
     public Hashtable tickerMap    = null;
     private MPApplet mpApplet     = null;
     private String searchMode;
     /**
      * When true, a lookup that returns a single row picks it and closes the dialog; fillList
      * clears it once Previous or Next has been pressed.
      */
     private boolean isOK = false;
     private boolean isFAndO = false;
     private String segmentAccount = null;
     /**
      * Text of the first query or the last Find, sent by Previous and Next as
      * OriginalSearchString.
      */
     private String searchString         = null;
     /**
      * Applet's pre-validation answer as text, compared to "TRUE" ignoring case.
      */
     private String preValidTick = null;
     /**
      * Number of Previous and Next presses so far.
      */
     private int count = 0;
     /**
      * Static, so the static readLinesFromUrl can read it; the last dialog built sets it for every
      * later read.
      */
     public static boolean isIndicesSearch = false;

     /**
      * Builds the dialog and runs the first lookup at once, so the list already holds up to ten
      * matches before the dialog is shown, or the dialog has already picked a single row and
      * disposed itself.
      */
     public SelectRowURL(Frame frame,String urlString,String Exchg,String searchString,boolean userSet,MPApplet mpApplet,String userSets,boolean technicals,String searchMode,boolean isOK)
     {
          super(frame,(userSet ? "User Sets" : "Ticker Look Up"),true);
          this.mpApplet          = mpApplet;
          this.userSet           = userSet;
          this.technicals        = technicals;
          this.searchMode        = searchMode;
          this.searchString      = searchString;
          this.userSets          = userSets;
          this.isOK              = isOK;
          this.Exchg             = Exchg;
          this.urlString         = urlString;
          String arrayString     = null;

          if(searchMode != null && searchMode.equalsIgnoreCase("Indices"))
          {
              isIndicesSearch = true;
          }
          else
          {
              isIndicesSearch = false;
          }
          // Layout must come first: fillList below fills list and, in user-set mode, reads choice,
          // and both are created there.
          intializeDlgBox(isOK);
          // For example a base of "lookup" becomes "lookup?", so the first parameter needs no
          // leading "&".
          if(!this.urlString.endsWith("?"))
          {
               this.urlString      = this.urlString + "?";
          }
          // Concatenating with "" turns the applet's answer into text whatever its type.
          preValidTick = mpApplet.preValidateTicker() + "";
          try
          {
              // The first query asks for rows LIKE the given text, at most ten, with an empty
              // OriginalSearchString; without a mode SearchMode is sent empty.
              arrayString = this.urlString + "Exchange=" + URLEncoder.encode(Exchg,"UTF-8") + "&Direction=LIKE" + "&searchString=" + URLEncoder.encode(searchString,"UTF-8") + "&maxRows=10" + (searchMode != null ? "&SearchMode=" + URLEncoder.encode(searchMode,"UTF-8") : "&SearchMode=") + "&OriginalSearchString=" + "&preValidateTicker=" + preValidTick;
          }
          catch(UnsupportedEncodingException e)
          {
              e.printStackTrace();
          }
          // User-set mode searches by the first Search By entry (index 0); ticker mode uses the
          // plain overload.
          if(userSet)
          {
               isSelected = fillList(arrayString,10,0);
          }
          else
          {
               isSelected = fillList(arrayString,10);
          }
     }

    /**
     * Same as the first constructor, adding the segment and F&O flag to the query. isFAndO is
     * assigned before intializeDlgBox so that multiple selection stays off for F&O lookups.
     */
    public SelectRowURL(Frame frame,String urlString,String Exchg,String searchString,boolean userSet,MPApplet mpApplet,String userSets,boolean technicals,String searchMode,boolean isOK,boolean isFO,String segmentAccount)
    {
        super(frame,(userSet ? "User Sets" : "Ticker Look Up"),true);
        this.mpApplet          = mpApplet;
        this.userSet           = userSet;
        this.technicals        = technicals;
        this.searchMode        = searchMode;
        this.searchString      = searchString;
        this.userSets          = userSets;
        this.isFAndO           = isFO;
        this.isOK              = isOK;
        this.segmentAccount    = segmentAccount;
        this.Exchg             = Exchg;
        this.urlString         = urlString;
        String arrayString     = "";

        if(searchMode != null && searchMode.equalsIgnoreCase("Indices"))
        {
            isIndicesSearch = true;
        }
        else
        {
            isIndicesSearch = false;
        }
        intializeDlgBox(isOK);
        if(!this.urlString.endsWith("?"))
        {
            this.urlString      = this.urlString + "?";
        }
        preValidTick = mpApplet.preValidateTicker() + "";
        try
        {
            arrayString = this.urlString + "Exchange=" + URLEncoder.encode(Exchg,"UTF-8") + "&Direction=LIKE" + "&searchString=" + URLEncoder.encode(searchString,"UTF-8") + "&maxRows=10" + (searchMode != null ? "&SearchMode=" + URLEncoder.encode(searchMode,"UTF-8") : "&SearchMode=") + "&OriginalSearchString=" + "&preValidateTicker=" + preValidTick;
        }
        catch(UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        // SPREAD takes precedence over the boolean: a SPREAD account sends isFAndO=SPREAD,
        // otherwise isFO true sends isFAndO=true and false adds nothing.
        arrayString = arrayString + (segmentAccount.equalsIgnoreCase("SPREAD") ? "&isFAndO=SPREAD" :  isFO ? "&isFAndO=" + isFO : "");

        if(userSet)
        {
            isSelected = fillList(arrayString,10,0);
        }
        else
        {
            isSelected = fillList(arrayString,10);
        }
    }

     /**
      * Creates and arranges all widgets and wires this object as their listener; it reads
      * mpApplet, userSet, technicals, isFAndO, Exchg and userSets, so the constructors assign
      * those first.
      */
     private void intializeDlgBox(boolean isOK)
     {
          // Closing the window disposes the dialog without touching selectedRow, so callers see
          // the value it already had, normally null.
          this.addWindowListener(new WindowAdapter()
          {
               public void windowClosing(WindowEvent wE)
               {
                    dispose();
               }
          });
          StringTokenizer st    = null;
          this.Exchg            = Exchg;
          showStatus            = mpApplet.showStatus;

          setSize(450,220);
          setModal(true);
          setResizable(false);
          // selectedItemsinList and getSelectedTickers use tickerMap without a null check, and
          // actionPerformed reaches them only when neither userSet nor technicals is set, which
          // matches this condition.
          if(!userSet && !technicals)
          {
             tickerMap = new Hashtable();
          }
          // Either color may be null; each is applied only when present, leaving the button's
          // default otherwise.
          Color buttonBg = mpApplet.receiveParams.getTickerDialogButtonColors("BackGround");
          Color buttonFg = mpApplet.receiveParams.getTickerDialogButtonColors("ForeGround");

          Panel p1,p2,p3,p4,p5,p6;
          p1 = new Panel(new BorderLayout());
          p2 = new Panel(new BorderLayout());
          p3 = new Panel(new BorderLayout());
          p4 = new Panel(new BorderLayout());
          p5 = new Panel(new GridLayout(2,1));
          p6 = new Panel(new GridLayout(3,1));

          this.setLayout(new BorderLayout());

          text = new TextField(50);
          text.addKeyListener(this);
          list = new List(8);
          list.addKeyListener(this);

          p3.add(list,"South");
          p4.add(text,"South");
          list.requestFocus();

          // Multiple selection needs a plain lookup, the parameter switched on and no F&O; in
          // every other case the list allows one selected row.
          if(!userSet && !technicals && MPApplet.ParametersInfo.tickerFindMultipleSelection && !isFAndO)
          {
               list.setMultipleMode(true);
          }
          list.addActionListener(this);

          // actionPerformed checks this same condition before reading choiceExchange.
          if(!mpApplet.receiveParams.UMCKeyOn && userSet)
          {
               Panel p9 = new Panel(new GridLayout(1,3));
               p9.add(new Label("Select Ticker"));
               p9.add(new Label("Exchange"));
               choiceExchange = new Choice();
               choiceExchange.removeAll();

               String tmpExchange = null;
               // exchangeList is "^"-separated; entries equal to FONSE, ignoring case and
               // surrounding spaces, are left out.
               StringTokenizer strToken = new StringTokenizer(mpApplet.receiveParams.exchangeList,"^");

               while(strToken != null && strToken.hasMoreTokens())
               {
                    tmpExchange = strToken.nextToken();
                    if(tmpExchange != null)
                    {
                         if(!tmpExchange.trim().equalsIgnoreCase("FONSE"))
                         {
                              choiceExchange.addItem(tmpExchange);
                         }
                    }
               }
               choiceExchange.select(Exchg);
               choiceExchange.addItemListener(this);
               choiceExchange.addKeyListener(this);

               p9.add(choiceExchange);
               p3.add(p9,"Center");
          }
          else
          {
               p3.add(new Label("Select Ticker :"),"West");
          }

          p1.add(p3,"North");
          this.add(p1,"West");
          this.add(p2,"East");

          // fillList(String,int,int) reads these trimmed entries by index.
          if(userSet)
          {
               Panel p8 = new Panel(new BorderLayout());
               p8.add(new Label("Search By :"),"West");
               choice = new Choice();
               choice.addItemListener(this);
               st = new StringTokenizer(userSets,"^");
               while(st.hasMoreTokens())
                  choice.add(st.nextToken().trim());
               p8.add(choice,"Center");
               p4.add(p8,"Center");
          }
          else
          {
               p4.add(new Label("Search Ticker :"),"North");
          }

          p1.add(p4,"South");

          // A button's label is its action command, so actionPerformed matches "OK", "Cancel",
          // "Find", "Previous" and "Next" ignoring case.
          select = new Button("OK");
          if(buttonBg != null)
          {
             select.setBackground(buttonBg);
          }
          if(buttonFg != null)
          {
             select.setForeground(buttonFg);
          }
          cancel = new Button("Cancel");
          if(buttonBg != null)
          {
             cancel.setBackground(buttonBg);
          }
          if(buttonFg != null)
          {
             cancel.setForeground(buttonFg);
          }
          find   = new Button("Find");
          if(buttonBg != null)
          {
              find.setBackground(buttonBg);
          }
          if(buttonFg != null)
          {
              find.setForeground(buttonFg);
          }
          previous   = new Button("Previous");
          if(buttonBg != null)
          {
              previous.setBackground(buttonBg);
          }
          if(buttonFg != null)
          {
              previous.setForeground(buttonFg);
          }
          next   = new Button("Next");
          if(buttonBg != null)
          {
              next.setBackground(buttonBg);
          }
          if(buttonFg != null)
          {
              next.setForeground(buttonFg);
          }

          // Key listeners on every button let Enter press the focused button and Escape cancel,
          // through keyPressed.
          select.addActionListener(this);
          select.addKeyListener(this);
          find.addActionListener(this);
          find.addKeyListener(this);
          cancel.addActionListener(this);
          cancel.addKeyListener(this);
          next.addActionListener(this);
          next.addKeyListener(this);
          previous.addActionListener(this);
          previous.addKeyListener(this);


          p5.add(select);
          p5.add(cancel);
          p2.add(p5,"North");
          p6.add(previous);
          p6.add(next);
          p6.add(find);
          p2.add(p6,"South");
          this.setAlwaysOnTop(true);
     }

     /**
      * Runs the query and returns its lines in an array that ends at the first null. When the
      * request fails it posts the error to the status bar and returns null, and any exception
      * propagates to the caller. In indices mode every line comes back as parsed, with no limit;
      * otherwise at most numberOfLines rows are kept in an array one slot longer, so a null always
      * follows the last row.
      */
     public static String[] readLinesFromUrl(String pURLPath,int numberOfLines,MPApplet mpApplet) throws Exception
     {
          DataURL dataURL     = null;
          String  arrayString[] = new String[numberOfLines + 1];
          String  temp         = null;

          dataURL = new DataURL(pURLPath,null);
          dataURL.setDisplayInterface(mpApplet);

          if(!dataURL.executeURL())
          {
              mpApplet.showStatus.setMessage(dataURL.errMsg);
              return  null;
          }
          String values = dataURL.GetValues(); //get values from data URL

          if(isIndicesSearch)
          {
              StringParser sp = new StringParser();
              arrayString = sp.parseString(values,"\n");
              return arrayString;
          }
          int j = 0;
          while(j<numberOfLines && values != null)                                  // break each line
          {
              // Takes one line with its "\n"; when no "\n" remains, indexOf gives -1, temp is
              // empty and the loop stops, so a last line without a newline is not read.
              temp = values.substring(0,values.indexOf("\n")+1);        // get one line
              values = values.substring(values.indexOf("\n") + 1);
              // A blank line or the text "No Usersets" ends the rows and leaves null in that slot;
              // for "A\nB\n\nC\n" only A and B are returned.
              if(temp.trim().length() > 0)
              {
                  arrayString[j] = temp.trim();
                  if(arrayString[j].equalsIgnoreCase("No Usersets"))
                  {
                      arrayString[j] = null;
                      break;
                  }
              }
              else
              {
                  arrayString[j] = null;
                  break;
              }
              j++;
          }
          // j reaches numberOfLines only when every slot was filled. With ten rows asked for and
          // twelve sent, slots 0 to 9 hold rows and slot 10 is null.
          if(j == arrayString.length - 1)
          {
              arrayString[j] = null;
          }
          return arrayString;
     }

     /**
      * Refills the list for a ticker or technicals lookup. Returns true when the dialog is
      * finished: either isOK picked a single row, or no row came back and isError is set. Returns
      * false after a read exception or when rows are left for the user to choose.
      */
     public boolean fillList(String urlString,int numberOfLines)
     {
          list.removeAll();
          int i;
          String[] arrayString;
          try
          {
               arrayString = readLinesFromUrl(urlString,numberOfLines, mpApplet);
          }
          catch(Exception e)
          {
               isError = true;
               error = e.getMessage();
               // Tells whether user sets or ticker codes failed and shows the URL used.
               showStatus.setMessage("Error in loading " + (( userSet == true ) ? "userSets" : "Ticker codes") + " : " + urlString);
               return false;
          }
          if(arrayString != null && arrayString[0] != null)
          {
              // Rows are trimmed, and rows already in tickerMap are selected again so that picks
              // made on other pages or before a Find stay marked. Index i matches the list
              // position because outside indices mode no blank rows are stored.
              for(i=0; i< arrayString.length && arrayString[i]!=null; i++)
              {
                  if(arrayString[i].trim().length()>0)
                  {
                       list.add(arrayString[i].trim());
                       if(tickerMap != null && tickerMap.containsKey(arrayString[i].trim()))
                       {
                           list.select(i);
                       }
                  }
              }
          
              // With exactly one row, isError is cleared; once count is above zero isOK is also
              // cleared, so paging onto a single row keeps the dialog open.
              if(arrayString[1] == null)
              {
                  isError  = false;

                  if(count != 0)
                  {
                      isOK = false;
                  }
              }

              // The only row becomes the result and the dialog closes.
              if(isOK && (arrayString[1] == null || arrayString[0] == null))
              {
                  this.selectedRow = list.getItem(0);
                  dispose();
                  return true;
              }
              else
              {
                  if(list.getItemCount() > 0)
                  {
                      list.requestFocus();
                  }
                  return false;
              }
          }
          else
          {
              // A null array or missing first row counts as an error, and the dialog reports
              // itself finished.
              isError = true;
              return true;
          }
     }

     /**
      * Refills the list for a user-set lookup, adding a searchBy parameter taken from the Search
      * By entry at index searchBy and storing it in SearchBy. Rows are added untrimmed and not
      * reselected. Unlike the other overload, an empty result returns false, a failed read posts
      * no status message, and paging never clears isOK.
      */
     public boolean fillList(String urlString,int numberOfLines,int searchBy)
     {
          int i;
          String[] arrayString;
          String strSearchBy  = "";

          strSearchBy = choice.getItem(searchBy).trim();
          this.SearchBy = strSearchBy;
          list.removeAll();
          try
          {
               urlString = urlString + "&searchBy=" + URLEncoder.encode(strSearchBy);
               arrayString = readLinesFromUrl(urlString,numberOfLines,mpApplet);
          }
          catch(Exception e)
          {
               isError = true;
               error = e.getMessage();
               return false;
          }
          if(arrayString != null && arrayString[0] != null)
          {
              for(i=0; i< arrayString.length && arrayString[i]!=null; i++)
              {
                  if(arrayString[i].trim().length()>0)
                  list.add(arrayString[i]);
              }
              String st = arrayString[1];
              if(isOK && (arrayString[1] == null || arrayString[0] == null))
              {
                  this.selectedRow = list.getItem(0);
                  dispose();
                  return true;
              }
              else
              {
                  if(list.getItemCount() > 0)
                  {
                      list.requestFocus();
                  }
                  return false;
              }
          }
          else
          {
              isError = true;
              return false;
          }
     }

     public String getSelectedRow()
     {
          return this.selectedRow;
     }

     public String getErrorString()
     {
          return error;
     }
     public void setOkFind(boolean isOK)
     {
     }

     /**
      * Matches every command ignoring case, which lets keyPressed and itemStateChanged send "Ok",
      * "Find" or "Cancel" in any case; each call first resets the applet's window timer.
      */
     public void actionPerformed(ActionEvent aE)
     {
          if(mpApplet != null)
          {
               mpApplet.windowManager.resetTimer();
          }
          // Takes the exchange chosen in the drop-down so Find, Previous and Next query it.
          if(!mpApplet.receiveParams.UMCKeyOn && userSet)
          {
               this.Exchg = choiceExchange.getSelectedItem();
          }
          if(aE.getActionCommand().equalsIgnoreCase("cancel"))
          {
               this.selectedRow  = null;
               this.dispose();
               // For technicals, focus goes back to the window manager's last selected object.
               if(technicals)
               mpApplet.windowManager.requestFocusOnLastSelectedObject();
          }

          if(aE.getActionCommand().equalsIgnoreCase("ok"))
          {
               // User sets and technicals return the single selected row, or null when none is
               // selected; plain lookups first store this page's picks in tickerMap and then
               // return every stored ticker joined by commas.
               if(technicals || userSet)
               this.selectedRow  = list.getSelectedItem();
               else
               {
                    selectedItemsinList();
                    this.selectedRow  = getSelectedTickers();
               }
               this.dispose();
               if(technicals)
               mpApplet.windowManager.requestFocusOnLastSelectedObject();
          }

          if(aE.getActionCommand().equalsIgnoreCase("find"))
          {
              // Find queries again with the typed text, encoded; when pre-validation is TRUE the
              // same text is also sent as OriginalSearchString, otherwise that parameter stays
              // empty.
              String tmpString = text.getText().trim();
              if(tmpString == null)
              {
                  tmpString = "";
              }
              tmpString = URLEncoder.encode(tmpString);
              preValidTick = mpApplet.preValidateTicker() + "";
              preValidTick.trim();
              if(preValidTick.equalsIgnoreCase("TRUE"))
              {
                  tmpString = this.urlString + "Exchange=" + this.Exchg + "&Direction=LIKE" + "&searchString=" + tmpString + "&maxRows=10" + (searchMode != null ? "&SearchMode=" + URLEncoder.encode(searchMode) : "") + "&OriginalSearchString=" + tmpString + "&preValidateTicker=" + preValidTick;
              }
              else
              {
                  tmpString = this.urlString + "Exchange=" + this.Exchg + "&Direction=LIKE" + "&searchString=" + tmpString + "&maxRows=10" + (searchMode != null ? "&SearchMode=" + URLEncoder.encode(searchMode) : "") + "&OriginalSearchString=" + "&preValidateTicker=" + preValidTick;
              }

              // Adds the same segment or F&O flag as the constructor.
              tmpString = tmpString + segmentParam();

              if(userSet)
              {
                  fillList(tmpString,10,choice.getSelectedIndex());
              }
              else
              {
                  // Picks on the current page go into tickerMap before fillList clears the list,
                  // so they are reselected if those rows come back.
                  if(!technicals)
                  {
                      selectedItemsinList();
                  }
                  fillList(tmpString,10);
              }
              // searchString is updated only after the refill; Previous and Next send it as
              // OriginalSearchString.
              searchString = text.getText().trim();
          }

          if(aE.getActionCommand().equalsIgnoreCase("previous"))
          {
              // Every page move counts, which stops fillList from picking a single row on its own.
              count++;
              String tmpString = searchString;
              // Previous anchors on the first row shown and asks for rows at or before it with
              // Direction=<=; with an empty list no request is made.
              String tmpString1 = list.getItemCount() > 0 ? list.getItem(0) : null;
              if(tmpString1 != null && tmpString1.length() > 0)
              {
                  // With removeBracesInGetTicker on, the anchor is cut down to the key the mode
                  // searches on. For a row "X (Y-Z)": Name or ScripName gives "Y" (between the
                  // first "(" and the last "-"), ScripCode gives "Z" (between the last "-" and the
                  // last ")"), and any other mode gives "X" (before the first "(").
                  if(com.belmebex.mp2kmobile.MPApplet.ParametersInfo.removeBracesInGetTicker && searchMode != null)
                  {
                      if(searchMode.equalsIgnoreCase("Name") || searchMode.equalsIgnoreCase("ScripName"))
                      {
                          if(tmpString1.lastIndexOf("(") != -1 && tmpString1.indexOf("-") != -1)
                          {
                              tmpString1 = tmpString1.substring(tmpString1.indexOf("(") + 1,tmpString1.lastIndexOf("-")).trim();
                          }
                      }
                      else if(searchMode.equalsIgnoreCase("ScripCode"))
                      {
                          if(tmpString1.lastIndexOf(")") != -1 && tmpString1.indexOf("-") != -1)
                          {
                              tmpString1 = tmpString1.substring(tmpString1.lastIndexOf("-") + 1,tmpString1.lastIndexOf(")")).trim();
                          }
                      }
                      else
                      {
                          if(tmpString1.lastIndexOf("(") != -1)
                          {
                              tmpString1 = tmpString1.substring(0,tmpString1.indexOf("(")).trim();
                          }
                      }
                  }
                  tmpString1 = URLEncoder.encode(tmpString1);
                  tmpString = URLEncoder.encode(tmpString);
                  preValidTick = mpApplet.preValidateTicker() + "";
                  preValidTick.trim();
                  // Same rule as Find: the earlier search text goes into OriginalSearchString only
                  // when pre-validation is TRUE.
                  if(preValidTick.equalsIgnoreCase("TRUE"))
                  {
                      tmpString1 = this.urlString + "Exchange=" + this.Exchg + "&searchString=" + tmpString1 + "&maxRows=10" + "&Direction=<=" + (searchMode != null ? "&SearchMode=" + URLEncoder.encode(searchMode) : "") + "&OriginalSearchString=" + tmpString + "&preValidateTicker=" + preValidTick;
                  }
                  else
                  {
                      tmpString1 = this.urlString + "Exchange=" + this.Exchg + "&searchString=" + tmpString1 + "&maxRows=10" + "&Direction=<=" + (searchMode != null ? "&SearchMode=" + URLEncoder.encode(searchMode) : "") + "&OriginalSearchString=" + "&preValidateTicker=" + preValidTick;
                  }

                  tmpString1 = tmpString1 + segmentParam();

                  if(userSet)
                  {
                      fillList(tmpString1,10,choice.getSelectedIndex());
                  }
                  else
                  {
                      if(!technicals)
                      {
                          selectedItemsinList();
                      }
                      fillList(tmpString1,10);
                  }
              }
              else
              {
                  return;
              }
          }

          if(aE.getActionCommand().equalsIgnoreCase("next"))
          {
              count++;
              int i = list.getItemCount();
              String tmpString = searchString;
              // Next anchors on the last row shown; unlike Previous, its query carries no
              // Direction parameter, and an empty list makes no request.
              String tmpString1 = i > 0 ? list.getItem(i - 1) : null;
              if(tmpString1 != null && tmpString1.length() > 0)
              {
                  // The anchor is cut down by the same rules as in Previous.
                  if(com.belmebex.mp2kmobile.MPApplet.ParametersInfo.removeBracesInGetTicker && searchMode != null)
                  {
                      if(searchMode.equalsIgnoreCase("Name") || searchMode.equalsIgnoreCase("ScripName"))
                      {
                          if(tmpString1.lastIndexOf("(") != -1 && tmpString1.indexOf("-") != -1)
                          {
                              tmpString1 = tmpString1.substring(tmpString1.indexOf("(") + 1,tmpString1.lastIndexOf("-")).trim();
                          }
                      }
                      else if(searchMode.equalsIgnoreCase("ScripCode"))
                      {
                          if(tmpString1.lastIndexOf(")") != -1 && tmpString1.indexOf("-") != -1)
                          {
                              tmpString1 = tmpString1.substring(tmpString1.lastIndexOf("-") + 1,tmpString1.lastIndexOf(")")).trim();
                          }
                      }
                      else
                      {
                          if(tmpString1.lastIndexOf("(") != -1)
                          {
                              tmpString1 = tmpString1.substring(0,tmpString1.indexOf("(")).trim();
                          }
                      }
                  }

                  tmpString1 = URLEncoder.encode(tmpString1);
                  tmpString = URLEncoder.encode(tmpString);
                  preValidTick = mpApplet.preValidateTicker() + "";
                  preValidTick.trim();
                  if(preValidTick.equalsIgnoreCase("TRUE"))
                  {
                      tmpString1 = this.urlString + "Exchange=" + this.Exchg + "&searchString=" + tmpString1 + "&maxRows=10" + (searchMode != null ? "&SearchMode=" + URLEncoder.encode(searchMode) : "") + "&OriginalSearchString=" + tmpString + "&preValidateTicker=" + preValidTick;
                  }
                  else
                  {
                      tmpString1 = this.urlString + "Exchange=" + this.Exchg + "&searchString=" + tmpString1 + "&maxRows=10" + (searchMode != null ? "&SearchMode=" + URLEncoder.encode(searchMode) : "") + "&OriginalSearchString=" + "&preValidateTicker=" + preValidTick;
                  }

                  tmpString1 = tmpString1 + segmentParam();

                  if(userSet)
                  {
                      fillList(tmpString1,10,choice.getSelectedIndex());
                  }
                  else
                  {
                      if(!technicals)
                      {
                          selectedItemsinList();
                      }
                      fillList(tmpString1,10);
                  }
              }
              else
              {
                  return;
              }
          }
     }
     /**
      * Brings tickerMap in line with the current page: every row shown is removed first, then each
      * selected row is put back with the value 1. Rows from other pages keep their state, so the
      * map collects picks across Find, Previous and Next.
      */
     public void selectedItemsinList()
     {
          String[] tickerArray = null;
          String[] allItems = list.getItems();

          if(allItems != null)
          {
               for(int i = 0;i < allItems.length;i++)
               {
                    if(tickerMap.containsKey(allItems[i]))
                    {
                         tickerMap.remove(allItems[i]);
                    }
               }
          }
          tickerArray = list.getSelectedItems();

          if(tickerMap != null)
          {
               for(int i = 0;i < tickerArray.length;i++)
               {
                    tickerMap.put(tickerArray[i]  ,new Integer(1));
               }
          }
     }
     /**
      * Joins every key of tickerMap with commas and drops the trailing comma; keys A and B give
      * "A,B" or "B,A", because Hashtable order is not fixed. An empty map gives an empty string.
      */
     public String getSelectedTickers()
     {
          Enumeration element  = null;
          String returnStr     = "",tmp = null;

          element = tickerMap.keys();
          if(element == null)
          {
               return null;
          }
          while(element.hasMoreElements())
          {
               tmp = (String)element.nextElement();
               returnStr += tmp + ",";
          }
          if(returnStr != null && returnStr.trim().length() > 0)
          {
               returnStr = returnStr.substring(0,returnStr.length() - 1);
          }
          return returnStr;
     }
     /**
      * Maps keys onto the button commands: Enter in the text field runs Find, Enter in the list
      * runs OK, Escape from any component with this listener cancels, Enter on a focused button
      * runs its command, and Ctrl+F1 opens the User Sets help. Only the first matching branch
      * runs.
      */
     public void keyPressed(KeyEvent kE)
     {
          if(mpApplet != null)
          {
               mpApplet.windowManager.resetTimer();
          }
          if(kE.getSource() == text && kE.getKeyCode() == KeyEvent.VK_ENTER)
          {
               actionPerformed(new ActionEvent(text, ActionEvent.ACTION_PERFORMED,"Find"));
          }
          else if(kE.getSource() == list && kE.getKeyCode() == KeyEvent.VK_ENTER)
          {
               actionPerformed(new ActionEvent(text, ActionEvent.ACTION_PERFORMED,"Ok"));
          }
          else if(kE.getKeyCode() == KeyEvent.VK_ESCAPE)
          {
               actionPerformed(new ActionEvent(text, ActionEvent.ACTION_PERFORMED,"Cancel"));
          }
          else if(kE.getSource() == select && kE.getKeyCode() == KeyEvent.VK_ENTER)
          {
               actionPerformed(new ActionEvent(select, ActionEvent.ACTION_PERFORMED,"ok"));
          }
          else if(kE.getSource() == cancel && kE.getKeyCode() == KeyEvent.VK_ENTER)
          {
               actionPerformed(new ActionEvent(cancel, ActionEvent.ACTION_PERFORMED,"Cancel"));
          }
          else if(kE.getSource() == previous && kE.getKeyCode() == KeyEvent.VK_ENTER)
          {
               actionPerformed(new ActionEvent(previous, ActionEvent.ACTION_PERFORMED,"previous"));
          }
          else if(kE.getSource() == next && kE.getKeyCode() == KeyEvent.VK_ENTER)
          {
               actionPerformed(new ActionEvent(next, ActionEvent.ACTION_PERFORMED,"next"));
          }
          else if(kE.getSource() == find && kE.getKeyCode() == KeyEvent.VK_ENTER)
          {
               actionPerformed(new ActionEvent(find, ActionEvent.ACTION_PERFORMED,"find"));
          }
          else if(kE.getKeyCode() == KeyEvent.VK_F1 && kE.isControlDown())
          {
               mpApplet.openHelp("User Sets");

               return;
          }
     }
     public void keyTyped(KeyEvent kE)
     {
     }
     public void keyReleased(KeyEvent kE)
     {
     }

     /**
      * Switching the user set or the exchange runs a Find with the text now in the field, so the
      * list follows the new choice at once.
      */
     public void itemStateChanged(ItemEvent iE)
     {
          if(iE.getSource() == choice)
          {
               ActionEvent aE = new ActionEvent(iE.getSource(),ActionEvent.ACTION_PERFORMED,"find");
               actionPerformed(aE);
          }
          if(iE.getSource() == choiceExchange)
          {
               ActionEvent aE = new ActionEvent(iE.getSource(),ActionEvent.ACTION_PERFORMED,"find");
               actionPerformed(aE);
          }
          if(mpApplet != null)
          {
              mpApplet.windowManager.resetTimer();
          }
     }

     public String getTickerList()
     {
          return null;
     }

     /**
      * SPREAD takes precedence over isFAndO, and a null segment falls through to the isFAndO
      * check: "SPREAD" gives "&isFAndO=SPREAD", otherwise isFAndO true gives "&isFAndO=true" and
      * false gives "".
      */
     private String segmentParam()
     {
          return (segmentAccount != null && segmentAccount.equalsIgnoreCase("SPREAD")) ? "&isFAndO=SPREAD" : (isFAndO ? "&isFAndO=" + isFAndO : "");
     }

     /**
      * SearchBy is set only by the user-set fillList; in other modes it stays null.
      */
     public String getSearchBy()
     {
          return this.SearchBy.trim();
     }

     public boolean isSelected()
     {
          return this.isSelected;
     }

     public boolean isErrorOccured()
     {
          return this.isError;
     }

     /**
      * Can return false for a dialog built with isOK true, because fillList clears it after paging
      * onto a single row.
      */
     public boolean isOkFind()
     {
          return this.isOK;
     }

     /**
      * choiceExchange exists only in user-set dialogs with UMCKeyOn off.
      */
     public String getExchangeName()
     {
          return choiceExchange.getSelectedItem();
     }
}
