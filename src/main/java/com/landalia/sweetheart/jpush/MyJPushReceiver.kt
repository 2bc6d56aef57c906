/*
 * Declares a JPush message receiver that overrides nothing from its base class.
 */
package com.landalia.sweetheart.jpush

import cn.jpush.android.service.JPushMessageReceiver

class MyJPushReceiver : JPushMessageReceiver() {

}
