/*
 * Declares a JPush waked-result receiver that overrides nothing from its base class.
 */
package com.landalia.sweetheart.jpush

import cn.jpush.android.service.WakedResultReceiver

class MyWakedResultReceiver : WakedResultReceiver() {


}
