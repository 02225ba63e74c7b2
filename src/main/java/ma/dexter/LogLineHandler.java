package ma.dexter;

import logging.LogOutput;

import bytecode.annotation.ByteStringCodec;

import guards.GuardCheck;

import ma.NullChecks;

import strings.ShortStringDecoder;

import app.reflect.HexStringDecoder;

import app.text3.l_2;

import u6.g_2;

/**
 * Single shared handler. Each call passes one printed line on to LogOutput under a fixed tag.
 */
public final class LogLineHandler extends g_2 implements l_2 {

    public static final LogLineHandler INSTANCE = new LogLineHandler();
    private static final short[] encoded = {2084, 2105, 2158, 2116, 2126, 2121, 2136, 2128, 2066, 2136, 2127, 2127};

    public LogLineHandler() {
        super(1);
    }

    @Override
    public Object b(Object line) {
        // The argument must be a String: any other type throws ClassCastException, and null fails
        // the check before anything is logged.
        String msg = (String) line;
        NullChecks.checkNotNull(msg, ShortStringDecoder.decodeString(getEncoded(), 0, 2, 2125));
        LogOutput.log(HexStringDecoder.decodeString(getEncoded(), 2, 10, 2109), msg);
        return ByteStringCodec.getUnit();
    }

    public static short[] getEncoded() {
        return GuardCheck.value() >= 0 ? encoded : null;
    }
}
