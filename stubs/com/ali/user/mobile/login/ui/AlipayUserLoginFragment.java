// Stand-in for the login SDK's Alipay-account login fragment. Its page is the generated
// subclass's (AlipayUserLoginFragment_); the base signs in as AliUserLoginFragment does (the
// sign-in service stand-in checks the account on the gateway stand-in). Under the account field
// it lists the Alipay accounts of the login history (the arrow opens the list): a row fills the
// field, a long press deletes it.
package com.ali.user.mobile.login.ui;

import android.view.View;

import com.ali.user.mobile.login.LoginType;
import com.ali.user.mobile.login.data.SecurityGuardManagerWraper;
import com.ali.user.mobile.login.ui.adapter.LoginHistoryAdapter;
import com.ali.user.mobile.rpc.HistoryAccount;
import com.ali.user.mobile.security.ui.R;

import java.util.ArrayList;
import java.util.List;

public class AlipayUserLoginFragment extends AliUserLoginFragment implements View.OnLongClickListener {
    /** The page's container of the input rows. */
    protected View mViewContainers;
    /** The Alipay accounts of the login history. */
    protected List<HistoryAccount> mAlipayHistory = new ArrayList<HistoryAccount>();

    @Override
    public LoginType getLoginType() {
        return LoginType.ALIPAY_ACCOUNT;
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        mArrowDownView.setOnClickListener(this);
        readRecentHistory();
    }

    /** Reads the Alipay accounts of the login history, then lists them. */
    public void readRecentHistory() {
        List<HistoryAccount> accounts = new ArrayList<HistoryAccount>();
        for (HistoryAccount account : SecurityGuardManagerWraper.getHistoryAccounts()) {
            if (LoginType.ALIPAY_ACCOUNT.getType().equals(account.loginType)) {
                accounts.add(account);
            }
        }
        mAlipayHistory = accounts;
        setRecentList();
    }

    /** Lists the accounts under the account field; the arrow shows when there are any. */
    public void setRecentList() {
        if (mAccountInputView == null) {
            return;
        }
        mAccountInputView.setAdapter(new LoginHistoryAdapter<HistoryAccount>(mAttachedActivity, this, this, mAlipayHistory));
        mArrowDownView.setVisibility(mAlipayHistory.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** Removes the account from the login history. */
    public void deleteAccount(HistoryAccount account) {
        SecurityGuardManagerWraper.removeHistoryAccount(account);
        notifyChange(account);
    }

    /** The list after an account was deleted. */
    public void notifyChange(HistoryAccount account) {
        mAlipayHistory.remove(account);
        setRecentList();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.accountSwithArrow) {
            mAccountInputView.showDropDown();
        } else if (v.getId() == R.id.name) {
            mAccountInputView.setText(((HistoryAccount) v.getTag()).userInputName);
            mAccountInputView.dismissDropDown();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        deleteAccount((HistoryAccount) v.getTag());
        return true;
    }
}
