/*
 * Menu for local services in which three rows each open TMCommonWebViewActivity with a fixed URL
 * and a "preWebViewTitle", to publish services, manage services or manage orders. A progress bar
 * is shown before each launch and hidden again in onResume when the user comes back.
 * onActivityResult also handles a scanner result, and logoutTaobao logs out and moves to
 * VerifyTabActivity.
 */
package com.tmall.mmaster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.taobao.login4android.Login;
import com.tmall.mmaster.R;
import com.tmall.mmaster.common.location.TMLocation;
import com.tmall.mmaster.mtop.MsfUserDTO;
import com.tmall.mmaster.webview.TMCommonWebViewActivity;

/**
 * 本地服务管理界面
 */
public class LocalServiceActivity extends BaseActivity {
	private final String TAG = VerifyextActivity.class.getSimpleName();

	private MsfUserDTO userDTO;

	public static final int IMAGECAPTURE = 10008;
	private final int CAMERARS = 100;
	private final int PRCAMERARS = 10001;
	private final int PRIDENTIFY = 10002;
	private final int IMAGEVIEW = 10006;
	private static final int SCANNIN_GREQUEST_CODE = 50001;


	private int num = 0;

	private EditText order_et = null;
	private EditText mobile_et = null;
	private View showscannerlayout = null;
	private Handler mHandler;
	private TMLocation tlocation;
	private double mLatitude;
	private double mLongitude;
	private Long shmobile;
	private Long orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_local_service);
		initProgressDialog();
		initHandler();
		initTitleView();
		initBodyView();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Hides the progress bar shown by publishService, manageOrder, managerService or
		// logoutTaobao once this screen is visible again.
		hideProgressBar();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
			}
		};
	}

	private void verifyOk() {

	}
	
	

	/**
	 * 渲染顶部
	 */
	private void initTitleView() {
		Button mTitleView = (Button) findViewById(R.id.local_service_back);
		mTitleView.setVisibility(View.VISIBLE);
		mTitleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back();
			}
		});

		((TextView) findViewById(R.id.local_service_top_title))
				.setText(R.string.my_service_title);
	}

	/**
	 * 渲染编辑内容
	 */
	private void initBodyView() {
		// Each row forwards its clicked view to one of the public launch methods below.
		findViewById(R.id.publish_service_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				publishService(arg0);
			}
		});
		findViewById(R.id.manage_service_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				managerService(arg0);
			}
		});
		
		findViewById(R.id.mange_order_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				manageOrder(arg0);
			}
		});

	}

	@Override
	public void backRun() {
	}
	
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the scanner request code is handled, and only when it returns RESULT_OK; its
		// "result" string goes into the order field.
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				order_et.setText(bundle.getString("result"));
				hideProgressBar();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows progress, then opens the publish page; the web activity reads the title from
	 * "preWebViewTitle" and the address from "url".
	 */
	public void publishService(View view){
		showProgressBar();
		Intent fkzj = new Intent(LocalServiceActivity.this,TMCommonWebViewActivity.class);
		fkzj.putExtra("preWebViewTitle", "发布服务");
		fkzj.putExtra("url", "http://h5.shop.example/cm/life/index.html?categoryId=124694022&channel=msf");
		startActivity(fkzj);
	}
	

	/**
	 * Same flow as publishService, for the order list page.
	 */
	public void manageOrder(View view) {
		showProgressBar();
		Intent fkzjActivity = new Intent(LocalServiceActivity.this,TMCommonWebViewActivity.class);
		fkzjActivity.putExtra("preWebViewTitle", "订单管理");
		fkzjActivity.putExtra("url", "http://h5.shop.example/txp/tm/list.html");
		startActivity(fkzjActivity);
	}
	
	/**
	 * Same flow as publishService, for the service list page.
	 */
	public void managerService(View view) {
		showProgressBar();
		Intent fkzjActivity = new Intent(LocalServiceActivity.this,TMCommonWebViewActivity.class);
		fkzjActivity.putExtra("preWebViewTitle", "管理服务");
		fkzjActivity.putExtra("url", "http://h5.shop.example/cm/life/list.html");
		startActivity(fkzjActivity);
	}

	/**
	 * 退出登录
	 * 
	 * @param view
	 */
	public void logoutTaobao(View view) {
		// After logging out the user is sent to VerifyTabActivity, and this activity is not finished.
		showProgressBar();
		// The progress bar shown here is cleared by onResume if the user later returns to this
		// screen.
		Login.logout();
		Intent intent = new Intent(this, VerifyTabActivity.class);
		startActivity(intent);

	}

}
