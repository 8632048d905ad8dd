/*
 * Loads the NSE security master: it reads a pipe-separated file, skips the header row and rows
 * flagged for deletion, turns date columns and market status codes into text, and for EQ and GC
 * series rows builds a caret-separated packet that it hands to addPacket. load() must run
 * populateIndex before readNseScripMaster, because every column position the reader uses is looked
 * up in nseIndexMap. nseScripColumnsTitle and nseScripColumnsStructure are parallel arrays: entry
 * i of each describes column i of a record, so both must keep the file's column order. The class
 * also serves as a Comparator that orders Strings.
 */
package com.belmebex.tradeanywhere.exchanges;

import com.belmebex.util.Fmt;
import com.belmebex.util.StringParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

/**
 * Reads the NSE security master file and creates the data packets for the
 * loaded securities.
 */
public class NSEExchangeMaster extends ExchangeMasterLoader implements Comparator {

    /**
     * Column names in file order; populateIndex maps each name to its position, and the reader
     * finds every field it copies through that position.
     */
    private String[] nseScripColumnsTitle = { "TOKEN", "SYMBOL", "SERIES",
            "INSTRUMENTTYPE", "ISSUEDCAPITAL", "PERMITTEDTOTRADE",
            "CREDITRATING", "NORMALMARKETSTATUS", "NORMALMARKETELIGIBILITY",
            "ODDLOTMARKETSTATUS", "ODDLOTMARKETELIGIBILITY",
            "SPOTMARKETSTATUS", "SPOTMARKETELIGIBILITY",
            "AUCTIONMARKETSTATUS", "AUCTIONMARKETELIGIBILITY", "MARKETLOT",
            "TICKSIZE", "NAME", "ISSUERATE", "ISSUESTARTDATE",
            "INTERESTPAYMENTDATE", "ISSUEMATURITYDATE", "FREEZEPERCENT",
            "LISTINGDATE", "EXPULSIONDATE", "READMISSIONDATE", "EXPIRYDATE",
            "RECORDDATE", "NODELIVERYSTARTDATE", "NODELIVERYENDDATE",
            "PARTICIPATEINMARKETINDEX", "AON", "MFILL", "WARNINGPERCENT",
            "BOOKCLOSURESTARTDATE", "BOOKCLOSUREENDDATE", "DIVIDENDS",
            "RIGHTS", "BONUS", "INTEREST", "AGM", "EGM", "REMARKS",
            "LOCALUPDATEDATETIME", "DELETEFLAG", "FACEVALUE" };

    /**
     * Type of each column, aligned by position with nseScripColumnsTitle (46 entries each). Only
     * "DATE" changes what formatNseScripDataPacket does; columns of every other type are only
     * trimmed.
     */
    private String[] nseScripColumnsStructure = { "INT", "STRING", "STRING",
            "INT", "DOUBLE", "INT", "STRING", "INT", "INT", "INT", "INT",
            "INT", "INT", "INT", "INT", "LONG", "LONG", "STRING", "INT",
            "DATE", "DATE", "DATE", "INT", "DATE", "DATE", "DATE", "DATE",
            "DATE", "DATE", "DATE", "INT", "INT", "INT", "INT", "DATE",
            "DATE", "INT", "INT", "INT", "INT", "INT", "INT", "STRING",
            "DATE", "STRING", "LONG" };

    /**
     * Seconds added to each raw date value before it is multiplied by 1000 and read as a
     * millisecond time.
     */
    private final long DATE_OFFSET = 315513000;

    /**
     * Null until populateIndex runs. readNseScripMaster unboxes each lookup, so a name missing
     * from the title array throws NullPointerException and the load fails.
     */
    private HashMap nseIndexMap = null;

    /**
     * Delimiter between columns of the master file; the packets built from it use "^" instead.
     */
    private final String NSEFILE_FIELDSEPERATOR = "|";

    @Override
    public boolean load() {
        // The index map has to exist before reading, since every column position comes from it.
        populateIndex();
        return readNseScripMaster();
    }

    /**
     * Read NSE Security Master File, and create data for resp. exchange
     */
    private boolean readNseScripMaster() {

        FileInputStream fileInput = null;
        ByteArrayInputStream byteInput = null;
        BufferedReader reader = null;

        String[] valuesArray = null;
        byte fileBytes[] = null;
        String recordStr = null;
        int nRecords = 0;
        String exchange = "NSE";
        String scripCode = null;
        StringParser stringParser = null;

        // source is both the first packet field and the first argument to addPacket; noOfFields
        // goes into the packet as its fifth field.
        String source = "4";
        String UMC = null;
        String noOfFields = "100";
        String data = null;
        String dateFormat = null;

        // These -1 values are all replaced from nseIndexMap before any record is read.
        int scripCodeIndex = -1;
        int seriesIndex = -1;
        int deleteFlagIndex = -1;

        int tokenIndex = -1;
        int instrumentIndex = -1;
        int issuedCapitalIndex = -1;
        int permittedToTradeIndex = -1;
        int creditRatingIndex = -1;

        int normalMarketStatusIndex = -1;
        int normalMarketEligibilityIndex = -1;
        int oddLotMarketStatusIndex = -1;
        int oddLotMarketEligibilityIndex = -1;
        int spotMarketStatusIndex = -1;
        int spotMarketEligibilityIndex = -1;
        int auctionMarketStatusIndex = -1;
        int auctionMarketEligibilityIndex = -1;

        int marketLotIndex = -1;
        int tickSizeIndex = -1;
        int nameIndex = -1;
        int issueRateIndex = -1;
        int issueStartDateIndex = -1;
        int interestPaymentDateIndex = -1;
        int issueMaturityDateIndex = -1;
        int freezePercentIndex = -1;
        int listingDateIndex = -1;
        int expulsionDateIndex = -1;
        int reAdmissionDateIndex = -1;
        int recordDateIndex = -1;

        int noDeliveryStartdateIndex = -1;
        int noDeliveryEnddateIndex = -1;
        int participateInMarketIndexIndex = -1;
        int AONIndex = -1;
        int MFillIndex = -1;
        int warningPercentIndex = -1;
        int bookClosureStartdateIndex = -1;
        int bookClosureEnddateIndex = -1;

        int dividendsIndex = -1;
        int rightsIndex = -1;
        int bonusIndex = -1;
        int interestIndex = -1;
        int AGMIndex = -1;
        int EGMIndex = -1;
        int remarksIndex = -1;

        int localUpdateDatetimeIndex = -1;
        int faceValueIndex = -1;

        boolean isSuccessful = false;

        try {

            fileInput = new FileInputStream(getScripFileName());
            if (fileInput == null) {
                displayMessage("NSE Security Master is not available. Unable to load NSE Security Information");
                return isSuccessful;
            }

            // The whole file is read into memory and the stream closed before parsing starts;
            // lines are then read from the byte copy.
            fileBytes = new byte[fileInput.available()];
            fileInput.read(fileBytes, 0, fileBytes.length);
            fileInput.close();

            byteInput = new ByteArrayInputStream(fileBytes);
            reader = new BufferedReader(new InputStreamReader(byteInput));

            displayMessage("Loading " + getScripFileName() + " for " + "NSE"
                    + "...");

            // Drops the header line. For an empty file this returns null, the loop below never
            // runs, and the load still reports success with zero records.
            reader.readLine();
            // Unboxing throws if a name is absent from the map; that exception ends the load in
            // the catch below.
            scripCodeIndex = ((Integer) nseIndexMap.get("SYMBOL")).intValue();
            seriesIndex = ((Integer) nseIndexMap.get("SERIES")).intValue();
            deleteFlagIndex = ((Integer) nseIndexMap.get("DELETEFLAG"))
                    .intValue();

            tokenIndex = ((Integer) nseIndexMap.get("TOKEN")).intValue();
            instrumentIndex = ((Integer) nseIndexMap.get("INSTRUMENTTYPE"))
                    .intValue();
            issuedCapitalIndex = ((Integer) nseIndexMap.get("ISSUEDCAPITAL"))
                    .intValue();
            permittedToTradeIndex = ((Integer) nseIndexMap
                    .get("PERMITTEDTOTRADE")).intValue();
            creditRatingIndex = ((Integer) nseIndexMap.get("CREDITRATING"))
                    .intValue();

            normalMarketStatusIndex = ((Integer) nseIndexMap
                    .get("NORMALMARKETSTATUS")).intValue();
            normalMarketEligibilityIndex = ((Integer) nseIndexMap
                    .get("NORMALMARKETELIGIBILITY")).intValue();
            oddLotMarketStatusIndex = ((Integer) nseIndexMap
                    .get("ODDLOTMARKETSTATUS")).intValue();
            oddLotMarketEligibilityIndex = ((Integer) nseIndexMap
                    .get("ODDLOTMARKETELIGIBILITY")).intValue();
            spotMarketStatusIndex = ((Integer) nseIndexMap
                    .get("SPOTMARKETSTATUS")).intValue();
            spotMarketEligibilityIndex = ((Integer) nseIndexMap
                    .get("SPOTMARKETELIGIBILITY")).intValue();
            auctionMarketStatusIndex = ((Integer) nseIndexMap
                    .get("AUCTIONMARKETSTATUS")).intValue();
            auctionMarketEligibilityIndex = ((Integer) nseIndexMap
                    .get("AUCTIONMARKETELIGIBILITY")).intValue();

            marketLotIndex = ((Integer) nseIndexMap.get("MARKETLOT"))
                    .intValue();
            tickSizeIndex = ((Integer) nseIndexMap.get("TICKSIZE")).intValue();
            nameIndex = ((Integer) nseIndexMap.get("NAME")).intValue();
            issueRateIndex = ((Integer) nseIndexMap.get("ISSUERATE"))
                    .intValue();
            issueStartDateIndex = ((Integer) nseIndexMap.get("ISSUESTARTDATE"))
                    .intValue();
            interestPaymentDateIndex = ((Integer) nseIndexMap
                    .get("INTERESTPAYMENTDATE")).intValue();
            issueMaturityDateIndex = ((Integer) nseIndexMap
                    .get("ISSUEMATURITYDATE")).intValue();
            freezePercentIndex = ((Integer) nseIndexMap.get("FREEZEPERCENT"))
                    .intValue();
            listingDateIndex = ((Integer) nseIndexMap.get("LISTINGDATE"))
                    .intValue();
            expulsionDateIndex = ((Integer) nseIndexMap.get("EXPULSIONDATE"))
                    .intValue();
            reAdmissionDateIndex = ((Integer) nseIndexMap.get("READMISSIONDATE"))
                    .intValue();
            recordDateIndex = ((Integer) nseIndexMap.get("RECORDDATE"))
                    .intValue();

            noDeliveryStartdateIndex = ((Integer) nseIndexMap
                    .get("NODELIVERYSTARTDATE")).intValue();
            noDeliveryEnddateIndex = ((Integer) nseIndexMap
                    .get("NODELIVERYENDDATE")).intValue();
            participateInMarketIndexIndex = ((Integer) nseIndexMap
                    .get("PARTICIPATEINMARKETINDEX")).intValue();
            AONIndex = ((Integer) nseIndexMap.get("AON")).intValue();
            MFillIndex = ((Integer) nseIndexMap.get("MFILL")).intValue();
            warningPercentIndex = ((Integer) nseIndexMap.get("WARNINGPERCENT"))
                    .intValue();
            bookClosureStartdateIndex = ((Integer) nseIndexMap
                    .get("BOOKCLOSURESTARTDATE")).intValue();
            bookClosureEnddateIndex = ((Integer) nseIndexMap
                    .get("BOOKCLOSUREENDDATE")).intValue();

            dividendsIndex = ((Integer) nseIndexMap.get("DIVIDENDS"))
                    .intValue();
            rightsIndex = ((Integer) nseIndexMap.get("RIGHTS")).intValue();
            bonusIndex = ((Integer) nseIndexMap.get("BONUS")).intValue();
            interestIndex = ((Integer) nseIndexMap.get("INTEREST")).intValue();
            AGMIndex = ((Integer) nseIndexMap.get("AGM")).intValue();
            EGMIndex = ((Integer) nseIndexMap.get("EGM")).intValue();

            remarksIndex = ((Integer) nseIndexMap.get("REMARKS")).intValue();
            localUpdateDatetimeIndex = ((Integer) nseIndexMap
                    .get("LOCALUPDATEDATETIME")).intValue();
            faceValueIndex = ((Integer) nseIndexMap.get("FACEVALUE"))
                    .intValue();

            stringParser = new StringParser();
            valuesArray = null;

            // The timestamp is built once, so every packet from this load carries the same value,
            // laid out as day/month/year hour:minute:second. getYear returns the year minus 1900,
            // so for a year of 2024 it gives 124, which is below 1900 and becomes "2024".
            Date date = new Date();
            dateFormat = Fmt.fmt(date.getDate(), 2, 1) + "/"
                    + Fmt.fmt(date.getMonth() + 1, 2, 1) + "/"
                    + ((date.getYear() < 1900) ? (date.getYear() + 1900 + "")
                            : (date.getYear() + "")) + " "
                    + Fmt.fmt(date.getHours(), 2, 1) + ":"
                    + Fmt.fmt(date.getMinutes(), 2, 1) + ":"
                    + Fmt.fmt(date.getSeconds(), 2, 1);

            while ((recordStr = reader.readLine()) != null) {

                // Values come back in file column order, so valuesArray[i] matches
                // nseScripColumnsTitle[i].
                valuesArray = stringParser.parseString(recordStr,
                        NSEFILE_FIELDSEPERATOR);
                // Deleted rows are dropped before any formatting; this test runs on the value as
                // read, before trimming.
                if (valuesArray[deleteFlagIndex].equalsIgnoreCase("Y"))
                    continue;

                // Must come first: the status and capital conversions below parse the trimmed
                // values, and Integer.parseInt rejects a value with spaces such as " 1".
                valuesArray = formatNseScripDataPacket(valuesArray);

                // Replaces each numeric status with its text; a non-numeric status throws
                // NumberFormatException out of the loop and the whole load fails.
                valuesArray[normalMarketStatusIndex] = getStatusFromIndex(valuesArray[normalMarketStatusIndex]);
                valuesArray[oddLotMarketStatusIndex] = getStatusFromIndex(valuesArray[oddLotMarketStatusIndex]);
                valuesArray[spotMarketStatusIndex] = getStatusFromIndex(valuesArray[spotMarketStatusIndex]);
                valuesArray[auctionMarketStatusIndex] = getStatusFromIndex(valuesArray[auctionMarketStatusIndex]);

                // Issued capital may arrive in exponent form, so it is expanded to a plain whole
                // number before going into the packet.
                valuesArray[issuedCapitalIndex] = getDoubleValue(valuesArray[issuedCapitalIndex]);

                // Only EQ and GC series are loaded
                if (valuesArray[seriesIndex].equalsIgnoreCase("EQ")
                        || valuesArray[seriesIndex].equalsIgnoreCase("GC")) {

                    // The key is symbol plus series, both upper-cased: symbol "abc" with series
                    // "eq" gives "ABCEQ". The same key is sent to the master loader to get the
                    // UMC.
                    scripCode = valuesArray[scripCodeIndex].toUpperCase()
                            + valuesArray[seriesIndex].toUpperCase();
                    UMC = getMasterLoader().getUMCKey(scripCode, exchange);

                    // Packet header: source, UMC, scrip code, load timestamp and field count,
                    // joined by "^".
                    data = source + "^";
                    data += UMC + "^";
                    data += scripCode + "^";
                    data += dateFormat + "^";
                    data += noOfFields;

                    // fields not present in the NSE master are left empty
                    data += "^^^^^^^^";
                    // Instrument type is placed alone between two runs of empty fields, apart from
                    // the block of NSE columns that follows.
                    data += valuesArray[instrumentIndex];
                    data += "^^^^^^^^^^^^^^^^^^^^^^^^^^";

                    // From here each value is followed by "^", in title order starting at TOKEN;
                    // EXPIRYDATE and DELETEFLAG are not copied, and INSTRUMENTTYPE sits earlier in
                    // the packet.
                    data += valuesArray[tokenIndex] + "^";
                    data += valuesArray[scripCodeIndex]
                            + "^";
                    data += valuesArray[seriesIndex] + "^";
                    data += valuesArray[issuedCapitalIndex]
                            + "^";
                    data += valuesArray[permittedToTradeIndex]
                            + "^";
                    data += valuesArray[creditRatingIndex]
                            + "^";

                    data += valuesArray[normalMarketStatusIndex]
                            + "^";
                    data += valuesArray[normalMarketEligibilityIndex]
                            + "^";
                    data += valuesArray[oddLotMarketStatusIndex]
                            + "^";
                    data += valuesArray[oddLotMarketEligibilityIndex]
                            + "^";
                    data += valuesArray[spotMarketStatusIndex]
                            + "^";
                    data += valuesArray[spotMarketEligibilityIndex]
                            + "^";

                    data += valuesArray[auctionMarketStatusIndex]
                            + "^";
                    data += valuesArray[auctionMarketEligibilityIndex]
                            + "^";
                    data += valuesArray[marketLotIndex]
                            + "^";
                    data += valuesArray[tickSizeIndex] + "^";
                    data += valuesArray[nameIndex] + "^";

                    data += valuesArray[issueRateIndex]
                            + "^";
                    data += valuesArray[issueStartDateIndex]
                            + "^";
                    data += valuesArray[interestPaymentDateIndex]
                            + "^";
                    data += valuesArray[issueMaturityDateIndex]
                            + "^";
                    data += valuesArray[freezePercentIndex]
                            + "^";
                    data += valuesArray[listingDateIndex]
                            + "^";
                    data += valuesArray[expulsionDateIndex]
                            + "^";
                    data += valuesArray[reAdmissionDateIndex]
                            + "^";
                    data += valuesArray[recordDateIndex]
                            + "^";

                    data += valuesArray[noDeliveryStartdateIndex]
                            + "^";
                    data += valuesArray[noDeliveryEnddateIndex]
                            + "^";
                    data += valuesArray[participateInMarketIndexIndex]
                            + "^";
                    data += valuesArray[AONIndex] + "^";
                    data += valuesArray[MFillIndex] + "^";

                    data += valuesArray[warningPercentIndex]
                            + "^";
                    data += valuesArray[bookClosureStartdateIndex]
                            + "^";
                    data += valuesArray[bookClosureEnddateIndex]
                            + "^";

                    data += valuesArray[dividendsIndex]
                            + "^";
                    data += valuesArray[rightsIndex] + "^";
                    data += valuesArray[bonusIndex] + "^";
                    data += valuesArray[interestIndex]
                            + "^";
                    data += valuesArray[AGMIndex] + "^";
                    data += valuesArray[EGMIndex] + "^";

                    data += valuesArray[remarksIndex] + "^";
                    data += valuesArray[localUpdateDatetimeIndex]
                            + "^";
                    data += valuesArray[faceValueIndex]
                            + "^";

                    // Trailing empty fields that pad the packet after face value.
                    data += "^^^^^^^^^^^^^^^^^^";
                    data += "^^^^^^";

                    // nRecords counts only rows that reached addPacket, so deleted rows and other
                    // series are left out of the final count.
                    addPacket(source, UMC, data, false, true);
                    nRecords++;
                }

            }
            valuesArray = null;

            displayMessage("Sucessfully loaded " + getScripFileName() + " for "
                    + "NSE" + ". [" + nRecords + "]");
            // Reached only if every row went through. Any exception on a row, such as a row with
            // fewer columns than the title array, jumps to the catch and returns false, while rows
            // already sent to addPacket stay sent.
            isSuccessful = true;

        } catch (Exception e) {
            displayMessage("Security Loading Failed for " + exchange + ": "
                    + e.getLocalizedMessage());
        } finally {
            // Errors while closing are ignored so that they cannot change the result already
            // decided.
            try {
                if (byteInput != null)
                    byteInput.close();
                if (reader != null)
                    reader.close();
            } catch (Exception e) {
            }
        }
        return isSuccessful;
    }

    private void populateIndex() {
        // Starts with zero capacity and grows as the 46 names are added; each name maps to its
        // array position.
        nseIndexMap = new HashMap(0, 1.0f);
        for (int i = 0; i < nseScripColumnsTitle.length; i++)
            nseIndexMap.put(nseScripColumnsTitle[i], new Integer(i));
    }

    /**
     * Changes the array in place and returns that same array. It visits only the first 46
     * positions, so extra values are left as read, and a shorter row throws
     * ArrayIndexOutOfBoundsException to the caller.
     */
    private String[] formatNseScripDataPacket(String[] valuesArray) {
        // One Date object is reused for every date column in the row.
        Date date = new Date();
        for (int i = 0; i < nseScripColumnsStructure.length; i++) {

            if (nseScripColumnsStructure[i].equals("DATE")) {
                try {
                    // A date column holds a count of seconds: the value is trimmed, parsed as a
                    // long, offset by DATE_OFFSET, then turned into milliseconds.
                    long dateTime = Long.valueOf(valuesArray[i].trim())
                            .longValue() + DATE_OFFSET;
                    date.setTime(dateTime * ((long) 1000));
                    // Written as day-month-year with no zero padding; getMonth is zero-based,
                    // hence the +1, and getYear is below 1900 for the years shown, so 1900 is
                    // added back.
                    String dateStr = date.getDate() + "-"
                            + (date.getMonth() + 1) + "-"
                            + ((date.getYear() > 1900) ? date.getYear()
                                    : (date.getYear() + 1900));
                    valuesArray[i] = dateStr;
                } catch (Exception e) {
                    displayMessage("Error while converting date time in NSE Security Loading...");
                }

            } else
                valuesArray[i] = valuesArray[i].trim();
        }
        return valuesArray;
    }

    /**
     * Maps codes 0 to 3 to status text. Null or empty counts as code 1, and any other number also
     * gives "Open", so "" and "7" both return "Open"; a non-numeric code such as "x" throws
     * NumberFormatException, which this method does not catch.
     */
    private String getStatusFromIndex(String statusID) {
        if (statusID == null || statusID.equalsIgnoreCase(""))
            statusID = "1";
        int status = Integer.parseInt(statusID);
        switch (status) {
        case 0:
            return "PreOpen";
        case 1:
            return "Open";
        case 2:
            return "Closed";
        case 3:
            return "PreOpen Ended";
        }
        return "Open"; // for default value
    }

    /**
     * Expands a value in exponent notation into a whole number. Example: "1.5E+3" gives 1.5 * 10 *
     * 10 * 10, which is "1500". A negative exponent divides instead, and the cast to long drops
     * the fraction, so "2.5E-1" gives "0". A value with no E comes back unchanged, and so does
     * one whose mantissa or exponent does not parse.
     */
    private String getDoubleValue(String value) {
        // Runs before the try, so a null value throws NullPointerException to the caller rather
        // than coming back unchanged.
        int indexOFE = value.toUpperCase().indexOf("E");
        String returnVal = value;
        double doubleValue = 0;
        int exponent = 0;
        int step = 1;
        try {
            if (indexOFE >= 0) {
                // Only the mantissa is parsed as a double; the exponent is applied by the loops
                // below rather than by Double.
                doubleValue = Double.valueOf(value.substring(0, indexOFE)).doubleValue();
                String exponentText = value.substring(indexOFE + 1);

                // A leading sign is removed and applied by hand, so "+3", "-3" and "3" give
                // exponents 3, -3 and 3.
                if (exponentText.startsWith("+")) {
                    exponentText = exponentText.substring(1);
                    exponent = Integer.parseInt(exponentText);
                } else if (exponentText.startsWith("-")) {
                    exponentText = exponentText.substring(1);
                    exponent = 0 - Integer.parseInt(exponentText);
                } else
                    exponent = Integer.parseInt(exponentText);

                if (exponent >= 0) {
                    // step starts at 1, so the loop runs exponent times: for 3 the steps 1, 2 and
                    // 3 give three multiplications, and for 0 none, so "1.9E0" gives "1".
                    while (step++ <= exponent)
                        doubleValue = doubleValue * 10;
                } else {
                    while (step++ <= -exponent)
                        doubleValue = doubleValue / 10;

                }
                // The cast truncates toward zero, so "-2.7E0" gives "-2".
                returnVal = (long) doubleValue + "";
            }
            return returnVal;
        }

        catch (Exception e) {
            return value;
        }

    }

    /**
     * Lexicographic, case-sensitive order of two Strings; a non-String argument throws
     * ClassCastException and a null one throws NullPointerException.
     */
    @Override
    public int compare(Object b1, Object b2) {
        String name1 = (String) b1;
        String name2 = (String) b2;
        return name1.compareTo(name2);
    }
}
