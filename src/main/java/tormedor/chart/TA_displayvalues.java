/*
 * Draws a filled, outlined box of text lines at a point on a Graphics, moving it up or left when
 * it would run past the window size given at construction. drawText measures the lines, sizes and
 * places the box, then stores the lines and calls draw. draw repaints the stored lines with the
 * last computed position.
 */
package tormedor.chart;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class TA_displayvalues
{
	private Graphics g;
	private FontMetrics Fm;
	private int top,left,width;		//Co-ordinates of the text display window
	private int tHeight,wHeight;	//Line height and height of the text display window
	private String[] mStr=null;
	private int verticalMargin = 14,horizontalMargin = 8;
	private Color clr=Color.yellow;
	private int wndHt,wndWd;
	
    /** Creates a new instance of TA_displayvalues */
    TA_displayvalues(Graphics gr,int WindowWd,int WindowHt) {
		g = gr;
		Fm = g.getFontMetrics();
		wndHt = WindowHt;
		wndWd = WindowWd;
    }
	
	public void setMargins(int hMargin,int vMargin) {
		horizontalMargin = hMargin;
		verticalMargin = vMargin;
	}
	
	public void setColor(Color c) {
		clr = c;
	} 
	
    public void drawText(String[] Str,int x,int y) {
		destroy();
		
		top = y;
		left = x;
		
		
        int i;

		// Str[0] must be non-null; the scan stops at the first null entry, leaving i as the number
		// of lines.
		width = Fm.stringWidth(Str[0]);
		for(i=1;i<Str.length && Str[i]!=null;i++) {
			if(Fm.stringWidth(Str[i]) > width) width = Fm.stringWidth(Str[i]);
		}
		tHeight = Fm.getHeight()+Fm.getLeading();
		// E.g. three lines with a line height of 15 and the default margin of 14 give a box 59
		// high.
		wHeight = tHeight*i + verticalMargin;

		// When the box would run past the bottom it moves up by its own height, so its bottom edge
		// sits at y.
		if(top+wHeight > wndHt) top -= wHeight;
		if(left+width+horizontalMargin > wndWd) left =left- width - horizontalMargin;
		
		mStr = Str;
		draw();			
    }

	public void draw() {
		g.setPaintMode();
		
		g.setColor(clr);
		g.fillRect(left,top,width+horizontalMargin,wHeight);
		
		g.setColor(Color.black);
		g.drawRect(left,top,width+horizontalMargin,wHeight);
		
		// Each line sits one line height below the previous, offset by half the margins and half a
		// line.
		g.drawString(mStr[0],left+horizontalMargin/2,top+verticalMargin/2+tHeight/2);
		int i;
		for(i=1;i<mStr.length && mStr[i]!=null;i++) {
			g.drawString(mStr[i],left+horizontalMargin/2,top+verticalMargin/2+tHeight/2+i*tHeight);
		}
		
	}
    
	
	public void destroy() {
		mStr=null;
	}
	
	
}
