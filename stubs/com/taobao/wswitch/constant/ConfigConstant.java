// Stand-in for the config centre's constants: how long a config token is kept when the server
// names no time (one day).
package com.taobao.wswitch.constant;

public class ConfigConstant {

    public static final long LOCAL_TOKEN_CACHE_TIME = 24L * 60 * 60 * 1000;
}
