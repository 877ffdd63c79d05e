// Stand-in for xBus (com.mcxiaoke.xbus, not served): the members this app calls.
package com.mcxiaoke.bus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mcxiaoke.bus.annotation.BusReceiver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Event bus: post(event) calls, on the main thread, every @BusReceiver method of every registered
 * object whose single parameter accepts the event. Posting from another thread hands the calls
 * to the main thread. In strict mode an exception thrown by a receiver is rethrown; otherwise it
 * is logged.
 */
public class Bus {
    private static final String TAG = "Bus";
    private static final Bus DEFAULT = new Bus();

    private final Map<Object, List<Method>> receivers = new IdentityHashMap<>();
    private final Map<Class<?>, List<Method>> methodCache = new HashMap<>();
    private volatile boolean strictMode;

    public static Bus getDefault() {
        return DEFAULT;
    }

    public Bus setStrictMode(boolean strictMode) {
        this.strictMode = strictMode;
        return this;
    }

    public <T> void register(T target) {
        if (target == null) {
            return;
        }
        List<Method> methods = findReceivers(target.getClass());
        synchronized (receivers) {
            receivers.put(target, methods);
        }
    }

    public <T> void unregister(T target) {
        synchronized (receivers) {
            receivers.remove(target);
        }
    }

    public <E> void post(final E event) {
        if (event == null) {
            return;
        }
        List<Object[]> calls = new ArrayList<>();
        synchronized (receivers) {
            for (Map.Entry<Object, List<Method>> entry : receivers.entrySet()) {
                for (Method method : entry.getValue()) {
                    if (method.getParameterTypes()[0].isInstance(event)) {
                        calls.add(new Object[]{entry.getKey(), method});
                    }
                }
            }
        }
        for (final Object[] call : calls) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                deliver(call[0], (Method) call[1], event);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(call[0], (Method) call[1], event);
                    }
                });
            }
        }
    }

    private void deliver(Object target, Method method, Object event) {
        synchronized (receivers) {
            if (!receivers.containsKey(target)) {
                return;
            }
        }
        try {
            method.invoke(target, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (strictMode) {
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            }
            Log.w(TAG, "receiver " + method + " failed", cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private List<Method> findReceivers(Class<?> type) {
        synchronized (methodCache) {
            List<Method> cached = methodCache.get(type);
            if (cached != null) {
                return cached;
            }
            List<Method> methods = new ArrayList<>();
            for (Class<?> c = type; c != null && !isFrameworkClass(c.getName()); c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    if (method.isAnnotationPresent(BusReceiver.class)
                            && method.getParameterTypes().length == 1
                            && !overridden(methods, method)) {
                        method.setAccessible(true);
                        methods.add(method);
                    }
                }
            }
            methodCache.put(type, methods);
            return methods;
        }
    }

    private static boolean overridden(List<Method> found, Method method) {
        for (Method m : found) {
            if (m.getName().equals(method.getName())
                    && m.getParameterTypes()[0] == method.getParameterTypes()[0]) {
                return true;
            }
        }
        return false;
    }

    private static boolean isFrameworkClass(String name) {
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")
                || name.startsWith("androidx.") || name.startsWith("kotlin.");
    }
}
