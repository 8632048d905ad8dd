/*
 * Holds one adjustment entry read by TSDFile: the date it takes effect, an issue price, two ratios
 * and a type code, plus a one-line text form used when the file's properties are printed.
 */
package com.belmebex.util.tsdfiles;

public class TSDAdjustment {
  public double xDate;
  public double issuePrice;
  public double ratioA;
  public double ratioB;
  /**
   * A value of 0 marks an empty slot that TSDFile skips. TSDFile scales prices for 66 and 83 and
   * blends them with issuePrice for 82.
   */
  public byte adjType;

  public TSDAdjustment(double xDate, double issuePrice, double ratioA, double ratioB, byte adjType) {
    this.xDate = xDate;
    this.issuePrice = issuePrice;
    this.ratioA = ratioA;
    this.ratioB = ratioB;
    this.adjType = adjType;
  }

  public String toString() {
    StringBuilder retValue = new StringBuilder("xDate: ");
    retValue.append(xDate);
    retValue.append(", Type: ");
    retValue.append(adjType);
    retValue.append(", ratioA: ");
    retValue.append(ratioA);
    retValue.append(", ratioB: ");
    retValue.append(ratioB);
    retValue.append(", issuePrice: ");
    retValue.append(issuePrice);
    return retValue.toString();
  }
}
