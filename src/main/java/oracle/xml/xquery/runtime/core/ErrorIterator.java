package oracle.xml.xquery.runtime.core;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryUserException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * fn:error([$code [, $description [, $object]]]): raises a dynamic error when it is read. The
 * error has the given code, err:FOER0000 when there is none (no argument, or the empty
 * sequence); the description, if given, is its message; the error object, if given, is
 * stored with it.
 */
public class ErrorIterator extends FirstOrderIterator {

    public ErrorIterator(Context context, Context staticContext, TokenIterator[] subIters) {
        super(context, staticContext, subIters);
    }

    /**
     * Never returns a token: the first read raises the error. Only the first item of the code and
     * of the description is read; the error object, when given, is handed over as an unread
     * iterator.
     */
    protected Token fetchNext() throws XQueryException {
        // An empty code sequence reads as null, which the error reports as err:FOER0000.
        QNameToken code = m_subIters.length > 0 ? (QNameToken) m_subIters[0].next() : null;
        String description = null;
        if (m_subIters.length > 1) {
            description = ((StringToken) m_subIters[1].next()).getStringValue();
        }
        throw XQueryUserException.create(code == null ? null : (QNameToken) code.materialize(),
            description, m_subIters.length > 2 ? m_subIters[2] : null, m_staticContext, m_sourceLoc);
    }
}
