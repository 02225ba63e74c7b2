/*
 * Parses a class file from a stream in the standard JVM order: magic, versions, constant pool,
 * access flags, this and super class, interfaces, fields, methods, then attributes. Fields and
 * methods go into keyed lists, so each lookup by name plus descriptor is a single key fetch. For
 * classes backed by an archive index, the pool field ends up null, and loadConstantPool is the way
 * to reach the pool again.
 */
package app.pelvivik;

import androidx.appcompat.widget.y_2;

import app.archive2.ArchiveIndex;
import app.constant.ConstantValueRef;
import app.sets.ExactSkipInputStream;
import app.sets.IndexedList;
import app.sets.Utils;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import table.parse.ValueArray;

public class ClassFile extends MemberBase {
    /**
     * Character table that decode reads to build the attribute name used by getDependencies.
     */
    private static short[] encoded = {1084, 1035, 1037, 1025, 1052, 1034};
    public final int minorVersion,
            majorVersion;
    public final String className;
    public final ConstantValueRef superClass;
    public final int[] interfaceIndices;
    public final String[] interfaceNames;
    public final IndexedList<MemberRef, String> fields;
    public final IndexedList<MethodEntry, String> methods;
    public final ArchiveIndex source;
    public y_2 constantPool;
    public final boolean lazy;
    
    public ClassFile(ExactSkipInputStream in, boolean laz, ArchiveIndex idx) throws IOException {
        lazy = laz;
        source = idx;
        
        // Skips the 4-byte magic number without checking its value.
        in.skipExactly(4);
        minorVersion = in.readUnsignedShort();
        majorVersion = in.readUnsignedShort();
        // The pool must be read before any index below is resolved through it.
        constantPool = new y_2(in);
        
        accessFlags = in.readUnsignedShort();
        int k = in.readUnsignedShort(),
                sup = in.readUnsignedShort();
        
        // Assumes the pool entry's value is a String, otherwise the cast throws. The super class
        // is kept as the raw reference.
        className = (String)constantPool.T(k).value;
        superClass = constantPool.T(sup);
        
        int len = in.readUnsignedShort();
        interfaceIndices = new int[len];
        interfaceNames = new String[len];
        for (int i=0; i<len; i++) {
            int idx2 = in.readUnsignedShort();
            interfaceIndices[i] = idx2;
            interfaceNames[i] = (String)constantPool.T(idx2).value;
        }
        
        len = in.readUnsignedShort();
        fields = new IndexedList(len);
        for (int i=0; i<len; i++) {
            MemberRef m = new MemberRef(in, this);
            // Keyed by name concatenated with descriptor, the same key that hasField and getField
            // build.
            fields.addWithKey(m, Utils.concat(m.name, m.descriptor));
        }
        len = in.readUnsignedShort();
        methods = new IndexedList(len);
        for (int i=0; i<len; i++) {
            MethodEntry m = new MethodEntry(in, this);
            // Methods are keyed by ownerName plus descriptor. getMethodByName expects that
            // already-joined key.
            methods.addWithKey(m, Utils.concat(m.ownerName, m.descriptor));
        }
        attributes = readAttributes(in, constantPool);
        
        // With a backing source the pool is dropped and reloaded on demand
        if (source != null) constantPool = null;
    }
    
    public y_2 loadConstantPool() {
        if (constantPool == null && source != null) {
            y_2 res;
            try (ExactSkipInputStream ex = source.open(className)) {
                // A missing entry returns null and leaves the field null, so a later call tries
                // the archive again.
                if (ex == null) return null;
                // Skipping 8 bytes passes the magic and both version fields, which leaves the
                // stream at the start of the pool.
                ex.skipExactly(8);
                res = new y_2(ex);
            } catch (IOException r) {
                // Read failures are rethrown unchecked, wrapping the IOException.
                throw new RuntimeException(r);
            }
            constantPool = res;
        }
        return constantPool;
    }
    
    public List<NameAndTypeEntry> getDependencies() {
        ValueArray clz = (ValueArray)attributes.get(decode(0, 6, 1134));
        // A missing attribute gives null rather than an empty list. Otherwise the caller gets a
        // read-only view of the attribute's values.
        if (clz == null) return null;
        return Collections.unmodifiableList(clz.values);
    }
    
    public boolean hasField(String name, String type) {
        return fields.getByKey(Utils.concat(name, type)) != null;
    }
    
    private static String decode(int lo, int hi, int mode) {
        char[] buf = new char[hi-lo];
        for (int i=0; i<hi-lo; i++) {
            final int pos = encoded[lo+i];
            buf[i] = (char)(pos ^ mode);
        }
        return new String(buf);
    }
    
    public int getVersion() {
        // Versions below 48 are raised to 48. For example, major 45 gives 48 and major 52 gives
        // 52.
        return Math.max(majorVersion, 48);
    }
    
    public MemberRef getField(String name, String type) {
        return fields.getByKey(Utils.concat(name, type));
    }
    
    public MethodEntry getMethodByName(String type) {
        return methods.getByKey(type);
    }
    
    public MethodEntry getMethod(String name, String type) {
        return methods.getByKey(Utils.concat(name, type));
    }
    
    @Override
    public String toString() {
        return className;
    }
}
