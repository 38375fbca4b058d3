/*
 * Holds a fixed sequence of tokens as a tuple. create hands the array to the constructor, which
 * copies it, so later writes to the caller's array do not reach the tuple. Arity, item access,
 * equality and the text form all read that copy.
 */
package oracle.xml.xquery.tokens.common;

import oracle.xml.xquery.tokens.ArrayTupleToken;
import oracle.xml.xquery.tokens.Token;

public final class BEA_ArrayTupleToken extends BEA_Token implements ArrayTupleToken {

    public int getArity() {
	return m_tokens.length;
    }


    public Token getItem(int i) {
	return m_tokens[i];
    }


    public static ArrayTupleToken create(Token[] a) {
	return new BEA_ArrayTupleToken(a);
    }


    public boolean equals(Object obj) {
	if (obj == this)
	    return true;

	// The cast below relies on this kind check rather than on instanceof ArrayTupleToken: only a
	// Token whose kind is ARRAY_TUPLE goes on to the comparison.
	if (!(obj instanceof Token) || ((Token)obj).getKind() != getKind())
	    return false;

	ArrayTupleToken at = (ArrayTupleToken)obj;

	if (getArity() != at.getArity())
	    return false;

	// Items are compared in order with equals, so the same tokens in a different order give false.
	// Arity was checked first, so both sides have index i.
	for (int i = 0; i < getArity(); i++)
	    if (!getItem(i).equals(at.getItem(i)))
		return false;

	return true;
    }


    final public short getKind() {
	return Token.Kind.ARRAY_TUPLE;
    }


    public Token[] getTokens() {
        return m_tokens;
    }


    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append('[');
        b.append(Token.Kind.toString(getKind()));
        b.append(' ');
        b.append(getArity());
        b.append(' ');
        int i;
        // Prints at most the first four items and adds "..." when more remain. For example, six
        // items print items 0 to 3, then "...". Null slots print as "null".
        for (i = 0; i < 4 && i < m_tokens.length; i++)
            b.append(m_tokens[i] != null? m_tokens[i].toString() : "null");
        if (i < m_tokens.length)
            b.append("...");
        b.append(']');
        return b.toString();
    }

    //
    // Private
    //
    
    private BEA_ArrayTupleToken(Token[] tokens) {
        m_tokens = new Token[tokens.length];
        System.arraycopy(tokens, 0, m_tokens, 0, tokens.length);
    }    
    
    private final Token[] m_tokens;    

}
