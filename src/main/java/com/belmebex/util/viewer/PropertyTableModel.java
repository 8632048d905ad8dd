/*
 * Two-column table model of property names and values read from a configuration file through
 * IniReader. loadProperties copies the parameters into a TreeMap, so rows are added as DataRow
 * objects in sorted key order. Writing the value column also writes through to that map and to the
 * IniReader, which Main passes to the server and reads when saving. Column editability is held in
 * a static array shared by all instances.
 */
package com.belmebex.util.viewer;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.IniReader;
import com.belmebex.util.BelmebexLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import javax.swing.table.AbstractTableModel;

public class PropertyTableModel extends AbstractTableModel
{   
	private static BelmebexLogger belmebexLogger=BelmebexLoggerFactory.getBelmebexLogger(PropertyTableModel.class);
	private static final String[] COL_NAMES = {"Property Name", "Property Value"};
	  /**
	   * Both flags start false, so JTable edits neither column until setColumnEditable is called.
	   */
	  private static boolean[] COL_NAMES_EDITABLE = new boolean[2];
	  /**
	   * Sorted copy of the IniReader parameters; null until loadProperties runs, and setValueAt on
	   * column 1 needs it set.
	   */
	  private TreeMap params=null;
	  private List<DataRow> table = null;
	  /**
	   * Position for the next addEmptyRow; it only grows, so while rows are added only there it
	   * equals the row count.
	   */
	  private int index = 0;
	  private IniReader iniReader=null; 
	  
	  
	  public PropertyTableModel()
	  {
	    super();
	    table = new ArrayList<DataRow>();
	  }
	  
	  public String getColumnName(final int aColumn)
	  {
	    return COL_NAMES[aColumn];
	  }

	  /**
	   * Returns the static flag for columns 0 and 1; any other column prints a message and returns
	   * false.
	   */
	  public boolean isCellEditable(final int aRow, final int aColumn)
	  {
		   switch (aColumn)
		    {
		      case 0:
		      {
		    	  //returns true if column is editable false otherwise
		        return COL_NAMES_EDITABLE[aColumn];
		        
		      }
		      case 1:
		      {
		        return COL_NAMES_EDITABLE[aColumn];
		      }
		      default:
		      {
		        System.out.println("invalid index");
		        return false;
		      }
		    }
	  }

	  public Class getColumnClass(int aColumn)
	  {
		  return String.class;
	  }

	  /**
	   * Get the value for cell
	   * @param rowIndex the current row
	   * @param columnIndex the current column
	   * @return the value in cell
	   */
	  public Object getValueAt(final int rowIndex, final int columnIndex)
	  {
		  
	    // A row outside the list throws IndexOutOfBoundsException; a column other than 0 or 1
	    // yields a fresh placeholder Object.
	    DataRow dRow = table.get(rowIndex);
	    switch (columnIndex)
	    {
	      case 0:
	      {
	        return dRow.getKey();
	      }
	      case 1:
	      {
	        return dRow.getValue();
	      }
	      default:
	      {
	        return new Object();
	      }
	    }
	  }
	  
	  /**
	   * Returns the stored DataRow itself, so the edit dialog reads the live row.
	   */
	  public DataRow getRowAt(int index )
	  {
		  
		  DataRow dataRow=table.get(index);
		  return dataRow;
	  }

	  /**
	   * Modifies the value stored in the table
	   * @param aValue the new value.
	   * @param rowIndex the row containing the cell to modify.
	   * @param aColumnIndex the cells column.
	   */
	  public void setValueAt(final Object aValue, final int rowIndex,
									  final int aColumnIndex)
	  {
		  
	    DataRow dRow = table.get(rowIndex);
	    switch (aColumnIndex)
	    {
	      case 0:
	      {
	        dRow.setKey((String)aValue);
	        break;
	      }
	      case 1:
	      {
	    	 	
	    	  // Only keys already loaded from the file update params and IniReader; any other key
	    	  // changes just the row.
	    	  if(params.containsKey(dRow.getKey()))
	    	  {
	    		  params.put(dRow.getKey(),(String)aValue);
	    		  iniReader.setParameter(dRow.getKey(),aValue);
	    		
	    	  }
	    	 
	    	  dRow.setValue((String)aValue);
	    	  break;
	      }
	      default:
	      {
	        System.out.println("invalid index");
	      }
	    }
	    fireTableCellUpdated(rowIndex, aColumnIndex);
	  }
	  
	  
	  
	  public int getRowCount()
	  {
	    return table.size();
	  }

	  public int getColumnCount()
	  {
	    return COL_NAMES.length;
	  }

	  /**
	   * True only when the last row has a blank key and value after trimming; an empty table gives
	   * false.
	   */
	  public boolean hasEmptyRow()
	  {
	    if (table.size() == 0)
	    {
	      return false;
	    }
	    final DataRow dRow = table.get(table.size() - 1);
	    if (dRow.getKey().trim().equals("") && dRow.getValue().trim().equals(""))
	    {
	      return true;
	    }
	    else
	    {
	      return false;
	    }
	  }

	  
	  public void addEmptyRow()
	  {
	    // The insert event names the last row, which matches index only while every row comes
	    // through this method.
	    table.add(index++, new DataRow());
	    fireTableRowsInserted(table.size() - 1, table.size() - 1);
	  }
	  
	  /**
	   * Reads configFile with a new IniReader. If readIni returns false, the method returns and
	   * params and rows are left as they were; otherwise params is refilled and one row per key is
	   * appended. For example, parameters b=2 and a=1 give row 0 a=1 and row 1 b=2, because the
	   * TreeMap orders keys. Any exception is only logged at debug level.
	   */
	  public void loadProperties(String configFile)
	  {   int row=0;
		  try
		  {
		     
			  if(params==null)
			  {
				  params=new TreeMap();
		  	  
			  }   
		      
		      iniReader=new IniReader();
			  
			  if(!iniReader.readIni(configFile))
			  {	  
			    	return;   	
			  }
			  
			  params.clear();	  
		      params.putAll(iniReader.getParameters());
		      
		      for(Iterator iterator=params.keySet().iterator();iterator.hasNext();)
		      {
		    	  String key=(String)iterator.next();
		    	  String value=(String)params.get(key);
		    	  addEmptyRow();
		    	  // The key is set before the value so setValueAt on column 1 finds it in params;
		    	  // the loaded value is then also written back to the IniReader.
		    	  setValueAt(key,row,0);
		    	  setValueAt(value,row++,1);
		      }
		      
		  }catch(Exception ex){belmebexLogger.debug(ex.getLocalizedMessage());}
	  }
	  
	  public IniReader getIniReader()
	  {
		  return iniReader;
	  }
	  public void setIniReader(IniReader iniReader)
	  {
		  this.iniReader=iniReader;
	  }
	  /**
	   * Changes the static flag for every instance; a column outside 0..1 throws
	   * ArrayIndexOutOfBoundsException.
	   */
	  public void setColumnEditable(int column,boolean flag) throws ArrayIndexOutOfBoundsException
	  {
		  COL_NAMES_EDITABLE[column]=flag;
		  
	  }
	  
	
}
