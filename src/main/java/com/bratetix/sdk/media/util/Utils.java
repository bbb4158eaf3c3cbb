/*
 * Static helpers for an Android media SDK. They close resources quietly, turn millisecond times
 * into clock strings, hash strings and files to lowercase hex, and store settings such as storage
 * path, decoder and render mode in the default shared preferences. They also probe the device for
 * root and tablet class, cache a directory JSON file under the storage path, and copy a server
 * JSON response into a BratetixContent. Shared state is the static _playerId, which overrides the
 * ANDROID_ID-based id used by the getPlayerId methods through getUUID and the hash helpers.
 * getDirectoryJSON resolves the folder with getStoragePath before reading or seeding directory.db.
 */
package com.bratetix.sdk.media.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.bratetix.sdk.media.MediaPlayerBase;
import com.bratetix.sdk.media.content.BratetixContent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List of utils.
 */
public class Utils {
    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Compile-time constant false; nothing in this class reads it, and getPlayerType never returns
     * PLAYER_TYPE_EXO.
     */
    public static final boolean USE_EXO_PLAYER = false;

    // Player types.
    public static final int PLAYER_TYPE_NONE = 0;
    /**
     * Values returned by getPlayerType; it only ever yields NATIVE or BRATETIX, never NONE or EXO.
     */
    public static final int PLAYER_TYPE_NATIVE = 1;
    public static final int PLAYER_TYPE_BRATETIX = 2;
    public static final int PLAYER_TYPE_EXO = 3;

    /**
     * Process-wide override for the player id; while it is null, the id is derived from the
     * device's ANDROID_ID, and setting it back to null restores that behaviour.
     */
    private static String _playerId = null;

    /**
     * Check not null.
     *
     * @param <T>       the type parameter
     * @param reference the reference
     * @return the t
     */
    public static <T> T checkNotNull(T reference) {
        // Throws a NullPointerException with no message; otherwise it hands back the same
        // reference so the check can be used inline in an expression.
        if (reference == null) {
            throw new NullPointerException();
        } else {
            return reference;
        }
    }

    /**
     * Util method to close a closeable object like InputStream or Cursor.
     * It does not throw exception but an warning will be logged.
     *
     * @param closeable the closeable object (can be null)
     */
    public static void closeSilently(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            // Catches Throwable rather than only IOException, so even runtime errors thrown by
            // close are logged as a warning instead of reaching the caller.
            closeable.close();
        } catch (Throwable t) {
            Log.w(TAG, "close fail:" + t);
        }
    }

    /**
     * Close silently.
     *
     * @param fd the fd
     */
    public static void closeSilently(ParcelFileDescriptor fd) {
        // Same contract as the Closeable overload: null is ignored and any Throwable from close is
        // only logged.
        if (fd != null) {
            try {
                fd.close();
            } catch (Throwable t) {
                Log.w(TAG, "fail to close:" + t);
            }
        }
    }

    /**
     * Close silently.
     *
     * @param cursor the cursor
     */
    public static void closeSilently(Cursor cursor) {
        // A null cursor is skipped; a failure while closing is logged and swallowed.
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Throwable t) {
                Log.w(TAG, "fail to close:" + t);
            }
        }
    }

    /**
     * Debug.
     *
     * @param format the format
     * @param args   the args
     */
    public static void debug(String format, Object... args) {
        // The message is built with String.format on every call before it is passed on, so a
        // format string that does not match args throws here.
        Log.v(TAG, String.format(format, args));
    }

    /**
     * Get total memory size long.
     *
     * @param path the path
     * @return the long
     */
    public static long getTotalMemorySize(String path) {
        File mPath = new File(path);
        // Creates the directory first so StatFs is given a path that exists.
        mPath.mkdirs();

        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();

        // Both factors are longs, so the product does not overflow int; for example, 4096-byte
        // blocks × 1,000,000 blocks = 4,096,000,000 bytes.
        return blockSize * totalBlocks;
    }

    /**
     * Get available memory size long.
     *
     * @param path the path
     * @return the long
     */
    public static long getAvailableMemorySize(String path) {
        File mPath = new File(path);
        mPath.mkdirs();

        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        // Counts only the blocks available to applications, so the result is at most the
        // getTotalMemorySize value for the same path.
        long totalBlocks = stat.getAvailableBlocks();

        return blockSize * totalBlocks;
    }


    /**
     * 시간이를 문자열로 포맷으로 반환함.
     *
     * @param strDay    day unit string
     * @param strHour   hour unit string
     * @param strMin    minute unit string
     * @param strSec    sec unit string
     * @param timeMSec  the time m sec
     * @return the string
     */
    public static String stringForTime(String strDay, String strHour, String strMin, String strSec, int timeMSec) {
        String str_time = "";
        // Sub-second milliseconds are truncated; 1999 ms becomes 1 second.
        int totalSeconds = timeMSec / 1000;

        int day = totalSeconds / (3600*24);
        // Strips whole days; for example, 90,061,000 ms gives 90,061 s, which is 1 day with 3,661
        // s left over.
        totalSeconds = totalSeconds - ( day * 3600 * 24 );

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        // Because days were already removed, hours here are 0..23; continuing the example, 3,661 s
        // gives 1 h, 1 min, 1 s, and the result is "1"+strDay+" 1"+strHour+" 1"+strMin+"
        // 1"+strSec.
        int hours = (totalSeconds / 3600) % 3600;

        // Zero parts are skipped, and each unit string is appended directly after its number with
        // no space; single spaces are added only between parts.
        if(day  > 0)
        {
            str_time += day + strDay;
        }

        if(hours  > 0)
        {
            if(str_time.length() > 0)
            {
                str_time += " ";
            }

            str_time += hours + strHour;
        }

        if(minutes > 0)
        {
            if(str_time.length() > 0)
            {
                str_time += " ";
            }

            str_time += minutes + strMin;
        }

        if(seconds > 0)
        {
            if(str_time.length() > 0)
            {
                str_time += " ";
            }

            str_time += seconds + strSec;
        }

        // Nothing was emitted, because every part was zero or negative, so the seconds value is
        // still printed; 500 ms gives "0"+strSec and -5000 ms gives "-5"+strSec.
        if(str_time.length() == 0)
        {
            str_time = seconds + strSec;
        }

        return  str_time;
    }

    /**
     * String for time. (Time format : HH:MM:SS)
     *
     * @param timeMSec the time m sec
     * @return the string
     */
    public static String stringForTime(int timeMSec) {
        int totalSeconds = timeMSec / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        // Hours are not wrapped, so long durations keep counting up (100 h stays 100).
        int hours = totalSeconds / 3600;

        // Hours appear only when non-zero: 3,725,000 ms gives "1:02:05", while 65,000 ms gives
        // "01:05".
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }


    /**
     * Get string for time setToInitial->Time Format(-HH:MM:SS).
     *
     * @param timeMSec the time value.
     * @return string
     */
    public static String stringForTimeHHMMSS(int timeMSec) {
        boolean minus = false;
        if (timeMSec < 0) {
            minus = true;
        }
        // The sign is removed before the split and added back as a single leading "-", so each
        // field is formatted from the absolute value.
        timeMSec = Math.abs(timeMSec);

        int totalSeconds = timeMSec / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        if (minus) {
            // -3,725,000 ms gives "-01:02:05"; hours always take at least two digits.
            return String.format("-%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
    }

    /**
     * Get string for time setToInitial->Time Format(-H:MM:SS).
     *
     * @param timeMSec the time value.
     * @return string
     */
    public static String stringForTimeHMMSS(int timeMSec) {
        boolean minus = false;
        if (timeMSec < 0) {
            minus = true;
        }
        timeMSec = Math.abs(timeMSec);

        int totalSeconds = timeMSec / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        if (minus) {
            // Same as the HHMMSS variant except hours are unpadded: -3,725,000 ms gives
            // "-1:02:05".
            return String.format("-%d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
    }

    /**
     * Get string for time setToInitial->Time Format(-MM:SS).
     *
     * @param timeMSec the time value.
     * @return string
     */
    public static String stringForTimeMMSS(int timeMSec) {
        boolean minus = false;
        if (timeMSec < 0) {
            minus = true;
        }
        timeMSec = Math.abs(timeMSec);

        int totalSeconds = timeMSec / 1000;

        int seconds = totalSeconds % 60;
        // Hours are never computed, so anything past an hour wraps: 3,725,000 ms gives "02:05".
        int minutes = (totalSeconds / 60) % 60;

        if (minus) {
            return String.format("-%02d:%02d", minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }

    /**
     * Get md5 hex digits.
     * (Thread) file get md 5
     *
     * @param file the file
     * @return the file m d 5
     */
    public static String getFileMD5(File file) {
        MessageDigest digest = null;
        FileInputStream in = null;
        // The file is streamed in 8 KB chunks, so large files are hashed without being loaded into
        // memory.
        byte buffer[] = new byte[8192];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Exception while getting digest:" + e);
            // Returns null when MD5 is unavailable or the file cannot be opened; a read error
            // instead throws a RuntimeException.
            return null;
        }
        try {
            in = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Exception while getting FileInputStream:" + e);
            return null;
        }
        try {
            while ((len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            byte byteData[] = digest.digest();
            // BigInteger with signum 1 treats the digest as unsigned, but toString drops leading
            // zero digits.
            String result = new BigInteger(1, byteData).toString(16);
            // Left-pads with spaces to the 32 hex characters of a 16-byte MD5, then turns the
            // spaces into zeros; a digest whose first byte is 0x0a yields 31 characters that gain
            // one leading "0".
            return String.format("%32s", result).replace(' ', '0');

        } catch (IOException e) {
            throw new RuntimeException("Unable to process file for MD5", e);
        } finally {
            try {
                // Always reached after the stream was opened, so the file handle is released
                // whether hashing finished or threw.
                in.close();
            } catch (IOException e) {
                Log.e(TAG, "Exception on closing MD5 input stream:" + e);
            }
        }
    }

    /**
     * Make md5 string.
     *
     * @param value the value
     * @return the string
     */
    public static String makeMD5(String value) {
        StringBuffer sb = new StringBuffer();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the same text can hash differently if
            // that charset differs; a null value throws NullPointerException.
            byte[] md5Bytes = md.digest(value.getBytes());

            for (int i = 0; i < md5Bytes.length; i++) {
                // Emits two lowercase hex digits per byte, high nibble first; masking undoes sign
                // extension, so byte -1 (0xff) gives "f" then "f", and 0x0f gives "0" then "f",
                // keeping leading zeros.
                sb.append(Integer.toString((md5Bytes[i] & 0xf0) >> 4, 16));
                sb.append(Integer.toString(md5Bytes[i] & 0x0f, 16));
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // If MD5 is unavailable the stack trace is printed and an empty string is returned.
        return sb.toString();
    }

    /**
     * Make Sha1 string.
     *
     * @param value the value
     * @return the string
     */
    public static String makeSHA1(String value) {
        StringBuffer sb = new StringBuffer();
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            // Same nibble encoding as makeMD5, giving 40 lowercase hex characters for the 20-byte
            // SHA-1 digest.
            byte[] md5Bytes = md.digest(value.getBytes());

            for (int i = 0; i < md5Bytes.length; i++) {
                sb.append(Integer.toString((md5Bytes[i] & 0xf0) >> 4, 16));
                sb.append(Integer.toString(md5Bytes[i] & 0x0f, 16));
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // An empty string is returned if SHA-1 is unavailable.
        return sb.toString();
    }

    /**
     * Sets player id.
     *
     * @param playerId the player id
     */
    public static void setPlayerId(String playerId) {
        _playerId = playerId;
    }

    /**
     * Gets player id.
     *
     * @param context the context
     * @return the player id
     */
    public static String getPlayerId(Context context) {
        // A set override is returned as is, not hashed; otherwise the result is the SHA-1 hex of
        // the ANDROID_ID string.
        return (_playerId != null) ? _playerId : makeSHA1(getUUID(context));
    }

    /**
     * Gets player id md 5.
     *
     * @param context the context
     * @return the player id md 5
     */
    public static String getPlayerIdMd5(Context context) {
        // Always hashed: MD5 of the override when set, otherwise MD5 of the ANDROID_ID string.
        return (_playerId != null) ? makeMD5(_playerId) : makeMD5(getUUID(context));
    }

    /**
     * Gets player id sha 1.
     *
     * @param context the context
     * @return the player id sha 1
     */
    public static String getPlayerIdSha1(Context context) {
        return (_playerId != null) ? makeSHA1(_playerId) : makeSHA1(getUUID(context));
    }

    /**
     * 플레이어 ID 얻기.
     *
     * @param context the context
     * @return  result uu id
     */
    private static String getUUID(Context context) {
        // Reads the device's ANDROID_ID from secure settings.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // String concatenation turns a null id into the text "null", so the hash callers always
        // receive a non-null string.
        return "" + androidId;
    }

    /**
     * 문자열 반환.
     *
     * @param object the object
     * @param key    the key
     * @return string
     */
    public static String getString(JSONObject object, String key) {
        // A missing key or a wrong-typed value yields "" instead of an exception; a null object
        // still throws NullPointerException.
        String result = "";
        try {
            result = object.getString(key);
        } catch (JSONException e) {
        }

        return result;
    }

    /**
     * Set media저장 위치 설정하기.
     *
     * @param context the context
     * @param path    the path
     */
    public static void setStoragePath(Context context, String path) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(Utils.STORAGE_PREF_KEY, path);
        // commit writes synchronously, so a following getStoragePath sees the new value.
        editor.commit();
    }

    /**
     * Get media저장 위치 얻기.
     *
     * @param context the context
     * @return storage path
     */
    public static String getStoragePath(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Fallback is the app's folder under external storage, for example <external
        // root>/Android/data/<package name>.
        String defaultPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName();
        String path = preferences.getString(Utils.STORAGE_PREF_KEY, defaultPath);

        File storage_dir = new File(path);
        // A saved path that no longer exists is replaced in preferences by the default, and the
        // default itself is returned without checking that it exists.
        if (!storage_dir.exists()) {
            setStoragePath(context, defaultPath);
            path = defaultPath;
        }

        return path;
    }

    /**
     * Maps each path string to a File in the same order; an empty array gives an empty array.
     */
    private static File[] createFiles(String[] paths) {
        File[] files = new File[paths.length];
        for (int i = 0; i < paths.length; i++) {
            files[i] = new File(paths[i]);
        }
        return files;
    }

    /**
     * Stops at the first entry that exists and is a regular file; null entries and directories do
     * not count, and no arguments gives false.
     */
    private static boolean checkRootingFiles(File... files) {
        boolean ret = false;
        for (File file : files) {
            if (file != null && file.exists() && file.isFile()) {
                Log.d(TAG, String.format("[%s] is founded.", file.getAbsolutePath()));
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Is rooting boolean.
     *
     * @return result boolean
     */
    public static boolean isRooting() {
        boolean isRooting = false;

        try {
            // Only starting it counts, so the process is not left running.
            Runtime.getRuntime().exec("su").destroy();
            // Reached only when exec did not throw, that is, when an "su" binary could be started
            // from the process.
            isRooting = true;
            Log.d(TAG, "su process detected.");
        } catch (Exception e) {
        }

        // The path list is consulted only when starting su failed.
        if (!isRooting) {
            File[] suFiles = createFiles(new String[]{
                    "/sbin/su",
                    "/system/su",
                    "/system/bin/su",
                    "/system/sbin/su",
                    "/system/xbin/su",
                    "/data/data/com.noshufou.android.su",
                    "/system/app/SuperUser.apk"
            });
            return checkRootingFiles(suFiles);
        }

        return isRooting;
    }

    /**
     * Is tablet boolean.
     *
     * @param context the context
     * @return the boolean
     */
    public static boolean isTablet(Context context) {
        Resources resources = context.getResources();
        // Shorter screen side in whole inches (integer division)
        float size = Math.min(resources.getDisplayMetrics().widthPixels, resources.getDisplayMetrics().heightPixels) / resources.getDisplayMetrics().densityDpi;

        // The size is a whole number of inches, so for example 1080 px at 480 dpi gives 2, which
        // is not > 2, while 1600 px at 320 dpi gives 5.
        boolean ret = (size > 2);

        Configuration config = resources.getConfiguration();
        // Screens that fail the size test still count when the configuration reports an xlarge or
        // larger layout.
        if(!ret && (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            ret = true;
        }
        // A screen that qualifies is still rejected unless CpuInfo reports a frequency value of at
        // least 1500000 and at least two CPUs.
        if (ret) {
            CpuInfo cpuInfo = CpuInfo.getInstance();
            if (cpuInfo.getFrequenceWithInt() < 1500000 || cpuInfo.getCpuCount() < 2)
                ret = false;
        }

        return ret;
    }



    /**
     * 함수 호출
     *
     * @param invokeObj  the invoke obj
     * @param methodName the method name
     * @param args       the args
     * @return object object
     */
    public static Object invoke(Object invokeObj, String methodName, Object[] args) {
        // getMethods lists public methods, including inherited ones, so only public methods can be
        // reached this way.
        Method[] ms = invokeObj.getClass().getMethods();
        for (int i = 0; i < ms.length; i++) {
            // Every public method with the name is tried in turn; void matches are invoked and the
            // loop continues, and the first non-void match returns its result.
            if (ms[i].getName().equals(methodName)) {
                try {
                    if (!ms[i].getReturnType().getName().equals("void")) {
                        return ms[i].invoke(invokeObj, args);
                    } else {
                        ms[i].invoke(invokeObj, args);
                    }
                } catch (IllegalAccessException iae) {
                    System.out.println("IAE : " + iae.getMessage());
                } catch (InvocationTargetException ite) {
                    System.out.println("ITE : " + ite.getMessage());
                }
            }
        }

        // Null when no method matched, when all matches were void, or when every non-void call
        // failed.
        return null;
    }

    /**
     * Get player type.
     *
     * @return int int
     */
    public static int getPlayerType() {
        int type = PLAYER_TYPE_NONE;
        // Devices below API level 14 get the native player; all others get the Bratetix player.
        if (Build.VERSION.SDK_INT <14) {
            type = PLAYER_TYPE_NATIVE;
        } else {
            type = PLAYER_TYPE_BRATETIX;
        }
        return type;
    }

    /**
     * Get directory json string.
     *
     * @param context the context
     * @param key     the key
     * @return directory json
     */
    public static String getDirectoryJSON(Context context, String key) {
        // Resolves the folder through getStoragePath, which can also reset the stored path to the
        // default.
        String storagePath = getStoragePath(context);

        return getDirectoryJSONByPath(context, storagePath, key);
    }

    /**
     * Get directory json by path string.
     *
     * @param context     the context
     * @param storagePath the storage path
     * @param key         the key
     * @return directory json by path
     */
    public static String getDirectoryJSONByPath(Context context, String storagePath, String key) {
        String directoryJson = "";
        // The cache lives at <storagePath>/directory.db.
        String filePath = storagePath + "/directory.db";
        File directoryFile = new File(filePath);
        // On first use the file is seeded from the preference stored under key, or "{}" when the
        // preference is absent, so the read below has content.
        if (!directoryFile.exists()) {

            String preference = PreferenceManager.getDefaultSharedPreferences(context).getString(key, "{}");

            BufferedWriter buf = null;
            try {
                buf = new BufferedWriter(new FileWriter(directoryFile));
                buf.write(preference);
            } catch (IOException e) {
                // A failed seed write is only printed; the read that follows then fails too and
                // falls back to "{}".
                e.printStackTrace();
            } finally {
                if (buf != null) {
                    try {
                        buf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        BufferedReader buf = null;
        int len = 256;
        try {
            // FileReader decodes with the platform default charset.
            buf = new BufferedReader(new FileReader(directoryFile));
            char[] data = new char[len];
            len = -1;
            // Reads in 256-character chunks and concatenates them; after a normal read len ends at
            // -1, which is the readSize that gets logged.
            while ((len = buf.read(data)) > 0) {
                directoryJson += new String(data, 0, len);
            }
            Log.d(TAG, "Load Directory JSON : " + directoryJson + " readSize : " + len);
        } catch (IOException e) {
            e.printStackTrace();
            // Any read error discards partial content and returns an empty JSON object.
            directoryJson = "{}";
        } finally {
            if (buf != null) {
                try {
                    buf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return directoryJson;
    }

    /**
     * Save directory json.
     *
     * @param context     the context
     * @param storagePath the storage path
     * @param directory   the directory
     */
    public static void saveDirectoryJSON(Context context, String storagePath, String directory) {
        Log.d(TAG, "Save Directory JSON : " + directory);
        String filePath = storagePath + "/directory.db";
        File directoryFile = new File(filePath);

        BufferedWriter buf = null;
        try {
            // FileWriter without append truncates, so the file is fully replaced by the given
            // text.
            buf = new BufferedWriter(new FileWriter(directoryFile));
            buf.write(directory);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (buf != null) buf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The enum Decoder type.
     */
    public enum DecoderType {
        /**
         * Hw codec decoder type.
         */
        HW_CODEC,
        /**
         * Sw codec decoder type.
         */
        SW_CODEC
    }

    private static final String HW_CODEC_KEY = "is_hwcodec";
    private static final String SW_PREFER_USER_KEY = "sw_prefer_user";

    /**
     * Set decoder type.
     *
     * @param context     the context
     * @param decoderType the decoder type
     */
    public static void setDecoderType(Context context, DecoderType decoderType) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        // Exactly one of the two flags is true after a write, since they store opposite tests of
        // the same value.
        editor.putBoolean(HW_CODEC_KEY, decoderType == DecoderType.HW_CODEC);
        editor.putBoolean(SW_PREFER_USER_KEY, decoderType == DecoderType.SW_CODEC);
        editor.commit();
    }

    /**
     * Get decoder type decoder type.
     *
     * @param context the context
     * @return the decoder type
     */
    public static DecoderType getDecoderType(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Only the hardware flag is read, and it defaults to true, so hardware decoding is
        // reported until SW_CODEC has been saved.
        return pref.getBoolean(HW_CODEC_KEY, true) ? DecoderType.HW_CODEC : DecoderType.SW_CODEC;
    }

    private static final String RENDER_KEY = "render_mode";

    /**
     * Sets render type.
     *
     * @param context    the context
     * @param renderMode the render mode
     */
    public static void setRenderType(Context context, @MediaPlayerBase.RENDER_MODE int renderMode) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(RENDER_KEY, renderMode);
        editor.commit();
    }

    /**
     * Gets render type.
     *
     * @param context the context
     * @return the render type
     */
    public static @MediaPlayerBase.RENDER_MODE
    int getRenderType(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 until setRenderType has stored a value.
        return pref.getInt(RENDER_KEY, 0);
    }

    /**
     * Make directory.
     *
     * @param path path
     * @return make directory
     */
    public static boolean makeDirectory(String path) {
        File file = new File(path);

        // An existing path counts as success even if it is a regular file, and mkdirs also creates
        // missing parent folders.
        if (!file.exists()) {
            try {
                if (!file.mkdirs()) {
                    Log.d(TAG, path + " folder create failed.");
                    return false;
                }
            } catch (Exception e) {
                e.getStackTrace();
                // Any exception from mkdirs is treated as failure rather than propagated.
                return false;
            }
        }
        return true;
    } // static makeDirectory

    private static final String STORAGE_PREF_KEY = "storage_location";

    /**
     * Gets media info by json.
     *
     * @param jsonStr  the json str
     * @param content content information
     */
    public static void getMediaInfoByJson(String jsonStr, BratetixContent content) {
        try {
            JSONObject json = new JSONObject(jsonStr);

            // Streaming 모드로 적용
            content.setContentType(BratetixContent.EXT_DRM_CONTENT);
            // Keys read with getX are required: a missing one throws JSONException, which is
            // caught at the end, leaving content with only the fields set before it.
            JSONObject root = json.getJSONObject("result").getJSONObject("common");
            JSONObject control = root.getJSONObject("controls");
            JSONObject environment = root.getJSONObject("env");
            // Only the first element of result.items is used.
            JSONObject result = json.getJSONObject("result").getJSONArray("items").getJSONObject(0);
            JSONObject file = result.getJSONObject("file");
            JSONObject attr = result.getJSONObject("attr");

            content.setSubCourse(attr.getString("title"));
            content.setMediaContentKey(attr.getString("media_content_key"));
            content.setMediaContentKeyMD5(makeMD5(content.getMediaContentKey()));
            content.setUploadFileKey(attr.getString("upload_file_key"));
            content.setThumbnailPath(file.getString("poster_url"));
            content.setScreenShotPath(file.getJSONObject("thumbnail_url").getString("big"));
            content.setDetailInfoUrl(attr.getString("detail_information_url"));

            // play_at is multiplied by 1000, while started_at and duration are stored as given;
            // for example, play_at 12 becomes 12000.
            content.setPlaytime(attr.getInt("play_at") * 1000);
            content.setStartAt(environment.getInt("started_at"));

            content.setDuration(attr.getInt("duration"));
            if (attr.has("receive_size")) {
                content.setReceivedSize(attr.getInt("receive_size"));
                // The received size is copied into the receiving size so both start equal.
                content.setReceivingSize(content.getReceivedSize());
            }
            if (attr.has("file_size")) {
                content.setFileSize(attr.getLong("file_size"));
            }
            if (attr.has("invalid_file_size")) {
                content.setInvalidFileSize(attr.getBoolean("invalid_file_size"));
            }
            if (attr.has("download_percent")) {
                content.setDownloadPercent(attr.getInt("download_percent"));
            }
            if (attr.has("is_completed")) {
                content.setDownloadCompleted(attr.getBoolean("is_completed"));
            }
            if (attr.has("expiration_info")) {
                JSONObject expiration = attr.getJSONObject("expiration_info");
                if (expiration.has("expired")) {
                    content.setContentExpired(expiration.getBoolean("expired"));
                }
            }
            content.setMediaUrl(file.getString("media_url"));
            if (file.has("local_media_url")) {
                content.setLocalMediaUrl(file.getString("local_media_url"));
            }

            //play section
            if (attr.getJSONObject("play_section").has("start_time")) {
                content.setPlaySectionStart(attr.getJSONObject("play_section").getInt("start_time"));
                content.setPlaySectionEnd(attr.getJSONObject("play_section").getInt("end_time"));
            }

            content.setDisablePlayRate(attr.getBoolean("disable_playrate"));
            content.setSeekableEnd(attr.getInt("seekable_end"));

            //JSON Style String 얻기
            if (attr.has("caption_style")) {
               content.setCaptionStyle(attr.getString("caption_style"));
            }
            //width, height, bitrate얻기
            content.setVideoWidth(attr.getJSONObject("video_info").getInt("width"));
            content.setVideoHeight(attr.getJSONObject("video_info").getInt("height"));
            content.setBitrate(attr.getJSONObject("video_info").getInt("bitrate"));

            // The flag is inverted: force N-screen is true when the confirm popup is disabled.
            content.setForceNScreen(!control.getBoolean("enable_nscreen_confirm_popup"));
            content.setMute(control.getBoolean("mute"));

            //TV-out정보 얻기
            content.setDisableTvOut(control.getInt("disable_tvout") == 1);

            content.setIntro(attr.getBoolean("is_intro"));
            content.setLive(attr.getBoolean("is_live"));
            content.setVr(attr.getBoolean("is_vr"));
            content.setSeekable(attr.getBoolean("is_seekable"));
            content.setSkipSec(attr.getInt("is_skipable"));

            // A watermark counts only when xhttp.wm exists and is not the literal text "null".
            content.setHasWaterMark(
                    result.getJSONObject("xhttp").has("wm")
                            && result.getJSONObject("xhttp").getString("wm") != null
                            && !result.getJSONObject("xhttp").getString("wm").equals("null")
            );

            content.setThumbnailEnable(attr.getJSONObject("thumbnail").getBoolean("enable"));
            content.setThumbnailThread(attr.getJSONObject("thumbnail").getBoolean("thread"));

            // The video watermark is configured only when the policy has an alpha value; otherwise
            // none of its fields are set.
            if (attr.getJSONObject("video_watermarking_code_policy").has("alpha")) {
                JSONObject watermarking = attr.getJSONObject("video_watermarking_code_policy");
                // The code kind "client_user_id" (any case) takes the code from env; any other
                // kind uses xhttp.vwm.
                if (watermarking.getString("code_kind").equalsIgnoreCase("client_user_id")) {
                    content.setVideoWaterMarkCode(environment.getString("client_user_id"));
                } else {
                    content.setVideoWaterMarkCode(result.getJSONObject("xhttp").getString("vwm"));
                }

                content.setVideoWaterMarkAlpha(watermarking.getInt("alpha"));
                content.setVideoWaterMarkFontSize(watermarking.getInt("font_size"));

                String colorHex = watermarking.getString("font_color");
                // font_color is read as base-16, for example "FF0000" gives 16711680; text that is
                // not hex throws NumberFormatException, which the JSONException handler does not
                // catch.
                int colorInt = Integer.parseInt(colorHex, 16);
                content.setVideoWaterMarkFontColor(colorInt);

                content.setVideoWaterMarkShowTime(watermarking.getInt("show_time"));
                content.setVideoWaterMarkHideTime(watermarking.getInt("hide_time"));
                // Spacing 9 and random placement are fixed here and not read from the policy.
                content.setVideoWaterMarkSpace(9);
                content.setVideoWaterMarkRandom(true);
            }

            content.setSkinString(root.getJSONObject("custom_skin").toString());

            //subtitle
            if (result.has("subtitles") && !result.isNull("subtitles")) {
                JSONArray subtitles = result.getJSONArray("subtitles");
                int subtitleCount = result.getJSONArray("subtitles").length();
                for (int i = 0; i < subtitleCount; i++) {
                    content.addSubtitleInfo(subtitles.getJSONObject(i).getString("subtitle_name"), subtitles.getJSONObject(i).getString("subtitle_url"), subtitles.getJSONObject(i).getString("subtitle_language_code"));
                }
            }

            //drm정보수신
            if (result.getJSONObject("drm").has("license_url")) {
                content.setLicenseUrl(result.getJSONObject("drm").getString("license_url"));
                content.setLicenseToken(result.getJSONObject("drm").getJSONObject("custom_header").getString("value"));
            }

            Log.d(TAG, content.toString());


        } catch (JSONException e) {
            e.printStackTrace();
        }
    } //get media Info end

    /**
     * Delete directory.
     *
     * @param path the path
     */
    public static void deleteDirectory(String path) {
        try {
            File startPath = new File(path);
            // listFiles returns null when path is not a directory, and the resulting exception is
            // caught, so in that case nothing is deleted.
            File[] childs = startPath.listFiles();

            for (int i = 0; i < childs.length; i++) {
                if (childs[i].isDirectory()) {
                    // Recurses first so each subfolder is emptied before its own delete, which
                    // only succeeds on empty folders.
                    deleteDirectory(childs[i].getAbsolutePath());
                }

                childs[i].delete();
            }

            // The root goes last, after all its children.
            startPath.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sums file lengths recursively over the whole tree and returns 0 for null, a missing path or
     * a plain file.
     */
    public static long getFolderSize(File file) {
        long size = 0;
        // list of files and subdirectories of given folder
        if (file != null && file.listFiles() != null) {
            for (File currentFile : file.listFiles()) {
                if (currentFile.isFile()) {
                    // size increment with the each file
                    size += currentFile.length();
                } else
                    // call the same function for sub directory
                    size += getFolderSize(currentFile);
            }

            return size;
        } else {
            return 0;
        }
    }
}
