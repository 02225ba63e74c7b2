/*
 * Logger2 that forwards each call to a target chosen at call time. That target is a delegate if
 * one has been set, the shared NopLogger when built disabled, or otherwise a lazily made j0_2
 * fallback bound to this logger and the event queue. Loggers compare and hash by name alone.
 * isDelegateMethodPresent checks once, by reflection, whether the delegate's class has a
 * particular public method taking an Event, and caches the answer.
 */
package app.logging;

import androidx.fragment.app.j0_2;

import store.Event;
import store.Slot;

import logapi.Logger2;

import java.lang.reflect.Method;
import java.util.Queue;

public class DelegatingLogger implements Logger2 {
    private static short[] data = {5341, 5342, 5334};
    public final String name;
    public final boolean disabled;
    /**
     * volatile, so a delegate set on one thread is seen by calls made on others.
     */
    public volatile Logger2 delegate;
    public Method delegateMethod;
    /**
     * null until isDelegateMethodPresent first runs, then TRUE or FALSE; later calls return the
     * cached value without looking again.
     */
    public Boolean methodAvailable;
    public Queue<Slot> eventQueue;
    public j0_2 fallbackLogger;

    private static String decodeChars(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; ++i) {
            chars[i] = (char)(data[i + start] ^ key);
        }
        return new String(chars);
    }

    public Logger2 getLogger() {
        // The order of checks matters: a set delegate wins even when the logger was built
        // disabled.
        if (delegate != null) {
            return delegate;
        } else if (disabled) {
            return NopLogger.INSTANCE;
        } else {
            // Created on first need and then reused for later calls.
            if (fallbackLogger == null) {
                fallbackLogger = new j0_2(this, eventQueue);
            }
            return fallbackLogger;
        }
    }

    public DelegatingLogger(String name, Queue<Slot> eventQueue, boolean disabled) {
        this.name = name;
        this.eventQueue = eventQueue;
        this.disabled = disabled;
    }

    @Override
    public String getName9() {
        return name;
    }

    /**
     * Each forwarding method calls getLogger() anew, so a delegate assigned later takes over from
     * the next call.
     */
    @Override
    public boolean isDebugEnabled() {
        return getLogger().isDebugEnabled();
    }

    @Override
    public void error(String s) {
        getLogger().error(s);
    }

    @Override
    public void warn(String s) {
        getLogger().warn(s);
    }

    @Override
    public void info(String s) {
        getLogger().info(s);
    }

    @Override
    public void debug(String s) {
        getLogger().debug(s);
    }

    @Override
    public void errorOne(String s, Object o) {
        getLogger().errorOne(s, o);
    }

    @Override
    public void errorBoth(String s, Object o1, Object o2) {
        getLogger().errorBoth(s, o1, o2);
    }

    @Override
    public void errorMany(String s, Object... ops) {
        getLogger().errorMany(s, ops);
    }

    @Override
    public void warnOne(String s, Object o) {
        getLogger().warnOne(s, o);
    }

    @Override
    public void warnBoth(String s, Object o1, Object o2) {
        getLogger().warnBoth(s, o1, o2);
    }

    @Override
    public void warnMany(String s, Object... o) {
        getLogger().warnMany(s, o);
    }

    @Override
    public void infoOne(String s, Object o) {
        getLogger().infoOne(s, o);
    }

    @Override
    public void infoBoth(String s, Object o1, Object o2) {
        getLogger().infoBoth(s, o1, o2);
    }

    @Override
    public void infoMany(String s, Object... ops) {
        getLogger().infoMany(s, ops);
    }

    @Override
    public void infoThrowable(String s, Throwable throwable) {
        getLogger().infoThrowable(s, throwable);
    }

    @Override
    public void debugOne(String s, Object o) {
        getLogger().debugOne(s, o);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires an exact class match, so a subclass instance never equals a DelegatingLogger.
        // name must be non-null, or equals and hashCode throw.
        if ((obj == null) || (!DelegatingLogger.class.equals(obj.getClass()))) {
            return false;
        }
        DelegatingLogger other = (DelegatingLogger)obj;
        if (!name.equals(other.name)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    public boolean isDelegateMethodPresent() {
        if (methodAvailable != null) {
            return methodAvailable.booleanValue();
        }
        try {
            // Requires delegate to be set, since its class is queried. A missing method is
            // recorded as FALSE rather than thrown.
            delegateMethod = delegate.getClass().getMethod(decodeChars(0, 3, 5297), new Class[]{ Event.class });
            methodAvailable = Boolean.TRUE;
        } catch (NoSuchMethodException ex) {
            methodAvailable = Boolean.FALSE;
        }
        return methodAvailable.booleanValue();
    }

    @Override
    public void errorThrowable(String s, Throwable throwable) {
        getLogger().errorThrowable(s, throwable);
    }
}
