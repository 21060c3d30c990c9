/*
 * Runs Runnables either on the executor from an ExecutorProvider or on a new thread of their own.
 * The constructor is private, so create is the only way to get an instance, and it sets the
 * provider to ExecutorHolder.getInstance(). postHttp submits work and keeps the Future in
 * httpFuture, replacing any earlier one. execute2 uses the same executor but keeps nothing.
 */
package com.alibaba.mobileim.channel.threading;

import com.alibaba.mobileim.channel.util.Logger;

import java.util.concurrent.Future;

public class ThreadDispatcher implements TaskDispatcher{
	private static final String LOG_TAG = ThreadDispatcher.class.getSimpleName();
	private ExecutorProvider executorProvider;
	private Future httpFuture;
	
	private ThreadDispatcher(){
		
	}
	
	public static TaskDispatcher create(){
		ThreadDispatcher dispathcer = new ThreadDispatcher();
		dispathcer.executorProvider = ExecutorHolder.getInstance();
		return dispathcer;
	}
	
	@Override
	public TaskDispatcher postHttp(Runnable runnable) {
		Logger.debug(LOG_TAG, "----http running:" + runnable.getClass().getName());
		httpFuture = executorProvider.getExecutor().submit(runnable);
		return this;
	}

	@Override
	public void runLocal(Runnable runnable) {
		Logger.debug(LOG_TAG, "----Local running:" + runnable.getClass().getName());
		// Each call starts a separate new thread that runs the Runnable wrapped in a LocalTask;
		// there is no pooling or queueing.
		LocalTask localTask = new LocalTask(runnable);
		new Thread(localTask).start();
	}

	@Override
	public void execute2(Runnable runnable) {
		executorProvider.getExecutor().execute(runnable);
	}

}
