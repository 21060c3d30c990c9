/*
 * Process-wide singleton that passes each non-null Runnable to a fresh ThreadDispatcher and picks
 * runLocal or execute2 for each call.
 */
package com.alibaba.mobileim.channel.util;

import android.os.Build;
import com.alibaba.mobileim.channel.threading.ThreadDispatcher;

public class TaskExecutor {
    private static TaskExecutor INSTANCE = new TaskExecutor();
    private static String TAG = TaskExecutor.class.getSimpleName();

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    /**
     * Both values must match exactly; equals is case-sensitive.
     */
    private boolean isOppoX909() {
        if ((Build.MODEL.equals("X909")) && (Build.BRAND.equals("OPPO")))
            return true;
        return false;
    }
    
	public void executeTask(Runnable r,boolean runlocal) {
		if(r == null){
			Logger.error(TAG,"runnable is null");
			return;
		}		
        // The caller's flag and the device check each force runLocal. Only when both are false
        // does execute2 run.
        if((isOppoX909())||(runlocal)){
        	ThreadDispatcher.create().runLocal(r);
        	return;
        }
        ThreadDispatcher.create().execute2(r);
    }
	
	/**
	 * Passes false, so runLocal is used only on the matched device.
	 */
	public void execute(Runnable r) {
		executeTask(r,false);
	}
}
