// Stand-in for the app's backend server, which can't be had: one incoming request (query, form or multipart body, token header).
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Req {
    /** One multipart/form-data part that carried a filename. */
    static class Part {
        String fileName;
        byte[] bytes;
    }

    private final String token;
    private final Store store;
    /** The first value sent under each name (query before body). */
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final Map<String, Part> files = new LinkedHashMap<String, Part>();

    Req(HttpExchange ex, Store store) throws IOException {
        this.store = store;
        this.token = ex.getRequestHeaders().getFirst("token");
        parseForm(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String lower = type == null ? "" : type.toLowerCase();
        if (lower.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        } else if (lower.startsWith("multipart/form-data")) {
            parseMultipart(body, boundary(type));
        }
    }

    /** The FIRST value of a query or form parameter, or null. */
    public String param(String name) {
        return params.get(name);
    }

    /** The first value, trimmed; missing or blank is Fail(1, "<name>不能为空"). */
    public String require(String name) {
        String v = param(name);
        if (v == null || v.trim().isEmpty()) throw new Fail(1, name + "不能为空");
        return v.trim();
    }

    /** The user holding the token in the `token` header, else Fail(401). */
    public User caller() {
        User u = store.userByToken(token);
        if (u == null) throw new Fail(401, "Unauthorized");
        return u;
    }

    /** The `current` (or `page`) page, counted from 1, of `size` (20) rows. */
    public <T> List<T> page(List<T> all) {
        int page = Math.max(1, intParam(param("current") != null ? "current" : "page", 1));
        int size = Math.max(1, intParam("size", 20));
        int from = Math.min(all.size(), (page - 1) * size);
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private int intParam(String name, int dflt) {
        try {
            String v = param(name);
            return v == null || v.trim().isEmpty() ? dflt : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail(1, name + "格式不正确");
        }
    }

    /** Bytes of the multipart file part with this name, or null. */
    public byte[] file(String partName) {
        Part p = files.get(partName);
        return p == null ? null : p.bytes;
    }

    /** Filename the client gave the multipart file part, or null. */
    public String fileName(String partName) {
        Part p = files.get(partName);
        return p == null ? null : p.fileName;
    }

    // ---- parsing ----

    private void addParam(String name, String value) {
        params.putIfAbsent(name, value);
    }

    private void parseForm(String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            addParam(decode(name), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } catch (IllegalArgumentException e) {
            return s; // a stray '%' is kept as it is
        }
    }

    private static String boundary(String contentType) {
        Matcher m = Pattern.compile("boundary=(\"([^\"]*)\"|[^;\\s]+)", Pattern.CASE_INSENSITIVE).matcher(contentType);
        if (!m.find()) throw new Fail(1, "multipart boundary missing");
        return m.group(2) != null ? m.group(2) : m.group(1);
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i);\\s*filename=\"([^\"]*)\"");

    private void parseMultipart(byte[] body, String boundary) {
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, first, 0);
        if (pos < 0) return;
        pos += first.length;
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int headStart = pos + 2; // skip CRLF after the delimiter
            int headEnd = indexOf(body, blank, headStart);
            if (headEnd < 0) return;
            int end = indexOf(body, next, headEnd + 4);
            if (end < 0) return;
            String name = null;
            String fileName = null;
            for (String h : new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8).split("\r\n")) {
                int colon = h.indexOf(':');
                if (colon < 0) continue;
                String key = h.substring(0, colon).trim();
                String value = h.substring(colon + 1).trim();
                if (key.equalsIgnoreCase("Content-Disposition")) {
                    String rest = value.contains(";") ? value.substring(value.indexOf(';')) : "";
                    Matcher m = NAME.matcher(rest);
                    if (m.find()) name = m.group(1);
                    m = FILENAME.matcher(rest);
                    if (m.find()) fileName = m.group(1);
                }
            }
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, end);
            if (name != null) {
                if (fileName != null) {
                    Part p = new Part();
                    p.fileName = fileName;
                    p.bytes = content;
                    files.put(name, p);
                } else {
                    addParam(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = end + next.length;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
