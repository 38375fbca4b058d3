/*
 * Models an XQuery treat-as node in the compiler tree: one child expression plus a target type,
 * with the target type reported as the static return type. Type checking visits the child first
 * and then answers with the target type alone. The node-order and duplicate queries try the
 * child's answer first and otherwise fall back to the inherited one. The node can be copied,
 * printed as an indented treat(...) block and drawn as a graph node with one edge to its child.
 */
package oracle.xml.xquery.compiler;

import java.util.Collections;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Represents the treat feature of the XQuery language: ExprSingle "treat as" SequenceType.
 */
public final class TreatExpression extends Expression {

    /**
     * Not final because replaceChild and setItem can swap the child after construction.
     */
    private Expression m_expr;
    private final XQueryType m_treatType;

    /**
     * TreatExpression constructor.
     * @param ctx The Context object.
     * @param expr The expression whose type is to be treated.
     * @param treatType The target treat type.
     */
    public TreatExpression(Context ctx, Expression expr, XQueryType treatType) {

        super(ctx, Expression.TREAT);

        // Both arguments are required, and the check runs before any field is set.
        if ((expr == null) || (treatType == null))
            throw new IllegalArgumentException();

        m_expr = expr;
        m_treatType = treatType;
    }

    public @Override Expression copyImpl() {

        // Only the child is deep-copied; the copy shares the same target type object.
        return new TreatExpression(m_ctx, m_expr.copy(), m_treatType);
    }

    public @Override Expression copyImpl(Substitution subst) {

        return new TreatExpression(m_ctx, m_expr.copy(subst), m_treatType);
    }

    public @Override void replaceChild(Expression child, Expression newChild) {

        // Compares by identity; a child not held by this node is ignored without error.
        if (m_expr == child)
            m_expr = newChild;
    }

    public @Override List<Expression> getChildren() {

        // The single-element list from Collections.singletonList cannot be modified by callers.
        return Collections.singletonList(m_expr);
    }

    public XQueryType getTreatAsType() {

        return m_treatType;
    }

    public Expression getItem() {

        return m_expr;
    }

    public void setItem(Expression e) {

        m_expr = e;
    }

    /**
     * Returns the same object as getTreatAsType.
     */
    public XQueryType getTreatType() {

        return m_treatType;
    }

    protected @Override XQueryType returnTypeNoCache(boolean useStructuralInfo) {

        // The result is the target type whatever the child's type or the structural flag is.
        return m_treatType;
    }

    protected @Override XQueryType typeCheckNoCache(boolean useStructuralInfo, boolean applyLD) throws XQueryException {
     
        // The child's type is computed for its checks and reported errors, but its value is
        // discarded.
        m_expr.typeCheck(useStructuralInfo, applyLD);
        return returnType(useStructuralInfo);
    }

    public @Override boolean returnsNodesOnSameLevel(TypeChecker tc) {

        if (m_expr.returnsNodesOnSameLevel(tc))
            return true;

        return super.returnsNodesOnSameLevel(tc);
    }

    public @Override int computeDescendantLevelOffset(Variable v) {

        return m_expr.computeDescendantLevelOffset(v);
    }

    public @Override boolean returnsDuplicateNodes(TypeChecker tc) {

        // If the child yields no duplicate nodes, neither does this node; otherwise the inherited
        // rule decides.
        if (!m_expr.returnsDuplicateNodes(tc))
            return false;

        return super.returnsDuplicateNodes(tc);
    }

    public @Override boolean returnsNodesInDocumentOrder(TypeChecker tc) {

        if (m_expr.returnsNodesInDocumentOrder(tc))
            return true;

        return super.returnsNodesInDocumentOrder(tc);
    }    

    protected @Override TokenIterator codeGenImpl(CodeGenData optData) {
        
        throw new UnsupportedOperationException();
    }

    public @Override void accept(ExpressionVisitor v) {

        v.visitTreatExpression(this);
    }

    public @Override void toString(StringBuilder sb, int level) {

        // For a child c at level 0 this prints "treat(", then c indented one level, then ",", the
        // type on its own indented line, and a closing ")".
        sb.append(StringTools.indent(level)).append("treat(\n");
        m_expr.toString(sb, level+1);
        sb.append(",\n").append(StringTools.indent(level+1)).append(m_treatType.toString());
        sb.append("\n").append(StringTools.indent(level)).append(")");
    }

    public @Override void draw(Grapher g) {

        String myname = getExprName();

        g.node(myname);
        g.attribute(myname, "type", m_treatType.toString());

        // The edge from this node to the child carries empty labels; the child draws its own
        // subtree afterwards.
        g.edge(myname, m_expr.getExprName(), "", "");
        m_expr.draw(g);
    }
}
