/*
 * Lets code test a field name and fetch that field's value into a Value.
 */
package com.belmebex.util.jparser;

public interface FieldsInterface  {
    public boolean isFieldSymbol(String Symbol);
    public void getFieldSymbol(String UMC,String Symbol,Value val);
}
