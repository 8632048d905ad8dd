/*
 * Serializable result carrying a return code, a message and either one object or an array of
 * objects, plus a flag that marks keep-alive responses.
 */
package com.belmebex.tradeanywhere.tradingapi;

import java.io.Serializable;

public class Response implements Serializable {

	private boolean isAliveResponse = false;
    private int returnCode;
    private String returnMessage;
    private boolean isArray = false;
    private Object  obj;
    private Object[] arrays;

    public Response(int returnCode,String returnMessage,Object alert ) {

        this.returnCode = returnCode;
        this.returnMessage = returnMessage;
        obj = alert;
        isArray = false;

    }

    /**
     * A null array leaves isArray false and arrays null; getArrayCount then returns -1.
     */
    public Response( int returnCode,String returnMessage,Object[] alert ) {

        this.returnCode = returnCode;
        this.returnMessage = returnMessage;
        if( alert != null ) {
            this.arrays = alert;
            isArray = true;
        }


    }

    public int getErrorCode(){
        return this.returnCode;
    }

    public String getMessage(){
        return this.returnMessage;
    }

    public Object getObject(){
        return this.obj;
    }

    public boolean isArrayValuesInside(){
        return this.isArray;
    }

    /**
     * Requires a non-null array, so check isArrayValuesInside first. An index outside 0 to
     * length-1 returns null, e.g. index 3 on a 3-element array.
     */
    public Object getArrayObject( int i ) {
        if(   i < arrays.length && i >=0  )
            return arrays[ i ];
        else
            return null;
    }

    public int getArrayCount(){
         return arrays!=null?arrays.length:-1;
    }

	public boolean isIsAliveResponse() {
		return isAliveResponse;
	}

	public void setIsAliveResponse(boolean isAliveResponse) {
		this.isAliveResponse = isAliveResponse;
	}
}
