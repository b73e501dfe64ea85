/*
 * Caches the server's error-code list in SQLite. saveErrorMsg swaps the whole table for a new list
 * and queryErrorMsg reads one code back as a DataBean. Each call opens its own helper through open
 * and closes it before returning.
 */
package com.taltator.airisdk.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.taltator.airisdk.core.config.GameApplication;
import com.taltator.airisdk.core.model.ErrorCodeEntity;
import com.taltator.airisdk.core.utils.GsonUtils;

import java.util.HashMap;
import java.util.List;

/**
 * SQLite cache of the server's error-code list (code → message and how to show it).
 */
public class DbService {
    private static final String TABLE = "error_code";

    private static SQLiteOpenHelper open(Context context) {
        // A null context (no current activity yet) falls back to the application.
        Context app = (context != null ? context : GameApplication.getApplication()).getApplicationContext();
        // Schema version 1 with an empty onUpgrade, so any schema change needs both the version
        // and onUpgrade updated.
        return new SQLiteOpenHelper(app, "airisdk_error_code.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (Code TEXT PRIMARY KEY, Codemessage TEXT, Type TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Replaces the cached list with the given one.
     */
    public static void saveErrorMsg(Context context, List<ErrorCodeEntity.DataBean> list) {
        SQLiteOpenHelper helper = open(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // The delete and inserts share one transaction; if an insert throws, endTransaction runs
        // without success and the delete is rolled back, keeping the old list.
        db.beginTransaction();
        try {
            db.delete(TABLE, null, null);
            for (ErrorCodeEntity.DataBean bean : list) {
                ContentValues values = new ContentValues();
                values.put("Code", bean.getCode());
                values.put("Codemessage", bean.getCodemessage());
                values.put("Type", bean.getType());
                // A code repeated in the list replaces the earlier row, so the last entry wins.
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            helper.close();
        }
    }

    /**
     * The cached entry of errorCode, or null.
     */
    public static ErrorCodeEntity.DataBean queryErrorMsg(Context context, String errorCode) {
        SQLiteOpenHelper helper = open(context);
        Cursor cursor = helper.getReadableDatabase().query(TABLE, null, "Code = ?", new String[]{errorCode},
                null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            HashMap<String, String> row = new HashMap<>();
            // Each column becomes a name → string pair, then goes through JSON into the bean, so
            // the bean's fields must match the column names Code, Codemessage and Type.
            for (String column : cursor.getColumnNames()) {
                row.put(column, cursor.getString(cursor.getColumnIndexOrThrow(column)));
            }
            return GsonUtils.gsonToBean(GsonUtils.gsonToString(row), ErrorCodeEntity.DataBean.class);
        } finally {
            // Runs on both the found and not-found paths, closing the cursor before its database
            // helper.
            cursor.close();
            helper.close();
        }
    }
}
