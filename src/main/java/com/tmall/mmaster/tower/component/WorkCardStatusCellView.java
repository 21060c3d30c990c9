/*
 * Renders a work card status cell by inflating cell_work_card. When binding, it writes the
 * component's "statusDesc" field into the statusDesc text view.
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

public class WorkCardStatusCellView extends CellView<WorkCardStatusComponent> {
	@Keep
	public WorkCardStatusCellView(Context context) {
		super(context);
	}

	@Override protected View inflateView(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(R.layout.cell_work_card, parent, false);
	}

	@Override protected void initView(View view) {

	}

	@Override protected void bindData() {
		// If statusDesc is absent, the text view is left as it is rather than cleared.
		String statusDesc = component.getFields().getString("statusDesc");
		if (statusDesc != null) {
			((TextView)view.findViewById(R.id.statusDesc)).setText(statusDesc);
		}
	}
}
