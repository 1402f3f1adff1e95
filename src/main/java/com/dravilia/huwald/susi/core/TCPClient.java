/*
 * Holds one TCP connection to a device on a fixed port. run() connects and then loops on the
 * calling thread, passing each piece of text read to the listener, while sendMessage writes
 * through the writer that run() creates. Text uses markers such as <CR>, which are converted to
 * and from control characters at the socket. The loop ends when stopClient clears fRecRun, when
 * the device closes the stream, or when reads fail twice in a row; the socket is then closed.
 */
package com.dravilia.huwald.susi.core;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.CharBuffer;

public class TCPClient {
    private static final String TAGTCP="MOP_TCP";
    private static final int CPORT = 10200;
    private static final int CSOCKTIMEOUT = 1000;
    private final InetAddress f_ipAddr;
    private final OnMessageReceived fRcvListener;

    /**
     * Set at the start of run(), cleared by stopClient(), at the end of the stream or when run()
     * ends; the receive loop checks it each pass.
     */
    public volatile boolean fRecRun = false;

    private PrintWriter fTCPSend;
    private String fRecMsg;

    private static final char ACK = 0x06;
    private static final char ESC = 0x1B;
    private static final char CR = 0x0D;
    private static final char STX = 0x02;
    private static final char ETX = 0x03;
    private static final char SOH = 0x01;

    /**
     * Set true once connect succeeds and false again when run() fails; a normal end of the loop
     * leaves it true.
     */
    public boolean isAvailable =false;

    public TCPClient(InetAddress a_ipAddr, OnMessageReceived aRcvListener) {
        Log.i(TAGTCP,"create: "+ a_ipAddr.getHostAddress());
        this.f_ipAddr = a_ipAddr;
        this.fRcvListener = aRcvListener;
    }

    /**
     * Returns false before run() has created the writer or once the writer reports an error.
     * Otherwise the converted text goes out followed by a line separator, e.g. "<ESC>MGI<CR>" is
     * sent as ESC, MGI, CR and a line end.
     */
    public boolean sendMessage(String aMsg) {
        if (fTCPSend != null) {
            if (!fTCPSend.checkError()) {
                fTCPSend.println(convertChar2ASCII(aMsg)); // Sent message to the server
                fTCPSend.flush(); // Flush the printwriter
                Log.i(TAGTCP, "send: " + aMsg);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Only clears the flag; the loop notices after its current read returns or times out, up to
     * one socket timeout later.
     */
    public void stopClient() {
        Log.i(TAGTCP, "stop");
        fRecRun = false;
    }

    public void run() {
        Log.i(TAGTCP,"Open Socket "+f_ipAddr.getHostAddress());
        int timeoutcnt = 0;
        fRecRun = true;
        Socket fSocket = new Socket();

        try {
            // The connect and each read wait at most CSOCKTIMEOUT milliseconds.
            fSocket.setSoTimeout(CSOCKTIMEOUT);
            fSocket.connect(new InetSocketAddress(f_ipAddr, CPORT), CSOCKTIMEOUT);
            if (fSocket.isConnected()) {
                isAvailable = true;
                fTCPSend = new PrintWriter(new BufferedWriter(new OutputStreamWriter(fSocket.getOutputStream())), true);
                BufferedReader fTCPRead = new BufferedReader(new InputStreamReader(fSocket.getInputStream()));
                int lcCnt;
                CharBuffer charBuff = CharBuffer.allocate(1024);
                //Listen for the incoming messages while fRecRun is not set to false
                while (fRecRun) {
                    try {
                        lcCnt = fTCPRead.read(charBuff);
                        // read advances the position; rewinding to zero with the limit still at
                        // capacity lets toString return the whole buffer, of which the first lcCnt
                        // characters are new, e.g. 5 read gives substring(0, 5).
                        charBuff.rewind();
                        // End of stream (-1), the device has closed the connection: nothing is
                        // delivered and the loop ends.
                        if (lcCnt != -1) {
                            fRecMsg = charBuff.toString().substring(0, lcCnt);
                        } else {
                            fRecRun = false;
                        }
                    } catch (IOException e) {
                        // A timeout or read error leaves fRecMsg null, so nothing is delivered.
                        // The count resets only when a message is delivered, so a second failure
                        // with no data in between throws, and the outer catch sets isAvailable
                        // false.
                        timeoutcnt++;
                        if (timeoutcnt >= 2) {
                            Log.i(TAGTCP, "timeout");
                            throw new RuntimeException("timeout");
                        }
                    }
                    if (fRecMsg != null) {
                        // Text read after stopClient cleared the flag is dropped.
                        if ((null != fRcvListener) && (fRecRun)) {
                            timeoutcnt = 0;
                            Log.i(TAGTCP, "read: "+convertASCII2Char(fRecMsg));
                            fRcvListener.messageReceived(convertASCII2Char(fRecMsg));
                        }
                    }
                    fRecMsg = null;
                    charBuff.clear();
                }
                Log.i(TAGTCP, "stopped");
                // End while loop
            }
        } catch (Exception e) {
            isAvailable = false;
            Log.i(TAGTCP,"No Connection");
        }
        // Runs after both a normal exit and a failure, so on either path the socket is closed and
        // fRecRun ends false.
        try {
            fRecRun = false;
            fSocket.close();
            Log.i(TAGTCP,"Close Socket");
        } catch (IOException e){
            Log.i(TAGTCP,"Close Socket failed");
        }
    }

    /**
     * Turns marker text into control characters; convertASCII2Char does the reverse.
     */
    private String convertChar2ASCII(String aMsg){
        return aMsg.replace("<ESC>",Character.toString(ESC))
                   .replace("<CR>",Character.toString(CR))
                   .replace("<STX>",Character.toString(STX))
                   .replace("<ETX>",Character.toString(ETX))
                   .replace("<ACK>",Character.toString(ACK))
                   .replace("<SOH>",Character.toString(SOH));
    }

    private String convertASCII2Char(String aMsg){
        return aMsg.replace(Character.toString(ESC),"<ESC>")
                   .replace(Character.toString(CR),"<CR>")
                   .replace(Character.toString(STX),"<STX>")
                   .replace(Character.toString(ETX),"<ETX>")
                   .replace(Character.toString(ACK),"<ACK>")
                   .replace(Character.toString(SOH),"<SOH>");
    }

    public interface OnMessageReceived {
        void messageReceived (String message);
    }
}
