// Stand-in for the RongCloud IM SDK (not served; its server can't be had): calls, call enums.
package io.rong.calllib;

public class RongCallCommon {
    public enum CallMediaType { AUDIO, VIDEO }

    public enum CallErrorCode { NETWORK_UNAVAILABLE }

    /** Why this side ended a call: CANCEL before the answer, REJECT an incoming one, HANGUP. */
    public enum CallDisconnectedReason { CANCEL, REJECT, HANGUP }
}
