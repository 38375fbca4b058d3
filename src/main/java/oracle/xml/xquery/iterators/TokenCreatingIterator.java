package oracle.xml.xquery.iterators;

import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * An iterator that builds new tokens, and so takes the factory it builds them with.
 */
public interface TokenCreatingIterator extends TokenIterator {
    /**
     * Takes the factory this iterator builds its new tokens with.
     */
    void setTokenFactory(TokenFactory tf);
}
