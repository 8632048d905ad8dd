/*
 * Parses one news message from a token stream into a fixed-size array of string fields and exposes
 * them by slot or by name. InterpretNews refills the same array on each call and returns this
 * object, so one NewsPacket holds only the latest message. The service number decides whether the
 * message is treated as full-text news or URL news. The named getters read fixed slots, so the
 * field count given at construction must cover the highest slot they use.
 */
package com.belmebex.broadcast.datafeed;

import java.util.StringTokenizer;

public class NewsPacket {

    private String[] currPacket;

    private int numOfFields;

    private boolean fullText;

    private DiagnosticInfo diagnostics;

    public NewsPacket(DiagnosticInfo diag, int numField) {
        this.numOfFields = numField;
        currPacket = new String[numOfFields];
        diagnostics = diag;
    }

    /**
     * Reads exactly currPacket.length values; running out of tokens throws into the catch and
     * returns null, leaving earlier slots with new values and later ones with the previous
     * message's.
     */
    public NewsPacket InterpretNews(StringTokenizer st, int serviceNumber) {
        if (st == null) {
            return null;
        }

        if (serviceNumber == FeedReader.FULLTEXTNEWS) {
            fullText = true;
            if (diagnostics != null) {
                diagnostics.newsPacketRecvd();
            }

        } else {
            fullText = false;
            if (diagnostics != null) {
                diagnostics.newsPacketRecvd();
            }
        }
        try {
            for (int i = 0; i < currPacket.length; i++) {
                String tmp = st.nextToken().trim();
                if (tmp.equalsIgnoreCase(FeedReader.PACKETDELIMITER) == false) {
                    // skip the delimiter following the value
                    st.nextToken();
                } else {
                    // A delimiter where a value was expected means an empty field, and no further
                    // token is consumed.
                    tmp = new String("");
                }
                currPacket[i] = tmp;
            }
        } catch (Exception e) {

            return null;
        }

        return this;
    }

    /**
     * Returns "" when the index is out of range or the slot is null.
     */
    public String getValues(int fieldIndex) {
        try {
            return (currPacket[fieldIndex].trim());
        } catch (Exception e) {

            return "";
        }
    }

    public String getValues(String fieldName) {
        //Date Field
        if (fieldName.equalsIgnoreCase("Date")) {
            return this.getDateTime();
        } else if (fieldName.equalsIgnoreCase("HeadLine")) {
            return this.getHeadLine();
        } else if (fieldName.equalsIgnoreCase("Category")) {
            return this.getCategory();
        } else if (fieldName.equalsIgnoreCase("Source")) {
            return this.getSource();
        } else if (fieldName.equalsIgnoreCase("URL")) {
            return this.getURL();
        } else if (fieldName.equalsIgnoreCase("FullText")) {
            return this.getFullText();
        }
        return "";
    }

    public String getNewsID() {
        return currPacket[1].trim();
    }

    /**
     * Joins slot 2 and the trimmed slot 3 with " : "; slot 2 is not trimmed.
     */
    public String getDateTime() {
        return currPacket[2] + " : " + currPacket[3].trim();
    }

    public String getHeadLine() {
        return currPacket[6].trim();
    }

    public String getSource() {
        return currPacket[4].trim();
    }

    public String getCategory() {
        return currPacket[5].trim();
    }

    public String getURL() {
        // URL news keeps its link in slot 7; full-text news returns a fixed message instead.
        if (fullText) {
            return (new String("No URL is Available"));
        }
        return (currPacket[7].trim());
    }

    public String getFullText() {
        if (!fullText) {
            return (new String("No Text Available"));
        }
        return (currPacket[9].trim());
    }

    public boolean isFullText() {
        return fullText;
    }

    public void setFullText(boolean fullText) {
    }

    /**
     * Reserved values 1 to 3 come from slots 9 to 11 and exist only for full-text news; any other
     * request returns null.
     */
    public String getReservedValues(int reserved) {
        if ((reserved == 1) && fullText) {
            return (currPacket[9].trim());
        } else if ((reserved == 2) && fullText) {
            return (currPacket[10].trim());
        } else if ((reserved == 3) && fullText) {
            return (currPacket[11].trim());
        }
        return null;
    }

    /**
     * Example: URL news with fields a, b and c gives the URLNEWS number followed by "^a^b^c^";
     * values are written untrimmed.
     */
    public String getOptimizedString() {
        String tmp = null;
        int newsType = FeedReader.FULLTEXTNEWS;
        if (!fullText) {
            newsType = FeedReader.URLNEWS;
        }
        tmp = String.valueOf(newsType);
        tmp += "^";
        for (int i = 0; i < currPacket.length; i++) {
            tmp += currPacket[i] + "^";
        }

        return tmp;
    }

}
