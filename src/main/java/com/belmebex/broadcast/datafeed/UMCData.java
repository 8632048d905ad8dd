/*
 * Holds one instrument's identity for a data source. Source number and name, scrip code and UMC
 * come from the constructor. A flag, an SID and the latest quote and market-depth packets are
 * attached later through setters. Each method only reads or replaces one field.
 */
package com.belmebex.broadcast.datafeed;

public class UMCData {

    private int sourceNumber = Integer.MAX_VALUE;
    private String sourceName = null;
    private String scripCode = null;
    private String UMC = null;
    private boolean FANDO = false;
    // to hold sid and packet data
    private String sID = null;
    private QuotePacket qp = null;
    private MDepthPacket mp = null;

    public UMCData(int sourceNumber, String sourceName, String scripCode, String UMC, String shortName, String longName) {
        this.sourceNumber = sourceNumber;
        this.sourceName = sourceName;
        this.scripCode = scripCode;
        this.UMC = UMC;

    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getScripCode() {
        return scripCode;
    }

    public void setScripCode(String scripCode) {
        this.scripCode = scripCode;
    }

    public String getUMC() {
        return UMC;
    }

    public void setUMC(String umc) {
        UMC = umc;
    }

    public boolean isFANDO() {
        return FANDO;
    }

    public void setFANDO(boolean fando) {
        FANDO = fando;
    }

    public String getSID() {
        return sID;
    }

    /**
     * QuotePacket.getOptimizedString accepts such an SID and, when it is not null, writes it after
     * the date and scrip code.
     */
    public void setSID(String sid) {
        sID = sid;
    }

    public QuotePacket getQp() {
        return qp;
    }

    public void setQp(QuotePacket qp) {
        this.qp = qp;
    }

    public MDepthPacket getMp() {
        return mp;
    }

    public void setMp(MDepthPacket mp) {
        this.mp = mp;
    }

    public int getSourceNumber() {
        return sourceNumber;
    }

    public void setSourceNumber(int sourceNumber) {
        this.sourceNumber = sourceNumber;
    }
}
