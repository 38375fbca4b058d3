package oracle.xml.xquery.runtime.datetime;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * The functions that take one component of a date, time, dateTime or duration value: the
 * argument must be empty (giving the empty sequence) or one value of the token kind given to
 * the constructor, whose component extract computes.
 */
public abstract class ExtractionIterator extends FunctionIterator {

    /**
     * The only token kind accepted; any other kind reaches reportUserError.
     */
    private final short m_kind;

    protected ExtractionIterator(Context context, Context staticContext, TokenIterator[] subIters,
            short kind) {
        super(context, staticContext, subIters);
        m_kind = kind;
    }

    /**
     * The component of token, a value of the kind given to the constructor.
     */
    protected abstract Token extract(Token token) throws XQueryException;

    protected Token execute() throws XQueryException {
        Token token = m_subIters[0].next();
        if (token == null) {
            return null;
        }
        // The error names the token's type QName, or its kind name when it has none.
        if (token.getKind() != m_kind) {
            reportUserError(XQueryTypeException.BAD_TYPE, token.getTypeQName() == null
                    ? Token.Kind.toString(token.getKind())
                    : token.getTypeQName().canonicalString());
        }
        // Subclasses cast token to the token class that matches m_kind.
        return extract(token);
    }
}
