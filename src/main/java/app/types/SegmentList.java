/*
 * Holds ArrayTypeRange entries for one method signature and picks the entry that applies to a kind
 * and code position, or builds an IndexedSpan when none does. findBest filters entries by kind and
 * position and prefers the latest-starting one; createSpan first shifts the position for store
 * tags, asks findBest, and otherwise picks a fallback value type from the element tag.
 */
package app.types;

import analysis.frame.ElementTag;
import app.classpath.FreezableList;
import codec2.Checks;
import app.util8.CoreUtils;

public final class SegmentList extends FreezableList<ArrayTypeRange>
{
    public final MethodSignature context;
    
    public SegmentList(final MethodSignature context) {
        this.context = context;
    }
    
    /**
     * Keeps entries of kind n; with n2 >= 0 an entry must start at or before n2, a negative
     * lowerBound excluding it, and end at or after n2, a negative upperBound meaning open-ended.
     * The latest start wins and earlier entries keep ties: with n2 = 10, bounds 0..20 and 8..-1
     * both fit and 8..-1 is returned. A negative n2 skips the bound checks; null means no match.
     */
    public ArrayTypeRange findBest(final int n, final int n2) {
        ArrayTypeRange ArrayTypeRange = null;
        for (int i = 0; i < this.size(); ++i) {
            final ArrayTypeRange ArrayTypeRange2 = this.get(i);
            if (ArrayTypeRange2.kind == n) {
                if (n2 >= 0) {
                    final int lowerBound = ArrayTypeRange2.lowerBound;
                    if (lowerBound < 0 || lowerBound > n2) {
                        continue;
                    }
                    final int upperBound = ArrayTypeRange2.upperBound;
                    if (upperBound >= 0 && upperBound < n2) {
                        continue;
                    }
                }
                if (ArrayTypeRange != null) {
                    if (ArrayTypeRange2.lowerBound <= ArrayTypeRange.lowerBound) {
                        continue;
                    }
                }
                ArrayTypeRange = ArrayTypeRange2;
            }
        }
        return ArrayTypeRange;
    }
    
    public TypedNode createSpan(final int n, final ElementTag elementTag, int n2) {
        // For store tags the position moves forward by the tag's base size plus the operand size
        // of its format before the lookup.
        if (elementTag.isStore()) {
            n2 = elementTag.getBaseSize() + n2 + Checks.operandSize(elementTag.format);
        }
        final ArrayTypeRange best = this.findBest(n, n2);
        if (best != null) {
            return best;
        }
        // The value type follows from the tag's position in ElementTag
        final Annotation typeNode2;
        switch (elementTag.ordinal()) {
            case 21:
            case 26:
            case 27:
            case 28:
            case 29:
            case 54:
            case 59:
            case 60:
            case 61:
            case 62:
            case 132:
            case 202:
            case 207:
            case 212: {
                typeNode2 = StandardTypes.INT_TYPE;
                break;
            }
            case 22:
            case 30:
            case 31:
            case 32:
            case 33:
            case 55:
            case 63:
            case 64:
            case 65:
            case 66:
            case 203:
            case 208: {
                typeNode2 = StandardTypes.LONG_TYPE;
                break;
            }
            case 23:
            case 34:
            case 35:
            case 36:
            case 37:
            case 56:
            case 67:
            case 68:
            case 69:
            case 70:
            case 204:
            case 209: {
                typeNode2 = StandardTypes.FLOAT_TYPE;
                break;
            }
            case 24:
            case 38:
            case 39:
            case 40:
            case 41:
            case 57:
            case 71:
            case 72:
            case 73:
            case 74:
            case 205:
            case 210: {
                typeNode2 = StandardTypes.DOUBLE_TYPE;
                break;
            }
            default: {
                typeNode2 = StandardTypes.CONTEXT_TYPE;
                break;
            }
        }
        // The fallback span carries the tag's value type and index n; the context owner is only
        // null-checked inside IndexedSpan.
        return new IndexedSpan(typeNode2, n, this.context.owner);
    }
    
    /**
     * TypedNode with a fixed index, built when no range matches; the third constructor argument
     * must be non-null but is not stored.
     */
    public static final class IndexedSpan extends TypedNode
    {
        /**
         * Encoded characters of the name used in the constructor's null check.
         */
        private static short[] keyData2;
        public final int index;
        
        static {
            IndexedSpan.keyData2 = new short[] { 2004, 2005, 2003, 2012, 2001, 1986, 2009, 2014, 2007, 2020, 1993, 1984, 2005 };
        }
        
        public IndexedSpan(final TypeNode typeNode, final int index, final TypeNode typeNode2) {
            super(typeNode);
            this.index = index;
            CoreUtils.checkNotNull(typeNode2, decode5(0, 13, 1968));
        }
        
        // XOR-decodes keyData2[i, n) with the key n2
        private static String decode5(final int i, final int n, final int n2) {
            final char[] array = new char[n - i];
            for (int j = 0; j < n - i; ++j) {
                array[j] = (char)(IndexedSpan.keyData2[i + j] ^ n2);
            }
            return new String(array);
        }
        
        @Override
        public final int getIndex() {
            return this.index;
        }
    }
}
