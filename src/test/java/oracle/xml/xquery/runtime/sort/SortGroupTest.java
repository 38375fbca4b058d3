/*
 * Exercises sorting and grouping both directly on runtime iterators and through queries. The
 * direct tests subclass GeneralSort and ComparisonIterator with integer comparisons, feed them
 * token iterators from Fixtures.ints and drain the results into lists of longs. The grouping test
 * drives GroupNoSortIterator by hand through initialize, then, for each group, reading its key,
 * open, drain, close and exhaust, until moreGroupsAvailable is false. The query tests check how
 * order by and group by type their keys across loop runs and statement clones, and check secondary
 * keys and nested sorts.
 */
package oracle.xml.xquery.runtime.sort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static oracle.xml.xquery.Fixtures.ints;
import static oracle.xml.xquery.Fixtures.run;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQResultSequence;

import oracle.xml.xquery.OXQDataSource;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.runtime.core.RTVariable;
import oracle.xml.xquery.runtime.util.ItemInBuffer;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.serialization.Serializer;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.DriverManager;
import oracle.xml.xquery.xdbc.PreparedStatement;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

import org.junit.Test;

public class SortGroupTest {

    private static final BasicTokenFactory TF = BasicTokenFactory.INSTANCE;

    /**
     * A plain cast, so any token that is not an IntegerToken throws ClassCastException.
     */
    private static long value(Token t) {
        return ((IntegerToken) t).longValue();
    }

    /**
     * Reads until next returns null, so the iterator must already be open.
     */
    private static List<Long> drain(TokenIterator it) throws XQueryException {
        List<Long> values = new ArrayList<Long>();
        Token t;
        while ((t = it.next()) != null) {
            values.add(value(t));
        }
        return values;
    }

    /** Sorts integers by their last digit. */
    private static final class ByLastDigit extends GeneralSort {
        ByLastDigit(TokenIterator input) {
            super(null, null, new TokenIterator[] { input });
        }

        /**
         * Queue items are compared by the buffered items they hold, so both comparison paths order
         * the same way.
         */
        protected int comparison(QueueItem m1, QueueItem m2) throws XQueryException {
            return comparison(m1.item, m2.item);
        }

        protected int comparison(ItemInBuffer i1, ItemInBuffer i2) {
            // Each item's first buffered token is at m_buffer[start]; for 23 and 11 this gives 3 -
            // 1 = 2, so 11 sorts first. All inputs here are non-negative, so each remainder stays
            // between 0 and 9.
            return (int) (value(m_buffer.get(i1.start)) % 10 - value(m_buffer.get(i2.start)) % 10);
        }
    }

    @Test
    public void sortIsStable() throws XQueryException {
        ByLastDigit sort = new ByLastDigit(ints(23, 11, 42, 13, 31, 2, 50));
        sort.open();
        // The last digits run 0, 1, 1, 2, 2, 3, 3. Within each tie the input order holds, e.g. 11
        // before 31 and 42 before 2, which is what proves stability.
        assertEquals("[50, 11, 31, 42, 2, 23, 13]", drain(sort).toString());
        // The index keeps one entry per input item, seven here.
        assertEquals(7, sort.getIndex().size);
        sort.close();
    }

    /** Integer equality. */
    private static final class Eq extends ComparisonIterator {
        Eq() {
            super(null, null, null);
        }

        /**
         * Compares the raw long values, so the collator is never consulted.
         */
        public boolean compare(Token t1, Token t2, XQueryCollator collator) {
            return value(t1) == value(t2);
        }
    }

    @Test
    public void groupsOfAdjacentEqualValues() throws XQueryException {
        // group by $x idiv 10 over input where equal keys are adjacent
        RTVariable v = new RTVariable((Context) null, null);
        // This key reads whatever v yields and divides it by 10, so 25 gives 2; v is the same
        // variable handed to the group iterator below.
        TokenIterator key = new oracle.xml.xquery.iterators.FunctionIterator(null, null,
                new TokenIterator[] { v }) {
            protected Token execute() throws XQueryException {
                return TF.createInteger(value(m_subIters[0].next()) / 10);
            }
        };
        // The keys are 1, 1, 2, 2, 2, 3, and equal keys sit next to each other, as a grouper
        // without sorting needs.
        TokenIterator input = ints(11, 12, 25, 21, 29, 30);
        GroupNoSortIterator group = new GroupNoSortIterator(null, null, input,
                new RTVariable[] { v }, new TokenIterator[] { key }, new ComparisonIterator[] { new Eq() });
        // The test opens the input itself and calls initialize before reading the first key.
        input.open();
        group.initialize();
        List<String> groups = new ArrayList<String>();
        while (true) {
            // The current group's key is read before the group is opened for its items.
            long k = value(group.getGroupingValues()[0]);
            group.open();
            List<Long> items = drain(group);
            group.close();
            groups.add(k + "=" + items);
            // exhaust moves past whatever is left of the current group, so moreGroupsAvailable
            // then speaks about the next one.
            group.exhaust();
            if (!group.moreGroupsAvailable()) {
                break;
            }
        }
        input.close();
        assertEquals("[1=[11, 12], 2=[25, 21, 29], 3=[30]]", groups.toString());

        // a group that is not read is skipped whole by exhaust
        input = ints(11, 12, 25);
        group = new GroupNoSortIterator(null, null, input,
                new RTVariable[] { v }, new TokenIterator[] { key }, new ComparisonIterator[] { new Eq() });
        input.open();
        group.initialize();
        // Without open, exhaust skips 11 and 12 whole, so the next key is 2, from 25.
        group.exhaust();
        assertTrue(group.moreGroupsAvailable());
        assertEquals(2, value(group.getGroupingValues()[0]));
        group.exhaust();
        // After the last group, the one holding 25, no more groups remain.
        assertFalse(group.moreGroupsAvailable());
        input.close();
    }

    @Test
    public void groupByComparesKeysAsTheSortTypedThem() throws XQException {
        // the sort infers xs:double for the integer keys; the groups compare them as doubles too
        XQConnection conn = new OXQDataSource().getConnection();
        try {
            XQResultSequence r = conn.prepareExpression(
                "for $x in (3, 1, 2, 1, 3, 3) let $k := $x group by $k "
                + "return concat($k, ':', count($x))").executeQuery();
            StringBuilder sb = new StringBuilder();
            // Every item is followed by a space, so the expected string ends with one.
            while (r.next()) {
                sb.append(r.getItemAsString(null)).append(' ');
            }
            assertEquals("1:2 2:1 3:3 ", sb.toString());
        } finally {
            conn.close();
        }
    }

    @Test
    public void keyTypesAreInferredOnEachRun() throws XQException {
        // order by and group by in a loop: integer keys on the first run, strings on the second
        XQConnection conn = new OXQDataSource().getConnection();
        try {
            assertEquals("1 3 a b", conn.prepareExpression(
                "for $i in (1, 2) return (for $x in (if ($i = 1) then (3, 1) else ('b', 'a')) "
                + "order by $x return $x)").executeQuery().getSequenceAsString(null));
            // The first run groups 3, 1, 3 into 1:1 and 3:2, and the second groups b, a, b into
            // a:1 and b:2, giving 1 2 1 2.
            assertEquals("1 2 1 2", conn.prepareExpression(
                "for $i in (1, 2) return (for $x in (if ($i = 1) then (3, 1, 3) else ('b', 'a', 'b')) "
                + "let $k := $x group by $k order by $k return count($x))")
                .executeQuery().getSequenceAsString(null));
        } finally {
            conn.close();
        }
    }

    @Test
    public void clonesInferKeyTypesOfTheirOwn() throws Exception {
        // a statement cloned after an integer run sorts and groups strings
        PreparedStatement stmt = DriverManager.getConnection().prepareStatement(
            "declare variable $s external; (for $x in $s order by $x return $x,"
            + " for $x in $s let $k := $x group by $k order by $k return count($x))");
        // The sort gives 1 3 3, then the counts per key in order: 1 once, 3 twice.
        assertEquals("1 3 3 1 2", runWith(stmt, TF.createInteger(3), TF.createInteger(1), TF.createInteger(3)));
        assertEquals("a b b 1 2", runWith(stmt.cloneStatement(), TF.createString("b"), TF.createString("a"),
            TF.createString("b")));
    }

    /**
     * Binds the external variable $s to the given tokens through setComplex before executing, then
     * serializes the result into text.
     */
    private static String runWith(PreparedStatement stmt, Token... values) throws Exception {
        TokenBuffer buffer = new TokenBuffer();
        for (Token t : values)
            buffer.add(t);
        stmt.setComplex(TF.createQName("s"), buffer.iterator());
        StringBuilder sb = new StringBuilder();
        new Serializer().serialize(stmt.execute(), sb);
        return sb.toString();
    }

    @Test
    public void tiesOnTheFirstKeyAreOrderedByTheNext() throws XQException {
        XQConnection conn = new OXQDataSource().getConnection();
        try {
            // Upper-casing ties b with B and d with D; the second key orders each pair by
            // codepoint, and 'B' (0x42) comes before 'b' (0x62).
            assertEquals("a B b c D d", conn.prepareExpression(
                "for $x in ('d', 'b', 'B', 'a', 'D', 'c') order by upper-case($x), $x return $x")
                .executeQuery().getSequenceAsString(null));
        } finally {
            conn.close();
        }
    }

    @Test
    public void groupingKeyKeepsItsType() throws XQException {
        // The inputs mod 2 give keys 1, 0, 1, 0, 1; the key stays an xs:integer after grouping, so
        // $k = 1 compares numerically.
        assertEquals("true zero true one", run("for $x in (1,2,3,4,5) let $k := $x mod 2 group by $k "
                + "return ($k instance of xs:integer, if ($k = 1) then 'one' else 'zero')"));
    }

    @Test
    public void nestedOrderByInASecondForSortsEachRunApart() throws XQException {
        // The inner sort is evaluated for each $a, and each run yields a b c from b a c.
        assertEquals("1a 1b 1c 2a 2b 2c", run("for $a in (1, 2), $b in (for $x in ('b', 'a', 'c') "
                + "order by $x return $x) return concat($a, $b)"));
    }
}
