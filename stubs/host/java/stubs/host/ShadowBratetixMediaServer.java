// Stand-in for the SDK's native local media server behind BratetixMediaServer: a Robolectric
// shadow of its native methods. It runs an HTTP server on 127.0.0.1:<port> that serves item i of
// the loaded playlist at /<i>?type=1 (fetched from the item's media URL, Range passed on) and a
// downloaded content's file at /<uriIndex>?type=2 (from the storage stand-in), refuses both when
// the content has expired, answers the invoke commands (content info 10, bookmarks 11-14, settings)
// and keeps bookmarks and the last position per content for the process.
package stubs.host;

import com.bratetix.sdk.media.content.BratetixContent;
import com.bratetix.sdk.media.os.Parcel;
import com.bratetix.sdk.media.util.Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(className = "com.bratetix.sdk.media.BratetixMediaServer", isInAndroidSdk = false)
public class ShadowBratetixMediaServer {
    static final String VERSION = "1.0.0-standin";
    private static final int EXPIRED = -8674;

    /** Bookmarks per media content key: second to label. */
    private static final Map<String, TreeMap<Integer, String>> BOOKMARKS = new ConcurrentHashMap<>();
    /** The last position (ms) per media content key. */
    private static final Map<String, Integer> POSITIONS = new ConcurrentHashMap<>();

    @RealObject
    private Object real;
    private Object weakServer;
    private HttpServer server;
    private final List<String> items = new ArrayList<>();
    private volatile BratetixContent content;
    private volatile int errorCode;
    private volatile String errorString;
    private int state;

    @Implementation
    protected long native_serverStart(Object serverObj, boolean preventCaching, int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            return 0;
        }
        weakServer = serverObj;
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        server.start();
        return port;
    }

    @Implementation
    protected void native_serverStop(long instance) {
        server.stop(0);
    }

    @Implementation
    protected void native_setStorageManager(long instance, Object context, long storageInstance) {
    }

    /** "media_info_d://<json>": the items' media URLs become the playlist. */
    @Implementation
    protected int native_loadPlayList(long instance, String urlOrPath) {
        try {
            String json = urlOrPath.substring(urlOrPath.indexOf("://") + 3);
            JSONArray list = new JSONObject(json).getJSONObject("result").getJSONArray("items");
            items.clear();
            for (int i = 0; i < list.length(); i++) {
                items.add(list.getJSONObject(i).getJSONObject("file").getString("media_url"));
            }
            content = content(json);
            return items.size();
        } catch (Exception e) {
            errorCode = -8900;
            errorString = "The media information is invalid.";
            return errorCode;
        }
    }

    @Implementation
    protected void native_setMediaInfo(long instance, String info) {
        content = content(info);
    }

    @Implementation
    protected String native_getVersion() {
        return VERSION;
    }

    @Implementation
    protected int native_getPlayAt(long instance) {
        BratetixContent c = content;
        return c == null ? 0 : POSITIONS.getOrDefault(c.getMediaContentKey(), c.getPlaytime());
    }

    @Implementation
    protected int native_getErrorCode(long instance) {
        return errorCode;
    }

    @Implementation
    protected String native_getErrorString(long instance) {
        return errorString;
    }

    @Implementation
    protected void native_setCurrentTime(long instance, int time) {
        BratetixContent c = content;
        if (c != null && state != 104) {
            POSITIONS.put(c.getMediaContentKey(), time);
        }
    }

    @Implementation
    protected void native_setSeekedTime(long instance, int time) {
        native_setCurrentTime(instance, time);
    }

    @Implementation
    protected void native_setPlayStatus(long instance, int state) {
        this.state = state;
    }

    @Implementation
    protected int native_invoke(long instance, Parcel request, Parcel reply) {
        int command = request.readInt();
        BratetixContent c = content;
        switch (command) {
            case 10:
                reply.writeInt(c == null ? 0 : 1);
                if (c != null) {
                    writeContentInfo(reply, c);
                }
                return 0;
            case 11:
                // The bookmarks are ready, and the user may write them (1).
                if (c != null) {
                    post(200, 4, 1);
                }
                return 0;
            case 12:
            case 13:
            case 14:
                if (c == null) {
                    return -1;
                }
                int[] event = bookmarkCommand(command, c, request, reply);
                if (event != null) {
                    post(200, event[0], event[1]);
                }
                return 0;
            case 2: case 4: case 5: case 8: case 9: case 18: case 19: case 22: case 25: case 26:
                return 0;
            default:
                return -1;
        }
    }

    private void post(int what, int arg1, int arg2) {
        ReflectionHelpers.callStaticMethod(real.getClass(), "postEventFromNative", ClassParameter.from(Object.class, weakServer), ClassParameter.from(int.class, what),
                ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, arg2), ClassParameter.from(Object.class, null));
    }

    private void serve(HttpExchange exchange) throws IOException {
        try (HttpExchange ex = exchange) {
            String query = ex.getRequestURI().getQuery();
            int index = Integer.parseInt(ex.getRequestURI().getPath().substring(1));
            File file = null;
            if ("type=2".equals(query)) {
                ShadowBratetixStorage.Record record = ShadowBratetixStorage.record(index);
                file = ShadowBratetixStorage.mediaFile(index);
                if (record == null || file == null || !file.isFile()) {
                    fail(ex, 404, -8638, "The downloaded file is missing.");
                    return;
                }
                content = content(record.info.toString());
            }
            if (content != null && content.isContentExpirated()) {
                fail(ex, 403, EXPIRED, "This content has expired.");
            } else if (file != null) {
                ContentServer.send(ex, file);
            } else {
                proxy(ex, items.get(index));
            }
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(400, -1);
        }
    }

    private void fail(HttpExchange ex, int status, int code, String message) throws IOException {
        errorCode = code;
        errorString = message;
        ex.sendResponseHeaders(status, -1);
    }

    private void proxy(HttpExchange ex, String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null) {
            conn.setRequestProperty("Range", range);
        }
        try {
            int status = conn.getResponseCode();
            if (status >= 400) {
                fail(ex, status, -8000 - status, "The server answered with HTTP status " + status + ".");
                return;
            }
            for (String header : new String[] {"Content-Type", "Content-Range", "Accept-Ranges"}) {
                if (conn.getHeaderField(header) != null) {
                    ex.getResponseHeaders().set(header, conn.getHeaderField(header));
                }
            }
            long length = conn.getContentLengthLong();
            ex.sendResponseHeaders(status, length <= 0 ? -1 : length);
            if (length > 0) {
                try (InputStream in = conn.getInputStream(); OutputStream out = ex.getResponseBody()) {
                    in.transferTo(out);
                }
            }
        } finally {
            conn.disconnect();
        }
    }

    /** The content of a media-info document; its screenshot sprite is cached on the device. */
    static BratetixContent content(String mediaInfo) {
        BratetixContent c = new BratetixContent();
        Utils.getMediaInfoByJson(mediaInfo, c);
        String shot = c.getScreenShotPath();
        ShadowBratetixStorage storage = ShadowBratetixStorage.current;
        if (shot != null && shot.startsWith("http") && storage != null) {
            File file = new File(storage.cacheDir(), Utils.makeMD5(c.getMediaContentKey()) + shot.substring(shot.lastIndexOf('/')));
            if (file.isFile() || storage.native_downloadFile(0, shot, file.getPath()) == 0) {
                c.setScreenShotPath(file.getPath());
            }
        }
        return c;
    }

    static TreeMap<Integer, String> bookmarks(BratetixContent c) {
        return BOOKMARKS.computeIfAbsent(c.getMediaContentKey(), key -> new TreeMap<>());
    }

    /**
     * 12: the list as the bookmark JSON; 13: add (second, label); 14: delete (second). Returns the
     * info event of an add or delete: the second in the low bits, bit 27 when it succeeded.
     */
    static int[] bookmarkCommand(int command, BratetixContent c, Parcel request, Parcel reply) {
        TreeMap<Integer, String> marks = bookmarks(c);
        synchronized (marks) {
            if (command == 12) {
                StringBuilder json = new StringBuilder("{\"error\":0,\"result\":{\"bookmark_positions\":[");
                for (Map.Entry<Integer, String> mark : marks.entrySet()) {
                    json.append(mark.getKey().equals(marks.firstKey()) ? "" : ",").append("{\"kind\":0,\"label\":")
                            .append(JSONObject.quote(mark.getValue())).append(",\"value\":").append(JSONObject.quote(mark.getValue()))
                            .append(",\"position\":").append(mark.getKey()).append("}");
                }
                reply.writeInt(1);
                reply.writeByteArray(json.append("]}}").toString().getBytes(StandardCharsets.UTF_8));
                return null;
            }
            int second = request.readInt();
            boolean done = true;
            if (command == 13) {
                String label = request.readString();
                marks.put(second, label == null ? "" : label);
            } else {
                done = marks.remove(second) != null;
            }
            return new int[] {command == 13 ? 5 : 6, second | (done ? 0x08000000 : 0)};
        }
    }

    /** The content info in the layout the players read after command 10. */
    static void writeContentInfo(Parcel p, BratetixContent c) {
        for (String s : new String[] {c.getCompany(), c.getCourse(), c.getSubCourse(), c.getTeachar(), c.getThumbnailPath(),
                c.getScreenShotPath(), c.getMediaContentKeyMD5(), c.getMediaContentKey(), c.getUploadFileKey(), c.getSynopsis()}) {
            text(p, s);
        }
        p.writeInt(POSITIONS.getOrDefault(c.getMediaContentKey(), c.getPlaytime()));
        p.writeInt(c.getDuration());
        p.writeInt(c.getDownloadPercent());
        p.writeInt(c.isVmCheck() ? 1 : 0);
        text(p, c.getMediaUrl());
        p.writeInt(c.getPlaySectionStart());
        p.writeInt(c.getPlaySectionEnd());
        p.writeInt(c.getDisablePlayRate() ? 1 : 0);
        p.writeInt(c.getSeekableEnd());
        text(p, c.getCaptionStyle());
        for (boolean flag : new boolean[] {c.getForceNScreen(), c.getMute(), c.getDisableTvOut(), c.isIntro(), c.getSeekable()}) {
            p.writeInt(flag ? 1 : 0);
        }
        p.writeInt(c.getSkipSec());
        for (boolean flag : new boolean[] {c.isLive(), c.isVr(), c.getHasWaterMark(), c.isThumbnailEnable(), !c.isThumbnailDownloadSync()}) {
            p.writeInt(flag ? 1 : 0);
        }
        text(p, c.getVideoWaterMarkCode());
        p.writeInt(c.getVideoWaterMarkAlpha());
        p.writeInt(c.getVideoWaterMarkFontSize());
        p.writeInt(c.getVideoWaterMarkFontColor());
        p.writeInt(c.getVideoWaterMarkShowTime());
        p.writeInt(c.getVideoWaterMarkHideTime());
        p.writeInt(c.getVideoWaterMarkSpace());
        p.writeInt(c.isVideoWaterMarkRandom() ? 1 : 0);
        text(p, c.getSkinString());
        p.writeInt(c.getSubtitleInfo().size());
        for (BratetixContent.SubtitleInfo info : c.getSubtitleInfo()) {
            text(p, info.name);
            text(p, info.url);
            text(p, info.languageCode);
        }
    }

    private static void text(Parcel p, String s) {
        p.writeByteArray((s == null ? "" : s).getBytes(StandardCharsets.UTF_8));
    }
}
