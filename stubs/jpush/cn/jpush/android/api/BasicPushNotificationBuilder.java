// Stand-in for the JPush SDK (not served): the members the app calls.
package cn.jpush.android.api;

import android.content.Context;

/** A notification style with a chosen status-bar icon. */
public class BasicPushNotificationBuilder extends DefaultPushNotificationBuilder {
    public int statusBarDrawable;

    public BasicPushNotificationBuilder(Context context) {
    }
}
