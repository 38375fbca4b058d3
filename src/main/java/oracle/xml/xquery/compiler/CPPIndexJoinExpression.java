/*
 * Join node that binds an outer (left) and an inner (right) for/let variable and matches them
 * through a list of equality pairs, each pair holding a left and a right expression. Parameters
 * carry an expression plus clone variables, and whenever the parameter expression is replaced,
 * every clone's sequence is reset to it. Code generation builds iterators for both sequences and
 * an index-based join loop over the pairs, then wraps them with codeGenParameterPassing. Copying
 * uses a private substitution and maps the outer variable, the parameters, the inner variable and
 * then the conditions and return, in that order. Type checking is not supported.
 */
package oracle.xml.xquery.compiler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.runtime.join.PluggableJoinIterator;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Cartesian-product-preserving IndexJoin.
 */
public final class CPPIndexJoinExpression extends JoinExpression {

    /**
     * Pair order is kept everywhere: in children, second-order functions, the generated index loop
     * and the dump.
     */
    private List<IndexJoinExpression.IndexJoinPair>                 m_joinEqConditions;
    private List<GeneralFLWGDORExpression.JoinClause.Parameter>     m_parameters;

    public CPPIndexJoinExpression(Context ctx, ForLetVariable left, ForLetVariable right,
            List<GeneralFLWGDORExpression.JoinClause.Parameter> parameters,
            List<IndexJoinExpression.IndexJoinPair> joinEqConditions, Expression ret, byte kind) {
        // The implementation tag INDEX_CPP_IMPL and the trailing zero byte are fixed for this
        // node; only the join kind varies.
        super(ctx, left, right, ret, kind, JoinExpression.INDEX_CPP_IMPL, (byte) 0);
        m_joinEqConditions = joinEqConditions;
        m_parameters = parameters;
    }

    // ------------------------------------------------------------------
    //  Properties
    // ------------------------------------------------------------------

    public List getJoinEqConditions() { return m_joinEqConditions; }
    /**
     * The given lists are stored as they are, not copied.
     */
    public void setJoinEqConditions(List<IndexJoinExpression.IndexJoinPair> joinEqConditions) { m_joinEqConditions = joinEqConditions; }
    public List getParameters() { return m_parameters; }
    public void setParameters(List<GeneralFLWGDORExpression.JoinClause.Parameter> parameters) { m_parameters = parameters; }

    /** {@inheritDoc} */
    @SuppressWarnings("unchecked")
    @Override
    public List<Expression> getSecondOrderFunctions() {
        // Capacity is one slot for the inner sequence plus two per pair; for example, two pairs
        // give five entries: the inner sequence, then left and right of each pair. The outer
        // sequence and the return expression are not included.
        List list = new ArrayList<Expression>(1 + m_joinEqConditions.size() * 2);
        list.add(m_right.getSequence());
        for (Object o : m_joinEqConditions) {
            IndexJoinExpression.IndexJoinPair pair = (IndexJoinExpression.IndexJoinPair) o;
            list.add(pair.m_left);   // left of join condition
            list.add(pair.m_right);  // right of join condition
        }
        return list;
    }

    /** {@inheritDoc} */
    @Override
    public void getFreeVariables(Set<Variable> vars) {
        // Unions the free variables of both sequences, the return expression and both sides of
        // every pair.
        vars.addAll(m_left.getSequence().getFreeVariables());
        vars.addAll(m_right.getSequence().getFreeVariables());
        vars.addAll(m_return.getFreeVariables());
        for (IndexJoinExpression.IndexJoinPair pair : m_joinEqConditions) {
            vars.addAll(pair.m_left.getFreeVariables());
            vars.addAll(pair.m_right.getFreeVariables());
        }

        // remove links to local variables
        for (Object o : m_parameters) {
            GeneralFLWGDORExpression.JoinClause.Parameter p = (GeneralFLWGDORExpression.JoinClause.Parameter) o;
            // The outer variable is dropped from each parameter's free variables before merging,
            // and the parameter's clones are removed afterwards because the join binds them.
            Set mpVars = p.m_parameter.getFreeVariables();
            mpVars.remove(m_left);
            vars.addAll(mpVars);
            vars.removeAll(p.m_clones);
        }
        // Both join variables are removed last, so they are dropped no matter which part reported
        // them.
        vars.remove(m_left);
        vars.remove(m_right);
    }

    /** {@inheritDoc} */
    @SuppressWarnings("unchecked")
    @Override
    protected Expression copyImpl(Substitution s) {
        // A private substitution seeded with the caller's mappings is used, so the join's own
        // variable mappings are never added to the caller's substitution.
        Substitution copy = new Substitution();
        copy.putAll(s);  // copy external variables of the loop

        // The outer variable is copied with the caller's substitution only, since its sequence is
        // outside the join's own bindings.
        ForLetVariable fleftCopy = (ForLetVariable) m_left.fullCopy(s);
        copy.put(m_left, fleftCopy);  // and the outer variable

        List parametersCopy = new ArrayList(m_parameters.size());
        for (Object o : m_parameters) {
            GeneralFLWGDORExpression.JoinClause.Parameter p = (GeneralFLWGDORExpression.JoinClause.Parameter) o;
            // Parameters are copied after the outer variable is mapped, so a parameter that refers
            // to the outer variable is rebound to its copy.
            parametersCopy.add(p.copy(copy));  // using external substitutions
        }
        // The inner variable is copied after the parameters, using the join's substitution.
        ForLetVariable frightCopy = (ForLetVariable) m_right.fullCopy(copy);
        copy.put(m_right, frightCopy);  // inner variable (sequence uses external substitutions)

        List joinEqConditionsCopy = new ArrayList(m_joinEqConditions.size());
        for (Object o : m_joinEqConditions) {
            IndexJoinExpression.IndexJoinPair pair = (IndexJoinExpression.IndexJoinPair) o;
            // The pair sides are copied after both join variables are mapped, so they refer to the
            // new outer and inner variables.
            Expression left = pair.m_left.copy(copy);
            Expression right = pair.m_right.copy(copy);
            IndexJoinExpression.IndexJoinPair copyPair = new IndexJoinExpression.IndexJoinPair(left, right);
            joinEqConditionsCopy.add(copyPair);
        }

        Expression returnCopy = m_return.copy(copy);
        return new CPPIndexJoinExpression(m_ctx, fleftCopy, frightCopy, parametersCopy,
                joinEqConditionsCopy, returnCopy, m_kind);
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
        // Child order: outer sequence, inner sequence, left then right of each pair, the return
        // expression, then every parameter expression. For example, one pair and one parameter
        // give six children, with the return at index 4 and the parameter at index 5.
        List list = new ArrayList();
        list.add(m_left.getSequence());      // 0
        list.add(m_right.getSequence());     // 1
        for (Object o : m_joinEqConditions) {
            IndexJoinExpression.IndexJoinPair pair = (IndexJoinExpression.IndexJoinPair) o;
            list.add(pair.m_left);
            list.add(pair.m_right);
        }
        list.add(m_return);
        for (Object o : m_parameters) {
            GeneralFLWGDORExpression.JoinClause.Parameter p = (GeneralFLWGDORExpression.JoinClause.Parameter) o;
            list.add(p.m_parameter);
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void replaceChild(Expression oldChild, Expression newChild) {
        // The superclass is given the replacement first. This class then scans its own pairs and
        // parameters, matching by identity.
        super.replaceChild(oldChild, newChild);
        IndexJoinExpression.IndexJoinPair cond;
        int i, count = m_joinEqConditions.size();
        for (i = 0; i < count; i++) {
            cond = (IndexJoinExpression.IndexJoinPair) m_joinEqConditions.get(i);
            if (cond.m_left == oldChild) cond.m_left = newChild;
            if (cond.m_right == oldChild) cond.m_right = newChild;
        }
        GeneralFLWGDORExpression.JoinClause.Parameter p;
        count = m_parameters.size();
        for (i = 0; i < count; i++) {
            p = (GeneralFLWGDORExpression.JoinClause.Parameter) m_parameters.get(i);
            if (p.m_parameter == oldChild) {
                // Replacing a parameter expression also resets the sequence of every clone
                // variable to the new expression, keeping each clone bound to the same node as its
                // parameter.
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
        // The outer and inner iterators are built first. The index join loop is built from the
        // equality pairs, with both of its other arguments null. All of these are then joined by
        // the parameter-passing wrapper.
        TokenIterator outer = m_left.getSequence().codeGenCommonImpl(cgdata);
        TokenIterator inner = m_right.getSequence().codeGenCommonImpl(cgdata);
        PluggableJoinIterator loop = codeGenIndex(cgdata, null, null, m_joinEqConditions);
        return codeGenParameterPassing(cgdata, outer, inner, loop, m_parameters);
    }

    // ----------------------------------------------------------------
    //  Dump
    // ----------------------------------------------------------------

    @SuppressWarnings("unchecked")
    public void toString(StringBuilder s, int indent) {
        // The header names the join kind with "index,cpp". Each variable is printed with its
        // sequence in parentheses. Each pair prints as left, "eq", right, with a "," line between
        // pairs. Parameters are listed in brackets, followed by the return expression.
        String kind = GeneralFLWGDORExpression.JoinClause.JoinKind.toString(m_kind);
        s.append(StringTools.indent(indent)).append("join(").append(kind).append(",index,cpp)\n");
        s.append(StringTools.indent(indent)).append(m_left).append(": (\n");
        m_left.getSequence().toString(s, indent + 1);
        s.append(")\n");
        s.append(StringTools.indent(indent)).append(m_right).append(": (\n");
        m_right.getSequence().toString(s, indent + 1);
        s.append(")\n");
        s.append(StringTools.indent(indent)).append("on:\n");
        for (Iterator it = m_joinEqConditions.iterator(); it.hasNext();) {
            IndexJoinExpression.IndexJoinPair pair = (IndexJoinExpression.IndexJoinPair) it.next();
            pair.m_left.toString(s, indent + 1);
            s.append('\n');
            s.append(StringTools.indent(indent)).append("eq\n");
            pair.m_right.toString(s, indent + 1);
            s.append('\n');
            if (it.hasNext()) {
                s.append(StringTools.indent(indent)).append(",\n");
            }
        }
        s.append(StringTools.indent(indent)).append("with parameters: [\n");
        for (Object o : m_parameters) {
            GeneralFLWGDORExpression.JoinClause.Parameter p = (GeneralFLWGDORExpression.JoinClause.Parameter) o;
            p.toString(s, indent + 1);
            s.append('\n');
        }
        s.append(StringTools.indent(indent)).append("]\n");
        s.append(StringTools.indent(indent)).append("return:\n");
        m_return.toString(s, indent + 1);
        s.append("\n");
    }
}
