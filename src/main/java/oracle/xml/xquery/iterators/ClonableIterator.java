package oracle.xml.xquery.iterators;

import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * A token iterator that can copy itself, with its inputs, for another execution context.
 */
public interface ClonableIterator extends TokenIterator {
    /**
     * ctx gives the context of the copy and the copies of shared inputs; throws when the iterator
     * cannot be copied.
     */
    TokenIterator clone(CloningContext ctx) throws CloneNotSupportedException;
}
