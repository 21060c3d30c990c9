/*
 * Keeps the in-memory, oldest-first message list of one conversation and fills it from three
 * sources: pages read from storage in the background, remote syncs run by a lazily created
 * MessageFetcher that reports back through onSyncFinished, and messages that are pushed or added
 * locally. P2P, Tribe and SHOP conversations go through the fetcher, and other types only page
 * through storage. Incoming messages are checked against the inherited seenKeys set and a static
 * key set shared by every instance. They then get time labels, are placed in the list and are
 * written to the message table asynchronously. After a change the registered ReadCondition objects
 * get isEnabled called, and a sync that changed a non-empty list hands the newest non-tip message
 * to the LastMessageListener if one is set.
 */
package com.alibaba.mobileim.gingko.presenter.message;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.callback.DataCallback;
import com.alibaba.mobileim.channel.message.ChannelMessage;
import com.alibaba.mobileim.channel.message.Message2;
import com.alibaba.mobileim.channel.util.Logger;
import com.alibaba.mobileim.conversation.YWAudioMessageBody;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.gingko.model.c.ContentValuesSource;
import com.alibaba.mobileim.gingko.model.c.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.provider.contract.MessageTable;
import com.alibaba.mobileim.gingko.presenter.account.LoginManager;
import com.alibaba.mobileim.gingko.presenter.fetcher.FetcherFactory;
import com.alibaba.mobileim.gingko.presenter.fetcher.MessageFetcher;
import com.alibaba.mobileim.gingko.presenter.fetcher.PresenterCallback;
import com.alibaba.mobileim.gingko.presenter.fetcher.SyncHelper;
import com.alibaba.mobileim.gingko.presenter.message.ReadCondition;
import com.alibaba.mobileim.utility.LRUSet;
import com.alibaba.mobileim.utility.MessageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class MessageListPresenter extends MessageHistoryLoader implements PresenterCallback {

    /**
     * Minimum gap, in getTime units, between the last labelled message and the next one before the
     * next one shows its own time label; see updateTimeVisibility.
     */
    private static final int     MIN_INTERVAL_TIME = 300;
    private static final String  TAG               = MessageListPresenter.class.getSimpleName();
    private LastMessageListener  listener;
    private Handler              mainHandler       = new Handler(Looper.getMainLooper());
    private List<YWMessage>      messages          = new ArrayList<>();
    /**
     * Static, so every presenter in the process shares it; keys come from buildKey with a
     * conversation id and a message, and preloadRecentKeys clears and refills it.
     */
    private static Set<String>   recentMessageKeys = new LRUSet<>(100);
    private MessageConverter     messageFactory;
    /**
     * Each entry is notified by calling isEnabled after the list changes, and the return value is
     * ignored; pushMessages instead asks isReady.
     */
    private Set<ReadCondition>   changeListeners   = new HashSet<>();
    private MessageFetcher       fetcher;
    /**
     * True for P2P, Tribe and SHOP; selects fetcher-based sync over local paging in syncMessages
     * and fetchHistory.
     */
    private boolean              isP2pLike         = false;
    /**
     * When false for a Tribe conversation, every fetch call passes true as its sixth argument.
     */
    private boolean              tribeNotify       = true;
    /**
     * Time of the last message appended by a push or by addMessage; it carries the label gap
     * across calls so consecutive appends are compared with each other.
     */
    private long                 lastTimeMark      = 0;

    /**
     * Cached by getLastMessage, or built from a pushed entry whose id is 0.
     */
    private YWMessage            lastMessage;
    /**
     * Read from SyncHelper on each syncMessages call and reused by fetchHistory; a type 40 sync
     * result forces it to true.
     */
    private boolean              needsSync         = false;
    /**
     * Passed to every fetch; set by sync results that prepended messages and cleared by a type 16
     * result.
     */
    private boolean              hasNewMessages    = false;
    /**
     * Type of the previous sync result; types 1–4, 17–19, 33 and 34 trim local messages only when
     * this still holds 16.
     */
    private int                  syncType;
    private String               pageKey           = null;

    public MessageListPresenter(Context context, LoginManager presenterCallback, String conversationId,
                                YWConversationType conversationType) {
        super(context, presenterCallback, conversationId, conversationType);
        // The type flag and the converter must exist before any push or sync is handled.
        isP2pLike = ((this.conversationType == YWConversationType.P2P)
                || (this.conversationType == YWConversationType.Tribe) || (this.conversationType == YWConversationType.SHOP));
        messageFactory = new MessageConverter(this.context, ownerId);
    }

    public MessageListPresenter(Context context, LoginManager presenterCallback, String conversationId,
                                YWConversationType conversationType, long conversationSyncTime, boolean tribeNotify) {
        // Same setup as the shorter constructor, plus the sync time passed to the loader and the
        // Tribe notification flag.
        super(context, presenterCallback, conversationId, conversationType, conversationSyncTime);
        isP2pLike = ((this.conversationType == YWConversationType.P2P)
                || (this.conversationType == YWConversationType.Tribe) || (this.conversationType == YWConversationType.SHOP));
        messageFactory = new MessageConverter(this.context, ownerId);
        this.tribeNotify = tribeNotify;
    }

    /**
     * Used by preloadRecentKeys to read stored messages; it leaves messageFactory unset and
     * isP2pLike false.
     */
    public MessageListPresenter(Context context, String conversationId) {
        super(context, conversationId);
    }

    public void syncMessages(int pageSize, int fetchType, DataCallback callback) {

        // Fetcher-based conversations sync remotely; the others either load the first page from
        // storage or replay the list already in memory.
        if (isP2pLike) {
            syncViaFetcher(pageSize, fetchType, callback);
        } else {
            loadLocal(pageSize, fetchType, callback);
        }
    }

    private void syncViaFetcher(int pageSize, int fetchType, DataCallback callback) {
        if (conversationType == YWConversationType.P2P || conversationType == YWConversationType.Tribe
                || conversationType == YWConversationType.SHOP) {
            // The fetcher is built once, with the pageSize of the first call, and reused until
            // release drops it.
            if (fetcher == null) {
                fetcher = FetcherFactory.create(conversationId, context, this.presenterContext,
                                                conversationType, conversationSyncTime, conversationId,
                                                pageSize);
            }
            if (fetcher != null) {
                // Re-evaluated on each sync, so a later fetchHistory reuses the latest answer.
                needsSync = SyncHelper.isSyncNeeded(conversationId);
                // The two calls differ only in the sixth argument; fetchHistory passes true at the
                // seventh position where these pass false.
                if (conversationType == YWConversationType.Tribe && !tribeNotify) {
                    fetcher.fetch(callback, this, this.messages, needsSync, pageKey, true, false, hasNewMessages,
                                  false);
                } else {
                    fetcher.fetch(callback, this, this.messages, needsSync, pageKey, false, false, hasNewMessages,
                                  false);
                }
            }
        }
    }

    private void loadLocal(int pageSize, int fetchType, DataCallback callback) {
        // A non-positive lastMessageTime means nothing has been paged in yet, so the inherited
        // paging state is reset and the first page is loaded without the smoothing delay.
        if (lastMessageTime <= 0) {
            super.reset();
            this.loadAsync(pageSize, callback, false);
        } else {
            // Otherwise the current list is delivered as is, posted to the main thread so the
            // callback runs there as on the other paths.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onResult(new Object[] { messages });
                    }
                }
            });
        }
    }


    public void fetchHistory(int pageSize, DataCallback callback) {
        // Non-fetcher conversations load the next older page from storage with smoothing on; the
        // others ask the fetcher, with true at the seventh argument.
        if (!isP2pLike) {
            this.loadAsync(pageSize, callback, true);
        } else {
            if (fetcher == null) {
                fetcher = FetcherFactory.create(conversationId, context, this.presenterContext,
                                                conversationType, conversationSyncTime, conversationId,
                                                pageSize);
            }

            if (fetcher != null
                    && (conversationType == YWConversationType.P2P || conversationType == YWConversationType.Tribe || conversationType == YWConversationType.SHOP)) {
                if (conversationType == YWConversationType.Tribe && !tribeNotify) {
                    fetcher.fetch(callback, this, this.messages, needsSync, pageKey, true, true, hasNewMessages,
                                  false);
                } else {
                    fetcher.fetch(callback, this, this.messages, needsSync, pageKey, false, true, hasNewMessages,
                                  false);
                }
            }
        }
    }

    /**
     * Loads a page of stored messages in the background and prepends them to the list.
     */
    private void loadAsync(final int pageSize, final DataCallback callback, final boolean smoothUpMessage) {
        // onPreExecute and onPostExecute run on the main thread and doInBackground on a worker, so
        // this task changes the list only from the main thread.
        new AsyncTask<Void, Void, Integer>() {
            private List<Message> loaded = new LinkedList<Message>();

            @Override
            protected Integer doInBackground(Void... params) {
                return loadInBackground(params);
            }

            @Override
            protected void onPostExecute(Integer integer) {
                applyResult(integer);
            }

            @Override
            protected void onPreExecute() {
                if (callback != null) {
                    callback.onStart(0);
                }
                super.onPreExecute();
            }

            protected Integer loadInBackground(Void... params) {
                final long beginTime = System.currentTimeMillis();
                this.loaded = loadMessages(pageSize);
                final long timeUsed = System.currentTimeMillis() - beginTime;
                // Example: a load that takes 200 ms with smoothUpMessage set sleeps another 200
                // ms, so the page appears after about 400 ms; loads of 700 ms or more are not
                // delayed.
                final boolean tooFast = timeUsed < 700;
                if (tooFast) {
                    try {
                        if (smoothUpMessage) {
                            Thread.sleep(timeUsed);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return loaded.size();
            }

            protected void applyResult(Integer integer) {
                // Labels are computed within the loaded page, starting from 0, so the page's
                // oldest message is compared with nothing older.
                long lastTime = 0;
                for (final YWMessage message : loaded) {
                    lastTime = updateTimeVisibility((Message) message, lastTime);
                }
                // The older page goes to the front, which keeps the list oldest first.
                messages.addAll(0, loaded);

                for (ReadCondition listener : changeListeners) {
                    listener.isEnabled();
                }
                if (callback != null) {
                    callback.onResult(new Object[] { messages });
                }
                super.onPostExecute(integer);
            }
        }.execute();
    }

    public int getMessageCount() {
        return messages.size();
    }

    public void addChangeListener(ReadCondition listener) {
        // A HashSet, so adding the same listener twice keeps one entry.
        changeListeners.add(listener);
    }

    @Override
    public void reset() {
        // The list is cleared and listeners notified before the inherited loader state is reset.
        messages.clear();
        for (ReadCondition listener : changeListeners) {
            listener.isEnabled();
        }
        super.reset();
    }


    /**
     * Returns the new last message when the removal changed the tail, and otherwise returns the
     * argument; input that is not a Message is returned untouched.
     */
    public Message2 removeMessage(Message2 message, boolean shouldNotify) {
        if (message instanceof Message) {
            YWMessage previousLast = null;
            if (messages.size() > 0) {
                previousLast = messages.get(messages.size() - 1);
            }
            messages.remove(message);
            // Dropping the key from seenKeys lets the same message be added or pushed again later.
            seenKeys.remove(buildKey(((Message) message).getConversationId(), message));
            processedKeys.remove(message.getAuthorId());

            // Labels are recomputed over the whole list from 0, because removing a labelled
            // message can leave the next one needing to show its time.
            long lastTime = 0;
            for (final YWMessage msg : messages) {
                lastTime = updateTimeVisibility((Message) msg, lastTime);
            }

            // shouldNotify affects only the stored row; the in-memory list is always updated.
            if (shouldNotify) {
                markDeleted((Message) message);
            }
            for (ReadCondition listener : changeListeners) {
                listener.isEnabled();
            }
            // Example: removing the tail entry of [A, B, C] makes B the last element, which
            // differs from C, so B is returned in place of the removed message.
            Message2 last = null;
            if (messages.size() > 0) {
                last = (Message2) messages.get(messages.size() - 1);
            }

            // when the last message changed, hand back the new last one instead
            if (last != previousLast) {
                message = last;
            }
        }
        return message;
    }


    public boolean pushMessages(String key, List<Message2> src) {
        // Once a listener's isReady returns true, later listeners are not asked; with no
        // listeners, or all returning false, reset clears the list, including the messages just
        // pushed, whose storage insert is already queued.
        boolean updated = processPushedMessages(key, src);
        boolean reloaded = false;

        for (ReadCondition listener : changeListeners) {
            reloaded = reloaded ? reloaded : listener.isReady();
        }

        if (!reloaded) {
            reset();
        }
        return updated;
    }


    /**
     * Example from lastTime 0 with times 1000, 1200, 1400: 1000 gets a label and becomes lastTime,
     * 1200 is only 200 later so its label is cleared, and 1400 is 400 after 1000 so it gets a
     * label.
     */
    private long updateTimeVisibility(Message message, long lastTime) {
        final long currentTime = message.getTime();
        if (currentTime - lastTime > MIN_INTERVAL_TIME) {
            // getTime is multiplied by 1000 before formatting, and the text is built relative to
            // the presenter context's sync time.
            message.setMessageTimeVisable(MessageUtils.formatConversationTime(currentTime * 1000,
                                                                              presenterContext.getSyncTime()));
            lastTime = currentTime;
        } else {
            message.setMessageTimeVisable(null);
        }
        return lastTime;
    }


    /**
     * Returns true when at least one entry was appended or an id-0 entry was converted; subtype 7
     * entries alone do not set it.
     */
    private boolean processPushedMessages(String key, List<Message2> messages2) {
        Set<Integer> failedSubTypes = new HashSet<>();
        boolean handled = false;
        List<ContentValuesSource> temp = new ArrayList<>();
        Set<Message> customTemp = new HashSet<>();
        for (final Message2 message2 : messages2) {

            // An id of 0 only rebuilds lastMessage and never reaches the list or storage; if the
            // list is not empty, the getLastMessage call at the end replaces it again.
            if (message2.getMsgId() == 0) {
                lastMessage = messageFactory.createMessage(message2, resolveAuthorName(message2.getAuthorId(), message2.getAuthorName()));
                handled = true;
                continue;
            } else {
                String messageKey = buildKey(key, message2);
                // Membership is read before the add below; reading it afterwards would make every
                // message look like a duplicate.
                boolean flag = recentMessageKeys.contains(messageKey);
                if (message2.getSubType() != 7) {
                    recentMessageKeys.add(messageKey);
                }

                // A message is a duplicate if the shared set already held its key or seenKeys
                // already did; because of short-circuiting, seenKeys.add runs only when the shared
                // set did not have the key.
                if ((message2.getSubType() != 7)
                        && (flag || !seenKeys.add(messageKey))) {
                    Logger.debug(TAG, "onpush message duplicate" + message2.getMsgId() + message2.getContent());
                } else if (message2.getSubType() != 7) {
                    // A null conversion leaves the message out of both the list and storage.
                    Message message = messageFactory.createMessage(message2, resolveAuthorName(message2.getAuthorId(), message2.getAuthorName()));
                    if (message != null) {
                        message.setConversationId(key);
                        temp.add(message);
                        // The label is computed against the previous appended message through
                        // lastTimeMark, not against the start of this batch.
                        lastTimeMark = updateTimeVisibility(message, lastTimeMark);
                        messages.add(message);
                        handled = true;
                    } else {
                        failedSubTypes.add(message2.getSubType());
                    }
                } else {
                    // Subtype 7 entries skip the key checks and the list; each message converted
                    // from them goes through the inherited updateMessage.
                    for (Message msg : messageFactory.fromChannelMessage((ChannelMessage) message2)) {
                        customTemp.add(msg);
                    }
                }
            }
        }

        // One bulk insert covers the whole batch and is skipped when nothing new was appended.
        if (temp.size() > 0) {
            DataBaseUtils.bulkInsertEntitiesAsync(context, MessageTable.CONTENT_URI, ownerId, temp);
        }

        Iterator<Message> it = customTemp.iterator();
        while (it.hasNext()) {
            Message item = it.next();
            updateMessage(item);
        }

        /* 更新最后一条消息的内容 */
        getLastMessage();

        return handled;
    }

    private void saveMessage(Message message) {
        // The insert is asynchronous, so it may not be stored yet when the caller continues.
        DataBaseUtils.insertEntityAsync(context, MessageTable.CONTENT_URI, ownerId, message);
    }

    private void markDeleted(Message message) {
        // Rows are matched by messageId and sendId, which is the author id, and are flagged
        // deleted and read rather than removed.
        ContentValues values = message.getContentValues();
        values.put("deleted", 1);
        values.put("hasRead", 1);
        DataBaseUtils.updateAsync(context, MessageTable.CONTENT_URI, ownerId, "messageId=? and sendId=?",
                                  new String[] { String.valueOf(message.getMsgId()), message.getAuthorId() },
                                  values);
    }

    public List<YWMessage> getMessages() {
        // Returns the live list, so callers see every later change and their changes affect this
        // presenter.
        return messages;
    }

    /**
     * Rebuilds the recent message key cache from the latest stored messages.
     * 
     * @param context
     * @param userId
     */
    public static void preloadRecentKeys(Context context, String userId) {
        // userId is passed as the conversationId parameter, and the presenter is used only to
        // reach loadMessages.
        MessageListPresenter presenter = new MessageListPresenter(context, userId);
        List<Message> messages = presenter.loadMessages(100);
        // Cleared first, so afterwards the set holds only keys of the messages that
        // loadMessages(100) returned.
        recentMessageKeys.clear();
        for (Message message : messages) {
            recentMessageKeys.add(buildKey(message.getConversationId(), message));
        }
    }

    public boolean addMessage(YWMessage message, boolean shouldSave) {
        boolean added = false;
        // The key goes into the shared set even when the message is rejected; the message is
        // appended and reported as added only when its key was new to seenKeys.
        String key = buildKey(((Message) message).getConversationId(), (Message2) message);
        recentMessageKeys.add(key);
        if (seenKeys.add(key)) {
            added = true;
            messages.add(message);
            if (shouldSave) {
                saveMessage((Message) message);
            }
            // Labels continue from the last appended message, the same as for pushed messages.
            lastTimeMark = updateTimeVisibility((Message) message, lastTimeMark);
            for (ReadCondition listener : changeListeners) {
                listener.isEnabled();
            }
        }
        return added;
    }

    /**
     * Finds the first message with msgId and puts a subtype -3 tip right after it, with id msgId +
     * 1 and the message's conversation, time and author; if no id matches, a blank Message that is
     * not in the list is returned and no listener is notified.
     */
    public Message insertSendFailureTip(long msgId, boolean shouldSave) {
        Message retVal = new Message();
        Message message;
        for (YWMessage msg : messages) {
            if (msg.getMsgId() == msgId) {
                message = (Message) msg;
                int offset = messages.indexOf(message);
                retVal.setMsgId(message.getMsgId() + 1);
                retVal.setConversationId(message.getConversationId());
                retVal.setTime(message.getTime());
                retVal.setAuthorId(message.getAuthorId());
                retVal.setSubType(-3);
                // Fixed tip text used as the content.
                retVal.setContent("您的消息无法发送给对方，因其中可能包含了恶意网址、违规广告及其他类关键词，请停止发送类似消息。");
                messages.add(offset + 1, retVal);
                if (shouldSave) {
                    saveMessage(retVal);
                }
                for (ReadCondition listener : changeListeners) {
                    listener.isEnabled();
                }
                // The loop must stop after inserting, since continuing a for-each over a list just
                // modified would throw ConcurrentModificationException.
                break;
            }
        }
        return retVal;
    }

    /**
     * Puts one subtype -3 tip per string after the message with msgId and returns the last tip
     * created, or a blank Message if nothing was inserted.
     */
    public Message insertAfter(long msgId, List<String> tipMessage, boolean shouldSave, int numberCount) {
        Message retVal = new Message();
        Message message;

        for (YWMessage msg : messages) {
            if (msg.getMsgId() == msgId) {
                message = (Message) msg;
                int offset = messages.indexOf(message);

                for (int i = 0; i < tipMessage.size(); i++) {
                    // A tip is inserted when there is no next element, when the next element is
                    // null or has null content, or when its content differs from the tip string
                    // ignoring case.
                    if (messages.size() <= offset + 1 || messages.size() > offset + 1
                            && (messages.get(offset + 1) == null
                                    || ((ChannelMessage) messages.get(offset + 1)).getContent() == null)
                            || messages.size() > offset + 1
                            && messages.get(offset + 1) != null
                            && ((ChannelMessage) messages.get(offset + 1)).getContent() != null
                            && !((ChannelMessage)messages.get(offset+1)).getContent().equalsIgnoreCase(tipMessage.get(i))){

                        retVal = new Message();
                        // Example: with msgId 50, numberCount 1 and two tips, the inserted ids are
                        // 51 and 52.
                        retVal.setMsgId(message.getMsgId() + i + numberCount);
                        retVal.setConversationId(message.getConversationId());
                        retVal.setTime(message.getTime());
                        retVal.setAuthorId(message.getAuthorId());
                        retVal.setSubType(-3);
                        retVal.setContent(tipMessage.get(i));
                        // The offset advances before each insert, so the tips follow the message
                        // in the order of tipMessage.
                        offset++;
                        messages.add(offset, retVal);
                        if (shouldSave) {
                            saveMessage(retVal);
                        }
                    }
                }
                for (ReadCondition listener : changeListeners) {
                    listener.isEnabled();
                }
                // Stops iterating because the list was modified, as in insertSendFailureTip.
                break;
            }
        }
        return retVal;
    }

    /**
     * Returns the newest entry whose subtype is not -3 and caches it; an empty list returns the
     * earlier cached value.
     */
    public YWMessage getLastMessage() {
        if (messages.size() > 0) {
            lastMessage = messages.get(messages.size() - 1);

            // The first pass reads the tail again, and each later pass steps one entry back while
            // the current entry is a tip; if every entry is a tip, the loop ends holding the first
            // entry.
            for (int i = messages.size() - 1; lastMessage.getSubType() == -3; i--) {
                if (i < 0)
                    break;
                lastMessage = messages.get(i);
            }
        }
        return lastMessage;
    }

    public void markAudioRead() {
        for (YWMessage message : messages) {
            // A subtype 2 message's body is cast to YWAudioMessageBody, and only those already in
            // the read state are passed to updateMessage.
            if ((message.getSubType() == 2)
                    && ((YWAudioMessageBody) message.getMessageBody()).getHasRead() == YWMessageType.ReadState.read) {
                updateMessage((Message) message);
            }
        }
    }

    @Override
    public void onPreload(DataCallback callback) {
        // Only signals start; no data is loaded here.
        if (callback != null) {
            callback.onStart(0);
        }
    }

    /**
     * Removes from the given list, in place, every entry whose key seenKeys already held, and
     * records the new keys in seenKeys.
     */
    private List<YWMessage> removeDuplicates(List<YWMessage> values) {
        if ((values != null) && (!values.isEmpty())) {
            List<YWMessage> temp = new ArrayList<>();
            for (YWMessage value : values) {
                String key = buildKey(value.getConversationId(), (Message2) value);
                // The add both tests and records the key, so the kept entries count as seen for
                // later pushes and syncs.
                if (!seenKeys.add(key)) {
                    temp.add(value);
                }
            }
            // Removal happens in a second pass, because removing during the first loop would break
            // its iteration.
            for (YWMessage item : temp) {
                values.remove(item);
            }
        }
        return values;
    }

    @Override
    public void onSyncFinished(String key, int type, List<YWMessage> values, DataCallback callback) {
        boolean hasChanges = false;
        if (IMChannel.DEBUG) {
            Logger.info(TAG, "yiqiu.wsh onFinishSync:" + type + " " + key);
        }
        // Without a callback the result is dropped and the list stays as it is.
        if (callback == null) {
            return;
        }

        if (messages == null) {
            callback.onResult(new Object[] { Integer.valueOf(0) });
            return;
        }
        long timeMark;
        // Duplicates go first, so timeMark is the time of the last remaining value; for example,
        // values with times 100, 200, 300 give 300, and an empty result gives 0.
        values = removeDuplicates(values);
        if ((values == null) || (values.isEmpty())) {
            timeMark = 0;
        } else {
            timeMark = values.get(values.size() - 1).getTime();
        }
        // type is the result code reported by the fetcher
        switch (type) {
            // Types 0 and 21 only report the current list; their values are not added.
            case 0:
            case 21:
                hasChanges = true;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 17:
            case 18:
            case 19:
            case 33:
            case 34:
                if (null != values) {
                    updateTimes(values);
                    // This compares the previous result type, since syncType is updated only at
                    // the end of this case.
                    if (syncType == 16) {
                        removeOlderThan(timeMark, messages);
                    }
                    // Fetched values go in front of the local messages.
                    messages.addAll(0, values);
                }
                hasChanges = true;
                hasNewMessages = true;
                syncType = type;
                break;
            case 8:
            case 42:
                break;
            case 16:
                // Type 16 merges without trimming and clears hasNewMessages.
                if ((values != null) && (!values.isEmpty())) {
                    updateTimes(values);
                    mergeCloudMessages(values, messages);
                }
                syncType = type;
                hasChanges = true;
                hasNewMessages = false;
                break;

            case 26:
            case 28:
                if (null != values) {
                    updateTimes(values);
                    // Types 26 and 28 always drop local messages at or before timeMark before
                    // prepending.
                    removeOlderThan(timeMark, messages);
                    messages.addAll(0, values);
                }
                hasChanges = true;
                hasNewMessages = true;
                syncType = type;
                break;
            case 40:
                if (null != values) {
                    updateTimes(values);
                    messages.addAll(0, values);
                    // Type 40 prepends and then sorts, so fetched values can interleave with local
                    // ones.
                    sortMessages(messages);
                }

                SyncHelper.markSynced(conversationId);

                hasChanges = true;
                hasNewMessages = true;
                needsSync = true;
                SyncHelper.markSynced(conversationId);
                syncType = type;
                break;
            case 9:
                // Type 9 reports error code 5 with a fixed message text and does not call
                // onResult; types 8, 10, 42 and any other type report nothing.
                callback.onError(5, "漫游密码错误");
                break;
            case 10:
                break;
        }
        // Only cases that set hasChanges notify the last-message listener, the ReadCondition
        // listeners and the callback.
        if (hasChanges) {
            if (messages != null && !messages.isEmpty()) {
                if (listener != null) {
                    listener.onChanged(getLastMessage());
                }
            }
            for (ReadCondition condition : changeListeners) {
                condition.isEnabled();
            }

            callback.onResult(new Object[] { messages });
        }
    }

    /**
     * Labels are computed within the given batch only, starting from 0.
     */
    private void updateTimes(List<YWMessage> messagesList) {
        long timstamp = 0l;
        for (YWMessage value : messagesList) {
            timstamp = this.updateTimeVisibility((Message) value, timstamp);
        }
    }

    /**
     * Example: timeMark 500 and list times 400, 500, 600 leave only 600, so the method returns 1,
     * which is the remaining size and not the number removed.
     */
    private int removeOlderThan(long timeMark, List<YWMessage> messagesList) {
        int count = 0;
        if (!messagesList.isEmpty()) {
            List<YWMessage> temp = new ArrayList<>();
            for (int i = 0; i < messagesList.size(); i++) {
                if (messagesList.get(i).getTime() <= timeMark) {
                    temp.add(messagesList.get(i));
                }
            }
            messagesList.removeAll(temp);
            count = messagesList.size();
        }

        return count;
    }

    /**
     * Cloud entries whose msgId and time both equal those of a local entry are dropped from
     * cloudMsg, the rest are put in front of the local list, and the list is sorted; the return
     * value is the new local size.
     */
    private int mergeCloudMessages(List<YWMessage> cloudMsg, List<YWMessage> localMsg) {
        int count = 0;
        if (null == localMsg || null == cloudMsg || cloudMsg.isEmpty()) {
            return count;
        }

        List<YWMessage> temp = new ArrayList<>();
        for (YWMessage cloudValue : cloudMsg) {
            for (YWMessage localValue : localMsg) {
                if ((localValue.getMsgId() == cloudValue.getMsgId())
                        && (localValue.getTime() == cloudValue.getTime())) {
                    temp.add(cloudValue);
                    Logger.info(TAG, "yiqiu.wsh cloudMsg == " + cloudValue.getMessageBody().getContent());
                }
            }
        }
        cloudMsg.removeAll(temp);
        localMsg.addAll(0, cloudMsg);
        sortMessages(localMsg);

        count = localMsg.size();
        return count;
    }

    /**
     * Sorts by ascending time, and equal times by ascending msgId.
     */
    private void sortMessages(List<YWMessage> messages2) {
        if ((messages2 != null) && (!messages2.isEmpty())) {
            Collections.sort(messages2, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compare((YWMessage) o1, (YWMessage) o2);
                }

                @SuppressWarnings("unused")
                protected int compare(YWMessage o1, YWMessage o2) {
                    return (o1.getTime() > o2.getTime()) ? 1
                            : (o1.getTime() < o2.getTime() ? -1
                                    : (o1.getTime() == o2.getTime() ? (o1.getMsgId() > o2.getMsgId() ? 1 : -1)
                                            : 0));
                }
            });
        }
    }

    public void release() {
        // Nulling the fetcher makes the next sync or history fetch create a new one.
        if (fetcher != null) {
            fetcher.close();
            fetcher = null;
        }
    }

    /** Receives the latest message after a sync has changed the list. */
    public interface LastMessageListener {
        /**
         * Called with the getLastMessage result after a sync changed a non-empty list.
         */
        public void onChanged(YWMessage message);
    }
}
