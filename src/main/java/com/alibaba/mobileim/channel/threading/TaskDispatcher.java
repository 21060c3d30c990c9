/*
 * Extends Dispatcher with three ways to run a Runnable; postHttp returns a TaskDispatcher, and
 * ThreadDispatcher returns itself so calls can be chained.
 */
package com.alibaba.mobileim.channel.threading;

public interface TaskDispatcher extends com.alibaba.mobileim.channel.threadpool.Dispatcher{
	public TaskDispatcher postHttp(Runnable runnable);
	public void runLocal(Runnable runnable);

    public void execute2(Runnable runnable);
}
