/*
 * Builds a scrolling ticker on top of HorizontalScrollApplet, keeping the MPApplet it was given
 * for settings and for resolving images. initializeTicker creates the scrolling panel, an optional
 * exchange selector and an optional row of index labels, with sizes taken as fractions of the
 * applet's width. It then calls enableComponents, which chooses where they go: into a separate
 * always-on-top frame when ticker-tape mode is on, or straight into the applet otherwise.
 * startScroll begins scrolling with a welcome message, but only outside ticker-tape mode.
 */
package com.belmebex.ui.scrollingticker;

import com.belmebex.mp2kmobile.MPApplet;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.UIManager;

public class AdvancedScrollingApplet extends HorizontalScrollApplet{

    MPApplet appletObj = null;

        public AdvancedScrollingApplet(MPApplet myApplet, int width, int height, Color bgColor1, 
                Color fgColor1, Color bgColor2, Color fgColor2, Color hoverBG, 
                Color hoverFG, String fontName, int fontStyle, int fontSize,
                String actionURL) {

            super(myApplet, width, height, bgColor1, fgColor1, bgColor2, fgColor2, hoverBG, 
                    hoverFG, fontName, fontStyle, fontSize, actionURL);

            this.appletObj = myApplet;
        }

    
    public void initializeTicker(){

        //arrange the spaces using loops to simulate the desired space
        for(int i=1;i<spaceBetweenConsecutiveNews;i++)
        {
             spacesBetweenConsecutiveNews = spacesBetweenConsecutiveNews + " ";
        }
        for(int i=1;i<spaceBetweenNewsItems;i++)
        {
            spacesBetweenNewsItems = spacesBetweenNewsItems + " ";
        }


        MainPanel = new ShowMainPanel(BackGround1,ForeGround1,DirectionButtons,BorderWanted,AppletHeight,AppletWidth,myApplet);

        // NOTE : It is just to make absolute move on the applet possible..
        setLayout(null);
        // set the Panel Size to the Applet Size
        MainPanel.setBounds(0,0,AppletWidth,AppletHeight);


        // The exchange selector is built only when the parameters list at least one exchange.
        if(MPApplet.ParametersInfo.exchangeListForTicker!=null &&  MPApplet.ParametersInfo.exchangeListForTicker.length>0){
            exchangeSelecterMap = new HashMap<>();

            exchangeSelecterPanel = new Panel(new GridLayout(1, 1));
            exchangeChoice = new Choice();

            exchangeSelecterPanel.setVisible(false);
            exchangeChoice.setBackground(myApplet.receiveParams.indicesBgColor);

            // "ALL" always sits at index 0, which is why the default selection below picks it.
            exchangeChoice.addItem("ALL");

            for(int i=0; i<MPApplet.ParametersInfo.exchangeListForTicker.length; i++){
                String exchange = MPApplet.ParametersInfo.exchangeListForTicker[i];
                exchangeChoice.add(exchange);

                // An "NSE" entry is followed by an extra "NSE (D)" entry; for example, the list
                // {"BSE","NSE"} gives the choices ALL, BSE, NSE, NSE (D).
                if(exchange.equalsIgnoreCase("NSE"))
                    exchangeChoice.add("NSE (D)");
            }

           exchangeChoice.addItemListener(this);

           exchange = exchangeChoice.getItem(0);

            exchangeSelecterPanel.add(exchangeChoice);
            // The panel itself stays hidden from above; only the choice inside it follows
            // defaultTickerOn.
            exchangeChoice.setVisible(MPApplet.ParametersInfo.defaultTickerOn);

            if (MPApplet.ParametersInfo.indicesChoiceBox){
                exchangeSelecterPanel.setBackground(BackGround1);
                exchangeSelecterPanel.setForeground(ForeGround1);
                // The selector fills the last twelfth of the scrolling panel's narrowed area: with
                // AppletWidth 1200 it sits at x 700 and is 100 wide, and the scrolling panel
                // shrinks to 800.
                exchangeSelecterPanel.setBounds((AppletWidth*2)/3-(AppletWidth/12),1, (AppletWidth/12),
                AppletHeight);

                MainPanel.setBounds(0,0,(AppletWidth*2)/3,AppletHeight);
            }
        }

        if (MPApplet.ParametersInfo.indicesLables && myApplet.receiveParams.indicesLabels!=null &&
                myApplet.receiveParams.indicesLabels.length>0){

            indicesMap = new HashMap<>();
            indicesPanel = new Panel(new GridLayout(1, myApplet.receiveParams.indicesLabels.length));
            displayLabels = myApplet.receiveParams.indicesLabels;

            // The display names replace the raw labels only when both arrays have the same length,
            // so each label keeps a display name.
            if(myApplet.receiveParams.indicesDisplayLabels!=null &&
                myApplet.receiveParams.indicesLabels.length==myApplet.receiveParams.indicesDisplayLabels.length){
                displayLabels = myApplet.receiveParams.indicesDisplayLabels;
            }

            // One row per index label, each with three slots.
            indiceValues = new String[displayLabels.length][3];

            //create a label for each index.
            for(int i=0; i<myApplet.receiveParams.indicesLabels.length; i++){
                Label indexLabel = new Label(displayLabels[i]);
                //the label's name holds the index's display name.
                indexLabel.setName(displayLabels[i]);

                indexLabel.addMouseListener(this);

                indicesPanel.add(indexLabel);
                // Keyed by the upper-cased raw label rather than the display name, so lookups must
                // use the upper-case index name.
                indicesMap.put(myApplet.receiveParams.indicesLabels[i].toUpperCase(), indexLabel);

                indicesPanel.setBackground(BackGround1);
                indicesPanel.setForeground(ForeGround1);
                MainPanel.setBounds(0,0,(AppletWidth*2)/3,AppletHeight);
                exchangeSelecterPanel.setBounds((AppletWidth*2)/3-(AppletWidth/12),1, (AppletWidth/12),
                AppletHeight);
                // Outside ticker-tape mode the indices take the right third of the applet; in
                // ticker-tape mode they span its full width.
                if(!isTickerTape())
                    indicesPanel.setBounds((AppletWidth*2)/3, 1, AppletWidth/3,
                            AppletHeight);
                else
                    indicesPanel.setBounds(0, 1, AppletWidth, AppletHeight);

                exchangeSelecterPanel.setFont(new Font(myApplet.receiveParams.tickerFont,
                        myApplet.receiveParams.tickerFontStyle,
                        myApplet.receiveParams.tickerFontSize));
                indicesPanel.setFont(new Font(myApplet.receiveParams.tickerFont,
                        myApplet.receiveParams.tickerFontStyle,
                        myApplet.receiveParams.tickerFontSize));
            }
        }

        // Runs after all panels are built, because it places MainPanel and exchangeSelecterPanel.
        enableComponents();

        // Index 0 puts the indices panel first among the applet's children, which AWT paints on
        // top of the others.
        add(indicesPanel,0);
    }

    public void startScroll(){
        if(!isTickerTape()){
            setScroll();
            // Scrolling starts with the application name as the first message.
            getData("Welcome to " + MPApplet.ParametersInfo.applicationName);
        }
    }

    public boolean isTickerTape(){
        return this.myApplet.receiveParams.isTickerTapeEnabled;
    }

    /**
     * In both non-tape branches MainPanel and the selector go into the applet; only the
     * indices-view branch first moves the selector to the right edge.
     */
    private void enableComponents(){
        if(isTickerTape()){
            initializeTickerTape();
            // The selector is pinned near the right edge: with AppletWidth 1200, x is 1200-109 =
            // 1091 and the width is 100.
            exchangeSelecterPanel.setBounds(AppletWidth-(AppletWidth/11), 1,
            (AppletWidth/12), AppletHeight);
        }
        else{
            if(myApplet.receiveParams.isIndicesViewEnabled){
                // add the scrolling panel to the applet
                add(MainPanel);
                // add the exhangeSelecterPanel to the applet.
                exchangeSelecterPanel.setBounds(AppletWidth-(AppletWidth/11), 1,
                (AppletWidth/12), AppletHeight);
                add(exchangeSelecterPanel,0);
            }else{
                add(MainPanel);
                // add the exhangeSelecterPanel to the applet.
                add(exchangeSelecterPanel, 0);
            }
        }
    }

    /**
     * Needs MainPanel and exchangeSelecterPanel to exist already, since it moves both into a new
     * frame; enableComponents calls it only after initializeTicker has created them.
     */
    public void initializeTickerTape(){

        try{
            // If the system look and feel cannot be set, the exception is ignored and the default
            // stays in place.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }catch(Exception l_exception){
            //nothing to do.
        }

        tickerFrame = new JFrame("Ticker Tape");
        tickerFrame.setIconImage(this.getToolkit().getImage(this.appletObj.getImageBase() + "/images/" + "icon.gif"));
        tickerFrame.setLayout(null);

        tickerFrame.addWindowListener(this);
        tickerFrame.setResizable(true);
        // The frame has just been created and is not yet displayable, which is when Swing allows
        // removing its decorations.
        tickerFrame.setUndecorated(true);
        // A borderless strip 23 pixels tall across the full screen width, placed 50 pixels above
        // the bottom of the screen.
        tickerFrame.setBounds(0, getToolkit().getScreenSize().height-50,
                getToolkit().getScreenSize().width, 23);

        // Mouse and motion events on both the frame's content area and the scrolling panel are
        // routed to this object.
        tickerFrame.getContentPane().addMouseListener(this);
        tickerFrame.getContentPane().addMouseMotionListener(this);

        this.MainPanel.addMouseListener(this);
        this.MainPanel.addMouseMotionListener(this);

        // add the scrolling panel and the exchange selector to the ticker frame
        tickerFrame.add(MainPanel);
        tickerFrame.add(exchangeSelecterPanel, 0);
        tickerFrame.setAlwaysOnTop(true);
    }
}
