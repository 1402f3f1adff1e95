/*
 * Answers an app's printer traffic on the loopback address from in-memory state: a TCP thread per
 * client reads '\n'-ended commands and writes replies from answer, a UDP thread replies to each
 * search datagram with a 256-byte packet holding the address and serial, and an HTTP server serves
 * one-colour PNG previews for known labels, mapping CURLABEL_H.00I to the active label. Print
 * commands (TZ, CLR, C0/C1) change activeLabel, printing, paused and inputValues, which the S1 and
 * S2 status replies then report, and M*p writes into params. Every command and request goes
 * through log into received, so a caller can check what arrived and in what order. reset restores
 * the labels, parameters and print state and empties received, and start must run once per
 * instance, because it binds fixed ports. A failure to bind port 80 only logs a line, leaving TCP
 * and UDP running without previews.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * STAND-IN FOR THE PRINTER. This is not the printer's firmware: it is a small replacement for a
 * networked inkjet label printer, so that the app can be run and tested on this machine. It serves,
 * on 127.0.0.1 only:
 * - TCP port 10200: one command per '\n'-ended line, each answered from this stand-in's own state;
 * - UDP port 6522: the search, answered with a 256-byte packet (address at 29..32, serial at 47..55);
 * - HTTP port 80: a PNG preview of each label and of the active one (/CURLABEL_H.00I).
 * It prints what it receives. Start it with: java stubs/PrinterStandIn.java
 */
public class PrinterStandIn {
    static final char ESC = 0x1B, CR = 0x0D, STX = 0x02, ETX = 0x03, ACK = 0x06, SOH = 0x01;
    static final String NO_LABEL = "No Label";
    static final String EX = ESC + "EX" + CR;

    public final String serial = "X1J000042";
    /** label name -> its lines; BATCH has two input fields */
    public final Map<String, List<String>> labels = new LinkedHashMap<>();
    /** MG parameters, field i = parameter i */
    public final int[] params = new int[66];
    /** configuration, one hex digit per item 0..17 */
    public String config = "212320111101200310";
    public volatile String activeLabel = NO_LABEL;
    public volatile boolean printing = false;
    public volatile boolean paused = false;
    /** head type in the status, 1 = HP */
    public volatile int headType = 1;
    /** input field values that the last print start got, field id -> value */
    public final Map<String, String> inputValues = new LinkedHashMap<>();
    /** every command and request received, as printed */
    public final List<String> received = new CopyOnWriteArrayList<>();

    private final InetAddress address;

    public PrinterStandIn() throws IOException {
        address = InetAddress.getByName("127.0.0.1");
        reset();
    }

    /** Puts labels, parameters and print state back to their start values. */
    public synchronized void reset() {
        labels.clear();
        labels.put("ADDRESS", List.of(ESC + "LS;ADDRESS", ESC + "T;10;10;Main street 1"));
        labels.put("BATCH", List.of(ESC + "LS;BATCH", ESC + "X;#=1;f=Lot;h=L100;~x",
                ESC + "X;#=2:f=Best before:h=2027-01:~x"));
        labels.put("LOGO", List.of(ESC + "LS;LOGO", ESC + "G;0;0;logo"));
        Arrays.fill(params, 0);
        params[1] = 250;   // speed in 0.1 m/min
        params[6] = 20;    // delay mm
        params[9] = 300;   // intensity
        params[10] = 100;  // zoom %
        params[12] = 80;   // voltage
        params[13] = 110;  // fire
        params[36] = 1;    // sensor
        params[57] = 300;  // encoder dpi
        params[65] = 10;   // standby
        activeLabel = NO_LABEL;
        printing = false;
        paused = false;
        headType = 1;
        inputValues.clear();
        received.clear();
    }

    public void start() throws IOException {
        ServerSocket tcp = new ServerSocket(10200, 5, address);
        thread("tcp", () -> {
            while (!tcp.isClosed()) {
                try {
                    Socket client = tcp.accept();
                    thread("client", () -> serve(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
        DatagramSocket udp = new DatagramSocket(new InetSocketAddress(address, 6522));
        thread("udp", () -> answerSearch(udp));
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 5);
            http.createContext("/", exchange -> {
                String label = exchange.getRequestURI().getPath().substring(1);
                log("http " + exchange.getRequestURI());
                if (label.equals("CURLABEL_H.00I")) label = activeLabel;
                byte[] png = labels.containsKey(label) ? preview(label) : null;
                if (png == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.getResponseHeaders().set("Content-Type", "image/png");
                    exchange.sendResponseHeaders(200, png.length);
                    exchange.getResponseBody().write(png);
                }
                exchange.close();
            });
            http.start();
        } catch (IOException e) {
            log("no preview: HTTP port 80 can't be bound (" + e.getMessage() + ")");
        }
        log("printer " + serial + " on " + address.getHostAddress());
    }

    private static void thread(String name, Runnable body) {
        Thread t = new Thread(body, "printer-" + name);
        t.setDaemon(true);
        t.start();
    }

    private void log(String what) {
        String shown = what.replace(String.valueOf(ESC), "<ESC>").replace(String.valueOf(CR), "<CR>")
                .replace(String.valueOf(STX), "<STX>").replace(String.valueOf(ETX), "<ETX>")
                .replace(String.valueOf(ACK), "<ACK>").replace(String.valueOf(SOH), "<SOH>");
        received.add(shown);
        System.out.println("[printer] " + shown);
    }

    private void answerSearch(DatagramSocket udp) {
        byte[] buffer = new byte[256];
        while (!udp.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                udp.receive(request);
                log("udp " + new String(request.getData(), 0, request.getLength(), StandardCharsets.ISO_8859_1));
                byte[] answer = new byte[256];
                System.arraycopy(address.getAddress(), 0, answer, 29, 4);
                byte[] serialBytes = serial.getBytes(StandardCharsets.ISO_8859_1);
                System.arraycopy(serialBytes, 0, answer, 47, Math.min(9, serialBytes.length));
                udp.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (client; InputStream in = client.getInputStream(); OutputStream out = client.getOutputStream()) {
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = in.read()) != -1) {
                if (c != '\n') {
                    line.append((char) c);
                    continue;
                }
                String command = line.toString();
                line.setLength(0);
                log("got " + command);
                String reply = answer(command, client.getLocalAddress().getHostAddress());
                if (reply != null) {
                    out.write(reply.getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
            }
        } catch (IOException e) {
            log("connection closed");
        }
    }

    /** The reply to one command, or null for one this stand-in doesn't know. */
    synchronized String answer(String command, String localAddress) {
        if (command.startsWith(STX + "TZ")) return startPrint(command.substring(3));
        if (command.equals(STX + "CLR" + ETX)) {
            printing = false;
            paused = false;
            activeLabel = NO_LABEL;
            return String.valueOf(ACK);
        }
        if (command.isEmpty() || command.charAt(0) != ESC || !command.endsWith(String.valueOf(CR))) return null;
        String body = command.substring(1, command.length() - 1);
        if (body.equals("*") || body.equals("SS") || body.equals("MGP-") || body.equals("MGS-")
                || body.equals("*GSTD") || body.equals("EI----;") || body.equals("HC----;")) return "" + CR;
        if (body.equals("*LL") || body.equals("*LF")) return EX;
        if (body.equals("SV")) return "Head=1 (X1Jet) Version 2.10" + CR;
        if (body.equals("S1")) return status1() + CR;
        if (body.equals("S2")) return (paused ? "011" : "010") + ";" + CR;
        if (body.equals("MGI")) return localAddress + ";255.0.0.0;" + CR;
        if (body.equals("MGPC")) return config + ":X1Jet:" + serial + CR;
        if (body.equals("MG*")) {
            StringBuilder reply = new StringBuilder();
            for (int value : params) reply.append(value).append(';');
            return reply.toString() + CR;
        }
        if (body.equals("ED----;")) return String.join(String.valueOf(CR), labels.keySet()) + CR + EX;
        if (body.startsWith("EL----;")) {
            List<String> lines = labels.get(body.substring(7));
            return lines == null ? EX : String.join(String.valueOf(CR), lines) + CR + EX;
        }
        if (body.equals("C0") || body.equals("C1")) {
            paused = printing && body.equals("C0");
            return "" + CR;
        }
        if (body.startsWith("M*p")) {
            String[] field = body.substring(3).split(";");
            params[Integer.parseInt(field[0]) - 1] = Integer.parseInt(field[1]);
            return "" + CR;
        }
        return null;
    }

    /** TZ: label;11 CR, then id SOH value CR per input field, then ETX */
    private String startPrint(String rest) {
        String[] lines = rest.replace(String.valueOf(ETX), "").split(String.valueOf(CR));
        String label = lines[0].substring(0, lines[0].lastIndexOf(';'));
        if (!labels.containsKey(label)) return null;
        inputValues.clear();
        for (int i = 1; i < lines.length; i++) {
            String[] field = lines[i].split(String.valueOf(SOH), 2);
            if (field.length == 2) inputValues.put(field[0], field[1]);
        }
        activeLabel = label;
        printing = true;
        paused = false;
        return String.valueOf(ETX);
    }

    /** K:ink:temperature:level:encoder:battery:label:pause:head:head type:label count:... up to 16 */
    private String status1() {
        int pause = paused ? 1 : printing ? 0 : 2;
        return "K0:0:45:80:0:0:" + activeLabel + ":" + pause + ":0:" + headType + ":" + labels.size() + ":0:0:0:0:0:0";
    }

    /** A plain PNG in a colour of its own for each label. */
    private byte[] preview(String label) throws IOException {
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Color colour = Color.getHSBColor((label.hashCode() & 0xFF) / 255f, 0.6f, 0.9f);
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++) image.setRGB(x, y, colour.getRGB());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        new PrinterStandIn().start();
        Thread.currentThread().join();
    }
}
