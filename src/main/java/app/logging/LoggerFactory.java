/*
 * Hands out one DelegatingLogger per name, made on first request and cached. All of them share a
 * single event queue.
 */
package app.logging;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import store.Slot;

import logapi.Logger2;
import logapi.LoggerProvider;

public class LoggerFactory implements LoggerProvider {
    public boolean enabled;
    public final Map<String, DelegatingLogger> loggers;
    public final LinkedBlockingQueue<Slot> eventQueue;

    public LoggerFactory() {
        enabled = false;
        loggers = new HashMap<>();
        eventQueue = new LinkedBlockingQueue<>();
    }

    @Override
    public synchronized Logger2 getLogger(String name) {
        DelegatingLogger logger = loggers.get(name);
        if (logger == null) {
            // The enabled flag is passed as the disabled argument and read only at creation, so
            // later changes affect only loggers made afterwards.
            logger = new DelegatingLogger(name, eventQueue, enabled);
            loggers.put(name, logger);
        }
        return logger;
    }
}
