package oracle.xml.xquery.iterators;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.storeimpl.StoreAwareMts;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * A token stream read once from its source and kept in a buffer, so that any number of
 * iterators can read it from the start, or from the position of an item, independently.
 */
public abstract class MaterializedTokenStream implements IndexableTokenStream {

    /**
     * An iterator over the stream.
     */
    public interface Iterator extends TokenIterator {
    }

    /**
     * A new, uninitialized stream.
     */
    public static MaterializedTokenStream create() {
        // The stream has no source until one of the init methods is called on it.
        return new StoreAwareMts();
    }

    /**
     * The stream over the tokens of buffer, which is complete.
     */
    public MaterializedTokenStream init(TokenBuffer buffer) {
        // A complete buffer has no source to read further: all of its size counts as preparsed,
        // the end is known, and there is no lazy mode for the last iterator.
        return init(null, buffer, buffer.size(), true, false);
    }

    /**
     * The stream over the tokens of source, an open iterator, read as the stream's iterators
     * get to them.
     */
    public MaterializedTokenStream init(TokenIterator source) throws XQueryException {
        // Tokens are read as iterators need them and kept for every iterator, even when only one
        // iterator is left.
        return init(source, false, false);
    }

    /**
     * The stream over source; drain reads it whole at once, lazyForLastClient stops buffering
     * once a single iterator is left.
     */
    public abstract MaterializedTokenStream init(TokenIterator source, boolean drain,
            boolean lazyForLastClient) throws XQueryException;

    /**
     * The stream over the first preparsedLen tokens in preparsed, then over source;
     * preparsedEnd tells that preparsed holds the whole stream.
     */
    public abstract MaterializedTokenStream init(TokenIterator source, TokenBuffer preparsed,
            int preparsedLen, boolean preparsedEnd, boolean lazyForLastClient);

    /**
     * An iterator over the whole stream.
     */
    public abstract Iterator createIterator();

    /**
     * An iterator over the item at which onField, an iterator of this stream, stands.
     */
    public abstract ItemIterator createItemIterator(TokenIterator onField);
}
