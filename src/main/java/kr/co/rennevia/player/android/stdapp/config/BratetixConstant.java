/*
 * Holds static key, port and debug settings shared across the app; init overwrites all three, and
 * until then the defaults apply.
 */
package kr.co.rennevia.player.android.stdapp.config;

/*
 * 콜러스 클래스
 */
public class BratetixConstant {

    public static String KEY = "key";
    public static int PORT = 0;
    public static boolean isDebug = false;

    public static String EXPIRE_DATE = "2023/09/30";

    public static void init(String key, int port, boolean is_debug) {
        KEY = key;
        PORT = port;
        isDebug = is_debug;
    }
}
