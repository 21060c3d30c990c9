/*
 * Shows a web page whose URL comes from the fragment arguments' "url" entry, under a title bar
 * whose back button follows the web view's history. onCreateView inflates the layout and sets up
 * the title bar first. Only when a connected network is found does it wire and load the web view;
 * otherwise it shows a network-error alert and leaves mWebView null. The title back button and the
 * hardware back key (through onBackKeyDown) both go through goBack, which steps back only when the
 * web view has history. Activity results are passed on to the web view.
 */
package com.tmall.mmaster.webview;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.taobao.windvane.webview.WVWebViewClient;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.tmall.mmaster.R;
import com.tmall.mmaster.activity.BaseFragment;
import com.tmall.mmaster.util.LogUtils;
import com.tmall.mmaster.widget.DialogUtils;

public class ExploreFragment extends BaseFragment {

    /**
     * Set only when the network check passed at creation and null otherwise, so every use checks
     * for null first.
     */
    protected MWebView mWebView;
    /**
     * Visible only while the web view has history; updated each time a page finishes loading.
     */
    private Button backBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.fragment_explore, null);
        UTPageName = "ExplorePage";
        // Runs before the web view is wired, so backBtn is already assigned when onPageFinished
        // first reads it.
        initTitleView();
        if (isNetworkAvailable(getActivity())) {
            mWebView = (MWebView) mMainView.findViewById(R.id.webview);
            mWebView.setInitialScale(0);
            // Extends the WindVane client and calls super first, so its default handling runs
            // before the back button is updated.
            mWebView.setWebViewClient(new WVWebViewClient(getContext()) {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (backBtn != null) {
                        // For example, on the first page canGoBack is false and the button is
                        // GONE; after following a link it becomes VISIBLE.
                        backBtn.setVisibility(mWebView.canGoBack() ? View.VISIBLE : View.GONE);
                    }
                }
            });
            // Needs arguments carrying a "url" entry; without any arguments, getArguments returns
            // null and this call throws.
            String urlStr = getArguments().getString("url");
            mWebView.superLoadUrl(urlStr);
        } else {
            // No web view is wired in this branch, so goBack later returns false and the back key
            // is left to the caller.
            DialogUtils.showAlertDialog(getContext(), getResources().getString(R.string.message_network_error));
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
            // The icon font loaded here is used by both the back button glyph and the page title.
            typeface = LogUtils.loadIconFont(getContext());
            Button infoBtn = (Button) mMainView.findViewById(R.id.personal_info_btn);
            infoBtn.setVisibility(View.GONE);
            backBtn = (Button) mMainView.findViewById(R.id.personal_back_btn);
            backBtn.setTypeface(typeface);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goBack();
                }
            });
            TextView explorePageTitle = (TextView) mMainView.findViewById(R.id.user_page_title);
            explorePageTitle.setText(R.string.explore_page);
            explorePageTitle.setTypeface(typeface);
            explorePageTitle.setTextSize(22);
            explorePageTitle.setTextColor(getResources().getColor(R.color.blue));
        }
    }

    /**
     * True only when an active network exists and reports connected; a missing service or no
     * active network gives false.
     */
    private boolean isNetworkAvailable(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkIfo = cm.getActiveNetworkInfo();
            return (networkIfo != null && networkIfo.isConnected());
        }
        return false;
    }

    /**
     * Returns true only when the back key was used to step back in web history; any other key, or
     * an empty history, returns false.
     */
    public boolean onBackKeyDown(int keyCode){
        return keyCode == KeyEvent.KEYCODE_BACK ? goBack():false;
    }

    private boolean goBack(){
        boolean handled = false;
        if(mWebView!=null && mWebView.canGoBack()){
            mWebView.goBack();
            handled = true;
        }
        return handled;
    }
}
