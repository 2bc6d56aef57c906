// Stand-in for the RongCloud IM SDK (not served; its server can't be had): calls, call enums.
package io.rong.calllib;

public class RongCallCommon {
    public enum CallMediaType { AUDIO, VIDEO }

    public enum CallErrorCode { NETWORK_UNAVAILABLE }

    /** Why a call ended: by this side (CANCEL before answer, REJECT an incoming one, HANGUP) or by the other. */
    public enum CallDisconnectedReason { CANCEL, REJECT, HANGUP, REMOTE_CANCEL, REMOTE_REJECT, REMOTE_HANGUP }
}
