/*
 * Shows a grid of image thumbnails from URL strings. Tapping a thumbnail opens ImgActivity with
 * that image's URL in the "url" extra. setList copies the URLs into the adapter's own list.
 */
package com.tmall.mmaster.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tmall.mmaster.R;
import com.tmall.mmaster.dialog.ImgActivity;
import com.tmall.mmaster.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

public class ImgGridViewAdapter extends BaseAdapter {

	private List<String> list = new ArrayList<String>();

	private Context context;

	public ImgGridViewAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Clears the list and copies the new URLs into it, so later changes to mList do not affect the
	 * grid; the caller must request a refresh.
	 */
	public void setList(List<String> mList) {
		if (list != null) {
			list.clear();
		}
		list.addAll(mList);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A view is inflated only when none is recycled; image and click handler are bound for
		// each position.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.upload_img_item, parent, false);
		}
		SimpleDraweeView imgView = (SimpleDraweeView) convertView
				.findViewById(R.id.upload_img_item_icon);
		// Thumbnails are loaded through NetUtils.getImageUri at size 100.
		imgView.setImageURI(NetUtils
				.getImageUri(getItem(position), 100));

		/** 图片缩略图，点击弹出原图 */
		convertView.findViewById(R.id.upload_img_item_icon_container)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, ImgActivity.class);
						i.putExtra("url", getItem(position));
						context.startActivity(i);
					}
				});

		return convertView;
	}
}
