/*
 * Shows a modal AWT dialog where the user pages through ticker keys from the applet's feed
 * processor, or user-set names from its master loader, in pages of up to ten, and picks one or
 * more. Both constructors build the same layout, choose ticker or user-set mode from the userSet
 * flag and load a first page through the matching fillList overload. Previous and Next reuse the
 * first or last visible entry as the new search key. In plain ticker mode, selections are copied
 * into tickerMap before every refill so picks survive paging, and OK joins that map's keys; the
 * other modes return the single selected list item. Button, key-press and choice events also reset
 * the window manager's timer.
 */
package com.belmebex.ui.grid;

import com.belmebex.mp2kmobile.MPApplet;
import com.belmebex.mp2kmobile.ShowStatus;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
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
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Callers read the outcome through the getters once the modal dialog has closed.
 */
public class SelectRowMem extends Dialog implements SelectRow, ActionListener, KeyListener, ItemListener {
    /**
     * Stays null until OK is pressed. It then holds the comma-joined ticker keys in plain ticker
     * mode, or the single selected list item otherwise, which AWT reports as null when no item is
     * selected.
     */
    private String selectedRow = null;
    private TextField text;
    private List list;
    private Button select, cancel, find, next, previous;
    private String error;
    /**
     * Both fillList overloads stop without touching the list while this is true; nothing in this
     * class sets it.
     */
    public boolean isError = false;
    /**
     * Holds the same constructor value as exchange; searches read exchange, not this field.
     */
    private String Exchg;
    private Choice choiceExchange = null, choice = null;
    /**
     * userSet picks user-set mode; technicals turns off the multi-select and tickerMap handling of
     * plain ticker mode.
     */
    private boolean userSet = false, technicals = false;
    private ShowStatus showStatus = null;
    public String searchString, exchange = null;
    /**
     * Created only when neither userSet nor technicals is set. Its keys are every ticker selected
     * on any page so far, and its values are always 1.
     */
    public Hashtable tickerMap = null;
    private MPApplet mpApplet = null;
    /**
     * Only "Scrip ID" and "Name" page through findTickers; any other mode makes the ticker
     * fillList do a single lookup. The first constructor keeps this default.
     */
    private String SearchBy = "Scrip ID";
    /**
     * Only stored and reported back by isOkFind; nothing else in the dialog reads it.
     */
    private boolean isOK = false;

    /**
     * Builds the dialog with the default search mode; in plain ticker mode, multiple selection
     * depends on the tickerFindMultipleSelection parameter.
     */
    public SelectRowMem(Frame parent, String urlSource, String Exchg, String searchString, boolean userSet, MPApplet mpApplet, String userSets, boolean technicals, boolean isOk) {
        super(parent, (userSet) ? "User Sets" : "Ticker Look Up", true);
        this.mpApplet = mpApplet;
        this.userSet = userSet;
        this.technicals = technicals;
        this.searchString = searchString;
        this.exchange = Exchg;
        StringTokenizer st = null;
        setOkFind(isOk);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent wE) {
                dispose();
            }
        });

        this.Exchg = Exchg;
        this.showStatus = mpApplet.showStatus;
        setSize(400, 220);
        setModal(true);
        setResizable(false);


        // Only plain ticker mode keeps selections across pages, so only it needs the map.
        if (!userSet) {
            if (!technicals)
                tickerMap = new Hashtable();
        }  // end if

        Panel p1 = new Panel(new BorderLayout());
        Panel p2 = new Panel(new BorderLayout());
        Panel p3 = new Panel(new BorderLayout());
        Panel p4 = new Panel(new BorderLayout());
        Panel p5 = new Panel(new GridLayout(2, 1));
        Panel p6 = new Panel(new GridLayout(3, 1));

        setLayout(new BorderLayout());
        text = new TextField(50);
        text.addKeyListener(this);
        list = new List(8);
        list.addKeyListener(this);

        p3.add(list, BorderLayout.SOUTH);
        p4.add(text, BorderLayout.SOUTH);

        list.requestFocus();
        if (!userSet) {
            if (!technicals) {

                if (MPApplet.ParametersInfo.tickerFindMultipleSelection) {
                    list.setMultipleMode(true);
                }
            }
        }  // end if

        list.addActionListener(this);

        // The exchange choice appears only for user sets when UMCKeyOn is off; getExchangeName
        // depends on it existing.
        if (!mpApplet.receiveParams.UMCKeyOn && userSet) {
            Panel p9 = new Panel(new GridLayout(1, 3));
            p9.add(new Label("Select Ticker"));
            p9.add(new Label("Exchange"));
            choiceExchange = new Choice();
            choiceExchange.removeAll();
            choiceExchange.addItem("BSE");
            choiceExchange.addItem("NSE");
            choiceExchange.select(Exchg);
            choiceExchange.addItemListener(this);


            p9.add(choiceExchange);
            p3.add(p9, BorderLayout.CENTER);
        } // end if
        else {
            p3.add(new Label("Select Ticker :"), BorderLayout.NORTH);
        }   // end else    

        p1.add(p3, BorderLayout.NORTH);
        add(p1, BorderLayout.WEST);
        add(p2, BorderLayout.EAST);

        // Search By lists the '^'-separated category names from userSets, trimmed; its selected
        // index later chooses the category passed to findUserSets.
        if (userSet) {
            Panel p8 = new Panel(new BorderLayout());
            p8.add(new Label("Search By :"), BorderLayout.WEST);
            choice = new Choice();
            st = new StringTokenizer(userSets, "^");
            while (st.hasMoreTokens())
                choice.add(st.nextToken().trim());

            p8.add(choice, BorderLayout.CENTER);
            p4.add(p8, BorderLayout.CENTER);
        } // end if  
        else {
            p4.add(new Label("Search Ticker :"), BorderLayout.NORTH);
        }   // end else

        p1.add(p4, BorderLayout.SOUTH);
        select = new Button("OK");
        cancel = new Button("Cancel");


        find = new Button("Find");
        previous = new Button("Previous");
        next = new Button("Next");


        select.addActionListener(this);
        find.addActionListener(this);
        cancel.addActionListener(this);
        next.addActionListener(this);
        previous.addActionListener(this);

        p5.add(select);
        p5.add(cancel);
        p2.add(p5, BorderLayout.NORTH);

        p6.add(previous);
        p6.add(next);
        p6.add(find);
        p2.add(p6, BorderLayout.SOUTH);
        // User-set mode starts with the first category; ticker mode starts at the given search
        // string.
        if (userSet) {
            fillList(searchString, 10, 0);
        }

        else {
            fillList(searchString, 10);
        }

    }

    /**
     * Same as the first constructor, except that SearchBy comes from searchMode and plain ticker
     * mode always allows multiple selection, whatever tickerFindMultipleSelection says.
     */
    public SelectRowMem(Frame parent, String urlSource, String Exchg, String searchString, boolean userSet, MPApplet mpApplet, String userSets, boolean technicals, String searchMode, boolean isOk) {
        super(parent, (userSet) ? "User Sets" : "Ticker Look Up", true);
        this.mpApplet = mpApplet;
        this.userSet = userSet;
        this.technicals = technicals;
        this.searchString = searchString;
        this.SearchBy = searchMode;
        setOkFind(isOk);
        this.exchange = Exchg;
        StringTokenizer st = null;
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent wE) {
                dispose();
            }
        });

        this.Exchg = Exchg;
        this.showStatus = mpApplet.showStatus;
        setSize(400, 220);
        setModal(true);
        setResizable(false);


        if (!userSet) {
            if (!technicals)
                tickerMap = new Hashtable();
        }  // end if

        Panel p1 = new Panel(new BorderLayout());
        Panel p2 = new Panel(new BorderLayout());
        Panel p3 = new Panel(new BorderLayout());
        Panel p4 = new Panel(new BorderLayout());
        Panel p5 = new Panel(new GridLayout(2, 1));
        Panel p6 = new Panel(new GridLayout(3, 1));

        setLayout(new BorderLayout());
        text = new TextField(50);
        text.addKeyListener(this);
        list = new List(8);
        list.addKeyListener(this);

        p3.add(list, BorderLayout.SOUTH);
        p4.add(text, BorderLayout.SOUTH);

        list.requestFocus();
        if (!userSet) {
            if (!technicals)
                list.setMultipleMode(true);
        }  // end if

        list.addActionListener(this);

        if (!mpApplet.receiveParams.UMCKeyOn && userSet) {
            Panel p9 = new Panel(new GridLayout(1, 3));
            p9.add(new Label("Select Ticker"));
            p9.add(new Label("Exchange"));
            choiceExchange = new Choice();
            choiceExchange.removeAll();
            choiceExchange.addItem("BSE");
            choiceExchange.addItem("NSE");
            choiceExchange.select(Exchg);
            choiceExchange.addItemListener(this);


            p9.add(choiceExchange);
            p3.add(p9, BorderLayout.CENTER);
        } // end if
        else {
            p3.add(new Label("Select Ticker :"), BorderLayout.NORTH);
        }   // end else    

        p1.add(p3, BorderLayout.NORTH);
        add(p1, BorderLayout.WEST);
        add(p2, BorderLayout.EAST);

        if (userSet) {
            Panel p8 = new Panel(new BorderLayout());
            p8.add(new Label("Search By :"), BorderLayout.WEST);
            choice = new Choice();
            st = new StringTokenizer(userSets, "^");
            while (st.hasMoreTokens())
                choice.add(st.nextToken().trim());

            p8.add(choice, BorderLayout.CENTER);
            p4.add(p8, BorderLayout.CENTER);
        } // end if  
        else {
            p4.add(new Label("Search Ticker :"), BorderLayout.NORTH);
        }   // end else

        p1.add(p4, BorderLayout.SOUTH);
        select = new Button("OK");
        cancel = new Button("Cancel");


        find = new Button("Find");
        previous = new Button("Previous");
        next = new Button("Next");


        select.addActionListener(this);
        find.addActionListener(this);
        cancel.addActionListener(this);
        next.addActionListener(this);
        previous.addActionListener(this);

        p5.add(select);
        p5.add(cancel);
        p2.add(p5, BorderLayout.NORTH);

        p6.add(previous);
        p6.add(next);
        p6.add(find);
        p2.add(p6, BorderLayout.SOUTH);
        if (userSet) {
            fillList(searchString, 10, 0);
        }

        else {
            fillList(searchString, 10);
        }

    }

    /**
     * Returns a page of abs(numberOfLines)+1 slots, or null when the lookup yields no key. A
     * positive count takes up to that many keys from the GTE iterator and leaves the last slot
     * null. A negative count puts searchString in slot abs(n)-1 and fills the slots before it
     * backwards; e.g. n=-10 with three keys fills slots 6 to 8, leaving 0 to 5 and 10 null.
     */
    private String[] findTickers(String searchString, int numberOfLines) {
        int sizeOfArray = Math.abs(numberOfLines);
        String arrayString[] = new String[sizeOfArray + 1];
        Iterator iterator = null;
        String UMC = null;
        java.util.List v = new ArrayList();
        int count = 0;
        int noOfScrip = 0;
        if (numberOfLines >= 0) {
            iterator = mpApplet.feedProcessor.findCashUMCKeysGTE(exchange, searchString);
        } else {
            iterator = mpApplet.feedProcessor.findCashUMCKeysLT(exchange, searchString);
            // The search key itself closes a backward page, so Previous keeps the old first entry
            // as the last row.
            sizeOfArray--;
            arrayString[sizeOfArray] = searchString;
        }
        while (numberOfLines >= 0 && iterator.hasNext()) {
            UMC = (String) iterator.next();
            if (count < arrayString.length - 1) {
                arrayString[count++] = UMC;
                noOfScrip++;
            } else {
                break;
            }

        }
        // The backward iterator is drained completely because only its final entries are kept.
        while (numberOfLines < 0 && iterator.hasNext()) {
            UMC = (String) iterator.next();
            v.add(UMC);
            count++;
            noOfScrip++;
        }
        // Pairs the highest free slot with the last key collected and walks down until either the
        // slots or the keys run out.
        while (sizeOfArray >= 1 && numberOfLines < 0 && count >= 1) {
            sizeOfArray--;
            count--;
            arrayString[sizeOfArray] = (String) v.get(count);
        }
        // Counts only iterator keys, so a backward page with nothing before the key returns null
        // and the list stays as it was, even though searchString sits in the array.
        if (noOfScrip <= 0)
            return null;
        return arrayString;
    }

    /**
     * Used for search modes other than Scrip ID and Name. It looks up one scrip ID for the
     * searchString field, the value given at construction rather than the typed text. It appends
     * that ID without clearing the list and disables Previous, Next and Find.
     */
    private void advanceSearch() {

        String scripID = mpApplet.getScripID(exchange, searchString);
        if (scripID != null)
            list.add(scripID);
        if (list.getItemCount() > 0)
            list.requestFocus();
        previous.setEnabled(false);
        next.setEnabled(false);
        find.setEnabled(false);
    }


    /**
     * Always returns false. In the paged modes it rebuilds the list from findTickers and reselects
     * entries already in tickerMap, so picks from earlier pages show as selected again when their
     * page returns.
     */
    public boolean fillList(String searchString, int numberOfLines) {

        if (!(SearchBy.equalsIgnoreCase("Scrip ID") || SearchBy.equalsIgnoreCase("Name"))) {
            advanceSearch();
            return false;
        }
        String arrayString[] = findTickers(searchString, numberOfLines);

        // A null page leaves the current entries untouched.
        if (arrayString == null || isError) {
            return false; // something went wrong, do nothing
        } // end if
        else {
            list.removeAll();
            // Skips null slots, such as the empty leading slots of a backward page that
            // had fewer keys than requested.
            for (int i = 0; i < arrayString.length; i++) {
                if (arrayString[i] == null)
                    continue;
                list.add(arrayString[i]);
                if (tickerMap != null) {
                    if (tickerMap.containsKey(arrayString[i])) {
                        list.select(list.getItemCount() - 1);
                    } // end if
                } // end if
            }  // end for
            if (list.getItemCount() > 0)
                list.requestFocus();
        }  // end else
        return false;
    }  // end method 

    /**
     * Uses the same paging scheme as findTickers, over user-set names of the given category for
     * this exchange. Returns null when there is no master loader or no names.
     */
    private String[] findUserSets(String category, String searchString, int numberOfLines) {
        int sizeOfArray = Math.abs(numberOfLines);
        String arrayString[] = new String[sizeOfArray + 1];
        Iterator iterator = null;
        String userSet = null;
        java.util.List v = new ArrayList();
        int p;
        int count = 0;
        int noOfUserset = 0;
        if (mpApplet.masterLoader == null) {
            return null;
        }
        if (numberOfLines >= 0) {
            iterator = mpApplet.masterLoader.findUserSetListGTE(category, searchString, exchange);
        } else {
            iterator = mpApplet.masterLoader.findUserSetListLT(category, searchString, exchange);
            sizeOfArray--;
            arrayString[sizeOfArray] = searchString;
        }
        while (numberOfLines >= 0 && iterator.hasNext()) {
            userSet = (String) iterator.next();
            // With exchange-wise user sets, everything up to and including the first '!' is
            // dropped; e.g. "A!Growth" becomes "Growth". Names without '!' pass through unchanged.
            if (mpApplet.masterLoader.isExchangeWiseUsersets && (p = userSet.indexOf("!")) != -1) {
                userSet = userSet.substring(p + 1);
            }
            if (count < arrayString.length - 1) {
                arrayString[count++] = userSet;
                noOfUserset++;
            } else {
                break;
            }

        }

        while (numberOfLines < 0 && iterator.hasNext()) {
            userSet = (String) iterator.next();
            if (mpApplet.masterLoader.isExchangeWiseUsersets && (p = userSet.indexOf("!")) != -1) {
                userSet = userSet.substring(p + 1);
            }
            v.add(userSet);
            count++;
            noOfUserset++;
        }
        while (sizeOfArray >= 1 && numberOfLines < 0 && count >= 1) {
            sizeOfArray--;
            count--;
            arrayString[sizeOfArray] = (String) v.get(count);
        }
        if (noOfUserset <= 0)
            return null;
        else
            return arrayString;
    }

    /**
     * Rebuilds the list with the user sets of the category at index searchBy in the Search By
     * choice, which only exists in user-set mode. Always returns false and keeps no selection
     * across pages.
     */
    public boolean fillList(String searchString, int numberOfLines, int searchBy) {
        String arrayString[] = (String[]) null;
        String category = choice.getItem(searchBy).trim();
        arrayString = findUserSets(category, searchString, numberOfLines);
        if (arrayString == null || isError) {
            return false; // something went wrong, do nothing
        } // end if
        else {
            list.removeAll();
            for (int i = 0; i < arrayString.length; i++) {
                if (arrayString[i] == null)
                    continue;
                list.add(arrayString[i]);
            }  // end for
            if (list.getItemCount() > 0)
                list.requestFocus();
        }  // end else
        return false;
    }  // end method 

    public String getSelectedRow() {
        return selectedRow;
    }

    public void setOkFind(boolean isOk) {
        isOK = isOk;
    }

    /**
     * Expands the chosen user set into its '^'-separated ticker keys and rebuilds each as
     * "key^key^exchange!code#", falling back to the key when no exchange code is found; e.g. key K
     * on NSE without a code becomes "K^K^NSE!K#". It reads selectedRow and the Search By choice,
     * so it belongs after OK in user-set mode.
     */
    public String getTickerList() {
        String tickerList = mpApplet.masterLoader.getTickerList(choice.getSelectedItem(), selectedRow, exchange);
        StringTokenizer st = new StringTokenizer(tickerList, "^");
        String scripCode, umcKey, returnString = "";
        while (st.hasMoreTokens()) {
            umcKey = st.nextToken();
            scripCode = mpApplet.getExchangeCode(umcKey, exchange);
            returnString = returnString + umcKey + "^" + umcKey;
            returnString = returnString + "^" + exchange + "!" + ((scripCode != null) ? scripCode : umcKey);
            returnString = returnString + "#";
        }

        return returnString;
    }

    public String getErrorString() {
        return error;
    }

    /**
     * Dispatches on the action command, ignoring case; a button's command is its label, and
     * keyPressed passes in synthetic commands. The commands are distinct, so at most one branch
     * runs. A list double-click reports the item text as its command, which normally matches none
     * of them.
     */
    public void actionPerformed(ActionEvent aE) {
        if (mpApplet != null)
            mpApplet.windowManager.resetTimer();
        if (aE.getActionCommand().equalsIgnoreCase("cancel")) {
            dispose();
            // Focus returns to the object the window manager last had selected.
            mpApplet.windowManager.requestFocusOnLastSelectedObject();
        }

        if (aE.getActionCommand().equalsIgnoreCase("ok")) {
            // Current selections are merged into tickerMap first, so OK returns picks from every
            // page visited, not just the visible one.
            if (!userSet && !technicals) {
                selectedItemsinList();
                selectedRow = getSelectedTickers();
            } else {
                selectedRow = list.getSelectedItem();
            }

            dispose();
            mpApplet.windowManager.requestFocusOnLastSelectedObject();
        }

        if (aE.getActionCommand().equalsIgnoreCase("find")) {
            String tmpString = text.getText().trim();
            // An empty field is passed on as the empty string.
            if (tmpString == null || tmpString.length() <= 0) {
                tmpString = "";
            }
            if (userSet) {
                fillList(tmpString, 10, choice.getSelectedIndex());
            } else {
                if (!technicals) {
                    // Picks are recorded before fillList clears the list.
                    selectedItemsinList();
                }
                fillList(tmpString, 10);
            }
        }
        if (aE.getActionCommand().equalsIgnoreCase("previous")) {
            if (list.getItemCount() <= 0)
                return;
            // The first visible entry becomes the key for a backward page, where findTickers
            // places it last.
            String tmpString = list.getItem(0);
            if (tmpString == null || tmpString.length() <= 0)
                return;
            // With removeBracesInGetTicker set, everything from the last '(' on is cut and the
            // rest trimmed before searching; e.g. "ABC (X)" becomes "ABC".
            if (MPApplet.ParametersInfo.removeBracesInGetTicker && tmpString.lastIndexOf("(") != -1) {
                tmpString = tmpString.substring(0, tmpString.lastIndexOf("(")).trim();
            }
            if (userSet) {
                fillList(tmpString, -10, choice.getSelectedIndex());
            } else {
                if (!technicals) {
                    selectedItemsinList();
                }
                fillList(tmpString, -10);
            }
        } // end if
        if (aE.getActionCommand().equalsIgnoreCase("next")) {
            int i = list.getItemCount();
            if (i <= 0)
                return;
            // The last visible entry is the starting key for the forward page.
            String tmpString = list.getItem(i - 1);
            if (tmpString == null || tmpString.length() <= 0)
                return;
            if (MPApplet.ParametersInfo.removeBracesInGetTicker && tmpString.lastIndexOf("(") != -1) {
                tmpString = tmpString.substring(0, tmpString.lastIndexOf("(")).trim();
            }
            if (userSet) {
                fillList(tmpString, 10, choice.getSelectedIndex());
            } else {
                if (!technicals) {
                    selectedItemsinList();
                }
                fillList(tmpString, 10);
            }
        } // end if    
    }  // end method

    /**
     * Adds every currently selected list item to tickerMap; keys are only ever added here. Does
     * nothing outside plain ticker mode.
     */
    public void selectedItemsinList() {
        String tickerArray[] = list.getSelectedItems();
        if (tickerMap != null) {
            for (int i = 0; i < tickerArray.length; i++) {
                tickerMap.put(tickerArray[i], new Integer(1));
            }  // end for
        } // end if
    } // end method

    /**
     * Joins the tickerMap keys with commas, cutting bracketed suffixes as Previous and Next do.
     * The order follows the map's enumeration, not the list. Returns an empty string when nothing
     * was picked, and needs plain ticker mode, where tickerMap exists.
     */
    public String getSelectedTickers() {
        String returnStr = "";
        Enumeration element = tickerMap.keys();
        if (element == null)
            return null;
        String tmp;
        while (element.hasMoreElements()) {
            tmp = (String) element.nextElement();
            if (MPApplet.ParametersInfo.removeBracesInGetTicker && tmp.lastIndexOf("(") != -1) {
                tmp = tmp.substring(0, tmp.lastIndexOf("(")).trim();
            }
            returnStr += tmp + ",";
        } // end while
        // drop the trailing separator
        if (returnStr.length() > 0)
            returnStr = returnStr.substring(0, returnStr.length() - 1);
        return returnStr;
    } // end method

    /**
     * Enter in the search field acts as Find, Enter in the list as OK, and Escape in either as
     * Cancel, all routed through actionPerformed.
     */
    public void keyPressed(KeyEvent kE) {
        if (mpApplet != null)
            mpApplet.windowManager.resetTimer();
        if (kE.getSource() == text && kE.getKeyCode() == KeyEvent.VK_ENTER) {
            actionPerformed(new ActionEvent(text, ActionEvent.ACTION_PERFORMED, "Find"));
        } else if (kE.getSource() == list && kE.getKeyCode() == KeyEvent.VK_ENTER) {
            actionPerformed(new ActionEvent(text, ActionEvent.ACTION_PERFORMED, "Ok"));
        } else if (kE.getKeyCode() == KeyEvent.VK_ESCAPE) {
            actionPerformed(new ActionEvent(text, ActionEvent.ACTION_PERFORMED, "Cancel"));
        } // end else
    }  // end method

    public void keyTyped(KeyEvent kE) {
    }  // end method

    public void keyReleased(KeyEvent kE) {
    }

    /**
     * Changing the exchange choice only resets the timer; searches keep using the exchange given
     * at construction.
     */
    public void itemStateChanged(ItemEvent e) {
        if (mpApplet != null)
            mpApplet.windowManager.resetTimer();
    } // end method

    public String getSearchBy() {
        return SearchBy;
    }

    public boolean isSelected() {
        return false;
    }

    public boolean isOkFind() {
        return isOK;
    }


    /**
     * Reads the exchange choice, which exists only in user-set mode with UMCKeyOn off.
     */
    public String getExchangeName() {
        return (choiceExchange.getSelectedItem());
    }
}
