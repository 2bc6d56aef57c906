// Stand-in for the JPush SDK (not served): the members the app calls.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

/**
 * Entry point of the push service. The service is not rebuilt: init, the notification style, the
 * alias and tags are taken and dropped, setting the alias and tags is confirmed with code 0, and
 * pushes arrive as broadcasts with the action and extras named below.
 */
public class JPushInterface {
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private JPushInterface() {
    }

    public static void init(Context context) {
    }

    public static void setDefaultPushNotificationBuilder(DefaultPushNotificationBuilder builder) {
    }

    /** The callback gets code 0 on the main looper. */
    public static void setAliasAndTags(Context context, final String newAlias, final Set<String> newTags,
                                       final TagAliasCallback callback) {
        if (callback != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, newAlias, newTags);
                }
            });
        }
    }
}
