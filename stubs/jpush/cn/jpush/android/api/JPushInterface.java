// Stand-in for the JPush SDK (not served): the members the app calls.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Entry point of the push service. The service is not rebuilt: init and the notification style
 * are kept, the alias and tags are stored locally and confirmed with code 0, and pushes arrive as
 * broadcasts with the action and extras named below.
 */
public class JPushInterface {
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Context appContext;
    private static DefaultPushNotificationBuilder notificationBuilder;
    private static String alias;
    private static Set<String> tags = Collections.emptySet();

    private JPushInterface() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void setDefaultPushNotificationBuilder(DefaultPushNotificationBuilder builder) {
        notificationBuilder = builder;
    }

    /** Stores the alias (null keeps it) and tags (null keeps them); the callback gets code 0 on the main looper. */
    public static void setAliasAndTags(Context context, final String newAlias, Set<String> newTags,
                                       final TagAliasCallback callback) {
        synchronized (JPushInterface.class) {
            if (newAlias != null) alias = newAlias;
            if (newTags != null) tags = Collections.unmodifiableSet(new LinkedHashSet<>(newTags));
        }
        final Set<String> reportedTags = newTags;
        if (callback != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, newAlias, reportedTags);
                }
            });
        }
    }
}
