/*
 * Static helpers for the chat UI. They format message and conversation times as day-relative
 * labels against a fixed UTC+8 day boundary, and trim sets to a size limit. They also pick a short
 * summary text by message sub-type, tag strings with a self or other marker, and check the calling
 * process and thread. Other helpers read free external storage and fetch an app-key prefix with a
 * blocking HTTP call.
 */
package com.alibaba.mobileim.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.ChannelContext;
import com.alibaba.mobileim.channel.util.Logger;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.message.TemplateMessage;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageUtils {

	public static final String TAG = MessageUtils.class.getSimpleName();

	
	/**
	 * @description 会话
	 * @param time 该会话最后一个消息的发送时间
	 * @param now 当前系统时间
	 */
    public static String formatConversationTime(long time,long now){
    	// Returns "" when time is zero or negative.
    	String dateTime="";
    	SimpleDateFormat sdf2=new SimpleDateFormat("HH:mm",Locale.getDefault());
    	if(time>0){
    		Date date=new Date(time);
    		//凌晨的时间点
    		long dayStart = floorToDayStart(now);
    		// A positive value means the message is before today's boundary; for example, three
    		// hours before it gives delTime of 3h, which is labelled yesterday.
    		long delTime=dayStart-time;
    		// Older than two days, or a full day or more past today's start, falls back to
    		// month-day with time.
    		if(delTime>2*MSEC_PER_DAY||delTime<=-MSEC_PER_DAY){
    			SimpleDateFormat sdf3=new SimpleDateFormat("MM-dd HH:mm",Locale.getDefault());
    			dateTime=sdf3.format(new Date(time));
    		}else{
    			dateTime=sdf2.format(date);
    			if(delTime<=0){//今天
    				dateTime="今天"+dateTime;
    			}else if(delTime<=MSEC_PER_DAY){ //昨天00点前的时间
    				dateTime="昨天"+dateTime;
    			}else if(delTime<=2*MSEC_PER_DAY){//前天00点前的时间
    				dateTime="前天"+dateTime;
    			}
    		}
    	}
    	return dateTime;
    }
	
	
	/**
	 * @description 聊天窗口，消息列表
	 * @param time 该消息发送时间
	 * @param now 当前系统时间
	 */
    public static String formatDateTime(long time,long now){
    	String dateTime="";
    	SimpleDateFormat sdf2=new SimpleDateFormat("HH:mm",Locale.getDefault());
    	SimpleDateFormat sdf3=new SimpleDateFormat("MM月dd日",Locale.getDefault());
    	SimpleDateFormat sdf4=new SimpleDateFormat("yyyy年MM月dd日",Locale.getDefault());
    	if(time>0){
    		// This GMT calendar starts at the current instant; clearing month and day-of-month
    		// rolls it back to the last day of the previous year.
    		Calendar calendar=Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    		Date date=new Date(time);
    		//凌晨的时间点
    		long dayStart = floorToDayStart(now);
    		long delTime=dayStart-time;
    		if(delTime>2*MSEC_PER_DAY||delTime<=-MSEC_PER_DAY){
    			if(calendar!=null){
	    			calendar.set(Calendar.DAY_OF_MONTH,0);
	    			calendar.set(Calendar.MONTH,0);
	    			//上一年最后一天
	    			now=calendar.getTimeInMillis();
    			}
    			// Times after that point get month and day only, and earlier ones also get the
    			// year.
    			if(now-time<0){
    				dateTime=sdf3.format(date);
    			}else{
    				dateTime=sdf4.format(date);
    			}
    		}else{
    			dateTime=sdf2.format(date);
    			if(delTime>0){
    				if(delTime<=MSEC_PER_DAY){ //昨天00点前的时间
    					dateTime="昨天"+dateTime;
    				}else if(delTime<=2*MSEC_PER_DAY){//前天00点前的时间
    					dateTime="前天"+dateTime;
    				}
    			}
    		}
    	}
    	// Drops one leading zero, so "09:30" becomes "9:30".
    	if(dateTime.startsWith("0")){
    		dateTime=dateTime.substring(1);
    	}
    	return dateTime;
    }
    
    /**
     * 当前时间转换成当天零点 现在是北京时间
     * @param milliSecs 当前时间
     * @return long
     */
    private static long floorToDayStart(long milliSecs) {
        // Shifts into UTC+8 so that the hour, minute and second remainders are those of the local
        // day there. For example, now=0 becomes 28800000, loses 8h to reach 0, and shifting back
        // gives -28800000, which is midnight in UTC+8.
        milliSecs += SERVER_TIME_ZONE;
        return milliSecs - milliSecs % MSEC_PER_DAY / MSEC_PER_HOUR * MSEC_PER_HOUR
                - (milliSecs % MSEC_PER_HOUR / MSEC_PER_MIN) * MSEC_PER_MIN
                - (milliSecs % MSEC_PER_MIN / MSEC_PER_SEC) * MSEC_PER_SEC
                - SERVER_TIME_ZONE;
    }
    
    
    /**
     * Eight hours in milliseconds, the offset used for every day boundary in this class.
     */
    private static final long SERVER_TIME_ZONE = 8 * 60 * 60 * 1000;
    private static final long MSEC_PER_SEC = 1000;
    private static final long MSEC_PER_MIN = 60 * 1000;
    private static final long MSEC_PER_HOUR = 60 * MSEC_PER_MIN;
    private static final long MSEC_PER_DAY = 24 * MSEC_PER_HOUR;
    
    
	/**
	 * 移除集合中迭代顺序靠前的元素，使其大小不超过maxSize
	 */
	public static void trimToSize(Set set,int maxSize) {
		if(set!=null&&set.size()>maxSize) {

			// For example, size 5 with maxSize 3 removes the first two elements in iteration
			// order.
			int trim = set.size() - maxSize;			
			Object[] arr = new Object[trim];
			
			int i = 0;
			// Elements are copied out first, because removing from the set inside this for-each
			// loop would break the iteration.
			for(Object s : set) {
				if(i >= trim) {
					break;
				}
				
				arr[i] = s;
				i++;				
			}
			
			for(Object s : arr) {
				set.remove(s);
			}
 		}			
	}
	
	
	/**
	 * 获取消息摘要
	 * @param message 消息
	 * @param type 会话类型
	 * @return 消息摘要
	 */
	public static String getMessageSummary(YWMessage message,YWConversationType type,Context context) { 
		// The type and context arguments do not affect the result; a null message gives "".
		String summary = "";
		if(message != null) {
			summary = getMessageSummary(message);
		}
		
		return summary;
	}
	
	
	public static String getMessageSummary(YWMessage message) {
		String summary = "";
		if(message != null) {
			// The sub-type selects the text: some codes use the body's own summary, and others map
			// to fixed bracketed labels.
			switch (message.getSubType()) {
			case 0:
			case -1:
			case 66:
			case 17:

				summary = message.getMessageBody().getSummary();
				break;
			
			case 1:
			case 6:
			case 4:
				summary = "[图片]";
				break;
			case 2:
				summary = "[语音]";
				break;
			case 8:
				summary = "[位置]";
				break;
			case 9:
				summary = "[宝贝信息]";
				break;
			case 56:			
				
				summary = "[订单信息]";
				break;			
			case 20:			
				summary = "[贺卡]";
				break;
			case 65:
				// Uses the template's summary, or its title when the summary is empty; a
				// non-template message with this code keeps "".
				if (message instanceof TemplateMessage) {
					TemplateMessage templateMessage = (TemplateMessage) message;
					summary = templateMessage.getSummary();
					if (TextUtils.isEmpty(summary)) {
						String title = templateMessage.getTitle();
						if (!TextUtils.isEmpty(title)) {
							summary = title;
						}
					}
				}
				break;
			default:
				summary = "\u60a8\u7684\u8f6f\u4ef6\u7248\u672c\u8f83\u8001\uff0c\u4e0d\u652f\u6301\u5bf9\u65b9\u53d1\u9001\u7684\u6d88\u606f\uff0c\u8bf7\u5347\u7ea7\u540e\u67e5\u770b\u8be5\u6d88\u606f\u3002";
				break;
			}
		}
		return summary;
	}
	
	public static void checkNotOtherProcess() {
		/**
		 * 调试模式下不允许在主进程外调用OpenIM的方法
		 */
		if(IMChannel.DEBUG) {
			int pid = android.os.Process.myPid();
			String processName = null;
			ActivityManager am = (ActivityManager)IMChannel.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
			// Scans all running processes and keeps the name whose pid matches this one.
			for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
				processName = (info.pid == pid) ? info.processName : processName;
			}
			// Android names a secondary process "package:suffix", so a colon means the call is not
			// from the main process.
			if(null != processName && processName.indexOf(":")!=-1){
				throw new RuntimeException("不能在其他进程调用:"+processName);
			}
		}
	}
	
	
    public static boolean isMainThread() {
        Thread mainThread = Looper.getMainLooper().getThread();
        return mainThread == Thread.currentThread();
    }
	
    /**
    * 获得sd卡剩余容量，即可用大小(MB)
    */
    public static long getAvailableStorageMb(){
        long size=0;
        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());//判断sd卡是否存在
        // Returns 0 when external storage is not mounted.
        if(sdCardExist){
            File path = Environment.getExternalStorageDirectory();//取得sd卡文件路径
            StatFs fs = new StatFs(path.getPath());
            long blockSize = fs.getBlockSize();
            long blockCount = fs.getAvailableBlocks();
            // Free bytes converted to MB; for example, 4096-byte blocks times 262144 free blocks
            // gives 1024.
            size = blockSize * blockCount / 1024 / 1024;
        }
        
        return size;
    }
    
    
	public static String appendSelfFlag(String source, boolean isSelf) {
		String target = "";
		if (TextUtils.isEmpty(source)) {
			return target;
		} else {
			// Any existing marker is stripped first, so a string carries at most the one marker
			// added here.
			source = stripSelfFlag(source);
			if (isSelf) {
				target = source + "&!@#wxSelfFlag_SELF";
			} else {
				target = source + "&!@#wxSelfFlag_OTHER";
			}
		}
		return target;
	}
    
	private static String stripSelfFlag(String source) {
		if (TextUtils.isEmpty(source)) {
			return "";
		}

		return source.replace("&!@#wxSelfFlag_SELF", "").replace(
				"&!@#wxSelfFlag_OTHER", "");
	}

	public static boolean hasSelfFlag(String source) {
		// Only the self marker counts; a string with the other marker returns false.
		if (TextUtils.isEmpty(source)
				|| source.indexOf("&!@#wxSelfFlag_SELF") == -1) {
			return false;
		} else {
			return true;
		}

	}
	
	
	public static String fetchPrefix(String appKey) {
        String url = ChannelContext.getServerUrl()+"getprefix?";
        url += "appkey="+appKey;
        Logger.info(TAG, "start getPrefix appkey="+appKey+" url="+url);
        // Synchronous GET that blocks the caller until the server replies.
        byte[] temp = ChannelContext.getHttpChannel().syncGet(url,null);
        String zip = "";
        try {
            if (temp != null) {
                zip = new String(temp,"utf-8");
                JSONObject jsonObject = new JSONObject(zip);
                // getString throws when "prefix" is missing; the catch below then logs and the
                // method returns "".
                String prefix = jsonObject.getString("prefix");
                return prefix;
            } else {
                Logger.warn(TAG, "get prefix http fail "+ url);
                return "";
            }
        } catch (UnsupportedEncodingException e) {
            Logger.logException(TAG, e);
        } catch (JSONException e) {
            Logger.logException(TAG, e);
        } finally {
            // Runs on every exit path, including the early returns inside the try.
            Logger.info(TAG, " end getPrefix appKey="+appKey);
        }
        Logger.error(TAG, "prefix is emptry :"+url);
        return "";
    }
}
