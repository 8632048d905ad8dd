/*
 * Registers indicator objects and finds, recalculates and deletes them by handle.
 * Integer.MAX_VALUE means "no handle" throughout. setParameters must run before addIndicator,
 * which reads indicator names from paramInfo. Recalculation and deletion follow base-handle links:
 * an indicator computed on another indicator is updated or removed along with it. Subclasses
 * decide through createIndicator and canBePlotted which indicators exist.
 */
package tormedor.chart;

import com.belmebex.mp2kmobile.ParametersInfoStub;

import java.util.Vector;

/* 
	This abstract class calculates the indicators, instantiates
	TA_baseIndicator objects. This abstract class must be extended by 
	a another class, which should implement the createIndicator
	and canBePlotted methods.
*/
public abstract  class TA_indicatorCalculator
{
    protected TechnicalChart PriceChart;
    /**
     * Holds TA_baseIndicator objects. Each one has its own handle and the handle of the graph it
     * is computed from.
     */
    public Vector indicatorHandles= new Vector();
    public static final int LONGNAME =0;
    public static final int SHORTNAME =1;
    protected ParametersInfoStub paramInfo=null;
    protected RSCInterface rscInterface =null;
    protected TAPanel tA=null;

		
    TA_indicatorCalculator()
    {
    }
    TA_indicatorCalculator(TechnicalChart c)
    {
		PriceChart = c;		
    }
    public void setTechnicalChart(TechnicalChart c)
    {
		PriceChart = c;
    }
    
    public void setParameters(ParametersInfoStub param,TAPanel tAPanel,RSCInterface rsc)
    {
    	paramInfo=param;
    	tA = tAPanel;
    	rscInterface =rsc;
    }
    
    public abstract TA_baseIndicator createIndicator(int indicatorIndex,int subIndex);
		
    public int addIndicator(TA_baseIndicator I,int indicatorIndex)
    {
		int indicatorHandle= Integer.MAX_VALUE;
		// If create returns Integer.MAX_VALUE, the indicator is not registered, and that value is
		// passed back to the caller.
		if(I!=null && (indicatorHandle = I.create(paramInfo.listOfIndicators[indicatorIndex][1],indicatorIndex))!=Integer.MAX_VALUE)
		{
			I.setLocalVars(); 
			I.setName(paramInfo.listOfIndicators[indicatorIndex][1]);
			indicatorHandles.addElement(I);
		}
		return indicatorHandle;
    }

    public void reCalculateIndicator(int handle)
    {
    	if(handle==Integer.MAX_VALUE)
    		return;
		TA_baseIndicator I= null;
		for(int i=0;i<indicatorHandles.size();i++)
		{
		I = (TA_baseIndicator)indicatorHandles.elementAt(i);
		if( I.getBaseHandle() == handle)
		{
		// On a change event, points are cleared first and then rebuilt. The recursion refreshes
		// indicators built on this one, so when B is computed on A and A on the price chart, both
		// are recalculated.
		if(PriceChart.isChangeEvent)
		I.clearDataPoints();
		I.setLocalVars();
		I.updateName();
		I.update();
		if(PriceChart.isChangeEvent)
		reCalculateIndicator(I.getIndHandle());
		}
		}
    }		
    
    
    public void deleteIndicator(int indicatorHandle)
    {
    	TA_baseIndicator I=null;
    	TA_baseIndicator finalInd =null;
    	if(indicatorHandle==Integer.MAX_VALUE)
    		return;
		for(int i=0;i<indicatorHandles.size();i++)
		{
			I = (TA_baseIndicator) indicatorHandles.elementAt(i);
			// The recursive call may shrink indicatorHandles while this loop runs, so the scan
			// restarts from the beginning after it.
			if(I.getBaseHandle() == indicatorHandle) 
			{
				deleteIndicator(I.getIndHandle());
				i = -1;
				continue;
			}
			if(I.getIndHandle() == indicatorHandle)
					finalInd=I;
		}
			// No registered indicator owns the handle, so the handle is treated as a plain graph
			// and the chart deletes it.
			if(finalInd == null)
			PriceChart.deleteGraph(indicatorHandle);			
			
		else
		{
			finalInd.delete();
			indicatorHandles.removeElement(finalInd);
		}
    }
    	
    /**
     * Linear search by the indicator's own handle. Returns null on a miss.
     */
    protected Object FindGraph(int v)
	{
		TA_baseIndicator tmp=null;
		int Handle;
		for(int i=0; i<indicatorHandles.size();i++) 
		{
			tmp= (TA_baseIndicator)indicatorHandles.elementAt(i);
			Handle = tmp.getIndHandle();
			if(Handle==v)
				return tmp;
		 }
		return null;
    }
    	
    /**
     * Returns the indicators computed directly from this handle, not the ones computed from those.
     */
    public Vector getIndicatorsHandlesFromBaseHandle(int baseHandle)
    {
    	Vector indicatorsList = new Vector();
    	TA_baseIndicator tmp=null;
		int Handle;
		for(int i=0; i<indicatorHandles.size();i++) 
		{
			tmp= (TA_baseIndicator)indicatorHandles.elementAt(i);
			Handle = tmp.getBaseHandle();
			if(Handle==baseHandle)
				indicatorsList.addElement(tmp);
		 }
		return indicatorsList;
    }
    
    protected int FindPosition(int v)
	{
		TA_baseIndicator tmp=null;
		int Handle;
		for(int i=0; i<indicatorHandles.size();i++) 
		{
			tmp= (TA_baseIndicator)indicatorHandles.elementAt(i);
			Handle = tmp.getIndHandle();
			if(Handle==v)
				return i;
		 }
		// Integer.MAX_VALUE means not found.
		return Integer.MAX_VALUE;
    }
    
    public abstract boolean canBePlotted(int indicatorIndex,int subIndex);
}
