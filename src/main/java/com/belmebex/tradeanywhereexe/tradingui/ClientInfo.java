/*
 * Orders two objects by casting them to String and comparing them lexicographically.
 */
package com.belmebex.tradeanywhereexe.tradingui;

import java.io.Serializable;
import java.util.Comparator;

public class ClientInfo implements Serializable,Comparator {
	public int compare(Object obj1, Object obj2) {
		return ((String)obj1).compareTo((String)obj2);
	}
}
