/*
 * Keeps a local SQLite database with two tables: user, keyed by userName, for remembered accounts,
 * and msg, with an autoincrement id, for polled messages. getInstance hands out one helper per
 * application context, and each method opens the database through SQLiteOpenHelper when it is
 * called. Messages enter as unread through saveMsgs. Their newest datetimestamp, read by
 * getTimestamp, sets the start of the next poll. updateMsg and readAllMsg mark them read.
 */
package com.dorrevik.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorrevik.to.MsgTO;
import com.dorrevik.to.UserTO;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库: the accounts that the login screen remembers and the messages that polling fetched.
 */
public class DatabaseUtil extends SQLiteOpenHelper {
    private static final String USER = "user";
    private static final String MSG = "msg";
    private static DatabaseUtil mInstance;
    private Context mContext;

    private DatabaseUtil(Context context) {
        // The database file dcn.db is at schema version 1; onUpgrade is empty, so a higher version
        // number leaves the existing tables as they are.
        super(context, "dcn.db", null, 1);
        mContext = context;
    }

    /** One helper per application, kept until the application changes. */
    public static synchronized DatabaseUtil getInstance(Context context) {
        // The helper holds the application context rather than the caller's context, so the
        // singleton does not keep a screen alive.
        Context app = context.getApplicationContext();
        // Compares contexts by identity: a new helper is built when none exists or when the
        // application context object differs.
        if (mInstance == null || mInstance.mContext != app) {
            mInstance = new DatabaseUtil(app);
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // userName is the primary key, which makes saveUser's CONFLICT_REPLACE overwrite an
        // existing row with that name; booleans are stored as INTEGER 0 or 1.
        db.execSQL("CREATE TABLE " + USER + " (userName TEXT PRIMARY KEY, mid INTEGER, password TEXT,"
                + " isFast INTEGER, lastLoginTime INTEGER)");
        // AUTOINCREMENT supplies id, which saveMsgs copies back into MsgTO.id; datetimestamp is an
        // INTEGER, so MAX() in getTimestamp compares numerically.
        db.execSQL("CREATE TABLE " + MSG + " (id INTEGER PRIMARY KEY AUTOINCREMENT, createdByInfo TEXT,"
                + " createdDate TEXT, content TEXT, createdAvatar TEXT, datetimestamp INTEGER, isRead INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Adds the account or replaces the one of the same name. */
    public void saveUser(UserTO to) {
        ContentValues cv = new ContentValues();
        cv.put("userName", to.userName);
        cv.put("mid", to.mid);
        cv.put("password", to.password);
        cv.put("isFast", to.isFast ? 1 : 0);
        cv.put("lastLoginTime", to.lastLoginTime);
        // CONFLICT_REPLACE removes any row with the same userName and inserts this one, so every
        // column is overwritten; for example, saving an existing name with a new password and
        // lastLoginTime replaces both.
        getWritableDatabase().insertWithOnConflict(USER, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The saved accounts, the last logged-in first. */
    public UserTO[] getAllUser() {
        Cursor cursor = getReadableDatabase().query(USER, null, null, null, null, null, "lastLoginTime DESC");
        // The array is sized from the row count before iterating, and i advances together with
        // moveToNext, so each row fills the next slot; an empty table gives a zero-length array.
        UserTO[] tos = new UserTO[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            UserTO to = new UserTO();
            to.userName = cursor.getString(cursor.getColumnIndexOrThrow("userName"));
            to.mid = cursor.getLong(cursor.getColumnIndexOrThrow("mid"));
            to.password = cursor.getString(cursor.getColumnIndexOrThrow("password"));
            // Any stored value other than 1 reads back as false.
            to.isFast = cursor.getInt(cursor.getColumnIndexOrThrow("isFast")) == 1;
            to.lastLoginTime = cursor.getLong(cursor.getColumnIndexOrThrow("lastLoginTime"));
            tos[i] = to;
        }
        cursor.close();
        return tos;
    }

    public void updateUserPassword(long mid, String password) {
        ContentValues cv = new ContentValues();
        cv.put("password", password);
        // Matches on mid rather than userName, so every saved row that has this mid gets the new
        // password.
        getWritableDatabase().update(USER, cv, "mid = ?", new String[] { Long.toString(mid) });
    }

    public void deleteUser(String userName) {
        getWritableDatabase().delete(USER, "userName = ?", new String[] { userName });
    }

    /** Stores the messages as unread. */
    public void saveMsgs(List<MsgTO> msgs) {
        // One writable handle serves the whole loop; each message is inserted as its own
        // statement.
        SQLiteDatabase db = getWritableDatabase();
        for (MsgTO to : msgs) {
            ContentValues cv = new ContentValues();
            cv.put("createdByInfo", to.createdByInfo);
            cv.put("createdDate", to.createdDate);
            cv.put("content", to.content);
            cv.put("createdAvatar", to.createdAvatar);
            cv.put("datetimestamp", to.datetimestamp);
            // The incoming isRead is ignored, so every saved message starts unread.
            cv.put("isRead", 0);
            // insert returns the new row id, or -1 when the insert fails, and that value is
            // written back into the caller's MsgTO.
            to.id = db.insert(MSG, null, cv);
        }
    }

    /** The number of unread messages, or "-1" when there are no messages at all. */
    public String getUnreadMsgNum() {
        SQLiteDatabase db = getReadableDatabase();
        // An empty table yields "-1", while a table whose messages are all read yields "0".
        if (DatabaseUtils.queryNumEntries(db, MSG) == 0) {
            return "-1";
        }
        // Counts the rows with isRead = 0; for example, 5 stored messages with 2 read give "3".
        return Long.toString(DatabaseUtils.queryNumEntries(db, MSG, "isRead = 0"));
    }

    /** The newest message's datetimestamp, or "-1" when there are no messages. */
    public String getTimestamp() {
        // MAX over an empty table is SQL NULL, which arrives as null and becomes "-1" below;
        // PollingService sends this value with its bulletin request.
        String timestamp = DatabaseUtils.stringForQuery(getReadableDatabase(), "SELECT MAX(datetimestamp) FROM " + MSG, null);
        return timestamp == null ? "-1" : timestamp;
    }

    public ArrayList<MsgTO> getAllUnreadMsg() {
        // Returns the newest first. isRead is not copied from the row, so each returned MsgTO
        // keeps false, which matches the filter.
        Cursor cursor = getReadableDatabase().query(MSG, null, "isRead = 0", null, null, null, "datetimestamp DESC");
        ArrayList<MsgTO> list = new ArrayList<MsgTO>();
        while (cursor.moveToNext()) {
            MsgTO to = new MsgTO();
            to.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
            to.createdByInfo = cursor.getString(cursor.getColumnIndexOrThrow("createdByInfo"));
            to.createdDate = cursor.getString(cursor.getColumnIndexOrThrow("createdDate"));
            to.content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
            to.createdAvatar = cursor.getString(cursor.getColumnIndexOrThrow("createdAvatar"));
            to.datetimestamp = cursor.getLong(cursor.getColumnIndexOrThrow("datetimestamp"));
            list.add(to);
        }
        cursor.close();
        return list;
    }

    /** Stores the message's read state. */
    public void updateMsg(MsgTO to) {
        ContentValues cv = new ContentValues();
        cv.put("isRead", to.isRead ? 1 : 0);
        // Writes only isRead, matching on the row id that saveMsgs or getAllUnreadMsg filled in; a
        // MsgTO whose id is still 0 matches no autoincrement row.
        getWritableDatabase().update(MSG, cv, "id = ?", new String[] { Long.toString(to.id) });
    }

    public void readAllMsg() {
        ContentValues cv = new ContentValues();
        cv.put("isRead", 1);
        // Marks every unread row as read in a single statement.
        getWritableDatabase().update(MSG, cv, "isRead = 0", null);
    }
}
