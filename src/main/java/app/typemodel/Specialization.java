/*
 * Couples a list of named parameters with a body type and argument types. specialize turns a plain
 * type into a Generic applied to one fresh Leaf per parameter. onResult passes the body,
 * parameters and arguments to a d_2 state, in that order.
 */
package app.typemodel;

import androidx.activity.result.d_2;
import app.config.ResultListener;
import app.serial.Table;

import java.util.ArrayList;
import java.util.List;

public class Specialization implements ResultListener {
    public final List<Binding> parameters;
    public final Type body;
    public final List<Type> arguments;

    public Specialization(List<Binding> parameters, Type body, List<Type> arguments) {
        this.parameters = parameters;
        this.body = body;
        this.arguments = arguments;
    }



    /**
     * Composite types come back unchanged, and so does any type when there are no parameters. For
     * example, parameters named A and B give Generic(type, [Leaf A, Leaf B]), with each Leaf built
     * with table, in parameter order.
     */
    public Type specialize(Type type, Table table) {
        if (type instanceof Composite)
            return type;
        
        List<Binding> parameters = this.parameters;
        if ((parameters == null || parameters.isEmpty()) == false) {
            List<Type> arguments = new ArrayList();
            for (Binding parameter : parameters)
                arguments.add(new Leaf(parameter.name, table));
            
            return new Generic(type, arguments);
            
        } return type;
    }


    @Override
    public void onResult(d_2 state) {
        // The body goes through x, the parameters through y and the arguments through w.
        state.x(body);
        state.y(parameters);
        state.w(arguments);
    }
}
