package com.landalia.sweetheart.utils.observer;

import java.io.Serializable;

/**
 * 观察者接口
 */


public interface Observer<T> extends Serializable {
    /**
     * 事件响应方法
     *
     * @param key   事件的键
     * @param value 事件响应携带的值
     */
    void onEvent(String key, T value);
}
