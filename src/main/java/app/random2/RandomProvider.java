/*
 * Hands RandomFactory callers ThreadLocalRandom.current(), so each calling thread gets its own
 * generator. A returned instance belongs to the thread that obtained it.
 */
package app.random2;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import app.rewrite.NodeRewriter;
import app.random.RandomFactory;

/**
 * A Random provider that returns the current thread's ThreadLocalRandom.
 */
public final class RandomProvider extends RandomFactory {
    private static short[] encoded = { 4266, 4246, 4236, 4251, 4255, 4250, 4274, 4241, 4253, 4255, 4242, 4268, 4255, 4240, 4250, 4241, 4243, 4304, 4253, 4235, 4236, 4236, 4251, 4240, 4234, 4310, 4311 };

    @Override
    public Random getRandom() {
        var r = ThreadLocalRandom.current();
        // The generator passes through NodeRewriter.checkNotNullParam, named by a 27-char string
        // decoded from encoded, before it is returned.
        NodeRewriter.checkNotNullParam(r, decode(0, 27, (char)0x10FE));
        return r;
    }

    /**
     * XORs encoded[start..end) with key into a string of end - start chars.
     */
    private static String decode(int start, int end, int key) {
        var sb = new char[end - start];
        for (var i = 0; i < end - start; i++) {
            sb[i] = (char)(encoded[start + i] ^ key);
        }
        return new String(sb);
    }
}
