package oracle.xml.xquery.adapter.beabinxml.store;

import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryTypeProfile;

/**
 * An attribute token pointing to a BinXML data source. 
 */
public class BinXMLBeginAttributeToken extends BinXMLIdentifier implements BeginAttributeToken {

	/**
	 * The position must be the offset of this attribute's begin token in the data source's reader;
	 * every accessor repositions the shared reader there before reading.
	 */
	public BinXMLBeginAttributeToken(BinXMLDataSource ds, long position) {
		super(ds, position);
	}

	@Override
	public short getKind() {
		return Token.Kind.BEGIN_ATTRIBUTE;
	}

	/**
	 * Returns the type name (QName) of the type matching this
	 * attribute, or <code>null</code> if untyped.
	 */
	public QNameToken getTypeQName() {
		return getTypeProfile().getTypeQName();
	}

	/**
	 * Returns the XQuery type profile matching this node.
	 * In the absense of any typing, a type profile for untyped
	 * atomic values will be returned.
	 */
	public XQueryTypeProfile getTypeProfile() {
		return positionReader().getTypeProfile();
	}

	/**
	 * Returns the name of this node. The namespace and prefix of the QName
	 * may not be set.
	 */
	public QNameToken getQName() {
		return positionReader().getNodeQName();
	}

	/**
	 * Returns the name of the infoset type for this node,
	 * or <code>null</code> if no infoset information is available.
	 */
	public StringToken getInfoSetTypeName() {
		
		// returns type name if it's available, null otherwise
		
		StringToken typeName = null;
		// Reads from the shared reader after repositioning, so interleaved use of other tokens on
		// the same data source cannot leave it at a stale offset.
		String ddTypeName = positionReader().getCurrentAttributeType();
		
		if (ddTypeName != null) {
			// Without an attribute type, null is returned rather than an empty string token.
			typeName = BasicTokenFactory.INSTANCE.createString(ddTypeName);
		}
		
		return typeName;
	}

	protected NodeToken asFullNodeToken() {
		// A begin token is only the opening event; the full node token at the same position
		// exposes the whole subtree.
		return new BinXMLFullNodeToken(ds, position);
	}

}
