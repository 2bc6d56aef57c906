// Stand-in for the RongCloud IM SDK (not served; its server can't be had): shared enums.
package io.rong.imlib;

public class RongCommonDefine {
    /** FRONT reads older messages (backwards from the given time). */
    public enum GetMessageDirection { FRONT }
}
