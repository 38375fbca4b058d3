package oracle.xml.xquery.xqjimpl;

import java.io.Closeable;
import java.io.IOException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQSequence;

import oracle.xml.xquery.OXQCloseable;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.runtime.util.CloseableResource;
import oracle.xml.xquery.runtime.util.IOCloseableResource;

/**
 * This class is a convenient implementation of <code>OXQCloseable</code>
 * interface. The <code>enlistCloseable</code> methods are implemented in terms
 * of <code>enlistCloseableImpl(Object)</code> method.
 */
public abstract class OXQCCloseable implements OXQCloseable {

    // ---------------------------------------------------------------------- //
    // Public interface
    // ---------------------------------------------------------------------- //

    @Override
    public final void enlistCloseable(Closeable closeable) throws XQException {
        enlistCloseableImpl(closeable);
    }

    @Override
    public final void enlistCloseable(XMLStreamReader reader) throws XQException {
        enlistCloseableImpl(reader);
    }

    @Override
    public final void enlistCloseable(XQSequence sequence) throws XQException {
        enlistCloseableImpl(sequence);
    }

    // ---------------------------------------------------------------------- //
    // Abstract method
    // ---------------------------------------------------------------------- //

    /**
     * Puts this closeable on the implementation dependent list of closeables.
     *
     * @param closeable
     *            the <code>Object</code> to add the the list.
     */
    protected abstract void enlistCloseableImpl(Object closeable) throws XQException;

    // ---------------------------------------------------------------------- //
    // Utility Methods
    // ---------------------------------------------------------------------- //

    /**
     * Creates a <code>CloseableResource</code> instance that closes the
     * specified closeable on the <code>close</code> method call. This method
     * correctly handles any closeable that you can pass to
     * <code>enlistCloseable<code> method, that is <code>Closeable<code>, <code>XMLStreamReader<code>
     * and <code>XQSequence<code>.
     *
     * @param closeable
     *            the closeable.
     * @return closeable resource for the specified closeable.
     * @throws java.lang.IllegalArgumentException
     *             if closeable is null or of unknown type
     */
    public static CloseableResource createCloseableResource(final Object closeable) {
        // This check comes first because a sequence might also implement Closeable; it requires
        // every XQSequence passed in to be an OXQCSequence, otherwise the cast fails with
        // ClassCastException.
        if (closeable instanceof XQSequence) {
            return ((OXQCSequence)closeable).asCloseableResource();
        }
        if (closeable instanceof Closeable) {
            return new IOCloseableResource((Closeable)closeable);
        }
        if (closeable instanceof XMLStreamReader) {
            // XMLStreamReader does not implement Closeable, so its checked XMLStreamException is
            // adapted here to the XQueryException thrown by CloseableResource.
            return new CloseableResource() {

                @Override
                public void close() throws XQueryException {
                    try {
                        ((XMLStreamReader)closeable).close();
                    } catch (XMLStreamException ex) {
                        throw XQuerySystemException.EXTERNAL_EXCEPTION.create(ex);
                    }
                }
            };
        }
        // A null argument matches no instanceof test and ends up here, so the exception message is
        // "null".
        throw new IllegalArgumentException(String.valueOf(closeable));
    }

    /**
     * Closes the object directly rather than building a CloseableResource first. The checked
     * exceptions of the three close methods are all wrapped as EXTERNAL_EXCEPTION, while a null or
     * unknown type throws IllegalArgumentException unwrapped.
     */
    public static void closeCloseable(Object closeable) throws XQueryException {
        try {
            // The order matters the same way as in createCloseableResource, so an object that is
            // both a sequence and a Closeable is closed as a sequence.
            if (closeable instanceof XQSequence) {
                ((XQSequence)closeable).close();
            } else if (closeable instanceof Closeable) {
                ((Closeable)closeable).close();
            } else if (closeable instanceof XMLStreamReader) {
                ((XMLStreamReader)closeable).close();
            } else {
                throw new IllegalArgumentException(String.valueOf(closeable));
            }
        } catch (XQException ex) {
            throw XQuerySystemException.EXTERNAL_EXCEPTION.create(ex);
        } catch (IOException ex) {
            throw XQuerySystemException.EXTERNAL_EXCEPTION.create(ex);
        } catch (XMLStreamException ex) {
            throw XQuerySystemException.EXTERNAL_EXCEPTION.create(ex);
        }
    }
}
