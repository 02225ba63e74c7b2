/*
 * Stores one exception table entry as four ints and maps its catch index to a class name through a
 * constant pool.
 */
package resolver;

import app.serial.Table;

/**
 * One entry of a code attribute's exception table: the guarded code range [start, end), the
 * handler's offset (patch), and the constant-pool index of the caught class (0 catches
 * everything).
 */
public class Version {
    public final int start;
    public final int end;
    public final int patch;
    public final int catchType;

    public Version(int start, int end, int patch, int catchType) {
        this.start = start;
        this.end = end;
        this.patch = patch;
        this.catchType = catchType;
    }

    /** The caught class, named in the given pool (java.lang.Throwable when the entry catches everything). */
    public Caught resolve(Table pool) {
        // Index 0 is the catch-all entry, so no pool lookup is made for it.
        if (this.catchType == 0) {
            return new Caught("java.lang.Throwable");
        }
        app.serial.ClassRef caught = pool.classAt(this.catchType);
        // The pool stores the name with slashes; java/lang/Exception becomes java.lang.Exception.
        return new Caught(caught.nameAt(caught.index).replace('/', '.'));
    }

    /** The name of a caught class (major). */
    public static class Caught {
        public final String major;

        public Caught(String major) {
            this.major = major;
        }
    }
}
