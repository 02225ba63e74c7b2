/*
 * Combines an expanded method type with the abbreviation it was written as, the underlying type, a
 * list of type arguments and an annotation group. The constructor checks the abbreviation,
 * underlying type, arguments and annotations with CoreUtils.checkNotNull, copies the annotations
 * into a GroupList owned by this node, and then freezes that group. getType, getOuter,
 * getArguments and getChildren answer from the stored fields. Name, signature, type annotations,
 * parameterized form and outer type all delegate to expandedType.
 */
package app.types;

import java.util.List;
import app.util8.CoreUtils;

public final class AbbreviatedType
  extends MethodType implements Parameterized
{
    public final GroupList annotations;
    public final List<TypeNode> arguments;
    public final TypeNode underlying;
    public final MethodType expandedType;
    public TypeNode abbreviation;

    public AbbreviatedType(TypeNode abbrev,
                           MethodType t,
                           TypeNode type,
                           List<ContainerNode> anns,
                           List<TypeNode> args)
    {
        // Each null-check message is built by decodeText from its own slice of encodedText: 0–13,
        // 13–23, 23–36 and 36–46.
        CoreUtils.checkNotNull(abbrev, decodeText(0, 13, 3460));
        abbreviation = abbrev;
        this.expandedType = t;
        CoreUtils.checkNotNull(type, decodeText(13, 23, 3950));
        this.underlying = type;

        // The group takes this node as its owner and is filled only after the argument list has
        // passed its null check.
        annotations = new GroupList(this);

        CoreUtils.checkNotNull(args, decodeText(23, 36, 5402));
        this.arguments = args;
        CoreUtils.checkNotNull(anns, decodeText(36, 46, 3614));
        annotations.addAll(anns);
        // The group is frozen only after every annotation has been added, so it is filled once
        // here in the constructor.
        annotations.setFrozen(true);
    }

    /**
     * Produces end - start chars, each one the encodedText entry at the same offset XORed with
     * key; for example, start 13 and end 23 yield 10 chars taken from entries 13 to 22.
     */
    private static String decodeText(int start, int end, int key)
    {
        char[] base = new char[end - start];

        int idx = 0;
        while (idx < end - start)
        {
            base[idx] = (char)(encodedText[start + idx] ^ key);
            ++idx;
        }
        return new String(base);
    }

    private static short[] encodedText = {
    3552, 3553, 3559, 3560, 3557, 3574, 3565, 3562, 3555, 3536, 3581, 3572, 3553,
    3868, 3851, 3866, 3867, 3868, 3840, 3898, 3863, 3870, 3851,
    5486, 5475, 5482, 5503, 5467, 5480, 5501, 5487, 5495,
    5503, 5492, 5486, 5481, 3694, 3711, 3692, 3711, 3699, 3707,
    3690, 3707, 3692, 3693,};

    /**
     * There are members exactly when at least one type argument is present; an empty argument list
     * gives false.
     */
    @Override
    public boolean hasMembers()
    {
        return !arguments.isEmpty();
    }

    @Override
    public final List<TypeNode> getArguments()
    {
        return this.arguments;
    }


    @Override
    public final TypeNode getType()
    {
        return underlying;
    }

    /**
     * Returns the abbreviation, whereas getOuterType below returns the expanded method type, so
     * the two "outer" accessors give different nodes.
     */
    @Override
    public final TypeNode getOuter()
    {
        return this.abbreviation;
    }

    @Override
    public MethodSignature asParameterized()
    {
        return expandedType.asParameterized();
    }

    @Override
    public final List<ContainerNode> getChildren()
    {
        return annotations;
    }

    @Override
    public final String getName()
    {
        return expandedType.getName();
    }

    @Override
    public StringBuilder appendSignature(StringBuilder builder)
    {
        return expandedType.appendSignature(builder);
    }

    @Override
    public final List<TypeVariable> getAnnotations()
    {
        return this.expandedType.getAnnotations();
    }

    @Override
    public final Annotatable getOuterType()
    {
        return this.expandedType;
    }

}
