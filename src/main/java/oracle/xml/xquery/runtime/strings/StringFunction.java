package oracle.xml.xquery.runtime.strings;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.runtime.node.Data;
import oracle.xml.xquery.runtime.typing.StringCast;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * The fn:string function: the string value of an item. An atomic value is cast to xs:string;
 * an element or document gives the text it contains, whatever its type, and another node its
 * value, the values of a typed list joined by spaces. The empty sequence gives the empty string.
 */
public class StringFunction extends FunctionIterator {

    /**
     * The argument is read through fn:data set to give the string value of an element or document
     * rather than its typed value; an atomic value passes through.
     */
    public StringFunction(Context sf, Context cf, TokenIterator[] subs) {
        // The arguments are wrapped in fn:data here, so the caller passes the raw argument.
        super(sf, cf, new TokenIterator[] { new Data(sf, cf, subs) });
        ((Data) m_subIters[0]).setStringValue();
    }

    public void setTokenFactory(TokenFactory tf) {
        // The fn:data is built in the constructor, not by the caller, so it needs the factory
        // passed on here.
        super.setTokenFactory(tf);
        ((Data) m_subIters[0]).setTokenFactory(tf);
    }

    protected final void init() throws XQueryException {
        super.init();
        if (XQRL.DEBUG_RUNTIME)
            assertArity(1, 1);
    }

    protected final Token execute() throws XQueryException {
        Token t = m_subIters[0].next();
        if (t == null)
            return BasicTokenFactory.EMPTY_STRING;
        Token next = m_subIters[0].next();
        // A single item is cast directly. Several items, as from a typed list, are joined by
        // single spaces: 1, 2, 3 gives "1 2 3".
        if (next == null)
            return StringCast.doCast((AtomicToken) t.materialize());
        StringBuilder sb = new StringBuilder(stringOf(t));
        do {
            sb.append(' ').append(stringOf(next));
        } while ((next = m_subIters[0].next()) != null);
        return m_tokenFactory.createString(sb.toString());
    }

    private static String stringOf(Token t) {
        // Every item that fn:data yields is taken to be atomic and is cast to xs:string.
        return ((StringToken) StringCast.doCast((AtomicToken) t.materialize())).getStringValue();
    }

    /**
     * The clone reads the clone of the original argument, not of the fn:data around it.
     */
    public TokenIterator clone(CloningContext ctx) throws CloneNotSupportedException {
        // The clone wraps clones of fn:data's own arguments, since the constructor adds a new
        // fn:data around them.
        TokenIterator[] args = ((FirstOrderIterator) m_subIters[0]).getSubIterators();
        StringFunction clone = new StringFunction(ctx.getContext(), m_staticContext,
                                                  ctx.getCloneFor(args));
        clone.setTokenFactory(ctx.getCloneFor(m_tokenFactory));
        clone.setFrom(this);
        return clone;
    }
}
