/*
 * Evaluates text expressions with a recursive-descent parser whose methods Level1 to Level9 encode
 * precedence from lowest (OR) to highest (assignment and primitives). Each level calls the next
 * and folds operators into its result through Determine. evaluate first runs preprocessExpression,
 * which strips spaces, turns two-character and word operators into single internal characters and
 * registers new identifiers in the symbol table; it then parses ';'-separated statements and
 * returns the last one's Value. nextToken, isFunction and preprocessExpression share the cursor
 * fields index, currToken and tokenType, so each level assumes currToken already holds its next
 * unread token. lastErrorMessage acts as a shared abort flag, and field lookups and function calls
 * go to the FieldsInterface and JPFunctions objects given at construction.
 */
package com.belmebex.util.jparser;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class JParser
{
	/**
	 * Empty means success. evaluate clears it before parsing, a failing step stores an
	 * ErrorDescription message here, and every parsing level and Determine return at once while it
	 * is non-empty, so the first error stops evaluation.
	 */
	public String lastErrorMessage ;
	
	private String UMC ;
	/**
	 * Variables for symbol tokens: preprocessExpression adds each new identifier, Primitive reads
	 * them and assignment writes them. Nothing here clears the table, so values assigned in one
	 * evaluate call are still visible in later calls on the same parser.
	 */
	private SymbolTable symbolTable ;
	private JPFunctions jpFunctions ;
	private FieldsInterface Fields = null ;
	private int precision ;

	private String expression ;

	private int index = 0 ; // current location in expression
	/**
	 * One of the tt constants, or -1 for an invalid token; set by nextToken, and by isFunction
	 * when it recognises a function name.
	 */
	private int tokenType = -1 ;
	private String currToken ; // while tokenising, this is current symbol

	/**
	 * Filled only by buildListOfExchangesAndContracts, with each uppercase name stored as both key
	 * and value; this class only adds entries, so they accumulate over repeated calls.
	 */
	private Hashtable listOfContracts = null ;
	private Hashtable listOfExchanges = null ;

	public static final int ttInvalid = -1 ; // Invalid prog element
	public static final int ttUnknown = 0 ; // Unknown token
	public static final int ttNumber = 1 ; // Number
	public static final int ttFunction = 2 ; // Function
	public static final int ttOperator = 3 ; // Operator
	public static final int ttString = 4 ; // String
	public static final int ttFieldSymbol = 5 ; // Field symbol
	public static final int ttSymbol = 6 ; // Symbol
	public static final int ttDate = 7 ; // Date time

	/**
	 * Single-character operator codes read by nextToken. '?', '$', '@' and codes 128 to 131 are
	 * what preprocessExpression writes for ':=', '<=', '>=' and '+=', '-=', '*=', '/='; '&', '|'
	 * and '!' are also written for the words AND, OR and NOT.
	 */
	private static final char PLUS = '+'; 
	private static final char MINUS = '-';
	private static final char TIMES = '*';
	private static final char DIVIDE = '/';
	private static final char EXPO = '^';
	private static final char UMINUS = '~';
	private static final char AND = '&';
	private static final char OR = '|';
	private static final char NOT = '!';
	private static final char LT = '<';
	private static final char EQ = '=';
	private static final char GT = '>';
	private static final char NOTEQ = '#';
	private static final char LE = '$';
	private static final char GE = '@';
	private static final char COLON = ':';
	private static final char TERMINATOR = ';';
	private static final char COMMA = ',';
	private static final char OPAREN = '(';
	private static final char CPAREN = ')';
	private static final char ASSIGNOP = '?';
	private static final char ASSPLUSOP = (char) 128;
	private static final char ASSMINUSOP = (char) 129;
	private static final char ASSTIMESOP = (char) 130;
	private static final char ASSDIVOP = (char) 131;
	private static final char STRDELIMIT = '"';
	private static final char DATEDELIMIT = '\\';
	private static final char CATENATE = (char) 196;
	private static final char FUNC = (char) 197;
	
	/**
	 * Characters nextToken accepts as one-character operators; the space at position 0 is excluded
	 * by nextToken's indexOf(...) > 0 test.
	 */
	private static final String TOKENS = " +-*/^&|!<=>#$@:;,()?\u0080\u0081\u0082\u0083\u00c4" ;
	
	/**
	 * Leaves UMC null, so field lookups and function calls receive null as their first argument.
	 */
	public JParser(FieldsInterface fi)
	{
		symbolTable = new SymbolTable();
		jpFunctions = new JPFunctions(fi);
		precision = 2 ;
		expression = null ;
		Fields = fi ;
		
		listOfContracts = new Hashtable();
		listOfExchanges = new Hashtable();
	}

	/**
	 * Same setup as the other constructor, plus the scripCode value passed first to every
	 * Fields.getFieldSymbol and jpFunctions.execute call.
	 */
	public JParser(String scripCode, FieldsInterface fi)
	{
		symbolTable = new SymbolTable();
		jpFunctions = new JPFunctions(fi);
		precision = 2 ;
		expression = null ;
		Fields = fi ;
		
		listOfContracts = new Hashtable();
		listOfExchanges = new Hashtable();
		
		UMC = scripCode ;
	}
	
	public void setPrecision(int precision)
	{
		this.precision = precision ;
	}

	
	/**
	 * The same Value object is handed to each ';'-separated statement, so an empty statement keeps
	 * the previous result. Example: 'a := 2; a * 3' is rewritten to 'a?2;a*3', the first statement
	 * stores 2 in a, and the number 6 is returned; for '1;' the empty final statement leaves the
	 * result at 1.
	 */
	public Value evaluate(String expression)
	{
	    Value result = new Value() ;
	    
	    this.expression = expression ;
	    
	    index = 0;
	    currToken = "" ;
	    preprocessExpression(false);
	    lastErrorMessage = "";
		// Seeding currToken with ';' makes the loop run at least once; after that it continues
		// only while the statement just parsed stopped at a ';'.
		currToken = String.valueOf(TERMINATOR);
		while (currToken.length() > 0 && currToken.charAt(0) == TERMINATOR)
		{
			nextToken();
			Level1(result);
			if (lastErrorMessage.length() > 0) break;
		}

		// On error the partly computed result is marked unset (type 0), so callers can test either
		// the type or lastErrorMessage.
		if (lastErrorMessage.length() > 0)
			result.type = 0 ;
		
		return(result);
	}
	
	/**
	 * Runs only preprocessExpression in collecting mode: nothing is evaluated, but the expression
	 * field is replaced by its rewritten form and new identifiers enter the symbol table.
	 */
	public void buildListOfExchangesAndContracts(String exp)
	{
		expression = exp ;
		index = 0;
	    currToken = "" ;
	    preprocessExpression(true);
	}

	public Hashtable getListOfExchanges()
	{
		return listOfExchanges ;
	}
	
	public Hashtable getListOfContracts()
	{
		return listOfContracts ;
	}
	
	/**
	 * Classifies one field-symbol token. With '[...]' the text before '[' is joined by '~' to the
	 * text inside, so 'ab[12]' adds contract 'AB~12'; otherwise the text before the first '.' is
	 * an exchange, so 'xy.abc' adds 'XY'. '[' takes priority, and a '[' with no ']' adds nothing.
	 */
	private void updateListOfExchangesAndContracts(String token)
	{
		int openSID ;
		int closeSID ;
		String exchange = null ;
		String SID = null ;
		
		if ((openSID = token.indexOf("[")) != -1)
		{
			if ((closeSID = token.indexOf("]")) == -1) return ;
			
			SID = token.substring(openSID+1, closeSID) ;
			SID = token.substring(0, openSID) + "~" + SID ;
		}
		else if ((openSID = token.indexOf(".")) != -1)
			exchange = token.substring(0, openSID) ;	
		
		if (exchange != null)
		{
			exchange = exchange.toUpperCase() ;
			
			// Keys equal values, so checking values is a duplicate test and a repeated name is
			// stored once.
			if (!listOfExchanges.contains(exchange))
				listOfExchanges.put(exchange, exchange) ;
		}
		
		if (SID != null)
		{
			SID = SID.toUpperCase() ;
			if (!listOfContracts.contains(SID))
				listOfContracts.put(SID, SID) ;
		}
	}
	

	/**
	 * Left-associative chain of '|' over Level2 operands; each Determine call folds the right
	 * operand in hold into result in place.
	 */
	private void Level1(Value result)
	{
		Value hold = new Value();
		char op;
		if (lastErrorMessage.length() > 0) return;
		Level2(result);
		while (currToken.length() > 0 && (op = currToken.charAt(0)) == OR)
		{
			nextToken();
			Level2(hold);
			Determine(op, result, hold, -1);
			if (lastErrorMessage.length() > 0) break;
		}
	}
	
	/**
	 * Same pattern for '&', binding tighter than '|': '1 | 0 & 0' parses as 1 | (0 & 0) and gives
	 * 1.
	 */
	private void Level2(Value result)
	{
		Value hold = new Value();
		char op;
		if (lastErrorMessage.length() > 0) return;
		Level3(result);
		while (currToken.length() > 0 && (op = currToken.charAt(0)) == AND)
		{
			nextToken();
			Level3(hold);
			Determine(op, result, hold, -1);
			if (lastErrorMessage.length() > 0) break;
		}
	}
	
	/**
	 * Accepts at most one leading '!'; it is applied after the whole Level4 operand, comparison
	 * included, so '!1 = 2' means !(1 = 2) and gives 1.
	 */
	private void Level3(Value result)
	{
		char op = 0 ;
		if (lastErrorMessage.length() > 0) return;
		if (currToken.length() > 0 && currToken.charAt(0) == NOT)
		{
			op = currToken.charAt(0);
			nextToken();
		}
		Level4(result);
		if (op != 0)
		{
			// The operand is passed as both arguments because Determine's NOT case checks the type
			// of both.
			Determine(op, result, result, -1);
		}
	}
	
	/**
	 * Uses if rather than while, so only one comparison is consumed here; a second relational
	 * operator after 'a < b' is not read by this level.
	 */
	private void Level4(Value result)
	{
		Value hold = new Value();
		char op;
        if (lastErrorMessage.length() > 0) return;
        Level5(result);
        if (currToken.length() > 0 && is_rel(currToken.charAt(0)))
         {
            op = currToken.charAt(0);
            nextToken();
            Level5(hold);
            Determine(op, result, hold, -1);
         }
	}
	
	/**
	 * Left-associative '+', '-' and CATENATE over Level6 operands: '10 - 4 - 3' folds as (10 - 4)
	 * - 3 = 3.
	 */
	private void Level5(Value result)
	{
		Value hold = new Value();
		char op ;
		if (lastErrorMessage.length() > 0) return;
		Level6(result);
		while (currToken.length() > 0 && is_addsub(currToken.charAt(0)))
		{
			op = currToken.charAt(0);
			nextToken();
			Level6(hold);
			Determine(op, result, hold, -1);
			if (lastErrorMessage.length() > 0) break;
		}
	}
	
	/**
	 * '*', '/' and '^' share one precedence and fold left to right, so '2 * 3 ^ 2' gives (2 * 3) ^
	 * 2 = 36 and '2 ^ 3 ^ 2' gives (2 ^ 3) ^ 2 = 64.
	 */
	private void Level6(Value result)
	{
		Value hold = new Value();
		char op;
		if (lastErrorMessage.length() > 0) return;
		Level7(result);
		while (currToken.length() > 0 && is_muldiv(currToken.charAt(0)))
		{
			op = currToken.charAt(0);
			nextToken();
			Level7(hold);
			Determine(op, result, hold, -1);
			if (lastErrorMessage.length() > 0) break;
		}
	}
	
	/**
	 * A single leading '-' negates only the Level8 operand, before Level6 sees a following '^', so
	 * '-2 ^ 2' computes (-2) ^ 2 = 4.
	 */
	private void Level7(Value result)
	{
		char op = 0 ;
		if (lastErrorMessage.length() > 0) return;
		if (currToken.length() > 0 && currToken.charAt(0) == MINUS)
		{
			op = UMINUS;
			nextToken();
		}
		Level8(result);
		if (op != 0)
			Determine(op, result, result, -1);
	}

	/**
	 * Handles a function call or a parenthesised group; anything else goes to Level9. For a call,
	 * args starts with a Value holding the function name in stringValue, followed by one Value per
	 * comma-separated argument, each a full Level1 expression.
	 */
	private void Level8(Value result)
	{
		Value hold = new Value();
		List args = new ArrayList();
		Value val ;
		
		if (lastErrorMessage.length() > 0) return;
		if (tokenType == ttFunction)
		{
			val = new Value();
			val.stringValue = currToken;
			args.add(val);
			nextToken();
			if (currToken.length() <= 0 || currToken.charAt(0) != OPAREN)
			{
				lastErrorMessage = ErrorDescription.IDS_ERROR_EPAREN;
				return;
			}
			nextToken();
			// An immediate ')' means an empty argument list, so args holds only the name.
			if (currToken.length() <= 0 || currToken.charAt(0) != CPAREN)
			{
				hold = new Value();
				Level1(hold);
				if (lastErrorMessage.length() == 0)
					args.add(hold);
			}
            while (currToken.length() > 0 && currToken.charAt(0) == COMMA)
            {
				nextToken();
				hold = new Value();
				Level1(hold);
				if (lastErrorMessage.length() > 0) break;
				args.add(hold);
            }

			if (currToken.length() <= 0 || currToken.charAt(0) != CPAREN)
			{
				lastErrorMessage = ErrorDescription.IDS_ERROR_EPAREN;
				return;
			}
			// The closing ')' is still in currToken afterwards; since it is not '(' control
			// reaches Level9, whose Primitive leaves result untouched for ')' and then reads past
			// it.
			DetermineFunc(result, args);
		}
		if (currToken.length() > 0 && currToken.charAt(0) == OPAREN)
		{
			nextToken();
			// The group restarts at Level1, so any operator, assignment included, may appear
			// inside.
			Level1(result);
			if (currToken.length() <= 0 || currToken.charAt(0) != CPAREN)
			{
				lastErrorMessage = ErrorDescription.IDS_ERROR_EPAREN;
				return;
			}
			nextToken();
		}
		else
			Level9(result);
	}
	
	/**
	 * If '?' (from ':=') follows the primitive, the right side is parsed from Level1 and assigned,
	 * so 'a := b := 3' assigns right to left and 'a := 1 + 2' stores 3.
	 */
	private void Level9(Value result)
	{
		Value hold = new Value();
		char op ;
		if (lastErrorMessage.length() > 0) return;
		Primitive(result);
		if (currToken.length() > 0 && currToken.charAt(0) == ASSIGNOP)
		{
			op = currToken.charAt(0);
			nextToken();
			Level1(hold);
			Determine(op, result, hold, -1);
		}
	}
	
	// value types: 0 unset, 1 number, 4 string, 7 date
	private void Primitive(Value result)
	{
	    Value Val ;

	    if (lastErrorMessage.length() > 0) return;
		// Consumes one token into result and advances, except for a function token, which returns
		// without advancing.
		switch(tokenType)
		{
			case ttNumber:
				// nextToken's digit scan yields forms such as '12', '.5' and '1.5E+3' here.
				result.numberValue = Double.valueOf(currToken).doubleValue();
				result.type = 1 ;
				result.LValueSymbol = null ;
				break;
			case ttFunction:
				return ;
			case ttFieldSymbol:
			    Fields.getFieldSymbol(UMC, currToken, result) ;
				result.LValueSymbol = null ;
			    break ;
			case ttSymbol:
			    // Keeps the name so a following assignment in Level9 knows which variable to
			    // write; a symbol with no stored value reads as the number 0.
			    result.LValueSymbol = currToken ;
				if ((Val = symbolTable.getValue(currToken)) != null)
				{
				    result.type = Val.type ; result.numberValue = Val.numberValue ; result.stringValue = Val.stringValue ;
				}
				else
				{
				    result.type = 1 ;
				    result.numberValue = 0 ;
				}
			    break ;
			case ttDate:
			    // Date text is parsed with Date.parse and kept as a millisecond count, so date
			    // arithmetic in Determine is number arithmetic on these counts.
			    result.numberValue = (float)Date.parse(currToken);
			    result.type = 7 ;
				result.LValueSymbol = null ;
			    break ;
			case ttString:
			    result.stringValue = currToken ;
			    result.type = 4 ;
				result.LValueSymbol = null ;
			    break ;
			case ttOperator:
				// '(', ')' and ',' leave result as it was, which lets the ')' ending a function
				// call pass through without overwriting the call's result; any other operator
				// clears result to unset.
				if (issp_char(currToken.charAt(0)))
				    break ;
			    result.type = 0 ;
			    result.numberValue = 0 ;
				result.LValueSymbol = null ;
			    break ;
			default:
			    break ;
		}
		// Advancing here lets every level assume currToken already holds the token after its
		// operand.
		nextToken();
	}

	/**
	 * Writes the outcome into result and returns it. Values are typed 1 number, 4 string, 7 date;
	 * each case accepts only the type pairs it tests, and other pairs set IDS_ERROR_EMISMAT and
	 * return. Comparisons and logical operators yield number 1 or 0, with any nonzero number
	 * counting as true.
	 */
	public Value Determine(char op, Value result, Value args, int argc)
	{
	    Value Val ;
	    
		if (lastErrorMessage.length() > 0) return(result);
		switch (op)
		{
			// CATENATE needs two strings and then shares PLUS's string branch, which inserts one
			// space: 'ab' CATENATE 'cd' gives 'ab cd', while 'ab' + 'cd' gives 'abcd'.
			case CATENATE:
			    if (result.type != 4 || args.type != 4)
			    {
			        lastErrorMessage = ErrorDescription.IDS_ERROR_ESTRLEN ;
			        return(result);
			    }
			    // falls through to PLUS
			case PLUS:
			    if (result.type == 1 && args.type == 1)
			        result.numberValue += args.numberValue;
			    else if (result.type == 4 && args.type == 4)
			    {
			        if (op == CATENATE)
			            result.stringValue += " ";
			        result.stringValue += args.stringValue;
			    }
			    else if (args.type == 7 && result.type == 1 ||
					args.type == 1 && result.type == 7)
				{
					// A number added to a date, in either order, leaves a value typed as a date.
					result.numberValue += args.numberValue ;
					result.type = 7 ;
				}
			    else
			    {
			        lastErrorMessage = ErrorDescription.IDS_ERROR_EMISMAT ;
			        return(result);
			    }
			    break;
			case MINUS:
			    if (result.type == 1 && args.type == 1)
			        result.numberValue -= args.numberValue;
			    else if (args.type == 7 && result.type == 1 ||
					args.type == 1 && result.type == 7)
				{
					result.numberValue -= args.numberValue ;
					result.type = 7 ;
				}
				else if (args.type == 7 && result.type == 7)
				{
					// Subtracting two dates yields a plain number, the difference of their stored
					// counts.
					result.numberValue -= args.numberValue ;
					result.type = 1 ;
				}	
				else
				{
			        lastErrorMessage = ErrorDescription.IDS_ERROR_EMISMAT ;
			        return(result);
			    }
			    break;
				
			case TIMES:
			    if (result.type == 1 && args.type == 1)
			        result.numberValue *= args.numberValue;
				else
				{
			        lastErrorMessage = ErrorDescription.IDS_ERROR_EMISMAT ;
			        return(result);
			    }
			    break;
			case DIVIDE:
			    if (result.type == 1 && args.type == 1)
			    {
			        if (args.numberValue != 0)
			            result.numberValue /= args.numberValue;
			        else
			        {
			            // Division by zero is an error rather than infinity, and result is zeroed.
			            lastErrorMessage = ErrorDescription.IDS_ERROR_EDIVZERO ;
			            result.numberValue = 0 ; 
			            return(result);
			        }
			    }
				else
				{
			        lastErrorMessage = ErrorDescription.IDS_ERROR_EMISMAT ;
			        return(result);
			    }
			    break;
			case EXPO:
			    if (result.type == 1 && args.type == 1)
			        result.numberValue = Math.pow(result.numberValue, args.numberValue);
				else
				{
			        lastErrorMessage = ErrorDescription.IDS_ERROR_EMISMAT ;
			        return(result);
			    }
			        
			    break;
			case UMINUS:
			    if (result.type == 1 && args.type == 1)
			        result.numberValue *= -1;
				else
				{
			        lastErrorMessage = ErrorDescription.IDS_ERROR_EMISMAT ;
			        return(result);
			    }
			    break;
			// 0 is false and any other number true, so 2 & 3 gives 1.
			case AND:
			    if (result.type == 1 && args.type == 1)
			        result.numberValue = (result.numberValue == 0 || args.numberValue == 0) ? 0 : 1;
				else
				{
			        lastErrorMessage = ErrorDescription.IDS_ERROR_EMISMAT ;
			        return(result);
			    }
			    break;
			case OR:
			    if (result.type == 1 && args.type == 1)
			        result.numberValue = (result.numberValue == 0 && args.numberValue == 0) ? 0 : 1;
				else
				{
			        lastErrorMessage = ErrorDescription.IDS_ERROR_EMISMAT ;
			        return(result);
			    }
			    break;
			case NOT:
			    if (result.type == 1 && args.type == 1)
			        result.numberValue = (result.numberValue != 0) ? 0 : 1;
				else
				{
			        lastErrorMessage = ErrorDescription.IDS_ERROR_EMISMAT ;
			        return(result);
			    }
			    break;
			// Relational cases compare number with number, date with date or string with string,
			// and on success always leave a number 1 or 0.
			case LT:
			    if (result.type == 1 && args.type == 1)
			        result.numberValue = (result.numberValue < args.numberValue) ? 1 : 0;
			    else if (result.type == 7 && args.type == 7)
			    {
			        result.numberValue = (result.numberValue < args.numberValue) ? 1 : 0;
			        result.type = 1 ;
			    }
			    else if (result.type == 4 && args.type == 4)
			    {
			        // String.compareTo is case-sensitive by character code: 'B' < 'a' gives 1
			        // because 66 < 97.
			        result.numberValue = (result.stringValue.compareTo(args.stringValue) < 0) ? 1 : 0;
			        result.type = 1 ;
			    }
			    else
			    {
			        lastErrorMessage = ErrorDescription.IDS_ERROR_EMISMAT ;
			        return(result);
			    }
			    break;
			case LE:
			    if (result.type == 1 && args.type == 1)
			        result.numberValue = (result.numberValue <= args.numberValue) ? 1 : 0;
			    else if (result.type == 7 && args.type == 7)
			    {
			        result.numberValue = (result.numberValue <= args.numberValue) ? 1 : 0;
			        result.type = 1 ;
			    }
			    else if (result.type == 4 && args.type == 4)
			    {
			        result.numberValue = (result.stringValue.compareTo(args.stringValue) <= 0) ? 1 : 0;
			        result.type = 1 ;
			    }
			    else
			    {
			        lastErrorMessage = ErrorDescription.IDS_ERROR_EMISMAT ;
			        return(result);
			    }
			    break;
			case EQ:
			    // Numbers count as equal within 0.000001, so 0.1 + 0.2 = 0.3 gives 1 although the
			    // doubles differ by about 5.6e-17; dates compare exactly.
			    if (result.type == 1 && args.type == 1)
					result.numberValue = (Math.abs(result.numberValue - args.numberValue) < 0.000001) ? 1 : 0;
			    else if (result.type == 7 && args.type == 7)
			    {
			        result.numberValue = (result.numberValue == args.numberValue) ? 1 : 0;
			        result.type = 1 ;
			    }
			    else if (result.type == 4 && args.type == 4)
			    {
			        result.numberValue = (result.stringValue.compareTo(args.stringValue) == 0) ? 1 : 0;
			        // Unlike the other string comparisons, stringValue is also cleared.
			        result.stringValue = "";
			        result.type = 1 ;
			    }
			    else
			    {
			        lastErrorMessage = ErrorDescription.IDS_ERROR_EMISMAT ;
			        return(result);
			    }
			    break;
			case GE:
			    if (result.type == 1 && args.type == 1)
			        result.numberValue = (result.numberValue >= args.numberValue) ? 1 : 0;
			    else if (result.type == 7 && args.type == 7)
			    {
			        result.numberValue = (result.numberValue >= args.numberValue) ? 1 : 0;
			        result.type = 1 ;
			    }
			    else if (result.type == 4 && args.type == 4)
			    {
			        result.numberValue = (result.stringValue.compareTo(args.stringValue) >= 0) ? 1 : 0;
			        result.type = 1 ;
			    }
			    else
			    {
			        lastErrorMessage = ErrorDescription.IDS_ERROR_EMISMAT ;
			        return(result);
			    }
			    break;
			case GT:
			    if (result.type == 1 && args.type == 1)
			        result.numberValue = (result.numberValue > args.numberValue) ? 1 : 0;
			    else if (result.type == 7 && args.type == 7)
			    {
			        result.numberValue = (result.numberValue > args.numberValue) ? 1 : 0;
			        result.type = 1 ;
			    }
			    else if (result.type == 4 && args.type == 4)
			    {
			        result.numberValue = (result.stringValue.compareTo(args.stringValue) > 0) ? 1 : 0;
			        result.type = 1 ;
			    }
			    else
			    {
			        lastErrorMessage = ErrorDescription.IDS_ERROR_EMISMAT ;
			        return(result);
			    }
			    break;
			case NOTEQ:
			    if (result.type == 1 && args.type == 1)
			        result.numberValue = (result.numberValue != args.numberValue) ? 1 : 0;
			    else if (result.type == 7 && args.type == 7)
			    {
			        result.numberValue = (result.numberValue != args.numberValue) ? 1 : 0;
			        result.type = 1 ;
			    }
			    else if (result.type == 4 && args.type == 4)
			    {
			        result.numberValue = (result.stringValue.compareTo(args.stringValue) != 0) ? 1 : 0;
			        result.type = 1 ;
			    }
			    else
			    {
			        lastErrorMessage = ErrorDescription.IDS_ERROR_EMISMAT ;
			        return(result);
			    }
			    break;
			case ASSIGNOP:
				// Primitive sets LValueSymbol only for symbol tokens and nulls it for numbers,
				// strings, dates and fields, so assigning to those is an ELVALUE error.
				if (result.LValueSymbol == null)
			    {
			        lastErrorMessage = ErrorDescription.IDS_ERROR_ELVALUE ;
			        return(result);
			    }
				symbolTable.setValue(result.LValueSymbol, args);
				// Reading back after storing makes the assignment evaluate to what the symbol
				// table now holds.
				if ((Val = symbolTable.getValue(result.LValueSymbol)) == null)
				{
	      		    lastErrorMessage = ErrorDescription.IDS_ERROR_ELVALUE ;
					return(result);
				}
				result.type = Val.type ; result.numberValue = Val.numberValue ; result.stringValue = Val.stringValue ;
			    break;
			case ASSPLUSOP:
				if (result.LValueSymbol.length() > 0)
			    {
			        lastErrorMessage = ErrorDescription.IDS_ERROR_ELVALUE ;
			        return(result);
			    }
				if ((Val = symbolTable.getValue(result.LValueSymbol)) == null)
				{
	      		    lastErrorMessage = ErrorDescription.IDS_ERROR_ELVALUE ;
					return(result);
				}
				if (Val.type == 0)
					Val.type = args.type ;
			    if (args.type == 4 && Val.type == 4)
			        Val.stringValue += args.stringValue;
			    else if (Val.type == 1 && args.type == 1)
			        Val.numberValue += args.numberValue;
				else if (args.type == 7 && Val.type == 1 ||
					args.type == 1 && Val.type == 7)
				{
					Val.numberValue += args.numberValue ;
					Val.type = 7 ;
				}
			    else
			    {
			        lastErrorMessage = ErrorDescription.IDS_ERROR_EMISMAT ;
			        return(result);
			    }
				symbolTable.setValue(result.LValueSymbol, Val);
				result = Val;
			    break;
			case ASSMINUSOP:
				if (result.LValueSymbol.length() > 0)
			    {
			        lastErrorMessage = ErrorDescription.IDS_ERROR_ELVALUE ;
			        return(result);
			    }
				if ((Val = symbolTable.getValue(result.LValueSymbol)) == null)
				{
	      		    lastErrorMessage = ErrorDescription.IDS_ERROR_ELVALUE ;
					return(result);
				}
				if (Val.type == 0)
					Val.type = args.type ;
			    if (Val.type == 1 && args.type == 1)
			        Val.numberValue -= args.numberValue;
				else if (args.type == 7 && Val.type == 1 ||
					args.type == 1 && Val.type == 7)
				{
					Val.numberValue -= args.numberValue ;
					Val.type = 7 ;
				}
				else if (args.type == 7 && Val.type == 7)
				{
					Val.numberValue -= args.numberValue ;
					Val.type = 1 ;
				}	
			    else
			    {
			        lastErrorMessage = ErrorDescription.IDS_ERROR_EMISMAT ;
			        return(result);
			    }
				symbolTable.setValue(result.LValueSymbol, Val);
				result = Val;
			    break;
			case ASSTIMESOP:
				if (result.LValueSymbol.length() > 0)
			    {
			        lastErrorMessage = ErrorDescription.IDS_ERROR_ELVALUE ;
			        return(result);
			    }
				if ((Val = symbolTable.getValue(result.LValueSymbol)) == null)
				{
	      		    lastErrorMessage = ErrorDescription.IDS_ERROR_ELVALUE ;
					return(result);
				}
				if (Val.type == 0)
					Val.type = args.type ;
			    if (Val.type == 1 && args.type == 1)
			    {
			        Val.numberValue *= args.numberValue;
					symbolTable.setValue(result.LValueSymbol, Val);
					result = Val;
				}
			    else
			    {
			        lastErrorMessage = ErrorDescription.IDS_ERROR_EMISMAT ;
			        return(result);
			    }
			    break;
			case ASSDIVOP:
				if (result.LValueSymbol.length() > 0)
			    {
			        lastErrorMessage = ErrorDescription.IDS_ERROR_ELVALUE ;
			        return(result);
			    }
				if ((Val = symbolTable.getValue(result.LValueSymbol)) == null)
				{
	      		    lastErrorMessage = ErrorDescription.IDS_ERROR_ELVALUE ;
					return(result);
				}
				if (Val.type == 0)
					Val.type = args.type;
			    if (Val.type == 1 && args.type == 1)
			    {
			        if (args.numberValue != 0)
					{
			            Val.numberValue /= args.numberValue;
						symbolTable.setValue(result.LValueSymbol, Val);
						result = Val;
					}
			        else
			        {
			            Val.numberValue = 0 ; 
						lastErrorMessage = ErrorDescription.IDS_ERROR_EDIVZERO ;
			            return(result);
			        }
				}
			    else
			    {
			        lastErrorMessage = ErrorDescription.IDS_ERROR_EMISMAT ;
			        return(result);
			    }
			    break;
				default:
				break;
		}
		return(result);
	}
	
	/**
	 * Reads the next token at index into currToken and tokenType and advances index past it. An
	 * empty currToken with ttUnknown marks end of input; errors set lastErrorMessage and leave an
	 * empty token with type -1.
	 */
	private void nextToken()
	{
	    char currchar ;
		int start ;
	    int len ;
	    int numlen ;
	    boolean decimal ;
		
		tokenType = ttUnknown ;

		// Character.isSpaceChar matches Unicode space separators only, so a tab is not skipped.
		while (index < expression.length() && Character.isSpaceChar(expression.charAt(index)))
			index++;
		
		if (index >= expression.length())
	    {
	        currToken = "" ;
	        tokenType = ttUnknown ;
	        return ;
	    }
		currchar = expression.charAt(index);
		// Digits with at most one '.', so '1.2.3' stops after '1.2'; a lone '.' is an EDEC error.
		if (Character.isDigit(currchar) || currchar == '.')
	    {
	        start = index ;
	        len = 0 ;
	        decimal = false ;
	        while (index < expression.length() && (Character.isDigit(expression.charAt(index)) || 
		       expression.charAt(index) == '.' && !decimal))
	        {
	            if (expression.charAt(index) == '.')
	                decimal = true ;
	            index++ ;
	            len++ ;
	        }
	        if (len == 1 && expression.charAt(start) == '.')
	        {
	            lastErrorMessage = ErrorDescription.IDS_ERROR_EDEC ;
	            currToken = "" ;
	            tokenType = -1 ;
	            return ;
	        }
	        // Only uppercase 'E' starts an exponent, optionally signed, as in '1.5E-3'; a
	        // lowercase 'e' ends the number.
	        if (index < expression.length() && expression.charAt(index) == 'E')
	        {
	            index++;
	            len++ ;
	            if (expression.charAt(index) == '+' || expression.charAt(index) == '-')
	            {
	                index++ ;
	                len++ ;
	            }
	            numlen = 0 ;
	            // The pre-increment makes a fourth exponent digit fail the test, so '1E1234'
	            // yields '1E123' and leaves '4' for the next call.
	            while (index < expression.length() && Character.isDigit(expression.charAt(index)) && ++numlen <= 3)
	            {
	                index++ ;
	                len++ ;
	            }
	        }
	        currToken = expression.substring(start, start + len);
	        tokenType = ttNumber ;
	        return;
	    }
	    
	    // A string opens with a double quote, single quote or backtick and closes at the next of
	    // any of these three, so the two quotes need not match; currToken gets the text without
	    // them.
	    if (expression.charAt(index) == STRDELIMIT || is_single_quote(expression.charAt(index)))
	    {
	    	tokenType = ttString ;
	        currToken = "";
	        index++;
	        while (index < expression.length() && expression.charAt(index) != STRDELIMIT &&
				!is_single_quote(expression.charAt(index)))
			{
				// Backslash followed by n, t or f becomes newline, tab or form feed.
				if (expression.charAt(index) == '\\' && (index + 1 < expression.length()))
				{
					switch (expression.charAt(index+1))
					{
						case 'n': // newline
							currToken += '\n' ;
							index += 2 ;
							continue ;
						case 't': // tab
							currToken += '\t' ;
							index += 2 ;
							continue ;
						case 'f': // form feed
							currToken += '\f' ;
							index += 2 ;
							continue ;
						// Any other backslash is kept and the next character is read normally, so
						// a quote right after a backslash still ends the string.
						default:
							currToken += expression.charAt(index);
							index++;
							continue ;
					}
				}
				currToken += expression.charAt(index);
				index++;
			}
	        
	        // No closing quote before the end is an EQUOTE error; otherwise the closing quote is
	        // skipped.
	        if (index >= expression.length())
	        {
	            lastErrorMessage = ErrorDescription.IDS_ERROR_EQUOTE ;
	            currToken = "" ;
	            tokenType = -1 ;
	            return ;
	        }
	        else
	            index++;
			return;
		}
		// Dates are the raw text between two backslashes, passed unchanged to Date.parse in
		// Primitive.
		if (expression.charAt(index) == DATEDELIMIT)
	    {
	    	tokenType = ttDate ;
	        currToken = "";
	        index++;
	        while (index < expression.length() && expression.charAt(index) != DATEDELIMIT)
			{
	            currToken += expression.charAt(index);
				index++;
			}
	        
	        if (index >= expression.length())
	        {
	            lastErrorMessage = ErrorDescription.IDS_ERROR_EDATE ;
	            currToken = "" ;
	            tokenType = -1 ;
	            return ;
	        }
	        else
	            index++;
			return;
		}
	    
	    
	    // isFunction scans the identifier and stops with index on its last character, hence the
	    // index++ on both paths.
	    if (Character.isLetter(expression.charAt(index)))
	    {
	        // isFunction leaves the whole identifier in currToken
	        if (isFunction())
			{
	            index++ ;
	            return ;
	        }
	        index++;
			// A name that is neither a field nor a known symbol stays ttUnknown, which Primitive
			// passes over; preprocessExpression normally registers such names as symbols first.
			if (Fields.isFieldSymbol(currToken))
				tokenType = ttFieldSymbol ;
			else if (symbolTable.findSymbol(currToken))
				tokenType = ttSymbol ;
	        return ;
	    }
	    
	    if (TOKENS.indexOf(expression.charAt(index)) > 0)
	    {
			tokenType = ttOperator;
	        currToken = String.valueOf(expression.charAt(index));
	        index++;
			return;
		}
	    
	    // Any other character starting a token, such as '[' or '%', is an ECHAR error.
	    currToken = "" ;
	    tokenType = -1 ; // invalid input found
	    lastErrorMessage = ErrorDescription.IDS_ERROR_ECHAR ;
	}
	
	private boolean is_single_quote(char ch)
	{
		if (ch == '\'' || ch == '`')
			return true ;
		
		return false ;
	}
	
	/**
	 * Includes '$', '@' and '#', the internal forms for '<=', '>=' and not-equal.
	 */
	private boolean is_rel(char ch)
	{
		if (ch == LE || ch == LT || ch == GT || ch == GE || ch == EQ || ch == NOTEQ)
		    return true ;
		return false ;
	}

	private boolean is_addsub(char ch)
	{
		if (ch == PLUS || ch == MINUS || ch == CATENATE)
		    return true ;
		return false ;
	}
	
	private boolean is_muldiv(char ch)
	{
		if (ch == TIMES || ch == DIVIDE || ch == EXPO)
		    return true ;
		return false ;
	}
	
	/**
	 * Characters that Primitive passes over without touching result.
	 */
	private boolean issp_char(char ch)
	{
		if (ch == CPAREN || ch == OPAREN || ch == COMMA)
		    return true ;
		return false ;
	}
	
	/**
	 * Space characters outside quoted and date regions are dropped, quoted and backslash-delimited
	 * text is copied as is, and each identifier that is not a function, a field or a known symbol
	 * is added to symbolTable. With the flag set, field names are also recorded through
	 * updateListOfExchangesAndContracts.
	 */
	private void preprocessExpression(boolean buildListOfExchangesAndContracts)
    {
        char currchar ;
        String tempExpression = "" ;
	    index = 0 ;
	    
	    while (index < expression.length())
	    {
	        currchar = expression.charAt(index);
			// Dropping spaces joins neighbouring words: 'a b' becomes the single identifier 'ab',
			// while 'x and y' becomes 'x&y'.
			if (Character.isSpaceChar(currchar))
			{
				index++ ;
				continue ;
			}
			switch (currchar)
			{
				// Copies through the next occurrence of the same opening character, keeping
				// spaces; running off the end throws from charAt and is reported as EQUOTE.
				case STRDELIMIT:
				case '\'':
				case '`':
				case DATEDELIMIT:
					tempExpression += currchar ; 
					index++;
					try
					{
						while (expression.charAt(index) != currchar)
						{
							tempExpression += expression.charAt(index) ; 
							index++;
						}
						tempExpression += currchar ; 
					}
					catch (Exception e)
					{
						lastErrorMessage = ErrorDescription.IDS_ERROR_EQUOTE ;
						break ;
					}
					break ;
					
	            // '+=' becomes one code and the extra index++ skips the '='; the same pattern
	            // serves '-=', '*=', '/=', ':=', '<=' and '>='.
	            case '+':
	                if (index + 1 < expression.length() && expression.charAt(index+1) == '=')
	                {
	                    tempExpression += ASSPLUSOP ;
						index++ ;
	                }
	                else
	                    tempExpression += currchar ; 
	                break ;
	            case '-':
	                if (index + 1 < expression.length() && expression.charAt(index+1) == '=')
	                {
	                    tempExpression += ASSMINUSOP ;
						index++ ;
	                }
	                else
	                    tempExpression += currchar ; 
	                break ;
	            case '*':
	                if (index + 1 < expression.length() && expression.charAt(index+1) == '=')
	                {
	                    tempExpression += ASSTIMESOP ;
						index++ ;
	                }
	                else
	                    tempExpression += currchar ; 
	                break ;
	            case '/':
	                if (index + 1 < expression.length() && expression.charAt(index+1) == '=')
	                {
	                    tempExpression += ASSDIVOP ;
						index++ ;
	                }
	                else
	                    tempExpression += currchar ; 
	                break ;
	            // Because isFunction treats ':' as an identifier character, a name needs a space
	            // or other non-identifier character before ':=': 'a:=1' reads 'a:' as one name
	            // followed by '=' as a comparison.
	            case ':':
	                if (index + 1 < expression.length() && expression.charAt(index+1) == '=')
	                {
	                    tempExpression += ASSIGNOP ;
						index++ ;
	                }
	                else
	                    tempExpression += currchar ; 
	                break ;
	            case '<':
	                if (index + 1 < expression.length() && expression.charAt(index+1) == '=')
	                {
	                    tempExpression += LE ;
						index++ ;
	                }
	                else
	                    tempExpression += currchar ; 
	                break ;
	            case '>':
	                if (index + 1 < expression.length() && expression.charAt(index+1) == '=')
	                {
	                    tempExpression += GE ;
						index++ ;
	                }
	                else
	                    tempExpression += currchar ; 
	                break ;
				// Non-letters such as digits, '(' or '=' are copied; a letter starts an identifier
				// read by isFunction, which leaves index on its last character.
				default:
	            if (!Character.isLetter(currchar))
	                tempExpression += currchar ;
				else
	            {
	                // Function names are copied and never added to symbolTable.
	                if (isFunction())
	                    tempExpression += currToken ;
	                else
	                {
		      		    if (currToken.equalsIgnoreCase("AND"))
		      		        tempExpression += AND ;
		      		    else if (currToken.equalsIgnoreCase("OR"))
		      		        tempExpression += OR ;
		      		    else if (currToken.equalsIgnoreCase("NOT"))
		      		        tempExpression += NOT ;
		      		    else
		      		    {
							if (buildListOfExchangesAndContracts && Fields.isFieldSymbol(currToken))
								updateListOfExchangesAndContracts(currToken) ;
							
		      		        // Registers unseen names so nextToken later classifies them as
		      		        // ttSymbol, reading 0 until assigned.
		      		        if (!Fields.isFieldSymbol(currToken) && !symbolTable.findSymbol(currToken)) 
								symbolTable.addSymbol(currToken);
		      		        tempExpression += currToken ;
		      		    }
		      		}
				}
				break;
			}
			// Moves past the character just handled; identifier and two-character operator
			// branches left index on the last character they consumed.
			index++;
		}
	    // The rewritten text replaces expression, and the cursor resets so nextToken starts from
	    // its first character.
	    expression = tempExpression ;
	    index = 0 ;
	    currToken = "" ;
	    tokenType = -1 ;
	}
	
	/**
	 * Reads the identifier at index into currToken, stopping with index on its last character (or
	 * at the end of the expression), and sets tokenType to ttFunction only when JPFunctions knows
	 * the name; callers use currToken either way.
	 */
	private boolean isFunction()
	{
        char currchar ;
		boolean SID = false;
    
        currToken = "" ;
        
        while (index < expression.length())
        {
            currchar = expression.charAt(index);
			
            // Identifier characters are letters, digits, '%', '_', '.', ':', '[' and ']'; '-' is
            // kept only inside brackets, so 'x[1-2]' is one token but 'x-2' stops before the '-'.
            if (currchar == '%'|| Character.isLetterOrDigit(currchar) ||
					currchar == '[' || currchar == ']' || 
					currchar == ':' || currchar == '_' || currchar == '.' || (currchar == '-' && index + 1 < expression.length() && Character.isDigit(expression.charAt(index+1))) ||
				 (currchar == '-' && SID))
            {
	      		// SID flips on each bracket, so it is true between '[' and the following ']'.
	      		if (currchar == '[' || currchar == ']')
					SID =! SID ;
				if (currchar == '-' && !SID)
				{
		            index-- ;
		            break ;
				}
                currToken += currchar ;
                index++ ;
            }
			else
			{
                // Stepping back leaves index on the last accepted character, matching callers that
                // add one afterwards.
                index-- ;
                break ;
            }
        }
		
        // Any result other than -1 from find counts as a known function.
        if (jpFunctions.find(currToken) != -1)
        {
            tokenType = ttFunction ;
            return true ;
        }
        return false ;
    }

	/**
	 * args[0] carries the function name and the rest are evaluated arguments; result and the UMC
	 * value are passed along with them.
	 */
	private void DetermineFunc(Value result, List args)
	{
		jpFunctions.execute(UMC, result, args);
		return;
	}
}
