/*
 * Turns RPC failures into short toasts. The eagerly created singleton owns a Handler on the main
 * Looper, so rpcExceptionHandler may run on any thread: it picks a string resource from the
 * exception's code, falling back to HTTP-style ranges or the exception's own message, and toast
 * posts the display to that Handler.
 */
package com.ali.user.mobile.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.rpc.exception.RpcException;
import com.ali.user.mobile.security.ui.R;

public class SDKExceptionHelper {

	private static SDKExceptionHelper instance = new SDKExceptionHelper();
	private Handler mHandler;

	private SDKExceptionHelper() {
		mHandler = new Handler(Looper.getMainLooper());
	}

	public static SDKExceptionHelper getInstance() {
		return instance;
	}


	private void toast(final String text) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Empty text shows nothing; the application context comes from DataProviderFactory
				// at display time.
				if(!TextUtils.isEmpty(text)){
					try{
						Toast.makeText(DataProviderFactory.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
					}catch(Throwable t){
						//不处理
					}
				}
			}
		});
	}
	
	
	/**
	 * 处理异常
	 */
	public void rpcExceptionHandler(Throwable ex) {
        ex.printStackTrace();
        // Callers must pass an RpcException; any other Throwable makes this cast throw
        // ClassCastException.
        RpcException throwable = ((RpcException)ex);
        switch (throwable.getCode()) {
            case 5:
	    	case 7:
	    	case 4:
                toast(DataProviderFactory.getApplicationContext().getString(R.string.network_error_wait_retry));            	
            	break;
            case 2:
            case 9:
            case 6:
            	toast(DataProviderFactory.getApplicationContext().getString(R.string.network_error_check_network));
                break;
            case 3:
            	toast(DataProviderFactory.getApplicationContext().getString(R.string.network_error_ssl_error));
                break;
            //这些错误码不弹出提示
	    	case 11:
	    	case 12:
            case 8:
            	break;
            case 1:
            case 0:
            case 10:
            	toast(DataProviderFactory.getApplicationContext().getString(R.string.network_error));
                break;
            case 13:
            	//线程中断
            	toast(DataProviderFactory.getApplicationContext().getString(R.string.network_error_interupted));
            	break;
            default:
            	// Unlisted codes: 400 to 499 asks the user to check the network, other codes from
            	// 100 to 599 such as 503 mean wait and retry, and anything else, such as 1000,
            	// shows getMsg() as is, which toast skips if empty.
            	if(throwable.getCode() >= 400 && throwable.getCode() < 500) {
            		toast(DataProviderFactory.getApplicationContext().getString(R.string.network_error_check_network));
            	}else if(throwable.getCode() >= 100 && throwable.getCode() < 600) {
            		toast(DataProviderFactory.getApplicationContext().getString(R.string.network_error_wait_retry));
            	}else {
            		toast(throwable.getMsg());
            	}
                break;
        }
    }
}
