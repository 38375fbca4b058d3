package oracle.xml.xquery.runtime.xquf;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryUpdateException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.runtime.uri.AnyURI;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.store.AbstractStore;
import oracle.xml.xquery.storeimpl.adv.AdvSource;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * fn:put($node, $uri): delivers the put primitive of the node (argument 0: one document or
 * element, FOUP0001 otherwise; a constructed node is stored first so that the primitive holds
 * it whole) and of the URI (argument 1) resolved against the static base URI, if there is one
 * (FOUP0002 when it is no valid URI).
 */
public class PutIterator extends FirstOrderIterator {

    private boolean m_done;

    public PutIterator(Context context, Context staticContext, TokenIterator[] subIters) {
        super(context, staticContext, subIters);
    }

    /**
     * The arguments are opened when they are read (storing the node opens it).
     */
    public void open() throws XQueryException {
        genericOpen();
        m_done = false;
    }

    public void close() throws XQueryException {
        genericClose();
    }

    protected Token fetchNext() throws XQueryException {
        if (m_done) {
            return null;
        }
        // Set before anything is read, so each open delivers at most one put primitive.
        m_done = true;
        TokenBuffer node = AbstractStore.storeSequence(m_subIters[0],
                new AdvSource(m_context.getDataSourceIdManager()), false);
        // Kind 0 stands for an empty or multi-item node argument, so those fail the check below
        // like any other kind.
        short kind = node.size() == 1 ? Token.Kind.getEffectiveKind(node.get(0)) : 0;
        if (kind != Token.Kind.BEGIN_DOCUMENT && kind != Token.Kind.BEGIN_ELEMENT) {
            reportUserError(XQueryUpdateException.FOUP0001);
        }
        Token uriToken = readFirst(m_subIters[1]);
        if (uriToken == null) {
            // An empty URI argument is reported with an empty URI in the message.
            reportUserError(XQueryUpdateException.FOUP0002, "");
        }
        String uri = ((StringToken) uriToken).getStringValue();
        String resolved = null;
        try {
            AnyURI u = new AnyURI(uri);
            // Without a static base URI, the URI is kept as given, so a relative URI stays
            // relative.
            resolved = (m_staticContext.getBaseURI() == null ? u
                    : u.resolveAgainstBaseURI(m_staticContext)).serialize();
        } catch (XQueryException e) {
            reportUserError(XQueryUpdateException.FOUP0002, uri);
        }
        return m_tokenFactory.put((NodeToken) node.get(0), resolved);
    }
}
