/*
 * Activity that shows a stop-download confirmation over its own layout and finishes after either
 * button is pressed. Confirming first starts MMasterDownloadService with downloadType 2. Declining
 * only dismisses the dialog and finishes.
 */
package com.tmall.mmaster.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.tmall.mmaster.R;
import com.tmall.mmaster.service.MMasterDownloadService;
import com.tmall.mmaster.util.LogUtils;

public class FloatDialogActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_float_dialog);
	    init();
	}
	
	private void init(){
		stopDownloadDialog();
	}
	
	//关闭下载对话框
	private void stopDownloadDialog(){
		String msg = "";
		msg = getString(R.string.download_stop_msg);
		DialogInterface.OnClickListener okstopListener =
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							Intent intent = new Intent();
							intent.setClass(FloatDialogActivity.this, MMasterDownloadService.class);
							intent.putExtra("downloadType", 2);
							startService(intent);
							dialog.dismiss();
							// If startService throws, dismiss and finish are skipped, the error is
							// logged and the dialog stays up.
							finish();
						} catch (Exception e) {
							LogUtils.log(getClass().getName(), "", e);
						}
					}
		};
		
		DialogInterface.OnClickListener notStopListener=
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
		};
		new AlertDialog.Builder(this).setTitle(R.string.download_md_dialog_title)
				.setMessage(msg)
				.setPositiveButton(R.string.download_stop_sure, okstopListener)
				.setNegativeButton(R.string.download_stop_cancel, notStopListener)
				.show();
	}
}
