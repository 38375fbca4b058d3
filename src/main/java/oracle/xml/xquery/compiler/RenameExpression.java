/*
 * Compiler node for the update-facility rename expression. It holds a target expression and a name
 * expression and exposes them as its two children, so tree rewrites can swap either one. Type
 * checking tests the target's static type. Code generation turns both children into iterators that
 * feed one RenameIterator. Copies rebuild the node from copies of both children under the same
 * context.
 */
package oracle.xml.xquery.compiler;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryUpdateException;
import oracle.xml.xquery.runtime.xquf.RenameIterator;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * XQUF "rename node target as name": a rename primitive for the target node (an element,
 * attribute or processing instruction) with the new name.
 */
public class RenameExpression extends BasicUpdatingExpression
{
    private Expression m_target;
    private Expression m_name;

    public RenameExpression(Context ctx, Expression target, Expression name)
    {
        super(ctx, Kind.RENAME);
        // Both operands are required: a null target or name fails here, so no later method checks
        // them for null.
        if (target == null || name == null) throw new IllegalArgumentException();
        m_target = target;
        m_name = name;
    }

    @Override
    public Expression getTarget()
    {
        return m_target;
    }

    /** The expression giving the new name. */
    public Expression getName()
    {
        return m_name;
    }

    @Override
    public List<Expression> getChildren()
    {
        // The order is target, then name. A new list is built on each call, so a caller that
        // changes it does not change this node; children are swapped only through replaceChild.
        List<Expression> kids = new ArrayList<Expression>(2);
        kids.add(m_target);
        kids.add(m_name);
        return kids;
    }

    @Override
    public void replaceChild(Expression oldChild, Expression newChild)
    {
        // The two tests are independent and compare by identity. If one object were both target
        // and name, both fields would get newChild; an oldChild that is neither leaves the node
        // unchanged.
        if (m_target == oldChild)
            m_target = newChild;
        if (m_name == oldChild)
            m_name = newChild;
    }

    @Override
    protected Expression copyImpl()
    {
        return new RenameExpression(m_ctx, m_target.copy(), m_name.copy());
    }

    @Override
    protected Expression copyImpl(Substitution subst)
    {
        // Both children are copied under the same substitution, so its variable mappings apply
        // inside target and name alike.
        return new RenameExpression(m_ctx, m_target.copy(subst), m_name.copy(subst));
    }

    /** The target must be at most one element, attribute or processing instruction (XUTY0012). */
    @Override
    protected XQueryType typeCheckNoCache(boolean structural, boolean nodesMatterOnly) throws XQueryException
    {
        XQueryType targetType = m_target.typeCheck(structural, nodesMatterOnly);
        // The name is type-checked so that its subtree is checked, but its resulting type is
        // discarded and not tested here.
        m_name.typeCheck(structural, nodesMatterOnly);
        // With nodesMatterOnly set, the XUTY0012 test is skipped. Otherwise a target typed, for
        // example, as one text node or as a sequence of elements is not a subtype of at most one
        // element, attribute or processing instruction, and it fails.
        if (!nodesMatterOnly && !targetType.isSubtypeOf(XQueryType.ANYELEMENT_ATTRIBUTE_PI_QUES))
            throw XQueryUpdateException.XUTY0012.create(getSourceLocation());
        return returnType(structural);
    }

    @Override
    protected TokenIterator codeGenImpl(CodeGenData data) throws XQueryException
    {
        Context ctx = data.getContext();
        // The target is generated before the name, and the two iterators are passed to
        // RenameIterator in that order.
        TokenIterator target = m_target.codeGenCommonImpl(data);
        TokenIterator name = m_name.codeGenCommonImpl(data);
        // The generation context and this node's own context are both handed to the runtime
        // iterator.
        RenameIterator it = new RenameIterator(ctx, m_ctx, target, name);
        it.setName(CompilerTools.newName(ctx, "RenameIterator"));
        it.setSourceLocation(getSourceLocation());
        return it;
    }

    @Override
    public void accept(ExpressionVisitor visitor)
    {
        visitor.visitRenameExpression(this);
    }

    @Override
    public void toString(StringBuilder sb, int depth)
    {
        // Prints "rename ( target ) as ( name )" with each child one indent level deeper and no
        // trailing newline.
        sb.append(StringTools.indent(depth)).append("rename (\n");
        m_target.toString(sb, depth + 1);
        sb.append("\n").append(StringTools.indent(depth)).append(") as (\n");
        m_name.toString(sb, depth + 1);
        sb.append("\n").append(StringTools.indent(depth)).append(")");
    }
}
