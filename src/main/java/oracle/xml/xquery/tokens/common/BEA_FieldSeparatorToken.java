/*
 * Separator token between tuple fields; the constructor is private, so INSTANCE, which create()
 * returns, is the only instance.
 */
package oracle.xml.xquery.tokens.common;

import oracle.xml.xquery.tokens.FieldSeparatorToken;
import oracle.xml.xquery.tokens.Token;

/**
 * Token separating tuple fields.
 */
public final class BEA_FieldSeparatorToken extends BEA_Token implements
		FieldSeparatorToken {
	public static FieldSeparatorToken create() {
    return INSTANCE;
  }
	@Override
	public final short getKind() {
		return Token.Kind.FIELD_SEPARATOR;
	}
	@Override
	public String toString() {
		// Prints only the kind name in brackets, because the token carries no other data.
		final StringBuilder sb = new StringBuilder();
		sb.append('[');
		sb.append(Token.Kind.toString(getKind()));
		sb.append(']');
		return sb.toString();
	}
	private BEA_FieldSeparatorToken() {
	}
	private final static FieldSeparatorToken INSTANCE = new BEA_FieldSeparatorToken();
}
