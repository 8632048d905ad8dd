/*
 * Supplies fixed English message texts for the expression parser's errors, one public static field
 * per kind of error. The messages ending in an arrow are prefixes that a caller completes by
 * appending the offending name or property.
 */
package com.belmebex.util.jparser;

/**
 * The fields are not final, so any code can replace a message at run time, and every later reader
 * then sees the new text.
 */
public class ErrorDescription {
    static public String IDS_ERROR_EDEC        = "Invalid decimal point in a number.";
    static public String IDS_ERROR_EQUOTE        = "The string literal is not terminated properly.";
    static public String IDS_ERROR_ESTRLEN        = "The string is too long.";
    static public String IDS_ERROR_EDATE        = "The date is not properly formed.";
    static public String IDS_ERROR_ECHAR        = "Invalid character encountered.";
    static public String IDS_ERROR_EPAREN        = "Brackets are not proper.";
    static public String IDS_ERROR_ELVALUE        = "An assignment requires an LValue.";
    static public String IDS_ERROR_EMISMAT        = "There is a mismatch in the data types of the arguments to an operator.";
    static public String IDS_ERROR_EDIVZERO    = "There was division by zero.";
    static public String IDS_ERROR_FUNCNARGS    = "The no of arguments passed to the function are not correct.";
    static public String IDS_ERROR_EFUNCNAME    = "There is unknown function specified in the expression.";
    static public String IDS_ERROR_EFUNCMIS    = "There is a mismatch in the data types of the arguments to a function.";
    static public String IDS_ERROR_EROOT        = "You can not take the square root of negative numbers.";
    static public String IDS_ERROR_EFUNCUNKNOWN = "There is no such function.";
    /**
     * This and the following messages end at the arrow, so the symbol or property name is
     * concatenated directly after it.
     */
    static public String IDS_ERROR_BADSYMBOL    = "Not a valid field / variable name -> ";
    static public String IDS_ERROR_INVALIDREF    = "Invalid array index passed to set/get the value for symbol ->";
    static public String IDS_ERROR_INVALIDDATAITEMS    = "Data Items are not set in symbol table for ->";
    static public String IDS_ERROR_INVALIDPROPERTY = "This property is not properly formed -> ";
    static public String IDS_ERROR_INVALIDPROPERTYVALUE = "Value for property is not correct -> ";
}
