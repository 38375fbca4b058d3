/*
 * Data-less marker that ends a tuple: only its kind is defined, and create() returns one shared
 * instance instead of allocating.
 */
package oracle.xml.xquery.tokens.common;

import oracle.xml.xquery.tokens.EndTupleToken;
import oracle.xml.xquery.tokens.Token;

public class BEA_EndTupleToken extends BEA_Token implements EndTupleToken {
	public static EndTupleToken create() {
		return m_instance;
	}
	@Override
	public final short getKind() {
		return Token.Kind.END_TUPLE;
	}
	private final static EndTupleToken m_instance = new BEA_EndTupleToken();
}
