/*
 * Stand-in for the desktop program on a PC that the app controls, which can't be had here. It
 * speaks the app's protocol on one port (21452 unless -Dpc.port says otherwise): it answers the
 * app's UDP search probe, and over HTTP at /remotecontrol/ it gives its name and version, hands
 * out pairing codes (shown on this console, as the PC shows its popup), lists the functions read
 * from a data file (one a line: id|group|name|keys) and "runs" them by printing them.
 *
 * Settings (system properties): pc.name (default: the host name), pc.port, pc.popups (false: the
 * PC says code popups are disabled), pc.minVersion (the oldest app version it accepts; none by
 * default).
 *
 * Run: java -cp target/classes pcstandin.PcStandIn stubs/pcstandin/functions.txt
 */
package pcstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class PcStandIn implements HttpHandler {
    public static final String VERSION = "9.0";
    private static final byte[] PROBE = {1, 5, 9, 66, -120, -1};
    private static final byte[] ANSWER = {1, 5, 9, 66, -119, -1};

    private final String name;
    private final boolean popups;
    private final String minVersion;
    private final Map<String, String[]> functions = new LinkedHashMap<>();
    private final Set<String> codes = new HashSet<>();
    private final List<String> ran = new ArrayList<>();
    private final HttpServer http;
    private final DatagramSocket udp;
    private String lastCode;

    public PcStandIn(String name, int port, boolean popups, String minVersion, String functionsFile) throws IOException {
        this.name = name;
        this.popups = popups;
        this.minVersion = minVersion;
        for (String line : Files.readAllLines(Paths.get(functionsFile), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\\|", -1);
            if (fields.length == 4) {
                functions.put(fields[0], fields);
            }
        }
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/remotecontrol/", this);
        udp = new DatagramSocket(port);
    }

    public static void main(String[] args) throws Exception {
        String host = InetAddress.getLocalHost().getHostName();
        PcStandIn pc = new PcStandIn(System.getProperty("pc.name", host), Integer.getInteger("pc.port", 21452),
                !"false".equals(System.getProperty("pc.popups")), System.getProperty("pc.minVersion"), args[0]);
        pc.start();
        System.out.println("PC stand-in '" + pc.name + "' listening on port " + pc.udp.getLocalPort());
    }

    public void start() {
        http.start();
        Thread answerer = new Thread(new Runnable() {
            @Override
            public void run() {
                answerProbes();
            }
        });
        answerer.setDaemon(true);
        answerer.start();
    }

    public void stop() {
        udp.close();
        http.stop(0);
    }

    /** The code this PC showed last, as a user reads it off the PC's screen. */
    public synchronized String lastCode() {
        return lastCode;
    }

    /** The ids of the functions run so far, in order. */
    public synchronized List<String> ran() {
        return new ArrayList<>(ran);
    }

    private void answerProbes() {
        byte[] buffer = new byte[256];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                if (Arrays.equals(PROBE, Arrays.copyOf(packet.getData(), packet.getLength()))) {
                    udp.send(new DatagramPacket(ANSWER, ANSWER.length, packet.getSocketAddress()));
                }
            } catch (IOException ex) {
                // closed, or a bad packet: the loop's condition decides
            }
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        int status = 200;
        String body;
        synchronized (this) {
            String mode = String.valueOf(query.get("mode"));
            if (!mode.equals("getinfo") && isOlder(query.get("version"))) {
                status = 426;
                body = "{}";
            } else if ((mode.equals("listfunctions") || mode.equals("execute")) && !codes.contains(query.get("code"))) {
                status = 401;
                body = "{}";
            } else if (mode.equals("getinfo")) {
                body = "{\"name\":" + quote(name) + ",\"version\":" + quote(VERSION) + "}";
            } else if (mode.equals("requestcode")) {
                lastCode = String.valueOf(1000 + new Random().nextInt(9000));
                codes.add(lastCode);
                System.out.println("Pairing code: " + lastCode);
                body = "{\"popupAllowed\":\"" + (popups ? "1" : "0") + "\"}";
            } else if (mode.equals("listfunctions")) {
                StringBuilder list = new StringBuilder();
                for (String[] f : functions.values()) {
                    list.append(list.length() == 0 ? "" : ",").append("{\"id\":").append(quote(f[0]))
                            .append(",\"group\":").append(quote(base64(f[1])))
                            .append(",\"name\":").append(quote(base64(f[2])))
                            .append(",\"keys\":").append(quote(base64(f[3]))).append("}");
                }
                body = "{\"functions\":[" + list + "]}";
            } else if (mode.equals("execute") && functions.containsKey(query.get("id"))) {
                String[] f = functions.get(query.get("id"));
                ran.add(f[0]);
                System.out.println("Ran function '" + f[2] + "' (" + f[3] + ")");
                body = "{}";
            } else {
                body = "{\"error\":" + quote("unknown " + mode) + "}";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** True when a minimum version is set and the app's version is below it. */
    private boolean isOlder(String version) {
        if (minVersion == null) {
            return false;
        }
        String[] have = String.valueOf(version).split("\\.");
        String[] need = minVersion.split("\\.");
        for (int i = 0; i < need.length; i++) {
            int h = i < have.length && have[i].matches("\\d+") ? Integer.parseInt(have[i]) : 0;
            int n = Integer.parseInt(need[i]);
            if (h != n) {
                return h < n;
            }
        }
        return false;
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
