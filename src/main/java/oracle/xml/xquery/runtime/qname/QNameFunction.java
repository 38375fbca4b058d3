package oracle.xml.xquery.runtime.qname;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

import org.apache.xmlbeans.impl.common.XMLChar;

/**
 * fn:QName($paramURI as xs:string?, $paramQName as xs:string) as xs:QName: the QName of the
 * namespace URI (none for the empty sequence or the zero-length string) and the lexical QName,
 * whose prefix is kept. A string that is not a lexical QName, or a prefix without a namespace
 * URI, raises FOCA0002.
 */
public final class QNameFunction extends FunctionIterator
{
    public QNameFunction(Context context, Context staticContext, TokenIterator[] subIters)
    {
        super(context, staticContext, subIters);
    }

    protected void init() throws XQueryException
    {
        super.init();
        if (XQRL.DEBUG_RUNTIME) assertArity(2, 2);
    }

    protected Token execute() throws XQueryException
    {
        Token u = m_subIters[0].next();
        // An empty sequence reads as the zero-length string, so both mean no namespace.
        String uri = (u == null) ? "" : ((StringToken)u).getStringValue();
        String lexical = ((StringToken)m_subIters[1].next()).getStringValue();
        // With no colon, colon is -1 and local is the whole string. For "a:b" the prefix is "a"
        // and local is "b". A second colon stays in local, which then fails the NCName check.
        int colon = lexical.indexOf(':');
        String prefix = (colon < 0) ? null : lexical.substring(0, colon);
        String local = lexical.substring(colon + 1);
        if (!XMLChar.isValidNCName(local) || (prefix != null && !XMLChar.isValidNCName(prefix))
            || (prefix != null && uri.length() == 0)) {
            throw XQueryDynamicException.BAD_LEX_VAL.create(m_sourceLoc, lexical);
        }
        // A zero-length URI goes to the factory as null, not "".
        return m_tokenFactory.createQName(local, uri.length() == 0 ? null : uri, prefix);
    }
}
