/*
 * Holds one bookmark of a media item (a level, title, label, time in milliseconds and an optional
 * thumbnail) and builds lists of them from a JSON reply. getBookmarkInfo reads each entry of
 * result.bookmark_positions into a new object through the setters, turning seconds into
 * milliseconds on the way.
 */
package com.bratetix.sdk.media.content;

import android.graphics.Bitmap;

import com.bratetix.sdk.media.os.Parcel;
import com.bratetix.sdk.media.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bookmark Information
 */
public class BratetixBookmark implements Parcelable, Serializable {
	private static final String TAG = "BratetixBookmark";
    /**
     * Compared against NO_LEVEL, USER_LEVEL or PROVIDER_LEVEL, though setLevel accepts any int.
     */
    private int mLevel;
    static public final int NO_LEVEL = -1;
    static public final int USER_LEVEL = 0;
    static public final int PROVIDER_LEVEL = 1;
    private String mTitle;
    private String mLabel;
    public static final int MAX_BOOKMARK = 1000;
    private int mTime;
    // A Bitmap is not serializable, so a serialized bookmark leaves its thumbnail out.
    private transient Bitmap mThumbnail;

    /**
     * A new bookmark starts at user level, and its time stays 0 until set.
     */
    public BratetixBookmark () {
        mLevel = USER_LEVEL;
    }
    /**
     * Save Book Mark information read in JSON format to BratetixBookMark object
     * @param resultText	JSON format of a String
     * @return	Returns a BratetixBookMark list
     */
    static public ArrayList<BratetixBookmark> getBookmarkInfo (String resultText)
    {
    	try {
			JSONObject resultRoot = new JSONObject(resultText);
			
			// A nonzero error returns null rather than an empty list, and so does any
			// JSONException, such as a missing result, value or position key. An empty
			// bookmark_positions array gives an empty list.
			if ( resultRoot.getInt("error") == 0 )
			{
			    JSONObject result = resultRoot.getJSONObject("result");
			    JSONArray positions = result.getJSONArray("bookmark_positions");
			    
			    ArrayList<BratetixBookmark> retValue = new ArrayList<BratetixBookmark>();

			    //bookmark_positions
			    for ( int i = 0;i < positions.length(); i++)
			    {
			        BratetixBookmark bookmark = new BratetixBookmark();

			        // A missing kind falls back to 0, the USER_LEVEL value.
			        if ( positions.getJSONObject(i).has("kind"))
			            bookmark.setLevel(positions.getJSONObject(i).getInt("kind"));
			        else
			            bookmark.setLevel(0);

			        if ( positions.getJSONObject(i).has("label"))
			            bookmark.setLabel(positions.getJSONObject(i).getString("label"));

			        // value and position are required in every entry, and one bad entry aborts the
			        // whole parse. A position of 12 becomes 12000 ms. Because setTime runs after
			        // setLevel, a kind of -1 still keeps this time instead of -1.
			        bookmark.setTitle(positions.getJSONObject(i).getString("value"));
			        bookmark.setTime(positions.getJSONObject(i).getInt("position") * 1000);

                    retValue.add(bookmark);
			    }

			    return retValue;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        return null;
    }

    public int getLevel() {
        return mLevel;
    }

    /**
     * Choosing NO_LEVEL also resets the time to -1; a later setTime overwrites that.
     */
    public void setLevel(int level) {
        this.mLevel = level;
        if (this.mLevel == NO_LEVEL )
        {
            this.mTime = -1;
        }
    }

    public void setLabel(String label) {
        this.mLabel = label;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    // millisecond
    public void setTime(int time) {
        this.mTime = time;
    }

    public int getTime() {
        return mTime;
    }

    public void setThumbnail(Bitmap thumbnail) {
        mThumbnail = thumbnail;
    }

    public Bitmap getThumbnail() {
        return mThumbnail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
