/*
 * Splits delimited text into fields and escapes text for HTML. parseString keeps empty fields,
 * which StringTokenizer alone would skip.
 */
package com.belmebex.util;

import java.util.StringTokenizer;

public class StringParser {


	public String[] parseString(String rawString,String DELIMITER)
	{
		int tokenCount                  = 0;
        String tempString               = ""; 
        String[] stringArray            = (String[]) null;
        int pos                         = 0;
        int lastpos                     = 0;
        StringTokenizer st;

        // Each doubled delimiter gets a space after its first character, so "a,,,b" becomes "a, ,
        // ,b" and every empty field turns into a " " token.
        pos = rawString.indexOf(DELIMITER + DELIMITER,lastpos);
        while (pos >= 0)
        {
            tempString = tempString + rawString.substring(lastpos,pos+1) + " ";
            lastpos = pos + 1;
            pos = rawString.indexOf(DELIMITER + DELIMITER,lastpos);
        }
        tempString = tempString + rawString.substring(lastpos,rawString.length() );
        // The appended " " plus delimiter makes a trailing empty field a " " token: "a," gives "a"
        // and " ". It also gives the last real field a trailing space, so "a,b" gives "a" and "b
        // ".
        rawString = tempString + " " + DELIMITER;
        st = new StringTokenizer(rawString,DELIMITER);
        tokenCount = st.countTokens();
        stringArray = new String[tokenCount];

        for (int count = 0; count < tokenCount; count++)
        {
            if (st.hasMoreTokens())
                stringArray[count] = st.nextToken();
            else
                break;
        }
        return stringArray;
	}

	public static String escapeHtml(String s)
	{
		// "&" is replaced first so the ampersands of the entities added later are not escaped
		// again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

}
