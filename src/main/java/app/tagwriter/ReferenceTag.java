/*
 * An Operator that writes a colon, its label and then its index in hex. Subclasses change the
 * index that gets written by overriding getIndex.
 */
package app.tagwriter;

import app.format.ValueWriter;
import app.text.table.StringTable;

import java.io.IOException;
import java.util.Objects;

/**
 * A reference.
 */
public class ReferenceTag extends Operator {
    public final StringTable owner;
    public final String refName;

    /**
     * Constructor.
     */
    public ReferenceTag(StringTable owner, int length, String refName) {
        super(length);
        this.owner = owner;
        this.refName = refName;
    }

    @Override
    public int compareTo(final Operator that) {
        // Ties in Operator's order are broken by label, but only when the other operator is also a
        // ReferenceTag.
        final int f = super.compareTo(that);
        return f == 0 && that instanceof ReferenceTag ?
                this.refName.compareTo(((ReferenceTag)that).refName) :
                f;
    }

    @Override
    public boolean equals(Object that) {
        // Two ReferenceTags are equal exactly when compareTo returns 0, meaning the same Operator
        // order and the same label.
        return !(that instanceof ReferenceTag) ? false : compareTo((ReferenceTag)that) == 0;
    }

    @Override
    public double getPriority() {
        return 0;
    }

    @Override
    public int hashCode() {
        // Reads the index field from Operator, not getIndex, so an OffsetTag hashes by its
        // inherited index rather than its offset.
        return index;
    }
    
    @Override
    public boolean writeTo(ValueWriter writer) throws IOException {
        writer.out.write(':');
        writer.out.write(refName);
        Objects.requireNonNull(owner);
        // Goes through getIndex so that an override such as OffsetTag's changes the value written.
        writer.writeHex(getIndex());
        return true;
    }
    
    public int getIndex() {
        return index;
    }
}
