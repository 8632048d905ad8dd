package com.belmebex.util.viewer;

/**
 * One row of the Configure tab: a property name and its value. Both start as "" so that an empty
 * row can be recognised by PropertyTableModel.hasEmptyRow.
 */
public class DataRow
{
	/**
	 * Because both start as "" rather than null, the getters return null only if a setter was
	 * given null.
	 */
	private String key = "";
	private String value = "";

	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
