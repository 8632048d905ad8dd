package tormedor.chart;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.NumberFormat;
import java.util.Vector;

public class TA_events implements MouseListener, MouseMotionListener, KeyListener{

	// mode for events
	public static final int POINTER=0;
	public static final int TRENDLINE=1;
	public static final int VERTLINE=2;
	public static final int HORIZLINE=3;
	public static final int FARCS=4;
	public static final int FANLINE=5;
	public static final int TEXT=6;
	public static final int CYCLELINE=7;
	public static final int AFORK=8;
	public static final int ZOOM=9;
	public static final int UPAUTOLINE=10;
	public static final int DNAUTOLINE=11;
	public static final int CROSSHAIR=12;
	public static final int SUPPORTHORIZ=13;
	public static final int SUPPORTVERT=14;
	public static final int RETRACEMENTLINE=15;
	public static final int WAITCURSOR=16;

	// variables
	protected boolean displayValueOnClick=false, fullStudyFunctionality=true;
	protected int CursorMode=0,CursorType=0;
	protected int snapPointMode=5;
	protected boolean drawCH=true;

	protected Object Obj;
	protected Color DefaultColor = Color.black;
	protected TechnicalChart PriceChart;
	protected Cursor cursor;
	protected String cursorStr;
	protected int cursorx=Integer.MAX_VALUE,cursory=Integer.MAX_VALUE;
	protected boolean resize=false,move=false,drag=false,DisplayValue=false;
	protected TA_displayvalues dV=null;
	protected int PrevMode=0, sx,sy,px,py;
	protected int chX=-1,chY=-1;
	protected String chText=null;
	protected boolean HighLight=false;
	protected Object HighLightGraphObject=null,moveGraphObject=null;
	protected Object lastGraphObject = null;
	protected Object lastTouchedGraphObjectOnTitle=null;
	protected Object moveStudyObject=null,lastStudyModified=null;
	protected Object lastStudyModifiedGraphObject = null;
	protected Object lastStudyDrawn=null;
	protected double moveDate=Double.MAX_VALUE;
	protected int movX=Integer.MAX_VALUE,movY=Integer.MAX_VALUE,currY=Integer.MAX_VALUE;
	protected Color HighLightColor=Color.yellow;
	protected Color tClr[];
	protected boolean HighLightOnOff=false,Ind;
	protected String studyStr=null;
	protected boolean TextDialogOn = true;
	protected boolean zoomActiveWindow=false;
	protected boolean isOnGraphTitle = false;
	protected Frame parentFrame = null;
	protected int titleOffset = 0;
	protected Component component = null;
	protected DisplayPoints dP = null;

	/**
	 * TA_events() - initialize variables
	 */
	TA_events(TechnicalChart c,Color clr){
		PriceChart=c;
		DefaultColor = clr;
		Obj=null;
	}

	/**
	 * setDisplayPoints() - set DisplayPoints set callers method
	 *
	 * @params d 	DisplayPoints set caller
	 *
	 * @returns void
	 */
	public void setDisplayPoints(DisplayPoints d) {
		dP = d;
	}

	/**
	 * setStudyDefaultColor() - set study default color
	 *
	 * @params clr 	Color
	 *
	 * @returns void
	 */
	public void setStudyDefaultColor(Color clr){
		DefaultColor = clr;
	}

	/**
	 * setTitleOffset() - set the title offset
	 *
	 * @params Offset 	y, in pixels, to be taken off of the cursor event.
	 * 					conventionally used when the cursor is drawn against a
	 * 					Panel or Canvas that does not start at 0, 0.
	 *
	 * @returns void
	 */
	public void setTitleOffset(int Offset){
		titleOffset = Offset;
	}

	/**
	 * initCursorString() - initialize cursor string
	 *
	 * @returns void
	 */
	protected void initCursorString(){
		cursorx=Integer.MAX_VALUE;
		cursory=Integer.MAX_VALUE;
		cursorStr = null;
	}

	/**
	 * setParentFrame() - set parent frame
	 * 					  used to set the frame used in the text dialog.
	 * 					  useful for setting display location
	 *
	 * @returns void
	 */
	public void setParentFrame(Frame wnd){
		parentFrame = wnd;
	}

	/**
	 * setCrossHair() - turn cross hair on and off
	 *
	 * @params On 		boolean semafore to turn cross hair on and off
	 * @params C 		component to draw to
	 *
	 * @returns void
	 */
	public void setCrossHair(boolean On,Component C){

		// switch the cursor type and forget the last cross hair position
		if(On) CursorType=TA_events.CROSSHAIR;
		else CursorType=TA_events.POINTER;
		chY = -1;
		chX = -1;
	}

	/**
	 * drawCursorString() - draw the String associated with the cursor
	 *
	 * @params x:y 		coordinates to draw to
	 * @params C 		component to draw to
	 *
	 * @returns void
	 */
	protected void drawCursorString(int x,int y,Component C){
		Graphics g = C.getGraphics();
		Color c = g.getColor();
		// The graphics context is fetched and its color saved before the null check; the color is
		// changed and restored only when there is text to draw.
		if(cursorStr==null) return;
		g.setColor(Color.lightGray);
		g.drawString(cursorStr,x,y);
		g.setColor(c);
	}

	/**
	 * setDisplayValueMode() - turns display value mode on and off
	 *
	 * @params On 	semafore to turn mode on and off
	 *
	 * @returns void
	 */
	public void setDisplayValueMode(boolean On){
		displayValueOnClick = On;
	}

	/**
	 * setFullStudyFunctionality() - allow for access to the full functionality
	 *								 of the study objects.
	 *
	 * @params On 	semafore to turn mode on and off
	 *
	 * @returns void
	 */
	public void setFullStudyFunctionality(boolean On) {
		fullStudyFunctionality = On;
	}
		
	/**
	 * setTextDialog() - allow for access to the text dialog.
	 *					 true is default.
	 *
	 * @params On 	semafore to turn mode on and off
	 *
	 * @returns void
	 */
	public void setTextDialog(boolean On) {
		TextDialogOn = On;
	}

	/**
	 * refreshGraph() - forces a graph refresh
	 *
	 * @params C 	Component to update/repaint
	 *
	 * @returns void
	 */
	protected void refreshGraph(Component C){

		PriceChart.redraw = true;
		// clear cross hair
		if(CursorMode == TA_events.CROSSHAIR)
			setCursorMode(TA_events.POINTER,C);
		C.repaint();
	}

	/**
	 * initializeAllSensors() - flushes out cached points
	 *
	 * @returns void
	 */
	public void initializeAllSensors(){

		// highlighted object
		HighLightGraphObject=null;

		// last touched object
		moveGraphObject=null;

		// last touched graph object
		lastGraphObject = null;

		// last touched study object
		moveStudyObject=null;

		// last used study object
		lastStudyModified=null;

		// last graph object for the last used study object
		lastStudyModifiedGraphObject = null;

		// last study drawn
		lastStudyDrawn = null;
	}

	/**
	 * isOnGraphTitle() - returns true if the cursor is on a graph title
	 *
	 * @returns boolean
	 */
	public boolean isOnGraphTitle(){
		return isOnGraphTitle;
	}

	/**
	 * setCursorMode() - set the cursor mode
	 *
	 * @params Mode 	cursor mode
	 * @params C 		Component to set the cursor to
	 *
	 * @returns void
	 */
	public void setCursorMode(int Mode,Component C){

		CursorMode=Mode;
		switch(CursorMode){
			case TA_events.POINTER:
				initCursorString();
				cursor = new Cursor(Cursor.DEFAULT_CURSOR);
				break;
			case TA_events.TRENDLINE:
				initCursorString();
				cursorStr = new String("Line");
				cursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
				break;
			case TA_events.VERTLINE:
				initCursorString();
				cursorStr = new String("VLine");
				cursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
				break;
			case TA_events.HORIZLINE:
				initCursorString();
				cursorStr = new String("HLine");
				cursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
				break;
			case TA_events.FARCS:
				// lock out study functions in
				// simple version
				if(!fullStudyFunctionality){
					// When study functionality is limited these modes fall back to POINTER; the
					// cursor object is not replaced, so C receives the previous cursor.
					CursorMode=TA_events.POINTER;
					break;
				}
				initCursorString();
				cursorStr = new String("Farcs");
				cursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
				break;
			case TA_events.FANLINE:
				// lock out study functions in
				// simple version
				if(!fullStudyFunctionality){
					CursorMode=TA_events.POINTER;
					break;
				}
				initCursorString();
				cursorStr = new String("FanLines");
				cursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
				break;
			case TA_events.TEXT:
				// lock out study functions in
				// simple version
				if(!fullStudyFunctionality){
					CursorMode=TA_events.POINTER;
					break;
				}
				initCursorString();
				cursorStr = new String("Text");
				cursor = new Cursor(Cursor.TEXT_CURSOR);
				break;
			case TA_events.CYCLELINE:
				// lock out study functions in
				// simple version
				if(!fullStudyFunctionality){
					CursorMode=TA_events.POINTER;
					break;
				}
				initCursorString();
				cursorStr = new String("CycleLines");
				cursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
				break;
			case TA_events.AFORK:
				// lock out study functions in
				// simple version
				if(!fullStudyFunctionality){
					CursorMode=TA_events.POINTER;
					break;
				}
				initCursorString();
				cursorStr = new String("AFork");
				cursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
				break;
			case TA_events.ZOOM:
				initCursorString();
				cursorStr = new String("ZOOM");
				cursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
				break;
			case TA_events.UPAUTOLINE:
				initCursorString();
				cursorStr = new String("Top Line");
				cursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
				break;
			case TA_events.DNAUTOLINE:
				initCursorString();
				cursorStr = new String("Bottom Line");
				cursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
				break;
			case TA_events.SUPPORTHORIZ:
				initCursorString();
				cursorStr = new String("HLine");
				cursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
				break;
			case TA_events.SUPPORTVERT:
				initCursorString();
				cursorStr = new String("VLine");
				cursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
				break;
			case TA_events.RETRACEMENTLINE:
				// lock out study functions in
				// simple version
				if(!fullStudyFunctionality){
					CursorMode=TA_events.POINTER;
					break;
				}
				initCursorString();
				cursorStr = new String("Retracements");
				cursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
				break;
			case TA_events.WAITCURSOR:
				// The wait cursor keeps the current cursor string and position so they remain
				// after the wait ends.
				cursor = new Cursor(Cursor.WAIT_CURSOR);
				break;
			default:
				initCursorString();
				cursor = new Cursor(Cursor.DEFAULT_CURSOR);
				break;
		}
		C.setCursor(cursor);

	}

	/**
	 * getCursorModeFromLineStudies() - converts a line study
	 *				 to the equivalent cursor mode
	 *
	 * @params Obj 		 Line Study object to be converted
	 *
	 * @returns int
	 */
	protected int getCursorModeFromLineStudies(TA_linestudies Obj){

		switch(Obj.getStudyType()){

			// Study type 1 falls through to the return after the switch and yields CYCLELINE, and
			// so does a trendline with an unknown line type.
			case TA_cyclelines.StudyType:
				break;

			case TA_fanlines.StudyType:
				return(TA_events.FANLINE);

			case TA_fibonacciarcs.StudyType:
				return(TA_events.FARCS);

			case TA_trendline.StudyType:
				// trendline, mode depends on the line type
				if(((TA_trendline) Obj).getLineType()==TA_trendline.NORMAL)
					return(TA_events.TRENDLINE);

				else if(((TA_trendline) Obj).getLineType()==TA_trendline.HORIZONTAL)
					return(TA_events.HORIZLINE);

				else if(((TA_trendline) Obj).getLineType()==TA_trendline.VERTICAL)
					return(TA_events.VERTLINE);

				else if(((TA_trendline) Obj).getLineType()==TA_trendline.SUPPORTHORIZONTAL)
					return(TA_events.SUPPORTHORIZ);

				else if(((TA_trendline) Obj).getLineType()==TA_trendline.SUPPORTVERTICAL)
					return(TA_events.SUPPORTVERT);

				break;

			case TA_retracementlines.StudyType:
				return(TA_events.RETRACEMENTLINE);

			default:
				return(TA_events.POINTER);
		}

		return(TA_events.CYCLELINE);
	}

	/**
	 * InitObject() - clears out study object
	 *
	 * @returns void
	 */
	public void InitObject(){
		Obj = null;
	}

	/**
	 * setActivePlotarea() - sets the active plotarea associated with
	 *						 a coordinate
	 *
	 * @params x:y 		coordinates
	 *
	 * @returns void
	 */
	protected void setActivePlotarea(int x,int y){
		Point pt=new Point(x,y);
		Vector Points = new Vector();

		if(PriceChart.getDisplayList().contains(pt,Points)){
			for(int i=0;i<Points.size();i++){
				if(Points.elementAt(i) instanceof Plotarea){
					PriceChart.setActivePlotarea((Plotarea)Points.elementAt(i));
				}
				else if(Points.elementAt(i) instanceof TA_graphobject){
					PriceChart.setActivePlotarea(((TA_graphobject)Points.elementAt(i)).getPlotarea());
				}
				else if(Points.elementAt(i) instanceof TA_seperator){
					PriceChart.setActivePlotarea(((TA_seperator)Points.elementAt(i)).getBottomPlotarea());
				}
			}
		}
	}

	/**
	 * getSelectedObjectName() - gets the object name
	 *
	 * @params O 		an object extension
	 *
	 * @returns String
	 */
	protected String getSelectedObjectName(Object O){

		String tmpStr = null;

		if(O instanceof TA_line){
			tmpStr = new String(((TA_line) O).getDatasets()[0].getName());
		}
		else if(O instanceof TA_ohlc){
			tmpStr = new String(((TA_ohlc) O).getDatasets()[0].getName());
		}
		else if(O instanceof TA_stick){
			tmpStr = new String(((TA_stick) O).getDatasets()[0].getName());
		}

		return(tmpStr);
	}

	/**
	 * getMoveDate() - returns move 'x' date
	 *
	 * @returns double
	 */
	public double getMoveDate(){return moveDate;}

	/**
	 * getMoveX() - returns move x
	 *
	 * @returns int
	 */
	public int getMoveX(){return movX;}

	/**
	 * getMoveY() - returns move y
	 *
	 * @returns int
	 */
	public int getMoveY(){return movY;}

	/**
	 * getCurrentYValue() - returns Y value associated with g:y location
	 *
	 * @returns double
	 */
	public double getCurrentYValue(){

		Transform dataXm;
		double yVal;

		TA_graphobject g = getLastTouchedGraph();
		// Double.MAX_VALUE is returned as the no-value marker when no graph or transform is
		// available.
		if(g == null) return(Double.MAX_VALUE);
		if((dataXm = g.getDataXm()) == null) return(Double.MAX_VALUE);

		if(((TA_axis) g.yAxis).getLogScale()){
			// currY is the raw event y, without titleOffset, flipped to bottom-up coordinates
			// before the transform; on log axes the transform result is a base-10 exponent.
			yVal = Math.pow(10,dataXm.yValue(PriceChart.getBackground().gHeight - currY));
		}
		else{
			yVal = dataXm.yValue(PriceChart.getBackground().gHeight - currY);
		}

		return(yVal);
	}

	/**
	 * getMoveGraphObject() - returns object associated with mouse moved
	 *
	 * @returns Object
	 */
	public Object getMoveGraphObject(){return moveGraphObject;}

	/**
	 * getMoveStudyObject() - returns study object associated with mouse moved
	 *
	 * @returns Object
	 */
	public Object getMoveStudyObject(){return moveStudyObject;}

	/**
	 * getLastStudyDrawn() - returns object associated with last study drawn
	 *
	 * @returns Object
	 */
	public Object getLastStudyDrawn(){return lastStudyDrawn;}

	/**
	 * getLastStudyModified() - returns the study object that was
	 *							last modified
	 *
	 * @returns Object
	 */
	public Object getLastStudyModified(){return lastStudyModified;}

	/**
	 * getLastStudyModifiedGraphObject() - returns graph object associated
	 *										with last study object modified
	 *
	 * @returns Object
	 */
	public Object getLastStudyModifiedGraphObject(){return lastStudyModifiedGraphObject;}

	/**
	 * setLastStudyModified() - use to initialize this variable
	 *
	 * @returns void
	 */
	public void setLastStudyModified(Object O){lastStudyModified = O;}

	/**
	 * unhighlightGraph() - unhighlights a graph
	 *
	 * @params C 		Component to highlight
	 *
	 * @returns void
	 */
	protected void unhighlightGraph(Component C){

		if(HighLightGraphObject==null) return;

		// The original colors saved in tClr and the individual-colors flag are restored only while
		// a highlight is active; HighLightOnOff keeps the restore from running twice.
		if(HighLightOnOff){

			if(HighLightGraphObject instanceof TA_line){
				((TA_line) HighLightGraphObject).setIndividualColors(Ind);
				int j=0;
				while(j<tClr.length && ((TA_line) HighLightGraphObject).getDatasets()[j]!=null){
					((TA_line) HighLightGraphObject).getDatasets()[j].getGc().setLineColor(tClr[j]);
					j++;
				}
			}
			else if(HighLightGraphObject instanceof TA_ohlc){
				((TA_ohlc) HighLightGraphObject).setIndividualColors(Ind);
				int j=0;
				while(j<tClr.length && ((TA_ohlc) HighLightGraphObject).getDatasets()[j]!=null){
					((TA_ohlc) HighLightGraphObject).getDatasets()[j].getGc().setLineColor(tClr[j]);
					j++;
				}
			}
			else if(HighLightGraphObject instanceof TA_stick){
				((TA_stick) HighLightGraphObject).setIndividualColors(Ind);
				int j=0;
				while(j<tClr.length && ((TA_stick) HighLightGraphObject).getDatasets()[j]!=null){
					((TA_stick) HighLightGraphObject).getDatasets()[j].getGc().setLineColor(tClr[j]);
					j++;
				}
			}
			HighLightOnOff=false;
			if(C!=null) refreshGraph(C);

		}

	}

	/**
	 * highlightGraph() - highlights a graph
	 *
	 * @params x:y 		coordinates
	 * @params C 		Component to highlight
	 *
	 * @returns void
	 */
	protected void highlightGraph(int x, int y,Component C){

		Point pt=new Point(x,y);
		int i;
		String tmpStr=null;

		// if not to highlight return
		if(!HighLight)return;

		HighLightGraphObject=getGraphFromPosition(pt);
		if(HighLightGraphObject!=null){

			if(HighLightGraphObject instanceof TA_line){

				Ind=((TA_line) HighLightGraphObject).getIndividualColors();

				// The current colors are saved before they are replaced with the highlight color,
				// so that unhighlightGraph can restore them; a null dataset ends the save loop and
				// the paint loop at the same point.
				tClr = new Color[((TA_line) HighLightGraphObject).getDatasets().length];
				i=0;
				while(i<tClr.length && ((TA_line) HighLightGraphObject).getDatasets()[i]!=null){
					tClr[i]=((TA_line) HighLightGraphObject).getDatasets()[i].getGc().getLineColor();
					i++;
				}
				//Highlight Object
				i=0;
				while(i<tClr.length && ((TA_line) HighLightGraphObject).getDatasets()[i]!=null){
					((TA_line) HighLightGraphObject).getDatasets()[i].getGc().setLineColor(HighLightColor);
					i++;
				}
				((TA_line) HighLightGraphObject).setIndividualColors(false);
				tmpStr=new String(((TA_line) HighLightGraphObject).getDatasets()[0].getName());
			}
			else if(HighLightGraphObject instanceof TA_ohlc){

				Ind=((TA_ohlc) HighLightGraphObject).getIndividualColors();

				tClr = new Color[((TA_ohlc) HighLightGraphObject).getDatasets().length];
				i=0;
				while(i<tClr.length && ((TA_ohlc) HighLightGraphObject).getDatasets()[i]!=null){
					tClr[i]=((TA_ohlc) HighLightGraphObject).getDatasets()[i].getGc().getLineColor();
					i++;
				}
				//Highlight Object
				i=0;
				while(i<tClr.length && ((TA_ohlc) HighLightGraphObject).getDatasets()[i]!=null){
					((TA_ohlc) HighLightGraphObject).getDatasets()[i].getGc().setLineColor(HighLightColor);
					i++;
				}
				((TA_ohlc) HighLightGraphObject).setIndividualColors(false);
				tmpStr=new String(((TA_ohlc) HighLightGraphObject).getDatasets()[0].getName());
			}
			else if(HighLightGraphObject instanceof TA_stick){

				Ind=((TA_stick) HighLightGraphObject).getIndividualColors();

				tClr = new Color[((TA_stick) HighLightGraphObject).getDatasets().length];
				i=0;
				while(i<tClr.length && ((TA_stick) HighLightGraphObject).getDatasets()[i]!=null){
					tClr[i]=((TA_stick) HighLightGraphObject).getDatasets()[i].getGc().getLineColor();
					i++;
				}
				//Highlight Object
				i=0;
				while(i<tClr.length && ((TA_stick) HighLightGraphObject).getDatasets()[i]!=null){
					((TA_stick) HighLightGraphObject).getDatasets()[i].getGc().setLineColor(HighLightColor);
					i++;
				}
				((TA_stick) HighLightGraphObject).setIndividualColors(false);
				tmpStr=new String(((TA_stick) HighLightGraphObject).getDatasets()[0].getName());
			}
			if(tmpStr != null) C.getGraphics().drawString(tmpStr,x,y);
			HighLightOnOff=true;
			refreshGraph(C);
		}
		else return;

	}

	/**
	 * setHighlight() - turns highlights on and off
	 *
	 * @params onoff 	semafore to turn highlight on and off
	 *
	 * @returns void
	 */
	public void setHighlight(boolean onoff){
		HighLight = onoff;
		// With a null component the colors are restored without a repaint.
		unhighlightGraph(null);
		HighLightGraphObject=null;
	}

	/**
	 * setHighlightColor() - set the highlight color
	 *
	 * @params clr 	Color
	 *
	 * @returns void
	 */
	public void setHighlightColor(Color clr){HighLightColor=clr;}

	/**
	 * getHighlightedObject() - returns highlight object
	 *
	 * @returns Object
	 */
	public Object getHighlightedObject(){return HighLightGraphObject;}

	/**
	 * mouseClicked() - mouse click event
	 * 					currently used for text dialog only
	 *
	 * @params e 	MouseEvent
	 *
	 * @returns void
	 */
	public void mouseClicked (MouseEvent e){

		TA_graphobject g;

		int x=e.getX();
		int y=e.getY()-titleOffset;
		if(component==null) component = e.getComponent();
		Component C = component;

		// sets the active/focused plotarea
		setActivePlotarea(x,y);

		movX=x;
		movY=y;

		// ask for the text of a new text object
		if(CursorMode==TA_events.TEXT && TextDialogOn){
			g=getLastTouchedGraph();
			// The object handle is taken and then incremented, so every new study gets a distinct
			// handle.
			Obj=new TA_textobject("NewText",PriceChart.ObjectHandle++,g,PriceChart);
			TA_gettext tDlg=new TA_gettext((parentFrame == null) ?
										   (Frame) C.getParent() : parentFrame,
										   "Enter Text");
			tDlg.setDisplayString("NewText");
			tDlg.setBounds(x,y,150,100);
			// The dialog is expected to block until it closes, because its text is read
			// immediately afterwards.
			tDlg.setVisible(true);
			((TA_textobject)Obj).putText(tDlg.getText(),x,y,PriceChart.xd);
			g.addStudyObj(Obj);
			lastStudyDrawn = Obj;
			PriceChart.selectChart(Obj);
			Obj=null;
			setCursorMode(TA_events.POINTER,C);
			refreshGraph(C);
		}

	}

	/**
	 * isLineStudies() - returns true if cursor mode is a line study
	 *
	 * @params CursorMode 	 current cursor mode
	 *
	 * @returns boolean
	 */
	protected boolean isLineStudies(int CursorMode){

		if(CursorMode==TA_events.CYCLELINE ||
		   CursorMode==TA_events.FANLINE ||
		   CursorMode==TA_events.FARCS ||
		   CursorMode==TA_events.TRENDLINE ||
		   CursorMode==TA_events.VERTLINE ||
		   CursorMode==TA_events.HORIZLINE ||
		   CursorMode==TA_events.SUPPORTVERT ||
		   CursorMode==TA_events.SUPPORTHORIZ ||
		   CursorMode==TA_events.RETRACEMENTLINE)return true;

		return false;
	}

	/**
	 * getLastTouchedGraphOnTitle() - returns graph handle associated with most
	 *								  recently used graph
	 *
	 * @returns TA_graphobject
	 */
	protected TA_graphobject getLastTouchedGraphOnTitle(){
		// Reading the title graph clears it, so each title touch is used only once.
		TA_graphobject g = (TA_graphobject) lastTouchedGraphObjectOnTitle;
		lastTouchedGraphObjectOnTitle=null;
		return(g);
	}

	/**
	 * getLastTouchedGraph() - returns graph handle associated with most
	 *								  recently used graph
	 *
	 * @returns TA_graphobject
	 */
	protected TA_graphobject getLastTouchedGraph(){

		TA_graphobject g=null;
		Plotarea p;

		if(lastGraphObject != null){
			g=(TA_graphobject)PriceChart.FindGraph(PriceChart.getGraphHandleFromObject(lastGraphObject));
			// A remembered graph is used only if it is still on the active plot area; otherwise
			// the first graph on that area is used, and then the base security.
			if(g.getPlotarea() == PriceChart.getActivePlotarea()) return(g);
		}

		p = PriceChart.getActivePlotarea();
		for(int i=0;i<PriceChart.Graphs.size();i++){
			g=(TA_graphobject)PriceChart.Graphs.elementAt(i);
			if(g.getPlotarea()==p) return(g);
		}
		g=(TA_graphobject)PriceChart.FindGraph(PriceChart.getBaseSecurity());
		return(g);
	}

	/**
	 * createLineStudies() - creates a line study object
	 *
	 * @params CursorMode - current cursor mode
	 *
	 * @returns TA_linestudies
	 */
	protected TA_linestudies createLineStudies(int CursorMode){

		TA_graphobject g;
		TA_linestudies Obj=null;

		g=getLastTouchedGraph();
		switch(CursorMode){

			case TA_events.TRENDLINE:
				Obj=new TA_trendline("TrendLine",PriceChart.ObjectHandle++,g,PriceChart);
				((TA_trendline) Obj).setLineType(TA_trendline.NORMAL);
				break;
			case TA_events.VERTLINE:
				Obj=new TA_trendline("Vertical Line",PriceChart.ObjectHandle++,g,PriceChart);
				((TA_trendline) Obj).setLineType(TA_trendline.VERTICAL);
				break;
			case TA_events.HORIZLINE:
				Obj=new TA_trendline("Horizontal Line",PriceChart.ObjectHandle++,g,PriceChart);
				((TA_trendline) Obj).setLineType(TA_trendline.HORIZONTAL);
				break;
			case TA_events.FARCS:
				Obj=new TA_fibonacciarcs("Fibonacci Arcs",PriceChart.ObjectHandle++,g,PriceChart);
				break;
			case TA_events.FANLINE:
				Obj=new TA_fanlines("Fan Lines",PriceChart.ObjectHandle++,g,PriceChart);
				break;
			case TA_events.CYCLELINE:
				Obj=new TA_cyclelines("Cycle Lines",PriceChart.ObjectHandle++,g,PriceChart);
				break;
			case TA_events.SUPPORTHORIZ:
				Obj=new TA_trendline("Support Horizontal Line",PriceChart.ObjectHandle++,g,PriceChart);
				((TA_trendline) Obj).setLineType(TA_trendline.SUPPORTHORIZONTAL);
				break;
			case TA_events.SUPPORTVERT:
				Obj=new TA_trendline("Support Vertical Line",PriceChart.ObjectHandle++,g,PriceChart);
				((TA_trendline) Obj).setLineType(TA_trendline.SUPPORTVERTICAL);
				break;
			case TA_events.RETRACEMENTLINE:
				Obj=new TA_retracementlines("Retracement Lines",PriceChart.ObjectHandle++,g,PriceChart);
				break;
		}

		// remember the study being created
		lastStudyDrawn = Obj;
		// Obj is null for a mode that none of the cases cover, so callers must pass only a mode
		// for which isLineStudies returns true.
		Obj.setLineColor(DefaultColor);

		return(Obj);
	}

	/**
	 * getGraphFromPosition() - returns graph from position
	 *
	 * @params pt 	Point
	 *
	 * @returns Object
	 */
	protected Object getGraphFromPosition(Point pt){

		TA_datum d;
		TA_graphobject tmp;
		double yTop=0,yBottom=0,yValue;

		// data point
		int x=pt.x;
		int y=pt.y;
		int index,i,NumberOfPixels=3,j;
		double[] values;
		double dt;
		boolean isOnChart=false;

		// get the date and then get the closet
		// date match. use this date
		// and test if the object area contains the value
		// the object area is created by adding +- 3 pixels to the
		// value and testing

		try{

			for(i=0;i<PriceChart.Graphs.size();i++){
				tmp=(TA_graphobject)PriceChart.Graphs.elementAt(i);

				// must be same plotarea to be valid
				if(tmp.getPlotarea() != PriceChart.getActivePlotarea()) continue;

				// The pixel x maps to an x-axis index, and that index's date is searched in each
				// graph's own dataset, because graphs can hold different date sets.
				index=(int)Math.rint(tmp.getDataXm().xValue(x));
				dt=((TA_datum) PriceChart.getXAxis().getDatasets()[0].getDataElementAt(index)).getX();

				//if the transformed x value is out of the data, continue
				if(dt < tmp.getDataset().getDataElementAt(0).getX() ||
				   dt > tmp.getDataset().getDataElementAt(tmp.getDataset().data.size()-1).getX()){
					continue;
				}

				index=((TA_dataset) tmp.getDataset()).bSearch(dt);
				if(index!=Integer.MAX_VALUE) d = (TA_datum) tmp.getDataset().data.elementAt(index);
				else continue;

				// The hit band is plus or minus NumberOfPixels, 3 px, around the point; on log
				// axes each edge is raised to the power of 10 separately, so the band is not
				// symmetric in value.
				if(((TA_axis) tmp.yAxis).getLogScale()){
					// convert exponential
					yValue=Math.pow(10,tmp.getDataXm().yValue(PriceChart.getBackground().gHeight - (y)));
					yTop=Math.pow(10,tmp.getDataXm().yValue(PriceChart.getBackground().gHeight - (y) + NumberOfPixels));
					yBottom=Math.pow(10,tmp.getDataXm().yValue(PriceChart.getBackground().gHeight - (y) - NumberOfPixels));
				}
				else{
					yValue=tmp.getDataXm().yValue(PriceChart.getBackground().gHeight - (y));
					yTop=tmp.getDataXm().yValue(PriceChart.getBackground().gHeight - (y)+NumberOfPixels);
					yBottom=tmp.getDataXm().yValue(PriceChart.getBackground().gHeight - (y)-NumberOfPixels);
				}

				if(tmp instanceof TA_security){

					if(((TA_security) tmp).getPlottype() == 0 ||
					   ((TA_security) tmp).getPlottype() == 2){
						// Plot types 0 and 2 are hit anywhere between the bar's y3 and y2 fields;
						// plot type 1 and tick charts are hit only within the pixel band around
						// d.y.
						isOnChart= yValue >= d.y3 && yValue <= d.y2;
					}
					else if(((TA_security) tmp).getPlottype() == 1 ||
							((TA_security) tmp).isTickChart){
						isOnChart= d.y < yTop && d.y > yBottom;
					}
				}
				else if(tmp instanceof TA_indicator){
					values=((TA_indicator) tmp).getIndicator(d.getX());
					j=0;
					// At most NumberOfPixels+2 indicator values are tested, and Double.MAX_VALUE
					// marks the end of the values.
					while(j<NumberOfPixels+2 && !isOnChart){
						if(values[j]==Double.MAX_VALUE) break;
						isOnChart= Math.abs(values[j]) < yTop && Math.abs(values[j]) > yBottom;
						j++;
					}
				}
				else if(tmp instanceof TA_volume){
					isOnChart= yValue >= tmp.getYaxis().getAxisStart() && yValue <= d.y;
				}

				if(isOnChart) return tmp.getPlotObject();

			}

		}catch(Exception e){return(null);}

		return(null);

	}

	/**
	 * mousePressed() - mouse pressed event
	 *					main event function.
	 *					Performs all actions
	 *
	 * @params e 	MouseEvent
	 *
	 * @returns void
	 *
	 * @see getGraphFromPosition()
	 * @see TechnicalChart.selectChart()
	 * @see TechnicalChart.unselectChart()
	 */
	public void mousePressed (MouseEvent e){

		int x=e.getX();
		int y=e.getY()-titleOffset;
		Point pt;
		String [] Str = null;
		int index;
		Vector Points = new Vector();
		boolean isInsideGraphTitle;
		Object tmp;

		if(component==null) component = e.getComponent();
		Component C = component;

		// sets the active/focused plotarea
		setActivePlotarea(x,y);

		if(CursorMode==TA_events.POINTER){

			pt=new Point(x,y);
			Points.removeAllElements();

			// initialize study variables
			lastStudyDrawn = null;
			lastStudyModified = null;
			lastStudyModifiedGraphObject = null;

			if(!DisplayValue){

				// set Values
				if( (index=getIndexFromXaxis(x)) != Integer.MAX_VALUE &&
					(Str=PriceChart.getValues(((TA_datum) PriceChart.getXAxis().getDatasets()[0].data.elementAt(index)).getX())) != null){
						if(displayValueOnClick){
							dV=new TA_displayvalues(C.getGraphics(),C.getSize().width,C.getSize().height);
							dV.drawText(Str,x,y);
						}
						DisplayValue=true;
				}

			}

			// check graphs
			// if NULL then move on... no graph was touched
			tmp=getGraphFromPosition(pt);
			if(tmp!=null){
				// start a drag if the graph is already selected
				if(PriceChart.getSelectedObject()==tmp){
					drag=true;
					cursor = new Cursor(Cursor.HAND_CURSOR);
					C.setCursor(cursor);
					cursorStr = getSelectedObjectName(tmp);
				}
				// set the graph selected
				PriceChart.selectChart(tmp);
			}
			else if(PriceChart.getSelectedObject() instanceof TA_plotobject){
				PriceChart.unselectChart();
			}

			if(PriceChart.getDisplayList().contains(pt,Points)){

				for(int i=0;i<Points.size();i++){

					if(Points.elementAt(i) instanceof TA_seperator ||
					   Points.elementAt(i) instanceof TA_graphobject){

						// a graph title anywhere under the cursor wins over the seperator
						isInsideGraphTitle = false;
						int j;
						for(j=0;j<Points.size();j++){
							if(Points.elementAt(j) instanceof TA_graphobject){
								isInsideGraphTitle = true;
								break;
							}
						}

						// A graph title anywhere under the point takes precedence over the
						// separator, so the title branch sets the hand cursor and stores the graph
						// object found at index j, not the element at index i.
						if(isInsideGraphTitle){
							cursor = new Cursor(Cursor.HAND_CURSOR);
							C.setCursor(cursor);
							lastTouchedGraphObjectOnTitle=(TA_graphobject)Points.elementAt(j);
						}
						else{
							Obj=Points.elementAt(i);
							move=true;

							cursor = new Cursor(Cursor.S_RESIZE_CURSOR);
							C.setCursor(cursor);
							((TA_seperator) Obj).startMove(x,y);
						}

						// Any separator or graph-title hit ends the press here, so later elements
						// in the hit list are never examined and the graph-title branch further
						// down is only reached when no separator or graph object is hit first.
						return;
					}
					else if(Points.elementAt(i) instanceof TA_textobject){
						Obj=PriceChart.getSelectedObject();
						if(Obj!=null && Obj == Points.elementAt(i)){
							((TA_textobject) Obj).startMove(x,y);
							// remember the modified study and its graph
							lastStudyModified=Obj;
							lastStudyModifiedGraphObject=PriceChart.FindGraph(PriceChart.getGraphHandleFromStudyObject(Obj));
							move = true;
							setCursorMode(TA_events.TEXT,C);
							PriceChart.unselectChart();
							return;
						}
						Obj=null;	// so that it will be ignored, when drawing not needed
						PriceChart.selectChart(Points.elementAt(i));
						refreshGraph(C);
						return;
					}
					else if(Points.elementAt(i) instanceof TA_linestudies){
						Obj=PriceChart.getSelectedObject();
						if(Obj!=null && Obj == Points.elementAt(i)){
							// remember the modified study and its graph
							lastStudyModified = Obj;
							lastStudyModifiedGraphObject = PriceChart.FindGraph(PriceChart.getGraphHandleFromStudyObject(Obj));
							// resize from a fixed point if one was hit,
							// otherwise move the whole study
							if((pt=((TA_linestudies) Obj).getFixedPoint(x,y))!=null){
								((TA_linestudies) Obj).setStartPoint(pt.x,pt.y,PriceChart.xd);
								((TA_linestudies) Obj).startRubberBand(pt.x,pt.y+titleOffset);
								PrevMode=CursorMode;
								setCursorMode(getCursorModeFromLineStudies((TA_linestudies) Obj),C);
								drawCursorString(x,y,C);
								resize=true;
								PriceChart.unselectChart();
								return;
							}
							else{
								((TA_linestudies) Obj).startMove(x,y);
								move = true;
								setCursorMode(getCursorModeFromLineStudies((TA_linestudies) Obj),C);
								PriceChart.unselectChart();
								return;
							}
						}
						Obj=null;	// so that it will be ignored, when drawing not needed
						PriceChart.selectChart(Points.elementAt(i));
						refreshGraph(C);
						return;
					}
					else if(Points.elementAt(i) instanceof TA_graphobject){
						isOnGraphTitle=true;
						lastGraphObject=(TA_graphobject)Points.elementAt(i);
						return;
					}

				}
				return;
			}
			else{
				// last thing to do
				PriceChart.unselectChart();
				refreshGraph(C);
			}
		}
		else if(isLineStudies(CursorMode)){

			TA_linestudies lS = createLineStudies(CursorMode);
			lS.setSnapPoint(snapPointMode);
			lS.setStartPoint(x,y,PriceChart.xd);
			// The snap mode chosen by a Ctrl key applies to this start point only; resetting it to
			// 5 before the rubber band starts means the end point snaps with the default unless a
			// key is pressed again before release.
			snapPointMode = 5;
			lS.setSnapPoint(snapPointMode);
			lS.startRubberBand(x,y+titleOffset);
			Obj=lS;
			drawCursorString(x,y,C);
		}
		else if(CursorMode == ZOOM || CursorMode == UPAUTOLINE || CursorMode == DNAUTOLINE){
			px=x;sx=x;
			py=y;sy=y;
			// The zoom start x is clamped to the horizontal plot bounds; for example, with gWidth
			// 800 and left 0.1 a press at x 50 starts the box at x 80.
			if(sx < (PriceChart.getBackground().gWidth * PriceChart.left))
				sx = (int) (PriceChart.getBackground().gWidth * PriceChart.left);
			if(sx > (PriceChart.getBackground().gWidth * PriceChart.right))
				sx = (int) (PriceChart.getBackground().gWidth * PriceChart.right);
			drawCursorString(x,y,C);
		}
		else{
			refreshGraph(C);
		}
	}

	/**
	 * getTransformedXpoints() - transform x points to X axis values
	 *
	 * @returns double[]
	 */
	protected double[] getTransformedXpoints(){

		Transform dataXm=(getLastTouchedGraph()).getDataXm();
		double[] pt = new double[2];
		Point tmpPt;

		// The left edge of the drag is taken as the start whichever way the mouse moved; for
		// example, sx 300 and px 120 give a range from 120 to 300.
		tmpPt = new Point((sx <= px) ? sx : px,
					  	  (sx <= px) ? sy : py);
		pt[0]=dataXm.xValue(tmpPt.x);

		tmpPt = new Point((px > sx) ? px : sx,
					  	  (px > sx) ? py : sy);
		pt[1]=dataXm.xValue(tmpPt.x);

		return(pt);
	}

	/**
	 * mouseReleased() - mouse released event
	 *					main event function.
	 *					Performs all actions
	 *
	 * @params e 	MouseEvent
	 *
	 * @returns void
	 *
	 * @see getTransformedXpoints()
	 * @see setStartDate()
	 * @see setEndDate()
	 * @see TA_seperator.endMove()
	 * @see TA_linestudies.setEndPoint()
	 * @see TA_graphobject.addStudyObj()
	 * @see TechnicalChart.selectChart()
	 */
	public void mouseReleased (MouseEvent e){

		int startIndex=0;
		double[] tempValues;

		int x=e.getX();
		int y=e.getY()-titleOffset;

		if(component==null) component = e.getComponent();
		Component C = component;

		// sets the active/focused plotarea
		setActivePlotarea(x,y);

		// clear highlight
		unhighlightGraph(C);

		// finish dragging a graph to the active plotarea
		if(drag){
			// A drag ends by moving the selected graph to the plot area under the release point,
			// which was set above.
			PriceChart.moveSelectedGraphToActivePlotarea();
			drag=false;
			setCursorMode(TA_events.POINTER,C);
			// just in case
			PriceChart.unselectChart();
			refreshGraph(C);
			return;
		}

		if(move){
			move=false;

			// finish moving a seperator, a text object
			// or a line study, studies are selected again
			if(Obj!=null && Obj instanceof TA_seperator){
				setCursorMode(TA_events.POINTER,C);
				((TA_seperator) Obj).endMove(x,y);
				Obj=null;			// end move make this object free
			}
			else if(Obj!=null && !(Obj instanceof TA_textobject)){
				// select the moved study again
				PriceChart.selectChart(Obj);
				Obj=null;
			}
			else if(Obj!=null && Obj instanceof TA_textobject){
				((TA_textobject) Obj).putText(((TA_textobject) Obj).getText(),x,y,PriceChart.xd);
				PriceChart.selectChart(Obj);
				Obj=null;
			}

			refreshGraph(C);
			setCursorMode(TA_events.POINTER,C);
			return;
		}

		if(CursorMode == UPAUTOLINE){

			drawAutoLine(true);
			setCursorMode(TA_events.POINTER,C);
			refreshGraph(C);

		}
		else if(CursorMode == DNAUTOLINE){

			drawAutoLine(false);
			setCursorMode(TA_events.POINTER,C);
			refreshGraph(C);

		}
		else if(CursorMode==ZOOM){

			tempValues=getTransformedXpoints();

			if(((TA_xaxis) PriceChart.getXAxis()).isTickScaling()){
				// In tick scaling the start is rounded up so the zoom never begins before the
				// first visible bar, and it is clamped at 0 when the drag starts left of the data.
				startIndex = (int)Math.ceil(tempValues[0]);
				if (startIndex < 0) startIndex = 0;
				PriceChart.setStartDate(startIndex);
			}
			else PriceChart.setStartDate(PriceChart.ConvertJdateToDate(tempValues[0]));

			int n;
			if(((TA_xaxis) PriceChart.getXAxis()).isTickScaling()){
				n=(int) Math.rint(tempValues[1]);
				// The end index is clamped to the last valid point, which is
				// getNumberOfXaxisPoints() minus 1.
				if (n >= PriceChart.getNumberOfXaxisPoints()-1){
					n = PriceChart.getNumberOfXaxisPoints()-1;
				}
				// Start and end must differ so the zoom window spans at least one step; for
				// example, start 40 and end 40 becomes end 41.
				if(startIndex == n) n++;
				PriceChart.setEndDate(n);
			}
			else PriceChart.setEndDate(PriceChart.ConvertJdateToDate(tempValues[1]));

			setCursorMode(TA_events.POINTER,C);
			refreshGraph(C);

		}
		else if(isLineStudies(CursorMode) && Obj!=null){

			((TA_linestudies) Obj).setSnapPoint(snapPointMode);
			((TA_linestudies) Obj).setEndPoint(x,y,PriceChart.xd);
			// The snap mode is reset to 5 after the end point is placed, so every Ctrl snap key
			// affects exactly one placed point.
			snapPointMode = 5;
			((TA_linestudies) Obj).setSnapPoint(snapPointMode);
			// A resized study already belongs to its graph, so only a newly drawn study is added;
			// adding on resize would register the same object twice.
			if(!resize){
				getLastTouchedGraph().addStudyObj(Obj);
			}
			else{
				setCursorMode(PrevMode,C);
				resize=false;
			}
			PriceChart.selectChart(Obj);
			Obj=null;
			setCursorMode(TA_events.POINTER,C);
			refreshGraph(C);
		}
		else if(DisplayValue){
			if(displayValueOnClick && dV!=null){	// If this is NULL, exception
				dV.destroy();
				dV=null;
			}
			refreshGraph(C);
			DisplayValue=false;
		}

	}

	/**
	 * mouseEntered() - mouse entered event
	 *
	 * @params e 	MouseEvent
	 *
	 * @returns void
	 */
	public void mouseEntered(MouseEvent e) {
		if(component==null) component = e.getComponent();
		if(dP != null) dP.activateEventInterface(this);
	}

	/**
	 * mouseExited() - mouse exited event
	 *
	 * @params e 	MouseEvent
	 *
	 * @returns void
	 */
	public void mouseExited(MouseEvent e) {
		component=null;
		if(dP != null) dP.deActivateEventInterface(this);
	}

	/**
	 * mouseDragged() - mouse dragged event
	 *						main event function.
	 *
	 * @params e 	MouseEvent
	 *
	 * @returns void
	 */
	public void mouseDragged(MouseEvent e) {

		int x=e.getX();
		int y=e.getY()-titleOffset;

		if(component==null) component = e.getComponent();
		Component C = component;

		// sets the active/focused plotarea
		setActivePlotarea(x,y);

		// clear highlight and set new highlight
		unhighlightGraph(C);
		highlightGraph(x,y,C);

		// repaint graph
		// clear highlight lines
		if(drag){
			drawCursorString(x,y,C);
			refreshGraph(C);
		}

		// rubber band rectangle for zoom and auto lines
		if(CursorMode == ZOOM || CursorMode == DNAUTOLINE || CursorMode == UPAUTOLINE){

			Graphics g = C.getGraphics();
			Color clr = g.getColor();

			// XOR mode lets the previous rectangle be erased by drawing it again, so the old box
			// is drawn first and the new one after px and py change; changing this order leaves
			// trails on screen.
			g.setXORMode(Color.white);
			g.setColor(Color.black);
			g.drawRect(Math.min(sx,px),Math.min(sy,py),
					   Math.abs(px-sx), Math.abs(py-sy));

			// check bounds
			if(x<(int)(PriceChart.plotarea.llX * PriceChart.background.gWidth))
				x=(int)(PriceChart.plotarea.llX * PriceChart.background.gWidth);
			else if(x>(int)(PriceChart.plotarea.urX * PriceChart.background.gWidth))
				x=(int)(PriceChart.plotarea.urX * PriceChart.background.gWidth);

			// Y is measured from the bottom for the plot-area fractions, so the drag point is
			// flipped with gHeight minus y before it is clamped to the range from llY to urY.
			if((PriceChart.background.gHeight - y)<(PriceChart.plotarea.llY * PriceChart.background.gHeight))
				y=(int)(PriceChart.background.gHeight - PriceChart.plotarea.llY * PriceChart.background.gHeight);
			else if((PriceChart.background.gHeight - y)>(PriceChart.plotarea.urY * PriceChart.background.gHeight))
				y=(int)(PriceChart.background.gHeight - PriceChart.plotarea.urY * PriceChart.background.gHeight);

			px = x;
			py = y;

			g.drawRect(Math.min(sx,px),Math.min(sy,py),
					   Math.abs(px-sx), Math.abs(py-sy));

			g.setColor(clr);
			g.setPaintMode();
		}

		if(move && Obj!=null){
			if(Obj instanceof TA_seperator) ((TA_seperator) Obj).Move(C.getGraphics(),x,y+titleOffset);
			else if(Obj instanceof TA_textobject) ((TA_textobject) Obj).Move(C.getGraphics(),x,y+titleOffset);
			else if(Obj instanceof TA_linestudies) ((TA_linestudies) Obj).Move(C.getGraphics(),x,y,PriceChart.xd,titleOffset);
		}
		else if(Obj!=null && (Obj instanceof TA_linestudies)) ((TA_linestudies) Obj).RubberBand(C.getGraphics(),x,y+titleOffset);

	}

	/**
	 * eraseCrossHair() - erases the cross hair
	 *
	 * @params g 	Graphics to draw to
	 *
	 * @returns void
	 */
	protected void eraseCrossHair(Graphics g){

		// The value -1,-1 marks that no cross hair has been drawn yet; in that case nothing is
		// XOR-erased, because erasing would instead paint a new cross hair.
		if(!(chX == -1 && chY == -1)){
			Font f;
			FontMetrics fm;
			setActivePlotarea(chX,chY);

			g.setClip((int)(PriceChart.left * PriceChart.background.gWidth),
					  (int)((1-PriceChart.top) * PriceChart.background.gHeight) + titleOffset,
					  (int)((PriceChart.right - PriceChart.left) * PriceChart.background.gWidth),
					  (int)((PriceChart.top - PriceChart.bottom) * PriceChart.background.gHeight));
			g.setXORMode(Color.white);
			g.setColor(Color.black);

			g.drawLine((int)(PriceChart.left * PriceChart.background.gWidth),chY,
					   (int)(PriceChart.right * PriceChart.background.gWidth),chY);
			if(chText != null){
				f = new Font("Tahoma",Font.BOLD,12);
				g.setFont(f);
				fm=g.getFontMetrics(f);
				g.drawString(chText,(int)(PriceChart.left * PriceChart.background.gWidth),chY-fm.getDescent());
			}

			g.drawLine(chX,(int)((1-PriceChart.top) * PriceChart.background.gHeight) + titleOffset,
					   chX,(int)((1-PriceChart.bottom) * PriceChart.background.gHeight+titleOffset));
			g.setPaintMode();
			g.setClip(0,0,PriceChart.background.gWidth,PriceChart.background.gHeight);
		}
	}

	/**
	 * drawCrossHair() - draw the cross hair
	 *
	 * @params g 	Graphics to draw to
	 * @params pt 	Coordinates to draw cross hair at
	 *
	 * @returns void
	 */
	protected void drawCrossHair(Graphics g,Point pt){
		TA_graphobject gO;
		Transform dataXm = null;
		double tmp;

		setActivePlotarea(pt.x,pt.y);
		if((gO = getLastTouchedGraph())!=null) dataXm = gO.getDataXm();

		// define the clipping rectangle
		g.setClip((int)(PriceChart.left * PriceChart.background.gWidth),
				  (int)((1-PriceChart.top) * PriceChart.background.gHeight) + titleOffset,
				  (int)((PriceChart.right - PriceChart.left) * PriceChart.background.gWidth),
				  (int)((PriceChart.top - PriceChart.bottom) * PriceChart.background.gHeight));
		g.setXORMode(Color.white);
		g.setColor(Color.black);

		//save previous position
		chX=pt.x;
		// The stored chY includes titleOffset, so erasing redraws exactly the same pixels;
		// eraseCrossHair must not add the offset again.
		chY=pt.y + titleOffset;

		g.drawLine((int)(PriceChart.left * PriceChart.background.gWidth),
				   chY,
				   (int)(PriceChart.right * PriceChart.background.gWidth),chY);

		if(dataXm!=null){
			NumberFormat nf=NumberFormat.getNumberInstance();
			nf.setMaximumFractionDigits(2);
			Font f = new Font("Tahoma",Font.BOLD,12);
			g.setFont(f);
			FontMetrics fm=g.getFontMetrics(f);
			if(((TA_axis) gO.yAxis).getLogScale()){
				tmp=Math.pow(10,dataXm.yValue(PriceChart.getBackground().gHeight - (pt.y)));
			}
			else{
				tmp=dataXm.yValue(PriceChart.background.gHeight - (pt.y));
			}
			chText=nf.format(tmp);
			g.drawString(chText,(int)(PriceChart.left * PriceChart.background.gWidth),chY-fm.getDescent());
		}

		g.drawLine(chX,(int)((1-PriceChart.top) * PriceChart.background.gHeight) + titleOffset,
				   chX,(int)((1-PriceChart.bottom) * PriceChart.background.gHeight)+titleOffset);
		g.setPaintMode();
		g.setClip(0,0,PriceChart.background.gWidth,PriceChart.background.gHeight);
	}

	/**
	 * getIndexFromXaxis() - convert the double to the corresponding index
	 *
	 * @params x 	x coordinate
	 *
	 * @returns int
	 */
	protected int getIndexFromXaxis(int x){

		double Value;
		TA_graphobject gO;

		if(PriceChart.Graphs.size()<1) return(Integer.MAX_VALUE);

		gO = (TA_graphobject)PriceChart.Graphs.elementAt(0);
		Value=gO.getDataXm().xValue(x);
		// An index is valid only in the range [0, number of x-axis points); outside that range
		// Integer.MAX_VALUE marks no data point.
		if(Value>=0 && Math.rint(Value)<PriceChart.getNumberOfXaxisPoints()) return((int) Math.rint(Value));

		return(Integer.MAX_VALUE);
	}

	/**
	 * mouseMoved() - mouse moved event
	 *						main event function.
	 *
	 * @params e 	MouseEvent
	 *
	 * @returns void
	 *
	 * @see getGraphFromPosition
	 */
	public void mouseMoved(MouseEvent e) {

		try{

			int index;
			Point pt;
			boolean isInside=false;
			Graphics g;
			Vector Points = new Vector();

			if(component==null) component = e.getComponent();
			Component C = component;

			pt=new Point(e.getX(),e.getY()-titleOffset);
			Points.removeAllElements();

			isOnGraphTitle= false;	// initialize

			g = C.getGraphics();
			currY=e.getPoint().y;

			// reset a resize or hand cursor left over from a previous event
			if(cursor!=null && (cursor.getType() == Cursor.S_RESIZE_CURSOR ||
				cursor.getType() == Cursor.HAND_CURSOR)){
				setCursorMode(TA_events.POINTER,C);
			}

			// erase cross hair
			if(CursorType==CROSSHAIR)eraseCrossHair(g);

			if(CursorMode == POINTER){

				// save the Y date and move date
				moveDate=Double.MAX_VALUE;
				movX=Integer.MAX_VALUE;
				movY=Integer.MAX_VALUE;
				moveGraphObject=null;
				moveStudyObject=null;

				// is there a data point to display
				// if so go ahead an set the movDate
				if( (index=getIndexFromXaxis(pt.x)) != Integer.MAX_VALUE){
					movX = pt.x;
					movY = pt.y;
					moveDate = ((TA_datum) PriceChart.getXAxis().getDatasets()[0].getDataElementAt(index)).getX();
					moveGraphObject=getGraphFromPosition(pt);
					lastGraphObject = moveGraphObject;
				}

				if(PriceChart.getDisplayList().contains(pt,Points)){

					for(int i=0;i<Points.size();i++){

						if(Points.elementAt(i) instanceof TA_graphobject){
							cursor = new Cursor(Cursor.HAND_CURSOR);
							C.setCursor(cursor);
							break;
						}

						// determine if inside seperator but not in
						// a graph title
						if(Points.elementAt(i) instanceof TA_seperator){
							isInside=true;
							for(int j=0;j<Points.size();j++){
								if(Points.elementAt(j) instanceof TA_graphobject){
									isInside=false;
									break;
								}
							}

							if(isInside){
								cursor = new Cursor(Cursor.S_RESIZE_CURSOR);
								C.setCursor(cursor);
							}
							else{
								cursor = new Cursor(Cursor.HAND_CURSOR);
								C.setCursor(cursor);
							}
							break;
						}

						if(Points.elementAt(i) instanceof TA_line){
							moveGraphObject=Points.elementAt(i);
							lastGraphObject=moveGraphObject;
							movX=pt.x;
							movY=pt.y;
							break;
						}

						if(Points.elementAt(i) instanceof TA_ohlc){
							moveGraphObject=Points.elementAt(i);
							lastGraphObject=moveGraphObject;
							movX=pt.x;
							movY=pt.y;
							break;
						}

						if(Points.elementAt(i) instanceof TA_stick){
							moveGraphObject=Points.elementAt(i);
							lastGraphObject=moveGraphObject;
							movX=pt.x;
							movY=pt.y;
							break;
						}

						if(Points.elementAt(i) instanceof TA_textobject){
							moveStudyObject=Points.elementAt(i);
							movX=pt.x;
							movY=pt.y;
							break;
						}

						if(Points.elementAt(i) instanceof TA_linestudies){
							moveStudyObject=Points.elementAt(i);
							movX=pt.x;
							movY=pt.y;
							break;
						}
					}
				}
			}

			// draw Cross Hair
			if(CursorType == CROSSHAIR) drawCrossHair(g,pt);

		} catch(Exception Ex) {return;}
	}

	/**
	 * keyPressed() - key pressed
	 *						main event function.
	 *
	 * @params e 	KeyEvent
	 *
	 * @returns void
	 */
	public void keyPressed(KeyEvent e) {

		Object O;
		int eIndex,sIndex,i;
		TA_gettext tDlg;
		Point pt;
		double StartDate, EndDate;

		if(component==null) component = e.getComponent();
		Component C = component;

		// snap pointers
		if(e.isControlDown()){

			switch(e.getKeyCode()){
				case KeyEvent.VK_L:
					// Ctrl snap keys set the snap mode for the next placed point only: L is 3, O
					// is 1, C is 4, H is 2, and any other key resets it to the default 5.
					snapPointMode=3;
					e.consume();
					break;
				case KeyEvent.VK_O:
					snapPointMode=1;
					e.consume();
					break;
				case KeyEvent.VK_C:
					snapPointMode=4;
					e.consume();
					break;
				case KeyEvent.VK_H:
					snapPointMode=2;
					e.consume();
					break;
				case KeyEvent.VK_Z:
					setCursorMode(TA_events.ZOOM,C);
					e.consume();
					break;
				default:
					snapPointMode=5;
					break;
			}

			return;
		}
		else if(e.isShiftDown()){
			switch(e.getKeyCode()){
				case KeyEvent.VK_R:
					e.consume();
					// Shift+R resets the view to the whole data range; the end is set before the
					// start.
					eIndex=PriceChart.getNumberOfXaxisPoints();
					sIndex=0;

					PriceChart.setEndDate(eIndex);
					PriceChart.setStartDate(sIndex);
					refreshGraph(C);
					break;
			}
			return;
		}
		else if(e.isAltDown()){
			return;
		}

		switch(e.getKeyCode()){

			// reset cursor modes
			// to pointer
			case KeyEvent.VK_ESCAPE:
				e.consume();
				if(CursorType == CROSSHAIR)eraseCrossHair(C.getGraphics());
				setCursorMode(TA_events.POINTER,C);
				CursorType = POINTER;
				break;

			// draw trendline
			case KeyEvent.VK_T:
				e.consume();
				setCursorMode(TA_events.TRENDLINE,C);
				break;

			// create vertical trendline
			case KeyEvent.VK_V:
				e.consume();
				setCursorMode(TA_events.VERTLINE,C);
				break;

			// create horizontal line
			case KeyEvent.VK_H:
				e.consume();
				setCursorMode(TA_events.HORIZLINE,C);
				break;

			// create a cycle line
			case KeyEvent.VK_C:
				e.consume();
				setCursorMode(TA_events.CYCLELINE,C);
				break;

			// create fibonacci arcs
			case KeyEvent.VK_A:
				e.consume();
				setCursorMode(TA_events.FARCS,C);
				break;

			// create retracement lines
			case KeyEvent.VK_R:
				e.consume();
				setCursorMode(TA_events.RETRACEMENTLINE,C);
				break;

			// create Support Horizontal Line
			case KeyEvent.VK_S:
				e.consume();
				setCursorMode(TA_events.SUPPORTHORIZ,C);
				break;
		
			// create Support Vertical Line
			case KeyEvent.VK_I:
				e.consume();
				setCursorMode(TA_events.SUPPORTVERT,C);
				break;

			// create fan lines
			case KeyEvent.VK_F:
				e.consume();
				setCursorMode(TA_events.FANLINE,C);
				break;

			// toggle crosshair on and off
			case KeyEvent.VK_X:
				e.consume();
				// Pressing X toggles the cross hair: it turns on when the cursor type is POINTER
				// and turns off otherwise.
				setCrossHair(CursorType == POINTER,C);
				break;

			// toggle zoom mode
			case KeyEvent.VK_Z:
				e.consume();
				zoomActiveWindow = !zoomActiveWindow ;
				PriceChart.zoomActiveWindow(zoomActiveWindow);
				refreshGraph(C);
				break;

			// delete object
			case KeyEvent.VK_DELETE:

				O=PriceChart.getSelectedObject();

				if(O!=null){

					PriceChart.unselectChart();

					// search for this object in every graph and delete it
					for(i=0;i<PriceChart.Graphs.size();i++){
						// The object is removed from every graph that holds it, and the last such
						// graph is recorded as the modified one.
						if(((TA_graphobject) PriceChart.Graphs.elementAt(i)).obj.contains(O)){
							// remember the modified study and its graph
							lastStudyModified = O;
							lastStudyModifiedGraphObject = PriceChart.Graphs.elementAt(i);
							((TA_graphobject) PriceChart.Graphs.elementAt(i)).obj.removeElement(O);
						}
					}

					// intialize O
					InitObject();
					refreshGraph(C);

					e.consume();

				}
				break;

			// create a text object
			case KeyEvent.VK_SPACE:
				e.consume();
				O=PriceChart.getSelectedObject();
				if(O!=null && O instanceof TA_textobject && TextDialogOn){
					// unselect object and re-use it
					PriceChart.unselectChart();
					tDlg=new TA_gettext((parentFrame == null) ?
										(Frame) C.getParent() : parentFrame,
										"Enter Text");
					tDlg.setDisplayString(((TA_textobject) O).getText());
					pt=((TA_textobject) O).getLeftTop();
					tDlg.setBounds(pt.x,PriceChart.background.gHeight - pt.y,150,100);
					tDlg.setVisible(true);
					((TA_textobject) O).putText(tDlg.getText(),pt.x,PriceChart.background.gHeight - pt.y,PriceChart.xd);
					PriceChart.selectChart((TA_textobject) O);
					setCursorMode(TA_events.POINTER,C);
					refreshGraph(C);
				}
				else{
					setCursorMode(TA_events.TEXT,C);
				}
				break;

			//zoom out
			case KeyEvent.VK_ADD:
			case KeyEvent.VK_PAGE_UP:
				e.consume();
				PriceChart.ZoomOut();
				refreshGraph(C);
				break;

			//zoom in
			case KeyEvent.VK_SUBTRACT:
			case KeyEvent.VK_PAGE_DOWN:
				e.consume();
				PriceChart.ZoomIn();
				refreshGraph(C);
				break;

			// end key move chart to Last day
			case KeyEvent.VK_END:
				// get time window NumberOfPoints
				i = PriceChart.getEndIndex() - PriceChart.getStartIndex();
				eIndex = PriceChart.getNumberOfXaxisPoints();
				PriceChart.setEndDate(eIndex);
				sIndex = PriceChart.getEndIndex() - i;
				PriceChart.setStartDate(sIndex);
				refreshGraph(C);
				e.consume();
				break;

			// home key move chart to first day
			case KeyEvent.VK_HOME:
				// get time window NumberOfPoints
				i = PriceChart.getEndIndex() - PriceChart.getStartIndex();
				sIndex =0;
				eIndex = i;
				PriceChart.setStartDate(sIndex);
				PriceChart.setEndDate(eIndex);
				refreshGraph(C);
				e.consume();
				break;

			// left arrow: change the extension of a selected trendline
			// or scroll the chart back by one point
			case KeyEvent.VK_LEFT:
				e.consume();
				Object Obj = PriceChart.getSelectedObject();
				if(Obj!=null && Obj instanceof TA_trendline){
					PriceChart.unselectChart();
					lastStudyModified = Obj;
					lastStudyModifiedGraphObject = PriceChart.FindGraph(PriceChart.getGraphHandleFromStudyObject(Obj));
					((TA_trendline)Obj).setLineExt(TA_trendline.LEFTEXT);
					PriceChart.selectChart(Obj);
					refreshGraph(C);
				}
				else if(!((TA_xaxis) PriceChart.getXaxis()).isTickScaling()){

					StartDate = ((TA_xaxis) PriceChart.getXaxis()).getAxisStart();
					EndDate = ((TA_xaxis) PriceChart.getXaxis()).getAxisEnd();

					sIndex = 0;
					while(sIndex < PriceChart.xd.data.size() && StartDate != PriceChart.xd.getDataElementAt(sIndex).getX()){
						sIndex++;
					}

					// When dates are not tick-scaled, the axis start and end dates are looked up
					// in xd by exact match; scrolling back needs the start index to be above 1,
					// and the end moves only if its index is above 1.
					if(sIndex > 1){
						eIndex = 0;
						while(eIndex < PriceChart.xd.data.size() && EndDate != PriceChart.xd.getDataElementAt(eIndex).getX()){
							eIndex++;
						}

						PriceChart.getXaxis().setAxisStart(PriceChart.xd.getDataElementAt(--sIndex).getX());
						if(eIndex > 1){
							PriceChart.getXaxis().setAxisEnd(PriceChart.xd.getDataElementAt(--eIndex).getX());
						}
					}
				}else{
					sIndex = (int) ((TA_xaxis) PriceChart.getXaxis()).getAxisStart();
					eIndex = (int) ((TA_xaxis) PriceChart.getXaxis()).getAxisEnd();
					// The end is clamped to the last point before it is shifted, so the window
					// shrinks instead of running past the data.
					eIndex = Math.min(PriceChart.getNumberOfXaxisPoints() - 1,eIndex);
					if(sIndex > 0){
						((TA_xaxis) PriceChart.getXaxis()).setAxisStart(--sIndex);
						if(eIndex > 1){
							((TA_xaxis) PriceChart.getXaxis()).setAxisEnd(--eIndex);
						}
					}
				}
				refreshGraph(C);
				break;

			// right arrow: change the extension of a selected trendline
			// or scroll the chart forward by one point
			case KeyEvent.VK_RIGHT:
				e.consume();
				Obj = PriceChart.getSelectedObject();
				if(Obj!=null && Obj instanceof TA_trendline){
					PriceChart.unselectChart();
					lastStudyModified = Obj;
					lastStudyModifiedGraphObject = PriceChart.FindGraph(PriceChart.getGraphHandleFromStudyObject(Obj));
					((TA_trendline)Obj).setLineExt(TA_trendline.RIGHTEXT);
					PriceChart.selectChart(Obj);
					refreshGraph(C);
				}
				else if(!((TA_xaxis) PriceChart.getXaxis()).isTickScaling()){

					StartDate = ((TA_xaxis) PriceChart.getXaxis()).getAxisStart();
					EndDate = ((TA_xaxis) PriceChart.getXaxis()).getAxisEnd();

					eIndex = 0;
					while(eIndex < PriceChart.xd.data.size() && EndDate != PriceChart.xd.getDataElementAt(eIndex).getX()){
						eIndex++;
					}

					// Scrolling forward happens only while the end is before the last point; the
					// start moves only if it stays inside the data.
					if(eIndex < PriceChart.xd.data.size()-1){

						sIndex = 0;
						while(sIndex < PriceChart.xd.data.size() && StartDate != PriceChart.xd.getDataElementAt(sIndex).getX()){
							sIndex++;
						}

						if(sIndex < PriceChart.xd.data.size()-1){
							PriceChart.getXaxis().setAxisStart(PriceChart.xd.getDataElementAt(++sIndex).getX());
						}
						PriceChart.getXaxis().setAxisEnd(PriceChart.xd.getDataElementAt(++eIndex).getX());
					}
				}
				else{
					sIndex = (int) ((TA_xaxis) PriceChart.getXaxis()).getAxisStart();
					eIndex = (int) ((TA_xaxis) PriceChart.getXaxis()).getAxisEnd();
					eIndex = Math.min(PriceChart.getNumberOfXaxisPoints() - 1,eIndex);
					if(eIndex < PriceChart.xd.data.size()-1){
						if(sIndex < PriceChart.xd.data.size()-1){
							((TA_xaxis) PriceChart.getXaxis()).setAxisStart(++sIndex);
						}
						((TA_xaxis) PriceChart.getXaxis()).setAxisEnd(++eIndex);
					}
				}
				refreshGraph(C);
				break;

			// change all stocks to lines
			case KeyEvent.VK_L:
				e.consume();
				PriceChart.changeAllSecurityPlotTypes(TechnicalChart.LINE);
				refreshGraph(C);
				break;

			// change all stocks to bars
			case KeyEvent.VK_B:
				e.consume();
				PriceChart.changeAllSecurityPlotTypes(TechnicalChart.OHLC);
				refreshGraph(C);
				break;

			// change all stocks to Japanese
			case KeyEvent.VK_J:
				e.consume();
				PriceChart.changeAllSecurityPlotTypes(TechnicalChart.CANDLESTICK);
				refreshGraph(C);
				break;

			// create a parallel trendline
			case KeyEvent.VK_P:
				e.consume();
				PriceChart.createParallelLine();
				refreshGraph(C);
				break;

		}

	}

	/**
	 * keyReleased() - key released
	 *
	 * @params e 	KeyEvent
	 *
	 * @returns void
	 */
	public void keyReleased(KeyEvent e) {
	}

	/**
	 * keyTyped() - key typed
	 *
	 * @params e 	KeyEvent
	 *
	 * @returns void
	 */
	public void keyTyped(KeyEvent e) {
	}

	protected Datum[] findTops(int startIndex,int endIndex,TA_security s){

		Datum[] d= new Datum[2];
		Vector Points = new Vector();
		int maxDatum1;
		boolean direction,prevDir;
		int i;
		double tmpVal,prevVal;

		// The turning-point list holds the first point, every change in direction, and the last
		// point; highs are used for plot type 0 and current values otherwise.
		Points.addElement(new Datum(startIndex,(s.getPlottype()==0) ?
								    s.getHigh(startIndex) : s.getCurrent(startIndex),
							 	    PriceChart.getGlobals()));

		prevDir = (s.getPlottype()==0) ?
					(s.getHigh(startIndex+1) - s.getHigh(startIndex) > 0) :
					(s.getCurrent(startIndex+1) - s.getCurrent(startIndex) > 0);
		// Direction compares i with i+1, so the loop stops at endIndex-2; startIndex+1 must exist
		// in the data.
		for (i=startIndex+1;i<endIndex-1;i++){

			direction = (s.getPlottype()==0) ?
						(s.getHigh(i+1) - s.getHigh(i) > 0) :
						(s.getCurrent(i+1) - s.getCurrent(i) > 0);

			if(direction!=prevDir){
				// keep the turning point
				Points.addElement(new Datum(i,(s.getPlottype()==0) ?
											s.getHigh(i) : s.getCurrent(i),
											PriceChart.getGlobals()));
				prevDir=direction;
			}
		}
		Points.addElement(new Datum(endIndex,(s.getPlottype()==0) ?
								    s.getHigh(endIndex) : s.getCurrent(endIndex),
							 	    PriceChart.getGlobals()));

		// now find two tops.
		// this will isolate the points to be drawn.

		maxDatum1=0;
		tmpVal=0;
		prevVal=0;
		// The index is updated only when the running maximum changes, so with equal tops the
		// earliest one is kept; a maximum that starts at 0 means no point is chosen when all
		// values are at or below 0, and index 0 is used.
		for(i=0;i<Points.size();i++){
			tmpVal=Math.max(tmpVal,((Datum) Points.elementAt(i)).getY());
			if(tmpVal != prevVal){
				maxDatum1 = i;
				prevVal = tmpVal;
			}
		}

		int maxDatum2;

		// If no other point rises above 0, the second top falls back to the first top, and the
		// line then has both ends on the same point.
		maxDatum2=maxDatum1;
		tmpVal=0;
		prevVal=0;
		for(i=0;i<Points.size();i++){
			if(i==maxDatum1)continue;
			tmpVal=Math.max(tmpVal,((Datum) Points.elementAt(i)).getY());
			if(tmpVal != prevVal){
				maxDatum2 = i;
				prevVal = tmpVal;
			}
		}

		d[0] = (Datum) Points.elementAt(maxDatum1);
		d[1] = (Datum) Points.elementAt(maxDatum2);

		return(d);
	}

	protected Datum[] findBottoms(int startIndex,int endIndex,TA_security s){

		Datum[] d= new Datum[2];
		Vector Points = new Vector();
		int minDatum1;
		boolean direction,prevDir;
		int i;
		double tmpVal,prevVal;

		Points.addElement(new Datum(startIndex,(s.getPlottype()==0) ?
								    s.getLow(startIndex) : s.getCurrent(startIndex),
							 	    PriceChart.getGlobals()));

		prevDir = (s.getPlottype()==0) ?
					(s.getLow(startIndex+1) - s.getLow(startIndex) > 0) :
					(s.getCurrent(startIndex+1) - s.getCurrent(startIndex) > 0);
		for (i=startIndex+1;i<endIndex-1;i++){

			direction = (s.getPlottype()==0) ?
						(s.getLow(i+1) - s.getLow(i) > 0) :
						(s.getCurrent(i+1) - s.getCurrent(i) > 0);

			if(direction!=prevDir){
				// keep the turning point
				// calculate using low
				Points.addElement(new Datum(i,(s.getPlottype()==0) ?
											s.getLow(i) : s.getCurrent(i),
											PriceChart.getGlobals()));
				prevDir=direction;
			}
		}
		Points.addElement(new Datum(endIndex,(s.getPlottype()==0) ?
								    s.getLow(endIndex) : s.getCurrent(endIndex),
							 	    PriceChart.getGlobals()));

		// now find two bottoms.
		// this will isolate the points to be drawn.

		minDatum1=0;
		// The running minimum starts at Integer.MAX_VALUE, so values above that are never chosen.
		tmpVal=Integer.MAX_VALUE;
		prevVal=Integer.MAX_VALUE;
		for(i=0;i<Points.size();i++){
			tmpVal=Math.min(tmpVal,((Datum) Points.elementAt(i)).getY());
			if(tmpVal != prevVal){
				minDatum1 = i;
				prevVal = tmpVal;
			}
		}

		int minDatum2;

		minDatum2=minDatum1;
		tmpVal=Integer.MAX_VALUE;
		prevVal=Integer.MAX_VALUE;
		for(i=0;i<Points.size();i++){
			if(i==minDatum1)continue;
			tmpVal=Math.min(tmpVal,((Datum) Points.elementAt(i)).getY());
			if(tmpVal != prevVal){
				minDatum2 = i;
				prevVal = tmpVal;
			}
		}

		d[0] = (Datum) Points.elementAt(minDatum1);
		d[1] = (Datum) Points.elementAt(minDatum2);

		return(d);
	}

	protected void drawAutoLine(boolean Top){

		int startIndex,endIndex;
		TA_graphobject g = getLastTouchedGraph();
		TA_security s;
		double tempValues[];
		TA_trendline line;
		Datum[] points;

		// Only a security graph is cast and used for the auto line.
		if(!(g instanceof TA_security)) return;
		s = (TA_security)g;

		tempValues = getTransformedXpoints();
		startIndex = (int)Math.ceil(tempValues[0]);
		endIndex = (int) Math.rint(tempValues[1]);

		// Both indices are clamped to the last x-axis point, so a drag past the data ends on the
		// final bar.
		if (endIndex >= PriceChart.getNumberOfXaxisPoints())
			endIndex=PriceChart.getNumberOfXaxisPoints()-1;
		if(startIndex >= PriceChart.getNumberOfXaxisPoints())
			startIndex=PriceChart.getNumberOfXaxisPoints()-1;

		// find the two Tops
		if(Top) points = findTops(startIndex,endIndex,s);
		else points = findBottoms(startIndex,endIndex,s);

		// create the lineStudy through the two points
		line=new TA_trendline(Top ? "Auto Top Line" : "Auto Bottom Line",PriceChart.ObjectHandle++,s,PriceChart);
		line.setStartPoint(s.getDate((int) points[0].getX()),
						   points[0].getY(),
						   (int) points[0].getX());
		line.setEndPoint(s.getDate((int) points[1].getX()),
						 points[1].getY(),
						 (int) points[1].getX());
		// Extension type 1 is the one the right-arrow key sets on trendlines.
		line.setLineExt(TA_trendline.RIGHTEXT);
		line.setLineColor(DefaultColor);
		s.addStudyObj(line);

	}
}
