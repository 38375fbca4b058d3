package oracle.xml.xquery.adapter.beabinxml.store;

import oracle.xml.xquery.context.NamespaceContext;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryTypeProfile;

/**
 * A begin-element event backed by a position in a BinXML data source; all reads go through the
 * shared reader.
 */
public class BinXMLBeginElementToken extends BinXMLIdentifier implements
        BeginElementToken {

    public BinXMLBeginElementToken(BinXMLDataSource ds, long position) {
        super(ds, position);
    }


    /**
     * Returns the nilled property as an optional boolean value. For items that
     * cannot have the nilled property (which is any item except for element
     * nodes), the value is <code>null</code>.
     */
    public BooleanToken getNilled() {
        // not supported in BEA DOM
        return BasicTokenFactory.INSTANCE.createBoolean(false);
    }

    /**
     * This is the begin event kind; the full node at the same position reports FULLNODE instead.
     */
    public short getKind() {
        return Token.Kind.BEGIN_ELEMENT;
    }

    /**
     * Returns the type name (QName) of the type matching this element, or
     * <code>null</code> if untyped.
     */
    public QNameToken getTypeQName() {
        // Relies on getTypeProfile never being null here, since untyped nodes still get an
        // untyped-atomic profile.
        return getTypeProfile().getTypeQName();
    }

    /**
     * Returns the XQuery type profile matching this node. In the absense of any
     * typing, a type profile for untyped atomic values will be returned.
     */
    public XQueryTypeProfile getTypeProfile() {
        return positionReader().getTypeProfile();
    }

    /**
     * Returns the name of this node. The namespace and prefix of the QName may
     * not be set.
     */
    public QNameToken getQName() {
        return positionReader().getNodeQName();
    }

    /**
     * Returns the namespace context in-scope for the node. Extra namespace
     * declarations or changes to existing declarations may be returned.
     */
    public NamespaceContext getAuxNamespaces() {
        // Only namespaces stored with this element are returned, not the full inherited scope.
        return positionReader().getAuxNamespaces();
    }

    @Override
    protected NodeToken asFullNodeToken() {
        // Equality and hashing use only data source and position, so this full node equals this
        // begin token.
        return new BinXMLFullNodeToken(ds, position);
    }

}
