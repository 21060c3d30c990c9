/*
 * A confirmation panel that inflates a layout found by resource name and forwards its three
 * clickable views to an SsoLoginConfirmListener: confirm goes to onFinished, cancel to onCanceled
 * and the other-account text to onChangeAccountLogin. setUserInfo fills the nick and a line naming
 * the app that shared the login, and loads the photo on a background task. Getters hand out the
 * inner views so callers can restyle or relabel them.
 */
package com.taobao.android.ssologinwrapper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.android.sso.UserInfo;
import com.taobao.android.ssologinwrapper.remote.RemoteImageRequest;
import com.ali.user.mobile.utils.Utils;

public class SsoLoginConfirmView extends FrameLayout {

    private ViewGroup ssoLoginLayout;
    private Button mConfirmLoginBtn;
    private Button mCancelBtn;
    private TextView mOtherAccountLoginTv;
    private ImageView mUserPicIv;
    private TextView mNickTv;
    private TextView mSsoInfoTv;
    private TextView mTitleTv;
    /**
     * Read at click time, so a listener set or replaced after construction still receives events;
     * with none set, clicks do nothing.
     */
    private SsoLoginConfirmListener mSsoLoginConfirmListener;
    /**
     * Created on the first setUserInfo call and reused for later photo loads.
     */
    private RemoteImageRequest imageRequest;

    public void setSsoLoginConfirmListener(SsoLoginConfirmListener eventHandler) {
        mSsoLoginConfirmListener = eventHandler;
    }

    public SsoLoginConfirmView(Context context) {
        super(context);
        initView();
        initEvent();
    }

    public SsoLoginConfirmView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        initEvent();
    }

    public SsoLoginConfirmView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initView();
        initEvent();
    }

    /**
     * Layout and ids are resolved by name at runtime, so resources with these names must exist in
     * the host package. Inflating with this view as root attaches the layout and returns this view
     * itself, so ssoLoginLayout is the FrameLayout; initEvent depends on the three clickable views
     * found here.
     */
    private void initView() {
        ssoLoginLayout = (ViewGroup) ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(getContext().getResources().getIdentifier("sso_login_confirm", 
                "layout", getContext().getPackageName()), this);
        mConfirmLoginBtn = (Button) Utils.findViewById(ssoLoginLayout,getContext(),"sso_btn_login");
        mCancelBtn = (Button) Utils.findViewById(ssoLoginLayout,getContext(),"sso_btn_cancel");
        mOtherAccountLoginTv = (TextView) Utils.findViewById(ssoLoginLayout,getContext(),"sso_tv_other_account");
        mUserPicIv = (ImageView) Utils.findViewById(ssoLoginLayout,getContext(),"sso_iv_account");
        mNickTv = (TextView) Utils.findViewById(ssoLoginLayout,getContext(),"sso_tv_nick");
        mSsoInfoTv = (TextView) Utils.findViewById(ssoLoginLayout,getContext(),"sso_tv_ssoinfo");
        mTitleTv=(TextView) Utils.findViewById(ssoLoginLayout,getContext(),"sso_tv_title");

    }

    private void initEvent() {
        mConfirmLoginBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mSsoLoginConfirmListener != null) {
                    mSsoLoginConfirmListener.onFinished();
                }
            }
        });
        
        mCancelBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mSsoLoginConfirmListener != null) {
                    mSsoLoginConfirmListener.onCanceled();
                }
            }
        });

        mOtherAccountLoginTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mSsoLoginConfirmListener != null) {
                    mSsoLoginConfirmListener.onChangeAccountLogin();
                }

            }
        });
    }

    /**
     * A null argument changes nothing. The photo loads on an AsyncTask and is shown only if a
     * bitmap comes back, so a failed load keeps the previous image, while nick and info text are
     * set at once.
     */
    public void setUserInfo(final UserInfo userinfo) {
        if (userinfo==null) return;
        if (imageRequest == null) {
            imageRequest = new RemoteImageRequest();
        }
        if(!TextUtils.isEmpty(userinfo.mPhotoUrl)){
        new AsyncTask<Void, Void, Bitmap>(){
            @Override
            protected Bitmap doInBackground(Void... params) {
                return imageRequest.getRemoteBitMap(userinfo.mPhotoUrl);
            }
            protected void onPostExecute(Bitmap result) {
                if(result!=null){
                    mUserPicIv.setImageBitmap(result);
                }
                super.onPostExecute(result);
            }
        }.execute();
        }
        mNickTv.setText(userinfo.mNick);
        // The info line is hidden when no sharing app is known, otherwise it shows the app name
        // inside a fixed text.
        if(TextUtils.isEmpty(userinfo.mShareApp)){
            mSsoInfoTv.setVisibility(GONE);
        }else{
            mSsoInfoTv.setVisibility(VISIBLE);
            mSsoInfoTv.setText("在" + userinfo.mShareApp + "已登录");
        }
    }
    /**
     * 获取标题属性
     * @return 标题TextView
     */
    public TextView getTitleView(){
        // Each getter returns the same instance initView found, so changes a caller makes show
        // directly in this panel.
        return mTitleTv;
    }
    /**
     * 获取取消按钮
     * @return   取消按钮Button
     */
    public Button getCancelView(){
        return mCancelBtn;
    }
    /**
     * 获取用户名TextView
     * @return 用户名TextView
     */
    public TextView getAccountNameView(){
        return mNickTv;
    }
    /**
     * 获取sso信息TextView
     * @return  sso信息TextView
     */
    public TextView getSsoInfoView(){
        return mSsoInfoTv;
    }
    /**
     * 获取确认登录按钮
     * @return   确认登录按钮Button
     */
    public Button getLoginConfirmView(){
        return mConfirmLoginBtn;
    }
    /**
     * 获取LogoImageView
     * @return   LogoImageView
     */
    public ImageView getLogoView(){
        return mUserPicIv;
    }
    /**
     * 获取用其它账号登录
     * @return 其它账号登录View
     */
    public TextView getOtherAccountView(){
        return mOtherAccountLoginTv;
    }
}
