/*
 * Opens the SQLite database pub_ad_sdk_event at schema version 1, holding one table of event rows
 * with a uuid, an integer type and a data string. Any version change, up or down, drops and
 * recreates the table, so stored events are lost.
 */
package io.pelvator.ads;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class EventDbHelper extends SQLiteOpenHelper {
    public EventDbHelper(Context context) {
        super(context, "pub_ad_sdk_event", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase sQLiteDatabase) {
        try {
            // No key or constraints, so duplicate uuids and null columns are accepted.
            sQLiteDatabase.execSQL("CREATE TABLE pub_sdk_event_table(event_uuid TEXT ,event_type INTEGER ,event_data TEXT)");
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    @Override
    public final void onDowngrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        try {
            sQLiteDatabase.execSQL("DROP TABLE IF EXISTS pub_sdk_event_table");
            // Recreated through onCreate so both version paths share one schema.
            onCreate(sQLiteDatabase);
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        try {
            sQLiteDatabase.execSQL("DROP TABLE IF EXISTS pub_sdk_event_table");
            onCreate(sQLiteDatabase);
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }
}
