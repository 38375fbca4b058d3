package oracle.xml.xquery.iterators;

import oracle.xml.xquery.xdbc.Context;

/**
 * An index over a token stream, shared by the iterators that read the stream; a cloning context
 * copies it once for all of them.
 */
public interface TokenStreamIndex {
    /**
     * The copy belongs to context. An index may refuse to be copied.
     */
    TokenStreamIndex clone(Context context) throws CloneNotSupportedException;
}
