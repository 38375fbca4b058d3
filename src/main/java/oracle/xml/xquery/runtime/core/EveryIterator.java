package oracle.xml.xquery.runtime.core;

import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * every $v in seq satisfies cond: false as soon as cond fails for one binding of $v, true when
 * it holds for all (an empty seq included).
 */
public class EveryIterator extends SomeIterator {

    public EveryIterator(Context context, Context staticContext, TokenIterator cond,
            RTVariableBinder binder) {
        super(context, staticContext, cond, binder);
    }

    /**
     * The outcome of cond that settles the answer early. The first binding for which cond is false
     * gives false; if no binding does, even with an empty seq, the answer is true.
     */
    protected boolean decisive() {
        return false;
    }

    public TokenIterator clone(CloningContext ctx) throws CloneNotSupportedException {
        EveryIterator clone = new EveryIterator(ctx.getContext(), m_staticContext,
                ctx.getCloneFor(m_cond), m_binder.clone(ctx));
        clone.setTokenFactory(ctx.getCloneFor(m_tokenFactory));
        clone.setFrom(this);
        return clone;
    }
}
