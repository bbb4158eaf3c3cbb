// Stand-in for the native forensic watermark library behind ForensicWatermarkView: a Robolectric
// shadow of its native methods. Each instance makes a square pattern sized from the display, an
// 8 x 8 grid of cells that carries the 64 bits of the message, inverted on every other pattern
// number, in white or black at the given alpha, in a direct buffer of ARGB pixels.
package stubs.host;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.bratetix.sdk.media.ForensicWatermarkView", isInAndroidSdk = false)
public class ShadowForensicWatermarkView extends org.robolectric.shadows.ShadowViewGroup {
    private static final AtomicLong INSTANCES = new AtomicLong();
    private static final Map<Long, Pattern> PATTERNS = new ConcurrentHashMap<>();

    private static class Pattern {
        int alpha;
        long message;
        int size = 32;
        ByteBuffer buffer;
    }

    @Implementation
    protected long vwm_initialize(Object context, String partnerKey, String userId, String packageName) {
        long instance = INSTANCES.incrementAndGet();
        PATTERNS.put(instance, new Pattern());
        return instance;
    }

    @Implementation
    protected int vwm_ins_init(long instance, int alpha, float framerate, long message) {
        Pattern p = PATTERNS.get(instance);
        p.alpha = alpha;
        p.message = message;
        return 0;
    }

    /** Width in the upper 16 bits, height in the lower: an eighth of the smaller side, 16 to 256. */
    @Implementation
    protected int vwm_get_pattern_size(long instance, int width, int height) {
        Pattern p = PATTERNS.get(instance);
        int side = Math.min(width, height) / 8;
        p.size = side <= 0 ? 32 : Math.max(16, Math.min(256, side / 8 * 8));
        p.buffer = ByteBuffer.allocateDirect(p.size * p.size * 4);
        return p.size << 16 | p.size;
    }

    @Implementation
    protected Object vwm_get_byte_buffer(long instance) {
        return PATTERNS.get(instance).buffer;
    }

    @Implementation
    protected void vwm_pattern_generator(long instance, int patternNum) {
        Pattern p = PATTERNS.get(instance);
        IntBuffer pixels = p.buffer.asIntBuffer();
        int cell = p.size / 8;
        for (int y = 0; y < p.size; y++) {
            for (int x = 0; x < p.size; x++) {
                long bit = (p.message >>> (y / cell * 8 + x / cell)) & 1;
                boolean white = (bit ^ (patternNum & 1)) == 1;
                pixels.put(y * p.size + x, p.alpha << 24 | (white ? 0xFFFFFF : 0));
            }
        }
    }

    @Implementation
    protected void vwm_free(long instance) {
        PATTERNS.remove(instance);
    }
}
