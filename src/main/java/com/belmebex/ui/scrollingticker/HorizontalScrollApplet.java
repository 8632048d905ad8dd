/*
 * Shows a horizontally scrolling ticker panel, optionally flanked by an exchange chooser and a
 * strip of index labels, and lets a detached ticker frame be dragged around. Callers run
 * initializeTicker first to build the panels, then setScroll or startScroll to create the Scroll
 * engine, and then push quotes through getData. Each getData call builds a delimited text section
 * plus an image section. formatData and formatString split that string into a fixed two-row grid,
 * and makeScrollObject turns each row into a TextObject or ImageObject appended to the shared
 * toScroll. Index updates go to labels looked up in indicesMap, and mouse and window listeners
 * handle double-clicks, dragging and frame closing.
 */
package com.belmebex.ui.scrollingticker;

import com.belmebex.mp2kmobile.DataWindow;
import com.belmebex.mp2kmobile.MPApplet;
import com.belmebex.mp2kmobile.Window;
import com.belmebex.util.dataurl.DataURL;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.JFrame;

public class HorizontalScrollApplet extends Panel implements
        ScrollEvent, ItemListener, MouseListener, WindowListener, MouseMotionListener
{

    /**
     * Toggled on every text row so consecutive text items alternate between the primary and
     * secondary colour pairs.
     */
    boolean flag = true;
    Color BackGround1 = Color.black;
    Color ForeGround1 = Color.white;
    Color BackGround2 = Color.red;
    Color ForeGround2 = Color.white;
    /**
     * Current colour pair chosen by the alternation in makeScrollObject; image rows reuse whatever
     * background the last text row left here.
     */
    Color BackGround = Color.black;
    Color ForeGround = Color.black;
    public String ActionURL;
    String FontName = "ariel";
    int FontSize = 12;
    int FontStyle = Font.BOLD;
    int Delay = 18;
    public int AppletHeight = 22;
    public int AppletWidth = 545;
    int BorderWanted = 1;
    int RefreshSpeed = 1500;
    Color HoverBackGround = Color.green;
    Color HoverForeGround = Color.white;
    int DirectionButtons = 1;
    /**
     * Counts of blanks used to build the two spacer strings below; initializeTicker appends one
     * fewer space than each count.
     */
    int spaceBetweenNewsItems = 2;
    int spaceBetweenConsecutiveNews = 3;
    String spacesBetweenNewsItems = "";
    String spacesBetweenConsecutiveNews = "";
    int maxNoOfNews = 2;
    int maxItemsInANews = 4;
    /**
     * Separates whole news sections in the data string, while delimiter2 separates the attributes
     * within one section.
     */
    public String delimiter1 = "|";
    public String delimiter2 = "^";
    ShowMainPanel MainPanel;
    MPApplet myApplet;
    private DataWindow dWindow = null;

    //default exchange
    public String exchange = "ALL";
    public Scroll toScroll;
    /**
     * Holds the raw delimited string that formatString reads, so it must be set before
     * formatString is called.
     */
    String unformattedData;     // stores the String with Delimiters.
    /**
     * Grid of maxNoOfNews rows by maxItemsInANews columns; column 0 is the kind ("text" or image),
     * column 1 a label and column 2 the text or the direction.
     */
    String[][] formattedData;
    /**
     * Keyed by the upper-cased raw index label and mapping to the Label shown for it, so lookups
     * are case-insensitive.
     */
    protected HashMap exchangeSelecterMap = null;
    protected HashMap indicesMap = null;
    public Panel exchangeSelecterPanel = null;
    public Panel indicesPanel = null;
    public Choice exchangeChoice = null;
    protected String[] displayLabels = null;
    /**
     * One row per index: column 0 is the index name, 1 the open/high line and 2 the low/close
     * line.
     */
    protected String[][] indiceValues = null;
    private String[] indiceDisplayValues = null;
    JFrame tickerFrame = null;
    /**
     * Pointer position recorded on press and used as the drag anchor for moving tickerFrame.
     */
    Point point = new Point();
    boolean resizing = false;

    /** Creates a new instance of HorizontalScrollApplet */
    public HorizontalScrollApplet(MPApplet applet, int Width, int Height,
            Color BackColor1, Color ForeColor1, Color BackColor2,
            Color ForeColor2, Color HoverBGC, Color HoverFGC, String Font_Name, int Font_Style,
            int Font_Size, String ActionURL)
    {

        myApplet = applet;
        AppletHeight = Height;
        AppletWidth = Width;
        FontName = Font_Name;
        FontStyle = Font_Style;
        FontSize = Font_Size;
        BackGround1 = BackColor1;
        ForeGround1 = ForeColor1;
        BackGround2 = BackColor2;
        ForeGround2 = ForeColor2;
        HoverBackGround = HoverBGC;
        HoverForeGround = HoverFGC;
        // ActionURL must be non-null here because it is trimmed immediately.
        this.ActionURL = ActionURL.trim();
    }

    public void setBounds(int x, int y, int wd, int ht)
    {
        super.setBounds(x, y, wd, ht);
        // The ticker panel is stretched to the full new size only in ticker-tape mode with the top
        // panel's indices flag off; otherwise it keeps the layout set by initializeTicker.
        if (MainPanel != null && isTickerTape() && !myApplet.windowManager.topPanel.indicesFlag)
        {
            MainPanel.setBounds(0, 0, wd, ht);
        }
    }

    public void initializeTicker()
    {
        // The loops start at 1, so the default counts 3 and 2 yield two spaces and one space. A
        // second call appends more, because the strings are fields.
        for (int i = 1; i < spaceBetweenConsecutiveNews; i++)
        {
            spacesBetweenConsecutiveNews += " ";
        }
        for (int i = 1; i < spaceBetweenNewsItems; i++)
        {
            spacesBetweenNewsItems += " ";
        }
        // MainPanel gets the full width first and is narrowed to two thirds below if a chooser or
        // the index strip is added.
        MainPanel = new ShowMainPanel(BackGround1, ForeGround1, DirectionButtons, BorderWanted, AppletHeight, AppletWidth, myApplet);
        setLayout(null);
        add(MainPanel);
        MainPanel.setBounds(0, 0, AppletWidth, AppletHeight);
        //makes the exchange selewcter box to appear in the ticker.
        if (MPApplet.ParametersInfo.exchangeListForTicker != null && MPApplet.ParametersInfo.exchangeListForTicker.length > 0)
        {
            // Builds the exchange chooser only when the parameters list exchanges; "ALL" is always
            // the first entry and becomes the initial exchange.
            exchangeSelecterMap = new HashMap();
            exchangeSelecterPanel = new Panel(new GridLayout(1, 1));
            exchangeChoice = new Choice();
            exchangeSelecterPanel.setVisible(false);
            exchangeChoice.setBackground(myApplet.receiveParams.indicesBgColor);
            exchangeChoice.addItem("ALL");
            for (int i = 0; i < MPApplet.ParametersInfo.exchangeListForTicker.length; i++)
            {
                String exchange = MPApplet.ParametersInfo.exchangeListForTicker[i];
                exchangeChoice.add(exchange);
                // Any listed exchange equal to "NSE", in any case, also gets an extra "NSE (D)"
                // entry right after it.
                if (exchange.equalsIgnoreCase("NSE"))
                {
                    exchangeChoice.add("NSE (D)");
                }
            }
            exchangeChoice.addItemListener(this);
            exchange = exchangeChoice.getItem(0);
            exchangeSelecterPanel.add(exchangeChoice);
            exchangeChoice.setVisible(MPApplet.ParametersInfo.defaultTickerOn);
            if (MPApplet.ParametersInfo.indicesChoiceBox)
            {
                // Index 0 puts the chooser first in the child order, so it paints over MainPanel
                // where they overlap. With width 545 the chooser sits at x=318, width 45, inside
                // MainPanel's 363 pixels.
                add(exchangeSelecterPanel, 0);
                exchangeSelecterPanel.setBackground(BackGround1);
                exchangeSelecterPanel.setForeground(ForeGround1);
                exchangeSelecterPanel.setBounds(AppletWidth * 2 / 3 - AppletWidth / 12, 1, AppletWidth / 12, AppletHeight);
                MainPanel.setBounds(0, 0, AppletWidth * 2 / 3, AppletHeight);
            }
        }
        if (MPApplet.ParametersInfo.indicesLables &&
                myApplet.receiveParams.indicesLabels != null && myApplet.receiveParams.indicesLabels.length > 0)
        {
            indicesMap = new HashMap();
            indicesPanel = new Panel(new GridLayout(1, myApplet.receiveParams.indicesLabels.length));
            displayLabels = myApplet.receiveParams.indicesLabels;
            // Display labels replace the raw labels only when both arrays have the same length, so
            // each shown label pairs with its raw key by position.
            if ((myApplet.receiveParams.indicesDisplayLabels != null) && (myApplet.receiveParams.indicesLabels.length == (myApplet.receiveParams.indicesDisplayLabels.length)))
            {
                displayLabels = myApplet.receiveParams.indicesDisplayLabels;
            }
            indiceValues = new String[displayLabels.length][3];
            for (int i = 0; i < myApplet.receiveParams.indicesLabels.length; i++)
            {
                Label indexLabel = new Label(displayLabels[i]);
                indexLabel.setName(displayLabels[i]);
                indexLabel.addMouseListener(this);
                indicesPanel.add(indexLabel);
                // The map key is the raw label upper-cased, but the Label's name and text are the
                // display label; getIndicesData relies on getName to rebuild the text.
                indicesMap.put(myApplet.receiveParams.indicesLabels[i].toUpperCase(), indexLabel);
                add(indicesPanel, 0);
                indicesPanel.setBackground(BackGround1);
                indicesPanel.setForeground(ForeGround1);
                MainPanel.setBounds(0, 0, AppletWidth * 2 / 3, AppletHeight);
                if (exchangeSelecterPanel != null)
                {
                    exchangeSelecterPanel.setBounds(AppletWidth * 2 / 3 - AppletWidth / 12, 1, AppletWidth / 12, AppletHeight);
                }
                // With the default width of 545, the index strip takes x=363 to 544 (width 181),
                // right of the two-thirds ticker area.
                indicesPanel.setBounds(AppletWidth * 2 / 3, 1, AppletWidth / 3, AppletHeight);
                if (exchangeSelecterPanel != null)
                {
                    exchangeSelecterPanel.setFont(new Font(myApplet.receiveParams.tickerFont, myApplet.receiveParams.tickerFontStyle, myApplet.receiveParams.tickerFontSize));
                }
                indicesPanel.setFont(new Font(myApplet.receiveParams.tickerFont, myApplet.receiveParams.tickerFontStyle, myApplet.receiveParams.tickerFontSize));
            }
        }
    }

    /**
     * Builds a scroll object for each formatted news item and adds it
     * to the scroller.
     */
    private synchronized void makeScrollObject(String exchange, String ticker, String currentValue) throws ArrayStoreException
    {
        // Walks every row of formattedData, and each row yields one scroll element appended to
        // toScroll in row order.
        for (int i = 0; i < maxNoOfNews; i++)
        {
            ScrollObject temp = null;
            // Rows whose kind is "text" in any case become text objects; every other row is
            // treated as an image row.
            if (formattedData[i][0].toUpperCase().trim().equals("TEXT"))
            {
                if (flag)
                {
                    BackGround = BackGround1;
                    ForeGround = ForeGround1;
                    flag = false;
                }
                else
                {
                    BackGround = BackGround2;
                    ForeGround = ForeGround2;
                    flag = true;
                }
                try
                {
                    String tempString = "";
                    // Joins columns 2 and up with the item spacer, stopping at the first null.
                    // With 4 columns, at most columns 2 and 3 are used, and column 1 is passed
                    // separately as the label.
                    for (int j = 1; j + 1 < maxItemsInANews && formattedData[i][j + 1] != null; j++)
                    {
                        tempString = tempString.trim() + spacesBetweenNewsItems + formattedData[i][j + 1];
                    }
                    temp = new TextObject(FontStyle, FontSize, FontName,
                            BackGround, ForeGround, HoverBackGround, HoverForeGround, tempString,
                            formattedData[i][1], MainPanel, spacesBetweenConsecutiveNews, exchange,
                            ticker, currentValue);

                }
                catch (ArrayIndexOutOfBoundsException e)
                {
                    System.err.println(e);
                }
                catch (NullPointerException m)
                {
                    System.err.println(m);
                }
            }
            else
            {
                try
                {
                    Image img = null;
                    try
                    {
                        // The direction in column 2 picks the image: "UP", "DOWN" or "SAME" in any
                        // case. "SAME" uses the up image's width.
                        if (formattedData[i][2].trim().equalsIgnoreCase("UP"))
                        {
                            img = myApplet.img[myApplet.Up];
                            temp = new ImageObject(formattedData[i][1], img, myApplet.imgUpWidth, MainPanel, BackGround);
                        }
                        else if (formattedData[i][2].trim().equalsIgnoreCase("DOWN"))
                        {
                            img = myApplet.img[myApplet.Dn];
                            temp = new ImageObject(formattedData[i][1], img, myApplet.imgDnWidth, MainPanel, BackGround);
                        }
                        else if (formattedData[i][2].trim().equalsIgnoreCase("SAME"))
                        {
                            img = myApplet.img[myApplet.Same];
                            temp = new ImageObject(formattedData[i][1], img, myApplet.imgUpWidth, MainPanel, BackGround);
                        }
                    }
                    catch (NullPointerException e)
                    {
                    }
                }
                catch (ArrayStoreException e)
                {
                }
            }

            /** Each item is a separate object, so position it before adding. */
            temp.setPosition(0, AppletHeight / 2);
            toScroll.addElement(temp, this);
        }
    }

    /**
     * divide the Data in the parts by the delimeter
     * & build strings of two dementional
     */
    public void formatData(String d1, String d2, String data)
    {
        // Stores the input where formatString will read it.
        unformattedData = data;
        if (data == null)
        {
            // The fallback section ends with d1 and is doubled so that both rows are filled.
            unformattedData = "text^ ^No Data Available Temporarily, Please Try After Some Time^" + d1;
            unformattedData += unformattedData;
        }
        formattedData = formatString(d1, d2);
        makeScrollObject("", "", "");
    }

    public void formatData(String d1, String d2, String data, String exchange,
            String ticker, String currentValue)
    {
        unformattedData = data;
        if (data == null)
        {
            // Same fallback as the three-argument overload, apart from a space before the trailing
            // delimiter, which trimming of each section removes.
            unformattedData = "text^ ^No Data Available Temporarily, Please Try After Some Time^ " + d1;
            unformattedData += unformattedData;
        }
        formattedData = formatString(d1, d2);
        // The extra exchange, ticker and value are handed to each TextObject built from this data.
        makeScrollObject(exchange, ticker, currentValue);
    }

    /**
     * divide the Data in the parts by the delimeter is Used here
     */
    private String[][] formatString(String d1, String d2)
    {
        int noOfNews = maxNoOfNews;
        int noOfNewsAttributes = maxItemsInANews;
        String[][] formattedData =
                new String[noOfNews][noOfNewsAttributes];
        int i = 0, j = 0;
        if (unformattedData != null &&
                (unformattedData == null || unformattedData.length() > 0) )
        {

            // StringTokenizer treats each character of d1 and d2 as a separator and skips empty
            // tokens, but keeps a lone space token such as the " " label.
            StringTokenizer sections = new StringTokenizer(unformattedData, d1);
            try
            {
                while (sections.hasMoreTokens())
                {
                    StringTokenizer newsAttributes = new StringTokenizer(sections.nextToken().trim(), d2);
                    while (newsAttributes.hasMoreElements())
                    {
                        try
                        {
                            // An extra attribute beyond the column count throws before j++, so the
                            // token is consumed and dropped. Sections beyond maxNoOfNews are
                            // dropped the same way, because formattedData[i] itself goes out of
                            // range.
                            formattedData[i][j] = newsAttributes.nextToken();
                            j++;
                        }
                        catch (ArrayIndexOutOfBoundsException ignored)
                        {
                        }
                    }
                    // Resets the column and moves to the next row for each section.
                    j = 0;
                    i++;
                }
                return formattedData;
            }
            catch (NullPointerException e)
            {
            }
            return formattedData;
        }
        // An empty or null data string yields null instead of a grid.
        return null;
    }

    protected void setScroll()
    {
        // Stops the old scroller and pauses 100 ms before replacing it, so the old and new engines
        // are not both driving MainPanel.
        if (toScroll != null)
        {
            toScroll.stop();
            try
            {
                Thread.currentThread().sleep(100);
            }
            catch (Exception e)
            {
            }
        }
        toScroll = new Scroll(Delay, MainPanel);
        // Registers this panel as the ScrollEvent receiver for the new engine.
        toScroll.addScrollEvent(this);
    }

    public void startScroll()
    {
        // In ticker-tape mode nothing is started here; otherwise a fresh scroller shows a welcome
        // message built from the application name.
        if (!isTickerTape())
        {
            setScroll();
            getData("Welcome to " + MPApplet.ParametersInfo.applicationName);
        }
    }

    public void stopScroll()
    {
        try
        {
            // Stops the scroller thread and waits for it to end with join before the references
            // are cleared.
            if (toScroll != null && toScroll.scroller != null)
            {
                toScroll.scroller.stop();
                toScroll.scroller.join();
            }
        }
        catch (
                InterruptedException stopper)
        {
        }
        ;
        if (toScroll != null)
        {
            toScroll.scroller = null;
        }
        toScroll = null;

    }

    public void onHover()
    {
    }

    public void onClick(String s)
    {
    }

    public void onRightClick(MouseEvent mE, String exchange, String ticker, String currentValue)
    {
    }

    class rightClickPopupMenuListener implements ActionListener
    {

        String exchange = "";
        String ticker = "";
        String currentPrice = "";

        rightClickPopupMenuListener(String exchange, String ticker, String currentPrice)
        {
            this.exchange = exchange;
            this.ticker = ticker;
            this.currentPrice = currentPrice;
        }

        public void actionPerformed(ActionEvent ae)
        {
        }
    }

    public String compareData(double data, double tempLastValue)
    {
        String str = "";
        if (data > tempLastValue)
        {
            // Yields an up image section when the value rose. Double.MAX_VALUE as the last value
            // means there is no previous value, and that case falls through to "same" rather than
            // "down".
            str = "Image^ ^up^" + delimiter1;
        }
        else if (data < tempLastValue && tempLastValue != Double.MAX_VALUE)
        {
            // Example: data 99 with last 100 gives a down section, but data 99 with last
            // Double.MAX_VALUE gives a same section.
            str = "Image^  ^down^  " + delimiter1;		//data < tempLastValue
        }
        else
        {
            str = "Image^  ^same^  " + delimiter1;
        }
        return str;
    }

    public void getData(String ExchangeName, String data, double d, double tempLastValue)
    {
        String str;
        String value = "";
        if (MPApplet.ParametersInfo.optionScrollTickerExchage)
        {
            // With the exchange option on, the value reads exchange:ticker:price with exactly two
            // decimals and no grouping, e.g. "X:ABC:101.50". Without it, the price uses Double's
            // default text, e.g. "ABC:101.5".
            NumberFormat nf = NumberFormat.getInstance();
            nf.setGroupingUsed(false);
            nf.setMinimumFractionDigits(2);
            nf.setMaximumFractionDigits(2);
            value = ExchangeName + ":" + data + ":" + nf.format(d);
        }
        else
        {
            value = data + ":" + d;
        }
        String diffrence = "(";
        // No previous value, shown as Double.MAX_VALUE, prints "(0)". Otherwise the change is
        // printed with two decimals and the locale's default grouping, e.g. 101.5 - 100 gives
        // "(1.50)".
        if (tempLastValue == Double.MAX_VALUE)
        {
            diffrence += "0)";
        }
        else
        {
            NumberFormat nf = NumberFormat.getInstance();
            nf.setMinimumFractionDigits(2);
            nf.setMaximumFractionDigits(2);
            diffrence += (nf.format(d - tempLastValue)) + ")";
        }
        // Both operands reduce to 0.0, so the change text is left out only when the current and
        // last values are both zero.
        if (d == 0.0 * 1000000 && tempLastValue == 0.0 * 1000000)
        {
            str = "text^ ^" + value + " " + "^  " + delimiter1;
        }
        else
        {
            str = "text^ ^" + value + " " + diffrence + "^  " + delimiter1;
        }

        // Example: the data becomes "text^ ^X:ABC:101.50 (1.50)^  |Image^ ^up^|", giving a text
        // row and an up-arrow row, which fill both of the two rows.
        formatData(delimiter1, "^", str + compareData(d, tempLastValue), ExchangeName, data, String.valueOf(d));

    }

    public void getData(String str)
    {
        // The message is doubled so both rows of the grid get the same text section.
        str = "text^ ^" + str + " " + "^  " + delimiter1;
        formatData(delimiter1, "^", str + str);
    }

    public void getIndicesData(String indexName, String message, double change)
    {
        String label;

        // Index updates are ignored when the index strip was not built.
        if (indicesMap == null)
        {
            return;
        }
        Label indexLabel = null;
        // The lookup is case-insensitive and trims the name, matching how initializeTicker keyed
        // the map.
        if ((indexLabel = (Label) indicesMap.get(indexName.trim().toUpperCase())) != null)
        {
            label = indexLabel.getName();
            indexLabel.setText(label + ": " + message);
            // A rise uses the secondary colours, a fall the hover colours, and no change the
            // primary colours.
            if (change > 0)
            {
                indexLabel.setBackground(BackGround2);
                indexLabel.setForeground(ForeGround2);
            }
            else if (change < 0)
            {
                indexLabel.setBackground(HoverBackGround);
                indexLabel.setForeground(HoverForeGround);
            }
            else
            {
                indexLabel.setBackground(BackGround1);
                indexLabel.setForeground(ForeGround1);
            }
        }
    }

    public void getIndicesValues(String indexName, String Open, String High, String Low, String Close)
    {
        int k = 0, j = 0;
        String tmp;
        boolean isUpdated = false, toBeUpdated = true;
        int m = 0;
        if (indicesMap == null)
        {
            return;
        }

        try
        {
            Label indexLabel = null;
            if ((indexLabel = (Label) indicesMap.get(indexName.trim().toUpperCase())) != null)
            {

                // First pass: refresh the open/high/low/close lines of any row already holding
                // this index name, compared ignoring case.
                for (k = 0; k < indiceValues.length; k++)
                {
                    toBeUpdated = false;
                    if ((tmp = indiceValues[k][0]) != null)
                    {
                        if (tmp.trim().equalsIgnoreCase(indexName))
                        {
                            indiceValues[k][1] = new String(" Open : " + (Open == null ? "" : Open) + "   High  : " + (High == null ? "" : High));
                            indiceValues[k][2] = new String(" Low   : " + (Low == null ? "" : Low) + "   Close : " + (Close == null ? "" : Close));
                            isUpdated = true;
                        }
                    }
                }

                if (!isUpdated || toBeUpdated)
                {
                    // Second pass: if nothing matched, the name and its lines go into every empty
                    // row found, because isUpdated is only checked, never cleared.
                    for (k = 0; k < indiceValues.length; k++)
                    {
                        tmp = indiceValues[k][0];
                        if (tmp == null && !isUpdated)
                        {
                            indiceValues[k][0] = indexName;
                            indiceValues[k][1] = new String(" Open : " + (Open == null ? "" : Open) + "   High  : " + (High == null ? "" : High));
                            indiceValues[k][2] = new String(" Low   : " + (Low == null ? "" : Low) + "   Close : " + (Close == null ? "" : Close));
                            isUpdated = true;
                        }
                    }
                }

                // Flattens each row into three lines plus a blank separator, so each index takes
                // four display slots.
                for (k = 0; k < indiceValues.length; k++)
                {
                    for (j = 0; j < 3; j++)
                    {
                        String tmp1;
                        if ((tmp1 = indiceValues[k][j]) == null)
                        {
                            tmp1 = " ";
                        }
                        indiceDisplayValues[m] = tmp1;
                        m++;
                    }
                    indiceDisplayValues[m] = "     ";
                    m++;

                }
                // The flattened lines reach the data window only while it is showing.
                if (dWindow != null && indiceDisplayValues != null && dWindow.isShowing())
                {
                    dWindow.setText(indiceDisplayValues);
                }
            }

        }
        catch (Exception ex)
        {
        }

    }

    private void openIndicesMWatch(String templateName)
    {

        try
        {
            Window wnd = null;

            // An existing window with the template name is shown, raised and focused instead of
            // reloading the template.
            if ((wnd = myApplet.windowManager.findWindowByName(templateName)) != null)
            {
                if (!wnd.isShowing())
                {
                    wnd.setVisible(true);
                }
                wnd.toFront();
                wnd.requestFocus();
                return;
            }

            // Retrieve File data from server through URL
            DataURL dataURL = new DataURL(myApplet.receiveParams.retreiveTemplate.trim() + "?" + "userId=" + myApplet.receiveParams.userName + "&template_Name=" + URLEncoder.encode(templateName), null);

            // On a failed request or a null payload the error is both shown and stored in the
            // status bar, and no panel is built.
            if (!dataURL.executeURL())
            {
                myApplet.showStatus.setMessage("Error while loading market watch template " + templateName + " : " + dataURL.errMsg);
                myApplet.showStatus.storeMessage("Error while loading market watch template " + templateName + " : " + dataURL.errMsg);
                return;
            }

            String dataString = dataURL.GetValues();

            if (dataString == null)
            {
                myApplet.showStatus.setMessage("Error while loading market watch template " + templateName + " :" + dataURL.errMsg);
                myApplet.showStatus.storeMessage("Error while loading market watch template " + templateName + " :" + dataURL.errMsg);
                return;
            }

            if (dataString != null)
            {
                // The payload is prefixed with "true|" before being turned into a panel under the
                // template name.
                myApplet.makePanelFromFile("true|" + dataString.trim(), templateName);
            }
        }
        catch (Exception ex)
        {
            myApplet.showStatus.setMessage("Error while loading market watch template " + templateName);
        }
    }

    public void toCallFromLeftToRight()
    {
        // Treats the stored ActionURL text as ticker data, split with both configured delimiters.
        formatData(delimiter1, delimiter2, ActionURL);
    }

    public void itemStateChanged(ItemEvent ie)
    {
        // Only records the selected exchange, trimmed; nothing is refreshed here.
        exchange = ((Choice) ie.getSource()).getSelectedItem().trim();
    }

    public void mousePressed(MouseEvent me)
    {
        // A press with the meta modifier is excluded, so only a non-meta press on the frame or
        // ticker panel sets the drag anchor.
        if (((tickerFrame != null && MainPanel != null && me.getSource() == tickerFrame) || me.getSource() == MainPanel) && !me.isMetaDown())
        {
            point.x = me.getX();
            point.y = me.getY();
        }
    }

    public void mouseReleased(MouseEvent me)
    {
    }

    public void mouseClicked(MouseEvent me)
    {
        // Double-click handling on index labels is active only when the index window parameter is
        // set.
        if (!MPApplet.ParametersInfo.IndiceWindow)
        {
            return;
        }
        if (me.getClickCount() == 2 && me.getSource() instanceof Label)
        {
            String labelName = ((Label) me.getSource()).getText();
            // The label's current text decides the template: text starting with "NIFTY" opens one
            // template, "SENSEX" the other, ignoring case and leading spaces.
            if (labelName.trim().toUpperCase().startsWith("NIFTY"))
            {
                openIndicesMWatch("NseIndices");
            }
            else if (labelName.trim().toUpperCase().startsWith("SENSEX"))
            {
                openIndicesMWatch("BseIndices");
            }
        }
    }

    public void mouseEntered(MouseEvent me)
    {
    }

    public void mouseExited(MouseEvent me)
    {
    }

    public boolean isTickerTape()
    {
        return myApplet.receiveParams.isTickerTapeEnabled;
    }

    public void windowActivated(WindowEvent e)
    {
    }

    public void windowClosed(WindowEvent e)
    {
    }

    public void windowClosing(WindowEvent e)
    {
        if (e.getSource() == tickerFrame)
        {
            // Closing the detached ticker frame changes the menu entry between "Hide Ticker" and
            // "Show Ticker" through the window manager.
            myApplet.windowManager.changeMenu(myApplet.windowManager.mFile, "Hide Ticker", "Show Ticker");
        }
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

    public void mouseDragged(MouseEvent me)
    {

        // Moves the frame by the pointer's offset from the press point. Pressing at (10,5) and
        // dragging to (30,5) shifts the frame 20 pixels right.
        if (((tickerFrame != null && MainPanel != null && me.getSource() == tickerFrame) || me.getSource() == MainPanel) && !me.isMetaDown())
        {
            Point p = tickerFrame.getLocation();
            tickerFrame.setLocation(p.x + me.getX() - point.x, p.y + me.getY() - point.y);
        }
    }

    public void mouseMoved(MouseEvent me)
    {
    }

    public void showTicker(boolean show)
    {
        // The scroller is rebuilt through setScroll on both show and hide.
        tickerFrame.setVisible(show);
        setScroll();
    }
}
