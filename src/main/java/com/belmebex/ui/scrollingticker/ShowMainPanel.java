package com.belmebex.ui.scrollingticker;

import com.belmebex.mp2kmobile.About;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

/**
 * Panel on to which the scrolling data is painted.
 */
public class ShowMainPanel extends Panel {
    Panel mainPanel = new Panel();
    int AppletHeight;
    int AppletWidth;
    int BorderWanted;
    public static boolean hoverFlag = false;
    public static boolean MouseClicked = false;
    public static boolean rightToLeft = false;

    public static boolean about = false;
    public int mouseX;
    public int mouseY;
    About aboutBox;
    Color BackGround;
    Color ForeGround;
    Applet app;
    public Image image;

    /**
     * Constructor for the ShowMainPanel object
     *
     * @param BackGround    BackGround color for the centre panel
     * @param ForeGround    ForeGround color for the centre panel
     * @param DirectionButn Direction buttons wanted (1-yes 0 - No)
     * @param BorderWanted  Border wanted (1-yes 0 - No)
     * @param AppletHeight  AppletHeight to get the layout correctly
     * @param AppletWidth   AppletWidth to get the layout correctly
     * @param app           the base class reference
     */
    ShowMainPanel(Color BackGround, Color ForeGround,
                  int DirectionButn, int BorderWanted,
                  int AppletHeight, int AppletWidth,
                  Applet app) {
        this.AppletHeight = AppletHeight;
        this.AppletWidth = AppletWidth;
        this.BorderWanted = BorderWanted;

        this.BackGround = BackGround;
        this.ForeGround = ForeGround;
        this.app = app;
        setForeground(ForeGround);
        setBackground(BackGround);

        // createImage on a panel with no peer returns null; paint then draws nothing and does not
        // throw.
        image = createImage(1016, 21);
        this.repaint();
    }

    /**
     * paints the ShowMainPanel
     *
     * @param g graphics
     */
    public void paint(Graphics g) {

        // The stored image is painted only when BorderWanted equals exactly 1; any other value
        // paints nothing.
        if (BorderWanted == 1) {
            g.drawImage(image, 0, 0, this);
        }

    }

}
