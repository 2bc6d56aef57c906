// Stand-in for the RongCloud IM SDK (not served; its server can't be had): calls, call enums.
package io.rong.calllib;

public class RongCallCommon {
    public enum CallMediaType { AUDIO, VIDEO }

    public enum CallErrorCode { NETWORK_UNAVAILABLE }

    /** Why a call ended: this side hung up (CANCEL before the answer, HANGUP after it). */
    public enum CallDisconnectedReason { CANCEL, HANGUP }
}
