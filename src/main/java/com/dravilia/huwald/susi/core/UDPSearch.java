/*
 * Finds devices on the local network by broadcasting one request datagram to UDP port 6522 and
 * collecting the replies that arrive within about half a second. The whole search runs in the
 * constructor, which blocks until it ends, so results is complete once the object exists. If
 * resolving the address or setting up or sending on the socket fails, the error is printed and
 * results stays empty.
 */
package com.dravilia.huwald.susi.core;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

public class UDPSearch {

    private static final String TAGUDP = "MOP_UDP";
    private static final int CPORT = 6522;

    public static class SQF_UDP_struct{
        public final String ip_address;
        public final String serial;

        /**
         * Reads the address from the four bytes at offsets 29 to 32 and the serial from the nine
         * bytes at 47 to 55, one byte per character. The 256-byte reply buffer passed here keeps
         * these ranges in bounds.
         */
        SQF_UDP_struct(byte[] aInput) {
            //ip address 29,30,31,32
            //Serial 47ff
            ip_address = byteToIPstr(Arrays.copyOfRange(aInput,29,33));
            serial = new String(Arrays.copyOfRange(aInput, 47, 56), StandardCharsets.ISO_8859_1);
        }

        private String byteToIPstr(byte[] aInput){
            StringBuilder address_str = new StringBuilder();
            for (int i = 0; i < 4; i++) {
                // Masking turns the signed byte into 0 to 255, e.g. -64 becomes 192; each octet
                // gets a leading dot, and substring(1) drops the first one.
                int t = aInput[i] & 0xFF;
                address_str.append(".").append(t);
            }
            return address_str.substring(1);
        }
    }

    //List of search found devices
    public final ArrayList<SQF_UDP_struct> results;

    public UDPSearch(ArrayList<String> registeredIDs){

        Log.i(TAGUDP,"create");
        InetAddress BCAddress;
        results = new ArrayList<>();             // Create results ArrayList

        // find the BROADCAST IP address
        try {
            // the setting "udpsearch.address" points the search elsewhere (runs and tests here: 127.0.0.1)
            BCAddress =  InetAddress.getByName(System.getProperty("udpsearch.address", "255.255.255.255"));  //use INADDR_BROADCAST
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return;
        }
        if (null != BCAddress) {

            String dataString = "MopL\u00fcbeck_DevInfo******5A";

            // ISO-8859-1 encodes each character of the request as a single byte.
            DatagramPacket lcSndData = new DatagramPacket(dataString.getBytes(StandardCharsets.ISO_8859_1),dataString.getBytes(StandardCharsets.ISO_8859_1).length,BCAddress,CPORT);

            byte[] lcByte = new byte[256];
            DatagramPacket lcRcvData = new DatagramPacket(lcByte, lcByte.length);

            DatagramSocket lcUDPSocket;
            try {
                lcUDPSocket = new DatagramSocket();
                lcUDPSocket.setBroadcast(true);
                lcUDPSocket.setSoTimeout(500);
                try {
                    lcUDPSocket.send(lcSndData);
                    // The deadline is checked only between receives, and each receive can wait its
                    // own 500 ms timeout, so the search may last up to about a second; a timeout
                    // throws and ends the loop.
                    long lcTimeout = System.currentTimeMillis() + 500;
                    while (System.currentTimeMillis() <=lcTimeout) {
                        try {
                            lcUDPSocket.receive(lcRcvData);                 //BLOCKED! AWAITS RESPONSE/TIMEOUT
                        } catch (IOException e) {
                            break;
                        }
                        Log.i(TAGUDP, "rcv:" + new String(lcRcvData.getData(), StandardCharsets.ISO_8859_1));
                        SQF_UDP_struct lcPacket = new SQF_UDP_struct(lcRcvData.getData());
                        // Devices already registered (by serial) are skipped; a device answering
                        // twice in one search is added twice.
                        if (!registeredIDs.contains(lcPacket.serial.trim())) {
                            results.add(lcPacket);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                finally {
                    //Cleanup:
                    lcUDPSocket.close();
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
    }
}
