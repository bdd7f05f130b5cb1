/*
 * Caches news items across restarts in one SQLite table behind a single open helper.
 * insertNewsItems() appends rows in one transaction. queryNewsItems() rebuilds NewsItem objects
 * from every row, ordered by the autoincrement _id. countNewsByCatalog(), queryNewsIdsByCatalog()
 * and deleteNewsItems() together let a catalog be cut back by removing its oldest rows. The cm and
 * pm lists are kept as JSON array text, and a null list stays null through the round trip.
 */
package com.obdelia.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obdelia.module.NewsItem;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The news lists NewsParser caches per catalog, kept in the SQLite table "news" so they can be
 * shown again after a restart. Rows come back in insertion order.
 */
public class NewsDatabase extends SQLiteOpenHelper {
    private static final String DB_NAME = "obdelia_news.db";
    private static final String TABLE = "news";
    private static NewsDatabase instance;

    public static synchronized NewsDatabase getInstance(Context context) {
        if (instance == null) {
            // Holds the application context, so the singleton does not keep an activity alive.
            instance = new NewsDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private NewsDatabase(Context context) {
        // Schema version 1; raising it makes SQLiteOpenHelper run onUpgrade().
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, catalog_id TEXT,"
                + " sid TEXT, attention INTEGER, duration INTEGER, image TEXT, source TEXT, source_icon TEXT,"
                + " title TEXT, pub_time TEXT, human_time TEXT, hms TEXT, audio TEXT, is_ad INTEGER,"
                + " out_url TEXT, app_url TEXT, cm TEXT, pm TEXT, is_placeholder INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade throws away the table and every cached item instead of migrating them.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public List<NewsItem> queryNewsItems() {
        List<NewsItem> items = new ArrayList<>();
        // Returns all catalogs at once in insertion order; nothing here filters by catalogId.
        Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                NewsItem item = new NewsItem();
                // Columns stored as NULL come back as null Strings, replacing the "" defaults of
                // NewsItem.
                item.catalogId = c.getString(c.getColumnIndexOrThrow("catalog_id"));
                item.sid = c.getString(c.getColumnIndexOrThrow("sid"));
                item.attention = c.getInt(c.getColumnIndexOrThrow("attention"));
                item.duration = c.getInt(c.getColumnIndexOrThrow("duration"));
                item.image = c.getString(c.getColumnIndexOrThrow("image"));
                item.source = c.getString(c.getColumnIndexOrThrow("source"));
                item.sourceIcon = c.getString(c.getColumnIndexOrThrow("source_icon"));
                item.title = c.getString(c.getColumnIndexOrThrow("title"));
                item.pubTime = c.getString(c.getColumnIndexOrThrow("pub_time"));
                item.humanTime = c.getString(c.getColumnIndexOrThrow("human_time"));
                item.hms = c.getString(c.getColumnIndexOrThrow("hms"));
                item.audio = c.getString(c.getColumnIndexOrThrow("audio"));
                item.isAd = c.getInt(c.getColumnIndexOrThrow("is_ad")) == 1;
                item.outUrl = c.getString(c.getColumnIndexOrThrow("out_url"));
                item.appUrl = c.getString(c.getColumnIndexOrThrow("app_url"));
                // A NULL column gives a null list, while a stored "[]" gives an empty one.
                item.cmList = toList(c.getString(c.getColumnIndexOrThrow("cm")));
                item.pmList = toList(c.getString(c.getColumnIndexOrThrow("pm")));
                item.isPlaceholder = c.getInt(c.getColumnIndexOrThrow("is_placeholder")) == 1;
                items.add(item);
            }
        } finally {
            c.close();
        }
        return items;
    }

    public void insertNewsItems(List<NewsItem> items) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction covers the whole list: if any step throws, setTransactionSuccessful() is
        // skipped and endTransaction() rolls every row back.
        db.beginTransaction();
        try {
            for (NewsItem item : items) {
                ContentValues v = new ContentValues();
                v.put("catalog_id", item.catalogId);
                v.put("sid", item.sid);
                v.put("attention", item.attention);
                v.put("duration", item.duration);
                v.put("image", item.image);
                v.put("source", item.source);
                v.put("source_icon", item.sourceIcon);
                v.put("title", item.title);
                v.put("pub_time", item.pubTime);
                v.put("human_time", item.humanTime);
                v.put("hms", item.hms);
                v.put("audio", item.audio);
                v.put("is_ad", item.isAd ? 1 : 0);
                v.put("out_url", item.outUrl);
                v.put("app_url", item.appUrl);
                // A null list is stored as NULL, not "[]", so toList() can return null again.
                v.put("cm", item.cmList == null ? null : new JSONArray(item.cmList).toString());
                v.put("pm", item.pmList == null ? null : new JSONArray(item.pmList).toString());
                v.put("is_placeholder", item.isPlaceholder ? 1 : 0);
                db.insert(TABLE, null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public int countNewsByCatalog(String catalogId) {
        // queryNumEntries returns a long, which is narrowed to int here.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, "catalog_id = ?", new String[]{catalogId});
    }

    /**
     * Row ids of one catalog, oldest first.
     */
    public List<Integer> queryNewsIdsByCatalog(String catalogId) {
        List<Integer> ids = new ArrayList<>();
        Cursor c = getReadableDatabase().query(TABLE, new String[]{"_id"}, "catalog_id = ?",
                new String[]{catalogId}, null, null, "_id");
        try {
            while (c.moveToNext()) {
                ids.add(c.getInt(0));
            }
        } finally {
            c.close();
        }
        return ids;
    }

    public void deleteNewsItems(List<Integer> ids) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Integer id : ids) {
                // Each id is bound as a string argument; an id not in the table deletes nothing.
                db.delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static List<String> toList(String json) {
        // Null in gives null out, which keeps the null versus empty difference made on insert.
        if (json == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        } catch (Exception e) {
            // Malformed text is only logged; the method then returns the list filled so far, never
            // null.
            e.printStackTrace();
        }
        return list;
    }
}
