// Stand-in for the RongCloud IM SDK (not served; its server can't be had): UI events carried by RongContext's bus.
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;

public class Event {
    /** Removes these messages from the open conversation. */
    public static class MessageDeleteEvent {
        private final int[] messageIds;

        public MessageDeleteEvent(int... messageIds) {
            this.messageIds = messageIds;
        }

        public int[] getMessageIds() {
            return messageIds;
        }
    }

    /** The conversation's messages were cleared. */
    public static class MessagesClearEvent {
        private final Conversation.ConversationType type;
        private final String targetId;

        public MessagesClearEvent(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }

        public Conversation.ConversationType getType() {
            return type;
        }

        public String getTargetId() {
            return targetId;
        }
    }

    /** Unread counts changed; the conversation list reloads on it. */
    public static class ConversationUnreadEvent {
    }
}
