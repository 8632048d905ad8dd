/*
 * Holds one typed parser value, a number, string or date kept in numberValue or stringValue and
 * tagged by an int type constant, and renders it as text.
 */
package com.belmebex.util.jparser;

import java.text.NumberFormat;
import java.util.Date;

public class Value {
    public static final int ttInvalid = -1;
    public static final int ttUnknown = 0;
    public static final int ttNumber  = 1;
    public static final int ttFunction = 2;
    public static final int ttOperator = 3;
    public static final int ttString   = 4;
    public static final int ttFieldSymbol = 5;
    public static final int ttSymbol = 6;
    public static final int ttDate = 7;

    public int type;
    public double numberValue;
    public String stringValue;
    public String LValueSymbol;

    Value() {
        type = ttUnknown;
        stringValue = null;
        LValueSymbol = null;
    }

    /**
     * Numbers get exactly precision fraction digits with no grouping in the default locale; for
     * example, 3.14159 at precision 2 gives "3.14", and ttUnknown gives an empty string.
     */
    public String toString(int precision)
    {
        String Str = "Fish";
        switch (type)
        {
            case ttInvalid:
                Str = "*INVALID*";
                break;
            case ttUnknown:
                Str = "";
                break;
            case ttNumber:
                NumberFormat nf = NumberFormat.getNumberInstance();
                nf.setMinimumFractionDigits(precision);
                nf.setMaximumFractionDigits(precision);
                nf.setGroupingUsed(false);
                Str = nf.format(numberValue);
                break;
            case ttString:
                Str = stringValue.trim();
                break;
            case ttDate:
                // Dates are kept in numberValue as milliseconds since the epoch.
                Date dt = new Date((long)numberValue);
                Str = dt.toLocaleString();
                break;
            // Function, operator and symbol types fall here.
            default:
                Str = "*UNKNOWN*";
                break;
        }
        return Str;
    }
}
