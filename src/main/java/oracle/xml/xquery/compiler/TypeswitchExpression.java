/*
 * Compiles a typeswitch: a ForLetVariable holds the operand sequence, and an ordered list of
 * clauses pairs a type with a result expression. The static type is the alternative of all clause
 * result types. The update category is derived according to the context's language profile. The
 * node has no iterator form. instructionGenImpl lowers it into a mutable variable and a chain of
 * If, Goto and label instructions. Copying creates a fresh variable and maps the old one to it
 * while the clauses are copied, so the copied clause bodies refer to the new binding.
 */
package oracle.xml.xquery.compiler;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.context.BaseContextOperators;
import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryScriptingException;
import oracle.xml.xquery.exceptions.XQueryUpdateException;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.update.compiler.ExpressionHandle;
import oracle.xml.xquery.update.compiler.Goto;
import oracle.xml.xquery.update.compiler.If;
import oracle.xml.xquery.update.compiler.Label;
import oracle.xml.xquery.update.compiler.MutableVariable;
import oracle.xml.xquery.update.compiler.SetLabel;
import oracle.xml.xquery.util.CollectionTools;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class TypeswitchExpression extends Expression {
    /**
     * Bound by this node; its sequence is the typeswitch operand, and the clause expressions refer
     * to it.
     */
    private ForLetVariable m_variable;
    /**
     * Order matters: instructionGenImpl tests the clauses in list order. setDefaultReturn writes
     * the last entry, so the list must not be empty when it is called.
     */
    private List<TypeswitchClause> m_typeswitchClauses;

    public TypeswitchExpression(Context ctx, ForLetVariable variable,
                                List<TypeswitchClause> t) {
        super(ctx, Expression.TYPESWITCH);
        if (t == null || variable == null) {
            throw new IllegalArgumentException();
        }
        m_variable = variable;
        m_typeswitchClauses = t;
    }

    public void setDefaultReturn(Expression expr) {
        // With an empty clause list, this get call throws IndexOutOfBoundsException.
        m_typeswitchClauses.get(m_typeswitchClauses.size()-1).setExpression(expr);
    }

    public ForLetVariable getVariable() {
        return m_variable;
    }

    public List<TypeswitchClause> getClauses() {
        return m_typeswitchClauses;
    }

    public void getFreeVariables(Set<Variable> acc) {
        super.getFreeVariables(acc);
        // The variable is bound by this node, so it is removed after the base class collects the
        // free variables.
        acc.remove(m_variable);
    }

    public Expression copyImpl() {
        return copy(new Substitution());
    }

    public Expression copyImpl(Substitution subst) {
        // The old variable is mapped to its copy so that the copied clause bodies reference the
        // new variable.
        ForLetVariable var  = (ForLetVariable) m_variable.fullCopy(subst);
        subst.put(m_variable, var);

        List<TypeswitchClause> a = 
            new ArrayList<TypeswitchClause>(m_typeswitchClauses.size());
        for (TypeswitchClause clause : m_typeswitchClauses) {
            a.add(clause.copy(subst));
        }

        // The mapping is dropped afterwards, so it does not reach the rest of the caller's
        // substitution.
        subst.remove(m_variable);
        return new TypeswitchExpression(m_ctx, var, a);
    }

    public void replaceChild(Expression child, Expression newChild) {
        // The operand is stored inside the variable, so it is replaced through the variable. Each
        // clause is also offered the replacement, and matches are by identity.
        if (m_variable.getSequence() == child) {
            m_variable.setSequence(newChild);
        }
        for (TypeswitchClause clause : m_typeswitchClauses) {
            clause.replaceChild(child, newChild);
        }
    }

    public List<Expression> getChildren() {
        // Order is the operand first, then each clause expression in clause order. The clause
        // types are not children.
        List<Expression> a = new ArrayList<Expression>(m_typeswitchClauses.size()+1);
        a.add(m_variable.getSequence());
        for (TypeswitchClause clause : m_typeswitchClauses) {
            a.add(clause.getExpression());
        }
        return a;
    }

    protected XQueryType returnTypeNoCache(boolean optimistic) {
        // With clauses returning xs:integer and xs:string, the result is the alternative of the
        // two types.
        List<XQueryType> typeList = new ArrayList<XQueryType>(m_typeswitchClauses.size());
        for (TypeswitchClause clause : m_typeswitchClauses) {
            typeList.add(clause.getExpression().returnType(optimistic));
        }
        return XQueryType.alternateOf(typeList);
    }

    protected XQueryType typeCheckNoCache(boolean optimistic, boolean forInline)
            throws XQueryException {
        // The operand is checked only for its errors; its type is discarded, and the result comes
        // from returnType.
        m_variable.getSequence().typeCheck(optimistic, forInline);
        for (TypeswitchClause clause : m_typeswitchClauses) {
            clause.getExpression().typeCheck(optimistic, forInline);
        }
        return returnType(optimistic);
    }

    protected ExpressionCategory getCategoryNoCache() {
        final LanguageProfile lp = m_ctx.getLanguageProfile();
        switch (lp) {
            case XPATH:
            case XQUERY:
                // Plain XPath and XQuery have no update categories, so the node is always SIMPLE.
                return ExpressionCategory.SIMPLE;
            case UPDATE_FACILITY:
                // Debug-only assertions; a violation becomes an internal exception rather than a
                // user error.
                if (XQRL.DEBUG_CATEGORY_INFERENCE) {
                    try {
                        ExpressionCategory.assertNoCategory(m_variable.getSequence().getCategory(), ExpressionCategory.S_UPDATING);
                        final EnumSet<ExpressionCategory> clauseCategory = getTypeswitchClauseCategory();
                        if (clauseCategory.contains(ExpressionCategory.UPDATING)) {
                            ExpressionCategory.assertCategory(clauseCategory, ExpressionCategory.S_UPDATING_VACUOUS);
                        }
                    } catch (ExpressionCategory.InvalidCategoryException ex) {
                        throw ex.asInternalException(getSourceLocation());
                    }
                }
                // The first UPDATING clause decides at once. The result is VACUOUS only if every
                // clause is vacuous: {VACUOUS, VACUOUS} gives VACUOUS, while {VACUOUS, SIMPLE}
                // gives SIMPLE. The operand is not consulted on this path.
                boolean seenVacuous = true;
                for (TypeswitchClause clause : m_typeswitchClauses) {
                    final ExpressionCategory c = clause.getExpression().getCategory();
                    switch (c) {
                        case UPDATING:
                            return ExpressionCategory.UPDATING;
                        case VACUOUS:
                            break;
                        default:
                            seenVacuous = false;
                    }
                }
                return seenVacuous ? ExpressionCategory.VACUOUS : ExpressionCategory.SIMPLE;
            case SCRIPTING_EXTENSION:
                if (XQRL.DEBUG_CATEGORY_INFERENCE) {
                    try {
                        final EnumSet<ExpressionCategory> clauseCategory = getTypeswitchClauseCategory();
                        clauseCategory.add(m_variable.getSequence().getCategory());
                        ExpressionCategory.assertCategoryAlt(clauseCategory, ExpressionCategory.S_SIMPLE_UPDATING, ExpressionCategory.S_SIMPLE_SEQUENTIAL);
                    } catch (ExpressionCategory.InvalidCategoryException ex) {
                        throw ex.asInternalException(getSourceLocation());
                    }
                }
                // The operand is checked first, then each clause, and the first UPDATING or
                // SEQUENTIAL category wins. Every other category falls through to SIMPLE.
                switch (m_variable.getSequence().getCategory()) {
                    case UPDATING: return ExpressionCategory.UPDATING;
                    case SEQUENTIAL: return ExpressionCategory.SEQUENTIAL;
                }
                for (TypeswitchClause clause : m_typeswitchClauses) {
                    final ExpressionCategory c =
                        clause.getExpression().getCategory();
                    switch (c) {
                        case UPDATING: return ExpressionCategory.UPDATING;
                        case SEQUENTIAL: return ExpressionCategory.SEQUENTIAL;
                    }
                }
                return ExpressionCategory.SIMPLE;
            default:
                // The exception message is the name of the unhandled profile.
                throw new IllegalStateException(String.valueOf(lp));
        }
    }

    protected ExpressionCategory categoryCheckNoCache() throws XQueryException {
        // The operand and every clause are category-checked before the profile switch, so errors
        // inside them are raised under every profile.
        final ExpressionCategory mc = m_variable.getSequence().categoryCheck();
        final EnumSet<ExpressionCategory> clauseCategory = checkTypeswitchClauseCategory();
        final LanguageProfile lp = m_ctx.getLanguageProfile();
        switch (lp) {
            case XPATH:
            case XQUERY:
                return ExpressionCategory.SIMPLE;
            case UPDATE_FACILITY:
                try {
                    // Under the update facility the operand may not be updating, or XUST0001 is
                    // raised.
                    ExpressionCategory.assertNoCategory(mc, ExpressionCategory.S_UPDATING);
                } catch (ExpressionCategory.InvalidCategoryException ex) {
                    throw XQueryUpdateException.XUST0001.create(getSourceLocation());
                }
                // Once any clause is updating, the clause set is checked against
                // S_UPDATING_VACUOUS. A failure is reported as XUST0001.
                if (clauseCategory.contains(ExpressionCategory.UPDATING)) {
                    try {
                        ExpressionCategory.assertCategory(clauseCategory, ExpressionCategory.S_UPDATING_VACUOUS);
                    } catch (ExpressionCategory.InvalidCategoryException ex) {
                        throw XQueryUpdateException.XUST0001.create(getSourceLocation());
                    }
                    return ExpressionCategory.UPDATING;
                }
                // VACUOUS only when it is the sole clause category; {VACUOUS, SIMPLE} has size 2
                // and yields SIMPLE.
                if (clauseCategory.size() == 1 && clauseCategory.contains(ExpressionCategory.VACUOUS)) {
                    return ExpressionCategory.VACUOUS;
                }
                return ExpressionCategory.SIMPLE;
            case SCRIPTING_EXTENSION:
                // Scripting: the operand category joins the clause categories, assertNotMixed
                // returns the resulting category, and a failure is mapped to SXST0002.
                final EnumSet<ExpressionCategory> combinedCategory =
                    EnumSet.noneOf(ExpressionCategory.class);
                combinedCategory.addAll(clauseCategory);
                combinedCategory.add(mc);
                try {
                    return ExpressionCategory.assertNotMixed(combinedCategory);
                } catch (ExpressionCategory.InvalidCategoryException ex) {
                    throw XQueryScriptingException.SXST0002.create(getSourceLocation());
                }
            default:
                throw new IllegalStateException(String.valueOf(lp));
        }
    }

    /**
     * Unchecked counterpart of checkTypeswitchClauseCategory, used by getCategoryNoCache's debug
     * assertions.
     */
    private EnumSet<ExpressionCategory> getTypeswitchClauseCategory() {
        final EnumSet<ExpressionCategory> result =
            EnumSet.noneOf(ExpressionCategory.class);
        for (TypeswitchClause clause : m_typeswitchClauses) {
            result.add(clause.getExpression().getCategory());
        }
        return result;
    }

    /**
     * Calls categoryCheck on each clause, so any clause's error propagates from here.
     */
    private EnumSet<ExpressionCategory> checkTypeswitchClauseCategory() throws XQueryException {
        final EnumSet<ExpressionCategory> result =
            EnumSet.noneOf(ExpressionCategory.class);
        for (TypeswitchClause clause : m_typeswitchClauses) {
            result.add(clause.getExpression().categoryCheck());
        }
        return result;
    }

    protected TokenIterator codeGenImpl(CodeGenData cgd) {
        // This node has no iterator form and is generated only through instructionGenImpl.
        throw new UnsupportedOperationException();
    }

    protected void instructionGenImpl(InstructionGenData igd, MutableVariable var)
            throws XQueryException {
        // evaluate the input sequence into a mutable variable
        final MutableVariable var2 = igd.newMutableVariable(m_ctx);
        m_variable.getSequence().instructionGen(igd, var2);

        // this mapping maps from logical variable to mutable variable
        final Substitution v2v = new Substitution();
        v2v.put(m_variable, var2);

        final Label theEnd = igd.newLabel();
        // Each clause emits: If (not instance of its type) jump to its end label, then the body
        // writing into var, then Goto theEnd, then its end label. With clauses A and B this gives:
        // If not A goto L1; bodyA; goto End; L1: If not B goto End; bodyB; goto End; End. If no
        // clause matches, nothing is written to var.
        for (Iterator<TypeswitchClause> itr = m_typeswitchClauses.iterator();
             itr.hasNext();) {
            final TypeswitchClause tc = itr.next();
            final boolean isNotLast = itr.hasNext();
            // The last clause has no label of its own; when its test fails, it jumps straight to
            // theEnd.
            final Label thisClauseEnd = isNotLast ? igd.newLabel() : theEnd;
            final Expression expr = new InstanceOfExpression(m_ctx, var2.createRef(m_ctx),
                                                             tc.getType());
            final ExpressionHandle eh = new ExpressionHandle(
                new FirstOrderExpression(m_ctx, BaseContextOperators.NOT,
                                         CollectionTools.newList(expr)));
            igd.addInstruction(new If(eh, thisClauseEnd));
            // A copy is generated, so the stored tree is left unchanged and the body reads var2
            // instead of the logical variable.
            tc.getExpression().copy(v2v).instructionGen(igd, var);
            igd.addInstruction(new Goto(theEnd));
            // theEnd is set once after the loop, so the last clause does not set a label here.
            if (isNotLast) {
                igd.addInstruction(new SetLabel(thisClauseEnd));
            }
        }

        igd.addInstruction(new SetLabel(theEnd));
    }

    public void accept(ExpressionVisitor v) {
        v.visitTypeswitchExpression(this);
    }

    public void toString(StringBuilder sb, int level) {
        sb.append(StringTools.indent(level));
        sb.append("typeswitch (\n");
        m_variable.getSequence().toString(sb, level+1);
        sb.append("\n");
        sb.append(StringTools.indent(level));
        // Prints the operand, then ") as" and the variable, then one case block per clause.
        sb.append(") as ").append(m_variable).append(" {\n");
        for (TypeswitchClause clause : m_typeswitchClauses) {
            sb.append(StringTools.indent(level+1)).append("case:\n");
            clause.toString(sb, level+1);
        }
        sb.append("\n");
        sb.append(StringTools.indent(level));
        sb.append("}");
    }

    public void draw(Grapher g) {
        String id = getExprName();
        g.node(id);
        g.attribute(id, "variable", m_variable.toString());
        // The input edge points to the operand, and each clause edge is labelled with that
        // clause's type.
        g.edge(id, m_variable.getSequence().getExprName(), "input", "");
        for (TypeswitchClause clause : m_typeswitchClauses) {
            g.edge(id, clause.getExpression().getExprName(),
                   clause.getType().toString(), "");
            clause.getExpression().draw(g);
        }
    }

    /**
     * The constructor checks only the type, so a clause can exist without an expression until
     * setExpression fills it in, as setDefaultReturn does for the last clause.
     */
    public final static class TypeswitchClause extends TreeNode {
        private Expression m_expr;
        private final XQueryType m_type;

        public TypeswitchClause(XQueryType type, Expression e) {
            if (type == null) {
                throw new IllegalArgumentException();
            }
            m_type = type;
            m_expr = e;
        }

        public TreeNodeKind getTreeNodeKind() {
            return TreeNodeKind.CLAUSE;
        }

        public XQueryType getType() {
            return m_type;
        }

        public Expression getExpression() {
            return m_expr;
        }

        protected TypeswitchClause copy(Substitution subst) {
            // The type is kept as the same reference, and the expression is copied through the
            // substitution.
            return new TypeswitchClause(m_type, m_expr.copy(subst));
        }

        protected void replaceChild(Expression child, Expression newChild) {
            // Replaces by identity only; any other expression leaves the clause unchanged.
            if (m_expr == child) {
                m_expr = newChild;
            }
        }

        protected void toString(StringBuilder sb, int level) {
            sb.append(StringTools.indent(level)).append(m_type).append(" ->\n");
            sb.append(StringTools.indent(level)).append("return\n");
            m_expr.toString(sb, level+1);
        }

        protected void setExpression(Expression expr) {
            m_expr = expr;
        }
    }
}
