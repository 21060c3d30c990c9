package com.ali.user.mobile.account.bind;

import com.googlecode.androidannotations.annotations.EActivity;

/**
 * Reuses AccountBindActivity's form; a confirm click calls bindAccount below.
 */
@EActivity
public class TaobaoAccountBindActivity extends AccountBindActivity {
    @Override
    protected void bindAccount() {
    }
}
