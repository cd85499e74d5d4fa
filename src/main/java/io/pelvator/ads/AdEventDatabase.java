/*
 * Keeps SDK events in a local SQLite table so they can be read back in batches and deleted, and
 * sends an event straight to the report URL whenever it can't be stored. One shared instance opens
 * the database lazily through EventDbHelper. addAdEvent stores each event's text base64-encoded,
 * queryAdEvents reads up to ten rows and decodes them, and deleteAdEvents removes rows by
 * event_uuid. The isDiskFull flag, raised when opening hits SQLiteFullException, turns storage
 * off: adds go straight out, queries return nothing and deletes do nothing. Instance methods are
 * synchronized on the one instance, so database access is serialized.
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
import java.util.Collections;

public final class AdEventDatabase {

    /**
     * Created on first need, either by init with the caller's context or by getDatabase with the
     * SDK manager's context; whichever runs first decides which context the helper holds.
     */
    public EventDbHelper helper;
    /**
     * Opened lazily by getDatabase and then kept open; it stays null while opening keeps failing,
     * and callers treat null as storage being unavailable.
     */
    public SQLiteDatabase database = null;
    public volatile static AdEventDatabase instance = null;
    /**
     * Set only when opening the database throws SQLiteFullException and never cleared by this
     * class, so once true it holds for the life of the instance.
     */
    public boolean isDiskFull = false;

    /**
     * Synchronized on the class, so only one instance is created; it holds no database until
     * getDatabase or init runs.
     */
    public static synchronized AdEventDatabase getInstance() {
        if (instance == null) {
            synchronized (AdEventDatabase.class) {
                if (instance == null) {
                    instance = new AdEventDatabase();
                }
            }
        }
        return instance;
    }

    /**
     * Opens the database on the first call and returns the same object afterwards. On failure it
     * reports the error and returns null, so every later call retries the open. A null here makes
     * addAdEvent send directly and makes query and delete skip their work.
     */
    public final synchronized SQLiteDatabase getDatabase() {
        try {
            if (this.database == null) {
                if (this.helper == null) {
                    this.helper = new EventDbHelper(AdSdkManager.getInstance().getContext());
                }
                this.database = this.helper.getWritableDatabase();
            }
        } catch (Throwable t) {
            if (t instanceof SQLiteFullException) {
                this.isDiskFull = true;
            }
            CrashHandler.reportException(t);
        }
        return this.database;
    }

    /**
     * Lets a caller fix the helper's context before getDatabase would pick one, and opens the
     * database at once so a full disk is flagged before the first add.
     */
    public final synchronized void init(Context context) {
        try {
            if (this.helper == null) this.helper = new EventDbHelper(context);
            getDatabase();
        } catch (Throwable t) {
            if (t instanceof SQLiteFullException) {
                this.isDiskFull = true;
            }
            CrashHandler.reportException(t);
        }
    }

    /**
     * Bypasses storage: wraps the single event in a list, serializes it as a JSON array and hands
     * it to the asynchronous uploader. It touches no database state and is not synchronized;
     * errors are reported, not thrown.
     */
    public static void sendDirectly(SdkEvent event) {
        try {
            ArrayList<SdkEvent> list = new ArrayList<>();
            list.add(event);
            String jsonArray = JsonArrayUtils.toJsonArray(list);
            if (PubLog.debugEnabled) {
                PubLog.logMessage("SdkPubDatabaseHelper 准备发送数据，加密数据 sendData:");
            }
            HttpRequestUtil.uploadSdkEventAsync(ConfigHolder.getInstance().reportUrl, jsonArray);
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    /**
     * Stores one event, or sends it at once when storing isn't possible: disk flagged full,
     * encoded text over the size limit, no database, insert failure or any exception. Events with
     * empty text are dropped silently. keyId is stored as event_uuid, which deleteAdEvents later
     * matches on.
     */
    public final synchronized void addAdEvent(SdkEvent event) {
        if (TextUtils.isEmpty(event.eventString)) return;
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("SdkPubDatabaseHelper addAdEvent");
            }
            if (this.isDiskFull) {
                if (PubLog.debugEnabled) {
                    PubLog.logMessage("SdkPubDatabaseHelper addAdEvent isDiskFull=" + this.isDiskFull);
                }
                sendDirectly(event);
                return;
            }
            // Encoding comes before the size check, so the limit applies to the base64 form, about
            // a third larger than the raw text.
            String encodeBase64 = Base64Util.encodeBase64(event.eventString);
            boolean equals = StringSizeUtils.isOverSizeLimit(encodeBase64);
            if (equals) {
                if (PubLog.debugEnabled) {
                    PubLog.logMessage("SdkPubDatabaseHelper addAdEvent isMaxDataLength:" + equals);
                }
                sendDirectly(event);
                return;
            }
            if (this.getDatabase() == null) {
                sendDirectly(event);
                return;
            }
            if (PubLog.debugEnabled) {
                PubLog.logMessage("SdkPubDatabaseHelper 直接上报 数据 isDiskFull=" + this.isDiskFull);
            }

            ContentValues cv = new ContentValues();
            cv.put("event_uuid", event.keyId);
            cv.put("event_type", event.eventType);
            cv.put("event_data", encodeBase64);

            // SQLiteDatabase.insert reports failure by returning -1 rather than throwing; the
            // event is then sent directly.
            long i = this.getDatabase().insert("pub_sdk_event_table", null, cv);
            if (i == -1) {
                sendDirectly(event);
            }
            if (PubLog.debugEnabled) {
                PubLog.logMessage("SdkPubDatabaseHelper addAdEvent i=:" + i);
            }
        } catch (Throwable e) {
            try {
                CrashHandler.reportException(e);
                sendDirectly(event);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Returns at most ten stored events. An eventType of 6 selects only rows of that type; any
     * other value takes rows of every type. The list is empty when the disk is flagged full or
     * there is no database, and on a read error it holds the rows read before the failure.
     */
    public final synchronized ArrayList queryAdEvents(int eventType) {
        ArrayList<SdkEvent> eventList = new ArrayList<>();
        if (PubLog.debugEnabled) {
            PubLog.logMessage("SdkPubDatabaseHelper queryAdEvent isDiskFull= " + this.isDiskFull);
        }
        if (this.isDiskFull) return eventList;
        Cursor cursor = null;
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("SdkPubDatabaseHelper queryAdEvent  eventType = " + eventType);
            }
            if (6 == eventType) {
                if (PubLog.debugEnabled) {
                    PubLog.logMessage("SdkPubDatabaseHelper queryAdEvent Real_time=:");
                }
                if (getDatabase() != null)
                    cursor = getDatabase().query("pub_sdk_event_table", null, "event_type=?", new String[]{String.valueOf(eventType)}, null, null, null, "10");
            } else {
                if (PubLog.debugEnabled) {
                    PubLog.logMessage("SdkPubDatabaseHelper queryAdEvent all=:");
                }
                if (getDatabase() != null)
                    cursor = getDatabase().query("pub_sdk_event_table", null, null, null, null, null, null, "10");
            }
            if (null == cursor) {
                if (PubLog.debugEnabled) {
                    PubLog.logMessage("SdkPubDatabaseHelper queryAdEvent null == cursor=:");
                }
                return eventList;
            }
            if (PubLog.debugEnabled) {
                PubLog.logMessage("SdkPubDatabaseHelper queryAdEvent cursor.getCount()=:");
            }
            if (cursor.moveToFirst()) {
                do {
                    String keyId = cursor.getString(cursor.getColumnIndexOrThrow("event_uuid"));
                    int eventType2 = cursor.getInt(cursor.getColumnIndexOrThrow("event_type"));
                    String eventString = cursor.getString(cursor.getColumnIndexOrThrow("event_data"));
                    if (PubLog.debugEnabled) {
                        PubLog.logMessage("SdkPubDatabaseHelper eventString:");
                    }
                    // A value starting with '{' is taken as plain JSON and kept; any other
                    // non-empty value is base64-decoded, undoing the encoding addAdEvent applies.
                    if (eventString != null && eventString.length() > 0 && !eventString.startsWith("{")) {
                        eventString = Base64Util.decodeBase64(eventString);
                        if (PubLog.debugEnabled) {
                            PubLog.logMessage("SdkPubDatabaseHelper 需要解密:" + eventString);
                        }
                    }
                    SdkEvent sdkEvent = new SdkEvent(keyId, eventType2, eventString);
                    eventList.add(sdkEvent);
                } while (cursor.moveToNext());

                cursor.close();
            }
            if (PubLog.debugEnabled) {
                PubLog.logMessage("SdkPubDatabaseHelper queryAdEvent list=:" + eventList.size());
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return eventList;
    }

    /**
     * Deletes, in one statement, the rows whose event_uuid equals the keyId of an event in the
     * list; three ids give IN (?, ?, ?). Null entries and empty keyIds are skipped. An element
     * that isn't an SdkEvent throws before the statement runs, so the error is reported and
     * nothing is deleted. An empty list or a full disk does nothing.
     */
    public final synchronized void deleteAdEvents(ArrayList arr) {
        try {
            if (arr.size() == 0) return;
            if (PubLog.debugEnabled) {
                PubLog.logMessage("SdkPubDatabaseHelper deleteAdEvent isDiskFull=:" + this.isDiskFull);
            }
            if (this.isDiskFull) return;
            int len = arr.size();
            ArrayList<String> uuidList = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                SdkEvent sdkEvent = (SdkEvent) arr.get(i);
                if (sdkEvent != null && !TextUtils.isEmpty(sdkEvent.keyId)) {
                    uuidList.add(sdkEvent.keyId);
                    if (PubLog.debugEnabled) {
                        PubLog.logMessage("SdkPubDatabaseHelper deleteAdEvent sdkEvent.getKeyId()=:");
                    }
                }
            }

            // the ids are bound as arguments, one placeholder each
            String deleteQuery = "DELETE FROM " + "pub_sdk_event_table" + " WHERE event_uuid IN (" + TextUtils.join(", ", Collections.nCopies(uuidList.size(), "?")) + ")";
            if (PubLog.debugEnabled) {
                PubLog.logMessage("SdkPubDatabaseHelper deleteAdEvent deleteQuery=:");
            }
            if (getDatabase() != null)
                getDatabase().execSQL(deleteQuery, uuidList.toArray());
            if (PubLog.debugEnabled) {
                PubLog.logMessage("SdkPubDatabaseHelper deleteAdEvent i=:" + len);
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }
}
