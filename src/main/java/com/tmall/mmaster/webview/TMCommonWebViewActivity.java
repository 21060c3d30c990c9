/*
 * Hosts a web page whose TMWebView is owned by TMCommonWebViewModel. The activity forwards the
 * back key, activity results and menu actions to that view. If no network is connected at
 * creation, it shows an empty-state loading view instead of loading, and refresh retries later.
 * The action bar home button uses a timed handler: one press goes back in web history, or
 * finishes, after 500 ms. A second press inside that window cancels this and reveals the close
 * menu item. The overflow item opens TMActionBarNaviMenu, whose callbacks switch to the message or
 * home screen and finish this one.
 */
package com.tmall.mmaster.webview;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.tmall.mmaster.R;
import com.tmall.mmaster.activity.BaseActivity;
import com.tmall.mmaster.activity.MyMsgActivity;
import com.tmall.mmaster.activity.VerifyTabActivity;
import com.tmall.mmaster.mui.TMActionBarNaviMenu;
import com.tmall.mmaster.mui.component.loadingview.TMFlexibleLoadingView;

public class TMCommonWebViewActivity extends BaseActivity implements
		TMActionBarNaviMenu.MenuClickListener {
	/**
	 * Always a TMCommonWebViewModel, created in createModelDelegate; every cast in this class
	 * relies on that.
	 */
	private TMModel model;
	/**
	 * Assigned only when onCreate finds no network. Whether it is shown decides if home finishes
	 * directly and if refresh does a full load or a reload.
	 */
	protected TMFlexibleLoadingView mLoadingView; // 页面异时展示
	protected TMActionBarNaviMenu mNaviMenu;
	private ActionBar androidActionBar;
	private Menu mMenu;
	/**
	 * Zero means no home press is pending; otherwise it holds the time of the first press.
	 */
	private long mLastClickBackTime = 0; // 上一次点击back键时间

	/**
	 * When non-empty, finish() suppresses the closing transition.
	 */
	String preWebTitle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// If reading the extra throws, finish() is requested but the rest of onCreate still runs.
		try {
			preWebTitle = getIntent().getStringExtra("preWebViewTitle");
		} catch (Exception e) {
			finish();
		}
		// The theme is set before super.onCreate and setContentView so it applies to the window
		// and the inflated layout.
		setTheme(R.style.TmallBaseTheme);
		super.onCreate(savedInstanceState);
		initAndoridActionBar();
		// The caller receives RESULT_OK however this screen ends.
		setResult(RESULT_OK);
		setContentView(com.tmall.mmaster.R.layout.tm_activity_common_webview);
		// The model exists before the network check, but its web view stays null until load()
		// runs. That is why the callbacks below null-check getWebView().
		createModelDelegate();
		boolean networkAvailable = isNetworkAvailable(this);
		if (!networkAvailable) {
			mLoadingView = (TMFlexibleLoadingView) this
					.findViewById(R.id.loading_view);
			// Offline path: model.load() is skipped, so the web view stays null until a refresh
			// succeeds.
			mLoadingView.showEmptyView(getResources().getString(
					R.string.tm_webview_network_failed));
		} else {
			((TMCommonWebViewModel) model).load();
		}
	}

	public void createModelDelegate() {
		this.model = new TMCommonWebViewModel(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.mNaviMenu = null;
		this.mMenu = null;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	protected boolean handleMessageDelegate(int what, Object obj) {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Forwarded only once load() has set up the web view; otherwise the result is dropped.
		if (model != null && ((TMCommonWebViewModel) model).getWebView() != null) {
			((TMCommonWebViewModel) model).getWebView().onActivityResult(requestCode, resultCode,
					intent);
		}
	}

	/**
	 * 返回键优先交给网页后退
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key is consumed only when the web view reports it went back in its history;
			// otherwise the default handling, normally finish, applies.
			if (model != null && ((TMCommonWebViewModel) model).getWebView() != null
					&& ((TMCommonWebViewModel) model).getWebView().handlerGoBack()) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private final int MSG_BACK = 1000;
	private final int MSG_SHOW_CLOSE = 1001;
	/**
	 * Handles both timed steps of the home button: MSG_BACK goes back or finishes, and
	 * MSG_SHOW_CLOSE reveals the close item.
	 */
	private Handler mBackHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_BACK:
				if (model != null) {
					TMWebView webView = ((TMCommonWebViewModel) model).getWebView();
					if (webView != null) {
						// With no web history left, the activity closes.
						if (!(webView.handlerGoBack()))
							finish();
					}
				}
				// Reset so the next home press starts a new sequence.
				mLastClickBackTime = 0;
				break;

			// Falls through into default, which only breaks.
			case MSG_SHOW_CLOSE:
				showCloseMenu();

			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * show close menu
	 * 
	 */
	private void showCloseMenu() {
		// mMenu is null before onCreateOptionsMenu runs and after onDestroy, in which case nothing
		// is shown.
		if (mMenu != null) {
			MenuItem closeMenu = mMenu.findItem(R.id.menu_item_close);
			closeMenu.setVisible(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate menu resource file.
		getMenuInflater().inflate(R.menu.menu_webview, menu);
		mMenu = menu;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// A visible loading view means no page was loaded, so there is no history to go back
			// through.
			if (mLoadingView != null && mLoadingView.isShown()) {
				finish();
			} else {
				onBackMenuClicked();
			}
		} else if (id == R.id.menu_item_close) {
			this.finish();
		} else if (id == R.id.menu_item_overflow) {
			if (mNaviMenu == null) {
				mNaviMenu = new TMActionBarNaviMenu(this);
				mNaviMenu.setMenuListener(this);
			}
			mNaviMenu.show();
		} else {
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * Trace: a first press at t=0 stores the time and schedules MSG_BACK for t=500. A second press
	 * at t=300 is within 2000 ms, so it cancels MSG_BACK, shows the close item and resets. A press
	 * at t=700 finds the time already reset by MSG_BACK and starts over.
	 */
	private void onBackMenuClicked() {
		if (mLastClickBackTime == 0) {
			mLastClickBackTime = System.currentTimeMillis();
			mBackHandler.sendEmptyMessageDelayed(MSG_BACK, 500);
		} else {
			long clickBackTime = System.currentTimeMillis();
			if (clickBackTime - mLastClickBackTime <= 2000) {
				mBackHandler.removeMessages(MSG_BACK);
				mBackHandler.sendEmptyMessage(MSG_SHOW_CLOSE);
				mLastClickBackTime = 0;
			}
		}
	}

	@Override
	public void onRefreshMenuClicked() {
		// Offline: only a toast is shown; the page state is left as it is.
		boolean networkAvailable = isNetworkAvailable(this);
		if (!networkAvailable) {
			String failed_hint = getResources().getString(R.string.tm_webview_refresh_failed);
			Toast.makeText(getApplicationContext(), failed_hint, Toast.LENGTH_SHORT).show();
		} else {
			// The loading view being visible means load() never ran, so a full load is needed
			// instead of reload().
			if (mLoadingView != null && mLoadingView.isShown()) {
				// 网络异常时视图
				mLoadingView.dismiss();
				((TMCommonWebViewModel) model).load();
			} else {
				((TMCommonWebViewModel) model).getWebView().reload();
			}
		}
	}

	private void onStartToShare1(TMWebView webView) {
		// The injected script reads the content of the meta tag named share-intro, using '$' when
		// it is absent or empty. It passes the value as URL-encoded JSON inside a string given to
		// window.prompt.
		webView.loadUrl(String
				.format("javascript:var a=document.querySelector('meta[name=%s]'),b='$';if(a){b=a.getAttribute('content')||'$';}window.prompt('js-appcall.html?Window.getMeta:'+encodeURIComponent(JSON.stringify([b]))+':null:null')",
						"share-intro"));
	}

	private void onStartToShare2(TMWebView webView) {
	}

	private void commitStaShareAction(int hashCode, String url) {
	}

	private String getShareUrl(String url) {
		return url;
	}

	public void onShareMenuClicked() {
	}

	@Override
	public void onMessageMenuClicked() {
		// Opening messages replaces this screen rather than stacking on it.
		Intent intent = new Intent(this, MyMsgActivity.class);
		this.startActivity(intent);
		this.finish();
	}

	public void onSearchMenuClicked() {
	}

	@Override
	public void onHomeMenuClicked() {
		Intent intent = new Intent(this, VerifyTabActivity.class);
		this.startActivity(intent);
		this.finish();
	}

	@Override
	public void finish() {
		super.finish();
		// The transition is turned off only when the page was opened with a previous web title.
		if (!TextUtils.isEmpty(preWebTitle)) {
			overridePendingTransition(0, 0);
		}
	}

	/**
	 * True if any network listed by getAllNetworkInfo is CONNECTED; false when the service or the
	 * list is null.
	 */
	private boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Called before setContentView; any exception is printed and ignored, and the logo is replaced
	 * with a transparent drawable.
	 */
	public void initAndoridActionBar() {
		try {
			androidActionBar = getActionBar();
			if (this.androidActionBar != null) {
				androidActionBar.setDisplayShowTitleEnabled(true);
				androidActionBar.setDisplayHomeAsUpEnabled(true);
				androidActionBar.setHomeButtonEnabled(true);
				androidActionBar.setDisplayShowHomeEnabled(true);
				androidActionBar.setDisplayUseLogoEnabled(true);
				androidActionBar.setLogo(R.drawable.transparent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
