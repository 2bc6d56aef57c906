package com.landalia.sweetheart.utils;

/**
 * 单参数事件回调
 */
public interface Action1<T> {
    /**
     * @param t 事件携带的值
     */
    void onEvent(T t);
}
