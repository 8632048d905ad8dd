/*
 * A Response subclass that keeps its own copies of the code, message and payload and overrides the
 * getters to return them. It adds bounds-checked array access, a keep-alive flag that
 * Connection.run skips, and a cached-row flag.
 */
package com.belmebex.tradeanywhere.tradingapi;

public class FTResponse extends Response {
	private boolean isAliveResponse = false;
	private int returnCode;
	private String returnMessage;
	private boolean isArray = false;
	private Object obj;
	private Object[] arrays;
	private boolean isCachedRow = false;

	public FTResponse(int returnCode, String returnMessage, Object obj, boolean isCacheRow) {
		super(returnCode, returnMessage, obj);
		this.returnCode = returnCode;
		this.returnMessage = returnMessage;
		this.obj = obj;
		// Both flags come from the same argument and have no setters, so isArrayValuesInside and
		// isCachedRow always agree.
		this.isArray = isCacheRow;
		this.isCachedRow = isCacheRow;
	}

	public int getErrorCode() {
		return returnCode;
	}

	public String getMessage() {
		return returnMessage;
	}

	public Object getObject() {
		return obj;
	}

	public boolean isArrayValuesInside() {
		return isArray;
	}

	/**
	 * Returns null instead of throwing for a negative index, an index past the end, or no array.
	 */
	public Object getArrayObject(int index) {
		if (arrays != null && index < arrays.length && index >= 0)
			return arrays[index];

		return null;
	}

	/**
	 * -1 means no array, which is distinct from an empty array's 0.
	 */
	public int getArrayCount() {
		return (arrays != null) ? arrays.length : -1;
	}

	public boolean isIsAliveResponse() {
		return isAliveResponse;
	}


	public void setIsAliveResponse(boolean isAliveResponse) {
		this.isAliveResponse = isAliveResponse;
	}

	/**
	 * Returns whether this response was built as a cached row.
	 * @return boolean
	 */
	public boolean isCachedRow () {
		return isCachedRow;
	}
}
