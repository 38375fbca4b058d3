/*
 * Data-less marker that ends an attribute: only its kind is defined, and create() returns one
 * shared instance instead of allocating a new one.
 */
package oracle.xml.xquery.tokens.common;

import oracle.xml.xquery.tokens.EndAttributeToken;
import oracle.xml.xquery.tokens.Token;

public class BEA_EndAttributeToken extends BEA_Token implements EndAttributeToken {
	public static EndAttributeToken create() {
		return m_instance;
	}
	@Override
	public final short getKind() {
		return Token.Kind.END_ATTRIBUTE;
	}
	private final static EndAttributeToken m_instance = new BEA_EndAttributeToken();
}
