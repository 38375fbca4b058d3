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
    
    void close()
    throws XQueryException;
}
