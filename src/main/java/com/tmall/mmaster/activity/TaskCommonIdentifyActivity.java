/*
 * Shows the identify details of one work order. onCreate reads taskId and the stored user, then
 * LoadIdentifyTask queries the identify detail with the access token off the UI thread. Back on
 * the UI thread, it hides the progress bar, gives TowerEngine a data object holding the task id
 * and renders the returned JSON into content_layout. Query failures and render exceptions (the
 * latter also logged) open an alert that finishes the activity; unlike the detail screen, there is
 * no refresh button.
 */
package com.tmall.mmaster.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tmall.mmaster.R;
import com.tmall.mmaster.device.session.SessionManager2;
import com.tmall.mmaster.net.dto.MsfUserDTO;
import com.tmall.mmaster.net.dto.ResultSdk;
import com.tmall.mmaster.net.model.MsfWorkCardService;
import com.tmall.mmaster.tower.TowerEngine;
import com.tmall.mmaster.util.LogUtils;
import com.tmall.mmaster.widget.DialogUtils;

/**
 * 服务工单详情页面
 */
public class TaskCommonIdentifyActivity extends TaskBaseActivity {

    private static final String TAG = TaskCommonIdentifyActivity.class.getSimpleName();

    private Long mTaskId;
    private MsfUserDTO mUserDTO;
    /**
     * Hides the inherited typeface field; onCreate fills it again so initTitleView applies the
     * font through this one.
     */
    private Typeface typeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_common_task);
        UTPageName = "CommonTaskIdentifyPage";
        typeface = LogUtils.loadIconFont(this);
        mUserDTO = SessionManager2.loadUserData(this);
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("taskId")) {
                // mTaskId stays null without the extra; 0 is used only when the extra holds
                // another type.
                mTaskId = intent.getLongExtra("taskId", 0L);
            }
        }
        initTitleView();
        initBodyView();
    }

    private void initBodyView() {
        showProgressBar();
        // Each call starts a new task; here only onCreate calls it.
        new LoadIdentifyTask().execute();
    }

    private void initTitleView() {
        Button btn = (Button)findViewById(R.id.btnBack);
        btn.setTypeface(typeface);
        btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				exit();
			}
        });
        btn.setVisibility(View.VISIBLE);

        TextView txt = (TextView)findViewById(R.id.txvTitle);
        txt.setText("工单详情");
    }

    private void exit() {
      back();
    }

    private class LoadIdentifyTask extends AsyncTask<Void, Void, ResultSdk<JSONObject>> {

        @Override
        protected ResultSdk<JSONObject> doInBackground(Void... params) {
            return fetchIdentify(params);
        }

        protected ResultSdk<JSONObject> fetchIdentify(Void... params) {
            // Uses the user loaded in onCreate and mTaskId as read from the intent.
            return MsfWorkCardService.getInstance().queryIdentifyDetail(mUserDTO.getAccessToken(), mTaskId);
        }

        @Override
        protected void onPostExecute(final ResultSdk<JSONObject> result) {
            renderIdentify(result);
        }

        protected void renderIdentify(final ResultSdk<JSONObject> result) {
            hideProgressBar();
            if (result.isSuccess()) {
                TowerEngine engine = new TowerEngine(TaskCommonIdentifyActivity.this, findViewById(R.id.content_layout));
                try {
                    // setData comes before render and carries the task id as a string: taskId 42
                    // gives {"taskId":"42"}, and a missing id gives "null" through String.valueOf.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("taskId", String.valueOf(mTaskId));
                    engine.setData(jsonObject);
                    engine.render(result.getObject());
                } catch (Exception e) {
                    LogUtils.log(TAG, "tower render exception", e);
                    showErrorDialog("很抱歉，该工单遇到了问题，无法查看");
                }
            } else {
                showErrorDialog(result.getErrorMessage());
            }
        }

        /**
         * Finishes the activity when its single button is pressed, so every error ends this
         * screen.
         */
        private void showErrorDialog(String message) {
            DialogUtils.showAlertDialog(TaskCommonIdentifyActivity.this, message, "确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    finish();
                }
            });
        }

    }
}
