/*
 * Request contract implemented by Login and Report: setValues and getParamString.
 */
package com.belmebex.tradeanywhere.tradingapi;

public interface RequestInterface {

    public Response setValues( String valuesList );

    public String getParamString();

}
