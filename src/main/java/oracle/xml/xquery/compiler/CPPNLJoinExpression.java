/*
 * Nested-loop counterpart of the index-based cartesian-product-preserving join. It binds an outer
 * (left) and an inner (right) for/let variable, tests them with a single join condition
 * expression, and passes parameters whose clone variables follow any replacement of the parameter
 * expression. Code generation builds both sequence iterators and a nested-loop join on the
 * condition, then wraps them with codeGenParameterPassing. Copying maps the outer variable, the
 * parameters, the inner variable, and then the condition and return, in that order. Type checking
 * is not supported.
 */
package oracle.xml.xquery.compiler;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.runtime.join.PluggableJoinIterator;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/*
 * Nested Loop Cartesian Product Preserving Join
 */
public class CPPNLJoinExpression extends JoinExpression {

    /**
     * The single expression tested for each outer/inner combination; it can be changed only
     * through replaceChild.
     */
    private Expression  m_joinCondition;
    private List<GeneralFLWGDORExpression.JoinClause.Parameter> m_parameters;

    public CPPNLJoinExpression(Context ctx, ForLetVariable left, ForLetVariable right,
            List<GeneralFLWGDORExpression.JoinClause.Parameter> parameters, Expression joinCondition,
            Expression ret, byte kind) {
        super(ctx, left, right, ret, kind, JoinExpression.NL_CPP_IMPL, (byte) 0);
        m_parameters = parameters;
        m_joinCondition = joinCondition;
    }

    public List getParameters() { return m_parameters; }
    public void setParameters(List<GeneralFLWGDORExpression.JoinClause.Parameter> parameters) { m_parameters = parameters; }
    /**
     * There is no setter for the condition; it is replaced only through replaceChild.
     */
    public Expression getJoinCondition() { return m_joinCondition; }

    /** {@inheritDoc} */
    @Override
    public List<Expression> getSecondOrderFunctions() {
        // Only the inner sequence and the join condition count as second-order functions; the
        // outer sequence and the return do not.
        List<Expression> list = new ArrayList<Expression>(2);
        list.add(m_right.getSequence());   // inner
        list.add(m_joinCondition);
        return list;
    }

    /** {@inheritDoc} */
    @Override
    public void getFreeVariables(Set<Variable> vars) {
        // Unions the free variables of both sequences, the return expression and the condition.
        vars.addAll(m_left.getSequence().getFreeVariables());
        vars.addAll(m_right.getSequence().getFreeVariables());
        vars.addAll(m_return.getFreeVariables());
        vars.addAll(m_joinCondition.getFreeVariables());

        // remove links to local variables
        for (Object o : m_parameters) {
            GeneralFLWGDORExpression.JoinClause.Parameter p = (GeneralFLWGDORExpression.JoinClause.Parameter) o;
            // Each parameter's free variables are merged without the outer variable, and the
            // parameter's clones are then removed because the join binds them.
            Set mpVars = p.m_parameter.getFreeVariables();
            mpVars.remove(m_left);
            vars.addAll(mpVars);
            vars.removeAll(p.m_clones);
        }
        // Both join variables are removed last, whichever part reported them.
        vars.remove(m_left);
        vars.remove(m_right);
    }

    /** {@inheritDoc} */
    @SuppressWarnings("unchecked")
    @Override
    protected Expression copyImpl(Substitution s) {
        // The private substitution keeps the caller's substitution free of this join's mappings.
        Substitution copy = new Substitution();
        copy.putAll(s);  // copy external variables of the loop

        // The outer variable is copied with only the caller's mappings, then mapped so that
        // parameters referring to it are rebound.
        ForLetVariable fleftCopy = (ForLetVariable) m_left.fullCopy(s);
        copy.put(m_left, fleftCopy);  // and the outer variable

        List parametersCopy = new ArrayList(m_parameters.size());
        for (Object o : m_parameters) {
            GeneralFLWGDORExpression.JoinClause.Parameter p = (GeneralFLWGDORExpression.JoinClause.Parameter) o;
            parametersCopy.add(p.copy(copy));  // using external substitutions
        }
        // The inner variable is copied after the parameters, using the join's substitution.
        ForLetVariable frightCopy = (ForLetVariable) m_right.fullCopy(copy);
        copy.put(m_right, frightCopy);  // inner variable (sequence uses external substitutions)

        // The condition and the return are copied after both join variables are mapped, so they
        // refer to the new variables.
        Expression joinCondition = m_joinCondition.copy(copy);
        Expression returnCopy = m_return.copy(copy);
        return new CPPNLJoinExpression(m_ctx, fleftCopy, frightCopy, parametersCopy,
                joinCondition, returnCopy, m_kind);
    }

    /** {@inheritDoc} */
    @Override
    protected XQueryType typeCheckNoCache(boolean recursive, boolean evalMode) {
        throw new UnsupportedOperationException();
    }

    // ------------------------------------------------------------------
    //  Children
    // ------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    @Override
    public List<Expression> getChildren() {
        // Child order differs from the index join: outer sequence, inner sequence, condition, each
        // parameter, and then the return last. For example, two parameters give five children,
        // with the return at index 4.
        List list = new ArrayList(3 + m_parameters.size());
        list.add(m_left.getSequence());    // 0
        list.add(m_right.getSequence());   // 1
        list.add(m_joinCondition);         // 2
        for (Object o : m_parameters) {
            GeneralFLWGDORExpression.JoinClause.Parameter p = (GeneralFLWGDORExpression.JoinClause.Parameter) o;
            list.add(p.m_parameter);       // 3...
        }
        list.add(m_return);                // last
        return list;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void replaceChild(Expression oldChild, Expression newChild) {
        // After the superclass has been given the replacement, the condition and the parameters
        // are matched by identity.
        super.replaceChild(oldChild, newChild);

        if (m_joinCondition == oldChild)
            m_joinCondition = newChild;

        GeneralFLWGDORExpression.JoinClause.Parameter p;
        int i, count = m_parameters.size();
        for (i = 0; i < count; i++) {
            p = (GeneralFLWGDORExpression.JoinClause.Parameter) m_parameters.get(i);
            if (p.m_parameter == oldChild) {
                // A replaced parameter expression is also set as the sequence of every clone
                // variable, so the clones keep following their parameter.
                p.m_parameter = newChild;
                List clones = p.m_clones;
                ForLetVariable clone;
                int j, size = clones.size();
                for (j = 0; j < size; j++) {
                    clone = (ForLetVariable) clones.get(j);
                    clone.setSequence(newChild);
                }
            }
        }
    }

    // ------------------------------------------------------------------
    //  Code generation
    // ------------------------------------------------------------------

    protected TokenIterator codeGenImpl(CodeGenData cgdata) throws XQueryException {
        // The outer and inner iterators are built first. A nested-loop join on the condition, with
        // both of its other arguments null, is then wrapped by the parameter-passing step.
        TokenIterator outer = m_left.getSequence().codeGenCommonImpl(cgdata);
        TokenIterator inner = m_right.getSequence().codeGenCommonImpl(cgdata);
        PluggableJoinIterator loop = codeGenNestedLoop(cgdata, null, null, m_joinCondition);
        return codeGenParameterPassing(cgdata, outer, inner, loop, m_parameters);
    }

    // --------------------------------------------------------------------
    //  Dump
    // --------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    public void toString(StringBuilder s, int indent) {
        // The header names the join kind with "nl,cpp", followed by each variable with its
        // indented sequence, the condition after "on:", the parameters in brackets, and finally
        // the return expression.
        String kind = GeneralFLWGDORExpression.JoinClause.JoinKind.toString(m_kind);
        s.append(StringTools.indent(indent)).append("join(").append(kind).append(",nl,cpp)\n");
        s.append(StringTools.indent(indent)).append(m_left).append(":\n");
        m_left.getSequence().toString(s, indent + 1);
        s.append("\n");
        s.append(StringTools.indent(indent)).append(m_right).append(":\n");
        m_right.getSequence().toString(s, indent + 1);
        s.append("\n");

        s.append(StringTools.indent(indent)).append("on:\n");
        m_joinCondition.toString(s, indent + 1);
        s.append('\n');

        s.append(StringTools.indent(indent)).append("with parameters: [\n");
        for (Object o : m_parameters) {
            GeneralFLWGDORExpression.JoinClause.Parameter p = (GeneralFLWGDORExpression.JoinClause.Parameter) o;
            p.toString(s, indent + 1);
            s.append('\n');
        }
        s.append(StringTools.indent(indent)).append("]");
        s.append(StringTools.indent(indent)).append("\non:\n");
        m_return.toString(s, indent + 1);
        s.append("\n");
    }

}
