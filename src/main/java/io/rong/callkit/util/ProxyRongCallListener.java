/*
 * Extends IRongCallListener with one extra callback taking an incoming call's RongCallSession.
 */
package io.rong.callkit.util;

import io.rong.calllib.IRongCallListener;
import io.rong.calllib.RongCallSession;

public interface ProxyRongCallListener extends IRongCallListener {
    void onCallInCome(RongCallSession session);

}
