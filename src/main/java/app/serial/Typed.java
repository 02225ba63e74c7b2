/*
 * Lets constant-pool entries report the Kind of their value.
 */
package app.serial;

import app.typemodel.Kind;

public interface Typed {
    Kind tag();
}
