/*
 * Builds the "mine" tab: it inflates the layout, gives the glyph labels the inherited typeface,
 * and wires each settings row to a screen (user editing, about, a debug menu, or a web page shown
 * by MWebActivity). Every launch is guarded by hasActivity, so a click starts nothing when that
 * check fails. Logout waits for a confirmation dialog, then clears the login and the stored user
 * record before opening LoginActivity and finishing the host activity. The banner is filled from
 * SessionManager2 in onResume rather than at creation, so edits saved by ModUserActivity show up
 * when the user returns.
 */
package com.tmall.mmaster.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.taobao.windvane.config.EnvEnum;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.taobao.login4android.Login;
import com.tmall.mmaster.R;
import com.tmall.mmaster.device.session.SessionManager2;
import com.tmall.mmaster.constants.EnvConstants;
import com.tmall.mmaster.net.dto.MsfUserDTO;
import com.tmall.mmaster.widget.DialogUtils;

/**
 * 我的页面
 */
public class MineFragmentPage extends BaseFragment {

    /**
     * Assigns mMainView before initTitleView and initBodyView run, because both look up views
     * through it. Inflating with a null parent means the root's layout params from the XML are not
     * applied against the container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.fragmen_mine_layout, null);
        UTPageName = "MinePage";
        initTitleView();
        initBodyView();
        return mMainView;
    }

    /**
     * Glyph labels get the typeface field from BaseFragment, so it must already be set when this
     * runs. Each row is then made enabled and focusable so it can be reached by key navigation as
     * well as by touch.
     */
    public void initBodyView() {
        ((TextView) mMainView.findViewById(R.id.user_model_icon)).setTypeface(typeface);
        ((TextView) mMainView.findViewById(R.id.user_img_icon)).setTypeface(typeface);
        ((TextView) mMainView.findViewById(R.id.point_icon)).setTypeface(typeface);
        ((TextView) mMainView.findViewById(R.id.set_user_about)).setTypeface(typeface);
        ((TextView) mMainView.findViewById(R.id.set_user_feed)).setTypeface(typeface);
        ((TextView) mMainView.findViewById(R.id.set_user_help)).setTypeface(typeface);
        ((TextView) mMainView.findViewById(R.id.next_icon)).setTypeface(typeface);
        ((TextView) mMainView.findViewById(R.id.set_debug_next_icon)).setTypeface(typeface);
        ((TextView) mMainView.findViewById(R.id.set_debug_icon)).setTypeface(typeface);

        RelativeLayout set_user_model = (RelativeLayout) mMainView.findViewById(R.id.set_user_model);
        set_user_model.setEnabled(true);
        set_user_model.setFocusable(true);
        set_user_model.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ModUserActivity.class);
                if (hasActivity(intent)) {
                    startActivity(intent);
                }
            }
        });

        RelativeLayout set_user_about = (RelativeLayout) mMainView.findViewById(R.id.set_user_about_model);
        set_user_about.setEnabled(true);
        set_user_about.setFocusable(true);
        set_user_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AboutActivity.class);
                if (hasActivity(intent)) {
                    startActivity(intent);
                }
            }
        });

        RelativeLayout set_user_help = (RelativeLayout) mMainView.findViewById(R.id.set_user_help_model);
        set_user_help.setEnabled(true);
        set_user_help.setFocusable(true);
        set_user_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebView("帮助手册", "https://help.example/wh/jz/act/miaoapp");
            }
        });


        // the debug menu is only offered outside the online environment
        RelativeLayout set_debug_model = (RelativeLayout) mMainView.findViewById(R.id.set_debug_model);
        // When the environment is online, the row keeps the visibility the layout gave it and gets
        // no listener, so tapping it does nothing.
        if (EnvConstants.getEnvEnum() != EnvEnum.ONLINE) {
            set_debug_model.setVisibility(View.VISIBLE);
            set_debug_model.setEnabled(true);
            set_debug_model.setFocusable(true);
            set_debug_model.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), DebugMenuActivity.class);
                    if (hasActivity(intent)) {
                        startActivity(intent);
                    }
                }
            });
        }

        RelativeLayout set_user_feed = (RelativeLayout) mMainView.findViewById(R.id.set_user_feed_model);
        set_user_feed.setEnabled(true);
        set_user_feed.setFocusable(true);
        set_user_feed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebView("意见反馈", "https://feedback.example/h5/m/feedbacks?productId=250&source=Wireless");
            }
        });

        mMainView.findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is cleared unless the positive button is pressed; dismissing the dialog
                // another way leaves the session intact.
                DialogUtils.showConfirmDialog(getContext(), "您确定要退出登录吗？", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both the login library session and the locally stored user record are
                        // cleared before the login screen opens.
                        Login.logout();
                        SessionManager2.clearUserData(getContext());
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setClass(getContext(), LoginActivity.class);
                        if (hasActivity(intent)) {
                            getActivity().startActivity(intent);
                        }
                        // The host activity finishes even if no login activity could be resolved,
                        // so the signed-out page cannot be reached again by going back.
                        getActivity().finish();
                    }
                });
            }
        });

    }

    /**
     * Passes the page title and address to MWebActivity under the extras keys "title" and "url".
     */
    private void openWebView(String title, String url) {
        Intent intent = new Intent(getContext(), MWebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        if (hasActivity(intent)) {
            startActivity(intent);
        }
    }

    /**
     * A null DTO leaves the banner as the layout drew it. Name and mobile are joined as "name
     * (mobile)", and the rate is turned into text by string concatenation. The picture is set only
     * when getImgUri(100) returns a URI, so a missing image keeps whatever the view already shows.
     */
    private void initUserBanner(MsfUserDTO userDTO) {
        if (userDTO != null) {
            ((TextView) mMainView.findViewById(R.id.user_name)).setText(userDTO.getName() + " (" + userDTO.getMobile() + ")");
            ((TextView) mMainView.findViewById(R.id.point)).setText("" + userDTO.getMsfRate());
            Uri uri = userDTO.getImgUri(100);
            if (uri != null) {
                ((SimpleDraweeView) mMainView.findViewById(R.id.user_img)).setImageURI(uri);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, not only on creation, so changes saved while another screen was
        // in front are shown.
        initUserBanner(SessionManager2.loadUserData(getContext()));
    }

}
