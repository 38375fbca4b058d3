/*
 * Calls the Substring iterator directly, with the string and each position wrapped as one-token
 * sequences, and checks how positions are rounded, counted from one, bounded by the string and
 * counted in code points.
 */
package oracle.xml.xquery.runtime.strings;

import static org.junit.Assert.assertEquals;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

import org.junit.Test;

public class SubstringTest {

    private static final BasicTokenFactory TF = BasicTokenFactory.INSTANCE;

    /**
     * Buffers the given tokens and returns an iterator over them; with no tokens it is the empty
     * sequence.
     */
    private static TokenIterator seq(Token... tokens) {
        TokenBuffer b = new TokenBuffer();
        b.addAll(tokens);
        return b.iterator();
    }

    /**
     * The string goes first and the start, and the optional length, after it; a null string passes
     * the empty sequence. Only the first result token is read, as one string is expected.
     */
    private static String substring(String s, Token... positions) throws XQueryException {
        TokenIterator[] args = new TokenIterator[positions.length + 1];
        args[0] = s == null ? seq() : seq(TF.createString(s));
        for (int i = 0; i < positions.length; i++) {
            args[i + 1] = seq(positions[i]);
        }
        Substring it = new Substring(null, null, args);
        it.setTokenFactory(TF);
        it.open();
        try {
            return ((StringToken) it.next()).getStringValue();
        } finally {
            it.close();
        }
    }

    private static Token d(double v) {
        return TF.createDouble(v);
    }

    @Test
    public void positionsAreRoundedAndCountedFromOne() throws XQueryException {
        assertEquals("stream", substring("streaming", d(1), d(6)));
        assertEquals("ing", substring("streaming", d(7)));
        // 1.5 rounds to 2 and 2.6 to 3, so positions 2 <= p < 5 are kept: '234'.
        assertEquals("234", substring("12345", d(1.5), d(2.6)));
        // Start 0 and length 3 select 0 <= p < 3, of which only positions 1 and 2 exist.
        assertEquals("12", substring("12345", d(0), d(3)));
        // -3 plus infinity is still infinite, so every position from 1 on is kept.
        assertEquals("12345", substring("12345", d(-3), d(Double.POSITIVE_INFINITY)));
        // the internal form takes integers
        assertEquals("23", substring("12345", TF.createInteger(2), TF.createInteger(2)));
    }

    @Test
    public void nothingIsSelectedOutsideTheString() throws XQueryException {
        // Any comparison with NaN is false, so no position qualifies.
        assertEquals("", substring("12345", d(Double.NaN), d(3)));
        assertEquals("", substring("12345", d(1), d(Double.NaN)));
        // -INF plus +INF is NaN, so the upper bound rejects every position.
        assertEquals("", substring("12345", d(Double.NEGATIVE_INFINITY), d(Double.POSITIVE_INFINITY)));
        assertEquals("", substring("12345", d(6)));
        // An empty first argument is treated as the zero-length string.
        assertEquals("", substring(null, d(1), d(2)));
    }

    @Test
    public void positionsCountCodePoints() throws XQueryException {
        String clef = new String(Character.toChars(0x1D11E));
        // The clef is one code point but two chars, so start 2, length 2 yields the clef and 'b'.
        assertEquals(clef + "b", substring("a" + clef + "bc", d(2), d(2)));
    }
}
