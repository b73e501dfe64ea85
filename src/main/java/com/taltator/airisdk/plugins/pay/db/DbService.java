/*
 * Keeps unverified store purchases in one SQLite table so they survive a process restart.
 * addPurchase writes one row per order key, replacing any earlier row with that key.
 * deletePurchase removes it once verification and consumption are done, and queryPurchases reads
 * one user's rows back. All three reach the database through db(), which creates the shared
 * SQLiteOpenHelper on first use.
 */
package com.taltator.airisdk.plugins.pay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.taltator.airisdk.core.utils.GsonUtils;
import com.taltator.airisdk.plugins.pay.SdkPurchase;

import java.util.ArrayList;
import java.util.List;

/**
 * pay.db: the store purchases not yet verified and consumed, one row per SDK order (keyed by
 * obfuscatedProfileId = md5(OrderNo)), so none is lost when the app dies mid-way.
 */
public class DbService {
    private static final String TABLE = "purchase";
    private static SQLiteOpenHelper helper;

    /**
     * Synchronized so that concurrent first calls build a single helper. The application context
     * is used so the helper holds no Activity.
     */
    private static synchronized SQLiteDatabase db(Context context) {
        if (helper == null) {
            helper = new SQLiteOpenHelper(context.getApplicationContext(), "pay.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE " + TABLE + " (profile_id TEXT PRIMARY KEY, uid TEXT, purchase TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // only version 1 exists
                }
            };
        }
        return helper.getWritableDatabase();
    }

    public static void addPurchase(Context context, SdkPurchase purchase) {
        ContentValues values = new ContentValues();
        values.put("profile_id", purchase.getObfuscatedProfileId());
        values.put("uid", purchase.getSdkUid());
        values.put("purchase", GsonUtils.gsonToString(purchase));
        // CONFLICT_REPLACE makes a second save of the same order overwrite the earlier row instead
        // of failing on the primary key.
        db(context).insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void deletePurchase(Context context, String obfuscatedProfileId) {
        db(context).delete(TABLE, "profile_id = ?", new String[]{obfuscatedProfileId});
    }

    /** The stored purchases of one user (without their store objects). */
    public static List<SdkPurchase> queryPurchases(Context context, String uid) {
        List<SdkPurchase> list = new ArrayList<>();
        try (Cursor cursor = db(context).query(TABLE, new String[]{"purchase"}, "uid = ?", new String[]{uid}, null, null, null)) {
            while (cursor.moveToNext()) {
                // Gson rebuilds the record from JSON. platformPurchase is transient, so it comes
                // back null, which makes confirm delete the row without consuming.
                list.add(GsonUtils.gsonToBean(cursor.getString(0), SdkPurchase.class));
            }
        }
        return list;
    }
}
