/*
 * Represents an insert as a compiler node whose source sits at index 0 and target at index 1 of a
 * child list, together with the chosen insert position. Type checking checks both operands and
 * then applies one of two rule sets, depending on whether the position is INTO-style or
 * BEFORE/AFTER. These rules raise XUTY errors and are skipped entirely when only nodes matter.
 * Code generation builds an InsertIterator from the source and target iterators and passes the
 * position through to the runtime.
 */
package oracle.xml.xquery.compiler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryUpdateException;
import oracle.xml.xquery.runtime.xquf.InsertIterator;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * XQUF insert expression.
 */
public class InsertExpression extends BasicUpdatingExpression
{
    /**
     * The three INTO variants share one type rule, and AFTER and BEFORE share the other.
     */
    public enum TargetChoice
    {
        INTO,
        INTO_AS_FIRST,
        INTO_AS_LAST,
        AFTER,
        BEFORE
    }

    /**
     * Two slots, [source, target]; getChildren returns this live list.
     */
    private final List<Expression> m_children;
    private final TargetChoice m_targetChoice;

    public InsertExpression(Context ctx, Expression source, Expression target, TargetChoice targetChoice)
    {
        super(ctx, Kind.INSERT);
        m_targetChoice = targetChoice;
        // Neither operand is checked for null here.
        m_children = new CopyOnWriteArrayList<Expression>(new Expression[] { source, target });
    }

    public Expression getSource()
    {
        return m_children.get(0);
    }

    @Override
    public Expression getTarget()
    {
        return m_children.get(1);
    }

    public TargetChoice getTargetChoice()
    {
        return m_targetChoice;
    }

    @Override
    public List<Expression> getChildren()
    {
        return m_children;
    }

    @Override
    public void replaceChild(Expression tobeReplaced, Expression by)
    {
        // Both slots are tested independently, so an expression object serving as both source and
        // target is replaced in both.
        if (getSource() == tobeReplaced)
        {
            m_children.set(0,  by);
        }
        if (getTarget() == tobeReplaced)
        {
            m_children.set(1, by);
        }
    }

    @Override
    protected Expression copyImpl()
    {
        return new InsertExpression(m_ctx, getSource().copy(), getTarget().copy(), m_targetChoice);
    }

    @Override
    protected Expression copyImpl(Substitution subst)
    {
        return new InsertExpression(m_ctx, getSource().copy(subst), getTarget().copy(subst), m_targetChoice);
    }

    @Override
    public void accept(ExpressionVisitor visitor)
    {
        visitor.visitInsertExpression(this);
    }

    @Override
    public XQueryType typeCheckNoCache(boolean disregardFocus, boolean nodesMatterOnly) throws XQueryException
    {
        // Both operands are type-checked before the position decides which rules apply. The method
        // returns this node's returnType, not either operand's type.
        XQueryType sourceType = getSource().typeCheck(disregardFocus, nodesMatterOnly);
        XQueryType targetType = getTarget().typeCheck(disregardFocus, nodesMatterOnly);
        switch (m_targetChoice)
        {
        case INTO:
        case INTO_AS_FIRST:
        case INTO_AS_LAST:
            typeCheckInto(sourceType, targetType, nodesMatterOnly);
            break;
        case BEFORE:
        case AFTER:
            typeCheckBeforeAfter(sourceType, targetType, nodesMatterOnly);
            break;
        default:
            throw new IllegalStateException(String.valueOf(m_targetChoice));
        }
        return returnType(disregardFocus);
    }

    private void typeCheckInto(
        XQueryType sourceType,
        XQueryType targetType,
        boolean nodesMatterOnly)
        throws XQueryException
    {
        // When nodesMatterOnly is true, no insert-specific check is made at all.
        if (!nodesMatterOnly)
        {
            // An element-or-empty target needs source content nodes, otherwise XUTY0004. A
            // document-or-empty target needs elements, text, comments or PIs, otherwise XUTY0022.
            // Any other target type gives XUTY0005. The element test runs first, so a target whose
            // type fits both element-or-empty and document-or-empty follows the element rule.
            if (targetType.isSubtypeOf(XQueryType.ANYELEMENT_QUES))
            {
                if (!sourceType.isSubtypeOf(XQueryType.ANYELEMENT_CONTENT_NODES))
                {
                    XQueryException xqe = XQueryUpdateException.XUTY0004.create(getSourceLocation());
                    throw xqe;
                }
            }
            else if (targetType.isSubtypeOf(XQueryType.DOCUMENT_QUES))
            {
                if (!sourceType.isSubtypeOf(XQueryType.ANYELEMENT_TEXT_COMMENT_PI_STAR))
                {
                    XQueryException xqe = XQueryUpdateException.XUTY0022.create(getSourceLocation());
                    throw xqe;
                }
            }
            else
            {
                XQueryException xqe = XQueryUpdateException.XUTY0005.create(getSourceLocation());
                throw xqe;
            }
        }
    }

    private void typeCheckBeforeAfter(
        XQueryType sourceType,
        XQueryType targetType,
        boolean nodesMatterOnly)
        throws XQueryException
    {
        if (!nodesMatterOnly)
        {
            // The target must be an optional element, text, comment or PI, otherwise XUTY0006; the
            // source must then be content nodes, otherwise XUTY0004.
            if (targetType.isSubtypeOf(XQueryType.ANYELEMENT_TEXT_COMMENT_PI_QUES))
            {
                if (!sourceType.isSubtypeOf(XQueryType.ANYELEMENT_CONTENT_NODES))
                {
                    XQueryException xqe = XQueryUpdateException.XUTY0004.create(getSourceLocation());
                    throw xqe;
                }
            }
            else
            {
                XQueryException xqe = XQueryUpdateException.XUTY0006.create(getSourceLocation());
                throw xqe;
            }
        }
    }

    @Override
    protected TokenIterator codeGenImpl(CodeGenData codeGenData) throws XQueryException
    {
        // The source is generated before the target, and the iterator also receives m_targetChoice
        // so it knows where to insert.
        TokenIterator sourceIterator = getSource().codeGenCommonImpl(codeGenData);
        TokenIterator targetIterator = getTarget().codeGenCommonImpl(codeGenData);
        Context ctx = codeGenData.getContext();
        InsertIterator iterator = new InsertIterator(
            ctx, m_ctx, sourceIterator, m_targetChoice, targetIterator);
        iterator.setName(CompilerTools.newName(ctx, "InsertIterator"));
        iterator.setSourceLocation(getSourceLocation());
        return iterator;
    }

    @Override
    public void toString(StringBuilder sb, int depth)
    {
        // Prints "insert" with the position name, the source one level deeper, then "to target ("
        // with the target one level deeper.
        sb.append(StringTools.indent(depth)).append("insert " + m_targetChoice + " (\n"); 
        getSource().toString(sb, depth+1);
        sb.append("\n").append(StringTools.indent(depth)).append(")\n");
        sb.append(StringTools.indent(depth)).append("to target (\n");
        getTarget().toString(sb, depth+1);
        sb.append("\n").append(StringTools.indent(depth)).append(")");
    }
}
