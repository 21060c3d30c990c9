package com.ali.user.mobile.login.ui.helper;

import android.support.v4.app.Fragment;
import android.support.v4.app.r;

import com.ali.user.mobile.base.BaseFragment;
import com.ali.user.mobile.login.ui.AlipayUserLoginFragment;
import com.ali.user.mobile.login.ui.TaobaoUserLoginFragment;
import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.ui.widget.WidgetExtension;

/**
 * fragment静态帮助类
 */

public class FragmentHelper {
    /**
     * 淘宝登录
     */
    public static void switchTaobaoFragment(r mFragmentManager){
        // Shows an existing hidden Taobao fragment again instead of creating another. Otherwise a
        // new one is added under the same tag.
        Fragment taobaoFragment = mFragmentManager.a("aliuser_taobao_login");
        if(taobaoFragment != null && taobaoFragment.isHidden()){
            // This commits with a() on the transaction, while the add path commits with b().
            mFragmentManager.a().c(taobaoFragment).a();
        }else{
            // This path is also taken when the fragment exists but is visible, which adds a second
            // fragment with the same tag.
            TaobaoUserLoginFragment noTitleFragment = new TaobaoUserLoginFragment();
            mFragmentManager.a().a(R.id.loginContainer, noTitleFragment, "aliuser_taobao_login").b();
        }
    }

    public static void switchTaobaoCustomFragment(r mFragmentManager){
        try{
            // Always rebuilds: any old fragment under the tag is removed first. A null factory or
            // a failed newInstance throws, and the error is only printed, so nothing changes.
            BaseFragment fullScreenCustomizeFragment = (BaseFragment) WidgetExtension.widgetExtension.getFullyCustomizeLoginFragment().newInstance();
            Fragment taobaoFragment = mFragmentManager.a("aliuser_taobao_login");
            if(taobaoFragment != null){
                mFragmentManager.a().a(taobaoFragment).b();
            }
            mFragmentManager.a().a(R.id.loginContainer, fullScreenCustomizeFragment, "aliuser_taobao_login").b();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * alipay 帐号登录
     */
    public static void switchAlipayDefault(r mFragmentManager){
        Fragment alipayFragment = mFragmentManager.a("aliuser_alipay_login");
        if(alipayFragment != null && alipayFragment.isHidden()){
            mFragmentManager.a().c(alipayFragment).a();
        }else{
            // Same show-or-add rule as the Taobao version. A failed add is silently ignored here.
            AlipayUserLoginFragment alipayUserLoginFragment = new AlipayUserLoginFragment();
            try {
                mFragmentManager.a().a(R.id.loginContainer, alipayUserLoginFragment, "aliuser_alipay_login").b();
            } catch (Exception e) {
            }
        }
    }

    public static void switchAlipayCustom(r mFragmentManager){
        try{
            BaseFragment fullScreenCustomizeFragment = (BaseFragment) WidgetExtension.widgetExtension.getFullyCustomizeAlipayFragment().newInstance();
            Fragment alipayFragment = mFragmentManager.a("aliuser_alipay_login");
            if(alipayFragment != null){
                mFragmentManager.a().a(alipayFragment).b();
            }
             mFragmentManager.a().a(R.id.loginContainer, fullScreenCustomizeFragment, "aliuser_alipay_login").b();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
