/*
 * Evaluates the parser's built-in functions, of which only the cost-of-carry function is
 * recognised. A caller tests a name with find, then calls execute with an argument list whose
 * first entry holds the function name. COC reads an expiry date and two last traded prices through
 * the FieldsInterface, then writes the computed cost into the caller's result Value.
 */
package com.belmebex.util.jparser;

import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

public class JPFunctions {
    private FieldsInterface fI;

    public JPFunctions(FieldsInterface f) {
        fI = f;
    }

    public int find(String Token) {
        if (Token.equalsIgnoreCase("COC"))
            return 0;
        return -1;
    }

    /**
     * Returns false for an empty list, an unknown name, fewer than seven entries or a missing
     * field source; entries past the seventh are ignored.
     */
    public boolean execute(String UMC,Value result,List args) {


        // The zeroeth argument is always the function name.
        if (args.size() <= 0)
            return false;

        String funcName = ((Value)args.get(0)).stringValue;

        // for the Function COC.
        if (funcName.equalsIgnoreCase("COC")) {
            if (args.size() < 7 || fI == null)
                return false;

            COC(UMC,result,((Value)args.get(1)),((Value)args.get(2)),((Value)args.get(3)),((Value)args.get(4)),((Value)args.get(5)),((Value)args.get(6)));
            return true;
        }

        // Only an unknown name clears the result here; the short-list and null-source paths return
        // false and leave result untouched.
        result.type = Value.ttUnknown;
        return false;
    }


    //Function: COC(ScriptID, exchange, s_Interest, s_cBrokerage, s_fBrokerage, s_div)

    // Computes the Cost Of Carry
    private void COC(String UMC,Value result,Value SID, Value exchg, Value s_Interest, Value s_cBrokerage, Value s_fBrokerage,Value s_div) {
        // One holder is reused for all three field lookups, so its type is checked again after
        // each call.
        Value hold = new Value();
        String[] months = {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};

        try {
            if (SID.type != Value.ttNumber  || exchg.type != Value.ttString
                || s_Interest.type != Value.ttNumber || s_cBrokerage.type != Value.ttNumber
                || s_fBrokerage.type != Value.ttNumber || s_div.type != Value.ttNumber) {
                result.type = Value.ttUnknown;
                return;
            }

            // Extract the values out of these holders.
            double interest = s_Interest.numberValue;
            double cBrokerage = s_cBrokerage.numberValue;
            double fBrokerage = s_fBrokerage.numberValue;
            double div = s_div.numberValue;

            // Builds the futures field prefix; for example, exchange "X" and script id 12.7 give
            // "X[F:12-Mon]", because the cast truncates the id.
            String fieldQual = exchg.stringValue + "[F:" + (int)SID.numberValue+"-Mon]";

            // Get the ExpiryDate in exchg.ExpiryDate

            fI.getFieldSymbol(UMC,fieldQual + "." + "ExpiryDate",hold);
            if (hold.type != Value.ttString) {
                result.type = Value.ttUnknown;
                return;
            }
            String expiryDate = hold.stringValue;

            // Expects day, month name and two-digit year separated by dashes; a missing or
            // non-numeric part throws and is reported below as ttInvalid.
            StringTokenizer st = new StringTokenizer(expiryDate,"-");
            int expDay = Integer.parseInt(st.nextToken());
            String tmp2 = st.nextToken();
            int expMon;
            for (expMon=0;expMon < months.length;expMon++) {
                if (tmp2.equalsIgnoreCase(months[expMon]))
                    break;
            }

            if (expMon == months.length) {
                result.type = Value.ttUnknown;
                return;
            }
            int expYear = Integer.parseInt(st.nextToken());
            expYear = expYear + 2000;

            Date d = new Date();
            long currentTime = d.getTime();
            long expiryTime;

            // The Date constructor takes years since 1900 and a zero-based month, which matches
            // the loop index found above.
            d = new Date(expYear-1900,expMon,expDay);
            expiryTime=d.getTime();

            // Whole days between now and midnight of the expiry day, truncated toward zero, and
            // negative once expiry has passed.
            expiryTime = (expiryTime - currentTime) / (24*60*60*1000);

            // Get the LTP value;
            fI.getFieldSymbol(UMC,fieldQual + "." + "LTP",hold);
            if (hold.type != Value.ttNumber) {
                result.type = Value.ttUnknown;
                return;
            }
            double futureLTP = hold.numberValue;

            // Get the LTP of cash
            fI.getFieldSymbol(UMC,exchg.stringValue.trim() + "." + "LTP",hold);
            if (hold.type != Value.ttNumber) {
                result.type = Value.ttUnknown;
                return;
            }
            double cashLTP = hold.numberValue;

            result.type=Value.ttNumber;
            // Interest is an annual percentage spread over 365 days; for example, interest 10, 30
            // days, cash 100, cash brokerage 0.5, and futures brokerage 0.2 on a futures price of
            // 101 with dividend 0 give 0.822 + 0.5 + 0.202 = 1.524.
            result.numberValue = cashLTP * (((interest/36500) * expiryTime))
                                     + (cBrokerage/100) * cashLTP
                                     + (fBrokerage/100) * futureLTP - div;

        } catch (Exception e) {
            // Parse and tokenizer failures become ttInvalid, unlike the ttUnknown used for wrong
            // argument types or missing fields.
            result.type = Value.ttInvalid;
        }
    }
}
