/*
 * Builds a popup navigation menu with refresh, message and home items and shows it just under the
 * action bar, at the top-right of the activity window. The constructor inflates the content view
 * and configures the PopupWindow once, and show() then only positions it. One shared click handler
 * sends each item click first to the MenuClickListener and then to the MenuClickAdapter, skipping
 * whichever is null, and then dismisses the popup. hideMenuItem() changes the same content view
 * that every show() reuses, so a hidden item stays hidden on later shows.
 */
package com.tmall.mmaster.mui;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.tmall.mmaster.R;

/**
 * Action Bar 导航浮层菜单
 */
public class TMActionBarNaviMenu {

    private Activity activity;
    private View contentView;
    private PopupWindow popupWindow;
    private View.OnClickListener clickListener;

    /**
     * When an item is clicked, both listeners are notified in this order, and either may be null.
     */
    private MenuClickListener menuListener;
    private MenuClickAdapter listenerAdapter;


    public TMActionBarNaviMenu(Activity activity) {
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        // A single listener serves all three items and picks the callback by the clicked view's
        // id. The popup is dismissed after the dispatch, even when neither listener is set.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.menu_item_refresh) {
                    if (menuListener != null) {
                        menuListener.onRefreshMenuClicked();
                    }
                    if (listenerAdapter != null) {
                        listenerAdapter.onRefreshMenuClicked();
                    }
                } else if (id == R.id.menu_item_message) {
                    if (menuListener != null) {
                        menuListener.onMessageMenuClicked();
                    }
                    if (listenerAdapter != null) {
                        listenerAdapter.onMessageMenuClicked();
                    }
                } else if (id == R.id.menu_item_home) {
                    if (menuListener != null) {
                        menuListener.onHomeMenuClicked();
                    }
                    if (listenerAdapter != null) {
                        listenerAdapter.onHomeMenuClicked();
                    }
                }
                popupWindow.dismiss();
            }
        };

        // The layout is inflated with no parent, so its root layout params are not applied. The
        // popup sizes itself with WRAP_CONTENT below.
        View view = activity.getLayoutInflater().inflate(R.layout.tm_mui_actionbar_navi_menu, null);
        view.findViewById(R.id.menu_item_refresh).setOnClickListener(clickListener);
        view.findViewById(R.id.menu_item_message).setOnClickListener(clickListener);
        view.findViewById(R.id.menu_item_home).setOnClickListener(clickListener);
        contentView = view;

        popupWindow = new PopupWindow(activity);
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // A focusable, outside-touchable popup with a non-null background closes on a touch
        // outside it or on the back key.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.TMPopWindowAnimation);
    }

    /**
     * The y offset stacks the status bar height on the action bar height: 50 px + 96 px puts the
     * popup's top at 146 px. The x offset is the mui_m01 dimension, measured from the right edge.
     * Nothing is shown while the decor view has no window token, and any exception is only logged.
     */
    public void show() {
        //if action bar does not exists; won't show the menu
        if (activity.getActionBar() == null) {
            return;
        }
        try {
            int heightAdd = getStatusBarHeight();
            heightAdd += activity.getActionBar().getHeight();

            View parent = activity.getWindow().getDecorView();
            if (parent != null && parent.getWindowToken() != null) {
                int widthAdd = activity.getResources().getDimensionPixelSize(R.dimen.mui_m01);
                popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.RIGHT, widthAdd, heightAdd);
            }
        } catch (Exception e) {
            Log.e(TMActionBarNaviMenu.class.getSimpleName(), e.getMessage());
        }
    }

    /**
     * Returns the top of the decor view's visible display frame, which is the height the status
     * bar takes at the top of the window.
     */
    private int getStatusBarHeight() {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    /**
     * Sets GONE on the view inside the shared content view, so the change lasts across shows. Enum
     * values with no matching view, such as MENU_SHARE, do nothing.
     */
    public void hideMenuItem(MenuItem item) {
        if (item == MenuItem.MENU_REFRESH) {
            contentView.findViewById(R.id.menu_item_refresh).setVisibility(View.GONE);
        } else if (item == MenuItem.MENU_MSG) {
            contentView.findViewById(R.id.menu_item_message).setVisibility(View.GONE);
        } else if (item == MenuItem.MENU_HOME) {
            contentView.findViewById(R.id.menu_item_home).setVisibility(View.GONE);
        }
    }

    public void setMenuListener(MenuClickListener menuListener) {
        this.menuListener = menuListener;
    }


    /**
     * Only MENU_REFRESH, MENU_MSG and MENU_HOME have views in this menu.
     */
    public enum MenuItem {
        MENU_REFRESH,
        MENU_SHARE,
        MENU_MSG,
        MENU_SEARCH,
        MENU_HOME,
        MENU_DESKTOP,
        MENU_WANGWANG,
    }

    /**
     * Menu Item 点击监听
     */
    public interface MenuClickListener {
        public void onRefreshMenuClicked();

        public void onMessageMenuClicked();

        public void onHomeMenuClicked();
    }

    /**
     * Every callback has an empty body, so a subclass overrides only the ones it needs.
     */
    public abstract static class MenuClickAdapter implements MenuClickListener {

        @Override
        public void onRefreshMenuClicked() {

        }

        @Override
        public void onMessageMenuClicked() {

        }

        @Override
        public void onHomeMenuClicked() {

        }
    }
}
