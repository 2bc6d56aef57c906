// Stand-in for the RongCloud IM SDK (not served; its server can't be had): calls, hears incoming calls.
package io.rong.calllib;

public interface IRongReceivedCallListener {
    void onReceivedCall(RongCallSession callSession);
}
