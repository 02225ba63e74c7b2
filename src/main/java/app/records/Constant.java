package app.records;

import java.util.List;

/**
 * The target information of a type annotation, one class per layout (see Filter.Kind).
 */
public interface Constant {
    /** A type parameter's index. */
    final class ShortValue implements Constant {
        public final short index;
        public ShortValue(short index) { this.index = index; }
    }

    /** A supertype's index in the interfaces (65535: the superclass). */
    final class IntValue implements Constant {
        public final int index;
        public IntValue(int index) { this.index = index; }
    }

    /** A type parameter's index and its bound's index. */
    final class ShortPair implements Constant {
        public final short parameter;
        public final short bound;
        public ShortPair(short parameter, short bound) { this.parameter = parameter; this.bound = bound; }
    }

    /** No target information: the annotated type is the field's, the return's or the receiver's. */
    final class NullValue implements Constant {
        public static final NullValue INSTANCE = new NullValue();
        private NullValue() { }
    }

    /** A formal parameter's index. */
    final class ShortRef implements Constant {
        public final short index;
        public ShortRef(short index) { this.index = index; }
    }

    /** An index into the throws clause. */
    final class IntRef implements Constant {
        public final int index;
        public IntRef(int index) { this.index = index; }
    }

    /** One live range of a local: start, length and slot. */
    final class MemberRef implements Constant {
        public final int start;
        public final int length;
        public final int slot;
        public MemberRef(int start, int length, int slot) { this.start = start; this.length = length; this.slot = slot; }
    }

    /** The live ranges of a local or resource variable. */
    final class MemberList implements Constant {
        public final List<MemberRef> ranges;
        public MemberList(List<MemberRef> ranges) { this.ranges = ranges; }
    }

    /** An index into the exception table (a catch parameter). */
    final class ClassRef implements Constant {
        public final int index;
        public ClassRef(int index) { this.index = index; }
    }

    /** A bytecode offset (instanceof, new, method references). */
    final class StringRef implements Constant {
        public final int offset;
        public StringRef(int offset) { this.offset = offset; }
    }

    /** A bytecode offset and a type argument's index (casts, generic calls). */
    final class HandleRef implements Constant {
        public final int offset;
        public final short index;
        public HandleRef(int offset, short index) { this.offset = offset; this.index = index; }
    }
}
