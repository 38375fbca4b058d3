package oracle.xml.xquery.iterators;

import oracle.xml.xquery.xdbc.iterators.ItemIterator;

/**
 * A buffered token stream whose items can be read again from their buffer position.
 */
public interface IndexableTokenStream {
    /**
     * An iterator over the item that starts at position startPos of the buffer.
     */
    ItemIterator createItemIterator(int startPos);

    /**
     * Moves an iterator made by createItemIterator to the item at pos; it starts there on its
     * next opening.
     */
    void resetItemIterator(ItemIterator iterator, int pos);
}
