/*
 * Gives access to a type's arguments and to the type that provides its outer context;
 * AbbreviatedType implements it using its expanded method type.
 */
package app.types;

import java.util.List;

public interface Parameterized
{
    List<TypeNode> getArguments();

    Annotatable getOuterType();

}
