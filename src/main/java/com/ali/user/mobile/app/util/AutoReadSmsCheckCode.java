/*
 * Polls the SMS inbox on a background thread for a verification code and hands the first match to
 * a callback. readsms starts one reader thread if none is running. That thread records the newest
 * inbox id, then every 2.5 seconds queries the five latest messages from a fixed address. It looks
 * for a newer message from an allowed sender whose body matches the regex and returns the chosen
 * group. The volatile mStop, mReading and mReader fields are shared with dispose: clearing mReader
 * or setting mStop makes the loops exit at their next check.
 */
package com.ali.user.mobile.app.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.log.AliUserLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 自动读取短信校验码
 * 
 *
 */
public class AutoReadSmsCheckCode{

    private static final String TAG = AutoReadSmsCheckCode.class.getSimpleName();

    private AutoReadSmsCheckCodeCallBack mCallBack;

    /**
     * Overwritten with the newest inbox date each time a reader thread starts.
     */
    private long mlastSmsTime = System.currentTimeMillis();

    /**
     * Taken from the latest readsms call and used only to log each message's offset from it.
     */
    private long mBaseTime;

    /**
     * Id of the newest inbox message when reading starts; only messages with a larger id are
     * matched, so codes already in the inbox are ignored.
     */
    private long mLastSmsId = 0;

    /**
     * True when no read should run; both loops of the reader thread check it on every pass.
     */
    private volatile boolean mStop = true;

    /**
     * Stops readsms from starting a second reader; it is set before the thread starts and cleared
     * by the thread's finally block or by dispose.
     */
    private volatile boolean mReading = false;

    /**
     * The thread allowed to keep reading. A thread that no longer finds itself here stops, so
     * dispose or a newer reader cancels an older one.
     */
    private volatile Thread mReader;

    public AutoReadSmsCheckCode(AutoReadSmsCheckCodeCallBack callBack) {
        mCallBack = callBack;
        mLastSmsId = 0;
    }

    /**
     * Clearing mReader makes the running thread exit at its next check. Its finally block then
     * skips the reset, because mReader no longer points to it, and mReading false lets readsms
     * start a new reader at once.
     */
    public void dispose() {
        mReader = null;
        mStop = true;
        mReading = false;
        mLastSmsId = 0;
    }

    /**
     * 读取短信方法
     * 
     * @param regexs:正则表达式
     * @param number:匹配结果中取用的分组序号
     * @param time:基准时间
     * @param readTime:读取时长（秒）
     * @param callBackStr:回调标识
     * @param senderRule:定义的短信发送方
     */
    public void readsms(final String regexs, final int number,Long time, final int readTime, final String callBackStr,
            final String... senderRule) {
        // The base time is updated even while a reader runs, so the running thread logs against
        // the new value; the other arguments of a repeated call are ignored.
        mBaseTime = time.longValue();
        if (!mReading) {
            mReading = true;
            mStop = false;
            mLastSmsId = 0;

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        long start = System.currentTimeMillis();
                        // readTime is in seconds, so 60 gives a 60000 ms window measured from
                        // start.
                        long timeout = readTime * 1000;
                        // Besides returning the date, this sets mLastSmsId to the newest inbox id,
                        // the baseline the matcher compares against.
                        mlastSmsTime = readLastSmsDate();
                        circleRead(senderRule, regexs, number, callBackStr, start, timeout);
                    } catch (Exception e) {
                    } finally {
                        // State is reset on every exit path of the current reader, which lets
                        // readsms start again.
                        if (mReader == Thread.currentThread()) {
                            mReader = null;
                            mReading = false;
                            mStop = true;
                            mLastSmsId = 0;
                        }
                    }
                }
            };
            Thread reader = new Thread(runnable);
            mReader = reader;
            reader.start();

        }
    }
    
    
    private void circleRead(String[] senderRules, String regexs, int number,
            String callBackStr, long start, long timeout) {
        String smsValue = null;
        long currentSleep = System.currentTimeMillis();
        // 判定处于读取状态，且没有超时，且没有获取到短信内容的情况下一直循环读取
        while (!mStop && mReader == Thread.currentThread() && System.currentTimeMillis() - start < timeout
                && TextUtils.isEmpty(smsValue)) {
            try {
                // Keeps polls 2500 ms apart, measured from the start of the previous poll, so a
                // slow query shortens the next wait; the first pass waits nearly 2.5 s before
                // reading.
                long sleep = 2500 - (System.currentTimeMillis() - currentSleep);
                if (sleep > 0) {
                    // An interrupt only cuts the wait short; the loop conditions then decide
                    // whether to go on.
                    Thread.sleep(sleep);
                }
            } catch (InterruptedException e) {
            }

            currentSleep = System.currentTimeMillis();
            smsValue = readSms(senderRules, regexs, number);
            if (!TextUtils.isEmpty(smsValue)) {
                // The callback runs on the reader thread, not the caller's thread, and at most
                // once per read.
                mCallBack.OnAutoReadSms(smsValue);
                AliUserLog.d(TAG, "sms is:" + smsValue);
                break;
            } else {
                AliUserLog.d(TAG, "read sms value is empty");
            }
        }
    }

    private long readLastSmsDate() {
        Cursor cursor = null;
        try {
            Uri INBOX = Uri.parse("content://sms/inbox");
            String[] projection = new String[] {
                    "_id",
                    "date"
            };
            // The sort clause carries "limit 1", so only the newest inbox message comes back.
            cursor = DataProviderFactory.getApplicationContext().getContentResolver()
                    .query(INBOX,
                            projection,
                            null,
                            null, 
                            "date desc limit 1");
            // An empty inbox leaves mLastSmsId at 0 and returns the current time; a stored date of
            // 0 is also replaced by now.
            if (cursor.moveToFirst()) {
                int smsDateIdx = cursor.getColumnIndex("date");
                mLastSmsId = cursor.getLong(cursor.getColumnIndex("_id"));
                long smsDate = cursor.getLong(smsDateIdx);

                if (smsDate == 0) {
                    smsDate = System.currentTimeMillis();
                }
                return smsDate;
            }
            return System.currentTimeMillis();
        } catch (SQLiteException e) {
            // Only SQLiteException is handled here; any other exception ends the whole read
            // through the catch in run.
            AliUserLog.d(TAG, "can not read sms" + e.toString());
            return System.currentTimeMillis();
        } finally {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }

        }
    }

    private String readSms(String[] senderRules, String regexs, int number) {
        Cursor cursor = null;
        String smsValue = null;
        try {
            // The regex is compiled again on every poll, and an invalid pattern ends the read
            // through run's catch.
            Pattern pattern = Pattern.compile(regexs);
            Uri INBOX = Uri.parse("content://sms/inbox");
            String[] projection = new String[] {
                    "_id", "address", "person", "body", "date", "type", "protocol", "read"
            };
            // The query already limits address to one fixed value, and senderRules are checked on
            // top of that.
            String where = "address=95188";
            // At most the five newest matching messages are scanned, newest first.
            cursor = DataProviderFactory.getApplicationContext().getContentResolver()
                    .query(INBOX,
                            projection, where,
                            null, 
                            "date desc limit 5");
            if (cursor.moveToFirst()) {
                int adressIdx = cursor.getColumnIndex("address");
                int smsIdIdx = cursor.getColumnIndex("_id");
                int bodyIdx = cursor.getColumnIndex("body");
                int dateIdx = cursor.getColumnIndex("date");
                int typeIdx = cursor.getColumnIndex("type");
                int protocolIdx = cursor.getColumnIndex("protocol");
                smsValue = matchSmsContent(senderRules,
                                            number,
                                            cursor,
                                            pattern,
                                            adressIdx,
                                            bodyIdx,
                                            dateIdx,
                                            typeIdx,
                                            protocolIdx,
                                            smsIdIdx);
            }
        } catch (SQLiteException e) {
            AliUserLog.d(TAG, "can not read sms" + e.toString());
        } finally {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return smsValue;
    }

    private String matchSmsContent(String[] senderRules,
    								   int number, 
    								   Cursor cursor, 
    								   Pattern pattern,
    								   int adressIdx,
    								   int bodyIdx,
    								   int dateIdx,
    								   int typeIdx,
    								   int protocolIdx,
    								   int smsIdIdx) {
        String smsValue = null;
    	// Walks the cursor from the row the caller moved it to and stops on a match, after the
    	// last row, or when the read is cancelled.
    	while (!mStop && mReader == Thread.currentThread()) {
            String address = cursor.getString(adressIdx);
            String content = cursor.getString(bodyIdx);
            long date = cursor.getLong(dateIdx);
            int type = cursor.getInt(typeIdx);
            int protocol = cursor.getInt(protocolIdx);
            AliUserLog.d(TAG, "address:" + address);
            AliUserLog.d(TAG, "body:" + content);
            // ts is only logged; it plays no part in the match.
            long ts = date - mBaseTime;
            AliUserLog.d(TAG, "date:" +date);
            AliUserLog.d(TAG, "mBaseTime:" + mBaseTime);
            AliUserLog.d(TAG, "ts=date - mBaseTime:" + ts);
            
            Long smsId = cursor.getLong(smsIdIdx);
            AliUserLog.d(TAG, "smsId:" +smsId);
            
            // Rows not newer than the baseline are skipped: with baseline 120, a row with id 123
            // is checked and one with id 118 is not.
            if (smsId > mLastSmsId) {
                boolean match = false;
                // A sender passes if its address starts with any rule. An empty rule array or a
                // null address never passes.
                for (String rule : senderRules) {
                    if (!TextUtils.isEmpty(address)) {
                        if (address.startsWith(rule)) {
                            match = true;
                            break;
                        }
                    }
                }
                // 短信类型，1:接收 2:发送，读取的应该是接收的短信
                // 短信协议 0:SMS_RPOTO 1:MMS_PROTO
                if (match && type == 1 && protocol == 0) {
                    // Only received, plain-SMS rows from a passing sender reach the regex, and
                    // only the first match in the body is used.
                    Matcher matcher = pattern.matcher(content);
                    if (matcher.find()) {
                        // With pattern "(\\d{6})" and number 1, a body containing 123456 yields
                        // "123456".
                        smsValue = matcher.group(number);
                    }
                }
            } else {
                AliUserLog.d(TAG, "mLastSmsId:" + mLastSmsId);
            }
            // 如果sms不为空，则跳出循环内容
            if (!TextUtils.isEmpty(smsValue)) {
                // Scanning stops at the first non-empty result; an empty captured group counts as
                // no match and the scan moves to the next row.
                break;
            } else if (cursor.moveToNext()) {
                continue;
            } else {
                break;
            }

        }
        return smsValue;
    }
}
