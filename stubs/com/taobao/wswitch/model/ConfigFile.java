// Stand-in for the config centre's config group as the server sends it: name, id, version,
// status, refer and the values.
package com.taobao.wswitch.model;

import java.util.Map;

public class ConfigFile {

    public String name;
    public long id;
    public long version;
    public int status;
    public String refer;
    public Map<String, String> data;
}
