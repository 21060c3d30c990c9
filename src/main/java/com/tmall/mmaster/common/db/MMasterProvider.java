/*
 * Serves three SQLite tables, master_userinfo, master_usertask and master_ordermsg, through
 * content URIs under the com.tmall.mmaster.provider authority. A static UriMatcher turns each URI
 * into a code: odd for a whole table and even for one row by numeric id. Each of delete, insert,
 * query and update switches on that code to pick the table and, for row URIs, to build the
 * selection. The nested DatabaseHelper creates or migrates the schema in mmaster.db, and any URI
 * outside the six patterns throws IllegalArgumentException.
 */
package com.tmall.mmaster.common.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

public class MMasterProvider extends ContentProvider {
    /**
     * Built in onCreate. Every data method asks it for a database on each call.
     */
    private DatabaseHelper dbHelper;

    /**
     * Shared by all instances and filled once in the static block, before any method can run.
     */
    private static final UriMatcher uriMatcher;

    static {
        // With NO_MATCH, unregistered URIs return -1, which falls to each switch's default and
        // throws. The '#' wildcard matches only a numeric segment, so userinfo/abc matches
        // nothing, and ContentUris.parseId in the row branches reads that numeric last segment.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // @formatter:off
        uriMatcher.addURI("com.tmall.mmaster.provider", "userinfo", 1);
        uriMatcher.addURI("com.tmall.mmaster.provider", "userinfo/#", 2);
        uriMatcher.addURI("com.tmall.mmaster.provider", "usertask", 3);
        uriMatcher.addURI("com.tmall.mmaster.provider", "usertask/#", 4);
        uriMatcher.addURI("com.tmall.mmaster.provider", "ordermsg", 5);
        uriMatcher.addURI("com.tmall.mmaster.provider", "ordermsg/#", 6);
        // @formatter:on
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        // Returns how many rows SQLite removed. Among the four data methods, only insert on a
        // table URI sends a change notification.
        switch (uriMatcher.match(uri)) {
            case 1:
                count = db.delete("master_userinfo", selection,
                        selectionArgs);
                break;
            case 2:
                // Row URIs AND the row id onto the caller's selection. For example, ordermsg/7
                // with "readflag=0" becomes "_id=7 and (readflag=0)". A null or empty selection
                // leaves just "_id=7". The id is written inline, so selectionArgs bind only to
                // placeholders in the caller's selection.
                String realId = "_id=" + ContentUris.parseId(uri);
                realId = selection == null || "".equals(selection) ? realId
                        : (realId + " and (" + selection + ")");
                count = db.delete("master_userinfo", realId,
                        selectionArgs);
                break;
            case 3:
                count = db.delete("master_usertask", selection,
                        selectionArgs);
                break;
            case 4:
                // Same row-id merge as the userinfo row case, applied to master_usertask.
                String realId1 = "_id=" + ContentUris.parseId(uri);
                realId1 = selection == null || "".equals(selection) ? realId1
                        : (realId1 + " and (" + selection + ")");
                count = db.delete("master_usertask", realId1,
                        selectionArgs);
                break;
            case 5:
                count = db.delete("master_ordermsg", selection,
                        selectionArgs);
                break;
            case 6:
                String realId2 = "_id=" + ContentUris.parseId(uri);
                realId2 = selection == null || "".equals(selection) ? realId2
                        : (realId2 + " and (" + selection + ")");
                count = db.delete("master_ordermsg", realId2,
                        selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("uri Illegal" + uri);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Stays null when no database is returned, so the caller gets null rather than an
        // exception.
        Uri nUri = null;
        if (db == null)
            return nUri;
        long rowId = -1;
        switch (uriMatcher.match(uri)) {
            case 1:
                // Passing "_id" as the null-column hack lets an empty ContentValues still insert a
                // row; SQLite assigns the id for a NULL integer primary key. For a table URI the
                // new id is appended, so userinfo plus row 5 gives userinfo/5, and observers of
                // that URI are notified. A failed insert returns -1, which is appended the same
                // way.
                rowId = db.insert("master_userinfo",
                        "_id", values);
                nUri = ContentUris.withAppendedId(uri, rowId);
                getContext().getContentResolver().notifyChange(nUri, null);
                break;
            case 2:
                // For a row URI the id already in the URI plays no part in the insert. Its last
                // segment is replaced by the new id, so ordermsg/7 producing row 12 returns
                // ordermsg/12, and no change notification is sent.
                rowId = db.insert("master_userinfo",
                        "_id", values);
                String orgUri1 = uri.toString();
                nUri = Uri.parse(orgUri1.substring(0, orgUri1.lastIndexOf("/") + 1)
                        + rowId);
                break;
            case 3:
                rowId = db.insert("master_usertask",
                        "_id", values);
                nUri = ContentUris.withAppendedId(uri, rowId);
                getContext().getContentResolver().notifyChange(nUri, null);
                break;
            case 4:
                rowId = db.insert("master_usertask",
                        "_id", values);
                String orgUri2 = uri.toString();
                nUri = Uri.parse(uri.toString().substring(0,
                        orgUri2.lastIndexOf("/") + 1)
                        + rowId);
                break;
            case 5:
                rowId = db.insert("master_ordermsg",
                        "_id", values);
                nUri = ContentUris.withAppendedId(uri, rowId);
                getContext().getContentResolver().notifyChange(nUri, null);
                break;
            case 6:
                rowId = db.insert("master_ordermsg",
                        "_id", values);
                String orgUri3 = uri.toString();
                nUri = Uri.parse(uri.toString().substring(0,
                        orgUri3.lastIndexOf("/") + 1)
                        + rowId);
                break;
            default:
                throw new IllegalArgumentException("uri Illegal" + uri);
        }

        return nUri;
    }

    @Override
    public boolean onCreate() {
        // Only constructs the helper. SQLiteOpenHelper opens, creates or upgrades the file on the
        // first getReadableDatabase or getWritableDatabase call, so schema errors surface there
        // rather than here.
        dbHelper = new DatabaseHelper(getContext(),
                "mmaster.db");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        int code = uriMatcher.match(uri);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db == null)
            return cursor;
        // Reused by every row case. Projection and sortOrder pass straight through to SQLite in
        // all cases.
        String realId = null;
        switch (code) {
            case 1:
                cursor = db.query("master_userinfo",
                        projection, selection, selectionArgs, null, null,
                        sortOrder);
                break;
            case 2:
                realId = "_id=" + ContentUris.parseId(uri);
                realId = selection == null || "".equals(selection) ? realId
                        : (realId + " and (" + selection + ")");
                cursor = db.query("master_userinfo",
                        projection, realId, selectionArgs, null, null,
                        sortOrder);
                break;
            case 3:
                cursor = db.query("master_usertask",
                        projection, selection, selectionArgs, null, null,
                        sortOrder);
                break;
            case 4:
                realId = "_id=" + ContentUris.parseId(uri);
                realId = selection == null || "".equals(selection) ? realId
                        : (realId + " and (" + selection + ")");
                cursor = db.query("master_usertask",
                        projection, realId, selectionArgs, null, null,
                        sortOrder);
                break;
            case 5:
                cursor = db.query("master_ordermsg",
                        projection, selection, selectionArgs, null, null,
                        sortOrder);
                break;
            case 6:
                realId = "_id=" + ContentUris.parseId(uri);
                realId = selection == null || "".equals(selection) ? realId
                        : (realId + " and (" + selection + ")");
                cursor = db.query("master_ordermsg",
                        projection, realId, selectionArgs, null, null,
                        sortOrder);
                break;
            default:
                throw new IllegalArgumentException("uri Illegal" + uri);
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        // Returns the number of changed rows. A row URI whose extra selection excludes that row
        // updates 0 rows.
        int code = uriMatcher.match(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rows = 0;
        String realId = null;
        switch (code) {
            case 1:
                rows = db.update("master_userinfo", values,
                        selection, selectionArgs);
                break;
            case 2:
                realId = "_id=" + ContentUris.parseId(uri);
                realId = selection == null || "".equals(selection) ? realId
                        : (realId + " and (" + selection + ")");
                rows = db.update("master_userinfo", values,
                        realId, selectionArgs);
                break;
            case 3:
                rows = db.update("master_usertask", values,
                        selection, selectionArgs);
                break;
            case 4:
                realId = "_id=" + ContentUris.parseId(uri);
                realId = selection == null || "".equals(selection) ? realId
                        : (realId + " and (" + selection + ")");
                rows = db.update("master_usertask", values,
                        realId, selectionArgs);
                break;
            case 5:
                rows = db.update("master_ordermsg", values,
                        selection, selectionArgs);
                break;
            case 6:
                realId = "_id=" + ContentUris.parseId(uri);
                realId = selection == null || "".equals(selection) ? realId
                        : (realId + " and (" + selection + ")");
                rows = db.update("master_ordermsg", values,
                        realId, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("uri Illegal" + uri);
        }

        return rows;
    }

    // 数据库帮助类
    private final static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Schema version 3. A new file goes through onCreate, and a file at an older version goes
         * through onUpgrade, which has branches for oldVersion 1 and 2 only.
         */
        public DatabaseHelper(Context context, String name) {
            super(context, name, null, 3);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A new file gets all three tables in their version 3 layout directly, so none of the
            // onUpgrade steps apply to it.
            createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                int newVersion) {
            // Steps are cumulative: a version 1 file first gains the three extra image columns,
            // then also takes the step below. So 1→3 runs both steps, while 2→3 runs only the
            // second. Each step logs and swallows its own SQL error, and SQLiteOpenHelper still
            // records the new version afterwards.
            if (oldVersion == 1) {
                try {
                    db.execSQL("ALTER TABLE master_usertask ADD imgb642 TEXT");
                    db.execSQL("ALTER TABLE master_usertask ADD imgb643 TEXT");
                    db.execSQL("ALTER TABLE master_usertask ADD imgb644 TEXT");
                } catch (Exception ex) {
                    Log.e(MMasterProvider.class.getName(), "", ex);
                }

            }
            if (oldVersion == 2 || oldVersion == 1) {
                try {
                    // Rebuilding master_ordermsg discards its existing rows. Body is declared
                    // varchar(256) here and varchar(200) in createTables. SQLite does not enforce
                    // declared lengths, so both accept the same data.
                    db.execSQL("DROP TABLE IF EXISTS master_ordermsg");
                    db.execSQL("CREATE TABLE master_ordermsg(_id integer primary key autoincrement,user_id integer,title varchar(50), body varchar(256),time varchar(30),orderId varchar(50),readflag integer default 0)");
                } catch (Exception ex) {
                    Log.e(MMasterProvider.class.getName(), "", ex);
                }

            }
        }
    }

    private static void createTables(SQLiteDatabase db) {
        try {
            // Each table is dropped before it is created, so this can rebuild from any prior
            // state. A failing statement skips the rest and is only logged, leaving the later
            // tables absent.
            db.execSQL("DROP TABLE IF EXISTS master_userinfo");
            // 创建存储用户的信息
            db.execSQL("CREATE TABLE master_userinfo(_id integer primary key autoincrement,imsi varchar(50),mobile varchar(50),lot varchar(20),lat varchar(20),ctime varchar(50))");
            db.execSQL("DROP TABLE IF EXISTS master_usertask");
            // 创建用户任务的图片信息
            db.execSQL("CREATE TABLE master_usertask(_id integer primary key autoincrement,imsi varchar(50),mobile varchar(50),lot varchar(20),lat varchar(20),ctime varchar(50),vcode varchar(50),imgb64 text,imgb642 text,imgb643 text,imgb644 text,flag integer default 0)");
            db.execSQL("DROP TABLE IF EXISTS master_ordermsg");
            //创建订单消息
            db.execSQL("CREATE TABLE master_ordermsg(_id integer primary key autoincrement,user_id integer,title varchar(50), body varchar(200),time varchar(30),orderId varchar(50),readflag integer default 0)");
        } catch (Exception ex) {
            Log.e(MMasterProvider.class.getName(), "", ex);
        }
    }
}
