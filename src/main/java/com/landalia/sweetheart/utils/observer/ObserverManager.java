/*
 * Process-wide registry mapping string keys to lists of observers; notifyObserver hands a value to
 * every observer under that key. A call made on the main thread delivers at once; one made
 * elsewhere posts a single runnable to a main-looper Handler, so observers always run on the UI
 * thread. Registering the same observer twice under one key has no effect, and unknown keys make
 * unregister and notify do nothing.
 */
package com.landalia.sweetheart.utils.observer;

import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ObserverManager {
    private Map<String, List<Observer<?>>> observerMap;
    private Handler threadHandler;

    private static ObserverManager INSTANCE;

    public static ObserverManager getInstance() {
        if (INSTANCE == null) {
            synchronized (ObserverManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ObserverManager();
                }
            }
        }

        return INSTANCE;
    }

    private ObserverManager() {
        // Hashtable guards the map itself; each key's list is copied on write, so a notification
        // walks a snapshot while observers register or unregister, on any thread.
        observerMap = new Hashtable<>();
    }

    /**
     * The Handler is built on first use, which only happens when a notify comes from a thread
     * other than the main one.
     */
    private Handler getHandler() {
        if (threadHandler == null) {
            threadHandler = new Handler(Looper.getMainLooper());
        }

        return threadHandler;
    }

    /**
     * Duplicates are checked with contains, i.e. equals; a new key gets a CopyOnWriteArrayList
     * already holding this observer.
     */
    public void registerObserver(final String key, Observer observer) {
        boolean containsKey = observerMap.containsKey(key);
        List<Observer<?>> observers = observerMap.get(key);

        if (containsKey && observers != null) {
            // 观察者添加进去
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        } else {
            // 添加进去
            observerMap.put(key, new CopyOnWriteArrayList<Observer<?>>() {{
                add(observer);
            }});
        }
    }

    /**
     * 注销键值对应的事件
     */
    public void unregisterObserver(String key, Observer observer) {
        boolean containsKey = observerMap.containsKey(key);
        List<Observer<?>> observers = observerMap.get(key);

        if (containsKey && observers != null) {
            // The key's list stays in the map even when emptied, so a later notify just iterates
            // nothing.
            observers.remove(observer);
        }
    }

    /**
     * 通知事件,携带参数值
     *
     * @param key 关键key
     * @param value 要携带的值
     */

    public void notifyObserver(final String key, final Object value) {
        // Raw Observer types let any value reach onEvent without a type check against the
        // observer's parameter.
        final List<Observer<?>> observers = observerMap.get(key);

        if (observers == null) {
            return;
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            // 处于UI线程，直接响应事件
            for (final Observer observer : observers) {
                observer.onEvent(key, value);
            }
        } else {
            // 处于子线程，响应事件到主线程
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    for (final Observer observer : observers) {
                        observer.onEvent(key, value);
                    }
                }
            });
        }
    }
}
