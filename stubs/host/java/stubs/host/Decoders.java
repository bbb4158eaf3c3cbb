// Stand-in for the device's media decoders: pass-through H.264 and AAC decoders registered with
// Robolectric's MediaCodec shadows, named by their MIME type, so that ExoPlayer plays for real.
package stubs.host;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

public class Decoders {

    public static void install() {
        add("video/avc", true);
        add("audio/mp4a-latm", false);
    }

    private static void add(String mime, boolean video) {
        ShadowMediaCodec.addDecoder(mime, new ShadowMediaCodec.CodecConfig(100_000, 100_000, (in, out) -> out.put(in)));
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
