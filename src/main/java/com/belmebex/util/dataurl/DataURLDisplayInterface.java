/*
 * Callbacks through which DataURL reports progress and errors and asks for proxy credentials.
 */
package com.belmebex.util.dataurl;

public interface DataURLDisplayInterface
{

    /**
     * executeURL reads the user, password and domain from the filled settings; returning false
     * aborts the connection.
     */
    public abstract boolean getProxyData(ProxySettings proxysettings);

    public abstract void statusMessage(String s);

    public abstract void errorMessage(String s);
}
