/*
 * Web page activity that, after MWebActivity's own setup in super.onCreate, hides the header's
 * left button and loads the tab URL stored in the saved user data.
 */
package com.tmall.mmaster.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tmall.mmaster.R;
import com.tmall.mmaster.device.session.SessionManager2;

public class CarWebActivity extends MWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏关闭按钮
        Button btnClose= (Button) findViewById(R.id.header_left_btn);
        btnClose.setVisibility(View.GONE);
        loadUrl(SessionManager2.loadUserData(this).getTab1Url());
    }
}
