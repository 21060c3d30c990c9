/*
 * Keeps a title view's network warning in step with connectivity: the warning shows when
 * NetworkState reports no communication type and hides otherwise. Type changes arrive through a
 * NetworkState listener added in the constructor. Reconnect events arrive only after
 * registerListener(). Each update is posted to a Handler, so the view is touched on the thread
 * that created the monitor. release() removes both listeners.
 */
package com.alibaba.mobileim.ui.common;

import android.content.Context;
import android.os.Handler;

import com.alibaba.mobileim.ImContext;
import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.gingko.model.d.NetworkState;
import com.alibaba.mobileim.login.ConnectionListener;

public class NetWarnMonitor implements ConnectionListener{

	
	private IStateTitleView titleView;
	private NetworkState networkState;
	private NetworkState.Listener stateListener = new NetworkState.Listener(){
		@Override
		public void onCommuTypeChanged() {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					updateNetWarn();
				}
			});
			
		}
	};
	
	private Handler handler = new Handler();
	
	public NetWarnMonitor(IStateTitleView titleView, Context context){
		this.titleView = titleView;
		networkState = ImContext.getInstance().getNetworkState();
		networkState.addListener(stateListener);
	}
	
	public void refresh(){
		updateNetWarn();
	}
	
    /**
     * A disconnect does not touch the warning; only reconnecting and reconnected refresh it.
     */
    @Override
    public void onDisconnect(int code, String info) {
    }

    @Override
    public void onReConnecting() {
    	handler.post(new Runnable() {
			
			@Override
			public void run() {
				refresh();
			}
		});
    }
    
    @Override
    public void onReConnected() {
    	handler.post(new Runnable() {
			
			@Override
			public void run() {
				refresh();
			}
		});
    }
	
	public void registerListener(){
		WXAPI.getInstance().addConnectionListener(this);
	}
	
	public void unregisterListener(){
		WXAPI.getInstance().removeConnectionListener(this);
	}
	
	private void updateNetWarn(){
		if(networkState.isCommuNull()){
			titleView.showNetWarn();
		}else{
			titleView.hiderNetWarn();
		}
	}
	
	public void release(){
		unregisterListener();
		networkState.removeListener(stateListener);
	}
	
}
