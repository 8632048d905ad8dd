/*
 * Holds one profile's preferences as public string fields that callers read and assign directly,
 * plus static label strings that name each preference. Every field starts as null and stays null
 * until assigned, since the constructor does nothing. Nothing in this class ties a label to its
 * field, so whatever reads or writes a profile must pair them itself.
 */
package com.belmebex.ui.preferences;

/**
 * Class used to hold the various preferences. It contains the
 * labels of various preferences
 */
public class Profile {

        //variable corresponding to various preferences
        //used to hold the various preferences
        public String exchange = null;
        public String symbol = null;
        public String quantity = null;
        public String quantityGt = null;
        public String quantityLs = null;
        public String price = null;
        public String priceGt = null;
        public String priceLs = null;
        public String expiryDate = null;
        public String optionType = null;
        public String strikePrice = null;
        public String disclosedQty = null;
        public String deliveryType = null;
        public String clientCode = null;
        public String orderTerms = null;
        public String orderTypes = null;
        public String instrument = null;
        public String oc = null;
        public String cu = null;
        public String mfAON = null;
        public String proSelf = null;
        public String seriesWarning = null;
        public String orderValue = null;
        public String ftpUrlValue = null;
        public String clientCodeFldType = null;
        public String clientCodeRetn = null;
        public String fnoLotSize = null;
        public String orderStatus = null;
        public String confirmationBeep = null;
        public String downloadReports = null;
        public String reportSetting = null;
        public String scrpColrIndicator = null;
        /**
         * Only array-valued preference, and the only field with no matching label below, so it
         * holds a variable number of extra values rather than one named setting.
         */
        public String[] additionalFields = null;

        //labels corresponding to various preference fields
        public static String EXCHANGE = "Exchange";
        public static String SCRIP = "Scrip";
        public static String QUANTITY = "Quantity";
        public static String QUANTITYUPLMT = "QuantityUpperLimit";
        public static String QUANTITYLOLMT = "QuantityLowerLimit";
        public static String PRICE = "Price";
        public static String PRICEUPLMT = "PriceUpperLimit";
        public static String PRICELOLMT = "PriceLowerLimit";
        public static String EXPIRYDATE = "ExpiryDate" ;
        public static String OPTIONTYPE = "OptionType";
        public static String STRIKEPRICE = "StrikePrice";
        public static String DISCLOSEDQTY = "DisclosedQty";
        public static String DELIVERYTYPE = "DeliveryType";
        public static String CLIENTCODE = "ClientCode";
        public static String ORDERTERMS = "OrderTerms";
        public static String ORDERTYPES = "OrderTypes";
        /**
         * Some labels contain a slash, and from CLIENTCODEFLDTYPE on they begin in lower case, so
         * anything matching them must use these exact strings rather than rebuild them from the
         * field names.
         */
        public static String OC = "O/C";
        public static String CU= "C/U";
        public static String INSTRUMENT = "Instrument";
        public static String MFAON = "MF/AON";
        public static String PROSELF = "Pro/Self";
        public static String SERIESWARNING = "SeriesWarning";
        public static String ORDERVALUE = "OrderValue";
        public static String FTPURLVALUE = "FtpUrl";
        public static String CLIENTCODEFLDTYPE = "clientCodeFldType";
        public static String CLIENTCODERETN = "clientCodeRetn";
        public static String FNOLOTSIZE = "fnoLotSize";
        public static String ORDERSTATUS = "orderStatus";
        public static String CONFIRMATIONBEEP = "confirmationBeep";
        public static String DOWNLOADREPORTS = "downloadReports";
        public static String REPORTSETTING = "reportSetting";
        public static String SCRIPCOLOR = "scripColor";

        /**
         * Builds an empty profile in which every preference is null, so a caller must check a
         * field for null before using it.
         */
        public Profile() {

        }
}
