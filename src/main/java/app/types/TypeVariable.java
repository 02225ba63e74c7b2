/*
 * A named generic type parameter with a bound (CONTEXT_TYPE by default), a position index and the
 * element that declares it. An unnamed variable gets its name from a decoded prefix plus its
 * index. Rendering writes the name, then a decoded separator and the bound when the bound is
 * something other than CONTEXT_TYPE. The signature and display forms delegate to the bound, while
 * erasure writes "T", the name and ";". getClassData maps the variable to the parameter at the
 * same index in the declarer's class data when one can be found.
 */
package app.types;

import java.util.List;
import androidx.activity.result.d_2;
import app.collect.Strings;

public final class TypeVariable
  extends Annotation
{
    /**
     * CONTEXT_TYPE stands for "no bound": hasBound, isStar and both render methods treat it as
     * absent.
     */
    public TypeNode bound = StandardTypes.CONTEXT_TYPE;
    /**
     * The index is used both for the fallback name and for the lookup in getClassData.
     */
    public int index;
    public Annotatable declarer;

    public TypeVariable(String name)
    {
        // A null name is stored as empty, so getName falls back to the index form.
        this.name = name != null ? name : "";
    }

    @Override
    public NumericKind getKind()
    {
        return NumericKind.TYPE_VARIABLE;
    }

    @Override
    public TypeNode getBound()
    {
        return this.bound;
    }

    @Override
    public boolean isStar()
    {
        return !this.hasBound();
    }

    @Override
    public boolean isSimple()
    {
        return true;
    }

    @Override
    public String getDisplayName()
    {
        return getName();
    }

    @Override
    public StringBuilder appendDisplay(StringBuilder builder)
    {
        return this.bound.appendDisplay(builder);
    }

    @Override
    public StringBuilder appendType(StringBuilder builder)
    {
        builder.append(getName());
        TypeNode boundNode = this.bound;
        // A null or CONTEXT_TYPE bound leaves just the name; for example, an unbounded variable
        // "T" renders as "T".
        if (boundNode != null && !boundNode.equals(StandardTypes.CONTEXT_TYPE))
        {
            builder.append(decodeText(0, 9, 622));
            // A bound equal to the declarer is written from its rendered text rather than expanded
            // through appendType; a type variable bound by its name alone.
            if (boundNode.isSimple() || boundNode.equals(this.declarer)) {
                builder.append(boundNode.isTypeVariable() ? boundNode.getDisplayName() : boundNode.getRenderedText());
            } else {
                // A complex bound appends its own full form and returns its builder.
                return boundNode.appendType(builder);
            }

        }
        return builder;
    }

    private static short[] encodedText = {
    590, 523, 534, 538, 523,
    512, 522, 541, 590, 8032,
    6640, 6581, 6568, 6564, 6581,
    6590, 6580, 6563, 6640,
  };

    private static String decodeText(int start, int end, int key)
    {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++)
        {
            chars[i] = (char) (encodedText[start + i] ^ key);
        }
        return new String(chars);
    }

    @Override
    public Annotation getClassData()
    {
        Annotatable declarerMethod = this.declarer;
        // Only a declarer that is a TypeNode but not an Annotation is followed; in every other
        // case the variable maps to itself.
        if (!(declarerMethod instanceof TypeNode))
        {
            return this;
        }
        if (declarerMethod instanceof Annotation)
        {
            return this;
        }

        TypeNode declarerType = (TypeNode)declarerMethod;
        Annotation declaredAnnotation = declarerType.getClassData();

        if (declaredAnnotation == null)
        {
            return this;
        }

        List<TypeVariable> typeParams = declaredAnnotation.typeVariables;
        // An out-of-range index falls back to this variable; for example, index 2 with two
        // declared parameters returns this.
        if (index < 0 || index >= typeParams.size())
        {
            return this;
        }

        return typeParams.get(index);
    }

    @Override
    public TypeNode getBoundOrAny()
    {
        TypeNode paramType = this.bound;
        // A null bound reads as CONTEXT_TYPE.
        return paramType == null ? StandardTypes.CONTEXT_TYPE : paramType;
    }

    @Override
    public StringBuilder appendSignature(StringBuilder builder)
    {
        return this.bound.appendSignature(builder);
    }

    @Override
    public String getName()
    {
        String nameValue = this.name;
        if (!Strings.isNullOrEmpty(nameValue))
        {
            return nameValue;
        }
        // With no name and index 3, the result is the one-char decoded prefix followed by "3".
        return decodeText(9, 10, 7988) + this.index;
    }

    @Override
    public StringBuilder appendSpecial(StringBuilder builder)
    {
        builder.append(getName());
        TypeNode boundNode = this.bound;
        if (boundNode != null && !boundNode.equals(StandardTypes.CONTEXT_TYPE))
        {
            builder.append(decodeText(10, 19, 6608));
            // Works like appendType, but the bound is compared with getOuter, simple bounds print
            // their name, and complex bounds append their display form.
            if (boundNode.isSimple() || boundNode.equals(getOuter())) {
                builder.append(boundNode.getName());
            } else {
                return boundNode.appendDisplay(builder);
            }

        }
        return builder;
    }

    @Override
    public TypeNode getOuter()
    {
        Annotatable declarerNode = this.declarer;
        return declarerNode instanceof TypeNode ? (TypeNode) declarerNode : null;
    }

    @Override
    public final <R, P> R accept(d_2 visitor, P context)
    {
        return (R) visitor.X(this, context);
    }

    @Override
    public String getDescriptorText()
    {
        return getName();
    }

    @Override
    public StringBuilder appendErasure(StringBuilder builder)
    {
        // For example, a variable named "E" erases to "TE;".
        builder.append('T');
        builder.append(getName());
        return builder.append(';');
    }

    @Override
    public boolean isUpperBounded()
    {
        return true;
    }

    @Override
    public boolean hasBound()
    {
        TypeNode boundNode = this.bound;
        // Compares with AbstractScopedResolver.equivalent, whereas the render methods use equals
        // against CONTEXT_TYPE.
        return boundNode != null && !AbstractScopedResolver.equivalent(boundNode, StandardTypes.CONTEXT_TYPE);
    }

}
