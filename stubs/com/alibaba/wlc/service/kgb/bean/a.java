// Stand-in for the security-scan service's SMS-scan config (obfuscated name): the config's
// fields as the service sends them.
package com.alibaba.wlc.service.kgb.bean;

import java.util.Map;

public class a {

    public Map<String, Object> values;
}
