// Stand-in for the web core's table of cloud-config keys and their types. The web core is not in
// this build, so no key is known (SdkPrefs keeps only known keys).
package com.uc.webview.export.internal.cd;

import java.util.Collections;
import java.util.Map;

public class ConfigKeys {

    public enum ValueType {
        BOOLEAN, STRING
    }

    public static final Map<String, ValueType> keyTypes = Collections.emptyMap();
}
