package io.pelvator.ads;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Version 1 schema for queued ADX tracking URLs. Any version change drops the table and recreates
 * it, as for the SDK events.
 */
public final class PubSqliteOpenHelper extends SQLiteOpenHelper {
    public PubSqliteOpenHelper(Context context) {
        super(context, "pub_ad_adx_event", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE pub_adx_event_table(event_uuid TEXT ,event_data TEXT ,api_type TEXT ,event_time INTEGER ,api_try_times INTEGER DEFAULT 0)");
    }

    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS pub_adx_event_table");
        onCreate(db);
    }
}
