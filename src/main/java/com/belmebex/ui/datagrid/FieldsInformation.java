package com.belmebex.ui.datagrid;

/**
* This is a wrapper class that collects field-name, type and size of a 
* dataset table column.
*
*@see		    com.belmebex.ui.datagrid.DataInterface
*
*/  

public final class FieldsInformation {

	private String fieldName = null;
	private String fieldType = null;
	private String fieldSize = null;
	
	/**
	 * All three values are kept as strings, including type and size.
	 */
	public FieldsInformation(String fieldName, String fieldType,
			String fieldSize) {
		super();
		this.fieldName = fieldName;
		this.fieldType = fieldType;
		this.fieldSize = fieldSize;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getFieldType() {
		return fieldType;
	}

	public String getFieldSize() {
		return fieldSize;
	}

	@Override
	public String toString() {		
		return 
		new StringBuilder(String.valueOf(this.fieldName)).append(", ")
		.append(this.fieldType).
		append(", ").append(this.fieldSize).toString();
	}	
}
