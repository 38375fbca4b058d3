/*
 * Emits the single boolean false, built through the token factory once one is set.
 */
package oracle.xml.xquery.runtime.logic;

import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class FalseIterator extends BooleanConstantIterator {

    public FalseIterator(Context ctx, Context exprCtx, TokenIterator[] subIters) {
        super(ctx, exprCtx, subIters);
    }

    public void setTokenFactory(TokenFactory tf) {
        super.setTokenFactory(tf);
        // Until this runs, m_value stays null and fetchNext returns null instead of false.
        m_value = m_tokenFactory.createBoolean(false);
    }
}
