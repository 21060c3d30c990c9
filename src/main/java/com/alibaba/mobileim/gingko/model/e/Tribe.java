/*
 * Models a tribe record. toContentValues writes its fields under database column keys, and
 * fillFromCursor reads the same keys back from a cursor row, so the two key lists must stay in
 * step. Fields are filled either by the setters or by fillFromCursor. getId and getName expose the
 * id and name for Entity, and isNormal treats recType 0 as normal.
 */
package com.alibaba.mobileim.gingko.model.e;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.Logger;
import com.alibaba.mobileim.gingko.model.c.BaseModel;

public class Tribe extends BaseModel implements TribeInfo {
    private long tribeId;
    private String tribeName;
    private String tribeIcon;
    private String tribeDesc;
    private String tribeBulletin;
    private int bulletinLastModified;
    private int infoLastModified;
    private int memberLastModified;
    private String master;
    private int recType;
    private int type;
    private String fullName;
    private String shortName;
    private int flag = -1;
    /**
     * Derived from fullName, and only in fillFromCursor; transient keeps it out of Java
     * serialization.
     */
    private transient String[] nameParts;

    private static final String TAG = Tribe.class.getSimpleName();

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setRecType(int recType) {
        this.recType = recType;
    }

    /**
     * Builds the values for one row. master is written only when it is non-empty. If it is empty
     * and type is 0, an error carrying a fresh RuntimeException stack trace is logged, and the
     * values are still returned without master.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("tribeBulletin", tribeBulletin);
        cv.put("tribeDesc", tribeDesc);
        cv.put("tribeIcon", tribeIcon);
        cv.put("tribeid", tribeId);
        cv.put("tribeName", tribeName);
        cv.put("recType", recType);
        cv.put("type", type);
        if (!TextUtils.isEmpty(master)) {
            cv.put("master", master);
        } else if (type == 0) {
            Logger.logError(TAG, "masterId null tid :" + tribeId, new RuntimeException());
        }
        cv.put("bulletin_last_modified", bulletinLastModified);
        cv.put("info_last_modified", infoLastModified);
        cv.put("member_last_modified", memberLastModified);

        // fullname and shortname are left out instead of being stored as null, so when these
        // values feed an update, those columns keep their stored content.
        if (fullName != null) {
            cv.put("fullname", fullName);
        }
        if (shortName != null) {
            cv.put("shortname", shortName);
        }
        return cv;
    }

    /**
     * Reads the cursor's current row: the caller must position the cursor first, and its
     * projection must contain every column read here. A null cursor leaves the object unchanged.
     */
    public void fillFromCursor(Cursor cursor) {
        if (cursor != null) {
            tribeBulletin = cursor.getString(cursor.getColumnIndex("tribeBulletin"));
            tribeDesc = cursor.getString(cursor.getColumnIndex("tribeDesc"));
            tribeIcon = cursor.getString(cursor.getColumnIndex("tribeIcon"));
            tribeId = cursor.getLong(cursor.getColumnIndex("tribeid"));
            tribeName = cursor.getString(cursor.getColumnIndex("tribeName"));
            recType = cursor.getInt(cursor.getColumnIndex("recType"));
            type = cursor.getInt(cursor.getColumnIndex("type"));
            master = cursor.getString(cursor.getColumnIndex("master"));
            infoLastModified = cursor.getInt(cursor.getColumnIndex("info_last_modified"));
            bulletinLastModified = cursor.getInt(cursor.getColumnIndex("bulletin_last_modified"));
            memberLastModified = cursor.getInt(cursor.getColumnIndex("member_last_modified"));

            shortName = cursor.getString(cursor.getColumnIndex("shortname"));
            fullName = cursor.getString(cursor.getColumnIndex("fullname"));
            if (fullName != null) {
                // Splits on carriage return, so a fullName of A\rB gives nameParts {A, B}. When
                // fullName is null, nameParts keeps whatever it held before.
                nameParts = fullName.split("\r");

            }
            getDisplayName();
            Logger.log(TAG, "masterId :" + master + "tid :" + tribeId);
        }
    }


    public void setTribeId(long tribeId) {
        this.tribeId = tribeId;
    }

    @Override
    public String getName() {
        return tribeName;
    }

    public void setTribeName(String tribeName) {
        this.tribeName = tribeName;
    }

    public void setTribeIcon(String tribeIcon) {
        this.tribeIcon = tribeIcon;
    }

    public void setMaster(String master) {
        this.master = master;
    }

    public void setTribeBulletin(String tribeBulletin) {
        this.tribeBulletin = tribeBulletin;
    }

    public int getBulletinLastModified() {
        return bulletinLastModified;
    }

    public void setBulletinLastModified(int bulletinLastModified) {
        this.bulletinLastModified = bulletinLastModified;
    }

    @Override
    public long getId() {
        return tribeId;
    }

    /**
     * Returns tribeName as is, so this is null when no name has been set.
     */
    public String getDisplayName() {
        String displayName = tribeName;
        return displayName;
    }

    /**
     * recType 0 counts as normal; both setRecType and fillFromCursor can change it.
     */
    @Override
    public boolean isNormal() {
        return recType == 0;
    }

    public int getRecType() {
        return recType;
    }
}
