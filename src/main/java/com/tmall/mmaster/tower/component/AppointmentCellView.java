/*
 * Renders an appointment cell by inflating cell_appointment without attaching it to the parent.
 * When binding, it copies the component's "appointTimeStr" field into appointTimeStrView.
 */
package com.tmall.mmaster.tower.component;

import android.content.Context;
import android.support.annotation.Keep;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tmall.mmaster.R;
import com.tmall.mmaster.tower.CellView;

public class AppointmentCellView extends CellView<AppointmentComponent> {
	@Keep
	public AppointmentCellView(Context context) {
		super(context);
	}

	@Override protected View inflateView(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(R.layout.cell_appointment, parent, false);
	}

	@Override protected void initView(View view) {

	}

	@Override protected void bindData() {
		// If the field is absent, the text view keeps whatever text it already has instead of
		// being cleared.
		String appointTimeStr = component.getFields().getString("appointTimeStr");
		if (appointTimeStr != null) {
			((TextView)view.findViewById(R.id.appointTimeStrView)).setText(appointTimeStr);
		}
	}
}
