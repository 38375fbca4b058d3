/*
 * Data-less marker that ends an element: only its kind is defined, and create() returns one shared
 * instance instead of allocating a new one.
 */
package oracle.xml.xquery.tokens.common;

import oracle.xml.xquery.tokens.EndElementToken;
import oracle.xml.xquery.tokens.Token;

public class BEA_EndElementToken extends BEA_Token implements EndElementToken {
	public static EndElementToken create() {
		return m_instance;
	}
	@Override
	public final short getKind() {
		return Token.Kind.END_ELEMENT;
	}
	private final static EndElementToken m_instance = new BEA_EndElementToken();
}
