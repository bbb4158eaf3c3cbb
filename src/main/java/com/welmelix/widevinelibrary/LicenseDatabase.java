/*
 * Keeps offline licence records in one SQLite table keyed by site and content, so each pair holds
 * at most one row. insert stores a whole LicenseRecord and replaces any row with the same key.
 * findRecord reads one back, delete removes it, and getLastDate gives the newest stored date. Each
 * method opens the helper's database on demand, and callers close the helper when they are done.
 */
package com.welmelix.widevinelibrary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The offline licences, one per content and site, in the app's SQLite.
 */
class LicenseDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "license";

    LicenseDatabase(Context context) {
        super(context, "welmelix_license.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite primary key is what lets insert replace rather than duplicate, and date is
        // text whose string order has to match time order for MAX(date) and the caller's
        // comparisons to give the latest time.
        db.execSQL("CREATE TABLE " + TABLE + " (site_id TEXT NOT NULL, content_id TEXT NOT NULL, key_set_id BLOB,"
                + " playback_duration_remaining TEXT, license_duration_remaining TEXT, date TEXT,"
                + " PRIMARY KEY (site_id, content_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores the record, replacing the one of the same content and site. */
    void insert(LicenseRecord record) {
        ContentValues values = new ContentValues();
        values.put("site_id", record.siteId);
        values.put("content_id", record.contentId);
        values.put("key_set_id", record.getKeySetId());
        values.put("playback_duration_remaining", record.playbackDurationRemaining);
        values.put("license_duration_remaining", record.licenseDurationRemaining);
        values.put("date", record.date);
        // CONFLICT_REPLACE removes the existing row of the same site and content before inserting,
        // so storing a licence again for a content overwrites its key set and durations.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The record of the content and site, or null. */
    LicenseRecord findRecord(String contentId, String siteId) {
        // The content and site are bound as parameters, and try-with-resources closes the cursor
        // on every path, including the early null return.
        try (Cursor c = getReadableDatabase().query(TABLE, null, "content_id = ? AND site_id = ?",
                new String[] {contentId, siteId}, null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            LicenseRecord record = new LicenseRecord();
            // Columns are looked up by name, so a missing column throws IllegalArgumentException
            // instead of filling the wrong field.
            record.siteId = c.getString(c.getColumnIndexOrThrow("site_id"));
            record.contentId = c.getString(c.getColumnIndexOrThrow("content_id"));
            record.setKeySetId(c.getBlob(c.getColumnIndexOrThrow("key_set_id")));
            record.playbackDurationRemaining = c.getString(c.getColumnIndexOrThrow("playback_duration_remaining"));
            record.licenseDurationRemaining = c.getString(c.getColumnIndexOrThrow("license_duration_remaining"));
            record.date = c.getString(c.getColumnIndexOrThrow("date"));
            return record;
        }
    }

    void delete(String contentId, String siteId) {
        getWritableDatabase().delete(TABLE, "content_id = ? AND site_id = ?", new String[] {contentId, siteId});
    }

    /** The latest time a record was stored (yyyyMMddHHmm), or null when there is none. */
    String getLastDate() {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT MAX(date) FROM " + TABLE, null)) {
            // An aggregate query always yields one row, so on an empty table moveToFirst succeeds
            // and the NULL maximum comes back as null from getString.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
