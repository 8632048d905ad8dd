/*
 * Turns AWT mouse and keyboard events on a technical chart into chart edits: selecting plots and
 * studies, dragging a plot into another pane, moving separators, text and line studies, zooming,
 * scrolling, and drawing line studies in three steps (start point, end point, name). It extends
 * TA_events, whose inherited fields (CursorMode, Obj, move, drag, resize, sx/sy/px/py, movX/movY,
 * snapPointMode) carry gesture state from mousePressed through mouseDragged to mouseReleased, and
 * from one click to the next. Mouse y values are taken below the title strip by subtracting
 * titleOffset, and the offset is added back when drawing straight on the component. Keystrokes
 * choose tool modes and plot types, scroll the x axis, snap the cursor to bars, and call menu and
 * page actions through the optional PopupMenuInterface and PageInterface. Most handlers end with
 * refreshGraph so the chart is redrawn from the new state.
 */
package tormedor.chart;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * Listener logic for a TechnicalChart; the gesture state it keeps between calls means press, drag
 * and release of one gesture must all reach the same instance.
 */
public  class TA_trendevents extends TA_events {
	/**
	 * Marks the third phase of drawing a line study: the end point is placed, the study is already
	 * added to its graph, and the next click or Enter asks for its name.
	 */
	private boolean lineStudyTextMode=false;
	/**
	 * True only while a TA_gettext dialog is being shown through setVisible(true); the dialog's
	 * text is read right after that call returns. It is public, so other classes can read it.
	 */
	public boolean kbdInUse=false;
	private  int hInst = Integer.MAX_VALUE; 
	private  int oldCursor = Integer.MAX_VALUE; 
	/**
	 * Target of menu actions; it stays null until addPopupMenuInterface is called, and keyPressed
	 * and mouseReleased test it before each menu call.
	 */
	private  PopupMenuInterface popupMenu=null;
	/**
	 * Page-level actions used by Shift+E, Shift+W and Shift+X; it stays null until
	 * addPageInterface is called, and each use is checked first.
	 */
	private  PageInterface pgI=null;
	
	/**
	 * Passes the chart and colour straight to TA_events; the fields here are set only by their
	 * initialisers.
	 */
	TA_trendevents(TechnicalChart c,Color clr)
	{
		super(c,clr);
	}
	
	public void addPopupMenuInterface(PopupMenuInterface pI)
	{
		popupMenu=pI;
	}
	public void addPageInterface(PageInterface pI)
	{
		pgI=pI;
	}
	/**
	 * Acts on button-1 clicks according to click count and CursorMode: in POINTER mode it selects
	 * what lies under the point, in TEXT mode it places a new text object, and in line-study modes
	 * successive clicks set the start point, then the end point, then the study name.
	 */
	public void mouseClicked(MouseEvent e)
	{
		int x=e.getX();
		int y=e.getY()-this.titleOffset;
		Component comp=e.getComponent();

		// Only button 1 is handled; the popup menu is shown from mouseReleased instead.
		if ((e.getModifiers() & InputEvent.BUTTON1_MASK)==0) return;
		if (e.isPopupTrigger())
		{
			return;
		}
		
		// A double click while a window is zoomed toggles the zoom back off before any hit test,
		// so that click cannot also select something.
		if (this.zoomActiveWindow  && e.getClickCount() >1)
		{
			zoomActiveWindow(comp);
			return;
		} 
		
		// movX/movY are set here so the click point becomes the last known cursor position for
		// later steps that read it.
		setActivePlotarea(x,y);
		this.movX=x;
		this.movY=y;
		if (this.CursorMode == TA_events.POINTER)
		{
			Point pt=new Point(x,y);
			Vector points=new Vector();
			Object tmp;

			// Forget any study drawn or modified by an earlier gesture before this click is
			// interpreted.
			this.lastStudyDrawn=null;
			this.lastStudyModified=null;
			this.lastStudyModifiedGraphObject=null;
			// A plot found directly at the point wins over anything in the display list.
			if ((tmp=getGraphFromPosition(pt)) !=null)
			{
				this.PriceChart.selectChart(tmp);

				this.refreshGraph(comp);
				return;
			}
			// contains is given points to fill; the loop then handles the first element of a
			// recognised kind and returns, so the order of elements in the list decides which
			// object a click selects.
			if (this.PriceChart.getDisplayList().contains(pt,points))	
				for (int i=0;i< points.size();i++)
				{
					if (points.elementAt(i) instanceof TA_seperator ||points.elementAt(i) instanceof TA_graphobject)
					{
						// A double click on a separator or graph title toggles the zoom of the
						// active window.
						if (e.getClickCount() >1 )
						{
							zoomActiveWindow(comp);
							return;
						}
						// For a single click the whole hit list is searched for a graph object,
						// and its plot object, not the title object, is selected. If none is
						// found, the outer loop carries on with the next element.
						for (int j=0;j< points.size();j++) 
						if (points.elementAt(j) instanceof TA_graphobject)
							{
								this.cursor=new Cursor(Cursor.HAND_CURSOR);
								comp.setCursor(this.cursor);
								this.lastTouchedGraphObjectOnTitle= points.elementAt(j);
								this.PriceChart.selectChart(((TA_graphobject)this.lastTouchedGraphObjectOnTitle).getPlotObject());
								
								this.refreshGraph(comp);
								return;
							}
					}
					else if (points.elementAt(i) instanceof TA_textobject)
						{
						this.Obj=null;
						this.PriceChart.selectChart(points.elementAt(i));

						this.refreshGraph(comp);

						return;
					}
					else if (points.elementAt(i) instanceof TA_linestudies)
					{
						this.Obj=null;
						this.PriceChart.selectChart(points.elementAt(i));


						this.refreshGraph(comp);

						return;
					}
					else if (points.elementAt(i) instanceof TA_graphobject)
					{
						this.isOnGraphTitle=true;
						this.lastGraphObject=((TA_graphobject)points.elementAt(i));
						this.PriceChart.selectChart(this.lastGraphObject);

						this.refreshGraph(comp);
						return;
					}
				}
			else 
			{
				// Nothing in the display list at the point: the selection is cleared.
				this.PriceChart.unselectChart();

				this.refreshGraph(comp);
			}
		}
		else if (this.CursorMode == TA_events.TEXT && this.TextDialogOn)
		{
			// TEXT mode with text dialogs on: a new text object is attached to the last touched
			// graph. ObjectHandle++ hands out the current value and advances the counter, so each
			// text object gets its own handle.
			TA_graphobject g=getLastTouchedGraph();
			this.Obj=new TA_textobject("NewText",this.PriceChart.ObjectHandle++,g,this.PriceChart);

			// The dialog opens at the click point, 150 by 100 pixels, preloaded with the
			// placeholder text; the text it returns is placed at the same point.
			TA_gettext tDlg=new TA_gettext(getParentFrame(comp),"Enter Text");
			tDlg.setDisplayString("NewText");		
			tDlg.setBounds(x,y,150,100);			
			this.kbdInUse=true;
			tDlg.setVisible(true);
			this.kbdInUse=false;
			((TA_textobject)this.Obj).putText(tDlg.getText(),x,y,this.PriceChart.xd);
			g.addStudyObj(this.Obj);
			this.lastStudyDrawn=this.Obj;
			this.PriceChart.selectChart(this.Obj);
			this.Obj=null;

			// Back to POINTER, so the next click selects instead of adding more text.
			setCursorMode(TA_events.POINTER,comp);
			this.refreshGraph(comp);
		}
		else if (isLineStudies(this.CursorMode) && this.Obj == null && !this.lineStudyTextMode)
		{
			// First click of a line study: the study for the current tool is created, its start
			// point is anchored on the chart's x data using the chosen snap row, and the rubber
			// band is started; mouseMoved redraws it until the second click. Afterwards
			// snapPointMode returns to 5, outside the 1 to 4 range that the arrow-key snap
			// branches require.
			TA_linestudies lS=createLineStudies(this.CursorMode);
			lS.setSnapPoint(this.snapPointMode);
			lS.setStartPoint(x,y,this.PriceChart.xd);
			this.snapPointMode=5;
			lS.setSnapPoint(this.snapPointMode);
			// The rubber band draws on the component, so the title offset is added back.
			lS.startRubberBand(x,y+this.titleOffset);
			this.Obj=lS;
			this.resize=false;
			this.drawCursorString(x,y,comp);			
		}
		else if (!this.resize && isLineStudies(this.CursorMode) && this.Obj != null && !this.lineStudyTextMode)
		{
			((TA_linestudies)this.Obj).setSnapPoint(this.snapPointMode);
			((TA_linestudies)this.Obj).setEndPoint(x,y,this.PriceChart.xd);			
			// Second click: the end point was fixed with the chosen snap row, the snap mode
			// returns to 5, and the study joins the last touched graph's study list, becomes
			// selected, and the naming phase begins.
			this.snapPointMode=5;
			((TA_linestudies)this.Obj).setSnapPoint(this.snapPointMode);
			this.getLastTouchedGraph().addStudyObj(this.Obj);
			this.PriceChart.selectChart(this.Obj);
			this.lineStudyTextMode=true;
			// A synthetic button release at the last move position is sent through comp's own
			// dispatch, so release listeners on the component run as they would for a real
			// release. If this handler is one of them, mouseReleased, with no drag, move or resize
			// pending, reaches SaveStudies.
			MouseEvent mE=new MouseEvent(comp,MouseEvent.MOUSE_RELEASED,1, e.getModifiers(),getMoveX(), getMoveY(),0,false);
			comp.dispatchEvent(mE);
			// The text cursor shows that the next click names the study.
			comp.setCursor(new Cursor(Cursor.TEXT_CURSOR));
			this.refreshGraph(comp);			
		}
		else if (this.lineStudyTextMode && this.Obj != null)
		{
			// Third click: the name is asked for at the click point, starting from the study's
			// current name. A blank answer keeps the old name and shows nothing. Either way the
			// study is selected, the gesture state is cleared and the same synthetic release is
			// sent.
			TA_gettext tDlg=new TA_gettext(getParentFrame(comp),"Study Name");
			tDlg.setBounds(x,y,150,100);			
			tDlg.setDisplayString(((TA_linestudies)this.Obj).getName());
			this.kbdInUse=true;
			tDlg.setVisible(true);
			this.kbdInUse=false;
			if (tDlg.getText().trim().length()>0)
			{
				((TA_linestudies)this.Obj).setName(tDlg.getText());
				((TA_linestudies)this.Obj).showName(x,y);
			}
			this.PriceChart.selectChart(this.Obj);
			this.lineStudyTextMode=false;
			this.Obj=null;
			MouseEvent mE=new MouseEvent(comp,MouseEvent.MOUSE_RELEASED,1, e.getModifiers(),getMoveX(), getMoveY(),0,false);
			comp.dispatchEvent(mE);
			setCursorMode(TA_events.POINTER,comp);
			this.refreshGraph(comp);			
		}		
	}
	/**
	 * comp is ignored; dialogs are parented to the frame held in parentFrame.
	 */
	protected Frame getParentFrame(Component comp)
	{
			return this.parentFrame;
	}

	/**
	 * Starts a gesture. In POINTER mode it arms a drag of the selected plot; a move of a
	 * separator, text or line study; a resize of a line study from a fixed point; or a cross hair.
	 * In ZOOM and auto-line modes it anchors the rubber rectangle.
	 */
	public void mousePressed(MouseEvent e)
	{
		int x=e.getX();
		int y=e.getY()-this.titleOffset;
		Component comp=e.getComponent();
		
		if ((e.getModifiers() & InputEvent.BUTTON1_MASK)==0) return;
		// The first pressed component is kept, and all later presses use it even if e comes from
		// another component.
		if (this.component==null) this.component=e.getComponent();
		comp=this.component;

		setActivePlotarea(x,y);
		if (this.CursorMode == TA_events.POINTER)
		{
			Point pt=new Point(x,y);
			Vector points=new Vector();
			Object tmp;

			this.lastStudyDrawn=null;
			this.lastStudyModified=null;
			this.lastStudyModifiedGraphObject=null;
			// Pressing on the plot that is already selected arms a drag, and mouseReleased moves
			// that plot into the plot area under the release point. Pressing on an unselected plot
			// does nothing here; mouseClicked selects it.
			if ((tmp=getGraphFromPosition(pt)) !=null)
			{
				if (this.PriceChart.getSelectedObject() == tmp)
				{
					this.drag=true;
					this.cursor=new Cursor(Cursor.HAND_CURSOR);
					comp.setCursor(this.cursor);
					this.cursorStr=getSelectedObjectName(tmp);
				}
				return;
			}

			if (this.PriceChart.getDisplayList().contains(pt,points))			
				for (int i=0;i< points.size();i++)
				{							
					// A separator or graph-object hit arms a move with the vertical-resize cursor;
					// mouseDragged calls Move and mouseReleased calls endMove.
					if (points.elementAt(i) instanceof TA_seperator ||points.elementAt(i) instanceof TA_graphobject)						
					{
							this.Obj=points.elementAt(i);
							this.move=true;
							this.cursor=new Cursor(Cursor.S_RESIZE_CURSOR);
							comp.setCursor(this.cursor);
							((TA_seperator)this.Obj).startMove(x,y);

							return;
					}
					else if (points.elementAt(i) instanceof TA_textobject)
					{		
						// A text object is moved only if it is already selected. It is then
						// unselected while dragging and recorded as the last modified study,
						// together with the graph that owns it. Pressing on an unselected one does
						// nothing here.
						if ((this.Obj=this.PriceChart.getSelectedObject()) !=null && this.Obj==points.elementAt(i))
						{
							((TA_textobject)this.Obj).startMove(x,y);
							this.lastStudyModified=this.Obj;
							this.lastStudyModifiedGraphObject=this.PriceChart.FindGraph(this.PriceChart.getGraphHandleFromStudyObject(this.Obj));
							this.move=true;
							setCursorMode(TA_events.TEXT,comp);
							this.PriceChart.unselectChart();

						}
						return;

					}
					else if (points.elementAt(i) instanceof TA_linestudies)					
					{
						if ((this.Obj=this.PriceChart.getSelectedObject()) !=null && this.Obj==points.elementAt(i))
						{
							this.lastStudyModified=this.Obj;
							this.lastStudyModifiedGraphObject=this.PriceChart.FindGraph(this.PriceChart.getGraphHandleFromStudyObject(this.Obj));
							// A non-null point from getFixedPoint becomes the new start point and
							// the rubber band restarts there, so the drag sets the other end and
							// mouseReleased fixes it through its resize branch; null means the
							// whole study is moved instead. Either way the cursor mode becomes the
							// study's own tool, so isLineStudies holds during the drag.
							if ((pt=((TA_linestudies)this.Obj).getFixedPoint(x,y)) != null)
							{
								((TA_linestudies)this.Obj).setStartPoint(pt.x,pt.y,this.PriceChart.xd);
								((TA_linestudies)this.Obj).startRubberBand(pt.x,pt.y+this.titleOffset);
								this.PrevMode=this.CursorMode;
								setCursorMode(getCursorModeFromLineStudies(((TA_linestudies)this.Obj)),comp);
								this.drawCursorString(x,y,comp);
								this.resize=true;
								this.PriceChart.unselectChart();
							}
							else 
							{
								((TA_linestudies)this.Obj).startMove(x,y);
								this.move=true;
								setCursorMode(getCursorModeFromLineStudies(((TA_linestudies)this.Obj)),comp);
								this.PriceChart.unselectChart();
							}
						}
						else
						{
							// The first press on an unselected line study only selects it.
							this.Obj=null;
							this.PriceChart.selectChart(points.elementAt(i));
							this.refreshGraph(comp);
						}
						return;
					}
				}
			// Nothing hit: start the cross hair
			setCursorMode(TA_events.CROSSHAIR,comp);
			this.drawCrossHair(comp.getGraphics(),pt);					
		}
		else if ((this.CursorMode == TA_events.ZOOM) || (this.CursorMode == TA_events.UPAUTOLINE) || (this.CursorMode == TA_events.DNAUTOLINE))
		{
			// Both corners start at the press point. Only the fixed corner sx is clamped between
			// the left and right fractions of the background width; for example, gWidth 800, left
			// 0.1 and right 0.9 keep sx within 80 to 720.
			this.px=this.sx=x;	
			this.py=this.sy=y;
			//Restrain this.sx to plotarea.
			if (this.sx < this.PriceChart.getBackground().gWidth*this.PriceChart.left) this.sx=(int)(this.PriceChart.getBackground().gWidth*this.PriceChart.left);
			if (this.sx > this.PriceChart.getBackground().gWidth*this.PriceChart.right) this.sx=(int)(this.PriceChart.getBackground().gWidth*this.PriceChart.right);

			this.drawCursorString(x,y,comp);			
		}
		else 
		{
			this.refreshGraph(comp);
		}
	}
	/**
	 * Ends the gesture begun in mousePressed. The popup trigger is checked before the button-1
	 * test, because that release need not carry button 1. The remaining branches are tried in this
	 * order: cross hair, drag, move, auto-lines, zoom, line-study resize and value display; the
	 * first that matches ends the gesture.
	 */
	public void mouseReleased(MouseEvent e)
	{
		int x=e.getX();
		int y=e.getY()-this.titleOffset;
		Component comp=e.getComponent();
		int startIndex=0;
		Object tmp=null;

		
			if (e.isPopupTrigger() && popupMenu!=null) 
			{
				// The menu target is the graph of lastGraphObject when that graph lies in the
				// active plot area. If lastGraphObject is null, it is the graph of a selected plot
				// object. Failing both, it is the first graph in the active plot area, or -1 if
				// there is none.
				int tmpHandle=-1;
				if (this.lastGraphObject !=null)
				{
					TA_graphobject g=(TA_graphobject)this.PriceChart.FindGraph(this.PriceChart.getGraphHandleFromObject(this.lastGraphObject));
					if (g.getPlotarea()==this.PriceChart.getActivePlotarea())
						tmpHandle=g.getHandle();
				}
				else if ((tmp=this.PriceChart.getSelectedObject()) instanceof TA_plotobject)
					tmpHandle=this.PriceChart.getGraphHandleFromObject(tmp);
				if (tmpHandle==-1)
				{
					Plotarea p=this.PriceChart.getActivePlotarea();
					for (int i=0;i<this.PriceChart.Graphs.size();i++)
					{
						TA_graphobject g=(TA_graphobject)this.PriceChart.Graphs.elementAt(i);
						if (g.getPlotarea()==p)
						{
							tmpHandle=g.getHandle();
						 	break;
						}
					}
				}
				// The menu's y is taken below the title strip, like every other position here.
				popupMenu.displayMenu(e.getX(),e.getY()-this.titleOffset,tmpHandle);
			}
		if ((e.getModifiers() & InputEvent.BUTTON1_MASK)==0) return;
		setActivePlotarea(x,y);
		this.unhighlightGraph(comp);

		// Releasing a cross hair returns to POINTER and selects the plot under the release point,
		// or clears the selection.
		if (this.CursorMode == TA_events.CROSSHAIR)
		{
			this.setCursorMode(TA_events.POINTER,comp);

			if ((tmp=this.getGraphFromPosition(new Point(x,y))) !=null)
			{
				this.PriceChart.selectChart(tmp);

			}
			else
			{
				this.PriceChart.unselectChart();			
			}
			this.refreshGraph(comp);
			return;
		}
		else if (this.drag)
		{
			// The release point's plot area was made active above, so the selected plot moves into
			// the pane where the button was released.
			this.PriceChart.moveSelectedGraphToActivePlotarea();
			this.drag=false;
			setCursorMode(TA_events.POINTER,comp);
			this.PriceChart.unselectChart();

			this.refreshGraph(comp);
			return;
		}
		else if (this.move)
		{
			this.move=false;
			// Separators finish with endMove and are not selected; line studies are selected again
			// where they were left; text is placed again at the release point with its own text
			// and then selected.
			if (this.Obj!=null && this.Obj instanceof TA_seperator)
			{
				setCursorMode(TA_events.POINTER,comp);
				((TA_seperator)this.Obj).endMove(x,y);
				this.Obj=null;
			}
			else if (this.Obj!=null && !(this.Obj instanceof TA_textobject))
			{				
				this.PriceChart.selectChart(this.Obj);
				this.Obj=null;
			}
			else if (this.Obj!=null && this.Obj instanceof TA_textobject)
			{				
				((TA_textobject)this.Obj).putText(((TA_textobject)this.Obj).getText(),x,y,this.PriceChart.xd);
				this.PriceChart.selectChart(this.Obj);
				this.Obj=null;
			}

			this.refreshGraph(comp);
			setCursorMode(TA_events.POINTER,comp);
			return;
		}
		else if (this.CursorMode == TA_events.UPAUTOLINE)
		{
			// true selects the UPAUTOLINE variant; the DNAUTOLINE branch below passes false.
			this.drawAutoLine(true);
			setCursorMode(TA_events.POINTER,comp);
			this.refreshGraph(comp);
		}
		else if (this.CursorMode == TA_events.DNAUTOLINE)
		{
			this.drawAutoLine(false);
			setCursorMode(TA_events.POINTER,comp);
			this.refreshGraph(comp);
		}
		else if (this.CursorMode == TA_events.ZOOM)
		{

			// getTransformedXpoints gives the rectangle's two x values. With tick scaling they are
			// bar indices: the start is rounded up and kept at 0 or more, the end is rounded to
			// the nearest index and kept at the last index, and equal ends gain one bar. Example:
			// 12.3 and 13.4 give 13 and 13, so the end becomes 14. Otherwise both values go
			// through ConvertJdateToDate.
			double [] tempValues=this.getTransformedXpoints();
			
			if (((TA_xaxis)this.PriceChart.getXAxis()).isTickScaling())
			{
				startIndex=(int)Math.ceil(tempValues[0]);
				if (startIndex<0) startIndex=0;			
				this.PriceChart.setStartDate(startIndex);
			}
			else
			{			
				this.PriceChart.setStartDate(this.PriceChart.ConvertJdateToDate(tempValues[0]));
			}

			if (((TA_xaxis)this.PriceChart.getXAxis()).isTickScaling())
			{
				int endIndex=(int)Math.rint(tempValues[1]);
				if (endIndex >= this.PriceChart.getNumberOfXaxisPoints()-1) endIndex=this.PriceChart.getNumberOfXaxisPoints()-1;
				if (startIndex==endIndex) endIndex++;
				this.PriceChart.setEndDate(endIndex);			
			}
			else
			{
				this.PriceChart.setEndDate(this.PriceChart.ConvertJdateToDate(tempValues[1]));
			}
			setCursorMode(TA_events.POINTER,comp);
			this.refreshGraph(comp);
		}
		else if (this.resize && isLineStudies(this.CursorMode) && this.Obj !=null)
		{
			((TA_linestudies)this.Obj).setSnapPoint(this.snapPointMode);
			((TA_linestudies)this.Obj).setEndPoint(x,y,this.PriceChart.xd);
			// The second end of a resized line study is set with the chosen snap row, the snap
			// mode returns to 5, and the study is selected again.
			this.snapPointMode=5;
			((TA_linestudies)this.Obj).setSnapPoint(this.snapPointMode);
			this.resize=false;
			this.PriceChart.selectChart(this.Obj);
			
			this.Obj=null;
			setCursorMode(TA_events.POINTER,comp);
			this.refreshGraph(comp);
		} 
		else if (DisplayValue)  
		{
			// A value display opened on click is closed on release.
			if (displayValueOnClick && dV !=null) 
			{
				dV.destroy();dV=null;
			}
			this.refreshGraph(comp);
			DisplayValue=false;
		}	
		// Runs for every button-1 release that the cross hair, drag and move branches did not
		// return from.
		if (this.popupMenu!=null) this.popupMenu.SaveStudies();
	}
	/**
	 * Updates the gesture on each drag step: value display, cross hair, plot highlighting, the XOR
	 * zoom rectangle, and moving or rubber-banding the grabbed object.
	 */
	public void mouseDragged(MouseEvent e)
	{
		int x=e.getX();
		int y=e.getY()-this.titleOffset;
		Component comp=e.getComponent();
		Graphics g=comp.getGraphics();
		
		if ((e.getModifiers() & InputEvent.BUTTON1_MASK)==0) return;
		try
		{
			// Any exception from the value display is ignored, so the drag goes on.
			if (this.dP!=null) this.dP.displayValue(this.getIndexFromXaxis(e.getX()),this.PriceChart);
		}
		catch (Exception ex) {}

		this.movX=x;
		this.movY=y;
		setActivePlotarea(x,y);


		// The cross hair is erased and drawn again at the new point. moveDate is the x value of
		// the bar under it, or Double.MAX_VALUE when getIndexFromXaxis reports no bar with
		// Integer.MAX_VALUE.
		if (this.CursorMode == TA_events.CROSSHAIR)
		{
			this.eraseCrossHair(g);
			this.moveDate=Double.MAX_VALUE;
			int index;
			if ((index=this.getIndexFromXaxis(x))!=Integer.MAX_VALUE)
				this.moveDate=((TA_datum)this.PriceChart.xd.data.elementAt(index)).x;
			this.drawCrossHair(g,new Point(x,y));
			return;
		}

		this.unhighlightGraph(comp);
		this.highlightGraph(x,y,comp);

		if (this.drag)
		{
			this.drawCursorString(x,y,comp);
			this.refreshGraph(comp);
		}
		if ((this.CursorMode == TA_events.ZOOM) || (this.CursorMode == TA_events.DNAUTOLINE) || (this.CursorMode == TA_events.UPAUTOLINE))
		{
			Color clr=g.getColor();

			// In XOR mode, drawing the same rectangle twice restores the pixels, so the first
			// drawRect erases the previous step's rectangle and the second draws the new one.
			g.setXORMode(Color.white);
			g.setColor(Color.black);
			g.drawRect(Math.min(this.sx,this.px),Math.min(this.sy,this.py),Math.abs(this.px-this.sx),Math.abs(this.py-this.sy));

				
			// The moving corner is clamped to the plot area. Plot-area fractions are measured from
			// the bottom, so gHeight - y is the height above it. Example: gHeight 400, llY 0.1 and
			// urY 0.9 keep y between 40 and 360.
			if (x<(int)(this.PriceChart.plotarea.llX * this.PriceChart.background.gWidth)) x=(int)(this.PriceChart.plotarea.llX*this.PriceChart.background.gWidth);
			else  if (x>(int)(this.PriceChart.plotarea.urX * this.PriceChart.background.gWidth)) x=(int)(this.PriceChart.plotarea.urX*this.PriceChart.background.gWidth);		
			
			if (this.PriceChart.background.gHeight - y < this.PriceChart.plotarea.llY * this.PriceChart.background.gHeight) 
				y=(int)(this.PriceChart.background.gHeight - this.PriceChart.plotarea.llY*this.PriceChart.background.gHeight);
			else if (this.PriceChart.background.gHeight - y > this.PriceChart.plotarea.urY * this.PriceChart.background.gHeight) 
				y=(int)(this.PriceChart.background.gHeight - this.PriceChart.plotarea.urY*this.PriceChart.background.gHeight);
				
			this.px = x;this.py = y;
			g.drawRect(Math.min(this.sx,this.px),Math.min(this.sy,this.py),Math.abs(this.px-this.sx),Math.abs(this.py-this.sy));

			g.setColor(clr);
			g.setPaintMode();
		}
		// Separators and text objects move in component coordinates, so titleOffset is added back;
		// line studies take the offset as a separate argument along with the x data.
		if (this.move && this.Obj !=null)
		{
			if (this.Obj instanceof TA_seperator)
				((TA_seperator)this.Obj).Move(comp.getGraphics(),x,y+this.titleOffset);
			else if (this.Obj instanceof TA_textobject)
				((TA_textobject)this.Obj).Move(comp.getGraphics(),x,y+this.titleOffset);
			else if (this.Obj instanceof TA_linestudies)
				((TA_linestudies)this.Obj).Move(comp.getGraphics(),x,y,this.PriceChart.xd,this.titleOffset);
		}
		else if (this.resize && isLineStudies(this.CursorMode) &&this.Obj !=null)
		{
			// While resizing, the rubber band follows the pointer from the fixed point set in
			// mousePressed.
			if (this.Obj instanceof TA_linestudies)
				((TA_linestudies)this.Obj).RubberBand(comp.getGraphics(),x,y+this.titleOffset);
		}
	}
	/**
	 * Hover tracking: records the pointer position and the x value of the bar under it, works out
	 * which plot or study is under the pointer for later clicks and key commands, sets the cursor
	 * shape, and redraws the rubber band while a line study's second point is pending.
	 */
	public void mouseMoved(MouseEvent e) 
	{				
		Component comp=e.getComponent();
		Point pt=new Point(e.getX(),e.getY()-this.titleOffset);
		Vector points=new Vector();
		int index=0;

		this.isOnGraphTitle=false;		
		this.currY = e.getPoint().y;
		// A cursor set for hovering a separator or title is reset to POINTER here and set again
		// below if the pointer is still over one.
		if (this.cursor!=null && (this.cursor.getType()==Cursor.S_RESIZE_CURSOR|| this.cursor.getType()==Cursor.HAND_CURSOR)) setCursorMode(TA_events.POINTER,comp);
		moveDate=Double.MAX_VALUE;
		this.movX=pt.x;this.movY=pt.y;
		this.moveGraphObject=null;
		this.moveStudyObject=null;
		if ((index=this.getIndexFromXaxis(pt.x))!=Integer.MAX_VALUE)
			this.moveDate=((TA_datum)this.PriceChart.xd.data.elementAt(index)).x;
		if (this.CursorMode == TA_events.POINTER)
		{
			// The plot found directly at the point is the default; the first recognised element in
			// the display list then overrides it, and only the first one counts because each
			// branch breaks.
			this.moveGraphObject=this.lastGraphObject=this.getGraphFromPosition(pt);

			if (this.PriceChart.getDisplayList().contains(pt,points))			
				for (int i=0;i< points.size();i++)
				{					
					if (points.elementAt(i) instanceof TA_graphobject)
					{
						this.cursor=new Cursor(Cursor.HAND_CURSOR);
						comp.setCursor(this.cursor);
						break;
					}
					else if (points.elementAt(i) instanceof TA_seperator)
					{
						// A separator with a graph object also under the pointer shows the hand
						// cursor and points lastGraphObject at that graph's plot object; a bare
						// separator shows the resize cursor.
						int j=0;
						for (j=0;j< points.size();j++) 
							if (points.elementAt(j) instanceof TA_graphobject)
							{
								this.cursor=new Cursor(Cursor.HAND_CURSOR);
								comp.setCursor(this.cursor);
								this.lastGraphObject=((TA_graphobject)points.elementAt(j)).getPlotObject();

								break;
							}
						if (j>=points.size()) 
						{
								this.cursor=new Cursor(Cursor.S_RESIZE_CURSOR);
								comp.setCursor(this.cursor);
						}
						break;
					}
					else if (points.elementAt(i) instanceof TA_line)
					{
						this.moveGraphObject=this.lastGraphObject=points.elementAt(i);

						break;
					}
					else if (points.elementAt(i) instanceof TA_ohlc)
					{
						this.moveGraphObject=this.lastGraphObject=points.elementAt(i);
						break;
					}
					else if (points.elementAt(i) instanceof TA_stick)
					{
						this.moveGraphObject=this.lastGraphObject=points.elementAt(i);
						break;
					}
					else if (points.elementAt(i) instanceof TA_textobject)
					{
						this.moveStudyObject=points.elementAt(i);
						break;
					}
					else if (points.elementAt(i) instanceof TA_linestudies)
					{
						this.moveStudyObject=points.elementAt(i);					
						break;
					}
				}
		}
		else if (this.isLineStudies(this.CursorMode) && this.Obj != null && this.Obj instanceof TA_linestudies && !this.lineStudyTextMode)
		{
			((TA_linestudies)this.Obj).RubberBand(comp.getGraphics(),pt.x,pt.y+this.titleOffset);
		}

		
		try 
		{
			if (this.dP!=null) this.dP.displayValue(this.getIndexFromXaxis(e.getX()),this.PriceChart);
		}
		catch (Exception ex) 
		{
		}
	}	

	/**
	 * Returns the screen point of the previous bar (next false) or the next bar in gO that has
	 * data, at the price chosen by snapPointMode. It returns null when gO, its transform, such a
	 * bar or the value is missing. The returned y is in component coordinates, title strip
	 * included.
	 */
	private Point snapToPoint(TA_graphobject gO,int x,int y,int snapPointMode,boolean next)
	{

			double yPos=Double.MAX_VALUE;
			int i=Integer.MAX_VALUE;
			if (gO==null) return null;

			Transform dataXm;

			if ((dataXm=gO.getDataXm())==null) return null;

			boolean logScale  =((TA_axis)gO.yAxis).getLogScale();
			double xPos=dataXm.xValue(x);
			// xPos is the fractional bar position of x. The previous walk starts at the floor and
			// the next walk starts one past the ceiling; for xPos 10.4 these are 10 and 12.
			int index=(int)(next ? Math.ceil(xPos) : Math.floor(xPos));
			int firstPoint=this.PriceChart.getStartIndex();
			int lastPoint=this.PriceChart.getEndIndex();

			// Walk to the neighbouring bar that has data in this graph's dataset
			if (next)
			{
				index++;
				// A bar counts when it lands on a different screen column than x and its date is
				// found in gO's dataset. bSearch reports a miss as Integer.MAX_VALUE, and i keeps
				// that value if no bar counts before lastPoint.
				for (;index<lastPoint;index++)
				{
					int newX=dataXm.point(index,0.0).x;
					if (newX!=x && (i=((TA_dataset)gO.getDataset()).bSearch(this.PriceChart.xd.getDataElementAt(index).getX()))!=Integer.MAX_VALUE)
						break;
				}
				if (i==Integer.MAX_VALUE) return null;
			}
			else
			{
				for (;index>firstPoint;index--)
				{
					int newX=dataXm.point(index,0.0).x;
					if (newX!=x && (i=((TA_dataset)gO.getDataset()).bSearch(this.PriceChart.xd.getDataElementAt(index).getX()))!=Integer.MAX_VALUE)
						break;
				}
				if (i==Integer.MAX_VALUE) return null;
			}

			// Indicators snap to their first series and volume to its bar; Integer.MAX_VALUE marks
			// a missing value and gives null. Securities use open (1), high (2) or low (3); any
			// other mode, close (4) and 5 included, uses getCurrent.
			if (gO instanceof TA_indicator) 
			{
				if ((yPos=((TA_indicator)gO).getIndicator(i)[0])==Integer.MAX_VALUE) return null;
			}
			else if (gO instanceof TA_volume)
			{
				if ((yPos=((TA_volume)gO).getVolume(i))==Integer.MAX_VALUE) return null;
			}
			else
			{
				switch (snapPointMode)								
				{
					case 1: // open
						if (gO instanceof TA_security) yPos=((TA_security)gO).getOpen(i);
						break;
					case 2: // high
						if (gO instanceof TA_security) yPos=((TA_security)gO).getHigh(i);
						break;
					case 3: // low
						if (gO instanceof TA_security) yPos=((TA_security)gO).getLow(i);
						break;
					default:
						if (gO instanceof TA_security) yPos=((TA_security)gO).getCurrent(i);
						break;
				}
			}
	
		// On a log axis the value is mapped to its base-10 log before transforming, so 100 becomes
		// 2. The transform's y is then flipped against gHeight and the title offset is added.
		Point p=dataXm.point(index,logScale ? Math.log(yPos)/Math.log(10):yPos);
		p.y=this.PriceChart.background.gHeight-(p.y)+this.titleOffset;
		return p;			
	}

	/**
	 * Flips the zoomed state and passes it to the chart; double clicks and the Z key use it.
	 */
	private void zoomActiveWindow(Component comp)
	{
		this.zoomActiveWindow= !this.zoomActiveWindow;			
		this.PriceChart.zoomActiveWindow(this.zoomActiveWindow);
		this.refreshGraph(comp);							
	}
	/**
	 * Keys are handled in layers, each of which may return: leaving the naming phase, ignoring
	 * Alt, snap keys, Ctrl shortcuts, Shift shortcuts, plain keys, and last the compression
	 * shortcuts for keys pressed without Ctrl. comp is the component kept by mousePressed when
	 * there is one.
	 */
	public void keyPressed(KeyEvent e)
	{
		Component comp;
		if (this.component==null) comp=e.getComponent();
		else comp=this.component;
		// Any key but Enter leaves the naming phase; the study stays on the chart but gets no
		// name.
		if (this.lineStudyTextMode &&  e.getKeyCode() !=KeyEvent.VK_ENTER)
		{
			setCursorMode(TA_events.POINTER,e.getComponent());
			this.lineStudyTextMode=false;
			this.Obj=null;
		}
		// Alt combinations are not handled here.
		if (e.isAltDown()) return;
		// Snap keys work with Ctrl, or without it in any line-study mode, so while a study is
		// being drawn O, C, H, L and Z act here and never reach the plain-key switch. O, C, H and
		// L pick the price row; Z switches to ZOOM.
		if (e.isControlDown() || isLineStudies(this.CursorMode))
		{
			boolean snap=true;
			switch (e.getKeyCode())
			{
				case KeyEvent.VK_O:
					this.snapPointMode=1; // open
					e.consume();
					break;
				case KeyEvent.VK_C:
					this.snapPointMode=4; // close
					e.consume();
					break;
				case KeyEvent.VK_H:
					this.snapPointMode=2; // high
					e.consume();
					break;
				case KeyEvent.VK_L:
					this.snapPointMode=3; // low
					e.consume();
					break;
				case KeyEvent.VK_Z:
					setCursorMode(TA_events.ZOOM,comp);
					e.consume();
					return;
				default:
					snap=false;
				}
				// After a row is picked, the cursor jumps to that row on the previous bar with
				// data in the last touched graph, both in movX/movY and on screen through
				// SetCursorPos. Only TA_security graphs snap; any other graph resets the mode to
				// 5.
				if (snap && this.snapPointMode !=5)
				{
					TA_graphobject gO=this.getLastTouchedGraph();
					if (gO==null) return;
					if (!(gO instanceof TA_security)) {this.snapPointMode=5;return;}
					Point p=this.snapToPoint(gO,this.getMoveX(),this.getMoveY(),this.snapPointMode,false);
			
					if (p!=null)
					{			
						this.movX=p.x;this.movY=p.y;
					}
					p=comp.getLocationOnScreen();
					this.SetCursorPos(p.x+this.movX,p.y+this.movY);
					return;
				}
		}
		if (e.isControlDown())
		{

			switch(e.getKeyCode())
			{
					// Ctrl+Left scrolls one bar back. With date scaling, the axis start and end
					// dates are found in the x data by linear search, and the start must be past
					// position 1; for example, positions 5 and 30 become 4 and 29. With tick
					// scaling the axis holds bar indices, the end is clamped to the last index,
					// and the window moves only while the start is above 0.
					case KeyEvent.VK_LEFT:												
						e.consume();
					double StartDate,EndDate;
					int StartPos,EndPos;
					if (!((TA_xaxis)this.PriceChart.getXaxis()).isTickScaling())
					{
						StartDate=((TA_xaxis)this.PriceChart.getXaxis()).getAxisStart();
						EndDate=((TA_xaxis)this.PriceChart.getXaxis()).getAxisEnd();
					  StartPos=0;
					  while(StartPos<this.PriceChart.xd.data.size() &&StartDate!=this.PriceChart.xd.getDataElementAt(StartPos).getX())StartPos++;
					  if (StartPos>1)
					  {
						  EndPos=0;
						  while(EndPos<this.PriceChart.xd.data.size() &&EndDate!=this.PriceChart.xd.getDataElementAt(EndPos).getX())EndPos++;
						  this.PriceChart.getXaxis().setAxisStart(this.PriceChart.xd.getDataElementAt(--StartPos).getX());
						  if (EndPos>1)this.PriceChart.getXaxis().setAxisEnd(this.PriceChart.xd.getDataElementAt(--EndPos).getX());
					  }
					}
					else
					{
						StartPos=(int)((TA_xaxis)this.PriceChart.getXaxis()).getAxisStart();
						EndPos=(int)((TA_xaxis)this.PriceChart.getXaxis()).getAxisEnd();
						if (EndPos > this.PriceChart.getNumberOfXaxisPoints()-1) EndPos=this.PriceChart.getNumberOfXaxisPoints()-1;
					  if (StartPos>0)
					  {
						  ((TA_xaxis)this.PriceChart.getXaxis()).setAxisStart(--StartPos);
						  if (EndPos>1)((TA_xaxis)this.PriceChart.getXaxis()).setAxisEnd(--EndPos);
					  }
					}
					this.refreshGraph(comp);
					e.consume();				
					
					return;
				// Ctrl+Right scrolls one bar forward in the same way. It moves only while the end
				// is before the last data point, and the start advances unless it is already at
				// the last point.
				case KeyEvent.VK_RIGHT:												
					e.consume();
				  if (!((TA_xaxis)this.PriceChart.getXaxis()).isTickScaling())
				  {
					  StartDate=((TA_xaxis)this.PriceChart.getXaxis()).getAxisStart();
						EndDate=((TA_xaxis)this.PriceChart.getXaxis()).getAxisEnd();
					  EndPos=0;
					  while(EndPos<this.PriceChart.xd.data.size() &&EndDate!=this.PriceChart.xd.getDataElementAt(EndPos).getX())EndPos++;
					  if (EndPos<this.PriceChart.xd.data.size()-1)
					  {
						  StartPos=0;
						  while(StartPos<this.PriceChart.xd.data.size() &&StartDate!=this.PriceChart.xd.getDataElementAt(StartPos).getX())StartPos++;
						  if (StartPos<this.PriceChart.xd.data.size()-1)this.PriceChart.getXaxis().setAxisStart(this.PriceChart.xd.getDataElementAt(++StartPos).getX());
						  this.PriceChart.getXaxis().setAxisEnd(this.PriceChart.xd.getDataElementAt(++EndPos).getX());
					  }
				  }
				  else
					{
						StartPos=(int)((TA_xaxis)this.PriceChart.getXaxis()).getAxisStart();
						EndPos=(int)((TA_xaxis)this.PriceChart.getXaxis()).getAxisEnd();
						if (EndPos > this.PriceChart.getNumberOfXaxisPoints()-1) EndPos=this.PriceChart.getNumberOfXaxisPoints()-1;
					  if (EndPos<this.PriceChart.xd.data.size()-1)
					  {
						  if (StartPos<(this.PriceChart.xd.data.size()-1))
						  	((TA_xaxis)this.PriceChart.getXaxis()).setAxisStart(++StartPos);
						  ((TA_xaxis)this.PriceChart.getXaxis()).setAxisEnd(++EndPos);
					  }
					}
					this.refreshGraph(comp);

					return;
					// The remaining Ctrl letters call menu actions and return, so they never reach
					// the plain-key or compression switches.
					case KeyEvent.VK_A:
							e.consume();
							if (this.popupMenu!=null) 
								this.popupMenu.DeleteAllStudies();
							return;
					case KeyEvent.VK_S:
							e.consume();
						if (this.popupMenu!=null) 
							this.popupMenu.addIndicator();
							return;					
					case KeyEvent.VK_E:
							e.consume();
							if (this.popupMenu!=null) 
								this.popupMenu.openNewChartWindow(true);
							return;
					case KeyEvent.VK_W:
							e.consume();
							if (this.popupMenu!=null) 
								this.popupMenu.openChartColorsWindow();
							return;
					case KeyEvent.VK_K:
							e.consume();
							if (this.popupMenu!=null) 
								this.popupMenu.addNewSecurity(true,"I");
							return;
					case KeyEvent.VK_I:
							e.consume();
							if (this.popupMenu!=null) 
								this.popupMenu.openNewChartWindow(false);
							return;
					case KeyEvent.VK_M:
							e.consume();
							if (this.popupMenu!=null) 
								this.popupMenu.ManageStudies();
							return;			
					case KeyEvent.VK_Y:
							e.consume();
							if (this.popupMenu!=null) 
									this.popupMenu.addNewSecurity(false,null);
							return;
					case KeyEvent.VK_T:
							e.consume();
							if (this.popupMenu!=null) 
								this.popupMenu.addNewSecurity(true,"EOD");
							return;
					case KeyEvent.VK_P:
							e.consume();
							if (this.popupMenu!=null) 
								this.popupMenu.ShowChartAttributes();
							return;
					case KeyEvent.VK_U:
							e.consume();
							if (this.popupMenu!=null) 
								this.popupMenu.maximizeRestoreChart();
							return;
			}		}
		// Every Shift key returns after this switch, whether or not it was handled.
		if (e.isShiftDown())
		{
			switch(e.getKeyCode())
				{
					case KeyEvent.VK_B:				
							e.consume();
							if (this.popupMenu!=null) 
								this.popupMenu.horizontalLine();
							return;
					case KeyEvent.VK_R:				
							e.consume();
							// Shift+R shows the whole x range: the end goes to the number of
							// x-axis points and the start to 0.
							this.PriceChart.setEndDate(this.PriceChart.getNumberOfXaxisPoints());
							this.PriceChart.setStartDate(0);
							this.refreshGraph(comp);
							break;
					case KeyEvent.VK_H:				
							e.consume();
							if (this.popupMenu!=null) 
							{
								this.popupMenu.togglexAxisGridLines();
							}
							break;
					case KeyEvent.VK_G:				
							e.consume();
							if (this.popupMenu!=null) 
								this.popupMenu.saveChartAsGif();
							return;
					case KeyEvent.VK_E:				
							e.consume();
							if (this.pgI!=null) 
								this.pgI.ShowHideChartToolbar(pgI.getChartToolbar());
							return;
					case KeyEvent.VK_F10:				
							e.consume();
							if (this.popupMenu!=null) 
							this.popupMenu.displayMenu(0,this.titleOffset,-1);
						   break;					
					case KeyEvent.VK_Z:				
							e.consume();
							if (this.popupMenu!=null) 
							{
								this.popupMenu.MaximizeRestoreChart();
							}
							break;					
					case KeyEvent.VK_P:
							e.consume();
							if (this.popupMenu!=null) 
								this.popupMenu.savePage();
							return;
					case KeyEvent.VK_I:
							e.consume();
							if (this.popupMenu!=null) 
								this.popupMenu.ShowStudyProperties();
						  return;
					case KeyEvent.VK_F3:
							e.consume();
							if (this.popupMenu!=null) 
								this.popupMenu.changeSecurity();
							return;
					case KeyEvent.VK_S:
							e.consume();
							if (this.popupMenu!=null) 
								this.popupMenu.showHideCharts();
							return;
					case KeyEvent.VK_T:
							e.consume();
							if (this.popupMenu!=null) 
								this.popupMenu.saveTemplate();
							return;
					case KeyEvent.VK_F6:				
							e.consume();
							if (this.popupMenu!=null) 
								this.popupMenu.ChangeTemplate();
							return;
					case KeyEvent.VK_F8:				
							e.consume();
							if (this.popupMenu!=null) 
								this.popupMenu.swapRSCBaseForAllCharts();
							return;
					case KeyEvent.VK_N:				
							e.consume();
							if (this.popupMenu!=null) 
								this.popupMenu.changeSecurityForPage();
							return;
					case KeyEvent.VK_W:				
							e.consume();
							if (this.pgI!=null) 
								this.pgI.activateChart();
							break;
					case KeyEvent.VK_L:
							e.consume();
							if (this.popupMenu!=null) this.popupMenu.ToggleLogScale();
							break;					
					case KeyEvent.VK_X:
							e.consume();
							if (this.pgI!=null) 
								this.pgI.closeChart();
							return;

				}
			return;
		}
		// Plain keys, plus Ctrl keys not handled above: Enter drives the line-study phases, Escape
		// cancels, the arrows snap or scroll, and letters choose a tool or plot type.
		switch(e.getKeyCode())
		{
			case KeyEvent.VK_ENTER:
				e.consume();
				// Enter repeats the three clicks of mouseClicked at the last move position: first
				// the start point and rubber band, then the end point and naming phase, then the
				// name dialog.
				if (isLineStudies(this.CursorMode) && this.Obj == null && !this.lineStudyTextMode)
				{
					TA_linestudies lS=createLineStudies(this.CursorMode);
					lS.setSnapPoint(this.snapPointMode);
					lS.setStartPoint(this.getMoveX(),this.getMoveY(),this.PriceChart.xd);
					lS.startRubberBand(this.getMoveX(),this.getMoveY()+this.titleOffset);
					this.Obj=lS;
					this.resize=false;
					MouseEvent mE=new MouseEvent(comp,MouseEvent.MOUSE_RELEASED,1, e.getModifiers(),this.getMoveX(), this.getMoveY(),0,false);
					comp.dispatchEvent(mE);
				}
				else if (!this.resize && isLineStudies(this.CursorMode) && this.Obj != null && !this.lineStudyTextMode)
				{
					((TA_linestudies)this.Obj).setSnapPoint(this.snapPointMode);
					((TA_linestudies)this.Obj).setEndPoint(this.getMoveX(),this.getMoveY(),this.PriceChart.xd);			
					this.snapPointMode=5;
					((TA_linestudies)this.Obj).setSnapPoint(this.snapPointMode);
					this.getLastTouchedGraph().addStudyObj(this.Obj);
					this.PriceChart.selectChart(this.Obj);
					this.lineStudyTextMode=true;
					comp.setCursor(new Cursor(Cursor.TEXT_CURSOR));
					this.refreshGraph(comp);						}
				else if (this.lineStudyTextMode && this.Obj != null)
				{
					TA_gettext tDlg=new TA_gettext(getParentFrame(comp),"Study Name");
					tDlg.setBounds(this.getMoveX(),this.getMoveY(),150,100);			
					tDlg.setDisplayString(((TA_linestudies)this.Obj).getName());
					this.kbdInUse=true;
					tDlg.setVisible(true);
					this.kbdInUse=false;
					if (tDlg.getText().trim().length()>0)
					{
						((TA_linestudies)this.Obj).setName(tDlg.getText());
						((TA_linestudies)this.Obj).showName(this.getMoveX(),this.getMoveY());
					}
					this.PriceChart.selectChart(this.Obj);
					this.lineStudyTextMode=false;
					this.Obj=null;
					MouseEvent mE=new MouseEvent(comp,MouseEvent.MOUSE_RELEASED,1, e.getModifiers(),this.getMoveX(), this.getMoveY(),0,false);
					comp.dispatchEvent(mE);
					setCursorMode(TA_events.POINTER,comp);
					this.refreshGraph(comp);			
				}		
				break;
			case KeyEvent.VK_ESCAPE:
				e.consume();
				// Escape drops any half-drawn study and naming phase, erases a visible cross hair
				// before the mode changes, and clears the selection.
				if (this.lineStudyTextMode) this.lineStudyTextMode=false;
				this.Obj=null;
				if (this.CursorType==TA_events.CROSSHAIR) this.eraseCrossHair(comp.getGraphics());
				setCursorMode(TA_events.POINTER,comp);
				this.CursorType=TA_events.POINTER;
				this.PriceChart.unselectChart();
				this.refreshGraph(comp);
				break;
			case KeyEvent.VK_SPACE:
				e.consume();
				Object obj=this.PriceChart.getSelectedObject();				
				// Space edits the selected text object in place when text dialogs are on.
				// getLeftTop's y is flipped against gHeight for the dialog, and the new text goes
				// back to the same spot. Otherwise Space switches to TEXT mode.
				if (obj!=null && obj instanceof TA_textobject && this.TextDialogOn)
				{
					this.PriceChart.unselectChart();
					TA_gettext tDlg=new TA_gettext(getParentFrame(comp),"Enter Text");
					tDlg.setDisplayString(((TA_textobject)obj).getText());
					Point pt=((TA_textobject)obj).getLeftTop();
					tDlg.setBounds(pt.x,this.PriceChart.background.gHeight-pt.y,150,100);			
					this.kbdInUse=true;
					tDlg.setVisible(true);
					this.kbdInUse=false;
					((TA_textobject)obj).putText(tDlg.getText(),pt.x,this.PriceChart.background.gHeight-pt.y,this.PriceChart.xd);
					this.PriceChart.selectChart((TA_textobject)obj);
					setCursorMode(TA_events.POINTER,comp);
					this.refreshGraph(comp);
				}
				else 
					setCursorMode(TA_events.TEXT,comp);
				break;
			case KeyEvent.VK_PAGE_UP:
			case KeyEvent.VK_ADD:
				e.consume();
				// Page Up and keypad plus call ZoomOut; Page Down and keypad minus call ZoomIn.
				PriceChart.ZoomOut();
				this.refreshGraph(comp);
				break;
			case KeyEvent.VK_DELETE:
				e.consume();
				// Delete removes the selected object from the study list of every graph that holds
				// it, records the last such graph as the one modified, and then resets the pending
				// object through InitObject.
				if ((obj=this.PriceChart.getSelectedObject())!=null)
				{
					this.PriceChart.unselectChart();
					for (int i=0;i<this.PriceChart.Graphs.size();i++)
						if (((TA_graphobject)this.PriceChart.Graphs.elementAt(i)).obj.contains(obj))
						{		
							this.lastStudyModified=obj;
							this.lastStudyModifiedGraphObject=this.PriceChart.Graphs.elementAt(i);
							((TA_graphobject)this.PriceChart.Graphs.elementAt(i)).obj.removeElement(obj);
						}
					this.InitObject();
					this.refreshGraph(comp);
				}
				break;
			case KeyEvent.VK_PAGE_DOWN:
			case KeyEvent.VK_SUBTRACT:
				e.consume();
				PriceChart.ZoomIn();
				this.refreshGraph(comp);
				break;
			case KeyEvent.VK_END:
				// End keeps the visible bar count and moves the window to the end of the data.
				// Example: indices 100 to 150 give nPoints 50, so the start becomes the new end
				// index minus 50. Home keeps the same count from index 0.
				int nPoints=this.PriceChart.getEndIndex()-this.PriceChart.getStartIndex();
				this.PriceChart.setEndDate(this.PriceChart.getNumberOfXaxisPoints());
				this.PriceChart.setStartDate(this.PriceChart.getEndIndex()-nPoints);
				this.refreshGraph(comp);
				e.consume();
				break;
			case KeyEvent.VK_HOME:
				nPoints=this.PriceChart.getEndIndex()-this.PriceChart.getStartIndex();
				this.PriceChart.setStartDate(0);
				this.PriceChart.setEndDate(nPoints);
				this.refreshGraph(comp);
				e.consume();
				break;
			case KeyEvent.VK_LEFT:
				e.consume();
				// In a line-study mode with snap row 1 to 4, Left moves to the previous bar with
				// data. A synthetic MOUSE_MOVED at the snapped point is dispatched to comp so
				// hover handling runs there, and SetCursorPos moves the screen cursor to it.
				if (!this.resize && isLineStudies(this.CursorMode) && this.snapPointMode>0 && this.snapPointMode<5)
				{
					
					TA_graphobject gO=this.getLastTouchedGraph();
					if (gO==null) break;
					if (!(gO instanceof TA_security)) {this.snapPointMode=5;break;}
					
					MouseEvent mE=new MouseEvent(comp,MouseEvent.MOUSE_MOVED,1, e.getModifiers(),this.getMoveX(), this.getMoveY(),0,false);
					Point p=this.snapToPoint(gO,this.getMoveX(),this.getMoveY(),this.snapPointMode,false);

					if (p !=null && p.y!=Double.MAX_VALUE)
						mE.translatePoint(p.x-this.getMoveX(),p.y-this.getMoveY());
					comp.dispatchEvent(mE);
					p=comp.getLocationOnScreen();
				
					this.SetCursorPos(p.x+mE.getX(),p.y+mE.getY());
					break;
					
				}

				else if ((obj=this.PriceChart.getSelectedObject()) !=null && obj instanceof TA_trendline)
				{
					// With a trend line selected, Left extends that line to the left instead.
					this.PriceChart.unselectChart();
					this.lastStudyModified=obj;
					this.lastStudyModifiedGraphObject=this.PriceChart.FindGraph(this.PriceChart.getGraphHandleFromStudyObject(obj));
					((TA_trendline)obj).setLineExt(TA_trendline.LEFTEXT);
					this.PriceChart.selectChart(obj);
					this.refreshGraph(comp);
				}
				else if (this.movX!=Integer.MAX_VALUE	)
				{
					// Otherwise, once a move position is known, Left steps the pointer to the
					// previous bar of the last touched graph: x moves to the snapped bar and y is
					// shifted by titleOffset.
					Plotarea activePlt;
					if ((activePlt=this.PriceChart.getActivePlotarea())!=null)
					{
							TA_graphobject gO=this.getLastTouchedGraph();
							if (gO==null) break;
							MouseEvent mE=new MouseEvent(comp,MouseEvent.MOUSE_MOVED,1, e.getModifiers(),this.getMoveX(), this.getMoveY(),0,false);
							Point p=this.snapToPoint(gO,this.getMoveX(),this.getMoveY(),this.snapPointMode,false);
							if (p !=null && p.y!=Double.MAX_VALUE)
								mE.translatePoint(p.x-this.getMoveX(),this.titleOffset);
							comp.dispatchEvent(mE);
							p=comp.getLocationOnScreen();
	
							this.SetCursorPos(p.x+mE.getX(),p.y+mE.getY());
					}

				}					
				break;
			case KeyEvent.VK_RIGHT:
				e.consume();
				// Right mirrors Left: it snaps to the next bar and extends a selected trend line
				// to the right.
				if (!this.resize && isLineStudies(this.CursorMode) && this.snapPointMode>0 && this.snapPointMode<5)
				{
					
					TA_graphobject gO=this.getLastTouchedGraph();
					if (gO==null) break;
					if (!(gO instanceof TA_security)) {this.snapPointMode=5;break;}	
					
					MouseEvent mE=new MouseEvent(comp,MouseEvent.MOUSE_MOVED,1, e.getModifiers(),this.getMoveX(), this.getMoveY(),0,false);
					Point p=this.snapToPoint(gO,this.getMoveX(),this.getMoveY(),this.snapPointMode,true);
		
					if (p !=null) mE.translatePoint(p.x-this.getMoveX(),p.y-this.getMoveY());
					comp.dispatchEvent(mE);
					p=comp.getLocationOnScreen();
				
					this.SetCursorPos(p.x+mE.getX(),p.y+mE.getY());
					break;
					}
				else if ((obj=this.PriceChart.getSelectedObject()) !=null && obj instanceof TA_trendline)
				{
					this.PriceChart.unselectChart();
					this.lastStudyModified=obj;
					this.lastStudyModifiedGraphObject=this.PriceChart.FindGraph(this.PriceChart.getGraphHandleFromStudyObject(obj));
					((TA_trendline)obj).setLineExt(TA_trendline.RIGHTEXT);
					this.PriceChart.selectChart(obj);
					this.refreshGraph(comp);
				}
				else if (this.movX!=Integer.MAX_VALUE	)
				{
					Plotarea activePlt;
					if ((activePlt=this.PriceChart.getActivePlotarea())!=null)
					{
							TA_graphobject gO=this.getLastTouchedGraph();
							if (gO==null) break;
							MouseEvent mE=new MouseEvent(comp,MouseEvent.MOUSE_MOVED,1, e.getModifiers(),this.getMoveX(), this.getMoveY(),0,false);
							Point p=this.snapToPoint(gO,this.getMoveX(),this.getMoveY(),this.snapPointMode,true);
							if (p !=null )
								mE.translatePoint(p.x-this.getMoveX(),this.titleOffset);
							comp.dispatchEvent(mE);
							p=comp.getLocationOnScreen();
	
							this.SetCursorPos(p.x+mE.getX(),p.y+mE.getY());
					}
				}					

				break;
			case KeyEvent.VK_K:
				e.consume();
				if (popupMenu!=null) this.popupMenu.ManageStudies();
				break;
			case KeyEvent.VK_O:
				e.consume();
				if (popupMenu!=null) this.popupMenu.ChangeTemplate();
				break;
			case KeyEvent.VK_P:
				e.consume();
				// P asks the chart to create a parallel line.
				this.PriceChart.createParallelLine();
				this.refreshGraph(comp);
				break;
			case KeyEvent.VK_B:
				e.consume();
				// B, L, U and J switch every security to OHLC, line, mountain and candlestick
				// plots.
				PriceChart.changeAllSecurityPlotTypes(TechnicalChart.OHLC);
				this.refreshGraph(comp);
				break;
			case KeyEvent.VK_CLOSE_BRACKET:
				e.consume();
				if (popupMenu!=null) popupMenu.displayMenu(0,this.titleOffset,-1);
				break;
			case KeyEvent.VK_F:
				// F, A, C, I, H, V, T, S and R only choose the drawing tool; the next clicks in
				// mouseClicked draw it.
				setCursorMode(TA_events.FANLINE,comp);
				e.consume();
				break;
			case KeyEvent.VK_A:
				e.consume();
				setCursorMode(TA_events.FARCS,comp);
				break;
			case KeyEvent.VK_C:
				setCursorMode(TA_events.CYCLELINE,comp);
				e.consume();
				break;
			case KeyEvent.VK_L:
				e.consume();
				PriceChart.changeAllSecurityPlotTypes(TechnicalChart.LINE);
				this.refreshGraph(comp);
				break;
			case KeyEvent.VK_I:
				e.consume();
				setCursorMode(TA_events.SUPPORTVERT,comp);
				break;
			case KeyEvent.VK_H:
				e.consume();
				setCursorMode(TA_events.HORIZLINE,comp);
				break;
			case KeyEvent.VK_V:
				e.consume();
				setCursorMode(TA_events.VERTLINE,comp);
				break;
			case KeyEvent.VK_T:
				e.consume();
				setCursorMode(TA_events.TRENDLINE,comp);
				break;
			case KeyEvent.VK_S:
				e.consume();
				setCursorMode(TA_events.SUPPORTHORIZ,comp);
				break;
			case KeyEvent.VK_X:
				e.consume();
				// X toggles the cross hair: on when the cursor type is POINTER, off otherwise.
				this.setCrossHair(this.CursorType == TA_events.POINTER,comp);
				break;
			case KeyEvent.VK_Z:
				e.consume();
				this.zoomActiveWindow(comp);
				break;
			case KeyEvent.VK_R:
				e.consume();
				this.setCursorMode(TA_events.RETRACEMENTLINE,comp);
				break;
			case KeyEvent.VK_U:
				e.consume();
				PriceChart.changeAllSecurityPlotTypes(TechnicalChart.MOUNTAIN);
				this.refreshGraph(comp);
				break;
			case KeyEvent.VK_J:
				e.consume();
				PriceChart.changeAllSecurityPlotTypes(TechnicalChart.CANDLESTICK);
				this.refreshGraph(comp);
				break;			
		}
		// Compression shortcuts run after the plain-key switch for any key pressed without Ctrl,
		// once a graph for the base security exists, and each picks a compression code depending
		// on whether that graph's name ends in EOD. W, Y, Q and E are consumed even when the name
		// does not match.
		if (popupMenu!=null && !e.isControlDown())
		{
			
			TA_graphobject gO;
			if ((gO=(TA_graphobject)this.PriceChart.FindGraph(this.PriceChart.getBaseSecurity()))== null) return;
			// Compression shortcuts
			switch(e.getKeyCode())
			{
				case KeyEvent.VK_H:
						if (e.isControlDown() && gO.getName().endsWith(("I")))
							popupMenu.doCompression(1);
						e.consume();
						break;
				// With an EOD name, D, W, M, Q, E and Y request codes 2, 3, 4, 5, 6 and 7.
				case KeyEvent.VK_D:
						if (!e.isControlDown()) 
						{
							if (gO.getName().endsWith(("EOD")))popupMenu.doCompression(2);
							e.consume();
						}
						break;
				case KeyEvent.VK_W:
						if (gO.getName().endsWith(("EOD")))
							popupMenu.doCompression(3);
						e.consume();
						break;
				case KeyEvent.VK_Y:
						if (gO.getName().endsWith(("EOD")))
							popupMenu.doCompression(7);
						e.consume();
						break;
				case KeyEvent.VK_M:
						if (gO.getName().endsWith(("EOD")))
							popupMenu.doCompression(4);
					  else
						if (e.isControlDown() && gO.getName().endsWith(("I")))
							popupMenu.doCompression(0);
						e.consume();
						break;
				case KeyEvent.VK_Q:
						if (gO.getName().endsWith(("EOD")))
							popupMenu.doCompression(5);
						e.consume();
						break;
				case KeyEvent.VK_E:
						if (gO.getName().endsWith(("EOD")))
							popupMenu.doCompression(6);
						e.consume();
						break;
				case KeyEvent.VK_CLOSE_BRACKET:
						if (e.getModifiers()==0)this.showPopupMenu();
						break;
				case KeyEvent.VK_A:
						if (e.isControlDown() && e.isShiftDown())
							popupMenu.addNewSecurity(false,null);
						e.consume();
						break;
				case KeyEvent.VK_F2:
						// F2 deletes the window and redraws.
						popupMenu.deleteWindow();
						this.refreshGraph(comp);
						e.consume();
						break;
			}
		}

	}

	
	/**
	 * Opens the popup menu at the chart's centre for the graph of lastGraphObject when that graph
	 * lies in the active plot area, else for the first graph in the active plot area, else with
	 * handle -1. popupMenu must already be set; the caller in keyPressed checks it.
	 */
	public void showPopupMenu()
	{
		int x=PriceChart.getWidth()/2;
		int y=PriceChart.getHeight()/2;
		Object tmp=null;
		if (this.lastGraphObject !=null)
		{
			TA_graphobject g=(TA_graphobject)this.PriceChart.FindGraph(this.PriceChart.getGraphHandleFromObject(this.lastGraphObject));
			if (g.getPlotarea()==this.PriceChart.getActivePlotarea())
				tmp=g;
		}
		if (tmp==null)
		{
				Plotarea p=this.PriceChart.getActivePlotarea();
				for (int i=0;i<this.PriceChart.Graphs.size();i++)
				{
					TA_graphobject g=(TA_graphobject)this.PriceChart.Graphs.elementAt(i);
					if (g.getPlotarea()==p)
						{
							tmp=g;
						 	break;
						}
				}
		}
		popupMenu.displayMenu(x,y,tmp==null?-1:((TA_graphobject)tmp).getHandle());
	}
	/**
	 * A native static method, so its implementation must be linked in at runtime. Callers pass
	 * screen coordinates: the component's on-screen location plus the position inside it.
	 */
	public static native boolean SetCursorPos(int x,int y);
}
