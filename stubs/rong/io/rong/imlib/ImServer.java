// Stand-in for the RongCloud IM SDK (not served; its server can't be had): the in-process IM server and every user's message store.
package io.rong.imlib;

import android.net.Uri;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.Message.MessageDirection;
import io.rong.imlib.model.Message.SentStatus;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the registered users (token -> user) and, per user, the conversations with their stored
 * messages (encoded bytes + object name; re-created through the registered message class when
 * read). A PRIVATE message is stored for the sender (SEND) and for the target (RECEIVE), each copy
 * with its own id, and reaches the target's receive listener when the target is the connected user,
 * or at the target's next connect. The state lives for the whole process; tests call reset().
 */
public final class ImServer {
    private ImServer() {
    }

    static final class Stored {
        int id = -1;
        ConversationType type;
        String targetId;
        String senderUserId;
        String objectName;
        byte[] data;
        long sentTime;
        MessageDirection direction;
        SentStatus status;
    }

    private static final class Conv {
        final ConversationType type;
        final String targetId;
        final List<Stored> messages = new ArrayList<>();
        int unread;

        Conv(ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }
    }

    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, String[]> users = new HashMap<>();
    private static final Map<String, Map<String, Conv>> conversations = new HashMap<>();
    private static final Map<String, Set<String>> blacklists = new HashMap<>();
    private static final Map<String, List<Message>> pending = new HashMap<>();
    private static int nextId = 1;
    private static long lastTime;

    // ---------------------------------------------------------------- public hooks

    /** Called when the backend issues a user's IM token. A user may hold several valid tokens. */
    public static synchronized void registerUser(String token, String userId, String name, String portraitUri) {
        tokens.put(token, userId);
        users.put(userId, new String[]{name, portraitUri});
    }

    /** Signs userId out as if it logged in on another device: KICKED_OFFLINE_BY_OTHER_CLIENT. False if not connected. */
    public static boolean kick(String userId) {
        return RongIMClient.getInstance().kickedOffline(userId);
    }

    /**
     * A PRIVATE message from fromUserId (not the connected user, e.g. another test user) to
     * toUserId. Returns toUserId's copy, or null when toUserId has blacklisted fromUserId.
     */
    public static Message sendMessage(String fromUserId, String toUserId, MessageContent content) {
        Class<? extends MessageContent> type = content.getClass();
        Stored sent = attach(fromUserId, ConversationType.PRIVATE, toUserId,
                RongIMClient.objectNameOf(type), content.encode(), RongIMClient.flagOf(type));
        return deliver(sent, RongIMClient.flagOf(type));
    }

    /** ownerId's PRIVATE conversation with targetId, oldest first. */
    public static synchronized List<Message> getMessages(String ownerId, String targetId) {
        return messages(ownerId, ConversationType.PRIVATE, targetId);
    }

    /** The name and portrait a user was registered with, or null. */
    public static synchronized UserInfo getUserInfo(String userId) {
        String[] user = userId == null ? null : users.get(userId);
        if (user == null) {
            return null;
        }
        return new UserInfo(userId, user[0], user[1] == null ? null : Uri.parse(user[1]));
    }

    /** Forgets users, tokens, messages and blacklists. The connected client is left as it is. */
    public static synchronized void reset() {
        tokens.clear();
        users.clear();
        conversations.clear();
        blacklists.clear();
        pending.clear();
    }

    // ---------------------------------------------------------------- used by RongIMClient

    static synchronized String userIdForToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** Stores the sender's copy (SENDING). A type without ISPERSISTED is not stored and keeps id -1. */
    static synchronized Stored attach(String owner, ConversationType type, String targetId,
                                      String objectName, byte[] data, int flag) {
        Stored s = new Stored();
        s.type = type;
        s.targetId = targetId;
        s.senderUserId = owner;
        s.objectName = objectName;
        s.data = data;
        s.sentTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        lastTime = s.sentTime;
        s.direction = MessageDirection.SEND;
        s.status = SentStatus.SENDING;
        if ((flag & MessageTag.ISPERSISTED) != 0) {
            s.id = nextId++;
            conv(owner, type, targetId).messages.add(s);
        }
        return s;
    }

    /**
     * Marks the sender's copy SENT and hands a copy to the target, or marks it FAILED and returns
     * null when the target has blacklisted the sender. Returns the target's copy.
     */
    static Message deliver(Stored sent, int flag) {
        String receiver = sent.targetId;
        Message received;
        synchronized (ImServer.class) {
            Set<String> blocked = blacklists.get(receiver);
            if (blocked != null && blocked.contains(sent.senderUserId)) {
                sent.status = SentStatus.FAILED;
                return null;
            }
            sent.status = SentStatus.SENT;
            if (sent.type != ConversationType.PRIVATE) {
                return null;
            }
            Stored r = new Stored();
            r.type = sent.type;
            r.targetId = sent.senderUserId;
            r.senderUserId = sent.senderUserId;
            r.objectName = sent.objectName;
            r.data = sent.data;
            r.sentTime = sent.sentTime;
            r.direction = MessageDirection.RECEIVE;
            r.status = SentStatus.SENT;
            if ((flag & MessageTag.ISPERSISTED) != 0) {
                r.id = nextId++;
                Conv c = conv(receiver, r.type, r.targetId);
                c.messages.add(r);
                if ((flag & MessageTag.ISCOUNTED) == MessageTag.ISCOUNTED) {
                    c.unread++;
                }
            }
            received = toMessage(r);
        }
        if (!RongIMClient.getInstance().dispatchReceived(receiver, received)) {
            addPending(receiver, received);
        }
        return received;
    }

    static synchronized void addPending(String owner, Message message) {
        List<Message> list = pending.get(owner);
        if (list == null) {
            list = new ArrayList<>();
            pending.put(owner, list);
        }
        list.add(message);
    }

    static synchronized List<Message> takePending(String owner) {
        List<Message> list = pending.remove(owner);
        return list == null ? Collections.<Message>emptyList() : list;
    }

    /** Oldest first. */
    static synchronized List<Message> messages(String owner, ConversationType type, String targetId) {
        List<Message> result = new ArrayList<>();
        Conv c = find(owner, type, targetId);
        if (c != null) {
            for (Stored s : c.messages) {
                result.add(toMessage(s));
            }
        }
        return result;
    }

    static synchronized boolean delete(String owner, int[] ids) {
        Map<String, Conv> map = conversations.get(owner);
        if (map == null || ids == null) {
            return false;
        }
        Set<Integer> wanted = new HashSet<>();
        for (int id : ids) {
            wanted.add(id);
        }
        boolean removed = false;
        for (Conv c : map.values()) {
            for (Iterator<Stored> it = c.messages.iterator(); it.hasNext(); ) {
                if (wanted.contains(it.next().id)) {
                    it.remove();
                    removed = true;
                }
            }
        }
        return removed;
    }

    static synchronized void clear(String owner, ConversationType type, String targetId) {
        Conv c = find(owner, type, targetId);
        if (c != null) {
            c.messages.clear();
            c.unread = 0;
        }
    }

    static synchronized Conversation conversation(String owner, ConversationType type, String targetId) {
        Conv c = find(owner, type, targetId);
        return c == null ? null : toConversation(c);
    }

    /** Latest first. */
    static synchronized List<Conversation> conversations(String owner, ConversationType... types) {
        List<Conversation> result = new ArrayList<>();
        Map<String, Conv> map = conversations.get(owner);
        if (map != null) {
            List<ConversationType> wanted = Arrays.asList(types);
            for (Conv c : map.values()) {
                if (wanted.contains(c.type)) {
                    result.add(toConversation(c));
                }
            }
        }
        Collections.sort(result, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return Long.compare(b.getSentTime(), a.getSentTime());
            }
        });
        return result;
    }

    static synchronized int unread(String owner, ConversationType... types) {
        int count = 0;
        for (Conversation c : conversations(owner, types)) {
            count += c.getUnreadMessageCount();
        }
        return count;
    }

    /** True when there was something unread. */
    static synchronized boolean clearUnread(String owner, ConversationType type, String targetId) {
        Conv c = find(owner, type, targetId);
        if (c == null || c.unread == 0) {
            return false;
        }
        c.unread = 0;
        return true;
    }

    static synchronized void setBlacklisted(String owner, String targetId, boolean blocked) {
        Set<String> set = blacklists.get(owner);
        if (set == null) {
            set = new HashSet<>();
            blacklists.put(owner, set);
        }
        if (blocked) {
            set.add(targetId);
        } else {
            set.remove(targetId);
        }
    }

    // ---------------------------------------------------------------- internals

    private static Conv find(String owner, ConversationType type, String targetId) {
        Map<String, Conv> map = conversations.get(owner);
        return map == null ? null : map.get(type.getName() + ":" + targetId);
    }

    private static Conv conv(String owner, ConversationType type, String targetId) {
        Map<String, Conv> map = conversations.get(owner);
        if (map == null) {
            map = new LinkedHashMap<>();
            conversations.put(owner, map);
        }
        String key = type.getName() + ":" + targetId;
        Conv c = map.get(key);
        if (c == null) {
            c = new Conv(type, targetId);
            map.put(key, c);
        }
        return c;
    }

    private static Conversation toConversation(Conv c) {
        Conversation conversation = Conversation.obtain(c.type, c.targetId);
        conversation.setUnreadMessageCount(c.unread);
        if (!c.messages.isEmpty()) {
            Stored last = c.messages.get(c.messages.size() - 1);
            conversation.setSentTime(last.sentTime);
            conversation.setLatestMessage(RongIMClient.decode(last.objectName, last.data));
        }
        return conversation;
    }

    static Message toMessage(Stored s) {
        Message m = Message.obtain(s.targetId, s.type, RongIMClient.decode(s.objectName, s.data));
        m.setMessageId(s.id);
        m.setSenderUserId(s.senderUserId);
        m.setMessageDirection(s.direction);
        m.setSentStatus(s.status);
        m.setSentTime(s.sentTime);
        m.setObjectName(s.objectName);
        return m;
    }
}
