// Stand-in for the login SDK's "business part finished" caller that an OnLoginCaller calls back,
// with the business's own result.
package com.ali.user.mobile.login;

import android.os.Parcelable;

public abstract class AbsNotifyFinishCaller {

    public abstract void notifyPacelable(Parcelable bizRes);
}
