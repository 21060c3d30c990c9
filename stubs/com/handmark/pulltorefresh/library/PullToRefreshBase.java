// Stand-in for the pull-to-refresh widget library: a vertical wrapper around one scrolling view.
// Pulling down past REFRESH_DISTANCE_DP when the view is at its top calls onPullDownToRefresh,
// pulling up when it is at its bottom calls onPullUpToRefresh (both directions are on); no new
// pull starts until onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener2<V extends View> {

        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int REFRESH_DISTANCE_DP = 64;
    /** The content follows the finger at half its distance. */
    private static final float FRICTION = 2.0f;

    private final T mRefreshableView;
    private final int mTouchSlop;
    private final int mRefreshDistance;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private boolean mRefreshing;
    private boolean mBeingDragged;
    private boolean mPullingDown;
    private float mInitialY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshDistance = (int) (REFRESH_DISTANCE_DP * context.getResources().getDisplayMetrics().density);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    public final void onRefreshComplete() {
        mRefreshing = false;
        // Snaps back at once, whereas the library scrolls the content back smoothly.
        scrollTo(0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mInitialY;
                if (dy > mTouchSlop && !mRefreshableView.canScrollVertically(-1)) {
                    mBeingDragged = true;
                    mPullingDown = true;
                } else if (dy < -mTouchSlop && !mRefreshableView.canScrollVertically(1)) {
                    mBeingDragged = true;
                    mPullingDown = false;
                }
                break;
            default:
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mBeingDragged) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mInitialY;
                // Only the direction the pull started in moves the content.
                float pull = mPullingDown ? Math.max(dy, 0) : Math.min(dy, 0);
                scrollTo(0, (int) (-pull / FRICTION));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                boolean pulledFarEnough = Math.abs(getScrollY()) * FRICTION >= mRefreshDistance;
                if (pulledFarEnough && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    mRefreshing = true;
                    if (mOnRefreshListener2 != null) {
                        if (mPullingDown) {
                            mOnRefreshListener2.onPullDownToRefresh(this);
                        } else {
                            mOnRefreshListener2.onPullUpToRefresh(this);
                        }
                    }
                } else {
                    scrollTo(0, 0);
                }
                return true;
            default:
                return true;
        }
    }
}
