// Stand-in for the RongCloud IM SDK (not served; its server can't be had): IMKit's entry point over RongIMClient.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.ImageMessageItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Adds to RongIMClient: the send listener, user info, item providers, unread observers and the
 * UI events (RongContext's bus) that keep the open conversation and the conversation list current.
 */
public class RongIM {
    /**
     * IMKit's enum has further codes, such as NOT_IN_GROUP and NOT_IN_CHATROOM. With only these
     * two, sent reports every error other than a blacklist rejection as UNKNOWN.
     */
    public enum SentMessageErrorCode { UNKNOWN, REJECTED_BY_BLACKLIST }

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    public interface OnSendMessageListener {
        /** Runs before every send; return the message to send (possibly another one) or null to drop it. */
        Message onSend(Message message);

        /** After the send; errorCode is null on success. */
        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    private static final RongIM INSTANCE = new RongIM();

    private static RongIMClient.OnReceiveMessageListener receiveListener;
    private static ConversationBehaviorListener behaviorListener;
    private static UserInfoProvider userInfoProvider;
    private static boolean cacheUserInfo;

    private OnSendMessageListener sendListener;
    private boolean attachUserInfo;
    private final Map<Class<?>, IContainerItemProvider.MessageProvider<?>> messageProviders = new HashMap<>();
    private final Map<String, IContainerItemProvider.ConversationProvider<?>> conversationProviders = new HashMap<>();
    private final List<Object[]> unreadObservers = new CopyOnWriteArrayList<>();

    public static RongIM getInstance() {
        return INSTANCE;
    }

    /** Starts a fresh client as a new process would: nothing connected, registrations and listeners cleared. */
    public static void init(Context context) {
        RongContext.init(context);
        RongIMClient.init(context);
        receiveListener = null;
        behaviorListener = null;
        userInfoProvider = null;
        cacheUserInfo = false;
        INSTANCE.sendListener = null;
        INSTANCE.attachUserInfo = false;
        INSTANCE.messageProviders.clear();
        INSTANCE.conversationProviders.clear();
        INSTANCE.unreadObservers.clear();
        RongUserInfoManager.getInstance().clear();
        RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                return INSTANCE.received(message, left);
            }
        });
        RongExtensionManager.getInstance().reset();
        registerMessageTemplate(new ImageMessageItemProvider());
    }

    /**
     * Returns nothing here, while IMKit's static connect returns the RongIMClient.
     */
    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                if (callback != null) {
                    callback.onTokenIncorrect();
                }
            }

            @Override
            public void onSuccess(String userId) {
                RongExtensionManager.getInstance().connected(token);
                if (callback != null) {
                    callback.onSuccess(userId);
                }
                INSTANCE.notifyUnread();
                post(new Event.ConversationUnreadEvent());
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }
        });
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.setConnectionStatusListener(listener);
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.registerMessageType(type);
    }

    /** Keyed by the provider's @ProviderTag messageContent; a later provider replaces an earlier one. */
    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(provider.getClass().getName() + " has no @ProviderTag");
        }
        INSTANCE.messageProviders.put(tag.messageContent(), provider);
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        behaviorListener = listener;
    }

    /** Asked for names and portraits the cache lacks; with isCacheUserInfo its answers are cached. */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
        cacheUserInfo = isCacheUserInfo;
    }

    public void registerConversationTemplate(IContainerItemProvider.ConversationProvider<?> provider) {
        ConversationProviderTag tag = provider.getClass().getAnnotation(ConversationProviderTag.class);
        conversationProviders.put(tag == null ? Conversation.ConversationType.PRIVATE.getName() : tag.conversationType(), provider);
    }

    /** Kept for the API; the stand-in's conversation screen has no new-message or unread badges. */
    public void enableNewComingMessageIcon(boolean enable) {
    }

    /**
     * Also ignored in this stub, so no unread-count badge ever appears, unlike IMKit, where
     * enabling it shows one in the open conversation.
     */
    public void enableUnreadMessageIcon(boolean enable) {
    }

    /** When true, each sent content without user info carries the current user's. */
    public void setMessageAttachedUserInfo(boolean attach) {
        attachUserInfo = attach;
    }

    public void logout() {
        boolean connected = RongIMClient.getInstance().getCurrentUserId() != null;
        RongIMClient.getInstance().logout();
        if (RongContext.getInstance() != null) {
            RongContext.getInstance().setCurrentUserInfo(null);
        }
        if (connected) {
            RongExtensionManager.getInstance().disconnected();
        }
        notifyUnread();
    }

    /** The observer hears the unread total of these types now and after every change. */
    public void addUnReadMessageCountChangedObserver(IUnReadMessageObserver observer, Conversation.ConversationType... types) {
        if (observer == null) {
            return;
        }
        unreadObservers.add(new Object[]{observer, types});
        notifyUnread();
    }

    public void removeUnReadMessageCountChangedObserver(IUnReadMessageObserver observer) {
        for (Object[] entry : unreadObservers) {
            if (entry[0] == observer) {
                unreadObservers.remove(entry);
            }
        }
    }

    /** Opens rong://<package>/conversation/<type>?targetId=..&title=.. with ACTION_VIEW. */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri.Builder builder = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId);
        if (title != null) {
            builder.appendQueryParameter("title", title);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        if (userInfo != null) {
            RongUserInfoManager.getInstance().setUserInfo(userInfo);
            post(new Event.ConversationUnreadEvent());
        }
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        if (RongContext.getInstance() != null) {
            RongContext.getInstance().setCurrentUserInfo(userInfo);
        }
        if (userInfo != null) {
            RongUserInfoManager.getInstance().setUserInfo(userInfo);
        }
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendListener = listener;
    }

    /** Passes the send listener's onSend (null drops the message), sends, then calls onSent. */
    public void sendMessage(Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        message = beforeSend(message);
        if (message == null) {
            return;
        }
        RongIMClient.getInstance().sendMessage(message, pushContent, pushData, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message m) {
                post(m);
                if (callback != null) {
                    callback.onAttached(m);
                }
            }

            @Override
            public void onSuccess(Message m) {
                post(m);
                if (callback != null) {
                    callback.onSuccess(m);
                }
                sent(m, null);
            }

            @Override
            public void onError(Message m, RongIMClient.ErrorCode errorCode) {
                post(m);
                if (callback != null) {
                    callback.onError(m, errorCode);
                }
                sent(m, errorCode);
            }
        });
    }

    public void sendImageMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                                 String pushContent, String pushData,
                                 final RongIMClient.SendImageMessageCallback callback) {
        Message message = beforeSend(Message.obtain(targetId, type, content));
        if (message == null) {
            return;
        }
        RongIMClient.getInstance().sendImageMessage(message, pushContent, pushData, new RongIMClient.SendImageMessageCallback() {
            @Override
            public void onAttached(Message m) {
                post(m);
                if (callback != null) {
                    callback.onAttached(m);
                }
            }

            @Override
            public void onError(Message m, RongIMClient.ErrorCode code) {
                if (m.getMessageId() != 0) {
                    post(m);
                }
                if (callback != null) {
                    callback.onError(m, code);
                }
                sent(m, code);
            }

            @Override
            public void onSuccess(Message m) {
                post(m);
                if (callback != null) {
                    callback.onSuccess(m);
                }
                sent(m, null);
            }

            @Override
            public void onProgress(Message m, int progress) {
                if (callback != null) {
                    callback.onProgress(m, progress);
                }
            }
        });
    }

    public void deleteMessages(final int[] messageIds, final RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().deleteMessages(messageIds, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean ok) {
                post(new Event.MessageDeleteEvent(messageIds));
                if (callback != null) {
                    callback.onSuccess(ok);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }
        });
    }

    public void getConversation(Conversation.ConversationType type, String targetId,
                                RongIMClient.ResultCallback<Conversation> callback) {
        RongIMClient.getInstance().getConversation(type, targetId, callback);
    }

    public void getRemoteHistoryMessages(Conversation.ConversationType type, String targetId, long dateTime, int count,
                                         RongIMClient.ResultCallback<List<Message>> callback) {
        RongIMClient.getInstance().getRemoteHistoryMessages(type, targetId, dateTime, count, callback);
    }

    public void clearMessages(final Conversation.ConversationType type, final String targetId,
                              final RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessages(type, targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean ok) {
                post(new Event.MessagesClearEvent(type, targetId));
                INSTANCE.notifyUnread();
                if (callback != null) {
                    callback.onSuccess(ok);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }
        });
    }

    public void addToBlacklist(String userId, RongIMClient.OperationCallback callback) {
        RongIMClient.getInstance().addToBlacklist(userId, callback);
    }

    public void removeFromBlacklist(String userId, RongIMClient.OperationCallback callback) {
        RongIMClient.getInstance().removeFromBlacklist(userId, callback);
    }

    // ---------------------------------------------------------------- used by the stand-in's UI

    /** The provider registered for this content class, or null. */
    public IContainerItemProvider.MessageProvider<?> getMessageProvider(Class<?> contentClass) {
        return messageProviders.get(contentClass);
    }

    public IContainerItemProvider.ConversationProvider<?> getConversationProvider(Conversation.ConversationType type) {
        return conversationProviders.get(type.getName());
    }

    public static ConversationBehaviorListener getConversationBehaviorListener() {
        return behaviorListener;
    }

    public static UserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public static boolean isCacheUserInfo() {
        return cacheUserInfo;
    }

    /** The user has read the conversation: clears its unread count and tells the observers and the list. */
    public void markRead(Conversation.ConversationType type, String targetId) {
        if (RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId)) {
            notifyUnread();
            post(new Event.ConversationUnreadEvent());
        }
    }

    // ---------------------------------------------------------------- internals

    private Message beforeSend(Message message) {
        OnSendMessageListener listener = sendListener;
        if (listener != null) {
            message = listener.onSend(message);
        }
        if (message != null && attachUserInfo && message.getContent() != null
                && message.getContent().getUserInfo() == null && RongContext.getInstance() != null) {
            message.getContent().setUserInfo(RongContext.getInstance().getCurrentUserInfo());
        }
        return message;
    }

    private void sent(Message message, RongIMClient.ErrorCode code) {
        OnSendMessageListener listener = sendListener;
        if (listener != null) {
            listener.onSent(message, code == null ? null
                    : code == RongIMClient.ErrorCode.REJECTED_BY_BLACKLIST ? SentMessageErrorCode.REJECTED_BY_BLACKLIST
                    : SentMessageErrorCode.UNKNOWN);
        }
    }

    private boolean received(Message message, int left) {
        if (message.getContent() != null && message.getContent().getUserInfo() != null) {
            RongUserInfoManager.getInstance().setUserInfo(message.getContent().getUserInfo());
        }
        RongExtensionManager.getInstance().received(message);
        post(message);
        notifyUnread();
        RongIMClient.OnReceiveMessageListener listener = receiveListener;
        return listener != null && listener.onReceived(message, left);
    }

    private void notifyUnread() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Object[] entry : unreadObservers) {
                    Conversation.ConversationType[] types = (Conversation.ConversationType[]) entry[1];
                    if (types == null || types.length == 0) {
                        types = Conversation.ConversationType.values();
                    }
                    ((IUnReadMessageObserver) entry[0]).onCountChanged(RongIMClient.getInstance().getUnreadCount(types));
                }
            }
        });
    }

    private static void post(Object event) {
        if (RongContext.getInstance() != null) {
            RongContext.getInstance().getEventBus().post(event);
        }
    }
}
