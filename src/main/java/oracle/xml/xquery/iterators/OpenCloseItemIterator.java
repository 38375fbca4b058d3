package oracle.xml.xquery.iterators;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Reads the first item of a stream it owns: opening the item opens the stream, closing the item
 * closes it.
 */
public class OpenCloseItemIterator extends GenericItemIterator<TokenIterator> {

    public OpenCloseItemIterator(TokenIterator delegate) {
        super(delegate);
    }

    public void open() throws XQueryException {
        // The stream opens before the item that reads it and closes after it. This way the item
        // never reads a closed stream.
        m_delegate.open();
        super.open();
    }

    public void close() throws XQueryException {
        super.close();
        m_delegate.close();
    }
}
