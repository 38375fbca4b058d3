package oracle.xml.xquery.runtime.join;

import static org.junit.Assert.assertEquals;
import static oracle.xml.xquery.Fixtures.ints;
import static oracle.xml.xquery.Fixtures.run;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xquery.XQException;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.collation.CodepointCollator;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.runtime.core.RTVariable;
import oracle.xml.xquery.runtime.sequences.UnionAll;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

import org.junit.Test;

/**
 * Joins built by hand from iterators, then where clauses compiled to joins from queries.
 */
public class JoinTest {

    private static final BasicTokenFactory TF = BasicTokenFactory.INSTANCE;

    /** Value equality of its two arguments. */
    private static final class Eq extends ComparisonIterator {
        Eq(TokenIterator a, TokenIterator b) {
            super(null, null, new TokenIterator[] { a, b });
            setTokenFactory(TF);
        }

        /**
         * Both sides go through PairJoinIterator.key under the codepoint collation, so the
         * collator passed in is ignored.
         */
        public boolean compare(Token t1, Token t2, XQueryCollator collator) throws XQueryException {
            return PairJoinIterator.key(t1, CodepointCollator.INSTANCE, null)
                    .equals(PairJoinIterator.key(t2, CodepointCollator.INSTANCE, null));
        }

        /**
         * compare never reads the collator, so none is supplied.
         */
        protected XQueryCollator getCollator() {
            return null;
        }
    }

    /** The tokens of its arguments, one after the other. */
    private static TokenIterator concat(TokenIterator... args) {
        return new UnionAll(null, null, args);
    }

    private static TokenIterator seq(Token... tokens) {
        TokenBuffer b = new TokenBuffer();
        b.addAll(tokens);
        return b.iterator();
    }

    /**
     * Opens, drains and closes the iterator; every token must be atomic, or the cast fails.
     */
    private static String read(TokenIterator it) throws XQueryException {
        List<String> values = new ArrayList<String>();
        it.open();
        Token t;
        while ((t = it.next()) != null) {
            values.add(((AtomicToken) t).serialize());
        }
        it.close();
        return values.toString();
    }

    /**
     * A variable with no context; the join binds it while it runs.
     */
    private static RTVariable var() {
        return new RTVariable((Context) null, null);
    }

    /** for $l in left, $r in right where $l eq $r return ($l, $r) */
    private static PluggableJoinIterator nestedLoop(TokenIterator left, TokenIterator right,
            boolean outer, boolean leftIsOutside) {
        // l and r are bound for the condition, l2 and r2 for the return expression, so each match
        // yields the left item then the right one.
        RTVariable l = var(), r = var(), l2 = var(), r2 = var();
        return new NestedLoopJoinIterator(null, null, left, right, new Eq(l, r),
                new RTVariable[] { l }, new RTVariable[] { r }, concat(l2, r2),
                new RTVariable[] { l2 }, new RTVariable[] { r2 }, outer, false, leftIsOutside);
    }

    @Test
    public void nestedLoopJoinPairsMatchingItems() throws XQueryException {
        // For (1, 2, 3) against (2, 3, 3): 2 matches once, giving 2, 2, and 3 matches twice,
        // giving 3, 3, 3, 3; 1 has no partner.
        assertEquals("[2, 2, 3, 3, 3, 3]", read(nestedLoop(ints(1, 2, 3), ints(2, 3, 3), false, true)));
        // left outer: an unmatched left item once, with an empty right side
        assertEquals("[1, 2, 2, 3, 3, 3, 3]", read(nestedLoop(ints(1, 2, 3), ints(2, 3, 3), true, true)));
        // right input outside: pairs in the order of the right items, unmatched left after
        assertEquals("[3, 3, 2, 2, 1]", read(nestedLoop(ints(1, 2, 3), ints(3, 2), true, false)));
    }

    @Test
    public void semiAndAntiJoinTakeLeftItemsOnce() throws XQueryException {
        // Against (3, 2, 2) the semi join keeps 2 and 3 once each, even though 2 matches twice;
        // the anti join keeps only 1.
        for (boolean anti : new boolean[] { false, true }) {
            RTVariable l = var(), r = var(), l2 = var();
            NestedLoopSemiJoinIterator j = new NestedLoopSemiJoinIterator(null, null,
                    ints(1, 2, 3), ints(3, 2, 2), new Eq(l, r), new RTVariable[] { l },
                    new RTVariable[] { r }, l2, new RTVariable[] { l2 }, anti);
            assertEquals(anti ? "[1]" : "[2, 3]", read(j));
        }
    }

    @Test
    public void indexJoinMatchesEqualValuesOfAnyType() throws XQueryException {
        RTVariable lk = var(), rk = var(), l2 = var(), r2 = var();
        // 1 matches the decimal 1.0 and 4 the double 4, but 2 does not match the string "2". The
        // decimal 1.0 is written as 1.
        IndexJoinIterator j = new IndexJoinIterator(null, null, ints(1, 2, 4),
                seq(TF.createDecimal(new java.math.BigDecimal("1.0")), TF.createString("2"),
                        TF.createDouble(4)),
                new TokenIterator[] { lk }, new RTVariable[][] { { lk } },
                new TokenIterator[] { rk }, new RTVariable[][] { { rk } },
                concat(l2, r2), new RTVariable[] { l2 }, new RTVariable[] { r2 },
                false, false, true);
        assertEquals("[1, 1, 4, 4]", read(j));

        RTVariable sk = var(), tk = var(), s2 = var();
        // Of (1, 2, 4), only 2 has no partner in (4, 1).
        IndexSemiJoinIterator anti = new IndexSemiJoinIterator(null, null, ints(1, 2, 4),
                ints(4, 1), new TokenIterator[] { sk }, new RTVariable[][] { { sk } },
                new TokenIterator[] { tk }, new RTVariable[][] { { tk } }, s2,
                new RTVariable[] { s2 }, true);
        assertEquals("[2]", read(anti));
    }

    @Test
    public void blockedJoinGivesTheResultsOfTheUnblockedOne() throws XQueryException {
        // More than two blocks of BLOCK_ITEMS, so matches fall in the first block (5) and in a
        // later one (the last item).
        long[] left = new long[2 * BlockedInputJoinIterator.BLOCK_ITEMS + 10];
        for (int i = 0; i < left.length; i++) {
            left[i] = i;
        }
        long last = left.length - 1;
        // Each run gets an iterator of its own; the unblocked result is the reference for the
        // blocked one.
        String unblocked = read(nestedLoop(ints(left), ints(5, last), false, true));
        BlockedInputJoinIterator blocked = new BlockedInputJoinIterator(
                nestedLoop(ints(left), ints(5, last), false, true), (byte) 1, true);
        assertEquals("[5, 5, " + last + ", " + last + "]", unblocked);
        assertEquals(unblocked, read(blocked));
    }

    @Test
    public void whereClauseJoinsMatchAsTheirComparisons() throws XQException {
        // conjuncts that are no two-argument comparison stay conditions
        assertEquals("1 2", run("for $a in (1,2), $b in (1,2) where not($a = $b) return $a"));
        // Only the eq conjunct becomes the join; not($a = 3) stays a condition.
        assertEquals("1 2", run("for $a in (1,2), $b in (1,2) where $a eq $b and not($a = 3) return $a"));
        // untyped values meeting numbers compare as numbers
        assertEquals("1,01,2", run("let $a := <r><x k='1'/><x k='01'/><x k='2'/></r> "
                + "let $b := (<y k='2'/>/@k, 1) return string-join(for $x in $a/x, $y in $b "
                + "where $x/@k = $y return string($x/@k), ',')"));
        // strings under the default collation, times and QNames by value
        assertEquals("aA", run("declare default collation "
                + "'http://www.w3.org/2013/collation/UCA?strength=primary'; "
                + "for $a in ('a','b') for $b in ('A','c') where $a = $b return concat($a,$b)"));
        // 10:00:00+01:00 is the same instant as 09:00:00Z. QNames compare by namespace and local
        // part, so p:a and q:a in 'u' are equal.
        assertEquals("10:00:00+01:00 p:a", run("(for $a in (xs:time('10:00:00+01:00'), xs:time('11:00:00Z')), "
                + "$b in xs:time('09:00:00Z') where $a eq $b return string($a), "
                + "for $a in (QName('u','p:a'), QName('v','a')), $b in (QName('u','q:a'), QName('w','x')) "
                + "where $a eq $b return string($a))"));
    }
}
