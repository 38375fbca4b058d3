/*
 * Runs the runtime's sequence iterators directly on integer inputs from the ints fixture and
 * compares their output, serialized as a list string, with expected values; the last test checks
 * except and fn:max through whole queries instead.
 */
package oracle.xml.xquery.runtime.sequences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static oracle.xml.xquery.Fixtures.ints;
import static oracle.xml.xquery.Fixtures.run;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xquery.XQException;

import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

import org.junit.Test;

public class SequenceFunctionsTest {

    private static final BasicTokenFactory TF = BasicTokenFactory.INSTANCE;

    /**
     * Sets the token factory before open, pulls tokens until next returns null and serializes each
     * as an atomic value, giving List.toString form such as "[1, 3]"; close sits in finally so it
     * is reached even when next throws.
     */
    private static String read(FirstOrderIterator it) throws XQueryException {
        it.setTokenFactory(TF);
        List<String> values = new ArrayList<String>();
        it.open();
        try {
            Token t;
            while ((t = it.next()) != null) {
                values.add(((AtomicToken) t).serialize());
            }
        } finally {
            it.close();
        }
        return values.toString();
    }

    /**
     * Arguments follow fn:remove: the sequence first, then the one-based position as a one-item
     * sequence.
     */
    private static String remove(TokenIterator seq, long position) throws XQueryException {
        return read(new Remove(null, null, new TokenIterator[] { seq, ints(position) }));
    }

    @Test
    public void removeLeavesOutOneItem() throws XQueryException {
        // Position 2 drops the second item, so [1, 2, 3] becomes [1, 3].
        assertEquals("[1, 3]", remove(ints(1, 2, 3), 2));
        assertEquals("[2, 3]", remove(ints(1, 2, 3), 1));
        // positions outside the sequence remove nothing
        assertEquals("[1, 2, 3]", remove(ints(1, 2, 3), 0));
        assertEquals("[1, 2, 3]", remove(ints(1, 2, 3), 4));
        // An empty input stays empty whatever the position.
        assertEquals("[]", remove(ints(), 1));
    }

    @Test
    public void reverseAndOneOrMore() throws XQueryException {
        assertEquals("[3, 2, 1]", read(new Reverse(null, null, new TokenIterator[] { ints(1, 2, 3) })));
        assertEquals("[]", read(new Reverse(null, null, new TokenIterator[] { ints() })));
        assertEquals("[4, 5]", read(new OneOrMore(null, null, new TokenIterator[] { ints(4, 5) })));
        // With no input OneOrMore must raise its error, matched by QName rather than by message.
        try {
            read(new OneOrMore(null, null, new TokenIterator[] { ints() }));
            fail();
        } catch (XQueryException e) {
            assertEquals(XQueryDynamicException.FN_ONE_OR_MORE_BAD_ARG.getQName(), e.getQName());
        }
    }

    /** Atomic values are not sorted: only a sequence of nodes has a document order. */
    @Test
    public void sortDocOrderPassesAtomicValuesOn() throws XQueryException {
        assertEquals("[3, 1, 2]", read(new SortDocOrder(null, null, new TokenIterator[] { ints(3, 1, 2) })));
    }

    /** except excludes a long run of nodes; fn:max gives an xs:anyURI back as xs:string. */
    @Test
    public void exceptAndMaxOverQueries() throws XQException {
        // The 30000 <b/> children make except work over a long run; every left node is also on the
        // right, so none remain.
        assertEquals("0",
            run("let $d := <a>{for $i in 1 to 30000 return <b/>}</a> return count($d/b except $d/b)"));
        assertEquals("true", run("max((xs:anyURI('b'), 'a')) instance of xs:string"));
    }
}
