/*
 * Checks the pull protocol of token iterators: open, peekNext, hasNext, next, close, and reopening
 * to start over. Streams come from a TokenBuffer of integer and element tokens; the cases cover
 * lookahead, end of stream, a done mark set in fetchNext, skipping nodes and items, ItemIterator
 * and FunctionIterator.
 */
package oracle.xml.xquery.iterators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

import org.junit.Test;

public class GenericIteratorTest {

    private static final BasicTokenFactory TF = BasicTokenFactory.INSTANCE;

    private static Token begin(String name) {
        return TF.createBeginElement(TF.createQName(name), null);
    }

    private static Token end() {
        return TF.createEndElement();
    }

    private static Token num(long i) {
        return TF.createInteger(i);
    }

    /**
     * Fills a fresh buffer and returns its iterator unopened, so each test calls open before
     * reading.
     */
    private static TokenBuffer.Iterator stream(Token... tokens) {
        TokenBuffer b = new TokenBuffer();
        b.addAll(tokens);
        return b.iterator();
    }

    private static long value(Token t) {
        return ((IntegerToken) t).longValue();
    }

    @Test
    public void lookaheadKeepsTokensAndReopenStartsOver() throws XQueryException {
        TokenIterator it = stream(num(1), begin("a"), num(2), end(), num(3));
        it.open();
        // Peeking buffers the first token without consuming it: next must hand back that same
        // instance.
        Token peeked = it.peekNext();
        assertTrue(it.hasNext());
        assertSame(peeked, it.next());
        assertEquals(Token.Kind.BEGIN_ELEMENT, it.next().getKind());
        assertEquals(2, value(it.next()));
        it.next();
        assertEquals(3, value(it.next()));
        // Past the last token next yields null, and keeps doing so on later calls.
        assertNull(it.next());
        assertFalse(it.hasNext());
        assertNull(it.next());
        it.close();
        // After close, a second open restarts at the first token.
        it.open();
        assertEquals(1, value(it.next()));
        it.close();
    }

    /** a token that fetchNext returns after marking the stream done is the last one, peeked or not */
    @Test
    public void tokenFetchedWithDoneMarkIsTheLast() throws XQueryException {
        final int[] calls = new int[1];
        GenericIterator it = new GenericIterator() {
            protected Token fetchNext() {
                // The second fetch marks the stream done yet still returns 2, which must be
                // delivered, and no third fetch follows.
                if (++calls[0] == 2) {
                    markGenericDone();
                }
                return num(calls[0]);
            }
        };
        it.open();
        assertEquals(1, value(it.next()));
        assertEquals(2, value(it.peekNext()));
        assertEquals(2, value(it.next()));
        assertNull(it.next());
        assertFalse(it.hasNext());
        assertEquals(2, calls[0]);
        it.close();
    }

    @Test
    public void skippingNodesAndItems() throws XQueryException {
        // a buffered begin token is a child to skip, besides the rest of the current node
        TokenIterator it = stream(begin("a"), begin("b"), num(1), end(), num(2), end(), num(3));
        it.open();
        it.next();
        assertEquals(Token.Kind.BEGIN_ELEMENT, it.peekNext().getKind());
        // With a consumed and b peeked, the skip drops b's subtree, 2 and a's end, so 3 comes
        // next.
        it.skipToNextNode();
        assertEquals(3, value(it.next()));
        it.close();

        // a node counts as one item
        it = stream(begin("a"), num(1), end(), num(2), num(3));
        it.open();
        // Item one is the whole node a with its child 1, item two is 2, so 3 follows.
        it.skipItems(2);
        assertEquals(3, value(it.next()));
        // Asking for more items than remain stops at the end rather than failing.
        it.skipItems(5);
        assertNull(it.next());
        it.close();
    }

    @Test
    public void itemIteratorReadsOneItem() throws XQueryException {
        TokenIterator in = stream(begin("a"), begin("b"), end(), num(1), end(), num(2));
        in.open();
        ItemIterator item = new ItemIterator(in);
        item.open();
        int count = 0;
        while (item.next() != null) {
            count++;
        }
        // Begin a, begin b, end b, 1 and end a make the first item; the input is left at 2.
        assertEquals(5, count);
        assertTrue(item.isExhausted());
        assertEquals(2, value(in.next()));
        in.close();

        // exhaust reads the rest of a partly read item
        in = stream(begin("a"), begin("b"), end(), end(), num(2));
        in.open();
        item.bind(in);
        item.open();
        item.next();
        item.next();
        // Only begin a and begin b were read, so exhaust consumes the two end tokens and stops
        // before 2.
        item.exhaust();
        assertEquals(2, value(in.peekNext()));
        in.close();
    }

    @Test
    public void functionIteratorExecutesOncePerRun() throws XQueryException {
        final int[] calls = new int[1];
        FunctionIterator f = new FunctionIterator(null, null, new TokenIterator[0]) {
            protected Token execute() {
                calls[0]++;
                return num(calls[0]);
            }
        };
        f.open();
        // A run yields the single token from execute, then null.
        assertEquals(1, value(f.next()));
        assertNull(f.next());
        f.close();
        // Reopening runs execute again, which is why its counter reaches 2.
        f.open();
        assertEquals(2, value(f.next()));
        f.close();
        assertEquals(2, calls[0]);
    }
}
