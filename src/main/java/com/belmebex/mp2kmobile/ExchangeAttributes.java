/*
 * Holds per-exchange configuration lists as twelve independent string fields with plain getters
 * and setters, plus two shared string labels. Nothing is parsed or validated: each setter stores
 * its argument as given, null included, and each getter returns the last stored value. Any list
 * format is therefore agreed between the code that sets a value and the code that reads it.
 */
package com.belmebex.mp2kmobile;

public class ExchangeAttributes {
    /**
     * Every field starts as the empty string, so a getter called before its setter returns ""
     * rather than null.
     */
    private String ETradingAccountExchangeList = "";
    private String ExchangeMarketSegmentList = "";
    private String ExchangeDeliveryTermsList = "";
    private String ExchangeTermsList = "";
    private String ExchangeCurrencyList = "";
    private String ExchangeOrderTypeList = "";
    private String ExchangeProductTypesList = "";
    private String ExchangeDerivativeInstrumentsList = "";
    private String ExchangeOptionTypesList = "";
    /**
     * Kept separate from ExpiryDates; setting one leaves the other unchanged.
     */
    private String ExchangeExpiryDates = "";
    private String DTradingAccountExchangeList = "";
    private String ExpiryDates = "";
    /**
     * Static and not final, so an assignment anywhere replaces the value for every user of the
     * class.
     */
    public static String DERIVATIVE = "derivative";
    public static String EQUITY = "equity";
    /**
     * Fields keep their empty defaults until the setters are called.
     */
    public ExchangeAttributes() {
    }

    public String getETradingAccountExchangeList() {
        return ETradingAccountExchangeList;
    }

    /**
     * Any string is accepted, including null, which then makes the getter return null instead of
     * the empty default.
     */
    public void setETradingAccountExchangeList(String ETradingAccountExchangeList) {
        this.ETradingAccountExchangeList = ETradingAccountExchangeList;
    }

    public String getExchangeCurrencyList() {
        return ExchangeCurrencyList;
    }

    public void setExchangeCurrencyList(String ExchangeCurrencyList) {
        this.ExchangeCurrencyList = ExchangeCurrencyList;
    }

    public String getExchangeDeliveryTermsList() {
        return ExchangeDeliveryTermsList;
    }

    public void setExchangeDeliveryTermsList(String ExchangeDeliveryTermsList) {
        this.ExchangeDeliveryTermsList = ExchangeDeliveryTermsList;
    }

    public String getExchangeDerivativeInstrumentsList() {
        return ExchangeDerivativeInstrumentsList;
    }

    public void setExchangeDerivativeInstrumentsList(String ExchangeDerivativeInstrumentsList) {
        this.ExchangeDerivativeInstrumentsList = ExchangeDerivativeInstrumentsList;
    }

    /**
     * Returns only what setExchangeExpiryDates stored; getExpiryDates reads a different field.
     */
    public String getExchangeExpiryDates() {
        return ExchangeExpiryDates;
    }

    /**
     * Replaces the whole stored string; there is no append or merge.
     */
    public void setExchangeExpiryDates(String ExchangeExpiryDates) {
        this.ExchangeExpiryDates = ExchangeExpiryDates;
    }

    public String getExchangeMarketSegmentList() {
        return ExchangeMarketSegmentList;
    }

    public void setExchangeMarketSegmentList(String ExchangeMarketSegmentList) {
        this.ExchangeMarketSegmentList = ExchangeMarketSegmentList;
    }

    public String getExchangeOptionTypesList() {
        return ExchangeOptionTypesList;
    }

    public void setExchangeOptionTypesList(String ExchangeOptionTypesList) {
        this.ExchangeOptionTypesList = ExchangeOptionTypesList;
    }

    public String getExchangeOrderTypeList() {
        return ExchangeOrderTypeList;
    }

    public void setExchangeOrderTypeList(String ExchangeOrderTypeList) {
        this.ExchangeOrderTypeList = ExchangeOrderTypeList;
    }

    public String getExchangeProductTypesList() {
        return ExchangeProductTypesList;
    }

    public void setExchangeProductTypesList(String ExchangeProductTypesList) {
        this.ExchangeProductTypesList = ExchangeProductTypesList;
    }

    public String getExchangeTermsList() {
        return ExchangeTermsList;
    }

    public void setExchangeTermsList(String ExchangeTermsList) {
        this.ExchangeTermsList = ExchangeTermsList;
    }

    public String getExpiryDates() {
        return ExpiryDates;
    }

    public void setExpiryDates(String ExpiryDates) {
        this.ExpiryDates = ExpiryDates;
    }

    /**
     * Paired with ETradingAccountExchangeList but stored separately; no value is copied between
     * the two.
     */
    public String getDTradingAccountExchangeList() {
        return DTradingAccountExchangeList;
    }

    public void setDTradingAccountExchangeList(String DTradingAccountExchangeList) {
        this.DTradingAccountExchangeList = DTradingAccountExchangeList;
    }
   
}
