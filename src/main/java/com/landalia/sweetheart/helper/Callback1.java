package com.landalia.sweetheart.helper;

/**
 * 单参数回调
 * <p>
 * A Java interface, so Kotlin callers may pass a lambda where a Callback1 is expected.
 */
public interface Callback1<T> {
    /**
     * @param data 回调携带的数据
     */
    void run(T data);
}
