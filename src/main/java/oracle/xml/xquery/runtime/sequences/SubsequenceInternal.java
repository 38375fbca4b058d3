package oracle.xml.xquery.runtime.sequences;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * The internal subsequence with four arguments (sequence, start, length, start + length), as
 * the optimizer makes it from fn:subsequence#3: the first three give the subsequence, which a
 * Subsequence over them computes; the end position is not needed and is not read.
 */
public class SubsequenceInternal extends FirstOrderIterator {

    public SubsequenceInternal(Context context, Context sctx, TokenIterator[] iters) {
        // Only the first three arguments reach Subsequence; with three or fewer, the array is
        // passed as it is.
        super(context, sctx, new TokenIterator[] {
            new Subsequence(context, sctx, iters.length > 3
                ? new TokenIterator[] { iters[0], iters[1], iters[2] } : iters) });
    }

    public void setTokenFactory(TokenFactory tf) {
        super.setTokenFactory(tf);
        ((Subsequence) m_subIters[0]).setTokenFactory(tf);
    }

    protected Token fetchNext() throws XQueryException {
        return m_subIters[0].next();
    }

    /**
     * The clone computes the clone of the subsequence over the clones of its arguments.
     */
    public TokenIterator clone(CloningContext ctx) throws CloneNotSupportedException {
        // The arguments are taken from the inner Subsequence, so the clone is built over three of
        // them only.
        TokenIterator[] args = ((FirstOrderIterator) m_subIters[0]).getSubIterators();
        SubsequenceInternal clone = new SubsequenceInternal(ctx.getContext(), m_staticContext,
                                                            ctx.getCloneFor(args));
        clone.setTokenFactory(ctx.getCloneFor(m_tokenFactory));
        clone.setFrom(this);
        return clone;
    }
}
