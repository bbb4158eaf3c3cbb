// Stand-in for the SDK's native storage manager behind BratetixStorage: a Robolectric shadow of
// its native methods. It keeps type-1 content records under the device root (contents.json and a
// folder per content), fetches media info, files and callbacks over HTTP, downloads a content's
// media on a thread of its own with progress, complete and error events, answers the invoke
// commands (record, record list, settings) in the Parcel layouts the Java side reads, measures
// and clears what is stored, and sends DRM refreshes to the content's licence URL.
package stubs.host;

import com.bratetix.sdk.media.os.Parcel;
import com.bratetix.sdk.media.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(className = "com.bratetix.sdk.media.BratetixStorage", isInAndroidSdk = false)
public class ShadowBratetixStorage {
    static final String VERSION = "1.0.0-standin";
    private static final int EVENT_ERROR = 0;
    private static final int EVENT_PROGRESS = 1;
    private static final int EVENT_COMPLETE = 2;
    private static final int EVENT_DRM_REFRESH = 6;
    private static final AtomicLong HANDLES = new AtomicLong(0x5000);

    /** The storage of the last setDevice, which the media server stand-in reads its files from. */
    static ShadowBratetixStorage current;

    @RealObject
    private Object storage;
    private long handle;
    private File root;
    private String userAgent = "BratetixStorage";
    private String reportPath;
    private volatile String lastError = "";
    private int timeoutSeconds = 10;
    private int retryCount = 1;
    private int cacheSizeMb = 100;
    private final List<Record> records = new ArrayList<>();
    private int lastLoaded = -1;

    /** A type-1 content: its media info, where its media is kept and how much of it is there. */
    static class Record {
        int index;
        final JSONObject info;
        final JSONObject item;
        final JSONObject attr;
        final String key;
        final String mediaUrl;
        long received;
        volatile boolean complete;
        volatile boolean cancelled;
        volatile Thread download;

        Record(JSONObject info) throws JSONException {
            this.info = info;
            item = info.getJSONObject("result").getJSONArray("items").getJSONObject(0);
            attr = item.getJSONObject("attr");
            key = attr.getString("media_content_key");
            mediaUrl = item.getJSONObject("file").getString("media_url");
        }
    }

    @Implementation
    protected long native_initialize(Object context, String clientKey, String accessToken, String aliasInfo) {
        if (clientKey == null || clientKey.isEmpty()) {
            return -1;
        }
        if (accessToken == null) {
            return -2;
        }
        handle = HANDLES.incrementAndGet();
        return handle;
    }

    @Implementation
    protected void native_setUserAgent(long instance, String userAgent) {
        this.userAgent = userAgent;
    }

    @Implementation
    protected int native_setDevice(Object context, long instance, String contentRootPath, String sha1, String md5, boolean isTablet) {
        File dir = new File(contentRootPath);
        if (instance != handle || !(dir.isDirectory() || dir.mkdirs())) {
            return -1;
        }
        synchronized (records) {
            root = dir;
            records.clear();
            try {
                File list = new File(root, "contents.json");
                JSONArray saved = list.exists() ? new JSONArray(new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8)) : new JSONArray();
                for (int i = 0; i < saved.length(); i++) {
                    Record r = new Record(saved.getJSONObject(i).getJSONObject("info"));
                    r.index = saved.getJSONObject(i).getInt("index");
                    r.received = saved.getJSONObject(i).getLong("received");
                    r.complete = saved.getJSONObject(i).getBoolean("complete");
                    records.add(r);
                }
            } catch (Exception e) {
                lastError = "cannot read the content records: " + e;
                return -2;
            }
        }
        current = this;
        return 0;
    }

    @Implementation
    protected int native_startReport(long instance, String reportServer) {
        reportPath = reportServer;
        return 0;
    }

    @Implementation
    protected String native_getMediaInfoJson(long instance, String url) {
        try {
            Response r = http("GET", url, null, 0);
            // The native side answers an HTTP failure with its status as a negative number.
            return r.status == 200 ? r.text() : "-" + r.status;
        } catch (IOException e) {
            lastError = e.toString();
            return null;
        }
    }

    @Implementation
    protected int native_downloadFile(long instance, String url, String path) {
        try {
            Response r = http("GET", url, null, 0);
            if (r.status != 200) {
                return -r.status;
            }
            File file = new File(path);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), r.body);
            return 0;
        } catch (IOException e) {
            lastError = e.toString();
            return -1;
        }
    }

    @Implementation
    protected int native_checkLiveStream(String url) {
        try {
            int status = http("GET", url, null, 0).status;
            return status == 200 ? 0 : -8000 - status;
        } catch (IOException e) {
            return -4105;
        }
    }

    @Implementation
    protected String native_getCallback(long instance, String contentProviderKey, String url, String query) {
        try {
            return http("GET", url + (url.contains("?") ? "&" : "?") + query, null, 0).text();
        } catch (IOException e) {
            lastError = e.toString();
            return null;
        }
    }

    @Implementation
    protected int native_load(long instance, String mediaInfoUrl, String token) {
        Record r;
        try {
            r = new Record(new JSONObject(mediaInfoUrl.substring("media_info_d://".length())));
        } catch (Exception e) {
            lastError = "invalid media info";
            return -8900;
        }
        synchronized (records) {
            Record existing = find(r.key);
            if (existing != null) {
                lastLoaded = existing.index;
                return existing.index;
            }
            for (Record other : records) {
                r.index = Math.max(r.index, other.index + 1);
            }
            records.add(r);
            save();
            lastLoaded = r.index;
            return r.index;
        }
    }

    @Implementation
    protected int native_invoke(long instance, Parcel request, Parcel reply) {
        int id = request.readInt();
        synchronized (records) {
            switch (id) {
                case 1: {
                    Record r = get(request.readInt());
                    reply.writeInt(r == null ? 0 : 1);
                    if (r != null) {
                        write(reply, r);
                        for (String flag : new String[] {"is_intro", "is_live", "is_vr"}) {
                            reply.writeInt(r.attr.optBoolean(flag) ? 1 : 0);
                        }
                        JSONObject xhttp = r.item.optJSONObject("xhttp");
                        reply.writeInt(xhttp == null || xhttp.isNull("wm") ? 0 : 1);
                    }
                    return 0;
                }
                case 2:
                    reply.writeInt(records.size());
                    for (Record r : records) {
                        reply.writeInt(1);
                        write(reply, r);
                    }
                    return 0;
                case 3:
                    if (request.readInt() == 1) {
                        timeoutSeconds = request.readInt();
                        retryCount = request.readInt();
                    } else {
                        cacheSizeMb = request.readInt();
                    }
                    return 0;
                default:
                    return -1;
            }
        }
    }

    @Implementation
    protected int native_download(long instance, int contentIndex) {
        Record r = get(contentIndex);
        if (r == null) {
            return -8613;
        }
        if (r.download != null && r.download.isAlive()) {
            return 0;
        }
        r.cancelled = false;
        r.download = new Thread(() -> download(r), "storage-download-" + contentIndex);
        r.download.start();
        return 0;
    }

    private void download(Record r) {
        HttpURLConnection conn = null;
        try {
            File file = mediaFile(r);
            file.getParentFile().mkdirs();
            long have = file.length();
            conn = open(r.mediaUrl, "GET");
            conn.setRequestProperty("Range", "bytes=" + have + "-");
            int status = conn.getResponseCode();
            if (status != 200 && status != 206 && status != 416) {
                throw new HttpError(status);
            }
            if (status != 416) {
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, status == 206)) {
                    byte[] buffer = new byte[8192];
                    long done = status == 206 ? have : 0;
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        if (r.cancelled) {
                            return;
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        r.received = done;
                        post(EVENT_PROGRESS, r.index, done, null);
                    }
                }
            }
            synchronized (records) {
                r.received = file.length();
                r.attr.put("file_size", r.received);
                r.complete = true;
                save();
            }
            post(EVENT_COMPLETE, r.index, 0, null);
        } catch (HttpError e) {
            lastError = "HTTP " + e.status;
            post(EVENT_ERROR, r.index, -8000 - e.status, null);
        } catch (Exception e) {
            lastError = e.toString();
            post(EVENT_ERROR, r.index, -4105, null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Implementation
    protected int native_getDownloadedContent(long instance) {
        Record r = get(lastLoaded);
        return r != null && r.complete ? r.index : -1;
    }

    @Implementation
    protected int native_getDownloadedContentByPath(long instance, String localPath) {
        synchronized (records) {
            for (Record r : records) {
                if (mediaFile(r).getPath().equals(localPath)) {
                    return r.index;
                }
            }
        }
        return -1;
    }

    @Implementation
    protected int native_unload(long instance, int contentIndex) {
        Record r = get(contentIndex);
        if (r == null) {
            return -8613;
        }
        r.cancelled = true;
        return 0;
    }

    @Implementation
    protected int native_remove(long instance, int contentIndex) {
        Record r = get(contentIndex);
        if (r == null) {
            return -8613;
        }
        r.cancelled = true;
        synchronized (records) {
            Utils.deleteDirectory(mediaFile(r).getParent());
            records.remove(r);
            save();
        }
        return contentIndex;
    }

    @Implementation
    protected void native_cancelLoading(long instance) {
        synchronized (records) {
            for (Record r : records) {
                r.cancelled = true;
            }
        }
    }

    @Implementation
    protected void native_clearCache(long instance) {
        if (root != null) {
            Utils.deleteDirectory(cacheDir().getPath());
        }
    }

    /** 0: the cache, 1: the downloaded contents, 2: both. */
    @Implementation
    protected long native_getUsedSize(long instance, int type) {
        if (root == null) {
            return 0;
        }
        long cache = Utils.getFolderSize(cacheDir());
        long downloads = 0;
        synchronized (records) {
            for (Record r : records) {
                downloads += mediaFile(r).length();
            }
        }
        return type == 0 ? cache : type == 1 ? downloads : cache + downloads;
    }

    @Implementation
    protected String native_getVersion(long instance) {
        return VERSION;
    }

    @Implementation
    protected String native_checkVersion() {
        return VERSION;
    }

    @Implementation
    protected String native_getLastError(long instance) {
        return lastError;
    }

    @Implementation
    protected void native_finalize(long instance) {
        native_cancelLoading(instance);
        handle = 0;
    }

    /** Sends a refresh for each media content key to its content's licence URL. */
    @Implementation
    protected int native_refreshDrm(long instance, Parcel mcks) {
        int count = mcks.readInt();
        for (int i = 0; i < count; i++) {
            Record r = find(mcks.readString());
            JSONObject drm = r == null ? null : r.item.optJSONObject("drm");
            String url = drm == null ? "" : drm.optString("license_url");
            if (url.isEmpty()) {
                continue;
            }
            String request = "{\"type\":\"refresh\",\"media_content_key\":\"" + r.key + "\"}";
            long start = System.currentTimeMillis();
            String response;
            try {
                Response answer = http("POST", url, request.getBytes(StandardCharsets.UTF_8), 0);
                response = answer.text();
                if (answer.status != 200) {
                    lastError = response;
                }
            } catch (IOException e) {
                response = e.toString();
                lastError = response;
            }
            int time = (int) (System.currentTimeMillis() - start);
            Parcel p = Parcel.obtain();
            p.writeInt(time);
            p.writeByteArray("refresh".getBytes(StandardCharsets.UTF_8));
            p.writeByteArray(request.getBytes(StandardCharsets.UTF_8));
            p.writeByteArray(r.key.getBytes(StandardCharsets.UTF_8));
            p.writeByteArray(response.getBytes(StandardCharsets.UTF_8));
            p.writeInt(time);
            post(EVENT_DRM_REFRESH, r.index, 0, p);
        }
        return 0;
    }

    /** A type-1 content of the current storage, for the media server stand-in. */
    static Record record(int index) {
        ShadowBratetixStorage s = current;
        return s == null ? null : s.get(index);
    }

    /** The local media file of a type-1 content, for the media server stand-in. */
    static File mediaFile(int index) {
        ShadowBratetixStorage s = current;
        Record r = s == null ? null : s.get(index);
        return r == null ? null : s.mediaFile(r);
    }

    private File mediaFile(Record r) {
        String url = r.mediaUrl;
        return new File(new File(root, Utils.makeMD5(r.key)), url.substring(url.lastIndexOf('/') + 1).split("\\?")[0]);
    }

    File cacheDir() {
        return new File(root, "cache");
    }

    private Record get(int index) {
        synchronized (records) {
            for (Record r : records) {
                if (r.index == index) {
                    return r;
                }
            }
        }
        return null;
    }

    private Record find(String key) {
        synchronized (records) {
            for (Record r : records) {
                if (r.key.equals(key)) {
                    return r;
                }
            }
        }
        return null;
    }

    private void save() {
        JSONArray list = new JSONArray();
        try {
            for (Record r : records) {
                list.put(new JSONObject().put("index", r.index).put("info", r.info).put("received", r.received).put("complete", r.complete));
            }
            Files.write(new File(root, "contents.json").toPath(), list.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            lastError = e.toString();
        }
    }

    /** A record in the layout of BratetixContent(Parcel). */
    private void write(Parcel p, Record r) {
        JSONObject env = r.info.optJSONObject("result").optJSONObject("common").optJSONObject("env");
        JSONObject attr = r.attr;
        JSONObject file = r.item.optJSONObject("file");
        JSONObject expiration = attr.optJSONObject("expiration_info") == null ? new JSONObject() : attr.optJSONObject("expiration_info");
        JSONObject video = attr.optJSONObject("video_info") == null ? new JSONObject() : attr.optJSONObject("video_info");
        JSONObject thumbnail = file.optJSONObject("thumbnail_url");
        String[] texts = {attr.optString("company"), attr.optString("course"), attr.optString("title"), attr.optString("teacher"),
            file.optString("poster_url"), thumbnail == null ? "" : thumbnail.optString("big"),
            Utils.makeMD5(r.key), r.key, attr.optString("upload_file_key"), attr.optString("synopsis"), attr.optString("detail_information_url")};
        for (String text : texts) {
            p.writeByteArray(text.getBytes(StandardCharsets.UTF_8));
        }
        long size = attr.optLong("file_size");
        p.writeInt(r.index);
        p.writeInt(attr.optInt("play_at") * 1000);
        p.writeInt(env.optInt("started_at"));
        p.writeInt(attr.optInt("duration"));
        p.writeLong(r.received);
        p.writeLong(size);
        p.writeInt(r.complete ? 100 : size > 0 ? (int) (r.received * 100 / size) : 0);
        p.writeInt(r.complete ? 1 : 0);
        p.writeInt(expiration.optInt("expiration_date", -1));
        p.writeInt(expiration.optInt("total_count", -1));
        p.writeInt(expiration.optInt("count", -1));
        p.writeInt(expiration.optInt("total_playtime", -1));
        p.writeInt(expiration.optInt("playtime", -1));
        p.writeInt(expiration.optBoolean("refresh_popup") ? 1 : 0);
        p.writeInt(expiration.optBoolean("expired") ? 1 : 0);
        p.writeInt(video.optInt("width"));
        p.writeInt(video.optInt("height"));
        p.writeInt(video.optInt("bitrate"));
    }

    private void post(int event, int index, long value, Object obj) {
        ReflectionHelpers.callStaticMethod(storage.getClass(), "postEventFromNative",
                ClassParameter.from(Object.class, storage), ClassParameter.from(int.class, event),
                ClassParameter.from(int.class, index), ClassParameter.from(long.class, value), ClassParameter.from(Object.class, obj));
    }

    private HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(timeoutSeconds * 1000);
        conn.setReadTimeout(timeoutSeconds * 1000);
        conn.setRequestProperty("User-Agent", userAgent);
        return conn;
    }

    private Response http(String method, String url, byte[] body, int attempt) throws IOException {
        HttpURLConnection conn = open(url, method);
        try {
            if (body != null) {
                conn.setDoOutput(true);
                conn.getOutputStream().write(body);
            }
            Response r = new Response();
            r.status = conn.getResponseCode();
            try (InputStream in = r.status < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                if (in != null) {
                    in.transferTo(out);
                }
                r.body = out.toByteArray();
            }
            return r;
        } catch (IOException e) {
            if (attempt < retryCount && !(e instanceof java.net.UnknownHostException)) {
                return http(method, url, body, attempt + 1);
            }
            throw e;
        } finally {
            conn.disconnect();
        }
    }

    private static class Response {
        int status;
        byte[] body;

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private static class HttpError extends IOException {
        final int status;

        HttpError(int status) {
            this.status = status;
        }
    }
}
