/*
 * Runs requests as HttpTask objects, either on the calling thread for syncSend or on a thread pool
 * for asyncSend. The constructor runs HttpInitializer.init with the context before any task is
 * made. asyncSend picks the pool by host. High-priority hosts go to the high-priority executor,
 * with a background or normal task priority chosen by path; other hosts go to the default
 * executor.
 */
package anetwork.channel.http;

import android.content.Context;
import android.os.RemoteException;

import anetwork.channel.aidl.NetworkResponse;
import anetwork.channel.aidl.ParcelableFuture;
import anetwork.channel.aidl.ParcelableNetworkListener;
import anetwork.channel.aidl.ParcelableRequest;
import anetwork.channel.aidl.RemoteNetwork;
import anetwork.channel.aidl.adapter.ParcelableFutureResponse;
import anetwork.channel.entity.RequestContext;
import anetwork.channel.entity.Task;
import anetwork.channel.util.NetworkUtils;

import java.net.URL;
import java.security.InvalidParameterException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import mtopsdk.common.util.TBSdkLog;

public class HttpNetworkDelegate extends RemoteNetwork.Stub {

    private static final String TAG = "ANet.HttpNetworkDelegate";

    public HttpNetworkDelegate(Context context){
    	HttpInitializer.init(context);
    }
    
    @Override
	public NetworkResponse syncSend(ParcelableRequest request) throws InvalidParameterException, RemoteException {
    	// Runs on the caller's thread with no listener, so the outcome comes only from the return
    	// value.
    	HttpTask task = this.createTask(request, null);
		return task.execute();
	}
    
    private HttpTask createTask(ParcelableRequest request, ParcelableNetworkListener listener){
    	RequestContext context = new RequestContext(request, RequestContext.statistic);
		HttpTask task = new HttpTask(context, null, null, listener);
		return task;
    }
    
	@Override
	public ParcelableFuture asyncSend(ParcelableRequest request, ParcelableNetworkListener listener){
		
		Future future = null;
		URL url = request.getURL();
		HttpTask task = this.createTask(request, listener);
		boolean highPriority = NetworkUtils.isHighPriorityHost(url.getHost());
		ThreadPoolExecutor pool = null;
		if(highPriority){
			//高优请求
			Task.TaskPriority priority = NetworkUtils.isBackgroundPath(url.getPath()) ? Task.TaskPriority.background : Task.TaskPriority.normal;
			task.setPriority(priority);
			pool = ExecutorPool.getHighPriorityExecutor();
		}else{
			//普通请求
			pool = ExecutorPool.getDefaultExecutor();
		}
		try {
			future = pool.submit(task);
			// Only high-priority tasks keep a reference to their own future; the others get null.
			task.setFuture(highPriority ? future : null);
		} catch (Exception e) {			
			TBSdkLog.w(TAG, "submit task error:", e);
		}
		// If submit throws, the error is logged and the response wraps a null future.
		return new ParcelableFutureResponse(future);		
	}
}
