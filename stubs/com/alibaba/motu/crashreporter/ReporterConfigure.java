// Stand-in for the crash-reporting SDK's settings bean: holds the switches, nothing reads them.
package com.alibaba.motu.crashreporter;

public class ReporterConfigure {

    public boolean enableDeduplication = true;

    private boolean enableDebug;
    private boolean enableDumpSysLog;
    private boolean enableDumpRadioLog;
    private boolean enableDumpEventsLog;
    private boolean enableCatchANRException;
    private boolean enableANRMainThreadOnly;
    private boolean enableDumpAllThread;

    public void setEnableDebug(boolean enableDebug) {
        this.enableDebug = enableDebug;
    }

    public void setEnableDumpSysLog(boolean enableDumpSysLog) {
        this.enableDumpSysLog = enableDumpSysLog;
    }

    public void setEnableDumpRadioLog(boolean enableDumpRadioLog) {
        this.enableDumpRadioLog = enableDumpRadioLog;
    }

    public void setEnableDumpEventsLog(boolean enableDumpEventsLog) {
        this.enableDumpEventsLog = enableDumpEventsLog;
    }

    public void setEnableCatchANRException(boolean enableCatchANRException) {
        this.enableCatchANRException = enableCatchANRException;
    }

    public void setEnableANRMainThreadOnly(boolean enableANRMainThreadOnly) {
        this.enableANRMainThreadOnly = enableANRMainThreadOnly;
    }

    public void setEnableDumpAllThread(boolean enableDumpAllThread) {
        this.enableDumpAllThread = enableDumpAllThread;
    }
}
