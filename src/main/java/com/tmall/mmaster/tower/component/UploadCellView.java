/*
 * Connects the upload cell to an UploadCellViewFragment that the hosting activity already holds.
 * initView finds the fragment by R.id.fragment and hands it this cell's UploadComponent; binding
 * does nothing.
 */
package com.tmall.mmaster.tower.component;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tmall.mmaster.R;
import com.tmall.mmaster.activity.BaseActivity;
import com.tmall.mmaster.tower.CellView;

public class UploadCellView extends CellView<UploadComponent> {
	@Keep
	public UploadCellView(Context context) {
		super(context);
	}

	@Override protected View inflateView(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(R.layout.cell_upload, parent, false);
	}

	@Override protected void initView(View view) {
		// The context must be a BaseActivity and the fragment must already be attached, or the
		// cast or the setUploadComponent call fails.
		FragmentManager manager = ((BaseActivity)context).getSupportFragmentManager();
		UploadCellViewFragment fragment = (UploadCellViewFragment)manager.findFragmentById(R.id.fragment);
		fragment.setUploadComponent(component);
	}

	@Override protected void bindData() {

	}
}
