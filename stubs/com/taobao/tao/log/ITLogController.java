// Stand-in for the remote-log SDK's switches (see TLogInitializer.getTLogControler).
package com.taobao.tao.log;

import java.util.Map;

public interface ITLogController {

    void destroyLog(boolean destroy);

    void openLog(boolean open);

    void setLogLevel(String level);

    /** The level of a module (null for the overall level). */
    String getLogLevel(String module);

    /** Levels by module name. */
    void setModuleFilter(Map<String, String> modules);

    void setEndTime(long endTime);
}
