/*
 * Represents a wildcard type argument as a single bound plus an isOut flag. The constructor treats
 * any outBound other than the OBJECT_TYPE instance as an out wildcard bounded by it, and otherwise
 * keeps the default bound. getBound and getUpper split the stored bound by direction, and a
 * non-out wildcard bounded by CONTEXT_TYPE is the star form. appendType builds the text that
 * getName caches, appendSpecial backs appendDisplay, and appendErasure writes "*", "-" or "+"
 * before the bound's erasure.
 */
package app.types;

import androidx.activity.result.d_2;

public final class WildcardType
  extends TypeNode
{
    /**
     * isOut is false and the bound is CONTEXT_TYPE, which isStar reports as true.
     */
    public static final WildcardType STAR = new WildcardType(StandardTypes.CONTEXT_TYPE, StandardTypes.OBJECT_TYPE);
    public final TypeNode bound;
    public final boolean isOut;

    public WildcardType(TypeNode defaultBound, TypeNode outBound)
    {
        // The check is by reference (!=), so only the OBJECT_TYPE instance itself marks a non-out
        // wildcard.
        boolean bool = outBound != StandardTypes.OBJECT_TYPE;
        this.isOut = bool;
        if (bool)
            defaultBound = outBound;
        this.bound = defaultBound;
    }

    /**
     * OBJECT_TYPE as outBound makes isOut false, so the result is bounded by type and is not an
     * out wildcard.
     */
    /** "? extends type". */
    public static WildcardType extendsOf(TypeNode type)
    {
        return new WildcardType(type, StandardTypes.OBJECT_TYPE);
    }

    /** "? super type": an out wildcard. */
    public static WildcardType outOf(TypeNode type)
    {
        return new WildcardType(StandardTypes.CONTEXT_TYPE, type);
    }

    @Override
    public NumericKind getKind()
    {
        return NumericKind.WILDCARD;
    }

    @Override
    public TypeNode getBound()
    {
        // For outOf(X), getBound gives CONTEXT_TYPE and getUpper gives X; for extendsOf(X),
        // getBound gives X and getUpper gives OBJECT_TYPE.
        if (this.isOut)
            return StandardTypes.CONTEXT_TYPE;
        else
            return this.bound;
    }

    @Override
    public TypeNode getUpper()
    {
        if (this.isOut)
            return this.bound;
        else
            return StandardTypes.OBJECT_TYPE;
    }

    @Override
    public boolean isUpperBounded()
    {
        TypeNode upper;
        // An out wildcard asks its upper bound, a non-out wildcard with no real bound answers
        // false, and any other wildcard asks its bound.
        if (this.isOut)
            upper = this.getUpper();
        else if (!this.hasBound())
            return false;
        else
            upper = this.getBound();
        return upper.isUpperBounded();
    }

    @Override
    public boolean hasBound()
    {
        if (this.isOut)
            return false;
        TypeNode bound = this.bound;
        return bound != null && !StandardTypes.CONTEXT_TYPE.equals(bound);
    }

    @Override
    public boolean isStar()
    {
        TypeNode bound = this.bound;
        // A null bound is star in either direction, while an out wildcard bounded by CONTEXT_TYPE
        // is not star.
        return bound == null || !this.isOut && StandardTypes.CONTEXT_TYPE.equals(bound);
    }

    @Override
    public boolean isOutVariance()
    {
        return this.isOut;
    }

    @Override
    public StringBuilder appendSignature(StringBuilder builder)
    {
        return appendType(builder);
    }

    @Override
    public TypeNode getOuter()
    {
        return null;
    }

    @Override
    public StringBuilder appendName(StringBuilder builder, boolean isErasure, boolean isBound)
    {
        return appendType(builder);
    }

    @Override
    public StringBuilder appendErasure(StringBuilder builder)
    {
        // For example, extendsOf(X) appends "+" and then X's erasure.
        if (this.isStar())
        {
            builder.append('*');
            return builder;
        }
        else if (this.isOut)
            return this.bound.appendErasure(builder.append('-'));
        else
            return this.bound.appendErasure(builder.append('+'));
    }

    @Override
    public String getDescriptorText()
    {
        return getName();
    }

    /**
     * Filled once by getName and not reset here; the bound and isOut it is built from are final.
     */
    public String renderedText;

    @Override
    public String getRenderedText()
    {
        // Filled on first use by getName.
        return getName();
    }

    @Override
    public String getName()
    {
        if (renderedText == null)
        {
            renderedText = appendType(new StringBuilder()).toString();
        }
        return renderedText;
    }

    @Override
    public String getDisplayName()
    {
        return getName();
    }

    @Override
    public StringBuilder appendSpecial(StringBuilder builder)
    {
        // The three cases each use their own decoded prefix: the star text, the out prefix, or the
        // default prefix; after a prefix, a simple bound writes its descriptor text and any other
        // bound writes its display form.
        if (this.isStar())
        {
            builder.append(decodeText(19, 20, 6051));
            return builder;
        }
        if (this.isOut)
        {
            builder.append(decodeText(20, 28, 1467));
            if (this.bound.isSimple())
            {
                builder.append(bound.getDescriptorText());
                return builder;
            }
            else
            {
                return this.bound.appendDisplay(builder);
            }
        }
        builder.append(decodeText(28, 38, 6775));
        if (this.bound.isSimple())
        {
            builder.append(this.bound.getDescriptorText());
            return builder;
        }
        else
        {
            return this.bound.appendDisplay(builder);
        }
    }

    @Override
    public StringBuilder appendDisplay(StringBuilder builder)
    {
        return appendSpecial(builder);
    }

    @Override
    public StringBuilder appendType(StringBuilder builder)
    {
        // Has the same three-way shape as appendSpecial, but with its own decoded texts and a
        // different way of rendering the bound.
        if (isStar())
        {
            builder.append(decodeText(0, 1, 6183));
            return builder;
        }
        if (this.isOut)
        {
            builder.append(decodeText(1, 9, 8349));
            // Simple bounds and nested wildcards are appended by their display name (a type
            // variable by its name alone, not its declaration); other bounds write their full form.
            if (this.bound.isSimple() || this.bound instanceof WildcardType)
            {
                builder.append(this.bound.getDisplayName());
                return builder;
            }
            else
            {
                return this.bound.appendType(builder);
            }
        }
        builder.append(decodeText(9, 19, 6596));
        if (this.bound.isSimple() || this.bound instanceof WildcardType)
        {
            builder.append(this.bound.getDisplayName());
            return builder;
        }
        else
        {
            return this.bound.appendType(builder);
        }
    }

    /**
     * Each char is the encodedText entry at start + i XORed with key; for example, 28–38 yields
     * ten chars.
     */
    private static String decodeText(int start, int end, int key)
    {
        char[] chars = new char[end - start];
        int i = 0;
        while (i < end - start)
        {
            chars[i] = (char) (encodedText[start + i] ^ key);
            i += 1;
        }
        return new String(chars);
    }

    @Override
    public final <R, P> R accept(d_2 visitor, P p)
    {
        // Passes this wildcard and p to the visitor and casts the result to R without a check.
        return (R) visitor.d0(this, p);
    }

    private static short[] encodedText = {
      6168, 8354, 8381, 8430, 8424, 8429, 8440, 8431,
      8381, 6651, 6628, 6561, 6588, 6576, 6561, 6570,
      6560, 6583, 6628, 6044, 1412, 1435, 1480, 1486,
      1483, 1502, 1481, 1435, 6728, 6743, 6674, 6671,
      6659, 6674, 6681, 6675, 6660, 6743};
}
