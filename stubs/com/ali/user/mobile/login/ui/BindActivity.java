// Stand-in for the login SDK's account-bind choice page that AliUserBind opens. The stand-in has
// no bind back end, so the page only shows the account it was opened for.
package com.ali.user.mobile.login.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class BindActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        String nick = getIntent().getStringExtra("aliusersdk_taobaoNick");
        text.setText(nick != null ? nick : getIntent().getStringExtra("aliusersdk_accountId"));
        setContentView(text);
    }
}
