/*
 * Tuple token that reads a whole token stream into a TokenBuffer at construction: the constructor
 * opens the iterator, copies all of it and closes it. Afterwards getStream returns an iterator
 * over the buffer, which equals uses, while toString reads the buffer directly.
 */
package oracle.xml.xquery.tokens.common;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.BufferTupleToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public final class BEA_BufferTupleToken extends BEA_Token implements BufferTupleToken {

    public TokenIterator getStream() {
	return m_buffer.iterator();
    }


    public static BufferTupleToken create(TokenIterator in) throws XQueryException {
	return new BEA_BufferTupleToken(in);
    }


    public boolean equals(Object obj) {
	if (obj == this)
	    return true;

	if (!(obj instanceof Token) || ((Token)obj).getKind() != getKind())
	    return false;

        BufferTupleToken bt = (BufferTupleToken)obj;
        
        TokenIterator stn1 = getStream();
        TokenIterator stn2 = bt.getStream();

        try {
            stn1.open();
            stn2.open();
            boolean result = true;

            // Walks both streams in step and stops at the first mismatch or when this one ends,
            // then requires the other to be finished too. For example, [a, b] against [a, b, c] is
            // still true after b, but c remains, so the result is false.
            while (result && stn1.hasNext())
                result = stn2.hasNext() && stn1.next().equals(stn2.next());
            result = result && !stn2.hasNext();

            stn2.close();
            stn1.close();

            return result;

        } catch (XQueryException ex) {
            // equals cannot throw a checked exception, so an XQueryException from the streams is
            // rethrown as an IllegalStateException with the original as its cause.
            IllegalStateException exEx = new IllegalStateException();
            exEx.initCause(ex);
            throw exEx;
        }
    }


    final public short getKind() {
	return Token.Kind.BUFFER_TUPLE;
    }


    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append('[');
        b.append(Token.Kind.toString(getKind()));
        b.append(' ');
        int i;
        // Prints at most the first four buffered tokens and adds "..." when more remain.
        for (i = 0; i < 4 && i < m_buffer.size(); i++)
            b.append(m_buffer.get(i).toString());
        if (i < m_buffer.size())
            b.append("...");
        b.append(']');
        return b.toString();
    }
    
    //
    // Private
    //

    private final TokenBuffer m_buffer = new TokenBuffer();

    private BEA_BufferTupleToken(TokenIterator ts) throws XQueryException {
        // The iterator must be opened before addAll reads it. Any XQueryException from open, copy
        // or close propagates out of create.
        ts.open();
	m_buffer.addAll(ts);
        ts.close(); 
    }    

}
