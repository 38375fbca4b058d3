package oracle.xml.xquery.tokens;

/**
 * The common supertype of tokens for atomic values.
 * @see UntypedAtomicToken
 **/
public interface AtomicToken extends Token {
	/**
	 * Returns this token in serialized string form.
	 * @return a serialized form of this atomic value
	 **/
	public String serialize();
}
