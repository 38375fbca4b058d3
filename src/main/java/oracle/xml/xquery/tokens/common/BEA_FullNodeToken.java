/*
 * Node token backed by a buffered token sequence for the whole node, whose first entry is the
 * begin token of an element, attribute or document. The name, nilled flag, namespaces and type
 * name are read from that begin token. getSource replays the buffer and rebuilds node IDs when
 * this token's ID differs from the begin token's ID.
 */
package oracle.xml.xquery.tokens.common;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.node.DeflateRec;
import oracle.xml.xquery.runtime.nodeids.GenerateDeflatedNodeIds;
import oracle.xml.xquery.runtime.nodeids.ThinNodeId;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NamespaceBindings;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.QualifiedName;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public final class BEA_FullNodeToken extends BEA_NodeToken implements FullNodeToken {
	public static FullNodeToken create(TokenBuffer nodeTokens, int size, Identifier id)
			throws XQueryException {
		return new BEA_FullNodeToken(nodeTokens, size, id);
	}
	// ///////////////////////////////////////////////////////////////////////
	// Disambiguate inherited interface methods
	// ///////////////////////////////////////////////////////////////////////
	@Override
	public final short getKind() {
		return Token.Kind.FULL_NODE;
	}
	@Override
	public final BooleanToken getNilled() {
		return getBegin().getNilled();
	}
	@Override
	public NamespaceBindings getAuxNamespaces() {
		return getBegin().getAuxNamespaces();
	}
	@Override
	public QualifiedName getTypeQName() {
		return getBegin().getTypeQName();
	}
	@Override
	public String toString() {
		final Identifier id = this.getID();
		final StringBuilder sb = new StringBuilder();
		sb.append("[FULL NODE ");
		sb.append(getBegin().toString());
		sb.append(", ");
		// m_size is printed as it was passed to create, not counted from the buffer.
		sb.append(Integer.toString(m_size));
		if (id != null) {
			sb.append(", ");
			sb.append(id.toString());
		}
		sb.append(']');
		return sb.toString();
	}
	// ///////////////////////////////////////////////////////////////////////
	// Implementation of FullNodeToken
	// ///////////////////////////////////////////////////////////////////////
	@Override
	public TokenIterator getSource(boolean deflate) {
		GenericIterator result = m_source.iterator();
		// This is a reference comparison, so any distinct Identifier object triggers the rewrite,
		// which casts this token's ID to ThinNodeId.
		if (getID() != getBeginID()) {
			result = new GenerateDeflatedNodeIds(null, null, result, (ThinNodeId) getID());
			((GenerateDeflatedNodeIds) result).setTokenFactory(BasicTokenFactory.INSTANCE);
		}
		// When deflation is requested, it wraps the possibly rewritten stream, so it sees the new
		// IDs.
		return deflate ? DeflateRec.wrap(result) : result;
	}
	@Override
	public int getSize() {
		return m_size;
	}
	@Override
	public short getBeginKind() {
		return getBegin().getKind();
	}
	@Override
	public Identifier getBeginID() {
		// Requires the buffer's first token to be a NodeToken, as getBegin does.
		return ((NodeToken) m_source.get(0)).getID();
	}
	@Override
	public QualifiedName getQName() {
		final Token begin = m_source.get(0);
		// A document node has no name and yields null; any other begin kind throws
		// IllegalStateException naming that kind.
		switch (begin.getKind()) {
			case Token.Kind.BEGIN_ATTRIBUTE:
				return ((BeginAttributeToken) begin).getQName();
			case Token.Kind.BEGIN_ELEMENT:
				return ((BeginElementToken) begin).getQName();
			case Token.Kind.BEGIN_DOCUMENT:
				return null;
			default:
				throw new IllegalStateException(Token.Kind.toString(begin.getKind()));
		}
	}
	private NodeToken getBegin() {
		return (NodeToken) m_source.get(0);
	}
	private BEA_FullNodeToken(TokenBuffer nodeTokens, int size, Identifier id)
			throws XQueryException {
		super(id);
		// The buffer is kept as given, and size is not checked against it; the constructor is
		// private, so create is the only way in.
		m_size = size;
		m_source = nodeTokens;
	}
	// ///////////////////////////////////////////////////////////////////////
	// Implementation details
	// ///////////////////////////////////////////////////////////////////////
	private final TokenBuffer m_source;
	private final int m_size;
}
