/*
 * Keeps a movable text label on a technical chart, storing its box as four corner points in data
 * units so it stays attached to dates and values when the chart rescales. putText measures the
 * string, clamps the box into the plot area in pixels, converts the corners to data values and
 * snaps their x values to dataset points. draw turns the top-left corner back into pixels through
 * the owning graph's transform and paints the clipped string. startMove and Move draw an XOR
 * rubber-band rectangle while dragging. toString writes the comma-separated record that the second
 * constructor parses back.
 */
package tormedor.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.io.Serializable;
import java.util.StringTokenizer;

public class TA_textobject implements Serializable {
	private String  		Text,Owner;
	private int				Handle;
	private Point			leftTop;
	/**
	 * Pixel box of the label: ht and wd are the text height and width plus one margin each. Under
	 * tick scaling putText stores a dataset index in left instead of a pixel column, and draw and
	 * getLeftTop use it as the x position.
	 */
	private int				top,left,ht,wd,noOfCols;
	/**
	 * Corners in data units: dataPt is top-left, dataPt1 and dataPt2 lie on the right edge and
	 * dataPt3 on the left edge, matching the pixel points built in putText.
	 */
	private Datum			dataPt,dataPt1,dataPt2,dataPt3;
	private TechnicalChart 	chart;
	private TA_graphobject	gO;
    private Transform		dataXm;
	private Plotarea                 P;

private Color           fg=Color.green,bg=Color.white;
private Font            font=null;
private String          fontName=null;
private int             pointSize;
private String          fontStyle = null;
private Color			rubberColor=Color.black;
/**
 * Corner of the rubber-band rectangle currently drawn in XOR mode; startMove sets it and each Move
 * updates it so the next call can erase that rectangle.
 */
private transient int	mvX,mvY;
private int				hMargin = 4,vMargin = 4;
private boolean			useDisplayList;
private boolean			visible = true;


	public static final int StudyType = 4;


	/**
	 * Creates a label with no corner points yet; putText must run before draw, getLeftTop,
	 * getLinePoints or toString, which all read them.
	 */
	TA_textobject(String Str,int handle,TA_graphobject g,TechnicalChart c) {
		noOfCols=20;
		useDisplayList = true;
		Text=Str;
		Owner = new String("");
		chart = c;
		gO = g;
		Handle = handle;
		P = chart.getActivePlotarea();
	}

	/**
	 * Rebuilds a label from a toString record: study type, text, top, left, ht, wd, column count,
	 * four x,y pairs, foreground and rubber-band RGB, the two margins, then font name, style and
	 * point size.
	 */
	TA_textobject(String constructStr,int handle,TA_graphobject g,TechnicalChart c,Plotarea p) {
		useDisplayList = true;
	    StringTokenizer Str = new StringTokenizer(constructStr);
		noOfCols = 20;
		chart = c;
		gO = g;
		Handle = handle;
		P = p;
		// skip the study type
		Str.nextToken(",");
		int firstComma = constructStr.indexOf(',');
		// StringTokenizer skips empty tokens, so an empty text (a comma right after the type) is
		// detected here and no token is read for it; otherwise top would be read as the text and
		// every later field would shift by one.
		Text = (firstComma >= 0 && firstComma + 1 < constructStr.length() && constructStr.charAt(firstComma + 1) == ',') ? "" : Str.nextToken(",");
		Owner = new String("");
		top = new Integer(Str.nextToken(",")).intValue();
		left = new Integer(Str.nextToken(",")).intValue();
		ht = new Integer(Str.nextToken(",")).intValue();
		wd = new Integer(Str.nextToken(",")).intValue();
		noOfCols = new Integer(Str.nextToken(",")).intValue();
		dataPt = new Datum(new Double(Str.nextToken(",")).doubleValue(),new Double(Str.nextToken(",")).doubleValue(),((Chart)chart).getGlobals());
		dataPt1 = new Datum(new Double(Str.nextToken(",")).doubleValue(),new Double(Str.nextToken(",")).doubleValue(),((Chart)chart).getGlobals());
		dataPt2 = new Datum(new Double(Str.nextToken(",")).doubleValue(),new Double(Str.nextToken(",")).doubleValue(),((Chart)chart).getGlobals());
		dataPt3 = new Datum(new Double(Str.nextToken(",")).doubleValue(),new Double(Str.nextToken(",")).doubleValue(),((Chart)chart).getGlobals());
		fg=new Color(new Integer(Str.nextToken(",")).intValue());
		rubberColor=new Color(new Integer(Str.nextToken(",")).intValue());
		hMargin= new Integer(Str.nextToken(",")).intValue();
		// The delimiter set by nextToken(",") stays in effect, so these no-argument calls still
		// split on commas.
		vMargin= new Integer(Str.nextToken()).intValue();
		fontName = Str.nextToken();
		// A font name written as null means no font was set; the rest of the record is skipped and
		// draw falls back to the Graphics font.
		if (fontName.equalsIgnoreCase("null")) return;
		fontStyle = Str.nextToken();
		pointSize = new Integer(Str.nextToken()).intValue();
		// toString writes an empty style as null, so it is turned back into an empty string, which
		// setFont treats as plain.
		setFont(fontName,pointSize,fontStyle.equalsIgnoreCase("null")?"":fontStyle);
	}
//-----------------------------------------------------------------------

    /*returns the chart this text object belongs to
    */
    public TechnicalChart getChart() {
        return chart;
    }

	public void setVisible(boolean vis){
		visible = vis;
	}

    public String getOwner() {
        return Owner;
    }
    public void setOwner(String str) {
        Owner = str;
    }

    public int getHandle() { return Handle;}

  public AxisInterface getxAxis() {
     return gO.getxAxis();
  }

    public AxisInterface getyAxis() {
     return gO.getyAxis();
    }

    public void setPlotarea(Plotarea plt) {
     P = plt ;
    }

  public Plotarea getPlotarea(){return P;}


  /**
   * Clamps a pixel x into the plot area, whose edges are fractions of the background width; with
   * width 600, llX 0.1 and urX 0.9, x=20 becomes 60 and x=700 becomes 540.
   */
  private int checkXbounds(int x) {
	if (x < (int)(P.llX * chart.background.gWidth))
		return (int)(P.llX * chart.background.gWidth);
	if (x > (int)(P.urX * chart.background.gWidth))
		return (int) (P.urX * chart.background.gWidth);
	return x;
  }

  /**
   * Same clamp for y against llY and urY, in the bottom-up pixel space that putText produces by
   * flipping y.
   */
  private int checkYbounds(int y) {
	if (y < P.llY * chart.background.gHeight)
		return (int)(P.llY * chart.background.gHeight);
	if (y > P.urY * chart.background.gHeight)
		return (int)(P.urY * chart.background.gHeight);
	return y;
  }

        public void setNumberOfColumns(int n) {noOfCols = n;}
        public void setForegroundColor(Color c) {fg = c;}
        public void setBackgroundColor(Color c) {bg = c;}

        public Color getForegroundColor() {return fg;}

        public Color getBackgroundColor() {return bg;}

        public void setFont(String fName, int ptSize, String type) {
		int style=0;
		// Style words are separated by | and add Font.BOLD (1) or Font.ITALIC (2), so bold|italic
		// gives 3; a type of zero or one character gives plain.
		if (type.length()>1) {
			StringTokenizer st = new StringTokenizer(type,"|");
			String tmpStr;
			while (st.hasMoreTokens()) {
				tmpStr = st.nextToken();
				if (tmpStr.equalsIgnoreCase("bold") ) style++;
				else if (tmpStr.equalsIgnoreCase("Italic")) style +=2;
			}
		}else style += Font.PLAIN;
		font = new Font(fName,style, ptSize);
                fontStyle = type;
                pointSize = ptSize;
                fontName = fName;
        }
        public String getFontName() { return fontName;}
        public String getFontStyle() { return fontStyle;}
        public int getPointSize() {return pointSize;}

	public void setDisplayList(boolean t ) {useDisplayList = t;}


  /**
   * Returns the pixel position of the top-left corner as draw computes it; on a log axis the
   * stored value is converted to log10 because the transform works in log units.
   */
  public  Point getLeftTop() {
  double x = 0;
  boolean logScale ;
 
  Transform dataXm = gO.getDataXm();
  logScale = ((TA_axis)gO.yAxis).getLogScale();

  	// Under tick scaling the transform expects an index, so dataPt.x is swapped for the index kept
  	// in left and restored afterwards.
  	if (((TA_xaxis)chart.getXAxis()).isTickScaling() ) {
		x = dataPt.x;
		dataPt.x = left;
  	}

	Point pt = dataXm.point(dataPt.x, logScale ? Math.log(dataPt.y)/Math.log(10): dataPt.y);



	if (((TA_xaxis)chart.getXAxis()).isTickScaling() ) dataPt.x = x;

	return pt;
  }

   public Dataset getLinePoints()  {
		// the four corner points of the text box
		double[] x=new double[4];
		double[] y=new double[4];

		// The corners go out in the order dataPt, dataPt3, dataPt2, dataPt1, which walks round the
		// box.
		x[0] = dataPt.getX();
		y[0] = dataPt.getY();

		x[3] = dataPt1.getX();
		y[3] = dataPt1.getY();

		x[2] = dataPt2.getX();
		y[2] = dataPt2.getY();

		x[1] = dataPt3.getX();
		y[1] = dataPt3.getY();

		Dataset d = new Dataset("tmp",x,y,chart.getGlobals());
		return d;
    }

        /* fetches the text string carried by the textobject*/
        public String getText() {return Text;}

        /*sets the text string to the specified str, does not update the
	graphic on the screen
	*/
        public void setText(String t) {Text = t;}


       /**
		*method to put a text object on the chart
        */
  public void putText(String Str,int x,int y,TA_dataset d) {

	int i;
	Point pt,pt1,pt2,pt3;
	FontMetrics fm;
	double x1;
	boolean logScale ;
 
 	Transform dataXm = gO.getDataXm();
        logScale = ((TA_axis)gO.yAxis).getLogScale();

	// Nothing is placed until the owning graph has a transform and there is a dataset to snap to.
	if (d == null || dataXm == null)
		return;
	// Passing Integer.MAX_VALUE for x or y reuses the position saved by an earlier call, so the
	// label can be re-measured for new text without moving.
	if (x != Integer.MAX_VALUE && y != Integer.MAX_VALUE)
		leftTop = new Point(x,y);
        else if (leftTop != null) {
                x = leftTop.x;
                y = leftTop.y;
        }
	// Store the text string
	Text=Str;
	// Find out the width and height of the string
	if (font != null) {
		fm=chart.g.getFontMetrics(font);
	}else {
		fm=chart.g.getFontMetrics();
    	}

	// The box size includes one margin here and the corner points below add another, so the box is
	// the text size plus two margins on each axis.
	wd=fm.stringWidth(Text)+hMargin;
	ht=fm.getHeight()+vMargin;

	// Put the text object at the requested location if possible
	y = chart.background.gHeight-y;
	// The inner clamp keeps the bottom edge (y-ht-vMargin) inside the plot and the outer one keeps
	// the top inside; with height 400, llY 0.1, y=50, ht=20 and vMargin=4, 26 clamps to 40, so top
	// becomes 64 and the box is lifted off the lower edge.
	top = checkYbounds(checkYbounds(y-ht-vMargin)+ht+vMargin);
	// The right edge is clamped to urX first and then the left edge to llX, which moves the box
	// left when it would overrun the right side.
	left=checkXbounds(checkXbounds(x+wd+hMargin)-wd-hMargin);

	// Convert points into user value pairs for subsequent motion translations
	// of the text object
	pt = new Point(left,top);
	pt1= new Point(left+wd+hMargin,top);
	pt2= new Point(left+wd+hMargin,top+ht+vMargin);
	pt3= new Point(left,top+ht+vMargin);

	// On a log axis yValue returns log10 of the value, so it is raised back with pow(10, ...), the
	// inverse of the log10 used in draw.
	dataPt=new Datum(dataXm.xValue(pt.x),logScale ? Math.pow(10,dataXm.yValue(pt.y)) :dataXm.yValue(pt.y),chart.getGlobals());
	dataPt1=new Datum(dataXm.xValue(pt1.x),logScale ? Math.pow(10,dataXm.yValue(pt1.y)) :dataXm.yValue(pt1.y),chart.getGlobals());
	dataPt2=new Datum(dataXm.xValue(pt2.x),logScale ? Math.pow(10,dataXm.yValue(pt2.y)) :dataXm.yValue(pt2.y),chart.getGlobals());
	dataPt3=new Datum(dataXm.xValue(pt3.x),logScale ? Math.pow(10,dataXm.yValue(pt3.y)) :dataXm.yValue(pt3.y),chart.getGlobals());

	if (!((TA_xaxis)chart.getXAxis()).isTickScaling()) {
		// This block snaps to the nearest datum
		for (int ii =0;ii < d.getData().size()-1; ii++) {
			// A corner whose x lies in [x_i, x_i+1) is moved down to x_i; within one interval the
			// else-if chain moves only the first matching corner in the order dataPt, dataPt1,
			// dataPt2, dataPt3. The last dataset point starts no interval.
			x1=d.getDataElementAt(ii).getX();
			if (dataPt.x == x1 || (dataPt.x > x1 && dataPt.x < d.getDataElementAt(ii+1).getX())) dataPt.x=x1;
			else if (dataPt1.x == x1 || (dataPt1.x > x1 && dataPt1.x < d.getDataElementAt(ii+1).getX())) dataPt1.x=x1;
			else if (dataPt2.x == x1 || (dataPt2.x > x1 && dataPt2.x < d.getDataElementAt(ii+1).getX())) dataPt2.x=x1;
			else if (dataPt3.x == x1 || (dataPt3.x > x1 && dataPt3.x < d.getDataElementAt(ii+1).getX())) dataPt3.x=x1;
		}

	}else { 
		//Anchor the datum to the tickscaled chart;
		left=(int)Math.floor(dataPt.x);
		// Under tick scaling x values are indices: left keeps the floored index of the left edge
		// and the corner takes that point's real x.
		dataPt.x=d.getDataElementAt(left).getX();
		// A right edge inside the same index step as the left edge is rounded up so the box spans
		// at least one point; with left 5, dataPt1.x 5.4 gives 6 and 7.3 gives 7. The index is
		// then capped at the last point.
		if (dataPt1.x-left < 1 && dataPt1.x-left>0) i =(int)Math.ceil(dataPt1.x);
		else i=(int)dataPt1.x;
		if (i >= d.data.size()) i = d.data.size()-1;
		dataPt1.x=d.getDataElementAt(i).getX();
		dataPt2.x=d.getDataElementAt(i).getX();
		i=(int)Math.floor(dataPt3.x);
		dataPt3.x=d.getDataElementAt(i).getX();
	}
  }



  	/** sets the initial mouse co-ordinates when the text object is selected on the chart.
	    Subsequent movemnets in the chart are treated as the translation of the object.
	*/
  public void startMove(int x,int y) {mvX = x; mvY=y;}

        /*using the rubberband xor algorithm to move the object to the new position
	x,y on the chart.
	*/
  public void Move(Graphics g,int x,int y) {

		Color c;
		c= g.getColor();
		// x becomes the clamped right edge, so the mouse point marks the bottom-right of the box
		// and the box cannot pass the plot's right side.
		x=checkXbounds(x+wd+hMargin);

		// y is clamped to the plot area in top-down screen pixels, hence the 1 - llY and 1 - urY
		// factors.
		if (y > (1-P.llY)*chart.background.gHeight) y= (int)((1-P.llY)*chart.background.gHeight);
		else if (y < (1-P.urY)*chart.background.gHeight) y= (int)((1-P.urY)*chart.background.gHeight);
		g.setColor (rubberColor);
		// XOR with white makes the first drawRect erase the previous rectangle and the second draw
		// the new one; color and paint mode are restored afterwards so later drawing is
		// unaffected.
		g.setXORMode (Color.white);
		g.drawRect (mvX,mvY,wd+hMargin,ht+vMargin);
		mvX=x-wd-hMargin;
		mvY=y-ht-vMargin;
		g.drawRect (mvX,mvY,wd+hMargin,ht+vMargin);
		g.setColor(c);
	g.setPaintMode ();
	}//<---End of TA_textobject Move


  /*paint the textobject on the chart along with the chart repaint paint*/
  public void draw(Graphics g) {

	Point pt,pt1;
	FontMetrics fm;
	Font    oldFont;
	double x=0;
 
	boolean logScale ;
 

	Transform dataXm = gO.getDataXm();
  	logScale = ((TA_axis)gO.yAxis).getLogScale();
	//Check the visiblity of the object 
	if (!visible) return;

	Color c = g.getColor();
	oldFont = g.getFont();
	if (font != null) g.setFont(font);

	if (((TA_xaxis)chart.getXAxis()).isTickScaling() ) {
		x = dataPt.x;
		dataPt.x = left;
  	}

  	// The box is placed from the stored top-left corner, with the same tick-scaling swap and log10
  	// conversion as getLeftTop; pt1 is the opposite corner.
  	pt = dataXm.point(dataPt.x, logScale ? Math.log(dataPt.y)/Math.log(10): dataPt.y);

	pt1 = new Point(pt.x+wd+hMargin,pt.y+ht+vMargin);

	//Draw the text string on the image
	g.setColor(fg);
	// Clips to the plot area in screen pixels so a label near an edge is cut at the plot border;
	// the clip is reset to the full background after the text is drawn.
	g.setClip((int)(P.llX*chart.background.gWidth),(int)((1- P.urY)*chart.background.gHeight),
							(int)((P.urX - P.llX) *chart.background.gWidth),
							(int)((P.urY-P.llY)*chart.background.gHeight));



								// Metrics come from the label's own font when one is set, so the
								// baseline offset matches the font actually drawn.
								fm = (font == null) ? g.getFontMetrics() : g.getFontMetrics(font);

	//Draw the text
	P.gc.drawSmartString(g,pt.x+hMargin/2,pt.y+fm.getHeight()+vMargin/2,3,0,fm,Text);
	
	
	g.setClip(0,0,chart.background.gWidth,chart.background.gHeight);

	// Registers the on-screen box with the chart's display list unless setDisplayList(false) was
	// called.
	if (useDisplayList)	chart.globals.displayList.addRectangle(this,pt,pt1);
	if (((TA_xaxis)chart.getXAxis()).isTickScaling() ) dataPt.x = x;
	g.setColor(c);
	g.setFont(oldFont);
  }

    /**
     * Writes the fields in exactly the order the second constructor reads them; a null font name
     * or an empty style is written as null.
     */
    public String toString() {
        String Str = new String(StudyType + "," + Text +",");
        Str = Str + top + "," + left + "," + ht + "," + wd + "," + noOfCols+",";
		Str = Str + dataPt.x + "," + dataPt.y + ",";
		Str = Str + dataPt1.x + "," + dataPt1.y + ",";
		Str = Str + dataPt2.x + "," + dataPt2.y + ",";
		Str = Str + dataPt3.x + "," + dataPt3.y + ",";
                Str = Str + fg.getRGB() +","+rubberColor.getRGB()+","+hMargin+","
                         +vMargin+",";
                Str = Str + (fontName==null ? "null" : fontName)+",";
                Str = Str + ((fontStyle==null || fontStyle.trim().length()==0) ? 
                "null" : fontStyle)+",";
                Str = Str + String.valueOf(pointSize)+",";
        return Str;

    }

    public String displayString() {
            return Text;
    }
}
