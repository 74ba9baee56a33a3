/*
 * Part of the stand-in for the app's REST server (see StubServer): reading a request (path, query
 * string, form body, multipart upload, Bearer token) and writing the JSON replies {code, desc, data}.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Request accessors read the first value under a name and fall back to the given default when it
 * is missing or, for numbers, not parseable; page() also lifts anything below 1 to 1. parsePairs
 * and parseMultipart add to one map from newParams, so a name that comes from the query string,
 * the form body and a multipart text part collects every value in order, while files go to uploads
 * keyed by field name, a later one replacing an earlier. percentDecode turns each valid %XX into a
 * byte and decodes the bytes as UTF-8, leaving a '%' without two hex digits as it is. ok() and
 * fail() build insertion-ordered JSON, and only ok carries data, with code 200. range trims a 200
 * Raw to the requested bytes: on a 50-byte file "bytes=10-" gives 206 with 10-49/50, "bytes=-100"
 * gives 0-49, and "bytes=60-" gives 416.
 */
final class Http {

    private Http() {
    }

    /** One uploaded file of a multipart body. */
    static final class Upload {
        final String fileName;
        final String contentType;
        final byte[] bytes;

        Upload(String fileName, String contentType, byte[] bytes) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** A reply that is not JSON: a file, a page, an image. */
    static final class Raw {
        final int status;
        final String contentType;
        final byte[] bytes;

        Raw(int status, String contentType, byte[] bytes) {
            this.status = status;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /**
     * The part of a file reply that a "Range: bytes=first-last" header asks for, as a file server
     * answers it (206 with Content-Range; 416 when it starts past the end); the whole reply otherwise.
     */
    static Raw range(Raw whole, String range, com.sun.net.httpserver.Headers replyHeaders) {
        replyHeaders.set("Accept-Ranges", "bytes");
        if (range == null || whole.status != 200 || !range.matches("bytes=\\d*-\\d*") || range.equals("bytes=-")) {
            return whole;
        }
        int n = whole.bytes.length;
        String[] ends = range.substring("bytes=".length()).split("-", -1);
        long first;
        long last;
        if (ends[0].isEmpty()) { // the last N bytes
            first = Math.max(0, n - Long.parseLong(ends[1]));
            last = n - 1;
        } else {
            first = Long.parseLong(ends[0]);
            last = ends[1].isEmpty() ? n - 1 : Math.min(Long.parseLong(ends[1]), n - 1);
        }
        if (first >= n || first > last) {
            replyHeaders.set("Content-Range", "bytes */" + n);
            return new Raw(416, whole.contentType, new byte[0]);
        }
        replyHeaders.set("Content-Range", "bytes " + first + "-" + last + "/" + n);
        return new Raw(206, whole.contentType, java.util.Arrays.copyOfRange(whole.bytes, (int) first, (int) last + 1));
    }

    /** A request as the handlers see it. Parameters come from the query string and from the body. */
    static final class Request {
        final String method;
        /** path without leading, trailing or doubled slashes, e.g. "room/info" */
        final String path;
        final Map<String, List<String>> params;
        final Map<String, Upload> uploads;
        /** the Bearer token of the Authorization header, or null */
        final String token;
        /** "http://127.0.0.1:port/" */
        final String base;
        /** the caller, known from the token; null when no valid token came */
        Store.UserRec user;

        Request(String method, String path, Map<String, List<String>> params, Map<String, Upload> uploads,
                String token, String base) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.uploads = uploads;
            this.token = token;
            this.base = base;
        }

        String str(String name) {
            List<String> values = params.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        String str(String name, String def) {
            String v = str(name);
            return v == null ? def : v;
        }

        /** the value with surrounding blanks removed, "" when absent */
        String text(String name) {
            String v = str(name);
            return v == null ? "" : v.trim();
        }

        List<String> all(String name) {
            List<String> values = params.get(name);
            return values == null ? Collections.emptyList() : values;
        }

        long lng(String name, long def) {
            String v = str(name);
            if (v == null) {
                return def;
            }
            try {
                return Long.parseLong(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        int num(String name, int def) {
            return (int) lng(name, def);
        }

        boolean bool(String name, boolean def) {
            String v = str(name);
            if (v == null || v.trim().isEmpty()) {
                return def;
            }
            v = v.trim();
            return v.equalsIgnoreCase("true") || v.equals("1");
        }

        boolean has(String name) {
            return params.containsKey(name);
        }

        /** pageNo of a paged list: 1 when absent or not a number (the app sometimes sends "%d") */
        int page() {
            int p = num("pageNo", 1);
            return p < 1 ? 1 : p;
        }
    }

    // ---- replies ----

    static JSONObject ok() {
        return ok(new JSONObject(true));
    }

    static JSONObject ok(Object data) {
        JSONObject reply = new JSONObject(true);
        reply.put("code", 200);
        reply.put("desc", "");
        reply.put("data", data);
        return reply;
    }

    static JSONObject fail(int code, String desc) {
        JSONObject reply = new JSONObject(true);
        reply.put("code", code);
        reply.put("desc", desc);
        return reply;
    }

    static JSONObject obj() {
        return new JSONObject(true);
    }

    // ---- parsing ----

    /** "//a//b/" -> "a/b" */
    static String normalizePath(String rawPath) {
        StringBuilder sb = new StringBuilder();
        for (String part : rawPath.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(percentDecode(part, false));
        }
        return sb.toString();
    }

    /**
     * Adds the pairs of "a=1&b=2" to params. A query string keeps '+' as it is (OkHttp writes a
     * space as %20 there); a form body reads '+' as a space.
     */
    static void parsePairs(String text, boolean plusIsSpace, Map<String, List<String>> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            name = percentDecode(name, plusIsSpace).trim();
            value = percentDecode(value, plusIsSpace);
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    static String percentDecode(String s, boolean plusIsSpace) {
        if (s.indexOf('%') < 0 && (!plusIsSpace || s.indexOf('+') < 0)) {
            return s;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == '%' && isHex(s, i + 1) && isHex(s, i + 2)) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 3;
            } else if (c == '+' && plusIsSpace) {
                out.write(' ');
                i++;
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                if (Character.isHighSurrogate(c) && i + 1 < s.length()) {
                    b = s.substring(i, i + 2).getBytes(StandardCharsets.UTF_8);
                    i++;
                }
                out.write(b, 0, b.length);
                i++;
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(String s, int i) {
        if (i >= s.length()) {
            return false;
        }
        return Character.digit(s.charAt(i), 16) >= 0;
    }

    /** Splits a multipart/form-data body: text parts go to params, file parts to uploads. */
    static void parseMultipart(byte[] body, String contentType, Map<String, List<String>> params,
                               Map<String, Upload> uploads) {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.startsWith("boundary=")) {
                boundary = piece.substring("boundary=".length());
                if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
                    boundary = boundary.substring(1, boundary.length() - 1);
                }
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int partStart = pos + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break; // closing delimiter
            }
            partStart = skipLineBreak(body, partStart);
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int partEnd = next;
            // the CRLF before the delimiter belongs to the delimiter
            if (partEnd >= 2 && body[partEnd - 2] == '\r' && body[partEnd - 1] == '\n') {
                partEnd -= 2;
            } else if (partEnd >= 1 && body[partEnd - 1] == '\n') {
                partEnd -= 1;
            }
            readPart(body, partStart, partEnd, params, uploads);
            pos = next;
        }
    }

    private static void readPart(byte[] body, int start, int end, Map<String, List<String>> params,
                                 Map<String, Upload> uploads) {
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int split = indexOf(body, headerEnd, start);
        int contentStart;
        if (split < 0 || split > end) {
            return;
        }
        contentStart = split + headerEnd.length;
        String headers = new String(body, start, split - start, StandardCharsets.UTF_8);
        String name = null;
        String fileName = null;
        String type = "application/octet-stream";
        for (String line : headers.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String key = line.substring(0, colon).trim().toLowerCase();
            String value = line.substring(colon + 1).trim();
            if (key.equals("content-disposition")) {
                name = attribute(value, "name");
                fileName = attribute(value, "filename");
            } else if (key.equals("content-type")) {
                type = value;
            }
        }
        if (name == null) {
            return;
        }
        byte[] content = new byte[Math.max(0, end - contentStart)];
        System.arraycopy(body, contentStart, content, 0, content.length);
        if (fileName != null) {
            uploads.put(name, new Upload(fileName, type, content));
        } else {
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(new String(content, StandardCharsets.UTF_8));
        }
    }

    private static String attribute(String header, String attr) {
        for (String piece : header.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(attr + "=")) {
                String v = piece.substring(attr.length() + 1);
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int skipLineBreak(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') {
            i++;
        }
        if (i < b.length && b[i] == '\n') {
            i++;
        }
        return i;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static Map<String, List<String>> newParams() {
        return new LinkedHashMap<>();
    }
}
