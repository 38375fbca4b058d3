/*
 * Data-less marker that ends a document: only its kind is defined, and create() returns one shared
 * instance instead of allocating a new one.
 */
package oracle.xml.xquery.tokens.common;

import oracle.xml.xquery.tokens.EndDocumentToken;
import oracle.xml.xquery.tokens.Token;

public class BEA_EndDocumentToken extends BEA_Token implements EndDocumentToken {
	public static EndDocumentToken create() {
		return m_instance;
	}
	@Override
	public final short getKind() {
		return Token.Kind.END_DOCUMENT;
	}
	private final static EndDocumentToken m_instance = new BEA_EndDocumentToken();
}
