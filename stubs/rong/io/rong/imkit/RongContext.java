// Stand-in for the RongCloud IM SDK (not served; its server can't be had): IMKit's context singleton with its event bus.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the application context; exists after RongIM.init. The bus carries UI events: a posted
 * Message is shown (or updated) in its open conversation, Event.MessageDeleteEvent removes messages
 * from it, and any of them refreshes the conversation list.
 */
public class RongContext extends ContextWrapper {
    private static RongContext instance;

    private final EventBus eventBus = new EventBus();
    private UserInfo currentUserInfo;

    private RongContext(Context base) {
        super(base);
    }

    static void init(Context context) {
        instance = new RongContext(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public static RongContext getInstance() {
        return instance;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    /** What setCurrentUserInfo gave, else the connected user's cached or registered info. */
    public UserInfo getCurrentUserInfo() {
        String userId = RongIMClient.getInstance().getCurrentUserId();
        if (currentUserInfo != null && (userId == null || userId.equals(currentUserInfo.getUserId()))) {
            return currentUserInfo;
        }
        return userId == null ? null : RongUserInfoManager.getInstance().getUserInfo(userId);
    }

    void setCurrentUserInfo(UserInfo userInfo) {
        currentUserInfo = userInfo;
    }

    /** Delivers each posted event to every subscriber at once, on the posting thread. */
    public static class EventBus {
        public interface Subscriber {
            void onEvent(Object event);
        }

        private final List<Subscriber> subscribers = new ArrayList<>();

        public synchronized void register(Subscriber subscriber) {
            if (!subscribers.contains(subscriber)) {
                subscribers.add(subscriber);
            }
        }

        public synchronized void unregister(Subscriber subscriber) {
            subscribers.remove(subscriber);
        }

        public void post(Object event) {
            List<Subscriber> copy;
            synchronized (this) {
                copy = new ArrayList<>(subscribers);
            }
            for (Subscriber subscriber : copy) {
                subscriber.onEvent(event);
            }
        }
    }
}
