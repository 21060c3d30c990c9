/*
 * A RelativeLayout that shows one of three animated loading indicators, or an empty/error panel
 * with an icon, a message and an optional action button; dismiss() hides it. Show requests go
 * through uiHandler as delayed messages, so a dismiss() that comes before the delay ends removes
 * the pending request, and the indicator never appears. The default delay is set at construction
 * from the network type: 800 ms on Wi-Fi, 0 otherwise. The loading indicator and the panel replace
 * each other's children, and mIsFristLoading records when the indicator has to be rebuilt. In auto
 * mode, attaching to a window shows the state chosen by setViewType.
 */
package com.tmall.mmaster.mui.component.loadingview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tmall.mmaster.R;
import com.tmall.mmaster.AttrRes;
import com.tmall.mmaster.widget.TMIconFontTextView;

public class TMFlexibleLoadingView extends RelativeLayout {

    public static final String TAG = TMFlexibleLoadingView.class.getName();
    /**
     * These are the only styles innerShowLoading accepts; a request with any other value is
     * ignored when its message is handled.
     */
    public static final int LOADING_STYLE_CAT = 0;
    public static final int LOADING_STYLE_CAT_WITH_BG = 1;
    public static final int LOADING_STYLE_ITEM = 2;
    private final int MSG_SHOW_LOADINGVIEW = 1;
    private int mLoadType;
    private int mbgColor;
    private boolean mAutoMode;
    /**
     * This is the delay used by showLoading(). initDelayTime replaces it in every constructor,
     * with 800 or 0 depending on the network.
     */
    private int DEFAULT_DELAYTIME = 500;
    public static final int VIEW_TYPE_LOADING = 0;
    public static final int VIEW_TYPE_EMPTY = 1;
    public static final int VIEW_TYPE_ERROR = 2;
    private View.OnClickListener mErrorViewClickListener;
    /**
     * True before the first loading display and after any empty/error panel. It tells
     * innerShowLoading that the current children are not the indicator and must be rebuilt.
     */
    private boolean mIsFristLoading;
    /**
     * This is the state that onAttachedToWindow shows in auto mode; it starts as loading.
     */
    private int mViewType = VIEW_TYPE_LOADING;


    public TMFlexibleLoadingView(Context context) {
        super(context);
        mIsFristLoading = true;
        initView(context, null);
        initDelayTime(context);
    }


    public TMFlexibleLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mIsFristLoading = true;
        initView(context, attrs);
        initDelayTime(context);
    }

    public TMFlexibleLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIsFristLoading = true;
        initView(context, attrs);
        initDelayTime(context);
    }

    /**
     * Reads the background colour, loading style and auto mode from the styleable at indices 0, 1
     * and 2. Without attributes, it falls back to transparent, the cat style and manual mode. The
     * view starts out GONE until a show call.
     */
    private void initView(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, AttrRes.Styleable.TMFlexibleLoadingView);
            mbgColor = a.getColor(0, getResources().getColor(android.R.color.transparent));
            mLoadType = a.getInteger(1, LOADING_STYLE_CAT);
            mAutoMode = a.getBoolean(2, false);
        } else {
            mbgColor = getResources().getColor(android.R.color.transparent);
            mLoadType = LOADING_STYLE_CAT;
            mAutoMode = false;
        }

        setBackgroundColor(mbgColor);
        setVisibility(GONE);
    }

    public void showLoadingDelay(int delay) {
        showLoadingDelay(mLoadType, delay);
    }

    /**
     * The delay is in milliseconds. The style is checked only when the message is handled, in
     * innerShowLoading.
     */
    public void showLoadingDelay(final int loadType, int delay) {
        Message msg = uiHandler.obtainMessage();
        msg.what = MSG_SHOW_LOADINGVIEW;
        msg.arg1 = loadType;
        uiHandler.sendMessageDelayed(msg, delay);
    }

    public void showLoading() {
        showLoading(mLoadType);
    }

    /**
     * Even with a delay of 0, the message still goes through the handler, so the indicator appears
     * on a later pass of the message loop and not within this call.
     */
    public void showLoading(final int loadType) {
        Message msg = uiHandler.obtainMessage();
        msg.what = MSG_SHOW_LOADINGVIEW;
        msg.arg1 = loadType;
        uiHandler.sendMessageDelayed(msg, DEFAULT_DELAYTIME);
    }

    /**
     * If the same style is already built and no panel has replaced it, only the visibility
     * changes. Otherwise the children are cleared and a new centred ImageView is added. Its
     * drawable is cast to AnimationDrawable and started, so each of the drawables used must be an
     * animation list.
     */
    private void innerShowLoading(final int loadType) {
        if (loadType >= 0 && loadType <= 2) {
            if (mLoadType == loadType && !mIsFristLoading) {
                setVisibility(View.VISIBLE);
                return;
            }
            this.mLoadType = loadType;
            if (getChildCount() > 0) {
                removeAllViews();
            }
            ImageView loadingView = null;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(CENTER_IN_PARENT);

            if (mLoadType == LOADING_STYLE_CAT) {
                loadingView = new ImageView(getContext());
                loadingView.setImageResource(R.drawable.tm_common_loading_style_cat);
            } else if (mLoadType == LOADING_STYLE_CAT_WITH_BG)  //加载动画添加ImageView, 传入资源id
            {
                loadingView = new ImageView(getContext());
                loadingView.setImageResource(R.drawable.tm_common_loading_style_cat);
                // The 40 px padding on each side leaves room for the dark rounded background
                // around the animation.
                loadingView.setPadding(40, 40, 40, 40);
                loadingView.setBackgroundResource(R.drawable.tm_black_coner_shap);
            } else if (mLoadType == LOADING_STYLE_ITEM) {
                loadingView = new ImageView(getContext());
                loadingView.setImageResource(R.drawable.tm_common_loading_style_item);
            }

            if (null != loadingView)  //动画添加
            {
                this.addView(loadingView, lp);   // addView动画添加, 使用布局参数
                AnimationDrawable ad = (AnimationDrawable) loadingView.getDrawable();  // getDrawable动画获取,  强转AnimationDrawable
                ad.start();
            }
            if (!isShown()) {
                setVisibility(View.VISIBLE);  // 设置可见
            }
            // Once this is false, a repeat call with the same style skips the rebuild.
            mIsFristLoading = false;
        }
    }

    /**
     * Besides hiding the view, this drops any pending delayed show, so a show requested just
     * before cannot bring the view back afterwards.
     */
    public void dismiss() {
        if (getVisibility() != View.GONE) {  // 是否显示
            setVisibility(View.GONE);   // 设置不可见
        }
        uiHandler.removeMessages(MSG_SHOW_LOADINGVIEW);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * This runs before the superclass attach, and does nothing when auto mode is off. Loading is
     * shown at once, without the network-based delay.
     */
    @Override
    protected void onAttachedToWindow() {
        if (mAutoMode) {
            if (mViewType == VIEW_TYPE_LOADING) {
                innerShowLoading(mLoadType);
            } else if (mViewType == VIEW_TYPE_EMPTY) {
                showEmptyView();
            } else if (mViewType == VIEW_TYPE_ERROR) {
                showErrorView();
            }
        }
        super.onAttachedToWindow();
    }

    /**
     * The handler is bound to the thread that constructs the view, so innerShowLoading runs on
     * that thread when a delayed message arrives.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_SHOW_LOADINGVIEW:
                    innerShowLoading(msg.arg1);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Values outside 0..2 leave the current type unchanged.
     */
    public void setViewType(int viewType) {
        if (viewType >= 0 && viewType <= 2) {
            mViewType = viewType;
        }
    }


    public void showEmptyView() {
        String defaultEmpty = getResources().getString(R.string.tm_loading_view_empty);
        showEmptyView(defaultEmpty);
    }

    /**
     * The empty state reuses the error layout, with the button hidden and the default icon.
     */
    public void showEmptyView(String description) {
        showErrorView(null, description, null, false);
    }

    public void showErrorView() {
        showErrorView(null, null);
    }

    public void showErrorView(String description) {
        showErrorView(description, null);
    }

    public void showErrorView(String description, String actionBtnStr) {
        showErrorView(null, description, actionBtnStr, true);
    }

    /**
     * Replaces the children with the empty-view layout. Each null or empty argument falls back to
     * a string resource: iconfont_xinxi for the icon (parsed as HTML), a load-failed text for the
     * description, and a reload text for the button. Setting mIsFristLoading forces the next
     * loading call to rebuild the indicator.
     */
    public void showErrorView(String iconStr, String description, String actionBtnStr, boolean isShowBtn) {
        if (getChildCount() > 0) {
            removeAllViews(); // 清除所有子视图
        }
        inflate(getContext(), R.layout.tm_view_empty_view, this);
        TMIconFontTextView icon = (TMIconFontTextView) findViewById(R.id.tm_empty_view_icon_textview);
        if (!TextUtils.isEmpty(iconStr)) {
            icon.setText(Html.fromHtml(iconStr));
        } else {
            icon.setText(Html.fromHtml(getResources().getString(R.string
                            .iconfont_xinxi)
            ));
        }

        TextView errorDescription = (TextView) findViewById(R.id.tm_empty_view_description);

        if (!TextUtils.isEmpty(description)) {
            errorDescription.setText(description);
        } else {
            errorDescription.setText(getResources().getString(R.string.tm_loading_view_load_failed));
        }

        Button actionBtn = (Button) findViewById(R.id.tm_empty_view_btn_action);

        if (isShowBtn) {
            actionBtn.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(actionBtnStr)) {
                actionBtn.setText(actionBtnStr);
            } else {
                actionBtn.setText(getContext().getString(R.string.tm_loading_view_reload));
            }


            // The listener is attached only if it was registered before this call. One set later
            // is used from the next showErrorView on.
            if (mErrorViewClickListener != null) {
                actionBtn.setOnClickListener(mErrorViewClickListener);
            }
        } else {
            actionBtn.setVisibility(View.GONE);  // 不显示
        }

        if (!isShown()) {
            setVisibility(View.VISIBLE);
        }
        mIsFristLoading = true;
    }

    public void setErrorViewClickListener(OnClickListener listener) {
        mErrorViewClickListener = listener;
    }


    /**
     * On Wi-Fi the indicator appears only after 800 ms, so a load that ends sooner, followed by
     * dismiss(), never shows it. On other networks, or with none, it is queued with no delay.
     */
    private void initDelayTime(Context context) {
        boolean isWifi = isWifiNetwork(context);
        if (isWifi) {
            DEFAULT_DELAYTIME = 800;
        } else {
            DEFAULT_DELAYTIME = 0;
        }
    }

    /**
     * Takes the type name of the first network in the list that is connected or connecting. If
     * none is, result stays "NO" and the check returns false. For example, a connected mobile
     * network listed before a Wi-Fi one gives false.
     */
    private boolean isWifiNetwork(Context context) {
        String result = "NO";
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo[] networks = connectivityManager.getAllNetworkInfo();
        if (networks != null) {
            for (int i = 0; i < networks.length; i++) {
                if (networks[i] != null) {
                    NetworkInfo.State stat = networks[i].getState();
                    if (stat == NetworkInfo.State.CONNECTED
                            || stat == NetworkInfo.State.CONNECTING) {
                        result = networks[i].getTypeName();
                        break;
                    }
                }
            }
        }
        return (result.equalsIgnoreCase("WIFI"));
    }

}
