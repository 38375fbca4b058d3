package oracle.xml.xquery;

import java.io.Closeable;

import javax.xml.stream.XMLStreamReader;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQSequence;

/**
 * An object that closes the resources enlisted with it when it is closed itself.
 */
public interface OXQCloseable {
    /**
     * Enlists a resource to be closed when this object is closed.
     */
    void enlistCloseable(Closeable closeable) throws XQException;

    void enlistCloseable(XMLStreamReader reader) throws XQException;

    void enlistCloseable(XQSequence sequence) throws XQException;
}
