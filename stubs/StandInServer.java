/*
 * StandInServer: a stand-in for the game's login server and game server, so the client can run
 * against this machine. It has no game logic: it answers each request id (or id and first payload
 * bytes) with the messages that a plain text data file lists for it, and on each new connection it
 * sends the messages listed for "connect". The data file (stubs/standin.txt) describes its own format.
 *
 * Run (Java 11+, no build): java stubs/StandInServer.java stubs/standin.txt
 *
 * It listens on 127.0.0.1: on the login port (19002 unless the file says "port login N") and on
 * each port the file names with "port game N". A connection on the login port is in the login
 * phase (entries "login N", "login connect"), one on a game port in the game phase ("game N",
 * "game connect"). It logs one line per received request: "<phase> <command> ...".
 *
 * Wire (as TcpNetwork writes and reads it):
 *   client -> server: short 9253, short L (= payload length + 3), byte state, short command, payload
 *   server -> client: short 9253, short L (= body length + 2), body (messages back to back)
 * Each listed message goes out as its own frame, in file order.
 */
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

public class StandInServer {
    static final int MARKER = 9253;
    static int loginPort = 19002;
    static final List<Integer> gamePorts = new ArrayList<>();
    /** "login 1", "game 700", "login connect", ... -> messages in file order. */
    static final Map<String, List<byte[]>> entries = new HashMap<>();

    public static void main(String[] args) throws Exception {
        String file = args.length > 0 ? args[0] : "stubs/standin.txt";
        try {
            load(file);
        } catch (IllegalArgumentException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
        System.out.println("stand-in: " + entries.size() + " entries from " + file
                + "; login on 127.0.0.1:" + loginPort + ", game on 127.0.0.1:" + gamePorts);
        listen("login", loginPort);
        for (int port : gamePorts) {
            listen("game", port);
        }
    }

    static void listen(String phase, int port) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(phase, socket)).start();
                } catch (IOException e) {
                    System.out.println(phase + " accept failed: " + e);
                }
            }
        }, phase + "-" + port).start();
    }

    static void serve(String phase, Socket socket) {
        String peer = phase + " connection " + socket.getPort();
        System.out.println(peer + " opened");
        try (Socket s = socket) {
            s.setTcpNoDelay(true);
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            send(out, phase + " connect");
            while (true) {
                // the client writes whole frames, so the marker is found at a 2-byte step
                if (in.readShort() != MARKER) {
                    continue;
                }
                int length = in.readUnsignedShort();
                if (length < 3) {
                    System.out.println(peer + ": bad frame length " + length);
                    return;
                }
                int state = in.readByte();
                int command = in.readShort();
                byte[] payload = new byte[length - 3];
                in.readFully(payload);
                String key = phase + " " + command;
                // an entry for the payload's first bytes (a sub-mode, an entry id) goes before the
                // one for the id alone; the longest that matches wins
                for (int n = payload.length; n > 0; n--) {
                    if (entries.containsKey(key + "/" + hex(payload, n))) {
                        key += "/" + hex(payload, n);
                        break;
                    }
                }
                List<byte[]> replies = entries.get(key);
                System.out.println(key + "  (state " + state + ", payload " + (length - 3) + " bytes, "
                        + (replies == null ? 0 : replies.size()) + " replies)");
                send(out, key);
            }
        } catch (EOFException e) {
            System.out.println(peer + " closed");
        } catch (IOException e) {
            System.out.println(peer + " closed: " + e);
        }
    }

    static void send(DataOutputStream out, String key) throws IOException {
        List<byte[]> messages = entries.get(key);
        if (messages == null) {
            return;
        }
        for (byte[] body : messages) {
            out.writeShort(MARKER);
            out.writeShort(body.length + 2);
            out.write(body);
        }
        out.flush();
    }

    // ---- data file ----

    static void load(String file) throws IOException {
        List<String> lines = Files.readAllLines(Path.of(file), StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); i++) {
            String where = file + ":" + (i + 1) + ": ";
            String line = lines.get(i).trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                parseLine(line);
            } catch (RuntimeException e) {
                throw new IllegalArgumentException(where + e.getMessage() + "\n    " + line);
            }
        }
    }

    static void parseLine(String line) {
        if (line.startsWith("port ")) {
            String[] w = line.split("\\s+");
            if (w.length != 3) {
                throw new IllegalArgumentException("expected: port login|game NUMBER");
            }
            int port = Integer.parseInt(w[2]);
            if (w[1].equals("login")) {
                loginPort = port;
            } else if (w[1].equals("game")) {
                gamePorts.add(port);
            } else {
                throw new IllegalArgumentException("expected: port login|game NUMBER");
            }
            return;
        }
        int colon = line.indexOf(':');
        if (colon < 0) {
            throw new IllegalArgumentException("expected: login|game N|connect: fields");
        }
        String[] w = line.substring(0, colon).trim().split("\\s+", 2);
        if (w.length != 2 || !(w[0].equals("login") || w[0].equals("game"))) {
            throw new IllegalArgumentException("expected: login|game N|connect: fields");
        }
        String id = w[1];
        int slash = id.indexOf('/');
        if (slash > 0) {
            // the payload's first bytes: a lone number is a byte, else typed fields
            String start = id.substring(slash + 1).trim();
            byte[] prefix = start.matches("-?\\d+") ? new byte[] {(byte) number(start, -128, 127)} : parseFields(start);
            id = (int) number(id.substring(0, slash), -32768, 32767) + "/" + hex(prefix, prefix.length);
        } else if (!id.equals("connect")) {
            id = String.valueOf((int) number(id, -32768, 32767));
        }
        List<byte[]> messages = entries.computeIfAbsent(w[0] + " " + id, k -> new ArrayList<>());
        // no fields: the request gets no reply
        if (!line.substring(colon + 1).trim().isEmpty()) {
            messages.add(parseFields(line.substring(colon + 1)));
        }
    }

    static String hex(byte[] bytes, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(String.format("%02x", bytes[i]));
        }
        return b.toString();
    }

    /** "byte -1, string \"x\", ..." -> the bytes as the client's DataReader reads them (big-endian). */
    static byte[] parseFields(String s) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int[] pos = {0};
        try {
            while (true) {
                skipSpaces(s, pos);
                if (pos[0] >= s.length()) {
                    throw new IllegalArgumentException("missing field");
                }
                int start = pos[0];
                while (pos[0] < s.length() && Character.isLetter(s.charAt(pos[0]))) {
                    pos[0]++;
                }
                String type = s.substring(start, pos[0]);
                skipSpaces(s, pos);
                if (type.equals("string")) {
                    byte[] utf8 = readQuoted(s, pos).getBytes(StandardCharsets.UTF_8);
                    if (utf8.length > Short.MAX_VALUE) {
                        throw new IllegalArgumentException("string too long");
                    }
                    out.writeShort(utf8.length);
                    out.write(utf8);
                } else {
                    start = pos[0];
                    while (pos[0] < s.length() && s.charAt(pos[0]) != ',') {
                        pos[0]++;
                    }
                    writeValue(out, type, s.substring(start, pos[0]).trim());
                }
                skipSpaces(s, pos);
                if (pos[0] >= s.length()) {
                    return bytes.toByteArray();
                }
                if (s.charAt(pos[0]) != ',') {
                    throw new IllegalArgumentException("expected ',' at column " + (pos[0] + 1) + " after the field part");
                }
                pos[0]++;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void writeValue(DataOutputStream out, String type, String v) throws IOException {
        switch (type) {
            case "byte": out.writeByte((int) number(v, -128, 255)); break;
            case "short": out.writeShort((int) number(v, -32768, 65535)); break;
            case "int": out.writeInt((int) number(v, Integer.MIN_VALUE, 0xFFFFFFFFL)); break;
            case "long": out.writeLong(Long.decode(v)); break;
            case "boolean":
                if (!v.equals("true") && !v.equals("false")) {
                    throw new IllegalArgumentException("boolean must be true or false: " + v);
                }
                out.writeBoolean(v.equals("true"));
                break;
            case "bytes": {
                String hex = v.replaceAll("\\s+", "");
                if (hex.length() % 2 != 0) {
                    throw new IllegalArgumentException("bytes needs an even number of hex digits: " + v);
                }
                for (int i = 0; i < hex.length(); i += 2) {
                    out.writeByte(Integer.parseInt(hex.substring(i, i + 2), 16));
                }
                break;
            }
            default:
                throw new IllegalArgumentException("unknown field type '" + type
                        + "' (byte, short, int, long, boolean, string, bytes)");
        }
    }

    static long number(String v, long min, long max) {
        long n;
        try {
            n = Long.decode(v);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a number: '" + v + "'");
        }
        if (n < min || n > max) {
            throw new IllegalArgumentException("out of range: " + v);
        }
        return n;
    }

    /** A double-quoted string; \" \\ \n \t are escapes. */
    static String readQuoted(String s, int[] pos) {
        if (pos[0] >= s.length() || s.charAt(pos[0]) != '"') {
            throw new IllegalArgumentException("string value must be in double quotes");
        }
        StringBuilder b = new StringBuilder();
        for (int i = pos[0] + 1; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"') {
                pos[0] = i + 1;
                return b.toString();
            }
            if (c == '\\' && i + 1 < s.length()) {
                char e = s.charAt(++i);
                b.append(e == 'n' ? '\n' : e == 't' ? '\t' : e);
            } else {
                b.append(c);
            }
        }
        throw new IllegalArgumentException("unclosed string");
    }

    static void skipSpaces(String s, int[] pos) {
        while (pos[0] < s.length() && Character.isWhitespace(s.charAt(pos[0]))) {
            pos[0]++;
        }
    }
}
