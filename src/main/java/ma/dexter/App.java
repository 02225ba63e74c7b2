/*
 * Keeps a static handle to the running Application and, on creation, routes printed output through
 * a LogLineHandler wrapped in a PrintStream.
 */
package ma.dexter;

import android.app.Application;

import androidx.appcompat.widget._u6dfu6e1u6e2u6e3u6e5;

import accessors.HandlerAccess;

import appstate.AppAccess;

import app.checklist.LineBufferStream;

import app.frames.KeyHolder;

import app.graph3.HexXorDecoder;


import java.io.PrintStream;

import kotlinx.coroutines.android._u6dfu6e5u6e3u6e8u6e4;

import app.rewrite.NodeRewriter;

import fileio.StdoutHook;

public final class App extends Application {

    private static final short[] encoded = {844, 832, 833, 859, 842, 855, 859, 2297, 2299, 2294, 2294, 2296, 2299, 2297, 2289};
    public static App instance;

    /**
     * Reads the instance through AppAccess rather than the static field; when it is null, a
     * message from the table is reported and throw null raises a NullPointerException.
     */
    public static final App getInstance() {
        App app = AppAccess.getAppInstance();
        if (app == null) {
            HexXorDecoder.report(KeyHolder.decodeShorts(getEncoded(), 0, 7, 815));
            throw null;
        }
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LogLineHandler handler = HandlerAccess.getLogLineHandler();
        NodeRewriter.checkNotNullMessage(handler, KeyHolder.decodeShorts(getEncoded(), 7, 8, 2202));
        // route printed output through the log line handler
        PrintStream stream = new PrintStream(new LineBufferStream(handler));
        // The same PrintStream goes to both hooks, so they share one line buffer and one handler.
        _u6dfu6e5u6e3u6e8u6e4._ۤۤ۟ۧ(stream);
        StdoutHook.attach(stream);
    }

    public static short[] getEncoded() {
        // Yields the table only while the guard call returns a negative value, otherwise null,
        // which the decode calls above then receive.
        return _u6dfu6e1u6e2u6e3u6e5._۟۟ۧ۟۟() < 0 ? encoded : null;
    }
}
