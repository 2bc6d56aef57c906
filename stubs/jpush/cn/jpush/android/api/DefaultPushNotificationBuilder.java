// Stand-in for the JPush SDK (not served): the members the app calls.
package cn.jpush.android.api;

/** How push notifications are styled; the base of the app-configured builders. */
public class DefaultPushNotificationBuilder {
}
