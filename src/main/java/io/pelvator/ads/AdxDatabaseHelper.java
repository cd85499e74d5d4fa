/*
 * Stores ad events in the SQLite table pub_adx_event_table through one synchronized singleton.
 * When an event cannot be stored, it is sent at once with HttpRequestUtil.submitAdxEventAsync
 * instead. getDatabase opens the writable database lazily and caches it, and addAdEvent,
 * deleteAdEvent and queryAdEvents all go through it and treat a null result as unavailable. The
 * diskFull flag is set when opening hits SQLiteFullException; while it is true, adds go straight
 * to HTTP, deletes do nothing and queries return empty. Event data is Base64-encoded on write and
 * decoded on read.
 */
package io.pelvator.ads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.text.TextUtils;

import io.pelvator.ads.base.log.PubLog;

import java.util.ArrayList;

public final class AdxDatabaseHelper {


    private static final String TABLE_ADX_EVENT = "pub_adx_event_table";
    private static final String COLUMN_EVENT_UUID = "event_uuid";
    private static final String COLUMN_EVENT_DATA = "event_data";
    private static final String COLUMN_API_TYPE = "api_type";
    private static final String COLUMN_EVENT_TIME = "event_time";
    private static final String COLUMN_API_TRY_TIMES = "api_try_times";

    /**
     * Cached writable handle; stays null until getDatabase opens it successfully.
     */
    public SQLiteDatabase database = null;
    public PubSqliteOpenHelper dbHelper;
    public static volatile AdxDatabaseHelper sInstance;

    public static synchronized AdxDatabaseHelper getInstance() {
        if (sInstance == null) {
            synchronized (AdxDatabaseHelper.class) {
                if (sInstance == null) {
                    sInstance = new AdxDatabaseHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Creates the open helper with AdSdkManager's context if init has not already made one, then
     * caches the writable database. On any error it reports the throwable and returns whatever is
     * cached, which is null if opening never succeeded.
     */
    public final synchronized SQLiteDatabase getDatabase() {
        try {
            if (database == null) {
                if (dbHelper == null) {
                    dbHelper = new PubSqliteOpenHelper(AdSdkManager.getInstance().getContext());
                }
                database = dbHelper.getWritableDatabase();
            }
        }catch (Throwable ioe){
            if (ioe instanceof SQLiteFullException){
                diskFull = true;
            }
            CrashHandler.reportException(ioe);
        }

        return database;
    }

    public boolean diskFull = false;

    /**
     * Creating the helper here fixes which Context it uses, because getDatabase only builds one
     * from AdSdkManager when none exists yet. Calling getDatabase right away opens the file early,
     * so a full disk is recorded before the first event arrives.
     */
    public final synchronized void init(Context context) {
        try {
            if (dbHelper == null) {
                dbHelper = new PubSqliteOpenHelper(context);

            }
            getDatabase();
        }catch (Throwable ioe){
            if (ioe instanceof SQLiteFullException){
                diskFull = true;
            }
            CrashHandler.reportException(ioe);
        }

    }

    public final synchronized void addAdEvent(AdEvent event) {
        try {
            // Events without data are dropped: neither stored nor sent.
            if (TextUtils.isEmpty(event.data)){
                return;
            }
            if (PubLog.debugEnabled){
                PubLog.logMessage("AdxPubDatabaseHelper addAdEvent  isDiskFull=" + diskFull);
            }

            // Encoding comes before the size check, so the limit applies to the Base64 length,
            // which is about four thirds of the raw data length.
            String encodeBase64 = Base64Util.encodeBase64(event.data);
            boolean maxDataLength = StringSizeUtils.isOverSizeLimit(encodeBase64);
            if (diskFull) {
                if (PubLog.debugEnabled){
                    PubLog.logMessage("AdxPubDatabaseHelper addAdEvent isDiskFull=" + diskFull);
                }
                HttpRequestUtil.submitAdxEventAsync(event);
                return;
            }
            if (maxDataLength){
                if (PubLog.debugEnabled){
                    PubLog.logMessage("AdxPubDatabaseHelper addAdEvent isMaxDataLength:" + maxDataLength);
                }
                HttpRequestUtil.submitAdxEventAsync(event);
                return;
            }

            // If opening the database fails, the event is still delivered by HTTP rather than
            // lost.
            SQLiteDatabase database = getDatabase();
            if (database == null){
                HttpRequestUtil.submitAdxEventAsync(event);
                return;
            }
            // api_try_times is not written here, so its value in new rows is left to the table
            // definition.
            ContentValues values = new ContentValues();
            values.put(COLUMN_EVENT_UUID, event.uuid);
            values.put(COLUMN_EVENT_DATA, encodeBase64);
            values.put(COLUMN_API_TYPE, event.apiType);
            values.put(COLUMN_EVENT_TIME, event.time);


            long insert = database.insert(TABLE_ADX_EVENT, null, values);
            // SQLiteDatabase.insert returns -1 on failure rather than throwing, so this check is
            // what routes a rejected row to HTTP.
            if (insert == -1){
                HttpRequestUtil.submitAdxEventAsync(event);
            }
            if (PubLog.debugEnabled){
                PubLog.logMessage("AdxPubDatabaseHelper addAdEvent i=:"+insert);
            }
        }catch (Throwable throwable){
            // Reporting and resending get their own try so an error in either cannot escape this
            // method.
            try {
                CrashHandler.reportException(throwable);
                HttpRequestUtil.submitAdxEventAsync(event);
            } catch (Throwable ignored) {
            }
        }

    }
    public final synchronized void deleteAdEvent(AdEvent event) {
        if (PubLog.debugEnabled){
            PubLog.logMessage("AdxPubDatabaseHelper deleteAdEvent isDiskFull=" + diskFull);
        }
        if (diskFull){
            return;
        }
        try {
            String id = event.uuid;
            // SQLite bind arguments cannot be null, so a missing uuid becomes an empty string,
            // which matches only rows stored with an empty uuid.
            if (id == null) {
                id = "";
            }
            if (PubLog.debugEnabled){
                PubLog.logMessage("AdxPubDatabaseHelper deleteAdEvent id:");
            }

            SQLiteDatabase database = getDatabase();

            if (database == null){
                return;
            }
            int i = database.delete(TABLE_ADX_EVENT, COLUMN_EVENT_UUID + "=?", new String[]{id});
            if (PubLog.debugEnabled){
                PubLog.logMessage("AdxPubDatabaseHelper deleteAdEvent i=:" + i);
            }
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }

    }

    public final synchronized ArrayList queryAdEvents() {
        if (PubLog.debugEnabled){
            PubLog.logMessage("AdxPubDatabaseHelper queryAdEvent isDiskFull=" + diskFull);
        }
        ArrayList list = new ArrayList<>();
        Cursor cursor = null;

        try {
            if (diskFull) {
                return list;
            }
            if (getDatabase() != null) {
                // Returns at most 10 rows per call. There is no ordering clause, so which stored
                // rows come back first is up to SQLite.
                cursor = getDatabase().query(TABLE_ADX_EVENT, null, null,
                        null, null, null,
                        null, "" + 10);
            }

            if (null == cursor) {
                if (PubLog.debugEnabled){
                    PubLog.logMessage("AdxPubDatabaseHelper queryAdEvent null == cursor=:");
                }
                if (cursor != null) {
                    cursor.close();
                }
                return list;
            } else if (PubLog.debugEnabled){
                PubLog.logMessage("AdxPubDatabaseHelper queryAdEvent cursor.getCount()=:");
            }

            if (cursor.moveToFirst()) {
                do {
                    String eventUuid = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_EVENT_UUID));
                    String dataStr = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_EVENT_DATA));
                    String apiType = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_API_TYPE));
                    long time = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_EVENT_TIME));
                    // The retry count is read but not kept; AdEvent is built without it.
                    cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_API_TRY_TIMES));

                    // Stored data is Base64, so it is decoded back to the original text before the
                    // event is built.
                    dataStr = Base64Util.decodeBase64(dataStr);
                    int index = list.size();
                    list.add(index, new AdEvent(eventUuid, dataStr, apiType, time));

                } while (cursor.moveToNext());
                cursor.close();
            }
            if (PubLog.debugEnabled){
                PubLog.logMessage("AdxPubDatabaseHelper queryAdEvent list=:" + list.size());
            }
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        } finally {
            // Closing here covers both a normal finish and a throw partway through the loop.
            if (cursor != null){
                cursor.close();
            }
        }


        return list;
    }

}
