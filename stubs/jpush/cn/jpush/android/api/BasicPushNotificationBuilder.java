// Stand-in for the JPush SDK (not served): the members the app calls.
package cn.jpush.android.api;

import android.content.Context;

/** A notification style with a chosen status-bar icon. */
public class BasicPushNotificationBuilder extends DefaultPushNotificationBuilder {
    public int statusBarDrawable;
    protected final Context mContext;

    public BasicPushNotificationBuilder(Context context) {
        this.mContext = context;
    }
}
