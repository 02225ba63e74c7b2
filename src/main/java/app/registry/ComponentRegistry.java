/*
 * Wraps an existing dex file by copying its class set into a list and keeping its opcodes, then
 * serves both back through the DexFile interface. getClasses rebuilds a set from that list on each
 * call, and findByName scans the list in order for a class whose type matches. The constructor
 * requires the container to return non-null classes and opcodes, and its null checks take their
 * messages from decodeRange over the static table.
 */
package app.registry;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.rewrite.NodeRewriter;

import app.collect2.CollectionUtils;

import com.android.tools.smali.dexlib2.Opcodes;
import com.android.tools.smali.dexlib2.iface.ClassDef;
import com.android.tools.smali.dexlib2.iface.DexFile;

/**
 * Holds a dex file's classes as a list, along with its location. Both are taken once, at
 * construction.
 */
public final class ComponentRegistry implements DexFile
{
    /**
     * Filled by the static initializer when the class is initialized, so the table is in place
     * before the constructor's decodeRange calls run.
     */
    private static final short[] encodedStrings;
    public final List<ClassDef> entries;
    public final Opcodes meta;
    
    public ComponentRegistry(final DexFile container) {
        final Set<? extends ClassDef> members = container.getClasses();
        NodeRewriter.checkNotNullParam(members, decodeRange(0, 15, 4149));
        // findByName walks this list front to back, so when two entries share a type the one
        // earlier in the list is the one returned.
        this.entries = CollectionUtils.toList(members);
        final Opcodes location = container.getOpcodes();
        NodeRewriter.checkNotNullParam(location, decodeRange(15, 30, 3372));
        this.meta = location;
    }
    
    // XOR-decodes encodedStrings[n..n2) with key n3
    private static String decodeRange(final int n, final int n2, final int n3) {
        // n2 is exclusive, so the length is n2 - n: decodeRange(0, 15, 4149) yields 15 characters
        // read from indices 0 through 14.
        final char[] value = new char[n2 - n];
        for (int i = 0; i < n2 - n; ++i) {
            value[i] = (char)(ComponentRegistry.encodedStrings[n + i] ^ n3);
        }
        final String s = new String(value);
        return s;
    }
    
    @Override
    public Opcodes getOpcodes() {
        return this.meta;
    }
    
    @Override
    public Set<ClassDef> getClasses() {
        // Converts the stored list back into a set through CollectionUtils on every call instead
        // of caching one.
        return CollectionUtils.toSet(this.entries);
    }
    
    // Returns the first entry whose label equals s, or null
    public final ClassDef findByName(final String s) {
        NodeRewriter.checkNotNullMessage(s, decodeRange(30, 45, 3739));
        final Iterator<ClassDef> iterator = this.entries.iterator();
        while (iterator.hasNext()) {
            final ClassDef member = iterator.next();
            // The match is against getType(), the class's type descriptor, so s must be given in
            // that same descriptor form for any entry to match.
            if (NodeRewriter.nullSafeEquals(member.getType(), s)) {
                return member;
            }
        }
        return null;
    }
    
    static {
        encodedStrings = new short[] { 4177, 4176, 4173, 4211, 4188, 4185, 4176, 4123, 4182, 4185, 4180, 4166, 4166, 4176, 4166, 3400, 3401, 3412, 3434, 3397, 3392, 3401, 3330, 3395, 3420, 3407, 3395, 3400, 3401, 3423, 3832, 3831, 3834, 3816, 3816, 3807, 3838, 3816, 3832, 3817, 3826, 3819, 3823, 3828, 3817 };
    }
}
