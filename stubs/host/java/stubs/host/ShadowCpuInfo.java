// Stand-in for the native cpufeatures library behind CpuInfo: a Robolectric shadow of its native
// method that names the CPU family from the JVM's architecture.
package stubs.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.bratetix.sdk.media.util.CpuInfo", isInAndroidSdk = false)
public class ShadowCpuInfo {

    // The index into CpuInfo's family table: Unknown, ARM, X86, MIPS, ARM64, X86_64, MIPS64.
    @Implementation
    protected int native_getCpuFamily() {
        switch (System.getProperty("os.arch")) {
            case "arm": return 1;
            case "x86": case "i386": case "i686": return 2;
            case "mips": return 3;
            case "aarch64": case "arm64": return 4;
            case "amd64": case "x86_64": return 5;
            case "mips64": return 6;
            default: return 0;
        }
    }
}
