/*
 * Wraps strings whose leading part, before the first "-", is an integer, and orders them by that
 * number. sort drops null keys and keys containing "*", wraps the rest, and returns them ascending
 * as DateString objects. It returns null if anything throws.
 */
package com.belmebex.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DateString implements Comparable{
	// Compares by the number in front of the first "-"
	@Override
	public int compareTo(Object thatDate) {
		try{
			DateString thatDateString = (DateString)thatDate;
			// A string without "-" makes substring throw an exception that this catch does not
			// handle.
			int thisMonth = Integer.parseInt(dateString.substring(0, dateString.indexOf("-")).trim());
			int thatMonth = Integer.parseInt(thatDateString.getDateString().substring(0, thatDateString.getDateString().indexOf("-")).trim());
			// Never returns 0: equal numbers give 1, so comparing "3-A" with "3-B" gives 1 in both
			// directions.
			if(thisMonth >= thatMonth) return 1;
			else return -1;
		}catch(NumberFormatException e){
			return -1;
		}
	}
	public DateString(String dateString) {
		this.dateString = dateString;
	}
	
	private String dateString;
	public String getDateString(){
		return dateString;
	}
	public static List sort(Set keySet) {
		try{
			String tmpMon = null;
			List futureExpiryList = new ArrayList(keySet);
			Iterator futureListIterator  = futureExpiryList.iterator();
			List sortedFutureExpiryList = new ArrayList();

			while(futureListIterator.hasNext()){
				tmpMon = (String)futureListIterator.next();
				if(tmpMon!=null && !tmpMon.trim().contains("*")) sortedFutureExpiryList.add(new DateString(tmpMon));
			}
			Collections.sort(sortedFutureExpiryList);

			return sortedFutureExpiryList;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
}
