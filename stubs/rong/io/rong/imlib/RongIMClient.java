// Stand-in for the RongCloud IM SDK (not served; its server can't be had): the IM client (connection, message types, local store access).
package io.rong.imlib;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.GIFMessage;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Talks to ImServer in-process. Every callback is posted to the main looper, as the SDK does.
 * Reading or changing the store needs a connected user (otherwise RC_NET_UNAVAILABLE).
 */
public class RongIMClient {
    /**
     * This stub has only four codes, each with just a message, whereas the SDK's ErrorCode defines
     * many more and gives each one a numeric value alongside its message.
     */
    public enum ErrorCode {
        RC_NET_UNAVAILABLE("Not connected to the IM server."),
        REJECTED_BY_BLACKLIST("Rejected: the receiver has blacklisted the sender."),
        RC_GIF_MSG_SIZE_LIMIT_EXCEED("GIF is larger than 2 MB."),
        PARAMETER_ERROR("Parameter error.");

        private final String message;

        ErrorCode(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    /** onSuccess(userId) for a known token, onTokenIncorrect() for an unknown one. */
    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class SendImageMessageCallback {
        public abstract void onAttached(Message message);

        public abstract void onError(Message message, ErrorCode code);

        public abstract void onSuccess(Message message);

        public abstract void onProgress(Message message, int progress);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus { CONNECTED, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT }

        void onChanged(ConnectionStatus status);
    }

    public interface OnReceiveMessageListener {
        /** left: how many received messages are still to come in this batch. */
        boolean onReceived(Message message, int left);
    }

    static final long GIF_LIMIT = 2L * 1024 * 1024;

    private static final RongIMClient INSTANCE = new RongIMClient();
    private static final Map<String, Class<? extends MessageContent>> TYPES = new HashMap<>();

    static {
        registerMessageType(TextMessage.class);
        registerMessageType(ImageMessage.class);
        registerMessageType(GIFMessage.class);
        registerMessageType(RichContentMessage.class);
        registerMessageType(VoiceMessage.class);
        registerMessageType(LocationMessage.class);
    }

    private volatile String currentUserId;
    private ConnectionStatusListener statusListener;
    private OnReceiveMessageListener receiveListener;

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    /** A fresh client: no connected user, no listeners (the registered message types stay). */
    public static void init(Context context) {
        INSTANCE.currentUserId = null;
        INSTANCE.statusListener = null;
        INSTANCE.receiveListener = null;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        synchronized (TYPES) {
            TYPES.put(objectNameOf(type), type);
        }
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        INSTANCE.statusListener = listener;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        INSTANCE.receiveListener = listener;
    }

    /**
     * Resolves the token on the server. Known: the user becomes the connected one, CONNECTED,
     * onSuccess(userId), then the messages that arrived while it was offline reach the receive
     * listener. Unknown: onTokenIncorrect().
     */
    public static void connect(final String token, final ConnectCallback callback) {
        final String userId = ImServer.userIdForToken(token);
        post(new Runnable() {
            @Override
            public void run() {
                if (userId == null) {
                    if (callback != null) {
                        callback.onTokenIncorrect();
                    }
                    return;
                }
                INSTANCE.currentUserId = userId;
                INSTANCE.status(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                if (callback != null) {
                    callback.onSuccess(userId);
                }
                List<Message> offline = ImServer.takePending(userId);
                for (int i = 0; i < offline.size(); i++) {
                    OnReceiveMessageListener listener = INSTANCE.receiveListener;
                    if (listener != null) {
                        listener.onReceived(offline.get(i), offline.size() - 1 - i);
                    }
                }
            }
        });
    }

    /** The connected user's id, null when nobody is connected. */
    public String getCurrentUserId() {
        return currentUserId;
    }

    public void logout() {
        if (currentUserId != null) {
            currentUserId = null;
            post(new Runnable() {
                @Override
                public void run() {
                    status(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
                }
            });
        }
    }

    /** Stores the sender's copy (onAttached), then delivers it (onSuccess, or onError when blacklisted). */
    public void sendMessage(final Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        // pushContent and pushData are never read here, whereas the SDK uses them for the push
        // notification shown to an offline receiver.
        final String owner = currentUserId;
        MessageContent content = message.getContent();
        if (owner == null || content == null) {
            message.setSentStatus(Message.SentStatus.FAILED);
            final ErrorCode code = owner == null ? ErrorCode.RC_NET_UNAVAILABLE : ErrorCode.PARAMETER_ERROR;
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(message, code);
                    }
                }
            });
            return;
        }
        final int flag = flagOf(content.getClass());
        final ImServer.Stored stored = ImServer.attach(owner, message.getConversationType(), message.getTargetId(),
                objectNameOf(content.getClass()), content.encode(), flag);
        message.setMessageId(stored.id);
        message.setSenderUserId(owner);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentStatus(Message.SentStatus.SENDING);
        message.setSentTime(stored.sentTime);
        message.setObjectName(stored.objectName);
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAttached(message);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                ImServer.deliver(stored, flag);
                message.setSentStatus(stored.status);
                if (callback == null) {
                    return;
                }
                if (stored.status == Message.SentStatus.SENT) {
                    callback.onSuccess(message);
                } else {
                    callback.onError(message, ErrorCode.REJECTED_BY_BLACKLIST);
                }
            }
        });
    }

    /**
     * "Uploads" the image (the media server is this process: the remote uri is the local file),
     * then sends it. A GIF over 2 MB fails with RC_GIF_MSG_SIZE_LIMIT_EXCEED.
     */
    public void sendImageMessage(final Message message, String pushContent, String pushData,
                                 final SendImageMessageCallback callback) {
        MessageContent content = message.getContent();
        if (content instanceof GIFMessage) {
            GIFMessage gif = (GIFMessage) content;
            if (sizeOf(gif.getLocalUri()) > GIF_LIMIT) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onError(message, ErrorCode.RC_GIF_MSG_SIZE_LIMIT_EXCEED);
                        }
                    }
                });
                return;
            }
            gif.setRemoteUri(gif.getLocalUri());
        } else if (content instanceof ImageMessage) {
            ImageMessage image = (ImageMessage) content;
            image.setRemoteUri(image.getLocalUri());
        }
        sendMessage(message, pushContent, pushData, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message m) {
                if (callback != null) {
                    callback.onAttached(m);
                    // Progress is reported once, at 100, right after onAttached, whereas the SDK
                    // reports upload progress step by step while the file is uploaded.
                    callback.onProgress(m, 100);
                }
            }

            @Override
            public void onSuccess(Message m) {
                if (callback != null) {
                    callback.onSuccess(m);
                }
            }

            @Override
            public void onError(Message m, ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(m, errorCode);
                }
            }
        });
    }

    private static long sizeOf(Uri uri) {
        if (uri == null || uri.getPath() == null || !"file".equals(uri.getScheme())) {
            return 0;
        }
        return new File(uri.getPath()).length();
    }

    /**
     * Local history of the given object names (null: all): messages sent before timestamp, newest
     * first (direction FRONT). A timestamp of 0 or less starts at the newest.
     */
    public void getHistoryMessages(ConversationType type, String targetId, List<String> objectNames,
                                   long timestamp, int count, RongCommonDefine.GetMessageDirection direction,
                                   ResultCallback<List<Message>> callback) {
        String owner = currentUserId;
        if (owner == null) {
            error(callback, ErrorCode.RC_NET_UNAVAILABLE);
            return;
        }
        List<Message> all = ImServer.messages(owner, type, targetId);
        List<Message> result = new ArrayList<>();
        for (int i = 0; i < all.size() && result.size() < count; i++) {
            Message m = all.get(all.size() - 1 - i);
            boolean inRange = timestamp <= 0 || m.getSentTime() < timestamp;
            if (inRange && (objectNames == null || objectNames.contains(m.getObjectName()))) {
                result.add(m);
            }
        }
        success(callback, result);
    }

    /** Up to count messages sent before dateTime (0: from the newest), newest first. */
    public void getRemoteHistoryMessages(ConversationType type, String targetId, long dateTime, int count,
                                         ResultCallback<List<Message>> callback) {
        // The messages are read from the local store through getHistoryMessages, whereas the SDK
        // fetches this history from its server.
        getHistoryMessages(type, targetId, null, dateTime, count, RongCommonDefine.GetMessageDirection.FRONT, callback);
    }

    /** onSuccess(null) when the conversation does not exist. */
    public void getConversation(ConversationType type, String targetId, ResultCallback<Conversation> callback) {
        String owner = currentUserId;
        if (owner == null) {
            error(callback, ErrorCode.RC_NET_UNAVAILABLE);
            return;
        }
        success(callback, ImServer.conversation(owner, type, targetId));
    }

    /** The connected user's conversations of these types, latest first (read from the local store at once). */
    public List<Conversation> getConversationList(ConversationType... types) {
        String owner = currentUserId;
        return owner == null ? new ArrayList<Conversation>() : ImServer.conversations(owner, types);
    }

    public int getUnreadCount(ConversationType... types) {
        String owner = currentUserId;
        return owner == null ? 0 : ImServer.unread(owner, types);
    }

    /** True when something was unread. */
    public boolean clearMessagesUnreadStatus(ConversationType type, String targetId) {
        String owner = currentUserId;
        return owner != null && ImServer.clearUnread(owner, type, targetId);
    }

    /** Deletes the connected user's copies with these ids. */
    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        String owner = currentUserId;
        if (owner == null) {
            error(callback, ErrorCode.RC_NET_UNAVAILABLE);
            return;
        }
        ImServer.delete(owner, messageIds);
        success(callback, true);
    }

    public void clearMessages(ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        String owner = currentUserId;
        if (owner == null) {
            error(callback, ErrorCode.RC_NET_UNAVAILABLE);
            return;
        }
        ImServer.clear(owner, type, targetId);
        success(callback, true);
    }

    /** Messages from targetId to the connected user are rejected from now on. */
    public void addToBlacklist(String targetId, OperationCallback callback) {
        blacklist(targetId, true, callback);
    }

    public void removeFromBlacklist(String targetId, OperationCallback callback) {
        blacklist(targetId, false, callback);
    }

    private void blacklist(String targetId, boolean blocked, final OperationCallback callback) {
        final String owner = currentUserId;
        if (owner != null && targetId != null) {
            ImServer.setBlacklisted(owner, targetId, blocked);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (owner == null) {
                    callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
                } else {
                    callback.onSuccess();
                }
            }
        });
    }

    // ---------------------------------------------------------------- used by ImServer

    /** Posts message to the receive listener if owner is the connected user; false otherwise. */
    boolean dispatchReceived(final String owner, final Message message) {
        if (!owner.equals(currentUserId)) {
            return false;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (!owner.equals(currentUserId)) {
                    ImServer.addPending(owner, message);
                    return;
                }
                OnReceiveMessageListener listener = receiveListener;
                if (listener != null) {
                    listener.onReceived(message, 0);
                }
            }
        });
        return true;
    }

    boolean kickedOffline(String userId) {
        if (userId == null || !userId.equals(currentUserId)) {
            return false;
        }
        currentUserId = null;
        post(new Runnable() {
            @Override
            public void run() {
                status(ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
            }
        });
        return true;
    }

    static String objectNameOf(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(type.getName() + " has no @MessageTag");
        }
        return tag.value();
    }

    static int flagOf(Class<? extends MessageContent> type) {
        return type.getAnnotation(MessageTag.class).flag();
    }

    /** Re-creates a content through its registered class's byte[] constructor; null if unregistered. */
    static MessageContent decode(String objectName, byte[] data) {
        Class<? extends MessageContent> type;
        synchronized (TYPES) {
            type = TYPES.get(objectName);
        }
        if (type == null) {
            return null;
        }
        try {
            return type.getConstructor(byte[].class).newInstance((Object) data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type.getName() + " needs a public byte[] constructor", e);
        }
    }

    // ---------------------------------------------------------------- helpers

    private void status(ConnectionStatusListener.ConnectionStatus status) {
        ConnectionStatusListener listener = statusListener;
        if (listener != null) {
            listener.onChanged(status);
        }
    }

    private static <T> void success(final ResultCallback<T> callback, final T value) {
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(value);
                }
            }
        });
    }

    private static void error(final ResultCallback<?> callback, final ErrorCode code) {
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(code);
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
