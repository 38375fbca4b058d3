/*
 * Builds tuples with ConstructTuple from integer sequences and reads them back with GetFieldValue,
 * also after joining with ConcatTuples and slicing with Subtuple. Every operator runs through the
 * same open, drain and close helper with the updating token factory, and fields are compared as
 * serialized lists.
 */
package oracle.xml.xquery.runtime.tuple;

import static org.junit.Assert.assertEquals;
import static oracle.xml.xquery.Fixtures.ints;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.update.xxdm.basic.BasicXTokenFactory;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

import org.junit.Test;

public class TupleOperatorsTest {

    private static final BasicXTokenFactory TF = BasicXTokenFactory.INSTANCE;

    /**
     * Wraps one token, such as a tuple, as a one-item sequence so it can be passed as an operator
     * argument.
     */
    private static TokenIterator one(Token t) {
        TokenBuffer b = new TokenBuffer();
        b.add(t);
        return b.iterator();
    }

    /**
     * Collects every token the operator yields; close is in finally so it runs even when next
     * throws.
     */
    private static List<Token> run(FirstOrderIterator it) throws XQueryException {
        it.setTokenFactory(TF);
        List<Token> tokens = new ArrayList<Token>();
        it.open();
        try {
            Token t;
            while ((t = it.next()) != null) {
                tokens.add(t);
            }
        } finally {
            it.close();
        }
        return tokens;
    }

    /**
     * Each argument iterator becomes one field, and exactly one tuple token must come out.
     */
    private static Token tuple(TokenIterator... fields) throws XQueryException {
        List<Token> result = run(new ConstructTuple(null, null, fields));
        assertEquals(1, result.size());
        return result.get(0);
    }

    /**
     * Fields are numbered from zero, so index 1 is the second field. Its tokens are serialized as
     * atomic values, so only atomic fields can be read here.
     */
    private static String field(Token tuple, int index) throws XQueryException {
        List<String> values = new ArrayList<String>();
        for (Token t : run(new GetFieldValue(null, null, new TokenIterator[] { one(tuple), ints(index) }))) {
            values.add(((AtomicToken) t).serialize());
        }
        return values.toString();
    }

    /** Fields of one item make an array tuple; any other field a buffer tuple. */
    @Test
    public void fieldsKeepTheirSequences() throws XQueryException {
        // Two one-item fields give the array form; field 1 holds [2].
        Token array = tuple(ints(1), ints(2));
        assertEquals(Token.Kind.ARRAY_TUPLE, array.getKind());
        assertEquals("[2]", field(array, 1));

        // A two-item field and an empty one force the buffer form.
        Token buffer = tuple(ints(1), ints(2, 3), ints());
        assertEquals(Token.Kind.BUFFER_TUPLE, buffer.getKind());
        assertEquals("[1]", field(buffer, 0));
        assertEquals("[2, 3]", field(buffer, 1));
        assertEquals("[]", field(buffer, 2));
        // a tuple as a field counts as one field
        Token nested = tuple(one(buffer), ints(4, 5));
        // The whole buffer tuple fills field 0, so the integers sit in field 1.
        assertEquals("[4, 5]", field(nested, 1));
    }

    @Test
    public void concatenatedTuplesAreReadByGetFieldValueAndSubtuple() throws XQueryException {
        Token left = tuple(ints(1), ints(2, 3));
        Token right = tuple(ints(4));
        // Each tuple is followed by its field count, 2 for left and 1 for right, so the result has
        // three fields: left's at 0 and 1, right's at 2.
        Token both = run(new ConcatTuples(null, null, new TokenIterator[] {
            one(left), ints(2), one(right), ints(1) })).get(0);
        assertEquals("[2, 3]", field(both, 1));
        assertEquals("[4]", field(both, 2));

        // Starting at field 1 and taking 2 keeps [2, 3] and [4], renumbered from 0.
        Token sub = run(new Subtuple(null, null, new TokenIterator[] { one(both), ints(1), ints(2) })).get(0);
        assertEquals("[2, 3]", field(sub, 0));
        assertEquals("[4]", field(sub, 1));
    }
}
