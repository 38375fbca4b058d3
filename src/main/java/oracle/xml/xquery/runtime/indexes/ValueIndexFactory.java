package oracle.xml.xquery.runtime.indexes;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;

/**
 * Makes the map a value index keeps its entries in, and the map key of an index value.
 */
public interface ValueIndexFactory {

    ListMap<Object, ValueIndex.IndexEntry> createMap(Context sctx) throws XQueryException;

    /**
     * notify and probe both use these keys; values that must match have to give equal keys.
     */
    Object keyOf(Token value);
}
