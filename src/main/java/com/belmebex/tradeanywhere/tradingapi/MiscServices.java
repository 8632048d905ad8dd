/*
 * Result holder for miscellaneous service requests. It extends Report but declares its own private
 * fields with the same names, so the methods redefined here read and write these copies, while
 * Report's report name and type accessors still use Report's fields. processResultSet fills column
 * names and string rows from a JDBC ResultSet and splits the rows into chunks kept in tempList.
 * The row and column getters then read the last chunk and the column names. A failed load sets
 * resultList to null, which the getters treat as an error state.
 */
package com.belmebex.tradeanywhere.tradingapi;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

public  abstract  class MiscServices extends Report implements RequestInterface,Serializable {
    private int errorCode;
    private String serviceName;
    private String message;
    private String serviceType;
    private boolean dloadCompleted = false;
    private int totalNoOfRecords =0;
    private int lastNoOfRecord =0;

    /**
     * common container used for all modules
     * to return the result list.
     */
    private List resultList = new ArrayList();
    /**
     * column list used to get the column name.
     */
    private List columnList = new ArrayList();

    /**
     * Chunks built by processResultSet, each one a list of rows; null until that method runs.
     */
    private List tempList;

    public MiscServices() {
    }

    public void setServiceName(String repName) {
        this.serviceName = repName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public abstract Response setValues( String valuesList );

    public abstract String getParamString();

    /**
     * Column names are appended, not replaced, so a second call on the same object adds the names
     * again; rows and totalNoOfRecords also build on their existing values.
     */
    public boolean processResultSet(ResultSet rs ) {
            int i = 0;
            int j = 0;
            List tmpList = null;
            try{
                   ResultSetMetaData rMetaData = rs.getMetaData();
                   int columnCount = rMetaData.getColumnCount();

                   for( i = 1 ; i <= columnCount ; i++ ){
                          // JDBC columns start at 1, so columnList index 0 holds column 1.
                          columnList.add( rMetaData.getColumnName( i ) );
                   }
                   tempList = new ArrayList();
                   while( rs.next() ) {

                          tmpList = new ArrayList();
                          for( i = 1 ; i <= columnCount ; i++ ){
                                 // Cells are read as strings; an SQL NULL stays null here, and
                                 // getValue later turns it into "".
                                 tmpList.add( rs.getString( i) );
                          }

                          resultList.add( tmpList );
                          // Chunk trace: j is 50 right after the 51st row is added, so the first
                          // chunk holds 51 rows. After the reset, j becomes 1 and each later chunk
                          // holds 50 rows (rows 52 to 101, and so on).
                          if(j==50)
                          {
                              tempList.add(resultList);
                              resultList =new ArrayList();
                              j=0;
                          }
                          j++;
                          totalNoOfRecords++;
                    }
                    // The final chunk is added even when it is empty; for example, exactly 51 rows
                    // gives one full chunk and one empty one. resultList is left pointing at that
                    // last chunk.
                    tempList.add(resultList);
                    rs.close();
            }
            catch(Exception e) {
                   // Failure state: errorCode becomes Integer.MAX_VALUE and resultList becomes
                   // null, which the getters below report.
                   errorCode = Integer.MAX_VALUE;
                   message = e.getLocalizedMessage();
                   resultList = null;
                    return false;
            }
            return true;
    }

    /**
     * Counts only the rows of the current chunk, not totalNoOfRecords; after a failed load it
     * returns Integer.MAX_VALUE.
     */
    public int getNumberOfRows(){
            if( resultList == null ) return  Integer.MAX_VALUE ;

            return resultList.size();
    }

    public int getNumberOfColumns() {
            if( resultList == null ) return  Integer.MAX_VALUE ;

            return columnList.size();
    }

    /**
     * colNo is zero-based, one less than the JDBC column index.
     */
    public String getColumnName( int colNo ) {
            if( resultList == null ) return null;

            return ( String )columnList.get( colNo );
    }

    /**
     * rowNo indexes the current chunk; an index out of range throws from List.get.
     */
    public String getValue( int rowNo , int colNo ){
            String tmp = null;
            List row = null;
            if( resultList == null ) return null ;

            row = ( List )resultList.get( rowNo );
            tmp = ( String )row.get( colNo) ;
            if( tmp == null )  return "" ;
            else return tmp;
    }

    public int getErrorCode(){
            return errorCode;
    }

    public String getMessage() {
            return message;
    }

    public boolean isDownloadComplete(){
            return dloadCompleted;
    }

    /**
     * Only sets the flag; setDloadCompleted can clear it again.
     */
    public void setDownloadComplete(){
            dloadCompleted = true;
    }

    public void setTotalNoOfRecords(int record){
        this.totalNoOfRecords=record;

    }

    public int getTotalNoOfRecords(){
        return this.totalNoOfRecords;
    }

    /**
     * Writes the same field as setLastNoOfRecord.
     */
    public void setLastRecord(int record){
        this.lastNoOfRecord=record;
    }

    public int getLastRecord(){
        return this.lastNoOfRecord;
    }

    /**
     * @param errorCode the errorCode to set
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * @return the serviceType
     */
    public String getServiceType() {
        return serviceType;
    }

    /**
     * @param serviceType the serviceType to set
     */
    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    /**
     * @param message the message to set
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * @return the dloadCompleted
     */
    public boolean isDloadCompleted() {
        return dloadCompleted;
    }

    /**
     * @param dloadCompleted the dloadCompleted to set
     */
    public void setDloadCompleted(boolean dloadCompleted) {
        this.dloadCompleted = dloadCompleted;
    }

    /**
     * @return the lastNoOfRecord
     */
    public int getLastNoOfRecord() {
        return lastNoOfRecord;
    }

    /**
     * @param lastNoOfRecord the lastNoOfRecord to set
     */
    public void setLastNoOfRecord(int lastNoOfRecord) {
        this.lastNoOfRecord = lastNoOfRecord;
    }

    /**
     * @return the resultList
     */
    public List getResultList() {
        return resultList;
    }

    /**
     * @param resultList the resultList to set
     */
    public void setResultList(List resultList) {
        this.resultList = resultList;
    }

    /**
     * @return the columnList
     */
    public List getColumnList() {
        return columnList;
    }

    /**
     * @param columnList the columnList to set
     */
    public void setColumnList(List columnList) {
        this.columnList = columnList;
    }

    /**
     * @return the tempList
     */
    public List getTempList() {
        return tempList;
    }

    /**
     * @param tempList the tempList to set
     */
    public void setTempList(List tempList) {
        this.tempList = tempList;
    }

}
