/*
 * Lets a user request the identify code again by entering a receiver mobile number and an optional
 * order id. onCreate builds the title bar and finds the two inputs. resend checks them and calls
 * MsfResendCodeService, then reports the outcome in a dialog; for result code "401" it instead
 * reveals the resend_text notice.
 */
package com.tmall.mmaster.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tmall.mmaster.R;
import com.tmall.mmaster.net.dto.ResultSdk;
import com.tmall.mmaster.net.model.MsfResendCodeService;
import com.tmall.mmaster.widget.DialogUtils;

public class Resend10IdentifyCodeActivity extends BaseActivity {

	//就是class的名字
	private static final String TAG = Resend10IdentifyCodeActivity.class.getSimpleName();

	private EditText mobileInput;
	private EditText orderIdInput;

	private Typeface typeface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_resend_10);

		UTPageName="Resend10IdentifyCodePage";

		typeface = Typeface.createFromAsset(getAssets(),"tae_sdk_plugins/msficonfont.ttf");

		//初始化view
		initTitleView();

		orderIdInput= (EditText) findViewById(R.id.resend_orderid);
		mobileInput= (EditText) findViewById(R.id.resend_mobile);
	}

	private void initTitleView(){
		//back
		Button back = (Button) findViewById(R.id.bt_left);
		back.setVisibility(View.VISIBLE);
		back.setTypeface(typeface);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		//title
		TextView title = (TextView) findViewById(R.id.tv_title_header);
		title.setText(R.string.resend_10_identify_code);
	}

	/**
	 * The mobile is required, and its trimmed text must parse as a Long, which is passed as
	 * busiTime. An empty order id is sent as null rather than rejected, while non-numeric text in
	 * either field shows a toast and stops.
	 */
	public void resend(View view){
		String mobile=mobileInput.getText().toString().trim();
		if(TextUtils.isEmpty(mobile)){
			DialogUtils.showToast(this, "收货人手机号码不能为空");
			return;
		}

		Long orderId ;
		Long busiTime ;
		try{
			busiTime=Long.valueOf(mobile);
		}catch(Exception e){
			DialogUtils.showToast(this, "请输入合法的手机号");
			return;
		}
		try{
			String str=orderIdInput.getText().toString().trim();
			if(TextUtils.isEmpty(str))
				orderId=null;
			else {
				orderId = Long.valueOf(str);
			}

		}catch(Exception e){
			DialogUtils.showToast(this, "请输入合法的订单号");
			return;
		}
		// The tapped view is disabled for the duration of the service call and re-enabled
		// afterward, whatever the result.
		view.setEnabled(false);
		ResultSdk resultSdk = MsfResendCodeService.getInstance().resendIdentifyCode(busiTime, orderId);
		view.setEnabled(true);

		// Three outcomes: success shows a dialog, "401" reveals the text hidden in the layout, and
		// any other failure shows the server's error message.
		if(resultSdk.isSuccess()){
			DialogUtils.showAlertDialog(this, "发送成功");
		}else if(resultSdk.is("401")){
			//提示无订单的文字
			findViewById(R.id.resend_text).setVisibility(View.VISIBLE);
		}else{
			DialogUtils.showAlertDialog(this, resultSdk.getErrorMessage());
		}

	}
}
