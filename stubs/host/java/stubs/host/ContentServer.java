// Stand-in for the lecture content server: an HTTP server on 127.0.0.1, on a free port, that
// serves the files under stubs/content/ with Content-Length and byte ranges (206, and 416 for a
// range that starts past the end), the lectures' media-info documents at /info/<lecture>.json
// (stubs/content/info.json filled in with the server's own address and the lecture's values),
// and a play-authorisation callback at /callback that refuses. It starts the licence server
// stand-in that the protected lectures name.
package stubs.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentServer {
    public static final File ROOT = new File("stubs/content");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    /** The lectures: name, media, title, watermark, DRM, callback, expired. The watermarked one disables TV-out. */
    private static final String[][] LECTURES = {
        {"vod", "lecture.mp4", "Sample VOD lecture", "null", "{}", "", "false"},
        {"watermark", "lecture.mp4", "Watermarked lecture", "\"student01-audio-mark\"", "{}", "", "false"},
        {"dash", "dash/lecture.mpd", "DASH lecture", "null", "{}", "", "false"},
        {"protected", "dash/protected.mpd", "Protected DASH lecture", "null", "{licence}", "", "false"},
        {"authorised", "dash/lecture.mpd", "Lecture with play authorisation", "null", "{}", "{server}/callback", "false"},
        {"expired", "lecture.mp4", "Expired lecture", "null", "{licence}", "", "true"},
    };

    private final HttpServer server;
    public final LicenseServer licence;

    public ContentServer() throws IOException {
        licence = new LicenseServer();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.createContext("/info/", this::info);
        server.createContext("/callback", ex -> reply(ex, 200, "{\"result\":0,\"message\":\"Playback is not authorised on this device.\"}"));
        server.start();
    }

    /** The media-info URL of a lecture: vod, watermark, dash, protected, authorised or expired. */
    public String info(String lecture) {
        return url("info/" + lecture + ".json");
    }

    /** The address of a file under stubs/content/, such as "dash/lecture.mpd". */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    public void stop() {
        server.stop(0);
        licence.stop();
    }

    private void info(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().replaceAll("^/info/|\\.json$", "");
        for (String[] l : LECTURES) {
            if (l[0].equals(name)) {
                String drm = l[4].replace("{licence}",
                        "{\"license_url\": \"" + licence.url() + "\", \"custom_header\": {\"key\": \"license-token\", \"value\": \"token-" + name + "\"}}");
                String doc = new String(Files.readAllBytes(new File(ROOT, "info.json").toPath()), StandardCharsets.UTF_8)
                        .replace("{media}", l[1]).replace("{title}", l[2]).replace("{size}", String.valueOf(l[1].endsWith(".mp4") ? new File(ROOT, l[1]).length() : 0))
                        .replace("{wm}", l[3])
                        .replace("{vwmpolicy}", l[3].equals("null") ? "{}" : "{\"code_kind\": \"vwm\", \"alpha\": 2, \"font_size\": 12,"
                                + " \"font_color\": \"ffffff\", \"show_time\": 5, \"hide_time\": 5}")
                        .replace("{drm}", drm).replace("{callback}", l[5]).replace("{expired}", l[6]).replace("{mck}", name + "-lecture")
                        .replace("{server}", url("").replaceAll("/$", ""))
                        .replace("\"disable_tvout\": 0", "\"disable_tvout\": " + (name.equals("watermark") ? 1 : 0));
                reply(ex, 200, doc);
                return;
            }
        }
        reply(ex, 404, "");
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        try (HttpExchange exchange = ex) {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (HttpExchange ex = exchange) {
            File file = new File(ROOT, ex.getRequestURI().getPath());
            if (ex.getRequestURI().getPath().contains("..") || !file.isFile()) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            send(ex, file);
        }
    }

    static void send(HttpExchange ex, File file) throws IOException {
        long length = file.length();
        long start = 0;
        long end = length - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches()) {
            if (m.group(1).isEmpty()) {
                start = Math.max(0, length - Long.parseLong(m.group(2)));
            } else {
                start = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) {
                    end = Math.min(end, Long.parseLong(m.group(2)));
                }
            }
            if (start >= length || start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
            status = 206;
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", contentType(file.getName()));
        long count = end - start + 1;
        ex.sendResponseHeaders(status, count == 0 ? -1 : count);
        if ("HEAD".equals(ex.getRequestMethod()) || count == 0) {
            return;
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[16384];
            while (count > 0) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, count));
                if (n < 0) {
                    break;
                }
                out.write(buffer, 0, n);
                count -= n;
            }
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".mpd")) return "application/dash+xml";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".m4s")) return "video/iso.segment";
        if (name.endsWith(".json")) return "application/json";
        return "application/octet-stream";
    }
}
