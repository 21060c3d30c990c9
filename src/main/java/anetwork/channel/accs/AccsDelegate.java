/*
 * Serves the remote network interface by wrapping each request in a RequestContext and running it
 * through a RequestExecutor. The blocking send is built on the asynchronous one and waits on the
 * returned future.
 */
package anetwork.channel.accs;

import android.content.Context;
import android.os.RemoteException;

import anetwork.channel.aidl.NetworkResponse;
import anetwork.channel.aidl.ParcelableFuture;
import anetwork.channel.aidl.ParcelableNetworkListener;
import anetwork.channel.aidl.ParcelableRequest;
import anetwork.channel.aidl.RemoteNetwork;
import anetwork.channel.degrade.FutureResult;
import anetwork.channel.entity.RequestContext;
import anetwork.channel.http.HttpInitializer;

import java.security.InvalidParameterException;

public class AccsDelegate extends RemoteNetwork.Stub {
	
	/**
	 * HTTP setup runs when the delegate is constructed, so it is done before any send can reach
	 * the executor.
	 */
	public AccsDelegate(Context context){
		HttpInitializer.init(context);
	}

	@Override
	public NetworkResponse syncSend(ParcelableRequest request) throws InvalidParameterException, RemoteException {
		ParcelableFuture future = asyncSend(request,null);
		NetworkResponse response = null;
		try {
			// Waits at most 20000 ms. On a timeout or any other exception, the stack trace is
			// printed and null is returned instead of throwing.
			response = future.get(20000L);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public ParcelableFuture asyncSend(ParcelableRequest request, ParcelableNetworkListener listener) {
		RequestContext requestContext = new RequestContext(request,RequestContext.MODE_DEFAULT);
		// The listener given here is the one the executor reports to; syncSend passes null, so its
		// result arrives only through the future.
		RequestExecutor executor = new RequestExecutor(requestContext,null,null,listener);
		return new FutureResult(executor.execute());
	}
}
