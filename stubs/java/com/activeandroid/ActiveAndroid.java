// Stand-in for ActiveAndroid's com.activeandroid.ActiveAndroid: opens the app's SQLite database and
// creates a table for each model passed in; the transaction calls wrap the database's own.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class ActiveAndroid {
    private static final String DATABASE_NAME = "Application.db";

    private static SQLiteDatabase database;

    @SafeVarargs
    public static synchronized void initialize(Context context, Class<? extends Model>... models) {
        database = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        for (Class<? extends Model> model : models)
            database.execSQL(TableInfo.of(model).createSql());
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null)
            throw new IllegalStateException("ActiveAndroid.initialize has not been called");
        return database;
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }
}
