/*
 * Plain ArrayList of Kind values with varargs and List constructors; EMPTY is one shared instance.
 */
package app.typemodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TypeList extends ArrayList<Kind> {
    public static final TypeList EMPTY = new TypeList();

    public TypeList(Kind... types) {
      super(Arrays.asList(types));
    }

    public TypeList(List<Kind> types) {
      super(types);
    }
}
