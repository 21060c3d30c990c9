/*
 * Renders rows of label/value pairs from the component's "componentList" JSON array inside a
 * ListView sized to fit every row. initView attaches a LabelAdapter once. bindData gives the
 * adapter the array, measures each row to compute a fixed list height, and then refreshes the
 * list. Each row shows a label and either plain text or, for type "images", a grid of images built
 * from a comma-separated URL string.
 */
package com.tmall.mmaster.tower.component;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tmall.mmaster.R;
import com.tmall.mmaster.adapter.ImgGridViewAdapter;
import com.tmall.mmaster.tower.CellView;

import java.util.Arrays;

public class FieldLabelsCellView extends CellView<FieldLabelsComponent> {
	private LabelAdapter adapter;

	@Keep
	public FieldLabelsCellView(Context context) {
		super(context);
	}

	@Override protected View inflateView(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(R.layout.cell_field_labels, parent, false);
	}

	@Override protected void initView(View view) {
		adapter = new LabelAdapter(context);
		ListView listView = (ListView)view.findViewById(R.id.componentListView);
		listView.setFocusable(false);
		listView.setClickable(false);
		listView.setAdapter(adapter);
	}

	@Override protected void bindData() {
		// A missing array gives null items, which the adapter counts as zero rows.
		JSONArray componentList = component.getFields().getJSONArray("componentList");
		adapter.setItems(componentList);
		ListView listView = (ListView)view.findViewById(R.id.componentListView);
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// These rows are built with a null convertView only to be measured; the ListView does
			// not display them.
			View listItem = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED on both axes, so each row reports its natural
			// height whatever the list width.
			listItem.measure(0, 0);
			// Each row adds its measured height, its top and bottom padding and 10 extra pixels;
			// e.g. a 120px row with 8px padding on each side adds 146.
			totalHeight += (listItem.getMeasuredHeight() + listItem.getPaddingBottom()) + listItem.getPaddingTop() + 10;
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds the list's own padding, one divider between each pair of rows and 20 more pixels;
		// e.g. rows totalling 438 with no padding and three rows with 2px dividers give
		// 438+4+20=462. With zero rows the divider term is negative.
		params.height = totalHeight + listView.getPaddingTop() + listView.getPaddingBottom() + (listView.getDividerHeight() * (adapter.getCount() - 1)) + 20;
		listView.setLayoutParams(params);
		// The refresh comes after the height change so that the list rebuilds its rows from the
		// new items.
		adapter.notifyDataSetChanged();
	}

	private static class LabelAdapter extends BaseAdapter {
		private Context context;
		/**
		 * Null until setItems receives an array; getCount then reports zero, so no row is
		 * requested.
		 */
		private JSONArray items;

		public LabelAdapter(Context context) {
			this.context = context;
		}

		public void setItems(JSONArray items) {
			this.items = items;
		}

		@Override public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override public Object getItem(int position) {
			return getItemAt(position);
		}

		public JSONObject getItemAt(int position) {
			return items.getJSONObject(position);
		}

		@Override public long getItemId(int position) {
			return position;
		}

		@Override public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when no convertView is given, and filled on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.cell_field_label_item, parent, false);
			}
			JSONObject item = getItemAt(position);
			String type = item.getString("type");
			String value = item.getString("text");
			((TextView)convertView.findViewById(R.id.itemLabel)).setText(item.getString("label"));
			// A missing "type" is shown as a text row.
			if ("images".equals(type)) {
				convertView.findViewById(R.id.itemText).setVisibility(View.GONE);
				GridView gridView = (GridView)convertView.findViewById(R.id.itemGridView);
				// A new image adapter is created on every call, so a reused row never shows the
				// previous row's images.
				ImgGridViewAdapter adapter = new ImgGridViewAdapter(context);
				gridView.setAdapter(adapter);
				gridView.setFocusable(false);
				gridView.setVisibility(View.VISIBLE);
				// The text is split on commas into one URL per cell, e.g. "a.jpg,b.jpg" gives two
				// images.
				adapter.setList(Arrays.asList(TextUtils.split(value, ",")));
				adapter.notifyDataSetChanged();
			} else {
				// Both branches set the visibility of the grid and the text view explicitly,
				// because a reused row may have been filled as the other type.
				convertView.findViewById(R.id.itemGridView).setVisibility(View.GONE);
				convertView.findViewById(R.id.itemText).setVisibility(View.VISIBLE);
				((TextView)convertView.findViewById(R.id.itemText)).setText(value);
			}
			return convertView;
		}
	}

}
