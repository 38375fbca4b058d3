package oracle.xml.xquery.store;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Turns a token sequence into stored form, optionally keyed by location.
 */
public interface Store
{
    TokenIterator getStoredSequence(String location, TokenIterator iter)
    throws XQueryException;
    
    TokenIterator getStoredSequence(TokenIterator iter)
    throws XQueryException;

    /**
     * The sequence stored under location, or null if none is.
     */
    TokenIterator findStoredSequence(String location);
    
    void close()
    throws XQueryException;
}
