/*
 * Function of one argument that casts it to String, rejects null with a message from the table,
 * and writes the line to LogOutput under a tag decoded from slice 2 to 10; its result is whatever
 * ByteStringCodec.either() returns.
 */
package ma.dexter;

import logging.LogOutput;

import bytecode.annotation.ByteStringCodec;

import guards.GuardCheck;

import app.rewrite.NodeRewriter;

import app.frames.KeyHolder;

import app.reflect.HexStringDecoder;

import app.text3.Function1;

import app.lambda.Lambda;

public final class LogLineHandler extends Lambda implements Function1 {

    public static final LogLineHandler INSTANCE = new LogLineHandler();
    private static final short[] encoded = {2084, 2105, 2158, 2116, 2126, 2121, 2136, 2128, 2066, 2136, 2127, 2127};

    public LogLineHandler() {
        super(1);
    }

    @Override
    public Object invoke(Object line) {
        String msg = (String) line;
        NodeRewriter.checkNotNullMessage(msg, KeyHolder.decodeShorts(getEncoded(), 0, 2, 2125));
        LogOutput.log(HexStringDecoder.decodeShorts(getEncoded(), 2, 10, 2109), msg);
        return ByteStringCodec.either();
    }

    public static short[] getEncoded() {
        // The table is returned only when GuardCheck.value() is zero or more; otherwise null.
        return GuardCheck.value() >= 0 ? encoded : null;
    }
}
