/*
 * Buffers log entries through one background HandlerThread. put turns each entry into a message,
 * and the handler on that thread formats it and then does one of three things: it appends it to a
 * local log file, hands it to the real-time uploader, or forwards it to the profession log cache.
 * mMessageQueueSize tracks the bytes of queued entries: put adds them and the WRITE_FILE and
 * REAL_TIME cases subtract them, while isMemoryLimit compares the total with mMemoryLimit. init
 * must run before anything is queued, and put calls it lazily. Flush and rename requests go to the
 * front of the queue, and stopLogRecording quits the looper and closes the file manager.
 */
package com.taobao.tao.log.file;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Printer;

import com.taobao.tao.log.LogLevel;
import com.taobao.tao.log.TLogConstant;
import com.taobao.tao.log.TLogEntity;
import com.taobao.tao.log.TLogFileSaveStrategy;
import com.taobao.tao.log.TLogInitializer;
import com.taobao.tao.log.TLogUtils;
import com.taobao.tao.log.collect.LogFileUploadManager;
import com.taobao.tao.log.collect.RealTimeUploaderManager;
import com.taobao.tao.log.profession.ProfessionLogCache;

import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * LogCache是TLog内存缓存类,为单例模式,存储TLogEntity内容.
 * 其通过 Handler Looper 机制实现队列缓存，初始化时会启动Looper进行轮询等待，一旦有消息便进行处理。
 * <table border="0" width="100%">
 *	 <tr bgcolor="#00AAEE" height="50px">
 *       <td width="20%"  valign="middle" align="center">事件内容</td>
 *       <td width="30%"  valign="middle" align="center">处理函数</td>
 *       <td width="50%"  valign="middle" align="center">备注</td>
 *   </tr>
 *   <tr bgcolor=#bbd5f0 height="40px">
 *       <td align="left">日志写入事件</td>
 *       <td>put(TLogEntity tLogI, String catgory)</td>
 *       <td>当有日志产生时，通过用户调用API，产生的日志通过该函数写入缓存,并将消息推入消息队列，等待Handler处理</td>
 *   </tr>
 *   <tr>
 *       <td align="left">日志文件写入事件</td>
 *       <td>case WRITE_FILE</td>
 *       <td>当有日志条目添加进消息队列，Looper接收到消息后,调用case WRITE_FILE分支进行日志文件写入</td>
 *   </tr>
 *   <tr bgcolor=#bbd5f0 height="40px">
 *       <td align="left">将缓存log条目进行格式化处理</td>
 *       <td>private String formatTLog(TLogEntity tLogI)</td>
 *       <td></td>
 *   </tr>
 *   <tr bgcolor=#bbd5f0 height="40px">
 *       <td align="left">日志文件重命名</td>
 *       <td>case RENAME_FILE</td>
 *       <td>发送事件，进行本地文件重命名</td>
 *   </tr>
 * </table>
 */
public class LogCache {
	
    /**
     * Created eagerly, and the constructor is private, so getInstance always returns this same
     * object.
     */
    private static LogCache instance = new LogCache();
    /**
     * Created in init. Its looper drives mHandler, and the PRIORITY case uses its thread id.
     */
    private HandlerThread mHandlerThread;
    //API调用次数
    private static AtomicInteger API_INVORK_COUNT = new AtomicInteger();
    //Handler实例
    private Handler mHandler;
    //缓存类是否进行初始化
    private volatile boolean isInited = false;
    
    //消息队列大小
    private long mMessageQueueSize = 0;

    //初始化内存限制
    private long mMemoryLimit = 512 * 1000;
    
    // 日志文件读写管理类
    private LogFileManager mFileWriter;
    //将要写入的TLog条目
    private StringBuilder mBuffer = new StringBuilder(DEFAULT_LOG_LENGTH);
    
    //写入缓冲（格式化） 
    private StringBuilder mFormatBuffer = new StringBuilder(DEFAULT_LOG_LENGTH);
    //日志格式化工具类
    private Formatter mFormatter = new Formatter(mFormatBuffer, Locale.getDefault());

    //初始化默认级别
    private int mPriority = android.os.Process.THREAD_PRIORITY_LOWEST;

    /**
     * Message codes dispatched by the handler's switch in init. The WRITE_FILE and REAL_TIME
     * messages carry a TLogEntity whose length was added to mMessageQueueSize by put.
     */
    private static final int WRITE_FILE = 1;

    /**
     * The handler answers this code by calling flushFinish on the upload manager, passing whether
     * a file manager existed to flush.
     */
    private static final int FLUSH_BUFFER = 2;

    /**
     * Has an effect only once the first write has created the file manager.
     */
    private static final int RENAME_FILE = 3;

    private static final int REAL_TIME = 4;

    /**
     * The requested thread priority travels in the message's arg1.
     */
    private static final int PRIORITY = 5;

    /**
     * Initial capacity of both StringBuilders; they grow past it for longer lines.
     */
    private static final int DEFAULT_LOG_LENGTH = 512;
    
    /**
     * Used for entries whose category is not "normal"; these are neither formatted nor
     * byte-counted here.
     */
    private static final int PROFESSION_LOG = 9;

    private static final String TAG = "TLog.LogCache";


    /**
     * Fields are set up here, but no thread runs until init.
     */
    private LogCache() {

    }


    /**
     * Messages are only handled after init, which put triggers on its own.
     */
    public static LogCache getInstance() {
        return instance;
    }

    /**
     * 格式化TLog条目
     */
    private String formatTLog(TLogEntity tLogI) {
        // Returns null when the entry is null or when building throws, for example when Formatter
        // rejects a format string that does not match its arguments; the handler then drops the
        // entry.
        String result = null;
        try {
            if (tLogI != null) {
                // mBuffer is shared between calls, and formatTLog is only called from the handler
                // thread, so it is cleared before each entry.
                mBuffer.setLength(0);
                if (tLogI.logLevel != null) {
                    // A null level leaves the first field empty, but the delimiter still follows,
                    // so later fields keep their positions.
                    mBuffer.append(tLogI.logLevel.getName());
                }
                mBuffer.append(TLogConstant.DELIMITER);
                mBuffer.append(tLogI.timestamp);
                mBuffer.append(TLogConstant.DELIMITER);
                mBuffer.append(tLogI.type);
                mBuffer.append(TLogConstant.DELIMITER);
                mBuffer.append(tLogI.clientID);
                // Client and server IDs share one field, joined by a comma.
                mBuffer.append(",");
                mBuffer.append(tLogI.serverID);
                mBuffer.append(TLogConstant.DELIMITER);
                mBuffer.append(tLogI.serialnumber);
                mBuffer.append(TLogConstant.DELIMITER);
                mBuffer.append(tLogI.tag);
                mBuffer.append(TLogConstant.DELIMITER);
                // Without a format the content strings are joined by single spaces, for example
                // {"a","b","c"} gives "a b c". Null content leaves the message field empty.
                if (TextUtils.isEmpty(tLogI.format)) {
                    if (tLogI.content != null) {
                        for (int i = 0; i < tLogI.content.length; ++i) {
                            mBuffer.append(tLogI.content[i]);
                            if(i != tLogI.content.length - 1) {
                                mBuffer.append(" ");
                            }
                        }
                    }
                } else {
                    //自定义实现
                    mFormatBuffer.setLength(0);
                    // mFormatter writes into mFormatBuffer, so clearing that buffer first keeps
                    // the previous entry's text out. toString returns the whole buffer.
                    mBuffer.append(mFormatter.format(tLogI.format, tLogI.content).toString());
                }
                mBuffer.append(TLogConstant.SEPARATOR);
                // substring copies the text into a new String, so reusing mBuffer for the next
                // entry does not change the returned line.
                result = mBuffer.substring(0);
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 初始化
     */
    public synchronized void init() {
        // Repeated calls do nothing while initialized. Because the method is synchronized,
        // concurrent put calls create only one thread.
        if (!isInited) {
            // mPriority as it stands at init becomes the thread priority; later changes arrive as
            // PRIORITY messages.
            mHandlerThread = new HandlerThread("LogCache", mPriority);
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case WRITE_FILE:
                            TLogEntity tLogI = (TLogEntity) msg.obj;
                            // Takes back the bytes that put added when it queued this entry.
                            mMessageQueueSize -= tLogI.length;
                            String log = formatTLog(tLogI);
                            if (log != null) {
                                // The file manager is created lazily on the first write, on the
                                // handler thread.
                                if (mFileWriter != null) {
                                    mFileWriter.writeLog(log);
                                } else {
                                	String preFileName = null;
                                	// With the MOREFILE strategy, the file name saved in default
                                	// shared preferences is reused. Its key ends with the process
                                	// name, so each process continues its own file.
                                	if (TLogInitializer.getStrategy() == TLogFileSaveStrategy.MOREFILE) {	
	                                	preFileName = PreferenceManager.getDefaultSharedPreferences(TLogInitializer.getContext()).getString("tlog_current_file_name"+TLogUtils.getProcessName(TLogInitializer.getContext()) , null);
	                                    if(TLogInitializer.isDebugable()){
	                                        Log.i(TAG, "The preFileName is : " + preFileName);
	                                    }
                                	} 
                                    // When no name is stored, or another strategy is set, the file
                                    // name comes from TLogUtils.getAbsoluteFileName.
                                    if (TextUtils.isEmpty(preFileName)) {
                                        mFileWriter = new LogFileManager(TLogUtils.getAbsoluteFileName(TLogInitializer.getContext(), null));
                                    } else {
                                        mFileWriter = new LogFileManager(preFileName);
                                    }
                                    // If the file manager fails to initialize, the looper quits
                                    // and the thread ends. put, flushBuffer, renameLogFile and
                                    // setThreadPriority check isAlive, so they stop queueing once
                                    // it has exited.
                                    if (mFileWriter.init()) {
                                        mFileWriter.writeLog(log);
                                    } else {
                                        mHandler.getLooper().quit();
                                    }
                                }
                            }
                            break;
                        case REAL_TIME:
                            TLogEntity tLogEntity = (TLogEntity) msg.obj;
                            if (tLogEntity != null) {
                                mMessageQueueSize -= tLogEntity.length;
                                String logTxt = formatTLog(tLogEntity);
                                if (logTxt != null) {
                                    // The real-time channel receives the same formatted line that
                                    // would otherwise go to the file.
                                    RealTimeUploaderManager.getInstance().sendLog(logTxt);
                                }
                            }
                            break;
                        case FLUSH_BUFFER:
                            if (mFileWriter != null) {
                                // The flush covers only lines already handed to the file manager;
                                // entries still queued are not included.
                                mFileWriter.flushBuffer();
                                //通知上传管理器刷新完成
                                LogFileUploadManager.getInstances(TLogInitializer.getContext()).flushFinish(true);
                            } else {
                                //通知上传管理器没有可刷新的文件
                                LogFileUploadManager.getInstances(TLogInitializer.getContext()).flushFinish(false);
                            }
                            break;
                        case RENAME_FILE:
                            if (mFileWriter != null) {
                                mFileWriter.renameFile();
                            }
                            break;
                        case PRIORITY:
                            try {
                            	// An invalid priority throws IllegalArgumentException, which is
                            	// caught so the handler keeps running.
                            	android.os.Process.setThreadPriority(mHandlerThread.getThreadId(), msg.arg1);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                            break;
                        case PROFESSION_LOG:
                        	TLogEntity tLog = (TLogEntity) msg.obj;
                        	// Passed on as is, without formatting.
                        	ProfessionLogCache.getInstance().put(tLog);
                        	break;
                        default:
                            break;
                    }
                }
            };
            // Set before the startup entry is queued, so a concurrent put sees the cache as ready.
            isInited = true;
            // A marker entry, "start to record tlog!", is queued as the first WRITE_FILE message;
            // handling it creates the file manager.
            Message msg = mHandler.obtainMessage();
            TLogEntity tLogI = new TLogEntity();
            tLogI.logLevel = LogLevel.W;
            tLogI.tag = "StartRecordLog";
            tLogI.type = "C";
            tLogI.clientID = "";
            tLogI.serverID = "";
            tLogI.timestamp = System.currentTimeMillis();
            tLogI.serialnumber = 0;
            tLogI.content = new String[]{"start to record tlog!"};
            tLogI.length = TLogUtils.countLengthOfLog(tLogI);
            msg.obj = tLogI;
            msg.what = WRITE_FILE;
            mHandler.sendMessage(msg);
        }
    }


    /**
     * 写入缓存日志,并发送消息到Handler
     */
    public void put(TLogEntity tLogI, String catgory) {
        // After stopLogRecording clears isInited, the next put starts a new thread and a new
        // handler.
        if (!isInited) {
            init();
        }
        if (isInited && tLogI != null) {
        	// Bytes are counted only when a WRITE_FILE or REAL_TIME message is sent, because only
        	// those cases take their bytes back off.
            //normal 类日志写文件或走实时上传通道，其他类别交给专业日志缓存
            if(catgory.equals("normal")){
                //API调用次数＋1
                API_INVORK_COUNT.incrementAndGet();
                Message msg = mHandler.obtainMessage();
                msg.obj = tLogI;
                // If the real-time channel is over, the entry is written to file; otherwise it is
                // uploaded. In both branches nothing is sent while the thread is dead, so the
                // entry is dropped.
                if(RealTimeUploaderManager.getInstance().isRealTimeChannalOver()){
                    if (mHandler.getLooper().getThread().isAlive()) {
                        msg.what = WRITE_FILE;
                        //实时通道已关闭，将日志写到本地文件
                        mMessageQueueSize += tLogI.length;
                        mHandler.sendMessage(msg);
                    }
                }else if(mHandler.getLooper().getThread().isAlive()){
                    msg.what = REAL_TIME;
                    //通过实时通道上传日志
                    mMessageQueueSize += tLogI.length;
                    mHandler.sendMessage(msg);
                }
            }else{
                // Other categories go to the profession cache without touching API_INVORK_COUNT or
                // mMessageQueueSize.
                Message msg = mHandler.obtainMessage();
                msg.obj = tLogI;
                if(mHandler.getLooper().getThread().isAlive()){
                    msg.what = PROFESSION_LOG;
                    mHandler.sendMessage(msg);
                }
            }
        }
    }
    //返回API调用次数并清零
    public int getAPIInvorkCountAndClear(){return API_INVORK_COUNT.getAndSet(0);}
    /**
     * 设置当前写日志线程的优先级
     */
    public void setThreadPriority(int priority) {
        // Stored even when no handler runs, so a later init starts the thread with it.
        mPriority = priority;
        if (mHandler != null && mHandler.getLooper().getThread().isAlive()) {
            Message msg = mHandler.obtainMessage();
            msg.what = PRIORITY;
            msg.arg1 = priority;
            mHandler.sendMessage(msg);
        }
    }


    /**
     * 判断队列是否到达极限
     */
    public boolean isMemoryLimit() {
        // The check is strictly greater: with the default 512000, a total of exactly 512000 bytes
        // still returns false.
        return mMessageQueueSize > mMemoryLimit;
    }

    /**
     * 设置内存缓存大小
     */
    public void setMemoryLimit(long upperLimit) {
        // Only affects later isMemoryLimit results.
        mMemoryLimit = upperLimit;
    }

    /**
     * 停止运行
     */
    public void stopLogRecording() {
        // Cleared first so the next put reinitializes. Pending WRITE_FILE messages are removed,
        // and quitting the looper stops any other queued messages from being processed.
        isInited = false;
        if (mHandler != null) {
            mHandler.removeMessages(WRITE_FILE);
            mHandler.getLooper().quit();
        }
        if (mFileWriter != null) {
            // Closed on the caller's thread, not on the handler thread.
            mFileWriter.close();
            mFileWriter = null;
        }
    }

    /**
     * 刷新缓冲
     */
    public void flushBuffer() {
        if (mHandler != null && mHandler.getLooper().getThread().isAlive()) {
            Message msg = mHandler.obtainMessage();
            msg.what = FLUSH_BUFFER;
            // Sent to the front so it runs ahead of writes that are still queued.
            mHandler.sendMessageAtFrontOfQueue(msg);
        }
    }

    /**
     * 返回当前日志文件名
     */
    public String getCurrentFileName() {
        // Null before the first write has created the file manager, and after stopLogRecording.
        return mFileWriter != null ? mFileWriter.getCurrentFileName() : null;
    }

    /**
     * 发送重命名事件
     */
    public void renameLogFile() {
        if (mHandler != null && mHandler.getLooper().getThread().isAlive()) {
            // Sent to the front, so the rename happens before pending writes are appended.
            Message msg = Message.obtain();
            msg.what = RENAME_FILE;
            mHandler.sendMessageAtFrontOfQueue(msg);
        }
    }

    /**
     * 返回消息队列内容
     */
    public String getMemoryLog() {
        // Holds a text dump of the handler's message queue; it stays empty when init never ran.
        StringBuilder memoryBuffer = new StringBuilder();
        MemoryPrinter memoryPrinter = new MemoryPrinter(memoryBuffer);
        if (mHandler != null) {
            mHandler.dump(memoryPrinter, "");
        }
        if(TLogInitializer.isDebugable()){
            Log.i(TAG, "The message queue log is : " + memoryBuffer);
        }
        return memoryBuffer.toString();
    }
    /**
     * Collects each line from Handler.dump into the builder, ending each with CRLF.
     */
    class MemoryPrinter implements Printer {
        StringBuilder mStringBuilder;


        MemoryPrinter(StringBuilder stringBuilder) {
            mStringBuilder = stringBuilder;
        }
        @Override
        public void println(String x) {
            // With a null builder, dumped lines are ignored.
            if(mStringBuilder != null){
                mStringBuilder.append(x);
                mStringBuilder.append("\r\n");
            }
        }
    }
}
