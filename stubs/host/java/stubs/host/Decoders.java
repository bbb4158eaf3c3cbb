// Stand-in for the device's media decoders, registered with Robolectric's MediaCodec shadows and
// named by their MIME type, so that ExoPlayer plays for real: a pass-through H.264 decoder, and an
// AAC decoder that gives each access unit's 1024 samples of mono 16-bit silence.
package stubs.host;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

public class Decoders {

    public static void install() {
        add("video/avc", true, (in, out) -> out.put(in));
        add("audio/mp4a-latm", false, (in, out) -> out.put(new byte[in.hasRemaining() ? 2048 : 0]));
    }

    private static void add(String mime, boolean video, ShadowMediaCodec.CodecConfig.Codec codec) {
        ShadowMediaCodec.addDecoder(mime, new ShadowMediaCodec.CodecConfig(100_000, 100_000, codec));
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(format).setIsEncoder(false);
        if (video) {
            caps.setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0])
                    .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible});
        }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(mime).setIsEncoder(false).setCapabilities(caps.build()).build());
    }
}
