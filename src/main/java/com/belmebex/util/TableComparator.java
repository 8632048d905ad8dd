/*
 * Orders grid rows, each a List of Cell, by the numeric value of one column: ascending when the
 * sort type is 0 and descending when it is 1.
 */
package com.belmebex.util;

import com.belmebex.ui.grid.Cell;

import java.util.Comparator;
import java.util.List;

public class TableComparator implements Comparator
{
	int columnNumber = -1;
	int sortType = 1;
	
	public TableComparator(int colNo,int type)
	{
		columnNumber = colNo;
		sortType = type;
	}
	
	public int compare(Object o1,Object o2)
	{
		List list1 = (List)o1;
		List list2 = (List)o2;
		
		String value1 = ((Cell)list1.get(columnNumber)).getValue();
		String value2 = ((Cell)list2.get(columnNumber)).getValue();
		
		// A cell value that does not parse as a number makes this throw NumberFormatException.
		double dValue1 = Double.valueOf(value1.trim());
		double dValue2 = Double.valueOf(value2.trim());
		
		switch(this.sortType)
		{
			case 0 : // ASC
			{
				if(dValue1<dValue2)
					return -1;
				if(dValue1>dValue2)
					return 1;
				if(dValue1==dValue2)
					return 0;
				break;
			}
			case 1 : // DESC
			{
				if(dValue1<dValue2)
					return 1;
				if(dValue1>dValue2)
					return -1;
				if(dValue1==dValue2)
					return 0;
				break;
			}
		}
		// Reached for any sort type other than 0 or 1, or when a value is NaN, so those rows count
		// as equal.
		return 0;
	}
}
