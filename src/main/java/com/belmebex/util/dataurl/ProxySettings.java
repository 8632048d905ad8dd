package com.belmebex.util.dataurl;

/**
 * The proxy credentials that a DataURLDisplayInterface hands back when a proxy asks for them.
 */
public class ProxySettings {
    /**
     * All three start null and are stored exactly as given, with no checks; the getter is spelled
     * getUserID, the setter setUserId.
     */
    private String userId;
    private String password;
    private String domain;

    public String getUserID() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
