/*
 * Drives one chat screen. It resolves or creates a conversation from the launch bundle, binds the
 * conversation's message list to a list view through an async adapter, and handles sending,
 * resending, re-downloading, deleting and copying messages through dialogs. The calls must come in
 * order: loadConversation must succeed first, then setAdapter, then bindListView, which attaches
 * listeners and starts the first page load. The loading and message callbacks call the adapter and
 * list view without null checks. The presenter shares the loader's message list, the pending
 * auth-check ids and several view flags, and it uses a main-looper handler to reach views from SDK
 * callbacks.
 */
package com.alibaba.mobileim.ui.chat.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.mobileim.ImContext;
import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.channel.callback.DataCallback;
import com.alibaba.mobileim.channel.util.FileChecksum;
import com.alibaba.mobileim.channel.util.Logger;
import com.alibaba.mobileim.channel.util.UTWrapper;
import com.alibaba.mobileim.cloud.CloudManager;
import com.alibaba.mobileim.contact.ContactFactory;
import com.alibaba.mobileim.contact.ContactInfo;
import com.alibaba.mobileim.conversation.AuthCheckListener;
import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.ConversationManager;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.MessageListener;
import com.alibaba.mobileim.conversation.MessageSender;
import com.alibaba.mobileim.conversation.YWAudioMessageBody;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWFileMessageBody;
import com.alibaba.mobileim.conversation.YWImageMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.model.d.NetworkState;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.ui.chat.view.IChattingDetailView;
import com.alibaba.mobileim.ui.chat.view.IListView;
import com.alibaba.mobileim.ui.common.IWwAsyncBaseAdapter;
import com.alibaba.mobileim.ui.common.PushNotificationHandler;
import com.alibaba.mobileim.ui.imageviewer.ImageViewerListener;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.BitmapMemoryCache;
import com.alibaba.mobileim.utility.ResourceUtil2;
import com.alibaba.mobileim.utility.StoragePaths;
import com.alibaba.mobileim.utility.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天界面显示层，负责聊天页面的数据显示
 */
public abstract class ChattingPresenter {
	/**
	 * Log tag shared by the auth-check, resend and bitmap-cache logging below.
	 */
	private static final String TAG = ChattingPresenter.class.getSimpleName();
	protected String subtitle;
	protected Activity activity;

	protected View rootView;
	/**
	 * Host view that is asked to hide the keyboard and to show the auth-check prompt; it is set
	 * once in the constructor.
	 */
	private IChattingDetailView detailView;
	protected String pageType;

	/**
	 * Set by loadConversation. It is null only when that method has finished the activity and
	 * returned false.
	 */
	protected Conversation conversation;
	protected ConversationManager conversationManager;

	/**
	 * Live list returned by the conversation's message loader. Positions coming from the list view
	 * are checked against its size before use, and this class never adds entries to it.
	 */
	protected List<YWMessage> messages;
	protected CloudManager cloudManager;
	protected IWwAsyncBaseAdapter adapter;
	private IListView listView;
    protected Bundle arguments;
	/**
	 * Page size read from an integer resource, used for the first load and for each "load more"
	 * request. HistoryLoadCallback also compares it with the number of new messages to decide
	 * whether history is exhausted.
	 */
	private int onceReadSize;
	/**
	 * Captured in loadConversation; resendMessage reads it, so a resend depends on a completed
	 * load.
	 */
	private NetworkState networkState;

	/**
	 * When true, incoming items and scrollToBottomIfNeeded move the list to position
	 * messages.size().
	 */
	private boolean scrollToBottom;

	/**
	 * Bound to the main looper so callbacks that arrive from the SDK can touch views on the UI
	 * thread.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * An empty string means no conversation. It is volatile so the value written in
	 * loadConversation is visible to reads on other threads.
	 */
	protected volatile String conversationId = "";
	/**
	 * Cleared by requestInitialLoad and set by the first history result, so the posted loading
	 * indicator is skipped when messages have already arrived.
	 */
	private boolean msgLoaded;

	/**
	 * Limits the auth-check prompt to one until resendCheckcodeMsgs or resetCheckcodeFlag clears
	 * it.
	 */
	private boolean checkcodeSent = false;
	/**
	 * Message ids held back by an auth check. Adding does not check for duplicates, so the same id
	 * can appear twice.
	 */
	protected List<Long> pendingMsgIds = new ArrayList<Long>();

	/**
	 * Both callbacks refresh the adapter with async loading. Incoming items also jump to the end
	 * when scrollToBottom is set.
	 */
	private MessageListener conversationListener = new MessageListener() {

		@Override
		public void onItemUpdated() {
			adapter.notifyDataSetChangedWithAsyncLoad();
		}

		@Override
		public void onItemComing() {
			adapter.notifyDataSetChangedWithAsyncLoad();
			if (scrollToBottom) {
				listView.scollListToPosition(messages.size());
			}
		}

	};
	
	/**
	 * Every auth check queues its message id, but only the first one since the last reset posts
	 * the prompt. For example, checks for ids 5 and 7 both land in pendingMsgIds and only one
	 * prompt is shown, carrying 5's urls.
	 */
	private AuthCheckListener authCheckListener = new AuthCheckListener(){
		@Override
		public void onNeedAuthCheck(final long id, final String url, final String regUrl) {
			
			Logger.d(TAG, "onNeedAuthCheck msgId:"+id);
			pendingMsgIds.add(id);
			if(!checkcodeSent){
				handler.post(new Runnable(){
					@Override
					public void run() {
						detailView.onNeedAuthCheck(id, url, regUrl);
					}
				});
				
				// Set right after posting, so later checks only queue their ids until the flag is
				// cleared.
				checkcodeSent = true;
			}
		}
	};

	/**
	 * On success it loads more history. Errors other than code 60000 show a password toast, and
	 * only while the activity is not finishing.
	 */
	protected ConnectCallback connectCallback = new ConnectCallback();

	/**
	 * One instance serves both the first load and every "load more", so its lastMsgCount and
	 * cloudViewShown carry over between requests.
	 */
	protected HistoryLoadCallback historyLoadCallback = new HistoryLoadCallback();

	/**
	 * Only failure is surfaced, as a short toast; success and progress are ignored.
	 */
	protected DataCallback topConversationCallback = new DataCallback() {

		@Override
		public void onSuccess(Object... data) {
		}

		@Override
		public void onProgress(int progress) {
		}

		@Override
		public void onError(int code, String info) {
			Toast.makeText(activity,
					activity.getResources().getString(
							ResourceUtil2.getIdentifier(activity, "string", "aliwx_conversation_top_fail_tip")),
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Only stores collaborators; nothing is resolved until loadConversation runs. The bundle
	 * passed as savedInstanceState is the sole source of the launch arguments read later.
	 */
	public ChattingPresenter(Activity activity, Bundle savedInstanceState, View chattingParentView,
			IChattingDetailView dv) {
		this.activity = activity;
		this.rootView = chattingParentView;
	    this.arguments = savedInstanceState;
		this.detailView = dv;
		this.pageType = "Chat";
	}

	/**
	 * @return true:有Conversation，显示聊天页面 false:无Conversation,不显示聊天页面
	 */
	public boolean loadConversation() {
		boolean showMsgView = true;

		// Missing keys read as 0, null, 0L and 0 from the Bundle getters, so an absent group id
		// never takes the topNo > 0 branch.
		int conversationType = this.arguments.getInt("conversationType");
		conversationId = this.arguments.getString("conversationId");
		String extraUserId = this.arguments.getString("extraUserId");
		long tribeId = this.arguments.getLong("extraTribeId");
		String extraAppKey = this.arguments.getString("extraAppKey");
		int topNo = this.arguments.getInt("extraGroupId");

		// 如果extraUserId和conversationId都是空就退出
		if ((conversationType == YWConversationType.P2P.getValue() || conversationType == YWConversationType.SHOP.getValue())
				&& TextUtils.isEmpty(conversationId) && TextUtils.isEmpty(extraUserId)) {
			// Reached for a P2P or shop chat with neither a conversation id nor a user id. The id
			// is reset to empty, the screen closes and false is returned.
			conversationId = "";
			activity.finish();
			showMsgView = false;
		}
		else {
			this.networkState = ImContext.getInstance().getNetworkState();
			conversationManager = WXAPI.getInstance().getConversationManager();
			if (conversationManager != null) {
				// Tribe chats are looked up by tribe id; other types are looked up only when a
				// conversation id was given.
				if (conversationType == YWConversationType.Tribe.getValue()) {
					conversation = conversationManager.getTribeConversation(tribeId);
				}else if(!TextUtils.isEmpty(conversationId)){
				  conversation = conversationManager.getConversation(conversationId);
				}
			}
			cloudManager = WXAPI.getInstance().getCloudManager();

			// Resolved by name at runtime through ResourceUtil2 rather than through a generated R
			// constant.
			onceReadSize = activity.getResources().getInteger(ResourceUtil2.getIdentifier(activity, "integer", "aliwx_once_read_msg_size"));

			// 有可能是新的聊天页面,查找现有的聊天会话中是否有对应的会话
			if (conversation == null && conversationManager != null) {
				// Creation order: tribe by tribe id, then a user with an app key as a contact,
				// then a user with a positive group id as an EServiceContact, then a plain user
				// id. For example, user "u" with no app key and group 3 becomes
				// EServiceContact("u", 3).
				if (conversationType == YWConversationType.Tribe.getValue()) {
					conversation = conversationManager.getConversationCreator().createTribeConversation(tribeId);
				}
				else if (!TextUtils.isEmpty(extraUserId)) {
					if (!TextUtils.isEmpty(extraAppKey)) {
						ContactInfo contactInfo = ContactFactory.createContact(extraUserId, extraAppKey);
						conversation = conversationManager.getConversationCreator().createConversation(contactInfo);
					}
					else if(topNo > 0){
						EServiceContact eServiceContact = new EServiceContact(extraUserId,topNo);
						conversation = conversationManager.getConversationCreator().createConversation(eServiceContact);
					}
					else {
						conversation = conversationManager.getConversationCreator().createConversation(extraUserId);
					}
				}
			}
			// Still null when the manager was null or creation produced nothing; the screen closes
			// the same way as above.
			if (conversation == null) {
				conversationId = "";
				activity.finish();
				showMsgView = false;
			}
			else{
				// Adopts the resolved conversation's own id, which fills in the field when only a
				// user or tribe was given.
				conversationId = conversation.getConversationId();
			}

		}

		return showMsgView;
	}

	/**
	 * Reads the unread count before registering the listeners and starting the first page load,
	 * whose result goes to historyLoadCallback. It then marks this conversation as the top one,
	 * and clears unread state and the push notification only if the count was positive. With no
	 * conversation, messages stays null.
	 */
	protected void attachConversation() {

		int unreadMsgCount = 0;
		if (conversation != null) {
			unreadMsgCount = conversation.getUnreadCount();
			conversation.getMessageLoader().addMessageListener(conversationListener);
			((MessageSender) conversation.getMessageSender()).addAuthCheckListener(authCheckListener);
			messages = conversation.getMessageLoader().loadMessages(onceReadSize, historyLoadCallback);
		}
		WXAPI.getInstance().setTopConversationId(conversationId);
		if (unreadMsgCount > 0) {
			conversationManager.markAsRead(conversation);
			PushNotificationHandler.getInstance().cancelNotification();
		}

	}

	/**
	 * The list view is stored before attaching, because the loader callbacks and the posted
	 * indicator use it. Returns the loader's live list, which later loads keep growing.
	 */
	public List<YWMessage> bindListView(IListView listView) {
		this.listView = listView;
		attachConversation();
		requestInitialLoad();
		
		return messages;
	}
	
	/**
	 * For each pending id, scans the whole message list and resends every match, so a duplicated
	 * id is resent twice. Clearing the ids and the flag afterwards lets the next auth check prompt
	 * again.
	 */
	public void resendCheckcodeMsgs(){
		
		for(Long id : pendingMsgIds){
			long msgId = id.longValue();
			Logger.d(TAG, "resendCheckcodeMsgs："+msgId);
			for(YWMessage m : messages){
				if(m.getMsgId() == msgId){
					resendMessage(m);
				}
			}
		}
		pendingMsgIds.clear();
		
		checkcodeSent = false;
	}
	
	/**
	 * Drops pending ids without resending them, and redraws the list when an adapter is present.
	 */
	public void resetCheckcodeFlag(){
		Logger.d(TAG, "resetCheckcodeFlag");
		checkcodeSent = false;
		pendingMsgIds.clear();
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}
	
	protected void requestInitialLoad()
	{
		// The indicator is posted rather than shown at once, so a load that completes before the
		// post runs leaves msgLoaded true and suppresses it.
		msgLoaded = false;
		// 消息尚未加载完成时，通知列表显示加载状态
		handler.post(new Runnable() {
			@Override
			public void run()
			{
				if (!msgLoaded)
				{
					listView.onLoadMsg();
				}
			}
		});
	}

	public void onImageClick(int position, View view) {
		if (position >= 0 && position < messages.size()) {
			YWMessage yWMessage = messages.get(position);
			if ((yWMessage != null)) {
				// Subtypes 4 and 1 (gif and image) open the viewer; every other subtype is
				// ignored.
				switch (yWMessage.getSubType()) {
				// gif、图片消息
				case 4:
				case 1: {
					// Candidates are tried in the order right_gif, left_gif, right_image. The
					// first two must be present and visible; the last needs only to be present.
					View imgView = view.findViewById(ResourceUtil2.getIdentifier(activity, "id", "right_gif"));
					if (imgView == null || imgView.getVisibility() == View.GONE) {
						imgView = view.findViewById(ResourceUtil2.getIdentifier(activity, "id", "left_gif"));
					}
					if (imgView == null || imgView.getVisibility() == View.GONE) {
						imgView = view.findViewById(ResourceUtil2.getIdentifier(activity, "id", "right_image"));
					}
					if (imgView != null) {
						// The keyboard is hidden even when the activity cannot open the viewer.
						detailView.hidKeyBoard();
						if (activity instanceof ImageViewerListener) {
							((ImageViewerListener) activity).showMultiImageViewerFragment(24, this.conversationId,
									yWMessage);
						}
					}
				}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 加载云端历史数据
	 */
	public void loadMoreMessages() {
		// Shows the loading state even when conversation is null. In that case no request is made,
		// so nothing calls finishLoadMsg.
		listView.onloadMoreMsg();
		if (conversation != null) {
            // The result arrives at historyLoadCallback, which keeps the current scroll position
            // relative to the older messages.
            conversation.getMessageLoader().loadMoreMessages(onceReadSize,historyLoadCallback);
           
		}

	}

	/**
	 * Builds a context menu whose entries depend on the message. Delete is always present, and the
	 * click handler tells entries apart by comparing label text, because the index of an entry
	 * shifts as optional entries are added.
	 */
	protected void showMessageMenu(final int position, String title, View view) {
		if (position >= 0 && position < messages.size()) {
			final YWMessage message = messages.get(position);
			if (message != null) {
		        final List<String> mlist = new ArrayList<String>();
		        mlist.add(activity.getResources().getString(ResourceUtil2.getIdentifier(activity, "string", "aliwx_del_message")));
		        // Resend is offered only for messages still in init send state and written by the
		        // logged-in user.
		        if((message.getHasSend() == YWMessageType.SendState.init) && TextUtils.equals(WXAPI.getInstance().getLoginUserId(), message.getAuthorUserId())){
		        	// 重新发送
		        	mlist.add(activity.getResources().getString(ResourceUtil2.getIdentifier(activity, "string", "aliwx_re_send")));
		        }
		        
		        // 文字消息
		        if(message.getSubType() == 0){
		        	mlist.add(activity.getResources().getString(ResourceUtil2.getIdentifier(activity, "string", "aliwx_copy")));
		        }
		        // 已下载到本地的图片、gif消息
		        if(((message.getSubType() == 1)||(message.getSubType() == 4)) && 
		        		(((YWImageMessageBody) message.getMessageBody()).getDownloadState() != null && ((YWImageMessageBody) message.getMessageBody()).getDownloadState() == YWMessageType.DownloadState.success)
		        		&& (new File(StoragePaths.fileDir, FileChecksum.getFingerprint(((YWImageMessageBody) message.getMessageBody()).getOriContent())).exists())){
		        	// Images and gifs offer copy only after a successful download whose file
		        	// exists in fileDir under the fingerprint of the original content.
		        	mlist.add(activity.getResources().getString(ResourceUtil2.getIdentifier(activity, "string", "aliwx_copy")));
		        }
		        
		        // 下载失败的图片、语音消息
		        if( ((message.getSubType() == 1)
		        		|| (message.getSubType() == 2))
		        	&&((YWFileMessageBody) message.getMessageBody()).getDownloadState() == YWMessageType.DownloadState.fail 
		        	&& !TextUtils.equals(WXAPI.getInstance().getLoginUserId(), message.getAuthorUserId())){
		        		// Failed image or audio downloads from other authors offer to receive
		        		// again; the body is read as a file body for both subtypes.
		        		mlist.add(activity.getResources().getString(
		        				ResourceUtil2.getIdentifier(activity, "string", "aliwx_receiver_again")));
		        }
				// Copied into a final array because setItems needs an array and the click listener
				// reads the labels back from it.
				final String[] items = new String[mlist.size()];
		        mlist.toArray(items);

				AlertDialog aeDialog = new WxAlertDialog.Builder(activity).setTitle(title)
						.setItems(items, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								int checkedItem = which;
								if (checkedItem < items.length) {
									if (activity.getResources().getString(
											ResourceUtil2.getIdentifier(activity, "string", "aliwx_del_message"))
											.equals(items[checkedItem])) {
										// Deletion is handed to the message loader; the list
										// refresh is left to the loader listener.
										conversation.getMessageLoader()
												.deleteMessage(message);
									}
									else if (activity.getResources().getString(
											ResourceUtil2.getIdentifier(activity, "string", "aliwx_re_send"))
											.equals(items[checkedItem])) {
										// 重新发送
										resendMessage(message);
									}
									else if (activity.getResources().getString(
											ResourceUtil2.getIdentifier(activity, "string", "aliwx_copy"))
											.equals(items[checkedItem])) {
										// 复制消息
										ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
										// Text uses the body content; images and gifs switch to
										// the original content below.
										String content = message.getMessageBody().getContent();
										switch (message.getSubType()) {
										case 1:
										case 4:
											content = ((YWImageMessageBody) message.getMessageBody()).getOriContent(); 
											break;
										default:
											break;
										}
										if(!TextUtils.isEmpty(content)){
										    
											if (message.getSubType() == 1
													|| message.getSubType() == 4) {
												// A path already inside fileDir is copied as it is.
												if(content.startsWith(StoragePaths.fileDir)){
													//本地地址
													clip.setText(content);
												}else{
													final String fingerPrint = FileChecksum.getFingerprint(content);
													// Other addresses map to fileDir, a separator and
													// the fingerprint. For example, a remote url becomes
													// fileDir + "/" + its fingerprint, and this path is
													// what ends up on the clipboard.
													final String startPosition = StoragePaths.fileDir + File.separator + fingerPrint;
													if (new File(startPosition).exists()) {
										                clip.setText(startPosition);
													}
													else {
								                    	try {
															clip.setText(startPosition);
														} catch (NullPointerException e) {
															e.printStackTrace();
														} catch (IllegalStateException e) {
															e.printStackTrace();
														}
													}
												}
											}
											else{
												try {
													clip.setText(content);
												} catch (NullPointerException e) {
													e.printStackTrace();
												} catch (IllegalStateException e) {
													e.printStackTrace();
												}
											}
											
										}
									}else if(activity.getResources().getString(
											ResourceUtil2.getIdentifier(activity, "string", "aliwx_receiver_again")).equals(items[checkedItem])
											|| activity.getResources().getString(
													ResourceUtil2.getIdentifier(activity, "string", "aliwx_reload_again")).equals(items[checkedItem])){
										//重新下载
										if(message.getSubType() == 1){
											((YWImageMessageBody) message.getMessageBody()).setHasDownload(YWMessageType.DownloadState.init);
									    }else  if(message.getSubType() == 2){
											((YWAudioMessageBody) message.getMessageBody()).setHasDownload(YWMessageType.DownloadState.init);
									    }
										// The image or audio body has been set back to the init
										// download state; the refresh with async loading lets the
										// adapter pick it up again.
										adapter.notifyDataSetChangedWithAsyncLoad();
									}
								}
							}
						}).setNegativeButton(
								activity.getResources().getString(ResourceUtil2.getIdentifier(activity, "string", "aliwx_cancel")),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								}).create();

				aeDialog.show();
			}
		}
	}

	public void clearTopConversation() {
		WXAPI.getInstance().setTopConversationId("");
		int unreadMsgCount = 0;
		if (conversation != null) {
			unreadMsgCount = conversation.getUnreadCount();
		}

		if (unreadMsgCount > 0) {
			conversationManager.markAsRead(conversation);
		}
	}

	/**
	 * 资源下载失败后，提示用户重新下载
	 */
	public void showReDownloadDialog(final YWMessage message) {
		// Dialog offering to download again. It cannot be dismissed by touching outside, and
		// confirming resets the image or audio body to init before an async refresh.
		AlertDialog.Builder builder = new WxAlertDialog.Builder(activity);

		AlertDialog redownLoadAlert = builder
				.setTitle(ResourceUtil2.getIdentifier(activity, "string", "aliwx_receiver_again"))
				.setCancelable(false)
				.setNegativeButton(ResourceUtil2.getIdentifier(activity, "string", "aliwx_cancel"),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						})
				.setPositiveButton(ResourceUtil2.getIdentifier(activity, "string", "aliwx_confirm"),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 重新下载
								if(message.getSubType() == 1){
									((YWImageMessageBody) message.getMessageBody()).setHasDownload(YWMessageType.DownloadState.init);
							    }
								else if (message.getSubType() == 2) {
									((YWAudioMessageBody) message.getMessageBody()).setHasDownload(YWMessageType.DownloadState.init);
								}
								adapter.notifyDataSetChangedWithAsyncLoad();
							}
						}).create();
		// Not shown while the activity is finishing.
		if (!activity.isFinishing()) {
			if(!redownLoadAlert.isShowing()){
				redownLoadAlert.show();
			}
		}
	}

	public void showResendDialog(final YWMessage message) {
		// 发送失败后，提示用户是否重发
		WxAlertDialog.Builder builder = new WxAlertDialog.Builder(activity);
		// 发送失败后，提示用户是否重发
		if(message != null && message.getHasSend() == YWMessageType.SendState.init){
		    // The title follows the message state: unsent messages ask to resend, and failed image
		    // or audio downloads ask to sync.
		    builder.setTitle(ResourceUtil2.getIdentifier(activity, "string", "aliwx_re_send_msg"));
		}else if (message.getSubType() == 1 
				  && ((YWImageMessageBody) message.getMessageBody()).getDownloadState() == YWMessageType.DownloadState.fail) {
			//提示同步消息
			builder.setTitle(ResourceUtil2.getIdentifier(activity, "string", "aliwx_re_sync_msg"));
		}else if (message.getSubType() == 2
				  &&((YWAudioMessageBody) message.getMessageBody()).getDownloadState() == YWMessageType.DownloadState.fail){
			//提示同步消息
			builder.setTitle(ResourceUtil2.getIdentifier(activity, "string", "aliwx_re_sync_msg"));
		}
		// The confirm handler repeats the same state tests as the title, so the action always
		// matches the prompt.
		AlertDialog sendFaildAlert = builder
				.setCancelable(false)
				.setNegativeButton(ResourceUtil2.getIdentifier(activity, "string", "aliwx_cancel"),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						})
				.setPositiveButton(ResourceUtil2.getIdentifier(activity, "string", "aliwx_confirm"),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Unsent messages go through resendMessage, including its network
								// and login checks.
								if(message != null && message.getHasSend() == YWMessageType.SendState.init){
								    resendMessage(message);
								}else if(message.getSubType() == 1 
										 && ((YWImageMessageBody) message.getMessageBody()).getDownloadState() == YWMessageType.DownloadState.fail){
									((YWImageMessageBody) message.getMessageBody()).setHasDownload(YWMessageType.DownloadState.init);
									adapter.notifyDataSetChangedWithAsyncLoad();
								} else if(message.getSubType() == 2 
										&& ((YWAudioMessageBody) message.getMessageBody()).getDownloadState() == YWMessageType.DownloadState.fail){
									((YWAudioMessageBody) message.getMessageBody()).setHasDownload(YWMessageType.DownloadState.init);
									adapter.notifyDataSetChangedWithAsyncLoad();
								}
							}
						}).create();

		if(!sendFaildAlert.isShowing())
			sendFaildAlert.show();

	}

	public void sendMessage(YWMessage message) {
		// Only image messages get a callback that remembers the content from before the upload, so
		// cached bitmaps can follow a changed address. Other subtypes get the empty callback,
		// which only refreshes the adapter.
		UploadCallback uploadCallback = null;
		if (message.getSubType() == 1) {
			uploadCallback = new UploadCallback(((YWImageMessageBody)(message.getMessageBody())).getContent(), message);
		}
		else {
			uploadCallback = new UploadCallback();
		}

		// UT统计
		if (message.getSubType() == 0) { // UT统计，发文字消息
			// One analytics event is sent per known subtype: text, audio, image, gif or auto
			// reply. Any other subtype sends nothing.
			Map<String, String> ut = new HashMap<String, String>();
			ut.put("event", "SendMessage");
			UTWrapper.commitCustomEvent(24227, "OpenIM", 0, ut, "Chat");
		} else if (message.getSubType() == 2) { // 语音消息
			Map<String, String> ut = new HashMap<String, String>();
			ut.put("event", "SendAudioMessage");
			UTWrapper.commitCustomEvent(24227, "OpenIM", 0, ut, "Chat");
		} else if (message.getSubType() == 1) { // UT统计，发图片消息
			Map<String, String> ut = new HashMap<String, String>();
			ut.put("event", "SendPicture");
			UTWrapper.commitCustomEvent(24227, "OpenIM", 0, ut, "Chat");
		}else if (message.getSubType() == 4) { // gif图片UT标记
			Map<String, String> ut = new HashMap<String, String>();
			ut.put("event", "SendGif");
			UTWrapper.commitCustomEvent(24227, "OpenIM", 0, ut, "Chat");
		} else if (message.getSubType() == 67) { // 自动回复消息
			Map<String, String> ut = new HashMap<String, String>();
			ut.put("event", "SendAutoReply");
			UTWrapper.commitCustomEvent(24227, "OpenIM", 0, ut, "Chat");
		}
		// Requires a resolved conversation.
		conversation.getMessageSender().sendMessage(message, 120L, uploadCallback);
	}

	/**
	 * 开始重新发送消息的处理逻辑
	 * 
	 * @param message
	 */
	public void resendMessage(YWMessage message) {
		// Network presence is checked before login state, so with no network only the network
		// toast appears. The message is sent only when both checks pass.
		if (networkState.isCommuNull()) {
			Toast.makeText(activity, ResourceUtil2.getIdentifier(activity, "string", "aliwx_net_null"), Toast.LENGTH_SHORT).show();
		}
		else if (WXAPI.getInstance().getLoginState() != YWLoginState.success) {
			Toast.makeText(activity, ResourceUtil2.getIdentifier(activity, "string", "aliwx_server_unconnected"), Toast.LENGTH_SHORT).show();
		}
		else {
			adapter.notifyDataSetChanged();
			sendMessage(message);

		}
	}

	/**
	 * Must be set before any loader or upload callback runs, since several of them call the
	 * adapter without checking it.
	 */
	public void setAdapter(IWwAsyncBaseAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Detaches both listeners that attachConversation added, and does nothing when there is no
	 * conversation.
	 */
	public void registerListeners() {
        if(this.conversation != null){
		    this.conversation.getMessageLoader().removeMessageListener(conversationListener);
		    ((MessageSender) conversation.getMessageSender()).removeAuthCheckListener(authCheckListener);
        }
	}

	/**
	 * Marks this conversation as the top one again, for example after clearTopConversation.
	 */
	public void saveTopConversation() {
		WXAPI.getInstance().setTopConversationId(conversationId);
	}

	public void setScrollToBottom(boolean scrollToBottom) {
		this.scrollToBottom = scrollToBottom;
	}

	/**
	 * Uses the same target position as the incoming-item listener.
	 */
	public void scrollToBottomIfNeeded() {
		if (scrollToBottom) {
			listView.scollListToPosition(messages.size());
		}
	}

	private class ConnectCallback implements DataCallback {

		@Override
		public void onProgress(int count) {
		}

		@Override
		public void onSuccess(Object... data) {
			// Loads more history once the connection succeeds.
			loadMoreMessages();
		}

		@Override
		public void onError(int code, String info) {
			if (!activity.isFinishing() && code != 60000) {
				ToastHelper.showToast(ResourceUtil2.getIdentifier(activity, "string", "aliwx_password_invalid"), activity);
			}
		}

	}
	
	/**
	 * onProgress records the list size before new messages are merged, and onSuccess compares
	 * against it. Progress code 50 swaps the loading state for the cloud view until the result or
	 * error hides it.
	 */
	private class HistoryLoadCallback implements DataCallback {
    private boolean cloudViewShown = false;
    /**
     * Updated only in onProgress, so a result with no preceding progress call compares against the
     * older count.
     */
    private int lastMsgCount = 0;

    @Override
    public void onSuccess(Object... data) {
        // An unchanged size means nothing was added, so auto-scroll is turned back on.
        if (lastMsgCount == messages.size()) {
            // 没有加载到新的消息，允许自动滚动
            listView.setListAutoScroll(true);
        }
        else {
            // 有新的消息则不适合自动滚动到底部
            listView.setListAutoScroll(false);
        }
        msgLoaded = true;
        if (cloudViewShown) {
            listView.hideCloudView();
            cloudViewShown = false;
        }
        adapter.notifyDataSetChanged();
        // Keeps the previously first message in view. For example, growing from 20 to 40 messages
        // positions the list at 21.
        listView.setListToPosition(messages.size() - lastMsgCount + 1);
        // Fewer new messages than a full page means history is exhausted. For example, 35 − 20 =
        // 15 < 20 ends paging, while 40 − 20 = 20 does not.
        if (messages.size() - lastMsgCount < onceReadSize) {

            listView.onNoMoreMsg();
        }
        // The async image task is started 100 ms later and then posted again, so it runs after the
        // refresh above.
        handler.postDelayed(new Runnable() {
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.loadAsyncTask();
                    }
                });
            }
        }, 100);
        listView.finishLoadMsg();
    }

    @Override
    public void onError(int code, String info) {
        if (!activity.isFinishing()) {
            
        }
        // On error the cloud view is hidden and loading ends, but the list is not refreshed.
        if (cloudViewShown) {
            listView.hideCloudView();
            cloudViewShown = false;
        }
        listView.finishLoadMsg();
    }

    @Override
    public void onProgress(int code) {
        if (messages != null) {
            // Snapshot taken before the loader merges the new page.
            lastMsgCount = messages.size();
        }
        if (code == 50) {
            listView.finishLoadMsg();
            listView.showCloudView();
            cloudViewShown = true;
        }
    }
}

	/**
	 * Reports the upload of one image message. Progress, success and failure are broadcast locally
	 * with the message id and current address, and each event refreshes the adapter if one is set.
	 * Instances made with the no-argument constructor have no image body, so they skip the
	 * broadcasts and the cache transfer.
	 */
	protected class UploadCallback implements DataCallback {
		private String originalContent;
		private YWMessage message;
		/**
		 * Held as the same body object, so getContent shows the address after the upload changes
		 * it.
		 */
		private YWImageMessageBody imageBody;

		protected UploadCallback(String originalContent, YWMessage msg) {
			this.originalContent = originalContent;
			this.message = msg;
			this.imageBody = (YWImageMessageBody)msg.getMessageBody();
		}

		protected UploadCallback() {
		}

		@Override
		public void onProgress(int code) {
			// The content differs from the original once the upload has assigned a new address,
			// and only then are cached bitmaps transferred.
			if (imageBody != null && imageBody.getContent() != null && !imageBody.getContent().equals(originalContent)) {
				updateBitmapCache();
			}
			if (imageBody != null) {
				Intent intent = new Intent("com.alibaba.mobileim.progress");
				intent.putExtra("upload_url", imageBody.getContent());
				intent.putExtra("upload_progress", code);
				intent.putExtra("upload_msg_id", message.getMsgId());
				// Sent through LocalBroadcastManager, so only receivers inside this app process
				// get it.
				LocalBroadcastManager.getInstance(ImContext.getContext()).sendBroadcast(intent);
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onError(int code, String info) {
			if (imageBody != null) {
				Intent intent = new Intent("com.alibaba.mobileim.upload.result");
				intent.putExtra("upload_url", imageBody.getContent());
				intent.putExtra("upload_result", false);
				intent.putExtra("upload_msg_id", message.getMsgId());
				LocalBroadcastManager.getInstance(ImContext.getContext()).sendBroadcast(intent);
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onSuccess(Object... obj) {
			if (imageBody != null) {
				Intent intent = new Intent("com.alibaba.mobileim.upload.result");
				intent.putExtra("upload_url", imageBody.getContent());
				intent.putExtra("upload_result", true);
				intent.putExtra("upload_msg_id", message.getMsgId());
				LocalBroadcastManager.getInstance(ImContext.getContext()).sendBroadcast(intent);
			}
			// Unlike onProgress, it transfers the cache without first comparing addresses.
			updateBitmapCache();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		// 上传后图片地址变化时，把缓存的图片转存到新地址下
		private void updateBitmapCache() {
			// Copies the bitmap cached under the old address to the new address in BitmapCache
			// instance 2; the old entry is kept.
			if (imageBody != null) {
				BitmapCache bitmapCache = BitmapCache.getInstance(2);
				if (bitmapCache != null) {
					Bitmap bitmap = bitmapCache.getBitmap(originalContent);
					Logger.d(TAG, "get bitmapCache pre" + originalContent);
					if (bitmap != null) {
						bitmapCache.putBitmap(imageBody.getContent(), bitmap);
						Logger.d(TAG, "get bitmapCache after" + imageBody.getContent());
					}
				}				
				// The memory cache entry is moved, with the old key removed, only when a local
				// address became an http address. For example, a local file path followed by an
				// http url qualifies, while an http url replaced by another http url does not.
				if(!TextUtils.isEmpty(originalContent) && !TextUtils.isEmpty(imageBody.getContent())
				   && !originalContent.equals(imageBody.getContent())
				   && !originalContent.startsWith("http") && imageBody.getContent().startsWith("http")){
					BitmapMemoryCache memoryCache = BitmapMemoryCache.getInstance(ImContext.getContext(), StoragePaths.fileDir);
					if(memoryCache != null){
						Bitmap bitmap = memoryCache.getBitmap(originalContent);
						if(bitmap != null){
							memoryCache.remove(originalContent);
							memoryCache.putBitmap(imageBody.getContent(), bitmap);
						}
					}
				}			
			}
		}
	}

}
