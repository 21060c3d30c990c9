/*
 * Fallback cell view that ViewCreatorResolver creates when a registered view class cannot be
 * built. It shows a blank View and does nothing on bind or click.
 */
package com.tmall.mmaster.tower.component;

import android.content.Context;
import android.support.annotation.Keep;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tmall.mmaster.tower.CellView;

public class EmptyViewHolder extends CellView {
	@Keep
	public EmptyViewHolder(Context context) {
		super(context);
	}

	@Override protected View inflateView(LayoutInflater inflater, ViewGroup parent) {
		return new View(context, null);
	}

	@Override protected void initView(View view) {

	}

	@Override protected void bindData() {

	}

	@Override public void onClick(View v) {

	}
}
