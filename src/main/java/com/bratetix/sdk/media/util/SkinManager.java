/*
 * Reads a JSON skin description into colour and visibility settings for a player's control bar,
 * title bar and thumbnail, plus a logo path. Each colour is packed as an ARGB int: the alpha
 * fraction times 255 goes in the top byte, and the RGB integer is OR'd in below it. hasSkin
 * reports whether every value was read, and the getters return the stored fields.
 */
package com.bratetix.sdk.media.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkinManager 
{
    private final static String TAG = SkinManager.class.getSimpleName();

    /**
     * This is set only after every field has parsed. A missing or mistyped key throws
     * JSONException before this point, so it stays false, while fields read earlier keep their
     * values.
     */
    private boolean mHasSkin;

    // 1. controlbar
    // 1.1 enable
    private boolean mControlbarEnable = true;
    // 1.2 progressbar color
    private int mProgressBarColor;
    private int mIndexBarColor;
    private int mCachedBarColor;
    private int mProgressBarBgColor;

    // 2. title
    // 2.1 titlebar bg color
    private int mTitleBarBgColor;

    // 3. screenshot (thumbnail)
    // 3.1 enable
    private boolean mScreenShotEnable;
    // 3.2 screensot bg color
    private int mScreenShotBgColor;

    // 4. last : CIUri
    private String mCiUrl;

    public SkinManager(String contents)
    {
           try
            {
                // The input must have a top-level "skin" object holding "controlbar" (with
                // "enable" and a "progressBar" object), "title", "thumbnail" and "header".
                JSONObject jsonSkin = (new JSONObject(contents)).getJSONObject("skin");
                JSONObject jsonControlbar = jsonSkin.getJSONObject("controlbar");

                mControlbarEnable = jsonControlbar.getBoolean("enable");
                // For example, progressAlpha 0.5 gives (int)127.5 = 127 = 0x7F, which is shifted
                // to 0x7F000000 and then OR'd with a progressColor of 0x336699 to give 0x7F336699.
                mProgressBarColor = (int) (jsonControlbar.getJSONObject("progressBar").getDouble("progressAlpha")*255);
                mProgressBarColor <<= 24;
                mProgressBarColor |= jsonControlbar.getJSONObject("progressBar").getInt("progressColor");
                 
                mIndexBarColor = (int) (jsonControlbar.getJSONObject("progressBar").getDouble("indexAlpha")*255);
                mIndexBarColor <<= 24;
                mIndexBarColor |= jsonControlbar.getJSONObject("progressBar").getInt("indexColor");
                
                mCachedBarColor = (int) (jsonControlbar.getJSONObject("progressBar").getDouble("bufferAlpha")*255);
                mCachedBarColor <<= 24;
                mCachedBarColor |= jsonControlbar.getJSONObject("progressBar").getInt("bufferColor");
                
                mProgressBarBgColor = (int) (jsonControlbar.getJSONObject("progressBar").getDouble("backgroundAlpha")*255);
                mProgressBarBgColor <<= 24;
                mProgressBarBgColor |= jsonControlbar.getJSONObject("progressBar").getInt("backgroundColor");
                
                // The title and thumbnail colours use the same alpha-then-RGB packing, each read
                // from its own object under "skin".
                mTitleBarBgColor = (int) (jsonSkin.getJSONObject("title").getDouble("backgroundAlpha")*255);
                mTitleBarBgColor <<= 24;
                mTitleBarBgColor |= jsonSkin.getJSONObject("title").getInt("backgroundColor");
                
                mScreenShotEnable = jsonSkin.getJSONObject("thumbnail").getBoolean("enable");
                mScreenShotBgColor = (int) (jsonSkin.getJSONObject("thumbnail").getDouble("backgroundAlpha")*255);
                mScreenShotBgColor <<= 24;
                mScreenShotBgColor |= jsonSkin.getJSONObject("thumbnail").getInt("backgroundColor");
                
                // This holds the mobile logo path from the "header" object, and it stays null when
                // parsing stopped earlier.
                mCiUrl = jsonSkin.getJSONObject("header").getString("mobileLogoFilepath");
                
                mHasSkin = true;

                Log.d(TAG, String.format("TitleBarBgColor 0x%x ProgressBarColor 0x%x ProgressBarBgColor 0x%x", mTitleBarBgColor, mProgressBarColor, mProgressBarBgColor));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
    }
    
    public boolean hasSkin()
    {
        return mHasSkin;
    }

    public boolean getControlbarEnable()
    {
        // This returns true, the field's initial value, when reading stopped before
        // controlbar.enable was parsed.
        return mControlbarEnable;
    }
    
    public int getTitleBarBgColor()
    {
        return mTitleBarBgColor;
    }
    
    public boolean getScreenShotEnable()
    {
        return mScreenShotEnable;
    }
    
    public int getScreenShotBgColor()
    {
        return mScreenShotBgColor;
    }
    
    public int getProgressBarColor()
    {
        return mProgressBarColor;
    }

    public int getIndexBarColor()
    {
        return mIndexBarColor;
    }
    
    public int getCachedBarColor()
    {
        return mCachedBarColor;
    }
    
    public int getProgressBarBgColor()
    {
        return mProgressBarBgColor;
    }
    
    public String getCiUri()
    {
        return mCiUrl;
    }
}
