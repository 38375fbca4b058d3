package oracle.xml.xquery.runtime.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static oracle.xml.xquery.Fixtures.ints;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.sequences.UnionAll;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

import org.junit.Test;

public class VariableBindingTest {

    private static final BasicTokenFactory TF = BasicTokenFactory.INSTANCE;

    /** The tokens of its arguments, one after the other. */
    private static TokenIterator concat(TokenIterator... args) {
        return new UnionAll(null, null, args);
    }

    /**
     * Opens the iterator, drains it until next returns null, then closes it; every token must be
     * an integer.
     */
    private static List<Long> read(TokenIterator it) throws XQueryException {
        List<Long> values = new ArrayList<Long>();
        it.open();
        Token t;
        while ((t = it.next()) != null) {
            values.add(((IntegerToken) t).longValue());
        }
        it.close();
        return values;
    }

    private static RTVariable var() {
        // The cast chooses the constructor that takes a Context.
        return new RTVariable((Context) null, null);
    }

    @Test
    public void letBindsEveryReferenceToTheWholeValue() throws XQueryException {
        RTVariable r1 = var();
        RTVariable r2 = var();
        // One binder binds r1 and r2 to the same (1, 2); each reference yields the whole value,
        // giving 1, 2, 1, 2.
        LetIterator let = new LetIterator(null, null, concat(r1, r2),
                new RTVariableBinder.MatSequenceBinder(new RTVariable[] { r1, r2 }, ints(1, 2), false));
        assertEquals("[1, 2, 1, 2]", read(let).toString());

        RTVariable single = var();
        let = new LetIterator(null, null, concat(single),
                new RTVariableBinder.SequenceBinder(single, ints(7, 8)));
        assertEquals("[7, 8]", read(let).toString());
        // a second run binds and reads again
        assertEquals("[7, 8]", read(let).toString());
    }

    /**
     * No separate condition is passed; each bound value is itself the test, so 0 fails and
     * non-zero values pass.
     */
    private static boolean quantified(boolean every, boolean materialized, long... values)
            throws XQueryException {
        RTVariable v = var();
        RTVariableBinder binder = materialized
                ? new RTVariableBinder.MatSequenceBinder(new RTVariable[] { v }, ints(values), true)
                : new RTVariableBinder.ItemBinder(v, ints(values));
        SomeIterator q = every ? new EveryIterator(null, null, v, binder)
                : new SomeIterator(null, null, v, binder);
        q.setTokenFactory(TF);
        q.open();
        boolean result = ((BooleanToken) q.next()).getBooleanValue();
        q.close();
        return result;
    }

    @Test
    public void someAndEveryTestEachBinding() throws XQueryException {
        assertTrue(quantified(false, false, 0, 0, 5));
        assertEquals(false, quantified(false, true, 0, 0));
        // With no values, some is false and every is true.
        assertEquals(false, quantified(false, false));
        assertEquals(false, quantified(true, false, 3, 0, 5));
        assertTrue(quantified(true, true, 3, 4));
        assertTrue(quantified(true, false));
    }

    @Test
    public void readingAnUnboundVariableIsAnError() {
        try {
            read(var());
            fail();
        } catch (XQueryException e) {
            assertEquals(XQueryDynamicException.UNBOUND_EXT_VAR.getQName(), e.getQName());
        }
    }

    @Test
    public void failOverVariableReplaysItsValue() throws XQueryException {
        final int[] opens = new int[1];
        // Counts how often the source is opened.
        TokenIterator source = new UnionAll(null, null, new TokenIterator[] { ints(4, 5) }) {
            public void open() throws XQueryException {
                opens[0]++;
                super.open();
            }
        };
        // The fail-over variable reads its source once and replays it; the second read must not
        // reopen it.
        RTVariable v = new RTVariableFailOver(null, null);
        v.bind(source);
        assertEquals("[4, 5]", read(v).toString());
        assertEquals("[4, 5]", read(v).toString());
        assertEquals(1, opens[0]);
    }
}
