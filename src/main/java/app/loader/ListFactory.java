/*
 * Produces a new empty ArrayList on every call, after casting the argument to Type; the
 * constructor ignores its parser.
 */
package app.loader;

import java.util.ArrayList;

import app.functional.Function2;
import app.typemodel.Type;

public class ListFactory implements Function2 {

    @Override
    public Object apply(Object obj) {
        Type type = (Type) obj;
        return new ArrayList();
    }

    public ListFactory(app.serial.SignatureParser parser) {
    }
}
