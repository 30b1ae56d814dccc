/*
 * Queues analytics hits in a local SQLite table until they are sent. A single instance, built from
 * the application context, owns the database helper. putHit stores an event map as a URL-encoded
 * query string, getHits reads every row newest first, and deleteHits removes rows by id after a
 * sender has handled them. Each database method catches and logs its own exceptions, so callers
 * get an empty or partial result instead of an error.
 */
package com.evromex.sdk.ad.tracking;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.evromex.sdk.utils.D;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ModernAnalyticsStore implements AnalyticsStore {
    private static ModernAnalyticsStore instance;
    private static final String HITS_DATABASE_NAME = "tapinstallganalytics.db";
    private static final String HITS2_TABLE = "hits2";
    private static final String HIT_ID = "hit_id";
    private static final String HIT_TIME = "hit_time";
    private static final String HIT_URL = "hit_url";
    private static final String HIT_STRING = "hit_string";

    /**
     * Columns are an autoincrement id, the insert time in milliseconds, a URL text, the encoded
     * parameter string and an app id; the format fills in the table and column names in that
     * order.
     */
    private static final String CREATE_HITS_TABLE = String.format(
            "CREATE TABLE IF NOT EXISTS %s ( " +
                    "'%s' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "'%s' INTEGER NOT NULL, " +
                    "'%s' TEXT NOT NULL, " +
                    "'%s' TEXT NOT NULL, " +
                    "'%s' INTEGER);",
            HITS2_TABLE, HIT_ID, HIT_TIME, HIT_URL, HIT_STRING, "hit_app_id");

    private final SQLiteOpenHelper dbHelper;
    private final Context context;
    private final String databaseName;

    private ModernAnalyticsStore(Context context) {
        this.context = context;
        this.databaseName = HITS_DATABASE_NAME;
        dbHelper = new AnalyticsDatabaseHelper(context, databaseName);
    }

    public static ModernAnalyticsStore get(Context context) {
        if (instance == null) {
            // Only the application context is stored, so the shared instance does not keep an
            // activity alive.
            instance = new ModernAnalyticsStore(context.getApplicationContext());
        }
        return instance;
    }

    class AnalyticsDatabaseHelper extends SQLiteOpenHelper {

        AnalyticsDatabaseHelper(Context context, String databaseName) {
            // The schema is version 2; a database at an older version goes through onUpgrade.
            super(context, databaseName, null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_HITS_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade drops the table and recreates it, so any hits still queued at that point
            // are lost.
            db.execSQL("DROP TABLE IF EXISTS " + HITS2_TABLE);
            onCreate(db);
        }
    }

    /**
     * Entries with a null key or value are skipped, and only values are encoded. For example,
     * {"event": "i", "note": "a b"} gives "event=i&note=a+b" in the map's iteration order, and an
     * empty map gives an empty string.
     */
    public static String generateHitString(Map<String, String> urlParams) {
        List<String> keyValues = new ArrayList<>(urlParams.size());
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                keyValues.add(entry.getKey() + "=" + URLEncoder.encode(entry.getValue()));
            }
        }
        return TextUtils.join("&", keyValues);
    }

    private SQLiteDatabase getWritableDb() {
        return dbHelper.getWritableDatabase();
    }

    @Override
    public void putHit(Map<String, String> event) {
        try {
            SQLiteDatabase db = getWritableDb();
            ContentValues values = new ContentValues();
            // hit_time is the column getHits sorts on.
            values.put(HIT_TIME, System.currentTimeMillis());
            // The column is NOT NULL, so a constant fills it; the sender builds the address from
            // the parameters instead.
            values.put(HIT_URL, "not_used");
            values.put(HIT_STRING, generateHitString(event));
            values.put("hit_app_id", 0L);
            db.insert(HITS2_TABLE, null, values);
        } catch (Exception e) {
            D.printStackTrace(this.getClass().getSimpleName(), e);
        }
    }

    @Override
    public List<Hit> getHits() {
        List<Hit> result = new ArrayList<>();
        try {
            Cursor cr = getWritableDb().query(HITS2_TABLE, null, null, null,
                    null, null, HIT_TIME + " DESC");
            while (cr != null && cr.moveToNext()) {
                Hit hit = new Hit(cr.getLong(cr.getColumnIndex(HIT_ID)),
                        cr.getLong(cr.getColumnIndex(HIT_TIME)),
                        cr.getString(cr.getColumnIndex(HIT_URL)),
                        cr.getString(cr.getColumnIndex(HIT_STRING)));
                result.add(hit);
            }
            if (cr != null) {
                cr.close();
            }
        } catch (Exception e) {
            D.printStackTrace(getClass().getName(), e);
        }
        return result;
    }

    @Override
    public void deleteHits(List<Hit> hits) {
        try {
            SQLiteDatabase db = getWritableDb();
            // Ids are bound as arguments; three hits give the clause "hit_id in (?,?,?)".
            String[] queryArgs = new String[hits.size()];
            for (int i = 0; i < hits.size(); i++) {
                queryArgs[i] = Long.toString((hits.get(i)).hitId);
            }
            String hitsToDeleteWhere = String.format("%s in (%s)", HIT_ID, TextUtils.join(",",
                    Collections.nCopies(queryArgs.length, "?")));
            db.delete(HITS2_TABLE, hitsToDeleteWhere, queryArgs);
        } catch (Exception e) {
            D.printStackTrace(getClass().getName(), e);
        }
    }

}
