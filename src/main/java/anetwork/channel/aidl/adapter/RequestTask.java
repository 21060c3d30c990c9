package anetwork.channel.aidl.adapter;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import mtopsdk.common.util.TBSdkLog;

/**
 * Wraps a Callable so other threads can block in get() until it has run or been cancelled.
 */
public class RequestTask implements Callable{
	
	private static final String TAG = "ANet.RequestTask";
	
	private CountDownLatch locked = new CountDownLatch(1);
	private Callable<?> mCall;
	
	public RequestTask(Callable<?> call){
		this.mCall = call;
	}
	
	public boolean cancel(FutureResponse futureTask){
		// Releases any thread waiting in get() before removing the task, so a cancel never leaves
		// a waiter blocked.
		locked.countDown();
		return futureTask!=null ? RemoteGetterHelper.removeTask(futureTask) : false;
	}
	
	public boolean isCancelled(FutureResponse futureTask){
		// cancel removes the task from the helper, so a task it no longer holds is cancelled.
		return !RemoteGetterHelper.containsTask(futureTask);
	}
	
	public boolean isDone(FutureResponse futureTask){
		return !RemoteGetterHelper.containsTask(futureTask);
	}
	
	public void get() throws InterruptedException {
        locked.await();
    }
	
	@Override
	public Object call() throws Exception {
		TBSdkLog.i(TAG,"[call]");
		Object result = null;
		if(mCall!=null){
			// The latch is counted down even if mCall throws, so get() never keeps waiting.
			try {
				result = mCall.call();
			} finally {
				locked.countDown();
			}
			return result;
		}
		locked.countDown();
		return result;
	}

}
