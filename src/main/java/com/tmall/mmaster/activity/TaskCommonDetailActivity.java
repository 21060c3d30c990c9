/*
 * Shows one service work order. onCreate reads taskId from the intent and the stored user, then
 * initBodyView shows a progress bar and starts LoadDetailTask. The task queries the work card with
 * the user's access token off the UI thread. Back on the UI thread, it hides the progress bar and
 * lets TowerEngine render the returned JSON into content_layout. A failed query or a rendering
 * exception opens an alert whose button finishes the activity, and the refresh button repeats the
 * whole load.
 */
package com.tmall.mmaster.activity;

import android.content.DialogInterface;
import android.content.Intent;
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
import com.tmall.mmaster.widget.DialogUtils;

/**
 * 服务工单详情页面
 */
public class TaskCommonDetailActivity extends TaskBaseActivity {

    private static final String TAG = TaskCommonDetailActivity.class.getSimpleName();

    private Long mTaskId;
    private MsfUserDTO mUserDTO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, which Android requires for window features.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_common_task);
        UTPageName = "CommonTaskDetailPage";
        mUserDTO = SessionManager2.loadUserData(this);
        Intent intent = getIntent();
        if (intent != null) {
            // mTaskId stays null when the extra is missing; 0 is used only when the extra exists
            // with another type.
            if (intent.hasExtra("taskId")) {
                mTaskId = intent.getLongExtra("taskId", 0L);
            }
        }
        initTitleView();
        initBodyView();
    }

    private void initBodyView() {
        showProgressBar();
        new LoadDetailTask().execute();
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

        // The same local is reused for the refresh button, which reruns initBodyView and so starts
        // a new task on each tap.
        btn = (Button)findViewById(R.id.btnRefresh);
        btn.setTypeface(typeface);
        btn.setText(R.string.icon_shuaxin);
        btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                initBodyView();
			}
        });
        btn.setVisibility(View.VISIBLE);
        TextView txt = (TextView)findViewById(R.id.txvTitle);
        txt.setText("服务详情");
    }

    private void exit() {
      back();
    }

    private class LoadDetailTask extends AsyncTask<Void, Void, ResultSdk<JSONObject>> {

        @Override
        protected ResultSdk<JSONObject> doInBackground(Void... params) {
            return fetchDetail(params);
        }

        protected ResultSdk<JSONObject> fetchDetail(Void... params) {
            // Reads the mUserDTO loaded in onCreate; the result, success or not, goes to
            // onPostExecute.
            return MsfWorkCardService.getInstance().queryWorkCard(mUserDTO.getAccessToken(), mTaskId);
        }

        @Override
        protected void onPostExecute(final ResultSdk<JSONObject> result) {
            renderDetail(result);
        }

        /**
         * Hides the progress bar first so it disappears on every outcome; success renders the work
         * card JSON, and an exception from render is replaced by a fixed message saying the order
         * has a problem and can't be viewed.
         */
        protected void renderDetail(final ResultSdk<JSONObject> result) {
            hideProgressBar();
            if (result.isSuccess()) {
                TowerEngine engine = new TowerEngine(TaskCommonDetailActivity.this, findViewById(R.id.content_layout));
                try {
                    engine.render(result.getObject());
                } catch (Exception e) {
                    showErrorDialog("很抱歉，该工单遇到了问题，无法查看");
                }
            } else {
                showErrorDialog(result.getErrorMessage());
            }
        }

        /**
         * The alert's only button dismisses it and finishes the activity, so any load error ends
         * this screen.
         */
        private void showErrorDialog(String message) {
            DialogUtils.showAlertDialog(TaskCommonDetailActivity.this, message, "确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    finish();
                }
            });
        }

    }
}
