package com.tmall.mmaster.common.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.tmall.mmaster.common.location.TMLocation;
import com.tmall.mmaster.model.LatestOrderMessage;
import com.tmall.mmaster.mtop.MsfIdentifyDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the app's local records through MMasterProvider: order messages
 * (master_ordermsg), identify records kept while offline (master_usertask) and the last known
 * location (master_userinfo).
 */
public class MessageStore {

    /**
     * Every Uri goes through this provider authority, and the path names the table.
     */
    private static final String AUTHORITY = "content://com.tmall.mmaster.provider/";
    private static final Uri USERINFO = Uri.parse(AUTHORITY + "userinfo");
    private static final Uri USERTASK = Uri.parse(AUTHORITY + "usertask");
    private static final Uri ORDERMSG = Uri.parse(AUTHORITY + "ordermsg");

    private final ContentResolver resolver;

    public MessageStore(Context context) {
        this.resolver = context.getContentResolver();
    }

    /**
     * Stores a pushed order message as unread, filed under its sellerId.
     */
    public void save(LatestOrderMessage msg) {
        ContentValues values = new ContentValues();
        values.put("user_id", msg.sellerId);
        values.put("title", msg.title);
        values.put("body", msg.content);
        values.put("time", msg.pubTime);
        values.put("orderId", msg.orderId);
        // New messages always start unread; updateReadFlag is the only way to mark them read.
        values.put("readflag", 0);
        resolver.insert(ORDERMSG, values);
    }

    /**
     * The newest order message, or null when there is none.
     */
    public LatestOrderMessage getLatestMessage() {
        // Highest _id first, so the last inserted row counts as latest, whatever its time text
        // says.
        Cursor c = resolver.query(ORDERMSG, null, null, null, "_id desc");
        try {
            // A null cursor and an empty table both give null.
            return c != null && c.moveToFirst() ? toMessage(c) : null;
        } finally {
            close(c);
        }
    }

    /**
     * Number of order messages not yet read (shown as the category's unread badge).
     */
    public int getMessageCount() {
        // Counts unread rows of every account, unlike getMessages, which filters by user_id.
        Cursor c = resolver.query(ORDERMSG, new String[]{"_id"}, "readflag=?", new String[]{"0"}, null);
        try {
            // A null cursor counts as 0.
            return c == null ? 0 : c.getCount();
        } finally {
            close(c);
        }
    }

    /**
     * Order messages of one account, newest first.
     */
    public List<LatestOrderMessage> getMessages(long userId) {
        List<LatestOrderMessage> list = new ArrayList<LatestOrderMessage>();
        // user_id holds sellerId as text, so the id is matched as its decimal string, e.g. 123 as
        // "123".
        Cursor c = resolver.query(ORDERMSG, null, "user_id=?", new String[]{String.valueOf(userId)}, "_id desc");
        try {
            while (c != null && c.moveToNext()) {
                list.add(toMessage(c));
            }
        } finally {
            close(c);
        }
        return list;
    }

    public void updateReadFlag(long id, int readFlag) {
        ContentValues values = new ContentValues();
        values.put("readflag", readFlag);
        // Appending the id scopes the update to that one row, so no selection is needed.
        resolver.update(ContentUris.withAppendedId(ORDERMSG, id), values, null, null);
    }

    /**
     * Stored identify records, oldest first.
     */
    public List<MsfIdentifyDTO> queryIdentifyList() {
        List<MsfIdentifyDTO> list = new ArrayList<MsfIdentifyDTO>();
        // Oldest first, so records come back in the order they were kept.
        Cursor c = resolver.query(USERTASK, null, null, null, "_id asc");
        try {
            while (c != null && c.moveToNext()) {
                MsfIdentifyDTO dto = new MsfIdentifyDTO();
                dto.setId(c.getLong(c.getColumnIndex("_id")));
                dto.setIdentifyCode(c.getString(c.getColumnIndex("vcode")));
                // mobile, lot and lat are text. Null or empty leaves the DTO field unset, and
                // non-numeric text throws NumberFormatException.
                String mobile = c.getString(c.getColumnIndex("mobile"));
                if (!TextUtils.isEmpty(mobile)) {
                    dto.setMobile(Long.valueOf(mobile));
                }
                String lot = c.getString(c.getColumnIndex("lot"));
                if (!TextUtils.isEmpty(lot)) {
                    dto.setIdentifyLongitude(Double.valueOf(lot));
                }
                String lat = c.getString(c.getColumnIndex("lat"));
                if (!TextUtils.isEmpty(lat)) {
                    dto.setIdentifyLatitude(Double.valueOf(lat));
                }
                dto.setCtime(c.getString(c.getColumnIndex("ctime")));
                List<String> imgs = new ArrayList<String>();
                // Up to four images, one per column, kept in column order. Empty columns are
                // skipped, so the list holds 0 to 4 entries.
                for (String col : new String[]{"imgb64", "imgb642", "imgb643", "imgb644"}) {
                    String img = c.getString(c.getColumnIndex(col));
                    if (!TextUtils.isEmpty(img)) {
                        imgs.add(img);
                    }
                }
                dto.setImgs(imgs);
                dto.setFlag(c.getInt(c.getColumnIndex("flag")));
                list.add(dto);
            }
        } finally {
            close(c);
        }
        return list;
    }

    public void deleteIdentify(long id) {
        resolver.delete(ContentUris.withAppendedId(USERTASK, id), null, null);
    }

    /**
     * Only vcode and flag change; the images and coordinates of the record stay as they were.
     */
    public void updateIdentifyCode(long id, String code, int flag) {
        ContentValues values = new ContentValues();
        values.put("vcode", code);
        values.put("flag", flag);
        resolver.update(ContentUris.withAppendedId(USERTASK, id), values, null, null);
    }

    /**
     * Keeps a good fix as the last known location.
     */
    public void saveLocation(String imsi, String mobile, TMLocation location, String ctime) {
        ContentValues values = new ContentValues();
        values.put("imsi", imsi);
        values.put("mobile", mobile);
        // Coordinates are stored as text, and getLocation parses them back with
        // Double.parseDouble.
        values.put("lot", String.valueOf(location.longitude));
        values.put("lat", String.valueOf(location.latitude));
        values.put("ctime", ctime);
        // Every call inserts a new row; getLocation reads only the one with the highest _id.
        resolver.insert(USERINFO, values);
    }

    /**
     * The last known location; its coordinates are 0 when none was kept.
     */
    public TMLocation getLocation() {
        TMLocation location = new TMLocation();
        Cursor c = resolver.query(USERINFO, null, null, null, "_id desc");
        try {
            if (c != null && c.moveToFirst()) {
                String lot = c.getString(c.getColumnIndex("lot"));
                String lat = c.getString(c.getColumnIndex("lat"));
                // Both coordinates must be present; otherwise both stay 0.
                if (!TextUtils.isEmpty(lot) && !TextUtils.isEmpty(lat)) {
                    location.longitude = Double.parseDouble(lot);
                    location.latitude = Double.parseDouble(lat);
                }
            }
        } finally {
            close(c);
        }
        return location;
    }

    /**
     * Reverses save(): body becomes content and user_id becomes sellerId, plus _id and readflag.
     * type is not read.
     */
    private static LatestOrderMessage toMessage(Cursor c) {
        LatestOrderMessage m = new LatestOrderMessage();
        m.id = c.getLong(c.getColumnIndex("_id"));
        m.sellerId = c.getString(c.getColumnIndex("user_id"));
        m.title = c.getString(c.getColumnIndex("title"));
        m.content = c.getString(c.getColumnIndex("body"));
        m.pubTime = c.getString(c.getColumnIndex("time"));
        m.orderId = c.getString(c.getColumnIndex("orderId"));
        m.readFlag = c.getInt(c.getColumnIndex("readflag"));
        return m;
    }

    /**
     * Tolerates the null cursor that query may return.
     */
    private static void close(Cursor c) {
        if (c != null) {
            c.close();
        }
    }
}
