/*
 * Static entry point to the single shared LogLineHandler; the private constructor keeps this
 * holder from being instantiated.
 */
package accessors;

import ma.dexter.LogLineHandler;

/**
 * The one handler of printed lines.
 */
public final class HandlerAccess {
    private HandlerAccess() {}

    public static LogLineHandler getLogLineHandler() {
        return LogLineHandler.INSTANCE;
    }
}
