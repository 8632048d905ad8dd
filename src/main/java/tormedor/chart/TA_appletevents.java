/*
 * Handles mouse and keyboard input for a technical chart on top of the TA_events base handling. It
 * builds trend lines and other drawing objects from a cursor mode, coloured from the parameter
 * info. It opens the popup menu for a graph in the active plot area, and it maps key shortcuts
 * onto popup-menu and page actions. Both interfaces are attached after construction through the
 * add methods, and every menu or shortcut action waits until the popup interface is attached.
 */
package tormedor.chart;

import com.belmebex.mp2kmobile.ParametersInfoStub;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * This class is responsible for processing all the user-initiated events that
 * occur in a TA charting application.
 */

public class TA_appletevents extends TA_events
{
    /**
     * Stays null until addPopupMenuInterface is called; the popup display and every keyboard
     * shortcut check it first.
     */
    private PopupMenuInterface      popupMenu   =   null;
    private PageInterface           pI          =   null;
    private ParametersInfoStub      paramInfo   =   null;
    /**
     * Package-visible frame that getParentFrame returns as is; this class never assigns it.
     */
    Frame                           wnd         =   null;

    /**
     * paramInfo is read for a colour by each recognised cursor mode in createLineStudies, so it
     * must be non-null before a drawing object is created.
     */
    TA_appletevents(TechnicalChart c,Color clr, ParametersInfoStub param)
    {
        super(c,clr);
        paramInfo = param;
    }

    /**
     * This method creates an object (study or drawing) as specified by the
     * 'CursorMode' parameter. If cursor mode does not represent any study it
     * simply returns null, else it instantiates the appropriate object and
     * remembers it as the last study drawn.
     */

    protected TA_linestudies createLineStudies(int CursorMode)
    {
        TA_linestudies Obj = null;
        // The new object is attached to the graph the user last touched.
        TA_graphobject g = getLastTouchedGraph();

        // Each recognised mode takes the next handle from PriceChart.ObjectHandle by
        // post-increment; for example, a counter at 7 gives the object handle 7 and leaves 8. An
        // unrecognised mode uses no handle.
        switch(CursorMode)
        {
        case TA_events.TRENDLINE:
            // The five straight-line modes share TA_trendline and differ only in the line type set
            // right after construction.
            Obj = new TA_trendline("TrendLine",PriceChart.ObjectHandle++,g,PriceChart);
            ((TA_trendline)Obj).setLineType(TA_trendline.NORMAL);
            Obj.setLineColor(paramInfo.trendLineColor);
            break;

        case TA_events.VERTLINE:
            Obj = new TA_trendline("Vertical Line",PriceChart.ObjectHandle++,g,PriceChart);
            ((TA_trendline)Obj).setLineType(TA_trendline.VERTICAL);
            Obj.setLineColor(paramInfo.vertLineColor);
            break;

        case TA_events.HORIZLINE:
            Obj = new TA_trendline("Horizontal Line",PriceChart.ObjectHandle++,g,PriceChart);
            ((TA_trendline)Obj).setLineType(TA_trendline.HORIZONTAL);
            Obj.setLineColor(paramInfo.horizLineColor);
            break;

        case TA_events.FARCS:
            Obj = new TA_fibonacciarcs("Fibonacci Arcs",PriceChart.ObjectHandle++,g,PriceChart);
            Obj.setLineColor(paramInfo.farcsColor);
            break;

        case TA_events.FANLINE:
            Obj = new TA_fanlines("Fan Lines",PriceChart.ObjectHandle++,g,PriceChart);
            Obj.setLineColor(paramInfo.fanLineColor);
            break;

        case TA_events.CYCLELINE:
            Obj = new TA_cyclelines("Cycle Lines",PriceChart.ObjectHandle++,g,PriceChart);
            Obj.setLineColor(paramInfo.cycleLinesColor);
            break;

        case TA_events.RETRACEMENTLINE:
            Obj = new TA_retracementlines("Retracement Lines",PriceChart.ObjectHandle++,g,PriceChart);
            Obj.setLineColor(paramInfo.retracementLinesColor);
            break;
            case TA_events.SUPPORTHORIZ:
            Obj = new TA_trendline("Support Horizontal Line",PriceChart.ObjectHandle++,g,PriceChart);
            ((TA_trendline)Obj).setLineType(TA_trendline.SUPPORTHORIZONTAL);
            Obj.setLineColor(paramInfo.supportHorizontalColor);
            break;
                case TA_events.SUPPORTVERT:
            Obj = new TA_trendline("Support Vertical Line",PriceChart.ObjectHandle++,g,PriceChart);
            ((TA_trendline)Obj).setLineType(TA_trendline.SUPPORTVERTICAL);
            Obj.setLineColor(paramInfo.supportVerticalColor);
            break;
        // Obj stays null here, so the caller gets null for a mode that is not a drawing.
        default:
            break;
        }
        // Set even when Obj is null, so an unrecognised mode clears the previously remembered
        // study.
        lastStudyDrawn = Obj;
        return(Obj);
    }

    public void addPopupMenuInterface(PopupMenuInterface pI)
    {
        this.popupMenu = pI;
    }

    public void addPageInterface(PageInterface pI)
    {
        this.pI = pI;
    }

    /**
     * The component argument is ignored.
     */
    protected Frame getParentFrame(Component C)
    {
        return wnd;
    }

    /**
     * This method is called on mouse release. On a popup trigger or a right button it shows the
     * popup menu for the graph of the active plot area.
     */

    public void mouseReleased(MouseEvent e)
    {
        TA_graphobject tmp=null;
        // The first event's component is cached and later reused for repaints.
        if(component == null)
            component = e.getComponent();
        // Accepts either the platform popup trigger or a plain button-3 release, but only once a
        // popup interface is attached.
        if((e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) && popupMenu != null)
        {
            // Prefers the graph that owns the last touched graph object, but only if that graph
            // lies in the active plot area.
            if(lastGraphObject != null)
            {
                // The object is mapped to its graph handle, and the graph is then looked up by
                // that handle.
                TA_graphobject g = (TA_graphobject)PriceChart.
                        FindGraph(PriceChart.getGraphHandleFromObject(lastGraphObject));
                if(g.getPlotarea() == PriceChart.getActivePlotarea())
                    tmp = g;
            }
            // Falls back to the first graph in PriceChart.Graphs order whose plot area is the
            // active one.
            if(tmp == null)
            {
                Plotarea p = PriceChart.getActivePlotarea();
                for(int i = 0; i < PriceChart.Graphs.size(); ++i)
                {
                    TA_graphobject g = (TA_graphobject)PriceChart.Graphs.elementAt(i);
                    if(g.getPlotarea() == p)
                    {
                        tmp = g;
                        break;
                    }
                }
            }
            // The y coordinate is shifted up by titleOffset. The handle -1 means no graph in the
            // active plot area was found.
            popupMenu.displayMenu(e.getX(),e.getY()-titleOffset,tmp==null?-1:
                                  tmp.getHandle());
        }
        // Base release handling runs after the popup has been shown.
        super.mouseReleased(e);
    }

    /**
     * This method is called on mouse press. A click on a graph title either
     * shows the popup menu (right button) or activates that graph's window.
     */

    public void mousePressed(MouseEvent e)
    {
        // Base press handling runs first, before the title hit test reads the last graph touched
        // on a title.
        super.mousePressed(e);
        TA_graphobject tObj;
        if((tObj = getLastTouchedGraphOnTitle()) != null)
        {
            // As in mouseReleased, the popup is shown only once a popup menu interface is set.
            if((e.getModifiers() & InputEvent.BUTTON3_MASK) > 0)
            {
                if(popupMenu != null)
                    popupMenu.displayMenu(e.getX(),e.getY()-titleOffset,tObj.getHandle());
            }
            else
            {
                // A non-right click on a title makes the graph's window active and selects its
                // plot, then repaints.
                int Handle = PriceChart.getWindowHandleFromGraph(tObj.getHandle());
                PriceChart.setActiveWindow(Handle);
                PriceChart.selectChart(tObj.getPlotObject());
                if(component == null)
                    component = e.getComponent();
                refreshGraph(component);
            }
        }
    }

    public void mouseMoved(MouseEvent e)
    {
        // Any exception from base handling or from the value display is dropped, so a failed mouse
        // move leaves the display unchanged.
        try
        {
            super.mouseMoved(e);
            // dP is optional; when present it shows the data value at the bar index under the
            // pointer's x position.
            if(dP != null)
                dP.displayValue(getIndexFromXaxis(e.getX()),PriceChart);
        }
        catch(Exception Ex)
        {
            return;
        }
    }

    public void keyPressed(KeyEvent e)
    {
		// After base handling, shortcuts are ignored unless a graph exists for the base security.
		super.keyPressed(e);
        TA_graphobject gO;
        if((gO = (TA_graphobject)PriceChart.
            FindGraph(PriceChart.getBaseSecurity())) == null)
            return;
        // All shortcuts, including the page actions on Shift+X and Shift+W, require the popup
        // interface.
        if(popupMenu != null)
        {
            // Control is tested before Shift, so a Ctrl+Shift combination is routed to this
            // branch.
            if(e.isControlDown())
            {
                switch(e.getKeyCode())
                {
                case KeyEvent.VK_SPACE: // Show pop up menu
                    e.consume();
                    // Opens the menu at the top-left, below the title offset, with no graph handle
                    // (-1).
                    popupMenu.displayMenu(0,titleOffset,-1);
                    break;
                case KeyEvent.VK_S: // Add indicator
                    e.consume();
                    if(popupMenu != null)
                        popupMenu.addIndicator();
                    break;
                case KeyEvent.VK_E: // Create New chart with current attributes
                    e.consume();
                    if(popupMenu != null)
                        popupMenu.openNewChartWindow(true);
                    break;
                case KeyEvent.VK_I: // Open a chart window
                    e.consume();
                    if(popupMenu != null)
                        popupMenu.openNewChartWindow(false);
                    break;
                case KeyEvent.VK_Y: // Add New security
                    e.consume();
                    // Ctrl+Y passes false with no type. Ctrl+T and Ctrl+K pass true with the type
                    // strings "EOD" and "I".
                    if(popupMenu != null)
                        popupMenu.addNewSecurity(false,null);
                    break;
                case KeyEvent.VK_T: // Add New EOD security
                    e.consume();
                    if(popupMenu != null)
                        popupMenu.addNewSecurity(true,"EOD");
                    break;
                case KeyEvent.VK_K: // Add New security of type "I"
                    e.consume();
                    if(popupMenu != null)
                        popupMenu.addNewSecurity(true,"I");
                    break;
                case KeyEvent.VK_P: // Show Chart Attributes
                    e.consume();
                    if(popupMenu != null)
                        popupMenu.ShowChartAttributes();
                    break;
                default:
                    break;
                }
            }
            else if(e.isShiftDown())
            {
                switch(e.getKeyCode())
                {
                case KeyEvent.VK_C: // Change template
                    e.consume();
                    if(popupMenu != null)
                        popupMenu.ChangeTemplate();
                    break;
                case KeyEvent.VK_T: // Save template
                    e.consume();
                    if(popupMenu != null)
                        popupMenu.saveTemplate();
                    break;
                case KeyEvent.VK_N: // Change security
                    e.consume();
                    if(popupMenu != null)
                        popupMenu.changeSecurity();
                    break;
                case KeyEvent.VK_X: // Close the chart
                    e.consume();
                    if(pI != null)
                        pI.closeChart();
                    break;
                case KeyEvent.VK_W: // Activate chart
                    e.consume();
                    if(pI != null)
                        pI.activateChart();
                    break;
                case KeyEvent.VK_B: // Add Horizontal line
                    e.consume();
                    if(popupMenu != null)
                        popupMenu.horizontalLine();
                    break;
                case KeyEvent.VK_S: // Show charts
                    e.consume();
                    if(popupMenu != null)
                        popupMenu.showHideCharts();
                    break;
                case KeyEvent.VK_P: // Save page
                    e.consume();
                    if(popupMenu != null)
                        popupMenu.savePage();
                    break;
                case KeyEvent.VK_DELETE: // Delete Chart
                    // Unlike the other Shift keys, the event is consumed only after the window is
                    // deleted and the chart repainted with the cached component, or the event's
                    // component if none is cached.
                    popupMenu.deleteWindow();
                    refreshGraph(this.component!=null?this.component:e.getComponent());
                    e.consume();
                    break;
                case KeyEvent.VK_F10: // Show pop up menu
                    e.consume();
                    popupMenu.displayMenu(0,titleOffset,-1);
                    break;
                default:
                    break;
                }
            }
            else // Non modifiers
            {
                // Reached only when neither Control nor Shift is held.
                switch(e.getKeyCode())
                {
                case KeyEvent.VK_A:
                    if(e.isControlDown() && e.isShiftDown())
                        popupMenu.addNewSecurity(false,null);
                    e.consume();
                    break;
                case KeyEvent.VK_I:
                    e.consume();
                    if(e.isControlDown() && e.isShiftDown())
                        popupMenu.addIndicator();
                    break;
                case KeyEvent.VK_H:
                    if(e.isControlDown() && gO.getName().endsWith("I"))
                        popupMenu.doCompression(1);
                    e.consume();
                    break;
                // With Control up, M falls through to the "EOD" test, which picks compression 4
                // for a base graph name ending in "EOD".
                case KeyEvent.VK_M:
                    if(e.isControlDown() && gO.getName().endsWith("I"))
                        popupMenu.doCompression(0);
                    else if(gO.getName().endsWith("EOD"))
                        popupMenu.doCompression(4);
                    e.consume();
                    break;
                // Q, W, D, E and Y each pick a compression only when the base graph name ends with
                // "EOD". The key is consumed either way, so it is swallowed even when no
                // compression applies.
                case KeyEvent.VK_Q:
                    if(gO.getName().endsWith("EOD"))
                        popupMenu.doCompression(5);
                    e.consume();
                    break;
                case KeyEvent.VK_W:
                    if(gO.getName().endsWith("EOD"))
                        popupMenu.doCompression(3);
                    e.consume();
                    break;
                case KeyEvent.VK_D:
                    if(gO.getName().endsWith("EOD"))
                        popupMenu.doCompression(2);
                    e.consume();
                    break;
                case KeyEvent.VK_E:
                    if(gO.getName().endsWith("EOD"))
                        popupMenu.doCompression(6);
                    e.consume();
                    break;
                case KeyEvent.VK_Y:
                    if(gO.getName().endsWith("EOD"))
                        popupMenu.doCompression(7);
                    e.consume();
                    break;
                // Opens the same graph-less menu as Ctrl+Space, without a modifier.
                case KeyEvent.VK_CLOSE_BRACKET: // Menu key
                    popupMenu.displayMenu(0,titleOffset,-1);
                    e.consume();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
