// Stand-in for the device's audio output: Robolectric's AudioTrack shadow, paced by the clock. It
// plays the frames written to it at the track's sample rate, and takes no more than its buffer
// holds ahead of what it has played, so a player's audio clock runs in real time.
package stubs.host;

import android.media.AudioTrack;
import android.os.SystemClock;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

@Implements(AudioTrack.class)
public class PacedAudioTrack extends ShadowAudioTrack {
    @RealObject
    private AudioTrack track;
    private long writtenFrames;
    private long playedFrames;
    private long playingSince = -1;

    /** What has been played: the frames the clock has run through, no more than were written. */
    private synchronized long played() {
        long now = SystemClock.uptimeMillis();
        if (playingSince >= 0) {
            playedFrames += (now - playingSince) * track.getSampleRate() / 1000;
            playingSince = now;
        }
        playedFrames = Math.min(playedFrames, writtenFrames);
        return playedFrames;
    }

    @Override
    @Implementation
    protected int getPlaybackHeadPosition() {
        return (int) played();
    }

    @Override
    @Implementation
    protected synchronized void play() {
        super.play();
        if (playingSince < 0) {
            playingSince = SystemClock.uptimeMillis();
        }
    }

    @Implementation
    protected synchronized void native_pause() {
        played();
        playingSince = -1;
    }

    @Implementation
    protected void native_stop() {
        native_pause();
    }

    @Override
    @Implementation
    protected synchronized void flush() {
        super.flush();
        writtenFrames = 0;
        playedFrames = 0;
    }

    @Override
    @Implementation
    protected int native_write_byte(byte[] data, int offset, int size, int format, boolean blocking) {
        // A blocking write can return fewer bytes than asked, unlike a real AudioTrack, which
        // blocks until all are written.
        return written(super.native_write_byte(data, offset, room(size), format, blocking));
    }

    @Override
    @Implementation
    protected int native_write_native_bytes(ByteBuffer data, int position, int size, int format, boolean blocking) {
        return written(super.native_write_native_bytes(data, position, room(size), format, blocking));
    }

    private int frameSize() {
        return track.getChannelCount() * 2;
    }

    private synchronized int room(int size) {
        long free = (track.getBufferSizeInFrames() - (writtenFrames - played())) * frameSize();
        return (int) Math.max(0, Math.min(size, free));
    }

    private synchronized int written(int bytes) {
        writtenFrames += Math.max(0, bytes) / frameSize();
        return bytes;
    }
}
