/*
 * Read access to a tree of nodes addressed by Identifier: getNode turns an identifier into its
 * NodeToken, and the navigation methods give its first child, siblings, parent and attributes.
 * Nodes can also be found by ID or IDREF value, and getIterator yields the whole content as
 * tokens. Each source has an int id that is unique within its DataSourceIdManager.
 */
package oracle.xml.xquery.store;

import java.util.List;
import java.util.Set;

import oracle.xml.xquery.compiler.NodeTest;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public interface DataSource
{
    /**
     * Declaration order is the ranking: THICK comes after THIN, so max returns THICK whenever
     * either argument is THICK.
     */
    enum Kind
    {
        THIN,
        THICK;

        public static Kind max(Kind k1, Kind k2) {
            // Ties return k1, so max(THIN, THIN) gives THIN.
            return k1.compareTo(k2) >= 0 ? k1 : k2;
        }
    }
    
    Kind getKind();
    
    DataSourceIdManager getDataSourceIdManager();

    int getId();

    NodeToken getNode(Identifier id)
    throws XQueryException;

    Identifier getFirstChild(Identifier id)
    throws XQueryException;
    
    Identifier getNextSibling(Identifier id)
    throws XQueryException;
    
    Identifier getPreviousSibling(Identifier id)
    throws XQueryException;

    Identifier getNextSibling(Identifier id, NodeTest test, Context ctx)
    throws XQueryException;
    
    Identifier getParent(Identifier id)
    throws XQueryException;
    
    List<Identifier> getAttributes(Identifier id)
    throws XQueryException;

    Set<Identifier> getNodesByXmlId(String id, boolean descendants, boolean roots, boolean ordered)
    throws XQueryException;

    Set<Identifier> getNodesByXmlIdRef(String idref, boolean descendants, boolean roots, boolean ordered)
    throws XQueryException;
    
    TokenIterator getIterator()
    throws XQueryException;
    
    void close()
    throws XQueryException;
}
