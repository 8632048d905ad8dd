/*
 * Declares the data-source contract: open the database and dataset, report row and column counts
 * and field names, move a record cursor, and read field values by column number or name. It also
 * covers sorting, filtering, closing, and supplying and handling column and row menus.
 */
package com.belmebex.ui.datagrid;

import java.util.List;

/**
    *    This interface must be implemented by the developer with
    *    methods and functions to retrieve database information. 
    */

public interface DataInterface {
  /**
   * Sort order codes for the sortOrder argument of sort.
   */
  public  static final int  NOSORT     = 0;
  public  static final int  ASCENDING  = 1;
  public  static final int  DESCENDING = 2;

  public void openDB();
  public void openDataset();
  public int  getNumberOfRows ();
  public int  getNumberOfColumns ();
  public List getFieldnames ();
  public String fieldValue (int fno);
  public String fieldValue (String fname);
  public void moveNext();
  public void movePrev();
  public void moveEnd() ;
  public void moveHome();
  public void moveNext(int cnt);
  public void movePrev(int cnt);
  public boolean BOF();
  public boolean EOF();
  public void setRowAttributes(int cnt);
  public void sort(String fname, int sortOrder);
  public void filterData(List alist, List blist);
  public void closeDataset();
  public void closeRecordset();
  public String[] getColumnMenu(int col);
  public String[] getRowMenu(int row);
  
  public void selectColumnMenu(String item, int col);
  public void selectRowMenu(String item, int row);
}
