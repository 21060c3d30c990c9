/*
 * Lists single messages, each with an icon, title, time, content text and a "more detail" link
 * whose colour shows whether it has been read. The incoming list is copied into the adapter's own
 * list, and setData replaces that copy. Each bind attaches a fresh click listener tied to that
 * row's message. A click marks the message read in MessageStore and, if the message has an order
 * id, opens a web view of that order; otherwise it shows a toast.
 */
package com.tmall.mmaster.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.taobao.login4android.Login;
import com.tmall.mmaster.R;
import com.tmall.mmaster.model.MessageItem;
import com.tmall.mmaster.common.db.MessageStore;
import com.tmall.mmaster.webview.TMCommonWebViewActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyMsgDetailListAdapter extends BaseAdapter {

	private static final String TAG = "MyMsgDetailListAdapter";

	//one day time
	private static final int ONE_DATE_TIME = 1 * 24 * 60 * 60 * 1000;

	private float unreadTextSize = 16;
	private float maxUnreadTextSize = 66;

	private Context context;
	private List<MessageItem> categoryInfos;

	public MyMsgDetailListAdapter(Context context, List<MessageItem> categoryInfos) {
		this.context = context;
		// Copying keeps setData's clear() from emptying the caller's list; a null argument fails
		// here in addAll.
		this.categoryInfos = new ArrayList<MessageItem>();
		this.categoryInfos.addAll(categoryInfos);

		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Holds scaledDensity, not a size; in this adapter it is set but not read by getView.
		maxUnreadTextSize = metrics.scaledDensity;
	}

	public void setData(List<MessageItem> data) {
		categoryInfos.clear();
		if (data != null) {
		    this.categoryInfos.addAll(data);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return categoryInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return categoryInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder has no field for message_more_detail, so that view is looked up with
		// findViewById on every bind.
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.tm_messagebox_view_list_item, null);
			MessageViewHolder holder = new MessageViewHolder();

			holder.icon = (ImageView) convertView.findViewById(R.id.message_icon);
			holder.title = (TextView) convertView.findViewById(R.id.message_title);
			holder.time = (TextView) convertView.findViewById(R.id.message_time);
			holder.detail = (TextView) convertView.findViewById(R.id.message_detail);
			convertView.setTag(holder);
		}
		MessageViewHolder holder = (MessageViewHolder) convertView.getTag();

		MessageItem msg = categoryInfos.get(position);

		//MoreDetailTextView
		TextView moreDetailTv = ((TextView) convertView.findViewById(R.id.message_more_detail));
		// A new listener is needed on each bind because a recycled row must point at its current
		// message; each one also opens its own MessageStore.
		MoreDetailClickListener moreDetailClickListener = new MoreDetailClickListener(context, msg);
		moreDetailTv.setOnClickListener(moreDetailClickListener);

		if (msg.iconResId > 0) {
			holder.icon.setImageResource(msg.iconResId);
			holder.icon.setVisibility(View.VISIBLE);
		} else {
			holder.icon.setVisibility(View.GONE);
		}
		
		// readFlag 0 marks an unread message and turns the link red; any other value uses mui_c3.
		if (msg.readFlag == 0) {
			((TextView) convertView.findViewById(R.id.message_more_detail)).setTextColor(context.getResources().getColor(R.color.red));
		}else{  
			((TextView) convertView.findViewById(R.id.message_more_detail)).setTextColor(context.getResources().getColor(R.color.mui_c3));
		}

		holder.title.setText(msg.title);

		// As in the category list, id 3 keeps the normal title colour whatever the login state.
		if(msg.id == 3) {
            holder.title.setTextColor(context.getResources().getColor(R.color.mui_c1));
        }else if (Login.checkSessionValid()) {
            holder.title.setTextColor(context.getResources().getColor(R.color.mui_c1));
        } else {
            holder.title.setTextColor(context.getResources().getColor(R.color.tm_messagebox_category_gray));
        }
		holder.detail.setText(msg.content);

		// Same rule as the category list: a time on the current UTC day index shows HH:mm:ss, any
		// other day shows yyyy-MM-dd, and 0 hides the time.
		if (msg.time != 0) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			long nowTime = System.currentTimeMillis() / ONE_DATE_TIME;
			long dateTime = msg.time / ONE_DATE_TIME;
			if (nowTime == dateTime) {
				formatter.applyPattern("HH:mm:ss");
			}
			holder.time.setText(formatter.format(new Date(msg.time)));
			holder.time.setVisibility(View.VISIBLE);
		} else {
			holder.time.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	
	/**
	 * Bound to one message; it writes the read state to the database and opens that message's
	 * order.
	 */
	private static class MoreDetailClickListener implements View.OnClickListener {

		private Context context;
		private MessageStore dbHelper;
		private MessageItem info;

		private MoreDetailClickListener(Context context,MessageItem info) {
			this.context = context;
			this.dbHelper = new MessageStore(context);
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			// The stored read flag is written before the order check, so a message with no order
			// id is also marked read in the database. Its in-memory readFlag stays 0, though, so
			// the link stays red until the data is reloaded.
			dbHelper.updateReadFlag(info.id, 1);
			if (info.orderId == null) {
				// Toast duration 1 is Toast.LENGTH_LONG.
				Toast.makeText(context, "缺乏相应的参数，请到订单管理查看", 1).show();
			}else{
				 // The in-memory flag changes here without notifyDataSetChanged, so the link
				 // colour updates on the row's next bind.
				 info.readFlag = 1;
				 Intent intent = new Intent(context,TMCommonWebViewActivity.class);
				 intent.putExtra("preWebViewTitle", "订单查看");
				 // Serialised by fastjson into one JSON object holding isSeller "1" and the order
				 // id, then appended after data= in the page URL.
				 Map<String, String> params= new HashMap<String, String>();
				 params.put("isSeller", "1");
				 params.put("bizorderId", info.orderId);
				 intent.putExtra("url","http://h5.mall.example/fwjy/detail.html?data="+JSON.toJSONString(params));
				 context.startActivity(intent);
			}
		}
		
	}
		

	/**
	 * Caches four child views per row; the more-detail link is looked up separately in getView.
	 */
	private static class MessageViewHolder {
		public ImageView icon;
		public TextView title;
		public TextView time;
		public TextView detail;
	}
}
