/*
 * Fills in the hooks that InScopeNamespacesIterator calls for fn:in-scope-prefixes. There are no
 * extra parameters, each collected binding becomes a string of its prefix, and nothing follows.
 * The result is one string per binding, with "xml" first because the base class adds that binding
 * first.
 */
package oracle.xml.xquery.runtime.qname;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.NamespaceBinding;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * fn:in-scope-prefixes($element): the prefixes of the in-scope namespaces of the element, the
 * zero-length string for a default namespace. Sub-iterator 0 supplies the element.
 */
public final class InScopePrefixes extends InScopeNamespacesIterator
{
    public InScopePrefixes(Context context, Context staticContext, TokenIterator[] subIters)
    {
        super(context, staticContext, subIters);
    }

    protected void init() throws XQueryException
    {
        super.init();
        // Only in debug runs, this checks that there is exactly one argument, the element.
        if (XQRL.DEBUG_RUNTIME) assertArity(1, 1);
    }

    protected boolean initParams()
    {
        // The element is the only argument, so this hook never turns the result into the empty
        // sequence.
        return true;
    }

    protected TokenIterator getElementSource()
    {
        return m_subIters[0];
    }

    protected Token map(NamespaceBinding binding)
    {
        String prefix = binding.getPrefix();
        // Each binding yields a non-null token, so the base class's loop returns every binding in
        // turn. A null prefix becomes "".
        return m_tokenFactory.createString(prefix == null ? "" : prefix);
    }

    protected Token computeFinalValue()
    {
        // Returning null means no token follows the prefixes.
        return null;
    }
}
