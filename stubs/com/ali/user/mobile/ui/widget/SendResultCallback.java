// Stand-in for the login SDK's result of sending a check code: success starts the resend
// countdown, failure enables the send button again.
package com.ali.user.mobile.ui.widget;

public interface SendResultCallback {

    void onSuccess();

    void onFail();
}
