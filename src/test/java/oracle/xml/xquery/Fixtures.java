package oracle.xml.xquery;

import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Inputs the tests share.
 */
public final class Fixtures {

    private Fixtures() {
    }

    /** The integers given, as a stream of integer tokens. */
    public static TokenIterator ints(long... values) {
        TokenBuffer b = new TokenBuffer();
        for (long v : values) {
            b.add(BasicTokenFactory.INSTANCE.createInteger(v));
        }
        return b.iterator();
    }
}
