// Stand-in for the RongCloud IM SDK (not served; its server can't be had): calls, fans call events out to the app's listeners.
package io.rong.callkit;

import io.rong.calllib.IRongCallListener;
import io.rong.calllib.RongCallClient;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Registers a listener with RongCallClient on first use that hands every call event to every added listener. */
public class RongCallProxy {
    private static RongCallProxy instance;

    private final List<IRongCallListener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized RongCallProxy getInstance() {
        if (instance == null) {
            instance = new RongCallProxy();
            final List<IRongCallListener> listeners = instance.listeners;
            RongCallClient.setVoIPCallListener((IRongCallListener) Proxy.newProxyInstance(
                    IRongCallListener.class.getClassLoader(), new Class<?>[]{IRongCallListener.class},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
                            try {
                                for (IRongCallListener l : listeners) method.invoke(l, args);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                            return null;
                        }
                    }));
        }
        return instance;
    }

    public void addCallListener(IRongCallListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeCallListener(IRongCallListener listener) {
        listeners.remove(listener);
    }
}
