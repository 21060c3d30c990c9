/*
 * Base form for binding an account from an account name and a password. A subclass assigns the two
 * AUInputBox fields and the button, then calls afterViews, which takes each box's inner EditText,
 * listens for clicks and connects both fields and the button through one EditTextHasNullChecker. A
 * click on the bindConfirm view calls bindAccount, which each subclass supplies.
 */
package com.ali.user.mobile.account.bind;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ali.user.mobile.base.BaseActivity;
import com.ali.user.mobile.login.service.UserLoginService;
import com.ali.user.mobile.login.service.impl.UserLoginServiceImpl;
import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.ui.widget.AUInputBox;
import com.ali.user.mobile.ui.widget.validator.EditTextHasNullChecker;
import com.googlecode.androidannotations.annotations.EActivity;

@EActivity
public abstract class AccountBindActivity extends BaseActivity implements View.OnClickListener{

    protected AUInputBox mUserAccountInput;
    protected EditText mAccountInput;
    protected Button mConfirmBindBtn;
    protected AUInputBox mUserPasswordInput;
    protected EditText mPasswordInput;
    protected UserLoginService mUserLoginService;

    /**
     * Needs mUserAccountInput, mUserPasswordInput and mConfirmBindBtn already set; otherwise
     * getEtContent or setOnClickListener fails on null.
     */
    protected void afterViews(){
        mUserLoginService = new UserLoginServiceImpl();

        mAccountInput = mUserAccountInput.getEtContent();
        mPasswordInput = mUserPasswordInput.getEtContent();

        initViewListeners();
        initViewChains();
    }

    private void initViewListeners(){
        mConfirmBindBtn.setOnClickListener(this);
    }
    /**
     * view之间产生了依赖，通过一个链解决
     */
    private void initViewChains(){
        // A single checker instance is given the button and added as a watcher to both fields, so
        // edits in either field reach the same object.
        EditTextHasNullChecker editTextHasNullChecker = new EditTextHasNullChecker();
        editTextHasNullChecker.addNeedEnabledButton(mConfirmBindBtn);

        editTextHasNullChecker.addNeedCheckView(mAccountInput);
        mAccountInput.addTextChangedListener(editTextHasNullChecker);

        editTextHasNullChecker.addNeedCheckView(mPasswordInput);
        mPasswordInput.addTextChangedListener(editTextHasNullChecker);
    }

    @Override
    public void onClick(View v) {
        // This activity is the listener only for mConfirmBindBtn, but the id check keeps other
        // views from starting a bind.
        if (v.getId() == R.id.bindConfirm) {
            bindAccount();
        }
    }

    /**
     * Called on the main thread from onClick; the subclass chooses the threading and sets the
     * result.
     */
    protected abstract void bindAccount();

}
