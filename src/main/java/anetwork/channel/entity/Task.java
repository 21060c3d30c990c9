/*
 * Holds one request together with its callback dispatcher, statistics tracker, priority and
 * creation time, and orders tasks by comparison. Normal tasks sort before background ones, and
 * within one priority a later-created task sorts first.
 */
package anetwork.channel.entity;

import android.os.Handler;

import anetwork.channel.aidl.ParcelableNetworkListener;
import anetwork.channel.aidl.ParcelableObject;
import anetwork.channel.statist.StatisticTracker;

import java.security.InvalidParameterException;
import java.util.concurrent.atomic.AtomicInteger;

public class Task implements Comparable{

	/**
	 * 请求的上下文
	 */
	protected RequestContext request;
	
	/**
	 * 回调对象
	 */
	protected ListenerDispatcher callback;
	
	/**
	 * 请求统计对象
	 */
	protected StatisticTracker statistic;
	
	/**
	 * 请求的优先级
	 */
	protected TaskPriority priority = TaskPriority.normal;
	
	/**
	 *任务的生成时间 
	 */
	protected final long createTime;
	
	private static AtomicInteger idCounter = new AtomicInteger(0);
	
	public enum TaskPriority{
		/**
		 * 普通请求优先级
		 */
		normal, 
		/**
		 * 后台请求优先级
		 */
		background,
	}
	
	/**
	 * 
	 * @param request  请求的详细信息
	 * @param handler	回调的handler
	 * @param listener	回调的回调监听
	 */
	public Task(RequestContext request, ParcelableObject context, Handler handler, ParcelableNetworkListener listener){
		// A null request is rejected before the tracker and dispatcher are built from it.
		if(request == null){
			throw new InvalidParameterException("request is null");
		}
		this.request = request;
		this.statistic = new StatisticTracker(this.request);
		callback = new ListenerDispatcher(context, handler, listener, request);
		this.createTime = System.currentTimeMillis();
	}

	public void setPriority(TaskPriority priority){
		this.priority = priority;
	}

	@Override
	public int compareTo(Object another) {
		return this.comparePriority((Task)another);
	}
	
	public int comparePriority(Task another){
		if(this.priority != another.priority){
			return this.priority == TaskPriority.normal ? -1 : 1;
		}
		// Example: this created at 100 ms and another at 250 ms gives 150, so another sorts first;
		// the long difference is cast to int.
		return (int)(another.createTime - this.createTime);
	}

	public String buildId(String host, String seqNum){
		StringBuilder builder = new StringBuilder();
		if(host != null){
			builder.append(host).append(".");
		}
		if(seqNum != null){
			// The counter is masked with Integer.MAX_VALUE so the suffix stays non-negative after
			// it wraps; host h, seq s and counter 7 give h.s7.
			builder.append(seqNum).append(((idCounter.incrementAndGet()) & Integer.MAX_VALUE));
		}
		return builder.toString();
	}
}
