/*
 * Persists one JSON record per media content key in a single SQLite table, reached through a
 * lazily created shared instance. insert stores a trimmed copy of the server JSON. set rewrites
 * the download fields inside an existing record. get and list turn stored records back into
 * BratetixContent objects through Utils.getMediaInfoByJson. set and get both read through
 * getJsonString, so a key with no row makes them do nothing.
 */
package com.bratetix.sdk.media.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bratetix.sdk.media.util.Log;
import com.bratetix.sdk.media.util.Utils;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores one JSON document per media content key in the "contents" table of ext_manage.db, holding
 * the info a later listing or lookup rebuilds a BratetixContent from.
 */
public class BratetixContentDBHelper extends SQLiteOpenHelper {
    private final String TAG = BratetixContentDBHelper.class.getSimpleName();
    private final String TABLE_NAME = "contents";

    /**
     * Created on the first getInstance call and reused afterwards; the Context passed to later
     * calls is ignored.
     */
    private static BratetixContentDBHelper mInstance = null;
    private static final String DB_NAME = "ext_manage.db";
    private static final int DB_VERSION = 1;

    private BratetixContentDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static BratetixContentDBHelper getInstance(final Context context) {
        if (mInstance == null) {
            mInstance = new BratetixContentDBHelper(context);
        }

        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // mck is the primary key, so the table holds at most one row per key.
        sqLiteDatabase.execSQL("Create Table " + TABLE_NAME + " (mck text primary key, info_json text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        onCreate(sqLiteDatabase);
    }

    public void insert(final String mck, final JSONObject jsonObject) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        JSONObject clone = null;

        try {
            // The copy is parsed from text so the removals below leave the caller's object
            // unchanged. If a key on one of these paths is missing, getJSONObject throws and the
            // removals after it are skipped, but the partly trimmed copy is still stored.
            clone = new JSONObject(jsonObject.toString());
            clone.getJSONObject("result").remove("version");
            clone.getJSONObject("result").getJSONObject("common").getJSONObject("apis").remove("capture");
            clone.getJSONObject("result").getJSONObject("common").remove("mobile");
            clone.getJSONObject("result").remove("html5player");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only reached when the copy itself could not be parsed; an empty object is then stored
        // for the key.
        if (clone == null) {
            clone = new JSONObject();
        }
        values.put("mck", mck);
        values.put("info_json", clone.toString());

        // Because mck is the primary key, inserting a key that already exists does not replace the
        // row; SQLiteDatabase.insert reports the conflict by returning -1 rather than throwing,
        // and set is the way to change an existing record.
        db.insert(TABLE_NAME, null, values);
    }

    public void delete(final String mck) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_NAME, "mck=?", new String[] {mck});
    }

    public void set(final BratetixContent content) {
        try {
            // Rewrites the stored JSON in place; if no row exists for the key, nothing is written.
            String jsonString = getJsonString(content.getMediaContentKey());
            if (jsonString == null) {
                return;
            }
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray items = jsonObject.getJSONObject("result").getJSONArray("items");
            // Only the first element of result.items is updated; an empty or missing array throws
            // JSONException, which is caught below, so no update is written.
            JSONObject item = items.getJSONObject(0);
            JSONObject attr = item.getJSONObject("attr");
            JSONObject file = item.getJSONObject("file");
            file.put("local_media_url", content.getLocalMediaUrl());
            attr.put("download_percent", content.getDownloadPercent());
            attr.put("receive_size", content.getReceivingSize());
            attr.put("file_size", content.getFileSize());
            attr.put("is_completed", content.isCompleted());
            attr.put("play_at", content.getPlaytime() / 1000);
            // Records saved without expiration_info get an empty object first so the expired flag
            // has a place to go.
            if (!attr.has("expiration_info")) {
                attr.put("expiration_info", new JSONObject());
            }
            attr.getJSONObject("expiration_info").put("expired", content.isContentExpirated());

            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("info_json", jsonObject.toString());

            db.update(TABLE_NAME, values, "mck=?", new String[] {content.getMediaContentKey()});
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void get(final String mck, BratetixContent content) {
        String jsonString = getJsonString(mck);

        if (jsonString != null) {
            Utils.getMediaInfoByJson(jsonString, content);
        }
    }

    public String getJsonString(final String mck) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[] {"info_json"}, "mck=?", new String[] {mck}, null, null, null);

        String jsonString = null;
        // With mck as primary key there is at most one matching row; no row leaves the result
        // null.
        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            jsonString = cursor.getString(0);
        }

        cursor.close();

        return jsonString;
    }

    /**
     * Builds a fresh BratetixContent per stored row; an empty table gives an empty Vector.
     */
    public Vector<BratetixContent> list() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[] {"info_json"}, null, null, null, null, null);

        Vector<BratetixContent> contents = new Vector<>();
        int count = cursor.getCount();
        // Rows are read in the order the query returns them, and each one gets a new
        // BratetixContent.
        for (int i = 0; i < count; i++) {
            cursor.moveToNext();
            BratetixContent content = new BratetixContent();
            String jsonString = cursor.getString(0);
            Log.d(TAG, "list >>> " + jsonString);
            Utils.getMediaInfoByJson(jsonString, content);
            contents.add(content);
        }

        cursor.close();

        return contents;
    }
}
