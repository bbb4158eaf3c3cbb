// Stand-in for the SDK's native player engine behind BratetixMediaPlayer: a Robolectric shadow of
// its native methods. It is a renderer stand-in, decoding nothing: it takes the data source (media
// info or a downloaded content of the storage stand-in), refuses an expired content, prepares from
// the media info once the media answers, keeps a position against the clock while playing, and
// posts prepared (1), completion (2), seek complete (4), size (5), bookmark (200) and error (100)
// events. Its invoke commands answer content info (10), bookmarks (12-14, shared with the media
// server stand-in), the codec name (16) and the tracks (1).
package stubs.host;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.bratetix.sdk.media.content.BratetixContent;
import com.bratetix.sdk.media.os.Parcel;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(className = "com.bratetix.sdk.media.BratetixMediaPlayer", isInAndroidSdk = false)
public class ShadowBratetixMediaPlayer {
    private static final AtomicLong CONTEXTS = new AtomicLong(0x7000);

    @RealObject
    private Object real;
    private final Handler clock = new Handler(Looper.getMainLooper());
    private final Runnable completion = this::complete;
    private volatile BratetixContent content;
    private String source;
    private File localFile;
    private volatile String error;
    private int position;
    private long startedAt;
    private boolean playing;
    private boolean looping;

    @Implementation
    protected void native_init(Object videoWindow, Object viewManager) {
    }

    @Implementation
    protected void native_setup(Object mediaplayerThis) {
        ReflectionHelpers.setField(real, "mNativeContext", CONTEXTS.incrementAndGet());
    }

    @Implementation
    protected void native_finalize(long nativeContext) {
    }

    @Implementation
    protected void _setDataSource(long nativeContext, String url, String deviceKey) {
        if (url.startsWith("media_info_d://")) {
            content = ShadowBratetixMediaServer.content(url.substring("media_info_d://".length()));
            source = content.getMediaUrl();
        } else {
            source = url;
        }
    }

    @Implementation
    protected void _setDataSource(long nativeContext, int uriIndex, String deviceKey) {
        ShadowBratetixStorage.Record record = ShadowBratetixStorage.record(uriIndex);
        if (record != null) {
            content = ShadowBratetixMediaServer.content(record.info.toString());
            localFile = ShadowBratetixStorage.mediaFile(uriIndex);
        }
    }

    @Implementation
    protected void _setStorageManager(long nativeContext, Object context, long storage) {
    }

    @Implementation
    protected void _setVideoSurface(long nativeContext, Surface surface) {
    }

    @Implementation
    protected void _destroyVideoSurface(long nativeContext) {
    }

    @Implementation
    protected String _getVersion(long nativeContext) {
        return ShadowBratetixMediaServer.VERSION;
    }

    /** Prepares once the media answers: a downloaded file that is there, or a URL that serves. */
    @Implementation
    protected void _prepareAsync(long nativeContext) {
        new Thread(() -> {
            int code = 0;
            if (content == null) {
                code = -8638;
            } else if (localFile != null && !localFile.isFile()) {
                code = -8638;
            } else if (content.isContentExpirated()) {
                code = -8674;
            } else if (localFile == null) {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(source).openConnection();
                    conn.setRequestProperty("Range", "bytes=0-0");
                    int status = conn.getResponseCode();
                    conn.disconnect();
                    code = status < 400 ? 0 : -8000 - status;
                } catch (Exception e) {
                    code = -4105;
                }
            }
            if (code != 0) {
                error = "The media could not be opened (" + code + ").";
                post(100, 1, code);
                return;
            }
            post(5, content.getVideoWidth(), content.getVideoHeight());
            post(1, 0, 0);
            post(200, 4, 1);
        }, "engine-prepare").start();
    }

    @Implementation
    protected synchronized void _start(long nativeContext) {
        if (!playing && content != null) {
            playing = true;
            startedAt = SystemClock.uptimeMillis();
            clock.postDelayed(completion, Math.max(0, content.getDuration() - position));
        }
    }

    @Implementation
    protected synchronized void _pause(long nativeContext) {
        position = _getCurrentPosition(nativeContext);
        playing = false;
        clock.removeCallbacks(completion);
    }

    @Implementation
    protected void _stop(long nativeContext) {
        _pause(nativeContext);
    }

    @Implementation
    protected void _release(long nativeContext) {
        _pause(nativeContext);
    }

    @Implementation
    protected synchronized void _seekTo(long nativeContext, int msec) {
        boolean wasPlaying = playing;
        _pause(nativeContext);
        position = Math.max(0, Math.min(msec, _getDuration(nativeContext)));
        if (wasPlaying) {
            _start(nativeContext);
        }
        post(4, 0, 0);
    }

    @Implementation
    protected void _seekToExact(long nativeContext, int msec) {
        _seekTo(nativeContext, msec);
    }

    private synchronized void complete() {
        position = content.getDuration();
        playing = false;
        if (looping) {
            position = 0;
            _start(0);
        } else {
            post(2, 0, 0);
        }
    }

    @Implementation
    protected synchronized int _getCurrentPosition(long nativeContext) {
        return playing ? (int) Math.min(_getDuration(nativeContext), position + SystemClock.uptimeMillis() - startedAt) : position;
    }

    @Implementation
    protected int _getDuration(long nativeContext) {
        return content == null ? 0 : content.getDuration();
    }

    @Implementation
    protected int _getCachedDuration(long nativeContext) {
        return _getDuration(nativeContext);
    }

    @Implementation
    protected synchronized boolean _isPlaying(long nativeContext) {
        return playing;
    }

    @Implementation
    protected int _getVideoWidth(long nativeContext) {
        return content == null ? 0 : content.getVideoWidth();
    }

    @Implementation
    protected int _getVideoHeight(long nativeContext) {
        return content == null ? 0 : content.getVideoHeight();
    }

    @Implementation
    protected int _getPlayAt(long nativeContext) {
        return content == null ? 0 : content.getPlaytime();
    }

    @Implementation
    protected void _setLooping(long nativeContext, boolean looping) {
        this.looping = looping;
    }

    @Implementation
    protected boolean _isLooping(long nativeContext) {
        return looping;
    }

    @Implementation
    protected String _getErrorString(long nativeContext, int errno) {
        return error;
    }

    @Implementation
    protected int native_invoke(long nativeContext, Parcel request, Parcel reply) {
        int command = request.readInt();
        if (reply == null) {
            return 0;
        }
        switch (command) {
            case 10:
                reply.writeInt(content == null ? 0 : 1);
                if (content != null) {
                    ShadowBratetixMediaServer.writeContentInfo(reply, content);
                }
                return 0;
            case 12:
            case 13:
            case 14:
                if (content == null) {
                    return -1;
                }
                int[] event = ShadowBratetixMediaServer.bookmarkCommand(command, content, request, reply);
                if (event != null) {
                    post(200, event[0], event[1]);
                }
                return 0;
            case 16:
                reply.writeInt(1);
                reply.writeByteArray("standin.renderer".getBytes(StandardCharsets.UTF_8));
                return 0;
            case 1:
                // A video track (1) and an audio track (2), with no language.
                reply.writeInt(2);
                for (int type = 1; type <= 2; type++) {
                    reply.writeInt(1);
                    reply.writeInt(type);
                    reply.writeString(null);
                }
                return 0;
            default:
                return 0;
        }
    }

    private void post(int what, int arg1, int arg2) {
        ReflectionHelpers.callStaticMethod(real.getClass(), "postEventFromNative", ClassParameter.from(Object.class, real),
                ClassParameter.from(int.class, what), ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, arg2),
                ClassParameter.from(Object.class, null));
    }
}
