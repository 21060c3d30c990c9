/*
 * Builds the rows of a chat conversation list. getView asks getItemViewType for a row type.
 * Ordinary messages get a shared two-sided layout whose widgets setVisibility switches on for the
 * left (other people) or right (own) side. Template rows are created and bound by the web-view,
 * flex-grid and auto-reply managers. While rows are bound, media that still needs downloading is
 * queued in fileSet and uncached link previews in mTaobaoItems, and loadAsyncTask later starts
 * background tasks for both queues. Transfer progress arrives through a local broadcast receiver
 * and reaches ProgressWheel views through imageProgressMap, which is keyed by URL. Voice playback
 * goes through one AudioPlayer whose completion can chain to the next unread voice message, and
 * recycle undoes what the constructor started.
 */
package com.alibaba.mobileim.ui.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.alibaba.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.ImContext;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.aop.AspectChattingFragment;
import com.alibaba.mobileim.aop.model.GeoMessage;
import com.alibaba.mobileim.contact.ContactInfo;
import com.alibaba.mobileim.contact.ContactProfileCallback;
import com.alibaba.mobileim.channel.helper.ImageMsgPacker;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.FileChecksum;
import com.alibaba.mobileim.channel.util.Logger;
import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.YWAudioMessageBody;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWFileMessageBody;
import com.alibaba.mobileim.conversation.YWImageMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.fundamental.gif.GifFrame;
import com.alibaba.mobileim.fundamental.widget.GifView;
import com.alibaba.mobileim.fundamental.widget.ProgressWheel;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.TemplateMessage;
import com.alibaba.mobileim.ui.TaobaoItemNavigator;
import com.alibaba.mobileim.ui.avatar.ContactAvatarLoader;
import com.alibaba.mobileim.ui.template.CloudAutoReplyAdapter;
import com.alibaba.mobileim.ui.template.FlexGridViewManager;
import com.alibaba.mobileim.ui.template.TemplateWebViewManager;
import com.alibaba.mobileim.ui.chat.presenter.ConversationPresenter;
import com.alibaba.mobileim.ui.chat.task.AsyncLoadMessageTaobaoItemTask;
import com.alibaba.mobileim.ui.chat.task.MessageMediaTask;
import com.alibaba.mobileim.ui.common.AudioPlayer;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.BitmapMemoryCache;
import com.alibaba.mobileim.utility.ImageSizeUtil;
import com.alibaba.mobileim.utility.IntentUtil;
import com.alibaba.mobileim.utility.MessageUtils;
import com.alibaba.mobileim.utility.ResourceUtil2;
import com.alibaba.mobileim.utility.StoragePaths;
import com.alibaba.mobileim.utility.TextEmojiParser;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

/**
 * The adapter is its own MediaPlayer completion listener: init hands it to the AudioPlayer, so the
 * end of every voice clip arrives at onCompletion on this object.
 */
public class ChattingDetailAdapter extends WwAsyncBaseAdapter implements MediaPlayer.OnCompletionListener {
    // 可见的listitem个数
    private int                                maxVisibleItemCount;
    // 声音播放相关
    private AudioPlayer                        player;
    private Activity                           context;
    /**
     * Created lazily on the first completion that had an animation running, then reused. It plays
     * the raw resource aliwx_play_completed.
     */
    private MediaPlayer 					   completePlayer;
    private List<YWMessage>                      list;
    private Conversation                   mConversation;
    private LayoutInflater                     inflater;
    /**
     * Static "not playing" icon of the voice row that is playing now. It is hidden while
     * currentViewFlipper animates and shown again when playback stops or completes.
     */
    private ImageView                          currentImageView;
    /**
     * Animated view of the voice row that is playing now. playAudio, stopAudio, onCompletion and
     * the auto-play branch of setVisibility all read and replace this field, so it is the only
     * record of which row is animating.
     */
    private ViewFlipper                        currentViewFlipper;
    /**
     * Display density from DisplayMetrics. Every hard-coded size below is multiplied by it to get
     * pixels, for example 30 becomes 60 px at density 2.
     */
    private float                              scale;
    // 待下载的文件消息
    private Set<YWMessage>                       fileSet;
    // 存储taobaoItem的url
    private Set<String>                        mTaobaoItems;
    // 解析聊天表情
    private TextEmojiParser                   smilyManager;
    // 获取用户头像
    private ContactAvatarLoader              mHelper;
    private AspectChattingFragment                         mfragment;
    private RequestQueue mQueue;
    private ImageLoader imageLoader;
    private BitmapMemoryCache wxImageCache;
    private ConversationPresenter mPresenter;
    private TemplateWebViewManager mWebviewMgr;
    private FlexGridViewManager mFlexGridManager;
    private CloudAutoReplyAdapter mAutoReplyViewMgr;
    /**
     * The 80 is only a starting value; the constructor replaces it with ImageMsgPacker's gif size.
     * It is the fixed size of gif rows and the fallback size of images whose dimensions are
     * unknown.
     */
    private int gifWIDTH = 80;
    private int gifHEIGHT = 80;
    /**
     * Login user id from WXAPI. A message whose author equals it is drawn on the right, and its
     * unread state never turns on continuous playback.
     */
    private String selfId;

    // 监听器
    private View.OnClickListener headClickListener, contentClickListener, reSendmsgClickListener, msgRegetClickListener;
    private View.OnLongClickListener contentLongClickListener;
    private View.OnTouchListener touchListener;
    private ListView listView;

    /**
     * Set by PlayNextNewAudio when the next voice row has no view on screen. setVisibility
     * consumes it once, when the row at currentAudioPosition is bound, and starts that row's
     * animation.
     */
    private boolean needAudioAnimation = false;
    /**
     * Adapter index (header views not counted) of the voice message started last. PlayNextNewAudio
     * searches forward from the index after it.
     */
    private int currentAudioPosition;
    private Bitmap defaultPhoto;
    /**
     * True only when the clip started by playAudio was an unread message from someone else. It
     * lets onCompletion move on to the next unread voice message.
     */
    private boolean needContinuePlayAudio = false;
    /**
     * Read and written only through the synchronized isPlaySynth/setPlaySynth pair. Each start of
     * playback sets it to false; onCompletion plays the completion sound only while it is false
     * and then sets it back to true.
     */
    private boolean isPlaySynth = true;

    /**
     * The three handlers come from the ChattingHandlerManager singleton and may be null. Each use
     * below checks for null first, and getViewTypeCount and getItemViewType fall back to the
     * simple row when there is no custom handler.
     */
    private ChattingCustomMsgHandler chattingCustomMsgHandler = null;
    private ChattingBubbleStyleHandler chattingBubbleStyleHandler = null;
    private ChattingMsgUrlHandler chattingMsgUrlHandler = null;
    private static final String TAG = ChattingDetailAdapter.class.getSimpleName();
    /**
     * The steps run in a fixed order. The handlers are fetched before init because init tests
     * chattingCustomMsgHandler. The listeners and list are stored before init, which passes them
     * on. The broadcast receiver is registered last, and recycle is the only place that
     * unregisters it.
     */
    public ChattingDetailAdapter(AspectChattingFragment fragment, Activity context, List<YWMessage> list, ListView listView, OnClickListener headClickListener,
                                 OnTouchListener touchListener, OnClickListener reSendmsgClickListener, OnClickListener msgRegetClickListener,
                                 OnClickListener contentClick, OnLongClickListener contentLongClickListener, ConversationPresenter presenter, String callerPackage,
                                 Conversation conversation) {
    	mfragment = fragment;
        // All three template managers get the same list reference as this adapter, so a position
        // passed to their bindView points to the same message that getItemViewType inspected.
        mWebviewMgr = new TemplateWebViewManager(fragment, context, list, contentLongClickListener, headClickListener, reSendmsgClickListener);
        mAutoReplyViewMgr = new CloudAutoReplyAdapter(context, list, contentLongClickListener, headClickListener, reSendmsgClickListener, presenter);
        mFlexGridManager = new FlexGridViewManager(context, list, contentLongClickListener, headClickListener, reSendmsgClickListener);
        chattingCustomMsgHandler = ChattingHandlerManager.getInstance().getChattingCustomMsgHandler();
        chattingBubbleStyleHandler = ChattingHandlerManager.getInstance().getChattingBubbleStyleHandler();
        chattingMsgUrlHandler = ChattingHandlerManager.getInstance().getChattingMsgUrlHandler();
        this.list = list;
        this.context = context;
        this.mConversation = conversation;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        scale = dm.density;
        this.listView = listView;
        this.headClickListener = headClickListener;
        this.touchListener = touchListener;
        selfId = WXAPI.getInstance().getLoginUserId();
        smilyManager = TextEmojiParser.getInstance();
        contentClickListener = contentClick;
        this.contentLongClickListener = contentLongClickListener;
        this.reSendmsgClickListener = reSendmsgClickListener;
        this.msgRegetClickListener = msgRegetClickListener;
        init(presenter);
        // The gif size replaces the 80x80 field defaults before any row is bound.
        ImageMsgPacker imageMsgPacker = new ImageMsgPacker(ImContext.getContext());
        gifWIDTH = imageMsgPacker.getGifWidth();
        gifHEIGHT = imageMsgPacker.getGifHeight();
        //如果需要WxImageCache，下面代码几个生成imageLoader
        mQueue = Volley.newRequestQueue(ImContext.getContext());
        wxImageCache = BitmapMemoryCache.getInstance(context, StoragePaths.fileDir);
        imageLoader = new ImageLoader(mQueue, wxImageCache);
        // Volley's ImageLoader normally delays delivery to batch responses; a zero delay hands
        // each decoded image to its view as soon as it arrives.
        imageLoader.setBatchedResponseDelay(0);

        mHelper = new ContactAvatarLoader(context, this);
        // These five actions are the only ones picProgressReceiver handles. They arrive through
        // LocalBroadcastManager, so only broadcasts sent inside this app reach it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alibaba.mobileim.contentLength");
        filter.addAction("com.alibaba.mobileim.currentCount");
        filter.addAction("com.alibaba.mobileim.result");
        filter.addAction("com.alibaba.mobileim.upload.result");
        filter.addAction("com.alibaba.mobileim.progress");
        LocalBroadcastManager.getInstance(context).registerReceiver(picProgressReceiver, filter);
    }


    /**
     * 一些初始化操作
     */
    private void init(ConversationPresenter presenter) {
        // The custom message handler is set up with the same list and listeners before any row
        // asks it for a view type.
        this.mPresenter = presenter;
        if (chattingCustomMsgHandler != null) {
            ChattingHandlerManager.getInstance().getChattingCustomMsgHandler().init(context, list, contentLongClickListener, headClickListener);
        }
        // This cache holds link-preview bitmaps. taobaoItemUrlCheck reads it, and
        // AsyncLoadMessageTaobaoItemTask receives it in refreshTaobaoItem.
        bitmapCache = BitmapCache.getInstance(2);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fileSet = new LinkedHashSet<YWMessage>();

        // One player serves every row, so starting a clip in any row replaces whatever was
        // playing.
        player = new AudioPlayer();
        player.setCompletionListener(this);
        mTaobaoItems = new LinkedHashSet<String>();
        // Without mounted external storage only a short toast is shown (duration 0 is
        // Toast.LENGTH_SHORT), and setup goes on as normal.
        if (!Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
            Toast.makeText(context, ResourceUtil2.getIdentifier(context, "string", "aliwx_insert_sdcard"), 0).show();
        }

    }
    
    /**
     * Flushes the queues that getView filled while binding rows: link previews first, then media
     * files, then avatars, with maxVisibleItemCount as the avatar image type.
     */
    @Override
    public void loadAsyncTask() {
        refreshTaobaoItem();
        refreshFile();
        mHelper.setImageType(maxVisibleItemCount);
        mHelper.loadMissingAvatars();
    }

    /**
     * 刷新资源文件
     */
    private void refreshFile() {
        // The queue is trimmed against maxVisibleItemCount first. A message with empty content is
        // skipped. A task starts only when checkAndMarkLoading returns false, which keeps a
        // message that is already loading from getting a second task.
        if (fileSet.size() > 0) {
            MessageUtils.trimToSize(fileSet, maxVisibleItemCount);
            for (YWMessage msg : fileSet) {
                if (msg != null && !TextUtils.isEmpty(msg.getMessageBody().getContent())) {
                    if (!MessageMediaTask.checkAndMarkLoading(msg)) {
                        try {
                            new MessageMediaTask(this).execute(new YWMessage[] { msg });
                        } catch (RejectedExecutionException e) {
                            Logger.error(TAG, e);
                        }
                    }
                }
            }
            // Clearing after the loop means each flush starts at most one task per queued message;
            // the next binding pass has to queue anything still pending.
            fileSet.clear();
        }
    }

    private BitmapCache bitmapCache;
    // =====================下载tadobaoItemAndImage================
    /** 刷新taobaoItem的文件 */
    private void refreshTaobaoItem() {
        // Works like refreshFile but for preview URLs. markAsLoading returning true means a load
        // for that URL is already under way, so no task is started for it.
        if (mTaobaoItems.size() > 0) {
            MessageUtils.trimToSize(mTaobaoItems, maxVisibleItemCount);
            for (String url : mTaobaoItems) {
                if (url != null && !TextUtils.isEmpty(url)) {
                    if (!AsyncLoadMessageTaobaoItemTask.markAsLoading(url)) {
                        try {
                            new AsyncLoadMessageTaobaoItemTask(bitmapCache, this, context).execute(new String[] { url });
                        } catch (RejectedExecutionException e) {
                            Logger.error(TAG, e);
                        }
                    }
                }
            }
            // The URL set is emptied after every flush whatever happened to each URL, including
            // ones whose task was rejected.
            mTaobaoItems.clear();
        }
    }

    /**
     * 根据现在的msg每次对话都对相应的view重新更性
     */

    private void setVisibility(ViewHolder viewholder, YWMessage msg, boolean isSelf, int position) {
        // Called from handleSimpleView after it has hidden the shared widgets. State icons get the
        // message as their tag and content views get the row position, replacing tags left by the
        // row view's previous message.
        viewholder.receiveState.setTag(msg);
        viewholder.rightContentLayout.setTag(position);
        viewholder.sendState.setTag(msg);
        viewholder.leftContentLayout.setTag(position);
        viewholder.rightText.setTag(position);
        viewholder.leftText.setTag(position);

        // A recycled GifView may still be animating a frame list from its previous message.
        // Stopping and disabling it here comes before any content is chosen; setBitmapToImageView
        // turns enabling back on where an image is shown.
        viewholder.rightImage.setEnable(false);
        viewholder.leftGif.setEnable(false);
        viewholder.leftGif.stopPlay();
        viewholder.rightGif.stopPlay();

        viewholder.rightGif.setEnable(false);

        if (msg != null) {
            // 系统消息
            if (msg.getSubType() == -1 || msg.getSubType() == -3) {
                viewholder.sysMsg.setVisibility(View.VISIBLE);
                viewholder.sysMsg.setText(msg.getMessageBody().getContent());
            } else {
                viewholder.receiveState.setTag(msg);
                if (isSelf) {
                    // 右边布局显示下内容，文字图片语音有干扰后面需要注意

                    viewholder.rightContentLayout.setTag(position);
                    viewholder.sendStateProgress.setVisibility(View.GONE);
                    viewholder.sendState.setVisibility(View.GONE);
                    // While a message is in init state the tappable send-state icon is shown with
                    // the message as its tag. While sending, the small spinner appears only for
                    // sub types 0 and 2, because image and gif rows show progress on their own
                    // ProgressWheel.
                    if (msg.getHasSend() == YWMessageType.SendState.init || msg.getHasSend() == YWMessageType.SendState.sending) {

                        // 有的message发送完成后后台回复失败的，要根据message发送的类型显示是处于loading还是出现红色感叹号
                        switch (msg.getHasSend()) {
                        case init:
                            viewholder.sendState.setVisibility(View.VISIBLE);
                            viewholder.sendState.setTag(msg);
                            viewholder.sendStateProgress.setVisibility(View.GONE);
                            break;
                        case sending:
                            int subType = msg.getSubType();
                            // 文本消息和语音消息在Progress上显示发送中
                            if (subType == 0 || subType == 2) {
                                viewholder.sendStateProgress.setVisibility(View.VISIBLE);
                            } else {
                                viewholder.sendStateProgress.setVisibility(View.GONE);
                            }
                            viewholder.sendState.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                        }
                    } else {// 如果key是文件类型并且是批量下载会有发送失败的感叹号显示
                        // After sending, sub types 1, 2 and 4 have their body read as
                        // YWFileMessageBody, and a failed download shows the send-state icon on
                        // the own side.
                        if ((msg.getSubType() == 2 || msg.getSubType() == 4
                                || msg.getSubType() == 1)
                                && ((YWFileMessageBody) msg.getMessageBody()).getDownloadState() == YWMessageType.DownloadState.fail) {
                            viewholder.sendState.setVisibility(View.VISIBLE);
                            viewholder.sendState.setTag(msg);
                            viewholder.sendStateProgress.setVisibility(View.GONE);
                        }
                    }
                    viewholder.rightContentLayout.setVisibility(View.VISIBLE);
                    viewholder.rightHead.setVisibility(View.VISIBLE);
                    // The head shows selfId's avatar; storing the id under the R.id.head tag lets
                    // headClickListener know whose head was tapped.
                    mHelper.setAvatarByContactId(viewholder.rightHead, selfId, false);
                    viewholder.rightHead.setTag(R.id.head, selfId);
                    viewholder.rightImageProgress.setVisibility(View.GONE);

                    viewholder.leftGif.setVisibility(View.GONE);
                    viewholder.rightGif.setVisibility(View.GONE);
                    // The ProgressWheel carries the message as its tag; picProgressReceiver reads
                    // it to check that a progress broadcast still belongs to this row.
                    viewholder.rightImageProgress.setTag(msg);

                } else {

                    viewholder.leftContentLayout.setTag(position);
                    viewholder.leftContentLayout.setVisibility(View.VISIBLE);
                    viewholder.leftHead.setVisibility(View.VISIBLE);
                    viewholder.sendStateProgress.setVisibility(View.GONE);
                    viewholder.sendState.setVisibility(View.GONE);
                    viewholder.leftGif.setVisibility(View.GONE);
                    String authorId = msg.getAuthorUserId();
                    mHelper.setAvatarByContactId(viewholder.leftHead, authorId, false);
                    viewholder.leftHead.setTag(R.id.head, authorId);
                    viewholder.rightGif.setVisibility(View.GONE);
                    // Same as the right side: the receiver reads this wheel's message tag.
                    viewholder.downloadImageProgress.setTag(msg);

                    // Author names are shown only in SHOP and Tribe conversations. The lookup
                    // tries the app's ContactProfileCallback, then WXAPI's contact, and falls back
                    // to AccountUtils.getColonSuffix of the author id. If no callback is
                    // registered, the name stays empty and the suffix is used.
                    if (mConversation != null && (mConversation.getConversationType() == YWConversationType.SHOP || mConversation.getConversationType() == YWConversationType.Tribe)) {
                        String uiShowName = "";
                        ContactProfileCallback callback = WXAPI.getInstance().getContactProfileCallback();
                        if (callback != null) {
                            ContactInfo contactInfo = callback.onFetchContactInfo(msg.getAuthorUserId());
                            if (contactInfo == null) {
                                contactInfo = WXAPI.getInstance().getWXIMContact(msg.getAuthorUserId());
                            }
                            if (contactInfo != null) {
                                uiShowName = contactInfo.getShowName();
                            }
                        }

                        viewholder.leftName.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(uiShowName)) {
                            viewholder.leftName.setText(uiShowName);
                        } else {
                            viewholder.leftName.setText(AccountUtils.getColonSuffix(msg.getAuthorUserId()));
                        }
                    }

                }
                switch (msg.getSubType()) {
                case 1:// 图片
                    //先使用app中的背景资源
                    if (chattingBubbleStyleHandler != null) {
                        if (isSelf && chattingBubbleStyleHandler.getRightImageMsgBackgroundResId() > 0) {
                            viewholder.rightContentLayout.setBackgroundResource(chattingBubbleStyleHandler.getRightImageMsgBackgroundResId());
                        } else if (chattingBubbleStyleHandler.getLeftImageMsgBackgroundResId() > 0) {
                            viewholder.leftContentLayout.setBackgroundResource(chattingBubbleStyleHandler.getLeftImageMsgBackgroundResId());
                        }
                    }
                    //优先使用AspectChattingFragment返回的资源
                    if (isSelf && mfragment.getRightImageMsgBackgroundResId() > 0) {
                        viewholder.rightContentLayout.setBackgroundResource(mfragment.getRightImageMsgBackgroundResId());
                    }
                    if (!isSelf && mfragment.getLeftImageMsgBackgroundResId() > 0) {
                        viewholder.leftContentLayout.setBackgroundResource(mfragment.getLeftImageMsgBackgroundResId());
                    }
                    if (isSelf) {
                        // The tag holds the original (full-size) content, while the bubble itself
                        // loads the thumbnail content URL in setBitmapToImageView.
                        viewholder.rightImage.setTag(((YWImageMessageBody) msg.getMessageBody()).getOriContent());
                        if (msg.getHasSend() == YWMessageType.SendState.sending) {
                            viewholder.rightImageProgress.setVisibility(View.VISIBLE);
                        }
                        viewholder.rightImage.setVisibility(View.VISIBLE);
                        viewholder.rightText.setVisibility(View.GONE);
                        viewholder.rightAudioLayout.setVisibility(View.GONE);
                        viewholder.rightGeoMsg.setVisibility(View.GONE);
                        viewholder.rightCustomMsg.setVisibility(View.GONE);
                        // Passing true for isSetTag makes setBitmapToImageView size the view from
                        // the body's width and height.
                        setBitmapToImageView(msg, viewholder.rightImage, viewholder.rightImageProgress, viewholder.sendState, true, position, isSelf);
                    } else {// 图片
                        viewholder.leftGif.setVisibility(View.GONE);
                        viewholder.leftGif.setTag(((YWImageMessageBody) msg.getMessageBody()).getOriContent());
                        viewholder.leftText.setVisibility(View.GONE);
                        viewholder.leftAudioLayout.setVisibility(View.GONE);
                        viewholder.receiveState.setVisibility(View.GONE);
                        viewholder.downloadImageProgress.setVisibility(View.GONE);
                        viewholder.leftGeoMsg.setVisibility(View.GONE);
                        viewholder.leftCustomMsg.setVisibility(View.GONE);
                        setBitmapToImageView(msg, viewholder.leftGif, viewholder.downloadImageProgress, viewholder.receiveState, true, position, isSelf);
                    }
                    break;
                case 0:// 文本
                    //先使用app中的背景资源
                    if (chattingBubbleStyleHandler != null) {
                        if (isSelf && chattingBubbleStyleHandler.getRightTextMsgBackgroundResId() > 0) {
                            viewholder.rightContentLayout.setBackgroundResource(chattingBubbleStyleHandler.getRightTextMsgBackgroundResId());
                        } else if (chattingBubbleStyleHandler.getLeftTextMsgBackgroundResId() > 0) {
                            viewholder.leftContentLayout.setBackgroundResource(chattingBubbleStyleHandler.getLeftTextMsgBackgroundResId());
                        }
                    }
                    //优先使用AspectChattingFragment返回的资源
                    if (isSelf && mfragment.getRightTextMsgBackgroundResId() > 0) {
                        viewholder.rightContentLayout.setBackgroundResource(mfragment.getRightTextMsgBackgroundResId());
                    }
                    if (!isSelf && mfragment.getLeftTextMsgBackgroundResId() > 0) {
                        viewholder.leftContentLayout.setBackgroundResource(mfragment.getLeftTextMsgBackgroundResId());
                    }
                    showTextSimpleView(viewholder, msg, isSelf, position);
                    break;

                case 2:// 语音
                    //优先使用AspectChattingFragment返回的资源
                    if (isSelf && mfragment.getRightTextMsgBackgroundResId() > 0) {
                        viewholder.rightContentLayout.setBackgroundResource(mfragment.getRightTextMsgBackgroundResId());
                    }
                    if (!isSelf && mfragment.getLeftTextMsgBackgroundResId() > 0) {
                        viewholder.leftContentLayout.setBackgroundResource(mfragment.getLeftTextMsgBackgroundResId());
                    }
                    // Worked example at density 2: a 10-second clip gives width
                    // (int)(2*(54+16.95)+0.5)=142 px and height 60 px. A 90-second clip shows 90"
                    // but its width is capped as if it were 60 seconds: (int)(2*155.69+0.5)=311
                    // px.
                    YWAudioMessageBody yWAudioMessageBody = (YWAudioMessageBody) msg.getMessageBody();
                    int positiveNum = yWAudioMessageBody.getPlayTime();
                    String timeStr = positiveNum + "\"";
                    if (positiveNum > 60) {
                        positiveNum = 60;
                    }
                    int heigth = (int) (scale * 30.0f + 0.5);

                    int width = (int) (scale * (54.0 + 1.694915254237288 * positiveNum) + 0.5);
                    RelativeLayout.LayoutParams audioLayout = new RelativeLayout.LayoutParams(width, heigth);
                    if (isSelf) {

                        viewholder.rightAudioLayout.setLayoutParams(audioLayout);
                        viewholder.rightAudioLayout.setVisibility(View.VISIBLE);
                        viewholder.rightText.setVisibility(View.GONE);
                        viewholder.audioRightTime.setVisibility(View.VISIBLE);
                        viewholder.rightImage.setVisibility(View.GONE);
                        viewholder.rightImageProgress.setVisibility(View.GONE);

                        viewholder.rightAudio.setTag(((YWAudioMessageBody) msg.getMessageBody()).getContent());
                        viewholder.audioRightTime.setText(timeStr);
                        // 关于状态的显示
                        viewholder.receiveState.setVisibility(View.GONE);
                        viewholder.downloadRightAudioProgress.setVisibility(View.GONE);
                        viewholder.downloadRightAudioFail.setVisibility(View.GONE);
                        viewholder.rightAudioNotPlaying.setVisibility(View.GONE);
                        viewholder.rightGeoMsg.setVisibility(View.GONE);
                        viewholder.rightCustomMsg.setVisibility(View.GONE);
                        // Audio whose download state is init is queued for loadAsyncTask and shows
                        // a spinner, a failed download shows the fail icon, and any other state
                        // shows the static icon, but only while no clip at all is playing.
                        if (yWAudioMessageBody.getDownloadState() == YWMessageType.DownloadState.init) {
                            fileSet.add(msg);
                            viewholder.downloadRightAudioProgress.setVisibility(View.VISIBLE);
                            viewholder.downloadRightAudioFail.setVisibility(View.GONE);
                        } else if (yWAudioMessageBody.getDownloadState() == YWMessageType.DownloadState.fail) {
                            viewholder.downloadRightAudioFail.setVisibility(View.VISIBLE);
                        } else {
                            if (!isPlaying()) {
                                viewholder.rightAudioNotPlaying.setVisibility(View.VISIBLE);
                            }
                        }

                    } else {

                        viewholder.leftAudioLayout.setLayoutParams(audioLayout);
                        viewholder.leftAudioLayout.setVisibility(View.VISIBLE);
                        viewholder.audioLeftTime.setVisibility(View.VISIBLE);
                        viewholder.downloadAudioProgress.setVisibility(View.GONE);
                        viewholder.downloadAudioFail.setVisibility(View.GONE);

                        viewholder.leftText.setVisibility(View.GONE);
                        viewholder.downloadImageProgress.setVisibility(View.GONE);
                        viewholder.audioLeftTime.setText(timeStr);
                        viewholder.leftGeoMsg.setVisibility(View.GONE);
                        viewholder.leftCustomMsg.setVisibility(View.GONE);
                        // 关于状态显示

                        if (yWAudioMessageBody.getDownloadState() == YWMessageType.DownloadState.init) {
                            viewholder.downloadAudioProgress.setVisibility(View.VISIBLE);
                            fileSet.add(msg);
                            viewholder.receiveState.setVisibility(View.GONE);
                        } else if (yWAudioMessageBody.getDownloadState() == YWMessageType.DownloadState.fail) {
                            viewholder.receiveState.setVisibility(View.VISIBLE);
                            viewholder.downloadAudioFail.setVisibility(View.VISIBLE);
                        } else {
                            viewholder.receiveState.setVisibility(View.GONE);
                            viewholder.leftAudioNotPlaying.setVisibility(View.VISIBLE);
                            if (yWAudioMessageBody.getHasRead() != YWMessageType.ReadState.read) {
                                viewholder.audioUnread.setVisibility(View.VISIBLE);
                            }

                            // 对于自动播放下一条语音的控制
                            if (position == currentAudioPosition) {
                                if (needAudioAnimation ) {
                                    needAudioAnimation = false;
                                    currentImageView = viewholder.leftAudioNotPlaying;
                                    currentViewFlipper = viewholder.leftAudio;
                                    currentViewFlipper.setVisibility(View.VISIBLE);
                                    currentImageView.setVisibility(View.GONE);
                                    currentViewFlipper.startFlipping();
                                    viewholder.audioUnread.setVisibility(View.GONE);
                                    ((YWAudioMessageBody) msg.getMessageBody()).setHasRead(YWMessageType.ReadState.read);
                                    mConversation.getMessageStore().updateMessage(msg);
                                }
                            }
                        }
                    }
                    break;
                // Gif rows pass a null contentLayout on the own side and the left content layout
                // on the other side; setGifView uses that argument alone to decide which side it
                // draws.
                case 4:// gif

                    if (isSelf && mfragment.getRightTextMsgBackgroundResId() > 0) {
                        viewholder.rightContentLayout.setBackgroundResource(mfragment.getRightTextMsgBackgroundResId());
                    }
                    if (!isSelf && mfragment.getLeftTextMsgBackgroundResId() > 0) {
                        viewholder.leftContentLayout.setBackgroundResource(mfragment.getLeftTextMsgBackgroundResId());
                    }
                    if (isSelf) {
                        viewholder.rightText.setVisibility(View.GONE);
                        viewholder.rightImage.setVisibility(View.GONE);
                        viewholder.rightImageProgress.setVisibility(View.GONE);
                        viewholder.rightAudioLayout.setVisibility(View.GONE);
                        viewholder.downloadImageProgress.setVisibility(View.GONE);
                        viewholder.rightImageProgress.setVisibility(View.GONE);
                        viewholder.rightGeoMsg.setVisibility(View.GONE);
                        viewholder.rightCustomMsg.setVisibility(View.GONE);

                        viewholder.rightGif.setVisibility(View.VISIBLE);
                        if (msg.getHasSend() == YWMessageType.SendState.sending) {
                            viewholder.rightImageProgress.setVisibility(View.VISIBLE);
                        }
                        setGifView(viewholder.rightGif, msg, null, viewholder.sendState, position, null);

                    } else {// 图片
                        viewholder.receiveState.setVisibility(View.GONE);
                        viewholder.downloadImageProgress.setVisibility(View.GONE);

                        viewholder.leftText.setVisibility(View.GONE);
                        viewholder.leftAudioLayout.setVisibility(View.GONE);
                        viewholder.leftGeoMsg.setVisibility(View.GONE);
                        viewholder.leftCustomMsg.setVisibility(View.GONE);

                        viewholder.leftGif.setVisibility(View.VISIBLE);
                        setGifView(viewholder.leftGif, msg, viewholder.downloadImageProgress, viewholder.receiveState, position, viewholder.leftContentLayout);
                    }
                    break;

                // Sub type 8 is cast to the gingko Message to read latitude and longitude. If the
                // fragment returns no custom view, the message is drawn as plain text through
                // showTextSimpleView.
                case 8:// 地理位置
                    //优先使用AspectChattingFragment返回的资源

                    if (isSelf && mfragment.getRightTextMsgBackgroundResId() > 0) {
                        viewholder.rightContentLayout.setBackgroundResource(mfragment.getRightTextMsgBackgroundResId());
                    }
                    if (!isSelf && mfragment.getLeftTextMsgBackgroundResId() > 0) {
                        viewholder.leftContentLayout.setBackgroundResource(mfragment.getLeftTextMsgBackgroundResId());
                    }
                    final Message message = (Message) msg;
                    final GeoMessage geoMessage = new GeoMessage(message.getLatitude(), message.getLongitude(), message.getContent());
                    View geoMsgView = mfragment.getCustomGeoMessageView(mfragment, geoMessage);
                    if (geoMsgView == null) {//如果没有自定义气泡样式，只显示文字
                        showTextSimpleView(viewholder, msg, isSelf, position);
                        break;
                    }
                    if (isSelf) {
                        viewholder.rightGeoMsg.setVisibility(View.VISIBLE);
                        viewholder.rightCustomMsg.setVisibility(View.GONE);
                        viewholder.rightImage.setVisibility(View.GONE);
                        viewholder.rightText.setVisibility(View.GONE);
                        viewholder.rightAudioLayout.setVisibility(View.GONE);
                        LinearLayout itemLayout = viewholder.rightGeoMsg;
                        if (geoMsgView != null) {
                            // An Android view can have only one parent, and addView throws if it
                            // already has one. So if the fragment returns a view still held by
                            // another row, that old container is cleared first.
                            ViewGroup itemParent = (ViewGroup) geoMsgView.getParent();
                            if (itemParent != null && itemParent.getChildCount() > 0) {
                                itemParent.removeAllViews();
                            }
                            itemLayout.removeAllViews();
                            itemLayout.addView(geoMsgView);
                            // New listeners are created on every binding, capturing this row's
                            // GeoMessage, so a recycled container never reports a previous
                            // message.
                            itemLayout.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mfragment.onGeoMessageClick(mfragment, geoMessage);
                                }
                            });
                            itemLayout.setOnLongClickListener(new OnLongClickListener() {

                                @Override
                                public boolean onLongClick(View v) {
                                    mfragment.onGeoMessageLongClick(mfragment, geoMessage);
                                    return true;
                                }
                            });
                        }
                    } else {
                        viewholder.leftGeoMsg.setVisibility(View.VISIBLE);
                        viewholder.leftCustomMsg.setVisibility(View.GONE);
                        viewholder.leftGif.setVisibility(View.GONE);
                        viewholder.leftText.setVisibility(View.GONE);
                        viewholder.leftAudioLayout.setVisibility(View.GONE);
                        viewholder.receiveState.setVisibility(View.GONE);
                        viewholder.downloadImageProgress.setVisibility(View.GONE);
                        // The left side repeats the same detach, add and listener steps, and also
                        // hides the download and receive-state widgets.
                        LinearLayout itemLayout = viewholder.leftGeoMsg;
                        if (geoMsgView != null) {
                            ViewGroup itemParent = (ViewGroup) geoMsgView.getParent();
                            if (itemParent != null && itemParent.getChildCount() > 0) {
                                itemParent.removeAllViews();
                            }
                            itemLayout.removeAllViews();
                            itemLayout.addView(geoMsgView);
                            itemLayout.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    mfragment.onGeoMessageClick(mfragment, geoMessage);
                                }
                            });
                            itemLayout.setOnLongClickListener(new OnLongClickListener() {

                                @Override
                                public boolean onLongClick(View v) {
                                    mfragment.onGeoMessageLongClick(mfragment, geoMessage);
                                    return true;
                                }
                            });
                        }
                    }
                    break;
                // Sub types 17 and 66 follow the same steps as location rows, with
                // getCustomMessageView and the custom click callbacks. A null view falls back to
                // text, which shows the body summary.
                case 17:
                case 66:// 自定义类型只支持扩展
                    //优先使用AspectChattingFragment返回的资源

                    if (isSelf && mfragment.getRightTextMsgBackgroundResId() > 0) {
                        viewholder.rightContentLayout.setBackgroundResource(mfragment.getRightTextMsgBackgroundResId());
                    }
                    if (!isSelf && mfragment.getLeftTextMsgBackgroundResId() > 0) {
                        viewholder.leftContentLayout.setBackgroundResource(mfragment.getLeftTextMsgBackgroundResId());
                    }
                    final YWMessage customMessage = msg;
                    View customMsgView = mfragment.getCustomMessageView(mfragment, customMessage);
                    if (customMsgView == null) {//如果没有自定义气泡样式，只显示文字
                        showTextSimpleView(viewholder, msg, isSelf, position);
                        break;
                    }
                    if (isSelf) {
                        viewholder.rightCustomMsg.setVisibility(View.VISIBLE);
                        viewholder.rightGeoMsg.setVisibility(View.GONE);
                        viewholder.rightImage.setVisibility(View.GONE);
                        viewholder.rightText.setVisibility(View.GONE);
                        viewholder.rightAudioLayout.setVisibility(View.GONE);
                        LinearLayout itemLayout = viewholder.rightCustomMsg;
                        if (customMsgView != null) {
                            ViewGroup itemParent = (ViewGroup) customMsgView.getParent();
                            if (itemParent != null && itemParent.getChildCount() > 0) {
                                itemParent.removeAllViews();
                            }
                            itemLayout.removeAllViews();
                            itemLayout.addView(customMsgView);
                            itemLayout.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mfragment.onCustomMessageClick(mfragment, customMessage);
                                }
                            });
                            itemLayout.setOnLongClickListener(new OnLongClickListener() {

                                @Override
                                public boolean onLongClick(View v) {
                                    mfragment.onCustomMessageLongClick(mfragment, customMessage);
                                    return true;
                                }
                            });
                        }
                    } else {
                        viewholder.leftCustomMsg.setVisibility(View.VISIBLE);
                        viewholder.leftGeoMsg.setVisibility(View.GONE);
                        viewholder.leftGif.setVisibility(View.GONE);
                        viewholder.leftText.setVisibility(View.GONE);
                        viewholder.leftAudioLayout.setVisibility(View.GONE);
                        viewholder.receiveState.setVisibility(View.GONE);
                        viewholder.downloadImageProgress.setVisibility(View.GONE);
                        LinearLayout itemLayout = viewholder.leftCustomMsg;
                        if (customMsgView != null) {
                            ViewGroup itemParent = (ViewGroup) customMsgView.getParent();
                            if (itemParent != null && itemParent.getChildCount() > 0) {
                                itemParent.removeAllViews();
                            }
                            itemLayout.removeAllViews();
                            itemLayout.addView(customMsgView);
                            itemLayout.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    mfragment.onCustomMessageClick(mfragment, customMessage);
                                }
                            });
                            itemLayout.setOnLongClickListener(new OnLongClickListener() {

                                @Override
                                public boolean onLongClick(View v) {
                                    mfragment.onCustomMessageLongClick(mfragment, customMessage);
                                    return true;
                                }
                            });
                        }
                    }
                    break;
                // Any other sub type gets the "not supported" string on the other side. On the own
                // side the text, image, audio and custom widgets are all hidden.
                default:
                    //优先使用AspectChattingFragment返回的资源

                    if (isSelf && mfragment.getRightTextMsgBackgroundResId() > 0) {
                        viewholder.rightContentLayout.setBackgroundResource(mfragment.getRightTextMsgBackgroundResId());
                    }
                    if (!isSelf && mfragment.getLeftTextMsgBackgroundResId() > 0) {
                        viewholder.leftContentLayout.setBackgroundResource(mfragment.getLeftTextMsgBackgroundResId());
                    }

                    if (isSelf) {
                        viewholder.rightText.setVisibility(View.GONE);
                        viewholder.rightImage.setVisibility(View.GONE);
                        viewholder.rightImageProgress.setVisibility(View.GONE);
                        viewholder.rightAudioLayout.setVisibility(View.GONE);
                        viewholder.rightText.setTag(position);
                        viewholder.rightCustomMsg.setVisibility(View.GONE);
                    } else {
                        viewholder.leftText.setVisibility(View.VISIBLE);
                        viewholder.leftText.setText(ResourceUtil2.getIdentifier(context, "string", "aliwx_msg_not_support"));
                        viewholder.leftText.setTag(position);
                        viewholder.leftGif.setVisibility(View.GONE);
                        viewholder.leftAudioLayout.setVisibility(View.GONE);
                        viewholder.downloadImageProgress.setVisibility(View.GONE);
                        viewholder.leftCustomMsg.setVisibility(View.GONE);
                    }
                    break;
                }
            }

        }
    }

    /** 显示文字 */
    private void showTextSimpleView(ViewHolder viewholder, YWMessage msg, boolean isSelf, int position) {
        // Own and other sides run the same path. The content goes through the emoji parser with
        // maxWidth as the bound. For sub types 66 and 17 the summary replaces the parsed text, so
        // the parsing result is thrown away. If the parser is missing or returns null, the raw
        // content or summary is used.
        String content = msg.getMessageBody().getContent();
        CharSequence summary = msg.getMessageBody().getSummary();
        CharSequence cs = null;
        // The dimen is looked up by name at runtime, like every resource in this adapter.
        int maxWidth = (int) context.getResources().getDimension(ResourceUtil2.getIdentifier(context, "dimen", "aliwx_smily_column_width"));

        if (isSelf) {
            if (smilyManager != null) {
                cs = smilyManager.getSmilySpan(context, content, maxWidth, true);
                if (cs != null) {
                    // 自定义消息显示摘要
                    if (msg.getSubType() == 66 || msg.getSubType() == 17) {
                        cs = summary;
                    }
                    viewholder.rightText.setText(cs);
                } else {
                    if (msg.getSubType() != 66 && msg.getSubType() != 17) {
                        viewholder.rightText.setText(content);
                    } else {
                        viewholder.rightText.setText(summary);
                    }
                }
            } else {
                if (msg.getSubType() != 66 && msg.getSubType() != 17) {
                    viewholder.rightText.setText(content);
                } else {
                    viewholder.rightText.setText(summary);
                }
            }
            // Link handling runs after the text is set, because taobaoItemUrlCheck works on the
            // text already in the view.
            taobaoItemUrlCheck(viewholder.rightText, true, isSelf, msg);
            viewholder.rightText.setTag(position);

            viewholder.rightText.setVisibility(View.VISIBLE);
            viewholder.rightImage.setVisibility(View.GONE);

            viewholder.rightAudioLayout.setVisibility(View.GONE);
            viewholder.rightGeoMsg.setVisibility(View.GONE);
            viewholder.rightCustomMsg.setVisibility(View.GONE);
        } else {

            if (smilyManager != null) {
                cs = smilyManager.getSmilySpan(context, content, maxWidth, true);
                if (cs != null) {
                    // 自定义消息显示摘要
                    if (msg.getSubType() == 66 || msg.getSubType() == 17) {
                        cs = summary;
                    }
                    viewholder.leftText.setText(cs);
                } else {
                    if (msg.getSubType() != 66 && msg.getSubType() != 17) {
                        viewholder.leftText.setText(content);
                    } else {
                        viewholder.leftText.setText(summary);
                    }
                }
            } else {
                if (msg.getSubType() != 66 && msg.getSubType() != 17) {
                    viewholder.leftText.setText(content);
                } else {
                    viewholder.leftText.setText(summary);
                }
            }

            // 需要添加这步处理对于taobao类型的链接
            taobaoItemUrlCheck(viewholder.leftText, false, isSelf, msg);
            viewholder.leftText.setTag(position);
            viewholder.leftText.setVisibility(View.VISIBLE);
            viewholder.leftAudioLayout.setVisibility(View.GONE);
            viewholder.downloadImageProgress.setVisibility(View.GONE);
            viewholder.leftGeoMsg.setVisibility(View.GONE);
            viewholder.leftCustomMsg.setVisibility(View.GONE);
        }
    }

    /**
     * 设置gif图片的显示
     * 
     */
    private void setGifView(GifView gifView, YWMessage msg, ProgressWheel progressWheel, View receiverStateView, int position, RelativeLayout contentLayout) {
        // contentLayout doubles as the side marker: non-null means a received message. The
        // fallbacks run in order: decoded frames from the emoji parser play at the fixed gif size;
        // otherwise a bundled resource id is shown as a still image; otherwise the image is loaded
        // like a normal picture with isSetTag false.
        if (gifView == null || msg == null) {
            return;
        }
        boolean isSelf = true;
        if (contentLayout != null) {// left

            contentLayout.setVisibility(View.VISIBLE);
            isSelf = false;

        }

        YWImageMessageBody imageMessageBody = (YWImageMessageBody) msg.getMessageBody();
        String finalUrl = imageMessageBody.getOriContent();
        // Reset clears the previous message's frames before the new URL is set.
        gifView.reset();
        gifView.setImageUrl(finalUrl);
        if (!TextUtils.isEmpty(finalUrl)) {
            // GIF图片
            List<GifFrame> frames;
            if ((frames = smilyManager.getGifFrames(finalUrl)) != null) {
                gifView.getLayoutParams().width = gifWIDTH;
                gifView.getLayoutParams().height = gifHEIGHT;
                gifView.setVisibility(View.VISIBLE);
                gifView.setFrames(frames);
                gifView.startPlay();
                // Frames already in memory count as a finished download, so the state is set to
                // success on the body. It is not written to the message store here.
                imageMessageBody.setHasDownload(YWMessageType.DownloadState.success);
            } else {
                gifView.setVisibility(View.VISIBLE);
                // 对于本地gif图片的处理
                int resId = smilyManager.getGifResId(finalUrl);
                if (resId != 0) {
                    gifView.getLayoutParams().width = gifWIDTH;
                    gifView.getLayoutParams().height = gifHEIGHT;
                    gifView.setImageResource(resId);
                    // 发送消息成功状态
                    YWMessageType.SendState sendState = msg.getHasSend();
                    // Download status is handled only after sending has finished. Both the init
                    // and success branches add the message to fileSet, so loadAsyncTask sees it,
                    // and refreshFile then skips it if it is already loading.
                    if (sendState != YWMessageType.SendState.init && sendState != YWMessageType.SendState.sending) {
                        // 如果key是文件类型并且是批量下载会有发送失败的感叹号显示
                        YWMessageType.DownloadState downloadState = imageMessageBody.getDownloadState();
                        if (downloadState == YWMessageType.DownloadState.init) {
                            fileSet.add(msg);
                            updateProgressBar(progressWheel, imageMessageBody);
                            if (receiverStateView != null) {
                                receiverStateView.setVisibility(View.GONE);
                            }
                        } else if (downloadState == YWMessageType.DownloadState.fail) {
                            if (receiverStateView != null) {
                                receiverStateView.setVisibility(View.GONE);
                                receiverStateView.setTag(msg);
                            }
                            if (progressWheel != null) {
                                progressWheel.setVisibility(View.GONE);
                            }

                        } else {
                            fileSet.add(msg);
                            if (progressWheel != null) {
                                progressWheel.setVisibility(View.GONE);
                            }
                            if (receiverStateView != null)
                                if (msg.getHasSend() != YWMessageType.SendState.init) {
                                    receiverStateView.setVisibility(View.GONE);
                                }
                        }
                    }
                } else {
                    Logger.debug("test1", "GIF setBitmapToImageView" + finalUrl);
                    // With no frames and no bundled resource, the image is fetched like a picture.
                    // isSetTag is false, so the view falls back to the gif size when the body has
                    // no dimensions.
                    setBitmapToImageView(msg, gifView, progressWheel, receiverStateView, false, position, isSelf);
                }

            }
        } else {
            // An empty URL shows defaultPhoto and skips every download and progress step.
            gifView.setImageBitmap(defaultPhoto);
        }
    }

    /**
     * Content is the URL used as the key everywhere: the progress map, the MD5 memory-cache key
     * and the network fetch. Storing the wheel under it lets broadcasts for that URL find this
     * row, and an entry left by a reused wheel is dropped later by the receiver's URL check.
     */
    private void setBitmapToImageView(YWMessage msg, GifView imageView, ProgressWheel progressWheel, View sendStateView, boolean isSetTag, int position, boolean isSelf) {
        if (msg == null || imageView == null) {
            return;
        }
        imageView.setEnable(true);
        final YWImageMessageBody imageMessageBody = (YWImageMessageBody) msg.getMessageBody();
        final String content = msg.getMessageBody().getContent();
        imageView.setImageUrl(content);
        if (null != progressWheel) {
            imageProgressMap.put(content, progressWheel);
        }
        // The condition amounts to "isSetTag, or both dimensions positive". Only then are the
        // thumbnail sizes from ImageSizeUtil applied, and only if both are positive; otherwise a
        // call with isSetTag false uses the gif size.
        if (isSetTag || (!isSetTag && imageMessageBody.getWidth() > 0 && imageMessageBody.getHeight() > 0)) {// 当下载成功初始化的时候可以给imageview设定高度
            // 显示大图缩略图宽高比保持压缩后的图片宽高比一致
			int[] newWidthAndHeight = ImageSizeUtil.getThumbnailSize(imageMessageBody.getWidth(), imageMessageBody.getHeight());
			if (newWidthAndHeight[0] > 0 && newWidthAndHeight[1] > 0) {
				imageView.getLayoutParams().width = newWidthAndHeight[0];
				imageView.getLayoutParams().height = newWidthAndHeight[1];
			}
        } else if(!isSetTag){
            imageView.getLayoutParams().width = gifWIDTH;
            imageView.getLayoutParams().height = gifHEIGHT;
        }
        imageView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(content)) {
            Logger.debug(TAG, "get bitmapCache" + content);
            // A cache hit is drawn at once. If this is the last row, the presenter is told through
            // onLastItemImageLoaded. A stored fail state is changed to success and saved, since
            // the bitmap exists.
            String md5 = FileChecksum.getMd5(content);
			final Bitmap bitmap = wxImageCache.getCachedBitmap(md5);
			if (bitmap != null) {
                if (position == list.size() - 1) {
                    mPresenter.onLastItemImageLoaded();
                }
				imageView.setImageBitmap(bitmap);
				if (imageMessageBody.getDownloadState() == YWMessageType.DownloadState.fail) {
					imageMessageBody.setHasDownload(YWMessageType.DownloadState.success);
					mConversation.getMessageStore().updateMessage(msg);
					Logger.debug("test1", "DownloadState suc" + content);
				}
            } else {
                // On a cache miss the side-specific placeholder and error drawables are set before
                // the network load, so the bubble shows a placeholder while loading and an error
                // image if loading fails.
                try {
					if (isSelf) {
						imageView.setDefaultImageResId(ResourceUtil2.getIdentifier(context, "drawable", "aliwx_default_photo_right"));
						imageView.setErrorImageResId(ResourceUtil2.getIdentifier(context, "drawable", "aliwx_fail_photo_right"));
					} else {
						imageView.setDefaultImageResId(ResourceUtil2.getIdentifier(context, "drawable", "aliwx_default_photo"));
						imageView.setErrorImageResId(ResourceUtil2.getIdentifier(context, "drawable", "aliwx_fail_photo_left"));
					}
					imageView.setImageUrl(content, imageLoader);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            YWMessageType.DownloadState downloadState = imageMessageBody.getDownloadState();
            YWMessageType.SendState sendState = msg.getHasSend();
            // While sending, the wheel shows the upload progress stored on the body. After
            // sending, every download state hides the status icon; the fail state also tags it
            // with the message and hides the wheel.
            if (sendState == YWMessageType.SendState.init || sendState == YWMessageType.SendState.sending) {
                // 发送中显示上传进度
                if (sendState == YWMessageType.SendState.sending && progressWheel != null) {
                    progressWheel.setVisibility(View.VISIBLE);
                    progressWheel.setProgress(imageMessageBody.getDownloadProgress());
                }
            } else {// 如果key是文件类型并且是批量下载会有发送失败的感叹号显示
                if (downloadState == YWMessageType.DownloadState.init) {
                    if (sendStateView != null) {
                        sendStateView.setVisibility(View.GONE);
                    }
                } else if (downloadState == YWMessageType.DownloadState.fail) {
                    if (sendStateView != null) {
                        sendStateView.setVisibility(View.GONE);
                        sendStateView.setTag(msg);
                    }
                    if (progressWheel != null) {
                        progressWheel.setVisibility(View.GONE);
                    }
                } else {
                    if (sendStateView != null) {
                        sendStateView.setVisibility(View.GONE);
                    }
                    if (progressWheel != null) {
                        progressWheel.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // Empty content still goes through the network image call with the side's
            // placeholders, and any leftover progress wheel is hidden.
            imageView.setVisibility(View.VISIBLE);

			try {
				if (isSelf) {
					imageView.setDefaultImageResId(ResourceUtil2.getIdentifier(context, "drawable", "aliwx_default_photo_right"));
					imageView.setErrorImageResId(ResourceUtil2.getIdentifier(context, "drawable", "aliwx_fail_photo_right"));
				} else {
					imageView.setDefaultImageResId(ResourceUtil2.getIdentifier(context, "drawable", "aliwx_default_photo"));
					imageView.setErrorImageResId(ResourceUtil2.getIdentifier(context, "drawable", "aliwx_fail_photo_left"));
				}
				imageView.setImageUrl(content, imageLoader);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

            // 是否有下载的进度显示出来,防止多次显示而进行方法的调用
            if (progressWheel != null) {
                progressWheel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Cache lookup by the MD5 of the content. A hit resizes the view to the bitmap through
     * ImageSizeUtil before showing it. A miss loads from the network with placeholders. Empty
     * content shows the side's fail drawable directly.
     */
    private void setDefaultImageView(GifView gifView, YWMessage msg, boolean isSelf) {
        final String contentMessage = msg.getMessageBody().getContent();
        gifView.setImageUrl(contentMessage);
        if (!TextUtils.isEmpty(contentMessage)) {
			Logger.debug(TAG, "get md5 imageview" + contentMessage);
			String md5 = FileChecksum.getMd5(contentMessage);
			final Bitmap bitmap = wxImageCache.getCachedBitmap(md5);
			gifView.setVisibility(View.VISIBLE);
			if (bitmap != null) {
				ImageSizeUtil.resizeImageView(bitmap, gifView);
                gifView.setImageBitmap(bitmap);
            } else {
				try {
					if (isSelf) {
						gifView.setDefaultImageResId(ResourceUtil2.getIdentifier(context, "drawable", "aliwx_default_photo_right"));
						gifView.setErrorImageResId(ResourceUtil2.getIdentifier(context, "drawable", "aliwx_fail_photo_right"));
					} else {
						gifView.setDefaultImageResId(ResourceUtil2.getIdentifier(context, "drawable", "aliwx_default_photo"));
						gifView.setErrorImageResId(ResourceUtil2.getIdentifier(context, "drawable", "aliwx_fail_photo_left"));
					}
					gifView.setImageUrl(contentMessage, imageLoader);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
            }
        } else {
            if (isSelf) {
                gifView.setImageResource(ResourceUtil2.getIdentifier(context, "drawable", "aliwx_fail_photo_right"));
            } else {
                gifView.setImageResource(ResourceUtil2.getIdentifier(context, "drawable", "aliwx_fail_photo_left"));
            }

        }
    }

    /**
     * The wheel is visible only while the download state is init and progress is below 100. For
     * example, progress 40 in init shows 40; progress 100 or any other state resets the wheel to 0
     * and hides it.
     */
    private final void updateProgressBar(ProgressWheel progressWheel, YWFileMessageBody fileMessageBody) {

        if (fileMessageBody.getDownloadProgress() < 100 && fileMessageBody.getDownloadState() == YWMessageType.DownloadState.init) {

            if (progressWheel != null) {
                progressWheel.setVisibility(View.VISIBLE);
                progressWheel.setProgress(fileMessageBody.getDownloadProgress());

            }
        } else {
            if (progressWheel != null) {
                progressWheel.setProgress(0);
                progressWheel.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView draws no rows.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions at or beyond the list size give null instead of an exception.
        return list != null && list.size() > position ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces a plain URLSpan so that taps go through the chat's own handling instead of opening
     * the link directly.
     */
    class UrlClickSpan extends ClickableSpan {
        private String url;
        private boolean securityFlag;
        private YWMessage message;
        public UrlClickSpan(String url, boolean securityFlag, YWMessage message) {
            super();
            this.url = url;
            this.securityFlag = securityFlag;
            this.message = message;
        }

        @Override
        public void onClick(View widget) {
            // Taps are dispatched in order, and the first taker wins. The fragment's onUrlClick
            // comes first, then the app's URL handler. Next, when the account is a WX account and
            // UrlParser finds an item id, the item page opens. Last, an ACTION_VIEW intent starts
            // only if some activity can handle it.
            boolean ret = mfragment.onUrlClick(message, url, mPresenter.getConversation());
            if (!ret) {
                if (chattingMsgUrlHandler == null || !chattingMsgUrlHandler.onInterceptClick(url, message, context)) {
                    if (WXAPI.getInstance().isWXAccount() && !TextUtils.isEmpty(AsyncLoadMessageTaobaoItemTask.UrlParser.parseItemId(url))) {// 当淘宝跳转页面打开关闭的时候提示用户
                        TaobaoItemNavigator.openItem(context, url);
                    } else
                        // 跳转到webview或者是其他协议的界面
                    {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        if (IntentUtil.isIntentAvailable(context, intent)) {
                            context.startActivity(intent);
                        }
                    }
                }
            }
        }
        /**
         * ClickableSpan underlines and recolours its text by default; this empty override keeps
         * the link looking like the surrounding text.
         */
        @Override
        public void updateDrawState(TextPaint ds) {

        }
    }

    /**
     * ListView requires each getItemViewType value to lie between 0 and getViewTypeCount minus 1.
     * The custom handler's types must fit in that range, which getViewTypeCount widens by the
     * handler's own count.
     */
    public static final int VIEW_TYPE_COUNT = 10;
    private static final int ViewType_Simple = 0;
    private static final int ViewType_html = 1;
    private static final int ViewType_url = 2;
    private static final int ViewType_Template_FlexGrid = 3;
    private static final int ViewType_Template_CloudAutoReply = 4;

    /**
     * Caches child lookups for the simple row. createSimpleConvertView stores it as the row view's
     * tag, and handleSimpleView uses the tag's type to tell a simple row from a template view.
     */
    private class ViewHolder {
        private LinearLayout leftGeoMsg, rightGeoMsg, leftCustomMsg, rightCustomMsg;
        private ImageView line;
        private TextView showTime;
        private View sendState;
        private RelativeLayout sendStateProgress;
        private View receiveState;
        private WXNetworkImageView rightHead, leftHead;
        private TextView leftName;
        private RelativeLayout leftContentLayout, rightContentLayout;
        // 语音显示和动画
        private ViewFlipper leftAudio, rightAudio;
        private ImageView audioUnread, leftAudioNotPlaying, rightAudioNotPlaying;
        // 展示富文本
        private TextView leftText, rightText;
        // 语音布局
        private RelativeLayout rightAudioLayout, leftAudioLayout;
        private TextView audioLeftTime, audioRightTime;
        private ImageView downloadAudioFail, downloadRightAudioFail;
        private ProgressBar downloadAudioProgress, downloadRightAudioProgress;
        private TextView sysMsg;
        private TextView leftFrom;
        public TextView rightFrom;
        private GifView rightImage, leftGif, rightGif;
        private ProgressWheel rightImageProgress;
        private ProgressWheel downloadImageProgress;

    }

    /**
     * Every id and layout is resolved by name through ResourceUtil2. Listeners are attached once,
     * here; the row-specific data they need comes from the tags set in setVisibility. The null
     * root means layout params are set later, in handleSimpleView.
     */
    private View createSimpleConvertView() {
        View v = inflater.inflate(ResourceUtil2.getIdentifier(context, "layout", "aliwx_chatting_detail_item"), null);
        ViewHolder viewholder = new ViewHolder();

        viewholder.leftContentLayout = (RelativeLayout) v.findViewById(ResourceUtil2.getIdentifier(context, "id", "left_content_layout"));
        viewholder.leftContentLayout.setOnClickListener(contentClickListener);
        viewholder.leftContentLayout.setOnLongClickListener(contentLongClickListener);

        viewholder.leftHead = (WXNetworkImageView) v.findViewById(ResourceUtil2.getIdentifier(context, "id", "left_head"));
        viewholder.leftHead.setOnClickListener(headClickListener);
        viewholder.leftName = (TextView) v.findViewById(ResourceUtil2.getIdentifier(context, "id", "left_name"));

        viewholder.leftText = (TextView) v.findViewById(ResourceUtil2.getIdentifier(context, "id", "left_text"));
        // 设置触摸以及长按内容监听
        viewholder.leftText.setOnTouchListener(touchListener);
        viewholder.leftText.setOnLongClickListener(contentLongClickListener);

        viewholder.leftAudio = (ViewFlipper) v.findViewById(ResourceUtil2.getIdentifier(context, "id", "left_audio"));
        viewholder.leftAudioNotPlaying = (ImageView) v.findViewById(ResourceUtil2.getIdentifier(context, "id", "left_audio_notplaying"));

        viewholder.leftGif = (GifView) v.findViewById(ResourceUtil2.getIdentifier(context, "id", "left_gif"));
        viewholder.leftGeoMsg = (LinearLayout) v.findViewById(ResourceUtil2.getIdentifier(context, "id", "left_geo_msg"));
        viewholder.leftCustomMsg = (LinearLayout) v.findViewById(ResourceUtil2.getIdentifier(context, "id", "left_custom_msg"));

        viewholder.audioUnread = (ImageView) v.findViewById(ResourceUtil2.getIdentifier(context, "id", "audio_unread"));
        viewholder.sysMsg = (TextView) v.findViewById(ResourceUtil2.getIdentifier(context, "id", "sysmsg"));
        // 右边
        viewholder.rightAudioNotPlaying = (ImageView) v.findViewById(ResourceUtil2.getIdentifier(context, "id", "right_audio_notplaying"));

        viewholder.rightContentLayout = (RelativeLayout) v.findViewById(ResourceUtil2.getIdentifier(context, "id", "right_content_layout"));
        viewholder.rightContentLayout.setOnClickListener(contentClickListener);
        viewholder.rightContentLayout.setOnLongClickListener(contentLongClickListener);

        viewholder.rightHead = (WXNetworkImageView) v.findViewById(ResourceUtil2.getIdentifier(context, "id", "right_head"));
        viewholder.rightHead.setOnClickListener(headClickListener);

        viewholder.rightText = (TextView) v.findViewById(ResourceUtil2.getIdentifier(context, "id", "right_text"));
        viewholder.rightText.setOnTouchListener(touchListener);
        viewholder.rightText.setOnLongClickListener(contentLongClickListener);

        viewholder.rightImage = (GifView) v.findViewById(ResourceUtil2.getIdentifier(context, "id", "right_image"));
        viewholder.rightGif = (GifView) v.findViewById(ResourceUtil2.getIdentifier(context, "id", "right_gif"));
        viewholder.rightImageProgress = (ProgressWheel) v.findViewById(ResourceUtil2.getIdentifier(context, "id", "right_image_progress"));
        // The wheel is styled first and then hidden, so a fresh row shows no progress until a send
        // or download turns it on.
        initProgressWheel(viewholder.rightImageProgress);
        viewholder.rightImageProgress.setVisibility(View.GONE);
        viewholder.rightGeoMsg = (LinearLayout) v.findViewById(ResourceUtil2.getIdentifier(context, "id", "right_geo_msg"));
        viewholder.rightCustomMsg = (LinearLayout) v.findViewById(ResourceUtil2.getIdentifier(context, "id", "right_custom_msg"));

        // 时间分装条和时间显示
        viewholder.line = (ImageView) v.findViewById(ResourceUtil2.getIdentifier(context, "id", "line"));
        viewholder.showTime = (TextView) v.findViewById(ResourceUtil2.getIdentifier(context, "id", "show_time"));
        // 失败创建发送状态图标
        viewholder.sendState = v.findViewById(ResourceUtil2.getIdentifier(context, "id", "send_state"));

        // The resend and re-get listeners are attached only when the caller supplied them;
        // otherwise the status icons do nothing when tapped.
        if (null != reSendmsgClickListener) {
            viewholder.sendState.setOnClickListener(reSendmsgClickListener);
        }
        viewholder.receiveState = (TextView) v.findViewById(ResourceUtil2.getIdentifier(context, "id", "receive_state"));
        if (null != msgRegetClickListener) {
            viewholder.receiveState.setOnClickListener(msgRegetClickListener);
        }
        // 语音实现
        viewholder.leftAudioLayout = (RelativeLayout) v.findViewById(ResourceUtil2.getIdentifier(context, "id", "left_audio_layout"));
        viewholder.rightAudioLayout = (RelativeLayout) v.findViewById(ResourceUtil2.getIdentifier(context, "id", "right_audio_layout"));
        // The left time label is searched inside the left audio layout; the right label is
        // searched in the whole row.
        viewholder.audioLeftTime = (TextView) viewholder.leftAudioLayout.findViewById(ResourceUtil2.getIdentifier(context, "id", "audio_left_time"));
        viewholder.audioRightTime = (TextView) v.findViewById(ResourceUtil2.getIdentifier(context, "id", "audio_right_time"));
        viewholder.rightAudio = (ViewFlipper) v.findViewById(ResourceUtil2.getIdentifier(context, "id", "right_audio"));
        // 图片的下载进度
        viewholder.downloadImageProgress = (ProgressWheel) v.findViewById(ResourceUtil2.getIdentifier(context, "id", "download_image_progress"));
        // The receiving side's download wheel gets the same styling as the sending wheel.
        initProgressWheel(viewholder.downloadImageProgress);

        viewholder.downloadAudioProgress = (ProgressBar) v.findViewById(ResourceUtil2.getIdentifier(context, "id", "download_audio_progress"));
        viewholder.downloadAudioFail = (ImageView) v.findViewById(ResourceUtil2.getIdentifier(context, "id", "download_audio_fail"));
        viewholder.downloadRightAudioProgress = (ProgressBar) v.findViewById(ResourceUtil2.getIdentifier(context, "id", "download_right_audio_progress"));
        viewholder.downloadRightAudioFail = (ImageView) v.findViewById(ResourceUtil2.getIdentifier(context, "id", "download_right_audio_fail"));

        viewholder.sendStateProgress = (RelativeLayout) v.findViewById(ResourceUtil2.getIdentifier(context, "id", "send_state_progress"));
        viewholder.leftFrom = (TextView) v.findViewById(ResourceUtil2.getIdentifier(context, "id", "left_from"));
        viewholder.rightFrom = (TextView) v.findViewById(ResourceUtil2.getIdentifier(context, "id", "right_from"));
        v.setTag(viewholder);
        return v;
    }

    /**
     * All sizes scale with density. At density 2 the bar length is 6, bar width 8, rim width 10,
     * spin speed 6 and text size 28.
     */
    private void initProgressWheel(ProgressWheel wheel) {
        wheel.setBarColor(context.getResources().getColor(android.R.color.white));
        wheel.setBarLength((int) (3 * scale));
        wheel.setBarWidth((int) (4 * scale));
        wheel.setRimColor(context.getResources().getColor(ResourceUtil2.getIdentifier(context, "color", "aliwx_rim_color")));
        wheel.setRimWidth((int) (5 * scale));
        wheel.setSpinSpeed((int) (3 * scale));
        wheel.setText("Click\none of the\nbuttons");
        wheel.setTextColor(0xff222222);
        wheel.setTextSize((int) (14 * scale));
    }

    @Override
    public int getItemViewType(int position) {
        // Positions outside the list get the simple type, which handleSimpleView then leaves
        // blank.
        if(null == list || position < 0 || position >= list.size()){
            return ViewType_Simple;
        }
        YWMessage msg = list.get(position);
        int subType = msg.getSubType();
        // Custom sub types 17 and 66 take their view type from the custom handler when one exists.
        if(subType == 66 || subType == 17){//自定义消息
            if(null != chattingCustomMsgHandler){
                return ChattingHandlerManager.getInstance().getChattingCustomMsgHandler().getItemViewType(msg);
            }
            return ViewType_Simple;
        }else if(subType == 65){//模版消息
            if(msg instanceof TemplateMessage){
                int tmpid = ((TemplateMessage) msg).getTmpid();

                if(tmpid == 20002){
                    return ViewType_html;
                }else if(tmpid == 20001){
                    return ViewType_url;
                }else if(tmpid == 20014){
                    return ViewType_Template_FlexGrid;
                }else if(tmpid == 20013){
                    return ViewType_Template_CloudAutoReply;
                }
            }
            return ViewType_Simple;
        }
        return ViewType_Simple;
    }

    @Override
    public int getViewTypeCount() {
        // The base count is widened by the custom handler's count so that the ListView keeps a
        // recycling pool for each custom type.
        return null != chattingCustomMsgHandler ? VIEW_TYPE_COUNT + chattingCustomMsgHandler.getViewTypeCount() : VIEW_TYPE_COUNT;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is created only when the ListView has none to reuse; ListView hands back only
        // views of the same type. Types other than the five listed here are neither created nor
        // bound, so convertView is returned as it came.
        int type = getItemViewType(position);
        View view = convertView;
        if (null == convertView) {
            switch (type) {
                case ViewType_Simple:
                    view = createSimpleConvertView();
                    break;
                case ViewType_url:
                case ViewType_html:
                    view = mWebviewMgr.createItemView();
                    break;
                case ViewType_Template_FlexGrid:
                    view = mFlexGridManager.createItemView();
                    break;
                case ViewType_Template_CloudAutoReply:
                    view = mAutoReplyViewMgr.createItemView();
                    break;
                default:
                    break;
            }
        }
        boolean flag = true;
        switch (type) {
            case ViewType_Simple:
                handleSimpleView(view, position);
                break;
            case ViewType_url:
            case ViewType_html:
                mWebviewMgr.bindView(view, position, mHelper);
                break;
            case ViewType_Template_FlexGrid:
                flag = mFlexGridManager.bindView(view, position, mHelper);
                break;
            case ViewType_Template_CloudAutoReply:
                flag = mAutoReplyViewMgr.bindView(view, position, mHelper);
                break;
        }
        // The flex-grid and auto-reply binders return false when they can't bind a row. An empty
        // View is returned then, and the created or reused view is not shown for this position.
        if(!flag){
            return new View(context);
        }
        return view;
    }

    private void handleSimpleView(View v, int position) {
        // Template views have no ViewHolder tag, so they are left untouched here.
        if (!(v.getTag() instanceof ViewHolder)) {
            return;
        }

        // 泡泡背景,如果没有图片后显示默认背景
        ViewHolder viewholder = (ViewHolder) v.getTag();
        // Default bubbles are restored only when a layout has no background, so a custom
        // background set by setVisibility stays on the reused row.
        if (viewholder.leftContentLayout.getBackground() == null || viewholder.rightContentLayout.getBackground() == null) {
            viewholder.leftContentLayout.setBackgroundResource(ResourceUtil2.getIdentifier(context, "drawable", "aliwx_comment_l_bg"));
            viewholder.rightContentLayout.setBackgroundResource(ResourceUtil2.getIdentifier(context, "drawable", "aliwx_comment_r_bg"));

        }
        // 初始化时候隐藏相应的view
        viewholder.leftContentLayout.setVisibility(View.GONE);
        viewholder.rightContentLayout.setVisibility(View.GONE);
        viewholder.line.setVisibility(View.GONE);
        viewholder.showTime.setVisibility(View.GONE);
        viewholder.sendState.setVisibility(View.GONE);
        viewholder.leftHead.setVisibility(View.GONE);
        viewholder.rightHead.setVisibility(View.GONE);
        viewholder.leftName.setVisibility(View.GONE);
        viewholder.downloadAudioProgress.setVisibility(View.GONE);
        viewholder.downloadRightAudioProgress.setVisibility(View.GONE);
        viewholder.audioUnread.setVisibility(View.GONE);
        viewholder.leftAudioNotPlaying.setVisibility(View.GONE);
        viewholder.sysMsg.setVisibility(View.GONE);
        viewholder.leftAudio.setVisibility(View.GONE);
        viewholder.downloadImageProgress.setVisibility(View.GONE);
        viewholder.receiveState.setVisibility(View.GONE);
        viewholder.leftFrom.setVisibility(View.GONE);
        viewholder.rightFrom.setVisibility(View.GONE);

        if (null != list && position < list.size()) {
            final YWMessage msg = list.get(position);
            if (msg != null) {
                showMsgTime(position, viewholder.showTime, viewholder.line);
                String authorId = msg.getAuthorUserId();
                // A message with no author gets only its time label and the default row params;
                // every content widget stays hidden.
                if (authorId != null) {
                    if (TextUtils.equals(authorId, selfId)) {
                        setVisibility(viewholder, msg, true, position);
                    } else {
                        setVisibility(viewholder, msg, false, position);
                    }
                }
                // The row was inflated without a parent, so ListView layout params are set here:
                // full width, height fitting the content.
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                v.setLayoutParams(lp);
                v.setVisibility(View.VISIBLE);

            }
        }
    }



    /**
     * The list element is cast to the gingko Message to read its display time. An empty time hides
     * the label. The first row gets a 12-unit top margin, so at density 2 the margins are 24 px
     * top and 28 px bottom; later rows get only the 28 px bottom margin.
     */
    private void showMsgTime(int position, TextView timeTV, ImageView timeLine) {
        String showTime = ((Message) list.get(position)).getMessageTimeVisable();
        if (TextUtils.isEmpty(showTime)) {// 显示在上面的文字提醒
            timeTV.setVisibility(View.GONE);
            timeLine.setVisibility(View.GONE);
        } else {
            timeLine.setVisibility(View.VISIBLE);
            timeTV.setVisibility(View.VISIBLE);
            timeTV.setText(showTime);
            if (position == 0) {
                RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(timeTV.getLayoutParams());
                topParams.topMargin = (int) (12 * scale);
                topParams.bottomMargin = (int) (14 * scale);
                topParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                timeTV.setLayoutParams(topParams);

            } else {

                RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(timeTV.getLayoutParams());
                topParams.topMargin = 0;
                topParams.bottomMargin = (int) (14 * scale);
                topParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                timeTV.setLayoutParams(topParams);
            }

        }
        // 关于时间显示的展示
        timeLine.setVisibility(View.GONE);// 时间信息不再做显示用

    }

    /**
     * 开始播放声音
     * 
     * @param msg
     *            需要播发的语音消息
     * @param audioLayoutView
     *            播放动画所在的界面
     */
    public void playAudio(final YWMessage msg, final View audioLayoutView, final int position) {
        // Continuous playback is turned on only for an unread message from someone else, and the
        // message is marked read and saved before playback starts. A content that is not already
        // under StoragePaths.fileDir is turned into a file path: fileDir, a separator, then
        // FileChecksum.toFileName of the content.
        final YWAudioMessageBody audioMessageBody = (YWAudioMessageBody) msg.getMessageBody();
        String authorUserId = msg.getAuthorUserId();
        if (audioMessageBody.getHasRead() != YWMessageType.ReadState.read && authorUserId != null && !TextUtils.equals(authorUserId, selfId)) {
            // 根据消息状态来确定是否进行下一步播放

            needContinuePlayAudio = true;
        } else {
            needContinuePlayAudio = false;
        }
        if (audioMessageBody.getHasRead() != YWMessageType.ReadState.read) {
            audioMessageBody.setHasRead(YWMessageType.ReadState.read);
            mConversation.getMessageStore().updateMessage(msg);

            // 设置未读去掉
            ImageView audioUnreadImageView = (ImageView) audioLayoutView.findViewById(ResourceUtil2.getIdentifier(context, "id", "audio_unread"));
            if (audioUnreadImageView != null) {
                audioUnreadImageView.setVisibility(View.GONE);
            }
        }

        // Stored before playback so onCompletion and PlayNextNewAudio search from the message
        // after this one.
        currentAudioPosition = position;

        String url = msg.getMessageBody().getContent();
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith(StoragePaths.fileDir)) {
                String voiceUrl = FileChecksum.toFileName(url);
                url = StoragePaths.fileDir + File.separator + voiceUrl;
            }
        }

        // 根据消息发送方选择播放动画所在的view
        ViewFlipper audioFlipper;
        ImageView notPlayingView;
        // The animation views are looked up in the row that was passed in, choosing the right or
        // left pair by comparing the author with selfId.
        if (TextUtils.equals(msg.getAuthorUserId(), selfId)) {
            audioFlipper = (ViewFlipper) audioLayoutView.findViewById(ResourceUtil2.getIdentifier(context, "id", "right_audio"));
            notPlayingView = (ImageView) audioLayoutView.findViewById(ResourceUtil2.getIdentifier(context, "id", "right_audio_notplaying"));
        } else {
            audioFlipper = (ViewFlipper) audioLayoutView.findViewById(ResourceUtil2.getIdentifier(context, "id", "left_audio"));
            notPlayingView = (ImageView) audioLayoutView.findViewById(ResourceUtil2.getIdentifier(context, "id", "left_audio_notplaying"));
        }
        // While a clip is playing, any tap first stops the current animation and pauses. Only a
        // tap whose flipper is a different view object starts the new clip, so tapping the playing
        // message again just stops it. A reused row view counts as the same message.
        if (player.isPlaying()) {

            if (currentViewFlipper != null) {

                currentViewFlipper.stopFlipping();
                currentViewFlipper.setDisplayedChild(0);

                currentViewFlipper.setVisibility(View.GONE);
                if (currentImageView != null) {
                    currentImageView.setVisibility(View.VISIBLE);
                }
                player.pause();

            }
            // 点击的是另一条语音时才开始播放
            if (audioFlipper != currentViewFlipper) {
                currentViewFlipper = audioFlipper;
                currentViewFlipper.setVisibility(View.VISIBLE);
                currentViewFlipper.startFlipping();
                if (notPlayingView != currentImageView) {
                    currentImageView = notPlayingView;
                    currentImageView.setVisibility(View.GONE);
                }
                // isPlaySynth is cleared before each start so that the completion of this clip
                // plays the completion sound.
                setPlaySynth(false);
                player.play(url);
            }

        } else {
            currentViewFlipper = audioFlipper;
            currentImageView = notPlayingView;
            currentViewFlipper.setVisibility(View.VISIBLE);
            currentImageView.setVisibility(View.GONE);
            currentViewFlipper.startFlipping();
            setPlaySynth(false);
            player.play(url);
        }

    }

    /**
     * 停止声音播放
     */
    public void stopAudio() {
        // The player is paused, not stopped, and the flipper goes back to its first frame before
        // it is hidden, so a later animation starts from the first frame.
        if (player != null && player.isPlaying() && currentViewFlipper != null) {

            currentViewFlipper.stopFlipping();
            currentViewFlipper.setDisplayedChild(0);

            currentViewFlipper.setVisibility(View.GONE);
            if (currentImageView != null) {
                currentImageView.setVisibility(View.VISIBLE);
            }

            player.pause();
        }
    }

    /**
     * 声音播放结束
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // The playing row's icons are restored first. The completion sound plays only when the
        // clip was started here (isPlaySynth false) and its flipper was still animating. Setting
        // the flag back to true comes before PlayNextNewAudio, which clears it again if it starts
        // another clip.
        if (currentViewFlipper != null) {
            currentViewFlipper.setVisibility(View.GONE);
        }
        if (currentImageView != null) {
            currentImageView.setVisibility(View.VISIBLE);
        }

        if (!isPlaySynth() && currentViewFlipper != null && currentViewFlipper.isFlipping()) {
            currentViewFlipper.stopFlipping();
            currentViewFlipper.setDisplayedChild(0);
            if (completePlayer == null && context != null) {
                completePlayer = MediaPlayer.create(context, ResourceUtil2.getIdentifier(context, "raw", "aliwx_play_completed"));
            }
            if (completePlayer != null) {
                completePlayer.setLooping(false);
                completePlayer.start();
            }
        }
        setPlaySynth(true);
        PlayNextNewAudio();
    }

    /**
     * Undoes the constructor: stops the player, releases parsed gif frames, unregisters the
     * progress receiver and stops the Volley queue.
     */
    public void recycle() {

        if (player != null) {
            player.stop();
        }

        if (smilyManager != null) {
            smilyManager.recycle();
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(picProgressReceiver);
        if (mQueue != null) {
            mQueue.stop();
        }
    }

    // 单独释放gif引用
    public void recycleGif() {
        // Frees only the parsed gif frames. The player, receiver and request queue keep running.
        if (smilyManager != null) {
            smilyManager.recycle();
        }
    }

    /**
     * 是否正在播放语音
     * 
     */
    public boolean isPlaying() {
        // A null player counts as not playing.
        return player != null ? player.isPlaying() : false;
    }

    /**
     * 到阅读完最后一条消息后继续进行下一条语音播放
     */
    private void PlayNextNewAudio() {
        // Finds the first message after currentAudioPosition that is a received voice message (sub
        // type 2), unread and fully downloaded, and plays only that one. The adapter index is
        // shifted by the header count to get a ListView position.
        if (needContinuePlayAudio) {
            final int count = getCount();
            for (int i = currentAudioPosition + 1; i < count; i++) {
                final YWMessage message = list.get(i);
                String authorUserId = message.getAuthorUserId();
                boolean mayContinuePlayAudio = message.getSubType() == 2 && authorUserId != null && !TextUtils.equals(authorUserId, selfId);
                if (mayContinuePlayAudio &&

                ((YWAudioMessageBody) message.getMessageBody()).getHasRead() != YWMessageType.ReadState.read && ((YWFileMessageBody) message.getMessageBody()).getDownloadState() == YWMessageType.DownloadState.success) {
                    final int position = i + listView.getHeaderViewsCount();
                    // Example: with first visible position 10, maxVisibleItemCount 8 and one
                    // header, index 16 becomes position 17. Since 17 > 15, the list scrolls to it.
                    if (position > listView.getFirstVisiblePosition() + maxVisibleItemCount - 3) { // 指向page up
                        listView.setSelection(position);
                    }
                    final View v = listView.getChildAt(position - listView.getFirstVisiblePosition());

                    // If a child view exists at that offset, playAudio drives the animation.
                    // Otherwise the clip plays without a view, and needAudioAnimation tells
                    // setVisibility to animate the row when it is bound.
                    if (v != null) {
                        playAudio(message, v, i);
                    } else {
                        needAudioAnimation = true;
                        currentAudioPosition = i;
                        setPlaySynth(false);
                        // As in playAudio, the content is mapped to the local file path.
                        String url = message.getMessageBody().getContent();
                        if (!TextUtils.isEmpty(url) && !url.startsWith(StoragePaths.fileDir)) {
                            url = StoragePaths.fileDir + File.separator + FileChecksum.toFileName(url);
                        }
                        player.play(url);
                    }
                    return;
                }
            }
        }
    }

    /**
     * 处理富文本中的url显示
     * 
     */
    private void taobaoItemUrlCheck(TextView v, boolean urlCheck, boolean isSelf, YWMessage message) {
        // Runs only on Spannable text, which is what the emoji parser produces. A plain String is
        // left as is. The text is copied into a builder so spans can be added and newlines
        // inserted before it is set back on the view.
        final CharSequence text = v.getText();
        if (text instanceof Spannable) {
            final int end = text.length();
            final SpannableStringBuilder sp = new SpannableStringBuilder(v.getText());
            final URLSpan[] spans = sp.getSpans(0, end, URLSpan.class);
            if (spans.length != 0) {
                for (URLSpan url : spans) {
                    String content = url.getURL();
                    // Only URLs containing "http:" get a UrlClickSpan over the same range; an
                    // "https:" URL does not contain that text and keeps its original URLSpan.
                    // urlCheck is passed as the span's securityFlag.
                    if (content.contains("http:")) {
                        int setEnd = sp.getSpanEnd(url);
                        int setStart = sp.getSpanStart(url);
                        if (setEnd != -1 && setStart != -1) {
                            UrlClickSpan urlClickSpan = new UrlClickSpan(content, urlCheck, message);
                            sp.setSpan(urlClickSpan, setStart, setEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    }
                    if (!TextUtils.isEmpty(content) && WXAPI.getInstance().isWXAccount()) {

                        // The preview key is the URL with MessageUtils.appendSelfFlag applied for
                        // this side. A missing bitmap queues that key for refreshTaobaoItem; a
                        // found bitmap replaces the link text with an image.
                        Bitmap bitmap = bitmapCache.getBitmap(MessageUtils.appendSelfFlag(content, isSelf));

                        if (bitmap == null) {
                            mTaobaoItems.add(MessageUtils.appendSelfFlag(content, isSelf));
                        } else {
                            ImageSpan img = new ImageSpan(context, bitmap);
                            int setStart = sp.getSpanStart(url);
                            // 如果图片前没有字符,则换行,显示的好看些
                            if (setStart != -1 && setStart != 0) {
                                sp.insert(setStart, "\n");
                            }
                            // 如果图片后没有字符，则换行
                            int setEnd = sp.getSpanEnd(url);
                            if (setEnd != -1) {// 已经是文本的最后一位
                                if (setEnd != sp.length()) {
                                    sp.insert(setEnd, "\n");
                                }
                            }
                            setStart = sp.getSpanStart(url);
                            setEnd = sp.getSpanEnd(url);
                            if (setStart != -1 && setEnd != -1) {
                                sp.setSpan(img, setStart, setEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);// 在超链接位置显示图片
                            }
                        }
                    }
                }
                // The view's text is replaced only when at least one URLSpan was found.
                v.setText(sp);
            }
        }
    }

    /**
     * Every branch finds the wheel by URL in imageProgressMap and checks the message in the
     * wheel's tag. If the tag message's content no longer equals the URL, the wheel now belongs to
     * another row and the map entry is removed.
     */
    private BroadcastReceiver picProgressReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The reported total length is stored on the wheel as a string; the count branch below
            // divides by it.
            if ("com.alibaba.mobileim.contentLength".equals(intent.getAction())) {
                String url = intent.getStringExtra("url");
                String length = intent.getStringExtra("length");
                Logger.debug("test1", url + " " + length);
                ProgressWheel wheel = imageProgressMap.get(url);
                if (wheel != null) {
                    YWMessage message = (YWMessage) wheel.getTag();
                    if (message == null)
                        return;
                    String url1 = message.getMessageBody().getContent();
                    if (url.equals(url1)) {
                        wheel.setLength(length);
                    } else {
                        imageProgressMap.remove(url);
                    }
                }
            } else if ("com.alibaba.mobileim.currentCount".equals(intent.getAction())) {
                String url = intent.getStringExtra("url");
                int count = intent.getIntExtra("count", -1);
                Logger.debug("test1", url + " " + count);
                ProgressWheel wheel = imageProgressMap.get(url);
                if (wheel != null) {
                    YWMessage message = (YWMessage) wheel.getTag();
                    if (message == null)
                        return;
                    String url1 = message.getMessageBody().getContent();
                    if (url.equals(url1)) {
                        Object lengthObject = wheel.getLength();
                        if (lengthObject instanceof String) {
                            int length = Integer.valueOf((String) lengthObject);
                            wheel.setVisibility(View.VISIBLE);
                            // Example: 512 of 1024 bytes gives 50. A complete count gives 100 but
                            // is shown as 95, so the wheel reaches 100 only when the result
                            // broadcast arrives.
                            int progress = (int) (count * 100.0 / length);
                            wheel.setProgress(progress < 95 ? progress : 95);
                        }
                    } else {
                        imageProgressMap.remove(url);
                    }
                }
            } else if ("com.alibaba.mobileim.result".equals(intent.getAction())) {
                String url = intent.getStringExtra("url");
                boolean isSuccess = intent.getBooleanExtra("result", false);
                Logger.debug("test1", url + " " + isSuccess);
                final ProgressWheel wheel = imageProgressMap.get(url);
                if (wheel != null) {
                    YWMessage message = (YWMessage) wheel.getTag();
                    // Results are ignored while the message is still sending. A success sets the
                    // wheel to 100 and saves the success state. A failure changes the state to
                    // fail only if it was still init. The wheel is hidden 10 ms later.
                    if (message.getHasSend() == YWMessageType.SendState.sending) {
                        return;
                    }
                    if (message != null) {
                        String url1 = message.getMessageBody().getContent();
                        if (url.equals(url1)) {
                            if (isSuccess) {
                                wheel.setProgress(100);
                                if (null != message) {
                                    ((YWFileMessageBody) message.getMessageBody()).setHasDownload(YWMessageType.DownloadState.success);
                                    mConversation.getMessageStore().updateMessage(message);
                                }
                            } else if (null != message && ((YWFileMessageBody)message.getMessageBody()).getDownloadState() == YWMessageType.DownloadState.init){
                                ((YWFileMessageBody)message.getMessageBody()).setHasDownload(YWMessageType.DownloadState.fail);
                                mConversation.getMessageStore().updateMessage(message);
                            }
                            imageProgressMap.remove(url);
                        } else {
                            imageProgressMap.remove(url);
                        }
                    }
                    wheel.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            wheel.setVisibility(View.GONE);
                        }
                    }, 10L);
                }
            } else if ("com.alibaba.mobileim.progress".equals(intent.getAction())) {
                // Upload progress must match both the message id and the URL. It is also stored on
                // the message, so a row bound again during sending shows it through
                // setBitmapToImageView.
                String url = intent.getStringExtra("upload_url");
                int progress = intent.getIntExtra("upload_progress", 0);
                long msgId = intent.getLongExtra("upload_msg_id", 0L);
                Logger.debug("test1", url + " " + progress);
                ProgressWheel wheel = imageProgressMap.get(url);
                if (wheel != null ) {
                    Object object = wheel.getTag();
                    if(!(object instanceof YWMessage))
                        return;
                    YWMessage message = (YWMessage) object;
                    if (message != null && message.getMsgId() == msgId) {
                        String url1 = message.getMessageBody().getContent();
                        if (url.equals(url1)) {
                            wheel.setVisibility(View.VISIBLE);
                            ((Message) message).setDownloadProgress(progress);
                            wheel.setProgress(progress);
                        } else {
                            imageProgressMap.remove(url);
                        }
                    }
                }
            } else if("com.alibaba.mobileim.upload.result".equals(intent.getAction())){
                // An upload result always hides the wheel. Only a failure for the matching message
                // id marks the message as failed and saves it.
                String url = intent.getStringExtra("upload_url");
                boolean result = intent.getBooleanExtra("upload_result", false);
                long msgId = intent.getLongExtra("upload_msg_id", 0L);
                Logger.debug("test1",url+" "+result);
                ProgressWheel wheel = imageProgressMap.get(url);
                if(wheel != null){
                    wheel.setVisibility(View.GONE);
                }

                if(!result && wheel != null){
                    Object object = wheel.getTag();
                    if(!(object instanceof Message))
                        return;

                    Message message = (Message) object;
                    if(null != message && msgId == message.getMsgId()){
                        message.setHasDownload(YWMessageType.DownloadState.fail);
                        mConversation.getMessageStore().updateMessage(message);
                    }
                }
            }
        }
    };

    /**
     * The synchronized pair guards isPlaySynth between playback starts and the completion
     * callback.
     */
    private synchronized boolean isPlaySynth() {
        return isPlaySynth;
    }

    private synchronized void setPlaySynth(boolean isPlaySynth) {
        this.isPlaySynth = isPlaySynth;
    }

    /**
     * One wheel per URL: a later put for the same URL replaces the earlier wheel. Entries are
     * removed only when a broadcast finds a stale or finished mapping.
     */
    private Map<String, ProgressWheel> imageProgressMap = new HashMap<String, ProgressWheel>();

    /**
     * 设置缓存item的可见个数
     */
    public void setMaxVisibleItemCount(int maxCount) {
        // The same count goes to the emoji parser, and maxVisibleItemCount bounds the flushes in
        // loadAsyncTask.
        this.maxVisibleItemCount = maxCount;
        smilyManager.setMaxVisibleCount(maxCount);
    }

    public void setIsScrolled(boolean scrolled) {
    }

    /**
     * Returns the single player whose completion is reported to onCompletion, the same one
     * playAudio and stopAudio drive.
     */
    public AudioPlayer getChattingPlayer() {
        return player;
    }

}
