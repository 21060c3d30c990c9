/*
 * Lists the logged-in user's stored order messages. A background task reads them from
 * MessageStore, converts each LatestOrderMessage into a MessageItem, and appends them on the main
 * thread to the list the adapter was built with. Each NOTIFY_DATA_CHANGE message, sent after
 * loading and on every resume, pushes that list into the adapter through setData.
 */
package com.tmall.mmaster.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.taobao.login4android.Login;
import com.tmall.mmaster.R;
import com.tmall.mmaster.adapter.MyMsgDetailListAdapter;
import com.tmall.mmaster.common.db.MessageStore;
import com.tmall.mmaster.model.LatestOrderMessage;
import com.tmall.mmaster.model.MessageItem;
import com.tmall.mmaster.mtop.MsfUserDTO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MyMsgDetailListActivity extends BaseActivity {
	private final String TAG = MyMsgDetailListActivity.class.getSimpleName();
	/**
	 * This same list instance is passed to the adapter, and it is only modified in onPostExecute
	 * on the main thread.
	 */
	private List<MessageItem> categoryInfos = new ArrayList<MessageItem>();
	private MyMsgDetailListAdapter adapter;

	private ListView categoryListView;
	private static final int NOTIFY_DATA_CHANGE = 2;

	private Handler mHandler;
	private int num = 0;
	private Long shmobile;
	private Long orderId;
	private EditText order_et = null;
	private EditText mobile_et = null;
	private View showscannerlayout = null;

	private MsfUserDTO userDTO;
	private MessageStore dbHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_msg_detail_list);
		initProgressDialog();
		initHandler();
		initTitleView();
		initBodyView();
		dbHandler = new MessageStore(this);
		new LoadMessagesTask().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume this can run before loading finishes, refreshing the adapter with
		// the still-empty list. The task sends its own notify later.
		mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGE);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case NOTIFY_DATA_CHANGE:
					adapter.setData(categoryInfos);
					break;
				default:
					break;
				}
			}
		};
	}

	private void initTitleView() {
		((Button) findViewById(R.id.mymsgdetaillist_back)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				back();
			}
		});
	}

	private void initBodyView() {
		categoryListView = (ListView) findViewById(R.id.mymsgdetail_list);
		adapter = new MyMsgDetailListAdapter(this, categoryInfos);
		categoryListView.setAdapter(adapter);
		categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row id is cast to int and used as the adapter position, which assumes the
				// adapter's ids match positions.
				int pos = (int) id;
				MessageItem info = (MessageItem) adapter.getItem(pos);
				Log.i(TAG, "" + pos + info.id);
			}
		});
	}

	private class LoadMessagesTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Filled off the main thread and merged only in onPostExecute, so categoryInfos is never
		 * touched from the background.
		 */
		private final List<MessageItem> loaded = new ArrayList<MessageItem>();

		@Override
		protected Boolean doInBackground(Void... params) {
			String account = Login.getUserId();
			// The user id must be a numeric string: parseLong throws on null or non-digit input,
			// and the task fails before returning.
			List<LatestOrderMessage> messages = dbHandler.getMessages(Long.parseLong(account));
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			if (messages != null && messages.size() > 0) {
				
				for (LatestOrderMessage m : messages) {
					MessageItem item = new MessageItem();
					item.title = m.title;
					item.content = m.content;
					
					try {
						if (m.pubTime != null) {
							// Converts pubTime from the yyyy-MM-dd HH:mm:ss pattern to epoch
							// milliseconds. A null or unparseable value leaves item.time at its
							// default, and a parse error is only logged.
							item.time = df.parse(m.pubTime).getTime();
						}
					} catch (Exception e) {
						Log.e("", "", e);
					}
					item.id = m.id;
					item.orderId = m.orderId;
					item.readFlag = m.readFlag;
					// Items are collected on a background thread and handed to the adapter's list
					// on the main thread once loading finishes.
					loaded.add(item);
				}
			}
			// TRUE is returned even when there are no messages, so onPostExecute always runs the
			// merge and the notify.
			return Boolean.TRUE;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Appends rather than replaces, so each run of the task adds its items after whatever
			// the list already holds.
			categoryInfos.addAll(loaded);
			onMessagesLoaded(result);
		}

		protected void onMessagesLoaded(Boolean result) {
			mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGE);
		}
	}

}
