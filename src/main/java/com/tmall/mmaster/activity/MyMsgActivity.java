package com.tmall.mmaster.activity;

import android.content.Intent;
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

import com.alibaba.mobileim.PushListener;
import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.YWAccountType;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.contact.ContactInfo;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.e.TribeInfo;
import com.tmall.mmaster.R;
import com.tmall.mmaster.adapter.MyMsgAdapter;
import com.tmall.mmaster.common.db.MessageStore;
import com.tmall.mmaster.model.LatestOrderMessage;
import com.tmall.mmaster.model.MessageCategory;
import com.tmall.mmaster.mtop.MsfUserDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Message centre listing two fixed categories, IM messages and order messages, with unread counts
 * and latest text.
 */
public class MyMsgActivity extends BaseActivity {
	private final String TAG = VerifyextActivity.class.getSimpleName();
	/**
	 * Static, so counts and texts set here stay on these shared objects for the rest of the
	 * process and the next screen starts with them.
	 */
	private static List<MessageCategory> categoryInfos = new ArrayList<MessageCategory>();
	private MyMsgAdapter adapter;

	private ListView categoryListView;
	public static final long ID_WANGXING = 1;
	public static final long ID_ORDER = 2;

	private Handler mHandler;
	private int num = 0;
	private Long shmobile;
	private Long orderId;
	private EditText order_et = null;
	private EditText mobile_et = null;
	private View showscannerlayout = null;

	private MsfUserDTO userDTO;
	private MessageStore dbHandler;

	static {
		MessageCategory wangxinInfo = new MessageCategory();
		wangxinInfo.id = ID_WANGXING;
		wangxinInfo.iconRes = R.drawable.wangxin_icon;
		wangxinInfo.title = "旺旺消息";
		wangxinInfo.emptyText = "亲，暂无相关信息哦!";
		categoryInfos.add(wangxinInfo);

		MessageCategory orderInfo = new MessageCategory();
		orderInfo.id = ID_ORDER;
		orderInfo.iconRes = R.drawable.iconfont_dingdan;
		orderInfo.title = "订单消息";
		orderInfo.emptyText = "亲，暂无相关信息哦!";
		categoryInfos.add(orderInfo);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_msg);
		initProgressDialog();
		initHandler();
		initTitleView();
		initBodyView();
		dbHandler = new MessageStore(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateWangxing();
		updateOrderMsgCount();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {

				default:
					break;
				}
			}
		};
		// Without an IM kit no push listener is added, and the count updates only on resume.
		final YWIMKit imKit = (YWIMKit) WXAPI.getIMKitInstance(YWAccountType.wx);
		if (imKit != null) {
			PushListener listener = new PushListener() {

				@Override
				public void onPushMessage(ContactInfo arg0, YWMessage arg1) {
					// Both push callbacks do the same refresh so the unread count updates while
					// the screen is open.
					updateWangxing();
				}

				@Override
				public void onPushMessage(TribeInfo arg0, YWMessage arg1) {
					updateWangxing();
				}
			};
			com.alibaba.mobileim.conversation.ConversationService conversationService = imKit.getConversationService();
			conversationService.removePushListener(listener);
			conversationService.addPushListener(listener);
		}
	}

	/*
	 * 更新旺旺未读消息数
	 */
	private void updateWangxing() {
		try {
			YWIMKit imKit = (YWIMKit) WXAPI.getIMKitInstance(YWAccountType.wx);
			if (imKit != null) {
				// Only the first conversation's text is shown, and the kit's total unread count is
				// used rather than a count per conversation.
				List<com.alibaba.mobileim.conversation.YWConversation> conversationList = imKit.getConversationService().getConversations();
				if (conversationList != null && conversationList.size() > 0) {
					com.alibaba.mobileim.conversation.YWConversation conversation = conversationList.get(0);
					updateWangxinMsgCount(conversation.getLatestContent(), imKit.getUnreadCount());
				}
			}
		} catch (Exception e) {
			Log.e("MyMsgActivity", "meet exception of wangwang", e);
		}
		// Called even after an exception, so the list still redraws with whatever values it has.
		adapter.notifyDataSetChanged();
	}

	private void initTitleView() {
		((Button) findViewById(R.id.mymsg_back)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				back();
			}
		});
	}

	private void initBodyView() {
		categoryListView = (ListView) findViewById(R.id.mymsg_category_list);
		adapter = new MyMsgAdapter(this, categoryInfos);
		categoryListView.setAdapter(adapter);
		categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Id is cast to a position, which holds only while the adapter's ids equal
				// positions.
				int pos = (int) id;
				MessageCategory info = (MessageCategory) adapter.getItem(pos);
				Log.i(TAG, "" + pos + info.id);
				if (info.id == ID_WANGXING) {
					YWIMKit imKit = (YWIMKit) WXAPI.getIMKitInstance(YWAccountType.wx);
					Intent intent = imKit.getConversationActivityIntent();
					startActivity(intent);
				} else if (info.id == ID_ORDER) {
					Intent intent = new Intent(MyMsgActivity.this, MyMsgDetailListActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {

				Bundle bundle = data.getExtras();
				order_et.setText(bundle.getString("result"));
				hideProgressBar();
			}
			break;

		default:
			break;
		}
	}

	private void updateWangxinMsgCount(String desc, int count) {
		for (MessageCategory category : categoryInfos) {
			if (category.id == ID_WANGXING) {
				category.count = count;
				category.emptyText = desc;
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	private void updateOrderMsgCount() {
		// Without a latest stored message the order category keeps its earlier count and empty
		// text.
		LatestOrderMessage m = dbHandler.getLatestMessage();
		if (m != null) {
			for (MessageCategory category : categoryInfos) {
				if (category.id == ID_ORDER) {
					int count = dbHandler.getMessageCount();
					category.count = count;
					category.emptyText = m.content;
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}
}
