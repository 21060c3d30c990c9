// Stand-in for the login SDK's register entry screen (the mobile number form that opens
// AliUserRegisterSMSActivity). The app has registering off and the stand-in has no such form: the
// screen is empty.
package com.ali.user.mobile.register.ui;

import android.app.Activity;

public class AliUserRegisterActivity extends Activity {
}
