// Stand-in for the analytics SDK's crash listener type (the stand-in catches no crashes).
package com.ut.mini.crashhandler;

public interface IUTCrashCaughtListner {
}
