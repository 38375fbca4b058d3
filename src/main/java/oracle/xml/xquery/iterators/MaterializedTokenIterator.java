package oracle.xml.xquery.iterators;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * A stream over tokens already held in memory, which can hand out independent copies of itself
 * at no cost: a value bound through one can be read by several variable references.
 */
public interface MaterializedTokenIterator extends TokenIterator {
    /**
     * A copy standing at the same position, reading the same tokens.
     */
    MaterializedTokenIterator getRuntimeClone() throws XQueryException;
}
