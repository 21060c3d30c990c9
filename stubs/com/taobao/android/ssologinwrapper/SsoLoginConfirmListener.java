// Stand-in for the single-sign-on wrapper's listener of its confirm view: sign in, cancel, or use
// another account.
package com.taobao.android.ssologinwrapper;

public interface SsoLoginConfirmListener {

    void onFinished();

    void onCanceled();

    void onChangeAccountLogin();
}
