// Stand-in for the login SDK's "send the check code" callback of AUCheckCodeHorizontalView.
package com.ali.user.mobile.ui.widget;

public interface OnSendCallback {

    void onSend(SendResultCallback resultCallback);
}
