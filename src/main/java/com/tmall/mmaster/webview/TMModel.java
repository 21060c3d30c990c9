/*
 * Serves as an abstract base for screen models that keep their data in a string-keyed map and
 * belong to one BaseActivity. Subclasses talk to their screen by posting what/obj messages to a
 * Handler supplied through setHandler; onDestroy drops that handler, so any later send is silently
 * ignored. The model also inflates the action bar menu and builds a navigation popup whose click
 * callbacks land back on this object. The home and message entries open another activity and then
 * finish the current one.
 */
package com.tmall.mmaster.webview;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;
import com.tmall.mmaster.R;
import com.tmall.mmaster.activity.BaseActivity;
import com.tmall.mmaster.activity.MyMsgActivity;
import com.tmall.mmaster.activity.VerifyTabActivity;
import com.tmall.mmaster.mui.TMActionBarNaviMenu;

import java.util.HashMap;

public abstract class TMModel extends HashMap<String, Object> implements TMActionBarNaviMenu.MenuClickListener {

    private static final String HARDWARE_UI_PROPERTY = "persist.sys.ui.hw";
    
    private int defaultBinderKey = 0;
    
    private Handler handler;
    
    protected TMActionBarNaviMenu naviMenu;
    
    protected BaseActivity activity;
    
    protected ActionListener actionListener;
    
    /**
     * Logic event codes start at 100 and system codes at 10000, so LOGIN, BACK and FINISH are
     * 10001, 10002 and 10003, and logic codes up to 9999 stay clear of them.
     */
    public static final int MESSAGE_EVENT_LOGIC_BASE = 100;
    
    public static final int MESSAGE_EVENT_SYS_BASE = 10000;
    
    public static final int MESSAGE_EVENT_LOGIN = MESSAGE_EVENT_SYS_BASE + 1;

    public static final int MESSAGE_EVENT_BACK = MESSAGE_EVENT_SYS_BASE + 2;
    
    public static final int MESSAGE_EVENT_FINISH = MESSAGE_EVENT_SYS_BASE + 3;
    
    public interface ActionListener {
        
    }

    public TMModel(BaseActivity tmActivity) {
        super();
        this.activity = tmActivity;
    }
    
    public BaseActivity getTMActivity() {
        return activity;
    }
    
    public void setIntent(Intent intent) {
	intent.getExtras();
    }
    
    public void handleSafeMessage(Message msg) {
        
    }

    /**
     * Because HashMap accepts null values, a key stored with null also gets defaultObj here, the
     * same as a missing key.
     */
    public Object get(String key, Object defaultObj) {
        Object obj = get(key);
        return (obj != null) ? obj : defaultObj;
    }

    public Intent createIntent() {
        return new Intent();
    }
    
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Does nothing if no handler was set or after onDestroy. Message.obtain takes a message from
     * the platform pool instead of allocating one.
     */
    public void sendMessage(int what, Object obj) {
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = obj;
            handler.sendMessage(msg);
        }
    }
    
    /**
     * Behaves like sendMessage, except that delivery is held back by delayMillis from now.
     */
    protected void sendMessageDelayed(int what, Object obj,long delayMillis) {
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = obj;
            handler.sendMessageDelayed(msg, delayMillis);
        }
    }
    
    protected void onResume() {
        
    }
    
    protected void onPause() {
        
    }
    
    protected void onStop() {
        
    }
    
    protected void onStart() {
        
    }
    
    /**
     * Clearing the handler turns every later sendMessage or sendMessageDelayed call into a no-op.
     */
    protected void onDestroy() {
        handler = null;
    }
    
    /**
     * The navigation menu is built only on the first call and reused after that, with refresh and
     * share hidden. Registering this object as its listener routes its clicks to the
     * on*MenuClicked methods below.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        activity.getMenuInflater().inflate(R.menu.tm_base_actionbar_menu, menu);
        if (null == naviMenu) {
            naviMenu = new TMActionBarNaviMenu(getTMActivity());
            naviMenu.hideMenuItem(TMActionBarNaviMenu.MenuItem.MENU_REFRESH);
            naviMenu.hideMenuItem(TMActionBarNaviMenu.MenuItem.MENU_SHARE);
            naviMenu.setMenuListener(this);
        }
        return true;
    }
    
    public boolean onPrepareOptionsMenu(Menu menu){
        return true;
    }
    
    /**
     * Returns false for ids not handled here so the caller can process them. The overflow case
     * depends on onCreateOptionsMenu having already created naviMenu.
     */
    public boolean onOptionsItemSelected(MenuItem item){
        boolean ret = true;
        switch (item.getItemId()) {
        case android.R.id.home: {
            Log.e("tm_actionbar", "android.R.id.home  clicked");
            //the action bar back button
            finishCurrentView();
            break;
        }
        
        case R.id.menu_item_overflow: {
            naviMenu.show();
            break;
        }
        
        default:
            ret = false;
        }
        return ret;
    }
    
    @Override
    public void onHomeMenuClicked() {
        // The target screen is started before this one finishes, so the new screen takes the
        // current one's place.
        Intent intent = new Intent(activity, VerifyTabActivity.class);
        activity.startActivity(intent);
        finishCurrentView();
    }
    
    @Override
    public void onMessageMenuClicked() {
        Intent intent = new Intent(activity, MyMsgActivity.class);
        activity.startActivity(intent);
        finishCurrentView();
    }
    
    public void onSearchMenuClicked() {
        
    }
    
    @Override
    public void onRefreshMenuClicked() {
        
    }
    
    public void onShareMenuClicked() {
        
    }
    
    public void finishCurrentView() {
        if (activity != null) {
            activity.finish();
        }
    }
    
    /**
     * Records a button click under ctlName with the statistics library.
     */
    protected void clickStatistData(String ctlName) {// 统计
        TBS.Page.ctrlClicked(CT.Button, ctlName); 
    }
    
    protected String getCustomPageNameByModelData(String pageName){
        return pageName;
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    public Handler getHandler() {
        return handler;
    }
}
