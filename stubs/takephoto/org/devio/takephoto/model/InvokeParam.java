// Stand-in for TakePhoto (not served): the members the app calls.
package org.devio.takephoto.model;

import java.lang.reflect.Method;

/** One TakePhoto call held for a permission check: the target, the method and its arguments. */
public class InvokeParam {
    private final Object proxy;
    private final Method method;
    private final Object[] args;

    public InvokeParam(Object proxy, Method method, Object[] args) {
        this.proxy = proxy;
        this.method = method;
        this.args = args;
    }

    /** The real TakePhoto the call goes to. */
    public Object getProxy() {
        return proxy;
    }

    public Method getMethod() {
        return method;
    }

    public Object[] getArgs() {
        return args;
    }
}
