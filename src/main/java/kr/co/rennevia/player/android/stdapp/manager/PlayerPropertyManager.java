/*
 * Stores player settings in the default SharedPreferences through one lazily created singleton
 * that reuses a single Editor. Each setter stages its change and commits synchronously, and
 * getters supply defaults when nothing is stored. The save-brightness and save-rate switches also
 * delete the stored value when turned off, and removePlayerPrefs resets everything to defaults.
 */
package kr.co.rennevia.player.android.stdapp.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PlayerPropertyManager {
    private static final String AUTO_CONTINUE_PLAY = "auto_continue_play";

    private static final String HW_CODEC_KEY = "is_hwcodec";
    private static final String SW_PREFER_USER_KEY = "sw_prefer_user";

    private static final String SCREEN_ORIENTATION = "orientation";
    private static final String SCREEN_BRIGHTNESS = "brightness";
    private static final String PLAY_RATE = "play_rate";
    private static final String SAVE_BRIGHTNESS = "save_brightness";
    private static final String SAVE_RATE = "save_rate";

    SharedPreferences mPrefs;
    SharedPreferences.Editor mEditor;

    private static PlayerPropertyManager instance;

    /**
     * The first Context passed builds the instance; later calls return it and ignore their
     * argument.
     */
    public static PlayerPropertyManager getInstance(Context context) {
        if ( instance == null ) {
            instance = new PlayerPropertyManager(context);
        }

        return instance;
    }

    private PlayerPropertyManager(Context context) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mEditor = mPrefs.edit();
    }

    public boolean isAutoContinuePlay() {
        return mPrefs.getBoolean(AUTO_CONTINUE_PLAY, true);
    }

    public void setAutoContinuePlay(boolean continuePlay) {
        mEditor.putBoolean(AUTO_CONTINUE_PLAY, continuePlay);
        mEditor.commit();
    }

    /**
     * The stored flag means hardware codec and defaults to true, so software is reported only
     * after setSWCodec(true).
     */
    public boolean isSWCodec() {
        return !mPrefs.getBoolean(HW_CODEC_KEY, true);
    }

    public void setSWCodec(boolean isSW) {
        mEditor.putBoolean(HW_CODEC_KEY, !isSW);
        // Also records the chosen codec under a separate user-preference key.
        mEditor.putBoolean(SW_PREFER_USER_KEY, isSW);
        mEditor.commit();
    }

    public int getScreenOrientation() {
        // Default 2 when nothing is stored; any int is stored as given.
        return mPrefs.getInt(SCREEN_ORIENTATION, 2);
    }

    public void setScreenOrientation(int orientation) {
        mEditor.putInt(SCREEN_ORIENTATION, orientation);
        mEditor.commit();
    }

    public int getScreenBrightness() {
        return mPrefs.getInt(SCREEN_BRIGHTNESS, 255);
    }

    public void setScreenBrightness(int brightness) {
        mEditor.putInt(SCREEN_BRIGHTNESS, brightness);
        mEditor.commit();
    }

    public float getPlayRate() {
        return mPrefs.getFloat(PLAY_RATE, 1f);
    }

    public void setPlayRate(float rate) {
        mEditor.putFloat(PLAY_RATE, rate);
        mEditor.commit();
    }

    public boolean isSaveBrightness() {
        return mPrefs.getBoolean(SAVE_BRIGHTNESS, true);
    }

    public void setSaveBrightness(boolean bSave) {
        mEditor.putBoolean(SAVE_BRIGHTNESS, bSave);

        // Dropping the stored brightness makes getScreenBrightness fall back to 255.
        if(!bSave)
            mEditor.remove(SCREEN_BRIGHTNESS);

        mEditor.commit();
    }

    public boolean isSaveRate() {
        return mPrefs.getBoolean(SAVE_RATE, true);
    }

    public void setSaveRate(boolean bSave) {
        mEditor.putBoolean(SAVE_RATE, bSave);

        // Dropping the stored rate makes getPlayRate fall back to 1.0.
        if(!bSave)
            mEditor.remove(PLAY_RATE);

        mEditor.commit();
    }

    public void removePlayerPrefs() {
        mEditor.remove(AUTO_CONTINUE_PLAY);
        // The codec is reset by writing hardware=true and prefer-software=false rather than
        // removing the keys; the commit inside setSWCodec already flushes the staged
        // AUTO_CONTINUE_PLAY removal, and the final commit applies the rest.
        setSWCodec(false);
        mEditor.remove(SCREEN_ORIENTATION);
        mEditor.remove(SCREEN_BRIGHTNESS);
        mEditor.remove(PLAY_RATE);
        mEditor.remove(SAVE_BRIGHTNESS);
        mEditor.remove(SAVE_RATE);
        mEditor.commit();
    }
}
