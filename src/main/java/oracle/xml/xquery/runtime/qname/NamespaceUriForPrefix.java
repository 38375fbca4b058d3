package oracle.xml.xquery.runtime.qname;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.NamespaceBinding;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * fn:namespace-uri-for-prefix($prefix, $element): the URI the prefix is bound to among the
 * in-scope namespaces of the element, or the empty sequence; an empty or zero-length prefix
 * stands for the default namespace. Sub-iterator 0 supplies the prefix and sub-iterator 1 the
 * element.
 */
public final class NamespaceUriForPrefix extends InScopeNamespacesIterator
{
    private String m_prefix;
    private String m_uri;

    public NamespaceUriForPrefix(Context context, Context staticContext, TokenIterator[] subIters)
    {
        super(context, staticContext, subIters);
    }

    protected void init() throws XQueryException
    {
        super.init();
        if (XQRL.DEBUG_RUNTIME) assertArity(2, 2);
        m_prefix = null;
        m_uri = null;
    }

    protected boolean initParams() throws XQueryException
    {
        StringToken prefix = (StringToken) m_subIters[0].next();
        // An empty prefix argument is treated as "", the default namespace.
        m_prefix = prefix == null ? "" : prefix.getStringValue();
        return true;
    }

    protected TokenIterator getElementSource()
    {
        return m_subIters[1];
    }

    protected Token map(NamespaceBinding binding)
    {
        String prefix = binding.getPrefix();
        // A null binding prefix is compared as "". Each prefix appears at most once in the list,
        // so at most one binding matches.
        if (m_prefix.equals(prefix == null ? "" : prefix))
            m_uri = binding.getURI();
        // map always returns null, so every binding is visited before computeFinalValue runs.
        return null;
    }

    protected Token computeFinalValue()
    {
        // A default namespace set to "" is never in the list, so an undeclared default gives the
        // empty sequence.
        return m_uri == null ? null : m_tokenFactory.createURI(m_uri);
    }
}
