/*
 * StringTokenizer that, when delimiters are returned, yields an empty string for each empty field:
 * "a,,b" with "," gives a, "", b over three myNextToken calls.
 */
package com.belmebex.util;

import java.util.StringTokenizer;

public class MyStringTokenizer extends StringTokenizer{
	private boolean returnDelimiter = false;
	private String tmp = "";

	public MyStringTokenizer(String str,String delimiter,boolean retDel){
		super(str,delimiter,retDel);
		this.returnDelimiter = retDel;
	}

	public String myNextToken(String delimiter){
		if(!returnDelimiter){
			return nextToken();
		}

		if(!tmp.equalsIgnoreCase(delimiter)){
			tmp = nextToken();
		}

		if(tmp.equalsIgnoreCase(delimiter) && hasMoreTokens()){
			tmp = nextToken();
		}
		return((tmp.equalsIgnoreCase(delimiter) ? "" : tmp));
	}
}
