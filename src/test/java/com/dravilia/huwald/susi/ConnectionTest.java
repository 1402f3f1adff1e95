package com.dravilia.huwald.susi;

import static com.dravilia.huwald.susi.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;

import com.dravilia.huwald.susi.core.MOP_con;
import com.dravilia.huwald.susi.core.MOP_con_TCP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** The connection joins replies that come in pieces until the command's end marker. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    @Test
    public void repliesInPiecesAreJoinedUntilTheEndMarker() throws Exception {
        // a printer on 127.0.0.2 that answers MGI and MGPC in two pieces each, its first MGPC without
        // the serial
        InetAddress address = InetAddress.getByName("127.0.0.2");
        // A one-element array, because the lambda can change captured state only through an
        // object; it counts the MGPC commands that the printer thread sees.
        int[] mgpcCount = {0};
        try (ServerSocket server = new ServerSocket(10200, 1, address)) {
            Thread printer = new Thread(() -> {
                try (Socket client = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
                    OutputStream out = client.getOutputStream();
                    for (String line; (line = in.readLine()) != null; ) {
                        // The post-increment sends only the first MGPC to the first branch. Later
                        // MGPCs are split inside the serial field, and any other command gets the
                        // address reply split in two.
                        String[] pieces = line.contains("MGPC") && mgpcCount[0]++ == 0 ? new String[] {"3A0:X1Jet\r"}
                                : line.contains("MGPC") ? new String[] {"3A0:X1", "Jet:SER000007\r"}
                                : new String[] {"127.0.", "0.2;255.0.0.0;\r"};
                        for (String piece : pieces) {
                            out.write(piece.getBytes(StandardCharsets.ISO_8859_1));
                            out.flush();
                            // The 100 ms pause makes each piece arrive as a separate read, so the
                            // connection must join them up to the carriage return.
                            Thread.sleep(100);
                        }
                    }
                } catch (Exception ignored) {
                }
            });
            // A daemon thread, so a printer thread still blocked in accept or readLine cannot keep
            // the JVM running; when the socket closes, its exceptions are swallowed.
            printer.setDaemon(true);
            printer.start();

            String[] serial = new String[1];
            MOP_con_TCP connection = new MOP_con_TCP(address, (aSerial, aCon) -> serial[0] = aSerial, () -> { });
            waitFor("the serial", () -> serial[0] != null);
            assertEquals("SER000007", serial[0]);
            assertEquals(MOP_con.tConType.ctEth, connection.getcontype());
            connection.stop();
        }
    }

    @Test
    public void aConnectionThatThePrinterClosesEnds() throws Exception {
        InetAddress address = InetAddress.getByName("127.0.0.2");
        try (ServerSocket server = new ServerSocket(10200, 1, address)) {
            MOP_con_TCP connection = new MOP_con_TCP(address, (aSerial, aCon) -> { }, () -> { });
            // Accepts the connection and closes it at once, so the client reads end of stream.
            server.accept().close();
            waitFor("the connection to end", () -> !connection.isConnected());
            connection.stop();
        }
    }
}
