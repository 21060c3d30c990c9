// Stand-in for the remote-log SDK's hook for an app-defined command.
package com.taobao.tao.log;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public interface CommandListener {

    boolean parserCommand(String serviceName, int commandId, JSONObject data, Map<String, String> params);
}
