/*
 * Form with account and password fields that binds an account through bindingAccount. The
 * generated subclass assigns the two AUInputBox fields and the button, then calls afterViews,
 * which takes the inner EditTexts, sets the click listener and connects the fields to the button
 * through EditTextHasNullChecker. The click handler does its own threading with BackgroundExecutor
 * and MainThreadExecutor, so it does not depend on generated overrides. A successful response sets
 * RESULT_OK and finishes the activity.
 */
package com.ali.user.mobile.account.bind;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ali.user.mobile.base.BaseActivity;
import com.ali.user.mobile.common.api.AliUserBind.BackgroundExecutor;
import com.ali.user.mobile.login.service.UserLoginService;
import com.ali.user.mobile.login.service.impl.UserLoginServiceImpl;
import com.ali.user.mobile.rpc.exception.RpcException;
import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.ui.widget.AUInputBox;
import com.ali.user.mobile.ui.widget.validator.EditTextHasNullChecker;
import com.ali.user.mobile.utils.MainThreadExecutor;
import com.ali.user.mobile.utils.SDKExceptionHelper;
import com.alipay.aliusergw.biz.shared.processer.bind.AccountBindRes;
import com.googlecode.androidannotations.annotations.EActivity;

@EActivity
public class AlipayUserBindActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Package-private so the generated subclass can assign them from the layout.
     */
    AUInputBox mAlipayAccountInput;
    Button mConfirmBindBtn;
    AUInputBox mAlipayPasswordInput;
    private EditText mAccountInput;
    private EditText mPasswordInput;

    /**
     * Assigned in afterViews before the click listener is attached, so onClick always finds it
     * set.
     */
    private UserLoginService mUserLoginService;

    /**
     * Needs the three view fields set first; otherwise getEtContent or setOnClickListener fails on
     * null.
     */
    void afterViews() {
        this.mUserLoginService = new UserLoginServiceImpl();

        mAccountInput = mAlipayAccountInput.getEtContent();
        mPasswordInput = mAlipayPasswordInput.getEtContent();

        initViewListeners();
        initViewChains();
    }

    private void initViewListeners() {
        mConfirmBindBtn.setOnClickListener(this);
    }

    /**
     * view之间产生了依赖，通过一个链解决
     */
    private void initViewChains() {
        // One checker instance is given the button and added as a watcher to both fields, so edits
        // in either field reach the same object.
        EditTextHasNullChecker editTextHasNullChecker = new EditTextHasNullChecker();
        editTextHasNullChecker.addNeedEnabledButton(mConfirmBindBtn);

        editTextHasNullChecker.addNeedCheckView(mAccountInput);
        mAccountInput.addTextChangedListener(editTextHasNullChecker);

        editTextHasNullChecker.addNeedCheckView(mPasswordInput);
        mPasswordInput.addTextChangedListener(editTextHasNullChecker);
    }

    @Override
    public void onClick(View v) {
        // bindingAccount runs on a background thread with the fields as they were at the click;
        // an accepted bind closes the form on the main thread. An RpcException is printed and
        // passed to SDKExceptionHelper.
        if (v.getId() == R.id.bindConfirm) {
            // Both texts are read on the main thread and copied into finals, so the background
            // runnable never touches the views.
            final String account = mAccountInput.getText().toString();
            final String password = mPasswordInput.getText().toString();
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final AccountBindRes bindRes = mUserLoginService.bindingAccount(account, password);
                        // setResult and finish act on the activity, so they are handed to the main
                        // thread.
                        MainThreadExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // A null or unsuccessful response changes nothing: the form stays
                                // open and no message is shown.
                                if (bindRes != null && bindRes.success) {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }
                        });
                    } catch (RpcException e) {
                        e.printStackTrace();
                        SDKExceptionHelper.getInstance().rpcExceptionHandler(e);
                    }
                }
            });
        }
    }
}
