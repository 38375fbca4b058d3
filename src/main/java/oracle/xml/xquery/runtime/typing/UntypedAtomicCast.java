/*
 * Converts a simple atomic token to an untyped atomic token by serializing it to its string form
 * and building a new token through the token factory given to the constructor. A token that is
 * already untyped atomic is returned unchanged.
 */
package oracle.xml.xquery.runtime.typing;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;

public class UntypedAtomicCast  implements Cast 
{
	private final TokenFactory m_tokenFactory;

	public UntypedAtomicCast(TokenFactory target) {
		m_tokenFactory = target;
	}

	public final Token cast(final Token token) throws XQueryException 
	{
		if (XQRL.DEBUG_RUNTIME && !Token.Kind.isSimple(token)) throw new IllegalArgumentException(token.toString());
		// already an untyped atomic value
		if (token.getKind() == Token.Kind.UNTYPEDATOMIC) return token;
		// The string form is all that carries over, so the original atomic type is lost in the
		// result.
		final String strValue = ((AtomicToken)token).serialize();
		return m_tokenFactory.createUntypedAtomic(strValue);
	}
}
