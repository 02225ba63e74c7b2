/*
 * Picks the dispatcher stored in mainDispatcher once, during class initialisation. Every
 * MainDispatcherFactory is found through ServiceLoader using the factory class's own loader, and
 * the one with the highest load priority is kept. That factory then builds the dispatcher from the
 * full list of factories. If no factory exists or creation yields null, initialisation fails with
 * an IllegalStateException, so every later use of the class fails as well.
 */
package app.concurrent;

import app.collect2.CollectionUtils;

import coroutines.Dispatcher;

import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

import kotlinx.coroutines.internal.MainDispatcherFactory;

public final class MainDispatcherLoader {

    private static short[] ARR = new short[]{10460, 10456, 10435, 10459, 10462, 10457, 10447, 10393, 10452, 10456, 10437, 10456, 10434, 10435, 10462, 10457, 10450, 10436, 10393, 10449, 10454, 10436, 10435, 10393, 10436, 10450, 10437, 10433, 10462, 10452, 10450, 10393, 10459, 10456, 10454, 10451, 10450, 10437, 571, 537, 530, 515, 538, 531, 598, 513, 543, 514, 542, 598, 514, 542, 531, 598, 571, 535, 543, 536, 598, 530, 543, 517, 518, 535, 514, 533, 542, 531, 516, 598, 543, 517, 598, 539, 543, 517, 517, 543, 536, 529, 600, 598, 567, 530, 530, 598, 530, 531, 518, 531, 536, 530, 531, 536, 533, 527, 598, 518, 516, 537, 512, 543, 530, 543, 536, 529, 598, 514, 542, 531, 598, 571, 535, 543, 536, 598, 530, 543, 517, 518, 535, 514, 533, 542, 531, 516, 602, 598, 531, 600, 529, 600, 598, 593, 541, 537, 514, 538, 543, 536, 526, 603, 533, 537, 516, 537, 515, 514, 543, 536, 531, 517, 603, 535, 536, 530, 516, 537, 543, 530, 593, 598, 535, 536, 530, 598, 531, 536, 517, 515, 516, 531, 598, 543, 514, 598, 542, 535, 517, 598, 514, 542, 531, 598, 517, 535, 539, 531, 598, 512, 531, 516, 517, 543, 537, 536, 598, 535, 517, 598, 593, 541, 537, 514, 538, 543, 536, 526, 603, 533, 537, 516, 537, 515, 514, 543, 536, 531, 517, 603, 533, 537, 516, 531, 593};

    private static String decodeTable(int start, int end, int key) {
        char[] chars = new char[(end - start)];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ARR[start + i] ^ key);

        }
        return new String(chars);
    }

    public static final Dispatcher mainDispatcher;

    static {
        Dispatcher result = null;
        String v = System.getProperty(decodeTable(0, 38, 10423));
        if (v != null) {
            Boolean.parseBoolean(v);
        }

        try {
            // The providers are gathered into one list, so the priority scan and createDispatcher
            // both see the same factories.
            List factories = CollectionUtils.toList(ServiceLoader.load(MainDispatcherFactory.class, MainDispatcherFactory.class.getClassLoader()));
            // pick the factory with the highest load priority; the first one wins a tie
            Iterator iterator = factories.iterator();
            MainDispatcherFactory maxByOrNull = null;
            if (iterator.hasNext()) {
                maxByOrNull = (MainDispatcherFactory) iterator.next();
                if (iterator.hasNext()) {
                    int maxPriority = maxByOrNull.getLoadPriority();
                    do {
                        MainDispatcherFactory candidate = (MainDispatcherFactory) iterator.next();
                        int priority = candidate.getLoadPriority();
                        // The comparison is strict, so equal priorities never replace the current
                        // pick: priorities 2, 5, 5 select the second factory.
                        if (maxPriority < priority) {
                            maxByOrNull = candidate;
                            maxPriority = priority;
                        }
                    } while (iterator.hasNext());
                }
            }
            if (maxByOrNull != null) {
                try {
                    result = maxByOrNull.createDispatcher(factories);
                } catch (Throwable cause) {
                    // The chosen factory gets a chance to react through hintOnError, and then the
                    // original throwable propagates unchanged.
                    maxByOrNull.hintOnError();
                    throw cause;
                }
            }
            if (result == null) {
                // This is reached both when ServiceLoader found no factory and when
                // createDispatcher returned null.
                throw new IllegalStateException(decodeTable(38, 225, 630));
            }
        } catch (Throwable cause2) {
            throw cause2;
        }
        // The final field is assigned only after a non-null dispatcher was obtained.
        mainDispatcher = result;
    }

}
