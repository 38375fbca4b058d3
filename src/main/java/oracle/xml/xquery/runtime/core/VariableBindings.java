package oracle.xml.xquery.runtime.core;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.CodeGenData;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.ExternalVariable;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.xdbc.Context;

/**
 * The bindings of the external variables of a prepared query, by variable and by position.
 */
public class VariableBindings {

    private final List<VariableBinding> m_bindings;

    private VariableBindings(List<VariableBinding> bindings) {
        m_bindings = bindings;
    }

    /**
     * One binding per external variable that the generated plan of query still refers to.
     */
    public static VariableBindings create(ExternalVariable[] vars, CodeGenData data,
            Expression query, VariableBinding.TypeMatchKind kind, Context context) {
        List<VariableBinding> bindings = new ArrayList<VariableBinding>(vars.length);
        for (ExternalVariable var : vars) {
            RTVariable[] rtVars = var.getRTVariables(data);
            // A variable is dropped only when it has no references and the query does not refer to
            // it. With a null query, only the first condition is needed. Because of drops,
            // get(int) counts positions among the kept bindings, not among vars.
            if (rtVars.length == 0 && query != null && query.computeOccurences(var) == 0) {
                continue;
            }
            // The run-time context comes from data, and context is passed as the static one.
            bindings.add(new VariableBinding(var, rtVars, kind, data.getContext(), context));
        }
        return new VariableBindings(bindings);
    }

    /**
     * The binding of var, or null when the query no longer refers to it.
     */
    public VariableBinding get(Variable var) {
        for (VariableBinding b : m_bindings) {
            // Variables are compared by identity, not by equals.
            if (b.getVariable() == var) {
                return b;
            }
        }
        return null;
    }

    public VariableBinding get(int i) {
        // i must be below size(), or the list throws.
        return m_bindings.get(i);
    }

    public int size() {
        return m_bindings.size();
    }

    public VariableBindings clone(CloningContext ctx) {
        List<VariableBinding> bindings = new ArrayList<VariableBinding>(m_bindings.size());
        for (VariableBinding b : m_bindings) {
            bindings.add(b.clone(ctx));
        }
        return new VariableBindings(bindings);
    }
}
