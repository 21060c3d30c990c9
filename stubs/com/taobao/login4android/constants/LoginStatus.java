// Stand-in for the login SDK's login-status holder. The stand-in SDK keeps no status of its own
// besides the session that Login holds, so init() has nothing to reset.
package com.taobao.login4android.constants;

import android.content.Context;

public class LoginStatus {

    public static void init(Context context) {
    }
}
