/*
 * Describes one column of a data file: its name, whether adjustments may rescale it, and a type
 * code that controls how TSDFile.getRecords writes its values.
 */
package com.belmebex.util.tsdfiles;

public class TSDFieldInfo {
  /**
   * Values matched against type in getRecords. An unknown code makes that column print as empty
   * text.
   */
  public static final byte DOUBLE = 0;
  public static final byte LONG = 1;
  public static final byte DATETIME = 2;
  public String name;
  public boolean isAdjustable;
  public byte type;

  public TSDFieldInfo() {

  }

  public TSDFieldInfo(String name, boolean adjustable, byte type) {
    this.name = name;
    isAdjustable = adjustable;
    this.type = type;
  }

  public String toString() {
    StringBuilder retValue = new StringBuilder("Name: ");
    retValue.append(name);
    retValue.append(", isAdjustable: ");
    retValue.append(isAdjustable);
    retValue.append(", type: ");
    retValue.append(type);
    return retValue.toString();
  }
}
