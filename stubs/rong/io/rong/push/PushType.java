// Stand-in for the RongCloud IM SDK (not served; its server can't be had): push, the channel a notification came through.
package io.rong.push;

public enum PushType { RONG }
