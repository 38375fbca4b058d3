package oracle.xml.xquery.adapter.beabinxml.store;

import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.PIToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.URIToken;

/**
 * A processing instruction at a BinXML position; both its target and its content come from the
 * same token.
 */
public class BinXMLPIToken extends BinXMLIdentifier implements PIToken {
    public BinXMLPIToken(BinXMLDataSource ds, long position) {
        super(ds, position);
    }

    public short getKind() {
        // PIs have no children, so this kind is used for both the event and the full node.
        return Kind.PI;
    }
    
    /**
     * Returns the base URI for this PI node. The namespace and prefix of the
     * QName may not be set. Returns <code>null</code> if there is no base URI
     * associated with this PI node.
     */
    public URIToken getBaseURI() {
        // currently not supported in BEADOM
        return null;
    }

    /**
     * Returns the string-value of this node as a <code>StringToken</code>. The
     * strings of the data model will be sharing String instances, so the
     * getStringContent() method can be used to get the unicode string. For a PI
     * node this is the instructions content.
     */
    public StringToken getStringContent() {
        // The PI's instruction content is read from the current string at this position.
        return BasicTokenFactory.INSTANCE.createString(positionReader()
                .getCurrentString());
    }

    /**
     * Returns the name of this node. The namespace and prefix of the QName may
     * not be set. For a PI node this is the PI target.
     */
    public QNameToken getQName() {
        // The target becomes the QName, with no namespace.
        return BasicTokenFactory.INSTANCE.createQName(positionReader()
                .getProcInstTarget());
    }

    @Override
    protected NodeToken asFullNodeToken() {
        // Childless, so this token serves as its own full node.
        return this;
    }

}
