/*
 * Parses a binary time-series file into public fields, then rescales record values for the bonus,
 * split and rights adjustments the file lists. readTSDFile reads the whole file into memory and
 * reads it in a fixed order: header, a 64-slot adjustment table, counts, field descriptors,
 * name/value attributes, then numRecords rows of numFields doubles. doAdjustments runs only after
 * a complete read and changes dataRecords in place. getRecords and printTSDProperties then read
 * that adjusted state. adjustments and attributesList are never reset, so a second read on the
 * same instance adds to them.
 */
package com.belmebex.util.tsdfiles;

import com.belmebex.tradeanywhere.exchanges.BelmebexInputStream;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class TSDFile {
  public short fileVersion;
  public short headerLength;
  public String symbol;
  public String securityName;
  public short interval;
  public double startDate;
  public double endDate;
  public double startTime;
  public double endTime;
  public short numAdjustments;
  public int numRecords;
  public short numFields;
  public short numAttributes;
  public char periodicity;
  public String source;
  public byte dateField;
  public short BLOBSize;
  public double[][] dataRecords;
  /**
   * Holds only the non-empty adjustment slots, in file order. doAdjustments and printTSDProperties
   * index it up to numAdjustments, not up to its size.
   */
  public List adjustments = new ArrayList();
  /**
   * Keys are attribute names in upper case. A repeated name keeps the last value read.
   */
  public Hashtable attributesList = new Hashtable();
  public TSDFieldInfo[] fieldsList = null;
  public String errMsg = null;

  /**
   * Returns false and sets errMsg on any read failure; fields read before the failure keep their
   * values. swapMode is passed straight to BelmebexInputStream.
   */
  public boolean readTSDFile(String fileName, int swapMode) {
    try {
      FileInputStream fis = new FileInputStream(fileName);
      // The buffer is sized from available() and filled by one read. All later parsing works on
      // this in-memory copy.
      byte[] fBuffer = new byte[fis.available()];
      int i;
      fis.read(fBuffer);
      fis.close();
      ByteArrayInputStream bis = new ByteArrayInputStream(fBuffer);
      BelmebexInputStream in = new BelmebexInputStream(bis, swapMode);
      fileVersion = in.readShort();
      headerLength = in.readShort();
      int termIdx;
      // Text fields have a fixed width and end at the first zero byte. The 16 bytes "ABC" followed
      // by thirteen zeros give "ABC"; with no zero byte, all 16 characters are kept. Bytes are
      // decoded with the platform default charset.
      byte[] buffer = new byte[16];
      in.read(buffer);
      symbol = new String(buffer);
      if ((termIdx = symbol.indexOf(0)) != -1) {
        symbol = symbol.substring(0, termIdx);
      }
      buffer = new byte[50];
      in.read(buffer);
      securityName = new String(buffer);
      if ((termIdx = securityName.indexOf(0)) != -1) {
        securityName = securityName.substring(0, termIdx);
      }
      interval = in.readShort();
      startDate = in.readDouble();
      endDate = in.readDouble();
      startTime = in.readDouble();
      endTime = in.readDouble();
      numRecords = in.readInt();
      // There are always 64 slots of four doubles and a type byte each, whatever numAdjustments
      // says. That is 33 bytes per slot and 2112 bytes in all, and they are consumed even when
      // empty.
      for (i = 0; i < 64; i++) {
        double xDate = in.readDouble();
        double issuePrice = in.readDouble();
        double ratioA = in.readDouble();
        double ratioB = in.readDouble();
        byte adjType = in.readByte();
        if (adjType == 0)
          continue;
        adjustments.add(new TSDAdjustment(xDate, issuePrice, ratioA, ratioB, adjType));
      }
      // Counts are single signed bytes widened with their sign, so a stored byte 0xC8 becomes -56,
      // not 200.
      numAdjustments = new Byte(in.readByte()).shortValue();
      numFields = new Byte(in.readByte()).shortValue();
      numAttributes = new Byte(in.readByte()).shortValue();
      periodicity = (char) in.readByte();
      buffer = new byte[16];
      in.read(buffer);
      source = new String(buffer);
      if ((termIdx = source.indexOf(0)) != -1) {
        source = source.substring(0, termIdx);
      }
      // Index into each record of the field that holds its date. doAdjustments and getRecords
      // compare against this field.
      dateField = in.readByte();
      BLOBSize = new Byte(in.readByte()).shortValue();
      // Each descriptor is a 16-byte name, one flag byte (any nonzero value means adjustable) and
      // one type byte.
      fieldsList = new TSDFieldInfo[numFields];
      for (i = 0; i < numFields; i++) {
        buffer = new byte[16];
        in.read(buffer);
        String name = new String(buffer);
        if ((termIdx = name.indexOf(0)) != -1) {
          name = name.substring(0, termIdx);
        }
        byte tmp = in.readByte();
        boolean isadjustable = tmp != 0;
        byte fldType = in.readByte();
        fieldsList[i] = new TSDFieldInfo(name, isadjustable, fldType);
      }

      // Each attribute is a 16-byte name and a 128-byte value, both cut at the first zero byte.
      for (i = 0; i < numAttributes; i++) {
        buffer = new byte[16];
        in.read(buffer);
        String name = new String(buffer);
        if ((termIdx = name.indexOf(0)) != -1) {
          name = name.substring(0, termIdx);
        }
        buffer = new byte[128];
        in.read(buffer);
        String value = new String(buffer);
        if ((termIdx = value.indexOf(0)) != -1) {
          value = value.substring(0, termIdx);
        }
        attributesList.put(name.toUpperCase(), value);
      }
      // Record values are stored in field order, so dataRecords[i][j] is described by
      // fieldsList[j].
      dataRecords = new double[numRecords][];
      for (i = 0; i < numRecords; i++) {
        double[] data = new double[numFields];
        for (int j = 0; j < numFields; j++) {
          data[j] = in.readDouble();
        }
        dataRecords[i] = data;
        // Each record is followed by BLOBSize shorts. Reading them keeps the stream positioned at
        // the start of the next record.
        if (BLOBSize > 0) {
          short[] buff = new short[BLOBSize];
          for (int j = 0; j < BLOBSize; j++) {
            buff[j] = in.readShort();
          }
        }
      }
      bis.close();
      in.close();
    }
    catch (Exception e) {
      errMsg = new StringBuilder("Unable to read file ")
          .append(fileName)
          .append(". ")
          .append(e.getLocalizedMessage()).toString();
      return false;
    }
    // Runs outside the try block. A failed read returns before any record is rescaled.
    doAdjustments();
    return true;
  }

  /**
   * Applies the first numAdjustments adjustments in list order, so their effects compound. Each
   * pass walks records from the start and stops at the first record dated on or after xDate, which
   * assumes records are in ascending date order. Only fields flagged adjustable change.
   */
  private void doAdjustments() {
    for (int adjIdx = 0; adjIdx < numAdjustments; adjIdx++) {
      TSDAdjustment adj = (TSDAdjustment) adjustments.get(adjIdx);
      for (int recIdx = 0; recIdx < dataRecords.length; recIdx++) {
        double[] data = dataRecords[recIdx];
        if (data[dateField] >= adj.xDate) {
          break;
        }
        for (int fieldIdx = 0; fieldIdx < numFields; fieldIdx++) {
          if (fieldsList[fieldIdx].isAdjustable) {
            if (adj.adjType == 66 // Bonus Issue
            || adj.adjType == 83) { // Stock Split
              // Bonus and split scale by ratioB/(ratioA+ratioB). With ratioA 1 and ratioB 2, a
              // value of 30 becomes 2*30/3 = 20.
              data[fieldIdx] = adj.ratioB * data[fieldIdx] / (adj.ratioA + adj.ratioB);
              continue;
            }
            // A rights issue averages the issue price into the value. With ratioA 1, ratioB 4,
            // issuePrice 10 and a value of 20, the result is (10+80)/5 = 18. Any other type code
            // leaves the record unchanged.
            if (adj.adjType == 82) { //Right's Issue
              data[fieldIdx] = ((adj.ratioA * adj.issuePrice) + (adj.ratioB * data[fieldIdx])) / (adj.ratioA + adj.ratioB);
            }
          }
        }
      }
    }
  }

  /**
   * Builds comma-separated text with one line per record. A record is included only if its date
   * field is greater than startDate, greater than 19000000.0 and no greater than 21000101.0.
   */
  public String getRecords(double startDate) {
    StringBuffer retValue = new StringBuffer("");
    NumberFormat nf = NumberFormat.getInstance(Locale.US);
    // Grouping is off so numbers contain no separators that would collide with the comma
    // delimiter; a fixed locale keeps the decimal mark a period.
    nf.setGroupingUsed(false);
    // Values are rounded to at most four decimals, so 12.34567 prints as 12.3457 and 2.5 prints as
    // 2.5.
    nf.setMaximumFractionDigits(4);
    for (int i = 0; i < numRecords; i++) {
      double[] fldValues = dataRecords[i];
      if (fldValues[dateField] <= startDate || fldValues[dateField] <= 19000000.0 || fldValues[dateField] > 21000101.0) continue;
      for (int j = 0; j < numFields; j++) {
        switch (fieldsList[j].type) {
          case TSDFieldInfo.DOUBLE:
            retValue.append(nf.format(fldValues[j]));
            break;
          case TSDFieldInfo.LONG:
            // LONG and DATETIME values are cast, which truncates toward zero: 1500.9 prints as
            // 1500.
            retValue.append((long) fldValues[j]);
            break;
          case TSDFieldInfo.DATETIME:
            retValue.append((long) fldValues[j]);
            break;
        }
        // There is no comma after the last field, and every included record ends with a newline,
        // including the last one.
        if (j < numFields - 1) {
          retValue.append(",");
        }
      }
      retValue.append("\n");
    }
    return retValue.toString();
  }

  /**
   * Writes the header, the adjustment entries and the field descriptors to standard output. Start
   * and end dates are truncated to whole numbers.
   */
  public void printTSDProperties() {
    System.out.println(new StringBuilder("FileVersion: ").append(fileVersion).toString());
    System.out.println(new StringBuilder("Header Length: ").append(headerLength).toString());
    System.out.println(new StringBuilder("Symbol: ").append(symbol).toString());
    System.out.println(new StringBuilder("SecurityName: ").append(securityName).toString());
    System.out.println(new StringBuilder("StartDate: ").append((long) startDate).toString());
    System.out.println(new StringBuilder("EndDate: ").append((long) endDate).toString());
    System.out.println(new StringBuilder("BLOBSize: ").append(BLOBSize).toString());
    System.out.println(new StringBuilder("numAdjustments: ").append(numAdjustments).toString());
    System.out.println(new StringBuilder("numRecords: ").append(numRecords).toString());
    System.out.println(new StringBuilder("numFields: ").append(numFields).toString());
    if (numAdjustments > 0) {
      System.out.println("Adjustments Info:");
      for (int i = 0; i < numAdjustments; i++) {
        TSDAdjustment adj = (TSDAdjustment) adjustments.get(i);
        System.out.println(new StringBuilder("Adj ").append(i).append(" : ").append(adj.toString()).toString());
      }
    }
    System.out.println("Fields Info:");
    for (int i = 0; i < numFields; i++) {
      System.out.println(new StringBuilder("fieldInfo:  ").append(i).append(" : ").append(fieldsList[i].toString()).toString());
    }
  }
}
