/*
 * Renders the verify button cell and submits the verification. inflateView picks the layout from
 * the component's "type" field, initView wires the click handler when the button exists, and
 * bindData sets its label. On click, the handler reads the engine's collected data and requires an
 * identify code and at least one picture URL. It then builds an MsfVerifiedTaskRequest and runs
 * VerifyTask. VerifyTask sends the request as a POST in the background and then shows a dialog for
 * success, for result code "311" or for any other failure.
 */
package com.tmall.mmaster.tower.component;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.tmall.mmaster.R;
import com.tmall.mmaster.device.session.SessionManager2;
import com.tmall.mmaster.activity.LoginActivity;
import com.tmall.mmaster.application.MasterApplication;
import com.tmall.mmaster.net.dto.ResultSdk;
import com.tmall.mmaster.net.request.MsfVerifiedTaskRequest;
import com.tmall.mmaster.tower.CellView;
import com.tmall.mmaster.util.LogUtils;
import com.tmall.mmaster.widget.DialogUtils;

import java.util.List;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

public class ButtonCellView extends CellView<ButtonComponent> {
	private Button verifyButton;

	@Keep
	public ButtonCellView(Context context) {
		super(context);
	}

	@Override protected View inflateView(LayoutInflater inflater, ViewGroup parent) {
		// Only type "identify" gets the button layout; other or missing types get an empty view.
		if ("identify".equals(component.getFields().getString("type")))
			return inflater.inflate(R.layout.cell_button, parent, false);
		// A plain View with no id has no verifyButton, so initView and bindData skip their button
		// work for it.
		return new View(context);
	}

	@Override protected void initView(View view) {
		verifyButton = ((Button)view.findViewById(R.id.verifyButton));
		if (verifyButton != null)
			verifyButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					// Reads the keys that IdentifyCodeComponent and UploadComponent write in their
					// collectData overrides.
					JSONObject data = component.getEngine().collectData();
					String identifyCode = data.getString("identifyCode");
					// isEmpty covers both a null code, which stays null until the input is edited,
					// and an empty string; either case stops the submit with an alert.
					if (TextUtils.isEmpty(identifyCode)) {
						DialogUtils.showAlertDialog(context, "请输入核销码");
						return;
					}
					// The list is read as a raw List with no element check; a missing key or an
					// empty list stops the submit with an alert.
					List<String> urls = data.getObject("pictureUrls", List.class);
					if (urls == null || urls.size() == 0) {
						DialogUtils.showAlertDialog(context, "请上传施工图");
						return;
					}
					MsfVerifiedTaskRequest request = new MsfVerifiedTaskRequest();
					request.setAccessToken(SessionManager2.getAccessToken(context));
					// The task id comes from the engine's own data, not the collected values;
					// Long.valueOf throws NumberFormatException if it is missing or not numeric.
					request.setTaskId(Long.valueOf(component.getEngine().getData().getString("taskId")));
					request.setIdentifyCode(identifyCode);
					// Picture URLs are sent as one comma-joined string, e.g. [a.jpg, b.jpg]
					// becomes "a.jpg,b.jpg".
					request.setPictureUrls(TextUtils.join(",", urls));
					// The request runs in the background, and the result comes back on the UI
					// thread for the dialog.
					new VerifyTask().execute(new MsfVerifiedTaskRequest[]{request});
				}
			});
	}

	@Override protected void bindData() {
		if (verifyButton != null)
			verifyButton.setText("核销");
	}

	/**
	 * Raw AsyncTask: doInBackground casts its params back to a request array and onPostExecute
	 * casts the result to ResultSdk<String>, so execute must be given MsfVerifiedTaskRequest
	 * objects.
	 */
	private class VerifyTask extends AsyncTask {
		/**
		 * Set in verify so that showResult, which runs later on the UI thread, can record which
		 * task was done.
		 */
		private long taskId;

		@Override
		protected Object doInBackground(Object[] params) {
			return verify((MsfVerifiedTaskRequest[])params);
		}

		@Override
		protected void onPostExecute(Object o) {
			showResult((ResultSdk<String>)o);
		}

		protected ResultSdk<String> verify(MsfVerifiedTaskRequest... requests) {
			MsfVerifiedTaskRequest request = requests[0];
			taskId = request.getTaskId();
			// syncRequest blocks until the response arrives, which is why verify is called only
			// from doInBackground.
			MtopResponse response = MasterApplication.getMtopBuilder(request).reqMethod(MethodEnum.POST).syncRequest();
			ResultSdk<String> result = new ResultSdk<>();
			// On API failure, syncRet copies the response's error into the result so that
			// showResult can read its code and message.
			if (response.isApiSuccess()) {
				result.markSuccess();
			} else {
				result.syncRet(response);
			}
			LogUtils.log("VerifyButton", "mtopx verify= " + request.toString());
			LogUtils.log("VerifyButton", "mtopx verify=" + response.toString());
			return result;
		}

		/**
		 * Runs from onPostExecute on the UI thread, so it can show dialogs and finish the
		 * activity.
		 */
		protected void showResult(ResultSdk<String> result) {
			if (result.isSuccess()) {
				// On success, the finished task id is stored in the application as a bundle under
				// "doneTaskId", and the screen closes once the dialog is confirmed.
				Bundle bundle = new Bundle();
				bundle.putLong("doneTaskId", taskId);
				MasterApplication.getInstance().setTaskBundle(bundle);
				DialogUtils.showAlertDialog(context, "核销成功", "确定", new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						((Activity)context).finish();
					}
				});
			} else if (result.is("311")) {
				// For code "311", confirming the dialog opens LoginActivity while the current
				// screen stays open.
				DialogUtils.showAlertDialog(context, result.getErrorMessage(), "确定", new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
						dialog.dismiss();
					}
				});
			} else {
				// Any other failure only shows the error message.
				DialogUtils.showAlertDialog(context, result.getErrorMessage());
			}
		}
	}

}
