/*
 * A 45-pixel-wide panel that draws its image vertically centred and, when clicked, sets static
 * direction flags shared by every instance and by RightButton.
 */
package com.belmebex.ui.scrollingticker;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class LeftButton extends Panel
        implements MouseListener {
    Image img;
    Panel leftButton = new Panel();
    Dimension d;
    public static boolean toCallFromLeftToRight = false;
    public static boolean rightToLeft = true;

    LeftButton(Dimension d, Image img, Color BackGround) {
        setBackground(BackGround);
        this.img = img;
        this.d = d;
        addMouseListener(this);
    }

    public void paint(Graphics g) {
        // Resizes itself on each paint to 45 wide and the stored height before drawing.
        this.setSize(45, d.height);
        g.drawImage(img, 0, (d.height - img.getHeight(this)) / 2, this);
    }

    public void mouseEntered(MouseEvent mE) {
    }

    public void mouseExited(MouseEvent mE) {
    }

    public void mouseClicked(MouseEvent mE) {
        // Sets both direction flags together so that rightToLeft and RightButton.leftToRight stay
        // opposite, undoing what a RightButton click set.
        this.rightToLeft = true;
        RightButton.leftToRight = false;
        this.toCallFromLeftToRight = true;
    }

    public void mousePressed(MouseEvent mE) {
    }

    public void mouseReleased(MouseEvent mE) {
    }
}
