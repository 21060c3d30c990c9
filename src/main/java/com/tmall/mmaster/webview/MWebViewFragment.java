/*
 * Fragment that inflates the web_view layout, sets up its title bar and, only when the device has
 * a connected network, loads the "url" argument into an MWebView. When there is no network it
 * shows a toast instead, and mWebView stays null. Activity results and back-key presses are passed
 * on to the web view only when it exists. The null checks in those two paths are what stop an
 * offline fragment from failing later.
 */
package com.tmall.mmaster.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tmall.mmaster.R;
import com.tmall.mmaster.activity.BaseFragment;
import com.tmall.mmaster.application.MasterApplication;
import com.tmall.mmaster.widget.DialogUtils;

public class MWebViewFragment extends BaseFragment {
    protected MWebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so the layout's root layout parameters are not applied against
        // the container.
        mMainView = inflater.inflate(R.layout.web_view, null);
        initTitleView();
        if (isNetworkAvailable(getActivity())) {
            mWebView = (MWebView) mMainView.findViewById(R.id.web_view);
            // A scale of 0 leaves the initial zoom to the WebView's default behaviour.
            mWebView.setInitialScale(0);
            // Requires the fragment arguments to be set; if they are null this line throws.
            String url = getArguments().getString("url");
            mWebView.superLoadUrl(url);
        } else {
            DialogUtils.showToast(getContext(), getResources().getString(R.string.network_error_message));
        }

        return mMainView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mWebView != null) {
            mWebView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void initTitleView() {
        if (mMainView != null) {
            // The icon font is read from the app's assets on every call, and the same typeface is
            // applied to both the back button and the title.
            typeface = Typeface.createFromAsset(MasterApplication.getInstance().getAssets(),
                    "tae_sdk_plugins/msficonfont.ttf");

            Button back = (Button) mMainView.findViewById(R.id.title_back);
            // The back button is hidden and its click handler does nothing, so back navigation
            // only happens through onBackKeyDown.
            back.setVisibility(View.GONE);
            back.setTypeface(typeface);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            TextView titleText = (TextView) mMainView.findViewById(R.id.base_title_text);
            titleText.setText(R.string.web_view_title);
            titleText.setTypeface(typeface);
            titleText.setTextSize(22.0f);
            titleText.setTextColor(getResources().getColor(R.color.header_title));
        }
    }

    /**
     * @Description: 检查是否有网络
     */
    private boolean isNetworkAvailable(Context context) {
        // If the connectivity service is unavailable, cm is null and the method falls through to
        // report no network.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
        } else {
            NetworkInfo networkinfo = cm.getActiveNetworkInfo();
            // A network counts only if one is active and connected. A null active network, as when
            // offline, gives false.
            if (networkinfo != null && networkinfo.isConnected()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true only when the key was the back key and the web view had history to go back to,
     * which it then consumes.
     */
    public boolean onBackKeyDown(int keyCode) {
        boolean handled = false;
        // mWebView stays null when the page was not loaded for lack of network
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            handled = true;
        }
        return handled;
    }

}
