/*
 * Sends byte messages as UDP datagrams to one address and port fixed at construction, framing each
 * one between the EWS_SOH and EWS_ETX bytes. Send failures are swallowed, and every 25th
 * successful send prints a running count.
 */
package com.belmebex.broadcast.datafeed;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class JFDPacket {

    private DatagramSocket dSocket = null;

    private DatagramPacket dPacket = null;

    private InetAddress outputIP = null;

    private int outputPort = 0;

    private int packetCount = 0;

    public final char EWS_ETX = 0X1A;

    private final char EWS_SOH = 0X19;

    public JFDPacket(String ipAddress, String port) throws Exception {
        if ((ipAddress == null) || (port == null)) {
            throw new Exception("Output Parameters not Set");
        }

        dSocket = new DatagramSocket();
        outputIP = InetAddress.getByName(ipAddress);
        // A port that is not a number throws NumberFormatException, and an unresolvable host
        // throws from getByName; both propagate out of the constructor.
        outputPort = new Integer(port).intValue();
    }

    public void sendPacket(byte[] packet, String group) {
        byte[] b = (byte[]) null;
        String packetString = null;

        try {
            if ((packet == null) || (packet.length < 1)) {
                return;
            }
            if (group == null) {
                group = "*";
            }
            //Add SOH to the Head of the Packet and EOT in End.
            packetString = new String(packet).trim();
            // Example: packet "ABC " trims to "ABC", giving five bytes: the start byte, A, B, C
            // and the end byte. The getBytes call keeps only the low eight bits of each char.
            b = new byte[packetString.length() + 2];
            //Add SOH at the Begining of the Packet
            b[0] = (byte) EWS_SOH;
            //Add Packet After Byte[0]
            packetString.getBytes(0, packetString.length(), b, 1);
            //Add EOT at end of packet
            b[b.length - 1] = (byte) EWS_ETX;
            //Create a Datagram Packet
            dPacket = new DatagramPacket(b, b.length);
            dPacket.setAddress(outputIP);
            dPacket.setPort(outputPort);

            // Any exception here, including one from send, is caught and dropped, so packetCount
            // counts only datagrams handed to the socket.
            dSocket.send(dPacket);
            packetCount++;
            if ((packetCount % 25) == 0) {
                System.out.println(packetCount + " Packets Send");
            }
        } catch (Exception e) {
        }
    }
}
