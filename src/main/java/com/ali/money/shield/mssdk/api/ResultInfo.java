package com.ali.money.shield.mssdk.api;

/**
 * Key names used in the JSON built for a device check, plus the fields copied back to the caller
 * from that check.
 */
public class ResultInfo {

    public static final String RESULT = "result";
    public static final String MESSAGE = "message";
    public static final String SAFE = "safe";
    public static final String APPS = "apps";
    public static final String CTU = "ctu";
    //pick up android & iOs Client info
    public static final String CLIENT_TYPE = "ctype";
    //pick up if MS installed
    public static final String MS_INSTALLED = "ms";
    //pick up MS Version
    public static final String MS_VERSION = "ver";

    /**
     * The "ext" object is added only to the full parameter string, never to the plain JSON.
     */
    public static final String EXTENSION = "ext";
    public int resultCode;
    public boolean isSafe;
    public boolean isCtu;
    public  int moneyshieldVersion;
    public  boolean isMoneyshieldInstalled;
}
