package oracle.xml.xquery.tokens.common;

import oracle.xml.xquery.tokens.EndAttributeToken;

public class BEA_EndAttributeToken extends BEA_Token implements EndAttributeToken {
	/**
	 * This is a stateless singleton, so every end-attribute token is the same instance.
	 */
	public static EndAttributeToken create() {
		return m_instance;
	}
	@Override
	public final short getKind() {
		return 8193;
	}
	private final static EndAttributeToken m_instance = new BEA_EndAttributeToken();
}
