package com.belmebex.ui.scrollingticker;

import java.util.HashMap;

/*Class providing a hashmap to store the values corresponding to a particular column*/
public class BELMEBEXTableRecord {

    private HashMap<String, String> dataMap = null;

    public BELMEBEXTableRecord(){
        dataMap = new HashMap<String, String>();
    }

    /*
    * Sets the given value to a column identified by columnName
    */

    public void setValue(String columnName, String data){
        dataMap.put(columnName, data);
    }

    /*
     * Returns the value corresponding to the column identified by its columnName
     */
    public String getValue(String columnName){

        // A null or blank column name yields "" rather than looking up the map.
        if(columnName==null || columnName.trim().equalsIgnoreCase(""))
            return "";

        String dataValue = dataMap.get(columnName);

        if(dataValue==null || dataValue.trim().equalsIgnoreCase(""))
            return "";

        // Stored text is kept as given, but reads come back trimmed and upper-cased, so "abc " set
        // in a cell reads back as "ABC"; missing or blank values read as "".
        return dataValue.trim().toUpperCase();
    }
}
