// Stand-in for the IM SDK's entry point: hands out one IM kit per account type, and (getInstance)
// the SDK services the IM screens call: the signed-in account's conversations, the click captcha
// of the IM server, and what the IM notification shows. Nothing to initialise, no network.
package com.alibaba.mobileim;

import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.channel.callback.DataCallback;
import com.alibaba.mobileim.contact.ContactInfo;
import com.alibaba.mobileim.contact.ContactProfileCallback;
import com.alibaba.mobileim.conversation.ConversationStore;
import com.alibaba.mobileim.login.ConnectionListener;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WXAPI {
    private static final Map<YWAccountType, YWIMKit> kits = new EnumMap<YWAccountType, YWIMKit>(YWAccountType.class);
    private static final WXAPI INSTANCE = new WXAPI();

    private final CaptchaServer captchaServer = new CaptchaServer();
    private final Set<ConnectionListener> connectionListeners = new LinkedHashSet<ConnectionListener>();

    /** The same kit for every call with one account type, for the life of the process. */
    public static synchronized YWIMKit getIMKitInstance(YWAccountType accountType) {
        YWIMKit kit = kits.get(accountType);
        if (kit == null) {
            kit = new YWIMKit();
            kits.put(accountType, kit);
        }
        return kit;
    }

    public static WXAPI getInstance() {
        return INSTANCE;
    }

    /** The conversations of the signed-in account; null while no account is signed in. */
    public ConversationStore getConversationManager() {
        YWIMKit kit = signedInKit();
        return kit == null ? null : (ConversationStore) kit.getConversationService();
    }

    public String getLoginUserId() {
        YWIMKit kit = signedInKit();
        return kit == null ? null : kit.getLoginService().getLoginUserId();
    }

    private static synchronized YWIMKit signedInKit() {
        for (YWIMKit kit : kits.values()) {
            if (kit.getLoginService().getLoginUserId() != null) {
                return kit;
            }
        }
        return null;
    }

    /** onSuccess(List of ContactInfo) with the known contacts among userIds; onError if signed out. */
    public void loadContactInfo(List<String> userIds, DataCallback callback) {
        ConversationStore store = getConversationManager();
        if (store == null) {
            callback.onError(1, "not signed in");
            return;
        }
        List<ContactInfo> contacts = new ArrayList<ContactInfo>();
        for (String userId : userIds) {
            ContactInfo contact = store.getContact(userId);
            if (contact != null) {
                contacts.add(contact);
            }
        }
        callback.onSuccess(contacts);
    }

    /** Kept only: the stand-in's IM connection never drops. */
    public synchronized void addConnectionListener(ConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public synchronized void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /** onSuccess(imageUrl, imageId, tag1, tag2) with a new captcha for the session. */
    public void getAuthCaptcha(String sessionId, DataCallback callback) {
        captchaServer.getCaptcha(ImContext.getContext(), sessionId, callback);
    }

    /** A tap at (x, y) on the captcha image shown at width by height. */
    public void authCheckCode(String sessionId, String imageId, int width, int height, float x, float y,
            DataCallback callback) {
        captchaServer.check(sessionId, imageId, width, height, x, y, callback);
    }

    /** Icon of the IM notification: the app's icon. */
    public int getResId(YWAccountType accountType) {
        return ImContext.getContext().getApplicationInfo().icon;
    }

    /** Title of the IM notification: the app's name. */
    public String getAppName(YWAccountType accountType) {
        Context context = ImContext.getContext();
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /** The host app sets no notification intent. */
    public Intent getNotificationIntent() {
        return null;
    }

    /** The host app names no contacts. */
    public ContactProfileCallback getContactProfileCallback() {
        return null;
    }

    /** A contact of the signed-in account, null if unknown. */
    public ContactInfo getWXIMContact(String userId) {
        ConversationStore store = getConversationManager();
        return store == null ? null : store.getContact(userId);
    }
}
