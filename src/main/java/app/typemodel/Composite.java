/*
 * Declares the operations for types that can be matched against other types, rewritten through a
 * substitution, and checked for variadic or index-wrapped arguments.
 */
package app.typemodel;

import app.emit.AbstractEmitter;
import java.util.List;
import java.util.Map;

import app.serial.Table;

public interface Composite extends Type
{
    boolean matches(Type other, Substitution env);
    Type rewrite(Substitution env);
    List<Type> children();
    boolean isSimple();
    Type unwrapVariadic();
    boolean hasVariadic();
    boolean occursIn(Table var, int depth, boolean covariant, Map<String, AbstractEmitter> context);
}
