package oracle.xml.xquery.runtime.core;

import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * fn:error([$code [, $description [, $object]]]): raises a dynamic error when it is read. The
 * error has the given code, err:FOER0000 when there is none (no argument, or the empty
 * sequence); the description, if given, is its message; the error object, if given, is
 * attached to it as a TokenBuffer of its items.
 */
public class ErrorIterator extends FirstOrderIterator {

    /**
     * A dynamic error whose code the query chose.
     */
    public static final class UserError extends XQueryDynamicException {
        private static final long serialVersionUID = 1L;

        UserError(QNameToken code, String description, XQuerySourceLocation location) {
            super(code, description, null, location);
        }

        protected XQueryException create(QNameToken qname, String message,
                                         XQuerySourceLocation location) {
            return new UserError(qname, message, location);
        }
    }

    public ErrorIterator(Context context, Context staticContext, TokenIterator[] subIters) {
        super(context, staticContext, subIters);
    }

    protected Token fetchNext() throws XQueryException {
        QNameToken code = m_subIters.length > 0 ? (QNameToken) m_subIters[0].next() : null;
        String description = null;
        if (m_subIters.length > 1) {
            description = ((StringToken) m_subIters[1].next()).getStringValue();
        }
        XQueryException error;
        if (code == null) {
            error = description == null
                ? XQueryDynamicException.UNIDENT_ERROR.create(m_sourceLoc)
                : new UserError(XQueryDynamicException.UNIDENT_ERROR.getQName(), description,
                                m_sourceLoc);
        } else {
            error = new UserError((QNameToken) code.materialize(),
                                  description != null ? description : "", m_sourceLoc);
        }
        if (m_subIters.length > 2) {
            TokenBuffer object = new TokenBuffer();
            object.addAll(m_subIters[2]);
            error.setAttachment(object);
        }
        throw error;
    }
}
