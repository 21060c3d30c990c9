/*
 * Turns WebView window visibility, size and destruction, plus screen on, off and unlock events,
 * into calls on SdkState.lifecycle. Visibility drives the shared DetectorBase.foregroundState: the
 * first visible window resumes the SDK, while a hidden window only schedules pauseCheckTask, which
 * pauses once no tracked WebView is visible. Screen events arrive through one static
 * ScreenStateReceiver shared by all detectors. Destroying the last tracked WebView reports
 * onAllDestroyed and re-enables statistics. Size changes are reported only when width or height
 * differ from the last stored pair.
 */
package com.uc.webview.export.internal.detector;

import android.content.Context;
import android.view.View;

import com.uc.webview.export.config.BuildConfig;
import com.uc.webview.export.internal.DetectorBase;
import com.uc.webview.export.internal.SdkState;
import com.uc.webview.export.internal.contract.StatFacade;
import com.uc.webview.export.internal.contract.WebViewProxy;
import com.uc.webview.export.internal.utility.Log2;
import com.uc.webview.export.internal.utility.ScreenStateReceiver;

/**
 * 对WebView销毁、尺寸变化、窗口前后台切换及屏幕状态的检测
 */
public final class WebViewDetector extends com.uc.webview.export.internal.DetectorBase {

    public WebViewDetector(final Context context) {
        super();

        // Only the first detector builds the receiver and later ones reuse it, so the listener
        // keeps that first detector's Context.
        if (screenReceiver == null) {
            screenReceiver = new ScreenStateReceiver(context);
            ScreenStateReceiver.Listener cb = new ScreenStateReceiver.Listener() {
                @Override
                public final void onScreenOn() {
                    Log2.debug(LOG_TAG, "onScreenOn: onScreenOn");
                    // Screen on while the keyguard still shows does not resume; resuming then
                    // waits for onUserPresent after unlock.
                    boolean isLocked = ScreenStateReceiver.isScreenLocked(context);
                    if (!isLocked) {
                        if (SdkState.lifecycle != null) {
                            SdkState.lifecycle.onScreenUnlock();
                            SdkState.lifecycle.onResume();
                            Log2.debug(LOG_TAG, "onScreenOn: onScreenUnLock");
                        }
                    }
                }

                @Override
                public final void onScreenOff() {
                    Log2.debug(LOG_TAG, "onScreenOff: onScreenOff");
                    if (SdkState.lifecycle != null) {
                        SdkState.lifecycle.onScreenLock();
                        SdkState.lifecycle.onPause();
                        Log2.debug(LOG_TAG, "onScreenOff: onScreenLock");
                    }
                }

                @Override
                public final void onUserPresent() {
                    Log2.debug(LOG_TAG, "onUserPresent: onUserPresent");
                    if (SdkState.lifecycle != null) {
                        SdkState.lifecycle.onScreenUnlock();
                        SdkState.lifecycle.onResume();
                        Log2.debug(LOG_TAG, "onUserPresent: onScreenUnLock");
                    }
                }
            };
            screenReceiver.setListener(cb);
        }
    }

    private static final String LOG_TAG = "WebViewDetector";
    private static ScreenStateReceiver screenReceiver;

    @Override
    public final void onWindowVisibilityChanged(WebViewProxy wv, int visibility) {

        Log2.debug(LOG_TAG, "onWindowVisibilityChanged: " + visibility);

        wv.notifyForegroundChanged(visibility == View.VISIBLE);

        if (visibility == View.VISIBLE) {
            // foregroundState 1 means resumed, so several windows becoming visible in a row cause
            // a single onResume.
            if (DetectorBase.foregroundState != 1) {
                SdkState.lifecycle.onResume();
                Log2.debug(LOG_TAG, "WebViewDetector:onResume");
                DetectorBase.foregroundState = 1;
            }
        } else {
            if (DetectorBase.foregroundState == 1) {
                // Removing before posting keeps at most one pending check, however many windows go
                // hidden in a row.
                handler.removeCallbacks(pauseCheckTask);
                handler.post(pauseCheckTask);
            }
        }
    }

    static Runnable pauseCheckTask = new Runnable() {
        @Override
        public void run() {
            try {
                boolean isAnyWebViewVisible = false;
                // The check runs later on the handler and looks at every tracked WebView; for
                // example, with one hidden and one still visible, the loop breaks and nothing is
                // paused.
                for (WebViewProxy wv : DetectorBase.webViews) {
                    View view = wv.getView();
                    if (view.getWindowVisibility() == View.VISIBLE) {
                        isAnyWebViewVisible = true;
                        break;
                    }
                }
                if (!isAnyWebViewVisible) {
                    if (DetectorBase.foregroundState == 1) {
                        if (BuildConfig.LOG) {
                            Log2.debug(LOG_TAG, "WebViewDetector:onPause");
                        }
                        // Statistics stay disabled until onDestroy finds no tracked WebViews left.
                        StatFacade.instance.disable();
                        SdkState.lifecycle.onPause();
                        DetectorBase.foregroundState = 0;
                    }
                }
            } catch (Throwable t) {
            }
        }
    };

    @Override
    public final void onDestroy(WebViewProxy wv) {
        DetectorBase.webViews.remove(wv);
        // The lifecycle is told only when the list becomes empty, not on each individual destroy.
        if (DetectorBase.webViews.isEmpty()) {
            // 所有 WebView 均已销毁
            if (BuildConfig.LOG) {
                Log2.debug("SDKWaStat", "WebViewDetector:destroy");
            }
            SdkState.lifecycle.onAllDestroyed();
            StatFacade.instance.setEnabled(true);
        }

    }

    @Override
    public final void onSizeChanged(int w, int h) {


        // The last size is shared across all WebViews, so reporting 1080x1920 twice triggers
        // onSizeChanged only the first time, whichever WebView reports it.
        if (DetectorBase.lastWidth != w || DetectorBase.lastHeight != h) {
            SdkState.lifecycle.onSizeChanged();
            DetectorBase.lastWidth = w;
            DetectorBase.lastHeight = h;


        }

    }

}
