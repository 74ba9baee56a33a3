/*
 * Part of the stand-in for the app's REST server (see StubServer): the listening socket in front
 * of the JDK HTTP server.
 *
 * The app sends some request targets that java.net.URI refuses, so the JDK server would answer
 * them "400 Bad Request" before any handler sees them: OkHttp leaves a '%' that is not followed by
 * two hex digits as it is (FollowPresenter asks for the first page as "follow/follows?pageNo=%d"),
 * and also '|', '^', '{', '}', '`', '\' from text the user typed into a query string. This front
 * reads the request line and the headers of each connection, percent-encodes those characters in
 * the target, asks for "Connection: close" (one request per connection, so the next request line is
 * always a new connection's first), and then relays the bytes both ways.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class Front {

    private static final int MAX_HEAD = 64 * 1024;

    private final ServerSocket listener;
    private final int backendPort;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server-front");
        t.setDaemon(true);
        return t;
    });
    private volatile boolean running = true;

    Front(int port, int backendPort) throws IOException {
        this.backendPort = backendPort;
        listener = new ServerSocket();
        listener.setReuseAddress(true);
        listener.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
    }

    int port() {
        return listener.getLocalPort();
    }

    void start() {
        pool.execute(() -> {
            while (running) {
                try {
                    Socket client = listener.accept();
                    pool.execute(() -> serve(client));
                } catch (IOException e) {
                    if (running) {
                        System.err.println("[stub-server] accept failed: " + e);
                    }
                }
            }
        });
    }

    void stop() {
        running = false;
        try {
            listener.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        pool.shutdownNow();
    }

    private void serve(Socket client) {
        try (Socket c = client; Socket backend = new Socket(InetAddress.getByName("127.0.0.1"), backendPort)) {
            InputStream in = c.getInputStream();
            byte[] head = readHead(in);
            if (head == null) {
                return;
            }
            OutputStream toBackend = backend.getOutputStream();
            toBackend.write(fixHead(head));
            toBackend.flush();
            // the rest of the request (its body) goes on in the background
            pool.execute(() -> {
                try {
                    pump(in, toBackend);
                } catch (IOException ignored) {
                    // the connection is over
                }
            });
            pump(backend.getInputStream(), c.getOutputStream());
        } catch (IOException ignored) {
            // the client or the backend went away
        }
    }

    private static void pump(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[16 * 1024];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
            out.flush();
        }
    }

    /** the bytes up to and including the blank line after the headers; null when the client closed first */
    private static byte[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int last4 = 0;
        while (head.size() < MAX_HEAD) {
            int b = in.read();
            if (b < 0) {
                return null;
            }
            head.write(b);
            last4 = (last4 << 8) | b;
            if (last4 == 0x0d0a0d0a || (last4 & 0xffff) == 0x0a0a) {
                break;
            }
        }
        return head.toByteArray();
    }

    /** the request line with its target made acceptable to java.net.URI, and "Connection: close" */
    static byte[] fixHead(byte[] head) {
        String text = new String(head, StandardCharsets.ISO_8859_1);
        String[] lines = text.split("\r?\n", -1);
        StringBuilder out = new StringBuilder();
        String requestLine = lines[0];
        int first = requestLine.indexOf(' ');
        int last = requestLine.lastIndexOf(' ');
        if (first > 0 && last > first) {
            requestLine = requestLine.substring(0, first + 1) + fixTarget(requestLine.substring(first + 1, last))
                    + requestLine.substring(last);
        }
        out.append(requestLine).append("\r\n");
        for (int i = 1; i < lines.length; i++) {
            String line = lines[i];
            if (line.isEmpty()) {
                continue;
            }
            String lower = line.toLowerCase();
            if (lower.startsWith("connection:") || lower.startsWith("keep-alive:")) {
                continue;
            }
            out.append(line).append("\r\n");
        }
        out.append("Connection: close\r\n\r\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static final String ALLOWED = "-_.!~*'();/?:@&=+$,[]#";

    static String fixTarget(String target) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < target.length(); i++) {
            char c = target.charAt(i);
            if (c == '%') {
                if (isHex(target, i + 1) && isHex(target, i + 2)) {
                    sb.append(c);
                } else {
                    sb.append("%25");
                }
            } else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || ALLOWED.indexOf(c) >= 0) {
                sb.append(c);
            } else {
                // the line was read byte by byte (ISO-8859-1): each char is one byte
                sb.append('%').append(String.format("%02X", c & 0xff));
            }
        }
        return sb.toString();
    }

    private static boolean isHex(String s, int i) {
        return i < s.length() && Character.digit(s.charAt(i), 16) >= 0;
    }
}
