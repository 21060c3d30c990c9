/*
 * Static facade that forwards TLog monitoring events to the a.a_2 and a.b entry points of
 * com.alibaba.mtl.appmonitor. Success, failure, file-creation and upload events go to a.a_2;
 * command receipt and execution go to a.b with a fixed value of 1.0.
 */
package com.taobao.tao.log;

import com.alibaba.mtl.appmonitor.a;

public class TLogMonitor {

    public static void writeSuccessMonitor(String monitor,String pointer,String value){
        a.a_2.a(monitor, pointer, value);
    }
    
    public static void writeFailedMonitor(String monitor,String pointer,String code,String message){
        a.a_2.a(monitor,pointer,code,message);

    }
    
    public static void fileCreatSuccessMonitor(String monitor,String pointer,String logVersion){
        a.a_2.a(monitor, pointer, logVersion);

    }
    
    public static void fileCreateFailedMonitor(String monitor,String pointer,String fileName,String message){
        // Inserts the fixed string "1" between fileName and message.
        a.a_2.a(monitor, pointer, fileName, "1", message);
    }
    
    public static void uploadSuccess(String monitor,String pointer,String logVersion){
        a.a_2.a(monitor, pointer, logVersion);
    }
    
    public static void uploadFailed(String monitor,String pointer,String code,String message,String logVersion){
        // The forwarded order differs from this method's parameters: logVersion is passed before
        // code and message.
        a.a_2.a(monitor, pointer, logVersion, code, message);
    }
    
    /**
     * commandReceiver and commandExecute forward identically; only the pointer the caller passes
     * tells them apart.
     */
    public static void commandReceiver(String monitor,String pointer,String value){
        a.b.a(monitor, pointer, value, 1.0);
    }
    
    public static void commandExecute(String monitor,String pointer,String value){
        a.b.a(monitor, pointer, value, 1.0);
    }
}
