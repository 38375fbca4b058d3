/*
 * Compiles an XQUF delete with the target expression as its single child. Type checking requires
 * the target to be a node sequence unless nodesMatterOnly is set. Code generation wraps the
 * target's iterator in a DeleteIterator. The node's own type comes from returnType in the base
 * class, and both copy methods deep-copy the target.
 */
package oracle.xml.xquery.compiler;

import java.util.Collections;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryUpdateException;
import oracle.xml.xquery.runtime.xquf.DeleteIterator;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * XQUF "delete nodes target": a delete primitive for every target node.
 */
public class DeleteExpression extends BasicUpdatingExpression
{
    private Expression m_target;

    public DeleteExpression(Context ctx, Expression target)
    {
        super(ctx, Kind.DELETE);
        // A target is required, so a null fails at construction.
        if (target == null) throw new IllegalArgumentException();
        m_target = target;
    }

    @Override
    public Expression getTarget()
    {
        return m_target;
    }

    @Override
    public List<Expression> getChildren()
    {
        return Collections.singletonList(m_target);
    }

    @Override
    public void replaceChild(Expression oldChild, Expression newChild)
    {
        // Replacement is by identity, and a non-matching oldChild leaves the node unchanged.
        if (m_target == oldChild)
            m_target = newChild;
    }

    @Override
    protected Expression copyImpl()
    {
        return new DeleteExpression(m_ctx, m_target.copy());
    }

    @Override
    protected Expression copyImpl(Substitution subst)
    {
        return new DeleteExpression(m_ctx, m_target.copy(subst));
    }

    /** The target must be a sequence of nodes (XUTY0007). */
    @Override
    protected XQueryType typeCheckNoCache(boolean structural, boolean nodesMatterOnly) throws XQueryException
    {
        // The target is checked first so that its own errors are raised before XUTY0007. For
        // example, a target typed element()* passes as a subtype of node()*, while xs:integer*
        // raises XUTY0007 at this node's source location.
        XQueryType targetType = m_target.typeCheck(structural, nodesMatterOnly);
        // When nodesMatterOnly is true, the node-sequence test is skipped entirely.
        if (!nodesMatterOnly && !targetType.isSubtypeOf(XQueryType.NODE_STAR))
            throw XQueryUpdateException.XUTY0007.create(getSourceLocation());
        // The returned type is this node's returnType, not the target's type.
        return returnType(structural);
    }

    @Override
    protected TokenIterator codeGenImpl(CodeGenData data) throws XQueryException
    {
        Context ctx = data.getContext();
        // The target iterator is generated inside the DeleteIterator's construction and becomes
        // its only input.
        DeleteIterator it = new DeleteIterator(ctx, m_ctx, m_target.codeGenCommonImpl(data));
        it.setName(CompilerTools.newName(ctx, "DeleteIterator"));
        it.setSourceLocation(getSourceLocation());
        return it;
    }

    @Override
    public void accept(ExpressionVisitor visitor)
    {
        visitor.visitDeleteExpression(this);
    }

    @Override
    public void toString(StringBuilder sb, int depth)
    {
        sb.append(StringTools.indent(depth)).append("delete (\n");
        m_target.toString(sb, depth + 1);
        sb.append("\n").append(StringTools.indent(depth)).append(")");
    }
}
