/*
 * Starts the periodic cookie injection and stops it. initViaHandler runs on MainThreadExecutor,
 * cancels any earlier CookieRunnable, creates the shared Handler on first use and posts a new
 * CookieRunnable after 5 seconds; that runnable then reposts itself. remove() uses the same static
 * handler and runnable.
 */
package com.taobao.login4android.cookie;

import android.os.Handler;

import com.ali.user.mobile.app.init.Debuggable;
import com.ali.user.mobile.log.AliUserLog;
import com.ali.user.mobile.utils.MainThreadExecutor;

public class InjectCookieInit {
    private static final String TAG = "Login.InjectCookieInit";
    /**
     * Delay in milliseconds (5 s) before the first injection.
     */
    private static final int TIME = 5000;
    
    static Handler handler;
    static Runnable runnable;
    
    /**使用Handler进行该工作
     * 
     */
    public static void initViaHandler(){
        MainThreadExecutor.execute(new Runnable() {
            
            @Override
            public void run() {
                // Cancelling first stops repeated init calls from leaving several self-reposting
                // runnables on one Handler.
                remove();
                if (Debuggable.isDebug()) {
                    try {
                        AliUserLog.d(TAG, "InitVstCookie 初始化开始");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
    
                if (handler == null) {
                    // A no-argument Handler binds to the Looper of the thread running this task.
                    handler = new Handler();
                }
                
                if (handler != null) {
                    runnable = new CookieRunnable(handler);
                    handler.postDelayed(runnable, TIME);
                }
            }
        });
        
    }
    /**
     * 销毁handler任务
     */
    public static void remove() {
        try {
            if (handler == null) {
                // On a thread without a Looper this constructor throws, which the catch below
                // prints.
                handler = new Handler();
            }
            if (runnable != null) {
                handler.removeCallbacks(runnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
