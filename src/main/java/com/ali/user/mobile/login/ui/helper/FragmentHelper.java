/*
 * Static helpers that put one of two kinds of login fragment into R.id.loginContainer, each kind
 * under its own tag. For each tag there is a default switcher and a custom switcher. The default
 * switcher shows an existing hidden fragment or else adds a new default fragment. The custom
 * switcher instantiates a class supplied by WidgetExtension.widgetExtension, removes whatever
 * holds the tag and adds the new instance. Callers pass the FragmentManager of an activity whose
 * layout contains loginContainer.
 */
package com.ali.user.mobile.login.ui.helper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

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
    public static void switchTaobaoFragment(FragmentManager mFragmentManager){
        // Only a hidden fragment is reused; a missing fragment and a visible one both lead to
        // adding a new instance.
        Fragment taobaoFragment = mFragmentManager.findFragmentByTag("aliuser_taobao_login");
        if(taobaoFragment != null && taobaoFragment.isHidden()){
            // This commits with commit(), while the add path commits with commitAllowingStateLoss().
            mFragmentManager.beginTransaction().show(taobaoFragment).commit();
        }else{
            TaobaoUserLoginFragment noTitleFragment = new TaobaoUserLoginFragment();
            mFragmentManager.beginTransaction().add(R.id.loginContainer, noTitleFragment, "aliuser_taobao_login").commitAllowingStateLoss();
        }
    }

    public static void switchTaobaoCustomFragment(FragmentManager mFragmentManager){
        try{
            // Instantiation comes before either transaction, so if it fails (no class, no usable
            // constructor or a failed cast) the fragment manager is left unchanged.
            BaseFragment fullScreenCustomizeFragment = (BaseFragment) WidgetExtension.widgetExtension.getFullyCustomizeLoginFragment().newInstance();
            Fragment taobaoFragment = mFragmentManager.findFragmentByTag("aliuser_taobao_login");
            if(taobaoFragment != null){
                // Removal comes before the add, so the tag ends up naming only the new custom
                // fragment.
                mFragmentManager.beginTransaction().remove(taobaoFragment).commitAllowingStateLoss();
            }
            mFragmentManager.beginTransaction().add(R.id.loginContainer, fullScreenCustomizeFragment, "aliuser_taobao_login").commitAllowingStateLoss();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * alipay 帐号登录
     */
    public static void switchAlipayDefault(FragmentManager mFragmentManager){
        Fragment alipayFragment = mFragmentManager.findFragmentByTag("aliuser_alipay_login");
        // Same reuse rule as the first default switcher: a missing or visible fragment leads to a
        // fresh add.
        if(alipayFragment != null && alipayFragment.isHidden()){
            mFragmentManager.beginTransaction().show(alipayFragment).commit();
        }else{
            AlipayUserLoginFragment alipayUserLoginFragment = new AlipayUserLoginFragment();
            try {
                // A failure while committing the add is swallowed without logging.
                mFragmentManager.beginTransaction().add(R.id.loginContainer, alipayUserLoginFragment, "aliuser_alipay_login").commitAllowingStateLoss();
            } catch (Exception e) {
            }
        }
    }

    public static void switchAlipayCustom(FragmentManager mFragmentManager){
        try{
            // Same pattern as the first custom switcher but with the other extension getter; a
            // failure after the removal has been committed leaves the tag empty.
            BaseFragment fullScreenCustomizeFragment = (BaseFragment) WidgetExtension.widgetExtension.getFullyCustomizeAlipayFragment().newInstance();
            Fragment alipayFragment = mFragmentManager.findFragmentByTag("aliuser_alipay_login");
            if(alipayFragment != null){
                mFragmentManager.beginTransaction().remove(alipayFragment).commitAllowingStateLoss();
            }
             mFragmentManager.beginTransaction().add(R.id.loginContainer, fullScreenCustomizeFragment, "aliuser_alipay_login").commitAllowingStateLoss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
