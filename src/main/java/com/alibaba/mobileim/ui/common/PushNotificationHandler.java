package com.alibaba.mobileim.ui.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;

import com.alibaba.mobileim.ImContext;
import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.YWAccountType;
import com.alibaba.mobileim.channel.HandlerManager;
import com.alibaba.mobileim.channel.util.Logger;
import com.alibaba.mobileim.contact.ContactInfo;
import com.alibaba.mobileim.contact.ContactProfileCallback;
import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.P2PConversation;
import com.alibaba.mobileim.conversation.TribeConversationInfo;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.ui.WxChattingActvity;
import com.alibaba.mobileim.utility.MessageUtils;
import com.alibaba.mobileim.utility.ResourceUtil2;
import com.alibaba.mobileim.utility.TextEmojiParser;
import com.alibaba.wireless.security.nocaptchasdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton that posts a single replaceable chat notification. All state changes run on the
 * HandlerManager handler, so message, conversations and accountType are read and written on one
 * thread.
 */
public class PushNotificationHandler {
    private static final String TAG = PushNotificationHandler.class.getSimpleName();
    private static PushNotificationHandler instance = null;


    private Context context;

    private Vibrator vibrator;
    private MediaPlayer mediaPlayer;

    private NotificationManager notificationManager;

    private AudioManager audioManager;

    private Service service;

    private YWMessage message;
    private List<Conversation> conversations;
    private YWAccountType accountType;
    private long lastSoundTime = 0;
    private boolean wiredHeadsetOn;
    BroadcastReceiver headsetReceiver = new HeadSetPlugReceiver();
    /**
     * Runs 500 ms after the last postNotification. If several messages arrive in a burst, only the
     * newest one produces a notification.
     */
    private Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            // If cancelRunnable ran first, these fields are null and nothing is shown.
            if (context == null || message == null || conversations == null) {
                return;
            }
            Logger.log(TAG, "notification push");
            String authorNmae = getAuthorName();
            String tickText = formatNotifyText(authorNmae);
            final HashMap<String, Integer> unreadCounts = buildUnreadCounts();
            final Intent startIntent = buildIntent(unreadCounts);
            startIntent.putExtra("sampleCaller", "push");
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                    startIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            // A null or empty result means nothing is unread, and no notification is posted.
            String contentText = buildContentText(unreadCounts, context, tickText, authorNmae);
            if (!TextUtils.isEmpty(contentText)) {
                try {
                    if (audioManager == null) {
                        audioManager = (AudioManager) context
                                .getSystemService(Context.AUDIO_SERVICE);
                    }
                    if (audioManager != null) {
                        audioManager.getRingerMode();
                    }
                } catch (Throwable e) {
                    Logger.logException(TAG, e);
                }
                // The old notification is removed before the new one is posted under the same id,
                // which also stops the foreground state and releases the player.
                cancelNotificationInternal();
                Notification notification = new Notification(WXAPI.getInstance()
                        .getResId(accountType), tickText, System.currentTimeMillis());
                int audioResId = ResourceUtil2
                        .getIdentifier(context, "raw", "aliwx_sent");
                notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + audioResId);
                notification.vibrate = VIBRATE_PATTERN;
                long currentTime = System.currentTimeMillis();
                // sound and vibration at most once every 5 seconds
                if (currentTime - lastSoundTime > 5000 || (currentTime - lastSoundTime <= 0)) {
                    lastSoundTime = currentTime;
                } else {
                    notification.sound = null;
                    notification.vibrate = null;
                }
                // With a wired headset plugged in, the sound plays on the music stream, which goes
                // to the headset.
                if (wiredHeadsetOn) {
                    notification.audioStreamType = AudioManager.STREAM_MUSIC;
                }

                notification.ledARGB = 0xFF00FF00;
                notification.ledOffMS = 1000;
                notification.ledOnMS = 300;
                // Assigning here replaces any flags set earlier. FLAG_ONLY_ALERT_ONCE is added on
                // the next line.
                notification.flags = Notification.FLAG_SHOW_LIGHTS;
                notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
                notification.extras.putCharSequence(Notification.EXTRA_TITLE,
                        WXAPI.getInstance().getAppName(accountType));
                notification.extras.putCharSequence(Notification.EXTRA_TEXT, contentText);
                notification.contentIntent = contentIntent;
                if (notificationManager == null) {
                    notificationManager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                }
                try {
                    // Posting, cancelling and startForeground must all use the same id, or the old
                    // notification is not replaced or removed.
                    notificationManager.notify(R.dimen.abc_action_bar_progress_bar_size, notification);
                } catch (RuntimeException e) {
                    Logger.logException(TAG, e);
                    Logger.logException(TAG, e);
                }
                // When a service is set, the notification also keeps that service in the
                // foreground.
                if (service != null) {
                    service.startForeground(R.dimen.abc_action_bar_progress_bar_size, notification);
                }
                Logger.log(TAG, "show notify"
                        + System.currentTimeMillis());
            }
        }
    };


    private static final long[] VIBRATE_PATTERN = new long[]{100, 250, 100, 500};
    private Runnable cancelRunnable = new Runnable() {

        @Override
        public void run() {
            conversations = null;
            message = null;
            accountType = null;
            cancelNotificationInternal();
        }

    };

    /**
     * Reads the headset state once at startup; later changes come from headsetReceiver.
     */
    private PushNotificationHandler(Context context) {
        this.context = context;
        AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            wiredHeadsetOn = audioManager.isWiredHeadsetOn();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        context.registerReceiver(headsetReceiver, intentFilter);
    }

    public static synchronized PushNotificationHandler getInstance() {
        if (instance == null) {
            instance = new PushNotificationHandler(
                    ImContext.getContext());
        }
        return instance;
    }

    /**
     * Cancel and unregister happen at once. The media player is released, and the instance
     * cleared, on the handler, after any runnables already queued there.
     */
    public static synchronized void release() {
        if (instance != null) {
            synchronized (PushNotificationHandler.class) {
                if (instance != null) {
                    instance.cancelNotification();
                    instance.unregisterHeadsetReceiver();
                }
            }
            HandlerManager.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (instance != null) {
                        synchronized (PushNotificationHandler.class) {
                            if (instance != null) {
                                if (instance.mediaPlayer != null) {
                                    instance.mediaPlayer.release();
                                    instance.mediaPlayer = null;
                                }
                                instance.vibrator = null;
                                instance = null;
                            }
                        }
                    }
                }

            });
        }
    }

    /**
     * The fields are assigned on the handler thread. The list is copied there, so later changes by
     * the caller are not seen.
     */
    public void postNotification(final YWMessage message,
                                 final List<Conversation> conversations, final YWAccountType accountType) {
        HandlerManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                PushNotificationHandler.this.message = message;
                PushNotificationHandler.this.conversations = new ArrayList<Conversation>(
                        conversations);
                PushNotificationHandler.this.accountType = accountType;
            }
        });
        // Removes a notify that is still waiting, so each new message restarts the 500 ms delay.
        removePendingNotify();
        HandlerManager.getInstance().getHandler().postDelayed(notifyRunnable, 500);
    }

    /**
     * Removes a waiting notify, then clears the state and the notification on the handler, in the
     * order of other posted work.
     */
    public void cancelNotification() {
        Logger.log(TAG, "jordan.lee cancelNotification");
        removePendingNotify();
        HandlerManager.getInstance().getHandler().post(cancelRunnable);
    }

    private void cancelNotificationInternal() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Logger.log(TAG, "jordan.lee cancelNotifyInternal");
        if (notificationManager != null) {
            try {
                notificationManager.cancel(R.dimen.abc_action_bar_progress_bar_size);
            } catch (RuntimeException e) {
                Logger.logException(TAG, e);
            }
        }
        if (service != null) {
            service.stopForeground(true);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void removePendingNotify() {
        HandlerManager.getInstance().getHandler().removeCallbacks(notifyRunnable);
    }

    /**
     * Returns null when unreadCounts is empty. The notify path always passes a map with both keys.
     */
    private Intent buildIntent(HashMap<String, Integer> unreadCounts) {
        Intent startIntent = null;
        if (unreadCounts != null && unreadCounts.size() != 0) {
            startIntent = WXAPI.getInstance().getNotificationIntent();
            if (startIntent == null) {
                startIntent = new Intent(context, WxChattingActvity.class);
            }
            startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // With exactly one unread conversation, the intent opens that chat directly. It is
            // always marked P2P, whatever the real type is.
            if (unreadCounts.get("\u4f1a\u8bdd\u4e2a\u6570") == 1) {
                startIntent.putExtra("conversationId", message.getConversationId());
                startIntent.putExtra("conversationType", YWConversationType.P2P.getValue());
                startIntent.putExtra(YWAccountType.class.getSimpleName(), accountType.getValue());
                startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                startIntent.putExtra(YWAccountType.class.getSimpleName(), accountType.getValue());
            }
        }
        return startIntent;
    }

    private String buildContentText(HashMap<String, Integer> unreadCounts, Context context, String tickerText, String authorName) {
        String contentText = null;
        if (context == null || unreadCounts == null) {
            contentText = null;
        } else {
            // Zero unread messages means no text, which suppresses the notification.
            if (unreadCounts.get("\u65fa\u65fa") == 0) {
                contentText = null;
            } else {
                int convNum = unreadCounts.get("\u4f1a\u8bdd\u4e2a\u6570");
                int valueSum = 0;
                for (Integer value : unreadCounts.values()) {
                    valueSum += value;
                }
                // The values add up to messages plus conversations. Subtracting the conversation
                // count leaves the message count, so 1 message in 1 conversation gives 2 − 1 = 1,
                // and the ticker text is shown as is.
                if (valueSum - convNum == 1) {
                    contentText = tickerText;
                } else {
                    if (convNum == 1) {
                        contentText = String
                                .format(context.getResources()
                                                .getString(
                                                        ResourceUtil2.getIdentifier(
                                                                ImContext
                                                                        .getContext(),
                                                                "string",
                                                                "aliwx_ww_unread_noti2")),
                                        authorName,
                                        unreadCounts.get("\u65fa\u65fa"));
                    } else {
                        contentText = String
                                .format(context.getResources()
                                                .getString(
                                                        ResourceUtil2.getIdentifier(
                                                                ImContext
                                                                        .getContext(),
                                                                "string",
                                                                "aliwx_ww_unread_noti3")),
                                        convNum,
                                        unreadCounts.get("\u65fa\u65fa"));
                    }
                }
            }
        }
        return contentText;
    }


    /**
     * 获得未读数量
     */
    private HashMap<String, Integer> buildUnreadCounts() {
        int unreadMessageCount = 0;
        int conversationCount = 0;
        if (conversations != null) {
            for (Conversation conversation : conversations) {
                // Skips tribe conversations with tribe id 0 and P2P conversations whose contact
                // has no user id. All other types are counted.
                if (conversation != null
                        && (conversation.getConversationType() == YWConversationType.Tribe ? ((TribeConversationInfo) conversation
                        .getConversationBody()).getTribe().getId() != 0
                        : (conversation.getConversationType() != YWConversationType.P2P || ((P2PConversation) conversation
                        .getConversationBody()).getContact().getUserId() != null))) {
                    Logger.log(TAG, "conversation unread" + conversation.getUnreadCount());
                    if (conversation.getUnreadCount() > 0) {
                        conversationCount++;
                        unreadMessageCount += conversation.getUnreadCount();
                    }
                }
            }
        }
        HashMap<String, Integer> unreadCounts = new HashMap<String, Integer>();
        unreadCounts.put("\u65fa\u65fa",
                unreadMessageCount);
        unreadCounts.put("\u4f1a\u8bdd\u4e2a\u6570",
                conversationCount);
        return unreadCounts;
    }

    /**
     * Prefers the show name from the profile callback, but only if it is non-empty. Without a
     * callback, the WX contact's show name replaces the author name even when it is empty.
     */
    private String getAuthorName() {
        String authorNmae = message.getAuthorUserName();

        ContactProfileCallback callback = WXAPI.getInstance()
                .getContactProfileCallback();
        if (callback != null) {
            ContactInfo contactInfo = callback.onFetchContactInfo(message
                    .getAuthorUserId());
            if (contactInfo != null
                    && !TextUtils.isEmpty(contactInfo.getShowName())) {
                authorNmae = contactInfo.getShowName();
            }
        } else {
            ContactInfo contactInfo = WXAPI.getInstance().getWXIMContact(
                    message.getAuthorUserId());
            if (contactInfo != null) {
                authorNmae = contactInfo.getShowName();
            }
        }
        return authorNmae;
    }

    private String formatNotifyText(String authorNmae) {
        String str = authorNmae + ": "
                + getMessageSummary(message, context);

        TextEmojiParser textEmojiParser = TextEmojiParser.getInstance();
        if (textEmojiParser != null) {
            str = textEmojiParser.parseEmoji(str);
        }

        return str;
    }

    private String getMessageSummary(YWMessage ywMessage, Context context) {
        String msg = "";
        if (ywMessage != null) {
            ywMessage.getSubType();
            msg = MessageUtils.getMessageSummary(ywMessage,
                    YWConversationType.P2P, context);
        }
        return msg;
    }

    class HeadSetPlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Keeps the current value when the state extra is missing or is neither 0 nor 1.
            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 2) == 0) {
                    wiredHeadsetOn = false;
                } else if (intent.getIntExtra("state", 2) == 1) {
                    wiredHeadsetOn = true;
                }
            }
        }

    }

    /**
     * Sets the receiver to null after unregistering, so a second call does nothing.
     */
    private void unregisterHeadsetReceiver() {
        if (headsetReceiver != null && context != null) {
            context.unregisterReceiver(headsetReceiver);
            headsetReceiver = null;
        }
    }
}
