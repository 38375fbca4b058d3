/*
 * Represents a join executed through an index: INDEX_IMPL is passed to the superclass together
 * with a list of equality pairs that link left-side and right-side expressions. The pair
 * expressions are exposed flat through getSecondOrderFunctions and, between the two input
 * sequences and the return expression, through getChildren. Copying creates fresh join variables
 * and rebinds the pairs and the return expression to them. Code generation builds iterators for
 * both inputs and hands the pairs to codeGenIndex. Type checking is not supported on this node.
 */
package oracle.xml.xquery.compiler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class IndexJoinExpression extends JoinExpression
{
    /**
     * Held by reference, not copied; setJoinEqConditions replaces the whole list.
     */
    private List<IndexJoinPair> m_joinEqConditions;

    public IndexJoinExpression(Context ctx,
            ForLetVariable left,
            ForLetVariable right,
            List<IndexJoinPair> eqConditions, 
            Expression return_expr,
            byte joinKind,
            byte optimizerHint)

    {
        super(ctx,left,right,return_expr,joinKind,
                JoinExpression.INDEX_IMPL /* index join */,optimizerHint);
        m_joinEqConditions = eqConditions;
    }

    public List getJoinEqConditions()
    {
        return m_joinEqConditions;
    }

    public void setJoinEqConditions(List<IndexJoinPair> joinEqConditions) 
    {
        m_joinEqConditions = joinEqConditions;
    }

    public List<Expression> getSecondOrderFunctions()
    {
        // Two entries per pair, in order left then right; for two pairs the result is [l1, r1, l2,
        // r2].
        List<Expression> ret = new ArrayList<Expression>(
                m_joinEqConditions.size()*2);
        Iterator<IndexJoinPair> iter = m_joinEqConditions.iterator();
        while (iter.hasNext())
        {
            IndexJoinPair pair = iter.next();
            ret.add(pair.m_left);
            ret.add(pair.m_right);
        }
        return ret;
    }

    protected Expression copyImpl(Substitution subst)
    {
        // The inner substitution starts with every outer mapping, then maps the old left and right
        // variables to fresh copies, so the pairs and the return expression refer to the new
        // variables. The variables themselves are copied with the outer substitution only.
        Substitution innerSubst = new Substitution();
        innerSubst.putAll(subst);
        ForLetVariable fl_var = (ForLetVariable)m_left.fullCopy(subst);
        innerSubst.put(m_left,fl_var);
        ForLetVariable fl_var2 = (ForLetVariable)m_right.fullCopy(subst);
        innerSubst.put(m_right,fl_var2);

        List<IndexJoinPair> copy = new ArrayList<IndexJoinPair>(m_joinEqConditions.size());
        Iterator<IndexJoinPair> iter = m_joinEqConditions.iterator();
        while (iter.hasNext())
        {
            IndexJoinPair pair = iter.next();
            Expression left = pair.m_left.copy(innerSubst);
            Expression right = pair.m_right.copy(innerSubst);
            copy.add(new IndexJoinPair(left,right));
        }
        Expression cp_return = m_return.copy(innerSubst);
        // m_kind and m_blockedInputMode are passed back as the join kind and optimizer hint.
        return new IndexJoinExpression(m_ctx,fl_var,fl_var2,copy,cp_return,
                m_kind,m_blockedInputMode);
    }

    protected XQueryType typeCheckNoCache(boolean disregardFocus, boolean nodesMatterOnly)
    {
        // Always throws.
        throw new UnsupportedOperationException();
    }

    public List<Expression> getChildren()
    {
        List<Expression> sof = getSecondOrderFunctions();
        // The order is left sequence, right sequence, the flattened pair expressions, then the
        // return expression; for one pair that is [leftSeq, rightSeq, l1, r1, return]. A new list
        // is built on each call, so editing it does not change the node.
        List<Expression> ret = new ArrayList<Expression>(sof.size()+2);
        ret.add(m_left.getSequence());
        ret.add(m_right.getSequence());
        ret.addAll(sof);
        ret.add(m_return);
        return ret;
    }

    public void replaceChild(Expression tobeReplaced, Expression by)
    {
        // The superclass handles the children it owns; pair sides are then compared by identity
        // and each matching side is swapped in place.
        super.replaceChild(tobeReplaced,by);
        Iterator<IndexJoinPair> iter = m_joinEqConditions.iterator();
        while (iter.hasNext())
        {
            IndexJoinPair ijp = iter.next();
            if (ijp.m_left == tobeReplaced)
                ijp.m_left = by;
            if (ijp.m_right == tobeReplaced)
                ijp.m_right = by;
        }
    }
    protected TokenIterator codeGenImpl(CodeGenData codeGenData) throws XQueryException
    {
        TokenIterator iter0 = m_left.getSequence().codeGenCommonImpl(codeGenData);
        TokenIterator iter1 = m_right.getSequence().codeGenCommonImpl(codeGenData);
        // The left and right sequences are generated in that order, and the pair expressions go to
        // codeGenIndex unchanged.
        return codeGenIndex(codeGenData,iter0,iter1,m_joinEqConditions);
    }

    public void toString(StringBuilder sb, int depth)
    {
        String kindName = GeneralFLWGDORExpression.JoinClause.JoinKind.toString(m_kind);
        sb.append(StringTools.indent(depth)).append("join(").
                append(kindName).append(",").
                append("index").append(")\n");
        sb.append(StringTools.indent(depth)).append(m_left).append(":\n");
        m_left.getSequence().toString(sb,depth+1);
        sb.append("\n");

        sb.append(StringTools.indent(depth)).append(m_right).append(":\n");
        m_right.getSequence().toString(sb,depth+1);
        sb.append("\n");

        sb.append(StringTools.indent(depth)).append("on:\n");
        // Each pair prints as its left side, "eq", then its right side, with another "eq" line
        // between consecutive pairs.
        Iterator<IndexJoinPair> iter = m_joinEqConditions.iterator();
        while (iter.hasNext())
        {
            IndexJoinPair pair = iter.next();
            pair.m_left.toString(sb,depth+1);
            sb.append('\n');
            sb.append(StringTools.indent(depth)).append("eq\n");
            pair.m_right.toString(sb,depth+1);
            sb.append('\n');
            if (iter.hasNext()) sb.append(StringTools.indent(depth)).append("eq\n");
        }
        sb.append(StringTools.indent(depth)).append("return:\n");
        m_return.toString(sb,depth+1);
        sb.append("\n");
    }

    /**
     * The fields are public and mutable so that replaceChild can swap either side in place.
     */
    public static class IndexJoinPair
    {
        public Expression m_left;
        public Expression m_right;
        public IndexJoinPair(Expression left,Expression right)
        {
            m_left = left;
            m_right = right;
        }
    }
}
