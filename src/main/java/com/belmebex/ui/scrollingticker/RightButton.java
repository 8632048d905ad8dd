/*
 * A 45-pixel-wide panel that draws its image vertically centred and, on a click, switches the
 * shared static direction flags the other way from LeftButton.
 */
package com.belmebex.ui.scrollingticker;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class RightButton extends Panel
        implements MouseListener {
    Image img;
    Panel leftButton = new Panel();
    Dimension d;
    public static boolean leftToRight = false;
    public static boolean toCallFromRightToLeft = false;

    RightButton(Dimension d, Image img, Color BackGround,
                HorizontalScrollApplet HSA) {
        setBackground(BackGround);
        this.img = img;
        this.d = d;
        addMouseListener(this);
    }

    public void paint(Graphics g) {
        // Resizes itself on each paint to 45 wide and the stored height, whatever size layout gave
        // it.
        this.setSize(45, d.height);
        g.drawImage(img, 0, (d.height - img.getHeight(this)) / 2, this);
    }

    public void mouseEntered(MouseEvent mE) {
    }

    public void mouseExited(MouseEvent mE) {
    }

    public void mouseClicked(MouseEvent mE) {
        // Clears LeftButton.rightToLeft and sets leftToRight so the two shared flags stay
        // opposite; toCallFromRightToLeft is static, so this write is seen by every instance.
        LeftButton.rightToLeft = false;
        leftToRight = true;
        this.toCallFromRightToLeft = true;
    }

    public void mousePressed(MouseEvent mE) {
    }

    public void mouseReleased(MouseEvent mE) {
    }
}
