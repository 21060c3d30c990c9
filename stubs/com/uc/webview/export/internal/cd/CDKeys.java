// Stand-in for the web core's registered cloud-config keys. The web core is not in this build, so
// none are registered.
package com.uc.webview.export.internal.cd;

import java.util.Collections;
import java.util.Map;

public class CDKeys {

    public static class Item {
    }

    public static final Map<String, Item> registered = Collections.emptyMap();
}
