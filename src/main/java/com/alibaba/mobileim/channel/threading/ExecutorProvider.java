/*
 * Supplies the ExecutorService that ThreadDispatcher sends postHttp and execute2 work to.
 */
package com.alibaba.mobileim.channel.threading;

import java.util.concurrent.ExecutorService;

public interface ExecutorProvider {
	public ExecutorService getExecutor();
}
