/*
 * Compiler node for the update-facility replace expression, covering both the node form and the
 * value-of form through a boolean fixed at construction. The target and the replacement are its
 * two children and can be swapped during rewrites. Type checking tests the target and, for the
 * node form only, whether the replacement's kind suits the target's kind. Code generation then
 * wraps both children's iterators, together with the flag, in a ReplaceIterator. Copies keep the
 * flag and copy both children.
 */
package oracle.xml.xquery.compiler;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryUpdateException;
import oracle.xml.xquery.runtime.xquf.ReplaceIterator;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * XQUF "replace [value of] node target with with": replaces the target node by the nodes of
 * the with expression, or (value of) its value by the string value of the with expression.
 */
public class ReplaceExpression extends BasicUpdatingExpression
{
    private Expression m_target;
    private Expression m_with;
    private final boolean m_valueOf;

    public ReplaceExpression(Context ctx, Expression target, Expression with, boolean valueOf)
    {
        super(ctx, Kind.REPLACE);
        // Both operands are required, so no later method checks them for null.
        if (target == null || with == null) throw new IllegalArgumentException();
        m_target = target;
        m_with = with;
        // The flag is final: rewrites can swap children but can never turn a node replacement into
        // a value replacement or back.
        m_valueOf = valueOf;
    }

    @Override
    public Expression getTarget()
    {
        return m_target;
    }

    public Expression getWith()
    {
        return m_with;
    }

    public boolean isValueOf()
    {
        return m_valueOf;
    }

    @Override
    public List<Expression> getChildren()
    {
        // The order is target, then replacement, in a new list on each call.
        List<Expression> kids = new ArrayList<Expression>(2);
        kids.add(m_target);
        kids.add(m_with);
        return kids;
    }

    @Override
    public void replaceChild(Expression oldChild, Expression newChild)
    {
        // The tests compare by identity and run independently; an oldChild that is neither field
        // changes nothing.
        if (m_target == oldChild)
            m_target = newChild;
        if (m_with == oldChild)
            m_with = newChild;
    }

    @Override
    protected Expression copyImpl()
    {
        return new ReplaceExpression(m_ctx, m_target.copy(), m_with.copy(), m_valueOf);
    }

    @Override
    protected Expression copyImpl(Substitution subst)
    {
        return new ReplaceExpression(m_ctx, m_target.copy(subst), m_with.copy(subst), m_valueOf);
    }

    /**
     * The target must be at most one node (XUTY0008); for a node replacement, not a document,
     * and the replacement of an attribute attributes only (XUTY0011), of another node no
     * attributes (XUTY0010).
     */
    @Override
    protected XQueryType typeCheckNoCache(boolean structural, boolean nodesMatterOnly) throws XQueryException
    {
        XQueryType targetType = m_target.typeCheck(structural, nodesMatterOnly);
        // The replacement's type is computed even in the value-of form, where it is never tested,
        // so its whole subtree is still type-checked.
        XQueryType withType = m_with.typeCheck(structural, nodesMatterOnly);
        if (!nodesMatterOnly) {
            // XUTY0008 comes first: a target that may be more than one item, or a non-node, fails
            // before the form-specific rules are reached.
            if (!targetType.isSubtypeOf(XQueryType.NODE_QUES))
                throw XQueryUpdateException.XUTY0008.create(getSourceLocation());
            // The value-of form needs only the check above; the kind rules below apply to node
            // replacement alone.
            if (!m_valueOf) {
                // The branches are tried in order, so a target of at most one attribute takes this
                // rule. For example, an attribute() target with an element() replacement fails
                // XUTY0011, because an element is not zero or more attributes.
                if (targetType.isSubtypeOf(XQueryType.ANYATTRIBUTE_QUES)) {
                    if (!withType.isSubtypeOf(XQueryType.ANYATTRIBUTE_STAR))
                        throw XQueryUpdateException.XUTY0011.create(getSourceLocation());
                } else if (targetType.isSubtypeOf(XQueryType.ANYELEMENT_TEXT_COMMENT_PI_QUES)) {
                    // For an element, text, comment or processing-instruction target, a
                    // replacement whose type does not fit ANYELEMENT_CONTENT_NODES fails with
                    // XUTY0010.
                    if (!withType.isSubtypeOf(XQueryType.ANYELEMENT_CONTENT_NODES))
                        throw XQueryUpdateException.XUTY0010.create(getSourceLocation());
                } else if (targetType.isSubtypeOf(XQueryType.DOCUMENT_QUES)) {
                    // A target of at most one document node reports XUTY0008 here too. A target
                    // type that matches none of the three branches, such as a general node?,
                    // passes with no kind check.
                    throw XQueryUpdateException.XUTY0008.create(getSourceLocation());
                }
            }
        }
        return returnType(structural);
    }

    @Override
    protected TokenIterator codeGenImpl(CodeGenData data) throws XQueryException
    {
        Context ctx = data.getContext();
        // The target is generated before the replacement, matching the argument order of
        // ReplaceIterator.
        TokenIterator target = m_target.codeGenCommonImpl(data);
        TokenIterator with = m_with.codeGenCommonImpl(data);
        // The runtime iterator also gets the valueOf flag, so one iterator class serves both
        // forms.
        ReplaceIterator it = new ReplaceIterator(ctx, m_ctx, target, with, m_valueOf);
        it.setName(CompilerTools.newName(ctx, "ReplaceIterator"));
        it.setSourceLocation(getSourceLocation());
        return it;
    }

    @Override
    public void accept(ExpressionVisitor visitor)
    {
        visitor.visitReplaceExpression(this);
    }

    @Override
    public void toString(StringBuilder sb, int depth)
    {
        // The header text shows which form this node is. The children are printed one level
        // deeper, with no trailing newline.
        sb.append(StringTools.indent(depth)).append(m_valueOf ? "replace value of (\n" : "replace (\n");
        m_target.toString(sb, depth + 1);
        sb.append("\n").append(StringTools.indent(depth)).append(") with (\n");
        m_with.toString(sb, depth + 1);
        sb.append("\n").append(StringTools.indent(depth)).append(")");
    }
}
