/*
 * Customizes the SDK's Taobao login fragment: it writes a fragment key into the saved-state bundle
 * before the superclass builds the view. It then applies the bundled icon font to the tblogin_icon
 * view and makes the title bar's back button finish the hosting activity.
 */
package com.tmall.mmaster.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ali.user.mobile.login.ui.TaobaoUserLoginFragment;
import com.tmall.mmaster.R;

public class TaobaoLoginFragment extends TaobaoUserLoginFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh bundle is made on first creation so the key can be added before
        // super.onCreateView receives it.
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }
        savedInstanceState.putString("key_fragment_taobao", "msf_activity_tblogin");
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "tae_sdk_plugins/msficonfont.ttf");
        // The icon-font TextView of the inflated layout.
        TextView btn = (TextView) view.findViewById(R.id.tblogin_icon);
        btn.setTypeface(typeface);
        mTitleBar.setBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        return view;
    }
}
