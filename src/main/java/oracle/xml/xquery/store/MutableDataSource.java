/*
 * Adds to DataSource the edits that change a tree in place, each aimed at an anchor node given by
 * its Identifier: inserting content around or inside the anchor, adding attributes, deleting,
 * renaming, and replacing the node, its value or its element content. Inserted and replacement
 * nodes arrive as a TokenIterator, and new values as plain strings.
 */
package oracle.xml.xquery.store;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public interface MutableDataSource extends DataSource
{
    void insertBefore(Identifier anchor, TokenIterator content, boolean checks)
    throws XQueryException;

    void insertAfter(Identifier anchor, TokenIterator content, boolean checks)
    throws XQueryException;

    void insertIntoAsLast(Identifier anchor, TokenIterator content, boolean checks)
    throws XQueryException;

    void insertIntoAsFirst(Identifier anchor, TokenIterator content, boolean checks)
    throws XQueryException;

    void insertAttributes(Identifier anchor, TokenIterator content, boolean checks)
    throws XQueryException;

    void delete(Identifier anchor)
    throws XQueryException;

    void rename(Identifier anchor, QNameToken qname, boolean checks)
    throws XQueryException;

    void replaceNode(Identifier anchor, TokenIterator iter, boolean checks)
    throws XQueryException;

    void replaceValue(Identifier anchor, String value)
    throws XQueryException;

    void replaceElementContent(Identifier anchor, String value)
    throws XQueryException;

    void finalizeChanges()
    throws XQueryException;

    boolean isSameSource(MutableDataSource ds);
}
