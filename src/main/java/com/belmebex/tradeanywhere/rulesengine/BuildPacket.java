/*
 * Frames a string as SOH, the length plus one, '^', then the string, and keeps an XOR checksum of
 * it in a static field shared by all instances.
 */
package com.belmebex.tradeanywhere.rulesengine;

public class BuildPacket
{

  private final char EWS_SOH='\u0019';
  public final char EWS_ETX='\u001a';

  private static char calcCrc = 0;

  private char calculateCrc(String bufferString)
  {
    char tmpCrc;
    char crc = 0;

    for (int i=0; i<bufferString.length(); i++)
    {
      tmpCrc = bufferString.charAt(i);
      crc = (char)(crc^tmpCrc);
    }
    return crc;
  }

  public String  formatPacket(String bufferString)
  {
	  
    String SendString=new String();
    if (bufferString == null) {
      return bufferString;
    }
    calcCrc = calculateCrc(bufferString);
    // The checksum is stored, not appended. For "AB", 0x41^0x42 = 3, which is at most ETX, so it
    // becomes 130.
    if (calcCrc <=EWS_ETX)
    {
      calcCrc +=127;
    }
  SendString=String.valueOf(EWS_SOH) + (bufferString.length()+1) + "^" + bufferString;
    return SendString;
  }

  public static char getCalcCrc() {
      return calcCrc;
    }

    public static void setCalcCrc(char calcCrc) {
      BuildPacket.calcCrc = calcCrc;
    }

}
