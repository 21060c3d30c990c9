/*
 * Renders an order item cell. When binding, it loads the "imgUrl" field into the item image
 * through NetUtils and fills the title, SKU description and price text views, skipping any field
 * that is null.
 */
package com.tmall.mmaster.tower.component;

import android.content.Context;
import android.support.annotation.Keep;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tmall.mmaster.R;
import com.tmall.mmaster.tower.CellView;
import com.tmall.mmaster.util.NetUtils;

public class OrderItemCellView extends CellView<OrderItemComponent> {
	@Keep
	public OrderItemCellView(Context context) {
		super(context);
	}

	@Override protected View inflateView(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(R.layout.cell_order_item, parent, false);
	}

	@Override protected void initView(View view) {

	}

	@Override protected void bindData() {
		String imgUrl = component.getFields().getString("imgUrl");
		if (imgUrl != null) {
			((SimpleDraweeView)view.findViewById(R.id.itemImg)).setImageURI(NetUtils.getImageUri(imgUrl, 100));
		}
		bindText(R.id.itemTitle, component.getFields().getString("title"));
		bindText(R.id.itemSkuDesc, component.getFields().getString("skuDesc"));
		bindText(R.id.itemPrice, component.getFields().getString("price"));
	}

	/**
	 * Skips the update when the text is null or the layout has no view with that id, so a missing
	 * field leaves the view as it was.
	 */
	private void bindText(int viewId, String text) {
		if (text != null) {
			TextView textView = (TextView)view.findViewById(viewId);
			if (textView != null) {
				textView.setText(text);
			}
		}
	}
}
