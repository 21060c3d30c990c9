/*
 * Renders a block title cell by inflating cell_block_title. When binding, it writes the
 * component's "title" field into blockTitleView.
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

public class BlockTitleCellView extends CellView<BlockTitleComponent> {
	@Keep
	public BlockTitleCellView(Context context) {
		super(context);
	}

	@Override protected View inflateView(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(R.layout.cell_block_title, parent, false);
	}

	@Override protected void initView(View view) {

	}

	@Override protected void bindData() {
		// A missing title leaves the text view unchanged rather than clearing it.
		String title = component.getFields().getString("title");
		if (title != null) {
			((TextView)view.findViewById(R.id.blockTitleView)).setText(title);
		}
	}
}
